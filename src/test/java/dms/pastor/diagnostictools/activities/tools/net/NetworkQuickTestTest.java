/*
 * Tests the quick connection screen against a local HTTP server whose address is passed through
 * the homepage system property. Each test opens the screen from the Tools menu and clicks start.
 * It then polls the main looper while the worker thread downloads, until the status reads "Test
 * finished.", and checks the result's text and colour. Other tests cover a closed port, a late
 * answer from a test that a network change aborted, and the offline state.
 */
package dms.pastor.diagnostictools.activities.tools.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import dms.pastor.diagnostictools.R;
import dms.pastor.diagnostictools.activities.menu.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkQuickTestTest {

    private HttpServer server;

    @After
    public void tearDown() {
        // The system property and the server outlive a single test, so both are cleared here even
        // when an assertion has failed.
        System.clearProperty("homepage");
        if (server != null) {
            server.stop(0);
        }
    }

    // A local server standing in for the homepage; it answers every request with the given page.
    private String startServer(final String page) throws Exception {
        // Port 0 lets the system choose a free port, and the real port is read back from the bound
        // address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = page.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private NetworkQuickTest openFromTools() {
        Tools tools = Robolectric.buildActivity(Tools.class).setup().get();
        tools.findViewById(R.id.network_test_radio).performClick();
        Intent intent = shadowOf(tools).getNextStartedActivity();
        assertEquals(NetworkQuickTest.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NetworkQuickTest.class, intent).setup().get();
    }

    // Starts the test and lets the main looper handle the worker's message once it arrives.
    private TextView runTest(NetworkQuickTest activity) throws InterruptedException {
        activity.findViewById(R.id.networkTestStartButton).performClick();
        return waitForTheResult(activity);
    }

    private TextView waitForTheResult(NetworkQuickTest activity) throws InterruptedException {
        TextView status = activity.findViewById(R.id.networkStatusText);
        // Polls for up to 200 × 50 ms, about ten seconds, and idles the main looper each time so
        // that the worker's posted result is handled.
        for (int i = 0; i < 200 && !"Test finished.".contentEquals(status.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Test finished.", status.getText().toString());
        return activity.findViewById(R.id.networkTestResultText);
    }

    @Test
    public void quickTestDownloadsTheHomepage() throws Exception {
        System.setProperty("homepage", startServer("hello from the test server"));
        NetworkQuickTest activity = openFromTools();
        assertEquals("YES", ((TextView) activity.findViewById(R.id.networkStateText)).getText().toString());
        // Robolectric's default active network is a connected mobile one, so the screen shows YES
        // and the mobile type.
        assertEquals(activity.getString(R.string.net_type_mobile),
                ((TextView) activity.findViewById(R.id.networkConnectionTypeText)).getText().toString());

        TextView result = runTest(activity);
        assertTrue(result.getText().toString().contains("hello from the test server"));
        assertEquals(activity.getResources().getColor(R.color.ok), result.getCurrentTextColor());
    }

    @Test
    public void failedConnectionIsShownAsFailed() throws Exception {
        String address = startServer("unused");
        // Stopping the server at once leaves an address on which nothing listens, so the download
        // fails with a connection error.
        server.stop(0);
        server = null;
        System.setProperty("homepage", address);
        NetworkQuickTest activity = openFromTools();

        TextView result = runTest(activity);
        assertTrue(result.getText().toString().startsWith("Unable to download data from " + address));
        assertEquals(activity.getResources().getColor(R.color.error), result.getCurrentTextColor());
    }

    @Test
    public void lateResultOfAnAbortedTestLeavesTheNextTestRunning() throws Exception {
        // One latch for each request: request 0 belongs to the aborted test and request 1 to the
        // restarted one. Each handler blocks until its latch is released.
        CountDownLatch[] answer = {new CountDownLatch(1), new CountDownLatch(1)};
        AtomicInteger requests = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getAndIncrement gives each incoming request its index, so the answer body shows
            // which test asked for it.
            int request = requests.getAndIncrement();
            try {
                answer[request].await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            byte[] body = ("page " + request).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("homepage", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // A network change aborts the first test, a second one starts, then the first one's answer comes.
        NetworkQuickTest activity = openFromTools();
        activity.findViewById(R.id.networkTestStartButton).performClick();
        // The connectivity broadcast aborts the running test, and idling delivers it before the
        // second start click.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.networkTestStartButton).performClick();

        answer[0].countDown();
        // Gives the late first answer about a second to arrive and be handled before the test
        // checks that it was ignored.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView result = activity.findViewById(R.id.networkTestResultText);
        assertFalse(result.getText().toString().contains("page 0"));
        // The dialog is still showing, so the second test is still treated as running despite the
        // first test's answer.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        answer[1].countDown();
        assertTrue(waitForTheResult(activity).getText().toString().contains("page 1"));
    }

    @Test
    public void offlineDisablesTheTest() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen show NO and disable the start button.
        shadowOf(cm).setActiveNetworkInfo(null);
        NetworkQuickTest activity = openFromTools();
        assertEquals("NO", ((TextView) activity.findViewById(R.id.networkStateText)).getText().toString());
        assertFalse(((Button) activity.findViewById(R.id.networkTestStartButton)).isEnabled());
    }
}
