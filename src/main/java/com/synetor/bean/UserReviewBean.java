package com.synetor.bean;

/**
 * Holds one review of a college: the reviewer's name and photo URL, the rating, the text and when
 * it was written.
 */
public class UserReviewBean {

    String userName;
    String photo;
    String rating;
    String review;
    String reviewDateTime;

    public UserReviewBean(String userName, String photo, String rating, String review, String reviewDateTime) {
        this.userName = userName;
        this.photo = photo;
        this.rating = rating;
        this.review = review;
        this.reviewDateTime = reviewDateTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRating() {
        return rating;
    }

    public String getReview() {
        return review;
    }

    public String getReviewDateTime() {
        return reviewDateTime;
    }
}
