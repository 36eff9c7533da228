/*
 * Told which entry was chosen: AppContextMenu passes group 0 and the entry's index.
 */
package com.fenvitra.desktop.Interfaces;

public interface OnViewItemClickListener {
    void onItemClick(int groupPostion, int childPosition);
}
