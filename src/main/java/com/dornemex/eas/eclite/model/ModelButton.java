package com.dornemex.eas.eclite.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A button under an app message (model 4): its title, and either an event key sent back as a
 * click message or a URL opened with the light app's appid.
 */
public class ModelButton implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String event;
	private String url;
	private String appid;

	public static ModelButton parse(JSONObject o) {
		ModelButton b = new ModelButton();
		b.title = o.optString("title");
		b.event = o.optString("event");
		b.url = o.optString("url");
		b.appid = o.optString("appid");
		return b;
	}

	public String getTitle() {
		return title;
	}

	public String getEvent() {
		return event;
	}

	public String getUrl() {
		return url;
	}

	public String getAppid() {
		return appid;
	}
}
