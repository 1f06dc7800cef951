package com.pelneto.cards;

import com.pelneto.couchbase.CouchbaseStore;
import com.pelneto.data.UserProfile;
import com.pelneto.net.RequestExecutor;
import com.pelneto.search.PostMruStore;
import com.pelneto.tasks.TagSyncTask;
import com.pelneto.tasks.UntagSyncTask;
import com.pelneto.util.AppUtils;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class is used to follow or like (and unfollow or unlike) multiple channels
 * in relation to one seed.
 */
public class ArticleTagger {

    /**
     * Seed profiles are looked up through this mapper before any list is changed.
     */
    UserDataMapper store = new UserDataMapper();

    /**
     * This method is used to follow multiple channels
     * @param seedId The id of the seed
     * @param targets Multiple channels to follow
     */
    public void
    followArticles(String seedId, List<UserProfile> targets) {
        // An empty or null target list returns before the seed is fetched, so nothing is saved and
        // no sync task starts.
        if (ListUtils.isEmpty(targets)) return;

        // first get the actual data about the seed
        List<UserProfile> profiles = store.getProfiles(Arrays.asList(seedId));
        UserProfile seedProfile = null;
        if (ListUtils.isNotEmpty(profiles)) {
            seedProfile = profiles.get(0);
        }
        // Only the first profile returned for the seed id is used; when none comes back the method
        // stops with nothing written.
        if (null == seedProfile) return;
        // the current followers of the seed
        List<String> followerIds = seedProfile.getFollowerIds();
        // let's just initialize with empty list if needed
        if (ListUtils.isEmpty(followerIds))
            followerIds = new ArrayList<>();
        // now for each id in the list, let's add it to the
        // followers of the seed
        for (UserProfile followed : targets) {
            // check to make sure it's not already there
            if (followerIds.contains(followed.getId()))
                continue;
            // add the follower to the seed
            followerIds.add(0, followed.getId());
            // now get all the ids that the target is following
            List<String> followedIds = followed.getFollowingIds();
            // initialize again
            if (ListUtils.isEmpty(followedIds))
                followedIds = new ArrayList<>();
            // skip if the seed is already present in the
            // list of following
            if (followedIds.contains(seedId))
                continue;
            // now let's add the current seed to the list
            followedIds.add(0, seedId);
            // since the list is now changed, let's set it
            followed.setFollowingIds(followedIds);
            // now save the profile
            CouchbaseStore.getInstance().save(followed);
        }
        // now that everything is settled, let's put
        // it in the db
        seedProfile.setFollowerIds(followerIds);
        // The seed is saved once after the loop, so its follower list takes every new id at once
        // even if a target was skipped.
        CouchbaseStore.getInstance().save(seedProfile);

        // remove the seed from the interests and the recent items
        String settingsId = SettingsModel.getInstance().getSettings().getId();
        MyInterestsModel interests = MyInterestsModel.forProfile(AppUtils.getSessionToken(), settingsId);
        // Following removes the seed from the interest lists and recent items, unlike
        // likeArticles, which adds the first target there.
        if (interests.combinedIds.contains(seedProfile.getId())) {
            interests.combinedIds.remove(seedProfile.getId());
        }
        if (interests.getAuthorIds().contains(seedProfile.getId())) {
            interests.getAuthorIds().remove(seedProfile.getId());
        }
        CouchbaseStore.getInstance().save(interests);
        PostMruStore.getInstance(settingsId).removeItem(seedId);

        // The sync task is handed the targets as its first list, the same slot unfollowArticles
        // leaves null and fills the second with.
        new TagSyncTask(seedProfile, targets, null).executeOnExecutor(RequestExecutor.defaultPool, new String[0]);
    }

