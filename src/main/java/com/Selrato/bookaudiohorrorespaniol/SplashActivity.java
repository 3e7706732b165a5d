package com.Selrato.bookaudiohorrorespaniol;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;

import com.Selrato.bookaudiohorrorespaniol.view.CircularProgressBar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import unnamed.AdManager;
import unnamed.DialogAction;
import unnamed.SplashNavigator;
import unnamed.StartupFlags;
import unnamed.StorageChecks;

/*** Splash activity*/
public class SplashActivity extends DBFragmentActivity {
    /*** Flags for the splash start and the play services check*/
    private boolean splashStarted, playServicesChecked;
    /***progress*/
    private CircularProgressBar progressBar;
    /*** Google API*/
    private GoogleApiAvailability googleApi;
    /*** Handler*/
    private Handler handler = new Handler();

    /*** Request storage permission if needed, returns true when a request was made*/
    private boolean requestStoragePermission() {
        // A thrown exception falls through to false, so the caller goes on to the next screen as
        // if no request were needed.
        try {
            //runtime permission needed and not granted yet
            if (StorageChecks.isRuntimePermissionRequired() && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //explain
                if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //show dialog info
                    showTextDialog(R.string.title_confirm, String.format(getString(R.string.format_request_permision), getString(R.string.app_name)), R.string.title_grant, R.string.title_cancel, new DialogAction() {
                        @Override
                        public void onAction() {
                            //request permission
                            ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS}, 1001);
                        }
                    }, new DialogAction() {
                        @Override
                        public void onAction() {
                            //bye bye
                            releaseResources();
                            // Cancelling the rationale dialog ends the splash without asking
                            // again.
                            finish();
                        }
                    });
                } else {
                    //request WR
                    ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                }
                // True means the result comes back later in onRequestPermissionsResult under code
                // 1001, so the caller must not open the next screen now.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*** Show progress and check storage once*/
    private void startSplash() {
        // The guard makes the storage check run once per start, even if onResume calls this again;
        // going to the storage settings clears it so the check runs again on return.
        if (!splashStarted) {
            //first time opening app
            splashStarted = true;
            progressBar.setVisibility(View.VISIBLE);
            // The 1 ms post runs the check after the current callback returns rather than inside
            // it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkStorageAndProceed();
                }
            }, 1);
        }
    }

    /*** Check storage, then permissions*/
    private void checkStorageAndProceed() {
        //check storage is available
        if (AdManager.getInstance().getStorageDirectory() == null) {
            //show dialog to settings or bye bye
            createMaterialDialog(-1, R.string.title_info, R.string.title_settings, R.string.title_cancel, getString(R.string.info_error_sdcard), new DialogAction() {
                @Override
                public void onAction() {
                    //send to SD card settings
                    playServicesChecked = false;
                    splashStarted = false;
                    // Clearing the flags makes the next onResume, when the user returns from
                    // settings, run the checks again.
                    SplashActivity.this.startActivityForResult(new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS), 0);
                }
            }, new DialogAction() {
                @Override
                public void onAction() {
                    //exit
                    releaseResources();
                    finish();
                }
            }).show();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // The next screen opens here only when no permission request is pending. Otherwise the
            // permission callback opens it.
            if (!requestStoragePermission())
                openNextScreen();
        }
    }

    /***Check google API services*/
    private void checkPlayServices() {
        googleApi = GoogleApiAvailability.getInstance();
        try {
            //check availability
            int checkResult = googleApi.isGooglePlayServicesAvailable(SplashActivity.this);
            if (checkResult == ConnectionResult.SUCCESS) {
                //continue
                startSplash();
            } else if (googleApi.isUserResolvableError(checkResult)) {
                //update
                playServicesChecked = false;
                googleApi.showErrorDialogFragment(this, checkResult, 1000);
            } else {
                //not resolvable, show info
                showToast(googleApi.getErrorString(checkResult));
                // An unresolvable Play services error only shows a toast, and startup still
                // continues.
                startSplash();
            }
        } catch (Exception e) {
            //error occurred
            e.printStackTrace();
        }
    }

    /*** Open the next screen after a short delay*/
    public void openNextScreen() {
        // Hide the progress after 1 second, on the handler that onDestroy clears
        // After 1000 ms the progress is hidden, the next screen is started and this one finishes,
        // so it leaves the back stack.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                startActivity(CheckBoxActivity.Launcher.createIntent(getApplicationContext()));
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.INVISIBLE);
        clearRootBackground();
        // StartupFlags and SplashNavigator are set up before any check runs in onResume.
        StartupFlags.setEnabled(false);
        SplashNavigator.setup(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //no cb
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the user cannot leave during the checks and permission flow.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            //no back press yet
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            try {
                //permission was granted
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    openNextScreen();
                    //permission denied
                else {
                    showToastResource(R.string.info_permission_denied);
                    //close app
                    releaseResources();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while reading the result is treated the same as a denial.
                showToastResource(R.string.info_permission_denied);
                //close app
                releaseResources();
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //first resume check
        if (!playServicesChecked) {
            // The flag is set before the check so that later resumes skip it unless a branch
            // clears it.
            playServicesChecked = true;
            checkPlayServices();
        }
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
    }
}
