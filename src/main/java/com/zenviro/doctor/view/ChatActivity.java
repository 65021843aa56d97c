/*
 * Runs one chat conversation with the user named in the launching Intent, keeping an in-memory
 * list of SBMsg items bound to ChatMsgAdapter and mirroring them into a local ChatMessageDao
 * store. processLogic reads the intent extras, asks the server for the privacy state, builds the
 * adapter and loads the first stored page on a worker thread. The handler renders that page and
 * starts a Timer that polls the server every PERIOD ms, merging new messages into the list and the
 * store. Text, resent and picture messages are shown at once, then posted, and updated when the
 * server replies. A per-user privacy flag in shared preferences (-1 or 1) drives the background,
 * the lock icon and the long-press options.
 */
package com.zenviro.doctor.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenviro.doctor.R;
import com.zenviro.doctor.adapter.ChatMsgAdapter;
import com.zenviro.doctor.adapter.ChatMsgAdapter.MessageActionListener;
import com.zenviro.doctor.base.BaseActivity;
import com.zenviro.doctor.database.dao.ChatMessageDao;
import com.zenviro.doctor.database.model.ChatMessageRecord;
import com.zenviro.doctor.database.model.ChatUser;
import com.zenviro.doctor.domain.SBMsg;
import com.zenviro.doctor.util.BitmapDecoder;
import com.zenviro.doctor.util.BitmapSaver;
import com.zenviro.doctor.util.DateUtils;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.HttpRequest.OnLoadListener;
import com.zenviro.doctor.util.LogUtils;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.frag.FragmentMessage;
import com.zenviro.doctor.view.ui.CustomDialog;
import com.zenviro.doctor.view.ui.CustomDialog.Builder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the BaseActivity hooks loadViewLayout, findViews, addListener and processLogic;
 * processLogic uses the views found in findViews, and dao only exists once processLogic has run,
 * so anything that reads the store depends on that call having happened.
 */
@SuppressLint("NewApi")
public class ChatActivity extends BaseActivity {
	ImageView iv_add;

	/**
	 * Backing list of the adapter. Older pages are inserted at index 0 and new or sent messages
	 * are appended, so the list reads oldest to newest. Every change is followed by
	 * adapter.notifyDataSetChanged.
	 */
	List<SBMsg> sbMsgs;

	PullToRefreshListView ptrl_message;

	private EditText et_input;

	TextView tv_send , iv_lock;

	RelativeLayout rl_bg;

	private RelativeLayout rl_function;
	
	ChatMsgAdapter adapter;

	/**
	 * SELECTPHOTO and TAKEPHOTO are startActivityForResult request codes; GET_FROM_DB,
	 * GET_FROM_DB_FIRST and GET_PRIVACY are handler message codes.
	 */
	private static final int SELECTPHOTO = 100;
	private static final int TAKEPHOTO = 101;
	private static final int GET_FROM_DB = 102;
	private static final int GET_FROM_DB_FIRST = 103;
	static private final int GET_PRIVACY = 900;
	private TextView iv_picture, iv_camera;
	/**
	 * Stays -1 until getDataFromLastActivity reads the extra. It is also the prefix of the privacy
	 * preference key, e.g. user 42 uses "42privacy".
	 */
	int userid = -1;
	String nickname;
	private String docAvator;
	String userAvator;
	/**
	 * Set to true once a poll returns a non-empty batch, and handed back to the caller in finish.
	 */
	boolean getDataAlready = false;
	/**
	 * Read from the intent and returned unchanged in the finish result so the caller can find its
	 * own row.
	 */
	private int position;
	/**
	 * Text of the last message the server accepted, or "[图片]" for a picture, with its send time;
	 * both are returned in finish.
	 */
	String returnMsg;
	String returnTime;
	/**
	 * Tells postPicToServer where to read the image: true means the gallery uri, false means the
	 * camera file built from fileName.
	 */
	private boolean isFile;
	/**
	 * Timestamp name without extension, set by takePhoto and reused by onActivityResult and
	 * postPicToServer to rebuild the same path.
	 */
	private String fileName;
	
	/**
	 * Page index passed to getMessagePage. It starts at 1 and each pull-to-refresh adds one, so
	 * the second pull asks for page 3 of 10-record pages.
	 */
	int startPage=1;
    int perPage=10;
    
    ChatMessageDao dao;
    
    private static final int MSG_UPDATE=777;
    /**
     * count is not assigned anywhere else in this class, so every MSG_UPDATE sends the broadcast.
     */
    int count = 0;
    /**
     * Running total of records merged from the store by the handler.
     */
    int refreshNum=0;
    
    /**
     * Whether rl_function is expanded; only showMoreFunction and hideMoreFunction change it, and
     * back and the add button read it.
     */
    private boolean isFunctionShowing=false;
    String docid;
    
    /**
     * Milliseconds between server polls; the timer posts GET_FROM_SERVER to the handler at this
     * interval.
     */
    private static final int PERIOD = 8000;
    static private final int GET_FROM_SERVER = 800;
    /**
     * Cached copy of the privacy preference. setPrivacy(String, int, int) rolls back to this value
     * on failure, so it must still hold the value from before the toggle.
     */
    int privacy;
    /**
     * Created when the first page arrives and cancelled in onDestroy; it stays null if that page
     * never arrives.
     */
    Timer timer;
    
    @Override
    protected void loadViewLayout() {
    	setContentView(R.layout.activity_chat);
    	setRightTextVisibility(false);
    }
    
