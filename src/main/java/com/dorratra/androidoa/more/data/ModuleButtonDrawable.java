/*
 * Holds the four drawables one module button needs: an icon and a background, each in a normal and
 * a selected form. Plain getters and setters hold whatever a caller supplies. The setDefault
 * methods load a drawable from the resources of the given Context only into a slot that is still
 * null. Callers therefore set any supplied drawables first and apply defaults afterwards, so a
 * supplied drawable is never replaced.
 */
package com.dorratra.androidoa.more.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ModuleButtonDrawable
 {

	Drawable normalIcon;
	Drawable selectedIcon;
	
	Drawable normalBackground;
	Drawable selectedBackground;

	public Drawable getNormalIcon()
	{
		return normalIcon;
	}

	public void setNormalIcon(Drawable normalIcon)
	{
		this.normalIcon = normalIcon;
	}

	public Drawable getSelectedIcon()
	{
		return selectedIcon;
	}

	public void setSelectedIcon(Drawable selectedIcon)
	{
		this.selectedIcon = selectedIcon;
	}

	public Drawable getNormalBackground()
	{
		return normalBackground;
	}

	public void setNormalBackground(Drawable normalBackground)
	{
		this.normalBackground = normalBackground;
	}

	public Drawable getSelectedBackground()
	{
		return selectedBackground;
	}

	public void setSelectedBackground(Drawable selectedBackground)
	{
		this.selectedBackground = selectedBackground;
	}

	/**
	 * An icon already present is kept, and only a null slot is loaded from defaultResId via
	 * Resources.getDrawable. Repeated calls keep the first drawable that was loaded. The three
	 * methods below follow the same fill-if-null rule for their own slots.
	 */
	public void setDefaultNormalIcon(Context context,int defaultResId)
	{
		if (normalIcon==null)
		{
			normalIcon=context.getResources().getDrawable(defaultResId);
		}
	}
	
	public void setDefaultNormalBackground(Context context,int defaultResId)
	{
		if (normalBackground==null)
		{
			normalBackground=context.getResources().getDrawable(defaultResId);
		}
	}
	
	public void setDefaultSelectedIcon(Context context,int defaultResId)
	{
		if (selectedIcon==null)
		{
			selectedIcon=context.getResources().getDrawable(defaultResId);
		}
	}
	
	public void setDefaultSelectedBackground(Context context,int defaultResId)
	{
		if (selectedBackground==null)
		{
			selectedBackground=context.getResources().getDrawable(defaultResId);
		}
	}
	
	
 }
