/*
 * Public-field holder that pairs a label and a drawable icon with a selection flag.
 */
package com.pa.calllog.tracker.model;

import android.graphics.drawable.Drawable;

public class IconItem {
	public boolean selected;
	public String label;
	public Drawable icon;
}
