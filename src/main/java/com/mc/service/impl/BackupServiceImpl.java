/*
 * Produces database backups in two calls and runs uploaded SQL files, tracking both as rows
 * through RecordDataExportMapper. createBackupUrl checks the session, the inputs and export
 * permission, stores a dbBackup record with status 11 and the targets as JSON, and returns a path
 * holding its id. createBackup later accepts only such a record, streams DDL and INSERT statements
 * as a .sql download and writes the outcome back. executeSQLFileForAny checks import permission,
 * then for each file executeSQLFile stores an import record, splits the text, risk-checks every
 * statement, runs them singly or in transactional batches and records the counts.
 */
package com.mc.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mc.common.ConfigHandler;
import com.mc.common.DBHandler;
import com.mc.common.ErrorCode;
import com.mc.common.FinalData;
import com.mc.common.SQLParse;
import com.mc.dao.master.RecordDataExportMapper;
import com.mc.datasource.BaseJDBCConnection;
import com.mc.datasource.DBObjectDataType;
import com.mc.datasource.JDBCConnectionDispacher;
import com.mc.datasource.JDBCConnectionI;
import com.mc.datasource.JDBCExecutor;
import com.mc.entity.BackupTargetInfo;
import com.mc.entity.CreateBackupRequest;
import com.mc.entity.RecordDataExport;
import com.mc.entity.SessionContainer;
import com.mc.entity.SessionUser;
import com.mc.enums.SystemPermissionRuleEnum;
import com.mc.exception.PermissionException;
import com.mc.service.ApprovalService;
import com.mc.service.BackupService;
import com.mc.service.UserService;
import com.mc.utils.DateUtils;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Database backups as SQL files (DDL and INSERTs), and running SQL files into a database
 */
@Service
public class BackupServiceImpl implements BackupService {
    private static final Logger log = LoggerFactory.getLogger(BackupServiceImpl.class);

    // export_type of database backups; "backup" is taken by the SQL history archive
    private static final String BACKUP_TYPE = "dbBackup";

    // export_type of SQL file runs, listed with the other imports
    private static final String IMPORT_TYPE = "import";

    /**
     * Filled with the total, success and error counts and followed by any error text: 5, 4, 1
     * gives "Total number is 5, success number is: 4, error number is 1." plus CRLF.
     */
    private static final String PREFIX_ERROR_LOG_FORMAT = "Total number is %s, success number is: %s, error number is %s.\r\n";

    @Autowired
    private DBHandler dbHandler;

    @Autowired
    private RecordDataExportMapper recordDataExportMapper;

    @Autowired
    private ApprovalService approvalService;

    @Autowired
    private UserService userService;

    @Override
    public List<Map> getBackups(JSONObject param) {
        // A null param acts as an empty one: the data source filter becomes null and startTime
        // becomes 0, as fastjson returns for missing keys.
        if (param == null) {
            param = new JSONObject();
        }
        SessionUser sessionUser = SessionContainer.getSessionUser();
        // Admins pass a null user id instead of their own; the identity from userService is passed
        // either way.
        Integer userId = userService.isAdmin() ? null : sessionUser.getUserId();
        return recordDataExportMapper.getBackUpsByUserId(userId, userService.getUserIdentity(), param.getString(DS_NAME),
                param.getLongValue("startTime"), BACKUP_TYPE, ConfigHandler.HISTORY_EXPORT_PAGE_SIZE);
    }

