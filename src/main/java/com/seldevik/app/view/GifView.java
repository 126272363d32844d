/*
 * Plays a GIF decoded from a raw resource on its own clock and scales it to fit the view,
 * centered. onDraw computes the playback position from uptime and movieStart, then calls
 * invalidate to keep drawing frames. setPaused freezes that position and later shifts the clock so
 * playback resumes from it.
 */
package com.seldevik.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放 GIF 图片的 View（用 Movie 解码），图片按比例居中显示
 */
public class GifView extends View {
	private Movie movie;
	/**
	 * The uptime at which position 0 played. A value of 0 means the clock starts on the next draw.
	 */
	private long movieStart;
	/**
	 * The playback position in milliseconds. It keeps its value while paused.
	 */
	private int currentTime;
	private boolean paused;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie 不支持硬件加速
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int resId) {
		movie = Movie.decodeStream(getResources().openRawResource(resId));
		// Resets the clock so the new GIF starts from its first frame.
		movieStart = 0;
		// The measured size depends on the movie's size, so layout is run again.
		requestLayout();
		invalidate();
	}

	/**
	 * GIF 播放一遍的时长（毫秒）
	 */
	public int getDuration() {
		return movie == null ? 0 : movie.duration();
	}

	/**
	 * 暂停/继续播放，可在子线程调用
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;
		if (!paused) {
			// Paused at 1500 ms and resumed at uptime 10000, movieStart becomes 8500, so the next
			// draw computes 10000 − 8500 = 1500 and continues from the same frame.
			movieStart = SystemClock.uptimeMillis() - currentTime;
		}
		// postInvalidate is used so the call works from any thread.
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// The GIF's own pixel size is the wanted size, limited by the parent's constraint.
		setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() == 0 || movie.height() == 0) {
			return;
		}
		if (!paused) {
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0) {
				movieStart = now;
			}
			int duration = movie.duration();
			// The modulo makes playback loop. A duration of 0 stays on the first frame.
			currentTime = duration == 0 ? 0 : (int) ((now - movieStart) % duration);
		}
		movie.setTime(currentTime);
		// For a 200×100 view and a 100×100 GIF, scale = min(2, 1) = 1 and the x offset is (200 −
		// 100) / 2 = 50.
		float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		canvas.save();
		canvas.scale(scale, scale);
		movie.draw(canvas, (getWidth() / scale - movie.width()) / 2f, (getHeight() / scale - movie.height()) / 2f);
		canvas.restore();
		if (!paused) {
			// Requesting the next frame only while playing keeps a paused view from redrawing
			// continuously.
			invalidate();
		}
	}
}
