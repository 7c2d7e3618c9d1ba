/*
 * Checks ShareDesktopClient through the engine: commands are read back from ConnectionService's
 * sent log, and server messages are fed in with Engine.reply, each producing one Recorder event.
 * SD is the common body, desktop 7 owned by o1, sent from f1 about user m1, and OK is a success
 * header. setUp starts a fresh engine for u0 and adds the listener before each test.
 */
package cube.sharedesktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import cube.core.CubeService;
import cube.impl.connection.ConnectionService;
import cube.service.CubeEngine;
import cube.service.sharedesktop.ShareDesktopService;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareDesktopClientTest {

    private static final String SD = "{\"sd\":{\"desktopId\":\"7\",\"owner\":{\"cubeId\":\"o1\"}},"
            + "\"from\":{\"cubeId\":\"f1\"},\"user\":{\"cubeId\":\"m1\"}}";
    private static final String OK = "{\"code\":200}";

    private ShareDesktopService service;
    private Engine.Recorder listener = new Engine.Recorder();

    @Before
    public void setUp() throws Exception {
        service = Engine.start();
        service.addListener(listener);
    }

    @Test
    public void engineStartsTheClientRegisteredForItsServiceAndStopUnregistersIt() throws Exception {
        assertTrue(service instanceof ShareDesktopClient);
        // Delivered while the client is registered; after stop, receive finds no handler, returns
        // false and the listener gets no second event.
        assertTrue(Engine.reply("destroy-sd-notify", OK, SD));
        ((CubeService) service).stop();
        assertFalse(Engine.reply("destroy-sd-notify", OK, SD));
        assertEquals(Arrays.asList("destroyed 7 f1"), listener.events);
    }

    @Test
    public void eachCommandIsSentWithItsParams() {
        // The sent log outlives each test, so only commands after this count are checked.
        int before = ConnectionService.getInstance().getSent().size();
        service.joinDesktop("7");
        // An empty desktopId leaves the key out, giving params {} rather than an empty string.
        service.joinDesktop("");
        service.inviteMembers("7", Arrays.asList("a", "b"));
        service.acceptInvite("7", "u1");
        service.rejectInvite("7", "u1");
        service.quitDesktop("7");
        service.quitDesktop("");
        List<ConnectionService.Command> sent = ConnectionService.getInstance().getSent();
        String[] expected = {
                "join-sd {\"desktopId\":\"7\"}",
                "join-sd {}",
                "invite-sd {\"desktopId\":\"7\",\"members\":[\"a\",\"b\"]}",
                "accept-sd-invite {\"desktopId\":\"7\",\"cubeId\":\"u1\"}",
                "reject-sd-invite {\"desktopId\":\"7\",\"cubeId\":\"u1\"}",
                "quit-sd {\"desktopId\":\"7\"}",
                "quit-sd {}",
        };
        assertEquals(before + expected.length, sent.size());
        // Each command carries the service name, and its action and params JSON are compared as
        // text in sending order.
        for (int i = 0; i < expected.length; i++) {
            ConnectionService.Command command = sent.get(before + i);
            assertEquals("ShareDesktopService", command.service);
            assertEquals(expected[i], command.action + " " + command.params);
        }
    }

    @Test
    public void eachReplyReachesItsCallbackWithTheDesktopAndUsersOfItsBody() throws Exception {
        // Each row is action, reply header and the one event expected. An ack with a non-200 code
        // gives a failed event with the header's code and desc, and -sync actions go to the Other
        // callbacks. join-sd-sync names the signed-in u0 instead of the body's m1, and
        // join-sd-notify reports the owner o1 and the sender f1.
        String[][] cases = {
                {"create-sd-notify", OK, "created 7 f1"},
                {"invite-sd-ack", OK, "invited 7 m1"},
                {"invite-sd-ack", "{\"code\":403,\"desc\":\"forbidden\"}", "failed 403 forbidden"},
                {"invite-sd-notify", OK, "invited 7 m1"},
                {"invite-sd-sync", OK, "invitedOther 7 m1"},
                {"accept-sd-invite-ack", OK, "joined 7 f1 m1"},
                {"accept-sd-invite-ack", "{\"code\":500,\"desc\":\"busy\"}", "failed 500 busy"},
                {"accept-sd-invite-notify", OK, "joined 7 f1 m1"},
                {"reject-sd-invite-ack", OK, "rejected 7 f1 m1"},
                {"reject-sd-invite-ack", "{\"code\":404,\"desc\":\"gone\"}", "failed 404 gone"},
                {"reject-sd-invite-sync", OK, "rejectedOther 7 f1 m1"},
                {"reject-sd-invite-notify", OK, "rejected 7 f1 m1"},
                {"join-sd-sync", OK, "joinedOther 7 f1 u0"},
                {"join-sd-notify", OK, "shared 7 o1 f1"},
                {"quit-sd-ack", OK, "quited 7 f1"},
                {"quit-sd-ack", "{\"code\":409,\"desc\":\"late\"}", "failed 409 late"},
                {"quit-sd-sync", OK, "quitedOther 7 f1"},
                {"quit-sd-notify", OK, "quited 7 f1"},
                {"destroy-sd-notify", OK, "destroyed 7 f1"},
        };
        for (String[] c : cases) {
            // Cleared per row so each message must give exactly one event; the action and header
            // label a failing row.
            listener.events.clear();
            Engine.reply(c[0], c[1], SD);
            assertEquals(c[0] + " " + c[1], Arrays.asList(c[2]), listener.events);
        }
    }

    @Test
    public void addListenerIgnoresNullAndRepeatsAndRemoveListenerStopsCallbacks() throws Exception {
        // setUp already added listener, so neither the null nor the repeat adds an entry and one
        // reply gives one event.
        service.addListener(null);
        service.addListener(listener);
        Engine.reply("create-sd-notify", OK, SD);
        assertEquals(1, listener.events.size());

        service.removeListener(listener);
        Engine.reply("create-sd-notify", OK, SD);
        assertEquals(1, listener.events.size());
    }

    @Test
    public void detachRemoteViewTakesTheViewOutOfItsParentAndCreateEmptyViewUsesTheEngineContext() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View remoteView = service.detachRemoteView();
        parent.addView(remoteView);

        // A second detach returns the same view and takes it out of the parent it was added to.
        assertSame(remoteView, service.detachRemoteView());
        assertNull(remoteView.getParent());
        assertEquals(0, parent.getChildCount());
        // The empty view is built with the engine's context, the application context that
        // EngineRoot.start stores.
        assertSame(CubeEngine.getInstance().getContext(), service.createEmptyView().getContext());
    }
}
