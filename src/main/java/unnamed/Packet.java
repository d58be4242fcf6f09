/*
 * Declares callbacks for widget events, name and port checks, loading data from a stream or byte
 * array, and closing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public interface Packet
{
	public abstract void onEvent(int i, Widget widget);

  public abstract boolean checkEntry(String name, int port);

  public abstract void setNames(String[] names);

  public abstract void readFrom(DataInputStream in) throws IOException;

  public abstract void setData(byte[] data);

  public abstract void close();
}
