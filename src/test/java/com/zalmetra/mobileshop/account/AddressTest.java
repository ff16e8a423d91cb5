/*
 * Drives the address screens of user 1 end to end against the stub server and checks both the rows
 * on screen and the rows in the server's store. Each test logs in, reaches the list from the me
 * tab, and acts through the real activities. Child screens such as the form and the region picker
 * are started from the intents their parent recorded. Their results are handed back by feeding the
 * child's result intent into the parent with receiveResult, because no system delivers them here.
 * Every step that waits on a server answer is gated by waitUntil on a condition before anything is
 * asserted.
 */
package com.zalmetra.mobileshop.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.AddressInfoActivity;
import com.zalmetra.mobileshop.activity.AddressListActivity;
import com.zalmetra.mobileshop.activity.MainActivity;
import com.zalmetra.mobileshop.activity.RegionPickActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The addresses of 小美 from the me tab: add one with the region picker and make it the
 * default, edit one; the rules: an address missing a field is refused, deleting the default
 * address makes another the default.
 */
public class AddressTest extends ServerTestCase {

    /**
     * Typed into every form these tests submit; the add test checks it reaches the store's id_card
     * field unchanged.
     */
    private static final String ID_CARD = "11010519491231002X";

    /**
     * Returns the list only once the shown row count equals the number of addresses the store
     * holds for user 1, so callers can index rows without racing the first load.
     */
    private AddressListActivity addressList() {
        logIn("1");
        MainActivity main = meTab();
        tap(main, R.id.me_address);
        AddressListActivity list = startNext(main, AddressListActivity.class);
        waitUntil("the addresses", () -> rows(listView(list)) == server.store().where("addresses", "user_id", "1").size());
        return list;
    }

    private static ListView listView(AddressListActivity list) {
        return (ListView) list.findViewById(R.id.address_list);
    }

    /** Opens the form for a new address and fills it, the region through the picker. */
    private static AddressInfoActivity newAddressForm(AddressListActivity list, Intent[] formIntent) {
        tap(list, R.id.top_right_text);
        // formIntent works as an out-parameter because the caller needs this same intent later to
        // deliver the form's result back to the list with receiveResult.
        formIntent[0] = nextStarted(list, AddressInfoActivity.class);
        AddressInfoActivity form = start(AddressInfoActivity.class, formIntent[0]);
        type(form, R.id.address_edit_name, "李四");
        type(form, R.id.address_edit_phone, "13700001111");
        tap(form, R.id.address_edit_area_container);
        // The picker is started from the intent the form launched, so its result can be fed back
        // to the form under that intent.
        Intent pickIntent = nextStarted(form, RegionPickActivity.class);
        RegionPickActivity pick = start(RegionPickActivity.class, pickIntent);
        ListView regions = (ListView) pick.findViewById(R.id.address_list);
        // The three levels are clicked in order, and each only after its name appears, because
        // each click is followed by the next level's list; the picker is expected to be finishing
        // after the third.
        for (String name : new String[]{"浙江省", "杭州市", "西湖区"}) {
            waitUntil(name, () -> indexOf(regions, name) >= 0);
            shadowOf(regions).performItemClick(indexOf(regions, name));
            // Runs the work the click posted on the main looper before the next name is searched
            // for.
            idleMainLooper();
        }
        assertTrue(pick.isFinishing());
        // The form learns the region only when the picker's result intent is handed to it; the
        // label then reads the country followed by the three picked names.
        shadowOf(form).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("中国 浙江省 杭州市 西湖区", text(form, R.id.address_edit_area));
        type(form, R.id.address_edit_id_card_num, ID_CARD);
        return form;
    }

