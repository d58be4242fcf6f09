/*
 * Single callback taking a string key and an int value.
 */
package unnamed;

public interface HttpCallback {
	
	void onItemChanged(String key, int value);
	
}
