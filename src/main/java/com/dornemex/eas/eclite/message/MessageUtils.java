/*
 * Builds the local file paths of voice and image messages, creating the folder on each call, and
 * prepares file uploads. encrypt Base64-encodes a stream, and sendFileToServer posts the result
 * together with its message.
 */
package com.dornemex.eas.eclite.message;

import android.util.Base64;
import android.util.Base64OutputStream;

import com.dornemex.eas.eclite.commons.ECContextParameter;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.HttpRemoter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * 消息文件：语音、图片按消息 id 存放的本地路径；发送前把文件编码（Base64）后随消息上传。
 */
public class MessageUtils {

	/**
	 * 语音消息的本地文件。
	 */
	public static String genMsgFileName(String msgId) {
		return ensureDir(ECContextParameter.VOICE_PATH) + File.separator + msgId;
	}

	/**
	 * 图片消息的本地文件，按尺寸区分；0x0 为原图。
	 */
	public static String genImageMsgFileName(String msgId, int width, int height) {
		// Example: msgId m1 at 240x240 gives images/m1_240x240 under ROOT_PATH, so each size of
		// one image is a separate file.
		return ensureDir(ECContextParameter.IMAGE_PATH) + File.separator + msgId + "_" + width + "x" + height;
	}

	/**
	 * 删除消息的本地语音文件，下次播放时重新下载。
	 */
	public static void clearFile(String msgId) {
		new File(genMsgFileName(msgId)).delete();
	}

	/**
	 * 把 in 的内容以 Base64 文本写到 out，供 sendFileToServer 作为表单参数上传；写完后关闭 out。
	 */
	public static void encrypt(InputStream in, OutputStream out) throws IOException {
		Base64OutputStream b64 = new Base64OutputStream(out, Base64.NO_WRAP);
		IOUtils.copy(in, b64);
		// Closing the Base64 stream writes its last buffered bytes and also closes out; in is left
		// open for the caller.
		b64.close();
	}

	/**
	 * 同步发送带文件的消息（file 为 encrypt 的输出）。
	 */
	public static SendResponse sendFileToServer(SendMessageItem item, File file) {
		SendRequest req = new SendRequest();
		req.setMessage(item);
		req.setFile(file);
		SendResponse resp = new SendResponse();
		HttpRemoter.doRemote(req, resp);
		// Set after the call so the response carries the sent item whatever the outcome.
		resp.setSourceMsg(item);
		return resp;
	}

	static String join(List<String> ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(id);
		}
		return sb.toString();
	}

	private static String ensureDir(String path) {
		File dir = new File(path);
		// A failed mkdirs is ignored; the path is returned anyway.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}
}
