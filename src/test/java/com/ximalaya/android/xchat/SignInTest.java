package com.ximalaya.android.xchat;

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

import java.util.Arrays;

import stubs.server.ImServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInTest {
    private ImServer server;

    @Before
    public void setUp() throws Exception {
        server = XChatTestSupport.setUp();
    }

    @Test
    public void signInGoesThroughTheLoginAndCsPorts() throws Exception {
        server.addUser(101, "token-101");
        XChatTestSupport.Client a = new XChatTestSupport.Client().signIn(101, "token-101");

        assertTrue(waitFor(() -> a.signedIn != null));
        assertTrue(server.isOnline(101));
        // states keeps every onStateChanged report in order, so the whole sequence is compared.
        assertEquals(Arrays.asList(4, 1), a.states);
        assertEquals(1, a.binder.getUnreadCount());
        assertEquals(101, a.binder.getCurrentUserId());
        assertEquals("token-101", a.binder.getUserName());
    }

    @Test
    public void aRefusedTokenReportsTheGatewayFailure() throws Exception {
        server.addUser(102, "token-102");
        // User 102 exists, but "stale" is not its token.
        XChatTestSupport.Client a = new XChatTestSupport.Client().signIn(102, "stale");

        assertTrue(waitFor(() -> a.failure != null));
        assertEquals(15, (int) a.failure);
        assertEquals(Arrays.asList(4, 2), a.states);
        assertFalse(server.isOnline(102));
    }
}
