/*
 * Builds the main screen's bottom tab bar and the ordered list of fragments that its tabs switch
 * between. On first creation, initViews loads the current user's permitted function entries from a
 * per-system config database, sorted by orderno. It keeps the enabled ones, puts up to four on the
 * bar and notes where the message tab sits. initTabItems passes the bar entries to
 * DLConfigFunctionUtil.getFunctionEvent with CallBackFunctionEvent_Local, whose handlers append
 * fragments to list_Fragments; a fifth entry or a "more" tab is then added. initViewFragments
 * hands list_Fragments and the bar's radio group to the switch adapter, and the login callback
 * reruns it on success or offers a relogin dialog on failure.
 */
package com.dorratra.androidoa;

import com.dorratra.module.oa.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dorratra.androidfwk.db.DbUtils;
import com.dorratra.androidfwk.db.sqlite.Selector;
import com.dorratra.androidfwk.utils.DLKJPropertiesUtils;
import com.dorratra.androidfwk.utils.FwkCommUtil;
import com.dorratra.androidfwk.utils.ui.DLUIUtil;
import com.dorratra.androidfwk.utils.ui.radiogroup.DLRadioGroupSwitchFragmentAdapter;
import com.dorratra.androidfwk.utils.xmpp.im.IDLActivityEvents;
import com.dorratra.androidfwk.utils.xmpp.manager.DLXmppConnectionManager;
import com.dorratra.androidfwk.widgets.tabbar.DLMainTabBase;
import com.dorratra.androidfwk.widgets.tabbar.bottom.DLMainTabBottom;
import com.dorratra.androidoa.more.data.ModuleButtonDrawable;
import com.dorratra.androidoa.more.fragment.MoreMainFragment;
import com.dorratra.androidoa.more.util.ModuleButtonDrawableUtil;
import com.dorratra.module.im.frament.ImUsersTabFragment;
import com.dorratra.module.oa.base.OABaseActivity;
import com.dorratra.module.oa.base.OABaseFragment;
import com.dorratra.module.oa.base.static_keys.ImStaticValues;
import com.dorratra.module.oa.base.static_keys.PreferenceStaticValues;
import com.dorratra.module.oa.base.utils.CommUtil;
import com.dorratra.module.oa.base.utils.DLCheckXMPPConnection;
import com.dorratra.module.oa.base.utils.ServerUrl;
import com.dorratra.module.oa.base.utils.config.function.DLConfigFunctionImageUtil;
import com.dorratra.module.oa.base.utils.config.function.DLConfigFunctionUtil;
import com.dorratra.module.oa.base.utils.login.DLLoginUtil;
import com.dorratra.module.oa.base.utils.xmpp.service.DLSsoService;
import com.dorratra.module.oa.contact.fragment.ContactFragment;
import com.dorratra.module.oa.declaration.fragment.DeclarationFragment;
import com.dorratra.module.oa.flowapply.entity.FlowApplyArguments;
import com.dorratra.module.oa.flowapply.fragment.FlowApplyTabFragment;
import com.dorratra.module.oa.http.beens.DLFunctionInfoEntity;
import com.dorratra.module.oa.http.beens.LoginFunction;
import com.dorratra.module.oa.mail.fragment.MailHomeFragment;
import com.dorratra.module.oa.msg.fragment.NotificationFragmentBase;
import com.dorratra.module.oa.msg.fragment.NotificationFragmentImEvents;
import com.dorratra.module.oa.official.fragment.OfficialReceivedFragment;
import com.dorratra.module.oa.official.fragment.OfficialSendFragment;
import com.dorratra.module.oa.sched.fragment.SchedCalendarFragment;
import com.dorratra.module.oa.sms.fragment.SmsFragment;
import com.dorratra.module.oa.transaction.fragment.TransactionFragment;
import com.dorratra.module.oa.web.fragment.WebBrowserFragment;
import com.dorratra.module.oa.workflow.fragment.WorkflowFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 主要模块的容器
 */
