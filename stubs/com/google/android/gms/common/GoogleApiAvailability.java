// Stand-in for Google Play services availability, which isn't available here.
// Written from this app's callers only. It checks the package on the device.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class GoogleApiAvailability {

    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Only checks that the package is installed and enabled, so it never reports
     * SERVICE_VERSION_UPDATE_REQUIRED; the real check also verifies the installed version.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
        if (!info.enabled) {
            return ConnectionResult.SERVICE_DISABLED;
        }
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        // The user can install or update from the store. A disabled package
        // is not resolvable by this stand-in.
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }

    public String getErrorString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING:
                return "SERVICE_MISSING";
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case ConnectionResult.SERVICE_DISABLED:
                return "SERVICE_DISABLED";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }

    public boolean showErrorDialogFragment(final Activity activity, int errorCode,
            final int requestCode) {
        if (!isUserResolvableError(errorCode)) {
            return false;
        }
        // Shows a plain AlertDialog at once, where the real method shows Google's error dialog
        // inside a dialog fragment.
        new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("This app needs Google Play services: " + getErrorString(errorCode))
                .setPositiveButton("Get Google Play services", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE));
                        try {
                            activity.startActivityForResult(intent, requestCode);
                        } catch (ActivityNotFoundException e) {
                            // No store on this device; nothing more to do.
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
        return true;
    }
}
