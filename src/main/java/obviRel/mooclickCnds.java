/*
 * Evaluates the extension's 21 conditions by code for CRunmooclick, which forwards each request
 * through its condition method. Codes that name an event return true whenever they are evaluated,
 * so they hold only when tested after their code is raised. The three state codes check the
 * currently selected player or channel and give false when it is null or not valid. Unknown codes
 * give false.
 */
package obviRel;

import Conditions.CCndExtension;

public class mooclickCnds
{
	public static final int CND_P_ONMESSAGE = 0;
	public static final int CND_P_ONSERVERMSG = 1;
	public static final int CND_P_ONCONNECT = 2;
	public static final int CND_P_ONDISCONNECT = 3;
	public static final int CND_PC_ONSIGNON = 4;
	public static final int CND_PC_ONSIGNOFF = 5;
	public static final int CND_PC_ISMASTER = 6;
	public static final int CND_PCU_ONUSERISHERE = 7;
	public static final int CND_PCU_ONUSERJOINED = 8;
	public static final int CND_PCU_ONUSERLEFT = 9;
	public static final int CND_PCU_ONNAMECHANGED = 10;
	public static final int CND_SC_ONCONNECT = 11;
	public static final int CND_SC_ONDISCONNECT = 12;
	public static final int CND_SC_ONCLIENTMSG = 13;
	public static final int CND_SCS_ONSIGNON = 14;
	public static final int CND_SCS_ONSIGNOFF = 15;
	public static final int CND_SS_ONSESSIONNEW = 16;
	public static final int CND_SS_ONSESSIONDIE = 17;
	public static final int CND_E_ONERROR = 18;
	public static final int CND_P_ISCONNECTED = 19;
	public static final int CND_PC_ISSIGNEDON = 20;

	
	/**
	 * Owner whose selectedChannel and selectedPlayer fields the state checks read.
	 */
	CRunmooclick parent;
	
	public mooclickCnds(CRunmooclick p)
	{
		parent = p;		
	}

	
	public boolean get(int cnd, CCndExtension cndEx)
	{
		switch (cnd)
		{
			
			case CND_P_ONMESSAGE: 
				return true;
				
			case CND_P_ONSERVERMSG: 
				return true;
				
			case CND_P_ONCONNECT: 
				return true;
				
			case CND_P_ONDISCONNECT: 
				return true;
				
			case CND_PC_ONSIGNON: 
				return true;
				
			case CND_PC_ONSIGNOFF: 
				return true;
				
			case CND_PC_ISMASTER:
				return cPC_IsMaster();
				
			case CND_PCU_ONUSERISHERE: 
				return true;
				
			case CND_PCU_ONUSERJOINED: 
				return true;
				
			case CND_PCU_ONUSERLEFT: 
				return true;
				
			case CND_PCU_ONNAMECHANGED: 
				return true;
				
			case CND_SC_ONCONNECT: 
				return true;
				
			case CND_SC_ONDISCONNECT: 
				return true;
				
			case CND_SC_ONCLIENTMSG: 
				return true;
				
			case CND_SCS_ONSIGNON: 
				return true;
				
			case CND_SCS_ONSIGNOFF: 
				return true;
				
			case CND_SS_ONSESSIONNEW: 
				return true;
				
			case CND_SS_ONSESSIONDIE: 
				return true;
				
			case CND_E_ONERROR: 
				return true;
				
			case CND_P_ISCONNECTED:
				return cP_IsConnected();
				
			case CND_PC_ISSIGNEDON:
				return cPC_IsSignedOn();
										
			default:
				return false;
		}
	}
	
	/**
	 * True only for a valid selected channel that reports itself as master.
	 */
	private boolean cPC_IsMaster()
	{
		if (parent.selectedChannel==null || !parent.selectedChannel.IsValid())
			return false;
		else
			return parent.selectedChannel.isMaster();
	}
	
	/**
	 * True only for a valid selected player that reports a connection.
	 */
	private boolean cP_IsConnected()
	{
		if (parent.selectedPlayer==null || !parent.selectedPlayer.isValid())
			return false;
		else
			return parent.selectedPlayer.isConnected();
	}
	
	/**
	 * A valid selected channel counts as signed on when its id is nonzero, so an id of 0 gives
	 * false.
	 */
	private boolean cPC_IsSignedOn()
	{
		if (parent.selectedChannel==null || !parent.selectedChannel.IsValid())
			return false;
		else
			return parent.selectedChannel.GetId()!=0;
	}
}
