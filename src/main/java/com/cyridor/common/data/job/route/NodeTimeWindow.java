package com.cyridor.common.data.job.route;

/**
 * The window in which an event at a route node may happen.
 */
public class NodeTimeWindow {
}
