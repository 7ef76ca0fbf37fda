package obviRel;

/**
 * A queued event waiting to be raised on the main thread.
 */
public class mooclickEvent 
{
	public int conditionCode;
	public boolean called;
	// Push or generate event?
	public boolean pushEvent;
	
	public mooclickEvent(int conditionCode, boolean pushEvent)
	{
		// Init condition code, called state and push event
		this.conditionCode = conditionCode;
		// Set to true by handleRunObject once raised.
		called = false;
		this.pushEvent = pushEvent;
	}
}
