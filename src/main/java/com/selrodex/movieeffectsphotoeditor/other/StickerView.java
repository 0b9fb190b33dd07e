/*
 * Keeps one placement matrix per sticker and derives every geometric answer from it. Corners,
 * centre, bounds and handle hits are the bitmap's own rectangle mapped through the matrix, so
 * drawing and touch testing stay in step however the picture is moved, turned or scaled. A gesture
 * is set up on ACTION_DOWN and applied on each ACTION_MOVE. setWaterMark must set a bitmap before
 * any geometric method runs. The text, colour, font, align and circle fields only store values for
 * callers to read back.
 */
package com.selrodex.movieeffectsphotoeditor.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A picture laid over the photo, filling its parent. The picture is placed by a matrix; a focused
 * sticker draws its border and handles at the picture's corners: delete at the top left, edit at
 * the top right (text stickers only), flip at the bottom left and the controller, which rotates
 * and scales, at the bottom right. EditActivity uses setFocusable and isFocusable as "selected".
 */
public class StickerView extends View {

    /**
     * Touch modes. MOVE follows the finger, ZOOM scales and turns about the centre, and NONE
     * ignores moves.
     */
    private static final int NONE = 0, MOVE = 1, ZOOM = 2;
    private final boolean drawEdit;
    private final float handleRadius;
    /**
     * Maps bitmap coordinates to view coordinates. The flip is kept apart from it, so the mapped
     * corners and the content rect are never mirrored.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Holds the matrix as it was when the controller was pressed. Each move rebuilds from it, so
     * scale and angle are measured from the gesture's start and don't pile up.
     */
    private final Matrix startMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private boolean flip, edit;
    private int mode = NONE, align, circle;
    private float lastX, lastY, startDistance, startAngle;
    private String text = "", color = "", font = "";

    public StickerView(Context context, boolean drawEdit) {
        super(context);
        this.drawEdit = drawEdit;
        // Serves as both the hit radius and the drawn handle radius.
        handleRadius = DisplayUtil.dip2px(context, 12);
        linePaint.setStrokeWidth(DisplayUtil.dip2px(context, 1));
        setFocusable(false);
    }

    /**
     * A new picture is centred on the parent at its own size; a replacing one keeps the centre,
     * rotation, scale and flip of the one before.
     */
    public void setWaterMark(Bitmap bm, boolean isNew) {
        if (isNew) {
            View parent = (View) getParent();
            // For example, a 300x200 picture in a 1080x810 parent starts at (390, 305).
            matrix.setTranslate((parent.getWidth() - bm.getWidth()) / 2f, (parent.getHeight() - bm.getHeight()) / 2f);
        } else {
            // preTranslate works in bitmap space, so the new picture's centre lands on the old
            // centre before rotation and scale apply. For example, a 200-wide old picture and a
            // 300-wide new one shift by -50. The old bitmap must already be set.
            matrix.preTranslate((bitmap.getWidth() - bm.getWidth()) / 2f, (bitmap.getHeight() - bm.getHeight()) / 2f);
        }
        bitmap = bm;
        invalidate();
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        // Focus decides whether the border and handles are drawn, so any change must redraw.
        invalidate();
    }

    /**
     * The picture's corners as placed: top left, top right, bottom right, bottom left.
     */
    private float[] getCorners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private boolean isNear(int corner, float x, float y) {
        float[] points = getCorners();
        // Measures in view pixels to the mapped corner, using getCorners' index order.
        return Math.hypot(x - points[corner * 2], y - points[corner * 2 + 1]) <= handleRadius;
    }

    public boolean isInDelete(int x, int y) {
        return isNear(0, x, y);
    }

    public boolean isInEdit(int x, int y) {
        // Without drawEdit this never hits, so a tap on the top right corner goes on to the
        // content check.
        return drawEdit && isNear(1, x, y);
    }

    public boolean isInController(int x, int y) {
        return isNear(2, x, y);
    }

    public boolean isInFlip(int x, int y) {
        return isNear(3, x, y);
    }

