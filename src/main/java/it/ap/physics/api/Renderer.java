package it.ap.physics.api;

/**
 * Coordinates arrive as doubles, but path data arrives as int arrays. Each draw call takes the
 * level as its first argument.
 */
public interface Renderer {
	public void setStyle(int style);

	public void drawArc(int level, double x, double y, double width);

	public void drawRect(int level, double x, double y, double width, double height);
	public void drawRoundRect(int level, double x, double y, double width, double height, int rounding);

	public void drawPolygon(int level, double x, double y, double amount, int sides, int rotation, int fillCol, int strokeCol);
	
	public void drawPath(int level, boolean stroke, boolean fill, int[] pad, int i, int j, int pathSize, int[] pathCoords);

	public void reportError(Throwable error);
	public void setEnabled(boolean enabled);
	public void moveTo(double x, double y);
	public void lineTo(int pointId, double startX, double startY, double x, double y);
	public void curveTo(int pointId, double startX, double startY, double x, double y, int rounding);
	public void setLayer(int layer);
	public boolean isVisible(int i);
	public int getPageCount();
	public boolean isDirty();
	public void flush();
	public void beginPage();
	public void endPage();
	
}
