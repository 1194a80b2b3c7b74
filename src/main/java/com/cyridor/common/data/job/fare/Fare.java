package com.cyridor.common.data.job.fare;

import java.util.ArrayList;

/**
 * A job's fare, made of its components, all in one currency.
 */
public class Fare {
    public String currency;
    public ArrayList<FareComponent> comps;

    public Fare() {
        currency = "";
        comps = new ArrayList<FareComponent>();
    }

    /**
     * Adds up tot, sub, dis and vat of every component into a new component; vat_rate stays 0.
     */
    public static FareComponent getSum(Fare fare) {
        FareComponent sum = new FareComponent();
        if (fare.comps != null) {
            for (FareComponent comp : fare.comps) {
                sum.tot += comp.tot;
                sum.sub += comp.sub;
                sum.dis += comp.dis;
                sum.vat += comp.vat;
            }
        }
        return sum;
    }
}
