/*
 * ImageView that clips everything it draws to the largest circle centred in its bounds.
 */
package cneb.app.module.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）
 */
public class CircleImageView extends ImageView {
    private final Path mPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        mPath.reset();
        // The radius is half the shorter side: a 200x100 view gets centre (100, 50) and radius 50,
        // so its left and right ends are cut away.
        mPath.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        // save and restore bracket the clip so it does not stay on the canvas after this view has
        // drawn.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
