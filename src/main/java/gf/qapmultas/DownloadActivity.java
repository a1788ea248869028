/*
 * Downloads updated data for each local table listed by the app catalog while a slideshow and a
 * progress bar are shown, then opens the main menu or offers a retry. onPostCreate starts three
 * background threads. One cycles the slide images, one runs updateTable for every item through a
 * single-thread executor and polls the results, and one copies completedCount into the progress
 * bar. They share completedCount and the volatile failed flag, and each loop stops when failed is
 * set or completedCount reaches the item count. Toasts and dialogs go through delayed main-thread
 * posts that first check the activity is still alive.
 */
package gf.qapmultas;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.model2.DocumentRef;
import app.net.HttpRequests;
import app.util.AppCatalog;
import util.AppUtils;
import app.util.LocalDbUtil;
import app.util.SettingsStore;
import app.util.UserSession;

import gf.qapmultas.novoLayout.NovoMenu;

import io.sentry.ISpan;
import io.sentry.ITransaction;
import io.sentry.Sentry;
import io.sentry.SpanStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import app.bulk.BulkTable;

public class DownloadActivity extends AppCompatActivity {

    Context context;
    ImageView imageView;
    ProgressBar progressBar;
    /**
     * Table descriptors from AppCatalog, each cast to DocumentRef. Its size is both the progress
     * bar maximum and the completedCount target that ends the slideshow and progress loops.
     */
    ArrayList items = null;
    TextView textView;
    /**
     * A new single-thread pool is created on each submitDownloads call and shut down in its
     * finally block.
     */
    ExecutorService executor;
    /**
     * Futures returned by invokeAll and read by the polling loop; stays null if submitDownloads
     * failed.
     */
    List futures;

    /**
     * completedCount rises once for each table that was already current or was stored
     * successfully, and upToDateCount counts only the first kind. timeoutMinutes bounds all tasks
     * together in invokeAll, not each task on its own.
     */
    int upToDateCount = 0, completedCount = 0, timeoutMinutes = 5;
    // Tempo de exibição (ms) de cada slide durante o download
    Map slideDurations = new LinkedHashMap() {
        {
            // LinkedHashMap keeps insertion order, so slideKeys lists slide_1 to slide_15 in this
            // order. One full cycle lasts 7×7000 + 5000 + 6×12000 + 4000 = 130000 ms, about 130
            // seconds.
            Long shortDuration = 7000L;
            Long longDuration = 12000L;
            put("slide_1",  shortDuration);
            put("slide_2",  shortDuration);
            put("slide_3",  shortDuration);
            put("slide_4",  shortDuration);
            put("slide_5",  shortDuration);
            put("slide_6",  shortDuration);
            put("slide_7",  shortDuration);
            put("slide_8",  5000L);
            put("slide_9",  longDuration);
            put("slide_10", longDuration);
            put("slide_11", longDuration);
            put("slide_12", longDuration);
            put("slide_13", longDuration);
            put("slide_14", longDuration);
            put("slide_15", 4000L);
        }
    };
    /**
     * Filled in onCreate from the map's keys; the slideshow indexes it and looks each duration
     * back up by key.
     */
    String[] slideKeys = null;
    /**
     * Volatile so the slideshow, download and progress threads each see a failure set by another
     * thread; nothing in this activity resets it to false.
     */
    volatile Boolean failed = Boolean.FALSE;

    /**
     * Version taken from the versaoDB extra. It is saved as the versaoDB preference after full
     * success and passed on when the user retries, and it stays null when the launching intent had
     * no extras.
     */
    String dbVersion;
    /**
     * Checked by the toast and dialog runnables so that they do nothing once the activity is gone
     * or finishing.
     */
    WeakReference activityRef = new WeakReference(this);

