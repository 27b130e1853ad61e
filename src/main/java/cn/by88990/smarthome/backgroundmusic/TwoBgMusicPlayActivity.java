/*
 * Remote control screen for a background music device passed in as the "deviceitem" extra. Each
 * button maps to a key number, chosen by whether deviceType is 273. deviceControl packs the key
 * and a value into a frame through ZCLAction and sends it with DcAction, naming bgmusic_action for
 * the result. The receiver registered in onCreate updates the status text from the gateway's event
 * 257 reports and toasts failed results; onDestroy unregisters it. The mode and source popups are
 * built on first tap, then reused and toggled above the bottom bar.
 */
package cn.by88990.smarthome.backgroundmusic;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.adapter.ModelpopAdapter;
import cn.by88990.smarthome.adapter.SourcepopAdapter;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.DcAction;
import cn.by88990.smarthome.core.ZCLAction;
import cn.by88990.smarthome.custom.view.MyDialog;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.PopupWindowUtil;
import cn.by88990.smarthome.util.ToastUtil;
import cn.by88990.smarthome.util.VibratorUtil;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * @description 网络音乐控制界面
 */
public class TwoBgMusicPlayActivity extends Activity implements View.OnClickListener{
	/**
	 * Non-null from the end of onCreate on; its device number filters incoming status reports.
	 */
	private DeviceItem deviceitem;
	private Context context;
	private String[] models;// 模式
	private String[] sources;// 音源
	/**
	 * modeltype and sourcetype index into models and sources; they are sent as the value for keys
	 * 4 and 8 and passed to the adapters as the current selection.
	 */
	private int modeltype = 0;//模式初始化
	private int sourcetype = 0;//音源初始化
	private ImageView musicmodel, musicsource, playtype, bmopen, bmturnoff,max_volumn,
			mute_volumn, last_music, music_play, music_pause, next_music ,bmopenplay,// 播放
			voicepluse, voicedecrease ;// 加音量，减音量
	private LinearLayout buttomly;
	private View modelpopview, sourcepopview;
	// 控件的全屏宽度，全屏高度
	private int phonewidth;
	private int phoneheight;
	/**
	 * Play-mode icon number, cycled 1, 2, 3, 4, 1 by the playtype button and drawn by
	 * setimageresource.
	 */
	private int ptype=1;
	private ZCLAction zclAction;
	private DcAction dcAction;
	private Dialog progDialog;
	private String bgDeviceID = "0000";                    
	//设备类型
	private int deviceType;
	private PopupWindow modelpop, sourcepop;
	private ModelpopAdapter modelpopadapter;
	private SourcepopAdapter sourcepopadapter;
	private TextView status_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.bgmusicplay);
		// 控件的全屏宽度
		phonewidth = PhoneTool.getViewWandH(this)[0];
		deviceitem = (DeviceItem) getIntent().getSerializableExtra("deviceitem");
		// A missing extra ends the screen before any view, action object or receiver is set up.
		if(deviceitem==null){
			finish();
			return;
		}
		deviceType = deviceitem.getDeviceType();
		context = this;
		models = this.getResources().getStringArray(R.array.models);//取出模式数组
		sources = this.getResources().getStringArray(R.array.sources);//取出音源数组
		// initObj must run before any deviceControl call, and initwidget before showStatus,
		// because status_tv is only assigned there.
		initObj();
		inittitle();
		initwidget();
		showStatus(deviceitem.getStatus(), deviceitem.getSaturation());
		// 控制结果发到bgmusic_action，网关的状态报告发给当前界面（设备控制）
		BroadcastUtil.recBroadcast(receiver, context, Constat.bgmusic_action);
		BroadcastUtil.recBroadcast(receiver, context, Constat.getFlag(182));
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// Both extras default to -1 when absent, which matches none of the cases below.
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			// Event 257 is a status report: param[0] is the device number, param[2] the status and
			// param[3] the volume; the length check guards index 3, and reports for other devices
			// are ignored.
			if (event == 257) {
				long[] param = intent.getLongArrayExtra("param");
				if (param != null && param.length > 3 && param[0] == deviceitem.getDeviceNo()) {
					showStatus((int) param[2], (int) param[3]);
				}
			} else if (flag == 142 && event != 0) {
				ToastUtil.show(context, event == 256 || event == 259 ? R.string.timeOut_error : R.string.fail, 1);
			}
		}
	};

	/** 主机报告的状态：0 关，1 开，2 播放；音量 */
	private void showStatus(int status, int volume) {
		// Status 0 shows the off text; 2 shows the playing text and any other value the on text,
		// each formatted with the volume, e.g. showStatus(2, 15) fills bgmusic_playing with 15.
		status_tv.setText(status == 0 ? getString(R.string.bgmusic_off)
				: getString(status == 2 ? R.string.bgmusic_playing : R.string.bgmusic_on, volume));
	}
	/**
	 * 标题初始化
	 */
	private void inittitle() {
		((TextView) this.findViewById(R.id.title_tv))
				.setText(R.string.bgmusicplay);// 标题
		this.findViewById(R.id.right_tv).setVisibility(View.INVISIBLE);
	}

	// 初始化
	private void initObj() {
		dcAction = new DcAction(context);
		zclAction = new ZCLAction(context);
		progDialog = MyDialog.getMyDialog(context);
	}

	private void initwidget() {
		status_tv = (TextView) this.findViewById(R.id.status_tv);
		buttomly = (LinearLayout) this.findViewById(R.id.buttomly);

		musicmodel = (ImageView) this.findViewById(R.id.musicmodel);// 模式
		musicmodel.setImageResource(R.drawable.bm_musicmodel1);
		musicmodel.setOnClickListener(this);
		musicsource = (ImageView) this.findViewById(R.id.musicsource);// 音源
		musicsource.setImageResource(R.drawable.bm_musicsource1);
		musicsource.setOnClickListener(this);
		playtype = (ImageView) this.findViewById(R.id.playtype);// 播放方式
		playtype.setOnClickListener(this);
		// Must follow the playtype lookup above, since it sets that view's image.
		setimageresource(ptype);// 设置图片

		bmopen = (ImageView) this.findViewById(R.id.bmopen);// 打开
		bmopen.setOnClickListener(this);
		bmopenplay = (ImageView) this.findViewById(R.id.bmopenplay);// 打开
		bmopenplay.setOnClickListener(this);
		bmturnoff = (ImageView) this.findViewById(R.id.bmturnoff);// 关闭
		bmturnoff.setOnClickListener(this);
		max_volumn = (ImageView) this.findViewById(R.id.max_volumn);// 声音最大
		max_volumn.setOnClickListener(this);
		mute_volumn = (ImageView) this.findViewById(R.id.mute_volumn);// 静音
		mute_volumn.setOnClickListener(this);
		last_music = (ImageView) this.findViewById(R.id.last_music);// 上一首
		last_music.setOnClickListener(this);
		music_play = (ImageView) this.findViewById(R.id.music_play);// 播放
		music_play.setOnClickListener(this);
		music_pause = (ImageView) this.findViewById(R.id.music_pause);// 暂停
		music_pause.setOnClickListener(this);
		next_music = (ImageView) this.findViewById(R.id.next_music);// 下一首
		next_music.setOnClickListener(this);
		voicepluse = (ImageView) this.findViewById(R.id.voicepluse);// 加音量
		voicepluse.setOnClickListener(this);
		voicedecrease = (ImageView) this.findViewById(R.id.voicedecrease);// 减音量
		voicedecrease.setOnClickListener(this);
		
		// INVISIBLE hides the button but keeps its space in the layout.
		if(deviceType==272){
			bmopenplay.setVisibility(View.VISIBLE);
		}else{
			bmopenplay.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Runs only on the first mode tap: it builds the grid, shows the popup at once and swaps the
	 * mode icon, which the dismiss listener restores.
	 */
	private void initmodelpop() {
		modelpopview = LayoutInflater.from(this).inflate(
				R.layout.layout_modelpop, null);
		ImageView modeldown = (ImageView) modelpopview
				.findViewById(R.id.modeldown);
		modeldown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupWindowUtil.disPopup(modelpop);
			}
		});
		modelpopadapter = new ModelpopAdapter(this, models, modeltype);
		GridView modelgv = (GridView) modelpopview
				.findViewById(R.id.modelgridview);
		modelgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Picking a mode stores the index, sends it to the host and refreshes the grid.
				Log.e("modelgv", String.valueOf(arg2));
				// The grid position is the index into models, sent as the value of key 4.
				modeltype = arg2;
				deviceControl((byte) 4, modeltype);
				modelpopadapter.refresh(modeltype);
			}
		});
		modelgv.setAdapter(modelpopadapter);

		modelpop = new PopupWindow(modelpopview, phonewidth * 210 / 640,
				phonewidth * 330 / 640);

		modelpop.setAnimationStyle(R.style.gender_dialog);
		// The negative y offset lifts the popup above the bar by its height plus 2/640 of the
		// width, e.g. at 1080 wide the popup is 556 tall and the offset is -(bar height + 560).
		modelpop.showAsDropDown(buttomly, 0, -(buttomly.getHeight()+phonewidth * 332 / 640));
		modelpop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				musicmodel.setImageResource(R.drawable.bm_musicmodel1);
			}
		});
		musicmodel.setImageResource(R.drawable.bm_musicmodel2);
	}

	/**
	 * Same pattern as initmodelpop for the source list, sending key 8 with the picked index.
	 */
	private void initsourcepop() {
		sourcepopview = LayoutInflater.from(this).inflate(
				R.layout.layout_sourcepop, null);
		ImageView sourcedown = (ImageView) sourcepopview
				.findViewById(R.id.source_down);
		sourcedown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PopupWindowUtil.disPopup(sourcepop);
			}
		});
		sourcepopadapter = new SourcepopAdapter(this, sources, sourcetype);
		ListView sourcelistview = (ListView) sourcepopview
				.findViewById(R.id.sourcelistview);
		sourcelistview.setAdapter(sourcepopadapter);

		sourcelistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.e("sourcelistview", String.valueOf(arg2));
				sourcetype = arg2;
				deviceControl((byte) 8, sourcetype);
				sourcepopadapter.refresh(sourcetype);
			}
		});
		sourcepop = new PopupWindow(sourcepopview, phonewidth * 210 / 640,
				phonewidth * 220 / 640);

		sourcepop.setAnimationStyle(R.style.gender_dialog);
		// The x offset of 210/640 of the width places this popup right of where the mode popup
		// opens.
		sourcepop.showAsDropDown(buttomly, phonewidth * 210 / 640,
				-(buttomly.getHeight()+phonewidth * 222 / 640));
		sourcepop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				musicsource.setImageResource(R.drawable.bm_musicsource1);
			}
		});
		musicsource.setImageResource(R.drawable.bm_musicsource2);
	}

	public void back(View view) {
		this.finish();
	}

	/**
	 * 选择模式
	 * 
	 * @param v
	 */
	public void Domodelpop(View v) {
		// A non-numeric description, or a popup adapter not yet built, throws and is ignored; in
		// the second case the command has already been sent.
		String modeltypestring = (String) v.getContentDescription();
		try {
			modeltype = Integer.valueOf(modeltypestring);
			this.deviceControl((byte) 4, modeltype);
			modelpopadapter.refresh(modeltype);
		} catch (Exception e) {
		}
	}

	/**
	 * 选择音源
	 * 
	 * @param v
	 */
	public void Dosourcepop(View v) {
		String sourcetypestring = (String) v.getContentDescription();
		try {
			sourcetype = Integer.valueOf(sourcetypestring);
			this.deviceControl((byte) 8, sourcetype);
			sourcepopadapter.refresh(sourcetype);
		} catch (Exception e) {
		}
	}
	private void setimageresource(int type){
		
		// Values outside 1..4 leave the current image unchanged.
		switch (type) {
		case 1:
			playtype.setImageResource(R.drawable.bm_allrepeatplay1);
			break;
		case 2:
			playtype.setImageResource(R.drawable.bm_onerepeatplay1);
			break;
		case 3:
			playtype.setImageResource(R.drawable.bm_orderplay1);
			break;
		case 4:
			playtype.setImageResource(R.drawable.bm_randomplay1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Key numbers depend on deviceType: for 273 open sends 0 and off sends 1, the reverse of
		// other types, and volume, previous and next use different numbers; max volume, play and
		// pause are the same for all types.
		switch (v.getId()) {
		case R.id.bmopen:
			if(deviceType == 273){
				this.deviceControl((byte) 0);
			}else{
				this.deviceControl((byte) 1);
			}
			break;
		case R.id.bmopenplay:
			if(deviceType == 273){
				this.deviceControl((byte) 16);
			}else{
				this.deviceControl((byte) 10);
			}
			break;
		case R.id.bmturnoff:
			if(deviceType == 273){
				this.deviceControl((byte) 1);
			}else{
				this.deviceControl((byte) 0);
			}
			break;
		case R.id.max_volumn:
			this.deviceControl((byte) 9);
			break;
		case R.id.mute_volumn:
			if(deviceType == 273){
				this.deviceControl((byte) 10);
			}else{
				this.deviceControl((byte) 9);
			}
			break;
		case R.id.voicepluse:
			if(deviceType == 273){
				this.deviceControl((byte) 7);
			}else{
				this.deviceControl((byte) 6);
			}
			break;
		case R.id.voicedecrease:
			if(deviceType == 273){
				this.deviceControl((byte) 6);
			}else{
				this.deviceControl((byte) 5);
			}
			break;
		case R.id.last_music:
			if(deviceType == 273){
				this.deviceControl((byte) 11);
			}else{
				this.deviceControl((byte) 21);
			}
			break;
		case R.id.music_play:
			this.deviceControl((byte) 2);
			break;
		case R.id.music_pause:
			this.deviceControl((byte) 3);
			break;
		case R.id.next_music:
			if(deviceType == 273){
				this.deviceControl((byte) 12);
			}else{
				this.deviceControl((byte) 22);
			}
			break;
		case R.id.musicmodel:
			// The other popup is dismissed first so at most one of the two is showing.
			PopupWindowUtil.disPopup(sourcepop);
			if (modelpop == null) {
				initmodelpop();
			} else {
				if (modelpop.isShowing()) {
					PopupWindowUtil.disPopup(modelpop);
				} else {
					modelpop.showAsDropDown(buttomly, 0, -(buttomly.getHeight()+phonewidth * 332 / 640));
					musicmodel.setImageResource(R.drawable.bm_musicmodel2);
				}
			}
			break;
		case R.id.musicsource:
			PopupWindowUtil.disPopup(modelpop);
			if (sourcepop == null) {
				initsourcepop();
			} else {
				if (sourcepop.isShowing()) {
					PopupWindowUtil.disPopup(sourcepop);
				} else {
					sourcepop.showAsDropDown(buttomly, phonewidth * 210 / 640,
							-(buttomly.getHeight()+phonewidth * 222 / 640));
					musicsource.setImageResource(R.drawable.bm_musicsource2);
				}
			}
			break;
		case R.id.playtype:
			PopupWindowUtil.disPopup(modelpop);
			PopupWindowUtil.disPopup(sourcepop);
			if (ptype < 4) {
				ptype++;
			} else {
				ptype = 1;
			}
			setimageresource(ptype);
			break;
		}
	}
	/**
	 * 背景音乐按键控制
	 * @param keyNo 按键编号
	 */
	private void deviceControl(byte keyNo) {
		// Keys that carry no value send 0.
		deviceControl(keyNo, 0);
	}

	/** 带值的按键：模式4、音源8，值是数组models、sources里的位置 */
	private void deviceControl(byte keyNo, int value) {
		// Starts at 17 bytes and grows if getBgMusicZCL writes more; that call returns 0 when it
		// has filled the buffer.
		IoBuffer lightCtrZcl = IoBuffer.allocate(17);
		lightCtrZcl.setAutoExpand(true);
		int ret = zclAction.getBgMusicZCL("040002", keyNo, value, bgDeviceID,
				deviceitem.getExtAddr(),deviceitem.getEndPoint(), lightCtrZcl);
		if (ret == 0) {
			VibratorUtil.setVirbrator(context);
			// position() is the number of bytes written; flip sets the limit there and rewinds, so
			// get copies exactly the frame, e.g. 17 bytes into a 17-byte array.
			byte[] out = new byte[lightCtrZcl.position()];
			lightCtrZcl.flip();
			lightCtrZcl.get(out);
			dcAction.zclControl(out, Constat.bgmusic_action, false);
		} else {
			// When the frame cannot be built nothing is sent and the phone does not vibrate.
			ToastUtil.show(context, R.string.system_error,
					1);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from AppManager and unregisters the receiver set up in onCreate.
		AppManager.getAppManager().finishActivity(this);
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}
}
