/*
 * Three selection states: none, select everything, or deselect everything.
 */
package com.letv.enums;

public enum SelectionMode {

    NONE,

    SELECT_ALL,

    DESELECT_ALL
}
