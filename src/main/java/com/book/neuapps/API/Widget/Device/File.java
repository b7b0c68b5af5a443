/*
 * Wraps a java.io.File so a script can read its name, path, size, directory flag and modification
 * time. Each getter re-reads the wrapped file and caches the result in its field, so the setters
 * only change the cached copy until the next get overwrites it.
 */
package com.book.neuapps.API.Widget.Device;

import java.sql.Date;

public class File {
    java.io.File file;

    long lastModifyDate;

    String fileName;

    String filePath;

    Number fileSize;

    String fullName;

    Boolean isDirectory;

    /**
     * Not read or written by any method here.
     */
    Date createDate;

    public File(String path) {
        file = new java.io.File(path);
    }

    /**
     * Returns the last-modified time, not a creation time, and shares the lastModifyDate field
     * with getLastModifyDate.
     */
    public long getCreateDate() {
        lastModifyDate = file.lastModified();
        return lastModifyDate;
    }

    /**
     * Writes lastModifyDate, the same field that setLastModifyDate writes.
     */
    public void setCreateDate(long createDate) {
        this.lastModifyDate = createDate;
    }

    public String getFileName() {
        fileName = file.getName();
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Gives the path as it was passed to the constructor, not an absolute path; getFullName
     * returns the same value.
     */
    public String getFilePath() {
        filePath = file.getPath();
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * For a missing file java.io.File.length returns 0; the long is boxed into a Long.
     */
    public Number getFileSize() {
        fileSize = file.length();
        return fileSize;
    }

    public void setFileSize(Number fileSize) {
        this.fileSize = fileSize;
    }

    public String getFullName() {
        fullName = file.getPath();
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public Boolean getIsDirectory() {
        if (file.isDirectory()) {
            isDirectory = true;
        } else {
            isDirectory = false;
        }
        return isDirectory;
    }

    public void setIsDirectory(Boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public long getLastModifyDate() {
        lastModifyDate = file.lastModified();
        return lastModifyDate;
    }

    public void setLastModifyDate(long lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }
}
