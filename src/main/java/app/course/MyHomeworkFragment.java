/*
 * Hosts two tabbed areas, dati and homework, behind two title buttons, and keeps count badges on
 * their titles and tabs. The dati pager is built in onCreateView. The homework pager is built
 * lazily by initHomeworkTab the first time either title is tapped, which is why onStart and
 * onActivityResult null-check it. refreshCount fetches pending counts from the server, writes them
 * into both titles capped at 99+, and reports the sum to an optional CountListener. Pages reload
 * and counts refresh in onStart and after activity results with known request codes.
 */
package app.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.common.bean.HomeworkCount;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;
import com.mimeren.main.homework.mine.HomeworkPagerAdapter;
import com.mimeren.main.homework.mine.HomeworkListPagerAdapter;
import com.mimeren.widget.SlidingTabLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.greenrobot.eventbus.Subscribe;

import app.event.CustomEvent;
import app.event.EventPoster;

@NBSInstrumented
public class MyHomeworkFragment extends BasePage implements View.OnClickListener {
    private ViewGroup datiView;
    private SlidingTabLayout datiTabLayout;
    private ViewPager datiViewPager;
    private TextView datiTitle;
    /**
     * Created in onCreateView and used without null checks, unlike the homework fields below.
     */
    private HomeworkPagerAdapter datiTabAdapter;

    /**
     * The homework fields stay null until initHomeworkTab runs.
     */
    private ViewGroup homeworkView;
    private SlidingTabLayout homeworkTabLayout;
    private ViewPager homeworkViewPager;
    private TextView workTitle;
    private HomeworkListPagerAdapter homeworkTabAdapter;
    /**
     * Optional; it receives the total pending count after each successful refreshCount.
     */
    private MyPageFragment.CountListener countListener;

    public MyHomeworkFragment(Context context) {
        super(context);
    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup rootView) {
        super.onCreateView(inflater, rootView);
        // Registers with the event bus here and unregisters in onPause.
        EventPoster.register(this);
        datiTitle = findView(R.id.dati_title);
        datiTitle.setOnClickListener(this);
        workTitle = findView(R.id.work_title);
        workTitle.setOnClickListener(this);

        datiTabLayout = findView(R.id.dati_tab);
        datiViewPager = findView(R.id.dati_view_page);
        datiView = findView(R.id.dati_view);
        datiTabAdapter = new HomeworkPagerAdapter(context);
        datiTabAdapter.setListener(new HomeworkPagerAdapter.OnTabChangedListener() {
            @Override
            public void onTotal(int page, int num) {
                // Only page 1 of the dati pager gets a badge. Example: num 5 shows the title
                // followed by (5), num 150 shows (99+), and 0 or less shows the bare title.
                if (page == 1) {
                    TextView textView = datiTabLayout.getTitleView(page);
                    if (num > 0 && num <= 99) {
                        textView.setText(datiTabAdapter.getPageTitle(page) + "(" + num + ")");
                    } else if (num > 99) {
                        textView.setText(datiTabAdapter.getPageTitle(page) + "(99+)");
                    } else {
                        textView.setText(datiTabAdapter.getPageTitle(page));
                    }
                }
            }
        });
        datiViewPager.setAdapter(datiTabAdapter);
        // An offscreen limit equal to the page count keeps every page attached, so reloads and
        // badge updates reach pages that are not in view.
        datiViewPager.setOffscreenPageLimit(datiTabAdapter.getCount());
        datiTabLayout.setViewPager(datiViewPager, datiTabAdapter.getTitles());
        refreshCount();
    }

    /**
     * Runs on the first tap of either title, and nothing touches the homework views before then.
     */
    private void initHomeworkTab() {
        homeworkView = findView(R.id.homework_view);
        homeworkTabLayout = findView(R.id.tab_layout);
        homeworkViewPager = findView(R.id.view_page);
        homeworkTabAdapter = new HomeworkListPagerAdapter(context);
        homeworkTabAdapter.setTotalListener((page, total) -> {
            updateTabTitle(page, total);
        });
        homeworkViewPager.setAdapter(homeworkTabAdapter);
        homeworkViewPager.setOffscreenPageLimit(homeworkTabAdapter.getCount());
        homeworkTabLayout.setViewPager(homeworkViewPager, homeworkTabAdapter.getTabTitles());
    }

