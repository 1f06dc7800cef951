/*
 * Shows a popup with three tab modes for a reorder-tabs screen and passes the chosen mode to the
 * fragment through its TabSelectionListener. The constructor reads the fragment's current mode
 * once. onClick inflates the menu, checks the item for that mode, shows the popup and then moves
 * it through reflection.
 */
package com.pelneto.views;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.pelneto.R;
import com.pelneto.reordering.MaterialSearchView;
import com.pelneto.reordering.ReorderTabsFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TabTypeMenuListener implements View.OnClickListener {
    /**
     * Copied from getMode() in the constructor and never updated by clicks, so the pre-checked
     * item always reflects the mode at construction time.
     */
    private int selectedTabIndex = 0;
    private MaterialSearchView.TabSelectionListener tabListener;
    private Context context;

    public TabTypeMenuListener(Context context, ReorderTabsFragment tabTypeChangeListener) {
        this.context = context;
        this.selectedTabIndex = tabTypeChangeListener.getMode();
        // The fragment is stored as a TabSelectionListener, so ReorderTabsFragment must implement
        // that interface.
        this.tabListener = tabTypeChangeListener;
    }

    public void onClick(final View v) {

        PopupMenu popup = new PopupMenu(context, v);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                // Each item's index matches the one setMode receives: topic 0, source 1,
                // magazine 2.
                switch (id) {
                    case R.id.action_topic: {
                        // The clicked item is checked first and then the listener is told the new
                        // mode. What changes on screen is up to the listener.
                        item.setChecked(true);
                        tabListener.setMode(0);
                    }
                    break;
                    case R.id.action_source: {
                        item.setChecked(true);
                        tabListener.setMode(1);
                    }
                    break;
                    case R.id.action_magazine:
                        item.setChecked(true);
                        tabListener.setMode(2);
                        break;
                }
                return true;

            }
        });
        popup.inflate(R.menu.tab_type_menu);
        // Any mode other than 0, 1 or 2 leaves the check state as the menu resource defines it.
        switch (selectedTabIndex) {
            case 1:
                popup.getMenu().findItem(R.id.action_source).setChecked(true);
                break;
            case 2:
                popup.getMenu().findItem(R.id.action_magazine).setChecked(true);
                break;
            case 0:
                popup.getMenu().findItem(R.id.action_topic).setChecked(true);
                break;
        }


        Field field;
        Object menuPopupHelper;

        try {
            // Reads the androidx PopupMenu field mPopup through reflection. If this fails, the
            // popup is shown at its default place and the method returns.
            field = PopupMenu.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            menuPopupHelper =  field.get(popup);
        }catch (Exception e) {
            popup.show();
            return;
        }

        popup.show();

        Field popupField = null;
        try {
            // Uses the same offset math as the feed overflow menu. For example, a popup 200 wide
            // with a 32 px margin at density 2 gets an X offset of -(200 - 16) = -184.
            popupField = menuPopupHelper.getClass().getDeclaredField("mPopup");
            popupField.setAccessible(true);
            Object popupObj = popupField.get(menuPopupHelper);
            Method setOffsetX = popupObj.getClass().getDeclaredMethod("setHorizontalOffset", int.class);
            Method setOffsetY = popupObj.getClass().getDeclaredMethod("setVerticalOffset", int.class);
            Method getW = popupObj.getClass().getDeclaredMethod("getWidth");
            Method getH = popupObj.getClass().getDeclaredMethod("getHeight");
            int width = (int) getW.invoke(popupObj);
            int height = (int) getH.invoke(popupObj);
            float right = context.getResources().getDimension(R.dimen.overflow_margin);
            int rightMarginInPx = (int) (right / context.getResources().getDisplayMetrics().density);
            setOffsetX.invoke(popupObj,-(width-rightMarginInPx));
            setOffsetY.invoke(popupObj,-(height+60));
            // show is called again so the visible window takes the new offsets. If any step fails,
            // the exception is ignored and the popup stays at its default spot.
            Method present = popupObj.getClass().getDeclaredMethod("show");
            present.invoke(popupObj);

        } catch (Exception e) {
        }
    }
}
