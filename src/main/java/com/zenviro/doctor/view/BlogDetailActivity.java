/*
 * Shows one question and its replies, page by page, in a pull-to-refresh list, and lets the doctor
 * praise the question or open a comment screen. Both requests send the question id from the
 * starting intent. The first successful page builds the BlogDetail model and the adapter, and each
 * later page merges new replies into that same model. The comment screen gets the model serialized
 * and hands back new replies or sub-replies, which are added in place. On leaving, the praise and
 * reply counts and the praise state go back to the caller as the activity result.
 */
package com.zenviro.doctor.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.BlogDetailAdapter;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.domain.BlogDetail;
import com.zenviro.doctor.domain.BlogReply;
import com.zenviro.doctor.domain.BlogReplyHF;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;

public class BlogDetailActivity extends BaseActivity{	
	PullToRefreshListView ptrl_blog_detail;
	private RelativeLayout rl_reply;
	private RelativeLayout rl_praise;
	/**
	 * Next page to fetch, starting at 1. Only pulls from the end raise it. Failures and empty
	 * pages take it back, so after a failed first load it sits at 0 and the next pull asks for
	 * page 1 again.
	 */
	int PAGE = 1;
	int numCount;
	BlogDetailAdapter adapter;
	/**
	 * Null until the first page loads, so the reply and praise clicks do nothing before then.
	 */
	BlogDetail blogDetailSuccess;
	int id;//问题id
	private int position;
	/**
	 * Set to 1 only when a praise succeeds on this screen, and returned to the caller. The
	 * server's praise state only picks the icon and never sets this field.
	 */
	int isgood;
	TextView praise;
	String docid;
	/**
	 * Kept as the adapter passes it. onActivityResult subtracts 1 before it indexes the reply
	 * list.
	 */
	int parPosition;//回复的位置
	/**
	 * The label that the adapter last handed over through getTextView. The praise request reads
	 * its count and rewrites it.
	 */
	TextView adapterPraise;
	private static final int BlogDetailCode=1997;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_blog_detail);
		setShownTitle(R.string.blog_detail);
		setRightTextVisibility(false);
	}

	@Override
	protected void findViews() {
		ptrl_blog_detail=(PullToRefreshListView) findViewById(R.id.ptrl_blog_detail);
		rl_reply=(RelativeLayout) findViewById(R.id.rl_reply_top);
		rl_praise=(RelativeLayout)findViewById(R.id.rl_praise_blog);
		praise=(TextView)findViewById(R.id.praise);
	}

	@Override
	protected void addListener() {
		ptrl_blog_detail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page number is raised before the request and lowered again when the request
				// fails or the page comes back empty.
				PAGE++;
				getDataFromServer(false, false);
			}

		});	
		rl_reply.setOnClickListener(this);
		rl_praise.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		ptrl_blog_detail.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Parsed as an int when a sub-reply is tapped, so it must hold a number by then.
		docid=sharedPreferencesUtil.get("docid", String.class);
		isgood=0;
		getDataFromLastActivity();
	}

	private void getDataFromLastActivity() {
		Intent intent=getIntent();
		id=intent.getIntExtra("id", -1);
		// Only echoed back in the result so the caller can find its row. It is left out when the
		// extra was missing.
		position=intent.getIntExtra("position", -1);
		if(id!=-1){
			getDataFromServer(true, true);
		}
	}
	
	/**
	 * Status 1 with success 0, or status 2 or 3, means the question was already praised. Any other
	 * status shows the server's error text.
	 */
	private void  getDataFromServerPraise(){
		RequestParams params=new RequestParams();
		params.put("qid", String.valueOf(id));
		params.put("isReply", "0");
		new HttpRequest(BlogDetailActivity.this, "https://www.doctorapp.example/app/mobilequestionsgood.do", params,
				new HttpRequest.OnLoadListener() {
					@Override
					public void onLoadSuccess(JSONObject jsonObject) {
						if (1 == jsonObject.optInt("status")) {
							if (jsonObject.optInt("success") == 0) {
								UiUtils.showShortToast(BlogDetailActivity.this,
										R.string.praised_already);
							} else {
														
								isgood=1;
									Drawable praiseDrawable = getResources()
											.getDrawable(R.drawable.ic_praise_use_new);
									praiseDrawable.setBounds(0, 0, praiseDrawable
											.getMinimumWidth(), praiseDrawable
											.getMinimumHeight());
									praise.setCompoundDrawables(
											praiseDrawable, null, null, null);
								
								// The label reads 赞 followed by the count, so dropping the first
								// character leaves the number: "赞12" gives "12" and becomes "赞13".
								// With no digits, the count grows from the last numCount instead.
								String praisenum=adapterPraise.getText().toString().substring(1);
								if(praisenum!=null&&praisenum.length()>0){
								numCount=Integer.parseInt(praisenum);
								numCount++;
								adapterPraise.setText("赞"+numCount);
								}else{
									numCount++;
									adapterPraise.setText("赞"+numCount);
								}
										// Keeps the model in step so setDataForIntent returns the
										// new count, and shows it: adapterPraise may be a view the
										// list made only to measure itself.
										blogDetailSuccess.setGood(numCount);
										adapter.notifyDataSetChanged();
							}
						} else if(2 == jsonObject.optInt("status")||3==jsonObject.optInt("status")){
								UiUtils.showShortToast(BlogDetailActivity.this,
										R.string.praised_already);
						}else {
								UiUtils.showShortToast(BlogDetailActivity.this,
										jsonObject.optString("error")+"");
								}
					}

					@Override
					public void onLoadFailure(String error) {
						UiUtils.showShortToast(BlogDetailActivity.this, R.string.get_data_failure);
					}

					
				}).execute();
	}
	
	
	/**
	 * The first success builds the model and the adapter, and later successes append only the
	 * replies the model does not already contain. An empty page, a status other than 1 or a
	 * failure takes PAGE back. Every finished request ends in onRefreshComplete, so the pull
	 * indicator stops.
	 */
	final void getDataFromServer(boolean isShowError, final boolean isFirst) {
		RequestParams params = new RequestParams();
		params.put("qid", String.valueOf(id));
		params.put("page", String.valueOf(PAGE));
		new HttpRequest(BlogDetailActivity.this, "https://www.doctorapp.example/app/mobilequestionsdetail.do", params, isShowError, isFirst,
				new HttpRequest.OnLoadListener() {
					@Override
					public void onLoadSuccess(JSONObject jsonObject) {
						if (1 == jsonObject
								.optInt("status")) {
							JSONObject success = jsonObject
									.optJSONObject("success");
							if(success!=null){
								BlogDetail blogDetail=new Gson().fromJson(success.toString(), BlogDetail.class);
								if(BlogDetailActivity.this.blogDetailSuccess!=null){//当到了底部时，数据不为空，集合不再new相同的不再添加
									if(blogDetail.getReply().isEmpty()) PAGE--;
									for(BlogReply blogItem:blogDetail.getReply()){
										if(!BlogDetailActivity.this.blogDetailSuccess.getReply().contains(blogItem)){
											BlogDetailActivity.this.blogDetailSuccess.getReply().add(blogItem);
										}
									}
									adapter.notifyDataSetChanged();
								}else{
									BlogDetailActivity.this.blogDetailSuccess=blogDetail;
									// "1" shows the praised icon. Any other value, null included,
									// shows the unpraised one.
									if("1".equals(blogDetailSuccess.getIsgood())){
										//已赞
										Drawable praiseDrawable = getResources()
												.getDrawable(R.drawable.ic_praise_use_new);
										praiseDrawable.setBounds(0, 0, praiseDrawable
												.getMinimumWidth(), praiseDrawable
												.getMinimumHeight());
										praise.setCompoundDrawables(
												praiseDrawable, null, null, null);

									}else{
										//未赞
										Drawable praiseDrawable = getResources()
												.getDrawable(R.drawable.ic_praise_new);
										praiseDrawable.setBounds(0, 0, praiseDrawable
												.getMinimumWidth(), praiseDrawable
												.getMinimumHeight());
										praise.setCompoundDrawables(
												praiseDrawable, null, null, null);
									}
									adapter=new BlogDetailAdapter(BlogDetailActivity.this, id, blogDetailSuccess, new BlogDetailAdapter.BlogDetailListener() {
										
										@Override
										public void onItemOnclick(int position,int id) {
											Intent intent=new Intent(BlogDetailActivity.this, BlogCommentActivity.class);
											Bundle bundle=new Bundle();
											bundle.putSerializable("blogDetailSuccess", blogDetailSuccess);
											bundle.putInt("position",position);
											bundle.putInt("id", id);
											intent.putExtra("bundle", bundle);
											startActivityForResult(intent, BlogDetailCode);
										}

										@Override
										public TextView getTextView(TextView tv_good) {
											adapterPraise=tv_good;
											return null;
										}

										@Override
										public void getPosition(int position) {
											parPosition=position;
										}

										@Override
										public void getItemPosition(int position, int itemPosition) {
											// Tapping a sub-reply whose uid equals this doctor's
											// docid does nothing. Other sub-replies open the
											// comment screen with both the sub-reply index and the
											// parent's list position. That position is one ahead
											// of the reply list, hence the -1.
											if(blogDetailSuccess.getReply().get(position-1).getReplyHF().get(itemPosition).getUid()!=Integer.parseInt(docid)){
												parPosition=position;
												Intent intent=new Intent(BlogDetailActivity.this, BlogCommentActivity.class);
												Bundle bundle=new Bundle();
												bundle.putSerializable("blogDetailSuccess", blogDetailSuccess);
												bundle.putInt("position",itemPosition);
												bundle.putInt("parPosition", parPosition);
											    bundle.putInt("id", id);
												intent.putExtra("bundle", bundle);
												startActivityForResult(intent, BlogDetailCode);
											}
										}
									});
									ptrl_blog_detail.setAdapter(adapter);
								}
								
							}
						} else {
							PAGE--;
							UiUtils.showShortToast(BlogDetailActivity.this,
									R.string.get_data_failure);
						}
						ptrl_blog_detail.onRefreshComplete();
					}

					@Override
					public void onLoadFailure(String error) {
						PAGE--;
						ptrl_blog_detail.onRefreshComplete();
						UiUtils.showShortToast(BlogDetailActivity.this,
								R.string.get_data_failure);
					}
				}).execute();
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.rl_reply_top:
			if(blogDetailSuccess==null) break;
			Intent intent=new Intent(BlogDetailActivity.this, BlogCommentActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("blogDetailSuccess", blogDetailSuccess);
			bundle.putInt("position",0);
		    bundle.putInt("id", id);
			intent.putExtra("bundle", bundle);
			startActivityForResult(intent, BlogDetailCode);
	
			break;
		case R.id.rl_praise_blog:
			if(blogDetailSuccess!=null)
			getDataFromServerPraise();
			break;
		case R.id.rl_back_icon:
			setDataForIntent();
			finish();
			break;
		}
		super.onClick(v);
	}
	
	
	@Override
	public void onBackPressed() {
		setDataForIntent();
		super.onBackPressed();
	}
	
	/**
	 * Uses result code 886, and BlogListActivity reads these extras by name. Before the model
	 * loads, no result is set.
	 */
	private void setDataForIntent(){
		if(blogDetailSuccess!=null){
			Intent intent = new Intent();
			intent.putExtra("id", blogDetailSuccess.getId());
			intent.putExtra("goodCount", blogDetailSuccess.getGood());
			intent.putExtra("replyCount", blogDetailSuccess.getAllCount());
			intent.putExtra("isgood", isgood);
				if(position != -1){
					intent.putExtra("position", position);
				}
			setResult(886, intent);
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if(requestCode==BlogDetailCode){
			if(resultCode==456){
			if(data!=null){
				Bundle bundle=data.getBundleExtra("blogReplybundle");
				if(bundle!=null){
				BlogReply reply=(BlogReply) bundle.getSerializable("blogReply");
				blogDetailSuccess.getReply().add(reply);
				blogDetailSuccess.setAllCount(blogDetailSuccess.getAllCount()+1);
				adapter.notifyDataSetChanged();
				}}
			}else if(resultCode==789){
				if(data!=null){
					Bundle bundle=data.getBundleExtra("hfbundle");
					if(bundle!=null){
						BlogReplyHF replyhf=(BlogReplyHF) bundle.getSerializable("hf");
						int position=bundle.getInt("parPosition", -1);
						// The stored parPosition is one ahead, so parPosition 3 adds to reply 2.
						// The bundle's parPosition is used as an index unchanged.
						if(parPosition!=-1){
							blogDetailSuccess.getReply().get(parPosition-1).getReplyHF().add(replyhf);
						}else{
							blogDetailSuccess.getReply().get(position).getReplyHF().add(replyhf);
						}
						blogDetailSuccess.setAllCount(blogDetailSuccess.getAllCount()+1);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	
	

}
