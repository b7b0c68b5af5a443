package com.bookstore.onlineupdate;
import a.a.a.w;
import android.content.Context;
import android.text.TextUtils;

import com.daldaro.app.AppSettings;
import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.BindModel;
import com.BriraRio.data.Book;
import com.BriraRio.data.BookGallery;
import com.BriraRio.data.User;
import com.BriraRio.fragment.account.AccountMoveFragment;
import com.solvolix.net.Urls;
import com.BriraRio.orm.Session;
import com.book.utils.AppUtils;
import com.book.utils.ShareHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookstoreClient {

    private static final String HOST_URL = Urls.getBaseUrl();
    private static final String PURCHASE_URL = API_URL + "transaction/purchase/format/json/type/0/";
    private static final String PRIVILEGE_GOODS_URL = API_URL
            + "children/privilege_goods/format/json/client/neuchild/platform/android";
    private static final String SERIES_URL = API_URL
            + "products/series/format/json/series/";
    private static final String ORG_SERIES_URL = API_URL
            + "organization/getOrgSeries/format/json/org_id/#/limit/^/offset/*/age/$/catid/@";

    // The symbols $ ^ * @ # & in the URLs below are placeholders replaced per request

	private static final String GIFT_BINDING_URL=API_URL+"userserver/giftForBindingMobile/format/json/user_id/$/mobile/^/code/*/is_welfare/@";
	private static final String GIFT_MIGRATE_URL=API_URL+"userserver/giftForMigrateMobile/format/json/user_id/$/mobile/^/code/*/is_welfare/@/password/#";

    private static final String LIB_BINDING_URL=API_URL+"userserver/libBindingMobile/format/json/user_id/$/mobile/^/code/*/is_welfare/@";
    private static final String MIGRATE_URL = API_URL + "userserver/getMigrate/format/json/user_id/*";

    private static final String SEND_MESSAGE_PLAIN_URL = API_URL + "userserver/sendMessage/format/json/mobile/";
    private static final String SEND_MESSAGE_FOR_USER_URL = API_URL + "userserver/sendMessageForUser/format/json/mobile/";
    private static final String CHANGE_MOBILE_URL = API_URL + "userserver/changeMobileForMobile/format/json/mobile/*/code/#";
    private static final String CHANGE_NEW_MOBILE_URL = API_URL + "userserver/changeMobileForNewMobile/format/json/old_mobile/*/new_mobile/&/code/#";

    private static final String SHOW_WELFARE_URL = API_URL+"userserver/showWelfare/format/json";

    private static final String SEND_MESSAGE_FOR_JD_URL = API_URL + "userserver/sendMessageForJD/format/json/mobile/*/user_id/#";
	private static final String JD_BINDING_URL=API_URL+"userserver/jdBindingMobile/format/json/jd_pin/*/mobile/#/code/$/is_welfare/^";

    private static final String VIP_DOWNLOAD_URL=API_URL+"vip/vipDownload/format/json/user_id/#/goods_id/*";
    private final Context context;

    private static final int TIMEOUT_MS = 20000;

    private final String serverUrl;

	private UserDbManager userStore;

	public static String appVersion="";
	
   public synchronized BindModel bindMobile(String mobile, String userId,
            String code, String is_welfare, String pw, boolean libBinding) {

		BindModel bindModel=new BindModel();

	    String httpUrl;
		try {

            httpUrl = libBinding ? LIB_BINDING_URL.replace("$", userId)
                    .replace("^", mobile).replace("*", code)
                    .replace("@", is_welfare)
                    : (TextUtils.isEmpty(pw) ? GIFT_BINDING_URL
                            .replace("$", userId).replace("^", mobile)
                            .replace("*", code).replace("@", is_welfare)
                            : GIFT_MIGRATE_URL.replace("$", userId)
                                    .replace("^", mobile).replace("*", code)
                                    .replace("@", is_welfare)
                                    .replace("#", pw));

            httpUrl += "/version/"+ AppSettings.getInstance().getVersion();
			a.a.a.d.c.d request = new a.a.a.d.c.d(httpUrl);
			a.a.a.d.j client = createHttpExecutor();
			w response = client.a(request);

			int statusCode = response.a().b();

			if (statusCode == 200) {

				// Pull content stream from response
				StringBuilder builder = new StringBuilder();
				org.json.JSONObject jsonObject;

				InputStream inputStream = response.b().f();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						inputStream));
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				jsonObject = new org.json.JSONObject(builder.toString());

				bindModel.setStatuscode(getJsonString(jsonObject, "statuscode"));
                if(bindModel.getStatuscode().equals("0")){
                    if(is_welfare.equals("1")) {
                        bindModel.setCount(getJsonString(jsonObject, "count"));
                        bindModel.setSums(getJsonString(jsonObject, "sums"));
                    }

                    User user = userStore.getUser();

                    user.setBindPhoneState(1);
                    user.setMobile(mobile);

                    if (!TextUtils.isEmpty(pw)) {
                        user.setPassword(pw);
                    }
                    
                    user.setUserId(AppUtils.parseUserId(getJsonString(jsonObject, "user_id")));
                    user.setMd5pw(getJsonString(jsonObject, "md5pw"));

                    user.setJdPin(getJsonString(jsonObject,"jd_pin"));
                    user.setOrg_type(getJsonString(jsonObject, "org_type"));

                    User beforeModUser = userStore.getUser();
                    userStore.updateUser(user);

                    ShareHelper.onUserChanged(context, beforeModUser);
                }else{
                    bindModel.setError(jsonObject.getString("error"));
                }

			}else{
				bindModel.setStatuscode(statusCode+"");
				bindModel.setError("网络请求失败，请稍后再试。");
			}

			// Close the connection
			request.k();
			client.b().c();

		} catch (Exception e) {
			e.printStackTrace();
			bindModel.setStatuscode("-1");
			bindModel.setError("网络请求失败，请稍后再试。");
		}

		return bindModel;
    }

    public synchronized BaseModel fetchAffiche(String userId, AccountMoveFragment.AccountMoveNotice accountMoveNotice) {
        BaseModel baseModel = new BaseModel();

        String httpUrl;
        try {

            httpUrl = MIGRATE_URL.replace("*", userId);

            a.a.a.d.c.d request = new a.a.a.d.c.d(httpUrl);
            a.a.a.d.j client = createHttpExecutor();
            w response = client.a(request);

            int statusCode = response.a().b();

            if (statusCode == 200) {

                // Pull content stream from response
                StringBuilder builder = new StringBuilder();
                org.json.JSONObject jsonObject;

                InputStream inputStream = response.b().f();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        inputStream));
                String line = reader.readLine();
                while (line != null) {
                    builder.append(line);
                    line = reader.readLine();
                }
                jsonObject = new org.json.JSONObject(builder.toString());

                baseModel.setStatuscode(getJsonString(jsonObject, "statuscode"));
                if(baseModel.getStatuscode().equals("0")){

                    accountMoveNotice.setContent(getJsonString(jsonObject, "comment"));
                    accountMoveNotice.setDeadline(getJsonString(jsonObject, "migrate_time"));

                    User user = userStore.getUser();

                    user.setShowAfficheState(1);

                    userStore.updateUser(user);

                }else{
                    baseModel.setError(jsonObject.getString("error"));
                }

            }else{
                baseModel.setStatuscode(statusCode+"");
                baseModel.setError("网络请求失败，请稍后再试。");
            }

            // Close the connection
            request.k();
            client.b().c();

        } catch (Exception e) {
            e.printStackTrace();
            baseModel.setStatuscode("-1");
            baseModel.setError("网络请求失败，请稍后再试。");
        }

        return baseModel;
    }

    public synchronized BaseModel sendMessage(String mobile, int type, String userId) {

        BaseModel baseModel = new BaseModel();

        String httpUrl;
        try {

            if(type==0){
                httpUrl = SEND_MESSAGE_PLAIN_URL + mobile;
            }else if(type==1){
                httpUrl =  SEND_MESSAGE_FOR_USER_URL + mobile;
            }else{
                httpUrl =  SEND_MESSAGE_FOR_JD_URL.replace("*",mobile).replace("#",userId);
            }

            a.a.a.d.c.d request = new a.a.a.d.c.d(httpUrl);
            a.a.a.d.j client = createHttpExecutor();
            w response = client.a(request);

            int statusCode = response.a().b();

            if (statusCode == 200) {

                // Pull content stream from response
                StringBuilder builder = new StringBuilder();
                org.json.JSONObject jsonObject;

                InputStream inputStream = response.b().f();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        inputStream));
                String line = reader.readLine();
                while (line != null) {
                    builder.append(line);
                    line = reader.readLine();
                }
                jsonObject = new org.json.JSONObject(builder.toString());

                baseModel.setStatuscode(getJsonString(jsonObject, "statuscode"));
                if(!baseModel.getStatuscode().equals("0")){
                    baseModel.setError(jsonObject.getString("error"));
                }

            }else{
                baseModel.setStatuscode(statusCode+"");
                baseModel.setError("网络请求失败，请稍后再试。");
            }

            // Close the connection
            request.k();
            client.b().c();

        } catch (Exception e) {
            e.printStackTrace();
            baseModel.setStatuscode("-1");
            baseModel.setError("网络请求失败，请稍后再试。");
        }

        return baseModel;
    }


    public synchronized BaseModel changeMobile(String oldMobile, String newMobile, String code) {

        BaseModel baseModel = new BaseModel();

        String httpUrl;
        try {

            if(TextUtils.isEmpty(newMobile)){
                httpUrl = CHANGE_MOBILE_URL.replace("*",oldMobile).replace("#",code);
            }else{
                httpUrl =  CHANGE_NEW_MOBILE_URL.replace("*",oldMobile).replace("#",code).replace("&",newMobile);
            }

            a.a.a.d.c.d request = new a.a.a.d.c.d(httpUrl);
            a.a.a.d.j client = createHttpExecutor();
            w response = client.a(request);

            int statusCode = response.a().b();

            if (statusCode == 200) {

                // Pull content stream from response
                StringBuilder builder = new StringBuilder();
                org.json.JSONObject jsonObject;

                InputStream inputStream = response.b().f();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        inputStream));
                String line = reader.readLine();
                while (line != null) {
                    builder.append(line);
                    line = reader.readLine();
                }
                jsonObject = new org.json.JSONObject(builder.toString());

                baseModel.setStatuscode(getJsonString(jsonObject, "statuscode"));
                if(!baseModel.getStatuscode().equals("0")){
                    baseModel.setError(jsonObject.getString("error"));
                }

            }else{
                baseModel.setStatuscode(statusCode+"");
                baseModel.setError("网络请求失败，请稍后再试。");
            }

            // Close the connection
            request.k();
            client.b().c();

        } catch (Exception e) {
            e.printStackTrace();
            baseModel.setStatuscode("-1");
            baseModel.setError("网络请求失败，请稍后再试。");
        }

        return baseModel;
    }

