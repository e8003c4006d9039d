/*
 * Holds resize options with their defaults: a mode from the RESIZE_MODE_ constants, a target width
 * and height, a percentage, and a single-side size whose side is chosen by the ONE_SIDE_
 * constants. It also holds flags for keeping the aspect ratio, swapping width and height,
 * cropping, filling and leaving smaller images alone.
 */
package com.zaltazo.photoresizer.conversionsettings;

public class ResizeSettings
{
   public static final int RESIZE_MODE_PERCENTAGE  = 0;
   public static final int RESIZE_MODE_PIXELS      = 1;
   public static final int RESIZE_MODE_ONE_SIDE    = 2;

   /**
    * These side values start at 1, not 0, and are the values stored in mPredefinedSide.
    */
   public static final int ONE_SIDE_WIDTH          = 1;
   public static final int ONE_SIDE_HEIGHT         = 2;
   public static final int ONE_SIDE_LONG_SIDE      = 3;
   public static final int ONE_SIDE_SHORT_SIDE     = 4;

   public boolean          mDoResize               = true;
   public int              mResizeMode             = RESIZE_MODE_PIXELS;
   public int              mPredefinedSize         = 5;
   public int              mWidth                  = 800;
   public int              mHeight                 = 600;
   public boolean          mPreserveAspectRatio    = true;
   public boolean          mSwitchWidthAndHeight   = false;
   public boolean          mUseCropping            = false;
   public boolean          mUseFilling             = false;
   public boolean          mDoNotResizeIfImageIsSmaller = true;
   public int              mResizePercentage       = 50;
   public int              mPredefinedSide         = ONE_SIDE_WIDTH;
   public int              mOneSideSize            = 800;
   /**
    * Has no initializer, so it starts false.
    */
   public boolean          mCopyNotResizedImages;

}
