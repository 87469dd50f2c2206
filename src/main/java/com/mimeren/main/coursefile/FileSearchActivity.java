package com.mimeren.main.coursefile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.kk.common.ToastUtils;
import com.kk.common.base.BaseActivity;
import com.kk.common.bean.CourseFile;
import com.kk.common.bean.CourseResourceBean;
import com.kk.common.bean.back.ListBack;
import com.kk.common.http.ApiClient;
import com.kk.common.http.RequestCallback;
import com.mimeren.R;
import com.mimeren.main.H5Activity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class FileSearchActivity extends BaseActivity {

    /**
     * Key shared by start and initViews for the optional resource list.
     */
    private static final String EXTRA_FILE_LIST = "file_list";
    protected RecyclerView recyclerView;
    protected CourseFileAdapter adapter;
    public NBSTraceUnit traceUnit;
    private View noCourseView;
    private EditText searchEdit;
    private View cancelButton;
    private View clearButton;
    /**
     * Converted copy of the intent's list; when it is non-empty, search filters it instead of
     * calling the server, and the same objects are reused and re-marked on every search.
     */
    private ArrayList<CourseFile> courseFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_file_search_activity);
        noCourseView = findViewById(R.id.linear_no_course);
        TextView textView = findViewById(R.id.tv_no_data);
        textView.setText(getString(R.string.kk_no_file));
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * A null list leaves the extra out and an empty one converts to nothing; either way
     * courseFiles stays empty and searches go to the server.
     */
    public static void start(Context context, ArrayList<CourseResourceBean> courseFiles) {
        Intent intent = new Intent(context, FileSearchActivity.class);
        if(courseFiles != null) {
            intent.putParcelableArrayListExtra(EXTRA_FILE_LIST, courseFiles);
        }
        context.startActivity(intent);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new CourseFileAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        cancelButton = findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this::onCancelClick);
        clearButton = findViewById(R.id.im_clear);
        clearButton.setOnClickListener(this::onClearClick);
        searchEdit = findViewById(R.id.edit_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            // Characters the last change added: more than one at once is a paste, not a key.
            private int added;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // i1 is the replaced length and i2 the inserted length, so pasting a 20-character
                // URL into an empty box gives 20 and a single keystroke gives 1.
                added = i2 - i1;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                if(TextUtils.isEmpty(text)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);

                }
                // Runs on every edit with the trimmed text, so blank input searches nothing. A pasted
                // URL opens H5Activity; a typed one waits for the search key.
                if(!text.startsWith("http://") && !text.startsWith("https://")) {
                    search(text.trim());
                } else if (added > 1) {
                    H5Activity.startWithUrl(FileSearchActivity.this, text);
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search key is handled and consumed; returning false for other actions
                // leaves them to the default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = searchEdit.getText().toString().trim();
                    // Blank input consumes the key without searching.
                    if(TextUtils.isEmpty(text)) {
                        return true;
                    }
                    // Unlike afterTextChanged, a typed URL opens H5Activity here whatever length
                    // the last edit had.
                    if(!text.startsWith("http://") && !text.startsWith("https://")) {
                        search(text);
                    } else {
                        H5Activity.startWithUrl(FileSearchActivity.this, text);
                    }
                    return true;
                }
                return false;
            }
        });
        ArrayList<CourseResourceBean> list
                = getIntent().getParcelableArrayListExtra(EXTRA_FILE_LIST);
        // Only name, size, lesson name, modification time and URL are copied into each CourseFile;
        // its other fields keep their defaults.
        if(list != null) {
            list = getIntent().getParcelableArrayListExtra(EXTRA_FILE_LIST);
            courseFiles.clear();
            for(CourseResourceBean courseResourceBean : list) {
                CourseFile courseFile = new CourseFile();
                courseFile.fileName = courseResourceBean.getResourceName();
                courseFile.fileSize = courseResourceBean.getFileSize();
                courseFile.lessonName = courseResourceBean.getLessonName();
                courseFile.uploadDate = courseResourceBean.getGmtModified();
                courseFile.fileUrl = courseResourceBean.getUrl();
                courseFiles.add(courseFile);
            }
        }
    }

    private void onCancelClick(View v) {
        finish();
    }

    /**
     * setText("") already triggers afterTextChanged, whose search of the empty string clears the
     * adapter and shows the no-data view; the explicit clear follows that.
     */
    private void onClearClick(View v) {
        searchEdit.setText("");
        adapter.clear();
    }

    /**
     * A blank keyword clears the list and shows the no-data view without any lookup.
     */
    private void search(final String keyword) {
        if(TextUtils.isEmpty(keyword)) {
            adapter.clear();
            noCourseView.setVisibility(View.VISIBLE);
            return;
        }
        RequestCallback<ListBack<CourseFile>> callback = new RequestCallback<ListBack<CourseFile>>() {
            @Override
            public void onSuccess(@NonNull ListBack<CourseFile> back) {
                // Server replies can arrive after further typing, so a reply is dropped unless its
                // keyword still equals the trimmed box text. On the local path the callback runs
                // at once and this check passes.
                if(!keyword.equals(searchEdit.getText().toString().trim())) {
                    return;
                }
                // Shadows the field; on the local path back.list is that field itself, so the loop
                // below marks the shared objects.
                List<CourseFile> courseFiles = null;
                if(back != null) {
                    courseFiles = back.list;
                }
                if(courseFiles == null || courseFiles.size() <= 0) {
                    adapter.clear();
                    noCourseView.setVisibility(View.VISIBLE);
                    return;
                }
                noCourseView.setVisibility(View.GONE);
                List<CourseFile> filteredList = new ArrayList<>();
                // A file-name match wins over a lesson-name match. For example, the keyword "unit"
                // in the file name "unit2.pdf" gives showType 1, keyStartIndex 0 and keyLastIndex
                // 4. A match only in lessonName gives showType 2, with indices into lessonName.
                // indexOf makes the matching case-sensitive.
                for(CourseFile courseFile : courseFiles) {
                    if(!TextUtils.isEmpty(courseFile.fileName)) {
                        int keyIndex = courseFile.fileName.indexOf(keyword);
                        if(keyIndex >= 0) {
                            courseFile.showType = 1;
                            courseFile.keyStartIndex = keyIndex;
                            courseFile.keyLastIndex = keyIndex + keyword.length();
                            filteredList.add(courseFile);
                            continue;
                        }
                    }
                    if(!TextUtils.isEmpty(courseFile.lessonName)) {
                        int keyIndex = courseFile.lessonName.indexOf(keyword);
                        if(keyIndex >= 0) {
                            courseFile.showType = 2;
                            courseFile.keyStartIndex = keyIndex;
                            courseFile.keyLastIndex = keyIndex + keyword.length();
                            filteredList.add(courseFile);
                            continue;
                        }
                    }
                    // Non-matches are reset and left out, so marks from an earlier keyword do not
                    // linger on reused objects.
                    courseFile.showType = 0;
                    courseFile.keyStartIndex = 0;
                    courseFile.keyLastIndex = 0;
                }
                // Files came back but none matched, so the no-data view shows again after being
                // hidden above.
                if(filteredList.size() == 0) {
                    adapter.clear();
                    noCourseView.setVisibility(View.VISIBLE);
                } else {
                    adapter.setData(filteredList, filteredList.size());
                }
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast(message);
                noCourseView.setVisibility(View.VISIBLE);
            }
        };
        // The server is asked only when no list came with the intent or it converted to nothing; 0
        // and 40 are passed to searchCourseFiles as given.
        if(courseFiles.size() > 0) {
            ListBack<CourseFile> listBack = new ListBack<>();
            listBack.list = courseFiles;
            listBack.total = courseFiles.size();
            callback.onSuccess(listBack);
        } else {
            ApiClient.init().searchCourseFiles(keyword, 0, 40, callback);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode,this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }
    //activity生命周期方法
    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }
    //activity生命周期方法
    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
