/*
 * Shows one configured web module on the home screen. onCreateView reads the module's ModuleData
 * from the arguments. After onStart the fragment waits 500 ms, then fetches either the module's
 * page address or the about-us HTML over HTTP and loads it into the WebView. The WebViewClient and
 * WebChromeClient callbacks keep the left button, title and progress bar in step with navigation,
 * and MyJavaScript exposes native actions to page scripts. Shared state ties these together: mUrl
 * gates the back button and the user-info replies, dataIsInView stops repeat loads, and web_view
 * is nulled by onDestroy, so posted runnables test it first.
 */
package com.zenbefen.android.main.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainSlideActivity;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.MyDialog;
import com.zenbefen.android.main.detail.WebActivity;
import com.zenbefen.android.main.home2.WeatherActivity;
import com.zenbefen.android.main.interfaces.InfoJSCallBack;
import com.zenbefen.android.main.loc.GPS;
import com.zenbefen.android.main.loc.OnGetLocation;
import com.zenbefen.android.main.sharenew.ShareUtils;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.weather.WeatherView;
import com.lib.actionbar.HogeActionBar;
import com.lib.util.MLog;
import com.slidingmenu.lib.SlidingMenu;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Backs one module tab or page; back() is the ModuleBackEvent hook the host activity calls.
 */
public class WebFragment extends BaseSimpleFragment implements ModuleBackEvent {
    /**
     * Filled by Injection.init from the module_webview layout in getContentView, so it is null
     * before that call and again after onDestroy.
     */
    @InjectByName
    private WebView web_view;
    @InjectByName
    private ProgressBar progress;
    /**
     * TextView returned by actionBar.setTitle; later replaced in text by the page title.
     */
    private TextView titleView;
    private View dataView;
    /**
     * Left-hand action bar image whose icon and visibility updateButton recomputes after every
     * navigation event.
     */
    private View left;
    private View header;
    /**
     * Set true once a load response arrives, so onStart does not fetch again; it stays false after
     * a failed request, so the next onStart retries.
     */
    private boolean dataIsInView = false;
    /**
     * Address of the module's own page; null until a load succeeds, and it keeps its previous
     * value if the JSON reply has no usable "url".
     */
    private String mUrl;
    /**
     * True when the module is listed as a "more" module; only set in the non-drawer, non-magazine
     * template branch of initActionBar.
     */
    private boolean isMore = false;
    private ModuleData moduleData;
    /**
     * Icon shown on the left button when there is no web history and the main activity is not the
     * tab activity.
     */
    private int lastLeftDrawable;
    /**
     * Created only for the plain template on non-more modules with weather enabled; null
     * everywhere else, which onMenuClick and updateButton test.
     */
    private WeatherView weather;
    /**
     * Bound to the looper of the thread that builds the fragment; JavaScript callbacks post their
     * view work here.
     */
    private Handler handler = new Handler();
    /**
     * Menu id for the right-hand info or settings button, matched in onMenuClick.
     */
    private final int MENU_INFO = 1;


