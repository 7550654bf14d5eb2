/*
 * Turns every entry of data.list into a PortalModel through PortalModel.parse, keeping their
 * order; a missing data or list throws out of decodeBody.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 默认轻应用列表：data.list 中的每个应用（PortalModel）。
 */
public class DefaultLightAppResponse extends Response {
	/**
	 * Starts empty and is only appended to, so decoding twice would add each app twice.
	 */
	private List<PortalModel> apps = new ArrayList<PortalModel>();

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONArray list = bodyJSON.getJSONObject("data").getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			apps.add(PortalModel.parse(list.getJSONObject(i)));
		}
	}

	public List<PortalModel> getApps() {
		return apps;
	}

	/**
	 * 让应用图标按 appId 异步加载并缓存到 logo 目录（ImageUitls.getFielName 的 IMAGELOGO 分支）。
	 */
	public static void makeAsynImageSupport(PortalModel record) {
		// Fills the record's image fields in place; decodeBody does not call it, so callers run it
		// per record.
		record.imageID = record.getAppId();
		record.imageStatus = ImageUitls.ImageStatus.IMAGELOGO;
		record.imageUrl = record.getAppLogo();
	}
}
