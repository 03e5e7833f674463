/*
 * Stores Product objects as tags that can be listed, added, checked or removed by name.
 */
package app.data;

import app.cycle.Product;

import java.util.List;

public interface TagStore {
    void removeTagByName(String tagName);
    boolean hasTag(String tagName);
    List getAllTags();
    void insertTag(Product tag);
}
