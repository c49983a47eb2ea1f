/*
 * Describes a table: its size, zones, goals, barriers and marks, per-layer cells, searchers and
 * body parameters, team and pebble colors, and turn settings. writeTo serializes it onto an object
 * stream and can throw IOException.
 */
package it.ap.physics.api;

import it.ap.physics.Position;
import it.ap.physics.Vector2;
import it.ap.physics.search.Searcher;
import it.ap.physics.shape.Box;
import it.ap.physics.shape.Portal;
import it.ap.physics.shape.Shape;
import it.ap.physics.shape.Zone;

import java.io.IOException;
import java.io.ObjectOutputStream;

public interface Document {
	int getWeight(Position pos, int side);
	Position getOrigin();
	Vector2 getPushDirection(int tier);
	void writeTo(ObjectOutputStream out) throws IOException;
	int getLayerCount();
	Searcher getSearcher(int index);
	int getCyclesToFinish();
	public int[][] getBodyParams(int layer);
	int getStepsPerLayer();
	
	int[] getTeamColors(int team);
	boolean isDualPhase();
	Position[][] getCells(int layer);
	int getAmmo();
	double getTableWidth();
	double getTableHeight();
	Zone[] getZones();
	Portal[] getGoals();
	Box[] getBarriers();
	Shape[] getMarks();
	boolean isLooping();
	public int[] getPebbleColors();
}
