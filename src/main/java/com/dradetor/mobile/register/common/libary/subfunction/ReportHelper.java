/*
 * Turns one patient's lab results into two views in two asynchronous steps. getData first
 * downloads the lab-item file and loads it into RSCodeMaps, then fetches the results. parseReport
 * groups those results by date, orders them by code number, and replaces all three outputs
 * together at its end, so the getters are meaningful once the callback reports true. RSCodeMaps is
 * only ever added to, so a second getData on the same instance adds the new file's codes to those
 * already loaded.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import com.dradetor.hospital.register.ansn.crm.LabListDisplayRSItem;
import com.dradetor.hospital.register.ansn.crm.LabListItem;
import com.dradetor.hospital.register.ansn.crm.LabListRSCodeItem;
import com.dradetor.hospital.register.ansn.crm.LabListRSItem;
import com.dradetor.mobile.register.common.libary.data.PtReportItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one patient's lab report from the register gateway (GetPtReport), keeping only the codes
 * of the lab-item file (GetLabitemList). It holds the rows per date "yyyy/MM/dd" for ReportList
 * (a type 1 group title before each 1000-block of code numbers, then type 0 result rows) and the
 * history table for examination_history.html: rows of {"value","color"} cells, a header row
 * ["", "參考值", dates...], a row per group, then per code [desc, range, value per date].
 */
public class ReportHelper {

    /**
     * One map holds both kinds of line, group titles keyed by their number and lab codes keyed by
     * their code, so getGroup, getGroupTitle and the sorts all look up here.
     */
    private final HashMap<String, LabListRSCodeItem> RSCodeMaps = new HashMap<String, LabListRSCodeItem>();
    /**
     * Starts empty, which makes the callback report false when no parse has filled it.
     */
    private HashMap<String, ArrayList<LabListDisplayRSItem>> displayItemListByDate = new HashMap<String, ArrayList<LabListDisplayRSItem>>();
    private List<String> dateList = new ArrayList<String>();
    /**
     * Stays null until a parse finds at least one date.
     */
    private String historyData;

    public ReportHelper() {
    }

