package com.BriraRio.neuapps.API.Widget.Messaging;

import android.webkit.JavascriptInterface;

import com.app.neuapps.API.JSBridge.ApiJsBridge;
import com.book.neuapps.API.common.Dummy;
import com.book.neuapps.API.common.JavaArrayJSWrapper;
import com.book.utils.Logger;

import java.util.ArrayList;

public class Messaging {

	/**
	 * Log tag used for every debug message in this class.
	 */
	private static final String TAG = "Messaging";

	SmsService mSmsService;
	MmsService mMmsService;
	EmailService mEmailService;
	/**
	 * Shared between getFolderNames, which fills it, and onCallRecordsFound1, which reads it.
	 */
	ArrayList arrayList=null;
	
	JavaArrayJSWrapper javajs=null;
	
	private ApiJsBridge m_oApiJsBridge = null;

	public Messaging(ApiJsBridge apiJsBridge) {

		m_oApiJsBridge=apiJsBridge;
		mSmsService = SmsService.getInstance(Dummy.context);
		mMmsService = MmsService.getInstance(Dummy.context);
		mEmailService = EmailService.getInstance(Dummy.context);
	}
	/**
	 * Returns the list left by the last getFolderNames call, so that call must come first; before
	 * it the field is still null.
	 */
	@JavascriptInterface
	public JavaArrayJSWrapper onCallRecordsFound1()
	{
	  	 return new JavaArrayJSWrapper(this.arrayList.toArray());
	}

	/**
	 * No singleton instance is provided.
	 * 
	 * @return always null
	 */
	@JavascriptInterface
	public static Messaging getInstance() {
		return null;
	}

	
	/**
	 * Copy a message to a specified folder in a different source
	 * 
	 * @param message
	 *            Message from which the data is copied
	 * @param folderName
	 *            Folder to which the input message will be copied
	 */
	@JavascriptInterface
	public void copyMessageToFolder(Message message, String folderName) {

		String messageType = message.getMessageType();

		// Each branch compares case-insensitively, so "SMS" and "sms" both match. An unknown type,
		// or a null one, matches no branch and nothing is copied.
		if ("sms".equalsIgnoreCase(messageType)) {
			mSmsService.copyToFolder(message, folderName);
		}

		if ("mms".equalsIgnoreCase(messageType)) {
			// The MMS service takes the folder first and the message second, the reverse of the
			// SMS service.
			mMmsService.copyToFolder(folderName, message);
		}

		if ("email".equalsIgnoreCase(messageType)) {

		}
	}

	/**
	 *  Create folder.
	 * 
	 * @param messageType
	 * @param folderName
	 */
	@JavascriptInterface
	public void createFolder(String messageType, String folderName) {

		// A null type is only logged; the checks below still run and all return false, so nothing
		// happens.
		if (messageType == null) {
			Logger.debug(TAG, "Message Type is null");
		}

		if ("sms".equalsIgnoreCase(messageType)) {
			mSmsService.createFolder(folderName);
		}

		if ("mms".equalsIgnoreCase(messageType)) {
			mMmsService.createFolder(folderName);
		}

		if ("email".equalsIgnoreCase(messageType)) {
			mEmailService.createFolder(folderName);
		}
	}

	/**
	 * Create message of different types. 
	 * 
	 * @param messageType
	 * @return the new message, or null when the input messageType is null or empty
	 * 
	 * @see MessageTypes
	 *    
	 */
	@JavascriptInterface
	public Message createMessage(String messageType) {
		Message message = null;

		// Both null and "" give a null result rather than an empty Message.
		if ((messageType == null) || messageType.isEmpty()) {
			Logger.debug(TAG, "Message Type is null");
		} else {

			message = new Message();

			// The checks use the MessageTypes literals, so "EMAIL" is stored as "eMail". A
			// non-empty type that matches none of them still returns a Message, with its type left
			// unset.
			MessageTypes types = new MessageTypes();

			if (messageType.equalsIgnoreCase(types.getSMSMessage())) {
				message.setMessageType("sms");
			}

			if (messageType.equalsIgnoreCase(types.getMMSMessage())) {
				message.setMessageType("mms");
			}

			if (messageType.equalsIgnoreCase(types.getEmailMessage())) {
				message.setMessageType("eMail");
			}
		}

		return message;
	}

	/**
	 * Delete all the messages in the specified folder
	 * 
	 * @param messageType
	 * @param folderName
	 * 
	 * @see MessageTypes for values for messageType
	 */
	
