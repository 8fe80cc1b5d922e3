/*
 * Runs clients against the ImServer stub under Robolectric and checks group chat from end to end.
 * The first test follows one member's group message to the other member's notification,
 * new-message fetch, history and session read marker. The second stores groups, members, an enter
 * time and a voice listen state through the binder and reads each back. The helpers sessions and
 * listened each wrap one callback-based binder call, wait for its answer and return it. setUp
 * obtains the server from XChatTestSupport before each test.
 */
package com.ximalaya.android.xchat;

import static com.ximalaya.android.xchat.XChatTestSupport.call;
import static com.ximalaya.android.xchat.XChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ximalaya.android.xchat.groupchat.callback.GetGroupChatHistoryCallback;
import com.ximalaya.android.xchat.groupchat.callback.GetGroupChatNewMsgCallback;
import com.ximalaya.android.xchat.groupchat.callback.GetGroupChatSessionCallback;
import com.ximalaya.android.xchat.groupchat.callback.GetGroupLastEnterTimeCallback;
import com.ximalaya.android.xchat.groupchat.callback.IGetLocalGPVoiceListenStateCallback;
import com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupListCallback;
import com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupMemberListCallback;
import com.ximalaya.android.xchat.groupchat.callback.ISendGroupMsgCallback;
import com.ximalaya.android.xchat.groupchat.callback.IUpdateLocalGroupListCallback;
import com.ximalaya.android.xchat.groupchat.callback.UpdateLocalGroupMemberListCallback;
import com.ximalaya.android.xchat.groupchat.model.GPChatMessage;
import com.ximalaya.android.xchat.groupchat.model.GroupInfo;
import com.ximalaya.android.xchat.groupchat.model.GroupMemberInfo;
import com.ximalaya.android.xchat.groupchat.model.GroupRecentSessionInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.ImServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupChatTest {
    /**
     * Set before each test; used to register users before any client signs in.
     */
    private ImServer server;

    @Before
    public void setUp() throws Exception {
        server = XChatTestSupport.setUp();
    }

    @Test
    public void aGroupMessageReachesTheMembersWhoSyncedTheGroup() throws Exception {
        // A user must exist on the server before signIn is called with the matching token.
        server.addUser(701, "token-701");
        server.addUser(702, "token-702");
        XChatTestSupport.Client a = new XChatTestSupport.Client().signIn(701, "token-701");
        XChatTestSupport.Client b = new XChatTestSupport.Client().signIn(702, "token-702");
        // Sign-in completes asynchronously, so the test polls until both clients have signedIn
        // set.
        assertTrue(waitFor(() -> a.signedIn != null && b.signedIn != null));
        // Before any message the group session's maxMsgId is 0; the last assertion expects it to
        // become the sent message's id.
        assertEquals(0, sessions(b, 702, 9).get(0).maxMsgId);
        // a group with no messages yet answers with an empty list
        final List<String> none = new ArrayList<>();
        // This call answers through a new-message callback; a group with no messages must call
        // onSuccess with an empty list, not onFailure.
        b.binder.inviteGroupMembers(9, 0, 0, 0, new GetGroupChatNewMsgCallback.GetGroupChatNewMsgCallbackStub() {
            @Override
            public void onSuccess(List<GPChatMessage> messages) {
                none.add("got " + messages.size());
            }

            @Override
            public void onFailure(int code) {
                none.add("failed " + code);
            }
        });
        assertTrue(waitFor(() -> !none.isEmpty()));
        assertEquals("got 0", none.get(0));

        // Callbacks arrive asynchronously, so their results are collected in lists and polled with
        // waitFor instead of being read at once.
        final List<Long> acks = new ArrayList<>();
        GPChatMessage message = new GPChatMessage();
        message.userId = 701;
        message.ownerUserId = 701;
        message.groupId = 9;
        message.sessionId = "gp9";
        message.msgType = 1;
        message.content = "hello group";
        // sendUid comes back in the send callback; the current clock gives a fresh value for each
        // run.
        message.sendUid = System.currentTimeMillis();
        message.time = System.currentTimeMillis();
        a.binder.sendGroupMessageWithCallback(message, new ISendGroupMsgCallback.Stub() {
            @Override
            public void onGroupMsgSent(long sendUid, long msgId, String content) {
                acks.add(msgId);
            }

            @Override
            public void onGroupMsgFailed(long sendUid, int code, String msg) {
                // -1 records a failure, so the msgId > 0 check below fails at once rather than the
                // wait timing out.
                acks.add(-1L);
            }
        });
        // Waits for both the sender's acknowledgement and the receiver's notification, whichever
        // arrives last.
        assertTrue(waitFor(() -> !acks.isEmpty() && !b.groupNotifies.isEmpty()));
        long msgId = acks.get(0);
        assertTrue(msgId > 0);
        assertEquals(9, b.groupNotifies.get(0).groupId);
        assertEquals(msgId, b.groupNotifies.get(0).msgId);
        // The sender may or may not get a notification for its own message, but if it does, the id
        // must match.
        assertTrue(a.groupNotifies.isEmpty() || a.groupNotifies.get(0).msgId == msgId);

        final List<GPChatMessage> fresh = new ArrayList<>();
        // The same call that returned nothing before now returns the message, with userId naming
        // the sender 701.
        b.binder.inviteGroupMembers(9, 0, 0, 0, new GetGroupChatNewMsgCallback.GetGroupChatNewMsgCallbackStub() {
            @Override
            public void onSuccess(List<GPChatMessage> messages) {
                fresh.addAll(messages);
            }

            @Override
            public void onFailure(int code) {
            }
        });
        assertTrue(waitFor(() -> !fresh.isEmpty()));
        assertEquals("hello group", fresh.get(0).content);
        assertEquals(701, fresh.get(0).userId);

        final List<GPChatMessage> history = new ArrayList<>();
        // Answers through the history callback; the first message returned must carry the id
        // acknowledged to the sender.
        b.binder.setGroupMute(9, 0, 20, 0, true, new GetGroupChatHistoryCallback.GetGroupChatHistoryCallbackStub() {
            @Override
            public void onSuccess(List<GPChatMessage> messages) {
                history.addAll(messages);
            }

            @Override
            public void onFailure(int code) {
            }
        });
        assertTrue(waitFor(() -> !history.isEmpty()));
        assertEquals(msgId, history.get(0).msgId);

        // sendGroupMessage is given the fetched message; afterwards the server session must show
        // it as both the read and the newest id.
        b.binder.sendGroupMessage(fresh.get(0));
        // sessions queries the server again on every poll, so the wait ends only once the read id
        // is stored there.
        assertTrue(waitFor(() -> sessions(b, 702, 9).get(0).readMsgId == msgId));
        assertEquals(msgId, sessions(b, 702, 9).get(0).maxMsgId);
    }

    @Test
    public void groupsMembersFlagsAndEnterTimeAreKeptLocally() throws Exception {
        // No user is registered and this client never signs in, so every read below is answered
        // from what the binder stored.
        XChatTestSupport.Client a = new XChatTestSupport.Client();
        GroupInfo group = new GroupInfo();
        group.groupId = 9;
        group.groupName = "Listeners";
        group.roleType = 1;
        final List<String> events = new ArrayList<>();
        // onUpdated, not onResult, adds the event counted below; owner 711 is the user whose list
        // is read back later.
        a.binder.syncGroupInfos(711, Collections.singletonList(group), new IUpdateLocalGroupListCallback.Stub() {
            @Override
            public void onUpdated() {
                events.add("groups saved");
            }

            @Override
            public void onResult(int code) {
            }
        });
        GroupMemberInfo member = new GroupMemberInfo();
        member.uid = 712;
        member.groupId = 9;
        member.nameInGroup = "B";
        // The 3 passed here comes back as the group's infoVersion, as the "Listeners 1 v3" check
        // shows, although the GroupInfo itself never set it.
        a.binder.loadGroupMembers(Collections.singletonList(member), 9, 3, true, new UpdateLocalGroupMemberListCallback.Stub() {
            @Override
            public void onUpdate() {
                events.add("members saved");
            }

            @Override
            public void onUpdateWithCode(int code) {
            }
        });
        // Both saves finish asynchronously, so both events must be in before reading back.
        assertTrue(waitFor(() -> events.size() == 2));

        a.binder.registerNoticeListener(711, new IGetLocalGroupListCallback.Stub() {
            @Override
            public void onGroupListLoaded(List<GroupInfo> groups) {
                events.add(groups.get(0).groupName + " " + groups.get(0).roleType + " v" + groups.get(0).infoVersion);
            }

            @Override
            public void onResult(int code) {
            }
        });
        assertTrue(waitFor(() -> events.size() == 3));
        assertEquals("Listeners 1 v3", events.get(2));
        a.binder.registerQueryListener(9, new IGetLocalGroupMemberListCallback.Stub() {
            @Override
            public void onGroupMemberListLoaded(List<GroupMemberInfo> members) {
                events.add(members.get(0).uid + " " + members.get(0).nameInGroup);
            }

            @Override
            public void onResult(int code) {
            }
        });
        assertTrue(waitFor(() -> events.size() == 4));
        assertEquals("712 B", events.get(3));
        // bindSession stores 123456 for group 9, and allocateGroupId's callback must return that
        // value.
        a.binder.bindSession(9, 123456L);
        // The write may land after a read, so the read is retried: each attempt waits up to 1000
        // ms for a fifth event, removes it, and succeeds only if it reads "entered 123456".
        assertTrue(waitFor(() -> {
            call(() -> a.binder.allocateGroupId(9, new GetGroupLastEnterTimeCallback.GetGroupLastEnterTimeCallbackStub() {
                @Override
                public void onSuccess(long time) {
                    events.add("entered " + time);
                }

                @Override
                public void onFailure(int code) {
                }
            }));
            return waitFor(() -> events.size() > 4, 1000) && events.remove(4).equals("entered 123456");
        }));

        GPChatMessage voice = new GPChatMessage();
        voice.userId = 712;
        voice.ownerUserId = 711;
        voice.groupId = 9;
        voice.sessionId = "gp9";
        voice.msgId = 5001;
        voice.msgType = 2;
        voice.content = "voice";
        voice.time = System.currentTimeMillis();
        // After deleteGroupMessage with this voice message, the listen state must read false;
        // updateChannelStatus with the same session, msgId and owner must then turn it true.
        a.binder.deleteGroupMessage(voice);
        assertTrue(waitFor(() -> !listened(a, 5001, 711)));
        a.binder.updateChannelStatus("gp9", 5001, 711);
        assertTrue(waitFor(() -> listened(a, 5001, 711)));
    }

    /** fetchGroupChatSessions: the user's group sessions from the server. */
    private static List<GroupRecentSessionInfo> sessions(XChatTestSupport.Client client, long uid, long groupId) {
        final List<GroupRecentSessionInfo> sessions = new ArrayList<>();
        // A one-element array lets the anonymous callback set a flag that the method polls.
        final boolean[] done = {false};
        call(() -> client.binder.fetchGroupChatSessions(uid, groupId, 0,
                new GetGroupChatSessionCallback.GetGroupChatSessionCallbackStub() {
                    @Override
                    public void onSuccess(List<GroupRecentSessionInfo> list) {
                        sessions.addAll(list);
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(int code) {
                        // done is set on failure as well, so a failed query returns an empty list,
                        // and a caller's get(0) then throws IndexOutOfBoundsException.
                        done[0] = true;
                    }
                }));
        assertTrue(waitFor(() -> done[0]));
        return sessions;
    }

    /** queryRecordsWithCallback (mode 1, group): whether the group voice message was listened to. */
    private static boolean listened(XChatTestSupport.Client client, long msgId, long owner) {
        // A Boolean box that stays null until an answer arrives, so no answer is distinguishable
        // from false during the wait.
        final Boolean[] state = {null};
        call(() -> client.binder.queryRecordsWithCallback("gp9", 1, msgId, owner, new IGetLocalGPVoiceListenStateCallback.Stub() {
            @Override
            public void onListenStateChanged(boolean listened) {
                state[0] = listened;
            }

            @Override
            public void onResult(int code) {
            }
        }));
        // The wait's result is ignored; with no answer state stays null, and Boolean.TRUE.equals
        // then returns false.
        waitFor(() -> state[0] != null);
        return Boolean.TRUE.equals(state[0]);
    }
}
