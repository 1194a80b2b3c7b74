package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Google Play services' data buffers (Play services is a host service on the device): the items a look-up
 * gave and its status. Released buffers hold nothing.
 */
abstract class DataBuffer<T> implements Iterable<T> {
    private final Status mStatus;
    private final List<T> mItems;

    DataBuffer(Status status, List<T> items) {
        mStatus = status;
        mItems = new ArrayList<>(items);
    }

    public Status getStatus() {
        return mStatus;
    }

    public T get(int position) {
        return mItems.get(position);
    }

    @Override
    public Iterator<T> iterator() {
        return mItems.iterator();
    }

    public void release() {
        mItems.clear();
    }
}
