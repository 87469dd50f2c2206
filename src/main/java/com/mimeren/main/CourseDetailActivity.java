/*
 * Shows one course's detail screen: a header with course facts, a two-page pager (introduction
 * text and lesson arrangement) and bottom sign-up and audition buttons. The course id from the
 * intent drives loadCourseDetail, which fires a can-buy request (skipped for bsaas sessions) and a
 * course-detail request side by side; their results are stored in canBuyInfo and courseDetail,
 * which the click handlers read later. The fromCourseCenter flag picks between a storefront layout
 * (price, stop-buy time, join count, audition and purchase buttons) and an enrolled layout
 * (progress, next lesson, enter class). Sign-up and audition on a course from another platform
 * first call getRegisterOrgInfo; if registration is needed, a registration screen is opened and
 * its RESULT_OK comes back through onActivityResult to finish the action. Reloads come from
 * pull-to-refresh on either page, a CustomEvent of type 2, and a return with REQUEST_REFRESH.
 */
package com.mimeren.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.kk.common.AppConfig;
import com.kk.common.ReportDetail;
import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.AuditionResult;
import com.kk.common.bean.CanBuyInfo;
import com.kk.common.bean.Course;
import com.kk.common.bean.CourseDetail;
import com.kk.common.bean.CourseGroup;
import com.kk.common.bean.Lesson;
import com.kk.common.bean.RegisterOrgInfoBean;
import com.kk.common.bean.back.CenterDetailBack;
import com.kk.common.bean.back.TicketBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.Analytics;
import com.mimeren.R;
import com.mimeren.account.OrganRegisterActivity;
import com.mimeren.account.OrganRegisterPhoneActivity;
import com.mimeren.main.pay.OrderDetailActivity;
import com.mimeren.main.play.PlayActivity;
import com.mimeren.widget.CustomSwipeRefreshLayout;
import com.mimeren.widget.SlidingTabLayout;
import com.mimeren.widget.StickLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.event.CustomEvent;
import app.event.EventPoster;
import app.ui.RoomJoinUtil;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import adapter.ItemViewAdapter;
import adapter.ViewHolder;

import dialog.DialogHost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * Registered with EventPoster in onCreate and unregistered in onDestroy, so onEvent receives
 * CustomEvent posts only between those two calls.
 */
@NBSInstrumented
public class CourseDetailActivity extends BaseTitleActivity {

    /**
     * Intent extra key for the course id; it is read with getLongExtra and a default of 0, so a
     * missing extra makes every request ask for course 0.
     */
    public static final String COURSE_ID = "course_id";
    /**
     * Request codes are chained from 10, giving 10, 11 and 12, so the three stay distinct;
     * onActivityResult switches on them.
     */
    public static final int REQUEST_REFRESH = 10;
    /**
     * Passed through checkOrgThenProceed to the registration screens; a RESULT_OK return triggers
     * requestAudition.
     */
    public static final int REQUEST_JOIN_AUDITION = REQUEST_REFRESH + 1;
    /**
     * Passed through checkOrgThenProceed to the registration screens; a RESULT_OK return triggers
     * openConfirmOrder.
     */
    public static final int REQUEST_SIGN_UP = REQUEST_JOIN_AUDITION + 1;


    private long courseId;
    /**
     * Read once in onCreate and never changed; onCreate, adjustBottomMargin and the detail
     * callback all branch on it.
     */
    private boolean fromCourseCenter; // 是否是 商品 页面过来的
    private StickLayout stickLayout;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView posterImage;
    private IntroPage introPage; // 详情页
    private RecyclerView introRecycler; // 详情列表
    private RecyclerView arrangeRecycler; // 章节安排列表
    private LayoutInflater inflater;
    private CourseDetailAdapter arrangeAdapter;
    /**
     * Points at the list of the selected pager page; canScrollUp asks it whether it can still
     * scroll up, and it is null until a page has been instantiated or selected.
     */
    private RecyclerView currentRecycler; // 当前的列表
    private CustomSwipeRefreshLayout swipeRefresh;
    private TextView courseNameText;
    private TextView createTimeText;     // 有效期
    private TextView timeNameText;  // 课程时间&有效期
    private TextView limitTimeText;
    private View limitTimeLayout;
    private View joinNumLayout;
    private View schoolNameLayout;
    private TextView schoolNameText;
    private TextView joinNumText;
    private TextView gradeText;
    private View gradeLayout;
    private TextView courseTypeIcon;
    private TextView progressText;
    private View progressLayout;
    private View nextInfoLayout;
    private View lessonAuditionView; // 下一节试听
    private TextView lessonNameText;
    private TextView nextLessonTimeText;
    private TextView nextClassStatusText;
    private View enterClassView;
    private View recordLastStudyLayout; // 录播上次学习的内容布局
    private TextView lastContentText; // 录播上次学习的内容
    private TextView lastGoText; // 前往继续观看

    private CategoryAdapter categoryAdapter;
    private RecyclerView categoryRecycler;
    private TextView platformPayText;
    private View payLayout; // 底部购买区域
    private TextView signUpText;
    private View auditionView;
    private View timeView;
    private View auditionLayout; //试听区域
    private View joinAuditionTextLayout;
    private TextView leftJoinAuditionText;
    private TextView joinAuditionText;
    /**
     * Built over stickLayout and handed to arrangeAdapter as its replay listener.
     */
    private DialogHost stickyHelper;
    /**
     * Null until the first detail response that carries courseVo; the sign-up, audition and
     * continue-watching handlers return early while it is null.
     */
    private CourseDetail courseDetail;
    public NBSTraceUnit _nbs_trace;

