/*
 * Builds a 160×120 test image, gzips its PNG and has a local RemoteDesktopServer serve it. It then
 * starts the Cube engine, asks to join desktop "7", and feeds a hand-made join acknowledgement
 * into ConnectionService. It polls the DrawScheduler until a frame lands on an off-screen canvas,
 * saves that canvas as a PNG and quits the desktop. Server replies never travel over a network
 * here: reply injects each one into ConnectionService, and idle drains the Robolectric main looper
 * so that the callbacks they post actually run.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import cube.core.EngineRoot;
import cube.impl.connection.ConnectionService;
import cube.service.CubeEngine;
import cube.service.common.model.CubeError;
import cube.service.sharedesktop.ShareDesktopListener;
import cube.service.sharedesktop.ShareDesktopService;
import cube.service.sharedesktop.model.ShareDesktop;
import cube.service.sharedesktop.model.User;
import cube.sharedesktop.DrawScheduler;
import cube.sharedesktop.DrawTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import remotedesktop.RemoteDesktopServer;

/**
 * Does the host's part once, printing each step: joins a shared desktop served by the desktop
 * stand-in, draws the frame that reaches the RemoteView into target/share-desktop-example.png and
 * quits. Robolectric is its Android host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareDesktopExample {

    /**
     * Service name under which reply delivers every injected response to
     * ConnectionService.receive.
     */
    private static final String SERVICE = "ShareDesktopService";

    @Test
    public void run() throws Exception {
        // Blue background with a yellow 80×60 block covering x 40..119 and y 30..89, so a decoded
        // frame has a recognisable shape.
        Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.rgb(30, 90, 200));
        for (int y = 30; y < 90; y++) {
            for (int x = 40; x < 120; x++) {
                frame.setPixel(x, y, Color.rgb(250, 200, 40));
            }
        }
        // The payload is a PNG wrapped in gzip, which is the form RemoteViewUtils.unGzip undoes.
        // The try-with-resources closes the GZIPOutputStream, which writes the gzip trailer before
        // toByteArray is read.
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RemoteDesktopServer desktop = new RemoteDesktopServer();
        desktop.addFrame("deskB02A01", gzip.toByteArray());
        // start returns the listening port, and the join ack below passes it as both sharePort and
        // receivePort.
        int port = desktop.start();
        step("desktop stand-in serves a frame for cell A01 of grid B02 on port " + port);

        // The cast is needed to reach start and getService, which are on EngineRoot rather than on
        // the CubeEngine instance type.
        EngineRoot engine = (EngineRoot) CubeEngine.getInstance();
        engine.start(RuntimeEnvironment.getApplication(), "u0");
        step("engine started for cube id u0");
        // Loads and initialises the class by name, so its static initialiser has run before the
        // service is requested from the engine.
        Class.forName("cube.impl.sharedesktop.ShareDesktopLoader");
        step("ShareDesktopLoader loaded");
        ShareDesktopService service = engine.getService(ShareDesktopService.class);
        step("service taken from the engine: " + service.getClass().getName());
        service.addListener(new Printer());

        // joinDesktop only sends a command; lastSent reads that command back from
        // ConnectionService's record of sent commands.
        service.joinDesktop("7");
        step("sent: " + lastSent());
        reply("join-sd-ack", "{\"sd\":{\"desktopId\":\"7\",\"owner\":{\"cubeId\":\"o1\"},\"host\":\"127.0.0.1\","
                + "\"sharePort\":" + port + ",\"receivePort\":" + port + "}}");

        // Both bitmaps are 480×240; screen is the canvas target that the probe reads, and buffer
        // is handed to each takeFrame call.
        Bitmap buffer = Bitmap.createBitmap(480, 240, Bitmap.Config.ARGB_8888);
        Bitmap screen = Bitmap.createBitmap(480, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // A new ARGB_8888 bitmap is all zeros, so the pixel at (240, 60) turning non-zero means
        // something was drawn there. The loop gives up after 10 s, and each pass waits 50 ms and
        // drains the main looper first.
        long end = System.currentTimeMillis() + 10000;
        while (screen.getPixel(240, 60) == 0 && System.currentTimeMillis() < end) {
            idle(50);
            // What RemoteView.drawFrame does once it has a canvas.
            DrawTask task;
            // takeFrame is called repeatedly within one pass so that tasks it hands out as
            // FINISHED are run and passed over. The loop stops on a task left in EXECUTE, which
            // BuffersTest shows is what the scheduler returns when nothing newer is queued.
            do {
                task = DrawScheduler.getInstance().takeFrame(canvas, buffer);
                task.run();
            } while (task.getState() != DrawTask.DrawState.EXECUTE);
        }
        // The relative path resolves against the working directory; if the target directory does
        // not exist, FileOutputStream throws FileNotFoundException.
        File png = new File("target/share-desktop-example.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only the single probe pixel is checked, so true means something non-zero was drawn at
        // that point, not that the whole image matches.
        step("frame drawn: " + (screen.getPixel(240, 60) != 0) + ", written to " + png.getPath());

        // The quit ack below gives u0, the id the engine was started with, as the user who quit.
        service.quitDesktop("7");
        step("sent: " + lastSent());
        reply("quit-sd-ack", "{\"sd\":{\"desktopId\":\"7\"},\"from\":{\"cubeId\":\"u0\"}}");
        // Waits half a second and drains the looper so that work posted by the quit ack runs
        // before the desktop server is closed.
        idle(500);
        desktop.close();
        step("done");
    }

    /**
     * Wraps the body with a {"code":200} header and hands both to ConnectionService as if the
     * server had sent them. idle(0) then runs the main-looper tasks the delivery posted before the
     * caller continues.
     */
    private static void reply(String action, String body) throws Exception {
        step("server replies " + action);
        ConnectionService.getInstance().receive(SERVICE, action, new JSONObject("{\"code\":200}"), new JSONObject(body));
        idle(0);
    }

    /**
     * Takes the newest entry; with nothing sent, get(-1) throws IndexOutOfBoundsException.
     */
    private static String lastSent() {
        List<ConnectionService.Command> sent = ConnectionService.getInstance().getSent();
        ConnectionService.Command command = sent.get(sent.size() - 1);
        return command.action + " " + command.params;
    }

    /**
     * The sleep gives background threads time to post their work, and idle then runs every task
     * already queued on Robolectric's main looper.
     */
    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void step(String text) {
        System.out.println("[example] " + text);
    }

    /**
     * Logs every ShareDesktopListener callback as a step, so the output shows which events the
     * join and quit replies raise.
     */
    private static class Printer implements ShareDesktopListener {
        @Override public void onShareDesktopCreated(ShareDesktop sd, User from) { step("created " + sd.desktopId); }
        @Override public void onShareDesktopInvited(ShareDesktop sd, User user) { step("invited " + sd.desktopId); }
        @Override public void onShareDesktopInviteJoined(ShareDesktop sd, User from, User user) { step("invite joined " + sd.desktopId); }
        @Override public void onShareDesktopRejectInvited(ShareDesktop sd, User from, User user) { step("invite rejected " + sd.desktopId); }
        @Override public void onShareDesktopConnectShared(ShareDesktop sd, User owner, String cubeId) { step("connected to desktop " + sd.desktopId + " of " + owner.cubeId + " as " + cubeId); }
        @Override public void onShareDesktopQuited(ShareDesktop sd, User from) { step("quit desktop " + sd.desktopId); }
        @Override public void onShareDesktopDestroyed(ShareDesktop sd, User from) { step("destroyed " + sd.desktopId); }
        @Override public void onShareDesktopFailed(CubeError error) { step("failed " + error.code + " " + error.desc); }
        @Override public void onRemoteDesktopLoading() { step("loading"); }
        @Override public void onRemoteDesktopPlay() { step("playing"); }
    }
}
