package com.book.neuapps.API.Widget.Device;

import android.util.Xml;

import java.io.IOException;
import java.io.OutputStream;

import org.xmlpull.v1.XmlSerializer;

/**
 * XML writer for the carrier requests; writes through the platform XmlSerializer.
 */
public class FastXmlSerializer {
    private final XmlSerializer mSerializer = Xml.newSerializer();

    public void setOutput(OutputStream os, String encoding) throws IOException {
        mSerializer.setOutput(os, encoding);
    }

    public void setFeature(String name, boolean state) {
        mSerializer.setFeature(name, state);
    }

    public void startDocument(String encoding, Boolean standalone) throws IOException {
        mSerializer.startDocument(encoding, standalone);
    }

    public void endDocument() throws IOException {
        mSerializer.endDocument();
    }

    public XmlSerializer startTag(String namespace, String name) throws IOException {
        return mSerializer.startTag(namespace, name);
    }

    public XmlSerializer endTag(String namespace, String name) throws IOException {
        return mSerializer.endTag(namespace, name);
    }

    public XmlSerializer attribute(String namespace, String name, String value) throws IOException {
        return mSerializer.attribute(namespace, name, value);
    }

    public XmlSerializer text(String text) throws IOException {
        return mSerializer.text(text == null ? "" : text);
    }
}
