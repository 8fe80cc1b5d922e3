/*
 * Keeps one summary row in tb_xchat_session per session_id and owner_user_id pair in step with two
 * message tables, using SQLite triggers that the two static methods install. Inserting an IM or
 * group message either creates the summary row or updates it. Which update runs depends on whether
 * the message is newer than the ids already stored. Updates of msg_id re-run the newer-message
 * logic, updates of is_read recount unread_num, and deleting a summary row deletes the messages of
 * that session. Each CREATE TRIGGER lacks IF NOT EXISTS, so each method can run only once per
 * database, and SQLite raises an error on a second run.
 */
package com.ximalaya.android.xchat.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stateless holder of schema setup code; the SQL runs inside SQLite on every matching row change,
 * not in Java.
 */
public class SessionTriggers {

    /**
     * Creates the triggers that keep tb_xchat_session in step with tb_xchat_im_chat.
     */
    public static void createImTriggers(SQLiteDatabase sqLiteDatabase) {
        // Fires only when the pair has no summary row yet, and seeds it from the first message
        // with msg_count 1 and session_type 0. unread_num copies new.is_read, so a row with
        // is_read = 1 counts as one unread. session_im_has_mymsg is 1 when the sender is the
        // owner; for example, user_id 5 with owner_user_id 5 gives 1. The three literals fill
        // notify_askanswer with 0 and anchorgrade and verifytype with -1.
        sqLiteDatabase
                .execSQL("CREATE TRIGGER trigger_insert_session_after_insert_im AFTER INSERT ON tb_xchat_im_chat WHEN "
                        + "(SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id) = 0"
                        + " BEGIN INSERT INTO tb_xchat_session (update_time, msg_count, session_type, unread_num, max_comm_msg_id, max_push_msg_id, max_key_msg_id, last_msg_content, last_msg_uid, last_msg_type, is_at_me, session_id, session_im_has_mymsg, session_im_notify_askanswer, session_im_anchorgrade, session_im_verifytype, owner_user_id) "
                        + " VALUES (new.time, 1, 0, new.is_read, new.msg_id, new.push_msg_id, new.key_msg_id, new.msg_content, new.user_id, new.msg_type, new.is_at_me, new.session_id, (CASE WHEN (new.user_id = new.owner_user_id) THEN 1 ELSE 0 END), "
                        + " 0,-1, -1, "
                        + " new.owner_user_id);END;");

        // Newer-message case: a summary row exists, at least one of its three max ids is below the
        // message's id, and update_time is not after new.time. For example, stored max_comm_msg_id
        // 10 and update_time 500 with a new msg_id 12 at time 600 fires this trigger. It takes
        // over the last-message fields, adds is_read to unread_num, raises max_comm_msg_id to 12,
        // and leaves max_push_msg_id and max_key_msg_id as they were.
        sqLiteDatabase
                .execSQL("CREATE TRIGGER trigger_update_session_after_insert_new_im AFTER INSERT ON tb_xchat_im_chat WHEN "
                        + "((SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id) > 0"
                        + " AND (SELECT COUNT(_id) FROM tb_xchat_session WHERE ((max_comm_msg_id < new.msg_id OR max_push_msg_id < new.push_msg_id OR max_key_msg_id < new.key_msg_id) AND update_time <= new.time)"
                        + " AND session_id = new.session_id AND owner_user_id = new.owner_user_id)> 0)"
                        + " BEGIN UPDATE tb_xchat_session SET update_time= (new.time), msg_count= (tb_xchat_session.msg_count+1), "
                        + "last_msg_content= new.msg_content, last_msg_uid= new.user_id, last_msg_type= new.msg_type, is_at_me= new.is_at_me, "
                        + "unread_num = (tb_xchat_session.unread_num + new.is_read), "
                        + "max_comm_msg_id= (CASE WHEN (new.msg_id > tb_xchat_session.max_comm_msg_id ) THEN new.msg_id ELSE tb_xchat_session.max_comm_msg_id END), "
                        + " session_im_has_mymsg= (CASE WHEN (new.user_id = new.owner_user_id) THEN 1 ELSE tb_xchat_session.session_im_has_mymsg END)"
                        + " WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id;END;");

        // Older-message case: its second condition is the exact complement of the previous
        // trigger's (= 0 against > 0). For example, stored ids 10/10/10 and incoming ids 8/8/8
        // land here. update_time and the last-message fields stay unchanged, while msg_count and
        // unread_num still grow. Each of the three max ids is raised on its own only if the
        // incoming value is larger.
        sqLiteDatabase
                .execSQL("CREATE TRIGGER trigger_update_session_after_insert_old_im AFTER INSERT ON tb_xchat_im_chat WHEN "
                        + "((SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id) > 0"
                        + " AND (SELECT COUNT(_id) FROM tb_xchat_session WHERE ((max_comm_msg_id < new.msg_id OR max_push_msg_id < new.push_msg_id OR max_key_msg_id < new.key_msg_id) AND update_time <= new.time)"
                        + " AND session_id = new.session_id AND owner_user_id = new.owner_user_id)= 0)"
                        + " BEGIN UPDATE tb_xchat_session SET msg_count= (tb_xchat_session.msg_count+1), "
                        + "unread_num = (tb_xchat_session.unread_num + new.is_read), "
                        + "max_comm_msg_id= (CASE WHEN (new.msg_id > tb_xchat_session.max_comm_msg_id ) THEN new.msg_id ELSE tb_xchat_session.max_comm_msg_id END), "
                        + " max_key_msg_id= (CASE WHEN (new.key_msg_id > tb_xchat_session.max_key_msg_id ) THEN new.key_msg_id ELSE tb_xchat_session.max_key_msg_id END), "
                        + " max_push_msg_id= (CASE WHEN (new.push_msg_id > tb_xchat_session.max_push_msg_id ) THEN new.push_msg_id ELSE tb_xchat_session.max_push_msg_id END), "
                        + " session_im_has_mymsg= (CASE WHEN (new.user_id = new.owner_user_id) THEN 1 ELSE tb_xchat_session.session_im_has_mymsg END)"
                        + " WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id;END;");

        // Runs the newer-message body whenever msg_id appears in an UPDATE's SET list and the new
        // values pass the same newness test. It therefore also adds 1 to msg_count. No
        // older-message counterpart exists for updates, so an update that fails the test leaves
        // the summary row untouched.
        sqLiteDatabase
                .execSQL("CREATE TRIGGER trigger_update_session_after_update_im_msgid AFTER UPDATE OF msg_id ON tb_xchat_im_chat WHEN "
                        + "((SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id) > 0"
                        + " AND (SELECT COUNT(_id) FROM tb_xchat_session WHERE ((max_comm_msg_id < new.msg_id OR max_push_msg_id < new.push_msg_id OR max_key_msg_id < new.key_msg_id) AND update_time <= new.time)"
                        + " AND session_id = new.session_id AND owner_user_id = new.owner_user_id)> 0)"
                        + " BEGIN UPDATE tb_xchat_session SET update_time= (new.time), msg_count= (tb_xchat_session.msg_count+1), "
                        + "last_msg_content= new.msg_content, last_msg_uid= new.user_id, last_msg_type= new.msg_type, is_at_me= new.is_at_me, "
                        + "unread_num = (tb_xchat_session.unread_num + new.is_read), "
                        + "max_comm_msg_id= (CASE WHEN (new.msg_id > tb_xchat_session.max_comm_msg_id ) THEN new.msg_id ELSE tb_xchat_session.max_comm_msg_id END), "
                        + " session_im_has_mymsg= (CASE WHEN (new.user_id = new.owner_user_id) THEN 1 ELSE tb_xchat_session.session_im_has_mymsg END)"
                        + " WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id;END;");

        // Cascades the removal of a summary row to the IM table only for session ids starting with
        // im. SQLite's LIKE ignores ASCII case, so an id starting with IM matches too. Rows of
        // other owners in the same session are kept.
        sqLiteDatabase
                .execSQL("CREATE TRIGGER trigger_delete_im_after_delete_session AFTER DELETE ON tb_xchat_session WHEN "
                        + "old.session_id LIKE 'im%'"
                        + " BEGIN DELETE FROM tb_xchat_im_chat WHERE session_id= old.session_id AND owner_user_id = old.owner_user_id;END;");
        // Any write to is_read replaces the running unread_num with a fresh count of this
        // session's IM rows whose is_read is 1. This corrects drift left by the incremental
        // additions in the insert triggers.
        sqLiteDatabase
                .execSQL("CREATE TRIGGER trigger_update_session_unread_after_im_read AFTER UPDATE OF is_read ON tb_xchat_im_chat"
                        + " BEGIN UPDATE tb_xchat_session SET unread_num = "
                        + "(SELECT COUNT(tb_xchat_im_chat._id) FROM tb_xchat_im_chat"
                        + " WHERE session_id = new.session_id AND is_read = 1 AND owner_user_id = new.owner_user_id)"
                        + " WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id;END;");
    }

