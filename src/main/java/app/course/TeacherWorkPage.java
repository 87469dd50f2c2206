/*
 * Shows the teacher homework tabs supplied by HomeworkPagerAdapter in a pager with a sliding tab
 * strip. All pages are kept alive, and onStart asks the adapter to reload every page. The adapter
 * reports per-tab counts through a listener, and these are written into the second and third tab
 * titles.
 */
package app.course;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mimeren.R;
import com.mimeren.main.homework.teacher.HomeworkPagerAdapter;
import com.mimeren.widget.SlidingTabLayout;

public class TeacherWorkPage extends BasePage {
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private HomeworkPagerAdapter adapter;

    public TeacherWorkPage(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
        // adapter is created in onCreateView, so this requires onCreateView to have run first.
        super.onStart();
        adapter.reloadAll();
    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container) {
        super.onCreateView(inflater, container);
        tabLayout = findView(R.id.tab_layout);
        viewPager = findView(R.id.view_page);
        adapter = new HomeworkPagerAdapter(context);
        adapter.setListener((index, count) -> updateTabTitle(index,count));
        viewPager.setAdapter(adapter);
        // Setting the offscreen limit to the page count keeps every page created, so reloadAll and
        // count updates reach all of them.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        tabLayout.setViewPager(viewPager, adapter.getTitles());
    }

    // Only the second and third tabs show a count
    private void updateTabTitle(int index, int count) {
        if (index == 1
                || index == 2) {
            TextView textView = tabLayout.getTitleView(index);
            // A count of 5 gives "Title(5)", 150 gives "Title(99+)", and 0 or less shows the plain
            // title.
            if (0 < count && count <= 99) {
                textView.setText(adapter.getPageTitle(index) + "(" + count + ")");
            } else if (count > 99) {
                textView.setText(adapter.getPageTitle(index) + "(99+)");
            } else {
                textView.setText(adapter.getPageTitle(index));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_page_teacher_work;
    }
}
