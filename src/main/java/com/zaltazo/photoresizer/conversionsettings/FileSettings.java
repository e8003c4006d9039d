/*
 * Holds a conversion's output options: target format, quality, a metadata flag and the output
 * location. getCompressFormat turns the format choice into a Bitmap.CompressFormat, resolving
 * FORMAT_ORIGINAL from the input file's extension. getMimeType, getExtension and
 * getExtensionWithoutDot then map that CompressFormat to its MIME type and file extension, and
 * JPEG is the fallback in every one of these mappings.
 */
package com.zaltazo.photoresizer.conversionsettings;

import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;

import com.zaltazo.photoresizer.classes.CommonFunctions;

import java.util.Locale;

public class FileSettings
{
   public static final int FORMAT_ORIGINAL = 0;
   public static final int FORMAT_JPG      = 1;
   public static final int FORMAT_PNG      = 2;
   public static final int FORMAT_WEBP     = 3;

   /**
    * One of the FORMAT_ constants; starts as FORMAT_ORIGINAL.
    */
   public int              mOutputFormat;
   private String          mOutputPath       = null;
   private String          mOutputUriString  = null;
   /**
    * Starts at 80.
    */
   public int              mImageQuality;
   public boolean          mPreserveMetadata = false;

   public FileSettings()
   {
      mOutputFormat = FORMAT_ORIGINAL;
      mImageQuality = 80;
   }

   public CompressFormat getCompressFormat(Uri aInputUri)
   {
      CompressFormat wCompressFormat;
      int wUsedFormat = mOutputFormat;
      if (mOutputFormat == FORMAT_ORIGINAL)
      {
         // For example, a path ending in ".PNG" yields "png" after lower-casing, which gives
         // FORMAT_PNG and then CompressFormat.PNG.
         wUsedFormat = getFormatFromPath(aInputUri.getPath());
      }
      switch (wUsedFormat)
      {
       case FORMAT_JPG:
          wCompressFormat = CompressFormat.JPEG;
          break;
       case FORMAT_PNG:
          wCompressFormat = CompressFormat.PNG;
          break;
       case FORMAT_WEBP:
          wCompressFormat = CompressFormat.WEBP;
          break;
       // Format values outside the listed constants fall back to JPEG.
       default:
          wCompressFormat = CompressFormat.JPEG;
      }
      return wCompressFormat;
   }

   private int getFormatFromPath(String aPath)
   {
      String wExt = CommonFunctions.getExtension(aPath);
      // A missing extension, or one not listed below, is treated as JPEG.
      if (wExt == null)
      {
         return FORMAT_JPG;
      }
      wExt = wExt.toLowerCase(Locale.US);
      if (wExt.equals("jpg") || wExt.equals("jpeg"))
      {
         return FORMAT_JPG;
      }
      if (wExt.equals("png"))
      {
         return FORMAT_PNG;
      }
      if (wExt.equals("webp"))
      {
         return FORMAT_WEBP;
      }
      return FORMAT_JPG;
   }

   public String getMimeType(CompressFormat aCompressFormat)
   {
      if (aCompressFormat == CompressFormat.JPEG)
      {
         return "image/jpeg";
      }
      if (aCompressFormat == CompressFormat.PNG)
      {
         return "image/png";
      }
      if (aCompressFormat == CompressFormat.WEBP)
      {
         return "image/webp";
      }
      return "image/jpeg";
   }

   public String getExtension(CompressFormat aCompressFormat)
   {
      if (aCompressFormat == CompressFormat.JPEG)
      {
         return ".jpg";
      }
      if (aCompressFormat == CompressFormat.PNG)
      {
         return ".png";
      }
      if (aCompressFormat == CompressFormat.WEBP)
      {
         return ".webp";
      }
      return ".jpg";
   }

   public String getExtensionWithoutDot(CompressFormat aCompressFormat)
   {
      String wRet = getExtension(aCompressFormat);
      // For example, JPEG gives ".jpg" and so "jpg".
      if (wRet.startsWith("."))
      {
         wRet = wRet.substring(1);
      }
      return wRet;
   }

   public void setOutputPath(String aPath)
   {
      mOutputPath = aPath;
   }

   public Uri getOutputUri()
   {
      // Returns null until setOutputUriString stores a value.
      if (mOutputUriString == null)
      {
         return null;
      }
      return Uri.parse(mOutputUriString);
   }

   public String getOutputUriString()
   {
      return mOutputUriString;
   }

   public void setOutputUriString(String aOutputUriString)
   {
      this.mOutputUriString = aOutputUriString;
   }
}
