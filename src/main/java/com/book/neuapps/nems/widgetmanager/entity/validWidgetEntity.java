/*
 * Serializable bean for widget metadata, covering id, version, size, view modes, name,
 * description, author, license, icon, content, update, decrypt, audio and package fields. Each
 * field has one getter and one setter, with no validation or derived values. Numeric size fields
 * default to 0, peroid defaults to -1, the sub-category id defaults to "00", and every other field
 * defaults to null. Values are stored exactly as the caller passes them.
 */
package com.book.neuapps.nems.widgetmanager.entity;

public class validWidgetEntity extends BaseEntity
{
	private static final long serialVersionUID = 1L;

	/**
	 * Namespace value stored as a plain string.
	 */
	private String widget_xmlns = null;
	private String widget_id = null;//up-widget unique identifier 
	private String widget_version = null;//up-widget version 
	private int widget_height = 0;//up-widget Options: height 
	private int widget_width = 0;//up-widget Options: width 
	private String widget_viewmodes = null;//up-widget Options: viewmodes 
	
	private String name = null;//The up-widget name 
	/**
	 * Short name, kept separately from name; setting one does not change the other.
	 */
	private String name_short = null;
	private String description = null;//The up-widget has a description
	private String author = null;//Information on the authors of the up-widget 
	/**
	 * author_href and author_email are separate strings beside author, and none of them is checked
	 * for format.
	 */
	private String author_href = null;
	private String author_email = null;
	private String license = null;//The terms of service of the up-widgets 
	/**
	 * license_href is stored beside license, with no link between the two enforced.
	 */
	private String license_href = null;
	private String icon = null;//"up-widget" or feature element "required" subelement used to result in an Icon representing the up-widget 
	private String content = null;
	/**
	 * update and update_href are independent strings; setting one leaves the other unchanged.
	 */
	private String update = null;
	private String update_href = null;
	/**
	 * peroid is an int that starts at -1 rather than 0, and its accessors keep the same spelling.
	 */
	private int peroid = -1;
	/**
	 * decrypt, decrypt_required and decrypt_algorithm are all strings, so any flag held in
	 * decrypt_required is stored as text.
	 */
	private String decrypt = null;
	private String decrypt_required = null;
	private String decrypt_algorithm = null;
	private String strAudio = null;
	private String strPackageYM = null;

	/**
	 * Starts as "00", not null.
	 */
	private String iSubCategoryId="00";
	public String getStrAudio()
	{
		return strAudio;
	}

	public void setStrAudio(String strAudio)
	{
		this.strAudio = strAudio;
	}
	
	public String getPackageYM()
	{
		return strPackageYM;
	}

	public void setPackageYM(String strPackageYM)
	{
		this.strPackageYM = strPackageYM;
	}
	
	public void setWidget_xmlns(String widget_xmlns)
	{
		this.widget_xmlns = widget_xmlns;
	}

	public String getWidget_xmlns()
	{
		return this.widget_xmlns;
	}
	
	public void setWidget_id(String widget_id)
	{
		this.widget_id = widget_id;
	}

	public String getWidget_id()
	{
		return this.widget_id;
	}
	
	public void setWidget_version(String widget_version)
	{
		this.widget_version = widget_version;
	}

	public String getWidget_version()
	{
		return this.widget_version;
	}
	
	/**
	 * Height and width are plain ints with no range check, so negative values are stored as given.
	 */
	public void setWidget_height(int widget_height)
	{
		this.widget_height = widget_height;
	}

	public int getWidget_height()
	{
		return this.widget_height;
	}
	
	public void setWidget_width(int widget_width)
	{
		this.widget_width = widget_width;
	}

	public int getWidget_width()
	{
		return this.widget_width;
	}
	
	public void setWidget_viewmodes(String widget_viewmodes)
	{
		this.widget_viewmodes = widget_viewmodes;
	}

	public String getWidget_viewmodes()
	{
		return this.widget_viewmodes;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return this.name;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return this.description;
	}
	
	public void setName_short(String name_short)
	{
		this.name_short = name_short;
	}

	public String getName_short()
	{
		return this.name_short;
	}
	
	public void setAuthor(String author)
	{
		this.author = author;
	}

	public String getAuthor()
	{
		return this.author;
	}
	
	public void setAuthor_href(String author_href)
	{
		this.author_href = author_href;
	}

	public String getAuthor_href()
	{
		return this.author_href;
	}
	
	public void setAuthor_email(String author_email)
	{
		this.author_email = author_email;
	}

	public String getAuthor_email()
	{
		return this.author_email;
	}
	
	public void setLicense(String license)
	{
		this.license = license;
	}

	public String getLicense()
	{
		return this.license;
	}
	
	public void setLicense_href(String license_href)
	{
		this.license_href = license_href;
	}

	public String getLicense_href()
	{
		return this.license_href;
	}
	
	public void setUpdate(String update)
	{
		this.update = update;
	}

	public String getUpdate()
	{
		return this.update;
	}
	
	public void setUpdate_href(String update_href)
	{
		this.update_href = update_href;
	}

	public String getUpdate_href()
	{
		return this.update_href;
	}
	
	public void setPeroid(int peroid)
	{
		this.peroid = peroid;
	}

	public int getPeroid()
	{
		return this.peroid;
	}

	
	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public String getIcon()
	{
		return this.icon;
	}
	
	public void setContent(String content)
	{
		this.content = content;
	}

	public String getContent()
	{
		return this.content;
	}

	public void setDecrypt(String decrypt)
	{
		this.decrypt = decrypt;
	}

	public String getDecrypt()
	{
		return this.decrypt;
	}
	
	public void setDecrypt_required(String decrypt_required) {
		this.decrypt_required = decrypt_required;
	}

	public String getDecrypt_required() {
		return decrypt_required;
	}
	
	public void setDecrypt_algorithm(String decrypt_algorithm) {
		this.decrypt_algorithm = decrypt_algorithm;
	}

	public String getDecrypt_algorithm() {
		return decrypt_algorithm;
	}

	public String getSubCategoryId()
	{
		return iSubCategoryId;
	}

	public void setSubCategoryId(String iSubCategoryId)
	{
		this.iSubCategoryId = iSubCategoryId;
	}
	
}
