/*
 * Coordinates one ad SDK for the whole app through static state and static methods only. doInit
 * must succeed before start; start brings the SDK up asynchronously, and its success callback
 * loads the splash ad. Every splash outcome (closed, failed, timed out, skipped) ends in
 * startMainActivity, which a flag keeps to a single launch. The first successful splash impression
 * starts a staged, once-only preload chain: banner, then exit, then feed, each 800 ms apart.
 * Banner, exit and feed ads are served from small time-limited caches of pre-rendered ads, each
 * refilled by a main-thread post after use. Full-screen ads have a 15-minute cool-down, a
 * 30-minute single-slot cache and a 6-second timeout that guarantees the caller's follow-up action
 * runs exactly once.
 */
package com.alneren.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.mediation.IMediationPreloadRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.MediationPreloadRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo;
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfigUserInfoForSegment;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.alneren.mytools.AppConstants;
import com.alneren.mytools.Tools;
import com.alneren.mytools.UIUtils;
import com.alneren.transport.MainActivity;
import com.alneren.transport.Myapp;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/*
* TTAdManagerHolder 类中统一管理
* 1.开屏广告
* 2.横幅广告 3.信息流广告 4.退出广告
* 5.全屏广告
* 初始化穿山甲SDK（聚合），开屏展示成功后跳转 MainActivity
 */
public class TTAdManagerHolder {

    private static final String TAG = "TTAdManagerHolder";
    /**
     * 5 * 60 * 1000 = 300000 ms. A cached feed ad whose timestamp is 300000 ms old or more is
     * discarded instead of shown, both in getCachedFeedAd and in loadFeedAdWithCallback.
     */
    public static final long FEED_VALID_DURATION = 5 * 60 * 1000L; // 5分钟有效期
    static final String TT_APPID = "YOUR_TT_APP_ID";            // 穿山甲
    static final String KS_APPID = "YOUR_KS_APP_ID";      // 快手
    static final String GDT_APPID = "YOUR_GDT_APP_ID";           // 广点通
    static final String KS_SplashID = "";        // 快手
    static final String GDT_SplashID = "6091715773960847";   // 广点通

    /**
     * Passed as the timeout argument of loadSplashAd, so the splash request is bounded by 5000 ms.
     * Every failure callback below still routes to startMainActivity.
     */
    private static final int SPLASH_REQUEST_TIMEOUT_MS = 5000;   // 开屏拉取超时

    /**
     * sInit is set only after TTAdSdk.init returns without throwing. sStart is set once start()
     * has issued TTAdSdk.start and is cleared again in its fail callback, so a later start()
     * retries the SDK start.
     */
    private static boolean sInit, sStart;
    /**
     * When true, showSplashAd ignores the rendered splash ad it was given and hands the whole
     * splash to SplashCardManager instead.
     */
    public static boolean ENABLE_SPLASH_CARD = false;

    /**
     * Set in the start success callback and cleared on failure. isReady() also asks the SDK
     * itself, so both must agree before any preload or full-screen load proceeds.
     */
    private static boolean sReady;
    // 防止重复启动 MainActivity
    private static volatile boolean sMainActivityStarted = false;
    static final String TT_SplashID = "887336517";    // 穿山甲开屏广告位

    static final String SplashID          = "887624409"; // 非HW
    static final String SplashID_HW       = "887624409"; // HW


    static final String BannerID_HW = "947129436";   // 横幅(HW)
    /**
     * Checked by loadBannerAd, loadBannerFromCache, preloadBannerAdsPool and
     * preloadBannerAdsWithSDK. While false, the two load methods report code -1 to their callback
     * and the preload methods just return.
     */
    public static boolean hasBannerAD = true;   // 横幅广告开关(默认开)
    /**
     * Target size of the local pre-rendered banner pool. preloadBannerAdsPool issues
     * BANNER_CACHE_SIZE minus the valid count in loads; with one fresh ad queued that is 2 - 1 = 1
     * load.
     */
    private static final int BANNER_CACHE_SIZE = 2;        // 缓存池大小
    /**
     * 60000 ms. A banner rendered at time t is usable while now - t < 60000. At exactly 60000 ms
     * both countValidBannerAdsLocked (>=) and loadBannerFromCache (<) treat it as expired.
     */
    private static final long BANNER_VALID_DURATION = 60 * 1000L;  // 缓存有效期（1分钟）
    /**
     * FIFO queue, so poll() always hands out the oldest rendered banner first. Guarded by
     * sCacheLock, and each entry is expected to have a matching timestamp in sBannerLoadTime.
     */
    private static final Queue<TTNativeExpressAd> sBannerCache = new LinkedList<>();
    /**
     * Render-success time of each queued banner, keyed by the ad object. An ad with no entry here
     * is treated as expired by both the cleanup and the take path.
     */
    private static final Map<TTNativeExpressAd, Long> sBannerLoadTime = new HashMap<>();
    /**
     * Single monitor for the banner queue, its timestamps and the refill round counters. The
     * render callbacks and the take path both synchronize on it.
     */
    private static final Object sCacheLock = new Object();
    /**
     * True from the start of a refill round until checkRefillingComplete ends it. Any
     * preloadBannerAdsPool call that arrives meanwhile returns without loading.
     */
    private static volatile boolean sRefilling = false;
    /**
     * Number of load attempts in the current round that have finished, whether they failed or
     * succeeded. Reset to 0 both when a round starts and when it ends.
     */
    private static volatile int sRefillingCount = 0;
    /**
     * The number of loads the current refill round requested.
     */
    private static volatile int sRefillingNeeded = 0;

    /**
     * The only banner slot ID used: both branches on hw_Version in the banner code pick this
     * constant.
     */
    static final String BannerID = "947129436"; // 横幅
    static final String FeedID_HW = "103385996"; // 信息流(HW)
    static final String FeedID = "103385996"; // 信息流

    // 信息流广告缓存相关
    private static final int FEED_CACHE_SIZE = 1;                    // 缓存池大小（只预加载1个）
    /**
     * Defaults to off. While false, loadFeedAd reports -1 with "广告已关闭", and preloadFeedAdsWithSDK,
     * preloadFeedAdsWithRenderCache and refillFeedCache return without loading.
     */
    public static boolean hasFeedAD = false;                         // 信息流开关(默认关)
    /**
     * Queue of preloaded feed ads guarded by sFeedCacheLock. Each insert trims it back to
     * FEED_CACHE_SIZE by dropping the oldest entry.
     */
    private static final Queue<TTFeedAd> sFeedCache = new LinkedList<>();
    /**
     * Insert time of each queued feed ad. The take paths treat a missing entry as expired or
     * skipped.
     */
    private static final Map<TTFeedAd, Long> sFeedLoadTime = new HashMap<>();
    // 预渲染视图缓存
    private static final Map<TTFeedAd, View> sFeedRenderedViews = new HashMap<>();
    /**
     * Feed ads whose express render succeeded during preload. showFeedAd uses membership as a
     * second-tier hint when no view was stored for the ad in sFeedRenderedViews.
     */
    private static final Set<TTFeedAd> sFeedRenderedAds = new HashSet<>();
    /**
     * True while a feed preload round is outstanding. It is cleared on load error, on an empty
     * result, or once every ad in the batch has reported a render result.
     */
    private static volatile boolean sFeedRefilling = false;
    /**
     * Counts render results (success or failure) for the current feed batch. Compared against the
     * batch size to decide when the round is over.
     */
    private static volatile int sFeedRefillingCount = 0;
    /**
     * Guards sFeedCache, sFeedLoadTime and the feed refill flags. sFeedRenderedViews additionally
     * synchronizes on the map itself.
     */
    private static final Object sFeedCacheLock = new Object();


    /*退出广告*/
    static final String ExitID = "947129465"; // 退出
    static final String ExitID_HW = "947129465"; // 退出(HW)
    /**
     * Checked by loadExitAd, loadExitFromCache, preloadExitAdsPool and preloadExitAdsWithSDK.
     * While false, the load methods report -1 to the callback and the preloads return.
     */
    public static boolean hasExitAD = true;   // 退出广告开关(默认开)
    // 退出广告缓存池相关
    private static final int EXIT_CACHE_SIZE = 1;                    // 缓存池大小
    /**
     * 600000 ms. Only loadExitFromCache applies this limit; preloadExitAdsPool counts every queued
     * exit ad, stale or not, when deciding whether to load.
     */
    private static final long EXIT_VALID_DURATION = 10 * 60 * 1000L;      // 退出广告缓存有效期 10 分钟
    // 限制退出 Dialog 内嵌广告容器的最大高度
    private static final int EXIT_AD_MAX_HEIGHT_DP = 200;
    /**
     * FIFO pool of pre-rendered exit ads, guarded by sExitCacheLock. Entries are added only from a
     * render-success callback.
     */
    private static final Queue<TTNativeExpressAd> sExitCache = new LinkedList<>();
    /**
     * Render-success time per queued exit ad. loadExitFromCache reads it to reject entries 600000
     * ms old or more.
     */
    private static final java.util.Map<TTNativeExpressAd, Long> sExitLoadTime = new java.util.HashMap<>();
    private static final Object sExitCacheLock = new Object();
    /**
     * Blocks overlapping exit refill rounds. Set under sExitCacheLock in preloadExitAdsPool and
     * cleared by checkExitRefillingComplete or by the early "already full" return.
     */
    private static volatile boolean sExitRefilling = false;
    private static volatile int sExitRefillingCount = 0;




    /**
     * Each load method calls this and then creates a fresh TTAdNative bound to its own context, so
     * no TTAdNative is kept between calls.
     */
    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    /**
     * Both conditions are required: sReady is this class's record of a successful start callback,
     * and TTAdSdk.isSdkReady() is the SDK's own view.
     */
    public static boolean isReady() {
        return sReady && TTAdSdk.isSdkReady();
    }

    public static boolean isInited() {
        return sInit;
    }

    // 初始化广告（只初始化配置，不启动）
    public static void doInit(Context context) {
        // 如果已经初始化过，直接返回
        if (sInit) {
            // A repeated doInit is a no-op, so the config from buildConfig is applied at most once
            // per process.
            AdLog.i(TAG, "SDK配置已经初始化过了");
            return;
        }

        // If init throws, sInit stays false. A later start() then skips every ad and opens
        // MainActivity, and the next doInit call tries init again.
        try {
            TTAdSdk.init(context, buildConfig());
            sInit = true;
            AdLog.i(TAG, "SDK配置初始化成功（未启动，等待start调用）");
        } catch (Exception e) {
            AdLog.e(TAG, "SDK配置初始化失败: " + e.getMessage(), e);
        }
    }

