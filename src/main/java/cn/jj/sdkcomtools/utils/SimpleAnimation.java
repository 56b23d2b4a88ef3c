/*
 * Plays a frame animation on an ImageView by decoding each frame's raw resource into a Bitmap.
 * Each list entry pairs a resource ID with how long that frame stays on screen, in milliseconds.
 * The runnable shows one frame, advances index and reposts itself on the Handler after that delay
 * until every frame has run, then calls the finish callback. start() posts the first step and
 * stop() removes any pending one.
 */
package cn.jj.sdkcomtools.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import cn.jj.sdkcomtools.utils.Container.Pair;
import cn.jj.sdkcomtools.utils.Interface.SimpleAnimationCallback;

import java.io.InputStream;
import java.util.List;

public class SimpleAnimation {
	ImageView ivHost;
	List<Pair<Integer, Integer>> animList;
	Handler handler;
	Context baseCtx;
	SimpleAnimationCallback animCallback;
	int index;
	int totalFrames;
	Bitmap currentFrame;
	Bitmap prevFrame;
	
	/**
	 * Shows the frame at index and schedules the next. Example: [(A,100),(B,200)] shows A at once,
	 * B 100 ms later, and calls onAnimationFinish 200 ms after B.
	 */
	Runnable animRunnable = new Runnable() {

		@Override
		public void run() {
			if (index < totalFrames) {
				// 每一帧：key为资源ID，value为该帧的显示时长
				Pair<Integer, Integer> current = animList.get(index);
				int resId = current.getKey();
				int time = current.getValue();
				index++;
				byte[] buf = readResourceToBytes(baseCtx, resId);
				// An unreadable frame is skipped, but its delay still applies, so the overall
				// timing stays the same.
				if (buf != null) {
					prevFrame = currentFrame;
					currentFrame = createBitmapFromBytes(buf);
					if (currentFrame != null) {
						ivHost.setImageBitmap(currentFrame);
						// The previous bitmap is recycled only after the new one is on the
						// ImageView, so the view never draws a recycled bitmap; if decoding fails,
						// the old frame stays on screen.
						if (prevFrame != null) {
							prevFrame.recycle();
							prevFrame = null;
						}
					}
				}
				handler.postDelayed(animRunnable, time);
			} else {
				if (animCallback != null) {
					animCallback.onAnimationFinish();
				}
			}
		}
	};

	public SimpleAnimation(Context base, Handler handler, ImageView target,
			List<Pair<Integer, Integer>> animList, SimpleAnimationCallback animCallback) {
		this.baseCtx = base;
		this.handler = handler;
		this.ivHost = target;
		this.animList = animList;
		this.animCallback = animCallback;
		this.index = 0;
		// The frame count is fixed here, so entries appended to the list later are not played.
		this.totalFrames = animList.size();
		this.currentFrame = null;
		this.prevFrame = null;
	}

	public void start() {
		handler.post(animRunnable);
	}
	
	/**
	 * index is not reset, so calling start() after stop() resumes from the next unplayed frame.
	 */
	public void stop(){
		handler.removeCallbacks(animRunnable);
	}

	/**
	 * 将一个Resource文件的内容全部读入到一个byte数组中
	 * 
	 * @param mContext
	 *            Context
	 * @param resId
	 *            想要读取的资源ID
	 * @return 如果读取成功返回读取到的字节数组，否则返回null
	 */
	public static byte[] readResourceToBytes(Context mContext, int resId) {
		byte[] resBuf = null;
		// The buffer is sized from available() and filled by one read; any exception gives null.
		try (InputStream in = mContext.getResources().openRawResource(resId)) {
			resBuf = new byte[in.available()];
			in.read(resBuf);
		} catch (Exception e) {
			return null;
		}
		return resBuf;
	}

	/**
	 * 将一个二进制流转换为一个bitmap
	 * 
	 * @param buffer
	 *            图片数据
	 * @return 如果成功返回一个bitmap，否则返回null
	 */
	public static Bitmap createBitmapFromBytes(byte[] buffer) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and has no alpha channel; decodeByteArray returns null
		// for data it cannot decode.
		options.inPreferredConfig = Bitmap.Config.RGB_565;  
		options.inPurgeable = true;  
		options.inInputShareable = true; 
		return BitmapFactory.decodeByteArray(buffer, 0,
				buffer.length, options);
	}
}
