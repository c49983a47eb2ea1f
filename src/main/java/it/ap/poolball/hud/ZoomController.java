package it.ap.poolball.hud;

import it.ap.poolball.view.Metrics;

/**
 * Handling of the zoom factor.
 */
public final class ZoomController implements Metrics {
	/**
	 * The zoom factor.
	 */
	private double scale;

	private double contentHeight;
	private double contentWidth;

	/**
	 * Supplies the screen size and the scroll offsets.
	 */
	private CommandSink screen;

	public ZoomController(CommandSink model) {
		// A start scale of 4 gives 10 pixels per unit, since toPixels multiplies by 10 × 0.25 ×
		// scale.
		scale = 4;
		screen = model;
	}

	/**
	 * Converts a length in units to pixels.
	 */
	@Override
	public final double toPixels(double x) {
		// E.g. at scale 8, 3 units give 60 pixels.
		return (10 * x * (0.25 * scale));
	}

	/**
	 * Converts units to pixels, minus the x scroll offset.
	 */
	@Override
	public final double toScreenX(double x) {
		return toPixels(x) - screen.getScrollX();
	}

	/**
	 * Converts units to pixels, minus the y scroll offset.
	 */
	@Override
	public final double toScreenY(double y) {
		return toPixels(y) - screen.getScrollY();
	}

	@Override
	public final int getWidth() {
		return screen.getWidth();
	}

	/**
	 * Get the screen height.
	 *
	 * @return The height in pixels.
	 */
	@Override
	public final int getHeight() {
		return screen.getHeight();
	}

	/**
	 * Raises the zoom factor by one, up to 8.
	 *
	 * @return Whether the zoom changed.
	 */
	public final boolean zoomIn() {
		// Steps stay within 1 to 8, while applyZoom and fitToContent allow up to 10; from a scale
		// above 8 this does nothing.
		if (scale < 8) {
			scale += 1;
			return true;
		}
		return false;
	}

	/**
	 * Lowers the zoom factor by one, down to 1.
	 *
	 * @return Whether the zoom changed.
	 */
	public final boolean zoomOut() {
		if (scale > 1) {
			scale -= 1;
			return true;
		}
		return false;
	}

	/**
	 * Multiplies the zoom factor, keeping it between 1 and 10.
	 *
	 * @param ds The factor to apply.
	 * @return The factor actually applied, or 1 if the zoom did not change.
	 */
	public final double applyZoom(double ds) {
		double result = 1;
		if (ds != 1) {
			// E.g. scale 4 and ds 3 give 12, clamped to 10, so the factor returned is 2.5.
			double tmp = ds * scale;
			if (tmp > 10) {
				ds = 10 / scale;
				tmp = 10;
			}
			if (tmp < 1) {
				ds = 1 / scale;
				tmp = 1;
			}
			// Returns 1 when clamping leaves the scale unchanged, e.g. when it is already at 10.
			if (tmp != scale) {
				scale = tmp;
				result = ds;
			}
		}
		return result;
	}

	public final void setContentWidth(double w) {
		contentWidth = w;
	}

	public final void setContentHeight(double h) {
		contentHeight = h;
	}

	/**
	 * Sets the zoom factor from the content size and the screen size, using the larger
	 * of the horizontal and vertical factors, kept between 1 and 10.
	 *
	 * @param paddingx The horizontal padding on each side.
	 * @param paddingy The vertical padding on each side.
	 */
	public final void fitToContent(int paddingx, int paddingy) {
		// A zero size would divide by zero; sizes never set stay 0 and skip fitting.
		if (contentWidth == 0 || contentHeight == 0) {
			return;
		}

		double scx = (screen.getWidth() - (paddingx * 2)) / (contentWidth * 10 * 0.25);
		double scy = (screen.getHeight() - (paddingy * 2)) / (contentHeight * 10 * 0.25);

		// The larger factor wins, so the content may overflow the other direction. E.g. a 480 by
		// 320 screen with no padding and content 48 by 16 gives scx 4 and scy 8, so 48 units span
		// 960 pixels.
		scale = scy < scx ? scx : scy;

		if (scale > 10) {
			scale = 10;
		}
		if (scale < 1) {
			scale = 1;
		}
	}

	/**
	 * Converts pixels plus the x scroll offset to units.
	 */
	public final double toUnitsX(double x) {
		return toUnits(screen.getScrollX() + x);
	}

	/**
	 * Converts pixels plus the y scroll offset to units.
	 */
	public final double toUnitsY(double y) {
		return toUnits(screen.getScrollY() + y);
	}

	/**
	 * Converts a length in pixels to units.
	 */
	private double toUnits(double x) {
		// Inverse of toPixels.
		return (x / 10) / (0.25 * scale);
	}
}
