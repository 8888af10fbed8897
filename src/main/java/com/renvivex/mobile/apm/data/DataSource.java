/*
 * Generic store contract: insert, list all, delete given records, count.
 */
package com.renvivex.mobile.apm.data;

import java.util.List;

public interface DataSource<T> {

    void insert(T record);

    List<T> queryAll();

    void delete(List<T> recordList);

    int count();

}
