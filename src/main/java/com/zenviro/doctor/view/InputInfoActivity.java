/*
 * Single-field text input screen: the "info" extra serves as both title and hint, and the confirm
 * text returns the trimmed entry under "result" with result code 0.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;

/**
 * 输入活动
 */
public class InputInfoActivity extends BaseActivity {
    private EditText et_content;
    private String   info;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_input_info);
        // Must run before setShownTitle, because the title is the "info" extra.
        getDataFromLastActivity();
        setShownTitle(info);
        setRightText(R.string.confirm);
    }

    private void getDataFromLastActivity() {
        info = getIntent().getStringExtra("info");
    }

    @Override
    protected void findViews() {
        et_content = (EditText) findViewById(R.id.et_content);
    }

    @Override
    protected void addListener() {
        tv_right.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        et_content.setHint(info);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_right:
                Intent intent = new Intent();
                // The text is trimmed, so input of only spaces comes back as an empty string.
                intent.putExtra("result", et_content.getText().toString().trim());
                setResult(0, intent);
                finish();
                break;
            default:
                break;
        }
    }

}
