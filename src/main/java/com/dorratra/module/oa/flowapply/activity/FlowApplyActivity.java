/*
 * Shows flow applications with a sliding left menu and a content pane. When the arguments'
 * isShowMenu is false, it disables the menu and shows the given flow directly. Otherwise it
 * fetches the flow tree over HTTP, builds a tree state manager and an id-to-item map from the flat
 * list, and hands both to the left menu. It then shows a top-level content entry. Menu selections
 * come back through onSetupContent, which replaces the content fragment, and the add button opens
 * a web page for the current fragment's flow id.
 */
package com.dorratra.module.oa.flowapply.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dorratra.androidfwk.utils.system.DLSystemInfoUtil;
import com.dorratra.androidfwk.widgets.progress.ProgressLinearLayout;
import com.dorratra.androidfwk.widgets.treeview.InMemoryTreeStateManager;
import com.dorratra.androidfwk.widgets.treeview.NodeAlreadyInTreeException;
import com.dorratra.androidfwk.widgets.treeview.NodeNotInTreeException;
import com.dorratra.androidfwk.widgets.treeview.TreeBuilder;
import com.dorratra.androidfwk.widgets.treeview.TreeStateManager;
import com.dorratra.module.oa.R;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.ServerUrl;
import com.dorratra.module.oa.base.utils.SysConstant;
import com.dorratra.module.oa.flowapply.entity.FlowApplyArguments;
import com.dorratra.module.oa.flowapply.fragment.FlowApplyFragment;
import com.dorratra.module.oa.flowapply.fragment.FlowApplyLeftMenu;
import com.dorratra.module.oa.http.HttpUtil;
import com.dorratra.module.oa.http.beens.FlowApplyMenuItem;
import com.dorratra.module.oa.http.beens.FlowApplyMenuItemHttpResult;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 流程应用.  LeftMenu+界面显示.
 *
 */
