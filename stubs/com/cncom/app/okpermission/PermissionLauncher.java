/** Stand-in for the okpermission library (not served here): asks missing runtime permissions through a headless fragment. */
package com.cncom.app.okpermission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionLauncher {
    public interface Granted {
        void onGranted();
    }

    public interface Denied {
        void onDenied(List<String> notGranted);
    }

    private FragmentActivity activity;
    private Granted granted;
    private Denied denied;

    public PermissionLauncher with(Activity activity) {
        this.activity = (FragmentActivity) activity;
        return this;
    }

    public PermissionLauncher granted(Granted granted) {
        this.granted = granted;
        return this;
    }

    public PermissionLauncher denied(Denied denied) {
        this.denied = denied;
        return this;
    }

    /** titles and reasons are accepted but not shown. */
    public void request(String[] permissions, String[] titles, String[] reasons) {
        List<String> missing = missing(permissions);
        if (missing.isEmpty()) {
            report(missing);
            return;
        }
        Asker asker = new Asker();
        asker.launcher = this;
        asker.asked = missing.toArray(new String[0]);
        activity.getSupportFragmentManager().beginTransaction().add(asker, "PermissionLauncher").commitNow();
        asker.requestPermissions(asker.asked, 1);
    }

    private List<String> missing(String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) list.add(p);
        }
        return list;
    }

    private void report(List<String> notGranted) {
        if (notGranted.isEmpty()) {
            if (granted != null) granted.onGranted();
        } else if (denied != null) {
            denied.onDenied(notGranted);
        }
    }

    public static void openAppDetailSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /** Headless fragment receiving the framework's answer; the still missing ones are checked again. */
    public static class Asker extends Fragment {
        PermissionLauncher launcher;
        String[] asked;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (launcher != null) launcher.report(launcher.missing(asked));
        }
    }
}
