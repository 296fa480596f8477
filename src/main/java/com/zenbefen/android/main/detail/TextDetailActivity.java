/*
 * Shows one news article by its id. onCreate sets up the bars and, after a 200 ms delay, reads the
 * HTML templates and requests the detail JSON. On failure it falls back to the copy stored in fdb.
 * showDataToView parses the article on a worker thread with Jsoup, collecting placeholder keys,
 * link targets, image sets, videos and votes. It then loads a local asset page, whose script calls
 * back through the "news" JavaScript interface for title, time and body. getBody swaps
 * placeholders for filled templates and queues image URLs, which are downloaded one after another
 * into a storage cache and handed to the page's setImage.
 */
package com.zenbefen.android.main.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.NewsDetailBean;
import com.zenbefen.android.main.bean.VoteBean2;
import com.zenbefen.android.main.bean.VoteOptionsBean;
import com.zenbefen.android.main.comment.CommentListActivity;
import com.zenbefen.android.main.comment.CreateCommentActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.favor.FavoriteUtil;
import com.zenbefen.android.main.interfaces.NewsDetailJSCallback;
import com.zenbefen.android.main.pub_module.ImageViewerActivity;
import com.zenbefen.android.main.sharenew.ShareUtils;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.FileHelper;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.ReadedUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.lib.actionbar.HogeActionBar;
import com.lib.util.MLog;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fields used here but not declared, such as actionBar, fdb, fh, mContext and mActivity, are
 * inherited from BaseSimpleActivity.
 */
public class TextDetailActivity extends BaseSimpleActivity{

    /**
     * Content id from the "id" extra; used for the detail request, read marks, favorites and both
     * comment screens.
     */
    private String id;
    /**
     * Stays null until the first showDataToView parses a response, which is why the bar and menu
     * actions check it first.
     */
    private NewsDetailBean bean;
    private ImageView iv_bar_favor;
    private TextView tv_comment_img,tv_bar_share,comments;
    /**
     * Mirrors whether this id is a favorite; onResume and the favor callbacks keep it current, and
     * favor() passes it to FavoriteUtil.handlerFavor to choose between adding and removing.
     */
    private boolean isFavor = false;
    /**
     * Position in urls of the next image to download; startLoadImage reads and advances it, so
     * downloads follow queue order.
     */
    private int index = 0;
    /**
     * Only ever returned to the page by getTextSize; nothing in this class changes it.
     */
    private int fontSize = 2;
    private WebView mWebView;
    /**
     * Created on the main thread with the activity, so runnables posted to it run on the UI
     * thread; used for the delayed start and for returning from worker threads.
     */
    private Handler handler = new Handler();
    /**
     * HTML fragments read from assets by initTemplete; parseBody fills their ${...} placeholders.
     */
    private String div_img, div_imgs,div_video,div_vote_title,div_vote_item_checkbox,div_vote_item_radio,div_vote_item_result;
    /**
     * m2o_mark values found in the article, except pic_ ones, in document order; rebuilt on every
     * showDataToView.
     */
    private List<String> columnList;
    /**
     * The href of every anchor in the content, used by parseBody to turn links into goToLink
     * calls.
     */
    private List<String> urlsList = new ArrayList<String>();
    /**
     * Image-set key (containing "tuji_") mapped to the full URLs of its images.
     */
    private Map<String,ArrayList<String>> tuji_listMap = new HashMap<String, ArrayList<String>>();
    /**
     * Video key (containing "videolink_" or "livmedia_") mapped to its playable URL from
     * video_url.
     */
    private Map<String,String> videoUrlMap = new HashMap<String, String>();
    /**
     * Video key mapped to its cover image URL.
     */
    private Map<String,String> videoImgUrlMap = new HashMap<String, String>();
    /**
     * Vote key (containing "vote_") mapped to its parsed vote; submitVote looks entries up as
     * "vote_" plus the vote id.
     */
    private Map<String,VoteBean2> voteMap = new HashMap<String, VoteBean2>();
    /**
     * Caption per image-set or video key; a JSON value of "null" is stored as "".
     */
    private Map<String,String> mBriefMap = new HashMap<String, String>();
    /**
     * Download queue of image URLs built by parseBody and consumed by startLoadImage.
     */
    private List<String> urls = new ArrayList<String>();
    /**
     * Base URL for pages bundled in the app's assets folder.
     */
    private String LOCAL_PATH = "file:///android_asset/";
    /**
     * Module id from the "mid" extra; picks the nav-bar color and the module-specific page in
     * inflateData.
     */
    private String mid;
    /**
     * Static so the static getCacheFileName can build file paths; set in onCreate before any
     * download starts.
     */
    private static String path = null;
    /**
     * Fade-in played on the WebView once the page finishes loading.
     */
    private Animation anim;
    private LinearLayout mRequestLayout;
    private LinearLayout mFailureLayout;
    private RelativeLayout convertView;
    /**
     * Nav-bar color as an ARGB int; also sent to the page as hex by getMainColor and the vote
     * templates.
     */
    private int acBg;
    /**
     * Bar colors for vote results, picked by option index modulo 4, so option 5 reuses the first
     * color.
     */
    private String[] COLORS = { "#6b96d1", "#64a342", "#b71925", "#dd6b17" };

