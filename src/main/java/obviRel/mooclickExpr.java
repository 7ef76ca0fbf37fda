/*
 * Answers expression queries for an extension object by turning an integer expression code into a
 * CValue. The get method sends each code to a helper that reads from the shared CRunmooclick
 * instance: its moo root, its currently selected player, channel, user, server, connection or
 * session, fields filled in by earlier events, or a statistics object. Each helper first checks
 * that the object it needs exists and is valid. On failure it reports a numbered error through
 * OnError and returns 0 or an empty string instead of data. Selections are stored on the
 * CRunmooclick outside this class, so a selection-based expression only yields real data after a
 * valid object has been stored there.
 */
package obviRel;

import Expressions.CValue;

import moo.mooclickMooStats;
import moo.player.mooclickMooChannel;
import moo.player.mooclickMooPlayer;
import moo.player.mooclickMooUser;
import moo.server.mooclickMooConnection;
import moo.server.mooclickMooSession;

/**
 * Keeps no state of its own besides the runtime reference, so every answer depends on what that
 * runtime object holds when get is called.
 */
public class mooclickExpr
{

	/**
	 * Expression codes that get switches on; they run without gaps from 0x000 to 0x046.
	 * Renumbering one changes which expression a caller's code selects, so the values must stay in
	 * step with whatever issues these codes.
	 */
	static final int EXP__COUNTPLAYERS				= 0x000;
	static final int EXP_P_GETID					= 0x001;
	static final int EXP_P_GETNAME  				= 0x002;
	static final int EXP_P_GETCLIENTIP  			= 0x003;
	static final int EXP_P_GETREMOTEIP  			= 0x004;
	static final int EXP_P_GETPORT  				= 0x005;
	static final int EXP_P_GETMOTD  				= 0x006;
	static final int EXP_P_COUNTCHANNELS  			= 0x007;
	static final int EXP_PC_GETID  					= 0x008;
	static final int EXP_PC_GETNAME					= 0x009;
	static final int EXP_PC_GETMASTERID  			= 0x00A;
	static final int EXP_PC_COUNTUSERS  			= 0x00B;
	static final int EXP_PCU_GETID					= 0x00C;
	static final int EXP_PCU_GETNAME				= 0x00D;
	static final int EXP_PCU_GETCLIENTIP		    = 0x00E;
	static final int EXP__COUNTSERVERS		  		= 0x00F;
	static final int EXP_S_GETSERVERIP				= 0x010;
	static final int EXP_S_GETPORT					= 0x011;
	static final int EXP_S_COUNTCONNECTIONS			= 0x012;
	static final int EXP_SC_GETID					= 0x013;
	static final int EXP_SC_GETNAME					= 0x014;
	static final int EXP_SC_GETCLIENTIP				= 0x015;
	static final int EXP_SC_COUNTSESSIONS			= 0x016;
	static final int EXP_S_COUNTSESSIONS			= 0x017;
	static final int EXP_SS_GETID					= 0x018;
	static final int EXP_SS_GETNAME					= 0x019;
	static final int EXP_SS_GETMASTERID				= 0x01A;
	static final int EXP_SS_COUNTCONNECTIONS		= 0x01B;
	static final int EXP_P_ONMESSAGE_GETTEXT		= 0x01C;
	static final int EXP_P_ONMESSAGE_GETSUBCHANNEL	= 0x01D;
	static final int EXP_P_ONSERVERMSG_GETTEXT		= 0x01E;
	static final int EXP_P_ONSERVERMSG_GETSUBCHANNEL = 0x01F;
	static final int EXP_PCU_ONNAMECHANGED_GETOLDNAME = 0x020;
	static final int EXP_SC_ONCLIENTMSG_GETTEXT		= 0x021;
	static final int EXP_SC_ONCLIENTMSG_GETSUBCHANNEL = 0x022;
	static final int EXP_E_ONERROR_GETNUMBER		= 0x023;
	static final int EXP_E_ONERROR_GETMESSAGE		= 0x024;
	static final int EXP__RUNTIME					= 0x025;
	static final int EXP__TOTALPACKETCOUNT			= 0x026;
	static final int EXP__TOTALINPACKETCOUNT		= 0x027;
	static final int EXP__TOTALOUTPACKETCOUNT		= 0x028;
	static final int EXP__TOTALBYTECOUNT			= 0x029;
	static final int EXP__TOTALINBYTECOUNT			= 0x02A;
	static final int EXP__TOTALOUTBYTECOUNT			= 0x02B;
	static final int EXP__AVGPACKETSIZE				= 0x02C;
	static final int EXP__AVGINPACKETSIZE			= 0x02D;
	static final int EXP__AVGOUTPACKETSIZE			= 0x02E;
	static final int EXP__AVGTHROUGHPUT				= 0x02F;
	static final int EXP__AVGINTHROUGHPUT			= 0x030;
	static final int EXP__AVGOUTTHROUGHPUT			= 0x031;
	static final int EXP__MAXPACKETSIZE				= 0x032;
	static final int EXP__MAXINPACKETSIZE			= 0x033;
	static final int EXP__MAXOUTPACKETSIZE			= 0x034;
	static final int EXP__MAXTHROUGHPUT				= 0x035;
	static final int EXP__MAXINTHROUGHPUT			= 0x036;
	static final int EXP__MAXOUTTHROUGHPUT			= 0x037;
	static final int EXP__MINPACKETSIZE				= 0x038;
	static final int EXP__MININPACKETSIZE			= 0x039;
	static final int EXP__MINOUTPACKETSIZE			= 0x03A;
	static final int EXP__MINTHROUGHPUT				= 0x03B;
	static final int EXP__MININTHROUGHPUT			= 0x03C;
	static final int EXP__MINOUTTHROUGHPUT			= 0x03D;
	static final int EXP__CURRENTTHROUGHPUT			= 0x03E;
	static final int EXP__CURRENTINTHROUGHPUT		= 0x03F;
	static final int EXP__CURRENTOUTTHROUGHPUT		= 0x040;
	static final int EXP__LASTTHROUGHPUT			= 0x041;
	static final int EXP__LASTINTHROUGHPUT			= 0x042;
	static final int EXP__LASTOUTTHROUGHPUT			= 0x043;
	static final int EXP__LASTPACKETSIZE			= 0x044;
	static final int EXP__LASTINPACKETSIZE			= 0x045;
	static final int EXP__LASTOUTPACKETSIZE			= 0x046;

