/*
 * Node of a singly linked value list, built either with an integer setting or with a value and an
 * extra.
 */
package common;

public class ValueEntry {

    public int setting;
    public Object value;
    public Object extra;
    /**
     * Null ends the list.
     */
    public ValueEntry next;

    public ValueEntry(int setting) {
        this.setting = setting;
    }

    public ValueEntry(Object value, Object extra) {
        this.value = value;
        this.extra = extra;
    }
}
