package com.zalmetra.mobileshop.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil
{
  private static final int ANIMATION_LENGTH = 300;
  
  public static Animation animatePopupTopIn()
  {
    // X stays fixed while Y moves from minus one own height to 0, so the view slides down into
    // place from directly above itself.
    Animation localAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
    localAnimation.setDuration(ANIMATION_LENGTH);
    return localAnimation;
  }
  
  public static Animation animatePopupTopOut()
  {
    // Reverse of animatePopupTopIn: the view slides up by its own height.
    Animation localAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
    localAnimation.setDuration(ANIMATION_LENGTH);
    return localAnimation;
  }
  
  public static Animation createAlphaInAnimation()
  {
    Animation localAnimation = new AlphaAnimation(0.0F, 1.0F);
    localAnimation.setDuration(ANIMATION_LENGTH);
    return localAnimation;
  }
  
  public static Animation createAlphaOutAnimation()
  {
    Animation localAnimation = new AlphaAnimation(1.0F, 0.0F);
    localAnimation.setDuration(ANIMATION_LENGTH);
    return localAnimation;
  }
  
  /**
   * Duration is in milliseconds. The view is set to GONE at the end because without fillAfter
   * it would otherwise snap back to full opacity.
   */
  public static void alphaOut(final View paramView, int paramInt)
  {
    AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
    localAlphaAnimation.setDuration(paramInt);
    localAlphaAnimation.setAnimationListener(new Animation.AnimationListener()
    {
      public final void onAnimationEnd(Animation paramAnonymousAnimation)
      {
        paramView.setVisibility(View.GONE);
      }
      
      public final void onAnimationRepeat(Animation paramAnonymousAnimation) {}
      
      public final void onAnimationStart(Animation paramAnonymousAnimation) {}
    });
    paramView.startAnimation(localAlphaAnimation);
  }
  
  public static void alphaInt(View paramView, int paramInt)
  {
    // The view is made VISIBLE first, since a GONE view would not draw the fade.
    paramView.setVisibility(View.VISIBLE);
    AlphaAnimation localAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
    localAlphaAnimation.setDuration(paramInt);
    paramView.startAnimation(localAlphaAnimation);
  }
  
  public static void translateRightOut(final View paramView, int paramInt)
  {
    // Moves from its own position right by one parent width, with Y fixed at 0 px. For example,
    // with a 1080 px parent the view ends 1080 px to the right.
    TranslateAnimation localTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F);
    localTranslateAnimation.setDuration(paramInt);
    localTranslateAnimation.setAnimationListener(new Animation.AnimationListener()
    {
      public final void onAnimationEnd(Animation paramAnonymousAnimation)
      {
        paramView.setVisibility(View.GONE);
      }
      
      public final void onAnimationRepeat(Animation paramAnonymousAnimation) {}
      
      public final void onAnimationStart(Animation paramAnonymousAnimation) {}
    });
    paramView.startAnimation(localTranslateAnimation);
  }
  
  public static void translateRightIn(View paramView, int paramInt)
  {
    paramView.setVisibility(View.VISIBLE);
    // Starts one parent width to the right and ends at its own position, the reverse of
    // translateRightOut.
    TranslateAnimation localTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F);
    localTranslateAnimation.setDuration(paramInt);
    paramView.startAnimation(localTranslateAnimation);
  }
  
  /**
   * Pivots on the view centre (0.5 of its own size). A true argument keeps the -180 degree end
   * state; false lets it snap back to 0.
   */
  public static Animation createRotateUpAnimation(boolean paramBoolean)
  {
    Animation localAnimation = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    localAnimation.setDuration(ANIMATION_LENGTH);
    localAnimation.setFillAfter(paramBoolean);
    return localAnimation;
  }
  
  public static Animation createRotateDownAnimation(boolean paramBoolean)
  {
    // Exact reverse of createRotateUpAnimation, returning from -180 to 0 degrees.
    Animation localAnimation = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    localAnimation.setDuration(ANIMATION_LENGTH);
    localAnimation.setFillAfter(paramBoolean);
    return localAnimation;
  }
}
