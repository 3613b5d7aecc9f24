/*
 * Keeps a background hospital service running for an Android screen and swaps numbered commands
 * with it through broadcast intents. Each full constructor stores the screen's parent ID, starts
 * the service if it is not running, sends it a keep-alive flag, registers a receiver for the reply
 * action and records the current network type. The receiver then passes reply flags to the hosting
 * context's CommonFunctionCallBack, filtered by parent ID. Around that it offers alert dialogs,
 * phone-call prompts, image downloads, HTML numeric-reference decoding, week-dependent text
 * selection, stored user data and XML templates filled from assets.
 */
package com.dradetor.mobile.register.common.libary;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.dradetor.mobile.member.tool.MemberConfigItem;
import com.dradetor.mobile.member.tool.MemberManager;
import com.dradetor.mobile.register.common.libary.AnsnServices.HospitalServices;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.register.common.libary.subfunction.ApplicationShare;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Each instance is tied to one context; the full constructors may register a receiver on it, which
 * stays registered until stopIntent, and every dialog and call uses it.
 */
public class CommonFunction
{
	/**
	 * Receiver the constructors register for the callActivity action; stopIntent unregisters this
	 * same instance.
	 */
	private GetMessageFromService getMessageFromService;
	private final String tagName;
	private final Context context;
	/**
	 * Screen ID of the owner; the receiver compares it with fixed IDs to decide which reply flags
	 * reach the callback.
	 */
	private int parentID;
	/**
	 * Set once at construction from AboutTimeClass and read by the one-argument
	 * getDocNameByWeekIndex; the clinic-index constructor does not set it, so it stays false
	 * there.
	 */
	private boolean isSingleWeek;
	private int projectType;
	/**
	 * Together with mobileInfo this records the active network type; the constructors write both
	 * only when an active network exists, while isNetworkON rewrites both on every call.
	 */
	private boolean wifiInfo;
	private boolean mobileInfo;
	private boolean goToNextPage;
	/**
	 * Broadcast action used for messages to the service; replies arrive on the callActivity action
	 * instead.
	 */
	private String callService;
	private String callActivity;
	private int screenType;
	/**
	 * Index of the chosen clinic; it is passed to the service when it is started and picks entries
	 * from the clinic name and phone arrays.
	 */
	private int clinicID;
	private String[] clinicFullNameList;
	private String[] clinicNameList;
	/**
	 * Hosting context cast to the callback interface; it stays null when the context does not
	 * implement it or when the constructor with the trailing boolean is used, and then replies are
	 * dropped.
	 */
	CommonFunctionCallBack parentFunction;
	private String[] clinicPhoneList;
	/**
	 * Gate for checkService; every full constructor sets it true before the first check.
	 */
	boolean doSomething;

	// 設定會員模組，type為佈景索引，超出範圍時不設定
	public static boolean memberManagerConfig(Context context,int type,String token, boolean hideRet, String memo, MemberManager.MemberManagerCallback callback)
	{
		String fhcId[] = {"ansn","ansn","ansn"};
		String fhcUrl[] = {"https://member.example/ask/ansn"
				, "https://member.example/ask/ansn"
				, "https://member.example/ask/ansn"};

		// Example: type 2 selects index 2 of both arrays and theme 2, while type 3 returns false
		// without touching MemberManager.
		if ( type >= fhcId.length)
			return false;

		MemberConfigItem item = new MemberConfigItem();
		item.setContext(context);
		item.setToken(token);
		item.setFhcId(fhcId[type]);
		item.setFhcUrl(fhcUrl[type]);
		item.setThemeIndex(type);
		item.setHiddenRetBtn(hideRet);
		item.setLoginPageMemo(memo);

		// Setup runs before the callback is added, so the callback is attached to the manager
		// already configured with this item.
		MemberManager.getInstance().setup(item);
		MemberManager.getInstance().addCallback(callback);

		return true;
	}

	/**
	 * Only stores the log tag and context, so no service check, receiver registration or network
	 * reading happens.
	 */
	public CommonFunction(String nsLogName, Context context)
	{
		this.context = context;
		this.tagName = nsLogName;
	}

	// 取得醫院全名
	public String getFullName(int id)
	{
		// Valid only after the clinic-index constructor or setClinicFullNameList has filled the
		// array, with id inside its bounds.
		return clinicFullNameList[id];
	}

