package com.jalrizo.pnr;

import com.jalrizo.tools.StringCheck;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 功能描述:输入航段后提取PAT:A票价。
 */
public class SSPATA
    extends PNRCommand {

  /**
   * Reads the servlet URL and command interval through PNRCommand.
   */
  public SSPATA() throws IOException {
    super();
  }


  /**
   * 功能:输入航段后提取PAT:A票价。
   * 参数:  list-航段列表, rl-SS指令末尾参数, command-编码,
   * terminal-运行环境
   * 返回值:HashMap[returnflag-命令是否执行成功 1为成功，0为失败
   * ，returninfo-票价,如果returnflag为0，returninfo返回失败原因，
   * returntax-税费，returnyq-燃油附加费]
   */
  //黑屏窗口式操作
  //参数list中每个元素为String[6]：
  //0-航空公司 1-航班号 2-舱位 3-城市对 4-日期(yyyyMMdd) 5-为INFO时输入SA指令


  public HashMap getTktPrice(ArrayList list, String rl, String command,String terminal) throws IOException {
    // Uses PAT:A as the pricing command.
    return getTktPrice(list, rl,command,"PAT:A",terminal);
  }

  public HashMap getTktPrice(ArrayList list, String rl, String command,
                             String pricecommand,String terminal) throws IOException {

    HashMap hm = new HashMap();
    String etermcommand;
    String vmapfare = new String();
    String vmaptax = new String();
    String vmapyq = new String();
    String etermresult = new String();
    // Stays empty until LOCKPID succeeds, so the catch block may send UNLOCKPID with an empty id.
    String conid = new String();

    try {

      // SS commands carry the date as day, English month abbreviation and two-digit year,
      // converted from the yyyyMMdd input.
      SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy",
          java.util.Locale.ENGLISH);
      SimpleDateFormat isdf = new SimpleDateFormat("yyyyMMdd");

      long commandInterval=this.getCommandInterval();

      //初始化变量

      terminal = terminal.toUpperCase();
      // The uppercased value is passed only as the second argument of LOCKPID and UNLOCKPID;
      // unlike in PATA it is not trimmed.
      command = command.toUpperCase();

      etermcommand = new String();
      String segcommand = new String();
      String errorcode = new String();


      //对句时数据进行格式转换
      String[] segcommands = new String[list.size()];
      String[] segments = new String[6];

      for (int i = 0; i < list.size(); i++) {
        segments = (String[]) list.get(i);

        // An INFO entry becomes SA plus fields 2 and 3, and any other entry becomes SS; e.g.
        // fields XX, 123, Y, AAABBB with rl NN1 give SS:XX123<date>/YAAABBB/NN1. A bad date throws
        // here, before any lock is taken.
        if (segments[5] != null && segments[5].equals("INFO")) {
          segcommands[i] = "SA " + segments[2] + segments[3];
        }
        else {
          Date period = isdf.parse(segments[4]);
          segcommands[i] = "SS:" + segments[0] + segments[1] +
              sdf.format(period) + "/" + segments[2] + segments[3] + "/" + rl;
        }
      }

      //初始化finishing
      etermresult = sendCommand(terminal, "", "CLIENTINIT", "", "");

      //锁定编码，获取conid
      etermresult = sendCommand(terminal, command, "LOCKPID", "", "");
      etermcommand = etermresult.substring(0, 1);
      if (etermcommand.equals("0") || etermcommand.equals("9")) {
        hm.put("returnflag", "0");
        hm.put("returninfo", "etermserver\u65e0\u7a7a\u95f2\u914d\u7f6e\u6267\u884c\u8bf7\u6c42\u64cd\u4f5c");
        return hm;
      }
      //提取conid
      conid = etermresult.substring(2);
      conid = conid.substring(0, conid.indexOf(";"));

      //输入指令I
      etermresult = sendCommand(terminal, "", "I", "ETERM", conid);
      Thread.sleep(commandInterval);
      etermcommand = etermresult.substring(0, 1);
      if (etermcommand.equals("0") || etermcommand.equals("9")) {
        etermresult = sendCommand(terminal, command, "UNLOCKPID", "", conid);
        Thread.sleep(commandInterval);
        hm.put("returnflag", "0");
        hm.put("returninfo", "\u6307\u4ee4I\u51fa\u9519");
        return hm;
      }

      //输入指令SS
      for (int j = 0; j < list.size(); j++) {

        segcommand=segcommands[j];

        etermresult = sendCommand(terminal, "", segcommand, "ETERM",
                                  conid);

        segments = (String[]) list.get(j);

        Thread.sleep(commandInterval);
        etermcommand = etermresult.substring(0, 1);

        if (etermcommand.equals("0") || etermcommand.equals("9")) {
          errorcode = "0";
          break;
        }
        else if (etermresult.indexOf(segments[0]) < 0 ||
            etermresult.indexOf(segments[2] + segments[3]) < 0) {
          errorcode = "0";
          break;
        }

      }

      if (errorcode.equals("0")) {
        //指令执行失败
        etermresult = sendCommand(terminal, "", "I", "ETERM", conid);
        Thread.sleep(commandInterval);
        etermresult = sendCommand(terminal, command, "UNLOCKPID", "", conid);
        Thread.sleep(commandInterval);
        hm.put("returnflag", "0");
        hm.put("returninfo", "\u6307\u4ee4SS\u51fa\u9519");
        return hm;
      }

      //SS指令执行正确，输入PAT
      etermresult = sendCommand(terminal, "", pricecommand, "ETERM", conid);
      Thread.sleep(commandInterval);

      // Same acceptance test as in PATA: SFC:01 together with FARE:CNY, or SCNY.
      if ( (etermresult.indexOf("SFC:01") < 0 ||
          etermresult.indexOf("FARE:CNY") < 0) &&
          etermresult.indexOf("SCNY") < 0) {
        etermresult = sendCommand(terminal, "", "I", "ETERM", conid);
        Thread.sleep(commandInterval);
        etermresult = sendCommand(terminal, command, "UNLOCKPID", "", conid);
        Thread.sleep(commandInterval);
        hm.put("returnflag", "0");
        hm.put("returninfo", "\u6307\u4ee4PAT\u51fa\u9519");
        return hm;
      }

      // Only the first FARE:CNY, TAX:CNY and YQ:CNY amounts are read; no lower SFC fare is
      // searched for.
      if (etermresult.indexOf("SFC:01") >= 0) {
        if (etermresult.indexOf("FARE:CNY") >=0) {
          vmapfare = etermresult.substring(etermresult.indexOf("FARE:CNY") + 8);
          vmapfare = vmapfare.substring(0, vmapfare.indexOf(".00")).trim();
        }
        if (etermresult.indexOf("TAX:CNY") >=0) {
          vmaptax = etermresult.substring(etermresult.indexOf("TAX:CNY") + 7);
          vmaptax = vmaptax.substring(0, vmaptax.indexOf(".00")).trim();
        }
        if (etermresult.indexOf("YQ:CNY") >=0) {
          vmapyq = etermresult.substring(etermresult.indexOf("YQ:CNY") + 6);
          vmapyq = vmapyq.substring(0, vmapyq.indexOf(".00")).trim();
        }
      }
      else {
        // Same SCNY/TCNY layout as in PATA: with only one TCNY, its amount becomes YQ and tax is
        // 0.
        String scnyresult = etermresult.substring(etermresult.indexOf("SCNY") + 4);
        vmapfare = scnyresult.substring(0, scnyresult.indexOf(".00")).trim();
        String tcnyresult = scnyresult.substring(scnyresult.indexOf("TCNY") + 4);
        vmaptax = tcnyresult.substring(0, tcnyresult.indexOf(".00")).trim();
        if  (tcnyresult.indexOf("TCNY")>=0)
        {
          vmapyq = tcnyresult.substring(tcnyresult.indexOf("TCNY") + 4);
          vmapyq = vmapyq.substring(0, vmapyq.indexOf(".00")).trim();
        }
        else
        {
          vmapyq = vmaptax;
          vmaptax="0";
        }

      }
      //检查vmapfare是否为数字
      StringCheck sc = new StringCheck();
      // Any non-numeric amount exits the session, releases the lock and reports a price error.
      if (!(sc.checkNumber(vmapfare) && sc.checkNumber(vmaptax) && sc.checkNumber(vmapyq))) {
        etermresult = sendCommand(terminal, "", "I", "ETERM", conid);
        Thread.sleep(commandInterval);
        etermresult = sendCommand(terminal, command, "UNLOCKPID", "", conid);
        Thread.sleep(commandInterval);
        hm.put("returnflag", "0");
        hm.put("returninfo", "\u63d0\u53d6\u7968\u4ef7\u51fa\u9519");
        return hm;

      }

      //指令执行正确，退出PAT页面
      etermresult = sendCommand(terminal, "", "I", "ETERM", conid);
      Thread.sleep(commandInterval);

     //指令执行正确，退出SS页面
      etermresult = sendCommand(terminal, "", "I", "ETERM", conid);
      Thread.sleep(commandInterval);

      // The lock is released first; blank amounts are then reported as 0.
      etermresult = sendCommand(terminal, command, "UNLOCKPID", "", conid);
      if (vmapfare.equals("")) {
        vmapfare = "0";
      }
      if (vmaptax.equals("")) {
        vmaptax = "0";
      }
      if (vmapyq.equals("")) {
        vmapyq = "0";
      }
      hm.put("returnflag", "1");
      hm.put("returninfo", vmapfare);
      hm.put("returntax", vmaptax);
      hm.put("returnyq", vmapyq);
      return hm;
    }
    catch (Exception ee) {
      // Exceptions, including date parsing, index errors or interrupted sleeps, release the lock
      // and return the exception text.
      etermresult = sendCommand(terminal, command, "UNLOCKPID", "", conid);
      hm.put("returnflag", "0");
      hm.put("returninfo", String.valueOf(ee));
      return hm;
    }
  }

}
