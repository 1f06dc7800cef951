/*
 * Opens a popup menu of article actions when the view it listens to is clicked, and hands each
 * chosen action to an ArticleMenuListener. On every click a fresh PopupMenu is built and anchored
 * at the clicked view. Its items are inflated and their icons tinted, and two items are shown only
 * when the listener's current article supports them. Icon display is then forced through
 * reflection before the popup is shown. The listener both receives the actions and supplies the
 * article that decides visibility, so it must be non-null by the time of any click.
 */
package com.pelneto.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.core.content.ContextCompat;

import com.pelneto.R;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.JarItem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ArticleOverflowMenu implements View.OnClickListener {

    private ArticleMenuListener listener;

    private Context context;

    public ArticleOverflowMenu(Context context, ArticleMenuListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        // Gravity.END aligns the popup with the trailing edge of the anchor view.
        final PopupMenu popup = new PopupMenu(context, v, Gravity.END);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // An id not listed here triggers no callback, but true is still returned, so the
                // click counts as handled.
                switch (item.getItemId()) {
                    case R.id.edit:
                        listener.onEdit();
                        break;
                    case R.id.delete:
                        listener.onDelete();
                        break;
                    case R.id.view_story:
                        listener.onViewStory();
                        break;
                    case R.id.editor_comments:
                        listener.onEditorComments();
                        break;
                }
                return true;
            }
        });
        // Items must be inflated before the findItem calls below, which would otherwise find
        // nothing.
        popup.inflate(R.menu.article_card_overflow_menu);

        int menuIconColor = ContextCompat.getColor(context, R.color.bottom_btn_color_light);
        if (SettingsModel.getInstance().getSettings().isNightMode()) {
            menuIconColor = ContextCompat.getColor(context, R.color.bottom_btn_color_light);
        }

        // SRC_ATOP paints the colour over the icon's opaque pixels only, so each icon keeps its
        // shape and takes one flat tint.
        PorterDuffColorFilter colorFilter
                = new PorterDuffColorFilter(menuIconColor, PorterDuff.Mode.SRC_ATOP);

        // Apply colors
        popup.getMenu().findItem(R.id.editor_comments).getIcon().setColorFilter(colorFilter);
        popup.getMenu().findItem(R.id.view_story).getIcon().setColorFilter(colorFilter);
        popup.getMenu().findItem(R.id.edit).getIcon().setColorFilter(colorFilter);
        popup.getMenu().findItem(R.id.delete).getIcon().setColorFilter(colorFilter);

        // Make visibility of menu items
        boolean editorCommentsVisible = listener.getJRNArticle() != null
                && listener.getJRNArticle().hasEditorComments()
                && !TextUtils.isEmpty(listener.getJRNArticle().getSummary());
        // Editor comments appear only when an article exists, reports editor comments and has a
        // non-empty summary; the item is disabled as well as hidden otherwise.
        MenuItem editorCommentsItem = popup.getMenu().findItem(R.id.editor_comments);
        editorCommentsItem.setEnabled(editorCommentsVisible);
        editorCommentsItem.setVisible(editorCommentsVisible);

        // View story needs an article that has a story and a non-empty thumbnail; the checks
        // short-circuit, so a null article never reaches hasStory.
        boolean viewStoryVisible = listener.getJRNArticle() != null
                && listener.getJRNArticle().hasStory()
                && !TextUtils.isEmpty(listener.getJRNArticle().getThumbnail());
        MenuItem viewStoryItem = popup.getMenu().findItem(R.id.view_story);
        viewStoryItem.setEnabled(viewStoryVisible);
        viewStoryItem.setVisible(viewStoryVisible);

        // Any failure in this block, such as a missing field or method on some platform version,
        // is logged, and the popup still opens without the forced icons.
        try {
            // Force the popup to show menu item icons via reflection.
            Field mPopup = PopupMenu.class.getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            // mPopup holds the popup's internal helper object; setForceShowIcon is looked up on
            // that object's runtime class rather than on a fixed type.
            Object menuPopupHelper = mPopup.get(popup);
            Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod(
                    "setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            Log.w("ArticleOverflowMenu", "Error forcing menu icons to show via Reflections API", e);

            e.printStackTrace();
        }

        popup.show();
    }

    /**
     * Implemented by the menu's host: the four callbacks match the menu item ids, and
     * getJRNArticle supplies the article whose data controls item visibility. Returning null hides
     * both conditional items.
     */
    public interface ArticleMenuListener {
        void onViewStory();
        void onEditorComments();
        void onEdit();
        void onDelete();

        JarItem getJRNArticle();
    }
}