	// 取得醫院簡版全名
	public String getName(int id)
	{
		return clinicNameList[id];
	}

	// 取得醫院電話
	public String getPhoneNo(int id)
	{
		return clinicPhoneList[id];
	}

	public CommonFunction(String functionName, Context context, boolean isGoToNextPage, int parent, int projectType)
	{
		this.context = context;
		this.tagName = functionName;
		setGoToNextPage(isGoToNextPage);		
		setParentID(parent);
		setProjectType(projectType);

		// The cast is unconditional, so this constructor needs a context that implements
		// CommonFunctionCallBack; it is set before checkService so that starting the service can
		// fire callBackFunctionRestart.
		parentFunction = (CommonFunctionCallBack) context;
		isSingleWeek = AboutTimeClass.isSingleWeek();
		setCallService("com.dradetor.mobile.ansn.sned.to.service");
		setCallActivity("com.dradetor.mobile.ansn.send.to.userinterface");
		doSomething=true;
		// Runs after the action names are set because checkService broadcasts its keep-alive to
		// callService; clinicID is still 0 here, so the service starts with index 0.
		checkService();
		nslog(getCallActivity());
		IntentFilter intentFilter = new IntentFilter(getCallActivity());
		getMessageFromService = new GetMessageFromService();
		// Not exported, so only broadcasts from this app reach the receiver.
		context.registerReceiver(getMessageFromService, intentFilter, Context.RECEIVER_NOT_EXPORTED);

		ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();

		// Without an active network both flags keep their default false.
		if (info != null)
		{
			setWifiInfo(info.getType() == ConnectivityManager.TYPE_WIFI);
			setMobileInfo(info.getType() == ConnectivityManager.TYPE_MOBILE);
		}
	}

	// 不設定CallBack的版本，最後一個參數未使用
	public CommonFunction(String functionName, Context context, boolean isGoToNextPage, int parent, int projectType,
			boolean unusedFlag)
	{
		// parentFunction is never set here, so the receiver this constructor registers ignores
		// every reply and checkService never calls the restart callback.
		this.context = context;
		this.tagName = functionName;
		setGoToNextPage(isGoToNextPage);
		setParentID(parent);
		this.projectType = projectType;
		setCallService("com.dradetor.mobile.ansn.sned.to.service");
		setCallActivity("com.dradetor.mobile.ansn.send.to.userinterface");
		doSomething=true;
		checkService();
		nslog(getCallActivity());
		isSingleWeek = AboutTimeClass.isSingleWeek();
		IntentFilter intentFilter = new IntentFilter(getCallActivity());
		getMessageFromService = new GetMessageFromService();
		context.registerReceiver(getMessageFromService, intentFilter, Context.RECEIVER_NOT_EXPORTED);

		ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();

		if (info != null)
		{
			setWifiInfo(info.getType() == ConnectivityManager.TYPE_WIFI);
			setMobileInfo(info.getType() == ConnectivityManager.TYPE_MOBILE);
		}
	}

	public CommonFunction(String functionName, Context context, boolean isGoToNextPage, int parent,
			int projectType, int clinicIndex)
	{
		this.context = context;
		this.tagName = functionName;
		setGoToNextPage(isGoToNextPage);
		setParentID(parent);
		this.projectType = projectType;
		// Set before checkService so that a newly started service receives the selected clinic
		// index.
		this.clinicID = clinicIndex;
		if (context instanceof CommonFunctionCallBack)
		{
			parentFunction = (CommonFunctionCallBack) context;
		}
		setCallService("com.dradetor.mobile.ansn.sned.to.service");
		setCallActivity("com.dradetor.mobile.ansn.send.to.userinterface");

		doSomething=true;
		checkService();
		nslog(getCallActivity());
		// Registration is skipped when the context has no callback, which leaves
		// getMessageFromService null.
		if (context instanceof CommonFunctionCallBack)
		{
			IntentFilter intentFilter = new IntentFilter(getCallActivity());
			getMessageFromService = new GetMessageFromService();
			context.registerReceiver(getMessageFromService, intentFilter, Context.RECEIVER_NOT_EXPORTED );
		}

		ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();

		if (info != null)
		{
			setWifiInfo(info.getType() == ConnectivityManager.TYPE_WIFI);
			setMobileInfo(info.getType() == ConnectivityManager.TYPE_MOBILE);
		}

		// The name and phone arrays are filled only here; both hold six entries, so clinicID must
		// be 0 to 5 for getFullName, getPhoneNo and callThePhone.
		clinicFullNameList = new String[]
		{ "示範院區一", "示範院區二", "示範院區三", "示範院區四", "示範院區五", "示範院區六" };
		clinicPhoneList = new String[]
		{ "tel:0200000001", "tel:0200000002", "tel:0200000003", "tel:0200000004", "tel:0200000005", "tel:0200000006" };
	}

