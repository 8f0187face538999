/*
 * Checks a ticket's state with a single DETR:TN command sent through the inherited sendCommand,
 * with an empty client ID and no LOCKPID step. Both checks first validate the 14-character 'NNN-'
 * number and the user code. The reply is then tested for a 0 or 9 status, known error texts and
 * the ticket's own ten digits before its state is read. Results go into a map with returnflag ('1'
 * or '0') and returninfo, and any exception becomes flag 0 with a fixed text plus the exception's
 * string form.
 */
package com.jalrizo.detr;

import java.util.HashMap;

/**
 * 通过HTTP协议服务端口映象ETERM客户端发送DETR指令，获取相关数据值
 */
public class TicketNo extends DETRCommand{


  public TicketNo() throws java.io.IOException{
    super();
  }

////////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * 得到指定客票的是否存在信息
   * @throws java.io.IOException
   * @param strTicketNo String 客票号
   * @param strUserCode String 用户名
   * @return HashMap： returnflag为1且returninfo为OK，表示该客票正常，否则为异常（可能为CANCELLED）
   */
  public HashMap<String,String> checkSeat(String strTicketNo,String strUserCode) throws java.io.IOException{

    //初始化工作:定义字符变量
    HashMap<String,String> hashmapReturnInfo=new HashMap<String,String>();//定义一个用于保存返回值的哈希表
    String strReturnValue ="";//返回值
    String strReturnFlag ="1";//返回标志
    String strReturnInfo="OK";//返回信息
    String strTemp="";//定义字符串临时变量
    String strTemp2="";//定义字符串临时变量

    try{
      strUserCode=strUserCode.trim().toUpperCase();//去掉用户名两端的空格并转换为大写
      // This runs before the format check, so a number shorter than three characters (or a null
      // one) is reported through the catch instead of as a format error.
      String strFlightAgentID=strTicketNo.substring(0,3);
      //检查票号格式
      if(strTicketNo.length()!=14||!strTicketNo.substring(3,4).equals("-")){
        strReturnFlag = "0";
        strReturnInfo="\u7968\u53f7\u683c\u5f0f\u9519\u8bef";
        hashmapReturnInfo.put("returnflag" ,strReturnFlag);
        hashmapReturnInfo.put("returninfo" ,strReturnInfo);
        return hashmapReturnInfo;
      }

      //检查用户名
      if(strUserCode.equals("")==true){
        strReturnFlag = "0";
        strReturnInfo="\u8bf7\u63d0\u4ea4\u5f53\u524d\u7528\u6237\u540d";
        hashmapReturnInfo.put("returnflag" ,strReturnFlag);
        hashmapReturnInfo.put("returninfo" ,strReturnInfo);
        return hashmapReturnInfo;
      }

      //开始获取ETERM客户端的数据

        String strCmdString="DETR:TN/"+strTicketNo;

        //将指令发送给ETERM
        strReturnValue=sendCommand(strUserCode,"",strCmdString,"ETERM","");
        strTemp=strReturnValue.substring(0,1);
        if(strTemp.equals("0") || strTemp.equals("9")){//即为非正常ETERM
          strReturnInfo=strReturnValue.substring(3).trim();//'3'是'0;;'
          strReturnFlag = "0";
          hashmapReturnInfo.put("returnflag" ,strReturnFlag);
          hashmapReturnInfo.put("returninfo" ,strReturnInfo);
          return hashmapReturnInfo;
        }

      if(strReturnValue.indexOf("ET TICKET NUMBER IS NOT EXIST")>=0){
          strReturnInfo="\u7968\u53f7\u4e0d\u5b58\u5728";
          strReturnFlag = "0";
          hashmapReturnInfo.put("returnflag" ,strReturnFlag);
          hashmapReturnInfo.put("returninfo" ,strReturnInfo);
          return hashmapReturnInfo;
      }
      if(strReturnValue.indexOf("AIRLINE NUMBER")>=0){
          strReturnInfo="\u7968\u53f7\u9519\u8bef";
          strReturnFlag = "0";
          hashmapReturnInfo.put("returnflag" ,strReturnFlag);
          hashmapReturnInfo.put("returninfo" ,strReturnInfo);
          return hashmapReturnInfo;
      }
      // The ten digits after the dash must appear in the reply; otherwise the reply is treated as
      // output of the wrong command.
      if(strReturnValue.indexOf(strTicketNo.substring(4))<0){
          strReturnInfo="\u6307\u4ee4\u9519\u8bef";
          strReturnFlag = "0";
          hashmapReturnInfo.put("returnflag" ,strReturnFlag);
          hashmapReturnInfo.put("returninfo" ,strReturnInfo);
          return hashmapReturnInfo;
      }
      //否则就为有效票号
      if(strReturnValue.indexOf("FM:")>=0&&strReturnValue.indexOf("TO:")>=0){
        // The text is cut at the first 'OPEN', and a second 'OPEN' within characters 4 to 19 of
        // that cut marks the ticket CANCELLED; a reply with FM: and TO: but no OPEN makes this
        // substring throw into the catch.
        strReturnValue=strReturnValue.substring(strReturnValue.indexOf("OPEN"));//得到从OPEN开始的数据
        if(strReturnValue.substring(4,20).indexOf("OPEN")>=0) strReturnInfo="CANCELLED";//不可签
        // For a still-OK number starting with 784, the five characters after 'RL:' are compared
        // with the five after the next '/', so 'RL:ABCDE /ABCDE' gives CANCELLED.
        if(strFlightAgentID.equals("784")&&strReturnInfo.equals("OK")){
          int intIndexRL=strReturnValue.indexOf("RL:");
          String strTempRL=strReturnValue.substring(intIndexRL+3);
          int intDot=0;
          intDot=strTempRL.indexOf("/");
          if(intDot>0){
            strTemp=strTempRL.substring(0,5);
            strTemp2=strTempRL.substring(intDot+1,intDot+6);
            if(strTemp.equals(strTemp2)) strReturnInfo="CANCELLED";//不可签
          }
        }//784
      }else{//即票号存在，但不是有效票号
        strReturnInfo="\u6307\u4ee4\u9519\u8bef";
        strReturnFlag = "0";
        hashmapReturnInfo.put("returnflag" ,strReturnFlag);
        hashmapReturnInfo.put("returninfo" ,strReturnInfo);
        return hashmapReturnInfo;
      }

    }catch(Exception e){
      // Flag 0 and the fixed text followed by the exception's string form replace any state
      // already set.
      strReturnInfo="\u901a\u8baf\u9519\u8bef"+String.valueOf(e);
      strReturnFlag = "0";
  }
    hashmapReturnInfo.put("returnflag" ,strReturnFlag);
    hashmapReturnInfo.put("returninfo" ,strReturnInfo);
    return hashmapReturnInfo;
  }


