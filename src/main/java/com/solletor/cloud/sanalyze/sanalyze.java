/*
 * Collects device, app and session data for an Android app. Each report is posted to a stats
 * server as a Base64-encoded JSON body on a background thread. initialize must run first: it
 * stores the Activity through which every other method reaches preferences and system services,
 * stamps a start time, and sends an open report. The body of an HTTP 200 reply to that report
 * becomes the stored key. resume and pause bracket foreground time in the "sanalyze_info"
 * preferences, and pause reports the elapsed seconds. The next initialize sends the accumulated
 * total and resets it. onEvent sends caller-supplied key/value pairs alongside the current key.
 */
package com.solletor.cloud.sanalyze;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

 public class sanalyze {
 	private Activity mContext;
	private String mSdkVersion = "1.0";

	/**
	 * Set to true only when the open report's response arrives through initHttpListener.
	 */
	private boolean isInit = false;
	/**
	 * Sent with every report. Until the open report is answered it holds the key stored by an
	 * earlier run, or "" on a first run.
	 */
	private String mKey = null;
	private String mAppId = null;
	private String mSecret = null;

	/**
	 * The base address comes from the "sanalyze.server" system property, falling back to the
	 * default. The three endpoint URLs below are built from it when the object is constructed, so
	 * setting the property later does not change this instance.
	 */
	private String SERVER = System.getProperty("sanalyze.server", "http://stats.example");
	private String INITIALIZE_URL = SERVER + "/data/app_customize/open";
	private String ENTER_BACKGROUND_URL = SERVER + "/data/app_customize/app_min";
	private String EVENT_URL = SERVER + "/data/app_customize/custom";

	public interface asyncHttpRequestListener{
		public void asyncHttpRequestFinished(String result);
	}

	/**
	 * Runs on the request thread, not the UI thread, and only for an HTTP 200 reply to the open
	 * report. It persists the raw response body as the key so later launches start with it, and
	 * updates mKey for the reports that follow.
	 */
	asyncHttpRequestListener initHttpListener = new asyncHttpRequestListener(){
		@Override
		public void asyncHttpRequestFinished(String result) {
			SharedPreferences preferences = mContext.getSharedPreferences("sanalyze_info", Activity.MODE_PRIVATE);
			preferences.edit().putString("key", result).commit();
			mKey = result;
			isInit = true;
			Log.e("test", "new key" + result);
		}
	};

	/**
	 * Reads preferences through mContext, so it needs initialize to have set the Activity first.
	 */
	public void logPreferences(String prefix)
	{
		SharedPreferences preferences = mContext.getSharedPreferences("sanalyze_info", Activity.MODE_PRIVATE);
		String key = preferences.getString("key", "");
		long start_time = preferences.getLong("start_time", 0);
		long online_time = preferences.getLong("online_time", 0);
		Log.e("test", prefix + "key: " + key + " start_time: " + start_time + " online_time: " + online_time);
	}

	/**
	 * Must be called before onEvent, resume or pause, since they all read mContext, mAppId,
	 * mSecret and mKey set here.
	 */
	public void initialize(final Activity context, final String appId, final String secret, final String channel)
	{
		mContext = context;
		mSecret = secret;

		logPreferences("initialize b ");
		SharedPreferences preferences = mContext.getSharedPreferences("sanalyze_info", Activity.MODE_PRIVATE);
		// Loads the key saved by a previous run, or "" if there is none, so the open report can
		// carry it before the server answers.
		String key_new = preferences.getString("key", "");
		mKey = key_new;

		mAppId = appId;
		long time = getCurrentTime();
		// Stamping start_time here lets the first pause measure from launch even if resume was
		// never called.
		preferences.edit().putLong("start_time", time).commit();

		JSONObject js = new JSONObject(); 
		try {
			js.put("type", "app_open");
        	js.put("appid", mAppId);
        	js.put("secret", mSecret);
        	js.put("mac", getWifiMac());
        	js.put("android_id", getAndroidID());
        	js.put("system_version", getSystemVersion());
        	js.put("system_name", getSystemName());
        	js.put("model", getDeviceModel());
        	js.put("app_version_name", getAppVersionName());
        	js.put("app_version_code", getAppVersionCode());
	        js.put("android_package_name", getAndroidPackageName());
	        js.put("country", getCountry());
	        js.put("resolution", getResolution());
	        js.put("channel", channel);
	        js.put("network", getNetwork());
        	js.put("lanuage", getLanguage());
        	js.put("currency_code", getCurrencyCode());
        	js.put("currency_symbol", getCurrencySymbol());
        	js.put("phone_number", getPhoneNumber());
			js.put("sim_country", getSimCountry());
			js.put("sim_serial", getSimSerial());

			js.put("cpu_serial", getCpuSerial());
			js.put("cpu_model", getCpuModel());
        	js.put("time", time);
        	// getOnlineTime returns the seconds that pause calls have accumulated since the last
        	// open and resets them to 0, so each total is reported once. For example, pauses after
        	// 30 s and then 45 s of foreground time make the next open send 75.
        	js.put("online_time", getOnlineTime());
        	js.put("key", mKey);
			// log a copy without the secret
			JSONObject logged = new JSONObject(js.toString());
			logged.remove("secret");
			Log.e("info", "info " + logged.toString());
        	} catch (JSONException e) {
            	e.printStackTrace();
        	}

		StringEntity httpentity = null;
		try {
			// Base64 DEFAULT inserts line breaks every 76 characters, and getBytes uses the
			// platform default charset. If the entity cannot be built, the report is dropped after
			// printing the trace.
			httpentity = new StringEntity(Base64.encodeToString(js.toString().getBytes(), Base64.DEFAULT));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(httpentity != null)
		{
			// Returns at once; mKey and isInit change later, on the worker thread.
			asyncHttpRequest(INITIALIZE_URL, httpentity, initHttpListener);
		}

		logPreferences("initialize e ");
	}

	/**
	 * value must be non-null, and initialize must have run. Map entries are added after the fixed
	 * fields, so an entry named "type", "appid" or "key" replaces that field. Here online_time
	 * carries the current timestamp in seconds.
	 */
	public void onEvent(String event, Map<String, String> value){
		long time = getCurrentTime();

		JSONObject js = new JSONObject();
		try {
			js.put("type", event);
        	js.put("appid", mAppId);
        	js.put("secret", mSecret);
        	js.put("online_time", time);
        	js.put("key", mKey);

        	for(String text : value.keySet()){
        		String strValue = value.get(text);
        		js.put(text, strValue);	
        	}
        	
        	} catch (JSONException e) {
            	e.printStackTrace();
        	}

		StringEntity httpentity = null;
		try {
			httpentity = new StringEntity(Base64.encodeToString(js.toString().getBytes(), Base64.DEFAULT));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(httpentity != null)
		{
			// No listener is passed, so the response body is discarded.
			asyncHttpRequest(EVENT_URL, httpentity, null);
		}
	}

	/**
	 * Only restarts the interval that the next pause measures; it sends nothing.
	 */
	public void resume()
	{
		// 记录本次开始时间
		logPreferences("Max b ");

		long time = getCurrentTime();
		SharedPreferences preferences = mContext.getSharedPreferences("sanalyze_info", Activity.MODE_PRIVATE);
		preferences.edit().putLong("start_time", time).commit();

		logPreferences("Max e ");
	}

	public void pause()
	{
		// 计算在线时长并存储
		logPreferences("Min b ");

		long time = getCurrentTime();
		SharedPreferences preferences = mContext.getSharedPreferences("sanalyze_info", Activity.MODE_PRIVATE);
		// If no start_time is stored, it defaults to now and the interval is 0. Example:
		// start_time 1000, now 1090 and a stored total of 200 give an interval of 90 and a total
		// of 290.
		long start_time = preferences.getLong("start_time", time);
		long interval_time = time - start_time;
		long online_time = preferences.getLong("online_time", 0);
		online_time += interval_time;
		preferences.edit().putLong("online_time", online_time).commit();

		JSONObject js = new JSONObject(); 
		try {
			js.put("type", "app_min");
        	js.put("appid", mAppId);
        	js.put("secret", mSecret);
        	// The report carries both the running total and this interval. The total is not reset
        	// here; only the next initialize clears it.
        	js.put("online_time", online_time);
        	js.put("interval_time", interval_time);
        	js.put("key", mKey);
        	} catch (JSONException e) {
            	e.printStackTrace();
        	}
		    	
		StringEntity httpentity = null;
		try {
			httpentity = new StringEntity(Base64.encodeToString(js.toString().getBytes(), Base64.DEFAULT));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(httpentity != null)
		{
			asyncHttpRequest(ENTER_BACKGROUND_URL, httpentity, null);
		}

		logPreferences("Min e ");
	}

	public String sdkVersion() {return mSdkVersion;}

	/**
	 * Each call starts a new thread with a fresh DefaultHttpClient. Non-200 replies and network
	 * errors are only printed, so a failed report is not retried. The listener is invoked only on
	 * status 200.
	 */
	private void asyncHttpRequest(final String httpUrl, final StringEntity httpentity, final asyncHttpRequestListener listener){
		Log.e("url", "url: " + httpUrl);

		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
		            HttpPost httpRequest = new HttpPost(httpUrl);
		            HttpClient httpclient = new DefaultHttpClient();
		            httpRequest.setEntity(httpentity);
		            HttpResponse httpResponse = httpclient.execute(httpRequest);
		            if (httpResponse.getStatusLine().getStatusCode() == 200)
		            {
		            	if(listener != null)
		            		listener.asyncHttpRequestFinished(EntityUtils.toString(httpResponse.getEntity()));
		            }
		        }
		        catch (ClientProtocolException e){
		            e.printStackTrace();
		        }
		        catch (IOException e){
		            e.printStackTrace();
		        }
		        catch (ParseException e){
		            e.printStackTrace();
		        }
			}
		}).start();
	}

	/**
	 * Returns "" if WifiManager is unavailable or any call throws. When wifi is off, it enables
	 * wifi, reads the address and disables it again before returning.
	 */
	private String getWifiMac()
	{
		String address = "";
        try{
            WifiManager wifimanager= (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);

            if(wifimanager == null){
                throw new Exception("get WifiManager fail!");
            }
                
            if(wifimanager.isWifiEnabled()){
                address = wifimanager.getConnectionInfo().getMacAddress();
            }
            else{
                wifimanager.setWifiEnabled(true);
                address = wifimanager.getConnectionInfo().getMacAddress();
                wifimanager.setWifiEnabled(false);
            }           
        }catch(Exception e){
            e.printStackTrace();
        }       
        return address;
	}

	private String getAndroidID()
	{
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private String getSystemVersion()
	{
		// Combines the release name with the API level, e.g. "4.4.2(19)".
		return Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")";
	}

	private String getSystemName()
	{
		return "Android";
	}

	private String getDeviceModel()
	{
		return Build.MODEL;
	}

	private String getAppVersionName()
	{
		PackageManager manager = mContext.getPackageManager();
		try {
			// Flags 0 request only the basic package info. The version name falls back to "" and
			// the version code to -1 when the package is not found.
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			return info.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return "";
	}

	private int getAppVersionCode()
	{
		PackageManager manager = mContext.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			return info.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return -1;
	}

	private String getAndroidPackageName()
	{
		return mContext.getPackageName();
	}

	private String getArea()
	{
		LocationManager locationManager;
		locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		double latitude = location.getLatitude(); // 纬度
		double longitude = location.getLongitude(); // 经度
		double altitude = location.getAltitude(); // 海拔
	
		return "latitude " + latitude + "  longitude:" + longitude + " altitude:" + altitude;
	}

	/**
	 * Returns the ISO country code of the registered network operator, or "" when the telephony
	 * service cannot be obtained.
	 */
	private String getCountry() {
		String country_code = "";
		TelephonyManager mTelephonyManager = null;
		try
		{
			mTelephonyManager = (TelephonyManager)(mContext.getSystemService(Context.TELEPHONY_SERVICE));
		}catch(Exception e)
		{
			return country_code;
		}

		if (mTelephonyManager == null) 
		{
			country_code = "";
		}
		else
		{
			country_code = mTelephonyManager.getNetworkCountryIso();
		}
		return country_code;
	}

	private String getResolution(){
		// Formats the default display as width x height in pixels, e.g. "720x1280", read from the
		// Activity's window manager.
		Display display = mContext.getWindowManager().getDefaultDisplay();
		return "" + display.getWidth() + "x" + display.getHeight();
	}

	/**
	 * Returns "" when there is no active network and "WIFI" for wifi. Mobile connections are named
	 * by subtype from the table below, and unlisted subtypes or other connection types give
	 * "UNKNOWN".
	 */
	private String getNetwork()
	{
		String net = "";
        //得到联网管理器对象
        ConnectivityManager connectMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectMgr.getActiveNetworkInfo();

        if (activeNetInfo == null) {
        } else {
            //得到联网的类型：WIFI、MOBILE
            int type = activeNetInfo.getType();
            //再进一步得到移动网络的子类型
            int subType = activeNetInfo.getSubtype();
            if (type == ConnectivityManager.TYPE_WIFI) {
            	System.out.println("CONNECTED VIA WIFI");
            	net = "WIFI";
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
            	switch (subType) {
            	case TelephonyManager.NETWORK_TYPE_GPRS:
                	net = "GPRS";
            	break;
    	        case TelephonyManager.NETWORK_TYPE_EDGE:
    	               net = "EDGE";
    	        break;
    	        case TelephonyManager.NETWORK_TYPE_UMTS:
    	               net = "UMTS";
    	        break;
    	        case TelephonyManager.NETWORK_TYPE_CDMA:
    	               net = "CDMA";
    	        break;
    	        case TelephonyManager.NETWORK_TYPE_EVDO_0:
    	               net = "EVDO_0";
    	        break;
    	        case TelephonyManager.NETWORK_TYPE_EVDO_A:
    	               net = "EVDO_A";
    	        break;
    	        case TelephonyManager.NETWORK_TYPE_1xRTT:
    	               net = "1xRTT";
    	        break;
    	        case TelephonyManager.NETWORK_TYPE_HSDPA:
    	               net = "HSDPA";
    	        break;
    	        case TelephonyManager.NETWORK_TYPE_HSUPA:
    	               net = "HSUPA";
    	        break;
    	        case TelephonyManager.NETWORK_TYPE_HSPA:
    	               net = "HSPA";
    	        break;
    	        case TelephonyManager.NETWORK_TYPE_IDEN:
    	               net = "IDEN";
    	        break;
            	default:
    	               net = "UNKNOWN";
            	}
        	}else{
            	net = "UNKNOWN";
        	}

        }		
		return net;
	}

	private String getLanguage()
	{
		Configuration config = mContext.getResources().getConfiguration();
	    Locale sysLocale = config.locale;
		// Takes the language from the resources configuration, e.g. "en". The currency methods
		// below use Locale.getDefault instead.
		return sysLocale.getLanguage();
	}

	private String getCurrencyCode()
	{
		String currency_code=new String();
		try
		{			
			// Currency.getInstance throws IllegalArgumentException for a locale without a
			// supported country, such as a language-only locale; "" is returned in that case.
			currency_code = Currency.getInstance(Locale.getDefault()).getCurrencyCode();	
		}
		catch(Exception e)
		{
			currency_code = new String();	
		}
		return currency_code;
	}

	private String getCurrencySymbol()
	{
		String  currencySymbol=new String();
		try
		{			
			Currency c = Currency.getInstance(Locale.getDefault());	
			// The symbol is localized for the default locale, so the same currency may show as a
			// symbol or as its code.
			currencySymbol = c.getSymbol();	
		}
		catch(Exception e)
		{
			currencySymbol = new String();	
		}
		return currencySymbol;
	}

	private String getPhoneNumber()
	{
		TelephonyManager phMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
		try
		{
			// getLine1Number may return null when the SIM does not store the number.
			// JSONObject.put with a null value omits the field from the report.
			return phMgr.getLine1Number();
		}
		catch(SecurityException e)
		{
			// the phone state permission is not granted
			return "";
		}
	}

	private String getSimCountry()
	{
		TelephonyManager mTelephonyManager = (TelephonyManager)(mContext.getSystemService(Context.TELEPHONY_SERVICE));
		String country_code = "";

		if (mTelephonyManager == null) 
		{
			country_code = "";
		}
		else
		{
			// Returns the ISO country code of the SIM provider, which may differ from the network
			// country sent as "country".
			country_code = mTelephonyManager.getSimCountryIso();
		}
		return country_code;
	}

	private String getSimSerial()
	{
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String simSerialNumber = "";
		
		if (telephonyManager == null) 
		{
			simSerialNumber = "";
		}
		else
		{
			try
			{
				// If the phone state permission is missing, the SecurityException leaves the value
				// as "".
				simSerialNumber = telephonyManager.getSimSerialNumber();
			}
			catch(SecurityException e)
			{
				// the phone state permission is not granted
			}
		}
		
		return simSerialNumber;
	}

	/**
	 * Runs cat on /proc/cpuinfo and returns the trimmed text after the first colon on the first
	 * line containing "Serial"; a line "Serial : 1234" gives "1234". It returns null when no line
	 * matches or any step throws, and put then omits the field.
	 */
	private String getCpuSerial()
	{
		InputStreamReader ir = null;
		LineNumberReader input = null;
		Process pp = null;
		String cpuSerial = null;

		try {
			pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			ir = new InputStreamReader(pp.getInputStream());
			input = new LineNumberReader(ir);

			for (String str = input.readLine(); str != null; str = input.readLine()) {
				if(str.indexOf("Serial")>-1)
				{
					cpuSerial = str.substring(str.indexOf(":")+1, str.length()).trim();
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (ir != null) {
					ir.close();
				}
			} catch (Exception e) {
				System.out.println("java get cpu reader stream close exception!");
				e.printStackTrace();
			}
		}
		return cpuSerial;
	}

	private String getCpuModel()
	{
		InputStreamReader ir = null;
		LineNumberReader input = null;
		Process pp = null;
		String cpuModel = null;
		
		try {
			pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
			ir = new InputStreamReader(pp.getInputStream());
			input = new LineNumberReader(ir);

			for (String str = input.readLine(); str != null; str = input.readLine()) {
				// The match is case-sensitive, so only a line containing "Processor" with a
				// capital P is taken; the result is null if none exists.
				if(str.indexOf("Processor")>-1)
				{
					cpuModel = str.substring(str.indexOf(":")+1, str.length()).trim();
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (ir != null) {
					ir.close();
				}
			} catch (Exception e) {
				System.out.println("java get cpu reader stream close exception!");
				e.printStackTrace();
			}
		}
		return cpuModel;
	}

	private long getCurrentTime()
	{
		// Whole seconds since the epoch, truncated. All stored times and intervals use this unit.
		return Calendar.getInstance().getTimeInMillis() / 1000;
	}

	private long getOnlineTime()
	{
		SharedPreferences preferences = mContext.getSharedPreferences("sanalyze_info", Activity.MODE_PRIVATE);
		long online_time = preferences.getLong("online_time", 0);
		// Clearing the total as it is read makes each open report carry a given stretch of
		// foreground time once.
		preferences.edit().putLong("online_time", 0).commit();
		return online_time;
	}
}
