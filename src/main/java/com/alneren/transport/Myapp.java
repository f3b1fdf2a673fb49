/*
 * Holds account and purchase state shared across screens as public statics, and performs startup
 * setup. purchaseState starts at Integer.MIN_VALUE, which isPurchased reports as not purchased
 * until a result sets 0. attachBaseContext installs MultiDex and records the instance before
 * onCreate loads the SQLCipher native libraries and creates the two lists.
 */
package com.alneren.transport;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.alneren.ad.AppLog;
import com.alneren.ad.TTAdManagerHolder;
import com.alneren.mytools.Bean;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class Myapp extends Application {
    public static int purchaseState=Integer.MIN_VALUE;// 0 表示已购买
    public static boolean tokenId_valid=false;//tokenId是否有效
    public static boolean isPurchased(){return purchaseState==0;}
    public static AuthHuaweiId HuaweiAccount;//华为账号ID
    @Deprecated public static boolean hw_Version=false;
    private static Myapp myapp;
    static ArrayList<Bean>list;
    public static ArrayList<Activity> activitys;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
        myapp=this;
    }
    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化SQLCipher数据库加密库
        SQLiteDatabase.loadLibs(this);

        list=new ArrayList<>();
        activitys=new ArrayList<>();
    }
    /**
     * Only reports whether the ad manager is initialized. It does not initialize it.
     */
    public static boolean ensureAdInited() {
        return TTAdManagerHolder.isInited();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppLog.i("","系统内存不足");
    }
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Any level at or above TRIM_MEMORY_UI_HIDDEN is logged, including the stronger background
        // levels.
        if(level>=ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)AppLog.i("","应用进入后台");
    }

    public static Myapp getMyapp() {return myapp;}
}
