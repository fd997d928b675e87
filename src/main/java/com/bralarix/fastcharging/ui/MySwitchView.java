/*
 * Custom-drawn toggle switch made of three layers: a rounded track whose colour marks on or off, a
 * white inner layer that shrinks or grows, and a thumb that slides and stretches. onSizeChanged
 * derives all geometry from the view size. A tap takes the state from rest through a transition
 * state to the other rest and arms two progress values. onDraw steps these down by 0.1 each frame
 * and keeps redrawing until both reach zero. state and previousState together pick the thumb's
 * path, and only the checked flag survives save and restore.
 */
package com.bralarix.fastcharging.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import fastcharge.fastcharging.batterysaver.batteryoptimize.R;

public class MySwitchView extends View {
    private final int defaultOnColor;
    private final int defaultOffColor;
    /**
     * Factor 2 makes the curve the input to the fourth power, so 0.5 maps to 0.0625.
     */
    private final AccelerateInterpolator interpolator;
    private final Paint paint;
    private final Path backgroundPath;
    private final Path thumbPath;
    private final RectF thumbRect;
    // 1 = off, 2 = switching on, 3 = switching off, 4 = on
    private int state;
    /**
     * State before the last setState that changed it. In computeThumbX, state minus previousState
     * picks the thumb path.
     */
    private int previousState;
    private int onColor;
    private int offColor;
    private int viewWidth;
    private int viewHeight;
    private float centerX;
    private float centerY;
    /**
     * Track box in view pixels. It spans the full width and the top 91% of the height.
     */
    private float trackLeft;
    private float trackTop;
    private float trackRight;
    private float trackBottom;
    private float trackWidth;
    private float trackHeight;
    /**
     * Gap below the track, 9% of the height. The thumb shadow is drawn shifted down by it.
     */
    private float trackOffsetY;
    /**
     * Largest scale of the white inner layer, which leaves a coloured rim one strokeWidth wide.
     */
    private float scaleFactor;
    private float thumbLeft;
    private float thumbTop;
    private float thumbRight;
    private float thumbBottom;
    private float thumbDiameter;
    private float thumbRadius;
    /**
     * How far the thumb's right half stretches during a toggle: 20% of its radius.
     */
    private float thumbShift;
    private float strokeWidth;
    /**
     * Thumb x offset when fully on. thumbMidEndX is this minus the stretch.
     */
    private float thumbEndX;
    private float thumbMidEndX;
    /**
     * Both are set to 0 in onSizeChanged and nowhere else, so the off side and the middle coincide
     * at the left edge.
     */
    private float startPosition;
    private float midPosition;
    /**
     * Drives the inner layer. It is 1 when a change starts and is stepped down to 0 in onDraw.
     */
    private float animationProgress;
    private RadialGradient shadowGradient;
    /**
     * Drives the thumb's motion and stretch, counting down from 1 to 0 in the same way.
     */
    private float toggleProgress;
    /**
     * Value reported to the listener and saved in the instance state.
     */
    private boolean isChecked;
    private OnCheckedChangeListener checkedChangeListener;