  /**
   * Follows checkSeat's checks but sends DETR:TN with ',f' and reads the text from 'RCPT:' on. XX
   * there gives CANCELLED; otherwise, no RP gives NONE and RP gives OK, all with flag 1.
   */
  public HashMap<String,String> checkInvoice(String strTicketNo,String strUserCode) throws java.io.IOException{
    //初始化工作:定义字符变量
    HashMap<String,String> hashmapReturnInfo=new HashMap<String,String>();//定义一个用于保存返回值的哈希表
    String strReturnValue ="";//返回值
    String strReturnFlag ="1";//返回标志
    String strReturnInfo="OK";//返回信息
    String strTemp="";//定义字符串临时变量

    try{
      strUserCode=strUserCode.trim().toUpperCase();//去掉用户名两端的空格并转换为大写

      //检查票号格式
      if(strTicketNo.length()!=14||!strTicketNo.substring(3,4).equals("-")){
        strReturnFlag = "0";
        strReturnInfo="\u7968\u53f7\u683c\u5f0f\u9519\u8bef";
        hashmapReturnInfo.put("returnflag" ,strReturnFlag);
        hashmapReturnInfo.put("returninfo" ,strReturnInfo);
        return hashmapReturnInfo;
      }

      //检查用户名
      if(strUserCode.equals("")==true){
        strReturnFlag = "0";
        strReturnInfo="\u8bf7\u63d0\u4ea4\u5f53\u524d\u7528\u6237\u540d";
        hashmapReturnInfo.put("returnflag" ,strReturnFlag);
        hashmapReturnInfo.put("returninfo" ,strReturnInfo);
        return hashmapReturnInfo;
      }

      //开始获取ETERM客户端的数据

        String strCmdString="DETR:TN/"+strTicketNo+",f";

        //将指令发送给ETERM
        strReturnValue=sendCommand(strUserCode,"",strCmdString,"ETERM","");
        strTemp=strReturnValue.substring(0,1);
        if(strTemp.equals("0") || strTemp.equals("9")){//即为非正常ETERM
          strReturnInfo=strReturnValue.substring(3).trim();//'3'是'0;;'
          strReturnFlag = "0";
          hashmapReturnInfo.put("returnflag" ,strReturnFlag);
          hashmapReturnInfo.put("returninfo" ,strReturnInfo);
          return hashmapReturnInfo;
        }
        // NO RECORD takes the place of the not-exist text that checkSeat looks for.
        if(strReturnValue.indexOf("NO RECORD")>=0){
          strReturnInfo="\u8bb0\u5f55\u4e0d\u5b58\u5728";
          strReturnFlag = "0";
          hashmapReturnInfo.put("returnflag" ,strReturnFlag);
          hashmapReturnInfo.put("returninfo" ,strReturnInfo);
          return hashmapReturnInfo;
        }
        if(strReturnValue.indexOf("AIRLINE NUMBER")>=0){
          strReturnInfo="\u7968\u53f7\u9519\u8bef";
          strReturnFlag = "0";
          hashmapReturnInfo.put("returnflag" ,strReturnFlag);
          hashmapReturnInfo.put("returninfo" ,strReturnInfo);
          return hashmapReturnInfo;
        }
        if(strReturnValue.indexOf(strTicketNo.substring(4))<0){
          strReturnInfo="\u6307\u4ee4\u9519\u8bef";
          strReturnFlag = "0";
          hashmapReturnInfo.put("returnflag" ,strReturnFlag);
          hashmapReturnInfo.put("returninfo" ,strReturnInfo);
          return hashmapReturnInfo;
        }
        //否则就为有效票号
        if(strReturnValue.indexOf("NAME:")>=0&&strReturnValue.indexOf("TKTN:")>=0){
          // A reply with NAME: and TKTN: but no RCPT: makes this substring throw, which the catch
          // reports as flag 0.
          strReturnValue=strReturnValue.substring(strReturnValue.indexOf("RCPT:"));//得到从RCPT:开始的数据

          // XX is tested first, so text holding both XX and RP counts as CANCELLED.
          if(strReturnValue.indexOf("XX")>=0){
            strReturnInfo="CANCELLED";
          }
          else if(strReturnValue.indexOf("RP")<0){
            strReturnInfo="NONE";
          }else{
            strReturnInfo="OK";
          }
        }else{//即票号存在，但不是有效票号
          strReturnInfo="\u6307\u4ee4\u9519\u8bef";
          strReturnFlag = "0";
          hashmapReturnInfo.put("returnflag" ,strReturnFlag);
          hashmapReturnInfo.put("returninfo" ,strReturnInfo);
          return hashmapReturnInfo;
        }


    }catch(Exception e){
      strReturnInfo="\u901a\u8baf\u9519\u8bef"+String.valueOf(e);
      strReturnFlag = "0";
    }
    hashmapReturnInfo.put("returnflag" ,strReturnFlag);
    hashmapReturnInfo.put("returninfo" ,strReturnInfo);
    return hashmapReturnInfo;
  }
}
