package com.jalrizo.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
  通过HTTP协议POST方式发送数据的程序
*/
public class HttpPostConnection{
  private HttpURLConnection httpConnection;

  public HttpPostConnection(){
  }

  public void open(String str_URL)throws IOException{
    //建立一个java.net类的URL类对象url
    URL httpURL=new URL(str_URL);

    //利用url对象建立一套HTTP网络连接
    httpConnection=(HttpURLConnection)httpURL.openConnection();

    //设置URL数据流向
    httpConnection.setDoOutput(true);

    //设置URL地址的请求方式
    httpConnection.setRequestMethod("POST");
  }
  public void send(byte[] bComm)throws IOException{
    OutputStream outputstream=httpConnection.getOutputStream();
    outputstream.write(bComm);
    outputstream.close();
  }
  public String receive(int intReceivedCharNumber) throws IOException{
    // The reply is decoded as GBK and read until the buffer is full or the reply ends, however
    // many pieces it arrives in. Unfilled slots stay '\0'.
    BufferedReader bufferedreader=new BufferedReader(new InputStreamReader(httpConnection.getInputStream(),"GBK"));
    char[] chararrayCommand=new char[intReceivedCharNumber];
    int intCount=0,intRead;
    while(intCount<intReceivedCharNumber&&(intRead=bufferedreader.read(chararrayCommand,intCount,intReceivedCharNumber-intCount))>0){
      intCount+=intRead;
    }
    bufferedreader.close();

    // Trailing '\0' characters, which come from the unfilled slots, are dropped. An all-zero
    // buffer gives p = -1 and an empty string.
    int p;
    //去掉末尾的0字符
    for(p=intReceivedCharNumber-1;p>=0&&chararrayCommand[p]=='\0';p--);
    char[] newchararrayCommand=new char[p+1];
    for (p=0;p<newchararrayCommand.length;p++){
      newchararrayCommand[p]=chararrayCommand[p];
    }

    return new String(newchararrayCommand);
  }

  /**
   * This releases the connection. It must only be called after open.
   */
  public void close()throws IOException{
    httpConnection.disconnect();
  }
}
