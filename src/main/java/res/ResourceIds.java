/*
 * Hands code outside the app package the generated CountdownView styleable: the array of attribute
 * ids and, for each cd_ attribute, its index in that array.
 */
package res;

import com.welsalin.block88.R;

/** The attributes of CountdownView. */
public final class ResourceIds {
    /**
     * Pass this array to obtainStyledAttributes; the constants below are positions in the returned
     * TypedArray, not attribute ids, so they only make sense with it.
     */
    public static final int[] COUNTDOWN_VIEW = R.styleable.CountdownView;
    public static final int COUNTDOWN_VIEW_BACKGROUND_COLOR = R.styleable.CountdownView_cd_backgroundColor;
    public static final int COUNTDOWN_VIEW_PROGRESS_COLOR = R.styleable.CountdownView_cd_progressColor;
    public static final int COUNTDOWN_VIEW_TEXT_COLOR = R.styleable.CountdownView_cd_textColor;
    public static final int COUNTDOWN_VIEW_ICON_COLOR = R.styleable.CountdownView_cd_iconColor;
    public static final int COUNTDOWN_VIEW_TEXT_SIZE = R.styleable.CountdownView_cd_textSize;
    public static final int COUNTDOWN_VIEW_STROKE_WIDTH = R.styleable.CountdownView_cd_strokeWidth;
    public static final int COUNTDOWN_VIEW_TOTAL_SECONDS = R.styleable.CountdownView_cd_totalSeconds;
    public static final int COUNTDOWN_VIEW_TEXT_FORMAT = R.styleable.CountdownView_cd_textFormat;
    public static final int COUNTDOWN_VIEW_ICON_SIZE = R.styleable.CountdownView_cd_iconSize;
    public static final int COUNTDOWN_VIEW_ICON_STROKE_WIDTH = R.styleable.CountdownView_cd_iconStrokeWidth;
    public static final int COUNTDOWN_VIEW_AUTO_CLOSE = R.styleable.CountdownView_cd_autoClose;
}
