/*
 * Opens one SQLite database named "xchat" at schema version 8 and creates or migrates its tables
 * and triggers. On a fresh database, onCreate builds a session table, a private-chat message table
 * and four group tables. It also installs triggers that keep each session row's counters,
 * last-message fields and unread count in step with message inserts, msg_id updates, is_read
 * updates and session deletes. Callers get the database through the static openWritableDb or
 * getDatabase, which share one lazily built helper. onUpgrade runs every step from the stored
 * version onward in order, each in its own transaction.
 */
package com.ximalaya.android.xchat.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ximalaya.android.xchat.XChatService;
import com.ximalaya.android.xchat.ChatUtils;
import com.ximalaya.android.xchat.model.IMChatMessage;

import java.util.ArrayList;

/**
 * Message and session rows all carry owner_user_id, and the triggers match sessions on the pair
 * (session_id, owner_user_id), so rows for several owners can sit side by side in the same tables.
 */
public class XChatDbHelper extends SQLiteOpenHelper {

	/**
	 * Built on the first call and then reused, so the Context passed first is the one kept;
	 * Contexts passed later are ignored.
	 */
	private static XChatDbHelper instance;
	/**
	 * Used in the constructor to read the saved uid.
	 */
	private Context context;
	/**
	 * Read once at construction; migrateHistoryTable uses it to pick the peer side of each old row
	 * and to stamp owner_user_id. A uid saved after the helper exists is not seen by this
	 * instance.
	 */
	private final long userId;
	
