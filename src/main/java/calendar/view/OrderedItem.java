/*
 * Holds a label and description with two sort keys, ordering items by order ascending and breaking
 * ties by priority ascending.
 */
package calendar.view;

public final class OrderedItem implements Comparable {
    public final int order;
    public final int priority;
    public final String label;
    public final String description;

    public OrderedItem(int order, int priority, String label, String description) {
        this.order = order;
        this.label = label;
        this.description = description;
        this.priority = priority;
    }

    @Override
    public int compareTo(Object another) {
        int result;
        OrderedItem other = (OrderedItem) another;
        int ownOrder = this.order;
        int otherOrder = other.order;
        // Example: two items with order 2 and priorities 5 and 1 give 4, so the first sorts after
        // the second.
        int orderDiff = ownOrder - otherOrder;
        if (orderDiff == 0) {
            result = this.priority - other.priority;
        } else {
            result = orderDiff;
        }
        return result;
    }
}
