package moo.player;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * This is the thread that handles data coming in from the server.
 * It enacts the protocol with the server.
 */
public class mooclickMooPlayerThread extends Thread {
    
    private Socket mooSocket; // this is the listen socket that actually
							  // extracts all the data.
    
    private DataOutputStream out;
    private DataInputStream in;
    
    private mooclickMooPlayer player;
    
    private int timeout = 5000;
    
    /**
	 * Takes it in as a Socket and a mooclickMooPlayer object
	 */
    public mooclickMooPlayerThread(Socket MooSocket, mooclickMooPlayer player) throws Exception{
		super("MooListenThread");
		mooSocket = MooSocket;
		this.player = player;
		
	        // getOutputStream and getInputStream throw if the socket is closed or not connected,
	        // which fails the constructor.
	        out = new DataOutputStream(mooSocket.getOutputStream());
		in = new DataInputStream(mooSocket.getInputStream());
    }
    
    public mooclickMooPlayer getPlayer(){
		return player;
    }
    
    /**
	 * This is actually what is processing all of the incoming data from
	 * the stream that is comming up.
	 */
    public void run(){
		int opcode;
		int ready;
	
		// Wait around for the player to be created.
		while (player == null) {
	    	try {
				sleep(100);
	    	} catch (InterruptedException e) {
			}
		}
	
		// main loop, check each byte from the socket, and if there is life
		// then process the data...
		
		while(!mooSocket.isClosed()) {
		    	try {
				player.getStats().runHandle();
				ready = in.available();

				// processing incoming data
				while (ready > 0) {
					// handle moo protocol
					opcode = readByte();

					// This passes the bytes available at this moment, not this packet's size; that
					// count may cover several packets or only part of one.
					player.readPacket(ready);
					// Reset on every packet, so checkConnection probes only after silence.
					player.getStats().setSinceLastData();
					switch (opcode) {
                    	case 1: // Message
		    				handleMessage();
		    				break;
					case 5: // userlogoff
						handleUserLeftChannel();
						break;
                    case 6: // UserJoin
						handleUserJoinChannel();
						break;
					case 7: // UserIsOn
						handleUserOnChannel();
                   	 	break;
					case 8: // PlayerJoinedChannel
						handlePlayerJoinedChannel();
						break;
					case 10: // MessageOfTheDay
						handleMessageOfTheDay();
						break;
					case 11: // Nickname Change
						handleNameChange();
						break;
					case 12: // Send your player name
						handlePlayerNameRequest();
						break;
					default:
                    	handleUnknownData(opcode);
						break;
					} // end switch
			
					ready = in.available();
					
		    } // end while processing incoming data
		    
		    // check - is the connection still alive?
		    checkConnection();
		    // The loop polls available() without sleeping, so it yields each pass.
		    Thread.yield(); // let other threads run
		    		} catch (IOException e) {
				// a stream that fails while its socket is open ends the player
				if (!mooSocket.isClosed())
					player.DisconnectPlayer();
	    }
	}
    }

    			/* Read a single byte from the stream. */
    private int readByte(){
		// Returns -1 on end of stream or IOException; as an opcode, -1 falls through to
		// handleUnknownData.
		int byt = -1;
		try {
	    		byt = in.read(); 
		} catch (IOException e) {
		}
	
		return byt;
    }	

		/* Reads a "short" (2 bytes, little-endian) from the stream. */
    private int readShort(){
		int sh = -1; 
    		try {
			// Low byte first: bytes 34 12 give 0x34 + 0x12*256 = 0x1234. An IOException leaves -1.
			sh = in.read() + in.read()*256;
		} catch (IOException e) {
		}
	
		return sh;
    }
    
		/* Read a 32 bit little-endian integer from the stream. */
    private int readInteger(){
		int b1,b2,b3,b4;
		long integer = -1;
	
   		try{
	    	b1 = in.read() ;
	    	b2 = in.read() ;
	    	b3 = in.read() ;
	    	b4 = in.read() ;
	    
			int[] b={b1,b2,b3,b4};
	    	integer = 0;
	    	for (int i = 0; i < 4; i++) {
	    		// Byte i is weighted 256^i, so bytes 01 02 00 00 give 1 + 2*256 = 513. The sum is
	    		// kept in a long and cast at the end, so FF FF FF FF gives 4294967295, which
	    		// becomes -1. An IOException leaves -1.
	    		integer += (long)b[i] * (long)Math.pow(256, i);
	    	}
		} catch (IOException e) {
		}
	
		return(int)integer;
    }
    
		/* Builds a big-endian int from four bytes. Unused. */
    private int readOtherEndianInt(int[] byt){
		int sm = 0;
		for(int i = 0; i < 4; i++) {
	    	sm = (int)(sm + byt[i] * Math.pow(256,3-i));
		}
	
		return sm;
    }
    
