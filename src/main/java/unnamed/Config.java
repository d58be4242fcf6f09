/*
 * Gathers the client's global settings as static fields: string tables, keypad mappings, color
 * palettes, font metrics, session counters and UI state shared between windows. Most values are
 * literals fixed at class load. The six comma-separated string tables stay null until a Config
 * instance is constructed, which fills them from Widget lookups. Other classes read and write
 * these statics directly, so a change here reaches every screen that uses them.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Config extends LabelConstants {
	public static String cachedText = "";

	public static String[] buttonStrings = null;

	public static String[] textStrings = null;

	public static String[] petStrings = null;

	public static String serviceCodeA = "7489";

	public static String serviceCodeB = "7490";

	public static String[] pathParts = { "/", "/", "/png", "/", "CMWAP1", "/", "/", "/", "/" };

	public static String[] otherStrings = null;

	public static String[] roleAttrs = null;

	public static String[] chatStrings = null;

	static {
		String[] rechargeLabels = { "\u8d26\u53f7\u5145\u503c", "\u4f59\u989d\u67e5\u8be2", "\u660e\u7ec6\u67e5\u8be2",
			"\u70b9\u6570\u5e2e\u52a9", "\u7ee7\u7eed\u5145\u503c", "\u70b9\u6570\u4e13\u533a",
			"\u70b9\u6570\u5145\u503c\u8bb0\u5f55", "\u70b9\u6570\u6d88\u8d39\u8bb0\u5f55",
			"\u5145\u503c\u6210\u529f", "\u70b9\u6570\u5546\u5e97",
			"*9\u5bf9\u4e0d\u8d77\uff0c\u9601\u4e0b\u7684\u70b9\u6570\u4e0d\u591f\uff01", "\u70b9\u6570",
			"\u4e2a\u70b9\u6570\u53ef\u6269\u5bb9\u5230 ", "\u70b9\u6570\uff0c\u53ef\u6269\u5bb9\u5230",
			"\u70b9\u6570\u624d\u80fd\u6269\u5145\u80cc\u5305", "\u70b9\u6570\u5145\u503c\u8bb0\u5f55\u67e5\u8be2",
			"\u68a6\u7f51\u5e2e\u52a9", "\u5f53\u5929", "\u6307\u5b9a\u6708", "\u5341\u65e5\u5185",
			"\u6240\u6709\u6d88\u8d39\u8bb0\u5f55", "\u8fd4\u56de\u6e38\u620f",
			"\u8fd4\u56de\u70b9\u6570\u4e13\u533a", "\u5168\u90e8\u5ba2\u6237\u7aef\u7f51\u6e38",
			"\u5168\u90e8WAP\u7f51\u6e38", "\u5f53\u524d\u4f7f\u7528\u7f51\u6e38",
			"\u70b9\u6570\u6d88\u8d39\u8bb0\u5f55\u67e5\u8be2" };
	}

	public Config() {
		// Each table is one resource string split on commas; every construction rebuilds all six,
		// and code reading them before the first construction sees null.
		chatStrings = GameUtil.splitString(Widget.replace("chat_str", "str3", "data1"), ",");
		buttonStrings = GameUtil.splitString(Widget.lookup("buttonstr", "str1"), ",");
		textStrings = GameUtil.splitString(Widget.lookup("text_str", "str2"), ",");
		petStrings = GameUtil.splitString(Widget.replace("PETSTR", "str3", "data1"), ",");
		otherStrings = GameUtil.splitString(Widget.replace("other_str", "str5", "data2"), ",");
		roleAttrs = GameUtil.splitString(Widget.replace("role_attr_str", "str4", "data1"), ",");
	}

	/**
	 * Entry n starts with digit n, followed by the letters printed on that keypad key; 0 and 1
	 * carry no letters.
	 */
	public static final String[] keyLabels = {
		"0",
		"1",
		"2AaBbCc",
		"3DdEeFf",
		"4GgHhIi",
		"5JjKkLl",
		"6MmNnOo",
		"7PpQqRrSs",
		"8TtUuVv",
		"9WwXxYyZz",
	};
	public static byte fontSize = Font.SIZE_SMALL;
	public static byte defaultSpacing = 1;

	/**
	 * 48 to 57 are the MIDP numeric key codes, equal to the character codes of '0' to '9', and 42
	 * and 35 are those of '*' and '#'.
	 */
	public static final short[] keyCodes = {
		-7, -6, -3, -4, -1, -2, -5,
		42, 35,
		48, 49, 50, 51, 52, 53, 54, 55, 56, 57,
		49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74,
		-8,
	};
	/**
	 * Seven palettes of ten RGB colors each, written in decimal.
	 */
	public static final int[][] colorPalettes = {
		{ 601151, 11730943, 2072236, 1951375, 0, 4569052, 3046293, 601151, 11333367, 8837347 },
		{ 6903116, 16312995, 11049555, 5588736, 10392672, 16771956, 12553830, 10458448, 16777215, 16773997 },
		{ 5261920, 13617866, 9728657, 4340036, 5392744, 11904934, 10647710, 5263210, 16777215, 14848725 },
		{ 5918001, 16509335, 6497034, 131844, 7954742, 16509335, 13610074, 1595015, 5024470, 16777215 },
		{ 3356724, 10333555, 6115113, 3355166, 4540988, 11057041, 10662794, 7832926, 15002075, 15725799 },
		{ 5838614, 14839355, 9848354, 7025182, 3805713, 14839355, 12668749, 12668749, 15658734, 15039352 },
		{ 6553623, 14155825, 10354724, 6553623, 14155825, 16743936, 16743936, 14163456, 16767744, 16767744 },
	};

	/**
	 * The first three start values equal entries 1 to 3 of palette 0.
	 */
	public static int colorPrimary = 11730943;
	public static int colorSecondary = 2072236;
	public static int colorTertiary = 1951375;
	public static int colorAccent = 4686754;
	public static int colorBorder = 5742274;
	public static int colorText = 3763592;
	public static int colorHighlight = 5551307;
	public static int colorShadow = 10547957;
	public static int colorBackground = 5022134;
	public static int colorNeutral = 8363650;

	public static int sessionFlag = 0;
	public static int loginFlag = 0;
	public static int retryCount = 0;
	public static int errorCount = 0;

	public static byte modeA = 1;
	public static byte modeB = 2;
	public static int selectedTab = 0;

	public static String versionString = "2.31";

	/**
	 * ActionInfo compares entry heights against this font's height to centre glyphs and text.
	 */
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Pixel width of one character in smallFont, narrowed to a byte, so a width above 127 would
	 * wrap to a negative value.
	 */
	public static final byte charWidth = (byte) smallFont.stringWidth("\u56fd");

	public static int panelWidth = 80;

	public static final String[] autoInviteMessages = {
		"\u60a8\u5df2\u5f00\u542f\u4e86\u961f\u4f0d\u7684\u81ea\u52a8\u9080\u8bf7\u529f\u80fd", "\u60a8\u5df2\u5173\u95ed\u4e86\u961f\u4f0d\u7684\u81ea\u52a8\u9080\u8bf7\u529f\u80fd"
	};
	public static final String[] rejectGroupMessages = {
		"\u60a8\u5df2\u5f00\u542f\u4e86\u961f\u4f0d\u7684\u62d2\u7ec4\u529f\u80fd", "\u60a8\u5df2\u5173\u95ed\u4e86\u961f\u4f0d\u7684\u62d2\u7ec4\u529f\u80fd"
	};
	/**
	 * unitSuffix captures this value once at class load, so changing pageSize later leaves the
	 * suffix at "5".
	 */
	public static int pageSize = 5;
	/**
	 * Volatile, so a flag written on one thread is seen at once by the others.
	 */
	public static volatile boolean autoInviteOn = false;
	public static volatile boolean rejectOn = false;

	public static final String[] rankNames = {
		"\u5e2e\u4e3b", "\u5e2e\u4e3b\u592b\u4eba", "\u526f\u5e2e\u4e3b", "\u526f\u5e2e\u4e3b\u592b\u4eba", "\u62a4\u6cd5", "\u5802\u4e3b", "\u5e2e\u6d3e\u7cbe\u82f1", "\u666e\u901a\u5e2e\u4f17", "\u89c1\u4e60\u5e2e\u4f17", "*\u4e3b", "", "*\u526f", "", "*\u62a4", "*\u5802", "*\u7cbe", "*\u4f17", "*\u4e60"
	};

	public static final String[] menuLabels = {
		"..", "..", "..", "..", "..", "..", "..", "..", "..",
		"..", "..", "..", "..", "..", "..", "..", "..", "..",
		"*9\u79bb\u7ebf/\u5728\u7ebf\uff1a*0", "\u62db\u6536\u6210\u5458", "\u6210\u5458\u7ba1\u7406", "\u7533\u8bf7", "\u5e2e\u6d3e\u89e3\u6563", "\u5e2e\u6d3e\u5b97\u65e8", "\u5e2e\u6d3e\u544a\u793a", "\u5e2e\u6d3e\u5927\u4e8b", "\u6350\u732e\u91c7\u8d2d", "\u6210\u5458\u4e00\u89c8", "\u5de5\u8d44\u67e5\u770b", "\u9000\u5e2e", "\u7985\u8ba9", "\u7ba1\u7406", "\u516c\u544a", "\u5173\u7cfb", "\u8bbe\u7f6e\u540c\u76df", "\u8bbe\u7f6e\u654c\u5bf9", "\u89e3\u9664\u540c\u76df", "\u89e3\u9664\u654c\u5bf9", "\u5e2e\u6d3e\u7ea6\u6218", "..", "..", "\u53f3\u952e\u6253\u5f00\u590d\u6d3b\u83dc\u5355" };

	public static int screenWidth = 320;

	public static String[] itemMenuLabels = { "2\u67e5\u770b", "1\u4f7f\u7528", "3\u79fb\u52a8", "4\u62c6\u5206", "6\u5582\u98df", "7\u53d1\u9001", "8\u4e22\u5f03", "9\u5bf9\u6bd4", "0\u63d0\u53d6", "0\u51fa\u552e" };

	/**
	 * Colors are picked by index from this list; an index past its end throws.
	 */
	public static final int[] colorTable = { 16777215, 6776679, 16711680, 65280, 65532, 16740616, 16776960, 16711872, 15615, 16580532, 11053224, };

	/**
	 * Frame budget of the main loop in milliseconds; GameView sleeps what a frame leaves of it.
	 */
	public static long frameDelay = 100L;

	/**
	 * The window that opened the option menu (showOptionMenu); refreshDialog attaches the menu to it.
	 */
	public static int lastDialogId = 0;

	/**
	 * Read from /client.o by NetMessageHandler.loadClientId.
	 */
	public static String clientName = "NOKIA_N73";
	public static int clientVersion = 0;
	public static int clientRevision = 0;

	/** The team size limit as text, shown after the member count ("3/5"). */
	public static String unitSuffix = Integer.toString(pageSize);

	/**
	 * Window that waits for an item link to be put into its text (21 = chat), 0 for none; closing
	 * that window clears it.
	 */
	public static int pendingAction = 0;

	/** Kind of link being picked for that window: 1 an item ("e"), 2 a unit ("h"), 0 none. */
	public static int selectMode = 0;

	/** Key offsets of a dialog's confirm (+1) and cancel (+102) answers, as for window 372. */
	public static int dialogX = 1;
	public static int dialogY = 102;
}
