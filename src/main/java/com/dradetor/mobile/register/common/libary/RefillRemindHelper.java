/*
 * Keeps a list of refill reminders in a private SharedPreferences entry, one serialized item per
 * line, and turns each item's start, warn and end days into one-shot AlarmManager alarms that fire
 * AlarmReceiver at 07:00 Taipei time. Building the helper runs refillRemindListReader, which loads
 * the list, drops items whose day index is before today and schedules alarms for the rest.
 * remindListAdd and remindListRemove keep the in-memory list, the stored text and the alarms in
 * step. Alarms are keyed by each day's local remind ID, so creation and removal must be given the
 * same RefillDayItem IDs. Nested AsyncTasks post add or delete requests to a remote reminder
 * service.
 */
package com.dradetor.mobile.register.common.libary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dradetor.hospital.register.ansn.refillremind.RefillRemindDataList;
import com.dradetor.hospital.register.ansn.remind.RemindDataSetup;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;
import com.dradetor.mobile.register.common.libary.data.RefillDayItem;
import com.dradetor.mobile.register.common.libary.data.RefillRemindItem;
import com.dradetor.mobile.register.common.libary.data.RefillTimesItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.task.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class RefillRemindHelper 
{
	private final Context 			context;
	private final String			sharePreferencesName;
	/**
	 * In-memory copy of the stored reminders; getAllremind returns this same list, so a caller's
	 * edits appear here and are saved by the next remindListWriter call.
	 */
	private ArrayList<RefillRemindItem>			allremind;

	/**
	 * Token stamped into items when they are added; the constructor sets it and then
	 * refillRemindListReader at once replaces it with the stored "token" value.
	 */
	private String			pushID;
	
	////////////////////////////////////////////////////////////////////////////////////
	// public method
	////////////////////////////////////////////////////////////////////////////////////
	public RefillRemindHelper(String apushID, Context acontext, String aSharePreferencesName )
	{
		context = acontext;
		pushID 	= apushID;
		sharePreferencesName = aSharePreferencesName;
		allremind	= new ArrayList<RefillRemindItem>();
		// Loading here means that constructing the helper re-schedules alarms for every stored
		// reminder that is still in the future.
		refillRemindListReader();
	}

	public void refillRemindListReader()
	{
		boolean modify = false;
		allremind.clear();		
		// A missing key yields the literal "null", which is split and parsed like any line; it
		// reaches the list only if the parsed item's clinic ID is not negative.
		String somethingSaved = context.getSharedPreferences(sharePreferencesName,
				android.content.Context.MODE_PRIVATE).getString("refillList", "null");

		pushID = context.getSharedPreferences(sharePreferencesName,
				android.content.Context.MODE_PRIVATE).getString("token", "null");

		Log.d("sam", "Read from file:" + somethingSaved);

		String[] temp = somethingSaved.split("\n");
		for (int i = 0; i < temp.length; i++) 
		{
			RefillRemindItem item = new RefillRemindItem(temp[i]);
			// A negative clinic ID marks a line that did not parse as a reminder, including empty
			// or placeholder lines.
			if (item.getClinicID() > -1) 
				allremind.add(item);
		}
		
		Calendar aCal = Calendar.getInstance(Locale.TAIWAN);
		// Builds a YYYYMMDD number so that dates compare as plain ints: month times 100 plus day
		// is at most 1231, which stays below 10000 and never carries into the year digits.
		int today_index = aCal.get(Calendar.YEAR) * 10000 + (aCal.get(Calendar.MONTH) + 1) * 100 + aCal.get(Calendar.DATE);

		for (int i = 0; i < allremind.size(); i++) 
		{
			RefillRemindItem item = allremind.get(i);
			//delete remind list
			if(item.getDayIndex() < today_index)
			{
				allremind.remove(i);
				// Step back after removing, because the next element has shifted into slot i and
				// would otherwise be skipped.
				i--;
				modify = true;
			}
			else//create notification
			{
				// Each refill period schedules three alarms; localNotificationCreate quietly skips
				// any day whose 07:00 has already passed.
				for(RefillTimesItem refill:item.getRefillRemindDay())
				{//notification create
					localNotificationCreate(refill.getStartDay(), item.getClinicID(),item.getDeptName());
					localNotificationCreate(refill.getWarnDay(), item.getClinicID(),item.getDeptName());
					localNotificationCreate(refill.getEndDay(), item.getClinicID(),item.getDeptName());
				}		
			}		
		}

		// Storage is rewritten only when expired items were pruned, so a plain load does not touch
		// the preferences file.
		if(modify)
			remindListWriter();

	}

	public void remindListWriter()
	{
		StringBuilder stb = new StringBuilder();
		for (int i = 0; i < allremind.size(); i++) 
		{
			// Items are written with toString, one per line, because the reader splits on "\n"; a
			// serialized item must therefore contain no newline.
			stb.append(allremind.get(i).toString()).append("\n");
		}
		// commit() writes synchronously, so the new list is on disk before the caller schedules
		// alarms.
		context.getSharedPreferences(sharePreferencesName, android.content.Context.MODE_PRIVATE).edit()
		.putString("refillList", stb.toString()).commit();
	}

	public boolean remindListAdd(RefillRemindItem item)
	{
		// The current token is set before the item is saved, so the stored line carries it.
		item.setTokenString(pushID);
		allremind.add(item);
		remindListWriter();
		for(RefillTimesItem refill:item.getRefillRemindDay())
		{//notification create
			localNotificationCreate(refill.getStartDay(), item.getClinicID(),item.getDeptName());
			localNotificationCreate(refill.getWarnDay(), item.getClinicID(),item.getDeptName());
			localNotificationCreate(refill.getEndDay(), item.getClinicID(),item.getDeptName());
		}
		return true;  
	} 
	
	public boolean remindListAdd(Context _context,RefillRemindItem item)
	{     
		this.remindListAdd(item);
		((RemindDataSetup) _context).returnSelectPage();
		return true;  
	}
	
	public void remoteRemindListAdd(RefillRemindItem item)
	{
	}

	public boolean remindListRemove(RefillRemindItem item)
	{
		for(int i = 0; i < allremind.size(); i++ )
		{
			// Items are matched by their serialized text, so every stored duplicate of the same
			// reminder is removed, not just the first.
			if(item.toString().equals(allremind.get(i).toString()))
			{
				allremind.remove(i);
				i--;
			}
		}
		// This overload cancels the alarms but does not rewrite storage, so the removal persists
		// only when remindListWriter is called later.
		for(RefillTimesItem refill:item.getRefillRemindDay())
		{
			localNotificationRemove(refill.getStartDay());
			localNotificationRemove(refill.getWarnDay());
			localNotificationRemove(refill.getEndDay());
		}
		return true;  
	}
	
	public boolean remindListRemove(RefillRemindDataList Object,RefillRemindItem item)
	{
		for(int i = 0; i < allremind.size(); i++ )
		{
			if(item.toString().equals(allremind.get(i).toString()))
			{
				allremind.remove(i);
				i--;
			}
		}
		for(RefillTimesItem refill:item.getRefillRemindDay())
		{
			localNotificationRemove(refill.getStartDay());
			localNotificationRemove(refill.getWarnDay());
			localNotificationRemove(refill.getEndDay());
		}
		// The list is saved before the callback, so addNewItem sees the updated stored state.
		remindListWriter();
		Object.addNewItem();
		return true;  
	}

	public void remoteRemindListRemove(ClinicItem vo)
	{
		int year = vo.getYear();
		// A year below 1000 is taken as an ROC year and shifted to the Gregorian calendar, e.g.
		// 112 becomes 2023.
		if(year<1000)
			year += 1911;
		// The key is the zero-padded YYYYMMDD followed by the unpadded time-slot number, e.g.
		// month 5 is written as 05.
		String key = String.format("%04d%02d%02d%d",year ,vo.getMonth(),vo.getDay(),vo.getTime());
		// The three task arguments are the key, the item's remote string used as the token, and
		// the unit's English name, indexed by clinic ID.
		new cancalRemoteNotification().execute(key, vo.toRemoteString() , CommandPool.UnitEName[vo.getClinidID()]);
	}

	public boolean onLIneBookingRemove(String unitEN, int id)
	{
		return true;
	} 


	public boolean localNotificationCreate(RefillDayItem remindItem, int ClinicID,String deptName)
	{
		AlarmManager alarmManager;
		Calendar c,today;
		c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));

		c.set(Calendar.YEAR, remindItem.getYear());
		// Calendar months are zero-based, so the stored 1–12 month is shifted down by one.
		c.set(Calendar.MONTH, remindItem.getMonth() - 1);
		c.set(Calendar.DATE, remindItem.getDay());
		c.set(Calendar.HOUR_OF_DAY, 7);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);


		// The text combines the unit name looked up by clinic ID, the department and the day
		// item's own message.
		String message = String.format("提醒您，您在%s%s的慢箋領藥%s",CommandPool.UnitName[ClinicID],deptName,remindItem.getMessage());
		today = Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
		// only schedule reminders that are still in the future
		if(c.getTimeInMillis() > today.getTimeInMillis())
		{
			Intent i =  new Intent(this.context,AlarmReceiver.class);
			i.putExtra("notification content", message);

			// The request code is the day's local remind ID; localNotificationRemove must rebuild
			// the same code to cancel this alarm.
			PendingIntent p = PendingIntent.getBroadcast(this.context, remindItem.getLocalRemindID(),i,PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE);

			alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
			//set alarm once
			alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),p);
		}

		return true;  
	}

	public boolean localNotificationRemove(RefillDayItem remindItem)
	{
		Intent i =  new Intent(this.context,AlarmReceiver.class);
		// Extras are not part of PendingIntent matching, so this intent, which has no message,
		// still matches the alarm created with the same request code and receiver.
		PendingIntent p = PendingIntent.getBroadcast(this.context, remindItem.getLocalRemindID(),i,PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(p);
		return true;  
	}

	public void nslog(String str)
	{
		// Log.d is not given a null message; a placeholder line is logged instead.
		if(str == null)
		{ 
			Log.d(this.getClass().getSimpleName(), "Get null string");
			return;
		}
		else
			Log.d(this.getClass().getSimpleName(), str);
	}

	public class CreateRemoteNotification extends AsyncTask<String,Void,Void> { 
		@Override
		protected Void doInBackground(String... value)
		{
			// value[2] is the unit path segment, value[0] the reminder key and value[1] the token;
			// tag 101 is passed through to NetworkHelper.
			String url = String.format("https://clinic-service.example/%s/getUserRemindList", value[2]);
			TaskParams arg = new TaskParams();  
			arg.setUrlString(url);
			arg.setTag(101);
			arg.getParams().put("key",value[0]);
			arg.getParams().put("method", "addRemind");
			arg.getParams().put("token", value[1]);
			try 
			{   
				// Any network or parsing exception is swallowed, so a failed add leaves only the
				// local reminder in place.
				TaskReturn result = NetworkHelper.post(arg);
				nslog(String.valueOf(result.getResponseCode()));
				if(result.getResponseCode() == 200)
				{
					nslog(result.getResponseMessage());
				}
			}
			catch (Exception e) {
			}
			return null;
		}

		@Override
		public void onPreExecute() 
		{
		}
	}

	public class cancalRemoteNotification extends AsyncTask<String,Void,Void> { 
		@Override
		protected Void doInBackground(String... value)
		{
			String url = String.format("https://clinic-service.example/%s/getUserRemindList", value[2]);
			TaskParams arg = new TaskParams();  
			arg.setUrlString(url);
			arg.setTag(101);
			arg.getParams().put("key",value[0]);
			arg.getParams().put("method", "deleteRemind");
			arg.getParams().put("token", value[1]);
			try 
			{   
				TaskReturn result = NetworkHelper.post(arg);
				nslog(String.valueOf(result.getResponseCode()));
				if(result.getResponseCode() == 200)
				{
					nslog(result.getResponseMessage());
				}
			}
			catch (Exception e) {
				// A failed delete is logged with its stack trace and otherwise ignored, so the
				// local list does not depend on the remote outcome.
				Log.e(this.getClass().getSimpleName(), "deleteRemind request failed", e);
			}
			return null;
		}

		@Override
		public void onPreExecute() 
		{
		}
	}

	public String getPushID() {
		return pushID;
	}

	public void setPushID(String pushID) {
		this.pushID = pushID;
	}

	public ArrayList<RefillRemindItem> getAllremind() {
		return allremind;
	}

	/**
	 * Replaces the list without reading or writing storage and without scheduling alarms.
	 */
	public void setAllremind(ArrayList<RefillRemindItem> allremind) {
		this.allremind = allremind;
	}
	
	
}
