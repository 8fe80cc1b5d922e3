/*
 * Covers leaving and regaining a signed-in session. An answered sign-out clears the saved uid,
 * deletes the recent_chat file and takes the user offline. A line that stops answering makes the
 * library reconnect and sign in again. The second test drives the library's timeouts by advancing
 * the main looper's clock instead of waiting in real time.
 */
package com.ximalaya.android.xchat;

import static com.ximalaya.android.xchat.XChatTestSupport.advance;
import static com.ximalaya.android.xchat.XChatTestSupport.text;
import static com.ximalaya.android.xchat.XChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.ImServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignOutTest {
    private ImServer server;

    @Before
    public void setUp() throws Exception {
        server = XChatTestSupport.setUp();
    }

    @Test
    public void signOutIsAnsweredAndForgetsTheUser() throws Exception {
        server.addUser(301, "token-301");
        XChatTestSupport.Client a = new XChatTestSupport.Client().signIn(301, "token-301");
        assertTrue(waitFor(() -> a.signedIn != null));
        // An empty file is enough, since the test only checks that sign-out deletes it.
        File recentChat = new File(a.service.getFilesDir(), "recent_chat");
        new FileOutputStream(recentChat).close();

        assertTrue(a.signOut());
        assertEquals(0, a.state());
        assertFalse(recentChat.exists());
        assertEquals(-1, XChatService.getSavedUid(a.service));
        assertTrue(waitFor(() -> !server.isOnline(301)));
    }

    @Test
    public void aLostHeartbeatEchoReconnectsAndSignsInAgain() throws Exception {
        server.addUser(302, "token-302");
        XChatTestSupport.Client a = new XChatTestSupport.Client().signIn(302, "token-302");
        assertTrue(waitFor(() -> a.signedIn != null));
        // Cleared so the indexes below count only reports from after the line goes quiet.
        a.states.clear();

        // the line goes quiet: the send is not acknowledged, and after its timeout the ping
        // that checks the line gets no echo either
        server.setSilent(true);
        a.binder.sendIMMessageWithAck(text(302, 303, "anyone?"), 303, null);
        // A condition that never holds makes waitFor run the looper for 300 ms of real time,
        // letting work in flight settle before the clock jumps.
        waitFor(() -> false, 300);
        advance(5000);
        waitFor(() -> false, 300);
        // Answering again before the 10 s advance lets the reconnect that advance triggers find
        // the server.
        server.setSilent(false);
        advance(10000);

        assertTrue(waitFor(() -> a.reconnects == 1));
        // state 2 (disconnected) starts the relogin, which reports 4 (connecting) from inside it
        assertEquals(2, (int) a.states.get(1));
        assertEquals(1, a.state());
        assertTrue(server.isOnline(302));
    }
}
