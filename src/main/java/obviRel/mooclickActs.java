/*
 * Carries out numbered action requests on the network model held by the CRunmooclick object given
 * at construction. action() reads the action's parameters from the CActExtension, strings through
 * getParamExpString and integers through getParamExpression, both by 0-based position, and hands
 * them to one private handler. Handlers share state only through thisObject's selection fields
 * (player, channel, user, server, connection, session), so a select action must run before the
 * actions that work on that level. Failures are reported through thisObject.OnError with a numeric
 * code and leave the selections as they were, except that a failed ID or name lookup clears the
 * selection it was filling.
 */
package obviRel;

import Actions.CActExtension;

import moo.player.mooclickMooChannel;
import moo.player.mooclickMooPlayer;
import moo.player.mooclickMooUser;
import moo.server.mooclickMooConnection;
import moo.server.mooclickMooServer;
import moo.server.mooclickMooSession;

/**
   * Acts for Moo
   *
   * Dispatches each action number to its handler.
**/
public class mooclickActs
{
  /**
   * Action numbers compared against the first argument of action(); they run 0 to 54 without gaps.
   * The letters after ACT_ follow the section comments below: P is player, PC player then channel,
   * PCU adds a user, S is server, SC server then connection, SCS adds a session, SS server then
   * session, SSC adds a connection.
   */
  static final int    ACT__SETNAME                                     = 0;
  static final int    ACT__CONNECT                                     = 1;
  static final int    ACT__HOSTSERVER                                  = 2;
  static final int    ACT__SELECTPLAYER                                = 3;
  static final int    ACT_P_SIGNON                                     = 4;
  static final int    ACT_P_SETNAME                                    = 5;
  static final int    ACT_P_SENDTEXT                                   = 6;
  static final int    ACT_P_BLASTTEXT                                  = 7;
  static final int    ACT_P_DISCONNECT                                 = 8;
  static final int    ACT_P_SELECTCHANNEL                              = 9;
  static final int    ACT_PC_SENDTEXT                                  = 10;
  static final int    ACT_PC_BLASTTEXT                                 = 11;
  static final int    ACT_PC_SIGNOFF                                   = 12;
  static final int    ACT_PC_SELECTUSER                                = 13;
  static final int    ACT_PCU_SENDTEXT                                 = 14;
  static final int    ACT_PCU_BLASTTEXT                                = 15;
  static final int    ACT__SELECTSERVER                                = 16;
  /**
   * Codes 37 to 40 have no handler method; action() sets thisObject.nStatsFor and, except for
   * network, copies the current selection into a stats field.
   */
  static final int    ACT_S_SETMOTD                                    = 17;
  static final int    ACT_S_SENDTEXT                                   = 18;
  static final int    ACT_S_BLASTTEXT                                  = 19;
  static final int    ACT_S_DISCONNECT                                 = 20;
  /**
   * Codes 41 to 54 select by ID (an integer parameter) or by name (a string parameter) rather than
   * by list index.
   */
  static final int    ACT_S_SELECTCONNECTION                           = 21;
  static final int    ACT_SC_SENDTEXT                                  = 22;
  static final int    ACT_SC_BLASTTEXT                                 = 23;
  static final int    ACT_SC_DISCONNECT                                = 24;
  static final int    ACT_SC_SELECTSESSION                             = 25;
  static final int    ACT_SCS_SENDTEXT                                 = 26;
  static final int    ACT_SCS_BLASTTEXT                                = 27;
  static final int    ACT_SCS_SIGNOFF                                  = 28;
  static final int    ACT_S_SELECTSESSION                              = 29;
  static final int    ACT_SS_SENDTEXT                                  = 30;
  static final int    ACT_SS_BLASTTEXT                                 = 31;
  static final int    ACT_SS_SIGNOFF                                   = 32;
  static final int    ACT_SS_SELECTCONNECTION                          = 33;
  static final int    ACT_SSC_SENDTEXT                                 = 34;
  static final int    ACT_SSC_BLASTTEXT                                = 35;
  static final int    ACT_SSC_DISCONNECT                               = 36;
  static final int    ACT_STATS_NETWORK                                = 37;
  static final int    ACT_STATS_PLAYER                                 = 38;
  static final int    ACT_STATS_SERVER                                 = 39;
  static final int    ACT_STATS_CONNECTION                             = 40;
  static final int    ACT__SELECTPLAYERID                              = 41;
  static final int    ACT__SELECTPLAYERNAME                            = 42;
  static final int    ACT_P_SELECTCHANNELID                            = 43;
  static final int    ACT_P_SELECTCHANNELNAME                          = 44;
  static final int    ACT_PC_SELECTUSERID                              = 45;
  static final int    ACT_PC_SELECTUSERNAME                            = 46;
  static final int    ACT_S_SELECTCONNECTIONID                         = 47;
  static final int    ACT_S_SELECTCONNECTIONNAME                       = 48;
  static final int    ACT_SC_SELECTSESSIONID                           = 49;
  static final int    ACT_SC_SELECTSESSIONNAME                         = 50;
  static final int    ACT_S_SELECTSESSIONID                            = 51;
  static final int    ACT_S_SELECTSESSIONNAME                          = 52;
  static final int    ACT_SS_SELECTCONNECTIONID                        = 53;
  static final int    ACT_SS_SELECTCONNECTIONNAME                      = 54;

  /**
   * Owning runtime object; supplies rh for parameter reads, the moo model, szName, every selected*
   * field and OnError, and all handlers read and write it directly.
   */
  CRunmooclick thisObject;

  /**
   * Only stores the reference and does no null check, so every later action assumes object is
   * non-null.
   */
  public mooclickActs(CRunmooclick object)
  {
    thisObject              = object;
  }


