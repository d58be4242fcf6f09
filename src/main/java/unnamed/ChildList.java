package unnamed;

/**
 * Thin int-keyed wrapper around CooldownMap.
 */
public class ChildList {

	public CooldownMap store = new CooldownMap();
	
	public ChildList(){
		this.store = new CooldownMap();
	}
	
	public ChildList(int capacity){
		this.store = new CooldownMap(capacity);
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

	/**
	 * For example, id 1234 gives Glyph(5121616, 34). If the image is null, the fallback resource
	 * is used.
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
