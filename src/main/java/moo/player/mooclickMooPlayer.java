package moo.player;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import moo.mooclickMooStats;

import obviRel.CRunmooclick;
import obviRel.mooclickCnds;

/**
 * One connection to a server. Players form a singly linked list through nextPlayer, starting at
 * thisObject.moo.headPlayer.
 */
public class mooclickMooPlayer {
	private String serverMOTD;
	private String serverIP;
	private int serverPort;
	private String playerName;
	private int playerID;
	private String playerIP;
	private short version;

	private boolean isValid;
	private boolean isConnected;
	private List channelList;
	private Socket mooSocket;
	private mooclickMooPlayerThread listen;

	private Object pntObject;

	private CRunmooclick thisObject;
	private mooclickMooPlayer nextPlayer;
	private mooclickMooStats stats;

	// ********************************************************************************
	/**
	 * Creates a disconnected player bound to the given extension object.
	 */
	public mooclickMooPlayer(CRunmooclick pObject) // Constructor
	{
		nextPlayer = null;
		version = 0;
		serverMOTD = "";
		serverIP = "";
		// -1 for the port and player Id marks "not yet known" until Connect and SetId fill them
		// in.
		serverPort = -1;
		playerName = "";
		playerID = -1;
		// Loopback until Connect replaces it with the socket's local address.
		playerIP = "127.0.0.1";
		isValid = false;
		isConnected = false;
		channelList = new ArrayList(1);
		mooSocket = null;
		listen = null;
		pntObject = null;
		stats = new mooclickMooStats();
		thisObject = pObject;
	}

	// ********************************************************************************
	/**
	 * Connects a new player to a server.
	 * 
	 * @param servIP
	 *            The Server's IP.
	 * @param servPort
	 *            The Server's port.
	 * @param playerName
	 *            Your player name.
	 */
	public void Connect(String servIP, int servPort, String playerName) {
		// Runs only on an invalid player. Any failure, such as an unresolvable host or a refused
		// connection, is swallowed, leaving the player invalid with no event raised.
		if (!isValid) {
			try {
				mooSocket = new Socket(servIP, servPort);
				serverIP = servIP;
				serverPort = servPort;
				this.playerName = playerName;
				playerIP = mooSocket.getLocalAddress().getHostAddress();
				// isConnected is not set here, so SignOn, SendText and SetName do nothing until
				// SetConnected(true) is called.
				SetValid(true);
				// New players are appended at the tail, so list order is connection order.
				if (thisObject.moo.headPlayer == null) {
					thisObject.moo.headPlayer = this;
				} else {
					mooclickMooPlayer thisPlayer = thisObject.moo.headPlayer;
					mooclickMooPlayer oldPlayer = null;
					while (thisPlayer != null && thisPlayer != this) {
						oldPlayer = thisPlayer;
						thisPlayer = thisPlayer.nextPlayer;
					}
					// Add this player, unless it is still linked in from before
					if (thisPlayer == null)
						oldPlayer.nextPlayer = this;
				}
				// The listener starts last, so the player is already valid and linked in when the
				// thread begins.
				listen = new mooclickMooPlayerThread(mooSocket, this);
				listen.start();
			} catch (Exception er) {
			}
		}
	}

	public mooclickMooPlayer getNextPlayer() {
		return nextPlayer;
	}

	// ********************************************************************************
	/**
	 * Gets the server's MOTD.
	 * 
	 * @return The server's MOTD.
	 */
	public String GetMOTD() {
		return serverMOTD;
	}

	// ********************************************************************************
	/**
	 * Gets the server's IP.
	 * 
	 * @return The server's IP.
	 */
	public String GetServerIP() {
		return serverIP;
	}

	// ********************************************************************************
	/**
	 * Gets the server's port.
	 * 
	 * @return The server's port.
	 */
	public int GetPort() {
		return serverPort;
	}

	// ********************************************************************************
	/**
	 * Gets the player name. Note that this depends on the confirmation from the
	 * server, so it may change.
	 * 
	 * @return The player name.
	 */
	public String GetName() {
		return playerName;
	}

