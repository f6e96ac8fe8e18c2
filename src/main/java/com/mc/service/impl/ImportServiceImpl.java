/*
 * Loads rows into a database table from three sources: an uploaded CSV or Excel file, values
 * generated per column, or the result of a query run on another datasource. Each operation
 * resolves the datasource through DBHandler and gets a dialect object from
 * JDBCConnectionDispacher. That object quotes the column names, builds a parameterized INSERT and
 * binds each value by column type. Each run is logged as a RecordDataExport row: it is inserted
 * with status 11, its row count is rewritten every 100000 rows, and at the end it gets status 1 or
 * 0, elapsed seconds, counts and at most ten per-row error messages. The executeMethod option
 * picks one of three modes: batched inserts in one transaction, row-by-row inserts that stop at
 * the first failure, or row-by-row inserts that count failures and carry on. Only test data
 * generation runs on a background thread, and pairMap lets cancelRandomData reach that thread and
 * its connection.
 */
package com.mc.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.common.DBHandler;
import com.mc.common.DataHandler;
import com.mc.common.ErrorCode;
import com.mc.common.ExcelUtils;
import com.mc.common.SQLParse;
import com.mc.dao.master.RecordDataExportMapper;
import com.mc.datasource.JDBCConnectionDispacher;
import com.mc.datasource.JDBCConnectionI;
import com.mc.datasource.JDBCExecutor;
import com.mc.entity.RecordDataExport;
import com.mc.entity.SessionContainer;
import com.mc.entity.SessionUser;
import com.mc.entity.dto.ImportDataDto;
import com.mc.enums.SystemPermissionRuleEnum;
import com.mc.exception.PermissionException;
import com.mc.service.ApprovalService;
import com.mc.service.ImportService;
import com.mc.utils.DateUtils;

import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring service behind ImportService. It keeps only pairMap as mutable state shared between
 * calls; every other value lives in locals of the method that uses it.
 */
@Service
public class ImportServiceImpl implements ImportService {
    private static final Logger log = LoggerFactory.getLogger(ImportServiceImpl.class);
    /**
     * Maps the record id of a running generateTestData job to its JDBC connection and its
     * single-thread executor. The request thread adds the entry, and the worker thread or
     * cancelRandomData removes it, so a concurrent map is used. An entry exists only from job
     * start until the worker's finally block runs or a cancel takes it.
     */
    private Map<String, Pair<Connection, ExecutorService>> pairMap = new ConcurrentHashMap<>();
    @Autowired
    private DBHandler dbHandler;
    @Autowired
    private RecordDataExportMapper recordDataExportMapper;

    private int batchNum = 5000;
    @Autowired
    private ApprovalService approvalService;

    /**
     * Dispatches on fileType, ignoring case: "csv" goes to importCSV and "excel" goes to
     * importExcel. Any other value returns without opening a connection or writing a log record.
     */
    @Override
    public void importData(MultipartFile file, ImportDataDto importDataDto, String ip) throws Exception {
        if ("csv".equalsIgnoreCase(importDataDto.getFileType())) {
            importCSV(file, importDataDto, ip);
        } else if ("excel".equalsIgnoreCase(importDataDto.getFileType())) {
            importExcel(file, importDataDto, ip);
        }
    }


