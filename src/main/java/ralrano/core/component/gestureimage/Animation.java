package ralrano.core.component.gestureimage;

/** One running animation of a GestureImageView, stepped by Animator once per drawn frame. */
public interface Animation {

	/**
	 * Advances the animation by timeDelta milliseconds.
	 *
	 * @return true while the animation should go on
	 */
	boolean update(GestureImageView view, long timeDelta);
}
