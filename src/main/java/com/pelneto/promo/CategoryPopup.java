/*
 * Shows a dialog that lists the given categories so the user can follow or unfollow topics, open
 * one, or submit a selection. show() builds the view and hands the list to a TopicsAdapter. The
 * adapter calls back into addTopic, removeTopic and onTopicClick with a row position, and getTopic
 * maps that position back to an item through the same adapter. Submit passes the adapter's
 * selected topics to the OnTopicsSelectedListener. The dismissedByUser flag, shared by the button
 * handlers and the dismiss listener, decides whether closing the dialog is logged as a cancel.
 */
package com.pelneto.promo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelneto.R;
import com.pelneto.activities.TopicActivity;
import com.pelneto.activities.ui.CustomButton;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.adapters.TopicsAdapter;
import com.pelneto.analytics.Analytics;
import com.pelneto.analytics.AnalyticsEvents;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.MyInterestsModel;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.BaseFeedItem;
import com.pelneto.listeners.ItemClickListener;
import com.pelneto.net.NetworkStatus;
import com.pelneto.tasks.AccountActions.OnTopicsSelectedListener;
import com.pelneto.util.AppPreferences;
import com.pelneto.util.AppUtils;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryPopup implements ItemClickListener {

    Context context;
    Activity activity;
    CustomButton cancelButton, submitButton;
    CustomTextView headingView;
    RecyclerView tilesRecycler;
    LinearLayoutManager layoutManager;
    TopicsAdapter topicAdapter;
    OnTopicsSelectedListener listener;
    /**
     * Read once, when the object is built. The same user key goes with every analytics event and,
     * together with the device id, picks the interest profile.
     */
    String sourceId = SettingsModel
            .getInstance()
            .getSettings()
            .getUserKey();
    LinearLayout recyclerWrapper;
    List<BaseFeedItem> categories = new ArrayList<>();
    /**
     * Starts true. Only the cancel and submit buttons set it false, just before they dismiss, so
     * the dismiss listener logs a cancel only for other ways of closing, such as the back key.
     */
    boolean dismissedByUser = true;

    /**
     * The activity serves as both the context and the activity. The given list replaces the empty
     * default list.
     */
    public CategoryPopup(Activity activity, OnTopicsSelectedListener listener, List<BaseFeedItem> categories) {
        this.context = activity;
        this.activity = activity;
        this.listener = listener;
        this.categories = categories;
    }

    /**
     * Creates and shows the dialog only when there is at least one category. It sizes the dialog
     * from DeviceProfile, then wires the buttons and the dismiss listener.
     */
    public void show() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, 0);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.category_selection_popup_layout, null);
        dialogBuilder.setView(popupView);

        cancelButton = popupView.findViewById(R.id.cancel);
        submitButton = popupView.findViewById(R.id.submit);
        RelativeLayout topicsContainer = popupView.findViewById(R.id.categories_popup_container);

        headingView = popupView.findViewById(R.id.heading);
        tilesRecycler = popupView.findViewById(R.id.category_tiles);
        recyclerWrapper = popupView.findViewById(R.id.recycleViewWrapper);

        layoutManager = new LinearLayoutManager(context);
        // The popup itself is the adapter's click listener, so row actions arrive in addTopic,
        // removeTopic and onTopicClick below.
        topicAdapter = new TopicsAdapter(context, this);

        tilesRecycler.setLayoutManager(layoutManager);
        tilesRecycler.setAdapter(topicAdapter);

        headingView.setText(ResourceUtils.getLocalizedString(activity, R.string.category_selection_popup_heading));
        cancelButton.setText(ResourceUtils.getLocalizedString(activity, R.string.category_selection_popup_cancel));
        submitButton.setText(ResourceUtils.getLocalizedString(activity, R.string.category_selection_popup_submit));

        // With an empty list the method returns here, before any dialog is created, so nothing is
        // shown, tracked or written to preferences.
        if (ListUtils.isNotEmpty(categories) && topicAdapter != null) {
            topicAdapter.setItems(categories);
            topicAdapter.notifyDataSetChanged();
        } else {
            return;
        }

        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Only the back key can cancel, because touches outside are ignored; the dismiss listener
        // below treats that cancel as a user cancel.
        dialog.setCancelable(true);
        // The transparent window background replaces the dialog's default one, so only the
        // inflated layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The screen width and height come from DeviceProfile in dp. They are truncated to int and
        // converted with DimenUtils.dpToPx before the size rules below.
        int width = (int) (DeviceProfile
                .getInstance()
                .getWidthDp());
        int widthPixels = DimenUtils.dpToPx(context, width);
        int height = (int) (DeviceProfile
                .getInstance()
                .getHeightDp());
        int heightPixels = DimenUtils.dpToPx(context, height);
        // Wider values lose more margin: 1080 becomes 830, 720 becomes 570 and 360 becomes 310.
        // Anything under 300 falls back to WRAP_CONTENT.
        if (widthPixels >= 1000) {
            widthPixels -= 250;
        } else if (widthPixels >= 700) {
            widthPixels -= 150;
        } else if (widthPixels >= 300) {
            widthPixels -= 50;
        } else {
            widthPixels = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        // Estimates the list height at 50 dp per row. For example, if 50 dp converts to 150 and
        // the height value is 2340, maxHeight is 2040: 13 rows (1950) fit unchanged, while 14 rows
        // (2100) trigger the cap.
        int preRequiredHeight = DimenUtils.dpToPx(context, 50) * categories.size();
        int maxHeight = heightPixels - 300;

        // cap the list height when all rows would not fit on screen
        if (preRequiredHeight > maxHeight) {
            // In the capped case, a height of 2340 leaves 1840 for the wrapper and 800 leaves 600.
            // Below 400 the wrapper wraps its content, and setMinimumHeight(300) keeps it from
            // shrinking below that.
            if (heightPixels >= 1000) {
                heightPixels -= 500;
            } else if (heightPixels >= 400) {
                heightPixels -= 200;
            } else {
                heightPixels = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            recyclerWrapper.getLayoutParams().height = heightPixels;
            recyclerWrapper.setMinimumHeight(300);
        }

        // setLayout runs after show(), so the computed width applies to the window the dialog has
        // just created. The dialog height always wraps its content, and the list cap above is what
        // limits it.
        dialog.show();
        dialog.getWindow().setLayout(widthPixels,
                WindowManager.LayoutParams.WRAP_CONTENT);


        // Reached only on the path that actually shows the dialog.
        AppPreferences.getInstance().setCatSecPupc(false);
        Analytics.getInstance().track(AnalyticsEvents.buildForYouPopupShownParams(AnalyticsEvents.Screen.categoryPopUp.getViewName(), sourceId));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel event is logged here directly. Clearing dismissedByUser next keeps
                // the dismiss listener from logging it a second time.
                Analytics.getInstance().track(AnalyticsEvents.buildForYouPopupCancelParams(AnalyticsEvents.Screen.categoryPopUp.getViewName(),
                        sourceId));
                ToastUtils.showSimpleToast(context,
                        "Search & follow topics you like to personalize feed anytime");
                dismissedByUser = false;
                dialog.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no topic selected, the tap does nothing and the dialog stays open.
                if (ListUtils.isNotEmpty(topicAdapter.getSelectedTopics())) {
                    listener.onTopicsSelected(topicAdapter.getSelectedTopics());
                    Analytics.getInstance().track(AnalyticsEvents.buildForYouSubmitParams(AnalyticsEvents.Screen.categoryPopUp.getViewName(),
                            sourceId, topicAdapter.getSelectedTopics()));
                    ToastUtils.showSimpleToast(context,
                            "Updating feed with stories on selected topics, mixed with top local & national stories");
                    dismissedByUser = false;
                    dialog.dismiss();
                }
            }
        });


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs after every dismiss, but logs a cancel only when neither button closed the
                // dialog.
                if (dismissedByUser) {
                    Analytics.getInstance().track(AnalyticsEvents.buildForYouPopupCancelParams(AnalyticsEvents.Screen.categoryPopUp.getViewName(), sourceId));
                }
            }
        });


    }

    /**
     * When there is no connection, it only shows the offline toast. Otherwise it follows the item
     * at that adapter position in the profile keyed by device id and user key, then logs the
     * item's title.
     */
    @Override
    public void addTopic(int position) {
        if (!NetworkStatus.getInstance(context).isConnected()) {
            ToastUtils.showSimpleToast(context, ResourceUtils.getLocalizedString(activity, R.string.dialog_title_offline));
            return;
        }
        String deviceId = AppUtils.getDeviceId();
        BaseFeedItem baseFeedItem = getTopic(position);
        MyInterestsModel.forProfile(deviceId, sourceId).followSource(baseFeedItem);
        Analytics.getInstance().track(AnalyticsEvents.buildAddParams(baseFeedItem.getTitle(),
                AnalyticsEvents.Screen.categoryPopUp.getViewName(),
                sourceId));

    }

    public BaseFeedItem getTopic(int position) {
        return topicAdapter.getItem(position);
    }

    /**
     * Opens TopicActivity for the tapped item without closing the popup, then logs the suggestion
     * event.
     */
    @Override
    public void onTopicClick(int position, View itemView) {
        BaseFeedItem baseFeedItem = getTopic(position);
        TopicActivity.start(activity, baseFeedItem, true, "topic");
        Analytics.getInstance().track(AnalyticsEvents.buildForYouCategorySuggestionParams(baseFeedItem, AnalyticsEvents.Screen.categoryPopUp.getViewName(), sourceId));

    }

    /**
     * Mirrors addTopic, with the same offline guard and the same profile, but unfollows the item
     * and logs a remove event.
     */
    @Override
    public void removeTopic(int position) {
        if (!NetworkStatus.getInstance(context).isConnected()) {
            ToastUtils.showSimpleToast(context, ResourceUtils.getLocalizedString(activity, R.string.dialog_title_offline));
            return;
        }
        String deviceId = AppUtils.getDeviceId();
        BaseFeedItem baseFeedItem = getTopic(position);
        MyInterestsModel.forProfile(deviceId, sourceId).unfollowSource(baseFeedItem);
        Analytics.getInstance().track(AnalyticsEvents.buildRemoveParams(baseFeedItem.getTitle(),
                AnalyticsEvents.Screen.categoryPopUp.getViewName(),
                sourceId));

    }


}
