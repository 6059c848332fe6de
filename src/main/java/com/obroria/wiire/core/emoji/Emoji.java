package com.obroria.wiire.core.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.obroria.wiire.core.util.DisplayUtil;

import java.util.HashSet;

/**
 * The emoji set: the keyboard pages (data) and the image spans that show emoji inside text.
 * A code is up to four UTF-16 units packed into a long, highest 16 bits first (U+1F600 is
 * 0xD83DDE00). Images are drawn from the emoji's characters with the system font.
 */
public class Emoji {

    /**
     * Keyboard pages: recents (filled by EmojiKeyboardViewController), faces, nature, objects,
     * places, symbols.
     */
    public static long[][] data = {
            new long[0],
            range(0x1F600, 0x1F64F),
            join(range(0x1F330, 0x1F344), range(0x1F400, 0x1F43E)),
            join(range(0x1F380, 0x1F393), range(0x1F4F1, 0x1F4FC)),
            range(0x1F680, 0x1F6C5),
            range(0x1F500, 0x1F53D)};

    private static final HashSet<Long> codes = new HashSet<Long>();
    private static boolean loaded;

    /**
     * Indexes the codes of every page and tells the emoji views, which were created before this
     * ran, to show their emoji as images.
     */
    public static void onCreate(Context context, Bundle savedInstanceState) {
        if (loaded) return;
        for (int i = 1; i < data.length; i++) {
            for (long code : data[i]) codes.add(code);
        }
        loaded = true;
        EmojiLoadPublisher.reportUpdate();
    }

    public static Drawable getEmojiBigDrawable(long code) {
        return new EmojiDrawable(stringFromLong(code), DisplayUtil.dpToPx(32));
    }

    /**
     * Returns cs with every known emoji in it covered by an image span of sizePx, laid out on the
     * line as fontMetrics say.
     */
    public static CharSequence replaceEmoji(CharSequence cs, Paint.FontMetricsInt fontMetrics, int sizePx) {
        Spannable s = cs instanceof Spannable ? (Spannable) cs : new SpannableString(cs);
        addSpans(s, fontMetrics, sizePx);
        return s;
    }

    /**
     * Puts the emoji of the text view's editable text into image spans, again after each edit.
     */
    public static void fixEmoji(TextView textView, Editable editable) {
        if (!loaded || editable == null) return;
        for (EmojiSpan span : editable.getSpans(0, editable.length(), EmojiSpan.class)) {
            editable.removeSpan(span);
        }
        Paint.FontMetricsInt fontMetrics = textView.getPaint().getFontMetricsInt();
        addSpans(editable, fontMetrics, fontMetrics.descent - fontMetrics.ascent);
    }

    private static void addSpans(Spannable s, Paint.FontMetricsInt fontMetrics, int sizePx) {
        if (!loaded) return;
        int i = 0;
        while (i < s.length()) {
            int length = Math.min(4, s.length() - i);
            // The longest known code wins.
            while (length > 0 && !codes.contains(pack(s, i, length))) length--;
            if (length == 0) {
                i++;
            } else {
                String symbol = s.subSequence(i, i + length).toString();
                s.setSpan(new EmojiSpan(new EmojiDrawable(symbol, sizePx), fontMetrics, sizePx), i, i + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                i += length;
            }
        }
    }

    private static long pack(CharSequence s, int start, int length) {
        long code = 0;
        for (int i = start; i < start + length; i++) {
            code = (code << 16) | s.charAt(i);
        }
        return code;
    }

    private static String stringFromLong(long code) {
        StringBuilder sb = new StringBuilder();
        for (int shift = 48; shift >= 0; shift -= 16) {
            char c = (char) ((code >> shift) & 0xFFFF);
            if (c != 0) sb.append(c);
        }
        return sb.toString();
    }

    private static long[] range(int first, int last) {
        long[] page = new long[last - first + 1];
        for (int i = 0; i < page.length; i++) {
            page[i] = pack(new String(Character.toChars(first + i)), 0, Character.charCount(first + i));
        }
        return page;
    }

    private static long[] join(long[] a, long[] b) {
        long[] page = new long[a.length + b.length];
        System.arraycopy(a, 0, page, 0, a.length);
        System.arraycopy(b, 0, page, a.length, b.length);
        return page;
    }

    /**
     * An emoji image of size x size pixels.
     */
    private static class EmojiDrawable extends Drawable {
        private final String symbol;
        private final int size;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        EmojiDrawable(String symbol, int size) {
            this.symbol = symbol;
            this.size = size;
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(size * 0.8f);
            setBounds(0, 0, size, size);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(symbol, b.exactCenterX(), b.exactCenterY() - (fm.ascent + fm.descent) / 2, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Keeps the line as high as the text's own font metrics.
     */
    private static class EmojiSpan extends ImageSpan {
        private final Paint.FontMetricsInt fontMetrics;
        private final int size;

        EmojiSpan(Drawable drawable, Paint.FontMetricsInt fontMetrics, int size) {
            super(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
            this.fontMetrics = fontMetrics;
            this.size = size;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null && fontMetrics != null) {
                fm.ascent = fontMetrics.ascent;
                fm.descent = fontMetrics.descent;
                fm.top = fontMetrics.top;
                fm.bottom = fontMetrics.bottom;
            }
            return size;
        }
    }
}
