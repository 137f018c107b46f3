/*
 * Checks the failure messages of NetUtils.testConnection, which downloads from the address in the
 * homepage system property. A 404 reply and a stopped server both fail, with the status code or
 * the exception class in parentheses.
 */
package dms.pastor.diagnostictools.cdo.utils;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.net.InetSocketAddress;

import dms.pastor.diagnostictools.cdo.Result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NetUtilsTest {

    @After
    public void clearHomepage() {
        System.clearProperty("homepage");
    }

    @Test
    public void connectionTestFailsWhenThePageIsMissingOrTheServerIsGone() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A response length of -1 means that no body is sent.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("homepage", address);

        Result missing = NetUtils.testConnection();
        assertFalse(missing.isSuccess());
        assertEquals("Unable to download data from " + address + " (HTTP 404).", missing.getMessage());

        server.stop(0);
        Result gone = NetUtils.testConnection();
        assertFalse(gone.isSuccess());
        // Only the java.net prefix of the exception name is checked, because the exact connection
        // exception can vary.
        assertTrue(gone.getMessage(), gone.getMessage().startsWith("Unable to download data from " + address + " (java.net."));
    }
}
