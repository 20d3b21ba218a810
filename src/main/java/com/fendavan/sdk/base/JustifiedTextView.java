/*
 * Draws the text itself when doScale is set. It takes each line's bounds and baseline from the
 * view's Layout and spreads the words of full lines evenly across the padded width. Otherwise
 * TextView draws as usual.
 */
package com.fendavan.sdk.base;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that, when doScale is set, stretches the spaces of every line but a paragraph's
 * last so that the line fills the view's width.
 */
public class JustifiedTextView extends TextView {
    public boolean doScale = false;

    public JustifiedTextView(Context context) {
        super(context);
    }

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Before the view is measured there is no layout and so no line bounds, so the normal
        // drawing is used.
        if (!doScale || layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = getText();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            String line = text.subSequence(layout.getLineStart(i), layout.getLineEnd(i)).toString();
            float y = getPaddingTop() + layout.getLineBaseline(i);
            // The view's last line, or a line ending in a newline, is drawn trimmed and
            // left-aligned, like a line with one word.
            boolean lastOfParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
            String[] words = line.trim().split(" +");
            // Since words.length is at least 2 past this check, the gap divisor below is never
            // zero.
            if (lastOfParagraph || words.length < 2) {
                canvas.drawText(line.trim(), getPaddingLeft(), y, paint);
                continue;
            }
            float wordsWidth = 0;
            for (String word : words) {
                wordsWidth += paint.measureText(word);
            }
            // Example: width 300 and three words of 60, 80 and 40 px give a gap of (300 - 180) / 2
            // = 60 px.
            float gap = (width - wordsWidth) / (words.length - 1);
            float x = getPaddingLeft();
            for (String word : words) {
                canvas.drawText(word, x, y, paint);
                x += paint.measureText(word) + gap;
            }
        }
    }
}