    /**
     * Creates the triggers that keep tb_xchat_session in step with tb_xchat_group_chat_msg.
     */
    public static void createGroupMsgTriggers(SQLiteDatabase sqLiteDatabase) {
        // Creates a group summary row with session_type 1 unless the first message has
        // group_msg_type 0 and msg_type 134. Because every group update trigger needs an existing
        // row, such a message leaves the pair without a summary. unread_num counts the message
        // only for group_msg_type 0 with msg_type 1 to 5. min_comm_msg_id and max_comm_msg_id both
        // start at msg_id, and the at-me, at-all and bill_board fields start at 0.
        sqLiteDatabase
                .execSQL("CREATE TRIGGER trigger_insert_session_after_insert_groupmsg AFTER INSERT ON tb_xchat_group_chat_msg WHEN "
                        + "(SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id) = 0"
                        + " AND (NOT (new.group_msg_type = 0 AND new.msg_type = 134))"
                        + " BEGIN INSERT INTO tb_xchat_session (update_time, msg_count, session_type, unread_num, max_comm_msg_id, min_comm_msg_id, session_id, last_msg_content, last_msg_uid, last_msg_type, last_group_msg_type, is_at_me, is_at_msgid, is_at_all, is_at_all_msgid, is_bill_board, owner_user_id) "
                        + " VALUES (new.time, 1, 1,"
                        + "(CASE WHEN(new.group_msg_type = 0 AND (new.msg_type = 1 OR new.msg_type = 2 OR new.msg_type = 3 OR new.msg_type = 5 OR new.msg_type = 4)) THEN new.is_read ELSE 0 END)"
                        + ", new.msg_id, new.msg_id, new.session_id, new.msg_content, new.user_id, new.msg_type, new.group_msg_type"
                        + ", 0, 0, 0, 0, 0"
                        + ", new.owner_user_id);END;");

        // Newer group message: the row exists, msg_id exceeds max_comm_msg_id, and the message is
        // not group_msg_type 2 with msg_type 7 or 8. That pair is handled by the following
        // trigger, whose doubled NOT selects exactly that case. That trigger moves update_time,
        // msg_count and max_comm_msg_id but keeps the last-message fields and unread_num. The
        // second UPDATE adds is_read only for group_msg_type 0 with msg_type 1 to 5 or 137 to 139.
        // The unqualified unread_num there refers to the session row.
        sqLiteDatabase
                .execSQL("CREATE TRIGGER trigger_update_session_after_insert_new_groupmsg AFTER INSERT ON tb_xchat_group_chat_msg WHEN "
                        + "((SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id) > 0"
                        + " AND (SELECT COUNT(_id) FROM tb_xchat_session WHERE max_comm_msg_id < new.msg_id AND session_id = new.session_id AND owner_user_id = new.owner_user_id)> 0"
                        + " AND (NOT (new.group_msg_type = 2 AND (new.msg_type = 7 OR new.msg_type = 8))))"
                        + " BEGIN UPDATE tb_xchat_session SET update_time= (new.time), msg_count= (tb_xchat_session.msg_count+1), "
                        + "last_msg_content= new.msg_content, last_msg_uid= new.user_id, last_msg_type= new.msg_type, last_group_msg_type= new.group_msg_type, "
                        + "max_comm_msg_id= new.msg_id"
                        + " WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id; "
                        + " UPDATE tb_xchat_session SET unread_num= "
                        + "(CASE WHEN(new.group_msg_type = 0 AND (new.msg_type = 1 OR new.msg_type = 2 OR new.msg_type = 3 OR new.msg_type = 5 OR new.msg_type = 137 OR new.msg_type = 138 OR new.msg_type = 139 OR new.msg_type = 4)) THEN unread_num + new.is_read ELSE unread_num END)"
                        + " WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id; END;");

        // 功能消息需要做排斥
        sqLiteDatabase
                .execSQL("CREATE TRIGGER trigger_update_session_after_insert_new_function_groupmsg AFTER INSERT ON tb_xchat_group_chat_msg WHEN "
                        + "((SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id) > 0"
                        + " AND (SELECT COUNT(_id) FROM tb_xchat_session WHERE max_comm_msg_id < new.msg_id AND session_id = new.session_id AND owner_user_id = new.owner_user_id)> 0"
                        + " AND NOT (NOT (new.group_msg_type = 2 AND (new.msg_type = 7 OR new.msg_type = 8))))"
                        + " BEGIN UPDATE tb_xchat_session SET update_time= (new.time), msg_count= (tb_xchat_session.msg_count+1), "
                        + "max_comm_msg_id= new.msg_id"
                        + " WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id; END;");

        // Group message whose msg_id is not above max_comm_msg_id: only msg_count, unread_num and
        // possibly min_comm_msg_id change. min_comm_msg_id drops only for a smaller id with
        // send_sucess 0. For example, min 100 and msg_id 90 give 90 when send_sucess is 0 and keep
        // 100 when it is 1. Unlike the newer-message path, this path has no function-message
        // exclusion.
        sqLiteDatabase
                .execSQL("CREATE TRIGGER trigger_update_session_after_insert_old_groupmsg AFTER INSERT ON tb_xchat_group_chat_msg WHEN "
                        + "((SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id) > 0"
                        + " AND (SELECT COUNT(_id) FROM tb_xchat_session WHERE max_comm_msg_id < new.msg_id AND session_id = new.session_id AND owner_user_id = new.owner_user_id)= 0)"
                        + " BEGIN UPDATE tb_xchat_session SET msg_count= (tb_xchat_session.msg_count+1), "
                        + "min_comm_msg_id= (CASE WHEN (new.msg_id < tb_xchat_session.min_comm_msg_id and new.send_sucess = 0) THEN new.msg_id ELSE tb_xchat_session.min_comm_msg_id END)"
                        + " WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id; "
                        + " UPDATE tb_xchat_session SET unread_num= "
                        + "(CASE WHEN(new.group_msg_type = 0 AND (new.msg_type = 1 OR new.msg_type = 2 OR new.msg_type = 3 OR new.msg_type = 5 OR new.msg_type = 137 OR new.msg_type = 138 OR new.msg_type = 139 OR new.msg_type = 4)) THEN unread_num + new.is_read ELSE unread_num END)"
                        + " WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id; END;");

        // Same two statements as the newer group insert, fired when msg_id is in an UPDATE's SET
        // list and now exceeds max_comm_msg_id. This trigger has no function-message exclusion, so
        // a type 2 row with msg_type 7 or 8 also replaces the last-message fields here.
        sqLiteDatabase
                .execSQL("CREATE TRIGGER trigger_update_session_after_update_groupmsg_msgid AFTER UPDATE OF msg_id ON tb_xchat_group_chat_msg WHEN "
                        + "((SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id) > 0"
                        + " AND (SELECT COUNT(_id) FROM tb_xchat_session WHERE max_comm_msg_id < new.msg_id AND session_id = new.session_id AND owner_user_id = new.owner_user_id)> 0)"
                        + " BEGIN UPDATE tb_xchat_session SET update_time= (new.time), msg_count= (tb_xchat_session.msg_count+1), "
                        + "last_msg_content= new.msg_content, last_msg_uid= new.user_id, last_msg_type= new.msg_type, last_group_msg_type= new.group_msg_type, "
                        + "max_comm_msg_id= new.msg_id"
                        + " WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id; "
                        + " UPDATE tb_xchat_session SET unread_num= "
                        + "(CASE WHEN(new.group_msg_type = 0 AND (new.msg_type = 1 OR new.msg_type = 2 OR new.msg_type = 3 OR new.msg_type = 5 OR new.msg_type = 137 OR new.msg_type = 138 OR new.msg_type = 139 OR new.msg_type = 4)) THEN unread_num + new.is_read ELSE unread_num END)"
                        + " WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id; END;");

        // Group counterpart of the IM cascade, keyed on a gp prefix. A session id with neither im
        // nor gp as its prefix deletes no messages.
        sqLiteDatabase
                .execSQL("CREATE TRIGGER trigger_delete_groupmsg_after_delete_session AFTER DELETE ON tb_xchat_session WHEN "
                        + "old.session_id LIKE 'gp%'"
                        + " BEGIN DELETE FROM tb_xchat_group_chat_msg WHERE session_id= old.session_id AND owner_user_id = old.owner_user_id;END;");
        // Recounts group unread_num on any is_read write, but only over group_msg_type 0 rows with
        // msg_type 1 to 5. For example, three read-flagged rows of msg_type 1 plus two of msg_type
        // 137 give 3. Types 137 to 139 added by the insert triggers therefore drop out after the
        // first recount.
        sqLiteDatabase
                .execSQL("CREATE TRIGGER trigger_update_session_unread_after_groupmsg_read AFTER UPDATE OF is_read ON tb_xchat_group_chat_msg"
                        + " BEGIN UPDATE tb_xchat_session SET unread_num = "
                        + "(SELECT COUNT(tb_xchat_group_chat_msg._id) FROM tb_xchat_group_chat_msg"
                        + " WHERE session_id = new.session_id AND is_read = 1 AND group_msg_type = 0 AND "
                        + "(msg_type = 1 OR msg_type = 2 OR msg_type = 3 OR msg_type = 5 OR msg_type = 4)"
                        + " AND owner_user_id = new.owner_user_id)"
                        + " WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id;END;");
    }
}
