/*
 * Refreshes the local person store in one blocking call: fetch the full list, write it, then
 * record the refresh time.
 */
package com.dornemex.eas.eclite.message;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.support.net.HttpRemoter;

/**
 * 更新人员搜索索引：从服务器取全体人员写入本地人员库，并记下更新时间。同步执行，在后台线程调用。
 */
public class UpdatePersonInfoUtil {

	/**
	 * 成功写入时返回 true；请求失败返回 false，由调用方重试。
	 */
	public static boolean update(Context ctx) {
		PersonListResponse resp = new PersonListResponse();
		HttpRemoter.doRemote(new PersonListRequest(), resp);
		// Nothing is written on failure, so the stored list and the recorded time keep their
		// previous values.
		if (!resp.isOk()) {
			return false;
		}
		PersonCacheItem.insertOrUpdate(resp.getPersons());
		// The time is stamped after the write, at minute precision.
		Cache.saveLastUpdatePersonInfoUpdateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		return true;
	}
}