	// ********************************************************************************
	/**
	 * Gets the local address of the player's connection.
	 * 
	 * @return The player network address.
	 */
	public String GetIP() {
		return playerIP;
	}

	// ********************************************************************************
	/**
	 * Gets the player's ID. Note that this depends on the confirmation from the
	 * server, so it may change.
	 * 
	 * @return The player's ID.
	 */
	public int GetId() {
		return playerID;
	}

	// ********************************************************************************
	/**
	 * Gets the number of channels to which you're signed on.
	 * 
	 * @return The number of channels signed on.
	 */
	public int GetChannelCount() {
		return channelList.size();
	}

	// ********************************************************************************
	/**
	 * Gets a channel class at an index.
	 * 
	 * @param i
	 *            Index into the array of channels signed on to.
	 * @return The channel at index i.
	 */
	public mooclickMooChannel GetChannel(int i) {
		return (mooclickMooChannel) channelList.get(i);
	}

	// ********************************************************************************
	/**
	 * Sign on to a channel. The channel class returned may not be a 100% valid,
	 * so it is possible to get the GetId() wrong until it is confirmed by the
	 * server.
	 * 
	 * @param szChannelName
	 *            What channel to sign on to.
	 * @return The channel class of the channel to which you signed on, or null
	 *         if not connected.
	 */
	public mooclickMooChannel SignOn(String szChannelName) {
		mooclickMooChannel newChan = null;
		// The channel is created with Id 0 and listed right away, before the server confirms it.
		// Several pending channels can therefore share Id 0.
		if (isConnected) {
			// Tell the server to sign on to the channel
			newChan = new mooclickMooChannel(szChannelName, 0, listen);
			AddChannel(newChan);
			listen.SendSignOnRequest(szChannelName);
		}

		return newChan;
	}

	// ********************************************************************************
	/**
	 * Send text to everyone on every channel you're on.
	 * 
	 * @param szText
	 *            Text to send.
	 * @param nSubChannel
	 *            Subchannel for textual difference.
	 */
	public void SendText(String szText, int nSubChannel) {
		if (isConnected) {
			// Call the text sending
			listen.SendTextToServer(szText, nSubChannel);
		}
	}

	// ********************************************************************************
	/**
	 * Sends text the same way as SendText.
	 * 
	 * @param szText
	 *            Text to send.
	 * @param nSubChannel
	 *            Subchannel for textual difference.
	 */
	public void BlastText(String szText, int nSubChannel) {
		SendText(szText, nSubChannel);
	}

	// ********************************************************************************
	/**
	 * Disconnect from the server. Don't use the class after this call.
	 */
	public void Disconnect() {
		// Inform that the player has disconnected
		OnDisconnected(this);

		// and if the player is valid
		if (isValid) {
			// Free up all channels from the list
			for (int i = channelList.size() - 1; i >= 0; --i) {
				mooclickMooChannel thisChannel = (mooclickMooChannel) channelList
						.get(i);
				if (thisChannel.IsValid()) {
					thisChannel.UserSignedOff();
				}
			}

			// Set the player invalid
			SetValid(false);
			SetConnected(false);

			try {
				mooSocket.close();
			} // Close the socket
			catch (Exception er) {
			}

			// Unlinks this player from the list. The return stops the walk once it is found, and
			// prevPlayer stays null only while the head is being checked.
			mooclickMooPlayer thisPlayer = thisObject.moo.headPlayer;
			mooclickMooPlayer prevPlayer = null;
			while (thisPlayer != null) {
				if (thisPlayer == this) {
					if (prevPlayer == null) {
						thisObject.moo.headPlayer = thisPlayer.getNextPlayer();
					} else {
						prevPlayer.nextPlayer = thisPlayer.getNextPlayer();
					}
					return;
				} else {
					prevPlayer = thisPlayer;
				}
				thisPlayer = thisPlayer.getNextPlayer();
			}
		}
	}

	// ********************************************************************************
	/**
	 * Set your player name.
	 * 
	 * @param szPlayerName
	 *            The new player name.
	 */
	public void SetName(String szPlayerName) {
		if (isConnected) {
			// Tell the client to tell the server to change your name
			playerName = szPlayerName;
			listen.SendNameChangeRequest(szPlayerName);
		}
	}

