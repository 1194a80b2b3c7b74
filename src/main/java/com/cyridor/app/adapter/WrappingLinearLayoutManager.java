package com.cyridor.app.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager for a list placed inside a scroll view: the list measures to the full size of its rows (wrap
 * content) and doesn't scroll by itself in its orientation, leaving scrolling to the view around it.
 */
public class WrappingLinearLayoutManager extends LinearLayoutManager {
	public WrappingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}

	@Override
	public boolean canScrollHorizontally() {
		return false;
	}
}
