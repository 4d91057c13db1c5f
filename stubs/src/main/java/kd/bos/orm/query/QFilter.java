// Stand-in for the host platform's API, kept in memory: only what this project calls.
// The property may be a path through rows and references; a DynamicObject stands for its pk,
// and values compare by their string form.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** Whether a stored object meets this filter: "=" when any value on the path matches, "!=" when none does. */
    public boolean test(DynamicObject object) {
        List<Object> found = new ArrayList<>();
        collect(object, property.split("\\."), 0, found);
        boolean matched = false;
        for (Object each : found) {
            matched |= Objects.equals(text(each), text(value));
        }
        return "!=".equals(cp) ? !matched : matched;
    }

    private static void collect(Object current, String[] path, int at, List<Object> found) {
        if (current instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) current) {
                collect(row, path, at, found);
            }
        } else if (at < path.length && current instanceof DynamicObject) {
            collect(((DynamicObject) current).get(path[at]), path, at + 1, found);
        } else {
            found.add(at < path.length ? null : current);
        }
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }
}
