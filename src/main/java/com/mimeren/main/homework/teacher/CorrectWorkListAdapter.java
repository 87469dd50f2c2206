/*
 * Shows a teacher's list of student work, with an optional tip header and a load-more footer
 * placed around the base list adapter's items. The constructor decides once, from the deadline and
 * the late-submission flag, whether position 0 is a header. getItemCount, getItemViewType and
 * getBean all shift positions by that one slot. onCreateViewHolder lets the base class supply a
 * holder first, then builds a header or a student row, and onBindViewHolder fills only student
 * rows.
 */
package com.mimeren.main.homework.teacher;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.BaseListAdapter;
import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.bean.CorrectWorkBean;
import com.mimeren.R;
import app.prefs.ImageLoader;
import app.ui.ResUtils;

public class CorrectWorkListAdapter extends BaseListAdapter<CorrectWorkBean> {
    private final String tag = getClass().getSimpleName();
    private Fragment fragment;
    private long deadline;
    private boolean allowDelay;
    /*是否有头部。不允许补交且过了答案DDL就有头部*/
    private boolean hasHead;

    public CorrectWorkListAdapter(Fragment fragment, Context context, long deadline, boolean allowDelay) {
        super(context);
        this.fragment = fragment;
        this.deadline = deadline;
        this.allowDelay = allowDelay;
        // Fixed at construction: if the deadline passes while this adapter is alive, hasHead stays
        // false until a new adapter is built.
        hasHead = !allowDelay && System.currentTimeMillis() > deadline;//不允许补交且过了答案DDL就有头部
        AppLog.verbose(tag, "hasHead:" + hasHead);
    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked before the footer. Student rows return -1 rather than
        // getNormalType(), and onCreateViewHolder treats every type other than the header as a
        // student row.
        if (hasHead && position == 0) {//头部
            return headerViewType;
        }
        if (hasMore && position == getItemCount() - 1) {//最后一个且加载更多标志为true时返回
            return getFooterViewType();
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // Example: a base count of 5 with a header gives 6 positions, with the header at 0 and the
        // base positions moved to 1 to 5.
        return hasHead ? super.getItemCount() + 1 : super.getItemCount();//有头部时加1
    }

    @Nullable
    private CorrectWorkBean getBean(int position) {
        if (hasHead && position == 0) {//头部数据为空
            return null;
        }
        // Example: with a header, position 3 maps to items index 2. Positions past the list, such
        // as a trailing footer slot, return null.
        position = hasHead ? position - 1 : position;//表头
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppLog.verbose(tag, "onCreateViewHolder :" + viewType);
        // A holder returned by the base class for this type is used as is. The header and row
        // layouts are inflated only when it returns null.
        RecyclerView.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        if (viewHolder != null) {
            return viewHolder;
        }

        if (headerViewType == viewType) {//头部布局
            View view = inflater.inflate(R.layout.kk_correct_page_header, parent, false);
            return new EndTipsViewHolder(view);
        }

        {
            View view = inflater.inflate(R.layout.kk_correctwork_page_uncommit_item, parent, false);
            return new CorrectWorkViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Header and base-class holders get no data here. bindData also returns early on a null
        // bean.
        if (holder instanceof CorrectWorkViewHolder) {
            ((CorrectWorkViewHolder) holder).bindData(getBean(position), position);
        }
    }

    class CorrectWorkViewHolder extends RecyclerView.ViewHolder {
        private ImageView portraitView;//头像
        private TextView nameView;//姓名
        private TextView schoolView;//学校

        public CorrectWorkViewHolder(@NonNull View itemView) {
            super(itemView);
            portraitView = (ImageView) itemView.findViewById(R.id.portrait);
            nameView = (TextView) itemView.findViewById(R.id.name);
            schoolView = (TextView) itemView.findViewById(R.id.school);
        }

        public void bindData(CorrectWorkBean bean, int position) {
            if (bean == null) return;
            // The text is cleared first because holders are recycled and the name is built by
            // appending.
            nameView.setText("");
            // Section and class names are skipped when empty or the literal text "null". A space
            // goes before the student name only if something was added. Example: section "A",
            // class "B" and student "C" give "AB C", and with both missing the result is just "C".
            if (!TextUtils.isEmpty(bean.getSectionName()) && !"null".equals(bean.getSectionName())) {
                nameView.append(bean.getSectionName());
            }
            if (!TextUtils.isEmpty(bean.getClassName()) && !"null".equals(bean.getClassName())) {
                nameView.append(bean.getClassName());
            }
            if (nameView.getText().length() > 0) {
                nameView.append(" ");
            }
            nameView.append(bean.getStudentName());
            schoolView.setText(bean.getSchoolName());
            //设置头像
            ImageLoader.loadImage(context, bean.getStudentPicUrl(), 0, ToastUtils.dp2px(35.0F), portraitView);
        }
    }

    class EndTipsViewHolder extends RecyclerView.ViewHolder {
        private View endTipsView;
        private TextView endTipsText;

        public EndTipsViewHolder(@NonNull View itemView) {
            super(itemView);
            endTipsView = itemView.findViewById(R.id.end_tips);
            endTipsText = (TextView) itemView.findViewById(R.id.end_tips_txt);
            // Checked again when the holder is created. If the deadline has passed, the tip shows;
            // otherwise the header shrinks to a 1px row.
            boolean showTips = System.currentTimeMillis() > deadline;
            endTipsView.setVisibility(showTips ? View.VISIBLE : View.INVISIBLE);
            if (showTips) {
                //用透明的点在文字前占出约25dp的宽度
                if (CorrectWorkPageAdapter.dots == null) {
                    int minWidth = ToastUtils.dp2px(25.0F);
                    CorrectWorkPageAdapter.dots = new StringBuilder();
                    while (minWidth > endTipsText.getPaint().measureText(CorrectWorkPageAdapter.dots.toString())) {
                        CorrectWorkPageAdapter.dots.append(".");
                    }
                }
                SpannableString spannableString = new SpannableString(CorrectWorkPageAdapter.dots + ResUtils.getString(R.string.kk_t_homework_correct_end_tips_uncommit));
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ResUtils.getColor(R.color.transparent));
                // The span covers only the dots, so they take up width but draw in the transparent
                // color, which indents the visible tip text.
                spannableString.setSpan(colorSpan, 0, CorrectWorkPageAdapter.dots.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                endTipsText.setText(spannableString);
            } else {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                // A height of 1 pixel keeps the header slot at position 0 while leaving it nearly
                // invisible.
                params.height = 1;
                itemView.setLayoutParams(params);
            }
        }
    }

    /**
     * The header type 2 stays distinct from the footer type 1 and the normal type 0 returned
     * below.
     */
    private final int headerViewType = 2;

    @Override
    public int getFooterViewType() {
        return 1;
    }

    @Override
    public int getNormalType() {
        return 0;
    }
}
