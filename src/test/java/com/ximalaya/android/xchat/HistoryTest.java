/*
 * Checks that messages sent to a user before that user signs in are delivered at sign-in, newest
 * first, and that older ones can then be paged from the server. history wraps fetchMessages and
 * returns the first list its callback delivers, even a null one. contents maps messages to their
 * text so whole lists can be compared.
 */
package com.ximalaya.android.xchat;

import static com.ximalaya.android.xchat.XChatTestSupport.text;
import static com.ximalaya.android.xchat.XChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ximalaya.android.xchat.imchat.callback.LoginLoadImMsgsCallback;
import com.ximalaya.android.xchat.model.IMChatMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.ImServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryTest {
    private ImServer server;

    @Before
    public void setUp() throws Exception {
        server = XChatTestSupport.setUp();
    }

    @Test
    public void messagesSentWhileSignedOutArriveAtSignInAndOlderOnesPageBack() throws Exception {
        server.addUser(601, "token-601");
        server.addUser(602, "token-602");
        XChatTestSupport.Client a = new XChatTestSupport.Client().signIn(601, "token-601");
        assertTrue(waitFor(() -> a.signedIn != null));
        // send returns ids in send order: ids[0] belongs to m1 and ids[2] to m3.
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {
            ids[i] = a.send(text(601, 602, "m" + (i + 1)));
        }

        XChatTestSupport.Client b = new XChatTestSupport.Client().signIn(602, "token-602");
        assertTrue(waitFor(() -> b.signedIn != null));
        final List<IMChatMessage> offline = new ArrayList<>();
        final long[] maxId = {0};
        // Called with 0 and a LoginLoadImMsgsCallback; it answers with the messages waiting for b
        // and the highest id among them.
        b.binder.registerTypingListener(0, new LoginLoadImMsgsCallback.Stub() {
            @Override
            public void onLoaded(List<IMChatMessage> messages, long max) {
                offline.addAll(messages);
                maxId[0] = max;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        // max stays 0 until the callback arrives, so a nonzero value signals the answer.
        assertTrue(waitFor(() -> maxId[0] != 0));
        assertEquals(Arrays.asList("m3", "m2", "m1"), contents(offline));
        assertEquals(ids[2], maxId[0]);
        // The delivered messages are also stored locally under the sender 601.
        assertEquals(3, b.local(601).size());

        // Paging before ids[2] with a limit of 2 gives m2 then m1; before ids[0] nothing older
        // exists, so the answer is null.
        assertEquals(Arrays.asList("m2", "m1"), contents(history(b, 601, ids[2], 2)));
        assertNull(history(b, 601, ids[0], 2));
    }

    /** fetchMessages: the server's messages with the peer before endId, at most limit; null for none. */
    private static List<IMChatMessage> history(XChatTestSupport.Client client, long peer, long endId, int limit) throws Exception {
        final List<List<IMChatMessage>> result = new ArrayList<>();
        client.binder.fetchMessages(peer, endId, limit, new GetHistoryCallback.GetHistoryCallbackStub() {
            @Override
            public void onMessages(List<IMChatMessage> messages) {
                result.add(messages);
            }

            @Override
            public void onStatus(int status) {
            }
        });
        assertTrue(waitFor(() -> !result.isEmpty()));
        // result holds the callback's list itself, so a null answer still ends the wait and is
        // returned as null.
        return result.get(0);
    }

    private static List<String> contents(List<IMChatMessage> messages) {
        List<String> contents = new ArrayList<>();
        for (IMChatMessage message : messages) {
            contents.add(message.content);
        }
        return contents;
    }
}
