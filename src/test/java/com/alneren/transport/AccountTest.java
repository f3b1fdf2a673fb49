/*
 * Robolectric tests for the account page, the startup account restore and update prompt in
 * MainActivity, the about page, and the purchase signature check. The Huawei sign-in and IAP flows
 * are driven through started activities and receiveResult, with owned purchases set by
 * IapClient.setOwnedPurchasesForTest. Myapp holds the sign-in and purchase state in static fields,
 * so setUp and tearDown set and reset them to keep one test's account or purchase from reaching
 * the next.
 */
package com.alneren.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.IAP.CipherUtil;
import com.IAP.Key;
import com.alneren.mytools.AppConstants;
import com.alneren.mytools.UpdateCallBack;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    static final String PURCHASE = "{\"productName\":\"捐赠--去广告\",\"purchaseState\":0}";
    Application app;
    AccountActivity account;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test here runs as the Huawei build; tearDown turns it back off.
        Myapp.hw_Version = true;
        shadowOf(app).grantPermissions(AppConstants.permissions);
    }

    @After
    public void tearDown() {
        Myapp.hw_Version = false;
        Myapp.purchaseState = Integer.MIN_VALUE;
        Myapp.HuaweiAccount = null;
        Myapp.tokenId_valid = false;
        // Signing out clears any account a test left with the sign-in service, so the next test
        // starts signed out.
        HuaweiIdAuthManager.getService(app, HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM).signOut();
        IapClient.setOwnedPurchasesForTest(Collections.emptyList(), Collections.emptyList());
    }

    /** Plays the sign-in page: answers the request that the page started with the given account. */
    static void signIn(Activity page, String name, String avatar) {
        // Fails the test if the next started activity is not a sign-in. The open id is built from
        // the name, so "张三" signs in as "open-张三".
        Intent request = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(HuaweiIdAuthManager.ACTION_SIGN_IN, request.getAction());
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(HuaweiIdAuthManager.EXTRA_DISPLAY_NAME, name)
                .putExtra(HuaweiIdAuthManager.EXTRA_OPEN_ID, "open-" + name)
                .putExtra(HuaweiIdAuthManager.EXTRA_AVATAR_URI, avatar));
    }

    String text(int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    void click(int id) {
        account.findViewById(id).performClick();
    }

    @Test
    public void storeBuildChecksForUpdatesAndRestoresPurchasesSilently() {
        account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        click(R.id.login);
        signIn(account, "张三", "");
        // With auto-login on and the in-memory account cleared, MainActivity has to restore the
        // account on its own.
        app.getSharedPreferences("AutoLogin", Context.MODE_PRIVATE).edit().putBoolean("Auto", true).commit();
        Myapp.HuaweiAccount = null;
        IapClient.setOwnedPurchasesForTest(Collections.singletonList(PURCHASE), Collections.singletonList("c2lnbg=="));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks MainActivity posted to the main looper, so the silent sign-in and
        // purchase restore finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张三", Myapp.HuaweiAccount.getDisplayName());
        assertTrue(Myapp.tokenId_valid);
        // The owned purchase's signature does not pass the check, so the ads stay.
        assertEquals(Integer.MIN_VALUE, Myapp.purchaseState);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ApkUpgradeInfo info = new ApkUpgradeInfo();
        info.versionName = "5.1";
        // Calls UpdateCallBack directly with an intent carrying an ApkUpgradeInfo under
        // updatesdk_update_info; the dialog it shows must name 5.1 in its title.
        new UpdateCallBack(main, main.client).onUpdateInfo(new Intent().putExtra("updatesdk_update_info", info));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertTrue(shadowOf(update).getTitle().toString().contains("5.1"));
    }

    @Test
    public void signInShowsTheAccountAndSignOutClearsIt() throws Exception {
        File avatar = new File(app.getCacheDir(), "avatar.png");
        // A real 40×40 PNG in the cache directory gives the page an avatar URI it can load.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", avatar);
        account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Before any sign-in, the banner container already holds one child.
        assertEquals(1, ((ViewGroup) account.findViewById(R.id.account_banner)).getChildCount());
        assertEquals("未登录", text(R.id.nick_name));
        click(R.id.login);
        assertEquals("正在登录，请稍后！", ShadowToast.getTextOfLatestToast());
        signIn(account, "李四", Uri.fromFile(avatar).toString());
        assertEquals("李四", text(R.id.nick_name));
        assertEquals("华为帐号：已登录", text(R.id.user_content));
        assertEquals("打赏情况：未打赏", text(R.id.donate_content));
        ImageView head = account.findViewById(R.id.h_head), back = account.findViewById(R.id.h_back);
        // The avatar drawables may still be missing after one idle, so this waits up to 100 rounds
        // of 50 ms, 5 seconds in all, idling the main looper each round. The asserts below fail if
        // either is still missing.
        for (int i = 0; i < 100 && (head.getDrawable() == null || back.getDrawable() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(head.getDrawable());
        assertNotNull(back.getDrawable());

        // A second tap on the same button, now signed in, signs out.
        click(R.id.login);
        assertEquals("未登录", text(R.id.nick_name));
        assertEquals("华为帐号：未登录", text(R.id.user_content));
        assertEquals("已清除华为帐号信息！", ShadowToast.getTextOfLatestToast());
        // Opened again, the page shows no account.
        account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("未登录", text(R.id.nick_name));

        click(R.id.login);
        // A cancelled sign-in must leave the page signed out and show the failure toast.
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("登录失败,请重试！", ShadowToast.getTextOfLatestToast());
        assertEquals("未登录", text(R.id.nick_name));
    }

    @Test
    public void donateSignsInAndOpensTheCashier() {
        account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        click(R.id.donate);
        // The button stays disabled while the sign-in and cashier run.
        assertFalse(account.findViewById(R.id.donate).isEnabled());
        signIn(account, "王五", "");
        ShadowActivity.IntentForResult cashier = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(IapClient.ACTION_CASHIER, cashier.intent.getAction());
        // The cashier is started for result with the request code the page is expected to use.
        assertEquals(4002, cashier.requestCode);

        shadowOf(account).receiveResult(cashier.intent, Activity.RESULT_CANCELED, new Intent());
        // A cancelled cashier shows the cancel toast and gives the button back.
        assertEquals("打赏已取消！", ShadowToast.getTextOfLatestToast());
        assertTrue(account.findViewById(R.id.donate).isEnabled());

        shadowOf(account).receiveResult(cashier.intent, Activity.RESULT_OK, new Intent()
                .putExtra(IapClient.EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_SUCCESS)
                .putExtra(IapClient.EXTRA_PURCHASE_DATA, PURCHASE)
                .putExtra(IapClient.EXTRA_DATA_SIGNATURE, "c2lnbg=="));
        // A success code with a signature that fails the check is treated as an error: the toast
        // says so, and purchaseState and the donate text stay unchanged.
        assertEquals("打赏异常！", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.MIN_VALUE, Myapp.purchaseState);
        assertEquals("打赏情况：未打赏", text(R.id.donate_content));
    }

    @Test
    public void aboutOpensTheAboutPage() {
        account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        click(R.id.about);
        Intent intent = shadowOf(account).getNextStartedActivity();
        // The about page is built from the intent the account page started, not from a fresh one.
        Activity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        TextView shown = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("货运客运从业资格\n版本：5.0", shown.getText().toString());
    }

    @Test
    public void signaturesAreCheckedWithTheKeyGiven() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 2048-bit RSA pair signs PURCHASE with SHA256WithRSA. Signature and public key
        // are passed as NO_WRAP Base64, the form doCheck reads.
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA256WithRSA");
        signer.initSign(pair.getPrivate());
        signer.update(PURCHASE.getBytes("utf-8"));
        String sign = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

        // Matching data, signature and key pass.
        assertTrue(CipherUtil.doCheck(PURCHASE, sign, publicKey));
        // PURCHASE has one '0', in purchaseState, so the replace turns it to 1, and the altered
        // text must no longer verify.
        assertFalse(CipherUtil.doCheck(PURCHASE.replace('0', '1'), sign, publicKey));
        // The app's own key did not sign this data, so the check fails.
        assertFalse(CipherUtil.doCheck(PURCHASE, sign, Key.getPublicKey()));
        // A key that cannot verify the signature gives false rather than an exception.
        assertFalse(CipherUtil.doCheck(PURCHASE, sign, ""));
        assertFalse(CipherUtil.doCheck(PURCHASE, sign, "bm90IGEga2V5"));
    }
}
