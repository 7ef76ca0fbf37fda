/*
 * Runtime object that holds a moo network object along with the players, channels, users, servers,
 * connections and sessions picked for actions, conditions and expressions, which it passes to
 * three helper objects built around this instance. Events raised on the thread that created the
 * object are handled at once. Events raised on any other thread are queued under a lock and
 * handled in handleRunObject, and a generated (not pushed) event from another thread blocks its
 * caller until then. createRunObject must run first, since it builds moo, the queue and the lock
 * that the other methods use.
 */
package obviRel;

import Actions.CActExtension;

import Conditions.CCndExtension;

import Expressions.CValue;

import Extensions.CRunExtension;

import RunLoop.CCreateObjectInfo;

import Services.CBinaryFile;
import Services.CFontInfo;
import Services.CRect;

import Sprites.CMask;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import moo.mooclickMoo;
import moo.mooclickMooStats;
import moo.player.mooclickMooChannel;
import moo.player.mooclickMooPlayer;
import moo.player.mooclickMooUser;
import moo.server.mooclickMooConnection;
import moo.server.mooclickMooServer;
import moo.server.mooclickMooSession;

public class CRunmooclick extends CRunExtension 
{
	public boolean bSelect;
	public boolean bEnable;
	public boolean bForceIMI;

	public mooclickActs actions = new mooclickActs(this);
	public mooclickCnds conditions = new mooclickCnds(this);
	public mooclickExpr expressions = new mooclickExpr(this);
	
	public String szErrString="";
	public int nErrNumber;
	
	public String szName="MooClick";
	
	/**
	 * Picks the source getStatsObject reads from, one of the STATS_ codes 0 to 3.
	 */
	public int nStatsFor;
	public static final int STATS_NETWORK = 0;
	public static final int STATS_PLAYER = 1;
	public static final int STATS_SERVER = 2;
	public static final int STATS_CONNECTION = 3;	
	
	public mooclickMoo moo;
	public mooclickMooPlayer statsPlayer;
	public mooclickMooServer statsServer;
	public mooclickMooConnection statsConnection;
	public mooclickMooPlayer selectedPlayer;
	public mooclickMooChannel selectedChannel;
	public mooclickMooUser selectedUser;
	public mooclickMooServer selectedServer;
	public mooclickMooConnection selectedConnection;
	public mooclickMooSession selectedSession;


	public String szP_OnMessage_GetText = "";
	public int nP_OnMessage_GetText;
	public short nP_OnMessage_GetSubchannel;
	public int nP_OnMessage_GetPlayerIndex;
	public int nP_OnMessage_GetChannelIndex;
	public int nP_OnMessage_GetUserIndex;

	public String szP_OnServerMsg_GetText = "";
	public int nP_OnServerMsg_GetText;
	public short nP_OnServerMsg_GetSubchannel;
	public int nP_OnServerMsg_GetPlayerIndex;

	public int nP_OnConnect_GetPlayerIndex;
	public int nP_OnDisconnect_GetPlayerIndex;


	public int nPC_OnSignOn_GetPlayerIndex;
	public int nPC_OnSignOn_GetChannelIndex;
	public int nPC_OnSignOff_GetPlayerIndex;
	public int nPC_OnSignOff_GetChannelIndex;

	public int nPCU_OnUserIsHere_GetPlayerIndex;
	public int nPCU_OnUserIsHere_GetChannelIndex;
	public int nPCU_OnUserIsHere_GetUserIndex;

	public int nPCU_OnUserJoined_GetPlayerIndex;
	public int nPCU_OnUserJoined_GetChannelIndex;
	public int nPCU_OnUserJoined_GetUserIndex;

	public int nPCU_OnUserLeft_GetPlayerIndex;
	public int nPCU_OnUserLeft_GetChannelIndex;
	public int nPCU_OnUserLeft_GetUserIndex;