    /*
     * 生成随机数据
     *
     */
    @Override
    public void generateTestData(String dsName, String dbName, String schemaName, String tableName, int num,
                                 JSONArray insertColumns, String ip, JSONObject jsonObject) throws Exception {
        // A logged-in session user is required before anything else happens. The user id is only
        // stored on the log record.
        SessionUser sessionUser = SessionContainer.getSessionUser();
        if (sessionUser == null) {
            throw new Exception(ErrorCode.USER_ERROR.formatMessage("User information is not existed"));
        }
        int userId = sessionUser.getUserId();

        // Looks up the connection settings by datasource, database and schema names. The "type"
        // entry selects the dialect-specific JDBCConnectionI, and later SQLite checks use it too.
        Map datasource = dbHandler.getDatasourceByDatasourceInfo(dsName, null, dbName, schemaName);
        String type = (String) datasource.get("type");
        JDBCConnectionI jdbcConnection = JDBCConnectionDispacher.getJDBCConnection(type);

        Connection connection = jdbcConnection.getConnection(datasource);
        Map<String, String> column2TypeMap = new HashMap<>();
        Map<String, Long> mapMinValue = new HashMap<>();
        Map<String, Long> mapMaxValue = new HashMap<>();
        List<String> selectColumnList = new ArrayList<>();
        List<String> quoteColumns = new ArrayList<>();
        List<String> placeholders = new ArrayList<>();
        int size = insertColumns.size();
        // Collects four parallel per-column views in request order: type, value bounds, raw name
        // and quoted name. Parameter j of the INSERT therefore matches selectColumnList.get(j -
        // 1).
        for (int i = 0; i < size; ++i) {
            JSONObject columnObject = insertColumns.getJSONObject(i);
            String columnName = columnObject.getString("colName");
            String columnType = columnObject.getString("colType");
            Object minValue = columnObject.getString("minValue");
            Object maxValue = columnObject.getString("maxValue");
            // Bounds used when the request leaves minValue or maxValue empty. Both are read first
            // as strings only to test emptiness, and then parsed as longs.
            long realMinValue = 0L;
            long realMaxValue = 9999999999L;
            if (DataHandler.isNotEmpty(minValue)) {
                realMinValue = columnObject.getLongValue(("minValue"));
            }
            if (DataHandler.isNotEmpty(maxValue)) {
                realMaxValue = columnObject.getLongValue(("maxValue"));
            }
            column2TypeMap.put(columnName, columnType);
            mapMinValue.put(columnName, realMinValue);
            mapMaxValue.put(columnName, realMaxValue);
            selectColumnList.add(columnName);
            // The dialect object quotes each column name for the INSERT. The unquoted name stays
            // in selectColumnList because it is the key of the type and bound maps.
            quoteColumns.add(jdbcConnection.formatObject(columnName));
            placeholders.add("?");
        }

        String columnSql = String.join(",", quoteColumns);
        String placeholderSql = String.join(",", placeholders);
        // One "?" per column, so for columns a and b the dialect builds its INSERT from "a","b"
        // (quoted as it chooses) and "?,?". The statement is prepared once and reused for every
        // generated row.
        String insertSql = jdbcConnection.insertTableDataSQL(dbName, schemaName, tableName, columnSql, placeholderSql);
        PreparedStatement preparedStatement = connection.prepareStatement(insertSql);
        // Time in seconds; the worker subtracts it at the end to get sqlExecuteTime.
        int startTime = DateUtils.nowInSeconds();
        // Updates go through this separate object, which carries only the id and the fields set
        // later. The full row is built by initRecordData and inserted just below.
        RecordDataExport record = new RecordDataExport();

        // 日志记录开始
        String recordId = UUID.randomUUID().toString();
        record.setId(recordId);
        // The log row is inserted before the permission check, so a refused request still leaves a
        // record. The table name goes into the file-name field and the INSERT text into sqlString.
        RecordDataExport recordDataExport = initRecordData(userId, recordId, dsName, dbName, schemaName, tableName, "", "", insertSql, "generate", ip);
        recordDataExportMapper.insertRecord(recordDataExport);

        try {
            // If this check throws, the record is closed with status 0 and the statement and
            // connection are released before the exception is rethrown. Nothing has been written
            // to the table at that point.
            approvalService.checkImportAndExportPermission(dsName, SystemPermissionRuleEnum.GENERATE_TEST_DATA);
        } catch (Exception ex) {
            // 日志记录
            record.setErrorCode(400);
            if (ex instanceof PermissionException) {
                record.setErrorCode(401);
            }
            record.setExecuteStatus(0);
            record.setErrorLog(ex.getMessage());
            recordDataExportMapper.updateStatusByPrimaryKey12(record);
            JDBCExecutor.release(null, preparedStatement, connection, true);
            throw ex;
        }

        // One thread runs the whole generation, so the rows are inserted in order on a single
        // connection. The request returns as soon as the task is queued.
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        // Registered before the truncate and the submit so that cancelRandomData can find the job
        // by its record id from this point on.
        pairMap.put(recordId, Pair.of(connection, executorService));

        Throwable[] throwable = new Throwable[1];

        //sqlnum
        int batchSQLNum = jsonObject.getIntValue("sqlNum");
        String executeMethod = jsonObject.getString("executeMethod");
        boolean hasTransaction = false;
        boolean isErrorContinueTemp = false;
        // Any executeMethod other than these two strings leaves both flags false. Each row is then
        // inserted on its own, and the first failure stops the job.
        if (executeMethod.equals("isTransaction")) {
            hasTransaction = true;
        } else if (executeMethod.equals("isErrorContinue")) {
            isErrorContinueTemp = true;
        }
        boolean isErrorContinue = isErrorContinueTemp;
        if (batchSQLNum <= 0) {
            batchSQLNum = 1;
        }
        //事务控制
        if (hasTransaction) {
            // For SQLite the auto-commit setting is left unchanged, and commit and rollback are
            // skipped further down.
            if (!SQLParse.isSQLite(type)) {
                connection.setAutoCommit(false);
            }
        }

        // 追加模式
        String clearDataMode = jsonObject.getString("appendMode");
        // "truncate" clears the table on the calling thread before generation starts; any other
        // appendMode keeps the existing rows. If clearing fails, the job entry is removed and the
        // executor and connection are released before rethrowing.
        if (clearDataMode.equals("truncate")) {
            String clearedTableDataSql = jdbcConnection.clearTableDataSql(dbName, schemaName, tableName);
            try {
                JDBCExecutor.executeUpdateSQL_internal(connection, clearedTableDataSql, false);
            } catch (Exception ex) {
                pairMap.remove(recordId);
                executorService.shutdown();
                JDBCExecutor.release(null, preparedStatement, connection, true);
                throw ex;
            }
        }


        // The lambda can only capture effectively final locals, so the values adjusted above are
        // copied into finals.
        final boolean finalHasTransaction = hasTransaction;
        final int finalBatchSQLNum = batchSQLNum;
        // Counters live inside the task; they are read back only in its finally block to build the
        // summary written to the log record.
        executorService.submit(() -> {
            StringBuilder sbErrorMsg = new StringBuilder();
            int totalNum = 0;
            int successInsertNum = 0;
            int errorInsertNum = 0;
            boolean isHasErrorThrow = false;
            try {
                if (finalHasTransaction) {
                    // Transactional mode: every row is added to the JDBC batch, and one commit at
                    // the end covers all of them.
                    for (int i = 0; i < num; i++) {
                        ++totalNum;
                        for (int j = 1; j <= selectColumnList.size(); ++j) {
                            //根据列定义，生成随机数据
                            String columnName = selectColumnList.get(j - 1);
                            String columnRealType = column2TypeMap.get(columnName);
                            Integer columnType = jdbcConnection.getColumnType(columnRealType);
                            Long minValue = mapMinValue.get(columnName);
                            Long maxValue = mapMaxValue.get(columnName);

                            // The dialect fills parameter j with a value for the column's type. It
                            // also receives the 1-based row number, the total row count and the
                            // column's min and max values.
                            jdbcConnection.generateColumnData(preparedStatement, columnType, columnRealType, j, i + 1, num, minValue, maxValue);

                        }
                        preparedStatement.addBatch();
                        // The test uses the zero-based i. With sqlNum 3, rows 0 to 3 are sent
                        // together when i is 3, then rows 4 to 6 when i is 6. Any rows left over
                        // go out with the executeBatch after the loop.
                        if (i >= finalBatchSQLNum) {
                            if (i % finalBatchSQLNum == 0) {
                                preparedStatement.executeBatch();
                                preparedStatement.clearBatch();
                            }
                        }
                        // Every 100000 rows the running row count is written to the log record so
                        // progress can be seen while the job runs.
                        if (totalNum > 0 && totalNum % 100000 == 0) {
                            record.setRowNum(Long.valueOf(totalNum));
                            recordDataExportMapper.updateStatusByPrimaryKey12(record);
                        }
                    }
                    // Sends whatever is still in the batch, then commits unless the target is
                    // SQLite.
                    preparedStatement.executeBatch();
                    preparedStatement.clearBatch();
                    if (finalHasTransaction) {
                        if (!SQLParse.isSQLite(type)) {
                            connection.commit();
                        }
                    }
                } else {
                    // Row-by-row mode: each row is executed at once, so in auto-commit mode
                    // earlier rows stay inserted when a later row fails.
                    for (int i = 0; i < num; i++) {
                        try {
                            totalNum++;
                            for (int j = 1; j <= selectColumnList.size(); ++j) {
                                //根据列定义，生成随机数据
                                String columnName = selectColumnList.get(j - 1);
                                String columnRealType = column2TypeMap.get(columnName);
                                Integer columnType = jdbcConnection.getColumnType(columnRealType);
                                Long minValue = mapMinValue.get(columnName);
                                Long maxValue = mapMaxValue.get(columnName);

                                jdbcConnection.generateColumnData(preparedStatement, columnType, columnRealType, j, i + 1, num, minValue, maxValue);
                            }
                            preparedStatement.execute();
                            ++successInsertNum;
                        } catch (java.sql.SQLException e) {
                            ++errorInsertNum;
                            // Without isErrorContinue, the first failing row ends the job through
                            // the outer catch, which marks it failed.
                            if (!isErrorContinue) {
                                throw e;
                            }
                            // The first ten failure messages are kept one per line. The eleventh
                            // adds " [more...]", and later ones are counted but not recorded.
                            if (errorInsertNum > 0 && errorInsertNum <= 10) {
                                sbErrorMsg.append(e.getMessage()).append(System.lineSeparator());
                            } else if (errorInsertNum == 11) {
                                sbErrorMsg.append(" [more...]");
                            }
                        }
                        if (totalNum > 0 && totalNum % 100000 == 0) {
                            record.setRowNum(Long.valueOf(totalNum));
                            recordDataExportMapper.updateStatusByPrimaryKey12(record);
                        }
                    }
                }
                log.info("Generate sample data volume is: {}", num);
            } catch (Throwable ex) {
                log.error("generateTestData --> ", ex);
                record.setErrorCode(400);
                isHasErrorThrow = true;
                sbErrorMsg.append(ex.getMessage());
                throwable[0] = ex;
                if (finalHasTransaction) {
                    if (!SQLParse.isSQLite(type)) {
                        try {
                            // A rollback failure is swallowed so the finally block can still write
                            // the log record.
                            connection.rollback();
                        } catch (java.sql.SQLException e) {
                        }
                    }
                }
                // The return leaves the task with nothing thrown to the executor; the finally
                // block below still runs and records the outcome.
                return;
            } finally {
                // 资源释放
                JDBCExecutor.releaseConnection(null, null, datasource, true);
                // 日志记录
                String prefixErrorLogFormat = "Total number is %s, success number is: %s, error number is %s.\r\n";
                String prefixErrorLog = "";
                // In transactional mode the per-row counters are not maintained, so they are
                // derived here. On failure every attempted row counts as failed (success 0, errors
                // = total), and on success every row counts as inserted.
                if (isHasErrorThrow) {
                    record.setExecuteStatus(0);
                    if (finalHasTransaction) {
                        successInsertNum = 0;
                        errorInsertNum = totalNum;
                    }
                } else {
                    record.setExecuteStatus(1);
                    if (finalHasTransaction) {
                        successInsertNum = totalNum;
                    }
                }
                // Produces a summary line such as "Total number is 5, success number is: 3, error
                // number is 2."; the kept error messages follow it.
                prefixErrorLog = String.format(prefixErrorLogFormat, totalNum, successInsertNum, errorInsertNum);

                record.setId(recordId);
                int recordEndTime = DateUtils.nowInSeconds();
                record.setSqlExecuteTime(recordEndTime - startTime);
                record.setRowNum(Long.valueOf(totalNum));
                record.setE_int1(successInsertNum);
                record.setErrorLog(prefixErrorLog + sbErrorMsg.toString());
                recordDataExportMapper.updateStatusByPrimaryKey12(record);

                // 线程池移除缓存
                pairMap.remove(recordId);
            }
        });
        // Lets the queued task run to completion but accepts no further tasks, so the thread ends
        // once generation is done.
        executorService.shutdown();
    }

