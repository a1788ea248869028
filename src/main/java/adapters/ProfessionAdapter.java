package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gf.qapmultas.R;

import java.util.List;

/**
 * Plain list of profession names (AppCatalog.getProfessions) for the profession picker of the
 * registration and profile screens. Every entry must be a String, since getView casts it.
 */
public class ProfessionAdapter extends BaseAdapter {

  Context context;
  List professions;

  public ProfessionAdapter(Context context, List professions) {
    this.context = context;
    this.professions = professions;
  }

  public int getCount() {
    return this.professions.size();
  }

  public Object getItem(int pos) {
    return this.professions.get(pos);
  }

  public long getItemId(int pos) {
    return (long) pos;
  }

  public View getView(int pos, View view, ViewGroup parent) {
    final String profession = (String) this.professions.get(pos);
    // Same one-line row as the city picker.
    if (view == null) {
      view =
          ((LayoutInflater) LayoutInflater.from(this.context))
              .inflate(R.layout.list_item_spinner_municipio, (ViewGroup) null);
    }
    ((TextView) view.findViewById(R.id.lblListItem)).setText(profession);
    return view;
  }
}
