package com.bookstore.onlineupdate;

import a.a.a.d.c.h;
import a.a.a.d.f_2;
import a.a.a.k.n;
import a.a.a.w;
import android.content.Context;
import android.text.TextUtils;

import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.BaseModel;
import com.BriraRio.data.Book;
import com.BriraRio.data.BookGallery;
import com.BriraRio.data.PayByCoupon;
import com.BriraRio.data.Series;
import com.BriraRio.data.SortDetailInfo;
import com.BriraRio.data.SortInfo;
import com.BriraRio.data.SubSortInfo;
import com.BriraRio.data.User;
import com.book.utils.CacheManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookstoreClient {
	// 获取登陆接口
	private static final String loginUrl = BookstoreClient.HOST_URL + "userserver/userLogin/format/json";
	private static final String purchaseUrl = BookstoreClient.API_URL
			+ "transaction/purchase/format/json/type/0/";
	private static final String privilegeGoodsUrl = BookstoreClient.API_URL
			+ "children/privilege_goods/format/json/client/neuchild/platform" +
					"/android";
	private static final String SERIES_URL = BookstoreClient.API_URL
			+ "products/series/format/json/series/";
	private static final String BOOK_URL = BookstoreClient.API_URL
			+ "organization/getBook/format/json/goods_id/#";
	private static final String BOOK_DOWNLOAD_URL = BookstoreClient.API_URL
			+ "organization/download/format/json/user_id/#/goods_id/$/org_id/&";
	private static final String CASH_COUPON_EXPEND_URL = BookstoreClient.API_URL
			+ "transaction/cash_coupon_expend/format/json/client/neuchild";
	private static final String CHILD_CATEGORY_URL = BookstoreClient.API_URL
			+ "category/child/format/json/age/";
	private static final String BOOKS_BY_CATEGORY_URL = BookstoreClient.API_URL
			+ "category/books/format/json/plantform/android/cat/#/subcat/$"+
			"/age/%/sort/^/limit/&/offset/*";
	private static final String SEND_MESSAGE_URL = BookstoreClient.API_URL + "userserver/send_message/format/json/mobile/";
	private static final String REVISE_PASSWORD_URL = BookstoreClient.API_URL + "userserver/revisePwd/format/json";
	
	private static final int TIMEOUT_MS = 20000;
	public static String appVersion = "";
	private final Context context;
	private final String serverUrl;
	private final String BOOK_DETAIL_URL;
	private final String PUBLISHERS_URL;
	private UserDbManager userStore;
	private CacheManager cacheHelper;
	/**
	 * 根据产品ID获取产品单本
	 */
	public int loadBookDetail(Book book,int bookId){
		int code = -1;
		String urlStr = BOOK_URL.replace("#", String.valueOf(bookId));
		try {
			a.a.a.d.c.d httpGet = new a.a.a.d.c.d(urlStr);
			a.a.a.d.j client = createHttpExecutor();
			w res = client.a(httpGet);
			if (res.a().b() == 200){
				StringBuilder builder = new StringBuilder();
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(res.b().f()));
	    		String line;
	            for (line = reader.readLine(); line != null; line = reader.readLine()){
                   builder.append(line);
	            }
	            JSONObject resultObj = new JSONObject(builder.toString());
				code = resultObj.getInt("statuscode");
				if(code==0){
					JSONObject bookObj=resultObj.getJSONObject("book");
					book.setId(getJsonInt(bookObj, "id"));
					book.setPrice(getJsonString(bookObj, "price"));
					book.setName(getJsonString(bookObj,"name"));
					book.setPubdate(getJsonString(bookObj,"pubdate"));
					book.setSort_order(getJsonInt(bookObj,"sort_order"));
					book.setOrientation(getJsonString(bookObj,"orientation"));
					book.setImagePath(getJsonString(bookObj,"image"));
					book.setThumbPath(getJsonString(bookObj,"thumb"));
					book.setAges(getJsonString(bookObj,"ages_text"));
					book.setAges_from(getJsonString(bookObj,"ages_from"));
					book.setAges_to(getJsonString(bookObj,"ages_to"));
					book.setPublisherId(getJsonInt(bookObj,"publisher_id"));
					book.setPublisher(getJsonString(bookObj,"publisher_name"));
					book.setPublisher_short_name(getJsonString(bookObj,"publisher_short_name"));
					book.setFileupdatetime(getJsonString(bookObj,"fileupdatetime"));
					book.setTotalSize(getJsonString(bookObj,"size"));
					book.setFileSizeSd(getJsonString(bookObj,"size_sd"));
					book.setScore_average(getJsonString(bookObj,"score_average"));
					book.setRaters(getJsonString(bookObj,"raters"));
					book.setDesc(getJsonString(bookObj,"desc"));
					
					Series s=new Series();
					s.setId(Integer.valueOf(getJsonString(bookObj,"series_id")));
					s.setName(getJsonString(bookObj,"series_name"));
					book.setSeries(s);
					
					ArrayList<BookGallery> gs=new ArrayList<BookGallery>();
					JSONArray galleryArays=bookObj.getJSONArray("gallery");
					for(int i=0;i<galleryArays.length();i++){
						BookGallery g=new BookGallery();
						g.setDefaultImg(galleryArays.getJSONObject(i).getBoolean("default")?1:0);
						g.setUrlPath(getJsonString(galleryArays.getJSONObject(i),"url"));
						g.setOriginal_urlPath(getJsonString(galleryArays.getJSONObject(i),"original_url"));
						g.setThumbnail_urlPath(getJsonString(galleryArays.getJSONObject(i),"thumbnail_url"));
						gs.add(g);
					}
					book.setBookGallerys(gs);
				}
			}
			httpGet.k();
			client.b().c();
		} catch (f_2 e) {
			e.printStackTrace();
		}  catch (Exception e) {
			e.printStackTrace();
		}
		
		return code;
	}
	/**
	 * 获取书籍下载
	 */
	public BaseModel loadBookFile(Book book,String org_id,int user_id){
		BaseModel bm = new BaseModel();
		String urlStr = BOOK_DOWNLOAD_URL.replace("#", String.valueOf(user_id)).replace("$", String.valueOf(book.getId())).replace("&", org_id);
		try {
			a.a.a.d.c.d httpGet = new a.a.a.d.c.d(urlStr);
			a.a.a.d.j client = createHttpExecutor();
			w res = client.a(httpGet);
			if (res.a().b() == 200){
				StringBuilder builder = new StringBuilder();
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(res.b().f()));
	    		String line;
	            for (line = reader.readLine(); line != null; line = reader.readLine()){
                   builder.append(line);
	            }
	            JSONObject resObj = new JSONObject(builder.toString());
				bm.setStatuscode(resObj.getString("statuscode"));
				if(bm.getStatuscode().equals("0")){
					JSONArray bookAry=resObj.getJSONArray("book");
					JSONObject bookObj=bookAry.getJSONObject(0);
					book.setFilePath(getJsonString(bookObj,"file_url"));
					book.setExt(getJsonString(bookObj,"ext"));
					book.setTotalSize(String.valueOf(getJsonInt(bookObj,"size")));
					book.setFileUrlForSD(getJsonString(bookObj,"file_url_sd"));
					book.setExtSd(getJsonString(bookObj,"ext_sd"));
					book.setFileSizeSd(String.valueOf(getJsonInt(bookObj,"size_sd")));
					
					book.setPrice(getJsonString(bookObj, "price"));
					book.setName(getJsonString(bookObj,"name"));
					book.setPubdate(getJsonString(bookObj,"pubdate"));
					book.setSort_order(getJsonInt(bookObj,"sort_order"));
					book.setOrientation(getJsonString(bookObj,"orientation"));
					book.setImagePath(getJsonString(bookObj,"image"));
					book.setThumbPath(getJsonString(bookObj,"thumb"));
					book.setAges(getJsonString(bookObj,"ages_text"));
					book.setAges_from(getJsonString(bookObj,"ages_from"));
					book.setAges_to(getJsonString(bookObj,"ages_to"));
					book.setPublisherId(getJsonInt(bookObj,"publisher_id"));
					book.setPublisher(getJsonString(bookObj,"publisher_name"));
					book.setPublisher_short_name(getJsonString(bookObj,"publisher_short_name"));
					book.setFileupdatetime(getJsonString(bookObj,"fileupdatetime"));
					book.setTotalSize(getJsonString(bookObj,"size"));
					book.setFileSizeSd(getJsonString(bookObj,"size_sd"));
					book.setScore_average(getJsonString(bookObj,"score_average"));
					book.setRaters(getJsonString(bookObj,"raters"));
					book.setDesc(getJsonString(bookObj,"desc"));
				}else{
					bm.setError(resObj.getString("error"));
				}
			}
			httpGet.k();
			client.b().c();
		} catch (f_2 e) {
			e.printStackTrace();
			bm.setStatuscode("-1");
			bm.setError("网络请求失败，请稍后再试。");
		}  catch (Exception e) {
			e.printStackTrace();
			bm.setStatuscode("-1");
			bm.setError("网络请求失败，请稍后再试。");
		}
		
		return bm;
	}
	/**
	 * cash_coupon_expend接口支付
	 */
	public synchronized PayByCoupon payByCoupon(Map<String,String> map) {
		PayByCoupon bm = new PayByCoupon();
		try {
			h httpPost = new h(CASH_COUPON_EXPEND_URL);
			ArrayList<n> nameValuePairs = new ArrayList<n>();
			for(Map.Entry<String, String> entry:map.entrySet()){
				nameValuePairs.add(new n(entry.getKey(),entry.getValue()));
			}
			httpPost.a(new a.a.a.d.b.d(
					nameValuePairs, "UTF-8"));
			a.a.a.d.j client = createHttpExecutor();
			w res = client.a(httpPost);
			if (res.a().b() == 200) {
				StringBuilder builder = new StringBuilder();
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(res.b().f()));
	    		String line;
	            for (line = reader.readLine(); line != null; line = reader.readLine()){
                   builder.append(line);
	            }
	            JSONObject resObj = new JSONObject(builder.toString());
				bm.setStatuscode(resObj.getString("statuscode"));
				if(bm.getStatuscode().equals("0")){
					saveBookInfo(Integer.valueOf(map.get("goods")),getJsonObject(resObj,"book_info"));
					bm.setCredits(getJsonString(resObj, "credits"));
			    }else{
			    	bm.setError(resObj.getString("error"));
			    }
			}
			httpPost.k();
			client.b().c();
		} catch (SocketException e) {
			bm.setStatuscode("-1");
		} catch (Exception e) {
			e.printStackTrace();
			bm.setStatuscode("-1");
		}
		return bm;
	}
	/**
	 * 保存book_info信息
	 */
	private void saveBookInfo(int bookId,JSONObject bookObj){
		try {
			BookDao bLibaray =new BookDao(context);
			Book b = bLibaray.getBookWithSeries(bookId);
			if(b==null){
				b=new Book();
			}
			String bookid = getJsonString(bookObj,"id");
			b.setId(Integer.valueOf(bookid));
			b.setDesc(getJsonString(bookObj,"desc"));
			b.setName(getJsonString(bookObj,"name"));
			b.setImagePath(getJsonString(bookObj,"image"));
			b.setFilePath(getJsonString(bookObj,"file"));
			b.setTotalSize(getJsonString(bookObj,"size"));
			b.setPrice(formatPrice(getJsonString(bookObj,"price")));
			b.setPublisher(getJsonString(bookObj,"publisher_name"));
			b.setPublisher_short_name(getJsonString(bookObj,"publisher_short_name"));
			b.setPubdate(getJsonString(bookObj,"pubdate"));
			b.setAges(getJsonString(bookObj,"ages_text"));
			b.setAges_from(getJsonString(bookObj,"ages_from"));
			b.setAges_to(getJsonString(bookObj,"ages_to"));
			b.setPay_status(Integer.valueOf(getJsonString(bookObj,"pay_status")));
			b.setFileupdatetime(getJsonString(bookObj,"fileupdatetime"));
			b.setExt(getJsonString(bookObj,"ext"));
			b.setPayCode(getJsonString(bookObj,"pay_code"));
			b.setFree_tag(getJsonString(bookObj,"free_tag"));
			b.setOriginal_price(getJsonString(bookObj,"original_price"));
			String score_average = getJsonString(bookObj,"score_average");
			String raters = getJsonString(bookObj,"raters");
			if(score_average != null && !score_average.equals("") && !score_average.equals("null")){
				b.setScore_average(score_average.substring(0, score_average.indexOf(".")));
			}else{
				b.setScore_average("0");
			}
			if(raters != null && !raters.equals("") && !raters.equals("null")){
				b.setRaters(raters);
			}else{
				b.setRaters("0");
			}
			setSeriesIdAndName(b,getJsonInt(bookObj,"series_id"),getJsonString(bookObj,"series_name"));
			b.setPublisherId(getJsonInt(bookObj,"publisher_id"));
			if(!TextUtils.isEmpty(getJsonString(bookObj,"file_sd"))){
				b.setFileUrlForSD(getJsonString(bookObj,"file_sd"));
				b.setFileSizeSd(getJsonString(bookObj,"size_sd"));
			}
			if(!TextUtils.isEmpty(getJsonString(bookObj,"file_tr"))){
				b.setFileUrlForProbation(getJsonString(bookObj,"file_tr"));
				b.setFileSizeProbation(getJsonString(bookObj,"size_tr"));
			}
			b.setIsCopySd(getJsonString(bookObj,"is_copy_sd"));
			b.setIsCopy(getJsonString(bookObj,"is_copy"));
			b.setExtSd(getJsonString(bookObj,"ext_sd"));
			b.setExtTr(getJsonString(bookObj,"ext_tr"));
			b.setEpubList(getJsonString(bookObj,"epub_list"));
			JSONArray galleryArays=getJsonArray(bookObj, "gallery");
			if(galleryArays!=null){
				for(int i=0;i<galleryArays.length();i++){
					JSONObject gallery=galleryArays.getJSONObject(i);
					boolean is_default=gallery.getBoolean("default");
					String thumbnail_url=gallery.getString("thumbnail_url");
					String url=gallery.getString("url");
					String original_url=gallery.getString("original_url");
					// 图库ID由书籍ID*10加序号组成
					BookGallery _galler = bLibaray.getGalleryById(Integer.valueOf(bookid)*10+i);
					if(_galler==null){
						_galler = new BookGallery();
						_galler.setId(Integer.valueOf(bookid)*10+i);
					}
					_galler.setBookId(bookId);
					if(is_default){
						_galler.setDefaultImg(1);
					}else{
						_galler.setDefaultImg(0);
					}
					_galler.setUrlPath(url);
					_galler.setThumbnail_urlPath(thumbnail_url);
					_galler.setOriginal_urlPath(original_url);
					bLibaray.saveGallery(_galler);
					b.getBookGallerys().add(_galler);
				}
			}
			bLibaray.saveBook(b);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * loadSortList
	 */
	public synchronized BaseModel loadSortList(ArrayList<SortInfo> sorts,int age) {
		BaseModel bm = new BaseModel();
		try {
			a.a.a.d.c.d httpGet = new a.a.a.d.c.d(CHILD_CATEGORY_URL+age);
			a.a.a.d.j client = createHttpExecutor();
			w res = client.a(httpGet);
			if (res.a().b() == 200){
				StringBuilder builder = new StringBuilder();
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(res.b().f()));
	    		String line;
	            for (line = reader.readLine(); line != null; line = reader.readLine()){
                   builder.append(line);
	            }
	            JSONObject resObj = new JSONObject(builder.toString());
				bm.setStatuscode(getJsonString(resObj, "statuscode"));
				if(bm.getStatuscode().equals("0")){
					JSONArray list=getJsonArray(resObj,"list");
					for(int i=0;i<list.length();i++){
						SortInfo info=new SortInfo();
						JSONObject sortobj=list.getJSONObject(i);
						
						info.setCat(getJsonString(sortobj,"cat"));
						info.setName(getJsonString(sortobj,"name"));
						info.setLogo(getJsonString(sortobj,"logo"));
						
						JSONArray subsortList=getJsonArray(sortobj,"sublist");
						ArrayList<SubSortInfo> subSortArys=new ArrayList<SubSortInfo>();
						for(int s=0;s<subsortList.length();s++){
							JSONObject ssobj=subsortList.getJSONObject(s);
							SubSortInfo ssinfo=new SubSortInfo();
							ssinfo.setSubcat(getJsonString(ssobj,"subcat"));
							ssinfo.setName(getJsonString(ssobj,"name"));
							ssinfo.setLogo(getJsonString(ssobj,"logo"));
							subSortArys.add(ssinfo);
						}
						info.setSubSortList(subSortArys);
						
						sorts.add(info);
					}
				}
			}
			httpGet.k();
			client.b().c();
		} catch (f_2 e) {
			e.printStackTrace();
			bm.setStatuscode("-1");
		} catch (Exception e) {
			e.printStackTrace();
			bm.setStatuscode("-1");
		}
		return bm;
	}
	/**
	 * 根据不同类别/年龄等获取站点图书
	 */
	public synchronized BaseModel loadBooksByCategory(ArrayList<SortDetailInfo> sortInfoAry,String cat,String subcat,int age,int sort,int limit,int offset,boolean clearPreData) {
		BaseModel bm = new BaseModel();
		try {
			String urlStr=BOOKS_BY_CATEGORY_URL.replace("#", cat).replace("$", subcat).replace("%", String.valueOf(age)).replace("^", String.valueOf(sort)).replace("&", String.valueOf(limit)).replace("*", String.valueOf(offset));
			a.a.a.d.c.d httpGet = new a.a.a.d.c.d(urlStr);
			a.a.a.d.j client = createHttpExecutor();
			w res = client.a(httpGet);
			if (res.a().b() == 200){
				StringBuilder builder = new StringBuilder();
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(res.b().f()));
	    		String line;
	            for (line = reader.readLine(); line != null; line = reader.readLine()){
                   builder.append(line);
	            }
	            JSONObject resObj = new JSONObject(builder.toString());
	            if(clearPreData){
	            	sortInfoAry.clear();//清楚上一页的数据
		    	}
				bm.setStatuscode(getJsonString(resObj, "statuscode"));
				if(bm.getStatuscode().equals("0")){
					JSONArray booksArray=getJsonArray(resObj,"books");
					if(booksArray != null){
						for(int i=0;i<booksArray.length();i++){
							SortDetailInfo info=new SortDetailInfo();
							JSONObject bookObj=booksArray.getJSONObject(i);
							info.setAttrs(getJsonString(bookObj,"attrs").split(","));
							info.setBook_id(getJsonString(bookObj,"book_id"));
							info.setBook_num(getJsonString(bookObj,"book_num"));
							info.setCover(getJsonString(bookObj, "cover"));
							info.setIs_one_book(bookObj.getBoolean("is_one_book"));
							info.setS_intro(getJsonString(bookObj, "s_intro"));
							info.setSeries_id(getJsonString(bookObj, "series_id"));
							info.setSeries_name(getJsonString(bookObj,"series_name"));
							/** 是否为VIP书 */
							info.setBookVipState(getJsonInt(bookObj, "is_vip_goods"));
							sortInfoAry.add(info);
						}
					}
			    }else{
			    	bm.setError(resObj.getString("error"));
			    }
			}else{
				bm.setStatuscode(res.a().b()+"");
				bm.setError("网络请求失败，请稍后再试。");
			}
			httpGet.k();
			client.b().c();
		} catch (Exception e) {
			e.printStackTrace();
			bm.setStatuscode("-1");
			bm.setError("网络请求失败，请稍后再试。");
		}
		return bm;
	}
	
	/**
	 * 发送短信
	 * */
	public synchronized BaseModel  sendMessage(String mobile, String user_id, String bindingFlag){
				BaseModel bm = new BaseModel();
				try {
					String url = SEND_MESSAGE_URL + mobile;
					if(!TextUtils.isEmpty(user_id)){
						url+="/user_id/"+user_id;
					}
					if(!TextUtils.isEmpty(bindingFlag)){
						url+="/bindingFlag/"+bindingFlag;
					}
					a.a.a.d.c.d httpGet = new a.a.a.d.c.d(url);
					a.a.a.d.j client = createHttpExecutor();
					w res = client.a(httpGet);
					if (res.a().b() == 200){
						StringBuilder builder = new StringBuilder();
			    		BufferedReader reader = new BufferedReader(new InputStreamReader(res.b().f()));
			    		String line;
			            for (line = reader.readLine(); line != null; line = reader.readLine()){
		                   builder.append(line);
			            }
			            JSONObject resObj = new JSONObject(builder.toString());
						bm.setStatuscode(getJsonString(resObj, "statuscode"));
						if(!bm.getStatuscode().equals("0")){
							bm.setError(resObj.getString("error"));
						}
					}else{
						bm.setStatuscode(res.a().b()+"");
						bm.setError("网络请求失败，请稍后再试。");
					}
					httpGet.k();
					client.b().c();
				}catch (Exception e) {
					e.printStackTrace();
					bm.setStatuscode("-1");
					bm.setError("网络请求失败，请稍后再试。");
				}
				return bm;
	}
	
	/**
	 * 修改密码接口
	 */
	public synchronized BaseModel revisePassword(Map<String,String> map) {
		BaseModel bm = new BaseModel();
		try {
			h httpPost = new h(REVISE_PASSWORD_URL);
			ArrayList<n> nameValuePairs = new ArrayList<n>();
			for(Map.Entry<String, String> entry:map.entrySet()){
				nameValuePairs.add(new n(entry.getKey(),entry.getValue()));
			}
			httpPost.a(new a.a.a.d.b.d(
					nameValuePairs, "UTF-8"));
			a.a.a.d.j client = createHttpExecutor();
			w res = client.a(httpPost);
			if (res.a().b() == 200) {
				StringBuilder builder = new StringBuilder();
	    		BufferedReader reader = new BufferedReader(new InputStreamReader(res.b().f()));
	    		String line;
	            for (line = reader.readLine(); line != null; line = reader.readLine()){
                   builder.append(line);
	            }
	            JSONObject resObj = new JSONObject(builder.toString());
				bm.setStatuscode(resObj.getString("statuscode"));
				if(bm.getStatuscode().equals("0")){
					//登录用户修改密码时，同步更新本地库中的用户密码
			    	if(map.get("user_id") != null){
			    		User user= userStore.getCurrentUser();
			    		user.setPassword(map.get("new_password"));
			    		user.setMd5pw(getJsonString(resObj, "md5pw"));
			    		userStore.saveUser(user);
			    	}
			    }else{
			    	bm.setError(resObj.getString("error"));
			    }
			}
			httpPost.k();
			client.b().c();
		} catch (Exception e) {
			e.printStackTrace();
			bm.setStatuscode("-1");
		}
		return bm;
	}
}
