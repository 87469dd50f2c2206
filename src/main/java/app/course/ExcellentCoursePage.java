/*
 * Builds a course tab page whose tabs depend on a flag in organization info fetched from the
 * server, with a grade filter for the public course list. onCreateView seeds the selected grade
 * from the session and requests that info; setupTabs then makes the adapter once, with a public
 * list tab and an excellent-course tab, or only the public list tab without indicator. The public
 * list loads when its page is created, the second tab when first selected, and the current one
 * reloads when a new grade is chosen. The public list reads selectedGrade on each request, so a
 * new grade applies from the next load on.
 */
package app.course;

import android.content.Context;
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
import com.kk.common.bean.OrganizationInfo;
import com.kk.common.bean.SectionSubjectBean;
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

public class ExcellentCoursePage extends BasePage {

  private SlidingTabLayout tabLayout;
  private ViewPager pager;
  /* 公开课*/
  private ExcellentCoursePage_List excellentPage;
  /*精品课 */
  private ExcellentMyCoursePage myCoursePage;
  /**
   * Stays null until the organization info arrives; refreshCurrentPage uses that to retry the
   * request, and setupTabs to run only once.
   */
  private CourseTabPagerAdapter tabAdapter;

  public ExcellentCoursePage(Context context) {
    super(context);
  }

  @Override
  public void onCreateView(LayoutInflater inflater, ViewGroup container) {
    super.onCreateView(inflater, container);

    tabLayout = findView(R.id.my_tab_layout);
    pager = findView(R.id.view_page);
    gradeFilterBtn = findView(R.id.grade_filter_btn);
    gradeFilterText = findView(R.id.grade_filter_text);
    gradeFilterBtn.setOnClickListener(v -> {
      showGradeDialog(v);
    });
    // The filter starts at the session's study section, so the first public list load matches it
    // and the label shows its name.
    selectedGrade = new SectionSubjectBean.OrgXdVoListBean();
    selectedGrade.setId(UserSession.getInstance().getStudySectionId());
    selectedGrade.setSectionName(UserSession.getInstance().getSectionName());
    gradeFilterText.setText(selectedGrade.getSectionName());
    loadOrganizationInfo();

  }

  private ViewGroup gradeFilterBtn;
  private TextView gradeFilterText;
  private GradeFilterDialog gradeDialog;
  private SectionSubjectBean.OrgXdVoListBean selectedGrade;

  /**
   * The dialog and its listener are built on first use and reused; a null grade from it changes
   * nothing.
   */
  private void showGradeDialog(View view) {
    if (gradeDialog == null) {
      gradeDialog = new GradeFilterDialog(context);
      gradeDialog.setListener(new GradeFilterDialog.GradeSelectListener() {
        @Override
        public void onGradeSelected(SectionSubjectBean.OrgXdVoListBean grade) {
          AppLog.verbose(tag, "onGradeSelected:" + grade);
          if (grade != null) {
            gradeFilterText.setText(grade.getSectionName());
            selectedGrade = grade;
            refreshCurrentPage();
          }
        }
      });
    }
    gradeDialog.show();
  }

  private void loadOrganizationInfo() {
    ApiClient.init().getOrganizationInfo(new RequestCallback<OrganizationInfo>() {
      @Override
      public void onSuccess(@NonNull OrganizationInfo organizationInfo) {
        setupTabs(organizationInfo.isShowExcellentCourseTab());
      }

      @Override
      public void onError(String errorCode, String errorMsg) {
        // On failure only a toast shows and no tabs exist; choosing a grade later sends a new
        // request through refreshCurrentPage.
        ToastUtils.showToast(errorMsg);
      }
    });
  }

  private void setupTabs(boolean excellent) {
    // A second successful reply, such as one from a retry, leaves the existing tabs and pages in
    // place.
    if (tabAdapter != null) {
      return;
    }
    tabAdapter = new CourseTabPagerAdapter(excellent);
    pager.setAdapter(tabAdapter);
    tabLayout.setViewPager(pager,tabAdapter.getTitles());
    // In single-tab mode the selected text colour is set to kk_333333 and the indicator height to
    // 0.
    if (!excellent) {
      tabLayout.setTextSelectColor(getResourcesCompat().getColor(R.color.kk_333333));
    }
    pager.addOnPageChangeListener(pageListener);
    if (!excellent) {
      tabLayout.setIndicatorHeight(0);
    }
  }

