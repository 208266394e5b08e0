/*
 * Draws a solid colored circle with a shadow. From Lollipop on, a plain oval plus view elevation
 * makes the shadow. On older versions ShadowShape paints a radial-gradient ring around the fill,
 * with a software shadow layer, padding, and a measured size widened by shadowPadding on each
 * side. It also passes its own animation start and end to an optional listener. setBackgroundColor
 * recolors the oval's paint instead of replacing the background.
 */
package com.obvavel.telephony.roamapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Imitate shadow animation on a circle view
 */
class ShadowCircleView extends ImageView {
    private int shadowPadding;
    private Animation.AnimationListener animationListener;

    public ShadowCircleView(Context context, int color, float radius) {
        super(context);

        // Sizes are given in dp and turned into pixels. At density 2 with radius 20, viewOval is
        // 80 px, shadowPadding is 7 and dy is 3, since 3.5 is cut to 3.
        float density = getContext().getResources().getDisplayMetrics().density;
        int dx = (int) (0 * density);
        int dy = (int) (1.75f * density);
        int viewOval = (int) (radius * density * 2);
        shadowPadding = (int) (3.5f * density);

        final ShapeDrawable oval;
        if (isLollipop()) {
            oval = new ShapeDrawable(new OvalShape());
            float elevation = 4 * density;
            ViewCompat.setElevation(this, elevation);
        } else {
            OvalShape ovalShape = new ShadowShape(shadowPadding, viewOval);
            oval = new ShapeDrawable(ovalShape);
            // Software rendering is used because a paint shadow layer on shapes is not drawn with
            // hardware acceleration on older versions.
            ViewCompat.setLayerType(this, View.LAYER_TYPE_SOFTWARE, oval.getPaint());
            oval.getPaint().setShadowLayer(shadowPadding, dx, dy, 0x1e000000);
            // The padding keeps the image inside the fill circle and clear of the shadow ring.
            setPadding(shadowPadding, shadowPadding, shadowPadding, shadowPadding);
        }
        oval.getPaint().setColor(color);
        setBackgroundDrawable(oval);
    }

    private boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    private class ShadowShape extends OvalShape {
        private RadialGradient gradient;
        private Paint shadowPaint = new Paint();
        private int radius;
        private int size;

        public ShadowShape(int radius, int size) {
            this.radius = radius;
            this.size = size;
            // The gradient fades out over shadowPadding pixels from its center.
            this.gradient = new RadialGradient(this.size / 2, this.size / 2, this.radius,
                    new int[] { 0x3d000000, Color.TRANSPARENT }, null, Shader.TileMode.CLAMP);
            shadowPaint.setShader(gradient);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            int viewWidth = ShadowCircleView.this.getWidth();
            int viewHeight = ShadowCircleView.this.getHeight();
            // The shadow circle is drawn first and larger: with size 80 and radius 7 it has radius
            // 47, and the fill drawn over it has radius 40.
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (float) (size / 2 + radius),
                    shadowPaint);

            canvas.drawCircle(viewWidth / 2, viewHeight / 2, (float) (size / 2), paint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isLollipop()) {
            // Makes room for the shadow ring drawn outside the circle, so 80 px measures 94 px at
            // shadowPadding 7; the elevation path needs no extra space.
            setMeasuredDimension(getMeasuredWidth() + shadowPadding * 2, getMeasuredHeight()
                    + shadowPadding * 2);
        }
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        this.animationListener = listener;
    }

    @Override
    public void onAnimationStart() {
        super.onAnimationStart();
        // getAnimation() is passed as the listener's argument, so it gets the animation now
        // running on this view.
        if (animationListener != null) {
            animationListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (animationListener != null) {
            animationListener.onAnimationEnd(getAnimation());
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // The constructor always sets a ShapeDrawable background, so only its paint color changes
        // and the shadow setup stays; if the background has been replaced, nothing happens.
        if (getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable) getBackground()).getPaint().setColor(color);
        }
    }
}