	@JavascriptInterface
	public void deleteAllMessages(String messageType, String folderName) {

		if (messageType == null) {
			Logger.debug(TAG, "Message Type is null");
		}

		if ("sms".equalsIgnoreCase(messageType)) {
			mSmsService.deleteAllMessage(folderName);
		}

		if ("mms".equalsIgnoreCase(messageType)) {
			mMmsService.deleteAllMessage(folderName);
		}

		if ("email".equalsIgnoreCase(messageType)) {
			mEmailService.deleteAllMessage(folderName);
		}
	}

	/**
	 * 
	 * @param emailAccount
	 * 
	 */
	@JavascriptInterface
	public void deleteEmailAccount(String emailAccount) {
		mEmailService.deleteEmailAccount(emailAccount);

	}

	/**
	 *  Delete the specified folder and messages in the folder
	 * 
	 * @param messageType
	 * @param folderName
	 * 
	 * @see MessageTypes for messageType values
	 */
	@JavascriptInterface
	public void deleteFolder(String messageType, String folderName) {

		// Only logged; a null folderName is still passed on to the matching service.
		if ((messageType == null) || (folderName == null)) {
			Logger.debug(TAG, "MessageType or folderName is null");
		}
		if ("sms".equalsIgnoreCase(messageType)) {
			mSmsService.deleteFolder(folderName);
		}

		if ("mms".equalsIgnoreCase(messageType)) {
			mMmsService.deleteFolder(folderName);
		}

		if ("email".equalsIgnoreCase(messageType)) {
			mEmailService.deleteFolder(folderName);
		}
	}

	/**
	 * Delete a single message from the specified folder
	 * 
	 * @param messageType
	 * @param folderName
	 * @param messageId
	 * 
	 * @see MessageTypes
	 */
	@JavascriptInterface
	public void deleteMessage(String messageType, String folderName,
			String messageId) {

		if ((messageType == null) || (folderName == null)) {
			Logger.debug(TAG, "MessageType or folderName is null");
		}

		if ("sms".equalsIgnoreCase(messageType)) {

			mSmsService.deleteMessage(folderName, messageId);
		}

		if ("mms".equalsIgnoreCase(messageType)) {
			mMmsService.deleteMessage(folderName, messageId);
		}

		if ("email".equalsIgnoreCase(messageType)) {
			mEmailService.deleteMessage(folderName, messageId);
		}
	}

	/**
	 * Get the messages of the type of the given message from the specified
	 * folder in the source
	 * 
	 * @param message
	 * @param folderName
	 * @param startIndex
	 * @param limit
	 * @param searchText
	 */
	@JavascriptInterface
	public void findMessages(
			Message message, String folderName, int startIndex, int limit,
			String searchText) {

		Logger.info("Messaging", "findMessage begin");

		// The message and its type must be non-null, because the call below is made on the type
		// itself.
		String messageType = message.getMessageType();

		if (messageType.equalsIgnoreCase("sms")) {
			mSmsService.findMessages(m_oApiJsBridge,message, folderName, startIndex,
					limit, searchText);
		}

		if (messageType.equalsIgnoreCase("mms")) {
			mMmsService.findMessages(message, folderName, startIndex, limit,
					searchText);
		}

		if (messageType.equalsIgnoreCase("email")) {
		}
		Logger.info("Messaging", "findMessage end");
	}

	/**
	 * Function invoked when a set of messages are found
	 * 
	 * @param arrayList
	 * @param folderName
	 */
	@JavascriptInterface
	public void onMessagesFound(ArrayList<Message> arrayList, String folderName) {
	}
	@JavascriptInterface
	public ArrayList onMessageFound1()
	{
		return mSmsService.onMessageFound1();
	}
	@JavascriptInterface
	public ArrayList onMessageFound2()
	{
		return mMmsService.onMessageFound2();
	}
	@JavascriptInterface
	public ArrayList onMessageFound3()
	{
		return null;
	}
	
	
	/**
	 * Sends on its own thread, so sendMessage returns before the send finishes and the caller is
	 * not told of the outcome.
	 */
	public class SendMessageThread extends Thread {

		Message mMessage = null;

		public SendMessageThread(Message msg) {
			mMessage = msg;
		}

		@Override
		public void run() {

			String messageType = mMessage.getMessageType();

			// Only one branch runs. Unknown types are logged and dropped.
			if ("sms".equalsIgnoreCase(messageType)) {
				mSmsService.send(mMessage.getAddress("Destination"),
						mMessage.getBody(), mMessage.getSubject(), 24);
			}

			else if ("mms".equalsIgnoreCase(messageType)) {
				Logger.debug(TAG, "Send MMS Was not supported on tiger");
				mMmsService.sendMessage(mMessage);
			}
			else if ("email".equalsIgnoreCase(messageType)) {
				Logger.debug(TAG, "Ready to Send Email with default account");
				mEmailService.sendMessage(mMessage);
			} else {
				Logger.debug(TAG, "unknown Message Type");
			}
		}

	}

