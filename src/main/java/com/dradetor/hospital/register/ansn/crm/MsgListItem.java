package com.dradetor.hospital.register.ansn.crm;

/**
 * One row of the message board: type 0 is a question, 1 a reply to it, 2 the reply-button row
 * that closes a question. id is the server's message id (the question's id on type 2 rows).
 */
public class MsgListItem {
    private int type;
    private long id;
    private String date;
    private String context;
    private String ownerName;
    private String ownerTitle;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setOwnerTitle(String ownerTitle) {
        this.ownerTitle = ownerTitle;
    }
}
