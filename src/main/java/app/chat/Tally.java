/*
 * Pairs a fixed label with a count. setCount overwrites the count with no range check, so negative
 * values are kept as given.
 */
package app.chat;

public class Tally {
    String label;
    int count;

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Tally(String label, int count){
        this.label = label;
        this.count = count;
    }
}
