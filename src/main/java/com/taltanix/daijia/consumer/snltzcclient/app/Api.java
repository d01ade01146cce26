/*
 * Fetches one order over HTTP GET on a new background thread and reports the outcome on the main
 * thread through a three-way callback. get turns any I/O or parse failure, or a non-numeric code,
 * into null, which findOne reports as connErr. A code of 0 passes the "data" element to doSuccess.
 * Any other code passes the "message" string to doError.
 */
package com.taltanix.daijia.consumer.snltzcclient.app;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Api {

    private static final Api instance = new Api();
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread called findOne.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Api getInstance() {
        return instance;
    }

    /**
     * GET urlHost + "orderId=" + orderId，在子线程请求，在主线程回调
     */
    public void findOne(final String urlHost, final long orderId, final ApiCallbackJson1 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JsonObject answer = get(urlHost + "orderId=" + orderId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer == null) {
                            callback.connErr();
                        } else if (answer.get("code").getAsInt() == 0) {
                            callback.doSuccess(answer.get("data"));
                        } else {
                            callback.doError(answer.get("message").getAsString());
                        }
                    }
                });
            }
        }).start();
    }

    //连不上或读不懂返回null
    private static JsonObject get(String url) {
        try {
            // The request is sent when getInputStream is called, and an error status of 400 or
            // above makes that call throw IOException.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                JsonObject answer = JsonParser.parseReader(reader).getAsJsonObject();
                // A missing code gives a null primitive and a non-primitive code fails the cast.
                // Both are runtime exceptions caught below, as are syntax errors from a non-JSON
                // body.
                return answer.getAsJsonPrimitive("code").isNumber() ? answer : null;
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public interface ApiCallbackJson1 {
        void doSuccess(JsonElement data);

        void doError(String message);

        void connErr();
    }
}
