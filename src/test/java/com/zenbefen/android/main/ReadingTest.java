/*
 * Exercises the reading modules of the tabbed template (the column news list, the card pager, the
 * card lists and the waterfall) and the banners of two menu templates, all against the content
 * server. Each test checks what is shown on screen and the query parameters the server recorded.
 * Loads are asynchronous, so checks poll through AppDriver.waitFor or idle for a fixed time. setUp
 * clears the list cache and read-mark tables in the app's database, so each test's first load
 * depends on no earlier test. Tests that take the server offline stop it inside try and start it
 * again in finally, and they store the new instance in server because the request helpers read
 * from that field.
 */
package com.zenbefen.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.DBReadedBean;
import com.zenbefen.android.main.bean.NewsBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.comment.CommentListActivity;
import com.zenbefen.android.main.detail.PhotosDetailActivity;
import com.zenbefen.android.main.detail.TextDetailActivity;
import com.zenbefen.android.main.detail.VideoDetailActivity2;
import com.zenbefen.android.main.detail.VoteDetailActivity;
import com.zenbefen.android.main.detail.WebActivity;
import com.zenbefen.android.main.home.Water2ColFragment;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ReadedUtil;
import com.zenbefen.android.main.views.css.CssStyle;
import com.zenbefen.android.main.viewstyle.MultipleDataList;
import com.zenbefen.android.main.views.HogeImageView;
import com.zenbefen.android.main.views.PagerSeekBar;
import com.zenbefen.android.main.views.SlideImageView;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.ListViewLayout;
import com.zenbefen.android.main.xlistview.WaterFallViewLayout;
import com.zenbefen.android.main.xlistview.XListView;
import com.zenbefen.server.ContentServer;
import com.zenbefen.server.Request;

