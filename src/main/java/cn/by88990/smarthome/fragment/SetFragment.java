/*
 * Shows the settings list and routes each list position to a settings activity. On create it makes
 * sure BoYunApplication holds a gateway, falling back to GatewayDao's last logged-in one. It then
 * makes sure the application holds software settings for that gateway, inserting defaults when the
 * database has none. It keeps the host activity in the static instance and sets activity flag 165
 * when the view is built and on every resume. The title's right button asks the host MainActivity
 * to show a side menu.
 */
package cn.by88990.smarthome.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.activity.ChangeBackgroundActivity;
import cn.by88990.smarthome.activity.GatewayLoginActivity;
import cn.by88990.smarthome.activity.HomeSetActivity;
import cn.by88990.smarthome.activity.InstallSetActivity;
import cn.by88990.smarthome.activity.MainActivity;
import cn.by88990.smarthome.activity.NewCrontabActivity;
import cn.by88990.smarthome.activity.NewLinkageListActivity;
import cn.by88990.smarthome.activity.SceneListActivity;
import cn.by88990.smarthome.adapter.SetAdapter;
import cn.by88990.smarthome.app.BoYunApplication;
import cn.by88990.smarthome.bo.SoftwareSettings;
import cn.by88990.smarthome.dao.GatewayDao;
import cn.by88990.smarthome.dao.SoftwareSettingDao;
import cn.by88990.smarthome.util.PhoneTool;

public class SetFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private static final String TAG = "SetFragment";
	private SoftwareSettings settings;
	private SoftwareSettingDao settingDao;
	/**
	 * Holds the host activity from the latest onCreate, until that fragment is destroyed.
	 */
	public static Activity instance = null;
	private BoYunApplication boYunApplication;

	/** The menu button at right of the title */
	private ImageView rightMenu;

	/**
	 * Builds the fragment with content stored under the "set" argument key.
	 */
	public static SetFragment newInstance(String content) {
		SetFragment newFragment = new SetFragment();
		Bundle bundle = new Bundle();
		bundle.putString("set", content);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = getActivity();
		boYunApplication=BoYunApplication.getInstance();
		// The gateway must be resolved first, because the settings lookup below is keyed by its
		// UDP gateway id.
		if (boYunApplication.getGateway() == null) {
			GatewayDao gatewaydao = new GatewayDao(getActivity());
			boYunApplication.setGateway(gatewaydao.selLastLoginUser());
		}
		if (boYunApplication.getSoftwareSettings() == null) {
			settingDao = new SoftwareSettingDao(getActivity());
			settings = settingDao.selSoftwareSettingByGatewayId(boYunApplication.getGateway().getUdpGatewayId());
			// The defaults set all four flags to 0. A failed insert is only printed, and the
			// defaults still go into the application.
			if (settings == null) {
				settings = new SoftwareSettings();
				settings.setGatewayId(boYunApplication.getGateway().getUdpGatewayId());
				settings.setIsAlarmVoice(0);
				settings.setIsVibrate(0);
				settings.setIsStartRoot(0);
				settings.setIsRunningExit(0);
				try {
					settingDao.insSoftwareSetting(settings);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			boYunApplication.setSoftwareSettings(settings);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.set, container, false);
		((TextView) view.findViewById(R.id.title_content)).setText(getString(R.string.set));
		((ImageView) view.findViewById(R.id.leftMenu)).setVisibility(View.INVISIBLE);
		rightMenu = ((ImageView) view.findViewById(R.id.rightMenu));
		rightMenu.setImageResource(R.drawable.byunlefttitle);
		rightMenu.setOnClickListener(this);
		SetAdapter setAdapter = new SetAdapter(getActivity());
		ListView set_lv = (ListView) view.findViewById(R.id.set_lv);
		int[] resolution = PhoneTool.obtainResolution(getActivity());
		int heightPixels = resolution[1];
		// 适配列表分割线高度
		int dividerHeight = heightPixels * 10 / 1136;
		set_lv.setDividerHeight(dividerHeight);
		set_lv.setOnItemClickListener(this);
		set_lv.setAdapter(setAdapter);
		BoYunApplication.getInstance().setActivityFlag(165);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Positions 3, 5, 8 and anything above 9 have no case and do nothing.
		switch (position) {
		case 0: {
			Intent intent = new Intent(getActivity(), SceneListActivity.class);
			startActivity(intent);
			break;
		}
		case 1: {
			Intent intent = new Intent(getActivity(), NewCrontabActivity.class);
			startActivity(intent);
			break;
		}
		case 2:{
			Intent intent = new Intent(getActivity(), NewLinkageListActivity.class);
			startActivity(intent);
			break;
		}
		case 4: {
			Intent intent = new Intent(getActivity(), InstallSetActivity.class);
			startActivity(intent);
			break;
		}
		case 6: {
			Intent intent = new Intent(getActivity(), HomeSetActivity.class);
			startActivity(intent);
			break;
		}
		case 7:{
			Intent intent = new Intent(getActivity(),ChangeBackgroundActivity.class);
			startActivity(intent);
			break;		
		}
		case 9: {
			// Finishes the host before starting GatewayLoginActivity.
			getActivity().finish();
			Intent intent = new Intent(getActivity(),GatewayLoginActivity.class);
			startActivity(intent);
			break;
		}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears instance only while it still points at this fragment's host, so a value set by a
		// newer fragment's onCreate is kept.
		if (instance == getActivity()) {
			instance = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightMenu:
			// getActivity is null once detached, hence the check; the host must be MainActivity
			// for the cast to succeed.
			if (getActivity() != null) {
				((MainActivity) getActivity()).showLeftOrRightMenu(1);
			}
			break;
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		Log.e("onresume", "onresume");
		// Reapplies flag 165 when returning to this screen, since onCreateView runs only when the
		// view is built.
		BoYunApplication.getInstance().setActivityFlag(165);
	}

}