	public void nslog(String text)
	{
		// Null text is dropped rather than logged.
		if (text != null)
		{
			Log.d(tagName, text);
		}
	}

	/**
	 * Maps known signal codes to a fixed title and message; any other code shows a dialog with
	 * only the OK button, and tag 999 makes OK call callBackFunctionReturn, which needs a non-null
	 * parentFunction.
	 */
	public void ShowAlertDialog(int signal,final int tag)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		switch (signal)
		{
			case 9001:
				dialog.setTitle("網路延誤");
				dialog.setMessage("目前尚未取得門診相關資訊，請稍候再試!!");
				break;
			case 9002:
			case 52013:
				dialog.setTitle("網路問題");
				dialog.setMessage("請檢查網路連線是否可以使用並離開程式重新再試!!");
				break;
			case 9003:
				dialog.setTitle("網路問題");
				dialog.setMessage("尚未取得門診資訊，請檢查網路連線是否可以使用並稍候再試!!");
				break;
			case 9008:
				dialog.setTitle("網路問題");
				dialog.setMessage("尚未取得友善專區資訊，請檢查網路連線是否可以使用並稍候再試!!");
				break;
			case 9004:
				dialog.setTitle("網路延誤");
				dialog.setMessage("尚未取得就診資訊，請檢查網路連線是否可以使用並稍候再試!!");
				break;

			case 9006:
				dialog.setTitle("讀取完成");
				dialog.setMessage("沒有下一頁了!!");
				break;
			case 9005:
			case 52014:
				dialog.setTitle("錯誤");
				dialog.setMessage("發生異常，請稍候再試!!");
				break;
			default:
				// 其他訊號不設定標題與內容
				break;
		}

