/*
 * Favours and unfavours articles ("news"), videos ("vod") and photo sets ("tuji") from their
 * detail screens, and checks the stored state by opening the screen again or by reading
 * FavoriteActivity. Each detail screen is opened as a list row would open it, through gotoDetail;
 * the test then waits until the content has loaded, because the star reflects state only after
 * that. A star's state is read from the drawable resource it was created from. FavoriteActivity's
 * tabs are found by tag and read through their adapters, filtered to the data ids a test owns.
 */
package com.zenbefen.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.bean.FavorBean;
import com.zenbefen.android.main.detail.PhotosDetailActivity;
import com.zenbefen.android.main.detail.TextDetailActivity;
import com.zenbefen.android.main.detail.VideoDetailActivity2;
import com.zenbefen.android.main.favor.FavoriteActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.zenbefen.android.main.xlistview.ListViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Favourites added and removed on the detail screens, listed, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteJobsTest {

    /**
     * Each test needs the server for the detail screens' content loads.
     */
    @Before
    public void setUp() throws Exception {
        // The returned ContentServer is not kept; these tests only check screens and the
        // favourites they store.
        AppDriver.server();
        AppDriver.configure("tabbed");
    }

    /**
     * The star on article, video and photo set adds, then removes; a reopened screen shows the
     * stored state. (A photo set is opened once: reopening shows its cached picture, which
     * Robolectric decodes only with --add-opens java.base/java.io.)
     */
    @Test
    public void starAddsAndRemovesOnEachDetailScreen() throws Exception {
        ImageView star = (ImageView) openArticle("1011").findViewById(R.id.iv_bar_favor);
        // The unfavoured article star uses the "nor" drawable; a click switches it to "selected".
        assertEquals(R.drawable.dd_news_nav_favor_nor_2x, res(star));
        star.performClick();
        assertEquals(R.drawable.dd_news_nav_favor_selected_2x, res(star));
        // A newly opened screen shows the stored state, not only the clicked view's.
        assertEquals(R.drawable.dd_news_nav_favor_selected_2x, res((ImageView) openArticle("1011").findViewById(R.id.iv_bar_favor)));
        star.performClick();
        assertEquals(R.drawable.dd_news_nav_favor_nor_2x, res(star));
        assertEquals(R.drawable.dd_news_nav_favor_nor_2x, res((ImageView) openArticle("1011").findViewById(R.id.iv_bar_favor)));

        ImageView vodStar = (ImageView) openVideo("1013").findViewById(R.id.iv_bar_favor);
        vodStar.performClick();
        assertEquals(R.drawable.dd_news_nav_favor_selected_2x, res((ImageView) openVideo("1013").findViewById(R.id.iv_bar_favor)));
        vodStar.performClick();
        assertEquals(R.drawable.dd_news_nav_favor_nor_2x, res((ImageView) openVideo("1013").findViewById(R.id.iv_bar_favor)));

        // Photo sets use the dd_nav_favor drawables, not dd_news_nav_favor.
        ImageView photoStar = photoStar(openPhotos("1022"));
        assertEquals(R.drawable.dd_nav_favor_nor_2x, res(photoStar));
        photoStar.performClick();
        assertEquals(R.drawable.dd_nav_favor_selected_2x, res(photoStar));
        photoStar.performClick();
        assertEquals(R.drawable.dd_nav_favor_nor_2x, res(photoStar));
    }

    /**
     * The list: articles and videos in "文章收藏", photo sets in "图片收藏"; a tap opens the item; a
     * long press deletes it from the tab it is shown in.
     */
    @Test
    public void listShowsTabsOpensAndDeletes() throws Exception {
        // Favours one item per module so that both tabs have rows.
        openArticle("1001").findViewById(R.id.iv_bar_favor).performClick();
        openVideo("1002").findViewById(R.id.iv_bar_favor).performClick();
        photoStar(openPhotos("1003")).performClick();

        FavoriteActivity list = (FavoriteActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
                FavoriteActivity.class));
        // Gives the list time to load its tabs before the adapters are read.
        AppDriver.idle(300);
        assertEquals(Arrays.asList("news:1001", "vod:1002"), items(list, 0, MINE));
        ViewPager pager = AppDriver.find(list.getWindow().getDecorView(), ViewPager.class);
        // The photo tab is shown and given time to load before its adapter is read.
        pager.setCurrentItem(1);
        AppDriver.idle(300);
        assertEquals(Arrays.asList("tuji:1003"), items(list, 1, MINE));
        pager.setCurrentItem(0);
        AppDriver.idle(300);

        // A tap on an article row starts TextDetailActivity with the item's data id as "id".
        row(list, 0, "1001").performClick();
        Intent it = AppDriver.nextStarted();
        assertEquals(TextDetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("1001", it.getStringExtra("id"));

        row(list, 0, "1002").performLongClick();
        // The long press shows a confirmation dialog, and the "确认" button in it deletes the item.
        Dialog dialog = (Dialog) ShadowDialog.getLatestDialog();
        AppDriver.find(dialog.getWindow().getDecorView(), "确认").performClick();
        AppDriver.idle(300);
        assertEquals(Arrays.asList("news:1001"), items(list, 0, MINE));
        assertEquals(Arrays.asList("tuji:1003"), items(list, 1, MINE));
        // The deletion also clears the star on the video's own screen.
        assertEquals(R.drawable.dd_news_nav_favor_nor_2x, res((ImageView) openVideo("1002").findViewById(R.id.iv_bar_favor)));
    }

    /** One row per item: favouring the same article from two open screens keeps one favourite. */
    @Test
    public void sameItemIsFavouredOnce() throws Exception {
        TextDetailActivity first = openArticle("1024");
        TextDetailActivity second = openArticle("1024");
        first.findViewById(R.id.iv_bar_favor).performClick();
        // Both screens were opened before either tap, so each shows the unfavoured star and each
        // tap adds the item; one row must remain.
        second.findViewById(R.id.iv_bar_favor).performClick();
        FavoriteActivity list = (FavoriteActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
                FavoriteActivity.class));
        AppDriver.idle(300);
        assertEquals(Arrays.asList("news:1024"), items(list, 0, "1024"));
    }

    // ------------------------------------------------------------------ helpers

    private static TextDetailActivity openArticle(String id) {
        final TextDetailActivity a = (TextDetailActivity) open(id, "news");
        // Tag 2 marks the comment count, which becomes visible only once the article has loaded.
        final View count = a.getWindow().getDecorView().findViewWithTag(Integer.valueOf(2));
        assertTrue(AppDriver.waitFor(() -> count.getVisibility() == View.VISIBLE, 5000));
        return a;
    }

    private static VideoDetailActivity2 openVideo(String id) {
        final VideoDetailActivity2 a = (VideoDetailActivity2) open(id, "vod");
        // A non-empty title marks the video as loaded.
        assertTrue(AppDriver.waitFor(() -> ((TextView) a.findViewById(R.id.content_title_tv)).length() > 0, 5000));
        return a;
    }

    private static PhotosDetailActivity openPhotos(String id) {
        final PhotosDetailActivity a = (PhotosDetailActivity) open(id, "tuji");
        assertTrue(AppDriver.waitFor(() -> ((TextView) a.findViewById(R.id.photo_pager_title)).length() > 0, 5000));
        return a;
    }

    /** Opens a detail screen as a list row does. */
    private static Activity open(String id, String module) {
        // A bare Activity serves only as the caller whose started intent AppDriver then launches.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigureUtils.gotoDetail(from, id, "", module, "");
        return AppDriver.start(AppDriver.nextStarted());
    }

    /** The photo set's favourite menu (MENU_FAVER = 2). */
    private static ImageView photoStar(Activity a) {
        return (ImageView) a.getWindow().getDecorView().findViewWithTag(Integer.valueOf(2));
    }

    private static int res(ImageView v) {
        // Robolectric records which resource a drawable came from, so the star's state can be
        // compared with an R.drawable id.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static ListViewLayout tab(FavoriteActivity list, int tab) {
        for (ListViewLayout v : AppDriver.findAll(list.getWindow().getDecorView(), ListViewLayout.class)) {
            // Tab tags are compared as strings, with tab index 0 matching tag "1". Prefixing ""
            // makes an Integer and a String tag compare alike.
            if (("" + v.getTab().getTag()).equals("" + (tab + 1))) {
                return v;
            }
        }
        // Fails the test at once instead of returning null to the caller.
        throw new AssertionError("no tab " + tab);
    }

    /** Favourites persist in the JVM's database: the list test looks at its own items only. */
    private static final String[] MINE = {"1001", "1002", "1003"};

    /** module_id:data_id of the rows a tab shows, among the given items. */
    private static List<String> items(FavoriteActivity list, int tab, String... ids) {
        DataListAdapter adapter = tab(list, tab).getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            FavorBean b = (FavorBean) adapter.getItem(i);
            // Rows of other data ids are skipped, since the stored favourites may include items
            // from other tests.
            if (Arrays.asList(ids).contains(b.getData_id())) {
                out.add(b.getModule_id() + ":" + b.getData_id());
            }
        }
        return out;
    }

    /** The row a tab draws for the item. */
    private static View row(FavoriteActivity list, int tab, String dataId) {
        ListView lv = tab(list, tab).getListView();
        DataListAdapter adapter = tab(list, tab).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (dataId.equals(((FavorBean) adapter.getItem(i)).getData_id())) {
                // The adapter draws the row for position i directly; these lists are read by
                // adapter position, with no header offset.
                return adapter.getView(i, null, lv);
            }
        }
        throw new AssertionError("no row " + dataId);
    }
}
