/*
 * Receives an undo token whose describeContents value equals getTokenKey, then either reverts the
 * action or commits it.
 */
package com.obroria.jelly.util.undo;

import android.os.Parcelable;

public interface UndoTokenConsumer {

    public int getTokenKey();

    public void undo(Parcelable token);
    public void proceed(Parcelable token);
}
