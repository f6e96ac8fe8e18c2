/*
 * Holds paging and sorting parameters plus a condition object of type T for a data-access query.
 * getPageStart derives the row offset from curPage and pageSize, and getOrderBy joins the OrderBy
 * entries into one ORDER BY string. Each result is cached in a field and recomputed only while
 * that field is 0 or null. OrderBy entries render as field plus direction and are checked when
 * added.
 */
package com.mc.dao.query;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Query<T> {

    private static final int DEFAULT_PAGE_SIZE = 20;

    /**
     * 当前页面面数
     */
    private int curPage = 1;
    /**
     * push limit 的起始
     */
    private int pageStart = 0;
    /**
     * push limit 的分页大小，默认20条
     */
    private int pageSize = DEFAULT_PAGE_SIZE;
    /**
     * Order By 排序
     */
    private String orderBy;

    /**
     * 排序字段
     */
    private List<OrderBy> orderBys = new ArrayList<>(2);

    private T wheres;

    public Query(T wheres) {
        this.wheres = wheres;
    }

    public Query() {

    }

    public void initPageStart() {
        // Converts the 1-based page number to a row offset; curPage 3 with pageSize 20 gives 40,
        // and curPage 1 gives 0.
        this.pageStart = (curPage - 1) * pageSize;
    }

    public void buildOrderByResult() {
        if (orderBys.size() > 0) {
            StringBuilder result = new StringBuilder();
            for (OrderBy order : orderBys) {
                result.append(order.getResult()).append(",");
            }
            // Each entry leaves a trailing comma, which is removed here; entries name ASC and age
            // DESC produce "name ASC,age DESC".
            if (result.length() > 1) {
                result.deleteCharAt(result.length() - 1);
                orderBy = result.toString();
            }
        }
    }

    /**
     * 添加排序字段
     * 
     */
    public void addOrderBy(OrderBy orderBy) {
        // The checks run before the add, so the list never gains an entry whose field is blank or
        // whose type is null.
        if (null == orderBy) {
            throw new IllegalArgumentException("null == orderBy");
        }
        if (StringUtils.isBlank(orderBy.field)) {
            throw new IllegalArgumentException("field is blank");
        }
        if (null == orderBy.orderType) {
            throw new IllegalArgumentException("orderType is null");
        }
        this.orderBys.add(orderBy);
    }

    public void addOrderBy(String field) {
        addOrderBy(new OrderBy(field));
    }

    public void addOrderBy(String field, OrderBy.Type type) {
        addOrderBy(new OrderBy(field, type));
    }

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
        this.pageStart = 0;
    }

    public int getPageStart() {
        // Zero doubles as the not-yet-computed marker, so only a 0 offset is recomputed. Any
        // nonzero value, cached or set through setPageStart, is returned as is, and a later
        // setPageSize alone does not refresh it.
        if (0 == pageStart) {
            initPageStart();
        }
        return pageStart;
    }

    public void setPageStart(int pageStart) {
        this.pageStart = pageStart;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getOrderBy() {
        // The joined string is cached after the first build, so entries added afterwards only
        // appear once orderBy is set back to null with setOrderBy.
        if (null == orderBy) {
            buildOrderByResult();
        }
        return this.orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public List<OrderBy> getOrderBys() {
        return orderBys;
    }

    public void setOrderBys(List<OrderBy> orderBys) {
        this.orderBys = orderBys;
    }

    public T getWheres() {
        return wheres;
    }

    public void setWheres(T wheres) {
        this.wheres = wheres;
    }

    public static class OrderBy {

        private final String field;

        private Type orderType;

        private String result;

        public OrderBy(String field) {
            this.field = field;
            orderType = Type.ASC;
            buildResult();
        }

        public OrderBy(String field, Type type) {
            // The delegated constructor sets ASC and builds the result first; a non-ASC type then
            // replaces it and the result is rebuilt, so the two stay consistent.
            this(field);
            if (Type.ASC != type) {
                this.orderType = type;
            }

            buildResult();
        }

        /**
         * 构建Order by后面拼接的字符，即：字段名 排序类型 
         */
        private void buildResult() {
            // Field age with DESC yields "age DESC"; every path that changes orderType calls this
            // again.
            result = field + " " + orderType.str;
        }

        public String getField() {
            return field;
        }

        public Type getOrderType() {
            return orderType;
        }

        public void setOrderType(Type orderType) {
            this.orderType = orderType;
            buildResult();
        }

        public String getResult() {
            return result;
        }

        public static enum Type {
            ASC("ASC"), DESC("DESC");

            private String str;

            private Type(String s) {
                this.str = s;
            }
        }
    }

    @Override
    public String toString() {
        return "Query{" +
                "curPage=" + curPage +
                ", pageStart=" + pageStart +
                ", pageSize=" + pageSize +
                ", orderBy='" + orderBy + '\'' +
                ", orderBys=" + orderBys +
                ", wheres=" + wheres +
                '}';
    }
    
    
}
