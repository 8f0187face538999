/*
 * STAND-IN, not the real thing: a plain stand-in for the ETERM relay servlet and the reservation
 * host behind its terminals, neither of which can be had here. A small HTTP server (JDK only) that
 * loads terminals, flights, fares, weather, offices, PNRs and their tickets from the plain-text
 * data file named on its command line, keeps them in memory and computes every reply from those
 * records and the command it gets.
 *
 * Start: java stubs/EtermRelay.java stubs/eterm-data.txt [port]     (port 8089 by default)
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EtermRelay {
  static final DateTimeFormatter DMY = new DateTimeFormatterBuilder().parseCaseInsensitive()
      .appendPattern("ddMMMyy").toFormatter(Locale.ENGLISH);
  static final String XML = "<?xml version='1.0' encoding='gb2312'?>";

  /** A flight segment, or an ARNK segment when flight is null; mark ends its screen line. */
  static class Seg {
    String flight, cls, from, to, dep, arr, code, mark = "E";
    LocalDate date;
    int count;

    Seg copy() {
      Seg s = new Seg();
      s.flight = flight; s.cls = cls; s.from = from; s.to = to; s.dep = dep; s.arr = arr;
      s.code = code; s.date = date; s.count = count; s.mark = mark;
      return s;
    }
  }

  static class Pnr {
    String loc, airloc, office;
    boolean cancelled;
    List<String> names = new ArrayList<>();
    List<Object> items = new ArrayList<>(); // Seg or element text, numbered after the names

    Pnr copy() {
      Pnr p = new Pnr();
      p.loc = loc; p.airloc = airloc; p.office = office; p.cancelled = cancelled;
      p.names.addAll(names);
      for (Object o : items) p.items.add(o instanceof Seg ? ((Seg) o).copy() : o);
      return p;
    }

    List<Seg> air() {
      List<Seg> l = new ArrayList<>();
      for (Object o : items) if (o instanceof Seg && ((Seg) o).flight != null) l.add((Seg) o);
      return l;
    }

    String element(String start) {
      for (Object o : items) if (o instanceof String && ((String) o).startsWith(start)) return (String) o;
      return null;
    }

    /** Index in items of element number n, or -1. */
    int index(int n) {
      int i = n - names.size() - 1;
      return i >= 0 && i < items.size() ? i : -1;
    }
  }

  static class Ticket {
    String no, name, id, loc, airloc, rcpt = "";
    int[] fare;
    List<Seg> segs;
    List<String> status = new ArrayList<>();
  }

  static class Term {
    boolean locked;
    Pnr work = new Pnr();
    List<String> pages = new ArrayList<>(List.of(""));
    int page;
    List<int[]> fares = new ArrayList<>();
  }

  final Map<String, Term> terms = new LinkedHashMap<>();
  final Map<String, String[]> flights = new HashMap<>(), offices = new HashMap<>(), weather = new HashMap<>();
  final Map<String, List<String[]>> fares = new HashMap<>();
  final Map<String, String> prefixes = new HashMap<>();
  final Map<String, Pnr> pnrs = new LinkedHashMap<>();
  final Map<String, Ticket> tickets = new LinkedHashMap<>();
  int pageLines = 20, newPnrs;
  long ticketNo;

  EtermRelay(List<String> data) {
    Pnr p = null;
    for (String line : data) {
      String[] w = line.trim().split(" +");
      if (w[0].isEmpty() || w[0].startsWith("#")) continue;
      String rest = line.trim().substring(w[0].length()).trim();
      switch (w[0]) {
        case "TERMINALS": for (int i = 1; i < w.length; i++) terms.put(w[i], new Term()); break;
        case "PAGE": pageLines = Integer.parseInt(w[1]); break;
        case "TICKETNO": ticketNo = Long.parseLong(w[1]); break;
        case "PREFIX": prefixes.put(w[1], w[2]); break;
        case "OFFICE": offices.put(w[1], java.util.Arrays.copyOfRange(w, 2, w.length)); break;
        case "FLIGHT": flights.put(w[1], w); break;
        case "FARE": fares.computeIfAbsent(w[1], k -> new ArrayList<>()).add(w); break;
        case "WEATHER": weather.put(w[1], rest.substring(w[1].length()).trim().replaceFirst(" ", "|").split(" *\\| *")); break;
        case "PNR":
          p = new Pnr();
          p.loc = w[1]; p.airloc = w[2].equals("-") ? null : w[2]; p.office = w[3];
          pnrs.put(p.loc, p);
          break;
        case "NM": p.names.add(rest); break;
        case "SEG": p.items.add(seg(w[1], w[2], LocalDate.parse(w[3], DMY), w[4].substring(0, 2),
            Integer.parseInt(w[4].substring(2))));
          if (w.length > 5) ((Seg) p.items.get(p.items.size() - 1)).mark = w[5];
          break;
        case "EL": p.items.add(rest); break;
        default: throw new IllegalArgumentException("unknown record: " + line);
      }
    }
    Pattern tn = Pattern.compile("TN/(\\d{3})-(\\d{10})(?:-(\\d{2}))?/P(\\d+)");
    for (Pnr q : pnrs.values()) {
      for (Object o : q.items) {
        Matcher m = tn.matcher(o.toString());
        if (!m.matches()) continue;
        long first = Long.parseLong(m.group(2)), last = first;
        if (m.group(3) != null) {
          last = first / 100 * 100 + Integer.parseInt(m.group(3));
          if (last < first) last += 100;
        }
        List<Seg> air = q.air();
        for (long n = first; n <= last; n++) {
          int k = (int) (n - first) * 4;
          issue(q, m.group(1) + "-" + String.format("%010d", n), Integer.parseInt(m.group(4)),
              air.subList(Math.min(k, air.size()), Math.min(k + 4, air.size())));
        }
      }
    }
  }

  Seg seg(String flight, String cls, LocalDate date, String code, int count) {
    String[] f = flights.get(flight);
    if (f == null) return null;
    Seg s = new Seg();
    s.flight = flight; s.cls = cls; s.date = date; s.code = code; s.count = count;
    s.from = f[2]; s.to = f[3]; s.dep = f[4]; s.arr = f[5];
    return s;
  }

  void issue(Pnr p, String no, int pax, List<Seg> segs) {
    Ticket t = new Ticket();
    t.no = no; t.name = p.names.get(pax - 1); t.loc = p.loc; t.airloc = p.airloc; t.id = "";
    for (Object o : p.items) {
      Matcher m = Pattern.compile("SSR FOID \\w+ HK1 [A-Z]{2}(\\w+)/P" + pax).matcher(o.toString());
      if (m.matches()) t.id = m.group(1);
    }
    t.fare = new int[4];
    Matcher m = Pattern.compile("FN/FCNY(\\d+)\\.00/.*TCNY(\\d+)\\.00CN/TCNY(\\d+)\\.00YQ/ACNY(\\d+)\\.00")
        .matcher(String.valueOf(p.element("FN/")));
    for (int i = 0; m.matches() && i < 4; i++) t.fare[i] = Integer.parseInt(m.group(i + 1));
    t.segs = new ArrayList<>();
    for (Seg s : segs) {
      t.segs.add(s.copy());
      t.status.add("OPEN FOR USE");
    }
    tickets.put(no, t);
  }

  /** Answers one POST of the relay's five fields. */
  synchronized String reply(Map<String, String> f) {
    String cmd = f.getOrDefault("cmdstring", "").trim();
    Term t = terms.get(f.getOrDefault("etermcode", ""));
    try {
      if (cmd.equals("CLIENTINIT")) return "1;;";
      if (cmd.equals("LOCKPID")) {
        for (Map.Entry<String, Term> e : terms.entrySet()) {
          if (e.getValue().locked) continue;
          e.getValue().locked = true;
          e.getValue().work = new Pnr();
          return "1;" + e.getKey() + ";";
        }
        return "0;;NO FREE ETERM";
      }
      if (cmd.equals("UNLOCKPID")) {
        if (t != null) t.locked = false;
        return "1;;";
      }
      if (f.getOrDefault("cmdtype", "").equals("PRINV")) return "1;;" + invoice(cmd.toUpperCase(), f.get("officecode"));
      return "1;;" + cmd + "\r\n" + eterm(t, cmd.toUpperCase());
    } catch (RuntimeException e) {
      return "0;;" + e.getMessage();
    }
  }

  static Term need(Term t) {
    if (t == null || !t.locked) throw new IllegalStateException("ETERM NOT LOCKED");
    return t;
  }

  /** The host's answer to a terminal command. */
  String eterm(Term t, String c) {
    Matcher m;
    if (c.equals("PN") || c.equals("PF")) {
      need(t).page = c.equals("PF") ? 0 : Math.min(t.page + 1, t.pages.size() - 1);
      return t.pages.get(t.page);
    }
    if (c.startsWith("DETR:")) return detr(t, c.substring(5));
    if (c.startsWith("TSS:")) return tss(c.substring(4));
    if (c.startsWith("FF:")) return ff(c.substring(3));
    if (c.startsWith("WF:")) return wf(c.substring(3));
    Term w = need(t);
    Pnr p = w.work;
    if (c.equals("I")) {
      w.work = new Pnr();
      return "";
    }
    if (c.equals("@")) {
      commit(p);
      return p.loc;
    }
    if (c.startsWith("RT")) return rt(w, c.substring(2));
    if (c.startsWith("XEPNR@")) {
      p.cancelled = true;
      commit(p);
      return "PNR CANCELLED " + p.loc;
    }
    if ((m = Pattern.compile("XE(\\d+)").matcher(c)).matches()) {
      int i = p.index(Integer.parseInt(m.group(1)));
      if (i < 0) return "ELE NBR";
      p.items.remove(i);
    } else if ((m = Pattern.compile("(\\d+)RR").matcher(c)).matches()) {
      int i = p.index(Integer.parseInt(m.group(1)));
      if (i < 0 || !(p.items.get(i) instanceof Seg)) return "ELE NBR";
      ((Seg) p.items.get(i)).code = "RR";
    } else if ((m = Pattern.compile("(\\d+)/(.+)").matcher(c)).matches()) {
      int i = p.index(Integer.parseInt(m.group(1)));
      if (i < 0 || p.items.get(i) instanceof Seg) return "ELE NBR";
      p.items.set(i, m.group(2));
    } else if (c.matches("(RMK|SSR|OSI) .+")) {
      p.items.add(c);
    } else if (c.startsWith("EI:")) {
      p.items.add("EI/" + c.substring(3));
    } else if ((m = Pattern.compile("SS:(\\w{2}\\d+?)(\\d{2}[A-Z]{3}\\d{2})/([A-Z])([A-Z]{3})([A-Z]{3})/(\\d+)").matcher(c)).matches()) {
      Seg s = seg(m.group(1), m.group(3), LocalDate.parse(m.group(2), DMY), "DK", Integer.parseInt(m.group(6)));
      if (s == null || !(s.from + s.to).equals(m.group(4) + m.group(5))) return "FLT NBR";
      addSeg(p, s);
    } else if ((m = Pattern.compile("SA ([A-Z])([A-Z]{3})([A-Z]{3})").matcher(c)).matches()) {
      Seg s = new Seg();
      s.cls = m.group(1); s.from = m.group(2); s.to = m.group(3);
      addSeg(p, s);
    } else if (c.startsWith("PAT:A")) {
      return pat(w, c.endsWith("*CH"));
    } else if ((m = Pattern.compile("SFC:(\\d+)").matcher(c)).matches()) {
      int n = Integer.parseInt(m.group(1));
      if (n < 1 || n > w.fares.size()) return "NO PAT";
      int[] f = w.fares.get(n - 1);
      p.items.removeIf(o -> o.toString().startsWith("FN/") || o.toString().startsWith("FC/"));
      p.items.add(String.format("FN/FCNY%d.00/SCNY%d.00/C0.00/XCNY%d.00/TCNY%d.00CN/TCNY%d.00YQ/ACNY%d.00",
          f[0], f[0], f[1] + f[2], f[1], f[2], f[0] + f[1] + f[2]));
      StringBuilder fc = new StringBuilder("FC/" + p.air().get(0).from);
      for (Seg s : p.air()) fc.append(" ").append(s.flight, 0, 2).append(" ").append(s.to);
      p.items.add(fc + " CNY" + f[0] + ".00END");
    } else if (c.startsWith("ETDZ:") || c.startsWith("(B)ETDZ:")) {
      return etdz(p);
    } else {
      return "FORMAT";
    }
    return paged(w, screen(p, false));
  }

  void addSeg(Pnr p, Seg s) {
    int i = 0;
    for (int k = 0; k < p.items.size(); k++) if (p.items.get(k) instanceof Seg) i = k + 1;
    p.items.add(i, s);
  }

  void commit(Pnr p) {
    if (p.loc == null) p.loc = String.format("NP%04d", ++newPnrs);
    pnrs.put(p.loc, p.copy());
  }

  String rt(Term w, String a) {
    a = a.startsWith(":") ? a.substring(1) : a;
    boolean r = a.startsWith("R/");
    Pnr p = a.startsWith("X/") ? null : pnrs.get(r ? a.substring(2) : a);
    for (Pnr q : pnrs.values()) if (a.startsWith("X/") && a.substring(2).equals(q.airloc)) p = q;
    if (p == null) {
      w.work = new Pnr();
      return paged(w, List.of("NO PNR"));
    }
    w.work = p.copy();
    return paged(w, screen(w.work, r));
  }

  /** The PNR screen: one line an element, numbered in two columns. */
  List<String> screen(Pnr p, boolean airloc) {
    List<String> l = new ArrayList<>();
    if (p.element("TN/") != null) l.add("**ELECTRONIC TICKET PNR**");
    if (airloc && p.airloc != null && !p.air().isEmpty()) l.add("-" + p.air().get(0).flight.substring(0, 2) + "-" + p.airloc);
    if (p.cancelled) l.add("THIS PNR WAS ENTIRELY CANCELLED");
    int n = 0;
    if (!p.names.isEmpty()) {
      StringBuilder b = new StringBuilder();
      for (String name : p.names) b.append(String.format("%2d.", ++n)).append(name);
      l.add(b + (p.loc == null ? "" : " " + p.loc));
    }
    if (p.cancelled) return l;
    for (Object o : p.items) {
      n++;
      if (!(o instanceof Seg)) {
        l.add(String.format("%2d.%s", n, o));
      } else if (((Seg) o).flight == null) {
        l.add(String.format("%2d.    ARNK              %s%s", n, ((Seg) o).from, ((Seg) o).to));
      } else {
        Seg s = (Seg) o;
        l.add(String.format("%2d.  %s %s   %s%s  %s%s %s%d   %s %s          %s", n, s.flight, s.cls,
            s.date.getDayOfWeek().toString().substring(0, 2), s.date.format(DMY).substring(0, 5).toUpperCase(),
            s.from, s.to, s.code, s.count, s.dep, s.arr, s.mark));
      }
    }
    if (p.office != null) l.add(String.format("%2d.%s", n + 1, p.office));
    return l;
  }

  /** Splits a long screen into pages, every page but the last ending with "+"; shows the first. */
  String paged(Term w, List<String> lines) {
    List<String> pages = new ArrayList<>();
    for (int i = 0; i < lines.size() || pages.isEmpty(); i += pageLines) {
      List<String> page = new ArrayList<>(lines.subList(Math.min(i, lines.size()), Math.min(i + pageLines, lines.size())));
      if (i + pageLines < lines.size()) page.set(page.size() - 1, String.format("%-78s +", page.get(page.size() - 1)));
      pages.add(String.join("\r\n", page));
    }
    if (w != null) {
      w.pages = pages;
      w.page = 0;
    }
    return w == null ? String.join("\r\n", lines) : pages.get(0);
  }

  String pat(Term w, boolean child) {
    List<Seg> air = w.work.air();
    int options = air.isEmpty() ? 0 : Integer.MAX_VALUE;
    for (Seg s : air) options = Math.min(options, fares.getOrDefault(s.from + s.to, List.of()).size());
    if (options == 0) return "没有符合条件的运价";
    w.fares = new ArrayList<>();
    StringBuilder b = new StringBuilder();
    for (int k = 0; k < options; k++) {
      int[] f = new int[3];
      for (Seg s : air) {
        String[] x = fares.get(s.from + s.to).get(k);
        f[0] += Integer.parseInt(x[3]) / (child ? 2 : 1);
        f[1] += child ? 0 : Integer.parseInt(x[4]);
        f[2] += Integer.parseInt(x[5]) / (child ? 2 : 1);
      }
      w.fares.add(f);
      b.append(String.format("%02d %s FARE:CNY%d.00 TAX:CNY%d.00 YQ:CNY%d.00 TOTAL:%d.00\r\nSFC:%02d\r\n", k + 1,
          fares.get(air.get(0).from + air.get(0).to).get(k)[2] + (child ? "CH" : ""), f[0], f[1], f[2], f[0] + f[1] + f[2], k + 1));
    }
    return b.toString().trim();
  }

  String etdz(Pnr p) {
    if (p.element("TN/") != null) return "PNR TICKETED";
    if (p.element("FN/") == null) return "ELEMENT MISSING";
    for (Seg s : p.air()) if (!s.code.matches("HK|RR|DK")) return "ACTION CODE";
    if (p.loc == null) commit(p);
    for (int i = 1; i <= p.names.size(); i++) {
      String no = prefixes.get(p.air().get(0).flight.substring(0, 2)) + "-" + String.format("%010d", ticketNo++);
      p.items.add("TN/" + no + "/P" + i);
      issue(p, no, i, p.air());
    }
    commit(p);
    return "ELECTRONIC TICKET ISSUED  " + p.loc;
  }

  String detr(Term t, String a) {
    if (a.startsWith("TN/")) {
      boolean receipt = a.endsWith(",F");
      Ticket k = tickets.get(a.substring(3, receipt ? a.length() - 2 : a.length()));
      if (k == null) return receipt ? "NO RECORD" : "ET TICKET NUMBER IS NOT EXIST";
      if (receipt) return "NAME: " + k.name + "\r\nFOID: NI" + k.id + "\r\nTKTN: " + k.no + "\r\nRCPT: " + k.rcpt;
      return ticketScreen(k);
    }
    List<Ticket> found = new ArrayList<>();
    for (Ticket k : tickets.values()) if (a.startsWith("NI/") && k.id.equals(a.substring(3))) found.add(k);
    if (found.isEmpty()) return "NO RECORD";
    if (found.size() == 1) return ticketScreen(found.get(0));
    List<String> l = new ArrayList<>();
    for (Ticket k : found) {
      for (int i = 0; i < k.segs.size(); i++) {
        Seg s = k.segs.get(i);
        l.add("DETR:TN/" + k.no + " " + k.name + " " + k.loc + " /" + s.flight + " "
            + s.date.format(DMY).toUpperCase() + " " + s.from + s.to + " " + k.status.get(i));
      }
    }
    l.add("END OF SELECTION LIST");
    return paged(t, l);
  }

  String ticketScreen(Ticket k) {
    StringBuilder b = new StringBuilder("PASSENGER: " + k.name + "\r\n");
    for (int i = 0; i < k.segs.size(); i++) {
      Seg s = k.segs.get(i);
      b.append(i == 0 ? "FM:" : "TO:").append(i + 1).append(s.from).append(" ").append(s.flight).append(" ").append(s.cls)
          .append(" ").append(s.date.format(DMY).toUpperCase()).append(" ").append(s.dep).append(" ").append(String.format("%-20s", k.status.get(i)))
          .append(" RL:").append(k.loc).append("/").append(k.airloc == null ? "" : k.airloc).append("\r\n");
    }
    if (!k.segs.isEmpty()) b.append("TO: ").append(k.segs.get(k.segs.size() - 1).to).append("\r\n");
    return b + "TKTN: " + k.no;
  }

  String tss(String a) {
    Matcher tn = Pattern.compile("TN/(\\S+)/([SB])").matcher(a);
    Matcher cn = Pattern.compile("CN/(\\w+)/(\\d+)/([SB])/(.+?)[ .]*").matcher(a);
    Ticket k = null;
    int coupon = 0;
    String status;
    if (tn.matches()) {
      k = tickets.get(tn.group(1));
      status = tn.group(2);
    } else if (cn.matches()) {
      coupon = Integer.parseInt(cn.group(2));
      status = cn.group(3);
      for (Ticket x : tickets.values()) if (x.loc.equals(cn.group(1)) && x.name.equals(cn.group(4))) k = x;
    } else {
      return "FORMAT";
    }
    if (k == null) return "ET TICKET NUMBER IS NOT EXIST";
    boolean suspend = status.equals("S");
    int changed = 0;
    for (int i = 0; i < k.status.size(); i++) {
      if ((coupon == 0 || coupon == i + 1) && k.status.get(i).equals(suspend ? "OPEN FOR USE" : "SUSPENDED")) {
        k.status.set(i, suspend ? "SUSPENDED" : "OPEN FOR USE");
        changed++;
      }
    }
    return changed > 0 ? "ACCEPTED" : "COUPON STATUS INVALID";
  }

  String ff(String a) {
    String[] f = flights.get(a.split("/")[0]);
    if (f == null) return "NO RECORD";
    return f[2] + "  " + f[4] + "  " + f[6] + " \r\n" + f[3] + "  " + f[5];
  }

  String wf(String area) {
    String[] w = weather.get(area);
    if (w == null) return "NO RECORD";
    StringBuilder b = new StringBuilder(w[0] + " ");
    for (int i = 1; i < w.length; i++) {
      LocalDate d = LocalDate.now().plusDays(i - 1);
      b.append(d.getMonthValue()).append("月").append(d.getDayOfMonth()).append("日 星期")
          .append("一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1)).append(i == 1 ? " 天气预报:" : ":")
          .append("\r\n").append(w[i]).append("\r\n");
    }
    return b.toString();
  }

  /** PRINV prints a ticket's itinerary receipt, VTINV voids the receipt printed under its number. */
  String invoice(String c, String office) {
    Matcher m = Pattern.compile("(PRINV|VTINV) (\\d{3})(\\d{10}),\\{ITTN=(\\d{10})\\}").matcher(c);
    if (!m.matches()) return XML + "<ErrorReason>FORMAT</ErrorReason>";
    Ticket k = tickets.get(m.group(2) + "-" + m.group(3));
    if (k == null) return XML + "<ErrorReason>TICKET NOT FOUND</ErrorReason>";
    String rp = "RP" + m.group(4);
    if (m.group(1).equals("VTINV")) {
      if (!k.rcpt.equals(rp)) return XML + "<ErrorReason>NO RECEIPT " + m.group(4) + "</ErrorReason>";
      k.rcpt = "XX";
      return XML + "<DATA>VOID " + m.group(4) + " OK</DATA>";
    }
    String[] o = offices.get(office);
    if (o == null) return XML + "<ErrorReason>OFFICE NOT FOUND</ErrorReason>";
    if (k.rcpt.startsWith("RP")) return XML + "<ErrorReason>RECEIPT PRINTED " + k.rcpt + "</ErrorReason>";
    k.rcpt = rp;
    // An office marked SHORT prints receipts without the locator line and the validity dates.
    boolean full = o.length < 3 || !o[2].equals("SHORT");
    List<String> l = new ArrayList<>(List.of(k.name + " " + k.id));
    for (Seg s : k.segs) {
      String d = s.date.format(DMY).toUpperCase();
      l.add(s.from + " " + s.flight + " " + s.cls + " " + s.date + " " + s.dep.substring(0, 2) + ":" + s.dep.substring(2)
          + " " + s.cls + (full ? " " + d + " " + d : "") + " 20K");
    }
    String to = k.segs.get(k.segs.size() - 1).to;
    l.add(k.segs.size() < 4 ? to + " VOID" : to);
    while (l.size() < (k.segs.size() <= 2 ? 4 : 6)) l.add("VOID");
    if (full) l.add(1, k.loc);
    l.add(String.format("CNY %d.00 %d.00 %d.00 CNY %d.00", k.fare[0], k.fare[1], k.fare[2], k.fare[3]));
    l.add(k.no.replace("-", "") + " " + Long.parseLong(k.no.substring(4)) % 7 + " XXX");
    l.add(office + " " + LocalDate.now());
    l.add(o[0] + " " + o[1]);
    return XML + "<DATA>\r\n" + String.join("\r\n", l) + "\r\n</DATA>";
  }

  public static void main(String[] args) throws Exception {
    EtermRelay relay = new EtermRelay(Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8));
    int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
    Charset form = Charset.defaultCharset();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", ex -> {
      Map<String, String> f = new HashMap<>();
      for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
        int i = kv.indexOf('=');
        if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), form), URLDecoder.decode(kv.substring(i + 1), form));
      }
      String reply = relay.reply(f);
      System.out.println(f.get("etermcode") + " " + f.get("cmdstring") + " -> " + reply.split("\r\n")[0]);
      byte[] b = reply.getBytes("GBK");
      ex.sendResponseHeaders(200, b.length);
      ex.getResponseBody().write(b);
      ex.close();
    });
    server.start();
    System.out.println("ETERM relay stand-in listening on 127.0.0.1:" + port);
  }
}
