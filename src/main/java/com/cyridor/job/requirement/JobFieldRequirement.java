package com.cyridor.job.requirement;

/**
 * A field the booking must fill at one node of its route: for example the flight ("flight") at
 * the pick-up ("from") or the drop-off ("to"). An optional one may stay empty.
 */
public class JobFieldRequirement extends Requirement {
    public final String mField;
    public final String mNode;
    public final boolean mOptional;

    public JobFieldRequirement(String field, String node, boolean optional) {
        mField = field;
        mNode = node;
        mOptional = optional;
    }
}
