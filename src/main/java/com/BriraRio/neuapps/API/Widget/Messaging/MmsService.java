package com.BriraRio.neuapps.API.Widget.Messaging;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;

import com.book.neuapps.API.common.Dummy;
import com.book.neuapps.API.common.JavaArrayJSWrapper;
import com.book.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MmsService {
	private static final String TAG = "MmsServiceJS";
	/**
	 * Shared by every instance; findMessages calls loadUrl on it after any search with a non-empty
	 * folder type, so the page must assign it before searching.
	 */
	public static WebView webview=null;
	public static final String MMS_RECEIVED_ACTION = "android.intent.action.MMS_RECEIVED_ACTION";
	public static final String MMS_RECEIVED_MIMETYPE = "vnd.android/mms";
	public static  ArrayList mSendingIdList=null;
	public static String[] MmsProjection=new String[] { "_id", "date","rev_date","msg_box",
		"m_id","read","ct_t","ct_l","security","m_cls","sub","sub_cs",
		"pri","m_size","m_type","folder_id" };
	public static String[] MmsPartProjection=new String[] { "_id", "mid","seq","ct", "cid","chset","cl","_data" };
	public static String[] MmsAddrProjection=new String[] { "address", "contact_id","msg_id","charset",	"type" };
	
	private static MmsService mInstance = null;
    private Context mContext = null;
    private MmsService(Context context) {
        mContext =  context;
    }
    /**
     * Creates the single instance on first use; later calls return that instance and ignore their
     * context argument, so every query runs against the first Context passed.
     */
    public static MmsService getInstance( Context context) {
        if (mInstance == null) {
            mInstance = new MmsService(context);
        }
        return mInstance;
    }
    
    /**
     * Holds the string forms of the last search's hits. It is null until the first valid
     * findMessages call, cleared when a valid search starts and replaced when the search ends.
     */
    ArrayList list = null;

    /**
     * Call only after findMessages has filled list, because list starts out null.
     */
    public JavaArrayJSWrapper onCallRecordsFound1(){
    	return new JavaArrayJSWrapper(list.toArray());
    }
    
    /**
     * Deduplicates in place by copying through a HashSet and back. Order is not kept, so [a, b, a]
     * comes back as two entries in hash order.
     */
    public static void removeDuplicate(ArrayList list)
    { 
    	Set set = new HashSet(list); 
    	list.clear(); 
    	list.addAll(set); 
    } 

	private int getIntType(String folderType){
		int type=0;
		if(folderType.equalsIgnoreCase("inbox"))
			type=1;
		if(folderType.equalsIgnoreCase("outbox"))
			type=2;
		if(folderType.equalsIgnoreCase("sentbox"))
			type=3;
		if(folderType.equalsIgnoreCase("draft"))
			type=4;
		if(folderType.equalsIgnoreCase("all"))
			type=5;
		return type;	
	}
	
	public void copyToFolder(String messageId, Message message) {
	}
		
	@SuppressWarnings("null")
	public boolean createFolder(String folderName){
		return false;		
	}

	@SuppressWarnings("null")
	public void deleteAllMessage(String folderName){
		Uri URI= null;
		if (folderName == null || folderName.length() == 0) {
			Logger.debug(TAG, "folderName is null");
		}
		if (folderName == null || folderName.length() == 0) {
			
		}else{
			switch (getIntType(folderName))
			{
			case 1:
				URI=Uri.parse("content://mms/inbox");
				break;
			case 2:
				URI=Uri.parse("content://mms/outbox");
				break;
			case 3:
				URI=Uri.parse("content://mms/sent/");
				break;
			case 4:
				URI=Uri.parse("content://mms/drafts");
				break;
			case 5:
				URI=Uri.parse("content://mms");
				break;
			default:
				Logger.info(TAG, "folder type not found");
				return;
			}	
			// A null projection returns every column, which is needed because thread_id and _id
			// are both read below.
			Cursor cursor = mContext.getContentResolver().query(URI, null,null, null, null);
			String id=new String();
			ArrayList list=new ArrayList<String>();
			ArrayList idlist=new ArrayList<String>();
			if(cursor.getCount()!=0){
				cursor.moveToFirst();
				do{
					list.add(cursor.getString(cursor.getColumnIndex("thread_id")));
					idlist.add(cursor.getString(cursor.getColumnIndex("_id")));
				}while (cursor.moveToNext());
				// Only thread ids are deduplicated; idlist keeps one entry per row.
				removeDuplicate(list);
				cursor.close();
			}
			for(int i=0;i<list.size();i++){
				Uri uri_thread = Uri
				.parse("content://mms/");
				for(int j=0;j<idlist.size();j++){
					mContext.getContentResolver().delete(uri_thread, "_id like ? and thread_id like ?",
						new String[] { (String) idlist.get(j), (String) list.get(i) });
					Cursor cursor1 = mContext.getContentResolver().query(uri_thread,
							null, null,null, null);
					if(cursor1!=null) cursor1.close();
				}
			}
		}
	}
		
	public void deleteFolder(String folderName){}

	public void deleteMessage(String folderType, String id){
		Uri URI= null;
		Cursor cursor;
		if (folderType == null || folderType.length() == 0||id==null||id.length()==0) {
			Logger.info(TAG, "folderName or id is null");
		}else{
			switch (getIntType(folderType))
			{
			case 1:
				URI=Uri.parse("content://mms/inbox");
				break;
			case 2:
				URI=Uri.parse("content://mms/outbox");
				break;
			case 3:
				URI=Uri.parse("content://mms/sent");
				break;
			case 4:
				URI=Uri.parse("content://mms/drafts");
				break;
			case 5:
				URI=Uri.parse("content://mms");
				break;
			default:
				Logger.info(TAG, "FolderType not found, aborting delete message");
				return;
			}
			// The id is passed without wildcards, so LIKE compares it against the whole _id value.
			cursor = mContext.getContentResolver().query(URI, null,"_id like ?", new String[] { id }, null);
			if(cursor.getCount()==0){
				Logger.info(TAG, "id is not found");
			}else{
				cursor.moveToFirst();
				String str = cursor.getString(cursor.getColumnIndex("thread_id"));
				String rowId = cursor.getString(cursor.getColumnIndex("_id"));
				Uri uir_sms = Uri.parse("content://mms").buildUpon().appendPath(rowId).build();
				mContext.getContentResolver().delete(uir_sms, "thread_id like ?",
					new String[] { str });
				cursor.close();
			}
		}
	}
	
	public ArrayList<String> getFolderNames(){return null;}
	@SuppressLint("SimpleDateFormat")
	public static Date LongTODate(long date_long){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-DD hh:mm:ss");
		 Date date = new Date();
		 date.setTime(date_long);	
		 System.out.println(formatter.format(date));
		return date;
	}
	/**
	 * Accepts strings made only of ASCII digits; because the pattern is [0-9]*, an empty string
	 * also counts as numeric.
	 */
	public boolean isNumberic(String string) {
			Pattern pattern = Pattern.compile("[0-9]*"); 
			Matcher isNum = pattern.matcher(string);
			if( !isNum.matches() )
				return false;
			else
			    return true;
	}
	
	/**
	 * Reads the row at the cursor's current position, which the caller must set. If
	 * getColumnIndexOrThrow finds a column missing, the IllegalArgumentException is caught and the
	 * Message is returned with only the fields set before that point.
	 */
	public Message getMessageData(Cursor cut){
		Message message=new Message();
		String proj = null;
		message.setMessageType("mms");
		try{
		proj=cut.getString(cut.getColumnIndexOrThrow("_id"));
		message.setMessageId(proj);
		String proj1=cut.getString(cut.getColumnIndexOrThrow("sub"));
		message.setSubject(proj1);// get subject
		long proj2=cut.getLong(cut.getColumnIndexOrThrow("date"));
		message.setTime(LongTODate(proj2));
		message.setDate(proj2);// get time

		// Addresses live in a per-message sub-table keyed by the message's _id.
		Uri addressUri=Uri.parse("content://mms/"+proj+"/addr");
		Cursor cursor1 = mContext.getContentResolver().query(addressUri, null, null, null, null);
		if(cursor1.moveToFirst())
		do{// get address
			String address = cursor1.getString(cursor1.getColumnIndexOrThrow("address"));
			// The leading + is dropped only for the digit test; the stored address keeps it. For
			// example "+15551234" passes the test and is stored with its +, while a non-numeric
			// address is skipped.
			if(isNumberic(address.startsWith("+")?address.substring(1):address)){
				// Each address type code is mapped to a role name as written below; codes not
				// listed add nothing.
				int type=cursor1.getInt(cursor1.getColumnIndexOrThrow("type"));
				if(type==137)
					message.addAddress("from", address);
				if(type==151)
					message.addAddress("destination", address);
				if(type==129)
					message.addAddress("bcc", address);
				if(type==130)
					message.addAddress("cc", address);
				if(type==5)
					message.addAddress("callback", address);
			}
		}while(cursor1.moveToNext());
		cursor1.close();
		// get read
		int proj3=cut.getInt(cut.getColumnIndexOrThrow("read"));
		// Only the value 1 counts as read; any other value sets unread.
		if(proj3==1){
			message.setIsRead(true);
		}else{
			message.setIsRead(false);
		}
		//get validityPeriodHours
		int proj4=cut.getInt(cut.getColumnIndexOrThrow("exp"));
		// The exp column is stored as validity hours without any conversion.
		message.setValidityPeriodHours(proj4);// get validityPeriodHours
		//get attachments
		Uri attachmenturi = Uri.parse("content://mms/part");
		// Part rows whose mid equals this message's id, compared whole because the pattern has no
		// wildcards.
		Cursor cursor = mContext.getContentResolver().query(attachmenturi, null,"mid like ?", new String[] { proj }, null);
		String mmsBody=new String();
		
		if(cursor.moveToFirst())
		do{// get attachment file paths
			// Each part's _data file path is passed to addAttachment as read, including parts
			// whose _data is null.
			String filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			message.addAttachment(filePath);
		}while(cursor.moveToNext());
		cursor.close();
		}
		
		catch(IllegalArgumentException ex)
		{	
			Logger.debug(TAG,ex.toString()+"Column does not exist!");
		}
		return message;
	}
	/**
	 * The index is a zero-based cursor position in the order the provider returns rows. An empty
	 * folder name or an out-of-range index yields an empty Message, but an unknown folder name
	 * yields null.
	 */
	public Message getMessage(String folderName, int index){
		Uri URI = null;
		Cursor cursor;
		Message message=new Message();
		if (folderName == null || folderName.length() == 0) {
			Logger.debug(TAG, "folderName is null");
		}else{
	
		switch (getIntType(folderName))
		{
		case 1:
			URI=Uri.parse("content://mms/inbox");
			cursor = mContext.getContentResolver().query(URI, null,null, null, null);
			break;
		case 2:
			URI=Uri.parse("content://mms/outbox");
			cursor = mContext.getContentResolver().query(URI, null,null, null, null);
			break;
		case 3:
			URI=Uri.parse("content://mms/sent");
			cursor = mContext.getContentResolver().query(URI, null,null, null, null);
			break;
		case 4:
			URI=Uri.parse("content://mms/drafts");
			cursor = mContext.getContentResolver().query(URI, null,null, null, null); 
			break;
		case 5:
			URI=Uri.parse("content://mms");
			cursor = mContext.getContentResolver().query(URI, null,null, null, null); 
			break;
		default:
			Logger.info(TAG, "folder type not found");
			return null;
		}
		if(cursor.getCount()!=0){
			if(cursor.moveToPosition(index)){
					message=getMessageData(cursor);
			}else{
					Logger.info(TAG, "Do not find the message");
			}
			cursor.close();
		}else{
			Logger.info(TAG, "the folder is null");
		}
	}
		return message;
	}
	/**
	 * Counts rows in the folder and splits them by read value. For example, read values 1,1,0,1,0
	 * give a total of 5, read 3 and unread 2. An empty name returns null, and an unknown folder
	 * returns an empty MessageQuantities.
	 */
	public MessageQuantities getMessageQuantities(String folderName){
		Uri URI = null;
		Cursor cursor;
		MessageQuantities messageQuantities=new MessageQuantities();
		String CMD= new String();
		if (folderName == null || folderName.length() == 0) {
			 Logger.debug(TAG, "Unknown folderName");
			 return null;
		}else{	
			 if (folderName == null || folderName.length() == 0) {
			 }else{
				switch (getIntType(folderName))
				{
				case 1:
					URI=Uri.parse("content://mms/inbox");
					cursor = mContext.getContentResolver().query(URI, null, null,null, null);
					break;
				case 2:
					URI=Uri.parse("content://mms/outbox");
					cursor = mContext.getContentResolver().query(URI, null, null, null,null);
					break;
				case 3:
					URI=Uri.parse("content://mms/sent");
					cursor = mContext.getContentResolver().query(URI, null, null, null,null);
					break;
				case 4:
					URI=Uri.parse("content://mms/drafts");
					cursor = mContext.getContentResolver().query(URI, null, null,null, null);
					break;
				case 5:
					URI=Uri.parse("content://mms");
					cursor = mContext.getContentResolver().query(URI, null, null,null, null);
					break;
				default:
					Logger.info(TAG, "folder type not found");
					return messageQuantities;
				}
				if(cursor.getCount()!=0){
					messageQuantities.setTotalMessageCnt(cursor.getCount());
					int i=0,j=0;
					cursor.moveToFirst();
					do{
						// getString reads the integer read column as text, hence the comparisons
						// with "0" and "1"; rows with any other value count only toward the total.
						String read=cursor.getString(cursor.getColumnIndex("read"));
						if(read.equals("0"))
							j++;
						if(read.equals("1"))
							i++;
					}while(cursor.moveToNext());
					messageQuantities.setTotalMessageReadCnt(i);
					messageQuantities.setTotalMessageUnreadCnt(j);
					cursor.close();
				}else{
					Logger.info(TAG, "the folder is null");
				}	
		 }
	    }	
		return messageQuantities;
	}
	@SuppressWarnings("null")
	public void moveToFolder(String messageId,Message message){ }
	
	/**
	 * Finds the MMS messages of a folder whose fields match the given message, keeps their
	 * string forms for onMessageFound2 and then notifies the page.
	 */
	public void findMessages(Message message, String folderType, int start,int maxNum, String messageAttributeFilters) {
		// Rejects the call when start exceeds maxNum; neither value limits the results further on.
		if (folderType == null || folderType.length() == 0||start>maxNum) {
			Logger.info(TAG, "folderName or index is not right");
		}else{
			// Starts each valid search from an empty result field.
			if(this.list==null){
				this.list=new ArrayList<String>();
			}else{
				this.list.clear();
			}
			// This local list shadows the field; it collects result strings and is assigned to the
			// field at the end.
			ArrayList list=new ArrayList();
			String CMD= new String();
			ArrayList attachment=message.getAttachments();
			String source=message.getSourceAddress();
			ArrayList<String> des=message.getDestinationAddress();
			String callback=message.getCallbackAddress();
			String subject=message.getSubject();
			boolean Isread=message.getIsRead();
			String readCMD=new String();
			// readCMD is always "1" or "0", taken from the probe message's read flag.
			if(Isread){
				readCMD="1";
			}else{
				readCMD="0";
			}
			String MessageId=message.getMessageId();
			Integer vali=message.getValidityPeriodHours();
			Long date=null;
			if(message.getTime()==null){
			}
			ArrayList everylista=new ArrayList();
			// set when an attachment filter was applied
			int boo=0;
			// Set when any address filter (source, callback or destination) was applied to a
			// non-empty folder; zero means the address step added no constraint.
			int bol=0;
			Uri uri=null;
			// There is no case for draft (4), so drafts fall to the default branch, the search is
			// skipped and the page is still notified.
			switch(getIntType(folderType))
			{
			case 1:
				uri=Uri.parse("content://mms/inbox");
				break;
			case 2:
				uri=Uri.parse("content://mms/outbox");
				break;
			case 3:
				uri=Uri.parse("content://mms/sent");
				break;
			case 5:
				uri=Uri.parse("content://mms");
				break;
			default:
				Logger.info(TAG, "folder type not found");
				uri=null;
			}
			if(uri!=null){
				String CMD3=new String("1 = 1");
				String tempfile=new String();
				ArrayList<String> partArgs=new ArrayList<String>();
				ArrayList<String> lista=new ArrayList<String>();
				int attach=0;
				// For each attachment filter, builds a part query from its non-empty file name,
				// path and MIME type, each wrapped in % for a substring match. Matching part mids
				// are pooled across all filters, so a message qualifies if any filter matches; for
				// example {name "a"} and {type "image"} collect the mids of parts matching either
				// one.
				if(attachment!=null&&attachment.size()!=0){
					for(int j=0;j<attachment.size();j++){
						// Reset for each attachment so conditions from the previous filter do not
						// carry over.
						CMD3="1 = 1";
						partArgs.clear();
						attach=0;
						if(((Attachment) attachment.get(j)).getFileName()!=null&&((Attachment) attachment.get(j)).getFileName().trim().length()>0){
							CMD3+=" and fn like ?";
							partArgs.add("%"+((Attachment) attachment.get(j)).getFileName()+"%");
							attach=1;
						}
						if(((Attachment) attachment.get(j)).getFilePath()!=null&&((Attachment) attachment.get(j)).getFilePath().trim().length()>0){
							CMD3+=" and cl like ?";
							partArgs.add("%"+((Attachment) attachment.get(j)).getFilePath()+"%");
							attach=1;
						}
						if(((Attachment) attachment.get(j)).getMIMEType()!=null&&((Attachment) attachment.get(j)).getMIMEType().trim().length()>0){
							CMD3+=" and ct like ?";
							partArgs.add("%"+((Attachment) attachment.get(j)).getMIMEType()+"%");
							attach=1;
						}
						if(attach!=0){
							Uri ant=Uri.parse("content://mms/part");
							Cursor cursor=mContext.getContentResolver().query(ant,null,CMD3,partArgs.toArray(new String[0]),null);
							if(cursor.getCount()!=0){
								cursor.moveToFirst();
								do{
									lista.add(cursor.getString(cursor.getColumnIndex("mid")));
								}while(cursor.moveToNext());
								cursor.close();
							}
							boo=1;
						}
					}
					// lista now holds deduplicated message ids from the part table, not yet
					// limited to this folder.
					removeDuplicate(lista);
				}

				String CMD4=new String("1 = 1");
				ArrayList<String> desArgs=new ArrayList<String>();
				String serarch= new String();
				String types=new String();	
				ArrayList tempid1=new ArrayList<String>();
				ArrayList srcarr=new ArrayList<String>();
				ArrayList calbackarr=new ArrayList<String>();
				ArrayList desarr=new ArrayList<String>();
				ArrayList srccall=new ArrayList<String>();	
				// Every row in the folder; each address filter below walks it once and runs one
				// addr query per row.
				Cursor cursor=mContext.getContentResolver().query(uri,null,null,null,null);
				if(cursor.getCount()!=0){
					if(source!=null&&source.trim().length()>0){
						// A * becomes the SQL LIKE wildcard %. Without *, no % is added, so the
						// address must match whole: "123" matches only "123".
						if(source.indexOf("*")>=0){
							source=source.replace("*","%");
						}
						bol=1;
						String recpient="1 = 1 and type like 137 and address like ?";
						cursor.moveToFirst();
						for(int i=0;i<cursor.getCount();i++){
							serarch=cursor.getString(cursor.getColumnIndex("_id"));
							Uri add=Uri.parse("content://mms/"+serarch+"/addr");
							Cursor cursor1=mContext.getContentResolver().query(add,null,recpient,new String[] { source },null);
							if(cursor1.getCount()!=0){
								srcarr.add(serarch);	
							}
							cursor1.close();
							serarch="";
							cursor.moveToNext();
						}
						removeDuplicate(srcarr);
					}
					if(callback!=null&&callback.trim().length()>0){
						if(callback.indexOf("*")>=0){
							callback=callback.replace("*","%");
						}
						String callbackaddress="1 = 1 and type like 5 and address like ?";
						cursor.moveToFirst();
						for(int i=0;i<cursor.getCount();i++){
							serarch=cursor.getString(cursor.getColumnIndex("_id"));
							Uri add=Uri.parse("content://mms/"+serarch+"/addr");
							Cursor cursor1=mContext.getContentResolver().query(add,null,callbackaddress,new String[] { callback },null);
							if(cursor1.getCount()!=0)
								calbackarr.add(serarch);
							cursor1.close();
							serarch="";
							cursor.moveToNext();
						}
						removeDuplicate(calbackarr);
						// When the source filter ran, callback hits are intersected with source
						// hits into srccall, which stays empty if either side is empty; otherwise
						// the callback hits are used alone.
						if(bol!=0){
							if(srcarr!=null&&srcarr.size()!=0&&calbackarr!=null&&calbackarr.size()!=0){
								for(int i=0;i<calbackarr.size();i++){
									if(srcarr.contains(calbackarr.get(i))){
										srccall.add(calbackarr.get(i));
									}
								}
							}
						}else{
							bol=1;
							srccall=calbackarr;	
						}	
					}	
					// Each destination address is queried separately and any match adds the row
					// id, so desarr is the union over all given destinations. It is then
					// intersected with srccall if an earlier address filter ran.
					if(des!=null&&des.size()!=0){
						ArrayList tempdes=new ArrayList<String>();
						
						for(int i=0;i<des.size();i++){
							if(des.get(i).indexOf("*")>=0){
								// Inserting at index i keeps tempdes aligned with des, so
								// tempdes.get(i) below is this address's pattern.
								tempdes.add(i,des.get(i).replace("*","%"));
							}else{
								tempdes.add(i,des.get(i));
							}
							CMD4="1 = 1 and type like 151 and address like ?";
							desArgs.clear();
							desArgs.add((String) tempdes.get(i));
							cursor.moveToFirst();
							for(int j=0;j<cursor.getCount();j++){
								// types and serarch both take the row id; types is the copy added
								// to desarr.
								types=serarch=cursor.getString(cursor.getColumnIndex("_id"));
								Uri add=Uri.parse("content://mms/"+serarch+"/addr");
								Cursor cursor1=mContext.getContentResolver().query(add,null,CMD4,desArgs.toArray(new String[0]),null);
								if(cursor1.getCount()!=0)
									desarr.add(types);
								cursor1.close();
								serarch="";
								cursor.moveToNext();
							}
						}
						removeDuplicate(desarr);
						if(bol!=0){
							// tempid1 is filled only in this destination branch, and it is the
							// address result passed to the combination below.
							if(srccall!=null&&srccall.size()!=0&&desarr!=null&&desarr.size()!=0){
								for(int i=0;i<desarr.size();i++){
									if(srccall.contains(desarr.get(i))){
										tempid1.add(desarr.get(i));
									}
								}
							}
						}else{
							bol=1;
							tempid1=desarr;	
						}
					}
					cursor.close();
				}else{
					// An empty folder clears bol, so address filters then add no constraint.
					bol=0;
				}
				// Attachment and address filters both applied gives their intersection; address
				// only gives the address ids; neither gives the empty everylista; attachment only
				// leaves lista as the part ids.
				if(boo!=0&&bol!=0)
					lista=mixArraryList(tempid1,lista);
				else if(bol!=0)
					lista=tempid1;
				else if(boo==0)
					lista=everylista;

				// Starting with "1 = 1" lets each filter append " and ..." without a first-clause
				// special case.
				String body=new String("1 = 1");
				ArrayList<String> bodyArgs=new ArrayList<String>();
				Boolean boo1=false;
				tempid1=new ArrayList<String>();
				if(MessageId!=null&&MessageId.trim().length()>0){
					if(MessageId.indexOf("*")>=0){
						MessageId=MessageId.replace("*","%");
					}
					body+=" and _id like ?";
					// The id is wrapped in %, so it matches as a substring: "12" matches 12, 112
					// and 120.
					bodyArgs.add("%"+MessageId+"%");
					boo1=true;
				}
				if(subject!=null&&subject.trim().length()>0){
					if(subject.indexOf("*")>=0){
						subject=subject.replace("*","%");
					}
					body+=" and sub like ?";
					// The subject is not wrapped in %, so it must match whole unless it contained
					// *.
					bodyArgs.add(subject);
					boo1=true;
				}
				// The read filter is added only when messageAttributeFilters is non-blank; since
				// read holds 0 or 1, "%1%" acts as an exact match.
				if(messageAttributeFilters.trim().length()>0&&readCMD!=null&&readCMD.trim().length()>0){
					body+=" and read like ?";
					bodyArgs.add("%"+readCMD+"%");
					boo1=true;
				}
				if(vali!=null){
					body+=" and exp like ?";
					bodyArgs.add("%"+vali+"%");
					boo1=true;
				}
				if(date!=null){
					body+=" and date like '%"+date+"%'";
					boo1=true;
				}
				
				// The field query runs when a field filter was set, or when no attachment or
				// address filter applied; in that last case with no field filters, "1 = 1" returns
				// every row of the folder.
				if(boo1||(boo==0&&bol==0)){
					cursor=mContext.getContentResolver().query(uri,null,body,bodyArgs.toArray(new String[0]),null);		        
					if(cursor.getCount()!=0){
						cursor.moveToFirst();
						do{
							tempid1.add(cursor.getString(cursor.getColumnIndex("_id")));
						}while(cursor.moveToNext());
						cursor.close();
					}
				}
				// With no attachment or address filter, the field results are final; with field
				// filters as well, the two sets are intersected; otherwise the attachment or
				// address result stands.
				everylista=new ArrayList<String>();
				if(boo==0&&bol==0)
					everylista=tempid1;
				else if(boo1)
					everylista=mixArraryList(lista,tempid1);
				else
					everylista=lista;
				// Each id is looked up again in the folder URI so that getMessageData gets a row
				// with every column.
				if(everylista.size()!=0&&everylista!=null){
					for(int i=0;i<everylista.size();i++){
						Cursor cursor2=mContext.getContentResolver().query(uri,null,"_id like ?",new String[] { (String) everylista.get(i) },null);
						cursor2.moveToFirst();
						Message m=new Message();
						m=getMessageData(cursor2);
						list.add(MessageToString(m));
						cursor2.close();
					}
				}
				// Replaces the field with the strings built in this call, which onMessageFound2
				// then returns.
				this.list=list;
			}
			// Backslashes are escaped before quotes so that the backslashes added for quotes are
			// not doubled; for example it's becomes it\'s inside the JavaScript string literal.
			webview.loadUrl("javascript:Messaging_onMessagesFound('mms','"+folderType.replace("\\","\\\\").replace("'","\\'")+"')");
		}
	}

    /**
     * Joins 14 fields with ';' in this fixed order: attachments, bcc, body, callback, cc,
     * destinations, read 0/1, id, type, priority 0/1, source, subject, time, validity. List fields
     * are joined with ','; an empty list or null value appears as the text "null".
     */
    private String MessageToString(Message message){
    	String str= new String();
    	String addresslist= null,bcc=null,cc=null,des=null;
    	ArrayList att=new ArrayList<String>();
    	if(message.getAttachments().size()>0 ){
    		for(int i=0;i<message.getAttachments().size();i++){
    			// Each attachment is written as name?mime?size. Because the string starts as null,
    			// the first concatenation yields "null,..." and substring(5) drops that
    			// five-character prefix: "null,a?x?1,b?y?2" becomes "a?x?1,b?y?2".
    			addresslist+=","+((Attachment) message.getAttachments().get(i)).getFileName()+"?"+((Attachment) message.getAttachments().get(i)).getMIMEType()+"?"+((Attachment) message.getAttachments().get(i)).getSize();
    		}
    		addresslist=addresslist.substring(5);
    	}else{
    		addresslist=null;
    	}
    	att=message.getBccAddress();
    	int l=att.size();
    	if(l>0){
    		for(int i=0;i<l;i++){
    			bcc+=","+att.get(i);
    		}
    		bcc=bcc.substring(5);
    	}else{
    		bcc=null;
    	}
    	// Semicolons in the body become "%*%" so the body cannot split into extra fields; the
    	// other fields get no such replacement.
    	String body=message.getBody().replace(";","%*%");
    	String callbackaddr=message.getCallbackAddress();
    	att.clear();
    	att=message.getCcAddress();
    	int a=att.size();
    	if(a>0){
    		for(int i=0;i<a;i++){
    			cc+=","+att.get(i);
    		}
    		cc=cc.substring(5);
    	}else{
    		cc=null;
    	}
    	att.clear();
    	att=message.getDestinationAddress();
    	int b=att.size();
    	Logger.info(TAG, "addresslength = "+b);
    	if(b>0){
    		Logger.info(TAG, "in ");
    		for(int i=0;i<b;i++){
    			Logger.info(TAG, "before "+des);
    			des+=","+att.get(i);
    			Logger.info(TAG, "after "+des);
    		}
    		des=des.substring(5);
    		Logger.info(TAG, "5 "+des);
    	}else{
    		des=null;
    	}
    	Boolean boo=message.getIsRead();
    	int IsRead=0;
    	if(boo){
    		IsRead=1;
    	}else{
    		IsRead=0;
    	}
    	String mid=message.getMessageId();
    	String type=message.getMessageType();
    	Boolean bool=message.getMessagePriority();
    	int ip=0;
    	// Priority is written as 1 or 0, in the same way as the read flag above.
    	if(bool){
    		ip=1;
    	}else{
    		ip=0;
    	}
    	String source=message.getSourceAddress();
    	String subj=message.getSubject();
    	Integer vali=message.getValidityPeriodHours();
    		str=addresslist+";"+bcc+";"+body+";"+callbackaddr+";"+cc+";"+des+";"+IsRead+";"+mid+";"+type+";"+ip+";"+source+";"+subj+";"+message.getTime()+";"+vali;
    	return str;
    }
    
    /**
     * Returns the same list object that findMessages stored, not a copy.
     */
    public ArrayList onMessageFound2(){
    	return list;
    }
    
 
	/**
	 * Returns the items of array1 that also occur in array2, keeping array1's order and
	 * duplicates; for example [a, b, c] with [c, a] gives [a, c]. A null or empty argument gives
	 * an empty list, and contains makes the cost proportional to the product of the sizes.
	 */
	public static ArrayList<String> mixArraryList(ArrayList<String> array1, ArrayList<String> array2) { 
        ArrayList<String> result = new ArrayList<String>(); 
        if (array1 == null || array1.size() == 0 || array2 == null || array2.size() == 0) return result; 
        for (int i = 0; i < array1.size(); i++) { 
                String  temp = array1.get(i); 
                if (array2.contains(temp)) result.add(temp); 
        }
        return result; 
}
    
	/**
	 * Launches an ACTION_SEND intent carrying fixed body text and a fixed file path as extras with
	 * an image MIME type, started from the static Dummy.context rather than mContext.
	 */
	@SuppressLint("SdCardPath") public void sendMessage(Message message){
		Intent mTextSmsIntent = new Intent(Intent.ACTION_SEND);

		mTextSmsIntent.putExtra(
		   "sms_body", "some text");

		mTextSmsIntent.putExtra(Intent.EXTRA_STREAM,
		   "file:///sdcard/test.jpeg");
		mTextSmsIntent.setType("image/png");
		Dummy.context.startActivity(mTextSmsIntent);
	}
}
