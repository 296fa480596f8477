/*
 * Fragment base for the action bar fragment class that repeats BaseFragment's startup order: fill
 * screen metrics and system properties if missing, then redirect to WelcomeActivity and kill the
 * process when there is no app id. Otherwise it creates the HTTP client, the database, the
 * preference store and the image loader. A connectivity receiver registered on the host activity
 * in onCreate and removed in onDestroy refreshes networkInfo. It has no header, toast or
 * response-parsing helpers.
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
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ScreenUtil;
import com.zenbefen.android.main.util.SystemPropertyUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.welcome.WelcomeActivity;
import com.lib.actionbar.HogeActionBarFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

public class BaseSimpleFragment extends HogeActionBarFragment {
    public Context mContext;
    protected Activity mActivity;
    public FinalHttp fh;
    public ImageLoader loader;
    public FinalDb fdb;
    public LinearLayout mRequestLayout;
    public LinearLayout mLoadingFailureLayout;
    public SharedPreferenceService mSharedPreferenceService = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Both fields hold the host activity, which is available because onCreate follows
        // attachment.
        mActivity = getActivity();

        if (Variable.WIDTH == 0) {
            ScreenUtil.initScreenProperties(mContext);
        }

        if (TextUtils.isEmpty(Constants.API_HOST)) {
            SystemPropertyUtil.initSystemProperties(mContext, null);
        }
        if (TextUtils.isEmpty(ConfigureUtils.app_id)) {
            Intent in = new Intent(getActivity(), WelcomeActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(in);
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            fh = Util.getFinalHttp();
            try {
                // A failure is only logged, so fdb can be null. The empty upgrade listener does
                // nothing on a version change.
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
            // The receiver lives on the host activity, so onDestroy must unregister it through the
            // same activity.
            getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Bound to the Looper of the thread that creates the fragment, for subclasses that post work.
     */
    protected Handler mHandler = new Handler();

    /**
     * Null until a connectivity broadcast arrives, or when no network is active.
     */
    protected NetworkInfo networkInfo;

    protected void netChangeListener() {
        // Skips the lookup when the fragment is detached or the host is closing, because the
        // receiver may still fire then.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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

    public View getActionView(int resid) {
        ImageView view = new ImageView(mContext);
        view.setImageResource(resid);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(Util.toDip(45), Util.toDip(45));
        // Gives a 45-unit square with 10 units of padding on each side, leaving 25 for the image.
        int padding = Util.toDip(10);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(params);
        return view;
    }
}
