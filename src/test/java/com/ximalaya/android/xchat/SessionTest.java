/*
 * Follows one session through its life on the receiving side: user 631 sends two texts to user
 * 632, and 632's session "im631" must show two unread and "two" as its last text. The test then
 * renames the session, deletes the older text on the server and locally, and removes the session.
 * It waits on the main looper after each step because the library reports there, and one reads a
 * single session back by id.
 */
package com.ximalaya.android.xchat;

import static com.ximalaya.android.xchat.XChatTestSupport.text;
import static com.ximalaya.android.xchat.XChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ximalaya.android.xchat.imchat.callback.DeleteImMsgCallback;
import com.ximalaya.android.xchat.model.IMChatMessage;
import com.ximalaya.android.xchat.model.SessionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ImServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionTest {
    private ImServer server;

    @Before
    public void setUp() throws Exception {
        server = XChatTestSupport.setUp();
    }

    @Test
    public void sessionsLoadUpdateAndDelete() throws Exception {
        server.addUser(631, "token-631");
        server.addUser(632, "token-632");
        XChatTestSupport.Client a = new XChatTestSupport.Client().signIn(631, "token-631");
        XChatTestSupport.Client b = new XChatTestSupport.Client().signIn(632, "token-632");
        assertTrue(waitFor(() -> a.signedIn != null && b.signedIn != null));
        // Client.send blocks until the send callback fires, so the second text goes out only after
        // the first is answered.
        a.send(text(631, 632, "one"));
        a.send(text(631, 632, "two"));
        // A single fetch after both acknowledgements; the test later reads index 1, so it relies
        // on this list holding both texts.
        List<IMChatMessage> received = b.fetchNew();
        assertTrue(waitFor(() -> b.local(631).size() == 2));

        assertEquals(2, b.session("im631").unreadNum);
        SessionInfo session = one(b, "im631");
        assertEquals("two", session.lastMsgContent);

        // The SessionInfo read back is edited in place and handed back with b's own uid, 632.
        session.sessionName = "Anchor 631";
        session.sessionAvatar = "avatar.png";
        b.binder.updateSessionWithId(session, 632);
        assertTrue(waitFor(() -> "Anchor 631".equals(one(b, "im631").sessionName)));

        // delete "one" on the server, then locally
        IMChatMessage first = received.get(1);
        assertEquals("one", first.content);
        final List<String> deleted = new ArrayList<>();
        // The callback records its outcome as a string, so a failure's code shows up in the
        // assertion on deleted.get(0).
        b.binder.sendIMMessageCallback(first, false, new DeleteImMsgCallback.Stub() {
            @Override
            public void onDeleteSuccess() {
                deleted.add("ok");
            }

            @Override
            public void onDeleteError(int code) {
                deleted.add("error " + code);
            }
        });
        assertTrue(waitFor(() -> !deleted.isEmpty()));
        assertEquals("ok", deleted.get(0));
        assertEquals(1, b.local(631).size());
        assertEquals("two", b.local(631).get(0).content);

        final List<String> removed = new ArrayList<>();
        // registerTextCallback with the session id removes the local session; the result is then
        // read from b's full session list.
        b.binder.registerTextCallback("im631", new DeleteLocalSessionCallback.DeleteLocalSessionCallbackStub() {
            @Override
            public void onSuccess() {
                removed.add("ok");
            }

            @Override
            public void onFailure() {
                removed.add("failed");
            }
        });
        assertTrue(waitFor(() -> !removed.isEmpty()));
        assertNull(b.session("im631"));
    }

    /** registerSessionCallback: one session by its id. */
    private static SessionInfo one(XChatTestSupport.Client client, String sessionId) {
        final List<SessionInfo> sessions = new ArrayList<>();
        final boolean[] done = {false};
        XChatTestSupport.call(() -> client.binder.registerSessionCallback(sessionId,
                new GetLocalSessionInfoCallback.GetLocalSessionInfoCallbackStub() {
                    @Override
                    public void onSessions(List<SessionInfo> list, boolean isLast) {
                        sessions.addAll(list);
                        // Any batch ends the wait whatever isLast says, so only the first batch is
                        // kept, unlike Client.sessions.
                        done[0] = true;
                    }

                    @Override
                    public void onComplete() {
                        done[0] = true;
                    }
                }));
        // The wait's result is ignored: with no callback within five seconds the method returns
        // null.
        waitFor(() -> done[0]);
        return sessions.isEmpty() ? null : sessions.get(0);
    }
}
