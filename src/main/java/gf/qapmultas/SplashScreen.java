/*
 * Splash activity that shows an animated logo and the app version, then decides where the user
 * goes next. Without a stored API key it clears the user and opens MainActivity. Otherwise a
 * background thread runs eight SyncHelper and server tasks on a five-thread pool with a one-minute
 * limit and polls their futures. processLoginResponse parses the last task's server reply, saves
 * preferences, writes the user row, and opens MainActivity, DownloadActivity or NovoMenu, or shows
 * an outdated-database dialog. The shared finish flag stops the polling, idAction and action from
 * the launching intent are forwarded to NovoMenu, and dialogs and toasts reach the main looper
 * through delayed runnables.
 */
package gf.qapmultas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import app.net.HttpRequests;

import app.util.SyncHelper;
import app.util.LocalDbUtil;
import app.util.UserSession;
import util.AppUtils;
import app.util.SettingsStore;

import gf.qapmultas.novoLayout.NovoMenu;

import io.sentry.ISpan;
import io.sentry.ITransaction;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.db.UsuarioDao;

/**
 * Holds the splash views, the finish flag shared between the worker thread and the sync tasks, and
 * the action extras forwarded to NovoMenu.
 */
public class SplashScreen extends AppCompatActivity {

    ImageView logo;
    Animation aniFade;
    TextView txtCorp;
    ImageView brasil;
    ImageView estado;
    TextView txtVersao;
    RelativeLayout container;
    Context context;
    AlertDialog alerta = null;
    /**
     * Set to true when the server request fails, loadDataConcurrently fails or is interrupted, a
     * future is found cancelled, or processLoginResponse ends; the polling loop in onPostCreate
     * stops on its next check once it is true.
     */
    Boolean finish = false;
    /**
     * Stays empty unless the launching intent carries id_action; when non-empty, it and action are
     * put as extras on every NovoMenu intent this class builds.
     */
    String idAction = "";
    String action = "";


    WeakReference selfReference = new WeakReference(this);

    /**
     * Each private post method shows its dialog or toast after a 500 ms delay: postMessageToast
     * gives a message, postConnectionErrorDialog a connection error, postHelpDialog help, and
     * postOutdatedDatabaseDialog the outdated-database dialog.
     */
    private void postMessageToast(final String text, final int type) {
        new Handler(Looper.getMainLooper()).postDelayed(new MessageRunnable(this, text, type), 500L);
    }

    private void postConnectionErrorDialog(final String text) {
        new Handler(Looper.getMainLooper()).postDelayed(new ConnectionErrorRunnable(this, text), 500L);
    }

    /**
     * Each fetch wrapper hands the one shared Sentry transaction to a single sync call and returns
     * its String result, so loadDataConcurrently can wrap each one in a Callable.
     */
    private String fetchFavorites(ITransaction transaction) {return SyncHelper.syncFavorites(context, transaction);}

    private String fetchAnnotations(ITransaction transaction) {
        return SyncHelper.syncAnnotations(context, transaction);
    }

    private String fetchOldAnnotations(ITransaction transaction) {
        return SyncHelper.syncOldAnnotations(context, transaction);
    }

    private String fetchNotifications(ITransaction transaction) { return SyncHelper.syncNews(context, transaction); }

    private String fetchRelatedVideos(ITransaction transaction) {
        return SyncHelper.updateRelatedVideosTable(context, transaction);
    }

    private String fetchItt(ITransaction transaction) {
        return SyncHelper.updateIttTable(context, transaction);
    }

    private String fetchContactMessages(ITransaction transaction) {
        return SyncHelper.syncContactMessages(context, transaction);
    }

    /**
     * Its Callable must stay last in loadDataConcurrently, because the poller takes the server
     * reply from the final future.
     */
    private String fetchConsultaBanco(ITransaction transaction) {return requestConsultaBanco(context, transaction);}

    private void postHelpDialog() {
        new Handler(Looper.getMainLooper()).postDelayed(new HelpRunnable(this), 500L);
    }

