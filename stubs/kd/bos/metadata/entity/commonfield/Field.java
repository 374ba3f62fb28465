// Stand-in for the host's design-time field: its column and its database type (java.sql.Types).
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class Field<T> extends EntityItem<T> {
    private final String columnName;
    private final int fieldDBType;

    public Field(String id, String key, String name, String parentId, String columnName, int fieldDBType) {
        super(id, key, name, parentId);
        this.columnName = columnName;
        this.fieldDBType = fieldDBType;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getFieldDBType() {
        return fieldDBType;
    }
}
