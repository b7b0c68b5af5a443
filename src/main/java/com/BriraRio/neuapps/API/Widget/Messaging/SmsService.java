package com.BriraRio.neuapps.API.Widget.Messaging;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.app.neuapps.API.JSBridge.ApiJsBridge;
import com.book.neuapps.API.common.Dummy;
import com.book.neuapps.API.common.JavaArrayJSWrapper;
import com.book.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class SmsService{
	public static final String SMS_SENT_ACTION = "com.neusoft.API.SmsServiceJS.SMS_SENT";
	public static final String SMS_URI_MIME_TYPE = "com.neusoft.API.smsservicejs/smssent";
	public static final String SMS_SENT_FAILED = "com.neusoft.API.SmsServiceJS.SMS_SENT_FAILED";
	private static final String TAG = "SmsService";
	/**
	 * Static, so it is set once through setwebview1 and shared by every instance; findMessages
	 * reports through its ApiJsBridge argument instead.
	 */
	public static WebView webview = null;
	/**
	 * Column names of the SMS provider that getMessageData reads; the queries here pass a null
	 * projection and so fetch all columns.
	 */
	public static final String[] smsProjection = {
			"_id",
			"address",
			"subject", 
			"body", 
			"date",
			"type",
			"read"			
			}; 
	/**
	 * Actions of the two broadcasts that send() attaches to every outgoing text: one fires when
	 * the radio reports the send result, the other on delivery.
	 */
	private String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";
	private String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
	
	private Context mContext = null;		
	private static SmsService sInstance;
	/**
	 * Results of the latest findMessages call. It is cleared at the start of each search and
	 * replaced by the requested page when the start index fits, so it stays null until the first
	 * search.
	 */
	ArrayList list = null;
	
	public SmsService(Context context) {
		mContext = context;
	}
	public static void setwebview1(WebView web) {					//添加一个设置webview的
		webview = web;
	}
	/**
	 * Creates the instance on the first call and keeps that first context; contexts passed on
	 * later calls are ignored.
	 */
	public static SmsService getInstance(Context aContext) { 
		if (sInstance == null) { 
			sInstance = new SmsService(aContext);  
		}
		return sInstance;
	}
	//将查找到的消息列表包装成JS数组返回
	public JavaArrayJSWrapper onCallRecordsFound1() {
		// Needs findMessages to have run first, since list is null until then; the array holds the
		// serialized strings built by MessageToString.
		return new JavaArrayJSWrapper(list.toArray());
	}
	
	//去除ArrayList里面重复的值
	public static void removeDuplicate(ArrayList list) { 
		// Because the HashSet rebuilds the list, the resulting order follows hash iteration rather
		// than insertion order, and that order also decides which entries fall into a findMessages
		// page.
		HashSet h = new HashSet(list); 
		list.clear(); 
		list.addAll(h); 
	}
	
	//将Long型time转换成Date型
	public static Date LongTODate(long timeInMillis){
		Date date = new Date();
		date.setTime(timeInMillis);
		return date;
	}

	//转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		// Doubling quotes keeps a value inside its quoted SQL literal, so O'Neil becomes O''Neil;
		// null passes through and later concatenates as the text "null".
		return value == null ? null : value.replace("'", "''");
	}

	public void copyToFolder(Message message, String folderName) {
	}
	
	public boolean createFolder(String folderName) {
		return false;
	}
	
	/**
	 * 将查询参数的类型String型转换为int型，以便于使用switch判断
	 * */
	private int getIntType(String folderName)
	{
		// Matching is case-insensitive, and a name that matches none of the tests leaves 0, which
		// every caller's switch sends to its default branch. For example, "Sentbox" gives 3 and
		// "outbox" gives 2, and callers map 2 to the queued URI.
		int iFolderType = 0;
		if(folderName.equalsIgnoreCase("inbox")){
			iFolderType = 1;
		}
		
		if(folderName.equalsIgnoreCase("outbox")){
			iFolderType = 2;
		}
		
		if(folderName.equalsIgnoreCase("sentbox")){
			iFolderType = 3;
		}
		
		if(folderName.equalsIgnoreCase("draft")){
			iFolderType = 4;
		}
		
		if(folderName.equalsIgnoreCase("all")){
			iFolderType = 5;
		}
		
		return iFolderType;
	}
	
	/**
	 * 删除指定URI下的所有消息
	 * */
	private void deleteMessageInOrder(Uri deletUri)
	{
		Logger.verbose("delete1", "content://sms/");
		//查询该分类文件夹下的所有消息信息
		ContentResolver cr = mContext.getContentResolver();
		// Loads every row of the folder with all columns, so thread_id and _id can both be
		// collected in one pass.
		Cursor cursor = cr.query(deletUri, null, null, null, null);
		Logger.verbose("delete2", "content://sms/");
		String str = new String();
		Logger.verbose("delete3", "content://sms/");
		
		//存储thread_id以便确定thread的每个值
		ArrayList threadidList = new ArrayList();
		Logger.verbose("delete4", "content://sms/");
		//存储_id以便确定每个thread下的短信
		ArrayList messageidList = new ArrayList();
		Logger.verbose("delete5", "content://sms/");
		
		//利用cursor获取对应的值
		Logger.verbose("delete6", "content://sms/");
		// An empty folder skips collection, leaving both lists empty so the delete loops below do
		// nothing.
		if (cursor.getCount() != 0)
		{
			Logger.verbose("delete7", "content://sms/");
			cursor.moveToFirst();
			do{
				//获取thread的id
				String thread_id = cursor.getString(cursor.getColumnIndex("thread_id"));			
				
				// Thread ids repeat once per message, so they are deduplicated after the pass,
				// while message ids stay one per row.
				threadidList.add(thread_id);
				
				//获取短信的id
				String message_id = cursor.getString(cursor.getColumnIndex("_id"));
				
				messageidList.add(message_id); 
				
			}while(cursor.moveToNext());
			
			//去掉重复的thread_id
			removeDuplicate(threadidList);
			cursor.close();
		}
		
		Logger.verbose("delete8", "content://sms/");
		for (int i=0; i<threadidList.size(); i++)
		{
			Logger.verbose("delete8", "content://sms/");
			Uri DELETE_URI_median;
			if (threadidList.get(i) == null)
			{
			    DELETE_URI_median = Uri.parse("content://sms/");
			}else {
				String vSmsMedian = "content://sms/conversations/"+(String) threadidList.get(i);
				DELETE_URI_median = Uri.parse(vSmsMedian);
     		}
			
			// Every collected _id is tried against each distinct thread's URI, so a folder with 3
			// threads and 10 messages issues 30 deletes; each delete is followed by a query whose
			// cursor is closed at once.
			for (int m=0; m<messageidList.size(); m++)
			{
				mContext.getContentResolver().delete(DELETE_URI_median,"_id like '" + (String)messageidList.get(m) + "'",null);
				Cursor deleteCursor = mContext.getContentResolver().query(DELETE_URI_median, null, null, null, null);
				if (deleteCursor != null) deleteCursor.close();
			}
		}
	}
	/*********************************************文件夹相关************************************************************/	
	
	/**
	 * 删除分类文件夹下的所有消息
	 * */
	public void deleteAllMessage(String folderName) {
		// An empty name is only logged; the second test then skips all work, so nothing is
		// deleted.
		if (null == folderName || folderName.length() == 0)
		{
			Logger.debug(TAG, "folderName is null");
		}
		if (null != folderName && folderName.length() != 0)
		{
			Uri DELETE_URI;
			int  iFolderType;
			
			//根据传入的参数找到对应的删除URI
			iFolderType = getIntType(folderName);
			// Maps the name to one provider folder: "outbox" deletes from queued, and an unknown
			// name returns before anything is touched.
			switch (iFolderType) {
			case 1:
				DELETE_URI = Uri.parse("content://sms/inbox");
				break;
			case 2:
				DELETE_URI = Uri.parse("content://sms/queued");
				break;	
			case 3:
				DELETE_URI = Uri.parse("content://sms/sent/");
				break;	
			case 4:
				DELETE_URI = Uri.parse("content://sms/draft");
				break;	
			case 5:
				DELETE_URI = Uri.parse("content://sms/");
				break;	
				
			default:
				Logger.info(TAG, "folder type not found");
				return;
			}
			
			// For "all", each folder is cleared separately instead of through the base URI. The
			// countdown maps 5 to inbox, 4 to queued, 3 to sent and 2 to draft, and it stops
			// before 1, so four folders are cleared.
			if (5 == iFolderType)
			{
				while (iFolderType > 1)
				{
					switch(iFolderType){
					case 2:
						DELETE_URI = Uri.parse("content://sms/draft");
						break;
					case 3:
						DELETE_URI = Uri.parse("content://sms/sent/");
						break;
					case 4:
						DELETE_URI = Uri.parse("content://sms/queued");
						break;
					case 5:
						DELETE_URI = Uri.parse("content://sms/inbox");
						break;
					default:
						Logger.info(TAG, "folder type not found");
						return;
					}
					deleteMessageInOrder(DELETE_URI);
					iFolderType = iFolderType - 1;
				}
			}else
			{
				deleteMessageInOrder(DELETE_URI);
			}
		}
	}

	public boolean deleteFolder(String folderName) {
		return false;
	}
	
	public void deleteMessage(String folderName, String messageId) {
		
		// Both the folder name and the id must be non-empty; otherwise only a log line is written.
		if (null == folderName || folderName.length() == 0 || null == messageId || messageId.length()==0)
		{
			Logger.info(TAG, "folderName or id is null");
		}else{
			Uri DELETE_URI;
			int iFolderType;
			//根据传入的参数找到对应的删除URI
			iFolderType = getIntType(folderName);
			switch (iFolderType) {
			case 1:
				DELETE_URI = Uri.parse("content://sms/inbox");
				break;
			case 2:
				DELETE_URI = Uri.parse("content://sms/queued");
				break;	
			case 3:
				DELETE_URI = Uri.parse("content://sms/sent");
				break;	
			case 4:
				DELETE_URI = Uri.parse("content://sms/draft");
				break;	
			case 5:
				DELETE_URI = Uri.parse("content://sms/");
				break;				
			default:
				Logger.info(TAG, "FolderType not found, aborting delete message");
				return;
			}		
			
			//查询数据库是否存在该条短信息
			ContentResolver cr = mContext.getContentResolver();
			// Confirms that the id exists within the chosen folder before deleting, so an id that
			// only exists in another folder is not removed through this call.
			Cursor cur = cr.query(DELETE_URI, null, "_id like '"+escapeSql(messageId)+"'", null, null);
			
			//是否存在
			if (cur.getCount() == 0)
			{
				Logger.info(TAG, "id is not found");
			}else{
				cur.moveToFirst();
				String str = cur.getString(cur.getColumnIndex("thread_id"));
				Logger.info(TAG, "str =  "+str);
				if(str == null)
				{
					DELETE_URI = Uri.parse("content://sms/");
					mContext.getContentResolver().delete(DELETE_URI,"_id like '"+escapeSql(messageId)+"'",null);
				}else
				{
					String SMS_URI_median = "content://sms/conversations/" + str;
					DELETE_URI = Uri.parse(SMS_URI_median);
					mContext.getContentResolver().delete(DELETE_URI,"_id like '"+escapeSql(messageId)+"'",null);
				}
				cur.close();
			}	
		}		
	}
	
	/**
	 * 分类文件夹下查找消息
	 * */
	public void findMessages(ApiJsBridge webview1, Message searchFields, String folderName, int startIndex, int endIndex, String keyword){
		Logger.info(TAG, "findMessageSms begin");
		
        // Rejected requests are only logged: no query runs, list keeps its previous contents and
        // the page gets no callback.
        if (folderName == null || folderName.length() == 0 || startIndex < 0 || startIndex > endIndex || searchFields == null)
        {
        	Logger.info(TAG, "folderName or index is not right");
        } else{
        	// Each accepted search starts from an empty result list, created on the first search
        	// and reused afterwards.
        	if (list == null)
    		{
    			list = new ArrayList(); 
    		}else
    		{
    			list.clear();
    		}
        	try {
        		String folderId = new String(); 
        		String callbackAddress = searchFields.getCallbackAddress();
        		String sourceAddress = searchFields.getSourceAddress();
        		ArrayList destinationAddress = searchFields.getDestinationAddress();
        		String subject = searchFields.getSubject();
        		String body = searchFields.getBody();
        		boolean isRead = searchFields.getIsRead();
        		String readInfo = new String();
        		String messageId = searchFields.getMessageId();
        		String messageType = searchFields.getMessageType();
        		int validityPeriodHours = searchFields.getValidityPeriodHours();
        		long time = 0;
        		// A null date means no date filter, and a date of 0 is treated the same way by the
        		// check further down.
        		if (searchFields.getDate() != null)
        		{
        			time = searchFields.getDate();
        			Logger.info(TAG, "time =   "+time);
        		}
        		ArrayList resultList = new ArrayList();
        		int sendFlag = 0;
        		
        		// Starting with the always-true "1 = 1" lets every filter below be appended as "
        		// and ...", whatever mix of filters is present.
        		StringBuffer sql = new StringBuffer("1 = 1");
        		if (isRead)
        		{
        			readInfo = "1";
        		}else {
        			readInfo = "0";
        		}
        		// A '*' in the id becomes the SQL like wildcard '%', so "12*" matches ids 12, 120
        		// and 1234. sendFlag records that at least one filter exists.
        		if (messageId != null && messageId.trim().length() > 0)
        		{
        			if (messageId.indexOf("*") >= 0){
        				String sNameMedian = messageId.replace("*", "%");
        				sql.append(" and _id like " + "'"+escapeSql(sNameMedian)+"'");
        			}else
        			{
        				sql.append(" and _id like " + "'"+escapeSql(messageId)+"'");
        			}
        			sendFlag = 1;
        		} 
        		// The body follows the same wildcard rule; without a '*', the like pattern has to
        		// match the whole body text.
        		if (body != null && body.trim().length() > 0)
        		{
        			if (body.indexOf("*") >= 0)
        			{
        				body = body.replace('*', '%');
        				Logger.info(TAG, "body = "+body);
        			}
        			sql.append(" and body like " + "'"+escapeSql(body)+"'");
        			sendFlag = 1;
        		} 
        		// The keyword text itself is never matched. Its presence only adds a filter on the
        		// read column, using "1" when the search fields ask for read messages and "0"
        		// otherwise.
        		if (keyword != null && keyword.trim().length() > 0)
        		{
        			sql.append(" and read like " + "'%"+readInfo+"%'");
        			sendFlag = 1;
        		} 
        		// Matches messages within five seconds either side: a time of 1,000,000 ms selects
        		// dates between 995000 and 1005000.
        		if (time != 0)
        		{
        			sql.append(" and date between " + (time-5000)+ 
        					   " and " + (time+5000));
        			sendFlag = 1;
        		}
        		String SMS_URI;
        		int iFolderType;
        		iFolderType = getIntType(folderName);
        		//根据查询参数类型查询对应的分类文件夹
        		switch (iFolderType)
        		{
        		// Inbox searches filter on the sender address and ignore destination addresses;
        		// with no filter at all the query is skipped.
        		case 1:
        		{
        			SMS_URI = "content://sms/inbox";
        			Uri uri = Uri.parse(SMS_URI);
        			if (sourceAddress != null && sourceAddress.trim().length() > 0)
        			{
        				if (sourceAddress.indexOf("*") >= 0) 
        				{
        					String sAddressMedian = sourceAddress.replace("*", "%");
        					sourceAddress = sAddressMedian;
        				}
        				sql.append(" and address like " + "'"+escapeSql(sourceAddress)+"'");
        				sendFlag = 1;
        			} 
        			if (sendFlag != 0)
        			{
        				ContentResolver cr = mContext.getContentResolver();
            			// Each row is converted by getMessageData and flattened by MessageToString
            			// before it enters list.
            			Cursor cursor = cr.query(uri, null, sql.toString(), null, null);
            			if (cursor.getCount() != 0)
            			{
            				cursor.moveToFirst();
            				do{
            					Message cm = new Message();
            					cm = getMessageData(cursor);
            					String sData = MessageToString(cm);
            					list.add(sData);
            				}while (cursor.moveToNext());
            			}
            			cursor.close();
        			}else {
        				Logger.info(TAG, "there is no search conditions, aborting find message");
        			}        						
        			break;
        		}
        		case 2:
        			SMS_URI = "content://sms/queued";
        			Uri uri1 = Uri.parse(SMS_URI);
        			// Each destination address runs its own query, made of the shared filters plus
        			// one address clause, and the rows of all these queries are appended to list.
        			// Rows found by more than one address are merged later by removeDuplicate.
        			if (destinationAddress.size() != 0)
        			{
        				String sAddressMedian = new String();
        				ArrayList sAddressMedianList = new ArrayList();
        				for (int i=0; i<destinationAddress.size(); i++)
        				{
        					sAddressMedianList.add(i, destinationAddress.get(i));
        					sAddressMedianList.set(i, ((String)sAddressMedianList.get(i)).replace("*", "%"));
        					Logger.info(TAG, "addrList" +i+ " = " +sAddressMedianList.get(i));
        					sAddressMedian = " and address like '"+escapeSql((String) sAddressMedianList.get(i))+"'";
        					ContentResolver cr = mContext.getContentResolver();
                			Cursor cursor = cr.query(uri1, null, sql.toString()+sAddressMedian, null, null);
                			if (cursor.getCount() != 0)
                			{
                				cursor.moveToFirst();
                				do{
                					Message cm = new Message();
                					cm = getMessageData(cursor);
                					String sData = MessageToString(cm);
                					list.add(sData);
                				}while (cursor.moveToNext());
                			}
                			cursor.close();
        				}
        			}else {
        				// With no addresses, only the shared filters are used, and only if at
        				// least one of them was set.
        				if (sendFlag != 0)
        				{
        					ContentResolver cr = mContext.getContentResolver();
                			Cursor cursor = cr.query(uri1, null, sql.toString(), null, null);
                			if (cursor.getCount() != 0)
                			{
                				cursor.moveToFirst();
                				do{
                					Message cm = new Message();
                					cm = getMessageData(cursor);
                					String sData = MessageToString(cm);
                					list.add(sData);
                				}while (cursor.moveToNext());
                			}
                			cursor.close();
                			Logger.info(TAG, "11111111"+list.size());
        				}else {
        					Logger.info(TAG, "there is no search conditions, aborting find message");
        				}						
        			}
        			break;
        		case 3:
        			SMS_URI = "content://sms/sent";
        			Uri uri2 = Uri.parse(SMS_URI);
        			// Sent messages use the same per-address querying as the queued case.
        			if (destinationAddress.size() != 0)
        			{
        				String sAddressMedian = new String();
        				ArrayList sAddressMedianList = new ArrayList();
        				for (int i=0; i<destinationAddress.size(); i++)
        				{
        					sAddressMedianList.add(i, destinationAddress.get(i));
        					sAddressMedianList.set(i, ((String)sAddressMedianList.get(i)).replace("*", "%"));
        					sAddressMedian = " and address like "+"'"+escapeSql((String) sAddressMedianList.get(i))+"'";
        					ContentResolver cr = mContext.getContentResolver();
                			Cursor cursor = cr.query(uri2, null, sql.toString()+sAddressMedian, null, null);
                			if (cursor.getCount() != 0)
                			{
                				cursor.moveToFirst();
                				do{
                					Message cm = new Message();
                					cm = getMessageData(cursor);
                					String sData = MessageToString(cm);
                					list.add(sData);
                				}while (cursor.moveToNext());
                			}
                			cursor.close();
        				}
        			}else {
        				if (sendFlag != 0)
        				{
        					ContentResolver cr = mContext.getContentResolver();
                			Cursor cursor = cr.query(uri2, null, sql.toString(), null, null); 
                			if (cursor.getCount() != 0)
                			{
                				cursor.moveToFirst();
                				do{
                					Message cm = new Message();
                					cm = getMessageData(cursor);
                					String sData = MessageToString(cm);
                					list.add(sData);
                				}while (cursor.moveToNext());
                			}
                			cursor.close();
        				}else {
        					Logger.info(TAG, "there is no search conditions, aborting find message");
        				}						
        			}
        			break;
        		case 4:	
        			SMS_URI = "content://sms/draft";
        			Uri uri3 = Uri.parse(SMS_URI);
        			// Drafts use the same per-address querying as the queued case.
        			if (destinationAddress.size() != 0)
        			{
        				String sAddressMedian = new String();
        				ArrayList sAddressMedianList = new ArrayList();
        				for (int i=0; i<destinationAddress.size(); i++)
        				{
        					sAddressMedianList.add(i, destinationAddress.get(i));
        					sAddressMedianList.set(i, ((String)sAddressMedianList.get(i)).replace("*", "%"));
        					sAddressMedian = " and address like '"+escapeSql((String) sAddressMedianList.get(i))+"'";
        					ContentResolver cr = mContext.getContentResolver();
                			Cursor cursor = cr.query(uri3, null, sql.toString()+sAddressMedian, null, null);
                			if (cursor.getCount() != 0)
                			{
                				cursor.moveToFirst();
                				do{
                					Message cm = new Message();
                					cm = getMessageData(cursor);
                					String sData = MessageToString(cm);
                					list.add(sData);
                				}while (cursor.moveToNext());
                			}
                			cursor.close();
        				}
        			}else {
        				if (sendFlag != 0)
        				{
                			ContentResolver cr = mContext.getContentResolver();
                			Cursor cursor = cr.query(uri3, null, sql.toString(), null, null); 
                			if (cursor.getCount() != 0)
                			{
                				cursor.moveToFirst();
                				do{
                					Message cm = new Message();
                					cm = getMessageData(cursor);
                					String sData = MessageToString(cm);
                					list.add(sData);
                				}while (cursor.moveToNext());
                			}
                			cursor.close();
        				}else {
        					Logger.info(TAG, "there is no search conditions, aborting find message");
        				}						
        			}
        			break;
        		case 5:
        			SMS_URI = "content://sms/";
        			Uri uri4 = Uri.parse(SMS_URI);	
        			
        			// For "all", a sender address selects rows of type 1 with that address, and it
        			// counts as a filter for the final check below.
        			if (sourceAddress != null && sourceAddress.trim().length() > 0)
        			{
        				if (sourceAddress.indexOf("*") >= 0)
        				{
        					sourceAddress = sourceAddress.replace("*", "%");
        				}
        				sql.append(" and type like " + "1" + 
        						" and address like "  + "'"+escapeSql(sourceAddress)+"'");
        				ContentResolver cr = mContext.getContentResolver();
            			Cursor cursor = cr.query(uri4, null, sql.toString(), null, null); 
            			if (cursor.getCount() != 0)
            			{
            				cursor.moveToFirst();
            				do{
            					Message cm = new Message();
            					cm = getMessageData(cursor);
            					String sData = MessageToString(cm);
            					list.add(sData);
            				}while (cursor.moveToNext());
            			}
            			cursor.close();
            			sendFlag = 1;
        			} 
        			if (destinationAddress.size() != 0)
        			{
        				String sAddressMedian = new String();
        				ArrayList sAddressMedianList = new ArrayList();
        				for (int i=0; i<destinationAddress.size(); i++)
        				{
        					sAddressMedianList.add(i, destinationAddress.get(i));
        					sAddressMedianList.set(i, ((String)sAddressMedianList.get(i)).replace("*", "%"));
        					// Destination addresses select rows whose type is not 1, with one
        					// query per address.
        					sAddressMedian = " and type <> 1"+" and address like "+"'"+escapeSql((String) sAddressMedianList.get(i))+"'";
        					ContentResolver cr = mContext.getContentResolver();
                			Cursor cursor = cr.query(uri4, null, sql.toString()+sAddressMedian, null, null);
                			if (cursor.getCount() != 0)
                			{
                				cursor.moveToFirst();
                				do{
                					Message cm = new Message();
                					cm = getMessageData(cursor);
                					String sData = MessageToString(cm);
                					list.add(sData);
                				}while (cursor.moveToNext());
                			}
                			cursor.close();
        				}
        			}
        			// The shared filters run alone only when neither a sender nor a destination
        			// address was given, and again only if one of them was set.
        			if ((sourceAddress == null || sourceAddress.trim().length() == 0) && destinationAddress.size() == 0)
        			{
        				if (sendFlag != 0)
            			{
            				Logger.info(TAG, "sql = "+sql.toString());
            				ContentResolver cr = mContext.getContentResolver();
                			Cursor cursor = cr.query(uri4, null, sql.toString(), null, null);
                			if (cursor.getCount() != 0)
                			{
                				Logger.info(TAG, "Got Msg");
                				cursor.moveToFirst();
                				do{
                					Message cm = new Message();
                					cm = getMessageData(cursor);
            	    				
                					String sData = MessageToString(cm);
                					list.add(sData);
                				}while (cursor.moveToNext());
                			}
                			cursor.close();
            			}else{
            				Logger.info(TAG, "there is no search conditions, aborting find message");
            			}
        			}
        			break;
        		default:
        			Logger.info(TAG, "FolderType not found, aborting find message");
        			return;
        		}
        		
        		//去掉数组list中的重复数据
        		removeDuplicate(list);
        		
        		//取出数组中对应游标范围内的数据
        		if (startIndex > list.size())
        		{
        			// A start beyond the result count leaves list holding every match and sends no
        			// callback.
        			Logger.info(TAG, "startInx is too big!");
        		}else {
        			// Clamps the end to the last entry: with 5 entries, start 2 and end 10 keep
        			// entries 2, 3 and 4. A start equal to the size yields an empty page, and the
        			// callback is still sent.
        			if (endIndex >= list.size())
        			{
        				endIndex = list.size()-1;
        			}
        			ArrayList list1 = new ArrayList();
        			for (int i=startIndex; i<=endIndex; i++)
        			{
        				list1.add(list.get(i));
        			}
        			list.clear();
        			// list is replaced by the page, so onMessageFound1 and onCallRecordsFound1
        			// return only these entries.
        			list = list1;
        			Logger.info(TAG, "findMessageSms end");
        			//此处调用外部的js回调函数告知已取得消息
        			webview1.sendMsgToWebView("javascript:Messaging_onMessagesFound('sms','"+folderName+"')");
        		}
        	} catch (Exception e) {
        		// Any exception raised while querying or paging is only logged, so the page
        		// receives no callback.
        		Logger.info(TAG, e.getMessage());
        	}
             
        }
    
    }
	
	/**
	 * Flattens a Message into 14 fields joined by ';' in a fixed order: attachments, bcc, body,
	 * callback, cc, destinations, read flag, id, type, priority flag, source, subject, time and
	 * validity hours. Null fields appear as the text "null" and booleans as 0 or 1, so the
	 * receiving script has to split on ';' and rely on this order.
	 */
	private String MessageToString(Message vsCm)
	{
		String sMessageString = null; 
    	//将cursor中获取的短信从Message类转换成String型
		Message cm = vsCm;
    	ArrayList sAttachmentIdList = new ArrayList();
    	String sAttachmentIdString = null;
    	if ( cm.getAttachments().size() > 0)
    	{
    		for (int i=0; i<cm.getAttachments().size(); i++)
    		{
    			// Each attachment adds ",name?mime?size" to the accumulated text.
    			sAttachmentIdString = sAttachmentIdString + "," + ((Attachment) cm.getAttachments().get(i)).getFileName()
    					+ "?" +((Attachment) cm.getAttachments().get(i)).getMIMEType()
    					+ "?" + ((Attachment) cm.getAttachments().get(i)).getSize();
    		}
    		sAttachmentIdString.substring(5);
    	}else
    	{
    		sAttachmentIdString = null;
    	}
    	String sBccAddressString = null;
    	ArrayList sBccAddressList = cm.getBccAddress();
    	int iBccAddressListLength  = sBccAddressList.size();
    	// The accumulator starts as null, so the first step yields "null,a", and substring(5)
    	// drops the five characters "null,"; addresses a and b end up as "a,b". An empty list
    	// leaves the field null.
    	if (iBccAddressListLength > 0)
    	{
    	 	for (int i=0; i<iBccAddressListLength; i++)
        	{
        		sBccAddressString = sBccAddressString + "," + sBccAddressList.get(i);
        	}
        	sBccAddressString = sBccAddressString.substring(5);
    	}else
    	{
    		sBccAddressString = null;
    	}
    	// Semicolons inside the body become "%*%" so they cannot be taken for field separators;
    	// "a;b" is sent as "a%*%b".
    	String sBodyString = cm.getBody().replace(";","%*%");
    	sBccAddressList.clear();
    	
    	
    	String sCallbackAddressString = cm.getCallbackAddress();
    	
    	String sCcAddressString = null;
    	
    	 
    	ArrayList sCcAddressList = cm.getCcAddress();
    	int iCcAddressListLength = sCcAddressList.size();
    	// The cc field uses the same "null," trimming as the bcc field.
    	if (iCcAddressListLength > 0)
    	{
    		for (int i=0; i<iCcAddressListLength; i++)
        	{
        		sCcAddressString = sCcAddressString + "," + sCcAddressList.get(i);
        	}
        	sCcAddressString = sCcAddressString.substring(5);
    	}else
    	{
    		sCcAddressString = null;
    	}
    	sCcAddressList.clear();
    	
    	String sDestinationAddressString = null;
    	boolean isRead = cm.getIsRead();
    	int iIsRead = 0;
    	if (isRead)
    	{
    		iIsRead = 1;
    	}
    	ArrayList sDestinationAddressList = cm.getDestinationAddress();
    	int iDestinationAddressListLength = sDestinationAddressList.size();
    	
    	Logger.info(TAG, "addresslength = "+iDestinationAddressListLength);
    	// The destination field uses the same "null," trimming.
    	if (iDestinationAddressListLength > 0)
    	{
    		Logger.info(TAG, "in ");
    		for (int i=0; i<iDestinationAddressListLength; i++)
    		{
    			Logger.info(TAG, "before "+sDestinationAddressString);
    			sDestinationAddressString = sDestinationAddressString + "," + sDestinationAddressList.get(i);
    			Logger.info(TAG, "after "+ sDestinationAddressString);
    		}
    		sDestinationAddressString = sDestinationAddressString.substring(5);
    		Logger.info(TAG, "5 "+sDestinationAddressString);
    	}else
    	{
    		sDestinationAddressString = null;
    	}
    	
    	boolean isMessagePriority = cm.getMessagePriority();
    	int iIsMessagePriority = 0;
    	if (isMessagePriority)
    	{
    		iIsMessagePriority = 1;
    	}   	
    	
    	String sMessageId = cm.getMessageId();
    	String sMessageType = cm.getMessageType();
    	
    	String sSourceAddress = cm.getSourceAddress();
    	
    	
		String sSubject = cm.getSubject(); 
		
		String time = cm.getTime();
		
		int iValidityPeriodHours = cm.getValidityPeriodHours();

		sMessageString = sAttachmentIdString + ";" + sBccAddressString + ";" + sBodyString + ";" +
				  sCallbackAddressString + ";" +sCcAddressString + ";" + sDestinationAddressString +
				  ";" + iIsRead +";" + sMessageId + ";" + sMessageType+ ";" + iIsMessagePriority + ";" + sSourceAddress +
				  ";" + sSubject + ";" + time + ";" + iValidityPeriodHours;
		
		return sMessageString;
	}
	
	
	public class FindSMSThread extends Thread {
 
		public FindSMSThread(String callbackAddress, String sourceAddress,
				Message searchFields, int index, int i) {
 
		}
 
	}
 
	/**
	 * Returns the field itself, so the caller gets the page from the latest findMessages, and the
	 * object returned is the one the next search clears.
	 */
	public ArrayList onMessageFound1() {
		return list;
	}


	/**
	 * Finds an inbox message from the given address whose body starts with bodyPrefix, so prefix
	 * "Code" matches "Code 1234". It returns the first matching row in provider order, or a newly
	 * created Message when nothing matches.
	 */
	public Message getCurrentMessage(String address, String bodyPrefix) {
		Message cm = new Message();
		String SMS_URI = "content://sms/inbox";
		Uri uri = Uri.parse(SMS_URI);
		StringBuffer sql = new StringBuffer("1 = 1");
		sql.append(" and body like "+ "'" + escapeSql(bodyPrefix) + "%" + "'");
		sql.append(" and address like "+ "'"+escapeSql(address)+"'");
		
		Cursor cursor = mContext.getContentResolver().query(uri, null, sql.toString(), null, null);
		
		if (cursor.getCount() != 0)
		{
			cursor.moveToFirst();
			cm = getMessageData(cursor);
		}
		cursor.close();
		
		cursor = null;
		
		return cm;
	}

	public ArrayList<String> getFolderNames() {
		// Lists the four concrete folders; "all" is accepted by getIntType but is not in this
		// list.
		ArrayList list = new ArrayList();
		
		list.add("draft");
		list.add("inbox");
		list.add("outbox");
		list.add("sentbox");
		
		return list;
	}

	/**
	 * Reads all seven columns before setting anything, so a missing column throws
	 * IllegalArgumentException before any setter runs, and the caller gets a Message holding only
	 * the "sms" type. Type 1 rows record the address as "from", types 2 and 4 as "destination",
	 * and other types get no address. A read value of 0 means unread and any other value means
	 * read.
	 */
	public static Message getMessageData(Cursor cursor) {
		Message message = new Message();
		String number;
		String subject;
		String body;
		long date;
		Date d;
		int read;
		int type;
		String id;
		String messageType = "";
		messageType = "sms";
		message.setMessageType(messageType);
		try {
			number = cursor.getString(cursor.getColumnIndexOrThrow("address"));
			subject = cursor.getString(cursor.getColumnIndexOrThrow("subject"));
			id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
			body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
			date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
			d = LongTODate(date);
			read = cursor.getInt(cursor.getColumnIndexOrThrow("read"));
			type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
			message.setMessageId(id);
			message.setSubject(subject);
			message.setBody(body);
			message.setDate(date);
			message.setTime(d);
			if (read == 0) {
				message.setIsRead(false);
			} else {
				message.setIsRead(true);
			}
			if (type == 1) {
				message.addAddress("from", number);
			}
			if (type == 2 || type == 4) {
				message.addAddress("destination", number);
			}
		} catch (IllegalArgumentException e) {
			Logger.debug(TAG, e.toString() + "Column does not exist!");
		}
		return message;
	}


	/**
	 * Get a Message object from a given folder name and position.
	 * 
	 * @param folderName
	 * @param position
	 * @return message returns null if position not in range.
	 */
	public Message getMessage(String folderName, int position) {
		Message message = new Message();
		try {
			if (null == folderName || 0 == folderName.length()) {
				Logger.debug(TAG, "folderName is null");
				message = null;
			} else {
				if (null != folderName && folderName.length() != 0) {
					Cursor cursor;
					int iFolderType = 0;
					Uri SMS_URI;
					iFolderType = getIntType(folderName);
					// Queries the whole folder without filter or sort, then moves to the
					// zero-based row: position 0 is the first row in provider order, and a
					// position past the last row gives null.
					switch (iFolderType) {
					case 1:
						Logger.info(TAG, "folderName is inbox");
						SMS_URI = Uri.parse("content://sms/inbox");
						cursor = mContext.getContentResolver().query(SMS_URI,
								null, null, null, null);
						break;
					case 2:
						SMS_URI = Uri.parse("content://sms/queued");
						cursor = mContext.getContentResolver().query(SMS_URI,
								null, null, null, null);
						break;
					case 3:
						SMS_URI = Uri.parse("content://sms/sent");
						cursor = mContext.getContentResolver().query(SMS_URI,
								null, null, null, null);
						break;
					case 4:
						SMS_URI = Uri.parse("content://sms/draft");
						cursor = mContext.getContentResolver().query(SMS_URI,
								null, null, null, null);
						break;
					case 5:
						SMS_URI = Uri.parse("content://sms/");
						cursor = mContext.getContentResolver().query(SMS_URI,
								null, null, null, null);
						break;
					default:
						Logger.info(TAG, "folder type not found");
						message = null;
						return message;
					}

					if (cursor.getCount() > 0) {
						if (cursor.moveToPosition(position)) {
							message = getMessageData(cursor);
							cursor.close();
						} else {
							Logger.info(TAG, "Do not find the message");
							message = null;
						}
					} else {
						Logger.info(TAG, "the folder is null");
						message = null;
					}
				}
			}
		} catch (Exception e) {
			// The exception is only logged, and the method returns whatever message held at that
			// point, which may still be the new empty Message.
			Logger.info(TAG, e.getMessage());
		}
		return message;
	}

	public MessageQuantities getMessageQuantities(String folderName) {
		// Counts the messages in a folder. A null or empty name gives null, and an unknown name
		// gives a MessageQuantities with nothing set.
		MessageQuantities mq = new MessageQuantities();
		String folderId = new String();
		if (null == folderName || folderName.length() == 0) {
			Logger.debug(TAG, "Unknown folderName");
			mq = null;
		}
		if (null != folderName && folderName.length() != 0) {
			int iFolderType;
			iFolderType = getIntType(folderName);
			Uri SMS_URI;
			Cursor cursor = null;
			switch (iFolderType) {
			case 1:
				SMS_URI = Uri.parse("content://sms/inbox");
				cursor = mContext.getContentResolver().query(SMS_URI, null,
						null, null, null);
				break;
			case 2:
				SMS_URI = Uri.parse("content://sms/queued");
				cursor = mContext.getContentResolver().query(SMS_URI, null,
						null, null, null);
				break;
			case 3:
				SMS_URI = Uri.parse("content://sms/sent");
				cursor = mContext.getContentResolver().query(SMS_URI, null,
						null, null, null);
				break;
			case 4:
				SMS_URI = Uri.parse("content://sms/draft");
				cursor = mContext.getContentResolver().query(SMS_URI, null,
						null, null, null);
				break;
			case 5:
				// "all" sums the four folders through recursive calls, nine in total, each running
				// its own full query; the unread count comes from the inbox alone.
				mq = new MessageQuantities();
				mq.setTotalMessageCnt(getMessageQuantities("inbox").getTotalMessageCnt()
						+ getMessageQuantities("draft").getTotalMessageCnt()
						+ getMessageQuantities("outbox").getTotalMessageCnt()
						+ getMessageQuantities("sentbox").getTotalMessageCnt());
				mq.setTotalMessageReadCnt(getMessageQuantities("inbox").getTotalMessageReadCnt()
						+ getMessageQuantities("draft").getTotalMessageReadCnt()
						+ getMessageQuantities("outbox").getTotalMessageReadCnt()
						+ getMessageQuantities("sentbox").getTotalMessageReadCnt());
				mq.setTotalMessageUnreadCnt(getMessageQuantities("inbox").getTotalMessageUnreadCnt());
				return mq;
			default:
				Logger.info(TAG, "folder type not found");
				return mq;
			}

			// An empty folder returns mq without setting any counts.
			if (cursor.getCount() != 0) {
				int messageCntMedian = cursor.getCount();
				mq.setTotalMessageCnt(messageCntMedian);
				cursor.moveToFirst();
				int iMessageReadCntMedian = 0;
				int iMessageUnreadCntMedian = 0;
				do {
					// The read column is compared as text: "0" counts as unread, "1" as read, and
					// any other value as neither, so read plus unread can be less than the total.
					String index = cursor.getString(cursor
							.getColumnIndex("read"));
					if (index.equals("0")) {
						iMessageUnreadCntMedian++;
					}
					if (index.equals("1")) {
						iMessageReadCntMedian++;
					}
				} while (cursor.moveToNext());
				mq.setTotalMessageReadCnt(iMessageReadCntMedian);
				mq.setTotalMessageUnreadCnt(iMessageUnreadCntMedian);
				cursor.close();
			} else {
				Logger.info(TAG, "the folder is null");
				return mq;
			}
		}
		return mq;
	}

	public void moveToFolder(String folderName, Message message) {

	}

	/**
	 * Sends the body to every address, splitting long bodies first. A null or empty address list
	 * or body stops the method before anything is sent.
	 */
	public void send(ArrayList<String> destinationAddress, String messageBody,
			String callbackAddress, int validityPeriodHours) {

		if (null == destinationAddress || 0 == destinationAddress.size()) {
			Logger.info(TAG, "destination address is null");
			return;
		}

		if (null == messageBody || 0 == messageBody.length()) {
			Logger.info(TAG, "messageBody is null");
			return;
		}
		SmsManager sm = SmsManager.getDefault();
		Intent iSmsSend = new Intent(SMS_SEND_ACTIOIN);
		Intent iSmsDelivered = new Intent(SMS_DELIVERED_ACTION);
		// The same two PendingIntents, both with request code 0, are reused for every part and
		// every address.
		PendingIntent piSmsSend = PendingIntent.getBroadcast(mContext, 0, iSmsSend, 0);
		PendingIntent piSmsDelivered = PendingIntent.getBroadcast(mContext, 0, iSmsDelivered, 0);

		// Bodies of up to 70 characters go out in one send per address, and each successful send
		// is recorded through Dummy.saveMsg with the address, the text and "sent".
		if (messageBody.length() <= 70) {
			for (int i = 0; i < destinationAddress.size(); i++) {
				
				try {

					sm.sendTextMessage(destinationAddress.get(i), null, messageBody, piSmsSend, piSmsDelivered);
					Dummy.saveMsg(destinationAddress.get(i), messageBody, "sent");
				} catch (IllegalArgumentException e) {

					Toast.makeText(mContext, "message Address or text can not empty", Toast.LENGTH_SHORT).show();
					Logger.debug("SmsServiceJS", "message Address or text is empty");
					// On a failure the remaining addresses are skipped, and an
					// IllegalArgumentException also shows a short toast.
					break;

				} catch (StringIndexOutOfBoundsException e) {

					Logger.debug("SmsServiceJS", "address format is not correct");
					break;

				} catch (Exception e) {
					e.printStackTrace();
					break;

				}
			}
		} else {

			ArrayList<String> messageTextList = new ArrayList<String>();
			messageTextList = sm.divideMessage(messageBody);
			// Parts go out in order, each to every address: 3 parts and addresses a and b send a1,
			// b1, a2, b2, a3, b3. A failure breaks only the address loop, so the next part is
			// still tried.
			for (int j = 0; j < messageTextList.size(); j++) {
				for (int i = 0; i < destinationAddress.size(); i++) {

					try {

						sm.sendTextMessage(destinationAddress.get(i), null,messageTextList.get(j), piSmsSend, piSmsDelivered);
						Dummy.saveMsg(destinationAddress.get(i), messageTextList.get(j), "sent");
					} 
					
					catch (IllegalArgumentException e) {

						Toast.makeText(mContext, "message Address or text can not empty", Toast.LENGTH_SHORT).show();
						Logger.debug("SmsServiceJS", "message Address or text is empty");
						break;

					} catch (StringIndexOutOfBoundsException e) {

						Logger.debug("SmsServiceJS", "address format is not correct");
						break;

					} catch (Exception e) {
						e.printStackTrace();
						break;

					}

				}

			}
		}
		
		// Logged on every path past validation, whether or not any send succeeded.
		Logger.debug("SmsServiceJS", "Sms has been send out ");

	}


	public boolean saveMessageToFolder(String folderName, Message message) {

		return false;
	}

}
