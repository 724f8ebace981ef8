package com.zenvania.appui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvania.appui.dialog.DialogCommon;
import com.zenvania.apputils.ContextFinder;
import com.zenvania.apputils.JsonSpCenter;
import com.zenvania.apputils.ingame.receiver.ScreenRotateReceiver;
import com.zenvania.core.TEngine;
import com.zenvania.utils.FileUtils;
import com.zenvania.utils.ImageLoader;
import com.zenvania.utils.LogTool;
import com.zenvania.utils.StringUtils;
import com.zenvania.utils.VersionComparer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public final class TEngineWebView extends DialogCommon {
    public static final String TAG = "TEngineWebView";

    final AtomicReference<TEngineWebViewImpl> m_ref = new AtomicReference<>();

    private String m_url;
    private int mFloatViewType;
    private int mFloatViewFlags;
    public TEngineWebView(String url, final int floatViewType, final int floatViewFlags) {
        this.m_url = url;
        this.mFloatViewType = floatViewType;
        this.mFloatViewFlags = floatViewFlags;
    }

    private String mAppVersion = "";

    private boolean isNewXxVersion() {
        if (TextUtils.isEmpty(mAppVersion)) {
            mAppVersion = this.getAppVersion();
        }
        return VersionComparer.compareTo(mAppVersion, "2.7.5") >= 0;
    }

    public static void setCopyResultText(String succText, String failureText) {
        TEngineWebViewImpl.sCopySuccText = succText;
        TEngineWebViewImpl.sCopyFailureText = failureText;
    }

    public void closeWebview() {
        if (isNewXxVersion()) {
            LogTool.i(TAG, "set is_paying_script false");
            final Context context = ContextFinder.getApplication();
            JsonSpCenter jsonSpCenter = new JsonSpCenter(context);
            jsonSpCenter.putBoolean("is_paying_script", false);
        }

        close();
    }

    @Override
    protected View getLayout(WindowManager.LayoutParams layoutParams) {
        if (isNewXxVersion()) {
            LogTool.i(TAG, "set is_paying_script true");
            final Context context = ContextFinder.getApplication();
            JsonSpCenter jsonSpCenter = new JsonSpCenter(context);
            jsonSpCenter.putBoolean("is_paying_script", true);
        }

        Log.i("TEngine", "showWebView " + this.m_url);

        Context con = ContextFinder.getApplication();
        final WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        RelativeLayout wrapper = new RelativeLayout(con);
        TEngineWebViewImpl webView = new TEngineWebViewImpl(con);

        m_ref.set(webView);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        //设置webView边缘margin
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,26,metrics);
        lp.setMargins(margin/2,margin/2,margin/2,0);
        wrapper.addView(webView,lp);

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(-2, -2);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp2.height = margin;
        lp2.width = margin;
        ImageView closeBtm = new ImageView(con);
        closeBtm.setImageDrawable(ImageLoader.getInstantce(con).getAssetsBitmap("webview_close"));
        closeBtm.setAdjustViewBounds(true);
        closeBtm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWebview();
            }
        });
        wrapper.addView(closeBtm,lp2);
        layoutParams.type = mFloatViewType;
        layoutParams.flags |= mFloatViewFlags;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = (int) (wm.getDefaultDisplay().getWidth() * 0.8);
        layoutParams.height = (int) (wm.getDefaultDisplay().getHeight() * 0.8);

        wrapper.setTag(layoutParams);
        webView.setTag(m_url);
        webView.loadUrl(m_url);
        return wrapper;
    }

    public static String getAppVersion() {
        String versionName = "";
        final Context context = ContextFinder.getApplication();
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                versionName = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    @Override
    public String getResult() {
        TEngineWebViewImpl webView = m_ref.get();
        String result = "";
        if (webView != null) {
            int reustCode = webView.getReustCode();
            result = String.format("%d", reustCode);
            webView.cleanup();
        }
        return result;
    }

    private final class TEngineWebViewImpl extends WebView {
        private final static String TAG = "TEngine";
        public static final  String CUR_PKG_NAME = "cur_pkg_name";
        public static final  String CUR_CLS_NAME = "cur_cls_name";
        public static final  String CUR_ACTIVITY_PKG_NAME = "cur_activity_pkg_name";
        public static final  String IS_CONNECT = "is_connect";
        public static final String JSON_PATH = "/data/data/%s/accessibilityServiceInfo.json";

        private static String sCopySuccText = "已复制到黏贴板";
        private static String sCopyFailureText = "复制失败，请点击重试";

        public static final int WEBVIEW_OP_PAY_SUCCESSFUL = 0;
        public static final int WEBVIEW_OP_CANCEL = 1;
        public static final int WEBVIEW_OP_NULL = -1;

        public TEngineWebViewImpl(Context context) {
            super(context);
            this.setup();
        }

        public TEngineWebViewImpl(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.setup();
        }

        private String getProductVersion() {
            String versionName = "";

            try {
                Context context = getContext();
                if (context != null)
                {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                    versionName = packageInfo.versionName;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return versionName;
        }

        private void safeUnregisterReceiver() {
            try {
                if (mScreenRotateListener != null) {
                    ScreenRotateReceiver.unregister(mScreenRotateListener);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @SuppressLint("SetJavaScriptEnabled")
        private void setup() {
            WebSettings webSettings = this.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportZoom(false);
            webSettings.setLightTouchEnabled(true);

            webSettings.setBuiltInZoomControls(false);

            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setDefaultTextEncodingName("utf-8");

            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDomStorageEnabled(true);

            // 获取系统版本（手机操作系统信息）
            String sysVersion = android.os.Build.VERSION.RELEASE;
            if (sysVersion == null) {
                sysVersion = "";
            }
            // 获取系统Api版本
            int sysApi = android.os.Build.VERSION.SDK_INT;
            // 获取引擎版本
            String engineVersion = TEngine.getVersion();
            // 获取应用包版本
            String productVersion = getProductVersion();

            // 附加到UA，供网页区分版本
            String tengineUA = String.format(
                    "sysApi/%d sysVersion/%s productVersion/%s engineVersion/%s",
                    sysApi,
                    sysVersion,
                    productVersion,
                    engineVersion
            );
            LogTool.i(TAG,tengineUA);
            this.getSettings().setUserAgentString(this.getSettings().getUserAgentString() + " " + tengineUA);

            this.requestFocusFromTouch();
            this.setFocusableInTouchMode(true);
            this.setFocusable(true);
            this.setClickable(true);
            this.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            // JS交互
            this.addJavascriptInterface(this, "tengin");

            try {
                Class clazz = Class.forName("com.xxscript.portal.CommunicationPortal");
                Method method = clazz.getDeclaredMethod("onDexCommand", String.class, Object.class, Method.class);
                method.invoke(null, "newWebView", TEngineWebViewImpl.this, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.setWebChromeClient(new android.webkit.WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    Toast.makeText(ContextFinder.getApplication(), message, Toast.LENGTH_LONG).show();
                    return false;
                }
            });

            this.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    LogTool.i(TAG, "onPageFinished");
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    LogTool.i(TAG, "onPageStarted");
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean bRet = true;
                    if (url != null && url.startsWith("weixin:")) {
                        // 是否已安装微信
                        boolean isInstallWx = isInstalled(getContext(), "com.tencent.mm");
                        if (!isInstallWx) {
                            TToast.show("未安装微信", 1000);
                        } else {
                            if (handleShouldOverrideUrlLoading(url)) {
                                bRet =  true;
                            } else {
                                // 记录当前http地址，旋转屏幕后按tag重新加载
                                if (url != null && url.startsWith("http")) {
                                    setTag(url);
                                }
                                bRet =  super.shouldOverrideUrlLoading(view, url);
                            }
                        }
                    } else {
                        if (handleShouldOverrideUrlLoading(url)) {
                            bRet = true;
                        } else {
                            // 记录当前http地址，旋转屏幕后按tag重新加载
                            if (url != null && url.startsWith("http")) {
                                setTag(url);
                            }
                            bRet = super.shouldOverrideUrlLoading(view, url);
                        }
                    }

                    return bRet;
                }
            });

            mScreenRotateListener = new ScreenRotateReceiver.ScreenRotateListener() {
                @Override
                public void onScreenRotate(Context context) {
                    String key = "is_paying_script";
                    if (isNewXxVersion()) {
                        key = "is_paying_script_3rd";
                    }
                    JsonSpCenter jsonSpCenter = new JsonSpCenter(ContextFinder.getApplication());
                    boolean isPaying = jsonSpCenter.getBoolean(key, false);
                    if (!isPaying) {
                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        DisplayMetrics metrics = new DisplayMetrics();
                        wm.getDefaultDisplay().getMetrics(metrics);
                        final ViewGroup layout = (ViewGroup) getParent();
                        final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) layout.getTag();
                        layoutParams.width = (int) (wm.getDefaultDisplay().getWidth() * 0.8);
                        layoutParams.height = (int) (wm.getDefaultDisplay().getHeight() * 0.8);

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                wm.updateViewLayout(layout, layoutParams);
                                loadUrl((String) getTag());
                            }
                        });
                    }
                }
            };
            ScreenRotateReceiver.register(getContext(), mScreenRotateListener);
        }

        private boolean startUrlActivity(String url) {
            boolean bRet = false;
            try {
                Intent intent = new Intent();
                URI uri = new URI(url);
                Uri cUri = Uri.parse(uri.toString());
                intent.setData(cUri);

                // 非Activity上下文启动需要NEW_TASK
                if (!(getContext() instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                getContext().startActivity(intent);
                bRet = true;

            } catch (Exception e) {
            }

            return bRet;
        }

        private void writeAccessibilityConfigJson() {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        String path = String.format(JSON_PATH,getContext().getPackageName());
                        File file = new File(path);
                        if (file.exists()) {
                            CharSequence content = FileUtils.readFile(path,"utf-8");
                            String contentStr = content.toString();
                            LogTool.i(TAG,contentStr);
                            JSONObject jsonObject = new JSONObject(contentStr);
                            if (jsonObject.has(IS_CONNECT)) {
                                boolean isConnect = jsonObject.getBoolean(IS_CONNECT);
                                // 已连接时写入微信包名
                                if (isConnect) {
                                    jsonObject.put(CUR_PKG_NAME, "com.tencent.mm");
                                    jsonObject.put(CUR_CLS_NAME, "com.tencent.mm.ClassName");
                                    jsonObject.put(CUR_ACTIVITY_PKG_NAME,"com.tencent.mm");
                                    LogTool.i(TAG,jsonObject.toString());
                                    boolean isSucc = FileUtils.writeFile(path, jsonObject.toString(), false);
                                    LogTool.i(TAG, "isSucc " + isSucc);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogTool.w(TAG,e.toString());
                    }
                }
            },1000);
        }

        public void cleanup() {
            safeUnregisterReceiver();
        }

        @Override
        protected void finalize() throws Throwable {
            safeUnregisterReceiver();
            super.finalize();
        }

        private boolean mIsPayed = false;

        @JavascriptInterface
        public void onClose() {
            closeWebview();
        }

        @JavascriptInterface
        public void onPayFinish() {
            mIsPayed = true;
        }

        @JavascriptInterface
        public void onCopyText(final String text) {
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

            boolean successed = false;

            if (text != null && !text.isEmpty()) {
                successed = true;
            }

            if (successed) {
                clipboardManager.setText(text);
            }

            final boolean _successed = successed;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    TToast.show(_successed?sCopySuccText:sCopyFailureText, 1000);
                }
            });
        }

        public int getReustCode() {
            if (mIsPayed) {
                return WEBVIEW_OP_PAY_SUCCESSFUL;
            } else {
                return WEBVIEW_OP_CANCEL;
            }
        }

        private String mLastHandlerOverrideUrl = "";

        public boolean handleShouldOverrideUrlLoading(final String url) {
            LogTool.i(TAG, "handleShouldOverrideUrlLoading:" + url);
            boolean bRet = false;
            try {
                // 处理scheme
                Uri parsedUri = Uri.parse(url);

                String scheme = parsedUri.getScheme();
                // 非HTTP地址处理
                if (!TextUtils.isEmpty(scheme) && !scheme.equals("https") && !scheme.equals("http")) {
                    // 1秒内忽略重复的url
                    if(!StringUtils.isEmpty(url) && !mLastHandlerOverrideUrl.equals(url)) {
                                mLastHandlerOverrideUrl = url;
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLastHandlerOverrideUrl = "";
                                    }
                                },1000);
                                boolean isSucceed = openActivityFromWebview_ShouldOverrideUrlLoading(url);
                                if (isSucceed && Build.VERSION.SDK_INT >= 21) {
                                    writeAccessibilityConfigJson();
                                }
                                bRet = isSucceed;
                    } else {
                        LogTool.i(TAG, "mLastHandlerOverrideUrl.equals(url):" + mLastHandlerOverrideUrl);
                        // mLastHandlerOverrideUrl 与 url相等，说明已经走到这里，无需再做处理
                        bRet = true;
                    }

                } else {
                    bRet = false;
                }
            } catch (Exception e) {

                LogTool.w(TAG ,e);
                bRet = false;
            }

            return bRet;
        }

        protected boolean openActivityFromWebview_ShouldOverrideUrlLoading(String url) {
            boolean bRet = false;

            if ((url.startsWith("weixin") || url.startsWith("alipay")) && mLockHandleOverrideWX) {
                bRet = true;
            } else { // 屏蔽微信支付连续调用

                mLockHandleOverrideWX = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLockHandleOverrideWX = false;
                    }
                },1000);

                getProductVersion();
                if ((url.startsWith("weixin") || url.startsWith("alipay"))
                        || (url.startsWith("intent://") && url.contains("com.tencent.mm"))) {

                    try {
                        Log.i("TEngine", "Start Activity For Class");
                        Intent intent = new Intent(getContext(), WXPayEmtpyActivity.class);

                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(WXPayEmtpyActivity.WX_PAY_PARAMS, url);
                        getContext().startActivity(intent);
                        bRet = true;
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Log.i("TEngine", "Start Activity URL exception:" + e.getMessage());
                        bRet = startUrlActivity(url);
                    }

                } else {
                    Log.i("TEngine", "not wx or alipay");
                    bRet = startUrlActivity(url);
                }
            }
            return bRet;
        }

        private String mLastUrl = "";

        volatile int mLoadCount;
        @Override
        public void loadUrl(final String url) {
            if (!StringUtils.isEmpty(url)) {
            mLoadCount ++;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogTool.i(TAG, "loadUrl:" + url + ", mLastUrl:" + mLastUrl + ", " + mIsConfigurationChanged);
                        if (mIsConfigurationChanged && mLastUrl.equals(url)) {
                            LogTool.i(TAG, "do not reload because of orientation changed");
                        } else {
                            LogTool.i(TAG, "load web normal");
                            TEngineWebViewImpl.super.loadUrl(url);
                        }

                        mLoadCount--;
                        // 所有待加载的请求完成后记录最后的url
                        if (mLoadCount == 0) {
                            mIsConfigurationChanged = false;
                            mLastUrl = url;
                        }
                    }
                }, mLastUrl.equals(url)? 2000: 0);
            }
        }

        boolean mIsConfigurationChanged = false;
        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            LogTool.i(TAG, "onConfigurationChanged");
            mIsConfigurationChanged = true;
            super.onConfigurationChanged(newConfig);
        }

        @Override
        public void reload() {
            LogTool.i(TAG, "reload");
            super.reload();

        }

        private volatile boolean mLockHandleOverrideWX = false;
        private ScreenRotateReceiver.ScreenRotateListener mScreenRotateListener;

        @Override
        protected void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);
            LogTool.i(TAG, "onWindowVisibilityChanged:" + visibility);
        }

        //checkApkExist
        public boolean isInstalled(Context context,String packageName){
            boolean isInstalled;
            if(TextUtils.isEmpty(packageName))
                isInstalled=false;
            else{
                PackageInfo packageInfo;
                try{
                    packageInfo=context.getPackageManager().getPackageInfo(packageName,0);
                } catch(PackageManager.NameNotFoundException e){
                    packageInfo=null;
                    e.printStackTrace();
                }
                if(packageInfo==null) isInstalled=false;
                else isInstalled=true;
            }
            return isInstalled;
        }
    }
}
