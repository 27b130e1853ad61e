/*
 * Lists the gateway's scenes by name in a grid and runs the one that is tapped: SceneAction writes
 * the scene command into a growable buffer, and only when it returns 0 are the written bytes
 * copied out and sent through DcAction. A receiver registered in onCreate for
 * Constat.newSceneFragment_action reloads the grid, and it is unregistered in onDestroy.
 */
package cn.by88990.smarthome.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.activity.MainActivity;
import cn.by88990.smarthome.bo.Scene;
import cn.by88990.smarthome.constat.Constat;
import cn.by88990.smarthome.core.DcAction;
import cn.by88990.smarthome.core.SceneAction;
import cn.by88990.smarthome.dao.SceneDao;
import cn.by88990.smarthome.util.BroadcastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 场景界面（主页第 0 个界面）：网关的场景，点一个运行它（SceneAction的情景调用经DcAction发出）。MainActivity 每次显示本界面时发
 * Constat.newSceneFragment_action，收到后重新读取场景。
 */
public class NewMainFragment extends Fragment implements View.OnClickListener {
	private GridView scene_gv;
	private List<Scene> scenes;
	private RefreshReceiver refreshReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshReceiver = new RefreshReceiver();
		// Registered in onCreate, before any view exists, which is why the receiver checks
		// scene_gv before reloading.
		BroadcastUtil.recBroadcast(refreshReceiver, getActivity(), Constat.newSceneFragment_action);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.scene_tab, container, false);
		((TextView) view.findViewById(R.id.title_content)).setText(R.string.scene);
		view.findViewById(R.id.leftMenu).setVisibility(View.INVISIBLE);
		((ImageView) view.findViewById(R.id.rightMenu)).setOnClickListener(this);
		scene_gv = (GridView) view.findViewById(R.id.scene_gv);
		scene_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 40 bytes is only the starting size; auto-expand lets sceneControl write a longer
				// command.
				IoBuffer sceneBuf = IoBuffer.allocate(40).setAutoExpand(true);
				// Any result other than 0 means no command is sent.
				if (new SceneAction(getActivity()).sceneControl(scenes.get(position), sceneBuf) == 0) {
					// After writing, position() is the command length; flip then moves back to 0
					// so get copies exactly those bytes. For example, 12 written bytes give
					// position 12 and a 12-byte cmd.
					byte[] cmd = new byte[sceneBuf.position()];
					sceneBuf.flip();
					sceneBuf.get(cmd);
					// Passes the same action string this fragment's receiver is registered for.
					new DcAction(getActivity()).zclControl(cmd, Constat.newSceneFragment_action, true);
				}
			}
		});
		loadScenes();
		return view;
	}

	/** 读取当前网关的场景 */
	private void loadScenes() {
		scenes = new SceneDao(getActivity()).selAllSceneByUser();
		List<String> names = new ArrayList<String>();
		for (Scene scene : scenes) {
			names.add(scene.getSceneName());
		}
		// A new ArrayAdapter is built on each load; names are added in scene order, so grid
		// position i is scenes.get(i).
		scene_gv.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.menu_item, R.id.name_tv, names));
	}

	@Override
	public void onClick(View v) {
		if (getActivity() != null) {
			((MainActivity) getActivity()).showLeftOrRightMenu(1);
		}
	}

	private class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast can arrive before onCreateView has set scene_gv, so it is skipped until
			// the grid exists.
			if (scene_gv != null) {
				loadScenes();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the same activity that was used for registration in onCreate.
		BroadcastUtil.unregisterBroadcast(refreshReceiver, getActivity());
	}
}
