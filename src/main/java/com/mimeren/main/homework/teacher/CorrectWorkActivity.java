/*
 * Hosts a tabbed pager for marking one assignment. onCreate reads the assignment, school, end
 * time, status, score total and delay flag from the launching Intent, and initViews builds a
 * CorrectWorkPagerAdapter from them. It also builds a CommonNavigator tab strip whose count and
 * titles come from that same adapter, and ViewPagerHelper.bind keeps the strip and pager in step.
 * The adapter reports each page's total back through PageTotalListener, which rewrites the
 * matching tab title. onResume asks the adapter to reload its pages.
 */
package com.mimeren.main.homework.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.kk.common.ToastUtils;
import com.kk.common.base.BaseTitleActivity;
import com.mimeren.R;
import com.mimeren.main.homework.mine.ScaleTab;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * 批改作业页面
 */
@NBSInstrumented
public class CorrectWorkActivity extends BaseTitleActivity {

    public NBSTraceUnit _nbs_trace;
    public static final String EXTRA_ASSIGNMENT_ID = "assignmentId";
    public static final String EXTRA_SCHOOL_ID = "schoolId";
    public static final String EXTRA_IDX = "idx";
    public static final String EXTRA_ENDTIME = "endtime";
    public static final String EXTRA_WORK_STATUS = "work_status";
    public static final String EXTRA_SCORE_SUM = "scoreSum";
    public static final String EXTRA_ALLOW_DELAY = "allowDelay";

    /**
     * Both ids are read with getLongExtra, so the sender must put them as long values; an extra
     * stored under another type is read as the default 0.
     */
    private long assignmentId;
    private long schoolId;

    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private CorrectWorkPagerAdapter pagerAdapter;
    /**
     * Page to open first, taken from EXTRA_IDX; it stays 0 when the extra is absent.
     */
    private int startIndex;
    private long endTime;
    private int workStatus;
    private double scoreSum;
    private boolean allowDelay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and its end marker is the last statement, so the
        // whole creation is covered.
        NBSTraceEngine.startTracing(CorrectWorkActivity.this.getClass().getName());
        super.onCreate(savedInstanceState);
        setTitle(R.string.kk_t_homework_correct_title);
        showBottomLine();
        setContentView(R.layout.kk_teacher_homework_correct);

        Intent intent = getIntent();
        assignmentId = intent.getLongExtra(EXTRA_ASSIGNMENT_ID, 0);
        schoolId = intent.getLongExtra(EXTRA_SCHOOL_ID, 0);
        startIndex = intent.getIntExtra(EXTRA_IDX, 0);
        endTime = intent.getLongExtra(EXTRA_ENDTIME, 0);
        workStatus = intent.getIntExtra(EXTRA_WORK_STATUS, 0);
        scoreSum = intent.getDoubleExtra(EXTRA_SCORE_SUM, 0);
        allowDelay = intent.getBooleanExtra(EXTRA_ALLOW_DELAY, false);

        // Must run after the extras are read, because the pager adapter is constructed from these
        // fields.
        initViews();

        // Runs only after initViews has attached the adapter; index 0 is already the pager's
        // default, so it is skipped.
        if (startIndex > 0) {
            viewPager.setCurrentItem(startIndex);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_page);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);

        // Created before the navigator adapter is used, since TabNavigatorAdapter takes its count
        // and titles from pagerAdapter.
        pagerAdapter = new CorrectWorkPagerAdapter(this, getSupportFragmentManager(), assignmentId, schoolId, endTime, workStatus, scoreSum, allowDelay);
        final CommonNavigator navigator = new CommonNavigator(this);
        TabNavigatorAdapter navigatorAdapter = new TabNavigatorAdapter();
        navigator.setAdapter(navigatorAdapter);
        navigator.setAdjustMode(true);
        magicIndicator.setNavigator(navigator);
        // end is the total for the page at position. For example, 5 gives "Title(5)", 150 gives
        // "Title(99+)", and 0 or a negative value gives the bare title. The cast assumes the view
        // from getTitleView is a TextView.
        pagerAdapter.setListener(new CorrectWorkPagerAdapter.PageTotalListener() {
            @Override
            public void onPageTotal(int position, int end) {
                TextView view = (TextView) navigator.getPagerTitleView(position);
                if (end > 0 && end <= 99) {
                    view.setText(pagerAdapter.getPageTitle(position) + "(" + end + ")");
                } else if (end > 99) {
                    view.setText(pagerAdapter.getPageTitle(position) + "(" + "99+" + ")");
                } else {
                    view.setText(pagerAdapter.getPageTitle(position));
                }
            }
        });

        viewPager.setAdapter(pagerAdapter);
        // Keeps every page's fragment alive instead of only its neighbours, so pages are not
        // rebuilt when the user switches tabs far apart.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        // Called after setAdapter so that the indicator follows the pager's scrolling and
        // selection.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Mirrors pagerAdapter one to one, so tab index i always selects page i.
     */
    class TabNavigatorAdapter extends CommonNavigatorAdapter {
        @Override
        public int getCount() {
            return pagerAdapter.getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context,
                                             final int index) {
            // Each title gets normal and selected colours, and a click moves the pager to the
            // captured index.
            ScaleTab tab = new ScaleTab(context);
            tab.setNormalColor(context.getResources().getColor(R.color.kk_76808E));
            tab.setSelectedColor(context.getResources().getColor(R.color.kk_2FABFF));
            tab.setText(pagerAdapter.getPageTitle(index));
            tab.setOnClickListener((view) -> selectTab(index, view));
            return tab;
        }

        private void selectTab(int index, View view){
            viewPager.setCurrentItem(index);
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // Fixed-size line: 20dp wide, 3dp high, corners rounded by 2dp. The start and end
            // interpolators differ, so the line's two ends move at different rates while paging.
            LinePagerIndicator lineIndicator = new LinePagerIndicator(context);
            lineIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
            lineIndicator.setLineHeight(ToastUtils.dpToPx(3f));
            lineIndicator.setLineWidth(ToastUtils.dpToPx(20f));
            lineIndicator.setRoundRadius(ToastUtils.dpToPx(2f));
            lineIndicator.setStartInterpolator(new AccelerateInterpolator());
            lineIndicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
            lineIndicator.setColors(context.getResources().getColor(R.color.kk_2FABFF));
            return lineIndicator;
        }
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CorrectWorkActivity.this.getClass().getName());
        super.onResume();
        // Reloads every page each time the activity returns to the foreground, so pages and tab
        // totals reflect changes made while it was hidden.
        if (pagerAdapter != null) {
            pagerAdapter.reloadAll();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,CorrectWorkActivity.this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CorrectWorkActivity.this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CorrectWorkActivity.this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        // The stop is reported to the state monitor before super.onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(CorrectWorkActivity.this.getClass().getName());
        super.onStop();
    }
}
