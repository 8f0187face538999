/*
 * Sends invoice print and void commands for a ticket through the inherited sendCommand and turns
 * the host's reply into a map of strings. Both public methods check the argument lengths, build a
 * command carrying the ticket and invoice number, take the reply's first character as a status
 * flag and the text from index 3 on as the payload, then look for an XML declaration and an
 * ErrorReason or DATA element. printInvoice then walks the DATA text line by line, using getStr to
 * skip leading line breaks and spaces and getArray to split a line on spaces. From those lines it
 * pulls passenger, itinerary, fare, ticket, agent and issuer fields, while vtInvoice returns the
 * DATA text as it is.
 */
package com.jalrizo.pnr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @说明 发票打印与作废类
 */
public class Invoice extends PNRCommand {

	/**
	 * Prints a version banner to standard output each time an instance is built; the superclass
	 * constructor may throw IOException, which is passed on.
	 */
	public Invoice() throws IOException {
		super();
		System.out.println("********jalrizo.pnr.Invoice version:20100403");
	}

	/**
	 * 
	 * @功能 : 发出打印发票指令并解析返回的发票信息
	 * @参数 : 票号，发票号码，OFFICE号码，AV工作号
	 * @返回 returnflag 及发票信息如下 (PassengerName 乘客姓名) (PassengerID 乘客身份证号码)
	 *       (PNR 小编码) (Carrier1 航空公司代码) (FlightDate1 航班日期) (Flight1 航班号)
	 *       (NotVaildAfter1 后效期) (NotVaildBefore1 前效期) (Allow1 行李) (Fare 票价)
	 *       (AirPortTax 机场税) (TktNum 票号) (Remark 备注) (Total 总价)
	 */
	public HashMap<String, String> printInvoice(String ticketNo, String invoiceNo,
			String officeNo, String AV) throws IOException {
		// Raw map behind the generic return type; every value stored is a String, since getArray
		// only yields substrings and the other values are literals or concatenations.
		HashMap hsReturn = new HashMap();
		String returnInfo = "";
		try {
			// Lengths must be exactly 13, 10 and 6 characters, or the method returns flag "0" with
			// a message and never sends a command; a null argument throws here and is reported
			// through the catch block instead.
			if (ticketNo.length() != 13) {
				hsReturn.put("returnflag", "0");
				returnInfo = "提交票号错误";
				hsReturn.put("returninfo", returnInfo);
				return hsReturn;
			}
			if (invoiceNo.length() != 10) {
				hsReturn.put("returnflag", "0");
				returnInfo = "提交发票号错误";
				hsReturn.put("returninfo", returnInfo);
				return hsReturn;
			}
			if (officeNo.length() != 6) {
				hsReturn.put("returnflag", "0");
				returnInfo = "提交OFFICE号错误";
				hsReturn.put("returninfo", returnInfo);
				return hsReturn;
			}
			// OFFICE号码要大写
			officeNo = officeNo.toUpperCase();
			// The command carries the ticket number, and the invoice number in the {ITTN=...} part.
			String command = "PRINV " + ticketNo + ",{ITTN=" + invoiceNo + "}";
			// 函数调用
			String sendresult = sendCommand(AV.toUpperCase(), officeNo, command,
					"PRINV", "");
			// 取状态位
			String returnstate = sendresult.substring(0, 1);
			// Any status other than "1" is a failure whose message is the text from index 3 on, or
			// a default message when that is empty; a reply shorter than three characters throws
			// and is reported by the catch block.
			if (!returnstate.equals("1")) {
				String result = sendresult.substring(3);
				if (result.equals("")) {
					result = "请求处理失败";
				}
				hsReturn.put("returnflag", "0");
				hsReturn.put("returninfo", result);
				return hsReturn;
			}
			// 如果返回值为1表示成功.
			String result = sendresult.substring(3);
			// A successful status whose payload lacks the gb2312 XML declaration is still treated
			// as a failure.
			if (result.indexOf("<?xml version='1.0' encoding='gb2312'?>") < 0) {
				hsReturn.put("returnflag", "0");
				returnInfo = "指令发出，没有返回信息";
				hsReturn.put("returninfo", returnInfo);
				return hsReturn;
			}
			// 如果是错误信息
			if (result.indexOf("<ErrorReason>") >= 0) {
				// The text between the ErrorReason tags becomes the message; if the closing tag is
				// absent, indexOf returns -1, substring throws and the catch block reports the
				// exception.
				String subTearData = result.substring("<ErrorReason>".length()
						+ result.indexOf("<ErrorReason>"), result
						.indexOf("</ErrorReason>"));
				hsReturn.put("returnflag", "0");
				hsReturn.put("returninfo", subTearData);
			} else if (result.indexOf("<DATA>") >= 0) {
				// Only the first DATA element is read, from just after its opening tag up to the
				// first closing tag.
				String subTearData = result.substring("<DATA>".length()
						+ result.indexOf("<DATA>"), result.indexOf("</DATA>"));

				// The flag is set before parsing, so if any later step throws, the catch block
				// resets it to "0" but keeps every field already put.
				hsReturn.put("returnflag", "1");
				if (true) {
					subTearData = subTearData.trim();
					// Cleared when the segment 2 or segment 3 line turns out to hold only a place
					// or only a place and flight, which stops the reading of the following
					// itinerary lines.
					boolean myFlag = true;
					subTearData = getStr(subTearData);
					// 乘客姓名行
					String myNode = subTearData.substring(0, subTearData
							.indexOf("\r\n")).trim();
					// 乘客姓名行 取得乘客姓名
					ArrayList myArray = getArray(myNode);
					// The first line holds name, ID and an optional remark, e.g. "NAME ID REMARK";
					// with fewer than two tokens get(1) throws into the catch, and because tokens
					// split on spaces a name containing a space shifts every later field.
					hsReturn.put("PassengerName", myArray.get(0));
					hsReturn.put("PassengerID", myArray.get(1));
					// 是否有备注信息
					if (myArray.size() > 2) {
						// Only the third token is kept as the remark; any further tokens on the
						// line are dropped.
						hsReturn.put("Remark", myArray.get(2));
					} else {
						hsReturn.put("Remark", "");
					}
					// 只取得后面的部分
					subTearData = subTearData
							.substring(subTearData.indexOf("\r\n"));
					// 下一行
					subTearData = getStr(subTearData);
					// 第一行航班信息
					myNode = subTearData.substring(0, subTearData
							.indexOf("\r\n")).trim();
					// 取得乘客航班
					myArray = getArray(myNode);
					// A first itinerary line with fewer than 7 tokens is taken as the PNR line
					// rather than a flight. Only its first token is used, cut to 6 characters. The
					// flight line is then read from the next line.
					if (myArray.size() < 7) { // 有PNR编码信息
						String[] temp = new String[myArray.size()];
						temp = (String[]) myArray.toArray(temp);
						String carrier = temp[0];
						// E.g. a first token "ABC123X" gives "ABC123"; shorter tokens are kept
						// whole.
						if (carrier.length() > 6) {
							carrier = carrier.substring(0, 6).trim();
						}
						hsReturn.put("PNR", carrier);
						// Cutting at the CRLF leaves the line break at the front, which getStr
						// then strips; once no CRLF remains, indexOf gives -1, substring throws
						// and the catch block takes over.
						subTearData = subTearData.substring(subTearData
								.indexOf("\r\n"));
						// 下一行
						subTearData = getStr(subTearData);
						myNode = subTearData.substring(0, subTearData
								.indexOf("\r\n"));
						// 去掉行首附近的 B 标记
						if (myNode.indexOf("B ") >= 0
								&& myNode.indexOf("B ") < 15) {
							// The first "B " found before index 15 is replaced by two spaces, so
							// that letter is not read as its own token and does not shift the
							// column positions, e.g. "B PEK CA818" splits into PEK and CA818.
							myNode = myNode.replaceFirst("B ", "  ");
						}
						// 取得乘客航班详细信息
						myArray = getArray(myNode.trim());
					} else {
						// With seven or more tokens the first itinerary line is itself segment 0;
						// sizes other than 7 or 9 then store no segment 0 fields.
						hsReturn.put("PNR", "");
					}

					// 航班0的信息 北京 - 上海 国航 818 C Tue 15 Jul 17:50 NS 15JUL NOVAL
					// 15JUL OK
					if (myArray.size() == 9) {
						// Nine-token layout: place, carrier and flight, class, date token, time,
						// fare basis, two validity tokens and allowance; "T2", "T3" and "2A" are
						// removed from the first two tokens, and "CA818" splits into carrier "CA"
						// and flight "818".
						String[] temp = new String[myArray.size()];
						temp = (String[]) myArray.toArray(temp);
						// 北京 - 上海
						hsReturn.put("Place0", temp[0].replaceAll("T2", "")
								.replaceAll("T3", "").replaceAll("2A", ""));
						// 国航
						hsReturn.put("Carrier0", temp[1].replaceAll("T2", "")
								.replaceAll("T3", "").replaceAll("2A", "")
								.substring(0, 2));
						// 818
						hsReturn.put("Flight0", temp[1].replaceAll("T2", "")
								.replaceAll("T3", "").replaceAll("2A", "")
								.substring(2));
						// C
						hsReturn.put("Class0", temp[2]);
						// Tue 15 Jul
						hsReturn.put("FlightDate0", temp[3].substring(5));
						// 17:50
						hsReturn.put("FlightTime0", temp[4]);
						// Token 3 keeps only the characters from index 5 on, so a token of exactly
						// five characters gives an empty date and a shorter one throws.
						hsReturn.put("FareBasis0", temp[5]);
						// NOVAL
						hsReturn.put("NotVaildBefore0", temp[6]);
						// 15JUL
						hsReturn.put("NotVaildAfter0", temp[7]);
						// OK
						hsReturn.put("Allow0", temp[8]);
					} else if (myArray.size() == 7) { // 没有有效期信息的处理
						// Seven-token layout has no validity tokens, so both validity keys are set
						// empty and the allowance moves to token 6.
						String[] temp = new String[myArray.size()];
						temp = (String[]) myArray.toArray(temp);
						// 北京 - 上海
						hsReturn.put("Place0", temp[0].replaceAll("T2", "")
								.replaceAll("T3", "").replaceAll("2A", ""));
						// 国航
						hsReturn.put("Carrier0", temp[1].replaceAll("T2", "")
								.replaceAll("T3", "").replaceAll("2A", "")
								.substring(0, 2));
						// 818
						hsReturn.put("Flight0", temp[1].replaceAll("T2", "")
								.replaceAll("T3", "").replaceAll("2A", "")
								.substring(2));
						// C
						hsReturn.put("Class0", temp[2]);
						// Tue 15 Jul
						hsReturn.put("FlightDate0", temp[3].substring(5));
						// 17:50
						hsReturn.put("FlightTime0", temp[4]);
						hsReturn.put("FareBasis0", temp[5]);
						// NOVAL
						hsReturn.put("NotVaildBefore0", "");
						// 15JUL
						hsReturn.put("NotVaildAfter0", "");
						// OK
						hsReturn.put("Allow0", temp[6]);
					}
					// end航班0的信息
					// 航班1的信息
					subTearData = subTearData.substring(subTearData
							.indexOf("\r\n"));
					// 下一行
					subTearData = getStr(subTearData);
					// 航班1的第一行
					myNode = subTearData
							.substring(0, subTearData.indexOf("\r\n"));
					// 去掉行首附近的 B 标记
					if (myNode.indexOf("B ") >= 0 && myNode.indexOf("B ") < 15) {
						myNode = myNode.replaceFirst("B ", "  ");
					}
					// 取得乘客航班详细信息
					myArray = getArray(myNode.trim());
					// Segment 1 uses the same two layouts, plus a two-token line stored as Place1
					// and Flight1 without the terminal markers removed; any other size stores
					// nothing for it.
					if (myArray.size() == 9) {
						String[] temp = new String[myArray.size()];
						temp = (String[]) myArray.toArray(temp);
						// 北京 - 上海
						hsReturn.put("Place1", temp[0].replaceAll("T2", "")
								.replaceAll("T3", "").replaceAll("2A", ""));
						// 国航
						hsReturn.put("Carrier1", temp[1].replaceAll("T2", "")
								.replaceAll("T3", "").replaceAll("2A", "")
								.substring(0, 2));
						// 818
						hsReturn.put("Flight1", temp[1].replaceAll("T2", "")
								.replaceAll("T3", "").replaceAll("2A", "")
								.substring(2));
						// C
						hsReturn.put("Class1", temp[2]);
						// Tue 15 Jul
						hsReturn.put("FlightDate1", temp[3].substring(5));
						// 17:50
						hsReturn.put("FlightTime1", temp[4]);
						// 运价基础
						hsReturn.put("FareBasis1", temp[5]);
						// NOVAL
						hsReturn.put("NotVaildBefore1", temp[6]);
						// 15JUL
						hsReturn.put("NotVaildAfter1", temp[7]);
						// OK
						hsReturn.put("Allow1", temp[8]);
					} else if (myArray.size() == 7) { // 没有有效期信息的处理
						String[] temp = new String[myArray.size()];
						temp = (String[]) myArray.toArray(temp);
						// 北京 - 上海
						hsReturn.put("Place1", temp[0].replaceAll("T2", "")
								.replaceAll("T3", "").replaceAll("2A", ""));
						// 国航
						hsReturn.put("Carrier1", temp[1].replaceAll("T2", "")
								.replaceAll("T3", "").replaceAll("2A", "")
								.substring(0, 2));
						// 818
						hsReturn.put("Flight1", temp[1].replaceAll("T2", "")
								.replaceAll("T3", "").replaceAll("2A", "")
								.substring(2));
						// C
						hsReturn.put("Class1", temp[2]);
						// Tue 15 Jul
						hsReturn.put("FlightDate1", temp[3].substring(5));
						// 17:50
						hsReturn.put("FlightTime1", temp[4]);
						// 运价基础
						hsReturn.put("FareBasis1", temp[5]);
						// NOVAL
						hsReturn.put("NotVaildBefore1", "");
						// 15JUL
						hsReturn.put("NotVaildAfter1", "");
						// OK
						hsReturn.put("Allow1", temp[6]);
					} else if (myArray.size() == 2) { // 只有地点和航班的情况
						String[] temp = new String[myArray.size()];
						temp = (String[]) myArray.toArray(temp);
						hsReturn.put("Place1", temp[0]);
						hsReturn.put("Flight1", temp[1]);
					}
					// end航班1的信息
					// 航班2的信息
					subTearData = subTearData.substring(subTearData
							.indexOf("\r\n"));
					// 下一行
					subTearData = getStr(subTearData);
					// 航班2的第一行
					myNode = subTearData
							.substring(0, subTearData.indexOf("\r\n"));
					// 去掉行首附近的 B 标记
					if (myNode.indexOf("B ") >= 0 && myNode.indexOf("B ") < 15) {
						myNode = myNode.replaceFirst("B ", "  ");
					}
					// 取得乘客航班详细信息
					myArray = getArray(myNode.trim());
					// For segment 2, a two-token or one-token line also clears myFlag, so segments
					// 3 and 4 are not read.
					if (myArray.size() == 9) {
						String[] temp = new String[myArray.size()];
						temp = (String[]) myArray.toArray(temp);
						// 北京 - 上海
						hsReturn.put("Place2", temp[0].replaceAll("T2", "")
								.replaceAll("T3", "").replaceAll("2A", ""));
						// 国航
						hsReturn.put("Carrier2", temp[1].replaceAll("T2", "")
								.replaceAll("T3", "").replaceAll("2A", "")
								.substring(0, 2));
						// 818
						hsReturn.put("Flight2", temp[1].replaceAll("T2", "")
								.replaceAll("T3", "").replaceAll("2A", "")
								.substring(2));
						// C
						hsReturn.put("Class2", temp[2]);
						// Tue 15 Jul
						hsReturn.put("FlightDate2", temp[3].substring(5));
						// 17:50
						hsReturn.put("FlightTime2", temp[4]);
						// 运价基础
						hsReturn.put("FareBasis2", temp[5]);
						// NOVAL
						hsReturn.put("NotVaildBefore2", temp[6]);
						// 15JUL
						hsReturn.put("NotVaildAfter2", temp[7]);
						// OK
						hsReturn.put("Allow2", temp[8]);
					} else if (myArray.size() == 7) { // 没有有效期信息的处理
						String[] temp = new String[myArray.size()];
						temp = (String[]) myArray.toArray(temp);
						// 北京 - 上海
						hsReturn.put("Place2", temp[0].replaceAll("T2", "")
								.replaceAll("T3", "").replaceAll("2A", ""));
						// 国航
						hsReturn.put("Carrier2", temp[1].replaceAll("T2", "")
								.replaceAll("T3", "").replaceAll("2A", "")
								.substring(0, 2));
						// 818
						hsReturn.put("Flight2", temp[1].replaceAll("T2", "")
								.replaceAll("T3", "").replaceAll("2A", "")
								.substring(2));
						// C
						hsReturn.put("Class2", temp[2]);
						// Tue 15 Jul
						hsReturn.put("FlightDate2", temp[3].substring(5));
						// 17:50
						hsReturn.put("FlightTime2", temp[4]);
						// 运价基础
						hsReturn.put("FareBasis2", temp[5]);
						// NOVAL
						hsReturn.put("NotVaildBefore2", "");
						// 15JUL
						hsReturn.put("NotVaildAfter2", "");
						// OK
						hsReturn.put("Allow2", temp[6]);
					} else if (myArray.size() == 2) { // 只有地点和航班的情况
						myFlag = false;
						String[] temp = new String[myArray.size()];
						temp = (String[]) myArray.toArray(temp);
						hsReturn.put("Place2", temp[0]);
						hsReturn.put("Flight2", temp[1]);
					} else if (myArray.size() == 1) { // 只有地点的情况
						myFlag = false;
						String[] temp = new String[myArray.size()];
						temp = (String[]) myArray.toArray(temp);
						hsReturn.put("Place2", temp[0]);
					}
					// end航班2的信息
					// 航班3的信息
					subTearData = subTearData.substring(subTearData
							.indexOf("\r\n"));
					// 有航班3的情况
					if (myFlag) {
						// 下一行
						subTearData = getStr(subTearData);
						// 航班3的第一行
						myNode = subTearData.substring(0, subTearData
								.indexOf("\r\n"));
						// 去掉行首附近的 B 标记
						if (myNode.indexOf("B ") >= 0
								&& myNode.indexOf("B ") < 15) {
							myNode = myNode.replaceFirst("B ", "  ");
						}
						// 取得乘客航班详细信息
						myArray = getArray(myNode.trim());
						// Segment 3 is read only while myFlag holds; a one-token line clears it
						// again so the Place4 line is skipped, while a two-token line leaves it
						// set.
						if (myArray.size() == 9) {
							String[] temp = new String[myArray.size()];
							temp = (String[]) myArray.toArray(temp);
							// 北京 - 上海
							hsReturn.put("Place3", temp[0].replaceAll("T2", "")
									.replaceAll("T3", "").replaceAll("2A", ""));
							// 国航
							hsReturn.put("Carrier3", temp[1].replaceAll("T2",
									"").replaceAll("T3", "").replaceAll("2A", "")
									.substring(0, 2));
							// 818
							hsReturn.put("Flight3", temp[1].replaceAll("T2", "")
									.replaceAll("T3", "").replaceAll("2A", "")
									.substring(2));
							// C
							hsReturn.put("Class3", temp[2]);
							// Tue 15 Jul
							hsReturn.put("FlightDate3", temp[3].substring(5));
							// 17:50
							hsReturn.put("FlightTime3", temp[4]);
							// 运价基础
							hsReturn.put("FareBasis3", temp[5]);
							// NOVAL
							hsReturn.put("NotVaildBefore3", temp[6]);
							// 15JUL
							hsReturn.put("NotVaildAfter3", temp[7]);
							// OK
							hsReturn.put("Allow3", temp[8]);
						} else if (myArray.size() == 7) { // 没有有效期信息的处理
							String[] temp = new String[myArray.size()];
							temp = (String[]) myArray.toArray(temp);
							// 北京 - 上海
							hsReturn.put("Place3", temp[0].replaceAll("T2", "")
									.replaceAll("T3", "").replaceAll("2A", ""));
							// 国航
							hsReturn.put("Carrier3", temp[1].replaceAll("T2",
									"").replaceAll("T3", "").replaceAll("2A", "")
									.substring(0, 2));
							// 818
							hsReturn.put("Flight3", temp[1].replaceAll("T2", "")
									.replaceAll("T3", "").replaceAll("2A", "")
									.substring(2));
							// C
							hsReturn.put("Class3", temp[2]);
							// Tue 15 Jul
							hsReturn.put("FlightDate3", temp[3].substring(5));
							// 17:50
							hsReturn.put("FlightTime3", temp[4]);
							// 运价基础
							hsReturn.put("FareBasis3", temp[5]);
							// NOVAL
							hsReturn.put("NotVaildBefore3", "");
							// 15JUL
							hsReturn.put("NotVaildAfter3", "");
							// OK
							hsReturn.put("Allow3", temp[6]);
						} else if (myArray.size() == 2) {
							String[] temp = new String[myArray.size()];
							temp = (String[]) myArray.toArray(temp);
							hsReturn.put("Place3", temp[0]);
							hsReturn.put("Flight3", temp[1]);
						} else if (myArray.size() == 1) {
							myFlag = false;
							String[] temp = new String[myArray.size()];
							temp = (String[]) myArray.toArray(temp);
							hsReturn.put("Place3", temp[0]);
						}
					}
					// end航班3的信息
					// 航班4的信息
					subTearData = subTearData.substring(subTearData
							.indexOf("\r\n"));
					// 有航班4的情况
					if (myFlag) {
						// Segment 4 is taken as the whole trimmed line, without splitting it into
						// tokens.
						subTearData = getStr(subTearData);
						hsReturn.put("Place4", subTearData.substring(0,
								subTearData.indexOf("\r\n")).trim());
					}

					// end航班4的信息
					// 下一行
					subTearData = subTearData
							.substring(subTearData.indexOf("\r\n"));
					// 下一行
					subTearData = getStr(subTearData);
					// 票价信息行
					myNode = subTearData.substring(0, subTearData
							.indexOf("\r\n")).trim();
					// When myFlag was cleared, the earlier cuts found the CRLF at index 0 and
					// consumed nothing, so this still reads the line right after the last
					// itinerary line that was parsed.
					myArray = getArray(myNode);
					// Six tokens: currency, fare, airport tax, fuel and the two total tokens;
					// amounts are cut just after ".00", so "1130.00Z" becomes "1130.00", and a tax
					// token "50.00Z" is stored as "CN50.00"; without ".00", indexOf gives -1 and
					// only the first two characters survive.
					if (myArray.size() == 6) { // 少了OT的情况
						String[] temp = new String[myArray.size()];
						temp = (String[]) myArray.toArray(temp);
						// FARE BASE
						hsReturn.put("Fare", temp[0] + " "
								+ temp[1].substring(0, temp[1].indexOf(".00")
										+ 3));
						// AIRPORT TAX
						hsReturn.put("AirPortTax", "CN"
								+ temp[2].substring(0, temp[2].indexOf(".00")
										+ 3));
						// YQ
						hsReturn.put("Fuel", "YQ" + temp[3]);
						hsReturn.put("OtherTax", "");
						// Total
						hsReturn.put("Total", temp[4] + " " + temp[5]);
					} else if (myArray.size() == 7) { // 有OT的情况
						String[] temp = new String[myArray.size()];
						temp = (String[]) myArray.toArray(temp);
						// FARE BASE
						hsReturn.put("Fare", temp[0] + " "
								+ temp[1].substring(0, temp[1].indexOf(".00")
										+ 3));
						// AIRPORT TAX
						hsReturn.put("AirPortTax", "CN"
								+ temp[2].substring(0, temp[2].indexOf(".00")
										+ 3));
						// YQ
						hsReturn.put("Fuel", "YQ" + temp[3]);
						hsReturn.put("OtherTax", temp[4]);
						// Total
						hsReturn.put("Total", temp[5] + " " + temp[6]);
					}
					// 换下一行
					subTearData = subTearData
							.substring(subTearData.indexOf("\r\n"));
					subTearData = getStr(subTearData);
					// 第一行编码信息
					myNode = subTearData
							.substring(0, subTearData.indexOf("\r\n"));
					// 编码信息处理
					myArray = getArray(myNode.trim());
					// TKT No.
					if (myArray.size() == 3) {
						String[] temp = new String[myArray.size()];
						temp = (String[]) myArray.toArray(temp);
						// TKT NO
						hsReturn.put("TktNum", temp[0]);
						// C/K
						hsReturn.put("CK", temp[1]);
						// 联程票号
						hsReturn.put("ConjunctionTkt", "");
						// 保险费
						hsReturn.put("Insurance", temp[2]);
					} else if (myArray.size() == 4) {
						String[] temp = new String[myArray.size()];
						temp = (String[]) myArray.toArray(temp);
						// TKT NO
						hsReturn.put("TktNum", temp[0]);
						// C/K
						hsReturn.put("CK", temp[1]);
						// 联程票号
						hsReturn.put("ConjunctionTkt", temp[2]);
						// 保险费
						hsReturn.put("Insurance", temp[3]);
					}
					// 下一行
					subTearData = subTearData
							.substring(subTearData.indexOf("\r\n"));
					// The following line is either a lone conjunction ticket number, which
					// overwrites ConjunctionTkt and moves one line further, or already the agent
					// line.
					subTearData = getStr(subTearData);
					// 第一行编码信息
					myNode = subTearData
							.substring(0, subTearData.indexOf("\r\n"));
					// 编码信息处理
					myArray = getArray(myNode.trim());
					// 联程票的情况
					if (myArray.size() == 1) {
						// 单独一行的联程票号
						hsReturn.put("ConjunctionTkt", myArray.get(0));
						// 下一行
						subTearData = subTearData.substring(subTearData
								.indexOf("\r\n"));
						subTearData = getStr(subTearData);
						// 第一行编码信息
						myNode = subTearData.substring(0, subTearData
								.indexOf("\r\n"));
						// 编码信息处理
						myArray = getArray(myNode.trim());
					}
					// 这一次才是代理编号
					String agent = "";
					// Every token except the last is joined, each followed by a space, so "A1 B2
					// D" gives AgentCode "A1 B2 " and IssuedDate "D"; an empty line makes get(-1)
					// throw into the catch.
					for (int i = 0; i < myArray.size() - 1; i++) {
						agent += (String) myArray.get(i) + " ";
					}
					hsReturn.put("AgentCode", agent);
					hsReturn.put("IssuedDate", myArray
							.get(myArray.size() - 1));
					// 下一行
					subTearData = subTearData
							.substring(subTearData.indexOf("\r\n"));
					subTearData = getStr(subTearData);
					// The last line may have no trailing CRLF, so the whole rest of the text is
					// used then.
					if (subTearData.indexOf("\r\n") >= 0) {
						myNode = subTearData.substring(0, subTearData
								.indexOf("\r\n"));
					} else {
						myNode = subTearData;
					}
					// 编码信息处理
					myArray = getArray(myNode.trim());
					String[] temp = new String[myArray.size()];
					temp = (String[]) myArray.toArray(temp);

					// Needs at least two tokens; with fewer, the array index throws and the catch
					// block reports it.
					hsReturn.put("IATA", temp[0]);
					hsReturn.put("IssuedBy", temp[1]);
				}
			}
			// A reply with the XML declaration but neither an ErrorReason nor a DATA element
			// returns an empty map with no returnflag.
			return hsReturn;
		} catch (Exception e) {
			// The message is the exception's string form, and fields parsed before the failure
			// stay in the map.
			hsReturn.put("returnflag", "0");
			returnInfo = String.valueOf(e);
			hsReturn.put("returninfo", returnInfo);
			return hsReturn;
		}
	}

