/*
 * Persists DownloadEntry rows through one process-wide instance. getInstance(Context) builds that
 * instance, which opens the writable database through OrmDBHelper, and later callers may use
 * getInstance() with no context. Writes and deletes are synchronized on the instance, while reads
 * are not. Every method catches its own errors and answers with false, null or nothing instead of
 * throwing.
 */
package com.dalvino.downloader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalvino.downloader.entities.DownloadEntry;
import com.dalvino.downloader.entities.DownloadStatus;
import com.dalvino.downloader.utilities.Trace;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBController {


	private static volatile DBController instance;

	/**
	 * Returns null until getInstance(Context) has run once.
	 */
	public static DBController getInstance() {
		return instance;
	}


	private OrmDBHelper mDBhelper;

    private SQLiteDatabase mDB;

	/**
	 * Opening the writable database here makes the helper create or upgrade the table now rather
	 * than on the first query.
	 */
	private DBController(Context context) {
		this.mDBhelper = new OrmDBHelper(context);
        mDB = mDBhelper.getWritableDatabase();
	}

	/**
	 * The null check is repeated inside the lock, so two threads racing here build one helper.
	 */
	public static DBController getInstance(Context context) {

		if (null == instance) {
			synchronized (DBController.class) {
				// Only the first caller's context is used; contexts passed on later calls are
				// ignored.
				if (null == instance) instance = new DBController(context);
			}
		}
		return instance;
	}

	// Tries the write up to five times before giving up; false when it was not stored.
	public synchronized boolean newOrUpdate(DownloadEntry en) {
		for (int i = 0; i < 5; i++) {
			if (realNewOrUpdate(en)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * createOrUpdate inserts when no row has the entry's id and updates that row otherwise; any
	 * exception is printed and turned into false, which newOrUpdate takes as its cue to try again
	 * at once.
	 */
	public synchronized boolean realNewOrUpdate(DownloadEntry en) {
		boolean stored = false;

		try {
			Dao<DownloadEntry, Object> dao = this.mDBhelper
					.getDao(DownloadEntry.class);
			dao.createOrUpdate(en);
			stored = true;

		} catch (Exception e) {
			stored = false;
			e.printStackTrace();
		}

		return stored;
	}


	/**
	 * Returns every stored entry, or null rather than an empty list when the query throws.
	 */
	public ArrayList<DownloadEntry> queryAll() {
		ArrayList<DownloadEntry> list = null;

		try {
			Dao<DownloadEntry, Object> dao = this.mDBhelper
					.getDao(DownloadEntry.class);
			QueryBuilder<DownloadEntry, Object> query = dao.queryBuilder();
			list = (ArrayList<DownloadEntry>) dao.query(query.prepare());
		} catch (Exception e1) {
			Trace.e(e1.getMessage());
		}
		return list;
	}

	public DownloadEntry queryById(String id) {
		DownloadEntry entry = null;

		try {
			Dao<DownloadEntry, Object> dao = this.mDBhelper
					.getDao(DownloadEntry.class);
			entry = dao.queryForId(id);
		} catch (Exception e) {
			Trace.e(e.getMessage());
		}
		return entry;
	}

	/**
	 * Matches the url column exactly and returns the first row found, ignoring any further
	 * matches; a failed query also gives null.
	 */
	public DownloadEntry queryByUrl(String url) {

		try {
			Dao<DownloadEntry, Object> dao = this.mDBhelper
					.getDao(DownloadEntry.class);
			List<DownloadEntry> rows = dao.queryForEq("url", url);
			if (rows != null && rows.size() > 0) {
				return rows.get(0);
			}
		} catch (SQLException e) {
		}
		return null;
	}

	/**
	 * Linear scan over every stored entry; null when the query fails or no row has that package.
	 */
	public DownloadEntry findbyp(String packName){
		List<DownloadEntry> list = queryAll();
		if (list == null) return null;
		for (DownloadEntry downloadEntry : list) {
			if (packName.equals(downloadEntry.packName)) {
				return downloadEntry;
			}
		}
		return null;
	}

	/**
	 * An id with no stored row, or a failed lookup, reads as idle, so callers never get null here.
	 */
	public DownloadStatus findState(String id){
		DownloadEntry entry = queryById(id);
		if (entry == null) {
			return DownloadStatus.idle;
		}else {
			return entry.status;
		}
	}

	/**
	 * Deletion matches on the entry's id; failures are printed and not reported to the caller.
	 */
	public synchronized void delete(DownloadEntry en) {
		try {
			Dao<DownloadEntry, Object> dao = this.mDBhelper
					.getDao(DownloadEntry.class);
			dao.delete(en);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void deleteById(String id) {
		try {
			Dao<DownloadEntry, Object> dao = this.mDBhelper
					.getDao(DownloadEntry.class);
			dao.deleteById(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