	/**
	 * These five codes are the by-id name lookups, and they are the only ones whose case in get
	 * reads an expression parameter. They continue the same sequence at 0x047 to 0x04B.
	 */
	static final int EXP_P_GETNAMEID  				= 0x047;
	static final int EXP_PC_GETNAMEID  				= 0x048;
	static final int EXP_PCU_GETNAMEID  			= 0x049;
	static final int EXP_SC_GETNAMEID				= 0x04A;
	static final int EXP_SS_GETNAMEID				= 0x04B;

	/**
	 * Runtime object that owns all selection, event and statistics state read here. It is assigned
	 * only in the constructor.
	 */
	CRunmooclick thisObject;

	/**
	 * The passed runtime is used for every later call to get, so it should be the instance whose
	 * state the expressions are meant to report.
	 */
	public mooclickExpr(CRunmooclick p_rdPtr)
	{
		thisObject = p_rdPtr;
	}

	/**
	 * Maps an expression code to its value. Most codes go to a private helper that checks its
	 * object first. The event-data codes return runtime fields directly, and the name-ID codes
	 * read one integer argument before the lookup.
	 */
	public CValue get(int parameter)
	{
		// A switch on int constants compiles to a direct jump, so adding a code means adding both
		// a constant and a case here; a constant with no case falls through to the default.
		switch(parameter)
		{
			case EXP__COUNTPLAYERS:
				return e_CountPlayers();
			case EXP_P_GETID:
				return eP_GetId();
			case EXP_P_GETNAME:
				return eP_GetName();
			case EXP_P_GETCLIENTIP:
				return eP_GetClientIp();
			case EXP_P_GETREMOTEIP:
				return eP_GetRemoteIp();
			case EXP_P_GETPORT:
				return eP_GetPort();
			case EXP_P_GETMOTD:
				return eP_GetMotd();
			case EXP_P_COUNTCHANNELS:
				return eP_CountChannels();
			case EXP_PC_GETID:
				return ePC_GetId();
			case EXP_PC_GETNAME:
				return ePC_GetName();
			case EXP_PC_GETMASTERID:
				return ePC_GetMasterId();
			case EXP_PC_COUNTUSERS:
				return ePC_CountUsers();
			case EXP_PCU_GETID:
				return ePCU_GetId();
			case EXP_PCU_GETCLIENTIP:
				return ePCU_GetClientIp();
			case EXP_PCU_GETNAME:
				return ePCU_GetName();
			case EXP__COUNTSERVERS:
				return e_CountServers();
			case EXP_S_GETSERVERIP:
				return eS_GetServerIp();
			case EXP_S_GETPORT:
				return eS_GetPort();
			case EXP_S_COUNTCONNECTIONS:
				return eS_CountConnections();
			case EXP_SC_GETID:
				return eSC_GetId();
			case EXP_SC_GETNAME:
				return eSC_GetName();
			case EXP_SC_GETCLIENTIP:
				return eSC_GetClientIp();
			case EXP_SC_COUNTSESSIONS:
				return eSC_CountSessions();
			case EXP_S_COUNTSESSIONS:
				return eS_CountSessions();
			case EXP_SS_GETID:
				return eSS_GetId();
			case EXP_SS_GETNAME:
				return eSS_GetName();
			case EXP_SS_GETMASTERID:
				return eSS_GetMasterId();
			case EXP_SS_COUNTCONNECTIONS:
				return eSS_CountConnections();
			// Event-data expressions copy the runtime's last stored message text or subchannel
			// without any check. They return whatever the fields hold, including values left over
			// from an earlier event.
			case EXP_P_ONMESSAGE_GETTEXT:
				return new CValue(thisObject.szP_OnMessage_GetText);
			case EXP_P_ONMESSAGE_GETSUBCHANNEL:
				return new CValue(thisObject.nP_OnMessage_GetSubchannel);
			case EXP_P_ONSERVERMSG_GETTEXT:
				return new CValue(thisObject.szP_OnServerMsg_GetText);
			case EXP_P_ONSERVERMSG_GETSUBCHANNEL:
				return new CValue(thisObject.nP_OnServerMsg_GetSubchannel);
			case EXP_PCU_ONNAMECHANGED_GETOLDNAME:
				return new CValue(thisObject.szPCU_OnNameChanged_GetOldName);
			case EXP_SC_ONCLIENTMSG_GETTEXT:
				return new CValue(thisObject.szSC_OnClientMsg_GetText);
			case EXP_SC_ONCLIENTMSG_GETSUBCHANNEL:
				return new CValue(thisObject.nSC_OnClientMsg_GetSubchannel);
			// Error number and message come from the fields that OnError-related code on the
			// runtime stores. No validity check is done, so before any error they return whatever
			// those fields were initialised to.
			case EXP_E_ONERROR_GETNUMBER:
				return new CValue(thisObject.nErrNumber);
			case EXP_E_ONERROR_GETMESSAGE:
				return new CValue(thisObject.szErrString);
			// Every statistics expression from here to the last-packet cases goes through a helper
			// that fetches the stats object again, so two reads in one frame may see different
			// values if the statistics change in between.
			case EXP__RUNTIME:
				return e_Runtime();
			case EXP__TOTALPACKETCOUNT:
				return e_TotalPacketCount();
			case EXP__TOTALINPACKETCOUNT:
				return e_TotalInPacketCount();
			case EXP__TOTALOUTPACKETCOUNT:
				return e_TotalOutPacketCount();
			case EXP__TOTALBYTECOUNT:
				return e_TotalByteCount();
			case EXP__TOTALINBYTECOUNT:
				return e_TotalInByteCount();
			case EXP__TOTALOUTBYTECOUNT:
				return e_TotalOutByteCount();
			case EXP__AVGPACKETSIZE:
				return e_AvgPacketSize();
			case EXP__AVGINPACKETSIZE:
				return e_AvgInPacketSize();
			case EXP__AVGOUTPACKETSIZE:
				return e_AvgOutPacketSize();
			case EXP__AVGTHROUGHPUT:
				return e_AvgThroughput();
			case EXP__AVGINTHROUGHPUT:
				return e_AvgInThroughput();
			case EXP__AVGOUTTHROUGHPUT:
				return e_AvgOutThroughput();
			case EXP__MAXPACKETSIZE:
				return e_MaxPacketSize();
			case EXP__MAXINPACKETSIZE:
				return e_MaxInPacketSize();
			case EXP__MAXOUTPACKETSIZE:
				return e_MaxOutPacketSize();
			case EXP__MAXTHROUGHPUT:
				return e_MaxThroughput();
			case EXP__MAXINTHROUGHPUT:
				return e_MaxInThroughput();
			case EXP__MAXOUTTHROUGHPUT:
				return e_MaxOutThroughput();
			case EXP__MINPACKETSIZE:
				return e_MinPacketSize();
			case EXP__MININPACKETSIZE:
				return e_MinInPacketSize();
			case EXP__MINOUTPACKETSIZE:
				return e_MinOutPacketSize();
			case EXP__MINTHROUGHPUT:
				return e_MinThroughput();
			case EXP__MININTHROUGHPUT:
				return e_MinInThroughput();
			case EXP__MINOUTTHROUGHPUT:
				return e_MinOutThroughput();
			case EXP__CURRENTTHROUGHPUT:
				return e_CurrentThroughput();
			case EXP__CURRENTINTHROUGHPUT:
				return e_CurrentInThroughput();
			case EXP__CURRENTOUTTHROUGHPUT:
				return e_CurrentOutThroughput();
			case EXP__LASTTHROUGHPUT:
				return e_LastThroughput();
			case EXP__LASTINTHROUGHPUT:
				return e_LastInThroughput();
			case EXP__LASTOUTTHROUGHPUT:
				return e_LastOutThroughput();
			case EXP__LASTPACKETSIZE:
				return e_LastPacketSize();
			case EXP__LASTINPACKETSIZE:
				return e_LastInPacketSize();
			case EXP__LASTOUTPACKETSIZE:
				return e_LastOutPacketSize();
			// Each name-ID case calls getExpParam once, so it takes exactly one integer argument
			// from the host's expression parameters before the lookup runs.
			case EXP_P_GETNAMEID:
				return eP_GetNameID(thisObject.ho.getExpParam().getInt());
			case EXP_PC_GETNAMEID:
				return ePC_GetNameID(thisObject.ho.getExpParam().getInt());
			case EXP_PCU_GETNAMEID:
				return ePCU_GetNameID(thisObject.ho.getExpParam().getInt());
			case EXP_SC_GETNAMEID:
				return eSC_GetNameID(thisObject.ho.getExpParam().getInt());
			case EXP_SS_GETNAMEID:
				return eSS_GetNameID(thisObject.ho.getExpParam().getInt());
			// Unknown codes produce the integer 0 and raise no error, so a mistyped code looks
			// like a valid zero result.
			default:
				return new CValue(0);
		}
	}

