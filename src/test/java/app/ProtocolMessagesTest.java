/*
 * Checks that protocol messages come through encoding and decoding unchanged. roundTrip encodes a
 * message with its Wire ProtoAdapter and checks that encodedSize matches the byte count. It then
 * decodes, compares the result with the original and returns the decoded copy for field checks.
 * The tests cover the client's login and chat messages, the server's login response with a
 * repeated nested field, a notification, and a builder refusing a missing required field.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import app.im.message.LoginRequest2;
import app.im.message.LoginResponse2;
import app.im.privatechat.proto.PrivateChatMsg;
import app.message.CarrierType;
import app.message.ClientType;
import app.message.LoginCSInfo;
import app.message.MessageNotification;
import app.message.MsgType;
import app.message.ProtocolVersion;
import app.message.ResultCode;
import com.squareup.wire.ProtoAdapter;
import okio.ByteString;

public class ProtocolMessagesTest {

    private static <M> M roundTrip(ProtoAdapter<M> adapter, M message) throws Exception {
        byte[] bytes = adapter.encode(message);
        // A size computed before writing must match what is actually written, or a caller that
        // sizes buffers ahead would be off.
        assertEquals(adapter.encodedSize(message), bytes.length);
        M decoded = adapter.decode(bytes);
        // Message equality compares every field, so any field lost or altered in either direction
        // fails here.
        assertEquals(message, decoded);
        return decoded;
    }

    @Test
    public void clientRequestsKeepEveryField() throws Exception {
        LoginRequest2 login = roundTrip(LoginRequest2.ADAPTER, new LoginRequest2.LoginRequestBuilder()
                .setVersionInfo(ProtocolVersion.VERSION_02).setUserId(1001L).setLoginToken("token-1")
                .setClientType(ClientType.CLIENT_TYPE_ANDROID).setKiddType(CarrierType.CHINA_UNICOM)
                .setAttachment(7L).setVersionName("1.0").build());
        assertEquals(CarrierType.CHINA_UNICOM, login.kiddType);
        assertEquals("token-1", login.loginToken);
        // A field that was never set decodes as null rather than as a default, so absence survives
        // the round trip.
        assertNull(login.archInfo);

        PrivateChatMsg chat = roundTrip(PrivateChatMsg.ADAPTER, new PrivateChatMsg.Builder()
                .setVersion(1).setSender(1001L).setReceiver(2002L).setToken(5L).setMsgtype(1)
                .setMsgcontent("hello").setMsgid(99L).setTime(1700000000).setRead(true).build());
        assertEquals("hello", chat.msgcontent);
        assertEquals(Long.valueOf(99L), chat.msgid);
        // newBuilder carries every field back into a builder, so rebuilding gives an equal
        // message.
        assertEquals(chat, chat.newBuilder().build());
    }

    @Test
    public void serverMessagesKeepEveryField() throws Exception {
        LoginResponse2.LoginResponseBuilder response = new LoginResponse2.LoginResponseBuilder()
                .setVersionInfo(ProtocolVersion.VERSION_02).setResultCode(ResultCode.RESULT_CODE_OK)
                .setServerTime(1700000000).setLoginToken("cs-token").setUserId(1001L)
                .setClientType(ClientType.CLIENT_TYPE_ANDROID);
        // loginCsInfo is a list on the builder; the index checks below show that both entries come
        // back in the order they were added.
        response.loginCsInfo.add(new LoginCSInfo.LoginCSInfoBuilder().setCsIp("127.0.0.1").setCsPort(9001)
                .setLoginCSToken(ByteString.encodeUtf8("k1")).setCsAddr("cs1").build());
        // This entry leaves csAddr unset, so items in the same repeated field may differ in which
        // optional fields they carry.
        response.loginCsInfo.add(new LoginCSInfo.LoginCSInfoBuilder().setCsIp("127.0.0.2").setCsPort(9002)
                .setLoginCSToken(ByteString.encodeUtf8("k2")).build());
        LoginResponse2 login = roundTrip(LoginResponse2.ADAPTER, response.build());
        assertEquals(2, login.loginCsInfo.size());
        assertEquals(Integer.valueOf(9002), login.loginCsInfo.get(1).csPort);
        // ByteString compares by content, so a fresh encodeUtf8 of "k1" equals the decoded token.
        assertEquals(ByteString.encodeUtf8("k1"), login.loginCsInfo.get(0).loginCSToken);

        MessageNotification notify = roundTrip(MessageNotification.ADAPTER, new MessageNotification.MessageNotificationBuilder()
                .setVersionInfo(ProtocolVersion.VERSION_02).setMsgType(MsgType.MSG_TYPE_CHAT_SINGLE)
                .setSenderId(1001L).setReceiverId(2002L).setMsgId(42L).setToken(3L).setTime(1700000000)
                .setIgnore(false).build());
        assertEquals(MsgType.MSG_TYPE_CHAT_SINGLE, notify.msgType);
        assertEquals(Long.valueOf(42L), notify.msgId);
    }

    @Test
    public void buildRefusesAMissingRequiredField() {
        try {
            // Version info and loginToken are left out; the assertion below requires only that the
            // exception message name loginToken.
            new LoginRequest2.LoginRequestBuilder().setUserId(1001L)
                    .setClientType(ClientType.CLIENT_TYPE_ANDROID).setKiddType(CarrierType.CHINA_TELECOM).build();
            fail("built without loginToken");
        } catch (IllegalStateException expected) {
            assertEquals(true, expected.getMessage().contains("loginToken"));
        }
    }
}
