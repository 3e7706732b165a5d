/*
 * Base activity holding shared screen and media helpers. onCreate loads the typefaces, builds a
 * progress dialog that cannot be cancelled, and creates the random generator; the dialog and exit
 * helpers use these, so they only work after onCreate. The back key leads to a confirmation dialog
 * or to a double-press timer, depending on useBackPressExit. Both paths call releaseResources
 * before finish. Playback commands go to MusicService as intents whose action is the package name
 * plus a suffix. The ringtone and notification setters check the write-settings permission, find
 * or insert the file's MediaStore row, and pass its content URI to RingtoneManager.
 */
package com.Selrato.bookaudiohorrorespaniol;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.Selrato.bookaudiohorrorespaniol.playerservice.MusicService;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Random;

import unnamed.AudioItem;
import unnamed.DialogAction;
import unnamed.IntentUtils;
import unnamed.ActivityListener;
import unnamed.NetworkUtils;
import unnamed.StorageChecks;

/**
 * Subclasses can use the public typefaces for their own views and can override releaseResources to
 * clean up before either exit path finishes the activity.
 */
public class DBFragmentActivity extends AppCompatActivity implements ActivityListener {
    /**
     * Created once in onCreate and reused for every loading display; the show and dismiss helpers
     * check for null, so calls made before onCreate do nothing.
     */
    private Dialog progressDialog;
    public Typeface typefaceRegular;
    public Typeface typefaceLight;
    public Typeface typefaceBold;
    /**
     * Reassigned on each showInterstitialAd call; onAdLoaded shows whichever instance this field
     * holds when the callback runs.
     */
    private InterstitialAd interstitialAd;
    private Random random;
    /**
     * False by default, so the back key opens the exit dialog until a subclass turns on
     * double-press exit.
     */
    private boolean useBackPressExit;


