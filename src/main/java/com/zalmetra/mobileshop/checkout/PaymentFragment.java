/*
 * Lists the payment methods of the inherited checkOrderInfo and keeps the inherited payment field
 * as the chosen one. showData marks the current choice and rebuilds the adapter. A tap marks only
 * the tapped method, stores it, reports it to the listener and collapses the page.
 */
package com.zalmetra.mobileshop.checkout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.PaymentAdapter;
import com.zalmetra.mobileshop.protocol.entity.PAYMENT;

/**
 * The checkout page under the payment row: the order's payment methods; a tap chooses one.
 */
public class PaymentFragment extends CheckOutFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private PaymentAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.checkout_list_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected int getTitle() {
        return R.string.checkout_payment_title;
    }

    @Override
    protected void showData() {
        // Either can still be missing, before the data arrives or before the view exists; a later
        // showData call draws the list.
        if (checkOrderInfo == null || listView == null) {
            return;
        }
        for (PAYMENT p : checkOrderInfo.payments) {
            // Matched by type, so a method with the chosen payment's type is marked even when it
            // is a different object.
            p.selected = payment != null && p.type.equals(payment.type);
        }
        adapter = new PaymentAdapter(getActivity(), checkOrderInfo.payments);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PAYMENT chosen = (PAYMENT) adapter.getItem(position);
        for (PAYMENT p : adapter.getData()) {
            // Compared by reference, so exactly one item, the tapped one, stays selected.
            p.selected = p == chosen;
        }
        adapter.notifyDataSetChanged();
        payment = chosen;
        if (listener != null) {
            listener.onPaymentSelected(chosen);
        }
        collapse();
    }
}
