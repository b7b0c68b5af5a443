/*
 * Parses a widget-list XML document from BaseParser's input stream into a WidgetContainerStruct,
 * one WidgetEntity per widget element, through parse1; the parse override returns null. parse1
 * runs one pull-parser loop. The start of the document creates the container, a widget start tag
 * creates an entity from its attributes, and known child tags fill its fields. The widget end tag
 * rewrites icon and content as paths under the lower-cased installed folder before adding the
 * entity. Failures are logged and rethrown as RuntimeException.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.xml;

import android.annotation.SuppressLint;
import android.util.Xml;

import com.book.neuapps.nems.widgetmanager.entity.WidgetContainerStruct;
import com.book.neuapps.nems.widgetmanager.entity.WidgetEntity;
import com.book.utils.Logger;

import org.xmlpull.v1.XmlPullParser;

/**
 * Lint's DefaultLocale warning is suppressed because toLowerCase is called without a Locale, so
 * lower-casing follows the device's default locale.
 */
@SuppressLint("DefaultLocale") 
public class XmlPullWidgetParserImpl extends BaseParser
{

	private final String WIDGET_LIST = "widget-list";
	private final String HREF = "href";
	private final String WIDGET = "widget";
	private final String VERSION = "version";
	private final String HEIGHT = "height";
	private final String WIDTH = "width";
	private final String SIZE = "size";
	private final String CATEGORY_ID = "category-id";
	private final String UPDATE = "update";
	private final String PERIOD = "period";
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

	/**
	 * Callers must use this method, not parse, to get a filled container.
	 */
	@SuppressLint("DefaultLocale") 
	public WidgetContainerStruct parse1()
	{
		WidgetContainerStruct oWidgetContainerStruct = null;
		WidgetEntity oWidgetEntity = null;
		XmlPullParser parser = Xml.newPullParser();
		try
		{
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
					if (strName.equalsIgnoreCase(WIDGET_LIST)
							|| strName.equalsIgnoreCase(PAGE_WIDGET)
							|| strName.equalsIgnoreCase(DOCK_WIDGET))
					{
						break;
					}
					else if (strName.equalsIgnoreCase(WIDGET))
					{
						// Each widget start tag begins a new entity; fields not present on this
						// widget keep their defaults.
						oWidgetEntity = new WidgetEntity();
						oWidgetEntity
								.setStrVersion(parser.getAttributeValue(null,
										VERSION));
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
						oWidgetEntity.setIntCategoryId(Integer
								.parseInt(parser.nextText()));
						break;
					}

					else if (strName.equalsIgnoreCase(UPDATE))
					{
						// update is read from its attributes only, without nextText, so the parser
						// then walks into its body and ignores anything there that matches no
						// known tag. href and period are copied only when present.
						if (parser.getAttributeValue(null, HREF) != null)
						{
							oWidgetEntity.setStrUpdate(parser
									.getAttributeValue(null, HREF));
						}
						if (parser.getAttributeValue(null, PERIOD) != null)
						{
							oWidgetEntity.setPeriod(parser.getAttributeValue(
									null, PERIOD));
						}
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
						// icon, content, installed-folder and loading_audio values are also
						// written to the log at error level.
						String icon=parser.nextText();
						oWidgetEntity.setStrIcon(icon);
						Logger.e("widgetEntity", "icon"+icon);
						break;
					}

					else if (strName.equalsIgnoreCase(CONTENT))
					{
						String content=parser.nextText();
						oWidgetEntity.setStrContent(content);
						Logger.e("widgetEntity", "CONTENT"+content);
						break;
					}
					else if (strName.equalsIgnoreCase(FILE_NAME))
					{
						oWidgetEntity.setStrFilename(parser.nextText());
						break;
					}
					else if (strName.equalsIgnoreCase(INSTALLED_FOLDER))
					{
						String icon=parser.nextText();
						oWidgetEntity.setStrInstalledFolder(icon);
						Logger.e("widgetEntity", "icon2"+icon);
						break;
					}
					//for audio
					else if(strName.equalsIgnoreCase(AUDIO_WIDGET))
					{
						String audioPath=parser.nextText();
						oWidgetEntity.setStrAudio(audioPath);	
						Logger.e("widgetEntity", "icon3"+audioPath);
					}
				}
					break;
				case XmlPullParser.END_TAG:
				{
					strName = parser.getName();
					// Example: installed-folder "Apps/Clock/" with content "index.html" gives
					// content "apps/clock/index.html". Only the folder part is lower-cased and no
					// separator is added, so the folder text must end with one. installed-folder
					// must have been read for this widget because toLowerCase is called on it. A
					// missing icon or content becomes the folder followed by "null" under Java
					// string concatenation.
					if (strName.equalsIgnoreCase(WIDGET)
							&& oWidgetEntity != null)
					{   
						// Prefix content and icon paths with the lower-cased installed folder
						oWidgetEntity.setStrContent(oWidgetEntity.getStrInstalledFolder().toLowerCase()+oWidgetEntity
						        .getStrContent());
						oWidgetEntity.setStrIcon(oWidgetEntity.getStrInstalledFolder().toLowerCase()+oWidgetEntity.
								getStrIcon());
						// Added only after the rewrite, so the stored icon and content are the
						// combined paths.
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
			// Rethrowing means a parse error never yields a partially filled container.
			throw new RuntimeException(e);
		}
		return oWidgetContainerStruct;

	}

	@Override
	public WidgetContainerStruct parse()
	{
		// Returns null; the parsing lives in parse1.
		return null;
	}

}
