/*
 * Subclass of Property that declares no members of its own.
 */
package com.melvilio.db.table;

public class Id extends Property{

}
