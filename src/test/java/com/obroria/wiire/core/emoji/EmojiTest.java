/*
 * Checks that emoji in text become image spans. Emoji.replaceEmoji covers each known emoji with an
 * ImageSpan of the requested size and leaves the characters unchanged. EmojiEditText adds and
 * removes spans as its text is edited. The emoji data is loaded into the application context
 * before each test.
 */
package com.obroria.wiire.core.emoji;

import android.app.Application;
import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EmojiTest {

    private static final String ROCKET = "\uD83D\uDE80";

    private Context context;

    @Before
    public void loadEmoji() {
        context = RuntimeEnvironment.getApplication();
        Emoji.onCreate(context, null);
    }

    @Test
    public void aKnownEmojiIsCoveredByOneImageSpanOfTheGivenSizeAndTheTextStays() {
        // 40 is the size asked for, and it comes back below as the drawable's intrinsic width.
        Spanned text = (Spanned) Emoji.replaceEmoji("go " + ROCKET + "!", new Paint().getFontMetricsInt(), 40);

        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(3, text.getSpanStart(spans[0]));
        // The emoji follows the three characters "go " and takes two UTF-16 units, so its span
        // runs from 3 to 5.
        assertEquals(5, text.getSpanEnd(spans[0]));
        assertEquals(40, spans[0].getDrawable().getIntrinsicWidth());
        // Only spans are added: the characters of the emoji stay in the string.
        assertEquals("go " + ROCKET + "!", text.toString());
    }

    @Test
    public void anEmojiEditTextKeepsItsImageSpansInStepWithItsText() {
        EmojiEditText editText = new EmojiEditText(context);
        editText.getText().append("ok " + ROCKET + ROCKET);
        Editable typed = editText.getText();
        assertEquals(2, typed.getSpans(0, typed.length(), ImageSpan.class).length);

        // Deleting 3 to 5 removes the first emoji's two units, and its span goes with them,
        // leaving one span.
        editText.getText().delete(3, 5);
        Editable edited = editText.getText();
        assertEquals(1, edited.getSpans(0, edited.length(), ImageSpan.class).length);
    }
}
