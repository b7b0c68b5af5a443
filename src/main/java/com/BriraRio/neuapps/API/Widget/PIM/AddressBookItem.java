/*
 * Exposes one contact record to script running in a WebView through @JavascriptInterface methods,
 * holding nine string fields that script reads and writes either through per-field accessors or by
 * attribute name. update() writes those fields back into the legacy Contacts provider: the name
 * into People, title and company into Organizations, three phone rows chosen by type, and e-mail
 * and postal rows in ContactMethods, each through updateOrInsert. Group names are read from and
 * written to GroupMembership rows keyed on addressBookItemId. getAddressGroupNames and
 * getAvailableAttributes both refill the shared arrayList, which onCallRecordsFound1 then hands
 * out as an array wrapper, so that wrapper reflects whichever of the two ran last. Every provider
 * call goes through the Context given to the constructor.
 */
package com.BriraRio.neuapps.API.Widget.PIM;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.webkit.JavascriptInterface;

import com.book.neuapps.API.common.Dummy;
import com.book.neuapps.API.common.JavaArrayJSWrapper;
import com.book.utils.Logger;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressBookItem {
		/**
		 * Column lists for the provider queries below; they are filled only by the Context
		 * constructor, so on an instance built with the no-arg constructor they stay null.
		 */
		String[] methodProjection;
		String[] peopleProjection;
		String[] phonesProjection;
		String[] OrganizationProjection;
		String[] groupProjection;
		String[] groupMembershipProjection;
		/**
		 * Shared result buffer, created lazily and cleared in place by getAddressGroupNames and
		 * getAvailableAttributes, so a list returned earlier by either method changes when the
		 * other one runs on this instance.
		 */
		ArrayList<String> arrayList = null;
		private Context _context = null;// not public
		/**
		 * Process-wide instance handed out by generateInstance and getDefault; whichever of them
		 * runs first decides which Context it is bound to.
		 */
		private static AddressBookItem instance = null;// not public
		private static String TAG = "AddressBookItem";
		public String address = null;
		public String addressBookItemId = null;
		public String company = null;
		public String eMail = null;
		public String fullName = null;
		public String homePhone = null;
		public String mobilePhone = null;
		public String title = null;
		public String workPhone = null;

		/**
		 * Flag kept for callers through its accessors only; nothing in this class reads it.
		 */
		private boolean toRemove = false;
		

		public boolean isToRemove() {
			return toRemove;
		}

		public void setToRemove(boolean toRemove) {
			this.toRemove = toRemove;
		}

		//define static variable as extern port of this class
		@JavascriptInterface
		public static AddressBookItem generateInstance(Context context){
			Logger.debug(TAG, "generateInstance");
			// Only the first call builds the instance, so a later call with a different Context
			// still gets the instance bound to the first Context.
			if(instance == null){
				instance = new AddressBookItem(context);
			}
			return instance;
		}
		@JavascriptInterface
		public static AddressBookItem getDefault(){
			Logger.debug(TAG,"getDefault");
			// Falls back to the static context held by Dummy when no instance exists yet; after
			// that it returns the same object as generateInstance.
			if(instance==null){
				instance=new AddressBookItem(Dummy.context);
			}
			return instance;
		}

		/**
		 * Fields start as empty strings rather than null, so getAvailableAttributes returns all
		 * nine entries; _context and the projections stay null, so the provider methods need an
		 * instance from the Context constructor.
		 */
		public AddressBookItem() {
			this.address = "";
			this.addressBookItemId = "";
			this.company = "";
			this.eMail = "";
			this.fullName = "";
			this.homePhone = "";
			this.mobilePhone = "";
			this.title = "";
			this.workPhone = "";
			this.toRemove = false;
			
		}

		/* Construction */
		public AddressBookItem(Context context) {
			// Unlike the no-arg constructor, the nine data fields stay null here, so
			// getAvailableAttributes skips each one until it has been set.
			Logger.debug(TAG, "AddressBookItem");
			this.methodProjection = new String[] { Contacts.ContactMethods._ID,
					Contacts.ContactMethods.DATA, Contacts.ContactMethods.TYPE,
					Contacts.ContactMethods.KIND, Contacts.ContactMethods.ISPRIMARY };

			this.peopleProjection = new String[] { Contacts.People._ID,
					Contacts.People.NAME, Contacts.People.NOTES };
			
			this.phonesProjection = new String[] { Contacts.Phones._ID,
					Contacts.Phones.LABEL, Contacts.Phones.TYPE,
					Contacts.Phones.NUMBER, Contacts.Phones.NUMBER_KEY };
		
			this.OrganizationProjection = new String[] { Contacts.Organizations._ID, 
					Contacts.Organizations.LABEL, Contacts.Organizations.TYPE,
					Contacts.Organizations.TITLE, Contacts.Organizations.COMPANY };
			
			// getAddressGroupNames looks up the name column of these rows and setAddressGroupNames
			// looks up the _id column, both by column index lookup.
			this.groupProjection = new String[] {  "_id", "name" };
			this.groupMembershipProjection = new String[] {  Contacts.GroupMembership._ID,
					Contacts.GroupMembership.GROUP_ID,
					Contacts.GroupMembership.PERSON_ID };
			this._context = context;
		}

		/* Methods */
		
		@JavascriptInterface
		public JavaArrayJSWrapper onCallRecordsFound1() {
			
			// Copies the buffer into a new array at call time; an empty array is returned when
			// neither filling method has run yet.
			return new JavaArrayJSWrapper(arrayList == null ? new Object[0] : arrayList.toArray());
		}
		
		@JavascriptInterface
		public ArrayList<String> getAddressGroupNames() {		
			// Reuses the one buffer instead of returning a fresh list per call.
			if (arrayList == null) {
				arrayList = new ArrayList<String>();
			}
			else {
				arrayList.clear();
			}
			Logger.info(TAG, "getAddressGroupNames");
			Logger.info(TAG,"getAvailableAddressGroupNames begin");
			// get information from contact db
			Logger.info(TAG,"getAddressGroupNames-userid = "+ addressBookItemId);
			
			Uri tableUri;
			tableUri=Contacts.GroupMembership.CONTENT_URI;
			// LIKE with the id as a bound argument; an id containing % or _ is matched as a
			// pattern. A null id is passed through String.valueOf(Object) and becomes the text
			// "null".
			String selection="person._id like ?";					
			Cursor cursor_groupmembership=_context.getContentResolver().query(tableUri, /*Projection:*/ groupMembershipProjection, /*where:*/ selection, /*selection:*/ new String[]{String.valueOf(addressBookItemId)}, /*sort:*/ null);
			// No provider result or no membership rows returns the buffer just cleared, so the
			// caller sees an empty list.
			if (cursor_groupmembership == null || cursor_groupmembership.getCount() == 0) {
				Logger.info(TAG,"getAddressGroupNames-cursor_groupmembership==null");
				return arrayList;
			} else {
				ContentResolver cr = _context.getContentResolver();
				cursor_groupmembership.moveToFirst();
				// For each membership row, the group id is looked up in Groups; only groups whose
				// system_id is null contribute a name, so other memberships add nothing.
				do {
					String groupid = cursor_groupmembership.getString(cursor_groupmembership.getColumnIndex("group_id"));	  
					
					Uri tableUri1=Contacts.Groups.CONTENT_URI;		
					String selection1="system_id is null and _id like '"+groupid+"'";					
					Cursor cursorOfGroup=cr.query(tableUri1, groupProjection, /*where:*/ selection1, /*selection:*/ null, /*sort:*/ null);
					if(cursorOfGroup==null || cursorOfGroup.getCount()==0)
					{
						Logger.info(TAG,"getAddressGroupNames-cursorOfGroup is not found , groupid="+groupid);
					}
					else {
						Logger.info(TAG,"getAddressGroupNames-cursorOfGroup is found , groupid="+groupid);
						cursorOfGroup.moveToFirst();
						// Each matching group row adds its name, so a person listed twice in the
						// same group gets that name twice in the result.
						do {
							int g=cursorOfGroup.getColumnIndex(Contacts.Groups.NAME);
							arrayList.add(cursorOfGroup.getString(g));
							Logger.info(TAG,"getAddressGroupNames-groupname = "+ cursorOfGroup.getString(g));
						} while(cursorOfGroup.moveToNext());
						cursorOfGroup.close();
					}
					
				} while (cursor_groupmembership.moveToNext());
				cursor_groupmembership.close();	
				Logger.info(TAG,"getAddressGroupNames-la.size()="+arrayList.size());
				Logger.info(TAG,"getAddressGroupNames end");
				return arrayList;
			}				
		}
		
		@JavascriptInterface
		public void exportAsVCard (ArrayList records) {
			   		
			Logger.info(TAG,"exportAsVCard  "+records.size());			
			
		}
		
		
		@JavascriptInterface
		public void setAddressGroupNames(String[] groups) {		
			Logger.info(TAG,"setAddressGroupNames");
			Logger.info(TAG,"setAddressGroupNames-createAddressBookGroup begin");
			Logger.info(TAG,"setAddressGroupNames-userid="+this.addressBookItemId);
			// A null or empty array writes nothing and only logs; the id check below only adds a
			// log line.
			if (groups == null || groups.length == 0) {
				Logger.info(TAG,"setAddressGroupNames-ArrayOfGroup is null");	
				if(addressBookItemId==null||addressBookItemId.equals(""))
				{
					Logger.info(TAG,"setAddressGroupNames-addressBookItemId is null");
				}
				return;
			}else {
				ContentResolver cr = _context.getContentResolver();			
				ContentResolver mContentResolver = _context.getContentResolver();
				// Each name is looked up among groups whose system_id is null, and one membership
				// row is inserted per matching group; an unmatched name is logged and skipped. No
				// existing membership is looked for or removed, so each call issues another
				// insert.
				for(int i=0;i<groups.length;i++)
				{
					Uri tableUri;
					//insert group_membership
					tableUri=Contacts.Groups.CONTENT_URI;					
					// Because LIKE is used, a name containing % or _ can match several groups, and
					// each match gets its own membership row.
					String selection="system_id is null and name like ?";					
					Cursor cursorOfGroup=cr.query(tableUri, groupProjection, /*where:*/ selection, /*selection:*/ new String[]{String.valueOf(groups[i])}, /*sort:*/ null);
					if(cursorOfGroup==null || cursorOfGroup.getCount()==0)
					{
						Logger.info(TAG,"setAddressGroupNames-group "+groups[i]+" is not found");
					}
					else {
						cursorOfGroup.moveToFirst();
						do {
							int g=cursorOfGroup.getColumnIndex(Contacts.Groups._ID);						
							String groupiname=cursorOfGroup.getString(g);							
							Logger.info(TAG,"createAddressBookGroup-groupiname="+groupiname);
							tableUri=Contacts.GroupMembership.CONTENT_URI;
							ContentValues contentValues_group_membership = new ContentValues();
							contentValues_group_membership.put(Contacts.GroupMembership.GROUP_ID,groupiname);
							// The person id is read from addressBookItemId at call time, so it
							// must be set, for example via setAttributeValue("addressBookItemId",
							// id), before this method runs.
							contentValues_group_membership.put(Contacts.GroupMembership.PERSON_ID, this.getaddressBookItemId());
							mContentResolver.insert(tableUri, contentValues_group_membership);
							contentValues_group_membership .clear();
						
						} while (cursorOfGroup.moveToNext());
						cursorOfGroup.close();						
					}
				}				
			}			
			Logger.info(TAG,"setAddressGroupNames end");
		}
		
		/**
		 * 
		 * @return 		the values of the attributes that are set:
		 * 				address, addressBookItemId, company, eMail, fullName,
		 * 				homePhone, mobilePhone, title, workPhone
		 */
		@JavascriptInterface
		public ArrayList<String> getAvailableAttributes() {
			if (arrayList == null) {
				arrayList = new ArrayList<String>();
			}
			else {
				arrayList.clear();
			}
			
			// Adds values, not attribute names, in this fixed order, skipping nulls, so positions
			// shift. Example: on a Context-built instance with only fullName "Ann" and title "Dr"
			// set, the result is ["Ann", "Dr"].
			if(this.address != null)
				arrayList.add(this.getaddress());
			if(this.addressBookItemId != null)
				arrayList.add(this.getaddressBookItemId());
			if(this.company != null)
				arrayList.add(this.getcompany());
			if(this.eMail != null)
				arrayList.add(this.geteMail());
			if(this.fullName != null)
				arrayList.add(this.getfullName());
			if(this.homePhone != null)
				arrayList.add(this.gethomePhone());
			if(this.mobilePhone != null)
				arrayList.add(this.getmobilePhone());
			if(this.title != null)
				arrayList.add(this.gettitle());
			if(this.workPhone != null)
				arrayList.add(this.getworkPhone());
			
			return arrayList;
				
		}
		
		@JavascriptInterface
		public String getAttributeValue(String attribute) {
			// Starts as null, so an unknown, null or empty attribute name returns null. Matching
			// ignores case, so "EMAIL" reads eMail.
			String returnString = new String();
			returnString = null;
			if(attribute == null || attribute.length()==0)
			{
				Logger.info(TAG, "getAttributeValue-attribute == null");
			}
			// The names tested are all distinct, so at most one branch assigns the result.
			if(attribute != null && attribute.length()!=0)
			{
				if(attribute.equalsIgnoreCase("address"))
					returnString = this.getaddress();
				if(attribute.equalsIgnoreCase("addressBookItemId"))
					returnString = this.getaddressBookItemId();
				if(attribute.equalsIgnoreCase("company"))
					returnString = this.getcompany();
				if(attribute.equalsIgnoreCase("eMail"))
					returnString = this.geteMail();
				if(attribute.equalsIgnoreCase("fullName"))
					returnString = this.getfullName();
				if(attribute.equalsIgnoreCase("homePhone"))
					returnString = this.gethomePhone();
				if(attribute.equalsIgnoreCase("mobilePhone"))
					returnString = this.getmobilePhone();
				if(attribute.equalsIgnoreCase("title"))
					returnString = this.gettitle();
				if(attribute.equalsIgnoreCase("workPhone"))
					returnString = this.getworkPhone();
			}
			Logger.info(TAG, attribute+" = "+returnString);
			return returnString;
			
		}
		@JavascriptInterface
		public void setAttributeValue(String attribute, String value) {
			if(attribute == null || attribute.length()==0)
			{
				Logger.info(TAG, "getAttributeValue-attribute == null");
			}
			if(true){
				// Returns before any equalsIgnoreCase call, so a null attribute never reaches the
				// comparisons; an unknown name falls through all of them and changes nothing.
				if(attribute == null || attribute.length()==0)
				{
					return ;
				}
			}
			// The value is stored as given, so passing null clears the field; update() then writes
			// that null, or "Unnamed" for fullName.
			if(attribute.equalsIgnoreCase("address"))
				this.setaddress(value);
			if(attribute.equalsIgnoreCase("addressBookItemId"))
				this.setAddressBookItemId(value);
			if(attribute.equalsIgnoreCase("company"))
				this.setcompany(value);
			if(attribute.equalsIgnoreCase("eMail"))
				this.seteMail(value);
			if(attribute.equalsIgnoreCase("fullName"))
				this.setfullName(value);
			if(attribute.equalsIgnoreCase("homePhone"))
				this.sethomePhone(value);
			if(attribute.equalsIgnoreCase("mobilePhone"))
				this.setmobilePhone(value);
			if(attribute.equalsIgnoreCase("title"))
				this.settitle(value);
			if(attribute.equalsIgnoreCase("workPhone"))
				this.setworkPhone(value);
			
		}
		

		/* getters/setters */
		@JavascriptInterface
		public String getaddress() {
			return address;
		}
		@JavascriptInterface
		public String getaddressBookItemId() {
			return addressBookItemId;
		}
		@JavascriptInterface
		public String getcompany() {
			return company;
		}
		@JavascriptInterface
		public String geteMail() {
			return eMail;
		}
		@JavascriptInterface
		public String getfullName() {
			return fullName;
		}

		@JavascriptInterface
		public String gethomePhone() {
			return homePhone;
		}
		@JavascriptInterface
		public String getmobilePhone() {
			return mobilePhone;
		}
		@JavascriptInterface
		public String gettitle() {
			return title;
		}
		@JavascriptInterface
		public String getworkPhone() {
			return workPhone;
		}
		@JavascriptInterface
		public void setaddress(String address) {
			this.address = address;
		}
		@JavascriptInterface
		public void setcompany(String company) {
			this.company = company;
		}

		@JavascriptInterface
		public void seteMail(String eMail) {
			this.eMail = eMail;
		}

		@JavascriptInterface
		public void setfullName(String fullName) {
			this.fullName = fullName;
		}

		@JavascriptInterface
		public void sethomePhone(String homePhone) {
			this.homePhone = homePhone;	
		}

		@JavascriptInterface
		public void setmobilePhone(String mobilePhone) {
			this.mobilePhone = mobilePhone;
		}

		@JavascriptInterface
		public void settitle(String title) {
			this.title = title;
		}

		@JavascriptInterface
		public void setworkPhone(String workPhone) {
			this.workPhone = workPhone;
		}

		@JavascriptInterface
		public void setAddressBookItemId(String addressBookItemId) {
			this.addressBookItemId = addressBookItemId;
		}
		
		
		/* method to check if a String is composed of all numbers*/
		
		@JavascriptInterface
		public  boolean isNumberic(String str){
		// Matches digits only. Because of *, the empty string matches: "123" gives true, "12a"
		// gives false, "" gives true. A null argument makes Pattern.matcher throw
		// NullPointerException.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if( !isNum.matches()){
			return false;
		}
		return true;
		}
		
		/**
		 * If the cursor has a row, updates rowsUri/<column 0 of the first row>, which is _id in
		 * every projection passed here, so only that first matching row changes; otherwise inserts
		 * at insertUri. The cursor is closed on both paths.
		 */
		private void updateOrInsert(ContentResolver cr, Cursor cursor, Uri rowsUri, Uri insertUri, ContentValues values) {
			if (cursor != null && cursor.moveToFirst()) {
				cr.update(Uri.withAppendedPath(rowsUri, cursor.getString(0)), values, null, null);
			} else {
				cr.insert(insertUri, values);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		
		@JavascriptInterface
		public void update(){
			Logger.info(TAG, "update");
			Logger.info(TAG,"update begin");
			Logger.info(TAG,"address="+address);
			Logger.info(TAG,"addressBookItemId="+addressBookItemId);
			Logger.info(TAG,"company="+company);
			Logger.info(TAG,"eMail="+eMail);
			Logger.info(TAG,"fullName="+fullName);
			Logger.info(TAG,"homePhone="+homePhone);
			Logger.info(TAG,"mobilePhone="+mobilePhone);
			Logger.info(TAG,"title="+title);
			Logger.info(TAG,"workPhone="+workPhone);
			
			// non-numeric ids are ignored
			if(addressBookItemId==null || addressBookItemId.isEmpty() || isNumberic(addressBookItemId))
			{
			if(addressBookItemId!=null && !addressBookItemId.isEmpty())
			{			
				ContentValues values=new ContentValues(); 
				ContentResolver cr=_context.getContentResolver();
				//update table people 
				Uri tableUri = Uri.withAppendedPath(
						Contacts.People.CONTENT_URI, addressBookItemId);
				// A null fullName is replaced in the field itself, so later getters also return
				// "Unnamed".
				if(fullName==null)
				{
					fullName="Unnamed";
				}
				// The People row is only updated and never inserted here, so the id must name an
				// existing person for the name to be stored.
				values.put(Contacts.People.NAME, fullName);
				cr.update(tableUri, values, null, null);
				values.clear();
				//update table organizations 
				ContentResolver cr2=_context.getContentResolver();
				ContentValues contentValues_organizations=new ContentValues(); 
				String j=this.addressBookItemId;
				Uri tableUriOrg=Contacts.Organizations.CONTENT_URI;
				// Finds this person's organization rows; updateOrInsert then rewrites the first
				// one or inserts a row carrying PERSON_ID.
				Cursor cursor4=cr2.query(tableUriOrg, OrganizationProjection, 
						"person._id like"+" '" +j+"'", null, null);			
				Logger.info(TAG,"Organizations,cursor!=null");
				cursor4.moveToFirst();
				contentValues_organizations.put(Contacts.Organizations.TYPE, 1);
				contentValues_organizations.put(Contacts.Organizations.PERSON_ID, j);
				contentValues_organizations.put(Contacts.Organizations.TITLE, this.title);
				contentValues_organizations.put(Contacts.Organizations.COMPANY, this.company);
				updateOrInsert(cr2, cursor4, tableUriOrg, tableUriOrg, contentValues_organizations);
				contentValues_organizations.clear();
				
				//update table phones(home)
				ContentResolver cr3=_context.getContentResolver();
				ContentValues contentValues_home=new ContentValues(); 
				String[] str_home=new String[1];
				str_home[0]=this.addressBookItemId;
				Uri tableUri3=Contacts.Phones.CONTENT_URI;
				// The selection uses a literal type code while the values use
				// Contacts.Phones.TYPE_HOME; the two must stay the same code, or an existing row
				// is not found and a new one is inserted on every update. The same holds for the
				// mobile and work queries below.
				Cursor cursor_phonehome=cr3.query(tableUri3, phonesProjection, 
						"type like 1 and person._id like '"+ this.addressBookItemId +"'", null, null);

				Logger.info(TAG,"homePhone,cursor != null");
				cursor_phonehome.moveToFirst();
				contentValues_home.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_HOME);
				contentValues_home.put(Contacts.Phones.NUMBER, this.homePhone);					
				// Updates go to phones/<row id>, but inserts go to people/<id>/phones, so a new
				// phone row is created under this person.
				updateOrInsert(cr3, cursor_phonehome, tableUri3, Uri.withAppendedPath(tableUri, Contacts.People.Phones.CONTENT_DIRECTORY), contentValues_home);
				contentValues_home.clear();
				//update table phones(mobilephone)
				ContentResolver cr4=_context.getContentResolver();
				ContentValues contentValues_mobile=new ContentValues(); 
				Uri tableUri4=Contacts.Phones.CONTENT_URI;
				Cursor cursor_phonemobile=cr4.query(tableUri4, phonesProjection, 
						"type like 2 and person._id like '"+this.addressBookItemId+"'", null, null);

				Logger.info(TAG,"cursor of mobilePhone != null");
				cursor_phonemobile.moveToFirst();
				contentValues_mobile.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_MOBILE);
				// A null field is written as a null column value rather than skipped.
				contentValues_mobile.put(Contacts.Phones.NUMBER, this.mobilePhone);
				updateOrInsert(cr4, cursor_phonemobile, tableUri4, Uri.withAppendedPath(tableUri, Contacts.People.Phones.CONTENT_DIRECTORY), contentValues_mobile);
				contentValues_mobile.clear();
				//update table phones(workphone)
				ContentResolver cr5=_context.getContentResolver();
				ContentValues contentValues_work=new ContentValues(); 
				Uri tableUri5=Contacts.Phones.CONTENT_URI;
				Cursor cursor_phonework=cr5.query(tableUri5, phonesProjection, 
						"type like 3 and person._id like '"+ this.addressBookItemId+"'", null, null);

				Logger.info(TAG,"cursor of workPhone != null");
				cursor_phonework.moveToFirst();
				contentValues_work.put(Contacts.Phones.TYPE, Contacts.Phones.TYPE_WORK);
				contentValues_work.put(Contacts.Phones.NUMBER, this.workPhone);
				updateOrInsert(cr5, cursor_phonework, tableUri5, Uri.withAppendedPath(tableUri, Contacts.People.Phones.CONTENT_DIRECTORY), contentValues_work);
				contentValues_work.clear();
				//update the table contactmethods(eMail)
				ContentValues contentValues2=new ContentValues(); 
				ContentResolver cr_2=_context.getContentResolver();
				Uri tableUri2=Contacts.ContactMethods.CONTENT_URI;
				// Selects the person's e-mail contact method of work type; the values below set
				// the same kind and type so the next update finds this row again.
				String methodsktv = "kind like "+ android.provider.Contacts.KIND_EMAIL
		        +" and type like "+ android.provider.Contacts.ContactMethodsColumns.TYPE_WORK +" and person._id like '"+this.addressBookItemId+"'";
				Cursor cursor_email=cr_2.query(tableUri2, methodProjection, methodsktv, null, null);

				Logger.info(TAG,"eMail,cursor!=null");
				cursor_email.moveToFirst();
				contentValues2.put(Contacts.ContactMethods.KIND,Contacts.KIND_EMAIL);
				contentValues2.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethodsColumns.TYPE_WORK);
				contentValues2.put(Contacts.ContactMethods.DATA, this.eMail);
				// New rows are inserted under people/<id>/contact_methods, tying them to this
				// person.
				updateOrInsert(cr_2, cursor_email, tableUri2, Uri.withAppendedPath(tableUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY), contentValues2);
				contentValues2.clear();
				//update the table contactmethods(address)
				ContentValues contentValues3=new ContentValues(); 
				ContentResolver cr_3=_context.getContentResolver();
				Uri tableUri3_=Contacts.ContactMethods.CONTENT_URI;
				// Same pattern as the e-mail step, but for the postal kind, holding the address
				// field.
				String methodsktv2 = "kind like "+ android.provider.Contacts.KIND_POSTAL
		        +" and type like "+ android.provider.Contacts.ContactMethodsColumns.TYPE_WORK +" and person._id like '"+this.addressBookItemId+"'";
				Cursor cursor_address=cr_3.query(tableUri3_, methodProjection, methodsktv2, null, null);

				Logger.info(TAG,"address,cursor!=null");
				cursor_address.moveToFirst();
				contentValues3.put(Contacts.ContactMethods.KIND,Contacts.KIND_POSTAL);
				contentValues3.put(Contacts.ContactMethods.TYPE, Contacts.ContactMethodsColumns.TYPE_WORK);
				contentValues3.put(Contacts.ContactMethods.DATA, this.address);
				updateOrInsert(cr_3, cursor_address, tableUri3_, Uri.withAppendedPath(tableUri, Contacts.People.ContactMethods.CONTENT_DIRECTORY), contentValues3);
				contentValues3.clear();
				Logger.info(TAG,"update end");
			}
				else {
					Logger.info(TAG,"addressBookItemId is null");
				}				
			}
				
			}
}
