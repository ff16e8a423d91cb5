/*
 * Binds a list of ADDRESS objects to address_list_item rows through a ViewHolder and sends the
 * row's three taps (set default, delete, the row itself) to one AddressActionListener, which makes
 * the actual changes. setData replaces the list and setSelectMode switches the action buttons off,
 * and both redraw every row. The list passed in is kept by reference, so later changes to it show
 * at the next redraw.
 */
package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.ADDRESS;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the address list: consignee, phone, address, ID card number and the default mark,
 * with "set as default" and "delete" buttons. In select mode the buttons are hidden and a tap on
 * a row picks the address.
 */
public class AddressAdapter extends BaseAdapter {

    /**
     * What the user does with an address row.
     */
    public interface AddressActionListener {
        void setDefaultAddress(ADDRESS address);

        void confirmDelete(ADDRESS address);

        void onItemClick(ADDRESS address);
    }

    private final LayoutInflater inflater;
    /**
     * Never null-checked: each tap calls it directly, so a non-null listener is a precondition.
     */
    private final AddressActionListener listener;
    /**
     * Replaced in the constructor by setData, so it is never null.
     */
    private List<ADDRESS> addresses = new ArrayList<ADDRESS>();
    private boolean selectMode;

    public AddressAdapter(Context context, List<ADDRESS> addresses, AddressActionListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        setData(addresses);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    public void setData(List<ADDRESS> addresses) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.addresses = addresses == null ? new ArrayList<ADDRESS>() : addresses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public ADDRESS getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is built once per inflated view and kept in its tag, so a recycled view skips
        // the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.address_list_item, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.address_item_name);
            holder.phoneText = (TextView) convertView.findViewById(R.id.address_item_phone);
            holder.detailText = (TextView) convertView.findViewById(R.id.address_item_detail);
            holder.idCardText = (TextView) convertView.findViewById(R.id.address_item_id_card);
            holder.defaultText = (TextView) convertView.findViewById(R.id.address_item_default);
            holder.actionLayout = convertView.findViewById(R.id.address_item_actions);
            holder.setDefaultButton = (TextView) convertView.findViewById(R.id.address_item_set_default);
            holder.deleteButton = convertView.findViewById(R.id.address_item_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the listeners below capture this row's address; they are set again on every
        // bind, so a recycled view never acts on the address it showed before.
        final ADDRESS address = getItem(position);
        holder.nameText.setText(address.name);
        holder.phoneText.setText(address.mobile);
        holder.detailText.setText(address.getFullAddress());
        // The text is still set when the number is empty; maskIdCard passes null or short numbers
        // through unchanged.
        holder.idCardText.setVisibility(TextUtils.isEmpty(address.idCardNum) ? View.GONE : View.VISIBLE);
        holder.idCardText.setText("身份证：" + maskIdCard(address.idCardNum));
        holder.defaultText.setVisibility(address.isDefault ? View.VISIBLE : View.GONE);
        // Select mode hides only the buttons; the row click below stays set, so a tap still
        // reaches onItemClick and picks the address.
        holder.actionLayout.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        // The default address gets a disabled button, so it cannot be set as default again.
        holder.setDefaultButton.setEnabled(!address.isDefault);
        holder.setDefaultButton.setText(address.isDefault ? "默认地址" : "设为默认");
        holder.setDefaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setDefaultAddress(address);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.confirmDelete(address);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(address);
            }
        });
        return convertView;
    }

    /** "440106199001011234" shows as "4401**********1234". */
    private static String maskIdCard(String number) {
        // Null stays null and numbers under 8 characters are not masked; exactly 8, e.g.
        // "12345678", gives an empty loop and comes back unchanged.
        if (number == null || number.length() < 8) {
            return number;
        }
        StringBuilder masked = new StringBuilder(number.substring(0, 4));
        // Everything but the first and last 4 characters becomes '*': "123456789" runs i from 4 to
        // 4 and gives "1234*6789".
        for (int i = 4; i < number.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(number.substring(number.length() - 4)).toString();
    }

    static final class ViewHolder {
        TextView nameText;
        TextView phoneText;
        TextView detailText;
        TextView idCardText;
        TextView defaultText;
        View actionLayout;
        TextView setDefaultButton;
        View deleteButton;
    }
}
