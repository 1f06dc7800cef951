/*
 * Parses the special-card block of a feed reply into SpecialCards, with its hashes, card posts and
 * positions, and splices such cards into a page of feed posts. getSpecialCardArray turns each card
 * object into a SpecialCard. insert places cards from a position map ahead of the posts at those
 * feed positions, and asks SpecialCardsModel whether the like, rate and share cards may be shown.
 */
package com.pelneto.data.converters;

import com.pelneto.data.SpecialCard;
import com.pelneto.data.SpecialCards;
import com.pelneto.model.SpecialCardsModel;
import com.pelneto.model.feed.FeedModel;
import com.pelneto.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialCardsConverter {

  /**
   * Each of "hashes", "posts" and "pos" is optional. A null input, or any failure while reading
   * one of them, gives null rather than a partial result.
   */
  public static SpecialCards getSpecialCards(JSONObject cardsJsonObj) {
    SpecialCards specialCards = null;
    if (cardsJsonObj == null)
      return specialCards;
    try {
      specialCards = new SpecialCards();
      if (!cardsJsonObj.isNull("hashes")) {
        JSONArray hashArray = cardsJsonObj.getJSONArray("hashes");
        List<String> list = JsonUtils.toStringList((hashArray));
        specialCards.setHashes(list);
      }
      if (!cardsJsonObj.isNull("posts")) {
        JSONArray postsArray = cardsJsonObj.getJSONArray("posts");
        List<SpecialCard> specialCardsList = getSpecialCardArray(postsArray);
        specialCards.setPosts(specialCardsList);
      }
      if (!cardsJsonObj.isNull("pos")) {
        JSONArray positionsArray = cardsJsonObj.getJSONArray("pos");
        List<Integer> positions = JsonUtils.toIntegerList(positionsArray);
        specialCards.setPositions(positions);
      }

    } catch (Exception e) {
      e.printStackTrace();
      specialCards = null;
    }
    return specialCards;
  }

  public static List<SpecialCard> getSpecialCardArray(JSONArray specialCardsArray) {
    List<SpecialCard> specialCardsList = new ArrayList<SpecialCard>();
    if (specialCardsArray == null || specialCardsArray.length() < 0)
      return specialCardsList;
    // Elements that are not JSON objects fail getJSONObject and are skipped silently, so the list
    // can be shorter than the array.
    for (int i = 0; i < specialCardsArray.length(); i++) {
      try {
        JSONObject jsonObj = specialCardsArray.getJSONObject(i);
        SpecialCard card = new SpecialCard();
        card.setdata(jsonObj);
        specialCardsList.add(card);
      } catch (Exception e) {
      }
    }
    return specialCardsList;
  }

  /**
   * Returns a new array with each post copied in order and a card placed directly before any post
   * whose feed position is a key in posionMap. Any exception gives null.
   */
  public static JSONArray insert(FeedModel feedModel, int appendedPostssize, JSONArray postArray, Map<Integer, SpecialCard> posionMap) {
    JSONArray tempPostArray = null;
    try {
      SpecialCardsModel specialCardsModel = new SpecialCardsModel(feedModel);
      tempPostArray = new JSONArray();
      // Positions are counted from 1 across the whole feed and continue after the posts already
      // appended. With appendedPostssize 10, this page's posts sit at 11, 12 and 13, so a card
      // keyed 12 goes before postArray[1].
      for (int i = 0, currentPostposition = appendedPostssize + 1; i < postArray.length(); i++, currentPostposition++) {
        if (posionMap.containsKey(currentPostposition)) {
          SpecialCard specialCard = posionMap.get(currentPostposition);
          // Like, rate and share cards are added only when the model allows them, and
          // recommendation cards are always added. A card of any other kind is dropped, and the
          // post itself is kept in every case.
          if (specialCard.isLikeCard() && specialCardsModel.shouldShowLikeThisApp())
            tempPostArray.put(posionMap.get(currentPostposition).getData());
          else if (specialCard.isRateCard() && specialCardsModel.shouldShowRateThisApp())
            tempPostArray.put(posionMap.get(currentPostposition).getData());
          else if (specialCard.isShareCard() && specialCardsModel.shouldShowShareWithFriends())
            tempPostArray.put(posionMap.get(currentPostposition).getData());
          else if (specialCard.isRecommendationCard())
            tempPostArray.put(posionMap.get(currentPostposition).getData());
        }
        tempPostArray.put(postArray.get(i));
      }
    } catch (Exception e) {
      e.printStackTrace();
      tempPostArray = null;
    }
    return tempPostArray;
  }
}
