/*
 * Holds app-wide constants: the database, table and app names, the consent notice text, and three
 * index-aligned permission arrays. It also gates ads by a review deadline. REVIEW_END_MILLIS is
 * computed once at class load by reviewEndAt. isInReviewPeriod compares the current clock against
 * it, and treats a -1 result from bad arguments as still under review.
 */
package com.alneren.mytools;

import android.Manifest;
import android.util.Log;

import java.util.Calendar;

public class AppConstants {

    private static final String TAG = "AppConstants";

    public static final String db_name = "transport.db";
    /**
     * Unlike the neighbouring names, this one is not final, so other code can reassign it at run
     * time.
     */
    public static String exam_table = "货运从业资格";
    public static final String app_name = "货运客运从业资格";

    // ============================================================
    // 审核期 / 广告开关
    // ------------------------------------------------------------
    // 参数含义：(年, 月, 日, 时, 分)，月为 1~12，时为 24 时制。
    // 例如想改到 2026 年 5 月 10 日 18 点整，就写：
    //   reviewEndAt(2026, 5, 10, 18, 0);
    // ============================================================
    private static final long REVIEW_END_MILLIS = reviewEndAt(2026, 11, 4, 18, 0);

    /**
     * 把审核期截止时间（当前设备时区，该分钟的最后一毫秒）换算为 Epoch 毫秒。
     * <p>
     * 日历为非宽松模式，参数非法时抛出的异常在此捕获，返回 -1，
     * 由 isInReviewPeriod 按【审核期】处理。
     */
    private static long reviewEndAt(int year, int month, int day, int hour, int minute) {
        try {
            Calendar endAt = Calendar.getInstance();
            endAt.setLenient(false);
            // The month is shifted by one because Calendar months start at 0. With lenient mode
            // off, an out-of-range value such as month 13 is only rejected when getTimeInMillis
            // runs, and the catch turns that into -1.
            endAt.set(year, month - 1, day, hour, minute, 0);
            endAt.set(Calendar.MILLISECOND, 999);
            return endAt.getTimeInMillis();
        } catch (Exception e) {
            Log.e(TAG, "REVIEW_END 参数非法：year=" + year
                    + " month=" + month + " day=" + day
                    + " hour=" + hour + " minute=" + minute
                    + "（" + e.getMessage() + "）。月份应为 1~12、时 0~23、分 0~59。"
                    + "为审核安全起见，本次按【审核期】处理（不展示广告）。");
            return -1L;
        }
    }

    /**
     * 审核期判定：返回 true 表示仍在审核期内（不展示广告），false 表示已到期。
     * 到期后首次调用时写一条 logcat 警告。
     */
    public static boolean isInReviewPeriod() {
        if (REVIEW_END_MILLIS < 0L) {
            return true; // 参数配置非法，安全起见按【审核期】处理
        }
        // The comparison is strict, so at the deadline millisecond itself the method already
        // returns false.
        boolean underReview = System.currentTimeMillis() < REVIEW_END_MILLIS;
        if (!underReview && !sExpiredWarned) {
            sExpiredWarned = true;
            Log.w(TAG, "审核期已到期，广告已恢复展示。"
                    + "若仍在送审中，请修改 AppConstants.REVIEW_END_MILLIS 那一行的 5 个数字后重新打包。");
        }
        return underReview;
    }

    /** 只打印一次“已到期恢复广告”日志，避免每次入口都刷屏。 */
    private static boolean sExpiredWarned = false;

    public static final String note = "欢迎使用货运客运从业资格软件！我们将通过《用户协议》和《隐私政策》帮助您了解我们收集、使用、存储和共享个人信息的情况，以及您所享有的相关权利。" +
            "\n\n• 为识别您的设备并预防恶意程序及反作弊、提高服务安全性，我们会收集您的设备信息（包括IMEI、设备序列号、OAID、MEID、Android ID、IMSI、GUID、MAC地址、DHCP)、已安装APP信息或运行中的进程信息。" +
            "\n• 当读取图片或视频题目时，需要使用设备的存储及调用重力、加速度或陀螺仪等传感器信息，以识别你的设备横竖屏状态。" +
            "\n• 您可以在应用的权限管理中查看这些权限内容。" +
            "\n• 我们会采用业界领先的安全技术保护好您的个人信息。" +
            "\n\n您可以通过阅读完整版用户隐私政策，了解个人信息类型与用途的对应关系等更加详尽的个人信息处理规则。" +
            "\n如您同意，请点击“同意”开始接受我们的服务。";

    /**
     * The three arrays are index-aligned: entry i of perms and title describes entry i of
     * permissions, so reordering one means reordering all three.
     */
    public static final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static final String[] perms = {
            "访问照片：部分题目为图文结合题，软件需要读取对应图片",
            "获取电话状态信息：根据您的网络状态判断是否自动更新题库（WIFI时自动更新）",
            "获取位置信息：根据您的位置为您匹配当前地区的题库",
    };
    public static final String[] title = {
            "照片权限",
            "电话权限",
            "位置权限"
    };

}
