package com.BriraRio.neuapps.nems.widgetmanager.common.xml;

import java.util.ArrayList;

/**
* <br>类描述: 解析xml出来后的数据树
*/
public class WidgetConfig {

	private static final String TAG = "WidgetConfig";
	private static final boolean LOG = false;

	private static final int C_NESTING_MAX = 16;	// 层次限制, 防止过度递归;

	private static final int C_TYPE_NODE = 0;	// TYPE:NODE(文本)
	private static final int C_TYPE_TAG = 1;	// TYPE:TAG

	private static final char[] WHITESPACE = { '\u0085', '\u00A0', '\u1680', '\u180E', '\u2028', '\u2029',
		'\u202F', '\u205F', '\u3000',
		' ', '\t', '\n', '\u000B', '\f', '\r',
		'\u2000', '\u2001', '\u2002', '\u2003', '\u2004', '\u2005', '\u2006', '\u2007', '\u2008', '\u2009', '\u200A' };


	// 所有空白字符转成空格, 合并连续空格, 去掉首尾空白;
	public static String transformString(String sOld) {
		String sNew = null;

		if( sOld != null ) {
			char cBuf,cChk;
			char cLast = '\0';
			char[] cBuffer = sOld.toCharArray();
			StringBuffer oStringBuffer = new StringBuffer();

			if( cBuffer != null && oStringBuffer != null ) {
				boolean isTrans = false;

				for( int i=0; i<sOld.length(); i++ ) {
					cChk = cBuffer[i];
					isTrans = false;

					for( int j=0; j<WHITESPACE.length; j++ ) {
						if( cChk == WHITESPACE[j] ) {
							isTrans = true;
							break;
						}
					}

					if( isTrans ) {
						cBuf = ' ';
					} else {
						cBuf = cChk;
					}

					if( cBuf != ' ' || cLast != ' ' ) {
						oStringBuffer.append(cBuf);
						cLast = cBuf;
					}
				}

				sNew = oStringBuffer.toString().trim();
			}

		}

		return sNew;
	}


	public static class Node {
		private int m_iType = -1;	//节点类型，目前只有标签和字符串;
		private String m_sText = null;

		public Node(int iType) {
			super();
			m_iType = iType;
		}

		public final int getNodeType() {
			return m_iType;
		}

		public final String getNodeText() {
			return m_sText;
		}

		public final void setNodeText(String sText) {
			m_sText = WidgetConfig.transformString(sText);
		}

		public void clear(int iNesting, int iIndex) {
			m_sText = null;
		}
	}

	public static class Tag extends Node {
		private static final String ITAG = TAG + ".Tag";
		private static final boolean ILOG = false;
		private boolean m_bRoot = false;

		private String m_sName = null;
		private String m_sPrefix = null;
		private String m_sNamespace = null;

		private ArrayList<Namespace> m_oNamespaces = new ArrayList<Namespace>();
		private ArrayList<Attribute> m_oAttributes = new ArrayList<Attribute>();
		private ArrayList<Node> m_oTexts = new ArrayList<Node>();		// 属于该Tag节点的文本
		private ArrayList<Tag> m_oChilds = new ArrayList<Tag>();
		private ArrayList<Node> m_oNodes = new ArrayList<Node>();

		public Tag() {
			super(C_TYPE_TAG);
		}

		public Tag(boolean bRoot) {
			super(C_TYPE_TAG);
			m_bRoot = bRoot;
		}

		public boolean isRoot() {
			return m_bRoot;
		}

		public String getName() {
			return m_sName;
		}

		public void setName(String sName) {
			m_sName = sName;
		}

		public String getPrefix() {
			return m_sPrefix;
		}

		public void setPrefix(String sPrefix) {
			m_sPrefix = sPrefix;
		}

		public String getNamespace() {
			return m_sNamespace;
		}

		public void setNamespace(String sNamespace) {
			m_sNamespace = sNamespace;
		}

		// 只拼接本节点直接包含的文本, 不含子节点;
		public String getText() {
			String text = null;
			Node node = null;

			for( int i=0; i<m_oTexts.size(); i++ ) {
				node = m_oTexts.get(i);
				if( node != null ) {
					String s = node.getNodeText();
					if( s != null ) {
						if( text != null ) {
							text = text + s;
						} else {
							text = s;
						}
					}
				}
			}

			if( text != null ) {
				text = transformString(text);
			}

			return text;
		}

		// 按顺序拼接本节点及所有子节点的文本;
		public String getTextNesting() {
			String text = getTextNesting(0);

			if( text != null ) {
				text = transformString(text);
			}

			text = (text == null ? "" : text );

			return text;
		}

		private String getTextNesting(int iNesting) {
			String text = null;
			Node node = null;

			if( C_NESTING_MAX <= iNesting || m_oNodes == null ) {
				return null;
			}

			for( int i=0; i<m_oNodes.size(); i++ ) {
				node = m_oNodes.get(i);
				String s = null;

				if( node != null ) {
					switch( node.getNodeType() ) {
						case C_TYPE_TAG:
							Tag oTag = (Tag)node;
							s = oTag.getTextNesting(iNesting+1);
							break;
						case C_TYPE_NODE:
							s = node.getNodeText();
							break;
						default:
							s = null;
							break;
					}

					if( s != null ) {
						if( text != null ) {
							text = text + s;
						} else {
							text = s;
						}
					}
				}
			}

			return text;
		}

