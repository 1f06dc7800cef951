/*
 * Adapts a list of ListItem to radio rows for a dialog. Each row shows whether its item is checked
 * plus its display text. A tap dismisses the dialog first and then tells the listener the anchor
 * view and the tapped position.
 */
package com.pelneto.adapters;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.data.ListItem;
import com.pelneto.listeners.OnDialogItemsClickListener;

import java.util.List;

/**
 * The choices of a list-type MyAlertDialog, one radio row each (the checked item is marked); a
 * tap closes the dialog and reports the position with the view the dialog was opened for.
 */
public class RadioListAdapter extends BaseAdapter {

    /**
     * Receives onListItemClicked with the anchor view and the position.
     */
    OnDialogItemsClickListener listener;
    /**
     * May be null, which getCount treats as an empty list.
     */
    List<ListItem> items;
    /**
     * Passed back unchanged with each click, so one listener can tell apart the views it opened
     * dialogs for.
     */
    View anchorView;
    /**
     * Dismissed on every row tap, before the listener is called.
     */
    Dialog dialog;

    public RadioListAdapter(OnDialogItemsClickListener listener, List<ListItem> items, View anchorView, Dialog dialog) {
        this.listener = listener;
        this.items = items;
        this.anchorView = anchorView;
        this.dialog = dialog;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is offered, otherwise inflates checked_textview.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.checked_textview, parent, false);
        ListItem item = items.get(position);
        ChoiceListAdapter.setRadioChecked((RadioButton) view.findViewById(R.id.pref_radio), item.isChecked());
        ((CustomTextView) view.findViewById(R.id.pref_listitem_textview)).setText(item.getDisplayText());
        // The click listener is set again on every bind, so a recycled row reports the position it
        // now shows rather than an earlier one.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so the listener works with the dialog
                // already closed.
                dialog.dismiss();
                listener.onListItemClicked(anchorView, position);
            }
        });
        return view;
    }
}
