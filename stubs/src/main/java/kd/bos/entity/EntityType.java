// Stand-in for the host platform's API, kept in memory: only what this project calls.
// It keeps no field lists: every entry entity asked for is made on first use and kept.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

public class EntityType {

    private final String name;

    private final Map<String, EntityType> entities = new HashMap<String, EntityType>() {
        @Override
        public EntityType get(Object key) {
            return computeIfAbsent((String) key, EntityType::new);
        }
    };

    public EntityType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, EntityType> getAllEntities() {
        return entities;
    }
}
