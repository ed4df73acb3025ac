package com.synetor.utils;

/**
 * Interface for performing pop back at remote fragments
 */

public interface AutoPopBackListener {
    /**
     * Asks the host to pop the current fragment off the back stack.
     */
    void doPopBack();
}