	/**
	 * Strips leading CR, LF and space characters one at a time until another character appears or
	 * the string is empty; tabs and trailing characters are left alone.
	 */
	private String getStr(String subTearData) {
		while (true) {
			if (subTearData.indexOf("\r") == 0) {
				subTearData = subTearData.substring(1);
			} else if (subTearData.indexOf("\n") == 0) {
				subTearData = subTearData.substring(1);
			} else if (subTearData.indexOf(" ") == 0) {
				subTearData = subTearData.substring(1);
			} else
				break;
		}
		return subTearData;
	}

	/**
	 * Cuts at each space and trims the rest, so runs of spaces collapse: "PEK  CA818 C" gives PEK,
	 * CA818 and C. A leading space would give an empty first token, which is why callers trim
	 * first, and an empty string gives an empty list.
	 */
	private ArrayList<String> getArray(String myNode) {
		ArrayList myArray = new ArrayList();
		String rest = myNode;
		while (rest.indexOf(" ") >= 0) {
			myArray.add(rest.substring(0, rest.indexOf(" ")));
			rest = rest.substring(rest.indexOf(" ")); // 剩下的
			rest = rest.trim();
		}
		// 最后一个
		if (!rest.equals("")) {
			myArray.add(rest);
		}
		return myArray;
	}

