package com.cyridor.common.data.job.route;

/**
 * The window in which an event at a route node may happen; both ends start at 0.
 */
public class NodeTimeWindow {
    public long earliest;
    public long latest;
}
