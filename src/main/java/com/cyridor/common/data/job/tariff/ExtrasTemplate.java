/*
 * Template for an extra fare item, carrying a sub amount, a dis_mul factor, a vat_rate and a fixed
 * flag; id and desc start non-null.
 */
package com.cyridor.common.data.job.tariff;

import com.cyridor.common.data.job.fare.FareComponent;

public class ExtrasTemplate {
    public String id;
    public FareComponent.Description desc;

    public long sub;
    public double dis_mul;
    public long vat_rate;
    public boolean fixed;

    public ExtrasTemplate() {
        id = "";
        desc = new FareComponent.Description();
    }
}
