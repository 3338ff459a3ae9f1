/*
 * Serves either as a text styler or as a small greyscale bitmap, depending on which constructor
 * built it, with both uses sharing the same six final fields. The static helpers and
 * appendBulleted append text to a SpannableStringBuilder and then attach spans from a saved start
 * offset to the current end. toPackedBytes, getRow and toString read the luminance bytes, stepping
 * stride bytes from one row to the next.
 */
package app.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.QuoteSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;

import app.core.InlineText;
import app.valnolio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Two uses share this class. Kind 0 styles article text: width, height and stride hold the
 * accent, dim and warning colours, dataHeight the list indent and pixels the Context.
 * Kind 1 is a greyscale image: pixels holds one luminance byte per pixel.
 */
public final class GrayImage {
    public final int kind;
    public final int width;
    public final int height;
    public final int stride;
    public final int dataHeight;
    public final Object pixels;

    public GrayImage(Context context) {
        this.kind = 0;
        this.pixels = context;
        this.width = context.getResources().getColor(R.color.accent);
        this.height = context.getResources().getColor(R.color.text_dim);
        this.stride = context.getResources().getColor(R.color.warning);
        // The list indent is 28 dp converted to pixels.
        this.dataHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics());
    }

    /**
     * Appends a bold label in the given colour, then the inline runs and a newline, and then puts
     * a quote bar in the same colour over the whole block from the label's start.
     */
    public static void appendTitle(SpannableStringBuilder builder, String str, ArrayList arrayList, int color) {
        int i = builder.length();
        builder.append(str);
        applySpans(builder, i, new StyleSpan(1), new ForegroundColorSpan(color));
        appendItems(builder, arrayList);
        builder.append("\n");
        // Applied last so that the bar covers the label, the runs and the trailing newline.
        applySpans(builder, i, new QuoteSpan(color));
    }

    public static void appendItems(SpannableStringBuilder spannableStringBuilder, List list) {
        // Every element must be an InlineText, or the cast fails. Bold runs get their own bold
        // span; plain runs get none.
        for (InlineText inlineText : (List<InlineText>) list) {
            int length = spannableStringBuilder.length();
            spannableStringBuilder.append(inlineText.text);
            if (inlineText.bold) {
                applySpans(spannableStringBuilder, length, new StyleSpan(1));
            }
        }
    }

    /**
     * SPAN_EXCLUSIVE_EXCLUSIVE: text appended later does not extend these spans, so
     * later appends never inherit earlier styles.
     */
    public static void applySpans(SpannableStringBuilder spannableStringBuilder, int start, Object... spans) {
        for (Object span : spans) {
            // Every span gets the same range, from start to the current end; a start equal to the
            // length gives an empty span.
            spannableStringBuilder.setSpan(span, start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static void appendSpanned(SpannableStringBuilder spannableStringBuilder, String str, Object... objArr) {
        int length = spannableStringBuilder.length();
        spannableStringBuilder.append(str);
        // The varargs array is copied before it is passed on.
        applySpans(spannableStringBuilder, length, Arrays.copyOf(objArr, objArr.length));
    }

    /**
     * Returns the rows packed width bytes apart. When the data is already packed, the backing
     * array itself is returned, so writes to it change this image; otherwise a new array is
     * filled.
     */
    public byte[] toPackedBytes() {
        int stride = this.stride;
        byte[] data = (byte[]) this.pixels;
        int width = this.width;
        int height = this.height;
        if (width == stride && height == dataHeight) {
            return data;
        }
        int area = width * height;
        byte[] matrix = new byte[area];
        if (width == stride) {
            System.arraycopy(data, 0, matrix, 0, area);
            return matrix;
        }
        // Padded rows are copied one by one: with width 3, stride 5 and height 2, bytes 0-2 go to
        // 0-2 and bytes 5-7 go to 3-5.
        int offset = 0;
        for (int row = 0; row < height; row++) {
            System.arraycopy(data, offset, matrix, row * width, width);
            offset += stride;
        }
        return matrix;
    }

    /**
     * Copies row y into dst, reusing dst when it holds at least width bytes and allocating a fresh
     * array otherwise, so callers must use the returned array. Row y starts at y * stride; for
     * example, y 2 with stride 5 reads from byte 10.
     */
    public byte[] getRow(byte[] dst, int y) {
        if (y < 0 || y >= this.height) {
            throw new IllegalArgumentException(("Requested row is outside the image: " + y).toString());
        }
        if (dst.length < this.width) {
            dst = new byte[this.width];
        }
        System.arraycopy((byte[]) this.pixels, y * this.stride, dst, 0, this.width);
        return dst;
    }

    /**
     * Writes the marker, two spaces, the runs and a newline, then covers the whole item with a
     * hanging indent plus any extra spans passed in.
     */
    public void appendBulleted(SpannableStringBuilder spannableStringBuilder, String str, List list, Object... objArr) {
        int i = spannableStringBuilder.length();
        spannableStringBuilder.append(str).append("  ");
        appendItems(spannableStringBuilder, list);
        spannableStringBuilder.append("\n");
        ArrayList arrayList = new ArrayList(2);
        // The first line starts at the margin, and wrapped lines are indented by dataHeight
        // pixels, the 28 dp set in the constructor.
        arrayList.add(new LeadingMarginSpan.Standard(0, this.dataHeight));
        if (objArr.length > 0) {
            arrayList.ensureCapacity(arrayList.size() + objArr.length);
            Collections.addAll(arrayList, objArr);
        }
        applySpans(spannableStringBuilder, i, arrayList.toArray(new Object[arrayList.size()]));
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 1: {
                int width = this.width;
                byte[] row = new byte[width];
                int height = this.height;
                // Leaves room for width characters plus one newline per row.
                StringBuilder sb = new StringBuilder((width + 1) * height);
                for (int y = 0; y < height; y++) {
                    row = getRow(row, y);
                    for (int x = 0; x < width; x++) {
                        // Masking with 0xff reads the byte as 0 to 255, and darker values get
                        // denser characters: 100 gives '+' and 200 gives a space.
                        int luminance = row[x] & 0xff;
                        sb.append(luminance < 64 ? '#' : luminance < 128 ? '+' : luminance < 192 ? '.' : ' ');
                    }
                    sb.append('\n');
                }
                return sb.toString();
            }
            default:
                // A kind 0 object has no pixel data, so it uses the default Object string.
                return super.toString();
        }
    }

    /**
     * argb must hold width * height pixels row by row with no padding, which is why stride equals
     * width.
     */
    public GrayImage(int width, int height, int[] argb) {
        this.kind = 1;
        this.width = width;
        this.height = height;
        this.stride = width;
        this.dataHeight = height;
        int area = width * height;
        byte[] luminance = new byte[area];
        this.pixels = luminance;
        for (int i = 0; i < area; i++) {
            int pixel = argb[i];
            // (red + 2 * green + blue) / 4
            luminance[i] = (byte) (((pixel >> 16 & 0xff) + (pixel >> 7 & 0x1fe) + (pixel & 0xff)) / 4);
        }
    }
}
