/*
 * Drives an ExpandableListView of patient groups, each expanding to its patients, for picking
 * recipients with checkboxes. Nothing is copied: every count, lookup and bind reads through the
 * PatientList instance at call time. Selection lives on the group and Patient objects themselves.
 * A row click goes through onChildClick to toggleChildChecked, which flips one patient, recomputes
 * the group flag and calls notifyDataSetChanged so bound checkboxes redraw. Checkbox clicks are
 * handed to GroupCheckListener or ChildCheckListener along with this adapter and the row's
 * positions. All positions must be valid against the current group and member lists.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenviro.doctor.R;
import com.zenviro.doctor.domain.PatientList;
import com.zenviro.doctor.util.StringUtils;

public class PatientChoiceAdapter extends BaseExpandableListAdapter implements
		ExpandableListView.OnChildClickListener {

	private Context context;
	PatientList patientList;
	private DisplayImageOptions imageOptions;

	public PatientChoiceAdapter(Context context) {
		this.context = context;
		// The reference is taken once; later reads go through it rather than through a snapshot of
		// the data.
		patientList = PatientList.getInstance();
		// Avatars are cached in memory and on disk. A corner radius of 0 passed to
		// RoundedBitmapDisplayer leaves the corners square.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(0)).build();
	}
	
	/**
	 * 获取组的个数
	 */
	@Override
	public int getGroupCount() {
		return patientList.getData().size();
	}

	/**
	 * 获取组中病人的个数
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Reads the group's member list, so the group at that position must have a non-null list.
		return patientList.getData().get(groupPosition)
				.getGroupusers().size();
	}

	/**
	 * 获取分组列表项
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return patientList.getData().get(groupPosition);
	}
	
	/**
	 * 获取某组中某个子项数据
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return patientList.getData().get(groupPosition).getGroupusers()
				.get(childPosition);
	}

	/**
	 * 获取组ID
	 */
	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions. A child id is unique only within its own group.
		return groupPosition;
	}

	/**
	 * 获取组中子项ID
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * 子选项可以被选择
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 获取组视图
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		// The instanceof test also covers a recycled view whose tag is not a GroupViewHolder; such
		// a view is inflated fresh instead of being cast.
		if (convertView != null && convertView.getTag() instanceof GroupViewHolder) {
			holder = (GroupViewHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.choice_patients_group, null);
			holder = new GroupViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_groupname);
			holder.countView = (TextView) convertView.findViewById(R.id.tv_groupnum);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_for_group);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_choice_group);
			convertView.setTag(holder);
		}
		
		holder.nameView.setText(StringUtils.decode(patientList.getData()
				.get(groupPosition).getGroupname()));
		// The bracketed number comes from the group's usernum field, not from the member list
		// size, and nothing here keeps the two equal. For example, usernum 3 shows "[3]".
		holder.countView.setText("[" + patientList.getData().get(groupPosition).getUsernum() + "]");
		// With usernum 0 the group checkbox is disabled, so an empty group cannot be ticked from
		// its checkbox.
		if(patientList.getData().get(groupPosition).getUsernum() > 0) {
			holder.checkBox.setEnabled(true);
		} else {
			holder.checkBox.setEnabled(false);
		}
		
		if (isExpanded) {
			holder.arrowView.setImageResource(R.drawable.expandablelistview_b);
		} else {
			holder.arrowView.setImageResource(R.drawable.expandablelistview_r);
		}

		// Checked state is set on every bind because views are recycled. Without this, a reused
		// row would keep the previous group's tick.
		holder.checkBox.setChecked(patientList.getData().get(groupPosition).isChecked());

		// A new listener is attached on each bind so it carries this row's current groupPosition
		// and not the position of the row that last used the view.
		holder.checkBox.setOnClickListener(new GroupCheckListener(this,
				groupPosition));
		return convertView;
	}

	/**
	 * 获取子视图
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
	
		ChildViewHolder holder;
		
		// Unlike the group view, there is no tag type check here. Any recycled child view is
		// assumed to carry a ChildViewHolder.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.choice_patients_item, null);
			holder = new ChildViewHolder();
			holder.headView = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_name);
			holder.ageView = (TextView) convertView.findViewById(R.id.tv_item_age);
			holder.fromView = (TextView) convertView.findViewById(R.id.tv_item_from);
			holder.descView = (TextView) convertView.findViewById(R.id.tv_item_desc);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_choice_patient);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// The default head is set before the asynchronous load so a recycled row never shows the
		// previous patient's picture while the new one loads.
		holder.headView.setImageResource(R.drawable.head_default);
		// set picture
		String picurl = "https://www.doctor-app.example/"
				+ patientList.getData().get(groupPosition).getGroupusers()
						.get(childPosition).getAvator();
		ImageLoader.getInstance().displayImage(picurl, holder.headView,
				imageOptions);
		// set name;
		holder.nameView.setText(StringUtils.decode(patientList.getData().get(groupPosition)
				.getGroupusers().get(childPosition).getName()));
		// set gender + age
		if (patientList.getData().get(groupPosition).getGroupusers()
				.get(childPosition).getGender() == 2) {// 女
			// Gender 2 selects the female icon and background. Every other value, including 0,
			// falls to the male branch.
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.ic_gender_female);
			// setCompoundDrawables draws a drawable using its existing bounds, so without
			// setBounds the icon would not appear.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.ageView.setCompoundDrawables(drawable, null, null, null);
			holder.ageView.setBackgroundResource(R.drawable.bg_gender_female);
		} else {// 男
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.ic_gender_male);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.ageView.setCompoundDrawables(drawable, null, null, null);
			holder.ageView.setBackgroundResource(R.drawable.bg_gender_male);
		}
		// Appending "" turns the int into text. Calling setText with a bare int would treat it as
		// a string resource id.
		holder.ageView.setText(patientList.getData().get(groupPosition)
				.getGroupusers().get(childPosition).getAge() + "");
		// set from
		String from = patientList.getData().get(groupPosition).getGroupusers()
				.get(childPosition).getFrom();
		// TextUtils.isEmpty is true for both null and "", and either case blanks the view.
		if (!TextUtils.isEmpty(from)) {
			holder.fromView.setText("来自" + "："
					+ StringUtils.decode(from));
		} else {
			holder.fromView.setText("");
		}
		holder.fromView.setVisibility(View.GONE);
		// The diagnosis is shown as stored, without the StringUtils.decode step used for names.
		holder.descView.setText(patientList.getData().get(groupPosition).getGroupusers()
				.get(childPosition).getDiagnosisresults());

		// Reset on every bind for the same recycling reason as the group checkbox.
		holder.checkBox.setChecked(patientList.getData().get(groupPosition)
				.getGroupusers().get(childPosition).isChecked());
		holder.checkBox.setOnClickListener(new ChildCheckListener(this,
				childPosition, groupPosition));
		return convertView;
	}

	/**
	 * 设置选中的ITEM
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Returning true marks the click as handled, so the list does no further default handling
		// for it.
		toggleChildChecked(childPosition, groupPosition);
		return true;
	}
	
	/**
	 * Flips one patient's flag, then sets the group flag to the AND of all members. Example: with
	 * 3 members, 2 ticked, clicking the third ticks all 3 and the group; clicking it again clears
	 * that member and the group. A group with no members leaves the loop unrun, so its flag
	 * becomes true.
	 */
	final void toggleChildChecked(int childPosition, int groupPosition) {
		boolean checked = patientList.getData().get(groupPosition)
				.getGroupusers().get(childPosition).isChecked();
		patientList.getData().get(groupPosition).getGroupusers()
				.get(childPosition).setChecked(!checked);
		int childCount = getChildrenCount(groupPosition);
		boolean allChildChecked = true;
		for (int i = 0; i < childCount; i++) {
			allChildChecked &= patientList.getData().get(groupPosition)
					.getGroupusers().get(i).isChecked();
		}
		patientList.getData().get(groupPosition).setChecked(allChildChecked);
		// One refresh redraws both the member checkbox and its group's checkbox.
		notifyDataSetChanged();
	}

	/**
	 * Caches one group row's child views so findViewById runs only when a row is inflated.
	 */
	static class GroupViewHolder {
		TextView nameView;
		TextView countView;
		ImageView arrowView;
		CheckBox checkBox;
	}
	
	/**
	 * Same caching for a patient row.
	 */
	static class ChildViewHolder {
		ImageView headView;
		TextView nameView;
		TextView ageView;
		TextView fromView;
		TextView descView;
		CheckBox checkBox;
	}
}
