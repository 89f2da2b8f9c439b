/*
 * Adapter that renders TransactionInfo rows in a ListView. Each row shows the item content, a
 * state text, the sender, the reach time and the flow name, all read from the item's
 * TransactionProperty. setList_info can replace the list, and it also raises the isHasInit flag,
 * which callers can read or reset.
 */
package com.dorratra.module.oa.transaction.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;
import com.dorratra.module.oa.R;

import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter extends BaseAdapter {
    private List<TransactionInfo> list_info = new ArrayList<TransactionInfo>();
    private Context context;
    /**
     * Only setList_info or setHasInit change this flag. The constructor leaves it false, so it
     * tells whether a list was supplied after construction.
     */
    private boolean isHasInit;

    public TransactionAdapter(List<TransactionInfo> list_info, Context context) {
        this.list_info = list_info;
        this.context = context;

    }

    public List<TransactionInfo> getList_info() {
        return list_info;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so the caller has to
     * trigger the refresh.
     */
    public void setList_info(List<TransactionInfo> list) {
        isHasInit = true;
        list_info = list;
    }

    public int getCount() {
        return list_info.size();

    }

    /**
     * Returns the position itself, not the TransactionInfo; callers that want the item use
     * getList_info().
     */
    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View convertView, ViewGroup viewgroup) {
        try {
            TransactionInfo tInfo = list_info.get(i);
            if (convertView == null) {
                LayoutInflater layoutinflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Certain devices get a separate row layout. Both layouts must contain the view
                // ids looked up below.
                if (DLKJPropertiesUtils.isEBenz(context)
                        || DLKJPropertiesUtils.isHuaweiPad(context)) {
                    convertView = layoutinflater.inflate(R.layout.ebenz_transaction_common_item, (ViewGroup) null);
                } else {
                    convertView = layoutinflater.inflate(R.layout.transaction_common_item, (ViewGroup) null);
                }
            }
            TextView tvContent = (TextView) convertView.findViewById(R.id.transaction_common_item_tv_content);
            String str = tInfo.getProperty().getItemContent();
            // Null or empty content falls back to a fixed placeholder title before trimming.
            if (TextUtils.isEmpty(str)) {
                str = "[空标题]";
            }
            try {
                tvContent.setText(str.trim());
            } catch (Exception e) {
            }
            TextView tvState = (TextView) convertView.findViewById(R.id.transaction_common_item_tv_state_content);
            // A null or empty work title shows a fixed label in the state column; otherwise the
            // work title itself is shown there. The column therefore holds either that label or a
            // title.
            if (tInfo.getProperty().getWorktitle() == null) {
                tvState.setText("已办");
            } else if (tInfo.getProperty().getWorktitle().equals("")) {
                tvState.setText("已办");
            } else {
            	tvState.setText(tInfo.getProperty().getWorktitle());
            }
            TextView tvSendingPerson = (TextView) convertView.findViewById(R.id.transaction_common_item_tv_sendperson_content);
            tvSendingPerson.setText(tInfo.getProperty().getSendingPerson());
            TextView tvReachTime = (TextView) convertView.findViewById(R.id.transaction_common_item_tv_reachtime_content);
            tvReachTime.setText(tInfo.getProperty().getReachTime());
            TextView tvFlowName = (TextView) convertView.findViewById(R.id.transaction_common_item_tv_type_content);
            tvFlowName.setText(tInfo.getProperty().getFlowname());
            return convertView;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isHasInit() {
        return isHasInit;
    }

    public void setHasInit(boolean isHasInit) {
        this.isHasInit = isHasInit;
    }

}
