/*
 * Looks up a ticket number from an ID number by driving a remote terminal client over HTTP. It
 * locks a client, signs in with I, and sends DETR:NI. While a selection list is open it pages with
 * PN, then signs out and unlocks before searching the gathered text. Each reply starts with a
 * one-character status, and 0 or 9 ends the lookup with an empty result. Each terminal command is
 * followed by a sleep of the configured interval. A single-ticket reply is checked against the PNR
 * and airline before its TKTN: field is cut out; in a list reply, the DETR:TN entry nearest before
 * the 'PNR /airline' text is returned.
 */
package com.jalrizo.detr;

/**
 * 通过HTTP协议服务端口映象ETERM客户端发送DETR指令，获取相关数据值
 */
public class DETR extends DETRCommand{
  /**
   * The superclass throws IOException when the base settings lack the servlet URL.
   */
  public DETR()  throws java.io.IOException {
    super();
  }

  /**
  * 根据指定的证件号，航空公司，客票PNR从ETERM客户端获取客票号
  * @param strNI: 证件号码
  * @param strDutyCode: 航空公司
  * @param strPNR: 客票PNR
  * @param strAgentCode: 系统号,操作员用户名
  * @return String: 客票号，如果没有找到，则返回值为空字符串
  */
  public String getTKTN(String strNI,String strDutyCode,String strPNR,String strAgentCode) throws java.io.IOException{

    //初始化工作:定义字符变量；得到指令间延时的时间和对传入的值进行处理
    long lngCommandInterval=getCommandInterval();//利用本类定义的功能函数得到指令间延时的时间
    strNI=strNI.trim().toUpperCase();//去掉证件号码两端的空格并转换为大写
    strDutyCode=strDutyCode.trim().toUpperCase();//去掉航空公司两端的空格并转换为大写
    strPNR=strPNR.trim().toUpperCase();//去掉PNR两端的空格并转换为大写
    strAgentCode=strAgentCode.trim().toUpperCase();//去掉操作员用户名两端的空格并转换为大写
    String strTemp="";//定义字符串临时变量
    String strTemp2="";//定义字符串临时变量
    String strClientID="";//锁定的ETERM客户端ID

    //开始获取ETERM客户端的数据
    try{

      //得到一个ETERM客户端ID
      strClientID=sendCommand(strAgentCode,"","LOCKPID","","");
      // On a 0 or 9 status from LOCKPID no client was locked, so the method returns without
      // sending UNLOCKPID.
      strTemp=strClientID.substring(0,1);
      if(strTemp.equals("0") || strTemp.equals("9")){
        return "";
      }
      // The client ID runs from the third character up to the next ';', so a reply of '1;7;' gives
      // '7'; a reply with no ';' throws and ends in the catch.
      strTemp=strClientID.substring(2);
      strTemp=strTemp.substring(0,strTemp.indexOf(";"));
      strClientID=strTemp;

      //登录系统,准备进入ETERM系统
      String strKey="I";//I指令
      String strReturnValue=sendCommand(strAgentCode,"",strKey,"ETERM",strClientID);
      Thread.sleep(lngCommandInterval);//休息一个间隔时间
      strTemp=strReturnValue.substring(0,1);
      if(strTemp.equals("0")||strTemp.equals("9")){
        sendCommand(strAgentCode,"","UNLOCKPID","",strClientID);
        return "";
      }
      if(strReturnValue.equals("1;;") || strReturnValue.indexOf("\u65e0\u6cd5\u767b\u5f55") >= 0 || strReturnValue.indexOf("\u901a\u4fe1\u4e2d\u65ad") >= 0 || strReturnValue.indexOf("\u5931\u53bb") >= 0 || strReturnValue.indexOf("\u672a\u8fde\u63a5") >= 0 || strReturnValue.indexOf("SESSION PATH DOWN") >= 0 || strReturnValue.indexOf("SI   ") >= 0){
        sendCommand(strAgentCode,"","UNLOCKPID","",strClientID);
        return "";
      }

      //进入ETERM系统,开始向eterm客户端发送指令获得信息
      String strCmdString="DETR:NI/"+strNI;//准备发送给ETERM客户端的指令
      strReturnValue=sendCommand(strAgentCode,"",strCmdString,"ETERM",strClientID);//将指令发送给ETERM
      Thread.sleep(lngCommandInterval);//休息一个间隔时间
      strTemp=strReturnValue.substring(0,1);
      if(strTemp.equals("0") || strTemp.equals("9")){
        sendCommand(strAgentCode,"","I","ETERM",strClientID);
        sendCommand(strAgentCode,"","UNLOCKPID","",strClientID);
        return "";
      }else{
        strTemp=RTTrim(strReturnValue);//进行整理工作,分解出反馈数据
        strReturnValue=strTemp+"\r\n";//将整理后的数据连接上回车换行
        strTemp=strReturnValue;//保存一份带有回车换行的反馈数据

        // While the gathered text holds a DETR:TN list without END OF SELECTION LIST, PN fetches
        // the next page and appends it after a CRLF; a non-1 status stops the loop and keeps the
        // pages already gathered.
        while(true){
          strTemp2=strTemp;
          if(strTemp2.indexOf("DETR:TN")>=0){//即通过证件号得到了客票号列表
            if(strTemp2.indexOf("END OF SELECTION LIST")<0){
              strReturnValue=sendCommand(strAgentCode,"","PN","ETERM",strClientID);//将指令发送给ETERM
              Thread.sleep(lngCommandInterval);//休息一个间隔时间
              strTemp=strReturnValue.substring(0,1);
              if(!strTemp.equals("1")){
                strReturnValue=strTemp2;//保留已得到的反馈数据
                break;
              }
              strTemp=RTTrim(strReturnValue);//进行整理工作,分解出反馈数据
              strReturnValue=strTemp2+strTemp+"\r\n";//将整理后的数据连接到原反馈数据后面
              strTemp=strReturnValue;//保存一份带有回车换行的反馈数据

            }else{//已到'END OF SELECTION LIST',退出循环
              strReturnValue=strTemp;
              break;
            }
          }else{
            break;
          }
        }
      }
      sendCommand(strAgentCode,"",strKey,"ETERM",strClientID);//将指令发送给ETERM
      try{
        sendCommand(strAgentCode,"","UNLOCKPID","",strClientID);//将指令发送给ETERM
      }catch(Exception e){}
      strClientID="";//已释放

      strTemp=strReturnValue;//进行客票信息的分析
      strTemp2=strTemp;
      // Without DETR:TN the reply is one ticket's detail rather than a list.
      if(strTemp2.indexOf("DETR:TN")<0){

        int intIndex=strTemp2.indexOf("TKTN:");//分析是否找到了有用的指令信息
        if(intIndex<0){//即不是有效的客票信息
          return ("");
        }else{//即是有效的客票信息
          String strCheckData="";//定义一个字符串，用于存放检查字符来检查找到的客票的有效性。
          String strCheckData2="";//定义一个字符串，用于存放航空公司检查字符

          // The PNR from its third character on and the first five characters of the airline code
          // must both appear in the reply, e.g. PNR 'ABC123' is looked for as 'C123'; a PNR under
          // two or an airline code under five characters throws, giving an empty result.
          strCheckData=strPNR.substring(2);
          strCheckData2=strDutyCode.substring(0,5);
          intIndex=strTemp2.indexOf(strCheckData);
          if(intIndex<0){//未找到的情况
            return ("");
          }else{//找到的情况
            intIndex=strTemp2.indexOf(strCheckData2);
            if(intIndex<0){//未找到的情况
              return ("");
            }else{//找到的情况
              //得到本次找到的客票信息
              strTemp=strTemp2;
              intIndex=strTemp.indexOf("TKTN:");//这个地方肯定可以找到
              // The ticket number is the 14 characters that start after 'TKTN:' and one more
              // character, trimmed.
              strTemp2=strTemp.substring(intIndex+6,intIndex+20);//得到客票号
              return strTemp2.trim();
            }
          }

        }//找到有效的客票信息
      }else{//找到了"DETR:TN"指令

        //得到本次找到的客票信息
        strTemp2=strPNR+" /"+strDutyCode;//将PNR和航空公司填上
        // In a list, the passenger's entry is found by the 'PNR /airline' text, and the number is
        // read from the last DETR:TN before it, skipping 'DETR:TN' and one more character.
        int intIndex=strTemp.indexOf(strTemp2);//得到'PNR /航空公司'的行标指
        if(intIndex>=0){//即找到了的情况
          //定义临时变量
          String strTemp3_1="";
          strTemp3_1=strTemp.substring(0,intIndex);//得到'PNR /航空公司'前面的字符串

          //得到最近的DETR:TN位置
          int intIndexEnd=0;
          intIndexEnd=strTemp3_1.lastIndexOf("DETR:TN");//从最后的位置开始往前找
          return strTemp3_1.substring(intIndexEnd+8,intIndexEnd+22).trim();
        }else{//即未找到的情况
          return ("");
        }
      }
    }catch(Exception e){
      // Any exception, including index errors from short replies, ends in the final return of "",
      // after UNLOCKPID for the client still locked here (an empty ID when there is none).
      System.out.println(e);
      e.printStackTrace();
      try{
        sendCommand(strAgentCode,"","UNLOCKPID","",strClientID);
      }catch(Exception e2){}
    }
    return ("");
  }

  //用于整理数据而定义的功能函数(去掉DETR数据前面的返回标志和两端的回车换行)
  private String RTTrim(String strEterm) throws java.io.IOException{

    //初始化工作:定义字符串变量
    String strETERMData="";

    // Drops the three-character status prefix, then trims; an empty remainder makes the first
    // loop's substring throw, which getTKTN's catch turns into an empty result.
    strETERMData=strEterm.substring(3);//去掉前面的返回标志（如'1;;'）
    strETERMData=strETERMData.trim();
    //去掉两端剩余的回车换行
    while(strETERMData.substring(0,1).equals("\n") || strETERMData.substring(0,1).equals("\r")){
      strETERMData=strETERMData.substring(1);
    }
    while(strETERMData.substring((strETERMData.length()-1)).equals("\n") || strETERMData.substring((strETERMData.length()-1)).equals("\r")){
      strETERMData=strETERMData.substring(0,(strETERMData.length()-1));
    }
    strETERMData=strETERMData.trim();//再取一次空格

    return strETERMData;
  }

}
