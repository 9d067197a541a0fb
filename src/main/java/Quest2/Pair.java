/*
 * Holds two mutable ints that are always assigned together through set, which the constructor also
 * uses.
 */
package Quest2;

//
// A pair of integer values.
//
class Pair
{
    public int first;
    public int second;

    public Pair(int first, int second)
    {
        set(first, second);
    }

    public void set(int first, int second)
    {
        this.first = first;
        this.second = second;
    }
}
