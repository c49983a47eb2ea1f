package it.ap.poolball.table;

public final class SmallTable extends PoolTable2 {
    
    private int[][] teamColors = new int[][] {
        {1, 1, 1, 16711680, 16764672},
        {2, 2, 1, 255, 33183}
    };
    
    public SmallTable() {
        super(0, 1, 4, 4);
    }
    
    @Override
    public final int[] getTeamColors(int team) {
        // This reads its own two-row table, so team must be 0 or 1.
        return this.teamColors[team];
    }
    
    @Override
    public final boolean isLooping() {
        return false;
    }
}
