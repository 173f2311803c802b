/*
 * Round countdown badge that draws a translucent disc, a clockwise progress arc and the seconds
 * left, then a cross once time runs out; a tap after that calls the skip listener. start records
 * the start time and drives two main-thread message loops. Message 1 ticks once a second, lowering
 * remainingSeconds and firing the finish listener at zero. Message 2 redraws about every 16 ms,
 * easing progress toward the elapsed fraction of totalSeconds. reset and setTotalSeconds stop both
 * loops, and colours, sizes and duration come from XML attributes with the field values as
 * defaults.
 */
package app.ads3;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;

import res.ResourceIds;

public class CountdownView extends View {
  public int backgroundColor = Color.parseColor("#33000000");
  public int progressColor = Color.WHITE;
  public int textColor = Color.WHITE;
  public int iconColor = Color.WHITE;
  public float textSize = 14;
  public float strokeWidth = 2;
  public int totalSeconds = 5;
  public int remainingSeconds = totalSeconds;
  public String textFormat = "%d";
  public float iconSize = 16;
  public float iconStrokeWidth = 2;
  public boolean finished = false;
  /**
   * Fraction of the ring that is drawn, from 0 to 1; onDraw multiplies it by 360 degrees.
   */
  public float progress = 0f;
  public long startTime;
  public boolean autoClose = false;
  public Paint backgroundPaint;
  public Paint progressPaint;
  public Paint textPaint;
  public Paint iconPaint;

