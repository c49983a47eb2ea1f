/*
 * Places count 40-pixel buttons across totalWidth after a fixed offset and maps a coordinate back
 * to a button; indexAt scans positionOf, so both need the same arguments.
 */
package it.ap.poolball.menu;

public final class ButtonLayout {
    private int offset;

    public ButtonLayout() {
        this(0);
    }

    public ButtonLayout(int offset) {
        this.offset = offset;
    }

    public final int positionOf(int index, int totalWidth, int count) {
        int free = totalWidth - (count * 40) - offset;
        int position;
        if (free <= 0) {
            position = index * 40;
        } else if (free >= ((count - 1) * 20)) {
            position = (((free - ((count - 1) * 20)) / 2) + (index * 60)) + offset;
        } else {
            int gap = free / (count + 1);
            position = gap + ((gap + 40) * index) + offset;
        }
        return position;
    }

    public final int indexAt(int x, int totalWidth, int count) {
        for (int i = 0; i < count; i++) {
            int start = positionOf(i, totalWidth, count);
            if (x >= start && x < start + 40) {
                return i;
            }
        }
        return -1;
    }
}
