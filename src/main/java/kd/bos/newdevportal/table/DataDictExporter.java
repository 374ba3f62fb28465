/*
 * The Excel and HTML exporters share this part. readTables turns each app's entity metadata into
 * DataTable objects; a subclass renders them and hands the bytes to save, which stores them in
 * TempFileStore under a name stamped with the current time. The task is used here only to report
 * progress while the apps are read.
 */
package kd.bos.newdevportal.table;

import java.io.IOException;
import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.TempFileStore;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.commonfield.Field;

/**
 * Reads the data dictionary of the given apps, the same for every export format: a table for the bill
 * head and for each entry of each entity, with a row per field.
 */
abstract class DataDictExporter {
    protected static final String BOS_DEVPORTAL_NEW_PLUGIN = "bos-devportal-new-plugin";
    protected final List<String> appIds;
    protected final DataDictExportTask task;

    protected DataDictExporter(List<String> appIds, DataDictExportTask task) {
        this.appIds = appIds;
        this.task = task;
    }

    /**
     * 数据表：表名、实体名称，每个字段一行：标识、名称、字段名、数据库类型
     */
    protected static class DataTable {
        final String tableName;
        final String entityName;
        /**
         * One String[4] per field, in the same order as getFieldTitles.
         */
        final List<String[]> fields = new ArrayList<>();

        DataTable(String tableName, String entityName) {
            this.tableName = tableName;
            this.entityName = entityName;
        }
    }

    protected static String[] getFieldTitles() {
        return new String[]{
                ResManager.loadKDString("标识", "DataDictExporter_0", BOS_DEVPORTAL_NEW_PLUGIN),
                ResManager.loadKDString("名称", "DataDictExporter_1", BOS_DEVPORTAL_NEW_PLUGIN),
                ResManager.loadKDString("字段名", "DataDictExporter_2", BOS_DEVPORTAL_NEW_PLUGIN),
                ResManager.loadKDString("数据库类型", "DataDictExporter_3", BOS_DEVPORTAL_NEW_PLUGIN)};
    }

    /**
     * Progress runs from 5 to 90 as the apps are read.
     */
    protected List<DataTable> readTables() {
        // Tables come in app order, then in the order getEntityMetadatas gives; within one entity
        // metadata the head table comes first, then one per entry in item order.
        List<DataTable> tables = new ArrayList<>();
        for (int i = 0; i < appIds.size(); i++) {
            for (EntityMetadata metadata : MetadataDao.getEntityMetadatas(appIds.get(i))) {
                tables.add(readTable(metadata, metadata.getRootEntity()));
                for (EntityItem<?> item : metadata.getItems()) {
                    if (item instanceof EntryEntity) {
                        tables.add(readTable(metadata, (EntryEntity) item));
                    }
                }
            }
            // Integer arithmetic: with 3 apps progress goes 5+85*1/3=33, then 61, then 90, and the
            // last app always gives 90. An empty appIds list reports nothing and returns no
            // tables.
            task.feedbackProgress(5 + 85 * (i + 1) / appIds.size(),
                    ResManager.loadKDString("读取应用数据", "DataDictExporter_4", BOS_DEVPORTAL_NEW_PLUGIN), null);
        }
        return tables;
    }

    private DataTable readTable(EntityMetadata metadata, Entity<?, ?> entity) {
        // A table takes only the Field items whose parent id is this entity's id, so entry fields
        // stay out of the head table and head fields stay out of the entry's.
        DataTable table = new DataTable(entity.getTableName(), entity.getName().toString());
        for (EntityItem<?> item : metadata.getItems()) {
            if (item instanceof Field && entity.getId().equals(item.getParentId())) {
                Field<?> field = (Field<?>) item;
                table.fields.add(new String[]{field.getKey(), field.getName().toString(), field.getColumnName(),
                        JDBCType.valueOf(field.getFieldDBType()).getName()});
            }
        }
        return table;
    }

    /**
     * 保存到临时文件，返回其url
     */
    protected String save(String extension, byte[] content) throws IOException {
        // The name is datadict_ plus the current milliseconds plus the extension, e.g.
        // datadict_<millis>.xlsx; the result is whatever TempFileStore.save returns.
        return TempFileStore.save("datadict_" + System.currentTimeMillis() + extension, content);
    }
}
