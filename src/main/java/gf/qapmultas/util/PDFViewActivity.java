/*
 * Shows a PDF fetched over HTTPS from the URL in the "pdf" intent extra, saved in the app cache
 * under the "arquivo" name and rendered in a PDFView. onCreate may post a delayed HTML alert from
 * the "alerta" extra, then starts DownloadPdfTask. The task shows the progress dialog, streams the
 * response into the cache file on a background thread, and back on the UI thread passes the file
 * to showFile, which loads it and keeps it in pdfFile. The toolbar menu shares pdfFile through a
 * FileProvider URI, or queues a copy into public Downloads through DownloadManager, asking for
 * storage write permission first below Android 13. downloadReceiver shows a toast when the
 * download with the stored id completes.
 */
package gf.qapmultas.util;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;

import app.util.UserSession;
import util.AppUtils;

import gf.qapmultas.R;

import io.sentry.Sentry;
import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import app.model.Term;

public class PDFViewActivity extends AppCompatActivity {
    PDFView pdfView;
    Toolbar toolbar;
    Context context;
    /**
     * Created on the first showProgress call and reused by later calls; dismissProgress accepts it
     * still being null.
     */
    ProgressDialog progressDialog = null;
    /**
     * Stays null until the task finishes, and is set back to null when loading fails, so sharing
     * is refused in that case.
     */
    File pdfFile = null;
    AlertDialog alertDialog;
    String pdfUrl;
    String fileName;
    AlertDialog permissionDialog = null;
    /**
     * Holds the id from the last enqueue; it is set before the receiver is registered, so
     * onReceive never unboxes a null.
     */
    Long downloadId;
    TextView qapLabel;

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the fallback when the broadcast has no id; it never matches, because only
            // positive ids lead to registration.
            long reference = intent.getLongExtra(DownloadManager
                    .EXTRA_DOWNLOAD_ID, -1);
            // Completion broadcasts for other downloads are ignored.
            if (downloadId == reference) {
                Toast.makeText(PDFViewActivity.this.context, "Download Concluído", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The dialog cannot be cancelled, so it stays up until dismissProgress runs after loading or
     * in onDestroy.
     */
    private void showProgress(){
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Carregando...");
            progressDialog.setMessage("Por Favor Aguarde.");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    /**
     * Does nothing if the dialog was never built or is already hidden.
     */
    private void dismissProgress(){
        if(progressDialog != null)
            if (progressDialog.isShowing())
                progressDialog.dismiss();
    }


    /**
     * Downloads the URL again through the system DownloadManager instead of copying the cached
     * file, and names the copy after the URL's last path segment, not fileName: a URL ending in
     * /docs/auto.pdf becomes Downloads/auto.pdf.
     */
    public void startDownload(){
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(pdfUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        downloadId = downloadManager.enqueue(request);
        // The receiver is registered only when enqueue returned a positive id, and each call
        // registers it again.
        if (downloadId > 0) {
            Toast.makeText(context, "Iniciando Download", Toast.LENGTH_SHORT).show();
            registerReceiver(downloadReceiver, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfview);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Must be set before showAlert or the task runs, because both use context for dialogs and
        // toasts.
        context = this;
        pdfView = findViewById(R.id.idPDFView);
        qapLabel = findViewById(R.id.lblQap);
        qapLabel.setText(AppUtils.getAppTitle(context));

        Intent intent = getIntent();
        if(intent!=null) {
            Bundle extra = intent.getExtras();
            if (extra != null) {
                try {
                    // The alert shows only on first creation, not after recreation such as a
                    // rotation; the PDF task below still runs again on every creation.
                    if (savedInstanceState == null) {
                        if (extra.containsKey("alerta")) {
                            String message = extra.getString("alerta");
                            showAlert(message);
                        }
                    }
                    pdfUrl = extra.getString("pdf");
                    fileName = extra.getString("arquivo");
                    new PDFViewActivity.DownloadPdfTask().execute(pdfUrl);
                } catch (Exception e) {
                    Sentry.captureException(e);
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_pdf_viwer, menu);
        return true;
    }
    @Override
    protected void onDestroy() {
        // Dismissed before super so the dialog is not left attached to the window being destroyed.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.share) {
            // Sharing needs a file the task produced that still exists on disk.
            if (pdfFile != null && pdfFile.exists()) {
                // The authority must match the FileProvider declared for the app, or getUriForFile
                // throws.
                Uri uri = FileProvider.getUriForFile(context, "gf.qapmultas" +
                        ".fileprovider", pdfFile);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                Intent chooserIntent = Intent.createChooser(shareIntent, "Compartilhar arquivo");
                // Read and write access is granted on the URI to every package that can handle the
                // chooser, so the app the user picks can open the cached file.
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                startActivity(chooserIntent);
            }else{
                Toast.makeText(context, "Não é possivel compartilhar no momento, tente novamente mais tarde", Toast.LENGTH_SHORT).show();
            }
        }else if(item.getItemId() == R.id.download) {
            // From API 33 (TIRAMISU) the storage permission is not requested. Below that, request
            // code 1 links the request to onRequestPermissionsResult.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                startDownload();
            }else{
                if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    startDownload();
                }
            }
        }else{
            // Any other item, including the home/up arrow, closes the activity.
            finish();
        }

        // Every item counts as handled.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty result array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownload();
            } else {
                // A rationale flag of true means the user refused but can still be asked, so the
                // request repeats. Otherwise the system will not show the prompt again, so the
                // dialog below points to the app settings.
                if(ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }else{
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View dialogView = inflater.inflate(R.layout.lightbox_permissoes, null);

                    AlertDialog.Builder alerta = new AlertDialog.Builder(this);
                    alerta.setView(dialogView);

                    TextView txtTeste = (TextView) dialogView.findViewById(R.id.txt);
                    ImageView imageView = (ImageView) dialogView.findViewById(R.id.iconLightBox);

                    // The @@nome@@ template is passed to AppUtils.fillMessageTemplate with the
                    // session user, and the result is rendered as HTML in the dialog text.
                    String mensagem = "QAP <font color='#00AA45'><b>@@nome@@</b></font>, tudo bem?<br><br><b>Permissões do Aplicativo</b>" +
                            "<br><br>Ative a permissão de <b>Armazenamento</b>" +
                            " para possibilitar o download deste e outros documentos disponíveis no App QAP Multas" +
                            ".<br><br>Para ativar a permissão clique no botão <b>Configurações</b>, depois em <b>Permissões</b> e, então, marque a opção <b>Armazenamento</b> como ativada." +
                            "<br><br>Deixaremos de exibir esta mensagem quando a permissão for ativada. Você decide! Nós respeitamos." +
                            "<br><br><B>Equipe QAP Multas</b>";
                    imageView.setImageResource(R.drawable.ic_storage);
                    Term user = new UserSession(context).getUser();
                    txtTeste.setText(Html.fromHtml(AppUtils.fillMessageTemplate(mensagem, user, context)));

                    alerta.setCancelable(false).setPositiveButton("CONFIGURAÇÕES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Opens the system details page for this package, where the user can
                            // turn on the storage permission.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,Uri.parse("package:gf.qapmultas"));
                            startActivity(intent);
                        }
                    }).setNegativeButton("DEPOIS", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    permissionDialog = alerta.create();
                    // The button color is set in onShow because getButton returns the button only
                    // once the dialog has been shown.
                    permissionDialog.setOnShowListener( new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            permissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                                    ContextCompat.getColor(PDFViewActivity.this, R.color.verde));
                        }
                    });
                    permissionDialog.show();
                }
            }
        }
    }

    /**
     * Posted to the main looper with a 500 ms delay, so the dialog opens shortly after onCreate
     * and not during it. The message is rendered as HTML, and the dialog is kept in alertDialog.
     */
    public void showAlert(String message){
        final Handler handlerNotification = new Handler(Looper.getMainLooper());
        handlerNotification.postDelayed(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(context);
                View dialogView = inflater.inflate(R.layout.lightbox_alert,null);

                AlertDialog.Builder alerta =  new AlertDialog.Builder(context);
                alerta.setView(dialogView);

                TextView txtTeste = dialogView.findViewById(R.id.txtTeste);

                txtTeste.setText(Html.fromHtml(message));

                alerta.setCancelable(false).setPositiveButton("OK, ENTENDI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                alertDialog =  alerta.create();
                alertDialog.show();
            }
        }, 500);
    }

    /**
     * An inner class, so it reads fileName, context and pdfView from the activity and writes
     * pdfFile back through showFile.
     */
    class DownloadPdfTask extends AsyncTask<String, Void, File> {

        @Override
        protected void onPreExecute() {
            showProgress();
        }
        @Override
        protected File doInBackground(String... strings) {
            File file = new File(getCacheDir(), fileName);
            try {
                // The trailing separator stops a sibling folder whose name starts with the cache
                // path from passing the check. If fileName is "../files/a.pdf", the canonical path
                // leaves the cache folder, the prefix test fails, and the IOException leads to a
                // null result.
                String basePath = getCacheDir().getCanonicalPath() + File.separator;
                if (!file.getCanonicalPath().startsWith(basePath)) {
                    throw new IOException("Invalid file name: " + fileName);
                }
                // The output file is created or truncated before the connection opens, and it is
                // wrapped so Sentry records the file I/O.
                FileOutputStream out = SentryFileOutputStream.Factory.create(new FileOutputStream(file), file);
                URL url = new URL(strings[0]);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                // Only status 200 writes data; every other status gives a null result.
                if (connection.getResponseCode() == 200) {
                    InputStream input = new BufferedInputStream(connection.getInputStream());
                    byte[] buffer = new byte[1024];
                    int size;
                    // read returns -1 at end of stream, so a 0-byte read just loops again.
                    while ((size = input.read(buffer)) > -1)
                        out.write(buffer, 0, size);
                    out.flush();
                } else {
                    // Any other answer is no PDF: nothing is shown or shared.
                    file = null;
                }
                // Closed on both branches, so an empty file may remain in the cache when the
                // status is not 200.
                out.close();
                return file
                        ;
            } catch (IOException e) {
                // Network and file errors are reported, and the task returns null, which showFile
                // treats as a failure.
                Sentry.captureException(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            // Runs on the UI thread, so showFile can touch views and dialogs.
            showFile(file);
        }

        protected void showFile(File file){
            // A null file shows the failure toast, and the steps below still run with null.
            if(file == null)
                Toast.makeText(context, "Não foi possível abrir o arquivo, tente novamente mais tarde", Toast.LENGTH_SHORT).show();
            if(pdfView != null)
                pdfView.fromFile(file).enableAntialiasing(true).spacing(
                        10).load();
            pdfFile = file;

            // The task can finish after the activity is destroyed; onDestroy has already dismissed
            // the dialog in that case.
            if(!isDestroyed()){
                dismissProgress();
            }
        }
    }
}
