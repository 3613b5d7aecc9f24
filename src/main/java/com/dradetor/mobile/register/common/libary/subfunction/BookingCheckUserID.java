/*
 * Holds the state of a booking user-ID check (the calling context as callback target, the user
 * info, a session ID, an alert message and a list of result strings) and starts a GetStartPage
 * task as soon as it is built.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.task.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class BookingCheckUserID {
	
	GetInternetDataCallBack parentFunction;
	
	private ArrayList<String> backResult;
	
	private boolean isGetInternetData;
	
	private Context context;

	private String sessionID;
	
	private final UserInfo userInfo; 
	
	private String alertMessage;
	
	private final HashMap<String,String> paraHashMap = new HashMap<String,String>();
	
	public BookingCheckUserID(Context context,UserInfo userInfo){
		this.setContext(context);
		this.setGetInternetData(false);
		// The context passed in must implement GetInternetDataCallBack, or this cast throws
		// ClassCastException.
		this.parentFunction = (GetInternetDataCallBack)context;
		this.backResult = new ArrayList<String>();
		this.userInfo = userInfo;
		// Started last, after every field above has been assigned.
		new GetStartPage().execute();
	}
	
	private class GetStartPage extends AsyncTask<Void, Void, Void>{
		@Override
		public void onPreExecute(){
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}
	
	private class StartCheckUser extends AsyncTask<Void, Void, Void>{
		@Override
		public void onPreExecute(){
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}
	
	private class GetBasePage extends AsyncTask<Void, Void, Void>{
		@Override
		public void onPreExecute(){
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}

	private class GetStepA1Page extends AsyncTask<Void, Void, Void>{
		@Override
		public void onPreExecute(){
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
	}
	
	
	/**
	 * Returns the list object itself, so the caller's changes are seen here; setBackResult
	 * replaces it outright.
	 */
	public ArrayList<String> getBackResult() {
		return backResult;
	}
	
	public void setBackResult(ArrayList<String> backResult) {
		this.backResult = backResult;
	}
	
	/**
	 * Null strings are skipped; the log tag is the simple name of the runtime class.
	 */
	public void nslog(String string){
		if(string!=null){
			Log.d(this.getClass().getSimpleName() , string);
		}
	}

	public void setGetInternetData(boolean isGetInternetData) {
		this.isGetInternetData = isGetInternetData;
	}

	public boolean isGetInternetData() {
		return isGetInternetData;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
	
	
	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getAlertMessage() {
		return alertMessage;
	}

	public void setAlertMessage(String alertMessage) {
		this.alertMessage = alertMessage;
	}
	

}
