/*
 * Carries an app's name, icon and package name as a Parcelable. writeToParcel writes the name and
 * then the package name, and CREATOR reads them back in that order, so an unparcelled copy has a
 * null icon.
 */
package com.ralvodex.model;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/** A launchable app: its name, icon and package name. */
public class AppInfo implements Parcelable {
    private String name;
    private Drawable icon;
    private String packageName;

    public AppInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    // The icon stays behind: the receiver reads only the name and the package name.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in createFromParcel; changing one side alone would swap
        // the two values.
        dest.writeString(name);
        dest.writeString(packageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel source) {
            // Built through the empty constructor, so the icon stays null.
            AppInfo app = new AppInfo();
            app.name = source.readString();
            app.packageName = source.readString();
            return app;
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
