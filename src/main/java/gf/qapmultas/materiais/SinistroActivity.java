/*
 * Shows an entry screen whose clickable text opens SinistroListaActivity when the local
 * SinistroDao holds active rows, and otherwise offers to download them. Accepting the offer checks
 * connectivity and calls waitForSync, which resets syncCount, shows the shared ProgressDialog and
 * starts syncDatabase through hasSyncedData. syncDatabase posts the session user's API key to
 * "/db/listarSinistroTransito", stores the returned "dados" rows and records the result in the
 * "dbSinistroTransito" preference as "ok" or an empty string. Each outcome of that request bumps
 * syncCount, and a polling thread started by waitForSync closes the dialog once it sees the bump.
 * After a sync the list is not opened automatically; the user taps the text again.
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

import app.db.SinistroDao;
import gf.qapmultas.R;
import app.net.HttpRequests;
import util.AppUtils;
import app.util.NetworkChecker;
import app.util.SettingsStore;
import app.util.UserSession;

import io.sentry.Sentry;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SinistroActivity extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Set to this in onCreate and read by the background task for the session and preferences, so
     * syncDatabase must not run before onCreate.
     */
    Context context;
    TextView lblQap, txtSinistro, txtOrientacao;
    /**
     * Shared by three code paths: waitForSync creates and shows it, syncDatabase reuses it or
     * creates one if it is null and then retitles it, and the polling thread dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * syncDatabase adds one for a timeout, a null response, an exception, a non-200 "ret" or an
     * import, whether "dados" is empty or not. waitForSync polls it to decide
     * when to close the progress dialog.
     */
    volatile int syncCount = 0;

    /**
     * Only schedules the sync and returns true at once, so the result says the request was
     * started, not that data arrived; callers must watch syncCount or the "dbSinistroTransito"
     * preference to learn the outcome.
     */
    public Boolean hasSyncedData(){
        syncDatabase();
        return true;
    }

    /**
     * Builds a confirmation from the lightbox_alert layout with a warning icon that cannot be
     * dismissed by back or outside taps; "NÃO" just closes it and "SIM" starts the sync.
     */
    public void showUpdateDialog(){
        View view = LayoutInflater.from(SinistroActivity.this).inflate(R.layout.lightbox_alert, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(SinistroActivity.this);
        builder.setView(view);

        final TextView mensagem = view.findViewById(R.id.txtTeste);
        ImageView icon = view.findViewById(R.id.iconLightBox);
        icon.setImageResource(R.drawable.warning);

        mensagem.setText("Para utilizar esta função, prossiga com a atualização. Gostaria de atualizar agora?");

        builder.setCancelable(false)
                .setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NetworkChecker networkChecker = new NetworkChecker(SinistroActivity.this);
                        // Connectivity is checked before any task or dialog is created, so an
                        // offline tap leaves syncCount and progressDialog untouched and only shows
                        // the toast.
                        if(networkChecker.isOnline()) waitForSync();
                        else Toast.makeText(getApplicationContext(), "Por favor, conecte-se à internet.", Toast.LENGTH_LONG).show();
                    }
                });
        AlertDialog alert = builder.create();

        alert.show();
    }

    public void syncDatabase(){
        // AsyncTask must be created and executed on the UI thread, and this method is reached from
        // waitForSync's doInBackground, so the task is posted through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AsyncTask<String,String, String> read = new AsyncTask<String,String, String>() {
                    @Override
                    protected String doInBackground(String... strings) {
                        SinistroDao dao = null;
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            UserSession session = new UserSession(context);
                            // Sent as "0" and read back by the delete check below, which therefore
                            // always passes.
                            params.put("versaoBanco", "0");
                            params.put("apiKey", session.getUser().getApiKey());
                            String data = HttpRequests.postQuick(SinistroActivity.this, "/db/listarSinistroTransito", params);

                            if(data != null){
                                // postQuick's "socketTimeout" result is treated as a failure: the
                                // preference is cleared and syncCount bumped so the waiting dialog
                                // still closes.
                                if(data.equals("socketTimeout")){
                                    SettingsStore.savePreference(context, "dbSinistroTransito", "");
                                    syncCount++;
                                } else {
                                    JSONObject json = new JSONObject(data);
                                    // Only a "ret" of 200 opens the database; the DAO opened here
                                    // is closed in finally even if deleteAll or insertAll throws.
                                    if (json.getInt("ret") == 200) {
                                        JSONArray dados = json.getJSONArray("dados");
                                        dao = new SinistroDao(SinistroActivity.this);
                                        dao.open();

                                        // With an empty "dados" array the existing rows are kept,
                                        // since deleteAll runs only in the non-empty branch, yet
                                        // the preference still becomes "ok"; a later tap can
                                        // therefore still find no active rows and show the update
                                        // dialog again.
                                        if (dados.length() > 0){
                                            // Because versaoBanco was put as "0" above, this
                                            // condition is true on every call, so deleteAll always
                                            // runs before insertAll and the "truncate" message
                                            // check never changes the outcome.
                                            if (params.get("versaoBanco").equals("0") || json.getString("msg").equals("truncate")) dao.deleteAll();
                                            dao.insertAll(dados);
                                            SettingsStore.savePreference(context, "dbSinistroTransito", "ok");
                                            syncCount++;
                                        } else {
                                            // An empty array still counts as synced.
                                            SettingsStore.savePreference(context, "dbSinistroTransito", "ok");
                                            syncCount++;
                                        }
                                    } else {
                                        // Any other "ret" means the server refused; its "msg" is
                                        // shown as a toast posted to the UI thread, because this
                                        // code runs on the task's background thread.
                                        final String msg = json.getString("msg");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(SinistroActivity.this, msg + " !!!", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        SettingsStore.savePreference(context, "dbSinistroTransito", "");
                                        syncCount++;
                                    }
                                }
                            } else {
                                SettingsStore.savePreference(context, "dbSinistroTransito", "");
                                syncCount++;
                            }

                        } catch (Exception e){
                            // Any exception, including a JSONException from a malformed body or a
                            // missing "ret", "dados" or "msg" key, is reported to Sentry, clears
                            // the preference and still bumps syncCount so the polling loop can
                            // end.
                            Sentry.captureException(e);
                            e.printStackTrace();
                            SettingsStore.savePreference(context, "dbSinistroTransito", "");
                            syncCount++;
                        } finally {
                            if (dao != null) dao.close();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(String data) {
                        super.onPostExecute(data);

                        progressDialog.setTitle("Por favor, aguarde...");
                        progressDialog.setMessage("Este processo é bem rápido. Em instantes isso terá terminado.");
                    }

                    @Override
                    protected void onPreExecute() {
                        // When reached via waitForSync the dialog already exists and is reused; a
                        // direct call with no dialog creates and shows one here, and nothing in
                        // syncDatabase dismisses it.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(SinistroActivity.this);
                            progressDialog.setTitle("Conectando...");
                            progressDialog.setMessage("Este processo é bem rápido. Em instantes isso terá terminado.");
                            progressDialog.setCancelable(false);
                            progressDialog.setIndeterminate(true);
                            progressDialog.show();
                        }
                    }
                };
                read.execute();
            }
        });
    }

    /**
     * Shows the progress dialog, starts the sync, then polls syncCount every 2 s on a separate
     * thread until it reaches 1. syncCount is reset when the dialog is shown, so each call waits
     * for its own sync.
     */
    public void waitForSync(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The outer task's doInBackground only schedules the real sync through
                // hasSyncedData, so its onPostExecute runs before the data arrives, which is why
                // completion is detected by polling.
                AsyncTask<String,String, String> read = new AsyncTask<String,String, String>() {
                    @Override
                    protected String doInBackground(String... strings) {

                        hasSyncedData();

                        return null;
                    }

                    @Override
                    protected void onPostExecute(String data) {
                        super.onPostExecute(data);

                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The loop has no limit and relies on every syncDatabase path
                                    // bumping syncCount. Example: if the reply lands 3 s after
                                    // polling starts, the checks at 0 s and 2 s see 0 and the
                                    // check at 4 s sees 1, so the dialog lingers about 1 s past
                                    // the sync.
                                    while (true){

                                        if(syncCount >= 1){
                                            if (progressDialog != null) progressDialog.dismiss();
                                            break;
                                        } else {
                                            Thread.sleep(2000);
                                        }
                                    }
                                } catch (Exception e){
                                    Sentry.captureException(e);
                                    e.printStackTrace();
                                }
                            }
                        });
                        t.start();
                    }

                    @Override
                    protected void onPreExecute() {
                        syncCount = 0;
                        // A new dialog is always made here, so syncDatabase's null check finds it
                        // and reuses it instead of stacking a second one.
                        progressDialog = new ProgressDialog(SinistroActivity.this);
                        progressDialog.setTitle("Conectando...");
                        progressDialog.setMessage("Este processo é bem rápido. Em instantes isso terá terminado.");
                        progressDialog.setCancelable(false);
                        progressDialog.setIndeterminate(true);
                        progressDialog.show();
                    }
                };
                read.execute();
            }
        });
    }

        /**
         * Sets up the toolbar with an up arrow and no title, the app title label and the HTML
         * orientation text from msgSinistro, then wires the tap that decides between the list and
         * the download prompt.
         */
        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sinistro);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.context = this;

        this.lblQap = (TextView) findViewById(R.id.lblQap);
        this.lblQap.setText(AppUtils.getAppTitle(this.context));

        this.txtSinistro = (TextView) findViewById(R.id.txtSinistro);
        this.txtOrientacao = (TextView) findViewById(R.id.txtOrientacao);
        this.txtOrientacao.setText(Html.fromHtml(this.getResources().getString(R.string.msgSinistro)));

        this.txtSinistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The DAO is opened on the UI thread for each tap and closed in finally even if
                // startActivity or the query throws; failures only go to Sentry and the log.
                SinistroDao dao = null;
                try {
                    dao = new SinistroDao(SinistroActivity.this.context);
                    dao.open();

                    // One or more active rows is enough to open the list; zero active rows,
                    // whether the table is empty or all rows are inactive, leads to the download
                    // prompt.
                    if(dao.getAllActive().size() > 0){
                        Intent intentEqp = new Intent(SinistroActivity.this.context, SinistroListaActivity.class);
                        startActivity(intentEqp);
                        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                    } else {
                        showUpdateDialog();
                    }
                } catch (Exception e){
                    Sentry.captureException(e);
                    e.printStackTrace();
                } finally {
                    if(dao != null) dao.close();
                }
            }
        });

    }

    /**
     * Returns true without inflating a menu, so the toolbar's up arrow is the item handled below.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Finishes for any item id, which is how the up arrow closes the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
