/*
 * Bottom-in dialog that fills the window and lists preset quick comments read from a string array
 * resource. Tapping a comment highlights it, passes it to the listener and closes the dialog. The
 * close button and the mask also dismiss it without a choice.
 */
package com.mimeren.main.homework.teacher;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.kk.common.widget.BaseDialog;
import com.mimeren.R;

import adapter.ItemViewAdapter;
import adapter.ViewHolder;

import java.util.Arrays;

/*
 Dialog for choosing a quick comment from a preset list.
*/
public class CorrectWorkScoreCommentDialog extends BaseDialog {

    private RecyclerView recycler;
    private CommentQuickAdapter commentAdapter;

    private OnCommentSelectedListener listener;
    public static final String TAG = "CorrectWorkScoreCommentDialog";
    public CorrectWorkScoreCommentDialog(@NonNull Context context) {
        super(context, R.style.Theme_DialogBottomIn);
    }

    public void setListener(OnCommentSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the vertical comment list and makes the close button and the surrounding mask dismiss
     * the dialog. maskView comes from BaseDialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recycler=findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager=new LinearLayoutManager(context);
        recycler.setLayoutManager(layoutManager);
        commentAdapter=new CommentQuickAdapter(context);
        recycler.setAdapter(commentAdapter);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    protected void initWindow() {
        WindowManager.LayoutParams params=getWindow().getAttributes();
        params.width= WindowManager.LayoutParams.MATCH_PARENT;
        params.height= WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_correct_work_score_comment_dialog;
    }

    /**
     * The items are loaded once in the constructor from the resource array and are never replaced.
     */
    private class CommentQuickAdapter extends ItemViewAdapter<String>{
        private String selectedComment;
        public CommentQuickAdapter(Context context) {
            super(context);
            setItems(Arrays.asList(context.getResources().getStringArray(R.array.kk_t_homework_correct_score_quick_comment_list)));
        }

        @NonNull
        @Override
        public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            return super.createItemViewHolder(parent, viewType);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.kk_correct_work_score_comment_dialog_item;
        }

        @Override
        protected void bindItem(ViewHolder mHolder, String comment, int position) {
            bindComment(mHolder,comment,position);
        }

        protected void bindComment(ViewHolder holder, String comment, int position){
            holder.setText(R.id.text,comment);
            holder.getView(R.id.text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is stored and the list redrawn before the listener is told. The
                    // dialog closes only when a listener is set; without one, a tap just moves the
                    // highlight.
                    selectedComment=comment;
                    notifyDataSetChanged();
                    if (listener!=null){
                        listener.onCommentSelected(comment);
                        dismiss();
                    }
                }
            });
            // The selected state is recomputed on every bind by string equality, so identical
            // comment texts would all show as selected.
            holder.getView(R.id.text).setSelected(comment.equals(selectedComment));
        }
    }

    /**
     * Receives the chosen comment text, once per tap.
     */
    public interface OnCommentSelectedListener{
        void onCommentSelected(String comment);
    }
}
