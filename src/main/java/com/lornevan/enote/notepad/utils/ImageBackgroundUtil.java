/*
 * Decodes the paper_01 drawable from GDef.getResources(), makes it mutable if needed, draws the
 * given icon centred on it, and returns the combined bitmap.
 */
package com.lornevan.enote.notepad.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;

public class ImageBackgroundUtil {
	public static Bitmap addbackground4onlyicon(Resources res, Bitmap icon) {
		Bitmap template = BitmapFactory.decodeResource(GDef.getResources(), R.drawable.paper_01);
		// A Canvas can draw only into a mutable bitmap, and a decoded resource may be immutable,
		// so drawing happens on an ARGB_8888 copy.
		if (!template.isMutable()) {
			template = template.copy(Bitmap.Config.ARGB_8888, true);
		}
		Paint paint = new Paint();
		Canvas canvas = new Canvas(template);
		int templateWidth = template.getWidth();// 获取背景宽度
		int templateHeight = template.getHeight();// 获取背景高度
		int iconWidth = icon.getWidth();
		int iconHeight = icon.getHeight();
		// The offsets are integer halves of the size difference. For example, an 800x600
		// background with a 200x100 icon places the icon's top-left corner at (300, 250). An icon
		// larger than the background gets negative offsets and is clipped.
		canvas.drawBitmap(icon, (templateWidth - iconWidth) / 2, (templateHeight - iconHeight) / 2, paint);// 将图标画到中心位置
		canvas.save();
		canvas.restore();
		return template;
	}
}
