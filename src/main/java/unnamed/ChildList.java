/*
 * An int-keyed store that passes each call to an AnimSet, plus a static Glyph lookup with a
 * fallback image.
 */
package unnamed;

/**
 * Thin int-keyed wrapper around AnimSet.
 */
public class ChildList {

	/**
	 * Both constructors replace this initial AnimSet.
	 */
	public AnimSet store = new AnimSet();
	
	public ChildList(){
		this.store = new AnimSet();
	}
	
	public ChildList(int capacity){
		this.store = new AnimSet(capacity);
	}
	
	public final void put(int key, Object obj){
		this.store.put(key,obj);
	}
	
	public final Object get(int key){
		return this.store.get(key);
	}
	
	public final Object fetch(int key){
		return this.store.fetch(key);
	}
	
	public final void remove(int key){
		this.store.remove(key);
	}

	/** The index-th stored value, in the store's order (see AnimSet.valueAt). */
	public final Object valueAt(int index){
		return this.store.valueAt(index);
	}

	/**
	 * The hundreds of id pick a block of 10000 and the last two digits give the second argument:
	 * id 305 gives 5031616 and 5. If no image loads, the lookup falls back to Glyph 5920000.
	 */
	public static Glyph lookupBy(int id) {
		Glyph cf;
		// 图像不存在时使用默认资源
		if ((cf = new Glyph(5000000 + (id / 100 * 10000) + 1616, id % 100)).image == null) {
			cf = new Glyph(5920000);
		}
		return cf;
	}

}
