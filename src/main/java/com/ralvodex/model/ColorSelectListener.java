/*
 * Single-method callback that receives the index of a selected colour.
 */
package com.ralvodex.model;

public interface ColorSelectListener {
    void onColorSelected(int index);
}