    @Override
    protected void findViews() {
    	ptrl_message=(PullToRefreshListView) findViewById(R.id.ptrl_message);
    	et_input=(EditText) findViewById(R.id.et_input);
    	iv_add=(ImageView) findViewById(R.id.iv_add);
    	tv_send=(TextView) findViewById(R.id.tv_send);
    	rl_function=(RelativeLayout) findViewById(R.id.rl_function);
    	rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
    	iv_picture=(TextView) findViewById(R.id.iv_picture);
    	iv_camera=(TextView) findViewById(R.id.iv_camera);
    	iv_lock = (TextView) findViewById(R.id.iv_lock);

	}
	
    @Override
    protected void addListener() {
    	// Toggles privacy for the whole chat after a confirmation dialog.
    	iv_lock.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rereads the preference so the dialog reflects the latest server sync, and stores
				// it in the field that the rollback in setPrivacy uses.
				privacy = sharedPreferencesUtil.get(userid + "privacy", Integer.class);
				String tip = null;
				// -1 gets the tip that only the doctor and this patient will see the messages; any
				// other value gets the tip that everyone will see them.
				if (privacy == -1) {
					tip = "确定后 , 只有您和该患者能看到互动信息 。";
				} else {
					tip = "确定后 , 所有人都能看到互动记录 !";
				}
				
				Builder builder = new Builder(ChatActivity.this);
				builder.setTitle("设置隐私 !");
				builder.setMessage(tip);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each confirm flips the state: from -1 the non-null action stores 1, and
						// from any other value the null action stores -1.
						if (privacy == -1) {
							setPrivacy("Set", userid, 0);
						} else {
							setPrivacy(null, userid, 1);
						}
						dialog.dismiss();
					}
				});
				
				builder.setNegativeButton(R.string.cancel, null);
				CustomDialog alertDialog = builder.create();
				// The dialog cannot be dismissed by back or outside taps; one of the two buttons
				// must be pressed.
				alertDialog.setCancelable(false);
				alertDialog.show();
			}
		});
    	
    	// Pulling down loads the next older page from the store. The handler prepends it and then
    	// ends the refresh indicator.
    	ptrl_message.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				startPage++;
				getDataFromCache(GET_FROM_DB);
			}
		});
    	tv_send.setOnClickListener(this);
    	iv_add.setOnClickListener(this);
    	iv_picture.setOnClickListener(this);
    	iv_camera.setOnClickListener(this);
    	// Shows the send button only while the input has text; otherwise the add button takes its
    	// place.
    	et_input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s!=null && s.length()>0){
					tv_send.setVisibility(View.VISIBLE);
					iv_add.setVisibility(View.GONE);
				}else{
					tv_send.setVisibility(View.GONE);
					iv_add.setVisibility(View.VISIBLE);
				}
			}
		});
    	// Collapses the function panel when the input gains focus, so the panel and the input are
    	// not active together.
    	et_input.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideMoreFunction();
				}
			}
		});

    	et_input.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Runs after 300 ms, once the touch has been handled, and scrolls the list to its
				// end.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
						ListView lv = ptrl_message.getRefreshableView();
						lv.setSelection(adapter.getCount());
					}
				}, 300);
				// Returning false lets the EditText still handle the touch and take focus.
				return false;
			}
		});
	}
	
    @Override
    protected void processLogic() {
		// Must run first: userid is needed for the preference key, the adapter and every store
		// query below.
		getDataFromLastActivity();
		// Only posts a request to the handler; until the server replies, the cached preference
		// read next decides the display.
		getPrivacyState();
		privacy = sharedPreferencesUtil.get(userid + "privacy", Integer.class);
		// -1 clears the background and shows chat_lock; any other value shows the bgx background
		// and chat_unlock.
		if(privacy == -1){
			rl_bg.setBackground(null);
			Drawable img = getResources().getDrawable( R.drawable.chat_lock);  
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());  
			iv_lock.setCompoundDrawables(null, img, null, null);
		}else {
			rl_bg.setBackground(getResources().getDrawable( R.drawable.bgx));  
			Drawable img = getResources().getDrawable( R.drawable.chat_unlock);  
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());  
			iv_lock.setCompoundDrawables(null, img, null, null);
		}
		// docid is compared with each polled message in getDataFromServer, so it has to be set
		// before the first poll.
		docid=sharedPreferencesUtil.get("docid", String.class);
		sbMsgs=new ArrayList<SBMsg>();
		docAvator = sharedPreferencesUtil.get("avator", String.class);

		adapter=new ChatMsgAdapter(getBaseContext(), sbMsgs, docAvator, userAvator, userid, new MessageActionListener() {

			@Override
			public void onResendClick(String time) {
				// The stored record is found by send time and user. Matching list entries are
				// marked "2" (sending) before the record is posted again.
				ChatMessageRecord chatMsg = dao.getMessageByTime(time, userid);
				for (int i = 0; i < sbMsgs.size(); i++) {
					if (chatMsg.getMsgTime().equals(sbMsgs.get(i).getOlsendtime()) && chatMsg.getUserId() == sbMsgs.get(i).getUserid()) {
						sbMsgs.get(i).setType("2");
						adapter.notifyDataSetChanged();
					}
				}
				sendMsg(chatMsg);
			}

			@Override
			public void onMessageLongClick(final TextView view, final int msgId) {

				// Long-press options depend on the chat privacy and on the lock stored for this
				// message id; a message with no stored record gets no dialog.
				final ChatMessageRecord daoMsg = dao.getMessageByMsgId(msgId);
				if (daoMsg == null) {
					return;
				}
				final int lock = daoMsg.getLock();
				final AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
				privacy = sharedPreferencesUtil.get(userid + "privacy", Integer.class);
				// With privacy -1 the menu is copy plus a lock toggle chosen by the stored lock;
				// otherwise it is copy only.
				if (privacy == -1) {
					if (lock == 1) {
						if (view != null) {
							builder.setItems(new String[] { "复制", "取消加锁" }, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
										cmb.setText(view.getText().toString());
										UiUtils.showShortToast(ChatActivity.this, "复制成功");
										break;
									case 1:
										// Unlock clears the lock on the list entry and the record,
										// then sends the delid request through setPrivacy(daoMsg,
										// 1).
										for (int i = 0; i < sbMsgs.size(); i++) {
											if (sbMsgs.get(i).getMsgid() == msgId) {
												sbMsgs.get(i).setLock(0);
												daoMsg.setLock(0);
												setPrivacy(daoMsg, 1);
												adapter.notifyDataSetChanged();
											}
										}
										break;
									default:
										break;
									}
								}
							});
						}

					} else {
						if (view != null) {
							builder.setItems(new String[] { "复制", "加锁" }, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
										cmb.setText(view.getText().toString());
										UiUtils.showShortToast(ChatActivity.this, "复制成功");
										break;
									case 1:
										// Lock sets lock 1 on the record and the list entry, then
										// sends the addid request through setPrivacy(daoMsg, 0).
										for (int i = 0; i < sbMsgs.size(); i++) {
											if (sbMsgs.get(i).getMsgid() == msgId) {
												daoMsg.setLock(1);
												setPrivacy(daoMsg, 0);
												sbMsgs.get(i).setLock(1);
												adapter.notifyDataSetChanged();
											}
										}
										break;
									default:
										break;
									}
								}
							});
						}
					}

				} else {
					{
						if (view == null) {
							return;
						}
						builder.setItems(new String[] { "复制" }, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(view.getText().toString());
									UiUtils.showShortToast(ChatActivity.this, "复制成功");
									break;
								default:
									break;
								}
							}
						});
					}

				}
				builder.show();

			}
		});
		ptrl_message.setAdapter(adapter);
		
		// The store is opened after the adapter but before the first load, because the worker
		// thread in getDataFromCache reads dao.
		dao=new ChatMessageDao(getBaseContext());
		// GET_FROM_DB_FIRST makes the handler also start the poll timer once this first page is
		// rendered.
		getDataFromCache(GET_FROM_DB_FIRST);
	}

	/**
	 * Missing extras leave userid and position at -1 and nickname and avator null.
	 */
	private void getDataFromLastActivity() {
		Intent intent=getIntent();
		userid=intent.getIntExtra("userid", -1);
		nickname=intent.getStringExtra("nickname");
		position=intent.getIntExtra("position", -1);
		userAvator=intent.getStringExtra("avator");
		setShownTitle(nickname);
	}
	
    
    /**
     * Created on the activity's thread, so all list and adapter changes from worker threads and
     * the timer are funnelled through here.
     */
    @SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_FROM_SERVER:
				getDataFromServer(false, false);
				break;
			case GET_FROM_DB_FIRST:
				if (msg.what == GET_FROM_DB_FIRST) {
					// A delay of 0 makes the first poll happen at once, then every PERIOD ms. The
					// case has no break, so control falls into GET_FROM_DB and the first page is
					// rendered too.
					timer = new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							// The timer thread only posts a message; the network request is
							// started on the handler's thread.
							Message m = Message.obtain();
							m.what = GET_FROM_SERVER;
							handler.sendMessage(m);
						}
					}, 0, PERIOD);
				}
			// Converts store records into SBMsg items: content goes to olmessage for mold 0 and 2,
			// and to a one-element olresource list for mold 1. The numeric status becomes the type
			// string.
			case GET_FROM_DB:
				@SuppressWarnings("unchecked")
				List<ChatMessageRecord> daoChatMessages = (List<ChatMessageRecord>) msg.obj;
				if (daoChatMessages != null) {
					List<SBMsg> list = new ArrayList<SBMsg>();
					for (int k=0;k<daoChatMessages.size();k++){
						SBMsg chatMessage = new SBMsg();
						chatMessage.setId(daoChatMessages.get(k).getId());
						chatMessage.setMsgid(daoChatMessages.get(k).getMsgId());
						chatMessage.setLock(daoChatMessages.get(k).getLock());
						chatMessage.setType(daoChatMessages.get(k).getStatus() + "");
						
						chatMessage.setDocavator(daoChatMessages.get(k).getAvator());
						
						if (daoChatMessages.get(k).getMsgOlmold()==0){
							chatMessage.setOlmessage((daoChatMessages.get(k).getMsgContent()));
						}else if(daoChatMessages.get(k).getMsgOlmold()==1){
							List<String> resources=new ArrayList<String>();
							resources.add(daoChatMessages.get(k).getMsgContent());
							chatMessage.setOlresource(resources);
						}
						else if(daoChatMessages.get(k).getMsgOlmold()==2){
							chatMessage.setOlmessage((daoChatMessages.get(k).getMsgContent()));
						}
						chatMessage.setDocname(daoChatMessages.get(k).getDocName());
						chatMessage.setOlmold(daoChatMessages.get(k).getMsgOlmold());
						chatMessage.setOlsendtime(daoChatMessages.get(k).getMsgTime());
						chatMessage.setSend(daoChatMessages.get(k).getMsgSend());
						chatMessage.setDocid(daoChatMessages.get(k).getDocId());
						chatMessage.setUserid(daoChatMessages.get(k).getUserId()+ "");
						list.add(chatMessage);
					}
					
					// Entries already in the list, as judged by SBMsg.equals, are removed and the
					// whole page is reinserted at index 0. With 10 shown and a page of 10 older
					// records, the list becomes 20 with the page at positions 0 to 9.
					List<SBMsg> signList = new ArrayList<SBMsg>();
					
					for (SBMsg hmsg:list) {
						if(sbMsgs.contains(hmsg)){
							signList.add(hmsg);
						}
					}
					sbMsgs.removeAll(signList);
					sbMsgs.addAll(0, list);
					refreshNum += list.size();
					
					adapter.notifyDataSetChanged();
					ListView lv = ptrl_message.getRefreshableView();
					lv.setSelection(adapter.getCount()-1);
				}
				// Ends the pull indicator whether or not the page had records.
				ptrl_message.onRefreshComplete();
				break;
				
			case MSG_UPDATE:
				// Tells FragmentMessage listeners through a broadcast that new messages arrived.
				if(count==0){
					Intent i=new Intent(FragmentMessage.MSG_UPDATE);
					sendBroadcast(i);
				}
				break;
			case GET_PRIVACY:
				// Runs the privacy query on the handler's thread after getPrivacyState posts
				// GET_PRIVACY.
				setPrivacy();
				break;
			default:
				ptrl_message.onRefreshComplete();
				break;
			}
			super.handleMessage(msg);
		}
	};

	    /**
	     * Reads page startPage of perPage records for userid off the main thread and hands the
	     * list to the handler under the caller's message code.
	     */
	    final void getDataFromCache(final int what){
	    	new Thread(new Runnable() {
				@Override
				public void run() {
					List<ChatMessageRecord> daoMessages=dao.getMessagePage(startPage,perPage, userid);
					Message msg = Message.obtain();
					msg.what=what;
					msg.obj=daoMessages;
					handler.sendMessage(msg);
				}
			}).start();
	    }
    
		/**
		 * A thread whose only job is to post GET_PRIVACY; the request itself starts from the
		 * handler.
		 */
		private void getPrivacyState() {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Message m = Message.obtain();
					m.what = GET_PRIVACY;
					handler.sendMessage(m);
				}
			}).start();
		}
		
		/**
		 * Asks the server for this chat's privacy. With status "1", a success of "1" stores -1 and
		 * any other success stores 1, and the view is then repainted. Other statuses and failures
		 * leave the cached value in place.
		 */
		final void setPrivacy() {
			RequestParams params = new RequestParams();
			params.put("userid", String.valueOf(this.userid));
			new HttpRequest(this, "https://api.example/app/mobilegetchatsshow.do",params,false,false,new OnLoadListener() {
				@Override
				public void onLoadSuccess(JSONObject jsonObj) {
					if ("1".equals(jsonObj.optString("status"))) {
						if ("1".equals(jsonObj.optString("success"))) {
							sharedPreferencesUtil.put(userid + "privacy",
									-1);
						}else {
							sharedPreferencesUtil.put(userid + "privacy",
									1);
						}
						privacy = sharedPreferencesUtil.get(userid + "privacy", Integer.class);
						if(privacy == -1){
							rl_bg.setBackground(null);
							Drawable img = getResources().getDrawable( R.drawable.chat_lock);  
							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());  
							iv_lock.setCompoundDrawables(null, img, null, null);
						}else {
							rl_bg.setBackground(getResources().getDrawable( R.drawable.bgx));  
							Drawable img = getResources().getDrawable( R.drawable.chat_unlock);  
							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());  
							iv_lock.setCompoundDrawables(null, img, null, null);
						}
					}
				}

				@Override
				public void onLoadFailure(String errorMsg) {
				}
			}).execute();

		}
		
		
	   /**
	    * Polls for new messages for userid. Only status 1 with a non-empty "success" array changes
	    * anything: the flag for the caller is set, the update broadcast is posted, and the array
	    * is parsed with Gson.
	    */
	   final void getDataFromServer(boolean isShowDialog,boolean isCache){
		   RequestParams params = new RequestParams();
		   params.put("userid", String.valueOf(this.userid));
		   new HttpRequest(this, "https://api.example/app/mobilegetonlinetalknewmessage.do",params,isShowDialog,isCache,new OnLoadListener() {
			@Override
			public void onLoadSuccess(final JSONObject jsonObj) {
				if(1==jsonObj.optInt("status")) { //请求成功
				     JSONArray arr=jsonObj.optJSONArray("success");
					  if(arr!=null && arr.length()>0){
						  getDataAlready=true;
						  android.os.Message msg = handler.obtainMessage();
						  msg.what = MSG_UPDATE;
		      			  handler.sendMessage(msg);
							
						  List<SBMsg> hMessages=new Gson().fromJson(arr.toString(), new TypeToken<List<SBMsg>>(){}.getType());
						  // Each message gets its id copied into msgid. Entries whose docid equals
						  // this doctor's docid are removed, and the others are marked received
						  // (send 0), unlocked and type "1". For [A with docid 7, B with docid 3]
						  // and docid "7", A is removed at k=0 and k goes back so that B, now at
						  // 0, is checked next.
						  for(int k=0;k<hMessages.size();k++){
							  hMessages.get(k).setMsgid((hMessages.get(k).getId()));
							  if(docid.equals(hMessages.get(k).getDocid())){
								  hMessages.get(k).setSend(1);
								  hMessages.remove(k);
								  // the next entry has moved into slot k
								  k--;
								  continue;
							  }else{
								  hMessages.get(k).setSend(0);
							  }
							  hMessages.get(k).setLock(0);
							  hMessages.get(k).setType("1");
							  hMessages.get(k).setOlmessage(hMessages.get(k).getOlmessage());
						  }
						  // Appended at the end, so new messages sit below everything already
						  // shown.
						  sbMsgs.addAll(hMessages);
						  /*
						   * 为了解决新消息刷新到列表中，焦点一定会在最底部
						   */
						  adapter.notifyDataSetChanged();
		      			  ListView lv = ptrl_message.getRefreshableView();
		      			  lv.setSelection(adapter.getCount());
						  // Each kept message is saved with status "1" under this chat's userid.
						  // Mold 0 stores the undecoded text, mold 1 the first resource, and mold
						  // 2 the raw JSON object from arr whose id matches.
						  for(int k=0;k<hMessages.size();k++){
							  SBMsg hMessage=hMessages.get(k);
							  ChatMessageRecord chatMsg=new ChatMessageRecord();
							  chatMsg.setId(hMessage.getId());
							  chatMsg.setMsgOlmold(hMessage.getOlmold());
							  if(hMessage.getOlmold()==0){
								  chatMsg.setMsgContent(hMessage.getOlmessageNotDecodeURL());
							  }else if(hMessage.getOlmold()==1){
								  chatMsg.setMsgContent(hMessage.getOlresource().get(0));
							  }
							  else if(hMessage.getOlmold()==2){
								  for(int j=0;j<arr.length();j++){
									  if(arr.optJSONObject(j).optInt("id")==hMessage.getId()){
										  chatMsg.setMsgContent(arr.optJSONObject(j).toString());
									  }
								  }
							  }
							  chatMsg.setMsgSend(hMessage.getSend());
							  chatMsg.setMsgId(hMessage.getId());
							  chatMsg.setStatus("1");
							  chatMsg.setMsgTime(hMessage.getOlsendtime());
							  chatMsg.setUserId(userid);
							  chatMsg.setDocName(hMessage.getDocname());
							  if(hMessage.getDocavator()!=null){
								chatMsg.setAvator(hMessage.getDocavator());  
							  }
							  chatMsg.setLock(hMessage.getLock());
							  chatMsg.setDocId(hMessage.getDocid());
							  dao.saveMessage(chatMsg);
						  }
					  }
				}
				// Also ends any pull indicator still running, for every response.
				ptrl_message.onRefreshComplete();
			}

			@Override
			public void onLoadFailure(String errorMsg) {
				ptrl_message.onRefreshComplete();
			}
		}).execute();
	}
    
	   @Override
	    public void onClick(View v) {
	    	// The base click handling runs first; the switch then routes this activity's own
	    	// buttons.
	    	super.onClick(v);
	    	switch (v.getId()){
	    	case R.id.iv_picture:
	    		selectPicture();
	    		hideMoreFunction();
	    		break;
	    	case R.id.tv_send:
	    		sendMsg(false, false);
	    		break;
	    	case R.id.iv_add:
	    		if(isFunctionShowing){
	    			hideMoreFunction();
	    		}
	    		else{
	    			showMoreFunction();
	    		}
	    		break;
	    	case R.id.iv_camera:
	    		takePhoto();
	    	}
	    }
	    
	    @Override
	    public void finish() {
	    	// Result code 200 and these extras are set on every finish, including back, so the
	    	// caller always receives the latest values.
	    	Intent intent=new Intent();
	    	intent.putExtra("getDataAlready", getDataAlready);
	    	intent.putExtra("position", position);
	    	intent.putExtra("returnMsg", returnMsg);
	    	intent.putExtra("returnTime", returnTime);
	    	setResult(200, intent);
	    	super.finish();
	    }
	    
	    private void selectPicture(){
	        // Gallery pick; the chosen uri comes back in onActivityResult under SELECTPHOTO.
	        Intent intent=new Intent(Intent.ACTION_PICK,null);
	        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	        startActivityForResult(intent, SELECTPHOTO);
	    }
	    
	    @SuppressLint("SimpleDateFormat")
		private void takePhoto(){
	        Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        // The name has one-second resolution, e.g. 2 photos in the same second share one file
	        // path.
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	        fileName = dateFormat.format(new Date());
	        // The folder must exist before the camera app writes the full-size image to the
	        // EXTRA_OUTPUT file.
	        new File(Environment.getExternalStorageDirectory()+"/zenviro/").mkdirs();
	        intent.putExtra(MediaStore.EXTRA_OUTPUT,
	        		Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/zenviro/"+fileName+".jpg")));
	        startActivityForResult(intent, TAKEPHOTO);
	    }
	    
		/**
		 * An input that is empty after trimming, or no network, only shows a toast. Otherwise the
		 * message is shown at once as type "2" and stored with status "0", the input is cleared,
		 * and the text is posted.
		 */
		private void sendMsg(boolean isShowDialog, boolean isCache) {
			if (TextUtils.isEmpty(et_input.getText().toString().trim())) {
				UiUtils.showShortToast(getBaseContext(), R.string.say_something);
			} else if (StringUtils.isNetworkAvailable(this)) {
				final String text = et_input.getText().toString().trim();
				// The send time together with the user id is the key used to find this message
				// again in the list and in the store.
				final String time = DateUtils.getCurrentDateTime();
				final SBMsg msg = new SBMsg();
				msg.setOlmessage(et_input.getText().toString().trim());
				msg.setOlsendtime(time);
				msg.setOlmold(0);
				msg.setSend(1);
				msg.setLock(0);
				msg.setUserid(String.valueOf(userid));
				msg.setType("2"); // 0.新发送。  1：发送成功 ;  2:正在发送 ; 
				final ChatMessageRecord chatMsg = new ChatMessageRecord();
				chatMsg.setMsgContent(text);
				chatMsg.setMsgOlmold(0);
				chatMsg.setMsgSend(1);
				chatMsg.setStatus("0");
				chatMsg.setLock(0);
				chatMsg.setMsgTime(time);
				chatMsg.setUserId(userid);
				sbMsgs.add(msg);
				dao.saveMessage(chatMsg);
				adapter.notifyDataSetChanged();
				et_input.setText("");
				ListView lv = ptrl_message.getRefreshableView();
				lv.setSelection(adapter.getCount());
				RequestParams params = new RequestParams();
				params.put("messagecontent", StringUtils.encode(text));
				params.put("userid", String.valueOf(this.userid));
				params.put("statuscode", "success");
				new HttpRequest(this, "https://api.example/app/mobileonchatsendmessage.do", params, isShowDialog, isCache, new OnLoadListener() {
					@Override
					public void onLoadSuccess(JSONObject jsonObj) {
						// On status 1 the matching list entries become type "1" and take the
						// server messageid. The stored record is updated to status "1", a user row
						// is saved if none exists, and the text and time become the result for the
						// caller.
						if (1 == jsonObj.optInt("status")) { // 发送消息成功
							if (text != null) {
								final int msgid = jsonObj.optInt("messageid");
								for (int i = 0; i < sbMsgs.size(); i++) {
									if (msg.getOlsendtime().equals(sbMsgs.get(i).getOlsendtime())
											&& msg.getUserid() == sbMsgs.get(i).getUserid()) {
										sbMsgs.get(i).setType("1");
										sbMsgs.get(i).setMsgid(msgid);
									}
								}
								adapter.notifyDataSetChanged();

								chatMsg.setStatus("1");
								chatMsg.setMsgId(msgid);
								ChatUser user = dao.getUser(userid);
								if (user == null) {
									ChatUser newUser = new ChatUser();
									newUser.setAvator(userAvator);
									newUser.setUserId(userid);
									newUser.setUsername(nickname);
									dao.saveUser(newUser);
								}
								dao.updateMessage(chatMsg);
								returnMsg = text;
								returnTime = time;
							}
						}
					}

					@Override
					public void onLoadFailure(String errorMsg) {
						// Failure marks the list entry type "0" so the adapter can offer a resend
						// through onResendClick; the stored record keeps status "0" from the first
						// save.
						for (int i = 0; i < sbMsgs.size(); i++) {
							if (msg.getOlsendtime().equals(sbMsgs.get(i).getOlsendtime())
									&& msg.getUserid() == sbMsgs.get(i).getUserid()) {
								sbMsgs.get(i).setType("0");
							}
						}
						adapter.notifyDataSetChanged();
						ChatMessageRecord chatMsg = new ChatMessageRecord();
						chatMsg.setMsgContent(text);
						chatMsg.setMsgOlmold(0);
						chatMsg.setMsgSend(1);
						chatMsg.setStatus("0");
						chatMsg.setMsgTime(time);
						chatMsg.setUserId(userid);
						chatMsg.setLock(0);
						ChatUser user = dao.getUser(userid);
						if (user == null) {
							ChatUser newUser = new ChatUser();
							newUser.setAvator(userAvator);
							newUser.setUserId(userid);
							newUser.setUsername(nickname);
							dao.saveUser(newUser);
						}
					}

				}).execute();
			} else {
				UiUtils.showShortToast(ChatActivity.this, "请检查网络");
			}
		}
	    	
		/**
		 * Posts a stored record again; a null record or null content does nothing. On success the
		 * old record and list entry are deleted and a new item with the server's time, id and
		 * decoded message is appended and saved, so the resent message moves to the end.
		 */
		final void sendMsg(final ChatMessageRecord chatMsg) {
			if (chatMsg == null || chatMsg.getMsgContent() == null) {
				return;
			}
			RequestParams params = new RequestParams();
			params.put("messagecontent", StringUtils.encode(chatMsg.getMsgContent()));
			params.put("userid", String.valueOf(chatMsg.getUserId()));
			params.put("statuscode", "success");
			new HttpRequest(this, "https://api.example/app/mobileonchatsendmessage.do", params, false, false, new OnLoadListener() {
				@Override
				public void onLoadSuccess(JSONObject jsonObj) {
					if (1 == jsonObj.optInt("status")) { // 发送消息成功 
						int msgid;
						String message = StringUtils.decode(jsonObj
									.optString("message"));
						String time = jsonObj.optString("time");
						msgid = jsonObj.optInt("messageid");
						final ChatMessageRecord dbMsg = new ChatMessageRecord();
						dbMsg.setMsgContent(chatMsg.getMsgContent());
						dbMsg.setMsgOlmold(0);
						dbMsg.setMsgSend(1);
						dbMsg.setStatus("1");
						dbMsg.setMsgTime(time);
						dbMsg.setUserId(userid);
						dbMsg.setLock(0);
						dbMsg.setMsgId(msgid);

						ChatUser user = dao.getUser(userid);
						if (user == null) {
							ChatUser newUser = new ChatUser();
							newUser.setAvator(userAvator);
							newUser.setUserId(userid);
							newUser.setUsername(nickname);
							dao.saveUser(newUser);
						}

						SBMsg msg = new SBMsg();
						msg.setOlmessage(message);
						msg.setOlsendtime(time);
						msg.setOlmold(0);
						msg.setSend(1);
						msg.setLock(0);
						msg.setMsgid(msgid);
						
						for (int i = 0; i < sbMsgs.size(); i++) {
							if (chatMsg.getMsgTime().equals(sbMsgs.get(i).getOlsendtime())
									&& chatMsg.getUserId() == sbMsgs.get(i).getUserid()) {
								dao.deleteMessage(ChatActivity.this, chatMsg.getMsgTime(), chatMsg.getUserId());
								sbMsgs.remove(i);
							}
						}
						
						sbMsgs.add(msg);
						dao.saveMessage(dbMsg);

						adapter.notifyDataSetChanged();
						ListView lv = ptrl_message.getRefreshableView();
						lv.setSelection(adapter.getCount());
						returnTime = time;
						returnMsg = msg.getOlmessage();
					}
				}

				@Override
				public void onLoadFailure(String errorMsg) {
					// Failure sets the entry back to "0", so the resend option is offered again.
					for (int i = 0; i < sbMsgs.size(); i++) {
						if (chatMsg.getMsgTime().equals(sbMsgs.get(i).getOlsendtime())
								&& chatMsg.getUserId() == sbMsgs.get(i).getUserid()) {
							sbMsgs.get(i).setType("0");
						}
					}
					adapter.notifyDataSetChanged();
				}

			}).execute();
		}
	    
	    @Override
	    public void onBackPressed() {
	    	// Back first collapses the function panel, and leaves the screen only when the panel
	    	// is already hidden.
	    	if(isFunctionShowing){
	    		hideMoreFunction();
	    	}
	    	else{
	    		super.onBackPressed();
	    	}
	    }
	    
	    private void showMoreFunction(){
	    	// Hides the keyboard and clears focus before opening the panel, then sets it to 220 dp
	    	// with a bottom-in animation.
	    	UiUtils.hideKeyboard(this);
	    	et_input.clearFocus();
	    	
	    	Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.push_bottom_in);
	    	rl_function.startAnimation(anim);
	    	iv_add.setImageResource(R.drawable.ic_chat_keyboard);
	    	
	    	ViewGroup.LayoutParams params=rl_function.getLayoutParams();
	    	params.height=UiUtils.dpToPx(this,220.0F);
	    	rl_function.setLayoutParams(params);
	    	
	    	isFunctionShowing=true;
	    }
	    
	    /**
	     * Collapses the panel by setting its height to 0; the icon changes back to the add image.
	     */
	    final void hideMoreFunction(){
	    	Animation anim = AnimationUtils.loadAnimation(this,
					R.anim.push_bottom_out);
	    	rl_function.startAnimation(anim);
	    	iv_add.setImageResource(R.drawable.ic_chat_add);
	    	
	    	ViewGroup.LayoutParams params=rl_function.getLayoutParams();
	    	params.height=0;
	    	rl_function.setLayoutParams(params);
	    	
	    	isFunctionShowing=false;
	    }
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	// Gallery results with data are handled in the switch. Every TAKEPHOTO result goes to
	    	// the else branch whatever data holds, because the camera writes to the EXTRA_OUTPUT
	    	// file, and a missing file is taken as cancel.
	    	if(data!=null && requestCode!=TAKEPHOTO){
	    		switch(requestCode){
	    		case SELECTPHOTO:
	    		case TAKEPHOTO:
	    			Uri uri = data.getData();
					if (uri != null) {
						final SBMsg msg = new SBMsg();
						msg.setOlmold(1); // 1 -- 图片
						List<String> list = new ArrayList<String>();
						list.add(uri.toString());
						msg.setOlresource(list);
						final String time = DateUtils.getCurrentDateTime();
						msg.setOlsendtime(time);
						msg.setSend(1);
						msg.setType("1");
						msg.setLock(0);
						sbMsgs.add(msg);
						adapter.notifyDataSetChanged();
						ListView lv = ptrl_message.getRefreshableView();
						lv.setSelection(adapter.getCount());

						// Tells postPicToServer to read the file from this uri rather than from
						// fileName.
						isFile = true;
						postPicToServer(uri, time);
					}
					break;
				}
	    		
			}else {
				if(requestCode==TAKEPHOTO){
					// Makes postPicToServer upload the file named by fileName.
					isFile=false;
					File file = new File(Environment.getExternalStorageDirectory()+"/zenviro/"+fileName+".jpg");
					if(!file.exists()) return;
					Uri uri=Uri.fromFile(file);
					Bitmap bitmap=BitmapDecoder.decodeBitmap(uri.toString().substring(7));
					int orientation=BitmapDecoder.getExifOrientation(uri.toString().substring(7));
					// A non-zero EXIF orientation means the bitmap is rotated, the original is
					// recycled, and the saved rotated copy's uri is shown instead.
					if(orientation!=0){
						Bitmap rotated=BitmapDecoder.rotateBitmap(orientation, bitmap);
						bitmap.recycle();
						String path=BitmapSaver.saveBitmap(rotated, Environment.getExternalStorageDirectory()+"/zenviro/", fileName);
						uri=Uri.fromFile(new File(path));
					}
	    		
					final SBMsg msg = new SBMsg();
					msg.setOlmold(1); // 1 -- 图片
					List<String> list = new ArrayList<String>();
					list.add(uri.toString());
					msg.setOlresource(list);
					final String time = DateUtils.getCurrentDateTime();
					msg.setOlsendtime(time);
					msg.setSend(1);
					msg.setType("1");
					msg.setLock(0);
					sbMsgs.add(msg);
					adapter.notifyDataSetChanged();
					ListView lv = ptrl_message.getRefreshableView();
					lv.setSelection(adapter.getCount());
	    		
					postPicToServer(uri, time);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
	    }
	    
	    /**
	     * Uploads a picture with statuscode "picture". The shown list item keeps the local uri. On
	     * status 1 a record with the server id and the resource from "cache" is saved, and "[图片]"
	     * becomes the result text.
	     */
	    private void postPicToServer(Uri uri, final String time){
			RequestParams params = new RequestParams();
			
	    	if (isFile) {
				try {
					// A file uri gives its path by dropping its 7-character scheme; other uris go
					// through BitmapDecoder.getPathFromUri.
					if (uri.toString().startsWith("file://")) {
						params.put("file", new File(uri.toString().substring(7)));
					}else {
						params.put("file", new File(
								BitmapDecoder.getPathFromUri(uri, this)));
					}
				} catch (FileNotFoundException e) {
					// A missing file only prints the stack trace; the request is still sent,
					// without a file part.
					e.printStackTrace();
				}
			}else {
				try {
					params.put("file", new File(Environment.getExternalStorageDirectory()+"/zenviro/"+fileName+".jpg"));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			params.put("userid", String.valueOf(this.userid));
	    	params.put("statuscode", "picture"); // success -- 文字消息 ,
												// picture -- 图片消息
			new HttpRequest(this, "https://api.example/app/mobileonlinetalkoupload.do", params, false,
					false, new OnLoadListener() {
						@Override
						public void onLoadSuccess(JSONObject jsonObj) {
							if (1 == jsonObj.optInt("status")) { // 发送消息成功
								JSONObject cache = jsonObj.optJSONObject("cache");
								int id = cache.optInt("id");
								String resource = cache.optString("olresource");
								int mold = cache.optInt("olmold");

								SBMsg msg = new SBMsg();
								msg.setId(id);
								List<String> list = new ArrayList<String>();
								list.add(resource);
								msg.setOlresource(list);
								msg.setOlsendtime(time);
								msg.setOlmold(mold);
								msg.setLock(0);
								
								ChatMessageRecord chatMsg = new ChatMessageRecord();
								chatMsg.setMsgId(id);
								chatMsg.setMsgContent(resource);
								chatMsg.setMsgOlmold(1);
								chatMsg.setMsgSend(1);
								chatMsg.setStatus("1");
								chatMsg.setMsgTime(time);
								chatMsg.setUserId(userid);
								chatMsg.setLock(0);
								dao.saveMessage(chatMsg);
								
								returnMsg = "[图片]";
								returnTime = time;
							}
						}

						@Override
						public void onLoadFailure(String errorMsg) {
							LogUtils.logError("whw", errorMsg);
						}
					}).execute();
		}
	    
	    /**
		 * 隐私设置
		 * 
		 * @param action
		 * @param userId
		 */
	    final void setPrivacy(final String action, final int userId, final int show) {
			// Toggles privacy for the whole chat. The new state is applied first: a non-null
			// action stores 1, paints unlocked and sends addid=1, and a null action stores -1,
			// paints locked and sends delid=1. With no network nothing changes.
			if (StringUtils.isNetworkAvailable(this)) {
				RequestParams params = new RequestParams();
				params.put("userchatsshow", String.valueOf(userId));
				if (action != null) {
					sharedPreferencesUtil.put(userId + "privacy",
							1);
					rl_bg.setBackground(getResources().getDrawable( R.drawable.bgx));  
					Drawable img = getResources().getDrawable( R.drawable.chat_unlock);  
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());  
					iv_lock.setCompoundDrawables(null, img, null, null);
					params.put("addid", String.valueOf(1));
				}
				else {
					sharedPreferencesUtil.put(userId + "privacy",
							-1);
					rl_bg.setBackground(null);
					Drawable img = getResources().getDrawable( R.drawable.chat_lock);  
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());  
					iv_lock.setCompoundDrawables(null, img, null, null);
					params.put("delid", String.valueOf(1));
				}
				new HttpRequest(this, "https://api.example/app/mobileshowchatsmessage.do",params,false,false,new OnLoadListener() {
					@Override
					public void onLoadSuccess(JSONObject jsonObj) {
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onLoadFailure(String errorMsg) {
						// Failure writes back the privacy field, which still holds the value read
						// before the dialog, and repaints to match.
						sharedPreferencesUtil.put(userId + "privacy", privacy);
						if (privacy != -1) {
							rl_bg.setBackground(getResources().getDrawable( R.drawable.bgx));  
							Drawable img = getResources().getDrawable( R.drawable.chat_unlock);  
							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());  
							iv_lock.setCompoundDrawables(null, img, null, null);
						} else {
							rl_bg.setBackground(null);  
							Drawable img = getResources().getDrawable( R.drawable.chat_lock);  
							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());  
							iv_lock.setCompoundDrawables(null, img, null, null);

						}
					}
				}).execute();

			} else {
				UiUtils.showShortToast(ChatActivity.this, "请检测网络");
			}
			
			
		}
	    
		/**
		 * 隐私设置
		 * 
		 * @param daoMsg
		 * @param action
		 */
	    final void setPrivacy(final ChatMessageRecord daoMsg, final int action) {
			// Per-message lock: action 0 sends addid with the message id, and any other value
			// sends delid. On success a server success of 0 stores lock 1 and any other value
			// stores lock 0. The caller has already updated the list and the record.
			if (StringUtils.isNetworkAvailable(this)) {
				
				RequestParams params = new RequestParams();
				
				if (action==0) {  //加锁
					params.put("addid", String.valueOf(daoMsg.getMsgId()));
				}else {   //取消加锁
					params.put("delid", String.valueOf(daoMsg.getMsgId()));
				}
				
				new HttpRequest(this, "https://api.example/app/mobileshowchatsmessage.do",params,false,false,new OnLoadListener() {
					@Override
					public void onLoadSuccess(JSONObject jsonObj) {
						int show = jsonObj.optInt("success");
						
						if (show == 0) {
							daoMsg.setLock(1);
						}else {
							daoMsg.setLock(0);
						}
						
						dao.updateMessageLock(daoMsg);
					}

					@Override
					public void onLoadFailure(String errorMsg) {
					}
				}).execute();

			} else {
				UiUtils.showShortToast(ChatActivity.this, "请检测网络");
			}
			
			
		}
	    
	    @Override
	    protected void onDestroy() {
	    	// Stops polling so the timer does not keep posting to the handler after the activity
	    	// is gone; timer is null if the first page never arrived.
	    	if (timer != null) {
	    		timer.cancel();
	    	}
	    	super.onDestroy();
	    }
}
