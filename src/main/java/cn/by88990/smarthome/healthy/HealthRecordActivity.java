/*
 * Subclasses choose the record type, the title and optional chart series; load reads the records,
 * redraws the chart and rebuilds the list. onCreate loads local data, registers a receiver under
 * an action string unique to this instance, then asks ReadTables to read tables 19 and 20 and
 * report on that action. A broadcast with flag 10002 and event 255 triggers another load, and
 * onDestroy stops the reader and unregisters the receiver.
 */
package cn.by88990.smarthome.healthy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.core.ReadTables;
import cn.by88990.smarthome.healthy.bo.HealthRecord;
import cn.by88990.smarthome.healthy.bo.Member;
import cn.by88990.smarthome.healthy.dao.HealthRecordDao;
import cn.by88990.smarthome.healthy.dao.MemberDao;
import cn.by88990.smarthome.util.BroadcastUtil;
import cn.by88990.smarthome.util.DateUtil;
import cn.by88990.smarthome.util.LogUtil;
import cn.by88990.smarthome.util.SkinSettingManager;
import cn.by88990.smarthome.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个成员的健康记录界面的公共部分。成员是 extra "memberNo"，没有时是首选项 SELECTEDMEMBER 里选中的成员。
 * 先显示本地的记录，再从网关读表19、20（血压计和体重秤测到的记录），读到后重新显示。
 * 记录列在下面的列表里，新的在前；图表界面在上面画出记录的折线。
 */
public abstract class HealthRecordActivity extends Activity {
	private static final String TAG = "HealthRecordActivity";
	/**
	 * Appending hashCode gives each instance its own action, so two open record screens do not
	 * react to each other's table reads.
	 */
	private final String action = TAG + hashCode();
	private int memberNo;
	private ReadTables readTables;
	private ListView listview;
	ChartView chart;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1), event = intent.getIntExtra("event", -1);
			LogUtil.d(TAG, "onReceive()-flag=" + flag + ",event=" + event);
			// Only this flag and event pair reloads; other broadcasts on the action are just
			// logged.
			if (flag == 10002 && event == 255) {
				load();
			}
		}
	};

	/** 记录的类型：0 血压，1 体重，-1 两种 */
	protected abstract int getType();

	protected abstract int getTitleRes();

	/** 图表的折线，每条一组值；null 为没有图表 */
	protected int[][] getSeries(List<HealthRecord> records) {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_list);
		// The extra takes priority, then the saved selection, and -1 when neither exists.
		memberNo = getIntent().getIntExtra("memberNo", getSharedPreferences("SELECTEDMEMBER", MODE_PRIVATE).getInt("MEMBERNO", -1));
		Member member = new MemberDao(this).selMemberByMemberNo(memberNo);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getTitleRes());
		// An unknown member only shows a toast; records are still loaded for memberNo, and the
		// title keeps just the record name.
		if (member == null) {
			ToastUtil.showToast(this, R.string.health_no_mumber);
		} else {
			title_tv.setText(member.getName() + " " + title_tv.getText());
		}
		listview = (ListView) findViewById(R.id.listview);
		// Local records are shown before the table read starts.
		load();
		// The receiver is registered before read is called, so a report sent during or right after
		// the read reaches it.
		BroadcastUtil.recBroadcast(receiver, this, action);
		readTables = new ReadTables(this);
		readTables.read(new int[] { 19, 20 }, action, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new SkinSettingManager(this, (LinearLayout) findViewById(R.id.background_ll)).initSkins();
	}

	private void load() {
		List<HealthRecord> records = new HealthRecordDao(this).selRecords(memberNo, getType());
		int[][] series = getSeries(records);
		if (series != null) {
			// The chart view is added once, 200dp tall; later loads only replace its series and
			// invalidate it.
			if (chart == null) {
				chart = new ChartView(this);
				((FrameLayout) findViewById(R.id.chart_fl)).addView(chart, ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (200 * getResources().getDisplayMetrics().density));
			}
			chart.series = series;
			chart.invalidate();
		}
		List<String> rows = new ArrayList<String>();
		// The list runs backwards through the DAO order that the chart draws left to right, so the
		// list's first row is the chart's rightmost point.
		for (int i = records.size() - 1; i >= 0; i--) {
			HealthRecord r = records.get(i);
			// Type 0 rows show high, low and pulse; any other type shows weight.
			rows.add(DateUtil.millisecondToDateStr(r.getTime()) + "  " + (r.getType() == 0
					? getString(R.string.health_pressure_value, r.getBooldHigh(), r.getBooldLow(), r.getPulse())
					: getString(R.string.health_weight_value, r.getWeight())));
		}
		listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the reader started in onCreate and drops the receiver registered there.
		readTables.mFinish();
		BroadcastUtil.unregisterBroadcast(receiver, this);
	}

	/** 折线图：纵轴从所有值的最小到最大，横轴是记录的先后，每条折线一种颜色 */
	static class ChartView extends View {
		/**
		 * Series beyond the second reuse these colors through k modulo 2.
		 */
		private static final int[] COLORS = { Color.RED, Color.BLUE };
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * Starts empty, so a draw before any data arrives shows only the axes.
		 */
		int[][] series = new int[0][];

		ChartView(Context context) {
			super(context);
			paint.setStrokeWidth(3);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// pad leaves a margin for the min and max labels; w and h are the plot area inside it.
			float pad = 40, w = getWidth() - 2 * pad, h = getHeight() - 2 * pad;
			paint.setColor(Color.GRAY);
			canvas.drawLine(pad, pad, pad, pad + h, paint);
			canvas.drawLine(pad, pad + h, pad + w, pad + h, paint);
			int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
			for (int[] s : series) {
				for (int v : s) {
					min = Math.min(min, v);
					max = Math.max(max, v);
				}
			}
			// True only when there are no values at all, because min is still MAX_VALUE and max is
			// still MIN_VALUE.
			if (min > max) {
				return;
			}
			paint.setTextSize(pad / 2);
			canvas.drawText(String.valueOf(max), 0, pad, paint);
			canvas.drawText(String.valueOf(min), 0, pad + h, paint);
			for (int k = 0; k < series.length; k++) {
				paint.setColor(COLORS[k % COLORS.length]);
				// lastX and lastY are used only from i = 1 on, after the first point has set them.
				float lastX = 0, lastY = 0;
				for (int i = 0; i < series[k].length; i++) {
					// Points are spread evenly across the width, and a single point is centered so
					// there is no division by zero. With 3 points and w = 400 the offsets are 0,
					// 200 and 400.
					float x = pad + (series[k].length == 1 ? w / 2 : w * i / (series[k].length - 1));
					// min maps to the bottom and max to the top, and equal values sit in the
					// middle. With min 60, max 120, value 90 and h 200, y is pad + 200 - 100.
					float y = pad + h - (max == min ? h / 2 : h * (series[k][i] - min) / (max - min));
					canvas.drawCircle(x, y, 6, paint);
					if (i > 0) {
						canvas.drawLine(lastX, lastY, x, y, paint);
					}
					lastX = x;
					lastY = y;
				}
			}
		}
	}
}
