/*
 * Shows a teacher the homework that students handed in for one assignment, as a RecyclerView list
 * built on BaseListAdapter. Each row (WorkViewHolder) shows the student's name, portrait and
 * hand-in time, the grading result when correctStatus is 2, a three-column grid of the handed-in
 * files (WorkFileAdapter), and a button that opens the grading or re-grading screen. Tapping a
 * file opens an image browser over all of that student's pictures, or opens, downloads or reports
 * an unviewable file for anything else. When correctStatus is 1 and the deadline has passed, a tip
 * header takes position 0, so every row position is shifted by one through getBeanAt.
 * correctStatus, assignmentStatus and score are read by every row, while the static itemSize and
 * dots are computed once and shared by all instances.
 */
package com.mimeren.main.homework.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.prefs.ImageLoader;
import app.prefs.Md5Util;
import app.ui.DateUtils;
import app.ui.ResUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.kk.common.AppConfig;
import com.kk.common.AppLog;
import com.kk.common.ToastUtils;
import com.kk.common.bean.CorrectWorkBean;
import com.kk.common.bean.CorrectWorkCommitBean;
import com.kk.common.bean.CourseFile;
import com.kk.common.widget.imagebrowser.ImageBrowser;
import com.kk.common.widget.imagebrowser.ImageBrowserLoader;
import com.mimeren.R;
import com.mimeren.main.coursefile.FileCantDisplayActivity;
import com.mimeren.main.coursefile.FileDisplayActivity;
import com.mimeren.main.coursefile.FileDownloadActivity;
import com.mimeren.main.homework.teacher.doodle.DoodleActivity;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import adapter.BaseListAdapter;
import adapter.ItemViewAdapter;
import adapter.ViewHolder;
import browser.OnImageClickListener;
import browser.OnImageLongClickListener;
import browser.OnPageSelectedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter positions include the optional header, so item lookups must go through getBeanAt rather
 * than reading items by position directly.
 */
public class CorrectWorkPageAdapter extends BaseListAdapter<CorrectWorkBean> {

    /**
     * View type for the header row. It differs from the footer type 1, the normal type 0 and the
     * -1 that getItemViewType returns for ordinary rows.
     */
    private final int headerType=2;

    /**
     * Header row showing the end-of-work tip. All of its text is set once in the constructor, and
     * onBindViewHolder does nothing more for it.
     */
    class EndTipsViewHolder extends RecyclerView.ViewHolder{
        private View tipsView;
        private TextView tipsText;
        public EndTipsViewHolder(@NonNull View v) {
            super(v);
            tipsView=v.findViewById(R.id.end_tips);
            tipsText=v.findViewById(R.id.end_tips_txt);
            // When there is no header, the inflated view is collapsed to GONE instead of being
            // filled.
            if (showHeader){
                //用透明的点占位，总宽度至少为25dp
                if (dots==null){
                    // Appends one dot at a time and measures the string with this TextView's paint
                    // until it is at least 25dp wide. For example, if each dot measures 4px and
                    // 25dp is 75px, the loop stops at 19 dots (76px). The result is kept in the
                    // static dots, so the measuring happens only once per process.
                    int maxWidth= ToastUtils.dipToPx(25);
                    float dotsWidth=0;
                    dots=new StringBuilder();
                    while (dotsWidth < maxWidth){
                        dots.append(".");
                        dotsWidth=tipsText.getPaint().measureText(dots.toString());
                    }
                }

                // The dots are prepended and coloured transparent over exactly dots.length()
                // characters, which leaves an invisible indent before the tip text. The string
                // chosen depends on correctStatus.
                SpannableString ss=new SpannableString(dots
                        +ResUtils.getString(correctStatus==0?R.string.kk_t_homework_correct_end_tips_uncommit:R.string.kk_t_homework_correct_end_tips));
                ForegroundColorSpan fcs = new ForegroundColorSpan(ResUtils.getColor(R.color.transparent));
                ss.setSpan(fcs, 0, dots.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tipsText.setText(ss);
            }else {
                v.setVisibility(View.GONE);
            }
        }
    }

    class WorkViewHolder extends RecyclerView.ViewHolder{
        private ImageView portrait;
        private TextView name;
        private TextView delayCommit;
        private TextView time;
        private TextView correctBtn;
        private RecyclerView workRecycler;
        private WorkFileAdapter workAdapter;
        private View line;
        private TextView correctResText;
        private View correctResView;

