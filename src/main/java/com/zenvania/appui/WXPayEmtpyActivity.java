package com.zenvania.appui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenvania.apputils.ContextFinder;
import com.zenvania.apputils.JsonSpCenter;
import com.zenvania.utils.LogTool;
import com.zenvania.utils.VersionComparer;

import java.net.URI;

public class WXPayEmtpyActivity extends Activity {
    public static final String TAG = "WXPayEmtpyActivity";
    public static final String WX_PAY_PARAMS = "WX_PAY_PARAMS";
    private boolean mIsOnCreate = false;
    private long mFirstEnterTimestamp;
    private String mAppVersion = "";

    private boolean isNewXxVersion() {
        if (TextUtils.isEmpty(mAppVersion)) {
            mAppVersion = TEngineWebView.getAppVersion();
        }
        return VersionComparer.compareTo(mAppVersion, "2.7.5") >= 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogTool.i(TAG, "onCreate");

        Bundle bundle = getIntent().getExtras();
        String urlStr = bundle.getString(WX_PAY_PARAMS);

        try {
            Intent intent;
            // 处理微信的intent://链接
            if (urlStr.startsWith("intent://") && urlStr.contains("com.tencent.mm")) {
                intent = Intent.parseUri(urlStr, Intent.URI_INTENT_SCHEME);
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
            } else {
                URI uri = new URI(urlStr);
                Uri cUri = Uri.parse(uri.toString());
                intent = new Intent();
                intent.setData(cUri);
            }

            startActivity(intent);
        } catch (Exception e) {
            finish();
        }

        mIsOnCreate = true;

        if (isNewXxVersion()) {
            new JsonSpCenter(ContextFinder.getApplication()).putBoolean("is_paying_script_3rd", true);
        } else {
            new JsonSpCenter(ContextFinder.getApplication()).putBoolean("is_paying_script", true);
        }
        TEngineUIManager.hideAllViews();
    }

    @Override
    protected void onDestroy() {
        LogTool.i(TAG, "onDestroy");
        if (isNewXxVersion()) {
            new JsonSpCenter(ContextFinder.getApplication()).putBoolean("is_paying_script_3rd", false);
        } else {
            new JsonSpCenter(ContextFinder.getApplication()).putBoolean("is_paying_script", false);
        }
        TEngineUIManager.showAllViews();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogTool.i(TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogTool.i(TAG, "onResume, mIsOnCreate=" + mIsOnCreate);

        // onCreate方法后必定执行onResume方法
        if (mIsOnCreate) {
            mIsOnCreate = false;
            mFirstEnterTimestamp = System.currentTimeMillis();
        } else {
            // 再次回到前台且间隔足够长时，认为支付已结束
            if ((System.currentTimeMillis() - mFirstEnterTimestamp) > 800) {
            LogTool.i(TAG, "pay finished, return back");
                finish();
            } else {
                LogTool.i(TAG, "too quick, ignore");
            }
        }
    }
}