    	/* Read in a string of a certain length. */
    private String readString(int len){
		StringBuilder str = new StringBuilder();
	
		try {
	    	for ( int i = 0; i < len; i++ ) {
				int c = in.read();
				// End of stream stops the read early, so the string can be shorter than len; a len
				// of 0 or less gives "".
				if (c < 0) {
					break;
				}
				str.append((char)c); 
	    	}
		} catch (IOException e){
		}
	
		return str.toString();
    }
    
		/* Write a byte into the buffer */
    private void writeByte(int val, int pos, byte[] buf){
		// pos++ changes only the local copy; callers pass each field's offset themselves.
		buf[pos++] = (byte)val;
    }
    
		/* Write a little-endian short into the buffer */
    private void writeShort(int val, int pos, byte[] buf){
		buf[pos++] = (byte)((val & 0x000000FF) >> 0);
		// Only the low 16 bits are sent; 0x1234 goes out as 34 12.
		buf[pos++] = (byte)((val & 0x0000FF00) >> 8);
    }
    	// sending integers out - the opposite of readInteger()
    	
    private void writeInteger(int val, int pos, byte[] buf) {
    	// write int value little-endian into byte array at position pos.

		buf[pos++] = (byte)((val & 0x000000ff) >> 0); 	// 0xFF
		buf[pos++] = (byte)((val & 0x0000ff00) >> 8); 	// 0xFF00
		buf[pos++] = (byte)((val & 0x00ff0000) >> 16); // 0xFF0000
		// The mask is a long, so the top byte shifts down as 0..255; 0x01020304 is written as 04
		// 03 02 01.
		buf[pos++] = (byte)((val & 0xff000000l) >> 24); // 0xFF000000
    }
    
		/* Write the bytes of msg into buffer buf starting at loc */
    private void writeString(String msg, int loc, byte[] buf){
		int pos = loc;
		// ISO-8859-1 gives one byte per char, so the byte count equals msg.length(), which every
		// sender uses to size its buffer. Characters outside Latin-1 go out as '?'. readString
		// mirrors this by turning each byte 0-255 into one char.
		byte[] thebuffer = msg.getBytes(StandardCharsets.ISO_8859_1);
		int count = thebuffer.length;
	
		for ( int i = 0; i < count; i++ ){
	    	buf[pos++]=thebuffer[i];
		}
    }