    public MySwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.defaultOnColor = -11282583;
        this.defaultOffColor = -1842205;
        this.onColor = this.defaultOnColor;
        this.offColor = this.defaultOffColor;
        this.paint = new Paint();
        this.backgroundPath = new Path();
        this.thumbPath = new Path();
        this.thumbRect = new RectF();
        this.interpolator = new AccelerateInterpolator(2.0f);
        this.state = 1;
        this.previousState = this.state;
        this.isChecked = false;
        readAttributes(attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public MySwitchView(Context context) {
        this(context, null);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MySwitchView);
        try {
            // The state starts at rest, so the first draw does not animate.
            this.onColor = typedArray.getColor(R.styleable.MySwitchView_switchOnColor, this.defaultOnColor);
            this.offColor = typedArray.getColor(R.styleable.MySwitchView_switchOffColor, this.defaultOffColor);
            this.isChecked = typedArray.getBoolean(R.styleable.MySwitchView_switchChecked, false);
            this.state = this.isChecked ? 4 : 1;
        } finally {
            typedArray.recycle();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Height is 65% of the given width whatever the height spec, so 100 px wide gives 65 px
        // tall.
        setMeasuredDimension(width, (int) (width * 0.65f));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        // For a 100 x 65 view: the track bottom is 59.15, the track radius 29.575 and the thumb
        // diameter 59.15. The thumb radius is about 28.10, the stretch 5.62, the stroke 2.96, the
        // gap below 5.85, and thumbEndX is 40.85.
        this.viewWidth = w;
        this.viewHeight = h;
        this.trackLeft = 0.0f;
        this.trackTop = 0.0f;
        this.trackRight = this.viewWidth;
        this.trackBottom = 0.91f * this.viewHeight;
        this.trackWidth = this.trackRight - this.trackLeft;
        this.trackHeight = this.trackBottom - this.trackTop;
        this.centerX = (this.trackRight + this.trackLeft) / 2.0f;
        this.centerY = (this.trackBottom + this.trackTop) / 2.0f;
        this.trackOffsetY = this.viewHeight - this.trackBottom;
        this.thumbLeft = 0.0f;
        this.thumbTop = 0.0f;
        this.thumbBottom = this.trackBottom;
        // The thumb is a circle as tall as the track, so its right edge equals the track bottom.
        this.thumbRight = this.thumbBottom;
        this.thumbDiameter = this.thumbRight - this.thumbLeft;
        float trackRadius = (this.trackBottom - this.trackTop) / 2.0f;
        this.thumbRadius = trackRadius * 0.95f;
        this.thumbShift = this.thumbRadius * 0.2f;
        // The stroke is twice the gap between the track and thumb radii. That is always 5% of the
        // track height, so scaleFactor is always 0.95.
        this.strokeWidth = (trackRadius - this.thumbRadius) * 2.0f;
        this.thumbEndX = this.trackWidth - this.thumbDiameter;
        this.thumbMidEndX = this.thumbEndX - this.thumbShift;
        this.startPosition = 0.0f;
        this.midPosition = 0.0f;
        this.scaleFactor = 1.0f - (this.strokeWidth / this.trackHeight);
        this.backgroundPath.reset();
        // The track outline is a left half circle from 90 to 270 degrees, then a right one from
        // 270 to 450, closed into a stadium shape. The left box is trackBottom wide because the
        // track top is 0.
        RectF rectF = new RectF(this.trackLeft, this.trackTop, this.trackBottom, this.trackBottom);
        this.backgroundPath.arcTo(rectF, 90.0f, 180.0f);
        rectF.left = this.trackRight - this.trackBottom;
        rectF.right = this.trackRight;
        this.backgroundPath.arcTo(rectF, 270.0f, 180.0f);
        this.backgroundPath.close();
        this.thumbRect.left = this.thumbLeft;
        this.thumbRect.right = this.thumbRight;
        this.thumbRect.top = this.thumbTop + (this.strokeWidth / 2.0f);
        this.thumbRect.bottom = this.thumbBottom - (this.strokeWidth / 2.0f);
        // The shadow fades from black at the thumb centre to transparent at its edge. It uses
        // thumb-local coordinates because the canvas is translated before the thumb is drawn.
        this.shadowGradient = new RadialGradient(this.thumbDiameter / 2.0f, this.thumbDiameter / 2.0f, this.thumbDiameter / 2.0f, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
    }

    /**
     * Builds the thumb from two half circles. The left one stays fixed and the right one moves
     * right by thumbShift times fraction. Fraction 1 gives a pill thumbShift wider than the thumb,
     * and 0 gives a circle.
     */
    private void updateThumbPath(float fraction) {
        this.thumbPath.reset();
        this.thumbRect.left = this.thumbLeft + (this.strokeWidth / 2.0f);
        this.thumbRect.right = this.thumbRight - (this.strokeWidth / 2.0f);
        this.thumbPath.arcTo(this.thumbRect, 90.0f, 180.0f);
        this.thumbRect.left = (this.thumbLeft + (this.thumbShift * fraction)) + (this.strokeWidth / 2.0f);
        this.thumbRect.right = ((this.thumbRight + (this.thumbShift * fraction)) - (this.strokeWidth / 2.0f));
        this.thumbPath.arcTo(this.thumbRect, 270.0f, 180.0f);
        this.thumbPath.close();
    }

    /**
     * Returns the thumb's x offset from the step between previousState and state. A tap from off
     * goes 1 to 2 and then 2 to 4 (delta 2, state 4); from on it goes 4 to 3 and then 3 to 1
     * (delta -2, state 1). setChecked jumps by delta 3 or -3. For the 100-px view, delta 2 at
     * fraction 0.5 gives 40.85 - 40.85 * 0.5 = 20.425.
     */
    private float computeThumbX(float fraction) {
        float thumbX;
        int delta = this.state - this.previousState;
        switch (delta) {
            case -3:
                thumbX = this.startPosition + ((this.thumbEndX - this.startPosition) * fraction);
                break;
            case -2:
                if (this.state == 1) {
                    thumbX = this.startPosition + ((this.thumbMidEndX - this.startPosition) * fraction);
                } else if (this.state == 2) {
                    thumbX = this.midPosition + ((this.thumbEndX - this.midPosition) * fraction);
                } else {
                    thumbX = 0.0f;
                }
                break;
            case -1:
                if (this.state == 3) {
                    thumbX = this.thumbMidEndX + ((this.thumbEndX - this.thumbMidEndX) * fraction);
                } else if (this.state == 1) {
                    thumbX = this.startPosition + ((this.midPosition - this.startPosition) * fraction);
                } else {
                    thumbX = 0.0f;
                }
                break;
            case 0:
            default:
                thumbX = 0.0f;
                break;
            case 1:
                if (this.state == 2) {
                    thumbX = this.midPosition - ((this.midPosition - this.startPosition) * fraction);
                } else if (this.state == 4) {
                    thumbX = this.thumbEndX - ((this.thumbEndX - this.thumbMidEndX) * fraction);
                } else {
                    thumbX = 0.0f;
                }
                break;
            case 2:
                if (this.state == 4) {
                    thumbX = this.thumbEndX - ((this.thumbEndX - this.midPosition) * fraction);
                } else if (this.state == 4) {
                    thumbX = this.thumbMidEndX - ((this.thumbMidEndX - this.startPosition) * fraction);
                } else {
                    thumbX = 0.0f;
                }
                break;
            case 3:
                thumbX = this.thumbEndX - ((this.thumbEndX - this.startPosition) * fraction);
                break;
        }
        // startPosition is always 0 after onSizeChanged, so this leaves the value unchanged.
        return thumbX - this.startPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.paint.setAntiAlias(true);
        // States 3 and 4 draw as on.
        boolean checked = this.state == 4 || this.state == 3;
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(checked ? this.onColor : this.offColor);
        canvas.drawPath(this.backgroundPath, this.paint);
        // Each frame removes 0.1 from both progress values, floored at 0, so a change spans about
        // ten frames.
        this.animationProgress = this.animationProgress - 0.1f > 0.0f ? this.animationProgress - 0.1f : 0.0f;
        this.toggleProgress = this.toggleProgress - 0.1f > 0.0f ? this.toggleProgress - 0.1f : 0.0f;
        float progress = this.interpolator.getInterpolation(this.animationProgress);
        float toggleProgress = this.interpolator.getInterpolation(this.toggleProgress);
        // When on, the white layer's scale is 0.95 × progress, shrinking from 0.95 to 0 and
        // revealing the on colour. When off, it grows back from 0 to 0.95.
        float scaleProgress = this.scaleFactor * (checked ? progress : 1.0f - progress);
        // The scale pivot is centerX plus this offset. For the 100-px view it moves between 50 and
        // about 68.95, near the thumb's on position.
        float translationX = (this.thumbEndX + this.thumbRadius - this.centerX) * (checked ? 1.0f - progress : progress);
        canvas.save();
        canvas.scale(scaleProgress, scaleProgress, translationX + this.centerX, this.centerY);
        this.paint.setColor(Color.WHITE);
        canvas.drawPath(this.backgroundPath, this.paint);
        canvas.restore();
        canvas.save();
        // The shadow is drawn shifted down by trackOffsetY. The later translate lifts the thumb
        // body back level with the track.
        canvas.translate(computeThumbX(toggleProgress), this.trackOffsetY);
        // States 2 and 3 invert the stretch. At rest in 1 or 4 it follows toggleProgress, so the
        // thumb starts stretched and relaxes into a circle.
        updateThumbPath((this.state == 3 || this.state == 2) ? 1.0f - toggleProgress : toggleProgress);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(-13421773);
        this.paint.setShader(this.shadowGradient);
        canvas.drawPath(this.thumbPath, this.paint);
        this.paint.setShader(null);
        canvas.translate(0.0f, -this.trackOffsetY);
        // The body is drawn at 98% about the shadow's centre, so the shadow shows as a thin edge.
        canvas.scale(0.98f, 0.98f, this.thumbDiameter / 2.0f, this.thumbDiameter / 2.0f);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.WHITE);
        canvas.drawPath(this.thumbPath, this.paint);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.strokeWidth * 0.5f);
        this.paint.setColor(checked ? -11871648 : -4210753);
        canvas.drawPath(this.thumbPath, this.paint);
        canvas.restore();
        this.paint.reset();
        // Keeps frames coming until both progress values reach 0.
        if (this.animationProgress > 0.0f || this.toggleProgress > 0.0f) {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are handled only at rest (state 1 or 4) and when at least one progress value is
        // 0.
        if ((this.state == 4 || this.state == 1) && this.animationProgress * this.toggleProgress == 0.0f) {
            switch (event.getAction()) {
                // ACTION_DOWN is consumed so the matching ACTION_UP arrives.
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_UP:
                    // Setting previousState first, then a transition state, then calling animateTo
                    // gives computeThumbX the sequences 1, 2, 4 or 4, 3, 1.
                    this.previousState = this.state;
                    if (this.state == 1) {
                        setState(2);
                    } else if (this.state == 4) {
                        setState(3);
                    }
                    this.toggleProgress = 1.0f;
                    invalidate();
                    if (this.state == 2) {
                        animateTo(4);
                    } else if (this.state == 3) {
                        animateTo(1);
                    }
                    // The listener fires after animateTo, so isChecked already holds the new
                    // value.
                    if (this.checkedChangeListener != null) {
                        this.checkedChangeListener.onCheckedChanged(this, this.isChecked);
                    }
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    private void setState(int state) {
        // isChecked changes only on reaching 4 or 1. The transition states 2 and 3 leave it as it
        // was.
        if (!this.isChecked && state == 4) {
            this.isChecked = true;
        } else if (this.isChecked && state == 1) {
            this.isChecked = false;
        }
        // Setting the same state again keeps previousState, so the thumb stays where it is.
        if (this.state != state) {
            this.previousState = this.state;
        }
        this.state = state;
        // postInvalidate allows this to be called off the UI thread.
        postInvalidate();
    }

    /**
     * Jumps straight to a rest state without arming progress, so the thumb lands at once and the
     * listener is not called.
     */
    public void setChecked(boolean checked) {
        setState(checked ? 4 : 1);
    }

    /**
     * Accepts only rest targets. The inner layer animates only when arriving from the opposite
     * rest or its transition state, while toggleProgress is always armed.
     */
    private synchronized void animateTo(int state) {
        if (state == 4 || state == 1) {
            if ((state == 4 && (this.previousState == 1 || this.previousState == 2)) || (state == 1 && (this.previousState == 4 || this.previousState == 3))) {
                this.animationProgress = 1.0f;
            }
            this.toggleProgress = 1.0f;
            setState(state);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }


    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState saveState = new SavedState(parcelable);
        saveState.isChecked = this.isChecked;
        return saveState;
    }


    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.isChecked = savedState.isChecked;
        this.state = this.isChecked ? 4 : 1;
    }

    static final class SavedState extends View.BaseSavedState {
        private boolean isChecked;

        SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        private SavedState(Parcel p) {
            super(p);
            // Reads in the order writeToParcel writes: the base state first, then 1 for checked or
            // 0 for unchecked.
            this.isChecked = 1 == p.readInt();
        }


        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.isChecked ? 1 : 0);
        }

        /**
         * Lets the framework rebuild SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Called after a tap with the new checked value.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(MySwitchView view, boolean isChecked);
    }
}
