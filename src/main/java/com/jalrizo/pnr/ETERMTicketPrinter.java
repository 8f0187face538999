/*
 * Issues tickets for a PNR by driving a terminal session one command at a time through sendCommand
 * and getCommandInterval from the superclass. ETDZ initializes the client, locks a PID to get a
 * session id, retrieves and pages through the PNR, and clears time-limit or TN items. It then runs
 * RR on the segment lines, optionally checks the PAT fare and picks the matching SFC item, sends
 * EI and the issue command, and retrieves the PNR again to read the ticket numbers. The "ZHB" type
 * changes the command prefixes and which cleanup steps run. Each failure after locking unlocks the
 * PID and returns a "result" element with retcode 1 and a msg, while success returns retcode 0 and
 * a "t" list. The private helpers only parse screen text into line numbers and ticket strings.
 */
package com.jalrizo.pnr;

import com.jalrizo.tools.StringCheck;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The session commands and the pause length used here come from the PNRCommand superclass; this
 * class keeps no fields of its own.
 */
public class ETERMTicketPrinter extends PNRCommand {
	/**
	 * No setup is needed, because every call to ETDZ builds its own document and session state.
	 */
	public ETERMTicketPrinter() throws IOException {
		
	}
	
	
	/**
	 * Fixes the type to "BSP", so the plain "RT:" and "ETDZ:" prefixes, the TL/TN cleanup and the
	 * optional EI step all apply.
	 */
	public Element ETDZBSP(String pnr,String etdzstring,String sfcfare,
			String ei,String pid,String office
			,boolean PATFlag,boolean CHDFlag) throws IOException{
		return this.ETDZ(pnr,etdzstring,sfcfare,ei,pid,office,"BSP",PATFlag,CHDFlag);
	}
	