import com.handmark.pulltorefresh.library.PullToRefreshViewPager;
import com.obdelin.pager.FragmentPagerView;
import com.obdelin.pager.TabData;
import com.lib.actionbar.HogeActionBarActivity;
import com.obdelin.pager.TabLayout;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reading jobs: the news list, the card pager, the card list, the waterfall and
 * the home banners, reached from the main activity of their template, with the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	/**
	 * Replaced whenever a test restarts the server, so content() and lastRequest always query the
	 * running instance.
	 */
	private ContentServer server;
	private FinalDb db;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.server();
		AppDriver.configure("tabbed");
		// Opened with the app's own database name, debug flag and version, so the test works on
		// the same tables the screens read and write.
		db = FinalDb.create(RuntimeEnvironment.getApplication(), Variable.DATABASE_NAME, Variable.IS_DEBUG,
				Variable.DATABASE_VERSION, null);
		db.deleteByWhere(DBListBean.class, null);
		// These deletes leave no cached list rows and no read marks.
		// withNothingCachedAFailureShowsTheRetryView depends on this: a cached page from another
		// test would be shown in place of the retry view.
		db.deleteByWhere(DBReadedBean.class, null);
	}

	// ------------------------------------------------------------------ the news list

	@Test
	public void newsListShowsColumnTabsSlidesAndRowsAndOpensARow() throws Exception {
		// The video at row 1 is marked read before the list loads, so its read state must come
		// from the database when the rows arrive.
		ReadedUtil.saveReaded(db, "vod", "1002");
		FragmentActivity main = mainTab();
		View home = moduleView(main, R.id.frameLayout);
		// list waits for the list tied to the "要闻" column, and loaded then waits for its rows.
		ListViewLayout first = loaded(list(home, "要闻"));

		assertTrue(AppDriver.texts(home).containsAll(Arrays.asList("要闻", "本地", "文化")));
		Request r = content();
		// The first request names module 1, column 101 of "要闻", a page of 20 rows, and offset 0.
		assertEquals("1", r.param("mid"));
		assertEquals("101", r.param("c_id"));
		assertEquals("20", r.param("count"));
		assertEquals("0", r.param("offset"));
		assertEquals("城市新区今日开园迎客", title(first, 0));
		// rows take the style of their cssid from styles/style-list
		View big = AppDriver.row(first, 1);
		// Row 1 takes the big style: it shows the "视频" type label and hides the brief.
		assertEquals("视频", ((TextView) big.findViewById(R.id.tv_type)).getText().toString());
		assertEquals(View.VISIBLE, big.findViewById(R.id.tv_type).getVisibility());
		assertEquals(View.GONE, big.findViewById(R.id.tv_brief).getVisibility());
		assertEquals(View.VISIBLE, AppDriver.row(first, 2).findViewById(R.id.iv_pic_3).getVisibility());
		assertTrue(AppDriver.texts(AppDriver.row(first, 3)).contains("参与投票，说出你的选择。"));
		assertTrue("read item marked", item(first, 1).isRead());
		assertFalse(item(first, 0).isRead());

		// A tap on row 0 opens the text detail, carrying the row's id and its module's mid.
		AppDriver.row(first, 0).findViewById(R.id.item_layout).performClick();
		Intent detail = AppDriver.nextStarted();
		assertEquals(TextDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", detail.getStringExtra("id"));
		assertEquals("1", detail.getStringExtra("mid"));

		// another column tab loads its own column
		clickText(home, "本地");
		ListViewLayout local = loaded(list(home, "本地"));
		// Tapping another column tab sends a request of its own, for column 102.
		assertEquals("102", content().param("c_id"));
		assertEquals("老街改造完成 居民回迁", title(local, 0));
	}

	@Test
	public void newsListPagesByTwentyUntilAnEmptyPageAndRefreshRestarts() throws Exception {
		FragmentActivity main = mainTab();
		ListViewLayout first = loaded(list(moduleView(main, R.id.frameLayout), "要闻"));
		// A first page fills to the page size of 20.
		assertEquals(20, first.getAdapter().getCount());

		final ListViewLayout list = first;
		// Load-more asks from offset 20 and sends an empty slide parameter, so only the first page
		// and a refresh request slides.
		footer(list).performClick();
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 40, 10000));
		assertEquals("20", content().param("offset"));
		assertEquals("", content().param("slide"));
		assertTrue("a full page keeps paging on", footer(list).hasOnClickListeners());

		// Lets the second page settle before the footer is tapped again.
		AppDriver.idle(600);
		footer(list).performClick();
		// The third page, at offset 40, comes back empty. That shows a toast, leaves the 40 rows
		// as they are, and removes the footer's click listener.
		assertTrue(AppDriver.waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("40", content().param("offset"));
		assertEquals(40, list.getAdapter().getCount());
		assertFalse("an empty page ends paging", footer(list).hasOnClickListeners());

		final int before = server.requests().size();
		list.onRefresh();
		// Both conditions are needed: a list back at 20 rows after a new request shows that the
		// refresh replaced the rows and did not append to them.
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == 20 && server.requests().size() > before, 10000));
		assertEquals("0", content().param("offset"));
		// A refresh starts again from offset 0 and asks for slides again.
		assertEquals("1", content().param("slide"));
	}

	@Test
	public void onlyTheLeadingSlideItemsGoToTheSlideshow() throws Exception {
		FragmentActivity main = mainTab();
		View home = moduleView(main, R.id.frameLayout);
		ListViewLayout first = loaded(list(home, "要闻"));
		Request r = content();
		assertEquals("1", r.param("slide"));
		// The slides arrive with the first page (slide 1, num 3), and the header shows one dot per
		// slide, three here.
		assertEquals("3", r.param("num"));
		View slide = first.getHeaderView();
		assertEquals(View.VISIBLE, slide.getVisibility());
		assertEquals("● ● ● ", ((TextView) slide.findViewById(R.id.cursor_point)).getText().toString());
		// the three slides are not rows: the rows are the page of twenty
		assertEquals(20, first.getAdapter().getCount());
		assertFalse(item(first, 0).isSlide());

		clickText(home, "本地");
		ListViewLayout local = loaded(list(home, "本地"));
		assertEquals(View.GONE, local.getHeaderView().getVisibility());
		// The "本地" column has no slides, so its header is hidden and its four items are all rows.
		assertEquals(4, local.getAdapter().getCount());
	}

	@Test
	public void rowsAreKeptUnderTheTypeOfTheStyleTheyAreDrawnWith() throws Exception {
		ListViewLayout first = loaded(list(moduleView(mainTab(), R.id.frameLayout), "要闻"));
		DataListAdapter adapter = first.getAdapter();
		// cssids the theme lacks, as many as the list has types: they are drawn with style "1"
		int from = append(first, "11", "12", "13", "14", "15", "16", "17", "18", "19", "20");
		for (int i = from; i < adapter.getCount(); i++) {
			// as the list does: the type is read before the row is made, and the row is kept under it
			int type = adapter.getItemViewType(i);
			assertTrue(type < adapter.getViewTypeCount());
			AppDriver.row(first, i);
			assertEquals(type, adapter.getItemViewType(i));
		}
	}

	@Test
	public void aStyleWithoutShowViewsGivesRowsWithoutParts() throws Exception {
		View home = moduleView(mainTab(), R.id.frameLayout);
		ListViewLayout first = loaded(list(home, "要闻"));
		// The theme's cssids map is changed in place, so the next row drawn with cssid 9 gets a
		// style that has no show views.
		AppDriver.find(home, MultipleDataList.class).getThemeStyle().cssids.put("9", new CssStyle());
		View row = AppDriver.row(first, append(first, "9"));
		// The appended row's title "行9" must be absent, because a style without show views shows
		// no parts.
		assertFalse(AppDriver.texts(row).contains("行9"));
	}

	@Test
	public void fewerColumnsAfterALaterTabWasChosenStartOnTheFirst() throws Exception {
		View home = moduleView(mainTab(), R.id.frameLayout);
		loaded(list(home, "要闻"));
		clickText(home, "文化");
		TabLayout tabs = AppDriver.findAll(home, TabLayout.class).get(0);
		// Tapping the third column tab leaves the bar at position 2 before the columns shrink.
		assertEquals(2, tabs.getPostion());
		// the columns reloaded with one column left, as HomeFragment.loadTab shows them
		MultipleDataList columns = AppDriver.find(home, MultipleDataList.class);
		// The column list is replaced by a single column, as a reload with fewer columns would
		// give.
		columns.setTabs(new ArrayList<TabData>(Arrays.asList(new TabData("要闻", "101"))));
		columns.show(false);
		AppDriver.idle(200);
		// The position falls back to 0, so the bar never points past its single tab.
		assertEquals(0, tabs.getPostion());
		assertEquals(1, tabs.getSize());
	}

	@Test
	public void aSliderOfTwoImagesBackOnTheFirstReportsItsFirstImage() throws Exception {
		View home = moduleView(mainTab(), R.id.frameLayout);
		SlideImageView slide = (SlideImageView) loaded(list(home, "要闻")).getHeaderView();
		// Two images with a callback that does nothing; only the position mapping is under test.
		slide.setImages(2, (index, view) -> { });
		ViewPager pager = (ViewPager) slide.findView(R.id.viewpager);
		// Moving forward by exactly the image count must land back on image 0.
		pager.setCurrentItem(pager.getCurrentItem() + 2, false);
		assertEquals(0, slide.getCurrentPos());
		// On the first image, a swipe to the left is left to the list, so it may move off the
		// slider.
		assertTrue("a left swipe may leave the list", AppDriver.find(home, MultipleDataList.class).isNonLeftView());
	}

	@Test
	public void aFragmentPagerShowsTheFragmentsOfItsNewList() throws Exception {
		// the fragment twin of the column pager, given a second list with the same manager
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Built straight on a bare FragmentActivity, so no module or template is involved.
		FragmentPagerView pager = new FragmentPagerView(host, R.layout.default_tag_pager_layout);
		host.setContentView(pager);
		pager.getTagLayout().setTags(Arrays.asList(new TabData("要闻", "101")));
		Fragment old = new Fragment();
		Fragment shown = new Fragment();
		pager.setViews(Arrays.asList(old), host.getSupportFragmentManager());
		AppDriver.idle(200);
		// The second list is given with the same fragment manager as the first.
		pager.setViews(Arrays.asList(shown), host.getSupportFragmentManager());
		AppDriver.idle(200);
		assertTrue(shown.isAdded());
		// The fragment from the first list must be detached, and the new one added, rather than
		// both staying attached.
		assertTrue(old.isDetached());
	}

	@Test
	public void aModuleWithoutColumnsListsItsOwnColumnWithoutATabBar() throws Exception {
		FragmentActivity main = mainTab();
		// Waits for the first tab module, so the activity is ready before another module is opened
		// over it.
		moduleView(main, R.id.frameLayout);
		((HomeEvent) main).gotoChild(ConfigureUtils.getModuleData("10"));
		final View notices = moduleView(main, R.id.fragment_container);
		// "NO" is the title of the list in a module without columns.
		final ListViewLayout only = list(notices, "NO");
		// content("10") is used because content() would return the newest list request of any
		// module.
		assertTrue(AppDriver.waitFor(() -> content("10") != null, 10000));
		assertEquals("100", content("10").param("c_id"));
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(notices).contains("无相关数据"), 5000));
		// With no columns, the tab bar is hidden, and the empty reply leaves the list with no rows
		// and shows the "无相关数据" notice.
		assertEquals(View.GONE, AppDriver.findAll(notices, TabLayout.class).get(0).getVisibility());
		assertEquals(0, only.getAdapter().getCount());
	}

	@Test
	public void offlineTheCachedFirstPageIsShown() throws Exception {
		// The first load fills the cache that the offline start below reads.
		loaded(list(moduleView(mainTab(), R.id.frameLayout), "要闻"));
		ContentServer.stopServer();
		try {
			View home = moduleView(mainTab(), R.id.frameLayout);
			// A new tab screen with the server stopped must show the cached first page (20 rows,
			// same first title) and no failure view.
			ListViewLayout first = loaded(list(home, "要闻"));
			assertEquals(20, first.getAdapter().getCount());
			assertEquals("城市新区今日开园迎客", title(first, 0));
			assertEquals(View.GONE, home.findViewById(R.id.loading_failure_layout).getVisibility());
		} finally {
			// Started again in finally, so later tests find a running server even when an
			// assertion above fails.
			server = ContentServer.start();
		}
	}

	@Test
	public void withNothingCachedAFailureShowsTheRetryView() throws Exception {
		ContentServer.stopServer();
		// Declared outside the try, so the retry view can be tapped after the server is back.
		final View home;
		try {
			home = moduleView(mainTab(), R.id.frameLayout);
			assertTrue(AppDriver.waitFor(() -> home.findViewById(R.id.loading_failure_layout).getVisibility() == View.VISIBLE, 10000));
		} finally {
			server = ContentServer.start();
		}
		// The retry loads the first page once the server answers, and the failure view is hidden
		// again.
		home.findViewById(R.id.loading_failure_layout).performClick();
		ListViewLayout first = loaded(list(home, "要闻"));
		assertEquals("城市新区今日开园迎客", title(first, 0));
		assertEquals(View.GONE, home.findViewById(R.id.loading_failure_layout).getVisibility());
	}

	@Test
	public void outlinksRouteToTheWebTheModuleOrTheNamedDetail() throws Exception {
		FragmentActivity main = mainTab();
		View home = moduleView(main, R.id.frameLayout);
		ListViewLayout first = loaded(list(home, "要闻"));

		// http… opens the web screen
		assertEquals("外链：市民服务指南", title(first, 4));
		AppDriver.row(first, 4).findViewById(R.id.item_layout).performClick();
		Intent web = AppDriver.nextStarted();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// An outlink that starts with http opens the web screen with that address unchanged.
		assertEquals("http://127.0.0.1:18958/page/guide.html?x=1", web.getStringExtra("url"));

		// without an outlink the type names the screen; a vote opens the poll it comes from
		AppDriver.row(first, 3).findViewById(R.id.item_layout).performClick();
		Intent vote = AppDriver.nextStarted();
		assertEquals(VoteDetailActivity.class.getName(), vote.getComponent().getClassName());
		// A vote row opens the poll it comes from, id 3001, and not the row's own id.
		assertEquals("3001", vote.getStringExtra("id"));

		// <type>#<id>#<mid> opens that type's detail
		ConfigureUtils.gotoDetail2(main, "1", "t", "news", "1", "vod#1013#3");
		Intent video = AppDriver.nextStarted();
		assertEquals(VideoDetailActivity2.class.getName(), video.getComponent().getClassName());
		assertEquals("1013", video.getStringExtra("id"));
		assertEquals("3", video.getStringExtra("mid"));

		// <id># outside the main screen restarts it on that module
		ConfigureUtils.gotoDetail2(RuntimeEnvironment.getApplication(), "1", "t", "news", "1", "5#");
		Intent restart = AppDriver.nextStarted();
		assertEquals(MainTabActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals("5", restart.getStringExtra("module_id"));
		// the running (singleTask) main screen receives it and opens the module
		ActivityController<MainTabActivity> other = Robolectric.buildActivity(MainTabActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)).setup();
		// The second screen's first module must be up before the restart intent reaches it.
		moduleView(other.get(), R.id.frameLayout);
		other.pause().newIntent(restart).resume();
		AppDriver.idle(300);
		// The restart intent opens module 5, the waterfall, in the full-screen container.
		assertTrue(other.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Water2ColFragment);

		// <id># on the main screen switches to the module
		clickText(home, "本地");
		ListViewLayout local = loaded(list(home, "本地"));
		assertEquals("专题入口：跳转到图片模块", title(local, 3));
		// On the main screen itself, the "<id>#" outlink of "本地" row 3 switches to module 5 in
		// place, without starting a screen.
		AppDriver.row(local, 3).findViewById(R.id.item_layout).performClick();
		AppDriver.idle(300);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Water2ColFragment);
	}

	// ------------------------------------------------------------------ the card pager

	@Test
	public void cardPagerShowsCardsSeeksPullsAndOpensACard() throws Exception {
		FragmentActivity main = mainTab();
		moduleView(main, R.id.frameLayout);
		clickText(main.getWindow().getDecorView(), "看点");
		final View cards = moduleView(main, R.id.frameLayout);
		// The inner ViewPager holds the cards, and the wrapper handles the pulls.
		final PullToRefreshViewPager ptr = AppDriver.findAll(cards, PullToRefreshViewPager.class).get(0);
		final ViewPager pager = ptr.getRefreshableView();
		assertTrue(AppDriver.waitFor(() -> pager.getAdapter().getCount() == 4, 10000));
		Request r = content("2");
		// The card module asks for module 2, column 20, from offset 0.
		assertEquals("2", r.param("mid"));
		assertEquals("20", r.param("c_id"));
		assertEquals("0", r.param("offset"));
		assertTrue(AppDriver.texts(cards).contains("卡片一：清晨的城市"));

		PagerSeekBar seek = AppDriver.findAll(cards, PagerSeekBar.class).get(0);
		// The bar's label counts from 1, so it reads "1" on card 0 and "4" after seeking to card
		// 3.
		assertTrue(AppDriver.texts(seek).contains("1"));
		seek.setProgress(3, true);
		AppDriver.idle(200);
		assertEquals(3, pager.getCurrentItem());
		assertTrue(AppDriver.texts(seek).contains("4"));

		// pulled past the last card: the next page is empty
		drag(ptr, -300);
		assertTrue(AppDriver.waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The next page asks from offset 4, the four cards already shown, and comes back empty.
		assertEquals("4", content("2").param("offset"));
		assertEquals(4, pager.getAdapter().getCount());

		// pulled before the first card: refresh
		pager.setCurrentItem(0, false);
		AppDriver.idle(200);
		final int before = server.requests().size();
		// A drag of 300 from card 0 pulls before the first card, which refreshes.
		drag(ptr, 300);
		// Both conditions are needed, so the check waits for a new request and for the refresh to
		// have ended.
		assertTrue(AppDriver.waitFor(() -> server.requests().size() > before && !ptr.isRefreshing(), 10000));
		assertEquals("0", content("2").param("offset"));
		assertEquals(4, pager.getAdapter().getCount());

		// a pull that fails ends the refresh as well
		ContentServer.stopServer();
		try {
			drag(ptr, 300);
			// The refresh state is read right after the drag, before the failed request ends it.
			assertTrue(ptr.isRefreshing());
			assertTrue(AppDriver.waitFor(() -> !ptr.isRefreshing(), 10000));
		} finally {
			server = ContentServer.start();
		}

		View card = pager.getChildAt(0);
		// Pager children are not kept in card order, so the card is found by its text.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (AppDriver.texts(pager.getChildAt(i)).contains("卡片一：清晨的城市")) {
				card = pager.getChildAt(i);
			}
		}
		card.findViewById(R.id.iv_pic).performClick();
		Intent detail = AppDriver.nextStarted();
		assertEquals(TextDetailActivity.class.getName(), detail.getComponent().getClassName());
		// A tap on the card image opens the text detail for card 1021 of module 2.
		assertEquals("1021", detail.getStringExtra("id"));
		assertEquals("2", detail.getStringExtra("mid"));
	}

	@Test
	public void aSeekBarSetBeforeItsLayoutPlacesItsThumbOnceLaidOut() throws Exception {
		FragmentActivity main = mainTab();
		moduleView(main, R.id.frameLayout);
		clickText(main.getWindow().getDecorView(), "看点");
		PagerSeekBar shown = AppDriver.findAll(moduleView(main, R.id.frameLayout), PagerSeekBar.class).get(0);
		PagerSeekBar bar = new PagerSeekBar(main);
		bar.setMaxSize(4);
		// Max and progress are set while the bar has no size yet, so the thumb can only be placed
		// at layout.
		bar.setProgress(3, false);
		((ViewGroup) shown.getParent()).addView(bar, new ViewGroup.LayoutParams(shown.getWidth(), shown.getHeight()));
		// Added with the size of the shown bar, then laid out by idling.
		AppDriver.idle(300);
		View thumb = bar.getChildAt(1);
		assertTrue(bar.getWidth() > thumb.getWidth());
		// Progress 3 of 4 is the last position, so the thumb sits at the right end: a bar 400 wide
		// with a 40-wide thumb puts it at 360.
		assertEquals(bar.getWidth() - thumb.getWidth(), thumb.getLeft());
	}

	// ------------------------------------------------------------------ the card list

	@Test
	public void cardListsShowTheirColumnAndOpenItems() throws Exception {
		FragmentActivity main = mainTab();
		moduleView(main, R.id.frameLayout);
		clickText(main.getWindow().getDecorView(), "视听");
		ListViewLayout media = loaded(AppDriver.findAll(moduleView(main, R.id.frameLayout), ListViewLayout.class).get(0));
		Request r = content("3");
		assertEquals("3", r.param("mid"));
		// The "视听" card list asks for module 3, column 30, with a page of 20.
		assertEquals("30", r.param("c_id"));
		assertEquals("20", r.param("count"));
		assertEquals(3, media.getAdapter().getCount());
		// In this list a tap on a card's picture opens the video detail.
		AppDriver.row(media, 0).findViewById(R.id.iv_pic).performClick();
		Intent video = AppDriver.nextStarted();
		assertEquals(VideoDetailActivity2.class.getName(), video.getComponent().getClassName());
		assertEquals("1031", video.getStringExtra("id"));
		assertEquals("3", video.getStringExtra("mid"));

		clickText(main.getWindow().getDecorView(), "图说");
		ListViewLayout stories = loaded(AppDriver.findAll(moduleView(main, R.id.frameLayout), ListViewLayout.class).get(0));
		assertEquals("40", content("4").param("c_id"));
		View story = AppDriver.row(stories, 0);
		assertTrue(AppDriver.texts(story).contains("图说：城市天际线"));
		// In "图说" a tap on the whole row opens the text detail, while its comment button opens the
		// comment list keyed by cid.
		story.performClick();
		Intent text = AppDriver.nextStarted();
		assertEquals(TextDetailActivity.class.getName(), text.getComponent().getClassName());
		assertEquals("1041", text.getStringExtra("id"));
		assertEquals("4", text.getStringExtra("mid"));
		story.findViewById(R.id.btn_comment).performClick();
		Intent comments = AppDriver.nextStarted();
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("1041", comments.getStringExtra("cid"));
	}

	@Test
	public void aFullCardListPageKeepsPagingOn() throws Exception {
		FragmentActivity main = mainTab();
		moduleView(main, R.id.frameLayout);
		// Module 3's column is changed before its tab is tapped, so its first load uses column
		// 101, which fills a page of 20 rows.
		ConfigureUtils.getModuleData("3").setColumn_id("101");
		clickText(main.getWindow().getDecorView(), "视听");
		ListViewLayout media = loaded(AppDriver.findAll(moduleView(main, R.id.frameLayout), ListViewLayout.class).get(0));
		assertEquals(20, media.getAdapter().getCount());
		assertTrue("a full page keeps paging on", footer(media).hasOnClickListeners());
	}

	// ------------------------------------------------------------------ the waterfall

	@Test
	public void waterfallShowsTwoColumnsOfItsColumnAndOpensACard() throws Exception {
		FragmentActivity main = mainTab();
		// The tab screen's first module must be shown before module 5 is opened over it.
		moduleView(main, R.id.frameLayout);
		((HomeEvent) main).gotoChild(ConfigureUtils.getModuleData("5"));
		View photos = moduleView(main, R.id.fragment_container);
		final WaterFallViewLayout fall = AppDriver.findAll(photos, WaterFallViewLayout.class).get(0);
		// The waterfall asks for module 5, column 50, with a page of 20, and gets six cards.
		assertTrue(AppDriver.waitFor(() -> fall.getAdapter().getCount() == 6, 10000));
		Request r = content("5");
		assertEquals("5", r.param("mid"));
		assertEquals("50", r.param("c_id"));
		assertEquals("20", r.param("count"));
		// Card 0 is built fresh against the waterfall's list and tapped to open the photo detail.
		View card = fall.getAdapter().getView(0, null, (ViewGroup) fall.getListView());
		card.performClick();
		Intent detail = AppDriver.nextStarted();
		assertEquals(PhotosDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1051", detail.getStringExtra("id"));
		assertEquals("5", detail.getStringExtra("mid"));

		// a load-more that fails leaves the loading state
		AppDriver.idle(300);
		ContentServer.stopServer();
		try {
			fall.getListView().startLoadMore();
			// A load-more that fails must clear mPullLoading, or the list would stay in its
			// loading state.
			assertTrue(AppDriver.waitFor(() -> !fall.getListView().mPullLoading, 10000));
		} finally {
			server = ContentServer.start();
		}
	}

	// ------------------------------------------------------------------ the home banners

	@Test
	public void metroBannerShowsTheSlidesAndOpensEach() throws Exception {
		AppDriver.configure("aihangzhou");
		// The aihangzhou template's main screen carries the metro banner.
		Activity main = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainMetroActivity2.class));
		assertBannerOpensSlides(main);
	}

	@Test
	public void gridBannerShowsTheSlidesAndOpensEach() throws Exception {
		AppDriver.configure("wifisz");
		// The wifisz template's main screen carries the grid banner.
		Activity main = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainGridActivity.class));
		assertBannerOpensSlides(main);
	}

	@Test
	public void aFailedBannerShowsARetryThatReloadsIt() throws Exception {
		AppDriver.configure("aihangzhou");
		ContentServer.stopServer();
		final View root;
		try {
			root = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainMetroActivity2.class))
					.getWindow().getDecorView();
			// With the server stopped, the banner shows requestFail in place of the slider.
			assertTrue(AppDriver.waitFor(() -> root.findViewById(R.id.requestFail).getVisibility() == View.VISIBLE, 10000));
		} finally {
			server = ContentServer.start();
		}
		// Tapping the retry view after the restart reloads the banner, and the retry view hides.
		root.findViewById(R.id.requestFail).performClick();
		assertTrue(AppDriver.waitFor(() -> !AppDriver.findAll(root, SlideImageView.class).isEmpty(), 10000));
		assertEquals(View.GONE, root.findViewById(R.id.requestFail).getVisibility());
	}

	private void assertBannerOpensSlides(Activity main) {
		final View root = main.getWindow().getDecorView();
		assertTrue(AppDriver.waitFor(() -> !AppDriver.findAll(root, SlideImageView.class).isEmpty(), 10000));
		// The banner asks for four slides from offset 0.
		Request r = server.lastRequest("/publish/slide");
		assertEquals("4", r.param("count"));
		assertEquals("0", r.param("offset"));
		// The column ids are sent as one comma-joined list, in module order from the first module.
		assertTrue(r.param("c_id").startsWith("10,20,30,40,50,"));
		assertTrue(AppDriver.texts(root).contains("城市新区今日开园迎客"));
		Set<String> opened = new HashSet<String>();
		// Every image view in the first slider is tapped, and each start is recorded as
		// "class:id:mid".
		for (HogeImageView image : AppDriver.findAll(AppDriver.findAll(root, SlideImageView.class).get(0), HogeImageView.class)) {
			image.performClick();
			Intent it = AppDriver.nextStarted();
			// The regex strips the package part, so ".detail.TextDetailActivity" becomes
			// "TextDetailActivity". A null mid would read "null", so the expected empty end means
			// each slide sent an empty mid.
			opened.add(it.getComponent().getShortClassName().replaceAll(".*\\.", "") + ":" + it.getStringExtra("id")
					+ ":" + it.getStringExtra("mid"));
		}
		// A set is used, so an image view repeated for the same slide adds nothing, and exactly
		// three screens must open.
		assertEquals(new HashSet<String>(Arrays.asList("TextDetailActivity:1001:", "VideoDetailActivity2:1002:",
				"PhotosDetailActivity:1003:")), opened);
	}

	// ------------------------------------------------------------------ the reading screens' bar

	@Test
	public void aNewContentViewReplacesTheOldUnderTheBar() {
		HogeActionBarActivity screen = Robolectric.buildActivity(HogeActionBarActivity.class).setup().get();
		View first = new View(screen);
		View second = new View(screen);
		screen.setContentView(first);
		screen.setContentView(second);
		// A second setContentView removes the first view from the screen.
		assertNull(first.getParent());
		// Only the new content and the bar remain under the shared parent.
		assertEquals(2, ((ViewGroup) second.getParent()).getChildCount()); // the content and the bar
	}

	// ------------------------------------------------------------------ helpers

	private FragmentActivity mainTab() {
		// Starts the tab screen without idling; moduleView does the waiting.
		return (FragmentActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
	}

	/** The view of the module fragment shown in this container (the tab frame or the whole screen). */
	private View moduleView(final FragmentActivity main, final int container) {
		// Idles first, then polls for up to 5 s until the container holds a fragment whose view
		// exists.
		AppDriver.idle(200);
		assertTrue(AppDriver.waitFor(() -> main.getSupportFragmentManager().findFragmentById(container) != null
				&& main.getSupportFragmentManager().findFragmentById(container).getView() != null, 5000));
		return main.getSupportFragmentManager().findFragmentById(container).getView();
	}

	/** The last list request of the news lists (of module mid). */
	private Request content() {
		// The newest list request of any module.
		return server.lastRequest("/publish/content");
	}

	private Request content(String mid) {
		List<Request> all = server.requests();
		// Scans from the newest request back, matching both the path and mid; it gives null when
		// none matches, so callers wait for a load first.
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).path.equals("/publish/content") && mid.equals(all.get(i).param("mid"))) {
				return all.get(i);
			}
		}
		return null;
	}

	private static ListViewLayout loaded(final ListViewLayout list) {
		// Waits up to 10 s for at least one row, so a list that stays empty fails here.
		assertTrue("list loads", AppDriver.waitFor(() -> list.getAdapter().getCount() > 0, 10000));
		return list;
	}

	private static NewsBean item(ListViewLayout list, int i) {
		return (NewsBean) list.getAdapter().getItem(i);
	}

	/** The list's load-more footer (the last footer of the XListView). */
	private static View footer(ListViewLayout list) {
		XListView lv = list.getListView();
		// The XListView's own adapter includes its footers, and its last position gives the live
		// footer view, so its click listener can be checked.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	/** Taps the tab (or any clickable) showing this text. */
	private static void clickText(View root, String text) {
		// Matches the first TextView whose text is exactly equal, with no trim and no check on
		// visibility.
		for (TextView tv : AppDriver.findAll(root, TextView.class)) {
			if (text.equals(tv.getText().toString())) {
				View v = tv;
				// Climbs to the nearest view with a click listener; if there is none, the topmost
				// view reached gets the click.
				while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
					v = (View) v.getParent();
				}
				v.performClick();
				// Idles 700 ms so the tab switch and its load can start.
				AppDriver.idle(700);
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** A horizontal pull across the view, as a finger would make it. */
	private static void drag(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		// A pull to the left starts at x 250 and a pull to the right at x 10: a dx of -300 moves
		// through 150, 50 and -50, and the finger lifts at -50.
		float x = dx < 0 ? 250 : 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
		for (int i = 1; i <= 3; i++) {
			// Three moves at thirds of dx, 10 ms apart, at a fixed y.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 3, 50, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, 50, 0));
	}

	/** The list of the column tab with this title ("NO" without a tab bar), once it exists. */
	private ListViewLayout list(final View root, final String tab) {
		// A one-slot array carries the match out of the lambda, which can only capture effectively
		// final locals.
		final ListViewLayout[] found = new ListViewLayout[1];
		assertTrue("list of " + tab, AppDriver.waitFor(() -> {
			for (ListViewLayout l : AppDriver.findAll(root, ListViewLayout.class)) {
				// Lists with no tab are skipped, and the title must match exactly.
				if (l.getTab() != null && tab.equals(l.getTab().getTitle())) {
					found[0] = l;
					return true;
				}
			}
			return false;
		}, 5000));
		return found[0];
	}

	/** Appends a row for each cssid to the list, as a next page would; gives the first one's position. */
	private static int append(ListViewLayout list, String... cssids) {
		// The current count, which becomes the first appended row's position because appendData
		// adds after the existing rows.
		int from = list.getAdapter().getCount();
		ArrayList<NewsBean> rows = new ArrayList<NewsBean>();
		for (String cssid : cssids) {
			NewsBean row = new NewsBean();
			row.setCssid(cssid);
			row.setModule_id("news");
			// A title built from the cssid, so a test can look for that row's text.
			row.setTitle("行" + cssid);
			rows.add(row);
		}
		list.getAdapter().appendData(rows);
		return from;
	}

	private static String title(ListViewLayout list, int i) {
		return ((NewsBean) list.getAdapter().getItem(i)).getTitle();
	}
}
