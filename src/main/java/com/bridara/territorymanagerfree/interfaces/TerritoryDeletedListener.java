/*
 * Single callback that receives the territory item to be deleted.
 */
package com.bridara.territorymanagerfree.interfaces;

import com.brilalio.territorymanagerfree.data.TerritoryItem;

public interface TerritoryDeletedListener {
	public void onTerritoryDeleted(TerritoryItem territoryToDelete);
}