		dialog.setNeutralButton("確定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
				if(tag==999)
					parentFunction.callBackFunctionReturn();
			}
		});
		dialog.show();
	}

	public void startLog(String tag)
	{
		FlurryHelper.startLoging(context, tag);
	}

	public void stopLog() {
		FlurryHelper.stopLoging(context);
	}

	public void setParentID(int parentID)
	{
		this.parentID = parentID;
	}

	public int getParentID()
	{
		return parentID;
	}

	public void setProjectType(int projectType)
	{
		this.projectType = projectType;
	}

	public int getProjectType()
	{
		return projectType;
	}

	public void setGoToNextPage(boolean goToNextPage)
	{
		this.goToNextPage = goToNextPage;
	}

	public void setCallService(String callService)
	{
		this.callService = callService;
	}

	public String getCallService()
	{
		return callService;
	}

	public void setCallActivity(String callActivity)
	{
		this.callActivity = callActivity;
	}

	public String getCallActivity()
	{
		return callActivity;
	}

	public void setWifiInfo(boolean wifiInfo)
	{
		this.wifiInfo = wifiInfo;
	}

	public boolean getWifiInfo()
	{
		return wifiInfo;
	}

	public void setMobileInfo(boolean mobileInfo)
	{
		this.mobileInfo = mobileInfo;
	}

	public boolean getMobileInfo()
	{
		return mobileInfo;
	}

	public boolean isGoToNextPage()
	{
		return goToNextPage;
	}

	/**
	 * OK behaves as in the signal-based version: tag 999 triggers callBackFunctionReturn.
	 */
	public void ShowAlertDialog(String title, String message ,final int tag)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setNeutralButton("確定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1)
			{
				if(tag==999)
					parentFunction.callBackFunctionReturn();
			}
		});
		dialog.show();
	}

	public boolean checkService()
	{
		System.gc();
		// When the service is missing it is started with the clinic index and the owner is asked
		// to restart; either way a keep-alive flag follows, so the result just mirrors
		// doSomething.
		if(doSomething)
		{	
			if (!isMyServiceRunning((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)))
			{
				Intent intentService = new Intent(context, HospitalServices.class);
				intentService.putExtra("clinic Index", clinicID);//選定醫院索引號
				context.startService(intentService);//啟動服務
	
				if(parentFunction!=null){
					parentFunction.callBackFunctionRestart();
					}
			}
			sendMessageToService(CommandPool.keepAlive);
			return true;
		}
		return false;
	}

	public boolean isMyServiceRunning(ActivityManager manager)
	{
		boolean isRun = false;
		// Checks every running service by class name; the loop continues after a match, which does
		// not change the result.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if ("com.dradetor.mobile.register.common.libary.AnsnServices.HospitalServices".equals(service.service
					.getClassName()))
			{
				isRun = true;
			}

		}
		return isRun;
	}

	public Boolean isNetworkON()
	{
		ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		// Only Wi-Fi and mobile count as online; any other active type, or no active network,
		// returns false and clears both flags.
		if (info != null)
		{
			wifiInfo = (info.getType() == ConnectivityManager.TYPE_WIFI);
			mobileInfo = ( info.getType() == ConnectivityManager.TYPE_MOBILE ) ;
		}
		else
		{
			wifiInfo = false;
			mobileInfo = false;
		}
		if (wifiInfo || mobileInfo)
		{
			return true;
		}
		return false;
	}

	/**
	 * Flags in the long list are passed whole to every owner and 4002 always is; the rest go only
	 * to certain parent IDs, and unknown flags go as the bare number. Example: flag 4001 reaches
	 * an owner with parentID 2011 but is dropped for 2017.
	 */
	public class GetMessageFromService extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle bundle = intent.getExtras();
			int flag = bundle.getInt("Intent.Flag");
			nslog("Active get " + flag);

			// With no callback nothing happens, not even the log line in the default branch.
			if (parentFunction != null)
			{
				switch (flag)
				{
					case 1902:
						if (parentFunction != null)
						{
							parentFunction.callBackFunctionRestart();
						}
						break;
					case 2006:
					case 10141:
					case 10142:
					case 10145:
					case 10151:
					case 10152:
					case 10153:
					case 10204:
					case 10225:
					case 19071:
					case 30062:
					case 51031:
					case 52011:
					case 52015:
					case 53011:
					case 54011:
					case 520112:
					case 540112:
						if(parentFunction != null)
						{
							parentFunction.callBackFunction(bundle);
						}
						break;
					case 4001:
						if((parentID == 2011)||(parentID == 2001)||(parentID == 2034))
						{
							parentFunction.callBackFunction(bundle);
						}
						break;
					case 4002:
						parentFunction.callBackFunction(bundle);
						break;
					case 4004:
						if(parentID == 2017)
						{
							parentFunction.callBackFunction(bundle);
						}
						break;
					case 4005:
						if((parentID == 2013)||(parentID == 2011)||(parentID == 2017))
						{
							parentFunction.callBackFunction(bundle);
						}
						break;
					case 10083:
						if((parentID == 2023)||(parentID == 2024))
						{
							parentFunction.callBackFunction(bundle);
						}
						break;
					case 10085:
						if((parentID == 2023)||(parentID == 2024))
						{
							parentFunction.callBackFunction(bundle);
						}
						break;
					case 10086:
						if((parentID == 2023)||(parentID == 2024))
						{
							// Only the news text extra is passed on, not the bundle.
							parentFunction.callBackFunctionNewsList(bundle.getString("Target News String"));
						}
						break;
					case 10087:
						if((parentID == 2023)||(parentID == 2024))
						{
							// Passes just the number, unlike the bundle-based cases.
							parentFunction.callBackFunction(10087);
						}
						break;
					case 10093:
						if(parentID == 2025)
						{
							parentFunction.callBackFunction(bundle);
						}
						break;
					case 10103:
					case 101041:
						if(parentID == 2028)
						{
							parentFunction.callBackFunction(bundle);
						}
						break;
					case 10121:
					case 10124:
						if((parentID == 2013)||(parentID == 2018)||(parentID == 2011))
						{
							parentFunction.callBackFunction(bundle);
						}
						break;
					case 10122:
						if((parentID == 2013)||(parentID == 2011))
						{
							parentFunction.callBackFunction(bundle);
						}
						break;
					case 10131:
					case 10132:
					case 10133:
					case 10135:
						if(parentID == 2018)
						{
							parentFunction.callBackFunction(bundle);
						}
						break;
					case 10173:
						if((parentID == 2032)||(parentID == 2033))
						{
							parentFunction.callBackFunction(bundle);
						}
						break;
					case 10175:
						if((parentID == 2032)||(parentID == 2033))
						{
							parentFunction.callBackFunction(bundle);
						}
						break;
					case 10176:
						if((parentID == 2032)||(parentID == 2033))
						{
							parentFunction.callBackFunctionNewsList(bundle.getString("Target Info String"));
						}
						break;
					case 10177:
						if((parentID == 2032)||(parentID == 2033))
						{
							parentFunction.callBackFunction(10177);
						}
						break;
					case 10194:
						if(parentFunction != null)
						{
							parentFunction.callBackFunction(bundle);
						}
						break;
					default:
						// Unlisted flags pass only their number, so any extras in the bundle are
						// not delivered.
						if (parentFunction != null)
						parentFunction.callBackFunction(flag);
						nslog("Get from server " + flag);
				}
			}
		}
	}

	/**
	 * Only valid when a constructor registered the receiver, since unregisterReceiver throws for a
	 * receiver that was never registered.
	 */
	public void stopIntent()
	{
		context.unregisterReceiver(getMessageFromService);
	}

	/**
	 * The flag goes under the same "Intent.Flag" key that the receiver reads from the service's
	 * replies.
	 */
	public void sendMessageToService(int flag)
	{
		nslog(String.valueOf(flag));
		Intent intent = new Intent(callService);
		intent.putExtra("Intent.Flag", flag);
		context.sendBroadcast(intent);
	}

	/**
	 * Sends the bundle's extras as they are, so the caller chooses the keys.
	 */
	public void sendMessageToService(Bundle bundle)
	{
		Intent intent = new Intent(callService);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}

	public void setScreenType(int screenType)
	{
		this.screenType = screenType;
	}

	public int getScreenType()
	{
		return screenType;
	}

	public String[] getClinicFullNameList()
	{
		return clinicFullNameList;
	}

	public void setClinicFullNameList(String[] clinicFullNameList)
	{
		this.clinicFullNameList = clinicFullNameList;
	}

	//下載網頁圖檔
	public void LoadImageFromWeb(String src,ImageView imageView,int width) {
		try
		{

			// Rebuilds the URL one slash-separated segment at a time: segments whose byte length
			// in the platform charset equals their char count are kept and others are URL-encoded,
			// with slashes put back between them. Empty segments from "//" survive, so the scheme
			// and host stay intact.
			String[] srcSplit = src.split("/");
			StringBuilder encodeIMGName = new StringBuilder();
			for(int i = 0;i < srcSplit.length;i++)
			{
				if(srcSplit[i].getBytes().length==srcSplit[i].length() )
					encodeIMGName.append(srcSplit[i]);
				else
					encodeIMGName.append(URLEncoder.encode(srcSplit[i], "UTF-8"));
				if( i < (srcSplit.length-1))encodeIMGName.append("/");
			}

			URL url = new URL(encodeIMGName.toString());
			URLConnection conn = url.openConnection();
			// Only the connect timeout is set, and the download runs on the calling thread.
			conn.setConnectTimeout(3000);
			HttpURLConnection hc = (HttpURLConnection) conn;
			try {
			hc.setRequestMethod("GET");
			hc.connect();
			int resCode = hc.getResponseCode();
			// Any status other than 200 leaves the ImageView unchanged.
			if(resCode == 200){
				nslog(encodeIMGName.toString());
				InputStream in = hc.getInputStream();
				byte imageBuffer[];
				try {
					imageBuffer = getBytes(in);
				} finally {
					in.close();
				}
				Bitmap bm = BitmapFactory.decodeByteArray(imageBuffer,
						0, imageBuffer.length);
				if(null != bm){
					// The image is scaled to the requested width before display; a body that
					// cannot be decoded only logs.
					bm = getResizedBitmap(bm, width);
					imageView.setImageBitmap(bm);
				}else{
					nslog("Decode error");
				}
			}
			} finally {
				// disconnect runs on every path after the connection is opened, errors included.
				hc.disconnect();
			}
		}
		catch (MalformedURLException e)
		{
			System.out.println(e);
			e.printStackTrace();
		}
		catch (IOException e)
		{
			System.out.println(e);
			e.printStackTrace();
		}
	}


	//由InputStream得到byte陣列
	private byte[] getBytes(InputStream in) throws IOException
	{
		// Copies the stream in 1024-byte chunks until read returns -1, so the whole body is held
		// in memory.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len = 0;
		byte buffer[] = new byte[1024];
		while ((len = in.read(buffer, 0, 1024)) != -1) {
			out.write(buffer, 0, len);
			out.flush();
		}
		return out.toByteArray();
	}

	//調整影像大小
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth)
	{
		int width = bm.getWidth();
		int height = bm.getHeight();
		// The same factor on both axes keeps the aspect ratio: 800x600 with newWidth 400 gives
		// scale 0.5 and a 400x300 bitmap.
		float scale = ((float)newWidth)/((float)width);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		System.gc();
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	}
	
	/**
	 * 將html內的&#號碼轉換成java的字串Unicode
	 */
	public static String htmlUnicodeToJavaUnicode(String unicode)
	{
		StringBuffer unicodeStringBuf = new StringBuffer();
		byte byteUnicode[] = new byte[4];
	    byteUnicode[0] = (byte)0xfe;
	    byteUnicode[1] = (byte)0xff;
	    byteUnicode[2] = (byte)0x00;
	    byteUnicode[3] = (byte)0x00;
	    
	    // Only the first decimal reference is converted here. The text after its ';' goes through
	    // the recursive call, so "a&#65;b&#66;" becomes "aAbB".
	    int startIndex = unicode.indexOf("&#");
	    int endIndex = unicode.indexOf(";", startIndex+2);
	    if ( startIndex >= 0 && endIndex >= 0)
	    {
	    	String leftString = unicode.substring(0, startIndex);
	    	String rightString = unicode.substring(endIndex+1);
	    	// Only decimal references are handled; a hex form such as &#x41; makes parseInt throw
	    	// NumberFormatException out of the method.
	    	int unicodeIndex = Integer.parseInt(unicode.substring(startIndex+2,endIndex));
	    	String single2bytes = Integer.toHexString(unicodeIndex);
	    	int start = 0;
	    	// 補滿一個UTF-16字元的4位十六進位
	    	while( single2bytes.length() < 4 )
	    		single2bytes = "0"+single2bytes;
	    	byte bytes[] = new byte[4];
	    	bytes[0] = byteUnicode[0];
	    	bytes[1] = byteUnicode[1];
	    	bytes[2] = byteUnicode[2];
	    	bytes[3] = byteUnicode[3];
	    	// 字元內容寫在BOM之後
	    	while( unicodeIndex <= 0xFFFF && start < single2bytes.length())
	    	{
	    		// Each pair of hex digits becomes one byte at index 2 or 3: &#65; gives "41",
	    		// padded to "0041", so bytes[2] is 0x00 and bytes[3] is 0x41.
	    		bytes[start/2 + 2] = (byte)Integer.parseInt(single2bytes.substring(start, start+2),16);
	    		start += 2;
	    	}
	    	try
	    	{
	    		unicodeStringBuf.append(leftString);
	    		// Values above 0xFFFF skip the byte loop and are built with Character.toChars as a
	    		// surrogate pair.
	    		unicodeStringBuf.append(unicodeIndex > 0xFFFF ? new String(Character.toChars(unicodeIndex)) : new String(bytes, StandardCharsets.UTF_16));
	    		unicodeStringBuf.append(htmlUnicodeToJavaUnicode(rightString));
	    	}
	    	catch (Exception e)
	    	{
			}
	    }
	    else
	    {
	    	unicodeStringBuf.append(unicode);
	    }	    

		return unicodeStringBuf.toString();
	}
	
	public void downloadFile(String fileURL, ImageView imageView) {  
	    // Decodes the response body straight into the ImageView; unlike LoadImageFromWeb it
	    // neither checks the status code nor resizes.
	    URL myFileUrl = null;
		try
		{
			myFileUrl = new URL(fileURL);
		}
		catch (MalformedURLException e1)
		{
			e1.printStackTrace();
		}  
	    try {  
	        HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();  
	        try {
	        	conn.setDoInput(true);
	        	conn.connect();
	        	InputStream is = conn.getInputStream();
	        	try {
	        		imageView.setImageBitmap(BitmapFactory.decodeStream(is));
	        	} finally {
	        		is.close();
	        	}
	        } finally {
	        	conn.disconnect();
	        }
	    } catch (IOException e) {  
	         e.printStackTrace();  
	    }  
	}
	
	public String downloadFile(String fileURL, ImageView imageView, String jsPack) {  
	    URL myFileUrl = null;
		try
		{
			myFileUrl = new URL(fileURL);
		}
		catch (MalformedURLException e1)
		{
			e1.printStackTrace();
		}  
	    try {  
	        HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();  
	        conn.setDoInput(true);  
	        conn.connect();  
	        InputStream is = conn.getInputStream();
	        String setCookie = "";
	        // Header fields are walked by index until getHeaderField returns null, and the key at
	        // index 0 can be null for the status line, hence the null check. The match on
	        // "set-cookie" is case-sensitive and a later match overwrites an earlier one.
	        for ( int i = 0; conn.getHeaderField(i) != null; i++)
	        {
		        String key = conn.getHeaderFieldKey(i);  
		        String value = conn.getHeaderField(i);
		        if ( key != null && key.equals("set-cookie"))
		        {
		        	setCookie = value;
		        }
	        }
	        try {
	        	imageView.setImageBitmap(BitmapFactory.decodeStream(is));
	        } finally {
	        	is.close();
	        	conn.disconnect();
	        }
	        // Returns the last matching cookie value, or an empty string when none matched or an
	        // IOException occurred.
	        return setCookie;
	    } catch (IOException e) {  
	         e.printStackTrace();
	    }
	    return "";
	}
	
	//依單雙週取出"#"前或後的部分，例如"51#52"
	public String getDocNameByWeekIndex(String data)
	{
		// Example: "51#52" gives "51" in a single week and "52" otherwise; text without # comes
		// back unchanged.
		if ( data.indexOf("#") > -1)
		{
			String[] singleArray = data.split("#");
			if (isSingleWeek)
			{
				data = singleArray[0];
			}
			else
			{
				data = singleArray[1];
			}
		}
		return data;
	}
	
	/**
	 * Same selection, but with the caller's week flag instead of the one captured at construction.
	 */
	public String getDocNameByWeekIndex(String data, Boolean isSingleWeek)
	{
		if ( data.indexOf("#") > -1)
		{
			String[] singleArray = data.split("#");
			if (isSingleWeek)
			{
				data = singleArray[0];
			}
			else
			{
				data = singleArray[1];
			}
		}
		return data;
	}
	
	public String getTelePhoneNO()
	{
		return "02-00000000";
	}
	
	public void callThePhone()
	{
		// The CALL_PHONE check chooses between the confirmation prompt and an explanation dialog;
		// both the clinic name and the number come from the arrays indexed by clinicID.
		if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED)
		{
			AlertDialog.Builder callTel = new AlertDialog.Builder(this.context);
			callTel.setMessage(String.format("是否要撥打電話到%s?",clinicFullNameList[clinicID]));
			callTel.setCancelable(false);
			callTel.setPositiveButton("是的", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Intent it = new Intent("android.intent.action.CALL");
					// clinicPhoneList entries already carry the tel: scheme, so they are parsed as
					// they are.
					it.setData(Uri.parse(clinicPhoneList[clinicID]));
					context.startActivity(it);
				}
			});
			
			callTel.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			AlertDialog create = callTel.create();
			create.show();
		}
		else
		{
			AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
			dialog.setTitle("權限不足");
			dialog.setMessage("很抱歉，您尚未賦予本App撥打電話的權限。\n如需設定權限，請到手機內設定->應用程式->尋找\"示範應用\"->權限，開啟電話權限即可使用本功能");
			dialog.setNeutralButton("確定", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			dialog.show();
		}
	}

	//依照給予的電話號碼撥打電話
	public void callThePhone(final String phoneNo)
	{
		AlertDialog.Builder callTel = new AlertDialog.Builder(this.context);
		// The prompt names the clinic at clinicID whatever number is passed in.
		callTel.setMessage(String.format("是否要撥打電話到%s?",clinicFullNameList[clinicID]));
		callTel.setCancelable(false);
		callTel.setPositiveButton("是的", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent it = new Intent("android.intent.action.CALL");
				it.setData(Uri.parse("tel"+phoneNo));
				context.startActivity(it);
			}
		});

		callTel.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		AlertDialog create = callTel.create();
		create.show();
	}
	
	//撥打指定電話，對話框顯示指定名稱
	public void callThePhone(final String telephone, final String clinicName)
	{
		AlertDialog.Builder callTel = new AlertDialog.Builder(this.context);
		callTel.setMessage("是否要撥打電話到" + clinicName + "?");
		callTel.setCancelable(false);
		callTel.setPositiveButton("是的", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent it = new Intent("android.intent.action.CALL");
				// This overload adds the tel: scheme itself and needs no clinic arrays.
				it.setData(Uri.parse("tel:" + telephone));
				context.startActivity(it);
			}
		});
		
		callTel.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		AlertDialog create = callTel.create();
		create.show();		
	}
	
    /**
     * Parses with the default-locale NumberFormat and checks that parsing used up the whole
     * string: in a locale with '.' decimals, "12.5" ends at index 4 and counts as numeric, while
     * "12a" stops at 2 of 3 and does not.
     */
    public boolean isNumeric(String str)
    { 
        NumberFormat formatter = NumberFormat.getInstance(); 
        ParsePosition pos = new ParsePosition(0); 
        formatter.parse(str, pos);
        return str.length() == pos.getIndex(); 
    }

	public ArrayList<UserInfo> reloadUserInfo()
	{
    	SharedPerferenceHelper helper = new SharedPerferenceHelper(context, "setup");
    	String userInfoString = null;
    	ArrayList<UserInfo> userInfoArray = new ArrayList<UserInfo>();

    	// Entries are newline-separated in the "setup" store; lines of five characters or fewer
    	// are skipped, and a missing key yields an empty list.
    	if (helper.getData("userInfoString") != null)
    	{
       		userInfoString = helper.getData("userInfoString");
    		
       		String userRawString[] = userInfoString.split("\n");
       		
       		for (String userRaw : userRawString)
       		{
       			if (userRaw.length() > 5)
	       			userInfoArray.add(new UserInfo(userRaw));
       		}
    	}
    	return userInfoArray;
	}
	
	public String getPassword()
	{
		String password = "";
		
    	SharedPerferenceHelper helper = new SharedPerferenceHelper(context, "setup");
    	// A missing value gives an empty string rather than null.
    	if (helper.getData("passwordString") != null)
    	{
       		password = helper.getData("passwordString");
    	}
    	return password;
	}
	
	/**
	 * Stores one user under key "user" in the "UserInfo" preferences file, a different store from
	 * the "setup" file that reloadUserInfo reads; commit writes synchronously.
	 */
	public void writeUserInfo(UserInfo user)
	{
		( this.context.getSharedPreferences("UserInfo", 0))
		.edit().putString("user", user.toWriteString())
		.commit();
	}

	public int getClinicID() {
		return clinicID;
	}
	
	public void setClinicID(int clinicID) {
		this.clinicID = clinicID;
	}

	/**
	 * Parses an asset through the application context, replaces the text of the element named by
	 * each map key and serializes the document back to a string; parse and transform failures
	 * return an empty string, and each key must name an element present in the asset.
	 */
	public static String getXMLString(final String assetName, final HashMap<String, String> replaceTags)
	{
		// 建立DocumentBuilderFactory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		try {
			// 建立DocumentBuilder
			db = dbf.newDocumentBuilder();
			// 透過DocumentBuilder的parse來取得Document物件
			Document documentXML = null;
			try {
				documentXML = db.parse(ApplicationShare.getAppContext().getResources().getAssets().open(assetName));
				
				if ( replaceTags != null)
				{
					for (String replaceTag : replaceTags.keySet())
					{
						// Only the first element with that tag changes; later ones keep their text
						// from the asset.
						documentXML.getElementsByTagName(replaceTag).item(0).setTextContent(replaceTags.get(replaceTag));
					}
				}
				TransformerFactory tf = TransformerFactory.newInstance();
			    Transformer transformer ;
				try {
					transformer = tf.newTransformer();
				    StringWriter writer = new StringWriter();
					transformer.transform(new DOMSource(documentXML), new StreamResult(writer));
					return writer.getBuffer().toString();
				} catch (TransformerException e) {
					e.printStackTrace();
					return "";
				}
				catch (Exception e) {
					e.printStackTrace();
					return "";
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}		
			
		return "";
	}
}
