/*
 * Collects a comment for the item whose id arrives in the "eduid" extra and posts it, encoded, to
 * the server. A status of 1 returns the parsed ExpertArticleComment to the caller with result code
 * 200 and finishes. Any other status, or a failed request, only shows a toast and keeps the typed
 * text so the user can retry.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.domain.ExpertArticleComment;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;

import org.json.JSONObject;

public class ExpertArticleCommentActivity extends BaseActivity {

    private EditText ed_information;
    /**
     * Read from the intent in processLogic and sent unchanged; it is null when the extra is
     * absent.
     */
    private String eduid;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_comment_information);
        setShownTitle(R.string.comment);
        setRightText(R.string.submit);
    }

    @Override
    protected void findViews() {
        ed_information = (EditText) findViewById(R.id.ed_information);
    }

    @Override
    protected void addListener() {
        tv_right.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        Intent intent = getIntent();
        eduid = intent.getStringExtra("eduid");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_right:
                // The check uses untrimmed text, so whitespace-only input passes here but is sent
                // as an empty string after trim.
                if (TextUtils.isEmpty(ed_information.getText().toString())) {
                    UiUtils.showShortToast(this, R.string.say_something);
                } else {
                    sendComment();
                }
                break;
            default:
                break;
        }
    }

    private void sendComment() {
        String url = "https://www.medapp.example/edu/comment";
        RequestParams params = new RequestParams();
        params.put("eduid", eduid);
        params.put("content", StringUtils.encode(ed_information.getText().toString().trim()));
        new HttpRequest(this, url, params, new HttpRequest.OnLoadListener() {
            @Override
            public void onLoadSuccess(JSONObject result) {
                if (1 == result.optInt("status")) {
                    UiUtils.showShortToast(ExpertArticleCommentActivity.this, "评论发表成功！");
                    Gson gson = new Gson();
                    // The created comment is read from the "success" field as a JSON string before
                    // parsing.
                    ExpertArticleComment comment = gson.fromJson(result.optString("success"), ExpertArticleComment.class);
                    Intent backIntent = new Intent();
                    backIntent.putExtra("result", comment);
                    setResult(200, backIntent);
                    ExpertArticleCommentActivity.this.finish();
                } else {
                    UiUtils.showShortToast(ExpertArticleCommentActivity.this, "评论发表失败，请稍候再试！");
                }
            }

            @Override
            public void onLoadFailure(String exception) {
                // Uses the same message as a non-1 status, so both failure kinds look alike to the
                // user.
                UiUtils.showShortToast(ExpertArticleCommentActivity.this, "评论发表失败，请稍候再试！");
            }
        }).execute();
    }

}
