/*
 * Pairs arrive and depart windows for a route node; neither starts null.
 */
package com.cyridor.common.data.job.route;

public class NodeEventTimes {
    public NodeTimeWindow arrive;

    public NodeTimeWindow depart;

    public NodeEventTimes() {
        arrive = new NodeTimeWindow();
        depart = new NodeTimeWindow();
    }
}
