package ralrano.core.component.gestureimage;

/** Told of each step of a FlingAnimation and of its end. */
public interface FlingAnimationListener {

	void onMove(float x, float y);

	void onComplete();
}
