/*
 * Runs a remote-control account screen: a top row of buttons over one container that shows one of
 * four panels (VIP, collected videos, messages, update check). onKeyDown passes D-pad keys to
 * changeControlFocus. Normally that moves a highlight through the m_itemEle table; while
 * m_bSubFocus is set, it hands the key to the collection grid or the message list instead. Network
 * work runs on plain threads that post a result code to MyHandler, which updates the views on the
 * main thread and starts the next fetch. initView must build every panel before any key or handler
 * message arrives, because both read panel fields directly.
 */
package prinedor.tv.com.sf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import prinedor.tv.com.sf.View.CustomerToast;
import prinedor.tv.com.sf.View.TimeEndDialog;
import prinedor.tv.com.sf.common.Common;
import prinedor.tv.com.sf.common.IsUserLoad;
import prinedor.tv.com.sf.common.UpdateManager;

public class MyActivity extends BaseActivity {

	public LinearLayout m_llBack;

	// 定义控件属性结构
	public ItemFous[] m_itemEle = new ItemFous[12];
	/**
	 * True while keys go to the open collection grid or message list rather than to the top-level
	 * buttons. It is set when DOWN enters panel 9 or 10, and ShowUserInfoView(true, …) clears it.
	 */
	public boolean m_bSubFocus = false;

	/**
	 * Message.what codes for MyHandler. Worker threads put 1 in arg1 for success and any other
	 * value for failure, with obj carrying either the payload or a text to show.
	 */
	public static final int m_msgGetShouCangData = 0;
	public static final int m_msgGetShouCangTuPian = 1;
	public static final int m_msgChangeID = 2;
	public static final int m_msgChongZhi = 3;
	public static final int m_msgShowChongZhi = 4;
	public static final int m_msgGetMsgData = 5;
	public static final int m_msgGetUpdateVer = 6;
	public static final int m_msgClearData = 7;
	public static final int m_msgShowLoading = 8;
	public static final int m_msgCloseLoading = 9;
	public static final int m_nMsgUserLoad = 1000;
	public static final int m_nMsgGetSysInfo = 1001;

	/**
	 * Each panel object below is created once in initView and assigned before its view is built,
	 * because the builders and the handler reach the panel through these outer fields.
	 */
	public VideoViewInfo m_MyCollectViewInfo;

	public MyHintItem m_textMyHintItem;
	public VipView m_vipView;

	public View m_layoutUpdate;
	public TextView m_btnUpdate;
	public TextView m_textUpdateVar;
	public TextView m_textUpdateNewVar;
	public String m_strVer;
	public String m_strVerNew;

	/**
	 * Holds the login state; its m_strOpenID and m_strSessionID go into every request below as uid
	 * and sid.
	 */
	public IsUserLoad m_isUserLoad;

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there. That makes it the one
	 * place where worker results may touch views.
	 */
	@SuppressLint("HandlerLeak")
	public class MyHandler extends Handler {

