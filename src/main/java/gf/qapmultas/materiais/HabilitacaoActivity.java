/*
 * Shows three buttons, two of which depend on a local table of observation records fetched from a
 * server. The restrictions and courses buttons open RestricoesListaActivity with a "tipo" extra
 * only when that table has rows; otherwise showDownloadPrompt offers a download.
 * downloadWithProgress shows a blocking dialog and runs syncHabilitacao, which only schedules
 * downloadObservacoes on the UI thread. The downloadCount field, reset before the download and
 * incremented after it, is how a polling thread learns when to close the dialog. The theme is
 * picked from the dark-mode setting before the layout is inflated, and applyTheme recolours the
 * views to match.
 */
package gf.qapmultas.materiais;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.db.CnhObservationDao;
import gf.qapmultas.R;
import app.net.HttpRequests;
import util.AppUtils;
import app.util.NetworkChecker;
import app.util.SettingsStore;
import app.util.UserSession;

import io.sentry.Sentry;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HabilitacaoActivity extends AppCompatActivity {
    Context context;
    TextView btnRestricoes;
    Toolbar toolbar;
    /**
     * Marked volatile so that the polling thread started in downloadWithProgress sees the
     * increment written by the download task's worker thread. It is reset to 0 in onPreExecute and
     * raised once per download in that task's finally block.
     */
    volatile int downloadCount = 0;
    /**
     * Created and shown in downloadWithProgress, and dismissed by the polling thread once
     * downloadCount reaches 1.
     */
    ProgressDialog progressDialog;
    TextView txtOrientacao;
    TextView btnCategoria;
    TextView btnCursos;
    RelativeLayout layout;
    TextView lblQap;

    /**
     * Chooses dark or light colours and border drawables for the toolbar, background, guidance
     * text and the three buttons. The choice follows the same dark-mode setting that picked the
     * theme in onCreate.
     */
    private void applyTheme() {
        if (AppUtils.isDarkMode(this.context).booleanValue()) {
            this.toolbar.setBackgroundColor(this.context.getResources().getColor(R.color.colorPrimaryDark));
            this.layout.setBackgroundColor(this.context.getResources().getColor(R.color.fundoPadraoDark));
            Drawable navigationIcon = this.toolbar.getNavigationIcon();
            // Null-checked before tinting, since a toolbar may have no navigation icon.
            if (navigationIcon != null) {
                navigationIcon.setColorFilter(this.context.getResources().getColor(R.color.colorToolbarIconDark), PorterDuff.Mode.SRC_IN);
            }
            this.txtOrientacao.setTextColor(this.context.getResources().getColor(R.color.textFuncoesDark));
            this.btnCategoria.setBackground(this.context.getResources().getDrawable(R.drawable.borderfunctiondark));
            this.btnCategoria.setTextColor(this.context.getResources().getColor(R.color.textBotaoFuncoesDark));
            this.btnCursos.setBackground(this.context.getResources().getDrawable(R.drawable.borderfunctiondark));
            this.btnCursos.setTextColor(this.context.getResources().getColor(R.color.textBotaoFuncoesDark));
            this.btnRestricoes.setBackground(this.context.getResources().getDrawable(R.drawable.borderfunctiondark));
            this.btnRestricoes.setTextColor(this.context.getResources().getColor(R.color.textBotaoFuncoesDark));
            return;
        }
        this.toolbar.setBackgroundColor(this.context.getResources().getColor(R.color.colorPrimary));
        this.layout.setBackgroundColor(this.context.getResources().getColor(R.color.fundoPadrao));
        Drawable navigationIcon2 = this.toolbar.getNavigationIcon();
        if (navigationIcon2 != null) {
            navigationIcon2.setColorFilter(this.context.getResources().getColor(R.color.colorToolbarIcon), PorterDuff.Mode.SRC_IN);
        }
        this.txtOrientacao.setTextColor(this.context.getResources().getColor(R.color.textFuncoes));
        this.btnCategoria.setBackground(this.context.getResources().getDrawable(R.drawable.borderfunction));
        this.btnCategoria.setTextColor(this.context.getResources().getColor(R.color.textBotaoFuncoes));
        this.btnCursos.setBackground(this.context.getResources().getDrawable(R.drawable.borderfunction));
        this.btnCursos.setTextColor(this.context.getResources().getColor(R.color.textBotaoFuncoes));
        this.btnRestricoes.setBackground(this.context.getResources().getDrawable(R.drawable.borderfunction));
        this.btnRestricoes.setTextColor(this.context.getResources().getColor(R.color.textBotaoFuncoes));
    }

    /**
     * Returns true as soon as the download is scheduled, not when it finishes; completion is
     * signalled only through downloadCount.
     */
    public Boolean syncHabilitacao() {
        downloadObservacoes();
        return true;
    }

    /**
     * Non-cancelable dialog offered by the two buttons when the observation table is empty. "MAIS
     * TARDE" just closes it. "SIM, AGORA" starts downloadWithProgress only if NetworkChecker
     * reports a connection, and otherwise shows a toast asking the user to connect.
     */
    public void showDownloadPrompt() {
        View inflate = LayoutInflater.from(this.context).inflate(R.layout.lightbox_alert, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setView(inflate);
        TextView textView = (TextView) inflate.findViewById(R.id.txtTeste);
        textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        textView.setText("Para ter acesso a esta função é necessário baixar o conteúdo da internet.\n\nDeseja fazer isso?\nÉ rápido.");
        builder.setCancelable(false).setNegativeButton("MAIS TARDE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        }).setPositiveButton("SIM, AGORA", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (new NetworkChecker(HabilitacaoActivity.this.context).isConnected()) {
                    HabilitacaoActivity.this.downloadWithProgress();
                } else {
                    Toast.makeText(HabilitacaoActivity.this.context, "Por favor, conecte-se à internet.", Toast.LENGTH_LONG).show();
                }
            }
        });
        final AlertDialog create = builder.create();
        // The buttons exist only once the dialog is shown, so colouring the positive button
        // waits for onShow.
        create.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                create.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(HabilitacaoActivity.this.context, R.color.verde));
            }
        });
        create.show();
    }

    public void downloadObservacoes() {
        // An AsyncTask must be executed on the main thread. This method is reached from another
        // task's doInBackground, so the task is posted with runOnUiThread instead of being started
        // directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<String, Integer, String>() {
                    @Override
                    protected void onPreExecute() {
                    }

                    void onObservacoesLoaded(String str) {
                        super.onPostExecute(str);
                    }

                    @Override
                    protected String doInBackground(String... strArr) {
                        try {
                            HashMap map = new HashMap();
                            map.put("versaoBanco", "0");
                            map.put("apiKey", new UserSession(HabilitacaoActivity.this.context).getUser().getDueDate());
                            String response = HttpRequests.postQuick(HabilitacaoActivity.this, "/db/listarObservacoesCNH", map);
                            if (response != null) {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getInt("ret") != 200) {
                                    final String message = jsonObject.getString("msg") + " !!!";
                                    // Toasts must be shown from the UI thread
                                    HabilitacaoActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(HabilitacaoActivity.this.context, message, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                } else {
                                    JSONArray jsonArray = jsonObject.getJSONArray("dados");
                                    CnhObservationDao observationDao = new CnhObservationDao(HabilitacaoActivity.this.context);
                                    observationDao.open();
                                    // The try/finally closes the DAO even if deleteAll or
                                    // insertAll throws; the exception then reaches the outer
                                    // catch.
                                    try {
                                    // Rows are deleted only when the server sent some, so an empty
                                    // "dados" array keeps the existing observations and does not
                                    // touch the preference.
                                    if (jsonArray.length() > 0) {
                                        observationDao.deleteAll();
                                        observationDao.insertAll(jsonArray);
                                        SettingsStore.savePreference(HabilitacaoActivity.this.context, "dbObservacoesCNH", "ok");
                                    }
                                    } finally {
                                        observationDao.close();
                                    }
                                }
                            } else {
                                SettingsStore.savePreference(HabilitacaoActivity.this.context, "dbObservacoesCNH", "");
                            }
                        } catch (Exception e) {
                            Sentry.captureException(e);
                            e.printStackTrace();
                            SettingsStore.savePreference(HabilitacaoActivity.this.context, "dbObservacoesCNH", "");
                        } finally {
                            // Signals completion to the thread waiting to close the progress dialog
                            HabilitacaoActivity.this.downloadCount++;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String str) {
                        onObservacoesLoaded(str);
                    }
                }.execute(new String[0]);
            }
        });
    }

    /**
     * onPreExecute resets downloadCount and shows the dialog, so the counter is 0 before the
     * download can start. doInBackground only schedules the download, so onPostExecute can run
     * while it is still in progress. A separate thread therefore polls downloadCount every 2
     * seconds and dismisses the dialog once it reaches 1.
     */
    public void downloadWithProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AsyncTask<String, Integer, String>() {
                    @Override
                    protected void onPreExecute() {
                        HabilitacaoActivity.this.downloadCount = 0;
                        HabilitacaoActivity.this.progressDialog = new ProgressDialog(HabilitacaoActivity.this.context);
                        HabilitacaoActivity.this.progressDialog.setTitle("Conectando...");
                        HabilitacaoActivity.this.progressDialog.setMessage("Por Favor Aguarde.");
                        HabilitacaoActivity.this.progressDialog.setCancelable(false);
                        HabilitacaoActivity.this.progressDialog.setIndeterminate(true);
                        HabilitacaoActivity.this.progressDialog.show();
                    }

                    @Override
                    protected String doInBackground(String... strArr) {
                        HabilitacaoActivity.this.syncHabilitacao();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String str) {
                        super.onPostExecute(str);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Wait for the download to finish before closing the dialog
                                    while (HabilitacaoActivity.this.downloadCount < 1) {
                                        Thread.sleep(2000);
                                    }
                                    if (HabilitacaoActivity.this.progressDialog != null) {
                                        HabilitacaoActivity.this.progressDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    Sentry.captureException(e);
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }.execute(new String[0]);
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme must be set before super.onCreate and setContentView, so the inflated views
        // pick up its styles. The context field is still unset here, so the application context is
        // used.
        boolean booleanValue = AppUtils.isDarkMode(getApplicationContext()).booleanValue();
        int i = R.style.AppThemeDark;
        if (!booleanValue) {
            i = R.style.AppTheme;
        }
        setTheme(i);
        super.onCreate(bundle);
        setContentView(R.layout.activity_habilitacao);
        Toolbar toolbar2 = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar = toolbar2;
        setSupportActionBar(toolbar2);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.context = this;
        this.btnRestricoes = (TextView) findViewById(R.id.txtRestricoes);
        this.txtOrientacao = (TextView) findViewById(R.id.txtOrientacao);
        this.btnCategoria = (TextView) findViewById(R.id.txtCategoria);
        this.btnCursos = (TextView) findViewById(R.id.txtCursos);
        TextView textView = (TextView) findViewById(R.id.lblQap);
        this.lblQap = textView;
        textView.setText(AppUtils.getAppTitle(this.context));
        this.layout = (RelativeLayout) findViewById(R.id.layout);
        // The guidance text comes from a string resource parsed as HTML, so markup in it is
        // rendered rather than shown literally.
        this.txtOrientacao.setText(Html.fromHtml(getResources().getString(R.string.msgHabilitacao)));
        this.btnRestricoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // This button and the courses button open the same list screen and differ only
                    // in the "tipo" extra. Both take a non-empty result from findWithRelatedNorms
                    // as the sign that the download has been done; an empty result shows the
                    // download prompt instead. Any database exception is reported and nothing
                    // opens.
                    CnhObservationDao observationDao = new CnhObservationDao(HabilitacaoActivity.this.context);
                    observationDao.open();
                    List findWithRelatedNorms = observationDao.findWithRelatedNorms();
                    observationDao.close();
                    if (findWithRelatedNorms.size() > 0) {
                        Intent intent = new Intent(HabilitacaoActivity.this.context, RestricoesListaActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("tipo", "restricao");
                        intent.putExtras(bundle);
                        HabilitacaoActivity.this.startActivity(intent);
                        return;
                    }
                    HabilitacaoActivity.this.showDownloadPrompt();
                } catch (Exception e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }
            }
        });
        this.btnCursos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Same check as the restrictions button; only the "tipo" value "curso"
                    // differs.
                    CnhObservationDao observationDao = new CnhObservationDao(HabilitacaoActivity.this.context);
                    observationDao.open();
                    List findWithRelatedNorms = observationDao.findWithRelatedNorms();
                    observationDao.close();
                    if (findWithRelatedNorms.size() > 0) {
                        Intent intent = new Intent(HabilitacaoActivity.this.context, RestricoesListaActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("tipo", "curso");
                        intent.putExtras(bundle);
                        HabilitacaoActivity.this.startActivity(intent);
                        return;
                    }
                    HabilitacaoActivity.this.showDownloadPrompt();
                } catch (Exception e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }
            }
        });
        this.btnCategoria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other two buttons, this one opens its screen without checking the
                // observation table or passing extras.
                Intent intent = new Intent(HabilitacaoActivity.this.context, CategoriaActivity.class);
                HabilitacaoActivity.this.startActivity(intent);
            }
        });
        // Runs last so that every view it recolours has already been looked up.
        applyTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every menu item, including the up arrow enabled in onCreate, closes this screen.
        finish();
        return true;
    }
}
