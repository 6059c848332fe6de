/*
 * Checks how UndoManager treats tokens shown on an inflated undo bar. Each undoBarShow hands over
 * a token. The registered consumer gets undo when the bar's button is tapped, and proceed when the
 * next show replaces the token or the bar times out.
 */
package com.obroria.jelly.util.undo;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.obroria.jelly.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UndoManagerTest {

    /**
     * Consumer calls are recorded in order, so the whole sequence is asserted as one string.
     */
    private final List<String> calls = new ArrayList<>();

    private UndoTokenConsumer consumer = new UndoTokenConsumer() {
        @Override
        public int getTokenKey() {
            return 0;
        }

        @Override
        public void undo(Parcelable token) {
            calls.add("undo " + ((Bundle) token).getString("id"));
        }

        @Override
        public void proceed(Parcelable token) {
            calls.add("proceed " + ((Bundle) token).getString("id"));
        }
    };

    private static Bundle token(String id) {
        Bundle b = new Bundle();
        b.putString("id", id);
        return b;
    }

    @Test
    public void undoReturnsTheTokenAReplacedOrExpiredBarProceeds() {
        View bar = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.undobar, null);
        UndoManager manager = new UndoManager(bar);
        manager.undoAddTokenConsumer(consumer);

        manager.undoBarShow("Deleted", token("a"));
        // Showing b while a is still pending makes a proceed.
        manager.undoBarShow("Deleted", token("b"));
        // Tapping the button undoes b, the token currently shown.
        bar.findViewById(R.id.undobar_button).performClick();
        manager.undoBarShow("Deleted", token("c"));
        // Advancing the main looper clock by six seconds lets the bar expire c, which then
        // proceeds, as the assertion below shows.
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals("[proceed a, undo b, proceed c]", calls.toString());
    }
}
