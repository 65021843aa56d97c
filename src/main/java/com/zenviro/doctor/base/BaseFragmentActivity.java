/*
 * Follows the same framed-screen scheme as BaseActivity for activities that host support
 * fragments. It provides a shared title bar with a back button and right-hand text or an icon,
 * routes subclass content into the frame, runs the four subclass hooks in order from onCreate, and
 * finishes on a quit broadcast. Unlike BaseActivity it does not lock orientation, watch the home
 * key, report to JPush or keep a progress dialog.
 */
package com.zenviro.doctor.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenviro.doctor.R;
import com.zenviro.doctor.util.PreferencesUtil;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 *1、此基类可以通过setContentView(R.layout.xxxx)的方式添加内容布局
	 *2、定制的公共标题布局退出等
	 *3、子类需要通过初始化方法loadViewLayout()-->findViews()-->addListener--processLogic()依次复写
	*/
	
	private View inflate;
	private boolean isAllowFullScreen = true;//是否允许全屏,默认为true
	
	/**
	 * Imageview右上角的小图标
	 */
	protected ImageView iv_right;
	
	/** 
	* 父类布局，放子类布局
	*/
	private LinearLayout base_content;
	/** 
	* 默认返回的按钮
	*/
	protected RelativeLayout rl_back_icon;
	/** 
	* 默认的标题栏
	*/
	protected RelativeLayout rl_title;
	/** 
	* 默认的标题
	*/	
	protected TextView tv_title;
	/** 
	* 默认的右上角文字
	*/
	protected TextView tv_right;
	
	/** 
	* 
	* *@param isAllowFullScreen the isAllowFullScreen to set
	 */
	public void setAllowFullScreen(boolean isAllowFullScreen) {
		// Call only after onCreate, when rl_title exists. The title feature request has already
		// happened there, so this just toggles the title bar.
		this.isAllowFullScreen = isAllowFullScreen;
		if(this.isAllowFullScreen){
			rl_title.setVisibility(View.GONE);
		}else{
			rl_title.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before the frame is set as content. super.setContentView
		// bypasses the override that would route the frame into the still-null base_content.
		super.onCreate(savedInstanceState);
		//是否允许全屏
		if(isAllowFullScreen){
			//允许使用自定义标题
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}	
		//然后再设置内容 
		super.setContentView(R.layout.activity_base);//加载自定义的ContentView 
		
		// super lookups are needed because the overridden findViewById searches subclass content,
		// which only appears later in loadViewLayout.
		base_content = (LinearLayout) super.findViewById(R.id.base_content);
		rl_back_icon = (RelativeLayout) super.findViewById(R.id.rl_back_icon);
		tv_right = (TextView) super.findViewById(R.id.tv_right);
		rl_title = (RelativeLayout) super.findViewById(R.id.rl_title);
		iv_right = (ImageView) super.findViewById(R.id.iv_right);
		rl_back_icon.setOnClickListener(this);	
		iv_right.setOnClickListener(this);
		sharedPreferencesUtil = new PreferencesUtil(this);
		initView();
		
		//注册退出广播，收到后关闭当前界面
		mReceiver = new QuitReceiver();
		// Paired with unregisterReceiver in onDestroy; a quit broadcast finishes this screen
		// together with any BaseActivity screens.
		registerReceiver(mReceiver,new IntentFilter("com.zenviro.doctor.quit"));
	}

	public PreferencesUtil sharedPreferencesUtil;

	/**
	 * 初始化界面的方法
	 */
	private void initView() {
		// loadViewLayout must set the content view before findViews, which resolves ids inside
		// that content.
		loadViewLayout();
		findViews();
		addListener();
		processLogic();
		
	}

	protected abstract void loadViewLayout();
	protected abstract void findViews();
	protected abstract void addListener();
	protected abstract void processLogic();
	
	protected QuitReceiver mReceiver;
	
	public class QuitReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.zenviro.doctor.quit".equals(intent.getAction())){
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	
	/** 
	 * 设置布局创建
	 */
	public void setContentView(int id) { 
		inflate = getLayoutInflater().inflate(id, null); 		
		setContentView(inflate);//设置布局 
	} 
	
	/** 
	 * 然后再设置内容
	 */
	public void setContentView(View view) {
		inflate = view;
		// Clears earlier content so a repeated call replaces the body rather than stacking below
		// it.
		base_content.removeAllViews();
		base_content.addView(view);
	} 
	
	// 重写findViewById(int id)方法，使其通过我们加载的子布局来查找其中的控件 
	@Override
	public View findViewById(int id) { 
		// Searches only the subclass content; inflate stays null until a content view is set.
		return inflate.findViewById(id); 
	}
	
	/**
	 * 返回按钮是否可见
	 * @param visibility
	 */
	public void setBackIconVisibility(boolean visibility) { 
		if(visibility){
			rl_back_icon.setVisibility(View.VISIBLE);
		} else {
			rl_back_icon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 右上角的文字是否可见
	 * @param visibility
	 */
	public void setRightTextVisibility(boolean visibility) { 
		if(visibility){
			tv_right.setVisibility(View.VISIBLE);
		} else {
			tv_right.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置抬头格式
	 * @param title
	 */
	public void setShownTitle(String title) { 
		 // tv_title lives in the frame layout, so it is found through super.findViewById.
		 tv_title = (TextView)super.findViewById(R.id.tv_title);
		 tv_title.setText(title);
	}
	public void setShownTitle(int rid) { 
		  tv_title = (TextView)super.findViewById(R.id.tv_title);
		 tv_title.setText(rid);
	}
	
	/**
	 * 右上角文字
	 * @param string
	 */
	public void setRightText(String string) {
		tv_right.setText(string);
	}
	public void setRightText(int rid) {
		// This overload also hides the right-hand icon; the String overload does not.
		iv_right.setVisibility(View.GONE);
		tv_right.setText(rid);
	}
	
	/**
	 * 右上角文字的颜色
	 * @param color
	 */
	public void setRightTextColor(int color) {
		tv_right.setTextColor(color);
	}
	
	/**
	 * 设置右上角的图片
	 * @param rid
	 */
	public void setRightImage(int rid) {
		iv_right.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.GONE);
		iv_right.setImageResource(rid);
	}
	/**
	 * 设置imageview右上角小图标是否显示
	 *@param visibility
	 */
	public void setRightImageVisibility(boolean visibility){
		if(visibility){
			iv_right.setVisibility(View.VISIBLE);
		}else{
			iv_right.setVisibility(View.GONE);
		}
	}
	
	/** 
	 * 对事件进行处理
	 */
	@Override
	public void onClick(View v) {
		// iv_right clicks arrive here too, but only the back button is handled. Subclasses that
		// override onClick keep the back behaviour by calling super.
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		default:
			break;
		}
	}

}
