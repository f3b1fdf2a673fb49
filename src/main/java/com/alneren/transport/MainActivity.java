/*
 * Runs the home screen of a transport-qualification exam app: a hotspot image routes taps to exam,
 * practice and review screens, and banner and exit-dialog ads are loaded around it. onCreate binds
 * the views, builds the list of missing permissions, optionally runs account update checks and
 * silent sign-in, and wires the hotspot listener, which asks for the missing permissions before
 * navigating. onResume, onPause and onDestroy share the two banner ad references and their load
 * timestamps with a main-thread polling loop that replaces any banner older than five minutes. A
 * purchase check can set Myapp.purchaseState to 0, which every banner path treats as purchased and
 * uses to skip or remove ads.
 */
package com.alneren.transport;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.IAP.CipherUtil;
import com.IAP.Key;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cncom.app.okpermission.PermissionLauncher;
import com.github.glomadrian.grav.GravView;
import com.hotimglibrary.entity.HotArea;
import com.hotimglibrary.utils.FileUtils;
import com.hotimglibrary.view.HotClickView;
import com.huawei.agconnect.remoteconfig.AGConnectConfig;
import com.huawei.agconnect.remoteconfig.ConfigValues;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.alneren.SqliteTools.SQLFunction;
import com.alneren.ad.AdLifeCycleManager;
import com.alneren.ad.AppLog;
import com.alneren.ad.TTAdManagerHolder;
import com.alneren.mytools.AppConstants;
import com.alneren.mytools.BaseActivity;
import com.alneren.mytools.UpdateCallBack;

import es.dmoral.toasty.Toasty;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Activity behind the hotspot home screen; it owns the banner and exit ads it shows and releases
 * them in onDestroy.
 */
public class MainActivity extends BaseActivity {


    /**
     * Hotspot view whose areas carry string ids such as "KS", "XZ", "PD", "ZL" and "about"; the
     * click listener switches on these ids to pick a destination.
     */
    HotClickView mHotView;
    /**
     * permissionsList, permsList and titleList are parallel: the same index in each describes one
     * permission, so they are always filled and cleared together, and they are turned into the
     * three arrays passed to PermissionLauncher.request. An empty permissionsList is how the click
     * handler decides that no permission request is needed.
     */
    ArrayList<String> permissionsList;
    ArrayList<String> permsList;
    ArrayList<String> titleList;
    ViewGroup banner_container;
    ViewGroup banner_container2;
    /**
     * One overlay serves two menus; the text written into title is what select() later reads to
     * tell which menu is open and what item1 and item2 should do.
     */
    View type_select;
    TextView title;
    TextView item1;
    TextView item2;
    GravView grav;
    /**
     * Built once by creatExitDialog and reused on every back press; its exit button sets it back
     * to null after dismissing it.
     */
    AlertDialog dialog_exit;
    ViewGroup exit_container;

    // Banner广告引用 - 用于销毁时清理
    private TTNativeExpressAd mBannerAd;
    // Banner1广告加载时间戳
    private long mBannerLoadTime = 0;
    // Banner2广告引用 - 用于销毁时清理
    private TTNativeExpressAd mBanner2Ad;
    // Banner2广告加载时间戳
    private long mBanner2LoadTime = 0;
    // 退出广告引用 - 用于销毁时清理
    private TTNativeExpressAd mExitAd;

    // Banner轮换定时器
    private static final long BANNER_VALID_DURATION = 5 * 60 * 1000L; // 5分钟有效期
    /**
     * With a 60 000 ms interval and a 300 000 ms lifetime, a banner is replaced on the first check
     * at or after five minutes, so it stays up at most about six minutes.
     */
    private static final long BANNER_EXPIRY_CHECK_INTERVAL = 60 * 1000L; // 每分钟检查一次
    /**
     * Handler and Runnable are created lazily by startBannerRefreshLoop and kept for the
     * activity's lifetime, so stopBannerRefreshLoop can remove the exact Runnable that was posted.
     */
    private Handler mBannerRefreshHandler;
    private Runnable mBannerRefreshRunnable;

