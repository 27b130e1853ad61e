/*
 * Lists the stored cameras of type 6, connects each one through the TUTK IOTC library, and turns
 * the library's callbacks into status text and event notifications. onCreate reads camera rows
 * from CameraDao into two parallel static lists: MyCamera objects for the adapter, and CDeviceInfo
 * records for status and navigation. It connects each camera and asks it for stream, device, audio
 * and timezone info, and onResume retries any camera whose status is failed, disconnected or wrong
 * password. The receive callbacks pack their arguments into a Bundle and post it to a Handler,
 * which updates both lists and the adapter. Item taps open live view, the row's more button opens
 * a dialog whose buttons lead to the event list, the edit screen or the gallery, and onDestroy
 * disconnects everything and nulls the static lists, which the next onCreate rebuilds.
 */
package cn.by88990.smarthome.fragment;

import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ;
import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP;
import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EVENT_REPORT;
import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP;
import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ;
import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ;
import static com.tutk.IOTC.AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.activity.MainActivity;
import cn.by88990.smarthome.dao.CameraDao;
import cn.by88990.smarthome.tutk.EditCDeviceActivity;
import cn.by88990.smarthome.tutk.EventListActivity;
import cn.by88990.smarthome.tutk.GridViewGalleryActivity;
import cn.by88990.smarthome.tutk.NewLiveViewActivity;
import cn.by88990.smarthome.tutk.TutkCameraAdapter;
import cn.by88990.smarthome.tutk.Tutk_Setting_custom_Dialog;
import cn.by88990.smarthome.tutk.bo.CDeviceInfo;
import cn.by88990.smarthome.tutk.bo.DBTutkCamera;
import cn.by88990.smarthome.tutk.bo.MyCamera;
import cn.by88990.smarthome.util.PhoneTool;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as the IOTC listener for every camera it creates, the item-click listener of the camera
 * list, and the receiver of the settings dialog's button callbacks.
 */
public class SecurityFragment extends Fragment implements IRegisterIOTCListener,View.OnClickListener,AdapterView.OnItemClickListener,Tutk_Setting_custom_Dialog.On_Dialog_button_click_Listener{
	private final String TAG = "SecurityFragment";
	public final static boolean SupportEasyWiFiSetting = true;
	public final static boolean SupportMultiPage = false;
	public final static boolean SupportOnDropbox = true;
	
	public static boolean noResetWiFi = true;
	/**
	 * Request codes shared with other screens; here only REQUEST_CODE_CAMERA_EDIT is used, as the
	 * code for the edit screen started from btn_set_click.
	 */
	public static  final int REQUEST_CODE_CAMERA_ADD             = 0;
	public static  final int REQUEST_CODE_CAMERA_VIEW            = 1;
	public static  final int REQUEST_CODE_CAMERA_EDIT            = 2;
	public static  final int REQUEST_CODE_CAMERA_HISTORY         = 3;
	public static  final int REQUEST_CODE_CAMERA_SELECT_MONITOR  = 4;  
	public static  final int REQUEST_CODE_CAMERA_EDIT_DATA_OK    = 5; 
	public static  final int REQUEST_CODE_CAMERA_EDIT_DELETE_OK  = 1;
	private static final int REQUEST_CODE_Dropbox_SETTING        = 6;
	public static  final int REQUEST_CODE_LOGIN                  = 7;
	public static  final int REQUEST_CODE_LOGIN_QUIT             = 8;
	public static  final int REQUEST_CODE_SWITCH_CODEC           = 9;
	private static final int idCmd_AddCamera 					 = 7000;
	private static final int idCmd_LiveView	 					 = 7001;

	public static int nShowMessageCount = 0;
	/**
	 * Cameras shown by the adapter; initcameras builds it in step with DeviceList, so index i of
	 * each list describes the same camera, and onItemClick and the dialog callbacks rely on that
	 * alignment.
	 */
	public static List<MyCamera> CameraList = new ArrayList<MyCamera>();
	/**
	 * Per-camera records with the UID, UUID, nickname, account, status text and online flag; the
	 * handler finds entries by UUID and the click handlers find them by list position.
	 */
	public static List<CDeviceInfo> DeviceList = Collections.synchronizedList(new ArrayList<CDeviceInfo>());
	/**
	 * Set to the live fragment in onCreate and cleared in quit only if it still points to this
	 * instance, so other code can reach the current listener through the static getter.
	 */
	public static IRegisterIOTCListener IRegisterIOTCListener = null;
	
