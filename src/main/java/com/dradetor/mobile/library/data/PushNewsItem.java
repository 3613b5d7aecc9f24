package com.dradetor.mobile.library.data;

/**
 * A pushed news entry of the member service. action is JSON; its "rf" member holds a refill
 * (慢箋) push.
 */
public class PushNewsItem {
    private String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
