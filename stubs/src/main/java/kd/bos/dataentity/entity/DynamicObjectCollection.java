// Stand-in for the host platform's API, kept in memory: only what this project calls.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.EntityType;

/** The parent is not kept: nothing here reads it. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    final EntityType type;

    public DynamicObjectCollection(EntityType type, DynamicObject parent) {
        this.type = type;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        add(row);
        return row;
    }
}
