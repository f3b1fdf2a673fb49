/*
 * Shows the signed-in account and donation status, and runs sign-in, sign-out, the owned-purchase
 * check and the donation purchase through the HMS account and in-app purchase kits. Account and
 * purchase state live in static fields of Myapp, so this screen reads them in onCreate and
 * onResume and writes them after sign-in, sign-out and purchase results. Tapping donate sets
 * login_from_donate and starts sign-in. onActivityResult then calls hasPurchase, which either
 * marks the donation as owned or, with the flag set, calls purchase, whose cashier result returns
 * under request code 4002. A verified purchase hides the donate button, clears the banner and
 * commits the "Auto" preference.
 */
package com.alneren.transport;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.IAP.CipherUtil;
import com.IAP.Constant;
import com.IAP.Key;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.alneren.ad.AppLog;
import com.alneren.ad.TTAdManagerHolder;

import es.dmoral.toasty.Toasty;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;

public class AccountActivity extends AppCompatActivity {
    ImageView head,back,login,donate;
    TextView nick_name,user_content,donate_content;
    SharedPreferences sp;
    /**
     * Set only by the donate branch of go(). Whichever hasPurchase path finds no verified owned
     * donation launches purchase() once and resets it to false.
     */
    boolean login_from_donate=false;
    /**
     * Filled asynchronously by the cached banner loader. It is emptied once the donation is
     * confirmed as owned.
     */
    ViewGroup banner_container;
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onBackPressed() {


        super.onBackPressed();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // go() disables the donate button on tap. Any non-zero state, including the unchecked
        // Integer.MIN_VALUE default, shows and re-enables it when the screen returns to the
        // foreground.
        if(Myapp.purchaseState!=0){
            donate.setVisibility(View.VISIBLE);
            donate.setEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        head=findViewById(R.id.h_head);
        back=findViewById(R.id.h_back);
        nick_name=findViewById(R.id.nick_name);
        user_content=findViewById(R.id.user_content);
        login=findViewById(R.id.login);
        donate_content=findViewById(R.id.donate_content);
        donate=findViewById(R.id.donate);
        // banner广告 - 使用缓存机制
        banner_container=findViewById(R.id.account_banner);
        // Load results only reach the log. The container is filled or left empty by the ad helper
        // itself.
        TTAdManagerHolder.loadBannerFromCache(this, banner_container, 
            new TTAdManagerHolder.BannerAdCallback() {
                @Override
                public void onBannerLoaded(TTNativeExpressAd ad) {
                    AppLog.i("","横幅广告加载成功（缓存命中）");
                }
                @Override
                public void onBannerFailed(int code, String message) {
                    AppLog.e("","横幅广告加载失败: " + message);
                }
            });
        // Account views are filled only when an account is cached and its token was marked valid.
        // Otherwise the layout's default texts stay as they are.
        if(Myapp.HuaweiAccount!=null&&Myapp.tokenId_valid){
            nick_name.setText(Myapp.HuaweiAccount.getDisplayName());

            if(!TextUtils.isEmpty(Myapp.HuaweiAccount.getAvatarUri().toString())) {
                // The same avatar URI is loaded twice: blurred with radius 25 and sampling 6 as
                // the background, and circle-cropped as the head image.
                Glide.with(this).load(Myapp.HuaweiAccount.getAvatarUri()).apply(RequestOptions.bitmapTransform(new BlurTransformation(25,6))).into(back);
                Glide.with(this).load(Myapp.HuaweiAccount.getAvatarUri()) .apply(RequestOptions.bitmapTransform(new CropCircleTransformation())).into(head);
            }
            user_content.setText("华为帐号：已登录");
            login.setImageResource(R.drawable.signout);
            // A purchaseState of 0 means purchased, so the donate button is hidden and any banner
            // is removed. Any other value, including the initial Integer.MIN_VALUE, shows the
            // not-donated text.
            if(Myapp.purchaseState==0){
                donate_content.setText("打赏情况：已打赏");
                donate.setVisibility(View.GONE);
                banner_container.removeAllViews();
            }else {donate_content.setText("打赏情况：未打赏");}
        }

        // Opened last, but it is only used inside later async purchase callbacks and
        // onActivityResult, which commit "Auto"=true once a donation is confirmed.
        sp=getSharedPreferences("AutoLogin", Context.MODE_PRIVATE);
    }
    /**
     * Requests both ID token and access token. The result comes back in onActivityResult under
     * Constant.REQUEST_SIGN_IN_LOGIN.
     */
    void login(){
        HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setIdToken().setAccessToken().createParams();
        HuaweiIdAuthService service = HuaweiIdAuthManager.getService(AccountActivity.this, authParams);
        startActivityForResult(service.getSignInIntent(), Constant.REQUEST_SIGN_IN_LOGIN);
        Toasty.error(this,"正在登录，请稍后！").show();}
    /**
     * The labels and the signed-in account are reset in onComplete, which runs whether sign-out
     * succeeded or failed. The "未登录" text written here is what go() checks to choose between
     * login and sign-out.
     */
    void signout(){
        HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setIdToken().setAccessToken().createParams();
        HuaweiIdAuthService service = HuaweiIdAuthManager.getService(AccountActivity.this, authParams);
        // Sign-out runs asynchronously. The views are not touched until its completion listener
        // fires.
        Task<Void> task = service.signOut();
        task.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                AppLog.i("华为帐号", "signOut complete");
                Myapp.HuaweiAccount=null;
                Myapp.tokenId_valid=false;
                nick_name.setText("未登录");
                user_content.setText("华为帐号：未登录");
                login.setImageResource(R.drawable.login);
                Toasty.error(AccountActivity.this,"已清除华为帐号信息！").show();
            }
        });
    }
    /**
     * Queries owned non-consumable purchases (price type 1) and scans the raw JSON records for one
     * that contains the donation product text. The first such record whose signature verifies
     * against Key.getPublicKey() sets purchaseState. State 0 hides donate, clears the banner and
     * commits "Auto". Every other outcome leaves the not-donated text and, when login_from_donate
     * is set, launches purchase(): no result, an empty list, or no matching or verifying record.
     * Failures only log the status code.
     */
    void hasPurchase(){
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // 非消耗型商品
        ownedPurchasesReq.setPriceType(1);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(this).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    if(result.getInAppPurchaseDataList().size()>0){
                        for(int i=0;i<result.getInAppPurchaseDataList().size();i++){
                            String PurchaseData=result.getInAppPurchaseDataList().get(i);
                            AppLog.e("Account",PurchaseData);
                            if(PurchaseData.contains("捐赠--去广告")){
                                // The signature is taken from the signature list at the same index
                                // i, so the two lists are treated as parallel.
                                String Signature=result.getInAppSignature().get(i);
                                boolean b= CipherUtil.doCheck(PurchaseData,//去广告 已购买
                                        Signature, Key.getPublicKey());
                                AppLog.e("Account",""+b);
                                if(b){
                                    try {
                                        InAppPurchaseData mInAppPurchaseData=new InAppPurchaseData(PurchaseData);
                                        // The state comes from the parsed record rather than from
                                        // the match itself. A verified record that is not in state
                                        // 0 still stops the scan.
                                        Myapp.purchaseState =mInAppPurchaseData.getPurchaseState();
                                        if(Myapp.purchaseState==0){
                                            donate_content.setText("打赏情况：已打赏");
                                            donate.setVisibility(View.GONE);
                                            banner_container.removeAllViews();
                                            AppLog.e("Account",""+sp.edit().putBoolean("Auto",true).commit());
                                            break;
                                        }else {donate_content.setText("打赏情况：未打赏");
                                            if(login_from_donate){purchase();login_from_donate=false;}
                                        break;}
                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        }
                        // This also covers the case where no record matched or verified, and
                        // purchaseState keeps its earlier value, such as the MIN_VALUE default.
                        if(Myapp.purchaseState !=0){
                            donate_content.setText("打赏情况：未打赏");
                            if(login_from_donate){purchase();login_from_donate=false;}
                        }
                    }else {donate_content.setText("打赏情况：未打赏");
                        if(login_from_donate){purchase();login_from_donate=false;}
                    }
                } else {donate_content.setText("打赏情况：未打赏");
                    if(login_from_donate){purchase();login_from_donate=false;}
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Obtain exception information.
                if (e instanceof IapApiException) {
                    IapApiException iapException = (IapApiException)e;
                    Status status = iapException.getStatus();
                    int returnCode = iapException.getStatusCode();
                    AppLog.e("Account",""+returnCode);
                }
            }
        });

    }
    /**
     * Builds a cashier request for product YS_002 as a non-consumable (price type 1), with the
     * account's open ID in the developer payload. It therefore reads Myapp.HuaweiAccount, which is
     * set by a successful sign-in before hasPurchase can call this.
     */
    void purchase(){
        Toasty.success(this,"正在拉起华为收银台，请稍后！").show();
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId("YS_002");
        req.setPriceType(1);
        req.setDeveloperPayload("购买用户ID——"+Myapp.HuaweiAccount.getOpenId());

        Task<PurchaseIntentResult> task = Iap.getIapClient(this).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                // Obtain the execution result.
                Status status = result.getStatus();
                // The cashier UI is opened through the status resolution. Its outcome arrives in
                // onActivityResult under the same code 4002.
                if (status.hasResolution()) {
                    try {
                        // 4002是requestcode，开发者可自定义。
                        status.startResolutionForResult(AccountActivity.this, 4002);
                    } catch (IntentSender.SendIntentException exp) {
                        Toasty.error(AccountActivity.this,"调用华为支付失败，请检查华为移动服务是否被启用！").show();
                    }
                } else {
                    Toasty.error(AccountActivity.this,"调用华为支付失败，请检查华为移动服务是否被启用！").show();
                }
                // Re-enabled whether or not the cashier opened, which undoes the disable done in
                // go().
                donate.setEnabled(true);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                donate.setEnabled(true);
                Toasty.error(AccountActivity.this,"调用华为支付失败，请检查华为移动服务是否被启用！").show();
                AppLog.e("Account","");
                // Obtain exception information.
                if (e instanceof IapApiException) {
                    IapApiException iapException = (IapApiException) e;
                    Status status = iapException.getStatus();
                    int returnCode = iapException.getStatusCode();
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constant.REQUEST_SIGN_IN_LOGIN:
                // 登录授权后的处理结果。
                Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
                if (authHuaweiIdTask.isSuccessful()) {
                    Toasty.success(this,"登录成功！").show();
                    // The account and token flag are stored before hasPurchase runs, because a
                    // later purchase() call reads the open ID from Myapp.HuaweiAccount.
                    Myapp.HuaweiAccount=authHuaweiIdTask.getResult() ;
                    Myapp.tokenId_valid=true;
                    hasPurchase();
                    // hasPurchase is asynchronous, so these labels are written before its callback
                    // updates the donation text.
                    nick_name.setText(Myapp.HuaweiAccount.getDisplayName());
                    user_content.setText("华为帐号：已登录");
                    login.setImageResource(R.drawable.signout);
                    if(!TextUtils.isEmpty(Myapp.HuaweiAccount.getAvatarUri().toString())) {
                        Glide.with(this).load(Myapp.HuaweiAccount.getAvatarUri()).apply(RequestOptions.bitmapTransform(new BlurTransformation(25,6))).into(back);
                        Glide.with(this).load(Myapp.HuaweiAccount.getAvatarUri()) .apply(RequestOptions.bitmapTransform(new CropCircleTransformation())).into(head);
                    }
                } else {
                    Toasty.error(this,"登录失败,请重试！").show();
                    // The exception is cast to ApiException to log its status code.
                    AppLog.e("Login","sign in failed : " +((ApiException)authHuaweiIdTask.getException()).getStatusCode());
                }
                break;
            case 4002:
                // Without a result intent there is nothing to parse, so the button is re-enabled
                // and handling stops here.
                if (null == data) {
                    AppLog.e("Account","无数据");
                    Toasty.error(this,"打赏异常！").show();
                    donate.setEnabled(true);
                    return;
                }
                int returnCode = data.getIntExtra("returnCode", 1);
                PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(this).parsePurchaseResultInfoFromIntent(data);
                switch (purchaseResultInfo.getReturnCode()) {
                    case OrderStatusCode.ORDER_STATE_CANCEL:
                        AppLog.e("Account","取消");
                        Toasty.error(this,"打赏已取消！").show();
                        donate.setEnabled(true);
                        break;
                    case OrderStatusCode.ORDER_STATE_FAILED:
                        AppLog.e("Account","失败或者未支付");
                        Toasty.error(this,"打赏失败！").show();
                        donate.setEnabled(true);
                        break;
                    case OrderStatusCode.ORDER_PRODUCT_OWNED:
                        Toasty.success(this,"亲，您已经打赏过了哦！").show();
                        //去广告（通过已购商品查询校验签名后生效）
                        donate.setEnabled(true);
                        hasPurchase();
                        break;
                    case OrderStatusCode.ORDER_STATE_SUCCESS:
                        String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                        String inAppPurchaseDataSignature = purchaseResultInfo.getInAppDataSignature();
                        AppLog.e("Account","签名："+inAppPurchaseDataSignature);
                        // Success counts only when both the purchase data and its signature are
                        // non-empty and the signature verifies against the public key. Otherwise
                        // an error is shown and the button is re-enabled.
                        if (TextUtils.isEmpty(inAppPurchaseData) || TextUtils.isEmpty(inAppPurchaseDataSignature)
                                || !CipherUtil.doCheck(inAppPurchaseData, inAppPurchaseDataSignature, Key.getPublicKey())) {
                            Toasty.error(this,"打赏异常！").show();
                            donate.setEnabled(true);
                            break;
                        }
                        Toasty.success(this,"打赏成功！").show();
                        //去广告
                        Myapp.purchaseState=0;
                           donate_content.setText("打赏情况：已打赏");
                           donate.setVisibility(View.GONE);
                           banner_container.removeAllViews();
                        AppLog.e("Account",""+sp.edit().putBoolean("Auto",true).commit());
                        break;
                    default:
                        break;
                }
                break;
            default: break;
        }
    }
    /**
     * Click handler shared by the about, login and donate views, dispatched by view ID.
     */
    public void go(View view) {
        switch (view.getId()){
            case R.id.about:
                startActivity(new Intent(this,AboutActivity.class));
                break;
            case R.id.login:
                // Chooses between sign-in and sign-out by the displayed nickname text, not by
                // Myapp.HuaweiAccount.
                if("未登录".equals(nick_name.getText())){Toasty.error(this,"正在拉起登录，请稍后！").show();login();}
                else {Toasty.error(this,"正在注销登录，请稍后！").show();signout();}
                break;
            case R.id.donate:
                // Disabled to block repeat taps. The purchase and result paths re-enable it.
                view.setEnabled(false);
                // A purchase is skipped only when the token is valid and the donation is known to
                // be owned. Otherwise sign-in starts again even for a signed-in user, and the
                // hasPurchase call after it decides whether to open the cashier.
                if(Myapp.tokenId_valid&&Myapp.purchaseState ==0){Toasty.success(this,"亲，您已经打赏过了哦！").show();view.setEnabled(true);
                }else {login_from_donate=true;login();}
                break;
            default:break;
        }
    }
}
