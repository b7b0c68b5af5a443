/*
 * Holds one calendar event's fields (title, notes, recurrence rule, start/end, alarm flag and
 * alarm time) for JavaScript callers, and writes them to the Android calendar provider. The fields
 * are filled through the setters or through setAttribute. The update() method then pushes them to
 * the event row named by calendarItemId. It then syncs the event's hasAlarm column and reminder
 * rows from the alarm flag and alarm time. The instance must be built with a Context, and
 * calendarItemId must be set, before update() is called.
 */
package com.BriraRio.neuapps.API.Widget.PIM;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.book.utils.Logger;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CalendarItem {
		/**
		 * Column names of the provider's events table, in the order given by the index comments.
		 */
		public static final String[] EVENT_PROJECTION = new String[] {
	        "_id",                           // 0
	        "title",                         // 1
	        "description",                   // 2
	        "eventLocation",                 // 3
	        "allDay",                        // 4
	        "hasAlarm",                      // 5
	        "calendar_id",                   // 6
	        "dtstart",                       // 7
	        "duration",                      // 8
	        "eventTimezone",                 // 9
	        "rrule",                         // 10
	        "_sync_id",                      // 11
	        "transparency",                  // 12
	        "visibility",                    // 13
	        "dtend"
	    };
		private static String TAG = "CalendarItemJS";
		/**
		 * Kept as the text "true" or "false" once set; it stays null until a setter runs, and
		 * getAlarmedb() reads null as false.
		 */
		String alarmed = null;
		String calendarItemId = null;
		String eventName = null;
		String eventNotes = null;
		String eventRecurrence = null;
		/**
		 * Epoch zero marks "not set"; for alarmDate, update() tests for exactly this value to
		 * decide whether to add a reminder.
		 */
		Date eventStartTime = new Date(0);
		Date eventEndTime = new Date(0);
		Date alarmDate = new Date(0);
		public static final String[] REMINDERS_PROJECTION = new String[] {
			"_id",                           // 0
	        "minutes"
	    };

		/**
		 * Stays null when the no-argument constructor is used; update() needs it to reach the
		 * content resolver.
		 */
		private Context _context = null;

		public CalendarItem() {
		}

		public CalendarItem(Context context) {		
			this._context = context;
		}
		@JavascriptInterface
		public void setAlarmDate(String dalarmDate) {
			Logger.debug(TAG, " setAlarmDate   "+dalarmDate);
			// Parsed with the Date(String) constructor, which throws IllegalArgumentException on
			// text it cannot parse.
			this.alarmDate = new Date(dalarmDate);
		}
		
		@JavascriptInterface
		public void setAlarmDateL(long dalarmDate) {
			Logger.debug(TAG, " setAlarmDate3   "+dalarmDate);
			this.alarmDate = new Date(dalarmDate);
		}
		@JavascriptInterface
		public void setAlarmDate(long dalarmDate) {
			Logger.debug(TAG, " setAlarmDate2   "+dalarmDate);
			this.alarmDate = new Date(dalarmDate);
		}

		@JavascriptInterface
		public void setAlarmed(boolean alarmed) {
			Logger.debug(TAG, " setAlarmed1   "+alarmed);
			this.alarmed = "" + alarmed;
		}
		@JavascriptInterface
		public void setAlarmed(String string) {
			Logger.debug(TAG, " setAlarmed2   "+string);
			// Boolean.valueOf yields true only for "true" in any letter case; "yes", "1" or null
			// all store "false".
			this.alarmed = ""+Boolean.valueOf(string).booleanValue();
		}
		@JavascriptInterface
		public void setAlarmedS(String string) {
			Logger.debug(TAG, " setAlarmed2   "+string);
			this.alarmed = ""+Boolean.valueOf(string).booleanValue();
		}
		

		@JavascriptInterface
		public void setCalendarItemId(String calendarItemId) {
			this.calendarItemId = calendarItemId;
		}
		@JavascriptInterface
		public void setEventEndTime(String deventEndTime) {
			Logger.debug(TAG, " setEventEndTime1   "+deventEndTime);
			this.eventEndTime = new Date(deventEndTime);
		}
		@JavascriptInterface
		public void setEventEndTime(long deventEndTime) {
			Logger.debug(TAG, " setEventEndTime2   "+deventEndTime);
			this.eventEndTime = new Date(deventEndTime);
		}
		@JavascriptInterface
		public void setEventEndTimeL(long deventEndTime) {
			Logger.debug(TAG, " setEventEndTime3   "+deventEndTime);
			this.eventEndTime = new Date(deventEndTime);
		}
		

		@JavascriptInterface
		public void setEventName(String eventName) {
			this.eventName = eventName;
		}
		@JavascriptInterface
		public void setEventNotes(String eventNotes) {
			this.eventNotes = eventNotes;
		}

		@JavascriptInterface
		public void setEventRecurrence(String eventRecurrence) {
			this.eventRecurrence = eventRecurrence;
		}

		@JavascriptInterface
		public void setEventStartTime(String deventStartTime) {
			this.eventStartTime = new Date(deventStartTime);
		}
		@JavascriptInterface
		public void setEventStartTime(long deventStartTime) {
			this.eventStartTime = new Date(deventStartTime);
		}
		@JavascriptInterface
		public void setEventStartTimeL(long deventStartTime) {
			Logger.debug(TAG, " setEventStartTimeL   "+deventStartTime);
			this.eventStartTime = new Date(deventStartTime);
		}
		
		
		@JavascriptInterface
		public Date getAlarmDate() {
			return alarmDate;
		}
		@JavascriptInterface
		public String getAlarmed() {
			Logger.debug(TAG, " getAlarmed   "+alarmed);
			return alarmed;
		}
		@JavascriptInterface
		public boolean getAlarmedb(){
			// Null or any text other than "true" (ignoring case) gives false.
			return Boolean.valueOf(this.alarmed);
					
		}
		@JavascriptInterface
		public String getCalendarItemId() {
			return calendarItemId;
		}

		@JavascriptInterface
		public Date getEventEndTime() {
			return eventEndTime;
		}

		@JavascriptInterface
		public String getEventName() {
			return eventName;
		}

		@JavascriptInterface
		public String getEventNotes() {
			return eventNotes;
		}
		@JavascriptInterface
		public String getEventRecurrence() {
			return eventRecurrence;
		}
		@JavascriptInterface
		public Date getEventStartTime() {
			return eventStartTime;
		}
		
		@JavascriptInterface
		public void setAttribute(String attribute, Object value) {
			Logger.debug(TAG, attribute+"    "+value);
			// A null name or value leaves every field unchanged.
			if (attribute == null || value==null ) {
				return;
			}
			if(attribute.equalsIgnoreCase("alarmDate")){
				// Each value is cast to String, so a non-String value throws ClassCastException
				// instead of being converted.
				this.setAlarmDate((String)(value));
			}
			else if (attribute.equalsIgnoreCase("alarmed")) {
				this.setAlarmed((String)(value));
			}else if (attribute.equalsIgnoreCase("calendarItemId")) {
				this.setCalendarItemId((String)(value));
			}else if (attribute.equalsIgnoreCase("eventEndTime")) {
				this.setEventEndTime((String)(value));
			}else if (attribute.equalsIgnoreCase("eventName")) {
				this.setEventName((String)(value));
			}else if (attribute.equalsIgnoreCase("eventNotes")) {
				this.setEventNotes((String)(value));
			}else if (attribute.equalsIgnoreCase("eventRecurrence")) {
				this.setEventRecurrence((String)(value));
			}else if (attribute.equalsIgnoreCase("eventStartTime")) {
				this.setEventStartTime((String)(value));
			}

		}
		@JavascriptInterface
		public void update(double calendarIID, boolean hasAlarm, String discription, double dtionDate, String eventLocation, String eventRecurrence, String title, double dtend) {
		}
		
		@JavascriptInterface
		public void update(){
			// Writes the event columns first, then clears reminders if the alarm is off, then sets
			// hasAlarm, and finally adds one reminder when an alarm time is set.
			Uri CALENDAR_URI = Uri.parse("content://com.android.calendar/events");
			Uri REMINDERS_URI = Uri.parse("content://com.android.calendar/reminders");
			ContentResolver cr5=this._context.getContentResolver();
			ContentValues cv=new ContentValues(); 
			cv.put("dtstart", eventStartTime.getTime());
			cv.put("dtend", eventEndTime.getTime());
			cv.put("title",eventName);
			cv.put("description", eventNotes);
			cv.put("rrule", eventRecurrence);
			// The item id is appended as the row path segment; it must also be numeric, because
			// Long.valueOf parses it when a reminder is inserted.
			Uri testUri=Uri.withAppendedPath(CALENDAR_URI, this.getCalendarItemId());
			cr5.update(testUri,cv,null, null);
			Logger.info(TAG, "dalarmDate == 0, delete reminder");
			
			// Reminders are removed only when the alarm flag is false; with the flag true,
			// existing reminders stay and a new one may be added alongside them.
			if(this.getAlarmedb() == false){
				cr5.delete(REMINDERS_URI, "event_id=?", new String[]{this.getCalendarItemId()});
			}
			
			
			// Clearing stops the second update from rewriting the event columns already saved.
			cv.clear();

			if (testUri!=null){
				cv.put("hasAlarm", this.getAlarmedb() ? 1 : 0);//update the event table
				cr5.update(testUri, cv, null, null);// update Event Table
				// This check uses only the alarm time, not the flag, so a reminder is inserted
				// whenever alarmDate differs from epoch zero.
				if (this.alarmDate.getTime()!=0){
					cv.clear();
					// Lead time before the start, truncated to whole minutes: start 10:00 and
					// alarm 9:45 give 900000 ms, which is 15; an alarm after the start gives a
					// negative count.
					cv.put("minutes", TimeUnit.MILLISECONDS.toMinutes(this.eventStartTime.getTime() - this.alarmDate.getTime()));
					cv.put("method", 1);
					cv.put("event_id", Long.valueOf(this.getCalendarItemId()));
					cr5.insert(REMINDERS_URI, cv);
				}	
			}
		}
}
