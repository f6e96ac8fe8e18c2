/*
 * One page of results with its page number, size and total; the defaults are page 1, size 20 and
 * an empty list.
 */
package com.mc.dao.query;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Paged<T> {

    private int curPage = 1;

    private int pageSize = 20;

    private int total;

    private List<T> list = new ArrayList<>();
}
