/*
 * Creates the session table, four group tables and two trigger sets by running SQL straight on the
 * database handle the caller passes in. It keeps no state and opens no transaction, so making the
 * steps atomic is up to the caller. The session table uses a bare CREATE TABLE while the group
 * tables use IF NOT EXISTS, so only the group step can be rerun on a database that already holds
 * its tables. The trigger methods hand off to SessionTriggers.
 */
package com.ximalaya.android.xchat.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The session and group tables as schema version 4 has them (the step that rebuilds the session
 * table and first creates the group tables); later upgrade steps add their columns with ALTER
 * TABLE and rebuild the triggers.
 */
public class ChatSchemaV1 {

    /**
     * Without IF NOT EXISTS, execSQL throws SQLException when tb_xchat_session is already there,
     * so the caller must drop the old table first. owner_user_id and session_id are NOT NULL with
     * no default, so every insert has to supply them, while the message id and gp_ columns fall
     * back to 0.
     */
    public static void createSessionTable(SQLiteDatabase db) {
        // The type name int(64) contains INT, so SQLite gives these columns INTEGER affinity and
        // stores full 64-bit values; the bracketed size is ignored.
        db.execSQL("CREATE TABLE tb_xchat_session (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "update_time INTEGER NOT NULL,"
                + "msg_count INTEGER NOT NULL,"
                + "session_type INTEGER NOT NULL,"
                + "unread_num INTEGER NOT NULL,"
                + "max_comm_msg_id int(64) NOT NULL DEFAULT 0,"
                + "min_comm_msg_id int(64) NOT NULL DEFAULT 0,"
                + "max_push_msg_id int(64) NOT NULL DEFAULT 0,"
                + "max_key_msg_id int(64) NOT NULL DEFAULT 0,"
                + "show_type INTEGER NOT NULL DEFAULT 0,"
                + "session_id TEXT NOT NULL,"
                + "session_name TEXT,"
                + "session_avatar TEXT,"
                + "last_msg_content TEXT,"
                + "last_msg_uid int(64),"
                + "last_msg_type INTEGER,"
                + "last_group_msg_type INTEGER,"
                + "is_at_me INTEGER,"
                + "is_at_msgid int(64),"
                + "is_at_all INTEGER,"
                + "is_at_all_msgid int(64),"
                + "is_bill_board INTEGER,"
                + "gp_session_empty_max_msgid int(64) NOT NULL DEFAULT 0,"
                + "gp_session_empty_min_msgid int(64) NOT NULL DEFAULT 0,"
                + "gp_session_group_state INTEGER NOT NULL DEFAULT 0,"
                + "owner_user_id int(64) NOT NULL"
                + ");");
    }

    /**
     * The group message table without the listen and retreat columns, which version 5 adds.
     */
    public static void createGroupTables(SQLiteDatabase db) {
        // An existing table is left as it is, columns included, so rerunning this never adds
        // missing columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_xchat_group_chat_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id int(64) NOT NULL,"
                + "group_id int(64) NOT NULL,"
                + "msg_type INTEGER NOT NULL,"
                + "group_msg_type INTEGER NOT NULL,"
                + "msg_id int(64),"
                + "time int(64) NOT NULL,"
                + "is_read INTEGER NOT NULL,"
                + "send_sucess INTEGER NOT NULL,"
                + "send_uid int(64),"
                + "msg_content TEXT,"
                + "is_at_me INTEGER NOT NULL,"
                + "session_id TEXT NOT NULL,"
                + "owner_user_id int(64) NOT NULL"
                + ");");
        // No unique constraint is declared, so the same owner and group pair can be stored more
        // than once.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_owner_group_relation (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "owner_user_id int(64) NOT NULL,"
                + "group_id int(64) NOT NULL,"
                + "group_roletype INTEGER"
                + ");");
        // group_info_version defaults to -1 when an insert omits it, unlike the 0 defaults in the
        // session table.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_xchat_group_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "group_id int(64) NOT NULL,"
                + "group_name TEXT,"
                + "group_intro TEXT,"
                + "group_opentype INTEGER,"
                + "group_member_count INTEGER,"
                + "group_cover_path TEXT,"
                + "group_enter_time int(64),"
                + "group_info_version INTEGER DEFAULT -1"
                + ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_xchat_group_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "contact_uid int(64) NOT NULL,"
                + "contact_groupid int(64) NOT NULL,"
                + "contact_avatar TEXT,"
                + "contact_roleType INTEGER,"
                + "contact_isvip INTEGER,"
                + "contact_appname TEXT,"
                + "contact_name_ingroup TEXT"
                + ");");
    }

    /**
     * Upgrade path only: the next steps drop and rebuild these triggers, so the SessionTriggers
     * set serves here.
     */
    public static void createImTriggers(SQLiteDatabase db) {
        SessionTriggers.createImTriggers(db);
    }

    /**
     * Like the other methods it runs on db with no transaction of its own, so a failure part way
     * leaves earlier statements applied unless the caller wraps the steps.
     */
    public static void createGroupTriggers(SQLiteDatabase db) {
        SessionTriggers.createGroupMsgTriggers(db);
    }
}
