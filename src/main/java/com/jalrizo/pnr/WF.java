/*
 * Fetches a weather line for an area from an eterm server by sending CLIENTINIT, then "WF:" plus
 * the area, and cutting the text after today's date out of the reply. Every failure, including any
 * exception, returns an empty string.
 */
package com.jalrizo.pnr;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WF extends PNRCommand {
    public WF() throws IOException  {
        super();
    }
    public String getWF(String strArea, String strServer) throws IOException  {
        try{
            long lngCommandInterval = getCommandInterval();
            // Today's date in the reply's format, so 5 March gives "3月5日"; the reply must contain
            // it.
            SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
            Date now = new Date();
            String dateString = sdf.format(now);

            strServer=strServer.toUpperCase();
            String strUnit = "ETERM";  //使用单位
            String strEterm = new String();
            String strActive = new String();
            String strCommand  = new String();
            //激活
            strActive = "CLIENTINIT";
            sendCommand(strServer,"",strActive,"","");

            //取得天气信息
            strCommand = "WF:"+strArea;
            String szMsg = sendCommand(strServer,"",strCommand,strUnit,strEterm);
            Thread.sleep(lngCommandInterval);
            String strErrFlag = szMsg.substring(0,1);
            if (strErrFlag.equals("0") || strErrFlag.equals("9")) return "";
            //分离天气信息
            if (szMsg.indexOf("星期") < 0 ) return "";
            if (szMsg.indexOf("最低气温") < 0 ) return "";
            if (szMsg.indexOf(dateString) < 0 ) return "";
            // Skips ten characters counted from the start of the date match, then everything
            // through the next ":", and returns the text up to the following CRLF; a missing CRLF
            // makes substring throw, giving "".
            szMsg=szMsg.substring(szMsg.indexOf(dateString)+10);
            szMsg=szMsg.substring(szMsg.indexOf(":")+1).trim();
            while (szMsg.substring(0,1).equals("\r") || szMsg.substring(0,1).equals("\n") ){
                  szMsg=szMsg.substring(1);
            }
            szMsg=szMsg.substring(0,szMsg.indexOf("\r\n")).trim();
            return szMsg;
        }
        catch (Exception e)
        {
           return "";
        }
    }
}