//检查是否显示礼券
    public synchronized int queryWelfareStatus() {

        String httpUrl;
        int statuscode=0;
        try {
			httpUrl = new StringBuilder(SHOW_WELFARE_URL).append("/version/").append(appVersion).toString();
            a.a.a.d.c.d request = new a.a.a.d.c.d(httpUrl);
            a.a.a.d.j client = createHttpExecutor();
            w response = client.a(request);

            int httpStatusCode = response.a().b();

            //发送请求失败，statuscode为0
            if (httpStatusCode == 200) {

                // Pull content stream from response
                StringBuilder builder = new StringBuilder();
                org.json.JSONObject jsonObject;

                InputStream inputStream = response.b().f();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        inputStream));
                String line = reader.readLine();
                while (line != null) {
                    builder.append(line);
                    line = reader.readLine();
                }
                jsonObject = new org.json.JSONObject(builder.toString());

                statuscode=getJsonInt(jsonObject, "statuscode");
            }
            // Close the connection
            request.k();
            client.b().c();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return statuscode;
    }
    
    
    
    public synchronized BindModel bindJdAccount(String jd_pin, String mobile,
            String code, String is_welfare) {

    	BindModel bindModel=new BindModel();


	    String httpUrl;
		try {
			httpUrl = JD_BINDING_URL.replace("*", jd_pin)
					.replace("#", mobile).replace("$", code)
					.replace("^", is_welfare);
			a.a.a.d.c.d request = new a.a.a.d.c.d(httpUrl);
			a.a.a.d.j client = createHttpExecutor();
			w response = client.a(request);

			int statusCode = response.a().b();

			if (statusCode == 200) {

				// Pull content stream from response
				StringBuilder builder = new StringBuilder();
				org.json.JSONObject jsonObject;

				InputStream inputStream = response.b().f();
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						inputStream));
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				jsonObject = new org.json.JSONObject(builder.toString());

                bindModel.setStatuscode(jsonObject.getString("statuscode"));

                if(bindModel.getStatuscode().equals("0")){

                    if(is_welfare.equals("1")) {
                        bindModel.setCount(getJsonString(jsonObject, "count"));
                        bindModel.setSums(getJsonString(jsonObject, "sums"));
                    }

                    User user = userStore.getUser();

                    user.setBindPhoneState(1);
                    user.setMobile(mobile);

                    user.setOrg_type(getJsonString(jsonObject, "org_type"));

                    userStore.updateUser(user);
                }else{
                    bindModel.setError(jsonObject.getString("error"));
                }
			}

			// Close the connection
			request.k();
			client.b().c();

		} catch (Exception e) {
			e.printStackTrace();
			bindModel.setStatuscode("-1");
		}


        return bindModel;
    }

    public BaseModel fetchBook(int userId, int bookId) {
        BindModel bindModel=new BindModel();
        String httpUrl = VIP_DOWNLOAD_URL.replace("#",String.valueOf(userId)).replace("*",String.valueOf(bookId));
        
        try {
        	BookDao bookDao=new BookDao(context);
            a.a.a.d.c.d request = new a.a.a.d.c.d(httpUrl);
            a.a.a.d.j client = createHttpExecutor();
            w response = client.a(request);

            int statusCode = response.a().b();

            if (statusCode == 200) {

                // Pull content stream from response
                StringBuilder builder = new StringBuilder();
                org.json.JSONObject jsonObject;

                InputStream inputStream = response.b().f();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        inputStream));
                String line = reader.readLine();
                while (line != null) {
                    builder.append(line);
                    line = reader.readLine();
                }
                jsonObject = new org.json.JSONObject(builder.toString());

                String statusCodestr = jsonObject.getString("statuscode");
                if (Integer.valueOf(statusCodestr) != 0) {
                    // Close the connection
                    request.k();
                    client.b().c();
                    bindModel.setStatuscode(statusCodestr);
                    bindModel.setError(getJsonString(jsonObject, "error"));
                    return bindModel;
                }

                org.json.JSONObject currentBook = jsonObject
                        .getJSONObject("book");

                String bookID = currentBook.getString("id");
                String desc = currentBook.getString("desc");
                String name = currentBook.getString("name");
                String imagePath = currentBook.getString("image");
                String filePath = currentBook.getString("file_url");
                String totalSize = currentBook.getString("size");
                //sd下载
                String fileUrlForSD = getJsonString(currentBook,"file_url_sd");
                //试读下载
                String fileUrlForProbation = getJsonString(currentBook,"file_tr");
                String fileSizeSd = getJsonString(currentBook,"size_sd");
                String fileSizeProbation = getJsonString(currentBook,"size_tr");

                //是否可拷贝
                String isCopySd = getJsonString(currentBook,"is_copy_sd");
                String isCopy = getJsonString(currentBook,"is_copy");
                
                String extSd = getJsonString(currentBook,"ext_sd");
                String extTr = getJsonString(currentBook,"ext_sd");
                
                
                String price = currentBook.getString("price");
                String pubdate = currentBook.getString("pubdate");
                String publisher = currentBook.getString("publisher_name");
                String publisher_short_name = currentBook.getString("publisher_short_name");
                String series_name = currentBook.getString("series_name");
                String ages_to = currentBook.getString("ages_to");
                String ages_from = currentBook.getString("ages_from");
				String ages = currentBook.getString("ages_text");
				String fileupdatetime = currentBook.getString("fileupdatetime"); // 获取文件资源更新时间
				String ext = currentBook.getString("ext");
				String score_average = currentBook.getString("score_average");// 图书评分
				String raters =currentBook.getString("raters"); //图书评论人数
                int series_id = getJsonInt(currentBook, "series_id");
                int publisher_id = getJsonInt(currentBook, "publisher_id");
                
                String epubList = getJsonString(currentBook,"epub_list");
                String regionalRestriction = getJsonString(currentBook,"regional_restriction");
                String series_price = getJsonString(currentBook,"series_price");
                String series_original_price = getJsonString(currentBook,"series_original_price");
                
                Book book = bookDao.getBookWithSeries(bookId);

                if (book == null) {
                    book = new Book();
                }

                book.setAutoPage(getJsonInt(currentBook,"is_automatic_page"));
                book.setSupportRecord((getJsonInt(currentBook,"is_record")));

                book.setId(Integer.valueOf(bookID));
                book.setDesc(desc);
                book.setName(name);
                book.setImagePath(imagePath);
                book.setFilePath(filePath);
                book.setTotalSize(totalSize);
                book.setPrice(formatPrice(price));
                book.setPublisher(publisher);
                book.setPublisher_short_name(publisher_short_name);
                book.setPubdate(pubdate);
                book.setAges(ages);
                book.setAges_from(ages_from);
                book.setAges_to(ages_to);
                book.setFileupdatetime(fileupdatetime);
                book.setExt(ext);
                if(null == score_average || score_average.equals("") || score_average.equals("null")){
                    book.setScore_average("0");
                }else{
                    score_average = score_average.substring(0, score_average.indexOf("."));
                    book.setScore_average(score_average);
                }
                if(null == raters || raters.equals("") || raters.equals("null")){
                    book.setRaters("0");
                }else{
                    book.setRaters(raters);
                }
                setSeriesPricing(book, series_id, series_name, (!AppUtils.isBlankString(series_price)) ? formatPrice(series_price) : series_price,
                        (!AppUtils.isBlankString(series_original_price)) ? formatPrice(series_original_price) : series_original_price
                );


                book.setPublisherId(publisher_id);

                if(!TextUtils.isEmpty(fileUrlForSD)){
                    book.setFileUrlForSD(fileUrlForSD);
                    book.setFileSizeSd(fileSizeSd);
                }
                if(!TextUtils.isEmpty(fileUrlForProbation)){
                    book.setFileUrlForProbation(fileUrlForProbation);
                    book.setFileSizeProbation(fileSizeProbation);
                }
                book.setIsCopySd(isCopySd);
                book.setIsCopy(isCopy);
                book.setExtSd(extSd);
                book.setExtTr(extTr);
                book.setEpubList(epubList);
                
                book.setRegionalRestriction(regionalRestriction);
				book.setFree_tag(this.getJsonString(currentBook, "free_tag"));
				book.setOriginal_price(this.getJsonString(currentBook, "original_price"));
                
                book.setBookVipState(1);
                JSONArray bookGalleryArray = getJsonArray(currentBook, "gallery");
                if(null != bookGalleryArray){
                    for (int i = 0; i < bookGalleryArray.length(); i++) {
                        org.json.JSONObject currentBookGallery = bookGalleryArray.getJSONObject(i);
                        //id  =bookID*10+i
                        boolean defaultImg = currentBookGallery.getBoolean("default");
                        String imgThumbnailPath = currentBookGallery.getString("thumbnail_url");
                        String imgPath = currentBookGallery.getString("url");
                        String imgOriginalPath = currentBookGallery.getString("original_url");
                        BookGallery bookGallery = bookDao.getBookGallery(Integer.valueOf(bookID)*10+i);
                        if(bookGallery==null){
                        	bookGallery=new BookGallery();
                        	bookGallery.setId(Integer.valueOf(bookID)*10+i);
                        }
                        
                        bookGallery.setBookId(bookId);
                        if(defaultImg){
                            bookGallery.setDefaultImg(1);
                        }else{
                            bookGallery.setDefaultImg(0);
                        }

                        bookGallery.setUrlPath(imgPath);
                        bookGallery.setThumbnail_urlPath(imgThumbnailPath);
                        bookGallery.setOriginal_urlPath(imgOriginalPath);

                        bookDao.saveBookGallery(bookGallery);
                        book.getBookGallerys().add(bookGallery);
                    }
                }
                

                bookDao.saveBook(book);
                if(bookGalleryArray != null && bookGalleryArray.length()>0){
                	Session session=new Session(context);
                	session.prepareSave(book,book.getBookGallerys(), BookGallery.class).save();
                    session.destroy();
                }
            }
            bindModel.setStatuscode("0");

            // Close the connection
            request.k();
            client.b().c();

        } catch (Exception e) {
            e.printStackTrace();
            bindModel.setStatuscode("-1");
        }


        return bindModel;
    }

}