	/**
	 * Returns the number of players known to the moo root, or 0 with error 4 when the root is
	 * missing.
	 */
	private CValue e_CountPlayers()
	{
		// Only the moo root is checked here; no player selection is needed because the count comes
		// straight from the root.
		if ( thisObject.moo == null)
		{
			thisObject.OnError(4, "Bad Moo object, Moo has not been properly instantiated.", true);
			return new CValue(0);
		}

		// playerCount is read at call time, so the value can change between frames as players are
		// added or removed.
		return new CValue( thisObject.moo.playerCount());
	}


	/**
	 * Player expressions share one guard: the selected player must be non-null and report itself
	 * valid, or error 5 is raised and a neutral value is returned.
	 */
	private CValue eP_GetId()
	{

		// The null test must come first; || short-circuits, so isValid is never called on a null
		// reference.
		if ( thisObject.selectedPlayer == null || !thisObject.selectedPlayer.isValid())
		{
			thisObject.OnError(5, "Bad Player object, you must select a Player.", true);
			return new CValue(0);
		}

		return new CValue( thisObject.selectedPlayer.GetId());
	}

	/**
	 * Same guard as eP_GetId, but it returns an empty string on failure so the result type matches
	 * the normal string result.
	 */
	private CValue eP_GetName()
	{
		if ( thisObject.selectedPlayer == null || !thisObject.selectedPlayer.isValid())
		{
			thisObject.OnError(5, "Bad Player object, you must select a Player.", true);
			// String expressions fail with "" and numeric ones with 0, so a caller that expects
			// text never gets a number back on error.
			return new CValue("");
		}

		return new CValue(thisObject.selectedPlayer.GetName());
	}

