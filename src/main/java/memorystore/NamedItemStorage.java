/*
 * Stores tags as Product copies in an in-memory list and matches them by getProductId for lookup
 * and removal.
 */
package memorystore;

import app.cycle.Product;
import app.data.TagStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Named-item storage backed by a heap list.
 */
public class NamedItemStorage extends MemoryStorage implements TagStore {
    private List items = new ArrayList();
    private long nextId;

    protected NamedItemStorage() {
    }

    @Override
    public void insertTag(Product product) {
        checkWritable();
        Product product2 = product.copy();
        long i = nextId;
        nextId = i + 1;
        // The counter value is set with setPk; insertTag does not call hasTag, so two products
        // with the same id can both be stored.
        product2.setPk(i);
        items.add(product2);
    }

    @Override
    public void removeTagByName(String name) {
        for (Product product : (List<Product>) items) {
            if (product.getProductId().equals(name)) {
                checkWritable();
                // Removes only the first product with that id and returns at once; checkWritable
                // runs only on a match, so an unknown name never throws.
                items.remove(product);
                return;
            }
        }
    }

    @Override
    public boolean hasTag(String name) {
        for (Product product : (List<Product>) items) {
            if (product.getProductId().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List getAllTags() {
        List list = new ArrayList();
        for (Product product : (List<Product>) items) {
            list.add(product.copy());
        }
        return list;
    }
}
