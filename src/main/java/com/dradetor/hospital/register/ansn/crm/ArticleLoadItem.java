package com.dradetor.hospital.register.ansn.crm;

/**
 * The article of the "articleLoad" reply. context is the article's HTML text.
 */
public class ArticleLoadItem {
    private String id;
    private String date;
    private String cate;
    private String context;

    public void setId(String id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
