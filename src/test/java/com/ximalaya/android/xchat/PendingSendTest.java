/*
 * Checks that messages left in the sending state are resent. A stored private message is resent
 * once and acknowledged. An oversized group message that the server refuses is retried ten times
 * and then reported as failed. pending stores the private message through the binder and waits
 * until it is kept locally. Retries are driven by advancing scheduled tasks with
 * advanceToNextTask.
 */
package com.ximalaya.android.xchat;

import static com.ximalaya.android.xchat.XChatTestSupport.advanceToNextTask;
import static com.ximalaya.android.xchat.XChatTestSupport.text;
import static com.ximalaya.android.xchat.XChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ximalaya.android.xchat.groupchat.model.GPChatMessage;
import com.ximalaya.android.xchat.model.IMChatMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.ImServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PendingSendTest {
    private ImServer server;

    @Before
    public void setUp() throws Exception {
        server = XChatTestSupport.setUp();
    }

    /** A message kept locally as still sending (state 2), as the caller stores it with sendIMMessage. */
    private static IMChatMessage pending(XChatTestSupport.Client client, long from, long to) throws Exception {
        IMChatMessage message = text(from, to, "pending");
        message.sendStatus = 2;
        client.binder.sendIMMessage(message);
        // Storing is asynchronous; the wait relies on the peer having exactly one local message.
        assertTrue(waitFor(() -> client.local(to).size() == 1));
        return message;
    }

    @Test
    public void aPendingSendIsResentAndAcknowledged() throws Exception {
        server.addUser(641, "token-641");
        XChatTestSupport.Client a = new XChatTestSupport.Client().signIn(641, "token-641");
        assertTrue(waitFor(() -> a.signedIn != null));
        IMChatMessage message = pending(a, 641, 642);

        // After removeGroup is called with the current time, the client must resend and report a
        // record in a.records.
        a.binder.removeGroup(System.currentTimeMillis());

        assertTrue(waitFor(() -> !a.records.isEmpty()));
        // The assertions show the record layout: peer, sendUid, the server msgId, and a result
        // flag that is 1 here and 0 for the failed group send below.
        long[] record = a.records.get(0);
        assertEquals(642, record[0]);
        assertEquals(message.sendUid, record[1]);
        assertEquals(1, record[3]);
        // The stored copy must move from sending (2) to 0 and take the server's msgId.
        assertTrue(waitFor(() -> a.local(642).get(0).sendStatus == 0));
        assertEquals(record[2], a.local(642).get(0).msgId);
    }

    @Test
    public void aRefusedPendingGroupSendFailsAfterTenRetries() throws Exception {
        server.addUser(643, "token-643");
        XChatTestSupport.Client a = new XChatTestSupport.Client().signIn(643, "token-643");
        assertTrue(waitFor(() -> a.signedIn != null));
        GPChatMessage message = new GPChatMessage();
        message.userId = 643;
        message.ownerUserId = 643;
        message.groupId = 9;
        message.sessionId = "gp9";
        message.groupMsgType = 1;
        message.msgType = 1;
        message.sendStatus = 2;
        message.sendUid = System.currentTimeMillis();
        message.time = System.currentTimeMillis();
        // MAX_TEXT + 1 copies of 'x' put the text one character past the server's limit, so every
        // send is refused.
        message.content = new String(new char[ImServer.MAX_TEXT + 1]).replace('\0', 'x');
        a.binder.deleteGroupMessage(message);
        // The condition is never true, so this only pauses 200 ms for the local store to finish.
        waitFor(() -> false, 200);

        a.binder.removeGroup(System.currentTimeMillis());
        assertTrue(waitFor(() -> server.refusedGroupMessages() == 1));
        // each refusal is resent after 5, 7, 9 … 25 s, ten times (a send timeout may come first
        // when the refusal beats the timeout's scheduling)
        for (int retry = 1; retry <= 10; retry++) {
            // After retry n the server must have counted n + 1 refusals, because the first refusal
            // comes from the initial send.
            final int sent = retry + 1;
            // Up to five task advances per retry, stopping as soon as the count arrives, so a
            // scheduled timeout that runs ahead of the resend is tolerated.
            for (int step = 0; step < 5 && server.refusedGroupMessages() < sent; step++) {
                waitFor(() -> false, 100);
                advanceToNextTask();
                waitFor(() -> server.refusedGroupMessages() == sent, 300);
            }
        }

        assertTrue(waitFor(() -> !a.groupRecords.isEmpty()));
        assertEquals(9, a.groupRecords.get(0)[0]);
        assertEquals(message.sendUid, a.groupRecords.get(0)[1]);
        // 0 marks the failed outcome, against 1 for the acknowledged send above.
        assertEquals(0, a.groupRecords.get(0)[3]);
        // One initial send plus ten retries gives exactly 11 refusals.
        assertEquals(11, server.refusedGroupMessages());
    }
}
