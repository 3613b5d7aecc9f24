/*
 * Keeps appointment reminders (ClinicItem) in SharedPreferences under "remindList", one
 * toRemindString line per item, and mirrors each one in a local AlarmManager alarm and a remote
 * add or delete request. remindListReader, run by the constructor, loads every line containing
 * "#", fills in missing weekdays, drops past appointments, schedules alarms for the rest and
 * re-registers remote reminders whose stored token differs from the current one. It writes storage
 * back only if something changed. reloadRemindList reloads the list without any of those side
 * effects. Adding and removing keep the list, storage, alarm and remote record in step, and
 * removal matches items by toCheckString.
 */
package com.dradetor.mobile.register.common.libary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.dradetor.hospital.register.ansn.remind.RemindDataList;
import com.dradetor.hospital.register.ansn.remind.RemindDataSetup;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.task.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class RemindHelper {
	public AsyncTask<String, Void, Void> cancalRemoteNotification;
	public AsyncTask<String, Void, Void> createRemoteNotification;
	public AsyncTask<String, Void, Void> updatelRemoteNotification;

	private final Context context;
	private final String sharePreferencesName;
	private ArrayList<ClinicItem> allremind;
	private String pushID;
	private String newPushID;

	// //////////////////////////////////////////////////////////////////////////////////
	// public method
	// //////////////////////////////////////////////////////////////////////////////////

	public RemindHelper(String apushID, Context acontext,
			String aSharePreferencesName) {
		context = acontext;
		pushID = apushID;
		sharePreferencesName = aSharePreferencesName;
		// Loading here means constructing the helper schedules alarms and may send remote
		// re-registration requests.
		remindListReader();
	}

	public void reloadRemindList() {
		// A fresh list is built, so a list obtained earlier through getAllremind no longer tracks
		// this helper.
		allremind = new ArrayList<ClinicItem>();
		String somethingSaved = context.getSharedPreferences(sharePreferencesName,
				android.content.Context.MODE_PRIVATE).getString("remindList",
				"null");

		pushID = context.getSharedPreferences(sharePreferencesName,
				android.content.Context.MODE_PRIVATE).getString("token", "null");

		Log.d("sam", "Read from file:" + somethingSaved);

		// The "null" default, or any text ending in it, counts as nothing stored, leaving the list
		// empty.
		if (!somethingSaved.endsWith("null")) {
			String[] temp = somethingSaved.split("\n");
			for (int i = 0; i < temp.length; i++) {

				// skip lines that are not reminder records
				if (temp[i].indexOf("#") > -1) {
					allremind.add(new ClinicItem(temp[i], true));
				}
			}
		}
	}

	public void remindListReader() {
		allremind = new ArrayList<ClinicItem>();

		String somethingSaved = context.getSharedPreferences(sharePreferencesName,
				android.content.Context.MODE_PRIVATE).getString("remindList",
				"null");

		pushID = context.getSharedPreferences(sharePreferencesName,
				android.content.Context.MODE_PRIVATE).getString("token", "null");

		Log.d("sam", "Read from file:" + somethingSaved);

		if (!somethingSaved.endsWith("null")) {
			String[] temp = somethingSaved.split("\n");
			for (int i = 0; i < temp.length; i++) {

				// skip lines that are not reminder records
				if (temp[i].indexOf("#") > -1) {
					allremind.add(new ClinicItem(temp[i], true));
				}
			}
		}

		Calendar aCal = Calendar.getInstance(Locale.TAIWAN);
		// Day index on a scale where month times 1000 plus day stays below one million, e.g. month
		// 12 and day 31 give 12031, so the year part never overlaps.
		int today_index = aCal.get(Calendar.YEAR) * 1000 * 1000
				+ (aCal.get(Calendar.MONTH) + 1) * 1000 + aCal.get(Calendar.DATE);
		boolean modify = false;

		for (int i = 0; i < allremind.size(); i++) {
			ClinicItem item = allremind.get(i);

			// A weekday of 0 is treated as unset and is computed from a "year,month,day" string.
			if (item.getWeekday() == 0)
				item.setWeekday(AboutTimeClass.getWeekOfDay(String.format("%d,%d,%d",
						item.getYear(), item.getMonth(), item.getDay())));

			// Records with a register number of 0 or less stay in the list but are never pruned,
			// scheduled or re-registered.
			if (item.getRegisterNo() > 0)// skip invalid records
			{
				int year = item.getYear();
				if (year < 1000)
					year += 1911;
				// Built on the same scale as today_index, so the two compare directly as ints.
				int day_index = year * 1000 * 1000 + item.getMonth()
						* 1000 + item.getDay();
				// delete remind list
				if (day_index < today_index) {
					allremind.remove(i);
					// Step back after removing, so the element shifted into slot i is not skipped.
					i--;
					modify = true;
				}
				// day_index is unchanged after a removal, so at most one of the two branches runs,
				// and get(i) here is still this item.
				if (day_index >= today_index) {// create notification
					localNotificationCreate(allremind.get(i));

					// A null or "null" token means the item was never tied to a token, so it is
					// not re-registered.
					if ((item.getTokenString() != null && !item.getTokenString()
							.equals("null")) && !item.getTokenString().equals(pushID)) {
						// push token changed: re-register the remote reminder
						Log.d("sam", "pushID is changed, old is " + item.getTokenString()
								+ "new is " + pushID);
						// The delete request is built before the token is replaced, so it
						// describes the item as it was registered; swapping these calls would
						// change what is sent for deletion.
						remoteRemindListRemove(item);
						item.setTokenString(pushID);
						remoteRemindListAdd(item);
						modify = true;
					}
				}
			}

		}
		// Storage is written only when items were pruned or re-tokenized.
		if (modify)
			remindListWriter();
		

	}

	public void remindListWriter() {
		StringBuilder stb = new StringBuilder();
		for (int i = 0; i < allremind.size(); i++) {
			// Each line must contain "#" to be read back, because the reader drops lines without
			// one.
			stb.append(allremind.get(i).toRemindString()).append("\n");
		}
		context.getSharedPreferences(sharePreferencesName,
				android.content.Context.MODE_PRIVATE).edit()
				.putString("remindList", stb.toString()).commit();
	}

	public boolean remindListAdd(ClinicItem item) {
		// The current token is stamped before saving, so both the stored line and the remote
		// request carry it.
		item.setTokenString(pushID);
		allremind.add(item);
		remindListWriter();
		localNotificationCreate(item);
		remoteRemindListAdd(item);
		return true;
	}

	public boolean remindListAdd(Context _context, ClinicItem item) {
		this.remindListAdd(item);
		((RemindDataSetup) _context).returnSelectPage();

		return true;
	}

	public void remoteRemindListAdd(ClinicItem item) {
		int year = item.getYear();
		if (year < 1000)
			year += 1911;
		String[] args = new String[3];
		// Key is the zero-padded YYYYMMDD plus the unpadded time slot; the year has already been
		// moved off the ROC calendar if it was below 1000.
		args[0] = String.format("%04d%02d%02d%d", year, item.getMonth(),
				item.getDay(), item.getTime());
		args[1] = item.toRemoteString();
		args[2] = CommandPool.UnitEName[item.getClinidID()]; // Unit EName
		// Fire-and-forget; the result is only logged by the task.
		new CreateRemoteNotification().execute(args);
	}

	public boolean remindListRemove(ClinicItem item) {

		for (int i = 0; i < allremind.size(); i++) {
			// Comparing toCheckString removes every stored entry that matches, including
			// duplicates.
			if ((item.toCheckString().equals(allremind.get(i).toCheckString()))) {
				allremind.remove(i);
				i--;
			}
		}
		// The alarm and the remote record are cancelled using the caller's item, so it must carry
		// the same local ID and fields as the stored one.
		localNotificationRemove(item);
		remoteRemindListRemove(item);
		remindListWriter();
		return true;
	}

	public boolean remindListRemove(RemindDataList Object, ClinicItem item) {
		for (int i = 0; i < allremind.size(); i++) {
			if ((item.toCheckString().equals(allremind.get(i).toCheckString()))) {
				allremind.remove(i);
				i--;
			}
		}
		localNotificationRemove(item);
		remoteRemindListRemove(item);
		remindListWriter();
		// The list is saved before the callback, so addNewItem sees the updated state.
		Object.addNewItem();

		return true;
	}

	public void remoteRemindListRemove(ClinicItem vo) {
		int year = vo.getYear();
		if (year < 1000)
			year += 1911;
		String key = String.format("%04d%02d%02d%d", year, vo.getMonth(),
				vo.getDay(), vo.getTime());
		new cancalRemoteNotification().execute(key, vo.toRemoteString(),
				CommandPool.UnitEName[vo.getClinidID()]);

	}

	public boolean onLIneBookingRemove(String unitEN, int id) {
		return true;
	}

	public boolean localNotificationCreate(ClinicItem item) {
		int year = item.getYear(), month = item.getMonth() - 1, day = item.getDay();

		// reminder hour for each time slot
		int[] _time = { 7, 12, 17 };
		if (year < 1000)
			year += 1911;

		Calendar aCal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
		aCal.set(Calendar.YEAR, year);
		aCal.set(Calendar.MONTH, month);
		aCal.set(Calendar.DATE, day);
		// getTime() must be 0, 1 or 2, e.g. slot 1 gives a 12:00 alarm; any other value overflows
		// the array.
		aCal.set(Calendar.HOUR_OF_DAY, _time[item.getTime()]);

		aCal.set(Calendar.MINUTE, 0);
		aCal.set(Calendar.SECOND, 0);

		// Month and day are shown as stored (1-based); the message goes to the receiver as the
		// notification text.
		String message = String.format("提醒您今日(%d/%d)預約掛號的資訊為%s%s醫生，就診號為%d",
				item.getMonth(), item.getDay(), item.getDeptName(), item.getDocName(),
				item.getRegisterNo(), item.getRemindTime());

		Calendar today = Calendar
				.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
		// Appointments whose slot hour has already passed get no alarm.
		if (aCal.getTimeInMillis() > today.getTimeInMillis()) {
			Intent i = new Intent(this.context, AlarmReceiver.class);
			i.putExtra("notification content", message);
			PendingIntent p;
			// From Android 12 the PendingIntent is created mutable; older versions use one-shot
			// immutable. localNotificationRemove follows the same branch so the flags match.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) 
				p = PendingIntent.getBroadcast(this.context, item.toLocalRemindID(),
					i, PendingIntent.FLAG_MUTABLE);
			else
				p = PendingIntent.getBroadcast(this.context, item.toLocalRemindID(),
						i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			android.app.AlarmManager alarmManager = (android.app.AlarmManager) this.context
					.getSystemService(Context.ALARM_SERVICE);
			// set alarm once
			alarmManager.set(android.app.AlarmManager.RTC_WAKEUP, aCal.getTimeInMillis(),
					p);

		}

		return true;
	}

	public boolean localNotificationRemove(ClinicItem item) {
		// The message does not affect matching; the request code and receiver decide which alarm
		// cancel() removes.
		String message = String.format("提醒您今日(%d/%d)預約掛號的資訊為%s%s醫生，就診號為%d",
				item.getMonth(), item.getDay(), item.getDeptName(), item.getDocName(),
				item.getRegisterNo());
		Intent i = new Intent(this.context, AlarmReceiver.class);
		i.putExtra("notification content", message);
		PendingIntent p;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) 
			p = PendingIntent.getBroadcast(this.context, item.toLocalRemindID(), i,
				PendingIntent.FLAG_MUTABLE);
		else
			p = PendingIntent.getBroadcast(this.context, item.toLocalRemindID(), i,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		android.app.AlarmManager alarmManager = (android.app.AlarmManager) this.context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(p);
		return true;
	}

	public void nslog(String str) {
		if (str == null) {
			Log.d(this.getClass().getSimpleName(), "Get null string");
			return;
		} else
			Log.d(this.getClass().getSimpleName(), str);
	}

	public class CreateRemoteNotification extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... value) {
			String url = String.format(
					"https://clinic-service.example/%s/getUserRemindList", value[2]);
			TaskParams arg = new TaskParams();
			arg.setUrlString(url);
			arg.setTag(101);
			arg.getParams().put("key", value[0]);
			arg.getParams().put("method", "addRemind");
			arg.getParams().put("token", value[1]);
			try {
				// Exceptions are swallowed; a failed add is not retried and the local reminder
				// stays.
				TaskReturn result = NetworkHelper.post(arg);
				nslog(String.valueOf(result.getResponseCode()));
				if (result.getResponseCode() == 200) {
					nslog(result.getResponseMessage());
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		public void onPreExecute() {
		}
	}

	public class cancalRemoteNotification extends
			AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... value) {
			String url = String.format(
					"https://clinic-service.example/%s/getUserRemindList", value[2]);
			TaskParams arg = new TaskParams();
			arg.setUrlString(url);
			arg.setTag(101);
			arg.getParams().put("key", value[0]);
			arg.getParams().put("method", "deleteRemind");
			arg.getParams().put("token", value[1]);
			try {
				TaskReturn result = NetworkHelper.post(arg);
				nslog(String.valueOf(result.getResponseCode()));
				if (result.getResponseCode() == 200) {
					nslog(result.getResponseMessage());
				}
			} catch (Exception e) {
				// A failed delete is only logged; the local list has already been updated by the
				// caller.
				Log.e(this.getClass().getSimpleName(), "deleteRemind request failed", e);
			}
			return null;
		}

		@Override
		public void onPreExecute() {
		}
	}

	public String getPushID() {
		return pushID;
	}

	public void setPushID(String pushID) {
		this.pushID = pushID;
	}

	public ArrayList<ClinicItem> getAllremind() {
		return allremind;
	}

	public void setAllremind(ArrayList<ClinicItem> allremind) {
		// Replaces the list without persisting it or scheduling alarms.
		this.allremind = allremind;
	}
}
