package ralrano.core.imgresizer.opers;

/**
 * How ImageResizer fits an image into a target box. FIT_TO_WIDTH takes the target width and the
 * height that keeps the aspect ratio; FIT_TO_HEIGHT the reverse; FIT_EXACT takes both as given;
 * AUTOMATIC fits a landscape image to width and a portrait one to height.
 */
public enum ResizeMode {
	AUTOMATIC, FIT_TO_WIDTH, FIT_TO_HEIGHT, FIT_EXACT
}
