package com.synetor.utils;

/**
 * Interface for communication between fragments
 */
public interface FragmentChangeListener {
    /**
     * Passes the next fragment's title and one name/value pair to the host.
     */
    void onFragmentChanged(String fragmentTitle, String paramName, String paramValue);
}