		/**
		 * Assigned in onCreate right after construction; used for toasts and for the push binding,
		 * so a message must not arrive before that assignment.
		 */
		public Context m_context;

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case m_msgGetShouCangData: {
				// On success obj is the list built by getUserData; it replaces the panel's list
				// whole, and getListImage then draws the page and fetches its pictures.
				if (msg.arg1 == 1) {
					m_MyCollectViewInfo.m_arrVideoViewData = (List<VideoViewData>) msg.obj;
					getListImage();
				} else {
					// A failed collection fetch empties the grid and hides all twelve slots.
					m_MyCollectViewInfo.ClearList();
				}
				break;
			}
			case m_msgGetShouCangTuPian: {
				// Sent after getListImage has cached the bitmaps, so this redraw is what puts the
				// pictures on the visible slots.
				m_MyCollectViewInfo.RefList();
				break;
			}
			case m_msgChangeID: {
				break;
			}
			case m_msgGetMsgData: {
				// Fresh messages always open on tab 0. Any other code makes the handler toast obj
				// and close the whole activity.
				if (msg.arg1 == 1) {
					m_textMyHintItem.ShowMyHintInfoItem(0);
				} else {
					CustomerToast.showText(m_context, msg.obj.toString(), Toast.LENGTH_SHORT);
					finish();
				}
				break;
			}
			case m_msgGetUpdateVer: {
				break;
			}
			case m_msgClearData: {
				// On failure obj holds the server's text or a fixed error text; on success the
				// collection is fetched again so the grid shows the emptied list.
				if (msg.arg1 != 1) {
					CustomerToast.showText(m_context, msg.obj.toString(), Toast.LENGTH_SHORT);
				} else {
					getUserData();
					CustomerToast.showText(m_context, "订阅内容已全部清空!", Toast.LENGTH_SHORT);
				}
				break;
			}
			case m_nMsgUserLoad: {
				// None of this file's threads send this code; the handler is given to m_isUserLoad
				// in onCreate. A failed load toasts the reason and reopens the login screen.
				if (msg.arg1 != 1) {
					CustomerToast.showText(m_context, msg.obj.toString(), Toast.LENGTH_SHORT);
					showUserLoadView();
				} else {

					// Fills the three user text views from m_isUserLoad before the dependent
					// fetches start.
					TextView view = findViewById(R.id.user_info_id);
					view.setText(m_isUserLoad.m_strUserID);
					view = findViewById(R.id.user_id);
					view.setText(m_isUserLoad.m_userid);
					view = findViewById(R.id.user_info_time);
					view.setText(m_isUserLoad.m_strTime);

					// Binds the push account to the open ID. Both outcomes report the device
					// through postClientInfo; success reports error code 0.
					XGPushManager.bindAccount(m_context,
							m_isUserLoad.m_strOpenID, new XGIOperateCallback() {
								@Override
								public void onSuccess(Object token, int flag) {
									Log.i("TPush", "+++ register push sucess. flag" + flag);
									postClientInfo(token,0);
								}

								@Override
								public void onFail(Object token, int errCode,
										String msg) {
									// The failure path still reports, passing errCode so the
									// server sees why the binding failed.
									postClientInfo(token,errCode);

								}
							});

					// The two fetches start separate threads and may finish in any order; each
					// posts its own message code.
					getUserMsg();
					getUserData();
				}
				break;
			}
			case m_nMsgGetSysInfo: {
				// A failed system-info request closes the activity; success needs no view change
				// here.
				if (msg.arg1 != 1) {
					CustomerToast.showText(m_context, msg.obj.toString(), Toast.LENGTH_SHORT);
					finish();
				}
				break;
			}
			case m_msgShowLoading:
				break;
			case m_msgCloseLoading:
				break;
			default:
				break;
			}
		}
	}

	public Handler m_handler;

	/**
	 * One collected video. m_bmpBack starts null and is filled by getListImage, then kept so that
	 * later page changes reuse it instead of downloading again.
	 */
	public class VideoViewData {
		// 获取的影片ID
		public String m_strID;
		// 获取的影片名称
		public String m_strName;
		// 获取的影片评分
		public String m_strPingFen;
		// 获取的影片图片URL
		public String m_strBaseImageUrl;
		/**
		 * Built as Common._url_img plus the entry's piclocal value; getListImage tries this first
		 * and falls back to m_strBaseImageUrl when it yields no bitmap.
		 */
		public String m_strImageUrl;
		// 获取的背景图
		public Bitmap m_bmpBack;
	}

	public class VipView {
		public View m_llParent;

		public void CreateView(View parent) {
			m_llParent = parent;
		}
	}

	/**
	 * One message tab title whose colour shows focus: index 0 of m_nFocusColor is the normal
	 * white, index 1 the focused yellow.
	 */
	public class MyHintTitle {
		public TextView m_text;
		public int[] m_nFocusColor = new int[2];
		public boolean m_bFocus = false;

		public MyHintTitle() {
			m_nFocusColor[0] = 0xffffffff;
			m_nFocusColor[1] = 0xffffde00;
		}

		void SetFocus(boolean b) {
			m_bFocus = b;
			if (b) {
				m_text.setTextColor(m_nFocusColor[1]);
			} else {
				m_text.setTextColor(m_nFocusColor[0]);
			}
		}

		/**
		 * Builds a bold, shadowed TextView in the normal colour and appends it to llParent.
		 */
		public void CreateText(LinearLayout llParent, String strText, int nLeft,
				int nTop, int nRight, int nBottom, int nTextSize) {
			m_text = new TextView(llParent.getContext());
			m_text.setTextSize(nTextSize);
			m_text.setTextColor(m_nFocusColor[0]);
			m_text.getPaint().setFakeBoldText(true);
			m_text.setPadding(nLeft, nTop, nRight, nBottom);
			m_text.setCompoundDrawablePadding(5);
			m_text.setText(strText);
			m_text.setShadowLayer(3, 3, 3, 0x88888888);
			llParent.addView(m_text);
		}
	}

	/**
	 * One message row: strTitle and strTime, where strTime holds only the text before the first
	 * "T" of the server date (see getUserMsg).
	 */
	public class MyHintItemInfo {
		String strTitle = new String();
		String strTime = new String();

		MyHintItemInfo() {
		}
	}

	/**
	 * Message panel with three tabs, each backed by its own list, and eight fixed row views.
	 * m_nMyHintTitleItem picks the tab (0 to 2); m_nItem is the selected entry, or -1 for none.
	 */
	public class MyHintItem {
		public View m_llParent;
		public MyHintTitle[] m_textMyHintTitle = new MyHintTitle[3];
		public List<MyHintItemInfo> m_arrInfoTuiJian = new ArrayList<MyHintItemInfo>();
		public List<MyHintItemInfo> m_arrInfoSys = new ArrayList<MyHintItemInfo>();
		public List<MyHintItemInfo> m_arrInfoChongZhi = new ArrayList<MyHintItemInfo>();
		public int m_nInfoItem = -1;

		public int m_nMyHintTitleItem = 0;

		/**
		 * Goes through the outer m_textMyHintItem field, not this, to create the tab and row
		 * holders. It therefore only works after CreateMyHint has assigned that field, which it
		 * does before calling Create.
		 */
		public void Create(View parent) {
			for (int n = 0; n < 3; n++) {
				m_textMyHintItem.m_textMyHintTitle[n] = new MyHintTitle();
			}
			for (int n = 0; n < 8; n++) {
				m_textMyHintItem.m_arrItemData[n] = new MyHintItemData();
			}

			m_llParent = parent;

			// Tab indexes 0, 1 and 2 pair with m_arrInfoTuiJian, m_arrInfoSys and
			// m_arrInfoChongZhi in ShowMyHintInfoItem and moveMyHintFocus.
			m_textMyHintTitle[0].m_text = parent
					.findViewById(R.id.my_msg_title_tuijian);
			m_textMyHintTitle[1].m_text = parent
					.findViewById(R.id.my_msg_title_sys);
			m_textMyHintTitle[2].m_text = parent
					.findViewById(R.id.my_msg_title_chongzhi);

			// Row n gets its background container, title and time views from the layout ids
			// numbered n+1.
			m_arrItemData[0].m_llView = parent
					.findViewById(R.id.my_msg_back1);
			m_arrItemData[0].m_text = parent
					.findViewById(R.id.my_msg_item1);
			m_arrItemData[0].m_textTime = parent
					.findViewById(R.id.my_msg_time1);

			m_arrItemData[1].m_llView = parent
					.findViewById(R.id.my_msg_back2);
			m_arrItemData[1].m_text = parent
					.findViewById(R.id.my_msg_item2);
			m_arrItemData[1].m_textTime = parent
					.findViewById(R.id.my_msg_time2);

			m_arrItemData[2].m_llView = parent
					.findViewById(R.id.my_msg_back3);
			m_arrItemData[2].m_text = parent
					.findViewById(R.id.my_msg_item3);
			m_arrItemData[2].m_textTime = parent
					.findViewById(R.id.my_msg_time3);

			m_arrItemData[3].m_llView = parent
					.findViewById(R.id.my_msg_back4);
			m_arrItemData[3].m_text = parent
					.findViewById(R.id.my_msg_item4);
			m_arrItemData[3].m_textTime = parent
					.findViewById(R.id.my_msg_time4);

			m_arrItemData[4].m_llView = parent
					.findViewById(R.id.my_msg_back5);
			m_arrItemData[4].m_text = parent
					.findViewById(R.id.my_msg_item5);
			m_arrItemData[4].m_textTime = parent
					.findViewById(R.id.my_msg_time5);

			m_arrItemData[5].m_llView = parent
					.findViewById(R.id.my_msg_back6);
			m_arrItemData[5].m_text = parent
					.findViewById(R.id.my_msg_item6);
			m_arrItemData[5].m_textTime = parent
					.findViewById(R.id.my_msg_time6);

			m_arrItemData[6].m_llView = parent
					.findViewById(R.id.my_msg_back7);
			m_arrItemData[6].m_text = parent
					.findViewById(R.id.my_msg_item7);
			m_arrItemData[6].m_textTime = parent
					.findViewById(R.id.my_msg_time7);

			m_arrItemData[7].m_llView = parent
					.findViewById(R.id.my_msg_back8);
			m_arrItemData[7].m_text = parent
					.findViewById(R.id.my_msg_item8);
			m_arrItemData[7].m_textTime = parent
					.findViewById(R.id.my_msg_time8);
		}

		public void ClearListData() {
			// called from the worker that fetches the messages: the views are cleared on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int n = 0; n < 8; n++) {
						SetText(n, "", "");
					}
				}
			});

			// Runs on the calling worker thread, so the lists are empty before getUserMsg refills
			// them, while the row blanking is only queued.
			m_arrInfoTuiJian.clear();
			m_arrInfoSys.clear();
			m_arrInfoChongZhi.clear();

		}

		/**
		 * View references for one of the eight message rows, plus its focus flag.
		 */
		public class MyHintItemData {
			public LinearLayout m_llView;
			public TextView m_text;
			public TextView m_textTime;
			public boolean m_bFocus = false;
		}

		public MyHintItemData[] m_arrItemData = new MyHintItemData[8];

		public MyHintItem() {
			m_nFocusColor[0] = 0xffffffff;
			m_nFocusColor[1] = 0xffffde00;
		}

		/**
		 * nID must be 0 to 7; higher values fall outside m_arrItemData.
		 */
		public void SetText(int nID, String strText, String strTime) {
			m_arrItemData[nID].m_text.setText(strText);
			m_arrItemData[nID].m_textTime.setText(strTime);
		}

		public void ShowItem(int nID, boolean b) {
			if (b) {
				m_arrItemData[nID].m_llView.setVisibility(View.VISIBLE);
			} else {
				m_arrItemData[nID].m_llView.setVisibility(View.GONE);
			}
		}

		/**
		 * Colours both the title and the time of the row, using the same white/yellow pair as the
		 * tab titles.
		 */
		void SetFocus(int nID, boolean b) {
			m_arrItemData[nID].m_bFocus = b;
			if (b) {
				m_arrItemData[nID].m_text.setTextColor(m_nFocusColor[1]);
				m_arrItemData[nID].m_textTime.setTextColor(m_nFocusColor[1]);
			} else {
				m_arrItemData[nID].m_text.setTextColor(m_nFocusColor[0]);
				m_arrItemData[nID].m_textTime.setTextColor(m_nFocusColor[0]);
			}
		}

		/**
		 * Index into the current tab's list of the selected entry. -1 means no selection, and it
		 * also sets the first entry drawn by ShowMyHintInfoItem.
		 */
		int m_nItem = -1;
		public int[] m_nFocusColor = new int[2];

		/**
		 * Draws eight consecutive entries of tab nItem, starting at m_nItem (or 0 when negative),
		 * and blanks rows with no entry. This scrolls the list so that the selected entry always
		 * sits in row 0.
		 */
		public void ShowMyHintInfoItem(int nItem) {

			int nInfoItem = m_nItem;
			if (nInfoItem < 0) {
				nInfoItem = 0;
			}

			switch (nItem) {
			case 0: {
				int nMaxInfoItem = m_arrInfoTuiJian.size();
				// Example: with 10 entries and m_nItem 5, rows 0 to 4 show entries 5 to 9 and rows
				// 5 to 7 are blanked.
				for (int n = 0; n < 8; n++) {
					if (nInfoItem < nMaxInfoItem) {
						m_textMyHintItem.SetText(n,
								m_arrInfoTuiJian.get(nInfoItem).strTitle,
								m_arrInfoTuiJian.get(nInfoItem).strTime);
						nInfoItem++;
					} else {
						m_textMyHintItem.SetText(n, "", "");
					}

				}
				break;
			}
			case 1: {
				int nMaxInfoItem = m_arrInfoSys.size();
				for (int n = 0; n < 8; n++) {
					if (nInfoItem < nMaxInfoItem) {
						m_textMyHintItem.SetText(n,
								m_arrInfoSys.get(nInfoItem).strTitle,
								m_arrInfoSys.get(nInfoItem).strTime);
						nInfoItem++;
					} else {
						m_textMyHintItem.SetText(n, "", "");
					}

				}
				break;
			}
			case 2: {
				int nMaxInfoItem = m_arrInfoChongZhi.size();
				for (int n = 0; n < 8; n++) {
					if (nInfoItem < nMaxInfoItem) {
						m_textMyHintItem.SetText(n,
								m_arrInfoChongZhi.get(nInfoItem).strTitle,
								m_arrInfoChongZhi.get(nInfoItem).strTime);
						nInfoItem++;
					} else {
						m_textMyHintItem.SetText(n, "", "");
					}
				}
				break;
			}
			}

		}

		/**
		 * Handles one key inside the message panel. It returns false when UP moves above the first
		 * entry, and the caller then leaves the panel.
		 */
		public boolean moveMyHintFocus(int nKeyCode) {
			// Outside sub-focus each call starts over on tab 0 with nothing selected. The entry
			// call made in changeControlFocus comes before m_bSubFocus is set, so its DOWN key
			// only resets this state.
			if (false == m_bSubFocus) {
				m_nMyHintTitleItem = 0;
				m_nItem = -1;
			}
			// LEFT and RIGHT switch tabs, clamped to 0..2, and drop the selection because the
			// index would refer to another list.
			if (nKeyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				m_nMyHintTitleItem--;
				if (m_nMyHintTitleItem < 0) {
					m_nMyHintTitleItem = 0;
				}
				m_nItem = -1;
			} else if (nKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				m_nMyHintTitleItem++;
				if (m_nMyHintTitleItem > 2) {
					m_nMyHintTitleItem = 2;
				}
				m_nItem = -1;
			}
			boolean bList = true;

			for (int n = 0; n < 3; n++) {
				m_textMyHintTitle[n].SetFocus(false);
			}

			if (m_nMyHintTitleItem >= 0) {
				m_textMyHintTitle[m_nMyHintTitleItem].SetFocus(true);
			}

			int nMaxListItem = 0;
			switch (m_nMyHintTitleItem) {
			case 0: {
				nMaxListItem = m_arrInfoTuiJian.size();
				break;
			}
			case 1: {
				nMaxListItem = m_arrInfoSys.size();
				break;
			}
			case 2: {
				nMaxListItem = m_arrInfoChongZhi.size();
				break;
			}
			}

			// UP and DOWN move the selection only once inside the panel. DOWN stops at the last
			// entry; an empty tab gives nMaxListItem - 1 = -1, so nothing is selected.
			if (m_bSubFocus) {
				if (nKeyCode == KeyEvent.KEYCODE_DPAD_UP) {
					m_nItem--;
					if (m_nItem < 0) {
						bList = false;
					}
				} else if (nKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					m_nItem++;
					if (m_nItem >= nMaxListItem) {
						m_nItem = nMaxListItem - 1;
					}
				}
			}

			ShowMyHintInfoItem(m_nMyHintTitleItem);

			// The selected entry is drawn in row 0 by ShowMyHintInfoItem, so row 0 is the only row
			// ever highlighted.
			for (int n = 0; n < 8; n++) {
				SetFocus(n, false);
			}

			if (m_nItem >= 0) {
				SetFocus(0, true);
			}

			return bList;

		}

		public boolean MoveListText(boolean bFocus) {

			return true;
		}

	}

	/**
	 * Collection grid of twelve slots in two rows of six. m_nPage counts rows scrolled, so slot n
	 * shows entry m_nPage*6 + n, and m_nCheckDataItem is the index in m_arrVideoViewData of the
	 * focused entry.
	 */
	public class VideoViewInfo {

		public class VideoViewItem {
			public LinearLayout m_llCheck;
			public LinearLayout m_llBack;
			public TextView m_textPingFen;
			public TextView m_textInfo;
			public TextView m_btnDelete;
			public TextView m_btnCancelDelete;
			public boolean m_bFocus = false;
			public boolean m_bShowDelete = false;

			/**
			 * Focus is shown only by the slot's frame background; m_bFocus is what GetCheckItem
			 * scans.
			 */
			public void SetFocus(boolean b) {
				m_bFocus = b;
				if (b) {
					m_llCheck.setBackgroundResource(R.drawable.gridview_selectbg);
				} else {
					m_llCheck.setBackgroundDrawable(null);
				}
			}
		}

		public VideoViewItem[] m_arrItem = new VideoViewItem[12];
		public int m_nCheckDataItem = 0;
		public int m_nPage = 0;
		public TextView m_btnAll;
		public View m_llParent;
		/**
		 * True when the grid's focus is on the clear-all button instead of a slot.
		 */
		public boolean m_bCheckBtnAll = false;

		public void SetDeleteBtnCheck(boolean b) {
			m_bCheckBtnAll = b;
			if (m_bCheckBtnAll) {
				m_btnAll.setTextColor(0xffffde00);
			} else {
				m_btnAll.setTextColor(0xffffffff);
			}
		}

		/**
		 * Acts on the grid's focus. On the clear-all button it asks for confirmation and then runs
		 * ClearUserData; otherwise it opens PlayActivity for the focused entry.
		 */
		public void OnCheckItem() {

			if (m_bCheckBtnAll) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MyActivity.this);
				builder.setTitle("清空订阅内容");
				builder.setMessage("是否确定清空？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ClearUserData();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.show();
			} else {
				if (m_nCheckDataItem >= 0) {
					Intent _intent = new Intent(MyActivity.this,
							PlayActivity.class);
					try {
						// The entry's ID string is parsed to an int extra "id". A non-numeric ID
						// or an index outside the list is caught, and nothing opens.
						_intent.putExtra("id", Integer
								.parseInt(m_arrVideoViewData
										.get(m_nCheckDataItem).m_strID));
						startActivity(_intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		public List<VideoViewData> m_arrVideoViewData = new ArrayList<VideoViewData>();

		/**
		 * Empties the data and resets every slot, including any focus frame background, then hides
		 * it.
		 */
		public void ClearList() {
			m_arrVideoViewData.clear();
			for (int n = 0; n < 12; n++) {
				m_arrItem[n].m_llBack.setBackgroundDrawable(null);
				m_arrItem[n].m_llCheck.setBackgroundDrawable(null);
				m_arrItem[n].m_llBack.setVisibility(View.GONE);
			}

		}

		/**
		 * Fills up to twelve slots starting at entry m_nPage*6 and hides the rest. Example: 20
		 * entries on page 1 show entries 6 to 17 in all twelve slots; on page 2, slots 0 to 7 show
		 * entries 12 to 19 and slots 8 to 11 are hidden.
		 */
		public void RefList() {
			int nDataCount = m_arrVideoViewData.size();
			int nStartDataItem = m_nPage * 6;
			for (int n = 0; n < 12; n++) {
				if (n + nStartDataItem >= nDataCount) {
					break;
				}
				m_arrItem[n].m_llBack.setVisibility(View.VISIBLE);
				m_arrItem[n].m_textPingFen
						.setText(m_MyCollectViewInfo.m_arrVideoViewData.get(
								n + nStartDataItem).m_strPingFen);
				m_arrItem[n].m_textInfo
						.setText(m_MyCollectViewInfo.m_arrVideoViewData.get(
								n + nStartDataItem).m_strName);
				if (m_MyCollectViewInfo.m_arrVideoViewData.get(n
						+ nStartDataItem).m_bmpBack != null) {
					m_arrItem[n].m_llBack.setBackgroundDrawable(new BitmapDrawable(
							m_MyCollectViewInfo.m_arrVideoViewData.get(n
									+ nStartDataItem).m_bmpBack));
				} else {
					m_arrItem[n].m_llBack.setBackgroundDrawable(null);
				}

			}
			// Number of entries from the page start onward, never below zero, so the hiding loop
			// below runs over exactly the slots with no entry.
			int nMax = Math.max(0, nDataCount - nStartDataItem);
			if (nMax < 12) {
				for (int n = nMax; n < 12; n++) {
					m_arrItem[n].m_llBack.setBackgroundDrawable(null);
					m_arrItem[n].m_llCheck.setBackgroundDrawable(null);
					m_arrItem[n].m_llBack.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Moves the grid focus for one D-pad key and keeps m_nCheckDataItem, m_nPage and the
		 * highlighted slot in step. It returns false only when UP leaves the clear-all button,
		 * which tells the caller to give focus back to the top-level buttons.
		 */
		public boolean SetCheckItem(int nKeyCode) {
			int nCheckItem = GetCheckItem();

			switch (nKeyCode) {
			case KeyEvent.KEYCODE_DPAD_UP: {

				// The focus is in the top row and on the first page of entries, so UP goes to the
				// clear-all button; a second UP from the button leaves the grid.
				if (nCheckItem < 6 && m_nCheckDataItem < 6) {
					if (nCheckItem >= 0) {
						// A zero-length 1:1 scale with fillBefore drops the 105% enlargement left
						// by fillAfter on the slot being left.
						ScaleAnimation scale = new ScaleAnimation(1, 1, 1, 1,
								145, 193);
						scale.setDuration(0);
						scale.setFillBefore(true);
						m_arrItem[nCheckItem].m_llCheck.setAnimation(scale);
						m_arrItem[nCheckItem].SetFocus(false);
						m_nPage = 0;
					}

					// 焦点移到删除按钮
					if (false == m_bCheckBtnAll) {
						SetDeleteBtnCheck(true);
						return true;
					} else {
						SetDeleteBtnCheck(false);
						return false;
					}
				} else if (nCheckItem >= 6) {
					ScaleAnimation scale = new ScaleAnimation(1, 1, 1, 1,
							145, 193);
					scale.setDuration(0);
					scale.setFillBefore(true);
					m_arrItem[nCheckItem].m_llCheck.setAnimation(scale);
					m_arrItem[nCheckItem].SetFocus(false);

					// From the second row UP stays on the same page and moves up one row, since
					// slot and entry both move back by six.
					nCheckItem -= 6;
					m_nCheckDataItem -= 6;
					RefList();

					m_arrItem[nCheckItem].SetFocus(true);
					scale = new ScaleAnimation(1, 1.05f, 1, 1.05f,
							145, 193);
					scale.setDuration(300);
					scale.setFillAfter(true);
					m_arrItem[nCheckItem].m_llCheck.setAnimation(scale);
				} else {
					// Top row but not the first entries: the page scrolls back one row, so the
					// same slot now shows the entry six places earlier.
					m_nCheckDataItem -= 6;
					m_nPage--;
					RefList();
					ScaleAnimation scale = new ScaleAnimation(1, 1, 1, 1,
							145, 193);
					scale.setDuration(0);
					scale.setFillBefore(true);
					m_arrItem[nCheckItem].m_llCheck.setAnimation(scale);
					m_arrItem[nCheckItem].SetFocus(false);
					m_arrItem[nCheckItem].SetFocus(true);
					scale = new ScaleAnimation(1, 1.05f, 1, 1.05f,
							145, 193);
					scale.setDuration(300);
					scale.setFillAfter(true);
					m_arrItem[nCheckItem].m_llCheck.setAnimation(scale);
				}

				return true;
			}
			case KeyEvent.KEYCODE_DPAD_DOWN: {
				int nDataCount = m_arrVideoViewData.size();
				// With nothing focused and no entries, DOWN does nothing.
				if (nCheckItem == -1) {
					if (nDataCount == 0) {
						return true;
					}
				}

				// The first DOWN on entering the grid selects the clear-all button; the next one
				// moves onto slot 0.
				if (false == m_bCheckBtnAll && nCheckItem == -1) {
					SetDeleteBtnCheck(true);
					return true;
				}

				if (nCheckItem == -1) {
					SetDeleteBtnCheck(false);
					m_nCheckDataItem = 0;
					m_nPage = 0;
					m_arrItem[0].SetFocus(true);
					ScaleAnimation scale = new ScaleAnimation(1, 1.05f, 1,
							1.05f, 145, 193);
					scale.setDuration(300);
					scale.setFillAfter(true);
					m_arrItem[0].m_llCheck.setAnimation(scale);
					return true;
				}

				// From the top row DOWN goes to the slot below, unless that would pass the last
				// entry.
				if (nCheckItem < 6) {
					ScaleAnimation scale = new ScaleAnimation(1, 1, 1, 1,
							145, 193);
					scale.setDuration(0);
					scale.setFillBefore(true);
					m_arrItem[nCheckItem].m_llCheck.setAnimation(scale);
					m_arrItem[nCheckItem].SetFocus(false);
					// Example: with 5 entries and entry 2 in slot 2, nMin = (5-3)+2 = 4, which is
					// at most 5, so focus stays put. With 8 entries and entry 3, nMin = 7, so
					// focus jumps to the last entry, clamped to 7, in slot 8-0-1 = 7.
					if (m_nCheckDataItem + 6 >= nDataCount - 1) {
						int nMin = (nDataCount - (m_nCheckDataItem + 1))
								+ nCheckItem;
						if (nMin <= 5) {
							m_arrItem[nCheckItem].SetFocus(true);
							scale = new ScaleAnimation(1, 1.05f, 1, 1.05f,
									145, 193);
							scale.setDuration(300);
							scale.setFillAfter(true);
							m_arrItem[nCheckItem].m_llCheck.setAnimation(scale);
							return true;
						}
						m_nCheckDataItem += 6;
						if (m_nCheckDataItem >= nDataCount) {
							m_nCheckDataItem = nDataCount - 1;
						}
						nCheckItem = nDataCount - (m_nPage * 6) - 1;
					} else {
						// Enough entries follow, so the slot below shows entry m_nCheckDataItem +
						// 6 and no scrolling is needed.
						m_nCheckDataItem += 6;
						nCheckItem += 6;
					}
					m_arrItem[nCheckItem].SetFocus(true);
					scale = new ScaleAnimation(1, 1.05f, 1, 1.05f,
							145, 193);
					scale.setDuration(300);
					scale.setFillAfter(true);
					m_arrItem[nCheckItem].m_llCheck.setAnimation(scale);
				} else {
					ScaleAnimation scale = new ScaleAnimation(1, 1, 1, 1,
							145, 193);
					scale.setDuration(0);
					scale.setFillBefore(true);
					m_arrItem[nCheckItem].m_llCheck.setAnimation(scale);
					m_arrItem[nCheckItem].SetFocus(false);

					// 到分页
					if (m_nCheckDataItem + 6 >= nDataCount - 1) {
						// From the bottom row the page scrolls one row down. Near the end, nMin at
						// most 11 means the last entry is already on screen, so focus stays.
						int nMin = (nDataCount - (m_nCheckDataItem + 1))
								+ nCheckItem;
						if (nMin <= 11) {
							m_arrItem[nCheckItem].SetFocus(true);
							scale = new ScaleAnimation(1, 1.05f, 1, 1.05f,
									145, 193);
							scale.setDuration(300);
							scale.setFillAfter(true);
							m_arrItem[nCheckItem].m_llCheck.setAnimation(scale);
							return true;
						}

						// Scrolls one row and focuses the last entry. Example: 15 entries, entry
						// 10 in slot 10 on page 0: the data index becomes 16, clamped to 14, the
						// page becomes 1, and the slot becomes 15-6-1 = 8.
						m_nPage++;
						m_nCheckDataItem += 6;
						if (m_nCheckDataItem >= nDataCount) {
							m_nCheckDataItem = nDataCount - 1;
						}
						nCheckItem = nDataCount - (m_nPage * 6) - 1;
					} else {
						// Example: 20 entries, entry 6 in slot 6: the data index becomes 12 and
						// the page 1, and slot 6 now shows entry 6+6 = 12.
						m_nCheckDataItem += 6;
						m_nPage++;
					}

					m_arrItem[nCheckItem].SetFocus(true);
					scale = new ScaleAnimation(1, 1.05f, 1, 1.05f,
							145, 193);
					scale.setDuration(300);
					scale.setFillAfter(true);
					m_arrItem[nCheckItem].m_llCheck.setAnimation(scale);

					// Scrolling needs a redraw and possibly new pictures; getListImage redraws at
					// once and fetches any missing bitmaps.
					getListImage();
				}

				return true;
			}
			case KeyEvent.KEYCODE_DPAD_LEFT: {

				// LEFT and RIGHT are ignored while the clear-all button has focus.
				if (m_bCheckBtnAll) {
					return true;
				}

				// Slots 0 and 6 begin their rows, so LEFT stops there instead of wrapping to the
				// row above.
				if (nCheckItem == 0 || nCheckItem == 6) {
					return true;
				} else {
					ScaleAnimation scale = new ScaleAnimation(1, 1, 1, 1,
							145, 193);
					scale.setDuration(0);
					scale.setFillBefore(true);
					m_arrItem[nCheckItem].m_llCheck.setAnimation(scale);
					m_arrItem[nCheckItem].SetFocus(false);
					nCheckItem--;
					m_nCheckDataItem--;
					m_arrItem[nCheckItem].SetFocus(true);
					scale = new ScaleAnimation(1, 1.05f, 1, 1.05f,
							145, 193);
					scale.setDuration(300);
					scale.setFillAfter(true);
					m_arrItem[nCheckItem].m_llCheck.setAnimation(scale);
				}
				return true;
			}
			case KeyEvent.KEYCODE_DPAD_RIGHT: {

				if (m_bCheckBtnAll) {
					return true;
				}

				// Slots 5 and 11 end their rows; RIGHT also stops at the last entry of the list.
				if (nCheckItem == 5 || nCheckItem == 11) {
					return true;
				} else {
					int nDataCount = m_MyCollectViewInfo.m_arrVideoViewData
							.size();
					if (m_nCheckDataItem + 1 >= nDataCount) {
						return true;
					} else {
						ScaleAnimation scale = new ScaleAnimation(1, 1, 1, 1,
								145, 193);
						scale.setDuration(0);
						scale.setFillBefore(true);
						m_arrItem[nCheckItem].m_llCheck.setAnimation(scale);
						m_arrItem[nCheckItem].SetFocus(false);
						if (m_nCheckDataItem + 1 >= nDataCount) {
							m_nCheckDataItem = nDataCount - 1;
							int nItem = nDataCount % 12;
							if (nItem != 0)
								nCheckItem = nItem - 1;
							else
								nCheckItem = 11;
						} else {
							nCheckItem++;
							m_nCheckDataItem++;
						}
						m_arrItem[nCheckItem].SetFocus(true);
						scale = new ScaleAnimation(1, 1.05f, 1, 1.05f,
								145, 193);
						scale.setDuration(300);
						scale.setFillAfter(true);
						m_arrItem[nCheckItem].m_llCheck.setAnimation(scale);
					}
				}

				return true;
			}
			}
			return false;
		}

		/**
		 * Returns the first focused slot, or -1 when the clear-all button or nothing holds the
		 * grid focus.
		 */
		public int GetCheckItem() {
			for (int n = 0; n < 12; n++) {
				if (m_arrItem[n].m_bFocus) {
					return n;
				}
			}
			return -1;
		}

		public boolean MoveItem(int nID, int nFocusItem, int nKeyDown) {

			switch (nKeyDown) {
			case KeyEvent.KEYCODE_DPAD_LEFT: {
				break;
			}
			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				break;
			}
			}
			return true;
		}

		/**
		 * nItem -1 means the focused slot; when no slot is focused nothing changes.
		 */
		public void ShowDeleteItem(int nItem, boolean b) {
			if (nItem == -1) {
				nItem = GetCheckItem();
			}
			if (nItem == -1) {
				return;
			}

			m_arrItem[nItem].m_bShowDelete = b;
			if (b) {
				m_arrItem[nItem].m_btnDelete.setVisibility(View.VISIBLE);
				m_arrItem[nItem].m_btnCancelDelete.setVisibility(View.VISIBLE);
			} else {
				m_arrItem[nItem].m_btnDelete.setVisibility(View.GONE);
				m_arrItem[nItem].m_btnCancelDelete.setVisibility(View.GONE);
			}
		}

		/**
		 * Creates the twelve slot holders and binds them to the layout ids numbered n+1, then
		 * hides every slot until RefList fills them.
		 */
		public void CreateViewInfo(View parent) {
			m_llParent = parent;
			m_btnAll = parent.findViewById(R.id.my_collect_clear);

			for (int n = 0; n < 12; n++) {
				m_arrItem[n] = new VideoViewItem();
			}
			m_arrItem[0].m_llCheck = parent
					.findViewById(R.id.my_collect_list1);
			m_arrItem[0].m_llBack = parent
					.findViewById(R.id.my_collect_list1_back);
			m_arrItem[0].m_textPingFen = parent
					.findViewById(R.id.my_collect_list1_title);
			m_arrItem[0].m_textInfo = parent
					.findViewById(R.id.my_collect_list1_name);

			m_arrItem[1].m_llCheck = parent
					.findViewById(R.id.my_collect_list2);
			m_arrItem[1].m_llBack = parent
					.findViewById(R.id.my_collect_list2_back);
			m_arrItem[1].m_textPingFen = parent
					.findViewById(R.id.my_collect_list2_title);
			m_arrItem[1].m_textInfo = parent
					.findViewById(R.id.my_collect_list2_name);

			m_arrItem[2].m_llCheck = parent
					.findViewById(R.id.my_collect_list3);
			m_arrItem[2].m_llBack = parent
					.findViewById(R.id.my_collect_list3_back);
			m_arrItem[2].m_textPingFen = parent
					.findViewById(R.id.my_collect_list3_title);
			m_arrItem[2].m_textInfo = parent
					.findViewById(R.id.my_collect_list3_name);

			m_arrItem[3].m_llCheck = parent
					.findViewById(R.id.my_collect_list4);
			m_arrItem[3].m_llBack = parent
					.findViewById(R.id.my_collect_list4_back);
			m_arrItem[3].m_textPingFen = parent
					.findViewById(R.id.my_collect_list4_title);
			m_arrItem[3].m_textInfo = parent
					.findViewById(R.id.my_collect_list4_name);

			m_arrItem[4].m_llCheck = parent
					.findViewById(R.id.my_collect_list5);
			m_arrItem[4].m_llBack = parent
					.findViewById(R.id.my_collect_list5_back);
			m_arrItem[4].m_textPingFen = parent
					.findViewById(R.id.my_collect_list5_title);
			m_arrItem[4].m_textInfo = parent
					.findViewById(R.id.my_collect_list5_name);

			m_arrItem[5].m_llCheck = parent
					.findViewById(R.id.my_collect_list6);
			m_arrItem[5].m_llBack = parent
					.findViewById(R.id.my_collect_list6_back);
			m_arrItem[5].m_textPingFen = parent
					.findViewById(R.id.my_collect_list6_title);
			m_arrItem[5].m_textInfo = parent
					.findViewById(R.id.my_collect_list6_name);

			m_arrItem[6].m_llCheck = parent
					.findViewById(R.id.my_collect_list7);
			m_arrItem[6].m_llBack = parent
					.findViewById(R.id.my_collect_list7_back);
			m_arrItem[6].m_textPingFen = parent
					.findViewById(R.id.my_collect_list7_title);
			m_arrItem[6].m_textInfo = parent
					.findViewById(R.id.my_collect_list7_name);

			m_arrItem[7].m_llCheck = parent
					.findViewById(R.id.my_collect_list8);
			m_arrItem[7].m_llBack = parent
					.findViewById(R.id.my_collect_list8_back);
			m_arrItem[7].m_textPingFen = parent
					.findViewById(R.id.my_collect_list8_title);
			m_arrItem[7].m_textInfo = parent
					.findViewById(R.id.my_collect_list8_name);

			m_arrItem[8].m_llCheck = parent
					.findViewById(R.id.my_collect_list9);
			m_arrItem[8].m_llBack = parent
					.findViewById(R.id.my_collect_list9_back);
			m_arrItem[8].m_textPingFen = parent
					.findViewById(R.id.my_collect_list9_title);
			m_arrItem[8].m_textInfo = parent
					.findViewById(R.id.my_collect_list9_name);

			m_arrItem[9].m_llCheck = parent
					.findViewById(R.id.my_collect_list10);
			m_arrItem[9].m_llBack = parent
					.findViewById(R.id.my_collect_list10_back);
			m_arrItem[9].m_textPingFen = parent
					.findViewById(R.id.my_collect_list10_title);
			m_arrItem[9].m_textInfo = parent
					.findViewById(R.id.my_collect_list10_name);

			m_arrItem[10].m_llCheck = parent
					.findViewById(R.id.my_collect_list11);
			m_arrItem[10].m_llBack = parent
					.findViewById(R.id.my_collect_list11_back);
			m_arrItem[10].m_textPingFen = parent
					.findViewById(R.id.my_collect_list11_title);
			m_arrItem[10].m_textInfo = parent
					.findViewById(R.id.my_collect_list11_name);

			m_arrItem[11].m_llCheck = parent
					.findViewById(R.id.my_collect_list12);
			m_arrItem[11].m_llBack = parent
					.findViewById(R.id.my_collect_list12_back);
			m_arrItem[11].m_textPingFen = parent
					.findViewById(R.id.my_collect_list12_title);
			m_arrItem[11].m_textInfo = parent
					.findViewById(R.id.my_collect_list12_name);

			m_btnAll = parent.findViewById(R.id.my_collect_clear);
			m_btnAll.setText("清空");

			for (int n = 0; n < 12; n++) {
				m_arrItem[n].m_llBack.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds all panels and the navigation table before the handler exists. The handler is then
	 * given to m_isUserLoad before any of its requests start, so no result can arrive with a null
	 * handler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);

		m_isUserLoad = new IsUserLoad();
		m_isUserLoad.InitDataUserLoad();

		initView();
		m_handler = new MyHandler();
		((MyHandler) m_handler).m_context = this;
		m_isUserLoad.setContext(this);
		m_isUserLoad.setHandler(m_handler);
		m_isUserLoad.GetSysConInfo();

		// Without stored login data the login screen opens, and its result comes back through
		// onActivityResult; otherwise the stored account is checked with the server.
		if (m_isUserLoad.readUserLoadData() == false) {
			showUserLoadView();
		} else {

			m_isUserLoad.LinkServerGetUserData();
		}

		// Android's own focus is parked on this text view, while the visible highlight comes from
		// ItemFous backgrounds. onResume, onActivityResult and ShowUserInfoView repeat this.
		TextView view = findViewById(R.id.user_info_id);
		view.setFocusable(true);
		view.requestFocus();
	}

	/**
	 * The four Create methods inflate their layouts without attaching them and then add them to
	 * the same user_info_bottom container, so ShowOrHideUserInfoView can switch between them by
	 * visibility.
	 */
	public void CreatVIPView() {
		m_vipView = new VipView();
		LinearLayout bottomView = findViewById(R.id.user_info_bottom);
		LayoutInflater liff = (LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		View view = liff.inflate(R.layout.item_my_vip, bottomView, false);
		m_vipView.CreateView(view);
		bottomView.addView(view);
	}

	public void CreateMyCollect() {
		m_MyCollectViewInfo = new VideoViewInfo();
		LinearLayout bottomView = findViewById(R.id.user_info_bottom);
		LayoutInflater liff = (LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		View view = liff.inflate(R.layout.item_my_collect, bottomView, false);
		m_MyCollectViewInfo.CreateViewInfo(view);
		bottomView.addView(view);
	}

	public void CreateMyHint() {
		m_textMyHintItem = new MyHintItem();
		LinearLayout bottomView = findViewById(R.id.user_info_bottom);
		LayoutInflater liff = (LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		View view = liff.inflate(R.layout.item_my_msg, bottomView, false);
		m_textMyHintItem.Create(view);
		bottomView.addView(view);
	}

	/**
	 * Returns the installed package's versionName, or "1.0" if the package cannot be found.
	 */
	public String versionName() {

		PackageManager manager = this.getPackageManager();
		String code = "1.0";
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);

			code = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;

	}

	/**
	 * Opens the ask-to-update flow only after the server version has arrived and its display
	 * string differs from the installed one; before the callback in CreateUpdate both strings are
	 * null and nothing happens.
	 */
	public void ShowUpdateView() {
		if (m_strVer != null && m_strVerNew != null) {
			if (!m_strVer.equals(m_strVerNew)) {
				UpdateManager.checkUpdateInfo(MyActivity.this, UpdateManager._type_ask);
			}
		}
	}

	/**
	 * Builds the update panel showing the installed version and a checking message, with the
	 * update button hidden, then starts a version check whose callback fills in the result.
	 */
	public void CreateUpdate() {
		m_layoutUpdate = new LinearLayout(this);
		LinearLayout bottomView = findViewById(R.id.user_info_bottom);
		LayoutInflater liff = (LayoutInflater) getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		m_layoutUpdate = liff
				.inflate(R.layout.item_my_update, bottomView, false);
		bottomView.addView(m_layoutUpdate);
		m_textUpdateVar = m_layoutUpdate
				.findViewById(R.id.my_update_ver);
		m_textUpdateVar.setText("当前版本：" + versionName());
		m_textUpdateNewVar = m_layoutUpdate
				.findViewById(R.id.my_update_ver_new);
		m_textUpdateNewVar.setText("正在检测...");
		m_btnUpdate = m_layoutUpdate.findViewById(R.id.my_update_ok);
		m_btnUpdate.setText("更新");
		m_btnUpdate.setVisibility(View.GONE);

		UpdateManager manager = new UpdateManager(this, UpdateManager._type_normal,
				new UpdateManager.OnCheckUpListener() {
					@Override
					public void doGetServerVersion(JSONObject jsonObject) {
						m_strVerNew = new String();
						m_strVer = versionName();
						int nVersionCodeLoc = Common.getVersionCode(MyActivity.this);

						try {
							m_strVerNew = jsonObject.getString("showver");
							int nVersioncode = jsonObject.getInt("version");
							if (m_strVerNew == null) {
								m_textUpdateNewVar.setText("当前为最新版本！！！");
							}

							// The decision uses the integer "version" against the local version
							// code, not the display strings. Example: server 12 and local 11
							// reveal the update button; 11 against 11 reports up to date.
							if (nVersioncode > nVersionCodeLoc) {
								m_textUpdateNewVar.setText("发现新版本：" + m_strVerNew);
								m_btnUpdate.setVisibility(View.VISIBLE);
							} else {
								m_textUpdateNewVar.setText("当前为最新版本！！！");
							}
						} catch (Exception e) {
							m_textUpdateNewVar.setText("当前为最新版本！！！");
							m_btnUpdate.setVisibility(View.GONE);
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * Panels must exist before the table setup, because ShowOrHideUserInfoView(8) below hides and
	 * shows them.
	 */
	public void initView() {

		CreatVIPView();
		CreateMyCollect();
		CreateMyHint();
		CreateUpdate();

		// 初始化控件位置
		for (int n = 0; n < 12; n++) {
			m_itemEle[n] = new ItemFous();
		}

		// m_nAspectID gives the neighbour's view id for UP, DOWN, LEFT and RIGHT in that order. A
		// neighbour equal to the item itself makes that key a no-op.
		m_itemEle[0].m_nID = R.id.btn_search;
		m_itemEle[0].m_nAspectID[0] = R.id.btn_search;
		m_itemEle[0].m_nAspectID[1] = R.id.btn_change_user;
		m_itemEle[0].m_nAspectID[2] = R.id.btn_search;
		m_itemEle[0].m_nAspectID[3] = R.id.btn_record;
		m_itemEle[0].m_nImageID[0] = R.drawable.btn_bg;
		m_itemEle[0].m_nImageID[1] = R.drawable.btn_selectbg;

		m_itemEle[1].m_nID = R.id.btn_record;
		m_itemEle[1].m_nAspectID[0] = R.id.btn_record;
		m_itemEle[1].m_nAspectID[1] = R.id.btn_change_user;
		m_itemEle[1].m_nAspectID[2] = R.id.btn_search;
		m_itemEle[1].m_nAspectID[3] = R.id.btn_my;
		m_itemEle[1].m_nImageID[0] = R.drawable.btn_bg;
		m_itemEle[1].m_nImageID[1] = R.drawable.btn_selectbg;

		m_itemEle[2].m_nID = R.id.btn_my;
		m_itemEle[2].m_nAspectID[0] = R.id.btn_my;
		m_itemEle[2].m_nAspectID[1] = R.id.btn_change_user;
		m_itemEle[2].m_nAspectID[2] = R.id.btn_record;
		m_itemEle[2].m_nAspectID[3] = R.id.btn_cache;
		m_itemEle[2].m_nImageID[0] = R.drawable.btn_bg;
		m_itemEle[2].m_nImageID[1] = R.drawable.btn_selectbg;

		m_itemEle[3].m_nID = R.id.btn_cache;
		m_itemEle[3].m_nAspectID[0] = R.id.btn_my;
		m_itemEle[3].m_nAspectID[1] = R.id.btn_change_user;
		m_itemEle[3].m_nAspectID[2] = R.id.btn_my;
		m_itemEle[3].m_nAspectID[3] = R.id.btn_download;
		m_itemEle[3].m_nImageID[0] = R.drawable.btn_bg;
		m_itemEle[3].m_nImageID[1] = R.drawable.btn_selectbg;

		m_itemEle[4].m_nID = R.id.btn_download;
		m_itemEle[4].m_nAspectID[0] = R.id.btn_my;
		m_itemEle[4].m_nAspectID[1] = R.id.btn_change_user;
		m_itemEle[4].m_nAspectID[2] = R.id.btn_cache;
		// RIGHT from download reaches the VIP button only when Common._show_vip is set; otherwise
		// it stays on download.
		if (!Common._show_vip) {
			m_itemEle[4].m_nAspectID[3] = R.id.btn_download;
		} else {
			m_itemEle[4].m_nAspectID[3] = R.id.btn_vip;
		}

		m_itemEle[4].m_nImageID[0] = R.drawable.btn_bg;
		m_itemEle[4].m_nImageID[1] = R.drawable.btn_selectbg;

		m_itemEle[5].m_nID = R.id.btn_vip;
		m_itemEle[5].m_nAspectID[0] = R.id.btn_my;
		m_itemEle[5].m_nAspectID[1] = R.id.btn_change_user;
		m_itemEle[5].m_nAspectID[2] = R.id.btn_download;
		m_itemEle[5].m_nAspectID[3] = R.id.btn_vip;
		m_itemEle[5].m_nImageID[0] = R.drawable.btn_bg;
		m_itemEle[5].m_nImageID[1] = R.drawable.btn_selectbg;

		m_itemEle[6].m_nID = R.id.btn_change_user;
		m_itemEle[6].m_nAspectID[0] = R.id.btn_search;
		m_itemEle[6].m_nAspectID[1] = R.id.btn_change_user;
		m_itemEle[6].m_nAspectID[2] = R.id.btn_change_user;
		m_itemEle[6].m_nAspectID[3] = R.id.btn_cdk_chongzhi;
		m_itemEle[6].m_nImageID[0] = R.drawable.btn_change_id;
		m_itemEle[6].m_nImageID[1] = R.drawable.btn_change_id_select;

		m_itemEle[7].m_nID = R.id.btn_cdk_chongzhi;
		m_itemEle[7].m_nAspectID[0] = R.id.btn_search;
		m_itemEle[7].m_nAspectID[1] = R.id.btn_cdk_chongzhi;
		m_itemEle[7].m_nAspectID[2] = R.id.btn_change_user;
		m_itemEle[7].m_nAspectID[3] = R.id.btn_user_info_my_vip;
		m_itemEle[7].m_nImageID[0] = R.drawable.btn_change_id;
		m_itemEle[7].m_nImageID[1] = R.drawable.btn_change_id_select;

		// For panel tabs 8 to 11 DOWN points back to the tab itself. changeControlFocus reads that
		// self-link as the cue to enter the panel.
		m_itemEle[8].m_nID = R.id.btn_user_info_my_vip;
		m_itemEle[8].m_nAspectID[0] = R.id.btn_search;
		m_itemEle[8].m_nAspectID[1] = R.id.btn_user_info_my_vip;
		m_itemEle[8].m_nAspectID[2] = R.id.btn_cdk_chongzhi;
		m_itemEle[8].m_nAspectID[3] = R.id.btn_user_info_my_collect;
		m_itemEle[8].m_nImageID[0] = R.drawable.btn_weixin_l;
		m_itemEle[8].m_nImageID[1] = R.drawable.btn_weixin_s;
		// The VIP tab starts highlighted with its panel shown. Its m_nID and images are set just
		// above, and setFocus needs both.
		m_itemEle[8].setFocus(true);
		ShowOrHideUserInfoView(8);

		m_itemEle[9].m_nID = R.id.btn_user_info_my_collect;
		m_itemEle[9].m_nAspectID[0] = R.id.btn_search;
		m_itemEle[9].m_nAspectID[1] = R.id.btn_user_info_my_collect;
		m_itemEle[9].m_nAspectID[2] = R.id.btn_user_info_my_vip;
		m_itemEle[9].m_nAspectID[3] = R.id.bt_user_info_my_hint;
		m_itemEle[9].m_nImageID[0] = R.drawable.btn_my_collect_l;
		m_itemEle[9].m_nImageID[1] = R.drawable.btn_my_collect_s;

		m_itemEle[10].m_nID = R.id.bt_user_info_my_hint;
		m_itemEle[10].m_nAspectID[0] = R.id.btn_search;
		m_itemEle[10].m_nAspectID[1] = R.id.bt_user_info_my_hint;
		m_itemEle[10].m_nAspectID[2] = R.id.btn_user_info_my_collect;
		m_itemEle[10].m_nAspectID[3] = R.id.btn_user_info_update;
		m_itemEle[10].m_nImageID[0] = R.drawable.btn_my_hint_l;
		m_itemEle[10].m_nImageID[1] = R.drawable.btn_my_hint_s;

		m_itemEle[11].m_nID = R.id.btn_user_info_update;
		m_itemEle[11].m_nAspectID[0] = R.id.btn_search;
		m_itemEle[11].m_nAspectID[1] = R.id.btn_user_info_update;
		m_itemEle[11].m_nAspectID[2] = R.id.bt_user_info_my_hint;
		m_itemEle[11].m_nAspectID[3] = R.id.btn_user_info_update;
		m_itemEle[11].m_nImageID[0] = R.drawable.btn_update_l;
		m_itemEle[11].m_nImageID[1] = R.drawable.btn_update_s;

	}

	/**
	 * Shows or hides the top area in user_info_view_id. Showing it also ends sub-focus, and types
	 * 8 to 10 stretch that panel to fill its parent; other types, such as 5 and 6 used on entry,
	 * only hide.
	 */
	public void ShowUserInfoView(boolean b, int nType) {
		LinearLayout layout = findViewById(R.id.user_info_view_id);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		if (b) {
			layout.setVisibility(View.VISIBLE);
			m_bSubFocus = false;
		} else {
			layout.setVisibility(View.GONE);
		}
		if (8 == nType) {
			m_vipView.m_llParent.setLayoutParams(lllp);
		} else if (9 == nType) {
			m_MyCollectViewInfo.m_llParent.setLayoutParams(lllp);
		} else if (10 == nType) {
			m_textMyHintItem.m_llParent.setLayoutParams(lllp);
		}
		TextView view = findViewById(R.id.user_info_id);
		view.setFocusable(true);
		view.requestFocus();
	}

	/**
	 * Click handler for the top buttons: the login and card buttons open screens that return a
	 * result with request code 1, and the others start screens without a result.
	 */
	public void onClick(View v) {
		Intent _intent = null;
		switch (v.getId()) {

		case R.id.btn_change_user:

			showUserLoadView();
			break;
		case R.id.btn_cdk_chongzhi:

			showCdkChongZhiView();
			break;

		case R.id.btn_record:

			_intent = new Intent(MyActivity.this, SpecialActivity.class);
			startActivity(_intent);

			break;

		case R.id.btn_search:

			_intent = new Intent(MyActivity.this, SearchActivity.class);
			startActivity(_intent);
			break;

		case R.id.btn_download:

			Intent download = new Intent(MyActivity.this,
					DownLoadPPActivity.class);
			download.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(download);

			break;

		}
	}

	/**
	 * Every key is reported as handled, including keys not listed here, so none reach the default
	 * activity handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			changeControlFocus(KeyEvent.KEYCODE_DPAD_DOWN);

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			changeControlFocus(KeyEvent.KEYCODE_DPAD_UP);

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			changeControlFocus(KeyEvent.KEYCODE_DPAD_RIGHT);

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			changeControlFocus(KeyEvent.KEYCODE_DPAD_LEFT);

		} else if (keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			return changeControlFocus(KeyEvent.KEYCODE_DPAD_CENTER);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// BACK inside a panel returns to the top-level buttons; otherwise, or with no focused
			// button, it closes the screen.
			if (m_bSubFocus) {
				int nCheckItem = getNowControlFocusItem();
				if (nCheckItem >= 0) {
					ShowUserInfoView(true, nCheckItem);
				} else {
					finish();
				}
			} else {
				finish();
			}
		}
		return true;

	}

	/**
	 * Returns the m_itemEle index reached from nNowControlItem by the key, or -1 for no current
	 * item, a non-D-pad key, or a neighbour id not in the table.
	 */
	public int getNextControlItem(int nNowControlItem, int nKeyDown) {
		if (nNowControlItem == -1) {
			return -1;
		}
		int nKey = -1;
		switch (nKeyDown) {
		case KeyEvent.KEYCODE_DPAD_UP:
			nKey = 0;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN: {
			nKey = 1;
			break;
		}
		case KeyEvent.KEYCODE_DPAD_LEFT: {
			nKey = 2;
			break;
		}
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			nKey = 3;
			break;
		}
		}

		if (nKey == -1) {
			return -1;
		}

		int nID = m_itemEle[nNowControlItem].m_nAspectID[nKey];
		boolean bFind = false;
		if (nID >= 0) {
			// The scan has no break and keeps the last match. Each m_nID in the table is distinct,
			// so at most one index matches.
			for (int n = 0; n < 12; n++) {
				if (m_itemEle[n].m_nID == nID) {
					nKey = n;
					bFind = true;
				}
			}
		}
		if (bFind) {
			return nKey;
		} else {
			return -1;
		}

	}

	/**
	 * Always returns true. CENTER runs the focused button's action; other keys move within the
	 * open panel while m_bSubFocus is set, or else move along the navigation table.
	 */
	public boolean changeControlFocus(int nKeyDown) {

		if (nKeyDown == KeyEvent.KEYCODE_DPAD_CENTER) {
			int nCheckItem = getNowControlFocusItem();
			// Indexes with no case here, 2, 8 and 10, do nothing on CENTER.
			switch (nCheckItem) {
			case 0: {
				Intent _intent = new Intent(MyActivity.this, SearchActivity.class);
				startActivity(_intent);
				break;
			}
			case 1: {
				Intent _intent = new Intent(MyActivity.this, HistoryActivity.class);
				startActivity(_intent);
				break;
			}
			case 3: {

				Intent download = new Intent(MyActivity.this,
						DirActivity.class);
				download.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(download);

				break;

			}
			case 4: {

				Intent download = new Intent(MyActivity.this,
						DownLoadPPActivity.class);
				download.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(download);

				break;

			}
			
			case 5: {
				TimeEndDialog timeEndDialog = new TimeEndDialog(MyActivity.this);
				timeEndDialog.showType(TimeEndDialog._type_vip);
				break;
			}

			case 6: {
				showUserLoadView();
				break;
			}

			case 7: {

				showCdkChongZhiView();
				break;
			}
			// With an empty collection CENTER does nothing; otherwise it acts on the grid's focus,
			// playing the entry or asking to clear.
			case 9: {
				// 收藏清空and回放
				if (m_MyCollectViewInfo.m_arrVideoViewData.size() == 0) {
					return true;
				} else {
					m_MyCollectViewInfo.OnCheckItem();
				}
				break;
			}
			case 11: {
				ShowUpdateView();
				break;
			}
			}
		} else {
			if (m_bSubFocus) {

				int nCheckItem = getNowControlFocusItem();
				switch (nCheckItem) {
				case 9: {

					// A false result means UP left the clear-all button, so the top-level buttons
					// take the keys again.
					if (false == m_MyCollectViewInfo.SetCheckItem(nKeyDown)) {
						ShowUserInfoView(true, nCheckItem);
					}
					break;
				}
				case 10: {
					// 我的消息
					if (!m_textMyHintItem.moveMyHintFocus(nKeyDown)) {
						ShowUserInfoView(true, nCheckItem);
					}
					break;
				}
				}
			} else {

				int nNowControlItem = getNowControlFocusItem();
				int nFocus = getNextControlItem(nNowControlItem, nKeyDown);

				// LEFT and RIGHT swap the bottom panel to match the newly focused button; UP and
				// DOWN leave it as it is.
				if (nKeyDown == KeyEvent.KEYCODE_DPAD_LEFT
						|| nKeyDown == KeyEvent.KEYCODE_DPAD_RIGHT) {
					ShowOrHideUserInfoView(nFocus);
				}

				// DOWN on a panel tab leads back to the same tab through the table's self-link,
				// and that is how a panel is entered.
				if (nNowControlItem == nFocus
						&& nKeyDown == KeyEvent.KEYCODE_DPAD_DOWN) {
					switch (nNowControlItem) {
					case 9: {
						if (m_MyCollectViewInfo.m_arrVideoViewData.size() == 0) {
							return true;
						} else {
							m_bSubFocus = true;
							// Hides the top area and gives the grid its first DOWN, which puts
							// focus on the clear-all button.
							ShowUserInfoView(false, 5);
							m_MyCollectViewInfo.SetCheckItem(nKeyDown);
						}
						break;
					}
					case 10: {
						// 我的消息
						ShowUserInfoView(false, 6);
						// The call comes before m_bSubFocus is set, so it resets the panel to tab
						// 0 with nothing selected.
						m_textMyHintItem.moveMyHintFocus(nKeyDown);
						m_bSubFocus = true;
						break;
					}
					case 11: {

						ShowUpdateView();
						break;
					}
					}

				}

				// The highlight moves only when the key leads to a different item; old and new are
				// switched together so just one m_bFocus stays true.
				if (nFocus != -1) {
					if (nNowControlItem == nFocus) {
						return true;
					}
					m_itemEle[nNowControlItem].setFocus(false);
					m_itemEle[nFocus].setFocus(true);
				}

			}
		}

		return true;
	}

	/**
	 * Hides all four panels and then shows the one for index 8 to 11; any other index leaves every
	 * panel hidden.
	 */
	public void ShowOrHideUserInfoView(int nFocus) {
		TextView view = findViewById(R.id.user_info_id);
		view.setFocusable(true);
		view.requestFocus();

		m_vipView.m_llParent.setVisibility(View.GONE);
		m_MyCollectViewInfo.m_llParent.setVisibility(View.GONE);
		m_textMyHintItem.m_llParent.setVisibility(View.GONE);
		m_layoutUpdate.setVisibility(View.GONE);

		switch (nFocus) {
		case 8: {
			m_vipView.m_llParent.setVisibility(View.VISIBLE);
			break;
		}
		case 9: {
			m_MyCollectViewInfo.m_llParent.setVisibility(View.VISIBLE);
			break;
		}
		case 10: {
			m_textMyHintItem.m_llParent.setVisibility(View.VISIBLE);
			break;
		}
		case 11: {
			m_layoutUpdate.setVisibility(View.VISIBLE);
			break;
		}
		}
	}

	/**
	 * Login and card screens share request code 1, so onActivityResult handles both by the
	 * backString extra.
	 */
	public void showUserLoadView() {

		Intent _intent = new Intent(MyActivity.this, UserLoadActivity.class);
		startActivityForResult(_intent, 1);
	}

	public void showCdkChongZhiView() {
		Intent _cdkchongzhi = new Intent(MyActivity.this,
				CdkChongZhiActivity.class);
		startActivityForResult(_cdkchongzhi, 1);
	}

	/**
	 * Rounds to the nearest pixel. Example: 10 dip at density 1.5 gives 10*1.5+0.5 = 15.5, which
	 * truncates to 15.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * One navigable button: its view id, its neighbours for the four keys, and its normal and
	 * focused background images.
	 */
	public class ItemFous {
		public int[] m_nAspectID = new int[4];// 四个方向，0，1，2，3分别为上下左右
		public boolean m_bFocus;
		public int m_nID;// 自己的ID，对应的控件需要在xml里添加android:id="@+id/??????????"
		public int[] m_nImageID = new int[2];
		public View m_openView;

		/**
		 * The padding is read before the background changes and applied again after, because a new
		 * background drawable can replace the view's padding with its own.
		 */
		public void setFocus(boolean b) {
			if (b) {
				LinearLayout llbtn = findViewById(m_nID);
				int paddingTop1 = llbtn.getPaddingTop();
				int paddingLeft1 = llbtn.getPaddingLeft();
				int paddingRight1 = llbtn.getPaddingRight();
				int paddingBottom1 = llbtn.getPaddingBottom();
				llbtn.setBackgroundResource(m_nImageID[1]);
				llbtn.setPadding(paddingLeft1, paddingTop1, paddingRight1,
						paddingBottom1);
			} else {
				LinearLayout llbtn = findViewById(m_nID);
				int paddingTop1 = llbtn.getPaddingTop();
				int paddingLeft1 = llbtn.getPaddingLeft();
				int paddingRight1 = llbtn.getPaddingRight();
				int paddingBottom1 = llbtn.getPaddingBottom();
				llbtn.setBackgroundResource(m_nImageID[0]);
				llbtn.setPadding(paddingLeft1, paddingTop1, paddingRight1,
						paddingBottom1);
			}
			m_bFocus = b;
		}

	}

	// 获取当前焦点项
	public int getNowControlFocusItem() {
		// Returns the first index whose m_bFocus is set, or -1; changeControlFocus keeps exactly
		// one set.
		for (int n = 0; n < 12; n++) {
			if (m_itemEle[n].m_bFocus) {
				return n;
			}
		}
		return -1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		TextView view = findViewById(R.id.user_info_id);
		view.setFocusable(true);
		view.requestFocus();
	}

	/**
	 * Sends device brand, model, MAC address, push token, channel and error code. The text fields
	 * are URL-encoded but the token is appended as is, and a null token throws and is caught.
	 */
	public void postClientInfo(Object token,int err) {
		try {
			String str = "http://media-api.example/IFS/DataImport/ClientInfo.aspx"
					+ "?brand="
					+ URLEncoder.encode(Build.BRAND, "utf-8")
					+ "&model="
					+ URLEncoder.encode(Build.MODEL, "utf-8")
					+ "&token="
					+ token.toString() 
					+ "&sources="
					+ Common._app_channel
					+ "&mac="
					+ URLEncoder.encode(Common.getMacAddress(), "utf-8")
					+ "&err="
					+ err;
			getHttpJsonString(str, true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request code 1 carries the login or card screen's answer in the "backString" extra; whatever
	 * is not returned early ends by checking the user data again.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TextView view = findViewById(R.id.user_info_id);
		view.setFocusable(true);
		view.requestFocus();
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			bundle.getInt("back");
			bundle.getString("Out_trade_no").isEmpty();

		} else if (requestCode == 1) {
			// With no result intent the screen neither reloads nor closes.
			if (data == null) {
				return;
			}
			String strValue = data.getStringExtra("backString");

			// A login screen closed without a new login keeps this screen open only if a user ID
			// is already known; an empty, null or failure-marked ID closes it.
			if (strValue != null && strValue.indexOf("user_load_end") == 0) {
				if (m_isUserLoad.m_strUserID == null
						|| m_isUserLoad.m_strUserID.isEmpty()
						|| m_isUserLoad.m_strUserID.indexOf("获取失败") >= 0) {
					finish();
				}
				return;
			} else if (strValue != null && strValue.indexOf("user_load_ok") == 0) {

			} else if (strValue != null && strValue.indexOf("user_load_err") == 0) {
				finish();
				return;
			}

		}
		// Reached for "user_load_ok", for an unrecognised or missing backString, and for other
		// request codes. It starts a new user-data check, whose result arrives as m_nMsgUserLoad.
		m_isUserLoad.LinkServerGetUserData();

	}

	/**
	 * Fetches the three message lists on a worker thread and fills the panel's lists there, then
	 * posts m_msgGetMsgData. The handler draws tab 0 on success and closes the activity otherwise.
	 */
	public void getUserMsg() {

		new Thread() {
			@Override
			public void run() {
				try {

					String strUrl = "";
					strUrl = "https://media-api.example" + "/IFS/DataGet/PushMsg.ashx?uid="
							+ m_isUserLoad.m_strOpenID + "&sid="
							+ m_isUserLoad.m_strSessionID;

					JSONObject json = Common.getInstance().getHttpJson(strUrl);
					int nCode = json.getInt("code");
					JSONObject jsData = json.getJSONObject("data");

					if (nCode == 1) {
						// Only a code of 1 replaces the lists; with another code the old entries
						// stay and the handler closes the screen.
						m_textMyHintItem.ClearListData();

						// 推荐
						{
							MyHintItemInfo mhi = null;
							JSONArray arr = jsData.getJSONArray("ts");
							for (int n = 0; n < arr.length(); n++) {
								mhi = new MyHintItemInfo();
								mhi.strTitle = arr.getJSONObject(n).getString(
										"msgInfo");
								mhi.strTime = arr.getJSONObject(n).getString(
										"lDate");
								// Keeps only the text before the first "T". A date with no "T"
								// gives index -1, substring throws, and the catch below reports
								// failure.
								mhi.strTime = mhi.strTime.substring(0, mhi.strTime.indexOf("T"));
								m_textMyHintItem.m_arrInfoTuiJian.add(mhi);
							}
						}
						// 系统
						{
							MyHintItemInfo mhi = null;
							JSONArray arr = jsData.getJSONArray("sys");
							for (int n = 0; n < arr.length(); n++) {
								mhi = new MyHintItemInfo();
								mhi.strTitle = arr.getJSONObject(n).getString(
										"msgInfo");
								mhi.strTime = arr.getJSONObject(n).getString(
										"lDate");
								mhi.strTime = mhi.strTime.substring(0, mhi.strTime.indexOf("T"));
								m_textMyHintItem.m_arrInfoSys.add(mhi);
							}
						}
						// 充值
						{
							MyHintItemInfo mhi = null;
							JSONArray arr = jsData.getJSONArray("pay");
							for (int n = 0; n < arr.length(); n++) {
								mhi = new MyHintItemInfo();
								mhi.strTitle = arr.getJSONObject(n).getString(
										"caption");
								mhi.strTime = arr.getJSONObject(n).getString(
										"cdate");
								mhi.strTime = mhi.strTime.substring(0, mhi.strTime.indexOf("T"));
								m_textMyHintItem.m_arrInfoChongZhi.add(mhi);
							}
						}

					}
					// Posted for every code the server returns; arg1 carries the code itself, so
					// any value other than 1 counts as failure in the handler.
					Message message = Message.obtain();
					message.what = m_msgGetMsgData;
					message.obj = "ok";
					message.arg1 = nCode;
					m_handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including missing JSON keys, posts code 0 with the exception
					// text as the toast.
					Message message = Message.obtain();
					message.what = m_msgGetMsgData;
					message.obj = e.toString();
					message.arg1 = 0;
					m_handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Draws the current page at once, then downloads on a worker thread the bitmaps still missing
	 * for the twelve visible entries and posts m_msgGetShouCangTuPian so that RefList redraws with
	 * them.
	 */
	public void getListImage() {
		m_MyCollectViewInfo.RefList();
		new Thread() {
			@Override
			public void run() {
				try {
					int nDataCount = m_MyCollectViewInfo.m_arrVideoViewData
							.size();
					// The visible window is read when the thread runs, so it covers whatever page
					// is current at that moment.
					int nStartDataItem = m_MyCollectViewInfo.m_nPage * 6;
					Bitmap bmp = null;
					for (int n = 0; n < 12; n++) {
						if (n + nStartDataItem >= nDataCount) {
							break;
						}
						if (m_MyCollectViewInfo.m_arrVideoViewData.get(
								n + nStartDataItem).m_bmpBack == null) {
							bmp = returnBitMap(m_MyCollectViewInfo.m_arrVideoViewData
									.get(n + nStartDataItem).m_strImageUrl);
							// When the first URL yields no bitmap the base URL is tried. If both
							// fail, m_bmpBack stays null and the next call tries again.
							if (bmp == null) {
								bmp = returnBitMap(m_MyCollectViewInfo.m_arrVideoViewData
										.get(n + nStartDataItem).m_strBaseImageUrl);
							}
							m_MyCollectViewInfo.m_arrVideoViewData.get(
									n + nStartDataItem).m_bmpBack = bmp;
						}
					}
					// Any exception ends the thread without posting, so the redraw with pictures
					// never happens for that attempt.
					Message message = Message.obtain();
					message.what = m_msgGetShouCangTuPian;
					message.arg1 = 1;
					m_handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Removes the collection one entry at a time, one request per entry ID, on a worker thread,
	 * and reports through m_msgClearData.
	 */
	public void ClearUserData() {
		new Thread() {
			@Override
			public void run() {
				try {

					String strUrl = "";
					for (int n = 0; n < m_MyCollectViewInfo.m_arrVideoViewData
							.size(); n++) {

						strUrl = "https://media-api.example" + "/IFS/DataGet/CusRss.ashx?uid="
								+ m_isUserLoad.m_strOpenID + "&sid="
								+ m_isUserLoad.m_strSessionID + "&v="
								+ m_MyCollectViewInfo.m_arrVideoViewData.get(n).m_strID;

						JSONObject json = Common.getInstance().getHttpJson(
								strUrl);
						// The first entry the server refuses stops the loop and posts the server's
						// code and "data" text; entries removed before it stay removed.
						if (json.getInt("code") != 1) {
							Message message = Message.obtain();
							message.what = m_msgClearData;
							message.obj = json.getString("data");
							message.arg1 = json.getInt("code");
							m_handler.sendMessage(message);
							return;
						}
					}
					// All removals succeeded. obj stays unset because the handler only reads it on
					// failure, and success triggers a reload.
					Message message = Message.obtain();
					message.what = m_msgClearData;
					message.arg1 = 1;
					m_handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = m_msgClearData;
					message.obj = "清空失败!";
					message.arg1 = 0;
					m_handler.sendMessage(message);
				}

			}
		}.start();
	}

	/**
	 * Fetches the collection on a worker thread and hands the new list to the handler. A code
	 * other than 1 posts nothing, so the shown list is left as it was.
	 */
	public void getUserData() {
		new Thread() {
			@Override
			public void run() {
				try {

					String strUrl = "";
					strUrl = "https://media-api.example" + "/IFS/DataGet/CusRss.ashx?uid="
							+ m_isUserLoad.m_strOpenID + "&sid="
							+ m_isUserLoad.m_strSessionID;

					JSONObject json = Common.getInstance().getHttpJson(strUrl);
					// The new list is built here and put in place on the main thread, where the
					// pages and the image thread read it.
					List<VideoViewData> arrVideoViewData = new ArrayList<VideoViewData>();
					int nCode = json.getInt("code");
					if (nCode == 1) {
						JSONArray arr = json.getJSONArray("data");
						for (int n = 0; n < arr.length(); n++) {
							VideoViewData videoViewData = new VideoViewData();
							JSONObject jo = arr.getJSONObject(n);
							videoViewData.m_strID = jo.getString("tvid");
							videoViewData.m_strName = jo.getString("name");
							videoViewData.m_strPingFen = jo.getString("pingfen");
							videoViewData.m_strBaseImageUrl = jo
									.getString("picbase");
							// Entries keep both picture URLs: the one built from Common._url_img
							// and piclocal is tried first, and "picbase" is kept as the fallback.
							videoViewData.m_strImageUrl = Common._url_img;
							videoViewData.m_strImageUrl += jo
									.getString("piclocal");
							videoViewData.m_bmpBack = null;
							arrVideoViewData.add(videoViewData);
						}

						Message message = Message.obtain();
						message.what = m_msgGetShouCangData;
						message.arg1 = nCode;
						message.obj = arrVideoViewData;
						m_handler.sendMessage(message);
						return;
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, such as a missing field, posts code 0, and the handler
					// empties the grid.
					Message message = Message.obtain();
					message.what = m_msgGetShouCangData;
					message.arg1 = 0;
					m_handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Blocks while downloading and decoding one image, so it is only called from worker threads.
	 * It returns null on a bad URL, an I/O error, or data that BitmapFactory cannot decode.
	 */
	public Bitmap returnBitMap(String url) {
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;

	}

}
