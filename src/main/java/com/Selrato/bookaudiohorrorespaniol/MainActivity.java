/*
 * Runs the main screen of an audio-story player: a tabbed content area with home and playlist
 * fragments, a navigation drawer, an optional banner ad, a full-screen player view and a compact
 * mini-player bar. User actions on either player view go out as action suffixes through
 * sendServiceAction, and broadcasts coming back are turned by PlayerReceiver into button, track
 * and progress updates. The PlayerManager singleton holds the current track and media player, and
 * both directions read it. onCreate binds every view before restorePlaybackState runs, because the
 * handlers write to those fields without null checks.
 */
package com.Selrato.bookaudiohorrorespaniol;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Selrato.bookaudiohorrorespaniol.fragment.FragmentHome;
import com.Selrato.bookaudiohorrorespaniol.fragment.FragmentPlaylist;
import com.Selrato.bookaudiohorrorespaniol.playerservice.PlayerServiceCallback;
import com.Selrato.bookaudiohorrorespaniol.view.SliderView;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Date;

import unnamed.ActivityLauncher;
import unnamed.AdManager;
import unnamed.DialogAction;
import unnamed.ImageLoader;
import unnamed.IntentUtils;
import unnamed.NetworkUtils;
import unnamed.PlayerListener;
import unnamed.PlayerManager;
import unnamed.Playlist;
import unnamed.SplashNavigator;
import unnamed.StartupFlags;
import unnamed.StringUtils;
import unnamed.Track;

/**
 * Receives player updates in two ways: through the PlayerListener and PlayerServiceCallback
 * interfaces it implements, and through the PlayerReceiver broadcast receiver it registers itself.
 */
public class MainActivity extends DBFragmentActivity implements PlayerListener, PlayerServiceCallback {
    public static final String TAG = MainActivity.class.getSimpleName();
    private DrawerLayout drawerLayout;

    private LinearLayout toolbarMenu;
    private LinearLayout lyricLayout;
    private NestedScrollView lyricScroll;
    private TextView lyricText;
    private TextView ratingText;
    private TextView moreAppText;

    private RelativeLayout adLayout;
    private AdView adView;
    private CheckBox repeatCheckBox;
    private CheckBox shuffleCheckBox;

    /**
     * Grows by one home fragment on each showHomeFragment call; playlist fragments are never
     * added. onDestroy clears it and sets it to null.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private RelativeLayout listenLayout;
    private TextView usernameText;
    private TextView timeText;
    private ImageView trackImage;
    private TextView currentTimeText;
    private TextView durationText;
    private TextView songText;
    private SliderView seekBar;
    private Button playButton, nextButton, prevButton, closeButton;

    private RelativeLayout childListenLayout;
    private Button smallPlayButton;
    private Button smallNextButton;
    private TextView smallSongText;
    private ImageView smallTrackImage;
    /**
     * Holds the track last passed to showTrack; togglePlayback and the seek bar listener read it.
     */
    private ArrayList<Track> lastListTracks = new ArrayList<>();
    /**
     * Set once in onCreate, so every time-ago label counts from when the activity was created, not
     * from when the track is shown.
     */
    private Date startTime;
    /**
     * Non-null only while the receiver is registered; registerPlayerReceiver and onDestroy use it
     * as the registration flag.
     */
    private PlayerReceiver playerReceiver;
    private Track currentTrack;
    /**
     * Mirrors whether toolbarMenu is visible, so the overflow item can toggle the menu on each
     * tap.
     */
    private Boolean toolbarMenuShown = false;

    /**
     * Syncs the UI with a player that may already be running when the activity is recreated. A
     * track is shown without opening the full view and without autoplay, so no new PLAY request is
     * sent.
     */
    private void restorePlaybackState() {
        if (PlayerManager.getInstance().isActive()) {
            // The mini-player bar is shown as soon as the player is active, even if it has no
            // current track yet.
            setChildLayoutVisible(true);
            if (PlayerManager.getInstance().getCurrentTrack() != null) {
                showTrack(PlayerManager.getInstance().getCurrentTrack(), false, false);
                updatePlayButtons(PlayerManager.getInstance().isPlaying());
            }
        } else {
            setChildLayoutVisible(false);
        }
    }

