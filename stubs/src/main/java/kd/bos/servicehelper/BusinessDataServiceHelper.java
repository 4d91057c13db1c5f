// Stand-in for the host platform's API, kept in memory: only what this project calls.
// It loads whole objects, whatever is selected; each load is a deep copy, so a change stays only once saved.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject object : SaveServiceHelper.stored(entityName)) {
            boolean meets = true;
            for (QFilter filter : filters) {
                meets &= filter.test(object);
            }
            if (meets) {
                found.add(object.copy());
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] found = load(entityName, selectProperties, filters);
        return found.length == 0 ? null : found[0];
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingle(entityName, "id", new QFilter[] {new QFilter("id", "=", pk)});
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }
}
