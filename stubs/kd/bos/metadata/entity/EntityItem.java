// Stand-in for the host's design-time entity item (entity or field); the type parameter is kept for the callers' wildcards.
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.LocaleString;

public class EntityItem<T> {
    private final String id;
    private final String key;
    private final LocaleString name;
    private final String parentId;

    public EntityItem(String id, String key, String name, String parentId) {
        this.id = id;
        this.key = key;
        this.name = new LocaleString(name);
        this.parentId = parentId;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public LocaleString getName() {
        return name;
    }

    public String getParentId() {
        return parentId;
    }
}
