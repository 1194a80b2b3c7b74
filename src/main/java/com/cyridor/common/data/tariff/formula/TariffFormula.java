/*
 * Base for tariff formulas that Jackson reads polymorphically. The @type property selects the
 * subclass, std_meter mapping to StandardMeteredFormula, while type is set to std_meter for every
 * instance and kept out of JSON.
 */
package com.cyridor.common.data.tariff.formula;

import com.cyridor.devicetracker.tariff.TariffInterface;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

@JsonTypeInfo(use= JsonTypeInfo.Id.NAME, include= JsonTypeInfo.As.PROPERTY,property="@type")
@JsonSubTypes({
        @JsonSubTypes.Type(value=StandardMeteredFormula.class,name="std_meter")
})
public abstract class TariffFormula implements TariffInterface {
    @JsonIgnore
    public final String type;

    public TariffFormula(){
        this.type = "std_meter";
    }
}
