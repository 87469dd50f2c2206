package app.web;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kk.opencommon.bean.KCUser;

import res.R;

/**
 * Round avatars of the classroom (chat rows, stars, user lists): the portrait is loaded at the
 * given size; an empty or failing url shows the default head of the user's identity (teacher or
 * student).
 */
public class ImageLoader {

    /**
     * Loads the avatar of a user with the given identity (KCUser.TEACHER gets the teacher head).
     */
    public static void load(Context context, String url, int identity, int sizePx, ImageView iv) {
        int defaultHead = identity == KCUser.TEACHER ? R.drawable.kk_default_teacher_head
                : R.drawable.kk_default_student_head;
        if (app.prefs.ImageLoader.isContextDestroyed(context)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Glide.with(context).clear(iv);
            iv.setImageResource(defaultHead);
            return;
        }
        RequestOptions options = new RequestOptions()
                .circleCrop()
                .override(sizePx)
                .placeholder(defaultHead)
                .error(defaultHead);
        Glide.with(context).load(url).apply(options).into(iv);
    }

    /**
     * Loads a student's avatar.
     */
    public static void loadImage(Context context, String url, int sizePx, ImageView iv) {
        load(context, url, KCUser.STUDENT, sizePx, iv);
    }
}
