/*
 * Single callback that passes a name string when a dialog detaches.
 */
package com.bridara.territorymanagerfree.interfaces;

public interface OnDialogDetachListener {

	public void onDialogDetach(String name);
}