        /**
         * Each row owns one WorkFileAdapter in a 3-column grid. Later binds only replace its
         * items, so the layout manager and decoration are set up once per holder.
         */
        public WorkViewHolder(@NonNull View view) {
            super(view);
            portrait=view.findViewById(R.id.portrait);
            name=view.findViewById(R.id.name);
            delayCommit=view.findViewById(R.id.delay_commit);
            time=view.findViewById(R.id.time);
            correctBtn=view.findViewById(R.id.correct_btn);
            workRecycler=view.findViewById(R.id.work_recycler);
            line=view.findViewById(R.id.line);
            correctResText=view.findViewById(R.id.correct_res_txt);
            correctResView=view.findViewById(R.id.correct_res_view);
            workAdapter=new WorkFileAdapter(context);
            workRecycler.setLayoutManager(new GridLayoutManager(context, 3));
            workRecycler.addItemDecoration(new GridSpacingDecoration());
            workRecycler.setAdapter(workAdapter);
        }

        /**
         * Spreads a 15dp gap evenly across the 3 columns. The outer edges get the full gap, and
         * neighbouring cells share it.
         */
        public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

            private int spanCount = 3;
            private int spacing = ToastUtils.dipToPx(15);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Column index from the adapter position, for example position 4 falls in column
                // 1.
                int column = position % spanCount;

                // With spacing s, column 0 gets left s and right s/3, column 1 gets 2s/3 on both
                // sides, and column 2 gets left s/3 and right s. Each inner gap therefore adds up
                // to s (5+10 or 10+5 for 15px), and both edges get 15px.
                outRect.left = spacing * (spanCount - column) / spanCount;
                outRect.right = spacing * (column + 1) / spanCount;

                int itemCount = parent.getAdapter().getItemCount();
                // The threshold is the count rounded down to a multiple of 3. With 7 items only
                // position 6 gets the 15dp bottom margin. With 6 items the threshold is 6, so
                // every cell gets 10dp.
                if (position >= (itemCount-itemCount % spanCount)) {
                    outRect.bottom = ToastUtils.dipToPx(15);
                }else {
                    outRect.bottom = ToastUtils.dipToPx(10);
                }
                outRect.top = 0;
            }
        }

