package com.zalmetra.mobileshop.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alimama.mobile.csdk.umupdate.h;
import com.zalmetra.mobileshop.AppConfig;
import com.zalmetra.mobileshop.activity.LoginRegisterActivity;
import com.zalmetra.mobileshop.activity.MainActivity;
import com.zalmetra.mobileshop.activity.ShoppingWebActivity;
import com.zalmetra.mobileshop.protocol.entity.BONUS;
import com.zalmetra.mobileshop.protocol.entity.USER_INFO;
import com.zalmetra.mobileshop.protocol.entity.UserSession;

import java.util.HashMap;

/**
 * Static helpers that start screens, most of them routed through MainActivity with an action
 * string and extras.
 */
public class ActivityUtils
{
  public static final int REQUEST_COMMENT = 102;
  public static final int REQUEST_LOGIN = 101;
  
  /**
   * Only ActivityNotFoundException is caught and printed, so a missing target is a silent no-op.
   * Any other exception from startActivity still reaches the caller.
   */
  public static void startActivity(Context paramContext, Intent paramIntent)
  {
    try
    {
      paramContext.startActivity(paramIntent);
      return;
    }
    catch (ActivityNotFoundException localActivityNotFoundException)
    {
      localActivityNotFoundException.printStackTrace();
    }
  }
  
  /**
   * Uses request code 101, the same as REQUEST_LOGIN. A result comes back only when the context is
   * an Activity; any other context gets a plain start with no result.
   */
  public static void startLoginActivity(Context paramContext)
  {
    Intent localIntent = new Intent(paramContext, LoginRegisterActivity.class);
    // Register passes 0 for this extra and both login overloads pass 1, so the tab value is the
    // only difference.
    localIntent.putExtra("login_tab", 1);
    if ((paramContext instanceof Activity))
    {
      ((Activity)paramContext).startActivityForResult(localIntent, 101);
      return;
    }
    paramContext.startActivity(localIntent);
  }
  
  public static void startLoginActivity(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent(paramContext, LoginRegisterActivity.class);
    localIntent.putExtra("login_tab", 1);
    // A null or empty value leaves "track_loc" out of the intent altogether rather than sending an
    // empty string.
    if (!TextUtils.isEmpty(paramString)) {
      localIntent.putExtra("track_loc", paramString);
    }
    if ((paramContext instanceof Activity))
    {
      ((Activity)paramContext).startActivityForResult(localIntent, 101);
      return;
    }
    paramContext.startActivity(localIntent);
  }
  
  public static void startRegisterActivity(Context paramContext)
  {
    Intent localIntent = new Intent(paramContext, LoginRegisterActivity.class);
    localIntent.putExtra("login_tab", 0);
    if ((paramContext instanceof Activity))
    {
      ((Activity)paramContext).startActivityForResult(localIntent, 101);
      return;
    }
    paramContext.startActivity(localIntent);
  }
  
  public static void startCustomService(Context paramContext)
  {
    ShoppingWebActivity.start(paramContext, AppConfig.getCustomerServiceUrl());
  }
  
  public static void openMechat(Context paramContext)
  {
    openMechat(paramContext, null);
  }
  
  /**
   * Logged-in users are identified by user id and everyone else by guest id.
   */
  public static void openMechat(Context paramContext, HashMap<String, String> paramHashMap)
  {
    String str;
    if (UserSession.isLogin()) {
      str = UserSession.getInstance().getUserId();
    } else {
      str = UserSession.getInstance().getGuestId();
    }
    h localh = new h(paramContext);
    localh.a(str);
    if (paramHashMap == null) {
      paramHashMap = new HashMap<String, String>();
    }
    USER_INFO localUSER_INFO;
    // Profile fields are added only for a logged-in user, so a guest adds no profile fields.
    if (UserSession.isLogin())
    {
      localUSER_INFO = USER_INFO.getCurrent();
      paramHashMap.put("name", localUSER_INFO.name);
      paramHashMap.put("avatar", localUSER_INFO.avatar);
      paramHashMap.put("gender", localUSER_INFO.gender);
      paramHashMap.put("tel", localUSER_INFO.tel);
      paramHashMap.put("id", str);
    }
    localh.a(paramHashMap);
    paramContext.startActivity(localh.a());
  }
  
  public static void openMainTab(Context paramContext, int paramInt)
  {
    Intent localIntent = new Intent("main.action.SWITCH_TAB");
    // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing MainActivity is brought forward
    // with the screens above it cleared instead of being stacked again.
    localIntent.addFlags(67108864);
    localIntent.setClass(paramContext, MainActivity.class);
    localIntent.putExtra("tab_index", paramInt);
    startActivity(paramContext, localIntent);
  }
  
  /**
   * A null intent does nothing. Otherwise the caller's intent is changed in place, overwriting its
   * action, class and "tab_index".
   */
  public static void openMainTab(Intent paramIntent, Context paramContext, int paramInt)
  {
    if (paramIntent != null)
    {
      paramIntent.setAction("main.action.SWITCH_TAB");
      paramIntent.addFlags(67108864);
      paramIntent.setClass(paramContext, MainActivity.class);
      paramIntent.putExtra("tab_index", paramInt);
      startActivity(paramContext, paramIntent);
    }
  }
  
  /**
   * The tab is always 1. The argument travels only as "cate_brand".
   */
  public static void openMainTabToCate(Context paramContext, int paramInt)
  {
    Intent localIntent = new Intent("main.action.SWITCH_TAB");
    localIntent.addFlags(67108864);
    localIntent.setClass(paramContext, MainActivity.class);
    localIntent.putExtra("cate_brand", paramInt);
    localIntent.putExtra("tab_index", 1);
    startActivity(paramContext, localIntent);
  }
  
  public static void openMainTabToCate(Intent paramIntent, Context paramContext, int paramInt)
  {
    if (paramIntent != null)
    {
      paramIntent.setAction("main.action.SWITCH_TAB");
      paramIntent.addFlags(67108864);
      paramIntent.setClass(paramContext, MainActivity.class);
      paramIntent.putExtra("cate_brand", paramInt);
      paramIntent.putExtra("tab_index", 1);
      startActivity(paramContext, paramIntent);
    }
  }
  
  public static void openOrderFromMain(Context paramContext, int paramInt)
  {
    Intent localIntent = new Intent("main.action.open_order");
    localIntent.setClass(paramContext, MainActivity.class);
    localIntent.putExtra("order_type", paramInt);
    localIntent.addFlags(67108864);
    startActivity(paramContext, localIntent);
  }
  
  public static void openProfileWithBonus(Context paramContext, BONUS paramBONUS)
  {
    Intent localIntent = new Intent("main.action.LOGIN_WITH_BONUS");
    localIntent.setClass(paramContext, MainActivity.class);
    // This putExtra call compiles only if BONUS is Serializable or Parcelable.
    localIntent.putExtra("bonus", paramBONUS);
    localIntent.addFlags(67108864);
    startActivity(paramContext, localIntent);
  }
}
