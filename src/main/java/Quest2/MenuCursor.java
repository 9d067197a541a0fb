/*
 * Holds a position among count entries; next and previous refuse to step past either end and
 * return false instead of wrapping. setIndex accepts only 1 to count - 1, so setRange falls back
 * to 0 for any other start. With count 5, next from index 4 returns false.
 */
package Quest2;

class MenuCursor {
    private int index = 0;
    private int count = 0;

    public MenuCursor() {
    }


    public void setRange(int count, int currentIndex) {
        this.count = count;
        if (!setIndex(currentIndex))
            index = 0;
    }

    public boolean next() {
        if (index + 1 >= count)
            return false;
        index++;
        return true;
    }

    public boolean previous() {
        if (index == 0)
            return false;
        index--;
        return true;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public boolean setIndex(int n) {
        if (n > 0 && n < count) {
            index = n;
            return true;
        }
        return false;
    }

}
