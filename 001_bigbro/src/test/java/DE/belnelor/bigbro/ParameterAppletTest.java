/*
 * Calls ParameterApplet's parsing helpers directly, with AppletHost only supplying parameters:
 * none of these tests calls init() or shows the applet.
 */
package DE.belnelor.bigbro;

import java.awt.Color;
import java.net.URL;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ParameterAppletTest {
	private ParameterApplet applet = new ParameterApplet();

	@Test
	public void stringToColorReadsHexOrThreeNumbersAndRefusesAnIllegalDigit() {
		// Both forms give the same colour, since 0x33, 0x66, 0x99 are 51, 102, 153.
		assertEquals(new Color(0x33, 0x66, 0x99), applet.stringToColor("#336699"));
		assertEquals(new Color(51, 102, 153), applet.stringToColor("51 102 153"));
		try {
			applet.stringToColor("#3366G9");
			fail("an illegal hex digit must be refused");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void handleParamsGoesOnPastAShortHexColour() {
		// A three-character hex foreground must not stop handleParams before it reaches
		// background.
		new AppletHost(applet, "foreground", "#12", "background", "#CC0000");
		applet.handleParams();
		assertEquals(new Color(0xCC, 0, 0), applet.getBackground());
	}

	@Test
	public void getValueAndGetBooleanValueReadTheParameters() {
		new AppletHost(applet, "fps", "25", "script", "TRUE", "other", "yes");
		assertEquals(25, applet.getValue("fps"));
		// An absent parameter reads as 0.
		assertEquals(0, applet.getValue("displaycount"));
		assertTrue(applet.getBooleanValue("script"));
		// TRUE counts as true; yes and an absent name both give false.
		assertFalse(applet.getBooleanValue("other"));
		assertFalse(applet.getBooleanValue("missing"));
	}

	@Test
	public void giveURLResolvesAgainstTheDocumentBaseOrGivesNull() throws Exception {
		// The nohandler scheme has no URL handler, so giveURL returns null rather than throwing.
		AppletHost host = new AppletHost(applet, "timefile", "time.txt", "bad", "nohandler:time.txt");
		assertEquals(new URL(host.getDocumentBase(), "time.txt"), applet.giveURL("timefile"));
		assertNull(applet.giveURL("bad"));
	}
}
