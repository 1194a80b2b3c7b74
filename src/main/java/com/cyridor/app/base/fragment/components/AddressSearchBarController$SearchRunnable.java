package com.cyridor.app.base.fragment.components;

import android.view.View;

import com.cyridor.app.adapter.AddressSearchRecyclerAdapter$AddressSearch;
import com.cyridor.app.base.fragment.adapter.AddressAutoCompleteAdapter;
import com.cyridor.app.base.fragment.adapter.PlaceAutoCompleteAdapter;

import java.util.ArrayList;

/**
 * One instance per text change, posted with a delay; it carries the query it will search for.
 */
public class AddressSearchBarController$SearchRunnable implements Runnable {

	private String query;
	final AddressSearchBarController controller;
	
	public AddressSearchBarController$SearchRunnable(AddressSearchBarController controller, String query) {
		this.controller = controller;
		this.query = query;
	}

	public void run() {
		// Holding the lock keeps clearing, id changes and counter resets from interleaving with
		// result merging.
		synchronized(controller.mSearchResults) {
			    		
			if(this.query != null && this.query.length() > 0) {
				
				// Rows from earlier queries are dropped before the new search is issued.
				controller.mSearchResults.clear();
				// Each search gets a new id so that results of older searches are ignored
				if(controller.mAutoCompleteAdapter instanceof AddressAutoCompleteAdapter) {
					((AddressAutoCompleteAdapter)controller.mAutoCompleteAdapter).searchPlaces(query, controller.mLocalBounds, --controller.sSearchIdLocal);
				} else if(controller.mAutoCompleteAdapter instanceof PlaceAutoCompleteAdapter) {
					// Exactly one search is issued: local when bounds are known, otherwise
					// world-wide. Its new id makes older results stale.
					controller.mSearchesTotal = 0;
					if(controller.mLocalBounds != null) {
						++controller.mSearchesTotal;
						((PlaceAutoCompleteAdapter)controller.mAutoCompleteAdapter).searchPlaces(query, controller.mLocalBounds, null, --controller.sSearchIdLocal);
					} else {
						controller.mSearchesTotal++;
						((PlaceAutoCompleteAdapter)controller.mAutoCompleteAdapter).searchPlaces(query, AddressSearchBarController.BOUNDS_WORLD, null, ++controller.sSearchIdGlobal);
					}
				}
				// startSearchAnimation does not change visibility, so the icon is shown here.
				controller.mSearchingTextMaterial.setVisibility(View.VISIBLE);
				controller.startSearchAnimation();
			} else {
				// An empty query clears search rows, stops the spinner and resizes the list.
				if(controller.mAddressesRecyclerAdapter.setSearchResults((ArrayList<AddressSearchRecyclerAdapter$AddressSearch>)null)) {
					controller.mAddressesRecyclerView.scrollToPosition(0);
				}
				controller.stopSearchAnimation();
				controller.showSearch();
			}
		}

	}
}
