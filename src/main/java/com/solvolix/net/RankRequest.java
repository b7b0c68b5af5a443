/*
 * Loads ranking data over Volley. Each method builds a GET JsonObjectRequest, lets RankJsonParser
 * fill the caller's list from the returned JSON, and passes the parser's status on through
 * RankCallback. Requests are queued under the tag given to the constructor.
 */
package com.solvolix.net;

import android.content.Context;

import com.BriraRio.data.RankIndex;
import com.BriraRio.data.RankItem;
import com.BriraRio.net.config.NetworkConfig;
import com.telvitor.net.json.JsonHelper;
import com.telvitor.net.json.RankJsonParser;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONObject;

public class RankRequest extends NetRequest {
	private Context context;
	private RankJsonParser rankParser;

	public RankRequest(Context context,Object responseTag) {
		super(responseTag);
		this.context = context;
		rankParser = new RankJsonParser();
		this.requestTag = responseTag;
	}
	/**
	 * The list is filled asynchronously when the response arrives, not before this method returns.
	 * The synchronized keyword covers only building and queueing the request.
	 */
	public synchronized void loadRankIndex(final List<RankIndex> data,final RankCallback callback) {
		String url = Urls.RANK_LIST_URL;
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject result) {
						rankParser.parseRankIndex(result, data,new ResponseListener(callback));
					};
				}, new ErrorListener(callback));
		NetworkConfig.add(jsonRequest,this.requestTag);
	}
	public synchronized void loadRankItems(final List<RankItem> data, final int userid, final String idkey, final int id, final int limit,int offset, final RankCallback callback) {
		final String url;
		// For example, idkey "hot", id 2, limit 20, offset 0 and userid 7 append
		// /rank_id/hot/type/2/limit/20/offset/0/user_id/7 to RANK_GOODS_URL.
		url = String.format(Urls.RANK_GOODS_URL+"/rank_id/%s/type/%s/limit/%s/offset/%s/user_id/%s",idkey, id,limit,offset,userid);
		JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
				url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject result) {
						rankParser.parseRankItems(result, data, id, new JsonHelper.StatusListener() {
							@Override
							public void onStatus(int code, String msg) {
								if (callback != null) {
									// On status 0 the message is replaced by idkey, so the caller
									// can tell which rank list finished.
									callback.onResult(code,code == 0?idkey:msg);
								}
							}
						});
					};
				}, new ErrorListener(callback));
		NetworkConfig.add(jsonRequest,this.requestTag);
	}

	public interface RankCallback {
		/**
		 * @param status 0 load finished successfully
		 *               1 load failed
		 */
		public void onResult(int status,String msg);
	}

}
