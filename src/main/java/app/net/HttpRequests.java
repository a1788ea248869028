/*
 * Static entry points that send a map of parameters to a path as GET or POST. A request either
 * runs on an AsyncTask while the caller blocks for the result, or runs synchronously on the
 * caller's thread. Any method string other than "GET" is sent as POST.
 */
package app.net;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class HttpRequests {
    /**
     * 60000 ms, one minute.
     */
    private static int DEFAULT_TIMEOUT = 60000;

    public static String post(Context context, String path, HashMap map) throws InterruptedException, ExecutionException, TimeoutException {
        return request(context, path, map, "POST", DEFAULT_TIMEOUT);
    }

    public static String postWithTimeout(Context context, String path, HashMap map, int timeout) throws InterruptedException, ExecutionException, TimeoutException {
        return request(context, path, map, "POST", timeout);
    }

    public static String request(Context context, String path, HashMap map, String method, int timeout) throws InterruptedException, ExecutionException, TimeoutException {
        if (method.equals("GET")) {
            // The same timeout bounds the connect, the read and the wait in get, which throws
            // TimeoutException if the task has not finished in time.
            return (String) new GetTask(context, path, timeout).execute(new HashMap[]{map}).get((long) timeout, TimeUnit.MILLISECONDS);
        }
        return (String) new PostTask(context, path, timeout).execute(new HashMap[]{map}).get((long) timeout, TimeUnit.MILLISECONDS);
    }

    public static String postQuick(Context context, String path, HashMap map) {
        return requestQuick(context, path, map, "POST");
    }

    public static String requestQuick(Context context, String path, HashMap map, String method) {
        if (method.equals("GET")) {
            // Runs the request directly on the calling thread, with no AsyncTask and no separate
            // wait limit.
            return new GetTask(context, path, DEFAULT_TIMEOUT).sendGet(map);
        }
        return new PostTask(context, path, DEFAULT_TIMEOUT).sendPost(map);
    }
}
