package com.cyridor.app.managers;

import android.content.Context;

import com.cyridor.web.NetErrorHandler;

/**
 * The client's jobs with the dispatch backend: booking, offers to vehicles, joining shared rides, and the jobs' drivers,
 * ratings and receipts.
 */
public class BookerManager {
    private final Context mContext;
    private final NetErrorHandler mNetErrorHandler;

    public BookerManager(Context context, NetErrorHandler netErrorHandler) {
        mContext = context;
        mNetErrorHandler = netErrorHandler;
    }
}
