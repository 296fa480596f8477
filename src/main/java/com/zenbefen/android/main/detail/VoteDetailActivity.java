/*
 * Shows one poll. It fetches the poll's detail JSON from the vote detail API, caches it in the
 * local database under the request URL, and renders either selectable options or an animated
 * result chart per option. Option type "1" gives radio buttons and any other type gives
 * checkboxes. The isActive extra picks voting or results mode. getData's flag chooses which view
 * is built, and parseData fills shared fields (title, options, count and others) that
 * showData2View and showVoteResult then read. Pressing the vote button runs postVote, which checks
 * the selection, then vote, which sends the chosen option ids and on success reloads in results
 * mode.
 */
package com.zenbefen.android.main.detail;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.VoteOptionBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.component.MyProgressDialog;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：投票详细界面
 */
public class VoteDetailActivity extends BaseSimpleActivity implements OnClickListener {

    /**
     * Scroll container for all poll content; it stays hidden until a network response or cached
     * data is rendered.
     */
    private ScrollView mContentLayout;

    /**
     * Poll id from the "id" intent extra, appended to both the detail URL and the poll URL.
     */
    private String id;

    /**
     * 标题
     */
    private TextView mTitleTv;

    /**
     * 时间
     */
    private TextView mTimeTv;

    /**
     * 类型
     */
    private TextView mTypeTv;

    /**
     * 投票总人数
     */
    private TextView mTotalTv;

    /**
     * 描述
     */
    private TextView mDescribesTv;

    /**
     * 投票选项
     */
    private LinearLayout mOptionLayout;

    /**
     * 单选题选项列表RadioGroup
     */
    private RadioGroup mRadioGroup;


    /**
     * 投票按钮
     */
    private Button mVoteBtn;

    /**
     * Layout parameters rebuilt for each result row so that every progress bar gets its own width.
     */
    private LayoutParams lp;
    /**
     * boolean:是否激活，是为true（显示投票选项并投票），否为false（显示投票结果）
     */
    private boolean mIsActivitive = true;
    /**
     * 最大选项个数
     */
    private int max_option = 0;
    /**
     * 最小选项个数
     */
    private int min_option = 0;
    /**
     * 投票详情标题
     */
    private String title;
    /**
     * 投票描述
     */
    private String describes;
    /**
     * 问题类型1：单选，其他：多选
     */
    private String type;
    /**
     * 投票总人数
     */
    private String total;
    /**
     * 投票时间
     */
    private String time;
    /**
     * 所有选项的票数之和
     */
    private int count = 0;
    /**
     * 存放问题选项
     */
    private ArrayList<VoteOptionBean> options = new ArrayList<VoteOptionBean>();
    /**
     * 进度条
     */
    private ProgressBar progressBar;
    /**
     * 进度文字
     */
    private TextView progressTxt;
    /**
     * Set by postVote once a checked radio button is found.
     */
    private boolean isChecked = false;
    /**
     * 问题选项
     */
    private TextView choice_item;
    /**
     * 投票结果
     */
    private LinearLayout result_layout;
    /**
     * Divider of the last result row, recolored to mark the end of the list.
     */
    private View line;
    /**
     * Cached detail JSON loaded in getDataFromDB; while it is empty, a network failure shows the
     * retry view instead of content.
     */
    private String dbData = "";
    /**
     * Indexes of the voted options built in vote, e.g. "2" for single choice or "0-2-" for the
     * first and third checkboxes.
     */
    String option_index = "";
    /**
     * Shown by postVote; dismissed on vote failure, on an invalid poll reply, in getData's failure
     * path, or by showVoteResult.
     */
    private MyProgressDialog myProgressDialog;