    private void postOutdatedDatabaseDialog() {
            new Handler(Looper.getMainLooper()).postDelayed(new OutdatedDatabaseRunnable(this), 500L);
    }

    /**
     * Server database version from the latest ret 200 reply; it is compared as a string with the
     * local default value to choose between NovoMenu and the outdated-database dialog.
     */
    String versaoDb;

    /**
     * Routes the user from the server reply: null or socketTimeout counts as no answer, ret 200 as
     * accepted, and any other ret as rejected. Example: ret 200, usuario 5, local version equal to
     * versaoDB writes the user row and opens NovoMenu. Any exception, such as a missing JSON key,
     * still opens NovoMenu, and finish is set true on every path.
     */
    private void processLoginResponse(String response) {

        try {

            // The string socketTimeout is handled the same as a null reply, in the no-answer
            // branch at the end.
            if (response != null && !response.equals("socketTimeout")) {
                JSONObject rootObject = new JSONObject(response);
                int errorCode = rootObject.getInt("ret");
                if (errorCode == 200) {
                    versaoDb = rootObject.getString("versaoDB");
                    int userId = rootObject.getInt("usuario");
                    String nextToken = rootObject.getString("apiKey");
                    SettingsStore.savePreference(getApplicationContext(), "ultimaVersaoDB", versaoDb);
                    SettingsStore.savePreference(getApplicationContext(), "appAtivo", rootObject.getString("appAtivo"));
                    SettingsStore.savePreference(getApplicationContext(), "ultimaVersaoApp", rootObject.getString("versaoApp"));

                    // multiplos is saved only when present and true; a false or missing value
                    // leaves any stored value unchanged.
                    if (rootObject.has("multiplos")) {
                        if (rootObject.getBoolean("multiplos")) {
                            SettingsStore.savePreference(getApplicationContext(), "multiplos", String.valueOf(rootObject.getBoolean("multiplos")));
                        }
                    }

                    if (rootObject.getBoolean("notificationTokenRefresh")) {
                        UserSession.registerPushToken(getApplicationContext());
                    }

                    // A usuario of 0 clears the stored user, shows the inactive-user message and
                    // returns to the login screen.
                    if (userId == 0) {
                        SettingsStore.savePreference(getApplicationContext(), "usuario", "");
                        showMessage("Usuário Inativado", 1);
                        startActivity(new Intent(getBaseContext(), MainActivity.class));
                        finish();
                    } else {

                        // With no stored API key the session cannot go on, so the login screen
                        // opens without a message.
                        if (AppUtils.isNullOrEmpty(new UserSession(getApplicationContext()).getUser().getApiKey())) {
                            SettingsStore.savePreference(getApplicationContext(), "usuario", "");
                            startActivity(new Intent(getBaseContext(), MainActivity.class));
                            finish();
                        } else {

                            // A local default value of 0 sends the user to DownloadActivity with
                            // the server version, before any user row is written.
                            if (LocalDbUtil.readDefaultValue(context).equals("0")) {

                                Intent intent = new Intent(getBaseContext(), DownloadActivity.class);
                                Bundle dados = new Bundle();
                                dados.putString("versaoDB", versaoDb);
                                intent.putExtras(dados);
                                startActivity(intent);
                                finish();

                            } else {
                                SettingsStore.savePreference(getApplicationContext(), "usuario", rootObject.getString("usr_id"));

                                UsuarioDao usuarioEmailDao = new UsuarioDao(getApplicationContext());
                                usuarioEmailDao.open();
                                try {

                                // A non-empty next field replaces the apiKey token that is saved
                                // with the user row; otherwise the apiKey value is kept.
                                if (!AppUtils.isNullOrEmpty(rootObject.getString("next"))) {
                                    nextToken = rootObject.getString("next");
                                }

                                // The id from findById picks between insert and update; both write
                                // the same seventeen fields, with the chosen token as the third.
                                Integer optId = usuarioEmailDao.findById(rootObject.getInt("usr_id")).getId();
                                if (optId == null) {
                                    usuarioEmailDao.insert(rootObject.getInt("usr_id"), rootObject.getString("email"), nextToken, rootObject.getString("nome"), rootObject.getString("dateValidade"), rootObject.getString("tipoAcesso"), rootObject.getString("uf"), rootObject.getString("ocupacao"), rootObject.getString("telefone"), rootObject.getInt("validado"), rootObject.getString("apelido"), rootObject.getString("residencia"), rootObject.getString("cpf"), rootObject.getString("planoContratado"), rootObject.getString("debug"), rootObject.getString("dataRenovacao"), rootObject.getString("statusAcesso"));
                                } else {
                                    usuarioEmailDao.updateById(rootObject.getInt("usr_id"), rootObject.getString("email"), nextToken, rootObject.getString("nome"), rootObject.getString("dateValidade"), rootObject.getString("tipoAcesso"), rootObject.getString("uf"), rootObject.getString("ocupacao"), rootObject.getString("telefone"), rootObject.getInt("validado"), rootObject.getString("apelido"), rootObject.getString("residencia"), rootObject.getString("cpf"), rootObject.getString("planoContratado"), rootObject.getString("debug"), rootObject.getString("dataRenovacao"), rootObject.getString("statusAcesso"));
                                }

                                // refreshUser runs while the DAO is still open, and the finally
                                // block closes the DAO even when a JSON key is missing and the
                                // write throws.
                                new UserSession(context).refreshUser();

                                } finally {
                                usuarioEmailDao.close();
                                }

                                // Only an exact string match opens NovoMenu. For example, local 12
                                // and server 13 posts the outdated dialog instead, and the
                                // activity stays open.
                                if (LocalDbUtil.readDefaultValue(context).equals(versaoDb)) {
                                    // If the session user's uf differs from the reply's uf, the
                                    // saved municipio preference is cleared.
                                    if (!new UserSession(getApplicationContext()).getUser().getUf().equals(rootObject.getString("uf"))) {
                                        SettingsStore.savePreference(getApplicationContext(), "municipio", "");
                                    }

                                    Intent intent = new Intent(getBaseContext(), NovoMenu.class);
                                    if (!Objects.equals(idAction, "")) {
                                        intent.putExtra("id_action", idAction);
                                        intent.putExtra("action", action);
                                    }

                                    startActivity(intent);
                                    finish();
                                } else {
                                    // Local database version differs from the server's
                                    runOnUiThread(() -> postOutdatedDatabaseDialog());
                                }

                            }


                        }
                    }

                } else {

                    // Any ret other than 200 clears the stored user, shows the server's msg text
                    // and returns to login.
                    SettingsStore.savePreference(getApplicationContext(), "usuario", "");

                    showMessage(rootObject.getString("msg"), 1);

                    startActivity(new Intent(getBaseContext(), MainActivity.class));

                    finish();

                }

            } else {


                // With no server answer, a user who has an API key goes on to NovoMenu offline;
                // one without gets the retry dialog and stays on the splash.
                if (AppUtils.isNullOrEmpty(new UserSession(getApplicationContext()).getUser().getApiKey())) {
                    String errors =
                            "Notamos que suas conexões de rede estão instáveis ou desativadas.\n" +
                                    "\n" +
                                    "Para continuar, verifique a conexão com a internet e tente realizar login novamente.\n" +
                                    "\n" +
                                    "Deseja realizar login novamente?";
                    showConnectionError(errors);
                } else {
                    Intent intent = new Intent(getBaseContext(), NovoMenu.class);
                    if (!Objects.equals(idAction, "")) {
                        intent.putExtra("id_action", idAction);
                        intent.putExtra("action", action);
                    }

                    startActivity(intent);
                    finish();
                }

            }
        } catch (SQLiteFullException e) {

            // This more specific catch has to come before the Exception catch to compile. A full
            // database is reported and a storage message is shown, but the user still reaches
            // NovoMenu.
            Sentry.captureException(e);

            showMessage(context.getResources().getString(R.string.memoriaCheia),1);

            Intent intent = new Intent(getBaseContext(), NovoMenu.class);
            if (!Objects.equals(idAction, "")) {
                intent.putExtra("id_action", idAction);
                intent.putExtra("action", action);
            }

            startActivity(intent);
            finish();

        } catch (Exception e) {

            // Any other failure, a JSONException from a missing key for example, is reported and
            // still opens NovoMenu.
            Sentry.captureException(e);

            e.printStackTrace();

            Intent intent = new Intent(getBaseContext(), NovoMenu.class);
            if (!Objects.equals(idAction, "")) {
                intent.putExtra("id_action", idAction);
                intent.putExtra("action", action);
            }

            startActivity(intent);
            finish();

        } finally {

            // Runs on every path, so the poller reads finish as true if it checks again.
            finish = true;

        }

    }

