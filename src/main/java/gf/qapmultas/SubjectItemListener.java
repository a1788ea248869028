/*
 * Handles a tap in the subject picker: it copies the tapped label into the contact dialog's
 * subject field, turns its text black and closes the picker.
 */
package gf.qapmultas;

import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;

class SubjectItemListener implements AdapterView.OnItemClickListener {
    final SubjectPickerListener picker;

    SubjectItemListener(SubjectPickerListener picker)
    {
        this.picker = picker;
    }

    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        // The label comes from the adapter the picker stored on the activity, so the position
        // matches the list that was tapped.
        String txt = picker.outer.subjectAdapter.getItem(pos).toString();
        picker.subjectView.setTextColor(ContextCompat.getColor(picker.outer, R.color.preto));
        picker.subjectView.setText(txt);
        picker.outer.subjectDialog.dismiss();
    }
}