    /**
     * Stays null when the session is bsaas or the request failed; onSignUpClick then skips the
     * existing-order check.
     */
    private CanBuyInfo canBuyInfo; // 是否可以购买

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing begins before super.onCreate and is closed by activityCreateEndIns at the end of
        // this method, so the whole creation is covered.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Must stay paired with the unregister in onDestroy, or the bus keeps a reference to a
        // destroyed activity.
        EventPoster.register(this);
        setTitle(R.string.kk_course_detail);
        setContentView(R.layout.kk_course_detail_activity);
        inflater = LayoutInflater.from(this);
        Intent intent = getIntent();
        // Default 0 is used when the extra is absent.
        courseId = intent.getLongExtra(COURSE_ID, 0);
        fromCourseCenter = getIntent().getBooleanExtra("key_is_from_course_center", false);

        posterImage = findViewById(R.id.im_poster);

        stickLayout = findViewById(R.id.root);
        tabLayout = findViewById(R.id.tab_layout);
        // Each tab gets half the short screen side, matching the two pages CoursePagerAdapter
        // provides.
        tabLayout.setTabWidth(AppConfig.screenShortSide / 2);
        tabLayout.setTextBold(2);
        viewPager = findViewById(R.id.view_page);
        CoursePagerAdapter pagerAdapter = new CoursePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                // Keeps currentRecycler in step with the visible page so canScrollUp tests the
                // list the user sees; page 0 maps to the introduction list and page 1 to the
                // arrangement list.
                currentRecycler = setWindowContentView(position);
                if (position == 0) {
                    Analytics.trackEvent("course_details");
                } else if (position == 1) {
                    Analytics.trackEvent("course_arrangement");
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Posted so the switch runs after the pager has been attached and laid out; the screen
        // therefore opens on the catalogue page, not the introduction.
        viewPager.post(this::showCatalogueTab);


        // Posted so stickLayout's layout params exist when adjustBottomMargin casts and edits
        // them.
        stickLayout.post(this::adjustBottomMargin);
        // The catalogue title starts with a count of 0 and is replaced by a sized span once the
        // detail arrives.
        tabLayout.setViewPager(viewPager, pagerAdapter.getTitles());
        // Touches that land outside the tabs are handed to stickLayout so dragging over the tab
        // strip still moves the sticky header.
        tabLayout.setTouchOutSideListener(this::forwardTouchEvent);
        // StickLayout consults canScrollUp to decide whether a vertical drag belongs to the list
        // or to the header.
        stickLayout.setRecyclerListener(this::canScrollUp);

        courseNameText = findViewById(R.id.tv_course_name);
        createTimeText = findViewById(R.id.tv_create_time);
        timeNameText = findViewById(R.id.tv_time_name);
        timeView = findViewById(R.id.time_view);
        limitTimeText = findViewById(R.id.tv_limit_time);
        limitTimeLayout = findViewById(R.id.linear_limit_time);
        joinNumLayout = findViewById(R.id.liner_join_num);
        schoolNameLayout = findViewById(R.id.linear_school_name);
        schoolNameText = findViewById(R.id.school_name);
        joinNumText = findViewById(R.id.tv_join_num);
        gradeText = findViewById(R.id.tv_grade);
        gradeLayout = findViewById(R.id.linear_grade);
        auditionView = findViewById(R.id.tv_audition);
        courseTypeIcon = findViewById(R.id.tv_course_type_icon);
        progressText = findViewById(R.id.tv_progress);
        progressLayout = findViewById(R.id.linear_progress);

        nextInfoLayout = findViewById(R.id.linear_next_info);
        lessonAuditionView = findViewById(R.id.tv_lesson_audition);
        lessonNameText = findViewById(R.id.tv_lesson_name);
        nextLessonTimeText = findViewById(R.id.tv_next_lesson_time);
        nextClassStatusText = findViewById(R.id.tv_next_class_status);
        enterClassView = findViewById(R.id.tv_enter_class);

        recordLastStudyLayout = findViewById(R.id.record_last_study);
        lastContentText = findViewById(R.id.last_content);
        lastGoText = findViewById(R.id.last_go);
        lastGoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Continue-watching only plays when the server reported a last studied lesson id
                // above 0; encryption flag and course type come from the same detail.
                if (courseDetail != null && courseDetail.lastStudyLessonId > 0) {
                    PlayActivity.startWithAliPlayer(CourseDetailActivity.this, courseDetail.lastStudyLessonId, courseDetail.videoEncrypt, courseDetail.courseType);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Storefront mode shows the join count, hides progress and the next-lesson row and gives
        // the time label 72dp; enrolled mode hides the join count and stop-buy row and gives the
        // label 48dp.
        ViewGroup.LayoutParams layoutParams = timeNameText.getLayoutParams();
        if (fromCourseCenter) {
            joinNumLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            layoutParams.width = ToastUtils.dp2px(72);
            nextInfoLayout.setVisibility(View.GONE);
        } else {
            joinNumLayout.setVisibility(View.GONE);
            limitTimeLayout.setVisibility(View.GONE);
            layoutParams.width = ToastUtils.dp2px(48);
        }
        timeNameText.setLayoutParams(layoutParams);

        platformPayText = findViewById(R.id.tv_platform_pay);
        payLayout = findViewById(R.id.pay_layout);
        signUpText = findViewById(R.id.tv_sign_up);
        // Both audition buttons and sign-up are wired to method references below; each handler
        // checks courseDetail itself.
        signUpText.setOnClickListener(this::onSignUpClick);
        leftJoinAuditionText = findViewById(R.id.tv_left_join_audition);
        leftJoinAuditionText.setOnClickListener(this::onLeftJoinAuditionClick);

        auditionLayout = findViewById(R.id.audition_layout);
        joinAuditionText = findViewById(R.id.tv_join_audition);
        joinAuditionText.setOnClickListener(this::onJoinAuditionClick);
        joinAuditionTextLayout = findViewById(R.id.linear_join_audition_text);
        // Created after stickLayout is found because it wraps that view.
        stickyHelper = new DialogHost(stickLayout, this);
        // The loading dialog shown here is dismissed in both loadCourseDetail callbacks.
        showDefaultLoading();
        loadCourseDetail();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    /**
     * Selects index 1, the catalogue page, which also fires onPageSelected and sets
     * currentRecycler.
     */
    private void showCatalogueTab() {
        viewPager.setCurrentItem(1);
    }

    /**
     * Storefront mode reserves 62dp below stickLayout for the pay bar; enrolled mode removes the
     * margin and hides the bar. The detail callback may later reset the margin to 0 when neither
     * audition nor purchase is allowed.
     */
    private void adjustBottomMargin() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) stickLayout.getLayoutParams();
        if (fromCourseCenter) { // 平台
            layoutParams.bottomMargin = ToastUtils.dp2px(62);
        } else {
            layoutParams.bottomMargin = 0;
            payLayout.setVisibility(View.GONE);
        }
        stickLayout.setLayoutParams(layoutParams);
    }


