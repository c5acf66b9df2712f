/*
 * Drives CountdownApplet through AppletHost with a time file and a final date, then checks the
 * German strings it derives, the frame it paints and the sprites it animates. show() builds the
 * host, joins every thread named Loader and only then calls start(), so the strings rest on the
 * time file before the tests read them; @After stops the host. Pixel checks read canvas.offImage,
 * the last painted frame, and waitFor polls until the painting has caught up. Tests on local time
 * pass missing.txt, whose failed load falls back to the clock.
 */
package DE.belnelor.bigbro;

import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import static DE.belnelor.bigbro.AppletHost.output;
import static DE.belnelor.bigbro.AppletHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CountdownAppletTest {
	/** the colours of images/on.gif and images/off.gif */
	private static final int ON = 0xFF00A000, OFF = 0xFFC00000;

	private CountdownApplet applet = new CountdownApplet();
	private AppletHost host;
	private CountdownCanvas canvas;

	/**
	 * Starts the applet as the host does, once the time file has been read: the Loader thread and
	 * start() must not compute the remaining time at once.
	 */
	private void show(String timefile, String finaldate) {
		host = new AppletHost(applet, "timefile", timefile, "finaldate", finaldate,
			"displaycount", "10", "fps", "50");
		host.init(300, 150);
		// The canvas is the applet's first component once init() has run, so this cast must follow
		// host.init().
		canvas = (CountdownCanvas) applet.getComponent(0);
		// Each Loader thread is joined before start(); a thread that has already ended returns
		// from join() at once, so the order of threads does not matter.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			try {
				if (thread.getName().equals("Loader")) thread.join();
			} catch (InterruptedException e) {
			}
		}
		host.start();
	}

	@After
	public void stop() {
		// host stays null when show() never ran or threw before assigning it.
		if (host != null) host.stop();
	}

	/** the colour at the button in the frame last painted, or 0 before the first */
	private int buttonPixel() {
		BufferedImage image = (BufferedImage) canvas.offImage;
		// Samples one pixel in from the button's top-left corner; only its colour shows whether
		// the on or off image was drawn.
		return image == null ? 0 : image.getRGB(canvas.button.x + 1, canvas.button.y + 1);
	}

	private double sumOfZValues() {
		double sum = 0;
		// Z values are 0 while the sprites are hidden, so the sum rises above 0 only as they fade
		// in.
		for (Enumeration e = canvas.ctdDig.elements(); e.hasMoreElements();) {
			sum += ((CountdownDigits) e.nextElement()).getZValue();
		}
		return sum;
	}

	@Test
	public void infoViewShowsServerDateDayRemainingDaysAndButton() throws Exception {
		show("time.txt", "Sat, 20 Feb 2027 18:00:00 GMT");
		// time.txt fixes the server date, so these strings are stable: 1 December 2026 to 20
		// February 2027 is 30 + 31 + 20 = 81 days.
		assertEquals("1. Dezember 2026", applet.currentDateString());
		assertEquals("26. Tag", applet.daysIntoString());
		assertEquals("Noch 81 Tage...", applet.remainingDaysString());
		// button is null until the canvas has set it, so the condition checks it before sampling
		// the pixel.
		waitFor("the on button", () -> canvas.button != null && buttonPixel() == ON);
	}

	@Test
	public void buttonSwitchesToFloatingSpritesAndBack() throws Exception {
		show("time.txt", "Sat, 20 Feb 2027 18:00:00 GMT");
		waitFor("the button", () -> canvas.button != null);
		Vector texts = new Vector();
		for (Enumeration e = canvas.ctdDig.elements(); e.hasMoreElements();) {
			texts.addElement(((CountdownDigits) e.nextElement()).currentString());
		}
		// Before any click one sprite carries the full remaining-time sentence and no sprite has
		// faded in.
		assertTrue("the whole remaining time is among the first sprites", texts.contains(applet.remainingDateString()));
		assertEquals(0, sumOfZValues(), 0);

		// The first click inside the button shows the sprites and turns the button off; the second
		// brings back the info view.
		canvas.mouseDown(null, canvas.button.x + 1, canvas.button.y + 1);
		waitFor("the sprites to fade in", () -> sumOfZValues() > 0 && buttonPixel() == OFF);

		canvas.mouseDown(null, canvas.button.x + 1, canvas.button.y + 1);
		waitFor("the info view", () -> buttonPixel() == ON);
		double z = sumOfZValues();
		// Back in the info view the sprites must freeze: their z sum may not change over 200 ms.
		Thread.sleep(200);
		assertEquals("the sprites stand still", z, sumOfZValues(), 0);
	}

	@Test
	public void unreadableTimeFileFallsBackToLocalTimeAndIsLogged() {
		String log = output(() -> show("missing.txt", "Sat, 20 Feb 2027 18:00:00 GMT"));
		assertTrue(log, log.contains("ERROR: Server time could not be loaded, using local time!"));
		// With no server time the current date is the local clock, to within 1000 ms.
		assertEquals(System.currentTimeMillis(), applet.currentDateMS(), 1000.0);
	}

	@Test
	public void unparsableFinalDateFallsBackToTheDefaultDateThatHasPassed() {
		// An unparsable final date falls back to the default date, which has passed, so both
		// strings give the reached message.
		String log = output(() -> show("time.txt", "garbage"));
		assertTrue(log, log.contains("Wrong date given - using default"));
		assertEquals("Es ist soweit!!!", applet.remainingDaysString());
		assertEquals("Es ist soweit!!!", applet.remainingDateString());
	}

	@Test
	public void finalDateInTheNextYearGivesCalendarTotalsAndMilliseconds() {
		String finaldate = "Sat, 20 Feb 2027 18:30:00 GMT";
		show("time.txt", finaldate);
		assertEquals("Noch 1950 Stunden...", applet.remainingHoursString());
		// exact is the true gap in milliseconds; replaceAll drops every non-digit so the formatted
		// number parses as a long.
		long exact = Date.parse(finaldate) - applet.currentDateMS();
		long ms = Long.parseLong(applet.remainingMSString().replaceAll("\\D", ""));
		// the seconds are whole seconds of the clock, so the value may run up to one second ahead
		assertEquals(exact, ms, 1000.0);
	}

	@Test
	public void finalDatePassingWhileTheAppletRunsGivesTheReachedMessage() throws Exception {
		// Rounds up to a whole second 2 to 3 s ahead, e.g. now = 12 345 ms gives (12 + 3) × 1000 =
		// 15 000.
		long second = (System.currentTimeMillis() / 1000 + 3) * 1000;
		show("missing.txt", new Date(second).toGMTString());
		assertTrue(applet.remainingSecondsString().startsWith("Noch "));
		while (applet.currentDateMS() < second + 1000) Thread.sleep(20);
		// By now the clock is a full second past the final date, so tick() must switch to the
		// reached message.
		applet.tick();
		assertEquals("Es ist soweit!!!", applet.remainingSecondsString());
	}

	@Test
	public void tickRollsSecondsOverIntoMinutesHoursAndDays() throws Exception {
		// recalculates at the start of a whole second of the local clock, two days before the final date
		long second = (System.currentTimeMillis() / 1000 + 2) * 1000;
		// The final date lies 2 × 86 400 000 ms past that second; one second after it 2 × 86 400 −
		// 1 = 172 799 s remain, shown as 1 day, 23 hours, 59 minutes and 59 seconds.
		show("missing.txt", new Date(second + 2 * 86400000L).toGMTString());
		// show() must return before that second, or the recalculation below could not fall on it.
		assertTrue(applet.currentDateMS() < second);
		while (applet.currentDateMS() < second) Thread.sleep(2);
		// Recalculating exactly on the whole second leaves exactly 2 days.
		applet.calcCurrDate();
		assertEquals("Noch 2 Tage, 0 Stunden, 0 Minuten und 0 Sekunden!", applet.remainingDateString());
		Thread.sleep(1100);
		// After 1.1 s, tick() must have taken exactly one second off.
		applet.tick();
		assertEquals("Noch 1 Tag, 23 Stunden, 59 Minuten und 59 Sekunden!", applet.remainingDateString());
		assertEquals("Noch 172799 Sekunden...", applet.remainingSecondsString());
	}
}
