/*
 * Applet base class that turns HTML parameters into state. init flags certain runtime
 * environments, sets the font from "font" and "size", then reads the foreground and background
 * colours. Colours may be given as "#rrggbb" hex or as three numbers separated by spaces. Helper
 * getters read numbers, booleans and URLs relative to the document base. Diagnostic output goes
 * through print, println and doException, which print only when VERBOSITY is above the level
 * passed in.
 */
package DE.belnelor.bigbro;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringBufferInputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 This class is a lowly Applet that can read parameters passed to the applet and
 handle them by e.g. setting local variables from them.
*/
public class ParameterApplet
	extends Applet
{
	/** Messages with a level below this value are printed. */
	public static int VERBOSITY = 2;
	/**
	 * Static, so once init sets these they stay set for every instance in the same JVM.
	 */
	public static boolean runsInMacNetscape = false;
	public static boolean runsInMac = false;

	/**
	 * Resolved against the document base; null if the URL is malformed.
	 */
	public URL onButtonURL() {
		URL url = null;
		try {
			url = new URL(getDocumentBase(), "images/on.gif");
		} catch (MalformedURLException e) {
		}
		return url;
	}

	public URL offButtonURL() {
		URL url = null;
		try {
			url = new URL(getDocumentBase(), "images/off.gif");
		} catch (MalformedURLException e) {
		}
		return url;
	}

	public boolean runsInMacNetscape() {
		return runsInMacNetscape;
	}

	public boolean runsInMac() {
		return runsInMac;
	}

	public void init() {
		System.out.println(getAppletInfo());
		// The combined flag needs an exact match of JVM version, vendor and OS name; the next
		// check matches on the OS name alone.
		if (System.getProperty("java.version").equals("1.1.5")
		&& System.getProperty("java.vendor").equals("Netscape Communications Corporation")
		&& System.getProperty("os.name").equals("Mac OS")) {
			System.out.println("Found Netscape on Mac OS. Avoiding trouble - minimal functionality");
			runsInMacNetscape = true;
		}
		if (System.getProperty("os.name").equals("Mac OS")) {
			System.out.println("Found Mac OS. Avoiding trouble - reduced functionality");
			runsInMac = true;
		}

		// The font is set before the colour parameters are read; a non-numeric size keeps the
		// default size.
		setFont(getAppletFont());
		handleParams();
	}

	public String getAppletInfo() {
		return
		"ParameterApplet Version 2000-09-05 13:50\n" +
		" (c) 2000, Jan Muster, Example Productions\n" +
		" http://www.example-productions.example/\n"	+
		" mailto:jan@example-productions.example";
	}

	/**
	 * Lists parameters this class does not read itself: minsize, maxsize, timefile, finaldate, fps
	 * and displaycount are left to subclasses.
	 */
	public String[][] getParameterInfo() {
		return new String[][] {
			{"foreground", "RGB-Value", "foreground color, e.g. #000000"},
			{"background", "RGB-Value", "background color, e.g. 255 255 255"},
			{"font", "String", "Font for the messages. Default = helvetica"},
			{"size", "int", "Size of the messages. Default = 12"},

			// countdown applet
			{"minsize", "int", "minimum size of the messages. Default = 10"},
			{"maxsize", "int", "maximum size of the messages. Default = 18"},
			{"timefile", "String", "the file with the current time on the server (at startup)"},
			{"finaldate", "String", "the date and time which the applet should count down to"},
			{"fps", "integer", "the framerate of the animation in frames per second"},
			{"displaycount", "integer", "the number of concurrent date-sprites"},
		};
	}

	/**
	 * A missing parameter makes stringToColor throw NullPointerException on the null string. Bad
	 * hex digits, or channel values outside 0..255 rejected by Color, throw
	 * IllegalArgumentException. Either way the default colour stays; at the default VERBOSITY of
	 * 2, these level-3 messages are not printed.
	 */
	protected void handleParams() {
		Color col = null;
		try {
			col = stringToColor(getParameter("foreground"));
			setForeground(col);
		} catch (NullPointerException e) {
			println(3, "No foreground defined in Applet, using standard");
		} catch (IllegalArgumentException e) {
			println(3, "Parameter 'foreground' illegal: " + getParameter("foreground"));
		}
		try {
			col = stringToColor(getParameter("background"));
			setBackground(col);
		} catch (NullPointerException e) {
			println(3, "No background defined in Applet, using standard");
		} catch (IllegalArgumentException e) {
			println(3, "Parameter 'background' illegal: " + getParameter("background"));
		}

	}

	protected Font getAppletFont() {
		String fontName = getParameter("font");
		String sizeString = getParameter("size");
		if (fontName == null) fontName = "helvetica";
		int size = 12;
		try {
			if (sizeString != null) size = Integer.parseInt(sizeString);
		} catch (NumberFormatException e) {
			println(3, "Parameter 'size' illegal: " + sizeString);
		}
		return new Font(fontName, Font.BOLD, size);
	}

	/**
	 * A missing parameter gives 0; a non-numeric value throws NumberFormatException to the caller.
	 */
	protected int getValue(String name) {
		String value = getParameter(name);
		return value != null ? Integer.parseInt(value) : 0;
	}

	/**
	 * True only for "true" in any letter case; missing or other values give false.
	 */
	protected boolean getBooleanValue(String name) {
		String value = getParameter(name);
		return value != null ? value.toLowerCase().equals("true") : false;

	}

	/** returns the URL that points to the given parameter name
	* or null if the parameter is null or not a valid URL
	*/
	protected URL giveURL(String name) {
		URL value = null;
		String s = null;
		try {
			s = getParameter(name);
			value = new URL(getDocumentBase(), s);
		} catch (MalformedURLException e) {
			println(3,
			"Parameter '" + name + "' = " + s +
			" resulting in URL: '" + getDocumentBase() + s + "'" +
			" which seems to be invalid!"
			);
			// Level 5 stack trace: printed only if VERBOSITY is raised above 5.
			doException(5, e);
		}
		return value;
	}


	/**
	Returns a Color-Object for the given String s
	defined either hex-style + 6 digits (#336699)
	or int style, separated by a space (51 102 153)
	*/
	protected Color stringToColor(String s) {
		int r = 0;
		int g = 0;
		int b = 0;
		if (s.startsWith("#")) {
				// Expects "#" plus six hex digits; shorter input is illegal, as a wrong digit is.
				if (s.length() < 7)
					throw new IllegalArgumentException("s = " + s + ", must be # and six hex digits!");
				// Each channel is two hex digits, high digit times 16 plus low digit: "#336699"
				// gives 51, 102, 153. Characters after the seventh are ignored.
				r = hexToInt(s.charAt(1)) * 16 + hexToInt(s.charAt(2));
				g = hexToInt(s.charAt(3)) * 16 + hexToInt(s.charAt(4));
				b = hexToInt(s.charAt(5)) * 16 + hexToInt(s.charAt(6));
		} else {
			try {
				// Reads three number tokens in order for red, green and blue, so "51 102 153"
				// gives the same colour as "#336699".
				StreamTokenizer st = new StreamTokenizer(new StringBufferInputStream(s));
				st.nextToken();
				r = (int) st.nval;
				st.nextToken();
				g = (int) st.nval;
				st.nextToken();
				b = (int) st.nval;
			} catch (IOException e) {
				doException(7, e);
			}
		}
		return new Color(r, g, b);
	}

	protected int hexToInt(char c) {
		// Maps a hex digit to 0 to 15, without regard to case: 'c' gives 12.
		if ('0' <= c & c <= '9') {
			return c - '0';
		} else if ('a' <= c & c <= 'f') {
			return c + 10 - 'a';
		} else if ('A' <= c & c <= 'F') {
			return c + 10 - 'A';
		} else {
			throw new IllegalArgumentException(
			"c = " + c + ", must be one of 0..9, a..f, A..F!");
		}
	}

	static void print(int level, String s) {
		// Higher VERBOSITY prints more; a message of level L appears only when VERBOSITY is
		// greater than L.
		if (VERBOSITY > level) {
			System.out.print(s);
		}
	}

	static void println(int level, String s) {
		if (VERBOSITY > level) {
			System.out.println(s);
		}
	}

	static void doException(int level, Exception e) {
		if (VERBOSITY > level) {
			e.printStackTrace();
		}
	}

}
