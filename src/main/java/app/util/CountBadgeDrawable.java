/*
 * Draws the drawer-arrow icon with a red circular badge over its top-right area and, when text is
 * set, a white bold label centered in the badge. The setters store state and request a redraw only
 * when the value actually changes.
 */
package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

import java.util.Objects;

public class CountBadgeDrawable extends DrawerArrowDrawable {

  private boolean visible = true;

  private Paint circlePaint;
  private Paint textPaint;
  private String text;



  public CountBadgeDrawable(Context context) {
    super(context);

    circlePaint = new Paint();
    circlePaint.setColor(Color.RED);
    circlePaint.setAntiAlias(true);

    textPaint = new Paint();
    textPaint.setColor(Color.WHITE);
    textPaint.setAntiAlias(true);
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    textPaint.setTextAlign(Paint.Align.CENTER);
    // Text size is fixed at construction to 30% of the intrinsic height; later bound changes do
    // not rescale it.
    textPaint.setTextSize(getIntrinsicHeight() * 0.3f);
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);

    if (!visible)
      return;

    Rect bounds = getBounds();

    // Position the badge in the top-right quadrant of the icon.
    float radius = ((float) bounds.width()) * 0.3f;
    // For 100x100 bounds this gives radius 30 and center (85, 15).
    float centerX = bounds.width() * 0.85f;
    float centerY = ((float) bounds.height()) * 0.15f;

    canvas.drawCircle(centerX, centerY, radius, circlePaint);

    // The circle is drawn before this check, so a null or empty text still shows a plain red dot.
    if (text == null || text.length() == 0) {
      return;
    }

    // Draw badge count text inside the circle.
    Rect textBounds = new Rect();
    textPaint.getTextBounds(text, 0, text.length(), textBounds);
    // drawText takes a baseline, so the baseline is moved down by half the measured glyph height
    // (integer division) to center the text vertically.
    float textY = centerY + (textBounds.height() / 2);

    canvas.drawText(text, centerX, textY, textPaint);
  }

  /**
   * Sets whether the badge is visible.
   */
  public void setBadgeVisible(boolean visible) {
    if (this.visible != visible) {
      this.visible = visible;
      invalidateSelf();
    }
  }

  /**
   * Sets the text inside the badge.
   */
  public void setBadgeText(String text) {
    if (!Objects.equals(this.text, text)) {
      this.text = text;
      invalidateSelf();
    }
  }
}
