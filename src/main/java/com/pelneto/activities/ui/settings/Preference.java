/*
 * A settings row built by inflating a layout into itself, then filling the title, summary and icon
 * from the my_preferences_style attributes. Subclasses change only the inflated layout through
 * getLayoutId, and that layout must contain the same three view ids. The setters keep each view's
 * visibility tied to whether it has content. When SettingsModel reports full screen, the texts are
 * recoloured white and muted white.
 */
package com.pelneto.activities.ui.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.cards.SettingsModel;

/**
 * One row of the settings screen: an optional icon, a title and a summary that shows only when
 * set. Title, summary and icon may be given in the layout (my_preferences_style); the row is
 * recoloured in night mode. Clicks go to the listener set on the row itself.
 */
public class Preference extends RelativeLayout {
    /**
     * Protected so subclasses can reach the views inflated by this constructor.
     */
    protected ImageView icon;
    protected CustomTextView title;
    protected CustomTextView summary;

    public Preference(Context context) {
        this(context, null);
    }

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getLayoutId is called from this constructor, before any subclass constructor has run, so
        // an override may return only a constant.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        icon = findViewById(R.id.pref_icon);
        title = findViewById(R.id.pref_title);
        summary = findViewById(R.id.pref_summary);

        // Reads prefTitle, prefSummary and prefIcon; any of them may be missing, which yields
        // null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.my_preferences_style);
        setTitle(a.getString(R.styleable.my_preferences_style_prefTitle));
        setSummary(a.getString(R.styleable.my_preferences_style_prefSummary));
        Drawable drawable = a.getDrawable(R.styleable.my_preferences_style_prefIcon);
        // Recycled as soon as all three values are read, since the TypedArray must not be used
        // afterwards.
        a.recycle();
        // Without a layout icon, setIcon is not called, so the icon keeps the visibility the
        // inflated layout gives it.
        if (drawable != null)
            setIcon(drawable);

        // Checked once, at construction; a row made before the setting changes keeps its colours.
        if (SettingsModel.getInstance() != null && SettingsModel.getInstance().getSettings().isFullScreen()) {
            title.setTextColor(ContextCompat.getColor(context, R.color.White));
            summary.setTextColor(ContextCompat.getColor(context, R.color.colorMutedWhite));
        }
    }

    protected int getLayoutId() {
        return R.layout.my_preference;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setSummary(String text) {
        summary.setText(text);
        // A null or empty summary hides the view entirely (GONE), so it takes no room and the
        // title stands alone.
        summary.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
        // A null drawable hides the icon with GONE rather than leaving an empty gap.
        icon.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    /** Width and height of the icon, in pixels. */
    public void setIconSize(int size) {
        // Reuses the params the inflated layout already gave the icon, so its layout rules are
        // kept and only the size changes.
        ViewGroup.LayoutParams params = icon.getLayoutParams();
        params.width = size;
        params.height = size;
        icon.setLayoutParams(params);
    }

    public void setImagePadding(int padding) {
        // The same padding on all four sides, in pixels.
        icon.setPadding(padding, padding, padding, padding);
    }
}