	/**
	 * Returns the value of the player's GetIP under the player guard.
	 */
	private CValue eP_GetClientIp()
	{
		if ( thisObject.selectedPlayer == null || !thisObject.selectedPlayer.isValid())
		{
			thisObject.OnError(5, "Bad Player object, you must select a Player.", true);
			return new CValue("");
		}

		return new CValue(thisObject.selectedPlayer.GetIP());
	}

	/**
	 * The remote IP expression reads GetServerIP from the player, not a client address, so the two
	 * IP expressions return different sides of the link.
	 */
	private CValue eP_GetRemoteIp()
	{
		if ( thisObject.selectedPlayer == null || !thisObject.selectedPlayer.isValid())
		{
			thisObject.OnError(5, "Bad Player object, you must select a Player.", true);
			return new CValue("");
		}

		return new CValue(thisObject.selectedPlayer.GetServerIP());
	}

	/**
	 * Port of the selected player, or 0 with error 5 if no valid player is selected.
	 */
	private CValue eP_GetPort()
	{
		if ( thisObject.selectedPlayer == null || !thisObject.selectedPlayer.isValid())
		{
			thisObject.OnError(5, "Bad Player object, you must select a Player.", true);
			return new CValue(0);
		}

		return new CValue( thisObject.selectedPlayer.GetPort());
	}

