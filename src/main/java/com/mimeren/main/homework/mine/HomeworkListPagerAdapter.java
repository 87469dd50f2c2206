/*
 * Supplies five homework tabs to a ViewPager, each backed by a cached HomeworkListPage. Pages are
 * created lazily by position and kept in a map. instantiateItem asks the page for a fresh view and
 * uses that view as the key, and destroyItem only detaches it, so a page object and its state
 * outlive its view. reloadPages reaches every page created so far.
 */
package com.mimeren.main.homework.mine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.mimeren.R;

import java.util.Map;

/**
 * Pager adapter for the homework list tabs.
 */
public class HomeworkListPagerAdapter extends PagerAdapter {

    /**
     * Keyed by tab position; entries are never removed.
     */
    private Map<Integer, HomeworkListPage> pages = new java.util.HashMap<>();
    private Context context;

    /**
     * Handed to each page when it is created. Changing it later does not reach pages that already
     * exist.
     */
    private OnTotalListener totalListener;

    public HomeworkListPagerAdapter(Context context) {
        this.context = context;
    }

    public void setTotalListener(OnTotalListener totalListener) {
        this.totalListener = totalListener;
    }

    @Override
    public
    @NonNull
    Object instantiateItem(@NonNull ViewGroup container,
                           int position) {
        // createView is called on every instantiate, and the root view itself is the key that
        // isViewFromObject compares by identity.
        android.view.View root = getOrCreatePage(position).createView(container);
        container.addView(root);
        return root;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position,
                            @NonNull Object object) {
        container.removeView((android.view.View) object);
    }

    @Override
    public
    @Nullable
    CharSequence getPageTitle(int position) {
        // Positions map to all, to commit, to read, completed and closed. This order must match
        // getTabTitles, and getCount must stay 5.
        switch (position) {
            case 0:
                return context.getString(R.string.kk_my_homework_all);
            case 1:
                return context.getString(R.string.kk_my_homework_to_commit);
            case 2:
                return context.getString(R.string.kk_my_homework_to_read);
            case 3:
                return context.getString(R.string.kk_my_homework_completed);
            case 4:
                return context.getString(R.string.kk_my_homework_closed);
            default:
                return "";
        }
    }

    @Override
    public int getCount() {
        return 5;
    }

    public String[] getTabTitles() {
        return new String[]{
                context.getString(R.string.kk_my_homework_all),
                context.getString(R.string.kk_my_homework_to_commit),
                context.getString(R.string.kk_my_homework_to_read),
                context.getString(R.string.kk_my_homework_completed),
                context.getString(R.string.kk_my_homework_closed)
        };
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public HomeworkListPage getOrCreatePage(int position) {
        HomeworkListPage page = pages.get(position);
        if (null == page) {
            // The category is the position minus one: position 0 (all) sends -1, position 1 sends
            // 0, and position 4 sends 3. These match the status codes the row adapter labels with
            // the same strings.
            page = HomeworkListPage.newInstance(context, position, position - 1);
            page.setTotalListener(totalListener);
            pages.put(position, page);
        }
        return page;
    }

    public void reloadPages() {
        for (HomeworkListPage page : pages.values()) {
            page.reload();
        }
    }

    public interface OnTotalListener {
        void onTotal(int tabIdx, int total);
    }
}
