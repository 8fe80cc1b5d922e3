/*
 * Defines the SQLite tables for chat messages and per-owner sessions, the triggers that keep
 * session rows in step with message rows, and the insert path for one message. createTables must
 * run before createTriggers, because every trigger reads or writes both tables. Inserting a
 * message fires the triggers, which either create its session row, refresh its last-message
 * columns, or only bump its counters. Deleting an 'im'-prefixed session removes its messages, and
 * changing is_read recounts the session's unread messages. insertImMessage stores a message only
 * when it is flagged as sent and no row with the same msg_id, push_msg_id and owner exists yet.
 */
package com.ximalaya.android.xchat.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ximalaya.android.xchat.model.IMChatMessage;

public class DatabaseSchema {

  public static void createTables(SQLiteDatabase db) {
    // Each message belongs to the session named by session_id and owner_user_id. msg_id and
    // push_msg_id default to 0 when not given.
    db.execSQL("CREATE TABLE tb_xchat_im_chat ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        +"user_id int(64) NOT NULL,"
        +"msg_type INTEGER NOT NULL,"
        +"msg_kind INTEGER NOT NULL,"
        +"msg_id int(64) NOT NULL DEFAULT 0,"
        + "push_msg_id int(64) NOT NULL DEFAULT 0,"
        +"time int(64) NOT NULL,"
        +"is_read INTEGER NOT NULL,"
        +"send_sucess INTEGER NOT NULL,"
        +"msg_content TEXT,"
        +"is_at_me INTEGER,"
        +"session_id TEXT NOT NULL,"
        +"owner_user_id int(64) NOT NULL" + ");"
    );



    // The table has no unique constraint, so the triggers keep one row per session_id and
    // owner_user_id pair by checking counts first. max_comm_msg_id and max_push_msg_id hold the
    // highest ids seen and decide whether a message counts as newer. The at_msg columns and
    // session_name are not written by these triggers.
    db.execSQL("CREATE TABLE tb_xchat_session ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "update_time INTEGER NOT NULL,"
        + "msg_count INTEGER NOT NULL,"
        + "session_type INTEGER NOT NULL,"
        + "unread_num INTEGER NOT NULL,"
        + "max_comm_msg_id int(64) NOT NULL DEFAULT 0,"
        + "max_push_msg_id int(64) NOT NULL DEFAULT 0,"
        + "show_type INTEGER NOT NULL DEFAULT 2000,"

        + "session_id TEXT NOT NULL,"

        + "session_name TEXT,"
        + "session_avatar TEXT,"

        + "last_msg_content TEXT,"
        + "last_msg_uid int(64),"
        + "last_msg_type INTEGER,"

        + "is_at_me INTEGER,"

        + "is_at_msgid int(64),"
        + "at_msg_content TEXT,"
        + "at_msg_uid int(64),"
        + "at_msg_type INTEGER,"
        + "owner_user_id int(64) NOT NULL" + ");");

  }


