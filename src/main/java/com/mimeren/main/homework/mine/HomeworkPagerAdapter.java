/*
 * Supplies a ViewPager with four fixed tabs whose titles come from string resources, each backed
 * by a MyDatiPage. A page is created on first request and then kept in pageViews. Each time the
 * pager instantiates a tab, the view is rebuilt from the cached page. reloadPages refreshes every
 * page created so far.
 */
package com.mimeren.main.homework.mine;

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
    private OnTabChangedListener listener;
    /**
     * Pages by tab position; entries are never removed, so instantiateItem reuses the same page
     * object after destroyItem.
     */
    private Map<Integer, MyDatiPage> pageViews = new HashMap<>();
    private Context context;

    public HomeworkPagerAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        MyDatiPage page = getPage(position);
        View view = page.createView(container);
        container.addView(view);
        return view;
    }

    public void setListener(OnTabChangedListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.kk_my_homework_all);
            case 1:
                return context.getString(R.string.kk_my_homework_to_commit);
            case 2:
                return context.getString(R.string.kk_my_homework_completed);
            case 3:
                return context.getString(R.string.kk_my_homework_closed);
        }
        return "";
    }

    public String[] getTitles() {
        return new String[]{context.getString(R.string.kk_my_homework_all), context.getString(R.string.kk_my_homework_to_commit),
                context.getString(R.string.kk_my_homework_completed), context.getString(R.string.kk_my_homework_closed)};
    }

    /**
     * The second argument is position minus one, so tab 0 passes -1 and tab 3 passes 2. The
     * listener is attached only when a page is created, so setListener has to come before the
     * first getPage for a tab.
     */
    public MyDatiPage getPage(int position) {
        MyDatiPage page = pageViews.get(position);
        if (page == null) {
            page = MyDatiPage.newInstance(context, position, position - 1);
            page.setTotalListener(listener);
            pageViews.put(position, page);
        }
        return page;
    }

    public void reloadPages() {
        for (MyDatiPage page : pageViews.values()) {
            page.reload();
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public interface OnTabChangedListener {
        void onTotal(int tabIdx, int total);
    }
}
