/*
 * Decodes document-service replies into a public list of KdDirOrFile objects, each wrapping one
 * KdDocInfos. Replies without data or data.list, such as stowfile results, decode to an empty
 * list.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.Response;
import com.melvenix.android.domain.KdDirOrFile;
import com.melvenix.android.domain.KdDocInfos;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文档服务响应。showmydoc 的 data.list 为文件（fileId、fileName、fileExt、length、uploadDate），
 * stowfile 只看 success。
 */
public class MyFileResponse extends Response {
	public List<KdDirOrFile> dirOrFiles = new ArrayList<KdDirOrFile>();

	@Override
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		JSONObject data = bodyJSON.optJSONObject("data");
		// Both lookups use opt methods, so a missing data or list ends the decode quietly instead
		// of throwing.
		JSONArray list = data == null ? null : data.optJSONArray("list");
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			KdDocInfos info = new KdDocInfos();
			info.fileID = getString(o, "fileId");
			info.fileName = getString(o, "fileName");
			info.fileExt = getString(o, "fileExt");
			// optLong yields 0 when length is missing or cannot be read as a number.
			info.length = o.optLong("length");
			info.uploadDate = getString(o, "uploadDate");
			KdDirOrFile dirOrFile = new KdDirOrFile();
			dirOrFile.fileInfo = info;
			dirOrFiles.add(dirOrFile);
		}
	}
}
