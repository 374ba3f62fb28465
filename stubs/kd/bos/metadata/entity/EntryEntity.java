// Stand-in for the host's entry entity: the rows of a bill, in a table of their own.
package kd.bos.metadata.entity;

public class EntryEntity extends Entity<Object, Object> {
    public EntryEntity(String id, String key, String name, String parentId, String tableName) {
        super(id, key, name, parentId, tableName);
    }
}
