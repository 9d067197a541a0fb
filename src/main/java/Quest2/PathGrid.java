/*
 * Finds a shortest four-neighbour path on a fixed 5 by 7 grid. findPath gives the start distance
 * 1, expandFrontier floods outward one distance at a time over passable cells until it meets the
 * target, and tracePath walks back down the distances to fill steps. On success, steps[0] to
 * steps[depth - 1] hold the path from start to target, and depth counts its cells with both ends
 * included. Distances are not cleared by a search, so reset must run before each findPath.
 */
package Quest2;

class PathGrid {
    private final int size = 35;

    /**
     * Only ever lowers depth.
     */
    public void limitDepth(int d) {
        if (d < depth) depth = d;
    }

    private class Cell {
        boolean passable;
        /**
         * Zero means not reached yet; a reached cell holds its path length from the start,
         * counting the start as 1.
         */
        int distance;

        public void reset() {
            passable = true;
            distance = 0;
        }

        Cell() {
            reset();
        }
    }

    private Cell[][] cells = new Cell[5][7];
    public Pair[] steps;

    private int targetRow, targetCol;
    public boolean found;
    int depth;

    PathGrid() {
        for (int i = 0; i < 5; i++)
            for (int j = 0; j < 7; j++)
                cells[i][j] = new Cell();

        // A shortest path can pass every one of the 35 cells.
        steps = new Pair[size];
        for (int i = 0; i < size; i++)
            steps[i] = new Pair(0, 0);
    }

    public void reset() {
        depth = 0;
        found = false;
        for (int i = 0; i < 5; i++)
            for (int j = 0; j < 7; j++)
                cells[i][j].reset();
    }

    public void setPassable(int row, int column, boolean passable) {
        cells[row][column].passable = passable;
    }

    /**
     * Cells off the grid or impassable are skipped, and a cell already reached keeps the smaller
     * distance.
     */
    public void markDistance(int row, int column, int distance) {
        if (row < 0 || row >= 5 || column < 0 || column >= 7)
            return;
        if (!cells[row][column].passable)
            return;
        if (cells[row][column].distance == 0 ||
                cells[row][column].distance > distance)
            cells[row][column].distance = distance;
    }

    /**
     * The -1 returned off the grid never matches a distance, since reached cells hold 1 or more.
     */
    public int distanceAt(int row, int column) {
        if (row < 0 || row >= 5 || column < 0 || column >= 7)
            return -1;
        return cells[row][column].distance;
    }

    // Breadth-first flood: spreads from all cells at the given distance
    // until the target is reached or nothing more can be marked.
    public boolean expandFrontier(int distance) {
        boolean growing = false;
        for (int i = 0; i < 5; i++)
            for (int j = 0; j < 7; j++)
                if (cells[i][j].distance == distance) {
                    growing = true;
                    if (i == targetRow && j == targetCol) {
                        depth = distance;
                        return true;
                    }

                    // Cells marked here get distance + 1, so they are not handled until the next
                    // call.
                    markDistance(i + 1, j, distance + 1);
                    markDistance(i - 1, j, distance + 1);
                    markDistance(i, j + 1, distance + 1);
                    markDistance(i, j - 1, distance + 1);
                }

        // If no cell holds this distance, the flood has stalled and the target is unreachable; an
        // impassable target is never marked, so it is never found.
        if (growing)
            return expandFrontier(distance + 1);
        else
            return false;
    }

    // Walks back from the target along decreasing distances.
    private void tracePath() {
        int  currentRow, currentCol;

        // Example: start (0,0), target (0,2), all passable: the flood gives (0,1) distance 2 and
        // (0,2) distance 3, so depth is 3; steps[2] = (0,2), the neighbour with distance 2 gives
        // steps[1] = (0,1), and the one with distance 1 gives steps[0] = (0,0).
        steps[depth - 1].set(targetRow, targetCol);

        for (int
                i = depth - 1;
                i > 0; i--) {
            currentRow = steps[i].first;
            currentCol = steps[i].second;

            // steps[i] holds a cell at distance i + 1, so a neighbour at distance i is one step
            // nearer the start; ties go up, down, left, right in that order.
            if (distanceAt(currentRow - 1, currentCol) == i)
                steps[i - 1].set(currentRow - 1, currentCol);
            else if (distanceAt(currentRow + 1, currentCol) == i)
                steps[i - 1].set(currentRow + 1, currentCol);
            else if (distanceAt(currentRow, currentCol - 1) == i)
                steps[i - 1].set(currentRow, currentCol - 1);
            else if (distanceAt(currentRow, currentCol + 1) == i)
                steps[i - 1].set(currentRow, currentCol + 1);
        }
    }

    public boolean findPath(int startRow, int startCol, int targetRow,
                            int targetCol) {
        this.targetRow = targetRow;
        this.targetCol = targetCol;

        // The start gets distance 1 even if it is marked impassable.
        cells[startRow][startCol].distance = 1;
        found = expandFrontier(1);

        if (found) {
            tracePath();
            steps[0].set(startRow, startCol);
        }

        return found;
    }
}
