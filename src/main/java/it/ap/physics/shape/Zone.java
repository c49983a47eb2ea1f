package it.ap.physics.shape;

import it.ap.physics.Position;

/**
 * Rectangle with an id that is passed to the renderer when drawing zones.
 */
public final class Zone extends Rectangle {
	private int zoneId;

	public Zone(Position startPoint, Position endPoint, int zoneId) {
		super(startPoint, endPoint);
		this.zoneId = zoneId;
	}

	public final int getZoneId() {
		return this.zoneId;
	}
}