	// ********************************************************************************
	/**
	 * Sets a private pointer so you can store some extra data with the player
	 * class.
	 * 
	 * @param pntObject
	 *            Any value you can think of.
	 */
	public void SetPrivateData(Object pntObject)
    {
        this.pntObject = pntObject;
    }

	// ********************************************************************************
	/**
	 * Gets a private pointer so you can retrieve the extra data you stored in
	 * the player class. Make sure you only get what you put in.
	 * 
	 * @return The stored private data.
	 */
	public Object GetPrivateData() {
		return pntObject;
	}

	// @@@@@@@@@@@@@@@ -=PROTECTED Functions=- @@@@@@@@@@@@@@@
	protected void SetId(int n) {
		playerID = n;
	}

	protected void SetMOTD(String motd) {
		serverMOTD = motd;
	}

	protected void SetValid(boolean valid) {
		isValid = valid;
	}

	// ********************************************************************************
	/**
	 * Gets whether the class is Valid or not. The only case when it will be not
	 * valid, is when disconnected/in disconnection.
	 * 
	 * @return Whether the class is valid or not.
	 */
	public boolean isValid() {
		return isValid;
	}

	protected void SetConnected(boolean connected) {
		isConnected = connected;
	}

	// ********************************************************************************
	/**
	 * Checks if the player is connected to the server.
	 * 
	 * @return Is the player connected to the server?
	 */
	public boolean isConnected() {
		return isConnected;
	}

	protected mooclickMooChannel AddChannel(mooclickMooChannel toAdd) {
		channelList.add(toAdd);
		return toAdd;
	}

	// !!! the variable assigned needs to be set to null after calling this!!
	public mooclickMooChannel RemoveChannel(mooclickMooChannel toRem) {
		if (channelList.remove(toRem)) {
			// Inform that the user has successfully signed off
			OnSignedOff(this, toRem);
		}
		return toRem;
	}

