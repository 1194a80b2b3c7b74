package com.cyridor.common.data.tariff;

/**
 * A tariff by id and the model that prices a trip under it.
 */
public class Tariff {
    public int id;
    public TariffModel model;
}
