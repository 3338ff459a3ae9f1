/*
 * Custom view that paints a compass. A fixed accent bar at the top of the circle marks the
 * heading, while the ring, the four direction letters and a two-colour needle turn together by
 * -rotation around the centre. rotation is only read in onDraw, so a new value appears on the next
 * redraw. The constructor builds the five paints once from colour resources.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.View;

import app.valnolio.CompassActivity;
import app.valnolio.R;

public final class CompassView extends View {
    public final Paint accentPaint, borderPaint, warningPaint, dimPaint, textPaint;
    public final String lang;
    public float rotation;

    public CompassView(CompassActivity activity, String lang) {
        super(activity);
        this.lang = lang;

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(UiHelper.getColor(activity, R.color.border));
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(UiHelper.toPixels(activity, 2));
        this.borderPaint = p;

        Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        p2.setColor(UiHelper.getColor(activity, R.color.warning));
        this.warningPaint = p2;

        Paint p3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        p3.setColor(UiHelper.getColor(activity, R.color.text_dim));
        this.dimPaint = p3;

        Paint p4 = new Paint(Paint.ANTI_ALIAS_FLAG);
        p4.setColor(UiHelper.getColor(activity, R.color.text));
        p4.setTextSize(UiHelper.toPixels(activity, 26));
        p4.setTextAlign(Paint.Align.CENTER);
        p4.setFakeBoldText(true);
        this.textPaint = p4;

        Paint p5 = new Paint(Paint.ANTI_ALIAS_FLAG);
        p5.setColor(UiHelper.getColor(activity, R.color.accent));
        this.accentPaint = p5;
    }

    @Override public final void onDraw(Canvas c) {
        float f = (float) getWidth() / 2;
        float f2 = (float) getHeight() / 2;
        // The margin is 8 dp. The radius is half the shorter side
        // minus that margin in whole pixels. Example: 1080 px wide at density 2.625 gives 540 - 21
        // = 519.
        float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
            getContext().getResources().getDisplayMetrics());
        float r = Math.min(f, f2) - (int) margin;

        float markerHalfWidth = 4;
        float pointerTop = f2 - r;
        float markerLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
            getContext().getResources().getDisplayMetrics());

        // Drawn before the canvas is rotated, so it stays at the top. Its half-width is 4 raw
        // pixels, and it extends 20 dp below the circle's top edge.
        c.drawRect(f - markerHalfWidth, pointerTop - markerHalfWidth, f + markerHalfWidth, pointerTop + (int) markerLength, this.accentPaint);

        c.save();
        // Canvas rotation is clockwise, so the negative angle turns the dial the other way: with
        // rotation 90, the east letter moves from the right to the top, under the marker.
        c.rotate(-this.rotation, f, f2);
        c.drawCircle(f, f2, r, this.borderPaint);

        // German labels use "O" for east.
        String[] directions = "de".equals(this.lang)
            ? new String[] { "N", "O", "S", "W" }
            : new String[] { "N", "E", "S", "W" };

        for (int i = 0; i < 4; i++) {
            c.save();
            // Letters are placed clockwise, with N at the top, E right, S bottom and W left. Each
            // baseline sits 50 dp inside the circle's top.
            c.rotate(i * 90.0f, f, f2);
            float labelOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getContext().getResources().getDisplayMetrics());
            c.drawText(directions[i], f, pointerTop + (int) labelOffset, this.textPaint);
            c.restore();
        }

        // Needle tips lie 0.55 r from the centre, and the base extends 0.12 r to each side; with r
        // = 519 that is about 285 and 62 px. The north half uses the warning colour.
        float size = r * 0.55f;
        float halfWidth = 0.12f * r;

        Path northPath = new Path();
        northPath.moveTo(f, f2 - size);
        northPath.lineTo(f - halfWidth, f2);
        northPath.lineTo(f + halfWidth, f2);
        northPath.close();

        Path southPath = new Path();
        southPath.moveTo(f, f2 + size);
        southPath.lineTo(f - halfWidth, f2);
        southPath.lineTo(f + halfWidth, f2);
        southPath.close();

        c.drawPath(northPath, this.warningPaint);
        c.drawPath(southPath, this.dimPaint);

        // Undoes the rotation saved before the ring was drawn.
        c.restore();
    }
}
