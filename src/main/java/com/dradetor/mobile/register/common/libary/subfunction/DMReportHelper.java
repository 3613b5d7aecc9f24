/*
 * Builds a JSON table of a patient's lab values from a column definition list and the patient's
 * fetched report items. getData parses the column JSON, sorted by index, and fetches report items
 * through GetPtReport. It hands both to parseDmReport, which groups the items by day, keeps only
 * codes named in some column's filter list and serializes the rows into dmData. The callback
 * reports success only when dmData holds text, and callers read the table through getDmData. The
 * table is an array of rows, each an array of {value, color} cells: a title row, a target row,
 * then one row per day, newest first.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.text.TextUtils;

import com.dradetor.hospital.register.ansn.crm.DMReportSortInfoItem;
import com.dradetor.mobile.register.common.libary.data.PtReportItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMReportHelper {

    /**
     * Written only at the end of parseDmReport, once at least one day has a matching code; no
     * method here clears it, so it keeps the latest table this instance built.
     */
    private String dmData;

    public DMReportHelper() {
    }

    /**
     * Runs asynchronously through GetPtReport, and the callback may be null. An empty or
     * unparseable column list ends the call at once with false and makes no request.
     */
    public void getData(int clinicIndex, String ptIdno, String sortInfoString, Callback callback) {

        ArrayList<DMReportSortInfoItem> dmReportSortInfoItemList = getDmReportSortInfoItemList(sortInfoString);
        if( dmReportSortInfoItemList.isEmpty() ){
            if( callback != null ){
                callback.result(false);
            }
            return;
        }

        GetPtReport.getData(clinicIndex, ptIdno, new GetPtReport.Callback() {
            @Override
            public void result(boolean is_success, List<PtReportItem> ptReportItems) {

                // Any exception while building the table is only printed, such as a checkTime
                // shorter than eight characters; dmData then keeps its previous value.
                if( is_success ){
                    try {
                        parseDmReport(dmReportSortInfoItemList, ptReportItems);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if( callback != null ){
                    // A fetch that succeeded still reports false while dmData is null or empty;
                    // otherwise the fetch's own flag is passed on.
                    if( dmData == null || dmData.isEmpty() ){
                        callback.result(false);
                    }else {
                        callback.result(is_success);
                    }
                }
            }
        });
    }

    /**
     * Turns the JSON array text into items with Gson, one per element, and sorts them by getIndex
     * ascending, which fixes the column order of every table row. On JSONException the stack trace
     * is printed and the items read so far are returned unsorted, so the result can be empty but
     * never null.
     */
    private ArrayList<DMReportSortInfoItem> getDmReportSortInfoItemList(String sortInfoString) {

        ArrayList<DMReportSortInfoItem> dmReportSortInfoItemList = new ArrayList<>();

        try {

            // 使用JSONArray解析JSON数组
            JSONArray jsonArray = new JSONArray(sortInfoString);

            if( jsonArray.length() == 0 ){
                return dmReportSortInfoItemList;
            }

            // 遍历JSONArray中的每个对象，并添加到列表中
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // 使用Gson将JSONObject转换为DMReportSortInfoItem对象
                DMReportSortInfoItem dmTemplateLookupItem = new Gson().fromJson(jsonObject.toString(), DMReportSortInfoItem.class);
                dmReportSortInfoItemList.add(dmTemplateLookupItem);
            }

            Collections.sort(dmReportSortInfoItemList, new Comparator<DMReportSortInfoItem>() {
                @Override
                public int compare(DMReportSortInfoItem obj1, DMReportSortInfoItem obj2) {
                    // 升序排列，直接比较 index 的整数值
                    return Integer.valueOf(obj1.getIndex()).compareTo(Integer.valueOf(obj2.getIndex()));
                }
            });

        } catch (JSONException e) {
            // JSON解析异常
            e.printStackTrace();
        }

        return dmReportSortInfoItemList;
    }

    /**
     * Declares JSONException; getData catches it together with any runtime exception from the
     * substring calls.
     */
    private void parseDmReport(ArrayList<DMReportSortInfoItem> dmReportSortInfoItemList, List<PtReportItem> ptReportItems) throws JSONException {

        // 按日期分组存放资料
        HashMap<String, List<PtReportItem>> ptReportItemMap = new HashMap<>();
        for (PtReportItem ptReportItem : ptReportItems) {
            // checkTime must start with eight digits in year-month-day order; for example
            // "12345678…" becomes the key "1234/56/78". Zero-padded keys of this shape sort as
            // strings in date order, which the reverse sort below relies on.
            String checkTime = ptReportItem.getCheckTime().substring(0, 8);
            String date = checkTime.substring(0, 4) + "/" + checkTime.substring(4, 6) + "/" + checkTime.substring(6, 8);
            List<PtReportItem> ptReportItemList = ptReportItemMap.get(date);
            if (ptReportItemList == null) {
                ptReportItemList = new ArrayList<>();
            }
            ptReportItemList.add(ptReportItem);
            ptReportItemMap.put(date, ptReportItemList);
        }

        // Union of every column's codes: a code reported on a day is kept only if some column asks
        // for it.
        HashSet<String> filterSet = new HashSet<>();
        for (DMReportSortInfoItem dmReportSortInfoItem : dmReportSortInfoItemList) {
            filterSet.addAll(dmReportSortInfoItem.getFilterList());
        }

        JSONObject jsonObject = new JSONObject();
        for (String dateString : ptReportItemMap.keySet()) {
            List<PtReportItem> ptReportItemList = ptReportItemMap.get(dateString);
            if (ptReportItemList == null)
                continue;

            JSONObject jsonObjectPerDay = new JSONObject();
            for (PtReportItem ptReportItem : ptReportItemList) {
                String code = ptReportItem.getCode();
                String value = ptReportItem.getValue();

                if( filterSet.contains(code) ) {
                    // If the same code appears twice on one day, the later item in ptReportItems
                    // overwrites the earlier value.
                    jsonObjectPerDay.put(code, value);
                }
            }
            if( jsonObjectPerDay.length() != 0 ) {
                jsonObject.put(dateString, jsonObjectPerDay);
            }
        }

        // With no matching values at all the method returns before building any rows, leaving
        // dmData untouched.
        if( jsonObject.length() == 0 ){
            return;
        }

        // 建立 JSONArray
        JSONArray jsonArray = new JSONArray();

        JSONArray jsonArrayTitle = new JSONArray();
        JSONObject jsonObjectTitle = new JSONObject();
        // Header cells use color "0"; value cells start at "1" and become "2" when out of range or
        // not numeric.
        jsonObjectTitle.put("value", "項\t目");
        jsonObjectTitle.put("color", "0");
        jsonArrayTitle.put(jsonObjectTitle);

        for (DMReportSortInfoItem dmReportSortInfoItem : dmReportSortInfoItemList) {
            JSONObject jsonObjectBody = new JSONObject();
            jsonObjectBody.put("value", dmReportSortInfoItem.getTitle());
            jsonObjectBody.put("color", "0");
            jsonArrayTitle.put(jsonObjectBody);
        }

        jsonArray.put(jsonArrayTitle);

        // 治療目標
        JSONArray jsonArrayTarget = new JSONArray();
        JSONObject jsonObjectTarget = new JSONObject();
        jsonObjectTarget.put("value", "治\t療\n目\t標");
        jsonObjectTarget.put("color", "0");
        jsonArrayTarget.put(jsonObjectTarget);

        for (DMReportSortInfoItem dmReportSortInfoItem : dmReportSortInfoItemList) {
            JSONObject jsonObjectBody = new JSONObject();
            // The second row lists each column's target text in the same order as the titles.
            jsonObjectBody.put("value", dmReportSortInfoItem.getTargetValue());
            jsonObjectBody.put("color", "0");
            jsonArrayTarget.put(jsonObjectBody);
        }

        jsonArray.put(jsonArrayTarget);

        ArrayList<String> keyArray = new ArrayList<>();
        for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
            keyArray.add(it.next());
        }

        // Reverse string order puts the newest day first, since the keys are yyyy/MM/dd.
        Collections.sort(keyArray, Collections.reverseOrder());

        for (String key : keyArray) {
            // date
            JSONObject valueJsonObject = jsonObject.getJSONObject(key);

            // 没东西的话跳出
            if( !valueJsonObject.keys().hasNext() ){
                continue;
            }

            JSONArray jsonArrayBody = new JSONArray();

            JSONObject jsonObjectBody = new JSONObject();
            jsonObjectBody.put("value", key);
            jsonObjectBody.put("color", "0");
            jsonArrayBody.put(jsonObjectBody);

            for (DMReportSortInfoItem dmReportSortInfoItem : dmReportSortInfoItemList) {

                // Each column gets exactly one cell per day row, left empty with color "1" when
                // none of its codes has a value that day, so every row has one cell more than
                // there are columns.
                jsonObjectBody = new JSONObject();
                jsonObjectBody.put("value", "");
                jsonObjectBody.put("color", "1");

                // Codes are tried in filter-list order, and the first usable value ends the loop.
                // The special text value is stored, but the loop goes on, so a later code with a
                // value replaces it.
                for (String filter : dmReportSortInfoItem.getFilterList()) {

                    String value;
                    // isNull is true both when the code is missing for this day and when its value
                    // is JSON null.
                    if (valueJsonObject.isNull(filter)) {
                        value = "";
                    } else {
                        value = valueJsonObject.getString(filter);
                    }

                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }

                    if (value.equals("無法計算")) {
                        jsonObjectBody.put("value", value);
                        jsonObjectBody.put("color", "1");
                        continue;
                    }

                    jsonObjectBody.put("value", value);
                    try {
                        double valueDouble = Double.parseDouble(value);
                        double geValue = Double.parseDouble(dmReportSortInfoItem.getGeValue());
                        double leValue = Double.parseDouble(dmReportSortInfoItem.getLeValue());

                        int geResult = Double.compare(valueDouble, geValue);
                        int leResult = Double.compare(valueDouble, leValue);

                        // A value below getGeValue or above getLeValue is marked "2", and the
                        // bounds themselves count as in range. With bounds 4 and 7, the value 8.2
                        // gives leResult 1 and color "2", while 7 gives 0 and color "1".
                        if (geResult == -1 || leResult == 1) {
                            jsonObjectBody.put("color", "2");
                        } else {
                            jsonObjectBody.put("color", "1");
                        }
                    } catch (NumberFormatException e) {
                        jsonObjectBody.put("color", "2");
                    }

                    break;
                }

                jsonArrayBody.put(jsonObjectBody);
            }

            jsonArray.put(jsonArrayBody);
        }

        dmData = jsonArray.toString();
    }

    public String getDmData() {
        return dmData;
    }

    public interface Callback {
        public void result(boolean is_success);
    }
}
