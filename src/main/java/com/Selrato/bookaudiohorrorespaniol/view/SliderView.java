/*
 * A SeekBar fixed to 0..100. Its listener adapter drops changes made in code, so setValue moves
 * the thumb without a callback, and setProcessColor tints the progress drawable.
 */
package com.Selrato.bookaudiohorrorespaniol.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A 0..100 slider; only the user's moves are reported, setValue moves it silently.
 */
public class SliderView extends SeekBar {

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    public void setProcessColor(int color) {
        // SRC_IN keeps the drawable's shape and alpha but replaces its colours with color.
        getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setValue(int value) {
        setProgress(value);
    }

    public void setOnValueChangedListener(final OnValueChangedListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set in code arrives with fromUser false and is dropped here, which is
                // what keeps setValue silent.
                if (fromUser) {
                    listener.onValueChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
