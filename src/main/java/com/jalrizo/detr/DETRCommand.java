package com.jalrizo.detr;

import com.jalrizo.eterm.EtermServletClient;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 通过HTTP协议服务端口映象ETERM客户端发送DETR指令，获取相关数据值类的基类
 */
public class DETRCommand{
  private EtermServletClient etermServletClient;
  /**
   * This default of 2000 ms stays unless "commandinterval" is present and parses as a long.
   */
  private long commandInterval=2000;//指令间延时毫秒数
  private String defaultOffice=new String();//默认情况下的缺省OFFICE

  /**
   * The settings come from the "base" bundle. A missing "etermservleturl" is thrown as an
   * IOException; any later missing key or parse error is swallowed, and fields not yet assigned
   * keep their defaults.
   */
  public DETRCommand() throws java.io.IOException{
    try{
      ResourceBundle resourceBundle=ResourceBundle.getBundle("base",Locale.US);
      String servletURL=resourceBundle.getString("etermservleturl");
      etermServletClient=new EtermServletClient(servletURL);
      commandInterval=Long.parseLong(resourceBundle.getString("commandinterval"));
      defaultOffice=resourceBundle.getString("defaultoffice");
    }catch(Exception e){
      if(etermServletClient==null){
        throw new java.io.IOException(e);
      }
    }
  }
  public long getCommandInterval(){
    return commandInterval;
  }
  public String getDefaultOffice(){
    return defaultOffice;
  }
  /**
   * The call is passed straight to the HTTP client. Callers read the first character of the reply
   * as the status.
   */
  public String sendCommand(String usercode,String officecode,String cmdstring,String cmdtype,String etermcode) throws java.io.IOException{
    return etermServletClient.sendCommand(usercode,officecode,cmdstring,cmdtype,etermcode);
  }
}
