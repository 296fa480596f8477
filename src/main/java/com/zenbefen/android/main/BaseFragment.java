/*
 * Base fragment that, on creation, fills shared screen metrics and system properties if they are
 * not yet loaded. With no app id loaded it sends the user to WelcomeActivity and kills the
 * process; otherwise it sets up the HTTP client, database, preference store and image loader. A
 * connectivity receiver is registered on the host activity in onCreate and removed in onDestroy,
 * and it refreshes networkInfo through netChangeListener. Toast helpers post through mHandler, and
 * showError and isValidateData screen server responses before subclasses parse them. Subclasses
 * must set mContentView before calling initBaseViews or findViewById.
 */
package com.zenbefen.android.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.ScreenUtil;
import com.zenbefen.android.main.util.SystemPropertyUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.welcome.WelcomeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {
    public Context mContext;
    public FinalHttp fh;
    public ImageLoader loader;
    public FinalDb fdb;
    public View mContentView;
    public TextView mHeaderCenterTv;
    public boolean mCanR2L = true;
    public boolean mCanL2R = true;
    public LinearLayout mRequestLayout;
    public LinearLayout mLoadingFailureLayout;
    public SharedPreferenceService mSharedPreferenceService = null;
    protected ImageView leftTv;
    public ImageView mHeaderLeftIv;
    public ImageView mHeaderRightIv;
    public LinearLayout mHeaderLayout;
    public float mLastY = -1;
    public float mLastX = -1;
    public LayoutInflater mInflater;
    public String mTitle;

    public BaseFragment() {
    }

    public BaseFragment(String title) {
        mTitle = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after the fragment is attached, so getActivity is set here and mContext
        // holds the host activity.
        mContext = getActivity();

        // A WIDTH of zero means screen metrics have not been measured yet, so the first base
        // screen to be created fills them for all the others.
        if (Variable.WIDTH == 0) {
            ScreenUtil.initScreenProperties(mContext);
        }

        if (TextUtils.isEmpty(Constants.API_HOST)) {
            SystemPropertyUtil.initSystemProperties(mContext, null);
        }
        // An empty app id means the configuration is not loaded. The app restarts at
        // WelcomeActivity in a new task and this process is killed, so none of the fields set in
        // the else branch get a value.
        if (TextUtils.isEmpty(ConfigureUtils.app_id)) {
            Intent in = new Intent(getActivity(), WelcomeActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(in);
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            fh = Util.getFinalHttp();
            try {
                // A failure here is only logged and leaves fdb null, so subclasses must allow for
                // that. The upgrade listener is empty, so nothing in this class reacts to a
                // DATABASE_VERSION change.
                fdb = FinalDb.create(mContext, Variable.DATABASE_NAME, Variable.IS_DEBUG, Variable.DATABASE_VERSION, new FinalDb.DbUpdateListener() {

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                    }
                });

            } catch (Exception e) {
                Util.log("BaseFragment fdb.create error : " + e);
            }
            mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
            loader = ImageLoader.getInstance();
            // Connectivity changes are a sticky broadcast, so the receiver usually fires soon
            // after it is registered and fills networkInfo early in the fragment's life.
            getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * mContentView must already be inflated. If the layout lacks either id, the matching field
     * stays null.
     */
    public void initBaseViews() {
        mRequestLayout = (LinearLayout) mContentView.findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) mContentView.findViewById(R.id.loading_failure_layout);
    }

    protected void setHeaderListener() {
    }

    /**
     * Stays null until the first connectivity broadcast, and it is also null whenever there is no
     * active network.
     */
    protected NetworkInfo networkInfo;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, and uses the same host activity.
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                netChangeListener();
            }
        }
    };

    @Override
    public void startActivityForResult(android.content.Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Every result launch from this fragment slides the new screen in from the right. Use
        // startActivityForResult2 to keep the default transition.
        getActivity().overridePendingTransition(com.alsavo.lib.R.anim.slide_in_right, com.alsavo.lib.R.anim.slide_out_left);
    }

    public void startActivityForResult2(android.content.Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    public void right2Left() {
        Util.log("Base", "right2Left");
    }

    public void left2Right() {
    }

    /**
     * The Handler is bound to the Looper of the thread that creates the fragment, and posted
     * toasts run there.
     */
    protected Handler mHandler = new Handler();

    public void showToast(final String toast) {
        showToast(toast, Toast.LENGTH_SHORT);
    }

    /**
     * Posting the toast instead of showing it directly lets callers on other threads request one.
     * mContext is read when the Runnable runs.
     */
    public void showToast(final String toast, final int duration) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                CustomToast.makeText(mContext, toast, duration).show();
            }

        });

    }

    /**
     * getString needs the fragment to be attached, so call this only while it has an activity.
     */
    public void showToast(int toast) {
        showToast(getString(toast), Toast.LENGTH_SHORT);
    }

    public void showToast(int toast, final int duration) {
        showToast(getString(toast), duration);
    }

    // 做接口解析时的错误提示
    public void showError(String result) {
        // Returns without a toast once the screen is detached or closing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // When offline, the generic no-connection text replaces the server message.
        if (!Util.isConnected()) {
            showToast(getResources().getString(R.string.no_connection));

        } else {
            showToast(result);
        }
    }

    // 做接口解析时是否为需要解析的数据
    public boolean isValidateData(String result) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return false;
        }

        // Prefixing "" turns a null result into the text "null", so the next check rejects null
        // and the literal null alike.
        String stData = "" + result;
        stData = stData.trim();
        // Rejects empty text, the word null, and a quoted empty string. Example: "  \"\"  " trims
        // to "\"\"" and returns false.
        if ("null".equals(stData) || "".equals(stData) || "\"\"".equals(stData)) {
            return false;
        }

        // {"error":"1","msg":"x"} shows x and returns false. {"error":"1"} shows the fallback text
        // and returns false. {"data":[]} returns true.
        try {
            JSONObject obj = new JSONObject(stData);

            String error = JsonUtil.parseJsonBykey(obj, "error");
            String msg = JsonUtil.parseJsonBykey(obj, "msg");
            if (!TextUtils.isEmpty(error)) {
                if (TextUtils.isEmpty(msg)) {
                    showToast("未知异常");
                } else {
                    showToast(msg);
                }
                return false;
            }
        } catch (JSONException e) {
            // Text that is not a JSON object, such as a JSON array, counts as valid data.
            return true;
        }

        return true;
    }

    protected void netChangeListener() {
        // The receiver can fire after the fragment detaches, so this returns early then.
        if (getActivity() == null) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
    }

    public int mCIndex;

    public void setColumnBarIndex(int index) {
        mCIndex = index;
    }

    protected void headerRightClick() {
    }

    /**
     * The host activity must implement HomeEvent, or the cast throws ClassCastException.
     */
    protected void headerLeftClick() {
        ((HomeEvent) getActivity()).toHome();
    }

    /**
     * Looks up ids inside mContentView, so it needs the content view set first.
     */
    protected View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    /**
     * Builds a square icon of Util.toDip(45) with Util.toDip(7) padding on each side, which leaves
     * 45 - 2*7 = 31 units for the image.
     */
    public View getActionView(int resid) {
        ImageView view = new ImageView(mContext);
        view.setImageResource(resid);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(Util.toDip(45), Util.toDip(45));
        int padding = Util.toDip(7);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(params);
        return view;
    }
}