public class MainFragment extends OABaseFragment implements
        ImStaticValues, PreferenceStaticValues {

    /**
     * 接口
     */
    public interface OnEvent {
        /**
         * 显示/隐藏菜单
         */
        void OnShowMenu(boolean isShowMenu);
    }

    /**
     * Fragments in tab order: appended by the callback handlers and by the "more" branch in
     * initTabItems, then handed to the adapter, so position i should belong to tab i.
     */
    public List<Fragment> list_Fragments = new ArrayList<Fragment>();

    /**
     * Enabled function entries in orderno order, excluding the one whose id is "more", which is
     * kept in mMoreFunctionInfoEntity instead.
     */
    private List<DLFunctionInfoEntity> list_Functions = new ArrayList<DLFunctionInfoEntity>();

    /**
     * The first entries of list_Functions, capped at four, that get their own tab; a fifth tab is
     * decided separately in initTabItems.
     */
    private List<DLFunctionInfoEntity> list_Functions_TabBar = new ArrayList<DLFunctionInfoEntity>();
    /**
     * {@link #list_Functions_TabBar} 中消息菜单的位置,-1标示没有消息菜单
     */
    private int mNumberMsgIndex = -1;

    // Tab Buttom
    private DLMainTabBottom mTabBottom;

    /**
     * Taken from mTabBottom at the end of initTabItems; it must be set before initViewFragments
     * builds the adapter around it.
     */
    private RadioGroup rgs;

    /**
     * Rebuilt by every initViewFragments call, including after each successful login.
     */
    private DLRadioGroupSwitchFragmentAdapter tabAdapter;

    // 检测oa与XMPP的连接状态
    DLCheckXMPPConnection mDLCheckXMPPConnection;

    // 更多菜单
    private DLFunctionInfoEntity mMoreFunctionInfoEntity;

    /**
     * Holds the login helper from the latest operationLogin call; each call creates a new one.
     */
    private DLLoginUtil loginUtil;

    /**
     * Notified by the message fragment's setup button to show the menu; null means the click does
     * nothing.
     */
    private OnEvent onEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the main layout; the tab bar and content container are looked up from it later,
        // in initViewsTabButtom and the adapter.
        return inflater.inflate(R.layout.fragment_main, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On a restore the tabs and fragments are not rebuilt here, and the unlock gesture screen
        // is not shown from this method.
        if (savedInstanceState != null)
            return;
        initViews();
        ((OABaseActivity) getActivity()).showUnlockGesturePasswordActivity();
    }

    /**
     * Creates and starts the XMPP checker only once, on the first call; later calls just replace
     * its listener, and the Context passed then is ignored.
     */
    public void setOnEventCheckXMPP(Context c, DLCheckXMPPConnection.OnEventCheckXMPP onEventCheckXMPP) {
        if (mDLCheckXMPPConnection == null) {
            // 检测XMPP
            mDLCheckXMPPConnection = new DLCheckXMPPConnection(c, DLXmppConnectionManager.getConnection());
            mDLCheckXMPPConnection.start();
        }

        mDLCheckXMPPConnection.setOnEventCheckXMPP(onEventCheckXMPP);
    }

    public void operationLogin() {
        // Does nothing once the fragment is detached; the activity must implement
        // IDLActivityEvents or the cast throws.
        if (getActivity() != null) {
            loginUtil = new DLLoginUtil((IDLActivityEvents) getActivity());
            loginUtil.setLoginThreadCallBack(new MyLoginTreadCallBack());
            loginUtil.startLoginThread();
        }
    }

    public void operationReLogin() {
        if (getActivity() != null) {
            // On failure, offers a retry: the positive button runs operationLogin again, and
            // cancel just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle("提醒")
                    .setMessage("与服务器连接失败,是否重新登录?")
                    .setPositiveButton("重新登录",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    operationLogin();
                                }
                            }).setNegativeButton("取消", null);
            builder.show();
        }
    }

    /**
     * 初始化主页中的模块
     */

    private void initViews() {
        // Any exception while loading leaves the lists as filled so far; the bar and adapter are
        // still built after the catch, possibly with fewer tabs.
        try {
            if (getActivity() == null)
                return;

            String localCacheSystemNoKey = FwkCommUtil.cache.getAsString("key_local_cache_systemNo");
            // The cache key is the cached system value joined to the user id, e.g. cached "sys"
            // and user id 42 give "sys-42", which selects the SSO system number.
            String localCacheSystemNo = localCacheSystemNoKey + "-" + CommUtil.getCurUser().getUserid();
            String systemNum = DLSsoService.getSsoSystemNum(getActivity(), localCacheSystemNo);

            // The function configuration database is chosen per system number, so different
            // systems can have different menus.
            DbUtils dbUtils = DLConfigFunctionUtil.getConfigFunctionDBUtilsInstance(getActivity(), null, systemNum);
            // 加载模块数据
            // 功能菜单按照权限显示，并且有排序
            List<LoginFunction> loginFunctions = CommUtil.getCurUser().getFunctionPower();
            // 查询所有模块
            List all = null;
            // With no power list for the user, every stored function is loaded, unfiltered, in
            // orderno order.
            if (loginFunctions == null) {
                all = dbUtils.findAll(Selector.from(
                        DLFunctionInfoEntity.class).orderBy("orderno"));
            } else {
                // Builds a quoted list of the ids with power 1: for ids a (power 1), b (power 0),
                // c (power 1) it yields 'a','c', giving the filter functionid in ('a','c').
                StringBuilder sbFunctionIds = new StringBuilder();
                for (LoginFunction loginFunction : CommUtil.getCurUser()
                        .getFunctionPower()) {
                    if (loginFunction.getPower() == 1) {
                        if (sbFunctionIds.length() > 0)
                            sbFunctionIds.append(",");
                        sbFunctionIds.append(String.format("'%s'",
                                loginFunction.getFunctionId()));
                    }
                }
                String strIn = String.format("functionid in (%s)", sbFunctionIds);
                all = dbUtils.findAll(Selector.from(
                        DLFunctionInfoEntity.class).expr(strIn)
                        .orderBy("orderno"));
            }

            // 选择所有可启用状态的模块
            for (int i = 0; i < all.size(); i++) {
                DLFunctionInfoEntity entity = (DLFunctionInfoEntity) all.get(i);
                // Only entries with enabled == 1 are kept; the "more" entry is held aside so it
                // can only appear as the overflow tab, never as a normal one.
                if (entity.getEnabled() == 1) {
                    if (entity.getFunctionid().equals("more")) {
                        mMoreFunctionInfoEntity = entity;
                    } else {
                        list_Functions.add(entity);
                    }
                }
            }
            DLConfigFunctionImageUtil.getFunctionImageCachePath(list_Functions, getActivity());

            // 初始化底部选择栏图标
            // 查询所有可启用状态的底部导航条模块
            for (int i = 0; i < list_Functions.size(); i++) {
                // Stops at four bar entries. If the entry with id "xxjm" is the third one added,
                // mNumberMsgIndex becomes 2, which is where the badge goes.
                if (list_Functions_TabBar.size() >= 4)
                    break;
                DLFunctionInfoEntity entity = list_Functions.get(i);
                list_Functions_TabBar.add(entity);
                if (entity.getFunctionid().equals("xxjm"))
                    mNumberMsgIndex = list_Functions_TabBar.size() - 1;
            }
        } catch (Exception e) {
        }
        // The bar must be built first, because initTabItems sets rgs and fills list_Fragments, and
        // the adapter needs both.
        initViewsTabButtom();

        initViewFragments();
    }

    /**
     * 初始化Fragments
     */
    private void initViewFragments() {
        // Skipped when detached; otherwise the adapter swaps list_Fragments into the main content
        // container as the radio group selection changes.
        if (getActivity() == null)
            return;
        tabAdapter = new DLRadioGroupSwitchFragmentAdapter(getActivity(),
                list_Fragments, R.id.main_fl_fragment_content, rgs);
        tabAdapter.setAnimationOrientation(69);
        tabAdapter
                .setOnRgsExtraCheckedChangedListener(new DLRadioGroupSwitchFragmentAdapter.OnRgsExtraCheckedChangedListener() {

                    @Override
                    public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
                                                         int checkedId, int index) {

                    }
                });
    }

    private void initViewsTabButtom() {
        // getView is non-null here because this runs from onActivityCreated, after onCreateView.
        mTabBottom = (DLMainTabBottom) getView().findViewById(
                R.id.main_tab_bottom);

        // initialize TabItems
        initTabItems();

    }

    private void initTabItems() {
        // init callbackFunctions
        DLConfigFunctionUtil.CallBackFunctionEvent event;
        // Dispatch happens before the tab infos are built, so fragments for the bar entries are
        // appended in bar order ahead of any fifth-tab fragment.
        event = new CallBackFunctionEvent_Local();
        DLConfigFunctionUtil.getFunctionEvent(event, list_Functions_TabBar);

        ArrayList<DLMainTabBase.MainTabInfo> tabInfoList = new ArrayList<DLMainTabBase.MainTabInfo>();

        // The title text size comes from a different dimension depending on
        // DLKJPropertiesUtils.isEBenz.
        int textSize = DLKJPropertiesUtils.isEBenz(context)
                ? (int) getResources().getDimension(R.dimen.ebenz_menu_title)
                : (int) getResources().getDimension(R.dimen.menu_title);
        // 30 dp converted to pixels; initializeTabInfoByIcons uses it as both the width and the
        // height of each tab icon.
        int itemHeight = DLUIUtil.dip2px(getActivity(), 30);

        if (list_Functions_TabBar != null) {
            for (int i = 0; i < list_Functions_TabBar.size(); i++)
                try {
                    DLFunctionInfoEntity item = list_Functions_TabBar.get(i);
                    tabInfoList.add(initializeTabInfoByIcons(item,
                            textSize, itemHeight));
                } catch (Exception e) {
                }
        }
        // A fifth slot exists only when four bar entries are full. With exactly five functions the
        // fifth gets its own tab and fragment. With seven, tabs 0–3 are shown and a "more" tab
        // lists entries 4, 5 and 6. With five or fewer functions, no "more" tab is added.
        if (list_Functions_TabBar.size() == 4) {
            if (list_Functions.size() == 5) {
                DLFunctionInfoEntity item = list_Functions.get(list_Functions.size() - 1);
                tabInfoList.add(initializeTabInfoByIcons(item,
                        textSize, itemHeight));
                DLConfigFunctionUtil.getFunctionEvent(event, item);
            } else if (list_Functions.size() > 5) {
                if (mMoreFunctionInfoEntity == null) {
                    // When the database had no "more" entry, one is made up here, borrowing its
                    // title colours from the first bar entry.
                    mMoreFunctionInfoEntity = new DLFunctionInfoEntity();
                    mMoreFunctionInfoEntity.setFunctionid("more");
                    mMoreFunctionInfoEntity.setFunctionname("更多");
                    mMoreFunctionInfoEntity.setTitlecolornormal(list_Functions_TabBar.get(0).getTitlecolornormal());
                    mMoreFunctionInfoEntity.setTitlecolorselected(list_Functions_TabBar.get(0).getTitlecolorselected());
                }
                tabInfoList.add(initializeTabInfoByIcons(mMoreFunctionInfoEntity, textSize, itemHeight));

                Fragment moreItem = new MoreMainFragment();
                ((MoreMainFragment) moreItem).setFunctions(list_Functions.subList(4, list_Functions.size()));
                list_Fragments.add(moreItem);
            }
        }
        // Drawable size and selector type are set before setItemInfoList, and the radio group is
        // read only after the items exist.
        mTabBottom.setTypeDrawableSIZE(DLMainTabBase.TYPE_DRAWABLE_SIZE.CUSTOM);
        mTabBottom.setTypeSelector(DLMainTabBase.TYPE_SELECTOR.DRAWABLE_TOP_RES);
        mTabBottom.setItemInfoList(tabInfoList);
        rgs = mTabBottom.getRadioGroup();

        // The unread badge goes only on the tab recorded for the message entry; without one, no
        // badge is added.
        if (mNumberMsgIndex != -1)
            mTabBottom.setNewsNumberOnTabItem(mNumberMsgIndex, 0xFFFFFFFE, 0xFFFFFFFE, CommUtil.getNewsMsgLayout());

    }

    private DLMainTabBase.MainTabInfo initializeTabInfoByIcons(DLFunctionInfoEntity item,
                                                 int textSize, int iconSize) {
        // The entity's icons and backgrounds are resolved in one step; tabs for the normal and
        // selected states use separate drawables.
        ModuleButtonDrawable iconDrawable = ModuleButtonDrawableUtil
                .createModuleButtonDrawable(context, item);

        // Stored colours get a "#" prefix, e.g. FF3366 becomes #FF3366.
        DLMainTabBase.MainTabInfo tabInfo = obtainMainTabInfo(iconDrawable.getNormalIcon(),
                iconDrawable.getSelectedIcon(), iconDrawable.getNormalBackground(),
                iconDrawable.getSelectedBackground(), item.getFunctionname(),
                "#" + item.getTitlecolornormal(),
                "#" + item.getTitlecolorselected(),
                textSize);

        // Icons are square: both sides use the size passed in, which initTabItems computes from 30
        // dp.
        tabInfo.setDrawabletop_h(iconSize);
        tabInfo.setDrawabletop_w(iconSize);

        return tabInfo;
    }

    public DLMainTabBase.MainTabInfo obtainMainTabInfo(Drawable dNormal,
                                         Drawable dSelected, Drawable backgroundForNormal,
                                         Drawable backgroundForSelected, String txt,
                                         String textColorNormal, String textColorSelected,
                                         int textSize) {
        // The constructor takes the selected drawable before the normal one, which is the reverse
        // of this method's parameter order; swapping them would invert the tab states.
        DLMainTabBase.MainTabInfo tabItem = new DLMainTabBase.MainTabInfo(txt, textColorNormal,
                textColorSelected, dSelected, dNormal, textSize);
        tabItem.setDrawableForNormal(backgroundForNormal);
        tabItem.setDrawableForSelected(backgroundForSelected);
        return tabItem;
    }

    @Override
    public void onDestroy() {
        // mTabBottom is null if the views were never initialized, e.g. after a restore, so the
        // badge is only removed when the bar exists, from the messages tab it was put on.
        if (mTabBottom != null && mNumberMsgIndex != -1)
            mTabBottom.removeNewsNumberOnTabItem(mNumberMsgIndex,
                    CommUtil.getNewsMsgLayout());
        super.onDestroy();
    }

    public OnEvent getOnEvent() {
        return onEvent;
    }

    public void setOnEvent(OnEvent onEvent) {
        this.onEvent = onEvent;
    }

    /**
     * Each handler appends the fragment for one kind of function as getFunctionEvent dispatches
     * it; the order of calls sets the fragment order.
     */
    private class CallBackFunctionEvent_Local implements
            DLConfigFunctionUtil.CallBackFunctionEvent {
        @Override
        public void OnMainMessage(DLFunctionInfoEntity entity) {
            // The message fragment shows its setup button, and a click on it asks the OnEvent
            // listener, when one is set, to show the menu.
            NotificationFragmentImEvents fragment = new NotificationFragmentImEvents();
            fragment.setOnEventOthers(new NotificationFragmentBase.OnEventOthers() {

                @Override
                public void OnSetupOnclick(View v) {
                    if (getOnEvent() != null)
                        getOnEvent().OnShowMenu(true);
                }

                @Override
                public void OnInitializeButtonSetup(ImageButton button) {
                    button.setVisibility(View.VISIBLE);
                }
            });
            list_Fragments.add(fragment);
        }

        @Override
        public void OnOfficialManagement(DLFunctionInfoEntity entity) {
            // It has no built-in icon: its tab is built, and so takes a place, only with an icon of its own.
            if (ModuleButtonDrawableUtil.createModuleButtonDrawable(context, entity).getNormalIcon() != null)
                list_Fragments.add(new Fragment());
        }

        @Override
        public void OnOnlineCommunication(DLFunctionInfoEntity entity) {
            // Online communication opens the IM user tabs.
            list_Fragments.add(new ImUsersTabFragment());
        }

        @Override
        public void OnOfficialReceived(DLFunctionInfoEntity entity) {
            list_Fragments.add(new OfficialReceivedFragment());
        }

        @Override
        public void OnOfficialSend(DLFunctionInfoEntity entity) {
            list_Fragments.add(new OfficialSendFragment());
        }

        @Override
        public void OnProcessApply(DLFunctionInfoEntity entity) {
            list_Fragments.add(new FlowApplyTabFragment());
        }

        @Override
        public void OnBusinessProcess(DLFunctionInfoEntity entity) {
            list_Fragments.add(new TransactionFragment());
        }

        @Override
        public void OnContacts(DLFunctionInfoEntity entity) {
            list_Fragments.add(new ContactFragment());
        }

        @Override
        public void OnMobileSMS(DLFunctionInfoEntity entity) {
            list_Fragments.add(new SmsFragment());
        }

        @Override
        public void OnBusinessSystem(DLFunctionInfoEntity entity) {
            Fragment fragment = new WebBrowserFragment();
            Bundle args = new Bundle();
            // The business system tab loads a fixed server address with a fixed title, regardless
            // of the entity's own settings.
            args.putString("url", CommUtil.getServerUrl(ServerUrl.Business.getMainURLNotSession()));
            args.putString("title", "业务系统");
            fragment.setArguments(args);
            list_Fragments.add(fragment);
        }

        @Override
        public void OnPersonalDaily(DLFunctionInfoEntity entity) {
            list_Fragments.add(new SchedCalendarFragment());
        }

        @Override
        public void OnWorkManagement(DLFunctionInfoEntity entity) {
            list_Fragments.add(new WorkflowFragment());
        }

        @Override
        public void OnNoticeInfo(DLFunctionInfoEntity entity) {
            list_Fragments.add(new DeclarationFragment());
        }

        @Override
        public void onWebContentModel(DLFunctionInfoEntity entity) {
            // Absolute http or https addresses are used as given; any other address is passed to
            // CommUtil.getServerUrl, which resolves it against the server.
            Fragment fragment = new WebBrowserFragment();
            Bundle args = new Bundle();
            String strURL = DLConfigFunctionUtil
                    .getFunctionURLFromEntity(entity);
            if (strURL.startsWith("http://") || strURL.startsWith("https://")) {
                // 启用第三方业务系统,不自动追加参数
                if (strURL.contains("?")) {
                }
            } else {
                strURL = CommUtil.getServerUrl(strURL);
            }
            args.putString("url", strURL);
            // The page title is the entity's function name.
            args.putString("title",
                    entity.getFunctionname());
            fragment.setArguments(args);
            list_Fragments.add(fragment);
        }

        @Override
        public void onMailBox(DLFunctionInfoEntity entity) {
            list_Fragments.add(new MailHomeFragment());
        }

        @Override
        public void onAppContentModel(DLFunctionInfoEntity entity) {
            // Each path adds exactly one fragment; a blank Fragment is used when the advanced
            // configuration is missing, cannot be parsed or is not recognised.
            if (entity.getAdvanceconfig() == null) {
                list_Fragments.add(new Fragment());
                return;
            }
            String[] params = DLConfigFunctionUtil
                    .getFunctionAdvanceParametersFromEntity(entity);
            if (params == null) {
                list_Fragments.add(new Fragment());
                return;
            }
            try {
                // Only a first parameter whose text after the first ":" is "lcyy" opens a flow
                // apply tab; a parameter without ":" throws, is caught, and falls through to the
                // blank fragment.
                if (params[0].split(":")[1].equals("lcyy")) {

                    Fragment f = new FlowApplyTabFragment();
                    // The remaining parameters supply the flow id, title and subflow; see
                    // flowApplyArguments.
                    FlowApplyArguments flowApplyArguments = flowApplyArguments(params);
                    ((FlowApplyTabFragment) f).setArgs(flowApplyArguments);
                    list_Fragments.add(f);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            list_Fragments.add(new Fragment());
        }
    }

    /** The flow of a flow application's parameters "name=value" after the first (subflow "0" unless given). */
    public static FlowApplyArguments flowApplyArguments(String[] params) {
        // Example: {"type:x", "flowid=12", "title=Leave"} gives flowId "12", title "Leave",
        // subflow "0". Entries are matched by substring in the order flowid, title, subflow, and
        // each takes the text after its first "=".
        String flowId = null, title = null, subFlow = "0";
        for (int i = 1; i < params.length; i++) {
            if (params[i].contains("flowid"))
                flowId = params[i].split("=")[1];
            else if (params[i].contains("title"))
                title = params[i].split("=")[1];
            else if (params[i].contains("subflow"))
                subFlow = params[i].split("=")[1];
        }
        return new FlowApplyArguments(flowId, title, subFlow, false);
    }

    private Toast toast_Login = null;

    /**
     * Result 0 rebuilds the adapter over the current fragment list and cancels the login toast if
     * one exists; any other result shows the relogin dialog.
     */
    private class MyLoginTreadCallBack implements DLLoginUtil.DLLoginThreadCallBack {
        @Override
        public void connectResult(Integer result) {
            switch (result) {
                case 0:
                    initViewFragments();

                    if (toast_Login != null)
                        toast_Login.cancel();
                    break;
                default:
                    operationReLogin();
                    break;
            }
        }
    }
}
