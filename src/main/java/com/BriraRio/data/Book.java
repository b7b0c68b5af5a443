/*
 * Serializable Gson model for one catalogue book, filled from server JSON. Many fields accept
 * several keys, so both camelCase and snake_case payloads map onto the same field. It also carries
 * local-only state such as local file and image paths, download progress and operation time. Three
 * file variants sit in parallel url/ext/size fields, and the by-type getters pick one with the
 * same type codes. Derived getters turn "null" strings and empty values into usable defaults and
 * compute VIP, free, library, limit-free and discount flags; getTag and isOriginalPriceAvailable
 * combine these into display decisions. getSeries lazily builds a Series from the flat series
 * fields and caches it.
 */
package com.BriraRio.data;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.BriraRio.constants.AppConstants;
import com.book.utils.AppUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Book extends Model implements Serializable{

	/**
	 * Only the value 1 counts as a VIP book in isVipBook; any other value, including the default
	 * 0, means not VIP.
	 */
	@SerializedName(value = "is_vip_goods", alternate = "isVipGoods")
	private int bookVipState;

	// 是否自动翻页（默认0，关闭; 1，开启）
	@SerializedName(value = "autoPage", alternate = {"auto_page", "is_automatic_page"})
	private int autoPage;

	// 是否是有行动录音功能（默认0，没有; 1，有）
	@SerializedName(value = "supportRecord", alternate = "is_record")
	private int supportRecord;

	/**
	 * isOriginalPriceAvailable compares this against "limited" and "discount".
	 */
	@SerializedName(value = "freeTag", alternate = "free_tag")
	private String free_tag;

	/**
	 * The literal text "null" is stored as received; getOriginal_price turns it into a real null.
	 */
	@SerializedName(value = "original_price", alternate = "originalPrice")
	private String original_price;

	/**
	 * Being transient, it is skipped by Java serialization and by Gson's default exclusion, so it
	 * never comes from the server payload and reads as 0 after deserialization.
	 */
	private transient long updatetime = 0;

	private String serial_number;

	// 是否为区域限制（0，否；1，是）
	private String regionalRestriction = "0";

	private String epubList;
	// 有声书音频下载地址
	private String fileUrlAudio;
	// 有声书音频的扩展名
	private String fileExtAudio;
	// 有声书音频大小
	private int fileSizeAudio;
	private String desc;

	private String name;

	@SerializedName(value = "publisher", alternate = "publisher_name")
	private String publisher;
	@SerializedName(value = "publisher_short_name", alternate = "publisherShortName")
	private String publisher_short_name;

	/**
	 * Initialized to an empty list, so a Book created with new has a non-null tag list until a
	 * setter replaces it.
	 */
	@SerializedName(value = "bookTags", alternate = {"tags", "book_tags", "new_tags"})
	private ArrayList<BookTag> bookTags = new ArrayList<BookTag>();

	/**
	 * Has no default, so getPictures returns null when the payload sets no gallery.
	 */
	@SerializedName(value = "bookGallerys", alternate = "gallery")
	private ArrayList<BookPicture> pictures;

	/**
	 * Stays -1 until set, as do id, sort_order, publisherId and the shelf/store markers below.
	 */
	@SerializedName(value = "cateId", alternate = "category_id")
	private int cateId = -1;
	private ArrayList<BookLabel> bookLabels = new ArrayList<BookLabel>();
	private ArrayList<BookGallery> bookGallerys = new ArrayList<BookGallery>();
	private ArrayList<BookPreference> bookPreferences;
	private String pubdate; 
	private String pubdetaildate; 	
	private String fileHtml;
	@SerializedName(value = "image_path", alternate = {"imagePath", "img", "image", "image_url"})
	private String imagePath;
	private String imagePathLocal ;
	@SerializedName(value = "thumbPath", alternate = {"thumb_path", "thumb"})
	private String thumbPath;
	private String thumbPathLocal ;
	@SerializedName(value = "id", alternate = "goods_id")
	private int id = -1;
	/**
	 * Full-file URL, returned by getFilePathByType for any type other than 11 and 12 and paired
	 * with ext.
	 */
	@SerializedName(value = "file", alternate = "file_url")
	private String filePath;// 文件
	private String filePathLocal;
	@SerializedName(value = "ext", alternate = "file_ext")
	private String ext;
	private String fileupdatetime;
	@SerializedName(value = "sizeSd", alternate = {"size_sd", "file_size_sd"})
	private String fileSizeSd;
	/**
	 * Kept as text; totalSize and currentSize both start as "0" rather than null.
	 */
	@SerializedName(value = "size", alternate = "file_size")
	private String totalSize = "0";
	private String currentSize = "0";
	private String price;
	private String purchaseTime;
	/**
	 * Only 1 means paid in isPaidByUser.
	 */
	@SerializedName(value = "pay_status", alternate = "payStatus")
	private int pay_status = 0;
	private String ages;
	@SerializedName(value = "ages_from", alternate = "agesFrom")
	private String ages_from;
	@SerializedName(value = "ages_to", alternate = "agesTo")
	private String ages_to;
	@SerializedName(value = "sort_order", alternate = "sortOrder")
	private int sort_order = -1;
	private int booshelfBook  = -1;
	private int bookstoreBook = -1;
	private int publisherId = -1;
	/**
	 * Orientation is held as text and defaults to "1".
	 */
	private String orientation = "1";
	private int downloadNum = 0;
	private DownloadState downloadState;
	private String decompressingFilesSize;
	private long operatetime = 0L;

	@SerializedName(value = "extSd", alternate = {"ext_sd", "file_ext_sd"})
	private String extSd;
	@SerializedName(value = "extTr", alternate = {"ext_tr", "file_ext_tr"})
	private String extTr;
	/**
	 * Trial-file URL (type 12); with extTr it decides allowTrial.
	 */
	@SerializedName(value = "fileTr", alternate = {"file_tr", "file_url_tr"})
	private String fileUrlForProbation;
	/**
	 * SD-file URL (type 11), paired with extSd and fileSizeSd.
	 */
	@SerializedName(value = "fileSd", alternate = {"file_sd", "file_url_sd"})
	private String fileUrlForSD;
	@SerializedName(value = "sizeTr", alternate = {"size_tr", "file_size_tr"})
	private String fileSizeProbation;
	private String isCopySd;
	private String isCopy;
	private String payCode;
	@SerializedName(value = "score_average", alternate = "scoreAverage")
	private String score_average;
	private String raters;

	/**
	 * Cache for getSeries; once built it is no longer rebuilt from seriesId, seriesName or the
	 * series prices.
	 */
	private Series series;
	private int seriesId;
	private String seriesName;
	private String seriesPrice;
	private String seriesOriginalPrice;

	/**
	 * 1 means the current user has favorited the book, per isFavorited.
	 */
	private int collection;
	/**
	 * 1 marks a library book for isLibraryBook and getTag; setIsOrgBook and setBookLibrary both
	 * write it.
	 */
	@SerializedName(value = "bookLibrary", alternate = {"book_library", "book_library_num"})
	private int bookLibrary;
	private int collectionNum;
	private int readNum;
	/**
	 * The limit and discount flags use 1 for on; the *End fields are returned as deadlines.
	 */
	private int limitBookEnd;
	private int discountBookEnd;
	private int limitBook;
	private int discountBook;

	public boolean isFavorited() {
		return collection == 1;
	}

	public void setCollection(int collection) {
		this.collection = collection;
	}

	public boolean isVipBook() {
		return bookVipState==1;
	}

	public int getBookVipState() {
		return bookVipState;
	}

	public void setBookVipState(int bookVipState) {
		this.bookVipState = bookVipState;
	}

	public int getAutoPage() {
		return autoPage;
	}

	public void setAutoPage(int autoPage) {
		this.autoPage = autoPage;
	}

	public int getSupportRecord() {
		return supportRecord;
	}

	public void setSupportRecord(int supportRecord) {
		this.supportRecord = supportRecord;
	}

	public String getFree_tag() {
		return free_tag;
	}

	public void setFree_tag(String free_tag) {
		this.free_tag = free_tag;
	}

	public String getOriginal_price() {
		// Maps the text "null" to null so TextUtils.isEmpty checks in isOriginalPriceAvailable
		// treat it as no original price.
		return "null".equals(original_price)?null:original_price;
	}

	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}

	public boolean isRegionalRestriction() {
        // Null-safe: only the exact text "1" is a restriction, so null or the default "0" gives
        // false.
        return regionalRestriction == null ? false : regionalRestriction.equals("1");
	}

	public void setRegionalRestriction(String regionalRestriction) {
		this.regionalRestriction = regionalRestriction;
	}

	public String getEpubList() {
		return epubList;
	}
	public void setEpubList(String epubList) {
		this.epubList = epubList;
	}
	public String getPurchaseTime() {
		return purchaseTime;
	}
	public void setPurchaseTime(String purchaseTime) {
		this.purchaseTime = purchaseTime;
	}
	public String getExtSd() {
		return extSd;
	}

	public String getExtTr() {
		return extTr;
	}

	public boolean isHaveTrailFile(){
		// Looks only at the trial extension; allowTrial also requires a trial URL.
		return extTr != null && (extTr.equals(".ygb") || extTr.equals(".package") || extTr.equals(".epub"));
	}

	public void setExtSd(String extSd) {
		this.extSd = extSd;
	}

	public void setExtTr(String extTr) {
		this.extTr = extTr;
	}


	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getName() {
		// Never returns null; a missing name reads as "".
		return name==null?"":name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getPubdate() {
		return pubdate;
	}
	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}
	public int getSort_order() {
		return sort_order;
	}
	public void setSort_order(int sort_order) {
		this.sort_order = sort_order;
	}
	public String getOrientation() {
		return orientation;
	}
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public long getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}


	// 12：试读文件，11：SD 文件，其他：正式文件
	public String getFilePathByType(int bookType){
        // Uses the same type codes as getExtByType, so a path and its extension always come from
        // the same variant; for example, type 11 gives fileUrlForSD with extSd.
        return bookType == 12 ? fileUrlForProbation
				: bookType == 11 ? fileUrlForSD : filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePathLocal() {
		return filePathLocal;
	}
	public void setFilePathLocal(String filePathLocal) {
		this.filePathLocal = filePathLocal;
	}
	public boolean isBook(int bookType){
        // The constant-first equals makes a null extension give false; the match is exact and
        // case-sensitive, so ".EPUB" or "epub" without the dot is not a book.
        return ".ygb".equals(getExtByType(bookType)) || ".package".equals(getExtByType(bookType)) || ".epub".equals(getExtByType(bookType));
	}
	public String getExtByType(int bookType){
		// Type 12 gives extTr, 11 gives extSd, and every other value gives ext.
		return bookType == 12 ? extTr : bookType == 11 ? extSd: ext;
	}
	public String getExt() {
		return ext;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getImagePathLocal() {
		return imagePathLocal;
	}
	public void setImagePathLocal(String imagePathLocal) {
		this.imagePathLocal = imagePathLocal;
	}
	public String getThumbPath() {
		return thumbPath;
	}
	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}
	public String getThumbPathLocal() {
		return thumbPathLocal;
	}
	public void setThumbPathLocal(String thumbPathLocal) {
		this.thumbPathLocal = thumbPathLocal;
	}
	
	public String getFileupdatetime() {
		return fileupdatetime;
	}
	public void setFileupdatetime(String fileupdatetime) {
		this.fileupdatetime = fileupdatetime;
	}
	public String getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(String totalSize) {
		this.totalSize = totalSize;
	}
	public String getCurrentSize() {
		return currentSize;
	}
	public void setCurrentSize(String currentSize) {
		this.currentSize = currentSize;
	}
	public int getPay_status() {
		return pay_status;
	}

    /**
     * 用户是否已经付费
     */
	public boolean isPaidByUser() {
		return pay_status == 1;
	}

	public void setPay_status(int pay_status) {
		this.pay_status = pay_status;
	}
	public String getAges() {
		return ages;
	}
	public void setAges(String ages) {
		this.ages = ages;
	}
	public String getAges_from() {
		return ages_from;
	}
	public void setAges_from(String ages_from) {
		this.ages_from = ages_from;
	}
	public String getAges_to() {
		return ages_to;
	}
	public void setAges_to(String ages_to) {
		this.ages_to = ages_to;
	}

	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	public String getPublisher_short_name() {
		return publisher_short_name;
	}
	public void setPublisher_short_name(String publisher_short_name) {
		this.publisher_short_name = publisher_short_name;
	}

	public ArrayList<BookPreference> getBookPreferences() {
		return bookPreferences;
	}
	public void setBookPreferences(ArrayList<BookPreference> bookPreferences) {
		this.bookPreferences = bookPreferences;
	}

	public int getCateId() {
		return cateId;
	}
	public void setCateId(int cateId) {
		this.cateId = cateId;
	}
	public ArrayList<BookLabel> getBookLabels() {
		return bookLabels;
	}
	public void setBookLabels(ArrayList<BookLabel> bookLabels) {
		this.bookLabels = bookLabels;
	}
	public ArrayList<BookGallery> getBookGallerys() {
		return bookGallerys;
	}
	public List<BookPicture> getPictures() {
		return pictures;
	}
	public void setBookGallerys(ArrayList<BookGallery> bookGallerys) {
		this.bookGallerys = bookGallerys;
	}
	public int getBooshelfBook() {
		return booshelfBook;
	}
	public void setBooshelfBook(int booshelfBook) {
		this.booshelfBook = booshelfBook;
	}
	public int getBookstoreBook() {
		return bookstoreBook;
	}
	public void setBookstoreBook(int bookstoreBook) {
		this.bookstoreBook = bookstoreBook;
	}
	public int getDownloadNum() {
		return downloadNum;
	}
	public void setDownloadNum(int downloadNum) {
		this.downloadNum = downloadNum;
	}
	public DownloadState getDownloadState() {
		return downloadState;
	}
	public void setDownloadState(DownloadState downloadState) {
		this.downloadState = downloadState;
	}
	public Series getSeries() {
		// Builds only when nothing is cached and seriesId is positive, so a seriesId of 0 returns
		// null unless setSeries supplied one.
		if (series==null&&seriesId>0){
			series = new Series();
			series.setId(seriesId);
			series.setName(seriesName);
			series.setOriginalPrice(seriesOriginalPrice);
			series.setPrice(seriesPrice);
		}
		return series;
	}
	public void setSeries(Series series) {
		this.series = series;
	}
	
	public String getDecompressingFilesSize() {
		return decompressingFilesSize;
	}
	public void setDecompressingFilesSize(String decompressingFilesSize) {
		this.decompressingFilesSize = decompressingFilesSize;
	}
	public String getPubdetaildate() {
		return pubdetaildate;
	}
	public void setPubdetaildate(String pubdetaildate) {
		this.pubdetaildate = pubdetaildate;
	}
	public long getOperatetime() {
		return operatetime;
	}
	public void setOperatetime(long operatetime) {
		this.operatetime = operatetime;
	}
	
	public ArrayList<BookTag> getBookTags() {
		return bookTags;
	}
	
	public void setBookTags(ArrayList<BookTag> bookTags) {
		this.bookTags = bookTags;
	}
	
	public int getPublisherId() {
		return publisherId;
	}
	
	public void setPublisherId(int publisherId) {
		this.publisherId = publisherId;
	}
	public String getFileUrlForSD() {
		return fileUrlForSD;
	}
	
	public void setFileUrlForSD(String fileUrlForSD) {
		this.fileUrlForSD = fileUrlForSD;
	}
	public boolean allowTrial(){
        // Both a non-empty trial URL and one of the three book extensions are needed; a ".pdf"
        // trial file or an empty URL gives false.
        return !TextUtils.isEmpty(fileUrlForProbation) && extTr != null
				&& (extTr.equals(".ygb") || extTr.equals(".package") || extTr.equals(".epub"));
    }
	public String getFileUrlForProbation() {
		return fileUrlForProbation;
	}
	public void setFileUrlForProbation(String fileUrlForProbation) {
		this.fileUrlForProbation = fileUrlForProbation;
	}
	public String getFileSizeSd() {
		return fileSizeSd;
	}
	public void setFileSizeSd(String fileSizeSd) {
		this.fileSizeSd = fileSizeSd;
	}
	public String getFileSizeProbation() {
		return fileSizeProbation;
	}
	public void setFileSizeProbation(String fileSizeProbation) {
		this.fileSizeProbation = fileSizeProbation;
	}

	public String getIsCopySd() {
		return isCopySd;
	}

	public String getIsCopy() {
		return isCopy;
	}

	public void setIsCopySd(String isCopySd) {
		this.isCopySd = isCopySd;
	}

	public void setIsCopy(String isCopy) {
		this.isCopy = isCopy;
	}

	public String getPayCode() {
		return payCode;
	}

	public void setPayCode(String payCode) {
		this.payCode = payCode;
	}

	public String getScore_average() {
		// Empty, null or "null" gives "0"; otherwise the text is cut at the first dot, so "4.7"
		// becomes "4" and "3" stays "3", and ".5" becomes "".
		return TextUtils.isEmpty(score_average) || score_average.equals("null") ? "0" : (score_average.contains(".") ? score_average.substring(0,score_average.indexOf(".")) : score_average);
	}

	public void setScore_average(String score_average) {
		this.score_average = score_average;
	}

	public String getRaters() {
		// Same normalization as the score: empty, null or "null" reads as "0".
		return TextUtils.isEmpty(raters) || raters.equals("null") ? "0" : raters;
	}

	public void setRaters(String raters) {
		this.raters = raters;
	}

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getAudioUrl() {
		return fileUrlAudio;
	}

	public String getAudioExt() {
		return fileExtAudio;
	}

	@Nullable
	public String getAudioFullUrl() {
		// Returns null unless both the URL and the extension are non-empty.
		if (TextUtils.isEmpty(fileUrlAudio) || TextUtils.isEmpty(fileExtAudio)) {
			return null;
		}
		String audioUrl = fileUrlAudio;
		// Removes exactly one trailing slash before appending the extension, so "a/b/" with ".mp3"
		// gives "a/b.mp3" and "x//" gives "x/.mp3".
		if (audioUrl.endsWith("/")) {
			audioUrl = audioUrl.substring(0, audioUrl.lastIndexOf("/"));
		}
		return audioUrl + fileExtAudio;
	}

	/**
	 * Returns the same field as getFileSizeAudio.
	 */
	public int getAudioDuration() {
		return fileSizeAudio;
	}

	public boolean isLibraryBook() {
		return bookLibrary == 1;
	}

	/**
	 * Writes bookLibrary, exactly like setBookLibrary.
	 */
	public void setIsOrgBook(int isOrgBook) {
		this.bookLibrary = isOrgBook;
	}

	// 角标类型：5 VIP，6 机构图书，1 限免，3 折扣，0 无
	@AppConstants.Marker
	public int getTag(User user) {
			// Checks run in priority order. A non-free VIP book gets 5 for a null user, a
			// non-partner user, a VIP user or a non-library book; a non-VIP partner reading a VIP
			// library book falls through to 6. After that, limit-free gives 1, discount gives 3,
			// and anything else gives 0.
			if (isVipBook() && !isFree() && (user == null || !user.isPartnerUser() || user.isVip() || !isLibraryBook())){
				return 5;
			} else if (isLibraryBook()) {
				return 6;
			} else if (isLimitFree()) {
				return 1;
			} else if (isDiscountBook()) {
				return 3;
			}
			return 0;
	}

	/**
	 * 是否能显示原价
	 */
	public boolean isOriginalPriceAvailable(User user) {
		// All conditions must hold, checked left to right. For example, original "20.00", price
		// "9.90", tag "discount", no region limit, not library and not VIP gives true. user is
		// dereferenced only when the book is VIP, so a null user is accepted only for non-VIP
		// books.
		return !TextUtils.isEmpty(getOriginal_price()) &&
				("limited".equals(getFree_tag()) || "discount".equals(getFree_tag())) &&
				!getOriginal_price().equals(getPrice()) &&
				!isRegionalRestriction() &&
				!isLibraryBook() &&
				(!isVipBook() ||
						user.getVipState() != 1);
	}

	public boolean isFree() {
		// A null price counts as free, but only the exact texts "0.00" and "0" do; "0.0" is not
		// free.
		return getPrice()==null || getPrice().equals("0.00") || getPrice().equals("0");
	}
	public int getFavoritesCount() {
		return collectionNum;
	}
	public int getReadCount() {
		return readNum;
	}

    public int getLimitFreeDeadLine() {
        return limitBookEnd;
    }

    public int getDiscountDeadLine(){
        return discountBookEnd;
    }

	public boolean isLimitFree() {
		return limitBook == 1;
	}
	public boolean isDiscountBook() {
		return discountBook == 1;
	}
	public int getSeriesIdInt() {
		return seriesId;
	}
	public String getSeriesId() {
		// Always text; an unset seriesId reads as "0".
		return String.valueOf(seriesId);
	}
	public String getSeriesName() {
		return seriesName;
	}
	public String getSeriesPrice() {
		// Formats through AppUtils.formatPrice only when non-empty; null or "" returns null, and
		// the original price getter below does the same.
		return TextUtils.isEmpty(seriesPrice)?null:AppUtils.formatPrice(seriesPrice);
	}
	public String getSeriesOriginalPrice() {
		return TextUtils.isEmpty(seriesOriginalPrice)?null:AppUtils.formatPrice(seriesOriginalPrice);
	}
	public String getFilePath() {
		return filePath;
	}

	public String getFileUrlAudio() {
		return fileUrlAudio;
	}

	public void setFileUrlAudio(String fileUrlAudio) {
		this.fileUrlAudio = fileUrlAudio;
	}

	public String getFileExtAudio() {
		return fileExtAudio;
	}

	public void setFileExtAudio(String fileExtAudio) {
		this.fileExtAudio = fileExtAudio;
	}

	public int getFileSizeAudio() {
		return fileSizeAudio;
	}

	public void setFileSizeAudio(int fileSizeAudio) {
		this.fileSizeAudio = fileSizeAudio;
	}

	public void setPictures(ArrayList<BookPicture> pictures) {
		this.pictures = pictures;
	}

	public void setSeriesId(int seriesId) {
		this.seriesId = seriesId;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public void setSeriesPrice(String seriesPrice) {
		this.seriesPrice = seriesPrice;
	}

	public void setSeriesOriginalPrice(String seriesOriginalPrice) {
		this.seriesOriginalPrice = seriesOriginalPrice;
	}
	public String getRegionalRestriction() {
		return regionalRestriction;
	}
	public int getCollection() {
		return collection;
	}
	public int getBookLibrary() {
		return bookLibrary;
	}

	public void setBookLibrary(int bookLibrary) {
		this.bookLibrary = bookLibrary;
	}

	public int getCollectionNum() {
		return collectionNum;
	}

	public void setCollectionNum(int collectionNum) {
		this.collectionNum = collectionNum;
	}

	public int getReadNum() {
		return readNum;
	}

	public void setReadNum(int readNum) {
		this.readNum = readNum;
	}

	public int getLimitBookEnd() {
		return limitBookEnd;
	}

	public void setLimitBookEnd(int limitBookEnd) {
		this.limitBookEnd = limitBookEnd;
	}

	public int getDiscountBookEnd() {
		return discountBookEnd;
	}

	public void setDiscountBookEnd(int discountBookEnd) {
		this.discountBookEnd = discountBookEnd;
	}

	public int getLimitBook() {
		return limitBook;
	}

	public void setLimitBook(int limitBook) {
		this.limitBook = limitBook;
	}

	public int getDiscountBook() {
		return discountBook;
	}

	public void setDiscountBook(int discountBook) {
		this.discountBook = discountBook;
	}

	public String getFileHtml() {
		return fileHtml;
	}

	public boolean hasHtmlBook() {
		// True only when fileHtml is non-null and non-empty.
		return this.fileHtml==null||this.fileHtml.isEmpty()?false:true;
	}
}
