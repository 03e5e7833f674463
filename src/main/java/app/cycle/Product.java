/*
 * Holds a product's primary key and product id, with matching key names in KEYS; copy gives a
 * shallow clone through Object.clone and returns null if cloning fails.
 */
package app.cycle;

public class Product implements Cloneable {
  public final static String[] KEYS = {"pk", "productid"};
  private long pk;
  private String productId;

  public Product() {
  }


  public Product copy() {
    try {
      return (Product) this.clone();
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  public String getProductId() {
    return productId;
  }

  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  public void setPk(long pk) {
    this.pk = pk;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }
}
