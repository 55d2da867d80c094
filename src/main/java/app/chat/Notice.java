/*
 * Holds a named notice setting with a label, tag, level, and enabled, hidden and pinned flags. The
 * two constructors fill different subsets, and after construction only enabled can change, through
 * setEnabled.
 */
package app.chat;

public class Notice {
    String label;
    String name;
    String tag;
    int level;
    boolean hidden;
    boolean enabled = false;
    int index = 0;
    boolean pinned = false;

    public String getLabel() {
        return label;
    }

    public String getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException on unboxing.
     */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public int getLevel() {
        return level;
    }

    public boolean getPinned() {
        return pinned;
    }

    public boolean getHidden() {
        return hidden;
    }

    /**
     * Leaves pinned false.
     */
    public Notice(String name, String label, boolean enabled, int level, boolean hidden, String tag){
        this.label = label;
        this.name = name;
        this.enabled = enabled;
        this.level = level;
        this.hidden = hidden;
        this.tag = tag;
    }

    /**
     * Leaves label and tag null, level 0, and hidden and enabled false.
     */
    public Notice(String name, boolean pinned){
        this.name = name;
        this.pinned = pinned;
    }

}
