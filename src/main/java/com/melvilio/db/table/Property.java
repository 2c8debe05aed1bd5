package com.melvilio.db.table;

/**
 * Describes one column of a mapped table; the subtype Id marks the primary key column.
 */
public class Property {

}
