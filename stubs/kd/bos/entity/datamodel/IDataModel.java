// Stand-in for the host's data model: entry rows of field values.
package kd.bos.entity.datamodel;

public interface IDataModel {
    void beginInit();

    void endInit();

    int[] batchCreateNewEntryRow(String entryKey, int rowCount);

    int getEntryRowCount(String entryKey);

    void setValue(String fieldKey, Object value, int row);

    Object getValue(String fieldKey, int row);
}
