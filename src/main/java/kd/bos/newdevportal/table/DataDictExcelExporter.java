/*
 * Writes the tables from readTables into one sheet of an in-memory XSSF workbook, then saves the
 * bytes as an .xlsx temporary file and returns what save returns. rowNum is the only cursor:
 * tables of 2 and 0 fields fill rows 0–3 and 5–6, and the next table starts at row 8.
 */
package kd.bos.newdevportal.table;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.dataentity.resource.ResManager;

/**
 * 数据字典导出为Excel：每个数据表一行表名和实体名称，一行列标题，每个字段一行，表之间空一行
 */
public class DataDictExcelExporter extends DataDictExporter {

    public DataDictExcelExporter(List<String> appIds, DataDictExportTask task) {
        super(appIds, task);
    }

    public String exportExcel() throws IOException {
        try (Workbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet(ResManager.loadKDString("数据字典", "DataDictExcelExporter_0", BOS_DEVPORTAL_NEW_PLUGIN));
            int rowNum = 0;
            for (DataTable table : readTables()) {
                writeRow(sheet.createRow(rowNum++), table.tableName, table.entityName);
                writeRow(sheet.createRow(rowNum++), getFieldTitles());
                for (String[] field : table.fields) {
                    writeRow(sheet.createRow(rowNum++), field);
                }
                rowNum++;
            }
            workbook.write(out);
            // The workbook must be written before out is read; both stay open until the try block
            // ends, after save.
            return save(".xlsx", out.toByteArray());
        }
    }

    /**
     * Fills cells from column 0 in order, one for each value.
     */
    private void writeRow(Row row, String... values) {
        for (int i = 0; i < values.length; i++) {
            row.createCell(i).setCellValue(values[i]);
        }
    }
}
