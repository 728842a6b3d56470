/*
 * Turns one backend call into one object. ask builds the form, posts it through HttpHelper and
 * reads the JSON body with Gson, folding every failure into error so callers get a result either
 * way. askAsync runs ask on a new thread and delivers the result on the main thread, where callers
 * branch on isOk and isNetworkError.
 */
package com.tornevel.sdk.request;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.tornevel.sdk.PPSdkListener;
import com.tornevel.sdk.session.SdkManager;
import com.tornevel.sdk.utils.Logger;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The backend's answer {code, msg, data}, or the network failure that kept it from arriving.
 * code 0 is success; any other code is a refusal and msg says why.
 */
class ApiResult {

    interface Callback {
        void onResult(ApiResult result);
    }

    private static final Gson GSON = new Gson();

    int code;
    String msg;
    JsonElement data;
    /**
     * transient keeps Gson from reading it, so only the failure path sets it.
     */
    transient IOException error;

    /**
     * Sends the app id and the given key/value pairs to the endpoint and waits for the answer.
     * Call it on a background thread.
     */
    static ApiResult ask(Context context, String name, String... pairs) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("appId", SdkManager.getInstance().getAppId());
        // Pairs are read as key, value; an odd trailing key is dropped, so ("a","1","b") sends
        // appId and a=1 only.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            fields.put(pairs[i], pairs[i + 1]);
        }
        // A one-slot array lets the listener, which is called on this thread before post returns,
        // hand the result out.
        final ApiResult[] out = new ApiResult[1];
        HttpHelper.post(context, name, fields, new PPSdkListener.IHttpListener() {
            @Override
            public void requestSuccess(String body) {
                try {
                    out[0] = GSON.fromJson(body, ApiResult.class);
                } catch (JsonParseException e) {
                    out[0] = null;
                }
                // An empty or unreadable answer counts as a network failure.
                if (out[0] == null) {
                    requestFail(new IOException("unreadable answer from " + name + ": " + body));
                }
            }

            @Override
            public void requestFail(IOException e) {
                out[0] = new ApiResult();
                out[0].error = e;
            }
        });
        // out[0] is filled by now: the success path either parsed a result or fell through to
        // requestFail.
        Logger.debug(name + " -> " + out[0].describe());
        return out[0];
    }

    /**
     * As ask, on a new background thread; the callback runs on the main thread.
     */
    static void askAsync(final Context context, final String name, final Callback callback, final String... pairs) {
        new Thread(() -> {
            final ApiResult result = ask(context, name, pairs);
            SdkManager.getInstance().runOnMainThread(() -> callback.onResult(result));
        }).start();
    }

    boolean isOk() {
        // A network failure leaves code at its default 0, so code alone would pass it; the error
        // check rules that out.
        return error == null && code == 0;
    }

    boolean isNetworkError() {
        return error != null;
    }

    /** The server's msg for a refusal, the exception for a network failure. */
    String message() {
        return error != null ? error.toString() : msg;
    }

    /** data read as the given type; null when the answer had none. */
    <T> T data(Class<T> type) {
        return GSON.fromJson(data, type);
    }

    private String describe() {
        return error != null ? error.toString() : "code " + code + " " + (code == 0 ? data : msg);
    }
}
