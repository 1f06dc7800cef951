package com.pelneto.data;

import com.pelneto.util.ListUtils;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * This class is responsible for paginating a list of strings.
 *
 */
public class Paginator {

    public int pageSize = 10;
    public int firstPageSize = 10;
    List<String> items = new ArrayList<>();
    public Paginator() {
        new ArrayList<>();
    }

    public List<String> getItems() {
        return items;
    }

    /**
     * The count divides by firstPageSize only, so it is exact only while pageSize equals
     * firstPageSize.
     */
    public int getPageCount() {
        return (int) Math.ceil((double) items.size() / firstPageSize);
    }

    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    public void setItems(List<String> storyItems) {
        this.items = storyItems;
    }

    public void setMetadata( List<Object> metadata) {
    }

    /**
     * Pages are 1-based; page 0 and out-of-range pages return null, as does an empty or null list.
     */
    public List<String> getPage(int pageNo) {

        if (ListUtils.isEmpty(items)) {
            return null;
        }
        int pageItemCount = firstPageSize;
        int fromIndex, toIndex;
        if (pageNo == 0 || pageNo == 1) {
            pageItemCount = firstPageSize;
        } else {
            pageItemCount = pageSize;
        }
        if (isValidPage(pageNo)) {
            fromIndex = (pageNo-1) * pageItemCount;
            toIndex = pageItemCount * pageNo;

            if (pageNo > 1) {
                // Later pages start after the first page. Example: firstPageSize 5, pageSize 10,
                // page 3 covers indices 15 to 25.
                fromIndex = firstPageSize + ((pageNo - 2) * pageItemCount);
                toIndex = firstPageSize + (pageNo - 1) * pageItemCount;
            }

            // The copy keeps callers from altering items through the returned page.
            return new ArrayList<>(items.subList(fromIndex, Math.min(items.size(), toIndex)));
        }
        return null;
    }


    public boolean isValidPage(int pageNo) {
        return pageNo >= 1 && pageNo <= getPageCount();
    }
}
