/*
 * Shows the modules given by setFunctions in a grid, each with its icon and name, and opens the
 * one that is tapped. A tap hands the entity and an OpenModuleEvent to
 * DLConfigFunctionUtil.getFunctionEvent. The OpenModuleEvent callback that runs then either starts
 * the module's activity through open or starts the web screen through openWeb. The grid, the
 * adapter and the click handler all read mFunctions, so a grid position is an index into that
 * list.
 */
package com.dorratra.androidoa.more.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratra.androidoa.MainFragment;
import com.dorratra.androidoa.more.util.ModuleButtonDrawableUtil;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.ServerUrl;
import com.dorratra.module.oa.base.utils.config.function.DLConfigFunctionUtil;
import com.dorratra.module.oa.contact.activity.ContactActivity;
import com.dorratra.module.oa.declaration.activity.DeclarationActivity;
import com.dorratra.module.oa.flowapply.activity.FlowApplyActivity;
import com.dorratra.module.oa.http.beens.DLFunctionInfoEntity;
import com.dorratra.module.oa.im.activity.ImUsersActivity;
import com.dorratra.module.oa.mail.activity.MailHomeActivity;
import com.dorratra.module.oa.msg.activity.NotificationActivity;
import com.dorratra.module.oa.official.activity.OfficialReceivedActivity;
import com.dorratra.module.oa.official.activity.OfficialSendActivity;
import com.dorratra.module.oa.sched.activity.SchedCalendarActivity;
import com.dorratra.module.oa.sms.activity.SmsActivity;
import com.dorratra.module.oa.transaction.activity.TransactionActivity;
import com.dorratra.module.oa.web.activity.DLWebActivity;
import com.dorratra.module.oa.workflow.activity.WorkflowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * "更多"菜单: 底部导航栏放不下的模块排成格子, 点一个模块打开它的页面。
 */
public class MoreMainFragment extends OABaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Starts empty, so a grid built before setFunctions is called shows no items.
     */
    List<DLFunctionInfoEntity> mFunctions = new ArrayList<DLFunctionInfoEntity>();
    GridView mGridView;

    /** The modules that did not fit into the tab bar, in their order. */
    public void setFunctions(List<DLFunctionInfoEntity> functions) {
        // The list is copied, so later changes to the caller's list do not change what the grid
        // shows.
        mFunctions = new ArrayList<DLFunctionInfoEntity>(functions);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.more_main_fragment, container, false);
        mGridView = (GridView) v.findViewById(R.id.more_grid_modules);
        mGridView.setAdapter(new ModulesAdapter());
        mGridView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mFunctions directly, the same way the adapter does.
        DLConfigFunctionUtil.getFunctionEvent(new OpenModuleEvent(), mFunctions.get(position));
    }

    /**
     * Needs the fragment to be attached, because getActivity() supplies the context for the
     * Intent.
     */
    void open(Class<?> activity) {
        startActivity(new Intent(getActivity(), activity));
    }

    /**
     * Callers pass an address that has already been resolved with CommUtil.getServerUrl when it
     * was relative. The title goes to DLWebActivity as the title extra.
     */
    void openWeb(String url, String title) {
        Intent intent = new Intent(getActivity(), DLWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * Adapter over mFunctions. A position serves as both the item's index and its id.
     */
    class ModulesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mFunctions.size();
        }

        @Override
        public Object getItem(int position) {
            return mFunctions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell the grid hands in and inflates only when there is none.
            // Passing parent with attach set to false keeps the cell's layout parameters without
            // adding the cell to the grid twice.
            if (convertView == null)
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.more_item_module, parent, false);
            // The icon is the normal-state image of the drawable that ModuleButtonDrawableUtil
            // creates for this entity.
            DLFunctionInfoEntity entity = mFunctions.get(position);
            ((ImageView) convertView.findViewById(R.id.more_item_icon)).setImageDrawable(
                    ModuleButtonDrawableUtil.createModuleButtonDrawable(getActivity(), entity).getNormalIcon());
            ((TextView) convertView.findViewById(R.id.more_item_name)).setText(entity.getFunctionname());
            return convertView;
        }
    }

    /** Opens each module in its own screen, the way the tab bar would show it. */
    class OpenModuleEvent implements DLConfigFunctionUtil.CallBackFunctionEvent {
        @Override
        public void OnMainMessage(DLFunctionInfoEntity entity) {
            open(NotificationActivity.class);
        }

        @Override
        public void OnOnlineCommunication(DLFunctionInfoEntity entity) {
            open(ImUsersActivity.class);
        }

        @Override
        public void OnOfficialReceived(DLFunctionInfoEntity entity) {
            open(OfficialReceivedActivity.class);
        }

        @Override
        public void OnOfficialSend(DLFunctionInfoEntity entity) {
            open(OfficialSendActivity.class);
        }

        @Override
        public void OnProcessApply(DLFunctionInfoEntity entity) {
            open(FlowApplyActivity.class);
        }

        @Override
        public void OnBusinessProcess(DLFunctionInfoEntity entity) {
            open(TransactionActivity.class);
        }

        @Override
        public void OnContacts(DLFunctionInfoEntity entity) {
            open(ContactActivity.class);
        }

        @Override
        public void OnMobileSMS(DLFunctionInfoEntity entity) {
            open(SmsActivity.class);
        }

        @Override
        public void OnBusinessSystem(DLFunctionInfoEntity entity) {
            // The business system opens in DLWebActivity at
            // ServerUrl.Business.getMainURLNotSession resolved through CommUtil.getServerUrl, with
            // a fixed title.
            openWeb(CommUtil.getServerUrl(ServerUrl.Business.getMainURLNotSession()), "业务系统");
        }

        @Override
        public void OnPersonalDaily(DLFunctionInfoEntity entity) {
            open(SchedCalendarActivity.class);
        }

        @Override
        public void OnWorkManagement(DLFunctionInfoEntity entity) {
            open(WorkflowActivity.class);
        }

        @Override
        public void OnNoticeInfo(DLFunctionInfoEntity entity) {
            open(DeclarationActivity.class);
        }

        @Override
        public void OnOfficialManagement(DLFunctionInfoEntity entity) {
        }

        @Override
        public void onWebContentModel(DLFunctionInfoEntity entity) {
            String url = DLConfigFunctionUtil.getFunctionURLFromEntity(entity);
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = CommUtil.getServerUrl(url);
            openWeb(url, entity.getFunctionname());
        }

        @Override
        public void onAppContentModel(DLFunctionInfoEntity entity) {
            // a flow application (app:lcyy|flowid=..|title=..|subflow=..) opens that one flow, as its tab does
            String[] params = DLConfigFunctionUtil.getFunctionAdvanceParametersFromEntity(entity);
            // With no parameters, or a first parameter that does not end in :lcyy, the tap does
            // nothing. Otherwise the whole parameter array goes to
            // MainFragment.flowApplyArguments.
            if (params == null || !params[0].endsWith(":lcyy"))
                return;
            startActivity(FlowApplyActivity.createIntent(getActivity(), MainFragment.flowApplyArguments(params)));
        }

        @Override
        public void onMailBox(DLFunctionInfoEntity entity) {
            open(MailHomeActivity.class);
        }
    }
}
