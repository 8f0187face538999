/*
 * Sends a TSS request with status "S" or "B" to an eterm server, either by ticket number or by
 * PNR, segment and name. Each public method fixes the status code and passes it to one of two
 * private routines. Both routines run the same sequence through the inherited sendCommand:
 * CLIENTINIT, LOCKPID to obtain an eterm, "I", the TSS command, then UNLOCKPID. They pause
 * getCommandInterval() milliseconds after most calls. The result is a HashMap whose "returnflag"
 * is "1" on success or "0" on failure, with "returninfo" carrying the reason.
 */
package com.jalrizo.pnr;

import java.io.IOException;
import java.util.HashMap;

public class TSS extends PNRCommand {
    public TSS() throws IOException  {
        super();
    }

    /**
     * Uses status "S"; releaseTkt differs only in sending "B".
     */
    public HashMap holdTkt(String strTn, String strPid, String strServer) throws IOException  {
        String strPnrStatus = "S";
        return tssTkt(strTn, strPid, strServer, strPnrStatus);
    }

    public HashMap releaseTkt(String strTn, String strPid, String strServer) throws IOException  {
        String strPnrStatus = "B";
        return tssTkt(strTn, strPid, strServer, strPnrStatus);
    }


    /**
     * Same pairing as the ticket methods, "S" here and "B" in releasePNR, but with the PNR-based
     * command.
     */
    public HashMap holdPNR(String strPnr, String strSegment, String strName, String strPid, String strServer) throws IOException  {
        String strPnrStatus = "S";
        return tssPNR(strPnr, strSegment, strName, strPid, strServer, strPnrStatus);
    }

    public HashMap releasePNR(String strPnr, String strSegment, String strName, String strPid, String strServer) throws IOException  {
        String strPnrStatus = "B";
        return tssPNR(strPnr, strSegment, strName, strPid, strServer, strPnrStatus);
    }

    /**
     * Returns returnflag "1" only when the TSS reply is flagged neither "0" nor "9" and contains
     * "ACCEPTED"; every other outcome yields "0". Exceptions inside the try become a "0" result,
     * but the unlock sent from the catch block is unguarded, so anything it throws leaves the
     * method.
     */
    private HashMap tssTkt(String strTn, String strPid, String strServer, String strPnrStatus) throws IOException  {
        HashMap mp=new HashMap();  //声明并实例化 HashMap
        // Starts empty so the catch block's UNLOCKPID has a value even when the failure comes
        // before the locked eterm is known.
        String strEterm = new String();
        try{
            long lngCommandInterval = getCommandInterval();
            String strUnit = "ETERM";  //使用单位
            strServer=strServer.toUpperCase();
            String strActive = new String();
            String strCommand  = new String();

            // For ticket "7811234567890" and a hold, this builds "TSS:TN/7811234567890/S".
            strCommand = "TSS:TN/"+strTn+"/"+strPnrStatus;

            strActive = "CLIENTINIT";
            sendCommand(strServer,"",strActive,"","");

            //取得Pid锁定的eterm
            strActive = "LOCKPID";
            String msgFlag=sendCommand(strServer,strPid,strActive,"","");
            // A first character of "0" or "9" counts as failure throughout; an empty reply makes
            // substring throw into the catch block. No eterm is locked yet, so nothing is unlocked
            // here.
            String flagString = msgFlag.substring(0,1);
            if (flagString.equals("0") || flagString.equals("9")) {
               mp.put("returnflag", "0");
               mp.put("returninfo","etermserver无空闲配置执行请求操作");
               return mp;
            }
            // The eterm name starts at the third character and ends before the first ";", so
            // "1:E05;..." gives "E05"; a reply without ";" makes substring throw.
            strEterm =msgFlag.substring(2);
            strEterm =strEterm.substring(0,strEterm.indexOf(";"));

            strActive = "I";
            msgFlag=sendCommand(strServer,"",strActive,strUnit,strEterm);
            // Waits the configured interval before reading the reply, as after each later command
            // except the final successful unlock.
            Thread.sleep(lngCommandInterval);
            flagString = msgFlag.substring(0,1);
            if (flagString.equals("0") || flagString.equals("9")) {
               sendCommand(strServer,strPid,"UNLOCKPID","",strEterm);
               Thread.sleep(lngCommandInterval);
               mp.put("returnflag", "0");
               mp.put("returninfo","指令I出错");
               return mp;
            }
            //提交TSS指令
            msgFlag=sendCommand(strServer,"",strCommand,strUnit,strEterm);
            Thread.sleep(lngCommandInterval);
            flagString = msgFlag.substring(0,1);
            if (flagString.equals("0") || flagString.equals("9")) {
               // After a failed TSS command, "I" is sent again before releasing the lock, a step
               // the success path skips.
               sendCommand(strServer,"","I",strUnit,strEterm);
               Thread.sleep(lngCommandInterval);
               sendCommand(strServer,strPid,"UNLOCKPID","",strEterm);
               Thread.sleep(lngCommandInterval);
               mp.put("returnflag", "0");
               // Drops the first three characters of the reply and trims the rest to form the
               // error text.
               mp.put("returninfo",msgFlag.substring(3).trim());
               return mp;
            }
            // A reply that passes the flag check still counts as failure unless it contains
            // "ACCEPTED".
            if (msgFlag.indexOf("ACCEPTED") < 0){
               sendCommand(strServer,"","I",strUnit,strEterm);
               Thread.sleep(lngCommandInterval);
               sendCommand(strServer,strPid,"UNLOCKPID","",strEterm);
               Thread.sleep(lngCommandInterval);
               mp.put("returnflag", "0");
               mp.put("returninfo",msgFlag.substring(3).trim());
               return mp;
            }
            // The lock is released on every exit after a successful LOCKPID, so any new early
            // return must keep this call.
            sendCommand(strServer,strPid,"UNLOCKPID","",strEterm);
            mp.put("returnflag", "1");
            mp.put("returninfo","");
            return mp;
        }
        catch (Exception e)
        {
           sendCommand(strServer,strPid,"UNLOCKPID","",strEterm);
           mp.put("returnflag", "0");
           mp.put("returninfo",String.valueOf(e));
           return mp;
        }
    }

