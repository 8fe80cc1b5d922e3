/*
 * Checks key messages and read acknowledgements for signed-in clients on the ImServer stub. A key
 * message added on the server syncs once with its type, id and session, and stops syncing once it
 * is acknowledged. A read ack for an ordinary text message marks it read on the server and clears
 * the local unread count. sync returns the first list its callback delivers, which may be null.
 */
package com.ximalaya.android.xchat;

import static com.ximalaya.android.xchat.XChatTestSupport.text;
import static com.ximalaya.android.xchat.XChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ximalaya.android.xchat.imchat.callback.GetImKeyMsgCallback;
import com.ximalaya.android.xchat.model.IMChatMessage;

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
public class KeyMessageTest {
    private ImServer server;

    @Before
    public void setUp() throws Exception {
        server = XChatTestSupport.setUp();
    }

    @Test
    public void keyMessagesSyncUntilTheirReadAck() throws Exception {
        server.addUser(611, "token-611");
        XChatTestSupport.Client a = new XChatTestSupport.Client().signIn(611, "token-611");
        assertTrue(waitFor(() -> a.signedIn != null));
        // The returned id must appear as keyMsgId on the synced copy, and the session im9000 comes
        // from the 9000 passed here.
        long keyId = server.addKeyMessage(611, 9000, "notice");

        List<IMChatMessage> synced = sync(a);
        assertEquals(1, synced.size());
        assertEquals("notice", synced.get(0).content);
        assertEquals(513, synced.get(0).msgType);
        assertEquals(keyId, synced.get(0).keyMsgId);
        assertEquals("im9000", synced.get(0).sessionId);

        // After unbindSession with the key id and 9000, the next sync yields null because nothing
        // new remains.
        a.binder.unbindSession(keyId, 9000);
        assertNull(sync(a));
    }

    @Test
    public void aReadAckMarksTheMessageReadAndClearsTheUnreadCount() throws Exception {
        server.addUser(621, "token-621");
        server.addUser(622, "token-622");
        XChatTestSupport.Client a = new XChatTestSupport.Client().signIn(621, "token-621");
        XChatTestSupport.Client b = new XChatTestSupport.Client().signIn(622, "token-622");
        assertTrue(waitFor(() -> a.signedIn != null && b.signedIn != null));
        long msgId = a.send(text(621, 622, "read me"));
        // The session is created only after the fetch completes, so the test polls until im621
        // appears.
        b.fetchNew();
        assertTrue(waitFor(() -> b.session("im621") != null));
        assertEquals(1, b.session("im621").unreadNum);

        // Given the session and the message id; afterwards the server must report the message read
        // and the unread count must drop to 0.
        b.binder.unsubscribeChannel("im621", msgId);

        assertTrue(waitFor(() -> server.isRead(msgId)));
        assertTrue(waitFor(() -> b.session("im621").unreadNum == 0));
    }

    /** registerConnectionListener: the key-message sync; the list, or null when none is new. */
    private static List<IMChatMessage> sync(XChatTestSupport.Client client) throws Exception {
        final List<List<IMChatMessage>> result = new ArrayList<>();
        client.binder.registerConnectionListener(new GetImKeyMsgCallback.Stub() {
            @Override
            public void onLoaded(List<IMChatMessage> messages, long maxId) {
                // The list itself is stored, so a null answer still makes result non-empty, and
                // sync returns null.
                result.add(messages);
            }

            @Override
            public void onError(int code) {
            }
        });
        assertTrue(waitFor(() -> !result.isEmpty()));
        return result.get(0);
    }
}
