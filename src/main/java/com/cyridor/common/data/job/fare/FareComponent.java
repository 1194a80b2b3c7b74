/*
 * Holds one line of a fare: an id, a receipt description, and the long amounts tot, sub, dis, vat
 * and vat_rate, all starting at zero.
 */
package com.cyridor.common.data.job.fare;

public class FareComponent {
    public String id;
    public FareComponent.Description desc;
    public long tot, sub, dis, vat, vat_rate;

    public FareComponent() {
        id = "";
        desc = new FareComponent.Description();
        tot = 0;
        sub = 0;
        dis = 0;
        vat = 0;
        vat_rate = 0;
    }

    /**
     * What the component is, as shown on a receipt.
     */
    public static class Description {
        public String name = "";
    }
}