    private void updateTabTitle(int page, int num) {
        // Pages 1 and 2 get badges using the same 1 to 99, 99+ and bare-title rule as the dati
        // tab; the other pages keep their plain titles.
        if (page == 1 || page == 2) {
            TextView textView = homeworkTabLayout.getTitleView(page);
            if (num > 0 && num <= 99) {
                textView.setText(homeworkTabAdapter.getPageTitle(page) + "(" + num + ")");
            } else if (num > 99) {
                textView.setText(homeworkTabAdapter.getPageTitle(page) + "(99+)");
            } else {
                textView.setText(homeworkTabAdapter.getPageTitle(page));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_my_homework;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The homework pager does not exist until a title has been tapped.
        if (homeworkTabAdapter != null) {
            homeworkTabAdapter.reloadPages();
        }
        datiTabAdapter.reloadPages();
        refreshCount();
    }

    public void setCountListener(MyPageFragment.CountListener listener) {
        countListener = listener;
    }

    @Override
    public void onPause() {
        super.onPause();
        EventPoster.unregister(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // Showing one area makes the other INVISIBLE; the selected title gets the pressed
        // background and the 2FABFF color, and the other gets the normal ones.
        if (id == R.id.dati_title) {
            datiView.setVisibility(View.VISIBLE);
            // initHomeworkTab must run before homeworkView is hidden, even when switching to the
            // dati area.
            if (homeworkView == null) {
                initHomeworkTab();
            }
            homeworkView.setVisibility(View.INVISIBLE);
            datiTitle.setBackgroundResource(R.drawable.kk_mywork_dati_titlebg_p);
            workTitle.setBackgroundResource(R.drawable.kk_mywork_work_titlebg_n);
            datiTitle.setTextColor(getResourcesCompat().getColor(R.color.kk_2FABFF));
            workTitle.setTextColor(getResourcesCompat().getColor(R.color.kk_333333));
        } else if (id == R.id.work_title) {
            if (homeworkView == null) {
                initHomeworkTab();
            }
            datiView.setVisibility(View.INVISIBLE);
            homeworkView.setVisibility(View.VISIBLE);
            datiTitle.setBackgroundResource(R.drawable.kk_mywork_dati_titlebg_n);
            workTitle.setBackgroundResource(R.drawable.kk_mywork_work_titlebg_p);
            datiTitle.setTextColor(getResourcesCompat().getColor(R.color.kk_333333));
            workTitle.setTextColor(getResourcesCompat().getColor(R.color.kk_2FABFF));
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Subscribe
    public void onEvent(CustomEvent event) {
        if (event == null) {
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 10 and 11 reload only on RESULT_OK, while codes 20 and 21 reload the dati pages
        // whatever the result.
        switch (requestCode) {
            case 10:
            case 11:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (homeworkTabAdapter != null) {
                    homeworkTabAdapter.reloadPages();
                }
                refreshCount();
                break;
            case 20:
            case 21:
                datiTabAdapter.reloadPages();
                refreshCount();
                break;
            default:
                break;
        }
    }

    private void refreshCount() {
        ApiClient.init().getHomeworkCount(new RequestCallback<HomeworkCount>() {
            @Override
            public void onSuccess(@NonNull HomeworkCount count) {
                // Example: 120 cards waiting to be committed show the title followed by 99+, and 0
                // shows the bare title.
                if (count.getAnswerCardForCommit() > 0 && count.getAnswerCardForCommit() <= 99) {
                    datiTitle.setText(getStringRes(R.string.kk_my_dati_title) + " " + count.getAnswerCardForCommit());
                } else if (count.getAnswerCardForCommit() > 99) {
                    datiTitle.setText(getStringRes(R.string.kk_my_dati_title) + " " + "99+");
                } else {
                    datiTitle.setText(getStringRes(R.string.kk_my_dati_title));
                }

                // The homework badge is the sum of waiting-for-commit and waiting-for-mark; for
                // example, 3 plus 4 shows 7.
                int work = count.getWaitForCommit() + count.getWaitForMark();
                if (work > 0 && work <= 99) {
                    workTitle.setText(getStringRes(R.string.kk_my_work_title) + " " + (count.getWaitForMark() + count.getWaitForCommit()));
                } else if (work > 99) {
                    workTitle.setText(getStringRes(R.string.kk_my_work_title) + " " + "99+");
                } else {
                    workTitle.setText(getStringRes(R.string.kk_my_work_title));
                }
                // The listener gets the uncapped total of all three counts, for example 120 plus 3
                // plus 4 gives 127 rather than 99+.
                int num = count.getAnswerCardForCommit() + count.getWaitForCommit() + count.getWaitForMark();
                if (countListener != null) {
                    countListener.onCount(num);
                }
            }

            // Failures are ignored, so the titles keep their last values.
            @Override
            public void onError(String code, String message) {
            }
        });
    }
}