	/**
	 * Fixes the type to "ZHB", which uses the "RT:X/" and "(B)ETDZ:" prefixes, skips TL/TN cleanup
	 * and EI, deletes NO segment lines, and adds SSR and OSI items after issuing.
	 */
	public Element ETDZZHB(String pnr,String etdzstring,String sfcfare,
			String ei,String pid,String office
			,boolean PATFlag,boolean CHDFlag) throws IOException{
		return this.ETDZ(pnr,etdzstring,sfcfare,ei,pid,office,"ZHB",PATFlag,CHDFlag);
	}
	/*
	 * 出票方法
	 */
	public Element ETDZ(String pnr,String etdzstring,String sfcfare,
			String ei,String pid,String office
			,String type,boolean PATFlag,boolean CHDFlag) throws IOException{
		// The result is a "result" element built on a fresh DOM document; every return path
		// appends retcode plus either msg or the ticket list to it.
		DocumentBuilder db = null;
		try {
			DocumentBuilderFactoryImpl documentBuilderFactoryImpl = new DocumentBuilderFactoryImpl();
			db = documentBuilderFactoryImpl.newDocumentBuilder();
		} catch (Exception exception) {
			System.out.println(exception);
			exception.printStackTrace();
		}
		Document document = db.newDocument();
		Element rootElement = document.createElement("result");
		
		Element e_retcode = document.createElement("retcode");
		Element e_msg = document.createElement("msg");
		
		// This pause follows almost every command so the terminal can finish before the next one;
		// the issue command alone uses a fixed 2000 ms wait instead.
		long QueryInterval = this.getCommandInterval();
		String H_PRB_RTContent=new String(""); //PRB提取PNR内容
		String H_PRB_sessionid=new String();//PRB获得的sessionid
		String H_PRB_errorcode=new String();//提取PNR的错误码
		String H_TKD_RTContent_End="";//提取PNR内容
		int H_micountline=0;
		// These run before the try block, so a null argument throws NullPointerException out of
		// the method instead of producing a retcode 1 result.
		String H_pnr=pnr.trim().toUpperCase();
		String OFFICE=office.trim().toUpperCase();
		// The fare and the issue string are only trimmed, not uppercased; the fare is later
		// compared as an exact string with the amount read from the PAT output.
		String H_sfcfare=sfcfare.trim();
		String H_ei=ei.trim().toUpperCase();
		String PID=pid.trim().toUpperCase();
		String H_etdzstring=etdzstring.trim();
		String retmsg="";
		String H_TkdNo="";
		try{
			// Initialization for the office must come before LOCKPID, which returns the session id
			// that every later command needs.
			String retcontent=this.sendCommand(OFFICE, "", "CLIENTINIT", "", "");//初始化
			

			//PID锁定
			retcontent=this.sendCommand(OFFICE, PID, "LOCKPID", "", "");
			// The first character of each response is its status; "0" and "9" are treated as
			// failure throughout. On a failed lock there is no session, so no unlock is sent.
			H_PRB_errorcode=retcontent.substring(0, 1);
			if (H_PRB_errorcode.equals("0") || H_PRB_errorcode.equals("9") ) {
				e_retcode.appendChild(document.createTextNode("1"));
				e_msg.appendChild(document.createTextNode("锁配置失败"));
				rootElement.appendChild(e_retcode);
				rootElement.appendChild(e_msg);
				return rootElement;
			}
			else{				
				// The session id is the text after the first two characters, up to the next ";";
				// for example, "1;S42;x" gives "S42".
				H_PRB_sessionid=retcontent.substring(2);
				H_PRB_sessionid=H_PRB_sessionid.substring(0,H_PRB_sessionid.indexOf(";"));
			}
			

			//I指令
			retmsg=this.sendCommand(OFFICE, "", "I","ETERM", H_PRB_sessionid);
			// The "I" command is sent with the "ETERM" channel argument like every other terminal
			// command; only LOCKPID and UNLOCKPID pass the PID instead.
			Thread.sleep(QueryInterval);
			H_PRB_errorcode=retmsg.substring(0, 1);
			if (H_PRB_errorcode.equals("0") || H_PRB_errorcode.equals("9") ) {
				retmsg=this.sendCommand(OFFICE, PID, "UNLOCKPID", "", H_PRB_sessionid);
				e_retcode.appendChild(document.createTextNode("1"));
				e_msg.appendChild(document.createTextNode("指令I错误"));
				rootElement.appendChild(e_retcode);
				rootElement.appendChild(e_msg);
				return rootElement;
			}
				
			//判断登陆错误信息
			if (retmsg.equals("1;;")
					|| retmsg.indexOf("无法登录")>=0
							|| retmsg.indexOf("通信中断") >= 0
							|| retmsg.indexOf("失去") >= 0
							|| retmsg.indexOf("未连接") >= 0 || retmsg
							.indexOf("SESSION PATH DOWN") >= 0
							|| retmsg.indexOf("SI   ") >= 0 )
			{
				// Besides the status code, a response of exactly "1;;" or one containing any of
				// the listed login or connection phrases counts as a configuration error; the PID
				// is unlocked without sending "I".
				retmsg=this.sendCommand(OFFICE,PID, "UNLOCKPID", "", H_PRB_sessionid);
				e_retcode.appendChild(document.createTextNode("1"));
				e_msg.appendChild(document.createTextNode("配置错误"));
				rootElement.appendChild(e_retcode);
				rootElement.appendChild(e_msg);
				return rootElement;
			}
			

			//RT
			retmsg=this.sendCommand(OFFICE, "",this.getRTCommand(type)+H_pnr, "ETERM", H_PRB_sessionid);
			Thread.sleep(QueryInterval);
			H_PRB_errorcode=retmsg.substring(0, 1);
			if (H_PRB_errorcode.equals("0") || H_PRB_errorcode.equals("9")){
				retmsg=this.sendCommand(OFFICE,"","I", "ETERM",H_PRB_sessionid);
				Thread.sleep(QueryInterval);
				retmsg=this.sendCommand(OFFICE, PID, "UNLOCKPID", "", H_PRB_sessionid);
				e_retcode.appendChild(document.createTextNode("1"));
				e_msg.appendChild(document.createTextNode("RT失败"));
				rootElement.appendChild(e_retcode);
				rootElement.appendChild(e_msg);
				return rootElement;
			}
			//截掉特殊内容
			retmsg=this.RTTrim(retmsg);
			
		    //判断第一行行号
			H_micountline=this.getPNRLineMINnum(retmsg);
			// After RTTrim removes the status prefix, the screen must begin with element 1;
			// anything else means the response is not the start of the PNR.
			if(H_micountline!=1){
				retmsg=this.sendCommand(OFFICE,"","I", "ETERM",H_PRB_sessionid);
				Thread.sleep(QueryInterval);
				retmsg=this.sendCommand(OFFICE, PID, "UNLOCKPID", "", H_PRB_sessionid);
				e_retcode.appendChild(document.createTextNode("1"));
				e_msg.appendChild(document.createTextNode("解析编码失败"));
				rootElement.appendChild(e_retcode);
				rootElement.appendChild(e_msg);
				return rootElement;
			}
			//进行编码截取
			H_micountline = this.getPNRLineMAXnum(retmsg);
			// Pages are joined with CRLF into one string that later feeds getTLLinenum and
			// getRRLinenum.
			H_TKD_RTContent_End= retmsg + "\r\n";
			// A trailing "+" marks a continued display, so further pages are requested with PN.
			if(retmsg.substring(retmsg.length()-1).equals("+")){
				boolean H_bi_PN_error = false; // 翻页与上一页不一致
				// At most five extra pages are read. If the fifth still ends in "+", the loop
				// stops without an error and the content holds only the pages read so far.
				for(int i1=0;i1<5;i1++){
					retmsg=this.sendCommand(OFFICE,"","PN", "ETERM", H_PRB_sessionid);
					Thread.sleep(QueryInterval);
					// PN must report status "1"; any other first character aborts the paging.
					if (!retmsg.substring(0,1).equals("1")){
						H_bi_PN_error = true;
						break;						
					}
					// 消除情况符号
					retmsg = this.RTTrim(retmsg);
					int H_T_NowLineMinNum = this
							.getPNRLineMINnum(retmsg);
					// Pages must be contiguous: if the previous page ended at element 7, the next
					// page must start at 8, otherwise the pages are treated as inconsistent.
					if (H_T_NowLineMinNum
							- H_micountline != 1) {
						H_bi_PN_error = true;
						break;						
					}
					H_micountline=this.getPNRLineMAXnum(retmsg);
					H_TKD_RTContent_End = H_TKD_RTContent_End
							+ retmsg + "\r\n";
					if(!retmsg.substring(retmsg.length()-1).equals("+")){
						break;						
					}
				}
				if(H_bi_PN_error){
					retmsg=this.sendCommand(OFFICE,"","I", "ETERM",H_PRB_sessionid);
					Thread.sleep(QueryInterval);
					retmsg=this.sendCommand(OFFICE, PID, "UNLOCKPID", "", H_PRB_sessionid);
					e_retcode.appendChild(document.createTextNode("1"));
					e_msg.appendChild(document.createTextNode("提取全部编码信息时出错"));
					rootElement.appendChild(e_retcode);
					rootElement.appendChild(e_msg);
					return rootElement;
				}
			}

			//PF指令
			retmsg=this.sendCommand(OFFICE, "", "PF", "ETERM", H_PRB_sessionid);
			Thread.sleep(QueryInterval);
			H_PRB_errorcode=retmsg.substring(0, 1);
			if (H_PRB_errorcode.equals("0") || H_PRB_errorcode.equals("9")){
				retmsg=this.sendCommand(OFFICE,"","I", "ETERM",H_PRB_sessionid);
				Thread.sleep(QueryInterval);
				retmsg=this.sendCommand(OFFICE,PID, "UNLOCKPID", "", H_PRB_sessionid);
				e_retcode.appendChild(document.createTextNode("1"));
				e_msg.appendChild(document.createTextNode("PF指令失败"));
				rootElement.appendChild(e_retcode);
				rootElement.appendChild(e_msg);
				return rootElement;
			}	
			//删除PF内的所有客票时限项
			if(!type.equals("ZHB")){
				
				// Looks for a ".TL/" item anywhere in the gathered PNR; if there is none, the TN
				// branch below runs instead.
				boolean bi_CtnModify=false;
				if(H_TKD_RTContent_End.indexOf(".TL/")>=0){
					bi_CtnModify=true;
				}
				if(bi_CtnModify==true){
					// The helper returns the element number of the TL line as a string under
					// "returninfo", or returnflag "0" if it cannot find a numeric one.
					HashMap hm_TL = this.getTLLinenum(H_TKD_RTContent_End);
					String returnflag = (String) hm_TL.get("returnflag");				
					//如果没找到只能结束
					if(returnflag.equals("0")){
						retmsg=this.sendCommand(OFFICE,"","I", "ETERM",H_PRB_sessionid);
						Thread.sleep(QueryInterval);
						retmsg=this.sendCommand(OFFICE, PID, "UNLOCKPID", "", H_PRB_sessionid);
						e_retcode.appendChild(document.createTextNode("1"));
			            e_msg.appendChild(document.createTextNode("提取出票时限行失败"));
			            rootElement.appendChild(e_retcode);
			            rootElement.appendChild(e_msg);
			            return rootElement;
					}
					String H_TL_line = (String) hm_TL.get("returninfo");
					//XE时限行
					retmsg=this.sendCommand(OFFICE,"", "XE" + H_TL_line, "ETERM", H_PRB_sessionid);
					Thread.sleep(QueryInterval);
					//删除有问题
					if(retmsg.indexOf(".TL/")>=0){
						retmsg=this.sendCommand(OFFICE,"", "I", "ETERM", H_PRB_sessionid);
						Thread.sleep(QueryInterval);
						retmsg=this.sendCommand(OFFICE, PID, "UNLOCKPID", "", H_PRB_sessionid);
						e_retcode.appendChild(document.createTextNode("1"));
			            e_msg.appendChild(document.createTextNode("删除出票时限行失败"));
			            rootElement.appendChild(e_retcode);
			            rootElement.appendChild(e_msg);
			            return rootElement;
					}
				}
				else{
					//TN项
					// Pages forward at most 4 times to reach the page that holds the ticket-number
					// items.
					for (int i_pf_tnxe_a = 0; i_pf_tnxe_a < 4; i_pf_tnxe_a++) {
						// pn
						if (retmsg.indexOf(".TN/") >= 0
								|| retmsg.indexOf(".T/") >= 0
								|| retmsg.indexOf(".T   ") >= 0) {
							// At this point retmsg holds the PF response, so the search starts on
							// the current screen and pages with PN up to four times until a
							// TN-style item (".TN/", ".T/" or ".T   ") appears.
							break;
						}
						else{
							retmsg=this.sendCommand(OFFICE,"","PN", "ETERM", H_PRB_sessionid);
							Thread.sleep(QueryInterval);
						}
					}
					while (retmsg.indexOf(".TN/") >= 0
							|| retmsg.indexOf(".T/") >= 0
							|| retmsg.indexOf(".T   ") >= 0) {
						// Each TN-style element number on the current screen is sent as its own
						// command with the fixed "/WC/./SZX001" suffix; their individual responses
						// are not checked.
						ArrayList<String> alTN_Line_num = getTNLinenum(retmsg);
						for (int k=0;k<alTN_Line_num.size();k++) {
							this.sendCommand(OFFICE,"",alTN_Line_num.get(k) + "/WC/./SZX001", "ETERM", H_PRB_sessionid);
							Thread.sleep(QueryInterval);
						}
						// A copy of the current screen is kept because a PN that returns an
						// identical screen means no further page exists.
						String retmsg_temp = retmsg;
						// PN
						retmsg=this.sendCommand(OFFICE,"","PN", "ETERM", H_PRB_sessionid);
						Thread.sleep(QueryInterval);
						// Stopping on an unchanged page prevents an endless loop when the last
						// page still shows TN-style items.
						if (retmsg.equals(retmsg_temp)) {
							break;
						}
					}
	
					// PF
					retmsg=this.sendCommand(OFFICE,"","PF", "ETERM", H_PRB_sessionid);
					// The final PF returns the terminal to the full PNR display before the RR
					// step.
					Thread.sleep(QueryInterval);
				}
			}
			
			// The remaining commands put their responses in envelope, and the later status checks
			// read its first character.
			String envelope;

			ArrayList<String> alrrlineNum = new ArrayList();
			// RR line numbers come from the content gathered before the PF and cleanup commands;
			// for ZHB the same call also collects the NO segment lines.
			HashMap hm_RR = this.getRRLinenum(H_TKD_RTContent_End,type);
			String returnflag = (String) hm_RR.get("returnflag");
			//如果没找到只能结束
			if(returnflag.equals("0")){
				envelope = this.sendCommand(OFFICE, "", "I", "ETERM", H_PRB_sessionid);
				Thread.sleep(QueryInterval);
				envelope = this.sendCommand(OFFICE, PID, "UNLOCKPID", "", H_PRB_sessionid);
				e_retcode.appendChild(document.createTextNode("1"));
				e_msg.appendChild(document.createTextNode("取RR行号失败"));
				rootElement.appendChild(e_retcode);
				rootElement.appendChild(e_msg);
				return rootElement;
			}
			alrrlineNum=(ArrayList)hm_RR.get("returninfo");
			
			//循环RR
			for (int i = 0; i < alrrlineNum.size(); i++) {
				// Each listed element gets "<n>RR", for example "3RR", and the loop stops at the
				// first response with a failure status.
				envelope=this.sendCommand(OFFICE,"", alrrlineNum.get(i)+"RR", "ETERM", H_PRB_sessionid);
				Thread.sleep(QueryInterval);
				H_PRB_errorcode=envelope.substring(0, 1);
				if (H_PRB_errorcode.equals("0") || H_PRB_errorcode.equals("9")){
					break;
				}
			}
			// If the RR list is empty, the error code still holds the PF status, which already
			// passed, so the flow continues.
			if (H_PRB_errorcode.equals("0") || H_PRB_errorcode.equals("9")){
				envelope = this.sendCommand(OFFICE, "", "I", "ETERM", H_PRB_sessionid);
				Thread.sleep(QueryInterval);
				envelope = this.sendCommand(OFFICE, PID, "UNLOCKPID", "", H_PRB_sessionid);
				e_retcode.appendChild(document.createTextNode("1"));
				e_msg.appendChild(document.createTextNode("RR失败"));
				rootElement.appendChild(e_retcode);
				rootElement.appendChild(e_msg);
				return rootElement;
			}
			
			// 删除无航段项,仅B2B
			if (type.equals("ZHB")
					&& ((String) hm_RR.get("nolineflag")).equals("1")) {
				// The "nolinenum" list is present only when nolineflag is "1", and it is in
				// descending element order, so earlier XE deletions do not renumber lines still
				// waiting to be deleted.
				ArrayList alnolines = (ArrayList) hm_RR.get("nolinenum");

				// 循环XE
				for (int i = 0; i < alnolines.size(); i++) {
					envelope = this.sendCommand(OFFICE, "", "XE"
							+ (String) alnolines.get(i), "ETERM",
							H_PRB_sessionid);
					Thread.sleep(QueryInterval);
					H_PRB_errorcode = envelope.substring(0, 1);
					if (H_PRB_errorcode.equals("0")
							|| H_PRB_errorcode.equals("9")) {
						break;
					}
				}

				if (H_PRB_errorcode.equals("0")
						|| H_PRB_errorcode.equals("9")) {
					envelope = this.sendCommand(OFFICE, "", "I", "ETERM",
							H_PRB_sessionid);
					Thread.sleep(QueryInterval);
					envelope = this.sendCommand(OFFICE, PID,
							"UNLOCKPID", "", H_PRB_sessionid);
					e_retcode.appendChild(document.createTextNode("1"));
					e_msg.appendChild(document.createTextNode("删除NO航段时出错"));
					rootElement.appendChild(e_retcode);
					rootElement.appendChild(e_msg);
					return rootElement;
				}
			}

			//PAT:A检查
			if(PATFlag==true){
				String sfcitem="";
				String patcommand;
				//PAT内容
				if(type.equals("ZHB") || (!type.equals("ZHB") && CHDFlag==false)){
					// The adult "PAT:A" is used for ZHB or for a non-child request; only a non-ZHB
					// request with CHDFlag set uses "PAT:A*CH".
					patcommand="PAT:A";
				}
				else{
					patcommand="PAT:A*CH";
				}
				envelope=this.sendCommand(OFFICE, "", patcommand, "ETERM", H_PRB_sessionid);
				Thread.sleep(QueryInterval);
				if(envelope.indexOf("没有符合条件的运价")>=0){
					envelope = this.sendCommand(OFFICE, "", "I",
							"ETERM", H_PRB_sessionid);
					Thread.sleep(QueryInterval);
					envelope = this.sendCommand(OFFICE, PID,
							"UNLOCKPID", "", H_PRB_sessionid);
					e_retcode.appendChild(document.createTextNode("1"));
					e_msg.appendChild(document
							.createTextNode("没有符合条件的运价"));
					rootElement.appendChild(e_retcode);
					rootElement.appendChild(e_msg);
					return rootElement;
				}
				// PAT is retried once when the response lacks "SFC:01" or "FARE:CNY"; a second
				// miss fails the issue.
				if(envelope.indexOf("SFC:01")<0 || envelope.indexOf("FARE:CNY")<0){
					envelope=this.sendCommand(OFFICE, "", patcommand, "ETERM", H_PRB_sessionid);
					Thread.sleep(QueryInterval);
				}
				if(envelope.indexOf("SFC:01")<0 || envelope.indexOf("FARE:CNY")<0){
					envelope=this.sendCommand(OFFICE, "", "I","ETERM", H_PRB_sessionid);
					Thread.sleep(QueryInterval);
					retmsg=this.sendCommand(OFFICE, PID, "UNLOCKPID", "", H_PRB_sessionid);
					e_retcode.appendChild(document.createTextNode("1"));
					e_msg.appendChild(document.createTextNode("PAT出错"));
					rootElement.appendChild(e_retcode);
					rootElement.appendChild(e_msg);
					return rootElement;
				}
				
				else{
					// Checks the labels SFC:01 through SFC:09 in order and stops at the first
					// missing label or the first fare that equals the requested fare.
					for (int i_sfc = 1; i_sfc <= 9; i_sfc++) {
						String findSFC = "SFC:0"
								+ String.valueOf(i_sfc);
						if (envelope.indexOf(findSFC) >= 0) {
							// The amount is the text between "FARE:CNY" and the first ".00"; for
							// example, "FARE:CNY 1200.00" gives "1200" after trimming, which must
							// equal the trimmed fare argument exactly.
							String temp_PATFareamount = envelope.substring(
									envelope.indexOf("FARE:CNY") + 8, envelope
											.indexOf(".00"));
							temp_PATFareamount = temp_PATFareamount.trim();

							if (temp_PATFareamount.equals(H_sfcfare)) {
								sfcitem = findSFC;
								break;
							}
							// After a mismatch, the text is cut to start at this SFC label, so the
							// next FARE:CNY and ".00" searches only see text at or after it.
							envelope = envelope.substring(envelope
									.indexOf(findSFC));
						} else {
							break;
						}
					}
					// An empty sfcitem means no listed fare matched the requested fare.
					if (sfcitem.equals("")) {
						envelope = this.sendCommand(OFFICE, "", "I",
									"ETERM", H_PRB_sessionid);
						Thread.sleep(QueryInterval);
						envelope = this.sendCommand(OFFICE, PID,
									"UNLOCKPID", "", H_PRB_sessionid);
						e_retcode.appendChild(document.createTextNode("1"));
						e_msg.appendChild(document
									.createTextNode("PAT价格与提交验证价格不匹配"));
						rootElement.appendChild(e_retcode);
						rootElement.appendChild(e_msg);
						return rootElement;
					}
					
					//SFC
					envelope=this.sendCommand(OFFICE, "", sfcitem, "ETERM", H_PRB_sessionid);
					Thread.sleep(QueryInterval);
					H_PRB_errorcode=envelope.substring(0, 1);
					if (H_PRB_errorcode.equals("0") || H_PRB_errorcode.equals("9")){
						envelope=this.sendCommand(OFFICE,"", "I","ETERM", H_PRB_sessionid);
						Thread.sleep(QueryInterval);
						envelope=this.sendCommand(OFFICE, PID, "UNLOCKPID", "", H_PRB_sessionid);
						e_retcode.appendChild(document.createTextNode("1"));
						e_msg.appendChild(document.createTextNode("SFC出错"));
						rootElement.appendChild(e_retcode);
						rootElement.appendChild(e_msg);
						return rootElement;
					}
					
					// "DUP ID" takes precedence over "AMOUNT" when both appear, and the matched
					// keyword becomes the returned msg.
					if(envelope.indexOf("DUP ID")>=0 || envelope.indexOf("AMOUNT")>=0){
						String errorstring="";
						if(envelope.indexOf("DUP ID")>=0){
							errorstring="DUP ID";
						}else if(envelope.indexOf("AMOUNT")>=0){
							errorstring="AMOUNT";
						}
						
						envelope=this.sendCommand(OFFICE,"", "I", "ETERM", H_PRB_sessionid);
						Thread.sleep(QueryInterval);
						retmsg=this.sendCommand(OFFICE, PID, "UNLOCKPID", "", H_PRB_sessionid);
						e_retcode.appendChild(document.createTextNode("1"));
						e_msg.appendChild(document.createTextNode(errorstring));
						rootElement.appendChild(e_retcode);
						rootElement.appendChild(e_msg);
						return rootElement;
					}
					
				}
				
		
			}
			
			//EI
			if(!type.equals("ZHB") && !H_ei.equals("")){
				// EI is sent only for non-ZHB types and only when the trimmed ei argument is
				// non-empty.
				envelope=this.sendCommand(OFFICE,"","EI:"+H_ei, "ETERM",H_PRB_sessionid);
				Thread.sleep(QueryInterval);
				H_PRB_errorcode=envelope.substring(0, 1);
				if (H_PRB_errorcode.equals("0") || H_PRB_errorcode.equals("9")){
					envelope=this.sendCommand(OFFICE,"", "I","ETERM", H_PRB_sessionid);
					Thread.sleep(QueryInterval);
					envelope=this.sendCommand(OFFICE, PID, "UNLOCKPID", "", H_PRB_sessionid);
					e_retcode.appendChild(document.createTextNode("1"));
					e_msg.appendChild(document.createTextNode("EI出错"));
					rootElement.appendChild(e_retcode);
					rootElement.appendChild(e_msg);
					return rootElement;
				}
			}
			
			//ETDZ
			String tktdz = this.getETDZCommand(type);
			String etdzcommand = tktdz+H_etdzstring;
			// The issue command is the type prefix plus the trimmed issue string; its status
			// character is not checked, only the keyword list below.
			retmsg=this.sendCommand(OFFICE,"", etdzcommand, "ETERM", H_PRB_sessionid);
			
			//出票后暂停2秒
			Thread.sleep(2000);
			
			// A response containing any of these phrases counts as a failed issue; any other
			// response goes on to the ticket check.
			if (retmsg.indexOf("ELEMENT MISSING")>=0
					|| retmsg.indexOf("DEVICE")>=0
					|| retmsg.indexOf("STOCK")>=0
					|| retmsg.indexOf("PNR TICKETED")>=0
					|| retmsg.indexOf("SIMULTANEOUS UPDATE")>=0
					|| retmsg.indexOf("INACTIVE")>=0
					|| retmsg.indexOf("DOCS/FOID")>=0
					|| retmsg.indexOf("NOT ENOUGH")>=0
					|| retmsg.indexOf("MANUAL")>=0
					|| retmsg.indexOf("要求使用")>=0
					|| retmsg.indexOf("ACTION CODE")>=0
					|| retmsg.indexOf("NEED ES")>=0
					|| retmsg.indexOf("INCOMPLETE")>=0
					|| retmsg.indexOf("RETRANSMIT")>=0){
				envelope=this.sendCommand(OFFICE,"","I", "ETERM", H_PRB_sessionid);
				Thread.sleep(QueryInterval);
				envelope=this.sendCommand(OFFICE,PID, "UNLOCKPID", "", H_PRB_sessionid);
				e_retcode.appendChild(document.createTextNode("1"));
				e_msg.appendChild(document.createTextNode("ETDZ出错"));
				rootElement.appendChild(e_retcode);
				rootElement.appendChild(e_msg);
				return rootElement;
			}

			// "I" is sent before the PNR is retrieved again to confirm the issue.
			envelope=this.sendCommand(OFFICE,"","I", "ETERM",H_PRB_sessionid);
			Thread.sleep(QueryInterval);
			
			//重新RT
			String temp_rt=this.getRTCommand(type)+H_pnr;
			retmsg=this.sendCommand(OFFICE, "", temp_rt, "ETERM", H_PRB_sessionid);
			Thread.sleep(QueryInterval);
			// A successful issue is judged by the "**ELECTRONIC TICKET PNR**" banner; one retry
			// follows after another "I".
			if (retmsg.indexOf("**ELECTRONIC TICKET PNR**")<0){
		    	retmsg=this.sendCommand(OFFICE,"","I", "ETERM",H_PRB_sessionid);
		    	Thread.sleep(QueryInterval);
				temp_rt=this.getRTCommand(type)+H_pnr;
				retmsg=this.sendCommand(OFFICE, "", temp_rt, "ETERM", H_PRB_sessionid);
				Thread.sleep(QueryInterval);
			}
			// If the banner is still missing after the retry, the issue is reported as failed even
			// though the issue command was already sent.
			if (retmsg.indexOf("**ELECTRONIC TICKET PNR**")<0){
				retmsg=this.sendCommand(OFFICE,"","I", "ETERM",H_PRB_sessionid);
				Thread.sleep(QueryInterval);
				retmsg=this.sendCommand(OFFICE, PID, "UNLOCKPID", "", H_PRB_sessionid);
				e_retcode.appendChild(document.createTextNode("1"));
				e_msg.appendChild(document.createTextNode("ETDZ出错"));
				rootElement.appendChild(e_retcode);
				rootElement.appendChild(e_msg);
				return rootElement;
			}
			
			H_PRB_RTContent = RTTrim(retmsg);

			// 判断第一行行号
			H_micountline = getPNRLineMINnum(H_PRB_RTContent);
			if (H_micountline != 1) {
				retmsg = this.sendCommand(OFFICE,"", "I", "ETERM",H_PRB_sessionid);
				Thread.sleep(QueryInterval);
				retmsg = this.sendCommand(OFFICE, PID, "UNLOCKPID", "",H_PRB_sessionid);
				e_retcode.appendChild(document.createTextNode("1"));
				e_msg.appendChild(document.createTextNode("出票后提取编码失败"));
				rootElement.appendChild(e_retcode);
				rootElement.appendChild(e_msg);
				return rootElement;
			}

			// 出票后进行编码提取
			H_micountline = this.getPNRLineMAXnum(H_PRB_RTContent);
			// The gathered content is rebuilt from the new display, so ticket parsing sees only
			// post-issue pages, paged with the same five-page contiguity rule as before.
			H_TKD_RTContent_End = H_PRB_RTContent + "\r\n";
			if (H_PRB_RTContent.substring(H_PRB_RTContent.length() - 1)
					.equals("+")) {
				boolean H_bi_PN_error = false; // 翻页与上一页不一致
				for (int i1 = 0; i1 < 5; i1++) {
					retmsg = this.sendCommand(OFFICE,"","PN", "ETERM", H_PRB_sessionid);
					Thread.sleep(QueryInterval);
					if (!retmsg.substring(0, 1).equals("1")) {
						H_bi_PN_error = true;
						break;
					}
					retmsg = this.RTTrim(retmsg);
					int H_T_NowLineMinNum = this.getPNRLineMINnum(retmsg);
					if (H_T_NowLineMinNum - H_micountline != 1) {
						H_bi_PN_error = true;
						break;
					}
					H_micountline = this.getPNRLineMAXnum(retmsg);
					H_TKD_RTContent_End = H_TKD_RTContent_End + retmsg + "\r\n";
					if (!retmsg.substring(retmsg.length()-1).equals("+")) {
						break;
					}
				}
				if (H_bi_PN_error) {
					retmsg = this.sendCommand(OFFICE,"", "I", "ETERM", H_PRB_sessionid);
					Thread.sleep(QueryInterval);
					retmsg = this.sendCommand(OFFICE,PID,"UNLOCKPID", "", H_PRB_sessionid);
					e_retcode.appendChild(document.createTextNode("1"));
					e_msg.appendChild(document.createTextNode("出票后提取编码全部内容失败"));
					rootElement.appendChild(e_retcode);
					rootElement.appendChild(e_msg);
					return rootElement;
				}
			}
			

			// 提取票号
			HashMap hm_ticketno = this.getTicketno(H_TKD_RTContent_End);
			// returnflag "0" covers both a passenger/ticket count mismatch and any parsing
			// exception in getTicketno.
			if (hm_ticketno.get("returnflag").equals("0") || hm_ticketno == null) {
				retmsg = this.sendCommand(OFFICE, "", "I", "ETERM", H_PRB_sessionid);// I指令删除项目
				Thread.sleep(QueryInterval);
				retmsg = this.sendCommand(OFFICE, PID, "UNLOCKPID", "", H_PRB_sessionid);
				e_retcode.appendChild(document.createTextNode("1"));
				e_msg.appendChild(document.createTextNode("出票后提取票号失败"));
				rootElement.appendChild(e_retcode);
				rootElement.appendChild(e_msg);
				return rootElement;
			} else {
				// Each entry has the form "passenger;ticket/ticket/", one entry per passenger in
				// name order.
				ArrayList<String> al = (ArrayList) hm_ticketno.get("returninfo");
				
				if(type.equals("ZHB")){
					String tktnoseg="";
					// For ZHB, the OSI ticket string starts as the first passenger's ticket text
					// after ";" with its trailing "/" removed.
					tktnoseg = al.get(0);
					tktnoseg = tktnoseg.substring(tktnoseg.indexOf(";")+1);
					tktnoseg = tktnoseg.substring(0,tktnoseg.length()-1);
					H_TkdNo = tktnoseg;
					if(al.size()>1){
						tktnoseg = al.get(al.size()-1);
						tktnoseg = tktnoseg.substring(tktnoseg.indexOf(";")+1);
						// With several passengers, "-" and the characters at positions 11–12 of
						// the last entry's ticket text are appended; for example, first
						// "A;7811234567890/" and last "B;7811234567891/" give "7811234567890-91".
						H_TkdNo = H_TkdNo + "-" +tktnoseg.substring(11,13);
					}
					if (H_TkdNo.equals("")) {
						retmsg = this.sendCommand(OFFICE, "","I", "ETERM", H_PRB_sessionid);// I指令删除项目
						Thread.sleep(QueryInterval);
						retmsg = this.sendCommand(OFFICE,PID, "UNLOCKPID", "", H_PRB_sessionid);
						e_retcode.appendChild(document.createTextNode("1"));
						e_msg.appendChild(document
								.createTextNode("出票后提取票号失败"));
						rootElement.appendChild(e_retcode);
						rootElement.appendChild(e_msg);
						return rootElement;
					}
				}
				
				if(type.equals("ZHB")){
					//SSR
					temp_rt="SSR OTHS ZH21SZX";
					// The SSR text is fixed and is added only after a ZHB issue, before the OSI
					// that carries the ticket numbers.
					retmsg=this.sendCommand(OFFICE, "", temp_rt, "ETERM", H_PRB_sessionid);
					Thread.sleep(QueryInterval);
					H_PRB_errorcode=retmsg.substring(0, 1);
					if (H_PRB_errorcode.equals("0") || H_PRB_errorcode.equals("9")){
						retmsg=this.sendCommand(OFFICE,"", "I","ETERM", H_PRB_sessionid);
						Thread.sleep(QueryInterval);
						retmsg=this.sendCommand(OFFICE, PID, "UNLOCKPID", "", H_PRB_sessionid);
						e_retcode.appendChild(document.createTextNode("1"));
						e_msg.appendChild(document.createTextNode("B2B出票后SSR指令失败"));
						rootElement.appendChild(e_retcode);
						rootElement.appendChild(e_msg);
						return rootElement;
					}
				
					
					//OSI
					temp_rt="OSI 1E ZHET TN/"+H_TkdNo;
					// The OSI item carries the ticket string built above, so it must come after
					// ticket parsing.
					retmsg=this.sendCommand(OFFICE, "", temp_rt, "ETERM", H_PRB_sessionid);
					Thread.sleep(QueryInterval);
					H_PRB_errorcode=retmsg.substring(0, 1);
					if (H_PRB_errorcode.equals("0") || H_PRB_errorcode.equals("9")){
						retmsg=this.sendCommand(OFFICE,"", "I","ETERM", H_PRB_sessionid);
						Thread.sleep(QueryInterval);
						retmsg=this.sendCommand(OFFICE, PID, "UNLOCKPID", "", H_PRB_sessionid);
						e_retcode.appendChild(document.createTextNode("1"));
						e_msg.appendChild(document.createTextNode("B2B出票后OSI指令失败"));
						rootElement.appendChild(e_retcode);
						rootElement.appendChild(e_msg);
						return rootElement;
					}
				}
			
		    	// "@" is sent on every successful path before the PID is unlocked; its response
		    	// and the unlock response are not checked.
		    	retmsg=this.sendCommand(OFFICE,"","@", "ETERM",H_PRB_sessionid);
		    	Thread.sleep(QueryInterval);
		    	retmsg = this.sendCommand(OFFICE, PID, "UNLOCKPID", "", H_PRB_sessionid);
		    	// Each passenger entry becomes one "tktno" child whose text is the whole
		    	// "passenger;tickets" string.
		    	Element ticketlistElement = document.createElement("t");
		    	for (int i = 0; i < al.size(); i++) {
					Element tktno_element = document.createElement("tktno");
					tktno_element.appendChild(document.createTextNode(al.get(i)));
					ticketlistElement.appendChild(tktno_element);
				}
				// A successful result has retcode "0" and the ticket list, with no msg element.
				e_retcode.appendChild(document.createTextNode("0"));
	            rootElement.appendChild(e_retcode);
	            rootElement.appendChild(ticketlistElement);
	            return rootElement;				
			}
		}catch(Exception e){
			// Any exception, including parse errors from the helpers and interrupted sleeps, ends
			// here. Only an unlock is attempted, with its own errors ignored, and a generic
			// failure message is returned.
			System.out.println(e);
			e.printStackTrace();
			try{
				this.sendCommand(OFFICE, PID, "UNLOCKPID", "", H_PRB_sessionid);
			}catch(Exception e2){}
		    e_retcode.appendChild(document.createTextNode("1"));
            e_msg.appendChild(document.createTextNode("自动出票失败"));
            rootElement.appendChild(e_retcode);
            rootElement.appendChild(e_msg);
            return rootElement;
		}
	}
	
