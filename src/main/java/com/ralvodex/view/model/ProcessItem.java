/*
 * Holds one row of per-item data: a display name, an icon, a size in bytes, a checked flag, the
 * package name and whether it may be killed. Only size and checked can change after construction.
 */
package com.ralvodex.view.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ProcessItem implements Serializable{

	private long size;
	private String name;
	private Drawable icon;
	private boolean checked;
	private String packageName;
	private boolean killable;

	/**
	 * Stores the arguments as given, with no null checks, in the order name, icon, size, checked,
	 * package name, killable.
	 */
	public ProcessItem(String name, Drawable icon, long size, boolean checked, String packageName, boolean killable) {
		this.name = name;
		this.icon = icon;
		this.size = size;
		this.checked = checked;
		this.packageName = packageName;
		this.killable = killable;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isKillable() {
		return killable;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isChecked() {
		return checked;
	}

	public String getPackageName() {
		return packageName;
	}
}
