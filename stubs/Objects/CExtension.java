package Objects;

import Expressions.CValue;

import java.util.function.IntConsumer;

/**
 * Stands in for the engine's runtime: the header of an extension object. Raising an event tells
 * the host which condition of this object came; the host sets the parameter of the expression it
 * evaluates.
 */
public class CExtension
{
	private IntConsumer host;
	private CValue expParam = new CValue(0);

	public CExtension(IntConsumer host)
	{
		this.host = host;
	}

	public void generateEvent(int code, int param)
	{
		host.accept(code);
	}

	public void pushEvent(int code, int param)
	{
		host.accept(code);
	}

	public int getEventParam()
	{
		return 0;
	}

	public CValue getExpParam()
	{
		return expParam;
	}

	public void setExpParam(CValue expParam)
	{
		this.expParam = expParam;
	}
}
