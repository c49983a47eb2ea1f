/*
 * Describes a fixed 70 by 40 table through the Document interface. The constructor computes every
 * spot, formation, barrier, goal, zone and mark once from the mode and the unlimited-moves flag,
 * and the getters return those stored arrays. The public flags inHand and waiting can change after
 * construction and decide what getZones and getBodyParams return. Saving writes only the mode, the
 * flag and the two public flags, and load rebuilds all geometry by running the constructor again
 * before restoring the flags.
 */
package it.ap.poolball.table;

import it.ap.physics.Position;
import it.ap.physics.Vector2;
import it.ap.physics.api.Document;
import it.ap.physics.search.Searcher;
import it.ap.physics.search.TunedSearcher;
import it.ap.physics.shape.Box;
import it.ap.physics.shape.Circle;
import it.ap.physics.shape.Portal;
import it.ap.physics.shape.Rectangle;
import it.ap.physics.shape.Shape;
import it.ap.physics.shape.Zone;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Table descriptor whose geometry is derived from the mode and the
 * critical-shot flag in the constructor.
 *
 * <p>Only the mode, the flag and the two public flags are written and read
 * back when the table is saved.</p>
 */
public final class PoolTable implements Document {
    
    private int mode;
    
    private boolean unlimitedMoves;
    
    /**
     * Public and writable at any time; while false, getZones returns an empty array instead of the
     * two zones.
     */
    public boolean inHand;
    
    /**
     * While false, getBodyParams returns an empty array for every side, so slots are exposed only
     * while this is set.
     */
    public boolean waiting;
    
    /**
     * 111111 with unlimited moves, otherwise 2; getAmmo returns it unchanged.
     */
    private int moves;
    
    private double height;
    
    private double width;

    private Position[] spots;

    /**
     * Indexed [side][group][position]; each mode builds exactly one group, and formations[1]
     * mirrors formations[0] entry by entry.
     */
    private Position[][][] formations;
    
    /**
     * Returned by getOrigin; it differs from the table centre only in mode 3.
     */
    private Position centerSpot;

