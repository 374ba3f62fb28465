// Stand-in for the host's metadata store: the entity metadata of each app, filled by the example and tests.
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.entity.EntityMetadata;

public class MetadataDao {
    private static final Map<String, List<EntityMetadata>> APPS = new HashMap<>();

    public static void save(String appId, EntityMetadata metadata) {
        APPS.computeIfAbsent(appId, k -> new ArrayList<>()).add(metadata);
    }

    public static List<EntityMetadata> getEntityMetadatas(String appId) {
        return APPS.getOrDefault(appId, new ArrayList<>());
    }
}
