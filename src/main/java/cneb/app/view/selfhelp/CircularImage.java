/*
 * Adds nothing to CircleImageView; its three constructors pass straight through so it can be built
 * in code or inflated from layout XML, which uses the attrs forms.
 */
package cneb.app.view.selfhelp;

import android.content.Context;
import android.util.AttributeSet;

import cneb.app.module.widget.CircleImageView;

/**
 * 一键求助页的圆形头像
 */
public class CircularImage extends CircleImageView {

    public CircularImage(Context context) {
        super(context);
    }

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