  /**
   * A number that matches no case falls through the switch and does nothing. For two-parameter
   * actions, position 0 is the text and position 1 the integer: ACT_P_SENDTEXT (6) reads the
   * message at 0 and the type at 1.
   */
  public void action(int action, CActExtension act)
  {
    switch(action)
      {
      // Only stores the name for later Connect calls; nothing is sent at this point.
      case ACT__SETNAME:                      a_SetName           (act.getParamExpString(thisObject.rh, 0)); break;
      // Parameter 0 is the address string, parameter 1 the integer port.
      case ACT__CONNECT:                      a_Connect           (act.getParamExpString(thisObject.rh, 0), act.getParamExpression(thisObject.rh, 1)); break;
      case ACT__HOSTSERVER:                   a_HostServer        (act.getParamExpression(thisObject.rh, 0)); break;
      case ACT__SELECTPLAYER:                 a_SelectPlayer      (act.getParamExpression(thisObject.rh, 0)); break;
      case ACT_P_SIGNON:                      aP_SignOn           (act.getParamExpString(thisObject.rh, 0)); break;
      case ACT_P_SETNAME:                     aP_SetName          (act.getParamExpString(thisObject.rh, 0)); break;
      case ACT_P_SENDTEXT:                    aP_SendText         (act.getParamExpString(thisObject.rh, 0), act.getParamExpression(thisObject.rh, 1)); break;
      case ACT_P_BLASTTEXT:                   aP_BlastText        (act.getParamExpString(thisObject.rh, 0), act.getParamExpression(thisObject.rh, 1)); break;
      case ACT_P_DISCONNECT:                  aP_Disconnect       (); break;
      case ACT_P_SELECTCHANNEL:               aP_SelectChannel    (act.getParamExpression(thisObject.rh, 0)); break;
      case ACT_PC_SENDTEXT:                  aPC_SendText         (act.getParamExpString(thisObject.rh, 0), act.getParamExpression(thisObject.rh, 1)); break;
      case ACT_PC_BLASTTEXT:                 aPC_BlastText        (act.getParamExpString(thisObject.rh, 0), act.getParamExpression(thisObject.rh, 1)); break;
      case ACT_PC_SIGNOFF:                   aPC_SignOff          (); break;
      case ACT_PC_SELECTUSER:                aPC_SelectUser       (act.getParamExpression(thisObject.rh, 0)); break;
      case ACT_PCU_SENDTEXT:                 aPCU_SendText        (act.getParamExpString(thisObject.rh, 0), act.getParamExpression(thisObject.rh, 1)); break;
      case ACT_PCU_BLASTTEXT:                aPCU_BlastText       (act.getParamExpString(thisObject.rh, 0), act.getParamExpression(thisObject.rh, 1)); break;
      case ACT__SELECTSERVER:                 a_SelectServer      (act.getParamExpression(thisObject.rh, 0)); break;
      case ACT_S_SETMOTD:                     aS_SetMotd          (act.getParamExpString(thisObject.rh, 0)); break;
      case ACT_S_SENDTEXT:                    aS_SendText         (act.getParamExpString(thisObject.rh, 0), act.getParamExpression(thisObject.rh, 1)); break;
      case ACT_S_BLASTTEXT:                   aS_BlastText        (act.getParamExpString(thisObject.rh, 0), act.getParamExpression(thisObject.rh, 1)); break;
      case ACT_S_DISCONNECT:                  aS_Disconnect       (); break;
      case ACT_S_SELECTCONNECTION:            aS_SelectConnection (act.getParamExpression(thisObject.rh, 0)); break;
      case ACT_SC_SENDTEXT:                  aSC_SendText         (act.getParamExpString(thisObject.rh, 0), act.getParamExpression(thisObject.rh, 1)); break;
      case ACT_SC_BLASTTEXT:                 aSC_BlastText        (act.getParamExpString(thisObject.rh, 0), act.getParamExpression(thisObject.rh, 1)); break;
      case ACT_SC_DISCONNECT:                aSC_Disconnect       (); break;
      case ACT_SC_SELECTSESSION:             aSC_SelectSession    (act.getParamExpression(thisObject.rh, 0)); break;
      case ACT_SCS_SENDTEXT:                 aSCS_SendText        (act.getParamExpString(thisObject.rh, 0), act.getParamExpression(thisObject.rh, 1)); break;
      case ACT_SCS_BLASTTEXT:                aSCS_BlastText       (act.getParamExpString(thisObject.rh, 0), act.getParamExpression(thisObject.rh, 1)); break;
      case ACT_SCS_SIGNOFF:                  aSCS_SignOff         (); break;
      case ACT_S_SELECTSESSION:               aS_SelectSession    (act.getParamExpression(thisObject.rh, 0)); break;
      case ACT_SS_SENDTEXT:                  aSS_SendText         (act.getParamExpString(thisObject.rh, 0), act.getParamExpression(thisObject.rh, 1)); break;
      case ACT_SS_BLASTTEXT:                 aSS_BlastText        (act.getParamExpString(thisObject.rh, 0), act.getParamExpression(thisObject.rh, 1)); break;
      case ACT_SS_SIGNOFF:                   aSS_SignOff          (); break;
      case ACT_SS_SELECTCONNECTION:          aSS_SelectConnection (act.getParamExpression(thisObject.rh, 0)); break;
      case ACT_SSC_SENDTEXT:                 aSSC_SendText        (act.getParamExpString(thisObject.rh, 0), act.getParamExpression(thisObject.rh, 1)); break;
      case ACT_SSC_BLASTTEXT:                aSSC_BlastText       (act.getParamExpString(thisObject.rh, 0), act.getParamExpression(thisObject.rh, 1)); break;
      case ACT_SSC_DISCONNECT:               aSSC_Disconnect      (); break;
      // Stats actions take a snapshot: statsPlayer keeps the player that was selected at this
      // moment, even if selectedPlayer changes later; a null selection is copied as null.
      case ACT_STATS_NETWORK:                thisObject.nStatsFor = CRunmooclick.STATS_NETWORK;
                                             break;
      case ACT_STATS_PLAYER:                 thisObject.nStatsFor = CRunmooclick.STATS_PLAYER;
                                             thisObject.statsPlayer = thisObject.selectedPlayer;
                                             break;
      case ACT_STATS_SERVER:                 thisObject.nStatsFor = CRunmooclick.STATS_SERVER;
                                             thisObject.statsServer = thisObject.selectedServer;
                                             break;
      case ACT_STATS_CONNECTION:             thisObject.nStatsFor = CRunmooclick.STATS_CONNECTION;
                                             thisObject.statsConnection = thisObject.selectedConnection;
                                             break;
      // The ID variants pass an integer and the name variants pass a string; each handler below
      // decides how the lookup is done.
      case ACT__SELECTPLAYERID:                 a_SelectPlayerID      (act.getParamExpression(thisObject.rh, 0)); break;
      case ACT__SELECTPLAYERNAME:               a_SelectPlayerName    (act.getParamExpString(thisObject.rh, 0)); break;
      case ACT_P_SELECTCHANNELID:               aP_SelectChannelID    (act.getParamExpression(thisObject.rh, 0)); break;
      case ACT_P_SELECTCHANNELNAME:             aP_SelectChannelName  (act.getParamExpString(thisObject.rh, 0)); break;
      case ACT_PC_SELECTUSERID:                aPC_SelectUserID    (act.getParamExpression(thisObject.rh, 0)); break;
      case ACT_PC_SELECTUSERNAME:              aPC_SelectUserName  (act.getParamExpString(thisObject.rh, 0)); break;
      case ACT_S_SELECTCONNECTIONID:            aS_SelectConnectionID     (act.getParamExpression(thisObject.rh, 0)); break;
      case ACT_S_SELECTCONNECTIONNAME:          aS_SelectConnectionName   (act.getParamExpString(thisObject.rh, 0)); break;
      case ACT_SC_SELECTSESSIONID:               aSC_SelectSessionID      (act.getParamExpression(thisObject.rh, 0)); break;
      case ACT_SC_SELECTSESSIONNAME:             aSC_SelectSessionName    (act.getParamExpString(thisObject.rh, 0)); break;
      case ACT_S_SELECTSESSIONID:               aS_SelectSessionID        (act.getParamExpression(thisObject.rh, 0)); break;
      case ACT_S_SELECTSESSIONNAME:             aS_SelectSessionName      (act.getParamExpString(thisObject.rh, 0)); break;
      case ACT_SS_SELECTCONNECTIONID:          aSS_SelectConnectionID   (act.getParamExpression(thisObject.rh, 0)); break;
      case ACT_SS_SELECTCONNECTIONNAME:        aSS_SelectConnectionName (act.getParamExpString(thisObject.rh, 0)); break;
      }
  }

