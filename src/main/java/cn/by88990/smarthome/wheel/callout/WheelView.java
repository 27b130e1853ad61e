/*
 * Draws a vertical picker that shows up to visibleItems entries from a WheelAdapter around
 * currentItem. The centre entry is in black, with the optional label after it, and its neighbours
 * are in grey. Dragging by whole item heights moves the selection. Every size is derived from
 * TEXT_SIZE, and each row is twice its height. setCurrentItem changes the selection for both
 * touches and callers: it wraps on a cyclic wheel, notifies every changing listener with the old
 * and new index, and redraws.
 */
package cn.by88990.smarthome.wheel.callout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：显示 visibleItems 个条目，当前条目居中，上下拖动一格换一个条目。
 */
public class WheelView extends View {
	/** 条目文字大小（像素），调用者按屏幕高度设置 */
	public int TEXT_SIZE = 24;
	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean isCyclic;
	private String label;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Clamps the selection into a shorter adapter without notifying listeners; with an empty
		// adapter it becomes -1.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = adapter.getItemsCount() - 1;
		}
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前条目；越界时循环滚轮回绕，非循环滚轮不变。
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Floor modulo also wraps negative indexes: with count 10, -1 becomes 9 and 12 becomes
			// 2.
			index = ((index % count) + count) % count;
		}
		// Listeners fire only on a real change and after currentItem is updated, so getCurrentItem
		// already returns the new index inside onChanged.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width allows one TEXT_SIZE per character of the longest item plus one spare character
		// (two characters with no adapter), plus the label's measured width and another TEXT_SIZE
		// per label character. For example, TEXT_SIZE 24 and longest item "59" give (2+1)*24 = 72
		// px before the label. The height fits visibleItems rows.
		int width = (adapter == null ? 2 : adapter.getMaximumLength() + 1) * TEXT_SIZE
				+ (label == null ? 0 : (int) paint.measureText(label) + TEXT_SIZE * label.length());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		int count = adapter.getItemsCount();
		// Rows run from -visibleItems/2 to +visibleItems/2, so an even count such as 4 still draws
		// 5 rows (-2..2).
		for (int i = -visibleItems / 2; i <= visibleItems / 2; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// A third of the text size is added to the slot's centre so the baseline sits low
			// enough for the glyphs to look vertically centred.
			float y = centerY + i * itemHeight + TEXT_SIZE / 3f;
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, paint);
			if (i == 0 && label != null) {
				paint.setTextAlign(Paint.Align.LEFT);
				// The label starts half the longest item's estimated width plus 4 px right of
				// centre, so it does not shift as items change.
				canvas.drawText(label, getWidth() / 2f + adapter.getMaximumLength() * TEXT_SIZE / 2f + 4, y, paint);
				paint.setTextAlign(Paint.Align.CENTER);
			}
		}
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// 向上拖动一个条目高度，换到下一个条目
			int steps = (int) ((lastY - event.getY()) / getItemHeight());
			if (steps != 0) {
				// Only whole steps are consumed, and the remainder stays in lastY. With item
				// height 48 and a 100 px upward drag, steps is 2, lastY moves by 96 and 4 px carry
				// over.
				lastY -= steps * getItemHeight();
				int index = currentItem + steps;
				if (!isCyclic) {
					// The index is clamped here because setCurrentItem ignores out-of-range
					// indexes on a non-cyclic wheel, so an overshooting drag would otherwise not
					// reach the first or last item.
					index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
				}
				setCurrentItem(index);
			}
			break;
		}
		return true;
	}
}