	/**
	 * Not synchronized itself; its only caller, openWritableDb, holds the class lock, so two
	 * threads cannot each build a helper.
	 */
	private static XChatDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new XChatDbHelper(context);
		}
		return instance;
	}
	
	/**
	 * Locks on the class, which covers both the lazy construction and the first
	 * getWritableDatabase call. That first call is where onCreate or onUpgrade runs when the
	 * stored version is not 8.
	 */
	public synchronized static SQLiteDatabase openWritableDb(Context activity){
		return getInstance(activity).getWritableDatabase();
	}

	/**
	 * Same result as openWritableDb, including the class lock.
	 */
	public static SQLiteDatabase getDatabase(Context context) {
		return openWritableDb(context);
	}
	
	/**
	 * The uid is the one XChatService saved, so any Context opens the database.
	 */
	XChatDbHelper(Context context) {
		// The version number here must match the schema that onCreate builds: a stored database
		// with a lower version goes through onUpgrade on its next open.
		super(context, "xchat", null, 8);
		this.context = context;
		userId = XChatService.getSavedUid(this.context);
	}

	/**
	 * Runs when the database has no schema yet; every later schema change must also be added to
	 * onUpgrade, or existing installs will differ from new ones.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables come before their triggers because a CREATE TRIGGER fails if its ON table does
		// not exist. The session triggers fire on tb_xchat_im_chat and tb_xchat_session, and the
		// group triggers fire on tb_xchat_group_chat_msg.
		createSessionTable(db);
		createImChatTable(db);
		createSessionTriggers(db);
		createGroupTables(db);
		createGroupTriggers(db);
	}


	/**
	 * Private-chat messages. The session triggers compare user_id with owner_user_id to tell the
	 * owner's own messages apart. They add is_read to the session's unread_num, so a row stored
	 * with 1 raises the count by one.
	 */
	private void createImChatTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE tb_xchat_im_chat (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "user_id int(64) NOT NULL,"			//  用户ID
				+ "msg_type INTEGER NOT NULL,"			//  消息类型
				+ "msg_kind INTEGER NOT NULL,"			//  消息种类
				+ "msg_id int(64) NOT NULL DEFAULT 0," 	//  消息ID，接收方的消息ID
				+ "push_msg_id int(64) NOT NULL DEFAULT 0," 	//  推送消息ID
				+ "key_msg_id int(64) NOT NULL DEFAULT 0," 	//  消息ID，阅读及转发消息的msgId
				+ "time int(64) NOT NULL," 				//  消息发送时间
				+ "is_read INTEGER NOT NULL,"  			//  已读标志，1 计入未读数
				+ "send_sucess INTEGER NOT NULL,"  		//  是否发送成功
				+ "send_uid int(64)," 				//  发送消息用户ID
				+ "msg_content TEXT," 					//  消息内容
				+ "is_at_me INTEGER,"					//  在这条消息是否@了我
				+ "session_id TEXT NOT NULL,"			//  所属的会话ID
				+ "owner_user_id int(64) NOT NULL, "		//  所属用户ID
				+ "im_voice_islisten INTEGER NOT NULL DEFAULT 0,"   //     私聊音频是否听过
				+ "im_msg_is_retreat INTEGER NOT NULL DEFAULT 0"   //     私聊消息是否被撤销
				+ ");");
	}

	/**
	 * One row per (session_id, owner_user_id), mostly written by triggers. The max_*_msg_id
	 * columns and update_time decide whether an incoming message replaces the shown last message.
	 * session_type is 0 for rows made from private messages and 1 for rows made from group
	 * messages.
	 */
	private void createSessionTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE tb_xchat_session (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "update_time INTEGER NOT NULL,"   				//  最后会话更新时间
				+ "msg_count INTEGER NOT NULL,"	    				//  消息总条数
				+ "session_type INTEGER NOT NULL,"			    	//  会话类型，0-私聊，1-群聊
				+ "unread_num INTEGER NOT NULL," 					//  未读条数
				+ "max_comm_msg_id int(64) NOT NULL DEFAULT 0,"   	//  收到的最大消息ID
				+ "min_comm_msg_id int(64) NOT NULL DEFAULT 0,"   	//  收到的最小消息ID
				+ "max_push_msg_id int(64) NOT NULL DEFAULT 0,"		//  最大推送消息ID
				+ "max_key_msg_id int(64) NOT NULL DEFAULT 0,"
				+ "show_type INTEGER NOT NULL DEFAULT 0,"
				+ "session_id TEXT NOT NULL,"						//  会话ID
				+ "session_name TEXT,"								//  会话名（私聊时为用户名称，群聊时为群名称）
				+ "session_avatar TEXT,"							//  会话头像（私聊时为用户头像，群聊时为群头像）
				+ "last_msg_content TEXT,"							//  最后一条消息内容
				+ "last_msg_uid int(64),"							//  最后一条消息的发送方ID
				+ "last_msg_type INTEGER,"							//  最后一条消息的类型
				+ "last_group_msg_type INTEGER,"					//  最后一条消息的群类型
				+ "is_at_me INTEGER,"								//  是否@了我
				+ "is_at_msgid int(64),"							//  @对应的指定msg
				+ "is_at_all INTEGER,"								//  是否at了所有人
				+ "is_at_all_msgid int(64),"						//  @所有人对应的指定msg
				+ "is_bill_board INTEGER,"						   //  是否有群公告变化
				+ "is_get_gift INTEGER,"							   //  是否收到礼物
				+ "is_get_gift_msgid int(64)," 						//  消息ID，送礼消息的msgId
				+ "gp_session_empty_max_msgid int(64) NOT NULL DEFAULT 0," 	//  群系统消息使用，保存空图文的最大消息ID
				+ "gp_session_empty_min_msgid int(64) NOT NULL DEFAULT 0," 	//  群系统消息使用，保存空图文的最小消息ID
				+ "gp_session_group_state INTEGER NOT NULL DEFAULT 0,"                //  群系统消息使用，群状态
				+ "session_im_has_mymsg INTEGER NOT NULL DEFAULT 0,"					//  该会话是否有我主动发出的消息
				+ "session_im_notify_askanswer INTEGER NOT NULL DEFAULT 0,"			//  该会话是否有未解决ask
				+ "session_im_last_checktime int(64) NOT NULL DEFAULT 0,"       //  上次处理消息时间
				+ "session_im_anchorgrade INTEGER NOT NULL DEFAULT -1,"       //  主播头像等级类型
				+ "session_im_verifytype INTEGER NOT NULL DEFAULT -1,"        //  主播认证类型
				+ "owner_user_id int(64) NOT NULL"					//  所属用户ID
                + ");");
	}

	/**
	 * Three insert triggers have exclusive WHEN clauses: no session yet inserts one, a newer
	 * message updates the last-message fields, and an older one only counts. A message is newer
	 * when any of msg_id, push_msg_id or key_msg_id exceeds the stored maximum and update_time <=
	 * time. Example: with max_comm 100 and update_time 5000, msg_id 101 at 5100 sets update_time
	 * 5100 and max_comm 101; msg_id 90 at 4000 adds only msg_count and is_read. The read trigger
	 * recounts rows with is_read = 1. The delete trigger clears messages of sessions whose id
	 * starts with "im".
	 */
	private void createSessionTriggers(SQLiteDatabase db) {

		// 插入新的消息会话
		db.execSQL("CREATE TRIGGER trigger_insert_session_after_insert_im AFTER INSERT ON tb_xchat_im_chat WHEN (SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id) = 0"
                + " BEGIN INSERT INTO tb_xchat_session (update_time, msg_count, session_type, unread_num,"
				+ " max_comm_msg_id, max_push_msg_id, max_key_msg_id, last_msg_content, last_msg_uid, last_msg_type, is_at_me, session_id, session_im_has_mymsg,"
                + " session_im_notify_askanswer, session_im_anchorgrade, session_im_verifytype, owner_user_id) " +
				" VALUES (new.time, 1, 0, new.is_read,"
				+ " new.msg_id, new.push_msg_id, new.key_msg_id, new.msg_content, new.user_id, new.msg_type, new.is_at_me, new.session_id, (CASE WHEN (new.user_id = new.owner_user_id) THEN 1"
				+ " ELSE 0 END), "
				+ " 0,-1, -1, "
				+ " new.owner_user_id);END;");

		// 更新最新的消息会话
        db.execSQL("CREATE TRIGGER trigger_update_session_after_insert_new_im AFTER INSERT ON tb_xchat_im_chat WHEN (("
				+"SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id) > 0"
				+ " AND (SELECT COUNT(_id) FROM tb_xchat_session WHERE "
				+"((max_comm_msg_id < new.msg_id OR max_push_msg_id < new.push_msg_id OR max_key_msg_id < new.key_msg_id) AND update_time <= new.time) AND session_id = new.session_id AND owner_user_id = new.owner_user_id)> 0)"
				+" BEGIN UPDATE tb_xchat_session SET update_time= (new.time), msg_count= (tb_xchat_session.msg_count+1), last_msg_content= new.msg_content, last_msg_uid= new.user_id, last_msg_type= new.msg_type, is_at_me= new.is_at_me,"
				+" unread_num = (tb_xchat_session.unread_num + new.is_read),"
				+" max_comm_msg_id= (CASE WHEN (new.msg_id > tb_xchat_session.max_comm_msg_id ) THEN new.msg_id ELSE tb_xchat_session.max_comm_msg_id END), "
				+" session_im_has_mymsg= (CASE WHEN (new.user_id = new.owner_user_id) THEN 1 ELSE tb_xchat_session.session_im_has_mymsg END)"
				+" WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id;END;");

		// 更新旧的消息会话
        db.execSQL("CREATE TRIGGER trigger_update_session_after_insert_old_im AFTER INSERT ON tb_xchat_im_chat WHEN (("
				+"SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id) > 0"
				+" AND (SELECT COUNT(_id) FROM tb_xchat_session WHERE "
                + "((max_comm_msg_id < new.msg_id OR max_push_msg_id < new.push_msg_id OR max_key_msg_id < new.key_msg_id) AND update_time <= new.time) AND session_id = new.session_id AND owner_user_id = new.owner_user_id)= 0)"
				+" BEGIN UPDATE tb_xchat_session SET msg_count= (tb_xchat_session.msg_count+1),"
				+" unread_num = (tb_xchat_session.unread_num + new.is_read),"
				+" max_comm_msg_id= (CASE WHEN (new.msg_id > tb_xchat_session.max_comm_msg_id ) THEN new.msg_id ELSE tb_xchat_session.max_comm_msg_id END), "
				+" max_key_msg_id= (CASE WHEN (new.key_msg_id > tb_xchat_session.max_key_msg_id ) THEN new.key_msg_id ELSE tb_xchat_session.max_key_msg_id END), "
                +" max_push_msg_id= (CASE WHEN (new.push_msg_id > tb_xchat_session.max_push_msg_id ) THEN new.push_msg_id ELSE tb_xchat_session.max_push_msg_id END), "
				+" session_im_has_mymsg= (CASE WHEN (new.user_id = new.owner_user_id) THEN 1 ELSE tb_xchat_session.session_im_has_mymsg END)"
				+" WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id;END;");

		// 修改最新的消息会话（update消息ID）
		db.execSQL("CREATE TRIGGER trigger_update_session_after_update_im_msgid AFTER UPDATE OF msg_id ON tb_xchat_im_chat WHEN (("
				+"SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id) > 0"
				+" AND (SELECT COUNT(_id) FROM tb_xchat_session WHERE "
				+"((max_comm_msg_id < new.msg_id OR max_push_msg_id < new.push_msg_id OR max_key_msg_id < new.key_msg_id) AND update_time <= new.time) AND session_id = new.session_id AND owner_user_id = new.owner_user_id)> 0)"
				+" BEGIN UPDATE tb_xchat_session SET update_time= (new.time), msg_count= (tb_xchat_session.msg_count+1), last_msg_content= new.msg_content, last_msg_uid= new.user_id, last_msg_type= new.msg_type, is_at_me= new.is_at_me,"
				+" unread_num = (tb_xchat_session.unread_num + new.is_read),"
				+" max_comm_msg_id= (CASE WHEN (new.msg_id > tb_xchat_session.max_comm_msg_id ) THEN new.msg_id ELSE tb_xchat_session.max_comm_msg_id END), "
				+" session_im_has_mymsg= (CASE WHEN (new.user_id = new.owner_user_id) THEN 1 ELSE tb_xchat_session.session_im_has_mymsg END)"
				+" WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id;END;");

		// 删除会话的同时，删除对应的所有消息项
        db.execSQL("CREATE TRIGGER trigger_delete_im_after_delete_session AFTER DELETE ON tb_xchat_session WHEN old.session_id LIKE \'im%\'"
				+" BEGIN DELETE FROM tb_xchat_im_chat WHERE session_id= old.session_id AND owner_user_id = old.owner_user_id;END;");

		// 修改已读状态, 更新未读数量
        db.execSQL("CREATE TRIGGER trigger_update_session_unread_after_im_read AFTER UPDATE OF is_read ON tb_xchat_im_chat BEGIN"
				+" UPDATE tb_xchat_session SET unread_num = (SELECT COUNT(tb_xchat_im_chat._id) FROM tb_xchat_im_chat WHERE session_id = new.session_id AND is_read = 1 AND owner_user_id = new.owner_user_id)"
				+" WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id;END;");
	}

	/**
	 * Of the four tables created here, only tb_xchat_group_chat_msg has triggers; the relation,
	 * info and contact tables are written directly by their callers.
	 */
	private void createGroupTables(SQLiteDatabase db) {
        // Unlike the private table, msg_id here is nullable with no default, and there are no push
        // or key ids. With a NULL msg_id the test max_comm_msg_id < msg_id is never true, so such
        // a row takes the "old message" path once its session exists.
        db.execSQL("CREATE TABLE tb_xchat_group_chat_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "user_id int(64) NOT NULL,"			//  用户ID
				+ "group_id int(64) NOT NULL,"			//  群ID
				+ "msg_type INTEGER NOT NULL,"			//  消息内容类型
				+ "group_msg_type INTEGER NOT NULL,"			//  群消息类型
				+ "msg_id int(64)," 					//  消息ID，接收方的消息ID
				+ "time int(64) NOT NULL," 				//  消息发送时间
				+ "is_read INTEGER NOT NULL,"  			//  已读标志，1 计入未读数
				+ "send_sucess INTEGER NOT NULL,"  		//  是否发送成功
				+ "send_uid int(64)," 				//  发送消息用户ID
				+ "msg_content TEXT," 					//  消息内容
				+ "is_at_me INTEGER NOT NULL," 			//  在这条消息是否@了我
				+ "session_id TEXT NOT NULL,"			//  所属的会话ID
				+ "gp_voice_msg_is_listen INTEGER DEFAULT 0,"   //     群组音频是否听过
				+ "gp_msg_is_retreat INTEGER DEFAULT 0,"   //     群消息是否被撤销
				+ "owner_user_id int(64) NOT NULL"	//  所属用户ID
				+ ");");

		// 群组关系表
        db.execSQL("CREATE TABLE tb_owner_group_relation (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "owner_user_id int(64) NOT NULL,"							//  所属用户ID
				+ "group_id int(64) NOT NULL,"							//  群组ID
				+ "group_roletype INTEGER"  							//  用户角色
				+ ");");

		// 群组信息表
        db.execSQL("CREATE TABLE tb_xchat_group_info (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "group_id int(64) NOT NULL,"                                                     //  群组Id
				+ "group_name TEXT,"                                                               //  群组名称
				+ "group_intro TEXT,"                                                            //  群组描述
				+ "group_opentype INTEGER,"                                                       //  开放类型
				+ "group_member_count INTEGER,"                                                       //  群成员数
				+ "group_cover_path TEXT,"                                                       //  群头像路径
				+ "group_enter_time int(64),"	               									       //  用户进群时间
				+ "group_info_version INTEGER DEFAULT -1"									//  群信息版本号
				+ ");");

		// 群联系人
        db.execSQL("CREATE TABLE tb_xchat_group_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "contact_uid int(64) NOT NULL,"                                               //  联系人Id
				+ "contact_groupid int(64) NOT NULL,"                                                 //  群组Id
				+ "contact_avatar TEXT,"                                                        //  联系人头像
				+ "contact_roleType INTEGER,"                                                        //  群角色
				+ "contact_isvip INTEGER,"							//  是否VIP
				+ "contact_appname TEXT,"										//  应用名
				+ "contact_name_ingroup TEXT"								//  群昵称
				+ ");");
	}

	/**
	 * A session is made only when none exists and the row is not group_msg_type 0 with msg_type
	 * 134. Such a row with no session fires no trigger at all. Newer rows (msg_id >
	 * max_comm_msg_id) update the last-message fields, except group_msg_type 2 with msg_type 7 or
	 * 8, which only bump time, count and max id through the doubly negated trigger. Unread
	 * counting uses msg_type {1,2,3,4,5} on session creation and {1,2,3,4,5,7,137,138,139,142} on
	 * later inserts. The read recount uses {1,2,3,4,5,7}, all with group_msg_type 0. Older rows
	 * lower min_comm_msg_id only when send_sucess is 0.
	 */
	private void createGroupTriggers(SQLiteDatabase db) {

		// 插入新的群消息会话
        db.execSQL("CREATE TRIGGER trigger_insert_session_after_insert_groupmsg AFTER INSERT ON tb_xchat_group_chat_msg WHEN (SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id) = 0" +
				" AND (NOT (new.group_msg_type = 0 AND new.msg_type = 134))"
				+" BEGIN INSERT INTO tb_xchat_session (update_time, msg_count, session_type, unread_num,"
				+" max_comm_msg_id, min_comm_msg_id, session_id, last_msg_content, last_msg_uid, last_msg_type, last_group_msg_type, is_at_me, is_at_msgid, is_at_all, is_at_all_msgid, is_bill_board, is_get_gift, is_get_gift_msgid, owner_user_id) "
				+" VALUES (new.time, 1, 1,(CASE WHEN(new.group_msg_type = 0 AND (new.msg_type = 1 OR new.msg_type = 2 OR new.msg_type = 3 OR new.msg_type = 5 OR new.msg_type = 4)) THEN new.is_read ELSE 0 END),"
				+" new.msg_id, new.msg_id, new.session_id, new.msg_content, new.user_id, new.msg_type, new.group_msg_type, 0,"
				+" 0, 0, 0, 0, 0, 0, new.owner_user_id);"
				+"END;");

		// 更新最新的群消息会话
        db.execSQL("CREATE TRIGGER trigger_update_session_after_insert_new_groupmsg AFTER INSERT ON tb_xchat_group_chat_msg WHEN ("
				+"(SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id) > 0"
				+" AND (SELECT COUNT(_id) FROM tb_xchat_session WHERE max_comm_msg_id < new.msg_id AND session_id = new.session_id AND owner_user_id = new.owner_user_id)> 0" +
				" AND (NOT (new.group_msg_type = 2 AND (new.msg_type = 7 OR new.msg_type = 8))))"
				+" BEGIN UPDATE tb_xchat_session SET update_time= (new.time), msg_count= (tb_xchat_session.msg_count+1), last_msg_content= new.msg_content, last_msg_uid= new.user_id, last_msg_type= new.msg_type, last_group_msg_type= new.group_msg_type,"
				+" max_comm_msg_id= new.msg_id"
				+" WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id; "
				+" UPDATE tb_xchat_session SET unread_num= (CASE WHEN(new.group_msg_type = 0 AND (new.msg_type = 1 OR new.msg_type = 2 OR new.msg_type = 3 OR new.msg_type = 5 OR new.msg_type = 137 OR new.msg_type = 138 OR new.msg_type = 139 OR new.msg_type = 7 OR new.msg_type = 142 OR new.msg_type = 4)) THEN unread_num + new.is_read ELSE unread_num END)"
				+" WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id; END;");

		// 更新最新的群消息会话，这里只更新总的消息数量，为了处理各种群功能用
        db.execSQL("CREATE TRIGGER trigger_update_session_after_insert_new_function_groupmsg AFTER INSERT ON tb_xchat_group_chat_msg WHEN ("
				+"(SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id) > 0"
				+" AND (SELECT COUNT(_id) FROM tb_xchat_session WHERE max_comm_msg_id < new.msg_id AND session_id = new.session_id AND owner_user_id = new.owner_user_id)> 0" +
				" AND NOT (NOT (new.group_msg_type = 2 AND (new.msg_type = 7 OR new.msg_type = 8))))"
				+" BEGIN UPDATE tb_xchat_session SET update_time= (new.time), msg_count= (tb_xchat_session.msg_count+1),"
				+" max_comm_msg_id= new.msg_id"
				+" WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id; END;");

		// 更新旧的消息会话
        db.execSQL("CREATE TRIGGER trigger_update_session_after_insert_old_groupmsg AFTER INSERT ON tb_xchat_group_chat_msg WHEN ("
				+"(SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id) > 0"
				+" AND (SELECT COUNT(_id) FROM tb_xchat_session WHERE max_comm_msg_id < new.msg_id AND session_id = new.session_id AND owner_user_id = new.owner_user_id)= 0)"
				+" BEGIN UPDATE tb_xchat_session SET msg_count= (tb_xchat_session.msg_count+1), min_comm_msg_id= (CASE WHEN (new.msg_id < tb_xchat_session.min_comm_msg_id and new.send_sucess = 0) THEN new.msg_id ELSE tb_xchat_session.min_comm_msg_id END)"
				+" WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id; "
				+" UPDATE tb_xchat_session SET unread_num= (CASE WHEN(new.group_msg_type = 0 AND (new.msg_type = 1 OR new.msg_type = 2 OR new.msg_type = 3 OR new.msg_type = 5 OR new.msg_type = 137 OR new.msg_type = 138 OR new.msg_type = 139 OR new.msg_type = 7 OR new.msg_type = 142 OR new.msg_type = 4)) THEN unread_num + new.is_read ELSE unread_num END)"
				+" WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id; END;");

		// 修改最新的群消息会话（update消息ID）
        db.execSQL("CREATE TRIGGER trigger_update_session_after_update_groupmsg_msgid AFTER UPDATE OF msg_id ON tb_xchat_group_chat_msg WHEN ("
				+"(SELECT COUNT(_id) FROM tb_xchat_session WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id) > 0"
				+" AND (SELECT COUNT(_id) FROM tb_xchat_session WHERE max_comm_msg_id < new.msg_id AND session_id = new.session_id AND owner_user_id = new.owner_user_id)> 0)"
				+" BEGIN UPDATE tb_xchat_session SET update_time= (new.time), msg_count= (tb_xchat_session.msg_count+1), last_msg_content= new.msg_content, last_msg_uid= new.user_id, last_msg_type= new.msg_type, last_group_msg_type= new.group_msg_type,"
				+" max_comm_msg_id= new.msg_id"
				+" WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id; "
				+" UPDATE tb_xchat_session SET unread_num= (CASE WHEN(new.group_msg_type = 0 AND (new.msg_type = 1 OR new.msg_type = 2 OR new.msg_type = 3 OR new.msg_type = 5 OR new.msg_type = 137 OR new.msg_type = 138 OR new.msg_type = 139 OR new.msg_type = 7 OR new.msg_type = 142 OR new.msg_type = 4)) THEN unread_num + new.is_read ELSE unread_num END)"
				+" WHERE session_id= new.session_id AND owner_user_id = new.owner_user_id; END;");

		// 删除会话的同时，删除对应的所有消息项
        db.execSQL("CREATE TRIGGER trigger_delete_groupmsg_after_delete_session AFTER DELETE ON tb_xchat_session WHEN old.session_id LIKE \'gp%\'"
				+" BEGIN DELETE FROM tb_xchat_group_chat_msg WHERE session_id= old.session_id AND owner_user_id = old.owner_user_id;END;");

		// 修改已读状态, 更新未读数量
        db.execSQL("CREATE TRIGGER trigger_update_session_unread_after_groupmsg_read AFTER UPDATE OF is_read ON tb_xchat_group_chat_msg BEGIN"
				+" UPDATE tb_xchat_session SET unread_num = (SELECT COUNT(tb_xchat_group_chat_msg._id) FROM tb_xchat_group_chat_msg WHERE session_id = new.session_id AND is_read = 1 AND group_msg_type = 0 AND (msg_type = 1 OR msg_type = 2 OR msg_type = 3 OR msg_type = 5 OR msg_type = 7 OR msg_type = 4) AND owner_user_id = new.owner_user_id)"
				+" WHERE session_id = new.session_id AND owner_user_id = new.owner_user_id;END;");


	}

	/**
	 * The cases fall through, so every step from oldVersion up to the target runs in order.
	 * Example: old 5, new 8 runs upgradeImChatColumns, then upgradeSessionAnchor, then
	 * upgradeSessionGift. Each step checks newVersion first, so a lower target stops after the
	 * matching step. A step that throws is rolled back, and the later steps are skipped.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		ChatUtils.logInfo("XChatDBOpenHelper", "Upgrading xchat database from version " + oldVersion + " to "
				+ newVersion + ".");

		// each step falls through to the next one; a failed step stops the upgrade
		switch (oldVersion) {
		// Versions 1 and 2 share one migration; they differ only in the name of the old history
		// table.
		case 1:
		case 2:
			// Returns without work when the target is not above the stored version.
			if (newVersion <= oldVersion) {
				return;
			}
			db.beginTransaction();
			// the history_v2 was created in DB-Version 2
			String historyTableName = oldVersion == 1 ? "xchat_history" : "history_v2";
			try {
				migrateHistoryTable(db, historyTableName);
				db.setTransactionSuccessful();
			} catch (Throwable t) {
				// The return ends the whole upgrade, so no later step runs against a half-migrated
				// schema.
				ChatUtils.logInfo("XChatDBOpenHelper", t.getMessage());
				return;
			} finally {
				db.endTransaction();
			}
		// Reached by fall-through after the history migration or directly when the stored version
		// is 3.
		case 3:
			// Example: upgrading 2 to 3 migrates the history table and stops here.
			if (newVersion <= 3) {
				return;
			}
			// Each step gets its own transaction, so a throwing step undoes only its own
			// statements.
			db.beginTransaction();
			try {
				upgradeSessionTableV4(db);
				db.setTransactionSuccessful();
			} catch (Throwable t) {
				ChatUtils.logInfo("XChatDBOpenHelper", t.getMessage());
				return;
			} finally {
				db.endTransaction();
			}
		case 4:
			// The guard here and in each later case stops the fall-through once the target version
			// is reached.
			if (newVersion <= 4) {
				return;
			}
			db.beginTransaction();
			try {
				upgradeGroupSettings(db);
				db.setTransactionSuccessful();
			} catch (Throwable t) {
				ChatUtils.logInfo("XChatDBOpenHelper", t.getMessage());
				return;
			} finally {
				db.endTransaction();
			}
		// A stored version 5 database starts here.
		case 5:
			if (newVersion <= 5) {
				return;
			}
			db.beginTransaction();
			try {
				upgradeImChatColumns(db);
				db.setTransactionSuccessful();
			} catch (Throwable t) {
				ChatUtils.logInfo("XChatDBOpenHelper", t.getMessage());
				return;
			} finally {
				db.endTransaction();
			}
		case 6:
			if (newVersion <= 6) {
				return;
			}
			db.beginTransaction();
			try {
				upgradeSessionAnchor(db);
				db.setTransactionSuccessful();
			} catch (Throwable t) {
				ChatUtils.logInfo("XChatDBOpenHelper", t.getMessage());
				return;
			} finally {
				db.endTransaction();
			}
		// This is the last step, so the catch below has no return of its own: success and failure
		// both end at the return after the finally.
		case 7:
			if (newVersion <= 7) {
				return;
			}
			db.beginTransaction();
			try {
				upgradeSessionGift(db);
				db.setTransactionSuccessful();
			} catch (Throwable t) {
				ChatUtils.logInfo("XChatDBOpenHelper", t.getMessage());
			} finally {
				db.endTransaction();
			}
			return;
		// Covers a stored version of 8 or any value not listed, leaving the schema as it is.
		default:
			return;
		}
	}

	/**
	 * Builds the newer schema through DatabaseSchema and reads every old history row into a list.
	 * It then writes the list back as private-chat messages and drops the old table. All rows get
	 * msgType 1, msgKind 1000 and isRead true.
	 */
	private void migrateHistoryTable(SQLiteDatabase db, String historyTableName) {
		// create new DB-Schema in the database!
		DatabaseSchema.createTables(db);
		DatabaseSchema.createTriggers(db);

		// querying data from old-database-version
		String sql = "SELECT * FROM " + historyTableName;
		ChatUtils.logInfo("XChatDBOpenHelper", "execute sql: " + sql);
		Cursor cursor = null;

		try {
			// An empty String array is passed because the statement has no bind parameters.
			cursor = db.rawQuery(sql, new String[0]);

			// An empty history table returns here, before the DROP below, so the old table is left
			// in place.
			if (!cursor.moveToFirst()) {
				return;
			}

			// preparing for inserting data to new database
			ArrayList<IMChatMessage> messages = new ArrayList<>(cursor.getCount());
			do {
				IMChatMessage tmpMsg = new IMChatMessage();
				// The old table must provide the columns uid, time, content, msg_id, send_success
				// and to_uid.
				tmpMsg.userId = cursor.getLong(cursor.getColumnIndex("uid"));
                tmpMsg.msgType = 1;
                tmpMsg.msgKind = 1000;
				tmpMsg.time = cursor.getLong(cursor.getColumnIndex("time"));
				tmpMsg.content = cursor.getString(cursor.getColumnIndex("content"));
				tmpMsg.msgId = cursor.getLong(cursor.getColumnIndex("msg_id"));
                tmpMsg.isRead = true;
				// Only the value 1 counts as sent; 0 or any other value gives false.
				int succ = cursor.getInt(cursor.getColumnIndex("send_success"));
				if (1 == succ)
					tmpMsg.isSendSuccess = true;
				else
					tmpMsg.isSendSuccess = false;

                long targetUid = cursor.getLong(cursor.getColumnIndex("to_uid"));
                // The session is named after the other party whichever way the message went.
                // Example: with userId 10, a row from 10 to 20 and a row from 20 to 10 both get
                // sessionId "im20".
                if(userId == tmpMsg.userId) {
                    tmpMsg.sessionId = "im" + targetUid;
                } else {
                    tmpMsg.sessionId = "im" + tmpMsg.userId;
                }
                // Every migrated row belongs to the uid read at construction, whatever uid the row
                // itself holds.
                tmpMsg.ownerUserId = userId;
				messages.add(tmpMsg);
			} while (cursor.moveToNext());

			// inserting data into new database-schema
			for (IMChatMessage msg : messages) {
				// DatabaseSchema.insertImMessage writes each message into the new schema.
				DatabaseSchema.insertImMessage(msg, db);
			}

			// if everything was ok until here, drop old history-table
			sql = "DROP TABLE IF EXISTS " + historyTableName;

			// Reached only when every insert above returned without throwing.
			db.execSQL(sql);

		} catch (Exception e) {
			// The exception is printed and not rethrown, so onUpgrade's catch does not run and the
			// step's transaction is marked successful.
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early return for an empty table.
			if (null != cursor)
				cursor.close();
		}
	}

	/**
	 * Adds two columns to the private message table and rebuilds the session table through rename,
	 * create, copy and drop. Then replaces the private-chat triggers and creates the group tables
	 * and their triggers through ChatSchemaV1.
	 */
	private void upgradeSessionTableV4(SQLiteDatabase db) {
		// im增加key_msg_id和send_uid
        db.execSQL("ALTER TABLE " + "tb_xchat_im_chat" + " ADD COLUMN " + "key_msg_id int(64) NOT NULL DEFAULT 0");
        // SQLite rejects ADD COLUMN ... NOT NULL without a non-null default, so the DEFAULT 0 here
        // is required, and existing rows read as 0.
        db.execSQL("ALTER TABLE " + "tb_xchat_im_chat" + " ADD COLUMN " + "send_uid int(64) NOT NULL DEFAULT 0");

		// Renaming first frees the name tb_xchat_session for ChatSchemaV1 to create the new table.
		db.execSQL("ALTER TABLE " + "tb_xchat_session" + " RENAME TO " + "tb_xchat_session_temp" + ";");

		ChatSchemaV1.createSessionTable(db);

		// Copies each old session row. Columns the old table lacks are filled with 0, namely
		// min_comm_msg_id, max_key_msg_id, show_type, last_group_msg_type, the at-all and
		// bill-board flags and the gp_session_* columns. The old table must therefore have every
		// other column named in the SELECT.
		db.execSQL("INSERT INTO " + "tb_xchat_session"
				+ " (update_time, msg_count, session_type, unread_num, max_comm_msg_id, min_comm_msg_id, max_push_msg_id, max_key_msg_id, show_type, session_id, session_name, session_avatar, last_msg_content, last_msg_uid, last_msg_type, last_group_msg_type, is_at_me, is_at_msgid, is_at_all, is_at_all_msgid, is_bill_board, gp_session_empty_max_msgid, gp_session_empty_min_msgid, gp_session_group_state, owner_user_id)"
				+ " SELECT update_time, msg_count, session_type, unread_num, max_comm_msg_id, 0, max_push_msg_id, 0, 0, session_id, session_name, session_avatar, last_msg_content, last_msg_uid, last_msg_type, 0,"
				+ " is_at_me, is_at_msgid, 0, 0, 0, 0, 0, 0, owner_user_id FROM " + "tb_xchat_session_temp" + ";");

		// Dropped only after the copy, so a failure in the INSERT keeps the data inside this
		// step's transaction.
		db.execSQL("DROP TABLE IF EXISTS " + "tb_xchat_session_temp" + ";");

		// IF EXISTS keeps each drop from failing when a trigger is already gone.
		db.execSQL("DROP TRIGGER IF EXISTS trigger_insert_session_after_insert_im;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_new_im;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_old_im;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_delete_im_after_delete_session;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_unread_after_im_read;");

		// The triggers are created only after the drops above, since each trigger name can exist
		// only once in a database.
		ChatSchemaV1.createImTriggers(db);

		// Group tables are created before their triggers so the triggers' ON table exists.
		ChatSchemaV1.createGroupTables(db);

		ChatSchemaV1.createGroupTriggers(db);
	}

	/**
	 * Adds session and group-message columns and back-fills session_im_has_mymsg. Then it drops
	 * the session triggers and creates them again through ChatSchemaV2.
	 */
	private void upgradeGroupSettings(SQLiteDatabase db) {
		// session增加session_im_has_mymsg和session_im_notify_askanswer 和session_im_last_checktime
        db.execSQL("ALTER TABLE " + "tb_xchat_session" + " ADD COLUMN " + "session_im_has_mymsg INTEGER NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE " + "tb_xchat_session" + " ADD COLUMN " + "session_im_notify_askanswer INTEGER NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE " + "tb_xchat_session" + " ADD COLUMN " + "session_im_last_checktime int(64) NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE tb_xchat_group_chat_msg ADD COLUMN gp_voice_msg_is_listen INTEGER NOT NULL DEFAULT 0");
        db.execSQL("ALTER TABLE tb_xchat_group_chat_msg ADD COLUMN gp_msg_is_retreat INTEGER NOT NULL DEFAULT 0");
        //更新session表中已有数据，session_im_has_mymsg的值
		db.execSQL("CREATE TABLE tmp_key_session (tmp_key INTEGER NOT NULL);");
		// Collects the _id of each session that has at least one private message sent by its
		// owner. A session can appear once per such message. Duplicates are harmless because the
		// UPDATE below only tests EXISTS. Example: a session holding three of the owner's messages
		// yields three keys and is set to 1 once.
		db.execSQL("INSERT INTO tmp_key_session(tmp_key) SELECT tb_xchat_session._id FROM " +
				"tb_xchat_im_chat,tb_xchat_session WHERE " +
				"tb_xchat_im_chat.user_id = tb_xchat_im_chat.owner_user_id " +
				"AND tb_xchat_session.session_id = tb_xchat_im_chat.session_id " +
				"AND tb_xchat_session.owner_user_id = tb_xchat_im_chat.owner_user_id;");
		db.execSQL("UPDATE tb_xchat_session SET session_im_has_mymsg = 1 " +
				"WHERE EXISTS (SELECT * FROM tmp_key_session WHERE tmp_key_session.tmp_key = tb_xchat_session._id)");
		// The key table only exists for the back-fill and is dropped once the UPDATE has used it.
		db.execSQL("DROP TABLE IF EXISTS tmp_key_session;");

		//重建session表相关联的触发器
		db.execSQL("DROP TRIGGER IF EXISTS trigger_insert_session_after_insert_im;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_new_im;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_old_im;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_delete_im_after_delete_session;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_unread_after_im_read;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_insert_session_after_insert_groupmsg;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_new_groupmsg;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_old_groupmsg;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_delete_groupmsg_after_delete_session;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_unread_after_groupmsg_read;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_update_groupmsg_msgid;");

		// Triggers are created after the back-fill, so the UPDATE above fires none of the new
		// ones.
		ChatSchemaV2.createImTriggers(db);
		ChatSchemaV2.createGroupTriggers(db);
	}

	/**
	 * Adds the listened and retracted columns to private messages. Then drops the session triggers
	 * and creates them again through ChatSessionTriggers.
	 */
	private void upgradeImChatColumns(SQLiteDatabase db) {
		//私聊，语音消息是否听过
		db.execSQL("ALTER TABLE " + "tb_xchat_im_chat" + " ADD COLUMN " + "im_voice_islisten INTEGER NOT NULL DEFAULT 0");
		//私聊，消息是否撤回
		db.execSQL("ALTER TABLE " + "tb_xchat_im_chat" + " ADD COLUMN " + "im_msg_is_retreat INTEGER NOT NULL DEFAULT 0");
		//重建session表相关联的触发器
		db.execSQL("DROP TRIGGER IF EXISTS trigger_insert_session_after_insert_im;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_new_im;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_old_im;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_delete_im_after_delete_session;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_unread_after_im_read;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_update_im_msgid;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_insert_session_after_insert_groupmsg;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_new_groupmsg;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_new_function_groupmsg;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_old_groupmsg;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_delete_groupmsg_after_delete_session;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_unread_after_groupmsg_read;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_update_groupmsg_msgid;");
		// Created after the ALTERs above, so the new trigger set is built against the widened
		// message table.
		ChatSessionTriggers.createImTriggers(db);
		ChatSessionTriggers.createGroupMsgTriggers(db);
	}

	/**
	 * Adds the two session columns with default -1, the same value onCreate's private-chat session
	 * trigger writes for new rows. It then drops the session triggers and creates them again
	 * through SessionTriggers.
	 */
	private void upgradeSessionAnchor(SQLiteDatabase db) {
		//session表增加头像财富等级type字段、会话认证类型字段
		db.execSQL("ALTER TABLE " + "tb_xchat_session" + " ADD COLUMN " + "session_im_anchorgrade INTEGER NOT NULL DEFAULT -1");
		db.execSQL("ALTER TABLE " + "tb_xchat_session" + " ADD COLUMN " + "session_im_verifytype INTEGER NOT NULL DEFAULT -1");
		//重建session表相关联的触发器
		db.execSQL("DROP TRIGGER IF EXISTS trigger_insert_session_after_insert_im;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_new_im;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_old_im;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_delete_im_after_delete_session;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_unread_after_im_read;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_update_im_msgid;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_insert_session_after_insert_groupmsg;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_new_groupmsg;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_new_function_groupmsg;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_old_groupmsg;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_delete_groupmsg_after_delete_session;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_unread_after_groupmsg_read;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_update_groupmsg_msgid;");
		// Trigger creation follows the ALTERs above, so the rebuilt triggers run against the
		// widened session table.
		SessionTriggers.createImTriggers(db);
		SessionTriggers.createGroupMsgTriggers(db);
	}

	/**
	 * Adds the gift columns with default 0, which is also what onCreate's group session trigger
	 * writes for new sessions. It then drops the session triggers and creates them again through
	 * SessionTriggers.
	 */
	private void upgradeSessionGift(SQLiteDatabase db) {
		// session增加is_get_gift和is_get_gift_msgid
		db.execSQL("ALTER TABLE " + "tb_xchat_session" + " ADD COLUMN " + "is_get_gift INTEGER NOT NULL DEFAULT 0");
		db.execSQL("ALTER TABLE " + "tb_xchat_session" + " ADD COLUMN " + "is_get_gift_msgid int(64) NOT NULL DEFAULT 0");

		//重建session表相关联的触发器
		db.execSQL("DROP TRIGGER IF EXISTS trigger_insert_session_after_insert_im;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_new_im;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_old_im;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_delete_im_after_delete_session;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_unread_after_im_read;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_update_im_msgid;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_insert_session_after_insert_groupmsg;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_new_groupmsg;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_new_function_groupmsg;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_insert_old_groupmsg;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_delete_groupmsg_after_delete_session;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_unread_after_groupmsg_read;");
		db.execSQL("DROP TRIGGER IF EXISTS trigger_update_session_after_update_groupmsg_msgid;");
		// Creates the same trigger set as upgradeSessionAnchor, after the gift columns exist.
		SessionTriggers.createImTriggers(db);
		SessionTriggers.createGroupMsgTriggers(db);
	}
	
	
}
