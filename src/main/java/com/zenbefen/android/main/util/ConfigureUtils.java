/*
 * Loads the bundled configures.xml asset once, runs XPath queries against it, and publishes the
 * results through static fields that the rest of the app reads after init has run. init() must run
 * first, because it sets the context, the "module" SharedPreferences and the parsed document. It
 * then fills the colour, menu and template fields, the solidify feature list and the module list,
 * in that order, because module parsing reuses the validated global background and nav bar
 * strings. The remaining helpers turn that shared state into navigation (which main or detail
 * Activity to start), per-module Fragments and list styles, drawables from assets, colour state
 * lists, and API URLs built from api entries plus appended query parameters.
 */
package com.zenbefen.android.main.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.MainGridActivity;
import com.zenbefen.android.main.MainMetroActivity;
import com.zenbefen.android.main.MainMetroActivity2;
import com.zenbefen.android.main.MainSlideActivity;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.PhotosDetailActivity;
import com.zenbefen.android.main.detail.TextDetailActivity;
import com.zenbefen.android.main.detail.VideoDetailActivity2;
import com.zenbefen.android.main.detail.VoteDetailActivity;
import com.zenbefen.android.main.detail.WebActivity;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.home.HomeFragment;
import com.zenbefen.android.main.home.MoreFragment;
import com.zenbefen.android.main.home.PagerFragment;
import com.zenbefen.android.main.home.VerticalPagerFragment;
import com.zenbefen.android.main.home.Water2ColFragment;
import com.zenbefen.android.main.home.WebFragment;
import com.zenbefen.android.main.home2.WeatherActivity;
import com.zenbefen.android.main.home2.WeatherFragment;
import com.zenbefen.android.main.seekhelp.SeekhelpFragment;
import com.zenbefen.android.main.views.css.CssStyle;
import com.zenbefen.android.main.views.css.CssUtils;
import com.zenbefen.android.main.views.css.ThemeStyle;
import com.zenbefen.android.main.viewstyle.BaseDataList;
import com.zenbefen.android.main.viewstyle.MultipleDataList;
import com.zenbefen.android.main.weather.WeatherView;
import com.lib.actionbar.HogeActionBar;
import com.lib.util.MLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.tsz.afinal.FinalDb;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All configuration lives in process-wide static fields, with the single instance field guideType
 * as the only exception; each value keeps its initial value (empty string, zero, false or a null
 * list) until init() completes.
 */
public class ConfigureUtils {
    /**
     * Filled by init() from the top-level element of the same name, with surrounding whitespace
     * and newlines removed by readString.
     */
    public static String app_id = "";
    public static String app_name = "";
    public static String client_type = "";
    public static String version_type = "";

    /**
     * The base_url entry; init() appends "/" when missing, so after init it always ends with a
     * slash, and an empty entry becomes just "/".
     */
    public static String URL = "";
    public static final String TEMP_TABBED = "tabbed";
    public static final String TEMP_MAGAZINE = "magazine";
    public static final String TEMP_AIHANGZHOU = "aihangzhou";
    public static final String TEMP_DRAWER = "drawer";
    public static final String TEMP_SUZHOU="wifisz";

    /**
     * Template name compared with the TEMP_ constants to pick the main Activity, menu style and
     * action bar layout; init() folds "drawer1" and "drawer2" into "drawer".
     */
    public static String temp_name = "";
    public static String weather_api = "";

    /**
     * The string form is kept after checkColor so readModule can hand it to each module as the
     * list background fallback.
     */
    private static String globalBackground_str;
    public static int globalBackground;

    /**
     * Defaults to main_color and is validated by checkColor; readModule copies this string into
     * every module before per-module overrides.
     */
    private static String navBarBackground_str;
    public static int navBarBackground;


    public static String navBarTitle;
    public static boolean showWeather;

    public static String statistics_api = "";
    /**
     * Parsed colour ints; parseColor yields -1 for an unparsable value, which as ARGB is opaque
     * white.
     */
    public static int colorScheme_nav;
    public static int colorScheme_main;
    public static int colorScheme_secondary;
    public static int colorScheme_thread;
    public static String main_color;

    /**
     * Fraction of the screen left uncovered by the sliding menu; getSlideMenuWidth returns WIDTH *
     * (1 - weight), so 0.2 on a 1080 px screen gives 864 px.
     */
    public static float leftMenuWeight;
    public static int menuBackgroundColor;
    /**
     * Value in 0..1; init() also converts it into Variable.ACTIONBAR_ALPHA on the 0..255 scale.
     */
    public static float navBgAlpha;

    public static int menuGravity;
    public static int menuSize;
    public static int menuIconSize;
    public static int menuItemGravity;

    public static int menuTextSize;
    public static int menuTextNormalColor;
    public static int menuTextPressColor;
    public static int menuDividerColor;
    public static int menuDividerHeight;
    public static int slidePicCount;

    public static int lineModuleNums;

    public static int menuHeight;
    public static float menuBackgroundAlpha;
    public static int menuItemBgNormalColor;
    public static int menuItemBgPressColor;
    /**
     * Alphas in 0..1; getItemBgSelector multiplies them by 255 when it builds ARGB colours.
     */
    public static float menuItemBgPressAlpha;
    public static float menuItemBgNormalAlpha;

    public static String tabCheckedType;
    public static int tabStyle;
    /**
     * True only when the template attribute is exactly "1".
     */
    public static boolean menuTextVisiable;
    public static float slidingMenuShadowAlpha;

    /**
     * Raw template value, default "0"; separate from the "home_bg" preference that getMetroBg
     * reads.
     */
    public static String homeBackground;
    public static boolean showSettingsIcon;

    /**
     * The private "module" preferences file. It holds per-module subscription booleans keyed by
     * module id, the "home_bg" path and url-to-file mappings, all in one key space, and init() can
     * clear it as a whole.
     */
    private static SharedPreferences preferences;
    /**
     * Application context set by init(); asset helpers such as getAssertDrawable dereference it,
     * so they need init() to have run.
     */
    private static Context mContext;

    /**
     * 菜单样式
     */
    public static int menuStyle = 0;

    /**
     * Null until init() runs; getModuleData, isMoreModule and getModuleIndex iterate it directly,
     * so they require init() first.
     */
    public static List<ModuleData> module_list;

    /**
     * Feature names split from the template's solidify value; the isCanFaver, isHasWeather and
     * isHasUserCenter checks do exact-string contains on it.
     */
    public static List<String> solidify;

    /**
     * Created once together with doc in initDoc; readSolidify and readModule use them directly and
     * rely on init() having created them.
     */
    private static XPathFactory xFactory;
    private static XPath xpath;
    private static Document doc;

    /**
     * Maps a content type key to its detail screen. gotoDetail looks it up both with a module_id
     * and with the first segment of a "type#id#mid" outlink; an unknown key gives null and no
     * screen is opened.
     */
    public static Map<String, Class<? extends Activity>> details = new HashMap<String, Class<? extends Activity>>() {

        // Needed because the anonymous HashMap subclass used for the initializer block is
        // Serializable.
        private static final long serialVersionUID = 1L;

        {
            put("news", TextDetailActivity.class);
            put("vod", VideoDetailActivity2.class);
            put("tuji", PhotosDetailActivity.class);
            put("vote", VoteDetailActivity.class);
            put("weather", WeatherActivity.class);
        }
    };