    /**
     * Animation step, incremented on the timer thread and passed to the handler as arg1; reset to
     * 0 when an animation starts.
     */
    private int index = 0;
    /**
     * Progress drawables, added by loadDrawable in groups of four, so option i gets style i % 4 +
     * 1.
     */
    private ArrayList<Drawable> drawable_list = new ArrayList<Drawable>();
    /**
     * Rounded percentage per option, in options order; it sets both the bar width and the value
     * where the label stops.
     */
    private ArrayList<Integer> op_percents = new ArrayList<Integer>();
    /**
     * Progress bars, labels and option name views of the result rows, index-aligned with options
     * so the handler can walk them together.
     */
    private ArrayList<ProgressBar> pb_list = new ArrayList<ProgressBar>();
    private ArrayList<TextView> text_list = new ArrayList<TextView>();
    private ArrayList<TextView> choice_list = new ArrayList<TextView>();

    /**
     * Timer and task driving the result animation; the handler cancels the timer when progress
     * reaches 100.
     */
    private TimerTask task;
    private Timer timer;
    /**
     * Action bar color, also applied to the vote button and the type label.
     */
    private int acBg;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.vote_detail, false);
        // The id is read before initView and getDataFromDB because both build request URLs with
        // it.
        id = getIntent().getStringExtra("id");
        mIsActivitive = getIntent().getBooleanExtra("isActive", true);
        String mid = getIntent().getStringExtra("mid");

        // Starts from the app-wide nav bar color; a module id whose module has a non-empty color
        // overrides it.
        acBg = ConfigureUtils.navBarBackground;
        if (!TextUtils.isEmpty(mid)) {
            ModuleData md = ConfigureUtils.getModuleData(mid);
            if (md != null && !TextUtils.isEmpty(md.getNavBarBackground())) {
                acBg = Util.parseColor(md.getNavBarBackground());
            }
        }

        actionBar.setActionView(getActionView(R.drawable.back_selector));
        actionBar.setBackgroundColor(acBg);
        actionBar.setTitle("投票");
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
        // initView reads acBg and mIsActivitive, so it must run after they are set; getDataFromDB
        // then loads the cache and requests the voting view.
        initView();
        getDataFromDB();
    }

    private void initView() {
        // The dialog is created up front because vote, getData and showVoteResult all dismiss it.
        myProgressDialog = new MyProgressDialog(this, R.style.MyDialogStyle);
        myProgressDialog.setMessage("正在投票中...");
        mOptionLayout = (LinearLayout) findViewById(R.id.vote_detail_option_layout);
        mTitleTv = (TextView) findViewById(R.id.vote_detail_title);
        mDescribesTv = (TextView) findViewById(R.id.vote_detail_describes);
        mTimeTv = (TextView) findViewById(R.id.vote_detail_time);
        mTypeTv = (TextView) findViewById(R.id.vote_detail_type);
        mTotalTv = (TextView) findViewById(R.id.vote_detail_total);
        mVoteBtn = (Button) findViewById(R.id.vote_detail_vote_btn);
        mContentLayout = (ScrollView) findViewById(R.id.vote_content_layout);
        result_layout = (LinearLayout) findViewById(R.id.vote_detail_result_layout);
        // Content stays hidden so the base request layout shows until data arrives.
        mContentLayout.setVisibility(View.GONE);
        mVoteBtn.setOnClickListener(this);
        mVoteBtn.setBackgroundColor(acBg);
        mTypeTv.setBackgroundColor(acBg);

        // In results mode, a results request starts here and the vote button is hidden.
        if (!mIsActivitive) {
            getData(false);
            mVoteBtn.setVisibility(View.GONE);
        }
    }

    private void getDataFromDB() {
        // Uses the same URL as getData, so the cache lookup matches what getData saves.
        String url = ConfigureUtils.getApi("vote", "detail_url", "") + "&id=" + id;
        DBDetailBean bean = Util.find(fdb, DBDetailBean.class, url);
        if (null != bean) {
            dbData = bean.getData();
        }
        // dbData is filled before the request starts, so it is ready as a fallback if the request
        // fails.
        getData(true);
    }

    private void parseData(String t) {
        try {
            // Both totals are reset so that a reload does not add to the counts of an earlier
            // parse.
            count = 0;
            options = new ArrayList<VoteOptionBean>();
            JSONObject obj = new JSONObject(t);
            type = JsonUtil.parseJsonBykey(obj, "option_type");
            title = JsonUtil.parseJsonBykey(obj, "title");
            describes = JsonUtil.parseJsonBykey(obj, "describes");
            total = JsonUtil.parseJsonBykey(obj, "preson_count");
            time = JsonUtil.parseJsonBykey(obj, "create_time");
            // A missing or non-numeric limit becomes 0, which postVote treats as no limit.
            max_option = ConvertUtils.toInt(JsonUtil.parseJsonBykey(obj, "max_option"), 0);
            min_option = ConvertUtils.toInt(JsonUtil.parseJsonBykey(obj, "min_option"), 0);
            if (obj.has("option") && obj.getJSONArray("option") != null) {
                JSONArray array = obj.getJSONArray("option");
                int l = array.length();
                for (int i = 0; i < l; i++) {
                    JSONObject optionObj = array.getJSONObject(i);
                    VoteOptionBean bean = new VoteOptionBean();
                    bean.setDataId(JsonUtil.parseJsonBykey(optionObj, "id"));
                    bean.setName(JsonUtil.parseJsonBykey(optionObj, "title"));
                    // An option's count is single_total plus ini_num, e.g. 3 and 1 give 4; a
                    // non-numeric value throws, ending the loop with the options added so far.
                    // This local total hides the total field.
                    int total = Integer.valueOf(JsonUtil.parseJsonBykey(optionObj, "single_total")) + Integer.valueOf(JsonUtil.parseJsonBykey(optionObj, "ini_num"));
                    bean.setCount("" + total);
                    count += total;
                    options.add(bean);
                }
            }
        } catch (Exception e) {
            // A parse error is only logged; fields set before it keep their new values.
            e.printStackTrace();
        }
    }

    private void getData(final boolean isShow) {
        // options is emptied before the request; parseData refills it when a response or cached
        // data arrives.
        options = new ArrayList<VoteOptionBean>();
        String url = ConfigureUtils.getApi("vote", "detail_url", "") + "&id=" + id;
        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t, String url) {
                if (ValidateHelper.isValidData(mActivity, t)) {

                    // In results mode, an empty JSON array closes the screen.
                    if (!isShow && "[]".equals(t)) {
                        finish();
                    } else {
                        mRequestLayout.setVisibility(View.GONE);
                        mLoadingFailureLayout.setVisibility(View.GONE);
                        mContentLayout.setVisibility(View.VISIBLE);

                        // Stores the fresh response under the request URL for getDataFromDB to use
                        // on a later visit.
                        Util.save(fdb, DBDetailBean.class, t, url);

                        parseData(t);
                        if (isShow) {
                            showData2View();
                        } else {
                            // Results mode hides the option list and shows the chart;
                            // showData2View still fills the header texts and rebuilds the hidden
                            // option views.
                            mOptionLayout.setVisibility(View.GONE);
                            result_layout.setVisibility(View.VISIBLE);
                            showVoteResult();
                            showData2View();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                ValidateHelper.showFailureError(mActivity, strMsg);
                // Dismissed here as well because this reload may follow a vote that showed the
                // dialog.
                myProgressDialog.dismiss();
                // On a network failure, cached data is shown if there is any, in the same mode.
                // Only with no cache does the retry view appear; tapping it repeats the request in
                // the same mode.
                if (!TextUtils.isEmpty(dbData)) {
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.GONE);
                    mContentLayout.setVisibility(View.VISIBLE);
                    parseData(dbData);
                    if (isShow) {
                        showData2View();
                    } else {
                        mOptionLayout.setVisibility(View.GONE);
                        result_layout.setVisibility(View.VISIBLE);
                        showVoteResult();
                        showData2View();
                    }
                } else {
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                    mContentLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            mRequestLayout.setVisibility(View.VISIBLE);
                            mLoadingFailureLayout.setVisibility(View.GONE);
                            mContentLayout.setVisibility(View.GONE);
                            getData(isShow);
                        }
                    });
                }
            }
        });
    }

    private void showData2View() {
        // Header texts come from the fields parseData set; the option views are then rebuilt from
        // options.
        mTitleTv.setText(title);
        if (!TextUtils.isEmpty(describes)) {
            mDescribesTv.setText(describes);
        } else {
            // An empty description hides its view.
            mDescribesTv.setVisibility(View.GONE);
        }
        // A time longer than 11 characters that contains ':' is cut to its first 10, e.g.
        // "YYYY-MM-DD hh:mm:ss" shows as "YYYY-MM-DD"; other values show as they are, and null
        // shows as empty.
        if (!TextUtils.isEmpty(time) && time.length() > 11 && time.contains(":")) {
            mTimeTv.setText(time.substring(0, 10));
        } else {
            mTimeTv.setText(TextUtils.isEmpty(time) ? "" : time);
        }
        mTotalTv.setText(total + "人投过");
        // Old option views are removed first so that repeated calls do not duplicate rows.
        if (mOptionLayout != null && mOptionLayout.getChildCount() > 0) {
            mOptionLayout.removeAllViews();
        }
        if (mRadioGroup != null) {
            mRadioGroup.removeAllViews();
        }

        LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        param.setMargins(0, 0, 0, 0);
        // Type "1" builds a fresh RadioGroup so that only one option can be checked; any other
        // type, including null, builds checkboxes.
        if ("1".equals(type)) {
            mTypeTv.setText("单选");
            mRadioGroup = new RadioGroup(this);
            int j = options.size();
            for (int i = 0; i < j; i++) {
                VoteOptionBean bean = options.get(i);

                RadioButton radioBtn = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.radiobtn_item, null);
                radioBtn.setText((i + 1) + ". " + bean.getName());
                // Each button gets a distinct consecutive id from a fixed base, which RadioGroup
                // needs to track the checked button.
                radioBtn.setId(2131427911 + i);
                if (i == j - 1) {
                    // The last button gets extra vertical padding, scaled by screen density.
                    radioBtn.setPadding((int) (45 * Variable.DESITY), (int) (15 * Variable.DESITY), 0, (int) (15 * Variable.DESITY));
                }
                mRadioGroup.addView(radioBtn, param);
            }
            mOptionLayout.addView(mRadioGroup, param);
        } else {
            mTypeTv.setText("多选");
            int j = options.size();
            for (int i = 0; i < j; i++) {
                VoteOptionBean bean = options.get(i);
                LinearLayout v = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.checkbox_item, null);
                CheckBox box = (CheckBox) v.findViewById(R.id.check_box);
                box.setText((i + 1) + ". " + bean.getName());
                if (i == j - 1) {
                    // The last row's divider is recolored grey.
                    v.findViewById(R.id.check_box_line).setBackgroundColor(0xffcbcbcb);
                }
                // Rows go straight into mOptionLayout in options order; postVote and vote walk its
                // children by index and match them to options.
                mOptionLayout.addView(v, param);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the vote button is handled; it needs a network connection before postVote runs.
        switch (v.getId()) {
            case R.id.vote_detail_vote_btn:
                if (!Util.isConnected()) {
                    CustomToast.showToast(mActivity, R.string.no_connection);
                } else {
                    postVote();
                }
                break;

        }
    }

    private void postVote() {

        // Single choice requires a checked button; multiple choice requires a checked count
        // between min_option and max_option, unless max_option is 0.
        if ("1".equals(type)) {// 单选
            int l = mRadioGroup.getChildCount();
            for (int i = 0; i < l; i++) {
                if (mRadioGroup.getChildAt(i) instanceof RadioButton) {
                    RadioButton radioBtn = (RadioButton) mRadioGroup.getChildAt(i);
                    if (radioBtn.isChecked()) {
                        isChecked = true;
                        break;
                    }
                }
            }

            if (isChecked) {
                myProgressDialog.show();
                vote();
            } else {
                CustomToast.showToast(mActivity, "没有选中任何一项");
            }
        } else {// 多选
            // This local count of checked boxes hides the field holding the total votes.
            int count = 0;
            int l = mOptionLayout.getChildCount();
            for (int i = 0; i < l; i++) {
                LinearLayout v = (LinearLayout) mOptionLayout.getChildAt(i);
                if (v.getChildAt(0) instanceof CheckBox) {
                    CheckBox box = (CheckBox) v.getChildAt(0);
                    if (box.isChecked()) {
                        count++;
                    }

                }
            }

            if (max_option == 0) {
                // 可以直接提交
            } else {
                // Example: with min 1 and max 3, four checked boxes give the toast "请勾选 1~3个选项";
                // with min and max both 2, the text shows just "2".
                if (count < min_option || count > max_option) {
                    String s = "";
                    if (min_option == max_option) {
                        s += min_option;
                    } else {
                        s += min_option + "~" + max_option;
                    }
                    CustomToast.showToast(mActivity, "请勾选 " + s + "个选项");
                    return;
                }
            }
            // The dialog stays up until the poll request fails, returns invalid data, or the
            // reload shows the results.
            myProgressDialog.show();
            vote();
        }
    }

    /**
     * 函数功能说明 :投票(遍历选项，若选中则统计其索引值，调用投票接口)
     */
    private void vote() {
        if (!Util.isConnected()) {
            CustomToast.showToast(mActivity, R.string.no_connection);
            return;
        }

        // option_id stays empty when type is empty, and then no request is sent.
        String option_id = "";
        if (!TextUtils.isEmpty(type))// 选项类型不为空
        {
            // Disabled until the poll request returns, which blocks repeated submissions.
            mVoteBtn.setEnabled(false);
            if ("1".equals(type)) { // 单选
                int c = mRadioGroup.getChildCount();
                for (int i = 0; i < c; i++) {
                    if (mRadioGroup.getChildAt(i) instanceof RadioButton) {
                        RadioButton radio = (RadioButton) mRadioGroup.getChildAt(i);
                        if (radio.isChecked()) {
                            // Child index i maps to options[i] because showData2View added the
                            // buttons in options order.
                            option_id = options.get(i).getDataId();
                            option_index = "" + i;
                        }

                    }
                }

            } else { // 多选
                StringBuilder builder = new StringBuilder();
                int c = mOptionLayout.getChildCount();
                for (int i = 0; i < c; i++) {
                    LinearLayout v = (LinearLayout) mOptionLayout.getChildAt(i);
                    if (v.getChildAt(0) instanceof CheckBox) {
                        CheckBox box = (CheckBox) v.getChildAt(0);
                        if (box.isChecked()) {
                            // Ids are joined with "%2C", the URL-encoded comma, with one after the
                            // last id too, e.g. ids 5 and 7 give "5%2C7%2C".
                            builder.append(options.get(i).getDataId() + "%2C");
                            option_index += i + "-";
                        }

                    }
                }
                option_id = builder.toString();
            }

            String url = ConfigureUtils.getApi("vote", "poll_url", "") + "&id=" + id + "&option_id=" + option_id;
            fh.get(url, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t, String url) {
                    log("data=%0", t);
                    // Re-enabled before checking the reply so that the user can vote again if the
                    // reply is rejected.
                    mVoteBtn.setEnabled(true);
                    if (!ValidateHelper.isValidData(VoteDetailActivity.this, t)) {
                        myProgressDialog.dismiss();
                    } else {
                        // A valid reply reloads the detail in results mode, where showVoteResult
                        // dismisses the dialog.
                        getData(false);
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    myProgressDialog.dismiss();
                    mVoteBtn.setEnabled(true);
                    ValidateHelper.showFailureError(mActivity, strMsg);
                }
            });
        }
    }

    /**
     * 函数功能说明 :显示投票结果
     */
    private void showVoteResult() {
        // Hidden here as well because the results view can follow a vote made in voting mode.
        mVoteBtn.setVisibility(View.GONE);
        op_percents = new ArrayList<Integer>();
        for (VoteOptionBean bean : options) {
            // Rounds up only when the fraction exceeds .5. One of 3 votes is 33.33 and stays 33; 2
            // of 3 is 66.67, which becomes 67.67 and truncates to 67. With count 0 the result is
            // NaN, which casts to 0.
            double percent = Double.parseDouble(bean.getCount()) / count * 100;
            if ((percent - (int) percent) > 0.5)// 四舍五入
            {
                percent += 1;
            }
            op_percents.add((int) percent);
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        // Ensures there is a drawable for every option before they are read by index below.
        loadDrawable();
        for (int i = 0, l = op_percents.size(); i < op_percents.size(); i++) {
            Drawable drawable = drawable_list.get(i);
            // The bar is 2 dp wide per percent, so 100% spans 200 dp, and 15 dp tall; the
            // animation then fills each bar across its own width.
            lp = new LayoutParams((int) (op_percents.get(i) * 2 * Variable.DESITY), (int) (15 * Variable.DESITY));
            lp.gravity = Gravity.CENTER_VERTICAL;
            View view = inflater.inflate(R.layout.vote_item, null);
            choice_item = (TextView) view.findViewById(R.id.choice_text);
            progressTxt = (TextView) view.findViewById(R.id.progressTxt);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            progressBar.setLayoutParams(lp);
            progressBar.setProgressDrawable(drawable);
            // Kept index-aligned with options so the handler can update row i from pb_list and
            // text_list.
            pb_list.add(progressBar);
            text_list.add(progressTxt);
            choice_list.add(choice_item);
            if (i == l - 1) {
                line = view.findViewById(R.id.vote_item_line);
                line.setBackgroundColor(0xffcbcbcb);
            }
            result_layout.addView(view);
        }


        // Option names are set in a second pass over choice_list, numbered from 1 like the voting
        // view.
        for (int i = 0, l = options.size(); i < l; i++) {
            choice_item = choice_list.get(i);
            choice_item.setText((i + 1) + ". " + options.get(i).getName());
        }
        myProgressDialog.dismiss();

        // The animation starts only after every row exists, since the handler reads pb_list by
        // index.
        handlerVoteResult();
    }

    private void handlerVoteResult() {
        // Restarts from 0 so that the bars fill from empty on each show.
        index = 0;

        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // The timer thread never touches views; it only posts the step to the handler,
                // which was created with the activity on the main looper.
                Message msg = new Message();
                msg.arg1 = index;
                index++;
                handler.sendMessage(msg);
            }

        };
        // Ticks every 10 ms starting at once, so reaching 100 takes about one second.
        timer.schedule(task, 0, 10);
    }

    /**
     * 函数功能说明 :加载进度条图片，直到数量不少于选项个数
     */
    private void loadDrawable() {
        // Adds four drawables per pass until every option is covered; for 6 options it runs twice
        // and leaves 8.
        if (drawable_list.size() < options.size()) {
            drawable_list.add(getResources().getDrawable(R.drawable.progress_load1));
            drawable_list.add(getResources().getDrawable(R.drawable.progress_load2));
            drawable_list.add(getResources().getDrawable(R.drawable.progress_load3));
            drawable_list.add(getResources().getDrawable(R.drawable.progress_load4));
            loadDrawable(); // 递归循环
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every bar receives the same progress; since each bar's width already reflects its
            // share, all bars grow together.
            int progress = msg.arg1;
            for (int i = 0, l = options.size(); i < l; i++) {
                progressBar = pb_list.get(i);
                progressTxt = text_list.get(i);
                progressBar.setProgress(progress);
                // A label stops updating once progress passes that option's percent, so it ends on
                // its own value, e.g. 33%.
                if (progress <= op_percents.get(i)) {
                    progressTxt.setText(progress + "%");
                }
            }
            // The timer is stopped at 100, when every bar is full.
            if (100 == progress) {
                timer.cancel();
            }
        }
    };
}
