/*
 * Runs the launch screen: it starts a background copy of the question bank from assets, then shows
 * the agreement and privacy dialog with this activity as its listener. Accepting in rule()
 * initializes the ad SDK. In the review period it then opens the main screen directly; otherwise
 * it shows the splash ad in container. Declining closes the activity. The two dialog links open
 * RuleActivity with a local HTML page, and mForceGoMain keeps the main screen from being started
 * more than once.
 */
package com.alneren.transport;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.db.policylib.Policy;
import com.alneren.SqliteTools.SQLFunction;
import com.alneren.ad.TTAdManagerHolder;
import com.alneren.mytools.AppConstants;
import com.alneren.mytools.BaseActivity;

import es.dmoral.toasty.Toasty;

import java.io.IOException;

public class SplashActivity extends BaseActivity implements Policy.RuleListener {
    ViewGroup container;

    /**
     * 判断是否进入主页面
     **/
    private boolean mForceGoMain;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //消费返回键和Home键，启动页不响应
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            // Returning true consumes these keys, so they never reach the superclass; any other
            // key is handled normally.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity finishes at once and
        // skips the ad reset, the database copy and the dialog.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        //重置插屏广告的展示频次
        TTAdManagerHolder.resetInterstitialFrequency();
        setContentView(R.layout.activity_splash);
        container= findViewById(R.id.container);
        Toasty.success(this,"正在初始化题库,请稍后!",Toast.LENGTH_LONG).show();
        copyDB();

        // this is both the context and the RuleListener, so the user's choice arrives in rule()
        // and link taps arrive in oneClick() and twoClick().
        Policy.getInstance().showRuleDialog( this,  "用户协议和隐私政策概要",
                AppConstants.note,
                 R.color.link,  this);
    }

    /**
     * 在后台线程中将assets中的题库复制到数据库目录
     */
    void copyDB(){
        // The copy runs on its own thread while the policy dialog is shown, and rule() does not
        // wait for it. An IOException is printed and told to the user.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    SQLFunction.copyAssetsToDB(SplashActivity.this, AppConstants.db_name);
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toasty.error(SplashActivity.this,"题库初始化失败，请检查存储空间后重新打开软件！",Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }.start();
    }


    @Override
    public void rule(boolean over) {
        if (over) {
            TTAdManagerHolder.doInit(this);
            // During the review period all three ad flags are cleared and navigation happens here.
            // Otherwise the banner and exit ads are enabled and TTAdManagerHolder.start shows the
            // splash ad inside container.
            if(AppConstants.isInReviewPeriod()){
                TTAdManagerHolder.hasBannerAD=false;
                TTAdManagerHolder.hasExitAD=false;
                TTAdManagerHolder.hasFeedAD=false;
                goToMainActivity();
            }else {

                TTAdManagerHolder.hasBannerAD=true;
                TTAdManagerHolder.hasExitAD=true;
                TTAdManagerHolder.hasFeedAD=false;  //*****这里没有使用Feed
                TTAdManagerHolder.start(this,container);
            }

        } else {
            Toasty.warning(this, "已拒绝，软件关闭！", 3000).show();
            finish();
        }
    }

    @Override
    public void oneClick() {
        Intent intent = new Intent(this, RuleActivity.class);
        // privateRule false marks the user agreement; twoClick sends true together with a privacy
        // page.
        intent.putExtra("privateRule", false);
        intent.putExtra("url", "file:////android_asset/userRule.html");
        startActivity(intent);
    }

    @Override
    public void twoClick() {
        Intent intent = new Intent(this, RuleActivity.class);
        intent.putExtra("privateRule", true);
        // Myapp.hw_Version picks which of the two privacy-policy pages is loaded.
        if(Myapp.hw_Version){
            intent.putExtra("url", "file:////android_asset/privateRule_RZ.html");
        } else{
            intent.putExtra("url", "file:////android_asset/privateRule.html");
        }
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mForceGoMain && !this.isFinishing()) {
            goToMainActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void goToMainActivity() {
        // Setting mForceGoMain below means only the first call proceeds. Later calls, or any call
        // while finishing, return without starting anything.
        if (mForceGoMain || this.isFinishing()){
            return;
        }
        mForceGoMain = true;
        TTAdManagerHolder.startMainActivity(this);
        // container is still null if onCreate finished early, so it is checked before its views
        // are removed.
        if (container != null) {
            container.removeAllViews();
        }

    }

}
