package com.mimeren.main;

import android.os.Bundle;
import android.view.View;

import com.kk.common.ToastUtils;
import com.kk.common.base.BaseTitleActivity;
import com.mimeren.R;

/**
 * The account-deletion terms, opened from account safety. Agreeing leads on to WrittenOffActivity,
 * where the password confirms the deletion.
 */
public class WrittenOffAgreementActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_writtenoff_agreement);
        setTitle(R.string.kk_written_off);
        findViewById(R.id.tv_agree).setOnClickListener(this::onAgreeClick);
    }

    private void onAgreeClick(View view) {
        ToastUtils.navigateTo(this, WrittenOffActivity.class);
    }
}