    /**
     * Must run after typefaceLight is assigned, because the message view's typeface is set here,
     * when the dialog is created.
     */
    private void createProgressDialog() {
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.item_progress_bar);
        TextView tvMessage = progressDialog.findViewById(R.id.tv_message);
        tvMessage.setTypeface(typefaceLight);
        // Because the dialog is not cancelable, outside taps leave it open, and only
        // dismissProgressDialog closes it.
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Swallow the back key so the progress dialog cannot be dismissed
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

    }

    // Called right before the activity finishes; does nothing by default
    public void releaseResources() {

    }

    /**
     * Returns true only on Marshmallow or later when the app cannot write system settings, after
     * showing a dialog whose OK opens the settings screen; callers then stop, and the user has to
     * repeat the action after granting. It returns false on older versions, when the permission is
     * already granted, or if anything throws.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestWriteSettingsPermission() {
        try {
            if (StorageChecks.isMarshmallowOrAbove()) {
                if (!Settings.System.canWrite(this)) {
                    showResourceDialog(R.string.title_confirm, R.string.info_write_setting_permission, R.string.title_ok, R.string.title_cancel, new DialogAction() {

                        @Override
                        public void onAction() {
                            try {
                                final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package URI opens the write-settings screen for this app
                                // rather than a general list.
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Needs a view with id layout_root in the current content view; without one, findViewById
     * returns null and this call throws.
     */
    public void clearRootBackground() {
        findViewById(R.id.layout_root).setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Double-press exit state: how many presses have been counted and when the last counted press
     * happened.
     */
    private int pressCount;
    private long lastBackPressTime;

    /**
     * Example: the first press at time t records t, shows the hint toast, and sets the count to 1.
     * A press at t+1500 is within 2000 ms, so the activity releases resources and finishes. A
     * press at t+2500 resets the count to 0 and then counts as a new first press.
     */
    private void handleBackPress() {
        if (pressCount >= 1) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime <= 2000) {
                releaseResources();
                finish();
                return;
            } else {
                pressCount = 0;
            }
        }
        lastBackPressTime = System.currentTimeMillis();
        showToastResource(R.string.info_press_again_to_exit);
        pressCount++;
    }

    /**
     * No separator is added, so the suffix must carry its own; action "X" produces the package
     * name followed directly by X.
     */
    public void sendServiceAction(String action) {
        Intent mediaSessionService = new Intent(this, MusicService.class);
        mediaSessionService.setAction(getPackageName() + action);
        startService(mediaSessionService);
    }

    /**
     * Same as sendServiceAction, but the intent also carries the position as an int extra under
     * the key "pos".
     */
    public void sendServiceActionWithPosition(String action, int position) {
        Intent mediaSessionService = new Intent(this, MusicService.class);
        mediaSessionService.setAction(getPackageName() + action);
        mediaSessionService.putExtra("pos", position);
        startService(mediaSessionService);
    }

    /**
     * The text is reset to the loading string on every call because the same dialog may have shown
     * another message; show is skipped if the dialog is already visible.
     */
    public void showLoadingDialog() {
        if (progressDialog != null) {
            TextView tvMessage = progressDialog.findViewById(R.id.tv_message);
            tvMessage.setText(R.string.loading);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * nextInt(5) yields 0 to 4. Odd values (1, 3) offer more apps and even values (0, 2, 4) offer
     * rating, so the rating button appears three times in five. The negative action tests the same
     * captured value, so the button label and what it opens always match.
     */
    public void showExitDialog() {
        final int randomValue = random.nextInt(5);
        int btnText = R.string.title_more_apps;
        boolean showMoreApps = randomValue % 2 != 0;
        if (!showMoreApps) {
            btnText = R.string.title_rate_us;
        }
        createMaterialDialog(R.drawable.ic_launcher, R.string.title_confirm, R.string.title_yes, btnText, getString(R.string.info_close_app), new DialogAction() {
            @Override
            public void onAction() {
                releaseResources();
                finish();
            }
        }, new DialogAction() {
            @Override
            public void onAction() {
                if (randomValue % 2 != 0) {
                    IntentUtils.openUrl(DBFragmentActivity.this, "URL_MORE_APPS");
                } else {
                    // %1$s is replaced with this app's package name, which gives the store listing
                    // page for this app.
                    String url = String.format("https://play.google.com/store/apps/details?id=%1$s",
                            getPackageName());
                    IntentUtils.openUrl(DBFragmentActivity.this, url);
                }
            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets a 32-bit RGBA pixel format for the window surface.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Keeps the soft keyboard hidden when the activity starts.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        typefaceRegular = Typeface.createFromAsset(getAssets(), String.format("fonts/Roboto-Regular.ttf"));
        typefaceLight = Typeface.createFromAsset(getAssets(), String.format("fonts/Roboto-Light.ttf"));
        typefaceBold = Typeface.createFromAsset(getAssets(), String.format("fonts/Roboto-Bold.ttf"));
        Typeface.createFromAsset(getAssets(), String.format("fonts/Biko_Regular.otf"));
        // Runs after the typefaces are loaded because the dialog reads typefaceLight while it is
        // built.
        createProgressDialog();
        // showExitDialog reads this generator, so the exit dialog needs onCreate to have run.
        random = new Random();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The back key is always consumed by returning true, so the default back behaviour never
     * finishes the activity; leaving happens only through the exit dialog or the double-press
     * path. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!useBackPressExit) {
                showExitDialog();
            } else {
                 handleBackPress();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The action runs after the ad is closed, when the ad fails to load, or at once when there is
     * no network. Callers should therefore put the next step inside the action, not after this
     * call.
     */
    public void showInterstitialAd(final DialogAction action) {

        if (NetworkUtils.isNetworkAvailable(this)) {
            interstitialAd = new InterstitialAd(getApplicationContext());
            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
            AdRequest interstitialAdRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitialAdRequest);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (action != null) {
                        action.onAction();
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (action != null) {
                        action.onAction();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The ad is shown as soon as it loads, on top of the current screen.
                    interstitialAd.show();
                }
            });
        } else {
            if (action != null) {
                action.onAction();
            }
        }

    }

    /**
     * Looks for the external audio row whose DATA column equals the path exactly and returns its
     * _ID as a string. It returns null when the path is null, no row matches, or the query throws;
     * the setters use that to choose between insert and update.
     */
    private String findAudioId(String path) {
        if (path != null) {
            try {
                String[] projection = {MediaStore.Audio.Media._ID};
                String selection = MediaStore.Audio.Media.DATA + " = ?";
                String[] selectionArgs = {
                        path
                };

                Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The cursor is closed on both the match and no-match branches before
                    // returning.
                    String audioId = cursor.getString(cursor.getColumnIndex(projection[0]));
                    cursor.close();
                    return audioId;
                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Runs after the permission check: a file that exists is flagged as a ringtone in MediaStore
     * and becomes the default ringtone, and a toast confirms it.
     */
    public void setAsRingtone(AudioItem audio) {
        try {
            // If the permission dialog was shown, nothing is set; the user has to trigger the
            // action again after granting.
            if (requestWriteSettingsPermission()) {
                return;
            }
            File file = new File(audio.getPath());
            // Missing paths and directories fail this check and the method returns without any
            // message.
            if (file.isFile()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, audio.getTitle());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                String path = file.getAbsolutePath();
                Uri uri = null;

                String id = findAudioId(path);
                if (TextUtils.isEmpty(id)) {
                    uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                } else {
                    getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.Media._ID + " = ?", new String[]{id});
                    uri = Uri.parse(String.format("content://media/external/audio/media/%1$s", id));
                }
                // insert can return null; in that case no default is set and no toast appears.
                if (uri != null) {
                    try {
                        // Lets the system UI package read the URI so it can play the sound; a
                        // failure here is logged, and the ringtone is still set.
                        grantUriPermission("com.android.systemui", uri, (Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    RingtoneManager.setActualDefaultRingtoneUri(DBFragmentActivity.this, RingtoneManager.TYPE_RINGTONE,
                            uri);
                    showToastResource(R.string.info_set_ringtone_successfully);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors setAsRingtone but sets IS_NOTIFICATION and the notification default, so a change to
     * one flow usually belongs in both.
     */
    public void setAsNotification(AudioItem audio) {
        try {
            if (requestWriteSettingsPermission()) {
                return;
            }
            File file = new File(audio.getPath());
            if (file.isFile()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, audio.getTitle());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                String path = file.getAbsolutePath();
                Uri uri = null;

                String id = findAudioId(path);
                if (TextUtils.isEmpty(id)) {
                    uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
                } else {
                    getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Audio.Media._ID + " = ?", new String[]{id});
                    uri = Uri.parse(String.format("content://media/external/audio/media/%1$s", id));
                }
                if (uri != null) {
                    try {
                        grantUriPermission("com.android.systemui", uri, (Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    RingtoneManager.setActualDefaultRingtoneUri(DBFragmentActivity.this, RingtoneManager.TYPE_NOTIFICATION,
                            uri);
                    showToastResource(R.string.info_set_notification_successfully);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUseBackPressExit(boolean useBackPressExit) {
        this.useBackPressExit = useBackPressExit;
    }

    /**
     * An iconResId of -1 means no icon. The dialog is built but not shown, so callers must call
     * show. Null actions are ignored, and because the dialog is cancelable, back or an outside tap
     * closes it without running either action.
     */
    public MaterialDialog createMaterialDialog(int iconResId, int titleResId, int positiveResId, int negativeResId, String message, final DialogAction positiveAction, final DialogAction negativeAction) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.backgroundColor(getResources().getColor(R.color.white));
        builder.title(titleResId);
        if (iconResId != -1) {
            builder.iconRes(iconResId);
        }
        builder.titleColor(getResources().getColor(R.color.black_text));
        builder.content(message);
        builder.contentColor(getResources().getColor(R.color.black_text));
        builder.positiveColor(getResources().getColor(R.color.main_color));
        builder.negativeColor(getResources().getColor(R.color.black_secondary_text));
        builder.negativeText(negativeResId);
        builder.positiveText(positiveResId);
        builder.cancelable(true);
        // Passes the bold and light faces to the builder; the library applies the first to the
        // heavier text and the second to the body text.
        builder.typeface(typefaceBold, typefaceLight);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                if (positiveAction != null) {
                    positiveAction.onAction();
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                if (negativeAction != null) {
                    negativeAction.onAction();
                }

            }
        });
        return builder.build();
    }

    /**
     * No icon and no negative action, so the negative button only closes the dialog.
     */
    public void showResourceDialog(int titleId, int contentId, int positiveId, int negativeId, final DialogAction positiveAction) {
        createMaterialDialog(-1, titleId, positiveId, negativeId, getString(contentId), positiveAction, null).show();
    }

    /**
     * Like showResourceDialog, but the content is a ready string and both buttons can carry
     * actions.
     */
    public void showTextDialog(int titleId, String content, int positiveId, int negativeId, DialogAction positiveAction, DialogAction negativeAction) {
        createMaterialDialog(-1, titleId, positiveId, negativeId, content, positiveAction, negativeAction).show();
    }

    public void showToastResource(int messageRes) {
        showToast(getString(messageRes));
    }

    /**
     * Centres the short toast on screen instead of using the default bottom position.
     */
    public void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
