package com.zenbefen.android.main.welcome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.app1958.R;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.MyDialog;
import com.zenbefen.android.main.guide.GuideActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.InitUtil;
import com.lib.util.MLog;

public class WelcomeActivity extends Activity {

    /**
     * The activity itself, kept so the anonymous config callback can build the error dialog with
     * it.
     */
    private Context mContext;

    private Handler mHandler = null;
    private TextView tv_copyright;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = WelcomeActivity.this;
        mHandler = new Handler();
        setContentView(R.layout.welcome);
        tv_copyright = (TextView) findViewById(R.id.tv_copyright);

        MLog.log("packAgeName:%0", mContext.getPackageName());

        String copyright = ConfigureUtils.readString("splash/splashCopyRightText", "");
        if (!TextUtils.isEmpty(copyright)){
            tv_copyright.setText(copyright);
            tv_copyright.setTextColor(ConfigureUtils.parseColor("splash", "splashCopyRightTextColor"));
            tv_copyright.setTextSize(ConvertUtils.toFloat(ConfigureUtils.parseValue("splash", "splashCopyRightTextSize"), 10));
        }

        ConfigureUtils.init(new ConfigureUtils.InitCallBack() {

            @Override
            public void onFinish(String error) {
                // An empty or null error means the configuration loaded. InitUtil.init is posted
                // first with no delay on the same handler, so it runs before the 200 ms routing
                // runnable.
                if (TextUtils.isEmpty(error)) {
                    init();
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (Variable.IS_FIRST_OPEN) {
                                startGuide();
                            } else {
                                go2Main();
                            }
                        }
                    }, 200);
                } else {
                    // The dialog's only button calls finish(), so a configuration error ends the
                    // splash without opening any other screen.
                    MyDialog dialog = new MyDialog(mContext);
                    dialog.setTitle("配置文件解析错误");
                    dialog.setMessage(error);
                    dialog.addButton("退出", new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            finish();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    protected void startGuide() {
        showStausBar();
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Reuses the launch intent and only retargets its class, so extras such as "frompush" and
     * "extra" reach the main activity too. A failed start is printed and the splash still
     * finishes.
     */
    private void go2Main() {
        showStausBar();
        try {
            Intent intent = getIntent();
            if (intent == null) {
                intent = new Intent();
            }
            intent.setClass(this, ConfigureUtils.getMainActivity());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A push launch with a non-empty "extra" string also opens a detail screen through
        // ConfigureUtils.gotoDetail, alongside the main activity.
        boolean isFromPush = getIntent().getBooleanExtra("frompush", false);
        String extra = getIntent().getStringExtra("extra");
        if (isFromPush && !TextUtils.isEmpty(extra)) {
            ConfigureUtils.gotoDetail(this, null, null, null, getIntent().getStringExtra("extra"));
        }
        finish();
    }

    /**
     * Clears FLAG_FULLSCREEN with a bitwise mask and drops FLAG_LAYOUT_NO_LIMITS, so the next
     * screen starts with the status bar shown.
     */
    private void showStausBar() {
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags &= (~android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setAttributes(lp);
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    }

    private void init() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                InitUtil.init(WelcomeActivity.this);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {}
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Picks the exit animation from splash/splashFinishAnim, with 1 as the fallback passed to
        // ConvertUtils.toInt. Values 1 to 4 choose among the shown transitions; any other value
        // keeps the default transition.
        int finshAnim = ConvertUtils.toInt(ConfigureUtils.parseValue("splash", "splashFinishAnim"), 1);
        switch (finshAnim) {
            case 1:
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case 2:
                overridePendingTransition(android.R.anim.fade_in, R.anim.spalsh_left_fadeout);
                break;
            case 3:
                overridePendingTransition(android.R.anim.fade_in, R.anim.spalsh_right_fadeout);
                break;
            case 4:
                overridePendingTransition(android.R.anim.fade_in, R.anim.spalsh_zoomout_fadeout);
                break;
        }
    }
}