	/**
	 * Voids an invoice with the same checks and reply handling as printInvoice, but a DATA reply
	 * is returned unparsed as returninfo with flag "1".
	 */
	public HashMap vtInvoice(String ticketNo, String invoiceNo, String officeNo,
			String AV) throws IOException {
		HashMap hsReturn = new HashMap();
		String returnInfo = "";
		try {
			if (ticketNo.length() != 13) {
				hsReturn.put("returnflag", "0");
				returnInfo = "提交票号错误";
				hsReturn.put("returninfo", returnInfo);
				return hsReturn;
			}
			if (invoiceNo.length() != 10) {
				hsReturn.put("returnflag", "0");
				returnInfo = "提交发票号错误";
				hsReturn.put("returninfo", returnInfo);
				return hsReturn;
			}
			if (officeNo.length() != 6) {
				hsReturn.put("returnflag", "0");
				returnInfo = "提交OFFICE号错误";
				hsReturn.put("returninfo", returnInfo);
				return hsReturn;
			}

			// OFFICE号码要大写
			officeNo = officeNo.toUpperCase();
			// Same shape as the print command, with a different leading keyword.
			String command = "VTINV " + ticketNo + ",{ITTN=" + invoiceNo + "}";
			// 函数调用
			String sendresult = sendCommand(AV.toUpperCase(), officeNo, command,
					"PRINV", "");
			// 取状态位
			String returnstate = sendresult.substring(0, 1);
			// As in printInvoice, anything but "1" returns the text from index 3 on, or a default
			// message when that is empty.
			if (!returnstate.equals("1")) {
				String result = sendresult.substring(3);
				if (result.equals("")) {
					result = "请求处理失败";
				}
				hsReturn.put("returnflag", "0");
				hsReturn.put("returninfo", result);
				return hsReturn;
			}
			// 如果返回值为1表示成功.
			String result = sendresult.substring(3);
			if (result.indexOf("<?xml version='1.0' encoding='gb2312'?>") < 0) {
				hsReturn.put("returnflag", "0");
				returnInfo = "指令发出，没有返回信息";
				hsReturn.put("returninfo", returnInfo);
				return hsReturn;
			}
			// 如果是错误信息
			if (result.indexOf("<ErrorReason>") >= 0) {
				String subTearData = result.substring("<ErrorReason>".length()
						+ result.indexOf("<ErrorReason>"), result
						.indexOf("</ErrorReason>"));
				hsReturn.put("returnflag", "0");
				hsReturn.put("returninfo", subTearData);
			} else if (result.indexOf("<DATA>") >= 0) {
				String subTearData = result.substring("<DATA>".length()
						+ result.indexOf("<DATA>"), result.indexOf("</DATA>"));

				hsReturn.put("returnflag", "1");
				// The raw DATA text is passed back to the caller, who must read it.
				hsReturn.put("returninfo", subTearData);

			}
			// As in printInvoice, a reply with neither element returns an empty map.
			return hsReturn;
		} catch (Exception e) {
			hsReturn.put("returnflag", "0");
			returnInfo = String.valueOf(e);
			hsReturn.put("returninfo", returnInfo);
			return hsReturn;
		}
	}

}