  /**
   * Which insert trigger updates an existing session depends on the ids and the time. For example,
   * with max_comm_msg_id 10 and update_time 100, a message with msg_id 12 and time 120 takes the
   * newer path and replaces the last-message columns. msg_id 8, or msg_id 12 with time 90, takes
   * the older path and only adds 1 to msg_count and is_read to unread_num. The read trigger
   * recounts rows with is_read = 1 instead of adding, so any is_read update resyncs unread_num.
   */
  public static void createTriggers(SQLiteDatabase db) {

    /*
     * Creates the session row when the first message of a session is inserted.
     */
    db.execSQL("CREATE TRIGGER trigger_insert_session_after_insert_im "
        + "AFTER INSERT ON tb_xchat_im_chat WHEN "
        + "(SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id"
        + " = new.session_id"
        + " AND owner_user_id = new.owner_user_id) = 0 "
        + "BEGIN INSERT INTO tb_xchat_session (update_time, msg_count,"
        + " session_type, unread_num, max_comm_msg_id, max_push_msg_id, last_msg_content,"
        + " last_msg_uid, last_msg_type, is_at_me, session_id, owner_user_id) "
        + " VALUES (new.time, 1, 0, new.is_read, new.msg_id, new.push_msg_id, new.msg_content,"
        +" new.user_id, new.msg_type, new.is_at_me, new.session_id, new.owner_user_id);"
        + "END;");

    /*
     * Updates the session's last-message columns and counters when a newer
     * message of an existing session is inserted.
     */
    db.execSQL("CREATE TRIGGER trigger_update_session_after_insert_new_im "
        + "AFTER INSERT ON tb_xchat_im_chat WHEN ((SELECT COUNT(_id) "
        + "FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id = new"
        + ".owner_user_id)"
        + " > 0 AND (SELECT COUNT(_id) FROM tb_xchat_session WHERE ("
        + "(max_comm_msg_id < new.msg_id OR max_push_msg_id < new.push_msg_id)"
        + " AND update_time <= new.time)"
        + " AND session_id = new.session_id"
        + " AND owner_user_id = new.owner_user_id"
        + ")> 0) " + "BEGIN UPDATE tb_xchat_session SET "
        + "update_time= (new.time), "
        + "msg_count= (tb_xchat_session.msg_count+1), "
        + "last_msg_content= new.msg_content, "
        + "last_msg_uid= new.user_id, "
        + "last_msg_type= new.msg_type, "
        + "is_at_me= new.is_at_me, "
        + "unread_num = (tb_xchat_session.unread_num + new.is_read), "
        + "max_comm_msg_id= (CASE WHEN (new.msg_id > tb_xchat_session.max_comm_msg_id ) "
        + "THEN new.msg_id ELSE tb_xchat_session.max_comm_msg_id END),  "
        + "max_push_msg_id= (CASE WHEN (new.push_msg_id > tb_xchat_session.max_push_msg_id ) "
        + "THEN new.push_msg_id ELSE tb_xchat_session.max_push_msg_id END) "
        + "WHERE session_id= new.session_id"
        + " AND owner_user_id = new.owner_user_id;"
        + "END;");


    /*
  * Only bumps the message and unread counters when an older message of an
  * existing session is inserted.
  */
    db.execSQL("CREATE TRIGGER trigger_update_session_after_insert_old_im "
        + "AFTER INSERT ON tb_xchat_im_chat WHEN ((SELECT COUNT(_id) "
        + "FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id = new"
        +".owner_user_id)"
        + " > 0 AND (SELECT COUNT(_id) FROM tb_xchat_session WHERE ("
        + "(max_comm_msg_id < new.msg_id OR max_push_msg_id < new.push_msg_id)"
        + " AND update_time <= new.time)"
        + " AND session_id = new.session_id"
        + " AND owner_user_id = new.owner_user_id"
        + ")= 0) " + "BEGIN UPDATE tb_xchat_session SET "
        + "msg_count= (tb_xchat_session.msg_count+1), "
        + "unread_num = (tb_xchat_session.unread_num + new.is_read) "
        + "WHERE session_id= new.session_id"
        + " AND owner_user_id = new.owner_user_id;"
        + "END;");

    // 删除 im 表中消息记录 当删除会话的时候
    db.execSQL("CREATE TRIGGER trigger_delete_im_after_delete_session AFTER DELETE ON"
        + " tb_xchat_session WHEN old.session_id LIKE 'im%' "
        + "BEGIN DELETE FROM tb_xchat_im_chat WHERE session_id= old.session_id"
        + " AND owner_user_id = old.owner_user_id;"
        + "END;");

    // 更新未读的时候session表的未读数做相应的改变
    db.execSQL("CREATE TRIGGER trigger_update_session_unread_after_im_read "
      + "AFTER UPDATE OF is_read ON tb_xchat_im_chat "
      + "BEGIN UPDATE tb_xchat_session SET "
      +"unread_num = (SELECT COUNT(tb_xchat_im_chat._id) FROM tb_xchat_im_chat WHERE "
      +"session_id = new.session_id AND is_read = 1"
      + " AND owner_user_id = new.owner_user_id)"
      + " WHERE session_id = new.session_id"
      +" AND owner_user_id = new.owner_user_id;"
      + "END;");
  }

  public static void insertImMessage(IMChatMessage msg, SQLiteDatabase db) throws SQLException {
    // The capacity of 12 matches the number of columns put below.
    ContentValues values = new ContentValues(12);
    values.put("user_id", msg.userId);
    values.put("msg_type", msg.msgType);
    values.put("msg_kind", msg.msgKind);

    values.put("msg_id", msg.msgId);
    values.put("push_msg_id", msg.pushMsgId);

    values.put("time", msg.time);

    // is_read holds 1 for an unread message; the triggers count those
    values.put("is_read", msg.isRead ? 0 : 1);
    // send_sucess uses the same inversion as is_read: 0 when the message was sent.
    values.put("send_sucess", msg.isSendSuccess ? 0 : 1);

    values.put("msg_content", msg.content);
    values.put("session_id", msg.sessionId);
    // 1 when the message mentions the user, 0 otherwise. The session triggers copy it onto the session.
    values.put("is_at_me", msg.isAtMe ? 1 : 0);
    values.put("owner_user_id", msg.ownerUserId);

    Cursor cursor = null;

    try {
      // A message not flagged as sent is neither stored nor reported; the method returns quietly.
      if (msg.isSendSuccess) {
        // Duplicate check: the three ids are passed as decimal strings through bind arguments, so
        // a message redelivered with the same ids is not stored twice.
        cursor = db.rawQuery("SELECT _id FROM tb_xchat_im_chat WHERE msg_id = "
            + "? "
            + " AND push_msg_id = "
            + "? "
            + " AND owner_user_id = "
            + "? ", new String[] { msg.msgId + "", msg.pushMsgId + "", msg.ownerUserId + "" });

        if (cursor.getCount() == 0) {
          // insertOrThrow raises SQLException on failure, which propagates to the caller; the
          // triggers run as part of this insert.
          db.insertOrThrow("tb_xchat_im_chat", null, values);
        }
      }
    } finally {
      // The finally block closes the cursor even when the insert throws.
      if (cursor != null) {
        cursor.close();
      }
    }
  }
}
