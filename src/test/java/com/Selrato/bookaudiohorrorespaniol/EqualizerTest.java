/*
 * Checks the equalizer screen against an Equalizer whose device answers come from DeviceEqualizer.
 * With a track playing, the screen shows a label and a slider for each band, and moving a slider
 * sets that band's level. With nothing played, the screen shows the no-track message and its back
 * button closes it. Both tests reach the screen through the main activity's equalizer button,
 * building it from the intent that button started.
 */
package com.Selrato.bookaudiohorrorespaniol;

import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mini player's equalizer button opens the bands of the playing audio. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerTest.DeviceEqualizer.class)
public class EqualizerTest {

    /** Plays the device's equalizer: a level range, flat band levels and band frequencies. */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The duplicate takes native byte order without changing the caller's buffer;
            // getInt(0) is the parameter code and getInt(4) the band index.
            ByteBuffer param = parameter.duplicate().order(ByteOrder.nativeOrder());
            switch (param.getInt(0)) {
                case Equalizer.PARAM_LEVEL_RANGE:
                    // The level range is two shorts, -1500 to 1500 millibels.
                    return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(
                            AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
                case Equalizer.PARAM_BAND_LEVEL:
                    // Every band starts flat at level 0.
                    return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 0)));
                case Equalizer.PARAM_CENTER_FREQ:
                    // Center frequencies are in millihertz and grow fourfold per band: band 0 is
                    // 60000 (60 Hz), band 1 is 240000 (240 Hz) and band 2 is 960000 (960 Hz).
                    return Optional.of(ByteBuffer.wrap(AudioEffect.intToByteArray(60000 << (2 * param.getInt(4)))));
                default:
                    // Other parameters, such as the band count, keep ShadowEqualizer's answers.
                    return super.getDefaultParameter(parameter);
            }
        }
    }
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EqualizerActivity openEqualizer() {
        main.findViewById(R.id.btn_equalizer).performClick();
        // The button must also request the slide-in-from-right enter animation.
        assertEquals(R.anim.slide_in_from_right, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(EqualizerActivity.class, intent).setup().get();
    }

    @Test
    public void slidersSetTheBandsOfThePlayingSession() throws Exception {
        ListView list = main.findViewById(R.id.list_tracks);
        // Tapping the first row and running the service starts playback, so the equalizer has a
        // playing session to attach to.
        list.getAdapter().getView(0, null, list).performClick();
        Device.runService();
        EqualizerActivity equalizerActivity = openEqualizer();
        // The private field is read by reflection so the test can compare the screen with the
        // effect it drives.
        Field field = EqualizerActivity.class.getDeclaredField("equalizer");
        field.setAccessible(true);
        Equalizer equalizer = (Equalizer) field.get(equalizerActivity);
        LinearLayout bands = equalizerActivity.findViewById(R.id.layout_bands);
        // Each band adds two children, a label first and then its slider.
        assertEquals(2 * equalizer.getNumberOfBands(), bands.getChildCount());
        assertTrue(equalizer.getNumberOfBands() > 0);

        assertEquals("60 Hz", ((TextView) bands.getChildAt(0)).getText().toString());
        SeekBar firstBand = (SeekBar) bands.getChildAt(1);
        // The flat level 0 in the -1500..1500 range is expected at progress 1500, and the slider's
        // max must set the top level of 1500.
        assertEquals(1500, firstBand.getProgress());
        firstBand.setProgress(firstBand.getMax());
        assertEquals(1500, equalizer.getBandLevel((short) 0));
    }

    @Test
    public void withNothingLoadedItSaysSo() {
        EqualizerActivity equalizerActivity = openEqualizer();
        // Since no track was ever played, the info label must show the no-track-playing text.
        assertEquals(main.getString(R.string.info_no_track_playing),
                ((TextView) equalizerActivity.findViewById(R.id.tv_equalizer_info)).getText().toString());
        equalizerActivity.findViewById(R.id.btn_back).performClick();
        assertTrue(equalizerActivity.isFinishing());
    }
}
