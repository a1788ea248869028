/*
 * Shows COVID-period deadline guidance and opens the deadline list, downloading the deadlines
 * first when the local table has no active rows. A tap on the deadlines button reads
 * PrazoCovidDao. If there are no active rows, a dialog offers an update. On confirmation,
 * syncPrazosWithDialog shows a progress dialog and triggers syncPrazosInBackground. That method
 * posts to the server, replaces the stored rows and sets the dbPrazosCovid preference to "ok" or
 * "". The progressDialog and the volatile finishedSyncs counter are shared between the two sync
 * methods. A polling thread waits for the counter to reach 1 and then dismisses the dialog.
 */
package gf.qapmultas.funcoes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.db.PrazoCovidDao;

import gf.qapmultas.R;

import app.net.HttpRequests;

import util.AppUtils;
import app.util.NetworkChecker;
import app.util.SettingsStore;
import app.util.UserSession;

import io.sentry.Sentry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CovidActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Shared by both sync paths: syncPrazosWithDialog creates it, syncPrazosInBackground reuses it
     * when it is non-null, and the polling thread dismisses it.
     */
    ProgressDialog progressDialog;
    RelativeLayout layout;
    TextView textPrazos;
    TextView textOrientacao;
    TextView labelQap;
    Context context;
    Toolbar toolbar;

    /**
     * Raised by one each time a background sync attempt ends, including on failure. It is reset
     * to zero when syncPrazosWithDialog starts, so each wait covers its own sync.
     */
    volatile int finishedSyncs = 0;

    /**
     * Picks the dark or light colour set according to AppUtils.isDarkMode. It must run after
     * onCreate has found toolbar, layout, textOrientacao and textPrazos. The up-arrow tint is
     * skipped when the toolbar has no navigation icon.
     */
    private void applyToolbarTheme() {
        if (AppUtils.isDarkMode(context)) {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
            layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadraoDark));

            Drawable upArrow = toolbar.getNavigationIcon();
            if (upArrow != null) {
                upArrow.setColorFilter(context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            }
            textOrientacao.setTextColor(context.getResources().getColor(R.color.textFuncoesDark));
            textPrazos.setBackground(context.getResources().getDrawable(R.drawable.borderfunctiondark));
            textPrazos.setTextColor(context.getResources().getColor(R.color.textBotaoFuncoesDark));
        } else {
            toolbar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            layout.setBackgroundColor(context.getResources().getColor(R.color.fundoPadrao));

            Drawable upArrow = toolbar.getNavigationIcon();
            if (upArrow != null) {
                upArrow.setColorFilter(context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
            }
            textOrientacao.setTextColor(context.getResources().getColor(R.color.textFuncoes));
            textPrazos.setBackground(context.getResources().getDrawable(R.drawable.borderfunction));
            textPrazos.setTextColor(context.getResources().getColor(R.color.textBotaoFuncoes));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // pick it up.
        setTheme(AppUtils.isDarkMode(getApplicationContext()) ? R.style.AppThemeDark : R.style.AppTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_covid);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The click listener and applyToolbarTheme both read this field.
        context = this;
        textPrazos = (TextView) findViewById(R.id.txtPrazos);
        textOrientacao = (TextView) findViewById(R.id.txtOrientacao);
        labelQap = (TextView) findViewById(R.id.lblQap);
        layout = (RelativeLayout) findViewById(R.id.layout);
        labelQap.setText(AppUtils.getAppTitle(context));
        // The msgCovid resource is parsed as HTML so that its markup renders as styled text.
        textOrientacao.setText(Html.fromHtml(getResources().getString(R.string.msgCovid)));

        textPrazos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Declared outside the try block so that finally can close it even when open or
                // listActive throws.
                PrazoCovidDao prazoCovidDao = null;

                try {
                    prazoCovidDao = new PrazoCovidDao(context);
                    prazoCovidDao.open();
                    List<?> lista = prazoCovidDao.listActive();

                    // Any active row opens the list screen. An empty table, for example on a fresh
                    // install, leads to the update prompt instead.
                    if (lista.size() > 0) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                        Intent intent = new Intent(context, CovidPrazosActivity.class);

                        startActivity(intent);
                        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                    } else {
                        showUpdateDialog();
                    }
                } catch (Exception ex) {
                    // DAO errors are reported to Sentry and otherwise swallowed, so the tap does
                    // nothing visible.
                    Sentry.captureException(ex);
                    ex.printStackTrace();

                } finally {
                    if (prazoCovidDao != null)
                        prazoCovidDao.close();
                }
            }
        });

        applyToolbarTheme();
    }

    /**
     * Returns true without inflating anything, so the menu has no extra items.
     */
    @Override
        public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }


    /**
     * Every item, including the home/up arrow, just closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Returns true as soon as the task is posted, not when the sync finishes. Completion is
     * signalled only through finishedSyncs.
     */
    public Boolean startPrazosSync() {
        syncPrazosInBackground();
        return true;
    }

    /**
     * setCancelable(false) below means the user must choose one of the two buttons to close the
     * prompt.
     */
    public void showUpdateDialog() {

        LayoutInflater layoutInflater = LayoutInflater.from(CovidActivity.this);
        final View promptView = layoutInflater.inflate(R.layout.lightbox_alert, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CovidActivity.this);
        alertDialogBuilder.setView(promptView);

        final TextView txtTeste = (TextView) promptView.findViewById(R.id.txtTeste);
        final ImageView iconLightBox = (ImageView) promptView.findViewById(R.id.iconLightBox);

        iconLightBox.setImageResource(R.drawable.warning);
        txtTeste.setText("Para utilizar esta função, prossiga com a atualização. Gostaria de atualizar agora?");

        // setup a dialog builder
        alertDialogBuilder
                .setCancelable(false)
                .setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    // Only closes the dialog, with no sync started.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })

                .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        NetworkChecker networkChecker = new NetworkChecker(CovidActivity.this);

                        // Connectivity is checked before syncing; when offline, only a toast is
                        // shown.
                        if (networkChecker.isConnected())
                            syncPrazosWithDialog();
                        else
                            Toast.makeText(getApplicationContext(), "Por favor, conecte-se à internet.", Toast.LENGTH_LONG).show();

                    }
                });

        AlertDialog dialog = alertDialogBuilder.create();

        dialog.show();
    }


    /**
     * Hops to the UI thread because AsyncTask must be created and executed on the main thread.
     * This method is reached from syncPrazosWithDialog's doInBackground, which runs on a worker
     * thread.
     */
    public void syncPrazosInBackground() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<String, Integer, String>() {

                    @Override
                    protected void onPreExecute() {

                        // Reuses the dialog shown by syncPrazosWithDialog and creates its own only
                        // when none exists yet.
                        if(progressDialog == null) {
                            progressDialog = new ProgressDialog(CovidActivity.this);

                            progressDialog.setTitle("Conectando...");
                            progressDialog.setMessage("Este processo é bem rápido. Em instantes isso terá terminado.");
                            progressDialog.setCancelable(false);
                            progressDialog.setIndeterminate(true);

                            progressDialog.show();
                        }
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        PrazoCovidDao prazoCovidDao = null;
                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject obj;

                            // The request sends versaoBanco "0" and the user's apiKey. The reply
                            // is read as JSON with the fields ret, msg and dados.
                            map.put("versaoBanco", "0");
                            map.put("apiKey", new UserSession(context).getUser().getApiKey());

                            String retorno = HttpRequests.postQuick(CovidActivity.this, "/db/listarPrazosCovid", map);

                            // Both a null reply and "socketTimeout" count as failure: the flag is
                            // cleared, the counter is raised and stored rows are left untouched.
                            if (retorno == null) {
                                SettingsStore.savePreference(context, "dbPrazosCovid", "");
                                finishedSyncs++;
                            } else {
                                if (retorno.equals("socketTimeout")) {
                                    SettingsStore.savePreference(context, "dbPrazosCovid", "");
                                    finishedSyncs++;
                                } else {
                                    obj = new JSONObject(retorno);

                                    // Any ret other than 200 shows the server's msg through
                                    // runOnUiThread, since this code runs off the main thread.
                                    if (obj.getInt("ret") != 200) {
                                        final String msg = obj.getString("msg");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(CovidActivity.this, msg + " !!!", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        SettingsStore.savePreference(context, "dbPrazosCovid", "");
                                        finishedSyncs++;
                                    } else {
                                        JSONArray dadosLista = obj.getJSONArray("dados");

                                        prazoCovidDao = new PrazoCovidDao(CovidActivity.this);
                                        prazoCovidDao.open();

                                        if (dadosLista.length() > 0) {
                                            // Because versaoBanco is set to "0" above, the first
                                            // test holds on every call. Existing rows are
                                            // therefore deleted before each non-empty insert; with
                                            // 3 rows stored and 5 received, 5 remain.
                                            if (map.get("versaoBanco").equals("0") || obj.getString("msg").equals("truncate")) {
                                                prazoCovidDao.deleteAll();
                                            }

                                            prazoCovidDao.insertAll(dadosLista);
                                            SettingsStore.savePreference(context, "dbPrazosCovid", "ok");
                                            finishedSyncs++;
                                        } else {
                                            // An empty dados array keeps the existing rows but
                                            // still marks the data "ok".
                                            SettingsStore.savePreference(context, "dbPrazosCovid", "ok");
                                            finishedSyncs++;
                                        }

                                        prazoCovidDao.close();
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Any exception, such as a missing JSON key or a DB error, clears the
                            // flag and still raises the counter, so the waiting loop can end.
                            Sentry.captureException(ex);
                            ex.printStackTrace();
                            SettingsStore.savePreference(context, "dbPrazosCovid", "");
                            finishedSyncs++;

                        } finally {
                            if (prazoCovidDao != null)
                                prazoCovidDao.close();
                        }
                        return null;
                    }


                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);
                        // Only retitles the shared dialog, which stays visible until the polling
                        // thread dismisses it.
                        progressDialog.setTitle("Por favor, aguarde...");
                        progressDialog.setMessage("Este processo é bem rápido. Em instantes isso terá terminado.");
                    }

                }.execute();
            }
        });
    }

    public void syncPrazosWithDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<String, Integer, String>() {

                    @Override
                    protected void onPreExecute() {
                        // Resetting before the wait stops a count left from an earlier sync from
                        // ending this wait at once.
                        finishedSyncs = 0;
                        progressDialog = new ProgressDialog(CovidActivity.this);

                        progressDialog.setTitle("Conectando...");
                        progressDialog.setMessage("Este processo é bem rápido. Em instantes isso terá terminado.");
                        progressDialog.setCancelable(false);
                        progressDialog.setIndeterminate(true);

                        progressDialog.show();
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        // This only posts the sync task and returns immediately. That is why
                        // onPostExecute runs before the download ends and has to poll.
                        startPrazosSync();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        super.onPostExecute(result);

                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // wait until the background sync has finished
                                    while (finishedSyncs < 1)
                                        Thread.sleep(2000);

                                    // The dismiss call is made from this polling thread rather
                                    // than through runOnUiThread.
                                    if (progressDialog != null)
                                        progressDialog.dismiss();

                                } catch (Exception ex) {
                                    Sentry.captureException(ex);
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                    }

                }.execute();
            }
        });
    }

}
