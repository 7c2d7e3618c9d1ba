/*
 * Gives the tests one way to drive the share-desktop service: start brings up the engine for user
 * u0 and returns its service, reply feeds a server message through ConnectionService, and Recorder
 * turns each listener callback into a short string. Callbacks are posted to the Robolectric main
 * looper, and the tests run posted work through idle, so reply, await and uncaughtDuring idle it
 * before returning. A test calls start, adds a Recorder, then sends replies and asserts on its
 * events.
 */
package cube.sharedesktop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cube.core.EngineRoot;
import cube.impl.connection.ConnectionService;
import cube.service.CubeEngine;
import cube.service.common.model.CubeError;
import cube.service.sharedesktop.ShareDesktopExtListener;
import cube.service.sharedesktop.ShareDesktopService;
import cube.service.sharedesktop.model.ShareDesktop;
import cube.service.sharedesktop.model.User;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Starts the engine stand-in as its host does and records what reaches a listener. */
final class Engine {

    static ShareDesktopService start() throws Exception {
        // Loading the class by name also initializes it, so its static initializer runs before
        // start; EngineRoot.start creates only the services registered by then, and one registered
        // later is created at once.
        Class.forName("cube.impl.sharedesktop.ShareDesktopLoader");
        EngineRoot engine = (EngineRoot) CubeEngine.getInstance();
        // Sets the application context and the signed-in cubeId u0, clears the service map and
        // creates a new instance of each registered service, so each setUp gets a fresh client; u0
        // is the cubeId the other tests expect in queries and events.
        engine.start(RuntimeEnvironment.getApplication(), "u0");
        return engine.getService(ShareDesktopService.class);
    }

    /** Hands ConnectionService a reply of the server and runs what it posts to the main thread. */
    static boolean reply(String action, String header, String body) throws Exception {
        // receive returns whether a handler took the message; once the client is stopped it
        // returns false, which ShareDesktopClientTest checks.
        boolean delivered = ConnectionService.getInstance().receive("ShareDesktopService", action,
                new JSONObject(header), new JSONObject(body));
        idle();
        return delivered;
    }

    /**
     * Polls every 20 ms and idles the main looper on each pass so the callbacks the condition
     * waits for can run; on timeout it returns silently and the caller asserts. With millis 1000
     * that is at most about 50 passes.
     */
    static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // Runs anything posted during the last sleep.
        idle();
    }

    /** What a test runs while uncaught exceptions are recorded. */
    interface Steps {
        void run() throws Exception;
    }

    /**
     * Runs the steps under a default uncaught-exception handler, waits up to a second for one to
     * arrive, restores the previous handler and returns what reached it.
     */
    static List<Throwable> uncaughtDuring(Steps steps) throws Exception {
        // Copy-on-write because the handler is called on whichever thread threw, while the test
        // thread reads the list.
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
        try {
            steps.run();
            await(() -> !uncaught.isEmpty(), 1000);
        } finally {
            // Restored in finally so a failing step leaves no handler behind for later tests.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        return uncaught;
    }

    /** Runs what is posted to the main thread. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final class Recorder implements ShareDesktopExtListener {
        final List<String> events = new CopyOnWriteArrayList<>();

        private void add(String event, ShareDesktop sd, Object... users) {
            // The text is the event name, the desktop id, then each user's cubeId: created for
            // desktop 7 from f1 gives "created 7 f1". A null desktop or user shows as null, and a
            // String such as the cubeId of onShareDesktopConnectShared is appended as is.
            StringBuilder text = new StringBuilder(event).append(' ').append(sd == null ? null : sd.desktopId);
            for (Object user : users) {
                text.append(' ').append(user instanceof User ? ((User) user).cubeId : user);
            }
            events.add(text.toString());
        }

        boolean has(String event) {
            return events.contains(event);
        }

        @Override public void onShareDesktopCreated(ShareDesktop sd, User from) { add("created", sd, from); }
        @Override public void onShareDesktopInvited(ShareDesktop sd, User user) { add("invited", sd, user); }
        @Override public void onShareDesktopInviteJoined(ShareDesktop sd, User from, User user) { add("joined", sd, from, user); }
        @Override public void onShareDesktopRejectInvited(ShareDesktop sd, User from, User user) { add("rejected", sd, from, user); }
        @Override public void onShareDesktopConnectShared(ShareDesktop sd, User owner, String cubeId) { add("shared", sd, owner, cubeId); }
        @Override public void onShareDesktopQuited(ShareDesktop sd, User from) { add("quited", sd, from); }
        @Override public void onShareDesktopDestroyed(ShareDesktop sd, User from) { add("destroyed", sd, from); }
        @Override public void onShareDesktopFailed(CubeError error) { events.add("failed " + error.code + " " + error.desc); }
        @Override public void onRemoteDesktopLoading() { events.add("loading"); }
        @Override public void onRemoteDesktopPlay() { events.add("play"); }
        @Override public void onShareDesktopInvitedOther(ShareDesktop sd, User user) { add("invitedOther", sd, user); }
        @Override public void onShareDesktopInviteJoinedOther(ShareDesktop sd, User from, User user) { add("joinedOther", sd, from, user); }
        @Override public void onShareDesktopRejectInvitedOther(ShareDesktop sd, User from, User user) { add("rejectedOther", sd, from, user); }
        @Override public void onShareDesktopQuitedOther(ShareDesktop sd, User from) { add("quitedOther", sd, from); }
    }
}
