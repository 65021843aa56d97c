/*
 * Offers a two-wheel province and city picker in a bottom popup; the constructor loads the whole
 * area tree once from the raw JSON resource. The city wheel is always rebuilt from the province
 * wheel's current row. Every change on either wheel is reported as a province and city name pair,
 * but only while the popup is showing. setShowKey preselects a stored pair.
 */
package com.zenviro.doctor.view.ui;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.zenviro.doctor.R;
import com.zenviro.doctor.domain.City;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 省、市两级滚轮选择器。The provinces and their cities come from res/raw/area_city.json, in the form
 * of domain.City: {"citylist":[{"p":province,"c":[{"n":city},...]},...]}.
 */
public class AreaChoicePopupWindow extends BasePopupWindow implements OnWheelChangedListener {

	private Context context;
	private City area;
	/**
	 * These field initialisers can use view because the BasePopupWindow constructor has already
	 * inflated it.
	 */
	private WheelView whv_province = (WheelView) view.findViewById(R.id.whv_province);
	private WheelView whv_city = (WheelView) view.findViewById(R.id.whv_city);
	private OnAreaChangedListener listener;

	public AreaChoicePopupWindow(Context context) {
		super(context, R.layout.popup_area_choice, R.id.pop_area_choice);
		this.context = context;
		try {
			// A read failure is rethrown unchecked, so a missing or unreadable resource stops
			// construction.
			Reader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.area_city), "UTF-8");
			area = new Gson().fromJson(reader, City.class);
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		String[] provinces = new String[area.citylist.size()];
		for (int i = 0; i < provinces.length; i++) {
			provinces[i] = area.citylist.get(i).p;
		}
		whv_province.setViewAdapter(new ArrayWheelAdapter<String>(context, provinces));
		// Fills the city wheel for province row 0 before the change listeners are added.
		showCities();
		whv_province.addChangingListener(this);
		whv_city.addChangingListener(this);
		view.findViewById(R.id.tv_area_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setOnWheelChangedCallback(OnAreaChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Turns the wheels to the given province and city, or to the first of each that is not in the
	 * list, and reports them.
	 */
	public void setShowKey(String province, String city) {
		// Math.max turns a negative lookup result into row 0.
		int p = Math.max(0, area.getProvincePositionByName(province));
		whv_province.setCurrentItem(p);
		// showCities resets the city wheel to row 0, so the city must be set after this call, not
		// before.
		showCities();
		whv_city.setCurrentItem(Math.max(0, area.citylist.get(p).getCityPositionByName(city)));
		reportArea();
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == whv_province) {
			// A new province replaces the city list and resets it to row 0 before the pair is
			// reported.
			showCities();
		}
		reportArea();
	}

	/**
	 * Fills the city wheel with the cities of the province on the province wheel.
	 */
	private void showCities() {
		List<City.CityItem> items = area.citylist.get(whv_province.getCurrentItem()).c;
		String[] cities = new String[items.size()];
		for (int i = 0; i < cities.length; i++) {
			cities[i] = items.get(i).n;
		}
		whv_city.setViewAdapter(new ArrayWheelAdapter<String>(context, cities));
		whv_city.setCurrentItem(0);
	}

	/**
	 * Only a shown picker reports, so preselecting a patient's stored area while the form is
	 * filled leaves the form as it is.
	 */
	private void reportArea() {
		if (listener != null && isShowing()) {
			City.ProvinceItem province = area.citylist.get(whv_province.getCurrentItem());
			listener.onAreaChanged(province.p, province.c.get(whv_city.getCurrentItem()).n);
		}
	}

	public interface OnAreaChangedListener {
		void onAreaChanged(String province, String city);
	}
}