    /**
     * Cancels a running generateTestData job by the record id it logged; a blank id does nothing.
     */
    @Override
    public void cancelRandomData(String recordId) {
        if (!StringUtils.isBlank(recordId)) {
            // The record's state is updated with the values 0 and 11 before the job is stopped,
            // even when no running job matches the id.
            recordDataExportMapper.updateImportExportRecordStateByRecordId(recordId, 0, 11);
            // remove returns the entry at most once, so a job is released by only one caller, even
            // if cancel and the worker's own cleanup race.
            Pair<Connection, ExecutorService> pair = pairMap.remove(recordId);
            if (pair != null) {

                Connection connection = pair.getLeft();
                // Releasing the connection under the worker makes its next JDBC call fail, and the
                // worker then goes through its catch and finally blocks.
                JDBCExecutor.release(null, null, connection, true);
                ExecutorService executorService = pair.getRight();
                if (executorService != null) {
                    // shutdownNow also interrupts the worker thread.
                    executorService.shutdownNow();
                }
            }
        }

    }

    /**
     * Imports a CSV upload into an existing or newly created table on the calling thread. Failures
     * are logged on the record and rethrown to the caller.
     */
    private void importCSV(MultipartFile file, ImportDataDto importDataDto, String ip) throws Exception {

        SessionUser sessionUser = SessionContainer.getSessionUser();
        if (sessionUser == null) {
            throw new Exception(ErrorCode.USER_ERROR.formatMessage("User information is not existed"));
        }
        int userId = sessionUser.getUserId();


        ImportDataDto.ImportDataConfig importDataConfig = importDataDto.getConfig();
        // With no config in the request, a default ImportDataConfig supplies the encoding, null
        // marker and separator.
        if (importDataConfig == null) {
            importDataConfig = new ImportDataDto.ImportDataConfig();
        }
        String dsName = importDataDto.getDsName();
        String dbName = importDataDto.getDbName();
        String schemaName = importDataDto.getSchemaName();
        String tableName = importDataDto.getTableName();


        Map datasource = dbHandler.getDatasourceByDatasourceInfo(dsName, null, dbName, schemaName);
        String type = (String) datasource.get("type");
        JDBCConnectionI jdbcConnection = JDBCConnectionDispacher.getJDBCConnection(type);
        Connection connection = jdbcConnection.getConnection(datasource);

        //批次处理新增
        int batchSQLNum = importDataDto.getSqlNum();
        String executeMethod = importDataDto.getExecuteMethod();
        boolean hasTransaction = false;
        boolean isErrorContinue = false;
        if (executeMethod.equals("isTransaction")) {
            hasTransaction = true;
        } else if (executeMethod.equals("isErrorContinue")) {
            isErrorContinue = true;
        }
        // Here the batch size is corrected only for the transactional mode, the only branch that
        // reads it.
        if (hasTransaction) {
            if (batchSQLNum <= 0) {
                batchSQLNum = 1;
            }
        }
        //事务控制
        if (hasTransaction) {
            if (!SQLParse.isSQLite(type)) {
                connection.setAutoCommit(false);
            }
        }

        // Single-element arrays hold values that the try and finally blocks both update and read.
        int[] startTime = {DateUtils.nowInSeconds()};
        CSVParser csvParser = null;
        StringBuilder sbErrorMsg = new StringBuilder();
        int[] totalNum = {0};
        int errorInsertNum = 0;
        int successInsertNum = 0;
        boolean isHasErrorThrow = false;

        // 日志记录
        RecordDataExport record = new RecordDataExport();
        try {
            // 日志记录开始
            String recordId = UUID.randomUUID().toString();
            record.setId(recordId);
            // The uploaded file name is logged in place of the table name, with format "csv" and
            // the configured encoding.
            RecordDataExport recordDataExport = initRecordData(userId, recordId, dsName, dbName, schemaName, file.getOriginalFilename(), "csv",
                    importDataConfig.getEncoding(), "", "import", ip);
            recordDataExportMapper.insertRecord(recordDataExport);

            // Checked after the log row is inserted, so a refused import is recorded with error
            // code 401 by the catch below.
            approvalService.checkImportAndExportPermission(dsName, SystemPermissionRuleEnum.IMPORT);

            // 创建表
            String createTableSQL = importDataDto.getCreateTableSQL();
            // An optional CREATE statement runs first, so the column type lookup below can see the
            // new table.
            if (DataHandler.isNotEmpty(createTableSQL)) {
                JDBCExecutor.executeUpdateSQL_internal(connection, createTableSQL, false);
            }

            // Maps each target column name to its database type name. It is read after the
            // optional CREATE so that new columns are included.
            Map<String, String> column2TypeMap = jdbcConnection.column2TypeMap(datasource, connection, dbName, schemaName, tableName, false);
            List<String> headTypes = new ArrayList<>();

            LinkedHashMap<String, String> headMap = importDataDto.getHeadMap();
            String headSql = "";
            String placeholderSql = "";
            StringBuilder headSqlSb = new StringBuilder();
            StringBuilder placeholderSqlSb = new StringBuilder();
            List<Integer> skippingColumns = new ArrayList<>();
            int idxCol = 0;//列索引，有可能某些列不导入
            // headMap values list, in file column order, the target column for each file column; a
            // blank value means the file column is not imported. For values ["id", "", "name"],
            // the column list holds id and name, the placeholders are "?,?", skippingColumns is
            // [1], and headTypes keeps all three positions so that file index j still finds its
            // type.
            for (String columnHead : headMap.values()) {
                headTypes.add(column2TypeMap.get(columnHead));
                if (!StringUtils.isBlank(columnHead)) {
                    headSqlSb.append(jdbcConnection.formatObject(columnHead)).append(",");
                    placeholderSqlSb.append("?").append(",");
                } else {
                    // 跳过的列
                    skippingColumns.add(idxCol);
                }
                ++idxCol;
            }
            headSql = headSqlSb.toString();
            placeholderSql = placeholderSqlSb.toString();
            // Each name and placeholder was added with a trailing comma, so the last comma is cut
            // off. When every column is skipped, both strings stay empty.
            if (headSql.endsWith(",")) {
                headSql = headSql.substring(0, headSql.length() - 1);
            }
            if (placeholderSql.endsWith(",")) {
                placeholderSql = placeholderSql.substring(0, placeholderSql.length() - 1);
            }

            String insertSql = jdbcConnection.insertTableDataSQL(dbName, schemaName, tableName, headSql, placeholderSql);
            log.info("headTypes {}", headTypes);
            log.info("insertSql {}", insertSql);

            // 追加模式
            String clearDataMode = importDataDto.getAppendMode();
            // Clearing happens after the optional CREATE and before any row is read; in
            // transactional mode, whether the clear can be rolled back depends on the database.
            if (clearDataMode.equals("truncate")) {
                String clearedTableDataSql = jdbcConnection.clearTableDataSql(dbName, schemaName, tableName);
                JDBCExecutor.executeUpdateSQL_internal(connection, clearedTableDataSql, false);
            }

            PreparedStatement ps = connection.prepareStatement(insertSql);
            //开始导入
            String fileEncoding = importDataConfig.getEncoding().trim();
            String nullFlag = importDataConfig.getNullFlag().trim();
            // CSVFormat takes a single char delimiter, so a missing separator or one longer than
            // one character is rejected with an exception.
            if (importDataConfig.getSeparator() == null || importDataConfig.getSeparator().length() != 1) {
                throw new Exception("Multiple delimiters are not supported");
            }
            char separaterChar = importDataConfig.getSeparator().charAt(0);
            // The first CSV record is consumed as the header and is not counted. Any field equal
            // to the trimmed nullFlag is returned as null and bound as null.
            csvParser = new CSVParser(new InputStreamReader(file.getInputStream(),
                    fileEncoding),
                    CSVFormat.DEFAULT.withDelimiter(separaterChar)
                            .withFirstRecordAsHeader().withNullString(nullFlag));
            int totalNumSize = 0;
            Iterator<CSVRecord> recordIterator = csvParser.iterator();

            // totalNum[0] follows the 1-based count of data records, so the summary and progress
            // updates count records read, including failed ones.
            while (recordIterator.hasNext()) {
                totalNumSize += 1;
                totalNum[0] = totalNumSize;
                CSVRecord csvRecord = recordIterator.next();
                int columnSize = csvRecord.size();
                if (hasTransaction) {
                    int parameterIndex = 1;
                    // File column j binds to the next parameter only when j is not skipped. With
                    // skippingColumns [1], column 0 goes to parameter 1 and column 2 to parameter
                    // 2.
                    for (int j = 0; j < columnSize; ++j) {
                        if (skippingColumns.contains(j)) {
                            continue;
                        }
                        String columnRealType = headTypes.get(j);
                        String data = csvRecord.get(j);
                        Integer columnType = jdbcConnection.getColumnType(columnRealType);
                        jdbcConnection.importData(ps, columnType, columnRealType, parameterIndex, data);
                        ++parameterIndex;
                    }
                    ps.addBatch();
                    // This counter is 1-based, so with sqlNum 3 batches are sent after records 3,
                    // 6, 9 and so on. The tail goes out after the loop.
                    if (totalNumSize >= batchSQLNum) {
                        if (totalNumSize % batchSQLNum == 0) {
                            ps.executeBatch();
                            ps.clearBatch();
                        }
                    }
                } else {
                    try {
                        int parameterIndex = 1;
                        for (int j = 0; j < columnSize; ++j) {
                            if (skippingColumns.contains(j)) {
                                continue;
                            }
                            String columnRealType = headTypes.get(j);
                            String data = csvRecord.get(j);
                            Integer columnType = jdbcConnection.getColumnType(columnRealType);
                            jdbcConnection.importData(ps, columnType, columnRealType, parameterIndex, data);
                            ++parameterIndex;
                        }
                        ps.execute();
                        ++successInsertNum;
                    } catch (Exception ex) {
                        ++errorInsertNum;
                        if (!isErrorContinue) {
                            throw ex;
                        }
                        if (errorInsertNum > 0 && errorInsertNum <= 10) {
                            sbErrorMsg.append(ex.getMessage()).append(System.lineSeparator());
                        } else if (errorInsertNum == 11) {
                            sbErrorMsg.append(" [more...]");
                        }
                    }
                }
                // Writes the row count to the log every 100000 records read.
                if (totalNumSize > 0 && totalNumSize % 100000 == 0) {
                    record.setRowNum(Long.valueOf(totalNumSize));
                    recordDataExportMapper.updateStatusByPrimaryKey12(record);
                }
            }
            // Sends the last partial batch and commits, except that SQLite skips the commit.
            if (hasTransaction) {
                ps.executeBatch();
                ps.clearBatch();
            }
            if (hasTransaction) {
                if (!SQLParse.isSQLite(type)) {
                    connection.commit();
                }
            }
        } catch (Throwable ex) {
            log.error("importCSV errorMessage: ", ex);
            isHasErrorThrow = true;
            sbErrorMsg.append(ex.getMessage());
            record.setErrorCode(400);
            if (ex instanceof PermissionException) {
                record.setErrorCode(401);
            }
            if (hasTransaction) {
                if (!SQLParse.isSQLite(type)) {
                    try {
                        connection.rollback();
                    } catch (java.sql.SQLException e) {
                    }
                }
            }
            throw ex;
        } finally {
            JDBCExecutor.releaseConnection(null, null, datasource, true);
            // The parser wraps the upload's input stream; it is closed here whether the import
            // succeeded or not.
            if (csvParser != null && !csvParser.isClosed()) {
                csvParser.close();
            }
            String prefixErrorLogFormat = "Total number is %s, success number is: %s, error number is %s.\r\n";
            String prefixErrorLog = "";
            // Same count reconciliation as the generator: a transactional run is all-or-nothing,
            // so its success or error count is set to the full record total.
            if (isHasErrorThrow) {
                record.setExecuteStatus(0);
                if (hasTransaction) {
                    successInsertNum = 0;
                    errorInsertNum = totalNum[0];
                }
            } else {
                record.setExecuteStatus(1);
                if (hasTransaction) {
                    successInsertNum = totalNum[0];
                }
            }
            prefixErrorLog = String.format(prefixErrorLogFormat, totalNum[0], successInsertNum, errorInsertNum);

            // 日志记录结束
            int recordEndTime = DateUtils.nowInSeconds();
            record.setSqlExecuteTime(recordEndTime - startTime[0]);
            record.setRowNum(Long.valueOf(totalNum[0]));
            record.setE_int1(successInsertNum);
            record.setErrorLog(prefixErrorLog + sbErrorMsg.toString());
            recordDataExportMapper.updateStatusByPrimaryKey12(record);
        }

    }

