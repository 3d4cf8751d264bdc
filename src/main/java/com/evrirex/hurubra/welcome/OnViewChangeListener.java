/*
 * Callback that reports a view change as an integer position.
 */
package com.evrirex.hurubra.welcome;

public interface OnViewChangeListener {
    void onViewChange(int position);
}
