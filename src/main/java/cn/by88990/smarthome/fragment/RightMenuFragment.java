/*
 * Builds a side menu that shows the current gateway's id and a grid whose taps switch the host
 * MainActivity's tab. It also holds a vibrate checkbox and entries for changing gateway and
 * opening the about screen. The host is cast to MainActivity in onAttach, so any other host fails
 * there. Each resume reapplies the skin and takes the software settings from BoYunApplication, or
 * loads them by gateway id when the application holds none. Toggling the checkbox writes the
 * change to both the database and the application.
 */
package cn.by88990.smarthome.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.activity.AboutActivity;
import cn.by88990.smarthome.activity.GatewayLoginActivity;
import cn.by88990.smarthome.activity.MainActivity;
import cn.by88990.smarthome.adapter.RightMenuAdapter;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.SoftwareSettings;
import cn.by88990.smarthome.dao.SoftwareSettingDao;
import cn.by88990.smarthome.util.SkinSettingManager;

public class RightMenuFragment extends Fragment implements View.OnClickListener {
	private View mView;
	private Context context;
	private GridView rightMenu_gv;
	private RightMenuAdapter rightMenuAdapter;
	private LinearLayout right_menu_about;
	// 声明CheckBox
	private CheckBox Vibrate_cb;
	private SoftwareSettings softwareSettings;
	private SoftwareSettingDao softwareSettingDao;
	private TextView right_menu_gatewayId;
	private LinearLayout right_menu_changeLL;
	private MainActivity mainActivity;
	// 皮肤
	private LinearLayout[] layout;
	private SkinSettingManager mSettingManager;
	private int[] layouts = new int[] { R.id.background_ll };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once without a parent and kept, so later onCreateView calls on the
		// same instance reuse the same tree.
		if (mView == null) {
			mView = inflater.inflate(R.layout.health_right_menu, null);
		}
		right_menu_changeLL = (LinearLayout) mView.findViewById(R.id.right_menu_changeLL);
		right_menu_changeLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
				Intent intent = new Intent(getActivity(),GatewayLoginActivity.class);
				startActivity(intent);
			}
		});
		context = getActivity();
		right_menu_gatewayId = (TextView) mView.findViewById(R.id.right_menu_gatewayId);
		// Requires BoYunApplication to already hold a gateway when the view is built.
		right_menu_gatewayId.setText(BoYunApplication.getInstance().getGateway().getUdpGatewayId());
		rightMenu_gv = (GridView) mView.findViewById(R.id.rightMenu_gv);
		rightMenuAdapter = new RightMenuAdapter(context);
		rightMenu_gv.setAdapter(rightMenuAdapter);
		rightMenu_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
            	// The grid position is passed straight through as the tab index; mainActivity was
            	// set in onAttach, which runs before the view exists.
            	mainActivity.onTabSelcted(arg2,false);
            }
        });
		right_menu_about = (LinearLayout) mView.findViewById(R.id.right_menu_about);
		right_menu_about.setOnClickListener(this);
		softwareSettingDao = new SoftwareSettingDao(context);
		Vibrate_cb = (CheckBox) mView.findViewById(R.id.Vibrate_cb);
		right_menu_changeLL = (LinearLayout) mView.findViewById(R.id.right_menu_changeLL);
		right_menu_changeLL.setOnClickListener(this);
		return mView;
	}

	@Override
	public void onResume() {
		layout = new LinearLayout[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			layout[i] = (LinearLayout) mView.findViewById(layouts[i]);
			mSettingManager = new SkinSettingManager((Activity) context,
					layout[i]);
			mSettingManager.initSkins();
		}
		softwareSettings = BoYunApplication.getInstance().getSoftwareSettings();
		if (softwareSettings == null) {
			softwareSettings = softwareSettingDao
					.selSoftwareSettingByGatewayId(BoYunApplication.getInstance().getGateway().getUdpGatewayId());
		}
		// 是否震动
		if (softwareSettings.getIsVibrate() == 0) {
			Vibrate_cb.setChecked(true);
		} else {
			Vibrate_cb.setChecked(false);
		}
		// Vibrate_cb的点击事件
		Vibrate_cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked stores 0 and unchecked stores 1, mirroring the read above. The
						// same object is then saved to the database and set on the application, so
						// other screens see the new value.
						if (isChecked) {
							softwareSettings.setIsVibrate(0);
						} else {
							softwareSettings.setIsVibrate(1);
						}
						softwareSettingDao.updSoftwareSetting(softwareSettings);
						BoYunApplication.getInstance().setSoftwareSettings(softwareSettings);
					}
				});
		// The base onResume runs only after the skin, settings and checkbox have been set up.
		super.onResume();
	}
	
	@Override
	public void onAttach(Activity activity) {
		mainActivity=(MainActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Finishes the host before starting GatewayLoginActivity with event -3.
		case R.id.right_menu_changeLL:
			Intent intent = new Intent(getActivity(), GatewayLoginActivity.class);
			intent.putExtra("event", -3);
			getActivity().finish();
			startActivity(intent);
			break;
		case R.id.right_menu_about:
			Intent aboutintent = new Intent(getActivity(), AboutActivity.class);
			startActivity(aboutintent);
			break;
		}
	}
}