    /**
     * Mirrors tssTkt step for step and returns the same map shape; only the command text differs,
     * so changes to the sequence must be made in both.
     */
    private HashMap tssPNR(String strPnr, String strSegment, String strName, String strPid, String strServer, String strPnrStatus) throws IOException  {
        HashMap mp=new HashMap();  //声明并实例化 HashMap
        String strEterm = new String();
        try{
            long lngCommandInterval = getCommandInterval();
            String strUnit = "ETERM";  //使用单位
            strServer=strServer.toUpperCase();
            String strActive = new String();
            String strCommand  = new String();

            // For PNR "ABC123", segment "1", status "B" and name "ZHANG" this builds
            // "TSS:CN/ABC123/1/B/ZHANG    .", with four spaces and a dot after the name.
            strCommand = "TSS:CN/"+strPnr+"/"+strSegment+"/"+strPnrStatus+"/"+strName+"    .";

            strActive = "CLIENTINIT";
            sendCommand(strServer,"",strActive,"","");

            //取得Pid锁定的eterm
            strActive = "LOCKPID";
            String msgFlag=sendCommand(strServer,strPid,strActive,"","");
            String flagString = msgFlag.substring(0,1);
            if (flagString.equals("0") || flagString.equals("9")) {
               mp.put("returnflag", "0");
               mp.put("returninfo","etermserver无空闲配置执行请求操作");
               return mp;
            }
            strEterm =msgFlag.substring(2);
            strEterm =strEterm.substring(0,strEterm.indexOf(";"));

            strActive = "I";
            msgFlag=sendCommand(strServer,"",strActive,strUnit,strEterm);
            Thread.sleep(lngCommandInterval);
            flagString = msgFlag.substring(0,1);
            if (flagString.equals("0") || flagString.equals("9")) {
               sendCommand(strServer,strPid,"UNLOCKPID","",strEterm);
               Thread.sleep(lngCommandInterval);
               mp.put("returnflag", "0");
               mp.put("returninfo","指令I出错");
               return mp;
            }
            //提交TSS指令
            msgFlag=sendCommand(strServer,"",strCommand,strUnit,strEterm);
            Thread.sleep(lngCommandInterval);
            flagString = msgFlag.substring(0,1);
            if (flagString.equals("0") || flagString.equals("9")) {
               sendCommand(strServer,"","I",strUnit,strEterm);
               Thread.sleep(lngCommandInterval);
               sendCommand(strServer,strPid,"UNLOCKPID","",strEterm);
               Thread.sleep(lngCommandInterval);
               mp.put("returnflag", "0");
               mp.put("returninfo",msgFlag.substring(3).trim());
               return mp;
            }
            if (msgFlag.indexOf("ACCEPTED") < 0){
               sendCommand(strServer,"","I",strUnit,strEterm);
               Thread.sleep(lngCommandInterval);
               sendCommand(strServer,strPid,"UNLOCKPID","",strEterm);
               Thread.sleep(lngCommandInterval);
               mp.put("returnflag", "0");
               mp.put("returninfo",msgFlag.substring(3).trim());
               return mp;
            }
            sendCommand(strServer,strPid,"UNLOCKPID","",strEterm);
            mp.put("returnflag", "1");
            mp.put("returninfo","");
            return mp;
        }
        catch (Exception e)
        {
           sendCommand(strServer,strPid,"UNLOCKPID","",strEterm);
           mp.put("returnflag", "0");
           mp.put("returninfo",String.valueOf(e));
           return mp;
        }
    }
}
