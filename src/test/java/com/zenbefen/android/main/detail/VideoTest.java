/*
 * Drives the video detail screen and the full-screen player under Robolectric, against the content
 * server that setUp starts. The detail screen is opened through gotoDetail2 with module "vod".
 * Tests wait for its title, click the preview to play inline, and read the VideoView's stream by
 * reflection. Player tests start VideoPlayerActivity directly with a url extra and move the main
 * looper's clock forward to reach the end of playback. One test drives the player's lifecycle
 * through an ActivityController instead of AppDriver.
 */
package com.zenbefen.android.main.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.AppDriver;
import com.zenbefen.server.ContentServer;
import com.zenbefen.android.main.util.ConfigureUtils;

import io.vov.vitamio.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * A video item opened from a list (gotoDetail2 with module_id vod) shows its detail and plays
 * inline; the full-screen player plays the URL it is handed and closes at the end, or at once
 * on an empty URL. Rules: the cached copy shows when the server can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/**
	 * Plain activity used as the context for gotoDetail2 and for the player Intents.
	 */
	private Activity host;

	/**
	 * Unlike the photo and article tests, no external storage state is set here.
	 */
	@Before
	public void setUp() throws Exception {
		AppDriver.server();
		AppDriver.configure("tabbed");
		host = Robolectric.buildActivity(Activity.class).setup().get();
		AppDriver.clearStarted();
	}

	@Test
	public void videoItemShowsItsDetailAndPlaysInline() throws Exception {
		VideoDetailActivity2 act = openVod("1002");
		final TextView title = (TextView) act.findViewById(R.id.content_title_tv);
		// The detail arrives asynchronously; the title is the first sign it has been shown.
		assertTrue(AppDriver.waitFor(() -> "视频：晚高峰地铁新线试运行".equals(title.getText().toString()), 10000));
		assertEquals("电视台", ((TextView) act.findViewById(R.id.content_source_tv)).getText().toString());
		assertTrue(((TextView) act.findViewById(R.id.content_tv)).getText().toString().contains("新线今晚开始试运行"));

		// Clicking the preview starts the inline VideoView, which plays in the detail screen
		// itself.
		act.findViewById(R.id.content_vod_preview).performClick();
		final VideoView video = (VideoView) act.findViewById(R.id.live_detail_video_view);
		assertTrue(AppDriver.waitFor(video::isPlaying, 10000));
		// The URL is read from the VideoView's private field, since the view exposes no getter for
		// it.
		assertEquals(ContentServer.url("media/metro.mp4"), uriOf(video).toString());
	}

	@Test
	public void videoItemShowsTheCachedCopyWhenTheServerIsUnreachable() throws Exception {
		// The first visit loads the detail from the server and leaves a cached copy behind; the
		// title filling in marks that this has happened.
		VideoDetailActivity2 first = openVod("1013");
		final TextView firstTitle = (TextView) first.findViewById(R.id.content_title_tv);
		assertTrue(AppDriver.waitFor(() -> firstTitle.getText().length() > 0, 10000));
		// With the server stopped, the finally block restarts it so later tests find it running.
		ContentServer.stopServer();
		try {
			VideoDetailActivity2 act = openVod("1013");
			TextView title = (TextView) act.findViewById(R.id.content_title_tv);
			// The title is checked right after start without waiting, so the cached copy is
			// already shown when the screen opens.
			assertEquals("视频：社区运动会", title.getText().toString());
			// Idling 1.5 s gives the failed request time to come back. The screen must then still
			// be open, with no failure view and the same title.
			AppDriver.idle(1500);
			assertFalse(act.isFinishing());
			assertEquals(View.GONE, act.findViewById(R.id.loading_failure_layout).getVisibility());
			assertEquals("视频：社区运动会", title.getText().toString());
		} finally {
			AppDriver.server();
		}
	}

	@Test
	public void fullScreenPlayerPlaysTheUrlAndClosesAtTheEnd() throws Exception {
		Intent it = new Intent(host, VideoPlayerActivity.class);
		it.putExtra("url", ContentServer.url("media/park.mp4"));
		it.putExtra("title", "开园现场视频");
		VideoPlayerActivity act = (VideoPlayerActivity) AppDriver.start(it);
		assertEquals("开园现场视频", ((TextView) act.findViewById(R.id.mediacontroller_title)).getText().toString());
		final VideoView video = (VideoView) act.findViewById(R.id.video);
		assertTrue(AppDriver.waitFor(video::isPlaying, 10000));
		assertEquals(ContentServer.url("media/park.mp4"), uriOf(video).toString());

		// The clock moves forward by the playback length plus 1 s. That length is the
		// vitamio.duration system property in ms, 10000 by default, which gives 11 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("vitamio.duration", 10000L) / 1000 + 1));
		assertTrue(act.isFinishing());
	}

	@Test
	public void fullScreenPlayerKeepsItsPlaceWhenTheUserLeavesAndReturns() throws Exception {
		Intent it = new Intent(host, VideoPlayerActivity.class);
		it.putExtra("url", ContentServer.url("media/park.mp4"));
		// Built through an ActivityController, not AppDriver.start, so the test can drive pause,
		// stop, restart and resume itself.
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, it).setup();
		final VideoView video = (VideoView) player.get().findViewById(R.id.video);
		assertTrue(AppDriver.waitFor(video::isPlaying, 10000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Pause then stop, as when the user leaves the screen.
		player.pause().stop();
		long at = video.getCurrentPosition();
		// After 3 s of playback the position must be at least 3000 ms.
		assertTrue(at >= 3000);
		player.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Three seconds after returning, the position is unchanged: the player neither starts over
		// from zero nor plays on by itself.
		assertEquals(at, video.getCurrentPosition());
	}

	@Test
	public void fullScreenPlayerRefusesAnEmptyUrl() {
		Intent it = new Intent(host, VideoPlayerActivity.class);
		it.putExtra("url", "");
		it.putExtra("title", "无地址");
		VideoPlayerActivity act = (VideoPlayerActivity) AppDriver.start(it);
		// An empty URL is refused at once with a toast, and the player closes without trying to
		// play.
		assertEquals("无效地址！", ShadowToast.getTextOfLatestToast());
		assertTrue(act.isFinishing());
	}

	private VideoDetailActivity2 openVod(String id) {
		// Module "vod" with mid "3" routes to VideoDetailActivity2. Each call starts a new detail
		// activity.
		ConfigureUtils.gotoDetail2(host, id, "", "vod", "3", "");
		Intent it = AppDriver.nextStarted();
		assertNotNull(it);
		return (VideoDetailActivity2) AppDriver.start(it);
	}

	/** The stream the player was handed (the Vitamio stand-in keeps it as Vitamio does). */
	private static Uri uriOf(VideoView video) throws Exception {
		// mUri is private; setAccessible lets the test read the stream the player was handed.
		Field f = VideoView.class.getDeclaredField("mUri");
		f.setAccessible(true);
		return (Uri) f.get(video);
	}
}
