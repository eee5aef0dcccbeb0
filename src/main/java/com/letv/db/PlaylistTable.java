/*
 * Defines the SQLite schema for stored playlist items: the column names as constants, plus the
 * create statement that onCreate runs and onUpgrade reuses after dropping the table.
 */
package com.letv.db;

import android.database.sqlite.SQLiteDatabase;

public class PlaylistTable {
	// Database table
	public static final String TABLE_PLAYLIST = "playlistitem";
	/**
	 * Rows get _id from autoincrement, and every text column is not null, so each insert must
	 * supply all four text values.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_EPISODE_ID = "episode_id";
	public static final String COLUMN_PLAY_DATE = "play_date";
	public static final String COLUMN_EPISODE_NAME = "episode_name";
	public static final String COLUMN_EPISODE_ORDER = "number";
	public static final String COLUMN_EPISODE_RANGE = "range";
	public static final String COLUMN_COLLECTION_NAME = "collection_name";

	// Database creation SQL statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_PLAYLIST + "(" 
			+ COLUMN_ID + " integer primary key autoincrement, " 
			+ COLUMN_EPISODE_ID + " integer" + ","
			+ COLUMN_PLAY_DATE + " text not null" + ","
			+ COLUMN_EPISODE_NAME + " text not null" + ", "
			+ COLUMN_EPISODE_ORDER + " integer" + ","
			+ COLUMN_EPISODE_RANGE + " text not null" + ","
			+ COLUMN_COLLECTION_NAME + " text not null" + ");";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Both version numbers are ignored and the table is dropped first, so every stored row is lost
	 * on any upgrade.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAYLIST);
		onCreate(database);
	}
}
