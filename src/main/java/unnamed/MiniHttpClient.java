/*
 * Runs single HTTP exchanges with a game points and billing service on a background thread. Each
 * instance opens a connection, sends a GET or a POST, reads the whole reply as UTF-8 and passes it
 * to its own onItemChanged. GET replies are read as newline-separated key=value login lines that
 * set userLabel and userToken and then start a POST for the server date. POST replies are XML:
 * they are flattened into the shared static tokens vector and turned into balance, charge or
 * record-list text in window 702. The static XML builders and requestConsumeRecords choose what to
 * POST, and they use the stored server date when one exists.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class MiniHttpClient
implements Runnable, HttpCallback {
    /**
     * Created and started in each constructor, so every instance runs exactly one worker.
     */
    private Thread thread = null;
    private static int bufferSize = 512;
    /**
     * Request-mode codes stored in requestMode; run also compares requestMode directly against the
     * literal 0, so these values must stay 0 and 1.
     */
    private static int modeGet = 0;
    private static int modePost = 1;
    /**
     * Set by applyLoginParams from the third login line and placed in every XML request body.
     */
    public static String userLabel = "";
    public static String userToken = "";
    private int requestMode = 0;
    private String url = "";
    private HttpConnection connection = null;
    private String body = "";
    private HttpCallback listener;
    /**
     * Right-hand sides of the last login reply's key=value lines, kept in line order.
     */
    private static String[] params = null;
    /**
     * Flat list of element names and non-blank texts in document order, so each element name is
     * followed by its own text. It is rebuilt by each parseResponse call and read by getXmlValue
     * and collectRecords.
     */
    private static Vector tokens;
    public static long lastUpdateTime;
    private static int updateCount;
    /**
     * Year, month and day parts of the server date reply. Once set, requestConsumeRecords uses
     * them instead of the handset clock.
     */
    private static String[] queryMonthParts;
    private boolean running = false;
    private String host = "gmp.i139.cn";
    /**
     * Running total of points credited in this session, raised by 100 for each currency unit
     * charged.
     */
    private static int totalPoints;
    public static boolean debugEnabled;
    public static int cpId = 0;
    public static String cpServiceId = "YOUR_CP_SERVICE_ID";
    public static String channelId = "YOUR_CHANNEL_ID";
    /**
     * Zero opens url directly. Any other value goes through HttpSender's proxy address and carries
     * host in the X-Online-Host header.
     */
    private int useProxy = 1;
    private String contentTypeHeader = "Content-Type";
    private String hostHeader = "X-Online-Host";
    private String octetStreamType = "application/octet-stream";
    private String contentLengthHeader = "Content-Length";
    private String connectionHeader = "Connection";
    private String closeValue = "close";

    /**
     * GET constructor used by startRequest. The listener is the instance itself, and the thread
     * starts before the constructor returns, so every field must be set above the start.
     */
    private MiniHttpClient(String u) {
        this.url = u;
        this.requestMode = modeGet;
        this.host = "gmp.i139.cn";
        this.listener = this;
        this.running = true;
        System.currentTimeMillis();
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    /**
     * POST constructor. The network flags are raised before the thread starts and are cleared
     * again in onItemChanged once a reply is handled.
     */
    public MiniHttpClient(String u, String b) {
        GameView.setNetworkFlags(true, false);
        this.url = u;
        this.requestMode = modePost;
        this.host = "203.0.113.10:8888";
        this.body = b;
        this.running = true;
        this.listener = this;
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    /**
     * Clearing running ends the run loop after the current pass. The connection reference is
     * dropped here, not closed.
     */
    private void disconnect() {
        this.running = false;
        this.connection = null;
        this.thread = null;
    }

    /**
     * One pass normally ends the loop. A reply reaches onItemChanged, which calls disconnect, and
     * any exception lands in the outer catch, which also calls disconnect.
     */
    public final void run() {
        MiniHttpClient res = this;
        while (this.running) {
            try {
                String value;
                int rc;
                // The body is sent in the platform default encoding, while replies are decoded as
                // UTF-8.
                byte[] payload = res.body.getBytes();
                try {
                    // Mode 3 is read-write and the final true asks for timeout exceptions. Through
                    // the proxy, the path is appended to the proxy address and the real host goes
                    // in a header.
                    if (res.useProxy == 0) {
                        res.connection = (HttpConnection)Connector.open(res.url, 3, true);
                    } else {
                        res.connection = (HttpConnection)Connector.open("http://" + HttpSender.proxyAddress() + res.url, 3, true);
                        res.connection.setRequestProperty(res.hostHeader, res.host);
                    }
                }
                catch (Exception e) {
                    // Only a timed message window is shown here; execution continues with whatever
                    // connection value is left.
                    WindowManager.getInstance().openTimedWnd("\u7f51\u7edc\u9009\u62e9\u9519\u8bef\uff0c\u8bf7\u5173\u95ed\u6e38\u620f\u3002\u91cd\u65b0\u8fdb\u5165\u540e\u8bf7\u9009\u62e9'*2\u662f\uff0c\u4ec5\u9650\u672c\u6b21\u4f1a\u8bdd*0'", 0L);
                }
                // requestMode 0 is modeGet.
                if (res.requestMode == 0) {
                    res.connection.setRequestMethod("GET");
                } else {
                    res.connection.setRequestMethod("POST");
                }
                // Content-Length is the byte length of the body, so an empty body declares 0 on
                // both branches.
                res.connection.setRequestProperty(res.contentTypeHeader, res.octetStreamType);
                if (payload != null) {
                    res.connection.setRequestProperty(res.contentLengthHeader, "" + String.valueOf(payload.length));
                } else {
                    res.connection.setRequestProperty(res.contentLengthHeader, "0");
                }
                res.connection.setRequestProperty(res.connectionHeader, res.closeValue);
                // Only POST writes a body. Errors while closing the output stream are ignored so
                // the reply can still be read.
                if (res.requestMode == modePost) {
                    OutputStream os = res.connection.openOutputStream();
                    os.write(payload);
                    try {
                        os.close();
                    }
                    catch (Exception e) {
                        // ignored
                    }
                }
                // a WML page means the gateway wants the game login first
                if (res.requestMode == 0 && (value = res.connection.getHeaderField("Content-Type")) != null && value.indexOf("text/vnd.wap.wml") != -1) {
                    res.connection.close();
                    res.connection = null;
                    // The connection is reopened read-only on the login URL built from cpId,
                    // cpServiceId and channelId. The header read at 127 forces that request to be
                    // sent before the response code is asked for.
                    res.connection = (HttpConnection)Connector.open("http://" + HttpSender.proxyAddress() + "/bizcontrol/LoginOnlineGame?sender=511&cpId=" + MiniHttpClient.cpId + "&cpServiceId=" + MiniHttpClient.cpServiceId + "&fid=" + MiniHttpClient.channelId, 1, true);
                    res.connection.setRequestProperty("X-Online-Host", "plaza.cmgame.com:18080");
                    res.connection.getHeaderField("Content-Type");
                }
                try {
                    // If reading the status fails, the request is replaced by the same login
                    // request once. A second failure goes to the outer catch.
                    rc = res.connection.getResponseCode();
                }
                catch (Exception e) {
                    res.connection.close();
                    res.connection = null;
                    res.connection = (HttpConnection)Connector.open("http://" + HttpSender.proxyAddress() + "/bizcontrol/LoginOnlineGame?sender=511&cpId=" + MiniHttpClient.cpId + "&cpServiceId=" + MiniHttpClient.cpServiceId + "&fid=" + MiniHttpClient.channelId, 1, true);
                    res.connection.setRequestProperty("X-Online-Host", "plaza.cmgame.com:18080");
                    rc = res.connection.getResponseCode();
                }
                // A Location containing a colon is taken as a full URL; otherwise it is appended
                // to the current url after a slash, so "/a" with "b" becomes "/a/b". The throw
                // then stops the loop with the new url stored.
                if (rc == 301) {
                    String s = res.connection.getHeaderField("Location");
                    if (s.indexOf(":") >= 0) {
                        res.url = s;
                    } else {
                        res.url = res.url + "/" + res.connection.getHeaderField("Location");
                    }
                    throw new Exception("redirect " + res.url);
                }
                // Any status other than 200 closes the connection and stops without calling the
                // listener.
                if (rc != 200) {
                    res.connection.close();
                    res.connection = null;
                    throw new Exception("error Code:" + rc);
                }
                InputStream is = res.connection.openInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                // The reply is copied in chunks of bufferSize (512 bytes) until read returns -1,
                // so the whole body is held in memory before it is decoded.
                byte[] buffer = new byte[bufferSize];
                int c = 0;
                while ((c = is.read(buffer)) != -1) {
                    dos.write(buffer, 0, c);
                }
                byte[] input = baos.toByteArray();
                String response = new String(input, "UTF-8");
                // Passes the mode along so that onItemChanged can tell a login reply (0) from an
                // XML reply (1).
                res.listener.onItemChanged(response, res.requestMode);
            }
            catch (Exception e) {
                // Failures are only logged. The listener is not called, so no reply handling runs
                // for this request.
                System.out.println("dbg--MINIHttp_run-->" + e.toString());
                res.disconnect();
                res.running = false;
            }
        }
    }

    /**
     * Builds the balance query. transIDO joins a fixed code, the 14-digit yyyyMMddHHmmss time and
     * a random number offset by 100000, so requests made in the same second still differ.
     */
    public static String buildQueryBalanceXml() {
        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version='1.0' encoding='UTF-8'?>\n");
        xml.append("<request>\n");
        xml.append("<msgType>QueryBalanceReq</msgType>\n");
        xml.append("<sender>511</sender>\n");
        xml.append("<userIdType>3</userIdType>\n");
        xml.append("<userLabel>" + userLabel + "</userLabel>\n");
        xml.append("<channelId>" + channelId + "</channelId>\n");
        String timestamp = MiniHttpClient.currentTimestamp(3);
        int random = GameUtil.randomInt(899999) + 100000;
        xml.append("<transIDO>" + "YOUR_CP_CODE" + timestamp + random + "</transIDO>\n");
        xml.append("<versionId>" + Config.versionString + "</versionId>\n");
        xml.append("</request>\n");
        return xml.toString();
    }

    /**
     * Consume-record query fixed to queryType 7, with the numeric cpId. month is the yyyyMM text
     * and queryRange comes from the caller's page type.
     */
    private static String buildConsumeRecordXml(int queryRange, String month) {
        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version='1.0' encoding='UTF-8'?>\n");
        xml.append("<request>\n");
        xml.append("<msgType>QueryConsumeRecordReq</msgType>\n");
        xml.append("<queryType>7</queryType>\n");
        xml.append("<sender>511</sender>\n");
        xml.append("<channelId>" + channelId + "</channelId>\n");
        xml.append("<userIdType>3</userIdType>\n");
        xml.append("<userLabel>" + userLabel + "</userLabel>\n");
        xml.append("<queryMonth>" + month + "</queryMonth>\n");
        xml.append("<queryRange>" + queryRange + "</queryRange>\n");
        xml.append("<payType>3</payType>\n");
        xml.append("<cpServiceId>" + cpServiceId + "</cpServiceId>\n");
        xml.append("<packageId></packageId>\n");
        xml.append("<cpId>" + cpId + "</cpId>\n");
        xml.append("</request>\n");
        return xml.toString();
    }

    /**
     * Same request as buildConsumeRecordXml, except that queryType comes from the caller and the
     * cpId element holds a fixed code string.
     */
    private static String buildConsumeRecordXmlByType(int queryRange, String month, String type) {
        StringBuffer xml = new StringBuffer();
        xml.append("<?xml version='1.0' encoding='UTF-8'?>\n");
        xml.append("<request>\n");
        xml.append("<msgType>QueryConsumeRecordReq</msgType>\n");
        xml.append("<queryType>" + type + "</queryType>\n");
        xml.append("<sender>511</sender>\n");
        xml.append("<channelId>" + channelId + "</channelId>\n");
        xml.append("<userIdType>3</userIdType>\n");
        xml.append("<userLabel>" + userLabel + "</userLabel>\n");
        xml.append("<queryMonth>" + month + "</queryMonth>\n");
        xml.append("<queryRange>" + queryRange + "</queryRange>\n");
        xml.append("<payType>3</payType>\n");
        xml.append("<cpServiceId>" + cpServiceId + "</cpServiceId>\n");
        xml.append("<packageId></packageId>\n");
        xml.append("<cpId>" + "YOUR_CP_CODE" + "</cpId>\n");
        xml.append("</request>\n");
        return xml.toString();
    }

    /**
     * Returns the token right after the first token equal to attr, which is the text of the first
     * element with that name. It returns "" when no token matches.
     */
    private static String getXmlValue(String attr) {
        String value = "";
        int i = 0;
        while (i < tokens.size()) {
            if (((String)tokens.elementAt(i)).equals(attr)) {
                value = (String)tokens.elementAt(i + 1);
                break;
            }
            ++i;
        }
        return value;
    }

    /**
     * Builds one record per group of fields. When a token equals one of the field names, the token
     * after it (its text) is decorated and added to the current record. Seeing the last field
     * closes the record and inserts it at the front, so records come out in reverse document
     * order. For {date, point} with tokens date,D,point,P the record is "D " and the prefix plus
     * "P_".
     */
    private static Vector collectRecords(String[] fields) {
        Vector records = new Vector();
        String prefix = "";
        Vector record = new Vector();
        for (int i = 0; i < tokens.size(); ++i) {
            String suffix = " ";
            for (int j = 0; j < fields.length; ++j) {
                if (((String)tokens.elementAt(i)).equals(fields[j])) {
                    if (j == fields.length - 1) {
                        suffix = "_";
                    }
                    // The last field gets "_" as its suffix; payValue and toolsName get their own
                    // fixed suffixes instead, and point sets a prefix for its own value.
                    if (fields[j].equals("payValue")) {
                        suffix = "\u70b9_";
                    }
                    if (fields[j].equals("toolsName")) {
                        suffix = "  \u6570\u91cf:1  ";
                    }
                    if (fields[j].equals("point")) {
                        prefix = "\u5145\u503c";
                    }
                    // Blank texts are never tokenized, so an empty field element is followed
                    // directly by the next element name. When that name is channelName, the pair
                    // is skipped.
                    if (!((String)tokens.elementAt(i + 1)).equals("channelName")) {
                        record.addElement(prefix + (String)tokens.elementAt(i + 1) + suffix);
                        prefix = "";
                        suffix = "";
                        if (j == fields.length - 1) {
                            records.insertElementAt(record, 0);
                            record = new Vector();
                        }
                    }
                }
            }
        }
        return records;
    }

    /**
     * Parser errors are swallowed, so the tokens collected before the error are still used below.
     */
    private Vector parseResponse(String response) {
        try {
            tokens = new Vector();
            XmlParser jxml = new XmlParser();
            int next = jxml.eventType;
            jxml.setInput(new ByteArrayInputStream(response.getBytes("UTF-8")), "UTF-8");
            // Loops until event 1. Events numbered 2 add the element name and events numbered 4
            // add the trimmed text when it is not blank.
            while (next != 1) {
                switch (next) {
                    case 4: {
                        if (jxml.getText().trim().equals("")) break;
                        tokens.addElement(jxml.getText().trim());
                        break;
                    }
                    case 2: {
                        tokens.addElement(jxml.name.trim());
                        break;
                    }
                }
                next = jxml.nextEvent();
            }
        }
        catch (Exception e) {
            // ignored
        }
        // a reply of the form yyyy-mm-dd is the server date
        String[] strings = GameUtil.splitString((String)tokens.elementAt(0), "-");
        String[] mArr = null;
        // A reply whose first token has three dash-separated parts and a first part from 2000 to
        // 2099 is treated as the server date. It is stored, and null is returned with no UI
        // changes.
        if (strings.length == 3) {
            if (Integer.parseInt(strings[0]) / 100 == 20) {
                mArr = strings;
            }
        } else {
            mArr = null;
        }
        if (mArr != null) {
            MiniHttpClient.queryMonthParts = mArr;
            return null;
        }
        // Only hRet "0" updates the UI. Any other result returns the tokens untouched.
        if (MiniHttpClient.getXmlValue("hRet").equals("0")) {
            int i;
            Vector records;
            StringBuffer buf = new StringBuffer();
            String msgType = MiniHttpClient.getXmlValue("msgType");
            // The balance is shown in the page child (index 1) of window 702, which is opened when
            // not already present.
            if (msgType.equals("QueryBalanceResp")) {
                String balance = MiniHttpClient.getXmlValue("point");
                ActionPage recvB1 = (ActionPage)WindowManager.getInstance().findWnd(702);
                if (recvB1 == null) {
                    recvB1 = (ActionPage)WindowManager.getInstance().getOrOpenWnd(702);
                }
                PageView recvB2 = (PageView)recvB1.getChild2(1);
                if (recvB2 != null) {
                    recvB2.addText("\u60a8\u5f53\u524d\u7684\u70b9\u6570\u4f59\u989d\u4e3a" + balance + "\u70b9");
                }
            } else if (msgType.equals("ChargeUpResp")) {
                int choice;
                ActionPage recvChargeB1 = (ActionPage)WindowManager.getInstance().findWnd(702);
                if (recvChargeB1 == null) {
                    recvChargeB1 = (ActionPage)WindowManager.getInstance().getOrOpenWnd(702);
                }
                PageView recvChargeB2 = (PageView)recvChargeB1.getChild2(1);
                if (recvChargeB2 != null) {
                    ActionPage recvC1 = (ActionPage)WindowManager.getInstance().findWnd(700);
                    if (recvC1 != null) {
                        // The focus index in window 700's active ChargeItem selects the amount.
                        // Index 2 gives 12, which credits 1200 points to totalPoints. Indexes past
                        // 9 only show a timed message.
                        ChargeItem recvC2 = (ChargeItem)recvC1.getActiveChild();
                        choice = recvC2.focusIndex;
                        int[] amounts = new int[]{20, 15, 12, 10, 8, 6, 5, 4, 2, 1};
                        if (choice > amounts.length - 1) {
                            WindowManager.getInstance().openTimedWnd("\u8bf7\u9009\u62e9\u6b63\u786e\u5145\u503c\u91d1\u989d", 1000L);
                        } else {
                            int amount = amounts[choice];
                            totalPoints += amount * 100;
                            recvChargeB2.addText("*9\u5c0a\u656c\u7684\u5ba2\u6237\uff0c\u60a8\u597d_*9\u60a8\u5df2\u6210\u529f\u901a\u8fc7\u4fe1\u606f\u8d39\u5bf9\u60a8\u7684\u70b9\u6570\u5e10\u6237\u8fdb\u884c\u5145\u503c_*9\u6e38\u620f\u70b9\u6570" + amount * 100 + "\uff08\u70b9\uff09_*9\u6b64\u6b21\u70b9\u6570\u5145\u503c\u5171\u6536\u53d6*2" + amount + "*9\u4eba\u6c11\u5e01\u3002\u5f53\u524d\u603b\u4f59\u989d\u4e3a" + totalPoints + "\u70b9\u3002_*9\u5982\u6709\u7591\u95ee\uff0c\u8bf7\u54a8\u8be210086\uff0c\u4e2d\u56fd\u79fb\u52a8\u3002");
                            recvChargeB2.newPage();
                            // After a new page is added, child 2 of the window is moved to 10
                            // pixels below the page view.
                            LabelItem recvChargeB = (LabelItem)recvChargeB1.getChild2(2);
                            if (recvChargeB != null) {
                                recvChargeB.posY = (short)(recvChargeB2.posY + recvChargeB2.height + 10);
                            }
                        }
                    }
                }
                // The balance element is sent as packet 1615 whenever a ChargeUpResp arrives, even
                // when the amount could not be chosen above.
                Messenger.getInstance();
                Messenger.sendPacket(1615, new BalanceMessage(MiniHttpClient.getXmlValue("balance")));
            } else if (msgType.equals("QueryChargeResp") || msgType.equals("QueryConsumeRecordResp")) {
                ActionPage recvQb1 = (ActionPage)WindowManager.getInstance().getOrOpenWnd(702);
                recvQb1.setLabels("\u67e5\u8be2\u8bb0\u5f55", Config.buttonStrings[0], Config.buttonStrings[1]);
                if (msgType.equals("QueryChargeResp")) {
                    String[] fields = new String[]{"date", "point"};
                    records = MiniHttpClient.collectRecords(fields);
                    i = 0;
                    while (i < records.size()) {
                        Vector record = (Vector)records.elementAt(i);
                        int j = 0;
                        while (j < record.size()) {
                            GameUtil.appendText(buf, (String)record.elementAt(j));
                            ++j;
                        }
                        ++i;
                    }
                } else {
                    String[] fields = new String[]{"date", "toolsName", "payValue"};
                    records = MiniHttpClient.collectRecords(fields);
                    i = 0;
                    while (i < records.size()) {
                        Vector record = (Vector)records.elementAt(i);
                        int j = 0;
                        while (j < record.size()) {
                            GameUtil.appendText(buf, (String)record.elementAt(j));
                            ++j;
                        }
                        ++i;
                    }
                }
                // When no record produced any text, a fixed message is shown instead of an empty
                // page.
                if (buf.toString().trim().equals("")) {
                    GameUtil.appendText(buf, "\u5f53\u524d\u67e5\u8be2\u6ca1\u6709\u8bb0\u5f55");
                }
                ((PageView)recvQb1.getChild2(1)).clearAll();
                ((PageView)recvQb1.getChild2(1)).setText(buf.toString());
                ((PageView)recvQb1.getChild2(1)).setSize(0, ((PageView)recvQb1.getChild2(1)).getTotalHeight());
                // Clearing, filling and then resizing the page to its total text height lets the
                // window cursor be set to the page's bottom edge.
                recvQb1.cursor = ((PageView)recvQb1.getChild2(1)).posY + ((PageView)recvQb1.getChild2(1)).height;
            }
        } else {
            return tokens;
        }
        return tokens;
    }

    /**
     * Keeps only the text after the first "=" on each line; a line with no "=" is kept whole
     * because indexOf gives -1. The lines are positional: first "1" means success, the third is
     * the user label and the fourth the token. Missing lines throw, and that exception is ignored.
     */
    private static void applyLoginParams(String[] tokens) {
        params = new String[tokens.length];
        int i = 0;
        while (i < tokens.length) {
            int pi = tokens[i].indexOf("=");
            MiniHttpClient.params[i] = tokens[i].substring(pi + 1, tokens[i].length());
            ++i;
        }
        try {
            if (MiniHttpClient.params[0].equals("1")) {
                userLabel = MiniHttpClient.params[2];
                userToken = MiniHttpClient.params[3];
                // Starts the server-date POST, whose reply reaches parseResponse's date branch and
                // fills queryMonthParts.
                new MiniHttpClient("/CshdOnlineGame/getDate", "");
                GameView.setNetworkFlags(false, false);
                System.out.println("OpenConn.UserKey" + userLabel + "OpenConn.UserKey" + "***");
            }
        }
        catch (Exception e) {
            // ignored
        }
    }

    /**
     * Mode 0 removes every carriage return before splitting on newlines, so "a=1\r\nb=2" gives the
     * lines a=1 and b=2. Then the login values are applied and the update time and count are
     * recorded. Any other mode is XML.
     */
    public final void onItemChanged(String data, int mode) {
        if (mode == 0) {
            String d = data;
            int i = d.indexOf("\r");
            while (i != -1) {
                d = d.substring(0, i) + d.substring(i + 1, d.length());
                i = d.indexOf("\r");
            }
            applyLoginParams(GameUtil.splitString(d, "\n"));
            MiniHttpClient.lastUpdateTime = System.currentTimeMillis();
            ++updateCount;
        } else {
            this.parseResponse(data);
        }
        // Runs for both modes: it stops this instance's loop and clears the flags raised by the
        // POST constructor.
        this.disconnect();
        GameView.setNetworkFlags(false, false);
    }

    /**
     * Starts a GET on a new instance; the caller gets nothing back, and results come only through
     * onItemChanged.
     */
    public static void startRequest(String request) {
        new MiniHttpClient(request);
    }

    /**
     * Finds or opens window 702, sets its labels and appends a fixed help text. It then moves
     * child 2 to 10 pixels below the page view, the same way as after a charge.
     */
    public static void showPointHelp() {
        ActionPage helpWnd = (ActionPage)WindowManager.getInstance().findWnd(702);
        if (helpWnd == null) {
            helpWnd = (ActionPage)WindowManager.getInstance().getOrOpenWnd(702);
        }
        helpWnd.setLabels("\u70b9\u6570\u5e2e\u52a9", null, "\u8fd4\u56de");
        PageView helpText = (PageView)helpWnd.getChild2(1);
        if (helpText != null) {
            helpText.appendText("\u6e38\u620f\u70b9\u6570\uff1a\u6e38\u620f\u70b9\u6570\u662f\u79fb\u52a8\u68a6\u7f51\u6e38\u620f\u9891\u9053\u7684\u4e3a\u7528\u6237\u63d0\u4f9b\u7684\u4e00\u79cd\u6e38\u620f\u652f\u4ed8\u65b9\u5f0f\uff0c\u7528\u6237\u53ef\u4ee5\u4f7f\u7528\u8d26\u6237\u4e2d\u7684\u70b9\u6570\u6765\u8d2d\u4e70\u6e38\u620f\u6216\u6d88\u8d39\u6e38\u620f\u9053\u5177\u3002_\u70b9\u6570\u5145\u503c\uff1a\u6bcf\u4e2a\u7528\u6237\u5728\u79fb\u52a8\u68a6\u7f51\u6e38\u620f\u9891\u9053\u90fd\u6709\u81ea\u5df1\u7684\u8d26\u6237\uff0c\u7528\u6237\u53ef\u4ee5\u901a\u8fc7\u8bdd\u8d39\u8d2d\u4e70\u70b9\u6570\u7684\u65b9\u5f0f\u7ed9\u81ea\u5df1\u7684\u8d26\u6237\u5145\u503c\uff0c1\u5143\u8bdd\u8d39\u53ef\u8d2d\u4e70100\u70b9\u70b9\u6570\uff0c\u6bcf\u6708\u6700\u591a\u53ef\u4ee5\u8d2d\u4e70300\u5143\u537330000\u70b9\u70b9\u6570\u3002_\u70b9\u6570\u8d26\u6237\uff1a\u6bcf\u4e2a\u7528\u6237\u7684\u624b\u673a\u53f7\u7801\u5728\u79fb\u52a8\u68a6\u7f51\u6e38\u620f\u9891\u9053\u90fd\u6709\u4e00\u4e2a\u56fa\u5b9a\u7684\u70b9\u6570\u8d26\u6237\uff0c\u7528\u6237\u53ef\u4ee5\u4f7f\u7528\u8d26\u6237\u5185\u7684\u70b9\u6570\u8d2d\u4e70\u6e38\u620f\u548c\u5728\u4e0d\u540c\u7684\u6e38\u620f\u4e2d\u8d2d\u4e70\u9053\u5177\uff0c\u70b9\u6570\u8d26\u6237\u5e76\u4e0d\u662f\u7528\u6237\u5728\u67d0\u6b3e\u6e38\u620f\u4e2d\u7684\u6e38\u620f\u8d26\u6237\u3002", false);
            helpText.newPage();
            LabelItem back = (LabelItem)helpWnd.getChild2(2);
            if (back != null) {
                back.posY = (short)(helpText.posY + helpText.height + 10);
            }
        }
    }

    /**
     * Only page types 2, 4, 6 and 9 send a request. query is today's yyyyMMdd, or the stored
     * server date parts joined in the same order.
     */
    public static void requestConsumeRecords(ActionPage page) {
        int pageType;
        if ((pageType = page.getType()) != 2 && pageType != 4 && pageType != 6 && pageType != 9) {
            return;
        }
        String query = MiniHttpClient.currentTimestamp(2);
        if (MiniHttpClient.queryMonthParts != null) {
            query = MiniHttpClient.queryMonthParts[0] + MiniHttpClient.queryMonthParts[1] + MiniHttpClient.queryMonthParts[2];
        }
        if (pageType == 2) {
            // Integer division by 100 drops the day from yyyyMMdd, leaving the yyyyMM month text
            // with range 1.
            new MiniHttpClient("/CshdOnlineGame/queryConsumeRecord", MiniHttpClient.buildConsumeRecordXml(1, "" + Integer.parseInt(query) / 100));
            return;
        }
        if (pageType == 4) {
            // Always uses the handset month from currentTimestamp(1), with range 2 and type "5".
            new MiniHttpClient("/CshdOnlineGame/queryConsumeRecord", MiniHttpClient.buildConsumeRecordXmlByType(2, MiniHttpClient.currentTimestamp(1), "5"));
            return;
        }
        if (pageType == 6 || pageType == 9) {
            MiniHttpClient.currentTimestamp(1);
            // et is the yyyyMMdd value as an integer, so et / 10000 is the year and et % 100 is
            // the day.
            int et = Integer.parseInt(query);
            int[] days = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
            // February gets 29 days when the year is divisible by 4 and not by 100.
            if (et / 10000 % 4 == 0 && et / 10000 % 100 != 0) {
                days[1] = 29;
            }
            // start date of the range; the requests below do not use it
            int ed = et % 100 - 9;
            if (et % 100 > 10) {
                if (et % 100 - 9 < 10) {
                    String service = "" + et / 100 + "0" + ed;
                } else {
                    String service = "" + et / 100 + ed;
                }
            } else if (et % 100 - 9 < 10 && et % 100 - 9 > 0) {
                String service = "" + et / 100 + "0" + ed % 10;
            } else {
                String month = "";
                if (Integer.parseInt(query) / 100 % 100 - 1 < 10) {
                    month = "0";
                }
                String service = "" + et / 10000 + month + (Integer.parseInt(query) / 100 % 100 - 1) + (days[Integer.parseInt(query) / 100 % 100 - 2] - 10 + et % 100 + 1);
            }
            if (pageType == 6) {
                // Same month as page type 2, but with range 3.
                new MiniHttpClient("/CshdOnlineGame/queryConsumeRecord", MiniHttpClient.buildConsumeRecordXml(3, "" + Integer.parseInt(query) / 100));
                return;
            }
            if (pageType == 9) {
                String type;
                // The type code follows item 2's value: 1 gives "5", 2 gives "13", and any other
                // value or a missing item gives "3".
                if (page.getItem(2) == null) {
                    type = "3";
                } else {
                    int value = page.getItem(2).getValue();
                    String typeVal = "3";
                    if (value == 1) {
                        typeVal = "5";
                    } else if (value == 2) {
                        typeVal = "13";
                    }
                    type = typeVal;
                }
                new MiniHttpClient("/CshdOnlineGame/queryConsumeRecord", MiniHttpClient.buildConsumeRecordXmlByType(3, MiniHttpClient.currentTimestamp(1), type));
            }
        }
    }

    /**
     * Mode 2 gives yyyyMMdd and mode 3 gives yyyyMMddHHmmss; mode 1 or any other mode gives
     * yyyyMM. Calendar months start at 0, hence the +1, and each field below 10 gets one leading
     * zero.
     */
    private static String currentTimestamp(int mode) {
        int second;
        int minute;
        int hour;
        int d;
        int m;
        int y;
        Calendar now = Calendar.getInstance();
        y = now.get(1);
        m = now.get(2) + 1;
        d = now.get(5);
        hour = now.get(11);
        minute = now.get(12);
        second = now.get(13);
        StringBuffer stamp = new StringBuffer();
        String pad = "0";
        stamp.append(y);
        if (m < 10) {
            stamp.append(pad);
        }
        stamp.append(m);
        if (mode == 2) {
            if (d < 10) {
                stamp.append(pad);
            }
            stamp.append(d);
        } else if (mode == 3) {
            if (d < 10) {
                stamp.append(pad);
            }
            stamp.append(d);
            if (hour < 10) {
                stamp.append(pad);
            }
            stamp.append(hour);
            if (minute < 10) {
                stamp.append(pad);
            }
            stamp.append(minute);
            if (second < 10) {
                stamp.append(pad);
            }
            stamp.append(second);
        }
        return stamp.toString();
    }
}
