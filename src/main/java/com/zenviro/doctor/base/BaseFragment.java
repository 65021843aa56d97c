/*
 * Base fragment that inflates the subclass layout only once and runs the findViews, addListener
 * and processLogic hooks on that first creation. The same root view is reused whenever the
 * fragment's view is created again.
 */
package com.zenviro.doctor.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenviro.doctor.util.PreferencesUtil;

import java.lang.ref.WeakReference;

/** 
* <p>类名称：BaseFragment</p> 
* <p>类描述:此基类通过getContentView()返回的布局添加内容布局</p> 
*/
public abstract class BaseFragment extends Fragment implements View.OnClickListener{
	protected WeakReference<View> mRootView;
	public Context mContext;
	public PreferencesUtil spUtil;

	private View rootView;  
	  
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {  
        // Later calls skip inflation and the hooks, so views keep their state and listeners are
        // not attached a second time.
        if (rootView == null) {  
            rootView = inflater.inflate(getContentView(), null);
            mContext = getActivity();	
    		spUtil = new PreferencesUtil(mContext);
            initView();  
        }  
        ViewGroup parent = (ViewGroup) rootView.getParent();  
        // A view can have only one parent, and the cached root may still hang in its old
        // container. Returning it without removing it would make the framework's add throw.
        if (parent != null) {  
            parent.removeView(rootView);  
        }
        return rootView;  
    }
	
	private void initView() {
		findViews();
		addListener();
		processLogic();
	}

	/** 
	 * 一定放在initView后面 否则容易空指针
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id) { 
		// rootView is null until onCreateView has run.
		return (T) rootView.findViewById(id); 
	} 
	
	/**
	 * 
	 * <p>方法名称：getContentView</p> 
	 * <p>方法描述：内容布局的id</p> 
	 * <p>返回类型：int</p>
	 */
	public abstract int getContentView();
	public abstract void findViews();
	public abstract void addListener();
	public abstract void processLogic();
	@Override
	public void onClick(View v) {
		
	}
}
