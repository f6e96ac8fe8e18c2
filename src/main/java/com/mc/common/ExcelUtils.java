/*
 * Reads .xls or .xlsx workbooks with Apache POI and writes JDBC result sets into a workbook. The
 * list-returning readExcel picks the format from the path suffix and builds the workbook in
 * memory. readFromBook then flattens each sheet into XlsCell objects in row-major order, each with
 * its display text from getCellValue, its cell comment, and a 1-based position widened to any
 * merged region by getMergedRegion. The callback readExcel instead hands each raw Row to an
 * ExcelRow. writeResultSetToWorkbook goes the other way, writing a header row of column labels and
 * then capped, optionally masked, string rows.
 */
package com.mc.common;

import com.mc.datasource.JDBCConnectionDispacher;
import com.mc.datasource.JDBCConnectionI;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelUtils
{

    /**
     * The suffix check is case-sensitive and needs no dot, so "a.XLSX" is rejected while any path
     * ending in "xls" or "xlsx" is accepted. Every sheet is walked from row index 0 to
     * getLastRowNum(), and rows never created in the sheet reach the callback as null, so an
     * ExcelRow must handle a null Row. A null callback still parses the whole workbook.
     */
    public static void readExcel(String path, InputStream inputStream, ExcelRow excleRow) throws Exception
    {
        ExcelType type;
        if (inputStream == null)
        {
            throw new Exception("EXCEL文件不存在");
        }
        if (path.endsWith(ExcelType.xlsx.name()))
        {
            type = ExcelType.xlsx;
        } else if (path.endsWith(ExcelType.xls.name()))
        {
            type = ExcelType.xls;
        } else
        {
            throw new Exception(path + "不是合法EXCEL文件 ");
        }
        Workbook workbook = stream2Book(inputStream, type);
        int numberOfSheets = workbook.getNumberOfSheets();
        for (int i = 0; i < numberOfSheets; i++)
        {
            Sheet sheet = workbook.getSheetAt(i);
            int rowNum = sheet.getLastRowNum() + 1;
            int j = 0;
            for (; j < rowNum; j++)
            {
                Row row = sheet.getRow(j);
                if (excleRow != null)
                {
                    excleRow.getRow(row);
                }
            }
        }
    }

    /**
     * Per-row callback for the streaming readExcel; any exception it throws stops the read and
     * propagates to the caller.
     */
    public interface ExcelRow
    {
        void getRow(Row row) throws Exception;
    }

    public enum ExcelType
    {
        xls, xlsx
    }

    /**
     * Inclusive 1-based bounds of a cell or of the merged region covering it; a plain cell has
     * colNum == endColNum and rowNum == endRowNum. The constructor takes columns before rows.
     */
    public static class CellPos
    {
        public CellPos(int colNum, int endColNum, int rowNum, int endRowNum)
        {
            this.colNum = colNum;
            this.endColNum = endColNum;
            this.rowNum = rowNum;
            this.endRowNum = endRowNum;
        }

        private int colNum;
        private int endColNum;
        private int rowNum;
        private int endRowNum;

        public int getColNum()
        {
            return colNum;
        }

        public void setColNum(int colNum)
        {
            this.colNum = colNum;
        }

        public int getRowNum()
        {
            return rowNum;
        }

        public void setRowNum(int rowNum)
        {
            this.rowNum = rowNum;
        }

        public int getEndColNum()
        {
            return endColNum;
        }

        public void setEndColNum(int endColNum)
        {
            this.endColNum = endColNum;
        }

        public int getEndRowNum()
        {
            return endRowNum;
        }

        public void setEndRowNum(int endRowNum)
        {
            this.endRowNum = endRowNum;
        }
    }

    /**
     * One cell as flattened by readFromBook: value is "" for a slot with no Cell object, and
     * comment stays null when the cell has none.
     */
    public static class XlsCell
    {

        private String value;

        private String comment;

        private CellPos pos;

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

        public String getComment()
        {
            return comment;
        }

        public void setComment(String comment)
        {
            this.comment = comment;
        }

        public CellPos getPos()
        {
            return pos;
        }

        public void setPos(CellPos pos)
        {
            this.pos = pos;
        }
    }

    /**
     * Creates a sheet and then writes into sheet index 0, so the new sheet is the one filled only
     * when the workbook starts empty. Row 0 holds column labels and data rows start at row 1,
     * every cell written as a string built from the dialect adapter's buildExcelLineValue. Returns
     * the number of data rows written, header excluded; e.g. rowTotalNum 5 with a 3-row result set
     * returns 3.
     */
    public static Long writeResultSetToWorkbook(Workbook workBook, ResultSet resultSet, String dbType, Map<Integer, String> desensitMap, long rowTotalNum) throws Exception
    {
        workBook.createSheet();
        Sheet sheet1 = workBook.getSheetAt(0);
        sheet1.setDefaultColumnWidth(15);
        ResultSetMetaData md = resultSet.getMetaData();
        int columnCount = md.getColumnCount();

        // The dialect adapter maps each column's type name to type and sub-type codes, which
        // buildExcelLineValue reads back by 1-based column index.
        JDBCConnectionI jdbc = JDBCConnectionDispacher.getJDBCConnection(dbType);
        Map<Integer, Integer> mapColumnType = new HashMap<Integer, Integer>();
        Map<Integer, Integer> mapColumnSubType = new HashMap<Integer, Integer>();

        Row rowCol = sheet1.createRow(0);
        for (int i = 1; i <= columnCount; i++)
        {
            String columnName = md.getColumnLabel(i);
            Cell temp = rowCol.createCell(i - 1);
            temp.setCellValue(columnName);

            String columnType = md.getColumnTypeName(i);
            mapColumnType.put(i, jdbc.getColumnType(columnType));
            mapColumnSubType.put(i, jdbc.getColumnSubType(columnType));
        }
        Integer line = 0;
        // Caps the row count at MAX_EXCEL_NUMBER (1,000,000), so rowTotalNum 2,000,000 writes at
        // most 1,000,000 data rows.
        if (rowTotalNum > FinalData.MAX_EXCEL_NUMBER)
            rowTotalNum = FinalData.MAX_EXCEL_NUMBER;
        while (resultSet.next() && line < rowTotalNum)
        {
            Row row = sheet1.createRow(line + 1);
            Object[] record = jdbc.buildExcelLineValue(resultSet, columnCount, mapColumnType, mapColumnSubType);
            // 生成一行
            for (int k = 0; k < columnCount; k++)
            {
                Cell cellCol = row.createCell(k);
                // 对值进行脱敏
                String desensitValue = null;
                // desensitMap is keyed by 1-based column index (k + 1). A non-blank entry replaces
                // every value in that column, while a blank or missing entry keeps the real value,
                // with null written as an empty string.
                if (desensitMap != null)
                    desensitValue = desensitMap.get(k + 1);
                String tempValue;
                if (!StringUtils.isBlank(desensitValue))
                    tempValue = desensitValue;
                else
                    tempValue = record[k] == null ? "" : String.valueOf(record[k]);
                cellCol.setCellValue(tempValue);
            }
            line++;
        }
        return (long) line;
    }

    /**
     * sheetNum is 1-based in workbook order, so 2 returns the second sheet's cells; 0, a negative
     * number or a number above the sheet count throws. The whole workbook is parsed, and the
     * stream closed, before the sheet is chosen.
     */
    public static List<XlsCell> readExcel(String path, InputStream inputStream, int sheetNum) throws Exception
    {
        ExcelType type;
        if (inputStream == null)
        {
            throw new Exception("EXCEL文件不存在");
        }
        if (path.endsWith(ExcelType.xlsx.name()))
        {
            type = ExcelType.xlsx;
        } else if (path.endsWith(ExcelType.xls.name()))
        {
            type = ExcelType.xls;
        } else
        {
            throw new Exception(path + "不是合法EXCEL文件 ");
        }
        LinkedHashMap<String, List<XlsCell>> map = read(inputStream, type);
        Iterator it = map.entrySet().iterator();
        int count = 0;
        while (it.hasNext())
        {
            count++;
            Map.Entry<String, List<XlsCell>> entry = (Map.Entry) it.next();
            if (count == sheetNum)
            {
                return entry.getValue();
            }
        }
        throw new Exception("指定EXCEL sheetNum不存在");
    }

    public static List<List<String>> readExcelOnlyData(String path, InputStream inputStream, int sheetNum) throws Exception
    {
        List<XlsCell> cellList = readExcel(path, inputStream, sheetNum);

        List<List<String>> resList = new LinkedList<>();
        List<String> curRow = new LinkedList<>();

        for (XlsCell xlsCell : cellList)
        {
            int rowNum = xlsCell.getPos().getRowNum();
            String value = xlsCell.getValue();

            if (rowNum == (resList.size() + 1))
            {

            }
        }
        return new ArrayList<>();
    }

    /**
     * try-with-resources closes the workbook and finally closes the stream, so the caller's stream
     * is closed after this call even when parsing throws.
     */
    private static LinkedHashMap<String, List<XlsCell>> read(InputStream stream, ExcelType type) throws IOException
    {
        try
        {
            try (Workbook workbook = stream2Book(stream, type))
            {
                return readFromBook(workbook);
            }
        } finally
        {
            if (null != stream)
            {
                stream.close();
            }
        }
    }

    /**
     * Builds the whole workbook in memory: HSSF for the binary xls format, XSSF for xlsx. Any
     * other type returns null, which the callers here never pass.
     */
    private static Workbook stream2Book(InputStream excelInStream, ExcelType excelType) throws IOException
    {
        Workbook workbook = null;
        if (excelType == ExcelType.xls)
        {
            // Excel 2003
            workbook = new HSSFWorkbook(excelInStream);
        } else if (excelType == ExcelType.xlsx)
        {
            // Excel 2007
            workbook = new XSSFWorkbook(excelInStream);
        }
        return workbook;
    }

    /**
     * Result keys are sheet names in workbook order. Rows never created are skipped and add no
     * cells. Within a created row, every index from 0 to getLastCellNum() - 1 yields one XlsCell,
     * and an absent cell gives "" with its own single-cell position. A row with no cells reports
     * getLastCellNum() as -1 and adds nothing.
     */
    private static LinkedHashMap<String, List<XlsCell>> readFromBook(Workbook workbook)
    {
        LinkedHashMap<String, List<XlsCell>> cellsBySheet = new LinkedHashMap<>();
        int numberOfSheets = workbook.getNumberOfSheets();
        for (int i = 0; i < numberOfSheets; i++)
        {
            Sheet sheet = workbook.getSheetAt(i);
            int rowNum = sheet.getLastRowNum() + 1;
            int j = 0;
            List<XlsCell> lc = new ArrayList<XlsCell>();
            for (; j < rowNum; j++)
            {
                Row row = sheet.getRow(j);
                if (row != null)
                {
                    int colNum = row.getLastCellNum();
                    for (int k = 0; k < colNum; k++)
                    {
                        Cell cell = row.getCell(k);
                        XlsCell xlsCell = new XlsCell();
                        if (cell != null)
                        {
                            xlsCell.setValue(getCellValue(cell));
                            Comment comm = cell.getCellComment(); // 得到单元格的批注
                            if (null != comm)
                            {
                                xlsCell.setComment(comm.getString().getString()); // 获取批注内容
                            }
                            // Every cell inside a merged block gets the whole block's bounds, so a
                            // 2x2 merge yields four XlsCells with identical CellPos values.
                            xlsCell.setPos(getMergedRegion(sheet, row.getRowNum(), cell.getColumnIndex()));
                        } else
                        {
                            xlsCell.setValue("");
                            xlsCell.setPos(getMergedRegion(sheet, row.getRowNum(), k));
                        }
                        lc.add(xlsCell);
                    }
                }
            }
            cellsBySheet.put(sheet.getSheetName(), lc);
        }
        return cellsBySheet;
    }

    /**
     * Takes a 0-based row and column and returns the 1-based inclusive bounds of the first merged
     * region containing that cell, or else the cell alone. Example: merged A1:B2 spans rows 0-1
     * and columns 0-1, so (row 1, column 1) returns colNum 1, endColNum 2, rowNum 1, endRowNum 2.
     * The scan is linear in the number of merged regions and runs once per cell.
     */
    private static CellPos getMergedRegion(Sheet sheet, int row, int column)
    {
        int sheetMergeCount = sheet.getNumMergedRegions();
        for (int i = 0; i < sheetMergeCount; i++)
        {
            CellRangeAddress ca = sheet.getMergedRegion(i);
            int firstColumn = ca.getFirstColumn();
            int lastColumn = ca.getLastColumn();
            int firstRow = ca.getFirstRow();
            int lastRow = ca.getLastRow();
            if (row >= firstRow && row <= lastRow)
            {
                if (column >= firstColumn && column <= lastColumn)
                {
                    return new CellPos(firstColumn + 1, lastColumn + 1, firstRow + 1, lastRow + 1);
                }
            }
        }
        return new CellPos(column + 1, column + 1, row + 1, row + 1);
    }

    /**
     * Turns a cell into display text; a null cell gives null.
     */
    public static String getCellValue(Cell cell)
    {
        if (cell == null)
        {
            return null;
        }
        String result;
        switch (cell.getCellType())
        {
        case NUMERIC: // 数字类型
            // Dates in the built-in h:mm format, or in the format string "h:mm;@", become HH:mm.
            // Other dates print as yyyy-MM-dd when the time is exactly midnight in the default
            // time zone, and as yyyy-MM-dd HH:mm:ss otherwise.
            if (HSSFDateUtil.isCellDateFormatted(cell))
            { // 处理日期格式、时间格式
                SimpleDateFormat sdf = null;
                Date date = cell.getDateCellValue();
                if (cell.getCellStyle().getDataFormat() == HSSFDataFormat.getBuiltinFormat("h:mm")
                        || "h:mm;@".equals(cell.getCellStyle().getDataFormatString()))
                {
                    sdf = new SimpleDateFormat("HH:mm");
                } else
                { // 日期
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    int hour = cal.get(Calendar.HOUR_OF_DAY);
                    int min = cal.get(Calendar.MINUTE);
                    int sec = cal.get(Calendar.SECOND);
                    if (hour == 0 && min == 0 && sec == 0)
                    {
                        sdf = new SimpleDateFormat("yyyy-MM-dd");
                    } else
                    {
                        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    }
                }
                result = sdf.format(date);
            } else if (cell.getCellStyle().getDataFormat() == 58)
            { // 处理自定义日期格式(格式id为58)
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                double value = cell.getNumericCellValue();
                Date date = DateUtil.getJavaDate(value);
                result = sdf.format(date);
            } else
            {
                double value = cell.getNumericCellValue();
                // Plain numbers go through handleDecimal, so 3.0 becomes "3" rather than "3.0".
                result = handleDecimal(value);
            }
            break;
        case STRING: // String类型
            result = cell.getRichStringCellValue().toString();
            break;
        case FORMULA: // 公式类型
            try
            {
                // getNumericCellValue throws IllegalStateException when the cached formula result
                // is not numeric, which routes to the type checks below. A numeric result is
                // concatenated as a raw double, so a formula giving 3 yields "3.0", unlike a plain
                // numeric cell.
                result = cell.getNumericCellValue() + "";
            } catch (IllegalStateException e)
            {
                if (cell.getCachedFormulaResultType() == CellType.BOOLEAN)
                {
                    result = String.valueOf(cell.getBooleanCellValue());
                } else if (cell.getCachedFormulaResultType() == CellType.ERROR)
                {
                    result = FormulaError.forInt(cell.getErrorCellValue()).getString();
                } else
                {
                    result = cell.getRichStringCellValue().getString();
                }
            }
            break;
        default:
            // Remaining types, such as blank, boolean and error, are converted to string type in
            // place before reading, which changes the cell in the workbook.
            cell.setCellType(CellType.STRING);
            result = cell.getRichStringCellValue().toString();
            break;
        }
        return result;
    }

    /**
     * Rounds the exact binary value to 10 decimal places half-up, drops trailing zeros and
     * reparses the text. Example: 0.1 is exactly 0.1000000000000000055511..., which rounds to
     * 0.1000000000 and prints "0.1". 100.0 strips to 1E+2, toPlainString gives "100", and the
     * reparse prints "100".
     */
    public static String handleDecimal(Double doubleValue)
    {
        BigDecimal decimalValue = new BigDecimal(doubleValue);
		String roundedText = decimalValue.setScale(10, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
		return new BigDecimal(roundedText).toString();
    }
}
