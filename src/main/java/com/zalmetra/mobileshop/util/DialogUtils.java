package com.zalmetra.mobileshop.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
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
   * The listener must be non-null because both buttons call it directly. Each button dismisses
   * before calling back. A null button label keeps the layout's own text.
   */
  public static void showDialog(Context paramContext, String paramString1, String paramString2, String paramString3, String paramString4, final OkCancelListener paramOkCancelListener)
  {
    final Dialog localDialog = new Dialog(paramContext, R.style.dialog);
    View localView = LayoutInflater.from(paramContext).inflate(R.layout.dialog_layout, null);
    localDialog.setContentView(localView);
    // Outside taps are ignored, but the back key can still cancel the dialog, and then neither
    // onOk nor onCancel runs.
    localDialog.setCanceledOnTouchOutside(false);
    TextView localTextView1 = (TextView)localView.findViewById(R.id.dialog_title);
    // The title is hidden when null or empty.
    if (TextUtils.isEmpty(paramString1)) {
      localTextView1.setVisibility(8);
    } else {
      localTextView1.setVisibility(0);
    }
    localTextView1.setText(paramString1);
    ((TextView)localView.findViewById(R.id.dialog_message)).setText(paramString2);
    TextView localTextView2 = (TextView)localView.findViewById(R.id.dialog_ok);
    if (paramString3 != null) {
      localTextView2.setText(paramString3);
    }
    localTextView2.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View paramAnonymousView)
      {
        localDialog.dismiss();
        paramOkCancelListener.onOk();
      }
    });
    TextView localTextView3 = (TextView)localView.findViewById(R.id.dialog_cancel);
    if (paramString4 != null) {
      localTextView3.setText(paramString4);
    }
    localTextView3.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View paramAnonymousView)
      {
        localDialog.dismiss();
        paramOkCancelListener.onCancel();
      }
    });
    WindowManager.LayoutParams localLayoutParams = localDialog.getWindow().getAttributes();
    // The width is three quarters of the screen, for example 1080 px gives 810. Height -2 is
    // WRAP_CONTENT.
    localLayoutParams.width = (ToastUtils.getScreenWidth(paramContext) * 3 / 4);
    localLayoutParams.height = -2;
    localDialog.getWindow().setAttributes(localLayoutParams);
    localDialog.show();
  }
  
  /**
   * A null array throws. Each id is resolved with getString, so every entry must be a string
   * resource.
   */
  public static void showListDialog(Context paramContext, int[] paramArrayOfInt, ItemSelectListener paramItemSelectListener)
  {
    if (paramArrayOfInt == null) {
      throw new RuntimeException("show select dialog param can not be null");
    }
    String[] arrayOfString = new String[paramArrayOfInt.length];
    int i = 0;
    while (i < arrayOfString.length)
    {
      arrayOfString[i] = paramContext.getString(paramArrayOfInt[i]);
      i += 1;
    }
    showListDialog(paramContext, arrayOfString, paramItemSelectListener);
  }
  
  /**
   * The listener gets the clicked position and is called before the dialog closes. An empty array
   * shows an empty list.
   */
  public static void showListDialog(Context paramContext, final String[] paramArrayOfString, final ItemSelectListener paramItemSelectListener)
  {
    if (paramArrayOfString == null) {
      throw new RuntimeException("show select dialog param can not be null");
    }
    final Dialog localDialog = new Dialog(paramContext, R.style.dialog);
    View localView = LayoutInflater.from(paramContext).inflate(R.layout.dialog_list, null);
    ListView localListView = (ListView)localView.findViewById(R.id.listview);
    localListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public final void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
      {
        paramItemSelectListener.onItemSelected(paramAnonymousInt);
        localDialog.dismiss();
      }
    });
    localListView.setAdapter(new BaseAdapter()
    {
      public final int getCount()
      {
        return paramArrayOfString.length;
      }
      
      public final Object getItem(int paramAnonymousInt)
      {
        return paramArrayOfString[paramAnonymousInt];
      }
      
      public final long getItemId(int paramAnonymousInt)
      {
        // Every row reports id 0, so callers must rely on the position, not the id.
        return 0L;
      }
      
      public final View getView(int paramAnonymousInt, View paramAnonymousView, ViewGroup paramAnonymousViewGroup)
      {
        View localView = paramAnonymousView;
        // Styling is applied only when a row is created. Recycled rows keep it and only have their
        // text reset.
        if (paramAnonymousView == null)
        {
          localView = new TextView(paramAnonymousViewGroup.getContext());
          ((TextView)localView).setTextColor(ContextCompat.getColor(paramAnonymousViewGroup.getContext(), R.color.TextColorBlack));
          ((TextView)localView).setHeight(ToastUtils.dipToPx(paramAnonymousViewGroup.getContext(), 48));
          ((TextView)localView).setGravity(16);
          ((TextView)localView).setTextSize(18.0F);
          ((TextView)localView).setPadding(ToastUtils.dipToPx(paramAnonymousViewGroup.getContext(), 20), 0, 0, 0);
        }
        ((TextView)localView).setText(paramArrayOfString[paramAnonymousInt]);
        return localView;
      }
    });
    localDialog.setContentView(localView);
    localDialog.setCanceledOnTouchOutside(true);
    WindowManager.LayoutParams localLayoutParams = localDialog.getWindow().getAttributes();
    // The width is seven eighths of the screen, for example 1080 px gives 945.
    localLayoutParams.width = (ToastUtils.getScreenWidth(paramContext) * 7 / 8);
    localDialog.getWindow().setAttributes(localLayoutParams);
    localDialog.show();
  }
  
  /**
   * Reports 0 for dialog_token_photo and 1 for dialog_pick_photo. Cancel only dismisses and sends
   * no callback.
   */
  public static void showDialogPickIdPhoto(Context paramContext, final ItemSelectListener paramItemSelectListener)
  {
    final Dialog localDialog = new Dialog(paramContext, R.style.dialog);
    View localView = LayoutInflater.from(paramContext).inflate(R.layout.dialog_select_id_photo, null);
    localView.findViewById(R.id.dialog_token_photo).setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View paramAnonymousView)
      {
        paramItemSelectListener.onItemSelected(0);
        localDialog.dismiss();
      }
    });
    localView.findViewById(R.id.dialog_pick_photo).setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View paramAnonymousView)
      {
        paramItemSelectListener.onItemSelected(1);
        localDialog.dismiss();
      }
    });
    localDialog.setContentView(localView);
    localDialog.setCanceledOnTouchOutside(true);
    localView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View paramAnonymousView)
      {
        localDialog.dismiss();
      }
    });
    WindowManager.LayoutParams localLayoutParams = localDialog.getWindow().getAttributes();
    localLayoutParams.width = ToastUtils.getScreenWidth(paramContext);
    localDialog.getWindow().setAttributes(localLayoutParams);
    localDialog.show();
  }
  
  /**
   * The two strings fill the format arguments of dialog_register_bonus in order. Both listeners
   * must be non-null. Each button dismisses before calling back.
   */
  public static void showSignBonus(Context paramContext, String paramString1, String paramString2, final View.OnClickListener paramOnClickListener1, final View.OnClickListener paramOnClickListener2)
  {
    final Dialog localDialog = new Dialog(paramContext, R.style.dialog);
    View localView = LayoutInflater.from(paramContext).inflate(R.layout.dialog_sign_up_bonus, null);
    localDialog.setContentView(localView);
    localDialog.setCanceledOnTouchOutside(true);
    ((TextView)localView.findViewById(R.id.dialog_sign_bonus_text)).setText(paramContext.getString(R.string.dialog_register_bonus, new Object[] { paramString1, paramString2 }));
    localView.findViewById(R.id.dialog_sign_bonus_exit).setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View paramAnonymousView)
      {
        localDialog.dismiss();
        paramOnClickListener1.onClick(paramAnonymousView);
      }
    });
    localView.findViewById(R.id.dialog_sign_bonus_go).setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View paramAnonymousView)
      {
        localDialog.dismiss();
        paramOnClickListener2.onClick(paramAnonymousView);
      }
    });
    localDialog.show();
  }
  
  public static void showPreModePrompt(Context paramContext)
  {
    // The flag is marked done before the dialog is built, so the prompt appears at most once even
    // if it never shows or is closed at once.
    if (AppPrefs.isFirstTime("pre_buy_mode_first"))
    {
      AppPrefs.markFirstTimeDone("pre_buy_mode_first");
      final Dialog localDialog = new Dialog(paramContext, R.style.dialog);
      View localView = LayoutInflater.from(paramContext).inflate(R.layout.dialog_pre_buy_mode_prompt, null);
      ((TextView)localView.findViewById(R.id.dialog_pre_buy_text)).setText(Html.fromHtml(paramContext.getResources().getString(R.string.pre_buy_tips)));
      ((Button)localView.findViewById(R.id.dialog_pre_buy_ok)).setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View paramAnonymousView)
        {
          localDialog.dismiss();
        }
      });
      localDialog.setContentView(localView);
      localDialog.setCanceledOnTouchOutside(true);
      WindowManager.LayoutParams localLayoutParams = localDialog.getWindow().getAttributes();
      localLayoutParams.width = (ToastUtils.getScreenWidth(paramContext) * 4 / 5);
      localDialog.getWindow().setAttributes(localLayoutParams);
      localDialog.show();
    }
  }
  
  /**
   * Every payment id must be non-null because equals is called on it. A null selectedPaymentId
   * leaves nothing selected.
   */
  public static void showPaymentDialog(Context paramContext, final ORDER paramORDER, final PaymentSelectListener paramPaymentSelectListener)
  {
    int i = 0;
    while (i < paramORDER.payments.length)
    {
      // Selection is reset from the order on every open, which discards any earlier unconfirmed
      // clicks.
      paramORDER.payments[i].selected = paramORDER.payments[i].id.equals(paramORDER.selectedPaymentId);
      i += 1;
    }
    final Dialog localDialog = new Dialog(paramContext, R.style.dialog);
    View localView = LayoutInflater.from(paramContext).inflate(R.layout.dialog_payment, null);
    ListView localListView = (ListView)localView.findViewById(R.id.list);
    final PaymentAdapter localPaymentAdapter = new PaymentAdapter(paramContext, paramORDER.payments);
    localListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public final void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
      {
        PAYMENT localClickedPAYMENT = (PAYMENT)localPaymentAdapter.getItem(paramAnonymousInt);
        PAYMENT[] arrayOfPAYMENT = paramORDER.payments;
        int j = arrayOfPAYMENT.length;
        int k = 0;
        while (k < j)
        {
          PAYMENT localPAYMENT = arrayOfPAYMENT[k];
          // This writes directly to the order's PAYMENT objects, matching by id, so payments that
          // share an id become selected together. These changes remain even if the dialog is
          // dismissed without confirming.
          localPAYMENT.selected = localClickedPAYMENT.id.equals(localPAYMENT.id);
          k += 1;
        }
        localPaymentAdapter.notifyDataSetChanged();
      }
    });
    localListView.setAdapter(localPaymentAdapter);
    localView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View paramAnonymousView)
      {
        localDialog.dismiss();
      }
    });
    // The first selected payment is reported. If none is selected, the dialog just closes. A null
    // listener is allowed here.
    localView.findViewById(R.id.dialog_payment_confirm).setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View paramAnonymousView)
      {
        localDialog.dismiss();
        PAYMENT[] arrayOfPAYMENT = localPaymentAdapter.getPayments();
        int j = arrayOfPAYMENT.length;
        int i = 0;
        while (i < j)
        {
          PAYMENT localPAYMENT = arrayOfPAYMENT[i];
          if (localPAYMENT.selected)
          {
            if (paramPaymentSelectListener != null) {
              paramPaymentSelectListener.onPaymentSelected(localPAYMENT);
            }
            return;
          }
          i += 1;
        }
      }
    });
    localDialog.setContentView(localView);
    localDialog.setCanceledOnTouchOutside(true);
    animateDialogBottom(localDialog);
    // Called after animateDialogBottom, so this background replaces the one set there.
    localDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg_share);
    localDialog.show();
  }
  
  public static void showShareDialog(Context paramContext, SHARE paramSHARE)
  {
    Intent localIntent = new Intent(paramContext, ShareActivity.class);
    localIntent.putExtra("share", paramSHARE);
    paramContext.startActivity(localIntent);
  }
  
  /**
   * Width -1 is MATCH_PARENT and gravity 80 is Gravity.BOTTOM, which pins a full-width dialog to
   * the bottom edge.
   */
  private static void animateDialogBottom(Dialog paramDialog)
  {
    WindowManager.LayoutParams localLayoutParams = paramDialog.getWindow().getAttributes();
    localLayoutParams.width = -1;
    Window localWindow = paramDialog.getWindow();
    localWindow.setAttributes(localLayoutParams);
    localWindow.setGravity(80);
    localWindow.setWindowAnimations(R.style.animDialogBottom);
    localWindow.setBackgroundDrawableResource(R.drawable.dialog_bg_bottom);
  }
  
  public static abstract interface ItemSelectListener
  {
    public abstract void onItemSelected(int paramInt);
  }
  
  public static abstract interface OkCancelListener
  {
    public abstract void onCancel();
    
    public abstract void onOk();
  }
  
  public static abstract interface PaymentSelectListener
  {
    public abstract void onPaymentSelected(PAYMENT paramPAYMENT);
  }
}
