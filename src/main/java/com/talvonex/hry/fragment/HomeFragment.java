/*
 * Builds the home screen: a pull-to-refresh RecyclerView whose header row holds a banner carousel,
 * a paged icon grid, an advert image and four promo tiles, above a goods list filtered by a
 * horizontal row of category radio buttons. initView calls getData, which posts five requests
 * through MQuery with this fragment as listener. onAccessComplete sorts each JSON reply by its
 * flag string and fills the matching views. The category reply builds the radio buttons once and
 * triggers the first goods request. The scroll listener then pages further goods using the shared
 * page and add_id fields. A version check on start may open an update popup.
 */
package com.talvonex.hry.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.talvonex.hry.R;
import com.talvonex.hry.adapter.HomeGridAdapter;
import com.talvonex.hry.adapter.HomeRecyAdapter;
import com.talvonex.hry.adapter.HomeViewPagerAdapter;
import com.talvonex.hry.adapter.HotBrandGridAdapter;
import com.talvonex.hry.adapter.UpdateAdapter;
import com.talvonex.hry.dao.BaseFragment;
import com.talvonex.hry.enty.Banner;
import com.talvonex.hry.enty.HighReturnGrid;
import com.talvonex.hry.enty.HomeGoods;
import com.talvonex.hry.enty.HomeGrid;
import com.talvonex.hry.enty.LocalImageHolderView;
import com.talvonex.hry.enty.Update;
import com.talvonex.hry.network.MQuery;
import com.talvonex.hry.network.NetAccess;
import com.talvonex.hry.network.NetResult;
import com.talvonex.hry.ui.MessageActivity;
import com.talvonex.hry.ui.MipcaCaptureActivity;
import com.talvonex.hry.ui.SearchActivity;
import com.talvonex.hry.ui.WebActivity;
import com.talvonex.hry.ui.newbrand.BrandNewActivity;
import com.talvonex.hry.utils.ActivityJump;
import com.talvonex.hry.utils.DensityUtil;
import com.talvonex.hry.utils.L;
import com.talvonex.hry.utils.SPUtils;
import com.talvonex.hry.utils.ScreenUtil;
import com.talvonex.hry.utils.Sign;
import com.talvonex.hry.utils.SystemTime;
import com.talvonex.hry.utils.Token;
import com.talvonex.hry.widget.HomeDownTimerView;
import com.talvonex.hry.widget.PopupWindowUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener, as the network listener for every request and as the banner item
 * listener, so all three callbacks share the fields below.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, NetAccess.NetAccessListener,
        OnItemClickListener {
    private ConvenientBanner convenientBanner;
    /**
     * Category id of the goods list now shown; addHighReturn pages with it, and the radio group,
     * the popup grid and the category reply each update it.
     */
    private int add_id;
    private TextView top_btn;
    private ArrayList<Banner> banner;

    /**
     * Goods rows shown in the RecyclerView; each high reply replaces the list and each add reply
     * appends to it.
     */
    private List<HomeGoods> list;

    /**
     * Last visible adapter position, saved on every scroll so the idle-state check can tell
     * whether the final row is on screen.
     */
    private int lastVisibleItem;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recyclerView;
    private LinearLayout scrollLinearLayout;
    private LinearLayout returnLayout;
    /**
     * Bottom edge of scroll_layout inside the header, measured on each global layout; once the
     * list has scrolled past this, the return bar is shown.
     */
    private int layoutTop;
    private View view;
    private View head_view;
    /**
     * Scroll distance in pixels over which the title bar background fades from transparent to
     * opaque.
     */
    private int lHeight = 221;
    PtrClassicFrameLayout mPtrFrame;
    private RadioGroup group;
    private RelativeLayout ry;
    /**
     * Stays null until the category reply first builds the radio buttons; after that it only marks
     * that they exist, so later replies skip rebuilding them.
     */
    private RadioButton tempButton;
    private ImageView home_adv;
    /**
     * Number of categories in the latest category reply; loops over the radio group children stop
     * here.
     */
    private int radio_size;
    private MQuery mq;
    private MQuery aq;
    private TextView u_title;
    private Button cancel, ok;
    private UpdateAdapter u_adapter;
    private ListView update_list;
    private List<Update> u_list;
    private RelativeLayout home_title;
    private String home_adv_url, home_adv_webType;
    private View pop_main;
    /**
     * Set when the user picks a radio button, so the next high reply scrolls the list to the first
     * goods row; that reply clears it.
     */
    private boolean isCheck;
    private PopupWindowUtils popupWindowUtils;
    private String time;
    private HorizontalScrollView hScrollView;
    private LinearLayout mLlDot; // 底部小点图片
    private ViewPager mPager; // 页卡内容
    private LayoutInflater inflater;
    private LinearLayout ll_today_rob, ll_today_new, ll_foot, ll_brand_to; // 限时抢购
    private List<HomeGrid> grid_list;
    private HomeGridAdapter grid_adapter;
    private List<View> mPagerList;
    private int pageCount;
    /**
     * Icons per grid page; pageCount is the icon count divided by this, rounded up.
     */
    private int pageSize = 10;
    /**
     * Index of the page whose dot is highlighted, kept so onPageSelected can restore the previous
     * dot.
     */
    private int curIndex = 0;
    private HomeRecyAdapter adapter;
    private HomeDownTimerView homeDownTimerView;
    /**
     * False for the first load; pull-to-refresh sets it true and this code never resets it, so
     * later requests take the refresh branch of each getter.
     */
    private boolean is_refresh = false;
    /**
     * Installed versionCode, read in initView and sent to the version check.
     */
    private int version;

    @Override
    public View createView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // The header is inflated without being attached and is later handed to the goods adapter
        // as its header row, so its views are looked up through head_view, not view.
        head_view = inflater.inflate(R.layout.home_header, container, false);
        return view;
    }

    @Override
    public void initData() {
        // mq works on the fragment layout and also issues every request; aq binds views inside the
        // header.
        mq = new MQuery(view);

        aq = new MQuery(head_view);
        mq.id(R.id.message_icon).clicked(this);
        mq.id(R.id.search_ly).clicked(this);
        String search_tv = SPUtils.getPrefString(getActivity(), "app_seach_str", "");
        // A stored search hint replaces the built-in placeholder; an empty or missing preference
        // falls back to the placeholder.
        if (!search_tv.equals("")) {
            mq.id(R.id.high_fy_search).text(search_tv);
        } else {
            mq.id(R.id.high_fy_search).text("搜淘宝/天猫宝贝，最高返80%");
        }
        L.v("search_tv", search_tv);
        //今日抢购
        ll_today_rob = (LinearLayout) head_view.findViewById(R.id.ll_today_rob);
        //为你上新
        ll_today_new = (LinearLayout) head_view.findViewById(R.id.ll_today_new);
        // 淘宝提货
        ll_foot = (LinearLayout) head_view.findViewById(R.id.ll_foot);
        // 品牌返到家
        ll_brand_to = (LinearLayout) head_view.findViewById(R.id.ll_brand_to);
        // All four tiles route to onClick, where only ll_brand_to has a case; the promo reply
        // later attaches its own handlers through aq.
        ll_today_rob.setOnClickListener(this);
        ll_today_new.setOnClickListener(this);
        ll_foot.setOnClickListener(this);
        ll_brand_to.setOnClickListener(this);
        convenientBanner = (ConvenientBanner) head_view.findViewById(R.id.banner);
        //轮播图片大小设置
        ViewGroup.LayoutParams layoutParams = convenientBanner.getLayoutParams();
        // The banner takes the full screen width and 0.52 of it as height, truncated: 1080 px wide
        // gives 561 px high.
        layoutParams.width = ScreenUtil.getScreenWidth(getActivity());
        layoutParams.height = (int) (layoutParams.width * 0.52);
        convenientBanner.setLayoutParams(layoutParams);
        // Auto-turns every 5000 ms; the pages themselves are set later by the banner reply.
        convenientBanner.startTurning(5000);
        top_btn = (TextView) view.findViewById(R.id.top_btn);
        top_btn.setOnClickListener(this);
        home_title = (RelativeLayout) view.findViewById(R.id.pop_main);
        // The title bar starts fully transparent; mutate gives this view its own drawable state,
        // so the alpha change does not affect other users of the same background.
        home_title.getBackground().mutate().setAlpha(0);
        scrollLinearLayout = (LinearLayout) head_view.findViewById(R.id.scroll_layout);
        returnLayout = (LinearLayout) view.findViewById(R.id.return_title);
        mq.id(R.id.scan_img).clicked(this);
        mq.id(R.id.change_item).clicked(this);
        list = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        pop_main = view.findViewById(R.id.pop_main);
        hScrollView = (HorizontalScrollView) view.findViewById(R.id.h_scrollview);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_grid_view_frame);

        home_adv = (ImageView) head_view.findViewById(R.id.home_adv);
        // 倒计时
        homeDownTimerView = (HomeDownTimerView) head_view.findViewById(R.id.rob_red_time);

        // Must run after mPtrFrame and home_title are looked up, because its handlers use both.
        initPullToRefresh();

        group = (RadioGroup) view.findViewById(R.id.hot_radio);

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Walks radio_size children and skips any that are not radio buttons. The checked
                // one is enlarged, turned red, recorded in add_id and has its goods requested; the
                // others go back to 14 sp in the title colour.
                for (int i = 0; i < radio_size; i++) {
                    if (group.getChildAt(i) instanceof RadioButton) {
                        RadioButton re = (RadioButton) group.getChildAt(i);
                        if (re.getId() == checkedId) {
                            re.setTextSize(16);
                            re.setTextColor(getActivity().getResources().getColor(R.color.red));
                            isCheck = true;
                            getHighReturn(re.getId());
                            add_id = re.getId();
                        } else {
                            re.setTextSize(14);
                            re.setTextColor(getActivity().getResources().getColor(R.color.title_color));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initView() {
        // Starts the five header requests; the goods list itself loads only after the category
        // reply arrives.
        getData();
        // list is already created in initData, so this always runs, but on the first load the
        // adapter field is still unset until the first high reply builds one.
        if (list != null) {
            recyclerView.setAdapter(adapter);
        }
        ViewTreeObserver vto = scrollLinearLayout.getViewTreeObserver();
        // The listener stays registered, so layoutTop follows every layout pass of the header.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutTop = scrollLinearLayout.getBottom();
            }
        });

        // The app's own versionCode feeds the update check; a lookup failure is only printed.
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = packInfo.versionCode;
        version("" + version);

    }

    private void initPullToRefresh() {
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //刷新操作
                //加载数据
                is_refresh = true;
                // Marks the refresh so the getters drop showDialog(false), then reloads the
                // header. The goods reload comes through the category reply, and its high reply
                // calls refreshComplete.
                getData();

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh starts only when the content cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });


        mPtrFrame.addPtrUIHandler(new PtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
                // The title bar is hidden while the pull header is about to show and is restored
                // once the frame resets.
                home_title.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
                home_title.setVisibility(View.GONE);
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {

            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {

            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
            }
        });
    }

    /**
     * Estimates the list's scroll offset from the first visible child as its row index times its
     * own height, minus its top. With first position 2, height 300 and top −50 the result is 650.
     * Returns 0 before any child is laid out.
     */
    public int getScrollY() {
        int height = 0;

        View c = recyclerView.getChildAt(0);
        if (c != null) {
            int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
            int top = c.getTop();

            height = -top + firstVisiblePosition * c.getHeight();
        }
        return height;
    }

    /**
     * Attached by the high reply; drives the title fade, the return bar, the back-to-top button
     * and paging at the bottom.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            boolean isSignificantDelta = Math.abs(dy) > 0;
            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            if (getScrollY() < lHeight) {
                // The fraction of lHeight scrolled is scaled to 0–255: 110 px gives 110/221×255,
                // truncated to 126.
                int progress = (int) (new Float(getScrollY())
                        / new Float(lHeight) * 255);
                home_title.getBackground().mutate().setAlpha(progress);
            } else {

                home_title.getBackground().mutate().setAlpha(255);
            }
            // The return bar shows once the list has scrolled past the header's bottom or the
            // header row is off screen. In that state, scrolling down hides the top button and
            // scrolling up shows it.
            if (getScrollY() > layoutTop
                    || linearLayoutManager.findFirstVisibleItemPosition() > 0) {
                returnLayout.setVisibility(View.VISIBLE);
                if (isSignificantDelta) {
                    if (dy > 0) {
                        top_btn.setVisibility(View.GONE);
                    } else {
                        top_btn.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                top_btn.setVisibility(View.GONE);
                returnLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Paging fires only when scrolling settles with the last adapter row visible and the
            // footer still enabled; a page of fewer than 20 items turns the footer off.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == adapter.getItemCount()) {
                if (adapter.isShowFooter()) {
                    addHighReturn(add_id);
                }
            }
        }
    };

    /**
     * The header requests are sent in this order, but their replies can arrive in any order, since
     * each is handled by its flag.
     */
    private void getData() {
        getBanner();
        getHomeGrid();
        getTitle();
        getHomePic();
        getHomeTuWen();
    }

    private void getBanner() {
        HashMap<String, String> map = new HashMap<>();
        // Only the first load passes showDialog(false); refresh requests leave the dialog at
        // MQuery's default. The icon, category and goods getters follow the same pattern.
        if (!is_refresh) {
            mq.request().setSignedParams(map).setFlag("banner").showDialog(false).byPost("http://www.api-host.example/?act=api&ctrl=getSlides", this);
        } else {
            mq.request().setSignedParams(map).setFlag("banner").byPost("http://www.api-host.example/?act=api&ctrl=getSlides", this);
        }
    }

    private void getHomeGrid() {
        HashMap<String, String> map = new HashMap<>();
        if (!is_refresh) {
            mq.request().setSignedParams(map).setFlag("home_grid").showDialog(false).byPost("http://www.api-host.example/?act=api&ctrl=getIcon", this);
        } else {
            mq.request().setSignedParams(map).setFlag("home_grid").byPost("http://www.api-host.example/?act=api&ctrl=getIcon", this);
        }
    }

    /**
     * Its reply builds the category radio buttons and starts the goods request.
     */
    private void getTitle() {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "3");
        if (!is_refresh) {
            //页面刚刚进入时
            mq.request().setSignedParams(map).setFlag("title").showDialog(false).byPost("http://www.api-host.example/?act=api&ctrl=getCates", this);
        } else {
            //下拉刷新后
            mq.request().setSignedParams(map).setFlag("title").byPost("http://www.api-host.example/?act=api&ctrl=getCates", this);
        }
    }

    /**
     * Sent the same way on first load and on refresh, with no showDialog call; getHomeTuWen does
     * likewise.
     */
    private void getHomePic() {
        HashMap<String, String> map = new HashMap<>();
        mq.request().setSignedParams(map).setFlag("home_pic").byPost("http://www.api-host.example/?act=api&ctrl=getpic", this);
    }

    private void getHomeTuWen() {
        HashMap<String, String> map = new HashMap<>();
        mq.request().setSignedParams(map).setFlag("home_tuwen").byPost("http://www.api-host.example/?act=api&ctrl=gettuwen", this);
    }

    /**
     * Page number of the goods list: getHighReturn resets it to 1, and each addHighReturn adds 1
     * before requesting.
     */
    private int page;

    /**
     * Loads page 1 of 20 goods for category id, with the user token attached; its reply replaces
     * the whole list.
     */
    private void getHighReturn(int id) {
        page = 1;
        HashMap<String, String> map = new HashMap<>();
        map.put("sort", "1");
        map.put("is_index", "1");
        map.put("p", page + "");
        map.put("num", "20");
        map.put("cid", id + "");
        map.put("token", Token.getToken(getActivity()));
        if (!is_refresh) {
            mq.request().setSignedParams(map).setFlag("high").showDialog(false).byPost("http://www.api-host.example/?act=api&ctrl=getgoods", this);
        } else {
            mq.request().setSignedParams(map).setFlag("high").byPost("http://www.api-host.example/?act=api&ctrl=getgoods", this);
        }

    }

    /**
     * Requests the next page of the same query, without the token, and its reply is appended.
     * After a fresh load, the first call asks for p=2.
     */
    private void addHighReturn(int id) {
        page = page + 1;
        HashMap<String, String> map = new HashMap<>();
        map.put("sort", "1");
        map.put("is_index", "1");
        map.put("p", page + "");
        map.put("num", "20");
        map.put("cid", id + "");
        mq.request().setSignedParams(map).setFlag("add").byPost("http://www.api-host.example/?act=api&ctrl=getgoods", this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_item:
                showPop();
                break;
            case R.id.top_btn:
                // Jumps straight back to adapter position 0, the header row.
                recyclerView.scrollToPosition(0);

                break;
            case R.id.scan_img:
                startActivity(new Intent(getActivity(), MipcaCaptureActivity.class));
                break;
            case R.id.message_icon:
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            case R.id.search_ly:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // SearchActivity opens with an empty title and cid and with the fixed temp and
                // type extras.
                intent.putExtra("temp", "0");
                intent.putExtra("title", "");
                intent.putExtra("type", "2");
                intent.putExtra("cid", "");
                startActivity(intent);
                break;
            case R.id.ll_brand_to:
                getActivity().startActivity(new Intent(getActivity(), BrandNewActivity.class));
                break;
            // ll_today_rob, ll_today_new and ll_foot land here and do nothing.
            default:
                break;
        }

    }

    /**
     * Sizes the icon area by icon count and builds one GridView page per pageSize icons. One to
     * five icons give 80 dp, six to ten give 160 dp, more give 170 dp, and none hides the area.
     * Each HomeGridAdapter gets the whole list plus its page index, so 23 icons make ceil(2.3) = 3
     * pages.
     */
    private void initViewPager() {
        ry = (RelativeLayout) head_view.findViewById(R.id.ry);
        if (grid_list.size() > 5 && grid_list.size() <= 10) {
            ViewGroup.LayoutParams layoutParams = ry.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = DensityUtil.dip2px(getActivity(), 160);
            ry.setVisibility(View.VISIBLE);
        } else if (grid_list.size() > 10) {
            ViewGroup.LayoutParams layoutParams = ry.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = DensityUtil.dip2px(getActivity(), 170);
            ry.setVisibility(View.VISIBLE);
        } else if (grid_list.size() <= 0) {
            ry.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = ry.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = DensityUtil.dip2px(getActivity(), 80);
            ry.setVisibility(View.VISIBLE);
        }
        mPager = (ViewPager) head_view.findViewById(R.id.viewpager);
        mLlDot = (LinearLayout) head_view.findViewById(R.id.ll_dot);
        // 初始化每页展示的view
        inflater = LayoutInflater.from(getActivity());
        pageCount = (int) Math.ceil(grid_list.size() * 1.0 / pageSize);
        mPagerList = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            // 每个页面都是inflate出一个新实例
            GridView gridView = (GridView) inflater.inflate(
                    R.layout.header_home_grid, mPager, false);
            grid_adapter = new HomeGridAdapter(grid_list, getActivity(), i, pageSize);
            gridView.setAdapter(grid_adapter);
            grid_adapter.notifyDataSetChanged();
            mPagerList.add(gridView);
        }
        mPager.setAdapter(new HomeViewPagerAdapter(mPagerList));

        setOvalLayout();
    }

    /**
     * 设置底部小点
     */
    public void setOvalLayout() {
        // Old dots are cleared so a repeated icon reply does not stack a second set. One dot is
        // added per page, and the row is hidden when there is a single page.
        mLlDot.removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            mLlDot.addView(inflater.inflate(R.layout.layout_dot, null));
        }
        if (pageCount == 1) {
            mLlDot.setVisibility(View.GONE);
        }
        // 默认显示第一页
        if (pageCount > 0) {
            mLlDot.getChildAt(0).findViewById(R.id.v_dot)
                    .setBackgroundResource(R.drawable.page_indicator_unfocused);
        }
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 取消圆点选中
                mLlDot.getChildAt(curIndex)
                        .findViewById(R.id.v_dot)
                        .setBackgroundResource(
                                R.drawable.page_indicator_focused);
                // 圆点选中
                mLlDot.getChildAt(position)
                        .findViewById(R.id.v_dot)
                        .setBackgroundResource(
                                R.drawable.page_indicator_unfocused);
                curIndex = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    /**
     * Every reply comes here. The body is parsed as JSON once, then each branch checks its flag;
     * all but high and update also check NetResult.isSuccess first. Any exception, such as a
     * missing field or an unparsable number, is printed and ends handling of that reply.
     */
    @Override
    public void onAccessComplete(boolean success, String result, VolleyError error,
                                 String flag) {
        try {
            JSONObject json = JSONObject.parseObject(result);
            if (flag.equals("banner") && NetResult.isSuccess(getActivity(), success, result, error)) {
                JSONArray jsarr = json.getJSONArray("data");
                // Banner objects are kept for their click URLs, while img_list, in the same order,
                // feeds the carousel; carousel position n therefore maps to banner.get(n) in
                // onItemClick.
                banner = (ArrayList<Banner>) JSON.parseArray(jsarr.toJSONString(), Banner.class);

                ArrayList<String> img_list = new ArrayList<>();
                for (int i = 0; i < jsarr.size(); i++) {
                    JSONObject data = jsarr.getJSONObject(i);
                    img_list.add(data.getString("img"));
                }
                convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
                    @Override
                    public LocalImageHolderView createHolder() {
                        return new LocalImageHolderView();
                    }
                }, img_list)
                        //设置指示器图片
                        .setPageIndicator(new int[]{R.drawable.page_indicator_focused, R.drawable.page_indicator_unfocused})
                        .setOnItemClickListener(this);
            }
            if (flag.equals("home_grid") && NetResult.isSuccess(getActivity(), success, result, error)) {

                // Each icon reply rebuilds the pager from the new list.
                grid_list = JSON.parseArray(json.getJSONArray("data").toJSONString(), HomeGrid.class);
                initViewPager();
            } // home_pic
            if (flag.equals("home_pic") && NetResult.isSuccess(getActivity(), success, result, error)) {
                JSONArray jsarr = json.getJSONArray("data");

                // Only the first element of the advert array is used.
                JSONObject object = jsarr.getJSONObject(0);
                home_adv_url = object.getString("url");
                home_adv_webType = object.getString("webType");

                // Padding of 10 px top and bottom is applied before the image loads, and the view
                // is hidden when img is empty.
                home_adv.setPadding(0, 10, 0, 10);
                aq.id(R.id.home_adv).image(object.getString("img"));

                if (object.getString("img").equals("")) {
                    home_adv.setVisibility(View.GONE);
                } else {
                    home_adv.setVisibility(View.VISIBLE);
                }
                // The listener reads home_adv_url only when tapped, so the URL from the latest
                // reply is the one opened.
                home_adv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("url", home_adv_url);
                        startActivity(intent);
                    }
                });
            }
            if (flag.equals("home_tuwen") && NetResult.isSuccess(getActivity(), success, result, error)) {
                JSONArray jsarr = json.getJSONArray("data");

                // Elements 0 to 3 fill the four promo tiles by index. Extra elements are ignored,
                // and missing ones leave their tiles as they were.
                for (int i = 0; i < jsarr.size(); i++) {
                    final JSONObject j = jsarr.getJSONObject(i);
                    if (i == 0) {

                        aq.id(R.id.today_rob_logo_img).image(j.getString("image"));
                        aq.id(R.id.today_rob_title).text(j.getString("title"));
                        aq.id(R.id.today_rob_goods_img).image(j.getString("image2"));
                        time = j.getString("activity_time");

                        // activity_time and SystemTime.getTime() are parsed as integers and
                        // subtracted; the split below treats the difference as seconds.
                        int end_time = Integer.parseInt(time) - Integer.parseInt(SystemTime.getTime());
                        if (end_time <= 0) {
                            homeDownTimerView.setTime(0, 0, 0);
                            homeDownTimerView.start();
                        } else {
                            // 3725 s gives 1 h, 2 min, 5 s; an end time now or in the past starts
                            // the timer at zero.
                            int h = end_time / 60 / 60;
                            int m = (end_time / 60) % 60;
                            int s = end_time % 60;
                            homeDownTimerView.setTime(h, m, s);
                            homeDownTimerView.start();
                        }
                        // Each tile's click opens its target through ActivityJump with the item's
                        // UIIdentifier, a description (empty for this first tile) and url. j is
                        // final so the listener can read it at tap time.
                        final String ui_identifier = j.getString("UIIdentifier");
                        aq.id(R.id.ll_today_rob).clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityJump.getUIIdentifier(getActivity(), ui_identifier, "", j.getString("url"));

                            }
                        });
                    }
                    if (i == 1) {
                        aq.id(R.id.today_new_logo_img).image(j.getString("image"));
                        aq.id(R.id.today_new_title).text(j.getString("title"));
                        aq.id(R.id.today_new_goods_img).image(j.getString("image2"));
                        aq.id(R.id.today_new_num).text("+" + j.getString("new_num"));
                        final String ui_identifier = j.getString("UIIdentifier");
                        aq.id(R.id.ll_today_new).clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityJump.getUIIdentifier(getActivity(), ui_identifier, j.getString("description"), j.getString("url"));

                            }
                        });
                    }
                    if (i == 2) {
                        aq.id(R.id.foot_logo_img).image(j.getString("image"));
                        aq.id(R.id.foot_title).text(j.getString("title"));
                        aq.id(R.id.foot_goods_img).image(j.getString("image2"));
                        final String ui_identifier = j.getString("UIIdentifier");
                        aq.id(R.id.ll_foot).clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityJump.getUIIdentifier(getActivity(), ui_identifier, j.getString("description"), j.getString("url"));

                            }
                        });
                    }
                    if (i == 3) {
                        aq.id(R.id.brand_logo_img).image(j.getString("image"));
                        aq.id(R.id.brand_title).text(j.getString("title"));
                        aq.id(R.id.brand_goods_img).image(j.getString("image2"));

                        final String ui_identifier = j.getString("UIIdentifier");
                        aq.id(R.id.ll_brand_to).clicked(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityJump.getUIIdentifier(getActivity(), ui_identifier, j.getString("description"), j.getString("url"));

                            }
                        });
                    }

                }
            }
            if (flag.equals("title") && NetResult.isSuccess(getActivity(), success, result, error)) {
                JSONArray jsarr = json.getJSONArray("data");
                // radio_size follows every reply, but buttons are built only while tempButton is
                // null.
                radio_size = jsarr.size();
                if (tempButton == null) {
                    // Each category becomes a radio button with no button drawable, 25 px side
                    // padding and its server id as view id. The first one is pre-styled as
                    // selected and checked.
                    for (int i = 0; i < jsarr.size(); i++) {
                        JSONObject value = jsarr.getJSONObject(i);
                        tempButton = new RadioButton(getActivity());
                        tempButton.setButtonDrawable(android.R.color.transparent);
                        tempButton.setPadding(25, 0, 25, 0);
                        tempButton.setText(value.getString("category_name"));
                        tempButton.setTextSize(14);
                        tempButton.setTextColor(getActivity().getResources().getColor(R.color.title_color));

                        if (i == 0) {
                            tempButton.setTextSize(16);
                            tempButton.setTextColor(getActivity().getResources().getColor(R.color.red));
                            tempButton.setChecked(true);
                        }
                        tempButton.setId(value.getInteger("id"));
                        group.addView(tempButton);
                    }
                    // Loads goods for the first category and keeps the same array as the data for
                    // the popup category grid.
                    JSONObject v = jsarr.getJSONObject(0);
                    getHighReturn(v.getInteger("id"));
                    add_id = v.getInteger("id");
                    high_list = JSON.parseArray(jsarr.toJSONString(), HighReturnGrid.class);
                    high_adapter = new HotBrandGridAdapter(high_list, getActivity());
                } else {
                    // On later replies, the goods reload for category 0, and whichever button has
                    // id 0 is styled as selected.
                    getHighReturn(0);
                    for (int i = 0; i < radio_size; i++) {

                        RadioButton re = (RadioButton) group.getChildAt(i);
                        if (re.getId() == 0) {
                            re.setTextSize(16);
                            re.setTextColor(getActivity().getResources().getColor(R.color.red));
                            add_id = re.getId();
                        } else {
                            re.setTextSize(14);
                            re.setTextColor(getActivity().getResources().getColor(R.color.title_color));
                        }
                    }
                }


            }
            if (flag.equals("high")) {
                // Ends the pull animation whether or not the reply succeeded.
                mPtrFrame.refreshComplete();
                if (NetResult.isSuccess(getActivity(), success, result, error)) {
                    JSONArray jsarr = json.getJSONArray("data");
                    list = JSON.parseArray(jsarr.toJSONString(), HomeGoods.class);
                    // A new adapter carrying the header row replaces the old one on each reply, so
                    // position 0 is the header and goods start at 1.
                    adapter = new HomeRecyAdapter(getActivity(), list);

                    adapter.setHeaderView(head_view);
                    recyclerView.setAdapter(adapter);
                    // The section title is hidden when the category has no goods.
                    if (jsarr.size() == 0) {
                        mq.id(R.id.ll_high_jx_title).visibility(View.GONE);
                    } else {
                        mq.id(R.id.ll_high_jx_title).visibility(View.VISIBLE);
                    }

                    // Fewer than 20 items means there is no further page, so the footer is
                    // switched off and paging stops.
                    if (jsarr.size() < 20) {
                        adapter.isShowFooter(false);
                    }
                    if (isCheck) {
                        isCheck = false;
                        // After a category change, puts goods position 1 at a 59 px offset from
                        // the top of the list.
                        linearLayoutManager.scrollToPositionWithOffset(1, 59);
                    }
                    // Removing before adding keeps exactly one registration of the scroll listener
                    // across repeated replies.
                    recyclerView.removeOnScrollListener(mOnScrollListener);
                    recyclerView.addOnScrollListener(mOnScrollListener);

                }

            }
            if (flag.equals("add") && NetResult.isSuccess(getActivity(), success, result, error)) {

                JSONArray jsarr = json.getJSONArray("data");
                // Adapter positions are shifted by one for the header, so the first new item lands
                // at list.size()+1, taken before addAll. With 20 goods shown, new ones start at
                // 21.
                int start = list.size() + 1;
                list.addAll(JSON.parseArray(jsarr.toJSONString(), HomeGoods.class));
                // A short page turns the footer off and reports a removal at start before the
                // insertion is reported.
                if (jsarr.size() < 20) {
                    adapter.isShowFooter(false);
                    adapter.notifyItemRemoved(start);
                }

                adapter.notifyItemRangeInserted(start, jsarr.size());

            }
            if (flag.equals("update")) {
                JSONObject data = json.getJSONObject("data");
                // The popup shows when the server flags is_new and its version string differs from
                // the stored my_version, which the dialog's cancel button can set.
                if (data.getString("is_new").equals("1") && !data.getString("version").equals(SPUtils.getPrefString(getActivity(), "my_version", ""))) {
                    u_list = JSON.parseArray(data.getJSONArray("con").toJSONString(), Update.class);
                    u_adapter = new UpdateAdapter(u_list, getActivity());

                    showUpdate(data.getString("url"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private PopupWindow popWindow;
    private GridView high_grid;
    private HotBrandGridAdapter high_adapter;
    private List<HighReturnGrid> high_list;
    private ImageView change_img;

    /**
     * Shows a dropdown under the title bar with the category grid built from the category reply.
     * Picking a category reloads the goods and syncs the radio row to it.
     */
    private void showPop() {
        View pop_view = LayoutInflater.from(getActivity()).inflate(
                R.layout.pop_high_return, null);
        popWindow = new PopupWindow(pop_view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setFocusable(true);
        popWindow.setTouchable(true);
        high_grid = (GridView) pop_view.findViewById(R.id.high_return_popgrid);
        high_grid.setAdapter(high_adapter);
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        // A third of the display width, used as the target x position for the chosen button.
        final int screenHalf = d.getWidth() / 3;
        high_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                popWindow.dismiss();
                getHighReturn(Integer.parseInt(high_list.get(position).getId()));
                for (int i = 0; i < radio_size; i++) {

                    RadioButton re = (RadioButton) group.getChildAt(i);
                    if (re.getId() == Integer.parseInt(high_list.get(position)
                            .getId())) {
                        re.setTextSize(16);
                        re.setTextColor(getActivity().getResources().getColor(R.color.red));

                        // Scrolls the radio row so the chosen button's left edge sits screenHalf
                        // px from the left. With left 900 and scrollX 200 the edge is 700 px on
                        // screen; with screenHalf 360 the row moves 340 px.
                        int scrollX = hScrollView.getScrollX();
                        int left = re.getLeft();
                        int leftScreen = left - scrollX;
                        hScrollView.smoothScrollBy(leftScreen - screenHalf, 0);

                        add_id = re.getId();
                    } else {
                        re.setTextSize(14);
                        re.setTextColor(getActivity().getResources().getColor(R.color.title_color));
                    }
                }

            }
        });
        change_img = (ImageView) pop_view.findViewById(R.id.change_img);
        change_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        popWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
        // 设置弹出窗体的背景
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.showAsDropDown(pop_main);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When the fragment is hidden and its views and activity exist, the goods list reloads for
        // category 0.
        if (hidden) {
            if (view != null && mq != null && getActivity() != null) {
                getHighReturn(0);
            }
            // 不在最前端界面显示

        }
    }

    /**
     * Sends the installed versionCode with a sign computed over the word version followed by the
     * code. It uses setParams here, where the other requests use setSignedParams.
     */
    private void version(String version) {
        HashMap<String, String> map = new HashMap<>();
        map.put("version", version);
        map.put("sign", Sign.getSign("version" + version));

        mq.request().setParams(map).setFlag("update").byPost("http://www.api-host.example/?act=api&ctrl=checkversion", this);
    }

    /**
     * Builds the update dialog around u_adapter, which the update reply sets just before this
     * call.
     */
    private void showUpdate(final String url) {
        View view2 = LayoutInflater.from(getActivity()).inflate(R.layout.pop_update, null);
        up_popPopupWindow = new PopupWindow(view2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        up_popPopupWindow.setFocusable(true);
        LinearLayout update_ly = (LinearLayout) view2.findViewById(R.id.update_ly);
        final CheckBox check = (CheckBox) view2.findViewById(R.id.update_check);
        update_ly.setVisibility(View.VISIBLE);
        cancel = (Button) view2.findViewById(R.id.cancel);
        ok = (Button) view2.findViewById(R.id.ok);
        u_title = (TextView) view2.findViewById(R.id.pop_title);
        update_list = (ListView) view2.findViewById(R.id.update_list);
        u_title.setText("发现新版本，是否立即更新？");
        TextPaint tp = u_title.getPaint();
        tp.setFakeBoldText(true);

        update_list.setAdapter(u_adapter);
        cancel.setText("以后再说");
        ok.setText("马上更新");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                up_popPopupWindow.dismiss();
                if (check.isChecked()) {
                    // Declining with the box checked stores versionCode+1 as my_version; the
                    // update reply compares that string with the server's version.
                    SPUtils.setPrefString(getActivity(), "my_version", (version + 1) + "");
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                up_popPopupWindow.dismiss();
                //跳转web下载
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Hands the download URL to whatever app handles ACTION_VIEW.
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the host window to 70% opacity while the dialog is open; onDismiss restores full
        // opacity.
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);
        up_popPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        up_popPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        // 设置弹出窗体的背景
        up_popPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Centred in the window that holds the pop_like view.
        up_popPopupWindow.showAtLocation((View) view.findViewById(R.id.pop_like), Gravity.CENTER, 0, 0);

    }

    private PopupWindow up_popPopupWindow;


    /**
     * Banner taps open the matching Banner's URL in WebActivity; position indexes the list parsed
     * in the banner reply.
     */
    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("url", banner.get(position).getUrl());
        startActivity(intent);
    }
}
