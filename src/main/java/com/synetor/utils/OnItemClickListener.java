package com.synetor.utils;

/**
 * Interface for clicks on an item of a list of URLs
 */
public interface OnItemClickListener {
    /**
     * Passes the tapped item's position and URL.
     */
    void onItemClick(int position, String url);
}
