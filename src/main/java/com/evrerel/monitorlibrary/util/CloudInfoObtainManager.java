/*
 * Fetches JSON configuration (server lists, device info, license, web and video lists) over HTTP
 * and caches each response as a string in the private SharedPreferences file "cloudInfo.xml",
 * keyed by a type string. UriFactory builds every request URL from static prefixes that
 * updateCTPServer can rewrite, so the chosen host is shared by all instances. The get* methods
 * read the cache first and may fall back to the network, the update* methods always fetch and
 * overwrite, and updateAll fetches six resources and writes them only if all six succeed. Every
 * fetch goes through getInfoFromCloud, which blocks the caller and moves the request off the main
 * thread when needed.
 */
package com.evrerel.monitorlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudInfoObtainManager{
	
	/**
	 * Created lazily in each accessor because releaseResource sets it back to null.
	 */
	private SharedPreferences sp = null;
	private Context mContext = null;
	/**
	 * Singleton slot used by getInstance; the public constructor can still create separate
	 * instances, which share the same static URL prefixes.
	 */
	private static CloudInfoObtainManager instance = null;
		
	//获取测试服务器需要发送的请求前缀，type=all 获取全部
	private static String  testAndCtpServer_prefixURL = "http://203.0.113.10:80/ctp/getServerInfo.do?type=";
	//获取设备型号需要发送的请求前缀
	private static String  deviceServer_prefixURL = "http://203.0.113.10:80/ctp/device/findDeviceInfor.do?deviceModel=";

    /**
     * Appended to the license URL: 101 for Chinese, and 10001 when the language is "en".
     */
    public static final int LICENSE_PARAM = 101;
    public static final int LICENSE_PARAM_EN = 10001;

    public static final String LANGUAGE_PARAM = "zh";
    public static final String LANGUAGE_PARAM_EN = "en";

	//获取Licence信息的请求前缀
	private static String  licenseInfo_prefixURL = "http://203.0.113.20:8282/ctp/orginfo/v3/query/getRootOrgs.do?cmp=";
	//获取网站信息的请求前缀
	private static  String  web_prefixURL = "http://203.0.113.10/ctp/sagav3/resource/getGlobalRes.do?type=weblist_";
	//获取视频网站信息的请求前缀
	private static String  video_prefixURL = "http://203.0.113.10/ctp/sagav3/resource/getGlobalRes.do?type=videolist_";
	
	/**
	 * Selector codes for getInfoPrefixUri; CLOUDSERVER and TESTSERVER map to the same prefix and
	 * differ only in the type value appended after it.
	 */
	private static final int CLOUDSERVER = 0;
	private static final int TESTSERVER = 1;
	private static final int DEVICELIST = 2;
    private static final int LICENSEINFO = 3;
    private static final int WEBINFO = 4;
    private static final int VIDEOINFO = 5;
	//获取测试服务器和ctp服务器
	public static final String ALLTESTSERVER = "all";
	/**
	 * These strings serve both as the "type" query value and as the SharedPreferences keys under
	 * which the responses are cached.
	 */
	public static final String CTPSERVER = "ctp";
	public static final String SPEEDTESTSERVER = "speedtest";
	public static final String FTPSERVER = "ftp";
    public static final String LICENSEINFOJSON = "license";
    public static final String WEBJSON = "web";
    public static final String VIDEOJSON = "video";
	/**
	 * Non-static inner class, so each instance needs an enclosing manager; getServerObjects fills
	 * its three fields from one JSON array entry.
	 */
	public class ServerObject{
		//{"id":"1","name":"电信测试服务器一","value":"..."}
		public String id;
		public String name;
		public String value;
	}
	public static class UriFactory{
		public static String getCTPServerFullUri(String ctpServerType){
			return getInfoPrefixUri(CLOUDSERVER) + ctpServerType;
		}
		
		public static String getTestServerFullUri(String testServerType){
			return getInfoPrefixUri(TESTSERVER) + testServerType;
		}
		
		/**
		 * Only spaces are encoded, e.g. "MI 8" gives "...deviceModel=MI%208"; other reserved
		 * characters are appended unchanged.
		 */
		public static String getDeviceListFullUri(String deviceType){
			String deviceTypeParse = null;
			if(deviceType.contains(" ")){
				deviceTypeParse = deviceType.replace(" ", "%20");
			}else{
				deviceTypeParse = deviceType;
			}
			return getInfoPrefixUri(DEVICELIST) + deviceTypeParse;
		}
		
		public static String getLicenseInfoUri(int param){
			String ret = getInfoPrefixUri(LICENSEINFO) + param;
			return ret;
		}
		
		public static String getWebUri(String param){
			return getInfoPrefixUri(WEBINFO) + param;
		}
		
		public static String getVideoUri(String param){
			return getInfoPrefixUri(VIDEOINFO) + param;
		}
		
		/**
		 * An unknown code falls to default and yields "", so the caller's result is just the bare
		 * parameter with no host.
		 */
		private static String getInfoPrefixUri(int getType){
			String ret = "";
			switch (getType) {
			case CLOUDSERVER:
				ret = testAndCtpServer_prefixURL;
				break;
			case TESTSERVER:
				ret = testAndCtpServer_prefixURL;
				break;
			case DEVICELIST:
				ret = deviceServer_prefixURL;
				break;
            case LICENSEINFO:
                ret = licenseInfo_prefixURL;
                break;
            case WEBINFO:
                ret = web_prefixURL;
                break;
            case VIDEOINFO:
                ret = video_prefixURL;
                break;

            default:
				break;
			}
			return ret;
		}
	}
	/**
	 * Leaves mContext and sp null, so an instance built this way cannot read or write the cache.
	 */
	private CloudInfoObtainManager(){}

	public CloudInfoObtainManager(Context context){
		mContext = context;
		sp = mContext.getSharedPreferences("cloudInfo.xml", Context.MODE_PRIVATE); 
	}
	
	//动态更新ctp服务器，使得服务器列表正常显示
	public void updateCTPServer(String serverDomainName, String port)
	{
		testAndCtpServer_prefixURL = "http://"+serverDomainName+":"+port+"/ctp/getServerInfo.do?type=";
		deviceServer_prefixURL = "http://"+serverDomainName+":"+port+"/ctp/device/findDeviceInfor.do?deviceModel=";

		licenseInfo_prefixURL = "http://"+serverDomainName+":"+port+"/ctp/orginfo/v3/query/getRootOrgs.do?cmp=";
		web_prefixURL = "http://"+serverDomainName+":"+port+"/ctp/sagav3/resource/getGlobalRes.do?type=weblist_";
		video_prefixURL = "http://"+serverDomainName+":"+port+"/ctp/sagav3/resource/getGlobalRes.do?type=videolist_";
	}
	/**
	 * The outer synchronized already serializes callers, and only the context from the first call
	 * is kept; later contexts are ignored until releaseResource clears the instance.
	 */
	public static synchronized CloudInfoObtainManager getInstance(Context context) {  
		if (null == instance) { 
			 synchronized (CloudInfoObtainManager.class) {  
	            if (null == instance) {  
	                instance = new CloudInfoObtainManager(context);  
	            }  
	        }   
		}  
	  	return instance;  
	}  

	/**
	 * commit() writes to disk synchronously, so the value is stored by the time this returns.
	 */
	private synchronized void saveData(String serverType, String jsonStr){
		if(sp == null){
			sp = mContext.getSharedPreferences("cloudInfo.xml", Context.MODE_PRIVATE); 
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(serverType, jsonStr);
		editor.commit();
	}	
	
	private synchronized void clearData(){
		if(sp == null){
			sp = mContext.getSharedPreferences("cloudInfo.xml", Context.MODE_PRIVATE); 
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Returns the cached CTP server JSON, or "" when none is cached. With getFromServerIfNone set,
	 * an empty cache triggers a fetch that is saved on success; on any failure the exception is
	 * swallowed and "" is returned.
	 */
	public String getCloudServerJsonStr(boolean getFromServerIfNone){
		if(sp == null){
			sp = mContext.getSharedPreferences("cloudInfo.xml", Context.MODE_PRIVATE); 
		}
		String ret = sp.getString(CTPSERVER, "");
		if(getFromServerIfNone){
			if(ret == null || ret.equals("")){
				//从服务器获取
				String serverUri;
				try {
					serverUri = UriFactory.getCTPServerFullUri(CTPSERVER);
					ret = getInfoFromCloud(serverUri);
					saveData(CTPSERVER, ret);
				}catch (Exception e1) {
				}
			}
		}
		return ret;
	}
	
	/**
	 * Same cache-then-network flow as getCloudServerJsonStr, but the cache key and the "type"
	 * value are the caller's testServerType, e.g. SPEEDTESTSERVER reads and writes key
	 * "speedtest".
	 */
	public String getTestServerJsonStr(String testServerType, boolean getFromServerIfNone){
		String ret = "";
		if(sp == null){
			sp = mContext.getSharedPreferences("cloudInfo.xml", Context.MODE_PRIVATE); 
		}		
		ret = sp.getString(testServerType, "");
		if(getFromServerIfNone){
			if(ret == null || ret.equals("")){
				//从服务器获取
				String serverUri;
				try {
					serverUri = UriFactory.getTestServerFullUri(testServerType);
					ret = getInfoFromCloud(serverUri);
					saveData(testServerType, ret);
				} catch (Exception e1) {
				}
			}
		}
		return ret;
	}
	
	public void clear(){
		clearData();
	}
	/**
	 * After this call the next getInstance builds a fresh manager; getDeviceListJsonStr on this
	 * object returns "" because mContext is null.
	 */
	public synchronized void releaseResource(){
		instance = null;
		mContext = null;
		sp = null;
	}
	
	/**
	 * Reads the cache only and never fetches; the value exists only after updateBasic or updateAll
	 * has stored it under this same deviceType key.
	 */
	public synchronized String getDeviceListJsonStr(String deviceType){
		String ret = "";
		if(mContext == null){
			return ret;
		}
		if(sp  == null){
			sp = mContext.getSharedPreferences("cloudInfo.xml", Context.MODE_PRIVATE);
		}
		ret = sp.getString(deviceType, "");
		return ret;
	}

    /**
     * Always fetches; the cached value read first is returned only when the fetch throws. Any
     * language other than "en" maps to the Chinese parameter 101.
     */
    public String getLicenseJsonStr(String language){
        int languageParam = LICENSE_PARAM;
        if(language.equals(LANGUAGE_PARAM_EN)){
            languageParam = LICENSE_PARAM_EN;
        }else if(language.equals(LANGUAGE_PARAM)){
            languageParam = LICENSE_PARAM;
        }
        String ret = sp.getString(LICENSEINFOJSON,"");
        try {
            String uri = UriFactory.getLicenseInfoUri(languageParam);
            ret = getInfoFromCloud(uri);
            saveData(LICENSEINFOJSON, ret);
        } catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same flow as getLicenseJsonStr, with "en" selecting the English web list and any other
     * language falling back to "zh".
     */
    public String getWebJsonStr(String language){
        String param = LANGUAGE_PARAM;
        if(language.equals(LANGUAGE_PARAM_EN)){
            param = LANGUAGE_PARAM_EN;
        }else if(language.equals(LANGUAGE_PARAM)){
            param = LANGUAGE_PARAM;
        }
        String ret = sp.getString(WEBJSON, "");
        try {
            String uri = UriFactory.getWebUri(param);
            ret = getInfoFromCloud(uri);
            saveData(WEBJSON, ret);
        } catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same fetch-with-cached-fallback flow as getWebJsonStr, against the video list prefix.
     */
    public String getVideoJsonStr(String language){
        String param = LANGUAGE_PARAM;
        if(language.equals(LANGUAGE_PARAM_EN)){
            param = LANGUAGE_PARAM_EN;
        }else if(language.equals(LANGUAGE_PARAM)){
            param = LANGUAGE_PARAM;
        }
        String ret = sp.getString(VIDEOJSON, "");
        try {
            String uri = UriFactory.getVideoUri(param);
            ret = getInfoFromCloud(uri);
            saveData(VIDEOJSON, ret);
        } catch (Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Unlike getLicenseJsonStr, a failed fetch returns "" rather than the cached value, and the
     * cache is left unchanged.
     */
    public String updateLicenseJsonStr(String language){
        int languageParam = LICENSE_PARAM;
        if(language.equals(LANGUAGE_PARAM_EN)){
            languageParam = LICENSE_PARAM_EN;
        }else if(language.equals(LANGUAGE_PARAM)){
            languageParam = LICENSE_PARAM;
        }
        String ret = "";
        try {
            String uri = UriFactory.getLicenseInfoUri(languageParam);
            ret = getInfoFromCloud(uri);
            saveData(LICENSEINFOJSON, ret);
        } catch (Exception e){

        }
        return ret;
    }

    public String updateWebJsonStr(String language){
        String param = LANGUAGE_PARAM;
        if(language.equals(LANGUAGE_PARAM_EN)){
            param = LANGUAGE_PARAM_EN;
        }else if(language.equals(LANGUAGE_PARAM)){
            param = LANGUAGE_PARAM;
        }
        String ret = "";
        try {
            String uri = UriFactory.getWebUri(param);
            ret = getInfoFromCloud(uri);
            saveData(WEBJSON, ret);
        } catch (Exception e){

        }
        return ret;
    }

    public String updateVideoJsonStr(String language){
        String param = LANGUAGE_PARAM;
        if(language.equals(LANGUAGE_PARAM_EN)){
            param = LANGUAGE_PARAM_EN;
        }else if(language.equals(LANGUAGE_PARAM)){
            param = LANGUAGE_PARAM;
        }
        String ret = "";
        try {
            String uri = UriFactory.getVideoUri(param);
            ret = getInfoFromCloud(uri);
            saveData(VIDEOJSON, ret);
        } catch (Exception e){

        }
        return ret;
    }

    /**
     * Fetches the CTP list unconditionally; on failure it returns "" and the stored copy is kept.
     */
    public String updateCloudServerJsonStr(){
		String ret = "";
		String serverUri;
		try {
			serverUri = UriFactory.getCTPServerFullUri(CTPSERVER);
			ret = getInfoFromCloud(serverUri);
			saveData(CTPSERVER, ret);
		}catch (Exception e1) {
		}
		return ret;
	}
	
	public String updateTestServerJsonStr(String testServerType)
	{
		String ret = "";
		String serverUri;
		try {
			serverUri = UriFactory.getTestServerFullUri(testServerType);
			ret = getInfoFromCloud(serverUri);
			saveData(testServerType, ret);
		}catch (Exception e1) {
		}
		return ret;
	}
	
	/**
	 * Returns false on any failure, including "no network" or a non-200 reply, and only a
	 * successful fetch overwrites the cached device entry.
	 */
	public boolean updateBasic(String deviceType)
	{
		String serverUri;
        try {
        	serverUri = UriFactory.getDeviceListFullUri(deviceType);
			String listJsonDataStr = getInfoFromCloud(serverUri);
			saveData(deviceType, listJsonDataStr);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Both branches block the caller: newThread starts the worker and joins it, otherwise run()
	 * executes on the current thread. The result is true only when all six fetches succeeded and
	 * were committed; an interrupt during join restores the interrupt flag and returns false.
	 */
	public boolean updateAll(String deviceType, boolean newThread){
		UpdateAllThread upAll = new UpdateAllThread(deviceType); // 线程，这里只是分配内存
		if(newThread){
			upAll.start(); // 启动了新的线程。
			try {
				upAll.join(); // the result is known only when the thread ends
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}else{
			upAll.run();
		}
		return !upAll.isHasExeception();
	}

	//测试服务器列表的格式为{"id":"1","name":"电信测试服务器一","value":"..."}
	public List<ServerObject> getServerObjects(String jsonStr, String which)
	{
		List<ServerObject> ret = new ArrayList<ServerObject>();
		if((!jsonStr.equals(""))){
			try {
				JSONObject obj = new JSONObject(jsonStr);
				int status = obj.getInt("status");
				String msg = obj.getString("message");
				if(msg.equals("成功")){
					JSONObject detailObj = obj.getJSONObject("detail");
					JSONArray serverJsonArray = detailObj.getJSONArray(which);
					for(int i = 0; i < serverJsonArray.length(); i++){
						ServerObject serverObj = new ServerObject();
						JSONObject serverJsonObj = serverJsonArray.getJSONObject(i);
						serverObj.id = serverJsonObj.getString("id");
						serverObj.name = serverJsonObj.getString("name");
						serverObj.value = serverJsonObj.getString("value");
						ret.add(serverObj);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	/**
	 * Performs all six downloads before touching the cache, so one failed request leaves every
	 * stored key unchanged and sets hasExeception.
	 */
	class UpdateAllThread extends Thread{
		private boolean hasExeception = false;
		private String deviceType = "";
		UpdateAllThread(String deviceType){
			this.deviceType = deviceType;
		}
		public boolean isHasExeception() {
			return hasExeception;
		}
		public void run(){
			String deviceListJsonStr = null;
			String speedTestServerJsonStr = null;
			String ctpServerJsonStr = null;
            String licenseInfoJsonStr = null;
            String webJsonStr = null;
            String videoJsonStr = null;
			try {
				String uri = UriFactory.getDeviceListFullUri(deviceType);
				deviceListJsonStr = getInfoFromCloud(uri);
				uri = UriFactory.getTestServerFullUri(SPEEDTESTSERVER);
				speedTestServerJsonStr = getInfoFromCloud(uri);
                // getTestServerFullUri uses the same prefix as getCTPServerFullUri, so this
                // requests the same URL as updateCloudServerJsonStr.
                uri = UriFactory.getTestServerFullUri(CTPSERVER);
                ctpServerJsonStr = getInfoFromCloud(uri);
                //默认获取中文

                uri = UriFactory.getLicenseInfoUri(LICENSE_PARAM);
                licenseInfoJsonStr = getInfoFromCloud(uri);

                uri = UriFactory.getWebUri(LANGUAGE_PARAM);
                webJsonStr = getInfoFromCloud(uri);

                uri = UriFactory.getVideoUri(LANGUAGE_PARAM);
                videoJsonStr = getInfoFromCloud(uri);

            } catch (Exception e) {
				hasExeception = true;
				return;
			}
			//如果上述过程都未产生异常，则说明可以接受在spf中保存相关数据
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(deviceType, deviceListJsonStr);
			editor.putString(SPEEDTESTSERVER, speedTestServerJsonStr);
			editor.putString(CTPSERVER, ctpServerJsonStr);
			editor.putString(LICENSEINFOJSON, licenseInfoJsonStr);
			editor.putString(WEBJSON, webJsonStr);
			editor.putString(VIDEOJSON, videoJsonStr);
			editor.commit();			
		}		
	}

	//获取服务器数据 支持主线程调用获取，获取流程中将使用新建线程
	//获取云端服务器数据  异常：服务器出现问题 ;
	public String getInfoFromCloud(String uri) throws Exception {
		String ret = "";
		// 如果当前线程和主线程不同，就直接在当前线程中获取返回值；否则在新线程中获取并等待其结束。
		if(Looper.myLooper() != Looper.getMainLooper()){
			ret = getInfoFromCloudBody(uri);
		}else{

			// Local class capturing uri; error carries a failure back to the caller, which
			// rethrows it after join.
			class MThread extends Thread{
					String result = "";
					Exception error = null;
					public String getResult(){
						return result;
					}
					public void run(){
						try {
							result = getInfoFromCloudBody(uri);
						} catch (Exception e) {
							error = e;
							try {
								throw new Exception();
							} catch (Exception e1) {

							}
						}
					}
			}
			MThread mT = new MThread();
			mT.start();
			try {
				// The main thread stays blocked until the request ends; the 3000 ms limits apply
				// to connecting and to each read, not to the whole request. If interrupted, it
				// continues with whatever result and error the helper has set.
				mT.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (mT.error != null) {
				throw mT.error;
			}
			ret = mT.getResult();
		}
		return ret;
	}

	//通过同步方式，从云端获取信息，不要在主任务线程中执行本方法
	private String getInfoFromCloudBody(String uri) throws Exception {
		String ret = "";
		//网络状态判断
		String nwStatus = UtilsMethod.getDataState(mContext);
		String wifiStatus = UtilsMethod.getWifiState(mContext);
		if (!nwStatus.equalsIgnoreCase("CONNECTED")
				&& !wifiStatus.equalsIgnoreCase("CONNECTED")){
			throw new Exception("no network");
		}

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 3000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpResponse response;

		HttpGet httpGet = new HttpGet(uri);
		response =httpClient.execute(httpGet);

		// Anything other than HTTP 200 shuts the client down and throws with the status line, or
		// with "null" when there is no response.
		if ((response != null)&&(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)) {
			InputStream inputStream = response.getEntity().getContent();
			if(inputStream != null)
			{
				// Uses the platform default charset and concatenates lines without separators, so
				// line breaks in the body are dropped.
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				String nextLine;
				while ( (nextLine = reader.readLine()) != null)
				{
					ret +=	nextLine;
				}
			}
		} else {
			httpClient.getConnectionManager().shutdown();
			throw new Exception("no answer: " + (response == null ? null : response.getStatusLine()));
		}
		httpClient.getConnectionManager().shutdown();
		return ret;
	}

	
}