    @Override
    protected void onDestroy() {
        // Teardown order: reset the main-page flag, release ads registered for this activity,
        // destroy each ad this class holds, and stop the polling loop so a pending check can't run
        // against ads that are already gone.
        super.onDestroy();
        // 重置主页标记
        TTAdManagerHolder.resetMainActivityFlag();

        // 释放本页的广告资源
        AdLifeCycleManager.getInstance().releaseAds(this);

        // 销毁Banner广告
        if (mBannerAd != null) {
            // Nulling the reference and zeroing the time makes every later expiry check (which
            // needs both set) skip this banner.
            mBannerAd.destroy();
            mBannerAd = null;
            mBannerLoadTime = 0;  // 重置加载时间
            AppLog.i("", "Banner广告已销毁");
        }
        // 销毁退出广告
        if (mExitAd != null) {
            mExitAd.destroy();
            mExitAd = null;
            AppLog.i("", "退出广告已销毁");
        }

        // 停止Banner轮换轮询
        stopBannerRefreshLoop();

        // 销毁Banner2广告
        if (mBanner2Ad != null) {
            mBanner2Ad.destroy();
            mBanner2Ad = null;
            mBanner2LoadTime = 0;  // 重置加载时间
            AppLog.i("", "Banner2广告已销毁");
        }
    }

    /**
     * onResume时检查并加载Banner
     * - 广告过期(>=5分钟)时销毁并重新加载
     * 如果用户已购买，移除Banner广告
     */
    @Override
    protected void onResume() {
        // Runs on every return to the screen, so it is where a purchase completed elsewhere takes
        // effect and where banners that expired while the screen was away are replaced.
        super.onResume();

        // 检查购买状态，如果已购买则移除Banner广告
        if (Myapp.purchaseState == 0) {
            // 购买状态为0表示已购买，移除Banner广告
            if (mBannerAd != null) {
                mBannerAd.destroy();
                mBannerAd = null;
                mBannerLoadTime = 0;
            }
            banner_container.removeAllViews();
            banner_container2.removeAllViews();
            return;
        }

        // 检查Banner是否已加载但已过期
        if (mBannerAd != null && mBannerLoadTime > 0) {
            long elapsed = System.currentTimeMillis() - mBannerLoadTime;
            if (elapsed >= BANNER_VALID_DURATION) {
                AppLog.i("", "Banner广告已过期，重新加载");
                mBannerAd.destroy();
                mBannerAd = null;
                mBannerLoadTime = 0;
                // Emptying the container matters because loadBannerAdIfNeeded only loads when the
                // container has no children.
                banner_container.removeAllViews();
            }
        }

        // 加载Banner容器
        loadBannerAdIfNeeded();

        // 补充Banner广告池
        TTAdManagerHolder.preloadBannerAdsPool(this);

        // 检查Banner2是否已过期
        if (mBanner2Ad != null && mBanner2LoadTime > 0) {
            // Same five-minute rule for the second banner; it is only emptied here, and a new one
            // is loaded later by show() or by rotation once the container is empty.
            long elapsed2 = System.currentTimeMillis() - mBanner2LoadTime;
            if (elapsed2 >= BANNER_VALID_DURATION) {
                AppLog.i("", "Banner2已过期(onResume)，销毁待重载");
                mBanner2Ad.destroy();
                mBanner2Ad = null;
                mBanner2LoadTime = 0;
                if (banner_container2 != null) {
                    banner_container2.removeAllViews();
                }
            }
        }

        // 启动Banner轮换轮询
        startBannerRefreshLoop();
    }

