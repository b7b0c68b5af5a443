/*
 * Sends HTTP POST requests through Apache HttpClient, using a proxy chosen from the device's
 * current network, and returns the reply as a stream or as a UTF-8 string. initalize must run
 * first: it stores the Context, gets the ConnectivityManager and registers a receiver that
 * refreshes the cached static proxy info on every connectivity broadcast. Each request method
 * checks isNetAvailable, builds a DefaultHttpClient with 20-second timeouts, and applies the
 * cached proxy through enableProxy. It then posts the headers and a form or entity body. ProxyInfo
 * carries host, port and credentials from getCurrentProxyInfo(Context) to enableProxy, and
 * uninitalize unregisters the receiver and clears the shared static state.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.neuapps.nems.widgetmanager.exception.BusinessException;
import com.book.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class HttpClientUtil 
{
//================================================================================================
// 常量定义
//================================================================================================	
	// 日志定义
	private static final String      TAG      = "HttpClientUtil";
	private static final boolean     LOG      = false;
	
	// 当前网络类型(-1:无网络,1:INTERNET网络,2:WAP网络)
	private static final int         C_NET_INTERNET_DISCONNECT = -1;
	/**
	 * isNetAvailable returns these codes. It can also return the three-digit codes it assigns to
	 * the APN names it recognises, and each of those has its own case in
	 * getCurrentProxyInfo(Context).
	 */
	private static final int         C_NET_INTERNET_CONNECT    = 1;
	private static final int         C_NET_WAP_CONNECT         = 2;
	
	// NET访问超时设置开关
	private static final boolean     C_NET_USE_SETTING = true;
	
	// NET访问超时时间参数
	private static final int         C_NET_CONNECT_TIMEOUT = 20000;
	/**
	 * These are read only when C_NET_USE_SETTING is false. The other branch passes the same 20000
	 * ms as literals.
	 */
	private static final int         C_NET_TIMEOUT         = 20000;
	
	
