/*
 * Exports data in two steps. saveExportDataInfo checks the session user, the file type and the
 * export permission, and for query exports also requires a select that passes risk control. It
 * then stores a task record holding the resolved SQL and options, and returns that record with a
 * download path built from its random id. exportDataLikeCSVOrExcel later takes that id, rejects
 * records that are not export tasks, and opens a streaming statement on the named data source. It
 * writes xlsx through a streaming workbook, or csv, sql inserts or json through writeText. Its
 * finally block releases the JDBC resources and writes the status, row count, timing and any error
 * back to the task. getUserTask lists such tasks.
 */
package com.mc.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.mc.common.ConfigHandler;
import com.mc.common.DBHandler;
import com.mc.common.ErrorCode;
import com.mc.common.ExcelUtils;
import com.mc.common.FinalData;
import com.mc.common.SQLTypeCheck;
import com.mc.dao.master.RecordDataExportMapper;
import com.mc.datasource.BaseJDBCConnection;
import com.mc.datasource.JDBCConnectionDispacher;
import com.mc.datasource.JDBCConnectionI;
import com.mc.datasource.JDBCExecutor;
import com.mc.entity.RecordDataExport;
import com.mc.entity.SessionContainer;
import com.mc.entity.SessionUser;
import com.mc.enums.SystemPermissionRuleEnum;
import com.mc.service.ApprovalService;
import com.mc.service.ExportService;
import com.mc.service.UserService;
import com.mc.utils.DateUtils;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Data export: a task record is saved with the query, then downloaded by its id
 */
@Service
public class ExportServiceImpl implements ExportService {
    private static final Logger log = LoggerFactory.getLogger(ExportServiceImpl.class);

    // export_type of the task records written here
    private static final String EXPORT_TYPE = "export";

    @Autowired
    private DBHandler dbHandler;

    @Autowired
    private RecordDataExportMapper recordDataExportMapper;

    @Autowired
    private ApprovalService approvalService;

    @Autowired
    private UserService userService;

