/*
 * Connects a WebView page to the device's contacts and calendar: each @JavascriptInterface method
 * reads or writes provider rows through the ContentResolver of Dummy.context. Calendar calls go to
 * content URIs that are chosen once, at class load, from the platform SDK level. Contact writes
 * use ContactsContract Data rows, while some reads and all group calls use the legacy Contacts
 * tables. The field localArrayList is the one result buffer shared by the search methods.
 * findAddressBookItems fills it and then calls findAddressBookItemcallback() in the page, and the
 * script fetches the rows with onAddressBookItemsFound1. Contacts can also be written to a file as
 * vCards.
 */
package com.BriraRio.neuapps.API.Widget.PIM;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.Settings;
import android.text.format.Time;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.app.neuapps.API.JSBridge.ApiJsBridge;
import com.BriraRio.neuapps.API.Widget.PIM.a_vcard.android.syncml.pim.vcard.ContactStruct;
import com.BriraRio.neuapps.API.Widget.PIM.a_vcard.android.syncml.pim.vcard.VCardComposer;
import com.BriraRio.neuapps.API.Widget.PIM.a_vcard.android.syncml.pim.vcard.VCardException;
import com.book.neuapps.API.common.Dummy;
import com.book.neuapps.API.common.JavaArrayJSWrapper;
import com.book.utils.Logger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

/**
 * String.format in getCalendarItem(Cursor, String, String) formats without an explicit locale, and
 * this annotation silences the lint warning for that.
 */
@SuppressLint("DefaultLocale")
public class PimJS {
	/**
	 * Tag for every Logger call in this class except writelog, which logs under "PIM".
	 */
	private static String TAG = "PimJS";
	public static WebView webview = null;
	public static final String[] ALERT_PROJECTION = new String[]{"_id", "event_id"};
	/**
	 * getCalendarItem(String) and getCalendarItems(long, long) query with this column list.
	 * getCalendarItem(Cursor, String, String) reads _id, dtstart, dtend, title, description, rrule
	 * and hasAlarm from those cursors, so those columns must stay in the list.
	 */
	public static final String[] EVENT_PROJECTION = { "_id", "title", "description", "eventLocation", "allDay",
			"hasAlarm", "calendar_id", "dtstart", "duration","eventTimezone","rrule","_sync_id","transparency","visibility"
			,"dtend"};
	public static final String[] REMINDERS_PROJECTION = new String[] { "_id", "minutes" };
	public final static int[] ALARM_MINUTE = new int[] { 5, 10, 15, 20, 25, 30, 45,
		60, 120, 180, 720, 1440, 2880, 10080 };
	/**
	 * Base URIs for the calendar provider's calendars, events, reminders and alerts tables. The
	 * static block below sets them, and every calendar method builds its Uri from them.
	 */
	private static String calanderURL;
	private static String calanderEventURL;
	private static String calanderRemiderURL;
	private static String calanderAlertsURL;
	/**
	 * Raw-typed result buffer shared by findAddressBookItems, findCalendarItems, getCalendarItems
	 * and getAvailableAddressGroupNames. It holds AddressBookItem, CalendarItem or String
	 * elements, depending on which of them filled it last.
	 */
	ArrayList localArrayList = null;
	/**
	 * Set by the constructor. findAddressBookItems is the only method that uses it, to call back
	 * into the page, and it skips the callback when this is null.
	 */
	private ApiJsBridge m_oApiJsBridge = null;
	public Object onAddressBookItemsFound = null;

	/**
	 * Column sets for the legacy Contacts provider tables: people, groups, group membership,
	 * phones, organizations and contact methods.
	 */
	String peopleProjection [] = new String[] {
		Contacts.People._ID,
		Contacts.People.NAME,
		Contacts.People.NOTES
	};

	String groupProjection[] = new String[] {
		Contacts.Groups._ID,
		"title"
	};

	String groupMembershipProjection[] = new String[] {
		Contacts.GroupMembership._ID,
		Contacts.GroupMembership.GROUP_ID,
		Contacts.GroupMembership.PERSON_ID
	};

	String phonesProjection[] = new String[] {
		Contacts.Phones._ID,
		Contacts.Phones.LABEL,
	    Contacts.Phones.TYPE,
		Contacts.Phones.NUMBER,
		Contacts.Phones.NUMBER_KEY
	};

	String OrganizationssProjection[] = new String[] {
		Contacts.Organizations._ID,
		Contacts.Organizations.LABEL,
		Contacts.Organizations.TYPE,
		Contacts.Organizations.TITLE,
		Contacts.Organizations.COMPANY
	};

	String methodProjection[] = new String[] {
		Contacts.ContactMethods._ID,
		Contacts.ContactMethods.DATA,
	    Contacts.ContactMethods.TYPE,
		Contacts.ContactMethods.KIND,
		Contacts.ContactMethods.ISPRIMARY
	};