	//GetRTCommand
	private String getRTCommand(String type) throws IOException {
		// ZHB retrievals use the "RT:X/" prefix and all other types use "RT:"; the PNR code is
		// appended by the caller, for example "RT:ABC123".
		String H_RT_Command = new String();
		if (type.equals("ZHB")) {
			H_RT_Command = "RT:X/";
		} else
			H_RT_Command = "RT:";
		return H_RT_Command;
	}

	
	//GetETDZCommand
	private String getETDZCommand(String type) throws IOException {
		// The issue prefix likewise depends only on whether the type is "ZHB".
		String H_ETDZ_Command = new String();
		if (type.equals("ZHB")) {
			H_ETDZ_Command = "(B)ETDZ:";
		} else
			H_ETDZ_Command = "ETDZ:";
		return H_ETDZ_Command;
	}

	//RTTrim
	private String RTTrim(String rt_string) throws IOException {
		// Every screen passed here starts with a three-character status prefix that must be
		// dropped before element numbers can be parsed.
		String H_Returnstring = rt_string;
		// A response with nothing left after the prefix makes the following substring calls throw,
		// which ETDZ's catch turns into the generic failure.
		H_Returnstring = H_Returnstring.substring(3).trim();
		while(H_Returnstring.substring(0, 1).equals("\n")
				|| H_Returnstring.substring(0, 1).equals("\r"))
		{
			H_Returnstring = H_Returnstring.substring(1);
		}
		while(H_Returnstring.substring(H_Returnstring.length()-1).equals("\n")
				|| H_Returnstring.substring(H_Returnstring.length()-1).equals("\r"))
		{
			H_Returnstring = H_Returnstring.substring(0,H_Returnstring.length()-1);
		}		
		H_Returnstring = H_Returnstring.trim();
		return H_Returnstring;
	}

