/*
 * Prices a booked PNR through the eterm servlet and writes the chosen price back into it. getPrice
 * runs one fixed sequence through the inherited sendCommand: CLIENTINIT, then LOCKPID to get a
 * connection id, then I, RT with the key, and the pricing command. It then sends either the chosen
 * SFC:0n tag or the extracted FN/FC/FP text, then @, and finally UNLOCKPID. Every command after
 * the lock carries the same conid, and most are followed by a sleep of the configured interval.
 * Failures after the lock release it with UNLOCKPID, usually after an I, and return returnflag 0
 * with a message. Success returns returnflag 1 with fare, tax and YQ as whole-number strings.
 */
package com.jalrizo.pnr;

import com.jalrizo.tools.StringCheck;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能描述:提取最优PAT:A票价，并进入实际票证等待出票(去电子客票保留)。
 * 有关名词解释：RT链路传递值；输入格式RTKEY.
 */
public class PATA
    extends PNRCommand {

  /**
   * Inherits the servlet client and command interval from PNRCommand, so construction fails with
   * IOException when the servlet URL cannot be read.
   */
  public PATA() throws IOException {
    super();
  }

  /**
   * 提取最优PAT:A票价，并进入实际票证等待出票(去电子客票保留)。
   * @param pnr String 编码
   * @param RTkey String 链路传递值
   * @param terminal String 运行环境
   * @return HashMap 命令执行结果
   * @throws IOException
   */
  public HashMap<String, String> getPrice(String pnr,
                          String RTkey,
                          String terminal) throws
      IOException {
    // Uses PAT:A as the pricing command; the four-argument overload does all the work.
    return getPrice(pnr, RTkey, "PAT:A", terminal);
  }

  /**
   * 提取最优PAT:A票价，并进入实际票证等待出票(去电子客票保留)。
   * @param pnr String 编码
   * @param RTkey String 链路传递值
   * @param command String 票价提取命令
   * @param terminal String 运行环境
   * @return HashMap 命令执行结果
   * @throws IOException
   */
  public HashMap<String, String> getPrice(String pnr, String RTkey, String command,
                          String terminal) throws IOException {

    // Filled with returnflag (1 on success, 0 on failure) and returninfo (the fare on success,
    // otherwise a message or the exception text); returntax and returnyq are added only on
    // success.
    HashMap result = new HashMap();
    String etermcommand;
    // Starts empty so the catch block can still send UNLOCKPID if an exception occurs before the
    // lock reply has been parsed.
    String conid = new String();

    try {

      // Milliseconds to wait after each eterm command, read from the commandinterval key or 2000
      // by default.
      long commandInterval = this.getCommandInterval();

      terminal = terminal.trim();
      terminal = terminal.toUpperCase();
      String vmapfare = new String();
      String vmaptax = new String();
      String vmapyq = new String();
      String etermresult = new String();
      // Set when the PAT reply contains SFC:01; it selects the SFC parsing path and makes the
      // SFC:0n tag, not extracted fare text, the command sent afterwards.
      boolean useSFCPrice = false;

      //初始化变量
      pnr = pnr.toUpperCase();
      RTkey = RTkey.toUpperCase();
      command = command.trim();
      // A blank or whitespace-only command falls back to PAT:A; any other command is uppercased.
      if (command.equals("")) {
        command = "PAT:A";
      }
      else {
        command = command.toUpperCase();
      }

      etermcommand = new String();
      String pricecommand = new String();

      //初始化finishing
      etermresult = sendCommand(terminal, "", "CLIENTINIT", "", "");

      //锁定编码，获取conid
      etermresult = sendCommand(terminal, pnr, "LOCKPID", "", "");
      // The first character of each servlet reply is treated as a status, and 0 or 9 means the
      // request failed; no lock was taken yet, so nothing is released.
      etermcommand = etermresult.substring(0, 1);
      if (etermcommand.equals("0") || etermcommand.equals("9")) {
        result.put("returnflag", "0");
        result.put("returninfo", "etermserver\u65e0\u7a7a\u95f2\u914d\u7f6e\u6267\u884c\u8bf7\u6c42\u64cd\u4f5c");
        return result;
      }
      //提取conid
      conid = etermresult.substring(2);
      // The connection id is the text from index 2 up to the first semicolon, e.g. a reply
      // 1,K7;xyz gives K7; a reply without a semicolon throws and ends in the catch block.
      conid = conid.substring(0, conid.indexOf(";"));

      //输入指令I
      etermresult = sendCommand(terminal, "", "I", "ETERM", conid);
      Thread.sleep(commandInterval);
      etermcommand = etermresult.substring(0, 1);
      if (etermcommand.equals("0") || etermcommand.equals("9")) {
        etermresult = sendCommand(terminal, pnr, "UNLOCKPID", "", conid);
        Thread.sleep(commandInterval);
        result.put("returnflag", "0");
        result.put("returninfo", "\u6307\u4ee4I\u51fa\u9519");
        return result;
      }

      //输入指令RTkey
      etermresult = sendCommand(terminal, "", "RT" + RTkey, "ETERM", conid);
      Thread.sleep(commandInterval);
      etermcommand = etermresult.substring(0, 1);
      if (etermcommand.equals("0") || etermcommand.equals("9")) {
        etermresult = sendCommand(terminal, "", "I", "ETERM", conid);
        Thread.sleep(commandInterval);
        etermresult = sendCommand(terminal, pnr, "UNLOCKPID", "", conid);
        Thread.sleep(commandInterval);
        result.put("returnflag", "0");
        result.put("returninfo", "\u6307\u4ee4RT\u51fa\u9519");
        return result;
      }
      else if (etermresult.indexOf(RTkey) < 0) {
        etermresult = sendCommand(terminal, "", "I", "ETERM", conid);
        Thread.sleep(commandInterval);
        etermresult = sendCommand(terminal, pnr, "UNLOCKPID", "", conid);
        Thread.sleep(commandInterval);
        result.put("returnflag", "0");
        result.put("returninfo", "\u6307\u4ee4RT\u51fa\u9519");
        return result;
      }
      else if (etermresult.indexOf("THIS PNR WAS ENTIRELY CANCELLED") >= 0) {
        etermresult = sendCommand(terminal, "", "I", "ETERM", conid);
        Thread.sleep(commandInterval);
        etermresult = sendCommand(terminal, pnr, "UNLOCKPID", "", conid);
        Thread.sleep(commandInterval);
        result.put("returnflag", "0");
        result.put("returninfo", "PNR\u5df2\u53d6\u6d88");
        return result;
      }
      else if (etermresult.indexOf("**ELECTRONIC TICKET PNR**") >= 0) {
        etermresult = sendCommand(terminal, "", "I", "ETERM", conid);
        Thread.sleep(commandInterval);
        etermresult = sendCommand(terminal, pnr, "UNLOCKPID", "", conid);
        Thread.sleep(commandInterval);
        result.put("returnflag", "0");
        result.put("returninfo", "PNR\u5df2\u51fa\u7968");
        return result;
      }

      //输入PAT:A
      etermresult = sendCommand(terminal, "", command, "ETERM", conid);
      Thread.sleep(commandInterval);
      // The pricing reply is accepted only if it has both SFC:01 and FARE:CNY, or has SCNY; e.g. a
      // reply with SFC:01 but neither FARE:CNY nor SCNY is rejected.
      if ( (etermresult.indexOf("SFC:01") < 0 ||
            etermresult.indexOf("FARE:CNY") < 0) &&
          etermresult.indexOf("SCNY") < 0) {
        etermresult = sendCommand(terminal, "", "I", "ETERM", conid);
        Thread.sleep(commandInterval);
        etermresult = sendCommand(terminal, pnr, "UNLOCKPID", "", conid);
        Thread.sleep(commandInterval);
        result.put("returnflag", "0");
        result.put("returninfo", "\u6307\u4ee4PAT\u51fa\u9519");
        return result;
      }
      if (etermresult.indexOf("SFC:01") >= 0) {
        useSFCPrice = true;
        pricecommand = "SFC:01";
        if (etermresult.indexOf("FARE:CNY") >= 0) {
          // 8 is the length of FARE:CNY, and the amount runs to the first .00 after it, so
          // FARE:CNY 1230.00 yields 1230; TAX:CNY (7) and YQ:CNY (6) are read the same way, each
          // from its first occurrence.
          vmapfare = etermresult.substring(etermresult.indexOf("FARE:CNY") + 8);
          vmapfare = vmapfare.substring(0, vmapfare.indexOf(".00")).trim();
        }
        if (etermresult.indexOf("TAX:CNY") >= 0) {
          vmaptax = etermresult.substring(etermresult.indexOf("TAX:CNY") + 7);
          vmaptax = vmaptax.substring(0, vmaptax.indexOf(".00")).trim();
        }
        if (etermresult.indexOf("YQ:CNY") >= 0) {
          vmapyq = etermresult.substring(etermresult.indexOf("YQ:CNY") + 6);
          vmapyq = vmapyq.substring(0, vmapyq.indexOf(".00")).trim();
        }

        //适合一个PAT命令多个SFC，选取最低票价的SFC
        int fare = Integer.parseInt(vmapfare);
        int sfcnumber = 0;
        String sfcresult = etermresult;
        // Checks SFC:02 through SFC:09 and stops at the first tag number missing from the
        // remaining text. Each pass cuts sfcresult just past its first remaining SFC:0 tag plus
        // one character. It then compares the first FARE:CNY amount after the cut with the lowest
        // fare so far. A strictly lower amount replaces fare and sets pricecommand to SFC:0 plus
        // the current loop number.
        for (sfcnumber = 2; sfcnumber < 10; sfcnumber++) {
          //如果不存在SFC，返回-1，结束for循环
          if (sfcresult.indexOf("SFC:0" + String.valueOf(sfcnumber)) < 0) {
            break;
          }
          sfcresult = sfcresult.substring(sfcresult.indexOf("SFC:0") + 6);
          if (sfcresult.indexOf("FARE:CNY") >= 0) {
            String sfcfare = sfcresult.substring(sfcresult.indexOf("FARE:CNY") + 8);
            if (Integer.parseInt(sfcfare.substring(0,sfcfare.indexOf(".00")).trim())<fare)
            {
              fare=Integer.parseInt(sfcfare.substring(0,sfcfare.indexOf(".00")).trim());
              pricecommand="SFC:0"+String.valueOf(sfcnumber);
            }

          }
        }
        // Only the fare is replaced by the lowest value found; tax and YQ keep the values read
        // from their first occurrences.
        vmapfare = String.valueOf(fare);

      }
      else {
        // Without SFC tags the reply is read as an SCNY fare followed by TCNY amounts. SCNY1000.00
        // TCNY50.00 TCNY140.00 gives fare 1000, tax 50 and YQ 140, while a single TCNY50.00 gives
        // YQ 50 and tax 0.
        String scnyresult = etermresult.substring(etermresult.indexOf("SCNY") + 4);
        vmapfare = scnyresult.substring(0, scnyresult.indexOf(".00")).trim();
        String tcnyresult = scnyresult.substring(scnyresult.indexOf("TCNY") + 4);
        vmaptax = tcnyresult.substring(0, tcnyresult.indexOf(".00")).trim();
        if (tcnyresult.indexOf("TCNY") >= 0) {
          vmapyq = tcnyresult.substring(tcnyresult.indexOf("TCNY") + 4);
          vmapyq = vmapyq.substring(0, vmapyq.indexOf(".00")).trim();
        }
        else {
          vmapyq = vmaptax;
          vmaptax = "0";
        }
      }
      //检查vmapfare是否为数字
      StringCheck sc = new StringCheck();
      // All three amounts must pass StringCheck.checkNumber before anything is written back; if
      // any fails, the session is exited and the lock released with an error message.
      if (! (sc.checkNumber(vmapfare) && sc.checkNumber(vmaptax) &&
             sc.checkNumber(vmapyq))) {
        etermresult = sendCommand(terminal, "", "I", "ETERM", conid);
        Thread.sleep(commandInterval);
        etermresult = sendCommand(terminal, pnr, "UNLOCKPID", "", conid);
        Thread.sleep(commandInterval);
        result.put("returnflag", "0");
        result.put("returninfo", "\u63d0\u53d6\u7968\u4ef7\u51fa\u9519");
        return result;
      }

      ArrayList atmp = new ArrayList();

      //分析第一个PAT的分段字串   提取一个FC行或者FN行
      if (useSFCPrice == false) {
        // On the SCNY path the reply is split at ^P characters, and the first section starting
        // with FN, FC or FP is kept. If no section does, etermresult stays at the text after the
        // last ^P, or the whole reply when there is none, and that text is sent later.
        if (etermresult.indexOf("\u0010") >= 0) {
          try {
            String onestring = new String();

            while (etermresult.indexOf("\u0010") >= 0) {
              etermresult = etermresult.substring(etermresult.indexOf("\u0010") +
                  1);
              onestring = etermresult.substring(0, 2);
              if (onestring.equals("FN") || onestring.equals("FC") ||
                  onestring.equals("FP")) {
                break;
              }
            }

            if (onestring.equals("FN") || onestring.equals("FC") ||
                onestring.equals("FP")) {
              //如果有下一个^P，则提取^P之前字串
              if (etermresult.indexOf("\u0010") >= 0) {
                // Drops everything from the next ^P onward, so only the chosen section remains.
                etermresult = etermresult.substring(0,
                    etermresult.indexOf("\u0010"));
              }

              //按行拆分，以-开头的续行并入上一行
              String oString = new String();
              // Lines are split on CRLF, and a line starting with a dash is glued to the previous
              // one without the dash, so FC A, -B, FN C on three lines ends up as FC AB;FN C.
              while (etermresult.indexOf("\r\n") >= 0) {
                oString = etermresult.substring(0, etermresult.indexOf("\r\n"));
                etermresult = etermresult.substring(etermresult.indexOf("\r\n") +
                    2);
                etermresult = etermresult.trim();
                if (etermresult.startsWith("-")) {
                  etermresult = oString.trim() + etermresult.substring(1);
                }
                else {
                  atmp.add(oString.trim());
                }

              }
              atmp.add(etermresult);

              etermresult = "";
              // The collected lines are joined with semicolons into one command string for the
              // next send; each line but the last is also printed to standard output.
              for (int index = 0; index < atmp.size() - 1; index++) {
                etermresult = etermresult +
                    (String) atmp.get(index) + ";";
                System.out.println( (String) atmp.get(index));
              }
              etermresult = etermresult +
                  (String) atmp.get(atmp.size() - 1);
            }

          }
          catch (Exception ee) {
            // This catch releases the lock as the outer one does.
            sendCommand(terminal, pnr, "UNLOCKPID", "", conid);
            result.put("returnflag", "0");
            result.put("returninfo", String.valueOf(ee));
            return result;
          }
        }
      }

      // The SFC path re-enters the chosen SFC:0n tag; the other path sends the joined FN/FC/FP
      // text, or whatever etermresult was left holding.
      if (useSFCPrice == true) {
        etermcommand = pricecommand;
      }
      else {
        etermcommand = etermresult;
      }

      //输入指令   提取的PAT:A或FC
      etermresult = sendCommand(terminal, "", etermcommand, "ETERM", conid);
      Thread.sleep(commandInterval);
      etermcommand = etermresult.substring(0, 1);
      if (etermcommand.equals("0") || etermcommand.equals("9")) {
        etermresult = sendCommand(terminal, "", "I", "ETERM", conid);
        Thread.sleep(commandInterval);
        etermresult = sendCommand(terminal, pnr, "UNLOCKPID", "", conid);
        Thread.sleep(commandInterval);
        result.put("returnflag", "0");
        result.put("returninfo", "\u8f93\u5165\u7968\u4ef7\u51fa\u9519");
        return result;
      }
      else if (etermresult.indexOf(RTkey) < 0) {
        etermresult = sendCommand(terminal, "", "I", "ETERM", conid);
        Thread.sleep(commandInterval);
        etermresult = sendCommand(terminal, pnr, "UNLOCKPID", "", conid);
        Thread.sleep(commandInterval);
        result.put("returnflag", "0");
        result.put("returninfo", "\u8f93\u5165\u7968\u4ef7\u51fa\u9519");
        return result;
      }

      //封口
      etermresult = sendCommand(terminal, "", "@", "ETERM", conid);
      Thread.sleep(commandInterval);
      // Only the status character of the @ reply is checked.
      etermresult = etermresult.substring(0, 1);
      if (etermresult.equals("0") || etermresult.equals("9")) {
        etermresult = sendCommand(terminal, "", "I", "ETERM", conid);
        Thread.sleep(commandInterval);
        etermresult = sendCommand(terminal, pnr, "UNLOCKPID", "", conid);
        Thread.sleep(commandInterval);
        result.put("returnflag", "0");
        result.put("returninfo", "PNR\u5c01\u53e3\u51fa\u9519");
        return result;
      }

      // The lock is released before the amounts are defaulted; an amount that was never found
      // stays empty and is reported as 0.
      etermresult = sendCommand(terminal, pnr, "UNLOCKPID", "", conid);
      if (vmapfare.equals("") || vmapfare == null) {
        vmapfare = "0";
      }
      if (vmaptax.equals("") || vmaptax == null) {
        vmaptax = "0";
      }
      if (vmapyq.equals("") || vmapyq == null) {
        vmapyq = "0";
      }
      result.put("returnflag", "1");
      result.put("returninfo", vmapfare);
      result.put("returntax", vmaptax);
      result.put("returnyq", vmapyq);
      return result;
    }
    catch (Exception ee) {
      // Any exception, including a number or index error or an interrupted sleep, releases the
      // lock with whatever conid is known and returns the exception text as returninfo.
      sendCommand(terminal, pnr, "UNLOCKPID", "", conid);
      result.put("returnflag", "0");
      result.put("returninfo", String.valueOf(ee));
      return result;
    }
  }

}
