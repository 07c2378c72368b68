/*
 * Single no-argument callback raised when selected data changes.
 */
package com.solriria.personal.inter;

public interface OnSelectDataChangeListener {

    void onChange();
}
