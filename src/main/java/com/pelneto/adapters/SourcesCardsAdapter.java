/*
 * A RecyclerView adapter for source tiles. The constructor starts a SourcesLoader on DataManager's
 * background queue, and its result comes back through onSourcesLoaded, which hides the fragment's
 * progress and shows the sources. updateSources rebuilds the list from the recently used, followed
 * and paged source stores without refreshing the view. Each tile binds a name, a picture with a
 * lettered fallback and an optional follow button whose state is kept in its tag. Taps go to the
 * fragment, which is both the OnCardClickListener and the owner of the progress indicator.
 */
package com.pelneto.adapters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.activities.ui.CharacterDrawable;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.data.Backgrounds;
import com.pelneto.data.PelnetoSource;
import com.pelneto.downloader.SourcesLoader;
import com.pelneto.downloader.listeners.OnSourcesLoaded;
import com.pelneto.fragments.SourcesTilesFragment;
import com.pelneto.listeners.OnCardClickListener;
import com.pelneto.cards.SettingsModel;
import com.pelneto.model.SourceMRUModel;
import com.pelneto.model.SourceModel;
import com.pelneto.model.SourcesInterestsModel;
import com.pelneto.network.DataManager;
import com.pelneto.network.NetworkManager;
import com.pelneto.utils.ListUtils;
import com.pelneto.utils.ToastUtils;
import com.pelneto.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The source tiles of SourcesTilesFragment, the sibling of TopicsCardsAdapter: each source's
 * picture (or its first letter), its name and a follow button. The sources are loaded by
 * SourcesLoader (recently used, followed, then the page of all sources).
 */
public class SourcesCardsAdapter extends RecyclerView.Adapter<SourcesCardsAdapter.ViewHolder> implements OnSourcesLoaded {

    /**
     * Replaced whole by updateSources or updateAdapter and never changed in place.
     */
    List<PelnetoSource> sourcesList = new ArrayList<>();
    /**
     * Needed for hideProgress; the same object also serves as mListener.
     */
    SourcesTilesFragment mFragment;
    OnCardClickListener mListener;
    /**
     * When false, no tile shows a follow button.
     */
    boolean canFollow;
    /**
     * Page of all sources, passed to SourcesLoader and to SourceModel.getSources.
     */
    int page;

    public SourcesCardsAdapter(SourcesTilesFragment fragment, boolean canFollow, int page) {
        this.mFragment = fragment;
        this.mListener = fragment;
        this.canFollow = canFollow;
        this.page = page;
        // Runs the loader on the shared background queue rather than the default AsyncTask
        // executor; the result arrives in onSourcesLoaded.
        new SourcesLoader(this, "updateFeed", page).executeOnExecutor(DataManager.getInstance().backgroundQueue);
    }

    /**
     * Rebuilds the list from the stores, in SourcesLoader's order; the caller refreshes the view.
     */
    public void updateSources() {
        // The language chooses which instance of each store is read.
        String language = SettingsModel.getInstance().getSettings().getLanguage();
        List<PelnetoSource> all = new ArrayList<>(SourceMRUModel.getInstance(language).getOrderSourcesList());
        // The followed sources are read from their cache, keyed by the device id and the language.
        all.addAll(SourcesInterestsModel.getInstance(Utils.getDeviceId(Application.getContext()), language).getInterestsFromCache());
        all.addAll(SourceModel.getInstance(language).getSources(page));
        // ListUtils.removeDuplicateSources drops repeats from the concatenation, and the result is
        // copied into a new list; notifyDataSetChanged is not called here.
        sourcesList = new ArrayList<>(ListUtils.removeDuplicateSources(all));
    }

    /** Shows the given sources (search results); an empty result keeps the tiles on screen. */
    public void updateAdapter(List<PelnetoSource> sources) {
        // Null or empty input is ignored, so no list change and no refresh happen and the previous
        // tiles stay.
        if (sources != null && !sources.isEmpty()) {
            // The caller's list is kept as it is, not copied, so later changes to it show up the
            // next time the adapter binds.
            sourcesList = sources;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onSourcesLoaded(List<PelnetoSource> sources) {
        // The progress is hidden even when the loaded list is empty, and in that case
        // updateAdapter keeps the current tiles.
        mFragment.hideProgress();
        updateAdapter(sources);
    }

    public PelnetoSource getItem(int position) {
        return sourcesList.get(position);
    }

    @Override
    public int getItemCount() {
        return sourcesList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_topic_card, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PelnetoSource source = sourcesList.get(position);
        // A null name becomes an empty string, so the text and the substring below never see null.
        String name = source.getSourceName() == null ? "" : source.getSourceName();
        holder.sourceName.setText(name);
        // The button is shown only if both the adapter allows following and the source can be
        // followed.
        holder.followButton.setVisibility(canFollow && source.canBeFollowed() ? View.VISIBLE : View.GONE);
        holder.followButton.setImageResource(source.isFollowed() ? R.drawable.deselect_topic : R.drawable.select_topic);
        // The tag holds the followed state as a Boolean, which the click handler reads and flips;
        // binding always sets it before any tap can reach the button.
        holder.followButton.setTag(source.isFollowed());
        // The fallback shows the first character of the name, or nothing for an empty name; its
        // colour comes from Backgrounds.getRandomColor(position) parsed by Color.parseColor.
        Drawable letter = new CharacterDrawable(name.isEmpty() ? "" : name.substring(0, 1),
                Color.parseColor(Backgrounds.getRandomColor(position)));
        if (!TextUtils.isEmpty(source.getImageUrl())) {
            // The letter drawable is both the placeholder while loading and the picture on
            // failure; fit and centerCrop size the image to the view.
            Picasso.with(Application.getContext()).load(source.getImageUrl()).fit().centerCrop()
                    .placeholder(letter).error(letter).into(holder.sourceImage);
        } else {
            holder.sourceImage.setImageDrawable(letter);
        }
    }

    /**
     * Holds one tile's views and handles all three of its click targets.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout sourceHolder;
        CustomTextView sourceName;
        ImageView sourceImage, followButton;

        public ViewHolder(View itemView) {
            super(itemView);
            sourceHolder = itemView.findViewById(R.id.topic_holder);
            sourceName = itemView.findViewById(R.id.topic_name);
            sourceImage = itemView.findViewById(R.id.topic_img);
            followButton = itemView.findViewById(R.id.add_remove_topic);
            // The holder and the picture both report a card click; only the follow button behaves
            // differently.
            sourceHolder.setOnClickListener(this);
            sourceImage.setOnClickListener(this);
            followButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view != followButton) {
                // Any view other than the follow button opens the card at the current adapter
                // position.
                mListener.onCardClick(getAdapterPosition(), view);
            } else if (!NetworkManager.getInstance().isNetworkAvailable()) {
                // Without a network, the follow state is left unchanged and only a toast appears.
                ToastUtils.showToast(Application.getContext().getString(R.string.check_inter_connection));
            } else {
                // The icon and the tag are flipped before the listener is told, so the tile shows
                // the new state right away; for example, a followed source turns to select_topic
                // and onUnFollowed is called.
                boolean followed = (boolean) followButton.getTag();
                followButton.setImageResource(followed ? R.drawable.select_topic : R.drawable.deselect_topic);
                followButton.setTag(!followed);
                if (followed) {
                    mListener.onUnFollowed(getAdapterPosition());
                } else {
                    mListener.onFollowed(getAdapterPosition());
                }
            }
        }
    }
}
