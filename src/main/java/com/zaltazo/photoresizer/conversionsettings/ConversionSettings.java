/*
 * Groups one named preset's file, resize and rename options with a load-on-start flag and an id;
 * getDefaultSettings returns a fresh instance holding each field's initial value.
 */
package com.zaltazo.photoresizer.conversionsettings;

public class ConversionSettings
{
   public boolean            mLoadOnStart             = false;
   public FileSettings       mFileSettings            = new FileSettings();
   public ResizeSettings     mResizeSettings          = new ResizeSettings();
   public RenameSettings     mRenameSettings          = new RenameSettings();

   public String             mName;

   public int                mId;

   public ConversionSettings getDefaultSettings()
   {
      return new ConversionSettings();
   }
}
