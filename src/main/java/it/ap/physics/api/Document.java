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
	int findSlot(Position pos, int typeMask);
	Position getTitle();
	Vector2 getPage(int i);
	/**
	 * The caller supplies and owns the stream; an IOException is passed back to the caller.
	 */
	void writeTo(ObjectOutputStream out) throws IOException;
	int getWidth();
	Searcher getLayerAt(int index);
	int getHeight();
	public int[][] getRow(int rowIndex);
	int getLayerCount();
	
	int[] getColumn(int i);
	boolean isLocked();
	Position[][] getCells(int slot);
	int getPageCount();
	double getScale();
	double getOffset();
	Zone[] getShapes();
	Portal[] getBitmaps();
	Box[] getEffects();
	Shape[] getFilters();
	boolean isEmpty();
	public int[] getIndices();
}
