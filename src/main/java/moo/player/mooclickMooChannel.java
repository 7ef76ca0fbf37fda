package moo.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A channel the local player has signed on to. It keeps the users seen in it and the master user,
 * and every send goes through the player thread tagged with this channel's Id.
 */
public class mooclickMooChannel {
	private String channelName; // The name of the channel.
	private int Id; // The ID of the channel.

	private mooclickMooUser masterUser;

	private boolean isValid = true;
	private List userList = Collections.synchronizedList(new ArrayList(8));
	private mooclickMooPlayerThread protocol;

	private Object pntObject = null;

	public mooclickMooChannel(String name, int Id,
			mooclickMooPlayerThread protocol) {
		// SignOn passes 0 here; the real Id arrives later through SetId.
		this.Id = Id;
		channelName = name;
		this.protocol = protocol;
	}

	/**
	 * Returns the channel name.
	 * 
	 * @return Returns the channel name.
	 */
	public String GetName() {
		return channelName;
	}

	/**
	 * Returns the channel ID. Note that the ID may change by the time you read
	 * it, because the channel has not been confirmed to the client from the
	 * server.
	 * 
	 * @return Returns the channel ID.
	 */
	public int GetId() {
		return Id;
	}

	public void SetId(int id) {
		Id = id;
	}

	/**
	 * Gets the number of people at this channel.
	 * 
	 * @return Returns the number of people at this channel.
	 */
	public int GetUserCount() {
		return userList.size();
	}

	/**
	 * Gets the user class at an index.
	 * 
	 * @param i
	 *            Index into array of users to retrieve the user from.
	 * @return The user at index i.
	 */
	public mooclickMooUser GetUser(int i) {
		return (mooclickMooUser) userList.get(i);
	}

	// ********************************************************************************
	/**
	 * Gets the player class.
	 * 
	 * @return The player this channel belongs to.
	 */
	public mooclickMooPlayer getPlayer() {
		return protocol.getPlayer();
	}

	// ********************************************************************************
	/**
	 * Sign off of this channel. The channel will no longer be valid and you'll
	 * get a OnSignedOff. Don't use the class after calling this.
	 */
	public void SignOff() {
		// This only sends the request; isValid stays true and the channel stays listed until
		// UserSignedOff runs.
		if (isValid) {
			protocol.SignUserOff(Id);
		}
	}

	// ********************************************************************************
	/**
	 * Checks if this channel is valid.
	 * 
	 * @return Is the channel valid?
	 */
	public boolean IsValid() {
		return isValid;
	}

	// ********************************************************************************
	/**
	 * Sends text to everyone in this channel.
	 * 
	 * @param text
	 *            The text to send.
	 * @param subchannel
	 *            Subchannel for textual difference.
	 */
	public void SendText(String text, int subchannel) {
		if (isValid) {
			protocol.SendTextFromUser(Id, text, subchannel);
		}
	}

	// ********************************************************************************
	/**
	 * Sends text to everyone in this channel, same as SendText.
	 * 
	 * @param text
	 *            The text to send.
	 * @param subchannel
	 *            Subchannel for textual difference.
	 */
	public void BlastText(String text, int subchannel) {
		// Behaves exactly like SendText, including the isValid check.
		if (isValid) {
			protocol.SendTextFromUser(Id, text, subchannel);
		}
	}

	// ********************************************************************************
	/**
	 * Sets a private pointer so you can store some extra data with the channel
	 * class.
	 * 
	 * @param pntObject
	 *            Any value you can think of.
	 */
	public void SetPrivateData(Object pntObject) {
		this.pntObject = pntObject;
	}

	// ********************************************************************************
	/**
	 * Gets a private pointer so you can retrieve the extra data you stored in
	 * the channel class. Make sure you only get what you put in.
	 * 
	 * @return The stored private data.
	 */
	public Object GetPrivateData() {
		return pntObject;
	}

	// ********************************************************************************
	/**
	 * Checks if you're master of this channel.
	 * 
	 * @return Are you the master of this channel.
	 */
	public boolean isMaster() {
		if (masterUser == null)
			return false;
		// Compares against the local player's Id, which is -1 until the server's value is set, so
		// the result can change once that Id arrives.
		if (masterUser.GetId() == protocol.getPlayer().GetId())
			return true;
		return false;
	}

	// ********************************************************************************
	/**
	 * Sets the master user (oper) of the channel. It is used internally, and
	 * you shouldn't mess with it. Don't give or steal oper by calling this.
	 * Well, since you can't be stopped by anything, you can.
	 * 
	 * @param masterUser
	 *            The new master user.
	 */
	public void setMasterUser(mooclickMooUser masterUser) {
		this.masterUser = masterUser;
	}

	// ********************************************************************************
	/**
	 * Gets the master user (oper) of the channel.
	 * 
	 * @return The master user, or null if none is set.
	 */
	public mooclickMooUser GetMasterUser() {
		return masterUser;
	}

	// @@@@@@@@@@@@@@@ -=Protected Functions=- @@@@@@@@@@@@@@@
	protected void SendUserText(String Text, int Subchannel, int RecipientID) {
		// Call user text rebroadcast
		protocol.SendTextFromUser(Id, Text, Subchannel, RecipientID);
	}

	protected void SetValid(boolean Valid) {
		isValid = Valid;
	}

	/**
	 * Duplicates are not checked, so adding the same user twice lists it twice.
	 */
	protected void AddUser(mooclickMooUser toAdd) {
		userList.add(toAdd);
	}

	/**
	 * Removes only the first entry equal to toRem; nothing happens if it is absent.
	 */
	protected void RemoveUser(mooclickMooUser toRem) {
		// Call user removal
		userList.remove(toRem);
	}

	/**
	 * Matches on Id and returns the first hit, or null when no user has it.
	 */
	public mooclickMooUser FindUser(int uID) {
		int nUsrCnt = userList.size();
		mooclickMooUser thisUser;

		for (int i = 0; i < nUsrCnt; i++) {
			thisUser = (mooclickMooUser) userList.get(i);
			if (thisUser.GetId() == uID) {
				return thisUser;
			}
		}
		return (null);
	}

	/**
	 * Matches on reference identity, not Id, and returns the list index or -1.
	 */
	public int FindUser(mooclickMooUser usr) {
		// Call user id find
		int size = userList.size();
		for (int i = 0; i < size; i++) {
			if (usr == userList.get(i)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Users are invalidated before the list is cleared, because after clear() nothing here still
	 * refers to them. The channel is marked invalid before RemoveChannel, so OnSignedOff already
	 * sees IsValid() false.
	 */
	protected void UserSignedOff() {
		// Set the class invalid
		Object[] users = userList.toArray();
		for (int i = 0; i < users.length; i++) {
			((mooclickMooUser) users[i]).SetValid(false);
		}
		userList.clear();
		SetValid(false);
		protocol.getPlayer().RemoveChannel(this);
	}
}
