/*
 * Pops ints last in first out from one array that doubles when full.
 */
package DalbeNia;

/**
 * A stack of ints that grows as needed.
 */
public class FlagStack {
    private int[] items = new int[16];
    private int count;

    public void push(int value) {
        if (this.count == this.items.length) {
            // A full array of 16 is copied into 32 slots, then 64.
            this.items = java.util.Arrays.copyOf(this.items, this.count * 2);
        }
        this.items[this.count++] = value;
    }

    public int pop() {
        return this.items[--this.count];
    }
}
