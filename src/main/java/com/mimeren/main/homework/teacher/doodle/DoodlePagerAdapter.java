/*
 * Feeds a pager with one DoodleFragment for each answer resource whose course or student URL has
 * file type 5, as kept by rebuildItems from the CorrectWorkCommitBean. getPageFragment creates
 * each fragment lazily and caches it by position. That cache is shared by the page-operation
 * methods and savePages. refreshData rebuilds the list and moves reusable fragments to their new
 * positions. It then relies on getItemPosition returning POSITION_NONE, so the pager asks for
 * every page again after notifyDataSetChanged.
 */
package com.mimeren.main.homework.teacher.doodle;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.kk.common.AppLog;
import com.kk.common.bean.CorrectWorkCommitBean;
import com.mimeren.main.homework.mine.CourseResourceAdapter;
import com.mimeren.main.homework.teacher.doodle.src.DoodleTextItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 多页滑涂鸦的PagerAdapter
 */
public class DoodlePagerAdapter extends FragmentPagerAdapter {
    /**
     * Position-to-fragment cache; only fragments requested through getPageFragment or carried over
     * by refreshData are held here.
     */
    private Map<Integer, DoodleFragment> pageFragments = new HashMap<>();
    private DoodleActivity.DoodleEventListener listener;

    private CorrectWorkCommitBean commitBean;
    private List<CorrectWorkCommitBean.AnswerResourceVOSBean> items = new ArrayList<>();

    public DoodlePagerAdapter(FragmentManager fm, CorrectWorkCommitBean data, DoodleActivity.DoodleEventListener callback) {
        super(fm);
        this.listener = callback;
        this.commitBean = data;
        rebuildItems();
    }

    public void refreshData(CorrectWorkCommitBean data) {
        Map<Integer, DoodleFragment> newPageFragments = new HashMap<>();
        // Uses the old page count for the cached fragments, and the rebuilt items for the new
        // positions. A cached fragment is kept, at the position of the first free page whose
        // resolved URL matches its image path. Its doodle is then cleared, and unmatched pages
        // are recreated on demand.
        int oldCount = getCount();
        commitBean = data;
        rebuildItems();
        // Example: old pages A,B and new items B,C,A put old fragment 0 at position 2 and old
        // fragment 1 at position 0, and position 1 is created on demand.
        for (int key = 0; key < oldCount; key ++) {
            for (int i = 0; i < items.size(); i ++) {
                DoodleFragment fragment = pageFragments.get(key);
                // The containsKey check means two old fragments with the same path cannot claim
                // one position; the second takes the next matching free position or is dropped.
                if (fragment != null && fragment.getImagePath() != null && !newPageFragments.containsKey(i)
                        && fragment.getImagePath().equals(getResourceUrl(items.get(i)))) {
                    newPageFragments.put(i, fragment);
                    fragment.clearDoodle();
                    break;
                }
            }
        }
        // Fragments with no match leave the cache here, so savePages no longer reaches them.
        pageFragments.clear();
        pageFragments = newPageFragments;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Makes the pager treat every page as changed, so pages are looked up again through
        // getItemId and getItem after notifyDataSetChanged.
        return POSITION_NONE;
    }

    /**
     * Order of preference: corrected path, then course resource URL, then student answer URL.
     * getStudentAnswerResourceVO may be null; then only the course resource URL is used.
     */
    public static String getResourceUrl(CorrectWorkCommitBean.AnswerResourceVOSBean bean) {
        // An empty corrected path or course URL counts as absent. With no student resource and no
        // usable course URL the result is null, and the student URL is returned even when empty.
        return bean.getStudentAnswerResourceVO() != null && !TextUtils.isEmpty(bean.getStudentAnswerResourceVO().getCorrectedPath())
                ? bean.getStudentAnswerResourceVO().getCorrectedPath()
                : (bean.getCourseResourceVO() != null && !TextUtils.isEmpty(bean.getCourseResourceVO().getUrl())
                ? bean.getCourseResourceVO().getUrl()
                : (bean.getStudentAnswerResourceVO() == null ? null : bean.getStudentAnswerResourceVO().getUrl()));
    }

    private void rebuildItems() {
        // With null data the previous items are kept, not cleared.
        if (commitBean == null) {
            return;
        }
        //只获取图片列表
        items.clear();
        for (CorrectWorkCommitBean.AnswerResourceVOSBean albumItemsBean : commitBean.getAnswerResourceVOS()) {
            boolean isPhotoCourse = albumItemsBean.getCourseResourceVO() != null && CourseResourceAdapter.getFileType(albumItemsBean.getCourseResourceVO().getUrl()) == 5;
            boolean isPhotoStudent = albumItemsBean.getStudentAnswerResourceVO() != null && CourseResourceAdapter.getFileType(albumItemsBean.getStudentAnswerResourceVO().getUrl()) == 5;
            // An entry is kept when either its course URL or its student URL qualifies.
            if (isPhotoCourse || isPhotoStudent) {
                items.add(albumItemsBean);
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return getPageFragment(position);
    }

    @Override
    public int getCount() {
        return items  == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter names cached fragments by this id, so the item's hashCode decides
        // which existing fragment the FragmentManager hands back for a page.
        CorrectWorkCommitBean.AnswerResourceVOSBean item = items.get(position);
        long hashCode = item.hashCode();
        AppLog.verbose("getItemId", position+":"+hashCode);
        AppLog.verbose("getItemId", item.toString());
        return hashCode;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are one-based, e.g. position 0 of 3 pages gives "1/3".
        return (position + 1) + "/" + getCount();
    }

    /**
     * Throws for a position outside items. A new fragment is bound to its item and listener before
     * it is cached.
     */
    public DoodleFragment getPageFragment(int position) {
        DoodleFragment fragment = pageFragments.get(position);
        if (fragment == null) {
            fragment = DoodleFragment.newInstance();
            fragment.setAnswerResource(items.get(position));
            fragment.setCallback(listener);
            pageFragments.put(position, fragment);

        }
        return fragment;
    }

    /**
     * Each page operation below creates and caches the fragment if that page has not been
     * requested yet.
     */
    public void activatePage(int currentPage) {
        getPageFragment(currentPage).enterBrushMode();
    }

    public void deactivatePage(int currentPage) {
        getPageFragment(currentPage).exitEditMode();
    }

    public void setPageColor(int currentPage, int color) {
        getPageFragment(currentPage).setPenColor(color);
    }

    public boolean undoPageStroke(int currentPage) {
        return getPageFragment(currentPage).undoLastBrushStroke();
    }

    public void addPageItem(int currentPage, DoodleTextItem item, int color) {
        getPageFragment(currentPage).updateTextItem(item, color);
    }

    public boolean hasPageContent(int currentPage) {
        return getPageFragment(currentPage).hasBrushItems();
    }

    public void setPageText(int currentPage, String text, int color) {
        getPageFragment(currentPage).addTextItem(text, color);
    }

    public void savePages() {
        // Saves only cached fragments; positions never requested are skipped.
        for (DoodleFragment fragment : pageFragments.values()) {
            fragment.saveDoodle();
        }
    }
}
