/*
 * Decodes the public account list and, instead of keeping it on the response, writes all accounts
 * to the person cache in one insertOrUpdate call.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公众号列表响应：data.list 的公众号（含 subscribe）写入人员缓存，订阅页再从缓存读取。
 */
public class PublicAccountListResponse extends Response {

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONArray list = bodyJSON.getJSONObject("data").getJSONArray("list");
		List<PersonDetail> accounts = new ArrayList<PersonDetail>();
		for (int i = 0; i < list.length(); i++) {
			accounts.add(PersonDetail.parse(list.getJSONObject(i)));
		}
		// Runs only after every entry has parsed, so a bad entry throws before anything reaches
		// the cache.
		PersonCacheItem.insertOrUpdate(accounts);
	}
}