    // 启动广告SDK，加载并显示开屏广告
    // 启动成功后，加载开屏广告，渲染成功后立即显示，关闭后跳转主页面
    public static void start(final Context context, final ViewGroup container) {
        // start() before a successful doInit never reaches the SDK; the user goes straight to the
        // main screen.
        if (!sInit) {
            AdLog.w(TAG, "未初始化就调用 start，跳过广告，直接进主页");
            startMainActivity(context);
            return;
        }
        // 正式启动SDK（异步）
        if (!sStart) {
            // Asynchronous: success() or fail() arrives later, and only success() proceeds to the
            // splash load.
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    // Marks the SDK usable, which also unblocks every preload gated by isReady().
                    sReady = true;
                    AdLog.i(TAG, "穿山甲SDK启动成功，SDK状态: " + TTAdSdk.isSdkReady());

                    // 启动成功后，立即加载并显示开屏广告
                    loadSplashAd(context, container);
                }

                @Override
                public void fail(int code, String msg) {
                    // Clearing sStart makes the next start() call TTAdSdk.start again instead of
                    // going straight to loadSplashAd.
                    sStart = false;
                    sReady = false;
                    AdLog.e(TAG, "穿山甲SDK启动失败, code: " + code + ", msg: " + msg);
                    // 启动失败也直接进入主页面
                    startMainActivity(context);
                }
            });
            // Set as soon as the asynchronous start is issued, not in the callback, so a second
            // start() made before the callbacks arrive takes the else branch.
            sStart = true;
        } else {
            // SDK已启动，直接加载并显示开屏广告
            loadSplashAd(context, container);
        }
    }

    // 启动主页面
    public static void startMainActivity(Context context) {
        // 防止重复启动 MainActivity
        if (sMainActivityStarted) {
            // A second launch request does not start another MainActivity. It still finishes the
            // calling Activity, so the splash screen does not stay on the back stack.
            AdLog.w(TAG, "MainActivity已经启动，跳过重复跳转");
            // 确保当前Activity关闭
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
            return;
        }

        // Set before startActivity and cleared only by resetMainActivityFlag, so within one
        // process only the first caller among the splash callbacks opens MainActivity.
        sMainActivityStarted = true;
        // NEW_TASK together with CLEAR_TASK clears the existing task, so MainActivity becomes its
        // root and Back does not return to the splash screen. NEW_TASK also allows a non-Activity
        // context to start it.
        Intent intent = new Intent(context, MainActivity.class);
        // 清除 Activity 栈
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP | 
                       android.content.Intent.FLAG_ACTIVITY_NEW_TASK |
                       android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // Only an Activity context can be finished. With an application context the caller keeps
        // its own screen.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    // 重置 MainActivity 启动标志
    public static void resetMainActivityFlag() {
        // Must be called before startMainActivity can launch MainActivity again in the same
        // process. Until then, every call only finishes the calling Activity.
        sMainActivityStarted = false;
    }


    // 拼装SDK配置
    private static TTAdConfig buildConfig() {
        // Mediation is turned on and multi-process support is declared. The privacy switches come
        // from getTTCustomController, so a change to data collection belongs there rather than
        // here.
        TTAdConfig.Builder builder = new TTAdConfig.Builder()
                .appId(TT_APPID)
                .appName(AppConstants.app_name)
                .useMediation(true)
                .debug(false)
                .themeStatus(0)
                .supportMultiProcess(true);
        
        // 合规信息
        builder.customController(getTTCustomController());
        return builder.build();
    }



    /**
     * 设置自定义分群接口
     *
     * @return 分群信息
     */
    private static MediationConfigUserInfoForSegment getUserInfoForSegment() {
        // Builds a new segment object from fixed literals on each call; nothing in it depends on
        // the current user or device.
        MediationConfigUserInfoForSegment userInfo = new MediationConfigUserInfoForSegment();
        //用户id
        userInfo.setUserId("msdk-demo");
        // 用户性别
        userInfo.setGender("male");
        //用户渠道
        userInfo.setChannel("msdk-channel");

        //二级渠道
        userInfo.setSubChannel("msdk-sub-channel");
        //用户年龄
        userInfo.setAge(999);
        //用户价值分组
        userInfo.setUserValueGroup("msdk-demo-user-value-group");

        //自定义扩展字段
        Map<String, String> customInfo = new HashMap<>();
        customInfo.put("aaaa", "test111");
        customInfo.put("bbbb", "test222");
        userInfo.setCustomInfos(customInfo);

        return userInfo;
    }

    private static TTCustomController getTTCustomController() {
        // Anonymous controller through which the SDK asks what it may use. Each boolean override
        // answers one capability. The overrides that return super keep the base class behaviour
        // unchanged.
        return new TTCustomController() {

            /**
             * 隐私配置：关闭应用列表采集
             */
            @Override
            public Map<String, Object> userPrivacyConfig() {
                Map<String, Object> config = new HashMap<>();
                //关闭应用列表参数，Pangle SDK 不再采集设备上安装的应用列表
                config.put("mcod", "0");
                return config;
            }

            @Override
            public boolean alist() {
                return false;
            }

            /**
             * 是否允许SDK主动使用地理位置信息
             */
            @Override
            public boolean isCanUseLocation() {
                return true;
            }

            /**
             * 是否允许SDK主动使用ACCESS_WIFI_STATE权限获取wifi信息
             */
            @Override
            public boolean isCanUseWifiState() {
                return true;
            }


            /**
             * 是否允许SDK主动使用WRITE_EXTERNAL_STORAGE权限
             */
            @Override
            public boolean isCanUseWriteExternal() {
                return true;
            }

            /**
             * 是否允许SDK主动使用READ_PHONE_STATE权限
             */
            @Override
            public boolean isCanUsePhoneState() {
                return true;
            }

            /**
             * 是否允许SDK主动使用RECORD_AUDIO权限
             */
            @Override
            public boolean isCanUsePermissionRecordAudio() {
                // Defers to the TTCustomController default rather than fixing a value as the
                // neighbouring permission methods do.
                return super.isCanUsePermissionRecordAudio();
            }

            /**
             * 是否允许SDK主动使用ANDROID_ID
             */
            @Override
            public boolean isCanUseAndroidId() {
                return true;
            }

            @Override
            public String getAndroidId() {
                return super.getAndroidId();
            }

            @Override
            public String getDevOaid() {
                return super.getDevOaid();
            }

            @Override
            public String getMacAddress() {
                return super.getMacAddress();
            }

            /**
             * MediationPrivacyConfig 隐私设置
             */
            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                // Returned fresh on each call. It reports personalised ads as not limited and
                // programmatic recommendation as enabled.
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        return false;
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return true;
                    }

                };
            }

        };
    }




    //加载并显示开屏广告
    private static void loadSplashAd(final Context context, final ViewGroup container) {
        // Called only from start(), either from the SDK start success callback or directly once
        // sStart is already set.
        AdLog.i(TAG, "【开屏广告】开始加载广告");
        // Full-screen size in pixels is given as the image size. The same size converted by
        // UIUtils.px2dip is given as the express view size, so the ad is requested for the whole
        // screen.
        int width = UIUtils.getScreenWidthInPx(context);
        int height = UIUtils.getScreenHeightInPx(context);
        float WidthInDip = UIUtils.px2dip(context, width);
        float HeightInDip = UIUtils.px2dip(context, height);
        
        AdSlot adSlot;
        // Both branches build the same slot: the same SplashID and the same GDT_SplashID fallback
        // request. The hw_Version branch only routes those values through local variables.
        if (Myapp.hw_Version){
            // 华为版本：穿山甲开屏广告位，广点通预设置
            String splashAdId = SplashID;
            String mediationName;
            String mediationAppId;
            String mediationKey;

                mediationName = "gdt";
            mediationAppId = GDT_APPID;
            mediationKey = GDT_SplashID;

                // MediationSplashRequestInfo is created as an anonymous subclass with an empty
                // body. Its four arguments are the mediation name, slot key, app ID and an empty
                // string, in that order.
                adSlot = new AdSlot.Builder()
                        .setCodeId(splashAdId)
                        .setImageAcceptedSize(width, height)
                        .setExpressViewAcceptedSize(WidthInDip, HeightInDip)
                        .setMediationAdSlot(new MediationAdSlot.Builder()
                                .setMuted(true)
                                .setSplashPreLoad(true)
                                .setSplashShakeButton(true)
                                .setMediationSplashRequestInfo(new MediationSplashRequestInfo(mediationName, mediationKey, mediationAppId, "") {
                                })
                                .build())
                        .build();
        }else {
            // 非华为版本：穿山甲开屏广告位，广点通预设置
            String splashAdId = SplashID;
            adSlot = new AdSlot.Builder()
                    .setCodeId(splashAdId)
                    .setImageAcceptedSize(width, height)
                    .setExpressViewAcceptedSize(WidthInDip, HeightInDip)
                    .setMediationAdSlot(new MediationAdSlot.Builder()
                            .setMuted(true)
                            .setSplashPreLoad(true)
                            .setSplashShakeButton(true)
                            .setMediationSplashRequestInfo(new MediationSplashRequestInfo("gdt", GDT_SplashID, GDT_APPID, ""){})
                            .build())
                    .build();
        }

        // A new TTAdNative bound to the splash context, so the SDK callbacks below hold that
        // context until the request finishes.
        TTAdNative ttAdNative = get().createAdNative(context);
        // 加载开屏广告
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            // 广告渲染成功回调 - 在此方法中显示广告
            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                // The splash is shown only here, after rendering succeeds. onSplashLoadSuccess
                // merely logs, so a loaded but unrendered ad never reaches the container.
                AdLog.i(TAG, "【开屏广告】渲染成功");
                showSplashAd(ad, context, container);
            }

            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                AdLog.i(TAG, "【开屏广告】加载成功");
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                AdLog.e(TAG, "【开屏广告】加载失败: code=" + csjAdError.getCode() + ", msg=" + csjAdError.getMsg());

                // 广告加载失败，直接跳转主页面
                // 检查当前网络(非审核期)
                if (!AppConstants.isInReviewPeriod() && !Tools.isNetworkConnected(context)) {
                    Toasty.error(context, "当前网络不可用,无法下载题库!", Toasty.LENGTH_LONG).show();
                }
                startMainActivity(context);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError csjAdError) {
                AdLog.e(TAG, "【开屏广告】渲染失败: " + csjAdError.getMsg());

                // 渲染失败，直接跳转主页面
                // 检查当前网络(非审核期)
                if (!AppConstants.isInReviewPeriod() && !Tools.isNetworkConnected(context) && !Myapp.hw_Version) {
                    Toasty.error(context, "当前网络不可用,无法下载题库!", Toasty.LENGTH_LONG).show();
                }
                startMainActivity(context);
            }
        }, SPLASH_REQUEST_TIMEOUT_MS);
    }

    // 显示开屏广告
    public static void showSplashAd(final CSJSplashAd splashAd, final Context context, final ViewGroup container) {
        // 如果启用卡片开屏模式，使用卡片
        if (ENABLE_SPLASH_CARD) {
            // Card mode discards the rendered splashAd argument; SplashCardManager loads and shows
            // its own ad, and its close or error callbacks go to the main screen.
            showSplashAdWithCard(context, container);
            return;
        }

        // A null ad cannot be shown, so the splash flow ends here and the user goes to the main
        // screen.
        if (splashAd == null) {
            // 广告为空，直接跳转主页面
            startMainActivity(context);
            return;
        }

        AdLog.i(TAG, "【开屏广告】开始展示");

        // 设置开屏广告交互监听器
        splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                // 开屏展示成功即触发批量预加载
                AdLog.i(TAG, "【开屏广告】广告展示成功");
                AdLog.i(TAG, "【开屏广告】展示成功，触发预加载（内部将换用 Application 上下文）");
                // The first impression starts the banner, exit and feed preload chain.
                // sPreloadStarted makes every later impression a no-op.
                startPreloadAds(context);   // ← 内部会换用 Application 上下文
            }
            // 广告被点击回调
            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
                AdLog.i(TAG, "【开屏广告】广告被点击");
            }

            // 广告关闭回调
            @Override
            public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                AdLog.i(TAG, "【开屏广告】广告关闭，closeType=" + closeType);
                // 广告关闭后，跳转到主页面
                startMainActivity(context);
            }
        });


        // 在容器中显示广告视图
        View splashView = splashAd.getSplashView();

        // 移除可能存在的旧视图
        UIUtils.removeFromParent(splashView);
        container.removeAllViews();
        // 添加新视图并显示
        container.addView(splashView);
    }

    /**
     * 使用卡片开屏模式显示开屏广告
     */
    public static void showSplashAdWithCard(final Context context, final ViewGroup container) {
        AdLog.i(TAG, "【开屏广告】使用卡片开屏模式");
        
        // 获取 Activity 对象
        if (context instanceof android.app.Activity) {
            SplashCardManager.getInstance().showSplashCardAd(
                (android.app.Activity) context,
                new SplashCardManager.SplashCardCallback() {
                    @Override
                    public void onAdShow() {
                        AdLog.i(TAG, "【卡片开屏】开始展示");
                    }

                    @Override
                    public void onAdClose() {
                        AdLog.i(TAG, "【卡片开屏】关闭");
                        // 跳转到主页面
                        startMainActivity(context);
                    }

                    @Override
                    public void onAdSuccess() {
                        AdLog.i(TAG, "【卡片开屏】广告展示成功");
                    }

                    @Override
                    public void onAdClick() {
                        AdLog.i(TAG, "【卡片开屏】广告被点击");
                    }

                    @Override
                    public void onAdError(int errorCode, String errorMessage) {
                        AdLog.e(TAG, "【卡片开屏】广告加载失败: " + errorMessage);
                        // 广告加载失败，跳转到主页面
                        startMainActivity(context);
                    }
                }
            );
        } else {
            // 如果不是 Activity，直接跳转主页面
            startMainActivity(context);
        }
    }


    //******************************************** 横幅广告模块**************************************
    //******************************************** 横幅广告模块**************************************


    /**
     * 加载banner广告
     */
    public static void loadBannerAd(final Context context, final ViewGroup container, 
                                     final BannerAdCallback callback) {
        // 判断是否已购买
        if (Myapp.purchaseState == 0) {
            // A purchaseState of 0 is the purchased case here: no request is made and the callback
            // receives code -1.
            AdLog.i(TAG, "【横幅广告】用户已购买，跳过广告");
            if (callback != null) {
                callback.onBannerFailed(-1, "用户已购买");
            }
            return;
        }
        // 判断广告开关
        if (!hasBannerAD) {
            AdLog.i(TAG, "【横幅广告】广告开关已关闭");
            if (callback != null) {
                callback.onBannerFailed(-1, "广告已关闭");
            }
            return;
        }

        // Both branches choose BannerID, so hw_Version does not change the banner slot.
        String bannerAdId;
        if (Myapp.hw_Version) {
            bannerAdId = BannerID;
        } else {
            bannerAdId = BannerID;
        }
        
        AdLog.i(TAG, "【横幅广告】加载广告（优先使用预加载缓存），广告位ID: " + bannerAdId);

        // Requests screen width by 240 pixels. supportRenderControl is set here but not in
        // loadBannerToCache, so live and cached banners are requested differently.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(bannerAdId)
                .setImageAcceptedSize(UIUtils.getScreenWidthInPx(context), 240)
                .supportRenderControl()
                .build();

        TTAdNative ttAdNative = get().createAdNative(context);
        // 加载banner广告
        ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                AdLog.e(TAG, "【横幅广告】加载失败: code=" + code + ", msg=" + msg);
                
                if (callback != null) {
                    callback.onBannerFailed(code, msg);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null list is reported as a failure with code -1, matching the pool's
                // handling of empty results.
                if (ads == null || ads.isEmpty()) {
                    AdLog.w(TAG, "【横幅广告】加载成功但列表为空");
                    if (callback != null) {
                        callback.onBannerFailed(-1, "广告列表为空");
                    }
                    return;
                }

                AdLog.i(TAG, "【横幅广告】加载成功");

                // Only the first ad is used even if the SDK returns more.
                final TTNativeExpressAd BannerAd = ads.get(0);
                // 注册广告生命周期监听
                if (context instanceof android.app.Activity) {
                    AdLifeCycleManager.getInstance().registerAd((android.app.Activity) context, BannerAd);
                }
                // The ad is put in the container (or its render started) before the callback
                // fires, so onBannerLoaded sees an ad already on its way to display.
                showBannerAd(context, container, BannerAd);
                if (callback != null) {
                    callback.onBannerLoaded(BannerAd);
                }
                // 拿到广告后触发下一轮缓存池补充
                new Handler(Looper.getMainLooper()).post(() -> preloadBannerAdsPool(context));
            }
        });
    }

    // 兼容旧接口（无回调）
    public static void loadBannerAd(final Context context, final ViewGroup container) {
        // Same as the callback overload with a null callback, so failures are only logged.
        loadBannerAd(context, container, null);
    }

    // 展示横幅广告（有已渲染的view时直接展示）
    public static void showBannerAd(final Context context, final ViewGroup Container, 
                                 TTNativeExpressAd BannerAd) {
        // A missing ad or container is logged and dropped without any callback, since this method
        // has none.
        if (BannerAd == null || Container == null) {
            AdLog.e(TAG, "【横幅广告】广告对象或容器为空");
            return;
        }

        // 检查是否已经有预渲染的view（通过getExpressAdView判断）
        View expressView = BannerAd.getExpressAdView();
        if (expressView != null) {
            // 使用预渲染的view，直接展示，实现零延迟
            showBannerAdDirectly(context, Container, BannerAd);
        } else {
            // 如果没有预渲染，使用传统方式渲染
            showBannerAdWithRender(context, Container, BannerAd);
        }
    }

    /**
     * 直接展示已渲染的view（零延迟）
     */
    private static void showBannerAdDirectly(final Context context, final ViewGroup container, 
                                             TTNativeExpressAd BannerAd) {
        AdLog.i(TAG, "【横幅广告】直接展示已渲染的广告");
        
        // 获取已渲染的view
        View expressView = BannerAd.getExpressAdView();
        if (expressView != null) {
            // 设置广告交互监听
            BannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    AdLog.i(TAG, "【横幅广告】广告被点击: type=" + type);
                }

                @Override
                public void onAdShow(View view, int type) {
                    AdLog.i(TAG, "【横幅广告】广告展示成功: type=" + type);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    AdLog.e(TAG, "【横幅广告】渲染失败: code=" + code + ", msg=" + msg);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    AdLog.i(TAG, "【横幅广告】渲染回调: " + width + "x" + height);
                }
            });
            
            // 设置Dislike弹窗
            BannerAd.setDislikeCallback((android.app.Activity) context,
                    getDislikeCallback(container));
            
            // 移除可能存在的旧视图
            UIUtils.removeFromParent(expressView);
            container.removeAllViews();
            // 添加已渲染的view（零延迟）
            container.addView(expressView);
            AdLog.i(TAG, "【横幅广告】已渲染广告View已添加到容器（零延迟）");
        } else {
            AdLog.e(TAG, "【横幅广告】已渲染视图为空");
        }
    }

    /**
     * The listener is installed before render() so that onRenderSuccess can add the view once
     * rendering completes.
     */
    private static void showBannerAdWithRender(final Context context, final ViewGroup container, 
                                               TTNativeExpressAd BannerAd) {
        AdLog.i(TAG, "【横幅广告】开始展示（需要渲染）");

        // 设置广告交互监听
        BannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                AdLog.i(TAG, "【横幅广告】广告被点击: type=" + type);
            }

            @Override
            public void onAdShow(View view, int type) {
                AdLog.i(TAG, "【横幅广告】广告展示成功: type=" + type);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                AdLog.e(TAG, "【横幅广告】渲染失败: code=" + code + ", msg=" + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                AdLog.i(TAG, "【横幅广告】渲染成功: " + width + "x" + height);
                // The view is read again inside the callback. Nothing is added if it is null or
                // the container is gone, and the failure is only logged.
                View expressView = BannerAd.getExpressAdView();
                if (expressView != null && container != null) {
                    UIUtils.removeFromParent(expressView);
                    container.removeAllViews();
                    container.addView(expressView);
                    AdLog.i(TAG, "【横幅广告】广告View已添加到容器");
                } else {
                    AdLog.e(TAG, "【横幅广告】广告View为空");
                }
            }
        });

        // 设置Dislike弹窗
        BannerAd.setDislikeCallback((android.app.Activity) context,
                getDislikeCallback(container));

        // 调用渲染方法
        BannerAd.render();
    }

    // ===== Banner缓存池相关方法 =====
    
    /**
     * 预加载Banner广告池（补满到 BANNER_CACHE_SIZE 个）
     */
    public static void preloadBannerAdsPool(final Context context) {
        // 检查广告开关
        if (!hasBannerAD || !isReady()) {
            // The pool is never filled before the SDK is ready or while banners are off; the
            // request is dropped rather than retried.
            AdLog.w(TAG, "【Banner缓存池】SDK未就绪或Banner广告已关闭，跳过预加载");
           return;
        }
        
        // Checking and setting sRefilling under the lock means only one refill round runs at a
        // time; overlapping calls return at once.
        synchronized (sCacheLock) {
            if (sRefilling) {
                AdLog.i(TAG, "【Banner缓存池】正在补充中，跳过本次请求");
                return;
            }
            sRefilling = true;
            sRefillingCount = 0;
        }
        
        // 计算需要补充的广告数量
        int totalCache = countValidBannerAdsLocked();
        
        // Loads needed to reach the target: with BANNER_CACHE_SIZE 2 and 0 valid ads this is 2
        // loads; with 2 valid ads it is 0.
        int needed = BANNER_CACHE_SIZE - totalCache;
        
        if (needed <= 0) {
            AdLog.i(TAG, "【Banner缓存池】缓存池已满，当前: " + totalCache + "/" + BANNER_CACHE_SIZE);
            // No load was started, so checkRefillingComplete will never run for this round; the
            // flag is cleared here to allow the next one.
            sRefilling = false;
            return;
        }
        
        AdLog.i(TAG, "【Banner缓存池】开始补充，当前: " + totalCache + "，目标: " + BANNER_CACHE_SIZE + "，需补充: " + needed);
        
        // 补充广告到缓存池
        sRefillingNeeded = needed;
        // Starts needed independent loads at once. The index only tags the log lines; each
        // finished load counts once toward sRefillingNeeded.
        for (int i = 0; i < needed; i++) {
            loadBannerToCache(context, i);
        }
    }
    
    /**
     * 清理过期的Banner缓存
     * @return 清理后的缓存数量
     */
    private static int countValidBannerAdsLocked() {
        // Drops queued banners whose timestamp is missing or 60000 ms old or more, destroying each
        // one, and returns how many remain. Example: entries rendered at 0 and 30000, now 70000:
        // the first is 70000 ms old and removed, the second is 40000 ms old and kept, so 1 is
        // returned.
        long currentTime = System.currentTimeMillis();

        sBannerCache.removeIf(ad -> {
            Long loadTime = sBannerLoadTime.get(ad);
            boolean expired = loadTime == null || (currentTime - loadTime) >= BANNER_VALID_DURATION;
            if (expired) {
                sBannerLoadTime.remove(ad);
                if (ad != null) {
                    // A destroy failure is logged but the entry is still removed from the queue.
                    try {
                        ad.destroy();
                    } catch (Exception e) {
                        AdLog.e(TAG, "【Banner缓存池】过期销毁异常: " + e.getMessage());
                    }
                }
            }
            return expired;
        });

        return sBannerCache.size();
    }
    
    /**
     * 加载Banner广告到缓存池
     */
    private static void loadBannerToCache(final Context context, final int index) {
        // Both branches are identical: a single ad of screen width by 240 pixels for BannerID.
        AdSlot adSlot;
        if (Myapp.hw_Version) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(BannerID)
                    .setImageAcceptedSize(UIUtils.getScreenWidthInPx(context), 240)
                    .setAdCount(1)
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(BannerID)
                    .setImageAcceptedSize(UIUtils.getScreenWidthInPx(context), 240)
                    .setAdCount(1)
                    .build();
        }
        
        TTAdNative ttAdNative = get().createAdNative(context);
        ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                // A failed load still counts toward the round, otherwise sRefilling would stay
                // true and block every later refill.
                AdLog.e(TAG, "【Banner缓存池】加载失败[" + index + "]: code=" + code + ", msg=" + msg);
                checkRefillingComplete();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result counts as a finished attempt, just as an error does.
                if (ads == null || ads.isEmpty()) {
                    AdLog.w(TAG, "【Banner缓存池】加载成功但列表为空[" + index + "]");
                    checkRefillingComplete();
                    return;
                }
                
                final TTNativeExpressAd bannerAd = ads.get(0);
                
                // 设置广告交互监听
                bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        AdLog.i(TAG, "【Banner 缓存池】广告被点击 [" + index + "]: type=" + type);
                    }
                    
                    @Override
                    public void onAdShow(View view, int type) {
                        AdLog.i(TAG, "【Banner 缓存池】广告展示 [" + index + "]: type=" + type);
                    }
                    
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        AdLog.e(TAG, "【Banner 缓存池】渲染失败 [" + index + "]: " + msg);
                        checkRefillingComplete();
                    }
                    
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // 渲染成功后再缓存
                        synchronized (sCacheLock) {
                            // Queued with its render time, not its load time, so the 60000 ms
                            // lifetime starts once the view is ready.
                            sBannerCache.offer(bannerAd);
                            sBannerLoadTime.put(bannerAd, System.currentTimeMillis());
                            AdLog.i(TAG, "【Banner 缓存池】加载并渲染成功 [" + index + "]，当前缓存：" + sBannerCache.size() + "/" + BANNER_CACHE_SIZE);
                        }
                        // Called after leaving the block; checkRefillingComplete takes sCacheLock
                        // itself.
                        checkRefillingComplete();
                    }
                });
                
                // 手动调用渲染方法
                bannerAd.render();
            }
        });
    }
    
    /**
     * 检查补充是否完成
     */
    private static void checkRefillingComplete() {
        synchronized (sCacheLock) {
            // Each finished load attempt, whether it failed or succeeded, counts once here. The
            // round ends when every load it requested has finished, however many ads the pool
            // holds by then.
            sRefillingCount++;
            // 已处理的请求数达到本轮请求数，或达到最大缓存大小，则补充完成
            if (sRefillingCount >= sRefillingNeeded || sRefillingCount >= BANNER_CACHE_SIZE) {
                // Example with sRefillingNeeded 2: the first finished load leaves the count at 1
                // and the round open; the second makes it 2 and ends it.
                sRefilling = false;
                sRefillingCount = 0;
                AdLog.i(TAG, "【Banner缓存池】补充完成，最终缓存: " + sBannerCache.size() + "/" + BANNER_CACHE_SIZE);
            }
        }
    }
    
    /**
     * 从缓存池获取Banner广告（用于零延迟展示）
     */
    public static void loadBannerFromCache(final Context context, final ViewGroup container, 
                                          final BannerAdCallback callback) {
        // 检查是否已购买
        if (Myapp.purchaseState == 0) {
            // Same purchase check as loadBannerAd, so a purchased user never receives a cached
            // banner.
            AdLog.i(TAG, "【Banner缓存池】用户已购买，跳过广告");
            if (callback != null) {
                callback.onBannerFailed(-1, "用户已购买");
            }
            return;
        }
        
        // 检查广告开关
        if (!hasBannerAD) {
            AdLog.i(TAG, "【Banner缓存池】广告开关已关闭");
            if (callback != null) {
                callback.onBannerFailed(-1, "广告已关闭");
            }
            return;
        }
        
        TTNativeExpressAd cachedAd = null;
        
        // 从缓存池获取广告
        synchronized (sCacheLock) {
            // Polls until one fresh ad is found; every stale ad polled on the way is destroyed. If
            // the queue empties, cachedAd ends up null.
            while (!sBannerCache.isEmpty()) {
                cachedAd = sBannerCache.poll();
                
                // 检查是否过期
                Long loadTime = sBannerLoadTime.get(cachedAd);
                // A missing timestamp counts as expired, so an ad without one is destroyed rather
                // than shown.
                if (loadTime != null && (System.currentTimeMillis() - loadTime) < BANNER_VALID_DURATION) {
                    // 广告有效，使用它
                    sBannerLoadTime.remove(cachedAd);
                    AdLog.i(TAG, "【Banner缓存池】命中预渲染缓存，剩余: " + sBannerCache.size() + "/" + BANNER_CACHE_SIZE);
                    break;
                } else {
                    // 广告过期，从缓存移除并销毁
                    if (cachedAd != null) {
                        cachedAd.destroy();
                    }
                    sBannerLoadTime.remove(cachedAd);
                    AdLog.w(TAG, "【Banner缓存池】广告已过期，已销毁");
                    // Cleared so that an expired ad is never returned after the loop ends.
                    cachedAd = null;
                }
            }
        }
        
        if (cachedAd != null) {
            // 有缓存的预渲染广告，直接展示（零延迟）
            AdLog.i(TAG, "【Banner广告】使用预渲染缓存，零延迟展示");
            
            // 注册广告生命周期监听
            if (context instanceof android.app.Activity) {
                AdLifeCycleManager.getInstance().registerAd((android.app.Activity) context, cachedAd);
            }
            
            // 获取已渲染的view并展示
            View expressView = cachedAd.getExpressAdView();
            if (expressView != null && container != null) {
                UIUtils.removeFromParent(expressView);
                container.removeAllViews();
                container.addView(expressView);
                AdLog.i(TAG, "【Banner广告】已渲染广告View已添加到容器（零延迟）");
            }
            
            if (callback != null) {
                callback.onBannerLoaded(cachedAd);
            }
            
            // 使用缓存后，触发预加载补充缓存池
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                preloadBannerAdsPool(context);
            });
        } else {
            // 没有缓存，使用官方SDK加载（它会自动使用预加载缓存）
            AdLog.i(TAG, "【Banner广告】预渲染缓存未命中，使用官方SDK加载（自动使用预加载缓存）");
            // A miss falls back to a live load, which posts its own refill on success.
            loadBannerAd(context, container, callback);
        }
    }

    //******************************************** 横幅广告模块 结束**************************************
    //******************************************** 横幅广告模块 结束**************************************




    //******************************************** 退出广告模块	*********************************
    //******************************************** 退出广告模块	*********************************


    /**
     * 加载退出广告并展示到容器
     */
    public static void loadExitAd(final Context context, final ViewGroup container,
                                  final ExitAdCallback callback) {
        // 判断是否已购买
        if (Myapp.purchaseState == 0) {
            // A purchaseState of 0 short-circuits the exit ad with code -1, as for banners.
            AdLog.i(TAG, "【退出广告】用户已购买，跳过广告");
            if (callback != null) callback.onExitFailed(-1, "用户已购买");
            return;
        }
        // 判断广告开关
        if (!hasExitAD) {
            AdLog.i(TAG, "【退出广告】广告开关已关闭");
            if (callback != null) callback.onExitFailed(-1, "广告已关闭");
            return;
        }

        // A new TTAdNative bound to the caller's context.
        TTAdNative ttAdNative = get().createAdNative(context);

        String exitAdId;
        AdSlot adSlot;
        // Both branches request ExitID at 300 by 150 with render control, so hw_Version does not
        // change the request.
        if (Myapp.hw_Version) {
            exitAdId = ExitID;
            adSlot = new AdSlot.Builder()
                    .setCodeId(ExitID)
                    .setExpressViewAcceptedSize(300, 150)
                    .supportRenderControl()
                    .build();
        } else {
            exitAdId = ExitID;
            adSlot = new AdSlot.Builder()
                    .setCodeId(ExitID)
                    .setExpressViewAcceptedSize(300, 150)
                    .supportRenderControl()
                    .build();
        }
        AdLog.i(TAG, "【退出广告】加载广告（优先使用预加载缓存），广告位ID: " + exitAdId);
        // The exit slot is loaded as a banner express ad, so it shares TTNativeExpressAd handling
        // with the banner code.
        ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                AdLog.e(TAG, "【退出广告】加载失败: code=" + code + ", msg=" + msg);
                if (callback != null) callback.onExitFailed(code, msg);
            }
            @Override
            public void onNativeExpressAdLoad(java.util.List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    AdLog.e(TAG, "【退出广告】加载返回空列表");
                    if (callback != null) callback.onExitFailed(-1, "广告列表为空");
                    return;
                }
                // Only the first returned ad is used.
                TTNativeExpressAd exitAd = ads.get(0);
                // 注册生命周期
                if (context instanceof android.app.Activity) {
                    AdLifeCycleManager.getInstance().registerAd((android.app.Activity) context, exitAd);
                }
                AdLog.i(TAG, "【退出广告】加载成功");
                // The ad is shown before the callback, so onExitLoaded sees it already in the
                // container or rendering.
                showExitAd(context, container, exitAd);
                if (callback != null) callback.onExitLoaded(exitAd);
                // 使用后在主线程空闲时补充缓存池
                new Handler(Looper.getMainLooper()).post(() -> {
                    preloadExitAdsPool(context);
                });
            }
        });
    }

    /**
     * Same as the callback overload with a null callback; failures are only logged.
     */
    public static void loadExitAd(final Context context, final ViewGroup container) {
        loadExitAd(context, container, null);
    }

    // ===== 退出广告缓存池相关方法 =====

    /**
     * 预加载退出广告池（补满到 EXIT_CACHE_SIZE 个）
     */
    public static void preloadExitAdsPool(final Context context) {
        // 检查广告开关
        if (!hasExitAD || !isReady()) {
            // Nothing is preloaded before the SDK is ready or while exit ads are off.
            AdLog.w(TAG, "【退出广告缓存池】SDK未就绪或退出广告已关闭，跳过预加载");
            return;
        }
        
        // Only one exit refill round may run at a time; sExitRefillingCount is reset for the new
        // round.
        synchronized (sExitCacheLock) {
            if (sExitRefilling) {
                AdLog.i(TAG, "【退出广告缓存池】正在补充中，跳过本次请求");
                return;
            }
            sExitRefilling = true;
            sExitRefillingCount = 0;
        }
        
        // 计算需要补充的广告数量
        int totalCache = sExitCache.size();
        // With EXIT_CACHE_SIZE 1: an empty pool needs 1 load, and a pool with one entry needs 0,
        // even when that entry is already past its 600000 ms lifetime.
        int needed = EXIT_CACHE_SIZE - totalCache;
        
        if (needed <= 0) {
            AdLog.i(TAG, "【退出广告缓存池】缓存池已满，当前: " + totalCache + "/" + EXIT_CACHE_SIZE);
            // No load will report back, so the flag is cleared here to keep later rounds possible.
            sExitRefilling = false;
            return;
        }
        
        AdLog.i(TAG, "【退出广告缓存池】开始补充，当前: " + totalCache + "，目标: " + EXIT_CACHE_SIZE + "，需补充: " + needed);
        
        // 补充广告到缓存池
        for (int i = 0; i < needed; i++) {
            // 立刻加载，不延迟
            loadExitToCache(context, i);
        }
    }

    /**
     * 加载退出广告到缓存池
     */
    private static void loadExitToCache(final Context context, final int index) {
        // Both branches request one ExitID ad at 300 by 150; this slot omits supportRenderControl,
        // unlike loadExitAd.
        AdSlot adSlot;
        if (Myapp.hw_Version) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(ExitID)
                    .setExpressViewAcceptedSize(300, 150)
                    .setAdCount(1)
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(ExitID)
                    .setExpressViewAcceptedSize(300, 150)
                    .setAdCount(1)
                    .build();
        }
        
        TTAdNative ttAdNative = get().createAdNative(context);
        ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                AdLog.e(TAG, "【退出广告缓存池】加载失败[" + index + "]: code=" + code + ", msg=" + msg);
                // A failed load still counts as finished, which lets the round end.
                checkExitRefillingComplete();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    AdLog.w(TAG, "【退出广告缓存池】加载返回空列表[" + index + "]");
                    checkExitRefillingComplete();
                    return;
                }
                
                // Only the first returned ad is considered.
                final TTNativeExpressAd exitAd = ads.get(0);
                // 设置交互监听，渲染成功后加入缓存池
                exitAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        AdLog.i(TAG, "【退出广告缓存池】广告被点击 [" + index + "]: type=" + type);
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        AdLog.i(TAG, "【退出广告缓存池】广告展示 [" + index + "]: type=" + type);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        AdLog.e(TAG, "【退出广告缓存池】渲染失败 [" + index + "]: " + msg);
                        checkExitRefillingComplete();
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // 加载并渲染成功后，加入缓存池
                        synchronized (sExitCacheLock) {
                            // Timestamped at render success, so the 600000 ms lifetime starts when
                            // the view is ready.
                            sExitCache.offer(exitAd);
                            sExitLoadTime.put(exitAd, System.currentTimeMillis());
                            AdLog.i(TAG, "【退出广告缓存池】加载并渲染成功 [" + index + "]，当前缓存：" + sExitCache.size() + "/" + EXIT_CACHE_SIZE);
                        }
                        checkExitRefillingComplete();
                    }
                });
                // 渲染-renders the ad
                exitAd.render();
            }
        });
    }

    /**
     * 检查退出缓存池补充是否完成
     */
    private static void checkExitRefillingComplete() {
        // The remaining need is recomputed from the current pool size. Example: empty pool and one
        // failed load gives count 1 and needed 1 - 0 = 1, so 1 >= 1 ends the round; a successful
        // load fills the pool and meets the second condition.
        synchronized (sExitCacheLock) {
            sExitRefillingCount++;
            int currentCache = sExitCache.size();
            int needed = EXIT_CACHE_SIZE - currentCache;
            // 已处理的请求数达到需补充数量，或者已经达到最大缓存大小，则补充完成
            if (sExitRefillingCount >= needed || sExitCache.size() >= EXIT_CACHE_SIZE) {
                sExitRefilling = false;
                sExitRefillingCount = 0;
                AdLog.i(TAG, "【退出广告缓存池】补充完成，最终缓存: " + sExitCache.size() + "/" + EXIT_CACHE_SIZE);
            }
        }
    }

    /**
     * 从缓存池获取退出广告（用于零延迟展示）
     */
    public static void loadExitFromCache(final Context context, final ViewGroup container, 
                                        final ExitAdCallback callback) {
        // 检查是否已购买
        if (Myapp.purchaseState == 0) {
            // A purchased user gets code -1 and no ad, as in loadExitAd.
            AdLog.i(TAG, "【退出广告缓存池】用户已购买，跳过广告");
            if (callback != null) {
                callback.onExitFailed(-1, "用户已购买");
            }
            return;
        }
        
        // 检查广告开关
        if (!hasExitAD) {
            AdLog.i(TAG, "【退出广告缓存池】广告开关已关闭");
            if (callback != null) {
                callback.onExitFailed(-1, "广告已关闭");
            }
            return;
        }
        
        TTNativeExpressAd cachedAd = null;
        
        // 从缓存池获取广告（预渲染模式）
        synchronized (sExitCacheLock) {
            // Stale exit ads are destroyed while scanning; the first one younger than 600000 ms
            // with a timestamp is taken.
            while (!sExitCache.isEmpty()) {
                cachedAd = sExitCache.poll();
                
                // 检查是否过期
                Long loadTime = sExitLoadTime.get(cachedAd);
                // Example: rendered at 0 and taken at 300000 gives 300000 < 600000, so it is used;
                // at 600000 or later it is destroyed.
                if (loadTime != null && (System.currentTimeMillis() - loadTime) < EXIT_VALID_DURATION) {
                    // 广告有效，使用它
                    sExitLoadTime.remove(cachedAd);
                    AdLog.i(TAG, "【退出广告缓存池】命中预渲染缓存，剩余: " + sExitCache.size() + "/" + EXIT_CACHE_SIZE);
                    break;
                } else {
                    // 广告过期，从缓存移除并销毁
                    if (cachedAd != null) {
                        cachedAd.destroy();
                    }
                    sExitLoadTime.remove(cachedAd);
                    AdLog.w(TAG, "【退出广告缓存池】广告已过期，已销毁");
                    cachedAd = null;
                }
            }
        }
        
        if (cachedAd != null) {
            // 有缓存的预渲染广告，直接展示（零延迟）
            AdLog.i(TAG, "【退出广告】使用预渲染缓存，零延迟展示");
            
            // 注册生命周期监听器（与正常加载流程保持一致）
            if (context instanceof android.app.Activity) {
                AdLifeCycleManager.getInstance().registerAd((android.app.Activity) context, cachedAd);
            }
            
            // 直接展示预加载的广告
            showExitAd(context, container, cachedAd);

            if (callback != null) callback.onExitLoaded(cachedAd);

            // 使用后在主线程空闲时补充缓存池
            new Handler(Looper.getMainLooper()).post(() -> {
                preloadExitAdsPool(context);
            });
        } else {
            // 没有缓存或缓存过期，使用官方SDK加载（它会自动使用预加载缓存）
            AdLog.i(TAG, "【退出广告】预渲染缓存未命中，使用官方SDK加载（自动使用预加载缓存）");
            // A miss falls back to the live load, which refills the pool itself on success.
            loadExitAd(context, container, callback);
        }
    }

    /**
     * 展示退出广告到指定容器
     */
    public static void showExitAd(final Context context, final ViewGroup container, TTNativeExpressAd ExitAd) {
        // Nothing to show into or with; logged only, with no callback.
        if (ExitAd == null || container == null) {
            AdLog.e(TAG, "【退出广告】广告对象或容器为空");
            return;
        }

        // 检查是否已经有预渲染的view
        View expressView = ExitAd.getExpressAdView();
        if (expressView != null) {
            // 使用预渲染的view，直接展示，实现零延迟
            showExitAdDirectly(context, container, ExitAd);
        } else {
            // 如果没有预渲染，使用传统方式渲染
            showExitAdWithRender(context, container, ExitAd);
        }
    }


    // 简单工具方法：应用统一的布局参数（宽度撑满，高度按内容）
    private static void applyExitAdLayoutParams(View adView, int maxHeightDp) {
        // Makes the ad fill the width and wrap its height. The maxHeightDp argument is not read
        // here; the cap is applied later by guardExitAdHeight.
        if (adView == null) return;
        // 根据父容器类型设置合适的布局参数
        android.view.ViewGroup.LayoutParams lp = adView.getLayoutParams();
        if (lp instanceof android.widget.FrameLayout.LayoutParams) {
            android.widget.FrameLayout.LayoutParams flp = (android.widget.FrameLayout.LayoutParams) lp;
            flp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            // 高度按内容
            flp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if (lp instanceof android.widget.LinearLayout.LayoutParams) {
            android.widget.LinearLayout.LayoutParams llp = (android.widget.LinearLayout.LayoutParams) lp;
            llp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            // 同理，按内容
            llp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // 兜底：新建一个匹配宽度、按内容高度的 FrameLayout 参数
            adView.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            ));
        }
    }

    // 简单工具方法：布局完成后检查广告 View 的真实高度，超过上限时把高度夹到上限，
    // 然后检查弹窗窗口是否需要修正。
    private static void guardExitAdHeight(final View adView, final int maxHeightDp) {
        // A detached view or one without a context gets no height guard.
        if (adView == null) return;
        android.content.Context context = adView.getContext();
        if (context == null) return;
        final float density = context.getResources().getDisplayMetrics().density;
        // 换算业务上限：dp -> px。0 表示无上限。
        final int maxPx = maxHeightDp > 0 ? (int) (maxHeightDp * density + 0.5f) : 0;
        // A global-layout listener runs after a layout pass, when getHeight() reflects the
        // measured size.
        adView.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 只检查一次，回调里把自己摘掉
                android.view.ViewTreeObserver vto = adView.getViewTreeObserver();
                // The listener removes itself first, so it runs once even though the
                // setLayoutParams call below triggers another layout.
                if (vto.isAlive()) vto.removeOnGlobalLayoutListener(this);
                int realH = adView.getHeight();
                // A height of 0 means the view was not laid out yet. Because the listener is
                // already removed, no later check happens.
                if (realH <= 0) {
                    AdLog.w(TAG, "【退出广告】高度巡检：广告尚未测出高度，跳过");
                    return;
                }
                // targetH：测量出的高度，如果超出上限就被夹回上限。
                int targetH = realH;
                boolean needAdjust = false;
                // Example: measured 720 px with a 600 px cap gives targetH 600; measured 400 px
                // stays at 400.
                if (maxPx > 0 && realH > maxPx) {
                    needAdjust = true;
                    targetH = maxPx;
                }
                if (needAdjust) {
                    AdLog.w(TAG, "【退出广告】高度巡检：实测 " + realH + "px 超过上限 "
                            + maxPx + "px，已收死以防挤掉按钮");
                } else {
                    AdLog.i(TAG, "【退出广告】高度巡检：实测 " + realH + "px，未超上限 " + maxPx + "px");
                }
                // 同步广告 View 自己的 LayoutParams
                android.view.ViewGroup.LayoutParams alp = adView.getLayoutParams();
                // The height is only written when it differs. A WRAP_CONTENT height (-2) always
                // differs from a positive measurement, so even an unclamped ad ends up with a
                // fixed pixel height.
                if (alp != null && alp.height != targetH) {
                    alp.height = targetH;
                    adView.setLayoutParams(alp);
                }
                // Once the ad's height is fixed, the enclosing window is checked to see whether it
                // is tall enough for all of its content.
                fitExitDialogWindow(adView);
            }
        });
    }

    // 简单工具方法：当内容自然高度超过窗口当前高度时，把弹窗窗口的高度修正为能容纳内容的高度（不超过可见区域）。
    private static void fitExitDialogWindow(View anchor) {
        // The root view is the window's decor view, whose size is the current window size.
        android.view.View decor = anchor.getRootView();
        if (decor == null) return;
        int decorW = decor.getWidth();
        int decorH = decor.getHeight();
        // A window that has not been laid out yet has no size to compare against, so nothing is
        // changed.
        if (decorW <= 0 || decorH <= 0) return;
        android.view.View content = decor.findViewById(android.R.id.content);
        if (content == null) return;
        // 按 decor 当前宽度、可见区域高度上限测量内容的自然高度
        android.graphics.Rect visible = new android.graphics.Rect();
        // The visible display frame excludes areas such as system bars, so the window is never
        // grown beyond what the user can see.
        decor.getWindowVisibleDisplayFrame(visible);
        int availH = visible.height();
        // Falls back to the full screen height when the visible frame is empty.
        if (availH <= 0) {
            availH = anchor.getContext().getResources().getDisplayMetrics().heightPixels;
        }
        // Exact decor width with an AT_MOST height: the content reports the height it wants, up to
        // availH.
        content.measure(
                android.view.View.MeasureSpec.makeMeasureSpec(decorW, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(availH, android.view.View.MeasureSpec.AT_MOST));
        int natural = content.getMeasuredHeight();
        if (natural <= 0) return;

        // Example: window 900 px, content wants 1000 px and 1800 px is visible, so targetH =
        // min(1000, 1800) = 1000. If the content wants 800 px, nothing changes.
        if (natural <= decorH) {
            // 窗口高度足够容纳内容，什么都不用做
            AdLog.i(TAG, "【退出广告】弹窗窗口检查：窗口 " + decorH + "px ≥ 内容自然高度 " + natural
                    + "px，无需调整");
            return;
        }
        // 窗口不够高：把窗口高度抬到内容自然高度，但不超过可见区域
        int targetH = Math.min(natural, availH);
        android.view.ViewGroup.LayoutParams lp = decor.getLayoutParams();
        // Only a view attached through WindowManager carries WindowManager.LayoutParams; anything
        // else cannot be resized this way and is left as is.
        if (!(lp instanceof android.view.WindowManager.LayoutParams)) {
            AdLog.w(TAG, "【退出广告】弹窗窗口修正失败：decor 的 LayoutParams 不是窗口参数");
            return;
        }
        try {
            ((android.view.WindowManager.LayoutParams) lp).height = targetH;
            android.view.WindowManager wm = (android.view.WindowManager) decor.getContext()
                    .getSystemService(android.content.Context.WINDOW_SERVICE);
            // Applies the new window height. Any exception is caught and logged, leaving the
            // window as it was.
            wm.updateViewLayout(decor, lp);
            AdLog.w(TAG, "【退出广告】弹窗窗口被内容压缩：窗口 " + decorH + "px < 内容自然高度 " + natural
                    + "px，已把窗口高度修正为 " + targetH + "px（避免底部按钮被裁）");
        } catch (Exception e) {
            AdLog.e(TAG, "【退出广告】弹窗窗口修正异常: " + e);
        }
    }

    // 直接展示预渲染的退出广告view（零延迟）
    private static void showExitAdDirectly(final Context context, final ViewGroup container, TTNativeExpressAd ExitAd) {
        AdLog.i(TAG, "【退出广告】直接展示已渲染的广告");
        View expressView = ExitAd.getExpressAdView();
        if (expressView != null) {
            ExitAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override public void onAdClicked(View view, int type) { AdLog.i(TAG, "【退出广告】广告被点击: type=" + type);}
                @Override public void onAdShow(View view, int type) { AdLog.i(TAG, "【退出广告】广告展示成功: type=" + type); }
                @Override public void onRenderFail(View view, String msg, int code) { AdLog.e(TAG, "【退出广告】渲染失败: code=" + code + ", msg=" + msg); }
                @Override public void onRenderSuccess(View view, float width, float height) { AdLog.i(TAG, "【退出广告】渲染回调: " + width + "x" + height); }
            });
            // Requires an Activity context; the cast throws for any other Context.
            ExitAd.setDislikeCallback((android.app.Activity) context, getDislikeCallback(container));
            UIUtils.removeFromParent(expressView);
            container.removeAllViews();
            // 先设置布局参数，再 addView，之后检查实际高度
            applyExitAdLayoutParams(expressView, EXIT_AD_MAX_HEIGHT_DP);
            container.addView(expressView);
            guardExitAdHeight(expressView, EXIT_AD_MAX_HEIGHT_DP);
            // Requests the layout pass whose completion fires the height guard.
            container.requestLayout();
            AdLog.i(TAG, "【退出广告】已渲染广告View已添加到容器（零延迟）");
        } else {
            AdLog.e(TAG, "【退出广告】已渲染视图为空");
        }
    }

    // 需要手动渲染后再展示
    private static void showExitAdWithRender(final Context context, final ViewGroup container, TTNativeExpressAd ExitAd) {
        AdLog.i(TAG, "【退出广告】开始展示（需要渲染）");
        // The listener must be in place before render() because the view is added only from
        // onRenderSuccess.
        ExitAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override public void onAdClicked(View view, int type) { AdLog.i(TAG, "【退出广告】广告被点击: type=" + type);}
            @Override public void onAdShow(View view, int type) { AdLog.i(TAG, "【退出广告】广告展示成功: type=" + type); }
            @Override public void onRenderFail(View view, String msg, int code) { AdLog.e(TAG, "【退出广告】渲染失败: code=" + code + ", msg=" + msg); }
            @Override public void onRenderSuccess(View view, float width, float height) {
                AdLog.i(TAG, "【退出广告】渲染成功: " + width + "x" + height);
                // Read again in the callback; nothing is added if the view or container is null.
                View expressView = ExitAd.getExpressAdView();
                if (expressView != null && container != null) {
                    UIUtils.removeFromParent(expressView);
                    container.removeAllViews();
                    // 先设置布局参数，再 addView（同 showExitAdDirectly）
                    applyExitAdLayoutParams(expressView, EXIT_AD_MAX_HEIGHT_DP);
                    // Same order as showExitAdDirectly: params, addView, height guard,
                    // requestLayout.
                    container.addView(expressView);
                    guardExitAdHeight(expressView, EXIT_AD_MAX_HEIGHT_DP);
                    container.requestLayout();
                    AdLog.i(TAG, "【退出广告】广告View已添加到容器，高度: " + height);
                } else {
                    AdLog.e(TAG, "【退出广告】广告View为空");
                }
            }
        });
        // Requires an Activity context, as in showExitAdDirectly.
        ExitAd.setDislikeCallback((android.app.Activity) context, getDislikeCallback(container));
        ExitAd.render();
    }

    //******************************************** 退出广告模块 结束**************************************
    //******************************************** 退出广告模块 结束**************************************



    public static String InterID = "947129458";   // 全屏广告位
    /**
     * While false, loadInteractionFullAd skips straight to onDone and preloadInteractionAd does
     * nothing.
     */
    public static boolean hasInterAD = true;      // 全屏广告开关(默认开)
    /**
     * Time of the last allowed show attempt; 0 means none. Set before loading and reset to 0 on
     * timeout or on a load failure with nothing shown, so a failed attempt does not start the
     * 15-minute cool-down.
     */
    private static volatile long sLastInterShowTs = 0L;          // 上次展示时间戳
    /**
     * 重置全屏广告展示频次与预缓存
     */
    public static void resetInterstitialFrequency() {
        // Clears the cool-down and the cached ad. Clearing sInterPreloading lets a new preload
        // start at once; a preload still in flight can store its ad afterwards through its own
        // callback.
        sLastInterShowTs = 0L;
        // 同步清掉预缓存的广告
        sCachedInterAd = null;
        sCachedInterAdTs = 0L;
        sInterPreloading = false;
        AdLog.i(TAG, "【全屏广告】新会话：展示频次与预缓存已重置");
    }

    // 全屏广告缓存
    private static final long INTER_CACHE_VALID_MS = 30 * 60 * 1000L;
    /**
     * Single-slot cache filled by preloadInteractionAd and emptied by takeCachedInterAd;
     * sCachedInterAdTs holds its cache time.
     */
    private static TTFullScreenVideoAd sCachedInterAd = null;      // 预缓存的插屏广告
    private static long sCachedInterAdTs = 0L;                     // 预缓存时间戳
    /**
     * Stops a second preload while one is outstanding; cleared by its error or cached-with-ad
     * callback.
     */
    private static volatile boolean sInterPreloading = false;      // 是否正在预加载

    /**
     * 全屏广告展示最低间距(单位毫秒)，相邻两次展示间隔大于此阈值才允许加载/展示。
     */
    private static final long INTER_MIN_INTERVAL_MS = 15 * 60 * 1000L;   // 最低15分钟
    /**
     * 加载超时(毫秒)：超过此时长未拿到可展示广告就放行后续动作。
     */
    private static final long INTER_LOAD_TIMEOUT_MS = 6000L;
    /**
     * Main-thread handler shared by the load timeout and the close callbacks, so onDone always
     * runs on the main thread.
     */
    private static final android.os.Handler sMainHandler = new android.os.Handler(android.os.Looper.getMainLooper());


    /** 预加载全屏广告（失败静默） */
    public static void preloadInteractionAd(final Context context) {
        // Silent guard: not ready, purchased (purchaseState 0) or switched off means no preload.
        if (!isReady() || Myapp.purchaseState == 0 || !hasInterAD) return;
        // A cached ad younger than 30 minutes (1800000 ms) is kept, so no new request is made.
        if (sCachedInterAd != null && System.currentTimeMillis() - sCachedInterAdTs < INTER_CACHE_VALID_MS) return;
        if (sInterPreloading) return; // 正在预加载中，避免重复
        sInterPreloading = true;

        // Same slot as the live load: InterID, vertical, muted, with bid notification set on the
        // mediation slot.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(InterID)
                .setOrientation(TTAdConstant.VERTICAL)
                .setMediationAdSlot(new MediationAdSlot.Builder().setMuted(true).setBidNotify(true).build())
                .build();
        get().createAdNative(context).loadFullScreenVideoAd(adSlot,
                new TTAdNative.FullScreenVideoAdListener() {
                    // A failure only clears the preloading flag, so the next preload call can try
                    // again.
                    @Override public void onError(int code, String msg) {
                        AdLog.e(TAG, "【插屏预缓存】加载失败: " + msg);
                        sInterPreloading = false; // 失败只重置缓存标记，不重置展示频次
                    }
                    // Only the cached-with-ad callback stores the ad; the plain load and cached
                    // callbacks are ignored.
                    @Override public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {}
                    @Override public void onFullScreenVideoCached() {}
                    @Override public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                        sCachedInterAd = ad;
                        sCachedInterAdTs = System.currentTimeMillis();
                        sInterPreloading = false;
                        AdLog.i(TAG, "【插屏预缓存】缓存成功，交卷时可直接展示");
                    }
                });
    }

    /** 取出预缓存广告（有效才返回并清空） */
    private static synchronized TTFullScreenVideoAd takeCachedInterAd() {
        // Returns and clears a cached ad younger than 1800000 ms. Example: cached at 0 and taken
        // at 1000000, it is returned; taken at 1800000, it is discarded and null is returned.
        if (sCachedInterAd != null && System.currentTimeMillis() - sCachedInterAdTs < INTER_CACHE_VALID_MS) {
            TTFullScreenVideoAd ad = sCachedInterAd;
            sCachedInterAd = null;
            sCachedInterAdTs = 0L;
            AdLog.i(TAG, "【插屏预缓存】命中，直接展示（免实时加载）");
            return ad;
        }
        // An expired ad is dropped from the slot without being shown.
        if (sCachedInterAd != null) { // 缓存过期作废
            AdLog.i(TAG, "【插屏预缓存】已过期，作废");
            sCachedInterAd = null;
            sCachedInterAdTs = 0L;
        }
        return null;
    }

    /**
     * 执行后续动作；传入 done 时保证 onDone 只被执行一次。
     */
    private static void runInterDone(final Runnable onDone, final AtomicBoolean done) {
        // A null onDone makes the call a no-op, so callers can pass null freely.
        if (onDone == null) return;
        // compareAndSet lets only the first caller sharing this flag run onDone. Passing null
        // skips the guard, which the early-exit paths use because they run once.
        if (done != null && !done.compareAndSet(false, true)) return; // 已触发过，不重复跑
        // Exceptions from the follow-up action are logged and swallowed, so they never reach the
        // SDK callbacks.
        try { onDone.run(); } catch (Exception e) { AdLog.e(TAG, "【全屏广告】后续动作异常: " + e); }
    }

    /** 加载全屏广告（距上次展示 >15分钟才展示，超时放行） */
    public static void loadInteractionFullAd(final Context context) {
        // Same as the two-argument form with no follow-up action.
        loadInteractionFullAd(context, null);
    }

    /** 加载并展示全屏广告；广告关闭即拉起后续动作（跳过/失败/超时也会拉起） */
    public static void loadInteractionFullAd(final Context context, final Runnable onDone) {
        // Each early exit still runs onDone, so the caller's flow continues whether or not an ad
        // is shown.
        if (!isReady()) {
            AdLog.i(TAG, "【全屏广告】SDK 未就绪，跳过加载");
            runInterDone(onDone, null);
            return;
        }
        if (Myapp.purchaseState == 0 || !hasInterAD) {
            runInterDone(onDone, null);
            return;
        }

        // 距上次展示不足 15 分钟 -> 直接放行
        long now = System.currentTimeMillis();
        // Example: shown 10 minutes ago gives 600000 < 900000, so it is skipped. After a reset the
        // stored value is 0, so now - 0 always clears the 15-minute threshold.
        if (now - sLastInterShowTs < INTER_MIN_INTERVAL_MS) {
            AdLog.i(TAG, "【全屏广告】距上次展示不足 900s，跳过");
            runInterDone(onDone, null);
            return;
        }
        // 本次允许展示，记录时间戳
        sLastInterShowTs = now;

        // 优先使用全屏预缓存，免实时加载等待
        TTFullScreenVideoAd cached = takeCachedInterAd();
        // A cache hit shows at once with no timeout and no shared guard; onDone runs when the ad
        // closes, and the cool-down stays set.
        if (cached != null) { showFullInterAd(context, cached, () -> runInterDone(onDone, null)); return; }

        // 标记“后续动作是否已触发过”——防止展示关闭和超时各放行一次。
        final AtomicBoolean consumed = new AtomicBoolean(false);
        // Set when a ready ad arrives, so a timeout firing afterwards does not release the flow
        // early.
        final AtomicBoolean showing  = new AtomicBoolean(false);
        // 超时兜底：6000ms 内广告没准备好就直接放行
        final Runnable timeout = () -> {
            if (!showing.get()) {
                AdLog.i(TAG, "【全屏广告】加载超时，放行后续动作");
                // A timeout counts as no show, so the cool-down is cleared for the next attempt.
                sLastInterShowTs = 0L; // 放宽冷却，下次还能重试
                runInterDone(onDone, consumed);
            }
        };
        // If no ad is ready within 6000 ms, the timeout runs onDone.
        sMainHandler.postDelayed(timeout, INTER_LOAD_TIMEOUT_MS);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(InterID)
                .setOrientation(TTAdConstant.VERTICAL)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true)
                        .setBidNotify(true)
                        .build())
                .build();

        TTAdNative ttAdNative = get().createAdNative(context);
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override public void onError(int code, String msg) {
                AdLog.e(TAG, "【全屏广告】加载失败: " + msg);
                // The timeout is cancelled first, so it cannot run after this error.
                sMainHandler.removeCallbacks(timeout);
                // The cool-down is cleared only when nothing was shown.
                if (!showing.get()) sLastInterShowTs = 0L; // 未展示成功则放宽冷却，不挡下次
                runInterDone(onDone, consumed);            // 失败也必须拉起后续动作
            }

            @Override public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) { AdLog.i(TAG, "【全屏广告】加载成功"); }
            @Override public void onFullScreenVideoCached() { AdLog.i(TAG, "【全屏广告】缓存成功"); }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                // 已超时放行（onDone 已跑过）则丢弃，避免重复跳转
                if (consumed.get()) {
                    AdLog.i(TAG, "【全屏广告】已超时放行，丢弃迟到的广告");
                    return;
                }
                // Marked as showing before the timeout is cancelled; a timeout that still runs
                // then sees showing and does nothing.
                showing.set(true);
                sMainHandler.removeCallbacks(timeout); // 取消超时兜底
                // onDone runs through the shared guard when the ad is closed.
                showFullInterAd(context, ad, () -> runInterDone(onDone, consumed));
            }
        });
    }

    /**
     * 展示穿山甲全屏广告（关闭后拉起 onClosed）
     */
    public static void showFullInterAd(final Context context, final TTFullScreenVideoAd ad) {
        // Same as the three-argument form with no close action.
        showFullInterAd(context, ad, null);
    }

    /**
     * ad must be non-null: its listener is set without a check.
     */
    public static void showFullInterAd(final Context context, final TTFullScreenVideoAd ad, final Runnable onClosed) {
        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override public void onAdShow() { AdLog.i(TAG, "【全屏广告】广告展示"); }
            @Override public void onAdVideoBarClick() { AdLog.i(TAG, "【全屏广告】广告被点击"); }
            @Override public void onAdClose() {
                AdLog.i(TAG, "【全屏广告】广告关闭");
                // 回主线程拉起后续动作
                if (onClosed != null) sMainHandler.post(onClosed);
            }
            @Override public void onVideoComplete() { AdLog.i(TAG, "【全屏广告】视频播放完成"); }
            @Override public void onSkippedVideo() { AdLog.i(TAG, "【全屏广告】视频被跳过"); }
        });

        // Only an Activity can show the ad. For any other context onClosed is still posted, so the
        // caller's flow continues.
        if (context instanceof android.app.Activity) {
            ad.showFullScreenVideoAd((android.app.Activity) context);
        } else {
            AdLog.i(TAG, "【全屏广告】Context 非 Activity，无法展示");
            if (onClosed != null) sMainHandler.post(onClosed); // 兜底拉起后续动作
        }
    }



    //******************************************** 信息流广告模块**************************************
    //******************************************** 信息流广告模块**************************************

    private static AdSlot buildFeedAdSlot(int adCount) {
        // Both branches pick FeedID, so hw_Version does not change the feed slot.
        String feedAdId;
        if (Myapp.hw_Version) {
            feedAdId = FeedID;
        } else {
            feedAdId = FeedID;
        }
        // Requests adCount ads with a 640 by 320 image size and a 350 by 300 express view. The
        // mediation extras pass a muted always-autoplay video option, a duration range of 5 to 30
        // and a no-confirm download policy under string keys.
        return new AdSlot.Builder()
                .setCodeId(feedAdId) //广告位id
                .setImageAcceptedSize(640, 320) //期望广告尺寸
                .supportRenderControl()
                .setExpressViewAcceptedSize(350, 300) //期望模板广告view的大小
                .setAdCount(adCount) //请求广告数量
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setExtraObject("key_gdt_video_option", new VideoOption.Builder().setAutoPlayMuted(true).setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS).build())
                        .setExtraObject("key_gdt_min_video_duration", 5)
                        .setExtraObject("key_gdt_max_video_duration", 30)
                        .setExtraObject("key_gdt_down_app_config_policy", DownAPPConfirmPolicy.NOConfirm)
                        .build())
                .build();
    }


    // 预加载信息流广告（直接用SDK预加载功能）
    /**
     * 使用SDK预加载功能预加载信息流广告（不展示）
     */
    public static void preloadFeedAdsWithSDK(Activity activity) {
        // Uses the same Activity as both the preload host and the context for the render cache.
        preloadFeedAdsWithSDK(activity, activity);
    }
    /**
     * Asks the SDK to preload feed ads, then fills the local render cache, which is a separate
     * pool.
     */
    public static void preloadFeedAdsWithSDK(Activity activity, Context context) {
        // 检查广告开关
        if (!hasFeedAD || !isReady()) {
            // Nothing happens while the feed switch is off, which is its default.
            AdLog.w(TAG, "SDK未就绪或信息流广告已关闭，跳过预加载");
            return;
        }

        try {
            AdSlot adSlot = buildFeedAdSlot(1);

            int preloadNumFeed = 1; // 信息流预加载数量：1个

            // 使用SDK预加载功能
            List<String> codeIds = new ArrayList<>();
            codeIds.add(FeedID);

            // 5：信息流预加载类型
            MediationPreloadRequestInfo preloadRequestInfo = 
                new MediationPreloadRequestInfo(
                    5,
                    adSlot,
                    codeIds
                );

            List<IMediationPreloadRequestInfo> infoList = new ArrayList<>();
            infoList.add(preloadRequestInfo);

            // SDK-level preload with this Activity; the final argument is preloadNumFeed (1). Any
            // exception from here to refillFeedCache is caught and logged.
            TTAdSdk.getMediationManager().preload(
                activity,
                infoList,
                0,
                preloadNumFeed
            );

            // After starting the SDK preload, the local render cache is topped up through
            // refillFeedCache, which itself skips when a round is running or the pool is full.
            AdLog.i(TAG, "【信息流预加载】SDK层面预加载已启动，数量：" + preloadNumFeed + "个");

            // 补充渲染缓存池
            refillFeedCache(context);
        } catch (Exception e) {
            AdLog.e(TAG, "【信息流预加载】失败: " + e.getMessage(), e);
        }
    }

    //*********************** 信息流缓存池优化方案 *************************************//
    // 使用缓存池方案：提前渲染view，展示时零延迟
    /**
     * 预加载并缓存信息流广告（使用渲染缓存方案）
     * 提前加载并渲染，展示时直接使用已渲染的view
     */
    public static void preloadFeedAdsWithRenderCache(final Context context) {
        // 检查广告开关和SDK状态
        if (!hasFeedAD || !isReady()) {
            // Skipped while feed ads are off or the SDK is not ready; this also holds for calls
            // from refillFeedCache.
            AdLog.w(TAG, "【信息流预加载】SDK未就绪或信息流广告已关闭，跳过预加载");
            return;
        }

        // Claiming sFeedRefilling under the lock lets only one feed preload round run at a time.
        synchronized (sFeedCacheLock) {
            // 如果已经在补充中，跳过
            if (sFeedRefilling) {
                AdLog.w(TAG, "【信息流预加载】正在补充缓存中，跳过");
                return;
            }
            sFeedRefilling = true;
            sFeedRefillingCount = 0;
        }

        AdLog.i(TAG, "【信息流预加载】开始预加载并缓存渲染视图");

        // One ad per round, matching FEED_CACHE_SIZE of 1.
        AdSlot adSlot = buildFeedAdSlot(1); // 每次只预加载1个

        TTAdNative ttAdNative = get().createAdNative(context);
        ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                // A load error ends the round at once so later rounds are not blocked.
                AdLog.e(TAG, "【信息流预加载】加载失败: code=" + code + ", msg=" + msg);
                synchronized (sFeedCacheLock) {
                    sFeedRefilling = false;
                    sFeedRefillingCount = 0;
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // An empty result also ends the round.
                if (ads == null || ads.isEmpty()) {
                    AdLog.w(TAG, "【信息流预加载】加载成功但列表为空");
                    synchronized (sFeedCacheLock) {
                        sFeedRefilling = false;
                        sFeedRefillingCount = 0;
                    }
                    return;
                }

                AdLog.i(TAG, "【信息流预加载】加载成功，数量: " + ads.size());

                // 为每个广告设置渲染监听器，渲染成功后缓存
                for (final TTFeedAd feedAd : ads) {
                    // Express ads are cached only after render succeeds; other ads are cached as
                    // soon as they load.
                    MediationNativeManager mediationManager = feedAd.getMediationManager();
                    if (mediationManager != null && mediationManager.isExpress()) {
                        // 模板广告：设置渲染监听，等待渲染完成后缓存
                        feedAd.setExpressRenderListener(new MediationExpressRenderListener() {
                            @Override
                            public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                                // On render success, the ad, its time and the view passed to this
                                // callback are stored; showFeedAd later prefers that view.
                                AdLog.i(TAG, "【信息流预加载】渲染成功，加入缓存");
                                synchronized (sFeedCacheLock) {
                                    // 缓存广告对象
                                    sFeedCache.offer(feedAd);
                                    sFeedLoadTime.put(feedAd, System.currentTimeMillis());

                                    // 缓存渲染回调传来的View
                                    if (view != null) {
                                        // The view map is also locked on itself because showFeedAd
                                        // and removeRenderedView synchronize on it without
                                        // sFeedCacheLock.
                                        synchronized (sFeedRenderedViews) {
                                            sFeedRenderedViews.put(feedAd, view);
                                        }
                                    }
                                    sFeedRenderedAds.add(feedAd);

                                    // 限制缓存大小：只保留最新的1个
                                    while (sFeedCache.size() > FEED_CACHE_SIZE) {
                                        // Trimming keeps the newest ad: with A queued and B
                                        // arriving, the size is 2 > 1, so A is polled and its
                                        // timestamp, view and rendered mark are cleared.
                                        TTFeedAd oldAd = sFeedCache.poll();
                                        if (oldAd != null) {
                                            sFeedLoadTime.remove(oldAd);
                                            removeRenderedView(oldAd);
                                            sFeedRenderedAds.remove(oldAd);
                                        }
                                    }

                                    // The round ends once every ad in this batch has reported,
                                    // whether it succeeded or failed; with one ad requested that
                                    // is the first report.
                                    sFeedRefillingCount++;
                                    // 检查是否所有广告都已处理完成
                                    if (sFeedRefillingCount >= ads.size()) {
                                        sFeedRefilling = false;
                                        sFeedRefillingCount = 0;
                                    }
                                }
                            }

                            @Override
                            public void onRenderFail(View view, String msg, int code) {
                                AdLog.e(TAG, "【信息流预加载】渲染失败: " + msg);
                                synchronized (sFeedCacheLock) {
                                    // A failed render still counts toward the batch, or the round
                                    // would never end.
                                    sFeedRefillingCount++;
                                    if (sFeedRefillingCount >= ads.size()) {
                                        sFeedRefilling = false;
                                        sFeedRefillingCount = 0;
                                    }
                                }
                            }

                            @Override
                            public void onAdShow() {
                            }

                            @Override
                            public void onAdClick() {
                            }
                        });

                        // 调用渲染，用于缓存
                        feedAd.render();
                    } else {
                        // 非模板广告，直接缓存
                        synchronized (sFeedCacheLock) {
                            // Non-express ads need no render and are queued straight away with the
                            // same trimming.
                            sFeedCache.offer(feedAd);
                            sFeedLoadTime.put(feedAd, System.currentTimeMillis());

                            // 限制缓存大小：只保留最新的1个
                            while (sFeedCache.size() > FEED_CACHE_SIZE) {
                                TTFeedAd oldAd = sFeedCache.poll();
                                if (oldAd != null) {
                                    sFeedLoadTime.remove(oldAd);
                                }
                            }

                            sFeedRefillingCount++;
                            if (sFeedRefillingCount >= ads.size()) {
                                sFeedRefilling = false;
                                sFeedRefillingCount = 0;
                            }
                        }
                    }
                }

                // Runs right after render() is called, so express ads that are still rendering are
                // not included in this count yet.
                AdLog.i(TAG, "【信息流预加载】缓存完成，当前缓存数量: " + sFeedCache.size());
            }
        });
    }

    /**
     * 从缓存池获取信息流广告（已渲染的view）
     * @return 已渲染的TTFeedAd，如果没有则返回null
     */
    private static TTFeedAd getCachedFeedAd() {
        // Polls ads in FIFO order and removes each timestamp as it goes. Returns the first ad
        // younger than 300000 ms; expired ads and ads without a timestamp are dropped on the way.
        synchronized (sFeedCacheLock) {
            while (!sFeedCache.isEmpty()) {
                TTFeedAd ad = sFeedCache.poll();
                if (ad != null) {
                    // 检查是否过期
                    Long loadTime = sFeedLoadTime.remove(ad);
                    if (loadTime != null && (System.currentTimeMillis() - loadTime) < FEED_VALID_DURATION) {
                        AdLog.i(TAG, "【信息流广告】获取到有效缓存广告");
                        return ad;
                    } else if (loadTime != null) {
                        // 过期，跳过
                        AdLog.w(TAG, "【信息流广告】缓存广告已过期，跳过");
                    }
                }
            }
            return null;
        }
    }

    /**
     * 直接展示已渲染的信息流广告（零延迟）
     * @param ad 已渲染的广告对象
     * @param container 展示容器
     */
    private static void showFeedAdDirectly(final Context context, TTFeedAd ad, ViewGroup container) {
        // Quietly does nothing when there is no ad or no container.
        if (ad == null || container == null) {
            return;
        }
        try {
            MediationNativeManager mediationManager = ad.getMediationManager();
            if (mediationManager == null) {
                AdLog.e(TAG, "【信息流广告】MediationManager为空");
                return;
            }
            // Express ads are added as ready views; self-rendered ads are built through
            // showFeedAd.
            if (mediationManager.isExpress()) {
                // 模板广告：已经渲染好了，直接展示view
                View adView = ad.getAdView();
                if (adView != null) {
                    AdLog.i(TAG, "【信息流广告】直接展示已渲染的模板广告");
                    // 设置Dislike弹窗
                    ad.setDislikeCallback((Activity) context, getDislikeCallback(container));
                    // 上报Dislike事件
                    ad.uploadDislikeEvent("feed_dislike_event");
                    UIUtils.removeFromParent(adView);
                    container.removeAllViews();
                    container.addView(adView);
                    AdLog.i(TAG, "【信息流广告】已渲染广告展示成功");
                } else {
                    AdLog.e(TAG, "【信息流广告】已渲染视图为空");
                }
            } else {
                // 自渲染广告：直接展示
                AdLog.i(TAG, "【信息流广告】直接展示自渲染广告");
                // Self-rendered ads go through showFeedAd, which sets the dislike callback and
                // reports the dislike event again.
                showFeedAd(context, ad, container);
            }
        } catch (Exception e) {
            AdLog.e(TAG, "【信息流广告】展示已渲染广告失败: " + e.getMessage(), e);
        }
    }

    /**
     * 缓存池未满且未在补充时，补充信息流渲染缓存
     */
    private static void refillFeedCache(final Context context) {
        // The same gates as preloadFeedAdsWithRenderCache, checked early so no lock is taken when
        // the switch is off.
        if (!hasFeedAD || !isReady()) {
            return;
        }

        // Only checks state under the lock. preloadFeedAdsWithRenderCache checks sFeedRefilling
        // again, so a race between the two checks still starts at most one round.
        synchronized (sFeedCacheLock) {
            // 如果已经在补充中，跳过
            if (sFeedRefilling) {
                return;
            }
            // 缓存池已满，跳过
            if (sFeedCache.size() >= FEED_CACHE_SIZE) {
                // With FEED_CACHE_SIZE 1, a single queued ad, even an expired one, stops the
                // refill.
                return;
            }
        }
        // 使用渲染缓存方案
        preloadFeedAdsWithRenderCache(context);
    }

    // 使用SDK预加载功能预加载Banner广告（不展示），并补充Banner缓存池
    public static void preloadBannerAdsWithSDK(Activity activity) {
        // Uses the same Activity as both the preload host and the context for the local pool.
        preloadBannerAdsWithSDK(activity, activity);
    }

    public static void preloadBannerAdsWithSDK(Activity activity, Context context) {
        // Skipped while banners are off or the SDK is not ready.
        if (!hasBannerAD || !isReady()) {
            AdLog.w(TAG, "【Banner预加载】SDK未就绪或Banner广告已关闭，跳过预加载");
            return;
        }

        try {
            AdSlot adSlot;
            // Both branches are identical: BannerID at screen width by 240 pixels, with the width
            // taken from the Activity.
            if (Myapp.hw_Version) {
                adSlot = new AdSlot.Builder()
                        .setCodeId(BannerID)
                        .setImageAcceptedSize(UIUtils.getScreenWidthInPx(activity), 240)
                        .build();
            } else {
                adSlot = new AdSlot.Builder()
                        .setCodeId(BannerID)
                        .setImageAcceptedSize(UIUtils.getScreenWidthInPx(activity), 240)
                        .build();
            }

            List<String> codeIds = new ArrayList<>();
            codeIds.add(BannerID);

            // 1：Banner预加载类型
            MediationPreloadRequestInfo preloadRequestInfo =
                new MediationPreloadRequestInfo(
                    1,
                    adSlot,
                    codeIds
                );

            List<IMediationPreloadRequestInfo> infoList = new ArrayList<>();
            infoList.add(preloadRequestInfo);

            // Asks the SDK to preload 2 banners on its side. That is separate from sBannerCache,
            // which preloadBannerAdsPool fills next.
            TTAdSdk.getMediationManager().preload(
                activity,
                infoList,
                0,
                2
            );

            // After the SDK preload request, the local pre-rendered pool is filled from the same
            // context; exceptions from either step are caught and logged.
            AdLog.i(TAG, "【Banner预加载】SDK层面预加载已启动，数量：2个");

            // 补充Banner缓存池
            preloadBannerAdsPool(context);
        } catch (Exception e) {
            AdLog.e(TAG, "【Banner预加载】失败: " + e.getMessage(), e);
        }
    }

    // 使用SDK预加载功能预加载退出广告（不展示），并补充退出广告缓存池
    public static void preloadExitAdsWithSDK(Activity activity) {
        preloadExitAdsWithSDK(activity, activity);
    }

    public static void preloadExitAdsWithSDK(Activity activity, Context context) {
        // Skipped while exit ads are off or the SDK is not ready.
        if (!hasExitAD || !isReady()) {
            AdLog.w(TAG, "【退出广告预加载】SDK未就绪或退出广告已关闭，跳过预加载");
            return;
        }

        try {
            AdSlot adSlot;
            // Both branches build the same one-ad ExitID request at 300 by 150.
            if (Myapp.hw_Version) {
                adSlot = new AdSlot.Builder()
                        .setCodeId(ExitID)
                        .setExpressViewAcceptedSize(300, 150)
                        .setAdCount(1)
                        .build();
            } else {
                adSlot = new AdSlot.Builder()
                        .setCodeId(ExitID)
                        .setExpressViewAcceptedSize(300, 150)
                        .setAdCount(1)
                        .build();
            }

            List<String> codeIds = new ArrayList<>();
            codeIds.add(ExitID);

            // Uses the same preload type value as the banner request, since the exit slot is
            // loaded as a banner express ad.
            MediationPreloadRequestInfo preloadRequestInfo =
                new MediationPreloadRequestInfo(
                    1,
                    adSlot,
                    codeIds
                );

            List<IMediationPreloadRequestInfo> infoList = new ArrayList<>();
            infoList.add(preloadRequestInfo);

            TTAdSdk.getMediationManager().preload(
                activity,
                infoList,
                0,
                1
            );

            // After the SDK preload of 1 exit ad, preloadExitAdsPool fills the local pool of one
            // pre-rendered ad.
            AdLog.i(TAG, "【退出广告预加载】SDK层面预加载已启动，数量：1个");

            // 补充退出广告缓存池
            preloadExitAdsPool(context);
        } catch (Exception e) {
            AdLog.e(TAG, "【退出广告预加载】失败: " + e.getMessage(), e);
        }
    }

    //*************************  Banner /信息流/退出广告预加载的异步串行编排 ********************//
    /**
     * 开屏展示成功后，用 Application 上下文按 Banner -> 退出 -> 信息流 顺序串行预加载。
     */

    /** 只触发一次预加载 */
    private static volatile boolean sPreloadStarted = false;

    /**
     * Runs at most once per process: the flag is set before any work, so a failure later in the
     * chain is not retried.
     */
    private static void startPreloadAds(final Context context) {
        if (sPreloadStarted) {
            AdLog.i(TAG, "【预加载启动】已启动过，跳过");
            return;
        }
        sPreloadStarted = true;

        // 获取Application上下文
        Context ctx = (Myapp.getMyapp() != null) ? Myapp.getMyapp() : context.getApplicationContext();
        // With no application context the chain is abandoned, though sPreloadStarted stays set.
        if (ctx==null) {
            AdLog.e(TAG, "【预加载启动】拿不到 Application 上下文，放弃预加载");
            return;
        }
        try {
            AdLog.i(TAG, "【预加载启动】开屏广告已完成，开始预加载Banner、退出、信息流（ctx=Application）");
            // The Activity is passed only when the splash context is one; otherwise null is passed
            // as the activity argument.
            startPreloadAdsChain(ctx, (context instanceof android.app.Activity) ? (android.app.Activity) context : null);
        } catch (Exception e) {
            AdLog.e(TAG, "【预加载启动】失败: " + e.getMessage(), e);
        }
    }

    /** Banner -> 退出 -> 信息流的异步串行链路（每步间隔 PRELOAD_STEP_INTERVAL_MS）*/
    private static void startPreloadAdsChain(Context context, Activity activity) {
        // Main-thread handler that spaces the three steps.
        final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

        AdLog.i(TAG, "【串行预加载-1/3】开始预加载 Banner");
        // Step 1 runs at once. preloadBannerAdsWithSDK also starts the local banner pool refill.
        preloadBannerAdsWithSDK(activity, context);

        // 间隔 800ms 再加载下一步
        mainHandler.postDelayed(() -> {
            // Step 2 runs about 800 ms after step 1 has been issued.
            AdLog.i(TAG, "【串行预加载-2/3】开始预加载 退出广告");
            preloadExitAdsWithSDK(activity, context);

            // 再间隔 800ms 加载下一步
            mainHandler.postDelayed(() -> {
                AdLog.i(TAG, "【串行预加载-3/3】开始预加载 信息流");
                // Step 3 runs about 1600 ms after step 1.
                preloadFeedAdsWithSDK(activity, context);
                // Logged once step 3 has been issued; the feed loads themselves go on
                // asynchronously.
                AdLog.i(TAG, "【串行预加载】三步全部完成");
            }, PRELOAD_STEP_INTERVAL_MS);
        }, PRELOAD_STEP_INTERVAL_MS);
    }
    //*************************  Banner /信息流/退出广告预加载的异步串行编排 ********************//



    // ==================== 信息流广告展示接口 ====================
    /**
     * 加载并展示信息流广告（使用回调获取广告对象）
     * @param context 上下文
     * @param container 广告展示容器
     * @param callback 广告加载回调
     */
    public static void loadFeedAd(final Context context, final ViewGroup container,
                                  final FeedAdCallback callback) {
        // Public entry point; all work is done in loadFeedAdWithCallback.
        loadFeedAdWithCallback(context, container, callback);
    }
    /**
     * 加载并展示信息流广告（优先使用缓存池，零延迟展示）
     */
    private static void loadFeedAdWithCallback(final Context context, final ViewGroup container,
                                               final FeedAdCallback callback) {
        // 检查是否已购买
        if (Myapp.purchaseState == 0) {
            // A purchaseState of 0 skips the feed ad with code -1, as for the other formats.
            AdLog.i(TAG, "【信息流广告】用户已购买，跳过广告");
            if (callback != null) callback.onFeedFailed(-1, "用户已购买");
            return;
        }

        // 检查广告开关
        if (!hasFeedAD) {
            AdLog.i(TAG, "【信息流广告】广告开关已关闭");
            if (callback != null) callback.onFeedFailed(-1, "广告已关闭");
            return;
        }

        // 从缓存池获取已渲染的广告（优先使用缓存）
        TTFeedAd cachedAd = null;
        // Polls until a fresh cached ad is found; stale ones are destroyed along with their stored
        // view and rendered mark.
        synchronized (sFeedCacheLock) {
            while (!sFeedCache.isEmpty()) {
                cachedAd = sFeedCache.poll();
                // A missing timestamp counts as expired.
                Long loadTime = sFeedLoadTime.get(cachedAd);
                if (loadTime != null && (System.currentTimeMillis() - loadTime) < FEED_VALID_DURATION) {
                    // 广告有效，使用它
                    sFeedLoadTime.remove(cachedAd);
                    AdLog.i(TAG, "【信息流广告缓存池】命中预渲染缓存，剩余: " + sFeedCache.size() + "/" + FEED_CACHE_SIZE);
                    break;
                } else {
                    // 广告过期，销毁它
                    if (cachedAd != null) {
                        cachedAd.destroy();
                    }
                    sFeedLoadTime.remove(cachedAd);
                    removeRenderedView(cachedAd);
                    sFeedRenderedAds.remove(cachedAd);
                    AdLog.w(TAG, "【信息流广告缓存池】广告已过期，已销毁");
                    cachedAd = null;
                }
            }
        }

        // A hit is shown through showFeedAd, which uses the stored pre-rendered view when one
        // exists.
        if (cachedAd != null) {
            // 有缓存的预渲染广告，直接展示（零延迟）
            AdLog.i(TAG, "【信息流广告】使用预渲染缓存，零延迟展示");

            // 注册广告生命周期监听
            if (context instanceof Activity) {
                // Only Activity contexts are registered with AdLifeCycleManager.
                AdLifeCycleManager.getInstance().registerAd((Activity) context, cachedAd);
            }

            // 直接展示预渲染的广告（会添加到容器中）
            showFeedAd(context, cachedAd, container);

            // The callback runs after the ad has been passed to showFeedAd.
            if (callback != null) callback.onFeedLoaded(cachedAd);

            // 使用后预加载补充缓存池
            new Handler(Looper.getMainLooper()).post(() -> {
                // The refill needs an Activity, so a cache hit from any other context leaves the
                // pool empty.
                if (context instanceof Activity) {
                    preloadFeedAdsWithRenderCache((Activity) context);
                }
            });

        } else {
            // 没有缓存或缓存过期，使用官方SDK加载（它会自动使用预加载缓存）
            AdLog.i(TAG, "【信息流广告】预渲染缓存未命中，使用官方SDK加载（自动使用预加载缓存），广告位ID: " + FeedID);

            // A miss loads one ad live; the result goes to the container and is not cached.
            AdSlot adSlot = buildFeedAdSlot(1);

            TTAdNative ttAdNative = get().createAdNative(context);
            ttAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int code, String msg) {
                    AdLog.e(TAG, "【信息流广告】加载失败: code=" + code + ", msg=" + msg);

                    if (callback != null) callback.onFeedFailed(code, msg);
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> ads) {
                    if (ads == null || ads.isEmpty()) {
                        AdLog.w(TAG, "【信息流广告】加载成功但列表为空");
                        if (callback != null) callback.onFeedFailed(-1, "广告列表为空");
                        return;
                    }

                    AdLog.i(TAG, "【信息流广告】加载成功，数量: " + ads.size());

                    // Only the first returned ad is shown.
                    TTFeedAd loadedAd = ads.get(0);

                    // 展示广告（会自动添加到容器中）
                    showFeedAd(context, loadedAd, container);

                    if (callback != null) callback.onFeedLoaded(loadedAd);
                }
            });
        }
    }

    // 加载信息流广告（兼容旧接口，不使用回调）
    public static void loadFeedAd(final Context context, final ViewGroup container) {
        // Same as loadFeedAd with a null callback.
        loadFeedAdWithCallback(context, container, null);
    }

    // ==================== 私有展示方法 ====================
    // 展示广告到容器（自动添加到容器中）
    // 优先使用预渲染缓存，如果没有则进行渲染
    private static void showFeedAd(final Context context, TTFeedAd ttFeedAd, ViewGroup container) {
        if (ttFeedAd == null) {
            AdLog.e(TAG, "【信息流广告】广告对象为空，无法展示");
            return;
        }

        if (container == null) {
            AdLog.e(TAG, "【信息流广告】广告容器为空，无法展示");
            return;
        }

        // Requires an Activity context; the cast throws ClassCastException for any other Context.
        Activity activity = (Activity) context;

        // 设置Dislike弹窗
        ttFeedAd.setDislikeCallback(activity, getDislikeCallback(container));
        // 上报Dislike事件
        ttFeedAd.uploadDislikeEvent("feed_dislike_event");

        // Without a mediation manager the ad cannot be classified as express or self-rendered, so
        // it is not shown.
        MediationNativeManager mediationManager = ttFeedAd.getMediationManager();
        if (mediationManager == null) {
            AdLog.e(TAG, "【信息流广告】MediationManager为空");
            return;
        }

        if (mediationManager.isExpress()) {
            // 模板广告
            AdLog.i(TAG, "【信息流广告】展示模板广告");

            // 优先级1：检查是否有预渲染的view（已缓存的）
            View cachedView = null;
            // First choice is the view stored by the preload render callback.
            synchronized (sFeedRenderedViews) {
                cachedView = sFeedRenderedViews.get(ttFeedAd);
            }

            if (cachedView != null) {
                // 使用预渲染的view，直接展示，实现零延迟
                AdLog.i(TAG, "【信息流广告】使用预渲染缓存视图，直接展示");
                UIUtils.removeFromParent(cachedView);
                container.removeAllViews();
                container.addView(cachedView);
                // The stored view is removed once used, so the map does not keep a reference to a
                // view now in the UI.
                removeRenderedView(ttFeedAd);
                AdLog.i(TAG, "【信息流广告】已渲染广告View已添加到容器（零延迟）");
                return;
            }
            
            // 优先级2：检查是否在已渲染列表中（但缓存view为空）
            boolean isRendered = false;
            // Second choice is an ad marked as rendered whose view was not stored; its current ad
            // view is used instead.
            synchronized (sFeedRenderedAds) {
                isRendered = sFeedRenderedAds.contains(ttFeedAd);
            }
            
            if (isRendered) {
                // 已渲染但缓存view为空，直接尝试获取view
                AdLog.i(TAG, "【信息流广告】广告已预渲染，尝试直接获取视图");
                View adView = ttFeedAd.getAdView();
                if (adView != null && container != null) {
                    UIUtils.removeFromParent(adView);
                    container.removeAllViews();
                    container.addView(adView);
                    AdLog.i(TAG, "【信息流广告】已预渲染广告展示成功");
                } else {
                    // 如果获取view失败，设置监听器等待渲染回调
                    AdLog.i(TAG, "【信息流广告】直接获取视图失败，设置监听器获取视图");
                    // No render() is issued on this path; the view is added only if the SDK later
                    // delivers a render callback to this listener.
                    ttFeedAd.setExpressRenderListener(getExpressRenderListener(ttFeedAd, container));
                }
                // 清理标记
                synchronized (sFeedRenderedAds) {
                    // The mark is cleared whether or not the view was found, so a second
                    // showFeedAd call for this ad goes to the render path.
                    sFeedRenderedAds.remove(ttFeedAd);
                }
                return;
            }
            
            // 优先级3：既没有缓存也没有标记为已渲染，进行渲染
            // 设置渲染监听器，在渲染成功后添加view
            ttFeedAd.setExpressRenderListener(getExpressRenderListener(ttFeedAd, container));
            // 渲染-renders the ad
            ttFeedAd.render();
        } else {
            // 自渲染广告
            AdLog.i(TAG, "【信息流广告】展示自渲染广告");
            // Self-rendered ads are turned into a view by FeedAdUtils with the Activity and
            // getAdInteractionListener. A null result is only logged.
            View feedAdFromFeedInfo = FeedAdUtils.getFeedAdFromFeedInfo(ttFeedAd, activity, null, getAdInteractionListener());
            if (feedAdFromFeedInfo != null) {
                // 移除 feedAdFromFeedInfo 的父容器
                UIUtils.removeFromParent(feedAdFromFeedInfo);
                container.removeAllViews();
                container.addView(feedAdFromFeedInfo);
                AdLog.i(TAG, "【信息流广告】自渲染广告展示成功");
            } else {
                AdLog.e(TAG, "【信息流广告】自渲染广告view为空");
            }
        }
    }

    /**
     * Adds the ad's view to the container when render succeeds, and removes any stored preload
     * view on both success and failure.
     */
    private static MediationExpressRenderListener getExpressRenderListener(TTFeedAd FeedAd, ViewGroup container) {
        return new MediationExpressRenderListener() {
            @Override
            public void onRenderSuccess(View view, float width, float height, boolean isExpress) {
                AdLog.i(TAG, "【信息流广告】模板广告渲染成功: " + width + "x" + height + ", isExact=" + isExpress);
                // The view comes from FeedAd.getAdView(), not from the callback's view argument.
                if (FeedAd != null) {
                    View adView = FeedAd.getAdView();
                    if (adView != null && container != null) {
                        // 移除 adView 的父容器
                        UIUtils.removeFromParent(adView);
                        container.removeAllViews();
                        container.addView(adView);
                        removeRenderedView(FeedAd);
                        AdLog.i(TAG, "【信息流广告】模板广告展示成功");
                    } else {
                        removeRenderedView(FeedAd);
                        AdLog.e(TAG, "【信息流广告】广告view或容器为空");
                    }
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // A failed render leaves the container unchanged and only drops the stored view.
                removeRenderedView(FeedAd);
                AdLog.e(TAG, "【信息流广告】模板广告渲染失败: code=" + code + ", msg=" + msg);
            }

            @Override
            public void onAdShow() {
                // 广告曝光回调
                AdLog.i(TAG, "【信息流广告】广告展示");
            }

            @Override
            public void onAdClick() {
                AdLog.i(TAG, "【信息流广告】广告被点击");
            }
        };
    }




    // 清理渲染缓存
    private static void removeRenderedView(TTFeedAd ad) {
        // Null-safe, and locks the map itself as the other view-map accesses do.
        if (ad == null) return;
        synchronized (sFeedRenderedViews) {
            sFeedRenderedViews.remove(ad);
        }
    }


    /**
     * Log-only listener for self-rendered feed ads; a new instance is made on each call.
     */
    private static TTNativeAd.AdInteractionListener getAdInteractionListener() {
        return new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                // 自渲染广告点击回调
                AdLog.i(TAG, "【信息流广告】自渲染广告被点击");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                // 自渲染广告创意点击回调
                AdLog.i(TAG, "【信息流广告】自渲染广告创意被点击");
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                // 自渲染广告展示回调
                AdLog.i(TAG, "【信息流广告】自渲染广告展示");
            }
        };
    }


    // Dislike回调：用户选择关闭理由后清空容器
    private static TTAdDislike.DislikeInteractionCallback getDislikeCallback(final ViewGroup container) {
        // Shared by banner, exit and feed ads. Choosing a reason clears the whole container; the
        // ad object itself is not destroyed here.
        return new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
                AdLog.i(TAG, "【广告】Dislike弹窗展示");
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                AdLog.i(TAG, "【广告】广告被关闭: position=" + position + ", reason=" + value + ", enforce=" + enforce);
                if (container != null) {
                    container.removeAllViews();
                }
            }

            @Override
            public void onCancel() {
                AdLog.i(TAG, "【广告】Dislike弹窗取消");
            }
        };
    }


    // 接口定义
    // 加载信息流广告的回调接口
    public interface FeedAdCallback {
        /**
         * Receives -1 for local refusals (purchased, switched off, empty list) or the SDK's own
         * code on load errors.
         */
        void onFeedFailed(int code, String msg);
        void onFeedLoaded(TTFeedAd ad);
    }

    // 加载退出广告的回调接口
    public interface ExitAdCallback {
        /**
         * onExitFailed gets -1 for local refusals or the SDK code; onExitLoaded gets the ad after
         * it has been passed to showExitAd.
         */
        void onExitFailed(int code, String msg);
        void onExitLoaded(TTNativeExpressAd ad);
    }

    public interface BannerAdCallback {
        /**
         * onBannerFailed gets -1 for local refusals or the SDK code; onBannerLoaded gets the ad
         * after it has been shown or its render started.
         */
        void onBannerFailed(int code, String msg);
        void onBannerLoaded(TTNativeExpressAd ad);
    }

    public interface InitCallback {
        /**
         * Pairs a failure with a code and message against a plain success.
         */
        void onFailed(int code, String msg);
        void onSuccess();
    }

// 串行预加载每步间隔
private static final long PRELOAD_STEP_INTERVAL_MS = 800L;
}