    /**
     * Feeds the event straight into stickLayout's own touch handling.
     */
    private void forwardTouchEvent(MotionEvent event) {
        stickLayout.onTouchEvent(event);
    }

    /**
     * canScrollVertically(-1) is true when the list is not at its top, so the header stays put
     * until the list is scrolled back up; with no list yet the answer is false.
     */
    private boolean canScrollUp() {
        if (currentRecycler != null) {
            return currentRecycler.canScrollVertically(-1);
        } else {
            return false;
        }
    }

    /**
     * Checks run in a set order: no detail returns; an unpaid existing order shows a dialog; the
     * ToastUtils.canProceed gate may stop silently; an already joined course shows a dialog; a
     * sellable course either opens the order confirmation or, for another platform, goes through
     * the registration check; otherwise a deleted, sold-out or server-given reason is shown.
     */
    private void onSignUpClick(View v) {
        if (courseDetail == null)
            return;
        // An existing order means canBuy is false and existOrderId is above 0; the dialog's
        // confirm button opens that order, cancel does nothing.
        if (canBuyInfo != null && !canBuyInfo.canBuy && canBuyInfo.existOrderId > 0) { // 已有订单
            ToastUtils.showDialog(this, getString(R.string.kk_have_unpay_order),
                    getString(R.string.kk_imme_check),
                    this::openOrderDetail,
                    ToastUtils.getString(R.string.kk_cancel),
                    null);
            return;
        }
        // The analytics event below is recorded only after this gate passes.
        if (!ToastUtils.canProceed()) {
            return;
        }
        Analytics.trackEvent("course_signup");
        if (courseDetail.isJoined) {
            ToastUtils.showDialog(this, getString(R.string.kk_course_has_joined_tip),
                    getString(R.string.kk_i_know), null, null, null);
            return;
        }
        if (courseDetail.canSellFront) {
            // A different platform id than the session's sends the user through
            // checkOrgThenProceed with REQUEST_SIGN_UP instead of straight to the order.
            if (courseDetail.platformId != UserSession.getInstance().getPlatformId()) {
                // 不属于当前学校
                checkOrgThenProceed(courseDetail, REQUEST_SIGN_UP);
            } else {
                openConfirmOrder();
            }
        } else {// 不能售前，原因
            if (courseDetail.isDeleted()) {
                ToastUtils.showDialog(this, getString(R.string.kk_course_has_deleted),
                        getString(R.string.kk_i_know), null, null, null);
            } else if (courseDetail.isSoldOut()) {
                ToastUtils.showDialog(this, getString(R.string.kk_course_sold_out),
                        getString(R.string.kk_i_know), null, null, null);
            } else {
                // Falls back to the server's own reason text when the course is neither deleted
                // nor sold out.
                ToastUtils.showToast(courseDetail.noSellFrontReason);
            }
        }
    }

