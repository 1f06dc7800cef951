/*
 * Splits a list of id strings into 1-based pages and returns each page as a new list. The first
 * page holds firstPageSize items and each later one holds pageSize items. getPageIds records the
 * furthest page returned, which isLastPage compares with getPageCount, and setIds and its aliases
 * replace the list and reset that record.
 */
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

    public int getPageCount() {
        // Divides by firstPageSize for every page: 25 items at the default size of 10 give 3
        // pages, and an empty list gives 0.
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

    public List<String> getPage(int pageNo) {

        if (ListUtils.isEmpty(items)) {
            return null;
        }
        int pageItemCount = firstPageSize;
        int fromIndex, toIndex;
        // Page 0 picks firstPageSize here, but isValidPage rejects it below, so it returns null
        // like any page past the end.
        if (pageNo == 0 || pageNo == 1) {
            pageItemCount = firstPageSize;
        } else {
            pageItemCount = pageSize;
        }
        if (isValidPage(pageNo)) {
            fromIndex = (pageNo-1) * pageItemCount;
            toIndex = pageItemCount * pageNo;

            if (pageNo > 1) {
                // Later pages start after the first page: with 25 items and sizes of 10, page 3
                // runs from 20 to min(25, 30) and holds 5 items.
                fromIndex = firstPageSize + ((pageNo - 2) * pageItemCount);
                toIndex = firstPageSize + (pageNo - 1) * pageItemCount;
            }

            return new ArrayList<>(items.subList(fromIndex, Math.min(items.size(), toIndex)));
        }
        return null;
    }


    public boolean isValidPage(int pageNo) {
        return pageNo >= 1 && pageNo <= getPageCount();
    }

    // Callers hold the items as ids under these names.
    private int pagesServed = 0;

    public List<String> getIds() { return items; }
    /**
     * setItems alone leaves pagesServed as it was; the id setters reset it, so a new list starts
     * with no page handed out.
     */
    public void setIds(List<String> ids) { setItems(ids); pagesServed = 0; }
    public void setPageIds(List<String> ids) { setIds(ids); }
    public void setTopicIds(List<String> ids) { setIds(ids); }
    public void saveIds(List<String> ids) { setIds(ids); }

    /** A page of ids (1-based, see getPage); remembers the furthest page handed out. */
    public List<String> getPageIds(int pageNo)
    {
        List<String> page = getPage(pageNo);
        // Only a non-null page counts, so asking for an invalid page leaves pagesServed unchanged.
        if (page != null) pagesServed = Math.max(pagesServed, pageNo);
        return page;
    }

    public List<String> getIds(int pageNo) { return getPageIds(pageNo); }

    /** True once the last page has been handed out (or there is none). */
    public boolean isLastPage() { return pagesServed >= getPageCount(); }

    public boolean isLoadComplete() { return isLastPage(); }

    public List<String> getAllIds() { return getIds(); }
}
