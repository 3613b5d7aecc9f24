/*
 * Wraps a server reply made of a status, a message and a list of RegItem records, all parsed in
 * the constructor from a JSONObject.
 */
package com.dradetor.mobile.register.common.libary.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegList {
    private String Status;
    private String Messaage;
    private ArrayList<RegItem> Result;


    public RegList(JSONObject json){
        try {
            // A missing key throws JSONException, which is only logged, so fields after the
            // missing one stay null. For example, no "Messaage" key leaves both Messaage and
            // Result null.
            setStatus(json.getString("Status"));
            setMessaage(json.getString("Messaage"));
            // Result arrives as a JSON array held in a string. The TypeToken keeps the RegItem
            // element type that erasure would drop, so Gson builds RegItem objects rather than
            // maps.
            Type listType = new TypeToken<List<RegItem>>(){}.getType();
            setResult((ArrayList<RegItem>)new Gson().fromJson(json.getString("Result"),listType));

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public String getMessaage() {
        return Messaage;
    }

    public void setMessaage(String messaage) {
        this.Messaage = messaage;
    }

    public ArrayList<RegItem> getResult() {
        return Result;
    }

    public void setResult(ArrayList<RegItem> result) {
        this.Result = result;
    }
}
