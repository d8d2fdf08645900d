/*
 * Callbacks passing a territory or publisher that was created, edited, selected or given a photo,
 * plus argument-free notices after territories or publishers were imported.
 */
package com.bridara.territorymanagerfree.interfaces;

import com.brilalio.territorymanagerfree.data.Person;
import com.brilalio.territorymanagerfree.data.TerritoryItem;

public interface FragmentListener {
	public void onAttachPhoto(TerritoryItem item);
	public void onPublisherCreated(Person person);

	public void onTerritoryCreated(TerritoryItem territory);
	public void onTerritoryEdited(TerritoryItem territory);
	public void onTerritoriesImported();
	public void onPublishersImported();

	public void onTerritorySelected(TerritoryItem selectedTerritory);
}
