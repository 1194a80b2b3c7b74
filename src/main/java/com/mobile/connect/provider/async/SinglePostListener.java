package com.mobile.connect.provider.async;

import java.util.LinkedHashMap;

/**
 * Given the name=value pairs of a gateway answer, in their order.
 */
interface SinglePostListener {

    void onResultReady(LinkedHashMap<String, String> values);
}
