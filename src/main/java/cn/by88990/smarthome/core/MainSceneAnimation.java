/*
 * Loops a six-frame alarm animation on an ImageView, showing one frame every 200 ms through
 * postDelayed. startAinm sets running and begins a chain in which each callback shows a frame and
 * schedules the next, wrapping from the last frame back to 0. stopAinm clears running so that the
 * next callback ends the chain, and after 200 ms it shows a fixed background image.
 */
package cn.by88990.smarthome.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.by88990.smarthome.R;

/**
 * 主界面场景动画显示
 */
public class MainSceneAnimation {
    
    /** 显示ANIM动画的控件 */
    private ImageView mImageView;
    /** 当前动画运行状态 */
    private boolean running;
    /** 上下文 */
    private Context context;
    
    /** 最后帧编号 */
    private int mLastFrameNo;
    
    /** 帧集合 */
    private int[] frames;
    
    Drawable drawable = null;

    public MainSceneAnimation(ImageView pImageView, Context context) {
        this.mImageView = pImageView;
        this.context = context;
    }

    /** 初始化帧资源 */
    private void initFrames() {
        frames = new int[] { R.drawable.mainalarmanim0001,
        		R.drawable.mainalarmanim0002,
        		R.drawable.mainalarmanim0003,
        		R.drawable.mainalarmanim0004,
        		R.drawable.mainalarmanim0005,
        		R.drawable.mainalarmanim0006};
    }

    /** 开启动画 */
    public void startAinm() {
        running = true;
        // 初始化动画帧
        initFrames();
        // 初始最后一帧
        mLastFrameNo = frames.length - 1;
        // Starts at index 1, so the order is 1,2,3,4,5,0,1… and frame 0 first shows only after a
        // wrap.
        playConstant(1);
    }

    /** 关闭动画 */
    public void stopAinm() {
        running = false;
        // The delayed reset also runs after any pending frame callback has seen running as false,
        // so the background image is the last one shown.
        drawable = null;
        // 延迟显示背景
        mImageView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mImageView.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.alarmanim0000));
            }
        }, 200);
    }

    /** 播放逻辑(匀速播放) */
    private void playConstant(final int pFrameNo) {
        mImageView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Checked in every callback, so stopping takes effect within one 200 ms tick.
                if (running) {
                    drawable = context.getResources()
                            .getDrawable(frames[pFrameNo]);
                    // 设置显示图片
                    mImageView.setImageDrawable(drawable);
                    // 准备下一帧播放
                    if(pFrameNo == mLastFrameNo){
                        playConstant(0);
                    }else{
                        playConstant(pFrameNo + 1);
                    }
                }
            }
        }, 200);
    }
}
