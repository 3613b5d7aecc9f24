/*
 * Drives a hospital's ASP.NET booking web site by scraping its HTML: each step is an AsyncTask
 * that gets or posts a page, cuts the hidden form fields (__VIEWSTATE, __EVENTVALIDATION,
 * __VIEWSTATEGENERATOR) out of the response with string splits, stores them in paraHashMap for the
 * next request, and starts the next task from inside its own doInBackground. Booking runs
 * getVideoCode → StartUP → Get302Redirect → GetRedirect302Page → GetInputAndVideoCode_302 →
 * GetInputAndVideoCode, after which startToOnLineBookinDataInput posts the patient data through
 * StepConformbooking. Listing and cancelling run startGetBookingLiss_VideoCode on the login page,
 * then startGetBookingList → GetBookingList, then startCancalBooking. The tasks share sessionID,
 * refererUrl, postUrl and paraHashMap, so each flow must run in order on one instance. Outcomes
 * reach the Context, cast to GetInternetDataCallBack, either as numeric codes or as Bundles keyed
 * by "Intent.Flag".
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.ClinicItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.task.AsyncTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class OnLineBookingHelper {
	
	private final boolean isHaveKey;
	private Context context;
	/**
	 * The appointment being booked. StartUP, GetRedirect302Page and StepConformbooking read it,
	 * and the result parsers write register and remind numbers into it, so it must be set
	 * (getVideoCode does this) before those tasks run.
	 */
	private ClinicItem bookingItem;
	
	/**
	 * Target of the next POST. Get302Redirect and GetInputAndVideoCode_302 take it from a 302
	 * response as a path, while GetInputAndVideoCode and StartGetBookingList_VideoCode set it to a
	 * full page address.
	 */
	private String postUrl;
	/**
	 * Sent as the Referer header. Each step that loads a page moves it to that page, so the
	 * following post appears to come from there.
	 */
	private String refererUrl;
	/**
	 * Cookie string sent with the requests. It starts as "" and is replaced whenever a step takes
	 * a cookie from a response.
	 */
	private String sessionID;
	
	private boolean isGetInternetData;
	
	private final ArrayList<String> para = new ArrayList<String>();
	private  String key;
	private int type;
	/**
	 * Text for the user, read through getAlertMessage after the host receives code 10131, 10132 or
	 * 10135.
	 */
	private String alertMessage;
	private  ArrayList<String> result=new ArrayList<String>();
	/**
	 * Text scraped from the REG_NUM span by GetInputAndVideoCode; it is readable once code 10122
	 * has been sent.
	 */
	private String nowBookingUserCountMessage;
	private int delayTimes;
	
	private boolean isAnsn11;
	
	private ArrayList<ClinicItem> cancalItems;
	private UserInfo userInfo;
	
	/**
	 * Appointments parsed by GetBookingList or StartCancalBookingJob. Both clear it before
	 * parsing, and GetBookingList then swaps in a new filtered list.
	 */
	private ArrayList<ClinicItem> backResult;
	
    /**
     * Receives every outcome. It is taken from the Context, which must implement
     * GetInternetDataCallBack or the cast throws ClassCastException.
     */
    GetInternetDataCallBack parentFunction;
	
	/**
	 * Form fields for the next request. Most steps clear it and refill it from the last page's
	 * hidden fields, while startGetBookingList, startToOnLineBookinDataInput and
	 * startCancalBooking add to what is already there, so their order matters.
	 */
	HashMap<String,String>paraHashMap=new HashMap<String,String>();
	/**
	 * Second field set, for the new-user form's partial postback; analysisBookingFeedback and
	 * startCreateNewUser fill it.
	 */
	HashMap<String,String>paraHashMap2=new HashMap<String,String>();
	
	/**
	 * Selects between site variants. In GetBookingList it indexes a two-entry array of record
	 * lengths, so only 0 and 1 parse; 0 also changes how the remind time and REG_NUM are read.
	 */
	private int clinicID;
	/**
	 * Starts with an empty cookie string, so the first Cookie header is never null, and with an
	 * empty result list.
	 */
	public OnLineBookingHelper(Context context,int clinicID){
		setContext(context);
		setGetInternetData(false);
		isHaveKey=false;
		this.clinicID=clinicID;
		this.sessionID="";
		this.parentFunction=(GetInternetDataCallBack) context;
		this.backResult=new ArrayList<ClinicItem>();
	}
	
	/**
	 * GetBookingList assigns a new list to backResult after filtering, so a reference fetched
	 * before that keeps the old, unfiltered contents.
	 */
	public ArrayList<ClinicItem> getBackResult() {
		return backResult;
	}


	public void setBackResult(ArrayList<ClinicItem> backResult) {
		this.backResult = backResult;
	}


	/**
	 * Entry to the booking flow. It records the item and clinic, then StartUP loads the
	 * department's doctor list and the chain runs on to the data-input page, ending with code
	 * 10122 on success.
	 */
	public void getVideoCode(ClinicItem item,int clinicID){
		this.clinicID=clinicID;
		this.bookingItem=item;
		type=1;
		new StartUP().execute();
	}
	
	/**
	 * Must follow a successful GetBookingList on this instance. It reuses postUrl, refererUrl,
	 * sessionID and the view state and button fields that task left in paraHashMap.
	 */
	public void startCancalBooking(Context context,ArrayList<ClinicItem> items){
		setContext(context);
		this.parentFunction=(GetInternetDataCallBack)context;
		this.cancalItems=items;
		new StartCancalBookingJob().execute();
	}
	
	/**
	 * Copies the caller's login fields over the hidden fields left by
	 * StartGetBookingList_VideoCode (equal keys are overwritten) and adopts the given cookie.
	 * GetBookingList then posts the merged map to postUrl.
	 */
	public void startGetBookingList(Context context,HashMap<String,String> hp,boolean isAnsn11,String s){
		setContext(context);
		setGetInternetData(false);
		this.isAnsn11=isAnsn11;
		for(String str:hp.keySet())
		{
			paraHashMap.put(str, hp.get(str));
		}
		this.sessionID=s;
		this.parentFunction=(GetInternetDataCallBack)context;
		new GetBookingList().execute();
	}
	
	
	
	/**
	 * Same as the overload above, but keeps the sessionID already held, such as the one
	 * StartGetBookingList_VideoCode stored.
	 */
	public void startGetBookingList(Context context,HashMap<String,String> hp){
		setContext(context);
		setGetInternetData(false);
		for(String str:hp.keySet())
		{
			paraHashMap.put(str, hp.get(str));
		}
		this.parentFunction=(GetInternetDataCallBack)context;
		new GetBookingList().execute();
	}
	
	/**
	 * Starts the list flow by loading the login page; on success the host gets code 30062 with the
	 * cookie and the page address.
	 */
	public void startGetBookingLiss_VideoCode(Context context,boolean isAnsn11){
		setContext(context);
		this.isAnsn11=isAnsn11;
		this.parentFunction=(GetInternetDataCallBack)context;
		new StartGetBookingList_VideoCode().execute();
	}
	
	public void startGetBookingLiss_VideoCode(Context context){
		setContext(context);
		this.parentFunction=(GetInternetDataCallBack)context;
		new StartGetBookingList_VideoCode().execute();
	}
	
	/**
	 * Runs StartUP, which builds its address from bookingItem, so bookingItem must already be set.
	 */
	public void startGetBookingList(Context context){
		setContext(context);
		setGetInternetData(false);
		this.parentFunction=(GetInternetDataCallBack)context;
		
		type=2;
		new StartUP().execute();
	}
	
	/**
	 * Expects 11 colon-separated fields in this order: ID number, birth year, month, day, name,
	 * home area code, home phone, office area code, office phone, mobile, verification code.
	 * String.split drops trailing empty fields, so an empty last field leaves 10 entries, and
	 * strs[10] then throws on the caller's thread. The fields are added to the form state left by
	 * GetInputAndVideoCode, so that task must have finished first.
	 */
	public void startToOnLineBookinDataInput(String onLineParameter){
		String[]strs=onLineParameter.split(":");
		paraHashMap.put("ctl00$ContentPlaceHolder1$ID_NO", strs[0]);
		paraHashMap.put("ctl00$ContentPlaceHolder1$BIRTH_YEAR_TYPE", "1");
		paraHashMap.put("ctl00$ContentPlaceHolder1$BIRTH_YEAR", strs[1]);
		paraHashMap.put("ctl00$ContentPlaceHolder1$BIRTH_MONTH", strs[2]);
		paraHashMap.put("ctl00$ContentPlaceHolder1$BIRTH_DAY", strs[3]);
		paraHashMap.put("ctl00$ContentPlaceHolder1$NAME", strs[4]);
		paraHashMap.put("ctl00$ContentPlaceHolder1$TEL_AREA_NO", strs[5]);
		paraHashMap.put("ctl00$ContentPlaceHolder1$TEL_HOME", strs[6]);
		paraHashMap.put("ctl00$ContentPlaceHolder1$TEL_OFFICE_AREA_NO", strs[7]);
		paraHashMap.put("ctl00$ContentPlaceHolder1$TEL_OFFICE", strs[8]);
		paraHashMap.put("ctl00$ContentPlaceHolder1$TEL_MOBILE", strs[9]);
		paraHashMap.put("ctl00$ContentPlaceHolder1$VALID_CODE", strs[10]);
		// An image button submits its click position as name.x and name.y; these fixed coordinates
		// make the post look like a click on the OK button.
		paraHashMap.put("ctl00$ContentPlaceHolder1$B_OK.x", "74");
		paraHashMap.put("ctl00$ContentPlaceHolder1$B_OK.y", "19");
		
		new StepConformbooking().execute();
	}
	
	/**
	 * Merges the caller's fields into both maps, which analysisBookingFeedback prepared from the
	 * new-user form. The second map is set up as an async partial postback fired by the city2
	 * drop-down.
	 */
	public void startCreateNewUser(Serializable ser){
		paraHashMap2.put("ctl00$ScriptManager1","ctl00$ContentPlaceHolder_main$UpdatePanel2|ctl00$ContentPlaceHolder_main$city2");
		// The Serializable must be a HashMap, otherwise this cast throws ClassCastException.
		HashMap<String,String>newMap=(HashMap<String,String>)ser;
		for(String str:newMap.keySet()){
			paraHashMap.put(str, newMap.get(str));
			paraHashMap2.put(str, newMap.get(str));
		}
		//Set default content;
		paraHashMap2.put("ctl00$ContentPlaceHolder_main$area2", "請選擇");
		paraHashMap2.put("ctl00$ContentPlaceHolder_main$city", "");
		paraHashMap2.put("ctl00$ContentPlaceHolder_main$area", "請選擇");
		paraHashMap2.put("__EVENTTARGET", "ctl00$ContentPlaceHolder_main$city2");
		paraHashMap2.put("__EVENTARGUMENT", "");
		paraHashMap2.put("__ASYNCPOST", "true&");
		
		new StartCreateNewUserPrepare().execute();
		
	}
	
	/**
	 * Sorts a booking response by which marker text it contains, checked in the order written. The
	 * first marker gives a fixed message, captcha_err gives the server's message, the completion
	 * text fills bookingItem and gives 10132, the new-patient form text rebuilds both maps and
	 * gives 10135, and anything else takes the return_string span text. All but the 10132 and
	 * 10135 cases send 10131.
	 */
	private void analysisBookingFeedback(StringBuilder sb){
		if(sb.toString().indexOf("頁面程式處理資訊")>-1){
			alertMessage="發生不明錯誤，請稍候再試";
			parentFunction.getMessageFromSubClass(10131);
		}else if(sb.toString().indexOf("captcha_err")>-1){
			// Takes the fourth quote-delimited piece after the marker. For example, the suffix
			// ('id','msg') splits on ' into [(, id, ",", msg, )], and index 3 is msg.
			alertMessage=sb.toString().split("captcha_err")[1].split("'")[3];
			parentFunction.getMessageFromSubClass(10131);
		}else if(sb.toString().indexOf("您的掛號已完成")>-1){
			// Cuts the return_string span up to its closing td, turns <BR> into newlines, strips
			// every remaining tag and deletes spaces, leaving plain text from which the order
			// number and remind time are cut.
			String str=sb.toString().split("span id=\"ctl00_ContentPlaceHolder_main_return_string\"\\>")[1].split("\\</td\\>")[0].replaceAll("<BR>", "\n").replaceAll("<{1}[^>]{1,}>{1}", "").replaceAll(" ", "");
			String orderNumber=str.split("就診號碼:")[1].split("號")[0];
			String remindTime;
			if(this.clinicID==0){
				if(str.indexOf("您可於")>-1){
					remindTime=str.split("您可於")[1].split("前")[0];
				}else{
					// Without a server-given time, the session code maps to a fixed hour: 1 gives
					// 07:00, 2 gives 12:00 and any other value gives 17:00.
					if(bookingItem.getTime()==1){
						remindTime="07:00";
					}else if(bookingItem.getTime()==2){
						remindTime="12:00";
					}else{
						remindTime="17:00";
					}
				}
			}else{
				if(str.indexOf("候診時間")>-1){
					String temp=str.split("候診時間")[1].split("，")[0];
				}
				if(bookingItem.getTime()==1){
					remindTime="07:00";
				}else if(bookingItem.getTime()==2){
					remindTime="12:00";
				}else{
					remindTime="17:00";
				}
			}
			bookingItem.setRemindTime(remindTime);
			bookingItem.setRegisterNo(Integer.parseInt(orderNumber));
			alertMessage=str;
			parentFunction.getMessageFromSubClass(10132);
		}else if(sb.indexOf("線上初診單")>-1){
			alertMessage="您輸入的身份在本院查無資料";
			paraHashMap.clear();
			paraHashMap2.clear();
			// The add button's value and the page's fresh view state are kept, so a following post
			// can open the new-user form.
			String btAdd=sb.toString().split("ctl00\\$ContentPlaceHolder_main\\$add\" value=\"")[1].split("\"")[0];
			paraHashMap.put("ctl00$ContentPlaceHolder_main$add", btAdd);
			String viewState=sb.toString().split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
			String event=sb.toString().split("__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
			paraHashMap.put("__VIEWSTATE", viewState);
			paraHashMap.put("__EVENTVALIDATION", event);
			paraHashMap.put("__EVENTTARGET", "");
			paraHashMap.put("__EVENTARGUMENT", "");
			paraHashMap.put("__LASTFOCUS", "");
			
			paraHashMap2.put("__VIEWSTATE", viewState);
			paraHashMap2.put("__EVENTVALIDATION", event);
			// Here the event target is already URL-encoded (%24 for $), unlike the plain $ form
			// used in startCreateNewUser.
			paraHashMap2.put("__EVENTTARGET", "ctl00%24ContentPlaceHolder_main%24city2");
			paraHashMap2.put("__EVENTARGUMENT", "");
			paraHashMap2.put("__LASTFOCUS", "");
			parentFunction.getMessageFromSubClass(10135);
			
		}else{
			alertMessage=sb.toString().split("ctl00_ContentPlaceHolder_main_return_string\"\\>")[1].split("\\<")[0];
			parentFunction.getMessageFromSubClass(10131);
		}
		
	}
	
	public String getSessionID() {
		return sessionID;
	}

	/**
	 * Logs only non-null strings, using the runtime class's simple name as the tag.
	 */
	public void nslog(String str){
		if(str!=null){
			Log.d(this.getClass().getSimpleName(),str);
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

	public String getAlertMessage() {
		return alertMessage;
	}


	public void setAlertMessage(String alertMessage) {
		this.alertMessage = alertMessage;
	}

	public ClinicItem getBookingItem() {
		return bookingItem;
	}

	public void setBookingItem(ClinicItem bookingItem) {
		this.bookingItem = bookingItem;
	}

	public String getRefererUrl() {
		return refererUrl;
	}

	public void setRefererUrl(String refererUrl) {
		this.refererUrl = refererUrl;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}


	public String getNowBookingUserCountMessage() {
		return nowBookingUserCountMessage;
	}


	public void setNowBookingUserCountMessage(String nowBookingUserCountMessage) {
		this.nowBookingUserCountMessage = nowBookingUserCountMessage;
	}


	public ArrayList<String> getResult() {
		return result;
	}


	public void setResult(ArrayList<String> result) {
		this.result = result;
	}
	
	public void startToOnLineBookingHelper(){
	}
	/**
	 * First booking step. It gets the department's doctor list, checks that bookingItem's link
	 * text is on it, and turns that link's __doPostBack target plus the page's hidden fields into
	 * paraHashMap. A missing link or a non-200 reply gives 10124; any exception, including a split
	 * that finds no marker, gives 10121.
	 */
	private class StartUP extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				refererUrl="https://booking.hospital.example/CAN/HO.V2/NetReg/KReg/DoctorList.aspx?Func=Reg&DivInfo="+bookingItem.getDeptID();
				TaskParams tp=new TaskParams();
				tp.setUrlString(refererUrl);
				tp.setTag(101);
				TaskReturn tr=NetworkHelper.get(tp);
				if(tr.getResponseCode()==200){
					nslog(tr.getResponseMessage());
					if(tr.getResponseMessage().indexOf(bookingItem.getUrlString())==-1){
						parentFunction.getMessageFromSubClass(10124);
					}else{
						String viewStateGenerator=tr.getResponseMessage().split("__VIEWSTATEGENERATOR\" value=\"")[1].split("\"")[0];
						String viewState=tr.getResponseMessage().split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
						String eventValidation=tr.getResponseMessage().split("__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
						
						// &#39; is the HTML entity for an apostrophe, and it is decoded first so
						// the postback call can be split on '. For text after the link such as
						// javascript:__doPostBack('ctl00$a$b',''), the target taken is ctl00$a$b.
						String urlString=tr.getResponseMessage().replaceAll("&#39;", "\'").split(bookingItem.getUrlString())[1].split("javascript:__doPostBack\\('")[1].split("'")[0];
						paraHashMap.clear();
						paraHashMap.put("__VIEWSTATEGENERATOR", viewStateGenerator);
						paraHashMap.put("__VIEWSTATE", viewState);
						paraHashMap.put("__EVENTVALIDATION", eventValidation);
						paraHashMap.put("__EVENTTARGET",urlString);
						paraHashMap.put("__EVENTARGUMENT","");
						
						// The cookie from this first page becomes the session used by the later
						// steps of the booking chain.
						sessionID=tr.getCookieString();
						// Passes the page to post back to and the site's base address; the later
						// steps prepend that address to redirect paths.
						new Get302Redirect().execute(refererUrl,"https://booking.hospital.example");
					}
				}else{
					parentFunction.getMessageFromSubClass(10124);
				}
			} catch (Exception e) {
				parentFunction.getMessageFromSubClass(10121);
			}
				
			return null;
		}
		
		@Override
		public void onPreExecute(){
			
		}
	
	}
	
	/**
	 * Posts the login fields, then parses the appointment table. Each cell is a span of class
	 * styleTableListWord, so splitting on its opening tag gives one array entry per cell; strs[0],
	 * the text before the first cell, is skipped.
	 */
	private class GetBookingList extends AsyncTask<String,Void,Void>{

		@Override
		protected Void doInBackground(String... params) {
			TaskParams tp=new TaskParams();
			tp.setUrlString(postUrl);
			tp.getHeader().put("Referer",refererUrl);
			tp.getHeader().put("Cookie",sessionID);
			tp.setParams(paraHashMap);
			tp.setTag(101);
			try {
				TaskReturn tr=NetworkHelper.post(tp);
				if(tr.getResponseCode()==200){
					String viewState=tr.getResponseMessage().split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
					String event=tr.getResponseMessage().split("__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
					// Refills the form with this page's view state plus an OK-button image click.
					// StartCancalBookingJob later posts this form together with the ticked boxes.
					paraHashMap.clear();
					paraHashMap.put("__VIEWSTATE",viewState);
					paraHashMap.put("__EVENTVALIDATION",event);
					paraHashMap.put("ctl00$ContentPlaceHolder1$B_OK.x","89");
					paraHashMap.put("ctl00$ContentPlaceHolder1$B_OK.y","27");
					
					
					String []strs=tr.getResponseMessage().split("\\<span class=\"styleTableListWord\"\\>");
					backResult.clear();
					//cells per record, indexed by clinicID
					int []values={8,9};
					ClinicItem item = null;
					for(int i=1;i<strs.length;i++){
						// With clinicID 0 a record has 8 cells: i%8 runs 1..7 for token, date,
						// weekday, session, room, department and doctor, then 0 for the register
						// number. For example, strs[1..8] form the first record and strs[9] starts
						// the next. With clinicID 1 a record has 9 cells: case 8 holds the
						// register number and case 0 does nothing. An item is added only at its
						// register cell, so a trailing partial record is dropped. Any other
						// clinicID throws ArrayIndexOutOfBoundsException, which is reported as
						// 10147.
						switch(i%values[clinicID]){
							case 0:
								if(clinicID==0){
									item.setRegisterNo(Integer.parseInt(strs[i].split("\\<")[0]));
									backResult.add(item);
								}
								break;
							case 1:
								item=new ClinicItem();
								// The token is the cell's name attribute; cancelling later uses it
								// as the checkbox field name.
								item.setTokenString(strs[i].split("name=\"")[1].split("\"")[0]);
								break;
							case 2://year,month,day
								// The date cell's text is year/month/day, split on slashes into
								// three ints. A non-numeric part throws and ends the parse with
								// 10147.
								String date[]=strs[i].split("\\<")[0].split("/");
								item.setYear(Integer.parseInt(date[0]));
								item.setMonth(Integer.parseInt(date[1]));
								item.setDay(Integer.parseInt(date[2]));
								break;
							case 3://week
								// The weekday is 1 plus the index of the first CommandPool.dayList
								// entry found in the cell; it stays unset if none matches.
								for(int j=0;j<CommandPool.dayList.length;j++){
									if(strs[i].indexOf(CommandPool.dayList[j])>-1){
										item.setWeekday(j+1);
										break;
									}
								}
								item.setWeekDayName(strs[i].split("\\<")[0]);
								break;
							case 4://time
								// Session code: the first label gives 0, the second gives 1 and
								// anything else gives 2.
								if(strs[i].indexOf("早上診")>-1){
									item.setTime(0);
								}else if(strs[i].indexOf("下午診")>-1){
									item.setTime(1);
								}else{
									item.setTime(2);
								}
								break;
							case 5:
								item.setRoomID(strs[i].split("\\<")[0]);
								item.setRoomName(strs[i].split("\\<")[0]);
								break;
							case 6:
								item.setDeptName(strs[i].split("\\<")[0]);
								break;
							case 7://Doctor's name
								item.setDocName(strs[i].split("\\<")[0]);
								break;
							case 8:
								item.setRegisterNo(Integer.parseInt(strs[i].split("\\<")[0]));
								backResult.add(item);
								break;
						}
					}
					
					ArrayList<ClinicItem>temp=new ArrayList<ClinicItem>();
					for(ClinicItem tempItem:backResult){
						// Rows whose room ID is "00" are dropped, and the kept rows go into a new
						// list that replaces backResult.
						if(!tempItem.getRoomID().equals("00")){
							temp.add(tempItem);
						}
					}
					backResult=temp;
					
					// Code 10145 carries a fixed no-bookings text and 10142 carries the list, both
					// under the same bundle key.
					if(backResult.size()==0){
						Bundle bundle=new Bundle();
						bundle.putString("On Line booking result","目前沒有您的掛號資訊。");
						bundle.putInt("Intent.Flag",10145);
						parentFunction.getMessageFromSubClassByBundle(bundle);
					}else{
						Bundle bundle=new Bundle();
						bundle.putParcelableArrayList("On Line booking result",backResult);
						bundle.putInt("Intent.Flag",10142);
						parentFunction.getMessageFromSubClassByBundle(bundle);
					}
				}else{
					parentFunction.getMessageFromSubClass(10147);
				}
			} catch (Exception e) {
				parentFunction.getMessageFromSubClass(10147);
			}
			return null;
		}

		@Override
		public void onPreExecute(){
			
		}
	}
	
	/**
	 * Posts to the page named by the login addresses with Login replaced by QueryResult, ticking
	 * each item's token as "on". It then parses the returned table as 7-cell records: cases 1..6,
	 * then 0 for the doctor, which adds the item. A non-empty table gives 10152, an empty one
	 * gives 10153 with the page's red message or a fixed fallback, a non-200 reply gives 10153 and
	 * an exception gives 10151.
	 */
	private class StartCancalBookingJob extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			TaskParams tp=new TaskParams();
			tp.setUrlString(postUrl.replaceAll("Login", "QueryResult"));
			tp.getHeader().put("Referer", refererUrl.replaceAll("Login", "QueryResult"));
			tp.getHeader().put("Cookie",sessionID);
			
			for(ClinicItem item:cancalItems){
				paraHashMap.put(item.getTokenString(), "on");
			}
			
			tp.setParams(paraHashMap);
			tp.setTag(101);
			try {
				TaskReturn tr=NetworkHelper.post(tp);
				if(tr.getResponseCode()==200){
					String data[]=tr.getResponseMessage().split("\\<span class=\"styleTableListWord\"\\>");
					backResult.clear();
					ClinicItem tempItem=null;
					
					for(int i=1;i<data.length;i++){
						switch(i%7){
							case 0:
								tempItem.setDocName(data[i].split("\\<")[0]);
								backResult.add(tempItem);
								break;
							case 1:
								tempItem=new ClinicItem();
								// The first cell's text lies between its first > and the next <,
								// and is stored as the item's urlString.
								tempItem.setUrlString(data[i].split("\\>")[1].split("\\<")[0]);
								break;
							case 2:
								String date[]=data[i].split("\\<")[0].split("/");
								tempItem.setYear(Integer.parseInt(date[0]));
								tempItem.setMonth(Integer.parseInt(date[1]));
								tempItem.setDay(Integer.parseInt(date[2]));
								break;
							case 3:
								for(int j=0;j<CommandPool.dayList.length;j++){
									if(data[i].indexOf(CommandPool.dayList[j])>-1){
										tempItem.setWeekday(j+1);
										break;
									}
								}
								tempItem.setWeekDayName(data[i].split("\\<")[0]);
								break;
							case 4:
								if(data[i].indexOf("早上診")>-1){
									tempItem.setTime(0);
								}else if(data[i].indexOf("下午診")>-1){
									tempItem.setTime(1);
								}else{
									tempItem.setTime(2);
								}
								break;
							case 5:
								tempItem.setRoomID(data[i].split("\\<")[0]);
								tempItem.setRoomName(data[i].split("\\<")[0]);
								break;
							case 6:
								tempItem.setDeptName(data[i].split("\\<")[0]);
								break;
						}
					}
					
					if(backResult.size()>0){
						Bundle bundle=new Bundle();
						bundle.putInt("Intent.Flag", 10152);
						bundle.putString("On Line booking result","您已經取消了本次的網路預約掛號");
						bundle.putParcelableArrayList("On Line booking result",backResult);
						parentFunction.getMessageFromSubClassByBundle(bundle);
					}else{
						String msg;
						// The pattern must match the span's inline style exactly; with no match
						// the array has one entry and the fallback text is used.
						String message[]=tr.getResponseMessage().split("\\<span style=\"font-family: 微軟正黑體; font-size: X-Large; color: red;\"\\>");
						if(message.length>1){
							msg=message[1].split("\\<")[0];
						}else{
							msg="目前發生不預期的狀況，無法確認是否已經取消掛號，請稍候再試，謝謝！！";
						}
						Bundle bundle=new Bundle();
						bundle.putInt("Intent.Flag", 10153);
						bundle.putString("On Line booking result",msg);
						parentFunction.getMessageFromSubClassByBundle(bundle);						
					}					
				}else{
					parentFunction.getMessageFromSubClass(10153);
				}
			} catch (Exception e) {
				parentFunction.getMessageFromSubClass(10151);
			}
			return null;
		}
		
		@Override
		public void onPreExecute(){
			
		}
	}
	
	/**
	 * Loads the login page and keeps its hidden fields in paraHashMap with an empty event target
	 * and argument. It points refererUrl and postUrl at the same page, so GetBookingList posts
	 * back to it.
	 */
	private class StartGetBookingList_VideoCode extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {

			TaskParams tp=new TaskParams();
			String loginPageUrl="https://booking.hospital.example/CAN/HO.V2/NetReg/KReg/Login.aspx";
			tp.setUrlString(loginPageUrl);
			tp.getHeader().put("Referer",refererUrl);
			tp.setParams(paraHashMap);
			tp.setTag(101);
			try {
				TaskReturn tr=NetworkHelper.get(tp);
				if(tr.getResponseCode()==200){
					String viewStateGentor=tr.getResponseMessage().split("__VIEWSTATEGENERATOR\" value=\"")[1].split("\"")[0];
					String viewState=tr.getResponseMessage().split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
					String eventValidation=tr.getResponseMessage().split("__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
					
					paraHashMap.clear();
					paraHashMap.put("__VIEWSTATEGENERATOR",viewStateGentor);
					paraHashMap.put("__VIEWSTATE",viewState);
					paraHashMap.put("__EVENTVALIDATION",eventValidation);
					paraHashMap.put("__EVENTTARGET","");
					paraHashMap.put("__EVENTARGUMENT","");
					
					refererUrl=loginPageUrl;
					postUrl=loginPageUrl;
					sessionID=tr.getCookieString();
					
					Bundle bundle=new Bundle();
					bundle.putInt("Intent.Flag", 30062);
					bundle.putStringArray("On Line query paramemter", new String[]{sessionID,refererUrl});
					parentFunction.getMessageFromSubClassByBundle(bundle);
				}else{
					parentFunction.getMessageFromSubClass(10147);
				}
			} catch (Exception e) {
				parentFunction.getMessageFromSubClass(10141);
			}
			
			return null;
		}
		
		@Override
		public void onPreExecute(){
			
		}
		
	}
	
	/**
	 * Posts the patient data to the input page. Success is recognised by the returned form's
	 * action containing Result, and only then is VIEW_NO parsed as the order number; a non-200
	 * reply gives 10124 and an exception gives 10121.
	 */
	private class StepConformbooking extends AsyncTask<Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... arg0) {
			TaskParams tp=new TaskParams();
			tp.setUrlString(postUrl);
			tp.setTag(101);
			tp.setParams(paraHashMap);
			tp.getHeader().put("Referer", refererUrl);
			tp.getHeader().put("Cookie",sessionID);
			
			try {
				TaskReturn tr=NetworkHelper.post(tp);
				nslog(String.valueOf(tr.getResponseCode()));
				if(tr.getResponseCode()==200){
					nslog(tr.getResponseMessage());
					result.clear();
					// Removing "amp;" turns each &amp; in the action attribute back into &.
					if(tr.getResponseMessage().split("action=\"")[1].split("\"")[0].replace("amp;", "").indexOf("Result")>=0){
						int orderNumber=Integer.parseInt(tr.getResponseMessage().split("VIEW_NO\"\\>")[1].split("<")[0]);
						// The remind number is 5 less than the order number but never below 1:
						// order 3 gives 1 and order 12 gives 7.
						if(orderNumber<6){
							bookingItem.setRemindNo(1);
						}else{
							bookingItem.setRemindNo(orderNumber-5);
						}
						bookingItem.setRegisterNo(orderNumber);
						// Even with a Result action, an alert in the page is reported with its
						// text and 10131 instead of the booking summary.
						if(tr.getResponseMessage().indexOf("alert('")==-1){
							alertMessage=bookingItem.toBookingBackString();
							parentFunction.getMessageFromSubClass(10132);
						}else{
							alertMessage=tr.getResponseMessage().split("alert\\('")[1].split("'")[0];
							parentFunction.getMessageFromSubClass(10131);
						}
					}else{
						alertMessage=tr.getResponseMessage().split("alert\\('")[1].split("'")[0];
						if(alertMessage.length()==0){
							String []msg=tr.getResponseMessage().split("ERR_MSG");
							// Falls back to the segment after the third > following ERR_MSG. For
							// example, ERR_MSG"><span><b>msg</b> gives "msg</b", which is cut at <
							// to msg.
							alertMessage=msg[1].split(">")[3].split("<")[0];
						}
						parentFunction.getMessageFromSubClass(10131);
					}
				}else{
					parentFunction.getMessageFromSubClass(10124);
				}
			} catch (Exception e) {
				parentFunction.getMessageFromSubClass(10121);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
		}

		@Override
		public void onPreExecute(){
			
		}
		
	}
	
	private class StartCreateNewUserPrepare extends AsyncTask<Void,Void,Void>{

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}
		
		@Override
		public void onPreExecute(){
			
		}
		
	}
	
	private class StartCreateNewUserPrepareStep2 extends AsyncTask<Void,Void,Void>{


		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}
		
		@Override
		public void onPreExecute(){
			
		}
		
	}
	private class StartCreateNewUser extends AsyncTask<Void,Void,Void>{
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		
		@Override
		public void onPreExecute(){
			
		}
	}
	
	
	/**
	 * Posts the postback fields back to the doctor-list page and expects a 302. The response
	 * message of that 302 is kept as postUrl and treated as a path, since GetRedirect302Page
	 * prepends the base address to it; any other status gives 10124.
	 */
	private class Get302Redirect extends AsyncTask<String,Void,Void>{

		@Override
		protected Void doInBackground(String... params) {
			String pageUrl=params[0];
			String url=params[1];
			TaskParams tp=new TaskParams();
			tp.setUrlString(pageUrl);
			tp.setTag(101);
			tp.setParams(paraHashMap);
			tp.getHeader().put("Referer",pageUrl);
			// A cookie is sent only when one is held. A new cookie from the redirect replaces it;
			// otherwise the old one is kept.
			if(sessionID!=null){
				tp.getHeader().put("Cookie",sessionID);
			}
			try {
				TaskReturn tr=NetworkHelper.postAndGet302(tp);
				nslog(String.valueOf(tr.getResponseCode()));
				if(tr.getResponseCode()==302){
					postUrl=tr.getResponseMessage();
					if(tr.getCookieString()!=null){
						sessionID=tr.getCookieString();
					}
					new GetRedirect302Page().execute(postUrl,url);
				}else{
					parentFunction.getMessageFromSubClass(10124);
				}
			}catch (Exception e) {
				parentFunction.getMessageFromSubClass(10121);
			}
			return null;
		}
		
		@Override
		public void onPreExecute(){
			
		}

		
	}
	
	/**
	 * Loads the redirected page and requires bookingItem.toBookingCheckString() to appear on it,
	 * so the chosen appointment is confirmed before the flow goes on; if it is absent, the code is
	 * 10124.
	 */
	private class GetRedirect302Page extends AsyncTask<String,Void,Void>{

		@Override
		protected Void doInBackground(String... params) {
			//params[0] is the redirect path, params[1] the host it belongs to
			String url=params[1];
			String pageUrl=url+params[0];
			TaskParams tp=new TaskParams();
			tp.setUrlString(pageUrl);
			tp.getHeader().put("Referer",refererUrl);
			if(sessionID!=null){
				tp.getHeader().put("Cookie",sessionID);
			}
			tp.setParams(paraHashMap);
			tp.setTag(101);
			try {
				TaskReturn tr=NetworkHelper.get(tp);
				if(tr.getResponseCode()==200){
					String str=bookingItem.toBookingCheckString();
					if(tr.getResponseMessage().indexOf(str)==-1){
						parentFunction.getMessageFromSubClass(10124);
					}else{
						String viewStateGenerator=tr.getResponseMessage().split("__VIEWSTATEGENERATOR\" value=\"")[1].split("\"")[0];
						String viewState=tr.getResponseMessage().split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
						String event=tr.getResponseMessage().split("__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
						paraHashMap.clear();
						paraHashMap.put("__VIEWSTATEGENERATOR",viewStateGenerator);
						paraHashMap.put("__VIEWSTATE",viewState);
						paraHashMap.put("__EVENTVALIDATION",event);
						
						// The button is looked for only after the check text. Its name comes from
						// the first submit input there and its value from the first value
						// attribute there; a missing match makes an index fail, which gives 10121.
						String []strings=tr.getResponseMessage().split(str);
						String btName=strings[1].split("submit\" name=\"")[1].split("\"")[0];
						String btValue=strings[1].split("value=\"")[1].split("\"")[0];
						paraHashMap.put(btName,btValue);
						// This page becomes the Referer for the next request.
						refererUrl=pageUrl;
						new GetInputAndVideoCode_302().execute(pageUrl,url);
					}
				}else{
					parentFunction.getMessageFromSubClass(10124);
				}
			}catch (Exception e) {
				parentFunction.getMessageFromSubClass(10121);
			}
			return null;
		}
		
		@Override
		public void onPreExecute(){
			
		}

		
	}
	
	/**
	 * Posts the chosen row's button to the same page and expects a second 302. Its message becomes
	 * postUrl for GetInputAndVideoCode; any other status gives 10124.
	 */
	private class GetInputAndVideoCode_302 extends AsyncTask<String,Void,Void>{

		@Override
		protected Void doInBackground(String... args) {
			String urlPost=args[0];
			String url=args[1];
			TaskParams tp=new TaskParams();
			tp.setUrlString(urlPost);
			tp.setTag(101);
			tp.setParams(paraHashMap);
			tp.getHeader().put("Referer",urlPost);
			tp.getHeader().put("Cookie",sessionID);
			try {
				TaskReturn tr=NetworkHelper.postAndGet302(tp);
				nslog(String.valueOf(tr.getResponseCode()));
				if(tr.getResponseCode()==302){
					postUrl=tr.getResponseMessage();
					new GetInputAndVideoCode().execute(postUrl,url);
				}else{
					parentFunction.getMessageFromSubClass(10124);
				}
			} catch (Exception e) {
				parentFunction.getMessageFromSubClass(10121);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
		}
		
		@Override
		public void onPreExecute(){
			
		}
		
	}
	
	/**
	 * Loads the data-input page and keeps its hidden fields for StepConformbooking. It points
	 * refererUrl and postUrl at the page, reads the REG_NUM text, and signals 10122.
	 */
	private class GetInputAndVideoCode extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			//params[0] is the redirect path, params[1] the host it belongs to
			String url=params[1];
			String pageUrl=url+params[0];
			
			TaskParams tp=new TaskParams();
			tp.setUrlString(pageUrl);
			tp.getHeader().put("Referer",refererUrl);
			tp.getHeader().put("Cookie",sessionID);
			
			tp.setParams(paraHashMap);
			tp.setTag(101);
			try {
				TaskReturn tr=NetworkHelper.get(tp);
				if(tr.getResponseCode()==200){
					
					String viewStateGenerator=tr.getResponseMessage().split("__VIEWSTATEGENERATOR\" value=\"")[1].split("\"")[0];
					String viewState=tr.getResponseMessage().split("__VIEWSTATE\" value=\"")[1].split("\"")[0];
					String event=tr.getResponseMessage().split("__EVENTVALIDATION\" value=\"")[1].split("\"")[0];
					
					paraHashMap.clear();
					paraHashMap.put("__VIEWSTATEGENERATOR",viewStateGenerator);
					paraHashMap.put("__VIEWSTATE",viewState);
					paraHashMap.put("__EVENTVALIDATION",event);
					paraHashMap.put("__EVENTTARGET","");
					paraHashMap.put("__EVENTARGUMENT","");
					
					
					refererUrl=pageUrl;
					postUrl=pageUrl;
					// Clinic 0 needs the ctl00_ prefix on the span id; for other clinics the split
					// uses the first id containing ContentPlaceHolder1_REG_NUM.
					if(clinicID==0){
						nowBookingUserCountMessage=tr.getResponseMessage().split("ctl00_ContentPlaceHolder1_REG_NUM\"\\>")[1].split("\\<")[0];
					}else{
						nowBookingUserCountMessage=tr.getResponseMessage().split("ContentPlaceHolder1_REG_NUM\"\\>")[1].split("\\<")[0];
					}
					
					parentFunction.getMessageFromSubClass(10122);
				
				}else{
					parentFunction.getMessageFromSubClass(10124);
				}
			} catch (Exception e) {
				parentFunction.getMessageFromSubClass(10121);
			}
			
			return null;
		}


		@Override
		public void onPreExecute(){
			
		}
		
	}
	
	private class GetCancalAnswer extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}


		@Override
		public void onPreExecute(){
			
		}
		
	}
	
}
