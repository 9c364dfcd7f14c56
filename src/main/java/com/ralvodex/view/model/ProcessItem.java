/*
 * Holds one row of per-item data: a display name, an icon, a size in bytes (kept in time), a checked
 * flag, the package name (kept in tag) and whether it may be killed (kept in enabled). Only size and
 * checked can change after construction.
 */
package com.ralvodex.view.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ProcessItem implements Serializable{

	private long time;
	private String name;
	private Drawable icon;
	private boolean checked;
	private String tag;
	private boolean enabled;

	/**
	 * Stores the arguments as given, with no null checks, in the order name, icon, size, checked,
	 * package name, killable.
	 */
	public ProcessItem(String Name, Drawable DV, long time, boolean checked, String tag, boolean enabled) {
		this.name = Name;
		this.icon = DV;
		this.time = time;
		this.checked = checked;
		this.tag = tag;
		this.enabled = enabled;
	}

	public void setSize(long time) {
		this.time = time;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isKillable() {
		return enabled;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return time;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isChecked() {
		return checked;
	}

	public String getPackageName() {
		return tag;
	}
}
