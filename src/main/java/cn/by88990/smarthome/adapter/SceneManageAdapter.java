/*
 * Lists scene names on the device_item layout with its room text hidden, and tags each row with
 * its Scene under R.id.tag_scene. refresh swaps the list and redraws, and a null list counts as
 * empty.
 */
package cn.by88990.smarthome.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.Scene;

import java.util.List;

/**
 * 情景列表：情景名称，行的R.id.tag_scene为该情景
 */
public class SceneManageAdapter extends BaseAdapter {
	private Activity activity;
	private List<Scene> scenes;

	public SceneManageAdapter(Activity activity, List<Scene> scenes) {
		this.activity = activity;
		this.scenes = scenes;
	}

	public void refresh(List<Scene> scenes) {
		this.scenes = scenes;
		notifyDataSetChanged();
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
			view = LayoutInflater.from(activity).inflate(R.layout.device_item, null);
			// Hidden once at inflation; rows reused from this adapter keep it hidden.
			view.findViewById(R.id.room_tv).setVisibility(View.GONE);
		}
		Scene scene = scenes.get(position);
		((TextView) view.findViewById(R.id.name_tv)).setText(scene.getSceneName());
		// The tag is rewritten on every call, so a recycled row always points at the scene it now
		// shows.
		view.setTag(R.id.tag_scene, scene);
		return view;
	}
}
