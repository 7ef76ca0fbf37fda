package Expressions;

/**
 * Stands in for the engine's runtime: the value of an expression, a whole number, a double or a
 * text. toString gives the value as the host shows it.
 */
public class CValue
{
	private Object value;

	public CValue(int value)
	{
		this.value = value;
	}

	public CValue(double value)
	{
		this.value = value;
	}

	public CValue(String value)
	{
		this.value = value;
	}

	public int getInt()
	{
		return ((Number) value).intValue();
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
