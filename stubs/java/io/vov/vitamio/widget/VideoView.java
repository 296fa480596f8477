/*
 * Plain stand-in for Vitamio's VideoView (io.vov.vitamio.widget): it draws and decodes nothing. A
 * set URI reports "prepared" through the main looper (a null URI reports an error instead); start
 * plays a stream of the length given by the system property "vitamio.duration" (ms, default 10000),
 * which on its first start reports buffering start, 100% buffered and buffering end, and reports
 * completion when its time has run out. Positions follow the clock while playing. A tap toggles
 * the MediaController's shown state, as Vitamio's does.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

/**
 * Extends a plain View in this stub and draws nothing, unlike Vitamio's VideoView, which is a
 * SurfaceView that shows the decoded frames.
 */
public class VideoView extends View {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final MediaPlayer mMediaPlayer;

	private MediaController mMediaController;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;

	private Uri mUri;
	private boolean mPrepared;
	private boolean mPlaying;
	private boolean mBuffered;
	private long mDuration;
	private long mPosition;
	private long mStartedAt;
	private int mBufferSize;
	private int mVideoLayout;
	private float mAspectRatio;

	private final Runnable mCompletion = new Runnable() {
		@Override
		public void run() {
			mPlaying = false;
			mPosition = mDuration;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mMediaPlayer);
			}
		}
	};

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMediaPlayer = new MediaPlayer(context);
		setFocusable(true);
	}

	public void setVideoURI(final Uri uri) {
		stopPlayback();
		mUri = uri;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mUri != uri) {
					return;
				}
				if (uri == null || uri.toString().length() == 0) {
					if (mOnErrorListener != null) {
						mOnErrorListener.onError(mMediaPlayer, 1, 0);
					}
					return;
				}
				mDuration = Long.getLong("vitamio.duration", 10000L);
				mPosition = Math.min(mPosition, mDuration);
				mPrepared = true;
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mMediaPlayer);
				}
			}
		});
	}

	public void setMediaController(MediaController controller) {
		mMediaController = controller;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	/**
	 * In this stub the buffer size is only stored and never read, unlike Vitamio, which passes it
	 * on to its MediaPlayer.
	 */
	public void setBufferSize(int bufSize) {
		mBufferSize = bufSize;
	}

	/**
	 * In this stub layout and aspect ratio are only stored, unlike Vitamio's VideoView, which
	 * resizes its surface from them.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		mVideoLayout = layout;
		mAspectRatio = aspectRatio;
	}

	public void start() {
		if (!mPrepared || mPlaying) {
			return;
		}
		mPlaying = true;
		mStartedAt = SystemClock.uptimeMillis();
		mHandler.postDelayed(mCompletion, mDuration - mPosition);
		if (!mBuffered) {
			mBuffered = true;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mOnInfoListener != null) {
						mOnInfoListener.onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
					}
					if (mOnBufferingUpdateListener != null) {
						mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, 100);
					}
					if (mOnInfoListener != null) {
						mOnInfoListener.onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
					}
				}
			});
		}
	}

	public void pause() {
		if (mPlaying) {
			mPosition = getCurrentPosition();
			mPlaying = false;
			mHandler.removeCallbacks(mCompletion);
		}
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void seekTo(long msec) {
		boolean playing = mPlaying;
		pause();
		mPosition = Math.max(0, mPrepared ? Math.min(msec, mDuration) : msec);
		if (playing) {
			start();
		}
	}

	/** -1 until prepared, as Vitamio. */
	public long getDuration() {
		return mPrepared ? mDuration : -1;
	}

	public long getCurrentPosition() {
		if (mPlaying) {
			return Math.min(mDuration, mPosition + SystemClock.uptimeMillis() - mStartedAt);
		}
		return mPosition;
	}

	public void stopPlayback() {
		mHandler.removeCallbacksAndMessages(null);
		mUri = null;
		mPrepared = false;
		mPlaying = false;
		mBuffered = false;
		mPosition = 0;
		if (mMediaController != null) {
			mMediaController.hide();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPrepared && mMediaController != null) {
			if (mMediaController.isShowing()) {
				mMediaController.hide();
			} else {
				mMediaController.show();
			}
		}
		return false;
	}
}
