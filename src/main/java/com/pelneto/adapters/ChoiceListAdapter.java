/*
 * Backs a single-choice list of MediaInfo entries shown as radio rows, and uses each item's
 * visible flag as its selection state. getView inflates or reuses a row, colours it for the
 * full-screen setting, checks the radio when the item is visible and attaches a click handler. A
 * click clears every visible flag, unchecks the rows on screen through the ListView given by
 * setListView, and marks the clicked item. It then optionally dismisses the dialog and reports the
 * position to the DialogListener.
 */
package com.pelneto.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;

import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.MediaInfo;
import com.pelneto.data.Settings;
import com.pelneto.listeners.DialogListener;
import com.pelneto.utils.FontManager;

import java.util.List;

public class ChoiceListAdapter extends BaseAdapter {

  View anchorView;
  List<MediaInfo>  items;
  DialogListener listener;
  Settings settings;
  private int selectedPosition;
  private LayoutInflater inflater;
  /**
   * When true, a click dismisses the dialog before the listener is called; it stays false unless
   * setDismissOnSelect is called.
   */
  private boolean dismissOnSelect;
  androidx.appcompat.app.AlertDialog dialog;
  /**
   * Only uncheckItem reads this field. While it is null, a click still rewrites every item's
   * visible flag, but other rows keep their drawn radio state until they are rebound.
   */
  private ListView listView;

  public ChoiceListAdapter(DialogListener listener, List<MediaInfo>  items, View view, androidx.appcompat.app.AlertDialog dialog) {
    this.listener = listener;
    this.items = items;
    settings = SettingsModel.getInstance().getSettings();
    this.dialog = dialog;
    anchorView = view;
    this.inflater = (LayoutInflater) Application.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public CharSequence getItem(int i) {
    // Returns the item's URL text, which is also what the row label shows, not the MediaInfo
    // itself.
    return items.get(i).getUrl();
  }

  @Override
  public long getItemId(int i) {
    return i;
  }

  @Override
  public View getView(final int position, final View convertView, ViewGroup parent) {
    ChoiceViewHolder selectedHolder;
    View view = convertView;
    if (convertView == null) {
      view = this.inflater.inflate(R.layout.checked_textview, null);
      selectedHolder = new ChoiceViewHolder();
      selectedHolder.container = (LinearLayout) view.findViewById(R.id.layout);
      selectedHolder.radio = (RadioButton) view.findViewById(R.id.pref_radio);
      selectedHolder.label = (CustomTextView) view.findViewById(R.id.pref_listitem_textview);
      // The holder is stored as the tag so that recycled rows and uncheckItem can reach the radio
      // and label through holderOf.
      view.setTag(selectedHolder);
    } else {
      selectedHolder = holderOf(view);
    }
    view.setBackgroundResource(R.drawable.list_selector);
    int daycolor = ContextCompat.getColor(view.getContext(), R.color.White);
    int nightcolor = ContextCompat.getColor(view.getContext(), R.color.Black);

    if(settings.isFullScreen()){
      selectedHolder.radio.setTextColor(daycolor);
      selectedHolder.label.setTextColor(daycolor);
      selectedHolder.container.setBackgroundColor(nightcolor);
    }else{
      selectedHolder.radio.setTextColor(nightcolor);
      selectedHolder.label.setTextColor(nightcolor);
      selectedHolder.container.setBackgroundColor(daycolor);
    }

    // The radio is reset before it is checked, because a recycled row may still show the state of
    // the item it held before.
    selectedHolder.setChecked(false);
    if ( items.get(position).isVisible()) {
      selectedHolder.setChecked(true);
      selectedPosition = position;
    }
    view.setClickable(true);

    final ChoiceViewHolder selectedHolderFinal = selectedHolder;
    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Every visible item is cleared, not only the last known one, so after the click only the
        // clicked item is visible even if several were visible before.
        for (int i = 0; i < items.size(); i++) {
          if (items.get(i).isVisible()) {
            uncheckItem(i);
            items.get(i).setVisible(false);
          }
        }
        selectedHolderFinal.setChecked(true);
        items.get(position).setVisible(true);
        selectedPosition = position;
        // The dialog is dismissed before the listener runs.
        if (dismissOnSelect == true) {
          dialog.dismiss();
        }
        listener.onOptionSelected(anchorView, position);
      }
    };

    view.setOnClickListener(onClickListener);

    // The item's caption is the key for the font lookup, while the URL is the text shown.
    selectedHolder.label.setTypeface(FontManager.getInstance().getFont(items.get(position).getCaption()));
    selectedHolder.label.setText(items.get(position) .getUrl());
    return view;
  }


  public void setListView(ListView listView) {
    this.listView = listView;
  }

  public void setDismissOnSelect(boolean dismissOnSelect) {
    this.dismissOnSelect = dismissOnSelect;
  }

  private void uncheckItem(int position) {
    if (listView == null) {
      return;
    }

    // Converts the adapter position to a child index of the ListView: with first visible position
    // 4, item 6 is child 2. For an item scrolled out of view, getChildAt returns null, holderOf
    // passes the null through and nothing is unchecked.
    int childPosition = position - listView.getFirstVisiblePosition();
    ChoiceViewHolder selectedHolder = holderOf(listView.getChildAt(childPosition));
    if (selectedHolder == null) {
      return;
    }
    selectedHolder.setChecked(false);
  }

  public static ChoiceViewHolder holderOf(View view) {
    if (view == null) {
      return null;
    }
    return (ChoiceViewHolder) view.getTag();
  }

  public static void setRadioChecked(RadioButton radio, boolean isChecked) {
    // The button drawable is swapped together with the checked flag so the custom radio image
    // matches the state.
    radio.setButtonDrawable(isChecked ? R.drawable.radio_checked : R.drawable.radio_unchecked);
    radio.setChecked(isChecked);
  }

  public class ChoiceViewHolder {

    RadioButton radio;
    CustomTextView label;
    LinearLayout container;

    public void setChecked(boolean isChecked) {
      setRadioChecked(radio, isChecked);
    }
  }
}
