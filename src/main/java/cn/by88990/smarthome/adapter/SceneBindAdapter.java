/*
 * Lists scenes with a checkbox that is checked when the scene number is a key in bindObjectMap.
 * Each row's contentDescription encodes the scene number, the position and the fixed type 13, in
 * the same shape the lock-binding list uses for devices. setBindObjectMap only swaps the map, so
 * the caller must notify before the checkmarks update.
 */
package cn.by88990.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.BindObject;
import cn.by88990.smarthome.bo.Scene;

import java.util.List;
import java.util.Map;

/**
 * 绑定时可选的情景：已选的打勾；行的contentDescription为"情景编号|位置#13"（13为情景）
 */
public class SceneBindAdapter extends BaseAdapter {
	private Context context;
	private List<Scene> scenes;
	private Map<Integer, BindObject> bindObjectMap;

	public SceneBindAdapter(Context context, List<Scene> scenes, Map<Integer, BindObject> bindObjectMap) {
		this.context = context;
		this.scenes = scenes;
		this.bindObjectMap = bindObjectMap;
	}

	public void setBindObjectMap(Map<Integer, BindObject> bindObjectMap) {
		this.bindObjectMap = bindObjectMap;
	}

	@Override
	public int getCount() {
		return scenes == null ? 0 : scenes.size();
	}

	@Override
	public Object getItem(int position) {
		return scenes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.choice_item, null);
		}
		Scene scene = scenes.get(position);
		((TextView) view.findViewById(R.id.name_tv)).setText(scene.getSceneName());
		((CheckBox) view.findViewById(R.id.check_cb)).setChecked(bindObjectMap != null
				&& bindObjectMap.containsKey(scene.getSceneNo()));
		// A null map leaves every row unchecked. Example: scene 5 at position 2 gives "5|2#13".
		view.setContentDescription(scene.getSceneNo() + "|" + position + "#13");
		return view;
	}
}
