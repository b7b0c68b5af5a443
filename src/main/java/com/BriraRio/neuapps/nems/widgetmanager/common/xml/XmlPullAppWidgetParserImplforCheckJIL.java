/*
 * Checks a widget configuration XML document and copies its values into a validWidgetEntity.
 * parse() pulls events from one Android XmlPullParser fed by getInputStream(), and on each start
 * tag it chooses a branch by the element name. Most elements keep only their first occurrence, and
 * later repeats are skipped. A rejection goes through sendErrorInfo, which drops the parser and
 * the entity, and the branch then usually returns null. Any exception becomes
 * BusinessException(106). readMultiTags gathers element text, transformString normalises
 * whitespace, and strToInt, isIconFile and the two lookup methods check single values.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.xml;

import android.util.Xml;

import com.book.neuapps.nems.widgetmanager.entity.validWidgetEntity;
import com.app.neuapps.nems.widgetmanager.exception.BusinessException;
import com.book.utils.Logger;

import org.xmlpull.v1.XmlPullParser;

public class XmlPullAppWidgetParserImplforCheckJIL extends BaseParser {

	private static final String TAG = "XmlPullAppWidgetParserImplforCheckJIL";

	private static final boolean LOG = false;

	/**
	 * The one pull parser shared by parse and readMultiTags; sendErrorInfo sets it to null, so
	 * this instance cannot parse again after a rejection.
	 */
	private XmlPullParser m_oParser;

	/**
	 * The entity being filled; it is created at START_DOCUMENT only if still null, and
	 * sendErrorInfo resets it to null, which is how parse reports a rejected document.
	 */
	private validWidgetEntity m_oValidWidget;

	/**
	 * Counts widget start tags for the life of the instance; parse does not reset it, so a second
	 * call on the same instance sees a count above one.
	 */
	private int m_iWidgetTagNum;

	/**
	 * Characters that transformString turns into a plain space before collapsing runs: the ASCII
	 * tab, line feed, vertical tab, form feed, carriage return and space, plus other Unicode
	 * whitespace characters.
	 */
	private final static char[] White_Space = new char[] { (char) 0x85,
			(char) 0xA0, (char) 0x1680, (char) 0x180E, (char) 0x2028,
			(char) 0x2029, (char) 0x202F, (char) 0x205f, (char) 0x3000, 0x20,
			0x9, 0xa, 0xb, 0xc, 0xd, (char) 0x2000, (char) 0x2001,
			(char) 0x2002, (char) 0x2003, (char) 0x2004, (char) 0x2005,
			(char) 0x2006, (char) 0x2007, (char) 0x2008, (char) 0x2009,
			(char) 0x200A, };
	/**
	 * Suffixes that isIconFile compares, ignoring case, with the text from the last dot onward.
	 */
	private static final String[] ICONFILE_EXT = new String[] { ".png", ".svg",
			".ico", ".gif", ".jpg" };

	/**
	 * Names compared with the parser's element and attribute names; start tags are matched
	 * ignoring case, except access, which uses equals.
	 */
	private static final String UUID = "id";
	private static final String VERSION = "version";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String AUTHOR = "author";
	private static final String LICENSE = "license";
	private static final String UPDATE = "update";
	private static final String ICON = "icon";
	private static final String CONTENT = "content";
	private static final String ALGORITHM = "algorithm";
	private static final String DECRYPT = "decrypt";
	private static final String ACCESS = "access";

	private static final String WIDGET = "widget";
	private static final String FEATURE = "feature";
	private static final String PERIOD = "period";
	private static final String HREF = "href";
	private static final String EMAIL = "email";
	private static final String SHORT = "short";
	private static final String WIDTH = "width";
	private static final String HEIGHT = "height";
	private static final String SRC = "src";
	private static final String REQUIRED = "required";
	private static final String NETWORK = "network";
	private static final String LOCALFS = "localfs";
	private static final String REMOTE_SCRIPTS = "remote_scripts";

	/**
	 * Feature names that isValidFeatureName accepts; only these may carry required="true".
	 */
	private static final String[] FEATURENAMES10 = new String[] {
			"http://jil.org/jil/api/1.1/accountInfo",
			"http://jil.org/jil/api/1.1/addressbook",
			"http://jil.org/jil/api/1.1/application",
			"http://jil.org/jil/api/1.1/calendar",
			"http://jil.org/jil/api/1.1/camera",
			"http://jil.org/jil/api/1.1/clipboard",
			"http://jil.org/jil/api/1.1/config",
			"http://jil.org/jil/api/1.1/filesystem",
			"http://jil.org/jil/api/1.1/location",
			"http://jil.org/jil/api/1.1/messaging",
			"http://jil.org/jil/api/1.1/deviceInfo",
			"http://jil.org/jil/api/1.1/telephony",
			"http://jil.org/jil/api/1.1/url",
			"http://jil.org/jil/api/1.1/widgetManager",
			"http://jil.org/jil/api/1.1/xmlHttpRequest", "unrestricted" };

	/**
	 * Namespace URIs recognised on the widget tag: index 1 may only be the default namespace and
	 * is then recorded on the entity, while indexes 0 and 2 must be bound to a prefix.
	 */
	private static final String[] NAMESPACE = {
			"http://www.w3.org/ns/widgets",
			"http://www.jil.org/ns/widgets",
			"http://www.jil.org/ns/widgets1.2",

	};

	/**
	 * Takes the trimmed text from the last dot onward and compares it with ICONFILE_EXT; for
	 * example "img/Logo.PNG " yields ".PNG", which matches ".png" and gives true, while "icon" (no
	 * dot) and null both give false.
	 */
	public static boolean isIconFile(String _iconstr) {
		String _tempstr = null;

		if (_iconstr != null) {
			_tempstr = _iconstr.trim();
			int _xlen = _tempstr.lastIndexOf('.');

			if (-1 < _xlen) {
				// The dot is kept so the suffix compares directly with the ICONFILE_EXT entries; a
				// name ending in a dot yields ".", which matches nothing.
				_tempstr = _tempstr.substring(_xlen);
			} else {
				// 就是不存在扩展名
				_tempstr = null;
			}
		}

		if (null != _tempstr && _tempstr.length() > 0) {
			for (int i = 0; i < ICONFILE_EXT.length; ++i) {
				if (ICONFILE_EXT[i].equalsIgnoreCase(_tempstr)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns the string "1.0" for an exact, case-sensitive match in FEATURENAMES10 and null
	 * otherwise, so the caller compares the result instead of testing a boolean.
	 */
	private static String isValidFeatureName(String name) {
		for (int i = 0; i < FEATURENAMES10.length; i++) {
			if (FEATURENAMES10[i].equals(name)) {
				return "1.0";
			}
		}
		return null;
	}

	/**
	 * Returns the URI itself when it equals one of the three NAMESPACE entries, and null
	 * otherwise, null input included.
	 */
	private static String isValidNAMESPACE(String name) {
		for (int i = 0; i < NAMESPACE.length; i++) {
			if (NAMESPACE[i].equals(name)) {
				return name;
			}
		}
		return null;
	}

	/**
	 * Only creates the parser; its input is attached inside parse.
	 */
	public XmlPullAppWidgetParserImplforCheckJIL() {
		m_oParser = Xml.newPullParser();
		m_oValidWidget = null;
		m_iWidgetTagNum = 0;
	}

	/**
	 * Handles the document one event at a time. A branch that reads ahead leaves the parser on an
	 * event that the loop's closing next() then steps past. Returns the filled entity, or null
	 * after a rejection that returns early.
	 */
	@Override
	public validWidgetEntity parse() throws Exception {
		String _widgetNS = null;
		String temp = null;
		int _iAttrNum = 0;
		int _t = 0;
		int period = -1;
		String href = null;
		Logger.debug("XmlPullAppWidgetParserImpl.parse: ", "parse widget config xml file.");

		try {
			m_oParser.setInput(getInputStream(), null);
			int _eventType = m_oParser.getEventType();

			while (XmlPullParser.END_DOCUMENT != _eventType) {
				switch (_eventType) {
				case XmlPullParser.START_DOCUMENT:
					// Creating the entity before any start tag lets the branches below read its
					// fields to spot repeated elements.
					if (null == m_oValidWidget) {
						m_oValidWidget = new validWidgetEntity();
					}
					break;

				case XmlPullParser.START_TAG:
					String _elementName = m_oParser.getName();

					if (_elementName.equalsIgnoreCase(WIDGET)) {

						m_iWidgetTagNum++;

						// widget must be the root element, at depth 1, and must appear only once.
						if (1 < m_oParser.getDepth() || 1 < m_iWidgetTagNum) {
							sendErrorInfo("tag WIDGET error");
						}

						// check the first ten namespace declarations
						int seconAttrCount = 0;
						// Probes positions 0 to 9 of the namespace stack; a position past the
						// declared ones throws and counts as no declaration.
						while (seconAttrCount < 10) {
							temp = null;
							String wh_prv = null;
							try {
								temp = isValidNAMESPACE(m_oParser
										.getNamespaceUri(seconAttrCount));
								wh_prv = m_oParser
										.getNamespacePrefix(seconAttrCount);
							} catch (Exception e) {
								// no namespace declaration at this position
								wh_prv = null;
							}
							try {
								// A null prefix marks the default namespace, so the W3C and 1.2
								// URIs are rejected unless bound to a prefix, and the 1.0 URI is
								// rejected when it has one.
								if (NAMESPACE[0].equals(temp)) {
									if (null == wh_prv) {
										sendErrorInfo("NOT  JIL10 is w3c or JIL12");
										return null;
									} else {
										Logger.e("JIL10 W3CProfix", wh_prv);
									}
								}
								if (NAMESPACE[2].equals(temp)) {
									if (null == wh_prv) {

										sendErrorInfo("This is not valid widget");
										return null;

									} else {
										Logger.e("JIL10 W3CProfix", wh_prv);
									}
								}
								if (NAMESPACE[1].equals(temp)) {
									if (null != wh_prv) {
										sendErrorInfo("NOT  JIL 1.0");
										return null;
									}
									_widgetNS = temp;
									Logger.e("JIL10Profix", "This is JIL 1.0");
								}

							} catch (Exception e) {
								// ignored, the next declaration is checked
							}
							seconAttrCount++;
						}

						if (null != _widgetNS) {
							m_oValidWidget.setWidget_xmlns(_widgetNS);
						}

						{
							temp = m_oParser.getAttributeValue(null,
									VERSION);
							if (null != temp) {

								// A version already stored on the entity rejects the document
								// instead of being overwritten.
								if (null != m_oValidWidget
										.getWidget_version()) {
									sendErrorInfo("There is too many versions ! ");
									return null;
								}
								m_oValidWidget.setWidget_version(temp
										.trim());
							}
						}
						{
							// strToInt gives 0 for text that is not an integer. A negative value,
							// or a height already nonzero, also stores 0. For example,
							// height="240" on first sight stores 240, while "-5" or "abc" stores
							// 0.
							Integer hightemp = null;

							// 获取高

							if (m_oParser.getAttributeValue(null, HEIGHT) == null) {
								hightemp = null;
							} else {
								hightemp = strToInt(m_oParser
										.getAttributeValue(null, HEIGHT));
							}

							Integer widthtemp = null;
							// 获取宽
							if (m_oParser.getAttributeValue(null, WIDTH) == null) {
								widthtemp = null;
							} else {
								widthtemp = strToInt(m_oParser
										.getAttributeValue(null, WIDTH));
							}

							if (hightemp == null) {

							} else {
								if (m_oValidWidget.getWidget_height() != 0
										|| hightemp < 0) {
									m_oValidWidget.setWidget_height(0);
								} else {
									m_oValidWidget
											.setWidget_height(hightemp);
								}
							}
							if (widthtemp == null) {

							} else {
								if (m_oValidWidget.getWidget_width() != 0
										|| widthtemp < 0) {
									m_oValidWidget.setWidget_width(0);
								} else {
									m_oValidWidget
											.setWidget_width(widthtemp);
								}
							}
						}

						// If the entity already has an id, the new one is ignored and one event is
						// skipped with next(); otherwise the id is normalised with transformString
						// and stored.
						if (m_oParser.getAttributeValue(null, UUID) != null) {

							String utemp = null;
							if (m_oValidWidget.getWidget_id() != null) {
								m_oParser.next();

							} else {
								if (m_oParser.getAttributeValue(null, UUID) == null) {
									utemp = null;
								} else {
									utemp = m_oParser.getAttributeValue(
											null, UUID);
									if (utemp != null) {
										utemp = transformString(utemp);
										if (utemp != null) {
											utemp = utemp.trim();
										}
									}
								}
								m_oValidWidget.setWidget_id(utemp);
							}

						}
					}

					// A repeated name element is ignored after an extra next(). So is a name whose
					// short attribute comes with a prefixed first attribute. Otherwise short is
					// stored normalised, and the element's text, gathered through nested tags by
					// readMultiTags, becomes the name.
					if (_elementName.equalsIgnoreCase(NAME)) {
						if (null != m_oValidWidget.getName()) {
							m_oParser.next();
							break;
						}
						{
							if (m_oParser.getAttributeValue(null, SHORT) != null
									&& m_oParser.getAttributePrefix(0) != null) {
								m_oParser.next();
								break;
							}
						}
						{
							if (m_oParser.getAttributeValue(null, SHORT) != null) {
								temp = m_oParser.getAttributeValue(null, SHORT);
								temp = transformString(temp);
								m_oValidWidget.setName_short(temp);
							}
						}
						temp = readMultiTags(m_oParser);

						if (temp != null) {
							temp = transformString(temp);
							m_oValidWidget.setName(temp);
						}
						break;
					}

					if (_elementName.equalsIgnoreCase(DESCRIPTION)) {
						if (null != m_oValidWidget.getDescription()) {
							m_oParser.next();
							break;
						}
						// Only the first description is kept, and its text from all nested tags is
						// normalised.
						temp = readMultiTags(m_oParser);
						if (temp != null) {
							temp = transformString(temp);
							m_oValidWidget.setDescription(temp);
						}
						break;
					}

					// 设置作者的信息
					if (_elementName.equalsIgnoreCase(AUTHOR)) {
						{
							// href and email are copied as written, without normalising, and each
							// author element overwrites them; only the text keeps its first value.
							if (m_oParser.getAttributeValue(null, HREF) != null) {
								m_oValidWidget.setAuthor_href(m_oParser
										.getAttributeValue(null, HREF));
							}
						}
						{
							if (m_oParser.getAttributeValue(null, EMAIL) != null) {
								m_oValidWidget.setAuthor_email(m_oParser
										.getAttributeValue(null, EMAIL));
							}
						}
						{
							// readMultiTags returns a string or throws, so once an author is set,
							// later author text is dropped; the first author's text is normalised
							// and stored.
							temp = readMultiTags(m_oParser);
							if (m_oValidWidget.getAuthor() != null
									&& temp != null) {
								m_oParser.next();
								break;
							} else {
								if (temp != null) {
									temp = transformString(temp);
								}
								m_oValidWidget.setAuthor(temp);
							}
						}
						break;
					}

					if (_elementName.equalsIgnoreCase(LICENSE)) {
						// A license is ignored when either value is already stored. Without href
						// the branch stops before reading text, so license text is only ever
						// stored together with an href.
						if (null != m_oValidWidget.getLicense()
								|| null != m_oValidWidget.getLicense_href()) {
							m_oParser.next();
							break;
						}
						{
							if (m_oParser.getAttributeValue(null, HREF) == null) {
								break;
							}
						}
						{
							temp = m_oParser.getAttributeValue(null, HREF);
							m_oValidWidget.setLicense_href(temp);
						}
						temp = readMultiTags(m_oParser);
						temp = transformString(temp);
						m_oValidWidget.setLicense(temp);
						break;
					}

					if (_elementName.equalsIgnoreCase(UPDATE)) {
						// update is skipped once both an href and a non-negative period are
						// stored. It needs the widget version to be set already, so a document
						// without a widget version is rejected here.
						if (null != m_oValidWidget.getUpdate_href()
								&& 0 <= m_oValidWidget.getPeroid()) {
							break;
						}
						String widgetVersion = m_oValidWidget.getWidget_version();
						href = null;
						period = -1;
						_iAttrNum = 0;
						_t = m_oParser.getAttributeCount();
						while (_iAttrNum < _t) {
							String _name = m_oParser.getAttributeName(_iAttrNum);
							temp = m_oParser.getAttributeValue(_iAttrNum);

							if (null != temp) {
								temp = temp.trim();
								if (1 <= temp.length()) {
									// The first non-empty href wins. Other attributes are tried as
									// period only while no period has been found, and only a
									// single digit from 0 to 3 counts: period="2" gives 2, while
									// "4" or "02" leaves -1 and rejects the document.
									if (null == href && HREF.equals(_name)) {
										href = temp;
									} else {
										if (0 > period) {
											if (PERIOD.equals(_name)) {
												if (1 == temp.length()) {
													char _i = temp.charAt(0);
													if ('0' <= _i && '3' >= _i) {
														period = (int) (_i - '0');
													}
												}
											}
										}
									}
								}
							}
							_iAttrNum++;
						}
						if (widgetVersion == null || widgetVersion.length() <= 0
								|| href == null || 0 > period) {
							sendErrorInfo("invalid peroid");
							return null;
						}
						m_oValidWidget.setUpdate_href(href);
						m_oValidWidget.setPeroid(period);
						break;
					}

					if (_elementName.equalsIgnoreCase(ICON)) {
						// An icon without an acceptable src stores null, so a later icon element
						// still gets its chance.
						if (null != m_oValidWidget.getIcon()) {
							break;
						}
						String _iconName = null;
						_iAttrNum = 0;
						_t = m_oParser.getAttributeCount();

						// take the first src attribute naming an icon file
						while (_iAttrNum < _t) {
							String _name = m_oParser.getAttributeName(_iAttrNum);
							String _value = m_oParser.getAttributeValue(_iAttrNum);

							if (null != _value) {
								_value = _value.trim();
								if (1 <= _value.length() && SRC.equals(_name)
										&& isIconFile(_value)) {
									_iconName = _value;
									break;
								}
							}
							_iAttrNum++;
						}

						m_oValidWidget.setIcon(_iconName);
						break;
					}

					if (_elementName.equalsIgnoreCase(CONTENT)) {
						if (null != m_oValidWidget.getContent()) {
							m_oParser.next();
							break;
						}
						// Storing "" first marks content as seen even without src, so any later
						// content element is skipped.
						m_oValidWidget.setContent("");
						{
							if (m_oParser.getAttributeValue(null, SRC) != null) {
								m_oValidWidget.setContent(m_oParser
										.getAttributeValue(null, SRC));
							}
						}

						break;
					}

					if (_elementName.equalsIgnoreCase(FEATURE)) {
						// required="true" is allowed only with a name from FEATURENAMES10.
						// "false", or no required attribute, passes for any name. Any other value,
						// or true with an unknown name, rejects the document. Every passing case,
						// and a feature without a name, advances one extra event.
						if (m_oParser.getAttributeValue(null, NAME) != null) {
							String fea_required = null;
							String fea_required_isfeatureret = null;
							fea_required = m_oParser.getAttributeValue(null,
									REQUIRED);
							fea_required_isfeatureret = isValidFeatureName(m_oParser
									.getAttributeValue(null, NAME));
							if ("true".equals(fea_required)
									&& "1.0"
											.equalsIgnoreCase(fea_required_isfeatureret)) {
								m_oParser.next();
								break;
							}
							if ("false".equals(fea_required)) {
								m_oParser.next();
								break;
							}
							if (m_oParser.getAttributeValue(null, REQUIRED) == null) {
								m_oParser.next();
								break;
							}
							sendErrorInfo("invalid requird");
							return null;
						}
						m_oParser.next();
						break;
					}

					if (_elementName.equalsIgnoreCase(DECRYPT)) {
						String dec_r, dec_a;
						dec_r = m_oParser.getAttributeValue(null, REQUIRED);
						dec_a = m_oParser.getAttributeValue(null, ALGORITHM);
						// decrypt is checked only when neither of its first two attributes has a
						// prefix and no decrypt value is stored yet; otherwise it is skipped with
						// an extra next().
						if (m_oParser.getAttributePrefix(0) == null
								&& (m_oParser.getAttributeCount() < 2 || m_oParser.getAttributePrefix(1) == null)
								&& (m_oValidWidget.getDecrypt_algorithm() == null && m_oValidWidget
										.getDecrypt_required() == null)) {
							// required must be "true" or "false" in any case. true needs an
							// algorithm, while false stores the algorithm even when null. The
							// required text is stored as written, for example "TRUE".
							if (dec_r == null || "".equals(dec_r.trim())) {
								sendErrorInfo("invalid require");
								return null;
							} else if ("true".equalsIgnoreCase(dec_r)
									|| "false".equalsIgnoreCase(dec_r)) {
								if ("true".equalsIgnoreCase(dec_r)) {
									if (dec_a != null) {
										m_oValidWidget.setDecrypt_algorithm(dec_a);
										m_oValidWidget.setDecrypt_required(dec_r);
									} else {
										sendErrorInfo("invalid algorithm");
										return null;
									}
								} else if ("false".equalsIgnoreCase(dec_r)) {
									m_oValidWidget.setDecrypt_algorithm(dec_a);
									m_oValidWidget.setDecrypt_required(dec_r);
								}
								break;
							} else {
								sendErrorInfo("invalid require");
								return null;
							}

						}
						m_oParser.next();
						break;
					}

					// Each of network, localfs and remote_scripts may appear once, with exactly
					// "true" or "false" compared case-sensitively; the values are only checked and
					// are never stored on the entity.
					if (_elementName.equals(ACCESS)) {
						int iNetwork = 0;
						int iLocalfs = 0;
						int iRemoteScript = 0;
						_iAttrNum = 0;
						int iAttrCount = m_oParser.getAttributeCount();

						while (_iAttrNum < iAttrCount) {
							String attrName = m_oParser
									.getAttributeName(_iAttrNum);

							if (attrName.equals(NETWORK)) {
								if (++iNetwork > 1) {
									sendErrorInfo("access network has too many");
									return null;
								}
								String _name = m_oParser
										.getAttributeValue(_iAttrNum);
								if (!_name.equals("true")
										&& !_name.equals("false")) {
									sendErrorInfo("access network has error");
									return null;
								}
							} else if (attrName.equals(LOCALFS)) {
								if (++iLocalfs > 1) {
									sendErrorInfo("access localfs has too many");
									return null;
								}
								String _name = m_oParser
										.getAttributeValue(_iAttrNum);

								if (!_name.equals("true")
										&& !_name.equals("false")) {
									sendErrorInfo("access localfs has error");
									return null;
								}

							} else if (attrName.equals(REMOTE_SCRIPTS)) {
								if (++iRemoteScript > 1) {
									sendErrorInfo("access remote_scripts has too many");
									return null;
								}
								String _name = m_oParser
										.getAttributeValue(_iAttrNum);

								if (!_name.equals("true")
										&& !_name.equals("false")) {
									sendErrorInfo("access remote_scripts has error");
									return null;
								}
							} else {
								// other attributes are not checked

							}
							_iAttrNum++;
						}
					}

				} // switch(_eventType)

				// Every branch that ends with break or falls through arrives here; branches that
				// already called next() therefore skip one event.
				_eventType = m_oParser.next();

			} // while

		} catch (Exception e) {
			// Any exception, including a BusinessException from readMultiTags, is logged and
			// replaced with BusinessException(106).
			Logger.e(TAG, "got exception.", e);
			throw new BusinessException(106);
		}

		return m_oValidWidget;
	} // parse()

	/**
	 * Collects text from the current start tag to its matching end tag, counting nesting depth
	 * from 1, and reads m_oParser rather than its argument. For example, <name>A<b>B</b>C</name>
	 * gives "ABC", plus any text the parser reports for tag events. Starting from "" means it
	 * never returns null. Reaching the end of the document, or any parser error, throws
	 * BusinessException(106).
	 */
	@SuppressWarnings("unused")
	private String readMultiTags(XmlPullParser parser)
			throws BusinessException {
		String _str = "";

		try {
			if (null != m_oParser.getText()) {
				_str = m_oParser.getText();
			}

			int _iDepth = 1, _type = m_oParser.next();

			// An element that closes at once ends here, with only the start tag's text.
			if (XmlPullParser.END_TAG != _type) {
				do {
					if (XmlPullParser.END_DOCUMENT == _type) {
						throw new BusinessException(106);
					}
					if (XmlPullParser.START_TAG == _type) {
						_iDepth++;
					} else if (XmlPullParser.END_TAG == _type) {
						_iDepth--;
					}
					if (null != m_oParser.getText()) {
						_str += m_oParser.getText();
					}

					// The final next() is skipped once depth reaches 0, so the parser stays on the
					// element's end tag for the caller's loop to step past.
					if (0 != _iDepth) {
						_type = m_oParser.next();
					}
				} while (0 != _iDepth);
			}
		} catch (Exception e) {
			throw new BusinessException(106);
		}
		return _str;
	}

	@SuppressWarnings("unused")
	private int strToInt(String str) {
		int shouldReturn = 0;

		try {
			shouldReturn = Integer.valueOf(str.trim());
		} catch (Exception e) {
			shouldReturn = 0;
		}
		return shouldReturn;
	}

	/**
	 * Marks a rejection by dropping both the parser and the entity and logging the message; most
	 * callers return null right after it.
	 */
	private void sendErrorInfo(String errinfo) {
		// 释放xml资源
		m_oParser = null;
		// 将widget实体重新赋值成为null
		m_oValidWidget = null;
		// 打印错误log信息

		Logger.e("config file error", errinfo);
	}

	/**
	 * Turns every White_Space character into a space, keeps only the first space of each run, and
	 * trims the ends. For example, "a\t\n  b " becomes "a b". The input must not be null.
	 */
	private static String transformString(String input) {
		char[] m_Input = input.toCharArray();
		StringBuffer temp = new StringBuffer();
		int m_index = 0;
		char m_chartemp = 0;
		char c = 0;

		while (m_index < input.length()) {
			c = m_Input[m_index];

			for (int i = 0; i < White_Space.length; ++i) {
				if (c == White_Space[i]) {
					c = (char) 0x20;
					break;
				}
			}
			// m_chartemp holds the previous mapped character, so a space is dropped when the one
			// before it was also a space.
			if (c == 0x20) {
				if (m_chartemp != c) {
					temp.append(c);
				}
			} else {
				temp.append(c);
			}

			m_chartemp = c;
			++m_index;
		}

		// trim also strips other characters up to 0x20 from either end, such as 0x0, which
		// White_Space does not map.
		return temp.toString().trim();
	}

}
