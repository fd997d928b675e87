/*
 * Draws a circular gauge: a background disc, a wave-topped fill whose height follows a 0 to 100
 * progress value, and three centred lines of text. The setters store their value, clamp progress,
 * keep the content description matched to the titles, and call invalidate. onDraw recomputes all
 * geometry from the current size on each pass, so the gauge always uses the largest circle that
 * fits the view.
 */
package com.bralarix.fastcharging.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round battery gauge: water with a wave up to the progress value, and the top (level), centre
 * and bottom titles drawn over it. The titles are also its content description.
 */
public class WaveLoadingView extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These paths are reset on each draw instead of being allocated anew.
     */
    private final Path wavePath = new Path();
    private final Path clipPath = new Path();
    private int progressValue;
    private String topTitle = "";
    private String centerTitle = "";
    private String bottomTitle = "";

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(0xFFE0F2F1);
        wavePaint.setColor(0xFF26A69A);
        textPaint.setColor(0xFF263238);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (!isInEditMode()) {
            // isInEditMode is true only in a layout preview, where the custom font from assets is
            // skipped.
            textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Sans.ttf"));
        }
    }

    public void setProgressValue(int progressValue) {
        // Clamped to 0 to 100, so 130 becomes 100 and -5 becomes 0, which keeps the water line
        // inside the circle.
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
        titlesChanged();
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
        titlesChanged();
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
        titlesChanged();
    }

    private void titlesChanged() {
        // Joined with newlines so all three titles form one description.
        setContentDescription(topTitle + "\n" + centerTitle + "\n" + bottomTitle);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawCircle(centerX, centerY, radius, circlePaint);

        // Two wave crests across the gauge, around the water line of the progress value.
        float waterY = centerY + radius - 2 * radius * progressValue / 100f;
        // The water line runs from the bottom edge at progress 0 to the top edge at 100. With
        // radius 100 centred at y 100, progress 0, 50 and 100 give y 200, 100 and 0. The wave's
        // height is one fifteenth of the radius.
        float amplitude = radius / 15f;
        wavePath.reset();
        wavePath.moveTo(centerX - radius, waterY);
        // 41 points span the diameter, and sin(step·π/10) completes a period every 20 steps, which
        // gives the two crests.
        for (int step = 0; step <= 40; step++) {
            float x = centerX - radius + 2 * radius * step / 40f;
            wavePath.lineTo(x, waterY + amplitude * (float) Math.sin(step * Math.PI / 10));
        }
        // Closing down the right edge and back along the bottom makes the whole area under the
        // wave fill.
        wavePath.lineTo(centerX + radius, centerY + radius);
        wavePath.lineTo(centerX - radius, centerY + radius);
        wavePath.close();
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        canvas.save();
        // The fill is a square-cornered shape, and clipping to the circle trims it. save and
        // restore keep the clip from carrying over to the text drawn afterwards.
        canvas.clipPath(clipPath);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();

        // Text sizes scale with the radius: the large top title sits just above the centre, and
        // the two smaller titles sit below it.
        textPaint.setTextSize(radius * 0.45f);
        canvas.drawText(topTitle, centerX, centerY - radius * 0.1f, textPaint);
        textPaint.setTextSize(radius * 0.14f);
        canvas.drawText(centerTitle, centerX, centerY + radius * 0.25f, textPaint);
        canvas.drawText(bottomTitle, centerX, centerY + radius * 0.5f, textPaint);
    }
}
