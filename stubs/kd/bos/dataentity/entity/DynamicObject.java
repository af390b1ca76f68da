// Stand-in for the host platform's DynamicObject: a plain property bag with only the members that
// the validator and the host's part call.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

public class DynamicObject {
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject set(String name, Object value) {
        values.put(name, value);
        return this;
    }

    /**
     * A reference property "x" also reads as "x_id": the referenced object's pk, 0L when empty.
     */
    public Object get(String name) {
        if (!values.containsKey(name) && name.endsWith("_id")) {
            Object ref = values.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : 0L;
        }
        return values.get(name);
    }

    public String getString(String name) {
        Object value = get(name);
        return null == value ? null : value.toString();
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    public long getLong(String name) {
        Object value = get(name);
        return null == value ? 0L : ((Number) value).longValue();
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public Object getPkValue() {
        return get("id");
    }
}
