package ralrano.core.component.gestureimage;

public class FlingAnimation implements Animation {

    private float factor = .95f;
    private float velocityX, velocityY;
    private FlingAnimationListener listener;
    private float threshold = 10;

    @Override
    public boolean update(GestureImageView view, long timeDelta) {
        // Velocity is in pixels per second. Time delta is in milliseconds.
        float delta = timeDelta / 1000f;
        // Displacement uses the velocity before decay. For example, 1000 px/s over a 16 ms frame
        // moves 16 px, and the velocity then becomes 950.
        float dx = velocityX * delta, dy = velocityY * delta;

        velocityX *= factor;
        velocityY *= factor;

        // Determine whether animation should persist.
        boolean keepAnimating = Math.abs(velocityX) > threshold || Math
                .abs(velocityY) > threshold;
        if (listener != null) {
            listener.onMove(dx, dy);
            if (!keepAnimating) {
                // onComplete fires on the same frame as the final onMove.
                listener.onComplete();
            }
        }
        return keepAnimating;
    }

    public FlingAnimation() {
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    /**
     * Coefficient by which the velocity is multiplied each frame. Default is
     * .95. Values closer to 0 will cause the animation to finish quickly;
     * values closer to 1 will cause it to finish slowly.
     *
     * @param f
     */
    public void setFactor(float f) {
        factor = f;
    }

    /**
     * Set a listener to receive updates about the animation.
     *
     * @param listener
     */
    public void setListener(FlingAnimationListener listener) {
        this.listener = listener;
    }
}
