/*
 * Sends an HTTP POST to one of two configured API base URLs, chosen from the request path, with
 * the caller's map as a URL-encoded form body. It runs either through AsyncTask, where
 * doInBackground hands its array to sendPost, or by a direct call. Network-level failures return
 * "socketTimeout" and other I/O failures return null. The client is shut down after each call.
 */
package app.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.util.AppConfig;
import util.AppUtils;

import io.sentry.Sentry;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.impl.client.DefaultHttpClient;

import org.apache.http.message.BasicNameValuePair;

import org.apache.http.client.HttpClient;

import org.apache.http.params.BasicHttpParams;

import org.apache.http.params.HttpConnectionParams;

import org.apache.http.client.entity.UrlEncodedFormEntity;

import org.apache.http.client.methods.HttpPost;

public class PostTask extends AsyncTask {
    private final String TAG = "Consulta";
    private Context context;
    private String path;
    private int timeout;

    public PostTask(Context context, String path, int timeout) {
        this.context = context;
        this.path = path;
        this.timeout = timeout;
    }

    public final String sendPost(HashMap... paramMaps) {
        String apiUrl;
        // Only the "/db" prefix selects the API URL here; the five service paths in the switch
        // below are then moved to it as well.
        if (this.path.startsWith("/db")) {
            apiUrl = AppConfig.getApiUrl();
        } else {
            apiUrl = AppConfig.getServiceApiUrl();
        }
        String requestPath = this.path;
        requestPath.hashCode();
        switch (requestPath) {
            case "/service/sincronizaNoticias":
            case "/service/consultaNotificacaoUsuario":
            case "/service/consultaBanco":
            case "/service/consultaFaleConoscoRespondidos":
            case "/service/consultaAlerta":
                apiUrl = AppConfig.getApiUrl();
                break;
        }
        BasicHttpParams httpConfig = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpConfig, this.timeout);
        HttpConnectionParams.setSoTimeout(httpConfig, this.timeout);
        HttpClient httpClient = new DefaultHttpClient(httpConfig);
        Log.i("Consulta", apiUrl + this.path);
        HttpPost httpPostRequest = new HttpPost(apiUrl + this.path);
        try {
            ArrayList arrayList = new ArrayList();
            // Only the first map is used, and each key and value must be a String, since any other
            // type throws ClassCastException, which none of the catches below handle.
            for (Iterator iterator = paramMaps[0].entrySet().iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();
                arrayList.add(new BasicNameValuePair((String) entry.getKey(), (String) entry.getValue()));
            }
            httpPostRequest.setEntity(new UrlEncodedFormEntity(arrayList));
            // The body is decoded before the finally block shuts the connection manager down.
            return AppUtils.decodeBody(httpClient.execute(httpPostRequest));
        } catch (SocketTimeoutException | UnknownHostException | SocketException | SSLException e) {
            return "socketTimeout";
        } catch (IOException e) {
            Sentry.captureException(e);
            return null;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Passes the result to AsyncTask's base onPostExecute, which runs on the main thread;
     * subclasses can override this to receive it.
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
        return sendPost((HashMap[]) objects);
    }
}
