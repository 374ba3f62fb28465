// Stand-in for the host's design-time entity metadata: its items, the bill head first.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.metadata.entity.commonfield.Field;

public class EntityMetadata {
    private final List<EntityItem<?>> items;

    public EntityMetadata(EntityItem<?>... items) {
        this.items = new ArrayList<>(Arrays.asList(items));
    }

    public List<EntityItem<?>> getItems() {
        return items;
    }

    public Entity<?, ?> getRootEntity() {
        return (Entity<?, ?>) items.get(0);
    }

    public Field<?> getFieldByKey(String key) {
        for (EntityItem<?> item : items) {
            if (item instanceof Field && item.getKey().equals(key)) {
                return (Field<?>) item;
            }
        }
        return null;
    }

    public EntryEntity getEntryById(String id) {
        for (EntityItem<?> item : items) {
            if (item instanceof EntryEntity && item.getId().equals(id)) {
                return (EntryEntity) item;
            }
        }
        return null;
    }
}