//================================================================================================
// 变量定义
//================================================================================================	
	private int               mContentLength = 0;
	/**
	 * Per-instance state of the last processGetInputStream call. The returned stream reads from
	 * mResponse's entity over this client's connection, so shutdown() belongs after the caller has
	 * finished with the stream.
	 */
	private DefaultHttpClient mHttpClient    = null;
	private HttpPost          mHttpPost      = null;
	private HttpResponse      mResponse      = null;
	
	/**
	 * Static state shared by every instance and static method. initalize sets it, uninitalize
	 * clears it, and the broadcast receiver rewrites m_oProxyInfo on each connectivity change.
	 */
	private static Context            m_oContext           = null;
	private static ProxyInfo          m_oProxyInfo         = null;
	private static ConnectivityManager m_oConnectManager   = null;
	private static BroadcastReceiver  m_oProxyReceiver     = null;

	
	
	
	/**
	 * 获取内容长度，注意：由于httpclient返回的header里面不一定有contentlength字段，所以使用该方法前，
	 * 调用了该方法也不一定能正常返回content的长度。
	 * 注意：本函数必须在调用完processGetInputStream接口后调用，因为contentlength的设置是在调用该接口的时候设置的。
	 * @return if return 0 means the content length is unknown
	 */
	public int getContentLength(){
		// The value is set only when a 200 response carried a parsable Content-Length header.
		// Otherwise it keeps whatever it last held, which is 0 for a new instance.
		return mContentLength;
	}
	
	/**
	 * 通过HTTP协议获取网络输入流
	 * 
	 * @param url
	 *          : http网络地址
	 * @param headers
	 *          : http header参数
	 * @param arrParams
	 *          : http POST参数
	 * @return 网络输入流,可能为null
	 */
	public InputStream processGetInputStream(String url, 
			                                     Map<String, String> headers,
			                                     ArrayList<BasicNameValuePair> arrParams)
	{
		// iResponse stays 0 unless a status line is read, and 0 fails the 200 check below, so no
		// stream is returned.
		int iResponse = 0;
		// Clearing the client means a failed network check leaves it null, which skips the execute
		// step.
		mHttpClient   = null;
		
		// Any code other than -1 passes, including 1, 2 and the APN-specific codes.
		if(C_NET_INTERNET_DISCONNECT != isNetAvailable(false))
		{
			// 获取链接
			mHttpClient     = new DefaultHttpClient();
			
			// 设置链接参数
			final HttpParams param = mHttpClient.getParams();
			
			// C_NET_USE_SETTING is true, so this branch runs: 20 seconds each to connect and to
			// wait for data.
			if(C_NET_USE_SETTING)
			{
				HttpConnectionParams.setConnectionTimeout(param, 20 * 1000);
        HttpConnectionParams.setSoTimeout(param, 20 * 1000);
			}
			else
			{
				// 使用自定义的超时参数
				HttpConnectionParams.setConnectionTimeout(param, C_NET_CONNECT_TIMEOUT);
				HttpConnectionParams.setSoTimeout(param,         C_NET_TIMEOUT);
			}
  	  // 使用自定义参数
			enableProxy(mHttpClient, HttpClientUtil.getCurrentProxyInfo());
			// 设置http header参数
			try
			{
				// A malformed URL makes the HttpPost constructor throw IllegalArgumentException.
				// The catch below then nulls mHttpPost, so no request is sent.
				mHttpPost = new HttpPost(url);
				
				// 设置header参数
				if(null != headers)
				{
					Iterator<String> it = headers.keySet().iterator();
					String key;
					while(it.hasNext())
					{
						key = it.next();
						// setHeader replaces any header with the same name, so each map key yields
						// exactly one header.
						mHttpPost.setHeader(key, headers.get(key));
					}
					key = null;
					it  = null;
				}
				
				// 设置post参数
				if(null != arrParams)
				{
					// The pairs are sent as an application/x-www-form-urlencoded body in UTF-8.
					// For example, [("a","1"),("b","x y")] becomes a=1&b=x+y. A null arrParams
					// sends a POST with no body.
					UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(arrParams, HTTP.UTF_8);
					mHttpPost.setEntity(postEntity);
				}
			}
			catch(Exception ex)
			{
				Logger.e(TAG, "processGetInputStream Debug|ex:" + ex);
				// A null request marks the build as failed, so the execute step below is skipped.
				mHttpPost = null;
			}
		}
		
		// 获取响应
		if((null != mHttpClient) && (null != mHttpPost))
		{
			try
			{
				// 获取响应
				mResponse = mHttpClient.execute(mHttpPost);
				if(null != mResponse)
        {
					// The status code stays 0 if the response is null, and it is never assigned
					// when execute throws.
					iResponse = mResponse.getStatusLine().getStatusCode();
        }
			}
			catch(Exception ex)
			{
				// On a timeout or I/O failure iResponse remains 0, so the method returns null.
				Logger.e(TAG, "processGetInputStream Debug|ex:" + ex);
			}
		}
		
		// 处理响应
		InputStream response = null;
		// Only status 200 yields a stream. For any other status the entity is neither read nor
		// released here.
		if((null != mResponse) && (HttpStatus.SC_OK == iResponse))
		{
			// 获取响应内容长度
			try
			{
				// Null entries and null names or values are turned into "" before comparing. When
				// several headers match, the last one wins. "Content-Length: 1024" gives 1024,
				// while a non-numeric value throws NumberFormatException, which is caught and
				// leaves mContentLength unchanged.
				Header[] arrHeaders = mResponse.getHeaders("Content-Length");
				if(null != arrHeaders)
				{
					String name;
					String value;
					for(int i = 0; i < arrHeaders.length; i++)
					{
						name = (null == arrHeaders[i]) ? "" : arrHeaders[i].getName();
						value = (null == arrHeaders[i]) ? "" : arrHeaders[i].getValue();
		
						name  = (null == name)  ? "" : name;
						value = (null == value) ? "" : value;
		
						if(name.equalsIgnoreCase("Content-Length"))
						{
							mContentLength = Integer.parseInt(value, 10);
						}
					}
				}
			}
		  catch(Exception ex)
			{
			  Logger.e(TAG, "processGetInputStream Debug|ex:" + ex);
			}
			
			// 获取响应输入流
			try
			{
			  HttpEntity response_entity = mResponse.getEntity();
			  if(null != response_entity)
			  {
			    // The stream is live on the open connection. The caller reads and closes it before
			    // calling shutdown(), because shutting down closes that connection.
			    response = response_entity.getContent();
			  }
			}
		  catch(Exception ex)
			{
			  Logger.e(TAG, "processGetInputStream Debug|ex:" + ex);
			}
		}
		
		// Null results from no network, a bad URL, an I/O error, a non-200 status or a missing
		// entity.
		return response;
	}
	
	/**
	 * 释放HTTP，HTTPS访问资源
	 */
	public void shutdown()
	{
		// Closes every connection of this instance's client, which ends any stream returned by
		// processGetInputStream.
		shutdown(mHttpClient);
		mHttpClient = null;
	}
	
	/**
	 * 释放HTTP，HTTPS访问资源
	 * @param httpclient
	 */
	public static void shutdown(HttpClient httpclient)
	{
		if(null != httpclient)
		{
			try
			{
				// Any exception from shutting down is swallowed, so this never throws.
				httpclient.getConnectionManager().shutdown();
			}
			catch(Exception ex)
			{
			}
		}
	}
	
	/**
	 * 功能:封装向服务器Post信息的方法 
	 * 
	 * @param url
	 *          :HTTP服务器地址 
	 * @param headers
	 *          :Header参数
	 * @param params
	 *          :请求参数
	 * 
	 * @return 应答内容字符串，应答码不为200时为null
	 * 
	 * @exception BusinessException
	 * 
	 * */
	public static String processGetXml(String url, 
			                               Map<String, String> headers,
			                               ArrayList<BasicNameValuePair> params)
			                              throws BusinessException
	{
	  // 判断网络可用性
	  if(C_NET_INTERNET_DISCONNECT == isNetAvailable(false))
	  {
	    Logger.e(TAG, "processGetXml Error|C_NET_DISCONNECT");
	    
	    // Without a network no client is created and the caller gets BusinessException with code
	    // 301.
	    throw new BusinessException(301);
	  }
	  
	  // 获得HttpClient对象
	  DefaultHttpClient httpclient = new DefaultHttpClient();
	  
	  // 设置链接参数
	  final HttpParams param = httpclient.getParams();
  	// C_NET_USE_SETTING is true, so both timeouts are 20 seconds.
  	if(C_NET_USE_SETTING)
    {
  		HttpConnectionParams.setConnectionTimeout(param, 20 * 1000);
      HttpConnectionParams.setSoTimeout(param, 20 * 1000);
    }
  	else
    {
  	  // 使用自定义的超时参数
  	  HttpConnectionParams.setConnectionTimeout(param, C_NET_CONNECT_TIMEOUT);
  	  HttpConnectionParams.setSoTimeout(param,         C_NET_TIMEOUT);
    }
  	// 使用自定义参数
  	enableProxy(httpclient, HttpClientUtil.getCurrentProxyInfo());
  	
  	// 获取Get数据返回信息
  	StringBuffer sbTemp = null;
  	try
  	{
  	  // An invalid URL throws here. The catch below turns it into BusinessException(301) after
  	  // shutting the client down.
  	  HttpPost httpPost = new HttpPost(url);
  	  
  	  // 设置header参数
  	  if(null != headers)
  	  {
  	  	Iterator<String> it = headers.keySet().iterator();
  	  	String key;
  	    while(it.hasNext())
  	    {
  	      key = it.next();
  	      httpPost.setHeader(key, headers.get(key));
  	    }
  	    key = null;
  	    it  = null;
  	  }
  	  
  	  // 设置post参数
  	  UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
  	  // params is passed to the form entity without a null check, unlike in processGetInputStream.
  	  httpPost.setEntity(postEntity);
  	  
  	  // 执行请求
  	  HttpResponse response = httpclient.execute(httpPost); 
  	  
  	  // 获取响应码
  	  int iResponse = 0;
  	  if(null != response)
  	  {
  	    // iResponse stays 0 for a null response, which fails the 200 check and gives a null
  	    // result.
  	    iResponse = response.getStatusLine().getStatusCode();
  	  }
	  
  	  // 处理返回信息
  	  if(HttpStatus.SC_OK == iResponse)
  	  {
  	    InputStream is  = response.getEntity().getContent();
  	    // The body is decoded as UTF-8 whatever charset the response declares.
  	    BufferedReader br= new BufferedReader(new InputStreamReader(is, "UTF-8"));
  	    
  	    // 获取处理信息
  	    String strVerJason;
  	    // readLine drops line terminators, so a body of "a\nb" comes back as "ab". An empty body
  	    // never creates sbTemp, so the result is null rather than "".
  	    while((strVerJason = br.readLine()) != null)
  	    {
  	      if(null == sbTemp)
  	      {
  	        sbTemp = new StringBuffer();
  	      }
  	      
  	      sbTemp.append(strVerJason);
  	    }
  	    
  	    strVerJason = null;
  	    br = null;
  	    is = null;
  	  }
  	  
  	  // 中断链接
  	  httpclient.getConnectionManager().shutdown();
  	}
  	catch(Exception ex)
  	{
  	  // Any failure while building, executing or reading shuts the client down and is rethrown as
  	  // BusinessException(301), so callers cannot tell a timeout from a bad URL.
  	  Logger.e(TAG, "processGetXml Error|e=" + ex);
  	  
  	  // 中断链接
  	  httpclient.getConnectionManager().shutdown();
  	  httpclient = null;
  	  
  	  throw new BusinessException(301);
  	}
  	
  	// Null means a non-200 status or an empty body. Network and I/O failures throw instead.
  	return (null == sbTemp) ? null : sbTemp.toString();
	}
	
	/**
	 * FUNCTION:封装向服务器Post信息的方法
	 * 
	 * @param url
	 *          :HTTP服务器地址
	 * @param headers
	 *          :Header参数，可以为空
	 * @param request_entity
	 *          :请求实体(可以为null，适用于POST/PUT/CONNECT操作)
	 * 
	 * @return 应答内容字符串，失败时为null
	 */
	public static String processGetXml(String url,  
                                     Map<String, String> headers,
                                     HttpEntity request_entity)
	{
	  // This variant does no network check and never throws. Every failure is logged and returns
	  // null.
	  DefaultHttpClient httpclient = null;
	  String response = null;
	  
	  try
	  {
	  	// 获得HttpClient对象
	    httpclient = new DefaultHttpClient();
	    
	    // 设置链接参数
		  final HttpParams param = httpclient.getParams();
	  	if(C_NET_USE_SETTING)
	    {
	  		HttpConnectionParams.setConnectionTimeout(param, 20 * 1000);
	      HttpConnectionParams.setSoTimeout(param, 20 * 1000);
	    }
	  	else
	    {
	  	  // 使用自定义的超时参数
	  	  HttpConnectionParams.setConnectionTimeout(param, C_NET_CONNECT_TIMEOUT);
	  	  HttpConnectionParams.setSoTimeout(param,         C_NET_TIMEOUT);
	    }
	  	// 使用自定义参数
	  	enableProxy(httpclient, HttpClientUtil.getCurrentProxyInfo());
	    
	    // 创建POST/PUT/CONNECT请求
	    HttpPost httppost = new HttpPost(url);
	  
	  	// 设置Header参数
	  	if(null != headers)
	  	{
	  		Iterator<String> it = headers.keySet().iterator();
	  		String key;
	  		
	  		while(it.hasNext())
	  		{
	  			key = it.next();
	  			httppost.setHeader(key, headers.get(key));
	  		}
	  		
	  		key = null;
	  		it  = null;
	  	}
	  
	  	// 设置请求实体
	  	if(null != request_entity)
	  	{
	  		httppost.setEntity(request_entity);
	  	}
	  	
	  	// The inner try separates errors from execute and reading from errors while building the
	  	// request. Both kinds are only logged.
	  	try
	  	{
	  		// 执行操作
	  		HttpResponse httpResponse = httpclient.execute(httppost);
	  		
		    // 获取处理信息
		  	if(null != httpResponse)
		  	{
		  		// 获取状态码
		  		int status_code = httpResponse.getStatusLine().getStatusCode();
		  		
		  		// 处理响应
		  		if(200 == status_code)
		  		{
		  			// 获取响应内容(文件流)
					  InputStream is   = httpResponse.getEntity().getContent();
					  // The body is read line by line as UTF-8 and joined without separators. An
					  // empty body leaves response null.
					  BufferedReader br= new BufferedReader(new InputStreamReader(is, "UTF-8"));
					  
					  // 获取处理信息
					  String                strVerJason = null;
					  StringBuffer          sbTemp      = null;
					  while((strVerJason = br.readLine()) != null)
					  {
					    if(null == sbTemp)
					    {
					      sbTemp = new StringBuffer();
					    }
					    
					    sbTemp.append(strVerJason);
					  }
					  
					  response = (null == sbTemp) ? null : sbTemp.toString();
					  sbTemp   = null;
		  		}
		  	}
	  	}
	  	catch (Exception ex)
	  	{
	  		Logger.e(TAG, "processGetXml Debug|execute ex" + ex);
	  	}
	  }
	  catch(Exception ex)
	  {
	    Logger.e(TAG, "processGetXml Debug|HttpPost ex" + ex);
	  }
	  
	  // 中断链接
	  if(null != httpclient)
	  {
	    // Once a client exists it is shut down on every path, whether the call succeeded or
	    // failed.
	    httpclient.getConnectionManager().shutdown();
	  }
	  
	  // 释放资源
	  httpclient  = null;
	  
	  return response;
	}
	
	/**
	 * Sends a POST with no headers or body to url and returns the raw body stream of a 200 reply,
	 * or null for any other status. No network, or any failure during execute, throws
	 * BusinessException(301).
	 */
	public static InputStream processGetFileInputStream(String url, ArrayList<BasicNameValuePair> params)
      throws BusinessException
  {
    // 判断网络可用性
    if(C_NET_INTERNET_DISCONNECT == isNetAvailable(false))
    {
      Logger.e(TAG, "processGetFileInputStream Error|C_NET_DISCONNECT");
      
      throw new BusinessException(301);
    }
    
    // 获得HttpClient对象
    DefaultHttpClient httpclient = new DefaultHttpClient();
    
    // 设置链接参数
    final HttpParams param = httpclient.getParams();
    if(C_NET_USE_SETTING)
    {
      HttpConnectionParams.setConnectionTimeout(param, 20 * 1000);
      HttpConnectionParams.setSoTimeout(param, 20 * 1000);
    }
    else
    {
      // 使用自定义的超时参数
      HttpConnectionParams.setConnectionTimeout(param, C_NET_CONNECT_TIMEOUT);
      HttpConnectionParams.setSoTimeout(param,         C_NET_TIMEOUT);
    }
    // 使用自定义参数
    enableProxy(httpclient, HttpClientUtil.getCurrentProxyInfo());
    
    // 获取Get数据返回信息
    InputStream stream = null;
    // The request is built outside the try, so an IllegalArgumentException from a malformed URL
    // reaches the caller unwrapped rather than as BusinessException.
    HttpPost httpPost = new HttpPost(url);
    try
    {
      // 执行请求
      HttpResponse response = httpclient.execute(httpPost); 

      // 处理返回信息
      if((null != response) && (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()))
      {
        // The stream reads over the local client's connection, which is not shut down on this
        // path.
        stream = response.getEntity().getContent();
      }
      
      Logger.debug("HttpClientUtil.processGetFileInputStream: ", "response stream " + stream);
    }
    catch(Exception ex)
    {
      Logger.e(TAG, "processGetFileInputStream Error|e=" + ex);
      
      // 中断链接
      httpclient.getConnectionManager().shutdown();
      httpclient = null;
      
      throw new BusinessException(301);
    }
    
    return stream;
  }
	
	
	/**
	 * 获取当前接入点状态 <br> 
	 * 
	 * @return 当前接入点信息(失败:null)
	 */
	public static ProxyInfo getCurrentProxyInfo()
	{
		// Returns the value cached by the last getCurrentProxyInfo(Context). It is null before
		// initalize, after uninitalize, and when the last check found no network.
		return m_oProxyInfo;
	}
	
	/**
	 * 获取当前网络类型
	 * 
	 * @param bGetApn
	 *          :是否获取APN信息(true:获取,false:不获取)
	 *          
	 * @return (int)-1:无网络,1:INTERNET网络,2:WAP或未识别的移动网络,其余为识别出的接入点类型码
	 */
	public synchronized static int isNetAvailable(boolean bGetApn) 
	{
	  // Defaults give -1 whenever the connectivity checks below fail.
	  int    iStatus = C_NET_INTERNET_DISCONNECT;
	  int    iType   = -1;
	  String strApn  = null;

	  // 判断当前网络状态
	  boolean bAvailable = false;
	  boolean bConnected = false;
	  NetworkInfo oNetInfo = null;

	  // Before initalize, m_oConnectManager is null, so the method always returns -1. The same
	  // holds when no network is active.
	  if((null != m_oConnectManager) &&
	     (null != (oNetInfo = m_oConnectManager.getActiveNetworkInfo()))) 
	  {
	    // 获取接入点
	    if(bGetApn)
	    {
	      strApn = oNetInfo.getExtraInfo();
	    }
	  
	    // 判断类型
	    iType = oNetInfo.getType();
	    // Only mobile and Wi-Fi networks are considered. Any other active type leaves bAvailable
	    // false, which gives -1.
	    if((ConnectivityManager.TYPE_MOBILE == iType) ||
	       (ConnectivityManager.TYPE_WIFI == iType) ) 
	    {
	      // 验证是否有无线网络
	      bAvailable = oNetInfo.isAvailable();
	      // A network that is still connecting counts as connected.
	      bConnected = oNetInfo.isConnected() || oNetInfo.isConnectedOrConnecting();
	      bAvailable = bAvailable && bConnected;
	    }
	  }
	  
	  // 格式化接入点 彩信使用名称：/cmwap、/ctwap、/uniwap、/cmnet、/ctnet、/uninet
	  if(null != strApn)
	  {
	    // Only the part before the first ':' is kept and trimmed. For example, "cmwap:gprs"
	    // becomes "cmwap", which maps to 202 below.
	    String[] strTemp = strApn.split(":");
	    if((null != strTemp) && (strTemp.length > 0) && (null != strTemp[0]))
	    {
	      strApn = strTemp[0].trim();
	    }
	    strTemp = null;
	  }
	  
	  // 当前网络分类
	  if(bAvailable) 
	  {
	    // Wi-Fi always maps to 1, whatever the APN.
	    if(ConnectivityManager.TYPE_WIFI == iType) 
	    {
	      // INTTERNET网络
	      iStatus = C_NET_INTERNET_CONNECT;
	    }
	    else if(ConnectivityManager.TYPE_MOBILE == iType) 
	    {
	      // 验证类型
	      if(null == strApn)
        {
	        // With bGetApn false, as every caller shown here passes, strApn stays null and any
	        // available mobile network maps to 2.
	        iStatus = C_NET_WAP_CONNECT;
        }
	      else
	      {
	        // The comparisons are exact and case-sensitive. An unlisted or differently cased name
	        // falls through to 2.
	        if(strApn.equals("cmnet"))
	        {
	          iStatus = 201;
	        }
	        else if(strApn.equals("cmwap"))
	        {
	          iStatus = 202;
	        }
	        else if(strApn.equals("ctnet"))
	        {
	          iStatus = 301;
	        }
	        else if(strApn.equals("ctwap"))
	        {
	          iStatus = 302;
	        }
	        else if(strApn.equals("uninet"))
	        {
	          iStatus = 401;
	        }
	        else if(strApn.equals("uniwap"))
	        {
	          iStatus = 402;
	        }
	        else if(strApn.equals("cm"))
	        {
	          iStatus = 200;
	        }
	        else if(strApn.equals("#777"))
	        {
	          iStatus = 300;
	        }
	        else if(strApn.equals("uni"))
	        {
	          iStatus = 400;
	        }
	        else
	        {
	        	iStatus = C_NET_WAP_CONNECT;
	        }
	      }
	    }
	    else
      {
        // WAP网络
	      iStatus = C_NET_WAP_CONNECT;
      }
	  }
	 
	  strApn  = null;
	  oNetInfo= null;
	  
	  return iStatus;
	}
	
	/**
	 * 获取当前接入点状态 <br> 
	 * 
	 * @param ctx
	 *          :Context
	 * 
	 */
	public synchronized static ProxyInfo getCurrentProxyInfo(Context ctx)
	{
		// The result stays null when the status matches no case, for example -1, and that null is
		// also cached below.
		ProxyInfo oProxyInfo = null;
		
	  // 获取网络连接信息
	  String strHost    = null;
	  int    iPort      = 0;
	  
		// isNetAvailable is called with false, so APN text is not read on this path.
		switch(isNetAvailable(false))
	  {
	  	// 外网
	  	case C_NET_INTERNET_CONNECT:
	  	{
	  	  // A ProxyInfo with no host fails isHostValid, so enableProxy leaves the client on a
	  	  // direct connection.
	  	  oProxyInfo = new ProxyInfo(null, 0, null, null);
	  		break;
	  	}
	  	// WAP接入
	  	case C_NET_WAP_CONNECT :
	  	{
	  	  strHost    = android.net.Proxy.getHost(ctx);
	  	  // The proxy host and port come from the system's android.net.Proxy settings for the
	  	  // Context.
	  	  iPort      = android.net.Proxy.getPort(ctx);
	  	  
	  	  // Known hosts are matched only when the system host is non-empty and the port is
	  	  // positive. A matched host gets port 80 and stored credentials.
	  	  if((null != strHost) && (strHost.length() > 0) && (iPort > 0))
	  	  {
	  	    // CMWAP(裸IP)
	  	    if (strHost.equals("10.0.0.172")) 
	  	    {
	  	      oProxyInfo = new ProxyInfo(
	  	          "10.0.0.172", 
	  	          80, 
	  	          Constants.C_NET_CONNECT_CMWAP_USER, 
	  	          Constants.C_NET_CONNECT_CMWAP_PASSWD
	  	      );
	  	    }
	  	    // CTWAP(裸IP)
	  	    else if (strHost.equals("10.0.0.200"))
	  	    {
	  	      oProxyInfo = new ProxyInfo(
	  	          "10.0.0.200", 
	  	          80, 
	  	          "ctwap@mycdma", 
	  	          "vnet.mobi"
	  	      );
	  	    } 
	  	    // UNIWAP(裸IP)
	  	    else if (strHost.equals("10.0.0.172")) 
	  	    {
	  	      oProxyInfo = new ProxyInfo(
	  	          "10.0.0.172", 
	  	          80, 
	  	          Constants.C_NET_CONNECT_UNIWAP_USER,
	  	          Constants.C_NET_CONNECT_UNIWAP_PASSWD
	  	      );
	  	    }
	  	  }
	  	  
	  	  // 使用默认的Apn信息
	  	  if(null == oProxyInfo)
	  	  {
	  	    // The fallback uses the system host and port without credentials. An empty host or a
	  	    // non-positive port leaves it invalid, so no proxy is applied.
	  	    oProxyInfo = new ProxyInfo(strHost, iPort, null, null);
	  	  }
	  		break;
	  	}
	  	// CMNET
	  	case 201:
	  	{
	  	  // Port -1 makes isHostValid false, so enableProxy ignores this entry and connects
	  	  // directly.
	  	  oProxyInfo = new ProxyInfo(
	  	      Constants.C_NET_CONNECT_CMNET_PROXY, 
	  	      -1, 
	  	      Constants.C_NET_CONNECT_CMNET_USER,
	  	      Constants.C_NET_CONNECT_CMNET_PASSWD
	      );
	  		break;
	  	}
	  	// CMWAP
	  	case 202:
	  	{
	    	oProxyInfo = new ProxyInfo(
	    	    "10.0.0.172", 
	    	    80, 
	    	    Constants.C_NET_CONNECT_CMWAP_USER, 
	    	    Constants.C_NET_CONNECT_CMWAP_PASSWD
	      );
	  		break;
	  	}
	  	// CTNET
	  	case 301:
	  	{
	  	  oProxyInfo = new ProxyInfo(
	  	      Constants.C_NET_CONNECT_CTNET_PROXY, 
	  	      -1, 
	  	      "ctnet@mycdma", 
	  	      "vnet.mobi"
	  	  );
	  		break;
	  	}
	  	// CTWAP
	  	case 302:
	  	{
	    	oProxyInfo = new ProxyInfo(
	    	    "10.0.0.200", 
	    	    80, 
	    	    "ctwap@mycdma", 
	    	    "vnet.mobi"
	      );
	  		break;
	  	}
	  	// UNINET
	  	case 401:
	  	{
	  	  oProxyInfo = new ProxyInfo(
	  	      Constants.C_NET_CONNECT_UNINET_PROXY, 
	  	      -1, 
	  	      Constants.C_NET_CONNECT_UNINET_USER, 
	  	      Constants.C_NET_CONNECT_UNINET_PASSWD
	  	  );
	  		break;
	  	}
	  	// UNIWAP
	  	case 402:
	  	{
	    	oProxyInfo = new ProxyInfo(
	    	 		"10.0.0.172", 
	    	 		80, 
	    	 		Constants.C_NET_CONNECT_UNIWAP_USER,
	    	 		Constants.C_NET_CONNECT_UNIWAP_PASSWD
	      );
	  		break;
	  	}
	  	// cm(由客户端选择的接入点)
	  	case 200:
	  	// #777(由客户端选择的接入点)
	  	case 300: 
	  	// uni(由客户端选择的接入点)
	  	case 400:
	  	{
	  		String strProxy = null;
	  		String strUser  = null;
	  		String strPwd   = null;
	  		
	  		// 获取接入点
	  		ApnUtil.ApnInfo apnInfo = ApnUtil.queryPreferApn(ctx);
	  		// If ApnUtil.queryPreferApn returns null, the proxy stays null and the code falls back
	  		// to a direct connection below.
	  		if(null != apnInfo)
	  		{
	  			strProxy = apnInfo.getProxy();
	  			iPort    = apnInfo.getPort();
	  			strUser  = apnInfo.getUser();
	  			strPwd   = apnInfo.getPassword();
	  		}
	  		
	  		// 验证接入点
	  		if((null == strProxy) || (strProxy.length() <= 0))
	  		{
	  		  // 去除代理
	  		}
	  		else
	  		{
	  			// 设置代理
	  			oProxyInfo = new ProxyInfo(strProxy, iPort, strUser, strPwd);
	  		}
	  		
	  	  // 使用默认的代理信息  		  
	  	  if(null == oProxyInfo)
	  	  {
	  	    oProxyInfo = new ProxyInfo(null, 0, null, null);
	  	  }
	  		break;
	  	}
	  }
	  
	  // 保存代理信息
	  m_oProxyInfo = oProxyInfo;
	  
		return oProxyInfo;
	}
	
	/**
	 * 开启网络代理<br>
	 * 
	 * @param Context	ctx
	 * 
	 * @return boolean类型，异常返回false
	 */
	public static boolean initalize(Context ctx)
	{
		// 验证参数
		if((null != ctx) && (null == m_oContext))
		{
			// Only the first non-null Context is stored and registered. Later calls skip
			// registration but still refresh the proxy info below.
			m_oContext = ctx;
			
			// 创建监听对象
			m_oConnectManager = (ConnectivityManager)m_oContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// 注册代理变更监听
			m_oProxyReceiver = new BroadcastReceiver() 
			{
				@Override
				public void onReceive(Context context, Intent intent) 
				{
				  // Runs on each connectivity change and shares the class lock with isNetAvailable
				  // through the synchronized static methods.
				  getCurrentProxyInfo(context);
				}
			};
			
			m_oContext.registerReceiver(
			    m_oProxyReceiver, 
			    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
			);
		}
		
		// 是否使用代理信息
		getCurrentProxyInfo(ctx);
		
		// The result is always true, even when ctx is null.
		return true;
	}
	
	/**
	 * 关闭网络代理
	 */
	public static boolean uninitalize()
	{
		// 获取之前的Context
		Context tmpCtx= m_oContext;
		BroadcastReceiver tmpReceiver = m_oProxyReceiver;
		
		// 反注册代理变更监听
		if((null != tmpCtx) && (null != tmpReceiver))
		{
		  // The receiver is unregistered only if initalize registered one. Afterwards
		  // isNetAvailable returns -1 until initalize runs again.
		  tmpCtx.unregisterReceiver(tmpReceiver);
		}
		
		// 重置变量
		m_oProxyInfo       = null;
		m_oProxyReceiver   = null;
		m_oConnectManager  = null;
		m_oContext         = null;
		tmpCtx             = null;
		tmpReceiver        = null;
		
		return true;
	}
	
	/**
	 * 暂停网络<br>
	 * 
	 * @return boolean类型，异常返回false
	 */
	public static boolean pause()
	{
		final boolean bRet = false;
		
		
		return bRet;
	}
	
	/**
	 * 返回网络<br>
	 * 
	 * @return boolean类型，异常返回false
	 */
	public static boolean resume()
	{
		final boolean bRet = false;
		
		
		return bRet;
	}
	
	/**
	 * 是否开启了wap接入
	 * @return
	 */
	public static boolean isWapMode()
	{
		boolean bWapMode = false;
		
		final ProxyInfo oProxy = HttpClientUtil.getCurrentProxyInfo();
		if((null != oProxy) && oProxy.isHostValid())
		{
			bWapMode = true;
		}
		
		return bWapMode;
	}
	
	/**
	 * 是否开启了net接入
	 * @return
	 */
	public static boolean isNetMode()
	{
		return !isWapMode();
	}
	
	//================================================================================================
	// 内部类定义
	//================================================================================================	
	public static class ProxyInfo
	{
		/**
		 * Values are trimmed on entry. The getters turn null into "", while the validity checks
		 * test the raw fields.
		 */
		private String mHost   = null;
		private int    mPort   = 0;
		private String mUser   = null;
		private String mPasswd = null;
		
		public ProxyInfo(String strHost, int iPort, String strUser, String strPasswd)
		{
			// 重置属性值
			init(strHost, iPort, strUser, strPasswd);
		}
		
		private void init(String strHost, 
		                  int    iPort, 
		                  String strUser, 
		                  String strPasswd)
		{
			mHost   = (null == strHost)   ? null : strHost.trim();
			mPort   = iPort;
			mUser   = (null == strUser)   ? null : strUser.trim();
			mPasswd = (null == strPasswd) ? null : strPasswd.trim();
		}
		
		public String getHost()
		{
			return mHost     == null ? "" : mHost;
		}
		
		public int getPort()
		{
			return mPort;
		}
		
		public String getType()
		{
			// Always "http", which enableProxy uses as the scheme of the proxy HttpHost.
			return "http";
		}
		
		public String getUser()
		{
			return mUser     == null ? "" : mUser;
		}
		
		public String getPasswd()
		{
			return mPasswd   == null ? "" : mPasswd;
		}
		
		public boolean isHostValid()
		{
			// A port of 0 or -1 makes the host invalid even when a host string is present.
			return ((mHost != null) && (mHost.length() > 0) && (mPort > 0));
		}
		
		public boolean isUserPasswdValid()
		{
			// Both user and password must be non-empty before enableProxy installs credentials.
			return ((mUser != null && mUser.length() > 0) &&
			        (mPasswd != null && mPasswd.length() > 0));
		}
	}
	
	
	/**
	 * 设置apache代理
	 */
  private static boolean enableProxy(DefaultHttpClient httpClient, ProxyInfo proxy)
  {
  	// Returns true only when a proxy route was set. Null arguments or an invalid host return false
  	// and leave the client unchanged.
  	boolean bRet = false;
    try
    {
      // 设置apache代理
      if ((null != httpClient) &&
          (null != proxy)&&
          proxy.isHostValid())
      {
      	HttpHost oHost = null;
        if((null != (oHost = new HttpHost(proxy.getHost(), proxy.getPort(), proxy.getType()))))
      	{
          // DEFAULT_PROXY routes every request of this client through the given host.
          if(null != httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, oHost))
          {
            bRet = true;
            
            // 设置用户名密码
            if(bRet && proxy.isUserPasswdValid())
            {
              // ANY_HOST with port -1 matches any host and any port, so these credentials answer
              // any authentication challenge the client receives.
              AuthScope      authScope   = new AuthScope(AuthScope.ANY_HOST, -1);
              Credentials    credentials = new UsernamePasswordCredentials(proxy.getUser(), proxy.getPasswd());
              BasicCredentialsProvider bc= new BasicCredentialsProvider();
              if(null != authScope && null != credentials && null != bc)
              {
            	  bc.setCredentials(authScope, credentials);
            	  httpClient.setCredentialsProvider(bc);
              }
              
              bc = null;
            }
          }
        }
      }
    }
    catch(Exception ex)
    {
      Logger.e(TAG, "enableProxy Debug|ex=" + ex);
      // Any exception while configuring the proxy is logged and reported as false.
      bRet = false;
    }
    
    return bRet;
  }
}
