/*
 * Drives the window opener through the curtain screen it extends: the device comes from the
 * "openwindow" extra, and the three orders are open, stop and close. When open or close is pressed
 * the animation starts, and when the device reports a state the animation stops on that state's
 * picture.
 */
package cn.by88990.smarthome.security.activity;

import android.view.View;

import cn.by88990.smarthome.R;
import cn.by88990.smarthome.bo.DeviceItem;
import cn.by88990.smarthome.core.Order;
import cn.by88990.smarthome.security.anim.SceneAnimation;

/**
 * 开窗器（类型71）：开、停、关，开关时播放动画，网关报告状态后停在对应的图片
 */
public class OpenWindowMachine extends NewCurtainActivity {
	private SceneAnimation sceneAnimation;

	@Override
	protected DeviceItem getDevice() {
		return (DeviceItem) getIntent().getSerializableExtra("openwindow");
	}

	@Override
	protected String[] getOrders() {
		return new String[] { Order.WINDOW_CONTROL_OPEN, Order.WINDOW_CONTROL_STOP, Order.WINDOW_CONTROL_CLOSE };
	}

	@Override
	protected void showPicture(int state) {
		// The animation is created on the first state report and then reused, so later reports
		// stop the same animation.
		if (sceneAnimation == null) {
			sceneAnimation = new SceneAnimation(curtain_iv, context, 0);
		}
		sceneAnimation.stopAinm(state);
	}

	@Override
	public void onClick(View v) {
		// Stop never starts the animation, and a tap while it is running does not restart it; the
		// parent class still handles every click.
		if (v.getId() != R.id.stop_bt && !sceneAnimation.isRunning()) {
			sceneAnimation.startAinm();
		}
		super.onClick(v);
	}
}
