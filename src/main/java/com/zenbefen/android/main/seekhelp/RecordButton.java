package com.zenbefen.android.main.seekhelp;

import android.content.Context;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.zenbefen.android.main.component.CustomToast;

import java.io.File;

/**
 * Press-and-hold voice recorder: pressing starts recording AMR audio into the path given by
 * setSavePath, releasing stops it and hands the file to the OnFinishedRecordListener. A recording
 * shorter than MIN_RECORD_TIME, or one cancelled by the system (ACTION_CANCEL), is thrown away.
 */
public class RecordButton extends Button {

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath);
	}

	private static final long MIN_RECORD_TIME = 1000;

	private String mSavePath;
	private OnFinishedRecordListener mListener;
	private MediaRecorder mRecorder;
	private long mStartTime;
	private CharSequence mIdleText;

	public RecordButton(Context context) {
		super(context);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSavePath(String path) {
		mSavePath = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super keeps the pressed state (and the long-click listener) working.
		super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a surrounding ScrollView from taking the gesture while the button is held.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			startRecording();
			break;
		case MotionEvent.ACTION_UP:
			finishRecording(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			finishRecording(false);
			break;
		default:
			break;
		}
		// Always true, so the UP and CANCEL events of the gesture reach this view.
		return true;
	}

	private void startRecording() {
		// Nothing starts when there is no save path, or when a second DOWN comes while a recorder
		// is still running.
		if (TextUtils.isEmpty(mSavePath) || mRecorder != null) {
			return;
		}
		File file = new File(mSavePath);
		// Missing folders are created so that the output file can be opened at that path.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder requires this order: source, format, encoder and file, then prepare()
			// and start().
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mSavePath);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// Frees the microphone and clears mRecorder so that the next press can try again.
			mRecorder.release();
			mRecorder = null;
			CustomToast.showToast(getContext(), "无法录音,请检查录音权限");
			return;
		}
		// Taken only after start() succeeded, so the duration counts only the recorded time.
		mStartTime = System.currentTimeMillis();
		// The idle label is saved here and restored in finishRecording.
		mIdleText = getText();
		setText("松开 结束");
	}

	/**
	 * @param keep false when the gesture was cancelled, so the file is dropped in any case
	 */
	private void finishRecording(boolean keep) {
		// Also reached from onDetachedFromWindow and from an UP after a failed start; in both
		// cases it does nothing.
		if (mRecorder == null) {
			return;
		}
		boolean ok = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when no audio was captured, e.g. on a very short press.
			ok = false;
		}
		mRecorder.release();
		mRecorder = null;
		setText(mIdleText);
		// Even when stop() succeeded, a press under MIN_RECORD_TIME (1000 ms) counts as too short
		// and the file is deleted.
		long duration = System.currentTimeMillis() - mStartTime;
		if (!keep) {
			new File(mSavePath).delete();
		} else if (!ok || duration < MIN_RECORD_TIME) {
			new File(mSavePath).delete();
			CustomToast.showToast(getContext(), "录音时间太短");
		} else if (mListener != null) {
			mListener.onFinishedRecord(mSavePath);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Leaving the screen while recording drops the recording and frees the microphone.
		finishRecording(false);
		super.onDetachedFromWindow();
	}
}
