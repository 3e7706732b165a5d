/*
 * Builds one frequency label and one slider per equalizer band on the audio session of
 * PlayerManager's MediaPlayer, so moving a slider changes the track already playing. With no
 * player, the screen shows only an info text and creates no equalizer. Each slider works in a
 * range that starts at zero, and its listener adds the band's minimum level back. The equalizer
 * lasts as long as the activity.
 */
package com.Selrato.bookaudiohorrorespaniol;

import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import unnamed.PlayerManager;

/**
 * One slider for each band of an equalizer on the playing track's audio session.
 */
public class EqualizerActivity extends DBFragmentActivity {
    /**
     * Null when no track was playing at creation, which is why onDestroy checks it.
     */
    private Equalizer equalizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish so the closing screen slides out to the left with no enter
                // animation.
                overridePendingTransition(0, R.anim.slide_out_to_left);
            }
        });
        MediaPlayer player = PlayerManager.getInstance().getMediaPlayer();
        TextView tvInfo = findViewById(R.id.tv_equalizer_info);
        if (player == null) {
            tvInfo.setText(R.string.info_no_track_playing);
            return;
        }
        equalizer = new Equalizer(0, player.getAudioSessionId());
        equalizer.setEnabled(true);
        // SeekBar progress cannot go below zero, so each slider holds level minus minLevel; a
        // range of -1500..1500 gives max 3000, and progress 1500 maps back to level 0.
        final short minLevel = equalizer.getBandLevelRange()[0];
        short maxLevel = equalizer.getBandLevelRange()[1];
        LinearLayout bandsLayout = findViewById(R.id.layout_bands);
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            TextView tvBand = new TextView(this);
            tvBand.setTypeface(typefaceRegular);
            tvBand.setText((equalizer.getCenterFreq(band) / 1000) + " Hz");
            bandsLayout.addView(tvBand);
            SeekBar seekBar = new SeekBar(this);
            seekBar.setMax(maxLevel - minLevel);
            seekBar.setProgress(equalizer.getBandLevel(band) - minLevel);
            final short bandIndex = band;
            // Set after setProgress, so placing the thumb at the band's current level does not
            // call setBandLevel.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    equalizer.setBandLevel(bandIndex, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bandsLayout.addView(seekBar);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (equalizer != null) {
            equalizer.release();
        }
    }
}
