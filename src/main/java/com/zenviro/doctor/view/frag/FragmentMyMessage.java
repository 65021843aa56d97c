/*
 * Shows the doctor's message list, loaded once from the server when the fragment's logic runs.
 * Tapping a row remembers its position and opens BlogDetailActivity with that message's qid. When
 * that activity returns a non-null result Intent, the remembered message is marked read on the
 * server and removed locally, and a broadcast is sent if the list becomes empty. myMsgs is shared
 * by the adapter, the load callback and the result handler, so each change to it is followed by
 * notifyDataSetChanged.
 */
package com.zenviro.doctor.view.frag;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.MyMessageAdapter;
import com.zenviro.doctor.base.BaseFragment;
import com.zenviro.doctor.domain.BlogMyMsg;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.LogUtils;
import com.zenviro.doctor.view.BlogDetailActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMyMessage extends BaseFragment {

	TextView tv_empty;
	private ListView lv_my_message;
	MyMessageAdapter adapter;
	List<BlogMyMsg> myMsgs = new ArrayList<BlogMyMsg>();
	/**
	 * Request code that links startActivityForResult in the click handler to the matching case in
	 * onActivityResult.
	 */
	private static final int READ_MSGS = 3359;
	/**
	 * Position of the last tapped row. onActivityResult reads it to choose which message to mark
	 * read and remove, so it must still point at the same item when the result comes back.
	 */
	int mPosition;

	@Override
	public int getContentView() {
		return R.layout.fragment_my_message;
	}

	@Override
	public void findViews() {
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		lv_my_message = (ListView) findViewById(R.id.lv_my_message);
		// While myMsgs is empty the list shows tv_empty instead; later code sets its text to a
		// no-data or failure message.
		lv_my_message.setEmptyView(tv_empty);
	}

	@Override
	public void addListener() {
		lv_my_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPosition = position;
				Intent intent = new Intent(mContext, BlogDetailActivity.class);
				intent.putExtra("id", myMsgs.get(position).getQid());
				startActivityForResult(intent, READ_MSGS);
			}
		});
	}

	@Override
	public void processLogic() {
		// The adapter is built over myMsgs itself, so changing that list and then calling
		// notifyDataSetChanged updates the rows.
		adapter = new MyMessageAdapter(mContext, myMsgs);
		lv_my_message.setAdapter(adapter);
		getDataFromServer();
	}

	private void getDataFromServer() {
		RequestParams params = new RequestParams();
		new HttpRequest(mContext, "https://www.doctorapp.example/api/mobilegetQuestionsMessage.do", params,
				new HttpRequest.OnLoadListener() {

					@Override
					public void onLoadSuccess(JSONObject data) {
						int status = data.optInt("status");
						if (1 == status) {
							JSONArray array = data.optJSONArray("success");
							// A status of 1 with an empty array means there are no messages. Any
							// other status, or a failed request, shows the failure text.
							if (array.length() > 0) {
								List<BlogMyMsg> tMsgs = new Gson().fromJson(
										array.toString(),
										new TypeToken<List<BlogMyMsg>>() {
										}.getType());

								// Drops entries already held, as judged by BlogMyMsg equality, so
								// a repeated load does not duplicate rows. For example, held [A,B]
								// and received [B,C] appends only C.
								tMsgs.removeAll(myMsgs);
								myMsgs.addAll(tMsgs);
								adapter.notifyDataSetChanged();
							} else {
								tv_empty.setText(R.string.no_data_now);
							}
						} else {
							tv_empty.setText(R.string.get_data_failure);
						}
					}

					@Override
					public void onLoadFailure(String msg) {
						tv_empty.setText(R.string.get_data_failure);
					}
				}).execute();
	}

	private void postSetMsgRead(int msgid) {
		RequestParams params = new RequestParams();
		params.put("msgid", String.valueOf(msgid));
		// The two false flags sit where FragmentNewPatient passes showProgress and cancelable. The
		// reply is only logged, and local removal does not wait for it.
		new HttpRequest(mContext, "https://www.doctorapp.example/api/mobileQuestionsReadMessage.do", params,
				false, false, new HttpRequest.OnLoadListener() {

					@Override
					public void onLoadSuccess(JSONObject data) {
						LogUtils.log("whw", data.toString());
					}

					@Override
					public void onLoadFailure(String msg) {
						LogUtils.log("whw", msg.toString());
					}
				}).execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only when the result Intent is non-null; resultCode is never checked.
		if (null != data) {
			switch (requestCode) {
			case READ_MSGS:
				// The msgid is read before the remove, because removing the row shifts later
				// positions.
				postSetMsgRead(myMsgs.get(mPosition).getMsgid());
				myMsgs.remove(mPosition);
				adapter.notifyDataSetChanged();
				// When the last message is removed, the empty view shows no-data and an Intent
				// with action "com.zenviro.noMsg" is broadcast.
				if (myMsgs.size() == 0) {
					tv_empty.setText(R.string.no_data_now);
					Intent intent = new Intent("com.zenviro.noMsg");
					mContext.sendBroadcast(intent);
				}
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
