/*
 * Maps payment method codes to a display name and a small icon resource, and wraps arbitrary data
 * into a PaymentInstruction through Jackson.
 */
package com.cyridor.datatypes;

import com.cyridor.common.data.payment.instruction.PaymentInstruction;
import com.cyridor.panama.app.R;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Helper class for payment methods. The methods are mapped to Android resource files 
 */
public class PaymentHelper {
    public static int METHOD_CASH = 1;
    
    public static int METHOD_VISA = 2;
    public static int METHOD_MC = 3;
    public static int METHOD_AMEX = 4;
    public static int METHOD_MAES = 5;


    public static int METHOD_DISC = 6;
    public static int METHOD_DC = 7;
    public static int METHOD_JCB = 8;
    public static int METHOD_SOLO = 9;

    /**
     * Index 0 is null, and getPaymentInfo uses the method code directly as the index. Visa
     * Electron, which has no constant, comes last.
     */
    private static PaymentInfo[] sPaymentInfo = {
            null,
            new PaymentInfo("Cash", R.drawable.payment_small_cash),
            new PaymentInfo("Visa", R.drawable.payment_small_visa),
            new PaymentInfo("MasterCard", R.drawable.payment_small_mc),
            new PaymentInfo("American Express", R.drawable.payment_small_amex),
            new PaymentInfo("Maestro", R.drawable.payment_small_maes),
            new PaymentInfo("Discovery Card", R.drawable.payment_small_disc),
            new PaymentInfo("Diners Club", R.drawable.payment_small_dc),
            new PaymentInfo("Japan Credit Bureau", R.drawable.payment_small_jcb),
            new PaymentInfo("Solo", R.drawable.payment_small_solo),
            new PaymentInfo("Visa Electron", R.drawable.payment_small_visae),
    };


    
    /**
     * Uses the code directly as the index: 0 gives null, METHOD_JCB (8) gives Japan Credit Bureau,
     * 10 gives Visa Electron, and 11 or more gives null.
     */
    public static PaymentInfo getPaymentInfo(int method){
        return (method < sPaymentInfo.length) ? sPaymentInfo[method] : null;
    }



    /**
     * Converts data into a Jackson tree with valueToTree and tags it with code as the instruction
     * type; the caller supplies the mapper, so its configuration decides the resulting JSON shape.
     */
    public static PaymentInstruction makeInstruction(int code, Object data, ObjectMapper objectMapper) {
        PaymentInstruction instruction = new PaymentInstruction();
        instruction.type = code;
        instruction.data = objectMapper.valueToTree(data);
        return instruction;
    }
}