    /**
     * Can be called from any thread because the work is handed to the UI thread; callers here pass
     * type 1 for server or storage errors and 0 for the disconnect notice.
     */
    public void showMessage(final String text, final int type) {

        // The lambda goes to Activity.runOnUiThread(Runnable). The postMessageToast it calls then
        // posts the dialog again with a 500 ms delay.
        runOnUiThread(() -> postMessageToast(text, type));

    }

    /**
     * Used only by processLoginResponse when there is no server answer and no stored API key.
     */
    public void showConnectionError(final String text) {

        runOnUiThread(() -> postConnectionErrorDialog(text));

    }

    /**
     * Posts the local DB version, API key, app version, push token, device id and time zone ID
     * under a consultaBanco child span. On any exception it marks the span as failed, sets finish
     * and returns the empty string, and either way the user ends up in NovoMenu: the poller stops,
     * or parsing the empty string throws.
     */
    public String requestConsultaBanco(final Context context, ITransaction span) {

        ISpan child = span.startChild("synchronize-process", "consultaBanco");
        String content = "";
        try {

            HashMap<String,String> params = new HashMap<>();
            params.put("versaoDB", LocalDbUtil.readDefaultValue(context));
            params.put("apiKey", new UserSession(getApplicationContext()).getUser().getApiKey());
            params.put("versaoApp", AppUtils.getAppVersion(context));
            params.put("notificationToken", SettingsStore.readPreference(getApplicationContext(), "notificationToken"));
            params.put("imei", AppUtils.getDeviceImei(context));
            params.put("tz", TimeZone.getDefault().getID());

            content = HttpRequests.post(this, "/service/consultaBanco", params);

            child.setStatus(SpanStatus.OK);

        } catch(Exception e) {

            child.setStatus(SpanStatus.INTERNAL_ERROR);

            Sentry.captureException(e);

            finish = true;

        } finally {

            child.finish();

        }
        return content;
    }

