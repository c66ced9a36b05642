/*
 * Holds the state of one download, both as the ORMLite row in the downloadentry table and as the
 * object the downloader passes around. The id is the primary key and the sole input to hashCode,
 * and equals compares hash codes, so two entries with the same id count as the same download
 * whatever their progress. reset clears the progress fields and removes the partly written file,
 * leaving the id, urls and sizes in place for a fresh start.
 */
package com.dalvino.downloader.entities;

import android.content.Context;

import com.dalvino.downloader.DownloadConfig;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

@DatabaseTable(tableName = "downloadentry")
public class DownloadEntry implements Serializable, Cloneable {

	@DatabaseField
	public String filePath;

	/**
	 * Primary key; DBController's createOrUpdate decides between insert and update on this value,
	 * and hashCode needs it to be non-null.
	 */
	@DatabaseField(id = true)
	public String id;

	@DatabaseField
	public String name;

	@DatabaseField
	public String url;

	@DatabaseField
	public String reurl;

	@DatabaseField
	public String reurl2;

	@DatabaseField
	public String reurl3;

	@DatabaseField
	public String tempurl;

	@DatabaseField
	public int currentLength = 0;

	@DatabaseField
	public int totalLength = 0;

	@DatabaseField
	public int streamLength;

	/**
	 * New entries start idle, which is also what DBController.findState reports for an id that has
	 * no row.
	 */
	@DatabaseField
	public DownloadStatus status = DownloadStatus.idle;

	@DatabaseField
	public boolean isSupportRange;

	/**
	 * Persisted as a serialized blob, since the map has no column type of its own.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	public HashMap<Integer, Integer> ranges;

	@DatabaseField
	public int percent;

	@DatabaseField
	public double progress;

	@DatabaseField
	public String packName;

	@DatabaseField
	public String icon;

	@DatabaseField
	public boolean isPaused = false;

	@DatabaseField
	public boolean isCannceled = false;
	@DatabaseField
	public String md5v;

	@DatabaseField
	public int trytimes;

	@DatabaseField
	public boolean isTrying;

	@DatabaseField
	public int pos1;

	@DatabaseField
	public int pos2;

	@DatabaseField
	public int pos3;

	@DatabaseField
	public int pos4;

	/**
	 * Not annotated, so it is not stored and is back to zero after an entry is loaded from the
	 * database.
	 */
	public int downloadcompleteN = 0;

	@DatabaseField
	public boolean isShowSpaceError;


	public boolean isShowSpaceError() {
		return isShowSpaceError;
	}

	public void setReurl2(String reurl2) {
		this.reurl2 = reurl2;
	}

	public void setReurl3(String reurl3) {
		this.reurl3 = reurl3;
	}

	public void setShowSpaceError(boolean showSpaceError) {
		isShowSpaceError = showSpaceError;
	}


	public DownloadEntry() {
	}

	public DownloadEntry(String id, String url, String name, String icon,
						 String packName, int totalLength, String reurl) {
		super();
		this.url = url;
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.packName = packName;
		this.totalLength = totalLength;
		this.reurl = reurl;
	}

	public DownloadEntry(String id, String url, String name, String icon,
						 String packName, int totalLength, String md5v, String reurl,
						 String reurl2) {
		super();
		this.url = url;
		this.id = id;
		this.md5v = md5v;
		this.name = name;
		this.icon = icon;
		this.packName = packName;
		this.totalLength = totalLength;
		this.reurl = reurl;
		this.reurl2 = reurl2;
	}

	public DownloadEntry(String id, String url, String name, String icon,
						 String packName, String md5v, int totalLength, String reurl) {
		super();
		this.url = url;
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.packName = packName;
		this.md5v = md5v;
		this.totalLength = totalLength;
		this.reurl = reurl;
	}

	/**
	 * Status, trytimes and totalLength keep their values; only the progress count, percent,
	 * ranges, pause and cancel flags and filePath are cleared.
	 */
	public void reset(Context context) {

		currentLength = 0;
		ranges = null;
		percent = 0;
		isPaused = false;
		isCannceled = false;
		filePath = "";

		// The file is located from the url through DownloadConfig, not from filePath, which has
		// just been blanked.
		File file = DownloadConfig.getConfig().getDownloadFile(this.url, context);
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly, so a clone shares the same ranges map.
		return super.clone();
	}

	@Override
	public boolean equals(Object o) {
		return o.hashCode() == this.hashCode();
	}

	@Override
	public int hashCode() {
		return this.id.hashCode();
	}

	@Override
	public String toString() {
		return "DownloadEntry{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", url='" + url + '\'' +
				", reurl='" + reurl + '\'' +
				", reurl2='" + reurl2 + '\'' +
				", tempurl='" + tempurl + '\'' +
				", currentLength=" + currentLength +
				", totalLength=" + totalLength +
				", streamLength=" + streamLength +
				", status=" + status +
				", isSupportRange=" + isSupportRange +
				", ranges=" + ranges +
				", percent=" + percent +
				", progress=" + progress +
				", packName='" + packName + '\'' +
				", icon='" + icon + '\'' +
				", isPaused=" + isPaused +
				", md5v='" + md5v + '\'' +
				", trytimes=" + trytimes +
				", isTrying=" + isTrying +
				", pos1=" + pos1 +
				", pos2=" + pos2 +
				", pos3=" + pos3 +
				", pos4=" + pos4 +
				", downloadcompleteN=" + downloadcompleteN +
				", isShowSpaceError=" + isShowSpaceError +
				'}';
	}
}
