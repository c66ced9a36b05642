/*
 * Runs as a background loop that drives the P2P download queue stored through DownLoadP2pHelper
 * and broadcasts an intent carrying the affected URL when a row changes. run first waits 10
 * seconds and, if the cache holds more than 10 GiB, restarts the .torrent files in the seed folder
 * from settings, stopping and deleting incomplete ones. It then polls every 10 seconds: it
 * refreshes rows already downloading, restarting those whose stream is unknown, and starts queued
 * rows until Common._down_cnt are active. onFinish marks a row finished when completion is
 * reported.
 */
package prinedor.tv.com.sf.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.dolit.p2ptrans.P2PTrans;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import prinedor.tv.com.sf.SGApplcation;
import prinedor.tv.com.sf.VideoPlay.PPeasyService;
import prinedor.tv.com.sf.inf.DownLoadP2pInterface;
import prinedor.tv.com.sf.p2p.DownLoadInteface;
import prinedor.tv.com.sf.p2p.SGP2PDownLoad;

//下载线程
public class DownLoadP2p implements Runnable,DownLoadP2pInterface {
	/**
	 * Stream id being watched; seed callbacks ignore updates for it.
	 */
	public static String _streamid_play = "";
	/**
	 * While true, each polling pass is skipped, so the queue does not change during playback.
	 */
	public static  boolean _is_play = false;
	DownLoadP2pHelper _dlph = null;
	private Context _context ;
	/**
	 * One intent is reused for every broadcast; its url extra is overwritten just before each
	 * send.
	 */
	private Intent intent=new Intent("prinedor.tv.com.prinedor.downloadReceiver");
	public DownLoadP2p(Context context) {
		_context = context;
		_dlph = new DownLoadP2pHelper(_context);
	}
	/**
	 * Starts executing the active part of the class' code. This method is called when a thread is started that has been created with a class which implements {@code Runnable}.
	 */

