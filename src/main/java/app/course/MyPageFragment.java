/*
 * Builds the profile page from the current UserSession: name, school and avatar, plus entries for
 * orders, study report, course files and settings, whose visibility depends on the session's
 * account flags. Each entry opens its screen and then records an analytics event. The page
 * registers with the event bus on create, reloads the avatar when an event of type 1 arrives, and
 * unregisters in onPause.
 */
package app.course;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.common.ToastUtils;
import com.kk.common.UserSession;
import com.mimeren.Analytics;
import com.mimeren.R;
import com.mimeren.main.ProfileActivity;
import com.mimeren.main.SettingActivity;
import com.mimeren.main.StudyReportActivity;
import com.mimeren.main.coursefile.CourseFileListActivity;
import com.mimeren.main.pay.MyOrderActivity;

import org.greenrobot.eventbus.Subscribe;

import app.event.CustomEvent;
import app.event.EventPoster;
import app.prefs.ImageLoader;

public class MyPageFragment extends BasePage {
    private View orderView;
    private View settingView;
    private View profileView;
    private ImageView avatarView;
    private TextView nicknameText;
    private TextView schoolText;
    private CountListener countListener;

    public interface CountListener {
        void onCount(int count);
    }

    public MyPageFragment(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_page_my;
    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup rootView) {
        super.onCreateView(inflater, rootView);
        EventPoster.register(this);

        orderView = findView(R.id.liner_my_order);
        settingView = findView(R.id.liner_setting);
        profileView = findView(R.id.profile_area);
        avatarView = findView(R.id.im_header);
        profileView.setOnClickListener(v -> openProfile(v));
        // Orders are hidden when the session is on the production domain, is Bsaas, or is a
        // teacher.
        orderView.setVisibility(UserSession.getInstance().isProductionDomain() || UserSession.getInstance().isBsaas() || UserSession.getInstance().isTeacher() ? View.GONE : View.VISIBLE);
        orderView.setOnClickListener(v -> openOrder(v));
        View studyView = findView(R.id.liner_my_study);
        // The study and course-file entries are hidden only for Bsaas sessions.
        studyView.setVisibility(UserSession.getInstance().isBsaas() ? View.GONE : View.VISIBLE);
        studyView.setOnClickListener(v -> openStudyReport(v));
        View courseFileView = findView(R.id.liner_course_file);
        courseFileView.setVisibility(UserSession.getInstance().isBsaas() ? View.GONE : View.VISIBLE);
        courseFileView.setOnClickListener(v -> openCourseFiles(v));
        settingView.setOnClickListener(v -> openSetting(v));
        nicknameText = findView(R.id.tv_nickname);
        schoolText = findView(R.id.school);

        nicknameText.setText(UserSession.getInstance().getPersonName());
        schoolText.setText(UserSession.getInstance().getSchoolName());

        String avatar = UserSession.getInstance().getPortrait();
        // The avatar is loaded at 64dp converted to pixels.
        ImageLoader.loadImage(context, avatar, 1, ToastUtils.dp2px(64.0F), avatarView);

        TextView reportsText = findView(R.id.tv_report);
        // Teachers see the course-report label and everyone else the study-report label, but the
        // tap opens StudyReportActivity in both cases.
        reportsText.setText(UserSession.getInstance().isTeacher() ? R.string.kk_course_report : R.string.kk_study_report);
    }

    private void openProfile(View view) {
        Intent intent = new Intent(context, ProfileActivity.class);
        startPage(intent);
        Analytics.trackEvent("me_userinfo");
    }

    private void openOrder(View view) {
        ToastUtils.startActivity(context, MyOrderActivity.class);
        Analytics.trackEvent("me_order");
    }

    private void openStudyReport(View view) {
        ToastUtils.startActivity(context, StudyReportActivity.class);
        Analytics.trackEvent("me_report");
    }

    private void openSetting(View view) {
        Intent intent = new Intent(context, SettingActivity.class);
        startPage(intent);
        Analytics.trackEvent("me_setting");
    }

    private void openCourseFiles(View view) {
        // Opened with id 0, whereas message taps pass a specific course file id.
        CourseFileListActivity.start(context, 0);
        Analytics.trackEvent("me_file");
    }

    public void setCountListener(CountListener listener) {
        countListener = listener;
    }

    @Override
    public void onPause() {
        super.onPause();
        EventPoster.unregister(this);
    }

    @Subscribe
    public void onEvent(CustomEvent event) {
        if (event == null) {
            return;
        }
        // Reload the avatar when the user profile changed
        if (event.type == 1) {
            // The portrait is read from the session when the event arrives, so the session must be
            // updated before the event is posted.
            String avatar = UserSession.getInstance().getPortrait();
            ImageLoader.loadImage(context, avatar, 1, ToastUtils.dp2px(64.0F), avatarView);
        }
    }
}