    /**
     * Both rating links are wired here: the rating text opens the feedback dialog, and the
     * more-apps text opens the drawer. The drawer is bound later by initDrawer, but clicks can
     * only come after onCreate finishes.
     */
    private void initRatingViews() {
        this.ratingText = findViewById(R.id.tvRating);
        this.moreAppText = findViewById(R.id.tvMoreApp);
        ratingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingDialog();
            }
        });
        moreAppText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });
    }

    /**
     * The service is told to toggle only when PlayerManager accepts currentTrack; if playTrack
     * returns false, nothing is sent.
     */
    private void togglePlayback() {
        if (PlayerManager.getInstance().playTrack(currentTrack)) {
            sendServiceAction(".action.TOGGLE_PLAYBACK");
        }
    }

    private void sendFeedbackEmail() {
        // Tạo một intent mới
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Rate us");
        try {
            // When no activity can handle the chooser, the exception is caught and a toast is
            // shown instead of crashing.
            startActivity(Intent.createChooser(emailIntent, "Send email using..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The banner is built only when the layout exists and the network is up. Otherwise the ad
     * container stays hidden.
     */
    private void initAdBanner() {
        adLayout = findViewById(R.id.layout_ad);
        if (adLayout != null) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                adView = new AdView(this);
                adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                adView.setAdSize(AdSize.SMART_BANNER);
                adLayout.addView(adView);
                final AdRequest adRequest = new AdRequest.Builder().build();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Only a successful load makes the container visible. A failed load leaves
                        // it hidden because no failure handler is set.
                        adLayout.setVisibility(View.VISIBLE);
                    }
                });
                adView.loadAd(adRequest);
                // The container starts hidden right after the load request, and the onAdLoaded
                // callback above later reveals it.
                adLayout.setVisibility(View.GONE);
            } else {
                adLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the full-screen player view and wires its controls. Shuffle and repeat are saved
     * through SplashNavigator on each click and read back to set the initial checked state.
     */
    private void initListenViews() {
        listenLayout = findViewById(R.id.layout_listen_music);
        seekBar = findViewById(R.id.seekBar1);
        seekBar.setProcessColor(getResources().getColor(R.color.main_color));
        seekBar.setBackgroundColor(getResources().getColor(R.color.grey));
        seekBar.setOnValueChangedListener(new SliderView.OnValueChangedListener() {
            @Override
            public void onValueChanged(int value) {
                // Converts the slider's percentage into a position in the track's duration unit.
                // For example, value 50 with a duration of 240000 gives 120000.
                int position = (int) (value * currentTrack.getDuration() / 100.0f);
                seekTo(position);
            }
        });
        ImageView bg = listenLayout.findViewById(R.id.img_bg);
        // Returning true consumes every touch on the background image, so taps on the full player
        // view never reach the views underneath it.
        bg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        bg.setBackgroundColor(Color.WHITE);

        usernameText = findViewById(R.id.tv_username);
        usernameText.setTypeface(typefaceBold);

        timeText = findViewById(R.id.tv_time);
        timeText.setTypeface(typefaceLight);


        trackImage = findViewById(R.id.img_track);

        currentTimeText = findViewById(R.id.tv_current_time);
        currentTimeText.setTypeface(typefaceLight);

        durationText = findViewById(R.id.tv_duration);
        durationText.setTypeface(typefaceLight);

        songText = findViewById(R.id.tv_song);
        songText.setTypeface(typefaceBold);

        playButton = findViewById(R.id.btn_play);
        closeButton = findViewById(R.id.btn_close);
        prevButton = findViewById(R.id.btn_prev);
        nextButton = findViewById(R.id.btn_next);

        shuffleCheckBox = findViewById(R.id.cb_shuffle);
        shuffleCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is written from the box's state after the click has toggled it.
                SplashNavigator.setShuffleEnabled(MainActivity.this, shuffleCheckBox.isChecked());
            }
        });
        shuffleCheckBox.setChecked(SplashNavigator.isShuffleEnabled(this));

        repeatCheckBox = findViewById(R.id.cb_repeat);
        repeatCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashNavigator.setRepeatEnabled(MainActivity.this, repeatCheckBox.isChecked());
            }
        });
        repeatCheckBox.setChecked(SplashNavigator.isRepeatEnabled(this));

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPrevious();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only hides the full view (false); the mini-player and playback
                // keep going.
                resetPlayerView(false);
            }
        });
    }

    /**
     * Binds the mini-player bar. Tapping the bar opens the full view, and the close button hides
     * both player views and sends STOP to the service.
     */
    private void initChildViews() {
        childListenLayout = findViewById(R.id.layout_child_listen);
        smallPlayButton = findViewById(R.id.btn_small_play);
        smallNextButton = findViewById(R.id.btn_small_next);
        Button btnClose = findViewById(R.id.btn_small_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The UI is reset right away rather than waiting for the STOP broadcast; the
                // receiver's STOP branch would reset it again anyway.
                resetPlayerView(true);
                sendServiceAction(".action.STOP");
            }
        });
        childListenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenLayout.getVisibility() != View.VISIBLE) {
                    listenLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        smallPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        smallNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playNext();
            }
        });
        Button btnEqualizer = findViewById(R.id.btn_equalizer);
        btnEqualizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, EqualizerActivity.class);
                ActivityLauncher.startWithAnimation(MainActivity.this,
                        R.anim.slide_in_from_right, R.anim.slide_out_to_left, false, intent);
            }
        });
        smallSongText = findViewById(R.id.tv_small_song);
        smallTrackImage = findViewById(R.id.img_small_track);
    }

    /**
     * Shows a five-level rating dialog. The three lowest ratings open a feedback email, and the
     * two highest open this app's store page.
     */
    private void showRatingDialog() {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        View view = this.getLayoutInflater().inflate(R.layout.layout_rating_dialog, null);
        view.findViewById(R.id.insufficient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedbackEmail();
            }
        });
        view.findViewById(R.id.fair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedbackEmail();
            }
        });
        view.findViewById(R.id.satisfactory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedbackEmail();
            }
        });
        view.findViewById(R.id.good).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStorePage(getPackageName());
            }
        });
        view.findViewById(R.id.exellent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStorePage(getPackageName());
            }
        });
        builder.title(R.string.rating_title);
        builder.titleGravity(GravityEnum.CENTER);
        builder.customView(view, true);
        builder.titleColor(getResources().getColor(R.color.black_text));
        builder.contentColor(getResources().getColor(R.color.black_text));
        builder.typeface(typefaceBold, typefaceLight);
        builder.canceledOnTouchOutside(true);
        builder.cancelable(true);
        builder.show();
    }

    /**
     * Setup order matters: the player views are bound before the receiver is registered and before
     * restorePlaybackState, since both touch those fields. setActivityInForeground(true) here
     * pairs with the false set in releaseResources.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.toolbarMenu = findViewById(R.id.llToolBarMenu);
        this.lyricLayout = findViewById(R.id.llLyric);
        this.lyricText = findViewById(R.id.tvLyric);
        this.lyricScroll = findViewById(R.id.nestedScrollView);
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setUseBackPressExit(true);
        SplashNavigator.setActivityInForeground(this, true);
        initListenViews();
        initChildViews();
        initAdBanner();
        // clearRootBackground and typefaceBold/typefaceLight come from the DBFragmentActivity
        // superclass; the typefaces are used in initListenViews above.
        clearRootBackground();
        startTime = new Date();
        registerPlayerReceiver();
        // The home fragment is shown directly because the tab listener set up next only fires on
        // later selections.
        showHomeFragment();
        initTabs();
        initRatingViews();
        initDrawer();
        restorePlaybackState();
    }

    /**
     * The receiver is unregistered and its field cleared, so a later registerPlayerReceiver call
     * would register again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerReceiver != null) {
            unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
    }

    /**
     * Back first closes the full player view if it is open; only when closeListenView returns
     * false does normal back handling apply.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (closeListenView()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The overflow item toggles a custom in-layout menu, not a popup. The event is still passed on
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_more) {
            if (!toolbarMenuShown) {
                toolbarMenu.setVisibility(View.VISIBLE);
                toolbarMenuShown = true;
            } else {
                toolbarMenu.setVisibility(View.GONE);
                toolbarMenuShown = false;
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the large and mini play buttons in sync; each uses its own drawable pair for the play
     * and pause states.
     */
    private void updatePlayButtons(boolean playing) {
        playButton.setBackgroundResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
        smallPlayButton.setBackgroundResource(playing ? R.drawable.ic_pause_white_36dp : R.drawable.ic_play_arrow_white_36dp);
    }

    private void setChildLayoutVisible(boolean visible) {
        childListenLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Each call makes a fresh home fragment instance, adds it to fragments and replaces the
     * container content.
     */
    private void showHomeFragment() {
        Fragment homeFrament = Fragment.instantiate(this, FragmentHome.class.getName(), null);
        fragments.add(homeFrament);
        replaceFragment(homeFrament);
    }

    /**
     * Tab 0 rebuilds the home fragment; any other tab shows a new playlist fragment. Reselecting
     * the current tab does nothing.
     */
    private void initTabs() {
        TabLayout tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    showHomeFragment();
                } else {
                    replaceFragment(Fragment.instantiate(MainActivity.this, FragmentPlaylist.class.getName(), null));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The toggle links the toolbar's home button to the drawer, and syncState draws the indicator
     * to match the drawer's current state. The three drawer rows each open a store page for a
     * fixed package name.
     */
    private void initDrawer() {
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        NavigationView navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        findViewById(R.id.llApp1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStorePage("com.FrenchfreeScarybookOffline.audioHorrorFrancias");
            }
        });
        findViewById(R.id.llApp2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStorePage("com.englishfreeaudiobook.scaryhorrorstories");
            }
        });
        findViewById(R.id.llApp3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStorePage("com.freescaryRussianoffline.audiobookhorror");
            }
        });
    }

    /**
     * Returns true only if the full player view was open and has now been hidden, which is how
     * onKeyDown decides to consume Back.
     */
    public boolean closeListenView() {
        if (listenLayout.getVisibility() == View.VISIBLE) {
            resetPlayerView(false);
            return true;
        }
        return false;
    }

    /**
     * Asks the player service to skip to the next track.
     */
    protected void playNext() {
        sendServiceAction(".action.NEXT");
    }

    /**
     * Asks the player service for the previous track.
     */
    protected void playPrevious() {
        sendServiceAction(".action.PREVIOUS");
    }

    /**
     * Registering twice is skipped by the null check. The filter listens for the package name plus
     * the broadcast action suffix, which PlayerReceiver checks again.
     */
    public void registerPlayerReceiver() {
        if (playerReceiver != null) {
            return;
        }
        playerReceiver = new PlayerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".action.ACTION_BROADCAST_PLAYER");
        registerReceiver(playerReceiver, filter);
    }

    /**
     * The seek target travels as an extra, with the position computed by the seek bar listener.
     */
    private void seekTo(int position) {
        sendServiceActionWithPosition(".action.ACTION_SEEK", position);
    }

    /**
     * With closeMiniPlayer false, only the full view is hidden. With true, the mini-player is also
     * hidden and both play buttons are reset.
     */
    private void resetPlayerView(boolean closeMiniPlayer) {
        if (closeMiniPlayer) {
            playButton.setVisibility(View.VISIBLE);
            playButton.setBackgroundResource(R.drawable.ic_pause);
            smallPlayButton.setBackgroundResource(R.drawable.ic_play_arrow_white_36dp);
            childListenLayout.setVisibility(View.GONE);
        }
        listenLayout.setVisibility(View.GONE);
    }

    private void openStorePage(String packageName) {
        // Uses a market: URI; with no store app installed, openUrl only logs the error.
        IntentUtils.openUrl(this, "market://details?id=" + packageName);
    }

    /**
     * Picks a relative-time label from an elapsed number of seconds, checking ranges in increasing
     * order so the first match wins. Negative input, such as a date after startTime, falls into
     * the first branch.
     */
    public static String formatTimeAgo(Context ctx, long seconds) {
        // Minutes as a fraction, so the later ranges can compare against minute counts, such as
        // 1440 per day and 10080 per week.
        double min = seconds / 60.0F;

        if (seconds < 5) {
            return ctx.getString(R.string.title_just_now);
        } else if (seconds < 60) {
            // Example: 42 seconds gives "42" followed by the seconds-ago string.
            return String.valueOf(seconds) + " " + ctx.getString(R.string.title_second_ago);
        } else if (seconds < 120) {
            return ctx.getString(R.string.title_a_minute_ago);
        } else if (min < 60) {
            // Example: 3000 seconds is 50.0 minutes, which gives "50" plus the minutes-ago string.
            return String.valueOf((int) min) + " " + ctx.getString(R.string.title_minute_ago);
        } else if (min < 120) {
            return ctx.getString(R.string.title_a_hour_ago);
        } else if (min < 1440) {
            // Example: 10000 seconds is about 166.7 minutes; 166.7 / 60 floors to 2 hours.
            return String.valueOf((int) Math.floor(min / 60)) + " " + ctx.getString(R.string.title_hour_ago);
        } else if (min < 2880) {
            return ctx.getString(R.string.title_yester_day);
        } else if (min < 10080) {
            // Example: 4320 minutes (three days) divided by 1440 gives 3 days.
            return String.valueOf((int) Math.floor(min / 1440)) + " " + ctx.getString(R.string.title_day_ago);
        } else if (min < 20160) {
            return ctx.getString(R.string.title_last_week);
        } else if (min < 44640) {
            return String.valueOf((int) Math.floor(min / 10080)) + " " + ctx.getString(R.string.title_weeks_ago);
        } else if (min < 87840) {
            return ctx.getString(R.string.title_last_month);
        } else if (min < 525960) {
            // Months are counted as 43200 minutes (30 days); for example, 100000 minutes floors to
            // 2.
            return String.valueOf((int) Math.floor(min / 43200)) + " " + ctx.getString(R.string.title_month_ago);
        } else if (min < 1052640) {
            return ctx.getString(R.string.title_last_year);
        } else if (min > 1052640) {
            // Years are counted as 525600 minutes (365 days).
            return String.valueOf((int) Math.floor(min / 525600)) + " " + ctx.getString(R.string.title_year_ago);
        } else {
            return ctx.getString(R.string.title_unknown);
        }
    }

    /**
     * Makes track the current one and renders it on both the full and mini player views.
     * showListenView decides whether the full view is visible; the mini bar is always shown. When
     * autoPlay is true, playback may also be started; with false, nothing is sent to the service.
     */
    public void showTrack(Track track, boolean showListenView, boolean autoPlay) {
        this.currentTrack = track;
        listenLayout.setVisibility(showListenView ? View.VISIBLE : View.GONE);
        if (childListenLayout.getVisibility() != View.VISIBLE) {
            childListenLayout.setVisibility(View.VISIBLE);
        }
        childListenLayout.setBackgroundColor(getResources().getColor(R.color.main_color));
        usernameText.setText(track.getTitle());
        showLyric(track.hasLyric(), track.getLyric());

        Date date = track.getDate();
        if (date != null) {
            // Age in seconds, measured from activity creation back to the track's date, then
            // passed to formatTimeAgo.
            long second = (startTime.getTime() - date.getTime()) / 1000;
            String timeAgo = formatTimeAgo(this, second);
            timeText.setText(timeAgo);
        }

        Uri uri = track.getImageUri();
        if (uri != null) {
            ImageLoader.loadImage(this, trackImage, uri, R.drawable.music_note);
            ImageLoader.loadImage(this, smallTrackImage, uri, R.drawable.ic_music_default);
        } else {
            trackImage.setImageResource(R.drawable.music_note);
            smallTrackImage.setImageResource(R.drawable.ic_music_default);
        }

        songText.setText(track.getSongName());
        smallSongText.setText(track.getSongName());

        // Progress is reset to zero here; the UPDATE_POS broadcasts move it forward later.
        currentTimeText.setText("00:00");
        seekBar.setValue(0);
        // Duration is in milliseconds and is shown as zero-padded mm:ss. For example, 245000 ms is
        // 245 s, so min "4" and sec "5" become "04:05". Past 99 minutes the minute field simply
        // grows wider.
        long duration = track.getDuration() / 1000;
        String min = String.valueOf((int) (duration / 60));
        String sec = String.valueOf((int) (duration % 60));

        if (min.length() < 2) {
            min = "0" + min;
        }
        if (sec.length() < 2) {
            sec = "0" + sec;
        }
        durationText.setText(min + ":" + sec);

        // With autoPlay, the track is compared with the player's current one by id. A different
        // track is started. For the same track, the buttons just reflect the existing media
        // player, and playback restarts only if no media player exists.
        if (autoPlay) {
            Track currentPlayTrack = PlayerManager.getInstance().getCurrentTrack();
            boolean sameTrack = false;
            if (currentPlayTrack != null && currentPlayTrack.getId() == track.getId()) {
                sameTrack = true;
            }

            if (!sameTrack) {
                if (PlayerManager.getInstance().playTrack(track)) {
                    sendServiceAction(".action.PLAY");
                }
            } else {
                MediaPlayer mediaPlayer = PlayerManager.getInstance().getMediaPlayer();
                if (mediaPlayer != null) {
                    updatePlayButtons(mediaPlayer.isPlaying());
                } else {
                    updatePlayButtons(false);
                    if (PlayerManager.getInstance().playTrack(track)) {
                        sendServiceAction(".action.PLAY");
                    }
                }
            }
        }
    }

    /**
     * Runs the superclass cleanup and marks the activity as no longer in the foreground. The
     * player and AdManager are reset only when PlayerManager has no media player; any exception is
     * printed and swallowed.
     */
    @Override
    public void releaseResources() {
        super.releaseResources();
        SplashNavigator.setActivityInForeground(this, false);
        try {
            if (PlayerManager.getInstance().getMediaPlayer() == null) {
                PlayerManager.getInstance().releasePlayer();
                AdManager.getInstance().initialize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One dialog serves both create and rename: editPlaylist pre-fills the current name, and on
     * save it decides whether to add a new playlist or rename the given one. playlist may be null
     * when creating, since it is read only when editPlaylist is true. action runs after a
     * successful save.
     */
    public void showPlaylistDialog(final boolean editPlaylist, final Playlist playlist, final DialogAction action) {
        final EditText input = new EditText(this);
        if (editPlaylist) {
            input.setText(playlist.getName());
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.backgroundColor(getResources().getColor(R.color.white));

        builder.customView(input, false);
        builder.title(R.string.title_playlist_name);
        builder.titleColor(getResources().getColor(R.color.black_text));
        builder.contentColor(getResources().getColor(R.color.black_text));
        builder.positiveColor(getResources().getColor(R.color.main_color));
        builder.negativeColor(getResources().getColor(R.color.black_secondary_text));
        builder.positiveText(R.string.title_save);
        builder.negativeText(R.string.title_cancel);

        builder.cancelable(true);
        builder.typeface(typefaceBold, typefaceLight);
        builder.callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);

                String playlistName = input.getText().toString();
                // An empty name shows an error toast and returns before anything is saved or
                // action runs.
                if (StringUtils.isEmpty(playlistName)) {
                    showToastResource(R.string.info_playlistname_error);
                    return;
                }
                if (!editPlaylist) {
                    // The new playlist's id is the current time in milliseconds, and it starts
                    // with an empty song id list.
                    Playlist playlist = new Playlist(System.currentTimeMillis(), playlistName);
                    playlist.setSongIds(new ArrayList<Long>());
                    AdManager.getInstance().addPlaylist(MainActivity.this, playlist);
                } else {
                    AdManager.getInstance().renamePlaylist(MainActivity.this, playlist, playlistName);
                }
                if (action != null) {
                    action.onAction();
                }
            }
        });
        MaterialDialog dialog = builder.build();

        // Forces the keyboard open when the dialog appears so the name can be typed right away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        dialog.show();
    }

    /**
     * Swaps the single content container to the given fragment. The transaction is committed
     * without being added to the back stack.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.contentContainer, fragment);
        fragmentTransaction.commit();
    }

    private void showLyric(boolean hasLyric, String lyric) {
        if (hasLyric) {
            lyricLayout.setVisibility(View.VISIBLE);
            lyricText.setText(lyric);
            // Scrolls back to the top so a new track's lyric does not open at the previous scroll
            // position.
            lyricScroll.scrollTo(0, 0);
        } else {
            lyricLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the player's broadcasts. The "action" extra names the event as the package name plus
     * a suffix. Any exception thrown while handling is printed and dropped, so a bad broadcast
     * cannot crash the activity.
     */
    private class PlayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String action = intent.getAction();
                if (!StringUtils.isEmpty(action)) {
                    String pkg = getPackageName();
                    if (action.equals(pkg + ".action.ACTION_BROADCAST_PLAYER")) {
                        String actionPlay = intent.getStringExtra("action");
                        StartupFlags.log(TAG, "=======>actionPlay=" + actionPlay);
                        if (!StringUtils.isEmpty(actionPlay)) {
                            if (actionPlay.equals(pkg + ".action.NEXT")) {
                                // On NEXT, the buttons show the play state until the PLAY
                                // broadcast for the new track switches them back.
                                updatePlayButtons(false);
                            } else if (actionPlay.equals(pkg + ".action.LOADING") || actionPlay.equals(pkg + ".action.DIMISS_LOADING")) {

                            } else if (actionPlay.equals(pkg + ".action.PAUSE") || actionPlay.equals(pkg + ".action.STOP")) {
                                updatePlayButtons(false);
                                if (actionPlay.equals(pkg + ".action.STOP")) {
                                    // STOP goes further than PAUSE: both player views are hidden
                                    // and the buttons are reset.
                                    resetPlayerView(true);
                                }
                            } else if (actionPlay.equals(pkg + ".action.PLAY")) {
                                updatePlayButtons(true);
                                Track track = PlayerManager.getInstance().getCurrentTrack();
                                if (track != null) {
                                    // Redraws the now-playing track and keeps the full view as it
                                    // is. autoPlay is false so that showTrack does not send
                                    // another PLAY and start a loop.
                                    showTrack(track, (listenLayout.getVisibility() == View.VISIBLE), false);
                                }
                            } else if (actionPlay.equals(pkg + ".action.UPDATE_POS")) {
                                // Position in milliseconds. A missing extra gives -1, and the
                                // check below skips both that and 0.
                                int currentPos = intent.getIntExtra("pos", -1);

                                StartupFlags.log(TAG, "==========>currentPos=" + currentPos);

                                Track track = PlayerManager.getInstance().getCurrentTrack();
                                if (currentPos > 0 && track != null) {
                                    String min, sec;
                                    // Same mm:ss formatting as in showTrack. For example, 75000 ms
                                    // is 75 s, shown as "01:15".
                                    long duration = currentPos / 1000;
                                    min = String.valueOf((int) (duration / 60));
                                    sec = String.valueOf((int) (duration % 60));
                                    if (min.length() < 2) {
                                        min = "0" + min;
                                    }
                                    if (sec.length() < 2) {
                                        sec = "0" + sec;
                                    }
                                    currentTimeText.setText(min + ":" + sec);

                                    // Progress as a percentage of duration. For example, 75000 of
                                    // 240000 is 31.25, which the seek bar receives as 31.
                                    float value = ((float) currentPos / track.getDuration()) * 100;
                                    seekBar.setValue((int) value);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
