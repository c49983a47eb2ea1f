/*
 * Holds one lazily created set of fixed table dimensions and six spot positions, and builds fresh
 * seven-position arrays for several layouts from them. The instance is created on the first
 * getInstance call. Its constructor fills the spots from width and height, and getPoints and
 * getDefaultPoints put those same spot objects into each new array.
 */
package it.ap.poolball.table;

import it.ap.physics.Position;

/**
 * Shared table dimensions and sets of spot positions.
 */
public final class TableGeometry {

    private static TableGeometry instance = null;
    protected double width = 70.0;
    protected double height = 40.0;
    protected double margin = 1.0;
    protected double railWidth = 2.0;
    protected double pocketSize = 20.0;
    protected double baulkLine = 8.75;
    protected double cushionInset = 0.8;
    protected double cushionThickness = 2.0;
    protected double spotDistance = 10.85;

    /**
     * Six spot positions; the last three are the mirror images of the first
     * three.
     */
    protected Position[] spots = new Position[6];

    /**
     * Field initializers run before this body, so width 70 and height 40 are already set; spots 0
     * to 2 land at (47, 12), (47, 28) and (46, 20), and their mirrors at (23, 12), (23, 28) and
     * (24, 20).
     */
    private TableGeometry() {
        spots[0] = new Position(width / 2.0 + 12.0, height / 2.0 - 8.0);
        spots[1] = new Position(width / 2.0 + 12.0, height / 2.0 + 8.0);
        spots[2] = new Position(width / 2.0 + 11.0, height / 2.0);
        spots[3] = this.mirror(spots[0]);
        spots[4] = this.mirror(spots[1]);
        spots[5] = this.mirror(spots[2]);
    }

    public static TableGeometry getInstance() {
        if (instance == null) instance = new TableGeometry();
        return instance;
    }

    public final Position mirror(Position p) {
        return new Position(width - p.getX(), p.getY());
    }

    /**
     * Returns the point set for layout 1, 2 or 3; any other value gives
     * {@link #getDefaultPoints()}.
     */
    public final Position[] getPoints(int gameType) {
        // Layout 1 gives (6.375, 17), (6.375, 23), (32, 15), (32, 25), then spots 2, 0 and 1.
        // Layout 2 gives six computed points, such as (5.375, 16) and (9.75, 20), then spots[2].
        // Layout 3 gives five computed points, such as (6.375, 5) and (20, 28), then spots 0 and
        // 1.
        switch (gameType) {
            case 1:
                return new Position[] {
                    new Position(railWidth + baulkLine / 2.0, height / 2.0 - 3),
                    new Position(railWidth + baulkLine / 2.0, height / 2.0 + 3),
                    new Position(width / 2.0 - 3, height / 2.0 - 5),
                    new Position(width / 2.0 - 3, height / 2.0 + 5),
                    spots[2],
                    spots[0],
                    spots[1]
                };

            case 2:
                return new Position[] {
                    new Position(railWidth + baulkLine / 2.0 - 1, height / 2.0 - 4),
                    new Position(railWidth + baulkLine / 2.0 - 1, height / 2.0 + 4),
                    new Position(railWidth + baulkLine - 1, height / 2.0),
                    new Position(width / 2.0 - 14, height / 2.0 - 6),
                    new Position(width / 2.0 - 14, height / 2.0 + 6),
                    new Position(width / 2.0 - 8, height / 2.0),
                    spots[2]
                };

            case 3:
                return new Position[] {
                    new Position(railWidth + baulkLine / 2.0, margin + 4),
                    new Position(railWidth + baulkLine / 2.0, height - margin - 4),
                    new Position(railWidth + baulkLine - 1, height / 2.0),
                    new Position(width / 2.0 - 15, height / 2.0 - 8),
                    new Position(width / 2.0 - 15, height / 2.0 + 8),
                    spots[0],
                    spots[1]
                };

            default:
                return getDefaultPoints();
        }
    }

    /**
     * These are the same seven positions as PoolTable's mode-2 formation: (6.375, 20), (24, 15),
     * (24, 25), (17.5, 6), (17.5, 34), then spots 0 and 1.
     */
    public final Position[] getDefaultPoints() {
        return new Position[] {
            new Position(railWidth + baulkLine / 2.0, height / 2.0),
            new Position(width / 2.0 - 11, height / 2.0 - 5),
            new Position(width / 2.0 - 11, height / 2.0 + 5),
            new Position(width / 4.0, margin + 5),
            new Position(width / 4.0, height - margin - 5),
            spots[0],
            spots[1]
        };
    }
}