	//getPNRLineMINnum
	//返回PNR行中最小编号
	private int getPNRLineMINnum(String H_RTContent) throws IOException {
		String Mireturnstring = new String();
		// Takes the text before the first ".", keeps its last line, and parses it; " 1.ZHANG/SAN"
		// gives 1. Non-numeric text throws NumberFormatException to the caller's catch.
		Mireturnstring = H_RTContent.substring(0, H_RTContent.indexOf("."));
		if (Mireturnstring.indexOf("\n") >= 0) {
			Mireturnstring = Mireturnstring.substring(Mireturnstring
					.lastIndexOf("\n") + 1);
		}
		return Integer.parseInt(Mireturnstring.trim());
	}

	//getPNRLineMAXnum
	//返回PNR行中最大编号
	private int getPNRLineMAXnum(String PNRstring) throws IOException {
		String temppnrstring=PNRstring;
		String H_Returnstring = new String();
		// Trailing CR, LF, "+", "-" and spaces are removed first, so a continuation "+" does not
		// hide the last element line.
		while (temppnrstring.substring(temppnrstring.length() - 1).equals("\n")
				|| temppnrstring.substring(temppnrstring.length() - 1)
						.equals("\r")
				|| temppnrstring.substring(temppnrstring.length() - 1)
						.equals("+")
				|| temppnrstring.substring(temppnrstring.length() - 1)
						.equals("-")
				|| temppnrstring.substring(temppnrstring.length() - 1)
						.equals(" ")) {
			temppnrstring = temppnrstring.substring(0,temppnrstring.length() - 1);
		}
		// The last line's number sits before its "."; for example, "12.TL/1200" gives 12.
		H_Returnstring = temppnrstring.substring(temppnrstring.lastIndexOf("\n")+1);
		// A "." beyond position 2 means the last line does not start with an element number, so
		// the line before it is used instead.
		if(H_Returnstring.indexOf(".")>2){
			temppnrstring = temppnrstring.substring(0,temppnrstring.lastIndexOf("\n"));
			H_Returnstring = temppnrstring.substring(temppnrstring.lastIndexOf("\n") + 1);
		}
		H_Returnstring=H_Returnstring.substring(0,H_Returnstring.indexOf(".")).trim();
		return Integer.parseInt(H_Returnstring);
	
	}
	
