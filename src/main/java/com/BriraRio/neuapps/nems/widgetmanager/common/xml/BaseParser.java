/*
 * Base for parsers that read their input from a URL set beforehand. It opens either that URL or a
 * given string as an InputStream for the subclass's parse.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.xml;

import com.BriraRio.neuapps.nems.widgetmanager.common.util.StringUtils;
import com.book.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public abstract class BaseParser implements IParser {

    private URL fileUrl = null;


    public void setFileUrl(URL fileUrl) {
        this.fileUrl = fileUrl;
    }

    public URL getFileUrl() {
        return this.fileUrl;
    }

    /**
     * setFileUrl must be called first, or this throws NullPointerException. An IOException is
     * logged and yields null.
     */
    public InputStream getInputStream() {
        InputStream is = null;
        try {
            URLConnection urlConn = fileUrl.openConnection();
            is = urlConn.getInputStream();
        } catch (IOException e) {
            Logger.e("BaseParser.getFileInputStream: ",
                    "get input stream error.");
        }
        return is;
    }

    /**
     * A blank text yields null. Other text is encoded with the platform default charset.
     */
    public InputStream getInputStream(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        } else {
            return new ByteArrayInputStream(text.getBytes());
        }
    }

}
