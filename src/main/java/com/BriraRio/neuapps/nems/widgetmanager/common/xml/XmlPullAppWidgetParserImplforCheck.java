/*
 * Reads a widget configuration XML document and checks it against W3C widget rules and JIL 1.2
 * extensions, building a validWidgetEntity from it. parse drives a namespace-aware XmlPullParser
 * over the input from getInputStream and dispatches each start tag by its name. The helpers read
 * element prefixes, gather nested text and normalise white space. Any rule break calls
 * sendErrorInfo, which drops the parser and the entity, and parse then returns null. Per-instance
 * counters and the recorded JIL 1.2 prefix are set while reading the widget tag. The update,
 * access and feature checks read them later.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.xml;

import android.util.Xml;

import com.book.neuapps.nems.widgetmanager.entity.validWidgetEntity;
import com.app.neuapps.nems.widgetmanager.exception.BusinessException;
import com.book.utils.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;

public class XmlPullAppWidgetParserImplforCheck extends BaseParser {
	/**
	 * TAG
	 */
	private static final String TAG = "XmlPullAppWidgetParserImplforCheck";
	/**
	 * 是否开启Log
	 */
	private static final boolean LOG = false;

	/**
	 * 节点:widget
	 */
	private static final String WIDGET = "widget";
	/**
	 * 节点:name
	 */
	private static final String NAME = "name";
	/**
	 * 节点:description
	 */
	private static final String DESCRIPTION = "description";
	/**
	 * 节点:author
	 */
	private static final String AUTHOR = "author";
	/**
	 * 节点:update
	 */
	private static final String UPDATE = "update";
	/**
	 * 节点:license
	 */
	private static final String LICENSE = "license";
	/**
	 * 节点:icon
	 */
	private static final String ICON = "icon";
	/**
	 * 节点:content
	 */
	private static final String CONTENT = "content";
	/**
	 * 节点:preference
	 */
	private static final String PREFERENCE = "preference";
	/**
	 * 节点:feature
	 */
	private static final String FEATURE = "feature";
	/**
	 * 节点:Algorithm
	 */
	private static final String ALGORITHM = "algorithm";
	/**
	 * 节点:decrypt
	 */
	private static final String DECRYPT = "decrypt";

	/**
	 * 属性:viewmodes
	 */
	private static final String VIEWMODES = "viewmodes";

	/**
	 * 属性:height
	 */
	private static final String HEIGHT = "height";
	/**
	 * 属性:width
	 */
	private static final String WIDTH = "width";
	/**
	 * 属性:id
	 */
	private static final String UUID = "id";
	/**
	 * 属性:version
	 */
	private static final String VERSION = "version";
	/**
	 * 属性:email
	 */
	private static final String EMAIL = "email";
	/**
	 * 属性:href
	 */
	private static final String HREF = "href";
	/**
	 * 属性:src
	 */
	private static final String SRC = "src";

	/**
	 * 属性:short
	 */
	private static final String SHORT = "short";
	/**
	 * 属性:readonly
	 */
	private static final String READONLY = "readonly";

	/**
	 * 属性:Period
	 */
	private static final String PERIOD = "period";
	/**
	 * 属性2:access
	 */
	private static final String ACCESS = "access";

	/**
	 * 属性3:accessType
	 */
	private static final String LOCALFS = "localfs";

	/**
	 * 属性4:accessType
	 */
	private static final String NETWORK = "network";

	/**
	 * 属性5:accessType
	 */
	private static final String REMOTE_SCRIPTS = "remote_scripts";

	/**
	 * 属性6:required
	 */
	private static final String REQUIRED = "required";

	/**
	 * Holds the 26 characters that transformString turns into a plain space before it collapses
	 * runs of spaces.
	 */
	private static final char[] White_Space = {  // 26
			'\u0085', '\u00A0', '\u1680', '\u180E', '\u2028', '\u2029', '\u202F',
			'\u205F', '\u3000', 0x20, 0x9, 0xA, 0xB, 0xC, 0xD, 0x2000, 0x2001,
			0x2002, 0x2003, 0x2004, 0x2005, 0x2006, 0x2007, 0x2008, 0x2009,
			0x200A };

	/**
	 * JIL 1.2的所有特征值
	 */
	private static final String[] FEATURENAMES12 = {
			"http://jil.org/jil/api/1.1/config",
			"http://jil.org/jil/api/1.1/account",
			"http://jil.org/jil/api/1.1/accountinfo",
			"http://jil.org/jil/api/1.1.1/callrecordtypes",
			"http://jil.org/jil/api/1.1.1/datanetworkinfo",
			"http://jil.org/jil/api/1.1.1/file",
			"http://jil.org/jil/api/1.1.1/pim",
			"http://jil.org/jil/api/1.1.1/radioinfo",
			"http://jil.org/jil/api/1.1.1/telephony",
			"http://jil.org/jil/api/1.1.1/widgetmanager",
			"http://jil.org/jil/api/1.1.2/camera",
			"http://jil.org/jil/api/1.1.2/videoplayer",
			"http://jil.org/jil/api/1.1.4/messagefoldertypes",
			"http://jil.org/jil/api/1.1.5/applicationtypes",
			"http://jil.org/jil/api/1.1.5/datanetworkconnectiontypes",
			"http://jil.org/jil/api/1.1.5/exception",
			"http://jil.org/jil/api/1.1.5/exceptiontypes",
			"http://jil.org/jil/api/1.1.5/radiosignalsourcetypes",
			"http://jil.org/jil/api/1.1/accelerometerinfo",
			"http://jil.org/jil/api/1.1/addressbookitem",
			"http://jil.org/jil/api/1.1/attachment",
			"http://jil.org/jil/api/1.1/audioplayer",
			"http://jil.org/jil/api/1.1/calendaritem",
			"http://jil.org/jil/api/1.1/callrecord",
			"http://jil.org/jil/api/1.1/device",
			"http://jil.org/jil/api/1.1/deviceInfo",
			"http://jil.org/jil/api/1.1/devicestateinfo",
			"http://jil.org/jil/api/1.1/eventrecurrencetypes",
			"http://jil.org/jil/api/1.1/message",
			"http://jil.org/jil/api/1.1/messagequantities",
			"http://jil.org/jil/api/1.1/messagetypes",
			"http://jil.org/jil/api/1.1/positioninfo",
			"http://jil.org/jil/api/1.1/powerinfo",
			"http://jil.org/jil/api/1.1/messaging",
			"http://jil.org/jil/api/1.1/multimedia",
			"http://jil.org/jil/api/1.1/widget"

	};

	/**
	 * 合法的widget命名空间
	 */
	private static final String[] NAMESPACE = { "http://www.w3.org/ns/widgets",
			"http://www.jil.org/ns/widgets", "http://www.jil.org/ns/widgets1.2" };

	/**
	 * XmlPullParser
	 */
	private XmlPullParser m_oParser = Xml.newPullParser();

	/**
	 * validWidgetEntity
	 */
	private validWidgetEntity m_oValidWidget = null;

	/**
	 * widgetTag的数量
	 */
	private int m_iWidgetTagNum = 0;

	/**
	 * W3C标准的命名空间的数量
	 */
	private int m_iW3CNamespaceCount = 0;

	/**
	 * JIL标准1.2的命名空间前缀的数量
	 */
	private int m_iJIL12NamespaceProfixCount = 0;

	/**
	 * JIL标准1.2的命名空间前缀
	 */
	private String m_sJIL12NamespaceProfix = "This is a null";

	/**
	 * Returns the namespace if it is one of the accepted widget namespaces, otherwise null.
	 */
	private static String isValidNAMESPACE(String s) {
		// A linear scan over the three accepted namespace URIs. A null argument never matches, so
		// it yields null.
		for (int i = 0; i < NAMESPACE.length; i++) {
			if (NAMESPACE[i].equals(s)) {
				// The caller's own string is handed back, so a match can be compared by equals
				// against a literal URI.
				return s;
			}
		}
		// Unknown, empty and null URIs all end up here.
		return null;
	}

	/**
	 * Returns "1.2" if the name is a JIL 1.2 feature, otherwise null.
	 */
	private static String isValidFeatureName(String name) {
		// The "1.2" string is a marker that parse compares with equalsIgnoreCase. Any name not in
		// FEATURENAMES12 gives null.
		for (int i = 0; i < FEATURENAMES12.length; i++)
			if (FEATURENAMES12[i].equals(name))
				return "1.2";

		return null;
	}

	/**
	 * 判断是否是W3C前缀
	 */
	private String isW3cProfix() {
		// Returns the current element's prefix, so null means the element is unprefixed. Every tag
		// check in parse treats a non-null result as "skip this element".
		String ProfixName = null;
		try {
			ProfixName = m_oParser.getPrefix();
		} catch (Exception e) {
			// If getPrefix throws, this logs and returns null, and the element is handled as
			// unprefixed.
			Logger.e("maiximum is null ", "maiximum is null!");
		}
		return ProfixName;
	}

	/**
	 * 判断JIL前缀
	 */
	private String isJILProfix() {
		// This placeholder contains spaces and so can never equal a real XML prefix. If getPrefix
		// throws, the update and access checks therefore fail their prefix comparison.
		String ProfixName = "It is should have a initialization";
		try {
			ProfixName = m_oParser.getPrefix();

		} catch (Exception e) {
			Logger.e("maiximum is null ", "maiximum is null!");
		}
		return ProfixName;
	}

	/**
	 * Errors that are detected return null after sendErrorInfo. Any exception thrown while parsing
	 * surfaces as BusinessException(106) instead.
	 */
	@Override
	public validWidgetEntity parse() throws Exception {
		Logger.debug("XmlPullAppWidgetParserImpl.parse: ", "parse widget config xml file.");

		try {
			XmlPullParserFactory oParserFactory = XmlPullParserFactory.newInstance();
			// Namespace awareness is needed so that getPrefix, getNamespaceUri and
			// getAttributePrefix report declared namespaces rather than raw qualified names.
			oParserFactory.setNamespaceAware(true);
			m_oParser = oParserFactory.newPullParser();
			InputStream inputStream = getInputStream();
			m_oParser.setInput(inputStream, null);

			// Event 1 is END_DOCUMENT. Each handler that calls m_oParser.next() consumes one extra
			// event, and the loop's own next() then advances once more.
			for (int eventType = m_oParser.getEventType(); eventType != 1; eventType = m_oParser
					.next()) {

				switch (eventType) {

				case 0: // XmlPullParser.START_DOCUMENT:
					// The entity is created once, at the first START_DOCUMENT. Every later setter
					// relies on it being non-null.
					if (null == m_oValidWidget) {
						m_oValidWidget = new validWidgetEntity();
					}
					break;

				case 2: // XmlPullParser.START_TAG:

					// Tag names are matched case-insensitively, except for access further down,
					// which uses equals.
					String startTag = m_oParser.getName();
					String s = null;

					if (startTag.equalsIgnoreCase(WIDGET)) {
						// A prefixed root widget element is rejected at once.
						if (isW3cProfix() != null) {
							sendErrorInfo("invalid widget");
							return null;
						}

						// Counts every widget start tag seen by this instance. The field is never
						// reset, so a second widget tag makes it exceed 1.
						m_iWidgetTagNum++;

						if ((1 < m_oParser.getDepth()) || (1 < m_iWidgetTagNum)) {
							sendErrorInfo("tag WIDGET error");
						}

						// Check for the default namespace.

						for (int i = 0; i < 10; ++i) {
							// Looks at namespace indexes 0 to 9. An index with no declaration
							// throws, the exception is swallowed, and namespace and prefix stay
							// null for that index.
							String namespace = null;
							String prefix = null;
							try {
								namespace = isValidNAMESPACE(m_oParser.getNamespaceUri(i));
								prefix = m_oParser.getNamespacePrefix(i);
							} catch (Exception ex) {
								// no namespace declared at this index
							}

							try {
								// The W3C namespace must be the unprefixed default. Only its first
								// occurrence is recorded in s, but each occurrence is counted.
								if ("http://www.w3.org/ns/widgets".equals(namespace)) {
									// NAMESPACE W3C：if prefix != null then fail
									if (null != prefix) {
										sendErrorInfo("This is not valid widget");
										return null;
									}

									if (0 == m_iW3CNamespaceCount) {
										s = namespace;
									}

									m_iW3CNamespaceCount++;
								}

								// The JIL 1.2 namespace must be bound to a prefix. The first such
								// prefix is kept for the later update and access checks.
								if ("http://www.jil.org/ns/widgets1.2".equals(namespace)) {
									// need have prefix
									if (null == prefix) {
										sendErrorInfo("This is not valid widget");
										return null;
									}

									if (0 == m_iJIL12NamespaceProfixCount) {
										m_sJIL12NamespaceProfix = prefix;
									}

									m_iJIL12NamespaceProfixCount++;
								}

								if ("http://www.jil.org/ns/widgets".equals(namespace)) // 暂时先不判断http://www.jil.org/ns/widgets
								{}
							} catch (Exception ex)
							{}
						}

						// NAMESPACE
						if (!"http://www.w3.org/ns/widgets".equals(s)
								|| (m_iW3CNamespaceCount != 1)
								|| (null == m_sJIL12NamespaceProfix)) {
							// The root passes only when the W3C namespace was declared exactly
							// once as the default. For example, a document with no default
							// namespace leaves s null and fails here.
							sendErrorInfo("NameSpace error");
							return null;
						}

						if (1 != m_iW3CNamespaceCount) {
							sendErrorInfo("NameSpace error");
							return null;
						}

						Logger.info("XMLNS", s);
						// By this point s is always the W3C widgets URI.
						m_oValidWidget.setWidget_xmlns(s);

						// attribute::version
						String version = m_oParser.getAttributeValue(null, VERSION);

						// Only the first version is accepted. It is trimmed, and the update check
						// later requires it to be non-empty.
						if (null != version) {
							if (null != m_oValidWidget.getWidget_version()) {
								sendErrorInfo("There is too many versions ! ");
								return null;
							}
							m_oValidWidget.setWidget_version(version.trim());
						}

						// When viewmodes was already stored, the parser is just advanced and the
						// existing value is kept.
						if (null != m_oParser.getAttributeValue(null, VIEWMODES)) {
							if (null != m_oValidWidget.getWidget_viewmodes()) {
								m_oParser.next();
							} else {
								m_oValidWidget.setWidget_viewmodes(m_oParser.getAttributeValue(
										null, VIEWMODES));
							}
						}

						Integer i_height;
						if (null == m_oParser.getAttributeValue(null, HEIGHT)) {
							i_height = null;
						} else {
							// strToInt turns anything non-numeric into 0. For example,
							// height="abc" gives 0, and the check below then stores 0.
							i_height = strToInt(m_oParser.getAttributeValue(null, HEIGHT));
						}

						Integer i_width;
						if (null == m_oParser.getAttributeValue(null, WIDTH)) {
							i_width = null;
						} else {
							i_width = strToInt(m_oParser.getAttributeValue(null, WIDTH));
						}

						if (null != i_height) {
							// A positive value is taken only while the stored height is still 0.
							// For example, height="120" stores 120, while height="-5" or a second
							// widget tag's height stores 0.
							if (0 == m_oValidWidget.getWidget_height() && 0 < i_height) {
								m_oValidWidget.setWidget_height(i_height);
							} else {
								m_oValidWidget.setWidget_height(0);
							}
						}

						if (null != i_width) {
							// Width follows the same rule as height: the first positive value is
							// kept, otherwise 0 is stored.
							if (0 == m_oValidWidget.getWidget_width() && 0 < i_width) {
								m_oValidWidget.setWidget_width(i_width);
							} else {
								m_oValidWidget.setWidget_width(0);
							}
						}

						// The id is taken once. It is collapsed by transformString and then
						// trimmed.
						if (null != m_oParser.getAttributeValue(null, UUID)) {
							if (null != m_oValidWidget.getWidget_id()) {
								m_oParser.next();
							} else {
								String widget_id = m_oParser.getAttributeValue(null, UUID);
								if (null != widget_id) {

									widget_id = transformString(widget_id);
									if (null != widget_id) {
										widget_id = widget_id.trim();
									}
								}
								m_oValidWidget.setWidget_id(widget_id);
							}
						}
					}// tag_WIDGET_end

					else if (startTag.equalsIgnoreCase(NAME)) {

						// Check for the default namespace.
						if (null != isW3cProfix()) {
							// A prefixed name element is skipped.
							m_oParser.next();// 跳过w3命名空间属性name标签
						} else {
							// Only the first name element is used. Later ones are passed over.
							if (null != m_oValidWidget.getName()) {
								m_oParser.next();
							} else {
								// A short attribute together with a prefixed first attribute
								// causes the whole name element to be skipped.
								if ((null != m_oParser.getAttributeValue(null, SHORT))
										&& (null != m_oParser.getAttributePrefix(0))) {
									m_oParser.next();
								} else {
									if (null != m_oParser.getAttributeValue(null, SHORT)) {
										String s3 = transformString(m_oParser.getAttributeValue(
												null, SHORT));

										m_oValidWidget.setName_short(s3);
									}
									// readMultiTags consumes the element up to its matching end
									// tag and returns the concatenated text. That text is then
									// normalised by transformString.
									s = readMultiTags(m_oParser);

									if (null != s) {
										String str1 = transformString(s);
										m_oValidWidget.setName(str1);
									}
								}
							}

						}

					}

					else if (startTag.equalsIgnoreCase(PREFERENCE)) {

						// Check for the default namespace.
						if (null != isW3cProfix()) {
							// Preference elements are only stepped over, whether or not they carry
							// a prefix.
							m_oParser.next();
						} else {
							m_oParser.next();
						}
					}

					else if (startTag.equalsIgnoreCase(DESCRIPTION)) {

						// Check for the default namespace.
						if (null != isW3cProfix()) {
							m_oParser.next();
						} else {

							// Only the first description is stored. It comes from readMultiTags
							// and is collapsed by transformString.
							if (null != m_oValidWidget.getDescription()) {
								m_oParser.next();
							} else {
								s = readMultiTags(m_oParser);

								if (null != s) {
									String str1 = transformString(s);
									m_oValidWidget.setDescription(str1);
								}
							}
						}
					}

					else if (startTag.equalsIgnoreCase(AUTHOR)) {

						// Check for the default namespace.
						if (null != isW3cProfix()) {
							m_oParser.next();
						} else {

							// The href and email attributes are copied raw, without normalisation,
							// and a later author element overwrites them.
							if (null != m_oParser.getAttributeValue(null, HREF)) {
								m_oValidWidget.setAuthor_href(m_oParser.getAttributeValue(null,
										HREF));
							}

							if (null != m_oParser.getAttributeValue(null, EMAIL)) {
								m_oValidWidget.setAuthor_email(m_oParser.getAttributeValue(null,
										EMAIL));
							}

							// The author text is read before the duplicate check, so the element's
							// content is consumed either way.
							s = readMultiTags(m_oParser);

							// A later author with text keeps the first value. One whose text is
							// null would replace it with null.
							if ((null != m_oValidWidget.getAuthor()) && (null != s)) {
								m_oParser.next();
							} else {
								if (null != s) {
									s = transformString(s);
								}
								m_oValidWidget.setAuthor(s);
							}
						}
					}

					else if (startTag.equalsIgnoreCase(LICENSE)) {

						// Check for the default namespace.
						if (null != isW3cProfix()) {
							m_oParser.next();
						} else {

							// The license is taken only while neither text nor href is stored.
							// Without an href attribute, nothing is recorded.
							if ((null == m_oValidWidget.getLicense())
									&& (null == m_oValidWidget.getLicense_href())) {

								if (null != m_oParser.getAttributeValue(null, HREF)) {
									m_oValidWidget.setLicense_href(m_oParser.getAttributeValue(
											null, HREF));
									// readMultiTags never returns null, so transformString always
									// receives a string here.
									s = transformString(readMultiTags(m_oParser));

									m_oValidWidget.setLicense(s);
								}
							} else {
								m_oParser.next();
							}

						}

					}

					else if (startTag.equalsIgnoreCase(ICON)) {

						// prefixed icon tags are skipped; only the first icon is taken
						if (null != isW3cProfix()) {
							// Here break leaves the switch without calling next(), unlike most
							// other tags.
							break;
						}

						// Only the first successful icon is kept. An icon element whose attributes
						// yield nothing sets icon to null, which leaves room for a later icon
						// element.
						if (null != m_oValidWidget.getIcon()) {
							break;
						}

						String icon = null;
						int u = 0;
						for (int i = m_oParser.getAttributeCount(); u < i; ++u) {

							// XML can have more than one namespace in force on an element by using
							// aliases on the namespace
							String alias = m_oParser.getAttributePrefix(u);
							String name = m_oParser.getAttributeName(u);
							String value = m_oParser.getAttributeValue(u);

							// Prefixed and missing attribute values are ignored.
							if (alias != null || value == null) {
								continue;
							}

							value = value.trim();

							if (value.length() < 1) {
								continue;
							}

							// The src value must also pass
							// XmlPullAppWidgetParserImplforCheckJIL.isIconFile. The first src that
							// qualifies wins.
							if ((!"src".equals(name))
									|| (false == XmlPullAppWidgetParserImplforCheckJIL
											.isIconFile(value))) {
								continue;
							}
							icon = value;
							break;
						}
						m_oValidWidget.setIcon(icon);

					} // tag_icon_end

					else if (startTag.equalsIgnoreCase(CONTENT)) {

						if (null != isW3cProfix()) {
							m_oParser.next();
							break;
						}

						// The first unprefixed content element sets content to "" even without
						// src. This marks content as seen, so later content elements are skipped.
						if (null == m_oValidWidget.getContent()) {

							m_oValidWidget.setContent("");

							if (null != m_oParser.getAttributeValue(null, SRC)) {
								m_oValidWidget.setContent(m_oParser.getAttributeValue(null, SRC));
							}

						} else {
							m_oParser.next();
						}

					} // tag_content_end

					else if (startTag.equalsIgnoreCase(FEATURE)) {

						if (null != isW3cProfix()) {
							m_oParser.next();
							break;
						}

						// Features are checked only when a JIL 1.2 prefix is known.
						if (null == m_sJIL12NamespaceProfix) {
							m_oParser.next();
							break;
						}

						// The required attribute decides the rule. "true" or a missing value
						// requires the name to be in FEATURENAMES12, and "false" accepts any name.
						// For example, required="yes" fails. Required values are compared
						// case-sensitively.
						if (null != m_oParser.getAttributeValue(null, NAME)) {
							if ("true".equals(m_oParser.getAttributeValue(null, REQUIRED))
									&& "1.2".equalsIgnoreCase(isValidFeatureName(m_oParser
											.getAttributeValue(null, NAME)))) {
								m_oParser.next();
							} else if ("false".equals(m_oParser.getAttributeValue(null, REQUIRED))) {
								m_oParser.next();
							} else if ((null == m_oParser.getAttributeValue(null, REQUIRED))
									&& "1.2".equalsIgnoreCase(isValidFeatureName(m_oParser
											.getAttributeValue(null, NAME))))
							{
								m_oParser.next();
							} else {
								sendErrorInfo("invalid requird");
								return null;
							}

						} else {
							// A feature without a name attribute is skipped silently.
							m_oParser.next();
						}

					}

					else if (startTag.equalsIgnoreCase(PREFERENCE)) {

						if (null != isW3cProfix()) {

							m_oParser.next();
							break;
						}

						if ((null != m_oParser.getAttributeValue(null, PREFERENCE))
								&& ((false == "true".equalsIgnoreCase(m_oParser.getAttributeValue(null,
										READONLY)))
								|| (false == "false".equalsIgnoreCase(m_oParser.getAttributeValue(null,
										READONLY))))) {
							sendErrorInfo("invalid readonly");
							return null;
						}

					} // tag_preference_end

					else if (startTag.equalsIgnoreCase(DECRYPT)) {

						// must not have a prefix
						if (null != isW3cProfix()) {
							m_oParser.next();
							break;
						} else {
							// Both attribute values are read by local name in the default
							// namespace before the prefix checks below.
							String requiredDecrypt = m_oParser.getAttributeValue(null, REQUIRED);
							String Algorithm = m_oParser.getAttributeValue(null, ALGORITHM);

							if ((null != m_oParser.getAttributePrefix(0))
									|| (1 < m_oParser.getAttributeCount() && null != m_oParser.getAttributePrefix(1))) {
								m_oParser.next();
								break;
							}

							// Only the first accepted decrypt element sets values. Any later one
							// is skipped.
							if ((null != m_oValidWidget.getDecrypt_algorithm())
									|| (null != m_oValidWidget.getDecrypt_required())) {
								m_oParser.next();
								break;
							}

							// required is mandatory and must be "true" or "false", ignoring case.
							// For example, required=" " or required="on" is rejected.
							if ((null == requiredDecrypt) || ("".equals(requiredDecrypt.trim()))) {
								sendErrorInfo("invalid require");
								return null;
							}

							if ((false == "true".equalsIgnoreCase(requiredDecrypt))
									&& (false == "false".equalsIgnoreCase(requiredDecrypt))) {
								sendErrorInfo("invalid require");
								return null;
							}

							// With required true, an algorithm must be present. With false, the
							// algorithm is stored as given, even if it is null.
							if (true == "true".equalsIgnoreCase(requiredDecrypt)) {

								if ((null != Algorithm)) {
									m_oValidWidget.setDecrypt_algorithm(Algorithm);
									m_oValidWidget.setDecrypt_required(requiredDecrypt);
								} else {
									sendErrorInfo("invalid algorithm");
									return null;
								}

							} else if (true == "false".equalsIgnoreCase(requiredDecrypt)) {
								m_oValidWidget.setDecrypt_algorithm(Algorithm);
								m_oValidWidget.setDecrypt_required(requiredDecrypt);
							}
						}

					}

					else if (startTag.equalsIgnoreCase(UPDATE)) // 包含Href属性 和
					// Period属性
					{

						// update is processed only when its prefix equals the recorded JIL 1.2
						// prefix. Otherwise it is left without calling next().
						String name = isJILProfix();

						// need have prefix！！！
						if (false == m_sJIL12NamespaceProfix.equals(name)) {
							break;
						}

						// Once both href and a period of at least 0 are stored, later update
						// elements are ignored.
						if ((null != m_oValidWidget.getUpdate_href())
								&& (-1 < m_oValidWidget.getPeroid()))
						{
							break;
						}

						String wVersion = m_oValidWidget.getWidget_version();
						String href = null;
						int peroid = -1;

						int index3 = 0;
						String TagPrefix = null;
						// Scans the unprefixed, non-blank attributes. The first href is kept, and
						// period is accepted only as a single digit from 0 to 3.
						for (int i = m_oParser.getAttributeCount(); index3 < i; ++index3) {

							TagPrefix = m_oParser.getAttributePrefix(index3);
							String propName = m_oParser.getAttributeName(index3);
							String propValue = m_oParser.getAttributeValue(index3);

							if ((null != TagPrefix) || (null == propValue)) {
								continue;
							}

							propValue = propValue.trim();

							if (1 > propValue.length()) {
								continue;
							}

							if ((null != href) || (false == HREF.equals(propName))) {
								if ((0 <= peroid) || (false == PERIOD.equals(propName))
										|| (1 != propValue.length())) {
									continue;
								}

								// For example, period="2" gives 2. period="5" or period="10"
								// leaves peroid at -1, which triggers the error below.
								char tempPeroid = propValue.charAt(0);
								if ((('0' <= tempPeroid) && ('3' >= tempPeroid))) {
									peroid = tempPeroid - '0';
								}

								continue;
							}
							href = propValue;

						}

						// An update also needs a non-empty version from the widget tag that came
						// before it. Without one, parsing fails even if href and period are valid.
						if ((null == wVersion) || (0 >= wVersion.length()) || (null == href)
								|| (0 > peroid))
						{
							sendErrorInfo("invalid peroid");
							return null;
						}

						// Both values are set together, so a later update is skipped by the check
						// above.
						m_oValidWidget.setUpdate_href(href);
						m_oValidWidget.setPeroid(peroid);

					} // tag_update_end

					else if (startTag.equals(ACCESS)) {
						// need have prefix！！！
						int networkCount = 0;
						// These counters are local to a single access element. Each of network,
						// localfs and remote_scripts may appear at most once among its unprefixed
						// attributes.
						int localfsCount = 0;
						int remoteScriptsCount = 0;

						String name = isJILProfix();

						// Like update, access needs the recorded JIL 1.2 prefix. Its name is
						// compared with equals, so "ACCESS" never reaches this branch.
						if (false == m_sJIL12NamespaceProfix.equals(name)) {
							m_oParser.next();
							break;
						}

						int l = 0;
						for (int nLength = m_oParser.getAttributeCount(); l < nLength; ++l) {
							String attrName = m_oParser.getAttributeName(l);

							if (null != m_oParser.getAttributePrefix(l)) {
								continue;
							}

							if (false == attrName.equals(NETWORK)) {
								if (false == attrName.equals(LOCALFS)) {// LOCALFS
									if (false == attrName.equals(REMOTE_SCRIPTS)) { // REMOTE_SCRIPTS
										// other attributes are not checked
									} else {

										// Values must be exactly "true" or "false",
										// case-sensitive. For example, remote_scripts="TRUE" is
										// rejected.
										if (1 >= ++remoteScriptsCount) {
											attrName = m_oParser.getAttributeValue(l);

											if ((false == attrName.equals("true"))
													&& (false == attrName.equals("false"))) {
												sendErrorInfo("access remote_scripts has error");
												return null;
											}
										} else {
											sendErrorInfo("access remote_scripts has too many");
											return null;
										}
									}
								} else {
									// The localfs value follows the same true/false rule. Its
									// error text reuses the network message.
									if (1 >= ++localfsCount) {
										attrName = m_oParser.getAttributeValue(l);

										if ((false == attrName.equals("true"))
												&& (false == attrName.equals("false"))) {
											sendErrorInfo("access network has error");
											return null;
										}

									} else {
										sendErrorInfo("access localfs has too many");
										return null;
									}
								}

							} else // NETWORK
							{
								// The network value must be exactly "true" or "false".
								if (1 >= ++networkCount) {
									attrName = m_oParser.getAttributeValue(l);

									if ((false == attrName.equals("true"))
											&& (false == attrName.equals("false"))) {
										sendErrorInfo("access network has error");
										return null;
									}

								} else {
									sendErrorInfo("access network has too many");
									return null;
								}
							}

						}

					} else {
						// Unknown tags are ignored. The branches that end without break fall
						// through to default, which also just breaks.
						break;
					}

				default:
					break;

				} // transCase_end

			} // Parsexml_end

			// This is the entity filled from the document. Error paths return null earlier
			// instead.
			return m_oValidWidget;

		} catch (Exception exp) {
			Logger.e(TAG, "got exception.", exp);
			// Any failure, including ones from readMultiTags, is reported to callers as
			// BusinessException(106).
			throw new BusinessException(106);
		}
	}

	/**
	 * 读取嵌套的标签
	 *
	 * @param parser
	 * @return
	 * @throws BusinessException
	 */
	private String readMultiTags(final XmlPullParser parser) throws BusinessException {
		// This method reads from the shared m_oParser field and advances it up to the end tag that
		// matches the current start tag. The main loop then moves on from that end tag.
		try {
			// At a start tag there is normally no text, so this usually starts as "".
			String strOut = m_oParser.getText();
			if (null == strOut) {
				strOut = "";
			}

			int eventType = m_oParser.next();

			// An empty element, such as <name/> or <name></name>, returns the starting text right
			// away.
			if (XmlPullParser.END_TAG == eventType) {
				return strOut;
			}

			// nLeftNum tracks element depth. For example, <name>Foo <b>Bar</b></name> goes 1, 2,
			// 1, 0 and returns "Foo Bar".
			int nLeftNum = 1;
			while (0 != nLeftNum) {
				// Running out of input before the matching end tag counts as a malformed file.
				if (XmlPullParser.END_DOCUMENT == eventType) {
					Logger.e(TAG, "readMultiTags Debug|END_DOCUMENT");
					throw new BusinessException(106);
				}
				if (XmlPullParser.START_TAG == eventType) {
					++nLeftNum;
				} else if (XmlPullParser.END_TAG == eventType) {
					--nLeftNum;
				}

				// Text from nested elements is appended in document order.
				if (null != m_oParser.getText()) {
					strOut += m_oParser.getText();
				}

				// The method stops on the matching end tag and does not call next() past it.
				if (0 != nLeftNum) {
					eventType = m_oParser.next();
				}
			}
			return strOut;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any exception while reading, including one from the check above, is rethrown as
			// BusinessException(106).
			throw new BusinessException(106);
		}
	}

	/**
	 * String转换为Integer
	 *
	 * @param s
	 * @return
	 */
	private int strToInt(String s) {
		// Returns 0 for null, empty or non-numeric input. The caller's size checks treat 0 as "not
		// set".
		int iret = 0;
		try {
			iret = Integer.valueOf(s.trim());
		} catch (Exception e) {
			// not a number: keep 0
		}
		return iret;
	}

	/**
	 * Logs a config file error and drops the parser and the parsed entity.
	 */
	private void sendErrorInfo(String s) {
		// Once the parser field is null, any further parser call in parse throws, and the catch
		// block turns that into BusinessException(106).
		m_oParser = null;
		m_oValidWidget = null;
		Logger.e("config file error", s);
	}

	/**
	 * Maps white space characters to ' ', collapses runs of them and trims the result.
	 */
	private static String transformString(String s) {
		char dwBuff[] = s.toCharArray();

		// last starts as '\0', so a leading space is kept here and removed only by the trim at the
		// end.
		char last = '\0';
		StringBuffer dwResultBuff = new StringBuffer();

		for (int i = 0; i < s.length(); i++) {
			char copy = dwBuff[i];

			for (int j = 0; j < White_Space.length; j++) {
				if (copy == White_Space[j]) {
					copy = ' ';
					break;
				}
			}

			// A space is appended only when the previous appended character was not also a space.
			if ((copy != ' ') || (last != ' ')) {
				dwResultBuff.append(copy);
				last = copy;
			}
		}

		s = dwResultBuff.toString();
		s = s.trim();

		return s;
	}

}
