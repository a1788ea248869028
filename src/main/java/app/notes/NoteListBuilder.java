/*
 * Shows the signed-in user's notes for one tipo and idTipo as a list with a header, opens a note
 * in AnotacaoActivity, and deletes notes with an undo window. loadNotes reads the stored content
 * through AnnotationDao, turns it into a JSONObject keyed by note id and hands it to
 * populateNotes, which rebuilds the list views. openNote passes tipo, idTipo, titulo and the note
 * key as extras. deleteNote hides the row at once but rewrites storage only when the snackbar
 * closes without an undo, using the same tipo, idTipo and userId as loadNotes.
 */
package app.notes;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import app.db.AnnotationDao;
import app.model2.ContentStore;
import util.AppUtils;
import app.util.UserSession;

import gf.qapmultas.R;
import gf.qapmultas.materiais.AnotacaoActivity;

import io.sentry.Sentry;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteListBuilder
{
        /**
         * Must be an Activity: populateNotes casts it to get a layout inflater, and it also starts
         * AnotacaoActivity and shows dialogs and toasts.
         */
        Context context;
        private String tipo;
        private String titulo;
        private Integer idTipo;
        /**
         * Read once from UserSession in the constructor and used for every lookup, so a later
         * change of user is not seen by this instance.
         */
        private Integer userId;
        /**
         * Only anchors the delete snackbar; the note list itself goes into the LinearLayout passed
         * to loadNotes.
         */
        private RelativeLayout container;

        public NoteListBuilder(Context context, String tipo, Integer idTipo, String titulo, RelativeLayout container) {
                this.context = context;
                this.tipo = tipo;
                this.idTipo = idTipo;
                this.titulo = titulo;
                this.container = container;
                // session.getUser() must return a user here, or the constructor fails before any
                // list is built.
                UserSession session = new UserSession(this.context);
                userId = session.getUser().getId();
        }

        private void populateNotes(LinearLayout container, JSONObject notesJson) {
                try {
                        // Clearing first makes each call a full rebuild; if an exception follows,
                        // the container stays empty because area is added only at the end.
                        container.removeAllViews();
                        LinearLayout area = new LinearLayout(context);
                        area.setOrientation(LinearLayout.VERTICAL);
                        LayoutTransition layoutTransition = new LayoutTransition();
                        // The transition animates rows being hidden, shown again on undo and
                        // removed after a delete.
                        area.setLayoutTransition(layoutTransition);

                        final LayoutInflater inflater = ((Activity) context).getLayoutInflater();

                        final View head = inflater.inflate(R.layout.item_anotacao_cabecalho, null);

                        area.addView(head);

                        TextView count = (TextView) head.findViewById(R.id.textCount);
                        ImageView newNote = (ImageView) head.findViewById(R.id.imgNovo);
                        // The header count is the number of keys at build time; deleteNote
                        // refreshes it after a successful removal.
                        count.setText(String.valueOf(notesJson.length()));
                        newNote.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                        // An empty key is passed as id_conteudo in place of an
                                        // existing note id.
                                        openNote("");
                                }
                        });

                        // Each key is a note id mapped to an object with titulo and texto; rows
                        // appear in the order keys() yields them.
                        Iterable<String> ids = (Iterable<String>) AppUtils.asIterable(notesJson.keys());

                        for (String key : ids) {
                                // getJSONObject and getString throw when a value is missing or of
                                // the wrong type, and the catch below then drops the whole list,
                                // not only this row.
                                JSONObject note = notesJson.getJSONObject(key);

                                View noteView = inflater.inflate(R.layout.item_anotacao_resumo, null);
                                area.addView(noteView);

                                TextView txtTitulo = (TextView) noteView.findViewById(R.id.txtTitulo);
                                TextView txtResumo = (TextView) noteView.findViewById(R.id.txtResumo);
                                ImageView imgExcluir = (ImageView) noteView.findViewById(R.id.imgExcluir);
                                RelativeLayout layout = (RelativeLayout) noteView.findViewById(R.id.layout);

                                if((note.getString("titulo")).equals("")){
                                        txtTitulo.setText("Sem título");
                                } else {
                                        txtTitulo.setText(note.getString("titulo"));
                                }
                                if((note.getString("texto")).equals("")){
                                        txtResumo.setText("Nenhum texto adicional");
                                } else {
                                        // Line breaks become spaces so the summary shows as a
                                        // single run of text.
                                        txtResumo.setText(note.getString("texto").replace("\n", " "));
                                }

                                // The row, its title and its summary all open the same note; key
                                // is a fresh variable on each pass, so each listener keeps its own
                                // id.
                                layout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                openNote(key);
                                        }
                                });

                                txtTitulo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                openNote(key);
                                        }
                                });

                                txtResumo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                openNote(key);
                                        }
                                });

                                imgExcluir.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View v) {

                                                View alert = LayoutInflater.from(context).inflate(R.layout.lightbox_alert, null);

                                                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                                                builder.setView(alert);

                                                final TextView texto = (TextView)alert.findViewById(R.id.txtTeste);
                                                texto.setText("Deseja realmente excluir esta anotação?");

                                                // setCancelable(false) means the dialog closes only
                                                // through a button; NÃO does nothing and leaves the
                                                // row as it was.
                                                builder.setCancelable(false)
                                                        .setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int whichButton){
                                                                }
                                                        })
                                                        .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int whichButton){
                                                                        // The row, its key and the header count label go to
                                                                        // deleteNote so it can update storage and the header
                                                                        // later.
                                                                        deleteNote(area, noteView, key, count);
                                                                }
                                                        });

                                                builder.create().show();
                                        }
                                });
                        }

                        container.addView(area);

                } catch (Exception e) {
                        // Failures are reported to Sentry and swallowed, so callers of loadNotes
                        // never see exceptions from building the views.
                        Sentry.captureException(e);
                        e.printStackTrace();
                }
        }

        /**
         * The container parameter is the list's LinearLayout and hides the RelativeLayout field of
         * the same name.
         */
        public void loadNotes(final LinearLayout container) throws JSONException
        {
                // A new DAO is opened per load and closed in finally even when the lookup or the
                // JSON conversion throws.
                AnnotationDao annotationDao = new AnnotationDao(context);
                annotationDao.open();
                try {
                ContentStore content = annotationDao.findByTypeAndUser(tipo, idTipo, userId);

                final JSONObject notesJson = content.toJsonObject();

                populateNotes(container, notesJson);
                } finally {
                annotationDao.close();
                }
        }

        public void openNote(String key) {
                Intent intent = new Intent(context, AnotacaoActivity.class);
                Bundle b = new Bundle();
                // putInt unboxes idTipo, so it must not be null when a note is opened.
                b.putInt("id_tipo", idTipo);
                b.putString("id_conteudo", key);
                b.putString("tipo", tipo);
                b.putString("titulo", titulo);
                intent.putExtras(b);
                context.startActivity(intent);
        }

        public void deleteNote(final LinearLayout area, final View noteView, final String key, final TextView count) {
                // GONE collapses the row at once; the note stays in storage until the snackbar
                // callback below runs.
                noteView.setVisibility(View.GONE);

                final Snackbar mySnackbar = Snackbar.make(container, " Anotação removida!", Snackbar.LENGTH_LONG);

                mySnackbar.setAction("DESFAZER", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Undo only shows the row again; the snackbar then closes with the
                                // action event, which the callback skips, so nothing is written.
                                noteView.setVisibility(View.VISIBLE);
                                Toast.makeText(context, "Anotação restaurada!", Toast.LENGTH_SHORT).show();
                        }
                });

                mySnackbar.setActionTextColor(Color.YELLOW);
                mySnackbar.show();


                // The note is only removed from storage once the snackbar goes away without an undo
                mySnackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar transientBottomBar, int event) {
                                // 1: dismissed through the undo action
                                if (event == 1) {
                                        return;
                                }

                                // Any other dismissal, such as a timeout, a swipe or being
                                // replaced by another snackbar, goes on to delete.
                                AnnotationDao annotationDao = null;
                                try {
                                        annotationDao = new AnnotationDao(context);
                                        annotationDao.open();
                                        // Storage is read again rather than reusing the list's
                                        // snapshot, so only this key is removed and other changes
                                        // made in the meantime are kept.
                                        ContentStore content = annotationDao.findByTypeAndUser(tipo, idTipo, userId);
                                        JSONObject notesJson = content.toJsonObject();
                                        notesJson.remove(key);
                                        content.setJsonObject(notesJson);
                                        content.setStatus(0);
                                        annotationDao.update(content);

                                        // The row leaves the layout and the count changes only
                                        // after update succeeds.
                                        area.removeView(noteView);
                                        count.setText(String.valueOf(notesJson.length()));
                                } catch (Exception e) {
                                        // On failure the row is shown again so the list still
                                        // matches what is stored.
                                        Toast.makeText(context, "Houve um erro ao excluir!", Toast.LENGTH_SHORT).show();
                                        noteView.setVisibility(View.VISIBLE);
                                        Sentry.captureException(e);
                                        e.printStackTrace();
                                } finally {
                                        // annotationDao stays null if the constructor throws, so
                                        // close is called only on a DAO that was created.
                                        if (annotationDao != null) {
                                                annotationDao.close();
                                        }
                                }
                        }
                });
        }
}
