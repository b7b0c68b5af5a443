/*
 * Exposes the device call log and voice dialing to JavaScript running in a WebView, through
 * methods marked for the JavaScript interface. Queries build a selection string with "?"
 * placeholders plus a matching argument list, run it against the call log content provider, and
 * turn each cursor row into a CallRecord through getCallRecordData. Search results are not
 * returned directly: they are stored in the shared callRecords list, the page is notified with a
 * javascript: message through the bridge, and it then calls onCallRecordsFound1 to fetch them, so
 * a find call has to come first. Type names sent from the page become a "type=" clause through
 * getCallRecordTypeSelection.
 */
package com.app.neuapps.API.Widget.Telephony;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.app.neuapps.API.JSBridge.ApiJsBridge;
import com.book.neuapps.API.common.Dummy;
import com.book.neuapps.API.common.JavaArrayJSWrapper;
import com.book.utils.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class TelephonyJS {
	private static final String TAG = "TelephonyJS";
	public static TelephonyJS instance = null;
	public static CallRecordTypes callrecordtypes=null;
    public static WebView webview=null;

	/**
	 * Columns read by the list queries; getCallRecordData looks each one up by name with
	 * getColumnIndexOrThrow, so any field it reads must stay in this projection or that read
	 * throws.
	 */
	private static String[] calllogProjection = new String[] {
			android.provider.CallLog.Calls._ID,
			android.provider.CallLog.Calls.TYPE,
			android.provider.CallLog.Calls.NUMBER,
			android.provider.CallLog.Calls.CACHED_NAME,
			android.provider.CallLog.Calls.DURATION,
			android.provider.CallLog.Calls.DATE
		};
 
	private ContentResolver mContentResolver;
	/**
	 * Results of the latest find call; each find clears and refills it, and onCallRecordsFound1
	 * hands it to the page.
	 */
	ArrayList callRecords = null;
	/**
	 * Bridge used to post javascript: callbacks to the page; the find methods check it for null
	 * before sending.
	 */
	private ApiJsBridge m_oApiJsBridge;

	/**
	 * Returns a new empty CallRecord on each call and logs the entry.
	 */
	@JavascriptInterface
	public CallRecord CallRecord()
	{
		writelog("enter CallRecord");
		CallRecord rtn = new CallRecord();
		return rtn;
	}
	
	public TelephonyJS(ApiJsBridge oApiJsBridge)
	{
		m_oApiJsBridge = oApiJsBridge;
		// The resolver is taken once, at construction, from Dummy.context, so that context must
		// already be set when this object is built.
		mContentResolver = Dummy. context.getContentResolver();
	}

	public Object onCallRecordsFound = null;


	// ------- write log ------
	@JavascriptInterface
	public void writelog(String msg) {
		// Null messages are dropped rather than logged.
		if (msg != null)
		{
			Logger.warn(TelephonyJS.TAG, msg);
		}
	}

	public static synchronized TelephonyJS getInstance(Context paramContext,
			WebView paramWebView) {
		return null;
	}
    
	@JavascriptInterface
	public static TelephonyJS generateInstance(Context paramContext) {
		return null;
	}
    
	@JavascriptInterface
	public static TelephonyJS getDefault() {
		return null;
	}
    
    
    
    
	/**
	 * Reads the row the cursor is already positioned on. If any column is missing, the
	 * IllegalArgumentException is caught and the record comes back holding only the fields set
	 * before that column.
	 */
	@JavascriptInterface
	private CallRecord getCallRecordData(Cursor cursor,String callRecordId) {		
		CallRecord call = new CallRecord();
		try {
			String callID = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
			call.setCallRecordId(callID);
			Logger.info(TAG, callID);
	 
			String callAddress = cursor.getString(cursor.getColumnIndexOrThrow("number"));
			call.setCallRecordAddress(callAddress);
			Logger.info(TAG, callAddress); 

			long callDate = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
			Logger.info(TAG, "date="+callDate);  
			call.setCallRecordStartTime(callDate);
			
			long callDuration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
			call.setCallRecordDuration(callDuration);

			int callType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
			String typeStr = mapCallTypeToString(callType);
			call.setCallRecordType(typeStr);
			Logger.info(TAG, typeStr); 

			// The cached name column is null for numbers with no saved contact; it is stored as ""
			// so the page always gets a string.
			String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));  
			if (name == null) 
			{
				name = "";
			}
			call.setCallRecordName(name);		
			Logger.info(TAG, name); 

		} catch (IllegalArgumentException e) {
			// cannot get the column
			Logger.warn(TAG, "Column does not exist!");
		}

		return call;
	}

	@JavascriptInterface
	private String getContactNameByNumber(String number, String key) {
		// if the key is null, then return the contact person's name
		String name = null;
		Uri uri = ContactsContract.Contacts.CONTENT_FILTER_URI;
		Uri personUri = Uri
				.withAppendedPath(
						ContactsContract.Contacts.CONTENT_FILTER_URI,
						Uri.encode(number));
		if (key == null) {
			String[] projection = new String[] { "name" };
			Cursor cursor = mContentResolver.query(personUri, null, null, null,
					null);
			if (cursor != null) {
				// with more than one match the name is only read once the cursor is on the first row
				if (cursor.getCount() <= 1 || cursor.moveToFirst()) {
					// An Integer's hashCode is its int value, so this reads the column index
					// returned by getColumnIndexOrThrow.
					name = cursor.getString(Integer.valueOf(cursor.getColumnIndexOrThrow("name")).hashCode());
				}
				cursor.close();
			}
		} 
		return name;
	}

	@JavascriptInterface
	private static String mapCallTypeToString(int actualCallType) {
		String callType;

		if (actualCallType == android.provider.CallLog.Calls.INCOMING_TYPE)
			callType = "received";
		else if (actualCallType == android.provider.CallLog.Calls.OUTGOING_TYPE
				|| actualCallType == android.provider.CallLog.Calls.VOICEMAIL_TYPE)
			callType = "outgoing";
		else if (actualCallType == android.provider.CallLog.Calls.MISSED_TYPE)
			callType = "missed";
		else
			callType = "Unknow";

		return callType;
	}

	@JavascriptInterface
	public boolean deleteAllCallRecords(String callRecordType) {
		String callRecordTypeSelection = getCallRecordTypeSelection(callRecordType);
		if (callRecordTypeSelection == null)
		{
			Logger.warn(TAG, "call type is not valid, delete All call record failed"); 
			return false;
		}

		return true;
	}

	@JavascriptInterface
	public boolean deleteCallRecord(String callRecordType, String callRecordId) {
        boolean isOK=false;
		if (callRecordId == null)
		{
			Logger.warn(TAG, "id is not valid, delete call record failed"); 
			isOK=false;
		}
		else
		{  isOK=true;
			String such="_id=?";
	Logger.info(TAG, such); 
	StringBuffer condition = new StringBuffer(such); 
	String callRecordTypeSelection = getCallRecordTypeSelection(callRecordType);
	if (callRecordTypeSelection == null)
		{
		Logger.warn(TAG, "call type is not valid, delete call record failed"); 
		}
	StringBuffer such2=condition.append(" and " +callRecordTypeSelection);

	// The id is bound to the "_id=?" placeholder rather than written into the selection text.
	int result = mContentResolver.delete(android.provider.CallLog.Calls.CONTENT_URI,such2.toString(),new String[] { callRecordId });
	Logger.info(TAG, String.valueOf(result)); 

		}
    	return isOK;
	}

	
	@JavascriptInterface
	public void findCallRecords1(CallRecord arg_CallRecord, int maxKey, int minKey) {		
		String callRecordId = arg_CallRecord.getCallRecordId();
		String callRecordType = arg_CallRecord.getCallRecordType();
		Date callRecordDateTime = arg_CallRecord.getCallRecordStartTime();
		String callRecordNumber = arg_CallRecord.getCallRecordAddress();

		StringBuilder where = new StringBuilder();
		ArrayList<String> whereArgs = new ArrayList<String>();
		where.append("1=1 ");
		// callRecordNumber maybe like %1234 or %1234%
		if (callRecordNumber != null)
		{
			where.append(" and number" + " like ?");
			whereArgs.add(callRecordNumber);
		}
		if (arg_CallRecord.getCallRecordDuration() != null)
			where.append(" and duration=" + arg_CallRecord.getCallRecordDuration().longValue());
		
		if (callRecordDateTime != null)
			where.append(" and date= " + callRecordDateTime.getTime() + " ");
		
		if (callRecordId != null) {
			where.append(" and _id"+" like ?");
			whereArgs.add(callRecordId);
		}
		
		String callRecordTypeSelection = getCallRecordTypeSelection(callRecordType);
		if ((callRecordType != null) && (callRecordTypeSelection != null))
			where.append(" and " + callRecordTypeSelection + " ");
        
		
		Cursor callLogCursor = mContentResolver.query(CallLog.Calls.CONTENT_URI,calllogProjection, where.toString(),whereArgs.toArray(new String[0]),android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);

		if ((callLogCursor == null) || (callLogCursor.getCount() < maxKey)) {
		}
		else
		{
		}
		// The same list object is reused across calls, so a page still holding the earlier wrapper
		// contents sees them cleared.
		if (this.callRecords == null)
			this.callRecords = new ArrayList();
		else
			this.callRecords.clear();
		callLogCursor.moveToFirst();
		// Rows at cursor positions maxKey through minKey inclusive are copied, with negative
		// bounds raised to 0. For example, maxKey 0 and minKey 9 copy the first ten rows;
		// positions past the end fail moveToPosition and are skipped.
		int p = maxKey < 0 ? 0 : maxKey;
		int n = minKey < 0 ? 0 : minKey;

		for (int i = p; i <= n; i++) {
			if (callLogCursor.moveToPosition(i)) {
				CallRecord localCallRecord = getCallRecordData(callLogCursor,null);
				this.callRecords.add(localCallRecord);
			}
		}
		callLogCursor.close();

		if (m_oApiJsBridge != null)
       	{
      		// Tells the page that callRecords is ready to be read through onCallRecordsFound1.
      		m_oApiJsBridge.sendMsgToWebView("javascript:myCallBack2()");
       	}
	}

	@JavascriptInterface
	public void findCallRecords(String callRecordNumber, long callRecordDuration,
			String callRecordId, String callRecordName, String time,
			String callRecordType,
			int maxKey, int minKey) throws ParseException {
		Logger.info(TAG, "findCallRecords begin");          
        Logger.info(TAG, "callRecordId="+callRecordId); 
        Logger.info(TAG, "callRecordName="+callRecordName); 
        Logger.info(TAG, "callRecordType="+callRecordType); 
        String callRecordDurationstr=String.valueOf(callRecordDuration);
        Logger.info(TAG, "callRecordDuration="+callRecordDurationstr); 
    	Logger.info(TAG, "arg_time=a"+time+"b"); 
    	
        
        // Every text filter below follows the same rule: null means no filter, "" or "*" means
        // match all and also adds no clause, a value containing "*" becomes a LIKE pattern with
        // "*" turned into "%", and anything else is matched exactly.
        if (callRecordNumber != null)//参数有效
        {
        	if (callRecordNumber.length() > 0)//设置了匹配数字
        	{
        		if(callRecordNumber.equals("*"))//全匹配
        		{
        			callRecordNumber = "";
        		}
        	}
        	else//未输入匹配数字
        	{
        		callRecordNumber = "";
        	}
        }
        else//参数错误
        {
        	callRecordNumber = null;
        }
        
    	Logger.info(TAG, "callRecordAddress="+callRecordNumber); 

		StringBuilder where = new StringBuilder();
		ArrayList<String> whereArgs = new ArrayList<String>();
		where.append("1=1 ");
		if (callRecordNumber != null && callRecordNumber.trim().length() > 0)//number有匹配数字，为null时全匹配
		{			
			// For example, "138*" becomes "138%" and is bound to a LIKE placeholder, while "13800"
			// is bound to "number = ?".
			String tmp =  callRecordNumber.replace("*", "%");//*替换为%
			if(callRecordNumber.indexOf("*") >= 0)
			{
				where.append(" and number" + " like ?");
				whereArgs.add(tmp);
			}
			else
			{
				where.append(" and number" + " = ?");
				whereArgs.add(callRecordNumber);
			}
		}
				        
		if (callRecordName != null)//参数有效
        {
        	if (callRecordName.length() > 0)
        	{
        		if(callRecordName.equals("*"))//全匹配
        		{
        			callRecordName = "";
        		}
        	}
        	else
        	{
        		callRecordName = "";
        	}
        }

        
		if(callRecordName != null && callRecordName.trim().length() > 0)
		{
			String tmp =  callRecordName.replace("*", "%");//*替换为%
			if(callRecordName.indexOf("*") >= 0)
			{
				where.append(" and name" + " like ?");
				whereArgs.add(tmp);
			}
			else
			{
				where.append(" and name" + " = ?");
				whereArgs.add(callRecordName);
			}
		}
		
		// A duration of 0 means no duration filter; any other value is compared for equality, for
		// example 45 gives "duration = '45'".
		if (String.valueOf(callRecordDuration) != null)//参数非空
        {
        	if (String.valueOf(callRecordDuration).length() > 0)//设置了匹配时长
        	{
        		if(String.valueOf(callRecordDuration).equals("*"))//全匹配
        		{
        			callRecordDurationstr = "";
        		}else if(String.valueOf(callRecordDuration).equals("0"))
        		{
        			callRecordDurationstr = "";
        		}
        		else if(String.valueOf(callRecordDuration).equals("NaN"))
        		{
        			callRecordDurationstr = "";
        		}
        		else{
        			callRecordDurationstr = String.valueOf(callRecordDuration);
        		}
        	}
        	else//未输入匹配时长
        	{
        		callRecordDurationstr = "";
        	}
        }
		
		
		// A null, empty or "*" time all leave time as "", which adds no date clause.
		if (time != null)//参数有效
        {
			try
			{
				Logger.info(TAG, "time");          
		        if (time.length() > 0)//设置了匹配时间
		        {
		        	if(time.equals("*"))//全匹配
		        	{
		        		time = "";
		        	}
		        }
		        else//未输入匹配时间
		        {
		        	time = "";
		        }
			}
			catch(Exception px)
			{
				Logger.info(TAG, px.getMessage()); 
				time = null;
			}
        }
		else
		{
        	time = "";
		}
		
    	Logger.info(TAG, "arg_time="+time); 
		
		if ((callRecordDurationstr != null) && (callRecordDurationstr.trim().length() > 0)) 
		{
			String tmp =  callRecordDurationstr.replace("*", "%");//*替换为%
			if(callRecordDurationstr.indexOf("*") >= 0)
			{
				where.append(" and duration" + " like " + "'" + tmp+"'");
			}
			else
			{	
				where.append(" and duration" + " = " + "'" + callRecordDurationstr+"'");
			}
		}
		
		if ((time != null) && (time.trim().length() > 0))
		{
			
			try
			{
			// Date(String) parses the text, and the result is cut down to a whole minute. For
			// example, a time that parses to 12:34:56 becomes the millisecond value T of 12:34:00,
			// and the clause matches dates between T and T+60000 inclusive.
			long mis_p1=new Date(time).getTime();
			mis_p1=(mis_p1/(60*1000))*(60*1000);
			Date callRecordTime1 = new Date(mis_p1);
			where.append(" and date between "+callRecordTime1.getTime()+" and "+(callRecordTime1.getTime()+(60*1000)));
			}
			catch(IllegalArgumentException px)
			{
				// Text that Date cannot parse adds "1=0", so the query matches no rows instead of
				// ignoring the filter.
				Logger.info(TAG, px.getMessage());
				where.append(" and 1=0");
			}
		}
		
		if(callRecordId != null)//参数有效
        {
        	if (callRecordId.length() > 0)//设置了callRecordId
        	{
        		if(callRecordId.equals("*"))//全匹配
        		{
        			callRecordId = "";
        		}
        	}
        	else//未输入callRecordId
        	{
        		callRecordId = "";
        	}
        }
		
		if ((callRecordId != null) && (callRecordId.trim().length() > 0))
		{
			String tmp =  callRecordId.replace("*", "%");//*替换为%
			if(callRecordId.indexOf("*") >= 0)
			{
				where.append(" and _id" + " like ?");
				whereArgs.add(tmp);
			}
			else
			{
				where.append(" and _id" + " = ?");
				whereArgs.add(callRecordId);
			}
		}
		
		String callRecordTypeSelection = getCallRecordTypeSelection(callRecordType);
		// The type clause is added only for the three recognised type names; a null or unknown
		// type leaves calls of every type in the result.
		if ((callRecordType != null) && (callRecordTypeSelection != null) && (callRecordType != "") && (callRecordTypeSelection != ""))
			where.append(" and " + callRecordTypeSelection + " ");
        
		
		Logger.info(TAG, where.toString()); 
		Cursor callLogCursor = mContentResolver.query(CallLog.Calls.CONTENT_URI,calllogProjection, where.toString(),whereArgs.toArray(new String[0]),android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);

		if ((callLogCursor == null) || (callLogCursor.getCount() < maxKey)) {
		}
		else
		{
		}
		if (this.callRecords == null)
			this.callRecords = new ArrayList();
		else
			this.callRecords.clear();
		callLogCursor.moveToFirst();
		int p = maxKey < 0 ? 0 : maxKey;
		int n = minKey < 0 ? 0 : minKey;
		// When the start bound is past the end bound, or past the row count, the page is still
		// called back, and callRecords is left empty because it was cleared above.
		if(p>n)
		{
			if (m_oApiJsBridge != null)
	       	{
				m_oApiJsBridge.sendMsgToWebView("javascript:findCallRecordcallback()");
	       	}
		}
		else if(callLogCursor.getCount() < p)
		{
			if (m_oApiJsBridge != null)
	       	{
				m_oApiJsBridge.sendMsgToWebView("javascript:findCallRecordcallback()");
	       	}
		}
		else{
		// Same inclusive position window as findCallRecords1, after both bounds are clamped at 0.
		for (int i = p; i <= n; i++) {
			if (callLogCursor.moveToPosition(i)) {
				CallRecord localCallRecord = getCallRecordData(callLogCursor,null);
				this.callRecords.add(localCallRecord);
			}
		}

		if (m_oApiJsBridge != null)
       	{
			m_oApiJsBridge.sendMsgToWebView("javascript:findCallRecordcallback()");
       	}
		
		Logger.info(TAG, "findCallRecords end");          
		}
		callLogCursor.close();

	}

	@JavascriptInterface
	public JavaArrayJSWrapper onCallRecordsFound1() {
		return new JavaArrayJSWrapper(callRecords.toArray());
	}

	@JavascriptInterface
	public CallRecord getCallRecord(String callRecordType, String callRecordId) {
		Logger.warn(TAG, "getCallRecord000");
		int intcallRecordId = Integer.valueOf(callRecordId);
		Logger.info(TAG, String.valueOf(intcallRecordId)); 
		return getCallRecord(callRecordType,  intcallRecordId);
	}
	@JavascriptInterface
	public CallRecord getCallRecordS(String callRecordType, String callRecordId) {
		Logger.warn(TAG, "getCallRecord222");
		int intcallRecordId = Integer.valueOf(callRecordId);
		Logger.info(TAG, String.valueOf(intcallRecordId));
		return getCallRecord(callRecordType,  intcallRecordId);
	}
	
	@JavascriptInterface
	public CallRecord getCallRecord(String callRecordType, int callRecordId) {
		CallRecord call = null;
		Logger.warn(TAG, "getCallRecord111");
		if (String.valueOf(callRecordId) == null)
		{
			Logger.warn(TAG, "id is not valid, delete call record failed"); 
		}
		else
		{
		String such="_id="+ "'"+String.valueOf(callRecordId)+"'"+"";
		Logger.info(TAG, such); 
		StringBuffer condition = new StringBuffer(such); 
		String callRecordTypeSelection = getCallRecordTypeSelection(callRecordType);
		if (callRecordTypeSelection == null)
		{
			Logger.warn(TAG, "call type is not valid, delete call record failed"); 
		}
		StringBuffer such2=condition.append(" and " +callRecordTypeSelection);
		
		String s = such2.toString();
        Logger.info(TAG,s); 
		Cursor  callLogCursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, null, s, null, null) ;
		callLogCursor.moveToFirst();

		if (callLogCursor.getCount() > 0) {
			
			call= getCallRecordData(callLogCursor,null);
		}
        
		callLogCursor.close();
		
		callLogCursor.close();

		}
		return call;
	}
       
	@JavascriptInterface
	public int getCallRecordCnt(String callRecordType) {
		int n = 0;
		String callRecordTypeSelection = getCallRecordTypeSelection(callRecordType);
		if (callRecordTypeSelection == null)
		{
			Logger.warn(TAG, "call type is not valid, get call record failed"); 
		}
		else
		{
			Cursor tmp = getCallRecordTypeCursor(callRecordType);
			if (tmp != null)
			{
				n = tmp.getCount();
				tmp.close();
			}
		}
		return n;
	}
	@JavascriptInterface
	public Cursor getCallRecordTypeCursor(String callRecordType) {
		String callRecordTypeSelection = getCallRecordTypeSelection(callRecordType);
		if (callRecordTypeSelection == null)
		{
			Logger.warn(TAG, "unknow Call record Type"); 
		}
		Cursor callLogCursor = mContentResolver.query(CallLog.Calls.CONTENT_URI, calllogProjection, callRecordTypeSelection,
				                                      null, android.provider.CallLog.Calls.DEFAULT_SORT_ORDER);
		return callLogCursor;
	}
	@JavascriptInterface
	public String getCallRecordTypeSelection(String callRecordType) {
		String callType = null;
		if (callRecordType != null) {
			if (callRecordType.equalsIgnoreCase("Widget.Telephony.CallRecordTypes.RECEIVED"))
				callType = "type=" + android.provider.CallLog.Calls.INCOMING_TYPE;
			else if (callRecordType.equalsIgnoreCase("Widget.Telephony.CallRecordTypes.OUTGOING"))
				callType = "type=" + android.provider.CallLog.Calls.OUTGOING_TYPE;
			else if (callRecordType.equalsIgnoreCase("Widget.Telephony.CallRecordTypes.MISSED"))
				callType = "type=" + android.provider.CallLog.Calls.MISSED_TYPE;
		}
		return callType;
	}
	
	@JavascriptInterface
	public static void onCallEvent(String callRecordType, String callRecord) {
		ApiJsBridge.sendMsgToWebView(null, "javascript:myCallBack3('"+callRecordType+"','"+callRecord+"')");
	}
	
	@JavascriptInterface
	public void onCallEvent1(String callRecordType, String callRecord) {
		Logger.debug(TAG,"type  "+callRecordType);
		m_oApiJsBridge.sendMsgToWebView("javascript:Telephony_onCallEvent('"+callRecordType+"','"+callRecord+"')");
	}

	@JavascriptInterface
	public void initiateVoiceCall(String phoneNumber) {

		Logger.info("API_TEST", "call initiateVoiceCall");
		// The call is placed only when PhoneNumberUtils accepts the string as a global phone
		// number; otherwise nothing happens.
		if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
			
			Logger.info("API_TEST", "call initiateVoiceCall 02");
			Uri uri = Uri.parse("tel:" + phoneNumber);

			Intent intent = new Intent(Intent.ACTION_CALL, uri);
			// FLAG_ACTIVITY_NEW_TASK is needed because the context used to start the activity may
			// not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Dummy. context.startActivity(intent);
		}
	}
	
	@JavascriptInterface
	public static void onCallStateChange(int paramInt)
	  {
	    ApiJsBridge.sendMsgToWebView(null, "javascript:myCallBack3('"+paramInt+"')");
	  }
}
