/*
 * Feeds an ExpandableListView of patient groups, with a fixed header row in front of them. Group
 * position 0 is the header, which shows the total patient count plus search and manage controls.
 * Group position n maps to patientList.getData().get(n - 1), and its children are that group's
 * patients. Each child shows an avatar, name, age and gender badge, origin and diagnosis. Group
 * rows and child rows keep their views in tag-held holders, so recycled views skip the
 * findViewById lookups.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenviro.doctor.R;
import com.zenviro.doctor.domain.Group;
import com.zenviro.doctor.domain.Patient;
import com.zenviro.doctor.domain.PatientList;
import com.zenviro.doctor.util.StringUtils;

public class PatientExpandableAdapter extends BaseExpandableListAdapter{
	
	private Context context;
	private PatientList patientList;
	private DisplayImageOptions imageOptions;
	
	private View.OnClickListener clickListener;
	
	/**
	 * Read each time the header row is built, so a listener set later is attached from the next
	 * redraw of the header onward.
	 */
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public PatientExpandableAdapter(Context context, PatientList patientList) {
		this.context = context;
		this.patientList = patientList;
		imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)					// 设置下载的图片是否缓存
			.cacheOnDisc(true)
			.build();
	}

	@Override
	public int getGroupCount() {
		// Adds one group for the header: 3 data groups give a count of 4.
		return patientList.getData().size() + 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Subtracts one to skip the header: group position 2 reads data index 1.
		return patientList.getData().get(groupPosition-1).getGroupusers().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return patientList.getData().get(groupPosition-1);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return patientList.getData().get(groupPosition-1).getGroupusers().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions; because hasStableIds reports true, they only stay correct while
		// groups keep their order.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (groupPosition == 0) {
			// The header is inflated anew on every call and convertView is ignored, because its
			// layout differs from the group rows.
			convertView = View.inflate(context, R.layout.fragment_patient_top_item, null);
			
			TextView tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			tvCount.setText("全部用户"+patientList.getCount()+"人");
			
			LinearLayout llSearch = (LinearLayout) convertView.findViewById(R.id.ll_search);//搜索
			TextView tvEdit = (TextView) convertView.findViewById(R.id.tv_group_edit);//管理
			// Search and edit clicks both go to the same listener, which has to tell them apart by
			// the clicked view.
			if (clickListener != null) {
				llSearch.setOnClickListener(clickListener);
				tvEdit.setOnClickListener(clickListener);
			}
			
		} else {
			GroupViewHolder holder = null;
			// A recycled view is reused only when its tag is a GroupViewHolder; a header view
			// carries no such tag, so it is replaced by a freshly inflated group row.
			if (convertView == null || !(convertView.getTag() instanceof GroupViewHolder)) {
				convertView = View.inflate(context, R.layout.patients_group, null);
				holder = new GroupViewHolder();
				
				holder.groupNameText = (TextView) convertView.findViewById(R.id.tv_groupname);
	    		holder.groupNumText = (TextView) convertView.findViewById(R.id.tv_groupnum);
	    		holder.indicatorImage = (ImageView) convertView.findViewById(R.id.iv_for_group);
	    		
	    		convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder)convertView.getTag();
			}
			
			holder.groupNameText.setText(StringUtils.decode(patientList.getData().get(groupPosition-1).getGroupname()));
    		// The member count comes from usernum and is shown in square brackets, e.g. "[12]".
    		holder.groupNumText.setText("["+patientList.getData().get(groupPosition-1).getUsernum()+"]");
    		// The indicator is set on every bind, so a recycled row never keeps the arrow of
    		// another group's state.
    		if (isExpanded) {
    			holder.indicatorImage.setImageResource(R.drawable.expandablelistview_b);
    		} else {
    			holder.indicatorImage.setImageResource(R.drawable.expandablelistview_r);
    		}
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		// Child rows only ever come from patients_item, so any non-null convertView is taken to
		// hold a ChildViewHolder.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.patients_item, null);
			holder = new ChildViewHolder();
			
			holder.headImage = (ImageView) convertView.findViewById(R.id.iv_head);//头像
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_name);//姓名
			holder.ageText = (TextView) convertView.findViewById(R.id.tv_item_age);//性别 年龄
			holder.fromText = (TextView) convertView.findViewById(R.id.tv_item_from);//来自
			holder.descText = (TextView) convertView.findViewById(R.id.tv_item_desc);//病例描述
			
			convertView.setTag(holder);
		} else {
			holder =(ChildViewHolder)convertView.getTag();
		}
		
		// The default avatar clears the recycled image before ImageLoader fetches this patient's
		// avatar.
		holder.headImage.setImageResource(R.drawable.head_default);
		
		String url = "https://www.clinic.example/" + patientList.getData().get(groupPosition-1).getGroupusers().get(childPosition).getAvator();
		ImageLoader.getInstance().displayImage(url, holder.headImage, imageOptions);
		
		holder.nameText.setText(StringUtils.decode(patientList.getData().get(groupPosition-1).getGroupusers().get(childPosition).getName()));
		// Visibility is reset first because the unknown-gender branch below may have hidden the
		// badge on this recycled view.
		holder.ageText.setVisibility(View.VISIBLE);
		int age = patientList.getData().get(groupPosition-1).getGroupusers().get(childPosition).getAge();
		// An age of 0 shows no number; any other value is printed as it is.
		if (age == 0) {
			holder.ageText.setText("");
		} else {
			holder.ageText.setText(patientList.getData().get(groupPosition-1).getGroupusers().get(childPosition).getAge() + "");
		}
		
		int sex = patientList.getData().get(groupPosition-1).getGroupusers().get(childPosition).getGender();
		// Gender 2 gets the female icon and 1 the male icon. Each icon is bounded to its minimum
		// size, because setCompoundDrawables draws nothing without explicit bounds.
		if(sex == 2){
			Drawable left = context.getResources().getDrawable(R.drawable.ic_gender_female);
			left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
			holder.ageText.setCompoundDrawables(left, null, null, null);
			holder.ageText.setBackgroundResource(R.drawable.bg_gender_female);
		}else if(sex == 1){
			Drawable left = context.getResources().getDrawable(R.drawable.ic_gender_male);
			left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
			holder.ageText.setCompoundDrawables(left, null, null, null);
			holder.ageText.setBackgroundResource(R.drawable.bg_gender_male);
		}else{
			// Any other gender drops the icon, keeps the male background and hides the badge only
			// when there is no positive age to show.
			holder.ageText.setCompoundDrawables(null, null, null, null);
			holder.ageText.setBackgroundResource(R.drawable.bg_gender_male);
			if (age <= 0) {
				holder.ageText.setVisibility(View.GONE);
			}
			else {
				holder.ageText.setVisibility(View.VISIBLE);
			}
		}
		
		// An empty origin writes an empty string so the recycled row loses its old origin line.
		String from = patientList.getData().get(groupPosition-1).getGroupusers().get(childPosition).getFrom();
		if(!TextUtils.isEmpty(from)){
			holder.fromText.setText("来自："+StringUtils.decode(from));
		}else{
			holder.fromText.setText("");
		}
		
		holder.descText.setText(patientList.getData().get(groupPosition-1).getGroupusers().get(childPosition).getDiagnosisresults());
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Holds the three group-row views, stored as the view's tag to mark it as a reusable group
	 * row.
	 */
	static class GroupViewHolder{
		TextView groupNameText;
		TextView groupNumText;
		ImageView indicatorImage;
	}
	
	/**
	 * Holds the five child-row views found once per inflated patients_item view.
	 */
	static class ChildViewHolder{
		ImageView headImage;
		TextView nameText;
		TextView ageText;
		TextView fromText;
		TextView descText;
	}

}