    /**
     * Builds the table layout for the given mode.
     *
     * @param mode the table mode constant
     * @param unlimitedMoves selects the value returned by {@link #getAmmo()}
     */
    public PoolTable(int mode, boolean unlimitedMoves) {
        this.mode = mode;
        this.unlimitedMoves = unlimitedMoves;
        // Field initializers have already run, so altSlots and defaultSlots are filled when copied
        // here; any mode other than 2 or 3 keeps the initial slots value.
        if (mode == 2) {
            this.slots = this.altSlots;
        } else if (mode == 3) {
            this.slots = this.defaultSlots;
        }
        // Width and height must be set before the first mirror call, which reads width. For
        // example, spots[0] at (47, 12) mirrors to (23, 12).
        this.height = 40.0;
        this.width = 70.0;
        this.moves = unlimitedMoves ? 111111 : 2;
        // With height 40 and width 70: base 20, holeSize 8.75, railWidth 0.8, cushionWidth 2.0 and
        // cushionLength 8.75 + 2.1 = 10.85.
        double base = this.height / 2.0;
        double holeSize = this.width / 8.0;
        double railWidth = this.height / 40.0 * 0.8;
        double cushionWidth = this.height / 40.0 * 2.0;
        double cushionLength = holeSize + 3.0 * (this.width / 100.0);
        // Indices 0 to 2 form side 0 and 3 to 5 their mirrors on side 1; getWeight relies on this
        // grouping by three.
        this.spots = new Position[6];
        this.spots[0] = new Position(this.width / 2.0 + 12.0, this.height / 2.0 - 8.0);
        this.spots[1] = new Position(this.width / 2.0 + 12.0, this.height / 2.0 + 8.0);
        this.spots[2] = new Position(this.width / 2.0 + 11.0, this.height / 2.0);
        this.spots[3] = this.mirror(this.spots[0]);
        this.spots[4] = this.mirror(this.spots[1]);
        this.spots[5] = this.mirror(this.spots[2]);
        this.formations = new Position[2][][];
        // Mode 3 gives origin (6.375, 10) and one position (17.5, 32). Mode 2 gives origin (35,
        // 20) and seven positions: (6.375, 20), (24, 15), (24, 25), (17.5, 6), (17.5, 34), then
        // spots 0 and 1 at (47, 12) and (47, 28). Any other mode gives origin (35, 20) and one
        // position (17.5, 20). In each mode the position count equals the row count of slots[0]:
        // seven for altSlots, one otherwise.
        if (mode == 3) {
            this.centerSpot = new Position(2.0 + holeSize / 2.0, this.height / 2.0 - 10.0);
            this.formations[0] = new Position[][] {{
                new Position(this.width / 4.0, this.height / 2.0 + 12.0)
            }};
        } else if (mode == 2) {
            this.centerSpot = new Position(this.width / 2.0, this.height / 2.0);
            this.formations[0] = new Position[][] {{
                new Position(2.0 + holeSize / 2.0, this.height / 2.0),
                new Position(this.width / 2.0 - 11.0, this.height / 2.0 - 5.0),
                new Position(this.width / 2.0 - 11.0, this.height / 2.0 + 5.0),
                new Position(this.width / 4.0, 6.0),
                new Position(this.width / 4.0, this.height - 1.0 - 5.0),
                this.spots[0],
                this.spots[1]
            }};
        } else {
            this.centerSpot = new Position(this.width / 2.0, this.height / 2.0);
            this.formations[0] = new Position[][] {{
                new Position(this.width / 4.0, this.height / 2.0)
            }};
        }
        // the second side holds the mirror images of the first
        this.formations[1] = new Position[this.formations[0].length][];
        // Copying group by group keeps the mirrored array the same shape; for example (17.5, 20)
        // becomes (52.5, 20).
        for (int i = 0; i < this.formations[0].length; i++) {
            this.formations[1][i] = new Position[this.formations[0][i].length];
            for (int j = 0; j < this.formations[0][i].length; j++) {
                this.formations[1][i][j] = this.mirror(this.formations[0][i][j]);
            }
        }
        this.zones = new Zone[2];
        this.goals = new Portal[2];
        this.barriers = new Box[10];
        this.marks = new Shape[8];
        // Centre line from x 34.8 to 35.2 over y 1 to 39, a radius 0.7 circle at (35, 20), then a
        // 0.3 circle on each spot in spot order.
        this.marks[0] = new Rectangle(new Position(this.width / 2.0 - 0.2, 1.0), new Position(this.width / 2.0 + 0.2, this.height - 1.0));
        this.marks[1] = new Circle(new Position(this.width / 2.0, this.height / 2.0), 0.7);
        this.marks[2] = new Circle(this.spots[0], 0.3);
        this.marks[3] = new Circle(this.spots[1], 0.3);
        this.marks[4] = new Circle(this.spots[2], 0.3);
        this.marks[5] = new Circle(this.spots[3], 0.3);
        this.marks[6] = new Circle(this.spots[4], 0.3);
        this.marks[7] = new Circle(this.spots[5], 0.3);
        // The left rail is split at y 10 and 30 (height / 2 minus and plus base / 2), leaving the
        // gap that goals[1] covers; boxes 4 and 5 do the same on the right, and boxes 2 and 3 are
        // the top and bottom rails between x 2 and 68.
        this.barriers[0] = new Box(new Position(0.0, 0.0), new Position(2.0, this.height / 2.0 - base / 2.0));
        this.barriers[1] = new Box(new Position(0.0, this.height / 2.0 + base / 2.0), new Position(2.0, this.height));
        this.barriers[2] = new Box(new Position(2.0, 0.0), new Position(this.width - 2.0, 1.0));
        this.barriers[3] = new Box(new Position(2.0, this.height - 1.0), new Position(this.width - 2.0, this.height));
        this.barriers[4] = new Box(new Position(this.width - 2.0, 0.0), new Position(this.width, this.height / 2.0 - base / 2.0));
        this.barriers[5] = new Box(new Position(this.width - 2.0, this.height / 2.0 + base / 2.0), new Position(this.width, this.height));
        // The four inner pieces sit at x 12.85 and 57.15 (2 plus cushionLength in from each end)
        // and y 12 and 28 (the goal edges moved 2 inward), each built from a position and
        // railWidth 0.8.
        this.barriers[6] = new Box(new Position(2.0 + cushionLength, this.height / 2.0 - base / 2.0 + cushionWidth), railWidth);
        this.barriers[7] = new Box(new Position(2.0 + cushionLength, this.height / 2.0 + base / 2.0 - cushionWidth), railWidth);
        this.barriers[8] = new Box(new Position(this.width - 2.0 - cushionLength, this.height / 2.0 - base / 2.0 + cushionWidth), railWidth);
        this.barriers[9] = new Box(new Position(this.width - 2.0 - cushionLength, this.height / 2.0 + base / 2.0 - cushionWidth), railWidth);
        // Right goal spans x 68 to 70 and y 10 to 30 with code 1; the left goal covers x 0 to 2
        // over the same y range with code 2.
        this.goals[0] = new Portal(new Position(this.width - 2.0, this.height / 2.0 - base / 2.0), new Position(this.width, this.height / 2.0 + base / 2.0), 1);
        this.goals[1] = new Portal(new Position(0.0, this.height / 2.0 - base / 2.0), new Position(2.0, base / 2.0 + this.height / 2.0), 2);
        // Strips 8.75 wide inside the rails, x 2 to 10.75 with code 1 and x 59.25 to 68 with code
        // 2, both from y 1 to 39.
        this.zones[0] = new Zone(new Position(2.0, 1.0), new Position(2.0 + holeSize, this.height - 1.0), 1);
        this.zones[1] = new Zone(new Position(this.width - 2.0 - holeSize, 1.0), new Position(this.width - 2.0, this.height - 1.0), 2);
    }
    
    /**
     * Reflects across x = width / 2 and keeps y; spots[2] at (46, 20) maps to (24, 20).
     */
    private Position mirror(Position p) {
        return new Position(this.width - p.getX(), p.getY());
    }

