/*
 * Holds rename options: whether to rename, the name pattern, and the counter's start value and
 * step.
 */
package com.zaltazo.photoresizer.conversionsettings;

public class RenameSettings
{
   public boolean mDoRename       = false;
   public String  mRenamePattern  = "{#date#}_{#time#}";
   public int     mCounterStart   = 1;
   public int     mCounterInterval   = 1;

   public RenameSettings()
   {

   }

}