	/**
	 * Message-of-the-day text of the selected player, or "" with error 5 on a bad selection.
	 */
	private CValue eP_GetMotd()
	{
		if ( thisObject.selectedPlayer == null || !thisObject.selectedPlayer.isValid())
		{
			thisObject.OnError(5, "Bad Player object, you must select a Player.", true);
			return new CValue("");
		}

		return new CValue( thisObject.selectedPlayer.GetMOTD());
	}

	/**
	 * Number of channels the selected player holds, read at call time.
	 */
	private CValue eP_CountChannels()
	{
		if ( thisObject.selectedPlayer == null || !thisObject.selectedPlayer.isValid())
		{
			thisObject.OnError(5, "Bad Player object, you must select a Player.", true);
			return new CValue(0);
		}

		return new CValue( thisObject.selectedPlayer.GetChannelCount());
	}


	/**
	 * Channel expressions share a guard on selectedChannel, note the capital-I IsValid, and report
	 * error 6 when it fails.
	 */
	private CValue ePC_GetId()
	{
		if ( thisObject.selectedChannel == null || !thisObject.selectedChannel.IsValid())
		{
			thisObject.OnError(6, "Bad Channel object, you must select a Channel.", true);
			return new CValue(0);
		}

		return new CValue( thisObject.selectedChannel.GetId());
	}

	/**
	 * Name of the selected channel, or "" with error 6.
	 */
	private CValue ePC_GetName()
	{
		if ( thisObject.selectedChannel == null || !thisObject.selectedChannel.IsValid())
		{
			thisObject.OnError(6, "Bad Channel object, you must select a Channel.", true);
			return new CValue("");
		}
		return new CValue(thisObject.selectedChannel.GetName());
	}

	/**
	 * Two-stage lookup: after the channel check it fetches the channel's master user and checks
	 * that too. A missing or invalid master reports error 7, the user error, even though no user
	 * selection is involved.
	 */
	private CValue ePC_GetMasterId()
	{
		if ( thisObject.selectedChannel == null || !thisObject.selectedChannel.IsValid())
		{
			thisObject.OnError(6, "Bad Channel object, you must select a Channel.", true);
			return new CValue(0);
		}

		// The master user is taken from the channel, not from selectedUser, so this result does
		// not depend on which user is selected.
		mooclickMooUser  p = thisObject.selectedChannel.GetMasterUser();

		// Guards against a channel with no master, or a master that is no longer valid; either one
		// yields 0.
		if (p == null || !p.IsValid())
		{
			thisObject.OnError(7, "Bad User object, you must select a User.", true);
			return new CValue(0);
		}

		return new CValue(p.GetId());
	}

	/**
	 * User count of the selected channel, or 0 with error 6.
	 */
	private CValue ePC_CountUsers()
	{
		if ( thisObject.selectedChannel == null || !thisObject.selectedChannel.IsValid())
		{
			thisObject.OnError(6, "Bad Channel object, you must select a Channel.", true);
			return new CValue(0);
		}

		return new CValue( thisObject.selectedChannel.GetUserCount());
	}

	/**
	 * User expressions check selectedUser and report error 7 on failure; they do not need a
	 * channel to be selected.
	 */
	private CValue ePCU_GetId()
	{
		if ( thisObject.selectedUser == null || !thisObject.selectedUser.IsValid())
		{
			thisObject.OnError(7, "Bad User object, you must select a User.", true);
			return new CValue(0);
		}

		return new CValue( thisObject.selectedUser.GetId());
	}

	/**
	 * Name of the selected user, or "" with error 7.
	 */
	private CValue ePCU_GetName()
	{
		if ( thisObject.selectedUser == null || !thisObject.selectedUser.IsValid())
		{
			thisObject.OnError(7, "Bad User object, you must select a User.", true);
			return new CValue("");
		}

		return new CValue(thisObject.selectedUser.GetName());
	}


	/**
	 * Returns the value of the user's GetIP under the user guard; on failure it returns "" so it
	 * stays a string.
	 */
	private CValue ePCU_GetClientIp()
	{
		if ( thisObject.selectedUser == null || !thisObject.selectedUser.IsValid())
		{
			thisObject.OnError(7, "Bad User object, you must select a User.", true);
			return new CValue("");
		}

		return new CValue(thisObject.selectedUser.GetIP());
	}


	/**
	 * Like e_CountPlayers, this needs only the moo root and reports error 4 when it is missing.
	 */
	private CValue e_CountServers()
	{
		if ( thisObject.moo == null)
		{
			thisObject.OnError(4, "Bad Moo object, Moo has not been properly instantiated.", true);
			return new CValue(0);
		}

		return new CValue( thisObject.moo.serverCount());
	}

