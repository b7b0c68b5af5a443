/*
 * Signs a user in through the OAuth pages of the site named by siteName, shown in a WebView built
 * in code. onCreate clears cookies and loads the authorize page. The WebViewClient watches for the
 * redirect to the publisher host and pulls the code out of its query. requestAccessToken trades
 * that code for a ShecToken, and loginWithShecToken sends the token to the app's third-party
 * login. A user with no bound phone goes first to UserBindingPhoneActivity, whose result comes
 * back through onActivityResult; either path ends in onLoginSucceeded, which returns result 4099
 * and closes.
 */
package com.BriraRio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.ShecToken;
import com.BriraRio.data.User;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.RequestParams;
import com.solvolix.net.Urls;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ShareHelper;
import com.kongyu.project.ApkEditorLoader;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class ShecSignInActivity extends LargeDialogActivity {

    private ImageButton backButton;
    private TextView titleText;
    private WebView webView;

    /**
     * Shown in the page title and returned to the caller as org_name.
     */
    private static final String siteName="上海学前教育网";
    /**
     * The shec.url system property can replace the OAuth host; both URLs below are built from it
     * once, when the class loads.
     */
    private static final String oauthHost=System.getProperty("shec.url", "https://oauth.cloud.sh.edu.cn");
    private static final String authorizeUrl=oauthHost + "?client_id=YOUR_CLIENT_ID&redirect_uri=http://www.publisher.example/store/web/redirectPage.php&scope=1";
    /**
     * The authorization code is appended right after "code=", so this parameter must stay last.
     */
    private static final String tokenUrl=oauthHost + "/oauth/GetAccessToken?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&code=";

    private RequestManager requestClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setContentView(R.layout.activity_signin_shec);
        ApkEditorLoader.load(this);
        setNavigationEnabled(false);
        requestClient=new RequestManager(this,this);

        backButton = (ImageButton) findViewById(R.id.btn_back_login);
        titleText = (TextView) findViewById(R.id.tv_page_title);


        titleText.setText(siteName + "登录");

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                hideInput(null);
            }
        });
        
        LinearLayout layout= (LinearLayout) findViewById(R.id.signinshecBgLayout);
        webView=new WebView(ShecSignInActivity.this);
        WebSettings webSettings=webView.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        int cacheModel = WebSettings.LOAD_NO_CACHE;
        webSettings.setCacheMode(cacheModel);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        layout.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        // Clearing all cookies before the first load stops an earlier session on the site from
        // signing the user in without the login page.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();

        webView.loadUrl(authorizeUrl);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 从回调地址中取出授权码
                if(!TextUtils.isEmpty(url)&&url.contains("www.publisher.example")){
                    // With no '?' in the URL, indexOf gives -1 and the whole URL is scanned as the
                    // query. For example, "...redirectPage.php?code=ab12&state=x" gives
                    // "code=ab12&state=x", so codeStr becomes "ab12"; if several code= parameters
                    // appear, the last one wins.
                    String paramsStr=url.substring(url.indexOf('?')+1);
                    String[] paramsStrs=paramsStr.split("&");
                    String codeStr=null;
                    for(String params:paramsStrs){
                        if(params.startsWith("code=")){
                            codeStr=params.split("=")[1];
                        }
                    }
                    if(!TextUtils.isEmpty(codeStr)){
                        requestAccessToken(codeStr);
                        // Returning true keeps the WebView from loading the redirect page once the
                        // token exchange has started.
                        return true;
                    }

                }else {
                    // Other URLs load in this same WebView instead of going to an outside browser.
                    view.loadUrl(url);
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

    }

    @Override
    protected String getPageTag() {
        return null;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView's resources once the activity is finished.
        webView.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 6 is the phone-binding screen started in loginWithShecToken. A result
            // of 6 with a user in its data means binding is done, so login finishes with that
            // user.
            case 6:
                if (resultCode == 6) {
                    User user = (User) data.getSerializableExtra("user");
                    if (user != null) {
                        onLoginSucceeded(user);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void requestAccessToken(String codeStr){
        Map<String,String> params= new HashMap<String, String>();

        // Request id 0 takes no body parameters, since the code travels in the URL; the response
        // is parsed as ShecToken and errors show as toasts.
        requestClient.request(0, tokenUrl+codeStr, params, ShecToken.class, new RequestCallback<ShecToken>(this) {
            @Override
            public void onSuccess(ShecToken result) {
                super.onSuccess(result);
                loginWithShecToken(result);
            }
        }.setShowErrorToast(true));
    }

    private void loginWithShecToken(final ShecToken shecToken){
        // The token and the device IMEI make up the third-party login parameters sent under
        // request id 1.
        Map<String, String> params = RequestParams.buildTokenParams(shecToken, AppUtils.getImei(this), false);

        requestClient.request(1, Urls.THIRD_LOGIN_URL,params, User.class, new RequestCallback<User>(this) {
            @Override
            public void onFailure(int code, String desc) {
                super.onFailure(code, desc);
                AnalyticsUtils.trackEvent(ShecSignInActivity.this, "登录失败","登录方式:上海学前教育网登录");
            }

            @Override
            public void onSuccess(User result) {
                super.onSuccess(result);
                AnalyticsUtils.trackEvent(ShecSignInActivity.this, "登录成功","登录方式:上海学前教育网登录");
                // The site token and account type 6 are set before the branch, so both the binding
                // screen and onLoginSucceeded get them.
                result.addShecInfoWithToken(shecToken);
                result.setType(6);
                // A bind state of 0 means the account has no phone bound yet.
                if (result.getBindPhoneState() == 0) {
                    Intent intent = new Intent(ShecSignInActivity.this.context, UserBindingPhoneActivity.class);
                    intent.putExtra("account_type", 6);
                    intent.putExtra("user", result);
                    // The default is -1. Only when the sign-in was opened with this extra set to 4
                    // is bindGetGiftFlag left unset; otherwise the binding screen gets false.
                    int fromType=getIntent().getIntExtra("ME_SIGN_IN_FROM_GETTING_GIFT", -1);
                    if(fromType!=4){
                        intent.putExtra("bindGetGiftFlag", false);
                    }
                    startActivityForResult(intent, 6);
                } else {
                    onLoginSucceeded(result);
                }
            }
        });
    }

    private void onLoginSucceeded(User user){
        // The previous user is read before the VIP state is updated, so the push alias update
        // receives the old account.
        User oldUser = loadCurrentUser();
        new UserDbManager(context).updateVipState(user);
        ShareHelper.updatePushAlias(context, oldUser);
        Intent intent = new Intent();
        intent.putExtra("org_id","" + user.getThirdId());
        intent.putExtra("org_name",siteName);
        // Result code 4099 hands the user's third-party id and the site name back to the caller as
        // the organization.
        setResult(4099, intent);
        finish();
    }
}
