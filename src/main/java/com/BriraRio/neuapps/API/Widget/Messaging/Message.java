/*
 * A mutable, serializable message holding addresses, body, subject, attachments and timing fields;
 * constants name the kinds sms, mms and email, while messageType is a free string. Address lists
 * are filled by addAddress, which the set*Address methods call, so repeated setter calls append
 * rather than replace. The package-private arrayList field is shared scratch: getAddress and the
 * list getters point it at their result, and onCallRecordsFound1 wraps whatever it last held, so
 * one of those must be called first. Attachments are checked by path for duplicates and by object
 * identity for removal and saving.
 */
package com.BriraRio.neuapps.API.Widget.Messaging;

import android.annotation.SuppressLint;

import com.book.neuapps.API.common.JavaArrayJSWrapper;
import com.book.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Message implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private static String TAG = "Message";
	public static final String SMS = "sms";

    public static final String MMS = "mms";
    
    public static final String EMAIL = "email";
    //addAddress 方法中 addressType 的取值的常量
    public static final int BCC = 0x81;

    public static final int CC = 0x82;

    public static final int TO = 0x97;

    public static final int FROM = 0x89;
    public static final int CALLBACK = 0x05;
    
    /**
     * Set only through setDate and kept apart from time, which is what getTime formats; the two
     * are never synced.
     */
    private Long mDate = null;

    public ArrayList<Attachment> attachments = null;

    public ArrayList<String> bccAddress = null;

    public String body = null;

    public String callbackAddress = null;

    public ArrayList<String> ccAddress = null;

    public ArrayList<String> destinationAddress = null;
    
    /**
     * The constructor sets this back to false, so a new Message starts unread.
     */
    public Boolean isRead = true;

    public String messageId = null;

    public Boolean messagePriority = false;

    public String messageType = null;

    public String sourceAddress = null;
    
    public String subject = null;

    public Integer validityPeriodHours = null;

    public Date time = null;
    
    public Message(){
        attachments = new ArrayList<Attachment>();
        bccAddress = new ArrayList<String>();
        ccAddress = new ArrayList<String>();
        callbackAddress = null;
        sourceAddress = null;
        destinationAddress = new ArrayList<String>();
        subject = null;
        body = null;
        isRead = false;
        messageId = null;
        messagePriority = false;
        messageType = null;
        validityPeriodHours = null;
        time = null;
    }
    
    public JavaArrayJSWrapper onCallRecordsFound1() {
        // Wraps the current contents of arrayList; when it is null, the wrapper gets an empty
        // array instead.
        return new JavaArrayJSWrapper(arrayList == null ? new Object[0] : arrayList.toArray());
    }
    
    /**
     * addressType must be non-null and is matched, ignoring case, against bcc, cc, destination,
     * from and callback. address is split on ";", so ("cc", "a@x;b@x") adds two entries to
     * ccAddress and returns 0x82. For from and callback, each piece overwrites the one before, so
     * "a;b" leaves "b". An unmatched type logs one warning per piece and returns 0.
     */
    public int addAddress(String addressType, String address) {
        int addType = 0;
        
        if (addressType.equalsIgnoreCase("bcc")){
            addType = BCC;
        }
        if (addressType.equalsIgnoreCase("cc")){
            addType = CC;
        }
        if (addressType.equalsIgnoreCase("destination")){
            addType = TO;
        }
        if (addressType.equalsIgnoreCase("from")){
            addType = FROM;
        }
        if (addressType.equalsIgnoreCase("callback")){
            addType = CALLBACK;
        }
        // String.split drops trailing empty pieces, so "a@x;" adds one address. An empty middle
        // piece, as in "a;;b", is added as an empty string.
        String[] strArray = address.split(";"); 
        for(int i=0;i<strArray.length;i++) {  
            if(strArray[i] ==null) {
                continue;
            }
                switch (addType) {
                case BCC:
                    if (bccAddress == null) {
                        bccAddress = new ArrayList<String>();
                    }
                    bccAddress.add(strArray[i]);
                    break;
                case CC:
                    if (ccAddress == null) {
                        ccAddress = new ArrayList<String>();
                    }
                    ccAddress.add(strArray[i]);
                    break;
                case TO:
                    if (destinationAddress == null) {
                        destinationAddress = new ArrayList<String>();
                    }
                    destinationAddress.add(strArray[i]);
                    break;
                case FROM:    
                    sourceAddress = strArray[i];
                    break;
                case CALLBACK:
                    callbackAddress = strArray[i];
                    break;
                default:
                    Logger.warn(TAG, "unknow Address type");
            }
        }   
        
        return addType;
    }
    /**
     * Only bcc, cc and destination are handled; from and callback fall into the default branch and
     * only log. Each piece of the ";"-split list must match exactly, with case counted.
     */
    public void deleteAddress(String addressType, String address) {
      int addType = 0;
        
      if (addressType.equalsIgnoreCase("bcc")){
          addType = BCC;
      }
      if (addressType.equalsIgnoreCase("cc")){
          addType = CC;
      }
      if (addressType.equalsIgnoreCase("destination")){
          addType = TO;
      }
      String[] strArray = address.split(";"); 
      for(int i=0;i<strArray.length;i++) {  
          if(strArray[i] ==null) {
              continue;
          }
              switch (addType) {
              case BCC:
                  if (bccAddress != null) {
                      for(int j=0;j<bccAddress.size();j++) {
                          if(strArray[i].equals(bccAddress.get(j))){
                              bccAddress.remove(j);
                          }
                      }
                  }
                 
                  break;
              case CC:
                  if (ccAddress != null) {
                      for(int j=0;j<ccAddress.size();j++) {
                          if(strArray[i].equals(ccAddress.get(j))){
                              ccAddress.remove(j);
                          }
                      }
                  }
                  break;
              case TO:
                  if (destinationAddress != null) {
                      for(int n=0;n<destinationAddress.size();n++) {
                          if(strArray[i].equals(destinationAddress.get(n))){
                              destinationAddress.remove(n);
                          }
                      }
                      // Unlike bcc and cc, an emptied destination list is replaced by null.
                      // getAddress reports both cases as null, but getDestinationAddress then
                      // returns null.
                      if(destinationAddress.size()==0){
                    	  destinationAddress=null;
                      }
                      
                  }
                  break;
              default:
                  Logger.warn(TAG, "unknow Address type");
            }
        }
    }

    /**
     * Returns the new Attachment, or null when the path is null, is already attached, or has
     * neither a "\" nor a "/" separator. For "/sdcard/docs/report.pdf" the name is "report.pdf",
     * the type string is "pdf" and the URI is name plus path, "report.pdf/sdcard/docs/report.pdf";
     * the size comes from the file's length.
     */
    public Attachment addAttachment(String fileFullName) {
        if(fileFullName == null||fileFullName == "") {
            Logger.error(TAG, "fileFullName == NULL");
        }
        //首先要去判断是否存在于已保存的文件队列中，如果已存在,返回null
        Boolean FullNameExist = false;
        if(fileFullName !=null && fileFullName !="" ) {
            for(int i=0; i<attachments.size(); i++) {
                if(fileFullName.equals(attachments.get(i).getFilePath())){
                    FullNameExist = true;
                    break;
                }
            }
            if(!FullNameExist) {//如果不存在，则根据填写的路径来求得其他参数值
                String fileName = new String();
                int fileNameStartIndex = 0;
                String fileMIMEType = new String();
                int FileTypeStartIndex = 0;
                //标识名取值
                fileNameStartIndex = fileFullName.lastIndexOf("\\");
                if (fileNameStartIndex >=0) {
                    fileNameStartIndex += 1;
                    fileName = fileFullName.substring(fileNameStartIndex);
                }else {
                    fileNameStartIndex = fileFullName.lastIndexOf("/");
                     if (fileNameStartIndex < 0) {
                         Logger.error(TAG, "fileFullName is invalid="+fileFullName);
                         return null;
                     }
                     fileNameStartIndex += 1;
                     fileName = fileFullName.substring(fileNameStartIndex);
                }
                //标识类型取值
                FileTypeStartIndex = fileName.lastIndexOf(".");
                if (FileTypeStartIndex >=0) {
                    FileTypeStartIndex += 1;
                    fileMIMEType = fileName.substring(FileTypeStartIndex);
                }else {
                    fileMIMEType = "Unknown";
                }
                
                Attachment fileAttachment = new Attachment(fileName,fileFullName,fileMIMEType,fileName+fileFullName);
                // add attachment into arraylist
                attachments.add(fileAttachment);
                return fileAttachment;
                
                
            } else {
                Logger.error(TAG, "fileFullName is exist");
                return null;
            }
        } else
        return null;
    }
    
    /**
     * Removal compares references, so a separately built Attachment with the same values is not
     * removed. Pass the object that addAttachment returned or that getAttachments holds.
     */
    public void deleteAttachment(Attachment attachment) {
        
        if(attachment == null) {
            Logger.error(TAG, "attachment == NULL");
        }
        if(attachments == null || attachments.size() == 0) {
            Logger.error(TAG, "this.mAttachments == NULL");
        }
        
        if(attachments != null && attachments.size() != 0) {

            ArrayList<Attachment> tempAttachment = attachments;
            for (int i = 0; i < tempAttachment.size(); i++) {
                if (tempAttachment.get(i) == attachment) {
                    tempAttachment.remove(i);
                }
            }
            
        }
        
    }
    
    /**
     * Copies the attachment's source file to fileFullName in 1024-byte chunks, overwriting any
     * file already there. The target must be writable or not exist yet, and the attachment must be
     * the very object held in the list. A failure is only logged.
     */
    public void saveAttachment(String fileFullName, Attachment attachment) {
        if(fileFullName == null|| attachment == null) {
            Logger.error(TAG, "fileFullName or attachment == NULL");
        }
        //先判断输入的fileName 可不可写，之后再判断输入attachment是否有效，最后的无输出
        File f = new File(fileFullName);
        if(f!=null && (f.canWrite() || !f.exists())) {
            //判断attachment是否有效
            Boolean exist = false;
            for (int i = 0; i < attachments.size(); i++) {
                if (attachments.get(i) == attachment) {
                    exist = true;
                }
            }
            if (!exist) {
                Logger.error(TAG, "attachment is not exist");
                return;
            } else {
                try {
                    File attachmentFile = new File(attachment.getFilePath());
                    File f1 = new File(fileFullName);
                    FileInputStream fis = new FileInputStream(attachmentFile);
                    FileOutputStream fos = new FileOutputStream(f1);
                    byte[] buff = new byte[1024];
                    int len = 0;
                    while((len =fis.read(buff))!=-1){
                        fos.write(buff, 0, len);
                    }
                    fis.close();
                    fos.close();
                } catch (Exception e) {
                    Logger.error(TAG, "saveAttachment is failed");
                    return;
                }
            }
        } else {
            Logger.error(TAG, "fileFullName can not  be writed");
            return;
        }
    }
    /**
     * Shared scratch list read by onCallRecordsFound1. It has a raw type, so it holds strings or
     * attachments depending on the last getter called.
     */
    ArrayList arrayList  = null;
    /**
     * The key for the sender here is "source", while addAddress uses "from". For bcc, cc and
     * destination the live field list is returned, so changing the result changes the message, and
     * an empty list is reported as null. source and callback return a new one-element list.
     */
    public ArrayList<String> getAddress(String addressType) {

        //将arrayList置空，准备接受新来的值，更改值对应到addressType内容取值，如addressType=bcc  addType=BCC
        arrayList = null;
        int addType = 0;
        if(addressType.equalsIgnoreCase("source")){
            addType = FROM;
        }
        if(addressType.equalsIgnoreCase("callback")){
            addType = CALLBACK;
        }
        if(addressType.equalsIgnoreCase("destination")){
            addType = TO;
        }
        if(addressType.equalsIgnoreCase("bcc")){
            addType = BCC;
        }
        if(addressType.equalsIgnoreCase("cc")){
            addType = CC;
        }
        
        switch (addType) {
        case BCC:
            if (bccAddress != null && bccAddress.size() != 0) {
                arrayList = bccAddress;
            } else {
                Logger.error(TAG, "mBccAddress == NULL");
                arrayList = null;
            }
            break;
        case CC:
            if (ccAddress != null && ccAddress.size() != 0) {
                arrayList = ccAddress;
            } else {
                Logger.error(TAG, "mCcAddress == NULL");
                arrayList = null;
            }
            break;
        case TO:
            if (destinationAddress != null && destinationAddress.size() != 0) {
                arrayList = destinationAddress;
            } else {
                Logger.error(TAG, "DestinationAddress == NULL");
                arrayList = null;
            }
            break;
        case FROM:
        	if (sourceAddress == null) {
                Logger.error(TAG, "SourceAddress == NULL");
                arrayList = null;
            } else {
            	arrayList = new ArrayList<String>();
            	arrayList.add(sourceAddress);
            }
            break;
        case CALLBACK:
        	if (callbackAddress == null) {
        		arrayList = null;
            } else {
               arrayList = new ArrayList<String>();
               arrayList.add(callbackAddress);
            }
            break;
        default:
        	Logger.warn(TAG, "unknow Address type");
        	arrayList = null;
        	break;
        }
        
        return arrayList;
    }
    
    /**
     * The fresh list is replaced at once; both the result and arrayList end up as the live
     * attachments list.
     */
    public ArrayList<Attachment> getAttachments() {
        
         if(arrayList == null) {
             arrayList = new ArrayList();
         }
         arrayList = attachments;
         return arrayList;
    }
    
    /**
     * Returns the live bccAddress list itself and leaves arrayList pointing at it.
     */
    public ArrayList<String> getBccAddress() {
        
        if(arrayList == null) {
            arrayList = new ArrayList();
        }
        arrayList = bccAddress;
        return arrayList;
    }
    public ArrayList<String> getCcAddress() {
        
        if(arrayList == null) {
        	arrayList = new ArrayList();
        }
        arrayList = ccAddress;
        return arrayList;
    }
    
    public String getCallbackAddress() {
        return callbackAddress;
    }
    
    /**
     * This can be null after deleteAddress has emptied the destination list.
     */
    public ArrayList<String> getDestinationAddress() {
        
        if(arrayList == null) {
        	arrayList = new ArrayList();
        }
        arrayList = destinationAddress;
        return arrayList;
    }

    public String getSourceAddress() {
         return sourceAddress;
    }
 
    public Boolean getIsRead() {
        return isRead;
    }
    public String getBody() {
		return body;
	}

	public Long getDate() {
		return mDate;
	}

	public String getMessageId() {
		return messageId;
	}

	public Boolean getMessagePriority() {
		return messagePriority;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getSubject() {
		return subject;
	}

	public Integer getValidityPeriodHours() {
		return validityPeriodHours;
	}
    
    /**
     * Formats time as "yyyy/MM/dd HH:mm:ss" on a 24-hour clock through dateToString, or returns
     * null when time is unset; mDate is not used.
     */
    public String getTime() {
        String strDate = null;
        Logger.info(TAG, "getTime enter");
        if(time != null)
        {
            strDate = dateToString(time);
        }
        return strDate;
    }
    
    /**
     * Despite the name, this appends one attachment; the returned Attachment, or null on
     * rejection, is dropped.
     */
    public void setAttachments(String fileName){
        addAttachment(fileName);
    }
    
    /**
     * Appends to the existing list; a ";"-separated string adds several entries.
     */
    public void setBccAddress(String addressList) {
        
        addAddress("bcc",addressList);
        
    }
    
    public void setCcAddress(String addressList) {
        
        addAddress("cc",addressList);
        
    }
    
    public void setCallbackAddress (String address) {
        addAddress("callback",address);
        
    }

    public void setDestinationAddress(String addressList) {
        addAddress("destination",addressList);
    }
    
    /**
     * Goes through the "from" type, so with "a;b" only "b" is kept.
     */
    public void setSourceAddress(String addressList){
        
        addAddress("from",addressList);
    }
    
    @SuppressLint("UseValueOf")
	public void setIsRead(boolean isReadDone) {
    	isRead = new Boolean(isReadDone);
    }
    public void setBody(String bodyMessage) {
		body = bodyMessage;
	}
    
    @SuppressLint("UseValueOf")
	public void setDate(long time) {
		mDate = new Long(time);
	}
    /**
     * Null is ignored and keeps the earlier id; other values are stored trimmed, so " abc "
     * becomes "abc".
     */
    public void setMessageId(String messageId) {
		if (messageId != null) {
			this.messageId = messageId.trim();
		}
	}

	@SuppressLint("UseValueOf")
	public void setMessagePriority(boolean isImportant) {
		messagePriority = new Boolean(isImportant);
	}
	
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	@SuppressLint("UseValueOf")
	public void setValidityPeriodHours(int validityHours) {
		validityPeriodHours = new Integer(validityHours);
	}

    public void setTime(Date time) {
        Logger.info(TAG, "setTime enter");
    	this.time = time;
    }
    
    @SuppressLint("SimpleDateFormat")
	public static String dateToString(Date time){  
        SimpleDateFormat formatter; 
        formatter= new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss"); 
        String cc = formatter.format(time);
        return cc;
       
       }
	
    
    
}
