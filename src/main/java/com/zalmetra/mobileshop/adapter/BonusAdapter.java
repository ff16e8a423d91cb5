package com.zalmetra.mobileshop.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetra.mobileshop.AppPrefs;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.BONUS;

import java.util.ArrayList;

/**
 * Cash coupons, one a row: amount, name, the order amount it needs and its dates; a coupon that
 * cannot be used is greyed. With selection on, a check mark shows the selected one.
 */
public class BonusAdapter extends ItemListAdapter<BONUS> {

    /** Keeps the action a sign-up or invite link left to run once the app is open. */
    public static final PendingAction INSTANCE = new PendingAction();

    private boolean selectable;
    private String selectedId;

    public BonusAdapter(Context context) {
        super(context);
    }

    public BonusAdapter(Context context, ArrayList<BONUS> items) {
        this(context);
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /**
     * Shows the check mark column.
     */
    public void enableSelection() {
        selectable = true;
        notifyDataSetChanged();
    }

    /**
     * Marks the coupon with this id (null: none).
     */
    public void setSelection(String bonusId) {
        selectedId = bonusId;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        setSelection(null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = row(R.layout.bonus_list_item, convertView, parent);
        BONUS bonus = items.get(position);
        ((TextView) convertView.findViewById(R.id.bonus_item_amount)).setText(context.getString(R.string.bonus_item_amount, bonus.amount));
        ((TextView) convertView.findViewById(R.id.bonus_item_name)).setText(bonus.name);
        ((TextView) convertView.findViewById(R.id.bonus_item_condition)).setText(context.getString(R.string.bonus_item_condition, bonus.minAmount));
        ((TextView) convertView.findViewById(R.id.bonus_item_date)).setText(context.getString(R.string.bonus_item_date, bonus.startDate, bonus.endDate));
        convertView.setAlpha(bonus.usable ? 1f : 0.5f);
        ImageView check = (ImageView) convertView.findViewById(R.id.bonus_item_check);
        check.setVisibility(selectable ? View.VISIBLE : View.GONE);
        check.setSelected(selectedId != null && selectedId.equals(bonus.bonusId));
        return convertView;
    }

    /**
     * The action (an app link) to run when the main screen opens, kept in AppPrefs.
     */
    public static final class PendingAction {
        private static final String KEY = "pending_action";

        PendingAction() {
        }

        public void savePendingAction(Context context, String action) {
            AppPrefs.putString(KEY, action);
        }

        public String getPendingAction(Context context) {
            return AppPrefs.getString(KEY, "");
        }
    }

    /**
     * Copies text to the clipboard.
     */
    public static final class CopyHelper {
        private CopyHelper() {
        }

        public static void copy(Context context, String text) {
            if (TextUtils.isEmpty(text)) {
                return;
            }
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