    public int guideType;

    /**
     * Linear scan that returns the first module whose id equals mId, or null when none matches;
     * equals is called on the stored id, which getModuleValue never leaves null, so a null mId
     * just finds nothing.
     */
    public static ModuleData getModuleData(String mId) {
        ModuleData data = null;
        Iterator<ModuleData> iterator = module_list.iterator();
        while (iterator.hasNext()) {
            ModuleData _data = iterator.next();
            if (_data.getModule_id().equals(mId)) {
                data = _data;
                break;
            }
        }
        return data;
    }

    /**
     * Lazily parses the asset once and caches the Document; it is synchronized so the background
     * init thread and a concurrent readString cannot both parse. Namespace handling is off so
     * queries use bare element names, and if parsing throws, doc stays null and the next call
     * tries again.
     */
    private static synchronized void initDoc() throws Exception {
        if (doc == null) {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            factory.setNamespaceAware(false);
            DocumentBuilder builder = factory.newDocumentBuilder();

            doc = builder.parse(MainApplication.getInstance().getAssets()
                    .open("configures.xml"));
            // The XPath objects are created only after a successful parse, so xpath is non-null
            // whenever doc is.
            xFactory = XPathFactory.newInstance();
            xpath = xFactory.newXPath();
        }
    }

    /**
     * True only when the list has more than five modules and mId sits at index 4 or later. For
     * example, with seven modules and the id at index 5 it returns true; with five modules, or an
     * id that is not found (index -1), it returns false. The tabbed action bar uses this to show a
     * back button.
     */
    public static boolean isMoreModule(String mId) {
        boolean result = false;

        if (module_list.size() > 5) {
            int index = -1;
            for (int i = 0; i < module_list.size(); i++) {
                if (module_list.get(i).getModule_id().equals(mId)) {
                    index = i;
                    break;
                }
            }
            if (index >= 4) {
                return true;
            }
        }
        return result;
    }

