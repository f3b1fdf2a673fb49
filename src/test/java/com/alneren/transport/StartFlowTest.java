/*
 * Robolectric tests of the app's start. launch resolves the manifest's launcher, checks that it is
 * SplashActivity running under the Myapp application, builds it and keeps the latest alert dialog
 * as the policy prompt. The tests then decline the prompt, agree to it or follow its links, and
 * read the outcomes from toasts, from the splash's started intents and from the looper clock.
 * assertRulePage is shared with MainActivityTest.
 */
package com.alneren.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alneren.ad.TTAdManagerHolder;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    SplashActivity splash;
    AlertDialog policy;

    /** Starts the launcher activity of the manifest, as the launcher does. */
    void launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(app instanceof Myapp);
        splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Read right after setup, so it must be the policy dialog that the splash shows as it
        // starts.
        policy = ShadowAlertDialog.getLatestAlertDialog();
    }

    @After
    public void tearDown() {
        Myapp.hw_Version = false;
        // startMainActivity starts the main page only once until this flag is reset, so without
        // the reset a later test would start nothing.
        TTAdManagerHolder.resetMainActivityFlag();
    }

    @Test
    public void startCopiesTheBankAndShowsThePolicy() throws Exception {
        launch();
        assertEquals("正在初始化题库,请稍后!", ShadowToast.getTextOfLatestToast());
        File db = splash.getDatabasePath("transport.db");
        // The copy completes off the test thread, so this polls every 50 ms, for up to 5 s, until
        // the file has content.
        for (int i = 0; i < 100 && db.length() == 0; i++) Thread.sleep(50);
        // The copied file must be exactly the size of the asset.
        assertEquals(new File("src/main/assets/transport.db").length(), db.length());
        assertTrue(policy.isShowing());
    }

    @Test
    public void declineClosesTheApp() {
        launch();
        policy.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已拒绝，软件关闭！", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void policyLinksOpenTheRulePages() {
        launch();
        TextView message = policy.findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        // The spans come in text order: the first opens userRule.html and the second
        // privateRule.html.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(message);
        assertRulePage(shadowOf(splash).getNextStartedActivity(), "用户协议", "file:////android_asset/userRule.html");
        links[1].onClick(message);
        assertRulePage(shadowOf(splash).getNextStartedActivity(), "隐私政策", "file:////android_asset/privateRule.html");
        // With hw_Version set, the same privacy link opens the _RZ page instead.
        Myapp.hw_Version = true;
        links[1].onClick(message);
        assertEquals("file:////android_asset/privateRule_RZ.html", shadowOf(splash).getNextStartedActivity().getStringExtra("url"));
    }

    static void assertRulePage(Intent intent, String title, String url) {
        // The intent carries both the title and the url; building the page from it shows that each
        // took effect.
        RuleActivity page = Robolectric.buildActivity(RuleActivity.class, intent).setup().get();
        assertEquals(title, page.getTitle().toString());
        // The WebView is the first child of the content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void agreeShowsTheSplashAdThenTheMainPageOnce() {
        launch();
        policy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = splash.findViewById(R.id.container);
        assertEquals("广告", ((TextView) container.getChildAt(0)).getText().toString());
        // While the splash ad shows, no activity has started yet.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Three seconds of looper time run out the splash ad's countdown
        // (CSJSplashAd.COUNTDOWN_MS), after which the main page starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A second call starts nothing, because the flag is already set until tearDown resets it.
        TTAdManagerHolder.startMainActivity(splash);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
