/*
 * Serializable bean for one widget. The parsers fill its version, size, identity and file fields
 * from XML. The other fields, such as local path, bitmap, payment, year and month, and list
 * position, are set by callers through plain getters and setters with no validation. The
 * constructor tags every instance with the root name "widget".
 */
package com.book.neuapps.nems.widgetmanager.entity;

import android.graphics.Bitmap;

public class WidgetEntity extends BaseEntity
{
	private static final long serialVersionUID = 1L;
	private String strVersion = null;
	/**
	 * Height and width stay 0 when the XML widget tag has no such attribute.
	 */
	private int intHeight = 0;
	private int intWidth = 0;
	/**
	 * Size and category id are boxed and stay null when the XML omits them, unlike height and
	 * width.
	 */
	private Long lSize = null;
	private Integer intCategoryId = null;
	private String strUuid = null;
	private String strName = null;
	private String strRating = null;
	/**
	 * After XmlPullWidgetParserImpl.parse1, icon and content hold their paths prefixed with the
	 * lower-cased installed folder.
	 */
	private String strIcon = null;
	private String  strContent = null;
	private String strFilename = null;
	private String strInstalledFolder = null;
	private String localpath = null;
	private String strAudio = null;
	/**
	 * Plain int flag that stays 0 unless setIsPaid is called.
	 */
	private int isPaid=0;
	private String strPackageYM=null;
	private String locationflag = null;
	// current version
	private String currentversion = null;
	
	/**
	 * period and strUpdate come from the period and href attributes of an update tag and are kept
	 * as strings.
	 */
	private String period = null;
	//  installation date
	private String intallationDate = null;
	
	private String isEngine = null;
	
	private String strUpdate = null;
	/**
	 * Held as a String, not a number.
	 */
	private String intUpdateTimes = null;
	
	private String decrypt_required = null;
	private String decrypt_algorithm = null;
	
	/**
	 * Not set by the parsers; callers supply it through setBitmap.
	 */
	private Bitmap  bitmap = null;
	/**
	 * Starts as the string "00", not null.
	 */
	private String iSubCategoryId="00";
	private String strYear=null;
	private String strMonth=null;
	/**
	 * Stays -1 until setItemPosition assigns a position.
	 */
	private int m_iItemPosition = -1;
	
	/**
	 * Setting the root name here means every WidgetEntity reports "widget" from getRootName.
	 */
	public WidgetEntity()
	{
		super();
		super.setRootName("widget");
	}

	public String getIntUpdateTimes() {
		return intUpdateTimes;
	}

	public void setIntUpdateTimes(String intUpdateTimes) {
		this.intUpdateTimes = intUpdateTimes;
	}

	public String getStrUpdate() {
		return strUpdate;
	}

	public void setStrUpdate(String strUpdate) {
		this.strUpdate = strUpdate;
	}

	public String getStrVersion()
	{
		return this.strVersion;
	}

	public void setStrVersion(String version)
	{
		this.strVersion = version;
	}

	public int getIntHeight()
	{
		return this.intHeight;
	}

	/**
	 * Takes an Integer and unboxes it into the int field, so passing null throws
	 * NullPointerException; setIntWidth behaves the same way.
	 */
	public void setIntHeight(Integer intHeight)
	{
		this.intHeight = intHeight;
	}

	public int getIntWidth()
	{
		return this.intWidth;
	}

	public void setIntWidth(Integer intWidth)
	{
		this.intWidth = intWidth;
	}

	/**
	 * Returns null when no size was set.
	 */
	public Long getLSize()
	{
		return this.lSize;
	}

	public void setLSize(Long size)
	{
		this.lSize = size;
	}

	/**
	 * Returns null when no category id was set.
	 */
	public Integer getIntCategoryId()
	{
		return this.intCategoryId;
	}

	public void setIntCategoryId(Integer intCategoryId)
	{
		this.intCategoryId = intCategoryId;
	}

	public String getStrUuid()
	{
		return this.strUuid;
	}

	public void setStrUuid(String strUuid)
	{
		this.strUuid = strUuid;
	}

	public String getStrName()
	{
		return this.strName;
	}

	public void setStrName(String strName)
	{
		this.strName = strName;
	}

	public String getStrRating()
	{
		return this.strRating;
	}

	public void setStrRating(String strRating)
	{
		this.strRating = strRating;
	}

	public String getStrIcon()
	{
		return this.strIcon;
	}

	public void setStrIcon(String strIcon)
	{
		this.strIcon = strIcon;
	}

	public String  getStrContent()
	{
		return this.strContent;
	}

	public void setStrContent(String strContent)
	{
		this.strContent = strContent;
	}

	public String getStrFilename()
	{
		return this.strFilename;
	}

	public void setStrFilename(String strFilename)
	{
		this.strFilename = strFilename;
	}

	public String getStrInstalledFolder()
	{
		return this.strInstalledFolder;
	}

	public void setStrInstalledFolder(String strInstalledFolder)
	{
		this.strInstalledFolder = strInstalledFolder;
	}

	public Bitmap  getBitmap()
	{
		return this.bitmap;
	}

	public void setBitmap(Bitmap  bitmap)
	{
		this.bitmap = bitmap;
	}

	public String getLocalpath() {
		return localpath;
	}

	public void setLocalpath(String localpath) {
		this.localpath = localpath;
	}

	public String getCurrentversion() {
		return currentversion;
	}

	public void setCurrentversion(String currentversion) {
		this.currentversion = currentversion;
	}

	public String getLocationflag() {
		return locationflag;
	}

	public void setLocationflag(String locationflag) {
		this.locationflag = locationflag;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}


	public void setIntallationDate(String intallationDate) {
		this.intallationDate = intallationDate;
	}

	public String getIntallationDate() {
		return intallationDate;
	}

	public void setIsEngine(String isEngine) {
		this.isEngine = isEngine;
	}

	public String getIsEngine() {
		return isEngine;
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

	public int getItemPosition()
	{
		return m_iItemPosition;
	}
	
	public void setItemPosition(int itemPosition)
	{
		this.m_iItemPosition =itemPosition;
	}
	public String getStrAudio()
	{
		return strAudio;
	}

	public void setStrAudio(String strAudio)
	{
		this.strAudio = strAudio;
	}
	public int getIsPaid()
	{
		return isPaid;
	}

	public void setIsPaid(int isPaid)
	{
		this.isPaid = isPaid;
	}
	
	/**
	 * The package value is stored in strPackageYM as plain text.
	 */
	public String getPackageYM()
	{
		return strPackageYM;
	}

	public void setPackageYM(String strPackageYM)
	{
		this.strPackageYM = strPackageYM;
	}

	/**
	 * Returns "00" until setSubCategoryId is called.
	 */
	public String getSubCategoryId()
	{
		return iSubCategoryId;
	}

	public void setSubCategoryId(String iSubCategoryId)
	{
		this.iSubCategoryId = iSubCategoryId;
	}
	public String getStrYear()
	{
		return strYear;
	}

	public void setStrYear(String strYear)
	{
		this.strYear = strYear;
	}

	public String getStrMonth()
	{
		return strMonth;
	}

	public void setStrMonth(String strMonth)
	{
		this.strMonth = strMonth;
	}

		
}
