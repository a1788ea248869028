/*
 * Shows the user's subscription page in a WebView whose WebViewClient fetches every GET request
 * itself through OkHttp. onCreate sets up the toolbar and title and schedules a loading dialog. It
 * builds the page address from the dev or production base plus the device's local IP, installs the
 * client and a JavaScript bridge, then does one of two things. If the session user has a positive
 * term number, it loads the page after a delay; otherwise it opens TermoPrivacidadeActivity and
 * finishes. Each fetch sets the shared unauthorized flag, which onPageFinished reads to swap the
 * WebView for an image. onResume calls the page's resumePagamento function.
 */
package gf.qapmultas.novoLayout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.AppConfig;
import util.AppUtils;
import app.util.UserSession;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import gf.qapmultas.R;
import gf.qapmultas.TermoPrivacidadeActivity;
import gf.qapmultas.util.WebAppInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.model.Term;

public class AssinaturaActivity extends AppCompatActivity
{
    Toolbar toolbar;
    private WebView webView;

    TextView qapLabel;

    Term subscription;
    ProgressDialog loadingDialog;

    private ImageView noInternetImage;

    Context context;
    private String subscriptionUrl;

    /**
     * Each fetch that gets a response overwrites this flag, so onPageFinished sees the status of
     * the most recent intercepted request, not necessarily the main page.
     */
    Boolean unauthorized = false;

