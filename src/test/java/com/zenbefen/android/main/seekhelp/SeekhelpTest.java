/*
 * Drives the help-request feature end to end under Robolectric: each test starts screens through
 * AppDriver, acts on their views, and checks both the UI and what the in-process ContentServer
 * recorded. Setup comes through the same HTTP endpoints the app uses, via signUp, createPost and
 * act, so server state is in place before a screen loads it. Screens react to login changes only
 * when ACTION_USER_INFO is broadcast, so tests that switch users send it after changing
 * UserContext. Private view and activity state is read by reflection through field, and list
 * contents through the adapter of a ListViewLayout found by its tag.
 */
package com.zenbefen.android.main.seekhelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.AppDriver;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.bean.SeekHelpBean;
import com.zenbefen.android.main.bean.SeekhelpCommentBean;
import com.zenbefen.android.main.bean.ZanedBean;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.VideoPlayerActivity;
import com.zenbefen.android.main.file.UserContext;
import com.zenbefen.android.main.pub_module.ImageViewerActivity;
import com.zenbefen.android.main.setting.LoginActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.zenbefen.server.ContentServer;
import com.zenbefen.server.Request;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.w3c.dom.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The seek-help module (module 6, SeekhelpFragment) and its screens against the content server:
 * its jobs, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SeekhelpTest {

	/**
	 * Shared server handle from AppDriver, used both to seed requests and to check what arrived.
	 */
	private ContentServer server;

	/**
	 * Each test starts logged out on the "tabbed" configuration; configure also restores any API
	 * URL a test has redirected with setApi.
	 */
	@Before
	public void setUp() throws Exception {
		server = AppDriver.server();
		AppDriver.configure("tabbed");
		UserContext.clear();
		AppDriver.nextStarted();
	}

	@After
	public void tearDown() {
		// Clearing again here keeps a user saved by one test from leaking into the next.
		UserContext.clear();
	}

	// ------------------------------------------------------------------ jobs

	/** The latest posts page by 20 with load more; a row opens its detail. */
	@Test
	public void latestPostsLoadMoreAndOpenRow() throws Exception {
		// A token is needed because createHelp_url only accepts posts from a signed-in member.
		String token = signUp().get("token");
		// Twenty new posts guarantee that ids.subList(0, 20) below has at least twenty entries.
		for (int i = 0; i < 20; i++) {
			http(ConfigureUtils.getApiWithAppId("seekhelp", "createHelp_url") + "&access_token=" + token,
					"content=" + URLEncoder.encode("分页帖子" + i, "UTF-8"));
		}
		MainTabActivity main = openModule();
		final ListViewLayout feed = list(main, 0);
		final List<String> ids = server.postIds();
		// The first page must match the first 20 server ids in order, which also fixes the page
		// size at 20.
		assertTrue(AppDriver.waitFor(() -> ids.subList(0, 20).equals(idsOf(feed)), 5000));
		// Row 0 is expected to hold the last post created (index 19), so the feed shows the newest
		// post first.
		assertTrue(AppDriver.texts(AppDriver.row(feed, 0)).contains("分页帖子19"));

		// Loading more must append; Math.min caps the expected list, e.g. with 23 posts on the
		// server the feed should hold exactly those 23.
		feed.onLoadMore();
		assertTrue(AppDriver.waitFor(() -> idsOf(feed).size() > 20, 5000));
		assertEquals(ids.subList(0, Math.min(40, ids.size())), idsOf(feed));
		// The offset sent equals the number of rows already shown.
		assertEquals("20", server.lastRequest("/seekhelp/list").param("offset"));

		// The detail receives the whole bean as a serializable extra, so its id must be that of
		// row 1.
		AppDriver.row(feed, 1).findViewById(R.id.item_layout).performClick();
		Intent detail = AppDriver.nextStarted();
		assertEquals(SeekhelpDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(ids.get(1), ((SeekHelpBean) detail.getSerializableExtra("bean")).getId());
	}

	/** Logged out the "my" tab offers login; after login it lists my posts, replies and likes. */
	@Test
	public void myTabLoginThenMyPostsRepliesAndLikes() throws Exception {
		// With no user, the "my" area shows the login panel and hides the filter radio group.
		MainTabActivity main = openModule();
		View root = fragmentView(main);
		assertEquals(View.VISIBLE, root.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.rg_type).getVisibility());
		root.findViewById(R.id.btn_login).performClick();
		assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());

		// Posts, replies and likes are made over HTTP, not through the UI, so the lists must learn
		// them from the server.
		Map<String, String> me = signUp();
		String myPost = createPost(me.get("token"), "我的第一条求助");
		act("comment", me.get("token"), "5002", "content=" + URLEncoder.encode("我来跟帖", "UTF-8"));
		act("join", me.get("token"), "5001", null);
		// The broadcast is what makes the fragment re-read the user; idle gives the receiver time
		// to run before the visibility checks.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constants.ACTION_USER_INFO));
		AppDriver.idle(200);
		assertEquals(View.GONE, root.findViewById(R.id.login_layout).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.rg_type).getVisibility());

		((ViewPager) root.findViewById(R.id.viewpager)).setCurrentItem(1);
		// Tags 1, 2 and 3 select my posts, my replies and my likes, as listed in the list helper.
		final ListViewLayout posts = list(main, 1), replies = list(main, 2), liked = list(main, 3);
		assertTrue(AppDriver.waitFor(() -> idsOf(posts).size() > 0, 5000));
		assertEquals(java.util.Arrays.asList(myPost), idsOf(posts));

		root.findViewById(R.id.rb_mycomments).performClick();
		assertTrue(AppDriver.waitFor(() -> replies.getAdapter().getCount() > 0, 5000));
		// A reply row carries the post it answers: order_id is that post's id and title its server
		// title.
		SeekhelpCommentBean reply = (SeekhelpCommentBean) replies.getAdapter().getItem(0);
		assertEquals("5002", reply.getOrder_id());
		assertEquals(server.post("5002").get("title").getAsString(), reply.getTitle());

		root.findViewById(R.id.rb_myjoint).performClick();
		assertTrue(AppDriver.waitFor(() -> idsOf(liked).size() > 0, 5000));
		assertEquals(java.util.Arrays.asList("5001"), idsOf(liked));

		// Logging out only shows again after the same broadcast.
		UserContext.clear();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constants.ACTION_USER_INFO));
		AppDriver.idle(200);
		assertEquals(View.VISIBLE, root.findViewById(R.id.login_layout).getVisibility());
	}

	/** A post with its likers, numbered replies, pictures (viewer) and video (player). */
	@Test
	public void detailShowsLikersRepliesPicturesAndVideo() throws Exception {
		// The signed-in user lets the detail load likers and replies as a member would.
		signUp();
		Activity detail = AppDriver.start(detailIntent("5001"));
		assertTrue(AppDriver.waitFor(() -> replies(detail).getAdapter().getCount() > 0, 5000));
		assertEquals(server.post("5001").get("content").getAsString(), AppDriver.text(detail, R.id.tv_content));
		// The likers adapter is private in the detail activity and is read through field; its
		// count must equal the server's likers for post 5001.
		assertTrue(AppDriver.waitFor(() -> ((com.zenbefen.android.main.xlistview.DataListAdapter) field(detail, "jointAdapter")).getCount() == server.likes("5001").size(), 5000));
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < replies(detail).getAdapter().getCount(); i++) {
			shown.add(((SeekhelpCommentBean) replies(detail).getAdapter().getItem(i)).getContent());
		}
		assertEquals(server.replies("5001"), shown);
		// The level label is the 1-based position plus a suffix, so row 1 reads 2 and the suffix.
		assertEquals("2楼", ((TextView) AppDriver.row(replies(detail), 1).findViewById(R.id.tv_level)).getText().toString());

		// The second picture opens the viewer with all picture URLs plus a position; indexing urls
		// by that position must give picture 1 from the server.
		detail.findViewById(R.id.iv_pic2).performClick();
		Intent viewer = AppDriver.nextStarted();
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(server.post("5001").getAsJsonArray("pic").get(1).getAsJsonObject().get("url").getAsString(),
				viewer.getStringArrayExtra("urls")[viewer.getIntExtra("position", -1)]);

		// Post 5003 has a video; the wait's result is not asserted, but the click afterwards only
		// works once the layout is shown.
		Activity video = AppDriver.start(detailIntent("5003"));
		AppDriver.waitFor(() -> video.findViewById(R.id.video_layout).getVisibility() == View.VISIBLE, 5000);
		video.findViewById(R.id.video_layout).performClick();
		Intent player = AppDriver.nextStarted();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(server.post("5003").get("video_url").getAsString(), player.getStringExtra("url"));
	}

	/** Like from the row, unlike from the detail, and stored rows replayed by the service as its URL mapping says. */
	@Test
	public void likeFromRowUnlikeFromDetailAndReplayStoredLikes() throws Exception {
		// The member name returned by signUp is what the server lists among a post's likers.
		final Map<String, String> me = signUp();
		MainTabActivity main = openModule();
		ListViewLayout feed = list(main, 0);
		assertTrue(AppDriver.waitFor(() -> idsOf(feed).contains("5002"), 5000));
		View row = AppDriver.row(feed, idsOf(feed).indexOf("5002"));
		int before = server.likes("5002").size();
		row.findViewById(R.id.btn_zan).performClick();
		// The count changes as soon as the button is tapped, before the server has answered.
		assertEquals("" + (before + 1), ((TextView) row.findViewById(R.id.tv_zan)).getText().toString());
		assertTrue(AppDriver.waitFor(() -> server.likes("5002").contains(me.get("member_name")), 5000));

		Activity detail = AppDriver.start(detailIntent("5002"));
		// The detail must load the like state already recorded for this user before the unlike
		// tap.
		assertTrue(AppDriver.waitFor(() -> "1".equals(bean(detail).getIs_joint()), 5000));
		detail.findViewById(R.id.btn_zan).performClick();
		assertTrue(AppDriver.waitFor(() -> !server.likes("5002").contains(me.get("member_name")), 5000));
		detail.finish();
		// Finishing the detail hands back the updated bean, so the caller can refresh the row
		// without reloading.
		assertEquals("0", ((SeekHelpBean) shadowOf(detail).getResultIntent().getSerializableExtra("bean")).getIs_joint());

		// A stored ZanedBean with iszaned "0" is expected to be replayed as a like when
		// CacheRequestService is created.
		FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication(), Variable.DATABASE_NAME, Variable.IS_DEBUG,
				Variable.DATABASE_VERSION, null);
		ZanedBean stored = new ZanedBean();
		stored.setId("5003");
		stored.setIszaned("0");
		db.save(stored);
		try {
			Robolectric.buildService(CacheRequestService.class).create();
			assertTrue(AppDriver.waitFor(() -> server.likes("5003").contains(me.get("member_name")), 5000));
		} finally {
			// Clearing the stored rows in finally keeps them out of other tests even when the wait
			// fails.
			db.deleteByWhere(ZanedBean.class, null);
		}
	}

	/** A reply written from the detail reaches the server and appears in the detail. */
	@Test
	public void replyFromDetailAppearsInIt() throws Exception {
		signUp();
		Activity detail = AppDriver.start(detailIntent("5002"));
		assertTrue(AppDriver.waitFor(() -> bean(detail) != null, 5000));
		// The extra idle lets the detail finish setting up before the comment button is tapped.
		AppDriver.idle(300);
		detail.findViewById(R.id.btn_comments).performClick();
		Intent write = AppDriver.nextStarted();
		// The write screen gets the post id as the cid extra.
		assertEquals("5002", write.getStringExtra("cid"));
		Activity comment = AppDriver.start(write);
		String text = "跟帖" + System.nanoTime();
		((EditText) comment.findViewById(R.id.comment_edit_input)).setText(text);
		comment.findViewById(R.id.comment_submit).performClick();
		assertTrue(AppDriver.waitFor(comment::isFinishing, 5000));
		// A successful reply finishes the write screen with result code 400.
		assertEquals(400, shadowOf(comment).getResultCode());
		assertTrue(server.replies("5002").contains(text));

		// Passing that 400 result back to the detail makes it reload its replies.
		shadowOf(detail).receiveResult(write, 400, null);
		final ListViewLayout list = replies(detail);
		assertTrue(AppDriver.waitFor(() -> contents(list).contains(text), 5000));
		int n = contents(list).indexOf(text);
		// Whatever index n the new reply lands at, its label must show n + 1.
		assertEquals((n + 1) + "楼", ((TextView) AppDriver.row(list, n).findViewById(R.id.tv_level)).getText().toString());
	}

	/**
	 * A new post with text, a photo, a recording and the location, uploaded with its progress;
	 * it heads the list, and its detail shows the photo the server keeps.
	 */
	@Test
	public void newPostWithPhotoRecordingAndLocationHeadsTheList() throws Exception {
		final Map<String, String> me = signUp();
		MainTabActivity main = openModule();
		final ListViewLayout feed = list(main, 0);
		// The feed must have loaded before the edit button is looked up among the fragment's
		// views.
		assertTrue(AppDriver.waitFor(() -> feed.getAdapter().getCount() > 0, 5000));
		findEditButton(main).performClick();
		Intent open = AppDriver.nextStarted();
		assertEquals(SeekhelpEditActivity.class.getName(), open.getComponent().getClassName());
		Activity edit = AppDriver.start(open);

		takePhoto(edit);
		record(edit);
		// Emptying LAT first means the wait below only passes once a fresh location has been
		// written.
		Variable.LAT = "";
		edit.findViewById(R.id.submit_send_location_btn).performClick();
		assertTrue(AppDriver.waitFor(() -> Variable.LAT != null && Variable.LAT.length() > 0, 5000));
		// The content needs at least 20 characters, since the title check below uses substring(0,
		// 20).
		String content = "新帖子" + System.nanoTime() + "，路口积水严重，请注意绕行";
		((EditText) edit.findViewById(R.id.submit_send_content_tv)).setText(content);
		((SeekhelpEditActivity) edit).onMenuClick(1, null);
		// Ten seconds allows for the multipart upload of photo and recording.
		assertTrue(AppDriver.waitFor(edit::isFinishing, 10000));
		assertEquals(SeekhelpEditActivity.FROM_EDIT, shadowOf(edit).getResultCode());
		// The progress text is read after the screen finishes and must have reached 100%.
		assertEquals("100%", AppDriver.text(edit, R.id.send_progress_txt));

		// The new post is expected first in the server's id list.
		final String id = server.postIds().get(0);
		Request sent = server.lastRequest("/seekhelp/create");
		assertEquals(content, sent.param("content"));
		// The title sent is the content cut to its first 20 characters.
		assertEquals(content.substring(0, 20), sent.param("title"));
		assertEquals(Variable.LAT, sent.param("latitude"));
		assertEquals(1, sent.files("photos[]").size());
		// The recording is sent under video[] and its file name ends in .amr.
		assertTrue(sent.files("video[]").get(0).getName().endsWith(".amr"));
		assertEquals(me.get("member_id"), server.post(id).get("member_id").getAsString());

		// Handing FROM_EDIT back to the main screen makes the feed reload with the new post on
		// top.
		shadowOf(main).receiveResult(open, SeekhelpEditActivity.FROM_EDIT, null);
		assertTrue(AppDriver.waitFor(() -> id.equals(idsOf(feed).get(0)), 5000));
		AppDriver.row(feed, 0).findViewById(R.id.item_layout).performClick();
		Activity detail = AppDriver.start(AppDriver.nextStarted());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_pic1).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.audio_layout).getVisibility());
		detail.findViewById(R.id.iv_pic1).performClick();
		String photoUrl = AppDriver.nextStarted().getStringArrayExtra("urls")[0];
		assertEquals(server.post(id).getAsJsonArray("pic").get(0).getAsJsonObject().get("url").getAsString(), photoUrl);
		// The stored photo must have the same byte count as the file uploaded, i.e. the server
		// serves back what it received.
		assertEquals(sent.files("photos[]").get(0).length(), bytes(photoUrl));
	}

	// ------------------------------------------------------------------ rules

	/** Like toggling: a failed request puts the row and the detail back; no token opens login. */
	@Test
	public void likeIsRevertedWhenTheRequestFails() throws Exception {
		MainTabActivity main = openModule();
		ListViewLayout feed = list(main, 0);
		assertTrue(AppDriver.waitFor(() -> idsOf(feed).contains("5001"), 5000));
		View row = AppDriver.row(feed, idsOf(feed).indexOf("5001"));
		row.findViewById(R.id.btn_zan).performClick();
		// With no token, tapping like opens login instead of sending a request.
		assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());

		signUp();
		// Port 1 on loopback is not expected to answer, so the join request fails; setUp restores
		// the real URL in the next test.
		setApi("createJoint_url", "http://127.0.0.1:1/seekhelp/join?x=1");
		String shown = ((TextView) row.findViewById(R.id.tv_zan)).getText().toString();
		row.findViewById(R.id.btn_zan).performClick();
		// The row changes before the request completes.
		assertNotEquals(shown, ((TextView) row.findViewById(R.id.tv_zan)).getText().toString());
		assertTrue(AppDriver.waitFor(() -> "操作失败,请检查网络连接情况".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(shown, ((TextView) row.findViewById(R.id.tv_zan)).getText().toString());
		// After the failure, both the shown count and the bean kept in the button's tag are put
		// back.
		assertEquals("0", ((SeekHelpBean) row.findViewById(R.id.btn_zan).getTag()).getIs_joint());

		// Resetting toasts lets the next wait see only a toast raised by the detail.
		ShadowToast.reset();
		Activity detail = AppDriver.start(detailIntent("5001"));
		assertTrue(AppDriver.waitFor(() -> bean(detail) != null, 5000));
		String count = bean(detail).getJoint_num();
		detail.findViewById(R.id.btn_zan).performClick();
		assertTrue(AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
		// The detail must put back both the flag and the count, and show that count.
		assertEquals("0", bean(detail).getIs_joint());
		assertEquals(count, bean(detail).getJoint_num());
		assertEquals(count, AppDriver.text(detail, R.id.tv_zan));
	}

	/** My-tab filters follow the user: after logging out and in as another user, his lists show. */
	@Test
	public void myListsFollowTheUserWhoLogsIn() throws Exception {
		Map<String, String> first = signUp();
		String firstPost = createPost(first.get("token"), "第一个用户的帖子");
		act("join", first.get("token"), "5001", null);
		MainTabActivity main = openModule();
		View root = fragmentView(main);
		((ViewPager) root.findViewById(R.id.viewpager)).setCurrentItem(1);
		final ListViewLayout posts = list(main, 1), liked = list(main, 3);
		// The first user's lists are loaded before switching users, so the later checks prove they
		// are replaced.
		assertTrue(AppDriver.waitFor(() -> idsOf(posts).contains(firstPost), 5000));
		root.findViewById(R.id.rb_myjoint).performClick();
		assertTrue(AppDriver.waitFor(() -> idsOf(liked).contains("5001"), 5000));

		// Logout is broadcast and processed before the second user signs in.
		UserContext.clear();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constants.ACTION_USER_INFO));
		AppDriver.idle(200);
		Map<String, String> second = signUp();
		final String secondPost = createPost(second.get("token"), "第二个用户的帖子");
		act("join", second.get("token"), "5002", null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constants.ACTION_USER_INFO));
		assertTrue(AppDriver.waitFor(() -> idsOf(posts).contains(secondPost), 5000));
		// Only the second user's post may remain; any of the first user's rows would make the
		// lists unequal.
		assertEquals(java.util.Arrays.asList(secondPost), idsOf(posts));

		// The likes filter is tapped again so it fetches for the new user.
		root.findViewById(R.id.rb_myjoint).performClick();
		assertTrue(AppDriver.waitFor(() -> java.util.Arrays.asList("5002").equals(idsOf(liked)), 5000));
	}

	/** Upload: no text sends nothing; a server error (expired login) is shown and no post result is set. */
	@Test
	public void uploadWithoutTextOrWithAServerErrorMakesNoPost() throws Exception {
		signUp();
		// The saved token is replaced, so requests carry a token the server rejects.
		UserContext.saveToken("expired-token");
		Activity edit = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), SeekhelpEditActivity.class));
		int posts = server.postIds().size();
		((SeekhelpEditActivity) edit).onMenuClick(1, null);
		assertEquals("请输入报料内容", ShadowToast.getTextOfLatestToast());

		((EditText) edit.findViewById(R.id.submit_send_content_tv)).setText("过期登录发的帖子");
		((SeekhelpEditActivity) edit).onMenuClick(1, null);
		// The screen still finishes after the server error.
		assertTrue(AppDriver.waitFor(edit::isFinishing, 10000));
		assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
		// The result code must not be FROM_EDIT, so the caller does not reload for a post that was
		// not made.
		assertNotEquals(SeekhelpEditActivity.FROM_EDIT, shadowOf(edit).getResultCode());
		assertEquals(posts, server.postIds().size());
	}

	/** A picked picture that can't be read fills no slot; an inserted location can be taken out again. */
	@Test
	public void unreadablePictureFillsNoSlotAndLocationCanBeRemoved() throws Exception {
		Activity edit = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), SeekhelpEditActivity.class));
		edit.findViewById(R.id.submit_send_camera_img).performClick();
		// Dialog item 1 picks from the gallery, where item 0 used by takePhoto opens the camera.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
		// The returned URI points at content that cannot be read, so processing the picture fails.
		shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.parse("content://media/none/1")));
		assertTrue(AppDriver.waitFor(() -> "处理失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(View.GONE, edit.findViewById(R.id.submit_send_pic_1).getVisibility());
		// The private path list stays empty, so nothing would be uploaded for that slot.
		assertEquals(0, ((List<?>) field(edit, "pathList")).size());

		TextView location = (TextView) edit.findViewById(R.id.submit_send_location_btn);
		location.performClick();
		// The first tap fills the private latitude field.
		assertTrue(AppDriver.waitFor(() -> ((String) field(edit, "latitude")).length() > 0, 5000));
		// A second tap on a filled location asks for confirmation instead of locating again.
		location.performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(AppDriver.texts(ask.getWindow().getDecorView()).contains("确定要删除地址信息吗？"));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(100);
		assertEquals("插入位置", location.getText().toString());
		// Confirming empties latitude and restores the button text.
		assertEquals("", field(edit, "latitude"));
	}

	/** A recording is prepared without holding the tap: it starts playing once it is ready. */
	@Test
	public void recordingPlaysOncePreparedWithoutHoldingTheTap() throws Exception {
		String url = ContentServer.url("upload/voice.amr");
		// MediaInfo(3000, 1000) gives the source a 3000 ms duration and a 1000 ms preparation
		// delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 1000));
		AudioPlayerView view = new AudioPlayerView(Robolectric.buildActivity(Activity.class).setup().get(), null);
		view.setAudioFile(url);
		view.findViewById(R.id.iv_audio_play).performClick();
		// Running pending main-thread work starts asynchronous preparation, which cannot finish
		// yet.
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer player = (MediaPlayer) field(view, "mPlayer");
		assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
		// Advancing the clock by exactly the 1000 ms delay completes preparation, and the player
		// starts with no further tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		// Tapping while playing releases the player and drops the private reference.
		view.findViewById(R.id.iv_audio_play).performClick();
		assertEquals(null, field(view, "mPlayer"));
	}

	// ------------------------------------------------------------------ helpers

	private static Intent detailIntent(String cid) {
		// The detail loads its post from the cid extra alone.
		return new Intent(RuntimeEnvironment.getApplication(), SeekhelpDetailActivity.class).putExtra("cid", cid);
	}

	/** Opens module 6 as the "more" list does: over the main tab screen. */
	private static MainTabActivity openModule() {
		// The main tab screen must be up and idle before gotoChild can open the module over it.
		MainTabActivity main = (MainTabActivity) AppDriver.start(
				new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
		AppDriver.idle(300);
		main.gotoChild(ConfigureUtils.getModuleData("6"));
		AppDriver.idle(300);
		return main;
	}

	private static View fragmentView(MainTabActivity main) {
		// The module's fragment lives in fragment_container; its view is the root for every
		// lookup.
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
	}

	/**
	 * Walks down through single-child groups and returns the last child of the first group with
	 * several children, e.g. root, then one wrapper, then a layout of list and button yields the
	 * button; a childless group at the end would give getChildAt(-1).
	 */
	private static View findEditButton(MainTabActivity main) {
		ViewGroup layout = (ViewGroup) fragmentView(main);
		while (layout.getChildCount() == 1 && layout.getChildAt(0) instanceof ViewGroup) {
			layout = (ViewGroup) layout.getChildAt(0);
		}
		return layout.getChildAt(layout.getChildCount() - 1);
	}

	/** The list of the module whose tag is type (0 feed, 1 my posts, 2 my replies, 3 my likes). */
	private static ListViewLayout list(MainTabActivity main, int type) {
		// Tags are compared as Integer, so list 0 is the view tagged Integer 0.
		return find(fragmentView(main), type);
	}

	/**
	 * Depth-first, pre-order search; the first match wins and null means no view carries the tag.
	 */
	private static ListViewLayout find(View v, int type) {
		if (v instanceof ListViewLayout && Integer.valueOf(type).equals(v.getTag())) {
			return (ListViewLayout) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListViewLayout l = find(((ViewGroup) v).getChildAt(i), type);
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the detail's private reply list by reflection.
	 */
	private static ListViewLayout replies(Activity detail) throws Exception {
		return (ListViewLayout) field(detail, "listView");
	}

	/**
	 * Null until the detail has loaded its post, which is why tests wait on it.
	 */
	private static SeekHelpBean bean(Activity detail) throws Exception {
		return (SeekHelpBean) field(detail, "bean");
	}

	/**
	 * getDeclaredField looks only at the object's own class, so a field declared in a superclass
	 * throws NoSuchFieldException; setAccessible opens private fields.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Ids come back in adapter order; any item that is not a SeekHelpBean would throw
	 * ClassCastException.
	 */
	private static List<String> idsOf(ListViewLayout l) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			ids.add(((SeekHelpBean) l.getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	/**
	 * Same walk as idsOf, for reply rows.
	 */
	private static List<String> contents(ListViewLayout l) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			list.add(((SeekhelpCommentBean) l.getAdapter().getItem(i)).getContent());
		}
		return list;
	}

	/** Registers a new member and stores him as LoginActivity does after user/login_url. */
	private Map<String, String> signUp() throws Exception {
		// nanoTime keeps each name new, so repeated signups in one test never collide.
		String name = "sh" + System.nanoTime();
		http(ConfigureUtils.getApiWithAppId("user", "register_url"), "member_name=" + name + "&password=pw&type=m2o");
		String t = http(ConfigureUtils.getApiWithAppId("user", "login_url"), "member_name=" + name + "&password=pw&type=m2o");
		// The login body is saved as the user, then the token is copied out of it, as
		// LoginActivity does.
		UserContext.save(t);
		UserContext.saveToken(UserContext.getUser().getAccess_token());
		// The returned map supplies the keys tests use: token, member_id and member_name.
		return server.user(name);
	}

	private static String createPost(String token, String content) throws Exception {
		String t = http(ConfigureUtils.getApiWithAppId("seekhelp", "createHelp_url") + "&access_token=" + token,
				"content=" + URLEncoder.encode(content, "UTF-8"));
		// The create response is JSON whose id field is the new post's id.
		return new org.json.JSONObject(t).getString("id");
	}

	/**
	 * Token and cid go in the query; a null form makes http send a GET.
	 */
	private static void act(String api, String token, String cid, String form) throws Exception {
		http(ContentServer.url("seekhelp/" + api + "?access_token=" + token + "&cid=" + cid), form);
	}

	/** Points one seekhelp API of the loaded configuration elsewhere (setUp loads it again). */
	private static void setApi(String key, String url) throws Exception {
		// Edits the static XML document ConfigureUtils reads URLs from; only the first element
		// named key changes, and a missing key gives a NullPointerException.
		Field f = ConfigureUtils.class.getDeclaredField("doc");
		f.setAccessible(true);
		((Document) f.get(null)).getElementsByTagName(key).item(0).setTextContent(url);
	}

	/** Takes a photo as the camera would: the picture is written where the intent asks. */
	private static void takePhoto(Activity edit) throws Exception {
		// Item 0 of the picture dialog asks for the camera.
		edit.findViewById(R.id.submit_send_camera_img).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(0);
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The file goes to the path the intent's EXTRA_OUTPUT names, so the activity finds it
		// there.
		File photo = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		OutputStream out = new FileOutputStream(photo);
		// A 64 by 48 JPEG at quality 90 is enough for the slot to fill.
		android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Data is null because the picture is already at the output path.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(AppDriver.waitFor(() -> edit.findViewById(R.id.submit_send_pic_1).getVisibility() == View.VISIBLE, 5000));
	}

	/** Holds the record button for over a second; the microphone's bytes land in its file. */
	private static void record(Activity edit) throws Exception {
		View button = edit.findViewById(R.id.submit_send_record_btn);
		// Both events share the down time t; only the up event's time moves forward by 1100 ms.
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The bytes are written while the button is held, into the private path the button records
		// to.
		OutputStream out = new FileOutputStream((String) field(button, "mSavePath"));
		out.write("#!AMR\n0123456789".getBytes("US-ASCII"));
		out.close();
		// The real sleep makes the hold last over a second, not just the event timestamps.
		Thread.sleep(1100);
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 5, 5, 0));
		// The recording panel only shows once a hold long enough has ended.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.submit_send_video_layout).getVisibility());
	}

	/**
	 * Counts the body one byte at a time, giving its length in bytes.
	 */
	private static long bytes(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = c.getInputStream();
		long n = 0;
		while (in.read() >= 0) {
			n++;
		}
		in.close();
		return n;
	}

	/** A plain request to the server (POST when form is given). */
	private static String http(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		// A non-2xx status makes getInputStream throw, which fails the calling test.
		InputStream in = c.getInputStream();
		// The \A delimiter makes the whole stream one token; an empty body has no token, so "" is
		// returned.
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = s.hasNext() ? s.next() : "";
		in.close();
		return body;
	}
}
