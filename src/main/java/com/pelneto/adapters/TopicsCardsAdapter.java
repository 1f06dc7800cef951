/*
 * Feeds a RecyclerView of topic tiles, where each row shows a topic's name, an image or a coloured
 * letter, and a follow toggle. The fragment-bound constructor starts a TopicsLoader, which calls
 * back into onTopicsLoaded. That callback replaces the list, redraws, and three seconds later
 * starts refresh tasks for any expired topic data. topicsList and positionMap are kept in step so
 * getPosition can turn a topic id into a row index. Row and follow-button clicks go back to the
 * fragment through OnCardClickListener, with the follow state held in the button's tag between
 * binding and clicking.
 */
package com.pelneto.adapters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.pelneto.Application;
import com.pelneto.R;
import com.pelneto.activities.ui.CharacterDrawable;
import com.pelneto.activities.ui.CustomTextView;
import com.pelneto.data.Backgrounds;
import com.pelneto.data.Settings;
import com.pelneto.data.PelnetoTopic;
import com.pelneto.downloader.TopicsIntrestsUpdater;
import com.pelneto.downloader.TopicsLoader;
import com.pelneto.downloader.TopicsUpdater;
import com.pelneto.downloader.listeners.OnTopicsLoaded;
import com.pelneto.fragments.TopicsTilesFragment;
import com.pelneto.listeners.OnCardClickListener;
import com.pelneto.cards.SettingsModel;
import com.pelneto.model.TopicInterestsModel;
import com.pelneto.model.TopicMRUModel;
import com.pelneto.model.TopicsModel;
import com.pelneto.network.DataManager;
import com.pelneto.network.NetworkManager;
import com.pelneto.utils.ListUtils;
import com.pelneto.utils.ToastUtils;
import com.pelneto.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicsCardsAdapter extends RecyclerView.Adapter<TopicsCardsAdapter.ViewHolder> implements OnTopicsLoaded {

    List<PelnetoTopic> topicsList = new ArrayList<>();
    /**
     * Maps each topic id to its index in topicsList. updatePositionMap rebuilds it in full each
     * time the list is replaced, and a duplicate id keeps its last index.
     */
    Map<String, Integer> positionMap = new HashMap<>();
    TopicsTilesFragment mFragment;
    OnCardClickListener mListener;
    boolean canFollow = false;
    /**
     * Page number handed to TopicsLoader.
     */
    int page;

    /**
     * Sets no fragment or listener and starts no load, so topics arrive only through updateTopics
     * or updateAdapter.
     */
    public TopicsCardsAdapter() {
        // With stable ids on, RecyclerView uses the value from getItemId to match rows across
        // updates.
        setHasStableIds(true);

    }

    /**
     * Creates the adapter for the fragment and starts loading its topics.
     *
     * @param fragment: TopicsTilesFragment
     * @param canFollow: whether topics can be followed
     * @param page: page to load
     */

    public TopicsCardsAdapter(TopicsTilesFragment fragment, boolean canFollow, int page) {
        this.mFragment = fragment;
        this.canFollow = canFollow;
        // The fragment also receives card clicks and follow or unfollow events from ViewHolder.
        mListener = fragment;
        this.page = page;
        setHasStableIds(true);
        // Runs on DataManager's background queue. The loader reports back through onTopicsLoaded,
        // which uses mFragment, so the fragment is set above before the load starts.
        new TopicsLoader(this, "updateFeed", page).executeOnExecutor(DataManager.getInstance().backgroundQueue);
    }

    /**
     * This Method for adding topics to adapter.
     */
    public void updateTopics() {
        // Rows are added in this order before duplicates are removed: saved stories, world news,
        // city or state, then most-recently-used topics, cached interests and every known topic.
        List<PelnetoTopic> all = new ArrayList<>();

        // The interests model is looked up by device id and current language; the other models by
        // language only.
        String deviceId = Utils.getDeviceId(Application.getContext());


        PelnetoTopic savedStoriesTopic = TopicInterestsModel.getInstance(deviceId,SettingsModel.getInstance().getSettings().getLanguage()).getSavedStoriesTopic();
        if (savedStoriesTopic != null) {

            all.add(savedStoriesTopic);
        }

        //adding the worldnews objects.
        PelnetoTopic WorldNewsTopic = TopicInterestsModel.getInstance(deviceId,SettingsModel.getInstance().getSettings().getLanguage()).getWorldNewsTopic();
        if (WorldNewsTopic != null) {

            all.add(WorldNewsTopic);
        }


        PelnetoTopic cityTopic = TopicInterestsModel.getInstance(deviceId,SettingsModel.getInstance().getSettings().getLanguage()).getCityStateTopic();
        if (cityTopic != null) {
            all.add(cityTopic);
        }

        // Each of these three lists may repeat topics already added above, and
        // ListUtils.removeDuplicateTopics collapses the repeats.
        all.addAll(TopicMRUModel.getInstance(SettingsModel.getInstance().getSettings().getLanguage()).getOrderTopicsList());
        all.addAll(TopicInterestsModel.getInstance(deviceId,SettingsModel.getInstance().getSettings().getLanguage()).getInterestsFromCache());
        all.addAll(TopicsModel.getInstance(SettingsModel.getInstance().getSettings().getLanguage()).getAllTopics());

        List<PelnetoTopic> removededup = ListUtils.removeDuplicateTopics(all);
        // The list is replaced without notifyDataSetChanged, so the RecyclerView shows it only
        // after a notify from elsewhere.
        this.topicsList = new ArrayList<>(removededup);
        updatePositionMap(this.topicsList);
    }

    public void updateAdapter(List<PelnetoTopic> topics) {
        // A null or empty result leaves the current rows and positions untouched, so an empty load
        // does not blank the grid.
        if (topics != null && !topics.isEmpty()) {

            // first should be world news.
            // the second one is marked as the city topic.
            UpdateCityOrStateObjects(topics);

            // The caller's list is kept as-is and not copied, so later changes to it through
            // setPelnetoTopic also change that list.
            this.topicsList = topics;
            updatePositionMap(this.topicsList);
            notifyDataSetChanged();
        }
    }

    /**
     * Flags the topic at index 1 as the city topic, only when the language is English in any case
     * and a city is set; lists with fewer than two topics are left alone. For [World, Boston,
     * Tech] with a city set, Boston gets isCity true.
     */
    public void UpdateCityOrStateObjects(List<PelnetoTopic> topics) {
        Settings settings = SettingsModel.getInstance().getSettings();

        if (settings.getLanguage().equalsIgnoreCase("en") && !TextUtils.isEmpty(settings.getCity())) {
            if (topics.size() > 1) {
                PelnetoTopic city = topics.get(1);
                city.setIsCity(true);
            }

        }
    }

    @Override
    public int getItemCount() {
        return topicsList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // inflate a new card view
        View view = inflater.inflate(R.layout.layout_topic_card, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index itself, so row 3 has id 3 and ids follow positions rather than
        // topics.
        return new Integer(position).longValue();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PelnetoTopic pelnetoTopic = topicsList.get(position);
        boolean isNightMode = SettingsModel.getInstance().getSettings().isNightMode();

        //1. topic name

        holder.topicName.setText(pelnetoTopic.getTopicName());

        //2. follow / unfollow
        if (!pelnetoTopic.isCanBeFollowed()) {
            holder.add_remove_topic.setVisibility(View.GONE);
        } else {
            holder.add_remove_topic.setVisibility(View.VISIBLE);
            if (pelnetoTopic.isFollowed()) {
                holder.add_remove_topic.setImageResource(R.drawable.deselect_topic);
            } else {
                holder.add_remove_topic.setImageResource(R.drawable.select_topic);
            }
        }
        // The tag is set even when the button is hidden, and the click handler reads it as the
        // current followed state.
        holder.add_remove_topic.setTag(Boolean.valueOf(pelnetoTopic.isFollowed()));

        //3. topic image
        String imageUrl = pelnetoTopic.getSimgUrl();
        // setMinimumHeight takes pixels, so the tile keeps at least 120 px of height while the
        // image is empty or loading.
        holder.topicImage.setMinimumHeight(120);
        String topicName = pelnetoTopic.getTopicName();


        // The first letter is drawn as the placeholder, or the second letter when the name starts
        // with '#'. An empty name throws here; a bare "#" keeps the '#'.
        char c = topicName.charAt(0);
        if (topicName.startsWith("#") && topicName.length() > 1) {
            c = topicName.charAt(1);
        }

        // Row 0 uses colour index 5, so rows 0 and 5 get the same index; every other row uses its
        // own position.
        int colorIndex = position;
        if (position == 0) {
            colorIndex = 5;
        }
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse, so
        // the string from Backgrounds must be a valid colour.
        Drawable drawable = new CharacterDrawable(String.valueOf(c), Color.parseColor(Backgrounds.getRandomColor(colorIndex)));

        if (!TextUtils.isEmpty(imageUrl)) {
            // Only the first tile gets a solid background behind the loading image.
            if(position==0){
                holder.topicImage.setBackgroundColor(Color.parseColor(Backgrounds.getRandomColor(colorIndex)));
            }
            // Picasso scales the image to the view and crops the centre. The letter drawable shows
            // while the image loads and stays if loading fails.
            Picasso.with(Application.getContext())
                    .load(imageUrl)
                    .fit()
                    .centerCrop()
                    .placeholder(drawable)
                    .error(drawable)
                    .into(holder.topicImage);

        } else {
            // A recycled holder may still have a Picasso load running for an earlier topic.
            // Cancelling it stops that image from landing on this row.
            Picasso.with(Application.getContext()).cancelRequest(holder.topicImage);
            // A search result without an image gets the fixed default drawable instead of a
            // letter.
            if (pelnetoTopic.isFromSearch()) {
                holder.topicImage.setImageResource(R.drawable.vz_default);
            } else {
                holder.topicImage.setMinimumHeight(120);
                holder.topicImage.setImageDrawable(drawable);
            }
        }


        //4 text lable
        if (isNightMode) {
            holder.topicNameHolder.setBackgroundColor(ContextCompat.getColor(Application.getContext(), R.color.nightModeBackground1));
            holder.topicName.setTextColor(ContextCompat.getColor(Application.getContext(), R.color.topic_nightMode_label_textColor));

        } else {
            holder.topicNameHolder.setBackgroundColor(ContextCompat.getColor(Application.getContext(), R.color.topic_tile_label_color));
            holder.topicName.setTextColor(ContextCompat.getColor(Application.getContext(), R.color.topic_label_textColor));
        }


    }

    public PelnetoTopic getItem(int position) {
        return topicsList.get(position);

    }


    @Override
    public void onTopicsLoaded(List<PelnetoTopic> topics) {

        // The loader has finished, so the progress indicator is hidden whether or not any topics
        // came back.
        mFragment.hideProgress();

        updateAdapter(topics);

        // new Handler() binds to the looper of the thread that calls this method, so that thread
        // must have one. The expiry check runs 3000 ms later on that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                //updating. topics and topics intrests

                String language = SettingsModel.getInstance().getSettings().getLanguage();
                TopicInterestsModel interestsModel = TopicInterestsModel.getInstance(Utils.getDeviceId(Application.getContext()),language);
                TopicsModel topicsModel = TopicsModel.getInstance(language);

                // Each model is checked on its own, so topics and interests refresh independently.
                // Both update tasks run on the background queue.
                if(topicsModel.isTopicsExpired()){
                    Log.d("Topics Expaired"," in topic tiles "+topicsModel.isTopicsExpired());
                    new TopicsUpdater(topicsModel).executeOnExecutor(DataManager.getInstance().backgroundQueue);
                }

                if(interestsModel.isTopicsExpired()){
                    Log.d("Topic Expaired"," in topic interests tiles "+topicsModel.isTopicsExpired());
                    new TopicsIntrestsUpdater().executeOnExecutor(DataManager.getInstance().backgroundQueue);
                }
            }
        }, 3000);
    }

    /**
     * Returns the row index for a topic id from the last list that was set, or -1 when the id is
     * not in it.
     */
    public int getPosition(String topicId) {
        if (positionMap.containsKey(topicId)) {
            return positionMap.get(topicId);
        } else {
            return -1;
        }
    }

    /**
     * Replaces the topic at a row but neither notifies the RecyclerView nor rebuilds positionMap,
     * so positionMap keeps the ids from the last full update.
     */
    public void setPelnetoTopic(int selectedTopicPosition, PelnetoTopic pelnetoTopic) {
        topicsList.set(selectedTopicPosition, pelnetoTopic);
    }

    /**
     * A null list keeps the old map. Otherwise a fresh map is built; for example, topics with ids
     * a, b and c give {a=0, b=1, c=2}.
     */
    private void updatePositionMap(List<PelnetoTopic> topics) {
        if (topics != null) {
            positionMap = new HashMap<>();
            for (int i = 0; i < topics.size(); i++) {
                positionMap.put(topics.get(i).getTopicId(), i);
            }
        }
    }


    /**
     * The class is an inner class so its clicks can reach the adapter's mListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout topicHolder;
        public LinearLayout topicNameHolder;
        public CustomTextView topicName;
        public ImageView topicImage, add_remove_topic;

        public ViewHolder(View itemView) {
            super(itemView);
            topicHolder = (RelativeLayout) itemView.findViewById(R.id.topic_holder);
            // The whole card and the follow button both route to onClick, which tells them apart
            // by view id.
            topicHolder.setOnClickListener(this);
            topicNameHolder = (LinearLayout) itemView.findViewById(R.id.topic_name_holder);
            topicName = (CustomTextView) itemView.findViewById(R.id.topic_name);
            topicImage = (ImageView) itemView.findViewById(R.id.topic_img);
            add_remove_topic = (ImageView) itemView.findViewById(R.id.add_remove_topic);
            add_remove_topic.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.topic_holder:
                    // getAdapterPosition gives the row's current index, which the fragment can
                    // pass to getItem.
                    mListener.onCardClick(getAdapterPosition(), view);
                    break;
                case R.id.add_remove_topic:
                    // When offline, only a toast is shown, and the icon, tag and listener stay
                    // unchanged.
                    if (!NetworkManager.getInstance().isNetworkAvailable()) {
                        ToastUtils.showToast(Application.getContext().getString(R.string.check_inter_connection));
                    } else if ((boolean) add_remove_topic.getTag()) {
                        add_remove_topic.setImageResource(R.drawable.select_topic);
                        mListener.onUnFollowed(getAdapterPosition());
                        add_remove_topic.setTag(Boolean.valueOf(false));
                    } else {

                        add_remove_topic.setImageResource(R.drawable.deselect_topic);
                        mListener.onFollowed(getAdapterPosition());
                        add_remove_topic.setTag(Boolean.valueOf(true));
                    }
                    break;
            }
        }
    }
}