        /**
         * pos is the adapter position, header included. bean is null for the header or an
         * out-of-range position, and then nothing is bound.
         */
        public void bind(final CorrectWorkBean bean, final int pos){
            if (bean==null){
                return;
            }
            // The name is rebuilt from section, class and student name. Empty values or the
            // literal string "null" are skipped, and a space goes before the student name only if
            // something came before it. For example, section "S1", class "C2" and name "N" give
            // "S1C2 N".
            name.setText("");
            if(!TextUtils.isEmpty(bean.getSectionName()) && !"null".equals(bean.getSectionName())){
                name.append(bean.getSectionName());
            }
            if(!TextUtils.isEmpty(bean.getClassName())  && !"null".equals(bean.getClassName())){
                name.append(bean.getClassName());
            }
            if (name.getText().length() > 0) {
                name.append(" ");
            }
            name.append(bean.getStudentName());
            delayCommit.setVisibility(bean.isSubmitDelay()?View.VISIBLE:View.GONE);
            //显示学生头像
            ImageLoader.loadImage(context, bean.getStudentPicUrl(),0, ToastUtils.dipToPx(35), portrait);
            final List<CorrectWorkCommitBean.AnswerResourceVOSBean> answerResourceVOS = bean.getAnswerResourceVOS();
            // When there are no answers, only the time, the grid and the button listener are
            // reset. The method returns before the divider, the result view and the button
            // visibility are set, so those keep whatever this recycled holder showed before.
            if (answerResourceVOS == null || answerResourceVOS.size() == 0) {
                time.setText("");
                workAdapter.setItems(new ArrayList<>());
                correctBtn.setOnClickListener(null);
                return;
            }
            //以最后修改时间为准
            long timeMillis=bean.getAnswerResourceVOS().get(0).getStudentAnswerResourceVO().getGmtModified();
            String timeStr=null;
            // Same year as now gives month-day hour:minute. Any other year gives year-month-day.
            if (DateUtils.isSameYearAsMillis(System.currentTimeMillis(), timeMillis)){
                timeStr=DateUtils.formatMdHm(timeMillis);
            }else {
                timeStr=DateUtils.formatYmd(timeMillis);
            }
            if (bean.isShowSchool()){
                time.setText(ResUtils.getFormattedString(R.string.kk_t_homework_time_school,timeStr,bean.getSchoolName()));
            }else {
                time.setText(timeStr);
            }

            //显示学生所有上交的作业
            workAdapter.setItems(answerResourceVOS);
            //是否为最后一位,显示底部分割线
            line.setVisibility(pos == getItemCount() - 1 ? View.GONE : View.VISIBLE);
            //是否显示批改结果
            correctResView.setVisibility(correctStatus == 2 ? View.VISIBLE : View.GONE);
            //批改结果
            if (correctStatus == 2) {
                correctResText.setText("");
                if (bean.getMarkType() != null) {
                    if (bean.getMarkType() == CorrectWorkScoreActivity.MARK_TYPE_LEVEL) {
                        switch (bean.getMarkerResultStatus()) {
                            case 1:
                                correctResText.setText(ResUtils.getString(R.string.kk_t_homework_score_excellent));
                                break;
                            case 2:
                                correctResText.setText(ResUtils.getString(R.string.kk_t_homework_score_good));
                                break;
                            case 3:
                                correctResText.setText(ResUtils.getString(R.string.kk_t_homework_score_pass));
                                break;
                            case 4:
                                correctResText.setText(ResUtils.getString(R.string.kk_t_homework_score_failpass));
                                break;
                        }
                    } else if (bean.getMarkType() == CorrectWorkScoreActivity.MARK_TYPE_SCORE) {
                        String scoreStr=TextUtils.isEmpty(bean.getScoreStr())?String.valueOf(bean.getScore()):bean.getScoreStr();
                        correctResText.setText(scoreStr+context.getString(R.string.kk_t_homework_score_fen));
                    }
                    if (bean.getMarkerResultTag() == 1) {
                        correctResText.append(ResUtils.getString(R.string.kk_t_homework_correct_xueba));
                    }
                }
                // The button is restyled as a modify action only in this branch. correctStatus is
                // fixed per adapter, so either every row gets this style or none does.
                correctBtn.setBackgroundResource(R.drawable.kk_999999_15_frame);
                correctBtn.setTextColor(ResUtils.getColor(R.color.kk_333333));
                correctBtn.setText(R.string.kk_t_homework_correct_modify);
            }
            //作业状态为3或4时不显示 批改按钮
            correctBtn.setVisibility(assignmentStatus == 3 || assignmentStatus == 4 ? View.GONE : View.VISIBLE);
            correctBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the bean has no mark type yet, the teacher first chooses one in
                    // SetMarkTypeDialog. The callback stores the mark type on this bean and the
                    // score on the adapter, so later clicks on any row reuse that score. It then
                    // opens the same screen the normal path below would open.
                    if (bean.getMarkType() == null) {//未设置批改是评分还是评语
                        SetMarkTypeDialog dialog=new SetMarkTypeDialog(context, bean.getSchoolAssignmentId());
                        dialog.setListener((markType, score) -> {
                            bean.setMarkType(markType);
                            CorrectWorkPageAdapter.this.score=score;
                            bean.setScoreSum(score);
                            if (correctStatus == 2) {//批改记录页面
                                Intent intent = new Intent(context, CorrectWorkScoreActivity.class);
                                bean.setScoreSum(score);
                                intent.putExtra("data", bean);
                                intent.putExtra("comefrom", 1);
                                context.startActivity(intent);
                            } else {//批改作业页面
                                Intent intent = new Intent(context, DoodleActivity.class);
                                bean.setScoreSum(score);
                                intent.putExtra("answers", bean);
                                context.startActivity(intent);
                            }
                        });
                        dialog.show();
                        return;
                    }
                    // Re-grading (correctStatus 2) opens CorrectWorkScoreActivity with the bean
                    // under "data" and comefrom 1. Any other status opens DoodleActivity with the
                    // bean under "answers". In both cases the adapter's current score is written
                    // into the bean's scoreSum before it is put into the Intent.
                    if (correctStatus == 2) {//批改记录页面
                        Intent intent = new Intent(context, CorrectWorkScoreActivity.class);
                        bean.setScoreSum(CorrectWorkPageAdapter.this.score);
                        intent.putExtra("data", bean);
                        intent.putExtra("comefrom", 1);
                        context.startActivity(intent);
                    } else {//批改作业页面
                        Intent intent = new Intent(context, DoodleActivity.class);
                        bean.setScoreSum(CorrectWorkPageAdapter.this.score);
                        intent.putExtra("answers", bean);
                        context.startActivity(intent);
                    }
                }
            });
        }

        //学生提交的作业资源适配器
        private class WorkFileAdapter extends ItemViewAdapter<CorrectWorkCommitBean.AnswerResourceVOSBean>{

            /**
             * Grid adapter for one student's handed-in files. Its items are the answer list passed
             * in by WorkViewHolder.bind.
             */
            public WorkFileAdapter(Context context) {
                super(context);
            }

            @NonNull
            @Override
            public ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Forces each thumbnail into an itemSize × itemSize square. itemSize is set in the
                // outer adapter's constructor.
                ViewHolder supperHolder= super.createItemViewHolder(parent, viewType);
                ViewGroup.LayoutParams params= supperHolder.getView(R.id.thumb).getLayoutParams();
                params.width=itemSize;
                params.height=itemSize;
                supperHolder.getView(R.id.thumb).setLayoutParams(params);
                return supperHolder;
            }

            @Override
            protected int getLayoutId() {
                return R.layout.kk_correctwork_page_work_file_item;
            }

            @Override
            protected void bindItem(ViewHolder mHolder, CorrectWorkCommitBean.AnswerResourceVOSBean item, int position) {
                bindWorkItem(mHolder,item,position);
            }

            protected void bindWorkItem(ViewHolder mHolder, CorrectWorkCommitBean.AnswerResourceVOSBean item, int position) {
                ImageView thumbView=mHolder.getView(R.id.thumb);
                // The icon is chosen from the type field of the student resource. Type 5 loads the
                // image itself, preferring the course resource URL over the student URL. A value
                // outside 0 to 9 leaves the view unchanged, so a recycled view keeps its previous
                // image.
                switch (item.getStudentAnswerResourceVO().getType()) {
                    case 0:
                        thumbView.setImageResource(R.drawable.kk_excel2);
                        break;
                    case 1:
                        thumbView.setImageResource(R.drawable.kk_word2);
                        break;
                    case 2:
                        thumbView.setImageResource(R.drawable.kk_ppt2);
                        break;
                    case 3:
                        thumbView.setImageResource(R.drawable.kk_txt2);
                        break;
                    case 4:
                        thumbView.setImageResource(R.drawable.kk_pdf2);
                        break;
                    case 5:
                        String imgUrl= item.getStudentAnswerResourceVO().getUrl();
                        if (item.getCourseResourceVO()!=null && !TextUtils.isEmpty(item.getCourseResourceVO().getUrl())){
                            imgUrl= item.getCourseResourceVO().getUrl();
                        }
                        ImageLoader.loadGif(context,imgUrl,itemSize,itemSize,thumbView);
                        break;
                    case 6:
                        thumbView.setImageResource(R.drawable.kk_video2);
                        break;
                    case 7:
                        thumbView.setImageResource(R.drawable.kk_voice2);
                        break;
                    case 8:
                        thumbView.setImageResource(R.drawable.kk_zip2);
                        break;
                    case 9:
                        thumbView.setImageResource(R.drawable.kk_unknow2);
                        break;
                }

                // A new listener is set on every bind so the click always captures the item now
                // shown in that cell.
                thumbView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openResource(v,item);
                    }
                });
            }

            //判断并打开资源
            private void openResource(View v,CorrectWorkCommitBean.AnswerResourceVOSBean bean) {
                // This check uses the extension of the student URL, not the type field used for
                // the thumbnail, so the two can disagree.
                if (getFileTypeCode(bean.getStudentAnswerResourceVO().getUrl()) == 5) {
                    //图片单独显示所有图片
                    ArrayList<String> urlList=new ArrayList<>();
                    int pos=0;
                    String itemUrl;
                    for (CorrectWorkCommitBean.AnswerResourceVOSBean item:items){
                        if (item.getCourseResourceVO()!=null && !TextUtils.isEmpty(item.getCourseResourceVO().getUrl())){
                            itemUrl= item.getCourseResourceVO().getUrl();
                        }else {
                            itemUrl= item.getStudentAnswerResourceVO().getUrl();
                        }
                        if (getFileTypeCode(itemUrl)==5) {
                            urlList.add(itemUrl);
                            if (item == bean || item.equals(bean)) {
                                pos=urlList.indexOf(itemUrl);
                            }
                        }
                    }
                    ImageBrowser.with(context)
                            .setImageList(urlList)
                            .setStartPosition(pos)
                            .setShowIndicator(true)
                            .setLoadingLayout(R.layout.kk_circle_progress_layout)
                            .setImageLoader(new ImageBrowserLoader() {
                                @Override
                                public void load(Context context, String url, ImageView imageView, View progressView, LoadCallback callback) {
                                    // Each page is loaded as a Bitmap. Both callbacks hide the
                                    // progress view and report to the browser's callback, and both
                                    // return false so Glide still puts the result into imageView.
                                    Glide.with(context).asBitmap().load(url).listener(new RequestListener<Bitmap>() {
                                        @Override
                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            return onBitmapReady(resource,model,target,dataSource,isFirstResource);
                                        }

                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            if (progressView != null) {
                                                progressView.setVisibility(View.GONE);
                                            }
                                            if (callback != null) {
                                                callback.onFailed();
                                            }
                                            return false;
                                        }

                                        public boolean onBitmapReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            if (progressView != null) {
                                                progressView.setVisibility(View.GONE);
                                            }
                                            if (callback != null) {
                                                callback.onSuccess();
                                            }
                                            if (resource!=null){
                                                // A loaded image is also written as a quality-100
                                                // JPEG into courseDir, named by md5Lower16 of its
                                                // URL. An existing file is left as it is.
                                                String thumbPath= AppConfig.courseDir + Md5Util.md5Lower16(url)+".jpg";
                                                File thumbFile=new File(thumbPath);
                                                if (!thumbFile.exists()){
                                                    ToastUtils.saveBitmap(resource, AppConfig.courseDir + Md5Util.md5Lower16(url)+".jpg"
                                                            , Bitmap.CompressFormat.JPEG, 100);
                                                }
                                            }
                                            return false;
                                        }
                                    }).into(imageView);
                                }
                            })
                            .setOnClickListener(new OnImageClickListener() {
                                @Override
                                public void onClick(Activity activity, ImageView imageView, int position, String src) {
                                }
                            })
                            .setOnLongClickListener(new OnImageLongClickListener() {
                                @Override
                                public void onLongClick(Activity activity, ImageView imageView, int position, String src) {
                                }
                            })
                            .setOnPageSelectedListener(new OnPageSelectedListener() {
                                @Override
                                public void onPageSelected(int position) {

                                }
                            })
                            .setDragToDismiss(false)
                            .show(v);

                } else {
                    // An answer without a URL cannot be opened, so the click does nothing.
                    if (TextUtils.isEmpty(bean.getStudentAnswerResourceVO().getUrl())){
                        return;
                    }
                    //根据资源路径获取文件名
                    String fileName= FileDownloadActivity.getFileNameFromUrl(bean.getStudentAnswerResourceVO().getUrl());
                    File file=new File(AppConfig.courseDir,fileName);
                    if (file.exists()){
                        if (isDisplayable(bean.getStudentAnswerResourceVO())){
                            FileDisplayActivity.start(context,file.getPath(),bean.getStudentAnswerResourceVO().getResourceName());
                        }else {
                            FileCantDisplayActivity.start(context, toCourseFile(bean.getStudentAnswerResourceVO()),file.getPath());
                        }
                    }else {
                        FileDownloadActivity.start(context, toCourseFile(bean.getStudentAnswerResourceVO()));
                    }
                }
            }

            /**
             * 判断能否预览资源
             */
            public boolean isDisplayable(CorrectWorkCommitBean.AnswerResourceVOSBean.StudentAnswerResourceVOBean courseFile) {
                // Only the office, text and PDF codes (0 to 4) count as viewable.
                int code = getFileTypeCode(courseFile.getUrl());
                return code == 3 || code == 4 || code == 2 || code == 1 || code == 0;
            }

            // 0：excel   1：word      2：ppt      3：txt          4：pdf   5：图片  6：视频  7：音频  8：压缩包    9：未知
            public int getFileTypeCode(String url) {
                // Extensions are compared case-sensitively, so "PNG" falls through to 9. "xml"
                // counts as a spreadsheet. -1 is never returned because the final else assigns 9.
                String extension = ToastUtils.getFileExtension(url);
                int type = -1;
                if (extension.equals("xlsx") || extension.equals("xls") || extension.equals("xml")) {
                    type = 0;
                } else if (extension.equals("docx") || extension.equals("doc")) {
                    type = 1;
                } else if (extension.equals("ppt") || extension.equals("pptx")) {
                    type = 2;
                } else if (extension.equals("txt")) {
                    type = 3;
                } else if (extension.equals("pdf")) {
                    type = 4;
                } else if (extension.equals("jpg") || extension.equals("jpeg") || extension.equals("png")) {
                    type = 5;
                } else if (extension.equals("mp4")) {
                    type = 6;
                } else if (extension.equals("mp3")) {
                    type = 7;
                } else if (extension.equals("zip") || extension.equals("rar")) {
                    type = 8;
                } else {
                    type = 9;
                }
                return type;
            }

            /**
             * Copies only the size, name and URL into a CourseFile for the file screens.
             */
            private CourseFile toCourseFile(CorrectWorkCommitBean.AnswerResourceVOSBean.StudentAnswerResourceVOBean studentAnswerResourceVOBean){
                CourseFile courseFile=new CourseFile();
                courseFile.fileSize= studentAnswerResourceVOBean.getFileSize();
                courseFile.fileName=studentAnswerResourceVOBean.getResourceName();
                courseFile.fileUrl=studentAnswerResourceVOBean.getUrl();
                return courseFile;
            }
        }
    }

    public interface OnWorkClickListener{
        void onWorkClick(CorrectWorkBean bean);
    }
    private OnWorkClickListener listener;

    public void setListener(OnWorkClickListener listener) {
        this.listener = listener;
    }

    /**
     * Thumbnail edge length in px. It is static and computed only while still 0, so the first
     * constructed adapter fixes it for every later instance.
     */
    public static int itemSize=0;
    private Fragment fragment;
    private int correctStatus; //批改状态
    private int assignmentStatus;//作业状态
    /**
     * Cached invisible indent shared by all header rows, built on the first header bind.
     */
    public static StringBuilder dots;
    /**
     * Score total passed into each bean's scoreSum when its row is clicked. It starts from the
     * constructor argument and is replaced when SetMarkTypeDialog reports a score.
     */
    private double score;
    private boolean showHeader;
    public CorrectWorkPageAdapter(Fragment fragment,Context context, int correctStatus, int assignmentStatus, double score, long endS){
        super(context);
        this.fragment=fragment;
        this.correctStatus =correctStatus;
        this.assignmentStatus=assignmentStatus;
        this.score=score;
        // The header appears only when correctStatus is 1 and the current time in millis is past
        // endS. It is decided once here and does not change while the adapter lives.
        showHeader= correctStatus==1 && System.currentTimeMillis()>endS;
        AppLog.verbose("CorrectWorkPageItemAdapter","correctStatus:"+ correctStatus +" , hasHead:"+showHeader);
        if (itemSize ==0){
            // For example, a 1080px short side with 60dp equal to 180px at 3× density gives
            // (1080−180)/3 = 300px per thumbnail.
            itemSize =(AppConfig.screenShortSide- ToastUtils.dipToPx(60))/3;
        }
    }

    @Nullable
    private CorrectWorkBean getBeanAt(int pos){
        if (showHeader && pos==0){
            return null;
        }
        if (showHeader){
            pos-=1;
        }
        if (pos>=0 && pos<items.size()){
            return items.get(pos);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (showHeader && position==0){
            return headerType;
        }
        if (hasMore && position == getItemCount() - 1){
            return getFooterViewType();
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header on top of the base count.
        return showHeader?super.getItemCount()+1:super.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holders that the base adapter creates for its own types are returned as they are. Only
        // otherwise is a header or work row inflated here.
        RecyclerView.ViewHolder mViewHolder=super.onCreateViewHolder(parent,viewType);
        if (mViewHolder!=null){
            return mViewHolder;
        }
        if (headerType==viewType){
            View v=inflater.inflate(R.layout.kk_correct_page_header,parent,false);
            return new EndTipsViewHolder(v);
        }
        View v = inflater.inflate(R.layout.kk_correctwork_page_item, parent, false);
        return new WorkViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Base binding runs first. Only work rows get their bean, looked up through the header
        // offset.
        super.onBindViewHolder(viewHolder, position);
        if (viewHolder instanceof WorkViewHolder){
            ((WorkViewHolder)viewHolder).bind(getBeanAt(position),position);
        }
    }

    @Override
    public int getFooterViewType() {
        return 1;
    }

    @Override
    public int getNormalType() {
        return 0;
    }
}