	/**
	 * Returns the first channel with that Id. Unconfirmed channels all have Id 0, so a lookup for
	 * 0 finds the oldest pending one.
	 */
	public int FindChannel(int cID) {
		for (int i = 0; i < channelList.size(); i++) {
			if (((mooclickMooChannel) (channelList.get(i))).GetId() == cID) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Matches on reference identity and returns the index or -1.
	 */
	public int FindChannel(mooclickMooChannel chn) {
		for (int i = 0; i < channelList.size(); i++) {
			if (chn == channelList.get(i)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Like Disconnect, but it signs off every channel whatever its validity and leaves the player
	 * linked in the list.
	 */
	protected void DisconnectPlayer() {
		// Disconnect
		int nChnCnt;
		// Inform that the player has disconnected
		OnDisconnected(this);

		// and if the player is valid
		if (isValid) // Get the player channel array's size
		{
			nChnCnt = channelList.size();

			// Free up all channels from the list; each sign-off removes the
			// channel from the list, so walk it from the end
			for (int i = nChnCnt - 1; i >= 0; i--) {
				mooclickMooChannel thisChannel = (mooclickMooChannel) channelList
						.get(i);
				thisChannel.UserSignedOff();
			}

			// Set the player invalid
			SetValid(false);
			SetConnected(false);

			// Close the socket
			try {
				mooSocket.close();
			} catch (Exception er) {
			}
		}
	}

	// '''''''''''''''''''''''''''''''''''''''''''''''''''''''''
	// &&&&&&&&&&&&&-Server-Player Events-&&&&&&&&&&&&&&&&
	// '''''''''''''''''''''''''''''''''''''''''''''''''''''''''
	public void OnConnected(mooclickMooPlayer selectedPlayer) {
		// Each event handler fills its fields first and calls threadSafeEvent last, so the values
		// are in place when the event is raised. selected* fields change only when bSelect is set.
		if (thisObject.bSelect)
			thisObject.selectedPlayer = selectedPlayer;
		thisObject.nP_OnConnect_GetPlayerIndex = thisObject.moo
				.getPlayerIndex(selectedPlayer);
		thisObject.threadSafeEvent(mooclickCnds.CND_P_ONCONNECT, false);
	}

	public void OnDisconnected(mooclickMooPlayer selectedPlayer) {
		if (thisObject.bSelect)
			thisObject.selectedPlayer = selectedPlayer;
		thisObject.nP_OnDisconnect_GetPlayerIndex = thisObject.moo
				.getPlayerIndex(selectedPlayer);
		thisObject.threadSafeEvent(mooclickCnds.CND_P_ONDISCONNECT, false);
	}

	public void OnSignedOn(mooclickMooPlayer selectedPlayer,
			mooclickMooChannel selectedChannel) {
		if (thisObject.bSelect) {
			thisObject.selectedPlayer = selectedPlayer;
			thisObject.selectedChannel = selectedChannel;
		}
		thisObject.nPC_OnSignOn_GetPlayerIndex = thisObject.moo
				.getPlayerIndex(selectedPlayer);
		thisObject.nPC_OnSignOn_GetChannelIndex = thisObject.moo
				.getChannelIndex(selectedChannel);
		thisObject.threadSafeEvent(mooclickCnds.CND_PC_ONSIGNON, false);
	}

	public void OnSignedOff(mooclickMooPlayer selectedPlayer,
			mooclickMooChannel selectedChannel) {
		if (thisObject.bSelect) {
			thisObject.selectedPlayer = selectedPlayer;
			thisObject.selectedChannel = selectedChannel;
		}
		thisObject.nPC_OnSignOff_GetPlayerIndex = thisObject.moo
				.getPlayerIndex(selectedPlayer);
		thisObject.nPC_OnSignOff_GetChannelIndex = thisObject.moo
				.getChannelIndex(selectedChannel);
		thisObject.threadSafeEvent(mooclickCnds.CND_PC_ONSIGNOFF, false);
	}

	public void OnMsgFromServer(mooclickMooPlayer selectedPlayer,
			String szP_OnServerMsg_GetText, int nP_OnServerMsg_GetSubchannel) {
		if (thisObject.bSelect) {
			thisObject.selectedPlayer = selectedPlayer;
		}
		thisObject.nP_OnServerMsg_GetPlayerIndex = thisObject.moo
				.getPlayerIndex(selectedPlayer);
		// The length is stored next to the text. A null text throws here, before the event is
		// raised.
		thisObject.nP_OnServerMsg_GetText = szP_OnServerMsg_GetText.length();
		thisObject.szP_OnServerMsg_GetText = szP_OnServerMsg_GetText;
		// Narrowed to short, so values outside -32768..32767 wrap; for example, 40000 becomes
		// -25536.
		thisObject.nP_OnServerMsg_GetSubchannel = (short) nP_OnServerMsg_GetSubchannel;
		thisObject.threadSafeEvent(mooclickCnds.CND_P_ONSERVERMSG, false);
	}

	// Send User Events
	public void OnMessage(mooclickMooPlayer selectedPlayer,
			mooclickMooUser selectedUser, String szP_OnMessage_GetText,
			int nP_OnMessage_GetSubchannel) {
		if (thisObject.bSelect) {
			thisObject.selectedPlayer = selectedPlayer;
			// The channel comes from the user, so a user without a channel leaves selectedChannel
			// null.
			thisObject.selectedChannel = selectedUser.GetChannel();
			thisObject.selectedUser = selectedUser;
		}
		thisObject.nP_OnMessage_GetPlayerIndex = thisObject.moo
				.getPlayerIndex(selectedPlayer);
		thisObject.nP_OnMessage_GetChannelIndex = thisObject.moo
				.getChannelIndex(selectedUser.GetChannel());
		thisObject.nP_OnMessage_GetUserIndex = thisObject.moo
				.getUserIndex(selectedUser);
		thisObject.nP_OnMessage_GetText = szP_OnMessage_GetText.length();
		thisObject.szP_OnMessage_GetText = szP_OnMessage_GetText;
		thisObject.nP_OnMessage_GetSubchannel = (short) nP_OnMessage_GetSubchannel;
		thisObject.threadSafeEvent(mooclickCnds.CND_P_ONMESSAGE, false);
	}

	// *****************************************************
	// User data change events
	public void OnNameChanged(mooclickMooChannel selectedChannel,
			mooclickMooUser selectedUser, String szPCU_OnNameChanged_GetOldName) {
		if (thisObject.bSelect) {
			thisObject.selectedPlayer = selectedChannel.getPlayer();
			thisObject.selectedChannel = selectedChannel;
			thisObject.selectedUser = selectedUser;
		}
		thisObject.nPCU_OnNameChanged_GetPlayerIndex = thisObject.moo
				.getPlayerIndex(selectedChannel.getPlayer());
		thisObject.nPCU_OnNameChanged_GetChannelIndex = thisObject.moo
				.getChannelIndex(selectedChannel);
		thisObject.nPCU_OnNameChanged_GetUserIndex = thisObject.moo
				.getUserIndex(selectedUser);
		thisObject.szPCU_OnNameChanged_GetOldName = szPCU_OnNameChanged_GetOldName;
		thisObject.threadSafeEvent(mooclickCnds.CND_PCU_ONNAMECHANGED, false);
	}

	// *****************************************************
	// Channel events
	public void OnUserIsOn(mooclickMooChannel selectedChannel,
			mooclickMooUser selectedUser) {
		if (thisObject.bSelect) {
			thisObject.selectedPlayer = selectedChannel.getPlayer();
			thisObject.selectedChannel = selectedChannel;
			thisObject.selectedUser = selectedUser;
		}
		thisObject.nPCU_OnUserIsHere_GetPlayerIndex = thisObject.moo
				.getPlayerIndex(selectedChannel.getPlayer());
		thisObject.nPCU_OnUserIsHere_GetChannelIndex = thisObject.moo
				.getChannelIndex(selectedChannel);
		thisObject.nPCU_OnUserIsHere_GetUserIndex = thisObject.moo
				.getUserIndex(selectedUser);
		thisObject.threadSafeEvent(mooclickCnds.CND_PCU_ONUSERISHERE, false);
	}

	public void OnUserJoin(mooclickMooChannel selectedChannel,
			mooclickMooUser selectedUser) {
		if (thisObject.bSelect) {
			thisObject.selectedPlayer = selectedChannel.getPlayer();
			thisObject.selectedChannel = selectedChannel;
			thisObject.selectedUser = selectedUser;
		}
		thisObject.nPCU_OnUserJoined_GetPlayerIndex = thisObject.moo
				.getPlayerIndex(selectedChannel.getPlayer());
		thisObject.nPCU_OnUserJoined_GetChannelIndex = thisObject.moo
				.getChannelIndex(selectedChannel);
		thisObject.nPCU_OnUserJoined_GetUserIndex = thisObject.moo
				.getUserIndex(selectedUser);
		thisObject.threadSafeEvent(mooclickCnds.CND_PCU_ONUSERJOINED, false);
	}

	public void OnUserLeft(mooclickMooChannel selectedChannel,
			mooclickMooUser selectedUser) {
		if (thisObject.bSelect) {
			thisObject.selectedPlayer = selectedChannel.getPlayer();
			thisObject.selectedChannel = selectedChannel;
			thisObject.selectedUser = selectedUser;
		}
		thisObject.nPCU_OnUserLeft_GetPlayerIndex = thisObject.moo
				.getPlayerIndex(selectedChannel.getPlayer());
		thisObject.nPCU_OnUserLeft_GetChannelIndex = thisObject.moo
				.getChannelIndex(selectedChannel);
		thisObject.nPCU_OnUserLeft_GetUserIndex = thisObject.moo
				.getUserIndex(selectedUser);
		thisObject.threadSafeEvent(mooclickCnds.CND_PCU_ONUSERLEFT, false);
	}

	// ********************************************************************************

	public void readPacket(int nBytes) {
		// Counted both in this player's own stats and in the shared totals on thisObject.moo.
		stats.recordInPacket(nBytes);
		thisObject.moo.readPacket(nBytes);
	}

	public void writePacket(int nBytes) {
		stats.recordOutPacket(nBytes);
		thisObject.moo.writePacket(nBytes);
	}

	public mooclickMooStats getStats() {
		return stats;
	}

	public short getVersion() {
		return version;
	}

	public void setVersion(short version) {
		this.version = version;
	}
}
