/*
 * Renders a settings category header. It inflates my_preferences_category into itself, colors the
 * title orange (or white with a muted underline in night mode), and applies the prefTitle and
 * prefShowUnderline XML attributes. Only the two constructors that take attributes call init. With
 * the context-only constructor, title and underline stay null, so showUnderline and hideUnderline
 * depend on init having run.
 */
package com.pelneto.activities.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.data.Settings;
import com.pelneto.cards.SettingsModel;

public class PreferenceCategory extends RelativeLayout {
    View underline;
    CustomTextView title;
    LayoutInflater mInflater;

    public PreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Skips init, so no layout is inflated and the child view fields remain null.
     */
    public PreferenceCategory(Context context) {
        super(context);
    }

    public void init(Context context, AttributeSet attrs) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the inflated views as children of this layout, which is why the
        // findViewById calls below find them.
        mInflater.inflate(R.layout.my_preferences_category, this, true);

        title = (CustomTextView) findViewById(R.id.title);
        // Orange is the default; the night-mode branch below overrides it.
        title.setTextColor(ContextCompat.getColor(Application.getContext(), R.color.colorOrange));

        underline = findViewById(R.id.underline);

        Settings mSettings = SettingsModel.getInstance().getSettings();
        boolean isNightMode = mSettings.isNightMode();
        if (isNightMode) {
            title.setTextColor(ContextCompat.getColor(Application.getContext(), R.color.White));
            underline.setBackgroundColor(ContextCompat.getColor(Application.getContext(), R.color.colorMutedWhite));
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.my_preferences_style, 0, 0);

        String titleText = typedArray.getString(R.styleable.my_preferences_style_prefTitle);
        // The default is false, so the underline is hidden unless the attribute is set to true.
        boolean showUnderline = typedArray.getBoolean(R.styleable.my_preferences_style_prefShowUnderline, false);

        // An empty or missing title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(titleText)) {
            title.setText(titleText);
        }

        if (showUnderline) {
            showUnderline();
        } else {
            hideUnderline();
        }
    }

    public void showUnderline() {
        underline.setVisibility(View.VISIBLE);
    }

    public void hideUnderline() {
        underline.setVisibility(View.GONE);
    }
}
