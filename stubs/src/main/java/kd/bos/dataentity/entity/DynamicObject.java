// Stand-in for the host platform's API, kept in memory: only what this project calls.
// Any property may be set; names are case-insensitive, and a name with a dot is just a name.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.entity.EntityType;

public class DynamicObject {

    private final EntityType type;
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public DynamicObject(EntityType type) {
        this.type = type;
    }

    public EntityType getDataEntityType() {
        return type;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value != null && (Boolean) value;
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        DynamicObjectCollection rows = (DynamicObjectCollection) get(name);
        if (rows == null) {
            rows = new DynamicObjectCollection(type.getAllEntities().get(name), this);
            set(name, rows);
        }
        return rows;
    }

    public Object getPkValue() {
        return get("id");
    }

    /** The stand-in's store reads and copies objects through these two. */
    public Map<String, Object> getValues() {
        return values;
    }

    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> value : values.entrySet()) {
            Object copied = value.getValue();
            if (copied instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) copied).type, copy);
                for (DynamicObject row : (DynamicObjectCollection) copied) {
                    rows.add(row.copy());
                }
                copied = rows;
            } else if (copied instanceof DynamicObject) {
                copied = ((DynamicObject) copied).copy();
            }
            copy.set(value.getKey(), copied);
        }
        return copy;
    }
}
