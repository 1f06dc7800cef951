/*
 * Loads a feed of profile ids in the background and hands it to a listener on the main thread.
 * doInBackground fetches the ids from the given url and loads the profiles of the first page, and
 * separately gathers tile names from the signed-in user's channel profile; onPostExecute attaches
 * the names when there are any and then calls the listener.
 */
package com.pelneto.cards;

import android.os.AsyncTask;

import com.pelneto.data.FeedResult;
import com.pelneto.data.UserProfile;
import com.pelneto.tasks.FeedListener;
import com.pelneto.util.ListUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TopicTilesTask extends AsyncTask<String, String ,FeedResult> {

    private String url;
    FeedListener listener;
    List<String > tileNames=new ArrayList<>();

    public TopicTilesTask(FeedListener listener,String url) {
        this.listener=listener;
        this.url=url;
    }

    @Override
    protected FeedResult doInBackground(String... params) {

        UserDataMapper mapper=new UserDataMapper();
        List<String> ids=new ArrayList<>();

        try {
            ids = mapper.fetchIds(url);
        }catch (Exception e)    {
            e.printStackTrace();
        }

        // Needs a signed-in user, since the channel is read from getUser. Tile names come from the
        // channel profile's own ids, or else from the ids of the profiles named by its cursor.
        List<UserProfile> profileList=mapper.fetchProfiles(Arrays.asList(SessionManager.getInstance().getUser().getChannel()));
        if(ListUtils.isNotEmpty(profileList))
        {
            UserProfile profile= profileList.get(0);

            List<String> paginatedIds = new ArrayList<>();

            if(ListUtils.isNotEmpty(profile.getIds()))
            {
                paginatedIds= profile.getIds();
            }
            else
            {
                List<UserProfile> profilelist= mapper.fetchProfiles(mapper.splitIds(profile.getCursor()));
                if(ListUtils.isNotEmpty(profilelist))
                    paginatedIds= mapper.toIds(profilelist);
            }

            tileNames=paginatedIds;

        }

        FeedResult result=new FeedResult();
        // With no ids, as after a failed fetch, the result goes out empty but is still delivered
        // to the listener.
        if(ListUtils.isNotEmpty(ids))   {
            result.setIds(ids);
            result.setProfiles(mapper.fetchProfiles(result.getPage(1)));
        }
        return result;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onPostExecute(FeedResult result) {
        if(null!=listener)  {
            if(ListUtils.isNotEmpty(tileNames))
                result.setTileNames(tileNames);
            listener.onFeedLoaded(result,false);
        }
    }
}