    /**
     * A new pool is made on each loadDataConcurrently call; futures holds one Future<String> per
     * Callable, in the order they were added, and the poller reads it.
     */
    ExecutorService executor;
    List futures;

    /**
     * invokeAll blocks until every task ends or the one-minute limit cancels those left. So when
     * it returns, each future is done or cancelled. With eight tasks and five threads, three wait
     * for a free thread. On interruption or error it sets finish and returns null, and the poller
     * exits at once.
     */
    public List loadDataConcurrently(ITransaction transaction) {
        try {
            executor = Executors.newFixedThreadPool(5);

            List<Callable<String>> callables = new ArrayList<>();
            callables.add(() -> fetchFavorites(transaction));
            callables.add(() -> fetchAnnotations(transaction));
            callables.add(() -> fetchOldAnnotations(transaction));
            callables.add(() -> fetchNotifications(transaction));
            callables.add(() -> fetchRelatedVideos(transaction));
            callables.add(() -> fetchItt(transaction));
            callables.add(() -> fetchContactMessages(transaction));
            // Must remain last, since the poller passes the final future's result to
            // processLoginResponse.
            callables.add(() -> fetchConsultaBanco(transaction));

            return executor.invokeAll(callables, 1, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            finish = true;
        } catch (Exception e) {
            Sentry.captureException(e);
            finish = true;
        } finally {
            if (executor != null) {
                // shutdown runs on success and failure; invokeAll has already cancelled any task
                // that ran past the limit.
                executor.shutdown();
            }
        }
        return null;
    }

    /**
     * Non-cancelable warning with three choices: AJUDA opens help, NÃO closes the splash, and SIM
     * clears the stored user and opens login. It shows the dialog directly, so it must run on the
     * UI thread.
     */
    public void showLightboxAlert(String mensagem) {

        final View iconAlert = LayoutInflater.from(context).inflate(R.layout.lightbox_alert, null);

        final AlertDialog.Builder dialogo = new AlertDialog.Builder(context);
        dialogo.setView(iconAlert);

        TextView textView = (TextView) iconAlert.findViewById(R.id.txtTeste);
        ImageView iconLightBox = (ImageView) iconAlert.findViewById(R.id.iconLightBox);
        iconLightBox.setImageResource(R.drawable.warning);
        textView.setText(mensagem);


        dialogo.setCancelable(false)
                .setNeutralButton("AJUDA", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        showHelpScreen();

                    }
                })
                .setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        finish();

                    }
                })
                .setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        SettingsStore.savePreference(getApplicationContext(), "usuario", "");

                        Intent intent = new Intent(getBaseContext(), MainActivity.class);

                        startActivity(intent);
                        finish();

                    }
                });
        dialogo.create().show();
    }

    /**
     * Goes through runOnUiThread and then a 500 ms delayed post, so help opens after the button
     * has closed the lightbox.
     */
    public void showHelpScreen() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                postHelpDialog();
            }
        });

    }

    /**
     * The theme is set before super.onCreate so the chosen style applies when the layout is
     * inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (AppUtils.isDarkMode(getApplicationContext()))
            setTheme(R.style.AppThemeDark);
        else
            setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        // Keeps the screen on while the sync runs, which can take more than a minute.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        context = this;

        container = (RelativeLayout) findViewById(R.id.container);

        txtVersao = (TextView) findViewById(R.id.txtVersao);

        logo = (ImageView) findViewById(R.id.logo);

        brasil = (ImageView) findViewById(R.id.imgBrasil);

        estado = (ImageView) findViewById(R.id.imgEstado);

        txtCorp = (TextView) findViewById(R.id.txt);

        // Failures loading the title, animation or images, such as resolving the uf-named mipmap,
        // are reported, and the splash goes on.
        try {

            txtCorp.setText(AppUtils.getStyledTitle(this, "CORP"));

            aniFade = AnimationUtils.loadAnimation(context, R.anim.alpha);

            brasil.setImageResource(AppUtils.getMipmapId(context, "brasil"));

            // The state image is looked up by the user's uf in lower case with Locale.ROOT, so SP
            // becomes sp whatever the device locale.
            estado.setImageResource(AppUtils.getMipmapId(context, new UserSession(getApplicationContext()).getUser().getUf().toLowerCase(Locale.ROOT)));

            if (aniFade != null) {

                logo.startAnimation(aniFade);

                brasil.startAnimation(aniFade);

                estado.startAnimation(aniFade);

            }


        }

        catch (Exception e) {

            Sentry.captureException(e);

            e.printStackTrace();

        }

        Intent lIntent = getIntent();

        if (lIntent != null) {

            Bundle lExtras = lIntent.getExtras();

            if (lExtras != null) {

                // action is read only when id_action is present, and both default to empty.
                if (lExtras.containsKey("id_action")) {
                    idAction = lExtras.getString("id_action","");
                    action = lExtras.getString("action","");
                }

            }

        }

        // The layout text of txtVersao is a format pattern that receives the app version.
        txtVersao.setText(String.format(txtVersao.getText().toString(), AppUtils.getVersion(context, true)));

    }

    /**
     * Runs after onCreate, so context, container and logo are already assigned for
     * applyThemeBackground.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        applyThemeBackground();

        if (AppUtils.isNullOrEmpty(new UserSession(getApplicationContext()).getUser().getApiKey())) {

            SettingsStore.savePreference(getApplicationContext(), "usuario", "");

            showMessage("Você foi desconectado!\nEntre novamente.",0);

            Intent intent = new Intent(getBaseContext(), MainActivity.class);

            startActivity(intent);
            finish();

        } else {

            try {

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // A separate thread is needed because invokeAll and the polling sleeps
                        // block; the Handler only delays the start by 100 ms.
                        new Thread(new Runnable() {
                            public void run() {

                                ITransaction transaction = Sentry.startTransaction("consulta-splash", "splash");

                                try {

                                    // Prepares a Looper for this worker thread; a second prepare
                                    // on one thread would throw, but each run uses a new Thread.
                                    Looper.prepare();

                                    futures = loadDataConcurrently(transaction);

                                    // At most 120 sleeps of 500 ms, about 60 s, after
                                    // loadDataConcurrently returns. Because invokeAll has already
                                    // blocked, the first tick usually finds every future done.
                                    Integer count = 0;

                                    // Poll every 500 ms until all tasks are done or one was cancelled
                                    polling:
                                    while (!finish && count < 120) {

                                        Thread.sleep(500);

                                        if (futures != null) {

                                            Boolean found = true;

                                            // A cancelled future, meaning a task cut off by the
                                            // one-minute limit, sets finish and leaves the loop
                                            // without parsing the reply; an unfinished one just
                                            // waits for the next tick.
                                            for (Object obj : futures) {
                                                Future<?> future = (Future<?>) obj;

                                                if (future.isCancelled()) {

                                                    finish = true;

                                                    break polling;
                                                }

                                                if (!future.isDone()) {

                                                    found = false;

                                                    break;
                                                }
                                            }

                                            if (found) {

                                                // Passes the server reply to processLoginResponse,
                                                // which starts activities from this worker thread;
                                                // the return skips the NovoMenu fallback below. If
                                                // get throws, the catch below logs the user out.
                                                processLoginResponse((String) ((Future<?>) futures.get(futures.size() - 1)).get());

                                                return;

                                            }
                                        }

                                        count++;
                                    }

                                    // Reached when finish was set or the 120 ticks ran out, so the
                                    // user goes on to NovoMenu without a parsed reply.
                                    Intent intent = new Intent(getBaseContext(), NovoMenu.class);
                                    if (!Objects.equals(idAction, "")) {
                                        intent.putExtra("id_action", idAction);
                                        intent.putExtra("action", action);
                                    }

                                    startActivity(intent);
                                    finish();

                                } catch (Exception e) {

                                    // Any exception here, including an interrupted sleep, clears
                                    // the stored user and returns to login; an
                                    // InterruptedException is recorded on the transaction but not
                                    // sent as a separate event.
                                    transaction.setThrowable(e);

                                    transaction.setStatus(SpanStatus.INTERNAL_ERROR);

                                    if (!(e instanceof InterruptedException)) {

                                        Sentry.captureException(e);

                                    }

                                    SettingsStore.savePreference(getApplicationContext(), "usuario", "");

                                    showMessage("Você foi desconectado!\nEntre novamente.", 0);

                                    Intent intent = new Intent(getBaseContext(), MainActivity.class);

                                    startActivity(intent);
                                    finish();

                                } finally {

                                    // Closes the transaction on every path, including the early
                                    // return after processLoginResponse.
                                    transaction.finish();

                                }

                            }
                        }).start();

                    }
                }, 100L);

            } catch (Exception e) {

                // Covers only a failure to post the delayed runnable; exceptions inside the worker
                // thread go to its own catch.
                Sentry.captureException(e);

                SettingsStore.savePreference(getApplicationContext(), "usuario", "");

                showMessage("Você foi desconectado!\nEntre novamente.", 0);

                Intent intent = new Intent(getBaseContext(), MainActivity.class);

                startActivity(intent);
                finish();

            }

        }

    }


    /**
     * Dark mode picks the dark background color and the dark logo variant; otherwise the light
     * pair is used.
     */
    private void applyThemeBackground() {
        if (AppUtils.isDarkMode(context)) {

            container.setBackgroundColor(context.getResources().getColor(R.color.fundoSplashDark));

            logo.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.logo_info2_dark, null));

        }
        else {

            container.setBackgroundColor(context.getResources().getColor(R.color.fundoSplash));

            logo.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.mipmap.logo_info2, null));

        }

    }

}