public class FlowApplyActivity extends SlidingFragmentActivity implements View.OnClickListener,
        FlowApplyLeftMenu.OnSetupContentListener {

    /**
     * The content fragment most recently set by onSetupContent; the add button reads its flow id.
     */
    FlowApplyFragment mFlowApplyFragment;
    FlowApplyLeftMenu mFlowApplyLeftMenu;
    /**
     * Built once the tree response arrives, and both this and mData are passed to the left menu.
     */
    TreeStateManager<String> mManager;
    Map<String, FlowApplyMenuItem> mData;
    ProgressLinearLayout loading;
    /**
     * Launch arguments read from the intent extras under ARGS; null when the activity was started
     * without extras.
     */
    FlowApplyArguments args;

    //启动方法所用到的变量
    static final String ARGS = "args";

    View vTopBar;
    Button flow_apply_add;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The menu and content fragments get their data through setters and cannot be restored,
        // so no saved fragment is restored and the setup below runs again as on first creation.
        super.onCreate(null);
        // The arguments arrive as a Serializable under ARGS, as createIntent puts them.
        Bundle bun = getIntent().getExtras();
        if (bun != null) {
            args = (FlowApplyArguments) bun.getSerializable(ARGS);
        }
        // 设置滑动菜单的模式
        setBehindContentView(R.layout.common_slidingmenu_left_menu);
        getSlidingMenu().setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
        getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
        getSlidingMenu().setFadeDegree(0.35f);
        // Touch mode 0 is SlidingMenu's margin mode, so the menu can be dragged open only from the
        // screen edge.
        getSlidingMenu().setTouchModeAbove(0);

        setContentView(R.layout.flowapply_activity_flowapply);
        vTopBar = findViewById(R.id.vTopBar);
        loading = (ProgressLinearLayout) findViewById(R.id.loading);
        flow_apply_add = (Button) findViewById(R.id.flow_apply_add);
        flow_apply_add.setOnClickListener(this);
        findViewById(R.id.flow_apply_btn_back).setOnClickListener(this);
        findViewById(R.id.flow_apply_btn_menu).setOnClickListener(this);

        if (args != null && !args.isShowMenu()) {
            // Mode 2 turns off opening the menu by touch, and the menu button is hidden, so this
            // screen shows one flow only.
            getSlidingMenu().setTouchModeAbove(2);
            findViewById(R.id.flow_apply_btn_menu).setVisibility(View.GONE);
            FlowApplyMenuItem item = new FlowApplyMenuItem();
            item.setFlag(1);
            item.setHassubflow(args.getHasSubFlow());
            item.setId(args.getFlowid());
            item.setName(args.getTitle());
            // The item carries flag 1 and the flow id, sub-flow value and title from the
            // arguments. The return skips the tree request, so the left menu fragment is not
            // created.
            onSetupContent(item, item.getId());
            return;
        }

        // The progress view is hidden on every outcome: success, unsuccessful HTTP status, an
        // unusable body or a network failure.
        loading.showProgress();
        String parentflowid = "";
        ServerUrl.FlowApplyUrl.getFlowApplyTreeUrl(parentflowid);
        // 请求流程应用树
        Call<FlowApplyMenuItemHttpResult> call =
                HttpUtil.getRequestService(true).docGetFlowApplyTree(parentflowid, CommUtil.getSessionKey(true));
        call.enqueue(new Callback<FlowApplyMenuItemHttpResult>() {
            List<FlowApplyMenuItem> list;

            @Override
            public void onResponse(Call<FlowApplyMenuItemHttpResult> call, Response<FlowApplyMenuItemHttpResult> response) {
                if (response.isSuccessful()) {
                    boolean isOK = false;
                    // A null body throws here and is caught, and a missing list leaves isOK false;
                    // either way the tree is not built.
                    try {
                        FlowApplyMenuItemHttpResult result = response.body();
                        list = result.getDataList();
                        isOK = result.isSuccess() && list != null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isOK) {
                        mManager = new InMemoryTreeStateManager<String>();
                        mData = new HashMap<String, FlowApplyMenuItem>();
                        TreeBuilder<String> treeBuilder = new TreeBuilder<String>(mManager);
                        // Node "0" is a synthetic root, and entries without a parent id become its
                        // children.
                        treeBuilder.addRelation(null, "0");
                        Set<String> exceptions = new HashSet<String>();
                        FlowApplyMenuItem item = null;//第二级元素
                        FlowApplyMenuItem root = null;// 第一级元素
                        // Entries may come before their parent. A NodeNotInTreeException moves the
                        // entry to the end once so it is retried after the rest; a second failure
                        // drops it. i-- undoes the increment because removal shifts the next entry
                        // into slot i. For [B under A, A top-level], B fails and moves to the end,
                        // A goes under "0", then B under A. Each entry is requeued at most once,
                        // so the loop ends.
                        for (int i = 0; i < list.size(); i++) {
                            FlowApplyMenuItem city = list.get(i);
                            try {
                                if (city.getParentid() == null) {
                                    treeBuilder.addRelation("0", city.getId());
                                    // root keeps the first top-level entry, and item the first
                                    // entry found under it.
                                    if (root == null) {
                                        root = city;
                                    }
                                } else {
                                    treeBuilder.addRelation(city.getParentid(), city.getId());
                                    if (item == null &&
                                            root != null
                                            && TextUtils.equals(city.getParentid(), root.getId())) {
                                        item = city;
                                    }

                                }
                                // Only entries that made it into the tree are put in the map.
                                mData.put(city.getId(), city);
                            } catch (NodeNotInTreeException e) {
                                if (exceptions.contains(city.getId())) {
                                    list.remove(city);
                                } else {
                                    exceptions.add(city.getId());
                                    list.remove(city);
                                    list.add(city);
                                }
                                i--;
                            } catch (NodeAlreadyInTreeException e) {
                                e.printStackTrace();
                                list.remove(city);
                                i--;
                            }

                        }

                        mFlowApplyLeftMenu = new FlowApplyLeftMenu();
                        mFlowApplyLeftMenu.setData(mData);
                        mFlowApplyLeftMenu.setManager(mManager);
                        mFlowApplyLeftMenu.setOnSetupContentListener(FlowApplyActivity.this);
                        // commitAllowingStateLoss lets the transaction go through even if the
                        // response arrives after the activity saved its state, where commit would
                        // throw.
                        getSupportFragmentManager().beginTransaction().replace(R.id.common_slidingmenu_left_content, mFlowApplyLeftMenu).commitAllowingStateLoss();
                        // The initial content is a synthetic entry with id "-1", and its isApply
                        // of 0 keeps the add button hidden.
                        item = new FlowApplyMenuItem();
                        item.setFlag(1);
                        item.setHassubflow("0");
                        item.setId("-1");
                        item.setName("流程应用");
                        item.setIsApply(0);
                        onSetupContent(item, item.getId());
                    }
                    loading.hideProgress();
                } else {
                    loading.hideProgress();
                }
            }

            @Override
            public void onFailure(Call<FlowApplyMenuItemHttpResult> call, Throwable t) {
                loading.hideProgress();
            }
        });

    }

    public void onClick(View v) {
        if (v.getId() == R.id.flow_apply_btn_back) {
            finish();
        } else if (v.getId() == R.id.flow_apply_btn_menu) {
            getSlidingMenu().showMenu();
        } else if (v.getId() == R.id.flow_apply_add) {
            // Relies on mFlowApplyFragment having been set by onSetupContent. The flow id goes
            // into a relative workflow page path, which CommUtil.getServerUrl turns into a full
            // URL.
            String url = "/workflow/flowapply.aspx?workid=-1&flowId=" + mFlowApplyFragment.getFlowid();
            url = CommUtil.getServerUrl(url);
            CommUtil.showWebPageForFragment(mFlowApplyFragment, url, getTitle().toString(),
                    SysConstant.WEB_BROWSER);
        }

    }

    @Override
    public void onSetupContent(FlowApplyMenuItem item, String flowid) {
        // A fresh fragment is made for every selection and configured through setters before it
        // replaces the content pane.
        mFlowApplyFragment = new FlowApplyFragment();
        mFlowApplyFragment.setParentTopBar(vTopBar);
        mFlowApplyFragment.setTitle(item.getName());
        mFlowApplyFragment.setFlowid(flowid);
        mFlowApplyFragment.setFlag(item.getFlag());
        mFlowApplyFragment.setHasSubFlow(item.getHassubflow());
        // The add button shows only for entries whose isApply is not 0.
        if (item.getIsApply() == 0) {
            flow_apply_add.setVisibility(View.GONE);
        } else {
            flow_apply_add.setVisibility(View.VISIBLE);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, mFlowApplyFragment)
                .commitAllowingStateLoss();
        // Closes the sliding menu so the new content is visible.
        getSlidingMenu().showContent();
    }

    public void finish() {
        // Hides the soft keyboard of the focused view before the activity closes.
        if (this.getCurrentFocus() != null) {
            DLSystemInfoUtil.hideSystemKeyboard(this, this.getCurrentFocus());
        }
        super.finish();
    }

    /**
     * Counterpart of the extras read in onCreate: the arguments are stored under ARGS, so
     * FlowApplyArguments must stay Serializable.
     */
    public static Intent createIntent(Context context, FlowApplyArguments args) {
        Intent intent = new Intent(context, FlowApplyActivity.class);
        Bundle bun = new Bundle();
        bun.putSerializable(ARGS, args);
        intent.putExtras(bun);
        return intent;
    }

    public FlowApplyArguments getArgs() {
        return args;
    }

    public void setArgs(FlowApplyArguments args) {
        this.args = args;
    }
}
