/*
 * ImageView that clips everything it draws to a rounded rectangle covering its full bounds.
 */
package cneb.app.module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片
 */
public class RoundedImageView extends ImageView {
    private static final float CORNER_RADIUS_DP = 10;
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dp constant becomes pixels by screen density: 10 at density 3.0 gives a 30 px
        // radius, so the corners look alike across screens.
        float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        // Rebuilt on every draw from the current size so a resized view still clips correctly; the
        // reused path and rect avoid allocating per frame.
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
