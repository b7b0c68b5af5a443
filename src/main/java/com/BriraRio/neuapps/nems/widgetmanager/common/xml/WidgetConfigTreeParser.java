/*
 * Reads a widget configuration XML file into a validWidgetEntity and rejects configurations that
 * break its rules. parse() builds a tag tree from the file path supplied by BaseParser and creates
 * an empty entity. It then calls parseWidget for the root tag, which calls parseWidgetChildLevel
 * once per child, in document order. All three methods share the entity field, the namespace
 * flags, the JIL 1.2 prefix and the per-tag counters. parse() resets only the entity, so the flags
 * and counters keep their values across calls on the same instance.
 */
package com.BriraRio.neuapps.nems.widgetmanager.common.xml;

import com.book.neuapps.nems.widgetmanager.entity.validWidgetEntity;
import com.book.utils.Logger;

import java.util.ArrayList;

/**
 * Extends BaseParser, which supplies getFileUrl(); the only entry point is parse(), and the two
 * parse helpers depend on the fields that parse() and parseWidget set first.
 */
public class WidgetConfigTreeParser extends BaseParser {
	private final static String	TAG							= "WidgetConfigTreeParser";
	/**
	 * Every Logger.v call is guarded by this constant, so verbose tracing is compiled out while it
	 * is false; the Logger.e calls in parse() are not guarded and always log.
	 */
	private final static boolean	LOG							= false;
	
	/**
	 * Tag and attribute names, compared with equalsIgnoreCase; the update tag is the exception and
	 * compares "href" and "period" case-sensitively with literal strings.
	 */
	private final static String	WIDGET						= "widget";
	private final static String	UUID						= "id";
	private final static String	VERSION						= "version";
	private final static String	NAME						= "name";
	private final static String	SHORT						= "short";
	private final static String	DESCRIPTION					= "description";
	private final static String	ICON						= "icon";
	private final static String	SRC							= "src";
	private final static String	AUTHOR						= "author";
	private final static String	EMAIL						= "email";
	private final static String	HREF						= "href";
	private final static String	LICENSE						= "license";
	
	private final static String LOADING_AUDIO				= "loading_audio";
	private final static String PATH                        = "path";
	
	private final static String	HEIGHT						= "height";
	private final static String	WIDTH						= "width";
	private final static String	VIEWMODES					= "viewmodes";
	
	private final static String	CONTENT						= "content";
	
	private final static String	PREFERENCE					= "preference";
	private final static String	READONLY					= "readonly";
	
	private final static String	FEATURE						= "feature";
	private final static String	REQUIRED					= "required";
	
	private final static String	DECRYPT						= "decrypt";
	private final static String	ALGORITHM					= "algorithm";
	
	private final static String	LOCALFS						= "localfs";
	private final static String	NETWORK						= "network";
	private final static String	REMOTE_SCRIPTS				= "remote_scripts";
	
	private final static String	UPDATE						= "update";
	private final static String	PERIOD						= "period";
	
	private final static String	ACCESS						= "access";
	
	/*
	 * icon file extension
	 */
	private final static String[] ICONFILE_EXT = {
			".png", ".svg", ".ico", ".gif", ".jpg"
	};
	
	/**
	 * Entity being filled. parse() creates it and clears it before returning, and parseWidget sets
	 * it to null when the root namespaces are not recognised.
	 */
	private validWidgetEntity m_oWidgetEntity = null;
	/**
	 * Prefix that the root bound to the JIL 1.2 namespace URI, or null if there was none; the
	 * access and update branches use it to recognise prefixed tags.
	 */
	private String m_sJil12NamespaceProfix = null;
	/**
	 * Set only in parseWidget from the root's xmlns declarations and never cleared here, so the
	 * child checks see the namespaces of the current root.
	 */
	private boolean m_bWidgetW3C = false;
	private boolean m_bWidgetJIL10 = false;
	private boolean m_bWidgetJIL12 = false;
	
	/**
	 * Counters that make each tag kind count only for its first unprefixed occurrence; later
	 * occurrences are skipped and still count as valid. Icon and loading_audio counters rise only
	 * when a value was actually stored.
	 */
	private int m_iCountAccess = 0;
	private int m_iCountFeature = 0;
	private int m_iCountIcon = 0;
	
	private int m_iCountLicense = 0;
	private int m_iCountAuthor = 0;
	private int m_iCountDescription = 0;
	private int m_iCountName = 0;
	private int m_iCountPreference = 0;
	private int m_iCountCentent = 0;
	
	private int m_iCountLoading_audio = 0;
	
