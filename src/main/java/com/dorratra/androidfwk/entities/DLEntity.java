/*
 * Base class for entities, marked Serializable with a fixed serialVersionUID.
 */
package com.dorratra.androidfwk.entities;

import java.io.Serializable;

/**
 * 实体基类：可序列化（用于缓存、Intent传递）
 */
public class DLEntity implements Serializable {

	private static final long serialVersionUID = 1L;
}
