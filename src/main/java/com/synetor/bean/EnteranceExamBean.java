/*
 * Holds an exam name and an external link as two mutable strings, set together by the constructor
 * and changeable later through the getters and setters; nothing here checks either value.
 */
package com.synetor.bean;

public class EnteranceExamBean {

    String examName;
    String externalLink;

    public EnteranceExamBean(String examName, String externalLink) {
        this.examName = examName;
        this.externalLink = externalLink;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getExternalLink() {
        return externalLink;
    }

    public void setExternalLink(String externalLink) {
        this.externalLink = externalLink;
    }
}
