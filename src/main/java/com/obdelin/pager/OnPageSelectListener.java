/*
 * Callback that receives the index of the tab the user clicked.
 */
package com.obdelin.pager;

public interface OnPageSelectListener {
    void onPageSelect(int pos);
}
