/*
 * Renders a name followed by the values of a singly linked list of entries.
 */
package common;

/**
 * Builds "name{v1, v2}" from the values linked after its head entry.
 */
public class DescriptionBuilder {

    private final String name;
    /**
     * Sentinel entry. Its own value is never printed, only the values of the entries after it.
     */
    private final ValueEntry head = new ValueEntry(0);
    /**
     * Starts at head, so a builder with no added entries prints "name{}".
     */
    public ValueEntry tail = head;

    public DescriptionBuilder(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (ValueEntry entry = head.next; entry != null; entry = entry.next) {
            // Only the first entry is printed without a separator. For example, values 1 and x
            // give "name{1, x}".
            text.append(entry == head.next ? "" : ", ").append(entry.value);
        }
        return text.append('}').toString();
    }
}
