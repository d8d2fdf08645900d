/*
 * Callbacks for one territory item being created, updated or deleted, plus an argument-free notice
 * after a database upgrade.
 */
package com.bridara.territorymanagerfree.interfaces;

import com.brilalio.territorymanagerfree.data.TerritoryItem;

public interface DatabaseChangeListener {
	public void onTerritoryItemCreated(TerritoryItem item);
	public void onTerritoryItemUpdated(TerritoryItem item);
	public void onTerritoryItemDeleted(TerritoryItem item);
	public void onDatabaseUpgraded();
}
