/*
 * Lists the files in the camera's image folder, then the files in its video folder, in one grid.
 * Each cell shows a decoded thumbnail and the file name. The list is filled once in `onCreate` and
 * is not refreshed while the screen is open.
 */
package cn.by88990.smarthome.tutk;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.app.AppManager;
import cn.by88990.smarthome.util.SkinSettingManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头相册：列出该摄像头的截图（images_path）和录像（videos_path），截图显示缩略图。
 */
public class GridViewGalleryActivity extends Activity implements View.OnClickListener {
	private List<File> files = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.gridview_gallery);
		((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("snap"));
		findViewById(R.id.right_tv).setVisibility(View.INVISIBLE);
		findViewById(R.id.back_iv).setOnClickListener(this);
		addFiles(getIntent().getStringExtra("images_path"));
		addFiles(getIntent().getStringExtra("videos_path"));
		((GridView) findViewById(R.id.gallery_gv)).setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return files.size();
			}

			@Override
			public Object getItem(int position) {
				return files.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = LayoutInflater.from(GridViewGalleryActivity.this).inflate(R.layout.gallery_item, null);
				}
				File file = files.get(position);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 4 decodes a quarter of the width and of the height, so a
				// 1280x720 picture becomes 320x180 and uses one sixteenth of the memory.
				options.inSampleSize = 4;
				// 录像解不出图片，只显示文件名
				((ImageView) view.findViewById(R.id.thumb_iv)).setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), options));
				((TextView) view.findViewById(R.id.name_tv)).setText(file.getName());
				return view;
			}
		});
	}

	/**
	 * Adds every entry of the folder. A missing path, a path that is not a folder or an unreadable
	 * folder gives null, and nothing is added.
	 */
	private void addFiles(String path) {
		File[] list = path == null ? null : new File(path).listFiles();
		if (list != null) {
			for (File file : list) {
				files.add(file);
			}
		}
	}

	@Override
	protected void onResume() {
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
