/*
 * Builds a WebView in code as the whole page and loads the url extra into it. The privateRule
 * extra only picks the title, and it defaults to false, giving 用户协议.
 */
package com.alneren.transport;

import android.os.Bundle;
import android.webkit.WebView;

import com.alneren.mytools.BaseActivity;

/**
 * Shows the rule page named by the "url" extra: 隐私政策 when "privateRule" is true, 用户协议 when false.
 */
public class RuleActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getBooleanExtra("privateRule", false) ? "隐私政策" : "用户协议");
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
