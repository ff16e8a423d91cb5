/*
 * Lets the user create a new shipping address or edit an existing one, including a national ID
 * number and optional photos of both sides of the ID card. In edit mode it asks AddressRequest for
 * the record and fills the form from its addressInfo when onRequestSuccess reports the load; add
 * mode starts with an empty form. Photo selection runs as a chain of activity results: camera or
 * gallery, then a crop step, then an UploadTask that watermarks the cropped file and uploads it
 * off the UI thread, keeping the returned key and URL in frontIdCard or backIdCard. Saving
 * validates the fields, prefers freshly uploaded image keys over the loaded record's keys, and
 * sends an add or update; the matching success callback closes the screen with RESULT_OK.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.framework.util.KeyboardUtils;
import com.zalmetra.mobileshop.AppConfig2;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.presenter.AddressRequest;
import com.zalmetra.mobileshop.protocol.entity.ADDRESS;
import com.zalmetra.mobileshop.protocol.entity.ApiResult;
import com.zalmetra.mobileshop.protocol.entity.UploadedImage;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.util.IdCardUtils;
import com.zalmetra.mobileshop.util.ImagePathUtil;
import com.zalmetra.mobileshop.util.PhoneUtil;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.LoadingView;
import com.zalmetra.mobileshop.view.NetImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every tappable view and as the RequestListener of its
 * AddressRequest, so each server reply arrives in onRequestSuccess or onRequestError and is told
 * apart by the API method name in the URL.
 */
public class AddressInfoActivity extends BaseActivity implements View.OnClickListener, RequestListener {
    /**
     * Fixed file names resolved through ImagePathUtil.getPhotoFile; each side uses three files in
     * turn: the camera output, the crop output, then the watermarked copy that is uploaded.
     */
    private static String frontPhotoName = "id_card_photo_front.jpg"; // 身份证正面原照片
    private static String frontCropPhotoName = "id_card_photo_front_crop.jpg"; // 身份证正面裁剪后照片
    private static String frontWatermarkPhotoName = "id_card_photo_front_watermark.jpg";// 身份证正面加水印后
    private static String backPhotoName = "id_card_photo_back.jpg";	// 身份证反面原照片
    private static String backCropPhotoName = "id_card_photo_back_crop.jpg";	// 身份证反面裁剪后照片
    private static String backWatermarkPhotoName = "id_card_photo_back_watermark.jpg"; // 身份证反面加水印后
    /**
     * Request codes for startActivityForResult. Capture and pick lead to the matching crop code (2
     * or 3 lead to 6, 4 or 5 lead to 7), and a crop result starts the upload.
     */
    private static final int REQUEST_AREA_PICK = 1;
    private static final int REQUEST_CAPTURE_FRONT = 2;
    private static final int REQUEST_PICK_FRONT = 3;
    private static final int REQUEST_CAPTURE_BACK = 4;
    private static final int REQUEST_PICK_BACK = 5;

    private static final int REQUEST_CROP_FRONT = 6;
    private static final int REQUEST_CROP_BACK = 7;
    /**
     * Mode passed in the "view_type" extra; any value other than VIEW_TYPE_ADD is handled as a
     * modify.
     */
    private static int VIEW_TYPE_ADD = 1;
    private static int VIEW_TYPE_MODIFY = 2;

    /**
     * Set once in onCreate; it picks the title and whether saving calls addAddress or
     * updateAddress.
     */
    private int viewType;
    /**
     * Server id of the address being edited; only read when viewType is VIEW_TYPE_MODIFY.
     */
    private String addressId;
    /**
     * Holds the loaded record in addressInfo (null until a load succeeds) and the add result in
     * addedAddress.
     */
    private AddressRequest addressManager;

    /**
     * Region ids of the current selection, filled from the loaded record or from the region
     * picker; validateInput requires all four ids to be non-null.
     */
    private ADDRESS.Region address = new ADDRESS.Region();

    /**
     * 身份证正面
     */
    private UploadedImage frontIdCard;
    /**
     * 身份证反面
     */
    private UploadedImage backIdCard;

