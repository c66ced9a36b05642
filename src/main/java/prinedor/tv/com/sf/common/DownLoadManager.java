/*
 * Downloads an update APK described by a JSON object (keys url, name and apkname), shows progress
 * in a dialog and launches the system installer when done. The constructor shows the dialog, which
 * hands the download to a thread pool. The worker thread writes the file and sends DOWN_UPDATE and
 * DOWN_OVER messages to a handler, which updates the progress bar or calls installAPK on the
 * handler's thread. Cancelling sets intercept, which ends the loop without DOWN_OVER, so a
 * cancelled download is not installed.
 */
package prinedor.tv.com.sf.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import prinedor.tv.com.sf.R;
import prinedor.tv.com.sf.VideoPlay.PPeasyService;
import prinedor.tv.com.sf.View.CustomerToast;
import prinedor.tv.com.sf.View.ProgressDialog;

//下载线程
public class DownLoadManager {
	/* 下载槽 */
	private static final int DOWN_UPDATE=1;   //下载中
	private static	final int DOWN_OVER=2;    //下载完成
	private static final int UPDATE_SERVER = 3;
	/**
	 * Static, so once a run without an SD card switches it to the cache directory, later instances
	 * in the same process keep that path.
	 */
	private static String  savePath = "/sdcard/updatedemo/";          //下载路径
	private int progress;    //进度
	private boolean intercept=false;   //中断下载
	private ProgressBar mProgress;     //进度条
	private Context mContext;
	public JSONObject _jso;
	ProgressDialog pd;                  //弹出层
	/**
	 * A Handler built without a Looper argument binds to the constructing thread's Looper, so the
	 * manager must be created on a thread that has one, normally the UI thread, for progress to
	 * reach the view.
	 */
	private Handler mHandler = new MyHandler(this);       //句柄
	private static class MyHandler extends Handler {
		/**
		 * The weak reference lets the manager be collected while messages are pending; messages
		 * arriving after that are dropped.
		 */
		WeakReference<DownLoadManager> wr;
		public MyHandler(DownLoadManager obj) {
			wr = new WeakReference<>(obj);
		}

		//处理消息
		@Override
		public void handleMessage(Message msg) {
			DownLoadManager obj = wr.get();
			if (obj == null) {
				return;
			}
			switch (msg.what) {
				case DOWN_UPDATE:
					obj.handlerDownUpdate();
					break;
				case DOWN_OVER:
					obj.installAPK();
					break;
			}
		}
	}

	public DownLoadManager(boolean cancelable, JSONObject jso , Context context) {
		mContext = context;
		_jso	= jso;
		showDownloadDialog(cancelable);
	}

	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(_jso.getString("url"));
				
				conn = (HttpURLConnection)url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
				is = conn.getInputStream();
				//判断文件夹，是否已存在这个文件夹  
				if(!Common.hasSdcard()) {
					savePath = mContext.getCacheDir().toString()+"/";
				}
		        File file = new File(savePath);  
		        if(!file.exists()){//判断是否已创建保存路径  
		        	file.mkdir();//新建文件夹  
		        }
		        PPeasyService.deleteCache(savePath,length,"");
		        //输出的文件流  
		        File apkFile = getApkFile();
			    fos = new FileOutputStream(apkFile);
				//读到的数据流  
				int count = 0;
				byte buf[] = new byte[1024];
				// Each pass reads up to 1 KB and sets progress to the percent of Content-Length
				// read, e.g. 512000 of 1024000 bytes gives 50; a read of 0 or less sends DOWN_OVER
				// and stops.
				while(!intercept){//点击取消就停止下载.    
					int numread = is.read(buf);
					count += numread;
					progress =(int)(((float)count / length) * 100);    //计算进度条位置
					//更新进度  
					mHandler.sendEmptyMessage(DOWN_UPDATE);
					if(numread <= 0){
						//下载完成通知安装  
						mHandler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf,0,numread);
				}
				//关闭流
				fos.close();
				is.close();
				
			} catch(Exception e){
				e.printStackTrace();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						CustomerToast.showText(mContext, "下载失败", Toast.LENGTH_SHORT);
					}
				});
			}finally {
				pd.dismiss();
				// A failed read or write closes the file and the connection too.
				try {
					if (fos != null) fos.close();
					if (is != null) is.close();
				} catch (IOException e) {
				}
				if (conn != null) conn.disconnect();
			}
		}
	};

	//创建下载框
	private void showDownloadDialog(boolean cancelable) {
		try {
			// A missing name throws before the dialog is shown, so no download starts.
			String memo = String.format(mContext.getResources().getString(R.string.download), _jso.getString("name"));
			pd = new ProgressDialog(mContext, memo);
			pd.show();
			if(cancelable) {
				pd.setOnClickListener(new ProgressDialog.OnClickListener() {
					@Override
					public void doYes() {
						intercept = true;
						pd.dismiss();
					}
				});
				pd.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
								intercept = true;
								pd.dismiss();
							}
						}
						// Returning false leaves the key unconsumed, so the dialog's own Back
						// handling still runs.
						return false;
					}
				});
			}
			// Fetched before the download starts so the first DOWN_UPDATE has a bar to update.
			mProgress = pd.getProgress();
			downloadApk();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void downloadApk(){
		Common.getInstance().getThreadPools().execute(mdownApkRunnable);
	}

	private File getApkFile() throws JSONException, IOException {
		String dir = new File(savePath).getCanonicalPath();
		File apk = new File(savePath + _jso.getString("apkname"));
		// Canonical paths resolve any ../ parts first, so an apkname pointing outside savePath is
		// rejected; the trailing separator stops a sibling folder sharing the prefix from passing.
		if (!apk.getCanonicalPath().startsWith(dir + File.separator)) {
			throw new IOException("apk name outside download folder");
		}
		return apk;
	}

	private void installAPK() {
		File apkfile = null;
		try {
			apkfile = getApkFile();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (apkfile == null || !apkfile.exists()) {
			return;
		}
		// Makes the file readable by other apps so the installer can open it; the process is
		// started but not waited for.
		String[] command = {"chmod", "644", apkfile.getPath()};
		ProcessBuilder builder = new ProcessBuilder(command);
		try {
			builder.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri  apkUri = FileProvider.getUriForFile(mContext,mContext.getPackageName(),apkfile);
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),  "application/vnd.android.package-archive");
		}
		mContext.startActivity(i);
	}

	public void handlerDownUpdate() {
		mProgress.setProgress(progress);
	}
}
