package com.BriraRio.neuapps.API.Widget.Messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.book.neuapps.API.common.Dummy;
import com.book.neuapps.API.common.JavaArrayJSWrapper;
import com.book.utils.Logger;

import java.util.ArrayList;

public class EmailService {
	private static EmailService mInstance = null;
	private static final String TAG = "EmailServiceJS";
	/**
	 * Static and shared by every caller. It is null until the first getInstance, so account
	 * methods called before that throw NullPointerException.
	 */
	public static ToDoDB dataOper = null;

	private EmailService(Context context) {

	}

	/**
	 * The instance is created only once and its constructor ignores the context; only dataOper is
	 * rebuilt on every call.
	 */
	public static EmailService getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new EmailService(context);
		}
		dataOper = new ToDoDB(context);
		return mInstance;
	}
	public static final String[] EmailProjection = new String[] {
        "_id",
        "_msgbox",
        "_to",
        "_from",
        "_cc",
        "_bcc",
        "_date",
        "_subject",
        "_flags",
        "_totalsize",
        "_replyto",
        "_account"
    };
	public static final String[] EmailPartProjection = new String[] {
		"_id",
		"_account",
		"_message",
		"_mimetype",
		"_charset",
		"_size",
		"_filename",
		"_flags",
		"_data"
	};
	public static final String[] EmailAccountProjection = new String[] {
        "_id",
        "_username",
        "_flags"
    };
	
	public static final String NEW_EMAIL_COUNT = "oms.mail.intent.extra.NEWMAIL_COUNT";
    public static final String SEND_MAIL_RESULT = "oms.mail.extra.SEND_MAIL_SUCCESS";
    
    /**
     * 向调用者提供获取邮箱中所有文件夹名称的接口
     * @return ArrayList<String> 文件夹名称列表
     */
    public ArrayList<String> getFolderNames() {
    	
		return null;
    	
    }
    
    /**
     * 向调用者提供创建新文件夹的接口
     * @param String name
     */
    public void createFolder(String name) {
        return;
    }

    /**
     * 向调用者提供删除文件夹的接口
     * @param String name
     */
    public void deleteFolder (String name) {
        return;
    }
    
    public void deleteAllMessage(String folder) {
        return;
    }

    /**
     * 向调用者提供获取指定文件夹下(可能为空)的邮件数量，以及未读邮件数量的接口
     * @param String folderName
     */
    public ArrayList<Integer> getMessageCount(String folderName) {
		return null;
    }

    /**
     * 向调用者提供指定文件夹下获取指定邮件(以创建时索引值下标)的接口
     * @param String folderName
     * @param int index
     * @return Message
     */
    public Message getMessage(String folderName, int index) {
        return null;
    }

    /**
     * 向调用者提供发送指定邮件的接口
     * @param Message 指定邮件
     */
    public void sendMessage(Message mail) {
        
    }
	
    /**
     * 向调用者提供删除指定文件夹下指定邮件的接口
     * @param String folderName
     * @param String index
     */
    public void deleteMessage(String folderName, String index) {
        

    }

    /**
     * 向调用者提供移动指定邮件至指定文件夹下的接口
     * @param String folderName
     * @param Message mail
     */
    public void moveToFolder(String folderName, Message mail) {
        return;
    }

    /**
     * 向调用者提供复制指定邮件至指定文件夹下的接口
     * @param String folderName
     * @param Message mail
     */
    public void copyToFolder(String folderName, Message mail) {
        return;
    }

    /**
     * 向调用者提供指定特定邮件为默认发送邮件的接口
     * @param String name,保存 name 的对应的邮箱为默认邮件发送邮箱
     */
    public void setCurrentEmailAccount(String name) {
    	// commit() writes synchronously. The stored value is later passed to selectById by
    	// getCurrentEmailAccount and compared with ids by deleteEmailAccount, so it must be an
    	// account id.
    	SharedPreferences.Editor ed = Dummy.context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
		ed.putString("currentemailaccount", name);
		ed.commit();
    }
    /**
     * 向调用者提供返回默认邮件的账号信息（邮箱账号，登录密码）
     * 存在返回信息
     * 不存在返回null
     */
    public EmailAccount getCurrentEmailAccount() {
    	 String s = null;
         EmailAccount e = null;
        s = Dummy.context.getSharedPreferences("data", Context.MODE_PRIVATE).getString("currentemailaccount", null);	
        // A null or empty stored value means there is no current account, so the method returns
        // null without touching the database.
        if(!"".equals(s)&&s!=null){
        Cursor cPerson = dataOper.selectById(s);
        // Only the first row is used; when no row has the stored id, e stays null.
        if(cPerson.getCount()>0){
        	cPerson.moveToFirst();
        	String String_ID = cPerson.getString(cPerson.getColumnIndex("_id"));        	
        	String String_NAME = cPerson.getString(cPerson.getColumnIndex("_name"));
        	String String_PASSWORD = cPerson.getString(cPerson.getColumnIndex("_password"));   	
        	e = new EmailAccount(String_ID,String_NAME,String_PASSWORD);  	
        	}  	
        }
        return e;
    }
    /**
     * 向调用者提供添加新邮箱帐号的接口
     * 写入数据库
     * @param String name
     * @param String maccountName
     * @param String maccountPassword
     * @return void
     */
    public void addEmailAccount(String name,String maccountName, String maccountPassword) {
    	// The arguments go to the helper unchanged; no duplicate or null check happens here.
    	dataOper.insert(name, maccountName, maccountPassword);
         return;
    }
    /**
     * 向调用者提供删除现有邮箱帐号的接口
     * @param String id 通过id对数据库的内容进行删除
     * @return void
     */
    public void deleteEmailAccount(String id) {
    	dataOper.delete(id);
		// id must be non-null. If the deleted account is the current one, the preference is
		// cleared to null, so getCurrentEmailAccount then returns null instead of looking up a
		// removed row.
		if(id.equals(Dummy.context.getSharedPreferences("data", Context.MODE_PRIVATE).getString("currentemailaccount", null))){
			SharedPreferences.Editor ed = Dummy.context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
			ed.putString("currentemailaccount", null);
			ed.commit();
		}	
		Logger.info("EmailServiceJS","deleted EmailAccount");
    }
    
    /**
     * 对邮件消息进行管理之一，向邮件消息的用户创建文件夹提供接口，即用户通过接口创建的
     * @param long folderId
     * @return ArrayList
     */
    public ArrayList<?> getUserCreatedFolders(long folderId) {
		return null;
        
    }
    /**
     * Returns null, not an empty wrapper, when there are no rows. Otherwise it builds one
     * EmailAccount per row, in cursor order, wrapped in a JavaArrayJSWrapper.
     */
    public JavaArrayJSWrapper getEmailAccounts() {
		//通过数据库的操作按照调用接口返回值的要求进行返回   
    	JavaArrayJSWrapper js = null;
        Cursor cPerson = dataOper.select();
        if(cPerson.getCount()==0){
        	js = null;
		}else{ 
			EmailAccount[] emailAccountArray;
			// The array is sized from getCount(), and the do-while visits each row once: with 3
			// rows it fills slots 0, 1 and 2, and then moveToNext() returns false.
			emailAccountArray = new EmailAccount[cPerson.getCount()];
			cPerson.moveToFirst();
			EmailAccount EmailAccount = new EmailAccount();
			int i=0;	
		    do{
		    	EmailAccount = new EmailAccount();
		    	EmailAccount.maccountId = cPerson.getString(cPerson.getColumnIndex("_id"));
		    	EmailAccount.maccountName = cPerson.getString(cPerson.getColumnIndex("_name"));
		    	EmailAccount.maccountPassword = cPerson.getString(cPerson.getColumnIndex("_password"));
		    	emailAccountArray[i] = EmailAccount;
		    	i++;
		    }while (cPerson.moveToNext());
			cPerson.close();
			js = new JavaArrayJSWrapper(emailAccountArray);
		}
    	return js;
    }
	
}
