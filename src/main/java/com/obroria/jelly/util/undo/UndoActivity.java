/*
 * Gives callers the UndoManager held by the implementing class.
 */
package com.obroria.jelly.util.undo;

public interface UndoActivity {

    public UndoManager getUndoManager();
}
