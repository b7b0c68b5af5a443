/*
 * Holds one file attached to a message: its name, full path, URI, a type string and a byte size
 * that is fixed when the object is built. It is Serializable so it can be passed or stored whole.
 * Only the name, type and size have setters, so the path and URI stay as constructed.
 */
package com.BriraRio.neuapps.API.Widget.Messaging;

import java.io.File;
import java.io.Serializable;

public class Attachment implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String fileName;//附件名称 就是最后的符号
	private String filePath;//附件路径 就是全部的
	private long size;//文件大小
	private String fileUri;
	private String MIMEType;
	   
    public Attachment(String fileName, String filePath, String mIMEType, String fileUri) {
        
        this.fileName = fileName;
        this.filePath = filePath;
        this.MIMEType = mIMEType;
        this.fileUri = fileUri;
        // The size is read once from the file system. java.io.File.length() gives 0 for a missing
        // file, and a null or empty path also gives 0, so a size of 0 does not prove that the file
        // exists.
        if (filePath != null && filePath.length() != 0) {
            File attFile = new File(filePath);
            this.size = attFile.length();
        } else {
            this.size = 0;
        }
    }
    
    public Attachment() {
    	fileName = null;
    	filePath = null;
    	size = 0;
    	fileUri = null;
    	MIMEType = null;
        
    }
    
    public String getFileName() {
        return fileName;
    }
    public String getFilePath() {
        return filePath;
    }
    public long getSize() {
        return size;
    }
    public String getFileUri() {
        return fileUri;
    }
    public String getMIMEType() {
        return MIMEType;
    }
    
    public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setMIMEType(String mIMEType) {
		MIMEType = mIMEType;
	}

	public void setSize(long size) {
		this.size = size;
	}

}
