/*
 * Shows a tab strip over a ViewPager whose tabs follow UserSession.isBsaas(): one tab of the
 * user's chosen courses, or a public course tab followed by a my-courses tab. The adapter builds
 * each tab's list page when the pager asks for it and stores it in centerPage or myCoursePage,
 * which the page listener reads. On start the initial tab is chosen after the pager has run, and
 * each selection loads a page that has not loaded yet, enlarges the selected title and tracks an
 * event. List pages fetch 20 courses first and append more through the adapter's load-more
 * listener.
 */
package app.course;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.kk.common.bean.Course;
import com.kk.common.bean.back.ListBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.Analytics;
import com.mimeren.R;
import com.mimeren.main.BaseRecyclerPage;
import com.mimeren.widget.SlidingTabLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import adapter.BaseListAdapter;

import java.util.List;

public class CourseTabPage extends BasePage {

  private SlidingTabLayout tabLayout;
  private ViewPager pager;

  public CourseTabPage(Context context) {
    super(context);
  }

  @Override
  public void onCreateView(LayoutInflater inflater, ViewGroup container) {
    super.onCreateView(inflater, container);

    tabLayout = findView(R.id.my_tab_layout);
    pager = findView(R.id.view_page);

    ChooseCenterPagerAdapter pagerAdapter = new ChooseCenterPagerAdapter();
    pager.setAdapter(pagerAdapter);

    tabLayout.setViewPager(pager, pagerAdapter.getTitles());

    pager.addOnPageChangeListener(pageListener);

  }

  /**
   * Null until the adapter instantiates the matching tab, and replaced each time the pager
   * instantiates that tab again, so they point at the newest page.
   */
  private CourseCenterPage centerPage;
  private MyCourseListPage myCoursePage;

  @Override
  public void onStart() {
    super.onStart();
    // Posted so selection runs after the pager has laid out and created its pages; run inline,
    // both page fields could still be null and the listener would skip loading.
    pager.post(() -> {
      selectInitialTab();
    });
  }

  private void selectInitialTab() {
    int initialTab = 0;
    // A user with at least one joined course starts on tab 1, the my-courses list; otherwise on
    // tab 0.
    if (UserSession.getInstance().getJoinedCount() > 0) {
      initialTab = 1;
    }
    selectTab(initialTab);
  }

  private void selectTab(int i) {
    pager.setCurrentItem(i);
    // The listener is also called directly, so loading, title styling and tracking run without
    // relying on the pager to report the change.
    pageListener.onPageSelected(i);
  }

