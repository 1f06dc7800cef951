/*
 * Static helpers for cleaning lists. One removes null entries in place. The others return a new
 * list without any item whose id was already seen, keeping the first occurrence and the original
 * order.
 */
package com.pelneto.utils;

import com.pelneto.data.PelnetoSource;
import com.pelneto.data.PelnetoTopic;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ListUtils {



    /**
     * The given list is changed through its iterator, so it must support Iterator.remove; a null
     * list is left alone.
     */
    public static <T> void clearNulls(List<T> data)
    {
        if(data != null)
        {
        		
            Iterator<T> it = data.iterator();
            while(it.hasNext())
            {
                T item = it.next();
                if(item == null) it.remove();
            }
        }
    }
    
    /**
     * A null or empty input is returned as the same object; otherwise a new list is built, for
     * example topic ids A, B, A become A, B.
     */
    public static List<PelnetoTopic> removeDuplicateTopics(List<PelnetoTopic> list) {

        List<PelnetoTopic> finalList = list;
        if (list != null && !list.isEmpty()) {
            finalList = new ArrayList<>();
            Set<String> topicIds = new HashSet<>();
            for (PelnetoTopic item : list) {
                if (!topicIds.contains(item.getTopicId())) {
                    finalList.add(item);
                    topicIds.add(item.getTopicId());
                }
            }
        }
        return finalList;
    }



    public static List<PelnetoSource> removeDuplicateSources(List<PelnetoSource> list) {

        List<PelnetoSource> finalList = list;
        if (list != null && !list.isEmpty()) {
            finalList = new ArrayList<>();
            Set<String> sourceIds = new HashSet<>();
            for (PelnetoSource item : list) {
                // Null items are dropped here. A null source id is stored like any other id, so
                // only the first item with a null id is kept.
                if (item != null && !sourceIds.contains(item.getSourceId())) {
                    finalList.add(item);
                    sourceIds.add(item.getSourceId());
                }
            }
        }


        return finalList;
    }

    

}