    /**
     * Streams the rows of the stored query; runs without a session, all comes from the task record
     *
     * @param exportProperties exportType (all | selectData | customRows | filterResultSet), rows (row cap), tableName
     */
    @Override
    public void exportDataLikeCSVOrExcel(HttpServletResponse response, String dsName, String dbName, String schemaName,
                                         String exportSql, String fileName, String fileFormat, String fileCoding,
                                         JSONObject exportProperties, String recordId) throws Exception {
        // The stored record is used only to confirm that this id is an export task; the SQL and
        // file options used below arrive as parameters.
        RecordDataExport stored = recordDataExportMapper.selectByPrimaryKey(recordId);
        if (!EXPORT_TYPE.equals(stored.getExportType())) {
            throw new Exception(ErrorCode.PARA_ERROR.formatMessage("Not an export task: " + recordId));
        }
        // fastjson's getLongValue gives 0 for a missing key. A value of 0 or less means no cap in
        // writeText and the FinalData.MAX_EXCEL_NUMBER fallback for xlsx. Example: rows=500 stops
        // after 500 rows.
        long rowCap = exportProperties.getLongValue("rows");
        String tableName = exportProperties.getString("tableName");

        Map datasource = dbHandler.getDatasourceByDatasourceInfo(dsName, null, dbName, schemaName);
        JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection((String) datasource.get("type"));

        // This separate object carries only the id and the result fields set in finally, and it is
        // what the status update receives; the stored record is left as read.
        RecordDataExport record = new RecordDataExport();
        record.setId(recordId);
        // Timing is in whole seconds: a start at 100 and an end at 103 records an execute time of
        // 3.
        int startTime = DateUtils.nowInSeconds();
        long totalNum = 0;
        String errorMessage = "";
        boolean isHasErrorThrow = false;
        // These are declared outside the try so that finally can release them even when the
        // connection or query fails partway, in which case they may still be null.
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            Connection connection = jdbc.getConnection(datasource);
            statement = jdbc.getStreamStatement(connection);
            resultSet = JDBCExecutor.executeStreamQueryResultSets(statement, exportSql);

            String charset = getCharset(fileCoding);
            // The name goes in the filename* form, URL-encoded as UTF-8, with '+' replaced by %20
            // because URLEncoder encodes spaces as '+'. Example: 'my data' as csv becomes
            // my%20data.csv. Headers are set here, before any body bytes, because they cannot
            // change once the response is committed.
            response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''"
                    + URLEncoder.encode(fileName + "." + getExtension(fileFormat), "UTF-8").replace("+", "%20"));
            if (FinalData.EXCEL.equals(fileFormat)) {
                response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                SXSSFWorkbook workbook = new SXSSFWorkbook();
                try {
                    // The row limit is the cap when it is positive, otherwise
                    // FinalData.MAX_EXCEL_NUMBER. The workbook is written to the response only
                    // after all rows are added. dispose in finally deletes the temporary files
                    // SXSSF keeps for flushed rows, even when writing fails.
                    totalNum = ExcelUtils.writeResultSetToWorkbook(workbook, resultSet, (String) datasource.get("type"), null,
                            rowCap > 0 ? rowCap : FinalData.MAX_EXCEL_NUMBER);
                    workbook.write(response.getOutputStream());
                } finally {
                    workbook.dispose();
                }
            } else {
                // For text formats the charset appears both in the Content-Type and in the writer
                // that encodes the rows, so a GBK export is declared and encoded as GBK.
                response.setContentType(getContentType(fileFormat) + ";charset=" + charset);
                totalNum = writeText(jdbc, resultSet, fileFormat, tableName, rowCap,
                        new BufferedWriter(new OutputStreamWriter(response.getOutputStream(), charset)));
            }
        } catch (Exception ex) {
            // The error is logged and its message kept for the task record, then rethrown so the
            // caller still sees the failure. totalNum keeps a count only if row writing had
            // already returned; otherwise the record shows 0.
            log.error("exportDataLikeCSVOrExcel errorMessage: ", ex);
            isHasErrorThrow = true;
            errorMessage = ex.getMessage();
            throw ex;
        } finally {
            // On success and on failure alike, resources are released first and the outcome is
            // written afterwards: status 1 on success, 0 when an exception was thrown.
            JDBCExecutor.releaseConnection(resultSet, statement, datasource, true);
            String prefixErrorLogFormat = "Total number is %s, success number is: %s, error number is %s.\r\n";
            record.setExecuteStatus(isHasErrorThrow ? 0 : 1);
            record.setRowNum(totalNum);
            record.setE_int1((int) totalNum);
            // The success count always equals the total and the error count is always 0, so a
            // failure shows only through the appended message. Example: 1200 rows gives "Total
            // number is 1200, success number is: 1200, error number is 0." plus CRLF.
            record.setErrorLog(String.format(prefixErrorLogFormat, totalNum, totalNum, 0) + errorMessage);
            record.setSqlExecuteTime(DateUtils.nowInSeconds() - startTime);
            recordDataExportMapper.updateStatusByPrimaryKey12(record);
        }
    }

    // writes csv, sql or json lines, returns the row count
    private long writeText(JDBCConnectionI jdbc, ResultSet resultSet, String fileFormat, String tableName, long rowCap,
                           BufferedWriter writer) throws Exception {
        // Column metadata is read once, before any row. Type and subtype codes per 1-based column
        // feed each row builder, quoted labels form the INSERT column list, and the raw labels
        // form the CSV header.
        ResultSetMetaData md = resultSet.getMetaData();
        int columnCount = md.getColumnCount();
        Map<Integer, Integer> mapColumnType = new HashMap<>();
        Map<Integer, Integer> mapColumnSubType = new HashMap<>();
        List<String> columns = new ArrayList<>();
        StringBuilder csvHeader = new StringBuilder();
        for (int i = 1; i <= columnCount; i++) {
            String columnType = md.getColumnTypeName(i);
            mapColumnType.put(i, jdbc.getColumnType(columnType));
            mapColumnSubType.put(i, jdbc.getColumnSubType(columnType));
            columns.add(jdbc.formatObject(md.getColumnLabel(i)));
            ((BaseJDBCConnection) jdbc).buildCSVStringBuilder(csvHeader, md.getColumnLabel(i), i, columnCount, ",");
        }
        // Each sql line starts with this prefix. Example: table t with columns a and b gives
        // INSERT INTO t (a,b) VALUES (, with names quoted by formatObject for the data source
        // type.
        String insertPrefix = "INSERT INTO " + jdbc.formatObject(tableName) + " (" + String.join(",", columns) + ") VALUES (";
        if (FinalData.CSV.equals(fileFormat)) {
            writer.write(csvHeader.toString());
        } else if (FinalData.JSON.equals(fileFormat)) {
            writer.write("[");
        }
        long totalNum = 0;
        // The cap is tested before next(), so no row past the cap is fetched. With a cap of 2 the
        // loop writes two rows and stops without reading a third.
        while ((rowCap <= 0 || totalNum < rowCap) && resultSet.next()) {
            if (FinalData.CSV.equals(fileFormat)) {
                writer.write(jdbc.buildCSVLineValue(resultSet, columnCount, ",", mapColumnType, mapColumnSubType, null));
            } else if (FinalData.SQL.equals(fileFormat)) {
                writer.write(jdbc.buildSQLLineValue(insertPrefix, resultSet, columnCount, ",", mapColumnType, mapColumnSubType));
            } else {
                // Any format other than csv and sql is written as JSON. From the second row on,
                // objects are prefixed with ",\n", so the output reads [, \n{row1}, ,\n{row2} and
                // so on, which keeps the array valid.
                writer.write((totalNum > 0 ? ",\n" : "\n") + jdbc.buildJSONLineValue(resultSet, columnCount, mapColumnType, mapColumnSubType));
            }
            totalNum++;
        }
        // The closing bracket is written even when there are no rows, giving "[\n]\n", an empty
        // array.
        if (FinalData.JSON.equals(fileFormat)) {
            writer.write("\n]\n");
        }
        // Flush pushes the buffered text to the response stream; the writer is not closed here.
        writer.flush();
        return totalNum;
    }

    /**
     * Checks the export and saves it as a running task; the right side is the download url
     */
    @Override
    public Pair<RecordDataExport, String> saveExportDataInfo(JSONObject saveInfo, boolean noOperate, String ip) throws Exception {
        SessionUser sessionUser = SessionContainer.getSessionUser();
        if (sessionUser == null) {
            throw new Exception(ErrorCode.USER_ERROR.formatMessage("User information does not exist"));
        }
        String dsName = saveInfo.getString("dsName");
        String dbName = saveInfo.getString("dbName");
        String schemaName = saveInfo.getString("schemaName");
        String tableName = saveInfo.getString("tableName");
        String fileType = saveInfo.getString("fileType");
        String exportType = saveInfo.getString("exportType");
        // Only these four formats are accepted; fileCoding is not validated here and is resolved
        // later by getCharset.
        if (!FinalData.EXCEL.equals(fileType) && !FinalData.CSV.equals(fileType)
                && !FinalData.SQL.equals(fileType) && !FinalData.JSON.equals(fileType)) {
            throw new Exception(ErrorCode.PARA_ERROR.formatMessage("Unsupported file type: " + fileType));
        }
        // the download runs without a session, so the checks are made here
        approvalService.checkImportAndExportPermission(dsName, SystemPermissionRuleEnum.EXPORT);

        Map datasource = dbHandler.getDatasourceByDatasourceInfo(dsName, null, dbName, schemaName);
        JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection((String) datasource.get("type"));
        String exportSql;
        // For whole-table exports the SQL is generated from the table name; customRows differs
        // from all only in the row cap stored below.
        if ("all".equals(exportType) || "customRows".equals(exportType)) {
            exportSql = "SELECT * FROM " + jdbc.getFullTable(dbName, schemaName, tableName);
        } else {
            // selectData and filterResultSet: the query that gave the result set
            exportSql = saveInfo.getString("query");
            // The supplied query is trimmed before the select check, then passed through risk
            // control for this data source. When tableName is blank, it becomes the first table
            // the query references, or 'export' if none is found. It then serves as the INSERT
            // target and the default file name.
            if (StringUtils.isBlank(exportSql) || !SQLTypeCheck.isSelectSQl(exportSql.trim())) {
                throw new Exception(ErrorCode.PARA_ERROR.formatMessage("Only a query can be exported"));
            }
            approvalService.checkSQLRiskControl(exportSql, dsName);
            if (StringUtils.isBlank(tableName)) {
                List<String> tables = jdbc.getSQLTables(exportSql);
                tableName = tables.isEmpty() ? "export" : tables.get(0);
            }
        }
        // Example: a blank fileName for a query on orders yields orders, and a csv download is
        // named orders.csv.
        String fileName = saveInfo.getString("fileName");
        if (StringUtils.isBlank(fileName)) {
            fileName = tableName;
        }
        JSONObject exportProperties = new JSONObject();
        exportProperties.put("exportType", exportType);
        // For 'all' the cap is forced to 0, meaning no cap. Other types store the requested rows,
        // and a missing rows value also becomes 0.
        exportProperties.put("rows", "all".equals(exportType) ? 0 : saveInfo.getLongValue("rows"));
        exportProperties.put("tableName", tableName);

        RecordDataExport record = new RecordDataExport();
        // The random UUID is both the key the download looks up and the last segment of the
        // returned path.
        record.setId(UUID.randomUUID().toString());
        record.setDsName(dsName);
        record.setDbName(dbName);
        record.setSchemaName(schemaName);
        record.setSqlString(exportSql);
        record.setStartTime(DateUtils.nowInMillis());
        record.setStartTimestamp(DateUtils.getDate());
        // The record is inserted with status 11; the download later replaces it with 1 or 0.
        record.setExecuteStatus(11);
        record.setUserId(sessionUser.getUserId());
        record.setFileName(fileName);
        record.setFileFormat(fileType);
        record.setFileCoding(saveInfo.getString("fileCoding"));
        record.setExportProperties(exportProperties.toJSONString());
        record.setExportType(EXPORT_TYPE);
        record.setIp(ip);
        recordDataExportMapper.insertRecord(record);
        return Pair.of(record, "/export/data/" + record.getId());
    }

    /**
     * Import/export tasks of the logged-in user, all users' for an admin
     */
    @Override
    public List<Map> getUserTask(JSONObject param) throws Exception {
        SessionUser sessionUser = SessionContainer.getSessionUser();
        if (sessionUser == null) {
            throw new Exception(ErrorCode.USER_ERROR.formatMessage("User information does not exist"));
        }
        if (param == null) {
            param = new JSONObject();
        }
        // Admins pass a null user id, so the lookup is not tied to one user. startTime defaults to
        // 0 when absent, and the page size comes from configuration.
        Integer userId = userService.isAdmin() ? null : sessionUser.getUserId();
        return recordDataExportMapper.getTaskByUserId(userId, userService.getUserIdentity(), param.getString("dsName"),
                param.getLongValue("startTime"), param.getString("exportType"), ConfigHandler.HISTORY_EXPORT_PAGE_SIZE);
    }

    // file coding of the record: 1 or utf8 is UTF-8, 2 or gbk is GBK
    static String getCharset(String fileCoding) {
        // A blank value also maps to UTF-8. Example: '1', 'utf8' or 'UTF8' give UTF-8, and '2'
        // gives GBK. Any other value is used as a charset name as given, so an unknown name fails
        // when the writer is created.
        if (StringUtils.isBlank(fileCoding) || "1".equals(fileCoding) || "utf8".equalsIgnoreCase(fileCoding)) {
            return StandardCharsets.UTF_8.name();
        }
        if ("2".equals(fileCoding)) {
            return "GBK";
        }
        return fileCoding;
    }

    private static String getExtension(String fileFormat) {
        // Excel gets the xlsx extension; every other format uses its own format string as the
        // extension.
        return FinalData.EXCEL.equals(fileFormat) ? "xlsx" : fileFormat;
    }

    private static String getContentType(String fileFormat) {
        // SQL and any unrecognised format fall through to text/plain.
        if (FinalData.CSV.equals(fileFormat)) {
            return "text/csv";
        }
        if (FinalData.JSON.equals(fileFormat)) {
            return "application/json";
        }
        return "text/plain";
    }
}
