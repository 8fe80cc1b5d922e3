/*
 * Stores and queries a chat app's local SQLite data. One-to-one messages live in tb_xchat_im_chat
 * and group messages in tb_xchat_group_chat_msg. Per-owner session summaries live in
 * tb_xchat_session, and group info, owner-group relations and group members have their own tables.
 * Public static methods get a database from XChatDbHelper, and most are synchronized, so they
 * share the class lock and run one at a time; private helpers take an already open database so a
 * batch caller can wrap many rows in one transaction. Almost every query is scoped by
 * owner_user_id, and session ids carry an "im" or "gp" prefix that some loaders add to a numeric
 * id. Most methods catch and print exceptions, so callers usually see null, empty, zero or an
 * unchanged table instead of an exception.
 */
package com.ximalaya.android.xchat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.ximalaya.android.xchat.ChatUtils;
import com.ximalaya.android.xchat.groupchat.model.GPChatMessage;
import com.ximalaya.android.xchat.groupchat.model.GroupInfo;
import com.ximalaya.android.xchat.groupchat.model.GroupMemberInfo;
import com.ximalaya.android.xchat.model.IMChatMessage;
import com.ximalaya.android.xchat.model.SessionInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatStore {
    /**
     * Canonical class name, used as the log tag by loadUnreadGroupMessages and
     * failSendingMessages.
     */
    public static final String TAG = ChatStore.class.getCanonicalName();

    /**
     * Saves one one-to-one message in its own transaction. insertOrUpdateImMessage catches its own
     * errors, so the transaction normally commits even when that write failed. Mainly a failure to
     * open the database or to begin the transaction reaches the catch here.
     */
    synchronized public static void saveImMessage(Context context, IMChatMessage message) {
        SQLiteDatabase db = null;
        try {
            db = XChatDbHelper.openWritableDb(context);
            db.beginTransaction();
            insertOrUpdateImMessage(message, db);
            db.setTransactionSuccessful();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached and otherwise
            // rolls back. The null check covers openWritableDb throwing before db was assigned.
            if (null != db) db.endTransaction();
        }
    }

    /**
     * Batch form of saveImMessage: every message goes through insertOrUpdateImMessage inside one
     * shared transaction. Each per-message call swallows its own exception, so one bad message
     * does not roll back the others and the loop moves on to the next one.
     */
    synchronized public static void saveImMessages(Context context, List<IMChatMessage> messages) {
        SQLiteDatabase db = null;
        try {
            db = XChatDbHelper.openWritableDb(context);
            db.beginTransaction();
            for (final IMChatMessage message : messages) {
                insertOrUpdateImMessage(message, db);
            }
            db.setTransactionSuccessful();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) db.endTransaction();
        }
    }

    /**
     * Counts the rows that already hold this message and picks the match key by sender. A message
     * whose userId equals ownerUserId and that has a nonzero sendUid or sendStatus is matched by
     * send_uid plus owner. Any other message is matched on msg_id, push_msg_id and key_msg_id plus
     * owner. Example: owner 7 with sendUid 900 queries send_uid = 900 AND owner_user_id = 7, which
     * finds the stored copy even after its msg_id changed. If sendUid is 0 but sendStatus is not,
     * the query looks for send_uid = 0.
     */
    private static long countImMessage(IMChatMessage message, final SQLiteDatabase db) {
        SQLiteStatement statement = null;

        if (message.ownerUserId == message.userId
                && (message.sendUid != 0 || message.sendStatus != 0)) { //自己发的消息用uid和localMsgid
            statement = db.compileStatement("SELECT COUNT(_id) FROM tb_xchat_im_chat WHERE send_uid = ? "
                    + " AND owner_user_id = ? ");
            // The "" + prefix turns each long into its decimal string so that bindAllArgsAsStrings
            // can take it.
            statement.bindAllArgsAsStrings(new String[]{"" + message.sendUid, "" + message.ownerUserId});
        } else {
            statement = db.compileStatement("SELECT COUNT(_id) FROM tb_xchat_im_chat WHERE msg_id = ? "
                    + " AND push_msg_id = ? "
                    + " AND key_msg_id = ? "
                    + " AND owner_user_id = ? ");
            statement.bindAllArgsAsStrings(new String[]{"" + message.msgId, "" + message.pushMsgId, "" + message.keyMsgId, "" + message.ownerUserId});
        }
        if (null != statement) {
            return statement.simpleQueryForLong();
        }
        return 0;
    }

    /**
     * Inserts a one-to-one message unless countImMessage finds it. When it is found, the row is
     * updated only if the message is the owner's own and has a nonzero sendUid. That update
     * overwrites send_sucess, msg_content and msg_id on the row matched by send_uid, so the stored
     * row takes the msg_id of the later copy. A matched message from anyone else is left as
     * stored, so a second arrival of the same three ids adds no row. Errors are printed and not
     * rethrown.
     */
    private static void insertOrUpdateImMessage(IMChatMessage message, final SQLiteDatabase db) {
        try {
            // The owner's own messages are stored as already listened. This sets the field on the
            // caller's object too, so the caller sees isVoiceListened true after saving.
            if (message.ownerUserId == message.userId) {
                message.isVoiceListened = true;
            }

            if (countImMessage(message, db) == 0) {
                final SQLiteStatement insertStatement = db.compileStatement(" INSERT INTO tb_xchat_im_chat (user_id, "
                        + "msg_type, "
                        + "msg_kind, "
                        + "msg_id, "
                        + "push_msg_id, "
                        + "key_msg_id, "
                        + "time, "
                        + "is_read, "
                        + "send_sucess, "
                        + "send_uid, "
                        + "msg_content, "
                        + "session_id, "
                        + "is_at_me, "
                        + "im_voice_islisten, "
                        + "owner_user_id) "
                        + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                // Because + binds tighter than ?:, the expression "1" + "" is just "1", so each
                // flag becomes "0" or "1". is_read stores 0 for read and 1 for unread, the reverse
                // of the boolean, while is_at_me and im_voice_islisten store 1 for true. The bound
                // values must stay in the order of the fifteen columns listed above.
                insertStatement.bindAllArgsAsStrings(new String[]{"" + message.userId,
                        "" + message.msgType,
                        "" + message.msgKind,
                        "" + message.msgId,
                        "" + message.pushMsgId,
                        "" + message.keyMsgId,
                        "" + message.time,
                        message.isRead ? "0" : "1" + "",
                        message.sendStatus + "",
                        message.sendUid + "",
                        message.content,
                        message.sessionId,
                        message.isAtMe ? "1" : "0" + "",
                        message.isVoiceListened ? "1" : "0" + "",
                        message.ownerUserId + ""});
                insertStatement.executeInsert();
            } else if (message.userId == message.ownerUserId && message.sendUid != 0) {
                final SQLiteStatement replaceStatement = db.compileStatement(" UPDATE tb_xchat_im_chat SET "
                        + "send_sucess = ? ,"
                        + "msg_content = ?, "
                        + "msg_id = ? "
                        + " WHERE send_uid = ? "
                        + " AND owner_user_id = ? ");
                replaceStatement.bindAllArgsAsStrings(new String[]{message.sendStatus + "", message.content, message.msgId + "",
                        message.sendUid + "", message.ownerUserId + ""});
                replaceStatement.executeUpdateDelete();
            }
        } catch (final Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Loads up to unreadNum one-to-one messages of one session and owner whose time is strictly
     * before startTime, newest first. Example: id 42, startTime 1000 and unreadNum 20 query
     * session_id "im42" with time < 1000 and LIMIT 20. Returns null, not an empty list, when no
     * row matches or the query fails, so callers must check for null.
     */
    public static synchronized ArrayList<IMChatMessage> loadImMessages(final Context context, final long id,
                                                                    final long startTime, final int unreadNum,
                                                                    final long owner) {
        Cursor cursor = null;
        ArrayList<IMChatMessage> results = null;
        try {
            // The session id is built as "im" + id, so callers pass only the numeric part. All
            // four arguments are bound as strings.
            cursor = XChatDbHelper.getDatabase(context).rawQuery("SELECT "
                            + " user_id, "
                            + "msg_type, "
                            + "msg_kind, "
                            + "msg_id, "
                            + "push_msg_id, "
                            + "key_msg_id, "
                            + "time, "
                            + "msg_content, "
                            + "session_id, "
                            + "is_read, "
                            + "send_sucess, "
                            + "send_uid, "
                            + "im_voice_islisten, "
                            + "owner_user_id "
                            + "FROM tb_xchat_im_chat WHERE session_id=? AND owner_user_id =? AND time <? "
                            + "ORDER BY time DESC LIMIT ?",
                    new String[]{"im" + id, owner + "", startTime + "", unreadNum + ""});
            if (cursor.moveToFirst()) { // Read messages
                // getCount sizes the list to the page, so it never has to grow while it is filled.
                results = new ArrayList<IMChatMessage>(cursor.getCount());
                do {
                    final IMChatMessage messageInfo = new IMChatMessage();
                    messageInfo.userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                    messageInfo.msgType = cursor.getInt(cursor.getColumnIndex("msg_type"));
                    messageInfo.msgKind = cursor.getInt(cursor.getColumnIndex("msg_kind"));
                    messageInfo.msgId = cursor.getLong(cursor.getColumnIndex("msg_id"));
                    messageInfo.pushMsgId = cursor.getLong(cursor.getColumnIndex("push_msg_id"));
                    messageInfo.keyMsgId = cursor.getLong(cursor.getColumnIndex("key_msg_id"));
                    messageInfo.time = cursor.getLong(cursor.getColumnIndex("time"));
                    messageInfo.content = cursor.getString(cursor.getColumnIndex("msg_content"));
                    messageInfo.sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                    // is_read 0 reads as true and im_voice_islisten 1 reads as true, mirroring how
                    // insertOrUpdateImMessage writes these flags.
                    messageInfo.isRead = cursor.getInt(cursor.getColumnIndex("is_read")) == 0;
                    messageInfo.sendStatus = cursor.getInt(cursor.getColumnIndex("send_sucess"));
                    messageInfo.sendUid = cursor.getLong(cursor.getColumnIndex("send_uid"));
                    messageInfo.isVoiceListened = cursor.getInt(cursor.getColumnIndex("im_voice_islisten")) == 1;
                    messageInfo.ownerUserId = cursor.getLong(cursor.getColumnIndex("owner_user_id"));
                    results.add(messageInfo);
                } while (cursor.moveToNext());
            }
        } catch (final Exception e1) {
            e1.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Loads every session row of one owner, most recently updated first, and maps each column into
     * a SessionInfo. Unlike the message loaders, it returns an empty list instead of null when
     * there are no rows or the query fails. loadSession repeats the same column list and mapping,
     * so a new session column must be added in both places.
     */
    public static synchronized List<SessionInfo> loadSessions(final Context context, long userId) {
        Cursor cursor = null;
        List<SessionInfo> results = null;
        try {
            cursor = XChatDbHelper.getDatabase(context).rawQuery("SELECT  "
                            + "session_id, "
                            + "session_name, "
                            + "session_avatar, "
                            + "show_type, "
                            + "max_comm_msg_id, "
                            + "min_comm_msg_id, "
                            + "max_push_msg_id, "
                            + "max_key_msg_id, "
                            + "update_time, "
                            + "msg_count, "
                            + "unread_num, "
                            + "session_type, "
                            + "last_msg_content, "
                            + "last_msg_type, "
                            + "last_group_msg_type, "
                            + "last_msg_uid, "
                            + "is_at_me, "
                            + "is_at_msgid, "
                            + "is_at_all, "
                            + "is_at_all_msgid, "
                            + "is_bill_board, "
                            + "is_get_gift, "
                            + "is_get_gift_msgid, "
                            + "gp_session_empty_max_msgid, "
                            + "gp_session_empty_min_msgid, "
                            + "gp_session_group_state, "
                            + "session_im_has_mymsg, "
                            + "session_im_notify_askanswer, "
                            + "session_im_last_checktime, "
                            + "session_im_anchorgrade, "
                            + "session_im_verifytype, "
                            + "owner_user_id "
                            + "FROM tb_xchat_session "
                            + "WHERE owner_user_id = ? "
                            + "ORDER BY update_time DESC "
                            + ";",
                    new String[]{userId + ""});
            if (cursor.moveToFirst()) {
                results = new ArrayList<SessionInfo>(cursor.getCount());
                do {
                    final SessionInfo info = new SessionInfo();
                    info.sessionId = (cursor.getString(cursor.getColumnIndex("session_id")));
                    info.sessionName = (cursor.getString(cursor.getColumnIndex("session_name")));
                    info.sessionAvatar = (cursor.getString(cursor.getColumnIndex("session_avatar")));
                    info.showType = (cursor.getInt(cursor.getColumnIndex("show_type")));
                    info.maxCommMsgId = (cursor.getLong(cursor.getColumnIndex("max_comm_msg_id")));
                    info.minCommMsgId = (cursor.getLong(cursor.getColumnIndex("min_comm_msg_id")));
                    info.maxPushMsgId = (cursor.getLong(cursor.getColumnIndex("max_push_msg_id")));
                    info.maxKeyMsgId = (cursor.getLong(cursor.getColumnIndex("max_key_msg_id")));
                    info.updateTime = (cursor.getLong(cursor.getColumnIndex("update_time")));
                    info.msgCount = (cursor.getInt(cursor.getColumnIndex("msg_count")));
                    info.unreadNum = (cursor.getInt(cursor.getColumnIndex("unread_num")));
                    info.sessionType = (cursor.getInt(cursor.getColumnIndex("session_type")));
                    info.lastMsgContent = (cursor.getString(cursor.getColumnIndex("last_msg_content")));
                    info.lastMsgType = (cursor.getInt(cursor.getColumnIndex("last_msg_type")));
                    info.lastGroupMsgType = (cursor.getInt(cursor.getColumnIndex("last_group_msg_type")));
                    info.lastMsgUid = (cursor.getLong(cursor.getColumnIndex("last_msg_uid")));
                    // Flag columns read as true only when they hold exactly 1; any other value
                    // reads as false.
                    info.isAtMe = (cursor.getInt(cursor.getColumnIndex("is_at_me")) == 1);
                    info.atMsgId = (cursor.getLong(cursor.getColumnIndex("is_at_msgid")));
                    info.isAtAll = (cursor.getInt(cursor.getColumnIndex("is_at_all")) == 1);
                    info.atAllMsgId = (cursor.getLong(cursor.getColumnIndex("is_at_all_msgid")));
                    info.isBillBoard = (cursor.getInt(cursor.getColumnIndex("is_bill_board")) == 1);
                    info.isGetGift = (cursor.getInt(cursor.getColumnIndex("is_get_gift")) == 1);
                    info.getGiftMsgId = (cursor.getLong(cursor.getColumnIndex("is_get_gift_msgid")));
                    info.emptyMaxMsgId = (cursor.getLong(cursor.getColumnIndex("gp_session_empty_max_msgid")));
                    info.emptyMinMsgId = (cursor.getLong(cursor.getColumnIndex("gp_session_empty_min_msgid")));
                    info.groupState = (cursor.getInt(cursor.getColumnIndex("gp_session_group_state")));
                    info.hasMyMsg = (cursor.getInt(cursor.getColumnIndex("session_im_has_mymsg")) == 1);
                    info.notifyAskAnswer = (cursor.getInt(cursor.getColumnIndex("session_im_notify_askanswer")));
                    info.lastCheckTime = (cursor.getLong(cursor.getColumnIndex("session_im_last_checktime")));
                    info.anchorGrade = (cursor.getInt(cursor.getColumnIndex("session_im_anchorgrade")));
                    info.verifyType = (cursor.getInt(cursor.getColumnIndex("session_im_verifytype")));
                    info.ownerUserId = (cursor.getLong(cursor.getColumnIndex("owner_user_id")));
                    results.add(info);
                } while (cursor.moveToNext());
            }
        } catch (final Exception e1) {
            e1.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return null != results ? results : Collections.<SessionInfo>emptyList();
    }

    /**
     * Loads the session row keyed by sessionId and owner, or returns null when it is absent or the
     * query fails. The loop overwrites info on each row, so if several rows matched, the last one
     * read is returned. sessionId is matched as given, including its "im" or "gp" prefix.
     */
    public static synchronized SessionInfo loadSession(final Context context, String sessionId, long userId) {
        Cursor cursor = null;
        SessionInfo info = null;
        SQLiteDatabase db = null;
        try {
            db = XChatDbHelper.getDatabase(context);
            cursor = db.rawQuery("SELECT  "
                            + "session_id, "
                            + "session_name, "
                            + "session_avatar, "
                            + "show_type, "
                            + "max_comm_msg_id, "
                            + "min_comm_msg_id, "
                            + "max_push_msg_id, "
                            + "max_key_msg_id, "
                            + "update_time, "
                            + "msg_count, "
                            + "unread_num, "
                            + "session_type, "
                            + "last_msg_content, "
                            + "last_msg_type, "
                            + "last_group_msg_type, "
                            + "last_msg_uid, "
                            + "is_at_me, "
                            + "is_at_msgid, "
                            + "is_at_all, "
                            + "is_at_all_msgid, "
                            + "is_bill_board, "
                            + "is_get_gift, "
                            + "is_get_gift_msgid, "
                            + "gp_session_empty_max_msgid, "
                            + "gp_session_empty_min_msgid, "
                            + "gp_session_group_state, "
                            + "session_im_has_mymsg, "
                            + "session_im_notify_askanswer, "
                            + "session_im_last_checktime, "
                            + "session_im_anchorgrade, "
                            + "session_im_verifytype, "
                            + "owner_user_id "
                            + "FROM tb_xchat_session "
                            + "WHERE session_id = ? "
                            + "AND owner_user_id = ?;",
                    new String[]{sessionId, String.valueOf(userId)});
            if (cursor.moveToFirst()) {
                do {
                    info = new SessionInfo();
                    info.sessionId = (cursor.getString(cursor.getColumnIndex("session_id")));
                    info.sessionName = (cursor.getString(cursor.getColumnIndex("session_name")));
                    info.sessionAvatar = (cursor.getString(cursor.getColumnIndex("session_avatar")));
                    info.showType = (cursor.getInt(cursor.getColumnIndex("show_type")));
                    info.maxCommMsgId = (cursor.getLong(cursor.getColumnIndex("max_comm_msg_id")));
                    info.minCommMsgId = (cursor.getLong(cursor.getColumnIndex("min_comm_msg_id")));
                    info.maxPushMsgId = (cursor.getLong(cursor.getColumnIndex("max_push_msg_id")));
                    info.maxKeyMsgId = (cursor.getLong(cursor.getColumnIndex("max_key_msg_id")));
                    info.updateTime = (cursor.getLong(cursor.getColumnIndex("update_time")));
                    info.msgCount = (cursor.getInt(cursor.getColumnIndex("msg_count")));
                    info.unreadNum = (cursor.getInt(cursor.getColumnIndex("unread_num")));
                    info.sessionType = (cursor.getInt(cursor.getColumnIndex("session_type")));
                    info.lastMsgContent = (cursor.getString(cursor.getColumnIndex("last_msg_content")));
                    info.lastMsgType = (cursor.getInt(cursor.getColumnIndex("last_msg_type")));
                    info.lastGroupMsgType = (cursor.getInt(cursor.getColumnIndex("last_group_msg_type")));
                    info.lastMsgUid = (cursor.getLong(cursor.getColumnIndex("last_msg_uid")));
                    info.isAtMe = (cursor.getInt(cursor.getColumnIndex("is_at_me")) == 1);
                    info.atMsgId = (cursor.getLong(cursor.getColumnIndex("is_at_msgid")));
                    info.isAtAll = (cursor.getInt(cursor.getColumnIndex("is_at_all")) == 1);
                    info.atAllMsgId = (cursor.getLong(cursor.getColumnIndex("is_at_all_msgid")));
                    info.isBillBoard = (cursor.getInt(cursor.getColumnIndex("is_bill_board")) == 1);
                    info.isGetGift = (cursor.getInt(cursor.getColumnIndex("is_get_gift")) == 1);
                    info.getGiftMsgId = (cursor.getLong(cursor.getColumnIndex("is_get_gift_msgid")));
                    info.emptyMaxMsgId = (cursor.getLong(cursor.getColumnIndex("gp_session_empty_max_msgid")));
                    info.emptyMinMsgId = (cursor.getLong(cursor.getColumnIndex("gp_session_empty_min_msgid")));
                    info.groupState = (cursor.getInt(cursor.getColumnIndex("gp_session_group_state")));
                    info.hasMyMsg = (cursor.getInt(cursor.getColumnIndex("session_im_has_mymsg")) == 1);
                    info.notifyAskAnswer = (cursor.getInt(cursor.getColumnIndex("session_im_notify_askanswer")));
                    info.lastCheckTime = (cursor.getLong(cursor.getColumnIndex("session_im_last_checktime")));
                    info.anchorGrade = (cursor.getInt(cursor.getColumnIndex("session_im_anchorgrade")));
                    info.verifyType = (cursor.getInt(cursor.getColumnIndex("session_im_verifytype")));
                    info.ownerUserId = (cursor.getLong(cursor.getColumnIndex("owner_user_id")));
                }  while (cursor.moveToNext());
            }
        } catch (final Exception e1) {
            e1.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Writes only gp_session_group_state on the matching session row. A missing row updates
     * nothing and raises no error.
     */
    synchronized public static void updateSessionGroupState(final Context context, String sessionId, int groupState,
                                                            long userId) {
        try {
            SQLiteDatabase db = XChatDbHelper.openWritableDb(context);
            ContentValues values = new ContentValues(1);
            values.put("gp_session_group_state", groupState);
            db.update("tb_xchat_session", values,
                    "session_id = ? AND owner_user_id = ?",
                    new String[]{sessionId, userId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the owner's session row and, for a group session, the owner's own row in the group
     * contact table. Both deletes run in one transaction, so both happen or neither does. The
     * session's messages are not touched. Returns the number of session rows deleted, or 0 when
     * none matched or the call failed.
     */
    synchronized public static int deleteSession(final Context context, final String sessionId, final long userId) {
        SQLiteDatabase db = null;
        int result = 0;
        try {
            db = XChatDbHelper.openWritableDb(context);
            db.beginTransaction();
            result = db.delete("tb_xchat_session", "session_id= ? AND owner_user_id = ?",
                    new String[]{sessionId, userId + ""});
            // A "gp" prefix marks a group session, and the rest of the string is the group id.
            // Example: "gp318" deletes the contact with contact_groupid "318" whose contact_uid is
            // the owner. A null sessionId throws here, which also rolls back the session delete.
            if(sessionId.startsWith("gp")) {
                db.delete("tb_xchat_group_contacts", "contact_groupid = ? AND contact_uid = ?", new String[]{sessionId.substring(2), userId+""});
            }
            db.setTransactionSuccessful();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) db.endTransaction();
        }
        return result;
    }

    /**
     * Empties a group chat for one owner. It deletes all the session's stored messages and resets
     * the session summary to no last message and no recorded empty range, with both steps in one
     * transaction. Returns the number of message rows deleted, or 0 on failure.
     */
    synchronized public static int clearGroupSession(final Context context, final String sessionId, final long userId) {
        SQLiteDatabase db = null;
        int result = 0;
        try {
            db = XChatDbHelper.openWritableDb(context);
            db.beginTransaction();
            result = db.delete("tb_xchat_group_chat_msg", "session_id = ? AND owner_user_id = ? ",
                    new String[]{sessionId, userId + ""});

            ContentValues values = new ContentValues();
            // Empty content with last_msg_type 1 is the same reset that updateSessionLastMessage
            // writes when a one-to-one session has no messages left.
            values.put("last_msg_content", "");
            values.put("last_group_msg_type", 0);
            values.put("last_msg_type", 1);
            // Setting both bounds to 0 undoes updateGroupSessionEmptyRange for this session.
            values.put("gp_session_empty_min_msgid", 0);
            values.put("gp_session_empty_max_msgid", 0);
            db.update("tb_xchat_session", values,
                    "session_id = ? AND owner_user_id = ? ",
                    new String[]{sessionId, userId + ""});

            db.setTransactionSuccessful();
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) db.endTransaction();
        }
        return result;
    }

    /**
     * Writes the read flag and the send flag of one message, matched by msg_id, push_msg_id and
     * owner; key_msg_id is not part of the match. Both flags are stored inverted: isRead true
     * stores 0 and isSendSuccess true stores 0. send_sucess therefore becomes only 0 or 1 here,
     * whatever sendStatus holds. execSQL returns no count, so a missing row goes unnoticed.
     */
    synchronized public static void updateImMessageRead(final Context context, final IMChatMessage message) {
        try {
            SQLiteDatabase db = XChatDbHelper.openWritableDb(context);
            db.execSQL("UPDATE tb_xchat_im_chat SET "
                            + "is_read = ?, "
                            + "send_sucess= ? "
                            + "WHERE msg_id = ? "
                            + "AND push_msg_id= ? "
                            + "AND owner_user_id = ?",
                    new Object[]{message.isRead ? 0 : 1, message.isSendSuccess ? 0 : 1, message.msgId, message.pushMsgId, message.ownerUserId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the name, avatar and show type of one session with whatever info holds, including
     * null or empty values. session_im_anchorgrade and session_im_verifytype are written only when
     * sessionType is 0, so rows of other session types keep those columns as stored.
     */
    synchronized public static void updateSession(final Context context, final SessionInfo info) {
        SQLiteDatabase db = null;
        try {
            db = XChatDbHelper.openWritableDb(context);
            final ContentValues values = new ContentValues();
            values.put("session_name", info.sessionName);
            values.put("session_avatar", info.sessionAvatar);
            values.put("show_type", info.showType);
            if (info.sessionType == 0) {
                values.put("session_im_anchorgrade", info.anchorGrade);
                values.put("session_im_verifytype", info.verifyType);
            }
            db.update("tb_xchat_session", values, "session_id= ? AND owner_user_id = ?",
                    new String[]{info.sessionId, info.ownerUserId + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same per-row update as updateSession for each info inside one transaction. An
     * exception on any row rolls back all of them.
     */
    synchronized public static void updateSessions(final Context context, final List<SessionInfo> infos) {
        SQLiteDatabase db = null;
        try {
            db = XChatDbHelper.openWritableDb(context);
            db.beginTransaction();
            for (SessionInfo info : infos) {
                final ContentValues values = new ContentValues();
                values.put("session_name", info.sessionName);
                values.put("session_avatar", info.sessionAvatar);
                values.put("show_type", info.showType);
                if (info.sessionType == 0) {
                    values.put("session_im_anchorgrade", info.anchorGrade);
                    values.put("session_im_verifytype", info.verifyType);
                }
                db.update("tb_xchat_session", values, "session_id= ? AND owner_user_id = ?",
                        new String[]{info.sessionId, info.ownerUserId + ""});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) db.endTransaction();
        }
    }

    /**
     * Marks every unread message of one session as read by changing is_read from 1 to 0. The
     * is_read = 1 filter makes the logged count the number of messages that were actually unread.
     * Session-level flags are left alone, unlike in markGroupSessionRead.
     */
    synchronized public static void markImSessionRead(final Context context, final String sessionId, final long userId) {
        SQLiteDatabase db = null;
        try {
            db = XChatDbHelper.openWritableDb(context);
            final ContentValues values =new ContentValues();
            values.put("is_read", "0");
            int updateNum = db.update("tb_xchat_im_chat", values, "session_id= ? AND owner_user_id = ? AND is_read = 1",
                    new String[]{sessionId, userId + ""});
            ChatUtils.logInfo("xchat_db", "update readnum " + updateNum);
        } catch (final Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Removes the owner's own message with the given send uid from a session, but only while its
     * send_sucess is 1. userId is bound to both user_id and owner_user_id, so messages from other
     * senders never match. Example: sendUid 900, session "im42" and userId 7 delete rows with
     * send_uid 900, user_id 7, owner 7 and send_sucess 1.
     */
    synchronized public static void deleteFailedImMessages(final Context context, final long sendUid,
                                                           final String session, final long userId) {
        try {
            SQLiteDatabase db = XChatDbHelper.openWritableDb(context);
            db.delete("tb_xchat_im_chat", "send_uid= ? AND session_id= ? AND user_id= ? AND send_sucess= ? AND owner_user_id = ?",
                    new String[]{sendUid + "", session, userId + "", 1 + "", userId + ""});
        } catch(final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists an owner's groups by joining the owner-group relation with group info on group_id, so
     * a relation with no info row is skipped. saveOwnerGroupRelation stores the role type on the
     * relation row for each owner; the name, intro, cover and counts come from the shared info
     * row. Returns null when the owner has no groups or the query fails.
     */
    synchronized public static ArrayList<GroupInfo> loadOwnerGroups(final Context context, long owner) {
        Cursor cursor = null;
        ArrayList<GroupInfo> result = null;
        try {
            cursor = XChatDbHelper.getDatabase(context).rawQuery("SELECT * FROM "
                    + "tb_owner_group_relation inner join tb_xchat_group_info "
                    + "on tb_xchat_group_info.group_id = tb_owner_group_relation.group_id "
                    + "WHERE owner_user_id = ? ", new String[]{owner + ""});
            if(cursor.moveToFirst()) {
                result = new ArrayList<GroupInfo>(cursor.getCount());
                do {
                    final GroupInfo info = new GroupInfo();
                    info.groupId = cursor.getLong(cursor.getColumnIndex("group_id"));
                    info.groupIntro = cursor.getString(cursor.getColumnIndex("group_intro"));
                    info.groupName = cursor.getString(cursor.getColumnIndex("group_name"));
                    info.coverPath = cursor.getString(cursor.getColumnIndex("group_cover_path"));
                    info.openType = cursor.getInt(cursor.getColumnIndex("group_opentype"));
                    info.memberCount = cursor.getInt(cursor.getColumnIndex("group_member_count"));
                    info.roleType = cursor.getInt(cursor.getColumnIndex("group_roletype"));
                    info.infoVersion = cursor.getInt(cursor.getColumnIndex("group_info_version"));
                    result.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Upserts the shared group row by group_id, using a lookup to choose between insert and
     * update. Only the six listed fields are written, so group_info_version and group_enter_time,
     * kept by saveGroupMembers and updateGroupEnterTime, survive a refresh of the group list.
     * Errors are printed here, so a failure for one group does not abort the caller's transaction.
     */
    private static void saveGroupInfo(GroupInfo info, SQLiteDatabase db) {
        Cursor cursor = null;
        final ContentValues values = new ContentValues(6);
        values.put("group_id", info.groupId);
        values.put("group_name", info.groupName);
        values.put("group_intro", info.groupIntro);
        values.put("group_cover_path", info.coverPath);
        values.put("group_member_count", info.memberCount);
        values.put("group_opentype", info.openType);

        try {
            cursor = db.rawQuery("select _id from tb_xchat_group_info where group_id = ? ", new String[]{info.groupId + ""});
            // Only whether a row exists matters here, so the cursor is checked by count and its
            // contents are not read.
            if (cursor.getCount() == 0) {
                db.insertOrThrow("tb_xchat_group_info", null, values);
            } else {
                db.update("tb_xchat_group_info", values, "group_id = ?", new String[]{info.groupId + ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Upserts the row for this group and owner and stores this owner's role type on it. It uses
     * the same lookup-then-insert-or-update pattern as saveGroupInfo and also prints its own
     * errors.
     */
    private static void saveOwnerGroupRelation(GroupInfo info, long owner, SQLiteDatabase db) {
        Cursor cursor = null;
        final ContentValues values = new ContentValues(3);
        values.put("group_id", info.groupId);
        values.put("owner_user_id", owner);
        values.put("group_roletype", info.roleType);
        try {
            cursor = db.rawQuery("select _id from tb_owner_group_relation where group_id = ?  AND owner_user_id = ? ",
                    new String[]{info.groupId + "", owner + ""});
            if (cursor.getCount() == 0) {
                db.insertOrThrow("tb_owner_group_relation", null, values);
            } else {
                db.update("tb_owner_group_relation", values, "group_id = ? AND owner_user_id = ? ",
                        new String[]{info.groupId + "", owner + ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Replaces an owner's group list with the given one in one transaction. Each group's relation
     * and info are upserted, and groups the owner had before but that are missing from the new
     * list are unlinked. Example: stored groups 1, 2, 3 and a new list of 2 and 4 leave relations
     * to 2 and 4, while 1 and 3 are unlinked. An empty list unlinks every group of the owner.
     */
    synchronized public static void saveGroups(final Context context, long owner, List<GroupInfo> groups) {
        SQLiteDatabase db = null;
        try {
            db = XChatDbHelper.openWritableDb(context);
            db.beginTransaction();
            // Read inside the transaction and before any upsert, so it holds only the owner's
            // previous groups.
            List<Long> oldOwnerGroups = loadOwnerGroupIds(db, owner);
            for(GroupInfo groupInfo : groups) {
                // The contains check keeps remove off the immutable empty list that
                // loadOwnerGroupIds returns when the owner had no groups. remove boxes the id, so
                // it removes by value, not by index.
                if(oldOwnerGroups.contains(groupInfo.groupId)) {
                    oldOwnerGroups.remove(groupInfo.groupId);
                }
                saveOwnerGroupRelation(groupInfo, owner, db);
                saveGroupInfo(groupInfo, db);
            }
            // Whatever is still in the old list is a group the owner had before but that is
            // missing from the new list. This owner's relation to those groups is deleted, and the
            // info row goes too once no owner relates to the group any more.
            for(Long groupId : oldOwnerGroups) {
                db.delete("tb_owner_group_relation", "group_id = ? AND owner_user_id = ? ", new String[]{groupId + "", owner + ""});
                // This delete must follow the relation delete above; otherwise the owner's own
                // relation would still show up in the subquery and keep the info row.
                db.delete("tb_xchat_group_info", "group_id = ? AND group_id NOT IN (SELECT group_id FROM tb_owner_group_relation) ",
                        new String[]{groupId + ""});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.endTransaction();
            }
        }
    }

    /**
     * Reads the group ids linked to an owner through the given open database, so it can run inside
     * the saveGroups transaction. Returns a new mutable list when rows exist, and otherwise
     * Collections.emptyList(), which callers must not modify.
     */
    private static List<Long> loadOwnerGroupIds(SQLiteDatabase db, long owner) {
        List<Long> result = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select group_id from tb_owner_group_relation where owner_user_id = ? ", new String[]{owner + ""});
            if(cursor.moveToFirst()) {
                result = new ArrayList<Long>(cursor.getCount());
                do {
                    result.add(cursor.getLong(cursor.getColumnIndex("group_id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
        return null != result ? result : Collections.<Long>emptyList();
    }

    /**
     * Reads one member row by group id and uid, or returns null when it is absent or the query
     * fails; only the first matching row is used. groupId is copied from the argument, not read
     * from the row.
     */
    synchronized public static GroupMemberInfo loadGroupMember(final Context context, long groupId, long uid) {
        ChatUtils.logInfo("xchat", "uid :" + uid);
        Cursor cursor = null;
        GroupMemberInfo groupMemberInfo = null;
        try {
            cursor = XChatDbHelper.getDatabase(context).rawQuery("select * from tb_xchat_group_contacts where contact_groupid = ?  and contact_uid = ? ",
                    new String[]{groupId + "", uid + ""});
            if(cursor.moveToFirst()) {
                groupMemberInfo = new GroupMemberInfo();
                groupMemberInfo.uid = cursor.getLong(cursor.getColumnIndex("contact_uid"));
                groupMemberInfo.groupId = groupId;
                groupMemberInfo.avatar = cursor.getString(cursor.getColumnIndex("contact_avatar"));
                groupMemberInfo.roleType = cursor.getInt(cursor.getColumnIndex("contact_roleType"));
                groupMemberInfo.isVip = cursor.getInt(cursor.getColumnIndex("contact_isvip")) == 1;
                groupMemberInfo.appName = cursor.getString(cursor.getColumnIndex("contact_appname"));
                groupMemberInfo.nameInGroup = cursor.getString(cursor.getColumnIndex("contact_name_ingroup"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
        return groupMemberInfo;
    }

    /**
     * Loads every member row of a group in table order. Returns null when there are none or the
     * query fails.
     */
    synchronized public static List<GroupMemberInfo> loadGroupMembers(final Context context, long groupId) {
        Cursor cursor = null;
        ArrayList<GroupMemberInfo> result = null;
        try {
            cursor = XChatDbHelper.getDatabase(context).rawQuery("select * from tb_xchat_group_contacts where contact_groupid = ? ",
                    new String[]{groupId + ""});
            if (cursor.moveToFirst()) {
                result = new ArrayList<GroupMemberInfo>(cursor.getCount());
                do {
                    final GroupMemberInfo info = new GroupMemberInfo();
                    info.uid = cursor.getLong(cursor.getColumnIndex("contact_uid"));
                    info.groupId = groupId;
                    info.avatar = cursor.getString(cursor.getColumnIndex("contact_avatar"));
                    info.roleType = cursor.getInt(cursor.getColumnIndex("contact_roleType"));
                    // contact_isvip is written from a boolean by upsertGroupMember and reads back
                    // as true only when it equals 1.
                    info.isVip = cursor.getInt(cursor.getColumnIndex("contact_isvip")) == 1;
                    info.appName = cursor.getString(cursor.getColumnIndex("contact_appname"));
                    info.nameInGroup = cursor.getString(cursor.getColumnIndex("contact_name_ingroup"));
                    result.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the member-list version that saveGroupMembers stored for a group. Returns 0 when the
     * group has no info row, has more than one, or the query fails.
     */
    synchronized public static int loadGroupInfoVersion(final Context context, long groupId) {
        Cursor cursor = null;
        try {
            cursor = XChatDbHelper.getDatabase(context).rawQuery("select group_info_version from tb_xchat_group_info where group_id = ? ",
                    new String[]{groupId + ""});
            if(cursor.moveToFirst() && cursor.getCount() == 1) {
                return cursor.getInt(cursor.getColumnIndex("group_info_version"));
            }
        } catch(final Exception e) {
            e.printStackTrace();
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Saves a group's members and then writes newVersion into group_info_version, all in one
     * transaction, so the version and the member writes commit together. With cleanBefore true
     * every stored contact of groupId is deleted first, which makes the list a full replacement;
     * with false the members are merged into what is stored. If the group has no info row, the
     * version update matches nothing and the version is not kept.
     */
    synchronized public static void saveGroupMembers(List<GroupMemberInfo> members, final Context context,
                                                    long groupId, int newVersion, boolean cleanBefore) {
        SQLiteDatabase db = null;
        try {
            db = XChatDbHelper.openWritableDb(context);
            db.beginTransaction();
            if(cleanBefore) db.delete("tb_xchat_group_contacts", "contact_groupid = ? ", new String[]{groupId + ""});
            for (GroupMemberInfo member : members) {
                // cleanBefore is passed on, so after the bulk delete each member is inserted
                // straight away without a lookup.
                upsertGroupMember(member, db, cleanBefore);
            }
            ContentValues values = new ContentValues(1);
            values.put("group_info_version", newVersion);
            db.update("tb_xchat_group_info", values, "group_id = ? ", new String[]{groupId + ""});
            ChatUtils.logInfo("GroupMemberUpdate", "new version: " + newVersion);
            db.setTransactionSuccessful();
        } catch(final Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.endTransaction();
            }
        }
    }

    /**
     * Writes a single member outside any transaction, always by deleting the row for that uid and
     * group and inserting it again. The group's version is not changed.
     */
    synchronized public static void saveGroupMember(GroupMemberInfo groupMemberInfo, final Context context) {
        try {
            SQLiteDatabase db = XChatDbHelper.openWritableDb(context);
            upsertGroupMember(groupMemberInfo, db, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one member row keyed by contact_uid and contact_groupid. With cleanBefore true it
     * deletes any matching row and then inserts, with no lookup. With false it looks the row up
     * and then inserts or updates it, and an updated row keeps its _id. Errors are printed, so the
     * caller's transaction still commits the other members.
     */
    private static void upsertGroupMember(GroupMemberInfo member, SQLiteDatabase db, boolean cleanBefore) {
        Cursor cursor = null;
        final ContentValues values = new ContentValues(7);
        values.put("contact_uid", member.uid);
        values.put("contact_groupid", member.groupId);
        values.put("contact_avatar", member.avatar);
        values.put("contact_roleType", member.roleType);
        values.put("contact_isvip", member.isVip);
        values.put("contact_appname", member.appName);
        values.put("contact_name_ingroup", member.nameInGroup);
        try {
            if(cleanBefore) {
                db.delete("tb_xchat_group_contacts", "contact_uid = ?  and contact_groupid = ? ",
                        new String[]{member.uid + "", member.groupId + ""});
                db.insertOrThrow("tb_xchat_group_contacts", null, values);
            } else {
                cursor = db.rawQuery("select _id from tb_xchat_group_contacts where contact_uid = ?  and contact_groupid = ? ",
                        new String[]{member.uid + "", member.groupId + ""});
                if (cursor.getCount() == 0) {
                    db.insertOrThrow("tb_xchat_group_contacts", null, values);
                } else {
                    db.update("tb_xchat_group_contacts", values, "contact_uid = ?  and contact_groupid = ? ",
                            new String[]{member.uid + "", member.groupId + ""});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    //begin group chat
    synchronized public static void saveGroupMessages(List<GPChatMessage> messages, final Context context) {
        // Saves a batch of group messages in one transaction, each through
        // insertOrUpdateGroupMessage. That method's own catch keeps one failure from rolling back
        // the rest, and revoke commands in the batch are applied in list order along with the
        // other messages.
        SQLiteDatabase db = null;
        try {
            db = XChatDbHelper.openWritableDb(context);
            db.beginTransaction();
            for (GPChatMessage message : messages) {
                insertOrUpdateGroupMessage(message, db);
            }
            db.setTransactionSuccessful();
        } catch(final Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.endTransaction();
            }
        }
    }


    /**
     * Single-message form without a transaction: the insert and any session flag updates made by
     * insertOrUpdateGroupMessage each commit on their own.
     */
    synchronized public static void saveGroupMessage(Context context, GPChatMessage message) {
        try {
            SQLiteDatabase db = XChatDbHelper.openWritableDb(context);
            insertOrUpdateGroupMessage(message, db);
        } catch (final Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Counts the stored copies of a group message, scoped by group and owner. Unlike
     * countImMessage, the key depends only on sendUid and not on who sent the message. Example: a
     * received message with sendUid 0 and msgId 812 is matched by msg_id 812. Any message with
     * sendUid 900 is matched by send_uid 900, even after its msg_id changed.
     */
    private static long countGroupMessage(GPChatMessage message, final SQLiteDatabase db) {
        SQLiteStatement statement = null;
        if (message.sendUid == 0) {
            statement = db.compileStatement("SELECT COUNT(_id) FROM tb_xchat_group_chat_msg WHERE msg_id = ? "
                    + " AND group_id = ? AND owner_user_id = ? ");
            statement.bindAllArgsAsStrings(new String[]{message.msgId + "", message.groupId + "", message.ownerUserId + ""});
        } else {
            // messages with a local send uid are matched by it
            statement = db.compileStatement("SELECT COUNT(_id) FROM tb_xchat_group_chat_msg WHERE send_uid = ? "
                    + " AND group_id = ? AND owner_user_id = ? ");
            statement.bindAllArgsAsStrings(new String[]{message.sendUid + "", message.groupId + "", message.ownerUserId + ""});
        }
        if (null != statement) {
            return statement.simpleQueryForLong();
        }
        return 0;
    }

    /**
     * Stores one group message and updates the session flags it implies. A revoke command is never
     * stored as a row; it only edits the session and the target message through
     * handleRetreatMessage. Any other message is inserted when countGroupMessage finds no copy.
     * When a copy exists, the row is rewritten in place only for the owner's own message with a
     * nonzero sendUid. Errors are printed and swallowed.
     */
    private static void insertOrUpdateGroupMessage(GPChatMessage message, final SQLiteDatabase db) {
        try {
            if(message.userId == message.ownerUserId) {
                message.isVoiceListened = true;
            }
            // group message type 0 with message type 17 is a revoke command
            if(message.groupMsgType == 0 && message.msgType == 17) {
                if(message.isSendSuccess) {
                    handleRetreatMessage(message, db);
                }
            } else {
                if (countGroupMessage(message, db) == 0) {
                    final SQLiteStatement insertStatement = db.compileStatement(" INSERT INTO tb_xchat_group_chat_msg (user_id, "
                            + "group_id, "
                            + "msg_type, "
                            + "group_msg_type, "
                            + "msg_id, "
                            + "time, "
                            + "is_read, "
                            + "send_sucess, "
                            + "send_uid, "
                            + "msg_content, "
                            + "is_at_me, "
                            + "gp_voice_msg_is_listen, "
                            + "session_id, "
                            + "owner_user_id) "
                            + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                    // Uses the same flag encoding as the one-to-one insert: is_read 0 means read,
                    // and is_at_me and gp_voice_msg_is_listen hold 1 for true. The fourteen bound
                    // values must stay in the column order above.
                    insertStatement.bindAllArgsAsStrings(new String[]{message.userId + "",
                            message.groupId + "",
                            message.msgType + "",
                            message.groupMsgType + "",
                            message.msgId + "",
                            message.time + "",
                            message.isRead ? "0" : "1" + "",
                            message.sendStatus + "",
                            message.sendUid + "",
                            message.content,
                            message.isAtMe ? "1" : "0" + "",
                            message.isVoiceListened ? "1" : "0" + "",
                            message.sessionId,
                            message.ownerUserId + ""
                    });
                    insertStatement.executeInsert();
                } else {
                    // Rewrites the status, content and msg_id of the owner's own message found by
                    // send_uid within the session, so the stored copy takes the later msg_id.
                    // Other matched copies are left unchanged.
                    if (message.userId == message.ownerUserId && message.sendUid != 0) {
                        final SQLiteStatement replaceStatement = db.compileStatement(" UPDATE tb_xchat_group_chat_msg SET "
                                + "send_sucess = ? ,"
                                + "msg_content = ? ,"
                                + "msg_id = ? "
                                + " WHERE send_uid = ? "
                                + " AND session_id = ? "
                                + " AND owner_user_id = ? ");
                        replaceStatement.bindAllArgsAsStrings(new String[]{message.sendStatus + "", message.content, message.msgId + "", message.sendUid + "",
                                message.sessionId + "", message.ownerUserId + ""});
                        replaceStatement.executeUpdateDelete();
                    }
                }
                // Session flags are raised even when the message was already stored, as long as it
                // is still unread. Example: an unread message with isAtAll true and msgId 812 sets
                // is_at_all to 1 and is_at_all_msgid to 812. markGroupSessionRead later clears the
                // flag but keeps the id.
                if (message.isAtMe || message.isAtAll) {
                    if (!message.isRead) {
                        updateSessionAtMe(db, message.sessionId, message.ownerUserId, message.isAtAll, message.msgId);
                    }
                }
                // A gift message marks the session with is_get_gift and its msg id in the same
                // way, again only while the message is unread.
                if (message.isGetGift) {
                    if (!message.isRead) {
                        updateSessionGetGift(db, message.sessionId, message.ownerUserId, message.msgId);
                    }
                }
            }
        } catch (final Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Applies a revoke command. It reads the session's max_comm_msg_id and the revoked id from the
     * command's JSON field retreatMsgId; if parsing fails, that id stays 0. When the command is
     * newer than the session's latest message and revokes exactly that message, the session's last
     * message becomes type 17 with a fixed notice text. Example: with max_comm_msg_id 500, a
     * command with msgId 510 revoking 500 updates the session, while revoking 480 does not. Any
     * positive revoked id marks that message row as retreated and read.
     */
    private static void handleRetreatMessage(GPChatMessage message, final SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT max_comm_msg_id FROM tb_xchat_session WHERE session_id = ? AND owner_user_id = ?",
                new String[]{message.sessionId, message.ownerUserId + ""});
        try {
            // Nothing happens unless exactly one session row exists; with no session row, even the
            // target message is not marked.
            if(cursor.moveToFirst() && cursor.getCount() == 1) {
                long cmsgid = cursor.getLong(cursor.getColumnIndex("max_comm_msg_id"));
                long jMsgId = 0;
                try {
                    JSONObject jsonObject = new JSONObject(message.content);
                    jMsgId = jsonObject.getLong("retreatMsgId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(message.msgId > cmsgid && cmsgid == jMsgId) {
                    ContentValues cv = new ContentValues();
                    cv.put("last_msg_type", 17);
                    cv.put("last_msg_content", "撤回一条消息");
                    db.update("tb_xchat_session", cv, "session_id = ?  AND owner_user_id = ? ", new String[]{ message.sessionId, message.ownerUserId + "" });
                }
                if(jMsgId > 0) {
                    ContentValues values = new ContentValues();
                    values.put("gp_msg_is_retreat", 1);
                    values.put("is_read", 0);
                    // The target row is found by msg_id and owner only, not by session, and
                    // is_read 0 stores it as read.
                    db.update("tb_xchat_group_chat_msg", values,
                            "msg_id = ?  AND owner_user_id = ? ", new String[]{jMsgId + "", message.ownerUserId + ""});
                }
            }
        } finally {
            // The cursor is opened before the try, so if rawQuery fails there is nothing to close
            // and the exception reaches the catch in insertOrUpdateGroupMessage.
            cursor.close();
        }
    }

    /**
     * Partial update of a session's display fields. A null or empty name or avatar, and a showType
     * of Integer.MAX_VALUE, each mean leave that column as stored. Example: a session with an
     * empty name and avatar and showType 2 changes only show_type. The owner comes from the
     * argument, not from session.ownerUserId.
     */
    synchronized public static void updateSessionFields(Context context, SessionInfo session, final long owner) {
        SQLiteDatabase db = null;
        try {
            db = XChatDbHelper.openWritableDb(context);
            final ContentValues values = new ContentValues();
            if(!TextUtils.isEmpty(session.sessionName)) {
                values.put("session_name", session.sessionName);
            }
            if(!TextUtils.isEmpty(session.sessionAvatar)) {
                values.put("session_avatar", session.sessionAvatar);
            }
            if(session.showType != Integer.MAX_VALUE) {
                values.put("show_type", session.showType);
            }
            db.update("tb_xchat_session", values, "session_id = ? AND owner_user_id = ? ", new String[]{session.sessionId, owner + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same partial update as updateSessionFields to each session inside one
     * transaction, so an exception on any of them rolls back all of them.
     */
    synchronized public static void updateSessionsFields(final Context context, List<SessionInfo> sessions, final long owner) {
        SQLiteDatabase db = null;
        try {
            db = XChatDbHelper.openWritableDb(context);
            db.beginTransaction();
            for(SessionInfo session : sessions) {
                final ContentValues values = new ContentValues();
                if(!TextUtils.isEmpty(session.sessionName)) {
                    values.put("session_name", session.sessionName);
                }
                if(!TextUtils.isEmpty(session.sessionAvatar)) {
                    values.put("session_avatar", session.sessionAvatar);
                }
                if(session.showType != Integer.MAX_VALUE) {
                    values.put("show_type", session.showType);
                }
                db.update("tb_xchat_session", values, "session_id = ? AND owner_user_id = ? ", new String[]{session.sessionId, owner + ""});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.endTransaction();
            }
        }
    }

    /**
     * Raises one mention flag on a session and records the id of the mentioning message. At-all
     * and at-me are exclusive within a call: a message that is both sets only the at-all pair. It
     * uses the caller's database handle and so joins the caller's transaction. Being synchronized,
     * it also takes the class lock, which synchronized callers already hold; because the lock is
     * reentrant, this does not block.
     */
    synchronized public static void updateSessionAtMe(final SQLiteDatabase db, String sessionId, long userId, boolean isAtAll, long msgId) {
        ContentValues values = new ContentValues();
        if(isAtAll) {
            values.put("is_at_all", 1);
            values.put("is_at_all_msgid", msgId);
        } else {
            values.put("is_at_me", 1);
            values.put("is_at_msgid", msgId);
        }
        db.update("tb_xchat_session", values, "session_id = ? AND owner_user_id = ? ", new String[]{sessionId, userId + ""});
    }

    /**
     * Sets is_get_gift and is_get_gift_msgid on the session through the caller's database;
     * markGroupSessionRead clears the flag.
     */
    private static void updateSessionGetGift(final SQLiteDatabase db, String sessionId, long userId, long msgId) {
        ContentValues values = new ContentValues();
        values.put("is_get_gift", 1);
        values.put("is_get_gift_msgid", msgId);
        db.update("tb_xchat_session", values, "session_id = ? AND owner_user_id = ? ", new String[]{sessionId, userId + ""});
    }

    /**
     * Collects pages of group messages, each holding up to unreadNum rows with msg_id below the
     * current bound. Paging stops once unreadTextMessageCount unread text messages have been seen,
     * the store runs out, or 500 messages are gathered. startTime serves as the first msg_id
     * bound, not as a time. Example: a target of 3 with pages holding 2 and then 4 unread text
     * messages stops after the second page. If the store runs out below the target and under 500
     * messages, the IllegalStateException is caught and printed, and the messages gathered so far
     * are still returned.
     */
    synchronized public static ArrayList<GPChatMessage> loadUnreadGroupMessages(final Context context, final long sessionId,
                                                                                final long startTime, final int unreadNum,
                                                                                final long owner, final int unreadTextMessageCount) {
        ChatUtils.logInfo(TAG, "begin load unread gpMsg," + System.currentTimeMillis());
        ArrayList<GPChatMessage> results = null;
        SQLiteDatabase db = null;
        int realUnreadNumCount = 0;
        long currentId = startTime;
        try {
            db =  XChatDbHelper.getDatabase(context);
            // No writes happen here, so commit or rollback leaves the tables unchanged; the
            // transaction only groups the page queries.
            db.beginTransaction();
            results = new ArrayList<GPChatMessage>();
            List<GPChatMessage> tempResults;
            // With unreadTextMessageCount 0 or less, the loop never runs and an empty list, not
            // null, is returned.
            while (realUnreadNumCount < unreadTextMessageCount) {
                tempResults = queryGroupMessages(db, sessionId, currentId, unreadNum, owner);
                if (null != tempResults) {
                    for (GPChatMessage message : tempResults) {
                        // Only unread text messages count toward the target, but every message of
                        // the page is kept in the result.
                        if (message.isTextMessage()) {
                            if (!message.isRead) {
                                realUnreadNumCount++;
                            }
                        }
                    }
                    // Indexing the last element is safe because queryGroupMessages returns null,
                    // not an empty list, when nothing matches. The next page asks for ids below
                    // this row's msg_id: a last row with msg_id 120 makes the next query
                    // use "msg_id < 120".
                    currentId = tempResults.get(tempResults.size()-1).msgId;
                    results.addAll(tempResults);
                } else break;
                // The cap is checked after a whole page has been added, so with unreadNum 50 the
                // result can hold up to 549 messages.
                if (results.size() >= 500) {
                    break;
                }
            }
            // Reaching the 500 cap is accepted even when too few unread text messages were found;
            // only running out of stored messages below the cap counts as a failure.
            if(results.size() < 500 && realUnreadNumCount < unreadTextMessageCount) {
                throw new IllegalStateException("There is only " + realUnreadNumCount + " unread text message saved in local database but require " + unreadTextMessageCount);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.endTransaction();
            }
        }
        ChatUtils.logInfo("kevin", "end load unread, " + System.currentTimeMillis());
        return results;
    }

    /**
     * Loads one page of group messages for the session "gp" + sessionId: at most unreadNum rows
     * with msg_id below startTime, newest first. Returns null when there are none or the query
     * throws.
     */
    synchronized public static ArrayList<GPChatMessage> loadGroupMessages(final Context context, final long sessionId,
                                                                      final long startTime, final int unreadNum,
                                                                      final long owner) {
        ArrayList<GPChatMessage> results = null;
        try {
            SQLiteDatabase db = XChatDbHelper.getDatabase(context);
            results = queryGroupMessages(db, sessionId, startTime , unreadNum, owner);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Pages by msg_id and sorts by time, then msg_id.
     */
    private static ArrayList<GPChatMessage> queryGroupMessages(SQLiteDatabase db, long sessionId, long startMsgId,
                                                               int num, long owner) {
        // The "gp" prefix is added here, so callers pass only the numeric session id. There is no
        // catch: an exception reaches the caller after the finally closes the cursor, and the two
        // callers wrap the call for that reason. Returns null, never an empty list, when no row
        // matches, and loadUnreadGroupMessages relies on that to stop paging.
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM tb_xchat_group_chat_msg WHERE session_id=? AND owner_user_id =? AND msg_id < ? "
                            + "ORDER BY time DESC, msg_id DESC LIMIT ?",
                    new String[]{"gp" + sessionId, owner + "", startMsgId + "", num + ""});
            ArrayList<GPChatMessage> results = null;
            if (cursor.moveToFirst()) { // Read messages
                results = new ArrayList<GPChatMessage>(cursor.getCount());
                do {
                    GPChatMessage message = new GPChatMessage();
                    message.userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                    message.groupId = cursor.getLong(cursor.getColumnIndex("group_id"));
                    message.msgType = cursor.getInt(cursor.getColumnIndex("msg_type"));
                    message.groupMsgType = cursor.getInt(cursor.getColumnIndex("group_msg_type"));
                    message.msgId = cursor.getLong(cursor.getColumnIndex("msg_id"));
                    message.time = cursor.getLong(cursor.getColumnIndex("time"));
                    // is_read 0 reads as true, and gp_msg_is_retreat 1 marks a message revoked
                    // through handleRetreatMessage. isSendSuccess is not set here; only sendStatus
                    // carries the send state.
                    message.isRead = cursor.getInt(cursor.getColumnIndex("is_read")) == 0;
                    message.sendStatus = cursor.getInt(cursor.getColumnIndex("send_sucess"));
                    message.sendUid = cursor.getLong(cursor.getColumnIndex("send_uid"));
                    message.content = cursor.getString(cursor.getColumnIndex("msg_content"));
                    message.isAtMe = cursor.getInt(cursor.getColumnIndex("is_at_me")) == 1;
                    message.sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                    message.isVoiceListened = cursor.getInt(cursor.getColumnIndex("gp_voice_msg_is_listen")) == 1;
                    message.isRetreat = cursor.getInt(cursor.getColumnIndex("gp_msg_is_retreat")) == 1;
                    message.ownerUserId = cursor.getLong(cursor.getColumnIndex("owner_user_id"));
                    results.add(message);
                } while (cursor.moveToNext());
            }
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * In one transaction, marks all unread messages of a group session as read and clears the
     * session's at-me, at-all, bill-board and gift flags, so the messages and the flags change
     * together. The stored ids of the last mention and of the last gift stay as they were.
     */
    synchronized public static void markGroupSessionRead(final Context context, final String sessionId,
                                                         final long owner) {
        SQLiteDatabase db = null;
        try {
            db = XChatDbHelper.openWritableDb(context);
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // As in markImSessionRead, only rows that still have is_read 1 are updated, so the
            // logged count is the number of messages newly marked read.
            values.put("is_read", "0");
            int updateNum = db.update("tb_xchat_group_chat_msg", values, "session_id= ? AND owner_user_id = ? AND is_read = 1 ",
                    new String[]{sessionId, owner + ""});
            ChatUtils.logInfo("xchat_db", "update readnum " + updateNum);

            ContentValues values1 = new ContentValues();
            values1.put("is_at_me", 0);
            values1.put("is_at_all", 0);
            values1.put("is_bill_board", 0);
            values1.put("is_get_gift", 0);
            db.update("tb_xchat_session", values1, "session_id= ? AND owner_user_id = ?", new String[]{sessionId, owner + ""});
            db.setTransactionSuccessful();
        } catch (final Exception e1) {
            e1.printStackTrace();
        } finally {
            if(null != db) {
                db.endTransaction();
            }
        }
    }



    /**
     * Raises is_bill_board on one session; markGroupSessionRead clears it.
     */
    synchronized public static void setSessionBillBoard(final Context context, final String sessionId, final long owner) {
        SQLiteDatabase db = null;
        try {
            db = XChatDbHelper.openWritableDb(context);
            ContentValues values = new ContentValues(1);
            values.put("is_bill_board", 1);
            db.update("tb_xchat_session", values, "session_id= ? AND owner_user_id = ?", new String[]{sessionId, owner + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only contact_name_ingroup of one member row; a member that is not stored yet is not
     * created.
     */
    synchronized public static void updateGroupMemberNickname(final Context context, final long groupId,
                                                              final long uid, final String nickname) {
        SQLiteDatabase db = null;
        try {
            db = XChatDbHelper.openWritableDb(context);
            ContentValues values = new ContentValues(1);
            values.put("contact_name_ingroup", nickname);
            db.update("tb_xchat_group_contacts", values, "contact_groupid = ? AND contact_uid = ? ",
                    new String[]{groupId + "", uid + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the enter time on the group info row as its decimal string, and loadGroupEnterTime
     * reads it back with getLong. Without an info row the update matches nothing, and only the
     * logged count of 0 shows it.
     */
    synchronized public static void updateGroupEnterTime(final Context context, final long groupId, final long toTime) {
        try {
            SQLiteDatabase db = XChatDbHelper.openWritableDb(context);
            final ContentValues values = new ContentValues();
            values.put("group_enter_time", toTime + "");
            int updateNum = db.update("tb_xchat_group_info", values, "group_id= ?", new String[]{groupId + ""});
            ChatUtils.logInfo("xchat_db", "update group entertime " + updateNum);
        } catch (final Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns the stored enter time, or 0 when the group has no info row, has more than one, or
     * the query fails.
     */
    synchronized public static long loadGroupEnterTime(final Context context, final long groupId) {
        Cursor cursor = null;
        try {
            cursor = XChatDbHelper.getDatabase(context).rawQuery("select group_enter_time from tb_xchat_group_info where group_id = ? ",
                    new String[]{groupId + ""});
            if(cursor.moveToFirst() && cursor.getCount() == 1) {
                return cursor.getLong(cursor.getColumnIndex("group_enter_time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Deletes the owner's group messages in one session that carry the given send uid, whatever
     * their send status. A sendUid of 0 matches every row of that session stored with send_uid 0.
     */
    synchronized public static void deleteGroupMessages(final Context context, final long sendUid,
                                                        final String session, final long owner) {
        try {
            SQLiteDatabase db = XChatDbHelper.openWritableDb(context);
            db.delete("tb_xchat_group_chat_msg", "send_uid= ? AND session_id= ? AND owner_user_id = ?",
                    new String[]{sendUid + "", session, owner + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a msg id range, maxId and minId, on the session row, with both values written as
     * strings; clearGroupSession resets both to 0.
     */
    synchronized public static void updateGroupSessionEmptyRange(final Context context, final String sessionId,
                                                                 final long maxId, final long minId, final long owner) {
        try {
            SQLiteDatabase db = XChatDbHelper.openWritableDb(context);
            ContentValues values = new ContentValues();
            values.put("gp_session_empty_max_msgid", maxId + "");
            values.put("gp_session_empty_min_msgid", minId + "");
            db.update("tb_xchat_session", values, "session_id= ? AND owner_user_id = ?", new String[]{sessionId, owner + ""});
            ChatUtils.logInfo("xchat_db", "set group chat session empty min and max!");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * @param deleteAllMsgWhenDeleteSess delete all ims of this session if set to true
     */
    synchronized public static int deleteImMessages(final Context context, final IMChatMessage info, final long userId,
                                                    boolean deleteAllMsgWhenDeleteSess) {
        // Deletes one-to-one messages in one transaction. With deleteAllMsgWhenDeleteSess true,
        // every message of info.sessionId for the owner is removed. Otherwise a row is removed
        // only if it matches msg_id, key_msg_id, push_msg_id, send_uid, send status, session and
        // owner, so a row whose status changed after info was loaded stays. Returns the number of
        // rows deleted, or 0 on failure.
        SQLiteDatabase db = null;
        int result = 0;
        try {
            db = XChatDbHelper.openWritableDb(context);
            db.beginTransaction();
            if (deleteAllMsgWhenDeleteSess) {
                result = db.delete("tb_xchat_im_chat", "session_id = ? AND owner_user_id = ?",
                        new String[]{info.sessionId, userId + ""});
            } else {
                result = db.delete("tb_xchat_im_chat",
                        "msg_id= ? AND key_msg_id= ? AND push_msg_id= ? AND send_uid= ? AND send_sucess= ? AND session_id = ? AND owner_user_id = ?",
                        new String[]{info.msgId + "", info.keyMsgId + "", info.pushMsgId + "", info.sendUid + "", info.sendStatus + "", info.sessionId, userId + ""});
            }
            db.setTransactionSuccessful();
        } catch (final Exception e1) {
            e1.printStackTrace();
        } finally {
            if(null != db) {
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * Recomputes the last-message summary of the one-to-one session "im" + uid from the stored
     * messages. loadImMessages returns the messages before startTime newest first, so element 0 is
     * the newest of them. Example: startTime Long.MAX_VALUE with unreadNum 1 loads only the latest
     * message. When no message is left, the summary is reset to empty content, type 1 and
     * last_msg_uid uid. The return value is 0 in every case.
     */
    synchronized public static int updateSessionLastMessage(final Context context, final long uid, final long startTime,
                                                            final int unreadNum, final long owner) {
        // This read takes the same class lock again, which is reentrant, and it runs before the
        // write transaction begins.
        ArrayList<IMChatMessage> results = loadImMessages(context, uid, startTime, unreadNum, owner);
        SQLiteDatabase db = null;
        try {
            db = XChatDbHelper.openWritableDb(context);
            db.beginTransaction();
            ContentValues values = new ContentValues();
            if(null != results && results.size() > 0) {
                IMChatMessage info = results.get(0);
                values.put("last_msg_content", info.content);
                values.put("last_msg_uid", info.userId);
                values.put("last_msg_type", info.msgType);
            } else {
                values.put("last_msg_content", "");
                values.put("last_msg_uid", uid);
                values.put("last_msg_type", 1);
            }
            db.update("tb_xchat_session", values, "session_id = ? AND owner_user_id = ?",
                    new String[]{"im" + uid, owner + ""});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != db) {
                db.endTransaction();
            }
        }
        return 0;
    }

    /**
     * Marks a group message as listened by msg_id within the session and owner; every row there
     * with that msg_id is marked, and the count is only logged.
     */
    synchronized public static void updateGroupVoiceListened(final Context context, final String sessionId,
                                                             final long msgId, final long userId) {
        try {
            SQLiteDatabase db = XChatDbHelper.openWritableDb(context);
            ContentValues values = new ContentValues();
            values.put("gp_voice_msg_is_listen", "1");
            int updateNum = db.update("tb_xchat_group_chat_msg", values, "session_id= ? AND owner_user_id = ? AND msg_id = ?",
                    new String[]{sessionId, userId + "", msgId + ""});
            ChatUtils.logInfo("xchat_db", "update voiceListenState: " + updateNum);
        } catch (final Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Returns true only when exactly one matching message row exists and its flag is 1. No row,
     * several rows or a query failure all give false.
     */
    synchronized public static boolean isGroupVoiceListened(final Context context, String sessionId, long msgId, long owner) {
        boolean isListened = false;
        Cursor cursor = null;
        try {
            cursor = XChatDbHelper.getDatabase(context).rawQuery("SELECT gp_voice_msg_is_listen FROM tb_xchat_group_chat_msg WHERE session_id = ?" +
                    " AND owner_user_id = ? AND msg_id = ? ", new String[]{sessionId, owner+"", msgId+""});
            if(cursor.moveToFirst() && cursor.getCount() == 1) {
                isListened = cursor.getInt(cursor.getColumnIndex("gp_voice_msg_is_listen")) == 1;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
        return isListened;
    }


    /**
     * Writes session_im_notify_askanswer and session_im_last_checktime on one session row, binding
     * both from the int and long arguments as strings.
     */
    synchronized public static void updateImWendaState(final Context context, String sessionId,
                                                       int checkStatus, long checkTime, long owner) {
        try {
            SQLiteDatabase db = XChatDbHelper.openWritableDb(context);
            ContentValues values = new ContentValues();
            values.put("session_im_notify_askanswer", checkStatus+"");
            values.put("session_im_last_checktime", checkTime+"");
            int updateNum = db.update("tb_xchat_session", values, "session_id= ? AND owner_user_id = ?",
                    new String[]{sessionId, owner + ""});
            ChatUtils.logInfo("xchat_db", "update ImWendaState: " + updateNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the largest max_comm_msg_id over the owner's sessions whose session_type is 0, or 0
     * if the query fails.
     */
    synchronized public static long loadMaxImMsgId(final Context context, final long owner) {
        Cursor cursor = null;
        long maxImMsgId = 0;
        try {
            cursor = XChatDbHelper.getDatabase(context).rawQuery("SELECT MAX(max_comm_msg_id) FROM tb_xchat_session " +
                    "WHERE session_type = 0 AND owner_user_id = ?", new String[]{owner + ""});
            if(cursor.moveToFirst() && cursor.getCount() == 1) {
                // An aggregate query always yields exactly one row, so this check passes even when
                // no session matches. The value is read by position 0 because it is the only
                // column.
                maxImMsgId = cursor.getLong(0);
                ChatUtils.logInfo("xchat_db", "Get LocalDB Max IM msgId: " + maxImMsgId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
        return maxImMsgId;
    }


    /**
     * Loads up to imDbMsgNum of the owner's one-to-one messages with send_sucess 2 and msg_type 1
     * whose time lies in the 24 hours ending at timeInMs, both ends included, newest first.
     * failSendingMessages computes the same lower bound. Returns null when nothing matches or the
     * query fails. im_voice_islisten is not selected, so isVoiceListened keeps its default.
     */
    synchronized public static ArrayList<IMChatMessage> loadRecentImMessages(final Context context, final long timeInMs, final int imDbMsgNum, final long owner) {
        Cursor cursor = null;
        ArrayList<IMChatMessage> results = null;
        try {
            // 24 * 60 * 60 * 1000 is 86,400,000 ms, which fits in an int before it is subtracted
            // from the long. With timeInMs 100,000,000 the window runs from 13,600,000 to
            // 100,000,000.
            cursor = XChatDbHelper.getDatabase(context).rawQuery("SELECT "
                            + " user_id, "
                            + "msg_type, "
                            + "msg_kind, "
                            + "msg_id, "
                            + "push_msg_id, "
                            + "key_msg_id, "
                            + "time, "
                            + "msg_content, "
                            + "session_id, "
                            + "is_read, "
                            + "send_sucess, "
                            + "send_uid, "
                            + "owner_user_id "
                            + "FROM tb_xchat_im_chat WHERE send_sucess=? AND msg_type = ? AND owner_user_id =? AND time BETWEEN ? AND ? " +
                            "ORDER BY time DESC LIMIT ?",
                    new String[]{"2", "1", owner + "", timeInMs - 24 * 60 * 60 * 1000 + "", timeInMs + "" ,imDbMsgNum + ""});
            if (cursor.moveToFirst()) { // Read messages
                results = new ArrayList<IMChatMessage>(cursor.getCount());
                do {
                    final IMChatMessage messageInfo = new IMChatMessage();
                    messageInfo.userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                    messageInfo.msgType = cursor.getInt(cursor.getColumnIndex("msg_type"));
                    messageInfo.msgKind = cursor.getInt(cursor.getColumnIndex("msg_kind"));
                    messageInfo.msgId = cursor.getLong(cursor.getColumnIndex("msg_id"));
                    messageInfo.pushMsgId = cursor.getLong(cursor.getColumnIndex("push_msg_id"));
                    messageInfo.keyMsgId = cursor.getLong(cursor.getColumnIndex("key_msg_id"));
                    messageInfo.time = cursor.getLong(cursor.getColumnIndex("time"));
                    messageInfo.content = cursor.getString(cursor.getColumnIndex("msg_content"));
                    messageInfo.sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                    messageInfo.isRead = cursor.getInt(cursor.getColumnIndex("is_read")) == 0;
                    messageInfo.sendStatus = cursor.getInt(cursor.getColumnIndex("send_sucess"));
                    messageInfo.sendUid = cursor.getLong(cursor.getColumnIndex("send_uid"));
                    messageInfo.ownerUserId = cursor.getLong(cursor.getColumnIndex("owner_user_id"));
                    results.add(messageInfo);
                } while (cursor.moveToNext());
            }
        } catch (final Exception e1) {
            e1.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return results;
    }


    /**
     * Group counterpart of loadRecentImMessages. It filters on group_msg_type 1 instead of
     * msg_type and orders by time and then msg_id. There is no catch, so a query failure reaches
     * the caller after the cursor is closed. Returns null when nothing matches.
     */
    synchronized public static ArrayList<GPChatMessage> loadRecentGroupMessages(final Context context, final long timeInMs,
                                                                                final int gpDbMsgNum, final long owner) {
        Cursor cursor = null;
        ArrayList<GPChatMessage> results = null;
        try {
            cursor = XChatDbHelper.getDatabase(context).rawQuery("SELECT * FROM tb_xchat_group_chat_msg WHERE send_sucess=? AND group_msg_type =? AND owner_user_id =? AND time BETWEEN ? AND ? "
                            + "ORDER BY time DESC, msg_id DESC LIMIT ?",
                    new String[]{"2", "1", owner + "", timeInMs - 24 * 60 * 60 * 1000 + "" , timeInMs + "" ,gpDbMsgNum + ""});
            if (cursor.moveToFirst()) { // Read messages
                results = new ArrayList<GPChatMessage>(cursor.getCount());
                do {
                    final GPChatMessage message = new GPChatMessage();
                    message.userId = cursor.getLong(cursor.getColumnIndex("user_id"));
                    message.groupId = cursor.getLong(cursor.getColumnIndex("group_id"));
                    message.msgType = cursor.getInt(cursor.getColumnIndex("msg_type"));
                    message.groupMsgType = cursor.getInt(cursor.getColumnIndex("group_msg_type"));
                    message.msgId = cursor.getLong(cursor.getColumnIndex("msg_id"));
                    message.time = cursor.getLong(cursor.getColumnIndex("time"));
                    message.isRead = cursor.getInt(cursor.getColumnIndex("is_read")) == 0;
                    // isSendSuccess is true only for send_sucess 0, so every row this query
                    // returns has 2 and reads as not successful. sendStatus is not set.
                    message.isSendSuccess = cursor.getInt(cursor.getColumnIndex("send_sucess")) == 0;
                    message.sendUid = cursor.getLong(cursor.getColumnIndex("send_uid"));
                    message.content = cursor.getString(cursor.getColumnIndex("msg_content"));
                    message.isAtMe = cursor.getInt(cursor.getColumnIndex("is_at_me")) == 1;
                    message.sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
                    message.isVoiceListened = cursor.getInt(cursor.getColumnIndex("gp_voice_msg_is_listen")) == 1;
                    message.isRetreat = cursor.getInt(cursor.getColumnIndex("gp_msg_is_retreat")) == 1;
                    message.ownerUserId = cursor.getLong(cursor.getColumnIndex("owner_user_id"));
                    results.add(message);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Changes the owner's messages with send_sucess 2 to 1 in both message tables, except type 1
     * messages whose time is later than 24 hours before timeInMs. Example: with timeInMs
     * 100,000,000, a type 1 row at 50,000,000 keeps 2, a type 1 row at 13,600,000 or earlier
     * becomes 1, and a row of any other type becomes 1 whatever its time. The two updates run
     * separately without a transaction. The method is not synchronized, so it does not take the
     * class lock.
     */
    public static void failSendingMessages(final Context context, long timeInMs, final long owner) {
        long minInstanceTime = timeInMs - 24 * 60 * 60 * 1000;
        try {
            SQLiteDatabase db = XChatDbHelper.openWritableDb(context);
            ContentValues values = new ContentValues();
            values.put("send_sucess", 1);
            // Group rows are tested on group_msg_type and one-to-one rows below on msg_type, the
            // same type columns that loadRecentGroupMessages and loadRecentImMessages filter on.
            int gpResultNum = db.update("tb_xchat_group_chat_msg", values, "send_sucess = ? AND owner_user_id = ? AND (group_msg_type != ? OR time <= ?)",
                    new String[]{"2", owner + "", "1", minInstanceTime + ""});
            ChatUtils.logInfo(TAG, "update SENDING FILE GPMSG To Fail, num: " + gpResultNum);

            // clear empties the values before reuse, so only send_sucess is written in the second
            // update.
            values.clear();
            values.put("send_sucess", 1);
            int imResultNum = db.update("tb_xchat_im_chat", values, "send_sucess = ? AND owner_user_id = ? AND (msg_type != ? OR time <= ?)",
                    new String[]{"2", owner + "", "1", minInstanceTime + ""});
            ChatUtils.logInfo(TAG, "update SENDING FILE ImMSG To Fail, num: " + imResultNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Marks a one-to-one message as listened by msg_id within the session and owner. push_msg_id
     * and key_msg_id are not part of the match, so every row of that session with the msg_id is
     * marked.
     */
    synchronized public static void updateImVoiceListened(final Context context, final String sessionId,
                                                          final long msgId, final long userId) {
        try {
            SQLiteDatabase db = XChatDbHelper.openWritableDb(context);
            ContentValues values = new ContentValues();
            values.put("im_voice_islisten", "1");
            int updateNum = db.update("tb_xchat_im_chat", values, "session_id= ? AND owner_user_id = ? AND msg_id = ?",
                    new String[]{sessionId, userId + "", msgId + ""});
            ChatUtils.logInfo("xchat_db", "update im voiceListenState: " + updateNum + ", imMsgId: " + msgId);
        } catch (final Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Applies the same exactly-one-row rule as isGroupVoiceListened, on the one-to-one table.
     */
    synchronized public static boolean isImVoiceListened(final Context context, String sessionId, long msgId, long owner) {
        boolean isListened = false;
        Cursor cursor = null;
        try {
            cursor = XChatDbHelper.getDatabase(context).rawQuery("SELECT im_voice_islisten FROM tb_xchat_im_chat WHERE session_id = ?" +
                    " AND owner_user_id = ? AND msg_id = ? ", new String[]{sessionId, owner+"", msgId+""});
            if(cursor.moveToFirst() && cursor.getCount() == 1) {
                isListened = cursor.getInt(cursor.getColumnIndex("im_voice_islisten")) == 1;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if(null != cursor) {
                cursor.close();
            }
        }
        return isListened;
    }

    /**
     * Deletes several session rows of one owner in one transaction, so all are removed or none
     * are. Unlike deleteSession, it leaves group contact rows in place; messages are not deleted
     * either. The method is not synchronized.
     */
    public static void deleteSessions(final Context context, List<String> sessionIds, final long owner) {
        SQLiteDatabase db = null;
        try {
            db = XChatDbHelper.openWritableDb(context);
            db.beginTransaction();
            for(String sessionId : sessionIds) {
                db.delete("tb_xchat_session", "session_id= ? AND owner_user_id = ?", new String[]{sessionId, owner + ""});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(null != db) {
                db.endTransaction();
            }
        }
    }

    /**
     * @return 0 表示所有消息表中执行局部或全部清空成功，-1表示执行失败
     */
    public static int clearSessionUnread(final Context context, final long owner) {
        // In one transaction, marks every unread message of the owner as read in both message
        // tables, so a failure in the second update also undoes the first. Returns 0 on success
        // and -1 when an exception was caught. Session flags such as is_at_me are not cleared, and
        // the method is not synchronized.
        SQLiteDatabase db = null;
        int result = 0;
        try {
            db = XChatDbHelper.openWritableDb(context);
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.clear();
            values.put("is_read", "0");
            int updateNum = db.update("tb_xchat_im_chat", values, "owner_user_id = ? AND is_read = 1",
                    new String[]{ owner + ""});
            ChatUtils.logInfo("xchat_db", "update clearSessionNum: " + updateNum);
            values.clear();
            values.put("is_read", "0");
            updateNum = db.update("tb_xchat_group_chat_msg", values, "owner_user_id = ? AND is_read = 1",
                    new String[]{owner + ""});
            ChatUtils.logInfo("xchat_db", "update clearSessionNum: " + updateNum);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        } finally {
            if(null != db) {
                db.endTransaction();
            }
        }
        return result;
    }

}
