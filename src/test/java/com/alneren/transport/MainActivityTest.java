/*
 * Robolectric tests drive the main menu activity as a user would. start builds and resumes it,
 * optionally granting AppConstants.permissions first. tap hits a named hot area of the menu
 * picture, and select clicks a chooser entry; each step idles the main looper so that posted work
 * runs before the assertions. Results are read from the shadow activity's queue of started
 * intents, from toasts and dialogs, and from the static Myapp.list, which the menu fills before it
 * opens a question page. tearDown puts back the static flags on Myapp and TTAdManagerHolder that
 * the tests change.
 */
package com.alneren.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alneren.SqliteTools.SQLFunction;
import com.alneren.ad.AdLifeCycleManager;
import com.alneren.ad.TTAdManagerHolder;
import com.alneren.mytools.AppConstants;
import com.alneren.mytools.Bean;
import com.hotimglibrary.view.HotClickView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Every test starts with this bank selected; examTypeIsChosenFirst checks that choosing
        // item1 replaces it.
        AppConstants.exam_table = "货运从业资格";
        // The database must be in place before any activity or query reads it. PracticeTest shows
        // that a second call within a test keeps the wrong set already written.
        SQLFunction.copyAssetsToDB(RuntimeEnvironment.getApplication(), "transport.db");
    }

    @After
    public void tearDown() {
        Myapp.hw_Version = false;
        // bannersRotateAndGoWhenPaid sets this to 0, which removes the banners on resume;
        // resetting it keeps that state out of later tests.
        Myapp.purchaseState = Integer.MIN_VALUE;
        // eachTapFetchesTheRemoteSwitch clears this flag, so it is set back here and later tests
        // do not depend on test order.
        TTAdManagerHolder.hasInterAD = true;
    }

    void start(boolean permissionsGranted) {
        // Permissions are granted before the activity is built, so its creation already sees them.
        // With false, a tap on a guarded area asks for them instead.
        if (permissionsGranted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppConstants.permissions);
        // setup() takes the activity through create, start and resume; the idle that follows lets
        // its posted start-up work finish.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    static void idle() {
        // Robolectric queues main-looper posts instead of running them; this runs everything that
        // is due now, without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the middle of a hot area of assets/main.xml (picture pixels of main_final.png). */
    void tap(String area) {
        // Centres are in pixels of the 720×1000 picture, in the order KS, XZ, PD, ZL, about.
        float[][] centres = {{360, 190}, {190, 490}, {530, 490}, {190, 790}, {530, 790}};
        // Each name starts at a multiple of 3 in the key string, so indexOf/3 gives its row. PD is
        // at 6, giving row 2 and centre (190, 490); about is at 12, giving row 4. area must be one
        // of these five names.
        float[] c = centres["KS XZ PD ZL about".indexOf(area) / 3];
        HotClickView view = main.findViewById(R.id.a_main_hotview);
        // The picture is taken as scaled by the smaller of the two ratios and drawn from the
        // view's top-left. A 1080×1920 view gives s = min(1.5, 1.92) = 1.5, so PD is tapped at
        // (285, 735).
        float s = Math.min(view.getWidth() / 720f, view.getHeight() / 1000f);
        // Only an ACTION_UP is sent, with zero times and zero meta state; the tests rely on that
        // single event to fire the area.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, c[0] * s, c[1] * s, 0));
        idle();
    }

    void select(int id) {
        // performClick ignores visibility, so this clicks the entry even when the chooser that
        // holds it is hidden.
        main.findViewById(id).performClick();
        idle();
    }

    String chooserTitle() {
        // The chooser is a view inside the activity's own layout (type_select), not a separate
        // dialog window, so its title is found through main.
        return ((TextView) main.findViewById(R.id.dialog_name_view)).getText().toString();
    }

    Intent started() {
        // Pops the oldest intent not yet read, so each started activity is seen by one call only.
        // Returns null when none is left.
        return shadowOf(main).getNextStartedActivity();
    }

    static void assertStarted(Class<?> activity, Intent intent) {
        // Compares class names of the explicit component. A null intent fails here with
        // NullPointerException, not with an assertion.
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void examTypeIsChosenFirst() {
        start(true);
        // The exam type chooser is already showing when start returns, before any tap.
        View chooser = main.findViewById(R.id.type_select);
        assertEquals("考试类型选择", chooserTitle());
        assertEquals("客运从业资格", ((TextView) main.findViewById(R.id.item1)).getText().toString());
        // At first launch, clicking the chooser's backdrop leaves it open. The later choosers
        // close on the same click, as practiceAreasLoadTheChosenTypeOfTheBank checks.
        select(R.id.type_select);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        select(R.id.item1);
        assertEquals("客运从业资格", AppConstants.exam_table);
        assertEquals(View.GONE, chooser.getVisibility());
        assertEquals("考试类型:客运从业资格", ShadowToast.getTextOfLatestToast());
        // After the choice, banner2 holds exactly one ad view.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.banner2)).getChildCount());
    }

    @Test
    public void practiceAreasLoadTheChosenTypeOfTheBank() {
        start(true);
        // Choosing a type first hides the first-run chooser, which clears the way for the hot-area
        // taps.
        select(R.id.item2);
        tap("PD");
        Intent intent = started();
        assertStarted(PracticeActivity.class, intent);
        assertEquals("判断题训练", intent.getStringExtra("title"));
        // PD fills Myapp.list with type 1 questions only, before the practice page starts.
        assertTypes(1);
        tap("XZ");
        // XZ opens a subtype chooser instead of starting a page.
        assertEquals("选择题类型选择", chooserTitle());
        // Clicking this chooser's backdrop closes it without starting anything.
        select(R.id.type_select);
        assertEquals(View.GONE, main.findViewById(R.id.type_select).getVisibility());
        tap("XZ");
        select(R.id.item1);
        assertEquals("单选题训练", started().getStringExtra("title"));
        // item1 of the XZ chooser loads type 2 questions.
        assertTypes(2);
        tap("XZ");
        select(R.id.item2);
        assertEquals("多选题训练", started().getStringExtra("title"));
        // item2 of the XZ chooser loads type 3 questions.
        assertTypes(3);
    }

    static void assertTypes(int type) {
        // Checking for an empty list first stops an empty list from passing a loop that makes no
        // checks.
        assertFalse(Myapp.list.isEmpty());
        for (Bean bean : Myapp.list) assertEquals(type, bean.type);
    }

    @Test
    public void reviewOpensTheWrongSetOrTheBank() {
        start(true);
        select(R.id.item2);
        tap("ZL");
        assertEquals("复习类型选择", chooserTitle());
        select(R.id.item1);
        // While the wrong set is still empty, item1 only shows a toast and starts nothing.
        assertEquals("请在模拟考试后浏览错题或题型测试中，点亮题目右上角星标先进行收藏！", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // Stores the bank's first type 2 question in its wrong set, so the next click finds
        // exactly one entry.
        SQLFunction.addWrong(main, "货运从业资格", SQLFunction.queryType(main, "货运从业资格", 2).get(0));
        // No new ZL tap is needed, because performClick reaches the entry whether or not the
        // chooser is still shown.
        select(R.id.item1);
        assertEquals("货运从业资格错题集", started().getStringExtra("title"));
        assertEquals(1, Myapp.list.size());
        // flag is set on questions that are in the wrong set; PracticeTest's star check shows the
        // same.
        assertTrue(Myapp.list.get(0).flag);
        select(R.id.item2);
        // item2 opens the whole bank in ZlActivity.
        assertStarted(ZlActivity.class, started());
    }

    @Test
    public void examAndAboutAreasOpenTheirPages() {
        start(true);
        // The touch goes straight to the hot view, so the first-run chooser, still open here, does
        // not block it.
        tap("KS");
        assertStarted(ExamActivity.class, started());
        tap("about");
        assertStarted(AboutActivity.class, started());
        // With hw_Version set, the same area opens AccountActivity instead.
        Myapp.hw_Version = true;
        tap("about");
        assertStarted(AccountActivity.class, started());
    }

    @Test
    public void missingPermissionsAreAskedOnATap() {
        start(false);
        select(R.id.item2);
        // about needs no permissions: no request is made.
        tap("about");
        assertStarted(AboutActivity.class, started());
        assertNull(shadowOf(main).getLastRequestedPermission());

        tap("PD");
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // PD asks for three permissions at once.
        assertEquals(3, request.requestedPermissions.length);
        // new int[3] holds three zeros, which is PERMISSION_GRANTED, yet a dialog follows. The
        // same array after the KS tap below starts ExamActivity at once, so the outcome depends on
        // whether the shadow app holds the permissions, not on this array.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
        idle();
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请开启以下权限", shadowOf(denied).getTitle().toString());
        assertEquals("[照片权限][电话权限][位置权限]被禁止，将导致无法更新当前省市题库和显示图文题！", shadowOf(denied).getMessage().toString());
        // The positive button opens this app's details page in the system settings.
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.alneren.transport", settings.getDataString());
        // The negative button carries on with the tapped area anyway, and the practice page starts
        // only now.
        denied.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("判断题训练", started().getStringExtra("title"));

        Application app = RuntimeEnvironment.getApplication();
        // Once the permissions are granted, the next result goes straight on to the exam page.
        shadowOf(app).grantPermissions(AppConstants.permissions);
        tap("KS");
        request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
        idle();
        assertStarted(ExamActivity.class, started());
    }

    @Test
    public void backAsksBeforeExitingEveryPage() {
        start(true);
        // A second live activity, used to check that exit finishes more than the main page.
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        main.onBackPressed();
        idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        // The exit dialog carries an ad view in R.id.ad.
        ViewGroup ad = exit.findViewById(R.id.ad);
        assertEquals("广告", ((TextView) ad.getChildAt(0)).getText().toString());
        exit.findViewById(R.id.cancel).performClick();
        assertFalse(exit.isShowing());
        // Cancel dismisses the dialog and also empties its ad container.
        assertEquals(0, ad.getChildCount());
        main.onBackPressed();
        idle();
        // Exit finishes main and also the separately built AboutActivity.
        exit.findViewById(R.id.exit).performClick();
        assertTrue(main.isFinishing());
        assertTrue(about.isFinishing());
    }

    @Test
    public void bannersRotateAndGoWhenPaid() throws Exception {
        start(true);
        ViewGroup banner = main.findViewById(R.id.banner);
        View first = banner.getChildAt(0);
        assertEquals("广告", ((TextView) first).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // The same view is still shown, because the age measured from mBannerLoadTime is near
        // zero.
        assertEquals(first, banner.getChildAt(0));
        // The app reads the wall clock, which the looper does not move: load the banner 5 minutes back.
        Field loadTime = MainActivity.class.getDeclaredField("mBannerLoadTime");
        loadTime.setAccessible(true);
        loadTime.setLong(main, System.currentTimeMillis() - Duration.ofMinutes(5).toMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // After the next check, the old view has been replaced by exactly one new view. The
        // refresh age limit therefore lies above that near-zero age and at most at 5 minutes.
        assertNotSame(first, banner.getChildAt(0));
        assertEquals(1, banner.getChildCount());

        // purchaseState 0 makes the resume path drop the banner entirely.
        Myapp.purchaseState = 0;
        controller.pause().resume();
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void bannerPoolRefillsWhenItsAdIsTakenDuringARefill() {
        // The ad SDK starts as the splash starts it, so the banner pool fills.
        Application app = RuntimeEnvironment.getApplication();
        TTAdManagerHolder.doInit(app);
        TTAdManagerHolder.start(app, new FrameLayout(app));
        start(true);
        // The first page takes one of the pool's ads, which starts the refill.
        TTAdManagerHolder.loadBannerFromCache(main, new FrameLayout(main), null);
        // A second page takes the pool's other ad while the refill's one load is under way.
        new Handler(Looper.getMainLooper()).post(() -> TTAdManagerHolder.loadBannerFromCache(main, new FrameLayout(main), null));
        idle();
        // The third page takes its ad after the posted refill work has run.
        TTAdManagerHolder.loadBannerFromCache(main, new FrameLayout(main), null);
        // The refill round ended, so the pool filled again and the fourth page shows an ad at once.
        ViewGroup next = new FrameLayout(main);
        TTAdManagerHolder.loadBannerFromCache(main, next, null);
        // No idle ran after the call, so the ad was attached during the call itself.
        assertEquals(1, next.getChildCount());
    }

    @Test
    public void leavingTheMainPageDestroysItsAds() {
        start(true);
        View banner = ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // Ads that the main page loaded are registered with AdLifeCycleManager under this
        // activity.
        assertTrue(AdLifeCycleManager.getInstance().getAdCount(main) > 0);
        // Destroying the activity takes the banner out of its parent and clears that registration.
        controller.pause().stop().destroy();
        assertNull(banner.getParent());
        assertEquals(0, AdLifeCycleManager.getInstance().getAdCount(main));
    }

    @Test
    public void eachTapFetchesTheRemoteSwitch() {
        start(true);
        // Clearing the flag shows whether a tap sets it again: the tap refetches the switch, which
        // comes back true here.
        TTAdManagerHolder.hasInterAD = false;
        tap("about");
        assertTrue(TTAdManagerHolder.hasInterAD);
    }

    @Test
    public void privacyLinkOpensThePrivacyPage() {
        start(true);
        // goPrivate accepts a null view.
        main.goPrivate(null);
        // Uses the same check as the splash screen's privacy link in StartFlowTest.
        StartFlowTest.assertRulePage(started(), "隐私政策", "file:////android_asset/privateRule.html");
    }
}
