/*
 * One FrameLayout holds the content and the menus, each moved by translation: slideTo sets the
 * target and steps offset, apply places the views at each step, and settled fires the opened or
 * closed listener only when the open state flips.
 */
package com.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's view (com.slidingmenu.lib.SlidingMenu): a small sliding
 * menu. The content lies above one menu (left in mode LEFT, right in RIGHT) or two (LEFT_RIGHT:
 * the menu left, the secondary menu right). Showing a menu slides the content aside by the behind
 * width; the menu follows by the scroll scale, fades in by the fade degree and is drawn through
 * the behind canvas transformer, the content through the above one. With TOUCHMODE_FULLSCREEN the
 * content can be dragged open or shut; a tap on the content beside an open menu closes it.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	/**
	 * Only the full-screen touch mode is defined here, and with any other touchModeAbove the
	 * content cannot be dragged at all, whereas the library's TOUCHMODE_MARGIN, also 0, lets a
	 * drag from the content's edge open the menu.
	 */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View menu, secondary, content;
	private int mode = LEFT;
	private int behindWidth;
	private int touchModeAbove;
	private float fadeDegree;
	private boolean fadeEnabled;
	private float scrollScale;
	private CanvasTransformer behindTransformer, aboveTransformer;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;
	/** The content's x offset: above 0 the left menu shows, below 0 the right one. */
	private float offset, target;
	private boolean open;
	private ValueAnimator animator;
	private final Paint fade = new Paint();
	private final int slop;
	private float downX, downOffset;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		apply();
	}

	public void setMenu(View view) {
		menu = behind(menu, view);
		layoutBehind();
	}

	public void setSecondaryMenu(int layoutRes) {
		secondary = behind(secondary, LayoutInflater.from(getContext()).inflate(layoutRes, this, false));
		layoutBehind();
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
		layoutBehind();
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		layoutBehind();
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setBehindScrollScale(float scale) {
		scrollScale = scale;
	}

	public void setBehindCanvasTransformer(CanvasTransformer t) {
		behindTransformer = t;
	}

	public void setAboveCanvasTransformer(CanvasTransformer t) {
		aboveTransformer = t;
	}

	public void setOnOpenedListener(OnOpenedListener l) {
		openedListener = l;
	}

	public void setOnClosedListener(OnClosedListener l) {
		closedListener = l;
	}

	public void toggle() {
		if (target != 0) {
			showContent(true);
		} else {
			showMenu(true);
		}
	}

	public void showMenu(boolean animate) {
		slideTo(mode == RIGHT ? -width() : width(), animate);
	}

	/** Only in mode LEFT_RIGHT with a secondary menu. */
	public void showSecondaryMenu(boolean animate) {
		if (mode == LEFT_RIGHT && secondary != null) {
			slideTo(-width(), animate);
		}
	}

	public void showContent(boolean animate) {
		slideTo(0, animate);
	}

	private View leftMenu() {
		return mode == RIGHT ? null : menu;
	}

	private View rightMenu() {
		return mode == RIGHT ? menu : mode == LEFT_RIGHT ? secondary : null;
	}

	private int width() {
		return behindWidth > 0 ? behindWidth : getWidth();
	}

	private View behind(View old, View view) {
		if (old != null) {
			removeView(old);
		}
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return view;
	}

	private void layoutBehind() {
		for (View v : new View[] { menu, secondary }) {
			if (v != null) {
				LayoutParams lp = (LayoutParams) v.getLayoutParams();
				lp.width = behindWidth > 0 ? behindWidth : LayoutParams.MATCH_PARENT;
				lp.gravity = v == rightMenu() ? Gravity.RIGHT : Gravity.LEFT;
				v.setLayoutParams(lp);
			}
		}
		apply();
	}

	/** Places the content at the offset, and the menu it uncovers behind it. */
	private void apply() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != content) {
				getChildAt(i).setVisibility(INVISIBLE);
			}
		}
		if (content != null) {
			content.setTranslationX(offset);
		}
		View v = offset > 0 ? leftMenu() : offset < 0 ? rightMenu() : null;
		if (v != null) {
			v.setVisibility(VISIBLE);
			v.setTranslationX(Math.signum(offset) * (Math.abs(offset) - width()) * scrollScale);
		}
		invalidate();
	}

	private void slideTo(float to, boolean animate) {
		target = to;
		if (animator != null) {
			animator.removeAllListeners();
			animator.cancel();
		}
		if (!animate || getWidth() == 0) {
			offset = to;
			apply();
			settled();
			return;
		}
		// Every slide takes a fixed 250 ms here, whereas the library sets the duration from the
		// distance and the fling speed.
		animator = ValueAnimator.ofFloat(offset, to).setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				offset = (Float) a.getAnimatedValue();
				apply();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				settled();
			}
		});
		animator.start();
	}

	private void settled() {
		if (open != (offset != 0)) {
			open = offset != 0;
			if (open && openedListener != null) {
				openedListener.onOpened();
			} else if (!open && closedListener != null) {
				closedListener.onClosed();
			}
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float percent = width() == 0 ? 0 : Math.abs(offset) / width();
		CanvasTransformer t = child == content ? aboveTransformer : behindTransformer;
		canvas.save();
		if (t != null) {
			t.transformCanvas(canvas, percent);
		}
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		if (child != content && fadeEnabled) {
			fade.setColor(Color.argb((int) (255 * fadeDegree * (1 - percent)), 0, 0, 0));
			float x = child.getTranslationX();
			canvas.drawRect(child.getLeft() + x, child.getTop(), child.getRight() + x, child.getBottom(), fade);
		}
		return more;
	}

	/** Whether x lies on the content as it is now placed. */
	private boolean onContent(float x) {
		return x >= offset && x <= getWidth() + offset;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downOffset = offset;
			dragging = false;
			return target != 0 && onContent(downX);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchModeAbove == TOUCHMODE_FULLSCREEN
				&& onContent(downX) && Math.abs(ev.getX() - downX) > slop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onInterceptTouchEvent(ev);
			return onContent(downX);
		case MotionEvent.ACTION_MOVE:
			if (touchModeAbove == TOUCHMODE_FULLSCREEN && Math.abs(ev.getX() - downX) > slop) {
				dragging = true;
			}
			if (dragging) {
				float max = leftMenu() != null ? width() : 0;
				float min = rightMenu() != null ? -width() : 0;
				offset = Math.max(min, Math.min(max, downOffset + ev.getX() - downX));
				apply();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The release opens or closes only by whether the content passed half the width,
			// whereas the library also weighs the speed of a fling.
			slideTo(dragging && Math.abs(offset) > width() / 2 ? Math.signum(offset) * width() : 0, true);
			dragging = false;
			return true;
		default:
			return true;
		}
	}
}
