package com.ximalaya.android.xchat;

import static com.ximalaya.android.xchat.XChatTestSupport.text;
import static com.ximalaya.android.xchat.XChatTestSupport.waitFor;

import android.app.Application;
import android.os.RemoteException;

import com.ximalaya.android.xchat.imchat.callback.SendImMessageCallback;
import com.ximalaya.android.xchat.model.IMChatMessage;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.ImServer;

/**
 * The IM library's start, outside the test run (Surefire's includes do not match it): the IM
 * server stand-in in-process, two users each with XChatService bound in-process, a message each
 * way, what each receives, then both sign out. mvn -B -q -Prun-xchat process-test-classes
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XChatExample {

    public static void main(String[] args) {
        // main runs the single test through JUnit, so the Robolectric runner sets up Android
        // before the test body runs.
        Result result = JUnitCore.runClasses(XChatExample.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exit status 0 needs a pass and exactly one test run, so a run that found no test counts
        // as a failure.
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    @Test
    public void twoUsersChat() throws Exception {
        ImServer server = XChatTestSupport.setUp();
        System.out.println("IM server stand-in: login port " + server.getLoginPort() + ", CS port " + server.getCsPort());
        server.addUser(1, "token-1");
        server.addUser(2, "token-2");
        XChatTestSupport.Client a = new XChatTestSupport.Client().signIn(1, "token-1");
        XChatTestSupport.Client b = new XChatTestSupport.Client().signIn(2, "token-2");
        check(waitFor(() -> a.signedIn != null && b.signedIn != null), "sign-in");
        System.out.println("user 1 and user 2 signed in (state " + a.state() + ", " + b.state() + ")");

        send(a, 1, b, 2, "Hello 2, this is 1.");
        send(b, 2, a, 1, "Hi 1, 2 here.");

        // && short-circuits: if user 1's sign-out is not answered in time, user 2's is never
        // tried.
        check(a.signOut() && b.signOut(), "sign-out");
        System.out.println("user 1 and user 2 signed out (state " + a.state() + ", " + b.state() + ")");
    }

    private static void send(XChatTestSupport.Client from, long fromUid, XChatTestSupport.Client to, long toUid, String content)
            throws RemoteException {
        final List<String> acks = new CopyOnWriteArrayList<>();
        // Counting before sending means only a notify that arrives after this send ends the wait.
        int notified = to.imNotifies.size();
        from.binder.sendIMMessageWithAck(text(fromUid, toUid, content), toUid, new SendImMessageCallback.Stub() {
            @Override
            public void onSendSucceeded(long sendUid, long msgId, String sent) {
                acks.add("acknowledged, message id " + msgId);
            }

            @Override
            public void onSendFailed(long sendUid, int code, String msg) {
                acks.add("failed, code " + code);
            }
        });
        // Both the sender's callback and a new notify must arrive; acks.get(0) below relies on the
        // first.
        check(waitFor(() -> !acks.isEmpty() && to.imNotifies.size() > notified), "send");
        System.out.println("user " + fromUid + " sends \"" + content + "\": " + acks.get(0));

        // The printed text comes from a fetch, as a caller makes after a notify.
        List<IMChatMessage> received = to.fetchNew();
        check(!received.isEmpty(), "receive");
        IMChatMessage message = received.get(0);
        System.out.println("user " + toUid + " receives from user " + message.userId + ": \"" + message.content + "\"");
    }

    private static void check(boolean ok, String step) {
        if (!ok) {
            throw new AssertionError(step + " did not finish");
        }
    }
}
