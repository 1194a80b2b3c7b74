/*
 * Holds the taximeter mode, which defaults to "in_app", together with its tariff options.
 */
package com.cyridor.common.data.taximeter;

import com.cyridor.common.data.tariff.TariffOptions;

public class TaximeterConfiguration {
    public String mode = "in_app";
    public TariffOptions tariff_options;
}
