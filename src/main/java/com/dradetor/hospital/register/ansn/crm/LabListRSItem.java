/*
 * Holds one lab result as strings: the value and its lower and upper reference limits, built from
 * a PtReportItem or a JSON object. Both constructors store "0" for a missing limit. isShowRef
 * treats two "0" limits as no reference, and isInRange compares the value numerically against the
 * limits.
 */
package com.dradetor.hospital.register.ansn.crm;

import com.dradetor.mobile.register.common.libary.data.PtReportItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LabListRSItem {
	private String code;
	private String value;
	private String limitLower;
	private String limitUpper;
	private String isNromal;

	public LabListRSItem() {

	}

	public LabListRSItem(PtReportItem item) {
		this.code = item.getCode();
		this.value = item.getValue();
		this.limitLower = item.getNormalDown() == null ? "0" : item.getNormalDown();
		this.limitUpper = item.getNormalUpper() == null ? "0" : item.getNormalUpper();
		this.isNromal =item.getIsNormal().toLowerCase();
	}

	public LabListRSItem(JSONObject jsonobject) {
		try {
			if (!jsonobject.isNull("code")) {
				this.code = jsonobject.getString("code");
			}
			if (!jsonobject.isNull("value")) {
				this.value = jsonobject.getString("value");
			}
			if (!jsonobject.isNull("limitLower")) {
				// Formats a limit with at most three decimals and a dot separator, whatever the
				// device locale: 3.50 becomes 3.5 and 120.0 becomes 120.
				DecimalFormat D = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US));
				this.limitLower = D.format(jsonobject.getDouble("limitLower"));
			} else {
				this.limitLower = "0";
			}
			if (!jsonobject.isNull("limitUpper")) {
				DecimalFormat D = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US));
				this.limitUpper = D.format(jsonobject.getDouble("limitUpper"));
			} else {
				this.limitUpper = "0";
			}
			if (!jsonobject.isNull("isNromal")) {
				this.isNromal = jsonobject.getString("isNromal");
			}
		} catch (JSONException e) {
			// A parse failure, such as a non-numeric limit, stops reading, so later fields keep
			// their earlier values.
			e.printStackTrace();
		}
	}

	/**
	 * A reference is shown only when both limits are non-empty and not both "0". For example, "0"
	 * and "10" gives true, while "0" and "0" gives false.
	 */
	public boolean isShowRef() {
		if (this.limitLower != null && this.limitUpper != null && this.limitLower.length() != 0
				&& this.limitUpper.length() != 0) {
			return this.limitLower.equals("0") && this.limitUpper.equals("0") ? false : true;
		} else {
			return false;
		}
	}

	public boolean isInRange() {
		String limitLower = this.limitLower;
		String limitUpper = this.limitUpper;
		try {
			// A value within the limits, bounds included, counts as in range. With limits 3 and 7,
			// value 7 gives true and 7.5 gives false.
			int c1 = Double.compare(Double.parseDouble(this.value), Double.parseDouble(limitLower));
			int c2 = Double.compare(Double.parseDouble(this.value), Double.parseDouble(limitUpper));
			if (c1 != -1 && c2 != 1) {
				return true;
			}

			return false;
		} catch (NumberFormatException e) {

		} catch (NullPointerException e) {

		}

		// non-numeric values are treated as in range
		return true;
	}

	/**
	 * Joins the raw limit strings, e.g. "3.5~7".
	 */
	public String getRangeString() {
		return String.format(Locale.TAIWAN, "%s~%s", limitLower, limitUpper);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLimitLower() {
		if (limitLower == null) {
			return "";
		}
		return limitLower;
	}

	public String getIsNromal() {
		return isNromal;
	}

	public void setIsNromal(String isNromal) {
		this.isNromal = isNromal;
	}

	public void setLimitLower(String limitLower) {
		this.limitLower = limitLower;
	}

	public String getLimitUpper() {
		if (limitUpper == null) {
			return "";
		}
		return limitUpper;
	}

	public void setLimitUpper(String limitUpper) {
		this.limitUpper = limitUpper;
	}

}
