/*
 * A compound view with a play/pause button and a progress bar that streams audio from a URL. Call
 * setAudioFile first: it stores the URL and derives the value whose emptiness gates playback. A
 * tap posts FILE_OK to handler, which calls play(). play() prepares a MediaPlayer asynchronously,
 * then starts it and the updateHandler progress loop. Completion and errors come back through
 * handler as PLAY_END or PLAY_ERROR and end in stopPlay(). Whether mPlayer is null is the shared
 * state that decides whether a tap starts or stops playback.
 */
package com.zenbefen.android.main.seekhelp;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.util.Util;

import java.io.IOException;

public class AudioPlayerView extends LinearLayout{
	private ImageView iv_audio_play;
	private SeekBar audio_play_seekbar;
	private String filename;
	private String url;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A player that is still preparing counts as playing, so a second tap stops it.
			if(mPlayer!=null){
				stopPlay();
			}else{
				if(!TextUtils.isEmpty( filename)){
					// Playback is started by posting to handler rather than calling play()
					// directly, so it always runs from that handler's message loop.
					handler.sendEmptyMessage(FILE_OK);
				}
			}
		}
	};
	
	/**
	 * Non-null from the start of play() until stopPlay() clears it, covering both preparing and
	 * playing.
	 */
	private MediaPlayer mPlayer = null;
	
	
	public AudioPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.seekhelp_audio_player, this );
		iv_audio_play = (ImageView) findViewById(R.id.iv_audio_play);
		audio_play_seekbar = (SeekBar) findViewById(R.id.audio_play_seekbar);
		iv_audio_play.setOnClickListener(clickListener);
	}
	
	/**
	 * If Util.md5 returns null or an empty string, taps are ignored.
	 */
	public void setAudioFile(String url){
		this.filename =
				Util.md5( url);
		this.url = url;
		this.setGravity(Gravity.LEFT);
	}
	
	
	/**
	 * Each call creates a fresh player. Start and stop should go through the click listener so
	 * that a second player is not created over a live one.
	 */
	public void play(){
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(url);
			// The source is prepared off the UI thread; playback and the progress loop start once
			// it is ready, and a failure to prepare is reported as before.
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					updateHandler.sendEmptyMessage(0);
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					handler.sendEmptyMessage(PLAY_ERROR);
					return true;
				}
			});
			mPlayer.prepareAsync();
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					handler.sendEmptyMessage(PLAY_END);
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(PLAY_ERROR);
		}
		iv_audio_play.setImageResource(R.drawable.seekhelp_pause_selector);
	}
	
	private static final int LOAD_ERROR = 1;
	private static final int FILE_EXIST = 2;
	private static final int FILE_OK = 3;
	private static final int PLAY_END = 4;
	private static final int PLAY_ERROR = 5;
	
	/**
	 * Converts position to a percentage: at 30000 ms of a 120000 ms clip, 100*30000/120000 gives
	 * 25. It reposts itself every 200 ms until stopPlay() removes message 0.
	 */
	private Handler updateHandler = new Handler(){
		public void handleMessage(Message msg) {
			int seek =  (int) ((100.0F *mPlayer.getCurrentPosition()) / mPlayer.getDuration());
			audio_play_seekbar.setProgress(seek);
			updateHandler.sendEmptyMessageDelayed(0, 200);
		}
	};
	
	/**
	 * Runs the play, stop and error-toast steps in response to the codes above.
	 */
	private Handler handler = new Handler(){
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_ERROR:
				CustomToast.showToast(getContext(), "数据获取异常!");
				break;
			case FILE_EXIST:
				play();
				break;
			case FILE_OK:
				play();
				break;
			case PLAY_END:
				stopPlay();
				break;
			case PLAY_ERROR:
				stopPlay();
				removeMessages(0);
				CustomToast.showToast(getContext(), "语音无法播放!");
				break;
			}
			
		};
	};
	
	/**
	 * The progress loop is cancelled before release() so a queued tick cannot query a released
	 * player. If mPlayer is already null, release() throws and the catch swallows it. The icon and
	 * progress are still reset, but the remaining steps are skipped.
	 */
	private void stopPlay(){
		try {
			iv_audio_play.setImageResource(R.drawable.seekhelp_play_selector);
			updateHandler.removeMessages(0);
			audio_play_seekbar.setProgress(0);
			mPlayer.release();
			handler.removeMessages(PLAY_END);
			mPlayer = null;
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Hosts should call this when the view goes away, so that the player is released and the
	 * progress loop stops.
	 */
	public void destory(){
		stopPlay();
	}
	
}
