/*
 * Builds the nine-row gateway settings list, whose positions follow the order in obtainData. Rows
 * 0 to 2 pair a label with a value read from the global gateway, or from the database: id, server
 * IP, and model-version. Rows 3 and 7 are invisible spacers, and row 6 shows the timezone with its
 * city. Row 8 is a centred entry without an arrow, and the other rows show an arrow. A fresh view
 * is inflated on every call, and refreshlist only triggers a redraw.
 */
package cn.by88990.smarthome.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.Gateway;
import cn.by88990.smarthome.bo.GatewayVersion;
import cn.by88990.smarthome.bo.TimeZoneCity;
import cn.by88990.smarthome.dao.GatewayDao;
import cn.by88990.smarthome.dao.TimeZoneDao;
import cn.by88990.smarthome.util.PhoneTool;

/** 网关设置界面 */
public class GatewaySetAdapter extends BaseAdapter {

	/**
	 * Heights scale from a 1136-pixel reference: on a 1920-pixel screen, itemH is 152 and spaceH0
	 * is 50.
	 */
	private int itemW, itemH, spaceH0, spaceH1;
	private int exitH;// 退出部分的高度
	private LayoutInflater inflater;
	private String[] content;
	private Resources res;
	private Activity activity;

	public GatewaySetAdapter(Activity activity) {
		res = activity.getResources();
		content = obtainData(res);
		this.inflater = LayoutInflater.from(activity);
		int[] r = PhoneTool.obtainResolution(activity);
		itemW = r[0];
		itemH = r[1] * 90 / 1136;// 主体部分高度
		spaceH0 = r[1] * 30 / 1136;// 空白部分高度
		spaceH1 = r[1] * 48 / 1136;// 退出部分上面的空白高度
		this.activity = activity;

	}

	public void refreshlist(){
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return content.length;
	}

