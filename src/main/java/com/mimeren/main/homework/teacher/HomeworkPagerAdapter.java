/*
 * Backs a ViewPager with four fixed homework tabs, each a HomeworkListPage with its own status
 * filter. getPage creates a page the first time its position is asked for and caches it in a map,
 * so a page and its loaded data outlive destroyItem, which removes only the view. instantiateItem
 * uses the page's view itself as the pager key, which isViewFromObject matches by identity.
 * setListener must be called before pages are created, because each page copies the listener when
 * it is created.
 */
package com.mimeren.main.homework.teacher;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.mimeren.R;

import java.util.HashMap;
import java.util.Map;

public class HomeworkPagerAdapter extends PagerAdapter {
    private Context context;
    private Map<Integer, HomeworkListPage> pages = new HashMap<>();
    private OnTotalListener listener;

    public interface OnTotalListener {
        void onTotal(int pageIndex, int total);
    }

    public void setListener(OnTotalListener listener) {
        this.listener = listener;
    }

    public HomeworkPagerAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The view is added to the container here, so the pager sees it as soon as this method
        // returns.
        View page = getPage(position).createView(container);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.kk_t_homework_status_all);
            case 1:
                return context.getString(R.string.kk_t_homework_status_unstart);
            case 2:
                return context.getString(R.string.kk_t_homework_status_doing);
            case 3:
                return context.getString(R.string.kk_t_homework_status_end);
            default:
                return "";
        }
    }

    public String[] getTitles() {
        return new String[]{context.getString(R.string.kk_t_homework_status_all),
                context.getString(R.string.kk_t_homework_status_unstart),
                context.getString(R.string.kk_t_homework_status_doing),
                context.getString(R.string.kk_t_homework_status_end)};
    }

    /**
     * Later calls for the same position return the cached page, so its status filter and listener
     * are never updated.
     */
    public HomeworkListPage getPage(int viewPosition) {
        HomeworkListPage listPage = pages.get(viewPosition);
        if (listPage == null) {
            listPage = HomeworkListPage.newInstance(context, viewPosition, getStatusFilter(viewPosition));
            listPage.setTotalListener(listener);
            pages.put(viewPosition, listPage);
        }
        return listPage;
    }

    public void reloadAll() {
        // Only pages created so far are reloaded; tabs never shown have no page in the map yet.
        for (HomeworkListPage page : pages.values()) {
            page.reload();
        }
    }

    @Override
    public int getCount() {
        // Must stay in step with the four cases in getPageTitle, getTitles and getStatusFilter.
        return 4;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /**
     * Position 0 sends no filter, giving every status. Positions 1 to 3 send the strings paired
     * here with the not-started, in-progress and ended titles, and position 2 sends two values
     * separated by a comma.
     */
    private String getStatusFilter(int pagePosition) {
        switch (pagePosition) {
            case 0:
                return null;
            case 1:
                return "0";
            case 2:
                return "1,2";
            case 3:
                return "3";
            default:
                return null;
        }
    }
}
