/*
 * Base activity that keeps each instance in the shared Myapp.activitys collection from onCreate to
 * onDestroy, and answers EasyPermissions callbacks with a toast. When permissions are denied, it
 * either asks for them again or, if any is permanently denied, shows a settings dialog that names
 * the first denied permission.
 */
package com.alneren.mytools;

import android.Manifest;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.alneren.transport.Myapp;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so an activity stays in the collection from
        // creation until destruction.
        Myapp.activitys.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Myapp.activitys.remove(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        Toast.makeText(this,"允许",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        Toast.makeText(this,"禁止",Toast.LENGTH_SHORT).show();
        // The denied permissions are requested again with code 1, unless one is denied for good;
        // that one gets the settings dialog below instead.
        if (!EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            ActivityCompat.requestPermissions(this, list.toArray(new String[list.size()]),1);
        }
        //永远拒绝后弹出提示框，然后跳到设置界面
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            // Only the first denied permission picks the message, and a permission outside the
            // three cases leaves tip empty. For example, a permanently denied READ_PHONE_STATE
            // first in the list gives the rationale 没有访问设备状态信息(电话)权限.
            String tip = "";
            switch (list.get(0)){
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    tip = "访问照片与视频";
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                    tip = "访问设备状态信息(电话)";
                    break;
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    tip = "访问位置信息（定位）";
                    break;
            }
            // The dialog's positive button leads to the app's system settings page, since a
            // permanently denied permission can no longer be requested from inside the app.
            new AppSettingsDialog.Builder(this)
                    .setTitle("缺少下列必要权限")
                    .setRationale("没有"+tip+"权限")
                    .setPositiveButton("前往设置")
                    .build().show();
        }
    }
}
