/*
 * Contact screen that lists the user's saved contact messages from a local table and lets the user
 * write new ones in a dialog. loadMessages first deletes stale rows by age rules and then binds
 * the remaining rows to the list; it runs in onCreate and again in every onResume. The cancel
 * button and SendMessageTask also call onResume so the list refreshes after the dialog. The
 * subject labels, both dialogs and the subject adapter are package fields shared with the listener
 * and task classes, which reach them through their outer reference.
 */
package gf.qapmultas;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.adapters.ContactAdapter;
import adapters.Pasta;

import app.db.FaleConoscoDao;

import app.model.ContactMessage;

import util.AppUtils;
import app.util.UserSession;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

public class FaleConoscoActivity extends androidx.appcompat.app.AppCompatActivity {

    Context context;
    /**
     * Assigned by showContactDialog and dismissed by the cancel button and by SendMessageTask
     * after a successful send; null until the first dialog opens.
     */
    AlertDialog contactDialog = null;
    ListView messageList;
    Button newButton;
    Toolbar toolbar;
    /**
     * Set by SubjectPickerListener each time the picker opens and read by SubjectItemListener to
     * get the tapped label.
     */
    Pasta subjectAdapter;
    AlertDialog subjectDialog = null;
    /**
     * Raw list of subject labels filled in onCreate; the picker builds its adapter over it.
     */
    ArrayList subjects = new ArrayList<>();
    ContactAdapter faqAdapter;

    /**
     * Queues a ShowToastTask on the main looper 500 ms later; the delay applies even when the
     * caller is already on the main thread.
     */
    private void postToast(String text, int toastLength) {
        new Handler(Looper.getMainLooper()).postDelayed(new ShowToastTask(this,text,toastLength), 500);
    }

    /**
     * Safe to call from any thread: the post happens on the UI thread, and the toast appears after
     * postToast's extra half second.
     */
    public void showToastOnUiThread(final String text,final int toastLength){
        runOnUiThread(() -> postToast(text,toastLength));
    }

    /**
     * Opens the DAO, deletes the user's rows that are past their age limit, then queries again and
     * binds what remains to the list.
     */
    public void loadMessages(){
        FaleConoscoDao faleConoscoDao = null;
        try {
            faleConoscoDao = new FaleConoscoDao(context);
            faleConoscoDao.open();

            // Loop em todas as mensagens
            for (ContactMessage f : (List<ContactMessage>) faleConoscoDao.getByUser(new UserSession(context).getUser().getId())){

                try {
                    // A row that matches none of the three date cases keeps dataLimite null and is
                    // never deleted.
                    int daysToLimit = 0;
                    java.util.Date dataLimite = null;

                    // Se existe data da mensagem e nao existe data de resposta
                    if (!AppUtils.isNullOrEmpty(f.getMessageDate()) && AppUtils.isNullOrEmpty(f.getReplyDate())) {

                        // A message with no reply yet is kept for 30 days from its message date.
                        daysToLimit = 30;
                        dataLimite = AppUtils.parseUtcDate(f.getMessageDate(),"dd/MM/yyyy");

                        // senão, se exist evisualizada e ja'foi respondida
                    } else if (!AppUtils.isNullOrEmpty(f.getViewedDate())) {

                        // A row that has a viewed date and does not match the first case is kept
                        // for 1 day after it was viewed.
                        daysToLimit = 1;
                        dataLimite = AppUtils.parseUtcDate(f.getViewedDate(),"dd/MM/yyyy");

                    // senão, se ja'foi respondida ainda existe respostas nao visualizadas
                    } else if (!AppUtils.isNullOrEmpty(f.getReplyDate())) {

                        // A reply that has not been viewed is kept for 3 days; for example a reply
                        // dated ten days ago gives daysSince 10, which is more than 3, so the row
                        // is deleted.
                        daysToLimit = 3;
                        dataLimite = AppUtils.parseUtcDate(f.getReplyDate(),"dd/MM/yyyy");
                    }

                    if (dataLimite != null) {
                        // The comparison is strict, so a row whose age equals the limit is still
                        // kept that day.
                        if (AppUtils.daysSince(dataLimite) > daysToLimit) {
                            faleConoscoDao.delete(f.getId());
                        }
                    }

                } catch (Exception e) {
                    // A bad date in one row is reported and skipped, so the remaining rows are
                    // still checked.
                    Sentry.captureException(e);
                }
            }

            // Querying again after the deletes makes the list show only the rows that survived the
            // purge.
            faqAdapter = new ContactAdapter(context, faleConoscoDao.getByUser(new UserSession(context).getUser().getId()));
            messageList.invalidate();
            messageList.setAdapter(faqAdapter);

        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        } finally {
            // Closing in finally releases the database even when the query or the adapter throws.
            if (faleConoscoDao != null) {
                faleConoscoDao.close();
            }
        }
    }

