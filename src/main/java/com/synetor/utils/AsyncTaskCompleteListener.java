package com.synetor.utils;

/**
 * An interface with callback method
 */
public interface AsyncTaskCompleteListener {
    /**
     * Receives the raw response body on the main thread.
     */
    void onTaskCompleted(String json);
}