    /**
     * Reachable only from the dialog in onSignUpClick, which is shown only when canBuyInfo is
     * non-null with an existOrderId above 0.
     */
    private void openOrderDetail(View view) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("key_order_id", canBuyInfo.existOrderId);
        startActivity(intent);
    }

    /**
     * The left button sits in the pay bar beside sign-up; both it and the audition-only button
     * share joinAudition.
     */
    private void onLeftJoinAuditionClick(View view) {
        joinAudition();
    }

    private void onJoinAuditionClick(View view) {
        joinAudition();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_REFRESH:
                // A REQUEST_REFRESH return reloads after 1000 ms whatever the result code; handler
                // comes from the base class.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadCourseDetail();
                    }
                }, 1000);
                break;
            case REQUEST_JOIN_AUDITION:
                // Only a successful registration resumes the audition request that was
                // interrupted.
                if (resultCode == RESULT_OK) {
                    requestAudition();
                }
                break;
            case REQUEST_SIGN_UP:
                // Only a successful registration resumes the sign-up by opening the order
                // confirmation.
                if (resultCode == RESULT_OK) {
                    openConfirmOrder();
                }
                break;
        }
    }


    /**
     * For the user's own platform a confirmation dialog precedes the audition request; for another
     * platform checkOrgThenProceed runs first and, when no registration is needed, calls
     * requestAudition with no dialog.
     */
    private void joinAudition() {
        if (courseDetail == null)
            return;
        if (courseDetail.platformId != UserSession.getInstance().getPlatformId()) {
            // 不属于当前学校
            checkOrgThenProceed(courseDetail, REQUEST_JOIN_AUDITION);
        } else {
            ToastUtils.showTitledDialog(this,
                    getString(R.string.kk_if_join_audition),
                    getString(R.string.kk_join_audition_tip),
                    ToastUtils.getString(R.string.kk_sure),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            requestAudition();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    },
                    ToastUtils.getString(R.string.kk_cancel),
                    null,
                    true, true, true);
        }
    }

    /**
     * Shows a loading dialog, asks whether the course's organisation needs registration, then
     * either opens a registration screen or resumes the action chosen by requestCode. The course
     * id is cast to int for this request.
     */
    private void checkOrgThenProceed(CourseDetail courseDetail, int requestCode) {
        showLoadingCancelable("", true, false);
        ApiClient.init().getRegisterOrgInfo((int) courseDetail.id, new RequestCallback<RegisterOrgInfoBean>() {
            @Override
            public void onSuccess(@NonNull RegisterOrgInfoBean bean) {
                dismissLoading();
                // When registration is needed, the dialog names the organisation; confirming opens
                // OrganRegisterActivity if isNeedInputMobile is true and
                // OrganRegisterPhoneActivity otherwise, passing requestCode so the result returns
                // to onActivityResult.
                if (bean.isNeedRegister()) {
                    ToastUtils.showDialog(CourseDetailActivity.this,
                            getString(R.string.kk_course_belong_other_school, bean.getOrgName()),
                            getString(R.string.kk_sure),
                            view -> {
                                if (bean.isNeedInputMobile()) {
                                    OrganRegisterActivity.start(CourseDetailActivity.this, bean, requestCode);
                                } else {
                                    OrganRegisterPhoneActivity.start(CourseDetailActivity.this, bean, requestCode);
                                }
                            },
                            getString(R.string.kk_course_belong_other_cancel),
                            null);
                }else{
                    // No registration needed: the action resumes at once; a requestCode other than
                    // the two audition and sign-up codes does nothing.
                    if (requestCode == REQUEST_JOIN_AUDITION){
                        requestAudition();
                    } else if (requestCode == REQUEST_SIGN_UP){
                        openConfirmOrder();
                    }
                }
            }

            @Override
            public void onError(String code, String message) {
                // Any failure only clears the loading dialog and shows the server message; the
                // action is dropped.
                dismissLoading();
                ToastUtils.showToast(message);
            }
        });
    }

    private void openConfirmOrder() {
        // The current courseDetail travels as the "key_course_detail" extra, so it must already be
        // loaded; every caller is reached only after a non-null check.
        Intent intent = new Intent(this, ConfirmOrderActivity.class);
        intent.putExtra("key_course_detail", courseDetail);
        startActivity(intent);
    }


    // 请求试听
    private void requestAudition() {
        // Uses the courseId field from the intent, not courseDetail.id.
        ApiClient.init().joinAuditionCourse(courseId, new RequestCallback<AuditionResult>() {
            @Override
            public void onSuccess(@NonNull AuditionResult auditionResult) {
                if (auditionResult != null) {
                    // On success both audition buttons show the joined text and are disabled, and
                    // the local flag is set so the views agree with courseDetail until the next
                    // load replaces it.
                    if (auditionResult.joinResult) {
                        leftJoinAuditionText.setText(R.string.kk_has_join);
                        joinAuditionText.setText(R.string.kk_has_join);
                        leftJoinAuditionText.setEnabled(false);
                        joinAuditionText.setEnabled(false);
                        if (courseDetail != null) {
                            courseDetail.isAuditionJoin = true;
                        }
                    } else {
                        // A refused join shows the server's checkMsg; a null result changes
                        // nothing.
                        ToastUtils.showToast(auditionResult.checkMsg);
                    }
                }
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast(message);
            }
        });
    }

    @Subscribe
    public void onEvent(CustomEvent event) {
        if (event == null)
            return;
        // Only type 2 triggers a reload, delayed 300 ms through posterImage's message queue; other
        // types are ignored.
        if (event.type == 2) {
            posterImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadCourse();
                }
            }, 300);
        }
    }

    private void reloadCourse() {
        loadCourseDetail();
    }

    /**
     * Maps a pager index to its list: 0 gives the introduction list, 1 the arrangement list,
     * anything else null; it also returns null for a page not yet instantiated.
     */
    protected RecyclerView setWindowContentView(int position) {
        if (position == 0) {
            return introRecycler;
        } else if (position == 1) {
            return arrangeRecycler;
        }
        return null;
    }

    /**
     * Page count comes from the two-entry titles array, so adding a page needs a title here and a
     * branch in instantiateItem and setWindowContentView.
     */
    private class CoursePagerAdapter extends PagerAdapter {

        /**
         * The catalogue title is formatted with 0 until loadCourseDetail rewrites tab 1 with the
         * real count.
         */
        String[] titles = {
                ToastUtils.getString(R.string.kk_course_introduce),
                ToastUtils.formatString(R.string.kk_course_catalogue, 0)
        };

        String[] getTitles() {
            return titles;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Page 0 builds the introduction page and page 1 the arrangement list with its
            // category strip; the detail success callback writes to introPage, swipeRefresh,
            // arrangeAdapter and categoryAdapter, so it relies on both pages existing.
            View layout = null;
            if (position == 0) { // 详情页面
                layout = inflater.inflate(R.layout.kk_refresh_recyclerview, container, false);
                introPage = new IntroPage(CourseDetailActivity.this, layout);
                introRecycler = introPage.getRecyclerView();
                // Only the first page built claims currentRecycler, so later instantiation does
                // not override a selected page.
                if (currentRecycler == null) {
                    currentRecycler = introRecycler;
                }
                layout.setBackgroundColor(ToastUtils.getColor(R.color.kk_white));
            } else if (position == 1) {
                layout = inflater.inflate(R.layout.kk_arrange_refresh_list, container, false);
                layout.setBackgroundColor(ToastUtils.getColor(R.color.kk_mele_gray));
                swipeRefresh = layout.findViewById(R.id.swipe_refresh_layout);
                // The pull gesture is let through only when canSwipeRefresh returns
                // stickLayout.isSticky().
                swipeRefresh.setInterceptListener(this::canSwipeRefresh);
                swipeRefresh.setOnRefreshListener(this::onSwipeRefresh);
                arrangeRecycler = layout.findViewById(R.id.recycler_view);
                // Teacher sessions get a teacher-mode adapter; record mode is switched on later
                // for course type 1.
                arrangeAdapter = new CourseDetailAdapter(CourseDetailActivity.this, UserSession.getInstance().isTeacher());
                arrangeAdapter.setReplayListener(stickyHelper);
                arrangeAdapter.setBackgroundView(layout);
                LinearLayoutManager layoutManager = new LinearLayoutManager(CourseDetailActivity.this);
                arrangeRecycler.setAdapter(arrangeAdapter);
                arrangeRecycler.setLayoutManager(layoutManager);
                categoryRecycler = layout.findViewById(R.id.cate_recycler_view);
                LinearLayoutManager cateLayoutManager = new LinearLayoutManager(CourseDetailActivity.this);
                // The category strip scrolls horizontally above the arrangement list.
                cateLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                categoryRecycler.setLayoutManager(cateLayoutManager);
                categoryAdapter = new CategoryAdapter(CourseDetailActivity.this);
                categoryRecycler.setAdapter(categoryAdapter);
            }
            if (layout != null) {
                container.addView(layout);
            }
            return layout;
        }

        private boolean canSwipeRefresh() {
            return stickLayout.isSticky();
        }

        private void onSwipeRefresh() {
            // Pull-to-refresh reloads the whole detail, and the success or error callback stops
            // the spinner.
            loadCourseDetail();// 下拉刷新重载数据
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The removed view is still referenced by the page fields, which keep pointing at it.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Shows one chip per lesson group, with at most one chip selected; tapping a chip scrolls the
     * arrangement list to that group.
     */
    private class CategoryAdapter extends ItemViewAdapter<CourseGroup> {

        /**
         * Four chips fit the short screen side after 15dp on each side; for a 1080 px side and
         * dp2px(30) of 90 px, (1080 - 90) / 4 = 247 px by integer division.
         */
        int itemWidth = (AppConfig.screenShortSide - ToastUtils.dp2px(15 * 2)) / 4;

        public CategoryAdapter(Context context) {
            super(context);
        }

        /**
         * Holds the one selected chip view; set by the first bind at position 0 or by a tap.
         */
        View selectedView;
        private View.OnClickListener itemClickListener = view -> selectItem(view);

        // 选择某项
        private void selectItem(View view) {
            // The group is read from the view tag set in bindItem; a tag of another type selects
            // without scrolling.
            Object object = view.getTag();
            if (object instanceof CourseGroup) {
                scrollToGroup((CourseGroup) object);
            }
            view.setSelected(true);
            // Deselecting the previous chip after selecting the new one keeps exactly one chip
            // selected; tapping the same chip again leaves it selected.
            if (selectedView != null && !selectedView.equals(view)) {
                selectedView.setSelected(false);
            }
            selectedView = view;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.kk_course_category_item;
        }

        @Override
        protected void bindItem(ViewHolder holder, CourseGroup item, int position) {
            holder.itemView.setOnClickListener(itemClickListener);
            holder.itemView.setTag(item);
            // The first chip is preselected only when nothing has been selected yet, so a reload
            // keeps the user's choice.
            if (selectedView == null && position == 0) {
                selectedView = holder.itemView;
                selectedView.setSelected(true);
            }
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.width = itemWidth;
            holder.itemView.setLayoutParams(layoutParams);
            holder.setText(R.id.category, item.subjectName);
            // The lesson count is turned into text by concatenation, since an int passed to
            // setText would be taken as a resource id.
            holder.setText(R.id.count, item.lessonCount + "");
        }
    }


    // 滚动到对应栏目
    private void scrollToGroup(CourseGroup courseGroup) {
        // findGroupPosition returns -1 for an unknown group id, in which case nothing scrolls;
        // offset 0 puts the group header at the top of the list.
        if (courseGroup != null && arrangeAdapter != null) {
            int position = arrangeAdapter.findGroupPosition(courseGroup.id);
            if (position != -1) {
                LinearLayoutManager manager = (LinearLayoutManager) arrangeRecycler.getLayoutManager();
                manager.scrollToPositionWithOffset(position, 0);
            }
        }
    }


    /**
     * Fires the can-buy and detail requests without ordering between them, so canBuyInfo may
     * arrive before or after the detail. Called on create, pull-to-refresh of either page, event
     * bus reloads and activity returns.
     */
    public void loadCourseDetail() {
        if (!UserSession.getInstance().isBsaas()) {
            // 请求是否可以购买
            ApiClient.init().getCanBuyInfo(courseId, new RequestCallback<CanBuyInfo>() {
                @Override
                public void onSuccess(@NonNull CanBuyInfo canBuyInfo) {
                    CourseDetailActivity.this.canBuyInfo = canBuyInfo;
                }

                // Errors are ignored, so any earlier canBuyInfo is kept.
                @Override
                public void onError(String code, String message) {

                }
            });
        }

        // 请求课程详情
        ApiClient.init().getCourseDetail(courseId, new RequestCallback<CenterDetailBack>() {
            @Override
            public void onSuccess(@NonNull CenterDetailBack back) {
                if (back == null)
                    return;
                if (back.courseVo != null) {
                    courseDetail = back.courseVo;
                    // Rewrites the catalogue tab title with the real lesson count.
                    TextView tabView = tabLayout.getTitleView(1);
                    if (tabView != null) {
                        SpannableString spannableString = new SpannableString(
                                ToastUtils.formatString(R.string.kk_course_catalogue, courseDetail.lessonCount));
                        // The size span starts at index 4 and covers the count's digits plus two
                        // more characters; for lessonCount 12 that is 2 digits, so the span runs
                        // from 4 to 8 in the formatted title.
                        spannableString.setSpan(new AbsoluteSizeSpan(ToastUtils.sp2px(14.0F)),
                                4, 4 + String.valueOf(courseDetail.lessonCount).length() + 2,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tabView.setText(spannableString);
                    }


                    // An empty description passes null, which makes IntroPage show its empty view.
                    if (TextUtils.isEmpty(courseDetail.courseDesc)) {
                        introPage.setItems(null);
                    } else {
                        List<String> list = new ArrayList<>();
                        list.add(courseDetail.courseDesc);
                        introPage.setItems(list);
                    }
                    auditionView.setVisibility(courseDetail.isAudition ? View.VISIBLE : View.GONE);
                    courseNameText.setText(courseDetail.courseName);


                    // Type 0 gets the live badge and no last-study row; type 1 gets the record
                    // badge, record mode in the arrangement adapter, a hidden time row, and the
                    // last-study row only outside storefront mode when a lesson name exists; other
                    // types hide both.
                    if (back.courseVo.courseType == 0) { // 直播课
                        courseTypeIcon.setText(R.string.kk_course_live);
                        courseTypeIcon.setTextColor(getResources().getColor(R.color.kk_008ceb));
                        courseTypeIcon.setBackgroundResource(R.drawable.kk_course_live_icon_bg);
                        recordLastStudyLayout.setVisibility(View.GONE);
                        courseTypeIcon.setVisibility(View.VISIBLE);
                    } else if (back.courseVo.courseType == 1) { // 录播
                        courseTypeIcon.setText(R.string.kk_course_record);
                        courseTypeIcon.setVisibility(View.VISIBLE);
                        courseTypeIcon.setTextColor(getResources().getColor(R.color.kk_FF6C0A));
                        courseTypeIcon.setBackgroundResource(R.drawable.kk_course_record_icon_bg);
                        arrangeAdapter.setRecordMode(true);
                        recordLastStudyLayout.setVisibility(!fromCourseCenter && !TextUtils.isEmpty(courseDetail.lastStudyLessonName)
                                ? View.VISIBLE : View.GONE);
                        lastContentText.setText(courseDetail.lastStudyLessonName);
                        timeView.setVisibility(View.GONE);
                    } else {
                        courseTypeIcon.setVisibility(View.GONE);
                        recordLastStudyLayout.setVisibility(View.GONE);
                    }
                    // bsaas sessions hide the time row whatever the course type.
                    if (UserSession.getInstance().isBsaas()) {
                        timeView.setVisibility(View.GONE);
                    }

                    arrangeAdapter.setCourseDetail(courseDetail);
                    // The category strip appears only with more than one lesson group; a single
                    // group or none hides it.
                    if (courseDetail.lessonGroupList != null && courseDetail.lessonGroupList.size() > 1) {
                        categoryRecycler.setVisibility(View.VISIBLE);
                        categoryAdapter.setData(courseDetail.lessonGroupList);
                    } else {
                        categoryRecycler.setVisibility(View.GONE);
                    }
                    platformPayText.setText(ToastUtils.formatPrice(
                            courseDetail.itemPriceNow));
                    // The cover is loaded as a bitmap through the application context and
                    // submitted with no view target, so the listener itself sets the image and
                    // resizes the poster.
                    Glide.with(getApplicationContext())
                            .asBitmap()
                            .load(courseDetail.itemCovers)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    if (resource != null) {
                                        // Height keeps the image's aspect ratio at full short-side
                                        // width; an 800 by 450 image on a 1080 px side gives a
                                        // ratio of about 1.78 and a height of 607 px.
                                        float ratio = (float) resource.getWidth() / resource.getHeight();
                                        int height = (int) (AppConfig.screenShortSide / ratio);
                                        ViewGroup.LayoutParams params = posterImage.getLayoutParams();
                                        params.width = AppConfig.screenShortSide;
                                        params.height = height;
                                        posterImage.setImageBitmap(resource);
                                        posterImage.setLayoutParams(params);
                                    }
                                    return false;
                                }
                            }).submit();
                }
                // These clear the refresh spinners and loading dialog whether or not this response
                // carried courseVo.
                introPage.stopRefreshing();
                swipeRefresh.setRefreshing(false);
                dismissLoading();
                final Lesson nextLesson = back.nextLessonVo;
                // If this response had no courseVo, courseDetail still holds the previous load's
                // value and the rest of the method runs on it.
                if (courseDetail == null) {
                    return;
                }
                // Storefront mode: the isAudition and itemCanSellFront flags pick one of four
                // bottom layouts, pay bar with both buttons, audition only, pay only, or none; the
                // last also drops stickLayout's 62dp bottom margin.
                if (fromCourseCenter) { // 平台
                    // 试听
                    if (courseDetail.isAudition && courseDetail.itemCanSellFront) { // 支持试听和支付
                        payLayout.setVisibility(View.VISIBLE);
                        signUpText.setBackgroundResource(R.drawable.kk_right_join_class);
                        leftJoinAuditionText.setVisibility(View.VISIBLE);
                    } else if (courseDetail.isAudition) { // 只支持试听
                        payLayout.setVisibility(View.GONE);
                        auditionLayout.setVisibility(View.VISIBLE);
                    } else if (courseDetail.itemCanSellFront) { // 支持支付
                        auditionLayout.setVisibility(View.GONE);
                        payLayout.setVisibility(View.VISIBLE);
                        signUpText.setBackgroundResource(R.drawable.kk_join_class_selector);
                        leftJoinAuditionText.setVisibility(View.GONE);
                    } else { // 都不支持
                        payLayout.setVisibility(View.GONE);
                        auditionLayout.setVisibility(View.GONE);
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) stickLayout.getLayoutParams();
                        layoutParams.bottomMargin = 0;
                        stickLayout.setLayoutParams(layoutParams);
                    }

                    // The button texts and enabled states follow the server's audition-joined
                    // flag, undoing any local change made by requestAudition.
                    if (courseDetail.isAuditionJoin) { // 如果已经加入试听
                        leftJoinAuditionText.setText(R.string.kk_has_join);
                        leftJoinAuditionText.setEnabled(false);
                        joinAuditionText.setText(R.string.kk_has_join);
                        joinAuditionText.setEnabled(false);
                    } else {
                        leftJoinAuditionText.setText(R.string.kk_join_audition);
                        leftJoinAuditionText.setEnabled(true);
                        joinAuditionText.setText(R.string.kk_join_audition);
                        joinAuditionText.setEnabled(true);
                    }

                    // A stop-buy time above 0 that is already past disables sign-up and both
                    // audition buttons; 0 means no stop-buy time, and the stop-buy row is then
                    // hidden.
                    if (courseDetail.itemStopBuyTime > 0 && courseDetail.itemStopBuyTime < System.currentTimeMillis()) {
                        // 已过期
                        signUpText.setEnabled(false);
                        signUpText.setText(getString(R.string.kk_sign_up_end));
                        leftJoinAuditionText.setEnabled(false);
                        joinAuditionText.setEnabled(false);
                    } else {
                        // A joined course keeps sign-up disabled with the joined text; an unjoined
                        // one enables it.
                        if (courseDetail.isJoined) {
                            signUpText.setEnabled(false);
                            signUpText.setText(R.string.kk_sign_up_immed);
                        } else {
                            signUpText.setEnabled(true);
                            signUpText.setText(R.string.kk_sign_up_imme);
                        }
                        // Audition buttons are re-enabled here only when the audition was not
                        // already joined, so a joined state stays disabled.
                        if (!courseDetail.isAuditionJoin) { // 未加入试听
                            leftJoinAuditionText.setEnabled(true);
                            joinAuditionText.setEnabled(true);
                        }
                    }
                    timeNameText.setText(R.string.kk_class_time);
                    limitTimeText.setText(ToastUtils.formatTime(courseDetail.itemStopBuyTime));
                    limitTimeLayout.setVisibility(courseDetail.itemStopBuyTime > 0 ? View.VISIBLE : View.GONE);
                    schoolNameText.setText(courseDetail.schoolName);
                    joinNumText.setText(courseDetail.sellCount + "");
                    // Grade names are joined with "、" and no trailing separator, so three names A,
                    // B, C give "A、B、C"; a null list leaves the previous text.
                    if (courseDetail.sectionNameList != null) {
                        StringBuilder stringBuilder = new StringBuilder();
                        int size = courseDetail.sectionNameList.size();
                        for (int i = 0; i < size; i++) {
                            stringBuilder.append(courseDetail.sectionNameList.get(i));
                            if (i != size - 1) {
                                stringBuilder.append("、");
                            }
                        }
                        gradeText.setText(stringBuilder.toString());
                    }
                } else {
                    // Enrolled mode hides the storefront rows and shows progress and the next
                    // lesson instead.
                    limitTimeLayout.setVisibility(View.GONE);
                    schoolNameLayout.setVisibility(View.GONE);
                    gradeLayout.setVisibility(View.GONE);
                    timeNameText.setText(getString(R.string.kk_time));
                    joinNumLayout.setVisibility(View.GONE);
                    if (courseDetail.isAudition) {
                        auditionView.setVisibility(View.VISIBLE);
                    } else {
                        auditionView.setVisibility(View.GONE);
                    }
                    // Recorded courses count studied items over total, live courses finished
                    // lessons over all lessons, each shown as for example "3/10".
                    if (back.courseVo.courseType == 1) { // 录播
                        progressText.setText(courseDetail.alreadyStudyNum + "/" + courseDetail.totalNum);
                    } else {
                        progressText.setText(courseDetail.finishLessonCount + "/" + courseDetail.lessonCount);
                    }
                    // With no next lesson the whole row is hidden.
                    if (nextLesson != null) {
                        nextInfoLayout.setVisibility(View.VISIBLE);
                        lessonAuditionView.setVisibility(nextLesson.isAudition ? View.VISIBLE : View.GONE);
                        lessonNameText.setText(nextLesson.lessonName);
                        nextLessonTimeText.setText(formatLessonTime(nextLesson.lessonStartTime, nextLesson.lessonEndTime));
                        // 当前可否进教室
                        if (nextLesson.canJoinClass) {
                            // When the class can be joined, the enter button replaces the time
                            // text; its listener is replaced on each load and joins the room of
                            // the lesson captured in this response.
                            nextClassStatusText.setText(getString(R.string.op_class_opening));
                            enterClassView.setVisibility(View.VISIBLE);
                            enterClassView.setOnClickListener(v -> RoomJoinUtil.joinLessonRoom(CourseDetailActivity.this, nextLesson));
                            nextLessonTimeText.setVisibility(View.GONE);
                        } else {
                            nextClassStatusText.setText(ToastUtils.getString(R.string.op_next_open));
                            enterClassView.setVisibility(View.GONE);
                            nextLessonTimeText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        nextInfoLayout.setVisibility(View.GONE);
                    }
                }
                // Runs in both modes; the range comes from formatDateRange.
                createTimeText.setText(formatDateRange(courseDetail.startTime, courseDetail.endTime));
            }

            @Override
            public void onError(String code, String message) {
                // Null checks are needed here because the request can fail before the pager has
                // built its pages.
                if (introPage != null) {
                    introPage.stopRefreshing();
                }
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                dismissLoading();
                ToastUtils.showToast(message);
            }
        });
    }

    /**
     * The start always shows year, month and day; the end drops the year when both fall in the
     * same calendar year in the default time zone, giving yyyy-MM-dd, the kk_zhi word, then MM-dd.
     * Locale.US keeps the digits ASCII.
     */
    private String formatDateRange(long startTime, long endTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String start = simpleDateFormat.format(startTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        int year = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(endTime);
        String end;
        if (calendar.get(Calendar.YEAR) == year) {
            end = new SimpleDateFormat("MM-dd", Locale.US).format(endTime);
        } else {
            end = simpleDateFormat.format(endTime);
        }
        return start + ToastUtils.getString(R.string.kk_zhi) + end;
    }

    /**
     * Produces "(MM-dd HH:mm-HH:mm)"; the end shows only the time, so an end on another day shows
     * no date.
     */
    private String formatLessonTime(long startTime, long endTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.US);
        String start = simpleDateFormat.format(startTime);
        simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.US);
        String end = simpleDateFormat.format(endTime);
        return "(" + start + "-" + end + ")";
    }

    /**
     * A refreshable introduction list whose pull-to-refresh reloads the whole detail and whose
     * empty view follows the item count.
     */
    private class IntroPage extends BaseRecyclerPage {
        private View emptyView;

        public IntroPage(Context context, View highLayer) {
            super(context, highLayer);
            // The empty view is pushed 40dp down and given the introduction-specific empty text.
            emptyView = highLayer.findViewById(R.id.linear_no_course);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) emptyView.getLayoutParams();
            layoutParams.topMargin = ToastUtils.dp2px(40);
            emptyView.setLayoutParams(layoutParams);
            TextView textView = highLayer.findViewById(R.id.tv_no_data);
            textView.setText(R.string.kk_course_introduce_empty);
        }

        @Override
        protected ItemViewAdapter createAdapter(Context context) {
            return new IntroAdapter(context);
        }

        @Override
        protected void loadData() {
            loadCourseDetail();
        }

        @Override
        public void setItems(List items) {
            super.setItems(items);
            // A null or empty list shows the empty view; any item hides it.
            if (items == null || items.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds each string, here the single course description, into the introduction layout.
     */
    private class IntroAdapter extends ItemViewAdapter<String> {


        public IntroAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.kk_course_introduce;
        }

        @Override
        protected void bindItem(ViewHolder holder, String s, int pos) {
            holder.setText(R.id.tv_introduce, s);
        }


    }

    /**
     * Shows loading, requests the report for the course's lessonId, then on success opens
     * classreportUrl through openReportUrl; an error dismisses loading and shows the server
     * message.
     */
    public void openClassReport(Course course) {
        if (course == null)
            return;
        showDefaultLoading();
        ApiClient.init().getReportDetail(course.lessonId, new RequestCallback<ReportDetail>() {
            @Override
            public void onSuccess(@NonNull ReportDetail reportDetail) {
                dismissLoading();
                openReportUrl(course.classreportUrl);
            }

            @Override
            public void onError(String code, String message) {
                dismissLoading();
                ToastUtils.showToast(message);
            }
        });
    }

    /**
     * The "${ticket}" placeholder in the URL is replaced with a fetched ticket. An empty URL or
     * empty ticket opens nothing, and an error shows its message.
     */
    public void openReportUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The ticket request is made only for a non-empty URL, and the H5 page opens only after a
        // ticket arrives.
        ApiClient.init().createLoginTicket("9", new RequestCallback<TicketBack>() {
            @Override
            public void onSuccess(@NonNull TicketBack item) {
                if (item != null && !TextUtils.isEmpty(item.ticket)) {
                    // String.replace swaps every occurrence of the literal placeholder, so a URL
                    // holding it twice gets the ticket in both places.
                    String realUrl = url.replace("${ticket}", item.ticket);
                    H5Activity.startWithUrl(CourseDetailActivity.this, realUrl);
                }
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so no further events reach this activity.
        EventPoster.unregister(this);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The key press is recorded before the base class handles it, and its result is returned
        // unchanged.
        NBSActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        boolean returnValue = super.onKeyDown(keyCode, event);
        return returnValue;
    }

    @Override
    protected void onRestart() {
        // Begin and end hooks surround super.onRestart so the restart duration is measured.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        // Begin and end hooks surround super.onResume so the resume duration is measured.
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        // The state monitor is told of the start before super.onStart, and the end hook follows
        // it.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // The state monitor is told of the stop before super.onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
