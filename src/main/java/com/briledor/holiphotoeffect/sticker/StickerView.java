package com.briledor.holiphotoeffect.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker drawn over the photo canvas. The view fills the canvas; the sticker bitmap is drawn
 * through a matrix. In edit mode it shows a border, a delete corner (top-left) and a scale/rotate
 * corner (bottom-right). Touches outside the bitmap and the corners are not consumed, so they
 * reach the views below.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDelete();

        void onSelected(StickerView stickerView);

        void onRaised(StickerView stickerView);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_SCALE = 2;

    private static final float CORNER_RADIUS_DP = 12f;
    /** Corner touch area radius; a bit larger than the drawn circle. */
    private static final float CORNER_TOUCH_DP = 20f;
    /** The sticker's shorter side is never scaled below this. */
    private static final float MIN_SIZE_DP = 32f;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private boolean positioned = false;
    private boolean inEdit = false;
    private OperationListener listener;

    private final float cornerRadius;
    private final float cornerTouch;
    private final float minSize;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mode = MODE_NONE;
    private float lastX, lastY;
    // Scale/rotate gesture: bitmap centre on screen, start distance/angle and start scale.
    private float centerX, centerY;
    private float startDistance, startAngle, startScale;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        cornerRadius = CORNER_RADIUS_DP * density;
        cornerTouch = CORNER_TOUCH_DP * density;
        minSize = MIN_SIZE_DP * density;

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.5f * density);
        borderPaint.setColor(Color.WHITE);

        deletePaint.setStyle(Paint.Style.FILL);
        deletePaint.setColor(Color.RED);

        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeWidth(2f * density);
        crossPaint.setStrokeCap(Paint.Cap.ROUND);
        crossPaint.setColor(Color.WHITE);

        scalePaint.setStyle(Paint.Style.FILL);
        scalePaint.setColor(Color.BLUE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        positioned = false;
        matrix.reset();
        if (getWidth() > 0 && getHeight() > 0) {
            // Already laid out: position it now rather than waiting for a size change.
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (positioned || bitmap == null || w <= 0 || h <= 0) {
            return;
        }
        // Centre the bitmap, shrunk if needed so it covers at most half of the view.
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        float scale = Math.min(1f, Math.min(w, h) / 2f / Math.max(1, Math.max(bw, bh)));
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((w - bw * scale) / 2f, (h - bh * scale) / 2f);
        positioned = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }

        // Corners of the transformed bitmap: top-left, top-right, bottom-right, bottom-left.
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] p = {0, 0, w, 0, w, h, 0, h};
        matrix.mapPoints(p);
        canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
        canvas.drawLine(p[2], p[3], p[4], p[5], borderPaint);
        canvas.drawLine(p[4], p[5], p[6], p[7], borderPaint);
        canvas.drawLine(p[6], p[7], p[0], p[1], borderPaint);

        canvas.drawCircle(p[0], p[1], cornerRadius, deletePaint);
        float c = cornerRadius * 0.45f;
        canvas.drawLine(p[0] - c, p[1] - c, p[0] + c, p[1] + c, crossPaint);
        canvas.drawLine(p[0] - c, p[1] + c, p[0] + c, p[1] - c, crossPaint);

        canvas.drawCircle(p[4], p[5], cornerRadius, scalePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // p: top-left, bottom-right and centre of the transformed bitmap.
                float[] p = {0, 0, w, h, w / 2f, h / 2f};
                matrix.mapPoints(p);

                if (inEdit && Math.hypot(x - p[0], y - p[1]) <= cornerTouch) {
                    mode = MODE_NONE;
                    if (listener != null) {
                        listener.onDelete();
                    }
                    return true;
                }

                if (inEdit && Math.hypot(x - p[2], y - p[3]) <= cornerTouch) {
                    mode = MODE_SCALE;
                    savedMatrix.set(matrix);
                    centerX = p[4];
                    centerY = p[5];
                    startDistance = Math.max(1f, (float) Math.hypot(x - centerX, y - centerY));
                    startAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    float[] v = new float[9];
                    matrix.getValues(v);
                    startScale = (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
                    return true;
                }

                // Map the touch back into bitmap coordinates to test it against the bounds.
                Matrix inverse = new Matrix();
                float[] t = {x, y};
                if (!matrix.invert(inverse)) {
                    return false;
                }
                inverse.mapPoints(t);
                if (t[0] < 0 || t[0] > w || t[1] < 0 || t[1] > h) {
                    mode = MODE_NONE;
                    return false;
                }

                mode = MODE_DRAG;
                lastX = x;
                lastY = y;
                if (!inEdit && listener != null) {
                    listener.onSelected(this);
                    listener.onRaised(this);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == MODE_SCALE) {
                    float scale = (float) Math.hypot(x - centerX, y - centerY) / startDistance;
                    // Keep the shorter side above minSize, unless it already started smaller.
                    float minScale = Math.min(minSize / Math.max(1f, Math.min(w, h)), startScale);
                    if (startScale * scale < minScale) {
                        scale = minScale / startScale;
                    }
                    float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)) - startAngle;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, centerX, centerY);
                    matrix.postRotate(angle, centerX, centerY);
                    invalidate();
                }
                return mode != MODE_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        return mode != MODE_NONE;
    }
}
