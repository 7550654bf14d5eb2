/*
 * An upgrade check that reports whether local data needs upgrade handling.
 */
package com.melvenix.android.update;

/**
 * 版本升级任务：判断本地是否有需要升级处理的旧版本数据
 */
public interface upgradTask {

	boolean hasUpgrad();
}
