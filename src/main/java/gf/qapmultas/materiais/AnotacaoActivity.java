/*
 * Edits one note kept inside a JSON object that holds all notes for one type, type id and user,
 * keyed by content id. onCreate reads the intent extras and loads that object through
 * AnnotationDao. It then fills the title and body from the matching entry, or starts a blank
 * entry. The save button writes the whole object back, inserting when the store has no page id and
 * updating otherwise, then queues a background sync and leaves the screen. Both text watchers use
 * the save button's visibility as an unsaved-changes flag, which onOptionsItemSelected reads
 * before closing. Saving relies on currentNote and notesJson having been set in onCreate.
 */
package gf.qapmultas.materiais;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.db.AnnotationDao;
import app.db.SentryNavigation;
import app.model.Term;
import app.model2.ContentStore;
import util.AppUtils;
import app.util.SyncHelper;
import app.util.UserSession;

import gf.qapmultas.R;

import io.sentry.ITransaction;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class AnotacaoActivity extends AppCompatActivity {


    Context context;
    Toolbar toolbar;
    /**
     * Caret position captured just before each title edit, so a rejected edit can put the caret
     * back.
     */
    int titleCursor=0;
    /**
     * Last title text that fit within two lines; the title watcher rolls back to it.
     */
    String lastTitle="";

    Integer typeId = 0;
    Integer ownerId = 0;
    String type;
    String title;
    Term userSession = null;
    String contentId;
    TextView saveButton;
    TextView qapLabel;
    TextView dateView;
    TextView trackerView;

    EditText contentInput;
    EditText titleInput;
    TextView charCountView;
    /**
     * The entry being edited; on save it is put back into notesJson under contentId.
     */
    JSONObject currentNote = null;
    /**
     * Every note of this type and user, keyed by content id; the whole object is written to the
     * store on save.
     */
    JSONObject notesJson = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anotacao);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;

        contentInput = (EditText)findViewById(R.id.txtConteudo);
        titleInput = (EditText)findViewById(R.id.txtTitulo);


        saveButton = (TextView)findViewById(R.id.btnSalvar);
        qapLabel = (TextView)findViewById(R.id.lblQap);
        charCountView = (TextView)findViewById(R.id.txtContCaracteres);
        trackerView = (TextView)findViewById(R.id.txtTracker);
        dateView = (TextView)findViewById(R.id.txtData);

        qapLabel.setText(AppUtils.getAppTitle(context));
        charCountView.setText(String.format(context.getString(R.string.TextCountCaracteres),0));
        // Stays hidden until a text watcher sees an edit; its visibility then marks unsaved
        // changes.
        saveButton.setVisibility(View.INVISIBLE);

        userSession = new UserSession(context).getUser();

        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            SentryNavigation.reportNavigation(context,new UserSession(context).getUser().getTermNumber(),extras);

            if (extras != null) {
                this.typeId = extras.getInt("id_tipo");
                this.contentId = extras.getString("id_conteudo");
                this.type = extras.getString("tipo");
                this.title = extras.getString("titulo");
                this.ownerId = new UserSession(context).getUser().getTermNumber();

                // A missing id means a new note, so the current time in milliseconds becomes its
                // key in notesJson.
                if (AppUtils.isNullOrEmpty(contentId)){
                    contentId = AppUtils.currentTimeMillisString();
                }

                trackerView.setText(this.title);

                try {

                    AnnotationDao annotationDao = new AnnotationDao(this.context);
                    annotationDao.open();
                    // The returned store is used without a null check, so any failure here lands
                    // in the catch below and leaves both fields empty.
                    ContentStore cs = annotationDao.findByTypeAndUser(this.type,this.typeId,this.ownerId);
                    annotationDao.close();
                    this.notesJson = cs.toJsonObject();

                    // An existing key loads that note into the fields; otherwise a blank entry is
                    // prepared.
                    if (this.notesJson.has(this.contentId)){

                        this.currentNote = this.notesJson.getJSONObject(this.contentId);
                        titleInput.setText(this.currentNote.getString("titulo"));
                        contentInput.setText(this.currentNote.getString("texto"));
                        try {

                            // Dates written by this screen use yyyy-MM-dd HH:mm:ss; a value in
                            // another form throws ParseException and falls through to the second
                            // format.
                            Date createdDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(currentNote.getString("data"));
                            dateView.setText("Modificado: "+ DateUtils.getRelativeTimeSpanString(createdDate.getTime()).toString());
                        }
                        catch (ParseException parseEx){

                            // Second try reads the date as UTC in HH:mm:ss dd/MM/yyyy form; if
                            // that also fails, the error is reported and the date label keeps its
                            // layout text.
                            try {
                                Date createdDate = AppUtils.parseUtcDate(currentNote.getString("data"),"HH:mm:ss dd/MM/yyyy");
                                dateView.setText("Modificado: "+ DateUtils.getRelativeTimeSpanString(createdDate.getTime()).toString());

                            }
                            catch (Exception pEx){
                                Sentry.captureException(pEx);

                            }
                        }
                        catch (Exception dEx){
                            Sentry.captureException(dEx);


                        }

                    }
                    else{

                        // The blank entry only joins notesJson when it is saved, so leaving
                        // without saving adds nothing.
                        this.currentNote = new JSONObject();
                        currentNote.put("texto","");
                        currentNote.put("data","");
                        currentNote.put("titulo","");
                        titleInput.setText("");
                        contentInput.setText("");
                        titleInput.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Opens the keyboard for a new note, since the title field already has
                        // focus.
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                    }
                    // Shows the loaded body length, which is 0 for a new note.
                    charCountView.setText(String.format(context.getString(R.string.TextCountCaracteres),contentInput.getText().length()));

                }
                catch (Exception ex){
                    Sentry.captureException(ex);
                    ex.printStackTrace();
                }
            }
        }


        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    Date noteDate = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String nowString = sdf.format(noteDate);
                    AnnotationDao annotationDao = null;
                    try {

                        String title = titleInput.getText().toString();
                        String contentText = contentInput.getText().toString();


                        // Putting the same contentId key into notesJson replaces the old entry, so
                        // editing never duplicates a note.
                        currentNote.put("titulo",title);
                        currentNote.put("texto",contentText);
                        currentNote.put("data",nowString);
                        notesJson.put(contentId,currentNote);

                        annotationDao = new AnnotationDao(context);
                        annotationDao.open();
                        // Reloads the store instead of reusing the one from onCreate, then
                        // overwrites its JSON with the full in-memory object and resets status to
                        // 0.
                        ContentStore cs = annotationDao.findByTypeAndUser(type,typeId,ownerId);
                        cs.setJsonObject(notesJson);
                        cs.setStatus(0);
                        cs.setSummary(AppUtils.formatUtcDate(new Date(),"yyyy-MM-dd HH:mm:ss"));
                        // With no page id the row is new, so it is given the owner id, type id and
                        // type as rank, count and category before the insert.
                        if (cs.getPageId() == null) {
                            cs.setRank(ownerId);
                            cs.setCount(typeId);
                            cs.setCategory(type);
                            annotationDao.insert(cs);
                        } else {
                            annotationDao.update(cs);
                        }

                    }
                    catch (Exception ex){
                        Sentry.captureException(ex);
                        ex.printStackTrace();
                        // On a failed write, return skips the sync and keeps the screen open with
                        // the typed text still in place.
                        return;

                    }
                    finally{

                        if (annotationDao != null){
                            annotationDao.close();
                        }
                    }

                    // Sync runs off the UI thread once the local write succeeded. The
                    // Sentry transaction is finished on every path.
                    ExecutorService syncExecutor = Executors.newSingleThreadExecutor();
                    syncExecutor.execute(() -> {
                        ITransaction span = Sentry.startTransaction("anotation", "synchronize-anotation");
                        try {
                            SyncHelper.syncAnnotations(context,span);
                        } catch (Exception e) {
                            span.setThrowable(e);
                            span.setStatus(SpanStatus.INTERNAL_ERROR);
                            Sentry.captureException(e);
                            e.printStackTrace();

                        } finally {
                            span.finish();
                        }

                    });
                    // shutdown lets the queued sync task run to the end and then ends the worker
                    // thread, so no idle thread is left behind.
                    syncExecutor.shutdown();
                    // Leaves right after queuing the sync, without waiting for it to finish.
                    onBackPressed();
                }
                catch (Exception ex){
                    Sentry.captureException(ex);
                    ex.printStackTrace();

                }

            }
        });


        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any body change shows the button; it is hidden again only when the body and the
                // title are both empty.
                charCountView.setText(String.format(context.getString(R.string.TextCountCaracteres),s.length()));
                saveButton.setVisibility(View.VISIBLE);
                if (s.length() == 0 && titleInput.getText().length() == 0){
                    saveButton.setVisibility(View.INVISIBLE);
                }

            }

        });



        lastTitle = titleInput.getText().toString();
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {

                // Saves the caret before the change so a reverted edit can restore it.
                titleCursor = titleInput.getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                saveButton.setVisibility(View.VISIBLE);

                try {

                    // detach the listener while the text may be replaced
                    titleInput.removeTextChangedListener(this);

                    // the title is limited to two lines: revert to the last valid text
                    if (titleInput.getLineCount() > 2){
                        // Putting back lastTitle undoes the edit that pushed the title onto a
                        // third line; this runs while the listener is detached, so it does not
                        // trigger this watcher again.
                        titleInput.setText(lastTitle);
                        titleInput.setSelection(titleCursor);
                    }
                    else{

                        lastTitle = titleInput.getText().toString();

                    }

                } catch (Exception e) {

                    Sentry.captureException(e);
                }
                finally {

                    // Re-attached in finally, so later edits are still watched even when the
                    // revert throws.
                    titleInput.addTextChangedListener(this);

                }

                // Same rule as the body watcher: both fields empty means nothing to save.
                if (s.length() == 0 && contentInput.getText().length() == 0){
                    saveButton.setVisibility(View.INVISIBLE);
                }

            }
        });

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, the up arrow included, comes through here, so the keyboard is hidden
        // before any dialog or close.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(saveButton.getWindowToken(), 0);

        // A visible save button means unsaved edits, so a non-cancelable dialog asks first: NÃO
        // keeps the screen open and SIM closes it, discarding the edits.
        if (saveButton.getVisibility() == View.VISIBLE){

            LayoutInflater factory = LayoutInflater.from(context);
            final View lightboxView = factory.inflate(R.layout.lightbox_alert, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(lightboxView);

            TextView txtMsg = (TextView)lightboxView.findViewById(R.id.txtTeste);
            txtMsg.setText("Deseja realmente sair sem salvar esta anotação?");


            builder.setCancelable(false)
                    .setNegativeButton("NÃO",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                    .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });

            builder.create().show();

        }
        else{

            // Nothing was edited, so the screen closes at once.
            finish();

        }
        return true;
    }
}
