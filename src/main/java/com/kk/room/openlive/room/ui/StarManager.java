/*
 * Plays star-reward and flower messages as slide-in banners over the room. show queues each
 * message, inflates the stub on first use and calls playNext. Two pipes, top and bottom, each have
 * one reusable animator: playNext binds the next queued message to a free pipe, preferring the top
 * one, and each animator's end listener calls playNext again to drain the queue. release clears
 * the queue and cancels both animators.
 */
package com.kk.room.openlive.room.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kk.room.openlive.bean.Star;

import util.Logger;
import util.UiUtils;
import res.R;
import util.AnimUtils;
import app.web.ImageLoader;

import java.util.ArrayDeque;

/**
 * 发花和得星星的动画
 *
 */
public class StarManager {
    private final static String TAG = "StarManager";
    private View starView;
    private ViewStub starStub;
    private View topPipe;
    private ImageView topAvatar;
    private TextView topNickname;
    private ImageView topStarIcon;
    private TextView topAction;
    private TextView topTypeName;
    private View bottomPipe;
    private ImageView bottomAvatar;
    private TextView bottomNickname;
    private ImageView bottomStarIcon;
    private TextView bottomAction;
    private TextView bottomTypeName;
    /**
     * Offset each pipe starts from. It slides from -slideDistance to 0.
     */
    private final static int slideDistance = UiUtils.dp2px(174);

    /**
     * Messages waiting for a free pipe, in arrival order.
     */
    private ArrayDeque<Star> starQueue;
    /**
     * Built once by playNext and restarted for each message, so the listener and child animators
     * are shared across runs.
     */
    private Animator topAnimator;
    private Animator bottomAnimator;
    /**
     * The inflated view's own params, used for messages that are not delayed.
     */
    private RelativeLayout.LayoutParams starLayoutParams;
    /**
     * Bottom-aligned params for delayed messages, created once from starLayoutParams' size.
     */
    private RelativeLayout.LayoutParams delayedLayoutParams;
    private Context context;

    public StarManager(Context context, View rootView) {
        starStub = (ViewStub) rootView.findViewById(R.id.stub_star);
        this.context = context;
        starQueue = new ArrayDeque<>();
    }

    /**
     * show star message on screen
     *
     * @param star the star message
     */
    public void show(Star star, boolean isDelayed) {
        if (star == null) {
            return;
        }
        // The message is queued before playNext runs, so it waits here if both pipes are busy.
        starQueue.add(star);
        // A ViewStub can be inflated only once, so the view and its children are looked up on the
        // first call and reused afterwards.
        if (starView == null) {
            starView = starStub.inflate();
            topPipe = starView.findViewById(R.id.top_pipe);
            topAvatar = (ImageView) starView.findViewById(R.id.top_avatar);
            topNickname = (TextView) starView.findViewById(R.id.top_nickname);
            topStarIcon = (ImageView) starView.findViewById(R.id.im_top_star);
            topAction = (TextView) starView.findViewById(R.id.tv_top_action);
            topTypeName = (TextView) starView.findViewById(R.id.tv_top_typename);

            bottomPipe = starView.findViewById(R.id.bottom_pipe);
            bottomAvatar = (ImageView) starView.findViewById(R.id.bottom_avatar);
            bottomNickname = (TextView) starView.findViewById(R.id.bottom_nickname);
            bottomStarIcon = (ImageView) starView.findViewById(R.id.im_bottom_star);
            bottomAction = (TextView) starView.findViewById(R.id.tv_bottom_action);
            bottomTypeName = (TextView) starView.findViewById(R.id.tv_bottom_typename);

            starLayoutParams = (RelativeLayout.LayoutParams) starView.getLayoutParams();
        }

        starView.setVisibility(View.VISIBLE);
        // A delayed message moves the whole view to the bottom, 63 dp above the parent's edge. The
        // next non-delayed message moves it back to its inflated position.
        if (isDelayed) {
            if (delayedLayoutParams == null) {
                delayedLayoutParams = new RelativeLayout.LayoutParams(starLayoutParams.width, starLayoutParams.height);
                delayedLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                delayedLayoutParams.bottomMargin = UiUtils.dp2px(63);
            }
            starView.setLayoutParams(delayedLayoutParams);
        } else {
            starView.setLayoutParams(starLayoutParams);
        }
        playNext();
    }

