/*
 * Installs SQLite triggers that maintain one summary row per (session_id, owner_user_id) in
 * tb_xchat_session from the message rows in tb_xchat_im_chat and tb_xchat_group_chat_msg. Inserts
 * into a message table either create that summary row or update its counters, last-message fields
 * and message-id bounds. Changes to msg_id or is_read refresh the summary, and deleting a summary
 * row cascades to its messages. The two static methods share no state and only issue DDL, so the
 * database does the synchronisation from then on.
 */
package com.ximalaya.android.xchat.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Each CREATE TRIGGER lacks IF NOT EXISTS, so running either method twice on the same database
 * makes execSQL throw once a trigger name already exists; both are meant to run once per schema,
 * after the three tables exist.
 */
public class ChatSessionTriggers {

    /**
     * Creates the triggers that keep tb_xchat_session in sync with tb_xchat_im_chat.
     */
    public static void createImTriggers(SQLiteDatabase xdb) {
        // Seeds the summary row (session_type 0) from the first message of a one-to-one session.
        // unread_num starts at the message's is_read value, and session_im_has_mymsg is 1 only
        // when the sender user_id equals owner_user_id.
        xdb.execSQL("CREATE TRIGGER trigger_insert_session_after_insert_im " +
                "AFTER INSERT ON tb_xchat_im_chat " +
                "WHEN (SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id" +
                " = new.owner_user_id) = 0 " +
                "BEGIN INSERT INTO tb_xchat_session (update_time, msg_count, session_type, unread_num, " +
                "max_comm_msg_id, max_push_msg_id, max_key_msg_id," +
                " last_msg_content, last_msg_uid, last_msg_type, is_at_me, session_id, " +
                "session_im_has_mymsg, session_im_notify_askanswer, owner_user_id) " +
                " VALUES (new.time, 1, 0, new.is_read, new.msg_id, new" +
                ".push_msg_id, new.key_msg_id, " +
                "new.msg_content, new.user_id, new.msg_type, " +
                "new.is_at_me, new.session_id, (CASE WHEN (new.user_id = new.owner_user_id) THEN 1 ELSE 0 END), " +
                " 0, new.owner_user_id);" +
                "END;");

        // Taken when the session exists and the message is newer: at least one of the three ids
        // exceeds the stored maximum and its time is not earlier than update_time. For example,
        // with max_comm_msg_id 10 and update_time 100, a row with msg_id 12 and time 105 moves the
        // last-message fields and update_time to this row. This branch raises max_comm_msg_id but
        // leaves max_push_msg_id and max_key_msg_id as they were.
        xdb.execSQL("CREATE TRIGGER trigger_update_session_after_insert_new_im " +
                "AFTER INSERT ON tb_xchat_im_chat " +
                "WHEN ((SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id" +
                " = new.owner_user_id) > 0" +
                " AND (SELECT COUNT(_id) FROM tb_xchat_session" +
                " WHERE ((max_comm_msg_id < new.msg_id " +
                "OR max_push_msg_id < new.push_msg_id " +
                "OR max_key_msg_id < new.key_msg_id) " +
                "AND update_time <= new.time) " +
                "AND session_id = new.session_id" +
                " AND owner_user_id = new.owner_user_id)> 0) " +
                "BEGIN UPDATE tb_xchat_session " +
                "SET update_time= (new.time), msg_count= (tb_xchat_session.msg_count+1), last_msg_content= " +
                "new.msg_content, last_msg_uid= new.user_id, last_msg_type= new.msg_type, is_at_me= new.is_at_me, " +
                "unread_num = (tb_xchat_session.unread_num + new.is_read), " +
                "max_comm_msg_id= (CASE WHEN (new.msg_id > tb_xchat_session.max_comm_msg_id ) THEN new.msg_id " +
                "ELSE tb_xchat_session.max_comm_msg_id END), " +
                " session_im_has_mymsg= (CASE WHEN (new.user_id = new.owner_user_id) THEN 1 ELSE " +
                "tb_xchat_session.session_im_has_mymsg END) " +
                "WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id;" +
                "END;");

        // Its WHEN is the "= 0" complement of the previous trigger's newer-message test, so it
        // handles backfilled history. Using the example above, msg_id 8 lands here: msg_count and
        // unread_num still grow, but the last-message fields and update_time keep describing the
        // newer message. All three maxima only ever grow through the CASE expressions; for
        // example, a stored max_key_msg_id of 5 and an incoming 7 gives 7.
        xdb.execSQL("CREATE TRIGGER trigger_update_session_after_insert_old_im " +
                "AFTER INSERT ON tb_xchat_im_chat " +
                "WHEN ((SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id" +
                " = new.owner_user_id) > 0" +
                " AND (SELECT COUNT(_id) FROM tb_xchat_session" +
                " WHERE ((max_comm_msg_id < new.msg_id " +
                "OR max_push_msg_id < new.push_msg_id " +
                "OR max_key_msg_id < new.key_msg_id) " +
                "AND update_time <= new.time) " +
                "AND session_id = new.session_id" +
                " AND owner_user_id = new.owner_user_id)= 0) " +
                "BEGIN UPDATE tb_xchat_session " +
                "SET msg_count= (tb_xchat_session.msg_count+1), " +
                "unread_num = (tb_xchat_session.unread_num + new.is_read), " +
                "max_comm_msg_id= (CASE WHEN (new.msg_id > tb_xchat_session" +
                ".max_comm_msg_id ) THEN new.msg_id " +
                "ELSE tb_xchat_session.max_comm_msg_id END), " +
                " max_key_msg_id= (CASE WHEN (new.key_msg_id > tb_xchat_session.max_key_msg_id ) THEN new.key_msg_id " +
                "ELSE tb_xchat_session.max_key_msg_id END), " +
                " max_push_msg_id= (CASE WHEN (new.push_msg_id > tb_xchat_session.max_push_msg_id ) THEN new.push_msg_id " +
                "ELSE tb_xchat_session.max_push_msg_id END), " +
                " session_im_has_mymsg= (CASE WHEN (new.user_id = new.owner_user_id) THEN 1 ELSE " +
                "tb_xchat_session.session_im_has_mymsg END) " +
                "WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id;" +
                "END;");

        // Fires only when the msg_id column is the target of an UPDATE, and repeats the
        // newer-message test and body of the insert path. msg_count and unread_num therefore grow
        // again for a row that was already counted at insert.
        xdb.execSQL("CREATE TRIGGER trigger_update_session_after_update_im_msgid AFTER UPDATE OF " +
                "msg_id" +
                " ON tb_xchat_im_chat " +
                "WHEN ((SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id" +
                " = new.owner_user_id) > 0" +
                " AND (SELECT COUNT(_id) FROM tb_xchat_session " +
                "WHERE ((max_comm_msg_id < new.msg_id " +
                "OR max_push_msg_id < new.push_msg_id " +
                "OR max_key_msg_id < new.key_msg_id) " +
                "AND update_time <= new.time) " +
                "AND session_id = new.session_id" +
                " AND owner_user_id = new.owner_user_id)> 0) " +
                "BEGIN UPDATE tb_xchat_session " +
                "SET update_time= (new.time), msg_count= (tb_xchat_session.msg_count+1), " +
                "last_msg_content= new.msg_content, last_msg_uid= new.user_id, last_msg_type= new.msg_type, " +
                "is_at_me= new.is_at_me, " +
                "unread_num = (tb_xchat_session.unread_num + new.is_read), " +
                "max_comm_msg_id= (CASE WHEN (new.msg_id > tb_xchat_session.max_comm_msg_id ) THEN new.msg_id " +
                "ELSE tb_xchat_session.max_comm_msg_id END), " +
                " session_im_has_mymsg= (CASE WHEN (new.user_id = new.owner_user_id) THEN 1 ELSE tb_xchat_session" +
                ".session_im_has_mymsg END) " +
                "WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id;" +
                "END;");

        // Removing an IM summary row also removes that owner's messages for the session. The LIKE
        // 'im%' prefix test keeps it apart from the group cascade below, which matches 'gp%'.
        xdb.execSQL("CREATE TRIGGER trigger_delete_im_after_delete_session AFTER DELETE ON tb_xchat_session " +
                "WHEN old.session_id LIKE 'im%' " +
                "BEGIN DELETE FROM tb_xchat_im_chat WHERE session_id= old.session_id AND owner_user_id = old.owner_user_id;" +
                "END;");


        // Rebuilds unread_num by counting this owner's session rows whose is_read equals 1, rather
        // than adjusting it incrementally. This makes the count exact after any is_read change,
        // including bulk updates, at the cost of a scan per updated row.
        xdb.execSQL("CREATE TRIGGER trigger_update_session_unread_after_im_read AFTER UPDATE OF is_read ON " +
                "tb_xchat_im_chat " +
                "BEGIN UPDATE tb_xchat_session " +
                "SET unread_num = " +
                "(SELECT COUNT(tb_xchat_im_chat._id) FROM tb_xchat_im_chat WHERE session_id = new.session_id AND" +
                " is_read = 1 AND owner_user_id = new.owner_user_id) WHERE session_id = new.session_id AND " +
                "owner_user_id = new.owner_user_id;" +
                "END;");
    }

