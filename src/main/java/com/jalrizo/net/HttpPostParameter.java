package com.jalrizo.net;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
  通过HTTP协议POST方式发送数据或命令的程序
*/
public class HttpPostParameter{
  private String postURL=new String();//POST命令发送的URL地址
  private ArrayList<String> parameterName=new ArrayList<String>();//参数名列表
  private ArrayList<String> parameterValue=new ArrayList<String>();//参数值列表
  private int receivedCharNumber=2048;//接收到字符的个数

  public HttpPostParameter(){
  }

  /**
    设置POST命令发送的URL地址。

    @param url 发送数据的URL字符串，原型为String
  */
  public void setPostURL(String url) throws java.io.IOException{
    postURL=url;
  }

  /**
    设置POST命令附加的参数名列表。

    @param arraylist 包含POST命令附加参数名字符串的列表
  */
  public void setParameterName(java.util.ArrayList<String> arraylist)throws java.io.IOException{
    parameterName=arraylist;
  }

  /**
    设置POST命令附加的参数值列表。

    @param arraylist 包含POST命令附加参数值字符串的列表
  */
  public void setParameterValue(ArrayList<String> arraylist)throws java.io.IOException{
    parameterValue=arraylist;
  }

  /**
    设置接收返回字符串的字符个数。

    @param i 接收的字符个数
  */
  public void setReceivedCharNumber(int i)throws java.io.IOException{
    receivedCharNumber=i;
  }

  /**
    发送POST参数给HttpConnection对象。
    @return 返回一字符串，保存了从HttpConnection对象接受到的内容
  */
  public String sendParameter()throws java.io.IOException{
    // A new connection is opened for every call, and closed even when send or receive throws.
    HttpPostConnection conn=new HttpPostConnection();
    //通过字符串变量建立一个URL网络地址，并打开
    conn.open(postURL);

    //拼接并发送POST参数，形如“name1=value1&name2=value2&”
    String strParameter=new String();
    // Names and values are URL-encoded with the platform default charset, so the server must
    // decode them with the same charset. The body ends with a trailing "&".
    String strCharset=Charset.defaultCharset().name();
    for(int i=0;i<parameterName.size();i++){
      // Values are looked up by the name's index, so a shorter value list throws
      // IndexOutOfBoundsException. A null value is sent as the text "null" through String.valueOf.
      strParameter+=URLEncoder.encode(String.valueOf(parameterName.get(i)),strCharset)+"="+URLEncoder.encode(String.valueOf(parameterValue.get(i)),strCharset)+"&";
    }
    String strReceived;
    try{
      // The encoded body is plain ASCII, so getBytes gives the same bytes under any default charset.
      conn.send(strParameter.getBytes());

      //设置接收到返回值的长度
      strReceived = conn.receive(receivedCharNumber);//得到本次传递回来的ETERM返回值
    }finally{
      conn.close();
    }

    //返回本次ETERM的返回值
    return strReceived;
  }
}
