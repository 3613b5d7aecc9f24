package com.dradetor.hospital.register.ansn.crm;

/**
 * One row of the "articleList" reply. The id is sent back with "articleLoad".
 */
public class ArticleListItem {
    private String id;
    private String date;
    private String cate;
    private String subject;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
