package com.synetor.bean;

/**
 * Holds a college row: its id, the course it was listed for, name, location and logo URL.
 */
public class CollegeBean {

    String collegeId;
    String course_id;
    String collegeName;
    String location;
    String logo;

    public CollegeBean(String collegeId, String course_id, String collegeName, String location, String logo) {
        this.collegeId = collegeId;
        this.course_id = course_id;
        this.collegeName = collegeName;
        this.location = location;
        this.logo = logo;
    }

    public String getCollegeId() {
        return collegeId;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getCollegeName() {
        return collegeName;
    }

    public String getLocation() {
        return location;
    }

    public String getLogo() {
        return logo;
    }
}