  /**
   * Accepts only a non-null string of length at least one; null and "" both give false, while " "
   * gives true because nothing is trimmed.
   */
  private boolean isBehavedStr(String inString)
  {
    if (inString == null) return false;
    else if (inString.length() > 0) return true;
    else return false;
  }

  // Network

  private void a_SetName(String szName)
  {
    // A rejected name reports code 2 and keeps the earlier szName.
    if (!isBehavedStr(szName)) {
      thisObject.OnError(2, "Bad name value, you must run Set Name with a non-blank name.", false);
    } else {
      thisObject.szName = szName;
    }
  }

  /**
   * Checks run in a fixed order (address, stored name, moo), and only the first failure is
   * reported: a blank address with no name set gives code 3 and never code 2.
   */
  private void a_Connect(String szAddr, int nPort)
  {
    if (!isBehavedStr(szAddr)) {
      thisObject.OnError(3, "Bad IP address, it must be a non-null string.", false);
    } else if (!isBehavedStr(thisObject.szName)) {
      thisObject.OnError(2, "Bad name value, you must run Set Name with a non-blank name.", false);
    } else if (thisObject.moo == null) {
      thisObject.OnError(4, "Bad Moo object, Moo has not been properly instantiated.", false);
    } else {
      // The new player replaces selectedPlayer before it connects; selectedChannel and
      // selectedUser are not touched here.
      thisObject.selectedPlayer = new mooclickMooPlayer(thisObject);
      // Uses the name stored by Set Name, not a parameter, which is why a blank szName is rejected
      // above.
      thisObject.selectedPlayer.Connect(szAddr, nPort, thisObject.szName);
    }
  }

  /**
   * Has no checks: it always builds a new server, replaces selectedServer and asks it to host on
   * nPort, leaving selectedConnection and selectedSession unchanged.
   */
  private void a_HostServer(int nPort)
  {
    thisObject.selectedServer = new mooclickMooServer(thisObject);
    thisObject.selectedServer.HostServer(nPort);
  }

  /**
   * The valid range is 0 to playerCount() - 1: with 3 players, indexes 0, 1 and 2 select and 3 or
   * -1 report code 11, keeping the old selection.
   */
  private void a_SelectPlayer(int nIndex)
  {
    if (thisObject.moo == null) {
      thisObject.OnError(4, "Bad Moo object, Moo has not been properly instantiated.", false);
    } else if ((nIndex < 0) || (nIndex >= thisObject.moo.playerCount())) {
      thisObject.OnError(11, "Invalid Player index.", false);
    } else {
      thisObject.selectedPlayer = thisObject.moo.getPlayer(nIndex);
    }
  }

  // Network + Player

  private void aP_SignOn(String szName)
  {
    // The string is the channel to sign on to, so a blank one reports code 17, the channel-name
    // code, not the player-name code 2.
    if (!isBehavedStr(szName)) {
      thisObject.OnError(17, "Bad channel name, you must choose a non-null value.", false);
    } else if ((thisObject.selectedPlayer == null) || (!thisObject.selectedPlayer.isValid())) {
      thisObject.OnError(5, "Bad Player object, you must select a Player.", false);
    } else {
      // The channel returned by SignOn becomes the selection, so channel actions can follow
      // straight away without a Select Channel step.
      thisObject.selectedChannel = thisObject.selectedPlayer.SignOn(szName);
    }
  }