  private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
      NBSActionInstrumentation.onPageSelectedEnter(position, this);
      // With a single tab the position is ignored: the my-courses page is loaded if needed and
      // title 0 is styled.
      if (UserSession.getInstance().isBsaas()) {
        if (myCoursePage != null) {
          if (!myCoursePage.onRefresh()) {
            // The spinner is posted to the list's queue while the load starts at once; a page
            // whose first load already succeeded is left alone, so revisiting a tab does not
            // refetch.
            myCoursePage.getRecyclerView().post(() -> {
              refreshMyCourseNow();
            });
            myCoursePage.loadData();
          }
        }
        TextView tabView = tabLayout.getTitleView(0);
        tabView.setTextSize(24);
        tabView.setTypeface(Typeface.defaultFromStyle(Typeface. BOLD));
      } else {
        if (position == 0) {
          //公开课列表
          if (centerPage != null) {
            if (!centerPage.onRefresh()) {
              centerPage.getRecyclerView().post(this::refreshCenter);
              centerPage.loadData();
            }
          }
          // The selected title becomes 24 and bold, the other one 14 and normal.
          TextView tabView = tabLayout.getTitleView(0);
          tabView.setTextSize(24);
          tabView.setTypeface(Typeface.defaultFromStyle(Typeface. BOLD));

          tabLayout.getTitleView(1).setTextSize(14);
          tabLayout.getTitleView(1).setTypeface(Typeface.defaultFromStyle(Typeface. NORMAL));
          Analytics.trackEvent("course");
        } else if (position == 1) {
          //我的课程
          if (myCoursePage != null) {
            if (!myCoursePage.onRefresh()) {
              myCoursePage.getRecyclerView().post(this::refreshMyCourse);
              myCoursePage.loadData();
            }
          }
          TextView tabView = tabLayout.getTitleView(1);
          tabView.setTextSize(24);
          tabView.setTypeface(Typeface.defaultFromStyle(Typeface. BOLD));

          tabLayout.getTitleView(0).setTextSize(14);
          tabLayout.getTitleView(0).setTypeface(Typeface.defaultFromStyle(Typeface. NORMAL));

          Analytics.trackEvent("mycourse");
        }
      }
      NBSActionInstrumentation.onPageSelectedExit();
    }

    private void refreshMyCourseNow() {
      myCoursePage.getSwipeRefresh().setRefreshing(true);
    }

    private void refreshCenter() {
      centerPage.getSwipeRefresh().setRefreshing(true);
    }

    private void refreshMyCourse() {
      myCoursePage.getSwipeRefresh().setRefreshing(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  };

  @Override
  protected int getLayoutId() {
    return R.layout.kk_page_choose_center;
  }


  private class ChooseCenterPagerAdapter extends PagerAdapter {

    String centerTitles[] = new String[]{
            ToastUtils.getString(R.string.kk_choose_center),
            ToastUtils.getString(R.string.kk_choosed_course),
    };
    String myCourseTitles[]  = {
            ToastUtils.getString(R.string.kk_choosed_course)
    };
    public ChooseCenterPagerAdapter() {
    }

    /**
     * Titles and count both read isBsaas on every call, so they agree with the tab strip only
     * while that flag stays the same.
     */
    public String[]getTitles(){
      return UserSession.getInstance().isBsaas()?myCourseTitles:centerTitles;
    }
    @Override
    public int getCount() {
      return UserSession.getInstance().isBsaas()?myCourseTitles.length:centerTitles.length;
    }
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
      return view == object;
    }
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

      int selectedId = R.layout.kk_refresh_recyclerview;
      View view = inflater.inflate(selectedId, container, false);
      if (UserSession.getInstance().isBsaas()) {
        myCoursePage = new MyCourseListPage(context, view);
      } else {
        if (position == 0) {
          //公开课选课
          centerPage = new CourseCenterPage(context, view);
        } else if (position == 1) {
          //我的课程
          myCoursePage = new MyCourseListPage(context, view);
        }
      }
      container.addView(view);
      return view;
    }
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
      View view = (View) object;
      container.removeView(view);
    }
  }

  /**
   * Lists the user's chosen courses; paging and display go through listAdapter, which is set only
   * when the base class's adapter is a BaseListAdapter.
   */
  private class MyCourseListPage extends BaseRecyclerPage {
    private View emptyView;
    private BaseListAdapter listAdapter;
    public MyCourseListPage(Context context, View view) {
      super(context, view);
      emptyView = view.findViewById(R.id.linear_no_course);
      if (adapter instanceof BaseListAdapter) {
        listAdapter = (BaseListAdapter) adapter;
        listAdapter.setOnLoadMoreListener((offset, count) -> {
          loadMore(offset, count);
        });
      }
    }

    private void loadMore(int offset, int count) {
      AppLog.debug(CourseTabPage.this.tag, "load more offset = " + offset + ", count = " + count);
      loadCourses(offset, count, true);
    }

    @Override
    protected RecyclerView.Adapter createAdapter(Context context) {
      return new ChosenCourseAdapter(context,false);
    }

    @Override
    protected void loadData() {
      Analytics.trackEvent("mycourse_refresh");
      // 获取已选课程
      loadCourses(0, 20, false);
    }

    /**
     * loadMore is false for the first-page reload from loadData and true for pages asked for by
     * the adapter; a failed extra page is silent, while a failed first page stops the spinner and
     * shows a toast.
     */
    protected void loadCourses(int offset, int count, final boolean loadMore) {
      ApiClient.init().getMyCourses(offset, count, new RequestCallback<ListBack<Course>>() {
        @Override
        public void onSuccess(@NonNull ListBack<Course> back) {
          onCoursesLoaded(back, loadMore);
        }
        @Override
        public void onError(String errorCode, String errorMsg) {
          if (!loadMore) {
            showError(errorMsg);
          }
        }
      });
    }

    protected void showError(String message) {
      stopRefreshing();
      ToastUtils.showToast(message);
    }

    /**
     * The spinner stops whatever the reply holds. Extra pages are appended with the server total;
     * a first page replaces the data, marks the page loaded and, when the list is null or empty,
     * shows the empty view in place of the list.
     */
    protected void onCoursesLoaded(@NonNull ListBack<Course> back, boolean loadMore) {
      stopRefreshing();
      if (back != null) {
        if (listAdapter != null) {
          List<Course> list = back.list;
          if (loadMore) {
            listAdapter.appendData(list, back.total);
          } else {
            loaded = true;
            listAdapter.setData(list, back.total);
            if (list == null || list.size() == 0) {
              emptyView.setVisibility(View.VISIBLE);
              hideRecycler();
            } else {
              emptyView.setVisibility(View.GONE);
              showRecycler();
            }
          }
        }
      }
    }
    private boolean loaded;
    /**
     * Reports only whether a first page has loaded; the listener reloads the page when it returns
     * false.
     */
    public boolean onRefresh() {
      return loaded;
    }
  }

  /**
   * Public course list: same paging and display as its parent, but fetched by the session's study
   * section with its own adapter, and errors of extra pages are shown too.
   */
  private class CourseCenterPage extends MyCourseListPage {

    public CourseCenterPage(Context context, View view) {
      super(context, view);
    }

    @Override
    protected void loadCourses(int offset, int count, final boolean loadMore) {
      // course_refresh is tracked for first pages only; the inherited loadData has already tracked
      // mycourse_refresh.
      if (!loadMore) {
        Analytics.trackEvent("course_refresh");
      }
      int sectionId = UserSession.getInstance().getStudySectionId();
      ApiClient.init().getCoursesBySection(offset, count, sectionId, new RequestCallback<ListBack<Course>>() {
        @Override
        public void onSuccess(@NonNull ListBack<Course> back) {
          onCoursesLoaded(back, loadMore);
        }
        @Override
        public void onError(String errorCode, String errorMsg) {
          showError(errorMsg);
        }
      });


    }

    @Override
    protected RecyclerView.Adapter createAdapter(Context context) {
      return new CourseCenterAdapter(context,true);
    }
  }
}