	/**
	 * Feature names accepted for a required feature when the JIL 1.2 flag is set.
	 */
	private final static String[] FEATURENAMES12 = {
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
	 * Feature names accepted for a required feature when the JIL 1.0 flag is set; the comparison
	 * is exact and case-sensitive.
	 */
	private final static String[] FEATURENAMES10 = {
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
			"http://jil.org/jil/api/1.1/xmlHttpRequest",
			"unrestricted"
	};
	
	/**
	 * Returns 10 when the name is in the 1.0 list, otherwise 12 when it is in the 1.2 list,
	 * otherwise -1. Because the 1.0 list is searched first, a name present in both lists, such as
	 * the 1.1/config URI, yields 10. A null name matches nothing and yields -1.
	 */
	private static int isValidJILFeatureName(String a_sFeatureName) {
		int iResult = -1;
		
		for(int i = 0; i < FEATURENAMES10.length; i += 1) {
			if(FEATURENAMES10[i].equals(a_sFeatureName)) {
				iResult = 10;
				break;
			}
		}
		
		if(iResult < 0) {
			for(int i = 0; i < FEATURENAMES12.length; i += 1) {
				if(FEATURENAMES12[i].equals(a_sFeatureName)) {
					iResult = 12;
					break;
				}
			}
		}
		
		return iResult;
	}
	
	/**
	 * Linear, case-sensitive exact match over the given array; it returns false for a null feature
	 * name.
	 */
	private static boolean containsFeatureName(String[] a_sNames, String a_sFeatureName) {
		for(int i = 0; i < a_sNames.length; i += 1) {
			if(a_sNames[i].equals(a_sFeatureName)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Takes the text from the last dot of the trimmed name and matches it case-insensitively
	 * against ICONFILE_EXT. For example, " img/Logo.PNG" gives ".PNG" and passes, "a.tar.gif"
	 * gives ".gif" and passes, and "icon" has no dot and fails; a null name fails.
	 */
	private static boolean isIconFile(String a_sFileName) {
		boolean bResult = false;
		
		String sExt = null;
		
		int iLen = 0;
		String sTrimmed = null;
		
		if(a_sFileName != null) {
			sTrimmed = a_sFileName.trim();
		} else {
			sTrimmed = null;
		}
		
		if(sTrimmed != null) {
			// iLen holds the index of the last dot here; further down it is reused for the length
			// of the extension table.
			iLen = sTrimmed.lastIndexOf('.');
			
			if(-1 < iLen) {
				sExt = sTrimmed.substring(iLen);
			} else {
				if(LOG) Logger.v(TAG, "isIconFile ext Not Found");
			}
		}
		
		if(sExt != null && sExt.length() > 0) {
			iLen = ICONFILE_EXT.length;
			
			for(int i = 0; i < iLen; i += 1) {
				if(LOG) Logger.v(TAG, "isIconFile ICONFILE_EXT=" + ICONFILE_EXT[i]);
				
				if(ICONFILE_EXT[i].equalsIgnoreCase(sExt)) {
					bResult = true;
					
					break;
				}
			}
		}
		
		if(LOG) Logger.v(TAG, "isIconFile=" + a_sFileName + " result=" + bResult);
		
		return bResult;
	}
	
	/**
	 * Parses the trimmed text as a decimal int and returns 0 on any failure, including non-numeric
	 * text, overflow or null. For example, " 240 " gives 240 and "240px" gives 0.
	 */
	private static int strToInt(String a_sData) {
		int iResult = 0;
		
		try {
			iResult = Integer.valueOf(a_sData.trim());
		} catch(Exception e) {
			
		}
		
		return iResult;
	}
	
	/**
	 * Works in two phases. Phase one builds the tag tree and creates an entity only when a root
	 * tag came back; any exception is logged and swallowed, so a file that cannot be read yields
	 * null instead of an exception. Phase two runs parseWidget, and the entity is returned only
	 * when it reports success.
	 */
	@Override
	public validWidgetEntity parse() throws Exception {
		WidgetConfig.Tag oTag = null;
		
		m_oWidgetEntity = null;
		
		try {
			WidgetConfigTree oTree = new WidgetConfigTree();
			if(LOG) Logger.v(TAG, "parse Debug|WidgetConfigTree oTree=" + oTree);
			
			if(oTree != null) {
				// The path of the file URL is handed to WidgetConfigTree, which returns the root
				// tag of the parsed document, or null.
				oTag = oTree.parse(getFileUrl().getPath());
				if(LOG) Logger.v(TAG, "parse Debug|WidgetConfigTree validateTag=" + oTag);
				
				if(oTag != null) {
					m_oWidgetEntity = new validWidgetEntity();
				}
			}
		} catch(Exception ex) {
			Logger.e(TAG, "parse Debug|WidgetConfigTree ex=" + ex);
		}
		
		validWidgetEntity oEntity = null;
		
		try {
			if(m_oWidgetEntity != null) {
				// parseWidget may set m_oWidgetEntity to null and return false for unknown
				// namespaces; in that case, and on any exception thrown while walking the tree,
				// oEntity stays null.
				if(parseWidget(oTag)) {
					oEntity = m_oWidgetEntity;
				}
			}
		} catch(Exception ex) {
			Logger.e(TAG, "parse Debug|handleWidget ex=" + ex);
			
			m_oWidgetEntity = null;
		}
		
		// Cleared on every path, so the parser does not keep a reference to the entity it
		// returned.
		m_oWidgetEntity = null;
		
		return oEntity;
	}
	
	/**
	 * Accepts only a root named widget, in any case and without a prefix. It reads the namespace
	 * declarations first, then the root attributes, and only then the children, which lets child
	 * checks rely on the flags and the version. It stops at the first child that fails, and
	 * returns false for a null root.
	 */
	private boolean parseWidget(WidgetConfig.Tag a_oWidget) {
		boolean bResult = false;
		
		boolean bValid = false;
		
		if(a_oWidget != null) {
			String sName = a_oWidget.getName();
			
			if(sName != null) {
				if(WIDGET.equalsIgnoreCase(sName)) {
					/* Support only a widget tag which does not specify a prefix.
					 */
					bValid = (a_oWidget.getPrefix() == null);
					if(LOG) Logger.v(TAG, "parse validWidget=" + bValid);
					
					if(bValid) {
						// A root whose entity already carries an id is rejected.
						if(m_oWidgetEntity.getWidget_id() != null) {
							bValid = false;
						} else {
							/* xmlns
							 */
							ArrayList<WidgetConfig.Namespace> oNamespaceList = a_oWidget.getNamespaces();
							if(LOG) Logger.v(TAG, "parse namespacelist=" + oNamespaceList);
							
							if(oNamespaceList != null) {
								int iSize = oNamespaceList.size();
								
								WidgetConfig.Namespace oNamespace = null;
								
								String sPrefix = null;
								String sUri = null;
								
								for(int j = 0; j < iSize; j += 1) {
									oNamespace = oNamespaceList.get(j);
									
									if(oNamespace != null) {
										sPrefix = oNamespace.getPrefix();
										sUri = oNamespace.getUri();
										
										if(LOG) Logger.v(TAG, "parse namespace=" + sPrefix + " uri=" + sUri);
										
										// URIs are compared exactly. The unprefixed W3C URI sets
										// the W3C flag, a prefixed JIL 1.2 URI sets the JIL 1.2
										// flag and records its prefix, and the unprefixed JIL 1.0
										// URI sets the JIL 1.0 flag. Any other declaration is
										// ignored.
										if(sPrefix == null && "http://www.w3.org/ns/widgets".equals(sUri)) {
											m_bWidgetW3C = true;
										} else if(sPrefix != null && "http://www.jil.org/ns/widgets1.2".equals(sUri)) {
											m_bWidgetJIL12 = true;
											m_sJil12NamespaceProfix = sPrefix;
										} else if(sPrefix == null && "http://www.jil.org/ns/widgets".equals(sUri)) {
											m_bWidgetJIL10 = true;
										}
									}
								}
							}
							
							if(LOG) Logger.v(TAG, "parse widget=" + m_bWidgetW3C + ":" + m_bWidgetJIL12 + "|" + m_bWidgetJIL10);
							
							// With all three flags set, no xmlns is stored and parsing continues.
							// Otherwise JIL 1.0 takes priority, and W3C, with or without JIL 1.2,
							// stores the W3C URI. A root that declares only the prefixed JIL 1.2
							// namespace, or none of these, is rejected here.
							if(m_bWidgetW3C && m_bWidgetJIL12 && m_bWidgetJIL10) {
								/* hybrid whatever
								 */
							} else {
								if(m_bWidgetJIL10) {
									m_oWidgetEntity.setWidget_xmlns("http://www.jil.org/ns/widgets");
								} else if(m_bWidgetW3C && m_bWidgetJIL12) {
									m_oWidgetEntity.setWidget_xmlns("http://www.w3.org/ns/widgets");
								} else if(m_bWidgetW3C) {
									m_oWidgetEntity.setWidget_xmlns("http://www.w3.org/ns/widgets");
								} else {
									// A null entity makes parse() return null even though the
									// method itself just returns false.
									m_oWidgetEntity = null;
									
									return bResult;
								}
							}
							
							// Only unprefixed attributes with both a name and a value are read.
							// bValid is already true at this point, so an absent or blank version
							// does not reject the widget by itself.
							ArrayList<WidgetConfig.Attribute> attributeList = a_oWidget.getAttributes();
							
							if(attributeList != null) {
								int iSize = attributeList.size();
								
								WidgetConfig.Attribute oAttribute = null;
								
								String sName2 = null;
								String sValue = null;
								String sPrefix = null;
								
								for(int i = 0; i < iSize; i += 1) {
									oAttribute = attributeList.get(i);
									
									if(oAttribute != null) {
										sPrefix = oAttribute.getPrefix();
										sName2 = oAttribute.getName();
										sValue = oAttribute.getValue();
										
										if(sPrefix == null && sName2 != null && sValue != null) {
											// A version made only of spaces trims to empty and is
											// not stored.
											if(VERSION.equalsIgnoreCase(sName2)) {
												sValue = sValue.trim();
												
												if(sValue != null && sValue.length() > 0) {
													m_oWidgetEntity.setWidget_version(sValue);
													
													bValid = true;
												}
											} else if(UUID.equalsIgnoreCase(sName2)) {
												// The trimmed id is stored even when it is empty.
												sValue = sValue.trim();
												
												if(sValue != null) {
													m_oWidgetEntity.setWidget_id(sValue);
													
													bValid = true;
												} else {
													bValid = false;
												}
											} else if(HEIGHT.equalsIgnoreCase(sName2)) {
												// For example, height="200" stores 200, while
												// height="auto" stores 0 through strToInt.
												Integer oNumeric = (null == sValue) ? null : strToInt(sValue);
												m_oWidgetEntity.setWidget_height(oNumeric);
											} else if(WIDTH.equalsIgnoreCase(sName2)) {
												Integer oNumeric = (null == sValue) ? null : strToInt(sValue);
												m_oWidgetEntity.setWidget_width(oNumeric);
											} else if(VIEWMODES.equalsIgnoreCase(sName2)) {
												m_oWidgetEntity.setWidget_viewmodes(sValue);
											}
										}
									}
								}
							}
						}
					}
				} else {
					// A root with another tag name is invalid, and its children are never visited.
					bValid = false;
				}
			} else {
				bValid = false;
			}
			
			// Each child result replaces bValid, so the loop stops at the first failing child; a
			// root with no children keeps its own validity.
			ArrayList<WidgetConfig.Tag> oChilds = a_oWidget.getChilds();
			
			if(bValid && oChilds != null) {
				int iSize = oChilds.size();
				
				for(int i = 0; i < iSize; i += 1) {
					bValid = parseWidgetChildLevel(oChilds.get(i));
					
					if(!bValid) {
						break;
					}
				}
			}
			
			bResult = bValid;
		} else {
			/* Required tag is missing
			 */
		}
		
		return bResult;
	}
	
	/**
	 * Dispatches on the child's tag name, compared case-insensitively. bValid starts true, so
	 * unknown tags, prefixed tags and skipped duplicates all pass; only specific attribute checks
	 * return false. A null child returns false and stops the parent loop.
	 */
	private boolean parseWidgetChildLevel(WidgetConfig.Tag a_oChild) {
		boolean bResult = false;
		boolean bValid = true;
		
		if(a_oChild != null) {
			String sName = a_oChild.getName();
			String sPrefix = null;
			String sValue = null;
			String sValueTemp = null;
			String sName2 = null;
			
			// The first unprefixed name tag stores its nested text as the name, and the first
			// short attribute then overwrites the name with its trimmed value. For example, <name
			// short="App">My App</name> leaves the name "App". If the nested text is null, trim()
			// throws, and parse() then returns null.
			if(NAME.equalsIgnoreCase(sName)) {
				bValid = true;
				
				sPrefix = a_oChild.getPrefix();
				sValue = a_oChild.getTextNesting();
				
				if(sPrefix == null && m_iCountName == 0) {
					m_iCountName += 1;
					
					if(LOG) Logger.v(TAG, "parseAppChild tag=" + sName + " prefix=" + sPrefix + " value=" + sValue);
					
					if(sValue.trim() != null) {
						m_oWidgetEntity.setName(sValue);
					} else {
						bValid = false;
					}
					
					sValue = null;
					
					ArrayList<WidgetConfig.Attribute> oAttributes = a_oChild.getAttributes();
					
					if(oAttributes != null) {
						WidgetConfig.Attribute oAttribute = null;
						
						int iCount = 0;
						int iSize = oAttributes.size();
						
						for(int j = 0; j < iSize; j += 1) {
							oAttribute = oAttributes.get(j);
							
							if(oAttribute != null) {
								sPrefix = oAttribute.getPrefix();
								sName2 = oAttribute.getName();
								sValue = oAttribute.getValue();
								
								if(sPrefix == null && sName2 != null && sValue != null) {
									if(SHORT.equalsIgnoreCase(sName2) && sValue != null && iCount == 0) {
										iCount += 1;
										
										sValueTemp = sValue.trim();
										
										if(sValueTemp != null) {
											m_oWidgetEntity.setName(sValueTemp);
										}
									}
								}
							}
						}
					}
				}
			} else if(PREFERENCE.equalsIgnoreCase(sName)) {
				// Only the first unprefixed preference tag is scanned. Nothing from it is stored
				// on the entity, and it never makes the widget invalid.
				sPrefix = a_oChild.getPrefix();
				
				if(sPrefix == null && m_iCountPreference == 0) {
					m_iCountPreference += 1;
					
					if(LOG) Logger.v(TAG, "parseAppChild tag=" + sName + " prefix=" + sPrefix + " value=" + sValue);
					
					ArrayList<WidgetConfig.Attribute> oAttributes = a_oChild.getAttributes();
					
					if(oAttributes != null) {
						WidgetConfig.Attribute oAttribute = null;
						
						int iSize = oAttributes.size();
						
						for(int j = 0; j < iSize; j += 1) {
							oAttribute = oAttributes.get(j);
							
							if(oAttribute != null) {
								sPrefix = oAttribute.getPrefix();
								sName2 = oAttribute.getName();
								sValue = oAttribute.getValue();
								
								if(sPrefix == null && sName2 != null && sValue != null) {
									if(READONLY.equalsIgnoreCase(sName2) && sValue != null) {
										/* The readonly value is not validated;
										 * the first readonly attribute ends the check.
										 */
										break;
									}
								}
							}
						}
					}
				}
			} else if(DESCRIPTION.equalsIgnoreCase(sName)) {
				// The nested text of the first unprefixed description is stored untrimmed; a null
				// text stores nothing.
				sPrefix = a_oChild.getPrefix();
				sValue = a_oChild.getTextNesting();
				
				if(sPrefix == null && m_iCountDescription == 0) {
					m_iCountDescription += 1;
					
					if(LOG) Logger.v(TAG, "parseAppChild tag=" + sName + " prefix=" + sPrefix + " value=" + sValue);
					
					if(sValue != null) {
						m_oWidgetEntity.setDescription(sValue);
					}
				}
			} else if(AUTHOR.equalsIgnoreCase(sName)) {
				// The first unprefixed author tag stores its text, then the first href and the
				// first email attribute, each trimmed. Any later href or email attribute in the
				// same tag is ignored.
				bValid = true;
				
				sPrefix = a_oChild.getPrefix();
				sValue = a_oChild.getTextNesting();
				
				int iCount = 0;
				int iCount2 = 0;
				
				if(sPrefix == null && m_iCountAuthor == 0) {
					m_iCountAuthor += 1;
					
					if(LOG) Logger.v(TAG, "parseAppChild tag=" + sName + " prefix=" + sPrefix + " value=" + sValue);
					
					if(sValue != null) {
						m_oWidgetEntity.setAuthor(sValue);
					}
					
					ArrayList<WidgetConfig.Attribute> oAttributes = a_oChild.getAttributes();
					
					if(oAttributes != null) {
						WidgetConfig.Attribute oAttribute = null;
						
						int iSize = oAttributes.size();
						
						for(int j = 0; j < iSize; j += 1) {
							oAttribute = oAttributes.get(j);
							
							if(oAttribute != null) {
								sPrefix = oAttribute.getPrefix();
								sName2 = oAttribute.getName();
								sValue = oAttribute.getValue();
								
								if(sPrefix == null && sName2 != null && sValue != null) {
									if(HREF.equalsIgnoreCase(sName2) && sValue != null) {
										if(iCount == 0) {
											sValueTemp = sValue.trim();
											
											if(sValueTemp != null) {
												m_oWidgetEntity.setAuthor_href(sValueTemp);
												
												iCount += 1;
											} else {
												bValid = false;
												
												break;
											}
										}
									} else if(EMAIL.equalsIgnoreCase(sName2) && sValue != null) {
										if(iCount2 == 0) {
											sValueTemp = sValue.trim();
											
											if(sValueTemp != null) {
												m_oWidgetEntity.setAuthor_email(sValueTemp);
												
												iCount2 += 1;
											} else {
												bValid = false;
												
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			} else if(LICENSE.equalsIgnoreCase(sName)) {
				// The first unprefixed license tag stores its text and its href value untrimmed.
				// sPrefix is always null inside the loop, so the condition holds for every href
				// attribute and the last one read is kept.
				bValid = true;
				
				sPrefix = a_oChild.getPrefix();
				sValue = a_oChild.getTextNesting();
				
				int iCount = 0;
				
				if(sPrefix == null && m_iCountLicense == 0) {
					m_iCountLicense += 1;
					
					if(LOG) Logger.v(TAG, "parseAppChild tag=" + sName + " prefix=" + sPrefix + " value=" + sValue);
					
					if(sValue != null) {
						m_oWidgetEntity.setLicense(sValue);
					}
					
					ArrayList<WidgetConfig.Attribute> oAttributes = a_oChild.getAttributes();
					
					if(oAttributes != null) {
						WidgetConfig.Attribute oAttribute = null;
						
						int iSize = oAttributes.size();
						
						for(int j = 0; j < iSize; j += 1) {
							oAttribute = oAttributes.get(j);
							
							if(oAttribute != null) {
								sPrefix = oAttribute.getPrefix();
								sName2 = oAttribute.getName();
								sValue = oAttribute.getValue();
								
								if(sPrefix == null && sName2 != null && sValue != null) {
									if(HREF.equalsIgnoreCase(sName2) && sValue != null) {
										if(sPrefix == null || iCount == 0) {
											m_oWidgetEntity.setLicense_href(sValue);
											
											iCount += 1;
										}
									}
								}
							}
						}
					}
				}
			} else if(ICON.equalsIgnoreCase(sName)) {
				// Icon tags are tried until one stores a src. A src is accepted when its trimmed
				// value is non-empty and isIconFile passes, so an icon with src="logo.bmp" stores
				// nothing and a later icon tag is still examined. Within one tag, the last
				// accepted src wins.
				bValid = true;
				
				sPrefix = a_oChild.getPrefix();
				sValue = null;
				
				int iCount = 0;
				
				if(sPrefix == null && m_iCountIcon == 0) {
					if(LOG) Logger.v(TAG, "parseAppChild tag=" + sName + " prefix=" + sPrefix);
					
					ArrayList<WidgetConfig.Attribute> oAttributes = a_oChild.getAttributes();
					
					if(oAttributes != null) {
						WidgetConfig.Attribute oAttribute = null;
						
						int iSize = oAttributes.size();
						int iLen = 0;
						
						for(int j = 0; j < iSize; j += 1) {
							oAttribute = oAttributes.get(j);
							
							if(oAttribute != null) {
								sPrefix = oAttribute.getPrefix();
								sName2 = oAttribute.getName();
								sValue = oAttribute.getValue();
								
								if(sPrefix == null && sName2 != null && sValue != null) {
									if(SRC.equalsIgnoreCase(sName2) && sValue != null) {
										if(sPrefix == null || iCount == 0) {
											sValueTemp = sValue.trim();
											
											if(null != sValueTemp) {
												iLen = sValueTemp.length();
												
												if(1 <= iLen) {
													if(isIconFile(sValueTemp)) {
														m_oWidgetEntity.setIcon(sValueTemp);
														
														m_iCountIcon += 1;
														
														iCount += 1;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}else if(LOADING_AUDIO.equalsIgnoreCase(sName)){
				// Handled like icon, but any non-empty trimmed path is accepted, with no extension
				// check.
				bValid = true;
				
				sPrefix = a_oChild.getPrefix();
				sValue = null;
				
				int iCount = 0;
				
				if(sPrefix == null && m_iCountLoading_audio == 0) {
					if(LOG) Logger.v(TAG, "parseAppChild tag=" + sName + " prefix=" + sPrefix);
					
					ArrayList<WidgetConfig.Attribute> oAttributes = a_oChild.getAttributes();
					
					if(oAttributes != null) {
						WidgetConfig.Attribute oAttribute = null;
						
						int iSize = oAttributes.size();
						int iLen = 0;
						
						for(int j = 0; j < iSize; j += 1) {
							oAttribute = oAttributes.get(j);
							
							if(oAttribute != null) {
								sPrefix = oAttribute.getPrefix();
								sName2 = oAttribute.getName();
								sValue = oAttribute.getValue();
								
								if(sPrefix == null && sName2 != null && sValue != null) {
									if(PATH.equalsIgnoreCase(sName2) && sValue != null) {
										if(sPrefix == null || iCount == 0) {
											sValueTemp = sValue.trim();
											
											if(null != sValueTemp) {
												iLen = sValueTemp.length();
												
												if(1 <= iLen) {
													
													m_oWidgetEntity.setStrAudio(sValueTemp);
													
													m_iCountLoading_audio += 1;
													
													iCount += 1;	
												}
											}
										}
									}
								}
							}
						}
					}
				}
			} else if(CONTENT.equalsIgnoreCase(sName)) {
				// The counter rises as soon as the first unprefixed content tag is seen. Its first
				// src is stored untrimmed, and a second src attribute in that tag makes the tag,
				// and so the widget, invalid.
				bValid = true;
				
				sPrefix = a_oChild.getPrefix();
				sValue = null;
				
				int iCount = 0;
				
				if(sPrefix == null && m_iCountCentent == 0) {
					m_iCountCentent += 1;
					
					if(LOG) Logger.v(TAG, "parseAppChild tag=" + sName + " prefix=" + sPrefix);
					
					ArrayList<WidgetConfig.Attribute> oAttributes = a_oChild.getAttributes();
					
					if(oAttributes != null) {
						WidgetConfig.Attribute oAttribute = null;
						
						int iSize = oAttributes.size();
						
						for(int j = 0; j < iSize; j += 1) {
							oAttribute = oAttributes.get(j);
							
							if(oAttribute != null) {
								sPrefix = oAttribute.getPrefix();
								sName2 = oAttribute.getName();
								sValue = oAttribute.getValue();
								
								if(sPrefix == null && sName2 != null && sValue != null) {
									if(SRC.equalsIgnoreCase(sName2) && sValue != null) {
										if(iCount == 0 && sValue != null) {
											m_oWidgetEntity.setContent(sValue);
											
											iCount += 1;
										} else {
											bValid = false;
											
											break;
										}
									}
								}
							}
						}
					}
				}
			} else if(FEATURE.equalsIgnoreCase(sName)) {
				// Only the first unprefixed feature tag is examined. Its required attribute must
				// be exactly "true" or "false" and appear once, otherwise the widget is invalid.
				// The name is kept untrimmed, and the last name attribute wins.
				bValid = true;
				
				sPrefix = a_oChild.getPrefix();
				
				int iCount = 0;
				
				String sFeatureName = null;
				
				if(sPrefix == null && m_iCountFeature == 0) {
					m_iCountFeature += 1;
					
					if(LOG) Logger.v(TAG, "parseAppChild tag=" + sName + " prefix=" + sPrefix);
					
					ArrayList<WidgetConfig.Attribute> oAttributes = a_oChild.getAttributes();
					
					if(oAttributes != null) {
						WidgetConfig.Attribute oAttribute = null;
						
						String sRequired = null;
						
						int iSize = oAttributes.size();
						
						for(int j = 0; j < iSize; j += 1) {
							oAttribute = oAttributes.get(j);
							
							if(oAttribute != null) {
								sPrefix = oAttribute.getPrefix();
								sName2 = oAttribute.getName();
								sValue = oAttribute.getValue();
								
								if(sPrefix == null && sName2 != null) {
									if(sValue == null) {
										
									} else if(NAME.equalsIgnoreCase(sName2) && sValue != null) {
										sValueTemp = sValue.trim();
										
										if(sValueTemp != null) {
											sFeatureName = sValue;
										} else {
											bValid = false;
											
											break;
										}
									} else if(REQUIRED.equalsIgnoreCase(sName2) && sValue != null) {
										if(sValue.equals("true") || sValue.equals("false")) {
											if(iCount >= 1) {
												bValid = false;
												
												break;
											} else {
												iCount += 1;
												
												sRequired = sValue;
											}
										} else {
											bValid = false;
											
											if(LOG) Logger.v(TAG, "attribute=" + sName2 + " value=" + sValue + " invalid");
											
											break;
										}
									}
								}
							} else {
								if(LOG) Logger.v(TAG, "oAttribute =" + oAttribute + " invalid");
							}
						}
						
						// When required is "true" and a name is present, the name must be in the
						// list of every JIL version flag that is set. For example, with only JIL
						// 1.0, ".../1.1/camera" passes and ".../1.1.2/camera" fails; with both
						// flags set, only a name in both lists, such as ".../1.1/config", passes.
						// With required "false" or absent, the name is not checked.
						if(bValid) {
							if(LOG) Logger.v(TAG, "sRequired validate=" + sRequired);
							
							if("true".equals(sRequired)) {
								if(sFeatureName != null) {
									/* Check JIL feature name.
									 */
									final int iValid = isValidJILFeatureName(sFeatureName);
									if(LOG) Logger.v(TAG, "parseApp JIL Feature=" + iValid + " ver=" + m_bWidgetJIL12 + "|" + m_bWidgetJIL10);
									
									final int iJIL12 = 12;
									final int iJIL10 = 10;
									if((m_bWidgetJIL12 && !containsFeatureName(FEATURENAMES12, sFeatureName)) || (m_bWidgetJIL10 && !containsFeatureName(FEATURENAMES10, sFeatureName))) {
										bValid = false;
										
										if(LOG) Logger.v(TAG, "parseApp JIL Feature version=" + iValid + " broken");
									}
								} else {
									bValid = true;
								}
							}
						}
						
						oAttributes = null;
					}
				}
			} else if(DECRYPT.equalsIgnoreCase(sName)) {
				// Decrypt tags are processed while the entity has no decrypt_required value, that
				// is, until one with required="true" has been stored. Only the first required
				// attribute is read, and it must be exactly "true" or "false"; the last algorithm
				// attribute wins, untrimmed.
				bValid = true;
				
				sPrefix = a_oChild.getPrefix();
				
				sValue = null;
				String sValueTemp2 = null;
				
				int iCount = 0;
				
				if(sPrefix == null && m_oWidgetEntity.getDecrypt_required() == null) {
					String sAlgorithm = null;
					
					ArrayList<WidgetConfig.Attribute> oAttributes = a_oChild.getAttributes();
					
					if(oAttributes != null) {
						WidgetConfig.Attribute oAttribute = null;
						
						int iSize = oAttributes.size();
						
						for(int j = 0; j < iSize; j += 1) {
							oAttribute = oAttributes.get(j);
							
							if(oAttribute != null) {
								sPrefix = oAttribute.getPrefix();
								sName2 = oAttribute.getName();
								sValue = oAttribute.getValue();
								
								if(sPrefix == null && sName2 != null) {
									if(sValue == null) {
										
									} else if(ALGORITHM.equalsIgnoreCase(sName2) && sValue != null) {
										sValueTemp = sValue.trim();
										
										if(sValueTemp != null) {
											sAlgorithm = sValue;
										}
									} else if(REQUIRED.equalsIgnoreCase(sName2) && sValue != null && iCount == 0) {
										if("true".equals(sValue) || "false".equals(sValue)) {
											iCount += 1;
											
											sValueTemp2 = sValue;
										} else {
											bValid = false;
											
											break;
										}
									}
								}
							}
						}
						
						// required="true" stores the algorithm, which may be null, together with
						// the flag. required="false" stores nothing and passes. A decrypt tag
						// without any required attribute makes the widget invalid.
						if(bValid) {
							if("name" != null && "true".equals(sValueTemp2)) {
								m_oWidgetEntity.setDecrypt_algorithm(sAlgorithm);
								m_oWidgetEntity.setDecrypt_required(sValueTemp2);
							} else {
								if("false".equals(sValueTemp2)) {
									
								} else {
									bValid = false;
									
									if(LOG) Logger.v(TAG, "attribute=" + sName2 + " value=" + sValue + " invalid");
								}
							}
						}
					}
				}
			} else if(ACCESS.equalsIgnoreCase(sName)) {
				// Only an access tag whose prefix equals the recorded JIL 1.2 prefix is checked,
				// and only the first one; unprefixed access tags pass untouched. When no JIL 1.2
				// prefix was declared, equals(null) is false, so every access tag is skipped.
				boolean bW3c = false;
				
				sPrefix = a_oChild.getPrefix();
				
				/* Only an access tag in the JIL 1.2 namespace is checked.
				 */
				if(sPrefix != null && sPrefix.equals(m_sJil12NamespaceProfix)) {
					bW3c = true;
				}
				
				if(LOG) Logger.v(TAG, "access tag prefix=" + sPrefix + " ns=" + a_oChild.getNamespace() + "|" + bW3c);
				
				if(bW3c && m_iCountAccess == 0) {
					m_iCountAccess += 1;
					
					if(LOG) Logger.v(TAG, "parseAppChild tag=" + sName + " prefix=" + sPrefix);
					
					ArrayList<WidgetConfig.Attribute> oAttributes = a_oChild.getAttributes();
					
					// network, localfs and remote_scripts must each be exactly "true" or "false"
					// and appear at most once; a violation invalidates the widget. The values
					// themselves are not stored.
					if(oAttributes != null) {
						WidgetConfig.Attribute oAttribute = null;
						
						int iCountNetwork = 0;
						int iCountLocalfs = 0;
						int iCountRemote_scripts = 0;
						
						int iSize = oAttributes.size();
						
						for(int j = 0; j < iSize; j += 1) {
							oAttribute = oAttributes.get(j);
							
							if(oAttribute != null) {
								sPrefix = oAttribute.getPrefix();
								sName2 = oAttribute.getName();
								sValue = oAttribute.getValue();
								
								if(sPrefix == null && sName2 != null && sValue != null) {
									if(NETWORK.equalsIgnoreCase(sName2) && sValue != null) {
										if(sValue.equals("true") || sValue.equals("false")) {
											if(iCountNetwork == 0) {
												iCountNetwork += 1;
											} else {
												bValid = false;
												
												break;
											}
										} else {
											bValid = false;
											
											if(LOG) Logger.v(TAG, "attribute=" + sName2 + " value=" + sValue + " invalid");
											
											break;
										}
									} else if(LOCALFS.equalsIgnoreCase(sName2) && sValue != null) {
										if(sValue.equals("true") || sValue.equals("false")) {
											if(iCountLocalfs == 0) {
												iCountLocalfs += 1;
											} else {
												bValid = false;
												
												break;
											}
										} else {
											bValid = false;
											
											if(LOG) Logger.v(TAG, "attribute=" + sName2 + " value=" + sValue + " invalid");
											
											break;
										}
									} else if(REMOTE_SCRIPTS.equalsIgnoreCase(sName2) && sValue != null) {
										if(sValue.equals("true") || sValue.equals("false")) {
											if(iCountRemote_scripts == 0) {
												iCountRemote_scripts += 1;
											} else {
												bValid = false;
												
												break;
											}
										} else {
											bValid = false;
											
											if(LOG) Logger.v(TAG, "attribute=" + sName2 + " value=" + sValue + " invalid");
											
											break;
										}
									}
								}
							}
						}
					}
				}
			} else if((m_bWidgetW3C && m_bWidgetJIL12) || m_bWidgetJIL10) {
				/* The update tag is checked only for JIL widgets.
				 */
				if(sName.equalsIgnoreCase(UPDATE)) {
					boolean bW3C = false;
					
					String sNamespace = null;
					
					sPrefix = a_oChild.getPrefix();
					sNamespace = a_oChild.getNamespace();
					
					// An update tag counts when it is unprefixed and its namespace is the JIL 1.0
					// URI, or when it carries the recorded JIL 1.2 prefix; any other update tag is
					// ignored and passes.
					if(sPrefix == null) {
						if("http://www.jil.org/ns/widgets".equals(sNamespace)) {
							bW3C = true;
						}
					} else if(sPrefix != null && sPrefix.equals(m_sJil12NamespaceProfix)) {
						bW3C = true;
					}
					
					if(bW3C) {
						// Once an href and a period of zero or more are stored, later update tags
						// are skipped.
						if(m_oWidgetEntity.getUpdate_href() != null && m_oWidgetEntity.getPeroid() >= 0) {
							/* Already Update Check Tag Save.
							 * But multiple valid update-check tags are redundant.
							 */
						} else {
							// The version comes from the root attributes, which parseWidget reads
							// before visiting any child.
							String sVersion = m_oWidgetEntity.getWidget_version();
							
							String sUrl = null;
							int iMinute = -1;
							
							ArrayList<WidgetConfig.Attribute> oAttributes = a_oChild.getAttributes();
							
							if(oAttributes != null) {
								WidgetConfig.Attribute oAttribute = null;
								
								int iSize = oAttributes.size();
								
								for(int j = 0; j < iSize; j += 1) {
									oAttribute = oAttributes.get(j);
									
									if(oAttribute != null) {
										sPrefix = oAttribute.getPrefix();
										sName2 = oAttribute.getName();
										sValue = oAttribute.getValue();
										
										if(sPrefix == null && sName2 != null) {
											if(sValue == null) {
												
											} else {
												sValueTemp = sValue.trim();
												
												// Blank values are ignored. The first non-blank href
												// is kept, and period must be exactly one character.
												if(1 <= sValueTemp.length()) {
													if(sUrl == null && "href".equals(sName2)) {
														sUrl = sValueTemp;
													} else if(iMinute < 0 && "period".equals(sName2) && 1 == sValueTemp.length()) {
														// The character code is converted to its digit
														// value. For example, period="2" gives '2' minus
														// '0', which is 2. Any character outside '0' to '3',
														// such as "4", resets the value to -1 so the tag
														// fails.
														iMinute = sValueTemp.charAt(0);
														
														/* char to int.
														 */
														if('0' <= iMinute && '3' >= iMinute) {
															iMinute -= '0';
														} else {
															iMinute = -1;
														}
													}
												}
											}
										}
									}
								}
								
								// The tag passes only with a non-empty widget version, an href and
								// a period from 0 to 3; a failure here rejects the widget. If the
								// attribute list is null, bValid stays true and nothing is stored.
								bValid = (sVersion != null) && (0 < sVersion.length()) && (sUrl != null) && (-1 < iMinute);
								
								if(LOG) Logger.v(TAG, "valid=" + bValid);
								
								if(bValid) {
									m_oWidgetEntity.setUpdate_href(sUrl);
									m_oWidgetEntity.setPeroid(iMinute);
								}
							}
						}
					}
				}
			}
			
			// Tags skipped for being prefixed, duplicated or unknown still report the initial
			// true.
			bResult = bValid;
		} else {
			/* Required tag is missing
			 */
		}
		
		return bResult;
	}
	
}
