/*
 * Shows the signed-in user's name and avatar, or a login button and tip for a guest, and routes
 * taps on the header and the entries to their screens. showUser reads UserSession and USER_INFO
 * and runs on resume, when the fragment is unhidden, and on refresh. This keeps the header in step
 * with login changes even while the fragment sits hidden in the tab host. onClick lets the
 * service, tutorial and settings entries through for anyone and sends a guest to log in for every
 * other entry.
 */
package com.zalmetra.mobileshop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.AddressListActivity;
import com.zalmetra.mobileshop.activity.BonusActivity;
import com.zalmetra.mobileshop.activity.CollectionActivity;
import com.zalmetra.mobileshop.activity.GalleryImageActivity;
import com.zalmetra.mobileshop.activity.MessageCenterActivity;
import com.zalmetra.mobileshop.activity.OrderListActivity;
import com.zalmetra.mobileshop.activity.PersonDetailActivity;
import com.zalmetra.mobileshop.activity.SettingActivity;
import com.zalmetra.mobileshop.protocol.entity.USER_INFO;
import com.zalmetra.mobileshop.protocol.entity.UserSession;
import com.zalmetra.mobileshop.util.ActivityUtils;

/**
 * The me tab: the user's header (or the login button) and the entries to the user's screens.
 * Entries of the user's own data ask for a login first.
 */
public class MeFragment extends TabFragment implements View.OnClickListener {

    /** Order types of OrderListActivity: all, to pay, to ship, to receive, to review. */
    private static final int ORDER_ALL = 40;
    private static final int ORDER_WAIT_PAY = 0;
    private static final int ORDER_WAIT_SHIP = 10;
    private static final int ORDER_WAIT_RECEIPT = 20;
    private static final int ORDER_WAIT_COMMENT = 30;
    /** AddressListActivity's plain list mode (no address is chosen). */
    private static final int ADDRESS_FLAG_NORMAL = 0;

    /**
     * Every id here gets this fragment as its click listener, so each must exist in the layout and
     * be handled in onClick.
     */
    private static final int[] ENTRY_IDS = {R.id.me_header, R.id.me_login, R.id.me_orders,
            R.id.me_order_wait_pay, R.id.me_order_wait_ship, R.id.me_order_wait_receipt,
            R.id.me_order_wait_comment, R.id.me_bonus, R.id.me_collection, R.id.me_address,
            R.id.me_message, R.id.me_service, R.id.me_tutorial, R.id.me_setting};

    private SimpleDraweeView avatarView;
    private TextView nameView;
    private View loginView;
    private View loginTipsView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.me_fragment, container, false);
        avatarView = (SimpleDraweeView) view.findViewById(R.id.me_avatar);
        nameView = (TextView) view.findViewById(R.id.me_name);
        loginView = view.findViewById(R.id.me_login);
        loginTipsView = view.findViewById(R.id.me_login_tips);
        for (int id : ENTRY_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A tab hidden with a fragment transaction gets no onResume when it is shown again, so the
        // header is redrawn here too.
        if (!hidden) {
            showUser();
        }
    }

    @Override
    public void refresh() {
        // The field views exist only while the view does, and the tab host may call refresh before
        // that.
        if (getView() != null) {
            showUser();
        }
    }

    private void showUser() {
        boolean loggedIn = UserSession.isLoggedIn();
        USER_INFO user = USER_INFO.getInstance();
        nameView.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        // The nickname is set even for a guest, but the name view is GONE then, so it is not seen.
        nameView.setText(user.nickname);
        loginView.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        loginTipsView.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        // A guest, or a user with an empty avatar URL, gets the placeholder drawable instead.
        if (loggedIn && !TextUtils.isEmpty(user.avatarUrl)) {
            avatarView.setImageURI(Uri.parse(user.avatarUrl));
        } else {
            avatarView.setImageURI((Uri) null);
            avatarView.setImageResource(R.drawable.me_avatar_placeholder);
        }
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        int id = v.getId();
        // These three entries need no session and return before the login check.
        if (id == R.id.me_service) {
            ActivityUtils.startCustomService(activity);
            return;
        } else if (id == R.id.me_tutorial) {
            startActivity(new Intent(activity, GalleryImageActivity.class));
            return;
        } else if (id == R.id.me_setting) {
            startActivity(new Intent(activity, SettingActivity.class));
            return;
        }
        // For a guest, every entry below goes to the login screen, including the login button
        // itself.
        if (!UserSession.isLoggedIn()) {
            ActivityUtils.startLoginActivity(activity);
            return;
        }
        if (id == R.id.me_header) {
            // The header opens the user's own profile, found by the session's user id.
            PersonDetailActivity.start(activity, UserSession.getInstance().getUserId());
        } else if (id == R.id.me_orders) {
            // Each order entry passes its own order-type constant; the all-orders entry passes
            // ORDER_ALL rather than a status.
            OrderListActivity.start(activity, ORDER_ALL);
        } else if (id == R.id.me_order_wait_pay) {
            OrderListActivity.start(activity, ORDER_WAIT_PAY);
        } else if (id == R.id.me_order_wait_ship) {
            OrderListActivity.start(activity, ORDER_WAIT_SHIP);
        } else if (id == R.id.me_order_wait_receipt) {
            OrderListActivity.start(activity, ORDER_WAIT_RECEIPT);
        } else if (id == R.id.me_order_wait_comment) {
            OrderListActivity.start(activity, ORDER_WAIT_COMMENT);
        } else if (id == R.id.me_bonus) {
            BonusActivity.start(activity, true);
        } else if (id == R.id.me_collection) {
            startActivity(new Intent(activity, CollectionActivity.class));
        } else if (id == R.id.me_address) {
            AddressListActivity.start(activity, 0, ADDRESS_FLAG_NORMAL);
        } else if (id == R.id.me_message) {
            MessageCenterActivity.start(activity);
        }
    }
}
