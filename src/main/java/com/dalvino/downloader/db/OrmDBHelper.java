/*
 * Opens the downloader's SQLite database through ORMLite and keeps a single table mapped from
 * DownloadEntry. Raising DB_VERSION makes onUpgrade drop that table and create it again, so stored
 * downloads are discarded on every schema change.
 */
package com.dalvino.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalvino.downloader.entities.DownloadEntry;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class OrmDBHelper extends OrmLiteSqliteOpenHelper {

	public static final int DB_VERSION = 11;
	public static final String DB_NAME = "kuaisou_downloader";

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			// A failure here is only printed, leaving the database without the table.
			TableUtils.createTable(connectionSource, DownloadEntry.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVer, int newVer) {
		try {
			TableUtils.dropTable(connectionSource, DownloadEntry.class, true);
			this.onCreate(db, connectionSource);
		} catch (SQLException e) {
			// Wrapped so the upgrade fails outright rather than carrying on after the table was
			// dropped.
			throw new RuntimeException(e);
		}

	}

	public OrmDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public OrmDBHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory,
			int version) {
		super(context, DB_NAME, cursorFactory, DB_VERSION);
	}

}
