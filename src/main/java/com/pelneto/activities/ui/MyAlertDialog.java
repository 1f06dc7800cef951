/*
 * Builds and shows a themed dialog from the inflated pelneto_dialog layout, in place of
 * AlertDialog's own title and buttons. Callers set the title, description, button texts, type,
 * items and click listener, then call show(), which reads those fields once while building the
 * views. Colors follow the night-mode flag from SettingsModel. Each button dismisses the dialog
 * before forwarding the click to the listener. In LIST mode the items, listener, parent view and
 * shown dialog are all handed to a RadioListAdapter.
 */
package com.pelneto.activities.ui;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.adapters.RadioListAdapter;
import com.pelneto.data.ListItem;
import com.pelneto.data.Settings;
import com.pelneto.listeners.OnDialogItemsClickListener;
import com.pelneto.cards.SettingsModel;

import java.util.List;

public class MyAlertDialog {

    /**
     * DEFAULT shows the description text; LIST hides it and shows the radio list instead.
     */
    DIALOG_TYPE type = DIALOG_TYPE.DEFAULT;
    List<ListItem> listItems;
    /**
     * Every button handler calls this listener directly, so it must be set before any visible
     * button can be clicked.
     */
    OnDialogItemsClickListener listItemClickListener;
    View parentView;
    Context mActivity;
    /**
     * neutralBtnText has no setter here, so the neutral button stays hidden unless code in the
     * same package assigns the field.
     */
    String title, description, positiveBtnText, negativeBtnText, neutralBtnText;


    public MyAlertDialog(Context activity, View v) {
        mActivity = activity;
        parentView = v;
    }

    public void setPositiveBtnText(String btnText) {
        positiveBtnText = btnText;
    }

    public void setNegativeBtnText(String btnText) {
        negativeBtnText = btnText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public DIALOG_TYPE getType() {
        return type;
    }

    public void setType(DIALOG_TYPE type) {
        this.type = type;
    }

    /**
     * Replaces any earlier list rather than appending; it is read only when the type is LIST.
     */
    public void addItems(List<ListItem> items) {
        listItems = items;
    }

    public void addDialogItemsClickListener(OnDialogItemsClickListener listener) {
        listItemClickListener = listener;
    }

    public void show() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);

        Settings mSettings = SettingsModel.getInstance().getSettings();

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = inflater.inflate(R.layout.pelneto_dialog, null);
        alertDialog.setView(convertView);

        CustomTextView dialogTitle = (CustomTextView) convertView.findViewById(R.id.dialogTitle);
        CustomTextView dialogDescription = (CustomTextView) convertView.findViewById(R.id.dialogDescription);
        String title = getTitle();

        LinearLayout pref_screen = (LinearLayout) convertView.findViewById(R.id.pref_screen);
        ListView lv = (ListView) convertView.findViewById(R.id.simpleListView);
        CustomButton positiveBtn = (CustomButton) convertView.findViewById(R.id.positiveBtn);
        CustomButton negativeBtn = (CustomButton) convertView.findViewById(R.id.negativeBtn);
        CustomButton neutralBtn = (CustomButton) convertView.findViewById(R.id.neutralBtn);


        // A null or empty text makes the button INVISIBLE, not GONE, so it keeps its space and the
        // other buttons do not shift.
        if (!TextUtils.isEmpty(positiveBtnText)) {
            positiveBtn.setText(positiveBtnText);
        } else {
            positiveBtn.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(negativeBtnText)) {
            negativeBtn.setText(negativeBtnText);
        } else {
            negativeBtn.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(neutralBtnText)) {
            neutralBtn.setText(neutralBtnText);
        } else {
            neutralBtn.setVisibility(View.INVISIBLE);
        }


        if (!TextUtils.isEmpty(description)) {
            dialogDescription.setText(getDescription());
        }
        // Without a title the title view is removed, and the description gets 16 px padding on
        // each side. These are raw pixels, not dp.
        if (!TextUtils.isEmpty(title)) {
            dialogTitle.setText(title);
        } else {
            dialogTitle.setVisibility(View.GONE);
            dialogDescription.setPadding(16, 16, 16, 16);
        }

        int bgColor = ContextCompat.getColor(Application.getContext(), R.color.colorWhite);
        int textColor = ContextCompat.getColor(Application.getContext(), R.color.colorBlack);
        int btntextColor = ContextCompat.getColor(Application.getContext(), R.color.colorOrange);

        // Night mode replaces all three colors: button text, body text and background.
        if (mSettings.isNightMode()) {
            btntextColor = ContextCompat.getColor(Application.getContext(), R.color.White);
            textColor = ContextCompat.getColor(Application.getContext(), R.color.colorWhite);
            bgColor = ContextCompat.getColor(Application.getContext(), R.color.colorDarkBlackBg);
        }

        dialogTitle.setTextColor(textColor);
        dialogDescription.setTextColor(textColor);
        positiveBtn.setTextColor(btntextColor);
        negativeBtn.setTextColor(btntextColor);
        neutralBtn.setTextColor(btntextColor);
        pref_screen.setBackgroundColor(bgColor);

        //executes and shows the dialog
        final AlertDialog dialog = alertDialog.show();
        // Listeners are attached after show() because the button handlers need the dialog it
        // returns. Outside taps do not close the dialog.
        dialog.setCanceledOnTouchOutside(false);

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the listener always receives an already-dismissed dialog.
                dialog.dismiss();
                listItemClickListener.onPositiveClick(dialog);
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listItemClickListener.onNegitiveClick(dialog);
            }
        });

        neutralBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listItemClickListener.onNeutralClick(dialog);
            }
        });

        // DEFAULT forces the description visible even when no description text was set.
        if (getType() == DIALOG_TYPE.DEFAULT) {
            lv.setVisibility(View.GONE);
            dialogDescription.setVisibility(View.VISIBLE);
        } else {
            int color = ContextCompat.getColor(Application.getContext(), R.color.cardview_light_background);
            lv.setBackgroundColor(color);
            lv.setVisibility(View.VISIBLE);
            dialogDescription.setVisibility(View.GONE);

            // The adapter is built only after show(), so it receives the live dialog together with
            // the listener and items.
            RadioListAdapter radioListAdapter = new RadioListAdapter(listItemClickListener, listItems, parentView, dialog);
            lv.setAdapter(radioListAdapter);
        }
    }

    public enum DIALOG_TYPE {DEFAULT, LIST}
}
