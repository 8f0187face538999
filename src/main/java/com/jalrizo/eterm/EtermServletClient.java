/*
 * Sends one terminal command as an HTTP POST to the servlet URL given at construction. Five named
 * fields are paired with their values by position and posted through HttpPostParameter. At most
 * 2048 characters of the reply come back.
 */
package com.jalrizo.eterm;

import com.jalrizo.net.HttpPostParameter;

import java.util.ArrayList;

/**
 * 通过HTTP协议服务端口映象ETERM客户端
 */
public class EtermServletClient{
  private String servletUrl=new String();//URL地址

  public EtermServletClient(String tmpServletUrl){
    servletUrl=tmpServletUrl;
  }
  public String sendCommand(String usercode,String officecode,String cmdstring,String cmdtype,String etermcode) throws java.io.IOException{
    ArrayList<String> parametername=new ArrayList<String>();//定义参数名列表容器
    ArrayList<String> parametervalue=new ArrayList<String>();//定义参数值列表容器

    //产生一个HttpPostParameter对象
    HttpPostParameter httpPostParameter=new HttpPostParameter();

    //设置POSTServlet的URL地址
    httpPostParameter.setPostURL(servletUrl);

    //设置参数名
    parametername.add("usercode");
    // Names and values are matched by index, so this order must stay the same as the order of the
    // values added below.
    parametername.add("officecode");
    parametername.add("cmdstring");
    parametername.add("cmdtype");
    parametername.add("etermcode");
    httpPostParameter.setParameterName(parametername);

    //设置参数值
    parametervalue.add(usercode);
    parametervalue.add(officecode);
    parametervalue.add(cmdstring);
    parametervalue.add(cmdtype);
    parametervalue.add(etermcode);
    httpPostParameter.setParameterValue(parametervalue);

    //设置收到的字符个数
    httpPostParameter.setReceivedCharNumber(2048);

    //发送参数，并得到收到的字符串

    return httpPostParameter.sendParameter();
  }
}
