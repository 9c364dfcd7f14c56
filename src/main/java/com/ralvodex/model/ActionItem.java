package com.ralvodex.model;

/**
 * One action of the floating popup: its id, its title, the drawable name of its icon, its state
 * (0/1 off/on for a toggle, the ringer mode for Sound Mode) and, for a favourite app (id 2000),
 * its package name.
 */
public class ActionItem {
    private int id;
    private String title;
    private String iconName;
    private int state;
    private String packageName;

    public ActionItem(int id, String title, String iconName) {
        this(id, title, iconName, 0);
    }

    public ActionItem(int id, String title, String iconName, int state) {
        this.id = id;
        this.title = title;
        this.iconName = iconName;
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconName() {
        return iconName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