	/**
	 * Server expressions check selectedServer and report error 8 on failure. This one returns the
	 * server's IP as a string.
	 */
	private CValue eS_GetServerIp()
	{
		if ( thisObject.selectedServer == null || !thisObject.selectedServer.IsValid())
		{
			thisObject.OnError(8, "Bad Server object, you must select a Server.", true);
			return new CValue("");
		}

		return new CValue(thisObject.selectedServer.GetServerIP());
	}

	/**
	 * Port of the selected server, or 0 with error 8.
	 */
	private CValue eS_GetPort()
	{
		if ( thisObject.selectedServer == null || !thisObject.selectedServer.IsValid())
		{
			thisObject.OnError(8, "Bad Server object, you must select a Server.", true);
			return new CValue(0);
		}

		return new CValue( thisObject.selectedServer.GetPort());
	}

	/**
	 * Connection count of the selected server at call time.
	 */
	private CValue eS_CountConnections()
	{
		if ( thisObject.selectedServer == null || !thisObject.selectedServer.IsValid())
		{
			thisObject.OnError(8, "Bad Server object, you must select a Server.", true);
			return new CValue(0);
		}

		return new CValue( thisObject.selectedServer.GetConnectionCount());
	}

	/**
	 * Connection expressions check selectedConnection and report error 9 on failure.
	 */
	private CValue eSC_GetId()
	{
		if ( thisObject.selectedConnection == null || !thisObject.selectedConnection.IsValid())
		{
			thisObject.OnError(9, "Bad Connection object, you must select a Connection.", true);
			return new CValue(0);
		}

		return new CValue( thisObject.selectedConnection.GetId());
	}

	/**
	 * Name of the selected connection, or "" with error 9.
	 */
	private CValue eSC_GetName()
	{
		if ( thisObject.selectedConnection == null || !thisObject.selectedConnection.IsValid())
		{
			thisObject.OnError(9, "Bad Connection object, you must select a Connection.", true);
			return new CValue("");
		}

		return new CValue(thisObject.selectedConnection.GetName());
	}


	/**
	 * Returns the value of the connection's GetClientIP under the connection guard.
	 */
	private CValue eSC_GetClientIp()
	{
		if ( thisObject.selectedConnection == null || !thisObject.selectedConnection.IsValid())
		{
			thisObject.OnError(9, "Bad Connection object, you must select a Connection.", true);
			return new CValue("");
		}

		return new CValue(thisObject.selectedConnection.GetClientIP());
	}

	/**
	 * Counts the sessions of the selected connection; compare eS_CountSessions, which counts on
	 * the server instead.
	 */
	private CValue eSC_CountSessions()
	{
		if ( thisObject.selectedConnection == null || !thisObject.selectedConnection.IsValid())
		{
			thisObject.OnError(9, "Bad Connection object, you must select a Connection.", true);
			return new CValue(0);
		}

		return new CValue( thisObject.selectedConnection.GetSessionCount());
	}

	/**
	 * Counts sessions on the selected server as a whole, so it needs a server selection, not a
	 * connection one, and fails with error 8.
	 */
	private CValue eS_CountSessions()
	{
		if ( thisObject.selectedServer == null || !thisObject.selectedServer.IsValid())
		{
			thisObject.OnError(8, "Bad Server object, you must select a Server.", true);
			return new CValue(0);
		}

		return new CValue( thisObject.selectedServer.GetSessionCount());
	}

	/**
	 * Session expressions check selectedSession and report error 10 on failure.
	 */
	private CValue eSS_GetId()
	{
		if ( thisObject.selectedSession == null || !thisObject.selectedSession.IsValid())
		{
			thisObject.OnError(10, "Bad Session object, you must select a Session.", true);
			return new CValue(0);
		}

		return new CValue( thisObject.selectedSession.GetId());
	}

	/**
	 * Name of the selected session, or "" with error 10.
	 */
	private CValue eSS_GetName()
	{
		if ( thisObject.selectedSession == null || !thisObject.selectedSession.IsValid())
		{
			thisObject.OnError(10, "Bad Session object, you must select a Session.", true);
			return new CValue("");
		}

		return new CValue(thisObject.selectedSession.GetName());
	}

	/**
	 * Mirrors ePC_GetMasterId: after the session check it fetches the session's master connection,
	 * and reports error 9 if that connection is missing or invalid.
	 */
	private CValue eSS_GetMasterId()
	{
		if ( thisObject.selectedSession == null || !thisObject.selectedSession.IsValid())
		{
			thisObject.OnError(10, "Bad Session object, you must select a Session.", true);
			return new CValue(0);
		}

		// The master comes from the session, so selectedConnection plays no part in this result.
		mooclickMooConnection  p = thisObject.selectedSession.GetMasterConnection();

		// Null is tested before IsValid so the call is never made on a missing master.
		if (p == null || !p.IsValid())
		{
			thisObject.OnError(9, "Bad Connection object, you must select a Connection.", true);
			return new CValue(0);
		}

		return new CValue(p.GetId());
	}

