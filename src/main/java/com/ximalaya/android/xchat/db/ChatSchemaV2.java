package com.ximalaya.android.xchat.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The triggers of schema version 5 (after the session flags and group message columns were
 * added); later steps drop and rebuild them with their own sets.
 */
public class ChatSchemaV2 {

    public static void createImTriggers(SQLiteDatabase db) {
        ChatSessionTriggers.createImTriggers(db);
    }

    public static void createGroupTriggers(SQLiteDatabase db) {
        ChatSessionTriggers.createGroupMsgTriggers(db);
    }
}
