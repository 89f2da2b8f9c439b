/*
 * Turns JSON text from a Reader or String into an object of the given class, and objects back into
 * JSON, all through one Gson built in the constructor.
 */
package com.dorratra.module.oa.base.impl;

import com.dorratra.module.oa.base.IDLson;
import com.google.gson.Gson;

import java.io.Reader;

public class DLson implements IDLson {

	private Gson gson;

	public DLson() {
		gson = new Gson();
	}

	public <T> T fromJson(Reader json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}

	@Override
	public <T> T fromJson(String json, Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}

	@Override
	public String toJson(Object src) {
		return gson.toJson(src);
	}
}