	private HashMap getTLLinenum(String H_PRB_RTContent) throws IOException {
		HashMap returnhm = new HashMap();
		String H_returnstring = new String();
		try {
			// The TL element number is the last line of the text before the first ".TL/", trimmed;
			// it must pass StringCheck.checkNumber, and any exception also yields returnflag "0".
			H_returnstring = H_PRB_RTContent.substring(0, H_PRB_RTContent
					.indexOf(".TL/"));
			H_returnstring = H_returnstring.substring(H_returnstring
					.lastIndexOf("\n") + 1).trim();
			StringCheck sckcheck = new StringCheck();
			if (sckcheck.checkNumber(H_returnstring)) {
				returnhm.put("returnflag", "1");
				returnhm.put("returninfo", H_returnstring);
				return returnhm;
			} else {
				returnhm.put("returnflag", "0");
				return returnhm;
			}
		} catch (Exception e) {
			returnhm.put("returnflag", "0");
			return returnhm;
		}
	}	



	private HashMap getRRLinenum(String PNRstring,String type) throws IOException {
		HashMap returnhm = new HashMap();
		ArrayList alrrlines = new ArrayList();
		ArrayList alnolines = new ArrayList();
		String nolineflag = "0";
		String H_returnstring = new String();
		try {
			// RR targets are the consecutive element numbers "2." to "9." followed by two spaces,
			// from the first one found, after the names, to the next gap. For example, segments on
			// lines 3 and 4 of a two-passenger PNR give ["3","4"].
			for (int i = 2; i <= 9; i++) {
				if (PNRstring.indexOf(String.valueOf(i) + ".  ") >= 0) {
					alrrlines.add(String.valueOf(i));
				} else if (!alrrlines.isEmpty()) {
					break;
				}
			}

			// NO segment lines are looked for only for ZHB and are collected by scanning " NO"
			// matches from the end of the text backwards.
			if (type.equals("ZHB")) {
				H_returnstring = PNRstring;
				int num_line1=0;
				if (H_returnstring.indexOf(" NO") >= 0) {
					while (H_returnstring.indexOf(" NO") >= 0) {
						num_line1 = H_returnstring.lastIndexOf(" NO");
						// A match counts only when the character after " NO" passes checkNumber
						// and is followed by two spaces.
						String numberheader = H_returnstring.substring(
								num_line1 + 3, num_line1 + 4);
						StringCheck sckcheck = new StringCheck();
						if (sckcheck.checkNumber(numberheader)
								&& H_returnstring.substring(num_line1 + 4,
										num_line1 + 6).equals("  ")) {
							//取行号
							String temp1 = H_returnstring.substring(0,num_line1);
							// The element number is the text before the "." on the line holding
							// the match; it is kept only if numeric.
							temp1=temp1.substring(temp1.lastIndexOf("\n")+1);
							temp1=temp1.substring(0,temp1.indexOf(".")).trim();
							if(sckcheck.checkNumber(temp1)){
								alnolines.add(temp1);
							}
						}
						// The text is cut before each match, whether or not it counted, so the
						// loop always ends and collects numbers in descending order.
						H_returnstring=H_returnstring.substring(0,num_line1);
					}
					if(!alnolines.isEmpty()){
						nolineflag = "1";
					}
				}
			}
			// returnflag is "1" even when no RR lines were found; it becomes "0" only through an
			// exception.
			returnhm.put("returnflag", "1");
			returnhm.put("returninfo", alrrlines);
			returnhm.put("nolineflag", nolineflag);
			if(nolineflag.equals("1")){
				returnhm.put("nolinenum", alnolines);
			}
			return returnhm;
		} catch (Exception e) {
			returnhm.put("returnflag", "0");
			return returnhm;
		}
	}