	@Override
	public void run() {
		try {
			Thread.sleep(10000);
			String cachepath = PPeasyService.getCfgValue("cachepath");
			File cacheFile = new File(cachepath);
			long total = PPeasyService.getTotalSize(cachepath);
			// 10L keeps the product in long: 10*1024*1024*1024 is 10737418240, which would
			// overflow int.
			if (cacheFile.canWrite() && total > 10L * 1024 * 1024 * 1024) {
				SettingsHelper sh = new SettingsHelper(SGApplcation.getInstace().getApplicationContext());
				// The seed folder is the str1 value of the settings row DBHelper.update11 inserts.
				SettingsHelper.Settings s = sh.getValue(DBHelper._ID_P2PZZ_PATH);
				File seedDir = new File(s._sv1);
				if (seedDir.exists()) {
					PPeasyService.deleteCache(s._sv1, 10 * 1024 * 1024, "");
					for (File file : seedDir.listFiles()) {
						if (file.exists()) {
							String url = file.toString();
							// Text after the last dot, e.g. a.b.torrent gives torrent; a name with
							// no dot yields the whole path.
							String extensionName = url.substring(url.lastIndexOf(".") + 1);
							if (extensionName.equals("torrent")) {
								SGP2PDownLoad.getInstance().download(file.toString(), "", new DownLoadInteface() {
									@Override
									public void onStart(String url, String path, P2PTrans.StartStreamResult result) {
									}

									@Override
									public void onGetInfo(JSONObject jso, String memo, String streamid) {
										try {
											if (streamid.equals(_streamid_play)) {  //观看时不下载
												return;
											}
											// A complete seed keeps running at
											// Common._down_speed_back; an incomplete one is
											// stopped and its memo path deleted.
											if (jso != null && jso.has("downloadedBytes") && jso.getLong("downloadedBytes") >= jso.getLong("totalBytes")) {
												SGP2PDownLoad.getInstance().setDownSpeed(jso, Common._down_speed_back);
											} else {
												P2PTrans.stop(SGApplcation.getInstace().p2pm.serverPort, streamid);
												PPeasyService.deleteFile(new File(memo));
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onError(int errcode, String _errinfo) {
									}

									@Override
									public void onP2sp(String file_name) {
									}
								});
							}
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		while (true) {
			try {
				Thread.sleep(10000);
				String cachepath = PPeasyService.getCfgValue("cachepath");
				File cacheFile = new File(cachepath);
				if (!cacheFile.canWrite()) {
					continue;
				}
				L.i("dThread:" + Thread.currentThread().getName());
				if (_is_play) {
					continue;
				}
				Common.isVip();
				// Up to _down_cnt rows in the downloading state; the last argument is the row
				// limit as a string.
				JSONArray info = _dlph.select(DBHelper._COLUMN_STATE + " = ?", new String[]{String.valueOf(DownLoadP2pHelper._state_downloading)}, "", String.valueOf(Common._down_cnt));
				for (int i = 0; i < info.length(); i++) {
					final JSONObject jso = (JSONObject) info.get(i);
					// no stream yet, or the engine doesn't know it: (re)start the download
					String streamId = jso.getString(DBHelper._COLUMN_STREAMID);
					JSONObject jsoInfo = TextUtils.isEmpty(streamId) ? null : SGP2PDownLoad.getInstance().getDownloadInfo(streamId);
					if (jsoInfo == null) {
						SGP2PDownLoad.getInstance().download(jso.getString(DBHelper._COLUMN_P2P_URL), jso.getString(DBHelper._COLUMN_MEMO), new DownLoadInteface() {
							@Override
							public void onStart(String url, String path, P2PTrans.StartStreamResult result) {
								try {
									jso.put(DBHelper._COLUMN_STREAMID, result.getStream().getId());
									_dlph.update(jso);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onGetInfo(JSONObject jso, String memo, String streamid) {
								// This jso parameter shadows the row, so the speed is set from the
								// reported info.
								SGP2PDownLoad.getInstance().setDownSpeed(jso, Common._down_speed_front);
							}

							@Override
							public void onError(int errcode, String _errinfo) {
							}

							@Override
							public void onP2sp(String file_name) {
							}
						});
						continue;
					}
					// Info without both byte counts leaves the row untouched until the next pass.
					if (!jsoInfo.has("downloadedBytes") || !jsoInfo.has("totalBytes")) {
						continue;
					}
					jso.put(DBHelper._COLUMN_RECSIZE, jsoInfo.getLong("downloadedBytes"));
					jso.put(DBHelper._COLUMN_SIZE, jsoInfo.getLong("totalBytes"));
					SGP2PDownLoad.getInstance().setDownSpeed(jsoInfo, Common._down_speed_front);
					// The total above 0 check keeps a stream reporting 0 of 0 bytes from being
					// marked finished.
					if (jsoInfo.getLong("downloadedBytes") >= jsoInfo.getLong("totalBytes") && jsoInfo.getLong("totalBytes") > 0) {    //下载完成
						jso.put(DBHelper._COLUMN_STATE, DownLoadP2pHelper._state_finish);
						_dlph.update(jso);
						intent.putExtra("url", jso.getString(DBHelper._COLUMN_P2P_URL));
						_context.sendBroadcast(intent);
						continue;
					} else {
						_dlph.update(jso);
					}
				}
				if (info.length() >= Common._down_cnt) {
					continue;
				}
				// Fills free slots with rows whose state is below downloading, highest state
				// first; e.g. _down_cnt 3 with 1 active gives limit "2".
				info = _dlph.select(DBHelper._COLUMN_STATE + "< ? ", new String[]{String.valueOf(DownLoadP2pHelper._state_downloading)}, DBHelper._COLUMN_STATE + " desc ", String.valueOf(Common._down_cnt - info.length()));
				for (int i = 0; i < info.length(); i++) {
					final JSONObject jso = (JSONObject) info.get(i);
					SGP2PDownLoad.getInstance().download(jso.getString(DBHelper._COLUMN_P2P_URL), jso.getString(DBHelper._COLUMN_MEMO), new DownLoadInteface() {
						@Override
						public void onStart(String url, String path, P2PTrans.StartStreamResult result) {
							try {
								jso.put(DBHelper._COLUMN_STREAMID, result.getStream().getId());
								// The row becomes downloading only once a stream has started and
								// returned its id.
								jso.put(DBHelper._COLUMN_STATE, DownLoadP2pHelper._state_downloading);
								_dlph.update(jso);
								intent.putExtra("url", jso.getString(DBHelper._COLUMN_P2P_URL));
								_context.sendBroadcast(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onGetInfo(JSONObject jso, String memo, String streamid) {
							SGP2PDownLoad.getInstance().setDownSpeed(jso, Common._down_speed_front);
						}

						@Override
						public void onError(int errcode, String _errinfo) {
						}

						@Override
						public void onP2sp(String file_name) {
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void	onFinish(String url,JSONObject jso)	{
		try {
			// Only the first row with this URL is updated, with both sizes set to the total; an
			// unknown URL is ignored.
			JSONArray info = _dlph.select(DBHelper._COLUMN_P2P_URL + "= ?", new String[]{url}, null, "1");
			if (info.length() > 0) {
				JSONObject row = info.getJSONObject(0);
				row.put(DBHelper._COLUMN_STATE, DownLoadP2pHelper._state_finish);
				row.put(DBHelper._COLUMN_RECSIZE, jso.getLong("totalBytes"));
				row.put(DBHelper._COLUMN_SIZE, jso.getLong("totalBytes"));
				_dlph.update(row);
				intent.putExtra("url", url);
				_context.sendBroadcast(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	@Override
	public void	onStart(String	url, P2PTrans.StartStreamResult	result)	{

	}
	@Override
	public void	onError(String	url, String	info)	{

	}

}
