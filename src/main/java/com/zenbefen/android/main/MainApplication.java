/*
 * Application object that keeps a static self reference and sets up the image loader and crash
 * handler at startup. It also initialises the push client, but only when both push keys are
 * configured. initPush reads the notification preference into Variable.IS_RECEIVE_NOTIFY,
 * subscribes or unsubscribes three channels, and returns the installation id, or an empty string
 * when keys are missing. enablePush stores a new choice and reapplies it. The dialog version of
 * exitApp clears saved playback state, sets the exit flag and ends the process.
 */
package com.zenbefen.android.main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.alsavo.app.core.DDApplication;
import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.common.CrashHandler;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.MyDialog;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.welcome.WelcomeActivity;
import com.lib.util.MLog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;

public class MainApplication extends DDApplication {

    /**
     * Null until onCreate runs, so getInstance returns null before application startup.
     */
    private static MainApplication mInstance = null;
    private Activity mActivity;
    /**
     * Only ever set to true, by exitApp(), and read through isExitApp.
     */
    private boolean mIsExitApp = false;
    public boolean m_bKeyRight = true;
    public static final ArrayList<String> sharePlats = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        initImageLoader(getApplicationContext());

        CrashHandler.getInstance().init(getApplicationContext());
        String avAppId = ConfigureUtils.parseValue("push", "avAppId");
        String avAppKey = ConfigureUtils.parseValue("push", "avAppKey");
        // Push starts only when both the id and the key are non-empty.
        if (!TextUtils.isEmpty(avAppId) && !TextUtils.isEmpty(avAppKey)){
            MLog.log("init push ================");
            AVOSCloud.initialize(this, avAppId, avAppKey);
        }
    }

    public void initShare(){
        sharePlats.clear();
    }

    public String initPush(){
        String avAppId = ConfigureUtils.parseValue("push", "avAppId");
        String avAppKey = ConfigureUtils.parseValue("push", "avAppKey");
        String installationId = "";
        // Defaults to true when the user has never stored a choice.
        boolean isOpen = SharedPreferenceService.getInstance(this).get("is_receive_notify", true);
        Variable.IS_RECEIVE_NOTIFY = isOpen;
        if (!TextUtils.isEmpty(avAppId) && !TextUtils.isEmpty(avAppKey)){
            PushService.setDefaultPushCallback(getInstance(), WelcomeActivity.class);
            if (isOpen){
                // Subscribes two fixed channels plus one named after the package. Each of them
                // opens WelcomeActivity.
                PushService.subscribe(this, "alsavo", WelcomeActivity.class);
                PushService.subscribe(this, "android", WelcomeActivity.class);
                PushService.subscribe(getInstance(), getPackageName(), WelcomeActivity.class);
            }else{
                PushService.unsubscribe(this, "alsavo");
                PushService.unsubscribe(this, "android");
                PushService.unsubscribe(getInstance(), getPackageName());
            }
            // The save runs in the background, while the id is read right away from the current
            // installation object.
            AVInstallation.getCurrentInstallation().saveInBackground();
            installationId = AVInstallation.getCurrentInstallation().getInstallationId();
        }else{
            // Without push keys, notifications are reported as off whatever the stored preference
            // says.
            Variable.IS_RECEIVE_NOTIFY = false;
        }
        return installationId;
    }

    public void enablePush(boolean enable) {
        // The choice is stored first because initPush reads it back from preferences.
        SharedPreferenceService.getInstance(this).put("is_receive_notify", enable);
        initPush();
    }

    public static MainApplication getInstance() {
        return mInstance;
    }

    public Context getShareContext(){
        Context shareContext = null;
        try {
            // A missing package is swallowed, so the method returns null.
            shareContext = getInstance().createPackageContext("com.zenbefen.alsavo.share", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return shareContext;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void exitApp(final Activity mContext, String confirm, String app_name) {
        final SharedPreferenceService mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
        final MyDialog dialog = new MyDialog(mContext);
        dialog.setTitle(getString(R.string.exit_tip));
        // confirm is a format string that receives app_name. For example, "Exit %s?" becomes "Exit
        // " plus the app name.
        dialog.setMessage(String.format(confirm, app_name));
        dialog.addButton("退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets saved playback state: ids and modules become empty, positions become -1,
                // and the zone becomes 0.
                mSharedPreferenceService.put("broadcast_module", "");
                mSharedPreferenceService.put("broadcast_play", "");
                mSharedPreferenceService.put("live_play_zone", 0);
                mSharedPreferenceService.put("live_play_position", -1);
                mSharedPreferenceService.put("live_play_id", "");

                mSharedPreferenceService.put("play_program", "");
                mSharedPreferenceService.put("vod_play_position", -1);
                mSharedPreferenceService.put("vod_play_id", "");

                MainApplication.this.exitApp();
                mContext.finish();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        dialog.addButton("继续看看", null);
        dialog.show();

    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }


    public static void initImageLoader(Context context) {
        // Uses five loader threads at priority 4 and an LRU memory cache of 1 * 1024 * 1024 =
        // 1048576 bytes. Disk file names are MD5 hashes, and LIFO order loads the newest requests
        // first. Only one size of each image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(4)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(5)
                .memoryCache(new LruMemoryCache(1 * 1024 * 1024))
                .memoryCacheSize(1 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);
    }

    public void exitApp() {
        mIsExitApp = true;
    }

    public boolean isExitApp() {
        return mIsExitApp;
    }

    public int getDrawable(String drawable){
        // Resolves a drawable name to its resource id in a fixed package. It returns 0 when no
        // drawable has that name.
        return this.getResources().getIdentifier(drawable, "drawable", "com.zenbefen.android.app1958");
    }
}