    /**
     * Position of the first module with this id, or -1 when absent.
     */
    public static int getModuleIndex(String mId) {
        int index = -1;
        for (int i = 0; i < module_list.size(); i++) {
            if (module_list.get(i).getModule_id().equals(mId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * onFinish receives "" after a successful parse and the exception message otherwise.
     */
    public interface InitCallBack {

        void onFinish(String exceptionMessage);
    }

    /**
     * Runs the blocking parse on a new thread and reports back through a Handler made with the
     * no-argument constructor. That Handler binds to the calling thread's Looper, so the caller
     * must be on a Looper thread, and the callback then runs on that same thread.
     */
    public static void init(InitCallBack initCallBack) {

        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Success sends an empty message whose obj is null, giving "". An exception whose
                // getMessage() is null also arrives as "".
                initCallBack.onFinish(msg.obj == null ? "" : "" + msg.obj);
            }

        };

        new Thread() {
            @Override
            public void run() {
                try {
                    ConfigureUtils.init();
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(0, e.getMessage()));
                }
            }

        }.start();
    }

    /**
     * Order matters here. Context and preferences come first because readModule reads and writes
     * them, temp_name must be set before readMenuStyle and readModule, and the background strings
     * must be validated before readModule copies them. Individual reads swallow their own errors,
     * but a failure in the direct initDoc call propagates to the caller.
     */
    public static void init() throws Exception {
        Util.log("开始解析");
        long start = System.currentTimeMillis();

        mContext = MainApplication.getInstance().getApplicationContext();

        preferences = mContext.getSharedPreferences("module", Context.MODE_PRIVATE);

        initDoc();

        app_id = readString("app_id", "");
        app_name = readString("app_name", "");

        temp_name = readString("temp_name", "");


        // Sent later as the "type" parameter of the update-check URL.
        version_type = readString("version_type", "debug");

        if("drawer1".equals(temp_name)||"drawer2".equals(temp_name)){
            // 兼容两个模板，只提供一个风格
            temp_name="drawer";
        }


        // sf remembers the template and app version name from an earlier run.
        SharedPreferenceService sf = SharedPreferenceService.getInstance(mContext);
        String _temp_name = sf.get("temp_name", "");
        String versionName = sf.get("APP_VERSION_NAME", "0.0.0");
        // The module preferences are wiped only when both the stored version name differs from the
        // current one and the stored template differs from the current one. An upgrade that keeps
        // the same template therefore keeps subscription choices. On a first run the stored values
        // are "0.0.0" and "", so any non-empty template triggers a clear of the still-empty file.
        if (!versionName.equals(Variable.APP_VERSION_NAME) && !_temp_name.equals(temp_name)) {
            // This local shadows the static field but opens the same "module" file, so
            // subscriptions, home_bg and url mappings all go.
            SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences("module", Context.MODE_PRIVATE);
            preferences.edit().clear().commit();
        }

        // Written after the comparison so the next launch compares against this run's template.
        sf.put("temp_name", temp_name);

        URL = readString("base_url", "");
        client_type = readString("client_type", "");
        if (!URL.endsWith("/")) {
            URL += "/";
        }
        weather_api = readString("weather_api", "");
        statistics_api = readString("statistics_api", "");
        // Reads template/attr_list/attr[name='colorScheme']/value/nav and its siblings; a missing
        // child falls back to "#000000".
        colorScheme_nav = parseColor(readTemplateAttr("colorScheme", "nav",
                "#000000"));
        colorScheme_thread = parseColor(readTemplateAttr("colorScheme",
                "thread", "#000000"));
        // main_color is kept as a string because it later serves as the default for
        // navBarBackground and for module icon backgrounds.
        main_color = readTemplateAttr("colorScheme", "main", "#000000");
        colorScheme_main = parseColor(main_color);
        colorScheme_secondary = parseColor(readTemplateAttr("colorScheme",
                "secondary", "#000000"));
        // Read here but validated only at the later checkColor call, just before it is parsed.
        globalBackground_str = readTemplateAttr("globalBackground", "#FFFFFF");
        leftMenuWeight = ConvertUtils
                .toFloat(readTemplateAttr("leftMenuWeight", "0.2"), 0.2f);
        menuBackgroundColor = parseColor(readTemplateAttr(
                "menuBackgroundColor", "#FFFFFF"));
        // The float is scaled and truncated: 0.95 gives 242.25, stored as 242.
        navBgAlpha = ConvertUtils.toFloat(readTemplateAttr("navBgAlpha", "0.95"));
        Variable.ACTIONBAR_ALPHA = (int) (255 * navBgAlpha);

        menuGravity = ConvertUtils.toInt(readTemplateAttr("menuGravity", "1"), 1);
        menuSize = ConvertUtils.toInt(readTemplateAttr("menuSize", "1"), 1);
        menuIconSize = ConvertUtils.toInt(readTemplateAttr("menuIconSize", "1"), 1);
        menuItemGravity = ConvertUtils.toInt(
                readTemplateAttr("menuItemGravity", "0"), 0);
        menuTextSize = ConvertUtils.toInt(readTemplateAttr("menuTextSize", "1"), 1);
        menuTextNormalColor = parseColor(readTemplateAttr(
                "menuTextNormalColor", "#FFFFFF"));
        menuTextPressColor = parseColor(readTemplateAttr("menuTextPressColor",
                "#FFFFFF"));
        menuDividerColor = parseColor(readTemplateAttr("menuDividerColor",
                "#FFFFFF"));
        menuDividerHeight = ConvertUtils.toInt(
                readTemplateAttr("menuDividerHeight", "1"), 1);
        slidePicCount = ConvertUtils.toInt(readTemplateAttr("slidePicCount", "5"), 5);

        lineModuleNums = ConvertUtils.toInt(readTemplateAttr("lineModuleNums", "4"), 4);

        menuHeight = ConvertUtils.toInt(readTemplateAttr("menuHeight", "1"), 1);
        menuBackgroundAlpha = ConvertUtils.toFloat(
                readTemplateAttr("menuBackgroundAlpha", "0.2"), 0.2f);
        menuItemBgNormalColor = parseColor(readTemplateAttr(
                "menuItemBgNormalColor", "#FFFFFF"));
        menuItemBgPressColor = parseColor(readTemplateAttr(
                "menuItemBgPressColor", "#FFFFFF"));
        menuItemBgPressAlpha = ConvertUtils.toFloat(
                readTemplateAttr("menuItemBgPressAlpha", "0.2"), 0.2f);
        menuItemBgNormalAlpha = ConvertUtils.toFloat(
                readTemplateAttr("menuItemBgNormalAlpha", "0.2"), 0.2f);
        tabCheckedType = readTemplateAttr("tabCheckedType", "1");
        menuTextVisiable = "1".equals(readTemplateAttr("menuTextVisiable", "1")) ? true
                : false;
        slidingMenuShadowAlpha = ConvertUtils.toFloat(readTemplateAttr("slidingMenuShadowAlpha", "0.6"), 0.6f);

        // checkColor swaps an unparsable value for "#FFFFFF", so the string that readModule later
        // copies into modules always parses.
        globalBackground_str = checkColor(globalBackground_str);
        globalBackground = parseColor(globalBackground_str);
        navBarTitle = readTemplateAttr("navBarTitle", "");
        // Falls back to main_color, which is not validated itself; the checkColor call that
        // follows covers a bad value from either source.
        navBarBackground_str = readTemplateAttr("navBarBackground", main_color);
        navBarBackground_str = checkColor(navBarBackground_str);
        navBarBackground = parseColor(navBarBackground_str);

        showWeather = "1".equals(readTemplateAttr("showWeather", "0"));

        homeBackground = readTemplateAttr("homeBackground", "0");
        showSettingsIcon = "1".equals(readTemplateAttr("showSettingsIcon", "0"));

        // Depends on temp_name having been set and folded above.
        menuStyle = readMenuStyle();

        // solidify comes before modules, and readModule needs temp_name, main_color, the two
        // background strings and preferences, all of which are set by this point.
        solidify = readSolidify();
        module_list = readModule();


        long end = System.currentTimeMillis();

        Util.log("解析完毕,耗时:" + (end - start) + "ms");


    }

    /**
     * Each template keeps its style under a different attribute name (tabStyle, leftSlideStyle or
     * homeStyle); any other template gets style 0.
     */
    private static int readMenuStyle() {
        if (TEMP_TABBED.equals(temp_name)) {//启用的tab风格模板
            return ConvertUtils.toInt(readTemplateAttr("tabStyle", "1"), 1);
        } else if (TEMP_DRAWER.equals(temp_name)) {
            return ConvertUtils.toInt(readTemplateAttr("leftSlideStyle", "2"), 2);
        } else if (TEMP_MAGAZINE.equals(temp_name)) {
            return ConvertUtils.toInt(readTemplateAttr("homeStyle", "1"), 1);
        }
        return 0;
    }

    /**
     * Builds "//" + key + "/text()", so key can be a path with predicates and matches anywhere in
     * the document; the STRING result is the first matching text node. An empty result keeps the
     * default. The value, including the default, is then trimmed and has every "\n" removed: "\n
     * 12\n" becomes "12" and "a\nb" becomes "ab". Any exception, including one from a quote inside
     * key that breaks the expression, is printed, and the default is returned without trimming.
     */
    public static String readString(String key, String _def) {
        String value = _def;
        Object result;
        XPathExpression expr;
        try {
            initDoc();

            expr = xpath.compile("//" + key + "/text()");
            result = expr.evaluate(doc, XPathConstants.STRING);
            if (!TextUtils.isEmpty(result + "")) {
                value = result + "";
            }
            value = value.trim().replaceAll("\n", "");
        } catch (Exception e) {
            e.printStackTrace();

        }
        return value;

    }

    /**
     * For example ("colorScheme", "nav", d) queries
     * //template/attr_list/attr[name='colorScheme']/value/nav/text().
     */
    public static String readTemplateAttr(String name, String key, String def) {
        return readString("template/attr_list/attr[name='" + name + "']/value/"
                + key, def);
    }

    /**
     * Same as the three-argument form but reads the text of value itself.
     */
    public static String readTemplateAttr(String name, String def) {
        return readString(
                "template/attr_list/attr[name='" + name + "']/value", def);
    }

    /**
     * Public overload of the private no-argument readModule; reads one child tag of the module
     * whose module_id equals name.
     */
    public static String readModule(String name, String tag, String def) {
        return readString("module_list/module[module_id='" + name + "']/"
                + tag, def);
    }

    /**
     * Reads the value of the module's attr entry whose name equals tag, inside that module's
     * attr_list.
     */
    public static String readModuleAttr(String name, String tag, String def) {
        return readString("module_list/module[module_id='" + name
                + "']/attr_list/attr[name='" + tag + "']/value", def);
    }

    /**
     * Evaluates the value element's full string value and splits it on commas. Entries are not
     * trimmed, so "collect, weather" yields "collect" and " weather". STRING evaluation gives ""
     * when nothing matches, which leaves the list empty, and only XPath errors are caught here.
     */
    private static List<String> readSolidify() {
        List<String> items = new ArrayList<String>();
        XPathExpression expr;
        try {
            expr = xpath
                    .compile("//template/attr_list/attr[name='solidify']/value");
            Object result = expr
                    .evaluate(doc, XPathConstants.STRING);
            if (result != null && !TextUtils.isEmpty(result + "")) {
                String[] temps = (result + "").split(",");
                for (int i = 0; i < temps.length; i++) {
                    items.add(temps[i]);
                }
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Reads the text at api/key1/key2 anywhere in the document, or "" when absent.
     */
    public static String getApi(String key1, String key2, String moduleId) {

        return readString("api/" + key1 + "/" + key2, "");
    }

    /**
     * appid and appkey are appended with "&" only, so they form query parameters only when the
     * stored URL already contains a "?".
     */
    public static String getApiWithAppId(String key1, String key2) {

        String url = getApi(key1, key2, "");
        return url + "&appid=" + Constants.APP_ID + "&appkey=" + Constants.APP_KEY;
    }

    /**
     * 获取Module_id 指定接口的url
     */
    public static String getModuleDataUrl(String key1, String key2,
                                          String moduleId) {

        // If the api entry is missing, the result is just "&mid=" followed by the id.
        return readString("api/" + key1 + "/" + key2, "") + "&mid=" + moduleId;
    }

    public static String parseValue(String key1, String key2) {

        return readString(key1 + "/" + key2, "");
    }

    /**
     * Reads key1/key2 and parses it as a colour; a missing or invalid value gives -1.
     */
    public static int parseColor(String key1, String key2) {

        return parseColor(parseValue(key1, key2));
    }

    public static String readShareKey(String key) {

        return readString("shareKey/" + key, "");
    }

    public static String readSplash(String key) {
        return readString("splash/" + key, "");
    }

    /**
     * getElementsByTagName searches all descendants in document order, not just direct children,
     * so a tag missing at module level can be satisfied by a same-named element deeper inside the
     * module. A tag absent everywhere makes item(0) null, and the resulting exception is caught to
     * return "".
     */
    private static String getModuleValue(Element e, String tagname) {
        String s = "";
        try {
            s = e.getElementsByTagName(tagname).item(0)
                    .getTextContent();
        } catch (Exception ex) {

        }
        return s;
    }

    /**
     * Builds one ModuleData per module element in document order: first plain child fields, then
     * defaults and per-module attr overrides, then, for two templates, the icon background and
     * subscription state. An exception stops the loop, but modules added before it are still
     * returned.
     */
    private static List<ModuleData> readModule() {
        long start = System.currentTimeMillis();
        List<ModuleData> items = new ArrayList<ModuleData>();
        XPathExpression expr;
        try {
            expr = xpath.compile("//module_list/module");
            Object result = expr.evaluate(doc, XPathConstants.NODESET);
            NodeList nl = (NodeList) result;
            for (int i = 0; i < nl.getLength(); i++) {
                ModuleData moduleData = new ModuleData();
                Node node = nl.item(i);
                Element e = (Element) node;

                // This lookup has no fallback, so a module without a module_id element throws here
                // and ends parsing of it and every later module.
                MLog.log("id:"
                        + e.getElementsByTagName("module_id").item(0)
                        .getTextContent());

                String id = getModuleValue(e, "module_id");

                moduleData.setModule_id(id);

                String name = getModuleValue(e, "name");
                moduleData.setName(name);

                String engName = getModuleValue(e, "english_name");
                moduleData.setEnglish_name(engName);

                String moduleType = getModuleValue(e, "module_type");
                moduleData.setModule_type(moduleType);

                String columnId = getModuleValue(e, "column_id");
                moduleData.setColumn_id(columnId);

                String webView = getModuleValue(e, "webview");
                // Only the exact value "1" marks the module as an external link; getFragment turns
                // such modules into a WebFragment unless the ui picks a card fragment first.
                moduleData.setIs_outlink("1".equals(webView));

                moduleData.setMenuItemBgNormalAlpha(getModuleValue(e, "menuItemBgNormalAlpha"));
                moduleData.setMenuItemBgNormalColor(getModuleValue(e, "menuItemBgNormalColor"));
                moduleData.setMenuItemBgPressAlpha(getModuleValue(e, "menuItemBgPressAlpha"));
                moduleData.setMenuItemBgPressColor(getModuleValue(e, "menuItemBgPressColor"));

                moduleData.setUi(getModuleValue(e, "ui"));

                NodeList nl2 = e.getElementsByTagName("attr");
                // Global defaults are set before the attr loop so modules without these attrs
                // inherit them, and matching attrs below replace them.
                moduleData.setListBackground(parseColor(globalBackground_str));
                moduleData.setNavBarBackground(navBarBackground_str);
                int size = nl2.getLength();
                // Each attr element under the module is checked by name. Unrecognised names are
                // ignored, and when a name repeats, the later entry overwrites the earlier one.
                for (int ni = 0; ni < size; ni++) {
                    Element en = (Element) nl2.item(ni);
                    String tagName = getModuleValue(en, "name");
                    String tagValue = getModuleValue(en, "value");

                    String slideHeight = getModuleValue(en, "slideHeight");
                    MLog.log("slideHeight:%0", slideHeight);

                    if (TextUtils.equals(tagName, "listBackground")) {

                        // An attr's own value wins, with the validated global background string
                        // passed as the alternative candidate.
                        moduleData.setListBackground(
                                parseColor(ConvertUtils.outFirstNotEmpty(tagValue, globalBackground_str)));

                    } else if (TextUtils.equals(tagName, "navBarBackground")) {

                        moduleData.setNavBarBackground(
                                ConvertUtils.outFirstNotEmpty(tagValue, navBarBackground_str)
                        );

                    } else if (TextUtils.equals(tagName, "openColumn")) {

                        moduleData.setOpenColumn(
                                ConvertUtils.toBoolean(tagValue));

                    } else if (TextUtils.equals(tagName, "navBarTitle")) {
                        moduleData.setNavBarTitle(ConvertUtils.outFirstNotEmpty(tagValue, navBarTitle));
                    } else if (TextUtils.equals(tagName, "showSlide")) {
                        // Numeric and size settings such as heights, line counts and text sizes
                        // are stored as strings here and converted when getDataList builds the
                        // list style.
                        moduleData.setShowSlide(ConvertUtils.toBoolean(tagValue, false));
                    } else if (TextUtils.equals(tagName, "slidePicCount")) {
                        moduleData.setSlidePicCount(ConvertUtils.toInt(tagValue, 5));
                    } else if (TextUtils.equals(tagName, "slideHeight")) {
                        moduleData.setSlideHeight(ConvertUtils.toInt(tagValue, 250));
                    } else if (TextUtils.equals(tagName, "showViews")) {
                        moduleData.setShowviews(ConvertUtils.outFirstNotEmpty(tagValue, "title"));
                    } else if (TextUtils.equals(tagName, "titleColor")) {
                        moduleData.setTitleColor(ConvertUtils.outFirstNotEmpty(tagValue, "#000000"));
                    } else if (TextUtils.equals(tagName, "titleLines")) {
                        moduleData.setTitleLines(ConvertUtils.outFirstNotEmpty(tagValue, "1"));
                    } else if (TextUtils.equals(tagName, "briefColor")) {
                        moduleData.setBriefColor(ConvertUtils.outFirstNotEmpty(tagValue, "#F0F0F0"));
                    } else if (TextUtils.equals(tagName, "briefLines")) {
                        moduleData.setBriefLines(ConvertUtils.outFirstNotEmpty(tagValue, "6"));
                    } else if (TextUtils.equals(tagName, "cardCornerIsRound")) {
                        moduleData.setCardCornerIsRound(ConvertUtils.toBoolean(tagValue, true));
                    } else if (TextUtils.equals(tagName, "dividerColor")) {
                        moduleData.setDividerColor(ConvertUtils.outFirstNotEmpty(tagValue, "#000000"));
                    } else if (TextUtils.equals(tagName, "itemHeight")) {
                        moduleData.setItemHeight(ConvertUtils.outFirstNotEmpty(tagValue, "200"));
                    } else if (TextUtils.equals(tagName, "titleBgColor")) {
                        moduleData.setTitleBgColor(ConvertUtils.outFirstNotEmpty(tagValue, "#000000"));
                    } else if (TextUtils.equals(tagName, "titleBgAlpha")) {
                        moduleData.setTitleBgAlpha(ConvertUtils.outFirstNotEmpty(tagValue, "0.6"));
                    } else if (TextUtils.equals(tagName, "titleTextSize")) {
                        moduleData.setTitleTextSize(ConvertUtils.outFirstNotEmpty(tagValue, "22"));
                    } else if (TextUtils.equals(tagName, "briefTextSize")) {
                        moduleData.setBriefTextSize(ConvertUtils.outFirstNotEmpty(tagValue, "16"));
                    } else if (TextUtils.equals(tagName, "titleTextLeading")) {
                        moduleData.setTitleTextLeading(ConvertUtils.outFirstNotEmpty(tagValue, "3"));
                    } else if (TextUtils.equals(tagName, "briefTextLeading")) {
                        moduleData.setBriefTextLeading(ConvertUtils.outFirstNotEmpty(tagValue, "10"));
                    } else if (TextUtils.equals(tagName, "authorTextColor")) {
                        moduleData.setAuthorTextColor(ConvertUtils.outFirstNotEmpty(tagValue, "#000000"));
                    } else if (TextUtils.equals(tagName, "authorTextSize")) {
                        moduleData.setAuthorTextSize(ConvertUtils.outFirstNotEmpty(tagValue, "22"));
                    } else if (TextUtils.equals(tagName, "authorVisible")) {
                        moduleData.setAuthorVisible(ConvertUtils.outFirstNotEmpty(tagValue, "1"));
                    } else if (TextUtils.equals(tagName, "sourceTextColor")) {
                        moduleData.setSourceTextColor(ConvertUtils.outFirstNotEmpty(tagValue, "#000000"));
                    } else if (TextUtils.equals(tagName, "sourceTextSize")) {
                        moduleData.setSourceTextSize(ConvertUtils.outFirstNotEmpty(tagValue, "22"));
                    } else if (TextUtils.equals(tagName, "sourceVisible")) {
                        moduleData.setSourceVisible(ConvertUtils.outFirstNotEmpty(tagValue, "1"));
                    }

                }

                // Only the magazine and aihangzhou templates use icon backgrounds and per-module
                // subscription state.
                if (temp_name.equals(TEMP_AIHANGZHOU) || temp_name.equals(TEMP_MAGAZINE)) {


                    String icBg = getModuleValue(e, "icon_bg");
                    // A missing icon_bg falls back to the template's main colour.
                    if (TextUtils.isEmpty(icBg)) {
                        icBg = main_color;
                    }
                    moduleData.setIcon_bg(parseColor(icBg));

                    // A stored preference wins over the XML so a choice saved through
                    // changeSubModule persists across launches. The first time a module is seen,
                    // its XML is_sub (treated as "1" when missing) is converted and written back.
                    if (preferences.contains(id)) {
                        boolean is_sub = preferences.getBoolean(id, false);
                        moduleData.setIs_sub(is_sub);
                    } else {
                        String strSub = getModuleValue(e, "is_sub");
                        if (TextUtils.isEmpty(strSub)) {
                            strSub = "1";
                        }
                        boolean isSub = ConvertUtils.toBoolean(strSub);
                        moduleData.setIs_sub(isSub);
                        preferences.edit().putBoolean(id, isSub).commit();
                    }

                }

                items.add(moduleData);
            }

        } catch (Exception e) {
            e.printStackTrace();
            MLog.log("%0", e.getMessage());
        }
        long end = System.currentTimeMillis();
        MLog.log("解析模块,耗时:" + (end - start) + "ms");
        return items;
    }

    public static void gotoDetail(final Context c, final String id,
                                  final String title, final String module_id, final String mid, final String outlink, final String extra) {
        try {
            Util.log("====GO TO DETAIL");
            Util.log("id:%0", id);
            Util.log("module_id:%0", module_id);
            Util.log("mid:%0", mid);
            Util.log("outlink:%0", outlink);
            Util.log("====END GO TO DETAIL");

            if (TextUtils.isEmpty(outlink)) {
                // On this route the Intent is started only when c is an Activity; with any other
                // context nothing is launched.
                Class<? extends Activity> clazz = details.get(module_id);
                if (clazz != null) {
                    Intent it = new Intent(c, clazz);
                    it.putExtra("id", id);
                    it.putExtra("url", "");
                    it.putExtra("mid", mid);
                    it.putExtra("extra", extra);

                    if (c instanceof Activity) {
                        ((Activity) c).startActivity(it);
                    }
                } else {
                    Util.log("未知详情界面:" + module_id);
                }

            } else {
                // Uses contains rather than a prefix check, so a scheme anywhere in the string
                // selects the web route.
                if (outlink.contains("http://") || outlink.contains("https://")) {
                    Intent it = new Intent(c, WebActivity.class);
                    it.putExtra("url", outlink);
                    it.putExtra("title", title);
                    it.putExtra("mid", mid);
                    it.putExtra("extra", extra);
                    if (c instanceof Activity) {
                        ((Activity) c).startActivity(it);
                    } else {
                        // Starting an Activity from a non-Activity context requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        c.startActivity(it);
                    }

                } else {

                    // For example "12#" gives s = "12", since replace removes every "#". A
                    // HomeEvent host switches to that module in place; otherwise the main Activity
                    // is started with module_id and the current Activity is finished.
                    if (outlink.endsWith("#")) {
                        String s = outlink.replace("#", "");
                        if (c instanceof HomeEvent) {
                            MLog.log("HomeEvent");
                            // Null when no module has that id; it is passed to gotoChild as is.
                            ModuleData data = ConfigureUtils
                                    .getModuleData(s);
                            ((HomeEvent) c).gotoChild(data);

                        } else {
                            MLog.log("GOTO MAIN:%0", ConfigureUtils.getMainActivity());
                            Intent it = new Intent(c, ConfigureUtils
                                    .getMainActivity());
                            it.putExtra("module_id", s);
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            c.startActivity(it);
                            if (c instanceof Activity) {
                                ((Activity) c).finish();

                            }
                        }
                    } else {
                        // For example "news#345#9" splits into ["news", "345", "9"] and opens
                        // TextDetailActivity with id 345 and mid 9. A value with fewer than three
                        // segments throws when indexed, and the catch below swallows it.
                        String[] arr = outlink.split("#");
                        Class<? extends Activity> clazz = details.get(arr[0]);
                        if (clazz != null) {
                            Intent it = new Intent(c, clazz);
                            it.putExtra("id", arr[1]);
                            it.putExtra("mid", arr[2]);
                            it.putExtra("extra", extra);

                            if (c instanceof Activity) {
                                ((Activity) c).startActivity(it);
                            } else {
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                c.startActivity(it);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure on these routes is only printed, so the caller stays on its current
            // screen.
            e.printStackTrace();
        }

    }

    /**
     * Passes empty strings for mid and extra.
     */
    public static void gotoDetail(final Context c, final String id,
                                  final String title, final String module_id, final String outlink) {
        gotoDetail(c, id, title, module_id, "", outlink, "");
    }

    public static void gotoDetail2(final Context c, final String id,
                                   final String title, final String module_id, final String mid, final String outlink) {
        gotoDetail(c, id, title, module_id, mid, outlink, "");
    }

    /**
     * Maps each known template to its home Activity; "drawer" and any unrecognised name fall
     * through to MainSlideActivity.
     */
    public static Class<? extends Activity> getMainActivity() {

        if (TEMP_TABBED.equals(temp_name)) {
            return MainTabActivity.class;
        } else if (TEMP_MAGAZINE.equals(temp_name)) {
            return MainMetroActivity.class;
        } else if (TEMP_AIHANGZHOU.equals(temp_name)) {
            return MainMetroActivity2.class;
        }else if(TEMP_SUZHOU.equals(temp_name)){
            return MainGridActivity.class;
        }else {
            return MainSlideActivity.class;
        }
    }

    /**
     * Builds a 45dp square icon with 10dp padding on every side, leaving a 25dp area for the
     * drawable.
     */
    private static View getActionView(Context mActivity, int drawableId) {

        ImageView iv = new ImageView(mActivity);
        iv.setImageResource(drawableId);
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(Util.toDip(45),
                Util.toDip(45));

        int p = Util.toDip(10);
        iv.setPadding(p, p, p, p);
        iv.setLayoutParams(lp);

        return iv;
    }

    /**
     * 模块Fragment的ActionBar初始
     */
    public static void initModuleFragemntActionBar(Context mActivity, ModuleData moduleData, HogeActionBar actionBar, int MENU_INFO, WeatherView weather, FinalDb fdb) {

        // The left action view and menus depend on the template, and the title, background colour
        // and alpha are then applied the same way for all templates.
        if ("drawer".equals(temp_name)) {
            actionBar.setActionView(getActionView(mActivity, R.drawable.navbar_icon_modules_selector));
            // 信息按钮
            if (isHasUserCenter()) {
                actionBar.addMenu(MENU_INFO, getActionView(mActivity, R.drawable.navbar_icon_info_selector));
            } else {
                actionBar.addMenu(MENU_INFO, getActionView(mActivity, R.drawable.navbar_icon_settingselector));
            }
        } else if (TEMP_MAGAZINE.equals(temp_name) || TEMP_AIHANGZHOU.equals(temp_name)||TEMP_SUZHOU.equals(temp_name)) {

            actionBar.setActionView(getActionView(mActivity, R.drawable.back_selector));
        } else if (TEMP_TABBED.equals(temp_name)) {
            // In the tabbed template, modules reached through the overflow list get a back button;
            // the others get the info or settings menu and, when enabled, the weather view.
            if (isMoreModule(moduleData.getModule_id())) {
                actionBar.setActionView(getActionView(mActivity, R.drawable.back_selector));
            } else {
                if (isHasUserCenter()) {
                    actionBar.addMenu(MENU_INFO, getActionView(mActivity, R.drawable.navbar_icon_info_selector));
                } else {
                    actionBar.addMenu(MENU_INFO, getActionView(mActivity, R.drawable.navbar_icon_settingselector));
                }

                if (ConfigureUtils.showWeather) {
                    // The weather view is wrapped in an 82dp-wide, full-height RelativeLayout, and
                    // init(fdb) is called after it is attached.
                    RelativeLayout rel = new RelativeLayout(mActivity);
                    rel.setLayoutParams(new RelativeLayout.LayoutParams(
                            Util.toDip(82), RelativeLayout.LayoutParams.MATCH_PARENT
                    ));
                    rel.addView(weather);
                    weather.init(fdb);
                    actionBar.setActionView(rel);
                }
            }
        }

        // The module's own navBarTitle is passed first, with the module name as the alternative.
        actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(),
                moduleData.getName())
        );

        // An empty module colour falls back to the global nav bar colour; otherwise the module
        // string is parsed, and an invalid one gives -1.
        if (TextUtils.isEmpty(moduleData.getNavBarBackground())) {
            actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        } else {
            actionBar.setBackgroundColor(parseColor(moduleData.getNavBarBackground()));
        }

        // Variable.ACTIONBAR_ALPHA holds 255 * navBgAlpha truncated, as set in init().
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);

    }

    /**
     * @description 获取菜单样式
     */
    public static int getMenuStyle() {
        return menuStyle;
    }

    /**
     * @description 获取 左侧 sliding menu宽度
     */
    public static int getSlideMenuWidth() {
        // Every case returns the same value: with WIDTH 1080 and leftMenuWeight 0.2 it returns
        // (int) 864.0 = 864.
        switch (menuStyle) {
            case 0:
            case 1:
            case 2:
            case 3:
            default:
                return (int) (Variable.WIDTH * (1 - leftMenuWeight));
        }
    }

    /**
     * 根据 module 创建 数据列表
     */
    public static BaseDataList getDataList(Context context, ModuleData data) {
        // Starts from the ThemeStyle that CssUtils returns for the module's ui name, then writes
        // this module's settings into it before building the list.
        ThemeStyle themeStyle = CssUtils.getStyle(data.getUi());
        MLog.log("module name:%0, style:%1", data.getModule_id(), themeStyle);
        // The list UIs assume the style defines css id "1". showViews dashes become commas, so
        // "title-brief" turns into "title,brief". Line counts are overwritten only when the module
        // supplied a non-empty value.
        if ("list".equals(data.getUi()) || "slideList".equals(data.getUi())) {
            themeStyle.showSlide = data.isShowSlide();
            CssStyle style = themeStyle.cssids.get("1");
            style.showViews = data.getShowviews().replace("-", ",");
            style.title.textColor = data.getTitleColor();
            if (!TextUtils.isEmpty(data.getTitleLines())) {
                style.title.numberOfLines = ConvertUtils.toInt(data.getTitleLines(), 1);
            }
            style.brief.textColor = data.getBriefColor();
            if (!TextUtils.isEmpty(data.getBriefLines())) {
                style.brief.numberOfLines = ConvertUtils.toInt(data.getBriefLines(), 1);
            }
            style.styleView.backgroundColor = data.getDividerColor();
        }

        // Same as the list case without showViews; an unparsable brief line count falls back to 2
        // instead of 1.
        if ("supPic".equals(data.getUi())) {
            themeStyle.showSlide = data.isShowSlide();
            CssStyle style = themeStyle.cssids.get("1");
            style.title.textColor = data.getTitleColor();
            if (!TextUtils.isEmpty(data.getTitleLines())) {
                style.title.numberOfLines = ConvertUtils.toInt(data.getTitleLines(), 1);
            }
            style.brief.textColor = data.getBriefColor();
            if (!TextUtils.isEmpty(data.getBriefLines())) {
                style.brief.numberOfLines = ConvertUtils.toInt(data.getBriefLines(), 2);
            }
            style.styleView.backgroundColor = data.getDividerColor();
        }
        // picText takes only the title colour and divider colour from the module.
        if ("picText".equals(data.getUi())) {

            themeStyle.showSlide = data.isShowSlide();
            CssStyle style = themeStyle.cssids.get("1");
            style.title.textColor = data.getTitleColor();
            style.styleView.backgroundColor = data.getDividerColor();
        }

        // The title is drawn as an overlay here, so its background alpha and colour come from the
        // module, with 0.8 used when the alpha is unparsable.
        if ("waterfallsFlow".equals(data.getUi())) {
            CssStyle style = themeStyle.cssids.get("1");

            style.title.textColor = data.getTitleColor();
            if (!TextUtils.isEmpty(data.getTitleLines())) {
                style.title.numberOfLines = ConvertUtils.toInt(data.getTitleLines(), 1);
            }

            style.title.alpha = ConvertUtils.toFloat(data.getTitleBgAlpha(), 0.8f);
            style.title.backgroundColor = data.getTitleBgColor();
        }
        // These variants also size the item and its picture from itemHeight, using 190 when it
        // does not parse.
        if ("waterfallsFlow2".equals(data.getUi()) || "waterfallsFlow3".equals(data.getUi())) {
            CssStyle style = themeStyle.cssids.get("1");

            style.title.textColor = data.getTitleColor();
            if (!TextUtils.isEmpty(data.getTitleLines())) {
                style.title.numberOfLines = ConvertUtils.toInt(data.getTitleLines(), 1);
            }

            style.title.alpha = ConvertUtils.toFloat(data.getTitleBgAlpha(), 0.8f);
            style.title.backgroundColor = data.getTitleBgColor();
            style.height = ConvertUtils.toInt(data.getItemHeight(), 190);
            style.indexPic.height = ConvertUtils.toInt(data.getItemHeight(), 190);
        }
        // showSlide is assigned above only for the list, supPic and picText UIs; for others it
        // keeps whatever CssUtils returned.
        if (themeStyle.showSlide) {
            themeStyle.slidePicCount = data.getSlidePicCount();
            themeStyle.slideHeight = data.getSlideHeight();
        }

        // The list gets the module's own nav bar colour string, which readModule always fills from
        // the global value or an override.
        themeStyle.navColor = Util.parseColor(data.getNavBarBackground());
        return new MultipleDataList(context, themeStyle, data.isOpenColumn());

    }

    /**
     * @description 获取 Fragment
     */
    public static Fragment getFragment(ModuleData data) {
        // The card UIs (singleCard, listCard, canSetHeightPicText) are checked before the outlink
        // flag, so they win even for link modules. Then come external links, the module with id
        // "0", and specific ui names, with HomeFragment as the fallback. Returns null if anything
        // throws.
        try {
            Fragment fragment;
            MLog.log("module type:%0", "0".equals(data.getModule_id()));
            if ("singleCard".equals(data.getUi())) {
                fragment = new PagerFragment();
            } else if ("listCard".equals(data.getUi()) || "canSetHeightPicText".equals(data.getUi())) {
                fragment = new VerticalPagerFragment();
            } else {
                if (data.isIs_outlink()) {
                    fragment = new WebFragment();
                } else if ("0".equals(data.getModule_id())) {
                    fragment = new MoreFragment();
                } else if ("waterfallsFlow4".equals(data.getUi())) {
                    fragment = new Water2ColFragment();
                } else if ("seekhelp".equals(data.getUi())) {
                    fragment = new SeekhelpFragment();
                } else if ("aboutus".equals(data.getUi())) {
                    fragment = new WebFragment();
                } else if ("weather".equals(data.getUi())) {
                    fragment = new WeatherFragment();
                } else {
                    fragment = new HomeFragment();
                }
            }

            // Every fragment receives the whole ModuleData, serialized under the key "module".
            Bundle args = new Bundle();
            args.putSerializable("module", data);
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 如果dis 场景中的menu 是 slidemenu 需要设置ingore
     */
    public static void addIngoreView(View view) {
        // Only the slide template's main Activity has a sliding menu, so this does nothing for the
        // other templates.
        if (MainSlideActivity.class.equals(getMainActivity())) {
            MainSlideActivity.mSlidingMenu.addIgnoredView(view);
        }
    }

    public static void removeIngoreView(View view) {
        if (MainSlideActivity.class.equals(getMainActivity())) {
            MainSlideActivity.mSlidingMenu.removeIgnoredView(view);
        }
    }

    /**
     * @description 获取 导航菜单模块图标
     */
    public static Drawable getModuleIcon(String modualId) {
        // Tries the asset module_<id>.png, then model.png, and returns null when both fail.
        Drawable drawable = null;

        try {
            drawable = getAssertDrawable("module_" + modualId + ".png");
        } catch (Exception e) {

            try {
                drawable = getAssertDrawable("model.png");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return drawable;
    }

    /**
     * State sets are added state first, then the empty set, because StateListDrawable picks the
     * first matching entry and the empty set matches every state. The tabbed template keys on
     * selected, since tabs stay selected, while the others use pressed.
     */
    public static StateListDrawable getModuleIconSelector(String modualId) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        try {
            stateListDrawable.addState(new int[]{TEMP_TABBED.equals(temp_name) ? android.R.attr.state_selected : android.R.attr.state_pressed},
                    getAssertDrawable("module_" + modualId + "_press.png"));
        } catch (Exception e) {
            try {
                // If the pressed asset is missing, module.png stands in for the pressed state only.
                stateListDrawable.addState(new int[]{TEMP_TABBED.equals(temp_name) ? android.R.attr.state_selected : android.R.attr.state_pressed},
                        getAssertDrawable("module.png"));
            } catch (Exception e2) {
            }
        }
        try {
            // If neither asset exists, no default entry is added; when the pressed assets are also
            // missing, the drawable has no states at all.
            stateListDrawable.addState(new int[]{}, getAssertDrawable("module_" + modualId + ".png"));
        } catch (Exception e) {
            try {
                stateListDrawable.addState(new int[]{}, getAssertDrawable("module.png"));
            } catch (Exception e2) {
            }
        }
        return stateListDrawable;
    }

    /**
     * A negative attribute means the state is absent, so every non-pressed state takes the normal
     * colour.
     */
    public static ColorStateList getMenuTextColor() {

        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_pressed},};
        int[] color = new int[]{menuTextPressColor, menuTextNormalColor};
        return new ColorStateList(states, color);
    }

    /**
     * @description 获取Metro主页背景
     */

    public static Drawable getMetroBg() {

        // Uses the user-chosen file stored under "home_bg" when it still exists on disk. Otherwise
        // it clears the preference so the stale path is not tried again and loads
        // metro_default_bg.png from assets. Any exception is logged and null is returned.
        Drawable drawable = null;

        try {
            String path = getHomeBackground();

            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                drawable = BitmapDrawable.createFromPath(path);
            } else {
                setHomeBackground("");
                drawable = getAssertDrawable("metro_default_bg.png");
            }

        } catch (Exception e) {
            Util.log("getMetroBg异常:" + e.getMessage());
        }

        return drawable;
    }

    public static Drawable getWeatherBg() {

        Drawable drawable = null;

        try {
            drawable = getAssertDrawable("default_bg_weather.png");
        } catch (Exception e) {
            Util.log("getWeatherBg异常:" + e.getMessage());
        }

        return drawable;
    }

    /**
     * @param fpath 相对assets 路径
     * @description 获取assets 下面的图片 (没有大小变化)
     */
    public static Drawable getAssertDrawable(String fpath) throws Exception {

        // Throws when the asset is missing, and callers rely on that to try fallbacks. The stream
        // is closed in finally even when decoding fails.
        InputStream is = mContext.getAssets().open(fpath);
        try {
            return new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeStream(is));
        } finally {
            is.close();
        }
    }

    /**
     * @description 获取导航图片
     */
    @Deprecated
    public static List<Drawable> getGuidePic() {
        // Loads guide_1.png to guide_6.png in order; the first missing file ends the loop, so with
        // guide_1 to guide_3 present the list holds three drawables.
        List<Drawable> list = new ArrayList<Drawable>();
        getGuidePicPath();
        try {
            for (int i = 1; i <= 6; i++) {
                list.add(getAssertDrawable("guide_" + i + ".png"));
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * @description 获取 导航路径集合
     */
    public static List<String> getGuidePicPath() {
        // Collects names in the assets root that start with "guide_", in the order AssetManager
        // lists them.
        List<String> list = new ArrayList<String>();
        try {
            String[] files = mContext.getAssets().list("");
            for (int i = 0; i < files.length; i++) {
                if (files[i].startsWith("guide_")) {
                    list.add(files[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println(list);
        return list;
    }

    /**
     * @description 解析颜色值，包含错误
     */
    public static int parseColor(String colorstr) {
        // Returns -1 (opaque white as ARGB) for anything Color.parseColor rejects, including null
        // or "#12".
        int color = -1;
        try {
            color = Color.parseColor(colorstr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;

    }

    /**
     * Unlike parseColor, this keeps the string form: a parsable value is returned unchanged,
     * anything else becomes "#FFFFFF".
     */
    public static String checkColor(String color) {
        try {
            Color.parseColor(color);
        } catch (Exception e) {
            e.printStackTrace();
            color = "#FFFFFF";
        }
        return color;

    }

    /**
     * @description 改变子订阅模块
     */
    public static void changeSubModule(String moduleid, boolean checkSub) {
        // readModule prefers this stored value over the XML is_sub, so the change shows up the
        // next time modules are parsed.
        preferences.edit().putBoolean(moduleid, checkSub).commit();
    }

    /**
     * @param url      地址
     * @param filePath 选择存放的地址
     * @description 主页背景地址映射
     */
    public static void mappingHomeBackground(String url, String filePath) {
        // Keys share the "module" preferences with module ids and "home_bg", and the whole file is
        // cleared when init() resets it.
        preferences.edit().putString(url, filePath).commit();
    }

    /**
     * @description 获取背景地址
     */
    public static String findHomeBackground(String url) {
        // Returns "" when no file has been mapped for this url.
        return preferences.getString(url, "");
    }

    public static String getHomeBackground() {
        return preferences.getString("home_bg", "");
    }

    /**
     * @description 获取 具体模块的 下滑线颜色，如果 不进入具体模块没有 按照 全局显示
     */
    public static int getUnderLineColor(ModuleData data) {
        // A null module falls back to the global colour; a module with an invalid colour string
        // gives -1.
        return data != null ? parseColor(data.getNavBarBackground()) : navBarBackground;
    }

    // 底部Item背景颜色
    public static ColorStateList getItemBgSelector() {
        // Unselected items use the normal colour and selected items the pressed colour.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_selected},
                new int[]{android.R.attr.state_selected},
        };

        // Only the RGB channels of the stored colour are kept, and alpha comes from the float: 0.2
        // * 255 = 51.
        int c1 = Color.argb((int) (menuItemBgNormalAlpha * 255),
                Color.red(menuItemBgNormalColor), Color.green(menuItemBgNormalColor), Color.blue(menuItemBgNormalColor));

        int c2 = Color.argb((int) (menuItemBgPressAlpha * 255),
                Color.red(menuItemBgPressColor), Color.green(menuItemBgPressColor), Color.blue(menuItemBgPressColor));

        int[] color = new int[]{c1, c2};
        return new ColorStateList(states, color);
    }

    // TAB字体颜色
    public static ColorStateList getTabTextColor(ModuleData data) {

        // Unselected tabs use a fixed grey; the selected tab uses the module's nav bar colour, or
        // the global one when data is null.
        int i = data != null ? parseColor(data.getNavBarBackground()) : navBarBackground;
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_selected},
                new int[]{android.R.attr.state_selected},
        };
        int[] color = new int[]{Color.parseColor("#757575"), i};
        return new ColorStateList(states, color);
    }

    /**
     * 设置全局个性化设置 背景地址
     */
    public static void setHomeBackground(String path) {
        preferences.edit().putString("home_bg", path).commit();
    }

    /**
     * 是否为关于我们风格
     */
    public static boolean isAboutUs(String type) {
        return "aboutus".equals(type);
    }

    /**
     * 全局是否带有收藏按钮
     */
    public static boolean isCanFaver() {
        // Exact match against the solidify entries; solidify is null until init() runs.
        return solidify.contains("collect");
    }

    /**
     * 全局是否带有天气模块
     */
    public static boolean isHasWeather() {
        return solidify.contains("weather");
    }

    public static boolean isHasUserCenter() {
        return solidify.contains("userAndSettings");
    }


    public static String getUpdateUrl() {
        // Appends the app id, client type, installed version name and version_type to the
        // configured check-update URL.
        return getApi("version", "checkUpdate_url", "") + "&app_id=" + ConfigureUtils.app_id + "&client_id=" + ConfigureUtils.client_type
                + "&version=" + Util.getVersionName(mContext) + "&type=" + ConfigureUtils.version_type;
    }


    public static String getHomeBgUrl() {
        return getApi("magazine", "homeBackground_url", "") + "&app_id=" + ConfigureUtils.app_id;
    }

    public static String getAboutUsUrl() {
        return getApi("aboutus", "aboutUs_url", "") + "&app_id=" + ConfigureUtils.app_id;
    }

    public static String getShareClientName() {
        return " 分享来自  " + ConfigureUtils.app_name + " 客户端";
    }

    public static String getFeedBackUrl() {
        return getApi("feedback", "feedbeack_url", "") + "&app_id=" + ConfigureUtils.app_id + "&device_token=" + Util.getDeviceToken(mContext);
    }

    /**
     * A null city name is sent as the literal "weather".
     */
    public static String getWeatherUrl(String cityName) {
        StringBuilder urlsb = new StringBuilder();
        urlsb.append(getApi("weather", "detail_url", ""));
        urlsb.append("&appkey=" + Constants.APP_KEY);
        urlsb.append("&appid=" + Constants.APP_ID + "&name=");
        urlsb.append(cityName == null ? "weather" : cityName);

        return urlsb.toString();
    }

    public static String getWeatherCityUrl(String cityKeyWorkd) {
        String api = getApi("weather", "city_list_url", "");
        String s = "appkey=" + Constants.APP_KEY;
        String s1 = "&appid=" + Constants.APP_ID + "&keywords=" + cityKeyWorkd;
        return api + s + s1;
    }


    public static String getPushToken() {

        // Uses the token from initPush when it is non-empty. Otherwise it falls back to an MD5 of
        // the device UDID joined with the package name, which stays the same for this install on
        // this device.
        String pushKey = MainApplication.getInstance().initPush();

        if (TextUtils.isEmpty(pushKey)) {

            pushKey = Util.md5(Util.getUDID(MainApplication.getInstance())

                    + MainApplication.getInstance().getPackageName());
        }
        return pushKey;
    }


}
