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
 * Plain list of the contact subjects offered by FaleConoscoActivity's subject picker. Every entry
 * must be a String, since getView casts it.
 */
public class Pasta extends BaseAdapter {

  Context context;
  List subjects;

  public Pasta(Context context, List subjects) {
    this.context = context;
    this.subjects = subjects;
  }

  public int getCount() {
    return this.subjects.size();
  }

  public Object getItem(int pos) {
    return this.subjects.get(pos);
  }

  public long getItemId(int pos) {
    return (long) pos;
  }

  public View getView(int pos, View view, ViewGroup parent) {
    final String subject = (String) this.subjects.get(pos);
    // Same one-line row as the city picker.
    if (view == null) {
      view =
          ((LayoutInflater) LayoutInflater.from(this.context))
              .inflate(R.layout.list_item_spinner_municipio, (ViewGroup) null);
    }
    ((TextView) view.findViewById(R.id.lblListItem)).setText(subject);
    return view;
  }
}