    /**
     * Creates the triggers that keep tb_xchat_session in sync with tb_xchat_group_chat_msg.
     */
    public static void createGroupMsgTriggers(SQLiteDatabase xdb) {
        // Creates a group summary row (session_type 1) unless the first message has group_msg_type
        // 0 with msg_type 134. In that case no row is created, and the later triggers, which all
        // require an existing row, do nothing either. Both min_comm_msg_id and max_comm_msg_id
        // start at this msg_id. All at-me and billboard flags start at 0. unread_num takes is_read
        // only for group_msg_type 0 with msg_type 1 to 5, otherwise 0.
        xdb.execSQL("CREATE TRIGGER trigger_insert_session_after_insert_groupmsg " +
                "AFTER INSERT ON tb_xchat_group_chat_msg " +
                "WHEN (SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id " +
                "AND owner_user_id = new.owner_user_id) = 0 " +
                "AND (NOT (new.group_msg_type = 0 AND new.msg_type = 134)) " +
                "BEGIN " +
                "INSERT INTO tb_xchat_session (update_time, msg_count, session_type, " +
                "unread_num, max_comm_msg_id, min_comm_msg_id, " +
                "session_id, last_msg_content, last_msg_uid, last_msg_type, last_group_msg_type, " +
                "is_at_me, is_at_msgid, is_at_all, is_at_all_msgid, is_bill_board, owner_user_id) " +
                " VALUES (new.time, 1, 1," +
                "(CASE WHEN(new.group_msg_type = 0 AND " +
                "(new.msg_type = 1 OR new.msg_type = 2 OR new.msg_type = 3 OR new.msg_type = 5 OR new.msg_type = 4)) THEN new" +
                ".is_read ELSE 0 END), " +
                "new.msg_id, new.msg_id, new.session_id, " +
                "new.msg_content, new.user_id, new.msg_type, new.group_msg_type," +
                " 0, 0, 0, 0, 0, new.owner_user_id);" +
                "END;");

        // Newer group message, meaning msg_id above the stored max_comm_msg_id. Rows with
        // group_msg_type 2 and msg_type 7 or 8 are excluded and handled by the next trigger.
        // Assigning max_comm_msg_id directly is enough because the WHEN already proved it larger.
        // The second UPDATE adds is_read to unread_num only for group_msg_type 0 with msg_type 1
        // to 5 or 137 to 139.
        xdb.execSQL("CREATE TRIGGER trigger_update_session_after_insert_new_groupmsg " +
                "AFTER INSERT ON tb_xchat_group_chat_msg " +
                "WHEN ((SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id " +
                "AND owner_user_id = new.owner_user_id) > 0 " +
                "AND (SELECT COUNT(_id) FROM tb_xchat_session " +
                "WHERE max_comm_msg_id < new.msg_id " +
                "AND session_id = new.session_id" +
                " AND owner_user_id = new.owner_user_id)> 0 " +
                "AND (NOT (new.group_msg_type = 2 AND (new.msg_type = 7 OR new.msg_type = 8)))) " +
                "BEGIN " +
                "UPDATE tb_xchat_session SET update_time= (new.time), msg_count= (tb_xchat_session.msg_count+1), " +
                "last_msg_content= new.msg_content, last_msg_uid= new.user_id, last_msg_type= new.msg_type, " +
                "last_group_msg_type= new.group_msg_type, max_comm_msg_id= " +
                "new.msg_id " +
                "WHERE session_id= new.session_id " +
                "AND owner_user_id = new.owner_user_id;" +
                " " +
                " UPDATE tb_xchat_session SET unread_num= " +
                "(CASE WHEN(new.group_msg_type = 0 AND " +
                "(new." +
                "msg_type = 1 OR new.msg_type = 2 OR new.msg_type = 3 OR new.msg_type = 5 OR new.msg_type = 137 OR new" +
                ".msg_type = 138 OR new.msg_type = 139 OR new.msg_type = 4)) " +
                "THEN unread_num + new.is_read ELSE unread_num END) " +
                "WHERE session_id= new.session_id " +
                "AND owner_user_id = new.owner_user_id; " +
                "END;");


        // The double NOT makes this the exact complement of the previous trigger's type filter, so
        // only group_msg_type 2 with msg_type 7 or 8 arrives here. Such rows advance update_time,
        // msg_count and max_comm_msg_id but leave the last-message fields and unread_num
        // untouched.
        xdb.execSQL("CREATE TRIGGER trigger_update_session_after_insert_new_function_groupmsg " +
                "AFTER INSERT ON tb_xchat_group_chat_msg " +
                "WHEN ((SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id " +
                "AND owner_user_id = new.owner_user_id) > 0 " +
                "AND (SELECT COUNT(_id) FROM tb_xchat_session " +
                "WHERE max_comm_msg_id < new.msg_id " +
                "AND session_id = new.session_id" +
                " AND owner_user_id = new.owner_user_id)> 0 " +
                "AND NOT (NOT (new.group_msg_type = 2 AND (new.msg_type = 7 OR new.msg_type = 8)))) " +
                "BEGIN " +
                "UPDATE tb_xchat_session SET update_time= (new.time), msg_count= (tb_xchat_session.msg_count+1), " +
                "max_comm_msg_id= new.msg_id " +
                "WHERE session_id= new.session_id " +
                "AND owner_user_id = new.owner_user_id; " +
                "END;");

        // Older group message, where msg_id is not above max_comm_msg_id. msg_count grows;
        // min_comm_msg_id drops only for a smaller id whose send_sucess is 0. For example, with a
        // stored min of 50, msg_id 40 gives 40 when send_sucess is 0 and stays 50 when it is 1.
        // unread_num follows the same type filter as the newer-message path.
        xdb.execSQL("CREATE TRIGGER trigger_update_session_after_insert_old_groupmsg " +
                "AFTER INSERT ON tb_xchat_group_chat_msg " +
                "WHEN ((SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id " +
                "AND owner_user_id = new.owner_user_id) > 0 " +
                "AND (SELECT COUNT(_id) FROM tb_xchat_session " +
                "WHERE max_comm_msg_id < new.msg_id " +
                "AND session_id = new.session_id" +
                " AND owner_user_id = new.owner_user_id)= 0) " +
                "BEGIN " +
                "UPDATE tb_xchat_session SET msg_count= (tb_xchat_session.msg_count+1), " +
                "min_comm_msg_id= (CASE WHEN (new.msg_id < tb_xchat_session.min_comm_msg_id and new.send_sucess = 0) THEN new.msg_id " +
                "ELSE tb_xchat_session.min_comm_msg_id END) " +
                "WHERE session_id= new.session_id " +
                "AND owner_user_id = new.owner_user_id;" +
                " " +
                " UPDATE tb_xchat_session SET unread_num= " +
                "(CASE WHEN(new" +
                ".group_msg_type = 0 AND (new.msg_type = 1 OR new" +
                ".msg_type = 2 OR new.msg_type = 3 OR new.msg_type = 5 OR new.msg_type = 137 OR new" +
                ".msg_type = 138 OR new.msg_type = 139" +
                " OR new.msg_type = 4))" +
                " THEN unread_num + new.is_read ELSE unread_num END) " +
                "WHERE session_id= new.session_id " +
                "AND owner_user_id = new.owner_user_id; " +
                "END;");

        // Mirrors the newer-message insert path when msg_id is updated to a value above
        // max_comm_msg_id. It has no filter for group_msg_type 2 with msg_type 7 or 8, so such
        // rows also overwrite the last-message fields here. msg_count is incremented again for the
        // updated row.
        xdb.execSQL("CREATE TRIGGER trigger_update_session_after_update_groupmsg_msgid AFTER UPDATE OF" +
                " msg_id" +
                " ON tb_xchat_group_chat_msg " +
                "WHEN ((SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id " +
                "AND owner_user_id = new.owner_user_id) > 0 " +
                "AND (SELECT COUNT(_id) FROM tb_xchat_session " +
                "WHERE max_comm_msg_id < new.msg_id " +
                "AND session_id = new.session_id" +
                " AND owner_user_id = new.owner_user_id)> 0)" +
                " BEGIN UPDATE tb_xchat_session SET update_time= (new" +
                ".time), msg_count= (tb_xchat_session.msg_count+1), " +
                "last_msg_content= new.msg_content, " +
                "last_msg_uid= new.user_id, " +
                "last_msg_type= new.msg_type, " +
                "last_group_msg_type= new.group_msg_type," +
                " max_comm_msg_id= new.msg_id WHERE session_id= new.session_id " +
                "AND owner_user_id = new.owner_user_id; " +
                " UPDATE tb_xchat_session SET unread_num= " +
                "(CASE WHEN(new.group_msg_type = 0 AND " +
                "(new.msg_type = 1 OR new.msg_type = 2 OR new.msg_type = 3 OR new.msg_type = 5 OR new.msg_type = 137" +
                " OR new.msg_type = 138 OR new.msg_type = 139 OR new.msg_type = 4)) THEN unread_num + new.is_read ELSE unread_num END) " +
                "WHERE session_id= new.session_id " +
                "AND owner_user_id = new.owner_user_id; " +
                "END;");

        // Cascade for group sessions, selected by the 'gp' prefix of the deleted summary row's
        // session_id and scoped to the same owner_user_id.
        xdb.execSQL("CREATE TRIGGER trigger_delete_groupmsg_after_delete_session AFTER DELETE ON tb_xchat_session " +
                "WHEN old.session_id LIKE 'gp%' " +
                "BEGIN DELETE FROM tb_xchat_group_chat_msg WHERE" +
                " session_id= old.session_id AND owner_user_id = old.owner_user_id;" +
                "END;");

        // Recounts unread_num from scratch after any is_read change, counting only group_msg_type
        // 0 rows with msg_type 1 to 5 and is_read equal to 1. Messages of type 137 to 139, which
        // the insert paths add, are not counted here, so a recount can lower the total.
        xdb.execSQL("CREATE TRIGGER trigger_update_session_unread_after_groupmsg_read AFTER UPDATE OF " +
                "is_read ON " +
                "tb_xchat_group_chat_msg " +
                "BEGIN UPDATE tb_xchat_session " +
                "SET unread_num = (SELECT COUNT(tb_xchat_group_chat_msg._id) " +
                "FROM tb_xchat_group_chat_msg WHERE session_id = new.session_id AND is_read = 1 AND " +
                "group_msg_type = 0 " +
                "AND (msg_type = 1 OR msg_type = 2 OR msg_type = 3 OR msg_type = 5 OR msg_type = 4)" +
                " AND owner_user_id = new.owner_user_id) " +
                "WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id;" +
                "END;");
    }

}
