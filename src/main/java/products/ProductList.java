package products;

import java.util.ArrayList;

/** The shop's product list. */
public final class ProductList extends ArrayList<Product> {
}
