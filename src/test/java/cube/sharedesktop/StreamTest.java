/*
 * Streams frames from a local RemoteDesktopServer into the client and checks what gets drawn and
 * how joins and quits end. join points the client at the server by replying join-sd-ack with its
 * port, after which the listener gets SHARED; awaitDrawn then pulls frames into a 300 x 200
 * screen. A closed connection is seen only through a log message under tag fldyrd. The bitmap and
 * gzip helpers also serve RemoteViewTest.
 */
package cube.sharedesktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import cube.service.common.model.CubeErrorCode;
import cube.service.sharedesktop.ShareDesktopService;

import genie.core.net.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import remotedesktop.RemoteDesktopServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StreamTest {

    /**
     * The connect event for desktop 7, owned by o1, with the signed-in u0.
     */
    private static final String SHARED = "shared 7 o1 u0";

    private final RemoteDesktopServer desktop = new RemoteDesktopServer();
    private final Engine.Recorder listener = new Engine.Recorder();
    private ShareDesktopService service;

    @Before
    public void setUp() throws Exception {
        service = Engine.start();
        service.addListener(listener);
    }

    @After
    public void tearDown() {
        desktop.close();
    }

    @Test
    public void fullFrameComesInFragmentsAndIsDrawnInTheCellOfItsLabel() throws Exception {
        // Seeded noise barely compresses, so its gzip exceeds three fragments and the frame must
        // arrive in pieces.
        Bitmap image = noise(100, 100);
        byte[] gzip = gzipPng(image);
        assertTrue(gzip.length > 3 * RemoteDesktopServer.FRAGMENT_SIZE);
        desktop.addFrame("deskB02A01", gzip);
        join(desktop.start());

        // Grid B02 is 2 rows of 3 columns of 100 x 100; cell A01 is row 0, column 1.
        Bitmap screen = awaitDrawn(150, 50, image.getPixel(50, 50));
        assertTrue(listener.has(SHARED));
        // Every 7th pixel both ways, 15 x 15 samples, is compared with its place shifted 100 to
        // the right into column 1.
        for (int y = 0; y < 100; y += 7) {
            for (int x = 0; x < 100; x += 7) {
                assertEquals(image.getPixel(x, y), screen.getPixel(100 + x, y));
            }
        }
    }

    @Test
    public void differentialPagesAreEachDrawnInTheirOwnCell() throws Exception {
        desktop.addDifferentialFrames("diff",
                Arrays.asList(new byte[] {0, (byte) 0xB0, 0x2A, 0x00}, new byte[] {0, (byte) 0xB0, 0x2B, 0x02}),
                Arrays.asList(gzipPng(solid(Color.RED)), gzipPng(solid(Color.BLUE))));
        join(desktop.start());

        // The blue page comes second, so once it shows, the red one has arrived as well.
        Bitmap screen = awaitDrawn(250, 150, Color.BLUE);
        assertEquals(Color.RED, screen.getPixel(50, 50));
        assertEquals(Color.BLUE, screen.getPixel(250, 150));
    }

    @Test
    public void joinErrorsConnectNothingOrFail() throws Exception {
        // A successful ack without a host, then a failed ack: after the wait only the 404 failure
        // reaches the listener.
        Engine.reply("join-sd-ack", "{\"code\":200}", "{\"sd\":{\"desktopId\":\"7\",\"sharePort\":9,\"receivePort\":9}}");
        Engine.reply("join-sd-ack", "{\"code\":404,\"desc\":\"no desktop\"}", "{}");
        Thread.sleep(300);
        Engine.idle();
        assertEquals(Arrays.asList("failed 404 no desktop"), listener.events);

        listener.events.clear();
        ((ShareDesktopClient) service).onConnectionOpened(new Session(1L));
        Engine.await(() -> !listener.events.isEmpty(), 2000);
        assertEquals(Arrays.asList("failed " + CubeErrorCode.RemoteDeskTopNotExist.code + " RemoteDeskTopNotExist"),
                listener.events);
    }

    @Test
    public void quitAndDestroyAfterARefusedJoinDisconnectWithoutThrowing() throws Exception {
        // Quit and destroy arrive with no connection made; both must still be reported and no
        // thread may throw.
        List<Throwable> uncaught = Engine.uncaughtDuring(() -> {
            Engine.reply("join-sd-ack", "{\"code\":404,\"desc\":\"no desktop\"}", "{}");
            Engine.reply("quit-sd-ack", "{\"code\":200}", "{\"sd\":{\"desktopId\":\"7\"},\"from\":{\"cubeId\":\"u0\"}}");
            Engine.reply("destroy-sd-notify", "{\"code\":200}", "{\"sd\":{\"desktopId\":\"7\"},\"from\":{\"cubeId\":\"o1\"}}");
        });
        assertEquals(Arrays.asList("failed 404 no desktop", "quited 7 u0", "destroyed 7 o1"), listener.events);
        assertEquals(Arrays.asList(), uncaught);
    }

    @Test
    public void quitAckDisconnectsAndReportsTheQuit() throws Exception {
        join(desktop.start());
        Engine.await(() -> listener.has(SHARED), 5000);
        // reply idles before returning, so the quit event is there at once; the disconnect happens
        // later and is awaited.
        Engine.reply("quit-sd-ack", "{\"code\":200}", "{\"sd\":{\"desktopId\":\"7\"},\"from\":{\"cubeId\":\"u0\"}}");
        assertTrue(listener.has("quited 7 u0"));
        assertTrue(awaitClosed(3000));
    }

    @Test
    public void quitWithNoAckDisconnectsAfterFifteenSeconds() throws Exception {
        join(desktop.start());
        Engine.await(() -> listener.has(SHARED), 5000);
        service.quitDesktop("7");
        // Without an ack the connection stays open through the first 13 s and closes within the
        // next 5, between 13 and 18 s after the quit.
        assertFalse(awaitClosed(13000));
        assertTrue(awaitClosed(5000));
    }

    @Test
    public void renderEventsReachTheListener() {
        ShareDesktopClient client = (ShareDesktopClient) service;
        client.onExecute();
        client.onQueued();
        Engine.idle();
        // Both events are posted to the main thread and show only after idle, in call order.
        assertEquals(Arrays.asList("loading", "play"), listener.events);
    }

    private void join(int port) throws Exception {
        Engine.reply("join-sd-ack", "{\"code\":200}", "{\"sd\":{\"desktopId\":\"7\",\"owner\":{\"cubeId\":\"o1\"},"
                + "\"host\":\"127.0.0.1\",\"sharePort\":" + port + ",\"receivePort\":" + port + "}}");
    }

    private static boolean awaitClosed(long millis) throws InterruptedException {
        Engine.await(StreamTest::closed, millis);
        return closed();
    }

    private static boolean closed() {
        // A closed connection is visible only as this log line, so the check reads Robolectric's
        // captured logs.
        return ShadowLog.getLogsForTag("fldyrd").stream().anyMatch(log -> log.msg.startsWith("onConnectionClosed"));
    }

    /** Draws what the RemoteView's scheduler holds, as RemoteView.drawFrame does, until a pixel shows. */
    static Bitmap awaitDrawn(int x, int y, int color) throws InterruptedException {
        Bitmap buffer = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Bitmap screen = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        long end = System.currentTimeMillis() + 10000;
        while (screen.getPixel(x, y) != color && System.currentTimeMillis() < end) {
            // Waiting on false idles the main looper for 50 ms, giving the stream time to queue
            // frames.
            Engine.await(() -> false, 50);
            DrawTask task;
            // A pass may run several tasks, ending only on one in the EXECUTE state.
            do {
                task = DrawScheduler.getInstance().takeFrame(canvas, buffer);
                task.run();
            } while (task.getState() != DrawTask.DrawState.EXECUTE);
        }
        assertEquals(color, screen.getPixel(x, y));
        return screen;
    }

    static Bitmap noise(int width, int height) {
        // Seed 7 gives the same image on every run; alpha is forced full so each pixel is opaque
        // and compares exactly after decoding and drawing.
        Random random = new Random(7);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
            }
        }
        return bitmap;
    }

    static Bitmap solid(int color) {
        // 100 x 100 fills exactly one cell of the 3 x 2 grid.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static byte[] gzipPng(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The gzip stream is closed before toByteArray so its trailer is written; PNG ignores the
        // quality of 100.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, gzip);
        }
        return out.toByteArray();
    }
}
