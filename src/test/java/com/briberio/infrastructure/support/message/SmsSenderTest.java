/*
 * Runs a loopback JDK HTTP server that records each request body and answers 200 with "{}", then
 * drives SmsSender against it. A batch send must post one JSON request per number, carrying
 * number, content, code, product and memo under "data", and return the numbers sent. An empty or
 * null list posts nothing. A number whose request fails is left out of the result.
 */
package com.briberio.infrastructure.support.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.util.StreamUtils;

public class SmsSenderTest {
    /**
     * Synchronized because the server's handler thread adds bodies while the test thread reads
     * them.
     */
    private static final List<String> bodies = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer gateway;

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        gateway.createContext("/", exchange -> {
            bodies.add(StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            // The length 2 is the byte count of the "{}" written below.
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{}".getBytes(StandardCharsets.UTF_8));
            }
        });
        gateway.start();
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop(0);
    }

    @Before
    public void clear() {
        bodies.clear();
    }

    /**
     * Pool and retry sizes as in CustomizeCloseableHttpClientTest: the client is shared.
     */
    private static SmsSender sender(int port) {
        // Pool and retry sizes match the shared client's; 7, 42L and "memo" come back in each body
        // as code, product and memo.
        SmsSender sender = new SmsSender("http://127.0.0.1:" + port + "/sms", port, 10, 5, 2, 7, 42L, "memo");
        // Each sender is initialised before it sends.
        sender.init();
        return sender;
    }

    @Test
    public void batchPostsOneRequestPerNumberAndReturnsTheNumbersSent() {
        SmsSender sender = sender(gateway.getAddress().getPort());

        assertEquals(Arrays.asList("111", "222"), sender.sendMessage("subject", "你好", Arrays.asList("111", "222")));
        assertEquals(2, bodies.size());
        // Numbers are posted in list order, so the second body belongs to "222".
        JSONObject data = JSON.parseObject(bodies.get(1)).getJSONObject("data");
        assertEquals("222", data.getString("mobileNum"));
        assertEquals("你好", data.getString("content"));
        assertEquals(7, data.getIntValue("code"));
        assertEquals(42L, data.getLongValue("product"));
        assertEquals("memo", data.getString("memo"));

        // In this single-number overload the second argument ends up as mobileNum, so "333" lands
        // in the third body.
        sender.sendMessage("subject", "333", "single");
        assertEquals("333", JSON.parseObject(bodies.get(2)).getJSONObject("data").getString("mobileNum"));
    }

    @Test
    public void nothingToSendOrAFailedRequestLeavesTheNumberOut() throws Exception {
        SmsSender sender = sender(gateway.getAddress().getPort());
        assertTrue(sender.sendMessage("subject", "text", Collections.<String>emptyList()).isEmpty());
        // The cast picks the List overload for null.
        assertTrue(sender.sendMessage("subject", "text", (List<String>) null).isEmpty());
        assertTrue(bodies.isEmpty());

        int closedPort;
        // Closing the socket frees the port, so a connection to it is refused. The failed send
        // then yields an empty list rather than an exception.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertTrue(sender(closedPort).sendMessage("subject", "text", Arrays.asList("444")).isEmpty());
    }
}
