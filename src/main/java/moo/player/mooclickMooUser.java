package moo.player;

/**
 * The mooclickMooUser class represents a user on a MooServer.
 * Users do not really do anything, the player does with users
 * what it wants to.
 */
public class mooclickMooUser {

    private String name;
    private String IP;
    private int Id;
    private boolean isValid = true;
    private mooclickMooChannel channel = null;
    /**
     * Held for callers only; this class never reads it.
     */
    private Object pntObject = null;
    
    /**
	 * Public constructor for a new mooclickMooUser
	 */
    public mooclickMooUser( String str, String ip, int id, mooclickMooChannel mc ) {
		name = str;
		IP = ip;
		Id = id;
		channel = mc;
    }

    /*
     * @return the user's name.
     */
    public String GetName() {
		return name;
    }

    /*
     * @return the user's IP address.
     */
    public String GetIP() {
		return IP;
    }
    
    /*
     * @return the user's ID.
     */
    public int GetId() {
		return Id;
    }

    /*
     * Returns whether or not the user is valid.
     */
    public boolean IsValid() {
		return isValid;
    }
    
    /*
     * @return the channel this user is part of.
     */
    public mooclickMooChannel GetChannel() {
		return channel;
    }
    
    /*
     * Sends a message to a user.
     */
    public void SendText( String message, int MsgType ) {
		// Once SetValid(false) is called, as the listen thread does when a user leaves, sending
		// becomes a no-op. The channel is the one given at construction.
		if ( isValid ) {
	    	channel.SendUserText( message, MsgType, GetId() );
		}
    }

    /**
	 * Sends a message to the user; same as SendText.
     */
    public void BlastText( String message, int MsgType ) {
		SendText( message, MsgType );
    }

    /*
     * Sets the private data this user can have.
     */
    public void SetPrivateData( Object obj ) {
		pntObject = obj;
    }

    /**
	 * @return the private data that has been stored.
     */
    public Object GetPrivateData() {
		return pntObject;
    }
    
    /**
	 * Used internally to say that the user is either valid, or not.
     */
    protected void SetValid( boolean validity ) {
		isValid = validity;
    }

    /**
	 * used internally to update the user's name.
     */
    protected void SetName( String n ) {
		// The listen thread calls this on a rename, once for each channel's copy of the user.
		name = n;
    }
    
}
