/*
 * Tests one-to-one texting between two signed-in users: a text reaching its peer, a send after
 * sign-out, and a text the server refuses. One SendImMessageCallback files each outcome in the
 * sent list as "ok <content>" or "failed <code>", so each test compares that list whole. Receipt
 * on the peer's side is seen through its IM notifies, a fetch and its session list.
 */
package com.ximalaya.android.xchat;

import static com.ximalaya.android.xchat.XChatTestSupport.text;
import static com.ximalaya.android.xchat.XChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ximalaya.android.xchat.imchat.callback.SendImMessageCallback;
import com.ximalaya.android.xchat.model.IMChatMessage;
import com.ximalaya.android.xchat.model.SessionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.message.MsgType;
import stubs.server.ImServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SingleChatTest {
    private ImServer server;
    /**
     * JUnit makes a new instance per test, so this list starts empty in each.
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();

    private final SendImMessageCallback.Stub sendCallback = new SendImMessageCallback.Stub() {
        @Override
        public void onSendSucceeded(long sendUid, long msgId, String content) {
            sent.add("ok " + content);
        }

        @Override
        public void onSendFailed(long sendUid, int code, String msg) {
            sent.add("failed " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = XChatTestSupport.setUp();
    }

    @Test
    public void aTextReachesThePeerAndBothSidesKeepIt() throws Exception {
        server.addUser(201, "token-201");
        server.addUser(202, "token-202");
        XChatTestSupport.Client a = new XChatTestSupport.Client().signIn(201, "token-201");
        XChatTestSupport.Client b = new XChatTestSupport.Client().signIn(202, "token-202");
        assertTrue(waitFor(() -> a.signedIn != null && b.signedIn != null));

        a.binder.sendIMMessageWithAck(text(201, 202, "hello B"), 202, sendCallback);
        // Waits for both the sender's acknowledgement and the receiver's notify, whichever comes
        // last.
        assertTrue(waitFor(() -> !sent.isEmpty() && !b.imNotifies.isEmpty()));
        assertEquals(Collections.singletonList("ok hello B"), sent);
        assertEquals(201, b.imNotifies.get(0).chatId);
        assertEquals(201, b.imNotifies.get(0).senderId);
        assertEquals(MsgType.MSG_TYPE_CHAT_SINGLE.getValue(), b.imNotifies.get(0).msgType);

        List<IMChatMessage> received = b.fetchNew();
        assertEquals(1, received.size());
        assertEquals("hello B", received.get(0).content);
        // On b's side the session id is keyed by the sender: "im" plus 201.
        assertEquals("im201", received.get(0).sessionId);

        assertTrue(waitFor(() -> b.session("im201") != null));
        SessionInfo atB = b.session("im201");
        assertEquals("hello B", atB.lastMsgContent);
        assertEquals(1, atB.unreadNum);
        SessionInfo atA = a.session("im202");
        assertNotNull(atA);
        // The sender's own session has no unread text; text() builds the message with isRead set.
        assertEquals(0, atA.unreadNum);
    }

    @Test
    public void sendingWhileSignedOutOnlyDropsTheStateToDisconnected() throws Exception {
        server.addUser(203, "token-203");
        XChatTestSupport.Client a = new XChatTestSupport.Client().signIn(203, "token-203");
        assertTrue(waitFor(() -> a.signedIn != null));
        assertTrue(a.signOut());
        // Cleared so only the reports caused by the send below are compared.
        a.states.clear();

        a.binder.sendIMMessageWithAck(text(203, 204, "lost"), 204, sendCallback);
        // Nothing positive is awaited here, so a fixed 300 ms run of the looper gives any report
        // time to arrive before the checks.
        waitFor(() -> false, 300);

        assertEquals(Collections.singletonList(2), a.states);
        assertTrue(sent.isEmpty());
        assertNull(a.session("im204"));
    }

    @Test
    public void aRefusedTextFailsAtOnceWithTheServersReason() throws Exception {
        server.addUser(205, "token-205");
        XChatTestSupport.Client a = new XChatTestSupport.Client().signIn(205, "token-205");
        assertTrue(waitFor(() -> a.signedIn != null));

        // new String(new char[n]) holds n NUL characters; replacing them gives n copies of 'x',
        // one more than ImServer.MAX_TEXT.
        String tooLong = new String(new char[ImServer.MAX_TEXT + 1]).replace('\0', 'x');
        a.binder.sendIMMessageWithAck(text(205, 206, tooLong), 206, sendCallback);

        // a server refusal is not retried: code 18 is the text-too-long reason
        assertTrue(waitFor(() -> !sent.isEmpty()));
        assertEquals(Collections.singletonList("failed 18"), sent);
        // The refused text is still kept locally, so a's history with 206 holds it with sendStatus
        // 1.
        assertTrue(waitFor(() -> a.local(206).size() == 1));
        assertEquals(1, a.local(206).get(0).sendStatus);
    }
}