	private Context context;
	private View view;
	private CameraDao cameradao;
	private List<DBTutkCamera>dbtutkcameralists;
	public TutkCameraAdapter tutkcameradapter;
	private ListView camera_lv;
	private TextView title_content;
	private ImageView rightMenu;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.security_layout, null);
		title_content=(TextView)view.findViewById(R.id.title_content);
		title_content=(TextView)view.findViewById(R.id.title_content);
		title_content.setText(R.string.monitoring);
		rightMenu=(ImageView)view.findViewById(R.id.rightMenu);
		// The host activity is cast to MainActivity, so this fragment must be placed in that
		// activity for the menu button to work.
		rightMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (getActivity() !=null) {
					((MainActivity)getActivity()).showLeftOrRightMenu(1);
				}
			}
		});
		camera_lv=(ListView)view.findViewById(R.id.camera_lv);
		// initadapter relies on context, which onCreate sets; Android runs onCreate before
		// onCreateView, so it is ready here.
		initadapter();
		Log.e("SecurityFragment", "onCreateview");
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context must be set before initcameras, because CameraDao and the adapter are both built
		// from it.
		context=getActivity();
		initcameras();
		IRegisterIOTCListener = this;
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "SecurityFragment---->onResume");
		// Reconnecting first and then refreshing lets the list show the stored or updated status
		// of each camera every time the fragment comes back to the foreground.
		reconnectcamera();
		tutkcameradapter.refresh(CameraList);
	}
	public static IRegisterIOTCListener getMultiViewActivityIRegisterIOTCListener(){
		return IRegisterIOTCListener;
	}
	/**
	 * Only cameras in the failed, disconnected or wrong-password states are retried; connecting,
	 * online, timeout and unknown-device cameras are left alone.
	 */
	private void reconnectcamera(){
		for (int i = 0; i < CameraList.size(); i++) {
			MyCamera mycamera=CameraList.get(i);
			if (mycamera.getStatus()==CONNECT_STATUS_CONNECT_FAILED||mycamera.getStatus()==CONNECT_STATUS_DISCONNECTED||mycamera.getStatus()==CONNECT_STATUS_WRONG_PASSWORD) {
				// The old session is torn down before connect and start are called again with the
				// camera's own UID, account and password, and the same four info requests as
				// initcameras are sent; the extra raw IOCtrl and LastAudioMode setting are not
				// repeated.
				mycamera.disconnect();
				mycamera.registerIOTCListener(this);
				mycamera.connect(mycamera.getUID());
				mycamera.start(0, mycamera.getmAcc(),mycamera.getPassword());
				mycamera.sendIOCtrl(0, IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
				mycamera.sendIOCtrl(0, IOTYPE_USER_IPCAM_DEVINFO_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
				mycamera.sendIOCtrl(0, IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
				mycamera.sendIOCtrl(0, IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ,
						AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
			}
		}
	}
	
	/**
	 * Builds the adapter over the static CameraList with TutkMoreclick as the handler for each
	 * row's more button, then wires the list view.
	 */
	private void initadapter(){
		tutkcameradapter = new TutkCameraAdapter(CameraList, context,
				new TutkMoreclick());
		
		// Scales an 18-unit divider by the second value from PhoneTool.getViewWandH over 1136 with
		// integer division; for a value of 1920, 18*1920 = 34560 and 34560/1136 gives 30.
		int paddingLR = 18*PhoneTool.getViewWandH((Activity)context)[1]/1136;
		camera_lv.setDividerHeight(paddingLR);
        camera_lv.setAdapter(tutkcameradapter);
        camera_lv.setOnItemClickListener(this);
	}
	
	/**
	 * Decodes a stored snapshot at half size using getBitmapOptions(2); BitmapFactory returns null
	 * if the bytes are not a decodable image.
	 */
	public Bitmap getBitmapFromByteArray(byte[] byts) {
		InputStream is = new ByteArrayInputStream(byts);
        return BitmapFactory.decodeStream(is, null, getBitmapOptions(2));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tearing down on onDestroy ends the camera sessions and the static lists together with
		// the fragment.
		quit();
	}
	
	/**
	 * Posts a system notification for a camera event; tapping it opens EventListActivity with the
	 * same dev_uid, dev_uuid, nickname, channel and account extras that the dialog's event button
	 * passes.
	 */
	private void showNotification(CDeviceInfo dev, int camChannel, int evtType, long evtTime)
	{
		try
		{
			NotificationManager nm = (NotificationManager) getActivity().getSystemService(getActivity().NOTIFICATION_SERVICE);
			Bundle bundle = new Bundle();
			bundle.putString("dev_uuid", dev.UUID);
			bundle.putString("dev_uid", dev.UID);
			bundle.putString("dev_nickname", dev.NickName);
			bundle.putInt("camera_channel", camChannel);
			bundle.putString("view_acc", dev.View_Account);
			bundle.putString("view_pwd", dev.View_Password);
			
			Intent intent = new Intent(getActivity(), EventListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(bundle);
			
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
			// extras, so the notification always opens the event list of the camera that reported
			// last.
			PendingIntent pIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	        
	        Calendar myCal = Calendar.getInstance();
	        myCal.setTimeZone(TimeZone.getDefault());
	        // The notification's timestamp is the camera's event time converted to millis, not the
	        // time the report arrived.
	        myCal.setTimeInMillis(evtTime);
	        myCal.add(Calendar.MONTH, 0);		        
		        
	        Notification n = new Notification(R.drawable.bylogo, 
	        		String.format(getText(R.string.ntfIncomingEvent).toString(), dev.NickName), myCal.getTimeInMillis());
	        // FLAG_AUTO_CANCEL removes the notification when it is tapped.
	        n.flags |= Notification.FLAG_AUTO_CANCEL;
	        n.flags |= Notification.FLAG_NO_CLEAR;
			n.defaults = Notification.DEFAULT_ALL;
	        
			// The second line uses a fixed event label, so evtType does not change the text shown.
			n.setLatestEventInfo(getActivity(), 
					String.format(getText(R.string.ntfIncomingEvent).toString(), dev.NickName), 
					String.format(getText(R.string.ntfLastEventIs).toString(), "移动侦测"), 
					pIntent);
		
			// A fixed id of 1 means each new event replaces the previous notification instead of
			// stacking.
			nm.notify(1, n);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	
		
	/**
	 * Values the handler compares with msg.what; a what in this set is treated as a connection
	 * status from a session or channel callback, and any other value as an IOCtrl message type.
	 */
	private final static int CONNECT_STATUS_CONNECTING = 1;
    private final static int CONNECT_STATUS_ONLINE = 2;
    private final static int CONNECT_STATUS_DISCONNECTED = 3;
    private final static int CONNECT_STATUS_UNKNOWN_DEVICE = 4;
    private final static int CONNECT_STATUS_WRONG_PASSWORD  = 5;
    private final static int CONNECT_STATUS_TIMEOUT  = 6;
    
    private final static int CONNECT_STATUS_CONNECT_FAILED = 8;

		
	/**
	 * Disconnects and unregisters every camera, drops queued handler messages, releases the
	 * library with MyCamera.uninit, and empties and nulls both static lists.
	 */
	private void quit() {
		for (MyCamera camera : CameraList) {
			camera.disconnect();
			camera.unregisterIOTCListener(this);
		}
		// Removing pending messages first stops the handler from running against the lists after
		// they are set to null just below.
		handler.removeCallbacksAndMessages(null);
		if (IRegisterIOTCListener == this) {
			IRegisterIOTCListener = null;
		}
		MyCamera.uninit();
		
		CameraList.clear();
		// Setting the lists to null is why initcameras checks for null and recreates both lists.
		CameraList = null;
		
		DeviceList.clear();
		DeviceList = null;
	}

	

	
	/**
	 * Static helper that shows a simple alert; the positive button has no action of its own, so
	 * pressing it only dismisses the dialog.
	 */
	public static void showAlert(Context context,
			CharSequence title, CharSequence message,
			CharSequence btnTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(btnTitle, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,
					int which) {

			}
		}).show();
	}
	/**
	 * The dialog reports its buttons to this fragment through set_button_click_Listener(this), so
	 * its clicks arrive in btn_event_click, btn_set_click, btn_photo_click and cancel_click.
	 */
	private void create_dialog(Tutk_Setting_custom_Dialog.On_Dialog_button_click_Listener _On_button_click_Listener,int index,boolean device_online){
		Tutk_Setting_custom_Dialog Multi_Setting_custom_Dialog = new Tutk_Setting_custom_Dialog(getActivity(),index,device_online);
		Multi_Setting_custom_Dialog.set_button_click_Listener(this);
		Multi_Setting_custom_Dialog.getWindow().setWindowAnimations(
				R.style.setting_dailog_animstyle);
		Multi_Setting_custom_Dialog.show();
	}
	
	/**
	 * Builds decode options; with inSampleSize = 2, a 640x480 snapshot decodes to 320x240, a
	 * quarter of the pixels.
	 */
	public BitmapFactory.Options getBitmapOptions(int scale){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = scale;
		
		try
		{
			// The inNativeAlloc field is set by reflection only where the platform has it; if it
			// is missing the exception is printed and the options are returned without it.
			Field f = options.getClass().getField("inNativeAlloc");
			f.setBoolean(options, true);
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (SecurityException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		} catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		return options;
	}

	
	/**
	 * Rebuilds both static lists from the database, creating each list if quit left it null, then
	 * creates, registers and connects one MyCamera per remaining row.
	 */
	private void initcameras(){
		if (CameraList != null) {
			CameraList.clear();
		} else {
			CameraList = new ArrayList<MyCamera>();
			CameraList.clear();
		}
		
		if (DeviceList != null) {
			DeviceList.clear();
		} else {
			DeviceList = Collections.synchronizedList(new ArrayList<CDeviceInfo>());
		}
		
		cameradao = new CameraDao(context);
		dbtutkcameralists=cameradao.selAllTCamera();
		// keep only the cameras of type 6
		for (int index = 0; index < dbtutkcameralists.size(); index++) {
			if (dbtutkcameralists.get(index).getType() != 6) {
				dbtutkcameralists.remove(index);
				// Stepping the index back after a removal stops the loop from skipping the row
				// that shifts into the removed slot.
				index--;
			}
		}
		for (int i = 0; i <dbtutkcameralists.size(); i++) {
			DBTutkCamera dbTutkCamera=dbtutkcameralists.get(i);
			long deviceno = dbTutkCamera.getIndex();
			String dev_nickname = dbTutkCamera.getName();
	        String dev_uid = dbTutkCamera.getUid();
	        String view_acc = dbTutkCamera.getUser();
	        String view_pwd = dbTutkCamera.getPassword();
	        String roomname=dbTutkCamera.getRoomname();
	        int event_notification=dbTutkCamera.getEvent_notification();
	        int channel=dbTutkCamera.getChannel();
	        byte[] bytsSnapshot=dbTutkCamera.getBytsSnapshot();
	        int ask_format_sdcard=dbTutkCamera.getShowTipsForFormatSDCard();
	        
	        Bitmap snapshot = null;
	        // A missing or empty snapshot leaves the bitmap null instead of calling the decoder.
	        if (bytsSnapshot != null && bytsSnapshot.length > 0) {
	        	snapshot=getBitmapFromByteArray(bytsSnapshot);
	        }
	        MyCamera camera=new MyCamera(dev_nickname,dev_uid,view_acc,view_pwd);
			// The record's UUID comes from the MyCamera just created, and the handler later
			// matches incoming callbacks to records by that UUID.
			CDeviceInfo dev = new CDeviceInfo(deviceno, camera.getUUID(), dev_nickname, dev_uid, view_acc, view_pwd, "",event_notification,channel,snapshot);
			// A stored value of 1 enables the format-SD-card tip; any other value disables it.
			dev.ShowTipsForFormatSDCard = (ask_format_sdcard==1);
			DeviceList.add(dev);
			
			// The listener is registered before connect, so status callbacks from the very first
			// connection attempt reach the handler.
			camera.registerIOTCListener(this);
			camera.connect(dev_uid);
			camera.start(0, view_acc, view_pwd);
			camera.sendIOCtrl(0, IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
			camera.sendIOCtrl(0, IOTYPE_USER_IPCAM_DEVINFO_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
			camera.sendIOCtrl(0, IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
			camera.sendIOCtrl(0, IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
			camera.sendIOCtrl(0, 1280, "0".getBytes());
			camera.LastAudioMode = 1;
			
			camera.setRoomname(roomname);
			camera.setBytsSnapshot(bytsSnapshot);
			// The status loaded from the database is shown until the first callback; the handler
			// then overwrites it with msg.what.
			camera.setStatus(dbTutkCamera.getState());
			
			CameraList.add(camera);
		}
	}

	/**
	 * Runs on the thread whose looper the Handler was created with, so all list, record and
	 * adapter updates from library callbacks happen there, one at a time.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String requestDevice = bundle.getString("requestDevice");
			String uid = bundle.getString("uid");
			MyCamera camera = null;
			int cameraFound = 0;
			byte[] data = bundle.getByteArray("data");
			CDeviceInfo device = null;
			// The camera is looked up only for connection-status codes, so for IOCtrl messages
			// camera stays null and cameraFound stays 0.
			if (msg.what == CONNECT_STATUS_ONLINE
					|| msg.what == CONNECT_STATUS_CONNECTING
					|| msg.what == CONNECT_STATUS_UNKNOWN_DEVICE
					|| msg.what == CONNECT_STATUS_DISCONNECTED
					|| msg.what == CONNECT_STATUS_TIMEOUT
					|| msg.what == CONNECT_STATUS_WRONG_PASSWORD
					|| msg.what == CONNECT_STATUS_CONNECT_FAILED) {
				// Matches by UID ignoring case; on a match it stores the status code on the camera
				// and refreshes the adapter right away, before the switch below runs.
				for (int idx = 0; idx < CameraList.size(); idx++) {
					if (CameraList.get(idx).getUID().equalsIgnoreCase(uid)) {
						camera = CameraList.get(idx);
						cameraFound = 1;
						CameraList.get(idx).setStatus(msg.what);
						Log.e(TAG,"Name"+CameraList.get(idx).getName());
						tutkcameradapter.refresh(CameraList);
						break;
					}
				}
			}
			// The record is matched by UUID for every message; if none matches, device stays null
			// and every record update below is skipped.
			for (int indx = 0; indx < DeviceList.size(); indx++) {
				if (DeviceList.get(indx).UUID.equalsIgnoreCase(requestDevice)) {
					device = DeviceList.get(indx);
					break;
				}
			}
			Log.e("securityfragment--->msg.what",String.valueOf(msg.what));
			switch (msg.what) {
			case CONNECT_STATUS_CONNECTING:
				// The record is marked connecting only while the session or channel 0 is still
				// down, so a late connecting report does not overwrite an already working link.
				if (cameraFound != 0
						&& (camera.isSessionConnected() == false || camera
								.isChannelConnected(0) == false)) {
					if (device != null) {
						device.Status = getText(R.string.connstus_connecting)
								.toString();
						device.Online = false;
					}
				}
				CONNECTION_STATE_CONNECTING(true);
				
				break;
			case CONNECT_STATUS_ONLINE:
				// Online is set only when both the session and channel 0 are actually connected;
				// it also resets connect_count to 0.
				if (cameraFound != 0 && camera.isSessionConnected() == true
						&& camera.isChannelConnected(0)) {
					if (device != null) {
						device.Status = getText(R.string.connstus_connected)
								.toString();
						device.Online = true;
						device.connect_count = 0;
					}
				}
				
				if (device != null) {
					CONNECTION_STATE_CONNECTED(true,device.UID);
				}
				break;
			case CONNECT_STATUS_DISCONNECTED:
				
				if (device != null) {
					device.Status = getText(R.string.connstus_disconnect)
							.toString();
					device.Online = false;
				}
				// On disconnection the camera is explicitly disconnected, which puts it in the set
				// that reconnectcamera retries on the next onResume.
				if (cameraFound != 0) {
					camera.disconnect();
				}
				CONNECTION_STATE_DISCONNECTED(true);
				
				break;
			case CONNECT_STATUS_UNKNOWN_DEVICE:
				if (device != null) {
					device.Status = getText(R.string.connstus_unknown_device)
							.toString();
					device.Online = false;
				}
				CONNECTION_STATE_UNKNOWN_DEVICE(true);
				
				break;
			case CONNECT_STATUS_WRONG_PASSWORD:
				if (device != null) {
					device.Status = getText(R.string.connstus_wrong_password)
							.toString();
					device.Online = false;
				}
				if(cameraFound != 0)
				{
					// The disconnect is delayed by 1000 ms on a new Handler instead of running at
					// once inside this message.
					final MyCamera finalCam = camera;
					new Handler().postDelayed(new Runnable(){
						public void run() {
							finalCam.disconnect();
						}
					}, 1000);
				}
				CONNECTION_STATE_WRONG_PASSWORD(true);
				break;
			case CONNECT_STATUS_TIMEOUT:
				if (device != null) {
					device.Status = getText(R.string.connstus_disconnect)
							.toString();
					device.Online = false;
				}
				CONNECTION_STATE_TIMEOUT(true);
				break;
			case CONNECT_STATUS_CONNECT_FAILED:
				if (device != null) {
					device.Status = getText(R.string.connstus_connection_failed)
							.toString();
					device.Online = false;
				}
				CONNECTION_STATE_CONNECT_FAILED(true);
				break;
			// IOCtrl types share the what field with the status codes; these three are forwarded
			// to their overridable handlers, and every other type falls through to default.
			case IOTYPE_USER_IPCAM_DEVINFO_RESP:
				IOTYPE_USER_IPCAM_DEVINFO_RESP(camera,device,data);
				break;
			case IOTYPE_USER_IPCAM_EVENT_REPORT:
				IOTYPE_USER_IPCAM_EVENT_REPORT(device,data);
			    break;
			case IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP:
				IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP(data);
		        break;
			default:
				break;
			}
			
			// The session mode is copied only when both the record and the camera were found,
			// which happens only for status messages.
			if (device != null && cameraFound != 0) {
				device.Mode = camera.getSessionMode();
			}
			
			super.handleMessage(msg);
		}
	};	
	
	protected void INIT_CAMERA_LIST_OK(){
		
	}
	protected void IOTYPE_USER_IPCAM_DEVINFO_RESP(MyCamera camera,CDeviceInfo device,byte[]data){
		
	}
	protected void IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP(byte[]data){
		
	}
	/**
	 * Reads the event report payload: bytes 0 to 7 hold an STimeDay timestamp, and the channel and
	 * event type are little-endian ints at offsets 12 and 16, so data must be at least 20 bytes
	 * long.
	 */
	protected void IOTYPE_USER_IPCAM_EVENT_REPORT(CDeviceInfo device,byte[]data ){
		byte[] t = new byte[8];
		System.arraycopy(data, 0, t, 0, 8);
		AVIOCTRLDEFs.STimeDay evtTime = new AVIOCTRLDEFs.STimeDay(t);
		int camChannel = Packet.byteArrayToInt_Little(data, 12);
		int evtType = Packet.byteArrayToInt_Little(data, 16);
		
		// Event types 4 and 6 produce no notification; every other type is passed to
		// showNotification.
		if (evtType != 4 && evtType != 6)
		{
			showNotification(device, camChannel, evtType, evtTime.getTimeInMillis());
	    }
	}
	
	/**
	 * Empty hooks called by the handler after each status change, always with true; a subclass can
	 * override them to react.
	 */
	protected void CONNECTION_STATE_CONNECTING(boolean Status){
		
	}
	protected void CONNECTION_STATE_CONNECTED(boolean Status,String UID){
		
	}
	protected void CONNECTION_STATE_UNKNOWN_DEVICE(boolean Status){
		
	}
	protected void CONNECTION_STATE_DISCONNECTED(boolean Status){
		
	}
	protected void CONNECTION_STATE_TIMEOUT(boolean Status){
		
	}
	protected void CONNECTION_STATE_WRONG_PASSWORD(boolean Status){
		
	}
	protected void CONNECTION_STATE_CONNECT_FAILED(boolean Status){
		
	}
	/**
	 * Called by the library with a channel result; it forwards the camera's UUID, UID and channel
	 * to the handler, with resultCode as what.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {
		
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putString("uid", ((MyCamera) camera).getUID());
		bundle.putInt("sessionChannel", sessionChannel);
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Frame and frame-info callbacks are ignored, because this screen tracks only connection
	 * status and IOCtrl replies.
	 */
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] frameData, int frameSize, int frameType,
			byte[] frameInfo, boolean isIFrame, int codecId) {

	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel,
			Bitmap bitmap) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {

	}

	/**
	 * Forwards the IOCtrl type as what and the raw payload under "data", so the handler can
	 * dispatch on the type.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putString("uid", ((MyCamera) camera).getUID());
		bundle.putInt("sessionChannel", sessionChannel);
		bundle.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Session results carry no channel; the handler uses only the UUID, the UID and the result
	 * code.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putString("uid", ((MyCamera) camera).getUID());
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes DeviceList directly, which works only while it stays aligned with
		// the CameraList shown by the adapter; live view always opens channel 0.
		CDeviceInfo device = DeviceList.get(position);
		
		Bundle bundle = new Bundle();
		bundle.putString("dev_uid", device.UID);
		bundle.putString("dev_uuid", device.UUID);
		bundle.putString("dev_nickname", device.NickName);
		bundle.putString("conn_status", device.Status);
		bundle.putString("view_acc", device.View_Account);
		bundle.putString("view_pwd", device.View_Password);
		bundle.putInt("camera_channel", 0);
		bundle.putInt("MonitorIndex",0);
		bundle.putString("OriginallyUID", device.UID);
		bundle.putInt("OriginallyChannelIndex", 0);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(getActivity(), NewLiveViewActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Each row's more button carries its list index as the view's content description.
	 */
	public class TutkMoreclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			String indexstring=(String)v.getContentDescription();
			int index=-1;
			try {
				// A null or non-numeric description throws, is caught and becomes -1, and no
				// dialog is opened.
				index=Integer.valueOf(indexstring);
			} catch (Exception e) {
				index=-1;
			}
			if (index!=-1) {
				create_dialog(SecurityFragment.this, index, true);
			}
		}
		
	}

	
	@Override
	public void btn_event_click(DialogInterface dialog, int btn_id) {
		// btn_id is used as a DeviceList index; the null check guards only against null entries,
		// and an index outside the list makes get throw.
		if (DeviceList.get(btn_id) != null) {
			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", DeviceList.get(btn_id).UID);
			bundle.putString("dev_uuid", DeviceList.get(btn_id).UUID);
			bundle.putString("dev_nickname", DeviceList.get(btn_id).NickName);
			bundle.putString("conn_status", DeviceList.get(btn_id).Status);
			bundle.putString("view_acc", DeviceList.get(btn_id).View_Account);
			bundle.putString("view_pwd", DeviceList.get(btn_id).View_Password);
			bundle.putInt("camera_channel", 0);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(getActivity(), EventListActivity.class);
			getActivity().startActivity(intent);
		}
	}
	@Override
	public void btn_set_click(DialogInterface dialog, int btn_id) {
		if (DeviceList.get(btn_id) != null) {
			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", DeviceList.get(btn_id).UID);
			bundle.putString("dev_uuid", DeviceList.get(btn_id).UUID);
			bundle.putString("dev_nickname", DeviceList.get(btn_id).NickName);
			bundle.putString("conn_status", DeviceList.get(btn_id).Status);
			bundle.putString("view_acc", DeviceList.get(btn_id).View_Account);
			bundle.putString("view_pwd", DeviceList.get(btn_id).View_Password);
			bundle.putInt("camera_channel", 0);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(getActivity(), EditCDeviceActivity.class);
			// The edit screen is started from the host activity, so its result is delivered to the
			// activity's onActivityResult under REQUEST_CODE_CAMERA_EDIT rather than to this
			// fragment.
			getActivity().startActivityForResult(intent, REQUEST_CODE_CAMERA_EDIT);
		}
	}
	@Override
	public void btn_photo_click(DialogInterface dialog, int btn_id) {
		if (DeviceList.get(btn_id) != null) {
			// Snapshots and recordings are kept in per-UID folders under external storage, at
			// Snapshot/<UID> and Record/<UID>.
			File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/" + DeviceList.get(btn_id).UID);
	        File folder_video = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Record/" + DeviceList.get(btn_id).UID);
			String[] allFiles = folder.list();
			String[] allVideos = folder_video.list();
			// File.list returns null for a folder that does not exist, so the gallery opens if
			// either folder has at least one entry; otherwise a toast says no snapshot was found.
			boolean hasSnap = ((allFiles != null) && (allFiles.length > 0));
			hasSnap |= ((allVideos != null) && (allVideos.length > 0));
			if (hasSnap) {
				Intent intent = new Intent(getActivity(), GridViewGalleryActivity.class);
				intent.putExtra("snap", DeviceList.get(btn_id).UID);
				intent.putExtra("images_path", folder.getAbsolutePath());
				intent.putExtra("videos_path", folder_video.getAbsolutePath());
				getActivity().startActivity(intent);
			} else {
				String msg = getActivity().getText(
						R.string.tips_no_snapshot_found).toString();
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	@Override
	public void cancel_click(DialogInterface dialog) {
		
	}
}
