/*
 * Drives a remote terminal session through the inherited sendCommand to read, cancel and annotate
 * PNRs and to look up flight data, then parses the text replies with string searches. Most public
 * methods follow one protocol: optional CLIENTINIT, LOCKPID to get a session id, "I" to reset the
 * terminal, a query such as RT: or FF:, optional PN paging, then "I" or "@" and UNLOCKPID to
 * release the id. Each reply begins with a status character: "0" or "9" is treated as failure and
 * "1" as success, and the session id sits between the first separator and the next ";". Private
 * helpers strip reply headers, split lines into space-separated tokens and read the first and last
 * item numbers of a page so that paging can be checked for gaps. Results come back either as a
 * string that is "" on failure or as a HashMap whose returnflag is "1" or "0" and whose returninfo
 * carries the detail.
 */
package com.jalrizo.pnr;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds no fields of its own. Every call locks its own session id, so the only shared resource is
 * whatever the PNRCommand superclass keeps behind sendCommand and getCommandInterval.
 */
public class PNR extends PNRCommand{
	
	public PNR() throws IOException {
	}
	
	/**
	 * Returns the PNR text as trimmed pages joined by CRLF. It returns "" when the lock, reset or
	 * RT query fails, when a PN page fails, or when any exception is thrown.
	 */
	public String getEtermPNR(String pnr, String cl) throws IOException{
		// A pause in milliseconds, applied with Thread.sleep after each terminal command that
		// produces a reply the method reads.
		long scanspace = this.getCommandInterval();
		String resultStr=new String("");
		String rtResultStr=new String();
		String pnResultStr=new String();
		String sendresult=new String();
		String pInitResult=new String();
		int retry=0;
		int pnFAIL=0;
		
		pnr = pnr.toUpperCase();
		cl = cl.toUpperCase();
		
		String pid="";
		try{
			pInitResult = this.sendCommand(cl, "", "LOCKPID", "", "");
			
			// The first character of a reply is its status, so "0" or "9" means LOCKPID gave no
			// session and there is nothing to release.
			if(pInitResult.substring(0, 1).equals("0")||pInitResult.substring(0, 1).equals("9")){
				return "";
			}
			
			// Skips the status character and one separator, then cuts at the next ";". For a reply
			// "1;1234;" this gives pid "1234".
			pid=pInitResult.substring(pInitResult.substring(0, 1).length()+1);
			
			pid=pid.substring(0, pid.indexOf(";"));
			
			// "I" resets the terminal before the query. A failure here releases the id, because
			// the lock is already held.
			sendresult=this.sendCommand(cl, "", "I", "ETERM", pid);
			Thread.sleep(scanspace);
			if(sendresult.substring(0, 1).equals("0")||sendresult.substring(0, 1).equals("9")){
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				return "";
			}
			
			// A reply of exactly "1;;", or one that contains any of the listed connection-failure
			// texts (Chinese messages, "SESSION PATH DOWN" or "SI   "), counts as a lost session
			// even though its status is "1".
			if(sendresult.equals("1;;")||sendresult.indexOf("无法登录")>=0||sendresult.indexOf("通信中断")>=0
					||sendresult.indexOf("失去")>=0||sendresult.indexOf("未连接")>=0||sendresult.indexOf("SESSION PATH DOWN")>=0||sendresult.indexOf("SI   ")>=0){
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				return "";
			}
			
			sendresult = this.sendCommand(cl, "", "RT:"+pnr, "ETERM", pid);
			Thread.sleep(scanspace);
			// Once RT has been sent, failure paths send "I" before UNLOCKPID so the id is released
			// with a reset terminal.
			if(sendresult.substring(0, 1).equals("0")||sendresult.substring(0, 1).equals("9")){
				this.sendCommand(cl, "", "I", "ETERM", pid);
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				return "";
			}
			
			// RTTrim drops the three-character status header and surrounding line breaks, so the
			// last character is the real end of the page.
			rtResultStr=this.RTTrim(sendresult);
			resultStr+=rtResultStr+"\r\n";
			
			// A trailing "+" marks a further page. PN is tried at most five times, so the result
			// holds at most six pages.
			if(rtResultStr.substring(rtResultStr.length()-1).equals("+")){
				
				for(retry=0;retry<5;retry++){
					
					sendresult = this.sendCommand(cl, "", "PN", "ETERM", pid);
					Thread.sleep(scanspace);
					// A PN reply whose status is not "1" ends paging and makes the whole call
					// return "".
					if(!sendresult.substring(0, 1).equals("1")){
						pnFAIL=1;
						break;
					}
					
					pnResultStr=this.RTTrim(sendresult);
					resultStr+=pnResultStr+"\r\n";
					
					// Paging stops at the first page that does not end with "+".
					if(!pnResultStr.substring(pnResultStr.length()-1).equals("+")){
						break;
					}
					
				}
				
			}
			
			this.sendCommand(cl, "", "I", "ETERM", pid);
			// An unlock failure after a successful read is ignored so the collected text is still
			// returned; a failed PN page gives "" rather than a part of the PNR.
			try{
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
			}catch(Exception e){}
			
			if(pnFAIL==1){
				return "";
			}
			return resultStr;
			
		}catch(Exception e){
			try{
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
			}catch(Exception e2){}
			System.out.println(e);
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Cancels a PNR with an XE command that carries the given reason. The map holds returnflag "1"
	 * only when the reply confirms the cancellation; otherwise returnflag is "0" and returninfo
	 * holds the reason.
	 */
	public HashMap cancelPNR(String pnr, String cancelReason, String cl) throws IOException{
		long scanspace = this.getCommandInterval();
		HashMap ret=new HashMap();
		String sendresult=new String();
		String pInitResult=new String();
		
		String pid="";
		try{
			// The CLIENTINIT reply is not checked; only the LOCKPID status decides whether to go
			// on.
			this.sendCommand(cl, "", "CLIENTINIT", "", "");
			
			pInitResult = this.sendCommand(cl, "", "LOCKPID", "", "");
			
			if(pInitResult.substring(0, 1).equals("0")||pInitResult.substring(0, 1).equals("9")){
				ret.put("returnflag", "0");
				// substring(3) drops the status character and two separators, as in "1;;", so
				// returninfo keeps only the message text.
				ret.put("returninfo", pInitResult.substring(3).trim());
				return ret;
			}
			
			pid=pInitResult.substring(pInitResult.substring(0, 1).length()+1);
			
			pid=pid.substring(0, pid.indexOf(";"));
			
			sendresult=this.sendCommand(cl, "", "I", "ETERM", pid);
			Thread.sleep(scanspace);
			if(sendresult.substring(0, 1).equals("0")||sendresult.substring(0, 1).equals("9")){
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				ret.put("returnflag", "0");
				ret.put("returninfo", sendresult.substring(3).trim());
				return ret;
			}
			
			sendresult = this.sendCommand(cl, "", "RT:"+pnr, "ETERM", pid);
			Thread.sleep(scanspace);
			if(sendresult.substring(0, 1).equals("0")||sendresult.substring(0, 1).equals("9")){
				this.sendCommand(cl, "", "I", "ETERM", pid);
				Thread.sleep(scanspace);
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				ret.put("returnflag", "0");
				ret.put("returninfo", sendresult.substring(3).trim());
				return ret;
			}
			
			// These three checks run in order: an already cancelled PNR, a missing PNR, and a
			// reply that does not echo the requested PNR all stop before XE is sent.
			if(sendresult.indexOf("THIS PNR WAS ENTIRELY CANCELLED")>=0){
				this.sendCommand(cl, "", "I", "ETERM", pid);
				Thread.sleep(scanspace);
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				ret.put("returnflag", "0");
				ret.put("returninfo", "PNR已取消");
				return ret;
			}
			
			if(sendresult.indexOf("NO PNR")>=0){
				this.sendCommand(cl, "", "I", "ETERM", pid);
				Thread.sleep(scanspace);
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				ret.put("returnflag", "0");
				ret.put("returninfo", "PNR不存在");
				return ret;
			}
			
			if(sendresult.indexOf(pnr)<0){
				this.sendCommand(cl, "", "I", "ETERM", pid);
				Thread.sleep(scanspace);
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				ret.put("returnflag", "0");
				ret.put("returninfo", "PNR错误");
				return ret;
			}
			
			// The cancel command is "XEPNR@/" followed by the reason, so a reason "ABC" sends
			// "XEPNR@/ABC".
			sendresult = this.sendCommand(cl, "", "XEPNR@/"+cancelReason, "ETERM", pid);
			Thread.sleep(scanspace);
			
			// Any reply without "PNR CANCELLED" is reported as failure with the reply text. The
			// session is still reset and released afterwards.
			if(sendresult.indexOf("PNR CANCELLED")>=0){
				ret.put("returnflag", "1");
				ret.put("returninfo", "");
				
			}else{
				ret.put("returnflag", "0");
				ret.put("returninfo", sendresult.substring(3).trim());
				
			}
			
			this.sendCommand(cl, "", "I", "ETERM", pid);
			Thread.sleep(scanspace);
			try{
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
			}catch(Exception e){}
			
			return ret;
			
		}catch(Exception e){
			try{
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
			}catch(Exception e2){}
			System.out.println(e);
			e.printStackTrace();
			ret.put("returnflag", "0");
			ret.put("returninfo", "取消订座PNR时出错");
			return ret;
		}
	}
	
	/**
	 * 提取PNR详细信息
	 * @param puid
	 * @param lock
	 * @param cl
	 * @return
	 * @throws IOException
	 */
	public HashMap getPNR(String puid, String lock, String cl) throws IOException{
		
		// Same pause as in the other methods, used after each command that produces a reply.
		long scanspace = this.getCommandInterval();
		
		HashMap result=new HashMap();
		
		String pnr=new String("");
		String rtstr=new String();
		String pnstr=new String();
		String officecode=new String();
		String orpnrstr=new String();
		String cpnrstr=new String();
		
		int pnlinemax=0;
		int pn_linenummin=0;
		int pnerror=0;
		
		String eticket="0";
		
		puid=puid.toUpperCase();
		cl=cl.toUpperCase();
		
		// One entry per passenger, parsed in page order. The ticket and FOID lists are later
		// matched to passengers by position.
		ArrayList passenger=new ArrayList();//乘机人
		ArrayList eticketno=new ArrayList();//电子票号
		ArrayList flightinfo=new ArrayList();//航班信息
		
		int adultflag=0;
		int childflag=0;
		
		String fareflag="0";
		String tktprice="";
		String tktprice_tax="";
		
		
		String ssrfoidflag="";
		ArrayList ssrfoid=new ArrayList();
		
		String osi_ctct="";
		
		lock=lock.trim();
		
		String pid="";
		try{
			String tmpstr=this.sendCommand(cl, "", "CLIENTINIT", "", "");
			
			// The lock argument is passed with LOCKPID and with every UNLOCKPID for this session.
			// It is trimmed earlier but not uppercased.
			String pInitResult = this.sendCommand(cl, lock, "LOCKPID", "", "");
			
			if(pInitResult.substring(0, 1).equals("0")||pInitResult.substring(0, 1).equals("9")){
				result.put("returnflag", "0");
				result.put("returninfo", pInitResult.substring(3).trim());
				return result;
			}
			
			pid=pInitResult.substring(pInitResult.substring(0, 1).length()+1);
			
			pid=pid.substring(0, pid.indexOf(";"));
			
			pnr = this.sendCommand(cl, "", "I", "ETERM", pid);
			Thread.sleep(scanspace);
			if(pnr.substring(0, 1).equals("0")||pnr.substring(0, 1).equals("9")){
				this.sendCommand(cl, lock, "UNLOCKPID", "", pid);
				result.put("returnflag", "0");
				result.put("returninfo", pnr.substring(3).trim());
				return result;
			}
			
			if(pnr.equals("1;;")||pnr.indexOf("无法登录")>=0||pnr.indexOf("通信中断")>=0
					||pnr.indexOf("失去")>=0||pnr.indexOf("未连接")>=0||pnr.indexOf("SESSION PATH DOWN")>=0||pnr.indexOf("SI   ")>=0){
				this.sendCommand(cl, lock, "UNLOCKPID", "", pid);
				result.put("returnflag", "0");
				result.put("returninfo", "通讯错误："+pnr.substring(3).trim());
				return result;
			}
			
			pnr = this.sendCommand(cl, "", "RT:"+puid, "ETERM", pid);
			Thread.sleep(scanspace);
			if(pnr.substring(0, 1).equals("0")||pnr.substring(0, 1).equals("9")){
				this.sendCommand(cl, "", "I", "ETERM", pid);
				this.sendCommand(cl, lock, "UNLOCKPID", "", pid);
				result.put("returnflag", "0");
				result.put("returninfo", pnr.substring(3).trim());
				return result;
			}
			
			// Any reply that contains the Chinese text for authorization is rejected before the NO
			// PNR and cancellation checks run.
			if(pnr.indexOf("授权")>=0){//授权判断
				this.sendCommand(cl, "", "I", "ETERM", pid);
				this.sendCommand(cl, lock, "UNLOCKPID", "", pid);
				result.put("returnflag", "0");
				result.put("returninfo", "PNR需要授权");
				return result;
			}
			
			if(pnr.indexOf("NO PNR")>=0){
				this.sendCommand(cl, "", "I", "ETERM", pid);
				this.sendCommand(cl, lock, "UNLOCKPID", "", pid);
				result.put("returnflag", "0");
				result.put("returninfo", "PNR不存在");
				return result;
			}
			
			if(pnr.indexOf("THIS PNR WAS ENTIRELY CANCELLED")>=0){
				this.sendCommand(cl, "", "I", "ETERM", pid);
				this.sendCommand(cl, lock, "UNLOCKPID", "", pid);
				result.put("returnflag", "0");
				result.put("returninfo", "PNR已取消");
				return result;
			}
			
			rtstr=this.RTTrim(pnr);
			
			// The first page must begin with item 1; anything else is reported as a line-number
			// error.
			if(this.getPNRLineMINnum(rtstr)!=1){
				this.sendCommand(cl, "", "I", "ETERM", pid);
				this.sendCommand(cl, lock, "UNLOCKPID", "", pid);
				result.put("returnflag", "0");
				result.put("returninfo", "PNR行号1错误");
				return result;
			}
			
			// pnlinemax holds the highest item number seen so far and is used to check that the
			// next page continues it.
			pnlinemax=this.getPNRLineMAXnum(rtstr);
			pnr=rtstr;
			pnr+="\r\n";
			
			if(rtstr.substring(rtstr.length()-1).equals("+")){
				
				pnerror=0;
				for(int i=0;i<5;i++){
					
					rtstr = this.sendCommand(cl, "", "PN", "ETERM", pid);
					Thread.sleep(scanspace);
					if(!rtstr.substring(0, 1).equals("1")){
						pnerror=1;
						break;
					}
					
					pnstr=this.RTTrim(rtstr);
					
					pn_linenummin=this.getPNRLineMINnum(pnstr);
					
					// Each PN page must start exactly one after the previous page's last item. If
					// page one ends at item 7, the next must start at 8, so a repeated or skipped
					// page aborts with "PN错误".
					if(pn_linenummin-pnlinemax!=1){
						pnerror=1;
						break;
					}
					pnlinemax=this.getPNRLineMAXnum(pnstr);
					pnr+=pnstr;
					pnr+="\r\n";
					
					if(pnstr.substring(pnstr.length()-1).equals("+")){
						continue;
					}else{
						break;
					}
				}
				//返回结果分析
				if(pnerror==1){
					this.sendCommand(cl, "", "I", "ETERM", pid);
					this.sendCommand(cl, lock, "UNLOCKPID", "", pid);
					result.put("returnflag", "0");
					result.put("returninfo", "PN错误");
					return result;
				}
				
			}
			
			if(pnr.indexOf("**ELECTRONIC TICKET PNR**")>=0){
				eticket="1";
			}
			
			//取OSI中的CTCT联系信息
			String osistr=pnr;
			// Scans OSI lines in order and keeps the first one that contains CTCT. The +4 keeps
			// the leading space, and RTTrim then drops three characters, so ".OSI YY CTCT123"
			// yields "OSI CTCT123".
			while(osistr.indexOf(".OSI ")>=0){
				String osiline=osistr.substring(osistr.indexOf(".OSI ")+4);
				if(osiline.indexOf("\r\n")>=0){
					osiline=osiline.substring(0, osiline.indexOf("\r\n"));
				}
				osiline=this.RTTrim(osiline);
				if(osiline.indexOf("CTCT")>=0){
					osi_ctct="OSI "+osiline;
					break;
				}
				// Moves past the current ".OSI" so the next loop finds the following OSI line. The
				// loop ends when no ".OSI " is left.
				osistr=osistr.substring(osistr.indexOf(".OSI ")+4);
			}
			
			// The session is released here, before any parsing, because everything after this
			// point works only on the collected text. pid is cleared so the catch block does not
			// unlock it a second time.
			this.sendCommand(cl, "", "I", "ETERM", pid);
			try{
				this.sendCommand(cl, lock, "UNLOCKPID", "", pid);
			}catch(Exception e){}
			pid="";//已释放
			
			// An ".XN/" item makes the whole extraction fail with the Chinese message for an
			// infant ticket.
			if(pnr.indexOf(".XN/")>=0){
				result.put("returnflag", "0");
				result.put("returninfo", "婴儿票");
				return result;
			}
			
			// fareflag is "1" when an FN item exists and "2" when it also has FCNY. The price is
			// the text between "FCNY" and ".00", so "FCNY1200.00" gives "1200".
			if(pnr.indexOf(".FN/")>=0){
				fareflag="1";
				if(pnr.indexOf("FCNY")>=0){
					fareflag="2";
					tmpstr=pnr.substring(pnr.indexOf("FCNY"));
					tktprice=tmpstr.substring(4, tmpstr.indexOf(".00"));
					
					// The tax is taken from XCNY directly. Otherwise it is the ACNY total minus
					// the fare: "ACNY1250.00" with a fare of 1200 gives "50". Values that are not
					// integers throw NumberFormatException into the catch block.
					if(pnr.indexOf("XCNY")>=0){
						tmpstr=pnr.substring(pnr.indexOf("XCNY"));
						tktprice_tax=tmpstr.substring(4, tmpstr.indexOf(".00"));
					}else if(pnr.indexOf("ACNY")>=0){
						tmpstr=pnr.substring(pnr.indexOf("ACNY"));
						tktprice_tax=String.valueOf(Integer.parseInt(tmpstr.substring(4, tmpstr.indexOf(".00")))-Integer.parseInt(tktprice));
					}
						
				}
			}
			
			//取得出票OFFICE号和验证码
			tmpstr="";
			String contact="";
			// With a "/T " item, the three characters before its first occurrence are the key. The
			// office code is the six characters after the "." that precedes that key, searched for
			// after the last "/T ".
			if(pnr.indexOf("/T ")>=0){
				rtstr = pnr.substring(0, pnr.indexOf("/T "));
				tmpstr = rtstr.substring(rtstr.length()-3);
				
				String tmppnr=pnr;
				while(true){
					
					if(tmppnr.indexOf("/T ")>=0){
						
						tmppnr=tmppnr.substring(tmppnr.indexOf("/T ")+3);
						continue;
					
					}else{
						break;
					}
				}
				officecode=tmppnr.substring(tmppnr.indexOf("."+tmpstr)).substring(1, 7);
				
				// The contact is taken from the line after the first "/T ": the text after its
				// first "." up to the line break.
				rtstr=pnr.substring(pnr.indexOf("/T "));
				
				rtstr=rtstr.substring(rtstr.indexOf("\r\n"));
				rtstr=rtstr.substring(rtstr.indexOf(".")+1);
				contact=rtstr.substring(0, rtstr.indexOf("\r\n")).trim();
				
			}else{
				// With no "/T " item, the office code is whatever follows the last "." in the PNR.
				officecode=pnr.substring(pnr.lastIndexOf(".")+1).trim();
				
			}
			
			System.out.println("====officecode================================");
			//乘机人信息
			orpnrstr=pnr;
			// Walks the dots until one is followed by a space. That dot marks the first segment
			// line and splits the passenger part from the segment part.
			int i=orpnrstr.indexOf(".");
			tmpstr=orpnrstr.substring(i+1, i+2);
			while(true){
				
				if(!tmpstr.equals(" ")){
					i=orpnrstr.indexOf(".", i+1);
					tmpstr=orpnrstr.substring(i+1, i+2);
					continue;
					
				}else{
					break;
				}
			}
			//拆分为人员、航班两部分
			cpnrstr=orpnrstr.substring(0, i-2);
			orpnrstr=orpnrstr.substring(i);
			if(contact.equals("")){
				// If no contact was found yet, it is read from the line after the last "    E"
				// marker, taking the text after its first "." up to CRLF.
				String ctstr=orpnrstr.substring(orpnrstr.indexOf("    E"));
				
				while(true){
					if(ctstr.indexOf("    E")>=0){
						ctstr=ctstr.substring(ctstr.indexOf("    E")+5);
						continue;
					
					}else{
						break;
					}
				}
				
				ctstr=ctstr.substring(ctstr.indexOf(".")+1);
				contact=ctstr.substring(0, ctstr.indexOf("\r\n")).trim();
			}
			//去掉页尾的翻页标记+
			if(contact.endsWith("+")){
				contact=contact.substring(0, contact.length()-1).trim();
			}
			//含TL/时不作为联系方式
			if(contact.indexOf("TL/")>=0){
				contact = "";
			}

			//去掉末尾空白
			cpnrstr=cpnrstr.trim();
			// Trailing spaces and line breaks are removed one at a time until the last character
			// is neither, so the final six characters can be read as the record locator.
			while(true){
				if(cpnrstr.lastIndexOf(" ")==cpnrstr.length()-1||cpnrstr.lastIndexOf("\r")==cpnrstr.length()-1||cpnrstr.lastIndexOf("\n")==cpnrstr.length()-1){
					cpnrstr=cpnrstr.substring(0, cpnrstr.length()-1).trim(); 
					continue;			
				
				}else{
					break;
				}
			}
			
			// The last six characters are taken as the record locator. A line break inside them is
			// removed before the requested PNR is checked against the passenger part.
			String locator=cpnrstr.substring(cpnrstr.length()-6);
			if(locator.indexOf("\r\n")>=0){
				locator=locator.replaceAll("\r\n", "");
			}
			cpnrstr=cpnrstr.substring(0, cpnrstr.length()-6)+locator;
			
			if(cpnrstr.indexOf(puid)<0){
				this.sendCommand(cl, "", "I", "ETERM", pid);
				this.sendCommand(cl, lock, "UNLOCKPID", "", pid);
				result.put("returnflag", "0");
				result.put("returninfo", "PNR错误");
				return result;
			}
			
			// Drops the locator characters, then strips back to the nearest space so that no
			// fragment is left on the last name.
			cpnrstr=cpnrstr.substring(0, cpnrstr.length()-6);
			while(!cpnrstr.substring(cpnrstr.length()-1).equals(" ")){
				cpnrstr=cpnrstr.substring(0, cpnrstr.length()-1);
				continue;
			}
			cpnrstr=cpnrstr.trim();
			
			// Drops everything up to and including the first ".", which is item 1's number.
			cpnrstr=cpnrstr.substring(cpnrstr.indexOf(".")+1).trim();			
			while(true){
				
				if(cpnrstr.indexOf(".")>=0){
					// Each name is the text up to one character before the next ".", which removes
					// the next item's one-digit number. "ZHANG/SAN 2.LI/SI" gives "ZHANG/SAN", and
					// the remainder "LI/SI" becomes the last passenger in the else branch.
					String strtmp=cpnrstr.substring(0, cpnrstr.indexOf(".")-1).trim();
					// Only the first CR and the first LF inside a name are removed, which joins a
					// name that wrapped onto the next line.
					if(strtmp.indexOf("\r")>=0){
						int tmpindex=strtmp.indexOf("\r");
						strtmp=strtmp.substring(0, tmpindex).trim()+strtmp.substring(tmpindex+1).trim();
					}
					if(strtmp.indexOf("\n")>=0){
						int tmpindex=strtmp.indexOf("\n");
						strtmp=strtmp.substring(0, tmpindex).trim()+strtmp.substring(tmpindex+1).trim();
					}
					passenger.add(strtmp);
					
					cpnrstr=cpnrstr.substring(cpnrstr.indexOf(".")+1).trim();
					continue;
				}else{
					if(!cpnrstr.equals("")){
						String strtmp=cpnrstr;
						if(strtmp.indexOf("\r")>=0){
							int tmpindex=strtmp.indexOf("\r");
							strtmp=strtmp.substring(0, tmpindex).trim()+strtmp.substring(tmpindex+1).trim();
						}
						if(strtmp.indexOf("\n")>=0){
							int tmpindex=strtmp.indexOf("\n");
							strtmp=strtmp.substring(0, tmpindex).trim()+strtmp.substring(tmpindex+1).trim();
						}
						passenger.add(strtmp);
						
					}
					break;
				}
			}
			
			System.out.println("====passenger================================");

			//取电子票号
			if(eticket.equals("1")){
				// Each ticket entry is the text between ".TN/" and the next "/". The search
				// restarts at offset 4 so it finds the next ".TN/" rather than the same one.
				if(pnr.indexOf(".TN/")>=0){
					String tnstr=pnr.substring(pnr.indexOf(".TN/"));
					while(true){
						if(tnstr.indexOf(".TN/")>=0){
							String strtmp=tnstr.substring(4, tnstr.indexOf("/", 4));
							
							eticketno.add(strtmp);
							if(tnstr.indexOf(".TN/", 4)>=0){
								tnstr=tnstr.substring(tnstr.indexOf(".TN/", 4));
								continue;
							}else{
								break;
							}
						
						}else{
							break;
						}
					}
				}
			
				// With e-tickets, every passenger needs exactly one TN entry. A mismatch is
				// printed and returned as failure; the session is already released.
				if(eticket.equals("1")&&passenger.size()!=eticketno.size()){
					rtstr="passenger:("+passenger.size()+")";
					for(i=0;i<passenger.size();i++){
						rtstr+=passenger.get(i)+"&";
					}
					rtstr+="\r\n";
					rtstr+="ticketno:("+eticketno.size()+")";
					for(i=0;i<eticketno.size();i++){
						rtstr+=eticketno.get(i)+"&";
					}
					System.out.println(rtstr);
					
					result.put("returnflag", "0");
					result.put("returninfo", "人数票数不一致");
					return result;
				}

				//票号区间展开为逐个票号
				if(eticket.equals("1")){
					String strtmp;
					for(i=0;i<eticketno.size();i++){
						strtmp=(String)eticketno.get(i);
						strtmp = strtmp.replaceAll("-", "");
						rtstr="";
						if(strtmp.length()==13){
							rtstr=strtmp+"/";
						}else if(strtmp.length()==15){
							String preno = strtmp.substring(0, 3);
							long tkno1 = Long.parseLong(strtmp.substring(3, 13));
							long tkno2 = Long.parseLong(strtmp.substring(3, 11)+strtmp.substring(13));
							// When the last two digits are lower, the range crosses a hundred.
							// "7812345678899-01" runs from serial 2345678899 to
							// 2345678801+100=2345678901, which is three tickets.
							if(tkno1>tkno2){
								tkno2+=100;
							}
							for(long j=0;j<=tkno2-tkno1;j++){
								// %010d keeps each serial at ten digits, and every ticket in the
								// range is followed by "/".
								rtstr+=preno+String.format("%010d", tkno1+j)+"/";
							}
						}
						eticketno.set(i, rtstr);
					}
				}
				
				
			}
			
			//空票号填充
			if(eticket.equals("0")){
				// Without an e-ticket marker, one empty ticket number per passenger keeps tktno
				// the same length as passenger.
				for(i=0;i<passenger.size();i++){
					eticketno.add("");
				}
			}
			System.out.println("====ticketno================================");
			
			//判断成人、儿童
			for(i=0;i<passenger.size();i++){
				// Any name containing "CHD" counts as a child and every other name as an adult;
				// adultchild is left unset when there are no passengers.
				if(((String)passenger.get(i)).indexOf("CHD")>=0){
					childflag=1;
				}else{
					adultflag=1;
				}
			}
			
			//取得SSR FOID信息
			if(pnr.indexOf("SSR FOID")>=0){
				ssrfoidflag="1";
			}else{
				ssrfoidflag="0";
			}
			
			// Every passenger starts with "cardhidden", and FOID lines replace entries by their /P
			// index.
			for(i=0;i<passenger.size();i++){
				ssrfoid.add("cardhidden");
			}

			String foidpidx="";
			String foidstr=pnr;

			while  (true) {
				if (foidstr.indexOf("SSR FOID") >= 0) {
					String xktmp = foidstr.substring(foidstr.indexOf("SSR FOID"));
					xktmp = xktmp.substring(0, xktmp.indexOf("\r\n"));

					// Scanning stops at the first SSR FOID line without "HK1 ", even if later FOID
					// lines have it.
					if (xktmp.indexOf("HK1 ") < 0) {
						break;
					}

					xktmp = xktmp.substring(xktmp.indexOf("HK1 ") + 4).trim();

					//NI345678901234561/P2
					foidpidx = xktmp.substring(xktmp.indexOf("/P") + 2);
					if (foidpidx.indexOf(" ") >= 0) {
						foidpidx = foidpidx.substring(0, foidpidx.indexOf(" "));
					}

					// The /P number is 1-based. In the example above, "NI345678901234561" goes to
					// index 1. An index outside the passenger list throws into the catch block.
					ssrfoid.set(Integer.parseInt(foidpidx) - 1, xktmp.substring(0,	xktmp.indexOf("/")));
					
					foidstr = foidstr.substring(foidstr.indexOf("SSR FOID") + 8);
					continue;
				}
				break;
			}
			
			System.out.println("====ssr foid================================");
			
			//航班信息
			while(orpnrstr.indexOf(".  ")>=0||orpnrstr.indexOf(". *")>=0){
				
				boolean two=false;
				
				tmpstr=orpnrstr.substring(0, orpnrstr.indexOf("\r\n"));
				
				// Only lines that carry a "    E" marker or a "0ET" marker count as segments.
				// Parsing stops at the first line with neither.
				if(tmpstr.indexOf("    E")<0&&tmpstr.indexOf("0ET")<0){
					break;
				}
				if(tmpstr.indexOf("    E")>=0){
					tmpstr=tmpstr.substring(tmpstr.indexOf(".")+1, tmpstr.indexOf("    E"));
				}else if(tmpstr.indexOf("0ET")>=0){
					tmpstr=tmpstr.substring(tmpstr.indexOf(".")+1, tmpstr.indexOf("0ET")-1);
					// two marks the "0ET" layout, whose tokens are split by the different fixed
					// offsets below.
					two=true;
				}
				tmpstr=tmpstr.trim();
				
				ArrayList segment=new ArrayList();//航段信息
				int n=0;
				// The line is split into space-separated tokens. The token count and token lengths
				// pick the fixed-width layout used to rebuild the segment fields.
				ArrayList array=this.getArray(tmpstr);
				
				SimpleDateFormat sdf1=new SimpleDateFormat("yyyyMMdd");//格式化
				
				// After rebuilding, segment holds the flight number at 0, the class at 1, the date
				// at 2, the city pair at 3, and the departure and arrival times at 5 and 6.
				if(array.size()==4){
					//C    JMU YC2304 C JUL02 3    0255   0350   123G  0
					if(two){
						segment.add(array.get(n++));
						segment.add(array.get(n++));
						segment.add(array.get(n++));
						
						String tmpary=(String)array.get(n++);
						segment.add(tmpary.substring(0, 6));
						segment.add(tmpary.substring(6, 9));
						segment.add(tmpary.substring(9, 13));
						segment.add(tmpary.substring(13));
					}
					
				}else if(array.size()==5){
					//E    PYG FU  3108 Y MAR09 KMG SC1 SC1 HK
					if(two){
						segment.add(array.get(n++));
						segment.add(array.get(n++));
						segment.add(array.get(n++));
						segment.add(array.get(n++));
						
						String tmpary=(String)array.get(n++);
						segment.add(tmpary.substring(0, 3));
						segment.add(tmpary.substring(3, 7));
						segment.add(tmpary.substring(7));
					}else{
						//2     CA4122 T MAR06 2 CTU  1005   1255   123G  0
						segment.add(array.get(n++));
						segment.add(array.get(n++));
						
						String tmpary=(String)array.get(n++);
						segment.add(tmpary.substring(0, 9));
						segment.add(tmpary.substring(9, 15));
						segment.add(tmpary.substring(15));
						
						segment.add(array.get(n++));
						segment.add(array.get(n++));
					}
					
				}else if(array.size()==6){
					//.    CA4122 M MAY29 5 CTU DED8  1100   1355   E   AIR CHINA CO LTD.
					//.    CZ3518 Y  18APR11 1 CAN  1PM   2030   330 0  0 OK   S1 15C
					//.4   CA1513 A28MAY07 1 SHA  2130   2340   77W 0  E  *1A/E*   E    R3O5YY
					//0    CA1521 Y 06NOV09 5 CKG DS9A  1300   1555   733 0  0 OK   TK00NN
					//若长度不小于8(TJ   CA4208 F28APR11 4 CTU 18       2315            0  0)
					if(((String)array.get(0)).length()>=8){
						String tmpary=(String)array.get(n++);
						segment.add(tmpary.substring(0, 7).trim());
						segment.add(tmpary.substring(7).trim());//舱位
						segment.add(array.get(n++));
						segment.add(array.get(n++));
						segment.add(array.get(n++));
						segment.add(array.get(n++));
						segment.add(array.get(n++));
						
					}else{
						segment.add(array.get(n++));
						segment.add(array.get(n++));
						
						tmpstr=(String)array.get(n++);
						// A third token longer than seven characters carries the date and city
						// pair in one piece, split at character 9.
						if(tmpstr.length()>7){
							segment.add(tmpstr.substring(0, 9));
							segment.add(tmpstr.substring(9));//舱位
							segment.add(array.get(n++));
						}else{
							segment.add(tmpstr);
							tmpstr=(String)array.get(n++);
							segment.add(tmpstr.substring(0, 6));
							segment.add(tmpstr.substring(6));
						}
						segment.add(array.get(n++));
						segment.add(array.get(n++));
					}
						
				}else{
					// Any other token count is used as it stands, which works only if the tokens
					// already fall in the field order read below.
					segment=array;
				}
				
				//输出航班信息
				for(int j=0;j<segment.size();j++){
					System.out.println((String)segment.get(j));
				}
				
				String tmpdate=(String)segment.get(2);
				// The first two characters of the date field are dropped, leaving a day and a
				// month, optionally followed by a year.
				tmpdate=tmpdate.substring(2);
				
				SimpleDateFormat sdf=new SimpleDateFormat("ddMMMyy",Locale.ENGLISH);
				
				//日期不带年份时，补上年份
				if(tmpdate.length()==5){
					
					Calendar c2 = Calendar.getInstance();
					int year=c2.get(Calendar.YEAR);
					String yearstr=String.valueOf(year);
					if(yearstr.length()==1){
						yearstr="0"+yearstr;
					}
					
					System.out.println(sdf.parse(tmpdate+yearstr));
					Calendar c1 = Calendar.getInstance();
					c1.setTime(sdf.parse(tmpdate+yearstr));
					
					//不是同一天且日期已过，按下一年处理
					if((c1.get(Calendar.MONTH)!=c2.get(Calendar.MONTH)||c1.get(Calendar.DATE)!=c2.get(Calendar.DATE))&&c2.after(c1)){
						yearstr=String.valueOf(year+1);
						if(yearstr.length()==1){
							yearstr="0"+yearstr;
						}
					}
					
					tmpdate=tmpdate+yearstr;
				}
				
				// Every date ends in yyyyMMdd form before it is joined with the departure and
				// arrival times.
				tmpdate=sdf1.format(sdf.parse(tmpdate));
				
				//航班号,起飞时间,到达时间,舱位,出发城市,到达城市
				String[] tmparray=new String[6];
				tmparray[0]=(String)segment.get(0);
				tmparray[1]=tmpdate+" "+(String)segment.get(5);
				tmparray[2]=tmpdate+" "+(String)segment.get(6);
				tmparray[3]=(String)segment.get(1);
				// The city pair token is split after three characters, so "CTUPEK" gives departure
				// "CTU" and arrival "PEK".
				tmparray[4]=((String)segment.get(3)).substring(0, 3);
				tmparray[5]=((String)segment.get(3)).substring(3);
				
				flightinfo.add(tmparray);
				
				// Advances past the current segment's status marker ("0ET" on a two line) before
				// looking for the next segment start.
				orpnrstr=orpnrstr.substring(orpnrstr.indexOf(two?"0ET":"    E"));
				// Continues at the next segment start. When none remains, the loop ends even
				// though the while condition would also end it.
				if(orpnrstr.indexOf(".  ")>=0){
					orpnrstr=orpnrstr.substring(orpnrstr.indexOf(".  "));
				}else if(orpnrstr.indexOf(". *")>=0){
					orpnrstr=orpnrstr.substring(orpnrstr.indexOf(". *"));
				}else{
					break;
				}
				
			}
			
			System.out.println("====flight================================");
			
			// Success is reported only after every section parsed. Any exception above, such as an
			// unparseable date, turns the whole result into returnflag "0".
			result.put("returnflag", "1");
			result.put("returninfo", "");
			result.put("passenger", passenger);//乘机人
			result.put("flight", flightinfo);
			result.put("contact", contact);
			result.put("officecode", officecode);//出票OFFICE号
			result.put("fareflag", fareflag);//是否有价格信息
			result.put("ticketprice", tktprice);//价格
			result.put("tax", tktprice_tax);
			result.put("etdz", eticket);//是否电子票
			
			if(adultflag==1&&childflag==1){
				result.put("adultchild", "BOTH");
			}else if(adultflag==1&&childflag==0){
				result.put("adultchild", "ADULT");
			}else if(adultflag==0&&childflag==1){
				result.put("adultchild", "CHILD");
			}
			
			result.put("tktno", eticketno);//机票号码
			
			result.put("ssrfoidflag", ssrfoidflag);//是否有FOID信息
			result.put("ssrfoid", ssrfoid);
			
			result.put("osictct", osi_ctct);
			
		}catch(Exception e){
			try{
				this.sendCommand(cl, lock, "UNLOCKPID", "", pid);
			}catch(Exception e2){}
			System.out.println(e);
			e.printStackTrace();
			result.put("returnflag", "0");
			result.put("returninfo", "提取PNR信息时出错");
			return result;
		}
		
		return result;
	}
	
	/**
	 * 根据指定航段PNR取得操作代码
	 * @param puid
	 * @param segindex
	 * @param cl
	 * @return
	 * @throws IOException
	 */
	public String getActionCode(String puid, int segindex, String cl) throws IOException{
		
		String result="";
		long scanspace = this.getCommandInterval();
		
		String rtresult=new String("");
		
		puid=puid.toUpperCase();
		
		String pid="";
		try{
			
			String pInitResult = this.sendCommand(cl, "", "LOCKPID", "", "");
			
			if(pInitResult.substring(0, 1).equals("0")||pInitResult.substring(0, 1).equals("9")){
				return "";
			}
			
			pid=pInitResult.substring(pInitResult.substring(0, 1).length()+1);
			
			pid=pid.substring(0, pid.indexOf(";"));
			
			rtresult = this.sendCommand(cl, "", "I", "ETERM", pid);
			Thread.sleep(scanspace);
			if(rtresult.substring(0, 1).equals("0")||rtresult.substring(0, 1).equals("9")){
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				return "";
			}
			
			if(rtresult.equals("1;;")||rtresult.indexOf("无法登录")>=0||rtresult.indexOf("通信中断")>=0
					||rtresult.indexOf("失去")>=0||rtresult.indexOf("未连接")>=0||rtresult.indexOf("SESSION PATH DOWN")>=0||rtresult.indexOf("SI   ")>=0){
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				return "";
			}
			
			rtresult = this.sendCommand(cl, "", "RT:"+puid, "ETERM", pid);
			Thread.sleep(scanspace);
			if(rtresult.substring(0, 1).equals("0")||rtresult.substring(0, 1).equals("9")){
				this.sendCommand(cl, "", "I", "ETERM", pid);
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				return "";
			}
			
			if(rtresult.indexOf("NO PNR")>=0){
				this.sendCommand(cl, "", "I", "ETERM", pid);
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				return "";
			}
			
			if(rtresult.indexOf("THIS PNR WAS ENTIRELY CANCELLED")>=0){
				this.sendCommand(cl, "", "I", "ETERM", pid);
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				return "";
			}
			
			// The reply must contain the requested PNR, or the lookup stops before parsing.
			if(rtresult.indexOf(puid)<0){
				this.sendCommand(cl, "", "I", "ETERM", pid);
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				return "";
			}
			
			this.sendCommand(cl, "", "I", "ETERM", pid);
			try{
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
			}catch(Exception e){}
			pid="";//已释放
			
			ArrayList array=new ArrayList();//航段信息
			
			rtresult=this.RTTrim(rtresult);
			
			//取得航班信息
			int i=rtresult.indexOf(".");
			String tmpstr=rtresult.substring(i+1, i+2);
			
			while(true){				
				if(!tmpstr.equals(" ")){
					i=rtresult.indexOf(".", i+1);
					tmpstr=rtresult.substring(i+1, i+2);
					continue;
				}else{
					break;
				}
			}
			//拆分为人员、航班两部分
			rtresult=rtresult.substring(i);
			
			
			//航班信息
			int acindx=0;
			String actioncode="";
			while(true){
				
				// Only ".  " counts as a segment start here; ". *" lines are not visited.
				if(rtresult.indexOf(".  ")<0){
					break;
				}
				
				// acindx counts from 0, so segindex 1 takes the first segment. A segindex of 0 or
				// less, or one past the last segment, leaves the result "".
				if(acindx+1==segindex){
					tmpstr=rtresult.substring(0, rtresult.indexOf("\r\n"));
					
					if(tmpstr.indexOf("    E")>=0){
						tmpstr=tmpstr.substring(tmpstr.indexOf(".")+1, tmpstr.indexOf("    E")).trim();
						
						array=this.getArray(tmpstr);
						
						if(array.size()==5){
							// The column holding the action code depends on the token count. In
							// the 5-token layout it sits in the third token after character 15; in
							// the 6-token layout it is the fourth token, or the part after
							// character 6 when the third token is short.
							actioncode=((String)array.get(2)).substring(15).trim();
							
						}else if(array.size()==6){
							if(((String)array.get(2)).length()>7){
								actioncode=(String)array.get(3);
								
							}else{
								actioncode=((String)array.get(3)).substring(6).trim();
							}
							
						}else{
							actioncode=(String)array.get(4);
						}
						
						// Only the first two characters are returned; a shorter value throws into
						// the catch block.
						result=actioncode.substring(0, 2);
					}
					
					break;
				}
				
				//移到下一航段
				rtresult=rtresult.substring(rtresult.indexOf("    E"));
				if(rtresult.indexOf(".  ")>=0){
					rtresult=rtresult.substring(rtresult.indexOf(".  "));
				}else{
					break;
				}
				
				acindx++;
				continue;
			}
			
			return result;
			
		}catch(Exception e){
			try{
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
			}catch(Exception e2){}
			e.printStackTrace();
			return "";
		}
		
	}


	/**
	 * 取得机型信息
	 * @param flightno
	 * @param fdate
	 * @param cl
	 * @return
	 * @throws IOException
	 */
	public String getPlanetype(String flightno, String fdate, String cl) throws IOException{
		
		SimpleDateFormat transSdf=new SimpleDateFormat("yyyyMMdd");//格式化
		SimpleDateFormat sdf=new SimpleDateFormat("ddMMMyy",Locale.ENGLISH);
		
		String result = new String();
		flightno=flightno.toUpperCase();

		long scanspace = this.getCommandInterval();
		String sendresult=new String();
		
		String pid="";
		try{
			String pInitResult = this.sendCommand(cl, "", "LOCKPID", "", "");
			
			if(pInitResult.substring(0, 1).equals("0")||pInitResult.substring(0, 1).equals("9")){
				return "";
			}
			
			pid=pInitResult.substring(pInitResult.substring(0, 1).length()+1);
			
			pid=pid.substring(0, pid.indexOf(";"));
			
			sendresult=this.sendCommand(cl, "", "I", "ETERM", pid);
			Thread.sleep(scanspace);
			if(sendresult.substring(0, 1).equals("0")||sendresult.substring(0, 1).equals("9")){
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				return "";
			}
			
			if(sendresult.equals("1;;")||sendresult.indexOf("无法登录")>=0||sendresult.indexOf("通信中断")>=0
					||sendresult.indexOf("失去")>=0||sendresult.indexOf("未连接")>=0||sendresult.indexOf("SESSION PATH DOWN")>=0||sendresult.indexOf("SI   ")>=0){
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				return "";
			}
			
			// fdate must be yyyyMMdd. It is reformatted to ddMMMyy with English month
			// abbreviations for the FF: query, and a parse failure goes to the catch block.
			sendresult = this.sendCommand(cl, "", "FF:"+flightno+"/"+sdf.format(transSdf.parse(fdate)), "ETERM", pid);
			Thread.sleep(scanspace);
			if(sendresult.substring(0, 1).equals("0")||sendresult.substring(0, 1).equals("9")){
				this.sendCommand(cl, "", "I", "ETERM", pid);
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				return "";
			}
			
			// A reply that does not mention the flight number is treated as no result.
			if(sendresult.indexOf(flightno)<0){
				this.sendCommand(cl, "", "I", "ETERM", pid);
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				return "";
			}
			
			this.sendCommand(cl, "", "I", "ETERM", pid);
			try{
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
			}catch(Exception e){}
			pid="";//已释放
			
			ArrayList tmparray=this.getArray(sendresult);
			
			String tmpstr=new String();
			
			// The first two tokens are skipped, and the first later token that trims to exactly
			// three characters is taken.
			for(int i=2;i<tmparray.size();i++){
				tmpstr=((String)tmparray.get(i));
				if(tmpstr.trim().length()==3){
					result=tmpstr.trim();
					break;
				}
			
			}
			
			return result;
			
		}catch(Exception e){
			try{
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
			}catch(Exception e2){}
			e.printStackTrace();
			return "";
		}
		
	}
	
	/**
	 * 取得pnr所属航空公司代码
	 * @param puid
	 * @param cl
	 * @return
	 * @throws IOException
	 */
	public HashMap<String,String> getAirlinePNRCode(String puid, String cl) throws IOException{
		long scanspace = this.getCommandInterval();
		HashMap ret=new HashMap();
		String sendresult=new String();
		String pInitResult=new String();
		cl=cl.toUpperCase();
		String airlinecode = "";
		puid=puid.toUpperCase();
		
		String pid="";
		try{
			pInitResult = this.sendCommand(cl, "", "LOCKPID", "", "");
			
			if(pInitResult.substring(0, 1).equals("0")||pInitResult.substring(0, 1).equals("9")){
				ret.put("returnflag", "0");
				ret.put("returninfo", pInitResult.substring(3).trim());
				return ret;
			}
			
			pid=pInitResult.substring(pInitResult.substring(0, 1).length()+1);
			
			pid=pid.substring(0, pid.indexOf(";"));
			
			sendresult=this.sendCommand(cl, "", "I", "ETERM", pid);
			Thread.sleep(scanspace);
			if(sendresult.substring(0, 1).equals("0")||sendresult.substring(0, 1).equals("9")){
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				ret.put("returnflag", "0");
				ret.put("returninfo", sendresult.substring(3).trim());
				return ret;
			}
			
			sendresult = this.sendCommand(cl, "", "RT:R/"+puid, "ETERM", pid);
			Thread.sleep(scanspace);
			if(sendresult.substring(0, 1).equals("0")||sendresult.substring(0, 1).equals("9")){
				this.sendCommand(cl, "", "I", "ETERM", pid);
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				ret.put("returnflag", "0");
				ret.put("returninfo", sendresult.substring(3).trim());
				return ret;
			}
				
			int idx=0;
			// Without a "-CA-" marker, the reply text after the status header is returned as the
			// failure reason.
			if((idx=sendresult.indexOf("-CA-"))>=0){
				airlinecode = sendresult.substring(idx+4,idx+10);
			}else{
				this.sendCommand(cl, "", "I", "ETERM", pid);
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
				ret.put("returnflag", "0");
				ret.put("returninfo", sendresult.substring(3).trim());
				return ret;
			}
			
			try{
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
			}catch(Exception e){}
			
			ret.put("returnflag", "1");
			ret.put("returninfo", airlinecode);
			return ret;
			
		}catch(Exception e){
			try{
				this.sendCommand(cl, "", "UNLOCKPID", "", pid);
			}catch(Exception e2){}
			ret.put("returnflag", "0");
			ret.put("returninfo", "提取PNR信息时出错");
			return ret;
		}	
	}
	
	//通过RT:X/取得航空公司代码
	public HashMap<String,String> getAirlinePNRCodeByBpid(String bpid, String pnr, String cl) throws IOException{
		long scanspace = this.getCommandInterval();
		HashMap ret=new HashMap();
		String sendresult=new String();
		String pInitResult=new String();
		cl=cl.toUpperCase();
		String airlinecode = "";
		bpid=bpid.toUpperCase();
		pnr=pnr.toUpperCase();
		
		String pid="";
		try{
			this.sendCommand(cl, "", "CLIENTINIT", "", "");
			
			pInitResult = this.sendCommand(cl, pnr, "LOCKPID", "", "");
			
			if(pInitResult.substring(0, 1).equals("0")||pInitResult.substring(0, 1).equals("9")){
				ret.put("returnflag", "0");
				ret.put("returninfo", pInitResult.substring(3).trim());
				return ret;
			}
			
			pid=pInitResult.substring(pInitResult.substring(0, 1).length()+1);
			
			pid=pid.substring(0, pid.indexOf(";"));
			
			sendresult=this.sendCommand(cl, "", "I", "ETERM", pid);
			Thread.sleep(scanspace);
			if(sendresult.substring(0, 1).equals("0")||sendresult.substring(0, 1).equals("9")){
				this.sendCommand(cl, pnr, "UNLOCKPID", "", pid);
				ret.put("returnflag", "0");
				ret.put("returninfo", sendresult.substring(3).trim());
				return ret;
			}
			
			sendresult = this.sendCommand(cl, "", "RT:X/"+bpid, "ETERM", pid);
			Thread.sleep(scanspace);
			if(sendresult.substring(0, 1).equals("0")||sendresult.substring(0, 1).equals("9")){
				this.sendCommand(cl, "", "I", "ETERM", pid);
				this.sendCommand(cl, pnr, "UNLOCKPID", "", pid);
				ret.put("returnflag", "0");
				ret.put("returninfo", sendresult.substring(3).trim());
				return ret;
			}
			
			if(sendresult.indexOf("NO PNR")>=0){
				this.sendCommand(cl, "", "I", "ETERM", pid);
				this.sendCommand(cl, pnr, "UNLOCKPID", "", pid);
				ret.put("returnflag", "0");
				ret.put("returninfo", "PNR不存在");
				return ret;
			}
			
			if(sendresult.indexOf("THIS PNR WAS ENTIRELY CANCELLED")>=0){
				this.sendCommand(cl, "", "I", "ETERM", pid);
				this.sendCommand(cl, pnr, "UNLOCKPID", "", pid);
				ret.put("returnflag", "0");
				ret.put("returninfo", "PNR已取消");
				return ret;
			}

			// Finds the first "." followed by a space; the text two characters before it is taken
			// as the header part, as in getPNR.
			int i=sendresult.indexOf(".");
			String tmpstr=sendresult.substring(i+1, i+2);
			
			while(true){
				if(!tmpstr.equals(" ")){
					i=sendresult.indexOf(".", i+1);
					tmpstr=sendresult.substring(i+1, i+2);
					
				}else{
					break;
				}
			}
			sendresult=sendresult.substring(0, i-2).trim();
			
			// Trailing spaces and line breaks are removed so that the last six characters are the
			// code.
			while(true){
				if(sendresult.lastIndexOf(" ")==sendresult.length()-1||sendresult.lastIndexOf("\r")==sendresult.length()-1||sendresult.lastIndexOf("\n")==sendresult.length()-1){
					sendresult=sendresult.substring(0, sendresult.length()-1).trim(); 
					continue;			
				
				}else{
					break;
				}
			}
			airlinecode=sendresult.substring(sendresult.length()-6);
			
			try{
				this.sendCommand(cl, "", "I", "ETERM", pid);
				this.sendCommand(cl, pnr, "UNLOCKPID", "", pid);
			}catch(Exception e){}
			
			ret.put("returnflag", "1");
			ret.put("returninfo", airlinecode);
			return ret;
			
		}catch(Exception e){
			try{
				this.sendCommand(cl, pnr, "UNLOCKPID", "", pid);
			}catch(Exception e2){}
			ret.put("returnflag", "0");
			ret.put("returninfo", "提取PNR信息时出错");
			return ret;
		}	
	}
	
	/**
	 * 第三指令授权处理
	 * 
	 * @param pnr
	 *            pnr
	 * @param bpid
	 *            授权大编码
	 * @param ssid
	 *            授权小编码
	 * @param type
	 *            处理类型 ：T-RMK TJ; X-XE;
	 * @param cl
	 *            客户端号码
	 * @return 返回处理结果 returnflag：0-失败，1-成功 returninfo：错误原因
	 */

	public HashMap<String, String> RMKAuth(String pnr, String bpid, String ssid, String type, String cl)
			throws IOException {
		long scanspace = this.getCommandInterval();
		HashMap ret = new HashMap();
		String rtResultStr = new String();
		String xeResultStr = new String();
		String sendresult = new String();
		String pInitResult = new String();
		pnr = pnr.toUpperCase();
		bpid = bpid.toUpperCase();
		ssid = ssid.toUpperCase();
		type = type.toUpperCase();
		cl = cl.toUpperCase();

		String pid = "";
		try {
			this.sendCommand(cl, "", "CLIENTINIT", "", "");

			// bpid is the lock key for LOCKPID and for every UNLOCKPID in this method.
			pInitResult = this.sendCommand(cl, bpid, "LOCKPID", "", "");

			if (pInitResult.substring(0, 1).equals("0") || pInitResult.substring(0, 1).equals("9")) {
				ret.put("returnflag", "0");
				ret.put("returninfo", pInitResult.substring(3).trim());
				return ret;
			}

			pid = pInitResult.substring(pInitResult.substring(0, 1).length() + 1);

			pid = pid.substring(0, pid.indexOf(";"));

			sendresult = this.sendCommand(cl, "", "I", "ETERM", pid);
			Thread.sleep(scanspace);
			if (sendresult.substring(0, 1).equals("0") || sendresult.substring(0, 1).equals("9")) {
				this.sendCommand(cl, bpid, "UNLOCKPID", "", pid);
				ret.put("returnflag", "0");
				ret.put("returninfo", sendresult.substring(3).trim());
				return ret;
			}

			sendresult = this.sendCommand(cl, "", "RT:" + pnr, "ETERM", pid);
			Thread.sleep(scanspace);
			if (sendresult.substring(0, 1).equals("0") || sendresult.substring(0, 1).equals("9")) {
				this.sendCommand(cl, "", "I", "ETERM", pid);
				this.sendCommand(cl, bpid, "UNLOCKPID", "", pid);
				ret.put("returnflag", "0");
				ret.put("returninfo", sendresult.substring(3).trim());
				return ret;
			}

			// 执行RMK TJ
			if (type.equals("T")) {
				sendresult = this.sendCommand(cl, "", "RMK TJ AUTH " + ssid, "ETERM", pid);
				Thread.sleep(scanspace);
				// A reply that does not echo the PNR counts as a rejected remark, and the reply
				// text is returned.
				if (sendresult.indexOf(pnr) < 0) {
					this.sendCommand(cl, "", "I", "ETERM", pid);
					this.sendCommand(cl, bpid, "UNLOCKPID", "", pid);
					ret.put("returnflag", "0");
					ret.put("returninfo", sendresult.substring(3).trim());
					return ret;
				}
			}
			// 执行XE
			else if (type.equals("X")) {
				// Collects up to six pages, as in getEtermPNR, so the remark can be found on any
				// page. A failed PN page just stops paging.
				rtResultStr = this.RTTrim(sendresult);
				xeResultStr = rtResultStr + "\r\n";
				if (rtResultStr.substring(rtResultStr.length() - 1).equals("+")) {
					for (int i = 0; i < 5; i++) {
						sendresult = this.sendCommand(cl, "", "PN", "ETERM", pid);

						Thread.sleep(scanspace);
						if (!sendresult.substring(0, 1).equals("1")) {
							break;
						}

						rtResultStr = this.RTTrim(sendresult);
						xeResultStr += rtResultStr + "\r\n";

						if (!rtResultStr.substring(rtResultStr.length() - 1).equals("+")) {
							break;
						}
					}
				}

				int ii;
				// The item number is the text on the same line before ".RMK TJ AUTH ssid", so
				// "12.RMK TJ AUTH ABC" sends "XE12".
				if ((ii = xeResultStr.indexOf(".RMK TJ AUTH " + ssid)) >= 0) {
					String strtmp = xeResultStr.substring(0, ii);
					strtmp = strtmp.substring(strtmp.lastIndexOf("\n") + 1).trim();
					sendresult = this.sendCommand(cl, "", "XE" + strtmp, "ETERM", pid);
					Thread.sleep(scanspace);
					if (sendresult.indexOf(pnr) < 0) {
						this.sendCommand(cl, "", "I", "ETERM", pid);
						this.sendCommand(cl, bpid, "UNLOCKPID", "", pid);
						ret.put("returnflag", "0");
						ret.put("returninfo", sendresult.substring(3).trim());
						return ret;
					}
				} else {
					this.sendCommand(cl, "", "I", "ETERM", pid);
					this.sendCommand(cl, bpid, "UNLOCKPID", "", pid);
					ret.put("returnflag", "0");
					// Without a matching remark, nothing is deleted and the session is released
					// with a failure message.
					ret.put("returninfo", "没有与" + ssid + "匹配的RMK TJ项");
					return ret;
				}
			}

			// "@" submits the change before the session is released; only the unlock failure is
			// ignored so success is still reported.
			this.sendCommand(cl, "", "@", "ETERM", pid);
			try {
				this.sendCommand(cl, bpid, "UNLOCKPID", "", pid);
			} catch (Exception e) {
			}

			ret.put("returnflag", "1");
			ret.put("returninfo", "");
			return ret;

		} catch (Exception e) {
			try {
				this.sendCommand(cl, bpid, "UNLOCKPID", "", pid);
			} catch (Exception e2) {
			}
			ret.put("returnflag", "0");
			ret.put("returninfo", "提取PNR信息时出错");
			return ret;
		}
	}
	
	/**
	 * 字符放入ARRAY
	 * @param vlu
	 * @return
	 */
	private ArrayList<String> getArray(String vlu){
		
		// Splits on runs of spaces: "CA4122 M  MAY29" gives ["CA4122","M","MAY29"]. An empty input
		// gives an empty list, and a leading space would add an empty first token, so callers pass
		// trimmed text.
		ArrayList array=new ArrayList();
		while(true){
			if(vlu.indexOf(" ")>=0){
				array.add(vlu.substring(0, vlu.indexOf(" ")));
				vlu=vlu.substring(vlu.indexOf(" ")).trim();
			}else{
				break;
			}
		}
		if(!vlu.equals("")){
			array.add(vlu);
		}
		
		return array;
	}
	
	/**
	 * 删除指令返回字符串“RT:SQEEKZ 3666”多余项
	 * @param rtresult
	 * @return
	 * @throws IOException
	 */
	private String RTTrim(String rtresult) throws IOException{
		
		// Removes the three-character status header, then any leading and trailing CR or LF. An
		// input that becomes empty throws StringIndexOutOfBoundsException, which callers leave to
		// their catch blocks.
		rtresult=rtresult.substring(3).trim();
		
		while(true){			
			if(rtresult.substring(0, 1).equals("\n")||rtresult.substring(0, 1).equals("\r")){
				rtresult=rtresult.substring(1);
				continue;
			}else{
				break;
			}
		}
		
		while(true){			
			if(rtresult.substring(rtresult.length()-1).equals("\n")||rtresult.substring(rtresult.length()-1).equals("\r")){
				rtresult=rtresult.substring(0, rtresult.length()-1);
				continue;
			}else{
				break;
			}
		}
		
		return rtresult.trim();
	}
	
	/**
	 * 取得当前PNRP页面上第一项ID
	 * @param pnr
	 * @return
	 * @throws IOException
	 */
	private int getPNRLineMINnum(String pnr) throws IOException{
		
		String tmpstr=new String();
		
		// Takes the text before the first "." on that line, so " 1.ZHANG/SAN" gives 1. Text
		// without a dot, or with a number that is not an integer, throws.
		tmpstr=pnr.substring(0, pnr.indexOf("."));
		
		if(tmpstr.indexOf("\n")>=0){
			tmpstr=tmpstr.substring(tmpstr.lastIndexOf("\n")+1);
		}
		
		return Integer.parseInt(tmpstr.trim());
		
	}
	
	/**
	 * 取得当前PNRP页面上最后一项ID
	 * @param pnr
	 * @return
	 * @throws IOException
	 */
	private int getPNRLineMAXnum(String pnr) throws IOException{
		
		String pnstr=pnr;
		
		String tmpstr=new String();
		int i=0;
		
		while(true){
			// Strips trailing line breaks, the "+" or "-" page marks and spaces so the last line
			// ends in real content.
			if(pnstr.substring(pnstr.length()-1).equals("\n")||pnstr.substring(pnstr.length()-1).equals("\r")
					||pnstr.substring(pnstr.length()-1).equals("+")||pnstr.substring(pnstr.length()-1).equals("-")||pnstr.substring(pnstr.length()-1).equals(" ")){
				pnstr=pnstr.substring(0, pnstr.length()-1);
				continue;
			
			}else{
				break;
			}
		}
		
		tmpstr=pnstr.substring(pnstr.lastIndexOf("\n")+1);
		
		// If the last line has no "." or its dot is past index 2, it is treated as a wrapped
		// continuation and the line before it is used. With "12.TL/X" followed by "   ABC", the
		// result is 12.
		if((i=tmpstr.indexOf("."))>2||i<0){
			tmpstr=pnstr.substring(0, pnstr.lastIndexOf("\n"));
			tmpstr=tmpstr.substring(tmpstr.lastIndexOf("\n")+1);

		}
		tmpstr=tmpstr.substring(0, tmpstr.indexOf("."));
		
		return Integer.parseInt(tmpstr.trim());
		
	}
	
}
