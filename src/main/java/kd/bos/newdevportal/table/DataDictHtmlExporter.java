/*
 * Builds the whole page as one string and saves its UTF-8 bytes as an .html temporary file. Each
 * table gets a heading with its table name and entity name, then a bordered table with a th row of
 * field titles and a td row per field. Every table name, entity name and cell value goes through
 * escape.
 */
package kd.bos.newdevportal.table;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

/**
 * 数据字典导出为HTML：一个页面，每个数据表一个表格
 */
public class DataDictHtmlExporter extends DataDictExporter {

    public DataDictHtmlExporter(List<String> appIds, DataDictExportTask task) {
        super(appIds, task);
    }

    public String exportHtml() throws IOException {
        String title = ResManager.loadKDString("数据字典", "DataDictHtmlExporter_0", BOS_DEVPORTAL_NEW_PLUGIN);
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>")
                .append(title).append("</title></head><body>\n");
        for (DataTable table : readTables()) {
            html.append("<h3>").append(escape(table.tableName)).append(' ').append(escape(table.entityName))
                    .append("</h3>\n<table border=\"1\">\n");
            appendRow(html, "th", getFieldTitles());
            for (String[] field : table.fields) {
                appendRow(html, "td", field);
            }
            html.append("</table>\n");
        }
        html.append("</body></html>\n");
        return save(".html", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * cellTag is th for the title row and td for field rows; each value is escaped on its own.
     */
    private void appendRow(StringBuilder html, String cellTag, String[] values) {
        html.append("<tr>");
        for (String value : values) {
            html.append('<').append(cellTag).append('>').append(escape(value)).append("</").append(cellTag).append('>');
        }
        html.append("</tr>\n");
    }

    private String escape(String text) {
        // & is replaced first, so the entities added after it are not escaped twice; null becomes
        // an empty cell, e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