	public int nPCU_OnNameChanged_GetPlayerIndex;
	public int nPCU_OnNameChanged_GetChannelIndex;
	public int nPCU_OnNameChanged_GetUserIndex;
	public String szPCU_OnNameChanged_GetOldName = "";

	public String szSC_OnClientMsg_GetText = "";
	public int nSC_OnClientMsg_GetText;
	public short nSC_OnClientMsg_GetSubchannel;
	public int nSC_OnClientMsg_GetServerIndex;
	public int nSC_OnClientMsg_GetConnectionIndex;

	public int nSC_OnConnect_GetServerIndex;
	public int nSC_OnConnect_GetConnectionIndex;
	public int nSC_OnDisconnect_GetServerIndex;
	public int nSC_OnDisconnect_GetConnectionIndex;

	public int nSCS_OnSignOn_GetServerIndex;
	public int nSCS_OnSignOn_GetConnectionIndex;
	public int nSCS_OnSignOn_GetSessionIndex;
	public int nSCS_OnSignOff_GetServerIndex;
	public int nSCS_OnSignOff_GetConnectionIndex;
	public int nSCS_OnSignOff_GetSessionIndex;

	public int nSS_OnSessionNew_GetServerIndex;
	public int nSS_OnSessionNew_GetSessionIndex;
	public int nSS_OnSessionDie_GetServerIndex;
	public int nSS_OnSessionDie_GetSessionIndex;

		/**
		 * Thread that ran createRunObject; threadSafeEvent compares the current thread against it
		 * to choose between raising and queueing.
		 */
		private Thread mmfThread;
		/**
		 * Guards every access to events, which other threads add to while handleRunObject drains
		 * it.
		 */
		private Object threadLock;
		
		/**
		 * Pending mooclickEvent items queued by threads other than mmfThread, in the order they
		 * were raised.
		 */
		private ArrayList events;
       
    
    @Override
	public int getNumberOfConditions()
	{
		// Matches the condition codes 0 to 20 declared in mooclickCnds.
		return 21;
	}

    @Override
	public boolean createRunObject( CBinaryFile file, CCreateObjectInfo cob, int version )
	{
		// Flags
		file.skipBytes(4);
		// After 4 skipped bytes, each flag is a 32-bit int where any nonzero value means true.
		bSelect = (file.readInt() != 0);
		bEnable = (file.readInt() != 0);
		bForceIMI = (file.readInt() != 0);

		// Create moo object
			moo = new mooclickMoo();
		
			// Create callback events list
			events = new ArrayList();
			
			// Get our thread reference
			mmfThread = Thread.currentThread();
			
			// Create a lock object for our thread operations
			threadLock = new Object();
		
		// No errors
		return true;
	}
    	
    	/**
    	 * Returns the stats of the source chosen by nStatsFor. If that source is missing or not
    	 * valid, it raises the error event with code 4, 5, 8 or 9 and returns null. A value
    	 * outside 0 to 3 returns null with no error.
    	 */
    	mooclickMooStats getStatsObject(boolean pushEvent)
    	{
    		mooclickMooStats s=null;
	      switch (nStatsFor)
	      {
	         case STATS_NETWORK:
	            if (moo != null)
	               s = moo.getStats();
	            else
	               OnError(4, "Bad Moo object, Moo has not been properly instantiated.", pushEvent);
	            break;
	         case STATS_PLAYER:
	            if (statsPlayer != null && statsPlayer.isValid())
	               s = statsPlayer.getStats();
	            else
	               OnError(5, "Bad Player object, you must select a Player.", pushEvent);
	            break;
	         case STATS_SERVER:
	            if (statsServer != null && statsServer.IsValid())
	               s = statsServer.getStats();
	            else
	               OnError(8, "Bad Server object, you must select a Server.", pushEvent);
	            break;
	         case STATS_CONNECTION:
	            if (statsConnection != null && statsConnection.IsValid())
	               s = statsConnection.getStats();
	            else
	               OnError(9, "Bad Connection object, you must select a Connection.", pushEvent);	         	
	            break;
	      }
			return s;
    	}