		public void appendText(String text) {
			if( text != null ) {
				text = WidgetConfig.transformString(text);

				if( text != null ) {
					Node node = new Node(C_TYPE_NODE);

					if( node != null ) {
						node.setNodeText(text);

						m_oNodes.add(node);
						m_oTexts.add(node);
					}
				}
			}
		}

		public ArrayList<Node> getNodes() {
			return m_oNodes;
		}

		public ArrayList<Namespace> getNamespaces() {
			return m_oNamespaces;
		}

		public void appendNamespaces(Namespace oNamespace) {
			m_oNamespaces.add(oNamespace);
		}

		public ArrayList<Attribute> getAttributes() {
			return m_oAttributes;
		}

		public void setAttributes(ArrayList<Attribute> oAttributes) {
			m_oAttributes = oAttributes;
		}

		public void appendAttribute(Attribute oAttribute) {
			m_oAttributes.add(oAttribute);
		}

		public ArrayList<Tag> getChilds() {
			return m_oChilds;
		}

		public void appendChilds(Tag mTag) {
			m_oNodes.add(mTag);
			m_oChilds.add(mTag);
		}

		@Override
		public void clear(int iNesting, int iIndex) {
			super.clear(iNesting, iIndex);

			Namespace oNamespace = null;
			Attribute oAttribute = null;
			Tag oChild = null;
			Node oNode = null;
			iNesting ++;	// 子元素的层次加一;

			for( int i=0; i<m_oNamespaces.size(); i++ ) {
				oNamespace = m_oNamespaces.get(i);

				if( oNamespace != null ) {
					oNamespace.clear(iNesting, i);
				}
			}

			for( int i=0; i<m_oAttributes.size(); i++ ) {
				oAttribute = m_oAttributes.get(i);

				if( oAttribute != null ) {
					oAttribute.clear(iNesting, i);
				}
			}

			for( int i=0; i<m_oChilds.size(); i++ ) {
				oChild = m_oChilds.get(i);

				if( oChild != null ) {
					oChild.clear(iNesting, i);
				}
			}

			for( int i=0; i<m_oNodes.size(); i++ ) {
				oNode = m_oNodes.get(i);

				if( oNode != null ) {
					oNode.clear(iNesting, i);
				}
			}

			m_sName = null;
			m_sPrefix = null;
			m_sNamespace = null;
			m_oNamespaces.clear();
			m_oAttributes.clear();
			m_oTexts.clear();
			m_oChilds.clear();
			m_oNodes.clear();
		}

		public void dump(String sPrefix) {
			if( sPrefix == null ) {
				sPrefix = "";
			}

			for( int i=0; i<m_oNamespaces.size(); i++ ) {
				m_oNamespaces.get(i).dump(sPrefix);
			}

			for( int i=0; i<m_oAttributes.size(); i++ ) {
				m_oAttributes.get(i).dump(sPrefix);
			}

			sPrefix += " ";

			for( int i=0; i<m_oChilds.size(); i++ ) {
				m_oChilds.get(i).dump(sPrefix);
			}
		}
	}

	public static class Namespace {
		private static final String ITAG = TAG + ".Namespace";
		private static final boolean ILOG = false;

		private String m_sPrefix = null;
		private String m_sUri = null;

		public String getPrefix() {
			return m_sPrefix;
		}

		public void setPrefix(String sPrefix) {
			m_sPrefix = sPrefix;
		}

		public String getUri() {
			return m_sUri;
		}

		public void setUri(String sUri) {
			m_sUri = sUri;
		}

		public void clear(int iNesting, int iIndex) {
			m_sPrefix = null;
			m_sUri = null;
		}

		public void dump(String sPrefix) {

		}

	}

	public static class Attribute {
		private static final String ITAG = TAG + ".Attribute";
		private static final boolean ILOG = false;

		private String m_sName = null;
		private String m_sPrefix = null;
		private String m_sNamespace = null;
		private String m_sValue = null;
		private String m_sType = null;

		public String getName() {
			return m_sName;
		}

		public void setName(String sName) {
			m_sName = sName;
		}

		public String getPrefix() {
			return m_sPrefix;
		}

		public void setPrefix(String sPrefix) {
			m_sPrefix = sPrefix;
		}

		public String getNamespace() {
			return m_sNamespace;
		}

		public void setNamespace(String sNamespace) {
			m_sNamespace = sNamespace;
		}

		public String getValue() {
			return m_sValue;
		}

		public void setValue(String sValue) {
			m_sValue = WidgetConfig.transformString(sValue);
		}

		public String getType() {
			return m_sType;
		}

		public void setType(String sType) {
			m_sType = sType;
		}

		public void clear(int iNesting, int iIndex) {
			m_sName = null;
			m_sPrefix = null;
			m_sNamespace = null;
			m_sValue = null;
			m_sType = null;
		}

		public void dump(String sPrefix) {

		}
	}
}