  /**
   * Bound to the main looper, so all ticks, frames and invalidate calls run on the UI thread.
   */
  public Handler messageHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 2:
          if (!finished) {
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - startTime;
            // Example: with totalSeconds 5 and 1,300 ms elapsed, 1300 / 5000 gives 0.26; past
            // 5,000 ms the value caps at 1.
            float targetProgress = Math.min(1f, elapsedTime / (float) (totalSeconds * 1000L));
            // Progress moves at most 0.02 per frame and is clamped to the target. Frames go on
            // until the countdown finishes, so the ring follows the clock between ticks.
            if (progress < targetProgress) {
              progress += 0.02f;
              if (progress > targetProgress) {
                progress = targetProgress;
              }
              invalidate();
            }
            // The frame is rescheduled only while not finished, so the frame loop ends on its own
            // at the first frame after the final tick.
            messageHandler.sendEmptyMessageDelayed(2, 16);
          }
          break;
        case 1:
          // The zero check keeps a tick from going below zero. Each tick snaps progress straight
          // to the elapsed fraction rather than easing toward it.
          if (remainingSeconds > 0) {
            remainingSeconds--;
            long currentTime = System.currentTimeMillis();
            long elapsedTime = currentTime - startTime;
            progress = Math.min(1f, elapsedTime / (float) (totalSeconds * 1000L));
            invalidate();
            if (remainingSeconds > 0) {
              messageHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
              // At zero the view switches to the cross and fills the ring to 1, which the tap
              // check also accepts, then notifies the finish listener.
              finished = true;
              progress = 1f;
              invalidate();
              if (finishListener != null) {
                finishListener.onCountdownFinished();
              }
            }
          }
          break;
        default:
      }
    }
  };

  public RectF arcBounds;
  public OnSkipClickListener skipListener;
  public OnCountdownFinishedListener finishListener;

  public CountdownView(Context context) {
    this(context, null);
  }

  public CountdownView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs, defStyleAttr);
  }

  /**
   * Runs from every constructor before any setter, since the setters write to the paints created
   * here. The TypedArray must be recycled, hence the finally.
   */
  public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
    TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.COUNTDOWN_VIEW, defStyleAttr, 0);
    try {
      backgroundColor = array.getColor(ResourceIds.COUNTDOWN_VIEW_BACKGROUND_COLOR, backgroundColor);
      progressColor = array.getColor(ResourceIds.COUNTDOWN_VIEW_PROGRESS_COLOR, progressColor);
      textColor = array.getColor(ResourceIds.COUNTDOWN_VIEW_TEXT_COLOR, textColor);
      iconColor = array.getColor(ResourceIds.COUNTDOWN_VIEW_ICON_COLOR, iconColor);
      textSize = array.getDimension(ResourceIds.COUNTDOWN_VIEW_TEXT_SIZE, textSize);
      strokeWidth = array.getDimension(ResourceIds.COUNTDOWN_VIEW_STROKE_WIDTH, strokeWidth);
      totalSeconds = array.getInteger(ResourceIds.COUNTDOWN_VIEW_TOTAL_SECONDS, totalSeconds);
      // getString takes no default argument, so a missing attribute gives null and the format
      // falls back to a plain number.
      textFormat = array.getString(ResourceIds.COUNTDOWN_VIEW_TEXT_FORMAT);
      if (textFormat == null) {
        textFormat = "%d";
      }
      iconSize = array.getDimension(ResourceIds.COUNTDOWN_VIEW_ICON_SIZE, iconSize);
      iconStrokeWidth = array.getDimension(ResourceIds.COUNTDOWN_VIEW_ICON_STROKE_WIDTH, iconStrokeWidth);
      autoClose = array.getBoolean(ResourceIds.COUNTDOWN_VIEW_AUTO_CLOSE, autoClose);
    } finally {
      array.recycle();
    }
    // Recomputed after the attribute may have changed totalSeconds, so the first frame shows the
    // configured count.
    remainingSeconds = totalSeconds;
    progress = 0f;
    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    backgroundPaint.setColor(backgroundColor);
    backgroundPaint.setStyle(Paint.Style.FILL);
    progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    progressPaint.setColor(progressColor);
    progressPaint.setStyle(Paint.Style.STROKE);
    progressPaint.setStrokeWidth(strokeWidth);
    progressPaint.setStrokeCap(Paint.Cap.ROUND);
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setColor(textColor);
    textPaint.setTextSize(textSize);
    textPaint.setTextAlign(Paint.Align.CENTER);
    iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    iconPaint.setColor(iconColor);
    iconPaint.setStyle(Paint.Style.STROKE);
    iconPaint.setStrokeWidth(iconStrokeWidth);
    iconPaint.setStrokeCap(Paint.Cap.ROUND);
    arcBounds = new RectF();
    setOnClickListener(
        v -> {
          // Taps do nothing while counting. They reach the skip listener only after the finishing
          // tick or once progress has reached 1.
          if (skipListener != null && (finished || progress >= 1f)) {
            skipListener.onSkipClick();
          }
        });
  }

  public void start() {
    // Clearing pending ticks and frames first keeps a restart from running two loops at once.
    cancelMessages();
    finished = false;
    remainingSeconds = totalSeconds;
    progress = 0f;
    startTime = System.currentTimeMillis();
    // The first tick runs one second after start. With totalSeconds 5, the view shows 5 at once
    // and finishes 5 s after start.
    messageHandler.sendEmptyMessageDelayed(1, 1000);
    messageHandler.sendEmptyMessage(2);
  }

  public void reset() {
    // Stops both loops and redraws the full count with an empty ring; start must be called again
    // to run it.
    cancelMessages();
    finished = false;
    remainingSeconds = totalSeconds;
    progress = 0f;
    invalidate();
  }

  public void cancelMessages() {
    messageHandler.removeMessages(1);
    messageHandler.removeMessages(2);
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int width = getWidth();
    int height = getHeight();
    float centerX = width / 2f;
    float centerY = height / 2f;
    // Subtracting half the stroke keeps the ring inside the view: a 48 × 40 view with stroke 2
    // gives radius 20 − 1 = 19.
    float radius = Math.min(width, height) / 2f - strokeWidth / 2;
    canvas.drawCircle(centerX, centerY, radius, backgroundPaint);
    if (!finished) {
      float sweepAngle = 360 * progress;
      // Starts at −90°, the top of the circle, and sweeps clockwise, so progress 0.25 draws a
      // quarter ring ending at three o'clock.
      canvas.drawArc(
          centerX - radius, centerY - radius, centerX + radius, centerY + radius,
          -90, sweepAngle, false, progressPaint);
      // The format must take a single integer; with "%ds" and 3 seconds left the text reads 3s.
      String text = String.format(textFormat, remainingSeconds);
      Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
      // top is negative and bottom positive, so subtracting their mean places the baseline where
      // the glyphs sit centred on centerY.
      float textY = centerY - (fontMetrics.top + fontMetrics.bottom) / 2;
      canvas.drawText(text, centerX, textY, textPaint);
    } else {
      float halfIconSize = iconSize / 2;
      float startX = centerX - halfIconSize;
      float startY = centerY - halfIconSize;
      float endX = centerX + halfIconSize;
      float endY = centerY + halfIconSize;
      canvas.drawLine(startX, startY, endX, endY, iconPaint);
      canvas.drawLine(endX, startY, startX, endY, iconPaint);
    }
  }

  public void setProgressColor(@ColorInt int color) {
    progressColor = color;
    progressPaint.setColor(color);
    invalidate();
  }

  @Override
  public void setBackgroundColor(@ColorInt int color) {
    backgroundColor = color;
    backgroundPaint.setColor(color);
    invalidate();
  }

  public void setTextColor(@ColorInt int color) {
    textColor = color;
    textPaint.setColor(color);
    invalidate();
  }

  public void setIconColor(@ColorInt int color) {
    iconColor = color;
    iconPaint.setColor(color);
    invalidate();
  }

  public void setTextSize(float sp) {
    textSize = sp;
    textPaint.setTextSize(sp);
    invalidate();
  }

  public void setTextFormat(String format) {
    textFormat = format;
    invalidate();
  }

  public void setIconSize(float size) {
    iconSize = size;
    invalidate();
  }

  public void setAutoCloseWhenFinished(boolean auto) {
    autoClose = auto;
  }

  public void setTotalSeconds(int seconds) {
    // reset cancels a running countdown, so a new duration takes effect only on the next start.
    totalSeconds = seconds;
    reset();
  }

  public void setOnCountdownFinishedListener(OnCountdownFinishedListener listener) {
    finishListener = listener;
  }

  public void setOnSkipClickListener(OnSkipClickListener listener) {
    this.skipListener = listener;
  }

  public interface OnCountdownFinishedListener {
    void onCountdownFinished();
  }

  public interface OnSkipClickListener {
    void onSkipClick();
  }
}
