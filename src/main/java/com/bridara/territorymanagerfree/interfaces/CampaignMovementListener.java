/*
 * Two callbacks, each passed the selected territory, reporting a move as done or not done.
 */
package com.bridara.territorymanagerfree.interfaces;

import com.brilalio.territorymanagerfree.data.TerritoryItem;

public interface CampaignMovementListener {
	public void onMoveToDone(TerritoryItem selectedTerritory);
	public void onMoveToNotDone(TerritoryItem selectedTerritory);
}
