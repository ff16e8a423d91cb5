/*
 * Builds and shows modal dialogs on the R.style.dialog theme: a confirm dialog, a list picker, a
 * two-option photo picker, a sign-up bonus prompt, a one-time pre-buy tip and a bottom payment
 * picker. showShareDialog starts ShareActivity instead. Each dialog inflates a layout, wires
 * buttons that dismiss it and report through a nested callback interface or a
 * View.OnClickListener, then calls show. Most of them size the window as a fraction of
 * ToastUtils.getScreenWidth. The payment picker keeps its selection in the PAYMENT objects of the
 * given ORDER, so it changes the caller's data.
 */
package com.zalmetra.mobileshop.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetra.mobileshop.AppPrefs;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.PaymentAdapter;
import com.zalmetra.mobileshop.activity.ShareActivity;
import com.zalmetra.mobileshop.protocol.entity.ORDER;
import com.zalmetra.mobileshop.protocol.entity.PAYMENT;
import com.zalmetra.mobileshop.protocol.entity.SHARE;

public class DialogUtils
{
  /**
   * The title is hidden when null or empty. A null okText or cancelText keeps the layout's own
   * label. Touching outside does not close this dialog, so one of the two buttons must be pressed.
   * Each button dismisses first and then calls the listener, so listener must not be null.
   */
  public static void showDialog(Context context, String title, String message, String okText, String cancelText, final OkCancelListener listener)
  {
    final Dialog dialog = new Dialog(context, R.style.dialog);
    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
    dialog.setContentView(contentView);
    dialog.setCanceledOnTouchOutside(false);
    TextView titleView = (TextView)contentView.findViewById(R.id.dialog_title);
    if (TextUtils.isEmpty(title)) {
      titleView.setVisibility(View.GONE);
    } else {
      titleView.setVisibility(View.VISIBLE);
    }
    titleView.setText(title);
    ((TextView)contentView.findViewById(R.id.dialog_message)).setText(message);
    TextView okView = (TextView)contentView.findViewById(R.id.dialog_ok);
    if (okText != null) {
      okView.setText(okText);
    }
    okView.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        dialog.dismiss();
        listener.onOk();
      }
    });
    TextView cancelView = (TextView)contentView.findViewById(R.id.dialog_cancel);
    if (cancelText != null) {
      cancelView.setText(cancelText);
    }
    cancelView.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        dialog.dismiss();
        listener.onCancel();
      }
    });
    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    // The width is three quarters of the screen, for example 1080 px gives 810.
    params.width = (ToastUtils.getScreenWidth(context) * 3 / 4);
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    dialog.getWindow().setAttributes(params);
    dialog.show();
  }
  
  /**
   * Resolves each string resource id into a String array, in order, and delegates. A null array
   * throws a RuntimeException, and an empty one shows an empty list.
   */
  public static void showListDialog(Context context, int[] itemResIds, ItemSelectListener listener)
  {
    if (itemResIds == null) {
      throw new RuntimeException("show select dialog param can not be null");
    }
    String[] items = new String[itemResIds.length];
    int i = 0;
    while (i < items.length)
    {
      items[i] = context.getString(itemResIds[i]);
      i += 1;
    }
    showListDialog(context, items, listener);
  }
  
  public static void showListDialog(Context context, final String[] items, final ItemSelectListener listener)
  {
    if (items == null) {
      throw new RuntimeException("show select dialog param can not be null");
    }
    final Dialog dialog = new Dialog(context, R.style.dialog);
    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
    ListView listView = (ListView)contentView.findViewById(R.id.listview);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Reports the clicked position, then dismisses. The position indexes items directly.
        listener.onItemSelected(position);
        dialog.dismiss();
      }
    });
    listView.setAdapter(new BaseAdapter()
    {
      public final int getCount()
      {
        return items.length;
      }
      
      public final Object getItem(int position)
      {
        return items[position];
      }
      
      public final long getItemId(int position)
      {
        return 0L;
      }
      
      public final View getView(int position, View convertView, ViewGroup parent)
      {
        View itemView = convertView;
        // Rows are recycled. A new TextView is built only when no old row is offered, with 18 sp
        // text, a height of 48 dp and 20 dp of left padding. The text is set on every call.
        if (convertView == null)
        {
          itemView = new TextView(parent.getContext());
          ((TextView)itemView).setTextColor(ContextCompat.getColor(parent.getContext(), R.color.TextColorBlack));
          ((TextView)itemView).setHeight(ToastUtils.dipToPx(parent.getContext(), 48));
          ((TextView)itemView).setGravity(Gravity.CENTER_VERTICAL);
          ((TextView)itemView).setTextSize(18.0F);
          ((TextView)itemView).setPadding(ToastUtils.dipToPx(parent.getContext(), 20), 0, 0, 0);
        }
        ((TextView)itemView).setText(items[position]);
        return itemView;
      }
    });
    dialog.setContentView(contentView);
    // Unlike in showDialog, tapping outside closes this list without calling the listener.
    dialog.setCanceledOnTouchOutside(true);
    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    // The width is seven eighths of the screen width, for example 1080 px gives 945.
    params.width = (ToastUtils.getScreenWidth(context) * 7 / 8);
    dialog.getWindow().setAttributes(params);
    dialog.show();
  }
  
  /**
   * Reports 0 for the dialog_token_photo button and 1 for dialog_pick_photo. The cancel button and
   * a tap outside close the dialog without calling the listener.
   */
  public static void showDialogPickIdPhoto(Context context, final ItemSelectListener listener)
  {
    final Dialog dialog = new Dialog(context, R.style.dialog);
    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_select_id_photo, null);
    contentView.findViewById(R.id.dialog_token_photo).setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        listener.onItemSelected(0);
        dialog.dismiss();
      }
    });
    contentView.findViewById(R.id.dialog_pick_photo).setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        listener.onItemSelected(1);
        dialog.dismiss();
      }
    });
    dialog.setContentView(contentView);
    dialog.setCanceledOnTouchOutside(true);
    contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        dialog.dismiss();
      }
    });
    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    // The window takes the full screen width.
    params.width = ToastUtils.getScreenWidth(context);
    dialog.getWindow().setAttributes(params);
    dialog.show();
  }
  
  /**
   * amount and bonusName fill the two format arguments of dialog_register_bonus. Both listeners
   * are called after the dismiss and must not be null. No window width is set here.
   */
  public static void showSignBonus(Context context, String amount, String bonusName, final View.OnClickListener exitListener, final View.OnClickListener goListener)
  {
    final Dialog dialog = new Dialog(context, R.style.dialog);
    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_sign_up_bonus, null);
    dialog.setContentView(contentView);
    dialog.setCanceledOnTouchOutside(true);
    ((TextView)contentView.findViewById(R.id.dialog_sign_bonus_text)).setText(context.getString(R.string.dialog_register_bonus, new Object[] { amount, bonusName }));
    contentView.findViewById(R.id.dialog_sign_bonus_exit).setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        dialog.dismiss();
        exitListener.onClick(v);
      }
    });
    contentView.findViewById(R.id.dialog_sign_bonus_go).setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        dialog.dismiss();
        goListener.onClick(v);
      }
    });
    dialog.show();
  }
  
  public static void showPreModePrompt(Context context)
  {
    // The flag is marked done as soon as the check passes, before the dialog is built, rather than
    // when OK is pressed.
    if (AppPrefs.isFirstTime("pre_buy_mode_first"))
    {
      AppPrefs.markFirstTimeDone("pre_buy_mode_first");
      final Dialog dialog = new Dialog(context, R.style.dialog);
      View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_pre_buy_mode_prompt, null);
      ((TextView)contentView.findViewById(R.id.dialog_pre_buy_text)).setText(Html.fromHtml(context.getResources().getString(R.string.pre_buy_tips)));
      ((Button)contentView.findViewById(R.id.dialog_pre_buy_ok)).setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View v)
        {
          dialog.dismiss();
        }
      });
      dialog.setContentView(contentView);
      dialog.setCanceledOnTouchOutside(true);
      WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
      // The width is four fifths of the screen width, for example 1080 px gives 864.
      params.width = (ToastUtils.getScreenWidth(context) * 4 / 5);
      dialog.getWindow().setAttributes(params);
      dialog.show();
    }
  }
  
  /**
   * Before showing, this marks as selected only the payments whose id equals
   * order.selectedPaymentId, so the list opens on the order's current choice. If no id matches,
   * nothing starts selected. Each payment id must be non-null because equals is called on it.
   */
  public static void showPaymentDialog(Context context, final ORDER order, final PaymentSelectListener listener)
  {
    int i = 0;
    while (i < order.payments.length)
    {
      order.payments[i].selected = order.payments[i].id.equals(order.selectedPaymentId);
      i += 1;
    }
    final Dialog dialog = new Dialog(context, R.style.dialog);
    View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_payment, null);
    ListView listView = (ListView)contentView.findViewById(R.id.list);
    final PaymentAdapter adapter = new PaymentAdapter(context, order.payments);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // A tap only moves the selection to every payment with the clicked id and redraws the
        // list. Nothing is reported until confirm is pressed.
        PAYMENT clickedPayment = (PAYMENT)adapter.getItem(position);
        PAYMENT[] payments = order.payments;
        int j = payments.length;
        int k = 0;
        while (k < j)
        {
          PAYMENT payment = payments[k];
          payment.selected = clickedPayment.id.equals(payment.id);
          k += 1;
        }
        adapter.notifyDataSetChanged();
      }
    });
    listView.setAdapter(adapter);
    contentView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        dialog.dismiss();
      }
    });
    contentView.findViewById(R.id.dialog_payment_confirm).setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        dialog.dismiss();
        // Reports the first selected payment in adapter order. If nothing is selected or listener
        // is null, the dialog simply closes.
        PAYMENT[] payments = adapter.getPayments();
        int j = payments.length;
        int i = 0;
        while (i < j)
        {
          PAYMENT payment = payments[i];
          if (payment.selected)
          {
            if (listener != null) {
              listener.onPaymentSelected(payment);
            }
            return;
          }
          i += 1;
        }
      }
    });
    dialog.setContentView(contentView);
    dialog.setCanceledOnTouchOutside(true);
    // animateDialogBottom handles the bottom placement and animation. The background set on the
    // next line replaces the one that method sets.
    animateDialogBottom(dialog);
    dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg_share);
    dialog.show();
  }
  
  /**
   * This starts ShareActivity with the SHARE object as the share extra rather than showing a
   * Dialog. ActivityNotFoundException is not caught here.
   */
  public static void showShareDialog(Context context, SHARE share)
  {
    Intent intent = new Intent(context, ShareActivity.class);
    intent.putExtra("share", share);
    context.startActivity(intent);
  }
  
  /**
   * A full width and Gravity.BOTTOM pin the dialog to the bottom edge.
   */
  private static void animateDialogBottom(Dialog dialog)
  {
    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    Window window = dialog.getWindow();
    window.setAttributes(params);
    window.setGravity(Gravity.BOTTOM);
    window.setWindowAnimations(R.style.animDialogBottom);
    window.setBackgroundDrawableResource(R.drawable.dialog_bg_bottom);
  }
  
  /**
   * Receives the zero-based index of the chosen row or option.
   */
  public static abstract interface ItemSelectListener
  {
    public abstract void onItemSelected(int position);
  }
  
  /**
   * In showDialog, each of these is called right after the dialog is dismissed.
   */
  public static abstract interface OkCancelListener
  {
    public abstract void onCancel();
    
    public abstract void onOk();
  }
  
  /**
   * Called once, with the first selected PAYMENT, when the payment dialog is confirmed.
   */
  public static abstract interface PaymentSelectListener
  {
    public abstract void onPaymentSelected(PAYMENT payment);
  }
}
