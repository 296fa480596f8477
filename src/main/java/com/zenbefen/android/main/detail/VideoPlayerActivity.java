/*
 * Plays the video at the intent's "url" extra in a Vitamio VideoView, with a custom top bar (back
 * button and the "title" extra) and a loading overlay that shows the buffering percentage.
 * onCreate wires the completion, error, prepared and info listeners first, then makes sure Vitamio
 * is initialized before initEndAndPlay hands the URI to the view. Once the view is prepared,
 * playback starts; later buffering events pause and resume it through the shared isStart flag.
 * onStop and onResume pass the playback position through the position field, and completion, the
 * back button or an empty URL finish the activity.
 */
package com.zenbefen.android.main.detail;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.listeners.OnClickEffectiveListener;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VideoPlayerActivity extends Activity {
    private String title;
    private String url;
    private Context mContext;
    private Activity mActivity;
    private VideoView _video;
    private static final int sDefaultTimeout = 3000;
    private static final int HIDE_PROGRESS = 2;
    private View mMediaControllerLayout;
    private ImageView mBackBtn;
    private TextView mTitle;
    private View loading_layout;
    private TextView tv_lodingtxt;

    private boolean isShow = false;
    /**
     * Saved playback position; -1 means nothing is saved, so onResume skips the seek on the first
     * launch.
     */
    private long position = -1;

    private Handler mHandler = new Handler();

    /**
     * Vitamio's own controller; swithControllerShow reads its showing state to decide whether the
     * custom top bar is visible.
     */
    MediaController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mContext = this;
        setContentView(R.layout.video_player);
        _video = (VideoView) findViewById(R.id.video);
        mMediaControllerLayout = findViewById(R.id.mediacontroller_layout);
        mBackBtn = (ImageView) findViewById(R.id.mediacontroller_back_btn);
        mTitle = (TextView) findViewById(R.id.mediacontroller_title);
        loading_layout = findViewById(R.id.loading_layout);
        tv_lodingtxt = (TextView) findViewById(R.id.tv_lodingtxt);
        url = getIntent().getStringExtra("url");
        // An empty or absent extra ends the activity here, and the return stops the rest of
        // onCreate from wiring listeners or starting playback.
        if (TextUtils.isEmpty(url)) {
            CustomToast.showToast(this, "无效地址！");
            goBack();
            return;
        }
        title = getIntent().getStringExtra("title");
        mTitle.setText(title);
        controller = new MediaController(mContext);
        _video.setMediaController(controller);
        if (TextUtils.isEmpty(url)) {
            CustomToast.showToast(this, "无效地址！");
            goBack();
        } else {
            _video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    goBack();
                }
            });
            _video.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    CustomToast.showToast(VideoPlayerActivity.this, "无效地址！");
                    return false;
                }
            });
            mBackBtn.setOnClickListener(new OnClickEffectiveListener() {

                @Override
                public void onClickEffective(View v) {
                    goBack();
                }
            });
            // Asks the view to buffer 512 × 1024 = 524,288 before playing.
            _video.setBufferSize(512 * 1024);
            _video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    _video.start();
                    // Playback has started, so any pending HIDE_PROGRESS message is dropped and the
                    // loading view shown by initEndAndPlay is hidden.
                    mHandler.removeMessages(HIDE_PROGRESS);
                    loading_layout.setVisibility(View.GONE);
                    _video.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        private int mPercent = 0;

                        @Override
                        public void onBufferingUpdate(MediaPlayer me, int percent) {
                            // Only changed values touch the TextView, so percent reports of 40,
                            // 40, 41 cause two setText calls, not three.
                            if (mPercent != percent) {
                                tv_lodingtxt.setText(percent + "%");
                                mPercent = percent;
                            }
                        }
                    });
                }
            });
            _video.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    switch (what) {
                        // Playback is paused only if it was running; isStart then records that
                        // this pause came from buffering, not from the user.
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            if (_video.isPlaying()) {
                                _video.pause();
                                isStart = true;
                                loading_layout.setVisibility(View.VISIBLE);
                            }
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            // isStart is cleared here, so a later buffering end after the user
                            // paused does not restart playback.
                            if (isStart) {
                                isStart = false;
                                _video.start();
                                loading_layout.setVisibility(View.GONE);
                            }
                            break;
                    }
                    // Returning true marks every info event as handled, including codes the switch
                    // ignores.
                    return true;
                }
            });

            // Vitamio must be initialized before a URI is set; when it is not yet ready,
            // initialize runs in doInBackground off the main thread, and the result decides
            // whether to play or to finish.
            if (!Vitamio.isInitialized(mActivity)) {
                new AsyncTask<Object, Object, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Object... params) {
                        return Vitamio.initialize(mContext);
                    }

                    @Override
                    protected void onPostExecute(Boolean inited) {
                        // onPostExecute runs on the main thread; the result is then posted once
                        // more through mHandler before the views are touched.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (inited) {
                                    initEndAndPlay(url);
                                } else {
                                    CustomToast.showToast(mContext, "初始化失败,无法播放");
                                    VideoPlayerActivity.this.finish();
                                }
                            }
                        });
                    }
                }.execute();
            } else {
                initEndAndPlay(url);
            }

            // The custom top bar is hidden four seconds after onCreate, whether or not playback
            // has started by then.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mMediaControllerLayout.setVisibility(View.GONE);
                }
            }, 4000);
        }
    }

    public void initEndAndPlay(String url) {
        try {
            // The loading view stays visible until the stream is prepared; exceptions from
            // parsing or setting the URI are swallowed, leaving only the loading view.
            loading_layout.setVisibility(View.VISIBLE);
            _video.setVideoURI(Uri.parse(url));
            _video.requestFocus();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onRestart() {
        // This seek runs two seconds after the restart, after onResume has already run with the
        // saved position and reset the field, so the position is kept here.
        final long restored = position;
        // The seek waits 2000 ms, which gives the view time to prepare again after the restart
        // before the position is applied.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                _video.seekTo(restored);
            }
        }, 2000);
        super.onRestart();
    }

    boolean needResume = true;
    boolean isStart = false;

    @Override
    protected void onDestroy() {
        if (_video != null) {
            _video.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Pausing before reading the position keeps the saved value from drifting after the
        // activity is no longer visible.
        if (_video.isPlaying()) {
            _video.pause();
        }
        // The value is stored so that onResume, or the delayed seek scheduled in onRestart, can
        // return to this point.
        position = (int) _video.getCurrentPosition();
        super.onStop();
    }

    @Override
    protected void onResume() {
        // The saved position is applied once and then cleared to -1, so a later resume with
        // nothing new saved does not seek again.
        if (position >= 0) {
            _video.seekTo(position);
        }
        position = -1;
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift toggles the bar. Every touch event is consumed by returning true, so
        // down and move events do nothing else.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                swithControllerShow();
                break;

            default:
                break;
        }
        return true;
    }

    private void swithControllerShow() {
        // The custom top bar follows the Vitamio controller: it is visible while the controller is
        // showing and hidden while the controller is not.
        if (controller.isShowing()) {
            mMediaControllerLayout.setVisibility(View.VISIBLE);
        } else {
            mMediaControllerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every exit path in this class ends here: the empty-URL check, the completion listener and
     * the back button all call it.
     */
    public void goBack() {
        finish();
    }
}
