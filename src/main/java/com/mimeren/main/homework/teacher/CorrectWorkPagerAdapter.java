/*
 * Supplies the three tabs of the pager, each a page fragment built from the same assignment values
 * with a different status. getPage creates pages lazily and caches them by position. At creation
 * it wires each page to the pager's total listener and to one filter dialog owned by this adapter,
 * so a confirmed filter reaches every page created so far. reloadAll refreshes all cached pages.
 */
package com.mimeren.main.homework.teacher;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mimeren.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 老师查看作业的 页面适配器
 */
public class CorrectWorkPagerAdapter extends FragmentPagerAdapter {

    private Context context;

    private long assignmentId;

    private long schoolId;

    private int workStatus;

    private double scoreSum;

    private long endTime;

    private boolean allowDelay;

    /**
     * One dialog, created with the assignment id, shared by all tabs.
     */
    private CorrectFilterDialog filterDialog;

    /**
     * Cache keyed by position, so getItem and getPage return the same instance for a tab.
     */
    private Map<Integer, CorrectWorkPageFragment> pages = new HashMap<>();

    private PageTotalListener listener;

    @Override
    public Fragment getItem(final int position) {
        return getPage(position);
    }

    public CorrectWorkPagerAdapter(Context context, FragmentManager fm,
                                   long assignmentId, long schoolId, long endTime,
                                   int workStatus, double scoreSum, boolean allowDelay) {
        super(fm);
        this.context = context;
        this.assignmentId = assignmentId;
        this.schoolId = schoolId;
        this.endTime = endTime;
        this.workStatus = workStatus;
        this.scoreSum = scoreSum;
        this.allowDelay = allowDelay;

        this.filterDialog = new CorrectFilterDialog(context, assignmentId);
    }

    /**
     * Each page receives the listener only when it is created, so this must be called before the
     * first getPage for every tab to report totals.
     */
    public void setListener(PageTotalListener listener){
        this.listener = listener;
    }

    /**
     * 各个tab的共享对象
     */
    public CorrectWorkPageFragment getPage(final int position){
        // On a cache hit the existing page is returned as it is, which keeps the wiring below from
        // running twice for a position.
        CorrectWorkPageFragment page = pages.get(position);
        if(page == null){
            page = CorrectWorkPageFragment.newInstance(position, statusForTab(position), assignmentId,
                                                       schoolId, endTime, workStatus, scoreSum, allowDelay);
            page.setPageTotalListener(listener);
            page.setFilterDialog(filterDialog);
            // The page is registered once per position, because later calls find it in the map and
            // skip this block.
            filterDialog.addListener(page);

            pages.put(position, page);
        }
        return page;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch(position){
            case 0:
                return context.getString(R.string.kk_t_homework_status_to_read);
            case 1:
                return context.getString(R.string.kk_t_homework_status_readed);
            case 2:
                return context.getString(R.string.kk_t_homework_status_uncommit);
        }
        // Any position outside 0 to 2 gets an empty title.
        return "";
    }

    public void reloadAll(){
        for(CorrectWorkPageFragment page : pages.values()){
            page.reload();
        }
    }

    /**
     * Maps tab position to list status: 0 gives 1, 1 gives 2, 2 gives 0, and any other position
     * also gives 0.
     */
    private int statusForTab(int position){
        //0-待批阅 1-已批阅 2-未提交
        switch(position){
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 0;
        }
        return 0;
    }


    /**
     * Receives a tab position and the server's row total after each successful fresh load of that
     * tab.
     */
    public interface PageTotalListener{
        public void onPageTotal(int pageIndex, int total);
    }
}
