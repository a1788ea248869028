/*
 * Binds a list of city names to rows of a spinner or list. Each row is inflated from the
 * municipality item layout only when no recycled view is supplied, and its single label is set to
 * the string at that position on every bind.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gf.qapmultas.R;

import java.util.List;

public class CityAdapter extends BaseAdapter {

  Context context;
  /**
   * Raw list: getView casts each element to String, so an element of any other type throws
   * ClassCastException when its row is drawn.
   */
  List cities;

  public CityAdapter(Context context, List cities) {
    this.context = context;
    this.cities = cities;
  }

  public int getCount() {
    return this.cities.size();
  }

  public Object getItem(int pos) {
    return this.cities.get(pos);
  }

  public long getItemId(int pos) {
    return (long) pos;
  }

  public View getView(int pos, View view, ViewGroup parent) {
    final String city = (String) this.cities.get(pos);
    if (view == null) {
      view =
          ((LayoutInflater) LayoutInflater.from(this.context))
              .inflate(R.layout.list_item_spinner_municipio, (ViewGroup) null);
    }
    ((TextView) view.findViewById(R.id.lblListItem)).setText(city);
    return view;
  }
}
