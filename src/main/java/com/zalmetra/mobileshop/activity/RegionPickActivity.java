/*
 * Walks the user through province, city and district lists fetched by AddressRequest and returns
 * the chosen ids and names as the activity result. The level field tracks the current step. Each
 * item tap records the id and name at that position in regionService.regionList, advances the
 * level and requests the next list. The tap at district level finishes with RESULT_OK. Every
 * successful response builds a fresh RegionAdapter over regionList, and the retry button repeats
 * the request for the current level.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.RegionAdapter;
import com.zalmetra.mobileshop.presenter.AddressRequest;
import com.zalmetra.mobileshop.view.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地址
 * 
 */
public class RegionPickActivity extends Activity implements RequestListener {

	/**
	 * Step numbers stored in level; its initial value 0 matches none of them, so taps and retries
	 * do nothing until resetSelection sets PROVINCE.
	 */
	static final class RegionLevel {
		private static int PROVINCE = 1; // 省级
		private static int CITY = 2; // 市级
		private static int DISTRICT = 3; // 区/县

		private RegionLevel() {}
	}

	private TextView titleText;
	private LoadingView loadingView;
	private ListView listView;

	private AddressRequest regionService;
	private RegionAdapter adapter;

	private int level = 0;

	private String countryId = ""; // 国家id
	private String provinceId = ""; // 省id
	private String cityId = ""; // 市id
	private String districtId = ""; // 区id

	private String countryName = "";// 国家名字
	private String provinceName = "";// 省名字
	private String cityName = "";// 市名字
	private String districtName = "";// 区名字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.region_pick);

		titleText = (TextView) findViewById(R.id.address_title);
		loadingView = (LoadingView) findViewById(R.id.loading);
		loadingView.setBackgroundResource(R.color.transparent);
		loadingView.setRetryBtnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoading();
				// Cities are requested with the stored provinceId and districts with cityId, both
				// set by the tap that advanced the level.
				if (level == RegionLevel.PROVINCE) {
					regionService.loadProvinces();
				} else if (level == RegionLevel.CITY) {
					regionService.loadCities(provinceId);
				} else if (level == RegionLevel.DISTRICT) {
					regionService.loadDistricts(cityId);
				}
			}
		});

		listView = (ListView) findViewById(R.id.address_list);
		regionService = new AddressRequest(this);
		regionService.addListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes regionService.regionList, the list the current adapter was built
				// from. Level advances before the next load starts.
				if (level == RegionLevel.PROVINCE) {
					provinceId = regionService.regionList.get(position).id;
					provinceName = regionService.regionList.get(position).name;
					titleText.setText(R.string.address_area_select_city);
					level = RegionLevel.CITY;
					regionService.loadCities(provinceId);
					showLoading();

				} else if (level == RegionLevel.CITY) {
					titleText.setText(R.string.address_area_select_district);
					cityId = regionService.regionList.get(position).id;
					cityName = regionService.regionList.get(position).name;
					level = RegionLevel.DISTRICT;
					regionService.loadDistricts(cityId);
					showLoading();
				} else if (level == RegionLevel.DISTRICT) {
					districtId = regionService.regionList.get(position).id;
					districtName = regionService.regionList.get(position).name;
					// Ids and names go back under fixed extra keys, together with the country pair
					// set in resetSelection.
					Intent i = new Intent();
					i.putExtra("country_id", countryId);
					i.putExtra("province_id", provinceId);
					i.putExtra("city_id", cityId);
					i.putExtra("district_id", districtId);

					i.putExtra("country_name", countryName);
					i.putExtra("province_name", provinceName);
					i.putExtra("city_name", cityName);
					i.putExtra("district_name", districtName);

					setResult(RESULT_OK, i);
					finish();
				}
			}
		});

		resetSelection();
	}

	/**
	 * 重新选择地址
	 */
	private void resetSelection() {
		// The country id and name are fixed values here, and the selection starts again at
		// province level with a fresh province request.
		countryId = "86";
		countryName = "中国";
		level = RegionLevel.PROVINCE;
		titleText.setText(R.string.address_area_select_province);
		regionService.loadProvinces();
		showLoading();
	}

	@Override
	public final void onRequestSuccess(String requestUrl, JSONObject json,
									   AjaxStatus status) throws JSONException {

		// The response is not inspected: any success, whatever the request, rebuilds the adapter
		// from whatever regionList now holds and shows the list.
		adapter = new RegionAdapter(this, regionService.regionList);
		listView.setAdapter(adapter);
		showList();

	}

	@Override
	public final void onRequestError(String requestUrl) {
		// The list is hidden so only the error and its retry button remain; retry then uses level
		// to pick which request to repeat.
		loadingView.showNetworkError();
		listView.setVisibility(View.GONE);
	}

	/*
	 * 显示加载动画
	 */
	private void showLoading() {
		loadingView.showLoading();
		listView.setVisibility(View.GONE);
	}

	/*
	 * 显示地址列表
	 */
	private void showList() {
		loadingView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
}
