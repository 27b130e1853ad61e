/*
 * Lets the user enter a camera UID and password, fill the UID from a local network search, a QR
 * scan or the search-results popup, and then test the connection before going on to
 * KaSetWifiActivity. On "next", onClick rejects empty fields and UIDs already stored by CameraDao,
 * then reconnectcamera connects the static mycamera and arms a 10-second check. Camera callbacks
 * run off the main thread and forward each event as a Message to handler, which records the latest
 * status in statue. When the check fires, statue decides between opening the Wi-Fi screen and
 * showing an error toast. The search runs on a worker thread, and updateListHandler shows its
 * results after SEARCH_TIME.
 */
package cn.by88990.smarthome.tutk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.SearchListAdapter;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.bo.OCamera;
import cn.by88990.smarthome.dao.CameraDao;
import cn.by88990.smarthome.tutk.bo.MyCamera;
import cn.by88990.smarthome.util.PopupWindowUtil;
import cn.by88990.smarthome.util.PromptPopUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;

import com.Zxing.Demo.CaptureActivity;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.Timer;
import java.util.TimerTask;

public class KaUrlEditActivity extends Activity implements OnClickListener,IRegisterIOTCListener {
	
	
	private EditText editDID;
	private EditText editPwd;
	private LinearLayout camera_search_btn;
	private LinearLayout camera_scan_btn;
	private ImageView right_tv;
	private ImageView back_iv;
	private Context context;
	private LinearLayout nexttype;
	private PopupWindow popupWindow;
	/**
	 * Static, so the connected camera stays reachable after this screen closes; after a status-2
	 * result its listener is removed but it stays connected.
	 */
	public static MyCamera mycamera;
	private CameraDao cameraDao;
	private TextView title_tv;
	private LinearLayout progressbar;
	private Handler handler;
	/**
	 * Last status code taken from a session or channel callback; reconnectcamera resets it to -1,
	 * so an earlier attempt's status never decides a new one.
	 */
	private int statue;
	/**
	 * Set once KaSetWifiActivity has been opened, so a repeated -11 check cannot open it a second
	 * time; reset on each "next" press.
	 */
	private boolean isend = false;
	private SkinSettingManager mSettingManager;
	private LinearLayout[] layout;
	private int[] layouts = { 
			R.id.background_ll,
			};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		context = this;
		setContentView(R.layout.kaurledit_layout);
		 // The adapter exists before any click, because both the search thread and the results
		 // popup read it.
		 listAdapter = new SearchListAdapter(this);
		 progressbar = (LinearLayout) findViewById(R.id.progressbar);
		cameraDao = new CameraDao(context);
		initLayout();
	}
	@Override
	protected void onResume() {
		
		// Skins are reapplied on every resume, so a skin changed on another screen shows when the
		// user returns.
		layout = new LinearLayout[layouts.length];
		for(int i = 0 ; i< layouts.length ;i++){
			layout[i] = (LinearLayout) findViewById(layouts[i]);
			mSettingManager=new SkinSettingManager(this,layout[i]);
			mSettingManager.initSkins();
		}
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// Only an extra "clear" equal to 1 empties both fields; a missing extra reads as -1
			// and leaves them unchanged.
			int clear = intent.getIntExtra("clear", -1);
			Log.e("KaUrlEditActivity", "KaUrlEditActivity"
					+ String.valueOf(clear));
			if (clear == 1) {
				editDID.setText("");
				editPwd.setText("");
				editDID.requestFocus();// 获取焦点
			}
		}
		
	}

	/**
	 * 初始化控件
	 */
	private void initLayout() {
		editDID = (EditText) findViewById(R.id.editDID);
		editPwd = (EditText) findViewById(R.id.editPwd);
		camera_search_btn = (LinearLayout) findViewById(R.id.camera_search_btn);
		camera_scan_btn = (LinearLayout) findViewById(R.id.camera_scan_btn);
		camera_search_btn.setOnClickListener(this);
		camera_scan_btn.setOnClickListener(this);
		right_tv = (ImageView) findViewById(R.id.right_tv);
		right_tv.setVisibility(View.INVISIBLE);
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.New_Camera);
		nexttype = (LinearLayout) findViewById(R.id.nexttype);
		nexttype.setOnClickListener(this);

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code picks the branch and the request code is not checked: RESULT_OK
		// fills the UID from "id", while result code 1 fills it from "return" and moves focus to
		// the password.
		if (resultCode == RESULT_OK) {
			editDID.setText(data.getStringExtra("id"));
		}
		if (resultCode == 1) {
			editDID.setText(data.getStringExtra("return"));
			editPwd.requestFocus();
		}
	}

	/**
	 * The listener is registered before connect, so the first session callbacks already reach
	 * handler; the four IO control requests are sent on the default channel straight after start.
	 */
	private void reconnectcamera(String uid, String pwd) {
		if (mycamera != null) {
			mycamera.disconnect();
		}
		mycamera = null;
		// The account name is fixed to "admin"; only the UID and password come from the form.
		mycamera = new MyCamera("", uid, "admin", pwd);
		mycamera.registerIOTCListener(this);
		mycamera.connect(mycamera.getUID());
		mycamera.start(Camera.DEFAULT_AV_CHANNEL, mycamera.getmAcc(),
				mycamera.getPassword());
		mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
		mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
		mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
		statue = -1;
		// 10秒后根据最后的连接状态处理结果
		handler.sendEmptyMessageDelayed(-11, 10000);
	}

	private Timer timer;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	private ImageView imageView5;
	private int number;
	/**
	 * Runs on the main thread and receives the counts 0 to 4 posted by the timer, one per dot.
	 */
	private Handler mmhandler = new Handler() {
		public void handleMessage(Message msg) {
			initImageAnima(msg.what);
		}
	};

	/**
	 * 显示搜索结果弹窗
	 */
	private void showSearchPop() {
		PromptPopUtil.getInstance().showSearchPop(this, listAdapter,
				new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						PromptPopUtil.getInstance().dismissPop();
						final String strDID = (String) listAdapter
								.getItemContent(position).get("cameraid");
						editDID.setText(strDID);
						editDID.setSelection(editDID.getText().toString()
								.length());

					}
				},new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						PromptPopUtil.getInstance().dismissPop();
						startSearch();
					}
				});
	}

	/**
	 * 开始搜索对话框
	 */
	private void startSearch() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.point_anim, null);
		// The popup and its five dots are built only once and then reused by later searches.
		if (popupWindow == null) {
			// 开始搜索设备
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {

				}
			});
			PopupWindowUtil.initPopup(popupWindow,context.getResources()
					.getDrawable(R.drawable.black_bg));
			imageView1 = (ImageView) view.findViewById(R.id.point_1);
			imageView2 = (ImageView) view.findViewById(R.id.point_2);
			imageView3 = (ImageView) view.findViewById(R.id.point_3);
			imageView4 = (ImageView) view.findViewById(R.id.point_4);
			imageView5 = (ImageView) view.findViewById(R.id.point_5);
			TextView loading_tv = (TextView) view.findViewById(R.id.loading_tv);
			loading_tv.setText("");
		}
		// Every search restarts the animation with only the first dot shown.
		imageView2.setVisibility(View.INVISIBLE);
		imageView3.setVisibility(View.INVISIBLE);
		imageView4.setVisibility(View.INVISIBLE);
		imageView5.setVisibility(View.INVISIBLE);
		number = 0;
		timer = new Timer(); // 设置一个定时器
		// The task fires every 200 ms starting at once, so the dots appear at 0, 200, 400, 600 and
		// 800 ms; initImageAnima cancels the timer at count 4.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mmhandler.sendEmptyMessage(number);
				number++;
			}
		}, 0, 200);

		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		new Thread(new StartPPPPThread()).start();
		// The result popup is triggered after SEARCH_TIME (3000 ms) and shows whatever the adapter
		// holds at that moment.
		updateListHandler.postDelayed(updateThread, SEARCH_TIME);
	}

	/**
	 * Scales the view from 0 to 1.2 about its centre over 800 ms, reversing forever, which makes
	 * the dot pulse.
	 */
	private void alpha_vtog(View v) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1.2f, 0, 1.2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(800);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		v.setAnimation(scaleAnimation);
		v.startAnimation(scaleAnimation);
	}

	/**
	 * Count i makes dot i+1 visible and starts its pulse; counts above 4 do nothing.
	 */
	private void initImageAnima(int i) {
		switch (i) {
		case 0:
			alpha_vtog(imageView1);
			break;
		case 1:
			imageView2.setVisibility(View.VISIBLE);
			alpha_vtog(imageView2);
			break;
		case 2:
			imageView3.setVisibility(View.VISIBLE);
			alpha_vtog(imageView3);
			break;
		case 3:
			imageView4.setVisibility(View.VISIBLE);
			alpha_vtog(imageView4);
			break;
		case 4:
			imageView5.setVisibility(View.VISIBLE);
			alpha_vtog(imageView5);
			timer.cancel();
			timer = null;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.nexttype:
			String uid = editDID.getText().toString();
			String pwd = editPwd.getText().toString();
			// Both fields must be non-empty, and the UID must not already be saved, before any
			// connection is tried.
			if (uid != null && !uid.equals("")) {
				if (pwd != null && !pwd.equals("")) {
					OCamera cameratemp = cameraDao.selCameraByUid(uid);
					if(cameratemp != null) {
						ToastUtil.show(KaUrlEditActivity.this, R.string.uid_repeat_error,
								Toast.LENGTH_LONG);
						break;
					} else {
						progressbar.setVisibility(View.VISIBLE);
						isend = false;
						reconnectcamera(uid, pwd);
					}
				} else {
					ToastUtil.show(context, getString(R.string.input_pwd),
							Toast.LENGTH_SHORT);
				}
			} else {
				ToastUtil.show(context, getString(R.string.enter_id),
						Toast.LENGTH_SHORT);
			}
			break;
		case R.id.camera_search_btn:
			//搜索局域网
			if(!isSearched){
				isSearched = true;
				startSearch();
			}else {
				showSearchPop();
			}
			break;
		case R.id.camera_scan_btn:
			//二维码扫描
			Intent intent = new Intent(context, CaptureActivity.class);
			startActivityForResult(intent, 1000);
			break;
		}
	}

	/**
	 * The handler calls these hooks for matching failure statuses; here they do nothing.
	 */
	protected void CONNECTION_STATE_CONNECTING(boolean Status) {

	}

	protected void CONNECTION_STATE_CONNECTED(boolean Status,String UID) {
		
	}

	protected void CONNECTION_STATE_DISCONNECTED(boolean Status) {
		
	}

	protected void CONNECTION_STATE_UNKNOWN_DEVICE(boolean Status) {
		
	}

	protected void CONNECTION_STATE_WRONG_PASSWORD(boolean Status) {

	}
	
	protected void CONNECTION_STATE_TIMEOUT(boolean Status) {
		
	}
	
	protected void CONNECTION_STATE_CONNECT_FAILED(boolean Status) {
		
	}
	/**
	 * Called on the camera's thread, so the channel result is packed into a Bundle and handed to
	 * handler, with resultCode as the message code.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {
		Bundle bd = new Bundle();
		bd.putString("requestDevice",((MyCamera) camera).getUUID());
        bd.putString("uid", ((MyCamera) camera).getUID());
        bd.putInt("sessionChannel", sessionChannel);
        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bd);
        handler.sendMessage(msg);
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel,
			Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		// Same forwarding as the channel callback, but the message code is the IO control type and
		// the raw payload travels under "data".
		Bundle bd = new Bundle();
		bd.putString("requestDevice",((MyCamera) camera).getUUID());
        bd.putString("uid", ((MyCamera) camera).getUID());
        bd.putInt("sessionChannel", sessionChannel);
        bd.putByteArray("data", data);
        Message msg = handler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bd);
        handler.sendMessage(msg);
	}

	private static final int SEARCH_TIME = 3000;
	private boolean isSearched;
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Bundle bd = new Bundle();
		bd.putString("requestDevice",((MyCamera) camera).getUUID());
        bd.putString("uid", ((MyCamera) camera).getUID());
        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bd);
        handler.sendMessage(msg);
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera,
			int sessionChannel, byte[] buf, int length, int pFrmInfoBuf,
			byte[] buffer, boolean outBufSizeFlag,
			int outputBufSize) {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pending result check or search list would run on the closed screen; a camera still
		// reporting here was not handed on to KaSetWifiActivity, so its connection ends.
		handler.removeMessages(-11);
		updateListHandler.removeCallbacks(updateThread);
		if (mycamera != null && mycamera.unregisterIOTCListener(this)) {
			mycamera.disconnect();
		}
		// Removes this screen from the AppManager list it joined in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}
	private final String TAG = "KaUrlEditActivity";
	/**
	 * Camera.SearchLAN blocks, so it runs on a worker thread; the adapter is emptied first, so a
	 * search that finds nothing leaves it empty.
	 */
	class StartPPPPThread implements Runnable 
	{

		@Override
		public void run() {
			st_LanSearchInfo[]  arrResp = Camera.SearchLAN();
			listAdapter.ClearAll();
			if(arrResp==null||arrResp.length<=0)
			{
				return;
			}
			Log.e(TAG, String.valueOf(arrResp.length));
			for(st_LanSearchInfo resp : arrResp)
			{
				// Each UID byte array is turned into a String with the platform charset and
				// trimmed of padding spaces; name and second field stay empty.
				listAdapter.AddCamera("", "", new String(resp.UID).trim());
			}
			
		}
	}
	private SearchListAdapter listAdapter = null;
	/**
	 * Message 1 ends a search: it closes the dot animation and refreshes the list, then shows the
	 * results or, when nothing was found, a toast that also lets the next press search again.
	 */
	Handler updateListHandler = new Handler()
    {
        @Override
        public void handleMessage(@SuppressWarnings("NullableProblems") Message msg) 
        {
            switch(msg.what)
            {
	            case 1: {
	                popupWindow.dismiss();
	               
	                listAdapter.notifyDataSetChanged();
	                if(listAdapter.getCount() > 0) {
	                	showSearchPop();
	                } else {
	                	 Toast.makeText(KaUrlEditActivity.this, getResources().getString(R.string.add_search_no),
	                             Toast.LENGTH_LONG).show();
	                	 isSearched = false;
	                }
	                break;
	            }
            }
        }
    };
	/**
	 * Posted with a SEARCH_TIME delay by startSearch; it only sends message 1 to
	 * updateListHandler.
	 */
	Runnable updateThread = new Runnable()
	{
	    public void run()
	    {
	        //send message
	        Message msg = updateListHandler.obtainMessage();
	        msg.what=1;
	        updateListHandler.sendMessage(msg);
	    }
	};
	@SuppressLint("HandlerLeak")
	public KaUrlEditActivity() {
		
		// Built in the constructor, so it already exists before any camera callback or
		// reconnectcamera uses it.
		handler = new Handler() {
			@SuppressWarnings("static-access")
			public void handleMessage(Message msg) {
				Bundle bd = msg.getData();
				String requestDevice = bd.getString("requestDevice");
				String uid = bd.getString("uid");
				byte[] data = bd.getByteArray("data");
				// Messages are ignored while no camera has been created.
				if ((mycamera != null)) {
					Log.e(TAG, "statue" + String.valueOf(msg.what));
					// The cases have no break and fall through, so every code from 1 to 6 or 8
					// ends with statue equal to msg.what; e.g. what = 5 runs into case 8 and
					// leaves statue at 5, and what = 1 falls into case 2 and leaves 1.
					switch (msg.what) {
					case 1: {
					}
					case 2: {
						statue = msg.what;
					}
					case 4: {
						statue = msg.what;
					}
					case 3: {
						statue = msg.what;
					}
					case 6: {
						statue = msg.what;
					}
					case 5: {
						statue = msg.what;
					}
					case 8: {
						statue = msg.what;
					}
					}
					// At the deadline only statuses 2, 3, 4, 5, 6 and 8 act; -1, 1 or any other
					// value just hides the progress bar without a toast.
					if (msg.what == -11) {
						progressbar.setVisibility(View.GONE);
						Log.e(TAG, "msg.what=========>" + String.valueOf(statue));
						switch (statue) {
						// Success: the status is stored on the camera and this screen stops
						// listening, which also makes onDestroy leave the connection open for the
						// next screen.
						case 2: 
							if (!isend) {
								mycamera.setStatus(statue);
								mycamera.unregisterIOTCListener(KaUrlEditActivity.this);
								Intent kasetintent = new Intent(
										KaUrlEditActivity.this,
										KaSetWifiActivity.class);
								startActivity(kasetintent);
								isend = true;
								handler.removeMessages(-11);
							}
							break;
						case 3:
							//error
							progressbar.setVisibility(View.GONE);
							ToastUtil.show(context, getString(R.string.camera_fail),
									Toast.LENGTH_SHORT);
							handler.removeMessages(-11);
							CONNECTION_STATE_DISCONNECTED(true);
							break;
						case 4: {
							progressbar.setVisibility(View.GONE);
							ToastUtil.show(context, getString(R.string.camera_fail),
									Toast.LENGTH_SHORT);
							handler.removeMessages(-11);
							break;
						}
						case 5:
							progressbar.setVisibility(View.GONE);
							ToastUtil.show(context, getString(R.string.camera_error),
									Toast.LENGTH_SHORT);
							handler.removeMessages(-11);
							CONNECTION_STATE_WRONG_PASSWORD(true);
							break;
						case 6:
							progressbar.setVisibility(View.GONE);
							ToastUtil.show(context, getString(R.string.camera_outtime),
									Toast.LENGTH_SHORT);
							handler.removeMessages(-11);
							CONNECTION_STATE_TIMEOUT(true);
							break;
						case 8:
							progressbar.setVisibility(View.GONE);
							ToastUtil.show(context, getString(R.string.camera_fail), Toast.LENGTH_SHORT);
							CONNECTION_STATE_CONNECT_FAILED(true);
							handler.removeMessages(-11);
							break;
						}
					}
					super.handleMessage(msg);
				}
			}
		};
	}
}