  /**
   * Renames the selected player itself and leaves thisObject.szName, the name used by later
   * Connect calls, as it is.
   */
  private void aP_SetName(String szName)
  {
    if (!isBehavedStr(szName)) {
      thisObject.OnError(2, "Bad name value, you must run Set Name with a non-blank name.", false);
    } else if ((thisObject.selectedPlayer == null) || (!thisObject.selectedPlayer.isValid())) {
      thisObject.OnError(5, "Bad Player object, you must select a Player.", false);
    } else {
      thisObject.selectedPlayer.SetName(szName);
    }
  }

  /**
   * Message and type go to the player unchanged; this level checks only that the message is
   * non-blank and that a valid player is selected.
   */
  private void aP_SendText(String szMsg, int nType)
  {
    if (!isBehavedStr(szMsg)) {
      thisObject.OnError(18, "Bad text message, you must choose a non-null value.", false);
    } else if ((thisObject.selectedPlayer == null) || (!thisObject.selectedPlayer.isValid())) {
      thisObject.OnError(5, "Bad Player object, you must select a Player.", false);
    } else {
      thisObject.selectedPlayer.SendText(szMsg, nType);
    }
  }

  /**
   * Same checks and error codes as aP_SendText; it differs only in calling BlastText on the
   * player.
   */
  private void aP_BlastText(String szMsg, int nType)
  {
    if (!isBehavedStr(szMsg)) {
      thisObject.OnError(18, "Bad text message, you must choose a non-null value.", false);
    } else if ((thisObject.selectedPlayer == null) || (!thisObject.selectedPlayer.isValid())) {
      thisObject.OnError(5, "Bad Player object, you must select a Player.", false);
    } else {
      thisObject.selectedPlayer.BlastText(szMsg, nType);
    }
  }

  /**
   * Channel and user are reached through the player, so all three selections are cleared once the
   * player disconnects; server-side selections stay.
   */
  private void aP_Disconnect()
  {
    if ((thisObject.selectedPlayer == null) || (!thisObject.selectedPlayer.isValid())) {
      thisObject.OnError(5, "Bad Player object, you must select a Player.", false);
    } else {
      thisObject.selectedPlayer.Disconnect();
      thisObject.selectedPlayer = null;
      thisObject.selectedChannel = null;
      thisObject.selectedUser = null;
    }
  }

  /**
   * The channel count is read from the selected player at call time: with 2 channels, indexes 0
   * and 1 are valid and any other value reports code 12.
   */
  private void aP_SelectChannel(int nIndex)
  {
    if ((thisObject.selectedPlayer == null) || (!thisObject.selectedPlayer.isValid())) {
      thisObject.OnError(5, "Bad Player object, you must select a Player.", false);
    } else if ((nIndex < 0) || (nIndex >= thisObject.selectedPlayer.GetChannelCount())) {
      thisObject.OnError(12, "Invalid Channel index.", false);
    } else {
      thisObject.selectedChannel = thisObject.selectedPlayer.GetChannel(nIndex);
    }
  }

  // Network + Player + Channel

  private void aPC_SendText(String szMsg, int nType)
  {
    // Channel-level actions check only selectedChannel, not the player it came from, so a channel
    // stays usable while its own IsValid() holds.
    if (!isBehavedStr(szMsg)) {
      thisObject.OnError(18, "Bad text message, you must choose a non-null value.", false);
    } else if ((thisObject.selectedChannel == null) || (!thisObject.selectedChannel.IsValid())) {
      thisObject.OnError(6, "Bad Channel object, you must select a Channel.", false);
    } else {
      thisObject.selectedChannel.SendText(szMsg, nType);
    }
  }

  /**
   * Same checks as aPC_SendText, forwarding to the channel's BlastText.
   */
  private void aPC_BlastText(String szMsg, int nType)
  {
    if (!isBehavedStr(szMsg)) {
      thisObject.OnError(18, "Bad text message, you must choose a non-null value.", false);
    } else if ((thisObject.selectedChannel == null) || (!thisObject.selectedChannel.IsValid())) {
      thisObject.OnError(6, "Bad Channel object, you must select a Channel.", false);
    } else {
      thisObject.selectedChannel.BlastText(szMsg, nType);
    }
  }

  /**
   * The channel is removed from its owning player before SignOff sends the request, so the
   * player's thread never finds it while the server answers; both use selectedChannel, so it is
   * cleared only afterwards.
   */
  private void aPC_SignOff()
  {
    if ((thisObject.selectedChannel == null) || (!thisObject.selectedChannel.IsValid())) {
      thisObject.OnError(6, "Bad Channel object, you must select a Channel.", false);
    } else {
      // The player that owns the channel is fetched from the channel itself, so this works whether
      // the channel came from SignOn or from a select action.
      thisObject.selectedChannel.getPlayer().RemoveChannel(thisObject.selectedChannel);
      thisObject.selectedChannel.SignOff();
      thisObject.selectedChannel = null;
      // The selected user belongs to the signed-off channel, so it is cleared together with it.
      thisObject.selectedUser = null;
    }
  }

  /**
   * Range 0 to GetUserCount() - 1 of the selected channel; anything else reports code 13 and keeps
   * the previous user.
   */
  private void aPC_SelectUser(int nIndex)
  {
    if ((thisObject.selectedChannel == null) || (!thisObject.selectedChannel.IsValid())) {
      thisObject.OnError(6, "Bad Channel object, you must select a Channel.", false);
    } else if ((nIndex < 0) || (nIndex >= thisObject.selectedChannel.GetUserCount())) {
      thisObject.OnError(13, "Invalid User index.", false);
    } else {
      thisObject.selectedUser = thisObject.selectedChannel.GetUser(nIndex);
    }
  }

  // Network + Player + Channel + User

  private void aPCU_SendText(String szMsg, int nType)
  {
    // Needs only a valid selectedUser; the channel that user was picked from is not checked again.
    if (!isBehavedStr(szMsg)) {
      thisObject.OnError(18, "Bad text message, you must choose a non-null value.", false);
    } else if ((thisObject.selectedUser == null) || (!thisObject.selectedUser.IsValid())) {
      thisObject.OnError(7, "Bad User object, you must select a User.", false);
    } else {
      thisObject.selectedUser.SendText(szMsg, nType);
    }
  }

