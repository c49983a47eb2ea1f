package it.ap.physics.api;

/**
 * What the Engine shows, called on the engine thread. Coordinates are in table units; rectangles
 * come as their edges. Each draw call takes the index of what it draws as its first argument.
 */
public interface Renderer {
	public void removeBody(int body);

	public void drawCircleMark(int id, double x, double y, double radius);

	public void drawRectMark(int id, double minX, double minY, double maxX, double maxY);
	public void drawZone(int id, double minX, double minY, double maxX, double maxY, int zoneId);

	public void drawBody(int body, double x, double y, double radius, int tier, int radiusLevel, int massLevel, int speedLevel);
	
	public void drawTableState(int player, boolean aiTurn, boolean formationPhase, int[] hitCounts, int cycle, int step, int stepsPerLayer, int[] remaining);

	public void reportError(Throwable error);
	public void setInputEnabled(boolean enabled);
	public void setTableSize(double width, double height);
	public void drawBarrier(int id, double minX, double minY, double maxX, double maxY);
	public void drawGoal(int id, double minX, double minY, double maxX, double maxY, int portalId);
	public void clearBody(int body);
	public boolean hasRoomFor(int pending);
	public int getRunState();
	public boolean isDirty();
	public void endGame();
	public void startCycle();
	public void endBodies();
	
}
