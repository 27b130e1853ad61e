/*
 * Shows a fixed set of window-machine images on an ImageView, one every 600 ms, by posting a chain
 * of delayed steps that each queue the next step while the running flag is true. startAinm fills
 * frames and starts the chain at the first image. stopAinm clears the flag so the next queued step
 * does nothing, then after 200 ms shows a still image chosen by status. frames is filled only by
 * startAinm, so setPlayConstant depends on it having run.
 */
package cn.by88990.smarthome.security.anim;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.by88990.smarthome.R;

public class SceneAnimation{
	
	/**
	 * Index of the final frame, taken from frames.length - 1; the step that shows it queues frame
	 * 0 next, so the images loop.
	 */
	private int mLastFrameNo;
	private int[]frames; 
	private ImageView mImageView;
	Drawable drawable=null;
	/**
	 * Checked by every queued step; once it is false, no further step is posted and the chain
	 * ends.
	 */
	private boolean running;
	private Context context;
	private int type;
	public SceneAnimation(ImageView imageView,Context mcontext, int type) {
		mImageView = imageView;
		this.context=mcontext;
		this.type=type;
	}
	private void initFrames(int type) {
		switch (type) {
		default:
			frames = new int[]{R.drawable.open_windowmachine,R.drawable.stop_windowmachine,R.drawable.close_windowmachine};
			frames = new int[]{R.drawable.stop_windowmachine,R.drawable.close_windowmachine};
			frames = new int[]{R.drawable.close_windowmachine,R.drawable.stop_windowmachine,R.drawable.open_windowmachine};
			
		}
	}

	/**
	 * 开始动画
	 */
	public void startAinm(){
		running = true;
		initFrames(0);
		// With the three frames set last in initFrames, this is 2, so the frames show in the order
		// 0, 1, 2, 0, 1 and so on.
		mLastFrameNo = frames.length-1;
		//从第一张图片开始
		playConstant(0);
		
	}
	/**
	 * 停止动画
	 */
	public void stopAinm(int status){
		running = false;
		drawable=null;
		// Status 0 shows the open image, 1 and 2 both show the closed image, and any other value
		// leaves the last shown frame in place.
		if (status==0) {
			mImageView.postDelayed(new Runnable() {
				@Override
				public void run() {
					/** 动画停止时显示打开状态图片 */
					mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.open_windowmachine));
				}
			}, 200);
		}
		if (status==1) {
			mImageView.postDelayed(new Runnable() {
				@Override
				public void run() {
					/** 动画停止时显示关闭状态图片 */
					mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.close_windowmachine));
				}
			}, 200);
		}
		if (status==2) {
			mImageView.postDelayed(new Runnable() {
				@Override
				public void run() {
					/** 动画停止时显示关闭状态图片 */
					mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.close_windowmachine));
				}
			}, 200);
		}
	}
	public boolean isRunning(){
		return running;
	}
	/**
	 * 设置播放一些固定步骤
	 * @param frameNo 步骤编号
	 */
	public void setPlayConstant(int frameNo){
		// Each call posts its own chain, so calling this while a chain is already running makes
		// two chains advance in parallel.
		playConstant(frameNo);
	}
	/**
	 * 播放指定步骤的动画
	 * @param frameNo 步骤编号
	 */
	private void playConstant(final int frameNo){

		mImageView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
					// A step that was already queued when stopAinm ran finds the flag false here
					// and shows nothing.
					if(running){
						//取得该动画的某一帧
						drawable = context.getResources().getDrawable(frames[frameNo]);
						//把该帧设置显示到ImageView上
						mImageView.setImageDrawable(drawable);
						
						// 播放到最后一帧后从头循环
						if(frameNo == mLastFrameNo)
							playConstant(0);
						else
							playConstant(frameNo+1);
							
					}
				
			}
		}, 600);//间隔时间毫秒
	}
	}
