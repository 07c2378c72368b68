/*
 * Holds two strings, a relatedTable and a columnName, passed through without checks. Either one
 * stays null when not set.
 */
package com.work.api.open.model;

public class GenericTypesListReq extends BaseReq {
    private String relatedTable;
    private String columnName;
    public void setRelatedTable(String relatedTable) {
        this.relatedTable = relatedTable;
    }
    public String getRelatedTable() {
        return relatedTable;
    }
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }
    public String getColumnName() {
        return columnName;
    }
}