	@Override
	public Object getItem(int position) {
		return content[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TextView nameone = null, texttwo = null;
		TextView name_tv = null;
		TextView timezone_tv = null;
		ImageView arrow = null;
		ImageView gateway_update_tip_icon = null;
		LinearLayout layout = null;

		// 加载布局
		if (position == 0 || position == 1) {
			view = inflater.inflate(R.layout.gatewaysettwo_item, null);
			layout = (LinearLayout) view.findViewById(R.id.nametextly);
			nameone = (TextView) view.findViewById(R.id.nameone);
			texttwo = (TextView) view.findViewById(R.id.texttwo);
		} else if (position == 2) {
			view = inflater.inflate(R.layout.gatewaysetthree_item, null);
			layout = (LinearLayout) view.findViewById(R.id.nametextly);
			nameone = (TextView) view.findViewById(R.id.nameone);
			texttwo = (TextView) view.findViewById(R.id.texttwo);
			gateway_update_tip_icon = (ImageView) view.findViewById(R.id.gateway_update_tip_icon);
		} else if (position == 6) {
			view = inflater.inflate(R.layout.gateway_timezone_set_item, null);
			name_tv = (TextView) view.findViewById(R.id.name_tv);
			timezone_tv = (TextView) view.findViewById(R.id.timezone_tv);
			arrow = (ImageView) view.findViewById(R.id.arrow);
		} else {
			view = inflater.inflate(R.layout.gatewayset_item, null);
			name_tv = (TextView) view.findViewById(R.id.name_tv);
			arrow = (ImageView) view.findViewById(R.id.arrow);
		}
		AbsListView.LayoutParams lp;
		Drawable bg;
		// Spacer rows keep the short height with no background and stay invisible. Their text
		// entries are empty and are never set.
		if (position == 3 || position == 7) {
			lp = new AbsListView.LayoutParams(itemW, spaceH0);
			bg = null;
			view.setVisibility(View.INVISIBLE);
		} else {
			view.setVisibility(View.VISIBLE);
			lp = new AbsListView.LayoutParams(itemW, itemH);
			bg = res.getDrawable(R.color.softwarebg);
			if (position == 0||position ==1||position == 2) {
				nameone.setText(content[position] + "  ");
				//网关ID
				if(position ==0){
					// A null gateway or an empty id both show the "cannot obtain" text; row 1
					// handles the IP the same way.
					String gatwayid="";
					if(BoYunApplication.getInstance().getGateway()!=null){
					  gatwayid= BoYunApplication.getInstance().getGateway().getUdpGatewayId();
					}
					if(gatwayid==null||gatwayid.equals("")){
						texttwo.setText(R.string.canot_obtain);
					}else{
						texttwo.setText(gatwayid);
					}
				}
				//ip地址
				if(position ==1){
					String ipaddress="";
					if(BoYunApplication.getInstance().getGateway()!=null){
					 ipaddress= BoYunApplication.getInstance().getGateway().getStaticServerIP();
					}
					if(ipaddress==null||ipaddress.equals("")){
						texttwo.setText(R.string.canot_obtain);
					}else{
						texttwo.setText(ipaddress);
					}
				}
				//版本号
				if(position ==2){
					String temp = "";
					BoYunApplication oa = BoYunApplication.getInstance();
					Gateway gateway = oa.getGateway();
					if (gateway != null) {
					String gatewayID = gateway.getUdpGatewayId();
					if (null != gatewayID && !"".equals(gatewayID)) {
						Gateway nowGateway = new GatewayDao(
								activity).selGatewayByGatewayId(gatewayID);
						if (null != nowGateway && null != nowGateway.getModel()) {
							String softwareVersion;
							// The version is padded to two digits: model M with version 5 shows
							// "M-05", and version 12 shows "M-12".
							if (nowGateway.getSoftwareVersion() < 10) {
								softwareVersion = "0" + nowGateway.getSoftwareVersion();
							} else {
								softwareVersion = nowGateway.getSoftwareVersion()+ "";
							}
							temp = nowGateway.getModel() + "-" + softwareVersion;
						}
					}
					}
					if (temp==null || temp.equals("")) {
						texttwo.setText(R.string.canot_obtain);
					} else {
						texttwo.setText(temp);
					}
					// The update icon shows when either the cc2530 flag or the gateway flag is
					// set.
					if (gateway_update_tip_icon != null) {
						if (GatewayVersion.cc2530NeedUpdate
							|| GatewayVersion.gatewayNeedUpdate) {
						gateway_update_tip_icon.setVisibility(View.VISIBLE);
					} else {
						gateway_update_tip_icon.setVisibility(View.INVISIBLE);
					}
					}
				}
			} else if (position == 6) {
				BoYunApplication oa = BoYunApplication.getInstance();
				Gateway gateway = oa.getGateway();
				name_tv.setText(content[position]);
				// When the global gateway or its stored copy is missing, timezone_tv keeps its
				// layout text. When it has a city, it shows the offset string followed by the
				// English city name in brackets.
				if (gateway != null) {
					String gatewayId = gateway.getUdpGatewayId();
					Gateway gw = new GatewayDao(activity).selGatewayByGatewayId(gatewayId);
					if (gw != null) {
						TimeZoneCity city = new TimeZoneDao(activity).selTimeZoneCityById(gw.getAreaId());
						if (city != null) {
							timezone_tv.setText(city.getTimeZone() + "(" + city.getCityNameEn() + ")");
						} else {
							timezone_tv.setText(R.string.timezone_not_set_show);
						}
					}
				}
			} else if (position == 8) {
				arrow.setVisibility(View.GONE);//隐藏小箭头
				name_tv.setGravity(Gravity.NO_GRAVITY);
				// This later setGravity call is the one that counts, so the text ends up centred.
				name_tv.setGravity(Gravity.CENTER);//居中
				name_tv.setText(content[position]);
			} else {
				//凡是有小箭头的均在此进行设置
				arrow.setVisibility(View.VISIBLE);
				name_tv.setText(content[position]);
			}
		}
		view.setLayoutParams(lp);
		view.setBackgroundDrawable(bg);
		return view;
	}

	/**
	 * 获取数据
	 */
	private String[] obtainData(Resources res) {
		// The array order fixes the positions checked in getView, so adding, removing or moving an
		// entry shifts every row. The two blank entries are the spacers at 3 and 7.
		String data[] = { res.getString(R.string.gatwayid),
						  res.getString(R.string.ipaddress),
						  res.getString(R.string.zigbeeVersion),
				""/* 此处为间隔 */,
				res.getString(R.string.modifygatewayname), 
				res.getString(R.string.mp_title),
				res.getString(R.string.timezone_set),
				"", res.getString(R.string.switch_gateway) };
		return data;
	}

}
