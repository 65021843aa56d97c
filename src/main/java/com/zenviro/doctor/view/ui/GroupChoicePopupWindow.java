/*
 * Wheel picker over the patient groups in PatientList.getInstance(). getSinglData decodes each
 * group name, builds the name-to-gid map and returns the names. onChanged and setShowKey then look
 * up the group at the current position and report its decoded name and gid, so they depend on
 * getSinglData having run first.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;

import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.domain.Group;
import com.zenviro.doctor.domain.PatientList;

import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.WheelView;

/**
 * 分组选择器
 */
public class GroupChoicePopupWindow extends BaseWheelViewPopupWindow {
	private PatientList patientList;

	/** 用来保存分组名和分组Id */
	private Map<String, Integer> group;

	private OnGroupChangedListener listener;

	public GroupChoicePopupWindow(Context context) {
		super(context);
	}

	public void setOnGroupChangedListener(OnGroupChangedListener onGroupChangedListener) {
		listener = onGroupChangedListener;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (null != listener) {
			String name = StringUtils.decode(((Group) patientList.getData().get(newValue)).getGroupname());
			listener.onGroupChanged(name, group.get(name));
		}
	}

	@Override
	public String[] getSinglData() {
		// The map is rebuilt on each call. Groups that decode to the same name keep only the later
		// gid.
		group = new HashMap<String, Integer>();
		patientList = PatientList.getInstance();
		String[] groupNames = new String[patientList.getData().size()];
		for (int i = 0; i < groupNames.length; i++) {
			groupNames[i] = StringUtils.decode(((Group) patientList.getData().get(i)).getGroupname());
			group.put(groupNames[i], ((Group) patientList.getData().get(i)).getGid());
		}
		return groupNames;
	}

	@Override
	public void setShowKey(String key) {
		super.setShowKey(key);
		if (null != listener) {
			// mPosition is read after super.setShowKey, so the report uses whatever position that
			// call leaves.
			String name = StringUtils.decode(((Group) patientList.getData().get(mPosition)).getGroupname());
			listener.onGroupChanged(name, group.get(name));
		}
	}

	/**
	 * 分组改变时触发
	 */
	public interface OnGroupChangedListener {
		void onGroupChanged(String groupName, int gid);
	}
}
