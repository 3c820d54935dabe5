/*
 * Wraps the one SqliteHelper from getInstance. Writes open the database writable and queries open
 * it readable. Each call passes its arguments through unchanged: inserts name their table from
 * SqliteHelper's constants, while delete takes the table from the caller.
 */
package com.talmeria.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/** The article cache: list rows, thread contents and the reading history, over SqliteHelper. */
public class DBUtil {
	private final SqliteHelper helper;

	public DBUtil(Context context) {
		helper = SqliteHelper.getInstance(context);
	}

	public int deleteArticle(String table, String where, String[] args) {
		// Returns the number of rows deleted.
		return helper.getWritableDatabase().delete(table, where, args);
	}

	public long insertArticleList(ContentValues values) {
		// Returns the new row id, or -1 when the insert fails.
		return helper.getWritableDatabase().insert(SqliteHelper.TABLE_ARTICLE_LIST, null, values);
	}

	public long insertArticleContent(ContentValues values) {
		return helper.getWritableDatabase().insert(SqliteHelper.TABLE_ARTICLE_CONTENT, null, values);
	}

	public long insertArticleContentDate(ContentValues values) {
		return helper.getWritableDatabase().insert(SqliteHelper.TABLE_ARTICLE_CONTENT_DATE, null, values);
	}

	/** The caller closes the cursor. */
	public Cursor selectArticle(String sql, String[] args) {
		return helper.getReadableDatabase().rawQuery(sql, args);
	}
}
