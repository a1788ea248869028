/*
 * Opens the payment web page for the session user inside a WebView and keeps navigation within
 * that page's own host. onCreate reads the notification id, reference and access mode from the
 * intent and picks the development or production server. When the session user has a positive term
 * number, it loads the order page after a short delay; otherwise it sends the user to the privacy
 * terms screen. The page can call into the app through the object registered as "Android", and
 * every resume calls the page's resumePagamento function.
 */
package gf.qapmultas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.model.Term;
import app.util.AppConfig;
import util.AppUtils;
import app.util.UserSession;

import gf.qapmultas.util.WebAppInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PagamentoActivity extends androidx.appcompat.app.AppCompatActivity {

    Toolbar toolbar;
    Context context;
    TextView lblQap;
    private WebView webView;
    AlertDialog dialog = null;
    String notId = "";
    String ref = "";
    /**
     * True when the screen was opened from inside the app. When false, leaving this screen opens
     * the privacy terms screen first.
     */
    Boolean internalAccess = false;
    /**
     * Session user whose term number goes into the order URL as the id parameter.
     */
    Term appConfig = null;
    private ImageView imagePagSeguro;

    /**
     * Back steps through the page history first; the screen closes only when there is no history
     * left.
     */
    @Override
    public void onBackPressed() {
        if(webView.canGoBack()){
            webView.goBack();
        }
        else {
            if (!internalAccess)
                startActivity(new Intent(context, TermoPrivacidadeActivity.class));
            finish();
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagamento);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        imagePagSeguro = findViewById(R.id.imagePagSeguro);
        webView = findViewById(R.id.webview);
        context = this;
        lblQap = findViewById(R.id.lblQap);
        lblQap.setText(AppUtils.getAppTitle(context));

        Intent it = getIntent();

        if (it != null)
        {
            Bundle b = it.getExtras();

            if (b != null) {
                // A missing key keeps the "" default, so the order URL never carries "null".
                notId = b.getString("notId", "");
                ref = b.getString("ref", "");
                internalAccess = b.getBoolean("internalAccess");
            }
        }

        String baseURL = AppConfig.getInstance().useDevServer ?
                "https://dev-tunnel.example" :
                "https://pagamento.app.example";
        // Host used to decide which links stay inside the WebView.
        final String baseHost = Uri.parse(baseURL).getHost();

        // The WebView is hidden while a page loads. When a page finishes, the image is hidden and
        // the WebView is shown.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                imagePagSeguro.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Pages with an invalid certificate are never loaded
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Only https links on the payment host load in the WebView; everything else goes
                // to an outside app. Both paths return true, so the WebView never navigates on its
                // own, and a link no app can open is simply dropped.
                if ("https".equalsIgnoreCase(uri.getScheme()) && baseHost != null && baseHost.equalsIgnoreCase(uri.getHost())) {
                    webView.loadUrl(url);
                    return true;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        // JavaScript is on for the page and its bridge, while pages loaded from files cannot reach
        // other files or other origins.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Clearing the cache makes each visit fetch the order page fresh.
        webView.clearCache(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        String ip = AppUtils.getLocalIpAddress(context);
        Date currentTime = new Date();
        // Time of the visit as ddMMyyyyHHmmss, sent as the r parameter.
        SimpleDateFormat format2 = new SimpleDateFormat("ddMMyyyyHHmmss");
        String dataFormatada = format2.format(currentTime);

        appConfig = new UserSession(context).getUser();

        // Without a session user whose term number is above zero, no order URL can be built. The
        // user is sent to the privacy terms screen and the page is never loaded.
        if (appConfig == null || appConfig.getTermNumber() == null || appConfig.getTermNumber() <= 0) {
            startActivity(new Intent(context, TermoPrivacidadeActivity.class));
            finish();
            return;
        }

        String pagamentoURL = baseURL;

        // Loads the order page half a second later on the main thread. Extras that were absent are
        // sent as empty values.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(pagamentoURL + "/order" +
                        "?id=" + appConfig.getTermNumber() +
                        "&ip=" + ip +
                        "&r=" + dataFormatada +
                        "&v=" + AppUtils.getAppVersion(context) +
                        "&n=" + notId +
                        "&ref=" + ref);
            }
        }, 500);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_pagamento, menu);
        // Retitles the first menu item as SAIBA MAIS in green.
        MenuItem item = menu.getItem(0);
        SpannableString spanString = new SpannableString("SAIBA MAIS");
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.verde)), 0, spanString.length(), 0);
        item.setTitle(spanString);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The mais item does nothing itself. Any id not listed here, including the up arrow,
        // behaves like back.
        switch(item.getItemId()) {
            case R.id.nav_cobranca:
                Intent it = new Intent(getBaseContext(), EntendaCobrancaActivity.class);
                startActivity(it);
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                break;
            case R.id.nav_beneficios:
                it = new Intent(getBaseContext(), BeneficiosActivity.class);
                startActivity(it);
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left);
                break;
            case R.id.mais:
                break;
            default:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs the page's resumePagamento function each time the screen comes back to the
        // foreground.
        webView.evaluateJavascript("resumePagamento();", null);
    }
}
