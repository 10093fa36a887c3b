/*
 * Plays the raw loading animation in an endless loop. The constructor decodes it once with Movie.
 * Each onDraw picks the frame from the uptime elapsed since the first draw, modulo the duration,
 * and calls invalidate to schedule the next draw.
 */
package com.fennoto.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.fennoto.policy.R;

import java.io.IOException;
import java.io.InputStream;

public class MyGifView extends View {
	
	private Movie mMovie;
    //开始播放的时间
	private long moviestart;

	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		InputStream mInputStream = this.getResources().openRawResource(R.raw.loading);
		
		mMovie = Movie.decodeStream(mInputStream);
		try {
			mInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		//获取当前的时间
		long now = SystemClock.uptimeMillis();
		//第一次播放
		if (moviestart == 0) {
			moviestart = now;
		}
		if (mMovie != null) {
			int duration = mMovie.duration();
			//相对时间 
			//做一个循环播放
			int relTime = (int) ((now - moviestart) % duration);
			// Example: a duration of 1200 ms with 3500 ms elapsed gives a frame time of 1100.
			mMovie.setTime(relTime);
			mMovie.draw(canvas, 0, 0);
			invalidate();
		}
		super.onDraw(canvas);
	}

}
