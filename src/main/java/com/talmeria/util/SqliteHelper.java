/*
 * Defines the app's local SQLite schema: chat messages, chat users, users, notices, clubs, chat
 * settings, and three article tables (list, content and reading history). SQLiteOpenHelper calls
 * onCreate when the database file is first made and onUpgrade when the stored version is below
 * VERSION. The upgrade drops only the three article tables and then reruns onCreate. Because every
 * statement in onCreate uses IF NOT EXISTS, that rerun recreates the article tables and leaves the
 * other tables and their rows as they were. getInstance hands out one shared helper built from the
 * first context it receives.
 */
package com.talmeria.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talmeria.main.AppApplication;

public class SqliteHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes the next open run onUpgrade, which empties all three article
	 * tables.
	 */
	public static final int VERSION = 8;
	/**
	 * Only the Context constructor uses this name; the no-argument constructor opens a file named
	 * "jiaoyou", so the two constructors reach different databases.
	 */
	public static final String DB_NAME = "talmeriaDatabase.db";

	public static final String TABLE_ARTICLE_LIST = "article_list";
	public static final String TABLE_ARTICLE_CONTENT = "article_content";
	public static final String TABLE_ARTICLE_CONTENT_DATE = "article_content_date";
	/**
	 * Stays null when the no-argument constructor is used, so getContext then returns null.
	 */
	private Context context;

	public SqliteHelper() {
		super(AppApplication.getApp(), "jiaoyou", null, VERSION);
	}

	public SqliteHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}

	public Context getContext() {
		return this.context;
	}

	private static SqliteHelper mInstance = null;

	/**
	 * Creates the helper lazily under the class lock. The ctx from the first call is kept in the
	 * static instance, and the ctx passed on any later call is ignored.
	 */
	public static synchronized SqliteHelper getInstance(final Context ctx) {
		if (mInstance == null) {
			mInstance = new SqliteHelper(ctx);
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		 // Because [id] is AUTOINCREMENT, SQLite never hands out the id of a deleted message
		 // again.
		 db.execSQL("CREATE TABLE IF NOT EXISTS [msg] ([account_id] TEXT  NOT NULL,[msg_type] INTEGER  NOT NULL,[post_time] INTEGER  NOT NULL,[from_id] TEXT  NOT NULL,[to_id] TEXT  NOT NULL,[content] TEXT NULL,[url] TEXT  NULL,[media_length] INTEGER DEFAULT 0 NULL,[is_owner] INTEGER  NOT NULL,[sender] TEXT NULL,[key] TEXT  NULL,[send_status] INTEGER  NULL,[read_status] INTEGER  NULL,[receive_time] INTEGER  NULL,[is_out_time] INTEGER DEFAULT 0 NULL,[id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT)");
		    db.execSQL("CREATE TABLE IF NOT EXISTS [chat_user] ([account_id] TEXT NOT NULL,[user_id] TEXT NOT NULL,[last_msg] TEXT  NULL,[last_msg_type] INTEGER  NULL,[last_msg_time] TEXT  NULL,[last_out_time] INTEGER DEFAULT '0' NOT NULL,[unread_count] INTEGER DEFAULT '0' NOT NULL,[head_img_url] TEXT  NULL);");
		    // The unique index on (user_id, account_id) allows at most one conversation row per
		    // user for each account. A second plain insert of the same pair fails with a
		    // constraint error.
		    db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS [IDX_CHAT_USER] ON [chat_user]([user_id]  DESC,[account_id]  DESC)");  
		    db.execSQL("CREATE TABLE IF NOT EXISTS [user] ([user_id] INTEGER PRIMARY KEY autoincrement,[user_name] TEXT  NULL,[is_friend] TEXT  NULL,[is_approve] TEXT  NULL,[is_show] TEXT  NULL,[user_is_each] TEXT NULL,[app_reason] TEXT NULL,[add_date] TEXT NULL,[headimgURL] TEXT NULL,[num_user_id] TEXT NULL,[user_status] TEXT NULL,[expr] TEXT NULL,[headimgFlag] TEXT NULL,[type] TEXT NULL,[my_id] TEXT NULL)"); 
		    db.execSQL("CREATE TABLE IF NOT EXISTS [notice] ([notice_id] INTEGER PRIMARY KEY AUTOINCREMENT,[article_id] INTEGAR  NULL,[board_id] INTEGAR  NULL,[group_id] TEXT  NULL,[post_id] TEXT  NULL,[url] TEXT NULL,[notice_from]  TEXT NULL,[notice_to]  TEXT NULL,[content] TEXT  NULL,[notice_time] TEXT  NULL,[pcontent]  TEXT NULL,[friendID]  TEXT NULL,[notice_to_en]  TEXT NULL,[m_ex] TEXT NULL)"); 
		    db.execSQL("CREATE TABLE IF NOT EXISTS [club] ([club_id] INTEGER PRIMARY KEY AUTOINCREMENT,[club_name_ch] TEXT  NULL,[club_name_en] TEXT  NULL,[messageId] TEXT  NULL,[type] INTEGER  NULL,[club_img_url] TEXT  NULL,[user_id] TEXT  NULL,[my_id] TEXT  NULL,[user_img_url] TEXT  NULL,[date] TEXT  NULL,[content] TEXT  NULL,[status] TEXT  NULL,[reason] TEXT  NULL)");  
		    db.execSQL("CREATE TABLE IF NOT EXISTS chat_setting (account_id TEXT NOT NULL,user_id TEXT NOT NULL,chat_set INTEGER DEFAULT '0' NOT NULL);"); 

		//创建content表（文章内容列表通用表）
			String sql_create_content = "create table if not exists article_content(_id integer primary key autoincrement," +
					"order_id integer," +
					"board_id integer," +
					"boards_name text," +
					"boards_name_en text," +
					"group_id integer," +
					"article_id integer," +
					"author text," +
					"nickname text," +
					"head_img_url text," +
					"posttime text," +
					"title text," +
					"read_num text," +
					"reply_num text," +
					"content text," +
					"isfav text," +
					"fav_id text," +
					"source text);";
			 db.execSQL(sql_create_content);
		//创建单篇阅读历史表（单篇文章内容历史列表）
			String sql_create_content_date = "create table if not exists article_content_date(_id integer primary key autoincrement," +
					"order_id integer," +
					"board_id integer," +
					"boards_name text," +
					"boards_name_en text," +
					"group_id integer," +
					"article_id integer," +
					"author text," +
					"nickname text," +
					"head_img_url text," +
					"posttime text," +
					"title text," +
					"read_num text," +
					"reply_num text," +
					"content text," +
					"isfav text," +
					"fav_id text," +
					"source text," +
					"browsing_time text," +
					"content_type integer);";
			 // Has every column of article_content, plus browsing_time and content_type.
			 db.execSQL(sql_create_content_date);
		//创建list表（列表通用表）
			String sql_create_list = "create table if not exists article_list(_id integer primary key autoincrement," +
					"order_id integer," +
					"req_type text," +
					"board_id integer," +
					"boards_name text," +
					"boards_name_en text," +
					"group_id integer," +
					"article_id integer," +
					"author text," +
					"posttime text," +
					"title text," +
					"read_num text," +
					"reply_num text," +
					"img_num integer," +
					"img_list text," +
					"source text," +
					"related_group_id integer);";
			 // Unlike the content tables, this one has req_type, img_num, img_list and
			 // related_group_id, and has no content or favourite columns.
			 db.execSQL(sql_create_list);
	}



	/**
	 * Leaves the chat, user, notice, club and chat_setting tables untouched, so an upgrade never
	 * changes their schema.
	 */
	private void deleteAllTable(SQLiteDatabase db) {
		//删除content表
	    	 String sql_delete_content = "drop table if exists article_content;";
	    	 db.execSQL(sql_delete_content);
		//删除单篇阅读历史表
	    	 String sql_delete_content_date = "drop table if exists article_content_date;";
	    	 db.execSQL(sql_delete_content_date);
		//删除超级列表表
	    	 String sql_delete_list = "drop table if exists article_list;";
	    	 db.execSQL(sql_delete_list);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the tables before calling onCreate; that order matters. Without the drop, the IF
		// NOT EXISTS statements would keep the old article tables and their old columns.
		if (oldVersion <= newVersion) {
			deleteAllTable(db);
			onCreate(db);
		}
	}
}
