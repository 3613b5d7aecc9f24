package com.dradetor.mobile.member;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The members saved on this device for the login page, kept as JSON in the "member" preferences.
 * The password is saved only for a member who asked to remember it.
 */
public class MemberItemList {
    private static final String PREFS = "member";
    private static final String KEY = "memberItems";

    private List<MemberItem> memberItems = new ArrayList<>();

    public void load(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        memberItems = new ArrayList<>();
        if (json != null) {
            memberItems = new Gson().fromJson(json, new TypeToken<List<MemberItem>>() {
            }.getType());
        }
    }

    public void save(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(KEY, new Gson().toJson(memberItems));
        editor.apply();
    }

    /**
     * Saves a copy of the item in place of the saved one with the same ID number, else at the end.
     */
    public void add(MemberItem memberItem) {
        MemberItem item = new MemberItem(memberItem);
        item.setLogin(false);
        if (!item.isRememberPwd()) {
            item.setPwd("");
        }
        for (int index = 0; index < memberItems.size(); index++) {
            if (memberItems.get(index).getIdNo().equals(item.getIdNo())) {
                memberItems.set(index, item);
                return;
            }
        }
        memberItems.add(item);
    }

    public List<MemberItem> getMemberItems() {
        return memberItems;
    }
}