    /**
     * This method is used to like multiple channels
     * @param seedId The id of the seed
     * @param targets Multiple channels to like
     */
    public void
    likeArticles(String seedId, List<UserProfile> targets) {
        // Empty targets return early, which also guards the targets.get(0) calls further down.
        if (ListUtils.isEmpty(targets)) return;

        // we have a series to "like"
        // first get the actual data about the seed
        List<UserProfile> profiles = store.getProfiles(Arrays.asList(seedId));
        UserProfile seedProfile = null;
        if (ListUtils.isNotEmpty(profiles)) {
            seedProfile = profiles.get(0);
        }
        // A missing seed profile ends the call before any profile, interest or recent item is
        // changed.
        if (null == seedProfile) return;
        // first the things that liked the seed currently
        List<String> likerIds = seedProfile.getLikerIds();
        // let's just initialize with empty list if needed
        if (ListUtils.isEmpty(likerIds))
            likerIds = new ArrayList<>();
        int likerCountBefore = likerIds.size();
        // now for each id in the list, let's add it to the
        // likers of the seed
        for (UserProfile liked : targets) {
            // check to make sure it's not already there
            if (likerIds.contains(liked.getId()))
                continue;
            // add the liker to the seed
            likerIds.add(0, liked.getId());
            // now get all the ids that the target liked
            List<String> likedIds = liked.getLikedIds();
            // initialize again
            if (ListUtils.isEmpty(likedIds))
                likedIds = new ArrayList<>();
            // skip if the seed is already present in the
            // list of liking
            if (likedIds.contains(seedId))
                continue;
            // now let's add the current seed to the list
            likedIds.add(0, seedId);
            // since like count is now changed, let's set it
            liked.setLikesCount(liked.getLikesCount() + 1);
            // since the list is now changed, let's set it
            liked.setLikedIds(likedIds);
            // now save the profile
            CouchbaseStore.getInstance().save(liked);
        }
        // now that everything is settled, let's put
        // it in the db
        seedProfile.setLikersCount(seedProfile.getLikersCount() + likerIds.size() - likerCountBefore);
        // The likers count goes up by the number of likers actually added to the list.
        seedProfile.setLikerIds(likerIds);
        CouchbaseStore.getInstance().save(seedProfile);

        // add the first target to the interests and the recent items
        String categoryId = targets.get(0).getId();
        String settingsId = SettingsModel.getInstance().getSettings().getId();
        MyInterestsModel interests = MyInterestsModel.forProfile(AppUtils.getSessionToken(), settingsId);
        // Only the first target is recorded, and it is added without a contains check, so a
        // repeated like can store the same id twice.
        interests.combinedIds.add(categoryId);
        interests.getAuthorIds().add(categoryId);
        CouchbaseStore.getInstance().save(interests);
        PostMruStore.getInstance(settingsId).recordRecent(targets.get(0), false);

        // likeArticles hands its targets to UntagSyncTask, not TagSyncTask, in the first list slot
        // that unlikeArticles leaves null.
        new UntagSyncTask(seedProfile, targets, null).executeOnExecutor(RequestExecutor.defaultPool, new String[0]);
    }

    /**
     * This method is used to unfollow multiple users
     * @param seedId
     * @param targets
     */
    public void unfollowArticles(String seedId, List<UserProfile> targets) {
        // Empty targets return at once, so no profiles are loaded and no sync task runs.
        if (ListUtils.isEmpty(targets)) return;

        // first get the actual data about the seed
        List<UserProfile> profiles = store.getProfiles(Arrays.asList(seedId));
        UserProfile seedProfile = null;
        if (ListUtils.isNotEmpty(profiles)) {
            seedProfile = profiles.get(0);
        }
        // A seed id that matches no stored profile leaves every list untouched.
        if (null == seedProfile) return;
        // the current followers of the seed
        List<String> followerIds = seedProfile.getFollowerIds();
        // let's just initialize with empty list if needed
        if (ListUtils.isEmpty(followerIds))
            followerIds = new ArrayList<>();
        // now for each id in the list, let's remove it from the
        // followers of the seed
        for (UserProfile followed : targets) {
            // skip if it's not there
            if (!followerIds.contains(followed.getId()))
                continue;
            // remove the follower from the seed
            followerIds.remove(followed.getId());
            // now get all the ids that the target is following
            List<String> followedIds = followed.getFollowingIds();
            // initialize again
            if (ListUtils.isEmpty(followedIds))
                followedIds = new ArrayList<>();
            // skip if the seed is not present in the
            // list of following
            if (!followedIds.contains(seedId))
                continue;
            // now let's remove the current seed from the list
            followedIds.remove(seedId);
            // since the list is now changed, let's set it
            followed.setFollowingIds(followedIds);
            // now save the profile
            CouchbaseStore.getInstance().save(followed);
        }
        // now that everything is settled, let's put
        // it in the db
        seedProfile.setFollowerIds(followerIds);
        CouchbaseStore.getInstance().save(seedProfile);

        // Targets go in the second list slot here, with the first left null, the reverse of
        // followArticles.
        new TagSyncTask(seedProfile, null, targets).executeOnExecutor(RequestExecutor.defaultPool, new String[0]);
    }