	private boolean sendData(byte[] buffer) {

		try {
			out.write(buffer);
			// Counted before the flush, so a failing flush still counts the bytes yet returns
			// false.
			player.writePacket(buffer.length);
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

    /***********************************
     * ACTION HANDLERS                 *
     ***********************************/
    
    /** 
	 * This is called by when we get asked for our name.
	 * We have to send it back out, we grab it from the player, even
	 * though it's probably already been set.
	 */
    private boolean sendPlayerName(){
		String playername = player.GetName();
		
		// Layout: opcode 12 at 0, short 3 at 1-2, name length at 3-6, name from 7.
		byte[] buffer = new byte[7+playername.length()];
    
		writeByte(12, 0, buffer);
		writeShort(3, 1, buffer);
		writeInteger(playername.length(), 3, buffer); // int
		writeString(playername, 7, buffer);

		return sendData(buffer);
    }
    
    protected boolean SendSignOnRequest(String channelname) {
		// player is trying to sign onto a channel.
		
		int length=channelname.length();
		// Layout: opcode 4 at 0, length at 1-4, channel name from 5.
		byte[] buffer=new byte[5+length];
		
		writeByte(4,0,buffer);
		writeInteger(length,1,buffer); // int
		writeString(channelname, 5, buffer);
						
		return sendData(buffer);
    }
    
    protected boolean SendNameChangeRequest(String nick) {
		// player is trying to change name
		int length=nick.length();
		byte[] buffer=new byte[5+length]; // 5 header bytes plus length of string.
		
		writeByte(11,0,buffer); 
		writeInteger(length,1,buffer);
		writeString(nick, 5, buffer);
					
		return sendData(buffer);
    }
    
    protected boolean SendTextFromUser(int ChannelID, String Text, int Subchannel) {
		// 1 opcode + 2 subchannel + 4 channel + 4 length = 11 header bytes.
		byte[] buffer=new byte[11+Text.length()];
		
		writeByte(1,0,buffer);							// opcode
		writeShort(Subchannel,1,buffer);					// short value (java int = 32)
		writeInteger(ChannelID,3,buffer);				// int value
		writeInteger(Text.length(),7,buffer);		// int value
		writeString(Text, 11, buffer);
		
		return sendData(buffer);
    }
    
    protected boolean SendTextFromUser(int ChannelID, String Text, int Subchannel, int RecipientID) {
		// 1 opcode + 2 subchannel + 4 channel + 4 recipient + 4 length = 15 header bytes.
		byte[] buffer=new byte[15+Text.length()];
		
		writeByte(3,0,buffer);						// opcode
		writeShort(Subchannel,1,buffer);				// short value (java int = 32)		
		writeInteger(ChannelID,3,buffer);				// int
		writeInteger(RecipientID,7,buffer);			// int
		writeInteger(Text.length(),11,buffer);		// int
		writeString(Text, 15, buffer);
		
		return sendData(buffer);
    }
    
    protected boolean SendTextToServer(String Text, int Subchannel) {
		// 1 opcode + 2 subchannel + 4 length = 7 header bytes.
		byte[] buffer=new byte[7+Text.length()];
		
		writeByte(2,0,buffer);							// opcode
		writeShort(Subchannel,1,buffer);			// short value (java int = 32)	
		writeInteger(Text.length(),3,buffer);		// int value
		writeString(Text, 7, buffer);
		
		return sendData(buffer);
    }
    
    protected boolean SignUserOff(int ChannelID){
		byte[] buffer=new byte[5];
		
		writeByte(5,0,buffer);				// opcode
		writeInteger(ChannelID,1,buffer);	// int (4 bytes)		
		
		return sendData(buffer);
    }
    /***********************************
     * Handlers of the incoming data   *
     ***********************************/
    
    /*
     * Handler for the message of the day
     */
    private void handleMessageOfTheDay() {
		int len = readInteger();
		player.SetMOTD(readString(len));
    }
    
    /**
	 * Handler for when we get asked for our details.
	 */
    private void handlePlayerNameRequest() {
        int version = readShort();
        int pid = readInteger();
        // A pid of 0 gets no reply and leaves the player unconnected.
        if( pid != 0 ){
            
            player.setVersion( (short)version );
            player.SetId(pid);
            sendPlayerName();
            // doing some extra state computing, since we're waiting on this
            player.SetConnected(true);
            player.OnConnected( player );
        }
    }
    
    /*
     * Handles a name change.
     */
    private void handleNameChange(){
		mooclickMooChannel c;
		mooclickMooUser user;
		
		// bytes 1-4 (int) contain the user ID and following that is the
		// length of the string, and then the nickname itself.
		int id = 0;
		int len = 0;
		String nickname = "";
		
		id = readInteger();
		len = readInteger();
		nickname = readString( len );
    
		// now look through all the channels that the player is in.
		for ( int i = 0; i < player.GetChannelCount(); i++ ) {
	    	c = player.GetChannel(i);
	    	for ( int j = 0; j < c.GetUserCount(); j++ ) {
				user = c.GetUser(j);
				if ( user.GetId() == id ) {
				
		    		// store the prev name
		    		String prevname = user.GetName();
		    		user.SetName(nickname);
		    		player.OnNameChanged(c,user,prevname);
				}
	    	}
		}
    }
    
    /**
	 * All messages from users ends up here.
	 */
    private void handleMessage() {
		mooclickMooUser user;
		String message;
		int userID, channelID;
		int len = 0;
		int MessageType = 0;
	
		MessageType = readShort(); 
		channelID = readInteger();
		userID = readInteger();
		len = readInteger();		// this is the length of the message
    	message = readString(len);
    
	
		// Id 0 marks server text. From other ids, an unknown channel or user drops the message
		// without notice.
		if ( userID == 0 ) { // user is 0, it's from the server.
	    	player.OnMsgFromServer(player,message,MessageType);
		} else { // it's from a different user.
	    	int i = player.FindChannel(channelID);
	    	if (i != -1) {
				user = player.GetChannel(i).FindUser(userID);
				if (user != null) {
		    		player.OnMessage(player, user, message, MessageType);
				}
	    	}
		}
    }
    
    private void handleUserLeftChannel() {
		int userid, channelid, masterid;
		mooclickMooChannel chan;
		mooclickMooUser user;
		mooclickMooUser master;
	
		// order: UserID, ChannelID, MasterID

		userid = readInteger();
		channelid = readInteger();
		masterid = readInteger();
	
		int i = player.FindChannel(channelid); // index of the channel
	
		// is the channel known?
		if (i != -1) {
	    	chan = player.GetChannel(i);
	    	// The master is updated even when the leaving user is not found in the channel.
	    	master = chan.FindUser(masterid);
	    	if ( master != null ) {
				chan.setMasterUser(master);
	    	}
	
	    	// find the user in the list.
			user = chan.FindUser(userid);
			if ( user != null ) {
				// For the player's own id the whole channel is dropped; no OnUserLeft is sent and
				// the user is not marked invalid.
				if (userid != player.GetId()) { // user is not the player
					chan.RemoveUser(user);
					player.OnUserLeft(chan,user);
			
					// make sure we don't have any more invalid references. ;-P
					user.SetValid(false);
				} else { // user is the player
					chan.UserSignedOff(); // basic disconnection from channel
					player.RemoveChannel(chan);
				}
	    	}
		}
    }
    
    private void handleUserJoinChannel() {
		String ip, name;
		int userid, cid, masterid, iplen = 0, namelen = 0;
		mooclickMooChannel channel;
		mooclickMooUser user;
		mooclickMooUser master;
	
		// All fields are read before the channel lookup, so the packet is fully consumed even when
		// the channel is unknown.
		userid = readInteger(); // user ID
		cid = readInteger(); // channel ID
		masterid = readInteger(); // master user ID
		namelen = readInteger();
		name = readString( namelen );
		iplen = readInteger();
		ip = readString( iplen );

		// find all of the channels with the given CID.
		int i = player.FindChannel( cid );
		if ( i != -1 ) {
	    	channel = player.GetChannel(i);
	    	// iterate through to find the master.
			for ( int j = 0; j < channel.GetUserCount(); j++ ) {
		    	master = channel.GetUser(j);
		    	if (master.GetId() == masterid) channel.setMasterUser(master);
			}

			user = new mooclickMooUser(name, ip, userid, channel);
			
	    	channel.AddUser(user);  // adds a user to the channel
	    	player.OnUserJoin(channel,user); // this is a client level notification
			}
    }
    
    private void handleUserOnChannel() {
		String ip, name;
		int userid, cid, masterid, iplen = 0, namelen = 0;
		mooclickMooChannel channel;
		mooclickMooUser user;
		mooclickMooUser master;
	
		userid = readInteger(); // user ID
		cid = readInteger(); // channel ID
		masterid = readInteger(); // master user ID
		namelen = readInteger();
		name = readString( namelen );
		iplen = readInteger();
		ip = readString( iplen );

		// find all of the channels with the given CID.
		int i = player.FindChannel( cid );
		if ( i != -1 ) {
	    	channel = player.GetChannel(i);
			user = new mooclickMooUser(name, ip, userid, channel);
			
	    	channel.AddUser(user);  // adds a user to the channel
	    	// iterate through to find the master, who may be the user just added.
			for ( int j = 0; j < channel.GetUserCount(); j++ ) {
		    	master = channel.GetUser(j);
		    	if (master.GetId() == masterid) channel.setMasterUser(master);
			}

	    	player.OnUserIsOn(channel,user); // this is a client level notification
		}	
    }
    
    private void handlePlayerJoinedChannel() {
		// Read in all of the information about the joined channel
		int userid, cid, masterid, namelen = 0, iplen = 0, channelnamelen = 0;
		String ip, name, channelname;
		mooclickMooUser user, master;
		mooclickMooChannel channel;
	
		userid = readInteger();
		cid = readInteger();
		masterid = readInteger();
		namelen = readInteger();
		name = readString(namelen);
		iplen = readInteger();
		ip = readString( iplen );
		channelnamelen = readInteger();
		channelname = readString( channelnamelen );

		// find the channel with that name
		for ( int i = 0; i < player.GetChannelCount(); i++ ) {
	    	channel = player.GetChannel( i );
	    	// Channels match by name and take the server's cid; only the first match is handled.
	    	if (channelname.equals(channel.GetName())) {
				channel.SetId( cid );
		
				user = new mooclickMooUser(name, ip, userid, channel );
				
				// add the user to the channel.
				channel.AddUser(user);

				// find the master of the channel.
				master = channel.FindUser(masterid);
				if (master != null) channel.setMasterUser(master);

				// inform of the event
				player.OnSignedOn(player, channel);
	
				// stop the loop.
				i = player.GetChannelCount();
	    	}
		}
    }

    private void handleUnknownData(int opcode) {
		int data;
	
		// spit out the code
		System.out.println("Unknown header: "+opcode);

		// then dump the remaining data.
		try {
			// Everything still available is dumped, including any packets queued behind the
			// unknown one.
			while (in.available() > 0) {
				data = readByte();
        System.out.println("Unknown Data: "+data+"("+(char)data+")");		
			}
		} catch (IOException e) {
		}
    }

    private void checkConnection() {
		// Fires once getSinceLastData exceeds timeout (5000). A failed probe disconnects the
		// player, and the counter is reset either way, so the next probe waits another full
		// timeout.
		if (player.getStats().getSinceLastData() > timeout) {
	    	if ( !SendTextFromUser(Integer.MAX_VALUE, " ", 1000, Integer.MIN_VALUE)) {
				player.DisconnectPlayer();
	    	}
	    	player.getStats().setSinceLastData();

		}
    }
    
}