	/**
	 * Send message of different types asynchronously. 
	 * 
	 * Message types:
	 * Email - "eMail"
	 * SMS - "sms"
	 * MMS - "mms"
	 * 
	 * @param message
	 */
	@JavascriptInterface
	public void sendMessage(Message message) {

		// Each call starts a new thread. Calls are not queued or ordered against each other.
		SendMessageThread messageThread = new SendMessageThread(message);
		messageThread.start();
	}

	/**
	 * Callback that is invoked when a message arrives
	 */
	@JavascriptInterface
	public void onMessageArrived() {
	}

	/**
	 * Callback that is invoked when sending a message fails
	 * 
	 * @param message
	 */

	@JavascriptInterface
	public void onMessageSendingFailure(Message message, String str) {
	}
	
	/**
	 * 
	 * This function is used to serialize the object Message
	 * 
	 * 
	 * */
	@JavascriptInterface
	private String MessageToString(Message message) {
		// Builds one record of 14 fields joined by ";", in a fixed order: attachments, bcc, body,
		// callback, cc, destination, isRead, id, type, priority, source, subject, time, validity
		// hours.
		String Attachments;
		String BccAddr;
		String body;
		String callbackAddr;
		String CcAddr;
		String Destination;
		String isRead;
		String messageId;
		String messageType;
		String msgPriority;
		String sourceAddress;
		String subject;
		String time;
		String validityPeriodHours;
		Attachments = null;
		BccAddr=null;
		CcAddr=null;
		Destination=null;
		ArrayList<String> args = new ArrayList<String>();
		// Each attachment is written as name?mime?size, and attachments are separated by ",". With
		// no attachments the field stays null and is written as "null".
		if (message.getAttachments().size() > 0) {
			for (int i = 0; i < message.getAttachments().size(); i++) {
				Attachments = Attachments
						+ ","
						+ ((Attachment) message.getAttachments().get(i)).getFileName()
						+ "?"
						+ ((Attachment) message.getAttachments().get(i)).getMIMEType()
						+ "?"
						+ ((Attachment) message.getAttachments().get(i)).getSize();
			}
			// strip the leading "null," left by concatenating onto a null start value
			Attachments = Attachments.substring(5);
		}

		ArrayList<String> testList = message.getBccAddress();
		int length=testList.size();
		if (length> 0) {
			for (int i = 0; i < length; i++)
			{
				BccAddr=BccAddr+","+testList.get(i);
			}
			// Same prefix strip as for attachments: null + ",a" gives "null,a", and substring(5)
			// leaves "a".
			BccAddr = BccAddr.substring(5);
		}
		
		// ";" separates the fields, so semicolons in the body are replaced by "%*%" to keep the
		// field count at 14.
		body = message.getBody().replace(";", "%*%");
		callbackAddr = message.getCallbackAddress();
		testList.clear();
		
		testList=message.getCcAddress();
		length=testList.size();
		if(length>0)
		{
			for(int i=0;i<length;i++)
			{
				CcAddr=CcAddr+","+testList.get(i);
			}
			CcAddr = CcAddr.substring(5);
		}
		testList.clear();
		testList=message.getDestinationAddress();
		length = testList.size();
		Logger.info("Messaging", "addresslength = "+ length);
		if (length > 0) {
			Logger.info("Messaging", "in ");
			for (int i = 0; i < length; i++)
			{
				Logger.info("Messaging", "before "+ Destination);
				Destination = Destination+","+testList.get(i);
				Logger.info("Messaging", "after "+ Destination);
			}
			Destination = Destination.substring(5);
			Logger.info("Messaging", "5 "+ Destination);
		}
        
		
		
		// Booleans are written as 1 or 0.
		isRead = String.valueOf(message.getIsRead()?1:0);
		messageId = String.valueOf(message.getMessageId());
		messageType = message.getMessageType();
		msgPriority=String.valueOf(message.getMessagePriority()?1:0);
		sourceAddress = message.getSourceAddress();
		subject = message.getSubject();
		time = String.valueOf(message.getTime());
		validityPeriodHours = String.valueOf(message.getValidityPeriodHours());

		String str = Attachments + ";" 
		              + BccAddr + ";" 
		              + body + ";" 
		              + callbackAddr+ ";" 
		              + CcAddr + ";" 
		              + Destination + ";" 
		              + isRead + ";" 
		              + messageId + ";" 
		              + messageType + ";" 
		              + msgPriority + ";"
		              + sourceAddress + ";" 
		              + subject + ";" 
		              + time + ";" 
		              + validityPeriodHours;
		return str;
	}
	
	
	@JavascriptInterface
	public EmailAccount getCurrentEmailAccount() {
		return mEmailService.getCurrentEmailAccount();
	}
	@JavascriptInterface
	public JavaArrayJSWrapper getEmailAccounts() {
		return mEmailService.getEmailAccounts();
	}