    public RectF getContentRect() {
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // mapRect returns the axis-aligned box around the mapped picture, so after a rotation the
        // box is larger than the picture.
        matrix.mapRect(rect);
        return rect;
    }

    private float[] getCenter() {
        float[] center = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(center);
        return center;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.save();
        canvas.concat(matrix);
        if (flip) {
            // Mirrors about the picture's own centre inside the mapped space, so the flipped
            // picture stays in place and follows later rotation.
            canvas.scale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        }
        canvas.drawBitmap(bitmap, 0, 0, paint);
        canvas.restore();
        // Border and handles are drawn after restore, in view coordinates, so they keep a fixed
        // size at any scale.
        if (isFocusable()) {
            float[] p = getCorners();
            linePaint.setColor(Color.WHITE);
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                canvas.drawLine(p[i * 2], p[i * 2 + 1], p[j * 2], p[j * 2 + 1], linePaint);
            }
            // A zero entry means the handle isn't drawn; the top right one is left out when
            // drawEdit is false.
            int[] colors = {Color.RED, drawEdit ? Color.rgb(0xFF, 0x98, 0x00) : 0, Color.BLUE, Color.rgb(0x00, 0x96, 0x88)};
            for (int i = 0; i < 4; i++) {
                if (colors[i] != 0) {
                    linePaint.setColor(colors[i]);
                    canvas.drawCircle(p[i * 2], p[i * 2 + 1], handleRadius, linePaint);
                }
            }
        }
    }

    /**
     * Takes the touches that land on the picture, or on a handle of a focused sticker; all others
     * go on to the views beneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Handles are tested before the body and only while focused, in the order delete,
                // controller, edit, flip. On a tiny sticker where handles overlap, the earlier one
                // wins.
                if (isFocusable() && isInDelete(x, y)) {
                    ((ViewGroup) getParent()).removeView(this);
                } else if (isFocusable() && isInController(x, y)) {
                    float[] center = getCenter();
                    startMatrix.set(matrix);
                    // Records the finger's distance and angle from the centre. A move to 1.5 times
                    // that distance, a quarter turn round, later scales by 1.5 and rotates by 90
                    // degrees.
                    startDistance = (float) Math.hypot(x - center[0], y - center[1]);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0]));
                    mode = ZOOM;
                } else if (isFocusable() && isInEdit(x, y)) {
                    // The edit handle is claimed but changes nothing here; mode stays NONE, so
                    // following moves do nothing.
                    mode = NONE;
                } else if (isFocusable() && isInFlip(x, y)) {
                    flip = !flip;
                    invalidate();
                } else if (getContentRect().contains(x, y)) {
                    lastX = x;
                    lastY = y;
                    mode = MOVE;
                } else {
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    // Moves in view space by the finger's change since the last event.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == ZOOM) {
                    // The centre is read from the current matrix. Scaling and rotating about it
                    // leave it fixed, so it equals the centre at ACTION_DOWN.
                    float[] center = getCenter();
                    float distance = (float) Math.hypot(x - center[0], y - center[1]);
                    float angle = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0]));
                    matrix.set(startMatrix);
                    // A press exactly on the centre gives a zero start distance, so scaling is
                    // skipped there rather than dividing by zero.
                    if (startDistance > 0) {
                        matrix.postScale(distance / startDistance, distance / startDistance, center[0], center[1]);
                    }
                    matrix.postRotate(angle - startAngle, center[0], center[1]);
                    invalidate();
                }
                return true;
            default:
                // Up, cancel and every other action end the gesture; returning true keeps
                // receiving the stream.
                mode = NONE;
                return true;
        }
    }

    public boolean isDrawedit() {
        return drawEdit;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getCircle() {
        return circle;
    }

    public void setCircle(int circle) {
        this.circle = circle;
    }

    /**
     * Tints the picture with the colour.
     */
    public void changeColor(int color) {
        // SRC_ATOP paints the colour only where the picture has pixels, keeping its transparency.
        // Only one filter is held, so a new colour replaces the old one.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }
}
