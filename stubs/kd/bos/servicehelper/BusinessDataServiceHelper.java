// Stand-in for the host's data service: reads the in-memory store of BusinessDataReader.
package kd.bos.servicehelper;

import java.util.Iterator;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        Iterator<DynamicObject> found = BusinessDataReader
                .loadFromCache(EntityMetadataCache.getDataEntityType(entityName), filters).values().iterator();
        return found.hasNext() ? found.next() : null;
    }
}
