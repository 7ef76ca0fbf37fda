package Actions;

import RunLoop.CRun;

/**
 * Stands in for the engine's runtime: an action as the event sheet gives it, with its parameters.
 * A parameter that was not given reads as empty text or 0.
 */
public class CActExtension
{
	private String[] params;

	public CActExtension(String... params)
	{
		this.params = params;
	}

	public String getParamExpString(CRun rhPtr, int num)
	{
		return num < params.length ? params[num] : "";
	}

	public int getParamExpression(CRun rhPtr, int num)
	{
		return num < params.length ? Integer.parseInt(params[num]) : 0;
	}
}