    /**
     * Holds every view reference looked up in initViews, so they must not be used before initViews
     * has run.
     */
    private Views views = new Views();

    final class Views
    {
        LoadingView loadingView;
        ImageView backView;

        TextView titleView;
        TextView saveView;

        View infoContainer;

        EditText nameEdit;
        EditText phoneEdit;
        ViewGroup areaContainer;
        TextView areaText;
        EditText detailEdit;
        EditText idCardEdit;

        View idPhotoContainer;
        NetImageView frontPhotoView;
        NetImageView backPhotoView;
        View frontEmptyView;
        View backEmptyView;
        View frontSelectedView;
        View backSelectedView;

        CheckBox defaultCheck;

        /**
         * Never assigned in the code shown; the view references are reached through the outer
         * activity.
         */
        private AddressInfoActivity activity;
    }

    /**
     * 启动
     */
    public static void start(Activity context, int requestCode, int type, String addressId) {
        // In modify mode the caller's addressId travels as "address_id"; in add mode no id is
        // sent, so onCreate reads null.
        Intent intent = new Intent(context, AddressInfoActivity.class);
        intent.putExtra("view_type", type);
        if (type == VIEW_TYPE_MODIFY) {
            intent.putExtra("address_id", addressId);
        }
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_info);

        Intent intent = getIntent();
        // A missing extra defaults to modify mode, but without an "address_id" no load is started
        // and the form stays empty.
        viewType = intent.getIntExtra("view_type", VIEW_TYPE_MODIFY);
        addressId = intent.getStringExtra("address_id");

        initViews();

        addressManager = new AddressRequest(this);
        addressManager.addListener((RequestListener) this);

