package com.zalmetra.mobileshop.presenter;

import android.content.Context;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.protocol.entity.ADDRESS;
import com.zalmetra.mobileshop.protocol.entity.REGION;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's delivery addresses (list, one address, add, update, delete, default) and the regions
 * of the address form (provinces, then the cities of a province, then the districts of a city).
 * The listeners tell the commands apart by name, e.g. "Address.getAddressByUser".
 */
public class AddressRequest extends BasePresenter {

	/** the user's addresses, the default first (Address.getAddressByUser) */
	public ArrayList<ADDRESS> addressList = new ArrayList<ADDRESS>();
	/** the address asked for (Address.getAddress); null until it is in */
	public ADDRESS addressInfo;
	/** the id of the address just added (Address.add) */
	public String addedAddress;
	/** the regions of the level asked last (Address.getRegionList) */
	public ArrayList<REGION> regionList = new ArrayList<REGION>();

	public AddressRequest(Context context) {
		super(context);
	}

	public void loadAddresses() {
		run("Address.getAddressByUser");
	}

	public void getAddress(String addressId) {
		run("Address.getAddress", "address_id", addressId);
	}

	public void addAddress(String name, String mobile, String detail, String countryId, String provinceId,
			String cityId, String districtId, String idCardNum, String frontImageKey, String backImageKey,
			boolean isDefault) {
		run("Address.add", "consignee", name, "mobile", mobile, "address", detail, "country_id", countryId,
				"province_id", provinceId, "city_id", cityId, "district_id", districtId, "id_card", idCardNum,
				"front_image_key", frontImageKey, "back_image_key", backImageKey, "is_default", isDefault ? 1 : 0);
	}

	public void updateAddress(String addressId, String name, String mobile, String detail, String countryId,
			String provinceId, String cityId, String districtId, String idCardNum, String frontImageKey,
			String backImageKey, boolean isDefault) {
		run("Address.updateAddress", "address_id", addressId, "consignee", name, "mobile", mobile,
				"address", detail, "country_id", countryId, "province_id", provinceId, "city_id", cityId,
				"district_id", districtId, "id_card", idCardNum, "front_image_key", frontImageKey,
				"back_image_key", backImageKey, "is_default", isDefault ? 1 : 0);
	}

	public void setDefault(String addressId) {
		run("Address.setDefaultAddress", "address_id", addressId);
	}

	public void delete(String addressId) {
		run("Address.delAddress", "address_id", addressId);
	}

	public void loadProvinces() {
		loadRegions("0");
	}

	public void loadCities(String provinceId) {
		loadRegions(provinceId);
	}

	public void loadDistricts(String cityId) {
		loadRegions(cityId);
	}

	private void loadRegions(String parentId) {
		run("Address.getRegionList", "parent_id", parentId);
	}

	@Override
	protected void onApiSuccess(ApiRequest request) throws JSONException {
		String cmd = request.cmd;
		if ("Address.getAddressByUser".equals(cmd)) {
			addressList.clear();
			JSONArray array = request.dataArray();
			for (int i = 0; array != null && i < array.length(); i++) {
				addressList.add(new ADDRESS(array.getJSONObject(i)));
			}
		} else if ("Address.getAddress".equals(cmd)) {
			addressInfo = new ADDRESS(request.dataObject());
		} else if ("Address.add".equals(cmd)) {
			JSONObject data = request.dataObject();
			addedAddress = data == null ? null : data.optString("address_id");
		} else if ("Address.getRegionList".equals(cmd)) {
			regionList.clear();
			JSONArray array = request.dataArray();
			for (int i = 0; array != null && i < array.length(); i++) {
				regionList.add(new REGION(array.getJSONObject(i)));
			}
		}
	}
}