    /**
     * Imports an Excel upload; it follows importCSV step for step except that rows come from
     * ExcelUtils.readExcel through a callback.
     */
    private void importExcel(MultipartFile file, ImportDataDto importDataDto, String ip) throws Exception {
        SessionUser sessionUser = SessionContainer.getSessionUser();
        if (sessionUser == null) {
            throw new Exception(ErrorCode.USER_ERROR.formatMessage("User information is not existed"));
        }
        int userId = sessionUser.getUserId();

        String dsName = importDataDto.getDsName();
        String dbName = importDataDto.getDbName();
        String schemaName = importDataDto.getSchemaName();
        String tableName = importDataDto.getTableName();


        Map datasource = dbHandler.getDatasourceByDatasourceInfo(dsName, null, dbName, schemaName);
        String type = (String) datasource.get("type");
        JDBCConnectionI jdbcConnection = JDBCConnectionDispacher.getJDBCConnection(type);
        Connection connection = jdbcConnection.getConnection(datasource);


        //批次处理新增
        int batchSQLNum = importDataDto.getSqlNum();
        String executeMethod = importDataDto.getExecuteMethod();
        boolean hasTransaction = false;
        boolean isErrorContinueTemp = false;
        if (executeMethod.equals("isTransaction")) {
            hasTransaction = true;
        } else if (executeMethod.equals("isErrorContinue")) {
            isErrorContinueTemp = true;
        }
        boolean isErrorContinue = isErrorContinueTemp;
        if (hasTransaction) {
            if (batchSQLNum <= 0) {
                batchSQLNum = 1;
            }
        }
        //事务控制
        if (hasTransaction) {
            if (!SQLParse.isSQLite(type)) {
                connection.setAutoCommit(false);
            }
        }

        // 日志记录
        StringBuilder sbErrorMsg = new StringBuilder();
        RecordDataExport record = new RecordDataExport();
        // Arrays, because the anonymous row handlers below can only capture effectively final
        // locals but must update these counters.
        int[] totalNum = {0};
        int[] successInsertNum = {0};
        int[] errorInsertNum = {0};
        boolean isHasErrorThrow = false;
        int[] startTime = {DateUtils.nowInSeconds()};
        try {
            String recordId = UUID.randomUUID().toString();
            record.setId(recordId);
            // Logs the original file name with format "excel" and no encoding.
            RecordDataExport recordDataExport = initRecordData(userId, recordId, dsName, dbName, schemaName,
                    file.getOriginalFilename(), "excel", "", "", "import", ip);
            recordDataExportMapper.insertRecord(recordDataExport);
            approvalService.checkImportAndExportPermission(dsName, SystemPermissionRuleEnum.IMPORT);


            // 创建表
            String createTableSQL = importDataDto.getCreateTableSQL();
            if (DataHandler.isNotEmpty(createTableSQL)) {
                JDBCExecutor.executeUpdateSQL_internal(connection, createTableSQL, false);
            }

            Map<String, String> column2TypeMap = jdbcConnection.column2TypeMap(datasource, connection, dbName, schemaName, tableName, false);
            List<String> headTypes = new ArrayList<>();

            LinkedHashMap<String, String> headMap = importDataDto.getHeadMap();
            String headSql = "";
            String placeholderSql = "";
            StringBuilder headSqlSb = new StringBuilder();
            StringBuilder placeholderSqlSb = new StringBuilder();
            List<Integer> skippingColumns = new ArrayList<>();
            int idxCol = 0;//列索引，有可能某些列不导入
            for (String columnHead : headMap.values()) {
                // 列类型
                headTypes.add(column2TypeMap.get(columnHead));

                if (!StringUtils.isBlank(columnHead)) {
                    // 需要导入的列
                    headSqlSb.append(jdbcConnection.formatObject(columnHead)).append(",");
                    placeholderSqlSb.append("?").append(",");

                } else {
                    // 跳过的列
                    skippingColumns.add(idxCol);
                }
                ++idxCol;
            }
            headSql = headSqlSb.toString();
            placeholderSql = placeholderSqlSb.toString();
            if (headSql.endsWith(",")) {
                headSql = headSql.substring(0, headSql.length() - 1);
            }
            if (placeholderSql.endsWith(",")) {
                placeholderSql = placeholderSql.substring(0, placeholderSql.length() - 1);
            }

            String insertSql = jdbcConnection.insertTableDataSQL(dbName, schemaName, tableName, headSql, placeholderSql);
            log.info("headTypes {}", headTypes);
            log.info("insertSql {}", insertSql);

            // 追加模式
            String clearDataMode = importDataDto.getAppendMode();
            if (clearDataMode.equals("truncate")) {
                String clearedTableDataSql = jdbcConnection.clearTableDataSql(dbName, schemaName, tableName);
                JDBCExecutor.executeUpdateSQL_internal(connection, clearedTableDataSql, false);
            }


            PreparedStatement ps = connection.prepareStatement(insertSql);
            //开始导入

            if (hasTransaction) {

                final int finalBatchSQLNum = batchSQLNum;
                // readExcel calls getRow on this handler with each Row it reads. The handler
                // counts data rows in its own rowNum field and copies the count to totalNum[0] for
                // the finally block.
                ExcelUtils.readExcel(file.getOriginalFilename(), file.getInputStream(), new ExcelUtils.ExcelRow() {
                    int rowNum = 0;
                    int columnNumberForLabel = 0;

                    @Override
                    public void getRow(Row row) throws Exception {
                        // Sheet row 0 is the header; it only sets how many columns each later row
                        // is read for.
                        if (row.getRowNum() == 0) {
                            // POI's getLastCellNum is one past the last cell index, so a header
                            // filled from A to C gives 3. Cells beyond that width in data rows are
                            // ignored.
                            columnNumberForLabel = (int) row.getLastCellNum();
                        } else if (row.getRowNum() != 0) {

                            ++rowNum;
                            totalNum[0] = rowNum;

                            int parameterIndex = 1;//参数绑定index
                            for (int i = 0; i < columnNumberForLabel; ++i) {
                                if (skippingColumns.contains(i)) {
                                    continue;
                                }
                                String columnRealType = headTypes.get(i);
                                // A column whose target type was not found in column2TypeMap is
                                // also passed over, without using a parameter index.
                                if (StringUtils.isBlank(columnRealType)) {
                                    continue;
                                }
                                // Cells are read by position, so a missing cell is passed to
                                // ExcelUtils.getCellValue as null.
                                Cell cell = row.getCell(i);
                                String data = ExcelUtils.getCellValue(cell);
                                Integer columnType = jdbcConnection.getColumnType(columnRealType);
                                jdbcConnection.importData(ps, columnType, columnRealType, parameterIndex, data);
                                ++parameterIndex;
                            }
                            ps.addBatch();
                            // rowNum counts data rows from 1, so with sqlNum 100 the batch is sent
                            // after rows 100, 200 and so on.
                            if (rowNum >= finalBatchSQLNum) {
                                if (rowNum % finalBatchSQLNum == 0) {
                                    ps.executeBatch();
                                    ps.clearBatch();
                                }
                            }
                            if (rowNum % 100000 == 0) {
                                record.setRowNum(Long.valueOf(rowNum));
                                recordDataExportMapper.updateStatusByPrimaryKey12(record);
                            }
                        }
                    }
                });
                // Runs after readExcel returns: it sends the remaining batch and commits, except
                // on SQLite.
                ps.executeBatch();
                ps.clearBatch();
                if (!SQLParse.isSQLite(type)) {
                    connection.commit();
                }
            } else {
                // Row-by-row handler: each data row is inserted as soon as it is read, and
                // failures are counted in the shared arrays.
                ExcelUtils.readExcel(file.getOriginalFilename(), file.getInputStream(), new ExcelUtils.ExcelRow() {
                    int rowNum = 0;
                    int columnNumberForLabel = 0;

                    @Override
                    public void getRow(Row row) throws Exception {
                        if (row.getRowNum() == 0) {
                            columnNumberForLabel = (int) row.getLastCellNum();
                        } else if (row.getRowNum() != 0) {

                            try {
                                ++rowNum;

                                totalNum[0] = rowNum;

                                int parameterIndex = 1;//参数绑定index
                                for (int i = 0; i < columnNumberForLabel; ++i) {
                                    if (skippingColumns.contains(i)) {
                                        continue;
                                    }
                                    String columnRealType = headTypes.get(i);
                                    if (StringUtils.isBlank(columnRealType)) {
                                        continue;
                                    }
                                    Cell cell = row.getCell(i);
                                    String data = ExcelUtils.getCellValue(cell);
                                    Integer columnType = jdbcConnection.getColumnType(columnRealType);
                                    jdbcConnection.importData(ps, columnType, columnRealType, parameterIndex, data);
                                    ++parameterIndex;
                                }

                                ps.execute();
                                ++successInsertNum[0];
                            } catch (Exception ex) {
                                ++errorInsertNum[0];
                                if (!isErrorContinue) {
                                    throw ex;
                                }
                                if (errorInsertNum[0] > 0 && errorInsertNum[0] <= 10) {
                                    sbErrorMsg.append(ex.getMessage()).append(System.lineSeparator());
                                } else if (errorInsertNum[0] == 11) {
                                    sbErrorMsg.append(" [more...]");
                                }
                            }
                            // rowNum is at least 1 here, so the progress update runs at 100000,
                            // 200000 and so on.
                            if (rowNum % 100000 == 0) {
                                record.setRowNum(Long.valueOf(rowNum));
                                recordDataExportMapper.updateStatusByPrimaryKey12(record);
                            }

                        }
                    }
                });
            }


        } catch (Throwable ex) {
            log.error("importExcel errorMessage: ", ex);
            record.setErrorCode(400);
            if (ex instanceof PermissionException) {
                record.setErrorCode(401);
            }
            isHasErrorThrow = true;
            sbErrorMsg.append(ex.getMessage());
            if (hasTransaction) {
                if (!SQLParse.isSQLite(type)) {
                    try {
                        connection.rollback();
                    } catch (java.sql.SQLException e) {
                    }
                }
            }
            throw ex;
        } finally {
            JDBCExecutor.releaseConnection(null, null, datasource, true);

            String prefixErrorLogFormat = "Total number is %s, success number is: %s, error number is %s.\r\n";
            String prefixErrorLog = "";
            if (isHasErrorThrow) {
                record.setExecuteStatus(0);
                if (hasTransaction) {
                    successInsertNum[0] = 0;
                    errorInsertNum[0] = totalNum[0];
                }
            } else {
                record.setExecuteStatus(1);
                if (hasTransaction) {
                    successInsertNum[0] = totalNum[0];
                }
            }
            prefixErrorLog = String.format(prefixErrorLogFormat, totalNum[0], successInsertNum[0], errorInsertNum[0]);
            // 日志记录结束
            int recordEndTime = DateUtils.nowInSeconds();
            record.setSqlExecuteTime(recordEndTime - startTime[0]);
            record.setRowNum(Long.valueOf(totalNum[0]));
            record.setE_int1(successInsertNum[0]);
            record.setErrorLog(prefixErrorLog + sbErrorMsg.toString());
            recordDataExportMapper.updateStatusByPrimaryKey12(record);
        }
    }