	// the calendar provider uses a different authority from SDK 8 on
	static {
		// Every URI starts empty, and exactly one branch below then overwrites all four.
		calanderURL = "";
		calanderEventURL = "";
		calanderRemiderURL = "";
		calanderAlertsURL = "";
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			calanderURL = "content://com.android.calendar/calendars";
			calanderEventURL = "content://com.android.calendar/events";
			calanderRemiderURL = "content://com.android.calendar/reminders";
			calanderAlertsURL = "content://com.android.calendar/calendar_alerts";
		} else {
			calanderURL = "content://calendar/calendars";
			calanderEventURL = "content://calendar/events";
			calanderRemiderURL = "content://calendar/reminders";
			calanderAlertsURL = "content://calendar/calendar_alerts";
		}
	}

	/**
	 * Keeps the bridge that findAddressBookItems uses to notify the page when results are ready.
	 */
	public PimJS(ApiJsBridge _ApiJsBridge)
	{
		this.m_oApiJsBridge = _ApiJsBridge;
	}

	/**
	 * Returns null on every call, so an instance must be built with the constructor.
	 */
	@JavascriptInterface
	public static PimJS getDefault() {
		return null;
	}

	/**
	 * Returns null for any context.
	 */
	@JavascriptInterface
	public static PimJS generateInstance(Context paramContext) {
		return null;
	}

	/**
	 * Returns null for any context and WebView, even though the method is synchronized.
	 */
	@JavascriptInterface
	public static synchronized PimJS getInstance(Context paramContext,WebView paramWebView)
	{
		return null;
	}

	//return the AddressBookItem instance
	@JavascriptInterface
	public AddressBookItem createAddressBookItem()
	{
		Logger.info(TAG, "createAddressBookItem begin");
        // Each call builds a new item bound to Dummy.context and keeps no reference to it in this
        // object.
        AddressBookItem item = new AddressBookItem(Dummy.context);
		Logger.info(TAG, "createAddressBookItem end");

		return item;
	}

	/**
	 * Returns a new, empty list typed for the AddressBookItem elements that
	 * exportAsVCard(ArrayList) casts its entries to.
	 */
	@JavascriptInterface
	public ArrayList<AddressBookItem> createExportBookItemList()
	{
		Logger.info(TAG, "createExportBookItemList begin");
		ArrayList<AddressBookItem> arrItem = new ArrayList<AddressBookItem>();
		Logger.info(TAG, "createExportBookItemList end");

		return arrItem;
	}

	//return the CalendarItem instance
	@JavascriptInterface
	public CalendarItem createCalendarItem(){
		Logger.info(TAG, "createAddressBookItem begin");
        // A new CalendarItem bound to Dummy.context. The page fills it, and addCalendarItem,
        // modifyCalendarItem or findCalendarItems then reads its getters.
        CalendarItem item = new CalendarItem(Dummy.context);
		Logger.info(TAG, "createAddressBookItem end");
		return item;
	}

	//return the AddressBookItem instance
	@JavascriptInterface
	public AddressBookItem AddressBookItem(){
		// Gives the same result as createAddressBookItem under a second method name.
		Logger.info(TAG, "AddressBookItem() begin");
        AddressBookItem item = new AddressBookItem(Dummy.context);
		Logger.info(TAG, "AddressBookItem() end");
		return item;
	}

	/**
	 * Private, and returns null for any group name.
	 */
	@JavascriptInterface
	private List getAddressBookGroupMembers(String groupName)
	{
		return null;
	}
	
	/**
	 * Copies the item's nine public string fields into locals and passes them to the nine-argument
	 * overload, which performs the inserts. Any exception from that overload is logged with its
	 * class and message and then swallowed, so the page gets no error back.
	 */
	@JavascriptInterface
	public void addAddressBookItem(AddressBookItem addressbookItem)
	{
		String str1 = null;
		String str2 = null;
		String str3 = null;
		String str4 = null;
		String str5 = null;
		String str6 = null;
		String str7 = null;
		String str8 = null;
		String str9 = null;
		Logger.info(TAG, "addAddressBookItem1 begin");
		// fullName is read before the try block, so a null item throws out of this method instead
		// of being logged.
		Logger.info(TAG, addressbookItem.fullName);
		try
		{
			// Each block copies one field as it is: null stays null, a non-empty value is kept,
			// and an empty value becomes "" again. For example, company "" gives str3 "" and
			// company null leaves str3 null.
			if (addressbookItem.addressBookItemId != null) {
				if (addressbookItem.addressBookItemId.length() > 0) {
					 str1 = addressbookItem.addressBookItemId;
				} else {
					 str1 = "";
				}
			}			
			if (addressbookItem.address != null) {
				if (addressbookItem.address.length() > 0) {
					 str2 = addressbookItem.address;
				} else {
					 str2 = "";
				}
			}
			if (addressbookItem.company!= null) {
				if (addressbookItem.company.length() > 0) {
					 str3 = addressbookItem.company;
				} else {
					 str3 = "";
				}
			}
			if (addressbookItem.eMail!= null) {
				if (addressbookItem.eMail.length() > 0) {
					 str4 = addressbookItem.eMail;
				} else {
					 str4 = "";
				}
			}
			if (addressbookItem.fullName != null) {
				if (addressbookItem.fullName.length() > 0) {
					str5 = addressbookItem.fullName;
				} else {
					str5 = "";
				}
			}
			if (addressbookItem.homePhone != null) {
				if (addressbookItem.homePhone.length() > 0) {
					 str6 = addressbookItem.homePhone;
				} else {
					 str6 = "";
				}
			}
			if (addressbookItem.mobilePhone != null) {
				if (addressbookItem.mobilePhone.length() > 0) {
					 str7 = addressbookItem.mobilePhone;
				} else {
					 str7 = "";
				}
			}
			if (addressbookItem.title != null) {
				if (addressbookItem.title.length() > 0) {
					 str8 = addressbookItem.title;
				} else {
					 str8 = ""; 
				}
			}
			if (addressbookItem.workPhone != null) {
				if (addressbookItem.workPhone.length() > 0) {
					 str9 = addressbookItem.workPhone;
				} else {
					 str9 = "";
				}
			}
			Logger.info(TAG, str2);
			Logger.info(TAG, str3);
			Logger.info(TAG, str4);
			Logger.info(TAG, str5);
			Logger.info(TAG, str6);
			Logger.info(TAG, str7);
			Logger.info(TAG, str8);
			Logger.info(TAG, str9);
			// The argument order must match the overload: id, address, company, e-mail, name,
			// home, mobile, title and work. The item's title goes into the organization parameter,
			// which is stored as the job title.
			addAddressBookItem(str1, str2, str3, str4, str5, str6, str7, str8, str9);
		}
		catch(Exception e)
		{
			Logger.info(TAG, e.toString() +"---->" +e.getMessage());
		}
		Logger.info(TAG, "addAddressBookItem1 end");
	}
	
	/**
	 * Creates one raw contact and attaches a name row, three phone rows, an e-mail row, an
	 * organization row and a postal row to it. userId is not read, because the new id comes from
	 * the provider. Every row is inserted even when its value is null or empty, so a contact added
	 * with only a name still gets all seven data rows.
	 */
	@JavascriptInterface
	public void addAddressBookItem(String userId, String addressStr, String company, String email,
			String name, String homePhone, String mobilePhone, String organization, String workPhone)
	{
		  // One ContentValues is reused for all the inserts. Each block clears it first so that no
		  // column from the previous row carries over into the next one.
		  ContentValues values = new ContentValues();
		  //向系统添加一个为空的电话联系人，为了返回一个ID
		  long contact_id = ContentUris.parseId(Dummy.context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values));
		 
		  //向ContactsContract.Data.CONTENT_URI加入姓名
		  values.clear();
		  // RAW_CONTACT_ID ties the Data row to the raw contact just created, and MIMETYPE says
		  // which kind of data the row holds.
		  values.put(StructuredName.RAW_CONTACT_ID, contact_id);
		  values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		  values.put(StructuredName.DISPLAY_NAME, name);
		  Dummy.context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		  
		  //向ContactsContract.Data.CONTENT_URI插入电话号码
		  //mobile
		  values.clear();
		  values.put(Phone.RAW_CONTACT_ID, contact_id);
		  values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		  values.put(Phone.NUMBER, mobilePhone);
		  // TYPE_MOBILE, TYPE_HOME and TYPE_WORK are the type values 2, 1 and 3.
		  // modifyAddressBookItem and findAddressBookItems match them as Phone.TYPE or data2 = 2,
		  // 1 and 3.
		  values.put(Phone.TYPE, Phone.TYPE_MOBILE);
		  Dummy.context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		  
		  //home
		  values.clear();
		  values.put(Phone.RAW_CONTACT_ID, contact_id);
		  values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		  values.put(Phone.NUMBER, homePhone);
		  values.put(Phone.TYPE, Phone.TYPE_HOME);
		  Dummy.context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		  
		  //work
		  values.clear();
		  values.put(Phone.RAW_CONTACT_ID, contact_id);
		  values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		  values.put(Phone.NUMBER, workPhone);
		  values.put(Phone.TYPE, Phone.TYPE_WORK);
		  Dummy.context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		  
		  //向ContactsContract.Data.CONTENT_URI插入Email
		  values.clear();
		  values.put(Email.RAW_CONTACT_ID, contact_id);
		  values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
		  values.put(Email.ADDRESS, email);
		  // The e-mail is always stored with the work type.
		  values.put(Email.TYPE, Email.TYPE_WORK);
		  Dummy.context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		  
		  //向ContactsContract.Data.CONTENT_URI插入company,organization
		  values.clear();
		  values.put(Organization.RAW_CONTACT_ID, contact_id);
		  values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
		  values.put(Organization.COMPANY, company);
		  // The organization parameter becomes the job title. Organization.COMPANY and TITLE are
		  // the DATA1 and DATA4 columns that modifyAddressBookItem and findAddressBookItems later
		  // read and write.
		  values.put(Organization.TITLE, organization);
		  values.put(Organization.TYPE, Organization.TYPE_WORK);
		  Dummy.context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		  
		  //向ContactsContract.Data.CONTENT_URI插入address
		  values.clear();
		  values.put(StructuredPostal.RAW_CONTACT_ID, contact_id);
		  values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
		  // Only the formatted address is set, so the whole string lives in FORMATTED_ADDRESS.
		  // That is the DATA1 column that the modify and find methods use.
		  values.put(StructuredPostal.FORMATTED_ADDRESS, addressStr);
		  values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
		  Dummy.context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
	}

	/**
	 * Returns true for null, "" and whitespace-only strings such as "  ", and false otherwise. The
	 * null test comes first, so none of the later calls ever sees null.
	 */
	@JavascriptInterface
	private boolean ifEmpty(String paramString) {
		if ((paramString == null) || (paramString.length() == 0)
				|| ("".equals(paramString)) || ("".equals(paramString.trim())))
		{
			return true;
		}
		return false;
	}

	/**
	 * Rewrites the title, description, start, end and alarm flag of the event whose id is the
	 * item's calendarItemId, plus the recurrence rule when one can be built. It then replaces the
	 * event's reminders. All old reminders are deleted first and at most one new one is added, so
	 * an item with a zero alarm date ends up with none.
	 */
	@JavascriptInterface
	public void modifyCalendarItem(CalendarItem calendarItem) 
	{
          Date alarmDate = calendarItem.getAlarmDate();
          boolean alarmedboolean = calendarItem.getAlarmedb();
          String calendarIDstring = calendarItem.getCalendarItemId();
          Date eventEndTime2 = calendarItem.getEventEndTime();
          String eventNameString = calendarItem.getEventName();
          String eventNotesString = calendarItem.getEventNotes();
          String eventRecurrenceRuleString = calendarItem.getEventRecurrence();
          Date eventStartTime = calendarItem.getEventStartTime();
          
    	  Logger.info(TAG, "eventStartTime = " + eventStartTime);
    	  Logger.info(TAG, "calendarId = " + calendarIDstring);
    	  Logger.info(TAG, "eventEndTime = " + eventEndTime2);
    	  Logger.info(TAG, "alarmDate = " + alarmDate);
    	  Logger.info(TAG, "alarmed = " + alarmedboolean);
    	  Logger.info(TAG, "eventName = " + eventNameString);
    	  Logger.info(TAG, "eventNotes = " + eventNotesString);
    	  Logger.info(TAG, "eventRecurrence = " + eventRecurrenceRuleString);
          
          ContentValues cv = new ContentValues();
          cv.put("title", eventNameString);
          cv.put("description", eventNotesString);
          
          // dtstart and dtend are stored as epoch milliseconds. Both Dates must be non-null, or
          // getTime() throws before any provider call.
          long start = eventStartTime.getTime();
          Logger.info(TAG, "startTime = " + start);
          long end = eventEndTime2.getTime();
          Logger.info(TAG, "eventEndTime = " + end);
          cv.put("dtstart", start);
          cv.put("dtend", end);
          // hasAlarm is stored as 1 or 0, the values that findCalendarItems filters on and
          // getCalendarItem compares with 1.
          cv.put("hasAlarm",alarmedboolean?1:0);
          
          // The converter gets a Calendar set to the event start together with the script-side
          // recurrence name. A null or empty result leaves the rrule column out of the update, so
          // any existing rule stays.
          Calendar eventCalendar = Calendar.getInstance();
          eventCalendar.setTime(eventStartTime);
          String rruleStr = EventRecurrenceTypes.RecurrenceTypes2RFC2445(eventCalendar, eventRecurrenceRuleString);
          Logger.debug(TAG, "eventRecurrence = "+eventRecurrenceRuleString);
          if (null != rruleStr && !"".equals(rruleStr)) {
        	  cv.put("rrule", rruleStr);
          }
              
              // The id is appended as a path segment, so only that event row is updated. re is the
              // count of changed rows, which is 0 when no event has that id.
              Uri uri =Uri.withAppendedPath(Uri.parse(calanderEventURL), calendarItem.getCalendarItemId());
              int re = Dummy.context.getContentResolver().update(uri, cv, null, null);
              Logger.debug(TAG, "re = "+re);
              //delete all reminders
              Cursor userCursor = Dummy.context.getContentResolver().query(Uri.parse(calanderRemiderURL), null, "event_id = ?", new String[] { calendarItem.getCalendarItemId() }, null);
              // Reminders are selected with event_id bound as an argument. Each match is then
              // deleted on its own through its row URI.
              if(userCursor.moveToFirst())
              {
            	 do
            	 {
                     String str = userCursor.getString(userCursor.getColumnIndex("_id"));
					 Uri mUri = ContentUris.withAppendedId(Uri.parse(calanderRemiderURL), Long.parseLong(str));
                     Dummy.context.getContentResolver().delete(mUri, null, null);
            	 }while(userCursor.moveToNext());
              }
              //add reminders
              ContentValues values = new ContentValues();
              // Long.parseLong throws NumberFormatException on a non-numeric id at this point,
              // after the event update and the reminder deletion have already run.
              String eventIdString = String.valueOf(Long.parseLong(calendarItem.getCalendarItemId()));
          	  values.put(Reminders.EVENT_ID, Long.parseLong(eventIdString));
              // A zero alarm date means no reminder. Otherwise the lead time is the gap before the
              // start in whole minutes: a start of 10:00 and an alarm of 09:45 differ by 900000
              // ms, and 900000 / 60000 = 15. An alarm after the start gives a negative value, and
              // integer division drops any leftover seconds.
              if(alarmDate.getTime()!=0)
              {
            	  Logger.info(TAG, "alarmDate.getTime()!= 0");
            	  long minutes = (eventStartTime.getTime() - alarmDate.getTime())/60000L;
            	  String minutesStr = minutes +"";
            	  // The minutes go in as text, such as "15". getCalendarItem later reads the
            	  // column with getInt.
            	  values.put(Reminders.MINUTES, minutesStr);
            	  Dummy.context.getContentResolver().insert(Uri.parse(calanderRemiderURL), values); 
              }     
	}

	/**
	 * Unpacks the fields the same way addAddressBookItem(AddressBookItem) does and passes them to
	 * the nine-argument overload. Exceptions are logged and swallowed.
	 */
	@JavascriptInterface
	public void modifyAddressBookItem(AddressBookItem addressbookItem)
	{
		String str1 = null;
		String str2 = null;
		String str3 = null;
		String str4 = null;
		String str5 = null;
		String str6 = null;
		String str7 = null;
		String str8 = null;
		String str9 = null;
		Logger.info(TAG, "modifyAddressBookItem begin");
		Logger.info(TAG, addressbookItem.fullName);
		try
		{
			if (addressbookItem.addressBookItemId != null) {
				if (addressbookItem.addressBookItemId.length() > 0) {
					 str1 = addressbookItem.addressBookItemId;
				} else {
					 str1 = "";
				}
			}			
			if (addressbookItem.address != null) {
				if (addressbookItem.address.length() > 0) {
					 str2 = addressbookItem.address;
				} else {
					 str2 = "";
				}
			}
			if (addressbookItem.company!= null) {
				if (addressbookItem.company.length() > 0) {
					 str3 = addressbookItem.company;
				} else {
					 str3 = "";
				}
			}
			if (addressbookItem.eMail!= null) {
				if (addressbookItem.eMail.length() > 0) {
					 str4 = addressbookItem.eMail;
				} else {
					 str4 = "";
				}
			}
			if (addressbookItem.fullName != null) {
				if (addressbookItem.fullName.length() > 0) {
					str5 = addressbookItem.fullName;
				} else {
					str5 = "";
				}
			}
			if (addressbookItem.homePhone != null) {
				if (addressbookItem.homePhone.length() > 0) {
					 str6 = addressbookItem.homePhone;
				} else {
					 str6 = "";
				}
			}
			if (addressbookItem.mobilePhone != null) {
				if (addressbookItem.mobilePhone.length() > 0) {
					 str7 = addressbookItem.mobilePhone;
				} else {
					 str7 = "";
				}
			}
			if (addressbookItem.title != null) {
				if (addressbookItem.title.length() > 0) {
					 str8 = addressbookItem.title;
				} else {
					 str8 = ""; 
				}
			}
			if (addressbookItem.workPhone != null) {
				if (addressbookItem.workPhone.length() > 0) {
					 str9 = addressbookItem.workPhone;
				} else {
					 str9 = "";
				}
			}
			Logger.info(TAG, str2);
			Logger.info(TAG, str3);
			Logger.info(TAG, str4);
			Logger.info(TAG, str5);
			Logger.info(TAG, str6);
			Logger.info(TAG, str7);
			Logger.info(TAG, str8);
			Logger.info(TAG, str9);
			modifyAddressBookItem(str1, str2, str3, str4, str5, str6, str7, str8, str9);
		}
		catch(Exception e)
		{
			Logger.info(TAG, e.toString() +"---->" +e.getMessage());
		}
		Logger.info(TAG, "modifyAddressBookItem end");
	}
	
	/**
	 * Updates the existing Data rows of one contact in place, matching on the contact id passed as
	 * userId. Only rows that already exist change, so a contact with no work phone row does not
	 * get one. Every field is written as given, so a null argument clears that value, and two
	 * mobile rows would both receive the same number. Each update logs how many rows it touched.
	 */
	@JavascriptInterface
	public void modifyAddressBookItem(String userId, String addressStr, String company, String email,
			String name, String homePhone, String mobilePhone, String organization, String workPhone)
	{
		    ContentValues values = new ContentValues();
		    values.put(Data.DATA1, name);
		    String[] whereP = new String[] {userId};	    
		    // The match is on CONTACT_ID rather than RAW_CONTACT_ID, so rows from every raw
		    // contact joined into this contact are updated together.
		    Dummy.context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, // this includes all contact data, stored at different (type) rows under the same raw_contacts id.
                    values,
                    Data.CONTACT_ID + "=? AND " + StructuredName.MIMETYPE + "='" + StructuredName.CONTENT_ITEM_TYPE + "'",
                    whereP);
		    
		    values.clear();
		    values.put(Phone.DATA1, homePhone);
		    // Phone rows are told apart only by type, so each of these three updates writes one
		    // number: type 1 is home, 2 is mobile and 3 is work.
		    String wherehome = Phone.CONTACT_ID +" = ? and "+Phone.MIMETYPE+" = "+"'"+Phone.CONTENT_ITEM_TYPE+"' and "+Phone.TYPE+" = 1";
    	    int count = Dummy.context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,wherehome,whereP);
    	    Logger.debug(TAG, "end modify homephone  = "+count);
		    
 		    values.clear();
		    values.put(Phone.DATA1, mobilePhone);
		    String wheremobile = Phone.CONTACT_ID +" = ? and "+Phone.MIMETYPE+" = "+"'"+Phone.CONTENT_ITEM_TYPE+"' and "+Phone.TYPE+" = 2";
	    	    count = Dummy.context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,wheremobile,whereP);
    	    Logger.debug(TAG, "end modify mobilephone  = "+count);
    
		    values.clear();
		    values.put(Phone.DATA1, workPhone);
		    String wherework = Phone.CONTACT_ID +" = ? and "+Phone.MIMETYPE+" = "+"'"+Phone.CONTENT_ITEM_TYPE+"' and "+Phone.TYPE+" = 3";
	    	    count = Dummy.context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,wherework,whereP);
    	    Logger.debug(TAG, "end modify workphone  = "+count);
		    
		    values.clear();
		    // DATA1 of a postal row is the formatted address, the same column that
		    // addAddressBookItem fills.
		    values.put(StructuredPostal.DATA1, addressStr);
		    count = Dummy.context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, StructuredPostal.CONTACT_ID + "=? AND " + 
    			  StructuredPostal.MIMETYPE + "='" + 
    			  StructuredPostal.CONTENT_ITEM_TYPE + "'", 
    		      new String[] { userId });
    	    Logger.debug(TAG, "end modify address  = "+count);    
 
		    values.clear();
		    values.put(Email.DATA1, email);
		    count = Dummy.context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, Email.CONTACT_ID + "=? AND " + 
					  Email.MIMETYPE + "='" + 
					  Email.CONTENT_ITEM_TYPE + "'", 
				      new String[] { userId });
		    Logger.debug(TAG, "end modify email  = "+count);        
 
		    values.clear();
		    // DATA1 and DATA4 of an organization row are the company and the title, which match
		    // COMPANY and TITLE as written when the contact was added.
		    values.put(Organization.DATA1, company);	
		    values.put(Organization.DATA4, organization);	
		    String whereorg = Organization.CONTACT_ID +" = ?"+
		    		" and "+Organization.MIMETYPE+" = "+"'"+Organization.CONTENT_ITEM_TYPE+"' ";
		    count = Dummy.context.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, whereorg, whereP);
    	    Logger.debug(TAG, "end modify company  = "+count);
	}

	/**
	 * Inserts a new event into the first calendar that the provider lists, then adds one reminder
	 * when the item has a non-zero alarm date. When no calendar exists, nothing is inserted and
	 * the method only logs.
	 */
	@JavascriptInterface
	public void addCalendarItem(CalendarItem calendarItem)
	{
		  Date alarmDate = calendarItem.getAlarmDate();
          boolean alarmedboolean = calendarItem.getAlarmedb();
          Date eventEndTime2 = calendarItem.getEventEndTime();
          Logger.info(TAG, "eventEndTime = " + eventEndTime2);
          String eventNameString = calendarItem.getEventName();
          String eventNotesString = calendarItem.getEventNotes();
          String eventRecurrenceRuleString = calendarItem.getEventRecurrence();
          Date eventStartTime = calendarItem.getEventStartTime();
          Logger.info(TAG, "eventStartTime = " + eventStartTime);
          //如果无结束时间，则结束时间==开始时间+1小时
          if(eventEndTime2.getTime() == 0L)
          {
        	  // One hour is 1*60*60*1000 = 3600000 ms, so a start of 1700000000000 gives an end of
        	  // 1700003600000.
        	  eventEndTime2 = new Date(eventStartTime.getTime()+1*60*60*1000);
        	  Logger.info(TAG, "eventEndTimeSS = " + eventEndTime2);
          }
         
          Logger.info(TAG, "calanderURL =  "+calanderURL);
          // All calendars are queried without a filter and the first row's _id is taken, so the
          // order in which the provider returns rows decides which calendar gets the event.
          Cursor userCursor = Dummy.context.getContentResolver().query(Uri.parse(calanderURL), null, null, null, null);
          Logger.info(TAG, "userCursor =  "+userCursor.getCount());
          String calId = "";
          if (userCursor.getCount() > 0) {
              userCursor.moveToFirst();
              calId = userCursor.getString(userCursor.getColumnIndex("_id"));
          }
          ContentValues cv = new ContentValues();
          cv.put("title", eventNameString);
          cv.put("description", eventNotesString);
          // Without a calendar id, the title and description put above are never written, because
          // no insert happens.
          if ("".equals(calId)) 
          {
        	  Logger.info(TAG, "nocalendar id ");
          }
          else
          {
              cv.put("calendar_id", calId);
              long start = eventStartTime.getTime();
              Logger.info(TAG, "startTime = " + start);
              long end = eventEndTime2.getTime();
              Logger.info(TAG, "eventEndTime = " + end);
              cv.put("dtstart", start);
              cv.put("dtend", end);
              cv.put("hasAlarm",alarmedboolean?1:0);
            
              Calendar eventCalendar = Calendar.getInstance();
              eventCalendar.setTime(eventStartTime);
              String rruleStr = EventRecurrenceTypes.RecurrenceTypes2RFC2445(eventCalendar, eventRecurrenceRuleString);
              Logger.debug(TAG, "eventRecurrence = "+eventRecurrenceRuleString);
              if (null != rruleStr && !"".equals(rruleStr)) {
            	  cv.put("rrule", rruleStr);
              }
          
              // The new event's id is the last path segment of the URI that insert returns; for
              // example, .../events/42 gives 42. The reminder below is linked to the event through
              // this id.
              long id = Long.parseLong(Dummy.context.getContentResolver().insert(Uri.parse(calanderEventURL), cv).getLastPathSegment());
              
              ContentValues values = new ContentValues();
              values.put(Reminders.EVENT_ID, id);
              // Lead time uses the same rule as modifyCalendarItem: minutes = (start - alarm) /
              // 60000.
              if(alarmDate.getTime()!=0)
              {
            	  Logger.info(TAG, "alarmDate.getTime()!= 0");
            	  long minutes = (eventStartTime.getTime() - alarmDate.getTime())/60000L;
    			  String minutesStr = minutes +"";
    			  values.put(Reminders.MINUTES, minutesStr);
            	  Dummy.context.getContentResolver().insert(Uri.parse(calanderRemiderURL), values); 
              }
          }
	}

	/**
	 * Variant with numeric parameters. Times, alarm flag and minutes arrive as doubles and are
	 * stored as Double values. The event always goes to calendar_id 1 with the fixed location
	 * "Event Location". dtstart and dtend are set only when a title is given. hasAlarm is written
	 * by a second update on the new row, and a reminder is added only when minutes is non-zero.
	 */
	@JavascriptInterface
	public void addCalendarItem(double minutes, double dtstart, double dtend, String title,
		String description, String rrule, double hasAlarm)
	{
  	  Logger.info(TAG, "addCalendarItem begin");
  	  Uri eventUri = Uri.parse(calanderEventURL);
  	  Uri reminderUri = Uri.parse(calanderRemiderURL);
		ContentResolver localContentResolver = Dummy.context.getContentResolver();
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("calendar_id", Integer.valueOf(1));
		if (title != null) {
			  localContentValues.put("title", title);
		}
		if (description != null) {
			  localContentValues.put("description", description);
		}
		if (rrule != null) {
        Time mTime = new Time();
        mTime.setToNow();
        localContentValues.put("rrule", rrule);
		}
		localContentValues.put("eventLocation", "Event Location");
		if (title != null) {  	
			  localContentValues.put("dtstart", dtstart);   
			  localContentValues.put("dtend", dtend);
		}
		// ContentResolver.insert returns null when no row is created. In that case neither the
		// alarm flag nor a reminder is written.
		Uri newEvent = localContentResolver.insert(eventUri, localContentValues);
		localContentValues.clear();
		if (newEvent != null) {
			localContentValues.put("hasAlarm", hasAlarm);  					
			localContentResolver.update(newEvent, localContentValues, null, null);

			if ((minutes != 0) )
			{
				localContentValues.clear();
				localContentValues.put("minutes", minutes);
				// Method 1 is one of the two reminder methods, 1 and 0, that getCalendarItem reads
				// back.
				localContentValues.put("method", Integer.valueOf(1));
				// parseId reads the numeric last segment of the new event's URI.
				localContentValues.put("event_id", Long.valueOf(ContentUris.parseId(newEvent)));
				localContentResolver.insert(reminderUri, localContentValues);
			}
			Logger.info(TAG, "addCalendarItem end");
		}
	}

	/**
	 * Adds a group to the legacy Contacts.Groups table unless a row already has exactly that name.
	 * A null or empty name does nothing. The existence check and the insert are separate provider
	 * calls.
	 */
	@JavascriptInterface
	public void createAddressBookGroup(String paramString)
	{
		Logger.info(TAG, "createAddressBookGroup begin");
		String kaka = "groupName=" + paramString;
		Logger.info(TAG, kaka);
		if ((paramString != null) && (!paramString.equals(""))) {
			ContentResolver localContentResolver = Dummy.context
					.getContentResolver();
			Uri localUri1 = Contacts.Groups.CONTENT_URI;
			String[] arrayOfString1 = new String[1];
			arrayOfString1[0] = paramString;
			String str1 = "name = ?";
			Logger.info(TAG, str1);
			Cursor localCursor1 = localContentResolver.query(localUri1, null, str1,
					arrayOfString1, null);
			if (localCursor1.getCount() != 0) {
				Logger.info(TAG,
						"createAddressBookGroup,group already exist, return");
				localCursor1.close();
			} else {
				ContentValues localContentValues = new ContentValues();
				localContentValues.put("name", paramString);
				localContentResolver.insert(
						android.provider.Contacts.Groups.CONTENT_URI,
						localContentValues);

				Logger.info(TAG, "createAddressBookGroup end");
			}
		}
	}
	
	/**
	 * Deletes every legacy group row whose name equals groupName and logs the count. It then
	 * notifies observers of the ContactsContract groups URI so that anything watching it can
	 * reload. A null or empty name skips both steps.
	 */
	@JavascriptInterface
	public void deleteAddressBookGroup(String groupName)
	{
		Logger.info(TAG, "deleteAddressBookGroup begin");
		ContentResolver localContentResolver = Dummy.context.getContentResolver();
		String str1 = "groupname=" + groupName;
		Logger.info(TAG, str1);
		if ((groupName != null) && (!groupName.equals(""))) {
			Uri localUri = Contacts.Groups.CONTENT_URI;
			Logger.info(TAG, "Contacts.Groups.CONTENT_URI = "+localUri.toString());
			String str4 = "name = ?";
			Logger.info(TAG, str4);
			String str5 = groupName;
			String[] arrayOfString1 = { str5 };
			int i = localContentResolver.delete(localUri, str4, arrayOfString1);
			Logger.info(TAG, "ContactsContract.Groups.CONTENT_URI = " + ContactsContract.Groups.CONTENT_URI.toString());
			Logger.info(TAG, "count="+String.valueOf(i));
			localContentResolver.notifyChange(android.provider.ContactsContract.Groups.CONTENT_URI, null);
		}
		Logger.info(TAG, "deleteAddressBookGroup end");
	}

	/**
	 * Deletes the raw contact whose RawContacts._id equals userId. A null or empty id skips the
	 * delete. Any exception is logged by its message only and is not passed on to the caller.
	 */
	@JavascriptInterface
	public void deleteAddressBookItem(String userId)
	{
		  try 
		  {  
			Logger.info(TAG, userId);
			Logger.info(TAG, "deleteAddressBookItem begin");
			String str1 = "userid=" + userId;
			Logger.info(TAG, str1);
			if ((userId != null) && (!userId.equals(""))) {
				String[] arrayOfString1 = new String[1];
				arrayOfString1[0] = userId;
				ContentResolver localContentResolver = Dummy.context.getContentResolver();
				Uri localUri = ContactsContract.RawContacts.CONTENT_URI;
				String str2 = "_id = ?";
				Logger.info(TAG, str2);
				int n = localContentResolver.delete(localUri, str2, arrayOfString1);
				Logger.info(TAG, String.valueOf(n));
			}
			Logger.info(TAG, "deleteAddressBookItem end");
		  }
		  catch (Exception e) 
		  {
			  Logger.info(TAG, e.getMessage());
		  }		
	}

	//del by userId
	@JavascriptInterface
	public void deleteCalendarItem(String userId)
	{
		Logger.info(TAG, "deleteCalendarItem begin");
		Logger.info(TAG, "eventId=" + userId);
		// Only all-digit ids get through, so "42" passes and "4a" does not. That keeps both
		// Long.parseLong and the id spliced into the reminder query from failing on letters. A
		// digit string too long for a long, such as twenty nines, still passes the check and then
		// throws.
		if ((userId != null) && (!userId.equals("")) && (isNumberic(userId))) 
		{
	        // The event row is deleted first by its row URI, and then the reminders that point at
	        // it are removed one at a time.
	        Dummy.context.getContentResolver().delete(ContentUris.withAppendedId(Uri.parse(calanderEventURL), Long.parseLong(userId)), null, null);
	        Cursor userCursor = Dummy.context.getContentResolver().query(Uri.parse(calanderRemiderURL), null, "event_id ="+userId, null, null);
	        // With no reminders, the method returns here and skips the end log.
	        if(userCursor == null || userCursor.getCount() <=0)
	        	return;
	        
	        if (userCursor.moveToFirst()) {
	            do 
	            {
	            	long id = Long.parseLong(userCursor.getString(userCursor.getColumnIndex("_id")));
	                Uri mUri = ContentUris.withAppendedId(Uri.parse(calanderRemiderURL), id);
	                Dummy.context.getContentResolver().delete(mUri, null, null);
	            } while (userCursor.moveToNext());
	        }
	        Logger.info(TAG, "deleteCalendarItem end");
		}
	}

	/**
	 * Does nothing for any arguments. The vCard file is written by exportAsVCard(ArrayList).
	 */
	@JavascriptInterface
	public void exportAsVCard(String mFileName,String mSearchStr[]){
		
	}
	
	/**
	 * Searches contacts in three stages. First, a Contacts query filters on id and display name.
	 * Second, Data queries for each contact fill in phones, address, e-mail, company and title,
	 * and mark the contact for removal when a filtered field has no match. Third, the remaining
	 * contacts are paged into localArrayList by position, from begin_idx inclusive to end_idx
	 * exclusive. The method returns nothing. On success it calls findAddressBookItemcallback() in
	 * the page, and on failure it logs and skips the callback.
	 */
	@JavascriptInterface
	public void findAddressBookItems(String address, String company, String userId, String email,
			String name, String homePhone, String mobilePhone, String organization, String workPhone,
			int begin_idx, int end_idx) throws ParseException
	{

		try
		{
			String str1 = null;
			String str2 = null;
			String str3 = null;
			String str4 = null;
			String str5 = null;
			String str6 = null;
			String str7 = null;
			String str8 = null;
			String str9 = null;
			Logger.info(TAG, "findAddressBookItems begin");
			// Every argument is normalised the same way. null stays null, "" and a lone "*" both
			// become "" and so apply no filter, and any other value is kept. For example, name "*"
			// gives str5 "", while "An*" is kept and later becomes a LIKE pattern.
			if(address != null)
			{
				if (address.length() > 0)
				{
					if (address.equals("*"))
					str1 = "";
					else 
					{
				 str1 = address;
					}
				}
				else 
				{
				 str1 = "";
				}
			}
			else
			{
			 str1 = null;
			}
			
			if(company != null)
			{
				if (company.length() > 0)
				{
					if (company.equals("*"))
					str2 = "";
					else 
					{
				 str2 = company;
					}
				}
				else 
				{
				 str2 = "";
				}
			}
			else
			{
			 str2 = null;
			}
			
			if(userId != null)
			{
				if (userId.length() > 0)
				{
					if (userId.equals("*"))
					str3 = "";
					else 
					{
				 str3 = userId;
					}
				}
				else 
				{
				 str3 = "";
				}
			}
			else
			{
			 str3 = null;
			}
			
			if(email != null)
			{
				if (email.length() > 0)
				{
					if (email.equals("*"))
					str4 = "";
					else 
					{
				 str4 = email;
					}
				}
				else 
				{
				 str4 = "";
				}
			}
			else
			{
			 str4 = null;
			}
			
			if(name != null)
			{
				if (name.length() > 0)
				{
					if (name.equals("*"))
					str5 = "";
					else 
					{
				 str5 = name;
					}
				}
				else 
				{
				 str5 = "";
				}
			}
			else
			{
			 str5 = null;
			}
			
			if(homePhone != null)
			{
				if (homePhone.length() > 0)
				{
					if (homePhone.equals("*"))
					str6 = "";
					else 
					{
				 str6 = homePhone;
					}
				}
				else 
				{
				 str6 = "";
				}
			}
			else
			{
			 str6 = null;
			}
			
			if(mobilePhone != null)
			{
				if (mobilePhone.length() > 0)
				{
					if (mobilePhone.equals("*"))
					str7 = "";
					else 
					{
				 str7 = mobilePhone;
					}
				}
				else 
				{
				 str7 = "";
				}
			}
			else
			{
			 str7 = null;
			}
			
			if(organization != null)
			{
				if (organization.length() > 0)
				{
					if (organization.equals("*"))
					str8 = "";
					else 
					{
				 str8 = organization;
					}
				}
				else 
				{
				 str8 = "";
				}
			}
			else
			{
			 str8 = null;
			}
			
			if(workPhone != null)
			{
				if (workPhone.length() > 0)
				{
					if (workPhone.equals("*"))
					str9 = "";
					else 
					{
				 str9 = workPhone;
					}
				}
				else 
				{
				 str9 = "";
				}
			}
			else
			{
			 str9 = null;
			}
			Logger.info(TAG, str1);
			Logger.info(TAG, str2);
			Logger.info(TAG, str3);
			Logger.info(TAG, str4);
			Logger.info(TAG, str5);
			Logger.info(TAG, str6);
			Logger.info(TAG, str7);
			Logger.info(TAG, str8);
			Logger.info(TAG, str9);
      
			// The shared buffer is cleared before any query, so the results of an earlier contact
			// or calendar search are gone even if this search then fails.
			if(localArrayList == null){
				localArrayList = new ArrayList();
			}else{
				localArrayList.clear();
			}

			ArrayList<AddressBookItem> templist = new ArrayList<AddressBookItem>();

			// contacts are selected by id and name, a "*" acts as wildcard
			String andwhereStr = "1 = 1 ";
			// Conditions are appended to the always-true "1 = 1 " so that each one can start with
			// "and". Their values go into whereArgs in the same order as the placeholders.
			ArrayList<String> whereArgs = new ArrayList<String>();
			if(str3 != null && str3.trim().length() > 0){
				// A "*" anywhere turns the test into LIKE, with every "*" replaced by "%", so
				// "An*" becomes "An%" and matches "Anna". Without a "*" the match is exact. Under
				// LIKE, any "_" or "%" already in the input also acts as a wildcard.
				String replaceStr = str3.replace("*", "%");
				if (str3.indexOf("*") >= 0) {
					andwhereStr += " and _id like ?";
					whereArgs.add(replaceStr);
				} else {
					andwhereStr += " and _id = ?";
					whereArgs.add(str3);
				}
			}
			if(str5 != null && str5.trim().length() > 0){
				String replaceStr = str5.replace("*", "%");
				if (str5.indexOf("*") >= 0) {
					andwhereStr += " and display_name like ?";
					whereArgs.add(replaceStr);
				} else {
					andwhereStr += " and display_name = ?";
					whereArgs.add(str5);
				}
			}

			Cursor localCursor2 = Dummy.context.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, 
					null, 
					andwhereStr, 
					whereArgs.toArray(new String[0]), 
					null);
			if (localCursor2.getCount() != 0)
			{
				localCursor2.moveToFirst();
				do
				{
					// Items are built with the no-argument constructor and carry only id and
					// display name until the Data queries below fill in the rest.
					AddressBookItem localAddressBookItem1 = new AddressBookItem();
					String str11 = localCursor2.getString(localCursor2.getColumnIndex("_id"));
					Logger.debug(TAG, "_idstr = " + str11);
					localAddressBookItem1.setAddressBookItemId(str11);
					String str12 = localCursor2.getString(localCursor2.getColumnIndex("display_name"));
					Logger.debug(TAG, "namestr = " + str12);
					localAddressBookItem1.setfullName(str12);
					templist.add(localAddressBookItem1);
				}
				while (localCursor2.moveToNext());
				localCursor2.close();
			}

			// an item whose filtered field has no match is marked for removal
			for (AddressBookItem localAddressBookItem2 : templist) {
				// home phone
				String str16 = "contact_id = " + localAddressBookItem2.getaddressBookItemId() + " and data2 = 1";
				String[] args16 = null;
				// bool2 records whether this field is being used as a filter. Only then does an
				// empty result disqualify the contact.
				boolean bool2 = false;
				if ((str6 != null) && (str6.trim().length() > 0))
				{
					StringBuffer localStringBuffer1 = new StringBuffer(str6.replace("*","%"));
					StringBuffer localStringBuffer2 = new StringBuffer(str6);
					if (str6.indexOf("*") >= 0)
					{
						str16 = str16 + " and data1 like ?";
						args16 = new String[] { localStringBuffer1.toString() };
					}
					else
					{
						str16 = str16 + " and data1 = ?";
						args16 = new String[] { localStringBuffer2.toString() };
					}
					bool2 = true;
				}
				Logger.debug(TAG, "homephonesql = " + str16);
				Cursor localCursor3 = Dummy.context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, str16, args16, null);
				if (localCursor3 != null) {
					// A filtered field with no matching row marks the item for removal. continue
					// then skips every remaining query for that contact, so a rejected item keeps
					// only the fields read so far.
					if ((localCursor3.getCount() == 0) && (bool2)) {
						localAddressBookItem2.setToRemove(true);
						continue;     	 
					}
					// When several rows match, the loop overwrites the field each time, so the
					// last row read wins.
					if (localCursor3.moveToFirst()) {
						do {
							localAddressBookItem2.sethomePhone(localCursor3.getString(localCursor3.getColumnIndex("data1")));
						} while (localCursor3.moveToNext());
					}
					localCursor3.close();
				}

				// mobile phone
				str16 = "contact_id = " + localAddressBookItem2.getaddressBookItemId() + " and data2 = 2";
				// Mobile and work phones repeat the home-phone step with data2 = 2 and 3, using
				// the str7 and str9 filters.
				args16 = null;
				bool2 = false;
				if ((str7 != null) && (str7.trim().length() > 0))
				{
					StringBuffer localStringBuffer1 = new StringBuffer(str7.replace("*","%"));
					StringBuffer localStringBuffer2 = new StringBuffer(str7);
					if (str7.indexOf("*") >= 0)
					{
						str16 = str16 + " and data1 like ?";
						args16 = new String[] { localStringBuffer1.toString() };
					}
					else
					{
						str16 = str16 + " and data1 = ?";
						args16 = new String[] { localStringBuffer2.toString() };
					}
					bool2 = true;
				}
				localCursor3 = Dummy.context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, str16, args16, null);
				if (localCursor3 != null) {
					if ((localCursor3.getCount() == 0) && (bool2)) {
						localAddressBookItem2.setToRemove(true);
						continue;     	 
					}
					if (localCursor3.moveToFirst()) {
						do {
							localAddressBookItem2.setmobilePhone(localCursor3.getString(localCursor3.getColumnIndex("data1")));
						} while (localCursor3.moveToNext());
					}
					localCursor3.close();
				}

				// work phone
				str16 = "contact_id = " + localAddressBookItem2.getaddressBookItemId() + " and data2 = 3";
				args16 = null;
				bool2 = false;
				if ((str9 != null) && (str9.trim().length() > 0))
				{
					StringBuffer localStringBuffer1 = new StringBuffer(str9.replace("*","%"));
					StringBuffer localStringBuffer2 = new StringBuffer(str9);
					if (str9.indexOf("*") >= 0)
					{
						str16 = str16 + " and data1 like ?";
						args16 = new String[] { localStringBuffer1.toString() };
					}
					else
					{
						str16 = str16 + " and data1 = ?";
						args16 = new String[] { localStringBuffer2.toString() };
					}
					bool2 = true;
				}
				localCursor3 = Dummy.context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, str16, args16, null);
				if (localCursor3 != null) {
					if ((localCursor3.getCount() == 0) && (bool2)) {
						localAddressBookItem2.setToRemove(true);
						continue;     	 
					}
					if (localCursor3.moveToFirst()) {
						do {
							localAddressBookItem2.setworkPhone(localCursor3.getString(localCursor3.getColumnIndex("data1")));
						} while (localCursor3.moveToNext());
					}
					localCursor3.close();
				}

				// address
				str16 = "contact_id = " + localAddressBookItem2.getaddressBookItemId();
				// Address and e-mail need no type test, because StructuredPostal.CONTENT_URI and
				// Email.CONTENT_URI each return only their own kind of row. Here data1 is the
				// formatted address or the e-mail address.
				args16 = null;
				bool2 = false;
				if ((str1 != null) && (str1.trim().length() > 0))
				{
					String replaceStr = str1.replace("*","%");
					if (str1.indexOf("*") >= 0)
					{
						str16 = str16 + " and data1 like ?";
						args16 = new String[] { replaceStr };
					}
					else
					{
						str16 = str16 + " and data1 = ?";
						args16 = new String[] { str1 };
					}
					bool2 = true;
				}
				localCursor3 = Dummy.context.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null, str16, args16, null);
				if (localCursor3 != null) {
					if ((localCursor3.getCount() == 0) && (bool2)) {
						localAddressBookItem2.setToRemove(true);
						continue;     	 
					}
					if (localCursor3.moveToFirst()) {
						do {
							localAddressBookItem2.setaddress(localCursor3.getString(localCursor3.getColumnIndex("data1")));
						} while (localCursor3.moveToNext());
					}
					localCursor3.close();
				}

				// e-mail
				str16 = "contact_id = " + localAddressBookItem2.getaddressBookItemId();
				args16 = null;
				bool2 = false;
				if ((str4 != null) && (str4.trim().length() > 0))
				{
					String replaceStr = str4.replace("*","%");
					if (str4.indexOf("*") >= 0)
					{
						str16 = str16 + " and data1 like ?";
						args16 = new String[] { replaceStr };
					}
					else
					{
						str16 = str16 + " and data1 = ?";
						args16 = new String[] { str4 };
					}
					bool2 = true;
				}
				localCursor3 = Dummy.context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, str16, args16, null);
				if (localCursor3 != null) {
					if ((localCursor3.getCount() == 0) && (bool2)) {
						localAddressBookItem2.setToRemove(true);
						continue;     	 
					}
					if (localCursor3.moveToFirst()) {
						do {
							localAddressBookItem2.seteMail(localCursor3.getString(localCursor3.getColumnIndex("data1")));
						} while (localCursor3.moveToNext());
					}
					localCursor3.close();
				}

				// company
				String str11 = "contact_id = " + localAddressBookItem2.getaddressBookItemId()
						+ " and mimetype = 'vnd.android.cursor.item/organization' ";
				// Organization rows are read through the generic Data URI, so the MIME type has to
				// be named in the selection. data1 is the company and data4 is the title.
				String[] args11 = null;
				bool2 = false;
				if ((str2 != null) && (str2.trim().length() > 0))
				{
					String replaceStr = str2.replace("*","%");
					if (str2.indexOf("*") >= 0)
					{
						str11 = str11 + " and data1 like ?";
						args11 = new String[] { replaceStr };
					}
					else
					{
						str11 = str11 + " and data1 = ?";
						args11 = new String[] { str2 };
					}
					bool2 = true;
				}
				Cursor localCursor4 = Dummy.context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, str11, args11, null);
				if (localCursor4 != null)
				{
					if ((localCursor4.getCount() == 0) && (bool2))
					{
						localAddressBookItem2.setToRemove(true);
						continue;
					}
					if (localCursor4.moveToFirst()) {
						do
						{
							localAddressBookItem2.setcompany(localCursor4.getString(localCursor4.getColumnIndex("data1")));
						}
						while (localCursor4.moveToNext());
					}
					localCursor4.close();
				}

				// title
				str11 = "contact_id = " + localAddressBookItem2.getaddressBookItemId()
						+ " and mimetype = 'vnd.android.cursor.item/organization' ";
				// The title test queries the same organization rows again, this time filtering
				// data4 with str8.
				args11 = null;
				bool2 = false;
				if ((str8 != null) && (str8.trim().length() > 0))
				{
					String replaceStr = str8.replace("*","%");
					if (str8.indexOf("*") >= 0)
					{
						str11 = str11 + " and data4 like ?";
						args11 = new String[] { replaceStr };
					}
					else
					{
						str11 = str11 + " and data4 = ?";
						args11 = new String[] { str8 };
					}
					bool2 = true;
				}
				localCursor4 = Dummy.context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, str11, args11, null);
				if (localCursor4 != null)
				{
					if ((localCursor4.getCount() == 0) && (bool2))
					{
						localAddressBookItem2.setToRemove(true);
						continue;
					}
					if (localCursor4.moveToFirst()) {
						do
						{
							localAddressBookItem2.settitle(localCursor4.getString(localCursor4.getColumnIndex("data4")));
						}
						while (localCursor4.moveToNext());
					}
					localCursor4.close();
				}
			}

			Logger.info(TAG, "templist.size() = " + templist.size());
			Logger.info(TAG, "paramInt1 = " + begin_idx);
			Logger.info(TAG, "paramInt2 = " + end_idx);
			// finalsize counts only the contacts that were not removed, so the page bounds apply
			// to matches, not to raw query rows. With begin_idx 2 and end_idx 5 and seven matches
			// numbered 0 to 6, matches 2, 3 and 4 are kept.
			int finalsize = 0;
			for (AddressBookItem localAddressBookItem4 : templist) {
				Logger.info(TAG, "######");
				Logger.info(TAG, "item.isToRemove() = " + localAddressBookItem4.isToRemove());
				Logger.info(TAG, "finalsize = " + finalsize);
				if (!localAddressBookItem4.isToRemove())
				{
					if ((finalsize >= begin_idx) && (finalsize < end_idx))
					{
						localArrayList.add(localAddressBookItem4);
					}
					finalsize = finalsize + 1;
				}
			}

			// The callback carries no data. The page reads the list through
			// onAddressBookItemsFound1.
			if (m_oApiJsBridge != null)
			{
				this.m_oApiJsBridge.sendMsgToWebView("javascript:findAddressBookItemcallback()");
			}
			Logger.info(TAG, "end findAddressBookItems");
		}catch(Exception e){
			Logger.info(TAG, e.toString());
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public JavaArrayJSWrapper onAddressBookItemsFound1()
    {
		// Wraps whatever the shared buffer holds at the moment of the call, so it must run after
		// findAddressBookItems and before another search refills the list. It throws if no search
		// has created the list yet.
		return new JavaArrayJSWrapper(localArrayList.toArray());
    }
	
	/**
	 * Builds one selection from the set fields of calendarItem and queries events. It returns the
	 * rows at positions begin_idx inclusive to end_idx exclusive in a JavaArrayJSWrapper and also
	 * leaves them in localArrayList. Returns null when nothing matches. Every Date plus the id and
	 * notes strings must be non-null, because the log calls below use toString() on them.
	 */
	@JavascriptInterface
	public JavaArrayJSWrapper findCalendarItems(CalendarItem calendarItem, int begin_idx,int end_idx)
	{
		Logger.info(TAG, "findCalendarItems begin");

		  Uri uri = Uri.parse(calanderEventURL);

          Date alarmDate = calendarItem.getAlarmDate();
          String alarmedString = calendarItem.getAlarmed();
          String calendarIDstring = calendarItem.getCalendarItemId();
          Date eventEndTime2 = calendarItem.getEventEndTime();
          String eventNameString = calendarItem.getEventName();
          String eventNotesString = calendarItem.getEventNotes();
          String eventRecurrenceRuleString = calendarItem.getEventRecurrence();
          Date eventStartTime = calendarItem.getEventStartTime();
          
    	  Logger.debug(TAG, "alarmDate = " + alarmDate.toString());
    	  Logger.debug(TAG, "alarmed = " + alarmedString);
    	  Logger.debug(TAG, "calendarId = " + calendarIDstring.toString());
    	  Logger.debug(TAG, "eventEndTime = " + eventEndTime2.toString());
    	  Logger.debug(TAG, "eventName = " + eventNameString);
    	  Logger.debug(TAG, "eventNotes = " + eventNotesString.toString());
    	  Logger.debug(TAG, "eventRecurrence = " + eventRecurrenceRuleString);
    	  Logger.debug(TAG, "eventStartTime = " + eventStartTime.toString());

		if(localArrayList == null)
		{			
			localArrayList = new ArrayList();
		}
		else
		{
			localArrayList.clear();
		}
		ContentResolver localContentResolver = Dummy.context.getContentResolver();
		String str1 = "1=1 ";
		ArrayList<String> selectionArgs = new ArrayList<String>();
		StringBuilder builder = new StringBuilder();
		
		long start = eventStartTime.getTime();
        long end = eventEndTime2.getTime();
        // A zero start or end leaves that bound open. A set end also accepts events whose dtend is
        // null. The times are spliced in as numbers, so a start of 1700000000000 adds " and
        // dtstart>=1700000000000 ".
        if (start != 0)
        {
        	builder = builder.append(" and ").append("dtstart").append(">=").append(Long.toString(start)).append(" ");
        }
        if (end != 0)
        {
        	builder.append(" and (").append("dtend").append("<=");
            builder.append(Long.toString(end)).append(" or ").append("dtend").append(" is null)");
        }
        if (builder != null)
        {
        	str1 += builder.toString();
		}
        
        // Id, title and description always use LIKE with a bound argument, so without a "*" they
        // still match the whole value, subject to LIKE's own wildcards. A "*" becomes "%", so
        // title "Team*" becomes "Team%".
        if (null != calendarIDstring && !"".equals(calendarIDstring)) 
        {
            if (calendarIDstring.indexOf("*") >= 0)
            {
            	calendarIDstring = calendarIDstring.replace('*', '%');
            	Logger.info(TAG, "body = " + calendarIDstring);
            }
          
            // Before SDK 8 the _id column is qualified with the Events table name.
            if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
                str1 = str1 + " and _id like ?";
            } else {
                str1 = str1 + " and Events._id like ?";
            }
            selectionArgs.add(calendarIDstring);
        }
        
        if (null != eventNameString && !"".equals(eventNameString)) 
        {
            if (eventNameString.indexOf("*") >= 0)
            {
            	eventNameString = eventNameString.replace('*', '%');
            	Logger.info(TAG, "body = " + eventNameString);
            }
            
            str1 = str1 + " and title like ?";
            selectionArgs.add(eventNameString);
        }
        
        if (null != eventNotesString && !"".equals(eventNotesString)) 
        {
            if (eventNotesString.indexOf("*") >= 0)
            {
            	eventNotesString = eventNotesString.replace('*', '%');
            	Logger.info(TAG, "body = " + eventNotesString);
            }
            
            str1 = str1 + " and description like ?";
            selectionArgs.add(eventNotesString);
        }
        
        // "not_repeat" selects only events without a rule. Any other value that the search
        // converter maps to a non-empty string is wrapped in "%" on both sides, so it matches that
        // text anywhere in rrule.
        if("not_repeat".equals(eventRecurrenceRuleString))
        {
        	str1 = str1 + " and rrule" + " is null";
        }else if(!"".equals(EventRecurrenceTypes.RecurrenceTypes2RFC2445forSearch(eventRecurrenceRuleString))){
        	str1 = str1 + " and rrule like ?";
        	selectionArgs.add("%" + EventRecurrenceTypes.RecurrenceTypes2RFC2445forSearch(eventRecurrenceRuleString) + "%");
        }
        // For the alarm flag, "true" selects hasAlarm = 1 and any other non-empty text selects
        // hasAlarm = 0.
        if (null != alarmedString && !"".equals(alarmedString)) 
        {    
        	if("true".equals(alarmedString))
        	{
        		 str1 = str1 + " and hasAlarm = 1";       
        	}
        	else
        	{
        		 str1 = str1 + " and hasAlarm = 0";       
        	}
        }  
        
		Logger.info(TAG, str1);
		int startInx = begin_idx;
		Logger.info(TAG, "startInx = " + startInx);
		int endInx = end_idx;
		Logger.info(TAG, "endInx = " + endInx);
		Cursor localCursor = localContentResolver.query(uri, null, str1, selectionArgs.toArray(new String[0]), null);
		Logger.info(TAG, "localCursor.getCount "+localCursor.getCount());
		// An empty result returns null rather than an empty wrapper, and the buffer stays cleared.
		if (localCursor != null&&localCursor.getCount() <= 0)
		return null;
   
     // The calendar_alert_type system setting is read once and passed to getCalendarItem for each
     // row. It defaults to "1" when the setting is absent.
     String str4 = Settings.System.getString(localContentResolver, "calendar_alert_type");
     Logger.info(TAG, "str4 = " + str4);
     if (str4 == null)
     {
       str4 = "1";
     }
     int i = 0;
	     if (localCursor.moveToFirst())
	     {
	       do
	       {
	    	    // At most 201 rows are examined, i from 0 to 200, so rows beyond that position are
	    	    // never returned, whatever end_idx is.
	    	    if (i > 200)
			         break;
		         String id = localCursor.getString(localCursor.getColumnIndex("_id"));
	         Logger.debug(TAG, "cal_value.id_col() = " + id);
	         CalendarItem localCalendarItem = getCalendarItem(localCursor,id,str4);	         
		         // When an alarm date is set, a row in the page range is kept only if its derived
		         // alarm date equals it to the millisecond. i counts every row, so rows that fail
		         // this test still use up page positions.
		         if (alarmDate.getTime() != 0)
		         {
		 	       if ((i >= startInx) && (i < endInx) && localCalendarItem.getAlarmDate().equals(alarmDate))
		 	       {
		 		           Logger.debug(TAG, "alarmtime != 0");
				           localArrayList.add(localCalendarItem);
		 	       }
		         }
		         else
		         {
		 	           if ((i >= startInx) && (i < endInx))
		 	           {
		 	     		          Logger.debug(TAG, "alarmtime == 0");
		 		        localArrayList.add(localCalendarItem);
		 	           }
		         }
		         i+=1;	        
	       }
	       while (localCursor.moveToNext());

	     }   
	     
	        JavaArrayJSWrapper tmp = new JavaArrayJSWrapper(localArrayList.toArray());
			Logger.info(TAG, "tmp.length =  "+tmp.length());
				Logger.info(TAG, "findCalendarItems end");

				return tmp;
	}
	
	/**
	 * Does nothing for any arguments.
	 */
	@JavascriptInterface
    public void getAddressBookGroupMembers(String paramString1,String paramString2)
    {
    }

    /**
     * Returns true when every character is an ASCII digit. The pattern [0-9]* also matches "", so
     * an empty string counts as numeric, and a null argument throws.
     */
    @JavascriptInterface
    public boolean isNumeric(String str){
		   Pattern pattern = Pattern.compile("[0-9]*");
		   return pattern.matcher(str).matches();
    }

	/**
	 * Loads one contact. Name and phones come from the legacy People and Phones tables, company
	 * and title from the legacy Organizations table, and e-mail and postal address from
	 * ContactsContract. An empty id returns null without a query, and so does an id with no person
	 * row.
	 */
	@JavascriptInterface
	public AddressBookItem getAddressBookItem(String addressBookItemId) 
	{
		AddressBookItem localAddressBookItem = null;
		Logger.info(TAG, "getAddressBookItem begin");
		if ((addressBookItemId == null) || (!addressBookItemId.equals("")))
		{
		ContentResolver localContentResolver = Dummy.context.getContentResolver();
		String str3 = "people._id = ?";
		Cursor localCursor1 = localContentResolver.query(Contacts.People.CONTENT_URI, null, str3,
				new String[] { String.valueOf(addressBookItemId) }, null); 		
		int i = localCursor1.getCount();
		Logger.info(TAG, String.valueOf(i));
		if (localCursor1 != null && localCursor1.getCount() >= 1) {
			localAddressBookItem = new AddressBookItem(Dummy.context);
			localCursor1.moveToFirst();
			String _id = localCursor1.getString(localCursor1.getColumnIndex("_id"));
			localAddressBookItem.setAddressBookItemId(_id);
			String localString4 = localCursor1.getString(localCursor1.getColumnIndex("name"));
			localAddressBookItem.setfullName(localString4);
			localCursor1.close();
       
			String id = "person = ?";
			Cursor cursor=localContentResolver.query(Contacts.Phones.CONTENT_URI, null, id,
					new String[] { addressBookItemId }, null);
			if ((cursor != null) && cursor.getCount() > 0)
			{
				if (cursor.moveToFirst()){
					do{
						int type = cursor.getInt(cursor.getColumnIndex("type"));
						String string = cursor.getString(cursor.getColumnIndex("number"));
						// Phone type 1 goes to home, 2 to mobile, and every other type to work.
						// With several numbers of one type, the last one read wins.
						if (type==1)
						{
							localAddressBookItem.sethomePhone(string);
						}else if(type==2)
						{
							localAddressBookItem.setmobilePhone(string);
						}else{
							localAddressBookItem.setworkPhone(string);
						}
					}while (cursor.moveToNext());
				}
				cursor.close();
			}
	
		    String org = "person = ?";
			Cursor cursor2=localContentResolver.query(Contacts.Organizations.CONTENT_URI, null, org,
					new String[] { addressBookItemId }, null);
			if ((cursor2 != null) && cursor2.getCount() > 0)
			{
				cursor2.moveToFirst();
				do{
					int type = cursor2.getInt(cursor2.getColumnIndex("type"));
					Logger.info(TAG, "TYpe"+String.valueOf(type));
					// Only organization rows of type 1 are copied, and both company and title come
					// from the last such row.
					if (type==1){
						localAddressBookItem.setcompany(cursor2.getString(cursor2.getColumnIndex("company")));
						localAddressBookItem.settitle(cursor2.getString(cursor2.getColumnIndex("title")));
					}
				}while (cursor2.moveToNext());
				cursor2.close();
			}

			String localEmmail = null;
			String localGours = null;

			Cursor c = localContentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
					"contact_id = ?", new String[] { addressBookItemId }, null); 
			// The e-mail and address loops each keep their last row. The address is read through
			// Email.DATA1, which names the same data1 column that holds the formatted address.
			while(c.moveToNext()){
				localEmmail = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
			}
			c.close();
          
			Cursor cr = localContentResolver.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
					"contact_id = ?", new String[] { addressBookItemId }, null); 
			while(cr.moveToNext()){
				localGours = cr.getString(cr.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
			}
			cr.close();
          
			// A field is set only when a row was found; otherwise the item keeps whatever its
			// constructor gave it.
			if(localEmmail!=null)
			{
				localAddressBookItem.seteMail(localEmmail);
				Logger.debug(TAG, "email " + localEmmail);
			}
			if(localGours!=null)
			{
				Logger.debug(TAG, "add " + localGours);
				localAddressBookItem.setaddress(localGours);
			}
          
			Logger.info(TAG, "getAddressBookItem end");
		}
		}
		return localAddressBookItem;
	}

	@JavascriptInterface
	public int getAddressBookItemsCount()
	{
		Logger.info(TAG, "getAddressBookItemsCount begin");
		// Counts all rows in ContactsContract.Contacts with no filter. Returns 0 when the query
		// gives no cursor.
		int i = 0;
	    Uri CONTENT_URI_PHONE = ContactsContract.Contacts.CONTENT_URI;
	    Cursor localCursor1 = Dummy.context.getContentResolver().query( CONTENT_URI_PHONE, null, null, null, null);
	    if (localCursor1!=null)
	    {
	      i = localCursor1.getCount();
	      if(i!=0)
	    	  Logger.info(TAG, "getAddressBookItemsCount end");
	    }
		if (localCursor1!=null)
			localCursor1.close();
	    return i;
	}

	// writes the given items as vCards to /sdcard/export.vcf
	@SuppressLint("SdCardPath")
	@JavascriptInterface
	public void exportAsVCard(ArrayList arrItem)
	{
		// Every element must be an AddressBookItem, or the cast below throws ClassCastException,
		// which none of the catch blocks handles. The file is opened without append, so each call
		// replaces the previous export.
		Logger.info(TAG, "exportAsVCard  = " + arrItem.size());
		try {			
			// The vCard text is encoded as UTF-8.
			OutputStreamWriter fwriter = new OutputStreamWriter(new FileOutputStream("/sdcard/export.vcf"),"UTF-8"); 
			
			for(int i = 0; i<arrItem.size(); i++)
			{
				VCardComposer v_composer = new VCardComposer();
				ContactStruct v_contact=new ContactStruct();
				AddressBookItem temp = (AddressBookItem) arrItem.get(i);
				// An empty or null name is written as "undefined". The equals check comes first,
				// and "".equals(null) is false, so a null name still reaches the second test.
				if("".equals(temp.fullName)||temp.fullName == null)
					v_contact.name = "undefined";
				else
					v_contact.name = temp.fullName;
				Logger.debug(TAG, "temp.company = " + temp.company);
				Logger.debug(TAG, "temp.mobilePhone = " + temp.mobilePhone);
				Logger.debug(TAG, "temp.homePhone = " + temp.homePhone);
				Logger.debug(TAG, "temp.workPhone = " + temp.workPhone);
				Logger.debug(TAG, "temp.eMail = " + temp.eMail);
				Logger.debug(TAG, "temp.address = " + temp.address);
				Logger.debug(TAG, "temp.title = " + temp.title);

				// A field is skipped only when it is the literal text "undefined"; null values are
				// passed on to ContactStruct.
				if(!"undefined".equals(temp.company)){
					v_contact.company=temp.company;
				}
				if(!"undefined".equals(temp.mobilePhone)){
					v_contact.addPhone(Contacts.Phones.TYPE_MOBILE, temp.mobilePhone, "CELL", true);
				}
				if(!"undefined".equals(temp.homePhone)){
					v_contact.addPhone(Contacts.Phones.TYPE_HOME, temp.homePhone, "HOME", false);
				}
				if(!"undefined".equals(temp.workPhone)){
					v_contact.addPhone(Contacts.Phones.TYPE_WORK, temp.workPhone, "WORK", false);
				}
				if(!"undefined".equals(temp.eMail)){
					v_contact.addContactmethod(1, 0, temp.eMail, "", false);
				}
				if(!"undefined".equals(temp.address)){
					v_contact.addContactmethod(2, 1, temp.address, null, true);
				}
				if(!"undefined".equals(temp.title)){
					v_contact.title=temp.title;
					// CRLF is appended to the title text itself before it is composed.
					v_contact.title += "\r\n";
				}
				// Each composed vCard is followed by a newline before the next item.
				fwriter.write(v_composer.createVCard(v_contact, 1));  				
				fwriter.write("\n"); 
			}
			fwriter.close();  

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (VCardException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}			 
	}	

	/**
	 * Collects the name of every row in the legacy Contacts.Groups table into the shared buffer
	 * and returns that same list object. A later search that clears the buffer therefore also
	 * empties the list the caller holds. Returns null when the query gives no cursor.
	 */
	@JavascriptInterface
	public ArrayList getAvailableAddressGroupNames()
	{
		ArrayList localArrayList = null;
		Logger.info(TAG, "getAvailableAddressGroupNames begin");
		ContentResolver localContentResolver = Dummy.context.getContentResolver();
		Uri localUri = Contacts.Groups.CONTENT_URI;
		Cursor localCursor1 = Dummy.context.getContentResolver()
				.query(localUri, null, null, null, null);
		if (localCursor1 != null) {
			int i = localCursor1.getCount();
			if (this.localArrayList != null) {
				this.localArrayList.clear();
			} else
				this.localArrayList = new ArrayList();
			final String[] groupname = new String[i];
			// The loop runs once per counted row. A failed moveToNext skips that slot and leaves
			// groupname[j] null, and the loop ends only through the j >= i check.
			for (int j = 0; ; j++) 
			{
				if (j >= i) {
					Logger.info(TAG, "getAvailableAddressGroupNames end");
					localArrayList = this.localArrayList;
					return localArrayList;
				}
				if (!localCursor1.moveToNext()) 
					continue;

				String str = localCursor1.getString(localCursor1.getColumnIndex("name"));
				
				Logger.info(TAG, "getAvailableAddressGroupNames,name="+str);
		        this.localArrayList.add(str);
		        groupname[j]=str;
			}
		}
		return localArrayList;
	}
	
	/**
	 * Finds the event behind a calendar alert and returns it through getCalendarItem(String). From
	 * SDK 8 the argument is matched against the alarmTime column; before that it is used as the
	 * alert row id. When several alerts match, the last row's event_id is used, and with none the
	 * result is null.
	 */
	@SuppressWarnings("deprecation")
	@JavascriptInterface
	public CalendarItem getCalByAlertId(String paramString1) 
	{
		  CalendarItem localCalendarItem = null;
		  Logger.info(TAG, "getCalByAlertId begin");
		    Cursor localCursor;
		    String str = "";
		    if (Integer.parseInt(Build.VERSION.SDK) >= 8) 
		    {
		    	Uri CONTENT_URI_PHONE = Uri.parse(calanderAlertsURL);

				localCursor = Dummy.context.getContentResolver().query(CONTENT_URI_PHONE, null, "alarmTime = ?",
						new String[] { String.valueOf(paramString1) }, null);
		    }
		    else
		    {
		    	Uri CONTENT_URI_PHONE = ContentUris.withAppendedId(Uri.parse(calanderAlertsURL), Long.parseLong(paramString1));		    	
		    	localCursor = Dummy.context.getContentResolver().query(CONTENT_URI_PHONE, null, null, null, null);
		    }
		    if(localCursor.getCount()>0)
		    {
		    	Cursor cursor = localCursor;
		    	cursor.moveToLast(); //的到Calendar表的event_id，这个才是和events表关联的
		          str = cursor.getString(cursor.getColumnIndex("event_id"));
		          Logger.debug(TAG, "event_id  " + str);
		    }
		    
	    	if (!"".equals(str)) {
	    		localCalendarItem= getCalendarItem(str);
	    	}
		    Logger.info(TAG, "getCalByAlertId end");
		    return localCalendarItem;
	  }

    // return the calendarItem with the calendar id.	
	@JavascriptInterface
	public CalendarItem getCalendarItem(String calendarId)
	{
	    // Fetches one event by id with EVENT_PROJECTION and converts its first row. Returns null
	    // when the id matches nothing or the query gives no cursor.
	    Uri uri = Uri.parse(calanderEventURL);
	    ContentResolver cr = Dummy.context.getContentResolver();
	    String string = Settings.System.getString(cr, "calendar_alert_type");
	    Cursor calendarCursor = cr.query(Uri.withAppendedPath(uri, calendarId),
	            EVENT_PROJECTION, null, null, null);
	    int recCnt = 0;
	    if (calendarCursor != null) {
	        recCnt = calendarCursor.getCount();
	    }
	    CalendarItem value = null;
	    if (recCnt > 0) 
	    {
	        if (calendarCursor.moveToFirst()) 
	        {
	            value = getCalendarItem(calendarCursor,""+calendarCursor.getLong(calendarCursor.getColumnIndex(Events._ID)),string);
	            Logger.info(TAG, "value.calendarItemId = " + value.calendarItemId);
	        }
	    }
	    return value;
	}
	    
	@JavascriptInterface
    public JavaArrayJSWrapper getCalendarItems(Date startTime, Date endTime)
    {
		Logger.info(TAG, "getCalendarItems begin1");
		// Converts both Dates to epoch milliseconds and delegates to the long overload. A null
		// Date throws.
		return getCalendarItems(startTime.getTime(), endTime.getTime());
	}
	
	@JavascriptInterface
	public JavaArrayJSWrapper getCalendarItemsL(long startTime, long endTime) 
	{
		Logger.info(TAG, "getCalendarItemsL begin");
		// Same result as getCalendarItems(long, long), under a name that takes longs directly.
		return getCalendarItems(startTime, endTime);
	}

    // return all calendars which end time before the endTime and start time later than the startTime.
	@JavascriptInterface
	public JavaArrayJSWrapper getCalendarItems(long startTime, long endTime)
	{
		// Stays null when no event matches, so callers get null instead of an empty wrapper.
		JavaArrayJSWrapper calendarJSWrapper = null;
		Logger.info(TAG, "getCalendarItems begin");
		Uri uri = Uri.parse(calanderEventURL);
		ContentResolver cr = Dummy.context.getContentResolver();

	    String where = "";
	    StringBuilder builder = new StringBuilder();
	    // builder collects the selection, but where changes only at the assignments inside the
	    // branches. Start 0 and end 0 leave where as "", so every event is returned. Start 1000
	    // with end 0 gives "dtstart>=1000", since " or dtend is null" is appended to builder after
	    // the copy. End 2000 gives "(dtend<=2000 or dtend is null)" preceded by "1=1 and" or
	    // "dtstart>=1000 and".
	    if (startTime != 0)
	    {
	    	builder = builder.append("dtstart").append(">=").append(Long.toString(startTime));
	    	where = builder.toString();
	    }
	    else
	    {
	    	builder.append("1=1");
	    }
	    if (endTime == 0)
	    {
	    	builder.append(" or ").append("dtend").append(" is null");
	    }
	    else
	    {
	    	builder.append(" and (").append("dtend").append("<=");
	    	builder.append(Long.toString(endTime)).append(" or ").append("dtend").append(" is null)");
	    	where = builder.toString();
	    }
			Logger.info(TAG, "where = " + where);

	    String string = Settings.System.getString(cr, "calendar_alert_type");

	    if(string==null)string="1";
	    Cursor calendarCursor = cr.query(uri, EVENT_PROJECTION,
	    		where, null, null);
	    int recCnt = 0;
	    if (calendarCursor != null) {
	        recCnt = calendarCursor.getCount();
	    }
	    if (recCnt > 0) {
	        if (calendarCursor.moveToFirst()) {
	            // The shared buffer is reset only once a first row exists, so a search with no
	            // match leaves the previous contents in place.
	            if (localArrayList == null)
	                localArrayList = new ArrayList();
	            else
	            	localArrayList.clear();
	            do
	            {
		            CalendarItem value = getCalendarItem(calendarCursor,""+calendarCursor.getString(calendarCursor.getColumnIndex(Events._ID)),string);
		            	localArrayList.add(value);
		            }
	            while (calendarCursor.moveToNext());
	            Logger.info(TAG, "got calenders");
	            calendarJSWrapper = new JavaArrayJSWrapper(localArrayList.toArray());
	        }
	    }
	    return calendarJSWrapper;		
	}

    // return a full calendarItem instance with all properties..
	@JavascriptInterface
	@SuppressLint("DefaultLocale") 
	public CalendarItem getCalendarItem(Cursor cursor1,String ss,String string)
	{
		// Reads the cursor's current row into a new CalendarItem without moving the cursor. ss is
		// used as the event id in the reminder lookup, and a non-numeric ss makes parseInt throw
		// NumberFormatException.
		Cursor calendarRemiderCursor;
	    Uri uri = Uri.parse(calanderRemiderURL);
	    ContentResolver cr = Dummy.context.getContentResolver();
	    // t ends as the minutes of the last reminder row with method 1 or 0, or 0 when there is
	    // none. Reminders of 10 and then 30 leave t = 30.
	    int t=0;
	    	calendarRemiderCursor = cr.query(uri, null, String.format("event_id=%d AND (method=1 OR method=0)",
	                Integer.parseInt(ss)), null, null);
	    	while (calendarRemiderCursor.moveToNext()) {
	            int minutes = calendarRemiderCursor.getInt(calendarRemiderCursor.getColumnIndex("minutes"));
	            t = minutes;
	    	}
	    	calendarRemiderCursor.close();
	    CalendarItem value = new CalendarItem();
	    String id = String.valueOf(cursor1.getLong(cursor1.getColumnIndex(Events._ID)));
	    value.setCalendarItemId(id);
	   int ststart =  cursor1.getColumnIndex("dtstart");
	    value.setEventStartTime(cursor1.getLong(ststart));
	    value.setEventEndTime(cursor1.getLong(cursor1.getColumnIndex("dtend")));
	    value.setEventName(cursor1.getString(cursor1.getColumnIndex(Events.TITLE)));
	    value.setEventNotes(cursor1.getString(cursor1.getColumnIndex(Events.DESCRIPTION)));
	    String tmp = cursor1.getString(cursor1.getColumnIndex(Events.RRULE));
	    Logger.info(TAG, "tmp = "+tmp);
	    // The stored RRULE text is converted back to the script-side recurrence name.
	    value.setEventRecurrence(EventRecurrenceTypes.RFC24452RecurrenceTypes(tmp));
	    value.setAlarmed(cursor1.getInt(cursor1.getColumnIndex(Events.HAS_ALARM)) == 1);
	    // The alarm date is derived rather than stored: it is the start minus t minutes. A 09:00
	    // start with t = 15 gives 08:45, because Date.setMinutes accepts a negative value and
	    // borrows from the hour. With no reminder, t is 0 and the alarm date equals the start.
	    Date eventStartTime = new Date(cursor1.getLong(ststart));
	    //Alter Time by Minutes
	    eventStartTime.setMinutes(eventStartTime.getMinutes() - t);

	    value.setAlarmDate(eventStartTime.getTime());

	    return value;
	}
	
	/**
	 * Returns the same millisecond value as dt.getTime(), passed through a Calendar. A null Date
	 * throws.
	 */
	@JavascriptInterface
	public static long getMillis(Date dt) {
		Calendar c = Calendar.getInstance();
		c.setTime(dt);
	    return c.getTimeInMillis();
	}

	/**
	 * Same test as isNumeric. deleteCalendarItem calls this spelling.
	 */
	@JavascriptInterface
	public boolean isNumberic(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

    // 转换日程重复规则，EventRecurrence是android重复规则，NOT_REPEAT等是日程
	@JavascriptInterface
	public String parseEventRecurrenceToEventRecurrenceType(int rR)
	{
		// Starts from "NOT_REPEAT". freq 4 maps to "DAILY", 5 to "WEEKLY_ON_DAY" and 6 to
		// "MONTHLY_ON_DAY", and any other value keeps the default. The repeatsOnEveryWeekDay and
		// repeatsMonthlyOnDayCount checks only pick a log line, and the last log line mentions
		// YEARLY for every input.
		String reccurenceRuleString = "NOT_REPEAT";
	    EventRecurrence evtrecur = new EventRecurrence(); 
	    evtrecur.freq = rR;
	    switch(evtrecur.freq){
	    case 4:
	    	Logger.info(TAG, "parseEventRecurrenceToEventRecurrenceType, DAILY");
			reccurenceRuleString = "DAILY";
	    	break;
	    case 5:
	    	if (evtrecur.repeatsOnEveryWeekDay()){
	    		Logger.info(TAG, "parseEventRecurrenceToEventRecurrenceType, EVERY_WEEKDAY");
	    	}
	    	Logger.info(TAG, "parseEventRecurrenceToEventRecurrenceType, WEEKLY_ON_DAY");
			reccurenceRuleString = "WEEKLY_ON_DAY";
	    	break;
	    case 6:
	    	if (evtrecur.repeatsMonthlyOnDayCount()){
	    		Logger.info(TAG, "parseEventRecurrenceToEventRecurrenceType, MONTHLY_ON_DAY_COUNT");
	    	}
	    	Logger.info(TAG, "parseEventRecurrenceToEventRecurrenceType, MONTHLY_ON_DAY");
			reccurenceRuleString = "MONTHLY_ON_DAY";
			break;
	    default:
	    	break;
	    }
	    Logger.info(TAG, "parseEventRecurrenceToEventRecurrenceType, YEARLY");
		return reccurenceRuleString;
	}
	
    // 转换日程重复规则，EventRecurrence是android重复规则，NOT_REPEAT等是日程
	@JavascriptInterface
	private String parseEventRecurrenceToEventRecurrenceType(String eventRecurrence)
	{
		// Parses the rule text and then maps freq as the int overload does, except that freq 6
		// only logs here, so the result stays "NOT_REPEAT".
		String reccurenceRuleString = "NOT_REPEAT";
		Logger.info(TAG, "parseEventRecurrenceToEventRecurrenceType, eventRecurrence=" + eventRecurrence);
	    EventRecurrence evtrecur = new EventRecurrence();
	    evtrecur.parse(eventRecurrence);
	    switch(evtrecur.freq){
	    case 4:
	    	Logger.info(TAG, "parseEventRecurrenceToEventRecurrenceType, DAILY");
			reccurenceRuleString = "DAILY";
	    	break;
	    case 5:
	    	if (evtrecur.repeatsOnEveryWeekDay()){
	    		Logger.info(TAG, "parseEventRecurrenceToEventRecurrenceType, EVERY_WEEKDAY");
	    	}
	    	Logger.info(TAG, "parseEventRecurrenceToEventRecurrenceType, WEEKLY_ON_DAY");
			reccurenceRuleString = "WEEKLY_ON_DAY";
	    	break;
	    case 6:
	    	if (evtrecur.repeatsMonthlyOnDayCount()){
	    		Logger.info(TAG, "parseEventRecurrenceToEventRecurrenceType, MONTHLY_ON_DAY_COUNT");
	    	}
	    	Logger.info(TAG, "parseEventRecurrenceToEventRecurrenceType, MONTHLY_ON_DAY");
			break;
	    default:
	    	break;
	    }
	    Logger.info(TAG, "parseEventRecurrenceToEventRecurrenceType, YEARLY");
		return reccurenceRuleString;
	}
    
    // 添加任务
    String addTaskItem(TaskItem taskItem)
    {
    	// The four task methods are package-private and do no work: add and list return null, and
    	// delete and update return true.
    	return null;
    }
    
    // 删除任务
    Boolean deleteTaskItem(String taskId)
    {
    	return true;
    }
    
    Array getTaskList()
    {
    	return null;
    }
    
    Boolean updateTaskItem(TaskItem taskItem)
    {
    	return true;
    }
    
    @JavascriptInterface
    public static void removeDuplicate(ArrayList list){
    	// Duplicates are removed by equals and hashCode through a HashSet, so the list then
    	// follows the set's iteration order rather than its original order. [b, a, b] becomes a
    	// and b in either order.
    	HashSet h   =   new   HashSet(list);
    	list.clear();
    	list.addAll(h);
    }
    
    @JavascriptInterface
    public void writelog(String logs){
    	// Passes page log text to Logger under the tag "PIM" and drops null.
    	if(logs != null)
    	{
    		Logger.log("PIM", logs);
    	}
    }

    /**
     * A Thread subclass whose constructors store none of their arguments and which does not
     * override run, so starting it runs Thread's default run, which does nothing.
     */
    class findCalendarItemsThread extends Thread
    {
        findCalendarItemsThread()
        {
        }

        findCalendarItemsThread(String eventId, double startTime, double endTime, String title, double alarm,
                String body, String gps, String repeat, double alarmed, double maxResultNumber, double beginIndex)
        {
        }
    }
}