    /**
     * onPause时停止Banner轮换轮询
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The loop runs on the main looper and would keep firing while the screen is hidden;
        // onResume restarts it.
        stopBannerRefreshLoop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The update check, interstitial id, and optional silent sign-in run only when
        // Myapp.hw_Version is set.
        if (Myapp.hw_Version) {
            // 初始化华为JOS应用服务
            JosApps.getJosAppsClient(this, null).init();
            // The update client is kept in the public field and also handed to UpdateCallBack,
            // which receives the update-check result.
            client = JosApps.getAppUpdateClient(this);
            client.checkAppUpdate(this, new UpdateCallBack(this,client));

            // 商店版使用华为插屏广告ID
            TTAdManagerHolder.InterID = "YOUR_INTER_AD_ID";

            // Silent sign-in runs only when the "Auto" flag in the "AutoLogin" preferences is
            // true; it defaults to false.
            SharedPreferences params = getSharedPreferences("AutoLogin", Context.MODE_PRIVATE);
            if (params.getBoolean("Auto", false)) {
                silentSignIn();  //静默登录，成功后查询购买记录
            }

        }

        //动态权限列表
        permissionsList = new ArrayList<>();
        permsList = new ArrayList<>();
        titleList = new ArrayList<>();

        // Each of the three permissions at indexes 0, 1 and 2 is added to all three lists when it
        // is not yet granted, so the lists hold only what is missing.
        if (!EasyPermissions.hasPermissions(this, AppConstants.permissions[0])) {
            permissionsList.add(AppConstants.permissions[0]);
            permsList.add(AppConstants.perms[0]);
            titleList.add(AppConstants.title[0]);
        }
        if (!EasyPermissions.hasPermissions(this, AppConstants.permissions[1])) {
            permissionsList.add(AppConstants.permissions[1]);
            permsList.add(AppConstants.perms[1]);
            titleList.add(AppConstants.title[1]);
        }
        if (!EasyPermissions.hasPermissions(this, AppConstants.permissions[2])) {
            permissionsList.add(AppConstants.permissions[2]);
            permsList.add(AppConstants.perms[2]);
            titleList.add(AppConstants.title[2]);
        }

        // 绑定视图
        banner_container = findViewById(R.id.banner);
        banner_container2 = findViewById(R.id.banner2);
        type_select = findViewById(R.id.type_select);
        title = findViewById(R.id.dialog_name_view);
        item1 = findViewById(R.id.item1);
        item2 = findViewById(R.id.item2);
        grav = findViewById(R.id.grav);

        // initall must run before initDatas, because initDatas loads the image into mHotView,
        // which initall looks up.
        initall();
        initDatas();

        mHotView.setOnClickListener(new HotClickView.OnClickListener() {
            @Override
            public void OnClick(View view, HotArea area) {
                // Every hotspot tap also triggers a remote-config fetch, which may update the
                // interstitial switch for later screens.
                getRemotePara();
                // With no missing permissions, the tap goes straight to navigation. "XZ" and "ZL"
                // only relabel and show the overlay menu, while "PD" loads question type 1 from
                // the current exam table into Myapp.list before opening the practice screen.
                if (permissionsList.isEmpty()) {
                    switch (area.getAreaId()) {
                        case "KS":
                            Intent intent = new Intent(MainActivity.this, ExamActivity.class);
                            startActivity(intent);
                            break;
                        case "XZ":
                            title.setText("选择题类型选择");
                            item1.setText("单选题");
                            item2.setText("多选题");
                            type_select.setVisibility(View.VISIBLE);
                            break;
                        case "PD":
                            Myapp.list.clear();
                            Myapp.list = SQLFunction.queryType(MainActivity.this, AppConstants.exam_table, 1);
                            intent = new Intent(MainActivity.this, PracticeActivity.class);
                            intent.putExtra("title", "判断题训练");
                            startActivity(intent);
                            break;
                        case "ZL":
                            title.setText("复习类型选择");
                            item1.setText(AppConstants.exam_table + "错题集");
                            item2.setText(AppConstants.exam_table + "题库");
                            type_select.setVisibility(View.VISIBLE);
                            break;
                        case "about":
                            if (Myapp.hw_Version) {
                                startActivity(new Intent(MainActivity.this, AccountActivity.class));
                            } else {
                                startActivity(new Intent(MainActivity.this, AboutActivity.class));
                            }
                            break;
                    }
                } else {
                    // The "about" area bypasses the permission request entirely; every other area
                    // asks first.
                    if (area.getAreaId().equals("about")) {
                        if (Myapp.hw_Version) {
                            startActivity(new Intent(MainActivity.this, AccountActivity.class));
                        } else {
                            startActivity(new Intent(MainActivity.this, AboutActivity.class));
                        }
                    } else {
                        // The same area dispatch is repeated in the granted callback and in the
                        // denial dialog's negative button, so navigation always proceeds once the
                        // user grants or acknowledges.
                        new PermissionLauncher().with(MainActivity.this)
                                .granted(() -> {
                                    switch (area.getAreaId()) {
                                        case "KS":
                                            Intent intent = new Intent(MainActivity.this, ExamActivity.class);
                                            startActivity(intent);
                                            break;
                                        case "XZ":
                                            title.setText("选择题类型选择");
                                            item1.setText("单选题");
                                            item2.setText("多选题");
                                            type_select.setVisibility(View.VISIBLE);
                                            break;
                                        case "PD":
                                            Myapp.list.clear();
                                            Myapp.list = SQLFunction.queryType(MainActivity.this, AppConstants.exam_table, 1);
                                            intent = new Intent(MainActivity.this, PracticeActivity.class);
                                            intent.putExtra("title", "判断题训练");
                                            startActivity(intent);
                                            break;
                                        case "ZL":
                                            title.setText("复习类型选择");
                                            item1.setText(AppConstants.exam_table + "错题集");
                                            item2.setText(AppConstants.exam_table + "题库");
                                            type_select.setVisibility(View.VISIBLE);
                                            break;
                                        case "about":
                                            if (Myapp.hw_Version) {
                                                startActivity(new Intent(MainActivity.this, AccountActivity.class));
                                            } else {
                                                startActivity(new Intent(MainActivity.this, AboutActivity.class));
                                            }
                                            break;
                                    }
                                })
                                .denied(notGrantedList -> {
                                    // The lists are rebuilt from the denied set, so the next tap
                                    // requests only the permissions still refused. Each recognised
                                    // denied permission maps back to index 0, 1 or 2 of the
                                    // AppConstants arrays and adds a bracketed label to the
                                    // message.
                                    permissionsList.clear();
                                    permsList.clear();
                                    titleList.clear();
                                    StringBuilder message = new StringBuilder();
                                    for (int i = 0; i < notGrantedList.size(); i++) {
                                        switch (notGrantedList.get(i)) {
                                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                                permissionsList.add(AppConstants.permissions[0]);
                                                permsList.add(AppConstants.perms[0]);
                                                titleList.add(AppConstants.title[0]);
                                                message.append("[照片权限]");
                                                break;
                                            case Manifest.permission.READ_PHONE_STATE:
                                                permissionsList.add(AppConstants.permissions[1]);
                                                permsList.add(AppConstants.perms[1]);
                                                titleList.add(AppConstants.title[1]);
                                                message.append("[电话权限]");
                                                break;
                                            case Manifest.permission.ACCESS_COARSE_LOCATION:
                                                permissionsList.add(AppConstants.permissions[2]);
                                                permsList.add(AppConstants.perms[2]);
                                                titleList.add(AppConstants.title[2]);
                                                message.append("[位置权限]");
                                                break;
                                        }
                                    }
                                    // The positive button sends the user to the app's settings
                                    // page without navigating; the negative button dismisses the
                                    // dialog and continues to the tapped area anyway.
                                    AlertDialog showDlg = new AlertDialog.Builder(MainActivity.this)
                                            .setTitle("请开启以下权限")
                                            .setMessage(message + "被禁止，将导致无法更新当前省市题库和显示图文题！")
                                            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // 从权限不足转至APP权限的设置界面
                                                    PermissionLauncher.openAppDetailSettings(MainActivity.this);
                                                }
                                            })
                                            .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (area.getAreaId()) {
                                                        case "KS":
                                                            Intent intent = new Intent(MainActivity.this, ExamActivity.class);
                                                            startActivity(intent);
                                                            break;
                                                        case "XZ":
                                                            title.setText("选择题类型选择");
                                                            item1.setText("单选题");
                                                            item2.setText("多选题");
                                                            type_select.setVisibility(View.VISIBLE);
                                                            break;
                                                        case "PD":
                                                            Myapp.list.clear();
                                                            Myapp.list = SQLFunction.queryType(MainActivity.this, AppConstants.exam_table, 1);
                                                            intent = new Intent(MainActivity.this, PracticeActivity.class);
                                                            intent.putExtra("title", "判断题训练");
                                                            startActivity(intent);
                                                            break;
                                                        case "ZL":
                                                            title.setText("复习类型选择");
                                                            item1.setText(AppConstants.exam_table + "错题集");
                                                            item2.setText(AppConstants.exam_table + "题库");
                                                            type_select.setVisibility(View.VISIBLE);
                                                            break;
                                                        case "about":
                                                            if (Myapp.hw_Version) {
                                                                startActivity(new Intent(MainActivity.this, AccountActivity.class));
                                                            } else {
                                                                startActivity(new Intent(MainActivity.this, AboutActivity.class));
                                                            }
                                                            break;
                                                    }
                                                    dialog.dismiss();
                                                }
                                            })
                                            .create();

                                    showDlg.show();
                                })
                                .request(permissionsList.toArray(new String[0]), titleList.toArray(new String[0]), permsList.toArray(new String[0]));
                    }

                }
            }
        });

        // Called in onCreate so that dialog_exit already exists when onBackPressed first runs.
        creatExitDialog();

        // 延迟预加载Banner广告池
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            TTAdManagerHolder.preloadBannerAdsPool(this);
        }, 500);
    }

    /**
     * Scaling and moving are switched off so the hotspot areas keep the positions defined for the
     * fixed image.
     */
    void initall() {
        mHotView = findViewById(R.id.a_main_hotview);
        mHotView.setCanScale(false);
        mHotView.setCanMove(false);
    }

