/*
 * Record type bound to the categories table, using TableRecord for all queries and saves.
 */
package com.selvolor.db;

public class CategoryTable extends TableRecord {
    public CategoryTable() {
        super();
        this.table = "categories";
    }
}
