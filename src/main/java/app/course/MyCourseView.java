/*
 * Shows the user's own course list in a recycler page whose view is built on the first getView
 * call. CourseListController asks ApiClient.getMyCourses for a first page of 20 when it is created
 * or refreshed, and for further pages when the adapter's load-more listener reports an offset and
 * count. Each result either replaces the adapter data, for a first page, or is appended to it.
 * Only a first page switches between the empty view and the recycler, and only a first-page
 * failure shows a toast. onResume and onPause do nothing.
 */
package app.course;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import adapter.BaseListAdapter;
import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.bean.Course;
import com.kk.common.bean.back.ListBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.Analytics;
import com.mimeren.R;
import com.mimeren.main.BaseRecyclerPage;

import java.util.List;

public class MyCourseView {

    private final String tag = getClass().getSimpleName();
    private Context context;

    private View rootView;

    private CourseListController listController;

    public MyCourseView(Context context) {
        this.context = context;
    }

    public View getView() {
        // The view is cached, so later calls return the same root and only the first call creates
        // the controller and starts a load.
        if (rootView != null) return rootView;
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_refresh_recyclerview, null);
        listController = new CourseListController(context, rootView);
        // The first page is requested as soon as the controller exists, before the view is
        // attached anywhere.
        listController.loadData();
        return rootView;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    //////////////////////// course list controller ////////////////////////

    private class CourseListController extends BaseRecyclerPage {

        private BaseListAdapter listAdapter;
        private View emptyView;
        /**
         * Becomes true after the first non-load-more success and stays true; onRefresh reports it.
         */
        private boolean loaded;

        public CourseListController(Context context, View parent) {
            super(context, parent);
            emptyView = parent.findViewById(R.id.linear_no_course);
            // listAdapter stays null if the adapter is not a BaseListAdapter. In that case load-more
            // is never wired and showCourses drops every result.
            if (adapter instanceof BaseListAdapter) {
                listAdapter = (BaseListAdapter) adapter;
                listAdapter.setOnLoadMoreListener((offset, count) -> onLoadMore(offset, count));
            }
        }

        private void onLoadMore(int offset, int count) {
            AppLog.debug(MyCourseView.this.tag, "load more offset = " + offset + ", count = " + count);
            loadCourses(offset, count, true);
        }

        @Override
        protected RecyclerView.Adapter createAdapter(Context context) {
            return new ChosenCourseAdapter(context, false);
        }

        @Override
        protected void loadData() {
            Analytics.trackEvent("mycourse_refresh");
            // A refresh always restarts at offset 0 with limit 20, and its result replaces the
            // adapter data instead of appending to it.
            loadCourses(0, 20, false);
        }

        protected void loadCourses(int offset, int limit, boolean isLoadMore) {
            ApiClient.init().getMyCourses(
                    offset, limit, new RequestCallback<ListBack<Course>>() {
                        @Override
                        public void onSuccess(@NonNull ListBack<Course> back) {
                            showCourses(back, isLoadMore);
                        }

                        @Override
                        public void onError(String code, String msg) {
                            // A failed load-more ends silently with no toast; only a first-page
                            // failure reaches showError.
                            if (!isLoadMore) {
                                showError(msg);
                            }
                        }
                    }
            );
        }

        protected void showError(String msg) {
            stopRefreshing();
            ToastUtils.showToast(msg);
        }

        protected void showCourses(@NonNull ListBack<Course> list, boolean isLoadMore) {
            // stopRefreshing runs before the null checks, so the refresh indicator ends even when
            // the result is then dropped.
            stopRefreshing();
            if (list == null || listAdapter == null) {
                return;
            }
            List<Course> data = list.list;
            if (isLoadMore) {
                // In both branches list.total goes to the adapter along with the items.
                listAdapter.appendData(data, list.total);
            } else {
                loaded = true;
                listAdapter.setData(data, list.total);
                // A null list and an empty list are treated alike. Load-more results never change
                // the empty view, so appending zero items leaves the recycler as it is.
                if (data == null || data.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    hideRecycler();
                } else {
                    emptyView.setVisibility(View.GONE);
                    showRecycler();
                }
            }
        }

        /**
         * Returns false until the first page has loaded once, and true after that, whatever later
         * loads do.
         */
        public boolean onRefresh() {
            return loaded;
        }

    }

}
