/*
 * Feeds a ListView of smart-home devices, turning each DeviceItem into one of six row layouts
 * chosen by its device type. getItemViewType picks the layout, and getView inflates or recycles a
 * row with a per-layout holder before binding the row's data. That data covers name, room, online
 * marks, switch or dimmer state, alarm buttons, battery and signal icons, and sensor readings.
 * Switch, dimmer and alarm views carry device data in their content description or tag, so shared
 * listeners, and the Callback reached through onTouch, can tell which device was used. One
 * expanded index, toggled by refresh(int), doubles the height of a single security or environment
 * sensor row, while refresh(List) swaps the data.
 */
package cn.by88990.smarthome.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.activity.DeviceControlActivity;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.util.DeviceTool;
import cn.by88990.smarthome.util.MachineHandOnclick;
import cn.by88990.smarthome.util.NumericUtil;
import cn.by88990.smarthome.util.OffAlarmOnclick;
import cn.by88990.smarthome.util.OnAlarmOnclick;
import cn.by88990.smarthome.util.PhoneTool;
import cn.by88990.smarthome.util.StringUtil;
import cn.by88990.smarthome.util.Tiputil;

import java.util.List;

/**
 * Acts as its own touch listener for the switch checkboxes of view types 1 and 2, so binding rows
 * and forwarding switch taps live in one object.
 */
public class DevicecontrolAdapter extends BaseAdapter implements View.OnTouchListener{
	private final String TAG = "IntelligentizecontrolAdapter";
	
	/**
	 * Backing list, held by reference: the constructor and refresh(List) store the caller's list,
	 * so getCount and getItem read whatever that list holds when the ListView asks.
	 */
	private List<DeviceItem> childitems;
	private Dialog progDialog;
	private Context context;
	/**
	 * Pixel sizes derived once from the resolution: phonew is its first entry, itemW scales that
	 * by 620/640, and the heights scale the second entry by 134/1136; integer math multiplies
	 * before dividing, e.g. 720 wide gives 697 and 1280 high gives 150.
	 */
	private int phonew, itemW, itemChildH, itemH;
	/**
	 * One listener instance is attached to every dimmer seek bar; rows tell themselves apart
	 * through the content description set in getView.
	 */
	private DeviceControlActivity.DimingSeekbarListener dimingseekbarlisterner;
	private Callback mcallback;
	/**
	 * Label arrays for the two sensor types that show a text level; showSensorValue reads indices
	 * 0 and 1 of cotwovalue and 0 to 2 of yiweivalue, so the resource arrays need at least two and
	 * three entries.
	 */
	private String[] cotwovalue,yiweivalue;

