/*
 * Image view that sizes itself to keep its drawable's aspect ratio. The constructor reads a fit
 * bit mask, an optional ancestor id and two ratios from XML attributes. onMeasure starts from the
 * measure-spec size minus padding, treating an unspecified axis as infinite, and may cap that box
 * with a fraction of a chosen ancestor's size. It then derives the dependent axis from the
 * drawable's intrinsic size and passes exact specs to ImageView. It falls back to normal ImageView
 * measuring when there is no drawable, no fit flag, no intrinsic size, or no bounded axis to scale
 * from.
 */
package com.midavo.suara.burung.belibis.gacor.mp3.terbaik.terlengkap.terbaru;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    private final boolean fitWidth;
    private final boolean fitHeight;
    private final int parentId;
    private final double widthRatio;
    private final double heightRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyleAttr, 0);
        // The fit attribute is a bit mask: bit 0x1 sets fitWidth and bit 0x2 sets fitHeight, so a
        // value of 3 fits both axes and 0 fits neither.
        fitWidth = (a.getInt(R.styleable.AspectRatioImageView_fit, 0) & 0x1) == 0x1;
        fitHeight = (a.getInt(R.styleable.AspectRatioImageView_fit, 0) & 0x2) == 0x2;
        // NO_ID means no ancestor cap; both ratios default to 1.0.
        parentId = a.getResourceId( R.styleable.AspectRatioImageView_parentId, View.NO_ID );
        widthRatio = a.getFloat( R.styleable.AspectRatioImageView_ratioX, 1.0f );
        heightRatio = a.getFloat( R.styleable.AspectRatioImageView_ratioY, 1.0f );
        // The TypedArray is recycled only after every attribute is read; reading from it
        // afterwards is not allowed.
        a.recycle();
    }

    
    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int paddingX = getPaddingLeft() + getPaddingRight();
        final int paddingY = getPaddingTop() + getPaddingBottom();

        // The available content box is the measure-spec size minus padding; an unspecified axis is unbounded.
        double width = (widthMode == MeasureSpec.UNSPECIFIED) ? Double.POSITIVE_INFINITY : widthSize - paddingX;
        double height = (heightMode == MeasureSpec.UNSPECIFIED) ? Double.POSITIVE_INFINITY : heightSize - paddingY;

        // The ancestor cap applies only when an ancestor id is set and at least one ratio differs
        // from 1.0, so a parentId with default ratios has no effect.
        if ((parentId != View.NO_ID) && ((widthRatio != 1.0) || (heightRatio != 1.0))) {
            View parent = (View) getParent();
            while (parent != null) {
                if (parent.getId() == parentId) {
                    ViewGroup.LayoutParams pLayoutParams = parent.getLayoutParams();
                    if (pLayoutParams != null) {
                        double parentWidth;
                        double parentHeight;
                        // A positive layout width is an explicit size. MATCH_PARENT and
                        // WRAP_CONTENT are negative, so they fall back to the ancestor's last
                        // measured width.
                        if (pLayoutParams.width > 0) {
                            parentWidth = pLayoutParams.width * widthRatio;
                        } else {
                            parentWidth = parent.getMeasuredWidth() * widthRatio;
                        }
                        // Padding is taken off the capped size. For example, an ancestor 400 px
                        // wide with widthRatio 0.5 and 20 px horizontal padding gives 180.
                        parentWidth = (parentWidth - paddingX);

                        if (pLayoutParams.height > 0) {
                            parentHeight = pLayoutParams.height * heightRatio;
                        } else {
                            parentHeight = parent.getMeasuredHeight() * heightRatio;
                        }
                        parentHeight = (parentHeight - paddingY);
                        // The cap only shrinks an axis and never grows it, and a non-positive cap
                        // is ignored. An infinite, unspecified axis becomes bounded when the cap
                        // is positive.
                        height = ((parentHeight > 0) && (height > parentHeight)) ? parentHeight : height;
                        width = ((parentWidth > 0) && (width > parentWidth)) ? parentWidth : width;
                    }
                    // Only the nearest matching ancestor counts, and the search stops there even
                    // if its layout params are null.
                    break;
                }
                // The walk ends when the parent is not a View, such as the view root, so a missing
                // id leaves the size unchanged.
                parent = (parent.getParent() instanceof View) ? (View) parent.getParent() : null;
            }
        }

        final Drawable d = getDrawable();

        if (d != null) {
            if (fitWidth && fitHeight) {
                final double dw = d.getIntrinsicWidth();
                final double dh = d.getIntrinsicHeight();
                // Drawables without an intrinsic size, such as colors reporting -1, and two unbounded
                // axes fall back to normal measuring.
                if ((dw <= 0) || (dh <= 0) || (Double.isInfinite(width) && Double.isInfinite(height))) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    // The drawable fits inside the box. For example, a 300x200 box with a 100x50
                    // drawable gives hScale 3 and vScale 4, so the scale is 3 and the content is
                    // 300x150, plus padding.
                    final double hScale = Math.abs(width / dw);
                    final double vScale = Math.abs(height / dh);
                    final double scale = Math.min(hScale, vScale);
                    super.onMeasure(MeasureSpec.makeMeasureSpec((int) ((dw * scale) + 0.5) + paddingX,
                                                                MeasureSpec.EXACTLY),
                                    MeasureSpec.makeMeasureSpec((int) ((dh * scale) + 0.5) + paddingY,
                                                                MeasureSpec.EXACTLY));
                }
            } else if (fitWidth) {
                final double dw = d.getIntrinsicWidth();
                if ((dw <= 0) || Double.isInfinite(width)) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    // The width spec is passed through unchanged, and the height follows the
                    // available width. For example, width 300 with a 100x50 drawable gives height
                    // 150, plus vertical padding.
                    super.onMeasure(widthMeasureSpec,
                    	MeasureSpec.makeMeasureSpec((int) ((width * d.getIntrinsicHeight() / dw) + 0.5) + paddingY,
                                                    MeasureSpec.EXACTLY));
                }
            } else if (fitHeight) {
                final double dh = d.getIntrinsicHeight();
                if ((dh <= 0) || Double.isInfinite(height)) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    // This mirrors the fitWidth case: the height spec is kept, and the width is
                    // the intrinsic width scaled by available height over intrinsic height,
                    // rounded, plus horizontal padding.
                    super.onMeasure(MeasureSpec.makeMeasureSpec((int) ((d.getIntrinsicWidth() * height / dh) + 0.5) + paddingX,
                                                                MeasureSpec.EXACTLY),
                                    heightMeasureSpec);
                }
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