	/**
	 * Returns TN-style element numbers from one screen, working backwards; ".TN/" matches are
	 * taken before ".T/", and ".T/" before ".T   ".
	 */
	private ArrayList<String> getTNLinenum(String PNRstring) {
		ArrayList<String> alreturn=new ArrayList<String>();
		String returnstring=PNRstring;
		while (returnstring.indexOf(".TN/") >= 0
				|| returnstring.indexOf(".T/") >= 0
				|| returnstring.indexOf(".T   ") >= 0) {
			if (returnstring.indexOf(".TN/") >= 0) {
				returnstring = returnstring.substring(0, returnstring
						.lastIndexOf(".TN/"));
			} else if (returnstring.indexOf(".T/") >= 0) {
				returnstring = returnstring.substring(0, returnstring
						.lastIndexOf(".T/"));
			} else if (returnstring.indexOf(".T   ") >= 0) {
				returnstring = returnstring.substring(0, returnstring
						.lastIndexOf(".T   "));
			}
			// After the cut, the element number is what follows the last newline before the
			// marker.
			String tnlinenum = returnstring.substring(returnstring
					.lastIndexOf("\n") + 1).trim();
			// Longer text keeps only its last two characters, and a first character that fails
			// checkNumber is dropped; for example, "X 7" becomes " 7", then "7".
			if (tnlinenum.length() > 2) {
				tnlinenum = tnlinenum.substring(tnlinenum.length() - 2).trim();
				StringCheck sckcheck = new StringCheck();
				if (!sckcheck.checkNumber(tnlinenum)) {
					tnlinenum = tnlinenum.substring(1);
				}
			}
			alreturn.add(tnlinenum);
		}
		return alreturn;
	}

