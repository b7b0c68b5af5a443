/*
 * Reads a widget-list XML document from the stream supplied by BaseParser and turns it into a
 * WidgetContainerStruct holding one WidgetEntity per widget element. parse walks the pull-parser
 * events in a single loop. The start of the document creates the container, and a widget start tag
 * creates a fresh entity from its version, height, width and size attributes. The known child tags
 * copy their text into that entity, and the widget end tag appends it to the container. Any
 * parsing or number-format failure is logged and rethrown unchecked, so callers get either a full
 * container or an exception.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.xml;

import android.util.Xml;

import com.book.neuapps.nems.widgetmanager.entity.WidgetContainerStruct;
import com.book.neuapps.nems.widgetmanager.entity.WidgetEntity;
import com.book.utils.Logger;

import org.xmlpull.v1.XmlPullParser;

public class XmlPullUpdateWidgetParserImpl extends BaseParser
{

	/**
	 * Tag and attribute names, matched case-insensitively against parser names, so "Widget" and
	 * "WIDGET" are handled alike.
	 */
	private final String WIDGET_LIST = "widget-list";
	private final String WIDGET = "widget";
	private final String VERSION = "version";
	private final String HEIGHT = "height";
	private final String WIDTH = "width";
	private final String SIZE = "size";
	private final String CATEGORY_ID = "category-id";
	private final String UUID = "uuid";
	private final String NAME = "name";
	private final String RATING = "rating";
	private final String ICON = "icon";
	private final String CONTENT = "content";
	private final String FILE_NAME = "file-name";
	private final String INSTALLED_FOLDER = "installed-folder";
	private final String PAGE_WIDGET = "page-widget";
	private final String DOCK_WIDGET = "dock-widget";
	private final String AUDIO_WIDGET = "loading_audio";

	@Override
	public WidgetContainerStruct parse()
	{
		// Stays null until the START_DOCUMENT event. A fresh parser reports that event first, so
		// the container exists before any tag is handled.
		WidgetContainerStruct oWidgetContainerStruct = null;
		// Holds the widget being filled. Child tags write into it, so they are only accepted after
		// a widget start tag has set it.
		WidgetEntity oWidgetEntity = null;
		XmlPullParser parser = Xml.newPullParser();
		try
		{
			// A null encoding lets the pull parser detect the encoding from the document itself.
			parser.setInput(getInputStream(), null);
			int intType = parser.getEventType();
			String strName = null;

			while (intType != XmlPullParser.END_DOCUMENT)
			{
				switch (intType)
				{
				case XmlPullParser.START_DOCUMENT:
				{
					if (oWidgetContainerStruct == null)
					{
						oWidgetContainerStruct = new WidgetContainerStruct();
					}
					break;
				}
				case XmlPullParser.START_TAG:
				{
					strName = parser.getName();
					// Wrapper elements carry no data of their own; their children are handled as
					// they arrive.
					if (strName.equalsIgnoreCase(WIDGET_LIST)
							|| strName.equalsIgnoreCase(PAGE_WIDGET)
							|| strName.equalsIgnoreCase(DOCK_WIDGET))
					{
						break;
					}
					else if (strName.equalsIgnoreCase(WIDGET))
					{
						oWidgetEntity = new WidgetEntity();
						oWidgetEntity
								.setStrVersion(parser.getAttributeValue(null,
										VERSION));
						// Absent height, width or size attributes leave the entity defaults.
						// Present ones must be plain numbers, so height="12px" throws and ends the
						// whole parse.
						if (parser.getAttributeValue(null,
								HEIGHT) != null)
						{
							oWidgetEntity
									.setIntHeight(Integer.parseInt(parser
											.getAttributeValue(null,
													HEIGHT)));
						}
						if (parser.getAttributeValue(null,
								WIDTH) != null)
						{
							oWidgetEntity
									.setIntWidth(Integer.parseInt(parser
											.getAttributeValue(null,
													WIDTH)));
						}
						if (parser.getAttributeValue(null,
								SIZE) != null)
						{
							oWidgetEntity.setLSize(Long.parseLong(parser
									.getAttributeValue(null, SIZE)));
						}
						break;
					}
					else if (strName.equalsIgnoreCase(CATEGORY_ID))
					{
						// nextText reads the element text and leaves the parser on the matching
						// end tag. The loop's next() then moves past it, so the END_TAG case never
						// sees these child names.
						oWidgetEntity.setIntCategoryId(Integer
								.parseInt(parser.nextText()));
						break;
					}
					else if (strName.equalsIgnoreCase(UUID))
					{
						oWidgetEntity.setStrUuid(parser.nextText());
						break;
					}
					else if (strName.equalsIgnoreCase(NAME))
					{
						oWidgetEntity.setStrName(parser.nextText());
						break;
					}
					else if (strName.equalsIgnoreCase(RATING))
					{
						oWidgetEntity.setStrRating(parser.nextText());
						break;
					}
					else if (strName.equalsIgnoreCase(ICON))
					{
						oWidgetEntity.setStrIcon(parser.nextText());
						break;
					}

					else if (strName.equalsIgnoreCase(CONTENT))
					{
						oWidgetEntity.setStrContent(parser.nextText());
						break;
					}
					else if (strName.equalsIgnoreCase(FILE_NAME))
					{
						oWidgetEntity.setStrFilename(parser.nextText());
						break;
					}
					else if (strName.equalsIgnoreCase(INSTALLED_FOLDER))
					{
						oWidgetEntity.setStrInstalledFolder(parser.nextText());
						break;
					}
					//for audio
					else if(strName.equalsIgnoreCase(AUDIO_WIDGET))
					{
						String audioPath=parser.nextText();
						oWidgetEntity.setStrAudio(audioPath);	
					}
				}
					break;
				case XmlPullParser.END_TAG:
				{
					strName = parser.getName();
					if (strName.equalsIgnoreCase(WIDGET)
							&& oWidgetEntity != null)
					{
						// Entities are appended in document order. The entity variable is not
						// cleared afterwards; only a new widget start tag replaces it.
						oWidgetContainerStruct.putPageWidget(oWidgetEntity);
					}
				}
					break;
				}
				intType = parser.next();
			}
		}
		catch (Exception e)
		{
			Logger.e(
					"XmlPullWidgetParserImpl.parse: ",
					"got exception.",
					e);
			// Wrapping in RuntimeException means no partially built container is returned.
			throw new RuntimeException(e);
		}
		return oWidgetContainerStruct;

	}

	public void setStrSource(String widgetFolderName)
	{
	}
}
