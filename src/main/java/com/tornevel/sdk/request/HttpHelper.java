/*
 * Posts URL-encoded UTF-8 form fields to the server URL plus the endpoint name and reads the full
 * reply as text. Any IOException from connecting through reading goes to requestFail. Only a
 * completely read body reaches requestSuccess, and that call comes after the connection is closed.
 */
package com.tornevel.sdk.request;

import android.content.Context;

import com.tornevel.sdk.PPSdkListener;
import com.tornevel.sdk.utils.ConfigUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The one way the SDK talks to its backend: a form POST to the server URL + the endpoint name.
 */
public class HttpHelper {

    /**
     * Blocks until the answer is read, so call it on a background thread. The listener is called
     * on that same thread.
     */
    public static void post(Context context, String name, Map<String, String> fields, PPSdkListener.IHttpListener listener) {
        String body;
        HttpURLConnection conn = null;
        try {
            // An empty server URL leaves just the endpoint name, which new URL rejects with
            // MalformedURLException, an IOException, so it reaches requestFail.
            conn = (HttpURLConnection) new URL(ConfigUtils.getServerUrl(context) + name).openConnection();
            // Allows 10 s to connect and 15 s for reads; running out throws
            // SocketTimeoutException, which is also reported as a failure.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(encode(fields).getBytes("UTF-8"));
            }
            // A status other than 2xx makes getInputStream throw, which counts as a network failure.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                // Reads 4 KB chunks until -1, so a reply of any length is kept whole.
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buf.write(chunk, 0, n);
                }
                body = buf.toString("UTF-8");
            }
        } catch (IOException e) {
            listener.requestFail(e);
            return;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Called outside the try, so an exception thrown by the listener is not mistaken for a
        // network failure.
        listener.requestSuccess(body);
    }

    private static String encode(Map<String, String> fields) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // Pairs are joined with & and each part is encoded, so x="b c" becomes x=b+c.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A missing value is sent as an empty field.
            String value = field.getValue() == null ? "" : field.getValue();
            sb.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return sb.toString();
    }
}
