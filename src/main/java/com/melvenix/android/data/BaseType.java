/*
 * Abstract base that makes data objects Serializable under serialVersionUID 1.
 */
package com.melvenix.android.data;

import java.io.Serializable;

/**
 * 数据对象的基类
 */
public abstract class BaseType implements Serializable {

	private static final long serialVersionUID = 1L;
}
