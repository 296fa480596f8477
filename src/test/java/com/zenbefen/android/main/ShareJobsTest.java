/*
 * Checks that three different callers end up sharing through the same platform-choice dialog, each
 * with its own set of title, text, link and picture. The tests run in Robolectric against a local
 * ContentServer. Each test opens a screen, triggers its share, then calls pick to click one item
 * in the latest AlertDialog. pick returns the ShareParams that ShareSDK records as the last share.
 * setUp runs before every test, so each starts with the server up and the "tabbed" configuration
 * applied.
 */
package com.zenbefen.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.detail.TextDetailActivity;
import com.zenbefen.android.main.detail.WebActivity;
import com.zenbefen.android.main.interfaces.InfoJSCallBack;
import com.zenbefen.android.main.seekhelp.SeekhelpDetailActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.server.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/** Sharing through ShareUtils from its callers that take different paths. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    @Before
    public void setUp() throws Exception {
        // The server has to be up before configuring, since the screens under test load their
        // content and image URLs from it.
        AppDriver.server();
        AppDriver.configure("tabbed");
    }

    /** The article's share button: title, title + client name, the article's link and first picture. */
    @Test
    public void articleIsSharedWithTitleLinkAndPicture() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Passing an id, a title, the type "news" and an empty URL routes to TextDetailActivity;
        // the test casts the next started intent to that class.
        ConfigureUtils.gotoDetail(from, "1001", "城市新区今日开园迎客", "news", "");
        final TextDetailActivity a = (TextDetailActivity) AppDriver.start(AppDriver.nextStarted());
        // The view tagged 2 becoming visible is the signal that the article has finished loading.
        // Sharing earlier would have no link or picture to send.
        final View count = a.getWindow().getDecorView().findViewWithTag(Integer.valueOf(2));
        assertTrue(AppDriver.waitFor(() -> count.getVisibility() == View.VISIBLE, 5000));

        a.findViewById(R.id.tv_bar_share).performClick();
        // Item 1 of the dialog is QZone, as the next assertion checks.
        Platform.ShareParams sp = pick(1);
        assertEquals("QZone", ShareSDK.getLastSharePlatform());
        assertEquals("城市新区今日开园迎客", sp.getTitle());
        // The text is the title with the client name appended directly, with no separator.
        assertEquals("城市新区今日开园迎客" + ConfigureUtils.getShareClientName(), sp.getText());
        assertEquals(ContentServer.url("page/article.html?id=1001"), sp.getUrl());
        assertEquals(ContentServer.url("img/2014/05/blue.png"), sp.getImageUrl());
        // An article has a link, so it goes out as a webpage share. The seek-help test below has
        // no link and goes out as an image share.
        assertEquals(Platform.SHARE_WEBPAGE, sp.getShareType());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** A seek-help post has no link: its text and picture go as a picture share. */
    @Test
    public void seekHelpPostIsSharedAsPicture() throws Exception {
        final SeekhelpDetailActivity a = (SeekhelpDetailActivity) AppDriver.start(new Intent(
                RuntimeEnvironment.getApplication(), SeekhelpDetailActivity.class).putExtra("cid", "5002"));
        // There is no load signal to wait on here, so the test idles a fixed 1.5 seconds for the
        // post to load.
        AppDriver.idle(1500);
        a.findViewById(R.id.btn_share).performClick();
        Platform.ShareParams sp = pick(0);
        String text = "求助：今天下午在公园走失一只白色小狗，有线索请联系。";
        assertEquals(text, sp.getTitle());
        assertEquals(text, sp.getText());
        // No URL at all is expected, not an empty string.
        assertNull(sp.getUrl());
        assertEquals(ContentServer.url("img/2014/05/orange.png"), sp.getImageUrl());
        assertEquals(Platform.SHARE_IMAGE, sp.getShareType());
    }

    /** A web page's sharePlatsAction(content, url, pic) shares without a title: the app's name stands in. */
    @Test
    public void webPageSharesThroughItsBridge() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // With a null id, title and type plus a URL, the detail route opens WebActivity.
        ConfigureUtils.gotoDetail(from, null, null, null, ContentServer.url("page/service.html?x=1"));
        WebActivity a = (WebActivity) AppDriver.start(AppDriver.nextStarted());
        // This is the object the WebView exposes to page scripts under the name "android", called
        // here directly in place of a page script.
        InfoJSCallBack android = (InfoJSCallBack) shadowOf(AppDriver.find(a.getWindow().getDecorView(), WebView.class))
                .getJavascriptInterface("android");
        // The page calls android.sharePlatsAction(content, content_url, pic)
        android.sharePlatsAction("服务指南", "http://example.com/s", "http://example.com/s.png");
        Platform.ShareParams sp = pick(2);
        // The bridge is given no title, so the app name fills the title slot.
        assertEquals(ConfigureUtils.app_name, sp.getTitle());
        assertEquals("服务指南", sp.getText());
        assertEquals("http://example.com/s", sp.getUrl());
        assertEquals("http://example.com/s.png", sp.getImageUrl());
    }

    /** Picks the platform in the share dialog and returns what the platform received. */
    private static Platform.ShareParams pick(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails early if the share button did not open a dialog, rather than clicking a dialog
        // that is already closed.
        assertTrue(dialog.isShowing());
        Platform.ShareParams before = ShareSDK.getLastShare();
        shadowOf(dialog).clickOnItem(which);
        AppDriver.idle(200);
        // A reference comparison checks that this click produced a new share. Otherwise a share
        // left over from an earlier step could pass the assertions.
        assertTrue(ShareSDK.getLastShare() != before);
        return ShareSDK.getLastShare();
    }
}
