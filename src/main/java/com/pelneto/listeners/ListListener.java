package com.pelneto.listeners;

import com.pelneto.data.ShareItem;

import java.util.List;

/**
 * This interface is a general callback mechanism for after the callee is done doing things
 * with the given list
 */
public interface ListListener {
    /**
     * The int code comes with the list so the caller can tell results apart.
     */
    void onItems(int code, List<ShareItem> otherList);
}
