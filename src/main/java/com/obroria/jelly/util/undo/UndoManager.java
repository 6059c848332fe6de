/*
 * Routes undo-bar outcomes to registered consumers. undoBarShow hands a text and a Parcelable
 * token to the bar controller; when the bar reports an undo or a dismissal without undo, the token
 * goes to a consumer whose key matches. Consumers are held weakly, so registering does not keep
 * them alive, and dead entries are pruned during dispatch. Bar state lives in the controller, so
 * the host must forward the save and restore calls.
 */
package com.obroria.jelly.util.undo;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UndoManager implements UndoBarController.UndoListener {

    private UndoBarController undoBarController;
    private ArrayList<WeakReference<UndoTokenConsumer>> undoTokenConsumers = new ArrayList<>();

    public UndoManager(View contentView) {
        undoBarController = new UndoBarController(contentView, this);
    }

    public void onSaveInstanceState(Bundle outState) {
        undoBarController.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        undoBarController.onRestoreInstanceState(savedInstanceState);
    }

    public void undoAddTokenConsumer(UndoTokenConsumer consumer) {
        // No duplicate check: registering the same consumer twice adds two entries.
        undoTokenConsumers.add(new WeakReference<>(consumer));
    }

    public void undoBarShow(String text, Parcelable token) {
        // The false flag is passed through unchanged to the controller.
        undoBarController.showUndoBar(false, text, token);
    }

    @Override
    public void onUndo(Parcelable token) {
        if (token != null) {
            // The token's describeContents() result is the routing key, so a token class must
            // return its consumer's getTokenKey value.
            int tokenKey = token.describeContents();
            // Walks newest first, so the latest matching registration wins. With A(key 1), B(key
            // 2), C(key 1), a key-1 undo reaches only C. Removing by index while moving backward
            // keeps the remaining indices valid; if no consumer matches, the token is dropped.
            for (int i = undoTokenConsumers.size() - 1; i >= 0; i--) {
                UndoTokenConsumer consumer = undoTokenConsumers.get(i).get();
                if (consumer == null) {
                    undoTokenConsumers.remove(i);
                } else if (consumer.getTokenKey() == tokenKey) {
                    consumer.undo(token);
                    break;
                }
            }
        }
    }

    @Override
    public void onHideWithoutUndo(Parcelable token) {
        if (token != null) {
            int tokenKey = token.describeContents();
            for (int i = undoTokenConsumers.size() - 1; i >= 0; i--) {
                UndoTokenConsumer consumer = undoTokenConsumers.get(i).get();
                if (consumer == null) {
                    undoTokenConsumers.remove(i);
                } else if (consumer.getTokenKey() == tokenKey) {
                    consumer.proceed(token);
                    break;
                }
            }
        }
    }
}
