package Services;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stands in for the engine's runtime: a reader of an object's edit data, ints little-endian.
 */
public class CBinaryFile
{
	private ByteBuffer data;

	public CBinaryFile(byte[] bytes)
	{
		data = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	public void skipBytes(int n)
	{
		data.position(data.position() + n);
	}

	public int readInt()
	{
		return data.getInt();
	}
}
