/*
 * Stand-in for libadblockplus's JsValue (a value of the native engine's JavaScript side): here a
 * Java value; an object is a Map of its properties, numbers and strings are themselves, and a
 * missing property is null.
 */
package org.adblockplus.libadblockplus;

import java.util.Map;

public class JsValue {

    private final Object mValue;

    public JsValue(Object value) {
        mValue = value;
    }

    /** The named property of an object; a JsValue holding null when there is none. */
    public JsValue getProperty(String name) {
        return new JsValue(mValue instanceof Map ? ((Map<?, ?>) mValue).get(name) : null);
    }

    public boolean isNull() {
        return mValue == null;
    }

    public String asString() {
        return String.valueOf(mValue);
    }
}
