/*
 * Shows a drawing screen over a CorrectWorkCommitBean received as an intent extra, with pages
 * built by DoodlePagerAdapter from that bean. Toolbar clicks, the color strip and the editor
 * callbacks all pass the current pager index to the adapter, so each edit lands on the page on
 * screen. While the user touches or draws, the title bar, tools, undo button and color strip fade
 * out and fade back in afterwards through two handler tasks. Each callback cancels any pending
 * task before posting its own. Finishing on the last page, or through the right-hand text, saves
 * the pages and hands the bean to CorrectWorkScoreActivity under the key "data".
 */
package com.mimeren.main.homework.teacher.doodle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.kk.common.AppLog;
import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.CorrectWorkCommitBean;
import com.kk.common.ToastUtils;
import com.mimeren.R;
import com.mimeren.main.homework.teacher.CorrectWorkScoreActivity;
import com.mimeren.main.homework.teacher.doodle.src.DoodleTextItem;
import com.mimeren.widget.NoScrollViewPager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 绘图作答
 */
@NBSInstrumented
public class DoodleActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Intent key for the bean read in onCreate; the edit subclass also uses it to return the bean
     * as a result.
     */
    public static final String EXTRA_ANSWERS = "answers";

    protected TextView titleText, rightText;
    /**
     * Bean given to the pager adapter and, after savePages, handed on to the score screen.
     */
    protected CorrectWorkCommitBean answers;
    protected TextView nextButton;
    /**
     * Recreated by reloadAnswers; the listeners read this field when they run, so they always use
     * the newest adapter.
     */
    protected DoodlePagerAdapter pagerAdapter;

    public NBSTraceUnit traceUnit;

    private NoScrollViewPager pager;
    private RecyclerView colorList;
    private DoodleColorAdapter colorAdapter;
    private View penTool, textTool, toolsView, recallButton;
    private View titleBar;
    private TextInputDialog textEditor;
    private NewerGuide newerTips;

    /**
     * Fades out the title bar, tools, undo button and color strip; posted by the touch and draw
     * callbacks.
     */
    private Runnable hideChromeTask;
    /**
     * Fades the chrome back in, but the color strip only while the pen tool is selected, because
     * the strip is hidden whenever the pen is off.
     */
    private Runnable showChromeTask;

    /**
     * Built lazily by fadeIn and fadeOut, and shared by every view they animate.
     */
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;

    //region 生命周期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each exit from onCreate, the early finish included, ends with activityCreateEndIns, so
        // the trace started here is closed.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kk_teacher_doodle);

        hideTitleBar();

        // Without answers no view is looked up. Returning here keeps setUpViews and initViews from
        // touching unset fields.
        answers = getIntent().getParcelableExtra(EXTRA_ANSWERS);
        if (answers == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        setUpViews();

        // An empty adapter leaves nothing to draw on, so the screen goes straight to scoring with
        // the bean and finishes itself.
        if (pagerAdapter.getCount() == 0) {
            Intent intent = new Intent(DoodleActivity.this, CorrectWorkScoreActivity.class);
            intent.putExtra("data", answers);
            startActivity(intent);
            finish();
        }
        initViews();
        // These tasks run only when a DoodleEventListener callback posts them, and by then
        // setUpViews has assigned every view they touch.
        hideChromeTask = new Runnable() {
            @Override
            public void run() {
                fadeOut(titleBar);
                fadeOut(toolsView);
                fadeOut(recallButton);
                fadeOut(colorList);
            }
        };

        showChromeTask = new Runnable() {
            @Override
            public void run() {
                fadeIn(titleBar);
                fadeIn(toolsView);
                fadeIn(recallButton);
                if (penTool.isSelected()) {
                    fadeIn(colorList);
                }
            }
        };
        NBSAppInstrumentation.activityCreateEndIns();
    }

    protected void initViews() {
        // The pager opens on the first page, so with 3 pages the counter reads "1/3";
        // onPageSelected updates it later.
        titleText.setText("1/" + pagerAdapter.getCount());
    }

    /**
     * Must run before initViews, which reads titleText. Subclasses extend it by calling super
     * first and then replacing listeners.
     */
    protected void setUpViews() {
        titleText = (TextView) findViewById(R.id.doodle_title);
        rightText = (TextView) findViewById(R.id.right_txt);
        nextButton = (TextView) findViewById(R.id.next);
        penTool = findViewById(R.id.tool_pen);
        textTool = findViewById(R.id.tool_text);
        toolsView = findViewById(R.id.tools_view);
        colorList = (RecyclerView) findViewById(R.id.color_sclector);
        recallButton = findViewById(R.id.recall);
        titleBar = findViewById(R.id.title_view);

        findViewById(R.id.back).setOnClickListener(this);
        rightText.setOnClickListener(this);
        recallButton.setOnClickListener(this);
        // Undo starts disabled. onDrawStart enables it, and onPageSelected and the recall click
        // set it from the page's content.
        recallButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        penTool.setOnClickListener(this);
        textTool.setOnClickListener(this);

        pager = (NoScrollViewPager) findViewById(R.id.viewpager);
        // listener is an instance field assigned at construction, so it is non-null when handed to
        // the adapter here.
        pagerAdapter = new DoodlePagerAdapter(getSupportFragmentManager(), answers, listener);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                NBSActionInstrumentation.onPageSelectedEnter(i, this);
                // The index is zero-based, so index 2 of 5 pages shows "3/5".
                titleText.setText((i + 1) + "/" + pagerAdapter.getCount());
                // The last page labels the button as complete; onClick checks the same condition
                // to choose between scoring and advancing.
                nextButton.setText(i == pagerAdapter.getCount() - 1 ? R.string.kk_t_homework_complete : R.string.kk_t_homework_doodle_next);
                recallButton.setEnabled(pagerAdapter.hasPageContent(i));
                // Pen mode carries across page changes: the newly shown page is activated and
                // given the selected color, the same steps as a first pen tap.
                if (penTool.isSelected()) {
                    colorList.setVisibility(View.VISIBLE);
                    colorAdapter.pickDefaultColor();
                    pagerAdapter.activatePage(pager.getCurrentItem());
                    pagerAdapter.setPageColor(pager.getCurrentItem(), colorAdapter.getSelectedColor());
                }
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        colorAdapter = new DoodleColorAdapter(DoodleActivity.this, (color) -> {
            setCurrentPageColor(color);
        });
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorList.setLayoutManager(llm);
        colorList.setAdapter(colorAdapter);

        // With one page, the first page is also the last, so the complete label must be set here,
        // before any page change fires.
        nextButton.setText(pagerAdapter.getCount() == 1 ? R.string.kk_t_homework_complete : R.string.kk_t_homework_doodle_next);
        newerTips = new NewerGuide((ViewStub) findViewById(R.id.newer_tips));
        newerTips.showNewerGuide();
    }

    private void setCurrentPageColor(int color) {
        pagerAdapter.setPageColor(pager.getCurrentItem(), color);
    }


    /**
     * Replaces the bean and the adapter and resets the counter and the next label. The page
     * listener reads pagerAdapter when it fires, so it works with the new adapter without being
     * added again.
     */
    protected void reloadAnswers(CorrectWorkCommitBean answers) {
        this.answers = answers;
        pagerAdapter = new DoodlePagerAdapter(getSupportFragmentManager(), answers, listener);
        pager.setAdapter(pagerAdapter);

        initViews();

        nextButton.setText(pagerAdapter.getCount() == 1 ? R.string.kk_t_homework_complete : R.string.kk_t_homework_doodle_next);
    }

    /**
     * Skips views that are already visible, so repeated show posts do not restart the fade.
     */
    private void fadeIn(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            return;
        }
        if (fadeInAnimation == null) {
            fadeInAnimation = new AlphaAnimation(0, 1);
            fadeInAnimation.setDuration(150);
        }
        v.clearAnimation();
        v.startAnimation(fadeInAnimation);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of fadeIn. It skips views that are not visible and leaves the view GONE, which also
     * frees its layout space.
     */
    private void fadeOut(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (fadeOutAnimation == null) {
            fadeOutAnimation = new AlphaAnimation(1, 0);
            fadeOutAnimation.setDuration(150);
        }
        v.clearAnimation();
        v.startAnimation(fadeOutAnimation);
        v.setVisibility(View.GONE);
    }

    //endregion

    //region 返回键

    @Override
    public void onBackPressed() {
        // A true return from handleBack consumes the press; only false reaches the default back
        // handling.
        if (!handleBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Steps back one page, or on the first page asks before leaving. It always returns true here,
     * while a subclass can return false to get plain back handling.
     */
    protected boolean handleBack() {
        if (pager.getCurrentItem() == 0) {
            ToastUtils.showConfirmDialog(this, getString(R.string.kk_t_homework_back_tips),
                    null, ToastUtils.getResString(R.string.kk_t_homework_back), view -> {
                        exitWithoutConfirm(view);

                    }, ToastUtils.getResString(R.string.kk_cancel), null, true, true);
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            return true;
        }
        return true;
    }

    /**
     * Calls the superclass directly, so the confirmed exit does not pass through handleBack and
     * show the dialog again.
     */
    private void exitWithoutConfirm(View view) {
        DoodleActivity.super.onBackPressed();
    }

    //endregion

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.next:
                // On the last page, pages are saved and the bean goes to scoring; on any other
                // page the pager moves forward one step.
                if (pager.getCurrentItem() == pagerAdapter.getCount() - 1) {//完成
                    pagerAdapter.savePages();
                    Intent intent = new Intent(this, CorrectWorkScoreActivity.class);
                    intent.putExtra("data", answers);
                    startActivity(intent);
                    finish();
                } else {
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                }
                break;
            case R.id.recall:
                // After undo the button stays enabled only while the page still has content, so
                // undoing the only stroke disables it.
                pagerAdapter.undoPageStroke(pager.getCurrentItem());
                recallButton.setEnabled(pagerAdapter.hasPageContent(pager.getCurrentItem()));
                break;
            // Finishes from any page with the same save-and-score steps as next on the last page.
            case R.id.right_txt:
                pagerAdapter.savePages();
                Intent intent = new Intent(this, CorrectWorkScoreActivity.class);
                intent.putExtra("data", answers);
                startActivity(intent);
                finish();
                break;
            case R.id.tool_pen:
                // Selecting the pen shows the colors and ensures a color is chosen, since
                // pickDefaultColor acts only while none is. It then activates the page and applies
                // that color. Deselecting hides the colors and deactivates the page.
                if (!penTool.isSelected()) {
                    penTool.setSelected(true);
                    colorList.setVisibility(View.VISIBLE);
                    colorAdapter.pickDefaultColor();
                    pagerAdapter.activatePage(pager.getCurrentItem());
                    pagerAdapter.setPageColor(pager.getCurrentItem(), colorAdapter.getSelectedColor());
                } else {
                    penTool.setSelected(false);
                    colorList.setVisibility(View.GONE);
                    pagerAdapter.deactivatePage(pager.getCurrentItem());
                }
                break;
            case R.id.tool_text:
                // The text dialog and its listener are built on first use and then reused.
                if (textEditor == null) {
                    textEditor = new TextInputDialog(DoodleActivity.this);
                    textEditor.setListener(new TextInputDialog.TextInputListener() {
                        @Override
                        public void onSaveNew(String text, int color) {
                            pagerAdapter.setPageText(pager.getCurrentItem(), text, color);
                            newerTips.showTextGuide();
                        }

                        @Override
                        public void onSaveEdited(DoodleTextItem item, int color) {
                            pagerAdapter.addPageItem(pager.getCurrentItem(), item, color);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                // Each tap opens the dialog for new text; existing items are edited through
                // editTextItem instead.
                textEditor.showForNew();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    //region 绘图事件回调

    interface DoodleEventListener {

        void onDrawStart();

        void editTextItem(DoodleTextItem item);

        void onDrawEnd();

        void onSingleTap();

        /**
         * Returns the strip's selected color, which stays 0 until a default is picked or a swatch
         * is tapped.
         */
        int getColor();

        void onTouchDown();

        void onTouchUp();

        /**
         * A page reports pen activation here; the activity reapplies pen state only when the pen
         * tool is selected.
         */
        void onPenActivated();
    }

    /**
     * 绘图编辑器事件回调
     */
    DoodleEventListener listener = new DoodleEventListener() {

        @Override
        public void onDrawStart() {
            // A stroke now exists, so undo is enabled without asking the adapter.
            recallButton.setEnabled(true);
            // Both tasks are removed before posting, so only the newest request runs; a quick down
            // then up leaves just the show task pending.
            handler.removeCallbacks(hideChromeTask);
            handler.removeCallbacks(showChromeTask);
            handler.postDelayed(hideChromeTask, 0);
        }

        @Override
        public void onDrawEnd() {
            handler.removeCallbacks(hideChromeTask);
            handler.removeCallbacks(showChromeTask);
            handler.postDelayed(showChromeTask, 0);
        }

        @Override
        public void onSingleTap() {
            AppLog.verbose(tag, "onSingleTap");
            handler.removeCallbacks(hideChromeTask);
            handler.removeCallbacks(showChromeTask);
            // Toggles the chrome: if the title bar is on screen everything hides, otherwise it all
            // shows.
            handler.post(titleBar.isShown() ? hideChromeTask : showChromeTask);
        }

        @Override
        public int getColor() {
            return colorAdapter.getSelectedColor();
        }

        @Override
        public void editTextItem(DoodleTextItem item) {
            textEditor.editItem(item);
        }

        @Override
        public void onTouchDown() {
            handler.removeCallbacks(hideChromeTask);
            handler.removeCallbacks(showChromeTask);
            handler.postDelayed(hideChromeTask, 0);
        }

        @Override
        public void onTouchUp() {
            handler.removeCallbacks(hideChromeTask);
            handler.removeCallbacks(showChromeTask);
            handler.postDelayed(showChromeTask, 0);
        }

        @Override
        public void onPenActivated() {
            // Same steps as selecting the pen tool, without the toggle, so the reporting page gets
            // the current color.
            if (penTool.isSelected()) {
                colorList.setVisibility(View.VISIBLE);
                colorAdapter.pickDefaultColor();
                pagerAdapter.activatePage(pager.getCurrentItem());
                pagerAdapter.setPageColor(pager.getCurrentItem(), colorAdapter.getSelectedColor());
            }
        }
    };

    //endregion

}