	/**
	 * Connection count of the selected session, or 0 with error 10.
	 */
	private CValue eSS_CountConnections()
	{
		if ( thisObject.selectedSession == null || !thisObject.selectedSession.IsValid())
		{
			thisObject.OnError(10, "Bad Session object, you must select a Session.", true);
			return new CValue(0);
		}

		return new CValue( thisObject.selectedSession.GetConnectionCount());
	}

	/**
	 * Statistics helpers all follow this shape: ask the runtime for the stats object with argument
	 * true, report error 20 and return 0 if it is null, and otherwise return one reading.
	 */
	private CValue e_Runtime()
	{
		// getStatsObject is called on every expression rather than cached here, so the helper
		// always uses whatever object the runtime returns at that moment.
		mooclickMooStats stats = thisObject.getStatsObject(true);

		// A null stats object is the only failure checked; the individual getters are called
		// without further guards.
		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getRuntime());
	}

	/**
	 * Total packets counted by the stats object; the In and Out variants below read the
	 * per-direction counters.
	 */
	private CValue e_TotalPacketCount()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getPacketCount());
	}

	private CValue e_TotalInPacketCount()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getInPacketCount());
	}

	private CValue e_TotalOutPacketCount()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getOutPacketCount());
	}

	/**
	 * Total bytes through getTotalBytes; the In and Out byte helpers that follow read getInBytes
	 * and getOutBytes.
	 */
	private CValue e_TotalByteCount()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getTotalBytes());
	}

	private CValue e_TotalInByteCount()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getInBytes());
	}

	private CValue e_TotalOutByteCount()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getOutBytes());
	}

	/**
	 * Average expressions map to getAverage...PacketSize for sizes. For throughput, the plain
	 * getThroughput, getInThroughput and getOutThroughput getters below serve as the averages.
	 */
	private CValue e_AvgPacketSize()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getAveragePacketSize());
	}

	private CValue e_AvgInPacketSize()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getAverageInPacketSize());
	}

	private CValue e_AvgOutPacketSize()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getAverageOutPacketSize());
	}


	/**
	 * The "Avg" throughput expression reads getThroughput, which has no "Average" in its name, so
	 * a rename on the stats side must keep this mapping.
	 */
	private CValue e_AvgThroughput()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getThroughput());
	}

	private CValue e_AvgInThroughput()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getInThroughput());
	}

	private CValue e_AvgOutThroughput()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getOutThroughput());
	}

	/**
	 * Max packet size maps to getBiggestPacket, and its In and Out variants to getBiggestInPacket
	 * and getBiggestOutPacket.
	 */
	private CValue e_MaxPacketSize()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getBiggestPacket());
	}

	private CValue e_MaxInPacketSize()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getBiggestInPacket());
	}

	private CValue e_MaxOutPacketSize()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getBiggestOutPacket());
	}


	/**
	 * Max throughput maps to the getHighest...Throughput getters on the stats object.
	 */
	private CValue e_MaxThroughput()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getHighestThroughput());
	}
	private CValue e_MaxInThroughput()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getHighestInThroughput());
	}

	private CValue e_MaxOutThroughput()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getHighestOutThroughput());
	}

	/**
	 * Min packet size maps to getSmallestPacket and its directional variants.
	 */
	private CValue e_MinPacketSize()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getSmallestPacket());
	}

	private CValue e_MinInPacketSize()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getSmallestInPacket());
	}

	private CValue e_MinOutPacketSize()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getSmallestOutPacket());
	}


	/**
	 * Min throughput maps to the getLowest...Throughput getters.
	 */
	private CValue e_MinThroughput()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getLowestThroughput());
	}
	private CValue e_MinInThroughput()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getLowestInThroughput());
	}

	private CValue e_MinOutThroughput()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getLowestOutThroughput());
	}

	/**
	 * Current throughput maps to the get...ThroughputReading getters, which are separate from the
	 * "Last" readings below.
	 */
	private CValue e_CurrentThroughput()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getCurrentThroughputReading());
	}

	private CValue e_CurrentInThroughput()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getCurrentInThroughputReading());
	}

	private CValue e_CurrentOutThroughput()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getCurrentOutThroughputReading());
	}

	/**
	 * Last throughput maps to getLastThroughputReading and its In and Out variants.
	 */
	private CValue e_LastThroughput()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getLastThroughputReading());
	}

	private CValue e_LastInThroughput()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getLastInThroughputReading());
	}

	private CValue e_LastOutThroughput()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getLastOutThroughputReading());
	}

	/**
	 * Size of the last packet, total and per direction. Like the other stats helpers it returns 0
	 * both on error and when the reading itself is 0.
	 */
	private CValue e_LastPacketSize()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getLastPacketSize());
	}

	private CValue e_LastInPacketSize()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getLastInPacketSize());
	}

	private CValue e_LastOutPacketSize()
	{
		mooclickMooStats stats = thisObject.getStatsObject(true);

		if (stats == null)
		{
			thisObject.OnError(20, "Bad Stats object, you must select Stats.", true);
			return new CValue(0);
		}

		return new CValue(stats.getLastOutPacketSize());
	}

	/**
	 * Finds a player's name by id by walking the moo root's linked list of players from
	 * headPlayer. For example, with ids 3, 7 and 9, id 7 returns the second node's name, while id
	 * 5 walks all three and returns "" without an error.
	 */
	private CValue eP_GetNameID(int id)
	{
		if ( thisObject.moo == null)
		{
			thisObject.OnError(4, "Bad Moo object, Moo has not been properly instantiated.", true);
			return new CValue("");
		}

		// Starts from the list head, so no player selection is needed; selectedPlayer is neither
		// read nor changed.
		mooclickMooPlayer p = thisObject.moo.headPlayer;

		// The walk ends when getNextPlayer returns null, so the cost grows with the number of
		// players.
		while(p != null)
		{
			// The first match wins; if two players shared an id, only the one nearer the head
			// would be found.
			if (id == p.GetId())
				return new CValue(p.GetName());
			p = p.getNextPlayer();
		}

		// A missing id is not treated as an error, so the caller can't tell "not found" from a
		// player whose name is empty.
		return new CValue("");
	}


	/**
	 * Looks up a channel name by id among the selected player's channels. FindChannel gives an
	 * index that GetChannel then resolves.
	 */
	private CValue ePC_GetNameID(int id)
	{
		// Unlike the plain getters, the by-id lookups pass false as OnError's third argument.
		if ( thisObject.selectedPlayer == null || !thisObject.selectedPlayer.isValid())
		{
			thisObject.OnError(5, "Bad Player object, you must select a Player.", false);
			return new CValue("");
		}

		// ch is an index into the player's channels, not the channel id; -1 means no channel with
		// that id was found.
		int ch = thisObject.selectedPlayer.FindChannel(id);

		// Only a non-negative index reaches GetChannel, so -1 is never used to index.
		if (ch != -1)
		{
			mooclickMooChannel  c = thisObject.selectedPlayer.GetChannel(ch);

			return new CValue(c.GetName());
		}

		return new CValue("");
	}


	/**
	 * Looks up a user name by id among the users of the selected channel, returning "" when
	 * FindUser gives null.
	 */
	private CValue ePCU_GetNameID(int id)
	{
		if ( thisObject.selectedChannel == null || !thisObject.selectedChannel.IsValid())
		{
			thisObject.OnError(6, "Bad Channel object, you must select a Channel.", false);
			return new CValue("");
		}

		// The search is scoped to the selected channel, so the same user id can give a name in one
		// channel and "" in another.
		mooclickMooUser u = thisObject.selectedChannel.FindUser(id);

		if (u != null)
		{
			return new CValue(u.GetName());
		}

		return new CValue("");
	}

	/**
	 * Searches connections of the selected server, not the selected connection, so it fails with
	 * error 8 when no valid server is selected.
	 */
	private CValue eSC_GetNameID(int id)
	{
		if ( thisObject.selectedServer == null || !thisObject.selectedServer.IsValid())
		{
			thisObject.OnError(8, "Bad Server object, you must select a Server.", false);
			return new CValue("");
		}

		// A null from FindConnection means no connection with that id on this server, and the
		// method returns "".
		mooclickMooConnection c = thisObject.selectedServer.FindConnection(id);

		if (c != null)
			return new CValue(c.GetName());

		return new CValue("");
	}

	/**
	 * Session name lookup is also scoped to the selected server and checks that server, not
	 * selectedSession.
	 */
	private CValue eSS_GetNameID(int id)
	{
		if ( thisObject.selectedServer == null || !thisObject.selectedServer.IsValid())
		{
			thisObject.OnError(8, "Bad Server object, you must select a Server.", false);
			return new CValue("");
		}

		// FindSession returns null when the id is unknown, and the method then falls through to
		// the empty-string result.
		mooclickMooSession s = thisObject.selectedServer.FindSession(id);

		if (s != null)
			return new CValue(s.GetName());

		return new CValue("");
	}
}
