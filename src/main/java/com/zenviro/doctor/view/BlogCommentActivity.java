/*
 * Comment editor for a forum post. The opening intent's bundle says whether the new text answers
 * the topic, a top-level reply or a nested reply, and processLogic turns that into the type, pid,
 * tid and reply values. Tapping the right title text sends these values with the trimmed, encoded
 * content. On success the server's answer becomes a reply object, which goes back to the caller
 * through setResult before the screen finishes.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.domain.BlogComment;
import com.zenviro.doctor.domain.BlogDetail;
import com.zenviro.doctor.domain.BlogReply;
import com.zenviro.doctor.domain.BlogReplyHF;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 博客评论
 */
public class BlogCommentActivity extends BaseActivity {

	EditText ed_information;
	/**
	 * type is 0 for a comment on the topic and 1 for a comment under a reply; reply is 1 when the
	 * target had no replies yet and 0 otherwise.
	 */
	int reply, type;
	private BlogDetail blogDetailSuccess;
	private int id, position, parPosition, tid, pid;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_comment);
		setShownTitle(R.string.comment);
		setRightText(R.string.published);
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
		// 显示软键盘
		UiUtils.showKeyboard(ed_information);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		position = bundle.getInt("position");
		id = bundle.getInt("id");
		blogDetailSuccess = (BlogDetail) bundle.getSerializable("blogDetailSuccess");
		// -1 means the key was absent, so the nested-reply branch runs only when the caller passed
		// parPosition.
		parPosition = bundle.getInt("parPosition", -1);
		if (parPosition != -1) {
			type = 1;
			// parPosition is offset by one from the reply list, while position indexes the nested
			// list directly: parPosition 2 with position 0 targets the first nested reply of reply
			// index 1.
			pid = blogDetailSuccess.getReply().get(parPosition - 1).getId();
			tid = blogDetailSuccess.getReply().get(parPosition - 1).getReplyHF().get(position).getId();
			// Here the flag comes from the post's overall count rather than from the target's own
			// nested list.
			if (blogDetailSuccess.getAllCount() > 0)
				reply = 0;
			else
				reply = 1;
		} else {
			// Position 0 is the topic itself; any other position n maps to reply index n - 1, so
			// position 3 targets reply index 2, and pid and tid both take that reply's id.
			if (position == 0) {// 对主题发起评论
				type = 0;
				ed_information.setHint("回复" + blogDetailSuccess.getRealname() + "：");
				if ((blogDetailSuccess.getReply() == null) || blogDetailSuccess.getReply().size() == 0)
					reply = 1;
				else
					reply = 0;
			} else {// 对主题评论发起评论
				type = 1;
				pid = blogDetailSuccess.getReply().get(position - 1).getId();
				tid = blogDetailSuccess.getReply().get(position - 1).getId();
				ed_information.setHint("回复" + blogDetailSuccess.getReply().get(position - 1).getRealname() + "：");
				if ((blogDetailSuccess.getReply().get(position - 1).getReplyHF() == null)
						|| blogDetailSuccess.getReply().get(position - 1).getReplyHF().size() == 0)
					reply = 1;
				else
					reply = 0;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_right:
			reply();
			break;

		default:
			break;
		}
	}

	/**
	 * 发表评论
	 */
	private void reply() {
		final RequestParams params = new RequestParams();
		params.put("qid", String.valueOf(id));
		params.put("type", String.valueOf(type));
		if (type == 1) {
			params.put("pid", String.valueOf(pid));
			params.put("tid", String.valueOf(tid));
		}
		// Empty or whitespace-only text only shows a toast, and no request is sent.
		if (TextUtils.isEmpty(ed_information.getText().toString().trim())) {
			UiUtils.showShortToast(this, R.string.say_something);
		} else {
			params.put("content", StringUtils.encode(ed_information.getText().toString().trim()));
			params.put("reply", String.valueOf(reply));
			new HttpRequest(this, "https://www.clinic.example/clinic/mobilequestionsreplyadd.do", params, new OnLoadListener() {

				@Override
				public void onLoadSuccess(JSONObject object) {
					if (1 == object.optInt("status")) {
						ed_information.setText("");
						Gson gson = new Gson();
						BlogComment replyInfo = gson.fromJson(object.optJSONObject("successinfo").toString(),
								BlogComment.class);
						// The result depends on type: code 456 carries a new top-level BlogReply
						// under "blogReplybundle", and 789 carries a BlogReplyHF under "hfbundle"
						// together with parPosition, so the caller must read the extras that match
						// the code.
						if (type == 0) {
							BlogReply hfp = new BlogReply();
							hfp.setAvator(replyInfo.getReplyavator());
							hfp.setContent(replyInfo.getReplyContent());
							hfp.setId(replyInfo.getReplyid());
							hfp.setImg(null);
							hfp.setIsdoctor(replyInfo.getReplyIsDoctor());
							hfp.setRealname(replyInfo.getReplyRealname());
							// A new top-level reply starts with an empty, non-null nested list.
							hfp.setReplyHF(new ArrayList<BlogReplyHF>());
							hfp.setTime(replyInfo.getReplytime());
							hfp.setUid(replyInfo.getReplyUid());
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("blogReply", hfp);
							intent.putExtra("blogReplybundle", bundle);
							setResult(456, intent);
						} else {
							BlogReplyHF hf = new BlogReplyHF();
							hf.setContent(replyInfo.getReplyContent());
							hf.setId(replyInfo.getReplyid());
							hf.setImg(null);
							hf.setIsDoctor(replyInfo.getReplyIsDoctor());
							hf.setTname(replyInfo.getName());
							hf.setTime(replyInfo.getReplytime());
							hf.setTisDoctor(replyInfo.getReplyTisDoctor());
							hf.setName(replyInfo.getReplyRealname());
							hf.setTuid(replyInfo.getReplyTuid());
							hf.setUid(replyInfo.getReplyUid());
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("hf", hf);
							bundle.putInt("parPosition", parPosition);
							intent.putExtra("hfbundle", bundle);
							setResult(789, intent);
						}
						// Reset only on success; a failed send keeps the text and values, so
						// publish can be tapped again.
						reply = 0;
						finish();
					} else {
						UiUtils.showShortToast(BlogCommentActivity.this, R.string.send_failed);
					}
				}

				@Override
				public void onLoadFailure(String error) {
					UiUtils.showShortToast(BlogCommentActivity.this, R.string.send_failed);
				}
			}).execute();
		}
	}
}