    /**
     * Builds and shows the new-message dialog, wiring its subject field, cancel button and send
     * button to the handlers that share this activity's fields.
     */
    public void showContactDialog(){


        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
        View promptView = layoutInflaterAndroid.inflate(R.layout.lightbox_contato, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptView);

        Button btnCandelarContato = (Button)promptView.findViewById(R.id.btnCancelarContato);
        Button btnEnviarContato = (Button)promptView.findViewById(R.id.btnEnviarContato);
        LinearLayout layoutContato = (LinearLayout)promptView.findViewById(R.id.layoutContato);
        TextView txtSubject = (TextView)promptView.findViewById(R.id.txtAssunto);
        EditText txtMessage = (EditText)promptView.findViewById(R.id.txtMensagem);

        layoutContato.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // The subject field works as a button that opens the picker; the chosen label is written
        // back into this TextView.
        txtSubject.setOnClickListener(new SubjectPickerListener(this,txtSubject));

        btnCandelarContato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactDialog.dismiss();
                // Calling onResume reloads the message list after the dialog closes.
                onResume();
            }
        });

        // The send handler receives this dialog's own subject, message and button views, so each
        // new dialog validates and resets its own fields.
        btnEnviarContato.setOnClickListener(new SendMessageListener(this,txtSubject,txtMessage,btnEnviarContato));


        // With cancel disabled, back cannot close the dialog; only the cancel button or a
        // successful send does.
        alertDialogBuilder.setCancelable(false);

        // create alert dialog
        contactDialog = alertDialogBuilder.create();
        // The stored reference is what the cancel button and SendMessageTask dismiss later.
        contactDialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fale_conosco);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        setTitle("FALE CONOSCO");
        toolbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.azul));

        context = this;

        messageList = (ListView)findViewById(R.id.listFaleConosco);
        newButton = (Button)findViewById(R.id.btnNovoFaleConosco);

        // Labels shown in the subject picker; the chosen text is sent to the server as the
        // subject.
        subjects.add("FAZER ELOGIO AO QAP MULTAS");
        subjects.add("DOCUMENTAR UMA SUGESTÃO");
        subjects.add("INFORMAÇÃO DESATUALIZADA");
        subjects.add("RELATAR ERRO NO APLICATIVO");
        subjects.add("PAGAMENTO OU ASSINATURA");
        subjects.add("REGISTRAR UMA RECLAMAÇÃO");
        subjects.add("TRATAR DE OUTROS ASSUNTOS");

        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactDialog();
            }
        });


        // Carrego lsita de mensagens
        loadMessages();

        // A separate DAO counts the user's rows after the purge above; with no saved messages the
        // contact dialog opens right away.
        try {
            FaleConoscoDao dao = new FaleConoscoDao(context);
            dao.open();
            List<ContactMessage> msgs = dao.getByUser(new UserSession(context).getUser().getId());

            if (msgs.size() == 0){
                showContactDialog();
            }
            dao.close();
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);

        return true;
    }

    /**
     * Every menu item, the up arrow included, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Metodo sobrecarregado para interceptar o botao VOLTAR da ActionBar
        finish();
        return true;
    }

    @Override
    public void onResume(){
        // onResume also runs after onCreate, so the list loads a second time when the screen first
        // opens.
        super.onResume();

        // Carrego lsita de mensagens
        loadMessages();

    }

}
