/*
 * Turns drawable resources into square ARGB_8888 bitmap drawables for use as icons. SVG resources
 * are parsed with AndroidSVG and rendered to size by size pixels, where size is in dp and is
 * converted by getIconSize unless the caller says it is already in pixels. getPngIcon draws any
 * drawable the same way at the 24 dp default. getSvgIcon then recolours the result: either as a
 * draw-time colour filter with a separate alpha, or, with tint, by baking the colour into a new
 * bitmap. getSvgImage keeps the SVG's own colours.
 */
package com.zaltazo.photoresizer.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

public class SvgIconManager 
{
	Integer mDensityBucket = null;
	
	/**
	 * Draws the drawable at the default size and applies an opaque white SRC_ATOP filter, so every
	 * visible pixel turns white while transparency is kept.
	 */
	public static Drawable getPngIcon(Context context, int iconId) 
	{
		int iconSize;
		iconSize = getIconSize(context, -1);
		Drawable icon = context.getResources().getDrawable(iconId);
		
		Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		
		// DENSITY_NONE keeps the bitmap from being rescaled for screen density when drawn, since
		// its size is already in pixels.
		bitmap.setDensity(Bitmap.DENSITY_NONE);
		Canvas canvas = new Canvas(bitmap);
		canvas.setDrawFilter(null);
		icon.setBounds(0, 0, iconSize, iconSize);
		
		
		icon.draw(canvas);
		
		BitmapDrawable res = new BitmapDrawable(bitmap);
		
		int alpha = Color.alpha(0xFFFFFFFF);
		int rgb = 0xFFFFFF;
		res.setColorFilter(Color.argb(255, Color.red(rgb), Color.green(rgb), Color.blue(rgb)), PorterDuff.Mode.SRC_ATOP);
		res.setAlpha(alpha);
		
		return res;
	}
        
        /**
         * Returns a white bitmap drawable.
         */
	public static BitmapDrawable getSvgIcon(Context context, int iconId)
	{
		return getSvgIcon(context, iconId, null);
	}
        
	public static BitmapDrawable getSvgIcon(Context context, int iconId, Integer color)
	{
		return getSvgIcon(context, iconId, color, -1);
	}
        
	public static BitmapDrawable getSvgIcon(Context context, int iconId, Integer color, int size)
	{
		return getSvgIcon(context, iconId, color, size, false); 
	}
	
	public static BitmapDrawable getSvgIcon(Context context, int iconId, Integer color, int size, boolean dimensAre_px)
	{
		return getSvgIcon(context, iconId, color, size, dimensAre_px, false);
	}
        
	/**
	 * A null color means opaque white. With dimensAre_px true, size is used as pixels and must be
	 * positive, since -1 is only turned into 24 dp on the dp path.
	 */
	public static BitmapDrawable getSvgIcon(Context context, int iconId, Integer color, int size, boolean dimensAre_px, boolean tint)
	{
		if (color == null)
			color = 0xFFFFFFFF;
		SVG svg = null;
		BitmapDrawable res = null;
		if (!dimensAre_px)
		{
			size = getIconSize(context, size);
		}
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.setDensity(Bitmap.DENSITY_NONE);
		
		Canvas canvas = new Canvas(bitmap);
		
		canvas.setDrawFilter(null);
		try
		{
			// On a parse error svg stays null and the icon is left empty.
			svg = SVG.getFromResource(context, iconId);
		} 
		catch (SVGParseException e)
		{
			e.printStackTrace();
		}
                
                if (svg != null) {
                    svg.setDocumentHeight(size);
                    svg.setDocumentWidth(size);
                }
		
		// If parsing or rendering fails the bitmap stays fully transparent, and the recolouring
		// below still runs on it.
		if (svg != null && svg.getDocumentWidth() != -1)
		{
			try
			{
				svg.renderToCanvas(canvas);
			}
			catch(Exception e) { }
		}
		
		// SRC_IN replaces each pixel's colour with color, alpha included, scaled by the pixel's
		// coverage; e.g. 0x80FF0000 gives red at half the original opacity, fixed into the new
		// bitmap.
		if (tint)
		{
			Paint filterPaint = new Paint();
			filterPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		
			Bitmap dest = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas destinationCanvas = new Canvas(dest);
			
			destinationCanvas.drawBitmap(bitmap, 0f, 0f, filterPaint);
			res = new BitmapDrawable(dest);
		}
		else
		{
			// Splits color into an opaque RGB filter and a drawable alpha; e.g. 0x80FF0000 gives
			// alpha 128 and filter 0xFFFF0000, so the icon draws red at half opacity.
			int alpha = Color.alpha(color);
			int rgb = (0x00FFFFFF & color) | 0xFF000000;
			res = new BitmapDrawable(bitmap);
			res.setColorFilter(Color.argb(255, Color.red(rgb), Color.green(rgb), Color.blue(rgb)), PorterDuff.Mode.SRC_ATOP);
			res.setAlpha(alpha);
		}
		return res; 
	}
	
	/**
	 * -1 means the 24 dp default. The dp value is multiplied by the display density and truncated;
	 * e.g. 24 dp at density 2.75 gives 66 px, and 20 dp at 1.5 gives 30 px.
	 */
	public static int getIconSize(Context context, int size)
	{
		if (size == -1)
			size = 24;
		float dpiDensity = context.getResources().getDisplayMetrics().density;
		return (int)(size * dpiDensity);
	}
	
	/**
	 * Same sizing and rendering as getSvgIcon but with no colour filter, so the SVG's own colours
	 * show.
	 */
	public static BitmapDrawable getSvgImage(Context context, int iconId, int size, boolean dimensAre_px)
	{
		SVG svg = null;
		if (!dimensAre_px)
		{
			size = getIconSize(context, size);
		}
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.setDensity(Bitmap.DENSITY_NONE);
		
		Canvas canvas = new Canvas(bitmap);
		
		canvas.setDrawFilter(null);
		try
		{
			svg = SVG.getFromResource(context, iconId);
		} 
		catch (SVGParseException e)
		{
			e.printStackTrace();
		}
                
                if (svg != null) {
                    svg.setDocumentHeight(size);
                    svg.setDocumentWidth(size);
                }
		
		if (svg != null && svg.getDocumentWidth() != -1)
		{
			try
			{
				svg.renderToCanvas(canvas);
			}
			catch(Exception e) { }
		}
		
		return new BitmapDrawable(bitmap);
	}
}
