/*
 * Full-screen host for ShoppingCartFragment, placed in the common fragment container and marked
 * standalone through setStandalone(true).
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.fragment.ShoppingCartFragment;

public class ShoppingCartActivity extends BaseActivity {
    /**
     * Starts the cart with no extras; nothing in this class reads the intent.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ShoppingCartActivity.class));
    }

    private static void startForResult(Activity context, int requestCode) {
        context.startActivityForResult(new Intent(context, ShoppingCartActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_activity);
        // After recreation the FragmentManager restores the existing fragment, so adding another
        // here would stack a duplicate on top of it.
        if (savedInstanceState != null) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ShoppingCartFragment fragment = new ShoppingCartFragment();
        fragment.setStandalone(true);
        ft.add(R.id.fragment_container, fragment);
        ft.commit();
    }
}
