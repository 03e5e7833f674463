/*
 * Pairs a tracking item with a mutable count that starts at zero.
 */
package app.cycle;

public class ItemCount {

	private TrackingItem item;
	private Integer count;
	
	public ItemCount(TrackingItem t) {
		this.item = t;
		count = Integer.valueOf(0);
	}
	
	public TrackingItem getItem() {
		return this.item;
	}
	
	public Integer getCount() {
		return this.count;
	}
	
	public void setCount(Integer i) {
		this.count = i;
	}
	
}