    /**
     * This is used to unlike multiple channels in one go
     * @param seedId
     * @param targets
     */
    public void
    unlikeArticles(String seedId, List<UserProfile> targets) {
        // Empty targets return early, which keeps the later targets.get(0) from failing.
        if (ListUtils.isEmpty(targets)) return;

        // we have a series to "unlike"
        // first get the actual data about the seed
        List<UserProfile> profiles = store.getProfiles(Arrays.asList(seedId));
        UserProfile seedProfile = null;
        if (ListUtils.isNotEmpty(profiles)) {
            seedProfile = profiles.get(0);
        }
        // Nothing is saved when the seed profile cannot be found.
        if (null == seedProfile) return;
        // first the things that liked the seed currently
        List<String> likerIds = seedProfile.getLikerIds();
        // let's just initialize with empty list if needed
        if (ListUtils.isEmpty(likerIds))
            likerIds = new ArrayList<>();
        int likerCountBefore = likerIds.size();
        // now for each id in the list, let's remove it from the
        // likers of the seed
        for (UserProfile liked : targets) {
            // skip if it's not there
            if (!likerIds.contains(liked.getId()))
                continue;
            // remove the liker from the seed
            likerIds.remove(liked.getId());
            // now get all the ids that the target liked
            List<String> likedIds = liked.getLikedIds();
            // initialize again
            if (ListUtils.isEmpty(likedIds))
                likedIds = new ArrayList<>();
            // skip if the seed is not present in the
            // list of liking
            if (!likedIds.contains(seedId))
                continue;
            // now let's remove the current seed from the list
            likedIds.remove(seedId);
            // since like count is now changed, let's set it
            liked.setLikesCount(liked.getLikesCount() - 1>0?liked.getLikesCount()-1:0);
            // since the list is now changed, let's set it
            liked.setLikedIds(likedIds);
            // now save the profile
            CouchbaseStore.getInstance().save(liked);
        }
        // now that everything is settled, let's put
        // it in the db
        seedProfile.setLikersCount(Math.max(seedProfile.getLikersCount() - (likerCountBefore - likerIds.size()), 0));
        // The likers count drops by the number of likers actually removed, and is held at zero or more.
        seedProfile.setLikerIds(likerIds);
        CouchbaseStore.getInstance().save(seedProfile);

        // let's remove the tagged stuff
        String categoryId = targets.get(0).getId();
        String settingsId = SettingsModel.getInstance().getSettings().getId();
        MyInterestsModel interests = MyInterestsModel.forProfile(AppUtils.getSessionToken(), settingsId);
        // Only the first target's id is taken out of the interest lists and recent items, matching
        // the single id likeArticles adds.
        if (interests.combinedIds.contains(categoryId)) {
            interests.combinedIds.remove(categoryId);
        }

        if (interests.getAuthorIds().contains(categoryId)) {
            interests.getAuthorIds().remove(categoryId);
        }
        CouchbaseStore.getInstance().save(interests);
        PostMruStore.getInstance(settingsId).removeItem(categoryId);

        // Targets go in the second slot of UntagSyncTask, the one likeArticles leaves null.
        new UntagSyncTask(seedProfile, null, targets).executeOnExecutor(RequestExecutor.defaultPool, new String[0]);
    }
}
