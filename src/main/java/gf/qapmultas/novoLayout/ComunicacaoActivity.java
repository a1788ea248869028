/*
 * Shows the user's notification-type controls in a list. onCreate schedules three timed steps on
 * the main looper. At 100 ms, a connectivity check shows a loading dialog or the no-internet
 * image. At 1000 ms, a background thread runs loadNotificationTypes, which posts the API key to
 * the service and fills items with a header Section followed by the returned entries. At 4000 ms,
 * a step waits until the loading flag is false, then binds ComunicacaoAdapter and shows the error
 * image if hasError is set. items, hasError and loading are shared between the worker thread and
 * the UI steps.
 */
package gf.qapmultas.novoLayout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.net.HttpRequests;

import util.AppUtils;
import app.util.NetworkChecker;
import app.util.UserSession;

import gf.qapmultas.R;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model2.Section;
import app.ui.adapter.ComunicacaoAdapter;

public class ComunicacaoActivity extends AppCompatActivity
{
    Toolbar toolbar;
    TextView qapLabel;

    Context context;
    ProgressDialog loadingDialog;

    ComunicacaoAdapter adapter;

    private ListView listView;
    RelativeLayout contentLayout;
    ImageView errorImage;

    /**
     * When loading succeeds, the first element is the fixed header Section, followed by one
     * Section per server entry; on failure the list stays empty.
     */
    List items = new ArrayList();

    Boolean hasError = false;
    /**
     * Starts true and is cleared by loadNotificationTypes' finally block or by the worker's
     * offline branch. volatile lets the 4000 ms step see the worker thread's write.
     */
    volatile Boolean loading = true;

    public void loadNotificationTypes()
    {
        // Reset at the start so a successful call reports no error.
        hasError = false;

        try
        {
            HashMap params = new HashMap();
            // The apiKey is the session user's getDueDate(), the same value AssinaturaActivity
            // sends as x-apikey.
            params.put("apiKey", new UserSession(context).getUser().getDueDate());

            String data = HttpRequests.post(context, "/service/consultaTiposComunicacao", params);
            // A null reply or the literal string "socketTimeout" counts as failure; the early
            // return still runs finally, so the wait ends.
            if(data == null || data.equals("socketTimeout")) {
                hasError = true;
                return;
            }

            JSONObject json = new JSONObject(data);
            // Anything other than 200 in "ret" is an error, and so is an empty "itens" array
            // below.
            if(json.getInt("ret") != 200){
                hasError = true;
                return;
            }

            JSONArray array = json.getJSONArray("itens");
            if(array.length() <= 0) {
                hasError = true;
                return;
            }

            errorImage.setVisibility(View.GONE);

            Section controleNotificacoes = new Section();
            controleNotificacoes.setTitle("Controles de notificação");
            controleNotificacoes.setDescription("Mensagens e alertas críticos podem ser \nenviados independente dos seus ajustes");

            // Items keep the server's order after the header; for example, 3 returned entries give
            // 4 list items.
            items.add(controleNotificacoes);
            for (int i=0; i<array.length(); i++) {
                Section sec = Section.fromJson(array.getJSONObject(i));
                items.add(sec);
            }
        }
        catch(Exception e)
        {
            // Any exception, such as a missing JSON key, is sent to Sentry and marks the load as
            // failed.
            Sentry.captureException(e);
            e.printStackTrace();

            hasError = true;
        } finally {
            loading = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comunicacao);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;

        qapLabel = (TextView) findViewById(R.id.lblQap);
        qapLabel.setText(AppUtils.getAppTitle(context));

        errorImage = (ImageView) this.findViewById(R.id.imgError);
        listView = (ListView)findViewById(R.id.listComunication);
        contentLayout = (RelativeLayout)findViewById(R.id.linearLayout);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isNetworkAvailable = new NetworkChecker(context).isConnected();
                if(isNetworkAvailable == true) {
                    // The dialog is created only once, and only when the device reports a
                    // connection.
                    if (loadingDialog == null) {
                        loadingDialog = new ProgressDialog(context);
                        loadingDialog.setMessage("Carregando todos os seus \ncontroles de notificação...");
                        loadingDialog.show();

                        errorImage.setVisibility(View.GONE);
                    }
                } else {
                    errorImage.setImageResource(R.mipmap.sem_internet);
                    errorImage.setVisibility(View.VISIBLE);
                }
            }
        }, 100);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The request and JSON parsing run on a separate thread rather than the main
                // thread.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean isNetworkAvailable = new NetworkChecker(context).isConnected();
                            if(isNetworkAvailable == true) {
                                loadNotificationTypes();
                                errorImage.setVisibility(View.GONE);
                                loading = false;
                            } else {
                                // Offline: the error is flagged and loading is cleared so the 4000
                                // ms step stops waiting, and any dialog is closed.
                                hasError = true;
                                loading = false;
                                if(loadingDialog != null){
                                    loadingDialog.dismiss();
                                    loadingDialog = null;

                                    errorImage.setImageResource(R.mipmap.sem_internet);
                                    errorImage.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            Sentry.captureException(e);
                            e.printStackTrace();
                        }
                    }
                });

                t.start();
            }
        }, 1000);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits for the background load before binding the list
                    while(loading == true) {
                        // The loop polls once per second; if the worker has already finished by
                        // 4000 ms, it never sleeps.
                        Thread.sleep(1000);
                    }

                    // The adapter receives the shared items list and contentLayout, and is built
                    // the same way whether the load succeeded or not.
                    adapter = new ComunicacaoAdapter(context, items, getLayoutInflater(), contentLayout);
                    listView.setAdapter(adapter);

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    // Every kind of failure shows the same no-internet picture.
                    if(hasError) {
                        errorImage.setImageResource(R.mipmap.sem_internet);
                        errorImage.setVisibility(View.VISIBLE);
                    } else {
                        errorImage.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Sentry.captureException(e);
                    e.printStackTrace();

                    // If binding fails, the dialog is still closed so it does not stay on screen.
                    if(loadingDialog != null)
                    {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }
        }, 4000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including up, finishes the screen with RESULT_OK and the right-slide
        // animation.
        setResult(RESULT_OK, new Intent());
        this.finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
        return true;
    }
}
