/*
 * Gathers the game's static helpers: string splitting and checks, big-endian byte packing,
 * XOR-masked resource reading, record-store persistence of logins and settings as '|' and '&'
 * joined text, and drawing of frames, panels, bars, digits and bitmap-font text. UI scripts stored
 * as "_key:value;" entries in packed archives are found by lookupText, filled by fillPlaceholders
 * and run by runScript against a window's children. parseRichText turns '*', '|' and '#' markup
 * into positioned ActionInfo pieces through layoutText. Skill handling goes through the shared
 * targets vector: selectTargets fills it, and updateSkillTargets and moveTowardsTargets read what
 * it last wrote. loadFontFile fills glyphMap, and until it succeeds every text measure and draw
 * here falls back to Config.smallFont; several helpers share static scratch state, so concurrent
 * calls would interfere.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil {

	/**
	 * Wall-clock milliseconds captured when the class is initialized.
	 */
	public static long startTime = System.currentTimeMillis();

	/**
	 * Height of Config.smallFont, read once when the class is initialized.
	 */
	public static int fontHeight = Config.smallFont.getHeight();

	/**
	 * Strip image cached by drawPatternRect; it is rebuilt only when absent or narrower than the
	 * width asked for.
	 */
	private static Image barImage = null;

	/**
	 * Shared generator behind randomInt.
	 */
	private static Random random = new Random();

	/**
	 * Digit strip for drawDamageNumber; its clip index selects which digit frame draw shows.
	 */
	public static Glyph damageDigits = new Glyph(5560507, 0);

	/**
	 * Created on the first refreshTheme call and afterwards only re-clipped to the current theme
	 * index.
	 */
	private static Glyph themeGlyph = null;

	/**
	 * 缓存图片
	 */
	public static AnimSet imageCache = new AnimSet();

	/**
	 * Time of the last one-frame pulse in drawFlashBorder, compared against an 800 ms interval.
	 */
	private static long lastBlinkTime = 0L;

	/**
	 * Inset in pixels for the corner pieces drawn by drawFlashBorder: 2 on a pulse frame, 0
	 * otherwise.
	 */
	private static int blinkOffset = 0;

	// 当前一次排版生成的文字片段
	private static Vector unHititems = new Vector(2);

	/**
	 * Window ids that isInWhiteList compares with WindowManager.currentWndId.
	 */
	private static int ids[] = new int[0];

	/**
	 * Result list of selectTargets; each selectTargets call empties it first, so it holds only the
	 * most recent selection.
	 */
	public static Vector targets = new Vector();

	public static String versionTag = "E62";

	/**
	 * Scratch value shared by drawCounter and drawComboCounter; it is divided by 10 per digit and
	 * set to -1 to end the loop.
	 */
	private static int numberValue;

	/**
	 * Digits drawn so far by the counter helpers; it multiplies the digit width to place each
	 * digit further left.
	 */
	private static int digitCount = 0;

	/**
	 * Blink phase of drawFlashOverlay, advanced once every five calls; the flash ends after it
	 * passes 10.
	 */
	private static byte flashFrame = 0;

	/**
	 * Calls since the last phase advance in drawFlashOverlay.
	 */
	private static byte flashTicks = 0;

	/**
	 * Set by resetFlash and cleared by drawFlashOverlay when its phases run out.
	 */
	private static boolean flashing = false;

	/**
	 * Last clip rectangle passed to setClipRect, starting as the whole screen.
	 */
	private static int clipX = 0;

	private static int clipY = 0;

	private static int clipWidth = GameView.screenWidth;

	private static int clipHeight = GameView.screenHeight;

	/**
	 * Bitmap font glyphs keyed by Short character code, each value a packed one-bit-per-pixel
	 * bitmap; it stays null until loadFontFile reads the font, and while null every text helper
	 * here uses Config.smallFont instead.
	 */
	private static Hashtable glyphMap;

	private static Hashtable textCache = new Hashtable();

	/**
	 * Glyph edge length in pixels, taken from the first byte of the font data.
	 */
	private static byte fontSize;

	/**
	 * Advance width used by drawOutlinedText; loadFontFile sets it to fontSize + 1, for example 13
	 * for a 12-pixel font.
	 */
	private static byte fontSizeBase = 12;

	/**
	 * Pairs of full-width punctuation and their ASCII counterparts; getCharWidth reads only the
	 * second pair, measuring the full-width closing parenthesis by the ASCII one's glyph.
	 */
	final private static char[][] fullWidthChars = { { '（', '(' },
			{ '）', ')' }, { '〈', '<' }, { '〉', '>' }, { '？', '?' },
			{ '！', '!' }, { '，', ',' }, { '：', ':' }, { '；', ';' }, };

	/**
	 * Reused ARGB scratch buffer of (fontSizeBase + 2) squared pixels that rotate fills for one
	 * glyph at a time before drawOutlinedText blits it.
	 */
	private static int[] pixelBuffer;

	/**
	 * True once loadFontFile has read every glyph; getFontHeight then reports fontSize instead of
	 * the device font height.
	 */
	private static boolean fontLoaded = false;

	static {
		int[] frameColors = { 4343081, 11516306, 10792575, 10133878, 9475436, 9212008, 9606764 };
		new Vector();
		int[] fadeColors = { 12320512, 11206417, 10092322, 8978227, 7864132, 6750037, 5635942, 4521847,
				3407752, 2293657, 1179562, 65467 };
	}

	/**
	 * Resets the clip to the whole screen, useful after helpers here that leave a narrower clip
	 * behind, such as drawPatternRect and drawBackgroundPanel.
	 */
	public static void clipToScreen(Graphics g) {
		g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
	}

	/**
	 * Draws one frame of a horizontal strip of equal-width frames at full image height; frame n
	 * starts at n * frameWidth, so frame 2 of a 16-pixel strip is cut from x 32.
	 */
	public static void drawSpriteFrame(Graphics g, Image img, int x, int y, int frameIndex, int frameWidth, int transform) {
		Sprite.drawRegion(g, img, frameIndex * frameWidth, 0, frameWidth, img.getHeight(), transform, x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * A null image is ignored, so the result of a cache lookup can be passed in directly.
	 */
	public static void drawImage(Graphics g, Image img, int x, int y) {
		if (img == null) {
			return;
		}
		g.drawImage(img, x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Accepts only spaces, ASCII digits and ASCII letters; an empty string passes, and a null
	 * string raises inside the try and yields false.
	 */
	public static boolean isAlnumText(String s) {

		try {
			int length = s.length();
			for (int i = 0; i < length; i++) {
				char currentChar = s.charAt(i);
				if (!(currentChar == ' ' || (currentChar >= 48 && currentChar <= 57) || (currentChar >= 65 && currentChar <= 90) || (currentChar >= 97 && currentChar <= 122))) {
					return false;
				}
			}
		} catch (Exception exception) {
			System.out.println(exception.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Counts characters from 1 to 254 as one unit and every other code, including 0 and all wide
	 * characters, as two, so "a" followed by one ideograph gives 3. The total is a short and wraps
	 * past 32767.
	 */
	public static short getTextByteLength(String str) {

		short len = 0;
		int size = str.length();
		for (int i = 0; i < size; i++) {
			if (str.charAt(i) > 0 && str.charAt(i) < '\377') {
				len++;
			} else {
				len = (short) (len + 2);
			}
		}
		return len;
	}

	/**
	 * True when no character falls in 1 to 254, so an empty string also counts as wide.
	 */
	public static boolean isWideText(String str) {
		int size = str.length();
		for (int i = 0; i < size; i++) {
			if (str.charAt(i) > 0 && str.charAt(i) < '\377') {
				return false;
			}
		}
		return true;
	}

	public static boolean isEmail(String key) {
		try {
			int atindex = key.indexOf("@");
			if ((atindex != 0) && (atindex != -1)
					&& isAlnumText(key.substring(0, atindex))) {
				String string;
				if (key.endsWith(".com")) {
					string = key.substring(atindex + 1, key.length() - 4);
				} else {
					if (!key.endsWith(".cn"))
						return false;
					string = key.substring(atindex + 1, key.length() - 3);
				}
				if (!string.equals("") && isAlnumText(string))
					return true;
			}
		} catch (Exception exception) {
			System.out.println(exception.getMessage());
		}
		return false;
	}

	/**
	 * Returns a length-prefixed payload read from a stream, or a copy of a given array, optionally
	 * unmasking every byte by XOR with 15. In stream mode the header is i bytes read from the
	 * stream, or source when given; a 1-, 2- or 4-byte header is then read as a big-endian length
	 * and that many payload bytes follow, so header bytes 0x00 0x05 give a 5-byte payload.
	 * Exceptions are printed and give null; with both inputs null, null comes back at once.
	 */
	public static byte[] readBytes(InputStream inputstream, boolean flag, int i, byte[] source) {

		if (inputstream == null && source == null) {
			return null;
		}
		try {
			byte curValue[];

			if (source == null) {
				curValue = new byte[i];
				// A stream shorter than the header throws from readFully; the error is only
				// printed and the zero-filled header goes on into the length decode.
				try {
					new DataInputStream(inputstream).readFully(curValue);
				} catch (IOException ioexMet1) {
					ioexMet1.printStackTrace();
				}
			} else {
				curValue = source;
			}

			// The header is unmasked here only in stream mode; in array mode the copy loop below
			// does the XOR, so doing it here as well would cancel it. When source comes with a
			// stream, that caller array is XORed in place.
			if (flag && inputstream != null) {
				for (int i1 = 0; i1 < curValue.length; i1++) {
					curValue[i1] ^= 15;
				}
			}

			byte retValue[] = null;
			int size = 0;

			if (inputstream != null) {

				// A header length other than 1, 2 or 4 leaves size 0 and yields an empty array. A
				// one-byte header is signed, so 0x80 and above becomes negative, the allocation
				// throws and the result is null.
				if (curValue.length == 1) {
					size = curValue[0];
				} else if (curValue.length == 2) {
					size = readShort(curValue, 0);
				} else if (curValue.length == 4) {
					size = readInt(curValue, 0);
				}

				retValue = new byte[size];

				for (int i2 = 0; i2 < size; i2++) {
					retValue[i2] = (byte) inputstream.read();

					if (flag) {
						retValue[i2] ^= 15;
					}
				}

				// The stream passed in is closed here, so callers must not read from it
				// afterwards.
				inputstream.close();
			} else if (curValue != null) {

				// Array mode returns a fresh copy and leaves source itself untouched.
				retValue = new byte[curValue.length];

				for (int i3 = 0; i3 < retValue.length; i3++) {
					retValue[i3] = curValue[i3];

					if (flag) {
						retValue[i3] ^= 15;
					}
				}
			}
			return retValue;
		} catch (Exception exMet1) {
			exMet1.printStackTrace();

		}

		return null;

	}

	/**
	 * Resolves through Object's Class, so the path needs a leading '/', since a relative one would
	 * resolve against the java.lang package; a missing resource gives null.
	 */
	public static InputStream openResource(String path) {
		Object obj = new Object();
		return obj.getClass().getResourceAsStream(path);
	}

	/**
	 * Reads fileName under Config.pathParts[0] as a length-prefixed block with an i-byte header
	 * via readBytes; a missing resource gives a null stream and so a null result.
	 */
	public static byte[] loadResource(String fileName, boolean flag, int i) {
		String path = Config.pathParts[0] + fileName;
		try {
			InputStream inputstream = openResource(path);
			return readBytes(inputstream, flag, i, null);
		} catch (Exception exMet1) {
			exMet1.printStackTrace();
			return null;
		}

	}

	/**
	 * Splits on a delimiter of any length. Null or "" comes back as a one-element array holding
	 * the input; otherwise one leading delimiter and a trailing empty piece are dropped while
	 * interior empty pieces stay. Example: "|a||b|" on "|" gives ["a", "", "b"], and a string
	 * without the delimiter gives one element.
	 */
	public static String[] splitString(String src, String delim) {
		if (src == null || src.equals(""))
			return new String[] { src };

		Vector parts = splitToVector(src, delim);

		int len = parts.size();
		String[] ss = new String[len];

		for (int i = 0; i < len; i++) {
			parts.elementAt(i);
			ss[i] = (String) parts.elementAt(i);
		}

		parts.removeAllElements();

		return ss;
	}

	/**
	 * Splits like splitString, then parses each piece with Integer.parseInt, so an empty interior
	 * piece or non-numeric text throws NumberFormatException to the caller; "4 0 7" on " " gives
	 * {4, 0, 7}. Empty input gives an empty array and null throws.
	 */
	public static int[] splitInts(String src, String delim) {
		if (src.equals(""))
			return new int[0];
		Vector parts = splitToVector(src, delim);
		int len = parts.size();
		int[] ss = new int[len];
		for (int i = 0; i < len; i++) {
			parts.elementAt(i);
			ss[i] = Integer.parseInt((String) parts.elementAt(i));
		}
		parts.removeAllElements();
		return ss;
	}

	/**
	 * Shared core of the split helpers; "" yields null, which both public callers handle before
	 * calling.
	 */
	private static Vector splitToVector(String src, String delim) {

		if (src.equals(""))
			return null;

		Vector parts = new Vector();
		String tail = src;
		int delim_length = delim.length();

		// Only a single leading delimiter is removed: "||a" on "|" still yields ["", "a"].
		if (tail.length() >= delim_length
				&& tail.substring(0, delim_length).equals(delim)) {
			tail = tail.substring(delim_length, tail.length());
		}

		// Each pass takes the text before the next delimiter and continues after it; whatever
		// remains is added below only when non-empty.
		for (int i; (i = tail.indexOf(delim)) != -1; tail = tail.substring(i
				+ delim.length(), tail.length())) {
			parts.addElement(tail.substring(0, i));
		}

		if (tail.length() > 0) {
			parts.addElement(tail);
		}

		return parts;
	}

	/**
	 * Draws str in color j one pixel down and right, then in color i on top, so the main text
	 * overlaps its shadow. Rows above -20 or below the screen are skipped without touching the
	 * Graphics state; anchor 0 counts as TOP|LEFT in MIDP.
	 */
	public static void drawShadowText(Graphics g, String str, int x, int y, Font font, int i, int j) {

		if (y < -20 || y > GameView.screenHeight) {
			return;
		}
		g.setFont(font);
		g.setColor(j);
		g.drawString(str, x + 1, y + 1, 0);
		g.setColor(i);
		g.drawString(str, x, y, 0);

	}

	/**
	 * Same cull and shadow layering as drawShadowText but through drawOutlinedText, so the bitmap
	 * font is used once loaded; the shadow color is fixed at 0 and the value 1 requests no
	 * outline.
	 */
	public static void drawShadowTextDefault(Graphics g, String str, int x, int y, int normalColor, int j) {

		if (y < -20 || y > GameView.screenHeight) {
			return;
		}

		drawOutlinedText(g, str, x + 1, y + 1, 0x0, 1);

		drawOutlinedText(g, str, x, y, normalColor, 1);

	}

	/**
	 * Covers the rectangle with rows of a semi-transparent strip, one every 20 pixels, drawing
	 * only inside it because the clip is set to the rectangle first and left that way for the
	 * caller to restore. colorTag serves as the strip width: the cached strip comes from
	 * createSolidImage(colorTag, 20, 6, 0), alpha level 6 giving 153.
	 */
	public static void drawPatternRect(Graphics graphics, int x, int y, int width, int height, int colorTag) {
		graphics.setClip(x, y, width, height);
		if ((barImage == null) || (barImage.getWidth() < colorTag)) {
			barImage = createSolidImage(colorTag, 20, 6, 0);
		}
		for (int j = 0; j < height; j += 20) {
			try {
				Sprite.drawRegion(graphics, barImage, 0, 0, width, barImage.getHeight(),
						0, x, y + j, Graphics.LEFT | Graphics.TOP);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

	}

	// 生成一个矩形图片并设置颜色值，用法与颜色矩形画法一致

	public static final Image createSolidImage(int width, int height, int alphaLevel, int color) {
		// alphaLevel is clamped to 0..10 and scaled by level * 255 / 10, so 8 gives 204 (0xCC).
		// Color -1 keeps RGB 0xFFFFFF; any other value keeps its own low 24 bits, so level 8 with
		// 0x123456 gives every pixel 0xCC123456. The image is created with alpha processing on.
		if (alphaLevel < 0) {
			alphaLevel = 0;
		} else if (alphaLevel > 10) {
			alphaLevel = 10;
		}
		int[] buffer = new int[width * height];
		int alpha = alphaLevel * 255 / 10;
		int argb = (alpha << 24) | 0x00FFFFFF;
		if (color != -1) {
			// 使用指定颜色
			argb &= (0xFF000000 | color);
		}
		for (int j = 0; j < buffer.length; j++) {
			buffer[j] = 0xFFFFFFFF;
			buffer[j] &= argb;
		}
		Image image = Image.createRGBImage(buffer, width, height, true);
		return image;
	}

	/**
	 * Interpolates each RGB channel linearly from color1 at step 0 to color2 at totalStep,
	 * returning the end colors for steps outside that range. Red and green are computed in place
	 * at their bit positions and masked to drop spill from below: halfway from 0x000000 to
	 * 0xFF0000 gives 0xFF0000 / 2 = 0x7F8000, masked to 0x7F0000. No alpha is carried into the
	 * result.
	 */
	public static int blendColor(int color1, int color2, int currentStep, int totalStep) {
		if (currentStep <= 0) {
			return color1;
		}
		if (currentStep >= totalStep) {
			return color2;
		}
		int r1 = (color1 & 0xFF0000);
		int g1 = (color1 & 0xFF00);
		int b1 = (color1 & 0xFF);
		int r2 = (color2 & 0xFF0000);
		int g2 = (color2 & 0xFF00);
		int b2 = (color2 & 0xFF);
		int r = ((r2 - r1) * currentStep / totalStep & 0xFF0000) + r1;

		int g = ((g2 - g1) * currentStep / totalStep & 0xFF00) + g1;

		int b = (b2 - b1) * currentStep / totalStep + b1;

		int blendColor = r | g | b;
		return blendColor;

	}

	/**
	 * Reads exactly i bytes and decodes them as UTF-8; i of zero or less gives "" without reading,
	 * and a short stream or bad data gives null after the error is printed.
	 */
	public static String readUtf8String(InputStream inputstream, int i) {
		if (i <= 0) {
			return "";
		}
		try {
			byte abyte[] = new byte[i];
			new DataInputStream(inputstream).readFully(abyte, 0, i);
			String s = new String(abyte, "UTF-8");
			return s;
		} catch (Exception exMet1) {
			exMet1.printStackTrace();
		}
		return null;
	}

	/**
	 * Stores value big-endian at b[i] to b[i + 3]: 0x01020304 becomes 1, 2, 3, 4; readInt reverses
	 * it.
	 */
	public static void writeInt(byte[] b, int i, int value) {
		b[i] = (byte) (value >> 24);
		b[i + 1] = (byte) ((value >> 16) & 0xff);
		b[i + 2] = (byte) ((value >> 8) & 0xff);
		b[i + 3] = (byte) value;
	}

	/**
	 * Masks each byte with 255 before shifting so negative bytes do not sign-extend into the
	 * higher bits.
	 */
	public static int readInt(byte[] b, int i) {
		return (b[i] & 255) << 24 | (b[i + 1] & 255) << 16
				| (b[i + 2] & 255) << 8 | b[i + 3] & 255;
	}

	/**
	 * Big-endian and signed: bytes 0xFF 0xFE give -2, which unsignedShort turns into 65534.
	 */
	public static short readShort(byte[] b, int i) {
		return (short) (((b[i] & 0xff) << 8) | (b[i + 1] & 255));
	}

	/**
	 * Inverse of readShort: the high byte goes first.
	 */
	public static void writeShort(byte[] b, int i, short value) {
		b[i] = (byte) ((value >> 8) & 0xff);
		b[i + 1] = (byte) value;
	}

	// 注意两个点的位置
	public static boolean isInRect(int touchX, int touchY, int x1, int x2, int y1, int y2) {
		// All four bounds are exclusive, so a touch exactly on x1, x2, y1 or y2 counts as outside;
		// the arguments are two x bounds then two y bounds, not a width and height.
		if (touchX > x1 && touchX < x2 && touchY > y1 && touchY < y2) {
			return true;
		}
		return false;
	}

	/**
	 * MIDP drawRect covers width + 1 by height + 1 pixels.
	 */
	public static void drawRectOutline(Graphics graphics, int x, int y,
			int width, int height, int color) {
		graphics.setColor(color);
		graphics.drawRect(x, y, width, height);
	}

	public static void fillRectSimple(Graphics graphics, int x, int y,
			int width, int height) {

		graphics.fillRect(x, y, width, height);
	}

	public static void drawRegionSafe(Graphics graphics, Image image, int src_x,
			int src_y, int width, int height, int transform, int dest_x,
			int dest_y) {
		// Any exception from the draw is printed and swallowed so one bad region does not abort
		// the frame.
		try {
			Sprite.drawRegion(graphics, image, 0, 0, width, height, transform,
					dest_x, dest_y, Graphics.LEFT | Graphics.TOP);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Shifting left then unsigned-right by one clears the sign bit, leaving nextInt() &
	 * 0x7FFFFFFF, so the result lies in 0 to range - 1; a range of 0 throws ArithmeticException.
	 */
	public static int randomInt(int range) {
		return (random.nextInt() << 1 >>> 1) % range;
	}

	/**
	 * Stores "levelNumber|Level|autoTransLevel|roleName|areaName" as record 1 of the named store;
	 * any failure is ignored.
	 */
	public static void reportLogin(int levelNumber, int Level, int autoTransLevel, String roleName, String areaName) {
		String out;
		try {
			out = new StringBuffer().append("").append(levelNumber).append(
					"|").append(Level).append("|").append(autoTransLevel)
					.append("|").append(roleName).append("|")
					.append(areaName).toString();
			RecordStoreUtil.writeStringRecord("PET_OL_Login_Line", 1, out);
		} catch (Exception exception) {

		}

	}

	/**
	 * Keeps remembered logins as "account|password" entries joined by '&', most recent first: the
	 * new entry goes in front and every older entry with a different account follows in its old
	 * order. Example: stored "b|2&c|3" and saveAccount("c", "9") give "c|9&b|2". Failures are only
	 * printed.
	 */
	public static void saveAccount(String account, String password) {
		String s = "", out;
		try {
			out = new StringBuffer().append(account).append("|").append(
					password).toString();
			if ((s = RecordStoreUtil.readStringRecord("PET_OL_Login_Acount", 1)) != null
					&& !"".equals(s)) {
				String as[] = splitString(s, "&");
				if (as != null) {
					for (int i = 0; i < as.length; i++) {
						String as1[] = splitString(as[i], "|");
						if (as1 != null && !as1[0].equals(account)) {
							out = new StringBuffer().append(out)
									.append("&").append(as[i]).toString();
						}
					}

				}
			}
			RecordStoreUtil.writeStringRecord("PET_OL_Login_Acount", 1, out);
		} catch (Exception exception) {
			System.out.println(exception.getMessage());
		}
	}

	/**
	 * Writes "account|password|serverIp|index" as record 1; loadLastLogin splits it back in that
	 * order.
	 */
	public static void saveLastLogin(String account, String password,
			String serverIp, int index) {
		String s;
		try {
			s = new StringBuffer().append(account).append("|").append(password)
					.append("|").append(serverIp).append("|").append(index)
					.toString();
			RecordStoreUtil.writeStringRecord("LW_OL_Lastlogin", 1, s);
		} catch (Exception exception) {
			System.out.println(exception.getMessage());
		}
	}

	/**
	 * Null when the record is missing or empty, otherwise its '|' fields in the order
	 * saveLastLogin wrote them.
	 */
	public static String[] loadLastLogin() {
		String s = "", s1;
		try {
			s = RecordStoreUtil.readStringRecord("LW_OL_Lastlogin", 1);
			if (s == null || "".equals(s)) {
				return null;
			}
			s1 = s;
			String as[] = splitString(s1, "|");
			return as;
		} catch (Exception exception) {
			System.out.println(exception.getMessage());
		}
		return null;
	}

	/**
	 * Stored as decimal text; loadNetSetting parses it back.
	 */
	public static void saveNetSetting(int settings) {
		String s;
		try {
			s = new StringBuffer().append("").append(settings).toString();
			RecordStoreUtil.writeStringRecord("PET_OL_NetSet", 1, s);
		} catch (Exception exception) {
			System.out.println(exception.getMessage());
		}
	}

	/**
	 * Writes 18 settings as one '|'-joined line in a fixed order, booleans as "true" or "false".
	 * Whatever parses this record must split it in the same order; appending new fields at the end
	 * keeps the positions of the existing ones.
	 */
	public static void saveSystemSettings() {
		String s;
		try {
			s = new StringBuffer().append(MainGameScreen.chatLineLimit).append(
					"|").append(GameEngine.enabled).append(
					"|").append(BattleUnit.debugMode).append("|").append(MainGameScreen.topBarVisible).append(
					"|").append(MainGameScreen.chatVisibleLines).append("|").append(
					AutoHuntPanel.autoEnabled).append("|").append(MainGameScreen.leftPanelVisible).append(
					"|").append(MainGameScreen.themeIndex).append("|").append(
					MainGameScreen.lastSelectedIndex).append("|").append(MainGameScreen.rightPanelVisible).append(
					"|").append(MainGameScreen.minimapVisible).append("|").append(
					MainGameScreen.statusVisible).append("|").append(
					MainGameScreen.chatVisible).append("|").append(
					MainGameScreen.menuVisible).append("|").append(MainGameScreen.buffVisible).append(
					"|").append(MainGameScreen.teamVisible).append("|").append(MainGameScreen.autoMoveEnabled).append(
					"|").append(MainGameScreen.phaseCounter).toString();

			RecordStoreUtil.writeStringRecord("LW_OL_SystemSet_New", 1, s);
		} catch (Exception exception) {
			System.out.println(exception.getMessage());
		}
	}

	/**
	 * Rewrites the '&'-joined list in record 1 of store key without the entry at index mode; kept
	 * entries are each followed by '&' and the final separator is cut, so "a|1&b|2&c|3" with mode
	 * 1 becomes "a|1&c|3". During the walk the last-login record is blanked, at most once, when
	 * its account name equals that of a visited entry.
	 */
	public static void removeAccountAt(String key, int which, int mode) {
		try {

			String s = RecordStoreUtil.readStringRecord(key, 1);
			String as1[] = loadLastLogin();
			boolean flag = false;
			if (as1 != null && as1.length > 0) {
				flag = true;
			}
			if (s != null) {
				String as2[] = splitString(s, "&");
				String out = "";
				for (int z = 0; z < as2.length; z++) {

					if (z != mode) {
						out = new StringBuffer().append(out).append(as2[z]).append(
								"&").toString();
					}
					String as3[] = splitString(as2[z], "|");
					if (flag && as1[0].equals(as3[0])) {
						RecordStoreUtil.writeStringRecord("LW_OL_Lastlogin", 1, "");
						flag = false;
					}
				}

				if (!"".equals(out)) {
					out = out.substring(0, out.length() - 1);
				}
				RecordStoreUtil.writeStringRecord(key, 1, out);
			}
		} catch (Exception exception) {
			System.out.println(exception.getMessage());
		}
	}

	// byte 数据是有符号的，加上256转为无符号值

	public static int unsignedByte(int v) {
		// Maps a signed byte value back to 0..255, for example -1 to 255 and -128 to 128.
		if (v < 0) {
			return v + 256;
		}
		return v;
	}

	/**
	 * Same for 16-bit values: -1 becomes 65535.
	 */
	public static int unsignedShort(int v) {
		if (v < 0) {
			return v + 256 * 256;
		}
		return v;

	}

	/**
	 * True when the text parses as a long; text over 19 characters is checked as two pieces, the
	 * first 18 characters and everything from index 19, so a long digit string passes without one
	 * parse overflowing. Empty or null text gives false.
	 */
	public static boolean isLongText(String text) {

		try {
			if (text.length() > 19) {
				Long.parseLong(text.substring(0, 18));
				Long.parseLong(text.substring(19, text.length()));
			} else {
				Long.parseLong(text);
			}
		} catch (Exception exception) {
			System.out.println(exception.getMessage());
			return false;
		}
		return true;

	}

	/**
	 * Fills a rounded bar clipped to the fraction cur / max of width, then restores a full-screen
	 * clip. A max of 0 counts as 1. Above 50,000,000 both values are divided by 1000 first so
	 * width * cur stays within int range: width 100, cur 60,000,000 and max 120,000,000 give 100 *
	 * 60000 / 120000 = 50 pixels.
	 */
	public static void drawRoundProgress(Graphics g, int x, int y, int width,
			int height, int color, int cur, int max) {
		g.setColor(color);
		if (max == 0) {
			max = 1;
		}
		if (max == 0) {
			max = 1;
		}
		if (cur > 50000000) {
			g.setClip(x, y, width * (cur / 1000) / (max / 1000), height);
		} else {
			g.setClip(x, y, width * cur / max, height);
		}
		g.fillRoundRect(x, y, width, height, 4, 10);
		g.setClip(0, 0, ActionPage.getScreenWidth(), ActionPage.getScreenHeight());
	}

	/**
	 * Draws a fixed 20-pixel track and fills curValue * 20 / maxValue of it through
	 * Item.toUnsigned, so 3 of 4 fills 15 pixels; the outline is drawn with width 21 around it. A
	 * maxValue of 0 counts as 1.
	 */
	public static void drawGauge(Graphics g, int x, int y, int width, int height, int curValue, int maxValue, int fillColor, int bound, boolean crossLine) {
		g.setColor(4079166);
		g.fillRect(x + 1, y + 1, 20, height - 1);
		if (maxValue == 0) {
			maxValue = 1;
		}

		g.setColor(fillColor);
		g.fillRect(x + 1, y + 1, (int) (Item.toUnsigned(curValue * 20)
				/ maxValue), height - 1);

		g.setColor(0);
		g.drawRect(x, y, 21, height);

	}

	/**
	 * Draws only the last two decimal digits, bottom-aligned on y: 347 gives tens 4 at x and units
	 * 7 five pixels right of it; when the tens digit is 0 the units digit alone sits at x.
	 */
	public static void drawDamageNumber(Graphics g, int x, int y, int damage) {
		int bitN = damage % 100 / 10;
		int bitS = damage % 10;

		if (bitN > 0) {
			damageDigits.setClip(bitN);

			damageDigits.draw(
					g, x, y - damageDigits.getHeight(), 0);

			damageDigits.setClip(bitS);

			damageDigits.draw(
					g, x + 5, y - damageDigits.getHeight(), 0);
		} else {
			damageDigits.setClip(bitS);

			damageDigits.draw(
					g, x, y - damageDigits.getHeight(), 0);
		}

	}

	/**
	 * Builds "*" plus one digit chosen from the last decimal digit of l and the category
	 * Item.isInCategory reports. Categories 100 and 110 map 9 to 5, 8 or 4 to 7, 7 to 4, 6 to 3,
	 * else 0; category 390 maps 9 to 5, 8 or 7 to 7, 6 or 5 to 4, 4 or 3 to 3, else 0; anything
	 * else gives 0. Example: a category-390 value ending in 6 gives "*4".
	 */
	public static String getRankSuffix(long l) {
		long rem = l % 10;
		String ss = "*";

		if (Item.isInCategory(100, l) || Item.isInCategory(110, l)) {

			if (rem == 9) {
				ss = new StringBuffer().append(ss).append("5").toString();
			} else if (rem == 8 || rem == 4) {
				ss = new StringBuffer().append(ss).append("7").toString();
			} else if (rem == 7) {
				ss = new StringBuffer().append(ss).append("4").toString();
			} else if (rem == 6) {
				ss = new StringBuffer().append(ss).append("3").toString();
			} else {
				ss = new StringBuffer().append(ss).append("0").toString();
			}

		} else if (Item.isInCategory(390, l)) {

			if (rem == 9) {
				ss = new StringBuffer().append(ss).append("5").toString();
			} else if (rem == 8 || rem == 7) {
				ss = new StringBuffer().append(ss).append("7").toString();
			} else if (rem == 6 || rem == 5) {
				ss = new StringBuffer().append(ss).append("4").toString();
			} else if (rem == 4 || rem == 3) {
				ss = new StringBuffer().append(ss).append("3").toString();
			} else {
				ss = new StringBuffer().append(ss).append("0").toString();
			}

		} else {
			ss = new StringBuffer().append(ss).append("0").toString();
		}
		return ss;
	}

	/**
	 * Strips the leading '*' from getRankSuffix and uses the digit as an index into
	 * Config.colorTable, so "*4" returns colorTable[4].
	 */
	public static int getFrameIndex(long l) {
		int i = Config.colorTable[Integer.parseInt(getRankSuffix(l).substring(1))];
		return i;
	}

	/**
	 * A null buffer is replaced by a new one, and the buffer is returned so calls can chain, as
	 * formatTime does.
	 */
	public static StringBuffer appendText(StringBuffer stringbuffer, String s) {
		if (stringbuffer == null) {
			stringbuffer = new StringBuffer();
		}
		stringbuffer.append(s);
		return stringbuffer;
	}

	public static StringBuffer appendNumber(StringBuffer stringbuffer, long l) {
		if (stringbuffer == null) {
			stringbuffer = new StringBuffer();
		}

		stringbuffer.append(l);
		return stringbuffer;
	}

	public static void fillColorRect(Graphics graphics, int x, int y, int width, int height, int alpha, int color) {
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
	}

	/**
	 * Creates the theme glyph on the first call; later calls only move its clip to
	 * MainGameScreen.themeIndex, so the same Glyph object is reused across theme changes.
	 */
	public static void refreshTheme() {
		if (themeGlyph == null) {
			themeGlyph = new Glyph(5671616, MainGameScreen.themeIndex);
		} else {
			themeGlyph.setClip(MainGameScreen.themeIndex);
		}
	}

	/**
	 * Fills the interior inset by one pixel, then draws the top and left edges in borderColor and
	 * the right and bottom edges in shadowColor, giving a raised bevel.
	 */
	public static void drawFrameBorder(Graphics graphics, int x, int y,
			int width, int height, int bgColor, int borderColor,
			int shadowColor) {

		fillColorRect(graphics, x + 1, y + 1, width - 2, height - 2, 0,
				bgColor);

		graphics.setColor(borderColor);
		graphics.drawLine(x, y, (x + width) - 2, y);
		graphics.drawLine(x, y + 1, x, (y + height) - 2);

		graphics.setColor(shadowColor);
		graphics.drawLine((x + width) - 1, y + 1, (x + width) - 1, (y + height)
				- 1);
		graphics.drawLine(x + 1, (y + height) - 1, (x + width) - 1,
				(y + height) - 1);
	}

	/**
	 * strings needs at least three entries, "" meaning skip that slot. Entry 0 is centred at the
	 * top, moved up by actionpage.scrollOffset; entries 1 and 2 sit on 45-by-25 edge bars in the
	 * bottom-left and bottom-right corners. The shift binds looser than minus, so width - w >> 1
	 * is (width - w) / 2.
	 */
	public static void drawTitleBar(Graphics graphics, Font font, String[] strings, int i, ActionPage actionpage) {
		graphics.setColor(16776960);
		short width = GameView.screenWidth;
		short height = GameView.screenHeight;
		if (!"".equals(strings[0])) {
			graphics.drawString(
					strings[0], width - font.stringWidth(strings[0]) >> 1,
					8 - actionpage.scrollOffset, 0);
		}
		if (!"".equals(strings[1])) {
			GameUtil.drawEdgeBar(graphics, 0, height - 25, 45, 25, false);
			graphics.drawString(
					strings[1], 45 - font.stringWidth(strings[1]) >> 1,
					height - 20, 0);
		}
		if (!"".equals(strings[2])) {
			GameUtil.drawEdgeBar(graphics, width - 45, height - 25, 45, 25,
					false);
			graphics.drawString(
					strings[2], width - 45 - 5
							+ (45 - font.stringWidth(strings[2]) >> 1),
					height - 20, 0);
		}
	}

	/**
	 * Draws a horizontal bar: a cap image at the left, the same cap with transform 2 at the right,
	 * and the fill image repeated between, the last piece cut to fit. Images 24 and 25 serve by
	 * default, 22 and 23 when flag is set; any missing image ends the call before drawing. With
	 * width 45 and 10-pixel caps, fill goes in at x+10 and x+20 and a 5-pixel piece reaches x+35.
	 */
	public static void drawEdgeBar(Graphics graphics, int x, int y, int width,
			int height, boolean flag) {
		Image image = Glyph.getOrLoadImage(24);
		if (image == null) {
			return;
		}
		Image img = Glyph.getOrLoadImage(25);
		if (img == null) {
			return;
		}
		if (flag) {
			image = Glyph.getOrLoadImage(22);
			if (image == null) {
				return;
			}
			img = Glyph.getOrLoadImage(23);
			if (img == null) {
				return;
			}
		}
		int w = image.getWidth();
		int h = image.getHeight();
		// Centres the cap vertically when the bar is more than two pixels taller than it.
		y = (height - 2) > h ? (y + ((height - h) >> 1)) : y;
		try {
			Sprite.drawRegion(graphics, image, 0, 0, w, h, 0, x, y, 0);
			Sprite.drawRegion(graphics, image, 0, 0, w, h, 2, x + width - w, y,
					0);
			int xx = x + w;
			int yy = x + width - w;
			for (; (xx + w) <= yy; xx += w) {
				drawImage(graphics, img, xx, y);
			}
			if ((xx + w) > yy) {
				Sprite
						.drawRegion(graphics, img, 0, 0, yy - xx, h, 0, xx, y,
								0);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Draws a progress bar centred on x: the frame image, then a left cap, repeated connector
	 * images, and a mirrored cap where the filled part stops. The unfilled length is (frameWidth -
	 * 6) * (100 - percent) / 100, so a 106-pixel frame at 75 percent leaves 25 pixels empty.
	 * position 1 swaps in frame image 27; sides 0 to 5 choose one of six cap and connector pairs.
	 */
	public static void drawProgressCell(Graphics g, int x, int y, int percent,
			int width, int position, int sides) {
		Image barImg = Glyph.getOrLoadImage(26);
		Image leftImg = Glyph.getOrLoadImage(28);
		Image rightImg = Glyph.getOrLoadImage(29);
		switch (position) {
		case 0:
			barImg = Glyph.getOrLoadImage(26);
			break;
		case 1:
			barImg = Glyph.getOrLoadImage(27);
			break;
		default:
			break;
		}
		// This vertical offset is computed from the cap loaded before the sides switch (image 28),
		// so every pair is placed as if it had that image's height.
		int offsetY = y + ((barImg.getHeight() - leftImg.getHeight()) >> 1);
		switch (sides) {
		case 0:
			leftImg = Glyph.getOrLoadImage(28);
			rightImg = Glyph.getOrLoadImage(29);
			break;
		case 1:
			leftImg = Glyph.getOrLoadImage(36);
			rightImg = Glyph.getOrLoadImage(37);
			break;
		case 2:
			leftImg = Glyph.getOrLoadImage(38);
			rightImg = Glyph.getOrLoadImage(39);
			break;
		case 3:
			leftImg = Glyph.getOrLoadImage(30);
			rightImg = Glyph.getOrLoadImage(31);
			break;
		case 4:
			leftImg = Glyph.getOrLoadImage(32);
			rightImg = Glyph.getOrLoadImage(33);
			break;
		case 5:
			leftImg = Glyph.getOrLoadImage(34);
			rightImg = Glyph.getOrLoadImage(35);
			break;
		default:
			break;
		}
		int startX = x - (barImg.getWidth() >> 1), xx = startX + 3;
		drawImage(g, barImg, startX, y);
		drawImage(g, leftImg, xx, offsetY);
		xx += leftImg.getWidth();
		int connectW = rightImg.getWidth();
		int end = ((barImg.getWidth() - 6) * (100 - percent)) / 100;
		int endx = (startX + barImg.getWidth() - leftImg.getWidth()) - 3;
		for (; (xx + connectW) <= (endx - end); xx += connectW) {
			drawImage(g, rightImg, xx, offsetY);
		}
		if ((xx + connectW) > (endx - end)) {
			Sprite.drawRegion(g, leftImg, 0, 0, leftImg.getWidth(), leftImg
					.getHeight(), 2, xx, offsetY, 0);
		}
	}

	/**
	 * Copies up to i items from netsender.receivedItems starting at index j, stopping at the end
	 * of the list; remaining slots stay null. Example: i 5, j 3 and six received items copy items
	 * 3, 4 and 5 into slots 0 to 2.
	 */
	public static Variant[] readVariantRange(int i, int j, Messenger netsender) {
		Variant avariant[] = new Variant[i];
		for (int i1 = 0; i1 < i
				&& i1 + j <= netsender.receivedItems.size() - 1; i1++) {
			avariant[i1] = (Variant) netsender.receivedItems.elementAt(i1 + j);
		}
		return avariant;
	}

	/**
	 * Copies i items from pendingItems starting at j without a bounds check, so j + i must not
	 * exceed the list size or elementAt throws.
	 */
	public static Variant[] readVariantListB(int i, int j, Messenger netsender) {
		Variant avariant[] = new Variant[i];
		for (int i1 = 0; i1 < i; i1++) {
			avariant[i1] = (Variant) netsender.pendingItems.elementAt(i1 + j);
		}
		return avariant;
	}

	/**
	 * Same copy from any vector; j + i must stay within its size.
	 */
	public static Variant[] toVariantArray(int i, int j, Vector vector) {
		Variant avariant[] = new Variant[i];
		for (int k = 0; k < i; k++) {
			avariant[k] = (Variant) vector.elementAt(k + j);
		}
		return avariant;
	}

	/**
	 * Appends i arrays of j items each to vector1, block n starting at k + n * j: i 2, j 3 and k 1
	 * give items 1 to 3 and 4 to 6.
	 */
	public static void copyVariantBlocks(int i, int j, int k, Vector vector, Vector vector1) {

		for (int i1 = 0; i1 < i; i1++) {
			vector1.addElement(toVariantArray(j, k + i1 * j, vector));
		}
	}

	/**
	 * Strings longer than three characters become "..." plus their last two characters, so
	 * "abcdef" gives "...ef"; shorter strings come back unchanged and null gives "".
	 */
	public static String shortenTail(String s, int i, int j) {
		if (s != null) {
			return s.length() > 3 ? (new StringBuffer()).append("...")
					.append(
							s.substring(s.length() > 3 ? s.length() - 2 : 0, s
									.length())).toString() : s;
		} else {
			return "";
		}
	}

	/**
	 * Formats a count of seconds as HH:MM:SS with each field padded to two digits; 3725 gives
	 * "01:02:05", and hours past 99 print in full.
	 */
	public static String formatTime(int i) {
		new StringBuffer();
		int j = i / 3600;
		int k = i % 3600 / 60;
		int l = i % 3600 % 60;
		StringBuffer stringbuffer;
		if (j > 9) {
			stringbuffer = appendText(null, (new StringBuffer())
					.append(j).append(":").toString());
		} else {
			stringbuffer = appendText(null, (new StringBuffer())
					.append("0").append(j).append(":").toString());
		}
		StringBuffer stringbuffer1;
		if (k > 9) {
			stringbuffer1 = appendText(stringbuffer, (new StringBuffer())
					.append(k).append(":").toString());
		} else {
			stringbuffer1 = appendText(stringbuffer, (new StringBuffer())
					.append("0").append(k).append(":").toString());
		}
		StringBuffer stringbuffer2;
		if (l > 9) {
			stringbuffer2 = appendNumber(stringbuffer1, l);
		} else {
			stringbuffer2 = appendText(stringbuffer1, (new StringBuffer()).append("0").append(l)
					.toString());
		}
		return stringbuffer2.toString();
	}

	/**
	 * Joins every string in the vector, splits the result into paragraphs on '_', then breaks each
	 * paragraph into lines narrower than j pixels of Config.smallFont. When a prefix reaches j,
	 * the prefix one character shorter is emitted and scanning restarts on the remainder.
	 * Paragraphs are emitted only when j is at least the width of one wide reference character, so
	 * a narrower j returns an empty vector.
	 */
	public static Vector wrapText(Vector vector, int i, int j) {
		Vector vector1 = new Vector();
		Vector vector2 = new Vector();
		String s = "";
		for (int k = 0; k < vector.size(); k++) {
			s = new StringBuffer().append(s).append(
					(String) vector.elementAt(k)).toString();
		}

		String as[] = splitString(s, "_");
		for (int l = 0; l < as.length; l++) {
			vector1.addElement(as[l]);
		}

		for (int i1 = 0; i1 < vector1.size(); i1++) {
			String s1 = (String) vector1.elementAt(i1);
			if (j >= Config.smallFont.stringWidth("国")) {
				for (int j1 = 0; j1 < s1.length(); j1++) {
					if (Config.smallFont.stringWidth(s1
							.substring(0, j1)) >= j) {
						vector2.addElement(s1.substring(0, j1 - 1));
						s1 = s1.substring(j1 - 1, s1.length());
						j1 = 0;
					}
				}

				vector2.addElement(s1);
			}
		}

		return vector2;
	}

	/**
	 * Fills an off-screen image with 0xFFFFFF, which getRGB returns as -1, draws s in color 0 over
	 * it, then scans for the first and last pixel that is not -1. l / i counts the blank rows
	 * above the ink and (k - i1) / i roughly those below it, and their difference is returned.
	 * System.gc is requested once the temporary image and buffer are no longer needed.
	 */
	public static int measureTextGap(Font font, String s) {
		int i = font.stringWidth(s);
		int j = font.getHeight();
		Image image = Image.createImage(i, j);
		Graphics g = image.getGraphics();
		g.setColor(16777215);
		g.fillRect(0, 0, i, j);
		g.setColor(0);
		g.setFont(font);
		g.drawString(s, 0, 0, 0);

		int ai[] = new int[i * j];
		image.getRGB(ai, 0, i, 0, 0, i, j);
		int k = ai.length;
		int l = 0;
		int i1;
		for (i1 = k - 1; l < k && ai[l] == -1; l++);
		for (; i1 > 0 && i1 < k && ai[i1] == -1; i1--);
		System.gc();
		return (k - i1) / i - l / i;
	}

	/**
	 * Returns the '|' fields of entry j of the '&'-joined list in record 1 of store str; an index
	 * outside the list falls back to entry 0, and a missing or empty record gives null.
	 */
	public static String[] loadSelectedAccount(String str, int i, int j) {
		String as[] = null;
		String s = RecordStoreUtil.readStringRecord(str, 1);
		if (s == null || "".equals(s)) {
			return null;
		}
		as = splitString(s, "&");
		if (j >= as.length || j < 0) {
			j = 0;
		}
		String as1[] = splitString(as[j], "|");
		return as1;
	}

	/**
	 * Returns only the account names of the remembered logins, most recent first. The array has
	 * one slot per entry but filling stops after index 5, so with eight entries slots 6 and 7 stay
	 * null. Null when the record is absent.
	 */
	public static String[] loadAccounts() {
		String s1 = RecordStoreUtil.readStringRecord("PET_OL_Login_Acount", 1);
		try {
			if (s1 != null) {
				String as[] = splitString(s1, "&");
				String as1[] = new String[as.length];
				for (int i = 0; i < as1.length; i++) {
					String as2[] = splitString(as[i], "|");
					as1[i] = as2[0];

					if (i >= 5) {
						break;
					}
				}

				return as1;
			}
		} catch (Exception exception) {
			System.out.println(exception.getMessage());
		}
		return null;
	}

	/**
	 * Returns the stored network setting, 0 when none is stored; a value of 1 also sets
	 * NetMessageHandler.busy, and no value clears it here. Non-numeric content throws
	 * NumberFormatException to the caller.
	 */
	public static int loadNetSetting() {
		int set = 0;
		String s = RecordStoreUtil.readStringRecord("PET_OL_NetSet", 1);
		if (s != null) {
			set = Integer.parseInt(s);
		}
		if (set == 1) {
			NetMessageHandler.busy = true;
		}
		return set;
	}

	// 返回缓存中已有的图片；未缓存时加载并放入缓存
	public static synchronized Image loadGameImage(int type, boolean isSprite) {
		// The cache key is type * 10000, so type 0 returns null at once. On a miss, sprite images
		// load from Config.pathParts[7] + "m"; other images load only once MapManager has
		// collision data and chunks, falling back to Glyph.loadImageById, and only non-null
		// results are stored. Being synchronized stops two callers of this method loading the same
		// key at once; any exception gives null.
		int id = 0;
		Image img = null;
		if ((id = type * 10000) == 0) {
			return null;
		}
		try {
			if ((img = (Image) imageCache.get(id)) == null) {
				if (isSprite) {
					Image loaded = Glyph.loadImage(id / 10000, Config.pathParts[7]
							+ "m");
					imageCache.put(id, loaded);
				} else if (MapManager.collisionData != null
						&& MapManager.chunks != null) {
					Image loaded;
					if ((loaded = Glyph.loadImage(id / 10000,
							Config.pathParts[7] + "m")) == null) {
						loaded = Glyph.loadImageById(id / 10000);
					}
					if (loaded != null) {
						imageCache.put(id, loaded);
					}
				}
			}
			return img;
		} catch (Exception exception) {
			return null;
		}
	}

	/**
	 * Reads the same type * 10000 key without loading anything; ids of zero or below give null.
	 */
	public static Image getCachedImage(int id) {
		if (id <= 0) {
			return null;
		} else {
			return (Image) imageCache.get(id * 10000);
		}
	}

	/**
	 * Empties the world lists and the shared sprite, glyph and image caches, closes window 1 if
	 * open, and clears the selection and open panels. After Glyph.imageCache is cleared, the
	 * images of the player's sprite, hunting unit and status sprite are copied back into it from
	 * their own pools, so those survive the purge; that copy has to follow the clear or it would
	 * be wiped.
	 */
	public static void clearCaches() {

		GameWorld.unitList.removeAllElements();
		GameWorld.itemEntries.removeAllElements();
		GameWorld.animStore.clear();
		GameWorld.activeUnit = null;
		GameWorld.eventList.removeAllElements();
		Sprite.dataCache.clear();
		Sprite.spriteCache.clear();
		if (WindowManager.getInstance().findWnd(1) != null) {
			WindowManager.getInstance().closeWndById(1);
		}
		Glyph.frameCache.clear();
		ImageLoader.failedIds.removeAllElements();
		MapManager.reachableObjects.removeAllElements();

		Glyph.imageCache.clear();

		ChildList spriteCache = FloatingEffect.spriteCache;
		spriteCache.store.clear();

		if (GameWorld.player != null) {
			cacheImages(GameWorld.player.sprite.ids,
					GameWorld.player.sprite.imageCache);
		}

		if (GameWorld.player != null && GameWorld.player.huntingUnit != null) {
			cacheImages(((MapObject) GameWorld.player.huntingUnit).sprite
					.ids, ((MapObject) GameWorld.player.huntingUnit).sprite
					.imageCache);
		}

		if (GameWorld.player != null && GameWorld.player.statusSprite != null) {
			cacheImages(GameWorld.player.statusSprite.ids,
					GameWorld.player.statusSprite.imageCache);
		}
		imageCache.clear();
		MapObject.selectedTarget = null;
		MainGameScreen.getInstance().closeAllPanels();
		// A paused player is unpaused once the purge is done.
		if (GameWorld.player != null && GameWorld.player.paused) {
			GameWorld.player.paused = false;
		}
	}

	/**
	 * Copies each non-zero id's image from pool into Glyph.imageCache under the same id; a null id
	 * array counts as empty and ids missing from the pool are skipped.
	 */
	private static void cacheImages(int ids[], AnimSet pool) {
		int i = ids == null ? -1 : ids.length;
		for (int j = 0; j < i; j++) {
			int k;
			if ((k = ids[j]) == 0) {
				continue;
			}
			if (pool.get(k) != null) {
				Glyph.imageCache.put(k, pool.get(k));
			}
		}

	}

	/**
	 * Draws a panel from a corner image (7, or 6 with colortag) at the top-left and mirrored at
	 * the top-right, fills between and below with a solid color, then adds highlight and shadow
	 * lines; changeColor adds the drawFlashBorder corners. The corner is capped at half the width
	 * and at innerHeight. innerHeight is height - 2 normally and height with colortag, while
	 * lineAdjust is 0 or -2, so the side lines end at y + height - 2 in both styles.
	 */
	public static void drawPanel(Graphics graphics, int x, int y, int width,
			int height, boolean colortag, boolean changeColor) {
		int heightAdjust = -2;
		int lineAdjust = 0;
		Image image;
		image = Glyph.getOrLoadImage(7);
		if (image == null) {
			return;
		}
		if (colortag) {
			image = Glyph.getOrLoadImage(6);
			if (image == null) {
				return;
			}
			heightAdjust = 0;
			lineAdjust = -2;
		}
		int innerHeight = height + heightAdjust;
		try {
			int w = image.getWidth() > width >> 1 ? width >> 1 : image.getWidth();
			int h = image.getHeight() > innerHeight ? innerHeight : image.getHeight();
			int h2 = h < innerHeight ? innerHeight - h : 0;
			Sprite.drawRegion(graphics, image, 0, 0, w, h, 0, x, y, 0);
			Sprite.drawRegion(graphics, image, 0, 0, w, h, 2, (x + width) - w,
					y, 0);
			if (colortag) {
				graphics.setColor(5202515);
			} else {
				graphics.setColor(2964016);
			}
			graphics.fillRect(x + w, y, width - (w << 1), h);
			graphics.fillRect(x + w, y + 1, width - (w << 1), h - 2);
			if (h < innerHeight) {
				graphics.fillRect(x, y + h, width, h2);
			}
			int drawColor = 727306;
			int lineColor1 = 3688761;
			int lineColor2 = 990994;
			if (colortag) {
				drawColor = 2044701;
				lineColor1 = 6256480;
				lineColor2 = 2964787;
			}
			graphics.setColor(drawColor);
			graphics.drawLine(x + w, y, (x + width) - w - 1, y);
			graphics.drawLine(x, y + w, x, y + innerHeight + lineAdjust);
			graphics.setColor(lineColor1);
			graphics.drawLine(x + w, y + 1, (x + width) - w - 1, y + 1);
			graphics.setColor(lineColor2);
			graphics.drawLine((x + width) - 1, y + w, (x + width) - 1,
					y + innerHeight + lineAdjust);
			if (changeColor) {
				drawFlashBorder(graphics, x, y, width, innerHeight + lineAdjust);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Each time more than 800 ms have passed since the last pulse, that frame draws the four
	 * corner pieces two pixels further in and restarts the timer; every other frame draws them
	 * flush, so the corners twitch about every 0.8 seconds. Image 15 is drawn with transforms 5,
	 * 3, 0 and 2 for the four corners; a missing image skips the drawing.
	 */
	private static void drawFlashBorder(Graphics graphics, int x, int y, int width, int height) {
		if (System.currentTimeMillis() - lastBlinkTime > 800L) {
			blinkOffset = 2;
			lastBlinkTime = System.currentTimeMillis();
		} else {
			blinkOffset = 0;
		}
		Image image = Glyph.getOrLoadImage(15);
		if (image == null) {
			return;
		}
		int imgW = image.getWidth();
		int imgH = image.getHeight();
		// 左上
		Sprite.drawRegion(graphics, image, 0, 0, imgW, imgH, 5, x + blinkOffset, y + blinkOffset, 0);
		// 右上
		Sprite.drawRegion(graphics, image, 0, 0, imgW, imgH, 3, (x + width)
				- imgW - blinkOffset, y + blinkOffset, 0);
		// 左下
		Sprite.drawRegion(graphics, image, 0, 0, imgW, imgH, 0, x + blinkOffset,
				((y + height) - imgH) - blinkOffset, 0);
		// 右下
		Sprite.drawRegion(graphics, image, 0, 0, imgW, imgH, 2, (x + width)
				- imgW - blinkOffset, ((y + height) - imgH) - blinkOffset, 0);
	}

	/**
	 * Frame for a dialog chosen by style: style 3 draws no top row, styles 0 and 1 add bottom
	 * corners and edges, and only style 0 draws the cropped last bottom piece; styles up to 1
	 * except -1 get image 70 at the top-right. titles[0] is centred five pixels below the top,
	 * titles[1] and titles[2] sit on 45-by-26 bars in the bottom corners; a null titles array
	 * draws no text.
	 */
	public static void drawDialogFrame(Graphics graphics, int x, int y, int width, int height,
			String[] titles, Font font, byte style) {
		Image corner = Glyph.getOrLoadImage(1);
		if (corner == null) {
			return;
		}
		int cornerWidth = corner.getWidth();
		int xx = x + cornerWidth;
		int rightX = x + width - cornerWidth;
		int bottomY = y + height - Glyph.getOrLoadImage(4).getHeight();
		if (style != 3) {
			drawImage(graphics, corner, x, y);
			drawSpriteFrame(graphics, corner, rightX, y, 0, cornerWidth, 2);
		}
		if (style == 0 || style == 1) {
			Image bottomCorner = Glyph.getOrLoadImage(3);
			if (bottomCorner == null) {
				return;
			}
			drawImage(graphics, bottomCorner, x, bottomY);
			drawSpriteFrame(graphics, bottomCorner, rightX, bottomY, 0, cornerWidth, 2);
		}
		Image edge = Glyph.getOrLoadImage(2);
		if (edge == null) {
			return;
		}
		int edgeWidth = edge.getWidth();
		// Edges are tiled from the corner width up to width minus the corner, and the remainder is
		// drawn cut to rightX - xx.
		for (; xx + edgeWidth <= rightX; xx += edgeWidth) {
			if (style != 3) {
				drawImage(graphics, Glyph.getOrLoadImage(2), xx, y);
			}
			if (style == 0 || style == 1) {
				drawImage(graphics, Glyph.getOrLoadImage(4), xx, bottomY);
			}
		}
		if (xx + edgeWidth > rightX) {
			if (style != 3) {
				drawSpriteFrame(graphics, Glyph.getOrLoadImage(2), xx, y, 0, rightX - xx, 0);
			}
			if (style == 0) {
				drawSpriteFrame(graphics, Glyph.getOrLoadImage(4), xx, bottomY, 0, rightX - xx, 0);
			}
		}
		graphics.setColor(16777215);
		Image closeIcon;
		if (style <= 1 && style != -1 && (closeIcon = Glyph.getOrLoadImage(70)) != null) {
			graphics.drawImage(closeIcon, x + width - closeIcon.getWidth(), y, 0);
		}
		if (titles != null) {
			int length = titles.length;
			if (titles[0] != null && length > 0 && titles[0].length() > 0) {
				graphics.drawString(titles[0], x + (width - font.stringWidth(titles[0]) >> 1), y + 5, 0);
			}
			if (length > 1 && titles[1] != null && titles[1].length() > 0) {
				drawEdgeBar(graphics, x + 5, y + height - 26, 45, 26, false);
				graphics.drawString(titles[1], x + 5 + (45 - font.stringWidth(titles[1]) >> 1), y + height - 25, 0);
			}
			if (length > 2 && titles[2] != null && titles[2].length() > 0) {
				drawEdgeBar(graphics, x + width - 45, y + height - 26, 45, 26, false);
				graphics.drawString(titles[2], x + width - 45 - 5 + (45 - font.stringWidth(titles[2]) >> 1),
						y + height - 25, 0);
			}
		}
	}

	/**
	 * Style 0 fills with a fixed solid color; every other style tiles image 20. The clip is set to
	 * the panel and left that way, and the frame is drawn one pixel narrower so its right outline
	 * falls inside the clip.
	 */
	public static void drawBackgroundPanel(Graphics graphics, int x, int y, int width, int height, byte style) {
		boolean tiled = true;
		int bgColor = -1;
		if (style == 0) {
			tiled = false;
			bgColor = 1910568;
		}
		graphics.setClip(x, y, width, height);
		drawWindowFrame(graphics, x, y, width - 1, height, bgColor, tiled, null);
	}

	/**
	 * Returns the "_key:" value of file.txt from archive.o, or null when absent.
	 */
	public static String getText(String file, String key, String archive) {
		return lookupText(file, key, archive);
	}

	/**
	 * Reads p1024.p under Config.pathParts[8]: two longs, added as decimal strings, then four UTF
	 * strings, giving six entries in file order. A missing file gives an empty vector, and an
	 * IOException keeps whatever was read before it.
	 */
	public static Vector loadPackageInfo() {
		Vector vector = new Vector();
		try {
			InputStream resourceAsStream;
			if ((resourceAsStream = new Object().getClass()
					.getResourceAsStream(new StringBuffer().append(Config.pathParts[8]).append("p1024.p").toString())) == null) {
				return vector;
			}
			DataInputStream dis = new DataInputStream(resourceAsStream);
			vector.addElement(new StringBuffer().append("").append(dis.readLong()).toString());
			vector.addElement(new StringBuffer().append("").append(dis.readLong()).toString());
			vector.addElement(dis.readUTF());
			vector.addElement(dis.readUTF());
			vector.addElement(dis.readUTF());
			vector.addElement(dis.readUTF());
			dis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return vector;
	}

	/**
	 * Same lookup as getText, fixed to the data archive.
	 */
	public static String getDataText(String file, String key) {
		return lookupText(file, key, "data");
	}

	// 从资源包 archive.o 中读取 name.txt 的文本内容
	private static String readTextFile(String name, String archive) {
		// Opens archive + ".o" under Config.pathParts[0] and returns, as UTF-8 text, the first
		// entry whose name starts with name + ".txt". A missing archive or entry gives null; an
		// IOException gives "".
		String result = "";
		try {
			byte[] data = null;
			InputStream stream;
			if ((stream = openResource(new StringBuffer().append(Config.pathParts[0]).append(archive).append(".o").toString())) == null) {
				return null;
			}
			Decoder decoder;
			try {
				decoder = new Decoder(stream);
			} finally {
				// The stream is closed as soon as the Decoder has been built, even when
				// construction throws; entries are read from the decoder only after that.
				stream.close();
			}
			Vector entries = decoder.listEntries();
			for (int i = 0; i < entries.size(); i++) {
				String entry;
				if ((entry = (String) entries.elementAt(i))
						.startsWith(new StringBuffer().append(name).append(".txt").toString())) {
					data = decoder.readEntry(entry);
					break;
				}
			}
			if (data == null) {
				return null;
			}
			return new String(data, "utf-8");
		} catch (IOException e) {
		}
		return result;
	}

	// 在文本中查找 "_key:" 与其后第一个 ";" 之间的内容
	private static String lookupText(String file, String key, String archive) {
		// Finds the first "_key:" and returns the trimmed text up to the next ';'. Example: text
		// "_7:open/12@cc/3;" with key "7" gives "open/12@cc/3". Null when the file is missing or
		// empty or lacks the marker or a closing ';', so stored values cannot contain ';'.
		String text;
		if ((text = readTextFile(file, archive)) == null || text.length() <= 0) {
			return null;
		}
		String marker = new StringBuffer().append("_").append(key).append(":").toString();
		int start;
		String rest;
		int end;
		if ((start = text.indexOf(marker)) != -1
				&& (end = (rest = text.substring(start + marker.length(), text.length())).indexOf(";")) != -1) {
			return rest.substring(0, end).trim();
		}
		return null;
	}

	// 执行以 "@" 分隔的界面脚本命令
	private static void runScript(Screen window, String script) {
		// Runs '@'-separated commands of the form name/arguments, arguments mostly
		// comma-separated. current starts as window; an "open" with a single id replaces it with
		// the opened window, so later commands in the same script act on that one. A name that
		// matches no keyword is parsed as a variable index: "3/0,42" creates a type-0 variable of
		// 42 and stores it at index 3. Parse errors propagate to the caller.
		Screen current = window;
		String[] commands = splitString(script, "@");
		for (int i1 = 0; i1 < commands.length; i1++) {
			String[] ss1 = splitString(commands[i1], "/");
			String command = ss1[0];
			if (command.equals("open")) {
				String[] ss2;
				// "open" with more than one comma-separated value does nothing.
				if ((ss2 = splitString(ss1[1], ",")).length == 1) {
					current = WindowManager.getInstance().getOrOpenWnd(Integer.parseInt(ss2[0]));
				}
			} else if (command.equals("cc")) {
				// "cc/id" closes the window with that id.
				WindowManager.getInstance().closeWndById(Integer.parseInt(ss1[1]));
			} else if (command.equals("setMode")) {
				// setMode takes id,flag pairs and sets each named flag to true on that child;
				// missing children are skipped.
				String[] ss2 = splitString(ss1[1], ",");
				for (int i2 = 0; i2 < ss2.length; i2 += 2) {
					Widget control;
					if ((control = current.getChild2(Integer.parseInt(ss2[i2]))) != null) {
						control.setFlag(Integer.parseInt(ss2[i2 + 1]), true);
					}
				}
			} else if (command.equals("setFocusControl")) {
				Widget control;
				if ((control = current.getChild2(Integer.parseInt(ss1[1]))) != null) {
					current.setActiveChild(control);
				}
			} else if (command.equals("disactive")) {
				// Short control ids are made absolute by adding the window's thousands block:
				// typeId 52003 and id 4 give 52004. activeCtrl passes ids above 1000 through
				// unchanged.
				String[] ss2 = splitString(ss1[1], ",");
				for (int i2 = 0; i2 < ss2.length; i2++) {
					current.deselect(Integer.parseInt(ss2[i2]) + current.typeId / 1000 * 1000);
				}
			} else if (command.equals("activeCtrl")) {
				String[] ss2 = splitString(ss1[1], ",");
				for (int i2 = 0; i2 < ss2.length; i2++) {
					int parseInt = Integer.parseInt(ss2[i2]);
					current.select(parseInt > 1000 ? parseInt : parseInt + current.typeId / 1000 * 1000);
				}
			} else if (command.equals("bkcolor")) {
				// bkcolor takes id,color pairs; each child must exist and be a GridMenu.
				String[] ss2 = splitString(ss1[1], ",");
				for (int i2 = 0; i2 < ss2.length; i2 += 2) {
					GridMenu grid = (GridMenu) current.getChild2(Integer.parseInt(ss2[i2]));
					int parseInt = Integer.parseInt(ss2[i2 + 1]);
					grid.cursorColor = parseInt;
				}
			} else if (command.equals("txtcol")) {
				// txtcol takes id,color pairs; each child must exist.
				String[] ss2 = splitString(ss1[1], ",");
				for (int i2 = 0; i2 < ss2.length; i2 += 2) {
					current.getChild2(Integer.parseInt(ss2[i2])).color = Integer.parseInt(ss2[i2 + 1]);
				}
			} else if (command.equals("setwh")) {
				// setwh takes id,width,height and setPospx id,x,y; both skip missing children.
				String[] ss2 = splitString(ss1[1], ",");
				Widget control;
				if ((control = current.getChild2(Integer.parseInt(ss2[0]))) != null) {
					control.setSize(Integer.parseInt(ss2[1]), Integer.parseInt(ss2[2]));
				}
			} else if (command.equals("setPospx")) {
				String[] ss2 = splitString(ss1[1], ",");
				Widget control;
				if ((control = current.getChild2(Integer.parseInt(ss2[0]))) != null) {
					control.setPosition(Integer.parseInt(ss2[1]), Integer.parseInt(ss2[2]));
				}
			} else if (command.equals("title")) {
				// title takes id,text and sets the title of a PageView child.
				String[] ss2 = splitString(ss1[1], ",");
				((PageView) current.getChild2(Integer.parseInt(ss2[0]))).title = ss2[1];
			} else if (command.equals("titleCtrl")) {
				// titleCtrl replaces the window's command labels with the comma list.
				current.commands = splitString(ss1[1], ",");
			} else if (command.equals("fId")) {
				// fId takes id and four values assigned to pressed, disabled, normal and focus
				// state in that order, -1 keeping the current value.
				String[] ss2 = splitString(ss1[1], ",");
				Widget control = current.getChild2(Integer.parseInt(ss2[0]));
				int up = Integer.parseInt(ss2[1]);
				int down = Integer.parseInt(ss2[2]);
				int left = Integer.parseInt(ss2[3]);
				int right = Integer.parseInt(ss2[4]);
				control.pressedState = up != -1 ? up : control.pressedState;
				control.disabledState = down != -1 ? down : control.disabledState;
				control.normalState = left != -1 ? left : control.normalState;
				control.focusState = right != -1 ? right : control.focusState;
			} else if (command.equals("setdata")) {
				// setdata items are separated by '_', each "kind,id,data" with the id made
				// absolute as in activeCtrl. Kinds: button (plain text, or "img id [frame]",
				// "isprite name", "text word"), stringlist, textex (words appended one per call),
				// edit (a single space meaning empty), and grid.
				String[] ss2 = splitString(ss1[1], "_");
				for (int i2 = 0; i2 < ss2.length; i2++) {
					String[] ss3 = splitString(ss2[i2], ",");
					String kind = ss3[0];
					int parseInt = Integer.parseInt(ss3[1]);
					Widget control;
					if ((control = current.getChild2(parseInt > 1000 ? parseInt
							: parseInt + current.typeId / 1000 * 1000)) != null) {
						if (kind.equals("button")) {
							String[] ss4;
							if ((ss4 = splitString(ss3[2], " ")).length == 1) {
								((LabelItem) control).setText(ss3[2]);
							} else {
								String s5;
								if ((s5 = ss4[0]).equals("img")) {
									Glyph glyph = null;
									if (ss4.length == 2) {
										glyph = new Glyph(Integer.parseInt(ss4[1]));
									}
									if (ss4.length == 3) {
										glyph = new Glyph(Integer.parseInt(ss4[1]), Integer.parseInt(ss4[2]));
									}
									((LabelItem) control).setOverlay(glyph);
								} else if (s5.equals("isprite")) {
									((LabelItem) control).setAnimation(Sprite.loadSprite(ss4[1], Config.pathParts[3], 0));
								} else if (s5.equals("text")) {
									((LabelItem) control).setText(ss4[1]);
								}
							}
						} else if (kind.equals("stringlist")) {
							((ChargeItem) control).setItems(splitString(ss3[2], "_"));
						} else if (kind.equals("textex")) {
							PageView pageview = (PageView) control;
							pageview.clearAll();
							String[] words = splitString(ss3[2], " ");
							for (int i3 = 0; i3 < words.length; i3++) {
								pageview.appendText(words[i3], false);
							}
						} else if (kind.equals("edit")) {
							((TextCell) control).setText(ss3[2].equals(" ") ? "" : ss3[2]);
						} else if (kind.equals("grid")) {
							// Grid data holds cells separated by "||", each "index|spec": "Amount
							// n" resizes the grid; "button img id [frame [animFrame]]", "button
							// isprite name" and "button text str [color]" build a 20-by-20
							// LabelItem; "textex str" builds a PageView. -1 in an optional slot
							// means not given.
							String[] ss4 = splitString(ss3[2], "||");
							int length = ss4.length;
							for (int i4 = 0; i4 < length; i4++) {
								String[] ss5 = splitString(ss4[i4], "|");
								int cellIndex = Integer.parseInt(ss5[0]);
								String[] ss6 = splitString(ss5[1], " ");
								String s5 = ss6[0];
								if (s5.equals("Amount")) {
									((GridMenu) control).resize(Integer.parseInt(ss6[1]));
								} else if (s5.equals("button")) {
									LabelItem label = new LabelItem("", 20, 20, 0, 0);
									if (ss6[1].equals("img")) {
										Glyph glyph;
										if (ss6.length > 3 && !ss6[2].equals("-1")) {
											glyph = new Glyph(Integer.parseInt(ss6[2].trim()), Integer.parseInt(ss6[3]));
										} else {
											glyph = new Glyph(Integer.parseInt(ss6[2].trim()));
										}
										label.setOverlay(glyph);
										if (ss6.length > 4) {
											label.setAnimationFrame(Integer.parseInt(ss6[4]));
										}
									} else if (ss6[1].equals("isprite")) {
										label.setAnimation(Sprite.loadSprite(ss6[2], Config.pathParts[3], 0));
									} else if (ss6[1].equals("text")) {
										label.setText(ss6[2]);
										if (ss6.length > 3 && !ss6[3].equals("-1")) {
											label.color = Widget.getColor(Integer.parseInt(ss6[3]));
										}
									}
									((GridMenu) control).setItem(label, cellIndex);
								} else if (s5.equals("textex")) {
									PageView pageview = new PageView(0, 0, 100, 0, 0);
									pageview.appendText(ss6[2], false);
									((GridMenu) control).setItem(pageview, cellIndex);
								}
							}
						}
					}
				}
			} else {
				// Fallback "index/type,value": createVar for type 8 stores its own array and
				// returns null, so setItem is skipped for it.
				int varIndex = Integer.parseInt(command);
				String[] ss2 = splitString(ss1[1], ",");
				Object value;
				if ((value = createVar(current, Integer.parseInt(ss2[0]), ss2[1], null, varIndex, false)) != null) {
					current.setItem(varIndex, value);
				}
			}
		}
	}

	// 用 values 中以 "_@" 分隔的值依次替换模板中的 "?"
	private static String fillPlaceholders(String template, String values) {
		// Splits the template on '?' and interleaves the pieces with the "_@"-separated values,
		// then appends any pieces left over. Example: "open/?@cc/?" with "12_@3" gives
		// "open/12@cc/3". More values than pieces throws ArrayIndexOutOfBoundsException; null
		// values return the template unchanged.
		String result = template;
		if (values != null) {
			String out = "";
			String[] parts = splitString(result, "?");
			String[] args = splitString(values, "_@");
			for (int i = 0; i < args.length; i++) {
				out = new StringBuffer().append(out).append(parts[i]).append(args[i]).toString();
			}
			int remain;
			if ((remain = parts.length - args.length) > 0) {
				for (int i = 0; i < remain; i++) {
					out = new StringBuffer().append(out).append(parts[args.length + i]).toString();
				}
			}
			result = out;
		}
		return result;
	}

	/**
	 * Looks up script key in file.txt of the data archive, fills placeholders and runs it, then
	 * recomputes the content width, so window must be an ActionPage. A missing entry does nothing.
	 */
	public static void runWindowScript(Screen window, int key, String values, String file) {
		String script;
		if ((script = lookupText(file, String.valueOf(key), "data")) == null) {
			return;
		}
		runScript(window, fillPlaceholders(script, values));
		((ActionPage) window).updateContentWidth();
	}

	/**
	 * Same as runWindowScript but reads setvar.txt and skips the width update.
	 */
	public static void runSetVarScript(Screen window, int key, String values) {
		String script;
		if ((script = lookupText("setvar", String.valueOf(key), "data")) == null) {
			return;
		}
		runScript(window, fillPlaceholders(script, values));
	}

	/**
	 * Type codes: 0 int, 1 short, 2 byte (both truncating the parsed int), 3 string, 4 boolean
	 * true unless the text starts with "false", 5 a random int in 0 to value - 1, 6 an empty
	 * Vector, 7 a long from an int, 8 an array of value Variant slots stored straight into window
	 * at index, returning null. A non-null offset is added to numbers and appended to strings;
	 * runScript passes null. Unknown types give null.
	 */
	private static Object createVar(Screen window, int type, String value, String offset, int index, boolean flag) {
		Object var = null;
		switch (type) {
		case 0: {
			int i3;
			if (offset != null) {
				i3 = Integer.parseInt(value) + Integer.parseInt(offset);
			} else {
				i3 = Integer.parseInt(value);
			}
			var = new IntItem(i3);
			break;
		}
		case 1: {
			int i3;
			if (offset != null) {
				i3 = Integer.parseInt(value) + Integer.parseInt(offset);
			} else {
				i3 = Integer.parseInt(value);
			}
			var = new ShortValue((short) i3);
			break;
		}
		case 2: {
			int i3;
			if (offset != null) {
				i3 = Integer.parseInt(value) + Integer.parseInt(offset);
			} else {
				i3 = Integer.parseInt(value);
			}
			var = new ByteValue((byte) i3);
			break;
		}
		case 3: {
			String s3;
			if (offset != null) {
				s3 = new StringBuffer().append(value).append(offset).toString();
			} else {
				s3 = value;
			}
			var = new BalanceMessage(s3);
			break;
		}
		case 4:
			var = new BoolItem(!value.startsWith("false"));
			break;
		case 5: {
			int i3;
			if (offset != null) {
				i3 = Integer.parseInt(value) + Integer.parseInt(offset);
			} else {
				i3 = Integer.parseInt(value);
			}
			// Example: value "6" gives randomInt(6), so 0 to 5.
			var = new IntItem(randomInt(i3));
			break;
		}
		case 6:
			var = new Vector(3);
			break;
		case 7: {
			int i3;
			if (offset != null) {
				i3 = Integer.parseInt(value) + Integer.parseInt(offset);
			} else {
				i3 = Integer.parseInt(value);
			}
			var = new LongValue(i3);
			break;
		}
		case 8: {
			int i3;
			if (offset != null) {
				i3 = Integer.parseInt(value) + Integer.parseInt(offset);
			} else {
				i3 = Integer.parseInt(value);
			}
			window.setItem(index, new Variant[i3]);
			break;
		}
		default:
			break;
		}
		return var;
	}

	/**
	 * With a title, draws a strip of corner and edge images whose bottom meets y and centres the
	 * title in it. tiled fills the area with image 20 in whole tiles, then partial tiles along the
	 * right and bottom and one in the corner: width 100 with 30-pixel tiles gives three columns
	 * and a 10-pixel strip. Without tiling, bgColor -1 leaves the inside untouched. Four nested
	 * rectangles form the border.
	 */
	public static void drawWindowFrame(Graphics graphics, int x, int y, int width, int height, int bgColor,
			boolean tiled, String title) {
		if (title != null) {
			Image corner;
			if ((corner = Glyph.getOrLoadImage(1)) == null) {
				return;
			}
			int cornerWidth = corner.getWidth();
			int xx = x + cornerWidth;
			int titleY = y - corner.getHeight();
			int rightX = x + width - cornerWidth;
			drawImage(graphics, corner, x, titleY);
			drawSpriteFrame(graphics, corner, rightX, titleY, 0, cornerWidth, 2);
			Image edge;
			if ((edge = Glyph.getOrLoadImage(2)) == null) {
				return;
			}
			int edgeWidth = edge.getWidth();
			for (; xx + edgeWidth <= rightX; xx += edgeWidth) {
				drawImage(graphics, edge, xx, titleY);
			}
			if (xx + edgeWidth > rightX) {
				drawImage(graphics, edge, xx, titleY);
			}
			graphics.setColor(16777215);
			graphics.drawString(title, x + (width - Config.smallFont.stringWidth(title) >> 1), titleY + 2, 0);
		}
		if (tiled) {
			Image tile;
			if ((tile = Glyph.getOrLoadImage(20)) == null) {
				// If image 20 is missing, a Glyph is built from a generated 30-by-30 image at
				// alpha level 8 with id 20, and this call returns without the fill or border.
				new Glyph(createSolidImage(30, 30, 8, 1910568), 20);
				return;
			}
			int tileHeight = tile.getHeight();
			int tileWidth = tile.getWidth();
			int rows = height / tileHeight;
			int cols = width / tileWidth;
			int coveredWidth = cols * tileWidth;
			int coveredHeight = rows * tileHeight;
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					graphics.drawImage(tile, x + c * tileWidth, y + r * tileHeight, 0);
				}
			}
			if (coveredWidth < width) {
				for (int r = 0; r < rows; r++) {
					Sprite.drawRegion(graphics, tile, 0, 0, width - coveredWidth, tile.getHeight(), 0, x + coveredWidth,
							y + r * tileHeight, 0);
				}
			}
			if (coveredHeight < height) {
				for (int c = 0; c < cols; c++) {
					Sprite.drawRegion(graphics, tile, 0, 0, tile.getWidth(), height - coveredHeight, 0, x + c * tileWidth,
							y + coveredHeight, 0);
				}
			}
			if (coveredWidth < width && coveredHeight < height) {
				Sprite.drawRegion(graphics, tile, 0, 0, width - coveredWidth, height - coveredHeight, 0, x + coveredWidth,
						y + coveredHeight, 0);
			}
		} else if (bgColor != -1) {
			graphics.setColor(bgColor);
			graphics.fillRect(x, y, width, height);
		}
		graphics.setColor(3422514);
		graphics.drawRect(x, y, width, height);
		graphics.setColor(5527893);
		graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
		graphics.setColor(0);
		graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
		graphics.setColor(4413521);
		graphics.drawRect(x + 3, y + 3, width - 6, height - 6);
	}

	/**
	 * Corner image 12 (19 when highlighted) is a strip four corners wide; frame 0 serves the top
	 * corners and frame 1 the bottom ones, mirrored on the right. Edges are lines, and the inside
	 * is two overlapping fills shaped like a plus so the corner images stay visible. flash adds
	 * the drawFlashBorder pulse.
	 */
	public static void drawRoundPanel(Graphics graphics, int x, int y, int width, int height, boolean highlight,
			boolean flash) {
		Image image;
		if ((image = Glyph.getOrLoadImage(12)) == null) {
			return;
		}
		if (highlight && (image = Glyph.getOrLoadImage(19)) == null) {
			return;
		}
		try {
			int corner = image.getWidth() / 4;
			drawSpriteFrame(graphics, image, x, y, 0, corner, 0);
			drawSpriteFrame(graphics, image, x + width - corner, y, 0, corner, 2);
			drawSpriteFrame(graphics, image, x, y + height - corner, 1, corner, 0);
			drawSpriteFrame(graphics, image, x + width - corner, y + height - corner, 1, corner, 2);
			if (highlight) {
				graphics.setColor(8619784);
			} else {
				graphics.setColor(2044701);
			}
			graphics.drawLine(x + corner, y, x + width - corner - 1, y);
			graphics.drawLine(x + corner, y + height - 1, x + width - corner, y + height - 1);
			graphics.drawLine(x, y + corner, x, y + height - corner);
			graphics.drawLine(x + width - 1, y + corner, x + width - 1, y + height - corner);
			if (highlight) {
				graphics.setColor(11581231);
			} else {
				graphics.setColor(5202515);
			}
			graphics.fillRect(x + 1, y + corner, width - 2, height - (corner << 1));
			graphics.fillRect(x + corner, y + 1, width - (corner << 1), height - 2);
			if (flash) {
				drawFlashBorder(graphics, x, y, width, height);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Nothing is drawn when the content fits within height + 6. The thumb runs from offset pixels
	 * below y for height² / contentHeight plus 20 pixels: a 100-pixel track over 400 pixels of
	 * content gives 25 + 20. Drawing stays inside a 6-pixel-wide clip and the full-screen clip is
	 * restored.
	 */
	public static void drawScrollBar(Graphics graphics, int x, int y, int offset, int height, int contentHeight) {
		if (height + 6 >= contentHeight) {
			return;
		}
		int barHeight = height * height / contentHeight;
		graphics.setClip(x, y, 6, height);
		graphics.setColor(0);
		graphics.fillRect(x, y, 6, height);
		graphics.setColor(128, 128, 128);
		graphics.drawRect(x + 1, y, x + 3, y + height);
		graphics.setColor(206, 211, 189);
		graphics.drawLine(x + 2, y + offset, x + 2, y + offset + barHeight + 20);
		graphics.drawLine(x + 3, y + offset, x + 3, y + offset + barHeight + 20);
		graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
	}

	// 解析带颜色、说话人与物品图标的富文本，排版为文字片段列表
	public static Vector parseRichText(String text, int maxWidth, Font font) {
		// The text is split on '*'. A part that is one digit picks Config.colorTable[digit] for
		// what follows; a part without '#' is split on '|' into segments; a part with '#' holds
		// icon tokens. Example: "*3*Hello" sets colorTable[3], then lays out "Hello". x, y and
		// color carry across all parts, pieces gathers every ActionInfo in order, and unHititems
		// is reset per part so link data lands only on the pieces of the current segment.
		String[] parts = splitString(text, "*");
		int color = 16777215;
		int x = 0;
		int y = 0;
		Vector pieces = new Vector(1);
		for (int i5 = 0; i5 < parts.length; i5++) {
			unHititems.removeAllElements();
			String part = parts[i5];
			char first = part.charAt(0);
			if (part.length() == 1 && first >= '/' && first < ':' || part.equals("0")) {
				color = Config.colorTable[Integer.parseInt(part)];
			} else if (part.indexOf("#") == -1) {
				String[] segments = splitString(part, "|");
				for (int i6 = 0; i6 < segments.length; i6++) {
					String segment = segments[i6];
					segment.indexOf("(");
					segment.indexOf(")");
					int colonIndex = segment.indexOf("\uff1a");
					int plusIndex;
					// A segment "speaker+content" with the escaped separator after the '+' is a
					// chat line. When content begins with the speaker name, the name is laid out
					// as its own piece and the rest after it; a name that is neither empty nor the
					// reserved escaped one gets tag 0, align -99 and the name as hint on its last
					// piece.
					if ((plusIndex = segment.indexOf("+")) != -1 && colonIndex != -1 && colonIndex > plusIndex) {
						String speaker = segments[i6].substring(0, plusIndex);
						String content = segments[i6].substring(plusIndex + 1, segments[i6].length());
						String rest = "";
						if (content.startsWith(speaker)) {
							rest = content.substring(speaker.length(), content.length());
						}
						if (!rest.equals("")) {
							content = speaker;
						}
						int[] state = layoutText(pieces, x, y, maxWidth, color, font, content);
						x = state[0];
						y = state[1];
						color = state[2];
						ActionInfo last = (ActionInfo) pieces.elementAt(pieces.size() - 1);
						if (!speaker.equals("") && !speaker.equals("\u7cfb\u7edf")) {
							last.setTag(0);
							last.align = -99;
							last.setHint(speaker);
						}
						if (!rest.equals("")) {
							int[] state1 = layoutText(pieces, x, y, maxWidth, color, font, rest);
							x = state1[0];
							y = state1[1];
							color = state1[2];
						}
					} else if (segments.length == 1) {
						int skip = 0;
						String head = segments[i6].substring(0, 1);
						int headIndex = text.indexOf(new StringBuffer().append("*").append(segments[i6]).toString());
						char headChar;
						if ((headChar = head.charAt(0)) >= '/' && headChar < ':' && headIndex != -1 || headChar == 'a') {
							skip = 1;
							int colorIndex;
							if (headChar == 'a') {
								colorIndex = 10;
							} else {
								colorIndex = Integer.parseInt(String.valueOf(head.charAt(0)));
							}
							color = Config.colorTable[colorIndex];
						}
						String body = segments[i6].substring(skip, segments[i6].length());
						int atIndex = body.indexOf("@");
						int openIndex = body.indexOf("(");
						int closeIndex = body.indexOf(")");
						int bangIndex = body.indexOf("!");
						String shown = body;
						int startX = x;
						int startY = y;
						String[] linkArgs = null;
						if (atIndex != -1 && openIndex != -1 && closeIndex != -1) {
							linkArgs = splitString(body.substring(openIndex + 1, closeIndex), ",");
							shown = body.substring(closeIndex + 1, body.length());
						} else if (bangIndex != -1 && atIndex != -1) {
							String rightText = body.substring(bangIndex + 1, body.length());
							startX = maxWidth - font.stringWidth(rightText) - 6;
							shown = rightText;
						}
						int[] state = layoutText(pieces, startX, startY, maxWidth, color, font, shown);
						x = state[0];
						y = state[1];
						color = state[2];
						// Link args: four values set the state directly; three set tag arg0 /
						// 1000, align arg0 % 1000 and the start and end times; one sets only the
						// tag. Example: "(12003,5,9)" gives tag 12 and align 3. With exactly two
						// pieces they point at each other through next; with more, each later
						// piece points to the one before.
						if (atIndex != -1 && openIndex != -1 && closeIndex != -1) {
							int size = unHititems.size();
							ActionInfo prev = null;
							for (int i10 = 0; i10 < size; i10++) {
								ActionInfo piece = (ActionInfo) unHititems.elementAt(i10);
								if (linkArgs.length == 4) {
									piece.setState(Integer.parseInt(linkArgs[0]), Integer.parseInt(linkArgs[1]),
											Integer.parseInt(linkArgs[2]), Byte.parseByte(linkArgs[3]));
								}
								if (linkArgs.length == 3) {
									piece.setTag(Integer.parseInt(linkArgs[0]) / 1000);
									piece.setStartTime(Long.parseLong(linkArgs[1]));
									piece.setAlign((byte) (Integer.parseInt(linkArgs[0]) % 1000));
									piece.setEndTime(Long.parseLong(linkArgs[2]));
								}
								if (linkArgs.length == 1) {
									piece.setTag(Integer.parseInt(linkArgs[0]));
								}
								if (prev == null) {
									if (size == 2) {
										piece.next = (ActionInfo) unHititems.elementAt(i10 + 1);
									}
									prev = piece;
								} else {
									piece.next = prev;
									prev = piece;
								}
							}
						}
					} else {
						int[] state = layoutText(pieces, x, y, maxWidth, color, font, segments[i6]);
						x = state[0];
						y = state[1];
						color = state[2];
					}
				}
			} else {
				// Icon tokens: the part is split on '#', and a token with '(' at the start of a
				// line shifts x by 5. Each multi-character token not directly after a '*' in text
				// may hold "(code,param,...)" followed by text.
				String[] tokens = splitString(part, "#");
				int i6 = 0;
				if (x == 0 && tokens[0].indexOf("(") != -1) {
					x += 5;
				}
				ActionInfo icon = null;
				while (i6 < tokens.length) {
					if (tokens[i6].length() != 1
							&& text.indexOf(new StringBuffer().append("*").append(tokens[i6]).toString()) == -1) {
						int openIndex = tokens[i6].indexOf("(");
						int closeIndex = tokens[i6].indexOf(")");
						iconBlock: {
							if (openIndex != -1 && closeIndex != -1) {
								String[] args = splitString(tokens[i6].substring(openIndex + 1, closeIndex), ",");
								if (0 < args.length) {
									int code;
									long param;
									try {
										code = (int) Long.parseLong(args[0]);
										param = Long.parseLong(args[1]);
									} catch (Exception e) {
										System.out.println(e.getMessage());
										break iconBlock;
									}
									// Code ranges: 20000 to 29999 with param over 10000 show image
									// param at frame code - 20000, as in formatMoneyText's
									// "(20000,6010000)"; 10000 to 10049 pick frame code - 10000 of
									// a fixed image and 10050 to 10099 an entry of
									// GameWorld.spriteFrames, frame 0 when out of range; 30001 to
									// 39999 and 50001 to 59999 carry link data; codes up to 9999
									// use Item.loadIcon.
									if (code >= 20000 && code < 30000 && param > 10000L) {
										icon = new ActionInfo((int) param, code - 20000);
									} else if (code >= 10000 && code < 10100) {
										if (param < 10100L) {
											if (code < 10050) {
												icon = new ActionInfo(5541616, Integer.parseInt(args[0]) - 10000);
											} else {
												int faceIndex;
												if ((faceIndex = code - 50 - 10000) < GameWorld.spriteFrames.length) {
													icon = new ActionInfo(GameWorld.spriteFrames[faceIndex]);
												} else {
													icon = new ActionInfo(GameWorld.spriteFrames[0]);
												}
											}
										}
										if (2 < args.length) {
											icon.setHint(args[2]);
										}
									} else if (code > 9999 && code >= 0) {
										if (code > 30000 && code < 40000) {
											icon = new ActionInfo(5301616, Integer.parseInt(args[0]) - 30000);
											if (Integer.parseInt(args[1]) > 0) {
												icon.setTag(Integer.parseInt(args[1]) / 1000);
												if (args.length > 2) {
													icon.setStartTime((long) Integer.parseInt(args[2]));
												}
												if (args.length > 3) {
													icon.setEndTime((long) Integer.parseInt(args[3]));
												}
												icon.setAlign((byte) (Integer.parseInt(args[1]) % 1000));
											}
										} else if (code > 50000 && code < 60000) {
											Glyph glyph = Item.loadIcon(code, true);
											icon = new ActionInfo(glyph.getId(), glyph.getClip());
											if (Integer.parseInt(args[1]) > 0) {
												icon.setTag(Integer.parseInt(args[1]));
											}
											if (args.length > 2) {
												icon.setStartTime((long) Integer.parseInt(args[2]));
											}
										} else if (param > 1000000000L) {
											(icon = new ActionInfo(5301616, code - 100)).setTag(0);
											icon.setEndTime(param);
										} else {
											icon = new ActionInfo(code, (int) param);
										}
									} else {
										Glyph glyph = Item.loadIcon(code, true);
										icon = new ActionInfo(glyph.getId(), glyph.getClip());
										if (Integer.parseInt(args[1]) > 0) {
											if (args.length != 2) {
												icon.setTag(Integer.parseInt(args[1]) / 1000);
											} else {
												icon.setTag(Integer.parseInt(args[1]));
											}
											if (args.length > 2) {
												icon.setStartTime(Long.parseLong(args[2]));
											}
											if (args.length > 3) {
												icon.setEndTime(Long.parseLong(args[3]));
												// A tag-1032 icon whose endTime ends in 6 or more
												// and falls in category 100 or 209 gets sprite
												// "2020000" at frame digit - 6, so 8 shows frame 2.
												// A 1032 link with align 0 and startTime -1 is reset
												// to -1 values.
												if (icon.tag == 1032) {
													icon.sprite = new Sprite();
													int level;
													if ((level = (int) (icon.endTime % 10L)) >= 6
															&& (Item.isInCategory(100, icon.endTime) || Item.isInCategory(209, icon.endTime))) {
														icon.sprite = Sprite.loadSprite("2020000", Config.pathParts[3], 0);
														icon.sprite.setFrame(level - 6);
													}
													if (icon.tag == 1032
															&& (byte) (Integer.parseInt(args[1]) % 1000) == 0
															&& icon.startTime == -1L) {
														icon.setEndTime(-1L);
														icon.setTag(-1);
														icon.setStartTime(-1L);
													}
												}
											}
											icon.setAlign((byte) (Integer.parseInt(args[1]) % 1000));
										}
									}
									// Icons wrap like text: one that would cross maxWidth starts a
									// new line at x 1, and each icon advances x by its width plus
									// 4.
									if (x + icon.getWidth() > maxWidth) {
										x = 1;
										y += font.getHeight();
									}
									icon.setX(x);
									icon.setY(y);
									x += icon.getWidth() + 4;
									pieces.addElement(icon);
								}
							}
						}
						String tail;
						// With no ')' closeIndex is -1, so the whole token is laid out as text in
						// the current color.
						if ((tail = tokens[i6].substring(closeIndex + 1, tokens[i6].length())).length() > 0) {
							int[] state = layoutText(pieces, x, y, maxWidth, color, font, tail);
							x = state[0];
							y = state[1];
							color = state[2];
						}
					} else if (tokens[i6].length() == 1 && tokens[i6].indexOf("(") == -1) {
						if (tokens[i6].equals(" ")) {
							i6++;
							continue;
						}
						color = Config.colorTable[Integer.parseInt(tokens[i6])];
					} else {
						// Other tokens start with a color digit that becomes the current color for
						// this token and after; tokens starting with '(' are skipped.
						String head;
						try {
							head = String.valueOf(tokens[i6].charAt(0));
						} catch (Exception e) {
							System.out.println(e.getMessage());
							break;
						}
						if (head.indexOf("(") != -1) {
							i6++;
							continue;
						}
						int tokenColor = Config.colorTable[Integer.parseInt(head)];
						tokens[i6] = tokens[i6].substring(1, tokens[i6].length());
						int[] state = layoutText(pieces, x, y, maxWidth, tokenColor, font, tokens[i6]);
						x = state[0];
						y = state[1];
						color = state[2];
					}
					i6++;
				}
			}
		}
		if (pieces.size() == 0) {
			return null;
		}
		// Every piece gets the total height (last line y plus font height) and the bottom of the
		// last piece; pieces that carry a value get trigger keys 0, 1, 2 and so on in layout
		// order.
		int totalHeight = y + font.getHeight();
		byte linkIndex = 0;
		for (int i6 = 0; i6 < pieces.size(); i6++) {
			ActionInfo piece = (ActionInfo) pieces.elementAt(i6);
			piece.setContentHeight(totalHeight);
			piece.setGap(((ActionInfo) pieces.elementAt(pieces.size() - 1)).y
					+ ((ActionInfo) pieces.elementAt(pieces.size() - 1)).height);
			if (piece.hasValue()) {
				piece.setTriggerKey(linkIndex);
				linkIndex++;
			}
		}
		unHititems.removeAllElements();
		return pieces;
	}

	// 按宽度折行排版一段文字，返回 {x, y, color}
	private static int[] layoutText(Vector pieces, int x, int y, int maxWidth, int color, Font font, String text) {
		// Text that fits from x becomes one piece; if it holds the escaped marker character, the
		// first one is removed and x then jumps to ten pixels left of the screen centre instead of
		// advancing. Otherwise the pen first moves to a new line when not even one wide character
		// fits, then characters are added until x + lineWidth + wide - 6 exceeds maxWidth,
		// emitting the run up to and including that character and starting a new line at x 0. With
		// wide 12 and maxWidth 100, a line from x 0 breaks once its width passes 94.
		int[] state = new int[3];
		state[0] = x;
		state[1] = y;
		state[2] = color;
		String s2 = text;
		int wideWidth = getCharWidth('\u56fd');
		int stringWidth = font.stringWidth(s2);
		if (state[0] + stringWidth <= maxWidth) {
			String s3 = s2;
			int length = s2.length();
			String stripped = "";
			for (int i6 = 0; i6 < length; i6++) {
				if (s3.charAt(i6) == '\ufe4f') {
					stripped = new StringBuffer().append(s3.substring(0, i6)).append(s3.substring(i6 + 1, s3.length()))
							.toString();
					break;
				}
			}
			if (!stripped.equals("")) {
				s2 = stripped;
			}
			ActionInfo piece = new ActionInfo(s2, state[2], font);
			piece.x = state[0];
			piece.y = state[1];
			if (!stripped.equals("")) {
				state[0] = (GameView.screenWidth >> 1) - 10;
			} else {
				state[0] += stringWidth;
			}
			pieces.addElement(piece);
			unHititems.addElement(piece);
			return state;
		}
		int lineWidth = 0;
		int lineStart = 0;
		if (state[0] + wideWidth > maxWidth) {
			state[0] = 0;
			state[1] += font.getHeight();
		}
		for (int i7 = 0; i7 < s2.length(); i7++) {
			lineWidth += getCharWidth(s2.charAt(i7));
			if (state[0] + lineWidth + wideWidth - 6 > maxWidth) {
				ActionInfo piece = new ActionInfo(s2.substring(lineStart, i7 + 1), state[2], font);
				piece.x = state[0];
				piece.y = state[1];
				lineStart = i7 + 1;
				lineWidth = 0;
				state[0] = 0;
				state[1] += font.getHeight();
				pieces.addElement(piece);
				unHititems.addElement(piece);
			} else if (i7 == s2.length() - 1) {
				ActionInfo piece = new ActionInfo(s2.substring(lineStart, s2.length()), state[2], font);
				piece.x = state[0];
				piece.y = state[1];
				state[0] = state[0] + getStringWidth(piece.text);
				pieces.addElement(piece);
				unHititems.addElement(piece);
			}
		}
		return state;
	}

	/**
	 * True when Integer.parseInt accepts s; null and empty text give false.
	 */
	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * A mobile number for the phone binding (window 139): eleven digits, the first one 1.
	 */
	public static boolean isValidPhone(String s) {
		if (s == null || s.length() != 11 || s.charAt(0) != '1') {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) < '0' || s.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Draws the window title centred on the screen 20 pixels above the window's bottom edge, with
	 * a filled triangle six pixels from each side of the text, the left one pointing left and the
	 * right one right. An empty or null title draws nothing.
	 */
	public static void drawWindowTip(Graphics graphics, Screen window) {
		if (window.title != null && !window.title.equals("")) {
			int halfWidth = graphics.getFont().stringWidth(window.title) >> 1;
			int centerX = GameView.screenWidth >> 1;
			int bottom = window.posY + window.height - 2;
			graphics.setColor(16580532);
			graphics.drawString(window.title, centerX - halfWidth, bottom - 20, 0);
			graphics.setColor(16776960);
			graphics.fillTriangle(centerX - halfWidth - 12, bottom - 11, centerX - halfWidth - 6, bottom - 17,
					centerX - halfWidth - 6, bottom - 5);
			graphics.fillTriangle(centerX + halfWidth + 6, bottom - 17, centerX + halfWidth + 6, bottom - 5,
					centerX + halfWidth + 12, bottom - 11);
		}
	}

	public static Variant[] readVariants(Messenger netsender) {
		byte count;
		// The entry count comes from getByte(1) and the values from getInt(2) onward, one Variant
		// per int.
		Variant[] avariant = new Variant[count = netsender.getByte(1)];
		for (int i = 0; i < count; i++) {
			avariant[i] = new Variant(netsender.getInt(i + 2));
		}
		return avariant;
	}

	/**
	 * {0, 0} when nothing has focus. Labels and text cells give their top centre, grids the
	 * position of their first selected cell, ChargeItem its own focus point, and PageView its x
	 * with padding minus half its height as y.
	 */
	public static int[] getFocusPoint(ActionPage page) {
		Widget focus = page.getActiveChild();
		int[] point = new int[2];
		if (focus == null) {
			return point;
		}
		if (focus instanceof LabelItem || focus instanceof TextCell) {
			point[0] = focus.posX + (focus.width >> 1);
			point[1] = focus.posY;
		}
		if (focus instanceof GridMenu) {
			GridMenu grid = (GridMenu) focus;
			point[0] = grid.getItemX(grid.indices[0], true, false);
			point[1] = grid.getItemY(grid.indices[0], true);
		} else if (focus instanceof ChargeItem) {
			ChargeItem list = (ChargeItem) focus;
			point[0] = list.getFocusX();
			point[1] = list.getFocusY();
		} else if (focus instanceof PageView) {
			PageView pageview = (PageView) focus;
			point[0] = pageview.posX;
			point[1] = pageview.getPadding() - (pageview.height >> 1);
		}
		return point;
	}

	/**
	 * Data is '@'-separated and the first character of part 0 picks the kind: "" empty text, '~'
	 * text from index 2 with flags2 from the last part, '#' an item icon with its id as blink
	 * time, '*' an overlay from ChildList.lookupBy, '^' an animated icon from buildIcon (frame
	 * part 2, fashion part 3, level part 4), '$' a glyph, '%' a glyph at frame part 1, '`' a
	 * NumberDisplay showing part 1, and 'a' or a digit colored text.
	 */
	public static void setupLabel(LabelItem label, String data) {
		String[] parts = splitString(data, "@");
		String head = parts[0].length() > 0 ? parts[0].substring(0, 1) : parts[0];
		if (parts.length > 1 && !head.equals("#") && !head.equals("^") && !head.equals("$") && !head.equals("%")
				&& !head.equals("`") && !head.equals("*")) {
			// For kinds other than '#', '^', '$', '%', '`' and '*', parts[1] is a count and buffer
			// gets that many numbers plus the count itself first: "3Hello@2@7@9" gives buffer {2,
			// 7, 9}, colorTable[3] and text "Hello".
			label.buffer = new int[Integer.parseInt(parts[1]) + 1];
			for (int i = 0; i < label.buffer.length; i++) {
				label.buffer[i] = Integer.parseInt(parts[i + 1]);
			}
		}
		if (head.equals("")) {
			label.setText("");
			return;
		}
		if (head.equals("~")) {
			label.setText(parts[0].substring(2, parts[0].length()));
			label.flags2 = Byte.parseByte(parts[parts.length - 1]);
			return;
		}
		if (head.equals("#")) {
			int itemId = (int) Long.parseLong(parts[0].substring(1, parts[0].length()));
			label.setOverlay(Item.loadIcon(itemId, false));
			label.setBlinkTime((long) itemId);
			return;
		}
		if (head.equals("*")) {
			label.setOverlay(ChildList.lookupBy(Integer.parseInt(parts[0].substring(1, parts[0].length()))));
			return;
		}
		if (head.equals("^")) {
			int level = 0;
			if (parts.length >= 5) {
				level = Integer.parseInt(parts[4]);
			}
			int resId = Integer.parseInt(parts[0].substring(1, parts[0].length()));
			int resCode = Integer.parseInt(parts[1]);
			int fashionId = Integer.parseInt(parts[3]);
			Integer.parseInt(parts[2]);
			label.setAnimation(buildIcon(resId, resCode, fashionId, level));
			label.setAnimationFrame(Integer.parseInt(parts[2]));
			return;
		}
		if (head.equals("$")) {
			label.setOverlay(new Glyph(Integer.parseInt(parts[0].substring(1, parts[0].length()))));
			return;
		}
		if (head.equals("%")) {
			label.setOverlay(new Glyph(Integer.parseInt(parts[0].substring(1, parts[0].length())), Integer.parseInt(parts[1])));
			return;
		}
		if (head.equals("`")) {
			label.theme = new NumberDisplay(40, 8, Integer.parseInt(parts[0].substring(1, parts[0].length())), 2048, 0);
			label.theme.setPosition(label.posX, label.posY);
			label.theme.setNumber(Integer.parseInt(parts[1]));
			return;
		}
		if (head.equals("a")) {
			label.color = Config.colorTable[10];
		} else {
			label.color = Config.colorTable[Integer.parseInt(head)];
		}
		label.setText(parts[0].substring(1, parts[0].length()));
	}

	/**
	 * Fills grid gr from "_@"-separated cell strings. For map ids 70013 and 104003, and 54007 or
	 * 82006 when page item 0 holds 1 or 0, the new data is appended to the string in page item 2,
	 * 6 or 5 and written back, so those grids accumulate. currentIndex -1 rebuilds the whole grid;
	 * otherwise a single incoming cell replaces cell currentIndex. Cells run row by row, row =
	 * index / column count.
	 */
	public static void fillGridItems(ActionPage page, GridMenu gr, int mapID, String data, int currentIndex) {
		int flag = -1;
		if (mapID == 70013) {
			flag = 2;
		} else if (mapID == 54007 && page.getItem(0).getValue() == 1) {
			flag = 6;
		} else if (mapID == 104003) {
			flag = 2;
		} else if (mapID == 82006 && page.getItem(0).getValue() == 0) {
			flag = 5;

		}
		if (flag >= 0) {

			data = new StringBuffer().append(page.getItem(flag).toString()).append("_@").append(data).toString();
			((BalanceMessage) page.getItem(flag)).setStringValue(data);

		}
		String gridItems[] = splitString(data, "_@");
		if (gridItems.length == 0) {
			return;
		}
		if (currentIndex == -1) {
			gr.clear();
			// Grid 223009 is resized only when GameEngine offset type 1 is positive and more than
			// 32 cells arrived.
			if (mapID == 223009) {
				if (GameEngine.getOffsetByType(1) > 0 && gridItems.length > 32) {
					gr.resize(gridItems.length);
				}
			} else {
				gr.resize(gridItems.length);
				gr.updateHeight();
			}

		}
		// For 49003 packet 1608 is sent with field 3 of the first cell.
		if (mapID == 49003) {
			String s[] = splitString(gridItems[0], "@");
			Messenger.getInstance();
			ShortValue shortvalue2 = new ShortValue(
					(short) 2);
			Messenger.sendPacket(1608, shortvalue2, new IntItem(
					49003), new IntItem(25), new IntItem(Integer.parseInt(s[3])));

		}

		for (int i = 0; i < gridItems.length; i++) {
			String atr[] = splitString(gridItems[i], "@");
			int column = i % gr.columnWidths.length;
			int row = i / gr.columnWidths.length;
			LabelItem letem = new LabelItem("", gr.getColumnWidth(column), gr
					.getRowHeight(row), 0, 0);

			if (currentIndex != -1 && gridItems.length == 1) {
				i = currentIndex;
			}
			gr.setItem(letem, i);

			// Cell kinds by first character: '&' empty, '~' a rich-text PageView that grows its
			// row to fit, '#' an item icon whose second field is a blink id when above 1000 in
			// category 100 and otherwise a grid value unless 0 or 1, '^' an animated icon, '*',
			// '$' and '%' glyphs, '-' a sprite at frame field 1, ' ' nothing, and 'a' or a digit
			// colored text. chuNum marks where optional fields start.
			String head = atr[0].substring(0, 1);

			int chuNum = 1; // 首个附加参数的下标
			if (head.equals("&")) // 空格子
			{

				gr.setItem((Widget) null, i);

			} else if (head.equals("~")) {
				gr.setItem((Widget) null, i);
				PageView pageview = new PageView(gr.getColumnWidth(column), gr.getRowHeight(row), 1000, 0, 0);
				gr.setItem(pageview, i);
				pageview.clearAll();
				pageview.setText(gridItems[i].substring(1,
						gridItems[i].length()));
				pageview.setSize(0, pageview.getTotalHeight());

				if (pageview.getTotalHeight() > gr
						.getRowHeight(row))
					gr.setRowHeight(
							row, pageview
									.getTotalHeight());
			} else {

				if (head.equals("#")) {
					chuNum = 2;
					letem.setOverlay(Item.loadIcon((int) Long.parseLong(atr[0].substring(1, atr[0].length())), true));

					int obj = Integer.parseInt(atr[1]);
					if (obj > 1000 && Item.isInCategory(100, (long) obj)) {
						letem.setBlinkTime((long) obj);
					} else if (Integer.parseInt(atr[1]) != 0 && Integer.parseInt(atr[1]) != 1) {
						gr.setValue(i, Integer.parseInt(atr[1]));
					}

				} else if (head.equals("^")) {
					chuNum = 4;
					int DancingResLevel = 0;
					if (atr.length >= 5) {
						DancingResLevel = Integer.parseInt(atr[4]);
					}
					letem.setFlag(16384, true);
					int DancingResID = Integer.parseInt(atr[0].substring(1,
							atr[0].length()));
					int DancingResCode = Integer.parseInt(atr[1]);
					Integer.parseInt(atr[2]);
					letem.setAnimation(buildIcon(DancingResID, DancingResCode,
							0, DancingResLevel));
					letem.setAnimationFrame(Integer.parseInt(atr[2]));
				} else if (head.equals("*")) {
					letem.setOverlay(ChildList.lookupBy(Integer.parseInt(atr[0].substring(1, atr[0].length()))));
				} else if (head.equals("$")) { // 只加载单张图片
					letem.setOverlay(new Glyph(Integer.parseInt(atr[0].substring(1, atr[0].length()))));
				} else if (head.equals("%")) { // 素材及帧
					chuNum = 2;
					letem.setOverlay(new Glyph(Integer.parseInt(atr[0].substring(1,
							atr[0].length())), Integer.parseInt(atr[1])));
				} else if (head.equals("-")) { // 精灵及帧
					chuNum = 2;
					Sprite s1 = Sprite.loadSprite(atr[0].substring(1, atr[0]
							.length()), Config.pathParts[3], 0);
					s1.setFrame(Integer.parseInt(atr[1]));
					letem.alignment = 2;
					letem.setAnimation(s1);
				} else if (!head.equals(" ")) {
					if (head.equals("a")) {
						letem.color = Config.colorTable[10];
					} else {
						letem.color = Config.colorTable[Integer
								.parseInt(head)];
					}
					letem.setText(atr[0].substring(1, atr[0].length()));

				}
				int j = 0;
				// Optional fields by first letter: 's' background color, 't' background glyph
				// "tID^frame", 'q' flags, 'l' shown when 1; plain numbers fill normal, focus,
				// pressed and disabled state in that order. Example: "#123@0@s255@5@6" gives
				// background color 255, normal state 5 and focus state 6.
				for (int h = chuNum; h < atr.length; h++) {
					if (atr[chuNum].substring(0, 1).equals("s")) {
						letem.bgColor = (int) Long.parseLong(atr[chuNum]
								.substring(1, atr[chuNum].length()));
					} else if (atr[chuNum].substring(0, 1).equals("t")) {
						String image[] = splitString(atr[chuNum], "^");
						letem.setBackground(new Glyph(Integer.parseInt(image[0].substring(1,
								image[0].length())), Integer.parseInt(image[1])));
					} else if (atr[chuNum].substring(0, 1).equals("q")) {
						letem.flags = ((byte) Integer.parseInt(atr[chuNum]
								.substring(1, atr[chuNum].length())));
					} else if (atr[chuNum].substring(0, 1).equals("l")) {
						int closeBtn = Integer
								.parseInt(atr[chuNum].substring(1, atr[chuNum]
										.length()));
						if (closeBtn == 1) {
							letem.visible = true;
						}
					} else {
						if ((j == 0)) {
							letem.normalState = (int) Long.parseLong(atr[chuNum]);
						} else if ((j == 1)) {
							letem.focusState = (int) Long.parseLong(atr[chuNum]);
						} else if ((j == 2)) {
							letem.pressedState = (int) Long.parseLong(atr[chuNum]);
						} else if ((j == 3)) {
							letem.disabledState = (int) Long.parseLong(atr[chuNum]);
						}
						j++;
					}
					chuNum++;
				}
			}
		}
		// A second pass stretches each type-2 child to its row height, which a '~' cell may have
		// raised, and centres its icon vertically.
		for (int i = 0; i < gridItems.length; i++) {
			Widget child = gr.items4[i];
			int row = i / gr.columnWidths.length;
			if (child != null && child.getTypeId() == 2 && child.height != gr.getRowHeight(row)) {
				child.setSize(0, gr.getRowHeight(row));
				if (((LabelItem) child).getIcon() != null) {
					((LabelItem) child).yOffset = (child.height >> 1)
							- (((LabelItem) child).getIcon().getHeight() >> 1);
				}
			}
		}
		gr.height = gr.computeTotalHeight();
	}

	/**
	 * Returns the string whole when it fits; otherwise cuts greedily, each piece being the
	 * shortest run whose width reaches CharLen, and the remainder becomes the last piece.
	 */
	public static String[] splitByWidth(String partners, Font sf, int CharLen) {
		if (sf.stringWidth(partners) <= CharLen) {
			return new String[] { partners };
		}
		int Datel = partners.length();
		char[] count = partners.toCharArray();
		Vector item = new Vector();
		int i = 0;
		for (int p = 1; ((i + p) < Datel);) {
			if (sf.charsWidth(count, i, p) < CharLen) {
				p++;
			} else {
				item.addElement(partners.substring(i, (i + p)));
				i += p;
				p = 1;
			}
		}
		if (i < Datel) {
			item.addElement(partners.substring(i));
		}
		String[] parta = new String[item.size()];
		item.copyInto(parta);
		return parta;
	}

	/**
	 * Splits money into units of 10000, 100 and 1, each non-zero part followed by an icon token
	 * that parseRichText turns into image 6000000, 6030000 or 6010000: 1234567 gives
	 * "123#(20000,6000000)45#(20000,6030000)67#(20000,6010000)". Zero gives "0" with the last
	 * icon.
	 */
	public static String formatMoneyText(int money) {
		StringBuffer moneyText = appendText(null, "");
		if (money / 10000 != 0) {
			moneyText = appendText(moneyText, (new StringBuffer()).append(
					money / 10000).append("#(").append(20000).append(",")
					.append(6000000).append(")").toString());
		}
		if (money % 10000 / 100 != 0) {
			moneyText = appendText(moneyText, (new StringBuffer()).append(
					money % 10000 / 100).append("#(").append(20000).append(
					",").append(6030000).append(")").toString());
		}
		if (money % 100 != 0) {
			moneyText = appendText(moneyText, (new StringBuffer())
					.append(
							money % 100)
					.append("#(").append(20000).append(",").append(6010000)
					.append(")").toString());
		}
		if ("".equals(moneyText.toString())) {
			return "0#(" + "20000" + "," + "6010000" + ")";
		}

		return moneyText.toString();
	}

	public static void setStringListItems(ChargeItem stringlist, String s) {
		String as[] = splitString(s, "_@");
		// The item count is set unless typeId is 52001 or a style bit in 0x2800 is set; typeId
		// 153002 always gets it, because the OR binds last.
		if (stringlist.typeId != 52001
				&& (stringlist.styleFlags & 0x2800) == 0
				|| stringlist.typeId == 153002) {
			stringlist.setCount(as.length);
		}
		stringlist.setItems(as);
	}

	/**
	 * s is "text^opt^opt...", each option "x@name@value" filling items and itemValues; both arrays
	 * are created on first use, sized to this call's option count. Window type 21010 also hands
	 * the whole string to MenuController.openChat.
	 */
	public static void setEditText(TextCell edit, String s, ActionPage actionpage) {
		String as[] = splitString(s, "^");
		for (int i = 1; i < as.length; i++) {
			String as1[] = splitString(as[i], "@");
			if (edit.items == null) {
				edit.items = new String[as.length - 1];
			}
			if (edit.itemValues == null) {
				edit.itemValues = new int[as.length - 1];
			}
			edit.items[i - 1] = as1[1];
			edit.itemValues[i - 1] = Integer.parseInt(as1[2]);
		}

		edit.setText(as[0]);
		if (edit.typeId == 21010) {
			MenuController.getInstance().openChat(s, actionpage, 1);
		}

	}

	/**
	 * True when the current window id is one of ids.
	 */
	public static boolean isInWhiteList() {
		for (int i = 0; i < ids.length; i++) {
			if (WindowManager.currentWndId == ids[i]) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Category comes from atkType / 100000. 1 and 2 use sprite 1001 with slot 101000000 or
	 * 10010000 plus 10000 * id, id being atkCode or else the last two digits of atkType: 100205
	 * with atkCode 0 gives 101050000; fashionId 1 returns the player's own sprite at frame 0 when
	 * a player exists. 3 loads sprite (atkType % 100000 / 100) * 10000, so 300512 loads 50000; 4
	 * and 7 go through Sprite.getSprite; 8 loads a tile set.
	 */
	public static Sprite buildIcon(int atkType, int atkCode, int fashionId, int level) {
		int index = atkType / 100000;
		int type = 0;
		Sprite icon = null;

		if (index == 1 || index == 2) {
			int id = atkCode == 0 ? atkType % 100 : atkCode;
			int atv;
			if (index == 1) {
				atv = 101000000 + id * 10000;
			} else {
				atv = 10010000 + id * 10000;
			}
			icon = Sprite.loadSprite(Integer.toString(1001),
					Config.pathParts[3], 1);
			if (fashionId == 1) {
				if (GameWorld.player != null) {
					icon = GameWorld.player.sprite;
					icon.ids = GameWorld.player.sprite.ids;
				}
				icon.setFrame(0);
				return icon;
			}
			Sprite.applyVariant(icon, index);
			icon.setSlot(atv, 1);
		} else if (index == 4 || index == 3 || index == 7) {
			type = index;
			int atvId = atkType % 100000 / 100;
			int id = atvId * 10000;
			if (type == 3) {
				icon = Sprite.loadSprite(Integer.toString(id),
						Config.pathParts[3], 1);
			} else if ((icon = Sprite.getSprite(atkType, level, 0)).data == null && icon.failed
					&& level != 0 && !ResourceStore.registerId(atkType)) {
				Sprite.setupDefaults(atkType, 0);
			}
		} else if (index == 8) {
			icon = NetMessageHandler.loadTileSet(atkType, true, 0, null);
		}
		if (icon != null) {

			icon.setFrame(0);
			if (type == 3) {
				icon.setFrame(NetMessageHandler.lookupCode(atkType, 1,
						1, icon.index, 0));
			} else if (type == 4) {
				// Type 4 takes its frame from index entry atkType * 1000 + 11 when present.
				int id = atkType * 1000 + 11;
				if (icon != null && icon.index != null
						&& icon.index.get(id) != null) {
					icon.setFrame(Integer.parseInt((String) icon.index
							.get(id)));
				}
			}
		}
		return icon;
	}

	/**
	 * Wraps s between the ColorStr entry at id and entry 4 of OftenUsedStr, both comma lists
	 * fetched through Widget.replace.
	 */
	public static String colorize(int id, String s) {
		String colortable[] = splitString(Widget.replace("ColorStr", "str3", "data1"), ",");
		String stable[] = splitString(Widget.replace("OftenUsedStr", "str3", "data1"), ",");
		StringBuffer stringbuffer = appendText(null, colortable[id]);
		appendText(stringbuffer, s);
		appendText(stringbuffer, stable[4]);
		return stringbuffer.toString();
	}

	// 反正切近似
	private static double atanApprox(double v) {
		// Rational approximation atan(v) ≈ v / (1 + 0.28 v²) for |v| ≤ 1; beyond that it uses ±π/2
		// - v / (v² + 0.28), from atan(v) = ±π/2 - atan(1/v). At v = 1 it gives 0.781 against the
		// exact 0.785.
		double result;
		if (Math.abs(v) <= 1) {
			result = v / (1 + 0.28D * (v * v));
		} else {
			double d2 = -v / (v * v + 0.28D);

			if (v < -1) {
				result = d2 - 1.5707963267948966D;
			} else {
				result = d2 + 1.5707963267948966D;
			}
		}
		return result;
	}

	/**
	 * Compares squared distance with range squared so no square root is taken; the test is strict,
	 * so a 30-by-40 offset at range 50 (2500 against 2500) is outside.
	 */
	public static boolean isWithinDistance(MapObject ua, MapObject rn, int range) {
		boolean flag;

		int x = Math.abs(ua.x - rn.x);
		int y = Math.abs(ua.y - rn.y);
		if (x * x + y * y < range * range) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	public static boolean isNear(int fromX, int fromY, int toX, int toY, int range) {
		boolean flag;

		int x = Math.abs(fromX - toX);
		int y = Math.abs(fromY - toY);
		if (x * x + y * y < 10000) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	private static float computeAngle(float par0, float par1, float par2,
			float par3, float par4) {

		if (par0 == par2 && par1 == par3) {
			float l2 = par2 - par0;
			float l3 = par3 - par1;
			float l4 = (float) Math.sqrt(l2 * l2 + l3 * l3);

			if (l2 <= l4 && l4 > 0.0F) {
				return 0.0F;
			}
			double l5 = l2 / l4;
			float l6 = (float) atanApprox(l5 / Math.sqrt(1.0D - l5 * l5));
			if (l3 > 0.0F) {
				return 1.5707964F - l6;
			}
			return l6 + 3.1415927F + 1.5707964F;
		}

		return 0.0F;
	}

	/**
	 * Null when there are no rules. Otherwise collects each item-list unit whose id equals element
	 * 1 of some rule, stopping once as many matches as rules are found; a unit matching two rules
	 * is added twice.
	 */
	private static Vector collectMarkedTargets() {
		Vector vector = null;
		if (GameWorld.targetRules.size() > 0) {
			vector = new Vector();
			byte byte0 = 0;
			for (int i = 0; i < GameWorld.itemList.size(); i++) {
				MapObject unit = (MapObject) GameWorld.itemList.elementAt(i);
				for (int j = 0; j < GameWorld.targetRules.size(); j++) {
					if (unit.getId() == ((Variant[]) GameWorld.targetRules.elementAt(j))[1].getValue()) {
						vector.addElement(unit);
						byte0++;
						if (byte0 == GameWorld.targetRules.size()) {
							return vector;
						}
					}
				}

			}

		}
		return vector;
	}

	/**
	 * Fills targets for a skill; only index 1010, 1011 or 1800 to 1899 goes on. Candidates come
	 * from rn_1.getSlot(), then a[8] sets the shape: 1 and 101 one target, 108 only the caster, 2
	 * and 4 circles around src or the caster, 5 a sector, 6 a rectangle, 7 a chain, sizes being
	 * a[15] and a[16] times 20 pixels. Finally src moves to the front, units with flag 0x20 drop
	 * out and the list is cut to the count limit.
	 */
	public static void selectTargets(Variant a[], AutoHuntPanel rn_1, MapObject rn_2, int index) {
		// src is rn_2 when given, else the caster; indexes 108, 103, 104 and 4 and a[7] of 1040
		// force the caster.
		MapObject src = rn_2 == null ? rn_1 : rn_2;
		if (index == 108 || index == 103 || index == 104 || index == 4 || a[7].getValue() == 1040) {
			src = rn_1;
		}
		if (index != 1010 && index != 1011
				&& (index < 1800 || index >= 1900)) {
			return;
		}
		int mode = a[8].getValue();

		int l1 = mode;
		AutoHuntPanel $this = rn_1;
		targets.removeAllElements();

		collect: {
			int i = $this.getSlot(); // 目标选择
			switch (i) {
			case 0:
				appendAll(GameWorld.unitList);
				if (!GameWorld.player.teamVisible && !GameWorld.player.autoMoveEnabled) {
					break;
				}
				appendAll(GameWorld.itemList);
				break;

			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
				appendAll(GameWorld.unitList);
				appendAll(GameWorld.itemList);
				// Slot 3 with mode hundreds digit 1 keeps only the marked units plus the player;
				// otherwise marked units and their hunting units are removed from the candidates.
				if (i == 3) {
					if (l1 / 100 == 1) {
						targets.removeAllElements();
						Vector vector = collectMarkedTargets();
						for (int l = 0; vector != null && l < vector.size(); l++) {
							targets.addElement(vector.elementAt(l));
						}

						targets.addElement(GameWorld.player);
						break collect;
					}
					Vector vector2;
					if ((vector2 = collectMarkedTargets()) != null) {
						int l2 = vector2.size();
						for (int i2 = 0; i2 < l2; i2++) {
							MapObject unit2 = (MapObject) vector2.elementAt(i2);
							if (targets.contains(unit2)) {
								targets.removeElement(unit2);
							}
							if (targets.contains(unit2.huntingUnit)) {
								targets.removeElement(unit2.huntingUnit);
							}
						}

					}
				}
				if (i == 4 && $this.getSpeed() > 0) {
					MapObject rn2 = $this;
					int i1 = targets.size();
					BattleUnit unit1 = null;
					if ((rn2 instanceof BattleUnit)
							&& rn2.type == 2) {
						unit1 = GameWorld
								.findGroupById(((BattleUnit) rn2)
										.readInt(1));
					}
					for (int k = 0; k < i1 && targets.size() != 0; k++) {
						if (rn2 instanceof BattleUnit) {
							GameEngine.getInstance();
							if (GameEngine.isBossUnit(rn2)) {
								targets.removeElement(rn2);
							}
						} else if (rn2.type == 2 && unit1 != null) {
							GameEngine.getInstance();
							if (GameEngine.isBossUnit(unit1)) {
								targets.removeElement(rn2);
							}
						}
					}

				}
				break;

			// Slot 6 adds all units plus only those items GameEngine.canTarget accepts.
			case 6:
				appendAll(GameWorld.unitList);
				for (int int0 = 0; int0 < GameWorld.itemList.size(); int0++) {
					MapObject unit1 = (MapObject) GameWorld.itemList
							.elementAt(int0);
					if (GameEngine.getInstance().canTarget(unit1)) {
						Vector vector1 = new Vector();
						vector1.addElement(unit1);
						appendAll(vector1);
					}
				}

				break;

			default:
				break;
			}
			// The caster's own hunting unit is removed from the candidates.
			if ($this.huntingUnit != null) {
				targets.removeElement($this.huntingUnit);
			}
		}

		// Modes 1 and 101 pick the selected target, else src, and return at once unless src is an
		// AutoHuntPanel, which continues with an empty list. Mode 108 keeps only the caster.
		if (mode != 1 && mode != 101) {
			if (mode == 108) {
				targets.removeAllElements();
				targets.addElement(rn_1);
			}
		} else {
			targets.removeAllElements();
			if (!(src instanceof AutoHuntPanel)) {
				if (MapObject.selectedTarget != null) {
					targets.addElement(MapObject.selectedTarget);
					return;
				}
				targets.addElement(src);
				return;
			}
		}
		int int1;
		// The count limit sits in the variable-length tail after a[18]: a[18] of 2 reads a[21]. A
		// limit of 0 leaves src alone.
		if ((int1 = a[18 + a[18].getValue() + 1].getValue()) == 0) {
			targets.removeAllElements();
			targets.addElement(src);
			return;
		}
		if (index == 1804 || index == 1800) {
			targets.removeElement(GameWorld.player);
		}
		// Shape filters remove failing units in place and step i1 back so the next unit is not
		// skipped.
		for (int i1 = 0; i1 < targets.size(); i1++) {
			MapObject unit3 = (MapObject) targets.elementAt(i1);
			switch (mode) {
			case 2:
				if (!isWithinDistance(src, unit3, a[15].getValue() * 20)) {
					targets.removeElement(unit3);
					i1--;
				}
				break;

			case 4:
				if (!isWithinDistance(rn_1, unit3, a[15].getValue() * 20)) {
					targets.removeElement(unit3);
					i1--;
				}
				break;

			// Sector: the aim must lie within range of the caster, a target on the opposite side
			// of the caster in x or y is rejected, and otherwise it hits when the angle difference
			// is within half the spread or, across the wrap, within 2π minus it. a[16] of 3 gives
			// a 60-degree spread, half being 0.524 rad.
			case 5: {
				// 扇形范围
				int range = a[15].getValue() * 20;
				int angle = a[16].getValue() * 20;
				MapObject target = unit3;
				MapObject aim = src;
				MapObject caster = rn_1;
				boolean hit;
				if (isWithinDistance(rn_1, aim, range)) {
					int k2 = caster.x - aim.x;
					int i5 = caster.y - aim.y;
					int k6 = caster.x - target.x;
					int i9 = caster.y - target.y;
					if (k2 < 0 && k6 > 0 || k2 > 0 && k6 < 0
							|| i5 < 0 && i9 > 0
							|| i5 > 0 && i9 < 0) {
						hit = false;
					} else {
						float f = 3.1415927F * angle / 180.0F / 2.0F;
						float f1 = Math.abs(computeAngle(caster.x, caster.y, aim.x, aim.y, 3.1415927F)
								- computeAngle(target.x, target.y, caster.x, caster.y, 3.1415927F));
						if (f1 <= f || f1 >= 6.2831855F - f) {
							hit = true;
						} else {
							hit = false;
						}
					}
				} else {
					hit = false;
				}
				if (!hit) {
					targets.removeElement(unit3);
					i1--;
				}
				break;
			}

			case 6: {
				// 矩形范围
				int range = a[15].getValue() * 20;
				int halfWidth = a[16].getValue() * 20;
				MapObject aim = src;
				MapObject target = unit3;
				MapObject caster = rn_1;
				int l6 = target.x - caster.x;
				int k9 = target.y - caster.y;
				int l2;
				int i12;
				if (!caster.hasStatus(4)) {
					l2 = caster.landingX - caster.x;
					i12 = caster.landingY - caster.y;
				} else {
					l2 = aim.x - caster.x;
					i12 = aim.y - caster.y;
				}
				boolean hit;
				if (l2 >= 0 && i12 == 0) {
					hit = l2 >= 20 && l2 <= range && Math.abs(i12) < halfWidth;
				} else if (l6 == 0 && k9 == 0) {
					hit = l2 >= 20 && l2 <= range && Math.abs(i12) < halfWidth;
				} else {
					// The target offset is rotated by the direction's angle, giving a forward
					// distance d4 and a sideways distance d5; it hits when d4 is 20 to range and
					// |d5| is below halfWidth. The direction runs to the landing point, or to the
					// aim when the caster has status 4.
					double d = l2 != 0 ? atanApprox((double) i12 / l2)
							: i12 > 0 ? 1.5707963267948966D : -1.5707963267948966D;
					if (l2 < 0) {
						d += 3.141592653589793D;
					}
					double d2 = caster.x + l6 * Math.cos(d) + k9 * Math.sin(d);
					double d3 = caster.y + k9 * Math.cos(d) - l6 * Math.sin(d);
					double d4 = d2 - caster.x;
					double d5 = d3 - caster.y;
					hit = (int) d4 >= 20 && (int) d4 <= range && Math.abs((int) d5) < halfWidth;
				}
				if (!hit) {
					targets.removeElement(unit3);
					i1--;
				}
				break;
			}

			// Chain: each kept target becomes the centre for the next check, so targets must each
			// be within range of the one before.
			case 7:
				if (!isWithinDistance(src, unit3, a[15].getValue() * 20)) {
					targets.removeElement(unit3);
					i1--;
					break;
				}
				src = unit3;
				break;

			default:
				break;
			}
		}
		if (index == 1804) {
			targets.removeElement(GameWorld.player);
		}
		// src is removed if present and inserted at index 0, so it heads the list even when the
		// filters had dropped it.
		if (targets.size() > 1) {
			targets.removeElement(src);
			targets.insertElementAt(src, 0);
		}
		int j = targets.size();

		for (int j1 = 0; j1 < j && targets.size() != 0
				&& j1 < targets.size(); j1++) {
			MapObject unit4 = (MapObject) targets.elementAt(j1);
			// Units with flag 0x20 set are removed here.
			if ((unit4.flags & 0x20) != 0) {
				targets.removeElement(unit4);
				j1--;
			}
		}

		// The tail is trimmed until at most int1 targets remain.
		if (targets.size() > 0 && int1 > 0) {
			while (targets.size() > int1) {
				targets
						.removeElementAt(targets.size() - 1);
			}
		}
	}

	/**
	 * Appends every element of vector to targets in order.
	 */
	private static void appendAll(Vector vector) {
		int j = vector.size();
		for (int i = 0; i < j; i++) {
			targets.addElement(vector.elementAt(i));
		}

	}

	/**
	 * aa[17] is a bit mask of optional values stored from aa[19] on, one slot per set bit in bit
	 * order, so bit n sits at 19 plus the count of lower set bits. i names the value wanted: bits
	 * 0 and 3 answer 1 (bit 3 wins when both are set), bit 1 answers -2, bit 2 3, bit 4 2, bits 5
	 * to 13 answer 4, 8 and so on up to 1024. Example: bits 0, 2 and 4 set and i 2 read aa[21]. An
	 * absent value gives 0.
	 */
	public static int getStatBonus(Variant aa[], short i) {
		int flags = aa[17].getValue();
		int value = 0;
		int slotCount = 0;
		if ((flags & 0x1) != 0) {
			if (i == 1) {
				value = aa[19].getValue();
			}
			slotCount++;
		}
		if ((flags & 0x2) != 0) {
			if (i == -2) {
				value = aa[slotCount + 19].getValue();
			}
			slotCount++;
		}
		if ((flags & 0x4) != 0) {
			if (i == 3) {
				value = aa[slotCount + 19].getValue();
			}
			slotCount++;
		}
		if ((flags & 0x8) != 0) {
			if (i == 1) {
				value = aa[slotCount + 19].getValue();
			}
			slotCount++;
		}
		if ((flags & 0x10) != 0) {
			if (i == 2) {
				value = aa[slotCount + 19].getValue();
			}
			slotCount++;
		}
		if ((flags & 0x20) != 0) {
			if (i == 4) {
				value = aa[slotCount + 19].getValue();
			}
			slotCount++;
		}
		if ((flags & 0x40) != 0) {
			if (i == 8) {
				value = aa[slotCount + 19].getValue();
			}
			slotCount++;
		}
		if ((flags & 0x80) != 0) {
			if (i == 16) {
				value = aa[slotCount + 19].getValue();
			}
			slotCount++;
		}
		if ((flags & 0x100) != 0) {
			if (i == 32) {
				value = aa[slotCount + 19].getValue();
			}
			slotCount++;
		}
		if ((flags & 0x200) != 0) {
			if (i == 64) {
				value = aa[slotCount + 19].getValue();
			}
			slotCount++;
		}
		if ((flags & 0x400) != 0) {
			if (i == 128) {
				value = aa[slotCount + 19].getValue();
			}
			slotCount++;
		}
		if ((flags & 0x800) != 0) {
			if (i == 256) {
				value = aa[slotCount + 19].getValue();
			}
			slotCount++;
		}
		if ((flags & 0x1000) != 0) {
			if (i == 512) {
				value = aa[slotCount + 19].getValue();
			}
			slotCount++;
		}
		if ((flags & 0x2000) != 0 && i == 1024) {
			value = aa[slotCount + 19].getValue();
		}
		return value;
	}

	/**
	 * Walks the same packed slots and applies each value: bit 3, or an empty mask with skill 21,
	 * turns the caster toward the target and casts that skill; bits 4 and 5 cast more; bits 6 and
	 * 10 add an action to the target; bits 7 to 9 and 11 build effects on it; bit 12 sets
	 * baseDamage and bit 13 totalDuration. Bits 0 to 2 only consume their slots, and bits 6 to 9
	 * act only on targets GameEngine.canTarget accepts. A null target means the player; the last
	 * value read is returned.
	 */
	private static int applyStatBonuses(Variant aa[], AutoHuntPanel af1,
			MapObject aa2) {
		int flags = aa[17].getValue();
		if (aa2 == null) {
			aa2 = GameWorld.player;
		}
		boolean flag1 = GameEngine.getInstance().canTarget(aa2);
		int value = 0;
		int slotCount = 0;

		if ((flags & 0x1) != 0) {
			value = aa[19].getValue();
			slotCount++;
		}

		if ((flags & 0x2) != 0) {
			value = aa[(19 + slotCount)]
					.getValue();
			slotCount++;
		}

		if ((flags & 0x4) != 0) {
			value = aa[(19 + slotCount)]
					.getValue();
			slotCount++;
		}

		if ((flags & 0x8) != 0) {
			value = aa[(19 + slotCount)]
					.getValue();
			if (value != 0) {
				ActionController.faceTowards(aa2, af1);
				af1.controller.castSkillRandom(value);
				af1.controller.removeAction(11);
				af1.controller.removeAction(23);
			}
			slotCount++;

		} else if (flags == 0) {
			ActionController.faceTowards(aa2, af1);
			af1.controller.castSkillRandom(21);
			af1.controller.removeAction(11);
			af1.controller.removeAction(23);
		}

		if ((flags & 0x10) != 0) {
			value = aa[(19 + slotCount)]
					.getValue();
			af1.controller.castSkillRandom(value);
			slotCount++;
		}
		if ((flags & 0x20) != 0) {
			value = aa[(19 + slotCount)]
					.getValue();
			af1.controller.castSkillRandom(value);
			slotCount++;
		}
		if ((flags & 0x40) != 0) {
			if ((value = aa[(19 + slotCount)]
					.getValue()) != 0 && aa2 != null && flag1) {
				aa2.controller.addAction(value);
			}
			slotCount++;
		}
		if ((flags & 0x80) != 0) {
			value = aa[(19 + slotCount)]
					.getValue();
			if (aa2 != null && flag1) {
				ActionController.buildEffect(aa2, value);
			}
			slotCount++;
		}
		if ((flags & 0x100) != 0) {
			value = aa[(19 + slotCount)]
					.getValue();
			if (aa2 != null && flag1) {
				ActionController.buildEffect(aa2, value);
			}
			slotCount++;
		}
		if ((flags & 0x200) != 0) {
			value = aa[(19 + slotCount)]
					.getValue();
			if (aa2 != null && flag1) {
				ActionController.buildEffect(aa2, value);
			}
			slotCount++;
		}
		if ((flags & 0x400) != 0) {
			if ((value = aa[(19 + slotCount)]
					.getValue()) != 0 && aa2 != null) {
				aa2.controller.addAction(value);
			}
			slotCount++;
		}
		if ((flags & 0x800) != 0) {
			value = aa[(19 + slotCount)]
					.getValue();
			if (aa2 != null) {
				ActionController.buildEffect(aa2, value);
			}
			slotCount++;
		}

		if ((flags & 0x1000) != 0) {
			value = aa[(19 + slotCount)]
					.getValue();
			af1.controller.baseDamage = value;
			slotCount++;
		}
		if ((flags & 0x2000) != 0) {
			value = aa[(19 + slotCount)]
					.getValue();
			af1.controller.totalDuration = value;
		}
		return value;
	}

	/**
	 * Applies the rule to each unit in list, or in targets when list is null; rule 1804 applies
	 * only to the first. With no units it applies once with the player as target.
	 */
	public static void updateSkillTargets(AutoHuntPanel self, Variant[] rule,
			boolean isEnemyTarget, Vector list) {
		int i = targets.size();
		if (list != null) {
			i = list.size();
		}
		byte active = self.readByte(49);
		if (active == 0 || active != 2) {
			for (int j = 0; j < i; j++) {
				MapObject unit = list != null ? (MapObject) list.elementAt(j)
						: (MapObject) targets.elementAt(j);
				if (unit.type != 4) {
					break;
				}
			}

		}
		for (int k = 0; k < i; k++) {
			MapObject object = list != null ? (MapObject) list.elementAt(k)
					: (MapObject) targets.elementAt(k);
			if (rule[7].getValue() == 1804 && k == 0 || rule[7].getValue() != 1804) {
				applyStatBonuses(rule, self, object);
			}
		}

		if (i == 0) {
			applyStatBonuses(rule, self, null);
		}
	}

	/**
	 * For each target computes a point i pixels past it on the line from mapobject. A target moves
	 * there when it is the player's target under rule 1801, or when it is idle, lower level than
	 * mapobject, free of flags 4096 and 536870912, has a status in mask 4080 and lies on another
	 * tile row and column. The move stores the destination and half the offset as step, faces
	 * mapobject and adds action 31; other idle, unflagged targets get their movement state zeroed.
	 */
	public static void moveTowardsTargets(MapObject mapobject, Variant avariant[], int i) {
		int j = targets.size();
		for (int k = 0; k < j; k++) {
			MapObject object = (MapObject) targets.elementAt(k);
			short s[] = computeTargetPoint(mapobject, object, i);
			int fl = mapobject.getLevel();
			int fl2 = object.getLevel();
			if ((avariant[7].getValue() == 1801)
					&& (GameWorld.player.target == null)
					&& ((object.flags & 4096) == 0)) {
				GameWorld.player.target = object;
			}
			if ((avariant[7].getValue() == 1801 && GameWorld.player.target == object)
					|| (object.controller.isCurrentAction(0)
							&& fl > fl2
							&& (object.flags & 4096) == 0
							&& (object.flags & 536870912) == 0
							&& object.hasStatus(4080)
							&& mapobject.x / 20 != s[0] / 20 && mapobject.y / 20 != s[1] / 20)) {
				setAnimState(object, s[0], s[1], s[2],
						(short) ((s[0] - object.x) / 2),
						(short) ((s[1] - object.y) / 2));
				object.controller.lastTarget = mapobject;
				object.facing = ActionController.directionOf(object,
						mapobject);
				object.controller.moveDir = ActionController.facingToCode(object.facing);
				object.controller.setTarget(mapobject);
				object.resetPath();
				object.controller.addAction(31);
				// Action 24 stays queued only while the target still has pending targets.
				if (object.pendingTargets == null
						|| (object.pendingTargets != null && object.pendingTargets
								.size() == 0)) {
					object.controller.removeAction(24);
				} else {
					object.controller.queueAction(24, 0);
				}
			} else if (((object.flags & 4096) == 0)
					&& ((object.flags & 536870912) == 0)
					&& object.controller.isCurrentAction(0)) {
				setAnimState(object, (short) 0, (short) 0, (short) 0,
						(short) 0, (short) 0);
				object.controller.removeAction(23);
			}
		}

	}

	/**
	 * Stores destination, direction code and per-step offset on the object's controller.
	 */
	public static void setAnimState(MapObject mapobject, short s, short s1,
			short word0, short s2, short s3) {
		mapobject.controller.targetX = s;
		mapobject.controller.targetY = s1;
		mapobject.controller.aimDir = word0;
		mapobject.controller.dx = s2;
		mapobject.controller.dy = s3;
	}

	/**
	 * Moves mapobject up to j pixels along direction i (0 adds to y, 1 to x, 2 subtracts from y, 3
	 * from x) in ten equal integer steps, stopping before the first step whose 20-pixel tile is
	 * blocked; integer division means j 55 advances at most 50. The result becomes the landing
	 * point, so mapobject must be an AutoHuntPanel; s[2] holds the direction.
	 */
	public static short[] computeStepPoint(int i, int j, MapObject mapobject) {
		short BETA = 10;
		short s[] = new short[3];
		s[0] = (short) mapobject.x;
		s[1] = (short) mapobject.y;
		switch (i) {

		case 0:
			s[1] = (short) (mapobject.y + j);
			break;

		case 1:
			s[0] = (short) (mapobject.x + j);
			break;

		case 2:
			s[1] = (short) (mapobject.y - j);
			break;

		case 3:
			s[0] = (short) (mapobject.x - j);
			break;

		default:
			break;
		}
		int i1 = s[0] - mapobject.x;
		int j1 = s[1] - mapobject.y;
		short s1 = (short) mapobject.x;
		short s2 = (short) mapobject.y;
		for (int k = 1; k <= BETA; k++) {
			s1 += i1 / BETA;
			s2 += j1 / BETA;
			if (MapManager.getInstance().isBlocked(s1 / 20,
					s2 / 20)) {
				s1 -= i1 / BETA;
				s2 -= j1 / BETA;
				break;
			}
		}

		s[0] = s1;
		s[1] = s2;
		((AutoHuntPanel) mapobject).landingX = s1;
		((AutoHuntPanel) mapobject).landingY = s2;
		s[2] = (short) i;
		return s;
	}

	/**
	 * Aims a point i pixels past mapobject1 on the line from mapobject. Within 20 pixels of a
	 * shared column or row the offset goes straight along y or x; otherwise d = dx / dy places it
	 * along the slope: mover (0, 0), target (60, 80) and i 50 give d 0.75, y 80 + 40 = 120 and x
	 * 60 + 30 = 90. It then walks ten steps from the target and stops at the last free tile.
	 */
	public static short[] computeTargetPoint(MapObject mapobject,
			MapObject mapobject1, int i) {

		int i1 = Math.abs(mapobject.x - mapobject1.x);
		int j = Math.abs(mapobject.y - mapobject1.y);

		short s1[] = new short[3];
		int destX;
		int destY;
		if (i1 < j && i1 < 20) {
			if (mapobject.y < mapobject1.y) {
				destY = mapobject1.y + i;
			} else {
				destY = mapobject1.y - i;
			}
			destX = mapobject1.x;
		} else if (i1 > j && j < 20) {
			if (mapobject.x < mapobject1.x) {
				destX = mapobject1.x + i;
			} else {
				destX = mapobject1.x - i;
			}
			destY = mapobject1.y;
		} else {
			double d = (double) (mapobject1.x - mapobject.x)
					/ (mapobject1.y - mapobject.y);
			if (mapobject1.y > mapobject.y) {
				destY = (int) (Math.sqrt(i * i / (1.0 + d * d))
						+ mapobject1.y);
			} else {
				destY = (int) (-Math.sqrt(i * i / (1.0 + d * d))
						+ mapobject1.y);
			}
			destX = (int) (d * (destY - mapobject1.y) + mapobject1.x);
		}

		short s2[] = relativeOffset(mapobject1, destX, destY);
		int step = 1;
		while (step <= 10) {
			i1 = mapobject1.x + s2[0] * step / 10;
			j = mapobject1.y + s2[1] * step / 10;

			if (!MapManager.getInstance().isBlocked(i1 / 20,
					j / 20)) {
				step++;
				continue;
			}
			i1 = mapobject1.x + s2[0] * (step - 1) / 10;
			j = mapobject1.y + s2[1] * (step - 1) / 10;
			break;
		}
		s1[0] = (short) i1;
		s1[1] = (short) j;
		s1[2] = s2[2];
		return s1;
	}

	/**
	 * Offset from mapobject to (i, j); s[2] is left 0.
	 */
	public static short[] relativeOffset(MapObject mapobject, int i, int j) {
		short s[] = new short[3];
		s[0] = (short) (i - mapobject.x);
		s[1] = (short) (j - mapobject.y);
		return s;
	}

	// Closes a stream if there is one, ignoring errors.
	public static void closeStream(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shifts the object and recomputes its 20-pixel tile column and row, which are also saved on
	 * the controller.
	 */
	public static void moveBy(MapObject mapobject, short s, short s1) {
		mapobject.x += s;
		mapobject.y += s1;
		mapobject.col = (short) (mapobject.x / 20);
		mapobject.row = (short) (mapobject.y / 20);
		mapobject.controller.savedX = mapobject.col;
		mapobject.controller.savedY = mapobject.row;
	}

	// 各计数显示
	public static void drawCounter(Graphics g, int num, int x, int y) {
		// Draws num right to left, the k-th digit from the units at x - 5k, cut from 5-by-12 cells
		// of the digit strip: 305 puts 5 at x - 5, 0 at x - 10 and 3 at x - 15. Zero draws one 0,
		// and a negative number draws nothing.
		Image imgNumber = Glyph.getOrLoadImage(5560507);
		if (imgNumber == null) {
			return;
		}
		digitCount = 0;
		numberValue = num;
		while (numberValue >= 0) {
			digitCount++;
			drawImageClipped(imgNumber, g, (x - (5 * digitCount)), y, 5, 12,
					(5 * (numberValue % 10)), 0);
			if ((numberValue /= 10) == 0) {
				numberValue = -1;
			}
		}
		g.clipRect(0, 0, GameView.screenWidth,
				GameView.screenHeight);
	}

	/**
	 * Same right-to-left digit loop with 14-pixel-wide cells from a second strip.
	 */
	public static void drawComboCounter(Graphics g, int num, int x, int y,
			int spacing, int VL_C) {
		Image imgNumber = Glyph.getOrLoadImage(6741415);
		if (imgNumber == null) {
			return;
		}
		digitCount = 0;
		numberValue = num;
		while (numberValue >= 0) {
			digitCount++;
			drawImageClipped(imgNumber, g, (x - (14 * digitCount)), 80, 14,
					imgNumber.getHeight(), (14 * (numberValue % 10)), 0);
			if ((numberValue /= 10) == 0) {
				numberValue = -1;
			}
		}
		g.clipRect(0, 0, GameView.screenWidth,
				GameView.screenHeight);
	}

	/**
	 * Clips to the destination cell and offsets the image so source (sX, sY) lands at (x, y): sX
	 * 15 with width 5 shows the fourth 5-pixel cell. A full-screen clip is restored afterwards.
	 */
	public static void drawImageClipped(Image img, Graphics g, int x, int y,
			int width, int height, int sX, int sY) {
		if (img == null) {
			return;
		}
		g.setClip(x, y, width, height);
		g.drawImage(img, (x - sX), (y - sY), 0);
		g.setClip(0, 0, GameView.screenWidth,
				GameView.screenHeight);
	}

	/**
	 * While flashing, the phase advances every five calls and even phases outline the screen in
	 * colorTable[2]; once the phase passes 10 the flash ends, so it lasts about 55 calls with six
	 * visible outlines.
	 */
	public static void drawFlashOverlay(Graphics g) {
		if (flashing) {
			if (flashFrame > 10) {
				flashFrame = 0;
				flashTicks = 0;
				flashing = false;
				return;
			}
			if ((flashTicks++) % 5 == 4) {
				flashFrame++;
				flashTicks = 0;
			}
			if (flashFrame % 2 == 0) {
				g.setColor(Config.colorTable[2]);
				g.drawRect(1, 1, GameView.screenWidth - 2,
						GameView.screenHeight - 2);
			}
		} else {
			if (flashing) {
				flashing = false;
				flashFrame = 0;
				flashTicks = 0;
			}
		}
	}

	/**
	 * Starts a flash only when window 3 is open among more than one window; a flash already
	 * running is not restarted.
	 */
	public static void resetFlash() {
		if (WindowManager.getInstance().findWnd(3) != null
				&& WindowManager.getInstance().getWndCount() > 1) {
			if (!flashing) {
				flashing = true;
				flashFrame = 0;
				flashTicks = 0;
			}
		}
	}

	/**
	 * Picks the tile next to mapobject1 on mapobject's side, along the axis with the larger gap: a
	 * mover to the left of a target at column 5 row 2 gives column 4 row 2. A blocked tile falls
	 * back to the target's own tile.
	 */
	public static int[] computeDirTile(MapObject mapobject, MapObject mapobject1) {

		int i[] = new int[2];
		if (Math.abs(mapobject.x - mapobject1.x) > Math
				.abs(mapobject.y - mapobject1.y)) {
			if (mapobject.x < mapobject1.x) {
				i[0] = mapobject1.col - 1;
			} else {
				i[0] = mapobject1.col + 1;
			}
			i[1] = mapobject1.row;
		} else {
			if (mapobject.y < mapobject1.y) {
				i[1] = mapobject1.row - 1;
			} else {
				i[1] = mapobject1.row + 1;
			}
			i[0] = mapobject1.col;
		}

		if (MapManager.getInstance().isBlocked(i[0], i[1])) {
			i[0] = mapobject1.col;
			i[1] = mapobject1.row;
		}
		return i;
	}

	/**
	 * Remembers the rectangle in the clip fields before applying it.
	 */
	public static void setClipRect(Graphics graphics, int clipLeft,
			int clipTop, int clipW, int clipH) {

		clipX = clipLeft;

		clipY = clipTop;

		clipWidth = clipW;

		clipHeight = clipH;

		graphics.setClip(clipX, clipY, clipWidth, clipHeight);

	}

	/**
	 * Reads the "info" value of magic.txt in the data archive, one CRLF line per entry of
	 * space-separated ints: field 0 is the key, fields 1 to 3 are skipped, and from field 4 on
	 * each positive value sets bit (field - 4) of a mask and is kept in a compact array.
	 * GameWorld.valueMap gets [ShortValue(mask), ints] under the key, so "7 0 0 0 5 0 9" stores
	 * mask 5 and {5, 9} under 7.
	 */
	public static void loadInfoTable() {

		String[] at = splitString(lookupText("magic", "info", "data"), "\r\n");
		for (int n = 0; n < at.length; n++) {
			Vector tmpVector = new Vector();
			int integers[] = splitInts(at[n], " ");
			int i = integers[0];
			int bit = 0;
			int j = 0;
			int mask = 0;
			for (int q = 4; q < integers.length; q++) {
				if (bit == 0) {
					bit = 1;
				} else {
					bit <<= 1;
				}
				if (integers[q] > 0) {
					j++;
					mask |= bit;
				}
			}
			int ints[] = new int[j];
			int k = 0;
			for (int q = 4; q < integers.length; q++) {
				if (integers[q] > 0) {
					ints[k] = integers[q];
					k++;
				}
			}
			tmpVector.addElement(new ShortValue(mask));
			tmpVector.addElement(ints);
			GameWorld.valueMap.put(i, tmpVector);
		}
	}

	/**
	 * True when mapCode lies strictly between the page's top and bottom edges.
	 */
	public static boolean isInCategoryRange(ActionPage page, int mapCode) {

		if (mapCode > page.posY
				&& (page.posY + page.height) > mapCode) {
			return true;
		}
		return false;
	}

	/**
	 * Stores "serverTime|localTime|timeout" as record 1; failures are ignored.
	 */
	public static void reportFlow(long serverTime, long localTime, int timeout) {
		try {
			RecordStoreUtil.writeStringRecord("PET_OL_FlowData", 1,
					new StringBuffer().append(serverTime).append("|").append(
							localTime).append("|").append(timeout).toString());
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * Code bands pick a type: 4000 to 7999 give 0, 8000 to 11999 1, 12000 to 14999 2, 15000 to
	 * 17999 3, 18000 and up 4, and lower codes return null. flag 1 picks sprite "7627", else
	 * "7626"; its single image id is 748505 + type, so code 9000 gives 748506.
	 */
	public static Sprite loadRewardSprite(int code, int flag) {
		Sprite s = null;
		int type = -1;
		if (code >= 4000 && code < 8000) {
			type = 0;
		} else if (code >= 8000 && code < 12000) {
			type = 1;
		} else if (code >= 12000 && code < 15000) {
			type = 2;
		} else if (code >= 15000 && code < 18000) {
			type = 3;
		} else if (code >= 18000) {
			type = 4;
		}
		if (type != -1) {
			if (flag == 1) {
				s = Sprite.loadSprite("7627", Config.pathParts[3], 0);
			} else {
				s = Sprite.loadSprite("7626", Config.pathParts[3], 0);
			}
			s.ids = new int[] { type + 748505 };
			s.setFrame(0);
		}
		return s;
	}

	/**
	 * Reads x.f whole, decodes it with Decoder, then parses one byte fontSize, a short glyph
	 * count, and per glyph a short character code and fontSize² / (fontSize / 2) bitmap bytes: 24
	 * bytes, twelve rows of two, for a 12-pixel font. A missing file leaves fontLoaded false and
	 * glyphMap untouched.
	 */
	public static void loadFontFile() {
		InputStream is = GameUtil.openResource((new StringBuffer())
				.append(Config.pathParts[0]).append("x.f").toString());
		if (is == null) {
			fontLoaded = false;
			return;
		}

		glyphMap = new Hashtable();
		try {
			byte[] buff = new byte[is.available()];
			new DataInputStream(is).readFully(buff);
			is.close();
			Decoder decoder = new Decoder(buff);
			byte[] res = decoder.decode();

			// 读取字符集.
			ByteArrayInputStream bais = new ByteArrayInputStream(res);
			DataInputStream dis = new DataInputStream(bais);
			fontSize = dis.readByte();
			fontSizeBase = (byte) (fontSize + 1);
			pixelBuffer = new int[(fontSizeBase + 2) * (fontSizeBase + 2)];
			int length = (fontSize * fontSize) / (fontSize / 2);
			short size = dis.readShort();
			for (int i = 0; i < size; i++) {
				Short ch = new Short(dis.readShort());
				byte[] value = new byte[length];
				dis.read(value);
				glyphMap.put(ch, value);
			}
			fontLoaded = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Codes in -255..255 and 12280..12300 count as half width. Because callers cast the char to
	 * short, codes from 0xFF01 upward wrap to -255..-1 and count too.
	 */
	private static boolean isSpecialChar(short s) {
		if (-255 <= s && s <= 255)
			return true;
		if (12280 <= s && s <= 12300)
			return true;
		return false;
	}

	/**
	 * Without a loaded font, draws with the device font and returns 0. Otherwise a glyph found in
	 * glyphMap is expanded by rotate into pixelBuffer and blitted with drawRGB, advancing fontSize
	 * or half of it for special characters; a missing glyph is drawn with drawChar anchored
	 * BOTTOM|LEFT (36) and advances its device width. Returns the total advance: with a 12-pixel
	 * font "A" plus an ideograph gives 6 + 12 = 18 when both glyphs exist.
	 */
	public static int drawOutlinedText(Graphics g, String words, int x, int y,
			int fntColor, int bgColor) {
		if (words == null || "".equals(words))
			return 0;

		if (glyphMap == null) {
			g.setColor(fntColor);
			g.drawString(words, x, y, 0);
			return 0;
		}
		char[] stringChars = words.toCharArray();
		// 描边颜色固定为1，即不描边
		int outlineColor = 1;
		int fontColor = fntColor;
		int currentY = y;
		int currentX = x;
		Graphics outputGraphics = g;
		int width = 0;
		int w = 0;
		for (int i = 0; i < stringChars.length; i++) {
			width += isSpecialChar((short) stringChars[i]) ? fontSizeBase / 2
					: (int) fontSizeBase;

			// The alignment selectors are fixed at 1, which matches no case, so currentX and
			// currentY stay at x and y.
			int alignH = 1;
			int horizontalOffset = currentX;
			switch (alignH) {
			case 3:
			case 17:
			case 33:
				horizontalOffset -= width / 2;
				break;
			case 24:
			case 40:
				horizontalOffset -= width;
				break;
			default:
				break;
			}
			currentX = horizontalOffset;

			int alignV = 1;
			int glyphHeight = fontSize;
			int verticalOffset = currentY;
			switch (alignV) {
			case 3:
				verticalOffset -= glyphHeight / 2;
				break;
			case 33:
			case 36:
			case 40:
				verticalOffset -= glyphHeight;
				break;
			default:
				break;
			}
			currentY = verticalOffset;

			if (i < stringChars.length) {
				char ch = stringChars[i];
				byte[] data = (byte[]) glyphMap.get(new Short((short) ch));
				int glyphSize = fontSize;
				if (data == null) {
					outputGraphics.setColor(fontColor);
					outputGraphics.drawChar(ch, currentX + w, currentY + Config.smallFont.getHeight() - 6, 36);
					w += Config.smallFont.charWidth(ch);
				} else {
					new StringBuffer().append("").append((int) ch).append(fontColor).append("")
							.append(outlineColor).toString();
					int[] pixels = pixelBuffer;
					rotate(data, fontSize, fontColor, outlineColor, pixels);
					outputGraphics.drawRGB(pixels, 0, glyphSize, currentX + w, currentY, glyphSize,
							glyphSize, true);
					w += glyphSize;
					if (isSpecialChar((short) ch)) {
						w -= fontSize / 2;
					}
				}
			}

		}

		return w;
	}

	// 将点阵字模展开为 ARGB 像素
	private static void rotate(byte[] data, int size, int argbColor,
			int argbBg, int[] pixel) {

		// Expands rows of (size - 1) / 8 + 1 bytes, most significant bit first, writing pixel
		// index h * size + 8 * byte + bit; every visited pixel is first cleared to 0 (transparent)
		// and set bits get the color with full alpha, so 0xA0 as a row's first byte lights pixels
		// 0 and 2. A border of 1, which drawOutlinedText passes, means no outline.
		int color = argbColor;
		int border = argbBg; // 描边
		color |= 0xff000000;
		int dataOffset = (size - 1) / 8 + 1;
		int h4it;
		int offset, h4offset;
		for (int h = 0; h < size; h++) {
			for (int wit = 0; wit < dataOffset; wit++) {
				for (h4it = 0; h4it < 8; h4it++) {
					offset = h * dataOffset + wit;
					h4offset = h * size + (wit << 3) + h4it;

					pixel[h4offset] = 0;
					if (((data[offset]) & (0x80 >> h4it)) == 0) {
						continue;
					}
					pixel[h4offset] = color;
					if (border != 1) {
						border |= 0xff000000;
						// 左
						if (h4offset - 1 > pixel.length
								&& pixel[h4offset - 1] == 0) {
							pixel[h4offset - 1] = border;
						}
						// 右
						if (h4offset + 1 < pixel.length
								&& pixel[h4offset + 1] == 0) {
							pixel[h4offset + 1] = border;
						}
						// 上
						if (h4offset - size > pixel.length
								&& pixel[h4offset - size] == 0) {
							pixel[h4offset - size] = border;
						}
						// 下
						if (h4offset + size < pixel.length
								&& pixel[h4offset + size] == 0) {
							pixel[h4offset + size] = border;
						}
					}
				}
			}
		}
	}

	/**
	 * Sums getCharWidth when the bitmap font is loaded, else uses the device width; null or empty
	 * text gives 0.
	 */
	public static int getStringWidth(String text) {
		if (text == null || text.length() == 0)
			return 0;
		if (glyphMap == null) {
			return Config.smallFont.stringWidth(text);
		} else {
			char[] ar = text.toCharArray();
			int width = 0;
			for (int i = 0; i < ar.length; i++) {
				width += getCharWidth(ar[i]);
			}
			return width;
		}
	}

	/**
	 * Characters with a bitmap glyph are fontSize wide, or half that less for special characters
	 * (6 for a 12-pixel font); characters without one use the device font width.
	 */
	private static int getCharWidth(char ca) {
		if (glyphMap == null) {
			return Config.smallFont.charWidth(ca);
		}

		char key = fullWidthChars[1][0] == ca ? fullWidthChars[1][1] : ca;
		byte[] b = null;
		int fontWidth;
		if ((b = (byte[]) glyphMap.get(new Short((short) key))) != null) {
			fontWidth = fontSize + 0;
			if (isSpecialChar((short) key)) {
				fontWidth -= fontSize / 2;
			}
		} else {
			fontWidth = 0 + Config.smallFont.charWidth(ca);
		}

		return fontWidth;
	}

	/**
	 * The bitmap font's size once loaded, else the device font height.
	 */
	public static int getFontHeight(Font f) {
		if (fontLoaded)
			return fontSize;
		return f.getHeight();
	}

}