    /**
     * Menu id for the comment-count text added to the action bar; onMenuClick matches on it.
     */
    private static final int MENU_COMMENT = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cache directory must be known before LoadImageAsyncized or getCacheFileName run.
        path = StorageUtils.getPath(this);

        mid = getIntent().getStringExtra("mid");
        // Starts from the global nav color and switches to the module's own color only when mid
        // resolves to module data that defines one.
        acBg = ConfigureUtils.navBarBackground;
        if (!TextUtils.isEmpty(mid)){
            ModuleData moduleData = ConfigureUtils.getModuleData(mid);
            if (moduleData != null && !TextUtils.isEmpty(moduleData.getNavBarBackground())){
                acBg = Util.parseColor(moduleData.getNavBarBackground());
            }
        }

        actionBar.setActionView(getActionView(R.drawable.back_selector));
        actionBar.setBackgroundColor(acBg);
        actionBar.addCustomerMenu(MENU_COMMENT,getCommentView());
        // Alpha applies to the background drawable, so the bar turns translucent while its menu
        // items stay opaque.
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);

        convertView = (RelativeLayout) getLayoutInflater().inflate(R.layout.news_detail_layout, null);
        setContentView(convertView,true);
        // Root view inflated here so its background can take the configured global color.
        convertView.setBackgroundColor(ConfigureUtils.globalBackground);


        id = getIntent().getStringExtra("id");
        initView();
        setListeners();
        // Templates and the network request run 200 ms after creation on the main thread, via the
        // handler; templates must exist before the page calls getBody.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                initTemplete();
                loadData();

            }
        }, 200);


    }
    /**
     * Reads all seven templates from assets; parseBody calls replace on these strings, so this
     * must finish before the page requests the body.
     */
    private void initTemplete() {
        div_img = FileHelper.readAssetsFile("templates/div_img.xml");
        div_imgs = FileHelper.readAssetsFile("templates/div_imgs.xml");
        div_video = FileHelper.readAssetsFile("templates/div_video.xml");
        div_vote_item_checkbox = FileHelper.readAssetsFile("templates/div_vote_item_checkbox.xml");
        div_vote_item_radio = FileHelper.readAssetsFile("templates/div_vote_item_radio.xml");
        div_vote_item_result = FileHelper.readAssetsFile("templates/div_vote_item_result.xml");
        div_vote_title = FileHelper.readAssetsFile("templates/div_vote_title.xml");
    }

    /**
     * Comment-count view for the action bar; hidden until showDataToView finds comments allowed
     * and fills in the count.
     */
    private View getCommentView(){
        comments = new TextView(mContext);
        comments.setTextSize(12);
        comments.setPadding(20, 20, 20, 20);
        comments.setSingleLine(true);
        comments.setTextColor(getTextColor());
        comments.setVisibility(View.GONE);
        return comments;
    }

    /**
     * Pressed state shows light gray and every other state shows white; the empty state set
     * matches anything, so it must stay last in the array. A failure returns null.
     */
    private ColorStateList getTextColor() {
        ColorStateList list = null;
        try{
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{}};
            int[] colors = new int[]{
                    Color.rgb(201, 201, 201),
                    Color.WHITE};
            list = new ColorStateList(states, colors);
        }catch (Exception e){}
        return list;
    }

    /**
     * Opens the comment list under extra "cid" when iscomment is not "0"; if iscomment is "0" it
     * only shows a toast, and with no bean loaded it does nothing.
     */
    private void  comment(){
        if (bean != null){
            if (TextUtils.equals("0",bean.getIscomment())){
                CustomToast.showToast(mContext,"评论已关闭");
            }else {
                Intent it = new Intent(mContext,CommentListActivity.class);
                it.putExtra("cid", id);
                startActivity(it);
            }
        }
    }

    /**
     * Shares only when a titled article is loaded; the first material image, if any, becomes the
     * share picture, and the text is the title followed by the client name.
     */
    private void share(){
        if(bean != null && !TextUtils.isEmpty(bean.getTitle())){
            String[] imgUrls = bean.getMaterial();
            String content = bean.getTitle() + ConfigureUtils.getShareClientName();
            String url = null;
            if (imgUrls != null && imgUrls.length > 0){
                url = imgUrls[0];
            }
            ShareUtils.share(this,  bean.getTitle(), content, bean.getContent_url(), url, "");
        }
    }

    /**
     * Builds the record stored in favorites, with the id, module "news", title and index picture.
     * The callbacks from handlerFavor switch the icon and isFavor. A bean without a title gets the
     * failure toast instead.
     */
    private void favor(){

        if(bean != null){
            Map<String, String> itemMap = new HashMap<String, String>();
            itemMap.put("id", id);
            itemMap.put("module_id", "news");
            if (bean != null && !TextUtils.isEmpty(bean.getTitle())) {
                itemMap.put("title", bean.getTitle());
                itemMap.put("pic1", bean.getIndexpic());
                FavoriteUtil.handlerFavor(isFavor, fdb, itemMap, new FavoriteUtil.HandleFavor() {

                    @Override
                    public void removeFavorite() {
                        iv_bar_favor.setImageResource(R.drawable.dd_news_nav_favor_nor_2x);
                        isFavor = false;
                        CustomToast.showToast(mActivity, R.string.remove_favor_success);
                    }

                    @Override
                    public void addFavorite() {
                        iv_bar_favor.setImageResource(R.drawable.dd_news_nav_favor_selected_2x);
                        isFavor = true;
                        CustomToast.showToast(mActivity, R.string.add_favor_success);
                    }

                });
            } else {
                CustomToast.showToast(mActivity, R.string.add_favor_fail);
            }
        }


    }

    /**
     * JavaScript is enabled and the interface is registered as "news", so the page reaches it as
     * window.news; parseBody's link rewrite depends on that name.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        anim.setFillAfter(true); //动画结束后保持状态

        mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
        mFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
        mWebView = (WebView) findViewById(R.id.webView);

        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(), "news");

        tv_comment_img = (TextView) findViewById(R.id.tv_comment_img);
        tv_bar_share = (TextView) findViewById(R.id.tv_bar_share);

        iv_bar_favor = (ImageView) findViewById(R.id.iv_bar_favor);
        // The favorite icon appears only when the configuration allows favorites.
        if(ConfigureUtils.isCanFaver()){
            iv_bar_favor.setVisibility(View.VISIBLE);
        }else{
            iv_bar_favor.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        // Tapping the failure view retries the request and shows the loading view again until the
        // page loads or fails.
        mFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData();
                mRequestLayout.setVisibility(View.VISIBLE);
                mFailureLayout.setVisibility(View.GONE);
                mWebView.setVisibility(View.GONE);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            // Each finished page load reveals the WebView, hides both status views, plays the
            // fade-in and calls the page's setMargin with '0px' and '50px'.
            @Override
            public void onPageFinished(WebView view, String url) {
                mWebView.setVisibility(View.VISIBLE);
                mRequestLayout.setVisibility(View.GONE);
                mFailureLayout.setVisibility(View.GONE);
                mWebView.startAnimation(anim);
                mWebView.loadUrl("javascript:setMargin('0px', '50px');");
            }
        });

        iv_bar_favor.setOnClickListener(clicker);
        tv_comment_img.setOnClickListener(clicker);
        tv_bar_share.setOnClickListener(clicker);
    }



    /**
     * Routes the bottom-bar taps. The comment icon opens CreateCommentActivity with extra
     * "contentid", while the action-bar count opens the comment list with "cid".
     */
    private View.OnClickListener clicker = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.iv_bar_favor:
                    favor();
                    break;
                case R.id.tv_bar_share:
                    share();
                    break;
                case R.id.tv_comment_img:
                    if(bean != null){
                        if (TextUtils.equals("0",bean.getIscomment())){
                            CustomToast.showToast(mContext,"评论已关闭");
                        }else {
                            Intent it = new Intent(TextDetailActivity.this,CreateCommentActivity.class);
                            it.putExtra("contentid", id);
                            startActivity(it);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The action-bar icon closes the screen; the comment count opens the comment list.
     */
    @Override
    public void onMenuClick(int menuId, View v) {
        switch (menuId){
            case HogeActionBar.ACTIONBAR_ICON:
                finish();
                break;
            case MENU_COMMENT:
                comment();
                break;
            default:
                break;
        }
    }

    /**
     * The request URL is the configured detail_url plus "&id=" and the id, so id "42" ends in
     * "&id=42". fh is created lazily and reused later by vote.
     */
    private void loadData() {

        String url = ConfigureUtils.getApi("publish", "detail_url", "")+"&id=" + id;
        if (fh == null) {
            fh = Util.getFinalHttp();
        }
        fh.get(url, new AjaxCallBack<String>() {
            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onSuccess(String t, String url) {
                // Data that fails validation closes the screen. Valid data is shown and then saved
                // in fdb under the request URL, which is the key onFailure uses to find it.
                if(!ValidateHelper.isValidData(mActivity, t)){
                    finish();
                }else{
                    showDataToView(t);
                    Util.save(fdb, DBDetailBean.class, t, url);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg,String url) {
                // Skipped once the activity is finishing. After the toast, a stored copy for the
                // same URL is rendered; without one the retry view replaces the loading view.
                if (!isFinishing()) {
                    if (!Util.isConnected()) {
                        CustomToast.showToast(mActivity, getResources().getString(R.string.no_connection));
                    } else {
                        CustomToast.showToast(mActivity, getResources().getString(R.string.error_connection));
                    }

                    DBDetailBean mDbBean = Util.find(fdb, DBDetailBean.class, url);
                    if (mDbBean != null) {
                        showDataToView(mDbBean.getData());
                    } else {
                        mWebView.setVisibility(View.GONE);
                        mRequestLayout.setVisibility(View.GONE);
                        mFailureLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Parses the bean on the calling thread, marks the id as read and shows the comment count
     * unless iscomment is "0". The HTML scanning and material parsing then run on a new thread.
     * Fields filled there are read later on the UI thread, after inflateData is posted.
     */
    private void showDataToView(String t) {

        columnList = new ArrayList<String>();
        try {
            bean = JsonUtil.getNewsDetailContent(t);
            ReadedUtil.saveReaded(fdb, bean.getModule_id(), id);

            if (!TextUtils.equals("0",bean.getIscomment())){
                comments.setVisibility(View.VISIBLE);
                comments.setText(bean.getComm_num() + "评论");
            }

            new Thread() {
                @Override
                public void run() {
                    Elements elements;
                    try {
                        // Every element carrying m2o_mark. pic_ keys are skipped because parseBody
                        // finds those placeholders by index in the material array.
                        elements = Jsoup.parse(bean.getContent()).getElementsByAttribute("m2o_mark");
                        for (Element ele : elements) {

                            // select also matches the element itself, so attr reads this element's
                            // own mark.
                            Elements linkText = ele.select("[m2o_mark]");
                            if (!linkText.attr("m2o_mark").contains("pic_")) {
                                columnList.add(linkText.attr("m2o_mark"));
                            }

                        }

                        // The content is parsed again to collect every anchor's href for
                        // parseBody's link rewrite.
                        Iterator<Element> iter = Jsoup.parse(bean.getContent()).getElementsByTag("a").iterator();
                        while (iter.hasNext()) {
                            Element e = iter.next();
                            urlsList.add(e.attr("href"));
                        }

                        String content_material_list = bean.getContent_material_list();
                        JSONObject object = null;
                        // "[]" means no materials. A string that is not a JSON object also leaves
                        // object null; in both cases the three maps stay empty.
                        if (!content_material_list.equals("[]")) {
                            try {
                                object = new JSONObject(content_material_list);
                            } catch (Exception e) {
                            }
                        }
                        if (object != null) {
                            for (String column : columnList) {

                                if (column.contains("tuji_")) {
                                    ArrayList<String> tuji_list = new ArrayList<String>();
                                    JSONObject tuji_obj = object.getJSONObject(column);
                                    // img_src holds a JSON array as a string. Each image URL is
                                    // host, dir, filepath and filename joined, so "h/", "d/", "p/"
                                    // and "a.jpg" give "h/d/p/a.jpg".
                                    JSONArray tuji_array = new JSONArray(tuji_obj.getString("img_src"));

                                    if (tuji_obj.getString("brief").equals("null")) {
                                        mBriefMap.put(column, "");
                                    } else {
                                        mBriefMap.put(column, tuji_obj.getString("brief"));

                                    }

                                    for (int j = 0; j < tuji_array.length(); j++) {
                                        JSONObject img_obj = tuji_array.getJSONObject(j);
                                        String img_url = img_obj.getString("host") + img_obj.getString("dir")
                                                + img_obj.getString("filepath") + img_obj.getString("filename");
                                        tuji_list.add(img_url);
                                    }
                                    tuji_listMap.put(column, tuji_list);
                                }

                                // A video gets its play URL, its title as caption ("" for "null")
                                // and a cover URL joined from indexpic in the same host, dir,
                                // filepath, filename order.
                                if (column.contains("videolink_")||column.contains("livmedia_")) {

                                    JSONObject video_obj = object.getJSONObject(column);
                                    JSONObject index_pic_obj = video_obj.getJSONObject("indexpic");
                                    videoUrlMap.put(column, video_obj.getString("video_url"));
                                    try {
                                        if (video_obj.getString("title").equals("null")) {
                                            mBriefMap.put(column, "");
                                        } else {
                                            mBriefMap.put(column, video_obj.getString("title"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    videoImgUrlMap.put(column,index_pic_obj.getString("host") + index_pic_obj.getString("dir")
                                            + index_pic_obj.getString("filepath") + index_pic_obj.getString("filename"));

                                }

                                // Vote materials are parsed whole into VoteBean2 by JsonUtil.
                                if (column.contains("vote_")) {
                                    VoteBean2 voteBean = JsonUtil.getVoteBean(object.getJSONObject(column));
                                    voteMap.put(column, voteBean);
                                }

                            }
                        }

                        // Page loading is posted to the handler because the WebView may only be
                        // used on the UI thread; the page's own script then pulls the body.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                inflateData();
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        // The page can't be built from this detail, so the retry view shows
                        // instead of the loading view.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.setVisibility(View.GONE);
                                mRequestLayout.setVisibility(View.GONE);
                                mFailureLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tries a module-specific page first: mid "7" gives newspage_7.html. open throws when that
     * asset does not exist, and the generic newspage.html loads instead.
     */
    private void inflateData() {
        try {
            mContext.getAssets().open("newspage_" + mid + ".html");
            String path = LOCAL_PATH + "newspage_" + mid + ".html";
            mWebView.loadUrl(path);
        } catch (Exception e) {
            mWebView.loadUrl(LOCAL_PATH + "newspage.html");
        }
    }


    /**
     * Sends the chosen option to the configured poll_url with id and option_id; both callbacks are
     * empty, and submitVote updates the page itself. fh comes from loadData, which runs before any
     * page exists.
     */
    private void vote(final String optionId, final String voteId) {
        if (!Util.isConnected()) {
            CustomToast.showToast(mContext, "网络未连接");
        } else {
            String url = ConfigureUtils.getApi("vote",
                    "poll_url", "") + "&id=" + voteId + "&option_id=" + optionId;
            fh.get(url, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t, String url) {

                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                }
            });
        }
    }

    public class MyJavaScriptInterface implements NewsDetailJSCallback {

        @JavascriptInterface
        public void log(String msg) {
            MLog.log("js:" + msg);
        }

        /**
         * The page reports the header height as a string such as "240px", which becomes 240; a
         * parse failure leaves 0. An image URL sized to the screen width and that height is loaded
         * into the page by ContentUiIndexPicLoaderTask.
         */
        @JavascriptInterface
        public void getIndexPic(String h) {
            if(bean == null){
                return;
            }

            try {
                int indexPicHeight = 0;
                try {
                    indexPicHeight = Integer.parseInt(h.replace("px", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String indexpicUrl = Util.getImageUrlByWidthHeight(bean.getIndexpic(),Variable.WIDTH,indexPicHeight);
                if (!TextUtils.isEmpty(indexpicUrl)){
                    new ContentUiIndexPicLoaderTask(mContext,mWebView,path).execute(indexpicUrl);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public String getMainColor() {
            // toHexString of an opaque ARGB color gives eight digits, and dropping the first two
            // removes the alpha: 0xFF3366CC gives "#3366cc".
            return  "#" +Integer.toHexString(acBg).substring(2);
        }

        @Override
        @JavascriptInterface
        public String getBrief() {
            return null;
        }

        @Override
        @JavascriptInterface
        public String getTitle() {
            return bean.getTitle();
        }

        @JavascriptInterface
        public String getTitle(String s) {
            return bean.getTitle();
        }

        @Override
        @JavascriptInterface
        public String getSource() {
            return bean.getSource();
        }

        @Override
        @JavascriptInterface
        public String getTime() {
            // publish_time is in seconds and is multiplied by 1000 for Date; it is shown in the
            // device's time zone as year-month-day hour:minute.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(bean.getPublish_time()) * 1000));
        }

        @JavascriptInterface
        public int getTextSize() {
            return fontSize;
        }

        /**
         * Clears the image queue before rebuilding it, so a second call does not keep entries from
         * the first.
         */
        @Override
        @JavascriptInterface
        public String getBody() {
            urls.clear();
            return parseBody();
        }

        /**
         * Builds the page body from the article HTML in a fixed order: links, material images,
         * then the image-set, video and vote placeholders. It then queues the covers and starts
         * the download chain. Replacements are exact string matches on the placeholder markup, so
         * a div written any other way is left unchanged.
         */
        private String parseBody() {

            String bodyContent = bean.getContent();
            if (urlsList != null) {
                Iterator<String> iter = urlsList.iterator();
                while (iter.hasNext()) {
                    String e = iter.next();
                    // Each href="X" becomes an onclick that calls window.news.goToLink('X') and
                    // colors the text like a link.
                    bodyContent = bodyContent.replace("href=\"" + e + "\"",
                            "onclick=\"" + "window.news.goToLink('" + e + "')" + "\" style=\"color:rgb(79, 148, 205)\";" );
                }
            }
            String[] matericalpic = bean.getMaterial();
            int size = matericalpic == null ? 0 : matericalpic.length;
            String img;
            // Material image i replaces the hidden div marked pic_i and is queued for download;
            // null entries leave their placeholder and are not queued.
            for (int i = 0; i < size; i++) {
                String picurl = matericalpic[i];
                if (picurl != null) {
                    urls.add(picurl);
                    img = div_img.replace("${img_url}", picurl);
                    bodyContent = bodyContent.replace("<div m2o_mark=\"pic_" + i + "\" style=\"display:none\"></div>", img);
                }
            }

            for (String column : columnList) {

                // An image set shows its first image as the cover with its caption, and the key
                // goes into the template so a tap can call openImageUrls with it.
                if (column.contains("tuji_")) {
                    String indexPicUrl = tuji_listMap.get(column).get(0);
                    urls.add(indexPicUrl);
                    img = div_imgs.replace("${img_url}", indexPicUrl)
                            .replace("${brief}", mBriefMap.get(column))
                            .replace("${column}", column);
                    bodyContent = bodyContent.replace("<div m2o_mark=\"" + column + "\" style=\"display:none\"></div>", img);

                }

                // A video shows its cover and caption, and the key goes into the template for
                // openVideoUrl.
                if (column.contains("videolink_")||column.contains("livmedia_")) {
                    String indexPicUrl = videoImgUrlMap.get(column);
                    urls.add(indexPicUrl);
                    img = div_video.replace("${img_url}", indexPicUrl)
                            .replace("${brief}", mBriefMap.get(column))
                            .replace("${column}", column);
                    bodyContent = bodyContent.replace("<div m2o_mark=\"" + column + "\" style=\"display:none\"></div>", img);
                }

                if (column.contains("vote_")) {
                    VoteBean2 voteBean = voteMap.get(column);
                    String vote;
                    // Status flag "ing" marks a vote still open. Result rows are prebuilt at width
                    // 0 and percent 0, so the page can reveal them after a vote.
                    if ("ing".equals(voteBean.getStatus_flag())) {
                        String option_html = "";
                        for (int i = 0; i < voteBean.getOptions().size(); i++) {
                            VoteOptionsBean optionBean = voteBean.getOptions().get(i);
                            String vote_item_checkbox_html = div_vote_item_result
                                    .replace("${item_text}", (i + 1) + ". " + optionBean.getTitle())
                                    .replace("${color}", COLORS[i % 4])
                                    .replace("${width}", "0")
                                    .replace("${option_id}", optionBean.getOption_id())
                                    .replace("${percent}", "0");
                            option_html += vote_item_checkbox_html;
                        }
                        String option_result = "";
                        // Option type "1" builds radio items carrying the vote id; any other type
                        // builds checkbox items wrapped in a div with the vote id as its id.
                        if ("1".equals(voteBean.getOption_type())) {
                            for (int i = 0; i < voteBean.getOptions().size(); i++) {
                                VoteOptionsBean optionBean = voteBean.getOptions().get(i);
                                String vote_item_checkbox_html = div_vote_item_radio
                                        .replace("${option_id}", optionBean.getOption_id())
                                        .replace("${vote_id}", voteBean.getId())
                                        .replace("${item_text}", (i + 1) + ". " + optionBean.getTitle());
                                option_result += vote_item_checkbox_html;
                            }
                            vote = div_vote_title.replace("${color}", Integer.toHexString(acBg).substring(2))
                                    .replace("${type}", "单选")
                                    .replace("${title}", voteBean.getTitle())
                                    .replace("${createtime}", voteBean.getCreate_time())
                                    .replace("${total}", voteBean.getVote_total())
                                    .replace("${option_html}", option_result)
                                    .replace("${vote_id}", voteBean.getId())
                                    .replace("${option_result}", option_html);

                        } else {
                            String option_multi_html = "<div id='" + voteBean.getId() + "'>";
                            for (VoteOptionsBean optionBean : voteBean.getOptions()) {
                                String vote_item_checkbox_html = div_vote_item_checkbox
                                        .replace("${option_id}", optionBean.getOption_id())
                                        .replace("${title}", optionBean.getTitle());
                                option_multi_html += vote_item_checkbox_html;

                            }
                            option_multi_html += "</div>";
                            vote = div_vote_title.replace("${color}", Integer.toHexString(acBg).substring(2))
                                    .replace("${type}", "多选")
                                    .replace("${title}", voteBean.getTitle())
                                    .replace("${createtime}", voteBean.getCreate_time())
                                    .replace("${total}", voteBean.getVote_total())
                                    .replace("${option_html}", option_multi_html)
                                    .replace("${vote_id}", voteBean.getId())
                                    .replace("${option_result}", option_html);
                            // Multi-choice votes get a button that calls the page's submitVote
                            // with the vote id and the number of options.
                            vote += "<div><button class='vote-button' onclick=\"submitVote('" + voteBean.getId() + "','" + voteBean.getOptions().size() + "')\">投票</button></div>";

                        }
                    } else {
                        String option_html = "";
                        // A closed vote shows final results. Each share is its count over the
                        // total: 30 of 120 gives 0.25, so the bar width is "20.0" (80 times the
                        // share) and the label is "25.0".
                        double sum_total = Double.parseDouble(voteBean.getVote_total());
                        for (int i = 0; i < voteBean.getOptions().size(); i++) {
                            VoteOptionsBean optionBean = voteBean.getOptions().get(i);
                            double percent = Integer
                                    .parseInt(optionBean.getSingle_total()) / sum_total;
                            String vote_item_checkbox_html = div_vote_item_result
                                    .replace("${item_text}", (i + 1) + ". " + optionBean.getTitle())
                                    .replace("${color}", COLORS[i % 4])
                                    .replace("${width}", (80 * percent) + "")
                                    .replace("${percent}", String.format("%.1f", 100 * percent));
                            option_html += vote_item_checkbox_html;
                        }
                        vote = div_vote_title.replace("${color}", Integer.toHexString(acBg).substring(2))
                                .replace("${type}", "投票已结束")
                                .replace("${title}", voteBean.getTitle())
                                .replace("${createtime}", voteBean.getCreate_time())
                                .replace("${total}", voteBean.getVote_total())
                                .replace("${option_html}", option_html);
                    }
                    bodyContent = bodyContent.replace("<div m2o_mark=\"" + column + "\" style=\"display:none\"></div>", vote);
                }
            }

            // Image-set and video covers are queued once more after the material images. A
            // repeated URL finds its cached file and finishes at once.
            for (String column : columnList) {
                if (column.contains("tuji_")) {
                    String indexPicUrl = tuji_listMap.get(column).get(0);
                    urls.add(indexPicUrl);
                }

                if (column.contains("videolink_")||column.contains("livmedia_")) {
                    String indexPicUrl = videoImgUrlMap.get(column);
                    urls.add(indexPicUrl);
                }
            }

            // Starts the download chain only now, after the queue is fully built.
            startLoadImage();
            return bodyContent;
        }

        /**
         * Lets the page ask for one image again outside the queue; its result also calls
         * startLoadImage.
         */
        @JavascriptInterface
        public void reload(String url) {
            new LoadImageAsyncized().execute(url);
        }

        @Override
        @JavascriptInterface
        public void goToLink(String url) {
            if (!TextUtils.isEmpty(url)){
                if (url.startsWith("tel:")) {
                    String tel = url.substring(4, url.length());
                    Util.makeCall(mContext, tel);
                } else if (url.startsWith("mailto:")) {
                    String mail = url.substring(7, url.length());
                    Util.sendEmail(mContext, mail, null, null);
                } else if (url.startsWith("sms:")) {
                    String tel = url.substring(4, url.length());
                    Util.sendMsg(mContext, tel, null);
                } else {
                    ConfigureUtils.gotoDetail(mContext, null, null, null, url);
                }
            }
        }

        @Override
        @JavascriptInterface
        public void openVideoUrl(String column) {
            // Plays the URL stored for this video key; the title is chosen by
            // ConvertUtils.outFirstNotEmpty from the caption and the article title.
            String url = videoUrlMap.get(column);
            Intent intent = new Intent(mContext, VideoPlayerActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", ConvertUtils.outFirstNotEmpty(mBriefMap.get(column),bean.getTitle()));
            startActivity(intent);
        }

        @Override
        @JavascriptInterface
        public void openImageUrl(String url) {
            // Opens the viewer over all material images. position starts at
            // columnList.indexOf(url) and is replaced by the index of the first material URL equal
            // to url. ""+ turns a null entry into "null" so the comparison cannot throw.
            if (Util.hasStorage()) {
                String[] imgUrls = bean.getMaterial();
                int position = columnList.indexOf(url);
                for (int i = 0; i < imgUrls.length; i++) {
                    if (("" + imgUrls[i]).equals(url)) {
                        position = i;
                        break;
                    }
                }
                Intent intent = new Intent(mContext,
                        ImageViewerActivity.class);
                intent.putExtra("urls", imgUrls);
                intent.putExtra("position", position);
                startActivity(intent);
            } else {
                CustomToast.showToast(mActivity,
                        "未检测到存储卡,无法查看");
            }
        }

        @Override
        @JavascriptInterface
        public void openImageUrls(String column) {
            // Opens the viewer on every image of one image set; no position is given.
            if (Util.hasStorage()) {
                ArrayList<String> urls = tuji_listMap.get(column);
                Intent intent = new Intent(mContext, ImageViewerActivity.class);
                String[] pics = new String[urls.size()];
                urls.toArray(pics);
                intent.putExtra("urls", pics);
                startActivity(intent);
            } else {
                CustomToast.showToast(mActivity,
                        "未检测到存储卡,无法查看");
            }
        }

        /**
         * Sends the vote, then updates the page as if it had been counted. With a total of 9 and 2
         * for the chosen option, the page gets total 10 and 0.3 for that option, while the others
         * get their count over 10. The lookup key is "vote_" plus the vote id.
         */
        @JavascriptInterface
        public void submitVote(final String option_id, final String vote_id) {
            if (!Util.isConnected()) {
                CustomToast.showToast(mContext, "网络未连接");
            } else {
                vote(option_id, vote_id);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:showVoteResult(" + vote_id + "," + (Integer.parseInt(voteMap.get("vote_" + vote_id).getVote_total()) + 1) + ")");
                        VoteBean2 voteBean = voteMap.get("vote_" + vote_id);
                        double sum_total = Double.parseDouble(voteBean.getVote_total()) + 1;
                        for (int i = 0; i < voteBean.getOptions().size(); i++) {
                            VoteOptionsBean optionBean = voteBean.getOptions().get(i);
                            if (optionBean.getOption_id().equals(option_id)) {
                                double percent = (Integer.parseInt(optionBean.getSingle_total()) + 1) / sum_total;
                                mWebView.loadUrl("javascript:calculateVoteResult(" + optionBean.getOption_id() + "," + percent + ")");
                            } else {
                                double percent = Integer.parseInt(optionBean.getSingle_total()) / sum_total;
                                mWebView.loadUrl("javascript:calculateVoteResult(" + optionBean.getOption_id() + "," + percent + ")");
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Cache file for a URL is path plus the MD5 of the URL, matching LoadImageAsyncized's file
     * name. When external storage is not mounted it returns the app cache directory path; an empty
     * URL gives "".
     */
    public static String getCacheFileName(String url) {
        String imagePath = "";
        if (!TextUtils.isEmpty(url)) {
            String imgName = Util.md5(url);
            imagePath = path + imgName;
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                imagePath = MainApplication.getInstance().getCacheDir().getPath();
            }
        }
        return imagePath;
    }

    /**
     * Starts at most one download. Each task calls this again when it ends, so images load one
     * after another in queue order. An empty entry starts nothing and leaves index unchanged, so
     * the chain ends there.
     */
    private void startLoadImage(){
        if (urls.size() > 0 && index <= urls.size() - 1) {
            String url = urls.get(index);
            if (!TextUtils.isEmpty(url)) {
                new LoadImageAsyncized().execute(url);
                index++;
            }
        }
    }

    /**
     * Downloads one image into path under the MD5 of its URL and reports to the page whether it
     * got a local copy.
     */
    private class LoadImageAsyncized extends AsyncTask<String, Integer, String> {
        String imgSrcUrl = null;
        @Override
        protected String doInBackground(String... params) {
            imgSrcUrl = params[0];
            String urlString = imgSrcUrl;
            URL url;
            HttpURLConnection conn = null;
            FileOutputStream fileOutputStream = null;
            File file = null;
            try {
                File fileList = new File(path);
                if (!fileList.exists()) {
                    fileList.mkdirs();
                }
                file = new File(path, Util.md5(urlString));

                // An existing non-empty file counts as already cached and skips the network; an
                // empty file from an earlier attempt is downloaded again.
                if (!file.exists()) {
                    file.createNewFile();
                } else if (file.length() > 0) {
                    return "Success";
                }
                fileOutputStream = new FileOutputStream(file);
                url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                // The 60 s limit applies to connecting only; reading has no timeout set.
                conn.setConnectTimeout(60000);//超时设置
                conn.setRequestMethod("GET");
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    float total = conn.getContentLength();
                    float current = 0;
                    byte[] buffer = new byte[2048];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                        current += len;
                        // Progress is bytes so far over the Content-Length header;
                        // onProgressUpdate does nothing beyond the default.
                        int percent = (int) ((current * 100) / total);
                        publishProgress(percent);
                    }
                } else {
                    // A non-200 response goes through the same failure path as an I/O error.
                    throw new IOException("response status " + responseCode);
                }
                return "Success";
            } catch (Exception e) {
                e.printStackTrace();
                // The partial file is deleted so a later attempt does not mistake it for a cached
                // image.
                if (file != null) {
                    file.delete();
                }
                return "Failure";
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // On success setImage gets the original URL and the cache path; on failure it gets
            // only the URL.
            if (result.equals("Success")) {
                mWebView.loadUrl("javascript:setImage('" + imgSrcUrl + "','" + getCacheFileName(imgSrcUrl) + "');");
            } else {
                mWebView.loadUrl("javascript:setImage('" + imgSrcUrl + "');");
            }
            startLoadImage();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume the favorite icon and isFavor are set from the record stored in fdb for
        // this id under module "news".
        FavoriteUtil.isFavor(new FavoriteUtil.IsFavor() {

            @Override
            public void isFavorite() {
                if (FavoriteUtil.isFavor(fdb, id, "news")) {
                    iv_bar_favor.setImageResource(R.drawable.dd_news_nav_favor_selected_2x);
                    isFavor = true;
                } else {
                    iv_bar_favor.setImageResource(R.drawable.dd_news_nav_favor_nor_2x);
                    isFavor = false;
                }
            }

        });
    }
}
