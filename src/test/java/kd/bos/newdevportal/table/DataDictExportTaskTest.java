/*
 * Runs DataDictExportTask over app scm and reads back the file it writes through TempFileStore;
 * the app's two entity metadatas are saved once for the whole class. Format "1" gives an Excel
 * workbook and "2" an HTML page. Both list each entity table, entry tables included, with each
 * field's key, name, column and SQL type. The task reports through getCustomData with string
 * flags. While another holder has the lock built from the cluster name and account id, the export
 * fails and writes no file.
 */
package kd.bos.newdevportal.table;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.context.RequestContext;
import kd.bos.dlock.DLock;
import kd.bos.fileservice.TempFileStore;
import kd.bos.instance.Instance;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.commonfield.Field;

class DataDictExportTaskTest {
    @TempDir
    Path tempDir;

    @BeforeAll
    static void saveApp() {
        // Items name their parent by id: e1 and e2 belong to e0, and e3 belongs to the entry e2.
        // The entry table t_orderentry therefore gets its own section, holding qty.
        MetadataDao.save("scm", new EntityMetadata(new Entity<Object, Object>("e0", "order", "Order", null, "t_order"),
                new Field<Object>("e1", "billno", "Bill no", "e0", "fbillno", Types.VARCHAR),
                new EntryEntity("e2", "entryentity", "Lines", "e0", "t_orderentry"),
                new Field<Object>("e3", "qty", "Qty", "e2", "fqty", Types.DECIMAL)));
        MetadataDao.save("scm", new EntityMetadata(new Entity<Object, Object>("m0", "material", "Material", null, "t_material"),
                new Field<Object>("m1", "weight", "Weight", "m0", "fweight", Types.INTEGER)));
    }

    @BeforeEach
    void useTempDir() {
        // Each test gets a fresh TempDir, and TempFileStore reads this property on every call.
        // Files therefore never carry over between tests, which lets the lock test check that the
        // folder is absent.
        System.setProperty("tempFileDir", tempDir.toString());
    }

    private Map<String, Object> export(String format) {
        Map<String, Object> params = new HashMap<>();
        params.put("appIds", Arrays.asList("scm"));
        params.put("exportFormat", format);
        DataDictExportTask task = new DataDictExportTask();
        // The task fills its custom data while execute runs, so the data is read only afterwards.
        task.execute(RequestContext.get(), params);
        return task.getCustomData();
    }

    /** The file that a successful export wrote. */
    private Path exported(String format) {
        Map<String, Object> result = export(format);
        // success is the string "true", not a Boolean, and url is a file URI that Paths.get can
        // open.
        assertEquals("true", result.get("success"));
        assertNull(result.get("error"));
        return Paths.get(URI.create((String) result.get("url")));
    }

    @Test
    void excelHoldsEveryTableAndField() throws Exception {
        List<String> rows = new ArrayList<>();
        try (XSSFWorkbook workbook = new XSSFWorkbook(exported("1").toFile())) {
            // Only the first sheet is read. Each row's cells are joined with "|", so a table reads
            // as a title row, a header row, then one row per field. Every cell must be a string
            // cell, or getStringCellValue throws.
            for (Row row : workbook.getSheetAt(0)) {
                StringJoiner cells = new StringJoiner("|");
                row.forEach(cell -> cells.add(cell.getStringCellValue()));
                rows.add(cells.toString());
            }
        }
        // Tables follow the order the metadata was saved, and within one entity the head table
        // comes before its entry table.
        assertEquals(Arrays.asList("t_order|Order", "标识|名称|字段名|数据库类型", "billno|Bill no|fbillno|VARCHAR",
                "t_orderentry|Lines", "标识|名称|字段名|数据库类型", "qty|Qty|fqty|DECIMAL",
                "t_material|Material", "标识|名称|字段名|数据库类型", "weight|Weight|fweight|INTEGER"), rows);
    }

    @Test
    void htmlHoldsATablePerEntityTable() throws Exception {
        String html = new String(Files.readAllBytes(exported("2")), StandardCharsets.UTF_8);
        // The exact markup of one table: an h3 with the table name and entity name, then a
        // bordered table with a header row and one row per field.
        assertTrue(html.contains("<h3>t_orderentry Lines</h3>\n<table border=\"1\">\n"
                + "<tr><th>标识</th><th>名称</th><th>字段名</th><th>数据库类型</th></tr>\n"
                + "<tr><td>qty</td><td>Qty</td><td>fqty</td><td>DECIMAL</td></tr>\n</table>"), html);
        assertTrue(html.contains("<h3>t_order Order</h3>") && html.contains("<td>fweight</td>"), html);
    }

    @Test
    void anExportWhileAnotherHoldsTheLockFailsAndWritesNothing() {
        // The test can hold off the export only if this name equals the lock name the task builds
        // from the cluster name, the account id and the task name.
        String lockPath = Instance.getClusterName() + "_" + RequestContext.get().getAccountId() + "_DataDictExportTask";
        try (DLock running = DLock.create(lockPath)) {
            // tryLock(0) must succeed at once; closing the try block releases the lock after the
            // assertions.
            assertTrue(running.tryLock(0));
            Map<String, Object> result = export("1");
            assertEquals("false", result.get("success"));
            assertNotNull(result.get("error"));
            // Checking the folder, not just a file, shows that a failed export creates nothing at
            // all.
            assertFalse(Files.exists(TempFileStore.getFolder()));
        }
    }
}