  /**
   * Same checks as aPCU_SendText, forwarding to the user's BlastText.
   */
  private void aPCU_BlastText(String szMsg, int nType)
  {
    if (!isBehavedStr(szMsg)) {
      thisObject.OnError(18, "Bad text message, you must choose a non-null value.", false);
    } else if ((thisObject.selectedUser == null) || (!thisObject.selectedUser.IsValid())) {
      thisObject.OnError(7, "Bad User object, you must select a User.", false);
    } else {
      thisObject.selectedUser.BlastText(szMsg, nType);
    }
  }

  // Network

  private void a_SelectServer(int nIndex)
  {
    // Mirrors a_SelectPlayer for servers: range 0 to serverCount() - 1, code 4 without moo and
    // code 14 for a bad index.
    if (thisObject.moo == null) {
      thisObject.OnError(4, "Bad Moo object, Moo has not been properly instantiated.", false);
    } else if ((nIndex < 0) || (nIndex >= thisObject.moo.serverCount())) {
      thisObject.OnError(14, "Invalid Server index.", false);
    } else {
      thisObject.selectedServer = thisObject.moo.getServer(nIndex);
    }
  }

  // Network + Server

  private void aS_SetMotd(String szMOTD)
  {
    // A blank message of the day reports code 19 before the server is checked.
    if (!isBehavedStr(szMOTD)) {
      thisObject.OnError(19, "Bad message of the day, can not to be null.", false);
    } else if ((thisObject.selectedServer == null) || (!thisObject.selectedServer.IsValid())) {
      thisObject.OnError(8, "Bad Server object, you must select a Server.", false);
    } else {
      thisObject.selectedServer.SetMOTD(szMOTD);
    }
  }

  /**
   * Text sent at server level goes through the server object; the per-connection and per-session
   * variants below target narrower recipients.
   */
  private void aS_SendText(String szMsg, int nType)
  {
    if (!isBehavedStr(szMsg)) {
      thisObject.OnError(18, "Bad text message, you must choose a non-null value.", false);
    } else if ((thisObject.selectedServer == null) || (!thisObject.selectedServer.IsValid())) {
      thisObject.OnError(8, "Bad Server object, you must select a Server.", false);
    } else {
      thisObject.selectedServer.SendText(szMsg, nType);
    }
  }

  /**
   * Same checks as aS_SendText, forwarding to the server's BlastText.
   */
  private void aS_BlastText(String szMsg, int nType)
  {
    if (!isBehavedStr(szMsg)) {
      thisObject.OnError(18, "Bad text message, you must choose a non-null value.", false);
    } else if ((thisObject.selectedServer == null) || (!thisObject.selectedServer.IsValid())) {
      thisObject.OnError(8, "Bad Server object, you must select a Server.", false);
    } else {
      thisObject.selectedServer.BlastText(szMsg, nType);
    }
  }

  /**
   * Only selectedServer is cleared; connection and session selections made under this server stay
   * in their fields and are guarded later by their own IsValid() checks.
   */
  private void aS_Disconnect()
  {
    if ((thisObject.selectedServer == null) || (!thisObject.selectedServer.IsValid())) {
      thisObject.OnError(8, "Bad Server object, you must select a Server.", false);
    } else {
      thisObject.selectedServer.Disconnect();
      thisObject.selectedServer = null;
    }
  }

  /**
   * Range 0 to GetConnectionCount() - 1 of the selected server; other values report code 15.
   */
  private void aS_SelectConnection(int nIndex)
  {
    if ((thisObject.selectedServer == null) || (!thisObject.selectedServer.IsValid())) {
      thisObject.OnError(8, "Bad Server object, you must select a Server.", false);
    } else if ((nIndex < 0) || (nIndex >= thisObject.selectedServer.GetConnectionCount())) {
      thisObject.OnError(15, "Invalid Connection index.", false);
    } else {
      thisObject.selectedConnection = thisObject.selectedServer.GetConnection(nIndex);
    }
  }

  // Network + Server + Connection

  private void aSC_SendText(String szMsg, int nType)
  {
    // The SC and SSC handlers share selectedConnection, so they act on whichever connection was
    // selected last, through the server or through a session.
    if (!isBehavedStr(szMsg)) {
      thisObject.OnError(18, "Bad text message, you must choose a non-null value.", false);
    } else if ((thisObject.selectedConnection == null) || (!thisObject.selectedConnection.IsValid())) {
      thisObject.OnError(9, "Bad Connection object, you must select a Connection.", false);
    } else {
      thisObject.selectedConnection.SendText(szMsg, nType);
    }
  }

  /**
   * Same checks as aSC_SendText, forwarding to the connection's BlastText.
   */
  private void aSC_BlastText(String szMsg, int nType)
  {
    if (!isBehavedStr(szMsg)) {
      thisObject.OnError(18, "Bad text message, you must choose a non-null value.", false);
    } else if ((thisObject.selectedConnection == null) || (!thisObject.selectedConnection.IsValid())) {
      thisObject.OnError(9, "Bad Connection object, you must select a Connection.", false);
    } else {
      thisObject.selectedConnection.BlastText(szMsg, nType);
    }
  }

  private void aSC_Disconnect()
  {
    if ((thisObject.selectedConnection == null) || (!thisObject.selectedConnection.IsValid())) {
      thisObject.OnError(9, "Bad Connection object, you must select a Connection.", false);
    } else {
      // The connection is destroyed through the server it reports from GetServer(), not through
      // the server that is currently selected.
      thisObject.selectedConnection.GetServer().DestroyConnection(thisObject.selectedConnection);
      thisObject.selectedConnection = null;
    }
  }

  /**
   * Lists the sessions of the selected connection; range 0 to GetSessionCount() - 1, otherwise
   * code 16.
   */
  private void aSC_SelectSession(int nIndex)
  {
    if ((thisObject.selectedConnection == null) || (!thisObject.selectedConnection.IsValid())) {
      thisObject.OnError(9, "Bad Connection object, you must select a Connection.", false);
    } else if ((nIndex < 0) || (nIndex >= thisObject.selectedConnection.GetSessionCount())) {
      thisObject.OnError(16, "Invalid Session index.", false);
    } else {
      thisObject.selectedSession = thisObject.selectedConnection.GetSession(nIndex);
    }
  }

