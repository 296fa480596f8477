/*
 * Single-method callback; implementers define what happens when back() is invoked.
 */
package com.zenbefen.android.main;

public interface ModuleBackEvent {
    public void back();
}
