/*
 * Sets its typeface from a language code through FontManager and offers a normal-style shortcut;
 * the constructors add nothing.
 */
package com.pelneto.activities.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelneto.utils.FontManager;

/**
 * The app's text view: shows text in the font of its language (utils.FontManager), falling back
 * to the system font for languages without a bundled one.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Uses the font of the language code (e.g. "hi", "ta") in the given Typeface style. */
    public void setFont(String language, int style) {
        // A null language skips FontManager and passes a null Typeface, which TextView answers
        // with the default family in the requested style.
        Typeface font = language == null ? null : FontManager.getInstance().getFont(language);
        setTypeface(font, style);
    }

    /** Uses the font of the language code in its normal style. */
    public void setTypeface(String language) {
        // This String overload sits beside TextView's setTypeface(Typeface), so a bare null
        // argument would be ambiguous and would not compile.
        setFont(language, Typeface.NORMAL);
    }
}