    /**
     * Checks the backup and saves it as a task
     *
     * @return the download url of the backup file
     */
    @Override
    public String createBackupUrl(CreateBackupRequest createBackupRequest, HttpServletResponse response, String ip) throws Exception {
        SessionUser sessionUser = SessionContainer.getSessionUser();
        if (sessionUser == null) {
            throw new Exception(ErrorCode.USER_ERROR.formatMessage("User information does not exist"));
        }
        String dsName = createBackupRequest.getDsName();
        // A blank data source, or a null or empty target list, is refused with a Parameter error
        // before the permission check.
        if (StringUtils.isBlank(dsName) || createBackupRequest.getBackupTargetList() == null
                || createBackupRequest.getBackupTargetList().isEmpty()) {
            throw new Exception(ErrorCode.PARA_ERROR.formatMessage("Data source and backup objects are required"));
        }
        // the download runs without a session, so the check is made here
        approvalService.checkImportAndExportPermission(dsName, SystemPermissionRuleEnum.EXPORT);

        String fileName = createBackupRequest.getFileName();
        // Without a name, the file is named after the data source plus a 14-digit yyyyMMddHHmmss
        // timestamp, for example "sales_" followed by those digits.
        if (StringUtils.isBlank(fileName)) {
            fileName = dsName + "_" + DateUtils.format(DateUtils.getDate(), "yyyyMMddHHmmss");
        }
        RecordDataExport record = new RecordDataExport();
        record.setId(UUID.randomUUID().toString());
        record.setDsName(dsName);
        record.setDbName(createBackupRequest.getDbName());
        record.setSchemaName(createBackupRequest.getSchemaName());
        record.setSqlString("");
        record.setStartTime(DateUtils.nowInMillis());
        record.setStartTimestamp(DateUtils.getDate());
        // createBackup insists on status 11; its own final update replaces it with 0 or 1.
        record.setExecuteStatus(11);
        record.setUserId(sessionUser.getUserId());
        record.setFileName(fileName);
        record.setFileFormat(FinalData.SQL);
        record.setFileCoding(createBackupRequest.getFileCoding());
        // The target list is stored as JSON here and parsed back into BackupTargetInfo objects by
        // createBackup.
        record.setExportProperties(JSON.toJSONString(createBackupRequest.getBackupTargetList()));
        record.setExportType(BACKUP_TYPE);
        record.setIp(ip);
        record.setE_varchar1(createBackupRequest.getDesc());
        recordDataExportMapper.insertRecord(record);
        // Only a path is returned; its last segment is the record id that createBackup looks up.
        return "/backup/createBackup/" + record.getId();
    }