    /**
     * Fills the top or bottom set of views, chosen by comparing pipe with topPipe. Any other pipe
     * gets the bottom set.
     */
    private void bindStar(Star star, View pipe) {
        if (star == null) {
            return;
        }
        ImageView avatar = pipe.equals(topPipe) ? topAvatar : bottomAvatar;
        TextView nickname = pipe.equals(topPipe) ? topNickname : bottomNickname;
        ImageView star_img = pipe.equals(topPipe) ? topStarIcon : bottomStarIcon;
        TextView action = pipe.equals(topPipe) ? topAction : bottomAction;
        TextView typeName = pipe.equals(topPipe) ? topTypeName : bottomTypeName;

        if (!TextUtils.isEmpty(star.portrait)) {
            ImageLoader.loadImage(context, star.portrait, UiUtils.dp2px(30), avatar);
        } else {
            // Clearing the view's Glide request keeps an earlier avatar load from replacing the
            // default head.
            Glide.with(context).clear(avatar);
            avatar.setImageResource(R.drawable.kk_default_student_head);
        }

        if (!TextUtils.isEmpty(star.nickname)) {
            nickname.setText(UiUtils.ellipsize(star.nickname, 5));
        } else {
            nickname.setText("");
        }

        if (star.isFlower) {
            star_img.setImageResource(R.drawable.op_flower);
            action.setText(R.string.op_give_teacher);
            typeName.setText(R.string.op_flower);
        } else {
            star_img.setImageResource(R.drawable.op_star);
            action.setText(R.string.op_get);
            typeName.setText(R.string.op_star_reward);
        }
    }

    /**
     * hide the star-showing view
     */
    public void hide() {
        if (starView != null) {
            starView.setVisibility(View.GONE);
        }
    }

    /**
     * The slide lasts 500 ms and accelerates toward its resting place. The fade runs over 300 ms
     * after a 2000 ms start delay.
     */
    private Animator createSlideAnimator(final View view) {
        ObjectAnimator slideAnimator = AnimUtils.translate(view, 500, -slideDistance, 0f);
        slideAnimator.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator disappearAnimator = AnimUtils.fade(view, 300, 1f, 0f);
        disappearAnimator.setStartDelay(2000);
        AnimatorSet animatorSet = new AnimatorSet();
        // The bottom pipe first holds at -slideDistance for 250 ms, so its slide starts a quarter
        // second later than the top pipe's.
        if (view.equals(bottomPipe)) {
            ObjectAnimator moveAnimator = AnimUtils.translate(view, 250, -slideDistance, -slideDistance);
            animatorSet.play(slideAnimator).before(disappearAnimator).after(moveAnimator);
        } else {
            animatorSet.play(slideAnimator).before(disappearAnimator);
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Each run resets visibility and alpha, because the previous run's fade left the
                // pipe at alpha 0.
                view.setVisibility(View.VISIBLE);
                view.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Finishing, or being cancelled, pulls the next queued message onto a pipe.
                playNext();
            }
        });
        return animatorSet;
    }

    /**
     * The top pipe is used whenever it is idle. The bottom pipe is used only while the top one is
     * running. With both running, or an empty queue, nothing starts, and the message is left for
     * the next end listener.
     */
    private void playNext() {
        if (topAnimator == null) {
            topAnimator = createSlideAnimator(topPipe);
        }
        if (bottomAnimator == null) {
            bottomAnimator = createSlideAnimator(bottomPipe);
        }
        if (topAnimator.isRunning()) {
            if (bottomAnimator.isRunning()) {
                // both pipes are animating, wait for one of them to be free
                Logger.e(TAG, "两个都在运动，坐等空闲");
            } else {
                // start the bottom pipe
                Star star = starQueue.poll();
                if (star == null) {
                    return;
                }
                bindStar(star, bottomPipe);
                bottomAnimator.start();
                Logger.d(TAG, "启动bottom动画");
            }
        } else {
            // not in running now, start it
            Star star = starQueue.poll();
            if (star == null) {
                return;
            }
            bindStar(star, topPipe);
            topAnimator.start();
            Logger.d(TAG, "启动top动画");
        }
    }

    /**
     * cancel the running animations and clear the pending stars
     */
    public void release() {
        // Stops both pipes and drops all pending messages; the inflated view is kept. The queue is
        // cleared first, as cancel ends each pipe and its end listener plays the next message.
        starQueue.clear();
        if (topAnimator != null) {
            topAnimator.cancel();
        }
        if (bottomAnimator != null) {
            bottomAnimator.cancel();
        }
    }
}
