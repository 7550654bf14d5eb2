/*
 * Holds a keyword search for organization people and hands the server the keyword plus a paging
 * window, with genMetaData fixing the endpoint.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 按关键字搜索组织人员请求
 */
public class OrgSerchPersonRequest extends Request {
	private String word;
	/**
	 * Offset and page size are plain ints that default to 0 if their setters never run, and they
	 * are sent as given.
	 */
	private int begin;
	private int count;

	@Override
	public Pair[] getParams() {
		return Pair.p("word", word)
				.p("begin", begin)
				.p("count", count)
				.get();
	}

	@Override
	public void genMetaData() {
		setTypeAndAction(1, "ecLite/org/searchPerson.action");
	}

	public void setWord(String word) {
		this.word = word;
	}

	public void setBegin(int begin) {
		this.begin = begin;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