  // Network + Server + Connection + Session

  private void aSCS_SendText(String szMsg, int nType)
  {
    // The SCS and SS handlers share selectedSession, so each sends to the session most recently
    // selected by either route.
    if (!isBehavedStr(szMsg)) {
      thisObject.OnError(18, "Bad text message, you must choose a non-null value.", false);
    } else if ((thisObject.selectedSession == null) || (!thisObject.selectedSession.IsValid())) {
      thisObject.OnError(10, "Bad Session object, you must select a Session.", false);
    } else {
      thisObject.selectedSession.SendText(szMsg, nType);
    }
  }

  /**
   * Same checks as aSCS_SendText, forwarding to the session's BlastText.
   */
  private void aSCS_BlastText(String szMsg, int nType)
  {
    if (!isBehavedStr(szMsg)) {
      thisObject.OnError(18, "Bad text message, you must choose a non-null value.", false);
    } else if ((thisObject.selectedSession == null) || (!thisObject.selectedSession.IsValid())) {
      thisObject.OnError(10, "Bad Session object, you must select a Session.", false);
    } else {
      thisObject.selectedSession.BlastText(szMsg, nType);
    }
  }

  private void aSCS_SignOff()
  {
    if ((thisObject.selectedSession == null) || (!thisObject.selectedSession.IsValid())) {
      thisObject.OnError(10, "Bad Session object, you must select a Session.", false);
    } else {
      // As with connections, the session is removed through its own server from GetServer() before
      // the selection is cleared.
      thisObject.selectedSession.GetServer().DestroySession(thisObject.selectedSession);
      thisObject.selectedSession = null;
    }
  }

  // Network + Server

  private void aS_SelectSession(int nIndex)
  {
    // Picks from the sessions listed directly on the server, the second way, besides going through
    // a connection, to fill selectedSession; a bad index again reports code 16.
    if ((thisObject.selectedServer == null) || (!thisObject.selectedServer.IsValid())) {
      thisObject.OnError(8, "Bad Server object, you must select a Server.", false);
    } else if ((nIndex < 0) || (nIndex >= thisObject.selectedServer.GetSessionCount())) {
      thisObject.OnError(16, "Invalid Session index.", false);
    } else {
      thisObject.selectedSession = thisObject.selectedServer.GetSession(nIndex);
    }
  }

  // Network + Server + Session

  private void aSS_SendText(String szMsg, int nType)
  {
    // Same behaviour as aSCS_SendText, since both read the one selectedSession field.
    if (!isBehavedStr(szMsg)) {
      thisObject.OnError(18, "Bad text message, you must choose a non-null value.", false);
    } else if ((thisObject.selectedSession == null) || (!thisObject.selectedSession.IsValid())) {
      thisObject.OnError(10, "Bad Session object, you must select a Session.", false);
    } else {
      thisObject.selectedSession.SendText(szMsg, nType);
    }
  }

  /**
   * Same checks as aSS_SendText, forwarding to the session's BlastText.
   */
  private void aSS_BlastText(String szMsg, int nType)
  {
    if (!isBehavedStr(szMsg)) {
      thisObject.OnError(18, "Bad text message, you must choose a non-null value.", false);
    } else if ((thisObject.selectedSession == null) || (!thisObject.selectedSession.IsValid())) {
      thisObject.OnError(10, "Bad Session object, you must select a Session.", false);
    } else {
      thisObject.selectedSession.BlastText(szMsg, nType);
    }
  }

  private void aSS_SignOff()
  {
    // Same steps as aSCS_SignOff: destroy through the session's server, then clear the selection.
    if ((thisObject.selectedSession == null) || (!thisObject.selectedSession.IsValid())) {
      thisObject.OnError(10, "Bad Session object, you must select a Session.", false);
    } else {
      thisObject.selectedSession.GetServer().DestroySession(thisObject.selectedSession);
      thisObject.selectedSession = null;
    }
  }

  /**
   * Walks from a session to its connections: range 0 to GetConnectionCount() - 1 of the selected
   * session, otherwise code 15.
   */
  private void aSS_SelectConnection(int nIndex)
  {
    if ((thisObject.selectedSession == null) || (!thisObject.selectedSession.IsValid())) {
      thisObject.OnError(10, "Bad Session object, you must select a Session.", false);
    } else if ((nIndex < 0) || (nIndex >= thisObject.selectedSession.GetConnectionCount())) {
      thisObject.OnError(15, "Invalid Connection index.", false);
    } else {
      thisObject.selectedConnection = thisObject.selectedSession.GetConnection(nIndex);
    }
  }

  // Network + Server + Session + Connection

  private void aSSC_SendText(String szMsg, int nType)
  {
    // Same behaviour as aSC_SendText, since both read selectedConnection.
    if (!isBehavedStr(szMsg)) {
      thisObject.OnError(18, "Bad text message, you must choose a non-null value.", false);
    } else if ((thisObject.selectedConnection == null) || (!thisObject.selectedConnection.IsValid())) {
      thisObject.OnError(9, "Bad Connection object, you must select a Connection.", false);
    } else {
      thisObject.selectedConnection.SendText(szMsg, nType);
    }
  }

  /**
   * Same checks as aSSC_SendText, forwarding to the connection's BlastText.
   */
  private void aSSC_BlastText(String szMsg, int nType)
  {
    if (!isBehavedStr(szMsg)) {
      thisObject.OnError(18, "Bad text message, you must choose a non-null value.", false);
    } else if ((thisObject.selectedConnection == null) || (!thisObject.selectedConnection.IsValid())) {
      thisObject.OnError(9, "Bad Connection object, you must select a Connection.", false);
    } else {
      thisObject.selectedConnection.BlastText(szMsg, nType);
    }
  }