  private void refreshCurrentPage() {
    if (tabAdapter == null) {
      loadOrganizationInfo();
    } else {
      // Only the page at the current item reloads, if it has been created; tab 1 reloads too when
      // current, although its request takes no grade.
      if (pager.getCurrentItem() == 0 ){
        if (excellentPage != null) {
          excellentPage.loadData();
        }
      }
      if (pager.getCurrentItem() == 1) {
        if (myCoursePage != null) {
          myCoursePage.loadData();
        }
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  private void selectTab(int i) {
    pager.setCurrentItem(i);
    pageListener.onPageSelected(i);
  }

  private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
      NBSActionInstrumentation.onPageSelectedEnter(position, this);
      // A page loads on selection only while its first page has never loaded; tab 0 has usually
      // loaded already, since it starts loading when created.
      if (position == 0) {
        //公开课列表
        if (excellentPage != null) {
          if (!excellentPage.onRefresh()) {
            excellentPage.loadData();
          }
        }
        Analytics.trackEvent("course");
      } else if (position == 1) {
        //精品课列表
        if (myCoursePage != null) {
          if (!myCoursePage.onRefresh()) {
            myCoursePage.loadData();
          }
        }

        Analytics.trackEvent("mycourse");
      }
      // Only the public list request uses the grade, and the filter button shows only on tab 0.
      gradeFilterBtn.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
      NBSActionInstrumentation.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
  };

  @Override
  protected int getLayoutId() {
    return R.layout.kk_page_course_excellent;
  }

  private class CourseTabPagerAdapter extends PagerAdapter {

    private boolean excellentMode;
    public CourseTabPagerAdapter(boolean excellent) {
      this.excellentMode = excellent;
      if (excellent) {
        titles = new String[] {
                ToastUtils.getString(R.string.kk_course_mile),
                ToastUtils.getString(R.string.kk_course_excellent),
        };
      } else {
        titles = new String[] {
                ToastUtils.getString(R.string.kk_choose_center),
        };
      }
    }

    /**
     * Filled in the constructor: two titles in excellent mode, one otherwise; getCount follows its
     * length.
     */
    private String[] titles;

    public String[] getTitles() {
      return titles;
    }
    @Override
    public int getCount() {
      return titles.length;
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
      // The public list starts loading as soon as it is created, so the first tab fills without a
      // selection event; the second tab waits for onPageSelected.
      if (position == 0) {
        //公开课选课
        excellentPage = new ExcellentCoursePage_List(context, view);
        excellentPage.loadData();
      } else if (position == 1) {
        //精品课列表
        myCoursePage = new ExcellentMyCoursePage(context, view);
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
   * Lists courses from getCoursePage; paging and display go through listAdapter, which is set only
   * when the base class's adapter is a BaseListAdapter.
   */
  private class ExcellentMyCoursePage extends BaseRecyclerPage {

    private View emptyView;
    private BaseListAdapter listAdapter;

    public ExcellentMyCoursePage(Context context, View view) {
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
      AppLog.debug(ExcellentCoursePage.this.tag, "load more offset = " + offset + ", count = " + count);
      loadCourses(offset, count, true);
    }

    @Override
    protected RecyclerView.Adapter createAdapter(Context context) {
      return new CourseCenterAdapter(context,true,true);
    }

    private void showRefreshing() {
      getSwipeRefresh().setRefreshing(true);
    }

    @Override
    protected void loadData() {
      // The spinner is posted so it is set after the list is laid out, and the first 20 courses
      // are requested at once.
      getRecyclerView().post(() -> {
        showRefreshing();
      });
      Analytics.trackEvent("mycourse_refresh");
      // 获取已选课程
      loadCourses(0, 20, false);
    }

    protected void loadCourses(int offset, int count, final boolean loadMore) {
      ApiClient.init().getCoursePage(offset, count, new RequestCallback<ListBack<Course>>() {
        @Override
        public void onSuccess(@NonNull ListBack<Course> back) {
          onCoursesLoaded(back, loadMore);
        }
        @Override
        public void onError(String errorCode, String errorMsg) {
          // A failed extra page is silent; a failed first page stops the spinner and shows a
          // toast.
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
     * The spinner stops in every case; a first page replaces the data, sets loaded and, when null
     * or empty, shows the empty view in place of the list, while an extra page is appended with
     * the server total.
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
     * Tells the listener whether a first page has loaded; until then each selection of the tab
     * reloads it.
     */
    public boolean onRefresh() {
      return loaded;
    }
  }

  /**
   * Public course list for the chosen grade. It inherits loadData, so each reload also shows the
   * spinner and tracks mycourse_refresh; unlike its parent it shows a toast for failed extra pages
   * too.
   */
  private class ExcellentCoursePage_List extends ExcellentMyCoursePage{

    public ExcellentCoursePage_List(Context context, View view) {
      super(context, view);
    }

    @Override
    protected void loadCourses(int offset, int count, final boolean loadMore) {
      if (!loadMore) {
        Analytics.trackEvent("course_refresh");
      }
      // selectedGrade is set in onCreateView, so the session section is only a fallback; after a
      // grade with id 12 is chosen, requests ask for section 12.
      int sectionId = selectedGrade == null?UserSession.getInstance().getStudySectionId():selectedGrade.getId();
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
      // Same adapter class as the parent, built with its last flag false instead of true.
      return new CourseCenterAdapter(context,true,false);
    }
  }
}
