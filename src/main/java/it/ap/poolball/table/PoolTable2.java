/*
 * Document describing a two-sided pool table for the physics engine, with fixed geometry taken
 * from the TableGeometry singleton and per-player AI skill and difficulty. initialize builds the
 * marks, cushions, goals and zones from the geometry's width, height and margins. The public
 * constructor adds clamped difficulties, per-side body parameters and starting formations,
 * mirroring side 0's formations for side 1. writeTo stores only the four settings, and readTable
 * feeds them back through the constructor, so geometry and formations are rebuilt rather than
 * read. The getters hand out the stored arrays themselves.
 */
package it.ap.poolball.table;

import it.ap.physics.Position;
import it.ap.physics.Vector2;
import it.ap.physics.search.Searcher;
import it.ap.physics.search.TunedSearcher;
import it.ap.physics.api.Document;
import it.ap.physics.shape.Box;
import it.ap.physics.shape.Circle;
import it.ap.physics.shape.Portal;
import it.ap.physics.shape.Rectangle;
import it.ap.physics.shape.Shape;
import it.ap.physics.shape.Zone;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PoolTable2 implements Document {
    /**
     * width and height are copied from TableGeometry in initialize.
     */
    private double width;
    private double height;
    private Zone[] zones;
    private Portal[] goals;
    private Box[] cushions;
    private Shape[] marks;
    private Position[] spots;

    /**
     * Static and returned as-is by getPebbleColors, so every table shares this one array.
     */
    private static final int[] pebbleColors = new int[] { 
        0, 0, 0, 0x00ffffff, 0x00ffffff
    };
    
    /**
     * Per-instance colour rows for the two teams, returned as live rows by getTeamColors.
     */
    private int[][] teamColors = new int[][] {
        { 1, 1, 1, 0x00ff0000, 0x00ffcf00 },
        { 2, 2, 1, 0x000000ff, 0x0000819f }
    };
    
    /**
     * Two sides of seven three-int rows. The public constructor overwrites every entry with that
     * side's clamped difficulty, so the literal 4s remain only in instances built by the protected
     * constructor.
     */
    private int[][][] bodyParams = new int[][][] {
        { { 4, 4, 4 }, { 4, 4, 4 }, { 4, 4, 4 }, 
          { 4, 4, 4 }, { 4, 4, 4 }, { 4, 4, 4 }, { 4, 4, 4 } },
        { { 4, 4, 4 }, { 4, 4, 4 }, { 4, 4, 4 }, 
          { 4, 4, 4 }, { 4, 4, 4 }, { 4, 4, 4 }, { 4, 4, 4 } }
    };
    
    /**
     * A skill of 0 makes getSearcher return null for that side.
     */
    private int leftSkill;
    private int rightSkill;
    private int leftDifficulty;
    private int rightDifficulty;
    /**
     * Indexed as [side][formation][point]; side 1 holds mirrored copies of side 0's points.
     */
    private Position[][][] formations;
    
    /**
     * Builds geometry only. Skills stay 0, so getSearcher returns null for both sides, and
     * formations stays null, so getCells must not be called on such an instance.
     */
    protected PoolTable2() {
        initialize();
    }
    
    public PoolTable2(int leftSkill, int rightSkill, int leftDifficulty, int rightDifficulty) {
        initialize();
        this.leftSkill = leftSkill;
        this.rightSkill = rightSkill;
        // Clamped to 0..10: -3 becomes 0 and 15 becomes 10. writeTo stores the clamped value.
        if (leftDifficulty < 0) {
            leftDifficulty = 0;
        }
        if (leftDifficulty > 10) {
            leftDifficulty = 10;
        }
        if (rightDifficulty < 0) {
            rightDifficulty = 0;
        }
        if (rightDifficulty > 10) {
            rightDifficulty = 10;
        }
        this.leftDifficulty = leftDifficulty;
        this.rightDifficulty = rightDifficulty;
        for (int[] row: bodyParams[0]) {
            for (int j = 0; j < row.length; j++) {
                row[j] = this.leftDifficulty;
            }
        }
        for (int[] row: bodyParams[1]) {
            for (int j = 0; j < row.length; j++) {
                row[j] = this.rightDifficulty;
            }
        }
        TableGeometry geometry = TableGeometry.getInstance();
        this.formations = new Position[2][][];
        // Formation 0 is the default point set; formations 1 to 3 come from getPoints.
        this.formations[0] = new Position[][] {
            geometry.getDefaultPoints(),
            geometry.getPoints(1),
            geometry.getPoints(2),
            geometry.getPoints(3),
        };
        this.formations[1] = new Position[this.formations[0].length][];
        for (int i = 0; i < this.formations[0].length; i++) {
            this.formations[1][i] = new Position[this.formations[0][i].length];
            for (int j = 0; j < this.formations[0][i].length; j++) {
                // Side 1 gets its own arrays, filled with the result of mirror for each point.
                this.formations[1][i][j] = geometry.mirror(this.formations[0][i][j]);
            }
        }
    }
    
    private void initialize() {
        TableGeometry geometry = TableGeometry.getInstance();
        this.width = geometry.width;
        this.height = geometry.height;
        
        this.zones = new Zone[2];
        this.goals = new Portal[2];
        this.cushions = new Box[10];
        this.marks = new Shape[8];
        // spots is a new array, but it holds the same Position objects as the geometry.
        this.spots = new Position[geometry.spots.length];
        System.arraycopy(geometry.spots, 0, this.spots, 0, geometry.spots.length);

        // Centre line: a rectangle 0.4 wide around width / 2, running from the top margin to the
        // bottom margin.
        this.marks[0] = new Rectangle(new Position(this.width / 2 - 0.2, geometry.margin),
                new Position(this.width / 2 + 0.2, this.height - geometry.margin));
        this.marks[1] = new Circle(new Position(this.width / 2, this.height / 2), 0.7);
        // Circles of radius 0.3 sit on the first six spots, so geometry.spots needs at least six
        // entries.
        this.marks[2] = new Circle(geometry.spots[0], 0.3);
        this.marks[3] = new Circle(geometry.spots[1], 0.3);
        this.marks[4] = new Circle(geometry.spots[2], 0.3);
        this.marks[5] = new Circle(geometry.spots[3], 0.3);
        this.marks[6] = new Circle(geometry.spots[4], 0.3);
        this.marks[7] = new Circle(geometry.spots[5], 0.3);
        
        // The side rails are split around a pocket gap from height / 2 - pocketSize / 2 to height
        // / 2 + pocketSize / 2; with height 10 and pocketSize 2, the gap runs from 4 to 6.
        this.cushions[0] = new Box(new Position(0, 0),
                new Position(geometry.railWidth, this.height / 2 - geometry.pocketSize / 2));
        this.cushions[1] = new Box(new Position(0, this.height / 2 + geometry.pocketSize / 2),
                new Position(geometry.railWidth, this.height));
        // The top and bottom strips span the width between the rails and are margin deep.
        this.cushions[2] = new Box(new Position(geometry.railWidth, 0),
                new Position(this.width - geometry.railWidth, geometry.margin));
        this.cushions[3] = new Box(new Position(geometry.railWidth, this.height - geometry.margin),
                new Position(this.width - geometry.railWidth, this.height));
        this.cushions[4] = new Box(new Position(this.width - geometry.railWidth, 0),
                new Position(this.width, this.height / 2 - geometry.pocketSize / 2));
        this.cushions[5] = new Box(new Position(this.width - geometry.railWidth, this.height / 2 + geometry.pocketSize / 2),
                new Position(this.width, this.height));
        // Four boxes sit spotDistance in from each rail, moved cushionThickness into the pocket
        // gap, each built from a position and geometry.cushionInset.
        this.cushions[6] = new Box(new Position(geometry.railWidth + geometry.spotDistance,
                this.height / 2 - geometry.pocketSize / 2 + geometry.cushionThickness),
                geometry.cushionInset);
        this.cushions[7] = new Box(new Position(geometry.railWidth + geometry.spotDistance,
                this.height / 2 + geometry.pocketSize / 2 - geometry.cushionThickness),
                geometry.cushionInset);
        this.cushions[8] = new Box(new Position(this.width - geometry.railWidth - geometry.spotDistance,
                this.height / 2 - geometry.pocketSize / 2 + geometry.cushionThickness),
                geometry.cushionInset);
        this.cushions[9] = new Box(new Position(this.width - geometry.railWidth - geometry.spotDistance,
                this.height / 2 + geometry.pocketSize / 2 - geometry.cushionThickness),
                geometry.cushionInset);
        
        // The goals fill the pocket gaps: goals[0] on the right rail carries 1 and goals[1] on the
        // left carries 2.
        this.goals[0] = new Portal(new Position(this.width - geometry.railWidth,
                this.height / 2 - geometry.pocketSize / 2), new Position(this.width,
                        this.height / 2 + geometry.pocketSize / 2), 1);
        this.goals[1] = new Portal(new Position(0,
                this.height / 2 - geometry.pocketSize / 2), new Position(geometry.railWidth,
                        this.height / 2 + geometry.pocketSize / 2), 2);
        
        // The zones are baulkLine-wide strips inside each rail, bounded by the top and bottom
        // margins; zone 1 is on the left, zone 2 on the right.
        this.zones[0] = new Zone(new Position(geometry.railWidth, geometry.margin),
                new Position(geometry.railWidth + geometry.baulkLine, this.height - geometry.margin), 1);
        this.zones[1] = new Zone(new Position(this.width - geometry.railWidth - geometry.baulkLine, geometry.margin),
                new Position(this.width - geometry.railWidth, this.height - geometry.margin), 2);
    }

    @Override
    public final int getWeight(Position spot, int side) {
        // For side >= 0, spots side*3 to side*3+2 are compared by exact coordinates, so side 1
        // checks spots 3, 4 and 5. A match scores 100 and anything else 0; a negative side always
        // scores 1000.
        if (side >= 0) {
            for (int i = 0; i < 3; i++) {
                Position current = spots[side * 3 + i];
                if (spot.getX() == current.getX() && spot.getY() == current.getY()) {
                    return 100;
                }
            }
            return 0;
        } else {
            return 1000;
        }
    }
    
    @Override
    public boolean isDualPhase() {
        return true;
    }
    
    @Override
    public boolean isLooping() {
        return true;
    }
    
    @Override
    public final int getAmmo() {
        return 1;
    }
    
    @Override
    public final Vector2 getPushDirection(int side) {
        // Side 1 pushes toward -x and side 2 toward +x; any other value, 0 included, gives null.
        if (side == 1) {
            return new Vector2(-1, 0);
        } else {
            if (side == 2) {
                return new Vector2(1, 0);
            } else {
                return null;
            }
        }
    }

    @Override
    public final int getLayerCount() {
        return 2;
    }

    @Override
    public final int getCyclesToFinish() {
        return 2;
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
    public final void writeTo(ObjectOutputStream out) throws IOException {
        // The write order must match the read order in readTable.
        out.writeInt(this.leftSkill);
        out.writeInt(this.rightSkill);
        out.writeInt(this.leftDifficulty);
        out.writeInt(this.rightDifficulty);
    }
    
    public static PoolTable2 readTable(ObjectInputStream in) throws IOException {
        int leftSkill = in.readInt();
        int rightSkill = in.readInt();
        int leftDifficulty = in.readInt();
        int rightDifficulty = in.readInt();
        // Built through the public constructor, so clamping runs again and saved values come back
        // unchanged.
        PoolTable2 result = new PoolTable2(leftSkill, rightSkill, leftDifficulty, rightDifficulty);
        return result;
    }
    
    @Override
    public final Searcher getSearcher(int index) {
        int skill;
        if (index == 0) {
            skill = this.leftSkill;
        } else {
            skill = this.rightSkill;
        }
        if (skill == 0) {
            return null;
        } else {
            return new TunedSearcher((5 * skill) + 2);
        }
    }
    
    @Override
    public final Shape[] getMarks() {
        return this.marks;
    }

    @Override
    public final Zone[] getZones() {
        return this.zones;
    }
    
    @Override
    public final Portal[] getGoals() {
        return this.goals;
    }
    
    @Override
    public final Box[] getBarriers() {
        return this.cushions;
    }

    @Override
    public final int[] getPebbleColors() {
        return pebbleColors;
    }

    /**
     * side is 0 or 1. The live array is returned.
     */
    @Override
    public final int[][] getBodyParams(int side) {
        return this.bodyParams[side];
    }

    @Override
    public final int getStepsPerLayer() {
        return 25;
    }

    @Override
    public final Position getOrigin() {
        // A new Position at the table centre on every call.
        return new Position(this.width / 2, this.height / 2);
    }

    @Override
    public int[] getTeamColors(int index) {
        // index is 0 or 1; the live row is returned, so changes to it affect this table.
        return teamColors[index];
    }

    @Override
    public final Position[][] getCells(int index) {
        // Returns the live formation array for side index.
        return formations[index];
    }
}
