// Stand-in for the host platform's API, kept in memory: only what this project calls.
// It also holds the store: a deep copy of each saved object, under its entity type's name.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class SaveServiceHelper {

    private static final Map<String, List<DynamicObject>> STORE = new HashMap<>();
    private static long lastId;

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject object : dataEntities) {
            giveIds(object);
            List<DynamicObject> stored = stored(object.getDataEntityType().getName());
            int at = 0;
            while (at < stored.size() && !Objects.equals(String.valueOf(stored.get(at).getPkValue()),
                    String.valueOf(object.getPkValue()))) {
                at++;
            }
            if (at < stored.size()) {
                stored.set(at, object.copy());
            } else {
                stored.add(object.copy());
            }
        }
    }

    /** The stored objects of an entity, in the order first saved. */
    public static List<DynamicObject> stored(String entityName) {
        return STORE.computeIfAbsent(entityName, name -> new ArrayList<>());
    }

    private static void giveIds(DynamicObject object) {
        if (object.getPkValue() == null) {
            object.set("id", ++lastId);
        }
        for (Object value : object.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    giveIds(row);
                }
            }
        }
    }
}
