/*
 * Builds a flat list mixing date-range label strings and patient entries from groups of newly
 * added patients, and draws it with two row layouts. Each group's time string is parsed as a
 * number and turned into a label by DateUtils; a label is added once, followed by that group's
 * patients. getView and isEnabled tell the kinds apart by whether an item is a String, so labels
 * act as unclickable headers. refresh rebuilds or extends the flat list from the same patients
 * list and redraws.
 */
package com.zenviro.doctor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenviro.doctor.R;
import com.zenviro.doctor.domain.NewAddedPatient;
import com.zenviro.doctor.domain.NewPatient;
import com.zenviro.doctor.util.DateUtils;
import com.zenviro.doctor.util.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class PatientListAdapter extends BaseAdapter {
    
    private Context context;
    /**
     * Held by reference; refresh re-reads it, so groups added to it later are picked up by the
     * next refresh.
     */
    private List<NewAddedPatient> patients;
    /**
     * Display list in built order: String entries are date labels and NewPatient entries are
     * patient rows.
     */
    private List<Object> items;
    private DisplayImageOptions imageOptions;
    
    public PatientListAdapter(Context context, List<NewAddedPatient> patients) {
        this.context = context;
        this.patients = patients;
        items = new ArrayList<Object>();
        // Example: two groups whose times give the same label produce one label followed by both
        // groups' patients, because contains finds the equal second label and skips it.
        for (NewAddedPatient patient : this.patients) {
            try {
                String date = DateUtils.getDateRangeLabel(Long.parseLong(patient.getTime()));
                if (!items.contains(date)) {
                    items.add(date);
                }
                for (NewPatient p : patient.getData()) {
                    items.add(p);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        
        imageOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true).cacheOnDisk(true).build()
        ;
    }
    
    /**
     * With true the list starts empty and is rebuilt from all groups; with false the current list
     * is kept and only labels and patients that contains does not already find are appended; the
     * list is then redrawn.
     */
    public void refresh(boolean refresh) {
        if (refresh) {
            items = new ArrayList<Object>();
        }
        for (NewAddedPatient patient : patients) {
            try {
                String date = DateUtils.getDateRangeLabel(Long.parseLong(patient.getTime()));
                if (!items.contains(date)) {
                    items.add(date);
                }
                for (NewPatient p : patient.getData()) {
                    if (!items.contains(p)) {
                        items.add(p);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The index is the id, so ids only stay stable while the list is unchanged.
        return position;
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Date labels are disabled so they cannot be clicked or selected; patient rows keep the
        // default.
        return getItem(position) instanceof String ? false : super.isEnabled(position);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getViewTypeCount is not overridden, so either kind of recycled view may arrive; a view
        // is reused only when its tag holds the matching holder, otherwise the right layout is
        // inflated.
        if (items.get(position) instanceof String) {
            DateHolder holder = null;
            if (null != convertView && convertView.getTag() instanceof DateHolder) {
                holder = (DateHolder) convertView.getTag();
            } else {
                convertView = View.inflate(context, R.layout.patients_item_date, null);
                holder = new DateHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.tv_item);
                convertView.setTag(holder);
            }
            holder.dateView.setText(items.get(position).toString());
        } else {
            PatientHolder pHolder = null;
            if (null != convertView && convertView.getTag() instanceof PatientHolder) {
                pHolder = (PatientHolder) convertView.getTag();
            } else {
                convertView = View.inflate(context, R.layout.patients_item, null);
                pHolder = new PatientHolder();
                pHolder.headView = (ImageView) convertView.findViewById(R.id.iv_head);
                pHolder.nameView = (TextView) convertView.findViewById(R.id.tv_item_name);
                pHolder.ageView = (TextView) convertView.findViewById(R.id.tv_item_age);
                pHolder.fromView = (TextView) convertView.findViewById(R.id.tv_item_from);
                pHolder.descView = (TextView) convertView.findViewById(R.id.tv_item_desc);
                convertView.setTag(pHolder);
            }
            
            // The default head is set first so a recycled row does not show the previous patient's
            // avatar while the new one loads.
            pHolder.headView.setImageResource(R.drawable.head_default);
            String url = "https://www.clinic.example/" + ((NewPatient) items.get(position)).getAvator();
            ImageLoader.getInstance().displayImage(url, pHolder.headView, imageOptions);
            
            pHolder.nameView.setText(((NewPatient) items.get(position)).getName());
            // Reset to visible because an earlier patient in this recycled row may have hidden it.
            pHolder.ageView.setVisibility(View.VISIBLE);
            int age = ((NewPatient) items.get(position)).getAge();
            // An age of 0 or less shows no number; for example age 0 with gender 1 still shows the
            // male icon on an empty label.
            if (age > 0) {
                pHolder.ageView.setText(age + "");
            } else {
                pHolder.ageView.setText("");
            }

            int gender = ((NewPatient) items.get(position)).getGender();
            // 2 selects the female icon and background, 1 the male ones; bounds are set to the
            // minimum size because setCompoundDrawables draws with the bounds already on the
            // drawable.
            if (gender == 2) {
                Drawable female = context.getResources().getDrawable(R.drawable.ic_gender_female);
                female.setBounds(0, 0, female.getMinimumWidth(), female.getMinimumHeight());
                pHolder.ageView.setCompoundDrawables(female, null, null, null);
                pHolder.ageView.setBackgroundResource(R.drawable.bg_gender_female);
            } else if (gender == 1) {
                Drawable male = context.getResources().getDrawable(R.drawable.ic_gender_male);
                male.setBounds(0, 0, male.getMinimumWidth(), male.getMinimumHeight());
                pHolder.ageView.setCompoundDrawables(male, null, null, null);
                pHolder.ageView.setBackgroundResource(R.drawable.bg_gender_male);
            } else {
                // Any other gender clears the icon and uses the male background, and the label is
                // hidden only when the age is also 0 or less.
                pHolder.ageView.setCompoundDrawables(null, null, null, null);
                pHolder.ageView.setBackgroundResource(R.drawable.bg_gender_male);
                if (age <= 0) {
                    pHolder.ageView.setVisibility(View.GONE);
                } else {
                    pHolder.ageView.setVisibility(View.VISIBLE);
                }
            }
            
            String from = ((NewPatient) items.get(position)).getFrom();
            // A null or empty source clears the text instead of showing the prefix alone.
            if (!TextUtils.isEmpty(from)) {
                pHolder.fromView.setText("来自：" + from);
            } else {
                pHolder.fromView.setText("");
            }
            pHolder.descView.setText(StringUtils.nullToEmpty(((NewPatient) items.get(position)).getDiagnosis_results()));
            
        }
        return convertView;
    }
    
    
    /**
     * Holds the label row's text view in the view tag.
     */
    static class DateHolder {
        TextView dateView;
    }
    
    /**
     * Caches the patient row's views in the tag so lookups run only when a layout is inflated.
     */
    static class PatientHolder {
        ImageView headView;
        TextView nameView;
        TextView ageView;
        TextView fromView;
        TextView descView;
    }


}
