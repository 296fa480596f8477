/*
 * Drives the poll screens against the in-process content server. Each test opens a poll the way a
 * "vote" list row does, then clicks options and the vote button. It then checks the server's
 * per-option counters, its request log and the result rows on screen. Expected rows are rebuilt
 * from the server's own detail JSON with the screen's rounding, so the checks hold for whatever
 * totals are seeded. The article test swaps the activity's WebView for a recorder to capture the
 * javascript: calls that carry the locally computed result.
 */
package com.zenbefen.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.detail.TextDetailActivity;
import com.zenbefen.android.main.detail.VoteDetailActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.server.ContentServer;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The poll screen, the poll inside an article and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class VoteJobsTest {

    /**
     * Read for per-option vote counts and the request log, and rebound after a test stops the
     * server.
     */
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.configure("tabbed");
    }

    /** Multiple choice poll: options from the server, two chosen, the vote sent, the result shown. */
    @Test
    public void votesInPollAndShowsResult() throws Exception {
        final VoteDetailActivity a = openPoll("3001");
        LinearLayout options = (LinearLayout) a.findViewById(R.id.vote_detail_option_layout);
        assertEquals("你最喜欢的周末活动", AppDriver.text(a, R.id.vote_detail_title));
        assertEquals(Arrays.asList("多选", "1. 爬山", "2. 看电影", "3. 逛公园", "4. 在家休息"),
                concat(AppDriver.text(a, R.id.vote_detail_type), AppDriver.texts(options)));
        // Counts are read before voting so the checks compare against +1 instead of fixed seed
        // values.
        int climb = server.pollCount("3001", "1");
        int park = server.pollCount("3001", "3");

        // Indexes 0 and 2 are the first and third rows, which the request below shows as ids 1 and
        // 3.
        check(options, 0);
        check(options, 2);
        a.findViewById(R.id.vote_detail_vote_btn).performClick();
        // The vote goes out asynchronously, so this waits on the server's counter before reading
        // the request.
        assertTrue(AppDriver.waitFor(() -> server.pollCount("3001", "3") == park + 1, 5000));
        // The chosen ids are sent with a comma after each one, the last included.
        assertEquals("1,3,", server.lastRequest("/vote/poll").param("option_id"));
        assertEquals(climb + 1, server.pollCount("3001", "1"));

        // Fetched after the vote, so the totals include it; resultTexts(JSONObject) applies the
        // screen's rounding to them.
        JSONObject detail = new JSONObject(AppDriver.fetch(ConfigureUtils.getApi("vote", "detail_url", "") + "&id=3001"));
        final List<String> expected = resultTexts(detail);
        assertTrue(AppDriver.waitFor(() -> resultTexts(a).equals(expected), 5000));
        // The count comes from the detail's preson_count field, spelled as the server sends it.
        assertEquals(detail.getString("preson_count") + "人投过", AppDriver.text(a, R.id.vote_detail_total));
        assertEquals(View.GONE, a.findViewById(R.id.vote_detail_vote_btn).getVisibility());
    }

    /** The article's inline poll sends the vote and shows the locally computed result. */
    @Test
    public void inlinePollInArticleSendsVoteAndShowsResult() throws Exception {
        // The article's vote block is read before voting so the expected ratios can be built from
        // its pre-vote totals.
        JSONObject vote = new JSONObject(AppDriver.fetch(ConfigureUtils.getApi("publish", "detail_url", "") + "&id=1001"))
                .getJSONObject("content_material_list").getJSONObject("vote_3002");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigureUtils.gotoDetail(from, "1001", "城市新区今日开园迎客", "news", "");
        final TextDetailActivity a = (TextDetailActivity) AppDriver.start(AppDriver.nextStarted());
        final WebView page = (WebView) a.findViewById(R.id.webView);
        // The bridge and the scripts belong to the loaded page, so the test waits until the
        // article template has loaded.
        assertTrue(AppDriver.waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).endsWith("newspage.html"), 5000));
        // Must run before submitVote, because the activity's later script calls go to whatever
        // mWebView holds at that moment.
        final List<String> js = recordScripts(a);
        int before = server.pollCount("3002", "12");

        // The radio button's onclick: window.news.submitVote('12','3002')
        TextDetailActivity.MyJavaScriptInterface news = (TextDetailActivity.MyJavaScriptInterface) shadowOf(page)
                .getJavascriptInterface("news");
        // Called directly from Java, the same call the radio button's onclick makes.
        news.submitVote("12", "3002");
        assertTrue(AppDriver.waitFor(() -> server.pollCount("3002", "12") == before + 1, 5000));

        // The result is computed locally from the fetched totals plus this one vote, not
        // refetched.
        int total = vote.getInt("vote_total") + 1;
        List<String> expected = new ArrayList<String>();
        expected.add("javascript:showVoteResult(3002," + total + ")");
        JSONArray opts = vote.getJSONArray("options");
        for (int i = 0; i < opts.length(); i++) {
            JSONObject o = opts.getJSONObject(i);
            // Only option 12 gains the new vote; e.g. single_total 3 with vote_total 9 gives n 4
            // of total 10, sent as 0.4.
            int n = o.getInt("single_total") + ("12".equals(o.getString("option_id")) ? 1 : 0);
            expected.add("javascript:calculateVoteResult(" + o.getString("option_id") + "," + (n / (double) total) + ")");
        }
        // Order matters: one showVoteResult call, then one calculateVoteResult per option in the
        // JSON's order.
        assertEquals(expected, js);
    }

    /**
     * Multiple choice must lie between min_option and max_option (poll 3001: 1~2), single choice
     * needs one; otherwise a hint and no vote.
     */
    @Test
    public void choiceCountOutsideLimitsIsRefused() throws Exception {
        VoteDetailActivity multi = openPoll("3001");
        LinearLayout options = (LinearLayout) multi.findViewById(R.id.vote_detail_option_layout);
        // Counted up front so the end can prove that none of the refused clicks reached
        // /vote/poll.
        int polls = pollRequests();
        View vote = multi.findViewById(R.id.vote_detail_vote_btn);
        // No option is checked yet, below the minimum of 1.
        vote.performClick();
        assertEquals("请勾选 1~2个选项", ShadowToast.getTextOfLatestToast());
        check(options, 0);
        check(options, 1);
        // Three checked exceeds the maximum of 2.
        check(options, 3);
        // Comparing the toast count proves the second hint is a new toast, not the one left from
        // the first click.
        int toasts = ShadowToast.shownToastCount();
        vote.performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("请勾选 1~2个选项", ShadowToast.getTextOfLatestToast());

        // Poll 3003 is single choice, and nothing on it is selected.
        VoteDetailActivity single = openPoll("3003");
        single.findViewById(R.id.vote_detail_vote_btn).performClick();
        assertEquals("没有选中任何一项", ShadowToast.getTextOfLatestToast());
        // Gives any request that was wrongly sent time to reach the server before the count is
        // compared.
        AppDriver.idle(500);
        assertEquals(polls, pollRequests());
    }

    /**
     * Result percentages: an option counts single_total + ini_num; above .5 rounds up, an exact .5
     * is cut, none is 0%. Poll 3003 after a vote for option 21: 3, 5+2, 6, 0 of 16.
     */
    @Test
    public void resultPercentagesFollowTheRoundingRule() throws Exception {
        final VoteDetailActivity a = openPoll("3003");
        // A single-choice poll's option layout holds one RadioGroup as its first child; its first
        // button is the option voted for here.
        RadioGroup group = (RadioGroup) ((LinearLayout) a.findViewById(R.id.vote_detail_option_layout)).getChildAt(0);
        ((RadioButton) group.getChildAt(0)).setChecked(true);
        a.findViewById(R.id.vote_detail_vote_btn).performClick();
        final List<String> expected = Arrays.asList("1. 周六上午", "19%", "2. 周六下午", "44%", "3. 周日上午", "37%",
                "4. 周日下午", "0%");
        // The wait's result is ignored so that the assert below reports the two differing lists on
        // failure.
        AppDriver.waitFor(() -> resultTexts(a).equals(expected), 5000);
        assertEquals(expected, resultTexts(a));
        // The shown person count is separate from the 16 that the percentages divide by.
        assertEquals("14人投过", AppDriver.text(a, R.id.vote_detail_total));
    }

    /** A vote whose result reload then fails offline shows the cached copy's result and closes the dialog. */
    @Test
    public void resultReloadFailingShowsTheCachedResult() throws Exception {
        // Poll 3003 is opened once beforehand; the screen under test is expected to fall back to a
        // copy from an earlier load when its reload fails.
        openPoll("3003");
        final VoteDetailActivity a = openPoll("3003");
        // Computed while the server still runs; the new vote is absent here, matching a screen
        // whose reload never succeeds.
        final List<String> cached = resultTexts(new JSONObject(AppDriver.fetch(ConfigureUtils.getApi("vote", "detail_url", "") + "&id=3003")));
        // The server goes away once the vote is in, as the result reload starts.
        a.fh = new FinalHttp() {
            @Override
            public <T> void get(String url, AjaxCallBack<T> callBack) {
                if (url.contains("/vote/detail")) {
                    ContentServer.stopServer();
                }
                super.get(url, callBack);
            }
        };
        try {
            RadioGroup group = (RadioGroup) ((LinearLayout) a.findViewById(R.id.vote_detail_option_layout)).getChildAt(0);
            ((RadioButton) group.getChildAt(0)).setChecked(true);
            a.findViewById(R.id.vote_detail_vote_btn).performClick();
            assertTrue(AppDriver.waitFor(() -> resultTexts(a).equals(cached), 5000));
            // Hidden options show the screen switched to its result view even though the reload
            // failed.
            assertEquals(View.GONE, a.findViewById(R.id.vote_detail_option_layout).getVisibility());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // stopServer ended the running server, so the field is rebound from AppDriver.server()
            // whether the test passed or not.
            server = AppDriver.server();
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the poll as a list row of module "vote" does (its content_fromid as id). */
    private VoteDetailActivity openPoll(String pollId) {
        // A bare activity acts as the caller of gotoDetail; the intent it starts is read back
        // through AppDriver.nextStarted().
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigureUtils.gotoDetail(from, pollId, "", "vote", "");
        Intent it = AppDriver.nextStarted();
        final VoteDetailActivity a = (VoteDetailActivity) AppDriver.start(it);
        // Waits up to 5 s until the detail has loaded and option rows exist, so callers can click
        // options at once.
        assertTrue(AppDriver.waitFor(() -> a.findViewById(R.id.vote_content_layout).getVisibility() == View.VISIBLE
                && ((LinearLayout) a.findViewById(R.id.vote_detail_option_layout)).getChildCount() > 0, 5000));
        return a;
    }

    /**
     * Each multiple-choice row is a LinearLayout whose first child is its CheckBox; i counts rows
     * from 0.
     */
    private static void check(LinearLayout options, int i) {
        ((CheckBox) ((LinearLayout) options.getChildAt(i)).getChildAt(0)).setChecked(true);
    }

    /**
     * Counts every /vote/poll request in the server's log, whatever its outcome.
     */
    private int pollRequests() {
        int n = 0;
        for (com.zenbefen.server.Request r : server.requests()) {
            if (r.path.equals("/vote/poll")) {
                n++;
            }
        }
        return n;
    }

    /**
     * Builds a new list with first ahead of rest, leaving rest unchanged.
     */
    private static List<String> concat(String first, List<String> rest) {
        List<String> out = new ArrayList<String>();
        out.add(first);
        out.addAll(rest);
        return out;
    }

    /** The result rows as shown: label then percentage. */
    private static List<String> resultTexts(Activity a) {
        // Reads the result layout's texts in view order, so each label is followed by its
        // percentage.
        return AppDriver.texts(a.findViewById(R.id.vote_detail_result_layout));
    }

    /** The rows the server's totals give, by the screen's rounding (above .5 up). */
    private static List<String> resultTexts(JSONObject detail) throws Exception {
        // This detail JSON names the array "option", while the article's vote block uses
        // "options".
        JSONArray opts = detail.getJSONArray("option");
        int sum = 0;
        int[] n = new int[opts.length()];
        for (int i = 0; i < n.length; i++) {
            // An option's count is its votes plus its ini_num.
            n[i] = opts.getJSONObject(i).getInt("single_total") + opts.getJSONObject(i).getInt("ini_num");
            sum += n[i];
        }
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < n.length; i++) {
            // E.g. 3 of 16 gives 18.75, shown as 19%; 6 of 16 gives 37.5, which is not above .5
            // and stays 37%.
            double p = n[i] * 100.0 / sum;
            out.add((i + 1) + ". " + opts.getJSONObject(i).getString("title"));
            out.add(((int) p + (p - (int) p > 0.5 ? 1 : 0)) + "%");
        }
        return out;
    }

    /** Replaces the article's WebView by one that records the scripts the activity sends the page. */
    private static List<String> recordScripts(TextDetailActivity a) throws Exception {
        // The caller holds this same list, which fills as the activity loads javascript: URLs.
        final List<String> js = new ArrayList<String>();
        WebView recorder = new WebView(a) {
            @Override
            public void loadUrl(String url) {
                // Only javascript: URLs are recorded, but every URL still reaches the real
                // loadUrl.
                if (url.startsWith("javascript:")) {
                    js.add(url);
                }
                super.loadUrl(url);
            }
        };
        // mWebView is private, so it is replaced by reflection; the recorder is never added to a
        // layout, so the view found by R.id.webView stays the one on screen.
        Field f = TextDetailActivity.class.getDeclaredField("mWebView");
        f.setAccessible(true);
        f.set(a, recorder);
        return js;
    }
}