    	public int getShort(byte[] buff, int offset)
    	{
    		// Little-endian: the bytes 0x34, 0x12 give 0x34 + 0x12*256 = 0x1234. The result is
    		// always 0 to 65535.
    		return (buff[offset]&0xFF)+((buff[offset+1]&0xFF)*256);
    	}

    	public int getInteger(byte[] buff, int offset)
    	{
    		// Adds the four bytes lowest first. For example 01 00 00 80 gives 0x80000001, which is
    		// negative as an int.
    		int i=0;
    		for( int e=0; e<4; e++)
    			i+=(buff[offset+e]&0xFF)<<(8*e);
    		return i;
    	}

    	public String getString(byte[] buff, int offset, int size)
    	{
    		// Maps each byte straight to the char of the same value 0 to 255. It stops only at
    		// size, not at a zero byte.
    		String s="";
    		for( int e=0; e<size; e++)
    			s=s+(char)(buff[offset+e]&0xFF);
    		return s;
    	}

    	public void writeShort(int nVal, int offset, byte[] buff)
    	{
    		// Stores only the low 16 bits, low byte first. Higher bits of nVal are dropped.
    		buff[offset++]=(byte)((nVal&0x000000ff)>>0);
    		buff[offset++]=(byte)((nVal&0x0000ff00)>>8);
    	}

    	public void writeInteger(int nVal, int offset, byte[] buff)
    	{
    		// Low byte first, the mirror of getInteger. The cast to byte keeps the right bits even
    		// though the last shift carries the sign.
    		buff[offset++]=(byte)((nVal&0x000000ff)>>0);
    		buff[offset++]=(byte)((nVal&0x0000ff00)>>8);
    		buff[offset++]=(byte)((nVal&0x00ff0000)>>16);
    		buff[offset++]=(byte)((nVal&0xff000000)>>24);    		
    	}

    	/**
    	 * Writes one byte a char (ISO-8859-1) and no length or terminator. The buffer must have
    	 * room for all bytes from offset on.
    	 */
    	public void writeString(String szVal, int offset, byte[] buff)
    	{
    		byte[] b = szVal.getBytes(StandardCharsets.ISO_8859_1);
    		for( int e=0; e<b.length; e++)
    			buff[offset++]=b[e];
    	}

		private static final int SSINI_MAXFILENAME = 96;
		
    	public String makeINIFilename(String szFile)
    	{
    		// Truncation happens before the suffix is added, so a forced name can be up to 100
    		// characters long.
    		if (szFile.length() > SSINI_MAXFILENAME)
       		szFile = szFile.substring(0, SSINI_MAXFILENAME);
       	// Without bForceIMI the name is returned as given. With it, "scores" becomes "scores.imi"
       	// and "scores.imi" stays unchanged.
       	if (!bForceIMI)
          	return szFile;
       	if (szFile.endsWith(".imi"))
          	return szFile;
       	else
          	return szFile+".imi";
    	}
        
    @Override
	public void destroyRunObject( boolean bFast )
	{
		// Iterate through servers first, so that their connections end here and not on their
		// server threads, whose events would wait for a frame. Each Disconnect unlinks, so walk
		// from the end.
		for(int x=moo.serverCount()-1;x>=0;x--)
		{
			moo.getServer(x).Disconnect();
		}		

		// Iterate through players
		for(int x=moo.playerCount()-1;x>=0;x--)
		{
			moo.getPlayer(x).Disconnect();
		}
	}
    
