/*
 * Drives the comment screens through AppDriver against a ContentServer started before each test,
 * and treats the server's own records as the expected result: its comment lists, its users and the
 * last request it received on a path. The screens load asynchronously, so each check polls with
 * waitFor until the adapter shows what the server holds. The static Variable.SETTING_USER_TOKEN is
 * the shared login state; it is cleared around every test and set only by the test that writes a
 * comment. The private helpers read a CommentListActivity's adapter, rows and load-more footer.
 */
package com.zenbefen.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.bean.CommentBean;
import com.zenbefen.android.main.comment.CommentListActivity;
import com.zenbefen.android.main.comment.CreateCommentActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.TextDetailActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.xlistview.XListViewFooter;
import com.zenbefen.server.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Reading comments (load more), writing one and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

    /**
     * Set in setUp, and replaced in failedLoadShowsTheRetryView after the server is restarted, so
     * later lines query the running server.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        // The server is up before any screen starts, so the first requests the screens make reach
        // it.
        server = AppDriver.server();
        AppDriver.configure("tabbed");
        // Each test starts logged out; a token left by an earlier test would change what the
        // comment screens do.
        Variable.SETTING_USER_TOKEN = null;
    }

    @After
    public void tearDown() {
        // The static field outlives the test, so it is cleared here as well to keep it from
        // leaking into other test classes in the same JVM.
        Variable.SETTING_USER_TOKEN = null;
    }

    /** The article's "N评论" opens the item's comments, newest first, as the server keeps them. */
    @Test
    public void articleCommentsShowServersComments() throws Exception {
        // A bare Activity is only the caller for gotoDetail, which starts the detail screen by an
        // intent that nextStarted then returns.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigureUtils.gotoDetail(from, "1001", "城市新区今日开园迎客", "news", "");
        final TextDetailActivity article = (TextDetailActivity) AppDriver.start(AppDriver.nextStarted());
        // The view tagged 2 carries the comment count. It becomes visible once the article has
        // loaded, which is why the test waits for that.
        final View count = article.getWindow().getDecorView().findViewWithTag(Integer.valueOf(2));
        assertTrue(AppDriver.waitFor(() -> count.getVisibility() == View.VISIBLE, 5000));
        // The label is the server's count followed by "评论", e.g. 3 stored comments give "3评论".
        assertEquals(server.comments("1001").size() + "评论", ((TextView) count).getText().toString());
        count.performClick();
        Intent it = AppDriver.nextStarted();
        assertEquals(CommentListActivity.class.getName(), it.getComponent().getClassName());

        final CommentListActivity list = (CommentListActivity) AppDriver.start(it);
        final List<String> expected = server.comments("1001");
        assertTrue(AppDriver.waitFor(() -> shown(list).equals(expected), 5000));
        // A first page shorter than a full page hides the load-more footer, as the last test also
        // checks.
        assertEquals(View.GONE, footer(list).getVisibility());
    }

    /**
     * From the comment list, a logged-in user writes a comment: it goes to the server with the
     * user's token, the screen closes with "评论成功", and back on the list it is shown first.
     */
    @Test
    public void writtenCommentIsSentWithTokenAndListed() throws Exception {
        // Calls the login API as the app would. The server then keeps the user under type and
        // platform_id joined, here "sina_commenter", and its token is read from that record.
        AppDriver.fetch(ConfigureUtils.getApi("user", "login_url", "") + "&type=sina&platform_id=commenter&nick_name="
                + URLEncoder.encode("评论的人", "UTF-8"));
        String token = server.user("sina_commenter").get("token");
        Variable.SETTING_USER_TOKEN = token;

        // The controller is kept so that the list can later be paused and resumed.
        ActivityController<CommentListActivity> controller = Robolectric.buildActivity(CommentListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("cid", "1011"));
        final CommentListActivity list = controller.setup().get();
        // Lets the first load finish before the write button is tapped.
        AppDriver.idle(500);
        list.findViewById(R.id.comment_img).performClick();
        Intent it = AppDriver.nextStarted();
        // The list passes its "cid" on as "contentid" to the writing screen.
        assertEquals("1011", it.getStringExtra("contentid"));
        CreateCommentActivity write = (CreateCommentActivity) AppDriver.start(it);

        // The '&' and spaces check that the text reaches the server unchanged after URL encoding.
        final String text = "老街真好看 & 值得一去";
        ((EditText) write.findViewById(R.id.comment_edit_input)).setText(text);
        write.findViewById(R.id.comment_submit).performClick();
        // The server lists comments newest first, so the new one must be first.
        assertTrue(AppDriver.waitFor(() -> text.equals(first(server.comments("1011"))), 5000));
        assertEquals(token, server.lastRequest("/comment/add").param("access_token"));
        assertTrue(AppDriver.waitFor(write::isFinishing, 3000));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        // Pause and resume make the list load again, which is how the new comment appears on it.
        controller.pause().resume();
        assertTrue(AppDriver.waitFor(() -> text.equals(first(shown(list))), 5000));
        // The author shown is the nick_name given at login.
        assertEquals("评论的人", ((TextView) row(list, 0).findViewById(R.id.comment_author)).getText().toString());
    }

    /** An empty comment is refused with a hint and nothing is sent. */
    @Test
    public void emptyCommentIsRefused() throws Exception {
        CreateCommentActivity write = (CreateCommentActivity) AppDriver.start(
                new Intent(RuntimeEnvironment.getApplication(), CreateCommentActivity.class).putExtra("contentid", "1011"));
        // The count is taken before submitting, so that any comment sent would show as a
        // difference.
        int sent = server.comments("1011").size();
        write.findViewById(R.id.comment_submit).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        // Gives a request that was wrongly sent time to arrive before the count is compared.
        AppDriver.idle(500);
        assertEquals(sent, server.comments("1011").size());
        assertFalse(write.isFinishing());
    }

    /**
     * Pages of Variable.DEFAULT_COUNT (20): with 25 comments the first page offers more, the
     * footer loads the next 5 after them, and a short page ends loading more.
     */
    @Test
    public void loadMoreAppendsNextPageAndEndsOnShortPage() throws Exception {
        // Adds comments until there are 25. The content "c" plus the current size keeps each one
        // distinct, e.g. c0, c1 … c24.
        while (server.comments("1043").size() < 25) {
            AppDriver.fetch(ConfigureUtils.getApi("comment", "addComment_url", "") + "&id=1043&content=c"
                    + server.comments("1043").size());
        }
        final List<String> all = server.comments("1043");
        final CommentListActivity list = (CommentListActivity) AppDriver.start(
                new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("cid", "1043"));
        // The first page is the server's first 20 comments.
        assertTrue(AppDriver.waitFor(() -> shown(list).equals(all.subList(0, 20)), 5000));
        View footer = footer(list);
        assertEquals(View.VISIBLE, footer.getVisibility());

        // The footer content sits inside an XListViewFooter, and it is that ancestor whose click
        // loads the next page.
        ViewParent p = footer.getParent();
        while (!(p instanceof XListViewFooter)) {
            p = p.getParent();
        }
        ((View) p).performClick();
        assertTrue(AppDriver.waitFor(() -> shown(list).equals(all), 5000));
        // The second request starts after the 20 comments already shown.
        assertEquals("20", server.lastRequest("/comment/list").param("offset"));
        // The second page holds only 5 comments, fewer than 20, so loading more ends and the
        // footer hides.
        assertEquals(View.GONE, footer.getVisibility());
    }

    /** A first load that fails shows the failure view again; tapping it loads the comments. */
    @Test
    public void failedLoadShowsTheRetryView() throws Exception {
        // With the server stopped, the list's first load fails.
        ContentServer.stopServer();
        final CommentListActivity list;
        final View failure;
        try {
            list = (CommentListActivity) AppDriver.start(
                    new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("cid", "1001"));
            failure = list.findViewById(R.id.loading_failure_layout);
            assertTrue(AppDriver.waitFor(() -> failure.getVisibility() == View.VISIBLE, 5000));
        } finally {
            // Restarted in finally so that a failed assertion still leaves a running server; the
            // field is updated for the lines below.
            server = ContentServer.start();
        }
        // Tapping the failure view retries the load against the restarted server.
        failure.performClick();
        final List<String> expected = server.comments("1001");
        assertTrue(AppDriver.waitFor(() -> shown(list).equals(expected), 5000));
        assertEquals(View.GONE, failure.getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private static View footer(Activity list) {
        return list.findViewById(R.id.xlistview_footer_content);
    }

    /** The comment texts the list's adapter shows, in order. */
    private static List<String> shown(Activity list) {
        // Only CommentBean items are kept, so any other entries in the adapter are skipped.
        ListAdapter adapter = ((ListView) list.findViewById(R.id.comment_list)).getAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof CommentBean) {
                out.add(((CommentBean) adapter.getItem(i)).getContent());
            }
        }
        return out;
    }

    /** The row the list draws for its i-th comment. */
    private static View row(Activity list, int i) {
        ListView lv = (ListView) list.findViewById(R.id.comment_list);
        // Adapter positions count the list's header views first, so the i-th comment is at headers
        // + i.
        return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
    }

    private static String first(List<String> list) {
        // Null on an empty list, so the waits above compare to null instead of throwing.
        return list.isEmpty() ? null : list.get(0);
    }
}
