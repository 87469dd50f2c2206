/*
 * A list adapter that keeps users ordered by role and binds each one to a row. A row shows the
 * avatar and nickname, plus either a star count or a role badge. notifyData() sorts the shared
 * mDatas list in place before the base class refreshes. Every refresh through it therefore
 * reorders the rows: teachers first, then assists, then everyone else.
 */
package io.rong.imkit;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bo.g_2;

import bs.e_2;

import bt.a_2;
import bt.b_2;

import com.kk.opencommon.bean.KCUser;

import java.util.Collections;
import java.util.Comparator;

public class OnlineAdapter extends a_2<KCUser> {

    public OnlineAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.kk_online_item_layout;
    }

    @Override
    public void notifyData() {
        // Collections.sort is stable, so users of equal rank keep their relative order; for
        // example [student A, teacher, student B] becomes [teacher, student A, student B].
        Collections.sort(mDatas, mComparator);
        super.notifyData();
    }

    /**
     * An o1 teacher returns -1, or ties with another teacher. An assist sorts after a teacher, ahead of a student, and
     * ties with another assist. Any other o1 ties with a student and sorts after everyone else.
     */
    private Comparator<KCUser> mComparator = new Comparator<KCUser>() {

        @Override
        public int compare(KCUser o1, KCUser o2) {
            // A user for whom both isTeacher and isAssist hold ranks as a teacher, because the
            // teacher test comes first on both sides.
            if (o1.isTeacher()) {
                return o2.isTeacher() ? 0 : -1;
            } else if (o1.isAssist()) {
                if (o2.isTeacher()) {
                    return 1;
                } else if (!o2.isAssist()) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                if (!o2.isTeacher() && !o2.isAssist()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        }
    };

    @Override
    protected void convert(b_2 holder, KCUser item, int position) {
        ImageView headimg = (ImageView) holder.a(R.id.avatar);
        ImageView identity = (ImageView) holder.a(R.id.iv_identity);
        TextView name = (TextView) holder.a(R.id.name);
        TextView starNum = (TextView) holder.a(R.id.star_num);
        View starArea = holder.a(R.id.star_area);
        if (item == null)
            return;
        e_2.a(mContext, item.portrait, item.identity, g_2.c(30f), headimg);
        name.setText(item.nickname);
        // Student status wins over the other roles here; among teacher and assist, the teacher
        // badge takes precedence.
        if (item.isStudent()) {
            starArea.setVisibility(View.VISIBLE);
            // Concatenating with "" turns the numeric total into text; passing an int straight to
            // setText would be taken as a string resource id.
            starNum.setText("" + item.total);
            identity.setVisibility(View.GONE);
        } else if (item.isAssist() || item.isTeacher()) {
            starArea.setVisibility(View.GONE);
            identity.setVisibility(View.VISIBLE);
            if (item.isTeacher()) {
                identity.setImageResource(R.drawable.kk_identity_teacher);
            } else if (item.isAssist()) {
                identity.setImageResource(R.drawable.kk_identity_assist);
            }
        } else {
            starArea.setVisibility(View.GONE);
            identity.setVisibility(View.GONE);
        }
    }
}