    /**
     * Copies rows from a query on the source datasource into a table on the target datasource. It
     * reads source columns by position and maps them to target columns by label through columnMap,
     * and it stops after the requested number of rows.
     */
    @Override
    public void migrateData(JSONObject jsonObject, String ipAddr) throws Exception {

        SessionUser sessionUser = SessionContainer.getSessionUser();
        if (sessionUser == null) {
            throw new Exception(ErrorCode.USER_ERROR.formatMessage("User information is not existed"));
        }

        int userId = sessionUser.getUserId();

        // 源数据库信息
        String sourceDsName = jsonObject.getString("sourceDsName");
        String sourceDbName = jsonObject.getString("sourceDbName");
        String sourceSchemaName = jsonObject.getString("sourceSchemaName");
        String sourceTableName = jsonObject.getString("sourceTableName");

        // 目标数据库信息
        String targetDsName = jsonObject.getString("targetDsName");
        String targetDbName = jsonObject.getString("targetDbName");
        String targetSchemaName = jsonObject.getString("targetSchemaName");
        String targetTableName = jsonObject.getString("targetTableName");

        // 需要插入的行数
        int rowsNeedToInsert = jsonObject.getIntValue("rows");
        // Negative row counts become 0, and with 0 the copy loop inserts nothing.
        if (rowsNeedToInsert < 0) {
            rowsNeedToInsert = 0;
        }

        // 源sql语句
        String sqlStatement = jsonObject.getString("sqlStatement");

        // 列映射关系
        JSONObject headMap = jsonObject.getJSONObject("columnMap");

        // 处理逻辑
        int batchSQLNum = jsonObject.getIntValue("sqlNum");
        String executeMethod = jsonObject.getString("executeMethod");
        boolean hasTransaction = false;
        boolean isErrorContinueTemp = false;
        if (executeMethod.equals("isTransaction")) {
            hasTransaction = true;
        } else if (executeMethod.equals("isErrorContinue")) {
            isErrorContinueTemp = true;
        }
        boolean isErrorContinue = isErrorContinueTemp;

        // 源数据库配置
        Map sourceDatasourceInfo =
                dbHandler.getDatasourceByDatasourceInfo(sourceDsName, null,
                        sourceDbName, sourceSchemaName);

        // 目标数据库配置
        Map targetDatasourceInfo =
                dbHandler.getDatasourceByDatasourceInfo(targetDsName, null,
                        targetDbName, targetSchemaName);

        // Both dialect objects are picked from the datasource maps. Values are read with the
        // source dialect and bound with the target dialect.
        JDBCConnectionI sourceJdbc = JDBCConnectionDispacher.getJDBCConnection(sourceDatasourceInfo);
        JDBCConnectionI targetJdbc = JDBCConnectionDispacher.getJDBCConnection(targetDatasourceInfo);

        Map<String, Object> innerMap = headMap.getInnerMap();
        String exportSQL = sqlStatement;

        String insertTargetSql = "";

        log.info("exportSQL: {}", exportSQL);

        Connection sourceConnection = sourceJdbc.getConnection(sourceDatasourceInfo);
        // The source statement comes from the dialect's getStreamStatement and is used for the
        // export query below.
        Statement statement = sourceJdbc.getStreamStatement(sourceConnection);

        String dbType = (String) targetDatasourceInfo.get("type");
        Connection targetConnection = null;

        RecordDataExport record = new RecordDataExport();
        int exectime = DateUtils.nowInSeconds();
        String recordId = UUID.randomUUID().toString();
        record.setId(recordId);

        // 日志保存
        String prefixErrorLogFormat = "Total number is %s, success number is: %s, error number is %s.\r\n";
        String prefixErrorLog = "";
        StringBuilder sbErrorMsg = new StringBuilder();
        int errorInsertNum = 0;
        int successInsertNum = 0;
        int totalNum = 0;

        boolean isHasErrorThrow = false;
        // Tracks whether the log row exists yet. The finally block inserts it when the run failed
        // or stopped before the normal insert.
        boolean isRecordInserted = false;

        try {
            // Permission is checked against the target datasource, since that is where rows get
            // written.
            approvalService.checkImportAndExportPermission(targetDsName, SystemPermissionRuleEnum.IMPORT);

            // Runs the caller's SQL on the source. A null result skips the whole copy, and the run
            // is then logged as a success with zero rows.
            ResultSet resultSet = JDBCExecutor.executeStreamQueryResultSets(statement, exportSQL);
            if (resultSet != null) {
                targetConnection = targetJdbc.getConnection(targetDatasourceInfo);
                // 获取目标列类型
                Map<String, String> targetColumn2TypeMap = targetJdbc.column2TypeMap(targetDatasourceInfo, targetConnection,
                        targetDbName, targetSchemaName, targetTableName, false);
                // The batch size is corrected inside the copy block, just before it is first used.
                if (batchSQLNum <= 0) {
                    batchSQLNum = 1;
                }

                //事务控制
                if (hasTransaction) {
                    if (!SQLParse.isSQLite(dbType)) {
                        targetConnection.setAutoCommit(false);
                    }
                }

                // 追加模式
                String clearDataMode = jsonObject.getString("appendMode");
                if (clearDataMode.equals("truncate")) {
                    String clearedTableDataSql = targetJdbc.clearTableDataSql(targetDbName, targetSchemaName, targetTableName);
                    JDBCExecutor.executeUpdateSQL_internal(targetConnection, clearedTableDataSql, false);
                }


                ResultSetMetaData md = resultSet.getMetaData();
                int columnCount = md.getColumnCount();

                // Types are recorded per 1-based result column, in the form getValueByType expects
                // for reading each value.
                Map<Integer, Integer> mapColumnType = new HashMap<>();
                Map<Integer, Integer> mapColumnSubType = new HashMap<>();
                List<Integer> skippingColumns = new ArrayList<>();
                List<String> targetColumns = new ArrayList<>();
                List<String> placeholders = new ArrayList<>();

                // JDBC columns are numbered from 1, so skipped columns are stored with 1-based
                // positions to match the read loop below.
                int skipPos = 1;

                // 需要插入的列
                for (int i = 1; i <= columnCount; i++) {
                    String columnType = md.getColumnTypeName(i);
                    mapColumnType.put(i, sourceJdbc.getColumnType(columnType));
                    mapColumnSubType.put(i, sourceJdbc.getColumnSubType(columnType));
                    String sourceColumnName = md.getColumnLabel(i);
                    // The label, not the underlying name, is the mapping key, so an alias in the
                    // source SQL must match the key in columnMap.
                    String targetColumnName = (String) innerMap.get(sourceColumnName);
                    if (!StringUtils.isBlank(targetColumnName)) {
                        targetColumns.add(targetJdbc.formatObject(targetColumnName));
                        placeholders.add("?");
                    } else {
                        // 需要跳过的列
                        skippingColumns.add(skipPos);
                    }
                    skipPos++;
                }

                String targetColumnStr = String.join(",", targetColumns);
                String placeholderSql = String.join(",", placeholders);

                insertTargetSql = targetJdbc.insertTableDataSQL(targetDbName, targetSchemaName, targetTableName,
                        targetColumnStr, placeholderSql);

                PreparedStatement preparedStatement = targetConnection.prepareStatement(insertTargetSql);

                // -- 日志记录开始
                RecordDataExport recordDataExport = initRecordData(userId, recordId, targetDsName, targetDbName, targetSchemaName,
                        targetTableName, "database:" + exportSQL, "", insertTargetSql, "import", ipAddr);
                recordDataExportMapper.insertRecord(recordDataExport);
                isRecordInserted = true;
                log.info("exportSQL: {}", exportSQL);
                log.info("insertTargetSql: {}", insertTargetSql);

                // next() is called before the limit test, so when the limit is reached one more
                // source row is fetched but not inserted. With rows 2, rows 1 and 2 are copied and
                // the loop ends on the third fetch.
                while (resultSet.next() && totalNum < rowsNeedToInsert) {
                    totalNum += 1;
                    int parameterIndex = 1;
                    // 需要插入的列
                    for (int i = 1; i <= columnCount; i++) {
                        if (skippingColumns.contains(i)) {
                            continue;
                        }
                        // Reads column i through the source dialect using the recorded type and
                        // subtype.
                        Object tempObj = sourceJdbc.getValueByType(resultSet, i, mapColumnType, mapColumnSubType, 1);
                        String sourceColumnName = md.getColumnLabel(i);
                        String targetColumnName = (String) innerMap.get(sourceColumnName);
                        // The value is bound using the target column's type, looked up through the
                        // mapped target name.
                        String columnRealType = targetColumn2TypeMap.get(targetColumnName);
                        Integer columnType = targetJdbc.getColumnType(columnRealType);
                        targetJdbc.importData(preparedStatement, columnType, columnRealType,
                                parameterIndex, tempObj != null ? tempObj.toString() : null);
                        ++parameterIndex;
                    }

                    if (hasTransaction) {
                        preparedStatement.addBatch();
                        // In transactional mode successInsertNum counts rows added to the batch;
                        // with sqlNum 500 a batch is sent at 500, 1000 and so on.
                        ++successInsertNum;
                        if (successInsertNum >= batchSQLNum) {
                            if (successInsertNum % batchSQLNum == 0) {
                                preparedStatement.executeBatch();
                                preparedStatement.clearBatch();
                            }
                        }
                    } else {
                        try {
                            preparedStatement.execute();
                            ++successInsertNum;
                        } catch (java.sql.SQLException e) {
                            ++errorInsertNum;
                            if (!isErrorContinue) {
                                // Without isErrorContinue the first failed insert ends the copy;
                                // with it the failure is counted and its message kept if it is one
                                // of the first ten.
                                throw e;
                            }
                            if (errorInsertNum > 0 && errorInsertNum <= 10) {
                                sbErrorMsg.append(e.getMessage()).append(System.lineSeparator());
                            } else if (errorInsertNum == 11) {
                                sbErrorMsg.append(" [more...]");
                            }
                        }
                    }

                    // totalNum is at least 1 inside the loop, so the progress update runs at each
                    // multiple of 100000.
                    if (totalNum % 100000 == 0) {
                        record.setRowNum(Long.valueOf(totalNum));
                        recordDataExportMapper.updateStatusByPrimaryKey12(record);
                    }

                }
                // Sends the remaining batch and commits on the target, except on SQLite.
                if (hasTransaction) {
                    preparedStatement.executeBatch();
                    preparedStatement.clearBatch();
                }
                if (hasTransaction) {
                    if (!SQLParse.isSQLite(dbType)) {
                        targetConnection.commit();
                    }
                }

                record.setExecuteStatus(1);

            }
        } catch (Exception ex) {
            log.error("Data migration error, errorMessage: ", ex);
            if (hasTransaction) {
                if (!SQLParse.isSQLite(dbType) && targetConnection != null) {
                    targetConnection.rollback();
                }
            }
            record.setErrorCode(400);
            if (ex instanceof PermissionException) {
                record.setErrorCode(401);
            }
            isHasErrorThrow = true;
            sbErrorMsg.append(ex.getMessage());
            throw ex;
        } finally {
            // Both datasources are released through their settings maps, whatever the outcome.
            JDBCExecutor.releaseConnection(null, null, sourceDatasourceInfo, true);
            JDBCExecutor.releaseConnection(null, null, targetDatasourceInfo, true);

            // Transactional runs are all-or-nothing in the counts, as in the other methods.
            if (isHasErrorThrow) {
                record.setExecuteStatus(0);
                if (hasTransaction) {
                    successInsertNum = 0;
                    errorInsertNum = totalNum;
                }
            } else {
                record.setExecuteStatus(1);
                if (hasTransaction) {
                    successInsertNum = totalNum;
                }
            }
            prefixErrorLog = String.format(prefixErrorLogFormat, totalNum, successInsertNum, errorInsertNum);
            // 日志记录结束
            record.setRowNum(Long.valueOf(totalNum));
            record.setE_int1(successInsertNum);
            record.setErrorLog(prefixErrorLog + sbErrorMsg.toString());
            record.setSqlExecuteTime(DateUtils.nowInSeconds() - exectime);
            // A failure before the normal insert, such as a refused permission, would otherwise
            // leave no row to update, so the record is created here first.
            if (!isRecordInserted) {
                recordDataExportMapper.insertRecord(initRecordData(userId, recordId, targetDsName, targetDbName, targetSchemaName,
                        targetTableName, "database:" + exportSQL, "", insertTargetSql, "import", ipAddr));
            }
            recordDataExportMapper.updateStatusByPrimaryKey12(record);
        }
    }

    /**
     * Builds the log row inserted at the start of every operation; later updates change it through
     * a separate object carrying the same id.
     */
    private RecordDataExport initRecordData(Integer userId, String recordId, String dsName, String dbName, String schemaName,
                                            String tableName, String fileFormat, String fileCoding, String querySQL,
                                            String operateType, String ip) {
        // The start time is stored in milliseconds, while sqlExecuteTime elsewhere is computed in
        // seconds.
        Long startTime = DateUtils.nowInMillis();
        RecordDataExport record = new RecordDataExport();
        // The tableName argument is stored as the file name; imports pass the uploaded file's name
        // here instead of a table name.
        record.setFileName(tableName);
        record.setFileFormat(fileFormat);
        record.setFileCoding(fileCoding);
        record.setId(recordId);
        record.setDsName(dsName);
        record.setDbName(dbName);
        record.setSchemaName(schemaName);
        record.setSqlString(querySQL);
        record.setStartTime(startTime);
        record.setStartTimestamp(DateUtils.getDate());
        // 11 is the status while the operation is running; the finishing code replaces it with 1
        // for success or 0 for failure.
        record.setExecuteStatus(11);
        record.setExportType(operateType);
        record.setUserId(userId);
        record.setIp(ip);
        return record;
    }
}