	/**
	 * Reads the resolution and both label arrays once; the Callback and the seek bar listener are
	 * kept and handed to every row bound later.
	 */
	public DevicecontrolAdapter(Activity context, Dialog progDialog, List<DeviceItem> childitem,
			DeviceControlActivity.DimingSeekbarListener dimingseekbarlisterner, Callback callback) {
		this.mcallback = callback;
		this.dimingseekbarlisterner = dimingseekbarlisterner;
		this.progDialog = progDialog;
		this.context = context;
		this.childitems = childitem;
		// The context is an Activity here, which getView relies on when it casts context back to
		// Activity for the language check.
		int[] result = PhoneTool.obtainResolution(context);
		phonew = result[0];
		itemW = result[0] * 620 / 640;
		itemH = result[1] * 134 / 1136;
		itemChildH = result[1] * 134 / 1136;
		cotwovalue =context.getResources().getStringArray(R.array.cotwosensor_value_group);
		yiweivalue =context.getResources().getStringArray(R.array.yiweisensor_value_group);
	}
	/**
	 * Returns the expanded row index, -1 when no row is expanded; setPosition changes it without
	 * redrawing, unlike refresh(int).
	 */
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	@Override
	public int getCount() {
		return childitems.size();
	}
	@Override
	public Object getItem(int position) {
		return childitems.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is the row index itself.
		return position;
	}
	/**
	 * Maps the row's device type to a layout: 0 light_diming_item, 1 light_rgb_item, 2 light_item,
	 * 3 sensormore_item, 4 securitysensor_item, 5 environmentsensor_item. Any unlisted type, such
	 * as 36, falls to 3. Every value returned must stay below getViewTypeCount, since ListView
	 * files recycled views by this index.
	 */
	public int getItemViewType(int position) {
		// device types without a dedicated layout use view type 3
		int p = 3;
		DeviceItem deviceItem = (DeviceItem) getItem(position);
		int deviceitemtype = deviceItem.getDeviceType();
		switch (deviceitemtype) {
		case 1:
		case 3:
		case 4:
		case 100:
			p = 2;
			break;
		case 0:
		case 2:
			p = 0;
			break;
		case 32:
			p = 1;
			break;
		case 40:
		case 41:
			p = 4;
			break;			
		case 18:
		case 27:
		case 37:
		case 38:
		case 42:
		case 43:
		case 44:
		case 45:
		case 60:
			p = 5;
			break;
		// Type 70 shares the switch layout, but getView gives it its own icon and a click listener
		// in place of the touch listener.
		case 70:
			p = 2;
			break;
		}
		return p;
	}
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return (0 to 5); returning
		// a larger value from that method pushes the ListView recycler out of range.
		return 6;
	}
	
	/**
	 * Index of the expanded row; -1 means none. Only view types 4 and 5 read it, giving that row
	 * double height and its extra layout.
	 */
	private int position=-1;
	
	 /**
	  * Toggles expansion: with position -1, refresh(3) expands row 3; refresh(3) again collapses
	  * it to -1; refresh(5) while 3 is open moves the expansion to 5, so at most one row is open
	  * at a time.
	  */
	 public void refresh(int position) 
     { 
		 if(this.position==position){
			 this.position=-1;
		 }else{
			 this.position=position;
		 } 
         notifyDataSetChanged();
     } 
	/**
	 * Swaps in a new list by reference and redraws; the expanded index is kept as it was, so it
	 * now refers to whatever row sits at that index in the new list.
	 */
	public void refresh(List<DeviceItem> deviceitems)
	{
		childitems = deviceitems;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int childtype = getItemViewType(position);

		ChildHolderOne childHolderone = null;
		ChildHolderTwo childHoldertwo = null;
		ChildHolderThree childHolderthree = null;
		ChildHolderFour childHolderfour=null;
		ChildHolderFive childHolderfive=null;
		ChildHolderSix childHoldersix=null;
		switch (childtype) {
		case 0:
			// A null convertView means no recycled row is available, so the layout is inflated and
			// its child views are looked up once; later calls reach them through the tag.
			if (convertView == null) {
				childHolderone = new ChildHolderOne();
				convertView = LayoutInflater
						.from(context)
						.inflate(R.layout.light_diming_item,
								null);
				childHolderone.dimingName_tv = (TextView) convertView
						.findViewById(R.id.lightName_tv);
				childHolderone.dimingroomName_tv = (TextView) convertView
						.findViewById(R.id.lightroomName_tv);
				childHolderone.diming_seekbar = (SeekBar) convertView
						.findViewById(R.id.diming_seekbar);
				childHolderone.offline_iv = (ImageView) convertView
						.findViewById(R.id.offline_iv);
				childHolderone.offline_ly = (LinearLayout) convertView
						.findViewById(R.id.offline_ly);
				childHolderone.dim_light_iv = (ImageView) convertView
						.findViewById(R.id.dim_light_iv);
				childHolderone.buttomview = convertView
						.findViewById(R.id.buttomview);
				convertView.setTag(childHolderone);
			} else {
				childHolderone = (ChildHolderOne) convertView.getTag();
			}
			break;
		case 1:
			if (convertView == null) {
				childHoldertwo = new ChildHolderTwo();
				convertView = LayoutInflater
						.from(context).inflate(
								R.layout.light_rgb_item, null);
				childHoldertwo.rgbName_tv = (TextView) convertView
						.findViewById(R.id.rgbName_tv);
				childHoldertwo.rgbroomName_tv = (TextView) convertView
						.findViewById(R.id.rgbroomName_tv);
				childHoldertwo.twoswitch_cb = (CheckBox) convertView
						.findViewById(R.id.switch_cb);
				childHoldertwo.rgblight_iv = (ImageView) convertView
						.findViewById(R.id.rgblight_iv);
				childHoldertwo.buttomview = convertView
						.findViewById(R.id.buttomview);
				// The switch is sized from the screen width, 80/640 by 50/640 of it; a 720-pixel
				// width gives 90 by 56 pixels after integer division.
				LinearLayout.LayoutParams switch_cblp = new LinearLayout.LayoutParams(phonew
						* 80 / 640, phonew * 50 / 640);
				childHoldertwo.twoswitch_cb
						.setLayoutParams(switch_cblp);
				// The switch background is chosen by language only at inflation; recycled rows
				// keep the one they were built with.
				if (PhoneTool
						.isZh((Activity) context)) {
					childHoldertwo.twoswitch_cb
							.setBackgroundResource(R.drawable.chswitch_check);
				} else {
					childHoldertwo.twoswitch_cb
							.setBackgroundResource(R.drawable.switch_check);
				}
				childHoldertwo.offline_iv = (ImageView) convertView
						.findViewById(R.id.offline_iv);
				childHoldertwo.offline_ly = (LinearLayout) convertView
						.findViewById(R.id.offline_ly);
				convertView.setTag(childHoldertwo);
			} else {
				childHoldertwo = (ChildHolderTwo) convertView.getTag();
			}
			break;
		case 2:
			if (convertView == null) {
				childHolderthree = new ChildHolderThree();
				convertView = LayoutInflater
						.from(context)
						.inflate(R.layout.light_item,
								null);
				childHolderthree.lightName_tv = (TextView) convertView
						.findViewById(R.id.lightName_tv);
				childHolderthree.lightRoomname_tv = (TextView) convertView
						.findViewById(R.id.lightRoomname_tv);
				childHolderthree.threeswitch_cb = (CheckBox) convertView
						.findViewById(R.id.switch_cb);
				LinearLayout.LayoutParams switch_cblp = new LinearLayout.LayoutParams(
						phonew * 80 / 640, phonew * 50 / 640);
				childHolderthree.threeswitch_cb
						.setLayoutParams(switch_cblp);
				childHolderthree.offline_iv = (ImageView) convertView
						.findViewById(R.id.offline_iv);
				childHolderthree.offline_ly = (LinearLayout) convertView
						.findViewById(R.id.offline_ly);
				childHolderthree.light_iv = (ImageView) convertView
						.findViewById(R.id.light_iv);
				childHolderthree.buttomview = convertView
						.findViewById(R.id.buttomview);
				if (PhoneTool
						.isZh((Activity) context)) {
					childHolderthree.threeswitch_cb
							.setBackgroundResource(R.drawable.chswitch_check);
				} else {
					childHolderthree.threeswitch_cb
							.setBackgroundResource(R.drawable.switch_check);
				}
				convertView.setTag(childHolderthree);
			} else {
				childHolderthree = (ChildHolderThree) convertView.getTag();
			}
			break;
		case 3:
			if (convertView == null) {
				childHolderfour = new ChildHolderFour();
				convertView=LayoutInflater.from(
						context).inflate(R.layout.sensormore_item, null);
				childHolderfour.light_iv=(ImageView)convertView.findViewById(R.id.light_iv);
				childHolderfour.offline_iv=(ImageView)convertView.findViewById(R.id.offline_iv);
				childHolderfour.offline_ly=(LinearLayout)convertView.findViewById(R.id.offline_ly);
				childHolderfour.lightName_tv=(TextView)convertView.findViewById(R.id.lightName_tv);
				childHolderfour.lightRoomname_tv=(TextView)convertView.findViewById(R.id.lightRoomname_tv);
				childHolderfour.buttomview = convertView
						.findViewById(R.id.buttomview);
			 convertView.setTag(childHolderfour);
			} else {
				childHolderfour = (ChildHolderFour) convertView.getTag();
			}
			break;
		case 4:
			if (convertView == null) {
				childHolderfive = new ChildHolderFive();
				convertView=LayoutInflater.from(
						context).inflate(R.layout.securitysensor_item, null);
				childHolderfive.fivesensor_iv=(ImageView)convertView.findViewById(R.id.fivesensor_iv);
				childHolderfive.fiveoffline_iv=(ImageView)convertView.findViewById(R.id.fiveoffline_iv);
				childHolderfive.fiveoffline_ly=(LinearLayout)convertView.findViewById(R.id.fiveoffline_ly);
				childHolderfive.fivesensor_tv=(TextView)convertView.findViewById(R.id.fivesensor_tv);
				childHolderfive.fivesensor_roomName=(TextView)convertView.findViewById(R.id.fivesensor_roomName);
				childHolderfive.fivealarm_on=(LinearLayout)convertView.findViewById(R.id.fivealarm_on);
				childHolderfive.fiveiamgeView_alarm_on=(ImageView)convertView.findViewById(R.id.fiveiamgeView_alarm_on);
				childHolderfive.fivetextview_alarm_on=(TextView)convertView.findViewById(R.id.fivetextview_alarm_on);
				childHolderfive.fivealarm_off=(LinearLayout)convertView.findViewById(R.id.fivealarm_off);
				childHolderfive.fiveiamgeView_alarm_off=(ImageView)convertView.findViewById(R.id.fiveimageview_alarm_off);
				childHolderfive.fivetextview_alarm_off=(TextView)convertView.findViewById(R.id.fivetextview_alarm_off);
				childHolderfive.fivelayout_other=(LinearLayout)convertView.findViewById(R.id.fivelayout_other);
				childHolderfive.fivesignal=(ImageView)convertView.findViewById(R.id.fivesignal);
				childHolderfive.fiveelectric_quantity=(ImageView)convertView.findViewById(R.id.fiveelectric_quantity);
				childHolderfive.fivebuttomview=convertView.findViewById(R.id.buttomview);
				convertView.setTag(childHolderfive);
			} else {
				childHolderfive = (ChildHolderFive) convertView.getTag();
			}
			break;
		case 5:
			if (convertView == null) {
				childHoldersix = new ChildHolderSix();
				convertView=LayoutInflater.from(
						context).inflate(R.layout.environmentsensor_item, null);
				childHoldersix.sixsensor_iv=(ImageView)convertView.findViewById(R.id.sixsensor_iv);
				childHoldersix.sixoffline_iv=(ImageView)convertView.findViewById(R.id.sixoffline_iv);
				childHoldersix.sixoffline_ly=(LinearLayout)convertView.findViewById(R.id.sixoffline_ly);
				childHoldersix.sixsensor_tv=(TextView)convertView.findViewById(R.id.sixsensor_tv);
				childHoldersix.sixsensor_roomName=(TextView)convertView.findViewById(R.id.sixsensor_roomName);
				childHoldersix.sixsensorvaluely=(LinearLayout)convertView.findViewById(R.id.sixsensorvaluely);
				childHoldersix.sixenvironment_text=(TextView)convertView.findViewById(R.id.sixenvironment_text);
				childHoldersix.sixenvironmenttip=(TextView)convertView.findViewById(R.id.sixenvironmenttip);
				childHoldersix.sixlayout_other=(LinearLayout)convertView.findViewById(R.id.sixlayout_other);
				childHoldersix.sixsignal=(ImageView)convertView.findViewById(R.id.sixxinhaoshow);
				childHoldersix.sixelectric=(ImageView)convertView.findViewById(R.id.sixdianliangshow);
				childHoldersix.sixelectricly=(LinearLayout)convertView.findViewById(R.id.sixelectricly);
				childHoldersix.sixbuttomview=convertView.findViewById(R.id.buttomview);
				convertView.setTag(childHoldersix);
			} else {
				childHoldersix = (ChildHolderSix) convertView.getTag();
			}
			break;
		}
        // Guards getItem against an index past the list end; such a call returns the inflated or
        // recycled view without binding any data.
        if(position<childitems.size()){
        	
		DeviceItem deviceItem = (DeviceItem) getItem(position);
		String deviceItemname = deviceItem.getDeviceName();
		 
		String roomName = deviceItem.getRoomName();
		// A null room name becomes empty so the room TextViews never receive null.
		if(roomName==null)roomName="";
		int lightNo = deviceItem.getDeviceNo();
		int status = deviceItem.getStatus();
		int devicetype = deviceItem.getDeviceType();
		// onLine 0 shows the offline marks and 1 hides them; any other value leaves whatever
		// visibility the recycled row already had.
		int offline = deviceItem.getOnLine();
		
		switch (childtype) {

		case 0:
			if (offline == 0) {
				childHolderone.offline_iv.setVisibility(View.VISIBLE);
				childHolderone.offline_ly.setVisibility(View.VISIBLE);
			} else if (offline == 1) {
				childHolderone.offline_iv.setVisibility(View.GONE);
				childHolderone.offline_ly.setVisibility(View.GONE);
			}
            childHolderone.dimingName_tv.setText(deviceItemname);
            childHolderone.dimingroomName_tv.setText(roomName);
            // Progress runs 0 to 255 and is set straight from status; any status above 0 shows the
            // open icon.
            childHolderone.diming_seekbar.setMax(255);
            childHolderone.diming_seekbar.setProgress(status);
            childHolderone.diming_seekbar.setOnSeekBarChangeListener(dimingseekbarlisterner);
            // The dimmer listener receives only the SeekBar, so the device number rides on its
            // content description.
            childHolderone.diming_seekbar.setContentDescription(lightNo+"");
			if (status > 0) {
				childHolderone.dim_light_iv.setImageResource(R.drawable.dim_light_open);
			} else {
				childHolderone.dim_light_iv.setImageResource(R.drawable.dim_light_close);
			}
			// The divider under a row is hidden only on the last row; it is set in both branches
			// because a recycled row may come from either case.
			if (position == getCount() - 1) {
				childHolderone.buttomview.setVisibility(View.GONE);
			} else {
				childHolderone.buttomview.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			if (offline == 0) {
				childHoldertwo.offline_iv.setVisibility(View.VISIBLE);
				childHoldertwo.offline_ly.setVisibility(View.VISIBLE);
			} else if (offline == 1) {
				childHoldertwo.offline_iv.setVisibility(View.GONE);
				childHoldertwo.offline_ly.setVisibility(View.GONE);
			}
           
			childHoldertwo.rgbName_tv.setText(deviceItemname);
			childHoldertwo.rgbroomName_tv.setText(roomName + "");
			if (status > 0) {
				childHoldertwo.rgblight_iv.setImageResource(R.drawable.rgb);
			} else {
				childHoldertwo.rgblight_iv.setImageResource(R.drawable.rgboff);
			}
			childHoldertwo.twoswitch_cb.setChecked(status > 0);
			// Encodes number, online flag and type for the Callback, e.g. device 5, online, type
			// 32 gives "5,1,32".
			childHoldertwo.twoswitch_cb.setContentDescription(lightNo + ""
					+ "," + offline + "," + devicetype);
			// onTouch consumes every event, so the checkbox never toggles itself; its checked
			// state changes only when data is rebound after the Callback acts.
			childHoldertwo.twoswitch_cb.setOnTouchListener(this);
			if (position == getCount() - 1) {
				childHoldertwo.buttomview.setVisibility(View.GONE);
			} else {
				childHoldertwo.buttomview.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			if (offline == 0) {
				childHolderthree.offline_iv.setVisibility(View.VISIBLE);
				childHolderthree.offline_ly.setVisibility(View.VISIBLE);
			} else if (offline == 1) {
				childHolderthree.offline_iv.setVisibility(View.GONE);
				childHolderthree.offline_ly.setVisibility(View.GONE);
			}
			childHolderthree.lightName_tv.setText(deviceItemname);
			childHolderthree.lightRoomname_tv.setText(roomName);
			childHolderthree.threeswitch_cb.setChecked(status > 0);
			// Types 1 and 3 get the light icons and types 4 and 100 the socket icons; both route
			// taps through onTouch to the Callback.
			if (deviceItem.getDeviceType() == 1
					|| deviceItem.getDeviceType() == 3) {
				if (status > 0) {
					childHolderthree.light_iv.setImageResource(R.drawable.lightc);
				} else {
					childHolderthree.light_iv.setImageResource(R.drawable.lighta);
				}
				childHolderthree.threeswitch_cb
						.setOnTouchListener(this);
			}
			if (deviceItem.getDeviceType() == 4
					|| deviceItem.getDeviceType() == 100 ) {
				if (status > 0) {
					childHolderthree.light_iv.setImageResource(R.drawable.socket);
				} else {
					childHolderthree.light_iv.setImageResource(R.drawable.offsocket);
				}
				childHolderthree.threeswitch_cb
						.setOnTouchListener(this);
			}
			if (deviceItem.getDeviceType() == 70) { 
				if (status > 0) {
					childHolderthree.light_iv.setImageResource(R.drawable.machinehandon);
				} else {
					childHolderthree.light_iv.setImageResource(R.drawable.machinehandoff);
				}
				// Type 70 drops the touch listener, which would consume the tap, and uses the
				// shared click listener instead; clearing it matters because a recycled row may
				// still carry the listener set for a light or socket.
				childHolderthree.threeswitch_cb.setOnTouchListener(null);
				childHolderthree.threeswitch_cb.setOnClickListener(MachineHandOnclick.getInstance(context, progDialog));
			}
            // Same encoding as the RGB switch with status appended, e.g. device 5, online, type 4,
            // status 1 gives "5,1,4,1".
            childHolderthree.threeswitch_cb.setContentDescription(lightNo + ""
			+ "," + offline + "," + devicetype+","+status);
			
			if (position == getCount() - 1) {
				childHolderthree.buttomview.setVisibility(View.GONE);
			} else {
				childHolderthree.buttomview.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			// Type 36 skips the offline toggle, so its marks keep the visibility of the recycled
			// row; getonlinesize likewise counts an offline type 36 as online.
			if(devicetype != 36){
				if (offline == 0) {
					childHolderfour.offline_iv.setVisibility(View.VISIBLE);
					childHolderfour.offline_ly.setVisibility(View.VISIBLE);
				} else if (offline == 1) {
					childHolderfour.offline_iv.setVisibility(View.GONE);
					childHolderfour.offline_ly.setVisibility(View.GONE);
				}
			}
			childHolderfour.lightName_tv.setText(deviceItemname);
			childHolderfour.lightRoomname_tv.setText(roomName);
			childHolderfour.light_iv.setImageResource(DeviceTool.getSecurityIcon(deviceItem.getDeviceType()));
			if (position == getCount() - 1) {
				childHolderfour.buttomview.setVisibility(View.GONE);
			} else {
				childHolderfour.buttomview.setVisibility(View.VISIBLE);
			}
			break;
		case 4:
			if (offline == 0) {
				childHolderfive.fiveoffline_iv.setVisibility(View.VISIBLE);
				childHolderfive.fiveoffline_ly.setVisibility(View.VISIBLE);
			} else if (offline == 1) {
				childHolderfive.fiveoffline_iv.setVisibility(View.GONE);
				childHolderfive.fiveoffline_ly.setVisibility(View.GONE);
			}
			if (position == getCount() - 1) {
				childHolderfive.fivebuttomview.setVisibility(View.GONE);
			} else {
				childHolderfive.fivebuttomview.setVisibility(View.VISIBLE);
			}
			// The alarm listeners come from getInstance and are shared across rows, so each
			// button's tag carries the device's extended address and online flag as
			// "extAddr,online".
			childHolderfive.fivealarm_on.setOnClickListener(OnAlarmOnclick.getInstance(context, progDialog));
			childHolderfive.fivealarm_on.setTag(deviceItem.getExtAddr()+","+offline);
			childHolderfive.fivealarm_off.setOnClickListener(OffAlarmOnclick.getInstance(context, progDialog));
			childHolderfive.fivealarm_off.setTag(deviceItem.getExtAddr()+","+offline);
			childHolderfive.fivesensor_tv.setText(deviceItemname);
			childHolderfive.fivesensor_roomName.setText(roomName);
			childHolderfive.fivesensor_iv.setImageResource(DeviceTool.getSecurityIconandarmstatus(deviceItem.getDeviceType(),deviceItem.getArmStatus(),deviceItem.getSaturation()));
            Log.e(TAG, "deviceItem.getDeviceType()"+deviceItem.getDeviceType()+"");
            Log.e(TAG, "deviceItem.getArmStatus()"+deviceItem.getArmStatus()+"");
            Log.e(TAG, "deviceItem.getSaturation()"+deviceItem.getSaturation()+"");
            // armStatus 1 highlights the off button (variant 2 image, white text) and dims the on
            // button (variant 1 image, 0x99000000 text, a translucent black); every other value
            // does the reverse.
            if(deviceItem.getArmStatus()==1){
				//0:布防，1:撤防
				childHolderfive.fiveiamgeView_alarm_off.setImageResource(R.drawable.alarmoff_small_2);
				childHolderfive.fivetextview_alarm_off.setTextColor(0xffffffff);
				childHolderfive.fiveiamgeView_alarm_on.setImageResource(R.drawable.alarm_small_1);
				childHolderfive.fivetextview_alarm_on.setTextColor(0x99000000);
			}else {
				childHolderfive.fiveiamgeView_alarm_on.setImageResource(R.drawable.alarm_small_2);
				childHolderfive.fivetextview_alarm_on.setTextColor(0xffffffff);	
				childHolderfive.fiveiamgeView_alarm_off.setImageResource(R.drawable.alarmoff_small_1);
				childHolderfive.fivetextview_alarm_off.setTextColor(0x99000000);
			}
			// Battery codes 0x80 to 0x84 map in turn to electric_quantity4 down to
			// electric_quantity0; any other value shows electric_quantity5.
			if (deviceItem.getBatteryValue() == 0x80) {
				childHolderfive.fiveelectric_quantity.setImageResource(R.drawable.electric_quantity4);
			} else if(deviceItem.getBatteryValue() == 0x81)childHolderfive.fiveelectric_quantity.setImageResource(R.drawable.electric_quantity3);
			   else if(deviceItem.getBatteryValue() == 0x82)childHolderfive.fiveelectric_quantity.setImageResource(R.drawable.electric_quantity2);
			   else if(deviceItem.getBatteryValue() == 0x83)childHolderfive.fiveelectric_quantity.setImageResource(R.drawable.electric_quantity1);
			   else if(deviceItem.getBatteryValue() == 0x84)childHolderfive.fiveelectric_quantity.setImageResource(R.drawable.electric_quantity0);
			   else childHolderfive.fiveelectric_quantity.setImageResource(R.drawable.electric_quantity5);
			// Link quality is bucketed by upper bound: up to 10, 11 to 74, 75 to 111, 112 to 150,
			// and above 150 map to signal_01 through signal_05; a value of 100 shows signal_03.
			if (deviceItem.getLinkQuality() <= 10) {
				childHolderfive.fivesignal.setImageResource(R.drawable.signal_01);
			} else if(deviceItem.getLinkQuality() > 10&&deviceItem.getLinkQuality() <= 74) childHolderfive.fivesignal.setImageResource(R.drawable.signal_02);
			else if (deviceItem.getLinkQuality() > 74&&deviceItem.getLinkQuality() <= 111) childHolderfive.fivesignal.setImageResource(R.drawable.signal_03);
			else if (deviceItem.getLinkQuality() > 111&&deviceItem.getLinkQuality() <= 150) childHolderfive.fivesignal.setImageResource(R.drawable.signal_04);
			else childHolderfive.fivesignal.setImageResource(R.drawable.signal_05);
			// The expanded row shows fivelayout_other at double height; both branches return here,
			// skipping the shared layout params at the end of the method.
			if (this.position == position)
			{
				childHolderfive.fivelayout_other.setVisibility(View.VISIBLE);
				android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(
						itemW, itemChildH * 2);
				convertView.setLayoutParams(lp);
				return convertView;
			}
			else{ childHolderfive.fivelayout_other.setVisibility(View.GONE);
			android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(
					itemW, itemChildH);
			convertView.setLayoutParams(lp);
			return convertView;
			}
		case 5:
			if (offline == 0) {
				childHoldersix.sixoffline_iv.setVisibility(View.VISIBLE);
				childHoldersix.sixoffline_ly.setVisibility(View.VISIBLE);
			} else if (offline == 1) {
				childHoldersix.sixoffline_iv.setVisibility(View.GONE);
				childHoldersix.sixoffline_ly.setVisibility(View.GONE);
			}
			if (position == getCount() - 1) {
				childHoldersix.sixbuttomview.setVisibility(View.GONE);
			} else {
				childHoldersix.sixbuttomview.setVisibility(View.VISIBLE);
			}
			if (deviceItem.getLinkQuality() <= 10) {
				childHoldersix.sixsignal.setImageResource(R.drawable.signal_01);
			} else if(deviceItem.getLinkQuality() > 10&&deviceItem.getLinkQuality() <= 74) childHoldersix.sixsignal.setImageResource(R.drawable.signal_02);
			else if (deviceItem.getLinkQuality() > 74&&deviceItem.getLinkQuality() <= 111) childHoldersix.sixsignal.setImageResource(R.drawable.signal_03);
			else if (deviceItem.getLinkQuality() > 111&&deviceItem.getLinkQuality() <= 150) childHoldersix.sixsignal.setImageResource(R.drawable.signal_04);
			else childHoldersix.sixsignal.setImageResource(R.drawable.signal_05);
			// These types, and types 37 and 38 only on the listed end points, hide the battery row
			// with INVISIBLE, which keeps its space; the others show a battery icon using the same
			// code mapping as the security rows.
			if (deviceItem.getDeviceType() == 43
					|| deviceItem.getDeviceType() == 45
					|| deviceItem.getDeviceType() == 18
					|| deviceItem.getDeviceType() == 42
					|| (deviceItem.getDeviceType() == 37 && deviceItem.getEndPoint() == 2)
					|| (deviceItem.getDeviceType() == 38 && deviceItem.getEndPoint() == 3)) {
				childHoldersix.sixelectricly.setVisibility(View.INVISIBLE);
			} else {
				childHoldersix.sixelectricly.setVisibility(View.VISIBLE);
				if (deviceItem.getBatteryValue() == 0x80) {
					childHoldersix.sixelectric.setImageResource(R.drawable.electric_quantity4);
				} else if(deviceItem.getBatteryValue() == 0x81)childHoldersix.sixelectric.setImageResource(R.drawable.electric_quantity3);
				   else if(deviceItem.getBatteryValue() == 0x82)childHoldersix.sixelectric.setImageResource(R.drawable.electric_quantity2);
				   else if(deviceItem.getBatteryValue() == 0x83)childHoldersix.sixelectric.setImageResource(R.drawable.electric_quantity1);
				   else if(deviceItem.getBatteryValue() == 0x84)childHoldersix.sixelectric.setImageResource(R.drawable.electric_quantity0);
				   else childHoldersix.sixelectric.setImageResource(R.drawable.electric_quantity5);
			}
			childHoldersix.sixsensor_tv.setText(deviceItemname);
			childHoldersix.sixsensor_roomName.setText(roomName);
			childHoldersix.sixsensor_iv.setImageResource(DeviceTool.getSecurityIcon(deviceItem.getDeviceType()));
			int astatus = deviceItem.getStatus();
			int saturation = deviceItem.getSaturation();
			// The reading is built from status and saturation together and passed to
			// showSensorValue, whose two strings fill the value text and the tip.
			short data = StringUtil.getSensorData(astatus, saturation);
			String[] result = showSensorValue(deviceItem.getDeviceType(), data);
			childHoldersix.sixenvironment_text.setText(result[0]);
			childHoldersix.sixenvironmenttip.setText(result[1]);
			// Same expand rule as view type 4: double height with sixlayout_other visible, then an
			// early return.
			if (this.position == position)
			{
				childHoldersix.sixlayout_other.setVisibility(View.VISIBLE);
				android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(
						itemW, itemChildH * 2);
				convertView.setLayoutParams(lp);
				return convertView;
			}
			else{ childHoldersix.sixlayout_other.setVisibility(View.GONE);
			android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(
					itemW, itemChildH);
			convertView.setLayoutParams(lp);
			return convertView;
			}
		default:
			break;
		}
		// View types 0 to 3 fall through to here and always get the single row height.
		android.widget.AbsListView.LayoutParams lp = new android.widget.AbsListView.LayoutParams(
				itemW, itemChildH);
		convertView.setLayoutParams(lp);
		}
		return convertView;
	}
	/**
	 * Builds the display pair for an environment reading: index 0 goes to the value text and index
	 * 1 to the tip. Types 27, 37, 38 and 43 put the number plus a unit in 0 and the Tiputil tip in
	 * 1; types 44 and 45 put the tip in 0 and a level label in 1. Any other type leaves both null,
	 * which TextView.setText shows as empty text.
	 */
	private String [] showSensorValue(int type,int value){
		String [] result= new String[2];
		if(type == 27){
            result[0]=value+context.getResources().getString(R.string.lux);
             result[1]= Tiputil.gettip(type, value);
		}else if(type == 37){
			// Types 37 and 38 arrive in hundredths: 2356 becomes 23.56 before the unit string is
			// appended.
			double newvalue=NumericUtil.RoundingDouble(value/100.0, 2);
			result[0]=newvalue+context.getResources().getString(R.string.sheshidu);
			result[1]= Tiputil.gettip(type, value);
		}else if(type == 38){  
			double newvalue=NumericUtil.RoundingDouble(value/100.0, 2);
			result[0]=newvalue+context.getResources().getString(R.string.baifenhao);
            result[1]= Tiputil.gettip(type, value);		
		}else if(type == 43){
			result[0]=value+context.getResources().getString(R.string.haokelifangmi);
            result[1]= Tiputil.gettip(type, value);	
		}else if(type == 44){
			// A value below 160 takes the first label; 160 and above take the second.
			if(value<160){
			  result[1]=cotwovalue[0];
			}
			else result[1]=cotwovalue[1];
			result[0]=Tiputil.gettip(type, value);	
		}else if(type == 45){
			// Above 89 takes label 0, below 70 label 1, and 70 to 89 inclusive label 2; e.g. 75
			// gives label 2.
			if(value>89) result[1]=yiweivalue[0];
			else if(value<70) result[1]=yiweivalue[1];
			 else result[1]=yiweivalue[2];
			result[0]=Tiputil.gettip(type, value);	
		}
		
		return result;
	}
	
	/**
	 * Counts devices treated as online: each onLine of 1, plus each type 36 whose onLine is 0; a
	 * null list gives 0. For [type 4 online, type 36 offline, type 2 offline] the result is 2.
	 */
	private int getonlinesize(List<DeviceItem> deviceitems){
		int result=0;
		if(deviceitems!=null){
			for(int i=0;i<deviceitems.size();i++){
				if(deviceitems.get(i).getOnLine()==1){
					result++;
				}
				if(deviceitems.get(i).getDeviceType()==36&&deviceitems.get(i).getOnLine()==0){
					result++;
				}
			}
		}
		return result;
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}

	

	private class GroupHolder {
		private LinearLayout groupbuttomly;
		private TextView mtgrouptitle, mtgroupCount;
		private ImageView mtgrouparror;
	}

	/**
	 * Holder for view type 0; each ChildHolder class caches the child views of one layout so
	 * getView looks them up only at inflation.
	 */
	private class ChildHolderOne {

		private TextView dimingName_tv;
		private TextView dimingroomName_tv;
		private ImageView dim_light_iv;
		private SeekBar diming_seekbar;
		private ImageView offline_iv;
		private LinearLayout offline_ly;
		private View buttomview;
	}

	/**
	 * Holder for view type 1.
	 */
	private class ChildHolderTwo {
		private TextView rgbName_tv;
		private ImageView rgblight_iv;
		private TextView rgbroomName_tv;
		private CheckBox twoswitch_cb;
		private View buttomview;

		private ImageView offline_iv;
		private LinearLayout offline_ly;
	}

	/**
	 * Holder for view type 2.
	 */
	private class ChildHolderThree {

		private TextView lightName_tv;
		private TextView lightRoomname_tv;
		private CheckBox threeswitch_cb;
		private ImageView light_iv;
		private ImageView offline_iv;
		private LinearLayout offline_ly;
		private View buttomview;
	}
	/**
	 * Holder for view type 3.
	 */
	private class ChildHolderFour{
		private TextView lightName_tv;
		private TextView lightRoomname_tv;
		private ImageView light_iv;
		private ImageView offline_iv;
		private LinearLayout offline_ly;
		private View buttomview;
	}
	/**
	 * Holder for view type 5.
	 */
	private class ChildHolderSix{
		private ImageView sixsensor_iv;
		private TextView sixsensor_tv;
		private TextView sixsensor_roomName;
		private ImageView sixoffline_iv;
		private LinearLayout sixoffline_ly;
		private LinearLayout sixsensorvaluely;
		private LinearLayout sixlayout_other;
		private TextView sixenvironment_text;
		private TextView sixenvironmenttip;
		private ImageView sixsignal;
		private ImageView sixelectric;
		private LinearLayout sixelectricly;
		private View sixbuttomview;
	}
	/**
	 * Holder for view type 4.
	 */
	private class ChildHolderFive{
		private ImageView fivesensor_iv;
		private TextView fivesensor_tv;
		private TextView fivesensor_roomName;
		private ImageView fiveoffline_iv;
		private LinearLayout fiveoffline_ly;
		private LinearLayout fivesensoritem;
		
		private LinearLayout fiveonoffly;
		private LinearLayout fivehandly;
		private LinearLayout fivemachinehandly;
		private LinearLayout fiveelectricly;//电量
		
		private ImageView fiveiamgeView_alarm_on;//布防
		private TextView fivetextview_alarm_on;
		private LinearLayout fivealarm_on;
		
		private ImageView fiveiamgeView_alarm_off;//撤防
		private TextView fivetextview_alarm_off;
		private LinearLayout fivealarm_off;
		
		private LinearLayout fivelayout_other;
		
		private ImageView fivesignal;//信号
		private ImageView fiveelectric_quantity;//电量
		
		private View fivebuttomview;
		
		private LinearLayout fivelinearlayout;
		private CheckBox fiveoperCheckBox;
		private ImageView fiveimageView_edit;
		private TextView fivetextview_edit;
		private LinearLayout fivealarm_edit;
		private LinearLayout fivealarm_delete;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {

        case MotionEvent.ACTION_UP:
        	 mcallback.click(v);  
        	 break;  
         
		}
		
		return true;
	}
	
	 /**
	  * Implemented by the list's owner; click receives the switch view, which carries the
	  * comma-separated device data set in getView.
	  */
	 public interface Callback{  
	    
	        public void click(View v);  
	    }  

}
