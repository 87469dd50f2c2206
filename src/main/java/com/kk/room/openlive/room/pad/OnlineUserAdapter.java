/*
 * Binds KCUser rows for the online and hand-raise lists. It orders them teachers first, then
 * assistants, then everyone else, each time the list refreshes. Students show their star total,
 * while teachers and assistants show a role badge.
 */
package com.kk.room.openlive.room.pad;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.opencommon.bean.KCUser;

import adapter.ListItemAdapter;
import adapter.ViewHolder;
import app.web.ImageLoader;
import res.R;
import util.UiUtils;

import java.util.Collections;
import java.util.Comparator;

/**
 * 举手和在线用户辅助adapter
 */
public class OnlineUserAdapter extends ListItemAdapter<KCUser> {


    public OnlineUserAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_online_item_layout;
    }

    /**
     * Ranks teacher 0, assistant 1 and others 2, so the difference stays within -2..2 and cannot
     * overflow; a user flagged as both teacher and assistant ranks as teacher.
     */
    private Comparator<KCUser> userOrder = new Comparator<KCUser>() {
        @Override
        public int compare(KCUser o1, KCUser o2) {
            return compareUsers(o1, o2);
        }

        public int compareUsers(KCUser a, KCUser b) {
            int ra = a.isTeacher() ? 0 : a.isAssist() ? 1 : 2;
            int rb = b.isTeacher() ? 0 : b.isAssist() ? 1 : 2;
            return ra - rb;
        }
    };


    @Override
    public void refresh() {
        // Collections.sort is stable, so users of equal rank keep their existing order.
        Collections.sort(items, userOrder);
        super.refresh();
    }

    @Override
    protected void bindView(ViewHolder holder, KCUser item, int position) {
        ImageView head = (ImageView) holder.getView(R.id.avatar);
        ImageView identity = (ImageView) holder.getView(R.id.iv_identity);
        TextView name = (TextView) holder.getView(R.id.name);
        TextView star_num = (TextView) holder.getView(R.id.star_num);
        View star_area = holder.getView(R.id.star_area);
        if (item != null) {
            ImageLoader.load(context, item.portrait, item.identity, UiUtils.dp2px(30), head);
            name.setText(item.nickname);
            // Student is checked first, so a user flagged as both student and staff gets the star
            // area.
            if (item.isStudent()) {
                star_area.setVisibility(View.VISIBLE);
                star_num.setText(item.total + "");
                identity.setVisibility(View.GONE);
            } else if (item.isAssist() || item.isTeacher()) {
                star_area.setVisibility(View.GONE);
                identity.setVisibility(View.VISIBLE);
                // Teacher wins over assistant for the badge, matching the sort order.
                if (item.isTeacher()) {
                    identity.setImageResource(R.drawable.kk_identity_teacher);
                } else if (item.isAssist()) {
                    identity.setImageResource(R.drawable.kk_identity_assist);
                }
            } else {
                // Other roles show no badge and no star area.
                star_area.setVisibility(View.GONE);
                identity.setVisibility(View.GONE);
            }
        }
    }
}
