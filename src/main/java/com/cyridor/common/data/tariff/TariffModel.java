/*
 * Holds the tariff formula; Jackson picks its concrete subtype from @type.
 */
package com.cyridor.common.data.tariff;

import com.cyridor.common.data.tariff.formula.TariffFormula;

public class TariffModel {
    public TariffFormula formula;

    public TariffModel() {
    }
}