    @Override
	public int handleRunObject()
	{
    	// Update the stats handler
    	moo.getStats().runHandle();
    	
    	// Call events
    	mooclickEvent[] tempEvents;
    	// Copies and clears the queue while holding the lock, so other threads can keep queueing
    	// while the copied events are handled below.
    	synchronized (threadLock)
    	{
    		int x;
    		tempEvents = new mooclickEvent[events.size()];
    		for (x = 0; x < events.size(); x++) tempEvents[x] = (mooclickEvent) events.get(x);
    		events.clear();
    	}    	
    	// Events are handled outside the lock, in the order they were queued.
    	for(int x=0;x<tempEvents.length;x++)
    	{
    		mooclickEvent event = tempEvents[x];
    		if (event.pushEvent == true)
    			super.ho.pushEvent(event.conditionCode, super.ho.getEventParam());
    		else
    			super.ho.generateEvent(event.conditionCode, super.ho.getEventParam());
    		// Setting called releases any thread spinning in threadSafeEvent on this generated
    		// event.
    		event.called = true;
    	}
    	
		return 0;
	}
    
    @Override
	public void displayRunObject( Graphics2D g )
	{
	}
	
    @Override
	public void pauseRunObject()
	{
	}

    @Override
	public void continueRunObject()
	{
	}

    @Override
	public boolean saveRunObject( DataOutputStream bs )
	{
		return true;
	}
    
    @Override
	public boolean loadRunObject( DataInputStream file )
	{
		return true;	
	}

    @Override
	public void saveBackground(BufferedImage image)
	{
	}

    @Override
	public void restoreBackground(Graphics2D g)
	{
	}

    @Override
	public void killBackground()
	{
	}

    @Override
	public CFontInfo getRunObjectFont()
	{
		return null;
	}

    @Override
	public void setRunObjectFont(CFontInfo fi, CRect rc)
	{
	}
  
    @Override
	public int getRunObjectTextColor()
	{
		return 0;
	}
		
    @Override
	public void setRunObjectTextColor(int rgb)
	{
	}

    @Override
	public CMask getRunObjectCollisionMask(int flags)
	{
		return null;
	}
    
    @Override
	public BufferedImage getRunObjectSurface()
	{
		return null;
	}
    
    @Override
	public void getZoneInfos()
	{
	}
    
    /**
     * The error details are stored before the event is raised, so they are in place when the error
     * condition (code 18) is handled.
     */
    public void OnError(int error, String szError, boolean pushEvent)
	{
		// Set details and raise on error
		szErrString=szError;
		nErrNumber=error;
		threadSafeEvent(mooclickCnds.CND_E_ONERROR, pushEvent);		
	}
    
	/**
	 * On the creating thread the event is pushed or generated right away. On any other thread it
	 * is wrapped in a mooclickEvent and queued for the next handleRunObject.
	 */
	public void threadSafeEvent(int conditionCode, boolean pushEvent)
	{
		// Are we running on our main thread?
		if (mmfThread == Thread.currentThread())
		{
			// Generate event as normal
			if (pushEvent == true)
				super.ho.pushEvent(conditionCode, super.ho.getEventParam());
			else
				super.ho.generateEvent(conditionCode, super.ho.getEventParam());
		}
		else
		{
			// Different thread, queue up generating this event in our main thread
	    	mooclickEvent te = new mooclickEvent(conditionCode, pushEvent);
	    	synchronized (threadLock)
	    	{
	    		events.add(te);
	    	}
	    	// If was generated, wait until it is called
	    	if (pushEvent == false)
	    	{
	    		// Only generated events wait. The calling thread yields until handleRunObject
	    		// marks the event called, while pushed events return as soon as they are queued.
	    		while (te.called == false)
	    		{
	    			Thread.yield();
	    		}
	    	}
		}
	}
    	
    public boolean condition(int num, CCndExtension cnd)
	{
       return conditions.get(num, cnd);
	}
	
   	public void action(int num, CActExtension act)
   	{
		actions.action(num, act);
   	}
   	
   	public CValue expression(int num)
    {
		return expressions.get(num);
    }		
}
