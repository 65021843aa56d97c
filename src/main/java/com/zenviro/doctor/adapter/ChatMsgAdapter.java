/*
 * Renders a chat conversation as list rows. Received messages (send 0) use a left layout and all
 * others a right layout, and each row is filled by message kind: a picture, plain text, or text
 * with a grid of pictures. getView writes currentMsg, previousMsg and docId at the start of each
 * bind and reads them later in the same call, so they act as per-bind scratch state. Rows carry
 * tags holding positions and send times. onClick and the separate long-click and resend listener
 * classes read those tags back, then call MessageActionListener or start the patient, doctor or
 * gallery screens.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.zenviro.doctor.R;
import com.zenviro.doctor.domain.Patient;
import com.zenviro.doctor.domain.PatientList;
import com.zenviro.doctor.domain.SBMsg;
import com.zenviro.doctor.util.DateUtils;
import com.zenviro.doctor.util.GridUtils;
import com.zenviro.doctor.util.PreferencesUtil;
import com.zenviro.doctor.view.GalleryActivity;
import com.zenviro.doctor.view.MyTeamDocInfoActivity;
import com.zenviro.doctor.view.PatientInfoActivity;
import com.zenviro.doctor.view.ui.DefineGridView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance handles clicks on both avatar and picture views, and onClick tells them apart
 * by view id.
 */
