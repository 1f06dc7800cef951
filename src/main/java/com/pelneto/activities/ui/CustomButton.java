/*
 * An AppCompatButton with no behaviour of its own. The three constructors only pass through, so it
 * can be created in code or inflated from layout XML with attributes and a style.
 */
package com.pelneto.activities.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The buttons of the app's dialogs and popups.
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
