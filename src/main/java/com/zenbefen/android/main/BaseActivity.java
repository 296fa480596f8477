/*
 * Base for the app's activities. onCreate first makes sure the process still has its static
 * screen, host and app-id configuration, and only then sets up the HTTP client, database, shared
 * preferences, image loader and a connectivity receiver, which onDestroy releases.
 * dispatchTouchEvent watches every touch for a long, nearly horizontal swipe and maps it to
 * right2Left or left2Right, and left2Right goes back. The other helpers start or finish activities
 * with paired slide and fade transitions, or show toasts.
 */
package com.zenbefen.android.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ScreenUtil;
import com.zenbefen.android.main.util.SystemPropertyUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.welcome.WelcomeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

public abstract class BaseActivity extends FragmentActivity {
    public Context mContext;
    public FinalHttp fh;
    public FinalDb fdb;
    public ImageLoader loader;
    public LinearLayout mRequestLayout;
    public LinearLayout mLoadingFailureLayout;
    public boolean mCanR2L = true;
    /**
     * Reset to true on every ACTION_DOWN, so a subclass that sets it false blocks the
     * left-to-right swipe only for the current gesture.
     */
    public boolean mCanL2R = true;
    public SharedPreferenceService mSharedPreferenceService = null;
    /**
     * Refreshed each time netChangeListener runs; getActiveNetworkInfo gives null when no network
     * is active.
     */
    protected NetworkInfo networkInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // When this returns false the process is being killed, so every field below stays null.
        if (initOrRestart(this)) {
            fh = Util.getFinalHttp();
            try {
                // A failure here is only printed, which leaves fdb null, so callers must allow for
                // a missing database.
                fdb = FinalDb.create(this, Variable.DATABASE_NAME, Variable.IS_DEBUG, Variable.DATABASE_VERSION,
                        new FinalDb.DbUpdateListener() {
                            @Override
                            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                                // An upgrade only logs the old and new versions; no schema change
                                // is made here.
                                Util.log("-->" + oldVersion + "," + newVersion);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
            loader = ImageLoader.getInstance();
            // Paired with the unregisterReceiver call in onDestroy.
            registerReceiver(mBroadcastReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    /**
     * Screen metrics and system properties are static and may be lost if the process is
     * recreated, so each activity re-initialises them when they look unset. Without an app id the
     * configuration was never loaded, so the user is sent back to the welcome screen and this
     * process is killed rather than continuing with partial state; false in that case.
     */
    static boolean initOrRestart(Activity activity) {
        if (Variable.WIDTH == 0) {
            ScreenUtil.initScreenProperties(activity);
        }
        if (TextUtils.isEmpty(Constants.API_HOST)) {
            SystemPropertyUtil.initSystemProperties(activity, null);
        }
        if (TextUtils.isEmpty(ConfigureUtils.app_id)) {
            Intent intent = new Intent(activity, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            Process.killProcess(Process.myPid());
            return false;
        }
        return true;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "android.net.conn.CONNECTIVITY_CHANGE")) {// 网络切换开关
                netChangeListener();
            }
        }
    };

    public void initBaseViews() {
        mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here without calling the superclass, so a subclass changes back
        // behaviour by overriding goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goBack();
        }
        return false;
    }

    public void startActivityForResult2(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // The new screen slides in from the right while this one slides out to the left; it
        // matches goBackFI_SR, which reverses the motion.
        overridePendingTransition(com.alsavo.lib.R.anim.slide_in_right, com.alsavo.lib.R.anim.slide_out_left);
    }

    public void startActivityNoAnim(Intent it) {
        super.startActivity(it);
    }

    public void goBack() {
        finish();
    }

    public void startActivitySR_FO(Intent it) {
        super.startActivity(it);
        overridePendingTransition(com.alsavo.lib.R.anim.slide_in_right, R.anim.anim_fade_out);
    }

    public void startActivityB2T(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_null);
    }

    public void goBackT2B() {
        finish();
        overridePendingTransition(R.anim.slide_null, R.anim.anim_bottom_out);
    }

    public void goBackFI_SR() {
        finish();
        overridePendingTransition(R.anim.anim_fade_in, com.alsavo.lib.R.anim.slide_out_right);
    }

    public void changeBaseFragmentWithAni(BaseFragment fragment) {

    }

    public void changeBaseFragment(BaseFragment fragment, String module_id) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // While the application reports it is exiting, each activity finishes as soon as it
        // starts, so the whole back stack closes.
        if (MainApplication.getInstance().isExitApp()) {
            finish();
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        mSharedPreferenceService = null;
        fh = null;
        fdb = null;
        loader = null;
    }

    public void showToast(String msg) {
        CustomToast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg, int time) {
        CustomToast.makeText(mContext, msg, time).show();
    }

    public void showToast(int resId) {
        CustomToast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId, int time) {
        CustomToast.makeText(mContext, resId, time).show();
    }

    public View getActionView(int drawableId) {
        ImageView iv = new ImageView(this);
        iv.setImageResource(drawableId);
        // The view is 45 square and padded by 7 on each side, which leaves 31 for the icon.
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(Util.toDip(45), Util.toDip(45));
        int p = Util.toDip(7);
        iv.setPadding(p, p, p, p);
        iv.setLayoutParams(lp);
        return iv;
    }

    public void right2Left() {
        Util.logt("Base", "right2Left");
    }

    public void left2Right() {
        Util.logt("Base", "left2Right");
        goBack();
    }

    /**
     * Touch-down (x1, y1) and touch-up (x2, y2) positions, kept between events to measure a swipe.
     */
    int x1 = 0;
    int y1 = 0;
    int x2 = 0;
    int y2 = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mCanL2R = true;
            x1 = (int) ev.getX();
            y1 = (int) ev.getY();
            break;
        case MotionEvent.ACTION_UP:
            x2 = (int) ev.getX();
            y2 = (int) ev.getY();
            int absy = Math.abs(y1 - y2);
            int absx = Math.abs(x1 - x2);
            double angle = Math.toRadians(15);
            // The swipe must cover more than 200 pixels across and its slope must stay below tan
            // 15°, about 0.268. A down at (500,300) and an up at (200,350) give 300 across and a
            // ratio of 0.167, so right2Left runs. A down at (100,300) and an up at (400,400) give
            // a ratio of 0.333, so nothing happens.
            if (absx > 200 && ((double) absy / absx) < Math.tan(angle)) {
                if (x1 > x2) {
                    right2Left();
                } else if (mCanL2R) {
                    left2Right();
                }
            }
            break;
        default:
            break;
        }
        // The gesture check never consumes the event, so views still receive every touch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reaches the framework dispatch without the swipe detection, for subclasses that override
     * dispatchTouchEvent.
     */
    public boolean myDispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    protected void netChangeListener() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
    }
}
