/*
 * Hosts a developer settings screen where a tester can switch the server hosts, the HTTP protocol
 * and a "time machine" override time. onCreate only swaps in the nested fragment, which loads its
 * rows from XML and seeds each row from the current AppConfig static fields. A change to a host or
 * protocol row writes the new value straight into AppConfig and saves it through AppPrefs under
 * this class's keys. The time machine keeps epoch millis in AppConfig.DEVELOP_TIME_MACHINE, where
 * zero means off and any positive value means on.
 */
package com.zalmetra.framework.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.zalmetra.mobileshop.AppConfig;
import com.zalmetra.mobileshop.AppPrefs;
import com.brirora.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DevelopSettingActivity extends BaseActivity implements View.OnClickListener{

	private static String logTag = "DevelopSettingActivity";
	/** 当前连的server的标识key  */
	private static String hostKey = "develop_network_host";
	/** api服务器home */
	private static String apiHostKey = "develop_network_api_host";
	private static String webHostKey = "develop_network_web_host";
	private static String httpKey = "develop_http_protocol";

	private static ArrayList<String> hostHistory;
	private static ArrayList<String> hostOptions = null;

	static {
		hostOptions = new ArrayList<String>(5);
		hostOptions.add("shop.example");
		hostOptions.add("staging.example");
		hostOptions.add("staging.example");
		hostOptions.add("staging.example");
		hostOptions.add("staging.example");

		new ArrayList<String>(5);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replacing android.R.id.content lets the fragment fill the whole content area, so the
		// activity needs no layout of its own.
		getFragmentManager().beginTransaction().replace(android.R.id.content, new DevelopSettingFragment()).commit();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Views with any other id are ignored.
		case R.id.back:
			finish();
		break;
		}
	}
	
	public static final class DevelopSettingFragment extends PreferenceFragment {

		private DevelopSettingActivity activity;

		private ListPreference hostPreference;

		private ListPreference httpPreference;

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			addPreferencesFromResource(R.xml.develop_setting_preferences);

			hostPreference = (ListPreference) findPreference("preference_host");
			// When the host changes, the title shows the chosen entry's label. "release" sets the
			// production trio of hosts. Any other value is used as a prefix: for example "qa"
			// gives web host "qa.m.staging.example" and API home "qa.staging.example", while
			// API_HOST stays "staging.example".
			hostPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public final boolean onPreferenceChange(Preference preference, Object value) {
					if (preference instanceof ListPreference) {
						ListPreference prefe = (ListPreference) preference;
						int i = prefe.findIndexOfValue((String) value);
						CharSequence[] arrayOfCharSequence = prefe.getEntries();
						prefe.setTitle(arrayOfCharSequence[i]);
					}

					if (value.equals("release")) {
						AppConfig.API_HOST = "shop.example";
						AppConfig.WEB_HOST = "m.shop.example";
						AppConfig.API_SITE_HOME = "mapi.shop.example";
					} else {
						AppConfig.API_HOST = "staging.example";
						AppConfig.WEB_HOST = value + ".m.staging.example";
						AppConfig.API_SITE_HOME = value + ".staging.example";
					}

					Log.d(logTag, "host=" + AppConfig.API_HOST + "  apihost=" + AppConfig.API_SITE_HOME + "  webHost=" + AppConfig.WEB_HOST);

					// Saves the three fields under the class's key constants. Returning true below
					// lets the ListPreference keep the new value.
					AppPrefs.putString(hostKey, AppConfig.API_HOST);
					AppPrefs.putString(webHostKey, AppConfig.WEB_HOST);
					AppPrefs.putString(apiHostKey, AppConfig.API_SITE_HOME);

					return true;
				}
			});
			CharSequence[] arrayOfCharSequence1 = hostPreference.getEntries();

			// Works out the row's value from the current config, the reverse of the change
			// listener. The production host selects "release". Otherwise the value is the text
			// before the first dot of API_SITE_HOME, so "qa.staging.example" gives "qa".
			if(AppConfig.API_HOST.equals("shop.example")) {
				hostPreference.setValue("release");
			} else {
				Log.d(logTag, "AppConstants.API_HOST=" + AppConfig.API_SITE_HOME);
				String value = AppConfig.API_SITE_HOME.substring(0, AppConfig.API_SITE_HOME.indexOf("."));
				Log.d(logTag, "value=" + value);
				hostPreference.setValue(value);
			}

			int i = hostPreference.findIndexOfValue(hostPreference.getValue());

			// A host outside the list (e.g. a local test server) keeps its own name as the title.
			hostPreference.setTitle(i >= 0 ? arrayOfCharSequence1[i] : AppConfig.API_SITE_HOME);

			httpPreference = (ListPreference) findPreference("preference_http");
			// The chosen protocol string is stored unchanged in AppConfig and in AppPrefs.
			httpPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public final boolean onPreferenceChange(Preference preference, Object value) {
					if (preference instanceof ListPreference) {
						ListPreference prefe = (ListPreference) preference;
						int i = prefe.findIndexOfValue((String) value);
						CharSequence[] arrayOfCharSequence = prefe.getEntries();
						prefe.setTitle(arrayOfCharSequence[i]);
					}

					AppConfig.PROTOCOL_HTTP = String.valueOf(value);

					Log.d(logTag, "http=" + AppConfig.PROTOCOL_HTTP);

					AppPrefs.putString(httpKey, AppConfig.PROTOCOL_HTTP);

					return true;
				}
			});

			// setValue here only seeds the row. It does not call the change listener, so opening
			// the screen does not rewrite AppPrefs.
			httpPreference.setValue(AppConfig.PROTOCOL_HTTP);
			httpPreference.setTitle(AppConfig.PROTOCOL_HTTP);

			final CheckBoxPreference checkBoxPreference = (CheckBoxPreference)findPreference("preference_time_machine_switch");
			// The switch only mirrors whether an override time is set.
			if (AppConfig.DEVELOP_TIME_MACHINE > 0) {
				checkBoxPreference.setChecked(true);
			} else {
				checkBoxPreference.setChecked(false);
			}

			final Preference preference = findPreference("preference_time_machine");
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(AppConfig.DEVELOP_TIME_MACHINE);
			if (AppConfig.DEVELOP_TIME_MACHINE > 0) {
				// With the 24-hour pattern the title reads year-month-day hour:minute. Without an
				// override it shows the "current time" label.
				SimpleDateFormat dateFormatCN = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
				preference.setTitle(dateFormatCN.format(cal.getTime()));
			} else {
				preference.setTitle("当前时间");
			}
		}

		@Override
		public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
			String key = preference.getKey();
			// Opens a date picker seeded with the override time, or with now if there is none.
			// Choosing a date then opens a 24-hour time picker. AppConfig changes only after a
			// time is set, so cancelling either dialog leaves the override as it was.
			if (key.equals("preference_time_machine")) {
				final CheckBoxPreference checkBoxPreference = (CheckBoxPreference)preferenceScreen.findPreference("preference_time_machine_switch");

				final Calendar cal = Calendar.getInstance();
				if (AppConfig.DEVELOP_TIME_MACHINE > 0) {
					cal.setTimeInMillis(AppConfig.DEVELOP_TIME_MACHINE);
				}
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DAY_OF_MONTH);
				// cal is final and shared by both listeners, so the date fields set in the first
				// dialog carry over into the second.
				final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int month,
										  int day) {
						cal.set(Calendar.YEAR, year);
						cal.set(Calendar.MONTH, month);
						cal.set(Calendar.DAY_OF_MONTH, day);
						TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hour, int minute) {
								cal.set(Calendar.HOUR_OF_DAY, hour);
								cal.set(Calendar.MINUTE, minute);
								// Only hour and minute are set here, so seconds and millis keep
								// the values cal already held.
								AppConfig.DEVELOP_TIME_MACHINE = cal.getTimeInMillis();
								SimpleDateFormat dateFormatCN = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
								preference.setTitle(dateFormatCN.format(cal.getTime()));
								// Setting a time turns the switch on. Checking it in code does not
								// pass through onPreferenceTreeClick, so the override is not
								// cleared again.
								if (!checkBoxPreference.isChecked()) {
									checkBoxPreference.setChecked(true);
								}
							}
						}, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
						timePickerDialog.show();
					}

				}, year, month, day);
				datePickerDialog.show();
			} else if (key.equals("preference_time_machine_switch")) {
				// The checkbox has already toggled by the time this runs. Unchecking clears the
				// override. Checking it alone sets no time, so DEVELOP_TIME_MACHINE stays zero
				// until a time is picked.
				if (!((CheckBoxPreference)preference).isChecked()) {
					AppConfig.DEVELOP_TIME_MACHINE = 0;
					preferenceScreen.findPreference("preference_time_machine").setTitle("当前时间");
				}
			}

			// The base class still handles every click, including the two handled above.
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}
	}
}
