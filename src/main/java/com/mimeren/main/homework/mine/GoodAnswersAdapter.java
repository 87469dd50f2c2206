/*
 * Lists top answers: each row shows a student's portrait and name above a nested list of that
 * student's answer files. Each row's nested list gets its adapter once, in onCreateViewHolder, and
 * every later bind reuses it, only swapping the items.
 */
package com.mimeren.main.homework.mine;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kk.common.ToastUtils;
import com.kk.common.bean.HomeworkDetailBean;
import com.mimeren.R;

import app.prefs.ImageLoader;

/**
 * Raw generic type, so bindItem receives an Object and casts it. Every item must be a
 * GoodAnswersBean, or binding throws ClassCastException.
 */
public class GoodAnswersAdapter extends adapter.ItemViewAdapter {
    @Override
    protected int getLayoutId() {
        return R.layout.kk_my_homework_detail_xueba_item;
    }

    public GoodAnswersAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindItem(adapter.ViewHolder holder, Object item, int position) {
        bindGoodAnswer(holder, (HomeworkDetailBean.GoodAnswersBean) item, position);
    }

    @NonNull
    @Override
    public adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Creating the nested adapter here, once per holder, lets bindGoodAnswer fetch it with
        // getAdapter instead of building one on every bind.
        adapter.ViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
        FullRecyclerView recyclerView = (FullRecyclerView) viewHolder.getView(R.id.answer_recycler);
        recyclerView.setLayoutManager(recyclerView.getDefaultLinearLayoutManager());
        StudentAnswerAdapter adapter = new StudentAnswerAdapter(context);
        recyclerView.setAdapter(adapter);
        return viewHolder;
    }

    protected void bindGoodAnswer(adapter.ViewHolder holder, HomeworkDetailBean.GoodAnswersBean item, int position) {
        final ImageView xuebaPortrait = (ImageView) holder.getView(R.id.xueba_portrait);
        ImageLoader.loadImage(context, item.getStudentPicUrl(), 1, ToastUtils.dp2px(20.0F), xuebaPortrait);
        holder.setText(R.id.xueba_name, item.getStudentName());
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.answer_recycler);
        StudentAnswerAdapter adapter = (StudentAnswerAdapter) recyclerView.getAdapter();
        adapter.setItems(item.getStudentAnswerResourceVOs());
    }

    private class StudentAnswerAdapter extends CourseResourceAdapter {

        public StudentAnswerAdapter(Context context) {
            super(context);
            // Nested file rows show no divider and no time; with lineVisible false, every divider
            // is hidden regardless of lastItemVisible.
            setLineVisible(false);
            setTimeVisible(false);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.kk_my_homework_detail_xueba_fileitem;
        }

    }
}
