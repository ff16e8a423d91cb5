/*
 * Builds and launches navigation intents: the login and register screen, the customer service web
 * page, a chat screen, and MainActivity with tab, category, order or bonus actions. The login and
 * register helpers use startActivityForResult with REQUEST_LOGIN when the context is an Activity,
 * and plain startActivity otherwise. Each MainActivity helper adds FLAG_ACTIVITY_CLEAR_TOP and
 * goes through startActivity(Context, Intent), which catches ActivityNotFoundException. The chat
 * and login launches call the context directly, so that exception is not caught for them.
 */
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

public class ActivityUtils
{
  public static final int REQUEST_COMMENT = 102;
  /**
   * Every login and register launch here passes this request code, so the caller's
   * onActivityResult can match the returned result to it.
   */
  public static final int REQUEST_LOGIN = 101;
  
  /**
   * If no activity can handle the intent, this prints the stack trace and returns instead of
   * crashing. Exceptions other than ActivityNotFoundException still reach the caller.
   */
  public static void startActivity(Context context, Intent intent)
  {
    try
    {
      context.startActivity(intent);
      return;
    }
    catch (ActivityNotFoundException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Uses request code REQUEST_LOGIN. A result comes back only when the context is an Activity; any
   * other context gets a plain start with no result.
   */
  public static void startLoginActivity(Context context)
  {
    Intent intent = new Intent(context, LoginRegisterActivity.class);
    // A login_tab of 1 opens the login side, while startRegisterActivity sends 0 to the same
    // screen.
    intent.putExtra("login_tab", 1);
    if ((context instanceof Activity))
    {
      ((Activity)context).startActivityForResult(intent, REQUEST_LOGIN);
      return;
    }
    context.startActivity(intent);
  }
  
  /**
   * Works like the one-argument form, and also passes trackLoc as track_loc unless it is null or
   * empty.
   */
  public static void startLoginActivity(Context context, String trackLoc)
  {
    Intent intent = new Intent(context, LoginRegisterActivity.class);
    intent.putExtra("login_tab", 1);
    if (!TextUtils.isEmpty(trackLoc)) {
      intent.putExtra("track_loc", trackLoc);
    }
    if ((context instanceof Activity))
    {
      ((Activity)context).startActivityForResult(intent, REQUEST_LOGIN);
      return;
    }
    context.startActivity(intent);
  }
  
  /**
   * This opens the same LoginRegisterActivity with login_tab 0 and still uses REQUEST_LOGIN, so a
   * result after registering comes back under the login request code.
   */
  public static void startRegisterActivity(Context context)
  {
    Intent intent = new Intent(context, LoginRegisterActivity.class);
    intent.putExtra("login_tab", 0);
    if ((context instanceof Activity))
    {
      ((Activity)context).startActivityForResult(intent, REQUEST_LOGIN);
      return;
    }
    context.startActivity(intent);
  }
  
  public static void startCustomService(Context context)
  {
    // The target address is read from AppConfig on every call.
    ShoppingWebActivity.start(context, AppConfig.getCustomerServiceUrl());
  }
  
  public static void openMechat(Context context)
  {
    // Delegates with a null map, which the two-argument form replaces with an empty one.
    openMechat(context, null);
  }
  
  /**
   * Uses the session user id when logged in and the guest id otherwise, passes that id and the map
   * to a new h, then starts the Intent returned by its a(). A non-null map from the caller is
   * changed in place.
   */
  public static void openMechat(Context context, HashMap<String, String> userInfo)
  {
    String userId;
    if (UserSession.isLogin()) {
      userId = UserSession.getInstance().getUserId();
    } else {
      userId = UserSession.getInstance().getGuestId();
    }
    h chatIntentBuilder = new h(context);
    chatIntentBuilder.a(userId);
    if (userInfo == null) {
      userInfo = new HashMap<String, String>();
    }
    USER_INFO currentUser;
    // Profile fields are added only for a logged-in user, so a guest adds no profile fields.
    if (UserSession.isLogin())
    {
      currentUser = USER_INFO.getCurrent();
      userInfo.put("name", currentUser.name);
      userInfo.put("avatar", currentUser.avatar);
      userInfo.put("gender", currentUser.gender);
      userInfo.put("tel", currentUser.tel);
      // The id entry repeats the chosen user id, which here is always the logged-in session's id.
      userInfo.put("id", userId);
    }
    chatIntentBuilder.a(userInfo);
    context.startActivity(chatIntentBuilder.a());
  }
  
  /**
   * The intent carries the action main.action.SWITCH_TAB and the tab index under tab_index.
   */
  public static void openMainTab(Context context, int tabIndex)
  {
    Intent intent = new Intent("main.action.SWITCH_TAB");
    // An existing MainActivity is brought forward with the screens above it cleared instead of
    // being stacked again.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.setClass(context, MainActivity.class);
    intent.putExtra("tab_index", tabIndex);
    startActivity(context, intent);
  }
  
  /**
   * Reuses the caller's intent, so extras already on it are kept, but its action and target class
   * are overwritten. A null intent does nothing.
   */
  public static void openMainTab(Intent intent, Context context, int tabIndex)
  {
    if (intent != null)
    {
      intent.setAction("main.action.SWITCH_TAB");
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.setClass(context, MainActivity.class);
      intent.putExtra("tab_index", tabIndex);
      startActivity(context, intent);
    }
  }
  
  /**
   * Always asks for tab index 1 and adds the brand value as cate_brand.
   */
  public static void openMainTabToCate(Context context, int cateBrand)
  {
    Intent intent = new Intent("main.action.SWITCH_TAB");
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.setClass(context, MainActivity.class);
    intent.putExtra("cate_brand", cateBrand);
    intent.putExtra("tab_index", 1);
    startActivity(context, intent);
  }
  
  /**
   * This is the reusing variant of openMainTabToCate. A null intent does nothing.
   */
  public static void openMainTabToCate(Intent intent, Context context, int cateBrand)
  {
    if (intent != null)
    {
      intent.setAction("main.action.SWITCH_TAB");
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.setClass(context, MainActivity.class);
      intent.putExtra("cate_brand", cateBrand);
      intent.putExtra("tab_index", 1);
      startActivity(context, intent);
    }
  }
  
  /**
   * Uses its own action, main.action.open_order, with the order type under order_type.
   */
  public static void openOrderFromMain(Context context, int orderType)
  {
    Intent intent = new Intent("main.action.open_order");
    intent.setClass(context, MainActivity.class);
    intent.putExtra("order_type", orderType);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(context, intent);
  }
  
  /**
   * BONUS goes in as an extra, so it must be Serializable or Parcelable for putExtra to accept it.
   */
  public static void openProfileWithBonus(Context context, BONUS bonus)
  {
    Intent intent = new Intent("main.action.LOGIN_WITH_BONUS");
    intent.setClass(context, MainActivity.class);
    intent.putExtra("bonus", bonus);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(context, intent);
  }
}
