package com.cyridor.common.data.rideback;

/**
 * A ride back offered for an earlier job, with the company and provider that would drive it.
 */
public class RidebackJob {
    public int company_id;
    public int provider_idx;
    public String provider_name;
}
