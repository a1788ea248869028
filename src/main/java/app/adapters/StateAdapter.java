/*
 * Shows states as a single-choice list with a checkbox and a label per row, and marks the row
 * whose name equals the initial selection. Every checkbox and label ever bound is remembered, so
 * that a new choice can clear all of them before checking the clicked row. After a choice, the
 * hosting context receives the state's name and code on the main thread 600 ms later. That context
 * must implement EstadoSelectionListener.
 */
package app.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gf.qapmultas.R;

import java.util.ArrayList;
import java.util.List;

import app.model.EstadoRepository;

import listeners.EstadoSelectionListener;

public class StateAdapter extends BaseAdapter {

  /**
   * Compared with each state's name at bind time; it stays null with the two-argument constructor,
   * so no row starts selected.
   */
  String selectedName;
  Context context;
  List states;
  List checkBoxes = new ArrayList();
  List labels = new ArrayList();

  public StateAdapter(Context context, List states) {
    this.context = context;
    this.states = states;
  }

  public StateAdapter(Context context, List states, String selectedName) {
    this.context = context;
    this.states = states;
    this.selectedName = selectedName;
  }

  /**
   * Clears every recorded row first, so only the clicked one stays checked. The callback runs 600
   * ms after the check and the colour change. The cast throws ClassCastException if the context
   * does not implement EstadoSelectionListener.
   */
  public void selectState(final TextView labelView, CheckBox checkBox, final EstadoRepository state) {
    this.clearSelections();
    checkBox.setChecked(true);
    labelView.setTextColor(this.context.getResources().getColor(R.color.textColorSelecionaUF));
    (new Handler(Looper.getMainLooper()))
        .postDelayed(
          new Runnable() {
            public void run() {
              ((EstadoSelectionListener) context).onEstadoSelected(state.getName(), state.getCode());
            }
          }, 600L);
  }

  public void clearSelections() {
    for (CheckBox chk : (List<CheckBox>) this.checkBoxes) {
      chk.setChecked(false);
    }
    for (TextView lbl : (List<TextView>) this.labels) {
      lbl.setTextColor(this.context.getResources().getColor(R.color.preto));
    }
  }

  public int getCount() {
    return this.states.size();
  }

  public Object getItem(int pos) {
    return this.states.get(pos);
  }

  public long getItemId(int pos) {
    return pos;
  }

  public View getView(int pos, View view, ViewGroup parent) {
    EstadoRepository state = (EstadoRepository) this.states.get(pos);

    if (view == null) {
      view =
          ((LayoutInflater) LayoutInflater.from(this.context))
              .inflate(R.layout.list_item_spinner_estados, (ViewGroup) null);
    }
    TextView labelView = (TextView) view.findViewById(R.id.lblListItem);
    CheckBox checkBox = (CheckBox) view.findViewById(R.id.itemCheck);
    View stateLayout = (RelativeLayout) view.findViewById(R.id.itemSobre);

    labelView.setText(state.getName());
    // Each view is recorded once, so rebinding a recycled row does not grow these lists.
    if (!this.checkBoxes.contains(checkBox)) {
      this.checkBoxes.add(checkBox);
    }
    if (!this.labels.contains(labelView)) {
      this.labels.add(labelView);
    }

    // Rebinding applies the initial selection, not the last click, because selectState never
    // changes selectedName.
    if (state.getName().equals(this.selectedName)) {
      checkBox.setChecked(true);
      labelView.setTextColor(this.context.getResources().getColor(R.color.textColorSelecionaUF));
    } else {
      checkBox.setChecked(false);
      labelView.setTextColor(this.context.getResources().getColor(R.color.preto));
    }
    // Row clicks and checkbox clicks run the same action, and both listeners capture this bind's
    // label, checkbox and state.
    stateLayout.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            selectState(labelView, checkBox, state);
          }
        });

    checkBox.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            selectState(labelView, checkBox, state);
          }
        });
    return view;
  }
}