        // The loading view covers the form until onRequestSuccess hides it or onRequestError
        // switches it to the network-error state with a retry button.
        if (viewType == VIEW_TYPE_MODIFY && addressId != null) {
            addressManager.getAddress(addressId);
            views.loadingView.showLoading();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        views.backView = (ImageView)findViewById(R.id.top_view_back);
        views.backView.setOnClickListener(this);

        views.loadingView = (LoadingView)findViewById(R.id.loading);
        // Retry clicks come back to onClick with the id R.id.retry.
        views.loadingView.setRetryBtnClick(this);

        views.titleView = (TextView)findViewById(R.id.top_view_text);
        // The title text depends on viewType, which onCreate sets before calling initViews.
        if (viewType == VIEW_TYPE_ADD) {
            views.titleView.setText(getResources().getString(R.string.address_opt_add));
        } else {
            views.titleView.setText(getResources().getString(R.string.address_opt_modify));
        }

        views.saveView = (TextView)findViewById(R.id.top_right_text);
        views.saveView.setText(getResources().getString(R.string.common_save));
        views.saveView.setVisibility(View.VISIBLE);
        views.saveView.setOnClickListener(this);

        views.nameEdit = (EditText)findViewById(R.id.address_edit_name);
        views.phoneEdit = (EditText)findViewById(R.id.address_edit_phone);

        views.areaContainer = (ViewGroup)findViewById(R.id.address_edit_area_container);
        views.areaContainer.setOnClickListener(this);
        views.areaText = (TextView)findViewById(R.id.address_edit_area);

        views.detailEdit = (EditText)findViewById(R.id.address_edit_detail);

        views.idCardEdit = (EditText)findViewById(R.id.address_edit_id_card_num);

        views.defaultCheck = (CheckBox)findViewById(R.id.address_edit_default);

        findViewById(R.id.address_edit_submit).setOnClickListener(this);

        views.infoContainer = findViewById(R.id.address_info_container);

        //是否需要上传身份证
        views.idPhotoContainer = findViewById(R.id.address_edit_id_photo_container);
        views.frontPhotoView = (NetImageView)findViewById(R.id.address_edit_id_photo_front);
        views.backPhotoView = (NetImageView)findViewById(R.id.address_edit_id_photo_back);
        views.frontEmptyView = findViewById(R.id.address_edit_photo_front_empty);
        views.backEmptyView = findViewById(R.id.address_edit_photo_back_empty);
        views.frontSelectedView = findViewById(R.id.address_edit_id_photo_front_selected);
        views.backSelectedView = findViewById(R.id.address_edit_id_photo_back_selected);
        views.frontEmptyView.setOnClickListener(this);
        views.backEmptyView.setOnClickListener(this);
        views.frontPhotoView.setOnClickListener(this);
        views.backPhotoView.setOnClickListener(this);
        // idCardPhotoLevel 0 hides the photo section entirely; levels 1 and above show it and
        // validateInput applies the photo rules.
        if(AppConfig2.getInstance().idCardPhotoLevel > 0) {
            views.idPhotoContainer.setVisibility(View.VISIBLE);
        } else {
            views.idPhotoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the loaded addressInfo into the form and the region ids, the same steps
     * onRequestSuccess performs inline for a getAddress reply.
     */
    private void fillForm() {
        views.nameEdit.setText(addressManager.addressInfo.name);
        views.phoneEdit.setText(addressManager.addressInfo.mobile);

        address.countryId = addressManager.addressInfo.countryId;
        address.provinceId = addressManager.addressInfo.provinceId;
        address.cityId = addressManager.addressInfo.cityId;
        address.districtId = addressManager.addressInfo.districtId;
        views.areaText.setText(addressManager.addressInfo.getRegionText());

        views.detailEdit.setText(addressManager.addressInfo.detail);

        views.idCardEdit.setText(addressManager.addressInfo.idCardNum);

        String frontIdCardUrl = addressManager.addressInfo.frontImageUrl;
        String backIdCardUrl = addressManager.addressInfo.backImageUrl;

        showFrontPhoto(frontIdCardUrl);
        showBackPhoto(backIdCardUrl);
    }

    /**
     * An empty or null URL switches the front slot back to its empty placeholder; otherwise the
     * placeholder is hidden and the image is loaded from the URL.
     */
    private void showFrontPhoto(String url) {
        if(!TextUtils.isEmpty(url)) {
            views.frontSelectedView.setVisibility(View.VISIBLE);
            views.frontEmptyView.setVisibility(View.GONE);
            views.frontPhotoView.setImageURI(Uri.parse(url));
        } else {
            views.frontSelectedView.setVisibility(View.GONE);
            views.frontEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as showFrontPhoto for the back slot and its own views.
     */
    private void showBackPhoto(String url) {
        if(!TextUtils.isEmpty(url)) {
            views.backSelectedView.setVisibility(View.VISIBLE);
            views.backEmptyView.setVisibility(View.GONE);
            views.backPhotoView.setImageURI(Uri.parse(url));
        } else {
            views.backSelectedView.setVisibility(View.GONE);
            views.backEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The save text in the title bar and the submit button share one path.
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            case R.id.address_edit_submit:
            case R.id.top_right_text:
                // Clearing focus and hiding the soft keyboard before validation makes sure the
                // keyboard is gone before any toast or focus change in validateInput.
                views.infoContainer.clearFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(views.infoContainer.getWindowToken(), 0);
                // Add mode creates a record; every other mode updates the record named by
                // addressId.
                if (viewType == VIEW_TYPE_ADD) {
                    submit(true);
                } else {
                    submit(false);
                }
                break;
            case R.id.address_edit_photo_front_empty:
                showPhotoPicker(true);
                break;
            case R.id.address_edit_id_photo_front:
                // Taps on an image only reopen the picker while the image is on screen, so a
                // hidden image view cannot start a new pick.
                if(views.frontPhotoView.isShown()) {
                    showPhotoPicker(true);
                }
                break;
            case R.id.address_edit_photo_back_empty:
                showPhotoPicker(false);
                break;
            case R.id.address_edit_id_photo_back:
                if(views.backPhotoView.isShown()) {
                    showPhotoPicker(false);
                }
                break;
            case R.id.address_edit_area_container:
                // Region picking returns the four ids and names through REQUEST_AREA_PICK;
                // overridePendingTransition(0, 0) turns off the switch animation.
                Intent intent = new Intent(this, RegionPickActivity.class);
                startActivityForResult(intent, REQUEST_AREA_PICK);
                this.overridePendingTransition(0, 0);
                break;
            case R.id.retry:
                // Retry repeats the initial load only in modify mode with an id, mirroring
                // onCreate.
                if (viewType == VIEW_TYPE_MODIFY && addressId != null) {
                    views.loadingView.showLoading();
                    addressManager.getAddress(addressId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * frontSide is captured by the dialog listener and decides which file name and which request
     * code are used, so later results can tell the sides apart.
     */
    private void showPhotoPicker(final boolean frontSide) {
        DialogUtils.showDialogPickIdPhoto(this, new DialogUtils.ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Position 0 opens the camera and any other position opens the gallery. A camera
                // that fails to start is told to the user; a failed gallery only prints a stack
                // trace.
                if (position == 0) {
                    try {
                        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full photo straight into the side's fixed file, so
                        // the capture result needs no data Intent; onActivityResult reads the file
                        // by name.
                        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImagePathUtil.getPhotoFile(frontSide ? frontPhotoName : backPhotoName)));
                        if(frontSide) {
                            startActivityForResult(camera, REQUEST_CAPTURE_FRONT);
                        } else {
                            startActivityForResult(camera, REQUEST_CAPTURE_BACK);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToastText(AddressInfoActivity.this, "无法打开相机");
                    }
                } else {
                    try {
                        // A gallery pick returns a content URI in the result data, which
                        // onActivityResult turns into a file path.
                        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        if(frontSide) {
                            startActivityForResult(photoPickerIntent, REQUEST_PICK_FRONT);
                        } else {
                            startActivityForResult(photoPickerIntent, REQUEST_PICK_BACK);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Runs off the UI thread: watermarks the cropped photo, uploads it synchronously, and hands
     * the UploadedImage to the UI thread for display.
     */
    final class UploadTask extends AsyncTask<String, String, UploadedImage> {

        /**
         * "front" selects the front files and fields; any other non-empty value is handled as the
         * back side.
         */
        private String photoSide;

        public UploadTask(String photoSide) {
            super();
            this.photoSide = photoSide;
            // An empty or null side is rejected at construction, before the task can run.
            if(TextUtils.isEmpty(photoSide)) throw new NullPointerException("类型不能为空");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress indicator shown here is hidden again at the end of onPostExecute.
            showUploadProgress();
        }

        @Override
        protected UploadedImage doInBackground(String... params) {
            // The single parameter is the absolute path of the cropped photo.
            String photoPath = params[0];
            File watermarkPhoto;
            if(photoSide.equals("front")) {
                watermarkPhoto = ImagePathUtil.getPhotoFile(frontWatermarkPhotoName);
            } else {
                watermarkPhoto = ImagePathUtil.getPhotoFile(backWatermarkPhotoName);
            }
            UploadedImage mm = null;
            // With no watermark file there is nothing to upload; returning null makes
            // onPostExecute show the photo error toast.
            if(watermarkPhoto == null) return mm;

            // Writes a watermarked copy of the cropped photo to the watermark file; that copy, not
            // the crop, is the file that gets uploaded.
            KeyboardUtils.addWatermark(photoPath, watermarkPhoto.getAbsolutePath(), "仅供示例商店清关使用");
            mm = new UploadedImage();
            final UploadedImage img = mm;
            // The request's callback passes the reply on to its own onRequestSuccess, which writes
            // into img, the same object as mm, so the value returned below carries the result.
            ApiRequest callback = new ApiRequest("Address.uploadIDCardImage") {
                @Override
                public void callback(String url, Object json, AjaxStatus status) {
                    onRequestSuccess(url, (JSONObject) json, status);
                }

                @Override
                public final void onRequestSuccess(String url, JSONObject json, AjaxStatus status) {
                    ApiResult result = new ApiResult();
                    result.parse(json);
                    // A failure leaves img without a key; onPostExecute tells the user (on the UI thread).
                    if(json != null && status.getCode() == 200 && result.errorCode == 0) {
                        JSONObject data = json.optJSONObject("data");
                        img.key = data.optString("imgkey");
                        img.url = data.optString("imgurl");
                    }
                }
            };
            // The watermarked file is sent as the "file" parameter with the extension "jpg".
            callback.param("file", watermarkPhoto);
            callback.param("ext", "jpg");
            AQuery aq = new AQuery(AddressInfoActivity.this);
            callback.prepare();
            // aq.sync blocks this background thread until the request completes, so the callback
            // has already run by the time mm is returned.
            aq.sync(callback);

            // Returns a non-null object even after a failed upload; its empty key marks the
            // failure.
            return mm;
        }

        @Override
        protected void onPostExecute(UploadedImage s) {
            // When the activity is finishing, no views are touched and nothing is stored.
            if(isFinishing()) return;
            // Only a non-empty key counts as success; a failure keeps the previous frontIdCard or
            // backIdCard unchanged.
            if(s == null || TextUtils.isEmpty(s.key)) {
                ToastUtils.show(AddressInfoActivity.this, R.string.address_select_photo_error, Toast.LENGTH_SHORT);
            } else {
                // The returned URL is shown right away and the key is kept for submit.
                if(photoSide.equals("front")) {
                    showFrontPhoto(s.url);
                    frontIdCard = s;
                } else {
                    showBackPhoto(s.url);
                    backIdCard = s;
                }
            }
            hideUploadProgress();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result ends the flow for every request code, including a cancelled
        // crop, which then starts no upload.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_AREA_PICK:
                // The region picker returns ids and names as string extras; a missing Intent
                // leaves the previous selection in place.
                if(data == null) return;
                address.countryId = data.getStringExtra("country_id");
                address.provinceId = data.getStringExtra("province_id");
                address.cityId = data.getStringExtra("city_id");
                address.districtId = data.getStringExtra("district_id");
                String country_name = data.getStringExtra("country_name");
                String province_name = data.getStringExtra("province_name");
                String city_name = data.getStringExtra("city_name");
                String district_name = data.getStringExtra("district_name");
                // Names are joined with single spaces, for example country "A", province "B", city
                // "C", district "D" gives "A B C D"; a missing name shows as "null" under Java
                // string concatenation.
                views.areaText.setText(country_name + " " + province_name + " " + city_name + " " + district_name);
                break;
            case REQUEST_PICK_FRONT:
            case REQUEST_CAPTURE_FRONT:
                // A capture has written the photo to the fixed front file, so cropping starts from
                // that file; a gallery pick first resolves the returned URI to a file path.
                if(requestCode == REQUEST_CAPTURE_FRONT) {
                    Intent cropIntent = ImagePathUtil.cropImageIntent(ImagePathUtil.getPhotoFile(frontPhotoName), ImagePathUtil.getPhotoFile(frontCropPhotoName));
                    startActivityForResult(cropIntent, REQUEST_CROP_FRONT);
                } else {
                    if(data == null) return;
                    // An empty path means the URI could not be turned into a file, and the user
                    // gets the photo error toast instead of a crop.
                    String filePath = ImagePathUtil.getPath(AddressInfoActivity.this, data.getData());
                    if(TextUtils.isEmpty(filePath)) {
                        ToastUtils.show(this, R.string.address_select_photo_error, Toast.LENGTH_SHORT);
                    } else {
                        Intent cropIntent = ImagePathUtil.cropImageIntent(new File(filePath), ImagePathUtil.getPhotoFile(frontCropPhotoName));
                        startActivityForResult(cropIntent, REQUEST_CROP_FRONT);
                    }
                }
                break;
            case REQUEST_PICK_BACK:
            case REQUEST_CAPTURE_BACK:
                if(requestCode == REQUEST_CAPTURE_BACK) {
                    // Back-side counterpart of the front branch, using the back file names and
                    // REQUEST_CROP_BACK.
                    Intent cropIntent = ImagePathUtil.cropImageIntent(ImagePathUtil.getPhotoFile(backPhotoName), ImagePathUtil.getPhotoFile(backCropPhotoName));
                    startActivityForResult(cropIntent, REQUEST_CROP_BACK);
                } else {
                    if(data == null) return;
                    String filePath = ImagePathUtil.getPath(AddressInfoActivity.this, data.getData());
                    if(TextUtils.isEmpty(filePath)) {
                        ToastUtils.show(this, R.string.address_select_photo_error, Toast.LENGTH_SHORT);
                    } else {
                        Intent cropIntent = ImagePathUtil.cropImageIntent(new File(filePath), ImagePathUtil.getPhotoFile(backCropPhotoName));
                        startActivityForResult(cropIntent, REQUEST_CROP_BACK);
                    }
                }
                break;
            case REQUEST_CROP_FRONT:
                // The crop writes to the fixed crop file, so its path, not the result data, is
                // what gets uploaded.
                File file = ImagePathUtil.getPhotoFile(frontCropPhotoName);
                if(file != null) {
                    // For example, camera, then crop, then this line: codes 2 then 6 lead to
                    // UploadTask("front") on the front crop file.
                    new UploadTask("front").execute(file.getAbsolutePath());
                } else {
                    ToastUtils.show(this, R.string.address_select_photo_error, Toast.LENGTH_SHORT);
                }
                break;
            case REQUEST_CROP_BACK:
                // Reuses the file variable declared in the REQUEST_CROP_FRONT case, which is legal
                // because both cases share the switch block's scope.
                file = ImagePathUtil.getPhotoFile(backCropPhotoName);
                if(file != null) {
                    new UploadTask("back").execute(file.getAbsolutePath());
                } else {
                    ToastUtils.show(this, R.string.address_select_photo_error, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public final void onRequestSuccess(String url, JSONObject json, AjaxStatus status) throws JSONException {
        // The reply is dispatched on the API method name taken from the request URL; names not
        // listed here are ignored.
        if ("Address.getAddress".equals(AddressRequest.getMethodName(url))) {
            // Hides the loading overlay, then repeats the fillForm steps with the freshly loaded
            // addressInfo.
            views.loadingView.setVisibility(View.GONE);

            views.nameEdit.setText(addressManager.addressInfo.name);
            views.phoneEdit.setText(addressManager.addressInfo.mobile);

            address.countryId = addressManager.addressInfo.countryId;
            address.provinceId = addressManager.addressInfo.provinceId;
            address.cityId = addressManager.addressInfo.cityId;
            address.districtId = addressManager.addressInfo.districtId;
            views.areaText.setText(addressManager.addressInfo.getRegionText());

            views.detailEdit.setText(addressManager.addressInfo.detail);

            views.idCardEdit.setText(addressManager.addressInfo.idCardNum);

            String frontIdCardUrl = addressManager.addressInfo.frontImageUrl;
            String backIdCardUrl = addressManager.addressInfo.backImageUrl;

            showFrontPhoto(frontIdCardUrl);
            showBackPhoto(backIdCardUrl);
        } else if ("Address.add".equals(AddressRequest.getMethodName(url))) {
            // A new address is passed back to the caller as a string in the "address" extra.
            String addedAddress = addressManager.addedAddress;
            finishWithAddress(addedAddress);
        } else if ("Address.updateAddress".equals(AddressRequest.getMethodName(url))) {
            // An update returns only RESULT_OK, with no data.
            finishWithResult();
        }
    }

    @Override
    public final void onRequestError(String url) {
        // Only a failed load changes the screen; a failed add or update leaves the form as it is.
        if ("Address.getAddress".equals(AddressRequest.getMethodName(url))) {
            views.loadingView.showNetworkError();
        }
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The caller receives the value under the key "address" along with RESULT_OK.
     */
    private void finishWithAddress(String addressData) {
        Intent intent = new Intent();
        intent.putExtra("address", addressData);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * submit address info
     */
    private void submit(boolean isAddNew) {

        // Nothing is sent unless every field check passes; validateInput has already shown the
        // reason and moved focus.
        if(!validateInput()) return;

        String name = views.nameEdit.getText().toString();
        String phone = views.phoneEdit.getText().toString();
        String addrDetail = views.detailEdit.getText().toString();
        String idCardNum = views.idCardEdit.getText().toString();
        boolean isDefault = views.defaultCheck.isChecked();

        // The record's image key is the default; a photo uploaded in this session replaces it. In
        // add mode addressInfo is null, so the key stays null unless a photo was uploaded.
        String front_idcard_url = addressManager.addressInfo == null ? null : addressManager.addressInfo.frontImageKey;
        if(frontIdCard != null) front_idcard_url = frontIdCard.key;
        String back_idcard_url = addressManager.addressInfo == null ? null : addressManager.addressInfo.backImageKey;
        if(backIdCard != null) back_idcard_url = backIdCard.key;

        // In add mode the region ids come from the picker only, because no record was loaded.
        if (isAddNew) {
            addressManager.addAddress(name, phone, addrDetail, address.countryId, address.provinceId, address.cityId, address.districtId, idCardNum, front_idcard_url, back_idcard_url, isDefault);
        } else {
            addressManager.updateAddress(addressId, name, phone, addrDetail, this.address.countryId, this.address.provinceId, this.address.cityId, this.address.districtId, idCardNum, front_idcard_url, back_idcard_url, isDefault);
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing a toast and
     * focusing the field concerned, so the user sees one problem at a time.
     */
    private boolean validateInput() {
        String name = views.nameEdit.getText().toString();
        String phone = views.phoneEdit.getText().toString();
        String addrDetail = views.detailEdit.getText().toString();
        String idCardNum = views.idCardEdit.getText().toString();

        // Only an exactly empty string fails here; text made of spaces passes.
        if ("".equals(name)) {
            ToastUtils.show(this, getString(R.string.address_name_empty_warn));
            views.nameEdit.requestFocus();
            return false;
        }
        if ("".equals(phone)) {
            ToastUtils.show(this, getString(R.string.address_phone_empty_warn));
            views.phoneEdit.requestFocus();
            return false;
        }
        // A non-empty phone must also pass PhoneUtil.isMobile.
        if (!PhoneUtil.isMobile(phone)) {
            ToastUtils.show(this, getString(R.string.address_phone_format_warn));
            views.phoneEdit.requestFocus();
            return false;
        }
        // 省市区任一未选择
        if (address.countryId == null || address.provinceId == null
                || address.cityId == null || address.districtId == null) {
            ToastUtils.show(this, getString(R.string.address_area_empty_warn));
            // Opens the region picker straight away instead of just focusing a field.
            views.areaContainer.performClick();
            return false;
        }
        if ("".equals(addrDetail)) {
            ToastUtils.show(this, getString(R.string.address_address_empty_warn));
            views.detailEdit.requestFocus();
            return false;
        }
        if ("".equals(idCardNum)) {
            ToastUtils.show(this, getString(R.string.address_identity_card_empty_warn));
            views.idCardEdit.requestFocus();
            return false;
        }
        // A non-empty ID number must also pass IdCardUtils.isValid.
        if (!IdCardUtils.isValid(idCardNum)) {
            ToastUtils.show(this, getString(R.string.address_identity_card_format_warn));
            views.idCardEdit.requestFocus();
            return false;
        }
        // At level 1 photos are optional as a pair. If exactly one side was uploaded in this
        // session, saving is refused unless the loaded record already has a front image URL.
        if(AppConfig2.getInstance().idCardPhotoLevel == 1) {
            String front_url = addressManager.addressInfo == null  ? null : addressManager.addressInfo.frontImageUrl;
            // && binds tighter than ||, so this is true when exactly one of the two sides is
            // non-null.
            if(frontIdCard == null && backIdCard != null ||
                    frontIdCard != null && backIdCard == null) {
                if(TextUtils.isEmpty(front_url)) {
                    ToastUtils.show(this, "需要同时上传身份证正反面");
                    return false;
                }
            }
        }
        // At level 2 and above, both sides must be uploaded in this session unless the loaded
        // record already has a front image URL.
        if(AppConfig2.getInstance().idCardPhotoLevel > 1) {
            String front_url = addressManager.addressInfo == null  ? null : addressManager.addressInfo.frontImageUrl;
            if(frontIdCard == null || backIdCard == null) {
                if(TextUtils.isEmpty(front_url)) {
                    ToastUtils.show(this, "请上传身份证照片");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Does the same focus clearing and keyboard hiding that onClick performs before submitting.
     */
    private void hideKeyboard() {
        views.infoContainer.clearFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(views.infoContainer.getWindowToken(), 0);
    }
}
