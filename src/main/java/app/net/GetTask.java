/*
 * Sends an HTTP GET to one of two configured API base URLs, chosen from the request path, with the
 * caller's map appended as a query string and the current user's API key in the x-apikey header.
 * It can run on an AsyncTask, where doInBackground passes its parameter array straight to sendGet,
 * or be called directly. Network-level failures return the string "socketTimeout" and other
 * failures return null. The client's connections are shut down after every call.
 */
package app.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.util.AppConfig;
import util.AppUtils;
import app.util.UserSession;

import io.sentry.Sentry;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.impl.client.DefaultHttpClient;

import org.apache.http.client.HttpClient;

import org.apache.http.params.BasicHttpParams;

import org.apache.http.params.HttpConnectionParams;

import org.apache.http.client.methods.HttpGet;

public class GetTask extends AsyncTask {
    private final String TAG = "Consulta";
    private Context context;
    private String path;
    /**
     * Milliseconds, applied to both connecting and reading.
     */
    private int timeout;

    public GetTask(Context context, String path, int timeout) {
        this.context = context;
        this.path = path;
        this.timeout = timeout;
    }

    // Appends the entries of the first map to the URI's query string, each value percent-encoded
    private URI appendQuery(URI uri, HashMap[] paramMaps) throws URISyntaxException, UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        if (uri.getRawQuery() != null) {
            query.append(uri.getRawQuery());
        }
        // Only the first map is read, so at least one map must be passed or this throws
        // ArrayIndexOutOfBoundsException; a null value becomes the text "null".
        for (Iterator iterator = paramMaps[0].entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // The separator is left out only before the very first pair, so an existing query a=1
            // plus the map {b: x} yields a=1&b=x.
            if (query.length() != 0) {
                query.append("&");
            }
            query.append((String) entry.getKey());
            query.append("=");
            query.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        // With no existing query and an empty map, the rebuilt URI ends in a bare "?".
        return new URI(uri.getScheme() + "://" + uri.getRawAuthority() + uri.getRawPath() + "?" + query);
    }

    public final String sendGet(HashMap... paramMaps) {
        String baseUrl;
        // Example: "/service/consultaBanco" matches neither prefix, so it first gets the service
        // URL, and the switch below then moves it to the API URL.
        if (this.path.startsWith("/db") || this.path.startsWith("/inf-alert")) {
            baseUrl = AppConfig.getApiUrl();
        } else {
            baseUrl = AppConfig.getServiceApiUrl();
        }
        String requestPath = this.path;
        requestPath.hashCode();
        switch (requestPath) {
            case "/service/sincronizaNoticias":
            case "/service/consultaNotificacaoUsuario":
            case "/service/consultaBanco":
            case "/service/consultaFaleConoscoRespondidos":
            case "/service/consultaAlerta":
                baseUrl = AppConfig.getApiUrl();
                break;
        }
        BasicHttpParams httpConfig = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpConfig, this.timeout);
        HttpConnectionParams.setSoTimeout(httpConfig, this.timeout);
        HttpClient httpClient = new DefaultHttpClient(httpConfig);
        Log.i("Consulta", baseUrl + this.path);
        try {
            HttpGet getRequest = new HttpGet(appendQuery(new URI(baseUrl + this.path), paramMaps));
            // The key comes from the current session's user and is read anew on each request.
            getRequest.setHeader("x-apikey", new UserSession(this.context).getUser().getApiKey());
            // decodeBody runs before the finally block, so the response body is read while the
            // connection manager is still open.
            return AppUtils.decodeBody(httpClient.execute(getRequest));
        } catch (SocketTimeoutException | UnknownHostException | SocketException | SSLException e) {
            return "socketTimeout";
        } catch (IOException e) {
            Sentry.captureException(e);
            return null;
        } catch (URISyntaxException e) {
            Sentry.captureException(e);
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, after the return value has been computed, and releases this
            // call's own client.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Hands the string to AsyncTask's base onPostExecute, which runs on the main thread; a
     * subclass overriding this method receives the result there.
     */
    protected void deliverResult(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    public Object doInBackground(Object[] objects) {
        // The cast works when execute is given a HashMap array, as HttpRequests does, because
        // AsyncTask passes that same array here.
        return sendGet((HashMap[]) objects);
    }
}
