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
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launched again into an existing task, for example from the launcher icon, so close this
        // copy instead of running the splash flow a second time.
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

        Policy.getInstance().showRuleDialog( this,  "用户协议和隐私政策概要",
                "欢迎使用货运客运从业资格软件！我们将通过《用户协议》和《隐私政策》帮助您了解我们收集、使用、存储和共享个人信息的情况，以及您所享有的相关权利。\n" +
                        "\n" +
                        "• 为识别您的设备并预防恶意程序及反作弊、提高服务安全性，我们会收集您的设备信息（包括IMEI、设备序列号、OAID、MEID、Android ID、IMSI、GUID、MAC地址、DHCP)、已安装APP信息或运行中的进程信息。\n" +
                        "• 当读取图片或视频题目时，需要使用设备的存储及调用重力、加速度或陀螺仪等传感器信息，以识别你的设备横竖屏状态。\n" +
                        "• 您可以在应用的权限管理中查看这些权限内容。\n" +
                        "• 我们会采用业界领先的安全技术保护好您的个人信息。\n" +
                        "\n" +
                        "您可以通过阅读完整版用户隐私政策，了解个人信息类型与用途的对应关系等更加详尽的个人信息处理规则。\n" +
                        "如您同意，请点击“同意”开始接受我们的服务。",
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
                    SQLFunction.copyAssetsToDB(SplashActivity.this, "transport.db");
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
        // The ad SDK is initialised only after the user agrees.
        if (over) {
            TTAdManagerHolder.doInit(this);
            // During the review period all ad flags are off and the app goes straight to the main
            // page. Otherwise TTAdManagerHolder.start takes the container and this class does not
            // call goToMainActivity.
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
            // Declining the policy closes the splash.
            Toasty.warning(this, "已拒绝，软件关闭！", 3000).show();
            finish();
        }
    }

    @Override
    public void oneClick() {
        Intent intent = new Intent(this, RuleActivity.class);
        intent.putExtra("privateRule", false);
        intent.putExtra("url", "file:////android_asset/userRule.html");
        startActivity(intent);
    }

    @Override
    public void twoClick() {
        Intent intent = new Intent(this, RuleActivity.class);
        // Unlike oneClick, this sets privateRule to true, and the page depends on
        // Myapp.hw_Version.
        intent.putExtra("privateRule", true);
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
        // mForceGoMain makes this run at most once, so later calls do nothing.
        if (mForceGoMain || this.isFinishing()){
            return;
        }
        // Set before starting the main page so a re-entrant call cannot start it twice.
        mForceGoMain = true;
        TTAdManagerHolder.startMainActivity(this);
        if (container != null) {
            container.removeAllViews();
        }

    }

}