    /**
     * Tears the WebView out of the layout, pauses and destroys it, then nulls it, so the delayed
     * load in onStart and every posted JavaScript reply become no-ops.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (web_view != null) {
            layout.removeAllViews();
            web_view.removeAllViews();
            web_view.onPause();
            web_view.destroy();
            web_view = null;
            layout = null;
            // Reset so that a new view built for this fragment loads its data again.
            dataIsInView = false;
        }
        // Undoes the margin touch mode set in onStart; any exception from the static menu lookup
        // is only printed.
        try {
            if (ConfigureUtils.getMainActivity().equals(MainSlideActivity.class)) {
                MainSlideActivity.mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the left icon and right menu by template name. With "drawer" the icon is the modules
     * icon and a right menu is added. With "magazine", "aihangzhou" or "wifisz" the icon is the
     * back arrow and there is no menu. For any other template, a "more" module gets the back
     * arrow; otherwise it gets the right menu and, if enabled, an 82 dp weather widget.
     */
    @Override
    protected void initActionBar() {
        FrameLayout rel = new FrameLayout(mActivity);
        left = new ImageView(mActivity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Util.toDip(26), Util.toDip(26));
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        params.leftMargin = Util.toDip(10);
        left.setLayoutParams(params);
        left.setVisibility(View.GONE);

        rel.addView(left);
        if ("drawer".equals(ConfigureUtils.temp_name)) {
            lastLeftDrawable = R.drawable.navbar_icon_modules_selector;
            // The right button shows an info icon when a user center exists, else a settings icon;
            // both use MENU_INFO.
            if (ConfigureUtils.isHasUserCenter()) {
                actionBar.addMenu(MENU_INFO, getActionView(R.drawable.navbar_icon_info_selector));
            } else {
                actionBar.addMenu(MENU_INFO, getActionView(R.drawable.navbar_icon_settingselector));
            }
        } else if ("magazine".equals(ConfigureUtils.temp_name) || "aihangzhou".equals(ConfigureUtils.temp_name) || "wifisz".equals(ConfigureUtils.temp_name)) {
            lastLeftDrawable = R.drawable.back_selector;

        } else {
            isMore = ConfigureUtils.isMoreModule(moduleData.getModule_id());
            if (isMore) {

                lastLeftDrawable = R.drawable.back_selector;
            } else {

                if (ConfigureUtils.isHasUserCenter()) {
                    actionBar.addMenu(MENU_INFO, getActionView(R.drawable.navbar_icon_info_selector));
                } else {
                    actionBar.addMenu(MENU_INFO, getActionView(R.drawable.navbar_icon_settingselector));
                }
                if (ConfigureUtils.showWeather) {
                    rel.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(82), ViewGroup.LayoutParams.MATCH_PARENT));
                    weather = new WeatherView(mActivity, null);
                    rel.addView(weather);
                    // The widget is initialised with fdb, a field of the base class.
                    weather.init(fdb);
                }
            }
        }

        actionBar.setActionView(rel);
        titleView = actionBar.setTitle("");
        // Runs 50 ms later and shows the first non-empty of navBarTitle and name; for example an
        // empty navBarTitle and the name "News" give "News".
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleView.setText(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
            }
        }, 50);
        // An empty module colour falls back to the global nav bar colour.
        if (TextUtils.isEmpty(moduleData.getNavBarBackground())) {
            actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        } else {
            actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
        }
        // mUrl is still empty here, so updateButton's first test short-circuits before touching
        // web_view.
        updateButton();
    }

    /**
     * Returns home only for the magazine template, or for the tabbed template when the module is a
     * "more" module; every other case does nothing.
     */
    @Override
    public void back() {
        if (!"drawer".equals(ConfigureUtils.temp_name)) {
            if ("magazine".equals(ConfigureUtils.temp_name)) {
                ((HomeEvent) getActivity()).toHome();
            } else if ("tabbed".equals(ConfigureUtils.temp_name)) {
                if (ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
                    ((HomeEvent) getActivity()).toHome();
                }
            }
        }
    }

    /**
     * Builds the content view: the main layout supplies the loading and failure overlays, and the
     * injected WebView layout is placed beneath them.
     */
    @Override
    protected View getContentView(LayoutInflater inflater) {
        MLog.log("web module getView:%0", moduleData.getModule_id());
        FrameLayout mContentView = (FrameLayout) inflater.inflate(R.layout.main_layout, null);
        mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
        dataView = inflater.inflate(R.layout.module_webview, null);
        Injection.init(this, dataView);

        // On the tabbed template, bottom padding equal to the tab bar height keeps page content
        // clear of the tabs, except in "more" modules.
        if (TextUtils.equals("tabbed", ConfigureUtils.temp_name) && !ConfigureUtils.isMoreModule(moduleData.getModule_id())) {
            dataView.setPadding(0, 0, 0, Util.toDip(ConfigureUtils.menuHeight));
        }
        // Appends the app id and version name to the default user agent so served pages can
        // identify the app.
        String userAgent = web_view.getSettings().getUserAgentString();
        web_view.getSettings().setUserAgentString(userAgent + " AlsavoAPP." + ConfigureUtils.app_id + " " + Util.getVersionName(mContext) + " (Alsavo Android 1.0)");

        // A ClipDrawable clipped from the left draws the progress bar in the nav bar colour and
        // grows it left to right as the level rises.
        ClipDrawable d = new ClipDrawable(new ColorDrawable(Util.parseColor(moduleData.getNavBarBackground())), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progress.setProgressDrawable(d);
        // Index 0 puts the web layout under the overlays, so the loading and failure layouts draw
        // on top of it.
        mContentView.addView(dataView, 0);
        // Must follow Injection.init, because setListener dereferences web_view.
        setListener();
        return mContentView;
    }

    /**
     * The left icon steps back in web history first. With no history it goes home when there is no
     * weather widget; otherwise it opens the weather screen only once weather is enabled,
     * available and loaded.
     */
    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            case HogeActionBar.ACTIONBAR_ICON:
                if (web_view.canGoBack()) {
                    web_view.goBack();
                } else {
                    if (weather == null) {
                        ((HomeEvent) getActivity()).toHome();
                    } else {
                        if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather()) {
                            if (weather != null && weather.isLoaded()) {
                                getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
                            }
                        }
                    }
                }
                break;
            case MENU_INFO:
                ((HomeEvent) getActivity()).rightClick();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // moduleData is read before super.onCreateView, because the action bar and content
        // builders dereference it.
        moduleData = (ModuleData) getArguments().getSerializable("module");
        MLog.log("web module start:%0", moduleData.getModule_id());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.log("web module onStart:%0", moduleData.getModule_id());
        // Loads only if nothing is shown yet; the 500 ms delay is re-checked against a null
        // web_view in case the fragment was destroyed meanwhile.
        if (!dataIsInView) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (web_view != null) {
                        loadData();
                    }
                }
            }, 500);
        }
        updateButton();
        try {
            // Margin mode restricts menu swipes to the screen edge while this module is visible;
            // onDestroy restores full-screen mode.
            if (ConfigureUtils.getMainActivity().equals(MainSlideActivity.class)) {
                MainSlideActivity.mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading overlay, then takes one of two paths. About-us modules fetch HTML and
     * render it directly. Other modules fetch a JSON config and load its "url". The failure
     * overlay's click listener calls this again.
     */
    private void loadData() {
        mRequestLayout.setVisibility(View.VISIBLE);
        mLoadingFailureLayout.setVisibility(View.GONE);
        if (ConfigureUtils.isAboutUs(moduleData.getUi())) {
            // mUrl is set before the request, so the finally block shows the failure layout only
            // if the about-us address itself is empty.
            mUrl = ConfigureUtils.getAboutUsUrl();
            fh.get(mUrl, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t, String url) {
                    try {
                        // A null base URL renders the fetched HTML as data, with no origin tied to
                        // the about-us address.
                        web_view.loadDataWithBaseURL(null, t, "text/html", "utf-8", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        dataIsInView = true;
                        if (TextUtils.isEmpty(mUrl)) {
                            mRequestLayout.setVisibility(View.GONE);
                            mLoadingFailureLayout.setVisibility(View.VISIBLE);
                        } else {
                            mRequestLayout.setVisibility(View.GONE);
                            mLoadingFailureLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        mRequestLayout.setVisibility(View.GONE);
                        mLoadingFailureLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            // Wide viewport and overview mode fit pages to the screen width; JavaScript must be on
            // for the android bridge, and DOM storage serves pages that use localStorage.
            web_view.getSettings().setUseWideViewPort(true);
            web_view.getSettings().setJavaScriptEnabled(true);
            web_view.getSettings().setLoadWithOverviewMode(true);
            web_view.getSettings().setBuiltInZoomControls(false);
            web_view.getSettings().setDomStorageEnabled(true);
            String url = ConfigureUtils.getApi("webview", "webview_url", "");
            // The module id is appended as a query parameter; a configured URL ending "?a=webview"
            // and module 12 give "?a=webview&m_id=12".
            fh.get(url + "&m_id=" + moduleData.getModule_id(), new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t, String url) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        try {
                            JSONObject object = new JSONObject(t);
                            // A reply with no "url" or broken JSON leaves mUrl unchanged, which on
                            // a first load is null and leads to the failure overlay below.
                            mUrl = JsonUtil.parseJsonBykey(object, "url");
                            showData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            dataIsInView = true;
                            if (TextUtils.isEmpty(mUrl)) {
                                mRequestLayout.setVisibility(View.GONE);
                                mLoadingFailureLayout.setVisibility(View.VISIBLE);
                            } else {
                                mRequestLayout.setVisibility(View.GONE);
                                mLoadingFailureLayout.setVisibility(View.GONE);
                            }
                        }

                    }

                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        mRequestLayout.setVisibility(View.GONE);
                        mLoadingFailureLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Wires the retry click, the JavaScript bridge and the WebView callbacks; all of them call
     * updateButton so the left icon follows the history state.
     */
    private void setListener() {
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // Page scripts reach MyJavaScript as window.android.
        web_view.addJavascriptInterface(new MyJavaScript(), "android");
        web_view.setWebViewClient(new WebViewClient() {

            // Uses the hit test of the last touch to tell link taps from other navigations. Anchor
            // taps are handled here: links carrying "_ddtarget=push" open in a separate
            // WebActivity, and the rest load in place. Both return true. Other hit types return
            // false, so the WebView loads them itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean stop = false;
                updateButton();
                WebView.HitTestResult hit = web_view.getHitTestResult();
                if (hit != null) {
                    int hitType = hit.getType();
                    if (hitType == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                        if (url.contains("_ddtarget=push")) {
                            Intent intent = new Intent(mActivity, WebActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        } else {
                            view.loadUrl(url);
                        }
                        stop = true;
                    }
                } else {
                    stop = super.shouldOverrideUrlLoading(view, url);
                }
                return stop;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                updateButton();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                updateButton();
                MLog.log("url:%0", url);
                // Passes the finished page's body HTML to a window.handler.show script call, the
                // input PageHandler.show expects.
                view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");
                String title = web_view.getTitle();
                // A non-empty document title replaces the module title in the action bar.
                if (!TextUtils.isEmpty(title)) {
                    setHeaderText(title);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                updateButton();
            }

        });
        web_view.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Shown while the reported progress is below 100 and hidden when it reaches 100.
                progress.setProgress(newProgress);
                progress.setVisibility(View.VISIBLE);
                if (newProgress == 100) {
                    progress.setVisibility(View.GONE);
                }
            }
        });
    }

    private void showData() {
        web_view.loadUrl(mUrl);
    }

    /**
     * Posts to handler so it can be called from non-main threads; actionBar.update refreshes the
     * bar after the text changes.
     */
    public void setHeaderText(final String txt) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                WebFragment.this.titleView.setText(txt);
                WebFragment.this.actionBar.update();
            }
        });
    }

    /**
     * Shows the back arrow and hides the weather widget whenever the module page has web history.
     * Otherwise, under the tab activity, a "more" module keeps the back arrow while the others
     * hide it and show the weather. Under other main activities the left button shows
     * lastLeftDrawable.
     */
    public void updateButton() {
        if (!TextUtils.isEmpty(mUrl) && web_view.canGoBack()) {
            left.setBackgroundResource(R.drawable.back_selector);
            left.setVisibility(View.VISIBLE);
            if (weather != null) {
                weather.setVisibility(View.GONE);
            }
        } else {
            if (ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {
                if (isMore) {
                    left.setVisibility(View.VISIBLE);
                    left.setBackgroundResource(R.drawable.back_selector);
                } else {
                    left.setVisibility(View.GONE);
                    if (weather != null) {
                        weather.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                left.setVisibility(View.VISIBLE);
                left.setBackgroundResource(lastLeftDrawable);
            }
        }
    }

    /**
     * Bridge methods run on a WebView background thread when page script calls them, so those
     * touching the WebView post their work to handler.
     */
    private class MyJavaScript implements InfoJSCallBack {
        @Override
        @JavascriptInterface
        public void callSystemInfo() {
            // Reports device info to the page's getSystemInfo function, with latitude and
            // longitude when a location fix arrives and without them when it is null; infoStr is
            // inserted raw, so it must already be a script literal.
            GPS.request(new OnGetLocation() {
                @Override
                public void getLocation(final BDLocation info) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (web_view == null) {
                                return;
                            }
                            if (info != null) {
                                String infoStr = Util.getDeviceInfo(mContext, info.getLatitude() + "", info.getLongitude() + "");
                                web_view.loadUrl("javascript:getSystemInfo(" + infoStr + ")");
                            } else {
                                String infoStr = Util.getDeviceInfo(mContext);
                                web_view.loadUrl("javascript:getSystemInfo(" + infoStr + ")");
                            }
                        }
                    });
                }
            });
        }

        @Override
        @JavascriptInterface
        public void callUserInfo() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (web_view == null) {
                        return;
                    }
                    // Only a page on the host of the module's own URL is given the user's details.
                    String host = TextUtils.isEmpty(mUrl) ? null : Uri.parse(mUrl).getHost();
                    String page = web_view.getUrl();
                    if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN) || host == null || page == null
                            || !host.equalsIgnoreCase(Uri.parse(page).getHost())) {
                        web_view.loadUrl("javascript:getUserInfo()");
                    } else {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("username", Variable.SETTING_USER_NAME);
                        map.put("picurl", Variable.SETTING_USER_AVATAR);
                        map.put("userid", Variable.SETTING_USER_ID);
                        map.put("userTokenKey", Variable.SETTING_USER_TOKEN);
                        map.put("telephone", Variable.SETTING_USER_MOBILE);
                        // The page receives {"userinfo":{...}} holding name, avatar, id, token and
                        // mobile number.
                        String userinfo = "{\"userinfo\":" + JsonUtil.map2json(map) + "}";
                        web_view.loadUrl("javascript:getUserInfo(" + userinfo + ")");
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void checkLoginAction() {

        }

        @Override
        @JavascriptInterface
        public void goUcenter() {

        }

        @Override
        @JavascriptInterface
        public void goOutlink(String outlink) {
            // Only the link is passed; the other detail arguments are null.
            ConfigureUtils.gotoDetail(mContext, null, null, null, outlink);
        }

        @Override
        @JavascriptInterface
        public void makeTelephone(final String tel) {
            // Asks for confirmation first; ACTION_CALL places the call directly on confirm, and
            // the null second listener makes cancel just close the dialog.
            MyDialog dialog = new MyDialog(mContext);
            dialog.show("拨打电话", tel, new String[]{"拨打", "取消"}, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                    startActivity(dialIntent);
                }
            }, null);
        }

        @Override
        @JavascriptInterface
        public void makeMail(String email) {
            Util.sendEmail(mContext, email, null, null);
        }

        @Override
        @JavascriptInterface
        public void makeMsm(String tel) {
            Util.sendMsg(mContext, tel, null);
        }

        @Override
        @JavascriptInterface
        public void goHome() {
            // The cast throws if the activity is absent or not a HomeEvent; the exception is only
            // printed.
            try {
                ((HomeEvent) getActivity()).toHome();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        @JavascriptInterface
        public void goBack() {
            // Navigates back only when history exists, so a page at its first entry gets no
            // effect.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (web_view != null && web_view.canGoBack()) {
                        web_view.goBack();
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void onRefresh() {
            // Reloads the module's own address, not the page currently shown.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(mUrl) && web_view != null)
                        web_view.loadUrl(mUrl);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void hideTopView() {
            // Uses runOnUiThread instead of handler; header is hidden only while it is visible.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (header != null && header.getVisibility() == View.VISIBLE) {
                        header.setVisibility(View.GONE);
                        header.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void showPhotoActionSheet() {
            // Opens the system picker for images; it is started with startActivity, so the chosen
            // file is not returned to this fragment.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");// 查看类型
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        }

        @Override
        @JavascriptInterface
        public void showVideoActionSheet() {
            // Same picker flow as the photo sheet, filtered to video types.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");// 查看类型
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
        }

        @Override
        @JavascriptInterface
        public void sharePlatsAction(String content, String content_url, String pic) {
            // Shares only when both the text and the URL are present; the picture may be empty.
            if (!Util.isEmpty(content) && !Util.isEmpty(content_url)) {
                ShareUtils.share(getActivity(), "", content, content_url, pic, "");
            }
        }

    }

    /**
     * Switches the WebView's rendering layer from page HTML: any embed, object or video element
     * selects a hardware layer, and other pages use software; for example, a body holding a video
     * tag gets hardware.
     */
    class PageHandler {
        public void show(final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each select call parses the HTML afresh; the || stops after the first
                        // match.
                        boolean hasVideo = Jsoup.parse(data).select("embed").size() > 0 || Jsoup.parse(data).select("object").size() > 0 || Jsoup.parse(data).select("video").size() > 0;
                        if (hasVideo) {
                            web_view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                        } else {
                            web_view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
