/*
 * Hosts the web game page in a WebView and bridges it to native services such as login, payment,
 * analytics, sharing, file choosing and downloads. On start it clears the saved token and pay key,
 * runs SDK init and, on success, loads the configured entrance URL. The page calls back through
 * the AndroidBox object, whose H5GameMutually dispatches on an event name and JSON data. Native
 * code answers by running named JavaScript functions through callJsMethod, either directly or by
 * posting codes to the static handler. The hasLogin flag ties the payment timer to the activity's
 * restart, stop and destroy callbacks.
 */
package com.dramerix.sdk.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.facebook.applinks.AppLinkData;
import com.dramerix.sdk.bean.PayInfo;
import com.dramerix.sdk.bean.RoleInfo;
import com.dramerix.sdk.callback.InitCallback;
import com.dramerix.sdk.callback.PayCallback;
import com.dramerix.sdk.config.ConfigUtil;
import com.dramerix.sdk.facebook.FacebookLoginCallback;
import com.dramerix.sdk.facebook.FacebookSdk;
import com.dramerix.sdk.googlepay.GooglePayHelper;
import com.dramerix.sdk.impl.InitImpl;
import com.dramerix.sdk.impl.PayImpl;
import com.dramerix.sdk.permission.PermissionHelper;
import com.dramerix.sdk.utils.DialogUtils;
import com.dramerix.sdk.utils.EventCountUtils;
import com.dramerix.sdk.utils.FileUtils;
import com.dramerix.sdk.utils.JsonUtils;
import com.dramerix.sdk.utils.LogUtil;
import com.dramerix.sdk.utils.PhotoUtils;
import com.dramerix.sdk.utils.ResourceUtil;
import com.dramerix.sdk.utils.ScreenUtils;
import com.dramerix.sdk.utils.SpUtil;
import com.dramerix.sdk.utils.ToolUtil;
import com.dramerix.sdk.web.WanWebChromeClient;
import com.dramerix.sdk.web.WanWebViewClient;
import com.dramerix.sdk.web.WebHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: webView
 */
public class WebActivity extends BaseActivity{

    /**
     * Assigned in initView; the init success callback and callJsMethod both rely on it being set
     * before they run.
     */
    private WebView webView;

    /**
     * Pending single-file chooser callback; onActivityResult answers it once and then sets it to
     * null.
     */
    private ValueCallback<Uri> uploadMessage ;
    /**
     * Pending multi-file chooser callback from onShowFileChooser; onActivityResult checks it
     * before uploadMessage when a photo is picked.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL ;
    /**
     * Created lazily by choosePhoto. While it is null, onActivityResult leaves both chooser
     * callbacks unanswered.
     */
    private PhotoUtils photoUtils ;

    /**
     * Static so that code holding no reference to this activity can post message codes to it; each
     * initView replaces it with a handler bound to the newest instance.
     */
    public static WebHandler handler;

    /**
     * Message code; WebHandler answers it by calling tokenInvaild in the page with one empty
     * string argument.
     */
    public static final int TOKEN_INVALID = 99;
    /**
     * Message code; WebHandler answers it by calling facebookShareSuccess in the page.
     */
    public static final int FACEBOOK_SHARE_SUCCESS = 100;

    /**
     * h5的通知进度条
     */
    private ProgressBar progressBar ;
    /***
     * 游戏内支付的进度条
     */
    private ProgressDialog dialog ;
    /**
     * Reset in initData and set by the page's loginSuccess event; onRestart only restarts the pay
     * timer once it is true.
     */
    private boolean hasLogin = false;

    // H5 支付调用 dialog
    public static final int DIALOG_SHOW = 102;
    /**
     * These two codes show or hide the payment progress dialog through WebHandler.
     */
    public static final int DIALOG_DISMISS = 103;