    /**
     * Writes the DDL of the stored objects, and INSERTs of the tables' rows; runs without a session
     */
    @Override
    public void createBackup(String recordId, HttpServletResponse response) throws Exception {
        RecordDataExport stored = recordDataExportMapper.selectByPrimaryKey(recordId);
        // A missing record, another export type, or a status other than 11 is refused; a null
        // status is also a mismatch for Integer.equals. Failures before the try, including this
        // one, leave the stored record as it was.
        if (stored == null || !BACKUP_TYPE.equals(stored.getExportType())
                || !Integer.valueOf(11).equals(stored.getExecuteStatus())) {
            throw new Exception(ErrorCode.PARA_ERROR.formatMessage("Backup does not exist: " + recordId));
        }
        String dbName = stored.getDbName();
        String schemaName = stored.getSchemaName();
        List<BackupTargetInfo> targets = JSON.parseArray(stored.getExportProperties(), BackupTargetInfo.class);

        // The data source map, resolved from the stored names, supplies the "type" that picks the
        // JDBC implementation.
        Map datasource = dbHandler.getDatasourceByDatasourceInfo(stored.getDsName(), null, dbName, schemaName);
        JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection((String) datasource.get("type"));

        RecordDataExport record = new RecordDataExport();
        record.setId(recordId);
        // Measured in seconds, unlike the millisecond start time stored earlier; the difference
        // becomes the execute time.
        int startTime = DateUtils.nowInSeconds();
        long totalNum = 0;
        // Stays empty on success, so the error log then holds only the counts line.
        String errorMessage = "";
        boolean isHasErrorThrow = false;
        try {
            // This connection serves the row queries for every table; the DDL is fetched through
            // the data source map instead.
            Connection connection = jdbc.getConnection(datasource);
            String charset = ExportServiceImpl.getCharset(stored.getFileCoding());
            response.setContentType("application/octet-stream;charset=" + charset);
            // The file name is URL-encoded, with "+" turned into %20 for the filename* form: "my
            // backup" becomes "my%20backup.sql".
            response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''"
                    + URLEncoder.encode(stored.getFileName() + ".sql", "UTF-8").replace("+", "%20"));
            // The writer encodes with the same charset named in the content type, which comes from
            // the stored file coding.
            Writer writer = new BufferedWriter(new OutputStreamWriter(response.getOutputStream(), charset));
            for (BackupTargetInfo target : targets) {
                // A target with hasAll equal to 1 takes every object of its type from the data
                // source; otherwise its listed names are used.
                List<String> names = target.getHasAll() == 1 ? jdbc.getObjects(datasource, target.getType()) : target.getTargetNames();
                for (String name : names) {
                    String ddl = ((String) jdbc.getObjectGenerateSql(datasource, dbName, schemaName, target.getType(), name,
                            "ddl", false).get("ddl")).trim();
                    // A semicolon is added only when missing, then a blank line: "CREATE TABLE t
                    // (a int)" is written as "CREATE TABLE t (a int);" followed by two newlines.
                    writer.write(ddl + (ddl.endsWith(";") ? "" : ";") + "\n\n");
                    // Only table targets, compared case-insensitively, get their rows written as
                    // INSERTs; totalNum adds up the rows across tables.
                    if (DBObjectDataType.TABLE.getType().equalsIgnoreCase(target.getType())) {
                        totalNum += writeInserts(jdbc, connection, dbName, schemaName, name, writer);
                        writer.write("\n");
                    }
                }
            }
            // The BufferedWriter holds output until it is flushed; without this the tail of the
            // file would not reach the response.
            writer.flush();
        } catch (Exception ex) {
            log.error("createBackup errorMessage: ", ex);
            // The failure is noted for the finally block and rethrown so the caller sees it too.
            isHasErrorThrow = true;
            errorMessage = ex.getMessage();
            throw ex;
        } finally {
            JDBCExecutor.releaseConnection(null, null, datasource, true);
            // Status is 0 on failure and 1 otherwise. The counts line reports totalNum as both
            // total and success with 0 errors, so 120 rows give "Total number is 120, success
            // number is: 120, error number is 0." followed by any error message.
            record.setExecuteStatus(isHasErrorThrow ? 0 : 1);
            record.setRowNum(totalNum);
            record.setE_int1((int) totalNum);
            record.setErrorLog(String.format(PREFIX_ERROR_LOG_FORMAT, totalNum, totalNum, 0) + errorMessage);
            record.setSqlExecuteTime(DateUtils.nowInSeconds() - startTime);
            recordDataExportMapper.updateStatusByPrimaryKey12(record);
        }
    }

    // writes an INSERT per row of the table, returns the row count
    private long writeInserts(JDBCConnectionI jdbc, Connection connection, String dbName, String schemaName, String tableName,
                              Writer writer) throws Exception {
        // Both start as null so the finally block can release whatever was opened before a
        // failure.
        Statement statement = null;
        ResultSet resultSet = null;
        try {
            // The statement and the query come from the jdbc implementation's stream helpers,
            // reading the whole table as qualified by database and schema through getFullTable.
            statement = jdbc.getStreamStatement(connection);
            resultSet = JDBCExecutor.executeStreamQueryResultSets(statement, "SELECT * FROM " + jdbc.getFullTable(dbName, schemaName, tableName));
            ResultSetMetaData md = resultSet.getMetaData();
            int columnCount = md.getColumnCount();
            // For each 1-based column index, the driver's type name is mapped to the
            // implementation's type and sub type codes, which buildSQLLineValue uses to render
            // each value.
            Map<Integer, Integer> mapColumnType = new HashMap<>();
            Map<Integer, Integer> mapColumnSubType = new HashMap<>();
            for (int i = 1; i <= columnCount; i++) {
                String columnType = md.getColumnTypeName(i);
                mapColumnType.put(i, jdbc.getColumnType(columnType));
                mapColumnSubType.put(i, jdbc.getColumnSubType(columnType));
            }
            // unqualified, so the file can be run into another database
            String insertPrefix = "INSERT INTO " + jdbc.formatObject(tableName) + " VALUES (";
            long rowNum = 0;
            while (resultSet.next()) {
                // Each row becomes one line built from the prefix and the row's values joined by
                // commas; the returned row count feeds totalNum.
                writer.write(jdbc.buildSQLLineValue(insertPrefix, resultSet, columnCount, ",", mapColumnType, mapColumnSubType));
                rowNum++;
            }
            return rowNum;
        } finally {
            // No connection is passed, so the shared connection stays open for the next table;
            // createBackup releases it.
            JDBCExecutor.release(resultSet, statement, null, false);
        }
    }

    /**
     * Runs uploaded SQL files into a database, one task record per file
     *
     * @param dataJson dsName, dbName, schemaName, dbType (dialect to split by), fileCoding, sqlNum, hasTransaction,
     *                 isErrorContinue, desc
     */
    @Override
    public void executeSQLFileForAny(MultipartFile[] files, String dataJson, String ip) throws Exception {
        SessionUser sessionUser = SessionContainer.getSessionUser();
        if (sessionUser == null) {
            throw new Exception(ErrorCode.USER_ERROR.formatMessage("User information does not exist"));
        }
        JSONObject data = JSON.parseObject(dataJson);
        String dsName = data.getString(DS_NAME);
        // Import permission is checked once for the data source, before any file is read.
        approvalService.checkImportAndExportPermission(dsName, SystemPermissionRuleEnum.IMPORT);
        // The data source map is resolved once and shared by all files.
        Map datasource = dbHandler.getDatasourceByDatasourceInfo(dsName, null, data.getString(DB_NAME), data.getString(SCHEMA_NAME));
        // Files run in order. An exception from one stops the loop, so later files get no record,
        // while earlier ones keep their results.
        for (MultipartFile file : files) {
            executeSQLFile(file, data, datasource, sessionUser.getUserId(), ip);
        }
    }

    private void executeSQLFile(MultipartFile file, JSONObject data, Map datasource, int userId, String ip) throws Exception {
        String dsName = data.getString(DS_NAME);
        String dbType = data.getString(DB_TYPE);
        String fileCoding = data.getString(FILE_CODING);
        // Batch size for transactional runs; a missing or non-positive value becomes 1, so each
        // statement is executed as its own batch.
        int sqlNum = data.getIntValue(SQL_NUM);
        if (sqlNum <= 0) {
            sqlNum = 1;
        }
        // Missing flags read as false, which gives one-by-one execution that stops at the first
        // SQL error.
        boolean hasTransaction = data.getBooleanValue(HAS_TRANSACTION);
        boolean isErrorContinue = data.getBooleanValue(IS_ERROR_CONTINUE);
        String type = (String) datasource.get("type");
        JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(type);

        RecordDataExport record = new RecordDataExport();
        record.setId(UUID.randomUUID().toString());
        record.setDsName(dsName);
        record.setDbName(data.getString(DB_NAME));
        record.setSchemaName(data.getString(SCHEMA_NAME));
        record.setSqlString("");
        record.setStartTime(DateUtils.nowInMillis());
        record.setStartTimestamp(DateUtils.getDate());
        record.setExecuteStatus(11);
        record.setUserId(userId);
        record.setFileName(file.getOriginalFilename());
        record.setFileFormat(FinalData.SQL);
        record.setFileCoding(fileCoding);
        record.setExportType(IMPORT_TYPE);
        record.setIp(ip);
        record.setE_varchar1(data.getString(DESC));
        recordDataExportMapper.insertRecord(record);

        int startTime = DateUtils.nowInSeconds();
        StringBuilder sbErrorMsg = new StringBuilder();
        int totalNum = 0;
        int successNum = 0;
        int errorNum = 0;
        boolean isHasErrorThrow = false;
        Connection connection = null;
        Statement statement = null;
        try {
            // The whole file is decoded in memory with the charset derived from the file coding.
            String text = new String(file.getBytes(), ExportServiceImpl.getCharset(fileCoding));
            // A blank dbType uses the implementation's own splitter; a given dialect needs the
            // implementation to be a BaseJDBCConnection for the cast.
            List<String> sqls = StringUtils.isBlank(dbType) ? jdbc.splitBatchSQLs(text)
                    : ((BaseJDBCConnection) jdbc).splitSQLStatementsByDBType(text, dbType);
            // Every statement passes risk control before a connection is opened, so one rejected
            // statement stops the file with nothing executed.
            for (String sql : sqls) {
                approvalService.checkSQLRiskControl(sql, dsName);
            }
            connection = jdbc.getConnection(datasource);
            // SQLite connections keep autocommit, and the commit and rollback below are skipped
            // for them.
            if (hasTransaction && !SQLParse.isSQLite(type)) {
                connection.setAutoCommit(false);
            }
            statement = connection.createStatement();
            for (String sql : sqls) {
                ++totalNum;
                // In a transaction, statements are queued and sent every sqlNum statements: with
                // sqlNum 3 and 7 statements, batches go after the 3rd and the 6th, and the 7th
                // goes in the final executeBatch.
                if (hasTransaction) {
                    statement.addBatch(sql);
                    if (totalNum % sqlNum == 0) {
                        statement.executeBatch();
                    }
                    continue;
                }
                // Without a transaction each statement runs alone, and only SQLException is
                // counted here; other exceptions end the file at once, and so does the first SQL
                // error unless isErrorContinue is set.
                try {
                    statement.execute(sql);
                    ++successNum;
                } catch (java.sql.SQLException e) {
                    ++errorNum;
                    if (!isErrorContinue) {
                        throw e;
                    }
                    // The first 10 messages are kept, the 11th error adds " [more...]", and later
                    // errors are only counted.
                    if (errorNum <= 10) {
                        sbErrorMsg.append(e.getMessage()).append(System.lineSeparator());
                    } else if (errorNum == 11) {
                        sbErrorMsg.append(" [more...]");
                    }
                }
            }
            if (hasTransaction) {
                // Sends the statements left over after the last full batch, then commits.
                statement.executeBatch();
                if (!SQLParse.isSQLite(type)) {
                    connection.commit();
                }
            }
        } catch (Throwable ex) {
            log.error("executeSQLFile errorMessage: ", ex);
            isHasErrorThrow = true;
            sbErrorMsg.append(ex.getMessage());
            record.setErrorCode(400);
            if (ex instanceof PermissionException) {
                record.setErrorCode(401);
            }
            // A failed rollback is ignored so that the original error is the one rethrown.
            if (hasTransaction && connection != null && !SQLParse.isSQLite(type)) {
                try {
                    connection.rollback();
                } catch (java.sql.SQLException e) {
                }
            }
            throw ex;
        } finally {
            JDBCExecutor.releaseConnection(null, statement, datasource, true);
            // Transactional counts are all or nothing. A failure in the second batch with sqlNum 3
            // leaves totalNum at 6, recorded as 0 successes and 6 errors; a risk-control failure
            // records 0, 0, 0.
            if (hasTransaction) {
                successNum = isHasErrorThrow ? 0 : totalNum;
                errorNum = isHasErrorThrow ? totalNum : 0;
            }
            // Status is 0 on failure and 1 otherwise; rowNum holds the statements attempted and
            // e_int1 the successes. For example, 10 statements with 2 errors under isErrorContinue
            // give 10 and 8, and a log starting "Total number is 10, success number is: 8, error
            // number is 2."
            record.setExecuteStatus(isHasErrorThrow ? 0 : 1);
            record.setSqlExecuteTime(DateUtils.nowInSeconds() - startTime);
            record.setRowNum((long) totalNum);
            record.setE_int1(successNum);
            record.setErrorLog(String.format(PREFIX_ERROR_LOG_FORMAT, totalNum, successNum, errorNum) + sbErrorMsg);
            recordDataExportMapper.updateStatusByPrimaryKey12(record);
        }
    }
}
