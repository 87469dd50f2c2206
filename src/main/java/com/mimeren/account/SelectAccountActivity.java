/*
 * Lets the user pick one account from a LoginTicketlist passed in the intent, shown as rows of
 * avatar, school and name. During binding, each row's view stores its UserListBean as a tag; a tap
 * reads that tag and logs in with the bean's ticket through LoginHelper. On success the activity
 * posts event type 8, opens MainActivity and finishes. If it is destroyed without a successful
 * login, it posts event type 9 instead.
 */
package com.mimeren.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.common.base.BaseTitleActivity;
import com.kk.common.bean.back.LoginBack;
import com.kk.common.bean.back.LoginTicketlist;
import com.kk.common.http.RequestCallback;
import com.kk.common.ToastUtils;
import com.mimeren.MainActivity;
import com.mimeren.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.event.EventPoster;

import adapter.ItemViewAdapter;

import adapter.ViewHolder;

import app.ui.ResUtils;

import app.prefs.ImageLoader;

@NBSInstrumented
public class SelectAccountActivity extends BaseTitleActivity {


    /**
     * Intent extra key for the Serializable LoginTicketlist; written by start and read in
     * initViews.
     */
    private static final String userListKey = "userlist";

    public NBSTraceUnit traceUnit;

    private RecyclerView recyclerView;

    private AccountAdapter adapter;
    /**
     * Set in the login success callback before finish(), so onDestroy can tell a completed choice
     * from leaving without one.
     */
    private boolean loginSucceeded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_select_account_activity);
        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Uses a plain startActivity with no result; the outcome is reported through the posted events
     * instead.
     */
    public static void start(Context context, LoginTicketlist ticketlist) {
        Intent intent = new Intent(context, SelectAccountActivity.class);
        intent.putExtra(userListKey, ticketlist);
        context.startActivity(intent);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AccountAdapter(this);
        // The adapter is attached before the extra is checked, so a missing or null extra leaves
        // an empty list rather than no adapter.
        recyclerView.setAdapter(adapter);


        Intent intent = getIntent();
        if (!intent.hasExtra(userListKey) || intent.getSerializableExtra(userListKey) == null) {
            return;
        }
        LoginTicketlist loginTicketlist = (LoginTicketlist) intent.getSerializableExtra(userListKey);
        // Rows follow the order of getUserList(); nothing is filtered or sorted here.
        adapter.setData(loginTicketlist.getUserList());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 未选择账号登录就离开时通知
        if (!loginSucceeded) {
            EventPoster.postType(9);
        }
    }

    /**
     * The lifecycle overrides below only wrap the superclass calls with instrumentation hooks.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * The click listener is attached once per created holder, while the bean it acts on comes from
     * the view tag set at each bind. A recycled row therefore acts on the account last bound to
     * it.
     */
    private class AccountAdapter extends ItemViewAdapter {

        public AccountAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.kk_select_account_item;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder holder = super.onCreateViewHolder(parent, viewType);
            holder.getView(R.id.item_content).setOnClickListener(v ->
                    onItemClicked(v)
            );
            return holder;
        }

        private void onItemClicked(View v) {
            // A row that has not been bound yet has no tag, and the tap is ignored.
            if (v.getTag() == null) return;
            // The loading dialog is dismissed in both callbacks. On error the activity stays open
            // so another account can be chosen, and loginSucceeded stays false.
            showLoadingCancelable(getString(R.string.kk_login_ing), true, false);
            LoginHelper.loginByTicket(((LoginTicketlist.UserListBean) v.getTag()).getLoginTicket(), new RequestCallback<LoginBack>() {
                @Override
                public void onSuccess(@NonNull LoginBack back) {
                    dismissLoading();
                    loginSucceeded = true;
                    // The flag is set and event 8 posted before finish(), which later triggers
                    // onDestroy.
                    EventPoster.postType(8);
                    startActivityWithData(MainActivity.class);
                    finish();
                }

                @Override
                public void onError(String code, String message) {
                    dismissLoading();
                    ToastUtils.showToast(message);
                }
            });

        }

        @Override
        protected void bindItem(ViewHolder holder, Object object, int position) {
            LoginTicketlist.UserListBean userListBean = (LoginTicketlist.UserListBean) object;
            TextView schoolTv = (TextView) holder.getView(R.id.school);
            ImageView iView = (ImageView) holder.getView(R.id.head);
            View contentView = holder.getView(R.id.item_content);
            TextView studentName = (TextView) holder.getView(R.id.sname);
            // The avatar is requested at 50 dp converted to pixels.
            ImageLoader.loadImage(context, userListBean.getUserAvatar(), 0, ToastUtils.dp2px(50.0F),
                    iView);
            schoolTv.setText(userListBean.getSchoolName());
            StringBuilder stringBuilder = new StringBuilder();
            // Only user types 3 and 4 get a prefix, read from the string resource named
            // kk_usertype_ plus the type. For example, type 4 gives resource kk_usertype_4, then a
            // space, then the person name; other types show just the name.
            if (userListBean.getUserType() == 3 || userListBean.getUserType() == 4) {
                stringBuilder.append(ResUtils.getStringByName("kk_usertype_" + userListBean.getUserType()) + " ");
            }
            stringBuilder.append(userListBean.getPersonName());
            studentName.setText(stringBuilder.toString());
            // onItemClicked reads this tag back to find the account and its login ticket.
            contentView.setTag(userListBean);
        }
    }

}