public class ChatMsgAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	/**
	 * Left package-private so the listener classes in this package can look up a message by the
	 * position stored in a view tag.
	 */
	List<SBMsg> messages;
	/**
	 * Assigned only when position is above 0, and read only under that same condition.
	 */
	private SBMsg previousMsg;
	private SBMsg currentMsg;
	private String avatar;
	/**
	 * Written only while binding a received row; the picture URL choices later in the same getView
	 * read it.
	 */
	private String docId;
	private String docName;
	private String myAvatar;
	private String fallbackAvatar;
	private DisplayImageOptions imageOptions;
	private int userId;
	private PreferencesUtil settingsStore;

	/**
	 * Left package-private so the long-click and resend listener classes can call it.
	 */
	MessageActionListener listener;

	public ChatMsgAdapter(Context context, List<SBMsg> messages,
			String myAvatar, String fallbackAvatar, int userId,
			MessageActionListener listener) {
		this.context = context;
		this.messages = messages;
		this.myAvatar = myAvatar;
		this.fallbackAvatar = fallbackAvatar;
		this.userId = userId;
		this.listener = listener;
		// Images loaded through any ImageLoader call in this adapter are cached both in memory and
		// on disk.
		this.imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		settingsStore = new PreferencesUtil(context);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Gives type 0 for received messages and 1 for everything else. With a view type count of
		// 2, the list only recycles a row into a position of the same type, so a reused view
		// always has the matching left or right layout.
		int send = messages.get(position).getSend();
		return send == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentMsg = messages.get(position);
		if (position > 0) {
			previousMsg = messages.get(position - 1);
		}

		MessageViewHolder holder = null;
		// Child views are looked up once, when the row is inflated, and kept in the holder.
		// nameView exists only in the left layout, so it stays null for right rows; it is only
		// touched when send is 0.
		if (convertView == null) {
			holder = new MessageViewHolder();

			View view = null;
			if (currentMsg.getSend() == 0) {
				view = View.inflate(context,
						R.layout.chatting_item_msg_text_left, null);

				holder.nameView = (TextView) view.findViewById(R.id.tv_name);
			} else {
				view = View.inflate(context,
						R.layout.chatting_item_msg_text_right, null);
			}
			holder.picturesGrid = (DefineGridView) view
					.findViewById(R.id.dgv_pictures);
			holder.timeView = (TextView) view.findViewById(R.id.tv_time);
			holder.headView = (ImageView) view.findViewById(R.id.iv_head);
			holder.messageView = (TextView) view.findViewById(R.id.tv_msg);
			holder.pictureView = (ImageView) view.findViewById(R.id.iv_pic);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.pb);
			holder.resendButton = (ImageView) view.findViewById(R.id.iv_again);
			holder.bubbleLayout = (RelativeLayout) view.findViewById(R.id.rl_bg);
			holder.lockView = (ImageView) view.findViewById(R.id.iv_islock);
			holder.timeLayout = (LinearLayout) view.findViewById(R.id.ll_time);

			view.setTag(holder);
			convertView = view;
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		
		// A recycled row may still show the grid from an earlier bind, so it is hidden first. The
		// null check covers a layout without this id, where findViewById returns null.
		if (holder.picturesGrid != null) {
			holder.picturesGrid.setVisibility(View.GONE);
		}

		// set profile image
		holder.headView.setImageResource(R.drawable.head_default);

		// For a received row, an empty docId means there is no doctor id: the name is hidden and
		// the avatar loads from fallbackAvatar under the shorter base prefix. Otherwise the doctor
		// icon shows until docavator, when it is non-blank, loads under the app prefix.
		if (currentMsg.getSend() == 0) {
			docId = messages.get(position).getDocid();
			docName = messages.get(position).getDocname().trim();
			if (docId == null || docId.length() == 0) {
				holder.nameView.setVisibility(View.GONE);
			} else if (docName == null || docName.length() <= 0) {
				holder.nameView.setText(" ");
			} else {
				holder.nameView.setVisibility(View.VISIBLE);
				holder.nameView.setText(currentMsg.getDocname());
			}

			if (docId == null || docId.length() == 0) {
				ImageLoader.getInstance().displayImage(
						"https://www.doctor-app.example/" + fallbackAvatar,
						holder.headView, imageOptions);
			} else {
				holder.headView.setImageResource(R.drawable.ic_doctor_head);
				avatar = messages.get(position).getDocavator();
				if (avatar != null && avatar.trim().length() != 0) {
					ImageLoader.getInstance().displayImage(
							"https://www.doctor-app.example/app/" + avatar,
							holder.headView, imageOptions);
				}
			}
		} else {
			// Sent rows always show myAvatar under the app prefix.
			ImageLoader.getInstance().displayImage(
					"https://www.doctor-app.example/app/" + myAvatar,
					holder.headView, imageOptions);
		}

		// set and show message time
		holder.timeView.setText(DateUtils.getTimeLabel(currentMsg.getOlsendtime().trim()));
		// The time header always shows on the first row; on later rows it shows only when the gap
		// to the previous message exceeds the threshold.
		if (position > 0) {
			try {
				// 1000 * 100000 / 1250 evaluates to 80000 in int arithmetic and is compared with
				// the difference between the two parsed times. For example, a gap of 90000 shows
				// the header and a gap of 60000 hides it. If parsing fails, the header keeps
				// whatever visibility the recycled row had.
				if (DateUtils.parseDateTimeMillis(currentMsg.getOlsendtime())
						- DateUtils.parseDateTimeMillis(previousMsg
								.getOlsendtime()) > (1000 * 100000 / 1250)) {
					holder.timeLayout.setVisibility(View.VISIBLE);
				} else {
					holder.timeLayout.setVisibility(View.GONE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			holder.timeLayout.setVisibility(View.VISIBLE);
		}
		

		if (currentMsg.getOlmold() == 1) {
			// picture message
			holder.messageView.setVisibility(View.GONE);
			holder.pictureView.setVisibility(View.VISIBLE);
			holder.pictureView.setImageResource(R.drawable.ic_default);
			// Resources starting with content or file are local URIs and go straight to
			// ImageLoader without a server prefix.
			if (currentMsg.getOlresource().get(0).startsWith("content")
					|| currentMsg.getOlresource().get(0).startsWith("file")) {
				ImageLoader.getInstance().displayImage(
						currentMsg.getOlresource().get(0), holder.pictureView,
						imageOptions);
			} else {
				// Strips JSON array brackets, quotes and backslashes, so ["img\/a.jpg"] becomes
				// img/a.jpg. Only the first resource is kept, and the cleaned single-item list is
				// stored back on the message, so later binds and onClick see the cleaned path.
				String resource = currentMsg.getOlresource().get(0)
						.replace("[\"", "").replace("\"]", "")
						.replaceAll("\\\\", "");
				List<String> resources = new ArrayList<String>();
				resources.add(resource);
				currentMsg.setOlresource(resources);
				// Prefix rule: sent messages use the app prefix, and received ones use the base
				// prefix when docId is empty and the app prefix otherwise. onClick repeats this
				// rule for the gallery.
				if (currentMsg.getSend() == 1) {
					ImageLoader.getInstance().displayImage(
							"https://www.doctor-app.example/app/"
									+ currentMsg.getOlresource().get(0),
							holder.pictureView, imageOptions);
				} else {
					if (docId == null || docId.length() <= 0) {
						ImageLoader.getInstance().displayImage(
								"https://www.doctor-app.example/"
										+ currentMsg.getOlresource().get(0),
								holder.pictureView, imageOptions);
					} else {
						ImageLoader.getInstance().displayImage(
								"https://www.doctor-app.example/app/"
										+ currentMsg.getOlresource().get(0),
								holder.pictureView, imageOptions);
					}

				}
			}
		} else if (currentMsg.getOlmold() == 0) {
			// text message
			holder.pictureView.setVisibility(View.GONE);
			holder.messageView.setVisibility(View.VISIBLE);
			holder.messageView.setText(currentMsg.getOlmessageNotDecodeURL().trim());
		} else if (currentMsg.getOlmold() == 2) {
			// text with attached pictures, either plain or wrapped as JSON
			holder.pictureView.setVisibility(View.GONE);
			holder.messageView.setVisibility(View.VISIBLE);
			// Plain text shows as-is, with every olresource entry under the base prefix. JSON text
			// is parsed by Gson into an SBMsg, whose olmessage becomes the visible text and whose
			// olresource entries become pictures, prefixed by the docId rule.
			if(!isJson(currentMsg.getOlmessage().trim())){
				holder.messageView.setText(currentMsg.getOlmessage().trim());
				ArrayList<String> picUrls = new ArrayList<String>();
				for (int i = 0; i < currentMsg.getOlresource().size(); i++) {
					picUrls.add("https://www.doctor-app.example/"
							+ currentMsg.getOlresource().get(i));
				}
				holder.showPictures(context, picUrls);
			}else{
				Gson gson = new Gson();
				SBMsg sbmsg = gson.fromJson(currentMsg.getOlmessage().trim(), SBMsg.class);
				holder.messageView.setText(sbmsg.getOlmessage());
				ArrayList<String> picUrls=new ArrayList<String>();
				if(sbmsg!=null&&sbmsg.getOlresource()!=null&&sbmsg.getOlresource().size()>0){
					for (int i = 0; i < sbmsg.getOlresource().size(); i++) {
						if(docId==null||docId.length()==0){
							picUrls.add("https://www.doctor-app.example/"+sbmsg.getOlresource().get(i));
						}
						else{
							picUrls.add("https://www.doctor-app.example/app/"+sbmsg.getOlresource().get(i));
						}
					}				
				}
				holder.showPictures(context, picUrls);
			}
			
			
		}
		
		// This keyed tag is what onClick reads. For type 1 rows the plain tag is also set to the
		// position, for the picture long-click listener.
		holder.pictureView.setTag(R.id.picture_position_in_list, position);
		holder.pictureView.setOnClickListener(this);

		// The avatar click is only wired on received rows. Sent rows recycle only into sent
		// positions, so they never carry this listener.
		if (messages.get(position).getSend() == 0) {
			holder.headView.setTag(R.id.patient_position_in_group,
					Integer.valueOf(position));
			holder.headView.setOnClickListener(this);
		}

		// The lock icon shows only when the stored privacy value for this user equals -1 and the
		// message's lock is nonzero; any other stored value hides it.
		if (settingsStore.get(userId + "privacy", Integer.class) == -1) {
			if (messages.get(position).getLock() == 0) {
				holder.lockView.setVisibility(View.GONE);
			} else {
				holder.lockView.setVisibility(View.VISIBLE);
			}
		} else {
			holder.lockView.setVisibility(View.GONE);
		}
		// ResendClickListener passes this send time string to onResendClick, so the send time is
		// what identifies the message to resend.
		holder.resendButton.setTag(messages.get(position).getOlsendtime());
		// type 0: offer resend, type 2: show progress
		if (messages.get(position).getType() == 0) {
			// Every branch sets both views and the resend listener, because the row may be
			// recycled from a message in a different state.
			holder.progressBar.setVisibility(View.GONE);
			holder.resendButton.setVisibility(View.VISIBLE);
			holder.resendButton.setOnClickListener(new ResendClickListener(this));
		} else if (messages.get(position).getType() == 2) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.resendButton.setVisibility(View.GONE);
			holder.resendButton.setOnClickListener(null);
		} else {
			holder.resendButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.resendButton.setOnClickListener(null);
		}

		// Only type 1 rows get long-click handlers. Other rows clear them so a recycled row
		// doesn't keep handlers bound to an earlier position.
		if (messages.get(position).getType() == 1) {
			holder.bubbleLayout.setTag(holder.messageView);
			holder.bubbleLayout.setTag(R.id.rl_bg, position);
			holder.bubbleLayout.setOnLongClickListener(new BubbleLongClickListener(this));
			holder.messageView.setTag(position);
			holder.messageView.setOnLongClickListener(new MessageLongClickListener(this));
			holder.pictureView.setTag(position);
			holder.pictureView.setOnLongClickListener(new PictureLongClickListener(this));
		} else {
			holder.bubbleLayout.setOnLongClickListener(null);
			holder.messageView.setOnLongClickListener(null);
			holder.pictureView.setOnLongClickListener(null);
		}
		return convertView;
	}

	@Override
	public void onClick(View view) {
		// The avatar and picture views share this handler and are told apart by their view ids.
		switch (view.getId()) {
		case R.id.iv_head:
			final int group_position = (Integer) view
					.getTag(R.id.patient_position_in_group);
			// With no docid, opens PatientInfoActivity for the patient that PatientList finds by
			// userId. Otherwise opens the doctor info screen, where Integer.parseInt throws
			// NumberFormatException if docid is not numeric.
			if (messages.get(group_position).getDocid() == null
					|| messages.get(group_position).getDocid().length() <= 0) {
				Patient patient = PatientList.getInstance()
						.findPatientByUserId(userId);
				Intent intent = new Intent(context, PatientInfoActivity.class);
				intent.putExtra("patient", patient);
				intent.putExtra("newshow", "newshow");
				intent.putExtra("userId", userId);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, MyTeamDocInfoActivity.class);
				intent.putExtra("avator", messages.get(group_position).getDocavator());
				intent.putExtra("realname", messages.get(group_position).getDocname());
				if (messages.get(group_position).getDocid() != null&& messages.get(group_position).getDocid().length() != 0) {
					int docid = Integer.parseInt(messages.get(group_position).getDocid());
					intent.putExtra("docid", docid);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			break;
		case R.id.iv_pic:
			final int position = (Integer) view
					.getTag(R.id.picture_position_in_list);
			// Rebuilds the URL that getView used for the first resource. For picture messages,
			// getView has already stored the cleaned path back on the message.
			String imagePath = messages.get(position).getOlresource().get(0);
			String msgDocId = messages.get(position).getDocid();
			Intent intent = new Intent(context, GalleryActivity.class);
			ArrayList<String> list = new ArrayList<String>();
			if (imagePath.startsWith("content") || imagePath.startsWith("file")) {
				list.add(messages.get(position).getOlresource().get(0));
			} else {
				if (messages.get(position).getSend() == 1) {
					list.add("https://www.doctor-app.example/app/"
							+ messages.get(position).getOlresource().get(0));
				} else {
					if (msgDocId == null || msgDocId.length() <= 0) {
						list.add("https://www.doctor-app.example/"
								+ messages.get(position).getOlresource().get(0));
					} else {
						list.add("https://www.doctor-app.example/app/"
								+ messages.get(position).getOlresource().get(0));
					}
				}
			}
			intent.putStringArrayListExtra("picUrls", list);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Implemented by the host. onResendClick receives the resend button's send-time tag;
	 * onMessageLongClick receives the text view (null for pictures) and the message id.
	 */
	public static interface MessageActionListener {

		void onResendClick(String clickTime);

		void onMessageLongClick(TextView textView, int msgId);
	}

	/**
	 * Kept as the row view's tag, so a recycled row reuses its child lookups.
	 */
	static class MessageViewHolder {
		TextView timeView;
		ImageView headView;
		TextView messageView;
		ImageView pictureView;
		ProgressBar progressBar;
		ImageView resendButton;
		ImageView lockView;
		TextView nameView;
		RelativeLayout bubbleLayout;
		LinearLayout timeLayout;
		DefineGridView picturesGrid;

		/**
		 * Shows the URLs in four columns and disables the grid so it doesn't react to clicks or
		 * presses.
		 */
		void showPictures(Context context, ArrayList<String> picUrls) {
			GridImageAdapter adapter = new GridImageAdapter(context, picUrls);
			picturesGrid.setAdapter(adapter);
			GridUtils.setGridColumns(picturesGrid, 4);
			picturesGrid.setClickable(false);
			picturesGrid.setPressed(false);
			picturesGrid.setEnabled(false);
			picturesGrid.setVisibility(View.VISIBLE);
		}
	}
	
/**
 * Returns true only when org.json can parse the text as a JSON object. Plain text and JSON arrays
 * throw JSONException and give false.
 */
public boolean isJson(String string){
	try {
		new JSONObject(string);
	} catch (JSONException e) {
		return false;
	}
	
	return true;
}

	
}
