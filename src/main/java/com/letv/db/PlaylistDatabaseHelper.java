/*
 * Opens playlist.db and hands table creation and upgrades to PlaylistTable. Raising
 * DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on existing databases, with the old and
 * new numbers.
 */
package com.letv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the playlist database, whose one table PlaylistTable creates and upgrades.
 */
public class PlaylistDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "playlist.db";
	private static final int DATABASE_VERSION = 1;

	public PlaylistDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		PlaylistTable.onCreate(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		PlaylistTable.onUpgrade(database, oldVersion, newVersion);
	}
}