	/**
	 * 
	 * @param accountName
	 * @param accountAddress
	 * @param passwd
	 */
	@JavascriptInterface
	public void addEmailAccount(String accountName ,String accountAddress,String passwd) {

		mEmailService.addEmailAccount(accountName, accountAddress, passwd);
	}
	/**
	 * Get all the folders in the source
	 * 
	 * @param messageType
	 * @return
	 * 
	 * @see MessageTypes
	 */
	@JavascriptInterface
	public ArrayList<String> getFolderNames(String messageType) {

		// The list is reused across calls. It is cleared here, then replaced by the service's list
		// when the type matches.
		if(arrayList==null)
		{
			arrayList=new ArrayList<String>();
		}
		else
		{
			arrayList.clear();
		}
		// For a null or unknown type, the cleared empty list is returned.
		if (messageType == null) {
			Logger.debug(TAG, "MessageType  is null");
		}

		if ("sms".equalsIgnoreCase(messageType)) {
			arrayList=mSmsService.getFolderNames();
		}

		if ("mms".equalsIgnoreCase(messageType)) {
			arrayList=mMmsService.getFolderNames();
		}

		if ("email".equalsIgnoreCase(messageType)) {
			arrayList=mEmailService.getFolderNames();
		}
		return arrayList;
	}

	/**
	 * Get message based on messageType, folderName and messageId
	 * 
	 * @param messageType
	 * @param folderName
	 * @param messageId
	 * @return
	 * 
	 * see MessageTypes
	 */
	@JavascriptInterface
	public Message getMessage(String messageType, String folderName,
			int messageId) {

		// With an unknown type this empty Message is returned instead of null.
		Message message = new Message();

		if ("sms".equalsIgnoreCase(messageType)) {

			message = mSmsService.getMessage(folderName, messageId);

		}

		if ("mms".equalsIgnoreCase(messageType)) {

			message = mMmsService.getMessage(folderName, messageId);

		}

		if ("email".equalsIgnoreCase(messageType)) {

			message = mEmailService.getMessage(folderName, messageId);

		}

		return message;
	}

	/**
	 *  Get current message for different message types
	 * 
	 * @param messageType
	 * @param folderName
	 * @return
	 * 
	 * see MessageTypes
	 */
	@JavascriptInterface
	public Message getCurrentMessage(String messageType, String folderName) {

		// SMS Case
		return mSmsService.getCurrentMessage(messageType, folderName);

	}

	@JavascriptInterface
	public MessageQuantities getMessageQuantities(String messageType,
			String folderName) {
		// For an unknown type and for "email", all three counts stay 0.
		MessageQuantities messagequantities = new MessageQuantities();

		// messageType must be non-null, because the call is made on it directly.
		if (messageType.equalsIgnoreCase("sms")) {
			messagequantities = mSmsService.getMessageQuantities(folderName);
		}

		if (messageType.equalsIgnoreCase("mms")) {
			messagequantities = mMmsService.getMessageQuantities(folderName);
		}

		if (messageType.equalsIgnoreCase("email")) {

		}
		return messagequantities;
	}

	/**
	 * 
	 * Move message from one location to another
	 * 
	 * @param message
	 * @param folderName
	 */
	@JavascriptInterface
	public void moveMessageToFolder(Message message, String folderName) {

		// Unlike copyMessageToFolder, all three services take the folder first and the message
		// second.
		String messageType = message.getMessageType();

		if ("sms".equalsIgnoreCase(messageType)) {
			mSmsService.moveToFolder(folderName, message);
		}

		if ("mms".equalsIgnoreCase(messageType)) {
			mMmsService.moveToFolder(folderName, message);
		}

		if ("email".equalsIgnoreCase(messageType)) {
			mEmailService.moveToFolder(folderName, message);
		}
	}

	@JavascriptInterface
	public void setCurrentEmailAccount(String emailAccount) {
			mEmailService.setCurrentEmailAccount(emailAccount);
	}

}
