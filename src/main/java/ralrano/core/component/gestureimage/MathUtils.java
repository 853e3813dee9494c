package ralrano.core.component.gestureimage;

import android.graphics.PointF;
import android.view.MotionEvent;

public class MathUtils {

    /**
     * Get the euclidean distance between two MotionEvents.
     *
     * @param event
     * @return
     */
    public static float distance(MotionEvent event) {
        // Needs an event with at least two pointers. Only pointers 0 and 1 are measured.
        float dx = event.getX(0) - event.getX(1), dy = event.getY(0) - event
                .getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Get the euclidean distance between two points.
     *
     * @param a
     * @param b
     * @return
     */
    public static float distance(PointF a, PointF b) {
        float dx = a.x - b.x, dy = a.y - b.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Get the euclidean distance between two points.
     *
     * @param dx
     * @param dy
     * @return
     */
    public static float distance(float dx, float dy, float dx2, float dy2) {
        float x = dx - dx2, y = dy - dy2;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Get the x-y midpoint between two MotionEvent pointers.
     *
     * @param event
     * @return
     */
    public static void midpoint(MotionEvent event, PointF result) {
        // Writes into result rather than returning a point.
        midpoint(event.getX(0), event.getY(0), event.getX(1), event.getY(1),
                result);
    }

    /**
     * Get the x-y midpoint between two sets of coordinates.
     *
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @param result
     */
    public static void midpoint(float x1, float y1, float x2, float y2,
                                PointF result) {
        result.x = (x1 + x2) / 2;
        result.y = (y1 + y2) / 2;
    }

    /**
     * Get the rotation of `point` relative to `pivot` of `degrees`.
     *
     * @param point
     * @param pivot
     * @param degrees In radians, between 0 and 2PI.
     */
    public void rotate(PointF point, PointF pivot, float degrees) {
        // Rotates point in place about pivot, by an angle in radians despite the parameter name.
        // For example, (2, 0) about (0, 0) by PI/2 gives about (0, 2). Unlike the other helpers,
        // this one needs an instance.
        float ox = point.x, oy = point.y;
        float cx = pivot.x, cy = pivot.y;
        point.x = (float) Math.cos(degrees) * (ox - cx) - (float) Math
                .sin(degrees) * (oy - cy) + cx;
        point.y = (float) Math.sin(degrees) * (ox - cx) + (float) Math
                .cos(degrees) * (oy - cy) + cy;
    }

    /**
     * Get the angle between two points.
     *
     * @param p1
     * @param p2
     * @return Angle in radians, between -PI and PI.
     */
    public static float angle(PointF p1, PointF p2) {
        return angle(p1.x, p1.y, p2.x, p2.y);
    }

    /**
     * Get the angle between two points.
     *
     * @return Angle in radians, between -PI and PI.
     */
    public static float angle(float dx, float dy, float dx2, float dy2) {
        // Gives the direction from the first point to the second: (0, 0) to (0, 1) gives PI/2.
        return (float) Math.atan2(dy2 - dy, dx2 - dx);
    }
}
