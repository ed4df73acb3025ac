package com.synetor.bean;

/**
 * Holds a course's server id and its display name.
 */
public class CourseBean {

    String id;
    String courseName;

    public CourseBean(String id, String courseName) {
        this.id = id;
        this.courseName = courseName;
    }

    public String getId() {
        return id;
    }

    public String getCourseName() {
        return courseName;
    }
}
