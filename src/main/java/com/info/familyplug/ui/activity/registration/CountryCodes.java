package com.info.familyplug.ui.activity.registration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.info.familyplug.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Spinner adapter of the countries (ISO list of the JDK, names in the default locale, sorted by
 * name) with their dialing codes from R.array.country_codes. The closed spinner shows the code
 * in a TextView tagged "view"; the drop-down rows show the name and +code. The lists are kept
 * statically, so the static look-ups answer for the adapter made last.
 */
public class CountryCodes extends BaseAdapter {
	private static List<String[]> countries = new ArrayList<String[]>();
	Context context;

	public CountryCodes(Context context) {
		this.context = context;
		HashMap<String, String> dialCodes = new HashMap<String, String>();
		for (String item : context.getResources().getStringArray(R.array.country_codes)) {
			String[] isoAndCode = item.split(",");
			dialCodes.put(isoAndCode[0], isoAndCode[1]);
		}
		List<String[]> list = new ArrayList<String[]>();
		for (String iso : Locale.getISOCountries()) {
			if (dialCodes.containsKey(iso))
				list.add(new String[] { iso, new Locale("", iso).getDisplayCountry(), dialCodes.get(iso) });
		}
		final Collator collator = Collator.getInstance();
		Collections.sort(list, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				return collator.compare(a[1], b[1]);
			}
		});
		countries = list;
	}

	/**
	 * The dialing code of the row, without "+".
	 */
	public String getCode(int position) {
		return countries.get(position)[2];
	}

	/**
	 * The row of an ISO 3166 country code, or -1.
	 */
	public static int getIndexBYcODE(String isoCode) {
		for (int i = 0; i < countries.size(); i++) {
			if (countries.get(i)[0].equalsIgnoreCase(isoCode))
				return i;
		}
		return -1;
	}

	/**
	 * The row of a country name as Locale.getDisplayCountry gives it, or -1.
	 */
	public static int getIndexBYcOUNTRY(String displayName) {
		for (int i = 0; i < countries.size(); i++) {
			if (countries.get(i)[1].equalsIgnoreCase(displayName))
				return i;
		}
		return -1;
	}

	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public Object getItem(int position) {
		return countries.get(position)[1];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) LayoutInflater.from(context).inflate(
					android.R.layout.simple_spinner_item, parent, false);
			view.setTag("view");
		}
		view.setText(getCode(position));
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null)
			view = (TextView) LayoutInflater.from(context).inflate(
					android.R.layout.simple_spinner_dropdown_item, parent, false);
		view.setText(countries.get(position)[1] + " (+" + getCode(position) + ")");
		return view;
	}
}
