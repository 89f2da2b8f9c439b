/*
 * A list of SpanData that checks spans as they are added and filters them by class or by type id.
 * It round-trips through a JSON object whose "spanArr" key holds one entry per span, converted to
 * and from bytes with the platform default charset.
 */
package com.elnovex.widget.inkBrowser.gvt.enote;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParagraphSpans extends ArrayList<SpanData> {
    private static final String TAG = "ParagraphSpans";
    private static final long SERIAL_VERSION_UID = 1L;
    private static final String SPAN_ARRAY_KEY = "spanArr";

    public ParagraphSpans() {
        super();
    }

    /**
     * Parses spanBytes into the new list. Bad input yields an empty list rather than an exception.
     */
    public ParagraphSpans(byte[] spanBytes) {
        this();
        // parse paragraph spans from bytes
        fromBytes(spanBytes);
    }

    /**
     * A null span, a negative start or end, or an end before start prints a stack trace and is
     * dropped. A start equal to end is accepted.
     */
    public void add(ISpan span, int start, int end, int flags) {
        if (span == null) {
            new NullPointerException("span is null").printStackTrace();
            return;
        }

        if (start < 0 || end < 0 || end < start) {
            String reason = "start & end [" + start + "," + end + "] is not legal";
            new IllegalStateException(reason).printStackTrace();
            return;
        }

        SpanData spanData = new SpanData(span, start, end, flags);
        add(spanData);
    }

    /**
     * Matches the exact runtime class of the given instance, so subclasses are kept; the instance
     * serves only to name a class.
     */
    public <T extends ISpan> void removeAll(T type) {
        if (type == null) {
            return;
        }
        Iterator<SpanData> iterator = iterator();
        while (iterator.hasNext()) {
            SpanData spanData = iterator.next();
            if (spanData.getSpan().getClass().equals(type.getClass())) {
                iterator.remove();
            }
        }
    }

    public ArrayList<SpanData> getSpanDataArr(int typeId) {
        ArrayList<SpanData> dataArr = new ArrayList<SpanData>();
        for (SpanData spanData : this) {
            if (spanData.getSpan().getTypeId() == typeId) {
                dataArr.add(spanData);
            }
        }
        return dataArr;
    }

    /**
     * Spans whose toJson returns null are left out of the output.
     */
    public byte[] toBytes() {
        JSONArray jsonArray = new JSONArray();
        for (SpanData spanData : this) {
            JSONObject jsonObj = spanData.toJson();
            if (jsonObj == null) {
                continue;
            }
            jsonArray.put(jsonObj);
        }
        JSONObject jsonWithKey = new JSONObject();
        try {
            jsonWithKey.put(ParagraphSpans.SPAN_ARRAY_KEY, jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonWithKey.toString().getBytes();
    }

    /**
     * Appends to the current contents rather than replacing them. An unparseable document or a
     * missing key prints a trace and adds nothing. A bad single entry is logged and skipped, and
     * entries whose fromJson reports failure are dropped, so later entries still load.
     */
    public void fromBytes(byte[] spanBytes) {
        if (spanBytes == null) {
            Log.w(TAG, "[fromBytes] para spanBytes is null");
            return;
        }
        String spanStr = new String(spanBytes);
        JSONArray jsonArray = null;
        try {
            JSONObject jsonWithKey = new JSONObject(spanStr);
            jsonArray = jsonWithKey.getJSONArray(ParagraphSpans.SPAN_ARRAY_KEY);
        } catch (JSONException e1) {
            e1.printStackTrace();
            return;
        }

        int jsonSize = jsonArray.length();
        for (int i = 0; i < jsonSize; i++) {
            try {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                SpanData spanData = new SpanData();
                boolean isSuccess = spanData.fromJson(jsonObj);
                if (isSuccess) {
                    add(spanData);
                }
            } catch (JSONException e) {
                Log.w(TAG, e.getMessage());
            }
        }
    }
}
