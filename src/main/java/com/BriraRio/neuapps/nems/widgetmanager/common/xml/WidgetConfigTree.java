/*
 * Reads an XML file into a tree of WidgetConfig.Tag objects using a namespace-aware pull parser
 * and a stack of open tags. A root sentinel is pushed at document start. Each start tag pushes a
 * new Tag with its attributes and namespaces, and text goes to the tag on top. Each end tag pops a
 * Tag and attaches it to its parent. At document end, the sentinel's first child is returned. Any
 * exception, including a missing file, is logged and gives null.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.xml;

import com.book.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class WidgetConfigTree {

	private static final String TAG = "WidgetConfigTree";
	private static final boolean LOG = false;

	public WidgetConfigTree() {

	}

	public WidgetConfig.Tag parse(String sPath) {
		WidgetConfig.Tag mMain = null;

		try {
			Stack<WidgetConfig.Tag> mTags = new Stack<WidgetConfig.Tag>();
			WidgetConfig.Tag mTag;
			boolean isRun = true;

			File oFile = new File(sPath);
			FileInputStream oFileInputStream = new FileInputStream(oFile);
			XmlPullParserFactory oXmlPullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser oXmlPullParser;
			oXmlPullParserFactory.setNamespaceAware(true);
			oXmlPullParser = oXmlPullParserFactory.newPullParser();
			oXmlPullParser.setInput(oFileInputStream, null);
			int eventType = oXmlPullParser.getEventType();

			while (isRun) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						// The sentinel keeps the stack non-empty, so the document element has a
						// parent to attach to when it closes.
						mTags.push(new WidgetConfig.Tag(true));
						break;

					case XmlPullParser.END_DOCUMENT:
						WidgetConfig.Tag mTemp = mTags.peek();

						if( mTemp.isRoot() ) {
							ArrayList<WidgetConfig.Tag> oChilds = mTemp.getChilds();
							if( oChilds != null && oChilds.size() > 0 ) {
								// If the tree is well formed, the sentinel's only child is the
								// document element. It stays null if nothing was attached.
								mMain = oChilds.get(0);
							}
						} else {
							Logger.e(TAG,"parse Error|find Xml Error");
						}

						isRun = false;
						break;

					case XmlPullParser.START_TAG:
						mTag = mTags.push(new WidgetConfig.Tag());
						mTag.setName(oXmlPullParser.getName());
						mTag.setPrefix(oXmlPullParser.getPrefix());
						mTag.setNamespace(oXmlPullParser.getNamespace());

						WidgetConfig.Attribute oAttribute;
						int iCount = oXmlPullParser.getAttributeCount();
						for (int i=0; i<iCount; i++) {
							oAttribute = new WidgetConfig.Attribute();
							oAttribute.setName(oXmlPullParser.getAttributeName(i));
							oAttribute.setPrefix(oXmlPullParser.getAttributePrefix(i));
							oAttribute.setNamespace(oXmlPullParser.getAttributeNamespace(i));
							oAttribute.setValue(oXmlPullParser.getAttributeValue(i));
							oAttribute.setType(oXmlPullParser.getAttributeType(i));
							mTag.appendAttribute(oAttribute);
						}

						WidgetConfig.Namespace oNamespace;
						// After the push, the stack size minus one is this element's depth: for
						// the document element the stack holds the sentinel and the tag, giving
						// depth 1. The count at that depth includes ancestors' declarations, so
						// each Tag lists every namespace in scope.
						iCount = oXmlPullParser.getNamespaceCount(mTags.size()-1);
						for (int i=0; i<iCount; i++) {
							oNamespace = new WidgetConfig.Namespace();
							oNamespace.setPrefix(oXmlPullParser.getNamespacePrefix(i));
							oNamespace.setUri(oXmlPullParser.getNamespaceUri(i));
							mTag.appendNamespaces(oNamespace);
						}
						break;

					case XmlPullParser.END_TAG:
						mTag = mTags.pop();
						WidgetConfig.Tag mFather = null;
						String sName = oXmlPullParser.getName();
						String sName1 = mTag.getName();
						// A popped tag whose name differs from the end tag is logged and dropped,
						// together with its whole subtree.
						if (sName != null && sName.equals(sName1)) {
							if(mTags.size()>0) {
								mFather = mTags.peek();
							}
							else {
								Logger.e(TAG,"parse Error|oFather");
							}

						} else {
							mFather = null;
							Logger.e(TAG,"parse Error|"+sName1+","+sName);
						}

						if( mFather != null ) {
							mFather.appendChilds(mTag);
						}
						break;

					case XmlPullParser.TEXT:
						// Text is added to the innermost open tag, in order with its children, so
						// getTextNesting keeps document order.
						mTag = mTags.peek();
						mTag.appendText(oXmlPullParser.getText());
						break;
					default:
						break;
				}

				eventType = oXmlPullParser.next();
			}

		} catch (Exception ex) {
			// Parse and I/O errors end the loop here, and the method returns null because the
			// result is set only at document end.
			Logger.e(TAG,"parse Error|ex="+ex);
		}

		return mMain;
	}


}
