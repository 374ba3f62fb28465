// Stand-in for the host's data reader: an in-memory store that the example and tests fill.
package kd.bos.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataReader {
    private static final List<DynamicObject> STORE = new ArrayList<>();

    /** Stores a record of that entity from its names and values, given in turn. */
    public static DynamicObject save(String entityName, Object... namesAndValues) {
        DynamicObject obj = new DynamicObject(new DynamicObjectType(entityName));
        for (int i = 0; i < namesAndValues.length; i += 2) {
            obj.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        STORE.add(obj);
        return obj;
    }

    public static void clear() {
        STORE.clear();
    }

    /** The records of that type that pass every filter, by their "id". */
    public static Map<Object, DynamicObject> loadFromCache(DynamicObjectType type, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : STORE) {
            boolean pass = obj.getDataEntityType().getName().equals(type.getName());
            for (QFilter filter : filters) {
                pass = pass && filter.test(obj);
            }
            if (pass) {
                result.put(obj.get("id"), obj);
            }
        }
        return result;
    }
}
