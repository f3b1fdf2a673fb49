/*
 * Shows a single centered TextView built in code, with the app name on the first line and
 * BuildConfig's version name after 版本： on the second; no layout file is used.
 */
package com.alneren.transport;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.alneren.mytools.AppConstants;
import com.alneren.mytools.BaseActivity;

public class AboutActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView about = new TextView(this);
        about.setGravity(Gravity.CENTER);
        about.setTextSize(20);
        about.setText(AppConstants.app_name + "\n版本：" + BuildConfig.VERSION_NAME);
        setContentView(about);
    }
}
