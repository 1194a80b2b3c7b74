package com.cyridor.common.data.tariff;

import static org.junit.Assert.*;

import com.cyridor.common.data.tariff.formula.StandardMeteredFormula;
import com.cyridor.common.data.tariff.formula.TariffFormula;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class TariffModelTest {
    static final String MODEL = "{\"formula\":{\"@type\":\"std_meter\",\"iprice\":3,\"idistance\":1,"
            + "\"drates\":[{\"rate\":2,\"per\":1,\"for_\":1},{\"rate\":1}],"
            + "\"trate\":{\"rate\":0.5},\"wrate\":{\"rate\":0.1,\"per\":1}}}";

    @Test
    public void meteredFormulaIsReadByTypeAndPricesATrip() throws Exception {
        TariffFormula formula = new ObjectMapper().readValue(MODEL, TariffModel.class).formula;
        assertTrue(formula instanceof StandardMeteredFormula);
        // 3 initial; 4 beyond the first 1: 1 at 2 and 3 at 1; 30 waiting at 0.1; 4/5 of 10 moving at 0.5
        assertEquals(15f, formula.getFare(5f, 10f, 30f), 1e-4);
        assertTrue(formula.isTripValid(1f, 1f));
        assertFalse(formula.isTripValid(0f, 1f));
        assertFalse(formula.isTripValid(1f, 0f));
    }

    @Test
    public void shortTripChargesOnlyInitialPriceWaitingAndTime() throws Exception {
        TariffFormula formula = new ObjectMapper().readValue(MODEL, TariffModel.class).formula;
        // within the initial distance no moving time is charged, only 6 waiting at 0.1
        assertEquals(3.6f, formula.getFare(0.5f, 4f, 6f), 1e-4);
        // below 0.01 moved, all 4 moving seconds are charged at 0.5
        assertEquals(5.6f, formula.getFare(0.005f, 4f, 6f), 1e-4);
    }
}
