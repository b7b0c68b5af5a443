package com.bookstore.onlineupdate;
import a.a.a.w;
import android.content.Context;
import android.text.TextUtils;

import com.BriraRio.dao.BookDao;
import com.BriraRio.data.Book;
import com.BriraRio.data.BookPackage;
import com.BriraRio.data.BookTag;
import com.BriraRio.data.SeriesInfo;
import com.book.utils.CacheManager;
import com.book.utils.Logger;
import com.bookstore.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookstoreClient {
    private static final String PUBLISHER_NAMES_URL = BookstoreClient.API_URL + "products/publisher_names/format/json/ids/";
    private static final String bundlesUrl = BookstoreClient.API_URL + "bookstoreserver/bundles/format/json/client/neuchild/";
    private static final String seriesUrl = BookstoreClient.API_URL + "tag/series/format/json/client/neuchild/platform/android";
    private static final String TAGS_URL = BookstoreClient.API_URL + "tag/tags/format/json/client/neuchild/platform/android";
    private static final String CHILDREN_GOODS_URL = BookstoreClient.API_URL + "children/goods/format/json/client/neuchild/category/8/order_by/publishing_time/sort/";

    private static final int TIMEOUT_MS = 20000;
    private final Context context;
    private final String serverUrl;
    private final String BOOK_DETAIL_URL;
    private final String MY_BOOKS_URL;

    private BookDao bookDao;

    private static final String purchaseUrl = BookstoreClient.API_URL + "transaction/purchase/format/json/type/0/";
    private static final String inviteLoginUrl = BookstoreClient.HOST_URL + "users/login_by_invite_code/format/json";
    private static final String privilegeGoodsUrl = BookstoreClient.API_URL + "children/privilege_goods/format/json/client/neuchild/platform/android";
    public static String appVersion = "";


    public BookPackage fetchBundle(int userId, int bundle) {
        BookPackage bp = new BookPackage();
        String requestPath = null;
        BufferedReader reader = null;
        try {
            requestPath = bundlesUrl + "offset/0/limit/100/bundle/" + bundle;

            if(userId != -1)
                requestPath = requestPath + "/user/"+userId;

            Logger.debug("UpdateDatabase", "请求推荐路径：" + requestPath);
            a.a.a.d.c.d get = new a.a.a.d.c.d(requestPath);

            a.a.a.d.j httpclient = createHttpExecutor();

            w httpResponse = httpclient.a(get);
            if (httpResponse.a().b() == 200) {
                StringBuilder content = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(httpResponse.b().f()));
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }

                JSONObject retObj = new JSONObject(content.toString());

                int nCode = Integer.valueOf(retObj.getString("statuscode"));
                if (nCode != 0) {
                    bp = null;
                    get.k();
                    httpclient.b().c();
                    return bp;
                }

                JSONObject jbundle = retObj.getJSONObject("bundle");
                List<Book> books = new ArrayList<>();
                if(jbundle != null){
                    int id = getJsonInt(jbundle,"id");
                    int goods_id = getJsonInt(jbundle,"goods_id");
                    String name = getJsonString(jbundle,"name") ;
                    String description = getJsonString(jbundle,"description");
                    String image_url = getJsonString(jbundle,"image");
                    String thumb_url = getJsonString(jbundle,"thumb");
                    String price = getJsonString(jbundle,"price");
                    String original_price = getJsonString(jbundle,"original_price");
                    int purchased = getJsonInt(jbundle,"purchased");
                    int pay_status = getJsonInt(jbundle,"pay_status");
                    JSONArray jgoods = getJsonArray(jbundle,"goods");
                    for (int i = 0; i < jgoods.length(); i++) {
                        JSONObject object = jgoods.getJSONObject(i);
                        int book_id = getJsonInt(object,"id");
                        String book_price = getJsonString(object,"price");
                        String book_name = getJsonString(object,"name");
                        String pubdetaildate = getJsonString(object,"pubdate");
                        String book_orientation = getJsonString(object,"orientation");
                        String book_thumb_url = getJsonString(object,"thumb");
                        String book_image_url = getJsonString(object,"image");
                        String book_file_url = getJsonString(object,"file");
                        String book_file_sd = getJsonString(object,"file_sd");
                        String book_file_tr = getJsonString(object,"file_tr");
                        String book_file_size_sd = getJsonString(object,"size_sd");
                        String book_file_size_tr = getJsonString(object,"size_tr");
                        String book_is_copy_sd= getJsonString(object,"is_copy_sd");
                        String book_is_copy= getJsonString(object,"is_copy");
                        String book_file_ext = getJsonString(object,"ext");
                        String book_publisher = getJsonString(object,"publisher_name");
                        String book_ages_text = getJsonString(object,"ages_text");
                        String book_pay_status = object.getString("pay_status");
                        String book_size = getJsonString(object,"size");
                        String book_ext_sd = getJsonString(object,"ext_sd");
                        String book_ext_tr = getJsonString(object,"ext_tr");
                        int seriesID = getJsonInt(object,"series_id");
                        int publisher_id = getJsonInt(object,"publisher_id");
                        String seriesName = getJsonString(object,"series_name");

                        Book book = new Book();
                        book.setAutoPage(getJsonInt(object, "is_automatic_page"));
                        book.setSupportRecord(getJsonInt(object, "is_record"));
                        book.setId(book_id);
                        book.setName(book_name);
                        book.setImagePath(book_image_url);
                        book.setPrice(formatPrice(book_price));
                        book.setPubdetaildate(pubdetaildate);
                        book.setPublisher(book_publisher);
                        book.setFilePath(book_file_url);
                        book.setExt(book_file_ext);
                        book.setAges(book_ages_text);
                        book.setPay_status(Integer.valueOf(book_pay_status));
                        book.setThumbPath(book_thumb_url);
                        book.setTotalSize(book_size);
                        if (!TextUtils.isEmpty(book_file_sd)) {
                            book.setFileUrlForSD(book_file_sd);
                            book.setFileSizeSd(book_file_size_sd);
                        }
                        if (!TextUtils.isEmpty(book_file_tr)) {
                            book.setFileUrlForProbation(book_file_tr);
                            book.setFileSizeProbation(book_file_size_tr);
                        }
                        book.setIsCopySd(book_is_copy_sd);
                        book.setIsCopy(book_is_copy);
                        book.setExtSd(book_ext_sd);
                        book.setExtTr(book_ext_tr);
                        if(book_orientation!=null&&!book_orientation.equals("")&&!book_orientation.equals("null"))
                            book.setOrientation(book_orientation);
                        setSeriesIdAndName(book,seriesID,seriesName);
                        book.setPublisherId(publisher_id);
                        book.setFree_tag(getJsonString(object,"free_tag"));
                        books.add(book);

                    }
                    bp.setId(id);
                    bp.setGoods_id(goods_id);
                    bp.setName(name);
                    bp.setDescription(description);
                    bp.setImage_url(image_url);
                    bp.setThum_url(thumb_url);
                    bp.setPrice(price);
                    bp.setOriginal_price(formatPrice(original_price));
                    bp.setPurchased(purchased);
                    bp.setPay_status(pay_status);
                    Collections.sort( books, new Comparator(){
                        public int compare(Object object1, Object object2) {
                            return compareBooks((Book) object1, (Book) object2);
                        }

                        public int compareBooks(Book book1, Book book2) {

                            return book1.getId()-book2.getId();
                        }
                    } );
                    bp.setBooks(books);
                }

                get.k();
                httpclient.b().c();
            } else {
                Logger.error("UpdateDatabase",
                        "打印Code:" + httpResponse.a().b());
                bp = null;
            }
        } catch (SocketException e) {
            bp = null;
            e.printStackTrace();
        } catch (Exception e) {
            bp = null;
            e.printStackTrace();
        }
        return bp;
    }

    public synchronized List<Book> fetchBooks(Map<String, String> params, SeriesInfo seriesInfo) {
        List<Book> books = new ArrayList<>();
        String requestPath = null;
        BufferedReader reader = null;
        int seriesID=-1;
        try {
            requestPath = CHILDREN_GOODS_URL + "asc/offset/0/limit/100";
            if (params != null) {

                if (params.get("key_param_series_id") != null) {
                    seriesID = Integer.valueOf(params.get("key_param_series_id"));
                    requestPath += "/series/" + params.get("key_param_series_id");
                }

                requestPath += params.get("key_param_time_zone") != null ? "/time_zone/" + NetworkUtils.formatTimeZone(params.get("key_param_time_zone")) : "";
                requestPath += params.get("key_param_osl") != null ? "/osl/" + params.get("key_param_osl") : "";


            }
            Logger.debug("UpdateDatabase", "请求书籍路径：" + requestPath);
            a.a.a.d.c.d get = new a.a.a.d.c.d(
                    requestPath);

            a.a.a.d.j httpclient = createHttpExecutor();

            w httpResponse = httpclient.a(get);
            if (httpResponse.a().b() == 200) {
                StringBuilder content = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(httpResponse
                        .b().f()));
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }

                JSONObject retObj = new JSONObject(content.toString());

                int nCode = Integer.valueOf(retObj.getString("statuscode"));
                if (nCode == 1) {
                    books = null;
                    get.k();
                    httpclient.b().c();
                    return books;
                }

                JSONArray goods = getJsonArray(retObj,"goods");
                if (goods == null) {
                    books = null;
                    return books;
                }
                List<Book> shelfBooks = bookDao.getShelfBooks();
                List<Book> booksOnShelf = new ArrayList<Book>();
                for(Book book : shelfBooks)
                {
                    if(book.getBooshelfBook()==1)
                        booksOnShelf.add(book);
                }


                for (int i = 0; i < goods.length(); i++) {
                    JSONObject object = goods.getJSONObject(i);
                    String id = object.getString("id");
                    String name = object.getString("name");
                    String price = object.getString("price");
                    String orientation = object.getString("orientation");
                    String pubdate = object.getString("publishing_time");
                    String bundleId = getJsonString(object,"bundle_id");
                    String image_path = object.getString("image_url");
                    String thumb_path = object.getString("thumb_url");
                    String file_path = object.getString("file_url");
                    String ext = object.getString("file_ext");
                    String size = object.getString("file_size");
                    String pay_status = object.getString("pay_status");
                    String file_url_sd = getJsonString(object,"file_url_sd");
                    String file_url_tr = getJsonString(object,"file_url_tr");
                    String file_sd_size = getJsonString(object,"file_size_sd");
                    String file_tr_size = getJsonString(object,"file_size_tr");
                    String is_copy_sd = getJsonString(object,"is_copy_sd");
                    String is_copy = getJsonString(object,"is_copy");
                    String ext_sd = getJsonString(object,"file_ext_sd");
                    String ext_tr = getJsonString(object,"file_ext_tr");
                    int publisher_id = getJsonInt(object,"publisher_id");
                    String regional_restriction = getJsonString(object,"regional_restriction");
                    String free_tag = getJsonString(object,"free_tag");
                    String originalPrice = getJsonString(object,"original_price");
                    Book book = new Book();
                    book.setId(Integer.valueOf(id));
                    book.setName(name);
                    book.setPrice(formatPrice(price));
                    book.setPubdate(pubdate);
                    if (!TextUtils.isEmpty(file_url_sd)) {
                        book.setFileUrlForSD(file_url_sd);
                        book.setFileSizeSd(file_sd_size);
                    }
                    if (!TextUtils.isEmpty(file_url_tr)) {
                        book.setFileUrlForProbation(file_url_tr);
                        book.setFileSizeProbation(file_tr_size);
                    }
                    book.setIsCopySd(is_copy_sd);
                    book.setIsCopy(is_copy);
                    book.setExtSd(ext_sd);
                    book.setExtTr(ext_tr);
                    if(orientation!=null&&!orientation.equals("")&&!orientation.equals("null"))
                        book.setOrientation(orientation);
                    book.setImagePath(image_path);
                    book.setThumbPath(thumb_path);
                    book.setFilePath(file_path);
                    book.setExt(ext);
                    book.setTotalSize(size);
                    if (pay_status != null && pay_status.equals("1"))
                        book.setPay_status(1);
                    else
                        book.setPay_status(0);

                    setSeriesId(book, seriesID);
                    book.setPublisherId(publisher_id);
                    book.setRegionalRestriction(regional_restriction);
                    book.setFree_tag(free_tag);
                    book.setOriginal_price(formatPrice(originalPrice));
                    book.setPublisher(getJsonString(object, "publisher_name"));
                    book.setAges(getJsonString(object, "ages_text"));
                    if (!bundleId.equals("null") && !bundleId.equals("")) {
                        seriesInfo.setBundle(Integer.parseInt(bundleId));
                    }
                    book.setBookVipState(getJsonInt(object, "is_vip_goods"));
                    for (Book b :booksOnShelf) {
                        if(book.getId()==b.getId()){
                            book.setBooshelfBook(1);
                            book.setBookVipState(b.getBookVipState());
                            break;
                        }
                    }
                    books.add(book);
                }

                // Pay status is taken from the locally cached goods ids
                CacheManager cacheManager = CacheManager.getInstance(context);
                List<String> arrays = new ArrayList<>();
                JSONArray jsonArray = cacheManager.getCachedArray("good");
                if (jsonArray != null && jsonArray.length() > 0) {
                    arrays.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        arrays.add(jsonArray.getString(i));
                    }
                    if (arrays != null && arrays.size() > 0) {
                        for (int i = 0; i < arrays.size(); i++) {
                            for (int j = 0; j < books.size(); j++) {
                                if (books.get(j).getId() == Integer.parseInt(arrays.get(i))) {
                                    books.get(j).setPay_status(1);
                                } else {
                                    books.get(j).setPay_status(0);
                                }
                            }
                        }
                    }
                }

                get.k();
                httpclient.b().c();
            } else
                Logger.error("UpdateDatabase",
                        "打印Code:" + httpResponse.a().b());
        } catch (SocketException e) {
            books = null;
            e.printStackTrace();
        } catch (Exception e) {
            books = null;
            e.printStackTrace();
        }
        return books;
    }

    public String fetchPublisherName(String id) {
        String name = "";
        String requestPath = PUBLISHER_NAMES_URL + id;

        BufferedReader reader = null;
        try {
            a.a.a.d.c.d get = new a.a.a.d.c.d(requestPath);

            a.a.a.d.j httpclient = createHttpExecutor();

            w httpResponse = httpclient.a(get);
            if (httpResponse.a().b() == 200) {
                StringBuilder content = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(httpResponse
                        .b().f()));
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }

                JSONObject retObj = new JSONObject(content.toString());

                JSONArray names = getJsonArray(retObj,"names");

                JSONObject jsonObject = names.getJSONObject(0);
                name = jsonObject.getString("name");
            }
            get.k();
            httpclient.b().c();
        } catch (SocketException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    public int fetchTags(List<Integer> ages, int ageFrom, int ageTo,
                          int publisher, List<BookTag> bookTagList) {
        int intReturn = 0;
        String requestPath = TAGS_URL;
        if (ages != null && !ages.isEmpty()) {
            StringBuffer agesString = new StringBuffer();
            for (Integer age : ages) {
                agesString.append(age.intValue() + ",");
            }
            agesString.deleteCharAt(agesString.length() - 1);
            try {
                requestPath = requestPath + "/tags/" + URLEncoder.encode(agesString.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (ageFrom != -1) {
            requestPath = requestPath + "/age_from/" + ageFrom;
        }
        if (ageTo != -1) {
            requestPath = requestPath + "/age_to/" + ageTo;
        }
        if (publisher != -1) {
            requestPath = requestPath + "/publisher/" + publisher;
        }
        BufferedReader reader = null;
        try {
            a.a.a.d.c.d get = new a.a.a.d.c.d(
                    requestPath);

            a.a.a.d.j httpclient = createHttpExecutor();

            w httpResponse = httpclient.a(get);
            if (httpResponse.a().b() == 200) {
                StringBuilder content = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(httpResponse
                        .b().f()));
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }

                JSONObject retObj = new JSONObject(content.toString());

                int nCode = Integer.valueOf(retObj.getString("statuscode"));
                if (nCode == 1) {
                    get.k();
                    httpclient.b().c();
                    return 3;
                }

                JSONArray tags = getJsonArray(retObj,"tags");
                if (tags == null) {
                    return intReturn;
                }
                for (int i = 0;
                     i < tags.length();
                     i++) {
                    JSONObject object = tags.getJSONObject(i);
                    int tagID = object.getInt("id");
                    String text = object.getString("text");
                    int goodsCount = object.getInt("goods");

                    BookTag bookTag = new BookTag();
                    bookTag.setId(tagID);
                    bookTag.setText(text);
                    bookTag.setGoodsCount(goodsCount);

                    bookTagList.add(bookTag);
                }
            }
            get.k();
            httpclient.b().c();
        } catch (SocketException e) {
            intReturn = 1;
        } catch (Exception e) {
            intReturn = 2;
            e.printStackTrace();
        }
        return intReturn;
    }

    public int fetchSeries(List<Integer> ages, int ageFrom, int ageTo, int publisher, List<SeriesInfo> seriesInfos, int limit, int offset) {
        int intReturn = 0;
        String requestPath = seriesUrl;
        if (ages != null && !ages.isEmpty()) {
            StringBuffer agesString = new StringBuffer();
            for (Integer age : ages) {
                agesString.append(age.intValue() + ",");
            }
            agesString.deleteCharAt(agesString.length() - 1);
            try {
                requestPath = requestPath + "/tags/" + URLEncoder.encode(agesString.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (ageFrom != -1) {
            requestPath = requestPath + "/age_from/" + ageFrom;
        }
        if (ageTo != -1) {
            requestPath = requestPath + "/age_to/" + ageTo;
        }
        if (publisher != -1) {
            requestPath = requestPath + "/publisher/" + publisher;
        }
        if (limit != -1) {
            requestPath = requestPath + "/limit/" + limit;
        }
        if (offset != -1) {
            requestPath = requestPath + "/offset/" + offset;
        }
        BufferedReader reader = null;
        try {
            a.a.a.d.c.d get = new a.a.a.d.c.d(
                    requestPath);

            a.a.a.d.j httpclient = createHttpExecutor();

            w httpResponse = httpclient.a(get);
            if (httpResponse.a().b() == 200) {
                StringBuilder content = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(httpResponse
                        .b().f()));
                String line;
                while ((line = reader.readLine()) != null) {
                    content.append(line);
                }

                JSONObject retObj = new JSONObject(content.toString());

                int nCode = Integer.valueOf(retObj.getString("statuscode"));
                if (nCode == 1) {
                    get.k();
                    httpclient.b().c();
                    return 3;
                }

                JSONArray series = getJsonArray(retObj,"series");
                if (series == null) {
                    return intReturn;
                }
                for (int i = 0;
                     i < series.length();
                     i++) {
                    JSONObject object = series.getJSONObject(i);
                    int series_id = object.getInt("series_id");
                    String series_name = object.getString("series_name");
                    String desc = object.getString("desc");
                    String logo = object.getString("logo");
                    int category_id = object.getInt("category_id");
                    String category_name = object.getString("category_name");
                    int publisher_id = object.getInt("publisher_id");
                    String publisher_name = object.getString("publisher_name");
                    int ages_id = object.getInt("ages_id");
                    String ages_text = object.getString("ages_text");
                    int goodsCount = object.getInt("goods");
                    int bundle = -1;
                    if(!object.get("bundle").toString().equals("null")){
                        bundle = object.getInt("bundle");
                    }

                    SeriesInfo seriesInfo = new SeriesInfo();
                    seriesInfo.setId(series_id);
                    seriesInfo.setName(series_name);
                    seriesInfo.setDesc(desc);
                    seriesInfo.setLogo_path(logo);
                    seriesInfo.setAges_id(ages_id);
                    seriesInfo.setAges_text(ages_text);
                    seriesInfo.setCategory_id(category_id);
                    seriesInfo.setCategory_name(category_name);
                    seriesInfo.setPublisher_id(publisher_id);
                    seriesInfo.setPublisher_name(publisher_name);
                    seriesInfo.setGoodsCount(goodsCount);
                    seriesInfo.setBundle(bundle);

                    int isVipGoods = getJsonInt(object, "is_vip_goods");
                    seriesInfo.setBookVipState(isVipGoods);

                    seriesInfos.add(seriesInfo);
                }
            }
            get.k();
            httpclient.b().c();
        } catch (SocketException e) {
            intReturn = 1;
        } catch (Exception e) {
            intReturn = 2;
            e.printStackTrace();
        }
        return intReturn;
    }
}
