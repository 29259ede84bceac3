/*
 * Starts a local HttpServer on the loopback address and checks WnsClient.sendHttpRequest against
 * it. A 200 reply returns its body and length, and any other status becomes a WnsHttpException
 * carrying code 1002. setUp starts a fresh server before each test and tearDown stops it.
 */
package com.tencent.qgame.wns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.tencent.qgame.live.LiveBackendTestBase;
import com.tencent.qgame.wns.exception.WnsHttpException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WnsHttpTest extends LiveBackendTestBase {

    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Only the path "/hello" gets 200; any other path gets 404 with the same kind of body.
            boolean found = exchange.getRequestURI().getPath().equals("/hello");
            // The body echoes the request method and the X-Player header, e.g. "POST hello alice",
            // which shows that both were sent.
            byte[] body = (exchange.getRequestMethod() + " hello " + exchange.getRequestHeaders().getFirst("X-Player"))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Every request built here carries the header X-Player: alice.
     */
    private static HttpRequestMsg request(String url) {
        HttpRequestMsg msg = new HttpRequestMsg();
        msg.url = url;
        msg.requestPropertys.put("X-Player", "alice");
        return msg;
    }

    @Test
    public void okGivesTheBody() throws Throwable {
        HttpRequestMsg msg = request(base + "/hello");
        msg.method = "POST";
        HttpResponseMsg rsp = await(WnsClient.getInstance().sendHttpRequest(msg));
        assertEquals(200, rsp.httpCode);
        assertEquals("POST hello alice", rsp.content);
        // The body is ASCII, so contentLen equals the string length, 16 for "POST hello alice".
        assertEquals(rsp.content.length(), rsp.contentLen);
    }

    @Test
    public void otherCodeIsError1002() throws Throwable {
        try {
            await(WnsClient.getInstance().sendHttpRequest(request(base + "/missing")));
            fail("a 404 passed");
        } catch (WnsHttpException e) {
            // A 404 gives code 1002, and the message includes the status as "httpCode=404".
            assertEquals(1002, e.getErrorCode());
            assertTrue(e.getErrorMsg(), e.getErrorMsg().contains("httpCode=404"));
        }
    }
}
