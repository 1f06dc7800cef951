/*
 * Lists comment posts, building each row from a Post whose fields carry the comment text, the
 * author's name, a timestamp and an avatar source. The list can be replaced outright or grown at
 * either end. Growing rebuilds it without null entries and without repeated post ids. A null entry
 * marks an empty list and is drawn as a placeholder row in the comment layout. Taps on an avatar
 * or user name reach the hosting CommentsListActivity as its ItemClickListener while online, and
 * show an offline toast otherwise.
 */
package com.pelneto.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.pelneto.R;
import com.pelneto.activities.CommentsListActivity;
import com.pelneto.activities.ui.CircleImageView;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.cards.SettingsModel;
import com.pelneto.data.FeedSource;
import com.pelneto.data.Post;
import com.pelneto.images.GlideApi;
import com.pelneto.listeners.ItemClickListener;
import com.pelneto.model.ui.PostViewHolder;
import com.pelneto.net.NetworkStatus;
import com.pelneto.util.DimenUtils;
import com.pelneto.util.ListUtils;
import com.pelneto.util.TimeUtils2;
import com.pelneto.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Post> items = new ArrayList<>();
    ItemClickListener clickListener;

    private Context context;

    /**
     * The activity is both the click listener and the source of the application context used for
     * colours, strings and image loading.
     */
    public CommentsAdapter(CommentsListActivity msA, List<Post> items, String edition) {
        clickListener = msA;
        context = msA.getApplicationContext();
        this.items = items;
    }


    /**
     * Keeps the first Post seen for each post id, in order, and drops nulls. For example, [A(id
     * 1), null, B(id 1), C(id 2)] gives [A, C]. Returns a new list and leaves items untouched.
     */
    private List<Post> uniqueItems() {

        Set<String> uniqueIds = new HashSet<>();
        List<Post> uniqueItems = new ArrayList<>();

        if (ListUtils.isNotEmpty(items)) {
            for (Post topicData : items) {
                if (topicData != null && !uniqueIds.contains(topicData.getPostId())) {
                    uniqueIds.add(topicData.getPostId());
                    uniqueItems.add(topicData);
                }
            }
        }
        return uniqueItems;
    }

    public void prependItems(List<Post> nT) {
        if (ListUtils.isNotEmpty(nT)) {
            // Working on a non-null copy drops the placeholder null left by replaceItems and
            // avoids inserting into a list the caller owns.
            if (ListUtils.isNotEmpty(items)) {
                items = getNonNullItems();
                items.addAll(0, nT);
            } else {
                items = nT;
            }

            // Because the new posts sit first, a post id already in the list keeps the newly
            // prepended copy and the older one is dropped. An empty or null nT changes nothing and
            // sends no refresh.
            items = uniqueItems();
            notifyDataSetChanged();
        }
    }

    public void replaceItems(List<Post> list) {

        // A non-empty list is adopted as is, without removing repeats. An empty one becomes a
        // single null entry, so the screen shows one placeholder row instead of nothing.
        if (ListUtils.isNotEmpty(list)) {
            items = list;
        } else {
            items = new ArrayList<>();
            items.add(null);
        }
        notifyDataSetChanged();
    }

    // 1 = comment row, 3 = empty placeholder for a null entry
    @Override
    public int getItemViewType(int p) {
        return items.get(p) != null ? items.get(p) != null ? 1 : 2 : 3;
    }

    public List<Post> getItems() {
        return items;
    }

    public List<Post> getNonNullItems() {
        List<Post> nonNullItems = new ArrayList<>();
        // Builds a fresh list on each call, so callers can change it without touching items.
        for (Post topicData : items) {
            if (topicData != null) nonNullItems.add(topicData);
        }
        return nonNullItems;
    }
    public void appendItems(List<Post> nT) {
        if (ListUtils.isNotEmpty(nT)) {
            if (ListUtils.isNotEmpty(items)) {
                items = getNonNullItems();
                items.addAll(nT);
            } else {
                items = nT;
            }

            // Here the existing posts come first, so for a repeated post id the copy already shown
            // wins over the appended one.
            items = uniqueItems();
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int pos) {
        Post item = items.get(pos);
        // Both branches give the position, so a null placeholder and a real post at the same index
        // share an id.
        return item == null ? pos : pos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder;
        View view;
        switch (type) {
            case 1:
            // Real comments and the null placeholder share the comment layout; onBindViewHolder
            // tells them apart by whether the entry is null.
            case 3: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
                holder = new CommentViewHolder(view);
                break;
            }
            default:
                // Any other view type gets the progress-row holder from SuggestionsAdapter.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar_item, parent, false);
                holder = new SuggestionsAdapter.ProgressHolder(view);
                break;
        }
        return holder;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void applyTextColors(CommentViewHolder holder) {
        int userNameColor;
        int commentTextColor;
        // Night mode is read from SettingsModel on every bind, so rows pick up a theme change when
        // they are rebound. The time colour is the same in both modes.
        if (SettingsModel.getInstance()
                .getSettings().isNightMode()) {
            userNameColor = R.color.White;
            commentTextColor = R.color.list_text_color_dark;
        } else {
            userNameColor = R.color.Black;
            commentTextColor = R.color.list_text_color_light;
        }
        holder.userName.setTextColor(ContextCompat.getColor(context, userNameColor));
        holder.commentedTime.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
        holder.commentText.setTextColor(ContextCompat.getColor(context, commentTextColor));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof PostViewHolder) {
            PostViewHolder cardViewHolder = (PostViewHolder) holder;
            cardViewHolder.bindPost(items.get(pos), pos);
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            String mTitleText = items.get(pos).getCategory();
            headerViewHolder.title.setText(mTitleText);
            headerViewHolder.title.setAllCaps(true);
        } else if (holder instanceof CommentViewHolder) {

            CommentViewHolder viewHolder = (CommentViewHolder) holder;

            // Both containers have their visibility set on every bind, because holders are
            // recycled between real rows and the placeholder.
            if (!ListUtils.isEmpty(items) && items.get(pos) != null) {
                viewHolder.emptyItemContainer.setVisibility(View.GONE);
                viewHolder.itemContainer.setVisibility(View.VISIBLE);

                Post t = items.get(pos);
                // The Post fields carry comment data here: category holds the text, the thumb
                // source's icon holds the user name, and rank holds the timestamp given to the
                // relative-time formatter.
                String comment = t.getCategory();
                String userName = t.getThumb().getIcon();
                long timeStamp = t.getRank();
                String avatar = getAvatarUrl(t.getThumb());
                viewHolder.userName.setText(userName);
                viewHolder.commentedTime.setText(TimeUtils2.formatRelativeTime(timeStamp, context));
                viewHolder.commentText.setText(comment);
                if (avatar != null) {

                    // Glide loads the avatar at 30dp square with a 300 ms cross-fade, showing the
                    // default user icon while loading and on failure.
                    GlideApi.getRequestManager(context)
                            .load(avatar)
                            .apply(new RequestOptions().placeholder(R.drawable.ic_action_default_user)
                                    .error(R.drawable.ic_action_default_user))
                            .override(DimenUtils.dpToPx(context, 30), DimenUtils.dpToPx(context, 30))
                            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(300))
                            .into(viewHolder.avatar);

                } else {
                    // Setting the default icon here keeps a recycled row from showing the previous
                    // commenter's avatar.
                    viewHolder.avatar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_action_default_user));
                }
                applyTextColors(viewHolder);

            } else {
                viewHolder.emptyItemContainer.setVisibility(View.VISIBLE);
                viewHolder.itemContainer.setVisibility(View.GONE);
            }
        }
    }

    private String getAvatarUrl(FeedSource parent) {
        // Returns null when the source, its parent or the parent's image URL is missing or empty,
        // which sends onBindViewHolder to the default icon.
        if (parent != null && parent.getParent() != null && !TextUtils.isEmpty(parent.getParent().getImageUrl())) {

            // Facebook avatars get an https scheme and the large size
            if (parent.getName().startsWith("fb\t")) {
                String avatar = parent.getParent().getImageUrl();
                // A URL that does not start with https gets an https: prefix, so a scheme-relative
                // value starting with two slashes becomes a full https address; the large-size
                // query is then appended.
                if (!avatar.startsWith("https")) {

                    avatar = "https:" + avatar;
                }
                return avatar + "?type=large";
            }
            return parent.getParent().getImageUrl();
        }
        return null;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        protected HeaderViewHolder() {
            super(null);
        }
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CustomTextView userName, commentText, commentedTime;
        LinearLayout itemContainer;
        LinearLayout emptyItemContainer;
        CircleImageView avatar;

        CommentViewHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.user_name);
            commentedTime = itemView.findViewById(R.id.commented_time);
            commentText = itemView.findViewById(R.id.comment_text);
            itemContainer = itemView.findViewById(R.id.comment_item_container);
            emptyItemContainer = itemView.findViewById(R.id.empty_comment_item_container);
            LinearLayout userProfileContainer = itemView.findViewById(R.id.userdetails_container);
            LinearLayout commentWrapper = itemView.findViewById(R.id.comment_text_wrapper);
            avatar = itemView.findViewById(R.id.user_img);
            avatar.setOnClickListener(this);
            userName.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            int id = v.getId();
            int pos = getAdapterPosition();
            switch (id) {
                case R.id.user_img:
                case R.id.user_name: {
                    // Offline taps only show the toast, so the listener is reached only when
                    // NetworkStatus reports a connection. pos is the adapter position at tap time.
                    if (!NetworkStatus.getInstance(context).isConnected()) {

                        ToastUtils.showSimpleToast(context, context.getString(R.string.dialog_title_offline));
                    } else {
                        // The comments screen opens the link of the tapped comment in onLinkClick.
                        clickListener.onLinkClick(pos, v);
                    }
                }
                break;

            }

        }
    }
}
