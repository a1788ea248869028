/*
 * Shows a screen with the app title and an HTML guidance text, and opens the concepts list when
 * the concepts text is tapped, but only if the local SinistroDao table has active rows. If it has
 * none, a dialog offers to update. Accepting while online runs runSyncWithProgress, which shows a
 * blocking progress dialog and calls syncAllDatabases. That method starts three independent tasks.
 * Each task posts to its own endpoint, replaces one local table and writes a status preference.
 * The tasks share the syncedTables counter, and a watcher thread closes the progress dialog once
 * all three have finished.
 */
package gf.qapmultas.materiais;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.db.AnnexBDao;
import app.db.AnnexDao;
import app.db.SinistroDao;
import app.net.HttpRequests;
import util.AppUtils;
import app.util.NetworkChecker;
import app.util.SettingsStore;
import app.util.UserSession;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConceitoseDefinicoesActivity extends AppCompatActivity {
    Toolbar toolbar;
    Context context;
    /**
     * View references filled in onCreate; only conceitosTextView gets a click handler, the other
     * two are set once with text.
     */
    TextView conceitosTextView, orientacaoTextView, qapLabel;
    /**
     * Created in runSyncWithProgress's onPreExecute and dismissed by the watcher thread, so it
     * holds the dialog of the latest sync run.
     */
    ProgressDialog progressDialog;
    /**
     * Counts finished sync tasks; each of the three sync methods adds one in its post-execute
     * step, and the watcher loop waits for it to reach 3, so it is volatile for reads from that
     * other thread.
     */
    volatile int syncedTables = 0;

    /**
     * Extra key under which the list screen receives its source value; the click handler always
     * sends an empty string.
     */
    public static final String FONTE = "fonte";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conceitosedefinicoes);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the layout's toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Kept so anonymous listeners and background tasks can reach the activity as a Context.
        this.context = this;

        conceitosTextView = (TextView)findViewById(R.id.txtConceitos);
        orientacaoTextView = (TextView)findViewById(R.id.txtOrientacao);
        qapLabel = (TextView)findViewById(R.id.lblQap);

        // Define text to App
        qapLabel.setText(AppUtils.getAppTitle(context));

        // Html.fromHtml turns the markup inside the string resource into styled text before it is
        // shown.
        orientacaoTextView.setText(Html.fromHtml(getResources().getString(R.string.msgConceitoseDefinicoes)));

        conceitosTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from opening, reading or closing the DAO is reported to Sentry,
                // and the tap then does nothing visible.
                try{
                    SinistroDao sinistroDao = new SinistroDao(context);
                    sinistroDao.open();
                    // The DAO is opened only for this read and closed right after, before the
                    // decision below uses the returned list.
                    List sinistrosA = sinistroDao.getAllActive();
                    sinistroDao.close();

                    // Any active row counts as up to date: with 1 or more rows the list opens,
                    // with 0 the update dialog appears.
                    if(sinistrosA.size() > 0){
                        Intent myIntent = new Intent(context, ConteitoseDefinicoesLista.class);
                        Bundle extras = new Bundle();
                        extras.putString(FONTE, "");
                        myIntent.putExtras(extras);
                        startActivity(myIntent);
                        // Replaces the default activity transition with the slide animations from
                        // the anim resources.
                        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                    }else{
                        showOutdatedDialog();
                    }
                }catch (Exception ex){
                    Sentry.captureException(ex);
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Each sync call only posts a task launch to the UI thread and returns at once, so true comes
     * back before any download has finished; completion is tracked only through syncedTables.
     */
    public Boolean syncAllDatabases(){
        syncAnexoA();
        syncAnexoB();
        syncSinistroTransito();
        return true;
    }

    /**
     * Builds the update prompt from the lightbox_alert layout, putting a warning icon and the
     * question text into that layout's views.
     */
    public void showOutdatedDialog(){
        int custom_layout = R.layout.lightbox_alert;
        View v = LayoutInflater.from(ConceitoseDefinicoesActivity.this).inflate(custom_layout, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConceitoseDefinicoesActivity.this);
        alertDialogBuilder.setView(v);
        TextView txtTeste = (TextView) v.findViewById(R.id.txtTeste);
        ImageView imgIcon = (ImageView) v.findViewById(R.id.iconLightBox);
        imgIcon.setImageResource(R.drawable.warning);
        txtTeste.setText("Notamos que esta funcionalidade está desatualizada. Gostaria de atualizar agora?");

        // Not cancelable, so back or an outside tap cannot close it; the user must choose one of
        // the two buttons.
        alertDialogBuilder.setCancelable(false)
                .setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    // "NÃO" only closes the dialog; the screen stays as it was.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NetworkChecker cn = new NetworkChecker(ConceitoseDefinicoesActivity.this);
                        // With no connection nothing is synced and only a toast is shown; the user
                        // can tap the concepts text again to get the prompt back.
                        if (cn.isConnected()) {
                            runSyncWithProgress();
                        } else {
                            Toast.makeText(getApplicationContext(), "Por favor, conecte-se à internet.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();           // show it
    }

    /**
     * Downloads the Anexo A data and replaces the AnnexDao table with it, recording the outcome
     * under the "dbAnexoA" preference.
     */
    public void syncAnexoA(){
        // Posted to the UI thread because AsyncTask instances must be created and executed there,
        // and this method is reached from a background thread through syncAllDatabases.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Raw AsyncTask: doInBackground and onPostExecute only cast and forward to
                // runInBackground and finishTask.
                new AsyncTask() {
                    protected void onPreExecute() {
                    }

                    protected String runInBackground(String... args) {
                        AnnexDao dataSource = null;
                        try{
                            JSONArray dados;
                            HashMap<String, String> params = new HashMap<>();
                            // Every request sends "versaoBanco" as "0" and "apiKey" as the current
                            // user's getDueDate value.
                            params.put("versaoBanco", "0");
                            params.put("apiKey", new UserSession(context).getUser().getDueDate());

                            // postQuick yields the response body, null, or the literal
                            // "socketTimeout", and each of these has its own branch below.
                            String responseMetadata = HttpRequests.postQuick(ConceitoseDefinicoesActivity.this, "/db/listarAnexoA", params);

                            if (responseMetadata != null) {
                                if (responseMetadata.equals("socketTimeout")) {
                                    // A "socketTimeout" reply, a null reply and any exception all
                                    // set "dbAnexoA" to an empty string. "ok" is written only
                                    // after clearTable and insertAll both complete.
                                    SettingsStore.savePreference(context, "dbAnexoA", "");
                                } else {

                                    JSONObject jobj = new JSONObject(responseMetadata);

                                    // Only a "ret" of 200 counts as success; any other code shows
                                    // the server's "msg" instead and leaves the table and the
                                    // preference as they were.
                                    if (jobj.getInt("ret") == 200) {
                                        dados = jobj.getJSONArray("dados");

                                        dataSource = new AnnexDao(ConceitoseDefinicoesActivity.this);
                                        dataSource.open();
                                        // An empty "dados" array leaves the existing rows in place
                                        // and does not write the preference, so an empty reply
                                        // never wipes the table.
                                        if (dados.length() > 0) {
                                            // Apaga o banco de dados atual
                                            dataSource.deleteAll();
                                            // Insere os registros vindos da requisição web
                                            dataSource.insertAll(dados);

                                            SettingsStore.savePreference(context, "dbAnexoA", "ok");
                                        }
                                    } else {
                                        // Built outside the Runnable and declared final so the
                                        // anonymous class can capture it.
                                        final String msg = jobj.getString("msg") + " !!!";
                                        // Toasts need the UI thread
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(ConceitoseDefinicoesActivity.this, msg, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            } else {
                                SettingsStore.savePreference(context, "dbAnexoA", "");
                            }
                        }catch(Exception ex){
                            Sentry.captureException(ex);
                            ex.printStackTrace();
                            SettingsStore.savePreference(context, "dbAnexoA", "");
                        }finally{
                            // dataSource stays null unless the success branch opened it, so the
                            // close is skipped on timeouts, null replies, error codes and parse
                            // failures before the open.
                            if(dataSource != null){
                                dataSource.close();
                            }
                        }
                        return null;
                    }

                    // onPostExecute runs on the UI thread, so the three increments from the three
                    // tasks happen one after another and none is lost.
                    protected void finishTask(String s) {
                        super.onPostExecute(s);
                        syncedTables += 1;
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        // The cast holds because execute receives new String[0]; that array is
                        // passed through as the varargs array itself, so its runtime type is
                        // String[].
                        return runInBackground((String[]) params);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        finishTask((String) result);
                    }
                }.execute(new String[0]);
            }
        });
    }

    /**
     * Same flow as syncAnexoA, but for the "/db/listarAnexoB" endpoint, the AnnexBDao table and
     * the "dbAnexoB" preference.
     */
    public void syncAnexoB(){
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                new AsyncTask() {
                    protected void onPreExecute() {

                    }

                    protected String runInBackground(String... args) {
                        AnnexBDao dataSource = null;
                        try{
                            JSONArray dados;
                            HashMap<String, String> params = new HashMap<>();
                            params.put("versaoBanco", "0");
                            params.put("apiKey", new UserSession(context).getUser().getDueDate());

                            String responseMetadata = HttpRequests.postQuick(ConceitoseDefinicoesActivity.this, "/db/listarAnexoB", params);

                            if (responseMetadata != null) {
                                if (responseMetadata.equals("socketTimeout")) {
                                    SettingsStore.savePreference(context, "dbAnexoB", "");
                                } else {

                                    JSONObject jobj = new JSONObject(responseMetadata);

                                    if (jobj.getInt("ret") == 200) {
                                        dados = jobj.getJSONArray("dados");

                                        dataSource = new AnnexBDao(ConceitoseDefinicoesActivity.this);
                                        dataSource.open();
                                        if (dados.length() > 0) {
                                            // Apaga o banco de dados atual
                                            dataSource.deleteAll();
                                            // Insere os registros vindos da requisição web
                                            dataSource.insertAll(dados);

                                            SettingsStore.savePreference(context, "dbAnexoB", "ok");
                                        }
                                    } else {
                                        final String msg = jobj.getString("msg") + " !!!";
                                        // Toasts need the UI thread
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(ConceitoseDefinicoesActivity.this, msg, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            } else {
                                SettingsStore.savePreference(context, "dbAnexoB", "");
                            }
                        }catch(Exception ex){
                            Sentry.captureException(ex);
                            ex.printStackTrace();
                            SettingsStore.savePreference(context, "dbAnexoB", "");
                        }finally{
                            if(dataSource != null){
                                dataSource.close();
                            }
                        }
                        return null;
                    }

                    protected void finishTask(String s) {
                        super.onPostExecute(s);
                        syncedTables += 1;
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        return runInBackground((String[]) params);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        finishTask((String) result);
                    }
                }.execute(new String[0]);
            }
        });
    }

    /**
     * Same flow as the annex syncs, but for the "/db/listarSinistroTransito" endpoint and the
     * SinistroDao table that the concepts click handler reads to decide whether the list can open.
     */
    public void syncSinistroTransito(){
        // Requisição ao SERVIDOR WEB
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                new AsyncTask() {
                    protected void onPreExecute() {

                    }

                    protected String runInBackground(String... args) {
                        SinistroDao sinistroDao = null;

                        try{
                            HashMap<String, String> params = new HashMap<>();
                            JSONArray dados;
                            params.put("versaoBanco", "0");
                            params.put("apiKey", new UserSession(context).getUser().getDueDate());

                            String responseMetadata = HttpRequests.postQuick(ConceitoseDefinicoesActivity.this, "/db/listarSinistroTransito", params);

                            if (responseMetadata != null) {
                                if (responseMetadata.equals("socketTimeout")) {
                                    SettingsStore.savePreference(context, "dbSinistroTransito", "");
                                } else {

                                    JSONObject jobj = new JSONObject(responseMetadata);

                                    if (jobj.getInt("ret") == 200) {
                                        dados = jobj.getJSONArray("dados");

                                        // The DAO is opened before the length check, so the
                                        // finally block closes it even when the returned array is
                                        // empty.
                                        sinistroDao = new SinistroDao(ConceitoseDefinicoesActivity.this);
                                        sinistroDao.open();
                                        if (dados.length() > 0) {
                                            // Apaga o banco de dados atual
                                            sinistroDao.deleteAll();

                                            // Insere os registros vindos da requisição web
                                            sinistroDao.insertAll(dados);

                                            SettingsStore.savePreference(context, "dbSinistroTransito", "ok");
                                        }
                                    } else {
                                        final String msg = jobj.getString("msg") + " !!!";
                                        // Toasts need the UI thread
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(ConceitoseDefinicoesActivity.this, msg, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            } else {
                                SettingsStore.savePreference(context, "dbSinistroTransito", "");
                            }
                        }catch(Exception ex){
                            Sentry.captureException(ex);
                            ex.printStackTrace();
                            SettingsStore.savePreference(context, "dbSinistroTransito", "");
                        }finally{
                            if(sinistroDao != null){
                                sinistroDao.close();
                            }
                        }
                        return null;
                    }

                    // This finishTask only counts the task as done; it does not call
                    // super.onPostExecute as the other two do.
                    protected void finishTask(String s) {
                        syncedTables += 1;
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        return runInBackground((String[]) params);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        finishTask((String) result);
                    }
                }.execute(new String[0]);
            }
        });
    }

    /**
     * Runs the three table syncs behind a modal progress dialog and closes the dialog once all
     * three have reported back.
     */
    public void runSyncWithProgress(){
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                new AsyncTask() {
                    protected void onPreExecute() {
                        // Reset before the new tasks start; otherwise a count of 3 left over from
                        // an earlier run would end the wait loop at once and close the new dialog
                        // before any table had synced.
                        syncedTables = 0;
                        progressDialog = new ProgressDialog(ConceitoseDefinicoesActivity.this);
                        progressDialog.setTitle("Conectando...");
                        progressDialog.setMessage("Este processo é bem rápido. Em instantes isso terá terminado.");
                        // Not cancelable, so the user cannot dismiss it while tables are being
                        // replaced; only the watcher thread closes it.
                        progressDialog.setCancelable(false);
                        progressDialog.setIndeterminate(true);
                        progressDialog.show();
                    }

                    protected String runInBackground(String... args) {
                        // Returns almost immediately because syncAllDatabases only schedules the
                        // three tasks, so finishTask starts while the downloads are still running.
                        syncAllDatabases();
                        return null;
                    }

                    protected void finishTask(String s) {
                        // Waiting is done on a new thread because Thread.sleep on the UI thread
                        // would block the very onPostExecute calls that raise syncedTables.
                        super.onPostExecute(s);

                        // Waits until the three tables are synced before closing the dialog
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Example: if the last of the three tasks finishes 3.1 s after the
                                // wait began, the checks at 0 s and 2 s see fewer than 3 and the
                                // one at 4 s sees 3, so the dialog closes about 4 s in.
                                try{
                                    // The wait loop polls every 2000 ms and ends when
                                    // syncedTables reaches 3. That means one completion each from
                                    // syncAnexoA, syncAnexoB and syncSinistroTransito, whatever
                                    // their result.
                                    while(syncedTables < 3){
                                        Thread.sleep(2000);
                                    }
                                    // The dialog is assigned in onPreExecute, which runs before
                                    // this thread exists, so the check only matters if the field
                                    // was cleared in between.
                                    if(progressDialog != null){
                                            progressDialog.dismiss();
                                    }

                                }catch(Exception ex){
                                    // An interrupted sleep lands here and is reported; the loop
                                    // then stops, and the dialog is not dismissed on that path.
                                    Sentry.captureException(ex);
                                    ex.printStackTrace();
                                }
                            }
                        }).start();

                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        return runInBackground((String[]) params);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        finishTask((String) result);
                    }
                }.execute(new String[0]);
            }
        });
    }
    
    // Criando menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the menu has no items of its own; returning true still
        // lets it be displayed.
        super.onCreateOptionsMenu(menu);

        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Any selected item finishes the activity, which includes the toolbar's Up arrow enabled
    	// in onCreate.
    	finish();
        return true;
    }
}
