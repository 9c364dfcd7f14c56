/*
 * Single-method callback that receives the index of a selected icon.
 */
package com.ralvodex.model;

public interface IconSelectListener {
    void onIconSelected(int index);
}