    @Override
    public void onBackPressed()
    {
        // Back first walks the WebView's own history; only when there is none does it close the
        // screen with the right-slide animation.
        if(webView.canGoBack() == true)
        {
            webView.goBack();
        } else {
            this.finish();
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assinatura);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        webView = (WebView) findViewById(R.id.webview);
        noInternetImage = (ImageView) this.findViewById(R.id.imageSemInternet);

        context = this;

        qapLabel = (TextView) findViewById(R.id.lblQap);
        qapLabel.setText(AppUtils.getAppTitle(context));

        // The dialog appears only if loading lasts past 500 ms. The isFinishing check covers the
        // privacy-terms branch below, which calls finish() synchronously before this runs, so no
        // dialog is shown then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(loadingDialog == null && !isFinishing()) {
                    loadingDialog = new ProgressDialog(context);
                    loadingDialog.setMessage("Carregando informações de sua assinatura...");
                    loadingDialog.show();
                }
            }
        }, 500);

        subscription = new UserSession(context).getUser();
        // AppConfig's useDevServer flag picks the base; the path and the device's local IP as the
        // "ip" query parameter are then appended to it.
        subscriptionUrl = AppConfig.getInstance().useDevServer ? ("https://dev-tunnel.example") : "https://payments.example";
        subscriptionUrl += "/subscription?ip=" + AppUtils.getLocalIpAddress(context);
        // The host is extracted once and captured by the client below, so every isSubscriptionPage
        // check compares against this one value.
        final String subscriptionHost = Uri.parse(subscriptionUrl).getHost();

        webView.setWebViewClient(new WebViewClient()
        {
            // Only HTTPS addresses on the subscription host are the app's own pages
            private boolean isSubscriptionPage(String url)
            {
                // The URL is trimmed before parsing and both parts are compared
                // case-insensitively; an http address on the same host still fails the scheme
                // test.
                Uri uri = Uri.parse(url.trim());
                return "https".equalsIgnoreCase(uri.getScheme()) && subscriptionHost.equalsIgnoreCase(uri.getHost());
            }

            private WebResourceResponse fetchResource(String url, String httpMethod)
            {
                return fetchResourceWithHeaders(url, httpMethod, new HashMap<>());
            }

            // Loads GET requests itself so the API key header can be attached to the app's own pages
            private WebResourceResponse fetchResourceWithHeaders(String url, String httpMethod, Map requestHeaders)
            {
                // Returning null hands the request back to the WebView, so POST and other non-GET
                // requests go out without the API key header.
                if(!httpMethod.equals("GET")) {
                    return null;
                }

                // Favicon requests are left to the WebView.
                if (url.endsWith("favicon.ico")) {
                    return null;
                }

                // SVG files are also left to the WebView and never pass through OkHttp.
                if (url.endsWith(".svg")) {
                    return null;
                }

                try {
                    OkHttpClient client = new OkHttpClient();

                    Request.Builder requestBuilder = new Request.Builder()
                            .url(url.trim());
                    if (isSubscriptionPage(url)) {
                        // The key value is the session user's getDueDate(); requests to other
                        // hosts carry only the headers the WebView supplied.
                        requestBuilder.addHeader("x-apikey", subscription.getDueDate());
                    }

                    // The WebView's own request headers are copied onto the OkHttp request; the
                    // raw Map is cast to string entries.
                    for(Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>)requestHeaders.entrySet()) {
                        requestBuilder.addHeader(entry.getKey(), entry.getValue());
                    }

                    Response response = client
                            .newCall(requestBuilder.build())
                            .execute();

                    // A 401 or 403 sets the flag, and any other status code clears it.
                    unauthorized = response.code() == 401 || response.code() == 403;
                    // The MIME type is left null; the encoding comes from the content-encoding
                    // header, with "utf-8" as the default. The body stream is passed to the
                    // WebView to read.
                    return new WebResourceResponse(null, response.header("content-encoding", "utf-8"), response.body().byteStream());
                } catch (Exception e) {
                    // Any failure, whether network or parsing, returns null so the WebView
                    // attempts the load itself.
                    return null;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                // The dialog can still be null if the page finished before the 500 ms runnable
                // created it.
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                if(unauthorized)
                {
                    // On a 401 or 403 the page is hidden and the no-internet image is shown in its
                    // place.
                    webView.setVisibility(View.GONE);
                    noInternetImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
            {
                super.onReceivedSslError(view, handler, error);

                // After the super call, a dialog is shown whose only button, "cancel", calls
                // handler.cancel().
                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                builder.setTitle("Erro no certificado SSL");

                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

                final android.app.Dialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url)
            {
                // The older single-argument overload always takes the GET path and has no original
                // headers to pass on.
                return fetchResource(url, "GET");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Links off the subscription host go to another app, away from the page's bridge
                if (isSubscriptionPage(url)) {
                    // Returning true in both branches means the WebView never navigates on its
                    // own. Subscription-host links are reloaded through loadUrl, so they pass
                    // through the interceptor again.
                    webView.loadUrl(url);
                    return true;
                }
                try {
                    // If no app can handle the intent, the exception is printed and the click is
                    // ignored.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
            {
                // The newer overload passes the real method and headers, so non-GET requests are
                // handed back to the WebView.
                return fetchResourceWithHeaders(request.getUrl().toString(), request.getMethod(), request.getRequestHeaders());
            }
        });

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);

        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        // The cache is cleared on every creation, so resources are requested again through the
        // interceptor instead of being served from the cache.
        webView.clearCache(true);
        webView.setWebChromeClient(new WebChromeClient());
        // The bridge is exposed to page scripts under the name "Android".
        webView.addJavascriptInterface(new WebAppInterface(context), "Android");

        // A null user, a null term number or a term number of zero or less all take the
        // privacy-terms branch.
        if(subscription != null && subscription.getTermNumber() != null && subscription.getTermNumber().intValue() > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The page load runs after the same 500 ms delay as the loading dialog.
                    webView.loadUrl(subscriptionUrl);
                }
            }, 500);
        } else {
            final Intent intent = new Intent(context, TermoPrivacidadeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returns true without inflating any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, closes the screen with RESULT_OK.
        setResult(RESULT_OK, new Intent());
        this.finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_out_right);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, including the first one right after onCreate, before the
        // delayed page load has started; the script's result is discarded.
        webView.evaluateJavascript("resumePagamento();", null);
    }
}
