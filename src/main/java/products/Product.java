/*
 * Holds one shop entry's fixed catalogue data together with mutable state that is filled in later:
 * ownership, purchase time, price text and the featured flag. Only the constructor writes the
 * final fields; active, featured, purchaseTime and price are public and set from outside.
 */
package products;

import java.util.ArrayList;

/**
 * A shop product: a theme (type 0), a function (2), a tip (3) or a pack (4). It is owned (active)
 * when a purchase of any of its SKUs grants it; categories are the shop lists it shows in.
 */
public final class Product {
    public final String id;
    public final int type;
    public final String title;
    public final String description;
    public final ArrayList<String> skus;
    /** False for the tips, which are consumed and grant nothing. */
    public final boolean grantsAccess;
    public final boolean hidden;
    public final ArrayList<Integer> categories = new ArrayList<>();
    public boolean featured;
    public boolean active;
    public long purchaseTime;
    public String price = "";

    public Product(String id, int type, String title, String description, ArrayList<String> skus,
                   boolean grantsAccess, boolean hidden) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.description = description;
        // The list is stored as given, so later changes to the caller's list show up here.
        this.skus = skus;
        this.grantsAccess = grantsAccess;
        this.hidden = hidden;
        // The product's own type goes in first, so every product is listed at least under its
        // type.
        categories.add(type);
    }

    /**
     * Returns the first SKU; an empty skus list makes this throw IndexOutOfBoundsException.
     */
    public String getSku() {
        return skus.get(0);
    }
}
