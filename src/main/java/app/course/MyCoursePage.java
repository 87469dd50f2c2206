/*
 * Shows a pager with one or two tabs: a schedule list and, except for teacher or bsaas sessions, a
 * chosen-courses list. Both tab titles and page count come from the same session check, so tabs
 * and pages stay in step. On each page change the selected title is enlarged and bolded, and the
 * today and week labels are shown only on the first page. Resume and pause are forwarded through
 * the pager adapter, which restarts or stops the schedule view's refresh timer. selectCourse jumps
 * to the first page and asks the schedule view to show a given date.
 */
package app.course;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.mimeren.R;
import com.mimeren.widget.SlidingTabLayout;

public class MyCoursePage extends BasePage {
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private TextView todayText;
    private TextView weekText;

    private CoursePagerAdapter adapter;

    public MyCoursePage(Context context) {
        super(context);
    }


    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The base class inflates rootView here, and findView below depends on it.
        super.onCreateView(inflater, container);
        AppLog.debug(tag, "initView");
        viewPager = findView(R.id.view_page);
        tabLayout = findView(R.id.tab_layout);
        todayText = findView(R.id.tv_today);
        weekText = findView(R.id.tv_week);
        adapter = new CoursePagerAdapter();
        viewPager.setAdapter(adapter);
        // Titles come from the same session check as getCount, so the tab count matches the page
        // count.
        tabLayout.setViewPager(viewPager, adapter.getTitles());
        ViewPager.OnPageChangeListener tabChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position,
                                       float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The first title uses size 24 (sp for setTextSize(float)), dark and bold when its
                // page is selected, and 14, grey and normal otherwise.
                TextView textView = tabLayout.getTitleView(0);
                textView.setTextSize(position == 0 ? 24 : 14);
                textView.setTextColor(context.getResources().getColor(position == 0 ? R.color
                        .kk_333333 : R.color.kk_76808E));
                textView.setTypeface(Typeface.defaultFromStyle(position == 0 ? Typeface.BOLD :
                        Typeface.NORMAL));
                // A second title exists only when the session shows both pages.
                if (adapter.getCount() > 1) {
                    textView = tabLayout.getTitleView(1);
                    textView.setTextSize(position == 0 ? 14 : 24);
                    textView.setTextColor(context.getResources().getColor(position == 0 ? R.color
                            .kk_76808E : R.color.kk_333333));
                    textView.setTypeface(Typeface.defaultFromStyle(position == 0 ? Typeface.NORMAL
                            : Typeface.BOLD));
                }
                // todayText shows on page 0 only while isTodaySelected() returns false; weekText
                // shows on page 0 regardless.
                todayText.setVisibility(position == 0 && !adapter.isTodaySelected() ?
                        View.VISIBLE : View.GONE);
                // weekText is shown only on the first page.
                weekText.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.addOnPageChangeListener(tabChangeListener);
        // Called once by hand so the first page's title styling and label visibility apply before
        // any page change fires the listener.
        tabChangeListener.onPageSelected(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // adapter is null until onCreateView has run.
            adapter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            // On pause the schedule timer is stopped and the chosen-courses view is paused.
            adapter.release();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_page_my_course;
    }

    /** 切换到课程列表并显示对应日期的课程 **/
    public void selectCourse(long yearMonth){
        // Requires onCreateView to have run, because viewPager is set there.
        viewPager.setCurrentItem(0);
        if(adapter!=null){
            adapter.courseListView.showDate(yearMonth);
        }
    }


    private class CoursePagerAdapter extends PagerAdapter {

        /**
         * Two-tab titles; the one-entry array below is used for teacher and bsaas sessions.
         */
        String[] tabTitles = new String[]{ToastUtils.getString(R.string.kk_course_list),
                ToastUtils.getString(R.string.kk_choosed_course)};
        String[] singleTabTitles = new String[]{ToastUtils.getString(R.string.kk_course_list)};

        private ScheduleView courseListView;
        private MyCourseView chosenCourseView;

        public boolean isTodaySelected() {
            // Reports false while the schedule view has not yet been created.
            return courseListView != null && courseListView.isTodaySelected();
        }

        public void onResume() {
            if (courseListView != null) {
                courseListView.startRefreshTimer();
                courseListView.onResume();
            }
            if (chosenCourseView != null) {
                chosenCourseView.onResume();
            }
        }

        public void release() {
            if (courseListView != null) {
                courseListView.onDestroyTimer();
            }

            if (chosenCourseView != null) {
                chosenCourseView.onPause();
            }
        }

        public String[] getTitles() {
            return UserSession.getInstance().isTeacher() || UserSession.getInstance().isBsaas() ?
                    singleTabTitles : tabTitles;
        }

        @Override
        public int getCount() {
            return UserSession.getInstance().isTeacher() || UserSession.getInstance().isBsaas() ?
                    singleTabTitles.length : tabTitles.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page's view object is created once and kept. destroyItem only detaches it, so a
            // later instantiate re-adds the same instance.
            if (position == 0) {
                if (courseListView == null) {
                    // The schedule view receives the page's today and week labels.
                    courseListView = new ScheduleView(context, todayText, weekText);
                }
                container.addView(courseListView.createView());
                return courseListView.createView();
            } else if (position == 1) {
                if (chosenCourseView == null) {
                    chosenCourseView = new MyCourseView(context);
                }
                container.addView(chosenCourseView.getView());
                return chosenCourseView.getView();
            }
            // No other position is ever requested, since getCount returns at most 2.
            return null;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
