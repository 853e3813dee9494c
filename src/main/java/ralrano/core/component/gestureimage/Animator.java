package ralrano.core.component.gestureimage;

/**
 * Background loop that steps one Animation per drawn frame, then parks in wait() until activate()
 * or finish() notifies it.
 */
public class Animator extends Thread {
    private Animation animation;
    private GestureImageView view;

    private volatile boolean running = false;
    private volatile boolean active = false;
    private long lastTime = -1;

    public Animator(GestureImageView view, String name) {
        super(name);
        this.view = view;
    }

    @Override
    public void run() {
        running = true;
        while (running) {
            // Update animation
            while (active && animation != null) {
                long newTime = System.currentTimeMillis();
                // The delta is measured from the previous frame, or from activate() on the first
                // frame. A false result ends this animation.
                active = animation.update(view, newTime - lastTime);
                view.redraw();
                lastTime = newTime;

                // Sleep between frames
                // Wake up when the animation has been cancelled.
                while (active) {
                    try {
                        // Polls in 32 ms slices until the view finishes drawing. An interrupt ends
                        // the animation.
                        if (view.waitForDraw(32)) {
                            // The Drawing has completed, time to draw the
                            // next frame.
                            break;
                        }
                    } catch (InterruptedException e) {
                        active = false;
                    }
                }
            }

            // Wait for the next animation.
            synchronized (this) {
                // Skips waiting once finish() has run, so the thread can exit, or once activate() has
                // run, so the new animation starts.
                if (running && !active) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    public synchronized void finish() {
        running = false;
        active = false;
        notifyAll();
    }

    /**
     * Activates the given animation.
     *
     * @param anim
     */
    public void play(Animation anim) {
        if (active) {
            cancel();
        }
        animation = anim;
        activate();
    }

    /**
     * Activates the animator (continues with the current Animation).
     */
    public synchronized void activate() {
        // Resetting the clock keeps the first frame's delta near zero instead of spanning the idle
        // time.
        lastTime = System.currentTimeMillis();
        active = true;
        notifyAll();
    }

    /**
     * Cancels the current animation.
     */
    public void cancel() {
        active = false;
    }
}
