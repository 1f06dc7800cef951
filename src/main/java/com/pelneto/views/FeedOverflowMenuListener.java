/*
 * Builds and shows the overflow popup for one feed card and sends each chosen item to the card's
 * feed actions handler. onClick reads the card's post and position once and inflates a base menu.
 * It tints the icons with one shared color filter, then shows, hides or adds items based on the
 * post, its source, its ID prefix, its type and the card's page type. Items added at runtime use
 * the numeric IDs 100 to 105, which the click switch matches alongside the resource IDs. After the
 * popup is shown, reflection forces icons beside titles and moves the popup left and up by its own
 * size.
 */
package com.pelneto.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.pelneto.R;
import com.pelneto.cards.DeviceProfile;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.CardType;
import com.pelneto.data.Post;
import com.pelneto.net.NetworkStatus;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ResourceUtils;
import com.pelneto.util.StringUtils;
import com.pelneto.util.ToastUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FeedOverflowMenuListener implements View.OnClickListener {

    private Context context;
    private FeedCardView feedCard;
    /**
     * Read only while the menu is being built. When true, the push item with ID 105 is added, so
     * setPushNotificationEnabled must be called before the click.
     */
    private boolean pushNotificationEnabled;
    private boolean actionPerformed ;

    public FeedOverflowMenuListener(Context context, FeedCardView feedCard) {
        this.context = context;
        this.feedCard = feedCard;
    }


    public void onClick(final View v) {
        // The post and position are captured when the menu opens, so most handlers act on the
        // card's state at that moment.
        final Post post = feedCard.getPelnetoPost();
        final int position = feedCard.getPosition();
        PopupMenu popup = new PopupMenu(context, v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every path through this listener returns true, so each click counts as handled.
                // Resource IDs and the runtime IDs 100 to 105 share one switch.
                int id = item.getItemId();
                switch (id) {

                    case R.id.share:
                        feedCard.getFeedActionsHandler().sharePost(post, position);
                        break;
                    case R.id.add:
                        feedCard.getFeedActionsHandler().addStory(post, position);
                        break;
                    // ID 105 is the push item, which exists only when pushNotificationEnabled was
                    // true while the menu was built.
                    case 105:
                        feedCard.getFeedActionsHandler().pushAsNotification(post,position);
                        break;
                    case R.id.save:
                        feedCard.getFeedActionsHandler().savePost(post, position);
                        break;
                    case R.id.like:
                        feedCard.getFeedActionsHandler().likePost(post, position);
                        break;
                    case R.id.unLike:
                        feedCard.getFeedActionsHandler().unlikePost(post, position);
                        break;
                    case R.id.block:
                        feedCard.getFeedActionsHandler().blockSource(post.getSource(), position, true);
                        break;
                    case R.id.delete:
                    // The resource delete item and runtime item 102, which is added on the
                    // favourite page, both remove a saved story. When offline, a toast is shown
                    // and the handler is never called.
                    case 102:
                        if (!NetworkStatus.getInstance(context).isConnected()) {
                            ToastUtils.showSimpleToast(context, ResourceUtils.getLocalizedString(context, R.string.dialog_title_offline));
                            return true;
                        }
                        feedCard.getFeedActionsHandler().removeSavedStory(post, position);
                        // Set only after the handler call. The offline path returns before
                        // reaching this line.
                        actionPerformed = true;
                        break;
                    case 100:
                        feedCard.getFeedActionsHandler().showNews360Stories(post, position);
                        break;
                    case 101:
                        // Item 101 applies the same offline check. Its break ends the switch and
                        // the method still returns true, so the outcome matches the early return
                        // above.
                        if (!NetworkStatus.getInstance(context).isConnected()) {
                            ToastUtils.showSimpleToast(context, ResourceUtils.getLocalizedString(context, R.string.dialog_title_offline));
                            break;
                        }
                        // Unlike the other cases, this one reads the post and position from the
                        // card again at click time instead of using the captured values.
                        feedCard.getFeedActionsHandler().removeStory(feedCard.getPelnetoPost(), feedCard.getPosition());
                        break;
                    case R.id.report:
                        feedCard.getFeedActionsHandler().reportPost(post, position);
                        break;
                    // Items 103 and 104 are added for post IDs starting with "tw" and "in", and
                    // both lead to viewOnSource.
                    case 103:
                        feedCard.getFeedActionsHandler().viewOnSource(post, position);
                        break;
                    case 104:
                        feedCard.getFeedActionsHandler().viewOnSource(post, position);
                        break;
                }


                return true;

            }
        });
        popup.inflate(R.menu.card_overflow_menu);
        VectorDrawableCompat drawable;
        // One color is turned into a single filter that every icon shares. SRC_ATOP paints that
        // color over the icon's opaque pixels and keeps its shape.
        int color = ContextCompat.getColor(feedCard.getContext(), R.color.bottom_btn_color_light);
        if (SettingsModel.getInstance().getSettings().isNightMode()) {
            color = ContextCompat.getColor(feedCard.getContext(), R.color.bottom_btn_color_light);
        }
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color,
               PorterDuff.Mode.SRC_ATOP);
        drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_action_share_with_friends, null);
        // The icon is set before getIcon is called, so setColorFilter always has a drawable to act
        // on. The same pattern repeats for each item below.
        popup.getMenu().findItem(R.id.share).setIcon(drawable);
        popup.getMenu().findItem(R.id.share).getIcon().setColorFilter(colorFilter);
        drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_action_add, null);
        popup.getMenu().findItem(R.id.add).setIcon(drawable);
        popup.getMenu().findItem(R.id.add).getIcon().setColorFilter(colorFilter);
        drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_action_saved, null);
        popup.getMenu().findItem(R.id.save).setIcon(drawable);
        popup.getMenu().findItem(R.id.save).getIcon().setColorFilter(colorFilter);
        drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_action_like, null);
        popup.getMenu().findItem(R.id.like).setIcon(drawable);
        popup.getMenu().findItem(R.id.like).getIcon().setColorFilter(colorFilter);
        drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_action_like_filled, null);
        popup.getMenu().findItem(R.id.unLike).setIcon(drawable);
        popup.getMenu().findItem(R.id.unLike).getIcon().setColorFilter(colorFilter);
        drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_send_on_newsplus, null);
        popup.getMenu().findItem(R.id.sendonveooz).setIcon(drawable);
        popup.getMenu().findItem(R.id.sendonveooz).getIcon().setColorFilter(colorFilter);
        drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_block_source, null);
        popup.getMenu().findItem(R.id.block).setIcon(drawable);
        popup.getMenu().findItem(R.id.block).getIcon().setColorFilter(colorFilter);
        // The block item is hidden only when the source domain matches a fixed domain, ignoring
        // case. A missing post, a missing source or a blank domain leaves it visible.
        if(post!=null && post.getSource()!=null && StringUtils.isNotBlank(post.getSource().getDomain()) && "author.newsapp.example".equalsIgnoreCase(post.getSource().getDomain()))
            popup.getMenu().findItem(R.id.block).setVisible(false);
        else popup.getMenu().findItem(R.id.block).setVisible(true);

        // Reporting needs both a post and its source. Without them the report item is hidden.
        if(post!=null && post.getSource()!=null){
            drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.report_icon, null);
            popup.getMenu().findItem(R.id.report).setIcon(drawable);
            popup.getMenu().findItem(R.id.report).getIcon().setColorFilter(colorFilter);
            popup.getMenu().findItem(R.id.report).setVisible(true);
        }else {
            popup.getMenu().findItem(R.id.report).setVisible(false);
        }
        // The view count item stays only on the "published" page and only when getUpdatedAt is
        // above zero. Its title comes from AppUtils.formatCount on that value; otherwise the item
        // is hidden.
        if (feedCard!=null && StringUtils.isNotBlank(feedCard.getPageType()) && feedCard.getPageType().equalsIgnoreCase("published") && post !=null && post.getUpdatedAt() > 0) {
            drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_view_count_icon, null);
            popup.getMenu().findItem(R.id.view_count).setIcon(drawable);
            popup.getMenu().findItem(R.id.view_count).getIcon().setColorFilter(colorFilter);
            popup.getMenu().findItem(R.id.view_count).setTitle("View Count ("+AppUtils.formatCount(post.getUpdatedAt(),0)+")");
        } else {
            popup.getMenu().findItem(R.id.view_count).setVisible(false);
        }
        // The add item appears only on the "news360" and "topStories" pages.
        if (post != null && (feedCard.getPageType().equalsIgnoreCase("news360") || feedCard.getPageType().equalsIgnoreCase("topStories"))) {
            popup.getMenu().findItem(R.id.add).setVisible(true);
        }else {
            popup.getMenu().findItem(R.id.add).setVisible(false);
        }
        // News posts outside the news360 page get item 100. The call add(group, id, order, title)
        // uses 100 for both group and ID, with order 3.
        if (post != null && (post.isNews()) && !feedCard.getPageType().equalsIgnoreCase("news360")) {
            popup.getMenu().add(100, 100, 3, ResourceUtils.getLocalizedString(context, R.string.V360Stories));
            popup.getMenu().findItem(100).setIcon(R.drawable.ic_action_360_list);
            popup.getMenu().findItem(100).getIcon().setColorFilter(colorFilter);
        }

        // Posts from these ID prefixes get a view-on-source item, and the save item is hidden for
        // them.
        if(post != null && post.getPostId().startsWith("tw")){
            popup.getMenu().add(103, 103, 3, "View on twitter");
            popup.getMenu().findItem(103).setIcon(R.drawable.ic_twitter);
            popup.getMenu().findItem(103).getIcon().setColorFilter(colorFilter);
            popup.getMenu().findItem(R.id.save).setVisible(false);
        }
        if(post != null && post.getPostId().startsWith("in")){
            popup.getMenu().add(104, 104, 3, "View on instagram");
            popup.getMenu().findItem(104).setIcon(R.drawable.instagram);
            popup.getMenu().findItem(104).getIcon().setColorFilter(colorFilter);
            popup.getMenu().findItem(R.id.save).setVisible(false);
        }
        // Runtime item 101, "Remove story", is added only on the "mzP" page when the card is not
        // expandable.
        if(feedCard.getPageType().equalsIgnoreCase("mzP") && !feedCard.isExpandable()){
            popup.getMenu().add(101, 101, 3, "Remove story");
            popup.getMenu().findItem(101).setIcon(R.drawable.ic_action_trash);
            popup.getMenu().findItem(101).getIcon().setColorFilter(colorFilter);
        }

        if(pushNotificationEnabled ){
            popup.getMenu().add(105,105,3,"Push as Notification");
            popup.getMenu().findItem(105).setIcon(R.drawable.ic_admin_notification_push);
            popup.getMenu().findItem(105).getIcon().setColorFilter(colorFilter);
        }

        // Like and unlike end up hidden in both branches. A null post also hides share and
        // sendonveooz, though share visibility is decided again further down.
        if (post != null) {
            popup.getMenu().findItem(R.id.like).setVisible(false);
            popup.getMenu().findItem(R.id.unLike).setVisible(false);
        } else {
            popup.getMenu().findItem(R.id.like).setVisible(false);
            popup.getMenu().findItem(R.id.unLike).setVisible(false);
            popup.getMenu().findItem(R.id.share).setVisible(false);
            popup.getMenu().findItem(R.id.sendonveooz).setVisible(false);
        }

        // Buzz card types hide like, unlike and sendonveooz. The inner guard repeats the condition
        // under which item 101 was added, so findItem(101) finds an existing item there.
        if (post.getType().equalsIgnoreCase(CardType.BUZZ.name()) || post.getType().equalsIgnoreCase(CardType.BUZZ_IMAGE.name())|| post.getType().equalsIgnoreCase(CardType.BUZZ_VIDEO.name())|| post.getType().equalsIgnoreCase(CardType.BUZZ_CAROUSEL.name())) {
            popup.getMenu().findItem(R.id.like).setVisible(false);
            popup.getMenu().findItem(R.id.unLike).setVisible(false);
            popup.getMenu().findItem(R.id.sendonveooz).setVisible(false);
            if ((feedCard.getPageType().equalsIgnoreCase("mzP")) && !(feedCard.isExpandable()) ) {
                popup.getMenu().findItem(101).setVisible(false);
            }
        }
        // On the favourite page, removal item 102 takes the place of the save item.
        if(feedCard.getPageType().equalsIgnoreCase("favourite")){
            popup.getMenu().add(102, 102, 3, "Remove story");
            popup.getMenu().findItem(102).setIcon(R.drawable.ic_action_trash);
            popup.getMenu().findItem(102).getIcon().setColorFilter(colorFilter);
            popup.getMenu().findItem(R.id.save).setVisible(false);
        }
        // Share visibility is set last and overrides every earlier choice. It depends only on
        // whether DeviceProfile reports a specific messaging package as installed.
        if (DeviceProfile.getInstance().isPackageInstalled("com.whatsapp")) {
            popup.getMenu().findItem(R.id.share).setVisible(true);
        }else{
            popup.getMenu().findItem(R.id.share).setVisible(false);
        }
        // Whatever happened above, sendonveooz always ends hidden.
        popup.getMenu().findItem(R.id.sendonveooz).setVisible(false);

        Field field;
        Object menuPopupHelper;
        Class<?> classPopupHelper;
        try {
            // Reads the popup's private helper through reflection and forces icons to show next to
            // titles. If any step throws, the menu is shown at its default place and the method returns.
            field = popup.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            menuPopupHelper =  field.get(popup);
            classPopupHelper = menuPopupHelper.getClass();
            Method setForceIcons = classPopupHelper.getDeclaredMethod("setForceShowIcon",boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        }catch (Exception e) {
            popup.show();
            return;
        }
        popup.show();

        // Margin from right side of screen.
        Field popupField = null;
        try {
            // The helper's own mPopup field holds the list window, whose size is read and whose
            // offsets are set here.
            popupField = menuPopupHelper.getClass().getDeclaredField("mPopup");
            popupField.setAccessible(true);
            Object popupObj = popupField.get(menuPopupHelper);
            Method setOffsetX = popupObj.getClass().getDeclaredMethod("setHorizontalOffset", int.class);
            Method setOffsetY = popupObj.getClass().getDeclaredMethod("setVerticalOffset", int.class);
            Method getW = popupObj.getClass().getDeclaredMethod("getWidth");
            Method getH = popupObj.getClass().getDeclaredMethod("getHeight");
            int width = (int) getW.invoke(popupObj);
            int height = (int) getH.invoke(popupObj);
            float right = feedCard.getContext().getResources().getDimension(R.dimen.overflow_margin);
            // The margin in pixels is divided by the density. For example, 48 px at density 3
            // gives 16.
            int rightMarginInPx = (int) (right / feedCard.getContext().getResources().getDisplayMetrics().density);
            // With a width of 300 and a margin of 16, the X offset is -284. With a height of 400,
            // the Y offset is -460, which places the popup above and to the left of its first
            // spot.
            setOffsetX.invoke(popupObj,-(width-rightMarginInPx));
            setOffsetY.invoke(popupObj,-(height+60));
            // show is called again on the visible list window so the new offsets take effect. If
            // any step fails, the exception is ignored and the popup stays where it was first
            // shown.
            Method present = popupObj.getClass().getDeclaredMethod("show");
            present.invoke(popupObj);

        } catch (Exception e) {
        }

    }

    /**
     * Only affects menus built by later clicks, because the flag is read inside onClick.
     */
    public void setPushNotificationEnabled(boolean enabled){
        pushNotificationEnabled = enabled;
    }
}
