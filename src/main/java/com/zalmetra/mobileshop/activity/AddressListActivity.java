/*
 * Lists the user's saved addresses, either to manage them or to pick one and return it to the
 * caller. The flag extra decides the mode: FLAG_NORMAL only manages, while any other value returns
 * an address id as the result. AddressRequest loads, deletes and sets default addresses and
 * reports back through onAddressResponse or onRequestError. Each reply switches the LoadingView
 * and list through showState or triggers a reload. selectedAddressId is set before each delete or
 * set-default request, so the reply handler knows which address it concerns.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.AddressAdapter;
import com.zalmetra.mobileshop.presenter.AddressRequest;
import com.zalmetra.mobileshop.protocol.entity.ADDRESS;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.view.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    /**
     * FLAG_SELECT is the only value that also turns on the adapter's select mode. Any value other
     * than FLAG_NORMAL makes taps return a result.
     */
    private static final int FLAG_NORMAL = 0;
    private static final int FLAG_SELECT = 1;

    private static int DEFAULT_FLAG = FLAG_SELECT;
    private static int lastFlag = FLAG_NORMAL;

    private AddressRequest addressRequest;
    private AddressAdapter addressAdapter;
    private AddressItemListener addressItemListener;

    private String selectedAddressId;
    private ListView addressListView;
    private LoadingView loadingView;

    /**
     * Set once a result with request code 0 comes back OK. Back then reports RESULT_OK to the
     * caller.
     */
    private boolean hasChanged;
    private int flag;

    /**
     * Receives row actions from AddressAdapter. Each action records the address id where a later
     * reply needs it, then starts a request or screen.
     */
    final class AddressItemListener implements AddressAdapter.AddressActionListener {

        @Override
        public final void setDefaultAddress(ADDRESS address) {
            AddressListActivity.this.selectedAddressId = address.id;
            // In pick mode, the set-default reply returns this id and finishes the activity. In
            // normal mode it reloads the list.
            AddressListActivity.this.addressRequest.setDefault(address.id);
        }

        @Override
        public final void confirmDelete(final ADDRESS address) {

            final AddressItemListener listener = this;

            // Asks for confirmation before deleting. The delete request is sent only from onOk,
            // and its reply reloads the list.
            DialogUtils.showDialog(
                    AddressListActivity.this,
                    getResources().getString(R.string.address_opt_delete),
                    getResources().getString(R.string.address_opt_delete_warn),
                    null,
                    null, new DialogUtils.OkCancelListener() {
                        @Override
                        public final void onOk() {
                            listener.outerActivity().selectedAddressId = address.id;
                            listener.outerActivity().addressRequest.delete(address.id);
                        }

                        @Override
                        public final void onCancel() {
                        }
                    });
        }

        @Override
        public final void onItemClick(ADDRESS address) {
            // In pick mode, a tap returns the address id at once, without a server call.
            if (AddressListActivity.this.flag != FLAG_NORMAL) {
                Intent i = new Intent();
                i.putExtra("address", address.id);
                AddressListActivity.this.setResult(Activity.RESULT_OK, i);
                finish();
                return;
            }
            AddressListActivity.this.selectedAddressId = address.id;
            AddressInfoActivity.start(AddressListActivity.this, 1, 2, address.id);
        }

        private void openEditAddress(ADDRESS address) {
            AddressListActivity.this.selectedAddressId = address.id;
            AddressInfoActivity.start(AddressListActivity.this, 1, 2, address.id);
        }

        private void openNewAddress() {
            AddressInfoActivity.start(AddressListActivity.this, 0, 1, null);
        }

        /**
         * Lets the anonymous dialog listener reach the activity through the listener instance.
         */
        final AddressListActivity outerActivity() {
            return AddressListActivity.this;
        }
    }

    {
        addressItemListener = new AddressItemListener();
    }

    /**
     * Launches for a result only when a result is expected, that is when the flag is not
     * FLAG_NORMAL. In normal mode requestCode is ignored.
     */
    public static void start(Activity activity, int requestCode, int flag) {
        Intent intent = new Intent(activity, AddressListActivity.class);
        intent.putExtra("flag", flag);
        if (flag == FLAG_NORMAL) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_list);

        // A missing extra falls back to FLAG_NORMAL, the manage-only mode.
        this.flag = getIntent().getIntExtra("flag", FLAG_NORMAL);

        ((ImageView) findViewById(R.id.top_view_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.top_view_text)).setText((getResources().getString(R.string.address_opt_manager)));
        TextView textView = (TextView) findViewById(R.id.top_right_text);
        textView.setOnClickListener(this);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.address_opt_add);

        loadingView = (LoadingView) findViewById(R.id.loading);
        final AddressListActivity activity = this;
        loadingView.setRetryBtnClick(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Retry shows the loading state first, so the error view is replaced while the new
                // request runs.
                activity.showState(0);
                activity.addressRequest.loadAddresses();
            }
        });
        loadingView.setEmptyBtnText(getString(R.string.address_opt_add));
        loadingView.setEmptyClickListener(this);
        loadingView.setEmptyMsg(getString(R.string.address_empty));
        loadingView.setEmptyIcon(R.drawable.ic_address_empty);

        this.addressListView = (ListView) findViewById(R.id.address_list);
        this.addressRequest = new AddressRequest(this);
        this.addressRequest.addRequestListener(this);

        // Shows the loading state until the first reply or error arrives.
        showState(0);
        this.addressRequest.loadAddresses();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 also marks the list as changed, so Back later reports OK. Code 1 only
        // reloads. Non-OK results leave the list as it is.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    this.hasChanged = true;
                    this.addressRequest.loadAddresses();
                    return;
                }
                return;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    this.addressRequest.loadAddresses();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onAddressResponse(String event, JSONObject data, AjaxStatus ajaxStatus) throws JSONException {
        boolean selectMode = true;
        // Replies are told apart by the API method name extracted from the event. Unknown methods
        // are ignored.
        if ("Address.getAddressByUser".equals(AddressRequest.getApiMethod(event))) {
            // addressList is filled by AddressRequest before this reply, and an empty list shows
            // the empty view with its add button.
            if (this.addressRequest.addressList.size() == 0) {
                showState(2);
            } else {
                showState(3);
                // The adapter is created once, on the first non-empty response. Later responses
                // pass the list through setData. Select mode is on only when flag is exactly
                // FLAG_SELECT.
                if (this.addressAdapter == null) {
                    this.addressAdapter = new AddressAdapter(this, this.addressRequest.addressList, this.addressItemListener);
                    if (this.flag != FLAG_SELECT) {
                        selectMode = false;
                    }
                    this.addressAdapter.setSelectMode(selectMode);
                    this.addressListView.setAdapter(this.addressAdapter);
                } else {
                    this.addressAdapter.setData(this.addressRequest.addressList);
                }
            }
        } else if ("Address.setDefaultAddress".equals(AddressRequest.getApiMethod(event))) {
            if (this.flag != FLAG_NORMAL) {
                Intent intent = new Intent();
                intent.putExtra("address", this.selectedAddressId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                this.addressRequest.loadAddresses();
            }
        } else if ("Address.delAddress".equals(AddressRequest.getApiMethod(event))) {
            this.addressRequest.loadAddresses();
        }
    }

    /**
     * Any failed request shows the network error view with its retry button, whichever call it
     * was.
     */
    @Override
    public final void onRequestError(String event) {
        showState(1);
    }

    @Override
    public void onClick(View v) {
        int resultCode = Activity.RESULT_CANCELED;
        switch (v.getId()) {
            case R.id.top_right_text:
            // The empty view's button and the top add button both open the new-address screen.
            case R.id.empty_btn:
                AddressInfoActivity.start(this, 0, 1, null);
                return;
            case R.id.top_view_back:
                if (this.hasChanged) {
                    // Back reports OK only after an address was added; otherwise it reports
                    // RESULT_CANCELED.
                    resultCode = Activity.RESULT_OK;
                }
                setResultAndFinish(resultCode);
                return;
            default:
                return;
        }
    }

    private void setResultAndFinish(int resultCode) {
        setResult(resultCode);
        finish();
    }

    /**
     * Applies the loaded list in the same way as the address-list branch of onAddressResponse:
     * empty view or list, adapter created once and then fed through setData.
     */
    private void refreshAddressList() {
        boolean selectMode = true;
        if (this.addressRequest.addressList.size() == 0) {
            showState(2);
        } else {
            showState(3);
            if (this.addressAdapter == null) {
                this.addressAdapter = new AddressAdapter(this, this.addressRequest.addressList, this.addressItemListener);
                if (this.flag != FLAG_SELECT) {
                    selectMode = false;
                }
                this.addressAdapter.setSelectMode(selectMode);
                this.addressListView.setAdapter(this.addressAdapter);
                return;
            }
            this.addressAdapter.setData(this.addressRequest.addressList);
        }
    }

    /**
     * State codes: 0 loading, 1 network error, 2 empty, 3 list shown. In states 0 to 2 the list is
     * hidden behind the LoadingView; in state 3 the LoadingView is hidden.
     */
    private void showState(int state) {
        switch (state) {
            case 0:
                this.addressListView.setVisibility(View.GONE);
                this.loadingView.showLoading();
                return;
            case 1:
                this.addressListView.setVisibility(View.GONE);
                this.loadingView.showNetworkError();
                return;
            case 2:
                this.addressListView.setVisibility(View.GONE);
                this.loadingView.showEmptyView();
                return;
            case 3:
                this.addressListView.setVisibility(View.VISIBLE);
                this.loadingView.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }
}
