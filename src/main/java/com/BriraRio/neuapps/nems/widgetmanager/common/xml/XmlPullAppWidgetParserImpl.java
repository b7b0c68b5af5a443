/*
 * Reads a widget configuration XML from the stream given by getInputStream and builds one
 * WidgetEntity from it with Android's pull parser. parse walks the events until end of document.
 * The entity is created at the start-document event and filled from start tags whose names match
 * ignoring case. Any exception raised while reading is logged and rethrown as a BusinessException
 * with code 106.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.xml;

import android.util.Xml;

import com.book.neuapps.nems.widgetmanager.entity.WidgetEntity;
import com.app.neuapps.nems.widgetmanager.exception.BusinessException;
import com.book.utils.Logger;

import org.xmlpull.v1.XmlPullParser;

public class XmlPullAppWidgetParserImpl extends BaseParser {

	private final String WIDGET = "widget";
	private final String VERSION = "version";
	private final String HEIGHT = "height";
	private final String WIDTH = "width";
	private final String UUID = "id";
	private final String NAME = "name";
	private final String ICON = "icon";
	private final String SRC = "src";
	private final String CONTENT = "content";
	private final String UPDATE = "update";
	private final String HREF="href";
	private final String PERIOD="period";
	
	

	@Override
	public WidgetEntity parse() throws Exception {
		Logger.debug("XmlPullAppWidgetParserImpl.parse: ",
				"parse widget config xml file.");

		WidgetEntity mWidgetEntity = null;
		XmlPullParser mXmlPullParser = Xml.newPullParser();
		try {
			// A null encoding lets the parser detect the encoding from the stream itself.
			mXmlPullParser.setInput(this.getInputStream(), null);

			// A null namespace looks attributes up by name alone.
			String ns = null;
			int eventType = mXmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// The entity must exist before any start tag is handled, since every branch
					// below calls its setters; the null check keeps a single instance.
					if (mWidgetEntity == null) {
						mWidgetEntity = new WidgetEntity();
					}
					break;
				case XmlPullParser.START_TAG:
					String name = mXmlPullParser.getName();
					if (name.equalsIgnoreCase(WIDGET)) {
						mWidgetEntity.setStrVersion(mXmlPullParser
								.getAttributeValue(ns, VERSION));
						// A missing height or width stays null rather than zero. height="120"
						// gives 120, while a non-numeric value throws NumberFormatException, which
						// the catch turns into a BusinessException.
						Integer iHeight = mXmlPullParser.getAttributeValue(ns,
								HEIGHT) == null ? null : Integer
								.parseInt(mXmlPullParser.getAttributeValue(ns,
										HEIGHT));
						Integer iWidth = mXmlPullParser.getAttributeValue(ns,
								WIDTH) == null ? null : Integer
								.parseInt(mXmlPullParser.getAttributeValue(ns,
										WIDTH));

						mWidgetEntity.setIntHeight(iHeight);
						mWidgetEntity.setIntWidth(iWidth);
						mWidgetEntity.setStrUuid(mXmlPullParser
								.getAttributeValue(ns, UUID));
					} else if (name.equalsIgnoreCase(NAME)) {
						
						//whenever got name tag the next text must be the name
						mWidgetEntity.setStrName(mXmlPullParser.nextText());
					} else if (name.equalsIgnoreCase(UPDATE)) {
						// An absent href or period leaves the entity's current value in place.
						if(mXmlPullParser.getAttributeValue(ns, HREF)!=null){
							mWidgetEntity.setStrUpdate(mXmlPullParser.getAttributeValue(ns,HREF));
						}
						
						if(mXmlPullParser.getAttributeValue(ns, PERIOD)!=null)
						{
							mWidgetEntity.setPeriod(mXmlPullParser.getAttributeValue(ns, PERIOD));
						}

					} else if (name.equalsIgnoreCase(ICON)) {
						mWidgetEntity.setStrIcon(mXmlPullParser
								.getAttributeValue(ns, SRC));
					} else if (name.equalsIgnoreCase(CONTENT)) {
						mWidgetEntity.setStrContent(mXmlPullParser
								.getAttributeValue(ns, SRC));
					}
					break;
				}
				// After nextText the parser sits on the name's end tag, so this call moves past
				// it.
				eventType = mXmlPullParser.next();
			}
		} catch (Exception e) {
			Logger.e("XmlPullWidgetParserImpl.parse: ", "got exception.", e);

			// The cause is only logged and is not attached to the thrown exception.
			throw new BusinessException(106);
		}
		return mWidgetEntity;
	}

}
