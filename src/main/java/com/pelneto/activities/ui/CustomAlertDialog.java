/*
 * Builds and shows a one-off styled dialog from values stored earlier through the setters. show()
 * inflates a custom layout and fills in the title, the description, an optional bold highlight, an
 * optional round image loaded with Glide and up to three buttons, then picks colours from the app
 * settings. A button press dismisses the dialog and reports to the shared DialogListener, and a
 * cancel also reports to it; the listener is called without a null check, so it must be set before
 * the user can act. With a non-default style a list built by ChoiceListAdapter over the items
 * replaces the description. Each call to show() builds a new dialog from the current field values.
 */
package com.pelneto.activities.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import com.pelneto.R;
import com.pelneto.adapters.ChoiceListAdapter;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.MediaInfo;
import com.pelneto.data.Settings;
import com.pelneto.listeners.DialogListener;

import java.util.List;

public class CustomAlertDialog {

    /**
     * When true, which is the default, the list stays open after a selection, because show()
     * passes the negation of this flag to the adapter as dismiss-on-select.
     */
    private boolean multiChoice = true;
    Context context;
    View parentView;
    String negativeText;
    String positiveText;
    String neutralText;
    boolean buttonClicked;
    String description;
    String title;
    DialogListener listener;
    /**
     * DEFAULT shows the description text; any other value, that is LIST, hides it and shows the
     * item list instead.
     */
    AlertStyle style = AlertStyle.DEFAULT;
    /**
     * Read only when the style is not DEFAULT, and then handed to ChoiceListAdapter.
     */
    List<MediaInfo> items;
    /**
     * Controls cancelling with the back key only; show() never lets a touch outside the dialog
     * cancel it.
     */
    boolean cancelable = true;
    String highlightText;
    String imageUrl;

    public String getDescription() {
        return description;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    /** Text shown in bold right after the description, e.g. the name of whom to unfollow. */
    public void setHighlightText(String highlightText) {
        this.highlightText = highlightText;
    }

    /** Picture shown in the round image on top of the dialog. */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public AlertStyle getStyle() {
        return style;
    }

    public CustomAlertDialog(Context context, View parentView) {
        this.context = context;
        this.parentView = parentView;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);

        // The settings are read once per show(), so a change to full screen mode only affects
        // dialogs shown afterwards.
        Settings appSettings = SettingsModel.getInstance().getSettings();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View promptsView = inflater.inflate(R.layout.my_alert_layout, null);
        builder.setView(promptsView);

        final CustomTextView cdt = promptsView.findViewById(R.id.dialog_title);
        final CustomTextView cd = promptsView.findViewById(R.id.dialog_description);
        final String cti = getTitle();
        LinearLayout lnrl = promptsView.findViewById(R.id.dialog_screen);
        CircleImageView civ = promptsView.findViewById(R.id.alert_image);
        ListView listView = promptsView.findViewById(R.id.dialog_list);

        CustomButton dialog_ptv = promptsView.findViewById(R.id.dialog_btn_ptv);
        CustomButton dialog_ntv = promptsView.findViewById(R.id.dialog_btn_ntv);
        CustomButton dialog_tntrl = promptsView.findViewById(R.id.dialog_btn_ntrl);

        // A button with no text is made INVISIBLE rather than GONE, so it keeps its space and the
        // other buttons stay where they are.
        if (!TextUtils.isEmpty(positiveText)) {
            dialog_ptv.setText(positiveText);
        } else {
            dialog_ptv.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            dialog_ntv.setText(negativeText);
        } else {
            dialog_ntv.setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(neutralText)) {
            dialog_tntrl.setText(neutralText);
        } else {
            dialog_tntrl.setVisibility(View.INVISIBLE);
        }

        // With an empty description the view keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(description)) {
            cd.setText(getDescription());
        }
        // The highlight is appended after the description and bolded over its own length only. For
        // example, a description "Unfollow " and a highlight "name" show "Unfollow name" with only
        // "name" in bold.
        if (!TextUtils.isEmpty(highlightText)) {
            SpannableString highlight = new SpannableString(highlightText);
            highlight.setSpan(new StyleSpan(Typeface.BOLD), 0, highlight.length(), 0);
            cd.append(highlight);
        }
        // The round image is made visible only when there is a URL; otherwise it keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(imageUrl)) {
            civ.setVisibility(View.VISIBLE);
            Glide.with(context).load(imageUrl).into(civ);
        }

        // Without a title the title view is removed, and the description is given size 16 and
        // padding so that it fills the top of the dialog.
        if (!TextUtils.isEmpty(cti)) {
            cdt.setText(cti);
        } else {
            cdt.setVisibility(View.GONE);
            cd.setTextSize(16);
            cd.setPadding(16, 20, 16, 16);
        }

        // The light palette is the default; the full-screen setting switches to black background,
        // white text and gray buttons.
        int bgColor, textColor, accentColor;

        bgColor = ContextCompat.getColor(promptsView.getContext(), R.color.White);

        textColor = ContextCompat.getColor(promptsView.getContext(), R.color.pref_text_color);
        accentColor = ContextCompat.getColor(promptsView.getContext(), R.color.primaryColor);

        if (appSettings.isFullScreen()) {
            accentColor = ContextCompat.getColor(promptsView.getContext(), R.color.Gray);
            textColor = ContextCompat.getColor(promptsView.getContext(), R.color.White);
            bgColor = ContextCompat.getColor(promptsView.getContext(), R.color.Black);
        }

        cdt.setTextColor(textColor);
        cd.setTextColor(textColor);
        dialog_ptv.setTextColor(accentColor);
        dialog_ntv.setTextColor(accentColor);
        dialog_tntrl.setTextColor(accentColor);

        lnrl.setBackgroundColor(bgColor);

        // Any exception while creating, wiring or showing the dialog is only printed, and the
        // dialog is then not shown.
        try {
            AlertDialog dialog = builder.create();
            // A cancel, possible only when cancelable is true, goes to listener.onCancel with the
            // dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    listener.onCancel(dialog);
                }
            });
            // Each button first dismisses the dialog and then reports to the listener, passing the
            // dialog along.
            dialog_ptv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    buttonClicked = false;
                    listener.onPositiveClick(dialog);
                }
            });

            dialog_ntv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    buttonClicked = false;
                    listener.onNegativeClick(dialog);
                }
            });

            dialog_tntrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    buttonClicked = false;
                    listener.onNeutralClick(dialog);
                }
            });

            if (getStyle() == AlertStyle.DEFAULT) {
                listView.setVisibility(View.GONE);
                cd.setVisibility(View.VISIBLE);
            } else {
                listView.setBackgroundColor(ContextCompat.getColor(promptsView.getContext(), R.color.trans));
                listView.setVisibility(View.VISIBLE);
                cd.setVisibility(View.GONE);
                // The adapter receives the dialog so that it can dismiss it itself when
                // dismiss-on-select is on.
                ChoiceListAdapter adapter = new ChoiceListAdapter(listener, items, parentView, dialog);
                adapter.setDismissOnSelect(!multiChoice);
                adapter.setListView(listView);
                listView.setAdapter(adapter);
            }
            // The dialog is shown last, so all listeners and the list are in place before the user
            // can touch anything.
            dialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setStyle(AlertStyle style) {
        this.style = style;
    }

    public void setMultiChoice(boolean multiChoice) {
        this.multiChoice = multiChoice;
    }

    public void setItems(List<MediaInfo> items) {
        this.items = items;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public enum AlertStyle {
        DEFAULT, LIST
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

}
