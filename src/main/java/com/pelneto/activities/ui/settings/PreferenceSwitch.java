/*
 * A Preference that inflates a layout with a SwitchCompat, from which it reads the pref_switch
 * view. setChecked only changes the displayed state; deciding the new value is left to whoever
 * handles the row's click.
 */
package com.pelneto.activities.ui.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.pelneto.R;

/**
 * A settings row with an on/off switch. The switch itself takes no touches: a tap on the row goes
 * to the row's click listener, which decides the new state and sets it with setChecked.
 */
public class PreferenceSwitch extends Preference {
    /**
     * Found after the superclass constructor has inflated my_preference_switch.
     */
    private SwitchCompat toggle;

    public PreferenceSwitch(Context context) {
        this(context, null);
    }

    public PreferenceSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        toggle = findViewById(R.id.pref_switch);
    }

    /**
     * Called from Preference's constructor while toggle is still null, so this override returns
     * only a constant and touches no fields.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.my_preference_switch;
    }

    public void setChecked(boolean checked) {
        // Only updates the switch's display; no listener is attached here.
        toggle.setChecked(checked);
    }
}