    /**
     * Defers the toast by 500 ms on the main looper; ToastRunnable then checks that the activity
     * is still alive.
     */
    private void postToast(String message, int duration) {
        new Handler(Looper.getMainLooper()).postDelayed(new ToastRunnable(this, message, duration), 500);
    }
    /**
     * Dialogs wait 2000 ms; DialogRunnable shows the abort dialog only for the action "abortar"
     * and the retry dialog for any other value.
     */
    private void postDialog(String action, String message) {
        new Handler(Looper.getMainLooper()).postDelayed(new DialogRunnable(this, action, message), 2000);
    }
    /**
     * Maps the descriptor to updateTable's arguments: the document is the table, the label is the
     * URL posted to, and the kind is the key under which the table's version is stored.
     */
    private String processItem(DocumentRef document, ITransaction transaction) {
        return updateTable(document.getDocument(), document.getLabel(), document.getKind(), transaction);
    }
    /**
     * Both helpers can be called from any thread; they move to the UI thread before posting the
     * delayed runnable.
     */
    public void showToastOnUi(String message, int duration) {	runOnUiThread(() -> postToast(message, duration));	}
    public void showDialogOnUi(String message, String action) {	runOnUiThread(() -> postDialog(action, message));	}
    // Atualiza uma tabela local com os dados do servidor; retorna "ok" ou "error"
    public String updateTable(BulkTable table, String postUrl, String itemKey, ITransaction transaction) {
        // A table whose stored version already equals the ultimaVersaoDB preference is skipped
        // with no request and no span. It still counts as completed so that the loops can end.
        if (LocalDbUtil.readValueByKey(context, itemKey).equals(SettingsStore.readPreference(getApplicationContext(), "ultimaVersaoDB"))) {
            completedCount++; upToDateCount++;
            return "ok";
        }
        ISpan span = transaction.startChild("update-process-table", "table " + itemKey);
        try {
            HashMap postData = new HashMap();
            // The server receives the table's current local version; a value of "0" is treated
            // below as a first download.
            postData.put("versaoBanco", LocalDbUtil.readValueByKey(context, itemKey));
            postData.put("apiKey", new UserSession(context).getUser().getApiKey());
            String content = HttpRequests.postQuick(context, postUrl, postData);
            // A null result or the text "socketTimeout" means no usable response came back, and
            // both count as an error for this table.
            if (content != null && !content.equals("socketTimeout")) {
                JSONObject jObj = new JSONObject(content);
                if (jObj.getInt("ret") == 200) {
                    JSONArray js = jObj.getJSONArray("dados");
                    if (js.length() > 0) {
                        table.open();
                        // The table is emptied before inserting when it had no data yet (version
                        // "0") or the server answers with msg "truncate"; otherwise the rows are
                        // added to the existing ones.
                        if (postData.get("versaoBanco").equals("0") || jObj.getString("msg").equals("truncate"))
                            table.deleteAll();
                        table.insertAll(js); completedCount++;
                        // The version is saved only after the insert succeeds, so a failed insert
                        // leaves the old version and the versions still differ on the next run.
                        // Example: local version 3 and preference 5 with rows returned leads to
                        // the rows being inserted and the key being saved as 5.
                        LocalDbUtil.saveValue(context,itemKey, SettingsStore.readPreference(getApplicationContext(), "ultimaVersaoDB"));
                        span.setStatus(SpanStatus.OK);
                    }
                    else {
                        // An empty data array still marks the table as current, so the version is
                        // stored without opening the table.
                        completedCount++;
                        LocalDbUtil.saveValue(context,itemKey, SettingsStore.readPreference(getApplicationContext(), "ultimaVersaoDB"));
                        span.setStatus(SpanStatus.OK);
                    }
                }
                else { return "error"; }
            }
            else { return "error"; }
        }
        catch (SQLiteFullException ex){
            // A full database shows the memoriaCheia text as a toast before the error is reported.
            showToastOnUi(context.getResources().getString(R.string.memoriaCheia), 1);
            Sentry.captureException(ex);
            span.setStatus(SpanStatus.INTERNAL_ERROR);
            return "error";
        }
        catch (Exception ex) {
            Sentry.captureException(ex);
            ex.printStackTrace();
            span.setStatus(SpanStatus.UNKNOWN_ERROR);
            return "error";
        }
        finally {
            // Runs on every path after the version check, including the early error returns, so
            // the span is finished each time.
            if (null != table){	    table.close();	}
            span.finish();
        }
        return "ok";
    }
    /**
     * AJUDA opens the help dialog, NÃO closes this screen and SIM restarts from SplashScreen. The
     * dialog is not cancelable, so the user must pick a button.
     */
    public void showAbortDialog(String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.lightbox_alert, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        TextView txt = (TextView) view.findViewById(R.id.txtTeste);
        ImageView img = (ImageView) view.findViewById(R.id.iconLightBox);
        img.setImageResource(R.drawable.warning);
        txt.setText(msg);
        builder.setCancelable(false).setNeutralButton("AJUDA", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showHelpDialog();
            }
        }).setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        }).setPositiveButton("SIM", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(getBaseContext(), SplashScreen.class);
                startActivity(i);
                finish();
            }
        });
        builder.create().show();
    }
    /**
     * SIM starts a fresh DownloadActivity carrying the same versaoDB extra and finishes this one;
     * NÃO only finishes this screen.
     */
    public void showRetryDialog(String msg) {
        View view=LayoutInflater.from(context).inflate(R.layout.lightbox_alert, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        TextView txt = (TextView) view.findViewById(R.id.txtTeste);
        ImageView img = (ImageView) view.findViewById(R.id.iconLightBox);
        img.setImageResource(R.drawable.warning);
        txt.setText(msg);
        builder.setCancelable(false).setNegativeButton("NÃO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        }).setPositiveButton("SIM", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(getBaseContext(), DownloadActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("versaoDB", dbVersion);
                i.putExtras(mBundle);
                startActivity(i);
                finish();
            }
        });
        builder.create().show();
    }
    /**
     * Help dialog with two contact rows that each launch a VIEW intent; the e-mail row shows a
     * toast when no app handles the mailto intent.
     */
    public void showHelpDialog(){
        View view = LayoutInflater.from(context).inflate(R.layout.lightbox_help, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        RelativeLayout relWhats = (RelativeLayout) view.findViewById(R.id.relWhats),
                relEmail = (RelativeLayout) view.findViewById(R.id.relEmail);
        relWhats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View w) {
                Intent s = new Intent("android.intent.action.VIEW");
                // The support text is a formatted resource string filled with the user's
                // identifier, then URL-encoded into the text parameter.
                s.setData(Uri.parse("https://wa.me/5500000000000?text=" + AppUtils.urlEncode(String.format(context.getResources().getString(R.string.msgSuporteWhats), new UserSession(context).getUser().getIdentifier()))));
                startActivity(s);
            }
        });
        relEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent s = new Intent("android.intent.action.VIEW");
                s.setData(Uri.parse("mailto:suporte@empresa.example?subject=Ajuda"));
                try {
                    startActivity(s);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Nenhum aplicativo de e-mail encontrado.", Toast.LENGTH_LONG).show();
                }
            }
        });
        TextView myMsg = new TextView(context);
        myMsg.setText("Fale com a gente:");
        myMsg.setPadding(20, 20, 20, 20);
        myMsg.setGravity(Gravity.CENTER);
        myMsg.setTextColor(ContextCompat.getColor(context,R.color.azul));
        myMsg.setTextSize(25);

        builder
                .setCustomTitle(myMsg)
                .setCancelable(false)
                .setPositiveButton("FECHAR", new DialogInterface.OnClickListener() {
                    // FECHAR only dismisses the dialog.
                    public void onClick(DialogInterface dialog, int which) {}
                });
        builder.create().show();
    }
    // Executa a atualização de todas as tabelas em sequência, com tempo limite
    public List submitDownloads(ITransaction transaction) {
        try {
            // With one thread the tables are updated one at a time in catalog order. invokeAll
            // blocks until every task finishes or the timeoutMinutes limit passes, and it cancels
            // any unfinished task.
            executor = Executors.newFixedThreadPool(1);
            List tasks = new ArrayList();
            for (Object obj : items) {
                DocumentRef document = (DocumentRef) obj;
                // Each task returns updateTable's "ok" or "error", which is read later through the
                // futures.
                tasks.add((Callable<String>) () -> processItem(document, transaction));
            }
            return executor.invokeAll(tasks, timeoutMinutes, TimeUnit.MINUTES);
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
            // Setting failed makes the polling loop stop at once and the retry dialog appear; the
            // null result leaves no futures to inspect.
            failed = Boolean.TRUE;
            return null;
        } finally {
            // Shutdown lets the pool thread end once invokeAll has returned.
            if (executor != null) { executor.shutdown(); }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        imageView= (ImageView) findViewById(R.id.imgProgress);
        textView = (TextView) findViewById(R.id.txt);
        context = this;
        items = AppCatalog.buildQueryList(this);
        // The maximum equals the item count, which is the same target completedCount must reach.
        progressBar.setMax(items.size());
        textView.setText(AppUtils.buildStyledTitle(context, "CORP", R.color.cinzaQAP, R.color.cinzaQAP));
        Intent i = getIntent();
        if (null != i) {
            Bundle extras = i.getExtras();
            if (null != extras) {
                dbVersion = extras.getString("versaoDB");
            }
        }
        // Follows the map's insertion order, so index 0 is slide_1.
        slideKeys = (String[]) slideDurations.keySet().toArray(new String[0]);
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // An empty API key clears the stored usuario preference and sends the user to
        // MainActivity; the return keeps the download threads from starting.
        if (AppUtils.isNullOrEmpty(new UserSession(getApplicationContext()).getUser().getApiKey())) {
            SettingsStore.savePreference(getApplicationContext(),"usuario","");
            showToastOnUi("Você foi desconectado!\nEntre novamente.", 0);
            Intent i = new Intent(getBaseContext(), MainActivity.class);
            startActivity(i);
            finish();
            return;
        }
        try {
            // Mostra os slides em sequência enquanto o download não termina
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The slideshow runs on its own thread so that its sleeps do not block the UI;
                    // each image change is posted back with runOnUiThread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // One animation instance is reused for every slide.
                                Animation animation = AnimationUtils.loadAnimation(context, R.anim.enter_from_left);
                                int i = 0;
                                // The slideshow runs until every table has counted as completed or the download failed.
                                while (!failed && completedCount < items.size()) {
                                    try {
                                        // Resetting before the slide index is taken keeps
                                        // slideKeys[i] inside the array.
                                        if (slideKeys.length == i) { i = 0; }
                                        // Copied into a final local because the UI runnable runs
                                        // later, after i may have changed.
                                        final int slideIndex = i;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (slideIndex < slideKeys.length) {
                                                    imageView.startAnimation(animation);
                                                    imageView.setImageResource(AppUtils.getMipmapId(context, slideKeys[slideIndex]));
                                                    imageView.invalidate();
                                                }
                                            }
                                        });
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Sleeps for the current key's duration, for example 12000 ms
                                    // for slide_9, before moving on to the next slide.
                                    Thread.sleep((Long) slideDurations.get(slideKeys[i]));
                                    i++;
                                }
                            }
                            catch (Exception e) {
                                Sentry.captureException(e);
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                }
            }, 100);
            // The download thread and the progress thread start together 100 ms after
            // onPostCreate, alongside the slideshow.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Thread threadEfetuandoDownload = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // One Sentry transaction covers the whole download, and each table
                            // that needs an update adds a child span to it.
                            ITransaction transaction = Sentry.startTransaction("download-update-db", "update-db");
                            try {
                                Looper.prepare();
                                // Blocks until invokeAll returns, so every table is done or
                                // cancelled before polling starts.
                                futures = submitDownloads(transaction);
                                // Aguarda todas as tarefas terminarem ou alguma falhar
                                for (int ints = 0; !failed && ints < timeoutMinutes * 3000; ints++) {
                                    Thread.sleep(500);
                                    if (futures != null) {
                                        Boolean flagAllFuturesFinished = Boolean.TRUE;
                                        for (Object future2 : futures) {
                                            Future future = (Future) future2;
                                            // Cancellation is checked before get() because get()
                                            // on a cancelled future throws; a cancelled task here
                                            // is one that invokeAll stopped at the time limit.
                                            if (future.isCancelled()) {
                                                failed = Boolean.TRUE;
                                                break;
                                            }
                                            // One table returning "error" fails the whole
                                            // download, and the remaining futures are not checked.
                                            if (future.isDone() && ((String) future.get()).equals("error")) {
                                                failed = Boolean.TRUE;
                                                break;
                                            }
                                            if (!future.isDone()) {
                                                flagAllFuturesFinished = Boolean.FALSE;
                                                break;
                                            }
                                        }
                                        if (flagAllFuturesFinished) {
                                            break;
                                        }
                                    }
                                }
                                // An error result, a cancelled task or an exception in
                                // submitDownloads all lead here; the action "internet" selects the
                                // retry dialog, not the abort dialog.
                                if (failed) {
                                    showDialogOnUi("Notamos que suas conexões de rede estão instáveis ou desativadas.\n\nPara continuar, verifique a conexão com a internet e tente novamente.\n\nDeseja tentar novamente?", "internet");
                                    return;
                                }
                                // The new version is saved only when every table succeeded, and
                                // then the menu replaces this screen.
                                SettingsStore.savePreference(getApplicationContext(),"versaoDB", dbVersion);
                                Intent i = new Intent(DownloadActivity.this.getBaseContext(), NovoMenu.class);
                                DownloadActivity.this.startActivity(i);
                                DownloadActivity.this.finish();
                            } catch (Exception e) {
                                transaction.setThrowable(e);
                                transaction.setStatus(SpanStatus.INTERNAL_ERROR);
                                Sentry.captureException(e);
                                e.printStackTrace();
                            } finally{
                                // Runs on every path, including the early return after a failure.
                                transaction.finish();
                            }
                        }
                    });
                    threadEfetuandoDownload.start();

                    Thread threadAtualizarBarraProgresso = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Copies completedCount into the progress bar in a busy loop until
                            // every item completes or a failure occurs.
                            while (!failed && completedCount < items.size()) { progressBar.setProgress(completedCount); }
                        }
                    });
                    threadAtualizarBarraProgresso.start();
                }
            }, 100);
        } catch (Exception e) {
            Sentry.captureException(e);
            e.printStackTrace();
        }
    }

}
