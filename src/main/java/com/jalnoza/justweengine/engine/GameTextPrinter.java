package com.jalnoza.justweengine.engine;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.renderscript.Float2;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Pair;

/**
 * Writes text, plain or HTML, onto the canvas it is given (the engine's canvas of the current
 * frame). Nothing is drawn while it has no canvas. Plain text is written with its first baseline at
 * y; HTML text with its top at y.
 */
public class GameTextPrinter {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Canvas canvas;
    private int color = Color.BLACK;
    private int alpha = 255;
    /**
     * Extra pixels between two lines.
     */
    private float lineSpacing = 0;
    private Html.ImageGetter htmlImgGetter;
    /**
     * Plain text is turned by this angle (degrees) around (x + centerX, y + centerY).
     */
    private float rotationAngle = 0;
    private float rotationCenterX = 0;
    private float rotationCenterY = 0;

    public GameTextPrinter() {
        applyColor();
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * The printer's alpha (setAlpha) still applies on top of the colour's own.
     */
    public void setTextColor(int color) {
        this.color = color;
        applyColor();
    }

    /**
     * @param alpha 0 (transparent) to 255 (opaque)
     */
    public void setAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
        applyColor();
    }

    private void applyColor() {
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
    }

    /**
     * @param size in pixels
     */
    public void setTextSize(int size) {
        paint.setTextSize(size);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setLineSpaceing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setHtmlImgGetter(Html.ImageGetter htmlImgGetter) {
        this.htmlImgGetter = htmlImgGetter;
    }

    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    public void setRotationCenterX(float x) {
        this.rotationCenterX = x;
    }

    public void setRotationCenterY(float y) {
        this.rotationCenterY = y;
    }

    /**
     * @return height of one line of text, spacing included, in pixels
     */
    public float getTextPaintLigneHeight() {
        return paint.getFontSpacing() + lineSpacing;
    }

    /**
     * Writes text on one line.
     */
    public void drawText(String text, float x, float y) {
        drawText(text, x, y, Integer.MAX_VALUE, false, true, true);
    }

    /**
     * Writes text wrapped at maxWidth pixels.
     */
    public Float2 drawText(String text, float x, float y, int maxWidth, boolean measure) {
        return drawText(text, x, y, maxWidth, measure, false, true);
    }

    public Float2 drawText(String text, float x, float y, int maxWidth, boolean measure, boolean truncate) {
        return drawText(text, x, y, maxWidth, measure, truncate, true);
    }

    /**
     * @param maxWidth width in pixels the text must fit in
     * @param measure  return the size of the text as written (width, height), else null
     * @param truncate cut the text to one line of maxWidth instead of wrapping it on several lines
     * @param draw     write it; false only measures
     */
    public Float2 drawText(String text, float x, float y, int maxWidth, boolean measure, boolean truncate, boolean draw) {
        boolean write = draw && canvas != null;
        if (truncate || (paint.measureText(text) <= maxWidth && text.indexOf('\n') < 0)) {
            String line = text.substring(0, paint.breakText(text, true, maxWidth, null));
            if (write) {
                canvas.save();
                canvas.rotate(rotationAngle, x + rotationCenterX, y + rotationCenterY);
                canvas.drawText(line, x, y, paint);
                canvas.restore();
            }
            return measure ? new Float2(paint.measureText(line), getTextPaintLigneHeight()) : null;
        }

        StaticLayout layout = createLayout(text, maxWidth);
        if (write) {
            canvas.save();
            canvas.rotate(rotationAngle, x + rotationCenterX, y + rotationCenterY);
            canvas.translate(x, y - layout.getLineBaseline(0));
            layout.draw(canvas);
            canvas.restore();
        }
        if (!measure) {
            return null;
        }
        float width = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            width = Math.max(width, layout.getLineWidth(i));
        }
        return new Float2(width, layout.getHeight());
    }

    /**
     * Writes HTML wrapped at width pixels, top at y. When it takes more than maxLines lines, only
     * the last maxLines are written.
     */
    public void drawHTMLText(String html, float x, float y, int width, int maxLines) {
        if (canvas == null || maxLines <= 0) {
            return;
        }
        StaticLayout layout = createLayout(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, htmlImgGetter, null), width);
        int first = Math.max(0, layout.getLineCount() - maxLines);
        int top = layout.getLineTop(first);
        canvas.save();
        canvas.translate(x, y - top);
        canvas.clipRect(0, top, layout.getWidth(), layout.getLineBottom(layout.getLineCount() - 1));
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * Lays HTML out as drawHTMLText would with maxLines.
     *
     * @return ((lines written, index of the first line written), height of those lines in pixels)
     */
    public Pair<Pair<Integer, Integer>, Integer> getLinesCount(String html, int width, int maxLines) {
        StaticLayout layout = createLayout(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, htmlImgGetter, null), width);
        int total = layout.getLineCount();
        int first = Math.max(0, total - maxLines);
        int height = layout.getLineBottom(total - 1) - layout.getLineTop(first);
        return new Pair<>(new Pair<>(total - first, first), height);
    }

    private StaticLayout createLayout(CharSequence text, int width) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(0, width))
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(lineSpacing, 1f)
                .setIncludePad(false)
                .build();
    }
}
