package com.synetor.utils;

/**
 * Interface for telling the host that the user's name, number or picture changed
 */
public interface ProfilePictureUpdateListener {
    /**
     * Passes the current name, mobile number and picture URL to the host.
     */
    void onProfilePictureUpdated(String userName, String number, String userAvatar);
}