	private HashMap getTicketno(String PNRString)
			throws IOException {
		HashMap returnhm = new HashMap();
		ArrayList passenger = new ArrayList();
		ArrayList ticketno = new ArrayList();
		int infomationnum = 0;
		String H_returnstring = new String();
		try {
			
            // 节点线截取
            int first_period = PNRString.indexOf(".");
            // Finds the first "." that is followed by a space; the name block is taken to end two
            // characters before it, that is, before a one-digit element number.
            String after_first_period = PNRString.substring(
            		first_period + 1, first_period + 2);
            while (!after_first_period.equals(" ")) {
                first_period = PNRString.indexOf(".", first_period + 1);
                after_first_period = PNRString.substring(
                		first_period + 1, first_period+ 2);                
            }

			infomationnum = first_period - 2;
			H_returnstring = PNRString.substring(0, infomationnum).trim();
			while (H_returnstring.lastIndexOf(" ") == H_returnstring.length() - 1
					|| H_returnstring.lastIndexOf("\r") == H_returnstring.length() - 1
					|| H_returnstring.lastIndexOf("\n") == H_returnstring.length() - 1) {
				H_returnstring = H_returnstring.substring(0,H_returnstring.length()-1).trim();
			}
			// After trailing whitespace is removed, five more characters and then any non-space
			// characters before them are dropped, which removes the block's last word.
			H_returnstring = H_returnstring.substring(0,H_returnstring.length()-5);
			while (!H_returnstring.substring(H_returnstring.length() - 1)
					.equals(" ")) {
				H_returnstring = H_returnstring.substring(0,H_returnstring.length() - 1);
			}
			H_returnstring = H_returnstring.trim();			
			// Skips past the first "."; for example, "1.ZHANG/SAN 2.LI/SI" becomes "ZHANG/SAN
			// 2.LI/SI".
			H_returnstring = H_returnstring.substring(H_returnstring.indexOf(".")+1).trim();
			while (H_returnstring.indexOf(".") >= 0) {
				// Each name is the text up to one character before the next ".", dropping that
				// element's digit; "ZHANG/SAN 2.LI/SI" yields "ZHANG/SAN", and the CR and LF
				// checks below join a name split across two lines.
				String H_cg_string = H_returnstring.substring(0,H_returnstring.indexOf(".")-1).trim();
				if(H_cg_string.indexOf("\r")>=0){
					int n_delete=H_cg_string.indexOf("\r");
					String temp1 = H_cg_string.substring(0,n_delete);
					String temp2 = H_cg_string.substring(n_delete+1);
					H_cg_string = temp1.trim()+temp2.trim();
				}
				if(H_cg_string.indexOf("\n")>=0){
					int n_delete=H_cg_string.indexOf("\n");
					String temp1 = H_cg_string.substring(0,n_delete);
					String temp2 = H_cg_string.substring(n_delete+1);
					H_cg_string = temp1.trim()+temp2.trim();
				}
				passenger.add(H_cg_string);
				H_returnstring = H_returnstring.substring(
						H_returnstring.indexOf(".") + 1).trim();
			}
			// The text after the last "." is the final passenger name, for example "LI/SI".
			if(!H_returnstring.equals("")){
				String H_cg_string=H_returnstring;
				if(H_cg_string.indexOf("\r")>=0){
					int n_delete=H_cg_string.indexOf("\r");
					String temp1 = H_cg_string.substring(0,n_delete);
					String temp2 = H_cg_string.substring(n_delete+1);
					H_cg_string = temp1.trim()+temp2.trim();
				}
				if(H_cg_string.indexOf("\n")>=0){
					int n_delete=H_cg_string.indexOf("\n");
					String temp1 = H_cg_string.substring(0,n_delete);
					String temp2 = H_cg_string.substring(n_delete+1);
					H_cg_string = temp1.trim()+temp2.trim();
				}
				
				passenger.add(H_cg_string);
			}

			
			// 获取票号列表
			H_returnstring = PNRString.substring(PNRString.indexOf(".TN/"));
			while (H_returnstring.indexOf(".TN/") >= 0) {
				// The ticket text runs from after ".TN/" to the next "/"; for example,
				// ".TN/781-1234567890/P1" gives "781-1234567890".
				String temp = H_returnstring.substring(4, H_returnstring
						.indexOf("/", 4));
				ticketno.add(temp);
				if (H_returnstring.indexOf(".TN/", 4) < 0) {
					break;
				}
				H_returnstring = H_returnstring.substring(H_returnstring
						.indexOf(".TN/", 4));
			}
			
			// Passengers and TN lines are paired by index, so a count mismatch aborts instead of
			// assigning tickets to the wrong people.
			if (passenger.size() != ticketno.size()) {
				returnhm.put("returnflag", "0");
				returnhm.put("returninfo", "人数票数不一致");
				return returnhm;
			}
			else{
				//如果连续号碼处理后再出票
				for (int i = 0; i < ticketno.size(); i++) {
					// 除掉-
					String temp1 = (String) ticketno.get(i);
					// Dashes are removed, so a single ticket has 13 characters and a range written
					// as start plus two end digits has 15.
					temp1 = temp1.replaceAll("-", "");
					String temp2 = "";
					if (temp1.length() == 13) {
						temp2 = temp1 + "/";
					} else if (temp1.length() == 15) {
						// A range keeps the 3-character prefix, takes the 10-digit start, and
						// builds the end by replacing the start's last two digits;
						// "781123456789091" gives 1234567890 to 1234567891, that is,
						// "7811234567890/7811234567891/".
						String temp_pre = temp1.substring(0, 3);
						long n_min = Long.parseLong(temp1.substring(3, 13));
						long n_max = Long.parseLong(temp1.substring(3, 11)
								+ temp1.substring(13));
						// When the end digits roll past 99, 100 is added to the end; for example,
						// start ...98 with end ...02 yields five tickets.
						if (n_min > n_max) {
							n_max = n_max + 100;
						}
						for (long ii = 0; ii <= (n_max - n_min); ii++) {
							temp2 = temp2
									+ temp_pre + String.format("%010d", n_min + ii) + "/";
						}
					}
					// Any other length leaves an empty ticket string for that passenger.
					ticketno.set(i, temp2);
				}				
			}
			// 组装
			ArrayList returninfo = new ArrayList();
			// Names and tickets are paired by position, which relies on both lists following PNR
			// order.
			for (int i = 0; i < passenger.size(); i++) {
				returninfo.add((String) passenger.get(i) + ";"
						+ (String) ticketno.get(i));
			}
			returnhm.put("returnflag", "1");
			returnhm.put("returninfo", returninfo);
			return returnhm;
		} catch (Exception e) {
			// On failure, returninfo holds the exception text, which ETDZ does not read; it checks
			// only returnflag.
			returnhm.put("returnflag", "0");
			returnhm.put("returninfo", String.valueOf(e));
			return returnhm;
		}
	}



}
