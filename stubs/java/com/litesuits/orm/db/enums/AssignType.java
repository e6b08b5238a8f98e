// Stand-in for LiteOrm (com.litesuits.orm), which no registry serves.
package com.litesuits.orm.db.enums;

/**
 * How a primary key value is assigned.
 */
public enum AssignType {
    /** The database assigns the next integer on insert. */
    AUTO_INCREMENT
}
