// Stand-in for the host's design-time entity: an item stored in its own table.
package kd.bos.metadata.entity;

public class Entity<T, F> extends EntityItem<T> {
    private final String tableName;

    public Entity(String id, String key, String name, String parentId, String tableName) {
        super(id, key, name, parentId);
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }
}
