/*
 * Exercises Api.findOne end to end against a throwaway local HTTP server under Robolectric. serve
 * starts a loopback server that answers every path with one fixed body and records the last query
 * string. call fires findOne, then idles the main looper until a callback writes its outcome as a
 * string. The single test walks four outcomes in order: code 0 success, nonzero code error, an
 * unparsable body, and a stopped server.
 */
package com.taltanix.daijia.consumer.snltzcclient.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taltanix.daijia.consumer.snltzcclient.data.ShenBuOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    private String query;

    /** 回调结果："success"/"error:消息"/"connErr" */
    private String call(String urlHost, long orderId) throws InterruptedException {
        // A one-element array lets the anonymous callback store a result that this method reads
        // after the wait loop.
        final String[] result = {null};
        Api.getInstance().findOne(urlHost, orderId, new Api.ApiCallbackJson1() {
            @Override
            public void doSuccess(JsonElement data) {
                ShenBuOrder order = new Gson().fromJson(data, ShenBuOrder.class);
                assertNotNull(order);
                order.setType(1);
                // Confirms the callback ran on the main looper, where Api posts it.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                result[0] = "success " + data;
            }

            @Override
            public void doError(String message) {
                result[0] = "error " + message;
            }

            @Override
            public void connErr() {
                result[0] = "connErr";
            }
        });
        // Waits at most 500 rounds of 10 ms, about five seconds. Each round runs pending
        // main-looper tasks so the callback posted from Api's worker thread can execute. A null
        // return means no callback fired in time.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return result[0];
    }

    private HttpServer serve(final String answer) throws IOException {
        // Port 0 lets the system pick a free port; host reads the real one back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Saved so a test can check the exact query findOne sent, such as orderId=42.
                query = exchange.getRequestURI().getQuery();
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    private static String host(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/daijia/findOne?";
    }

    @Test
    public void findOneAnswers() throws Exception {
        HttpServer server = serve("{\"code\":0,\"data\":{\"type\":0},\"message\":\"ok\"}");
        try {
            assertEquals("success {\"type\":0}", call(host(server), 42));
            assertEquals("orderId=42", query);
        } finally {
            server.stop(0);
        }
        server = serve("{\"code\":1,\"message\":\"订单不存在\"}");
        try {
            assertEquals("error 订单不存在", call(host(server), 43));
        } finally {
            server.stop(0);
        }
        // Not JSON, so parsing fails inside Api.get and the callback sees connErr rather than an
        // error message.
        server = serve("<html>");
        try {
            assertEquals("connErr", call(host(server), 44));
        } finally {
            server.stop(0);
        }
        // That server is already stopped, so the connection itself fails and again yields connErr.
        assertEquals("connErr", call(host(server), 45));
    }
}
