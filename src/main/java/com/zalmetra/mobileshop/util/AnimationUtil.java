/*
 * Makes view animations. The factory methods return animations that all run for the shared 300 ms:
 * a popup sliding in or out from above, a fade in or out, and a half-turn rotation. alphaIn,
 * alphaOut, translateRightIn and translateRightOut take their own duration and start the animation
 * on the given view. The Out variants hide the view with GONE from an end listener, and the In
 * variants make it VISIBLE before starting.
 */
package com.zalmetra.mobileshop.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil
{
  /**
   * Length in milliseconds used by every factory method. The methods that take a View use their
   * duration argument instead.
   */
  private static final int ANIMATION_LENGTH = 300;
  
  public static Animation animatePopupTopIn()
  {
    // Y moves from minus one times the view's own height to 0, so the view starts just above its
    // place and slides down into it. For example, a 200 px view starts 200 px up. X stays fixed.
    Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
    animation.setDuration(ANIMATION_LENGTH);
    return animation;
  }
  
  public static Animation animatePopupTopOut()
  {
    // This is the reverse of animatePopupTopIn. The view ends one full height above its place.
    // Without fillAfter it returns to that place once the animation ends.
    Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
    animation.setDuration(ANIMATION_LENGTH);
    return animation;
  }
  
  public static Animation createAlphaInAnimation()
  {
    Animation animation = new AlphaAnimation(0.0F, 1.0F);
    animation.setDuration(ANIMATION_LENGTH);
    return animation;
  }
  
  public static Animation createAlphaOutAnimation()
  {
    Animation animation = new AlphaAnimation(1.0F, 0.0F);
    animation.setDuration(ANIMATION_LENGTH);
    return animation;
  }
  
  /**
   * Duration is in milliseconds. The view is set to GONE at the end because without fillAfter
   * it would otherwise snap back to full opacity.
   */
  public static void alphaOut(final View view, int duration)
  {
    AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
    fadeOut.setDuration(duration);
    fadeOut.setAnimationListener(new Animation.AnimationListener()
    {
      public final void onAnimationEnd(Animation animation)
      {
        view.setVisibility(View.GONE);
      }
      
      public final void onAnimationRepeat(Animation animation) {}
      
      public final void onAnimationStart(Animation animation) {}
    });
    view.startAnimation(fadeOut);
  }
  
  public static void alphaIn(View view, int duration)
  {
    // The view is made VISIBLE first, since a GONE view would not draw the fade.
    view.setVisibility(View.VISIBLE);
    AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
    fadeIn.setDuration(duration);
    view.startAnimation(fadeIn);
  }
  
  /**
   * X moves from 0 to 1.0 of the parent's width, so the view leaves past the right edge. As in
   * alphaOut, GONE at the end stops it from reappearing at its start position.
   */
  public static void translateRightOut(final View view, int duration)
  {
    TranslateAnimation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F);
    slideOut.setDuration(duration);
    slideOut.setAnimationListener(new Animation.AnimationListener()
    {
      public final void onAnimationEnd(Animation animation)
      {
        view.setVisibility(View.GONE);
      }
      
      public final void onAnimationRepeat(Animation animation) {}
      
      public final void onAnimationStart(Animation animation) {}
    });
    view.startAnimation(slideOut);
  }
  
  /**
   * This is the reverse of translateRightOut. The view starts one parent width to the right and
   * ends in its place. It is made VISIBLE first for the same reason as in alphaIn.
   */
  public static void translateRightIn(View view, int duration)
  {
    view.setVisibility(View.VISIBLE);
    TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F);
    slideIn.setDuration(duration);
    view.startAnimation(slideIn);
  }
  
  public static Animation createRotateUpAnimation(boolean fillAfter)
  {
    // Turns from 0 to -180 degrees, a counterclockwise half turn, around the view's center at 0.5
    // and 0.5 of its size. A fillAfter of true keeps the view turned after the end, and false lets
    // it snap back.
    Animation animation = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    animation.setDuration(ANIMATION_LENGTH);
    animation.setFillAfter(fillAfter);
    return animation;
  }
  
  public static Animation createRotateDownAnimation(boolean fillAfter)
  {
    // Turns from -180 back to 0, which undoes createRotateUpAnimation. Pass the same fillAfter so
    // the two match.
    Animation animation = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    animation.setDuration(ANIMATION_LENGTH);
    animation.setFillAfter(fillAfter);
    return animation;
  }
}