  private void aSSC_Disconnect()
  {
    if ((thisObject.selectedConnection == null) || (!thisObject.selectedConnection.IsValid())) {
      thisObject.OnError(9, "Bad Connection object, you must select a Connection.", false);
    } else {
      // Same steps as aSC_Disconnect; only selectedConnection is cleared and selectedSession
      // stays.
      thisObject.selectedConnection.GetServer().DestroyConnection(thisObject.selectedConnection);
      thisObject.selectedConnection = null;
    }
  }

  /**
   * Follows the player chain from moo.headPlayer through getNextPlayer() and selects the first
   * player whose GetId() equals nID. If none matches, selectedPlayer becomes null before code 21
   * is reported, unlike index selection, which keeps the old player on failure.
   */
  private void a_SelectPlayerID(int nID)
  {
    mooclickMooPlayer pPlayer;

    if (thisObject.moo == null) {
      thisObject.OnError(4, "Bad Moo object, Moo has not been properly instantiated.", false);
    } else {
      // An empty chain (headPlayer null) skips the loop and ends in the not-found branch.
      pPlayer = thisObject.moo.headPlayer;
      while (pPlayer != null) {
        if (nID == pPlayer.GetId()) {
          thisObject.selectedPlayer = pPlayer;
          return;
        }
        pPlayer = pPlayer.getNextPlayer();
      }
      thisObject.selectedPlayer = null;
      thisObject.OnError(21, "Invalid Player ID.", false);
    }
  }

  /**
   * The comparison is exact and case-sensitive through String.equals, with the first match in
   * chain order winning: with players "Ann" and "ann", asking for "ann" skips the first and picks
   * the second. A miss clears selectedPlayer and reports code 26.
   */
  private void a_SelectPlayerName(String szName)
  {
    mooclickMooPlayer pPlayer;

    if (thisObject.moo == null) {
      thisObject.OnError(4, "Bad Moo object, Moo has not been properly instantiated.", false);
    } else {
      pPlayer = thisObject.moo.headPlayer;
      while (pPlayer != null) {
        if (szName.equals(pPlayer.GetName())) {
          thisObject.selectedPlayer = pPlayer;
          return;
        }
        pPlayer = pPlayer.getNextPlayer();
      }
      thisObject.selectedPlayer = null;
      thisObject.OnError(26, "Invalid Player Name.", false);
    }
  }

  /**
   * FindChannel returns a list index, and -1 means no channel has that ID; the index is then
   * turned into the channel through GetChannel.
   */
  private void aP_SelectChannelID(int nID)
  {
    int nIndex;

    if ((thisObject.selectedPlayer == null) || (!thisObject.selectedPlayer.isValid())) {
      thisObject.OnError(5, "Bad Player object, you must select a Player.", false);
    } else {
      nIndex = thisObject.selectedPlayer.FindChannel(nID);
      if (nIndex != -1) {
        thisObject.selectedChannel = thisObject.selectedPlayer.GetChannel(nIndex);
      } else {
        // The stale channel is dropped on a miss, so later channel actions report code 6 instead
        // of acting on the old one.
        thisObject.selectedChannel = null;
        thisObject.OnError(22, "Invalid Channel ID.", false);
      }
    }
  }

  /**
   * Scans the player's channels by index, reading GetChannelCount() again on each pass, and
   * selects the first whose GetName() equals szName exactly; a miss clears selectedChannel and
   * reports code 27.
   */
  private void aP_SelectChannelName(String szName)
  {
    mooclickMooChannel pChannel;
    int nIndex;

    if ((thisObject.selectedPlayer == null) || (!thisObject.selectedPlayer.isValid())) {
      thisObject.OnError(5, "Bad Player object, you must select a Player.", false);
    } else {
      nIndex = 0;
      while (nIndex < thisObject.selectedPlayer.GetChannelCount()) {
        pChannel = thisObject.selectedPlayer.GetChannel(nIndex);
        if (szName.equals(pChannel.GetName())) {
          thisObject.selectedChannel = pChannel;
          return;
        }
        nIndex++;
      }
      thisObject.selectedChannel = null;
      thisObject.OnError(27, "Invalid Channel Name.", false);
    }
  }

  /**
   * FindUser returns the user itself or null, so no index step is needed, unlike the channel
   * lookup by ID.
   */
  private void aPC_SelectUserID(int nID)
  {
    mooclickMooUser pUser;

    if ((thisObject.selectedChannel == null) || (!thisObject.selectedChannel.IsValid())) {
      thisObject.OnError(6, "Bad Channel object, you must select a Channel.", false);
    } else {
      pUser = thisObject.selectedChannel.FindUser(nID);
      if (pUser != null) {
        thisObject.selectedUser = pUser;
      } else {
        thisObject.selectedUser = null;
        thisObject.OnError(23, "Invalid User ID.", false);
      }
    }
  }

  /**
   * Linear scan over the channel's users by index with an exact name match; the first match wins,
   * and a miss clears selectedUser and reports code 28.
   */
  private void aPC_SelectUserName(String szName)
  {
    mooclickMooUser pUser;
    int nIndex;

    if ((thisObject.selectedChannel == null) || (!thisObject.selectedChannel.IsValid())) {
      thisObject.OnError(6, "Bad Channel object, you must select a Channel.", false);
    } else {
      nIndex = 0;
      while (nIndex < thisObject.selectedChannel.GetUserCount()) {
        pUser = thisObject.selectedChannel.GetUser(nIndex);
        if (szName.equals(pUser.GetName())) {
          thisObject.selectedUser = pUser;
          return;
        }
        nIndex++;
      }
      thisObject.selectedUser = null;
      thisObject.OnError(28, "Invalid User Name.", false);
    }
  }

  /**
   * FindConnection on the server returns the connection or null; null clears selectedConnection
   * and reports code 24.
   */
  private void aS_SelectConnectionID(int nID)
  {
    mooclickMooConnection pConnection;

    if ((thisObject.selectedServer == null) || (!thisObject.selectedServer.IsValid())) {
      thisObject.OnError(8, "Bad Server object, you must select a Server.", false);
    } else {
      pConnection = thisObject.selectedServer.FindConnection(nID);
      if (pConnection != null) {
        thisObject.selectedConnection = pConnection;
      } else {
        thisObject.selectedConnection = null;
        thisObject.OnError(24, "Invalid Connection ID.", false);
      }
    }
  }