    /**
     * Scans the region rows for region_item_name text equal to name; -1 means not shown yet, which
     * the wait in the picker loop treats as still loading.
     */
    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < rows(list); i++) {
            if (name.equals(text(row(list, i), R.id.region_item_name))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void addAnAddressAndMakeItTheDefault() {
        AddressListActivity list = addressList();
        Intent[] formIntent = new Intent[1];
        AddressInfoActivity form = newAddressForm(list, formIntent);
        type(form, R.id.address_edit_detail, "文三路88号");
        tap(form, R.id.address_edit_submit);
        // The form finishing is the sign that the server accepted the address.
        waitUntil("the address added", form::isFinishing);

        // Looked up by consignee because the id is assigned by the server; the form's "address"
        // result extra must carry that same id.
        JsonObject added = server.store().find("addresses", "consignee", "李四");
        assertEquals(Store.str(added, "id"), shadowOf(form).getResultIntent().getStringExtra("address"));
        assertEquals("20101", Store.str(added, "district_id"));
        assertEquals(ID_CARD, Store.str(added, "id_card"));
        // Handing the form's result to the list makes it show the new address; the seed holds one
        // address for user 1, so two rows means the new one is listed.
        shadowOf(list).receiveResult(formIntent[0], Activity.RESULT_OK, shadowOf(form).getResultIntent());
        waitUntil("two addresses", () -> rows(listView(list)) == 2);

        // the new one (second, not the default) becomes the default, and comes first
        row(listView(list), 1).findViewById(R.id.address_item_set_default).performClick();
        // Row 0 turning into 李四 shows the list reordered with the new default on top.
        waitUntil("the new default first", () -> "李四".contentEquals(
                ((TextView) row(listView(list), 0).findViewById(R.id.address_item_name)).getText()));
        assertEquals(1, Store.intOf(added, "is_default", 0));
        // Address 1, the seeded default, must have lost the flag in the store.
        assertEquals(0, Store.intOf(server.store().find("addresses", 1), "is_default", 1));
    }

    @Test
    public void editAnAddress() {
        AddressListActivity list = addressList();
        // Clicking a row opens the form in edit mode, with the address id passed as a string
        // extra.
        row(listView(list), 0).performClick();
        Intent formIntent = nextStarted(list, AddressInfoActivity.class);
        assertEquals("1", formIntent.getStringExtra("address_id"));
        AddressInfoActivity form = start(AddressInfoActivity.class, formIntent);
        EditText detail = (EditText) form.findViewById(R.id.address_edit_detail);
        // The edit waits until the stored street has loaded into the field, so the text set next
        // is the last one written to it.
        waitUntil("the address", () -> "天河路100号2栋301".contentEquals(detail.getText()));
        assertEquals("中国 广东省 广州市 天河区", text(form, R.id.address_edit_area));
        detail.setText("天河路200号");
        type(form, R.id.address_edit_id_card_num, ID_CARD);
        ((CheckBox) form.findViewById(R.id.address_edit_default)).setChecked(true);
        tap(form, R.id.address_edit_submit);
        waitUntil("the address saved", form::isFinishing);

        // No result data is passed back here; the list is checked by row 0's detail ending with
        // the new street.
        shadowOf(list).receiveResult(formIntent, Activity.RESULT_OK, null);
        waitUntil("the new street", () -> ((TextView) row(listView(list), 0).findViewById(R.id.address_item_detail))
                .getText().toString().endsWith("天河路200号"));
        // The store keeps the street in the "address" field.
        assertEquals("天河路200号", Store.str(server.store().find("addresses", 1), "address"));
    }

    @Test
    public void anAddressMissingAFieldIsRefused() {
        AddressListActivity list = addressList();
        Intent[] formIntent = new Intent[1];
        AddressInfoActivity form = newAddressForm(list, formIntent);
        // no street
        tap(form, R.id.address_edit_submit);
        // The toast names the empty street, the form stays open, and the store still holds only
        // the one seeded address for user 1.
        assertEquals(form.getString(R.string.address_address_empty_warn), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(1, server.store().where("addresses", "user_id", "1").size());
    }

    @Test
    public void deletingTheDefaultAddressMakesAnotherTheDefault() {
        // A second, non-default address for user 1 goes into the store before the list opens, so
        // the list loads two rows and there is one left to inherit the default.
        JsonObject other = new JsonObject();
        other.addProperty("user_id", 1);
        other.addProperty("consignee", "王小美");
        other.addProperty("phone", "13800000001");
        other.addProperty("province_id", 3);
        other.addProperty("city_id", 301);
        other.addProperty("district_id", 30101);
        other.addProperty("address", "中山路1号");
        other.addProperty("is_default", 0);
        server.store().insert("addresses", other);

        AddressListActivity list = addressList();
        // the default comes first
        row(listView(list), 0).findViewById(R.id.address_item_delete).performClick();
        // The delete asks for confirmation in a dialog; only its OK button sends the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitUntil("one address left", () -> rows(listView(list)) == 1);

        // The remaining address must be the default both in the store and in the row, whose
        // default badge is shown.
        assertEquals(1, Store.intOf(other, "is_default", 0));
        assertTrue(row(listView(list), 0).findViewById(R.id.address_item_default).isShown());
        assertTrue(((TextView) row(listView(list), 0).findViewById(R.id.address_item_detail)).getText().toString()
                .endsWith("中山路1号"));
    }
}
