/*
 * Adapter that lists TransactionTypeEntity items by flow name for the type picker. Rows reuse the
 * recycled view when one is passed in, so one inflated layout serves many positions.
 */
package com.dorratra.module.oa.transaction.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorratra.module.oa.R;
import com.dorratra.module.oa.transaction.entity.TransactionTypeEntity;

import java.util.ArrayList;
import java.util.List;

public class TsTypeSelectedAdapter extends BaseAdapter {

    private List<TransactionTypeEntity> dataList = new ArrayList<TransactionTypeEntity>();
    private Context context;

    public TsTypeSelectedAdapter(Context con) {
        context = con;
    }

    /**
     * Stores the given list reference as it is. A later setDataList swaps it, and the caller must
     * call notifyDataSetChanged to show the change.
     */
    public TsTypeSelectedAdapter(List<TransactionTypeEntity> list, Context con) {
        setDataList(list);
        context = con;
    }

    public List<TransactionTypeEntity> getDataList() {
        return dataList;
    }

    public void setDataList(List<TransactionTypeEntity> dataList) {
        this.dataList = dataList;
    }

    public int getCount() {
        return getDataList().size();
    }

    /**
     * Returns the position, not the entity; the entity is read through getDataList().
     */
    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The entity is looked up before the view, so the position must fall within the list size
        // that getCount reports.
        TransactionTypeEntity entity = getDataList().get(position);

        if (null == view) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.transaction_type_item, null);
        }
        TextView tvName = (TextView) view.findViewById(R.id.ts_type_item_tv_content);
        tvName.setText(entity.getFlowname());

        return view;
    }

}