    /**
     * Loads the home image and its area definitions from the assets "main_final.png" and
     * "main.xml". A failure is only printed, leaving the hotspot view without content, and both
     * streams are passed to FileUtils.closeInputStream in the finally block whether or not opening
     * succeeded.
     */
    protected void initDatas() {
        InputStream xmlImageFile = null;
        InputStream imageFile = null;
        try {
            imageFile = getResources().getAssets().open("main_final.png");
            xmlImageFile = getResources().getAssets().open("main.xml");
            mHotView.setImageBitmap(xmlImageFile, imageFile, (short) 3);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeInputStream(xmlImageFile);
            FileUtils.closeInputStream(imageFile);
        }
    }

    /**
     * Click handler for the overlay and its two items. The view id picks the control, and for
     * items the current title text picks the action, so the texts set by the hotspot handler must
     * match these case labels exactly.
     */
    public void select(View view) {
        switch (view.getId()) {
            case R.id.type_select:
                // A tap on the overlay background closes it only while one of the two menu titles
                // is shown.
                if ("选择题类型选择".equals(title.getText()) || "复习类型选择".equals(title.getText())) {
                    type_select.setVisibility(View.GONE);
                }
                break;
            case R.id.item1:
                // item1 either loads single-choice questions (type 2) and opens practice, selects
                // the passenger exam table and calls show(), or loads the "<table>错题集" table. An
                // empty wrong-question table shows an error toast instead of opening practice.
                switch (title.getText().toString()) {
                    case "选择题类型选择":
                        Intent intent = new Intent(MainActivity.this, PracticeActivity.class);
                        Myapp.list.clear();
                        Myapp.list = SQLFunction.queryType(MainActivity.this, AppConstants.exam_table, 2);
                        intent.putExtra("title", "单选题训练");
                        type_select.setVisibility(View.GONE);
                        startActivity(intent);
                        break;
                    case "考试类型选择":
                        AppConstants.exam_table = "客运从业资格";
                        show();
                        break;
                    case "复习类型选择":
                        Myapp.list.clear();
                        Myapp.list = SQLFunction.queryAll(MainActivity.this, AppConstants.exam_table + "错题集");
                        if (!Myapp.list.isEmpty()) {
                            intent = new Intent(MainActivity.this, PracticeActivity.class);
                            intent.putExtra("title", AppConstants.exam_table + "错题集");
                            startActivity(intent);
                        } else {
                            Toasty.error(MainActivity.this, "请在模拟考试后浏览错题或题型测试中，点亮题目右上角星标先进行收藏！").show();
                        }
                        break;
                }
                break;
            case R.id.item2:
                // item2 mirrors item1: multiple-choice questions are type 3, the exam choice
                // selects the freight table, and the review choice opens ZlActivity without
                // loading any list first.
                switch (title.getText().toString()) {
                    case "选择题类型选择":
                        Intent intent = new Intent(MainActivity.this, PracticeActivity.class);
                        Myapp.list.clear();
                        Myapp.list = SQLFunction.queryType(MainActivity.this, AppConstants.exam_table, 3);
                        intent.putExtra("title", "多选题训练");
                        type_select.setVisibility(View.GONE);
                        startActivity(intent);
                        break;
                    case "考试类型选择":
                        AppConstants.exam_table = "货运从业资格";
                        show();
                        break;
                    case "复习类型选择":
                        intent = new Intent(MainActivity.this, ZlActivity.class);
                        startActivity(intent);
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 防止重复弹出退出对话框
        if (dialog_exit.isShowing()) {
            return;
        }
        // The ad is reloaded into the emptied container each time the dialog opens.
        add_exitAD();
        if (dialog_exit.getWindow() != null) {
            Window win = dialog_exit.getWindow();
            DisplayMetrics d = getResources().getDisplayMetrics(); // 获取屏幕宽、高用
            // The dialog takes 80% of the screen width and wraps its height; for a 1080-pixel-wide
            // screen that is (int)(1080 * 0.8) = 864 pixels.
            win.setLayout((int) (d.widthPixels * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
            win.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            win.setWindowAnimations(R.style.DialogAnimation);
            WindowManager.LayoutParams lp = win.getAttributes();
            // dimAmount only darkens the screen behind the dialog because FLAG_DIM_BEHIND is also
            // set.
            lp.dimAmount = 0.6F;
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            win.setAttributes(lp);
        }
        dialog_exit.show();
    }

    /**
     * Clears the previous exit ad's views, then fills the container from the exit ad cache. On
     * success the ad is stored in mExitAd so onDestroy can destroy it; a failure is only logged
     * and the dialog opens without an ad.
     */
    void add_exitAD() {
        // 清除旧的广告
        exit_container.removeAllViews();
        // 从缓存加载退出广告
        TTAdManagerHolder.loadExitFromCache(this, exit_container,
                new TTAdManagerHolder.ExitAdCallback() {
                    @Override
                    public void onExitLoaded(TTNativeExpressAd ad) {
                        mExitAd = ad;  // 保存引用
                        AppLog.i("", "退出广告加载成功（缓存命中）");
                    }

                    @Override
                    public void onExitFailed(int code, String message) {
                        AppLog.e("", "退出广告加载失败: " + message);
                    }
                });

    }

    /**
     * Set only in the update-check branch of onCreate; it stays null otherwise.
     */
    public AppUpdateClient client;

    /**
     * Builds the exit dialog once, because of the null check, with setCancelable(false) so only
     * its two buttons close it.
     */
    void creatExitDialog() {
        if (dialog_exit == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyDialog);
            builder.setCancelable(false);
            View vd = View.inflate(MainActivity.this, R.layout.dialog_exit, null);
            exit_container = vd.findViewById(R.id.ad);
            TextView exit = vd.findViewById(R.id.exit);
            TextView cancel = vd.findViewById(R.id.cancel);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //退出
                    dialog_exit.dismiss();
                    // The exit button dismisses the dialog, clears the field, then finishes every
                    // non-null activity in Myapp.activitys, this one included.
                    dialog_exit = null;
                    for (Activity activity : Myapp.activitys) {
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel also empties the ad container, so the next back press starts from an
                    // empty container.
                    dialog_exit.dismiss();
                    exit_container.removeAllViews();
                }
            });
            builder.setView(vd);
            dialog_exit = builder.create();
        }

        // 延迟预加载退出广告池
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            TTAdManagerHolder.preloadExitAdsPool(this);
        }, 500);
    }

    /**
     * Opens RuleActivity on the bundled privacy-rule page, flagging it with "privateRule" = true.
     */
    public void goPrivate(View view) {
        Intent intent = new Intent(this, RuleActivity.class);
        intent.putExtra("privateRule", true);
        intent.putExtra("url", "file:////android_asset/privateRule.html");
        startActivity(intent);
    }

    /**
     * Runs after an exam type is chosen: closes the menu, fills the second banner from the cache
     * only if it is empty, and confirms the selected table in a toast.
     */
    private void show() {
        type_select.setVisibility(View.GONE);
        // 加载Banner容器2广告（从预加载的缓存池）
        if (banner_container2 != null && banner_container2.getChildCount() == 0) {
            TTAdManagerHolder.loadBannerFromCache(this, banner_container2,
                    new TTAdManagerHolder.BannerAdCallback() {
                        @Override
                        public void onBannerLoaded(TTNativeExpressAd ad) {
                            mBanner2Ad = ad;  // 保存引用
                            // The load time starts the five-minute lifetime that onResume and
                            // rotateExpiredBanners check for this banner.
                            mBanner2LoadTime = System.currentTimeMillis();  // 记录加载时间
                            AppLog.i("", "Banner2加载成功（缓存命中）");
                        }

                        @Override
                        public void onBannerFailed(int code, String message) {
                            AppLog.e("", "Banner2加载失败: " + message);
                        }
                    });
        }
        Toasty.success(this, "考试类型:" + AppConstants.exam_table).show();
    }

    // ==================== Banner轮换定时器 ====================

    /**
     * 启动Banner轮换轮询
     * 每60秒检查一次Banner是否过期，过期则自动销毁并重新加载
     */
    private void startBannerRefreshLoop() {
        if (mBannerRefreshHandler == null) {
            mBannerRefreshHandler = new Handler(Looper.getMainLooper());
        }
        if (mBannerRefreshRunnable == null) {
            mBannerRefreshRunnable = new Runnable() {
                @Override
                public void run() {
                    rotateExpiredBanners();
                    // The re-post happens after the check, so a rotation that loads a new banner
                    // does not shift the 60-second cadence.
                    if (mBannerRefreshHandler != null && mBannerRefreshRunnable != null) {
                        mBannerRefreshHandler.postDelayed(mBannerRefreshRunnable, BANNER_EXPIRY_CHECK_INTERVAL);
                    }
                }
            };
        }
        // 先移除已有的再启动，防止重复
        mBannerRefreshHandler.removeCallbacks(mBannerRefreshRunnable);
        mBannerRefreshHandler.postDelayed(mBannerRefreshRunnable, BANNER_EXPIRY_CHECK_INTERVAL);
    }

    /**
     * 停止Banner轮换轮询
     */
    private void stopBannerRefreshLoop() {
        // Removing the callbacks drops the pending post; because the Runnable only re-posts from
        // inside run(), the loop ends here until startBannerRefreshLoop posts it again.
        if (mBannerRefreshHandler != null && mBannerRefreshRunnable != null) {
            mBannerRefreshHandler.removeCallbacks(mBannerRefreshRunnable);
        }
    }

    /**
     * 检查Banner/Banner2是否过期，过期则销毁旧广告并加载新广告
     * 每个Banner独立判断，不互相影响
     */
    private void rotateExpiredBanners() {
        // 已购买用户跳过
        if (Myapp.purchaseState == 0) return;

        // One timestamp serves both checks so both banners are judged against the same moment.
        long now = System.currentTimeMillis();

        // 检查Banner1
        if (mBannerAd != null && mBannerLoadTime > 0) {
            long elapsed = now - mBannerLoadTime;
            if (elapsed >= BANNER_VALID_DURATION) {
                AppLog.i("", "Banner1已过期，自动轮换");
                // 先销毁旧广告，再加载新广告
                mBannerAd.destroy();
                mBannerAd = null;
                mBannerLoadTime = 0;
                if (banner_container != null) {
                    banner_container.removeAllViews();
                }
                loadBannerAdIfNeeded();
            }
        }

        // 检查Banner2
        if (mBanner2Ad != null && mBanner2LoadTime > 0) {
            long elapsed2 = now - mBanner2LoadTime;
            if (elapsed2 >= BANNER_VALID_DURATION) {
                AppLog.i("", "Banner2已过期，自动轮换");
                // 先销毁旧广告，再加载新广告
                mBanner2Ad.destroy();
                mBanner2Ad = null;
                mBanner2LoadTime = 0;
                if (banner_container2 != null) {
                    banner_container2.removeAllViews();
                }
                // Unlike onResume, rotation reloads the second banner right away instead of
                // waiting for show().
                loadBanner2IfNeeded();
            }
        }
    }

    /**
     * 单独加载Banner2
     */
    private void loadBanner2IfNeeded() {
        // Same load path as show() for the second banner, without hiding the menu or showing the
        // toast.
        if (Myapp.purchaseState == 0) return;
        if (banner_container2 != null && banner_container2.getChildCount() == 0) {
            TTAdManagerHolder.loadBannerFromCache(this, banner_container2,
                    new TTAdManagerHolder.BannerAdCallback() {
                        @Override
                        public void onBannerLoaded(TTNativeExpressAd ad) {
                            mBanner2Ad = ad;
                            mBanner2LoadTime = System.currentTimeMillis();
                            AppLog.i("", "Banner2加载成功（缓存命中）");
                        }

                        @Override
                        public void onBannerFailed(int code, String message) {
                            AppLog.e("", "Banner2加载失败: " + message);
                        }
                    });
        }
    }

    // 加载Banner广告（容器为空时从缓存池加载）
    private void loadBannerAdIfNeeded() {
        // Loads only when the user is not marked as purchased and the container is empty. The
        // reference and load time are set only on success; after a failure the expiry checks skip
        // this banner and the next onResume tries again while the container stays empty.
        if (Myapp.purchaseState == 0) return;
        // 检查容器是否为空
        if (banner_container != null && banner_container.getChildCount() == 0) {
            AppLog.i("", "Banner容器为空，从缓存池加载广告");
            TTAdManagerHolder.loadBannerFromCache(this, banner_container,
                    new TTAdManagerHolder.BannerAdCallback() {
                        @Override
                        public void onBannerLoaded(TTNativeExpressAd ad) {
                            mBannerAd = ad;  // 保存引用
                            mBannerLoadTime = System.currentTimeMillis();  // 记录加载时间
                            AppLog.i("", "横幅广告加载成功（缓存命中）");
                        }

                        @Override
                        public void onBannerFailed(int code, String message) {
                            AppLog.e("", "横幅广告加载失败: " + message);
                        }
                    });
        }
    }

    // ==================== 静默登录方法 ====================
    private void silentSignIn() {
        // Requests an ID token and an access token without showing UI. On success the account is
        // stored in Myapp, the token is marked valid and the owned-purchase query runs; a failure
        // is ignored, so the user stays signed out.
        Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.getService(this,
                new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setIdToken().setAccessToken().createParams()).silentSignIn();
        authHuaweiIdTask.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId authHuaweiId) {
                AppLog.i("静默登录", "silentSignIn success");
                Myapp.HuaweiAccount = authHuaweiId;
                Myapp.tokenId_valid = true;
                hasPurchase();
            }
        });
        authHuaweiIdTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        });
    }


    /**
     * Asks for owned non-consumable purchases. The result arrives asynchronously, so a banner
     * already shown stays until the next onResume or rotation sees the updated purchaseState.
     */
    void hasPurchase() {
        OwnedPurchasesReq arg = new OwnedPurchasesReq();
        arg.setPriceType(IapClient.PriceType.IN_APP_NONCONSUMABLE);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(this).obtainOwnedPurchases(arg);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // Obtain the execution result.
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        // Only entries whose data text contains the product label "捐赠--去广告" are
                        // checked. The signature is read at the same index i, so the data list and
                        // the signature list are expected to line up.
                        if (inAppPurchaseData.contains("捐赠--去广告")) {
                            // Verify the signature by yourself.
                            boolean re = CipherUtil.doCheck(inAppPurchaseData, result.getInAppSignature().get(i), Key.getPublicKey());
                            AppLog.e("校验结果", re + "");
                            if (re) {
                                try {
                                    // The parsed purchase state is stored, and the loop stops at
                                    // the first entry that verifies and parses. A JSON parse
                                    // failure leaves Myapp.purchaseState unchanged and the loop
                                    // moves on.
                                    Myapp.purchaseState = new InAppPurchaseData(inAppPurchaseData).getPurchaseState();
                                    AppLog.e("购买状态", Myapp.purchaseState + "");
                                      // This break ends the for loop, not a switch, so later
                                      // purchases are not examined.
                                      break;
                                } catch (JSONException e) {
                                }
                            }
                        }
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only IapApiException failures log a status code; other failures are dropped and
                // purchaseState keeps its previous value.
                if (e instanceof IapApiException) {
                    IapApiException iapApiException = (IapApiException) e;
                    iapApiException.getStatus();
                    AppLog.e("异常结果", iapApiException.getStatusCode() + "");
                }
            }
        });
    }

    /**
     * Fetches remote config on each hotspot tap. Only "offInterAD" is read; a failed fetch leaves
     * TTAdManagerHolder.hasInterAD as it was, and the try block catches only exceptions thrown
     * while setting up the request.
     */
    void getRemotePara() {
        // 获取Agconnect服务的实例。
        AGConnectConfig config = AGConnectConfig.getInstance();
        try {
            // 拉取配置，10s内使用缓存，不发送网络请求。10s后发送网络请求。
            config.fetch(10).addOnSuccessListener(new OnSuccessListener<ConfigValues>() {
                @Override
                public void onSuccess(ConfigValues configValues) {
                    boolean offInterAD = configValues.getValueAsBoolean("offInterAD");
                    TTAdManagerHolder.hasInterAD = !offInterAD;  // 转换：远程true→hasInterAD=false(关闭)，远程false→hasInterAD=true(开启)
                    AppLog.i("", "远程配置: hasInterAD=" + TTAdManagerHolder.hasInterAD + " (offInterAD=" + offInterAD + ")");
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // 拉取失败。
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