    /**
     * The callback gets true only when the fetch succeeded and at least one result has a code of
     * the lab-item file; a failed lab-item download ends at once with false.
     */
    public void getData(final int clinicIndex, final String chartNo, String labitemFileName, final Callback callback) {

        // The report is fetched only inside this callback, because parseReport filters and sorts
        // on the codes loaded from the file.
        new GetLabitemList().getData(labitemFileName, new GetLabitemList.Callback() {
            @Override
            public void getLabitemListDidFinish(boolean success, String filePath) {
                if (!success) {
                    if (callback != null) {
                        callback.result(false);
                    }
                    return;
                }
                parseLabListRSCodeToMap(filePath);

                GetPtReport.getData(clinicIndex, chartNo, new GetPtReport.Callback() {
                    @Override
                    public void result(boolean isSuccessful, List<PtReportItem> ptReportItems) {
                        if (isSuccessful) {
                            try {
                                // A parse error, such as a checkTime shorter than eight characters
                                // or a code number that is not an integer, is printed here. The
                                // fields then keep their earlier values, which are empty on a
                                // fresh instance, so the callback reports false.
                                parseReport(ptReportItems);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (callback != null) {
                            callback.result(isSuccessful && !displayItemListByDate.isEmpty());
                        }
                    }
                });
            }
        });
    }

    /**
     * Lines "number,desc" (group title, keyed by number) or "number,code,desc" (keyed by code), as
     * CRMHelper reads the same file.
     */
    private void parseLabListRSCodeToMap(String filePath) {
        // try-with-resources closes the reader. An IOException stops the reading with the map
        // partly filled, and getData still goes on to fetch the report.
        try (BufferedReader br = new BufferedReader(new FileReader(new File(filePath)))) {
            String line;
            while ((line = br.readLine()) != null) {
                // split drops trailing empty strings, so a line ending in a comma counts fewer
                // columns. A line with any count other than two or three, such as one whose
                // description holds a comma, is skipped.
                String[] values = line.split(",");
                LabListRSCodeItem labListRSCodeItem = new LabListRSCodeItem();
                if (values.length == 2) {
                    labListRSCodeItem.codeNubmer = values[0];
                    labListRSCodeItem.code = "";
                    labListRSCodeItem.codeDesc = values[1];
                    this.RSCodeMaps.put(labListRSCodeItem.codeNubmer, labListRSCodeItem);
                } else if (values.length == 3) {
                    labListRSCodeItem.codeNubmer = values[0];
                    labListRSCodeItem.code = values[1];
                    labListRSCodeItem.codeDesc = values[2];
                    this.RSCodeMaps.put(labListRSCodeItem.code, labListRSCodeItem);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void parseReport(List<PtReportItem> ptReportItems) throws JSONException {

        // 按日期分组：列表留下同日的每一筆，歷次表同日同代碼以後者為準
        HashMap<String, LabListItem> labListItemsMap = new HashMap<String, LabListItem>();
        HashMap<String, HashMap<String, LabListRSItem>> labAllMap = new HashMap<String, HashMap<String, LabListRSItem>>();
        ArrayList<String> codeList = new ArrayList<String>();
        for (PtReportItem ptReportItem : ptReportItems) {
            // Results whose code is not a key of the lab-item map are dropped before any grouping.
            if (this.RSCodeMaps.get(ptReportItem.getCode()) == null) {
                continue;
            }
            LabListRSItem labListRSItem = new LabListRSItem(ptReportItem);
            // yyyyMMdd becomes yyyy/MM/dd; because this form is fixed-width and zero-padded, text
            // order matches date order.
            String checkTime = ptReportItem.getCheckTime().substring(0, 8);
            String date = checkTime.substring(0, 4) + "/" + checkTime.substring(4, 6) + "/" + checkTime.substring(6, 8);
            LabListItem labListItem = labListItemsMap.get(date);
            if (labListItem == null) {
                labListItem = new LabListItem();
                labListItem.setClinic_date(date);
                labListItem.setRs(new ArrayList<LabListRSItem>());
                labListItemsMap.put(date, labListItem);
                // The history map is created together with the list entry, so labAllMap.get(date)
                // below never returns null.
                labAllMap.put(date, new HashMap<String, LabListRSItem>());
            }
            labListItem.getRs().add(labListRSItem);
            labAllMap.get(date).put(labListRSItem.getCode(), labListRSItem);
            // codeList gathers each distinct code once, in the order first seen until the sort
            // below.
            if (!codeList.contains(labListRSItem.getCode())) {
                codeList.add(labListRSItem.getCode());
            }
        }

        // 新的日期在前；代碼依檢驗項目檔的序號排列
        ArrayList<String> dates = new ArrayList<String>(labListItemsMap.keySet());
        // Reverse text order of the yyyy/MM/dd strings puts the newest date first.
        Collections.sort(dates, Collections.reverseOrder());
        Comparator<String> codeNumberOrder = new Comparator<String>() {
            @Override
            public int compare(String one, String other) {
                // Integer.compare avoids the overflow that subtracting the two numbers could
                // cause. A non-numeric code number throws here, and getData catches it.
                return Integer.compare(Integer.parseInt(RSCodeMaps.get(one).getCodeNubmer()),
                        Integer.parseInt(RSCodeMaps.get(other).getCodeNubmer()));
            }
        };
        Collections.sort(codeList, codeNumberOrder);

        HashMap<String, ArrayList<LabListDisplayRSItem>> displayMap = new HashMap<String, ArrayList<LabListDisplayRSItem>>();
        for (String date : dates) {
            ArrayList<LabListRSItem> customArray = labListItemsMap.get(date).getRs();
            // Collections.sort is stable, so results with the same code number keep their arrival
            // order within a date.
            Collections.sort(customArray, new Comparator<LabListRSItem>() {
                @Override
                public int compare(LabListRSItem one, LabListRSItem other) {
                    return codeNumberOrder.compare(one.getCode(), other.getCode());
                }
            });
            ArrayList<LabListDisplayRSItem> displayArray = new ArrayList<LabListDisplayRSItem>();
            // Starting from an empty group makes the first result always get a title row, since
            // getGroup never returns an empty string.
            String lastGroup = "";
            for (LabListRSItem lab : customArray) {
                String group = getGroup(lab.getCode());
                // Because the rows are sorted by code number, each thousand-block forms one run
                // and gets one title row. For example, codes numbered 1001, 1005 and 2003 get
                // title rows before the first and the third.
                if (!lastGroup.equals(group)) {
                    LabListDisplayRSItem multiDis = new LabListDisplayRSItem();
                    multiDis.setType(1);
                    multiDis.setTitle(getGroupTitle(group));
                    multiDis.setResultValue("");
                    displayArray.add(multiDis);
                }
                lastGroup = group;
                LabListDisplayRSItem labDis = new LabListDisplayRSItem();
                labDis.setType(0);
                labDis.setTitle(this.RSCodeMaps.get(lab.getCode()).getCodeDesc());
                labDis.setResultValue(lab.getValue());
                labDis.setShowRef(lab.isShowRef());
                labDis.setInRange(lab.isInRange());
                labDis.setRefValue(lab.getRangeString());
                displayArray.add(labDis);
            }
            displayMap.put(date, displayArray);
        }

        // 歷次檢驗表，與 CRMHelper.getLabAll 同格式
        JSONArray result = new JSONArray();
        JSONArray title = new JSONArray();
        // The header has a blank corner cell, then the reference column, then one column per date,
        // newest first.
        title.put(createRow("", "0"));
        title.put(createRow("參考值", "0"));
        for (String date : dates) {
            title.put(createRow(date, "0"));
        }
        result.put(title);

        String lastGroup = "";
        for (String code : codeList) {
            String group = getGroup(code);
            if (!lastGroup.equals(group)) {
                JSONArray sectionJsonArr = new JSONArray();
                sectionJsonArr.put(createRow(getGroupTitle(group), "0"));
                // dates.size() + 1 blank cells cover the reference column and every date, so a
                // group row is as wide as the header.
                for (int i = 0; i < dates.size() + 1; i++) {
                    sectionJsonArr.put(createRow("", "0"));
                }
                result.put(sectionJsonArr);
            }
            lastGroup = group;

            JSONArray labListRSItemJsonArr = new JSONArray();
            labListRSItemJsonArr.put(createRow(this.RSCodeMaps.get(code).getCodeDesc(), "0"));
            // Placeholder for the range column; it is overwritten by index below once the date
            // loop has found the range.
            labListRSItemJsonArr.put(createRow("", "0"));
            // As in getLabAll, the range shown is that of the last date (oldest) with a range.
            String labListRSItemRange = "";
            for (String date : dates) {
                LabListRSItem labListRSItem = labAllMap.get(date).get(code);
                if (labListRSItem == null) {
                    // A date without this code still gets a cell, which keeps every column aligned
                    // with the header.
                    labListRSItemJsonArr.put(createRow("", "1"));
                } else if (labListRSItem.isShowRef()) {
                    labListRSItemRange = labListRSItem.getRangeString();
                    labListRSItemJsonArr.put(createRow(labListRSItem.getValue(), labListRSItem.isInRange() ? "1" : "2"));
                } else {
                    labListRSItemJsonArr.put(createRow(labListRSItem.getValue(), "1"));
                }
            }
            // put with an index replaces the placeholder at position 1 instead of appending.
            labListRSItemJsonArr.put(1, createRow(labListRSItemRange, "0"));
            result.put(labListRSItemJsonArr);
        }

        // The three outputs are set together only after the whole parse, so a throw earlier leaves
        // the previous ones untouched.
        this.displayItemListByDate = displayMap;
        this.dateList = dates;
        // No result kept: no table, so ReportList shows its no-data alert.
        this.historyData = dates.isEmpty() ? null : result.toString();
    }

    /** The group of a code: its number rounded down to the thousand, e.g. 2003 gives "2000". */
    private String getGroup(String code) {
        // The result must match, as text, the number written in a two-column line, or
        // getGroupTitle finds no title.
        return String.valueOf(Integer.parseInt(this.RSCodeMaps.get(code).getCodeNubmer()) / 1000 * 1000);
    }

    private String getGroupTitle(String group) {
        LabListRSCodeItem groupItem = this.RSCodeMaps.get(group);
        // A group with no title line in the file gets a blank title rather than null.
        return groupItem == null ? "" : groupItem.getCodeDesc();
    }

    private JSONObject createRow(String value, String color) throws JSONException {
        JSONObject row = new JSONObject();
        row.put("value", value);
        row.put("color", color);
        return row;
    }

    public HashMap<String, ArrayList<LabListDisplayRSItem>> getDisplayItemListByDate() {
        // These getters return the fields themselves, not copies.
        return displayItemListByDate;
    }

    public List<String> getDateList() {
        return dateList;
    }

    public String getHistoryData() {
        return historyData;
    }

    public interface Callback {
        void result(boolean result);
    }
}
