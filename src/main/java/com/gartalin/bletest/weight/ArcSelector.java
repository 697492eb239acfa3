/*
 * Draws a circular temperature dial for 60–97°F and lets the user drag a pointer around it.
 * setTemp or a drag sets currentDegree, a step from 0 to 37. Each onDraw runs initDrawingSize,
 * which computes the geometry once and turns the step into a sweep of 7° per step. drawArcProgress
 * then paints the ring, the red progress arc, the pointer, the limit dots and the labels. Drags
 * only move the pointer, and the chosen value reaches the OnValueChangedListener when the finger
 * lifts; setTouchEnable switches the dial to gray and turns touch handling off.
 */
package com.gartalin.bletest.weight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ArcSelector extends View {
    RectF bgOval;
    Paint currentProgressPaint;
    Paint pointerPaint;
    Paint progressBgPaint;
    Paint targetTempPaint;
    Paint tempPaint;
    float arcRadius;
    float currentPointerSize;
    float limitPointerSize;
    /**
     * Sweep of the progress arc in degrees, currentDegree × 7, recomputed on every draw; step 37
     * gives 259, the largest sweep drawArcProgress accepts.
     */
    float offsetScale;
    float radiusX;
    float radiusY;
    float startX;
    float startY;
    float endX;
    float endY;
    /**
     * The shown temperature is currentDegree + 60; setTemp and onTouchEvent only store values from
     * 0 to 37.
     */
    int currentDegree = 0;

    float targetTempTextWidth;
    float targetTempTextHeight;
    float tempTextWidth;
    float tempTextHeight;

    /**
     * The geometry needs getWidth and getHeight, which are known only after layout, so it is
     * computed on the first draw and then kept.
     */
    boolean isCalculated = false;

    String roomTempStr = "reading...";

    //启动角度
    static final float startScale = 180.0f - 40.5f;
    //每一个温度的角度
    static final float oneValueInScale = 7.0f;
    boolean touchEnable = true;

    int lastSendTemp = 0;

    public ArcSelector(Context context) {
        super(context);
        init(null, 0);
    }

    public ArcSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ArcSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        bgOval = new RectF();
        currentProgressPaint = new Paint();
        currentProgressPaint.setAntiAlias(true);
        currentProgressPaint.setColor(Color.RED);
        currentProgressPaint.setStrokeWidth(15);
        currentProgressPaint.setStyle(Paint.Style.STROKE);

        progressBgPaint = new Paint();
        progressBgPaint.setAntiAlias(true);
        progressBgPaint.setColor(Color.WHITE);
        progressBgPaint.setStrokeWidth(15);
        progressBgPaint.setStyle(Paint.Style.STROKE);

        pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        pointerPaint.setColor(Color.WHITE);
        pointerPaint.setStyle(Paint.Style.FILL);

        targetTempPaint = new Paint();
        targetTempPaint.setAntiAlias(true);
        targetTempPaint.setColor(Color.WHITE);


        tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        tempPaint.setColor(Color.WHITE);
    }

    void initDrawingSize() {
        if (!isCalculated) {
            final int contentWidth = getWidth();
            final int contentHeight = getHeight();

            radiusX = contentWidth / 2;
            radiusY = contentHeight / 2;

            int diam = Math.min(contentWidth, contentHeight);
            // Example: a 400×600 view gives diam 400 and arcRadius 200 × .73 = 146; diam / 2 is
            // integer division.
            arcRadius = (float) (diam / 2 * .73);

            bgOval.left = radiusX - arcRadius;
            bgOval.top = radiusY - arcRadius;
            bgOval.right = radiusX + arcRadius;
            bgOval.bottom = radiusY + arcRadius;

            // -39.5 度（弧度）
            double currentPi = -0.6894050545377601;
            // The points use x = centre − r·cos θ and y = centre − r·sin θ, so θ is measured from
            // the leftward direction and turns clockwise on screen; −39.5° lands at the lower
            // left, the 60°F end.
            startX = radiusX - (float) (arcRadius * Math.cos(currentPi));
            startY = radiusY - (float) (arcRadius * Math.sin(currentPi));

            // 219.5 度（弧度）
            currentPi = 3.830997708127553;
            // The same formula at 219.5° gives the mirrored lower-right point, the 97°F end.
            endX = radiusX - (float) (arcRadius * Math.cos(currentPi));
            endY = radiusY - (float) (arcRadius * Math.sin(currentPi));


            // Stroke, text and dot sizes are fractions of arcRadius, so the dial scales with the
            // view; with arcRadius 146 the stroke is about 8.8 px.
            currentProgressPaint.setStrokeWidth((float) (arcRadius * .06));
            progressBgPaint.setStrokeWidth((float) (arcRadius * .06));


            targetTempPaint.setTextSize((float) (arcRadius * .4));

            tempPaint.setTextSize((float) (arcRadius * .2));


            limitPointerSize = (float) (arcRadius * .09);
            currentPointerSize = (float) (arcRadius * .11);

            Paint.FontMetrics fm = tempPaint.getFontMetrics();

            // 文本高度
            tempTextHeight = (float) (Math.ceil(fm.descent - fm.ascent) - tempPaint.getFontSpacing() / 2);

            // Both width fields are measured on "97°F", and drawArcProgress uses them to place
            // every temperature label, including the current value.
            tempTextWidth = tempPaint.measureText("97°F");

            fm = targetTempPaint.getFontMetrics();

            targetTempTextHeight = (float) (Math.ceil(fm.descent - fm.ascent) - targetTempPaint.getFontSpacing() / 2);
            targetTempTextWidth = targetTempPaint.measureText("97°F");

            isCalculated = true;
        }
        // This runs on every draw, outside the one-time block, so a new currentDegree shows on the
        // next invalidate.
        offsetScale = (float) currentDegree * oneValueInScale;
    }

    @SuppressLint("DefaultLocale")
    void drawArcProgress(Canvas canvas) {
        // A sweep below 0 or above 37 × 7 = 259 skips the whole frame instead of drawing a partial
        // dial.
        if (offsetScale < 0) {
            return;
        }

        if (offsetScale > 259.0f) {
            return;
        }

        if (touchEnable) {
            currentProgressPaint.setColor(Color.RED);
            pointerPaint.setColor(Color.RED);
            progressBgPaint.setColor(Color.WHITE);
        } else {
            currentProgressPaint.setColor(Color.GRAY);
            pointerPaint.setColor(Color.GRAY);
            progressBgPaint.setColor(0xFFCCCCCC);
        }

        //圆弧背景
        Log.e("drawArcProgress", "" + currentDegree);
        Log.e("drawArcProgress", "offsetScale:" + offsetScale);
        // Canvas angles run clockwise from the positive x axis, so the red arc drawn over this
        // full circle starts at 139.5°, the lower left, and grows clockwise.
        canvas.drawArc(bgOval, 0, 360, false, progressBgPaint);

        //绘制当前值的弧形
        canvas.drawArc(bgOval, 139.5f, offsetScale, false, currentProgressPaint);

        //绘制当前指针
        double currentPi = (offsetScale - 39.5) * Math.PI / 180.0;
        // Angle θ in this formula equals canvas angle θ + 180°, so subtracting 39.5 puts the
        // pointer near the far end of the red arc; currentDegree 10 gives offsetScale 70 and θ =
        // 30.5°.
        float pointerX = radiusX - (float) (arcRadius * Math.cos(currentPi));
        float pointerY = radiusY - (float) (arcRadius * Math.sin(currentPi));
        canvas.drawCircle(pointerX, pointerY, currentPointerSize, pointerPaint);
        // pointerPaint is shared: it is red or gray for the current pointer above, then switched
        // here for the two limit dots, and the top of the next draw sets it back.
        if (touchEnable) {
            pointerPaint.setColor(Color.WHITE);
        } else {
            pointerPaint.setColor(0xFFCCCCCC);
        }

        //绘制限值指针
        canvas.drawCircle(this.startX, this.startY, limitPointerSize, pointerPaint);
        canvas.drawCircle(this.endX, this.endY, limitPointerSize, pointerPaint);

        //绘制温度
        String temStr = String.format("%d°F", currentDegree + 60);
        // Labels are shifted left by half the "97°F" width so they sit roughly centred;
        // currentDegree 10 shows "70°F".
        canvas.drawText(temStr,
                radiusX - targetTempTextWidth / 2,
                radiusY - targetTempTextHeight / 2, targetTempPaint);


        // The room text changes through setTemp, so unlike the other labels its width is measured
        // on every draw.
        Paint.FontMetrics fm = tempPaint.getFontMetrics();
        float roomTempHeight = (float) (Math.ceil(fm.descent - fm.ascent) - tempPaint.getFontSpacing() / 2);
        float roomTempTextWidth = tempPaint.measureText(roomTempStr);
        canvas.drawText(roomTempStr,
                radiusX - roomTempTextWidth / 2,
                (float) (radiusY + roomTempHeight * 1.5), tempPaint);

        //绘制底部60fh温度
        canvas.drawText("60°F",
                this.startX - tempTextWidth * 3 / 2,
                this.startY + tempTextHeight, tempPaint);

        //绘制底部97fh温度
        canvas.drawText("97°F",
                this.endX + tempTextWidth / 2,
                this.endY + tempTextHeight, tempPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The geometry must come first, because drawArcProgress reads the radii, sizes and
        // offsetScale set there.
        initDrawingSize();
        drawArcProgress(canvas);
    }

    public void setTemp(int settingTemp, int roomTemp) {

        // Both values must lie in 60–97; otherwise the call changes nothing, which keeps
        // currentDegree within 0–37.
        if (settingTemp < 60 || settingTemp > 97 || roomTemp < 60 || roomTemp > 97) {
            return;
        }

        currentDegree = settingTemp - 60;
        roomTempStr = String.format("Room Temp %d°F", roomTemp);
        lastSendTemp = 0;
        invalidate();
    }

    /**
     * When disabled, the dial draws in gray and onTouchEvent declines every event.
     */
    public void setTouchEnable(boolean enable) {
        touchEnable = enable;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable) {
            return false;
        }
        switch (event.getAction()) {
            // The value is reported only on release, and only when it differs from the last value
            // reported here. lastSendTemp starts at 0 and setTemp clears it, so the first release
            // after a shown setting always reports.
            case MotionEvent.ACTION_UP:
                if (valueChangedListener != null) {
                    int realValue = currentDegree + 60;

                    if (realValue < 60)
                        realValue = 60;
                    if (realValue > 97)
                        realValue = 97;

                    if (lastSendTemp != realValue) {
                        lastSendTemp = realValue;
                        valueChangedListener.onValueChanged(realValue);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();

                //计算触摸位置到圆心的距离
                //判断是否是在绘制的圆弧附近
                double distance = Math.abs(arcRadius - distanceBetween2Point(x, y, radiusX, radiusY));
                // A touch counts only within ±25% of arcRadius around the ring; with arcRadius 146
                // that means 109.5 to 182.5 px from the centre.
                if (distance < .25f * arcRadius) {
                    // 圆心到触摸点的距离
                    double aa = distanceBetween2Point(radiusX, radiusY, x, y);

                    // 触摸点相对圆心的角度
                    double ar = Math.acos((radiusX - x) / aa);

                    // 弧度转换成角度
                    float asv = (float) (ar / Math.PI * 180);
                    int tempDegree;
                    // acos returns 0–180° from the leftward direction and cannot tell up from
                    // down, so the quadrant picks the formula. At the top asv is 90, and 129.5 / 7
                    // truncates to step 18. At 39.5° below the right horizontal asv is 140.5, and
                    // (399.5 − 140.5) / 7 = 37.
                    if (y > radiusY && x < radiusX) {
                        // The int cast truncates toward zero, so points up to 7° below the 60°F
                        // end still give step 0.
                        tempDegree = (int) ((39.5 - asv) / oneValueInScale);
                    } else if (x > radiusX && y > radiusY) {
                        tempDegree = (int) ((399.5 - asv) / oneValueInScale);
                    } else {
                        tempDegree = (int) ((39.5 + asv) / oneValueInScale);
                    }

                    // Steps 0–37 are used directly. Because currentDegree stays within 0–37, step
                    // −1 always snaps to 0 and step 38 to 37, which pins the pointer at an end
                    // when the finger slips just past it. Steps further out leave the value
                    // unchanged.
                    if (tempDegree >= 0 && tempDegree <= 37) {
                        currentDegree = tempDegree;
                    } else if (tempDegree >= 0 - 1 && tempDegree <= 37 + 1) {
                        if (tempDegree - currentDegree < 0) {
                            currentDegree = 0;
                        } else if (tempDegree - currentDegree > 0) {
                            currentDegree = 37;
                        }
                    }
                    invalidate();
                }
                break;
            default:
                break;
        }
        // Returning true keeps this view receiving the MOVE and UP events of a gesture whose DOWN
        // it accepted.
        return true;
    }

    /**
     * Stays null until setOnValueChangeListener is called; until then, releases report nothing.
     */
    OnValueChangedListener valueChangedListener;

    public void setOnValueChangeListener(OnValueChangedListener listener) {
        valueChangedListener = listener;
    }


    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    /**
     * Plain Euclidean distance, used both for the ring-band test and as the divisor in the acos
     * angle.
     */
    double distanceBetween2Point(float x1, float y1, float x2, float y2) {
        final double a = x1 - x2;
        final double b = y1 - y2;
        return Math.sqrt(a * a + b * b);
    }
}
