/*
 * Single callback that receives the selected territory when undo is clicked.
 */
package com.bridara.territorymanagerfree.interfaces;

import com.brilalio.territorymanagerfree.data.TerritoryItem;

public interface UndoButtonClickListener {
	public void onUndoClicked(TerritoryItem selectedTerritory);
}
