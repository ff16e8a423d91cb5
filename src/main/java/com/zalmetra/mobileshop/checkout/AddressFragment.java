/*
 * One checkout section that lists the user's addresses as rows built by hand inside a
 * LinearLayout. onActivityCreated creates the AddressRequest, registers this fragment as its
 * listener and starts the first load; reload repeats the load. Each response calls showData, which
 * rebuilds every row from addressRequest.addressList. Tapping a row stores it in the inherited
 * address field, redraws so the check mark moves, tells the listener and collapses the section.
 */
package com.zalmetra.mobileshop.checkout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.AddressInfoActivity;
import com.zalmetra.mobileshop.presenter.AddressRequest;
import com.zalmetra.mobileshop.protocol.entity.ADDRESS;

import org.json.JSONObject;

/**
 * The checkout page under the address row: the user's addresses; a tap chooses one, "add"
 * opens the address form (request 1: the sheet reloads its pages when it comes back).
 */
public class AddressFragment extends CheckOutFragment implements RequestListener {

    /** AddressInfoActivity's view type for a new address */
    private static final int VIEW_TYPE_ADD = 1;

    private AddressRequest addressRequest;
    private LinearLayout listLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.checkout_address_fragment, container, false);
        listLayout = (LinearLayout) view.findViewById(R.id.checkout_address_list);
        view.findViewById(R.id.checkout_address_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the address form with request code 1, the new-address view type and null
                // as the address to edit.
                AddressInfoActivity.start(getActivity(), 1, VIEW_TYPE_ADD, null);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addressRequest = new AddressRequest(getActivity());
        addressRequest.addRequestListener(this);
        addressRequest.loadAddresses();
    }

    @Override
    public void reload() {
        // reload can arrive before onActivityCreated has created the request; in that case it does
        // nothing.
        if (addressRequest != null) {
            addressRequest.loadAddresses();
        }
    }

    @Override
    protected int getTitle() {
        return R.string.checkout_address_title;
    }

    @Override
    public void onResponse(String url, JSONObject json, AjaxStatus status) {
        showData();
    }

    @Override
    protected void showData() {
        // showData can be called before the view or the request exists, or before any addresses
        // have arrived; in each of these cases it returns without changing anything.
        if (listLayout == null || addressRequest == null || addressRequest.addressList == null) {
            return;
        }
        // Rows are rebuilt from scratch each time, so old rows and their click listeners are
        // discarded.
        listLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (final ADDRESS item : addressRequest.addressList) {
            View row = inflater.inflate(R.layout.checkout_address_item, listLayout, false);
            ((TextView) row.findViewById(R.id.checkout_address_name)).setText(item.consignee + "  " + item.phone);
            ((TextView) row.findViewById(R.id.checkout_address_detail)).setText(item.getFullAddress());
            // Only the row whose id equals the chosen address's id is marked; with no address
            // chosen, no row is marked.
            row.findViewById(R.id.checkout_address_check).setSelected(address != null && item.id.equals(address.id));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address is assigned before showData so the redraw marks this row.
                    address = item;
                    showData();
                    if (listener != null) {
                        listener.onAddressSelected(item);
                    }
                    collapse();
                }
            });
            listLayout.addView(row);
        }
    }
}
