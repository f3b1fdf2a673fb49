/*
 * Keeps one process-wide registry that maps each Activity to the ad objects shown in it, so those
 * ads can be destroyed together. Callers register ads against an Activity, then call releaseAds
 * when that Activity is done, releaseAd for a single ad, or clearAll for everything. Every read
 * and write of the map is synchronized on the map itself. releaseAds and clearAll detach lists
 * under the lock and destroy the ads after leaving it.
 */
package com.alneren.ad;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 广告生命周期管理器
 * 功能：
 * 1. 统一管理广告对象的生命周期
 * 2. 按 Activity 追踪和释放广告资源
 * 3. 避免内存泄漏
 */
public class AdLifeCycleManager {
    private static final String TAG = "AdLifeCycleManager";

    /**
     * 广告引用映射表
     * Key: Activity, Value: 在该 Activity 中使用的广告对象列表
     */
    private final WeakHashMap<Activity, List<Object>> mAdReferences;

    /**
     * 单例实例
     */
    private static volatile AdLifeCycleManager sInstance;

    private AdLifeCycleManager() {
        mAdReferences = new WeakHashMap<>();
    }

    public static AdLifeCycleManager getInstance() {
        if (sInstance == null) {
            synchronized (AdLifeCycleManager.class) {
                // The second check stops two threads that both saw null from each creating an
                // instance.
                if (sInstance == null) {
                    sInstance = new AdLifeCycleManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 注册广告对象到管理器
     *
     * @param activity 与广告关联的 Activity
     * @param ad       广告对象（TTFeedAd、TTNativeExpressAd 等）
     */
    public void registerAd(Activity activity, Object ad) {
        if (activity == null || ad == null) {
            return;
        }

        synchronized (mAdReferences) {
            List<Object> ads = mAdReferences.get(activity);
            if (ads == null) {
                ads = new ArrayList<>();
                mAdReferences.put(activity, ads);
            }

            // contains compares with equals, so registering the same ad twice for one Activity
            // leaves a count of 1.
            if (!ads.contains(ad)) {
                ads.add(ad);
                AdLog.d(TAG, "【生命周期管理】注册广告对象，当前Activity广告数: " + ads.size());
            }
        }
    }

    /**
     * 释放指定 Activity 的所有广告资源
     *
     * @param activity 需要释放资源的 Activity
     */
    public void releaseAds(Activity activity) {
        if (activity == null) {
            return;
        }

        List<Object> ads;
        synchronized (mAdReferences) {
            // Removing under the lock hands this thread sole use of the list; a later registerAd
            // for the same Activity starts a new list.
            ads = mAdReferences.remove(activity);
        }

        if (ads != null && !ads.isEmpty()) {
            for (Object ad : ads) {
                destroyAd(ad);
            }
            AdLog.d(TAG, "【生命周期管理】释放Activity广告资源，数量: " + ads.size());
        }
    }

    /**
     * 释放指定的广告对象
     *
     * @param ad 需要释放的广告对象
     */
    public void releaseAd(Object ad) {
        if (ad == null) {
            return;
        }

        synchronized (mAdReferences) {
            // Stops at the first list holding the ad, so an ad registered under two Activities is
            // removed from only one; destroy runs while the lock is held.
            for (List<Object> ads : mAdReferences.values()) {
                if (ads.remove(ad)) {
                    destroyAd(ad);
                    AdLog.d(TAG, "【生命周期管理】释放单个广告对象");
                    break;
                }
            }
        }
    }

    /**
     * 根据广告类型调用相应的销毁方法
     */
    private void destroyAd(Object ad) {
        try {
            // Other object types are ignored, and a thrown exception is logged rather than
            // rethrown, so a release loop continues past a failing ad.
            if (ad instanceof TTFeedAd) {
                ((TTFeedAd) ad).destroy();
                AdLog.d(TAG, "【生命周期管理】销毁 TTFeedAd");
            } else if (ad instanceof TTNativeExpressAd) {
                ((TTNativeExpressAd) ad).destroy();
                AdLog.d(TAG, "【生命周期管理】销毁 TTNativeExpressAd");
            }
        } catch (Exception e) {
            AdLog.e(TAG, "【生命周期管理】销毁广告异常: " + e.getMessage());
        }
    }

    /**
     * 获取指定 Activity 的广告数量
     */
    public int getAdCount(Activity activity) {
        if (activity == null) {
            return 0;
        }

        synchronized (mAdReferences) {
            List<Object> ads = mAdReferences.get(activity);
            return ads != null ? ads.size() : 0;
        }
    }

    /**
     * 清理所有广告资源
     */
    public void clearAll() {
        List<List<Object>> allAds;
        synchronized (mAdReferences) {
            // The lists are copied before clear so destruction can run after the lock is released.
            allAds = new ArrayList<>(mAdReferences.values());
            mAdReferences.clear();
        }

        for (List<Object> ads : allAds) {
            for (Object ad : ads) {
                destroyAd(ad);
            }
        }

        AdLog.d(TAG, "【生命周期管理】清理所有广告资源");
    }
}
