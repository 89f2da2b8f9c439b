/*
 * Holds one span placement (the span, its start and end, and a flag value) and converts it to and
 * from a JSON object. The keys are start, end, flag, span and data; span stores the span's type id
 * and data stores its string array. fromJson rebuilds the span through SpanCollection.createSpan
 * from that type id and data.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpanData{
	
	private static final String START_KEY = "start";
	private static final String END_KEY = "end";
	private static final String FLAG_KEY = "flag";
	private static final String SPAN_KEY = "span";
	private static final String DATA_KEY = "data";

	private ISpan span;
	private int start;
	private int end;
	private int flag;

	
	public SpanData() {
	}
	

	public SpanData(ISpan span, int start, int end, int flag) {
		this.span = span;
		this.start = start;
		this.end = end;
		this.flag = flag;
	}
	
	public ISpan getSpan() {
		return span;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getFlag() {
		return flag;
	}
	
	/**
	 * Takes SpanData, not Object, so it is an overload. Only calls with a SpanData-typed argument
	 * reach it, and this object's span must be non-null.
	 */
	public boolean equals(SpanData spanData) {
		if (spanData == null)
			return false;

		if (!this.getSpan().equals(spanData.getSpan()))
			return false;

		if (this.getStart() != spanData.getStart())
			return false;

		if (this.getEnd() != spanData.getEnd())
			return false;

		if (this.getFlag() != spanData.getFlag())
			return false;
		return true;
	}
	
	/**
	 * Returns null if building the JSON fails. A null data array from the span is written as an
	 * empty array.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(START_KEY, start);
			json.put(END_KEY, end);
			json.put(FLAG_KEY, flag);
			json.put(SPAN_KEY, span.getTypeId());
			JSONArray array = new JSONArray();
			String[] datas = span.getData();
			if (datas != null) {
				for (String data : datas) {
					array.put(data);
				}
			}
			json.put(DATA_KEY, array);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return json;
	}
	
	/**
	 * Fields are assigned as they are parsed, so a failure partway leaves the earlier fields
	 * changed. It returns true only when createSpan produced a span.
	 */
	public boolean fromJson(JSONObject spanData) {
		if (spanData == null)
			return false;
		int typeId = -1;
		String[] data;
		try {
			this.start = spanData.getInt(START_KEY);
			this.end = spanData.getInt(END_KEY);
			this.flag = spanData.getInt(FLAG_KEY);
			typeId = spanData.getInt(SPAN_KEY);
			JSONArray array = spanData.getJSONArray(DATA_KEY);
			data = new String[array.length()];
			for (int i=0; i<array.length(); i++) {
				data[i] = array.getString(i);
			}
			this.span = SpanCollection.createSpan(typeId, data);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		return (span != null) ?
				true : false;
		
	}

	
}
