/*
 * Opens the subject picker when the subject field is tapped. It inflates a list dialog, builds a
 * fresh Pasta adapter over the activity's subject labels, and stores both the adapter and the
 * dialog on the activity so SubjectItemListener can read the chosen item and dismiss the picker.
 */
package gf.qapmultas;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import adapters.Pasta;

class SubjectPickerListener implements View.OnClickListener {

    final FaleConoscoActivity outer;
    final TextView subjectView;

    SubjectPickerListener(FaleConoscoActivity outer, TextView txtSubject)
    {
        this.outer = outer;
        subjectView = txtSubject;
    }
    public void onClick(View v) {

        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(outer.context);
        View promptView = layoutInflaterAndroid.inflate(R.layout.lightboxlist, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(outer.context);
        alertDialogBuilder.setView(promptView);
        // Unlike the contact dialog, the picker can be closed with back, which leaves the subject
        // unchanged.
        alertDialogBuilder.setCancelable(true);

        ListView listSubjects = (ListView)promptView.findViewById(R.id.listlightbox);

        // A new adapter on each open replaces the previous one in the shared field.
        outer.subjectAdapter = new Pasta(outer.context, outer.subjects);
        listSubjects.setAdapter(outer.subjectAdapter);

        listSubjects.setOnItemClickListener(new SubjectItemListener(this));


        // create alert dialog
        outer.subjectDialog = alertDialogBuilder.create();
        outer.subjectDialog.show();


    }
}