    /**
     * Reads the four values in the order writeTo writes them; the constructor recreates all
     * geometry, and only inHand and waiting are set afterwards. Stream errors propagate as
     * IOException.
     */
    public static PoolTable load(ObjectInputStream in) throws IOException {
        int mode = in.readInt();
        boolean unlimitedMoves = in.readBoolean();
        PoolTable table = new PoolTable(mode, unlimitedMoves);
        table.inHand = in.readBoolean();
        table.waiting = in.readBoolean();
        return table;
    }

    /**
     * Checks whether {@code position} is one of the three spots of a side.
     *
     * <p>Returns {@code 100} when the position equals one of the three spots
     * of side {@code side}, {@code 0} when none matches, and {@code 1000}
     * when {@code side} is negative.</p>
     *
     * @param position table-unit position
     * @param side the side index
     * @return 100 for a spot match, 0 for no match, 1000 for a negative side
     */
    @Override
    public final int getWeight(Position position, int side) {
        // side must be negative, 0 or 1; 2 or more indexes past the six spots and throws.
        // Coordinates are compared with exact double equality.
        int weight = 0;
        if (side >= 0) {
            for (int i = 0; i < 3; i++) {
                if (position.getX() == this.spots[side * 3 + i].getX() && position.getY() == this.spots[side * 3 + i].getY()) {
                    return 100;
                }
            }
        } else {
            weight = 1000;
        }
        return weight;
    }
    
    /**
     * Static, so getPebbleColors returns this same array to every caller and every table.
     */
    private static final int[] pebbleColors = new int[] {
        0, 0, 0, 16777215, 16777215
    };
    
    /**
     * Two rows, so getTeamColors accepts only side 0 or 1.
     */
    private int[][] teamColors = new int[][] {
        {1, 1, 1, 16711680, 16764672},
        {2, 2, 1, 255, 33183}
    };
    
    /**
     * One outer entry, so getBodyParams accepts only side 0 while waiting is true; the constructor
     * may replace it with altSlots or defaultSlots.
     */
    private int[][][] slots = new int[][][] {{{4, 4, 4}}};
    
    private int[][][] defaultSlots = new int[][][] {{{4, 4, 4}}};
    
    private int[][][] altSlots = new int[][][] {{{10, 0, 0}, {5, 3, 3}, {2, 10, 10}, {6, 2, 2}, {0, 10, 10}, {7, 1, 1}, {8, 8, 8}}};
    
    @Override
    public final boolean isLooping() {
        return false;
    }
    
    @Override
    public final int getLayerCount() {
        return 1;
    }
    
    @Override
    public final int getCyclesToFinish() {
        return 1;
    }
    
    @Override
    public final int[] getPebbleColors() {
        return PoolTable.pebbleColors;
    }
    
    @Override
    public final int[] getTeamColors(int s) {
        return this.teamColors[s];
    }
    
    @Override
    public final int[][] getBodyParams(int s) {
        return (this.waiting ? this.slots[s] : new int[0][]);
    }
    
    @Override
    public final Searcher getSearcher(int s) {
        // Side 0 gets no searcher; every other side gets a new TunedSearcher on each call.
        return (s == 0 ? null : new TunedSearcher());
    }
    
    @Override
    public final Position getOrigin() {
        return this.centerSpot;
    }
    
    @Override
    public final Vector2 getPushDirection(int s) {
        // Side 1 pushes toward negative x and side 2 toward positive x; any other side gets null.
        if (s == 1) {
            return new Vector2(-1.0, 0.0);
        } else if (s == 2) {
            return new Vector2(1.0, 0.0);
        } else {
            return null;
        }
    }
    
    @Override
    public final Position[][] getCells(int s) {
        return this.formations[s];
    }
    
    @Override
    public final int getAmmo() {
        return this.moves;
    }
    
    @Override
    public final double getTableWidth() {
        return this.width;
    }
    
    @Override
    public final double getTableHeight() {
        return this.height;
    }
    
    @Override
    public final boolean isDualPhase() {
        return false;
    }
    
    @Override
    public final int getStepsPerLayer() {
        return 999999;
    }

    private Zone[] zones;

    private Portal[] goals;

    private Box[] barriers;

    private Shape[] marks;
    
    @Override
    public final Zone[] getZones() {
        return (this.inHand ? this.zones : new Zone[0]);
    }
    
    @Override
    public final Portal[] getGoals() {
        return this.goals;
    }
    
    @Override
    public final Box[] getBarriers() {
        return this.barriers;
    }
    
    @Override
    public final Shape[] getMarks() {
        return this.marks;
    }
    
    /**
     * The order must match load: mode, unlimitedMoves, inHand, waiting.
     */
    @Override
    public final void writeTo(ObjectOutputStream out) throws IOException {
        out.writeInt(this.mode);
        out.writeBoolean(this.unlimitedMoves);
        out.writeBoolean(this.inHand);
        out.writeBoolean(this.waiting);
    }
    
}
