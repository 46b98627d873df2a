/*
 * An ImageButton drawn on a round colored background that also paints its content description as
 * text near the bottom. Builder collects color, image, size and margins in dp. create turns these
 * into pixels and adds the button to the activity's content frame, anchored bottom-right. show and
 * hide switch it between VISIBLE and GONE.
 */
package com.pririnor.encyclopedia.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * Round button floating over the activity's content in a corner of the screen,
 * its content description written under its image
 */
public class FloatingActionButton extends ImageButton {

    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatingActionButton(Context context) {
        super(context);
        // With centered alignment, the x passed to drawText is the middle of the text.
        wordPaint.setTextAlign(Paint.Align.CENTER);
        wordPaint.setColor(0xFF00695C);
        // 12 sp is turned into pixels with the display density and the user's font scale, so the
        // text follows the system font size.
        wordPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background and image are drawn first, so the text lands on top of them.
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word != null) {
            // The baseline sits at 85% of the height. For a 56 dp button at density 2 (112 px),
            // the text is centered at x 56 and its baseline is at y 95.2. With no content
            // description, nothing extra is drawn.
            canvas.drawText(word.toString(), getWidth() / 2f, getHeight() * 0.85f, wordPaint);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // GONE also takes the button out of layout, not just out of sight.
        setVisibility(GONE);
    }

    public static class Builder {
        private final Activity activity;
        /**
         * All fields start at 0 and null. Without withColor the circle paint color is 0, and
         * without withSize the button has zero size.
         */
        private int color;
        private Drawable drawable;
        private int size;
        private int leftMargin;
        private int topMargin;
        private int rightMargin;
        private int bottomMargin;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withColor(int color) {
            this.color = color;
            return this;
        }

        public Builder withDrawable(Drawable drawable) {
            this.drawable = drawable;
            return this;
        }

        /**
         * @param size diameter of the button in dp
         */
        public Builder withSize(int size) {
            this.size = size;
            return this;
        }

        /**
         * Margins in dp from the edges of the screen
         */
        public Builder withMargins(int left, int top, int right, int bottom) {
            leftMargin = left;
            topMargin = top;
            rightMargin = right;
            bottomMargin = bottom;
            return this;
        }

        /**
         * Creates the button and places it at the bottom right of the activity's content
         */
        public FloatingActionButton create() {
            FloatingActionButton button = new FloatingActionButton(activity);
            // The oval fills the square button bounds, so equal width and height give a circle.
            ShapeDrawable circle = new ShapeDrawable(new OvalShape());
            circle.getPaint().setColor(color);
            button.setBackground(circle);
            button.setImageDrawable(drawable);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(toPixels(size), toPixels(size),
                    Gravity.BOTTOM | Gravity.RIGHT);
            params.setMargins(toPixels(leftMargin), toPixels(topMargin), toPixels(rightMargin), toPixels(bottomMargin));
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button, params);
            return button;
        }

        /**
         * Rounds dp × density. For example, 56 dp at density 1.5 gives 84 px, and 16 dp at 2.625
         * gives 42 px.
         */
        private int toPixels(int dp) {
            return Math.round(dp * activity.getResources().getDisplayMetrics().density);
        }
    }
}
