/*
 * Inflates the audio_fragment layout and, on attach, hands itself to the host activity, which must
 * implement onAudioListener or the attach throws ClassCastException. A nested touch listener turns
 * horizontal drags into at most one swipe callback per gesture.
 */
package cn.by88990.smarthome.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.by88990.smarthome.R;

public class AudioFragment extends Fragment {
	private static final String DEBUG_TAG = "AudioCallFragment";
	private Activity attachActivity;
	public interface onAudioListener {
		void onBindAudio(AudioFragment fragment);
	}

	private onAudioListener mAudioListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.audio_fragment, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attachActivity = activity;

		// The cast failure is rethrown with the activity's text, so the error names the host that
		// lacks the interface.
		try {
			mAudioListener = (onAudioListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement onAudioListener");
		}
		if (mAudioListener != null) {
			mAudioListener.onBindAudio(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}
	
	class SwipeGestureDetector implements View.OnTouchListener {

		private SwipeListener listener;

		public SwipeGestureDetector(SwipeListener swipeListener) {
			listener = swipeListener;
		}

		static final int MIN_DISTANCE = 100;

		private float downX, upX;

		private boolean lock;

		/**
		 * Example: down at x=300 and a move to x=150 give deltaX 150, above MIN_DISTANCE, so
		 * onRightToLeftSwipe fires; a move to x=420 gives -120 and onLeftToRightSwipe.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				lock = false;

				downX = event.getX();
				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				if (lock)
					return false;

				upX = event.getX();

				float deltaX = downX - upX;

				// horizontal swipe detection
				if (Math.abs(deltaX) > MIN_DISTANCE) {

					// Once locked, later moves of the same gesture return false, so one drag fires
					// at most one callback until the next ACTION_DOWN unlocks it.
					lock = true;

					if (deltaX < 0) {

						listener.onLeftToRightSwipe();
					}
					if (deltaX > 0) {
						listener.onRightToLeftSwipe();
					}
					return true;
				}

				return false; // no horizontal swipe

			}

			// ACTION_UP falls through to the default branch and returns false.
			case MotionEvent.ACTION_UP: {

			}

			default:
				return false;
			}
		}
	}

	interface SwipeListener {
		public void onRightToLeftSwipe();

		public void onLeftToRightSwipe();
	}

}
