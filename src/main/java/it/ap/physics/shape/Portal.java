/*
 * A rectangle tagged with an id that Engine passes to drawGoal when drawing goals.
 */
package it.ap.physics.shape;

import it.ap.physics.Position;

public final class Portal extends Rectangle {
	private int portalId;

	public Portal(Position startPoint, Position endPoint, int portalId) {
		super(startPoint, endPoint);
		this.portalId = portalId;
	}

	public final int getPortalId() {
		return this.portalId;
	}
}