  /**
   * Index scan over the server's connections comparing GetName() exactly; a miss clears
   * selectedConnection and reports code 29.
   */
  private void aS_SelectConnectionName(String szName)
  {
    mooclickMooConnection pConnection;
    int nIndex;

    if ((thisObject.selectedServer == null) || (!thisObject.selectedServer.IsValid())) {
      thisObject.OnError(8, "Bad Server object, you must select a Server.", false);
    } else {
      nIndex = 0;
      while (nIndex < thisObject.selectedServer.GetConnectionCount()) {
          pConnection = thisObject.selectedServer.GetConnection(nIndex);
          if (szName.equals(pConnection.GetName())) {
            thisObject.selectedConnection = pConnection;
            return;
          }
          nIndex++;
        }
        thisObject.selectedConnection = null;
        thisObject.OnError(29, "Invalid Connection Name.", false);
      }
  }

  /**
   * Searches only the selected connection's sessions, comparing GetId() while scanning by index; a
   * miss clears selectedSession and reports code 25, the same code as the server-level lookup.
   */
  private void aSC_SelectSessionID(int nID)
  {
    mooclickMooSession pSession;
    int nIndex;

    if ((thisObject.selectedConnection == null) || (!thisObject.selectedConnection.IsValid())) {
      thisObject.OnError(9, "Bad Connection object, you must select a Connection.", false);
    } else {
      nIndex = 0;
      while (nIndex < thisObject.selectedConnection.GetSessionCount()) {
        pSession = thisObject.selectedConnection.GetSession(nIndex);
        if (pSession.GetId() == nID) {
          thisObject.selectedSession = pSession;
          return;
        }
        nIndex++;
      }
      thisObject.selectedSession = null;
      thisObject.OnError(25, "Invalid Session ID.", false);
    }
  }

  /**
   * Same scan as aSC_SelectSessionID but matching the name exactly; a miss reports code 30.
   */
  private void aSC_SelectSessionName(String szName)
  {
    mooclickMooSession pSession;
    int nIndex;

    if ((thisObject.selectedConnection == null) || (!thisObject.selectedConnection.IsValid())){
      thisObject.OnError(9, "Bad Connection object, you must select a Connection.", false);
    } else {
      nIndex = 0;
      while (nIndex < thisObject.selectedConnection.GetSessionCount()) {
        pSession = thisObject.selectedConnection.GetSession(nIndex);
        if (szName.equals(pSession.GetName())) {
          thisObject.selectedSession = pSession;
          return;
        }
        nIndex++;
      }
      thisObject.selectedSession = null;
      thisObject.OnError(30, "Invalid Session Name.", false);
    }
  }

  /**
   * Looks the ID up among all of the server's sessions through FindSession(int) instead of a local
   * loop.
   */
  private void aS_SelectSessionID(int nID)
  {
    mooclickMooSession pSession;

    if ((thisObject.selectedServer == null) || (!thisObject.selectedServer.IsValid())) {
      thisObject.OnError(8, "Bad Server object, you must select a Server.", false);
    } else {
      pSession = thisObject.selectedServer.FindSession(nID);
      if (pSession != null) {
        thisObject.selectedSession = pSession;
      } else {
        thisObject.selectedSession = null;
        thisObject.OnError(25, "Invalid Session ID.", false);
      }
    }
  }

  /**
   * Uses the String overload of FindSession; the matching rule belongs to the server, not to this
   * class.
   */
  private void aS_SelectSessionName(String szName)
  {
    mooclickMooSession pSession;

    if ((thisObject.selectedServer == null) || (!thisObject.selectedServer.IsValid())) {
      thisObject.OnError(8, "Bad Server object, you must select a Server.", false);
    } else {
      pSession = thisObject.selectedServer.FindSession(szName);
      if (pSession != null) {
        thisObject.selectedSession = pSession;
      } else {
        thisObject.selectedSession = null;
        thisObject.OnError(30, "Invalid Session Name.", false);
      }
    }
  }

  /**
   * Scans the selected session's connections by index for a matching GetId(); a miss clears
   * selectedConnection and reports code 24.
   */
  private void aSS_SelectConnectionID(int nID)
  {
    mooclickMooConnection pConnection;
    int nIndex;

    if ((thisObject.selectedSession == null) || (!thisObject.selectedSession.IsValid())) {
      thisObject.OnError(10, "Bad Session object, you must select a Session.", false);
    } else {
      nIndex = 0;
      while (nIndex < thisObject.selectedSession.GetConnectionCount()) {
        pConnection = thisObject.selectedSession.GetConnection(nIndex);
        if (pConnection.GetId() == nID) {
          thisObject.selectedConnection = pConnection;
          return;
        }
        nIndex++;
      }
      thisObject.selectedConnection = null;
      thisObject.OnError(24, "Invalid Connection ID.", false);
    }
  }

  /**
   * Same scan as aSS_SelectConnectionID but with an exact name match; a miss reports code 29, the
   * same as the server-level name lookup.
   */
  private void aSS_SelectConnectionName(String szName)
  {
    mooclickMooConnection pConnection;
    int nIndex;

    if ((thisObject.selectedSession == null) || (!thisObject.selectedSession.IsValid())) {
      thisObject.OnError(10, "Bad Session object, you must select a Session.", false);
    } else {
      nIndex = 0;
      while (nIndex < thisObject.selectedSession.GetConnectionCount()) {
        pConnection = thisObject.selectedSession.GetConnection(nIndex);
          if (szName.equals(pConnection.GetName())) {
          thisObject.selectedConnection = pConnection;
          return;
        }
        nIndex++;
      }
      thisObject.selectedConnection = null;
      thisObject.OnError(29, "Invalid Connection Name.", false);
    }
  }
}
