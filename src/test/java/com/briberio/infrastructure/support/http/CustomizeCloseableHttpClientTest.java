/*
 * Checks that CustomizeCloseableHttpClient hands out one client per process and how its retries
 * treat failures. attempts runs a loopback server that counts accepted connections, reads a
 * request and then either closes without answering or resets. Each try opens a new connection, so
 * the count equals the tries. A POST with no response and a GET that is reset are each tried
 * MAX_TRY_TOTAL + 1 times, while a POST that is reset is tried once.
 */
package com.briberio.infrastructure.support.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.junit.Test;

public class CustomizeCloseableHttpClientTest {
    /**
     * SmsSenderTest asks for the same settings, since only the first call in the process counts.
     */
    private static final int MAX_TRY_TOTAL = 2;

    private static CloseableHttpClient client() {
        // Only the first getInstance call in the process decides pool sizes and retries, so every
        // caller passes these same values.
        return CustomizeCloseableHttpClient.getInstance(10, 5, MAX_TRY_TOTAL);
    }

    @Test
    public void oneInstancePerProcess() {
        // Asking again with other values returns the very same object, so later arguments are
        // ignored.
        assertSame(client(), CustomizeCloseableHttpClient.getInstance(1, 1, 0));
    }

    @Test(timeout = 20000)
    public void noResponseIsRetriedAndOtherFailuresOnlyWithoutABody() throws Exception {
        // With MAX_TRY_TOTAL 2 that is the first try plus two retries, three connections.
        assertEquals(MAX_TRY_TOTAL + 1, attempts(true, false));
        assertEquals(MAX_TRY_TOTAL + 1, attempts(false, true));
        assertEquals(1, attempts(true, true));
    }

    /**
     * Counts the connections a request makes to a local socket that reads it and then closes
     * without answering, or resets the connection.
     */
    private static int attempts(boolean post, boolean reset) throws Exception {
        AtomicInteger accepted = new AtomicInteger();
        // Port 0 lets the system pick a free port; binding to loopback keeps the server local.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                while (true) {
                    try (Socket socket = server.accept()) {
                        accepted.incrementAndGet();
                        InputStream in = socket.getInputStream();
                        // Reads what the client sent before failing the connection, so the failure
                        // comes while the client waits for a response.
                        in.read(new byte[8192]);
                        if (reset) {
                            // SO_LINGER with zero time makes the close below send a reset instead
                            // of an orderly end of stream.
                            socket.setSoLinger(true, 0);
                        } else {
                            // Half-closing sends end of stream with no response bytes, then the
                            // loop drains input until the client closes its side.
                            socket.shutdownOutput();
                            while (in.read() != -1) {
                            }
                        }
                    } catch (IOException closed) {
                        // accept fails once the server socket is closed at the end of attempts,
                        // which ends this thread.
                        return;
                    }
                }
            }).start();
            String uri = "http://127.0.0.1:" + server.getLocalPort() + "/";
            HttpRequestBase request = post ? new HttpPost(uri) : new HttpGet(uri);
            if (post) {
                ((HttpPost) request).setEntity(new StringEntity("body"));
            }
            try {
                // The client keeps retrying until its limit and then throws IOException, having
                // opened one connection per try.
                client().execute(request).close();
                fail("the socket never answers");
            } catch (IOException expected) {
            }
        }
        return accepted.get();
    }
}
