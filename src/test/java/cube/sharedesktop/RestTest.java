/*
 * Checks the service's two REST calls against a loopback HttpServer that logs each request URI and
 * answers 200 with whatever body answer holds at the time. The base URL property is set before
 * Engine.start, and ShareDesktopApi reads it each time a call is built, so every query and sync
 * reaches this server. Each test passes callback(), which appends a short result string, and waits
 * for one with awaitResult.
 */
package cube.sharedesktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import cube.data.api.ShareDesktopApi;
import cube.service.common.CubeCallback;
import cube.service.common.model.CubeError;
import cube.service.sharedesktop.ShareDesktopService;
import cube.service.sharedesktop.model.QueryShareDeskeTop;
import cube.service.sharedesktop.model.ShareDesktop;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The REST API's place is taken by a JDK HttpServer on loopback that answers as the API would. */
@RunWith(RobolectricTestRunner.class)
public class RestTest {

    /**
     * A 200 state with desktops 7 and 8, which callback() turns into "succeed [7, 8]".
     */
    private static final String DESKTOPS = "{\"state\":{\"code\":200,\"desc\":\"ok\"},"
            + "\"data\":{\"sds\":[{\"desktopId\":\"7\"},{\"desktopId\":\"8\"}]}}";

    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final Engine.Recorder listener = new Engine.Recorder();
    /**
     * Volatile because the server's handler thread reads it while the test thread swaps in failing
     * states.
     */
    private volatile String answer = DESKTOPS;
    private HttpServer server;
    private ShareDesktopService service;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port and backlog 0 the system default, so no fixed port is needed.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(ShareDesktopApi.BASE_URL_SETTING,
                "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/");
        service = Engine.start();
        service.addListener(listener);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void queryAsksForTheIdsAndGivesTheDesktopsOfTheReply() throws Exception {
        service.queryShareDesktop(Arrays.asList(1L, 2L), callback());
        awaitResult();
        // Retrofit repeats the query name for each list element, one ids per id.
        assertEquals(Arrays.asList("/sharedesktop/query?ids=1&ids=2"), requests);
        assertEquals(Arrays.asList("succeed [7, 8]"), results);
    }

    @Test
    public void queryReportsAFailedStateToTheListenersAndTheCallbackAnUnreachableServerToTheCallbackAndAsksNothingForNoIds() throws Exception {
        // Neither an empty nor a null list sends a request or yields a result; only the later call
        // shows up in requests and results.
        service.queryShareDesktop(Collections.emptyList(), callback());
        service.queryShareDesktop(null, callback());

        answer = "{\"state\":{\"code\":500,\"desc\":\"down\"}}";
        service.queryShareDesktop(Arrays.asList(1L), callback());
        awaitResult();
        // A failed state reaches both the listener and the callback with the server's code and
        // desc.
        assertEquals(Arrays.asList("failed 500 down"), listener.events);
        assertEquals(Arrays.asList("failed 500 down"), results);
        assertEquals(1, requests.size());

        results.clear();
        // With the server stopped the call fails without a response; the code is 0 and the desc
        // depends on the connection error, so only the prefix is checked.
        server.stop(0);
        service.queryShareDesktop(Arrays.asList(1L), callback());
        awaitResult();
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("failed 0"));
        assertEquals(1, requests.size());
    }

    @Test
    public void syncAsksForTheSignedInUsersFirstTenAndGivesTheDesktopsOrFails() throws Exception {
        service.syncShareDesktop2(callback());
        awaitResult();
        // cubeId is the u0 that Engine.start signed in; page 0 and count 10 are fixed by the
        // service.
        assertEquals(Arrays.asList("/sharedesktop/sync?cubeId=u0&page=0&count=10"), requests);
        assertEquals(Arrays.asList("succeed [7, 8]"), results);

        results.clear();
        answer = "{\"state\":{\"code\":403,\"desc\":\"denied\"}}";
        service.syncShareDesktop2(callback());
        awaitResult();
        // Unlike query, a failed sync state reaches the callback with code 0, keeping only the
        // server's desc.
        assertEquals(Arrays.asList("failed 0 denied"), results);
    }

    private void awaitResult() throws InterruptedException {
        // Waits up to five seconds and returns quietly on timeout, leaving the assertions that
        // follow to report it.
        Engine.await(() -> !results.isEmpty(), 5000);
    }

    private <T> CubeCallback<T> callback() {
        return new CubeCallback<T>() {
            @Override
            public void onSucceed(T data) {
                // Accepts a QueryShareDeskeTop or a plain list of desktops, so one callback fits
                // both calls; ids are listed in reply order.
                List<ShareDesktop> sds = data instanceof QueryShareDeskeTop ? ((QueryShareDeskeTop) data).sds : (List<ShareDesktop>) data;
                List<String> ids = new ArrayList<>();
                sds.forEach(sd -> ids.add(sd.desktopId));
                results.add("succeed " + ids);
            }

            @Override
            public void onFailed(CubeError error) {
                results.add("failed " + error.code + " " + error.desc);
            }
        };
    }
}