    /**
     * 打开 dialog
     */
    private void dialogShow(){
        // Showing a dialog on a destroyed activity is skipped. One dialog is created on first use,
        // cannot be cancelled by the user, and is reused by later calls.
        if(!context.isDestroyed()){
            if(null == dialog){
                LogUtil.e("show");
                dialog = new ProgressDialog(context,ProgressDialog.THEME_HOLO_LIGHT) ;
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
            }
            dialog.show();
        }
    }

    /**
     * 关闭 dialog
     */
    private void dialogDismiss(){
        // Does nothing if no dialog was ever shown. The instance is kept so that the next
        // dialogShow reuses it.
        if(null != dialog){
            LogUtil.e("dismiss");
            dialog.dismiss();
        }
    }

    @Override
    public void initData() {
        // Starts each session logged out, so the pay timer is not restarted before the page
        // reports loginSuccess.
        hasLogin = false;

        // Request code 2 covers both permissions here; shotPhoto uses code 1 for its own storage
        // request.
        PermissionHelper.requestPermission(context,2,Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE) ;
        // Facebook deferredAppLink
        AppLinkData.fetchDeferredAppLinkData(context,
                new AppLinkData.CompletionHandler() {
                    // The fetched deferred link data is received but not used.
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    }
                }
        );
        // Runs last, after the permission request and the app link fetch have been started.
        initSdk();
    }

    /**
     * init SDK
     */
    private void initSdk() {
        // Stored token and pay key are cleared before init, so values from a previous session are
        // gone until the page's initSuccess event saves a new token.
        SpUtil.setSdkToken(null);
        SpUtil.setPayKey(null);
        // On success the configured entrance URL is loaded. An empty URL is only logged, which
        // leaves the WebView blank; an init error is shown as a toast.
        InitImpl.getInstance().init(new InitCallback() {
            @Override
            public void onSuccess() {
                String url = ConfigUtil.instance().getString("entrance_url");
                if(!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                } else {
                    LogUtil.e("config url is null");
                }
            }

            @Override
            public void onError(String msg) {
                toastMsg(msg);
            }
        });
    }

    /**
     * Creates the handler, layout, JavaScript bridge, clients and download listener that the rest
     * of the class works with.
     */
    @Override
    public void initView() {
        // 用于回调
        handler = new WebHandler() ;
        // 页面不可灭屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 显示页面
        setContentView(ResourceUtil.getLayoutId("activity_web"));
        // 获取 webView
        webView = context.findViewById(ResourceUtil.getResId("wan_webview"));
        // The progress bar and the loading dialog below both follow the page load progress.
        progressBar = context.findViewById(ResourceUtil.getResId("wan_web_bar"));

        // 设置web
        WebHelper.init(context,webView) ;
        // 给 h5 webView 添加回调
        webView.addJavascriptInterface(new AndroidForJs(), "AndroidBox");
        // 设置 WebViewClient
        webView.setWebViewClient(new WanWebViewClient());

        // 设置Web 页进度条
        final ProgressDialog loadingDialog = new ProgressDialog(context,ProgressDialog.THEME_HOLO_LIGHT) ;
        // Stays up over the page while it loads and can't be dismissed by touching outside it; it
        // is closed from onProgressChanged.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(ResourceUtil.getString("wan_tips_connecting"));
        webView.setWebChromeClient(new WanWebChromeClient(){

            // Replaces the browser alert with the SDK dialog and confirms at once, so the script's
            // alert() returns without waiting for the user.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                DialogUtils.showH5MsgDialog(context,message);
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Every progress report makes the bar visible and shows the dialog again if it is
                // hidden. At 100 both are hidden, so a later load brings them back.
                super.onProgressChanged(view, newProgress);

                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                if (!loadingDialog.isShowing()){
                    loadingDialog.show();
                }
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    loadingDialog.setMessage(null);
                    loadingDialog.dismiss();
                }
            }

            //Android < 3.0
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // The three openFileChooser overloads differ only in signature; each stores the
                // single-Uri callback and opens the album.
                uploadMessage = uploadMsg;
                choosePhoto();
            }

            //as same as above
            @Override
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                choosePhoto();
            }

            // as same as above
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                choosePhoto();
            }

            // Android > 4.1.1
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView the app handles the chooser and will answer
                // filePathCallback itself, which onActivityResult does.
                uploadMessageAboveL = filePathCallback;
                choosePhoto();
                return true;
            }
        });

        // 设置下载监听
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only the URL is passed to the download; user agent, content disposition, mime
                // type and length are not used.
                toastMsg(ResourceUtil.getString("wan_toast_download"));
                FileUtils.download(url);
            }
        }) ;
    }

    /**
     * Every chooser path comes through here; the result arrives later in onActivityResult.
     */
    private void choosePhoto() {
        if(photoUtils ==null)
            photoUtils = PhotoUtils.getInstance(context);
        photoUtils.openAlbum();
    }

    /**
     * 回调web 的方法
     * @param methodName
     * @param methodParam
     */
    public void callJsMethod(final String methodName ,final String...methodParam) {

        // An empty name is logged and nothing runs. A missing context or WebView drops the call
        // without a log.
        if(TextUtils.isEmpty(methodName)) {
            LogUtil.e("JsMethod is null!!!");
            return ;
        }

        if(context == null || webView == null) return;

        // The argument list is built on the calling thread; bridge methods run off the UI thread,
        // which is why only loadUrl is posted.
        final StringBuilder paramContent = new StringBuilder() ;

        if(methodParam != null) {
            for(int i = 0 ; i < methodParam.length ; i++) {
                if(i != 0) paramContent.append(",") ;
                // escape so the value cannot break out of the quoted JS string
                String param = String.valueOf(methodParam[i]).replace("\\", "\\\\").replace("'", "\\'");
                // Each argument becomes a single-quoted JS string. For example, ("a'b", "c") gives
                // 'a\'b','c'. A null element becomes the text null in quotes.
                paramContent.append("'").append(param).append("'") ;
            }
        }
        context.runOnUiThread(new Runnable() {
            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                // For example, methodName facebookLoginResult with one JSON argument gives
                // javascript:facebookLoginResult('{...}'). Passing no arguments gives an empty
                // call such as name().
                String jsMethod = String.format("javascript:%s(%s)",methodName,paramContent.toString());
                LogUtil.i(methodName);
                webView.loadUrl(jsMethod) ;
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.i("********** onRestart **********");
        if(hasLogin){
            // The timer is cancelled in onStop and restarted here only after login, so it never
            // runs while the activity is stopped.
            PayImpl.getInstance(context).startTimerTask();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i("********** onStop **********");
        // Cancelled on every stop whether or not the user is logged in.
        PayImpl.getInstance(context).cancelTimerTask();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("********** onDestroy **********");
        // Disconnects the Google pay helper and destroys the pay timer, after which onRestart
        // can't resume it.
        GooglePayHelper.disConnect();
        PayImpl.getInstance(context).destroyTimerTask();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("********** onActivityResult **********");
        // Every result goes to Facebook and Google pay first, and each of them receives it
        // whatever the request code is.
        FacebookSdk.onActivityResult(requestCode, resultCode, data);
        GooglePayHelper.onPayResult(requestCode,resultCode,data);

        try {
            // 取图
            if (photoUtils != null) {
                // On a successful pick the saved photo path becomes a file Uri and is given to
                // whichever callback is pending. The multi-file callback is checked first.
                if (photoUtils.isSuccess(requestCode, resultCode, data)) {
                    Uri path = Uri.fromFile(new File(photoUtils.getPhotoPath()));
                    if (uploadMessageAboveL != null) {
                        uploadMessageAboveL.onReceiveValue(new Uri[]{path});
                        uploadMessageAboveL = null;
                    } else if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(path);
                        uploadMessage = null;
                    }
                }
            }

            // The same isSuccess check is run again; when it fails, any pending callback is
            // answered with null and cleared.
            if (photoUtils != null && !photoUtils.isSuccess(requestCode, resultCode, data)) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null ;
                }
                if(uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null) ;
                    uploadMessageAboveL = null ;
                }
            }
        }catch (Exception e) {
            // Any exception while answering the callbacks is logged, and the callbacks stay as
            // they were.
            LogUtil.i("get photo Exception");
        }

    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and only leaves the activity when the page has no
        // earlier entry.
        if(webView!=null&&webView.canGoBack()){
           webView.goBack();
        }else{
           super.onBackPressed();
        }
    }

    /**
     * 给H5 页面添加哪方法
     */
    public class AndroidForJs{

        /**
         * 游戏内需要
         * @param event
         * @param data
         */
        @JavascriptInterface
        public void H5GameMutually(String event , String data) {
            // Each event reads its own fields from the data JSON string; event names that don't
            // match any case are ignored.
            LogUtil.i(event);
            switch (event) {
                // Answers the page's load notice by passing the device info string to the page's
                // sdkShellInit.
                case "onload":
                    String devInfo = InitImpl.getInstance().getDevInfo();
                    WebActivity.this.callJsMethod("sdkShellInit",devInfo) ;
                    break ;
                case "initSuccess": // SDK 启动成功
                    initSuccess(data);
                    break ;
                case "facebookLogin": // 手动登录 facebook
                    String isAutoLogin = JsonUtils.getStringValue(data,"type");
                    facebookLogin(isAutoLogin);
                    break ;
                case "googleLogin": // 手动登录 google
                    String googleLoginType = JsonUtils.getStringValue(data,"type");
                    googleLogin(googleLoginType);
                    break ;
                case "loginSuccess": // 登录成功
                    // Marks the login and saves the uid. isNewUser exactly "1" also records a
                    // registration, and the pay timer is started.
                    hasLogin = true;
                    String isNewUser = JsonUtils.getStringValue(data,"isNewUser");
                    String uid = JsonUtils.getStringValue(data, "uid");
                    SpUtil.setUserId(uid);
                    if("1".equals(isNewUser)){
                        EventCountUtils.registerSuccess(uid);
                    }
                    PayImpl.getInstance(context).startTimerTask();
                    break;
                case "screenshot" : // 调用本地手机截图
                    String username = JsonUtils.getStringValue(data,"username");
                    String password = JsonUtils.getStringValue(data,"password");
                    try {
                        shotPhoto(username ,password );
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                    break ;
                case "paySuccess": //web 通知游戏支付成功
                    webPaySuccess(data);
                    break ;
                case "facebookShare" : // 调用 fb 分享功能
                    String msg = JsonUtils.getStringValue(data,"msg");
                    String url = JsonUtils.getStringValue(data,"url");
                    FacebookShareActivity.openFacebookShareView(context,msg,url);
                    break ;
                case "openOtherLink" : // 打开其他的网站
                    String webUrl = JsonUtils.getStringValue(data,"url");
                    if(webUrl.matches("(?i)https?://\\S+")) {
                        Uri uri = Uri.parse(webUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                    }
                    break ;
                case "eventCount" :
                    eventCount(data);
                    break ;
                case "copy": //复制文字到剪贴板
                    String content = JsonUtils.getStringValue(data,"content");
                    ToolUtil.copy(content);
                    break ;
                case "androidPay": //内购
                    pay(data);
                    break ;
                case "uploadRoleInfo":
                    // roleInfo is itself a JSON string that is parsed a second time. Its server_id
                    // and server_name become the zone fields, and the role is saved as JSON.
                    String roleInfo = JsonUtils.getStringValue(data,"roleInfo");
                    RoleInfo role = new RoleInfo();
                    role.setRoleId(JsonUtils.getStringValue(roleInfo,"role_id"));
                    role.setRoleName(JsonUtils.getStringValue(roleInfo,"role_name"));
                    role.setRoleLevel(JsonUtils.getStringValue(roleInfo,"role_level"));
                    role.setZoneId(JsonUtils.getStringValue(roleInfo,"server_id"));
                    role.setZoneName(JsonUtils.getStringValue(roleInfo,"server_name"));
                    role.setVip(JsonUtils.getStringValue(roleInfo,"vip"));
                    String roleData = JsonUtils.mapToJsonString(role.getJson());
                    SpUtil.setRoleInfo(roleData);

                    break ;
                default:
                    break ;

            }
        }

        /**
         * 初始化成功
         * @param data
         */
        private void initSuccess(String data){
            // Saves the token cleared by initSdk, then reads the store type and update fields from
            // the same data.
            String token = JsonUtils.getStringValue(data,"token") ;
            SpUtil.setSdkToken(token);

            String storeType = JsonUtils.getStringValue(data,"store_type");
            LogUtil.i(storeType);
            if(!TextUtils.isEmpty(storeType)){
                // Integer.valueOf throws NumberFormatException on text that is not a number; the
                // store type is only set when the field is non-empty.
                PayImpl.getInstance(context).setStoreType(Integer.valueOf(storeType));
            }

            int updateStatus = JsonUtils.getIntValue(data,"update_status");// 1 可选更新, 2 强制更新 ,
            // Zero skips the update check. For example, update_status 2 with a version that
            // isUpdate accepts shows the dialog with mustUpdate true, while any other non-zero
            // status gives an optional update.
            if(updateStatus != 0) {
                String versionInfo = JsonUtils.getStringValue(data,"update_versions");
                if(InitImpl.getInstance().isUpdate(versionInfo)){
                    String content = JsonUtils.getStringValue(data,"update_notice");
                    String downloadUrl = JsonUtils.getStringValue(data,"update_url");
                    boolean mustUpdate = updateStatus == 2;
                    new UpdateDialog(context,downloadUrl,content,mustUpdate);
                }
            }
        }

        /**
         * 截图保存到手机
         * @param username
         * @param password
         */
        public void shotPhoto(String username,String password) {
            // With the storage permission the current screen is captured and saved. Without it, it
            // requests the permission again if a rationale should be shown, or else explains by
            // toast.
            if(PermissionHelper.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                Bitmap bitmap = ScreenUtils.screenShot(context,false);
                FileUtils.saveImage(bitmap) ;
            } else {
                if(ActivityCompat.shouldShowRequestPermissionRationale(context ,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    PermissionHelper.requestPermission(context, 1,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    toastMsg(ResourceUtil.getString("wan_toast_permission_storage"));
                }
            }
        }

        private void facebookLogin(String isAutoLogin){
            // The type is put in the map first, so both the success and the error reply carry it.
            final Map<String,Object> map = new HashMap<>(20);
            map.put("type",isAutoLogin);
            FacebookSdk.login(context, isAutoLogin, new FacebookLoginCallback() {
                @Override
                public void onSuccess(String token ,String nickName) {
                    // Success sends result 1 with the token, adding nikeName only for a non-empty
                    // nickname; the error path sends result 0. Both go to facebookLoginResult.
                    map.put("userToken",token);
                    map.put("result",1);
                    if(!TextUtils.isEmpty(nickName)){
                        map.put("nikeName",nickName);
                    }
                    final String info = JsonUtils.mapToJsonString(map);
                    LogUtil.i("facebook login success====");
                    callJsMethod("facebookLoginResult",info);

                }
                @Override
                public void onError(String msg) {
                    map.put("result",0);
                    final String info = JsonUtils.mapToJsonString(map);
                    callJsMethod("facebookLoginResult",info);
                }
            });
        }

        private void googleLogin(String type){

        }
        private void webPaySuccess(String data){
            LogUtil.i("web paySuccess...");
            String amount = JsonUtils.getStringValue(data,"amount");
            String orderId = JsonUtils.getStringValue(data,"orderId");
            String currencyCode = JsonUtils.getStringValue(data,"currencyCode");
            // The payment is recorded only when amount is non-empty; an empty currency code or
            // order id is still passed on.
            if(!TextUtils.isEmpty(amount)){
                EventCountUtils.paySuccess(amount,currencyCode,orderId);
                LogUtil.i("counted :" + orderId  + "  currencyCode:" + currencyCode + "  amount：" + amount);
            } else {
                LogUtil.i("web paySuccess: amount is null");
            }
        }
        /**
         * web 调用统计
         *  h5GameMutually("eventCount", JSON.stringfy({
         *      event :"event",
         *      adjust_id: "adjust_id"
         *      params :{
         *           key1: value1,
         *           key2:value2 ,
         *
         *      }
         *    }))
         *
         */
        private void eventCount(String data){
            // The params object is passed on as a JSON string together with the event name and
            // adjust_id.
            String event = JsonUtils.getStringValue(data,"event");
            String adjustId = JsonUtils.getStringValue(data,"adjust_id");
            String params = JsonUtils.getStringValue(data,"params");
            EventCountUtils.count(event,adjustId,params);
        }

        /**
         * Google 支付需要游戏那边回调 pay 的 方法
         * @param data
         */
        private void pay(String data){
            // Reads the payment and role fields from the page's data and builds a PayInfo. The
            // product name is always empty and no vip is set on this role.
            String money = JsonUtils.getStringValue(data,"money");
            String extraInfo = JsonUtils.getStringValue(data,"extra_info");
            String roleName = JsonUtils.getStringValue(data,"role_name");
            String roleLevel = JsonUtils.getStringValue(data,"role_level");
            String roleId = JsonUtils.getStringValue(data,"role_id");
            String serverId = JsonUtils.getStringValue(data,"server_id");
            String serverName = JsonUtils.getStringValue(data,"server_name");
            String productDesc = JsonUtils.getStringValue(data,"product_desc");
            String productId = JsonUtils.getStringValue(data,"product_id");

            PayInfo payInfo = new PayInfo();
            payInfo.setDesc(productDesc);
            payInfo.setExtraInfo(extraInfo);
            payInfo.setMoney(money);
            payInfo.setProductId(productId);
            payInfo.setProductName("");

            RoleInfo roleInfo = new RoleInfo();
            roleInfo.setRoleId(roleId);
            roleInfo.setRoleName(roleName);
            roleInfo.setRoleLevel(roleLevel);
            roleInfo.setZoneId(serverId);
            roleInfo.setZoneName(serverName);
            payInfo.setRoleInfo(roleInfo);

            // Both results are only logged here, so the page gets no call from these callbacks.
            PayImpl.getInstance(context).pay(payInfo, new PayCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.i("game get pay result success!");
                }

                @Override
                public void onError(String msg) {
                    LogUtil.i("game get pay result onError:"+msg);
                }
            });

        }
    }

    /**
     * 更新 UI
     */
    @SuppressLint("HandlerLeak")
    public class WebHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread the handler was created on, so the dialogs and callJsMethod can
            // be driven by posting these codes from any thread.
            super.handleMessage(msg);

            if(msg.what == TOKEN_INVALID) {
                // The token-invalid and share-success codes call the page with one empty string
                // argument; the dialog codes show or hide the payment dialog.
                callJsMethod("tokenInvaild","");
            } else if(msg.what == FACEBOOK_SHARE_SUCCESS) {
                callJsMethod("facebookShareSuccess","") ;
            }else if(msg.what == DIALOG_DISMISS) {
                dialogDismiss() ;
            } else if(msg.what == DIALOG_SHOW) {
                dialogShow() ;
            }

        }
    }

}
