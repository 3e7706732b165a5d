/*
 * A ProgressBar made indeterminate at construction, so it spins without any progress value being
 * set.
 */
package com.Selrato.bookaudiohorrorespaniol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The splash screen's round, indeterminate spinner.
 */
public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
