/*
 * Starts SpyApplet through AppletHost with the shipped house and anna as the only resident, then
 * finds her by colour in the last painted frame and checks how the applet reacts to missing,
 * invalid or rewritten files. Temporary position files put her in an area and are overwritten to
 * move her, and counts of live threads by class show whether Animator, PositionLoader and Smily
 * run. SpyCanvas.noServerConnection, SpyCanvas.criticalError and ParameterApplet.VERBOSITY are
 * static, so they outlast each applet; @After stops the host.
 */
package DE.belnelor.bigbro;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;

import static DE.belnelor.bigbro.AppletHost.output;
import static DE.belnelor.bigbro.AppletHost.waitFor;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SpyAppletTest {
	/** the colour of images/house.gif */
	private static final int HOUSE = 0xFFF0F0E0;
	/** anna, as person_0_color gives her */
	private static final Color ANNA = new Color(120, 60, 30);

	private SpyApplet applet = new SpyApplet();
	private AppletHost host;
	private SpyCanvas canvas;

	/** Starts the applet as the host does, with anna alone; later name-value pairs win. */
	private void show(String... params) {
		// AppletHost puts the pairs into a Hashtable in order, so a later pair with the same name
		// replaces the default.
		String[] defaults = {"housebgimg", "images/house.gif", "areafile", "areas.txt",
			"pathareafile", "pathareas.txt", "positionfile", "positions.txt", "refreshdelay", "1000",
			"fps", "100", "person_0_id", "anna", "person_0_color", "120 60 30"};
		String[] all = new String[defaults.length + params.length];
		System.arraycopy(defaults, 0, all, 0, defaults.length);
		System.arraycopy(params, 0, all, defaults.length, params.length);
		host = new AppletHost(applet, all);
		host.init(300, 240);
		host.start();
		canvas = (SpyCanvas) applet.getComponent(0);
	}

	@After
	public void stop() {
		if (host != null) host.stop();
	}

	private int pixel(int x, int y) {
		return ((BufferedImage) canvas.offImage).getRGB(x, y);
	}

	/** where the colour stands in the frame last painted, or null */
	private Point find(Color color) {
		BufferedImage image = (BufferedImage) canvas.offImage;
		// A frame not yet painted gives null instead of an exception.
		for (int y = 0; image != null && y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				if (image.getRGB(x, y) == color.getRGB()) return new Point(x, y);
			}
		}
		return null;
	}

	private static int alive(Class kind) {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Counts live threads that are instances of the class, so Animator, PositionLoader and
			// Smily can be seen running or gone.
			if (kind.isInstance(thread) && thread.isAlive()) count++;
		}
		return count;
	}

	/** a position file of anna's own, in the given area */
	private static File positions(String area) throws Exception {
		File file = File.createTempFile("positions", ".txt");
		file.deleteOnExit();
		write(file, area);
		return file;
	}

	private static void write(File file, String area) throws Exception {
		FileWriter out = new FileWriter(file);
		// One tab-separated record: time, resident id, area name.
		out.write("2026-12-01 12:00:00\tanna\t" + area + "\n");
		out.close();
	}

	private static boolean inside(Area area, Point point) {
		Rectangle rectangle = new Rectangle(area);
		rectangle.grow(3, 3);
		// Grows the area by 3 pixels of slack; a null point from find() counts as outside.
		return point != null && rectangle.contains(point);
	}

	@Test
	public void introSlidesTheHouseInThenTheResidentsFadeIn() throws Exception {
		show();
		waitFor("the first frame", () -> canvas.offImage != null);
		// Row 239 is the bottom edge; the house colour reaches it only once the slide-in has
		// ended.
		assertNotEquals("the house is still above the canvas", HOUSE, pixel(0, 239));
		waitFor("the house", () -> pixel(0, 239) == HOUSE);
		// She is first drawn dark and fades to her own colour.
		assertNull("anna is still dark", find(ANNA));
		waitFor("anna in her colour", () -> find(ANNA) != null);
	}

	@Test
	public void residentsWalkToTheAreaThatTheFileNamesAndItIsReadAgain() throws Exception {
		File file = positions("Kueche");
		show("positionfile", file.toURI().toString());
		House house = HouseTest.house();
		waitFor("anna in the kitchen", () -> inside(house.getArea("Kueche"), find(ANNA)));
		// Overwriting the file moves her only if the loader reads it again.
		write(file, "GartenSW");
		waitFor("anna in the garden", () -> inside(house.getArea("GartenSW"), find(ANNA)));
	}

	@Test
	public void walkingResidentLeavesATrailOfThreeDarkerDots() throws Exception {
		File file = positions("Kueche");
		show("positionfile", file.toURI().toString());
		waitFor("anna in her colour", () -> find(ANNA) != null);
		// across the house to the garden
		write(file, "GartenSW");
		// Her own dot and three successive darker() shades must all be in the frame at once.
		waitFor("the trail", () -> find(ANNA) != null && find(ANNA.darker()) != null
			&& find(ANNA.darker().darker()) != null && find(ANNA.darker().darker().darker()) != null);
	}

	@Test
	public void missingPositionFileGivesRandomPositionsAndTheMessage() throws Exception {
		show("positionfile", "missing.txt");
		// The message is painted in red while the static noServerConnection flag is set.
		waitFor("the message", () -> SpyCanvas.noServerConnection && find(Color.red) != null);
		// A one-element array lets the lambda keep the first position found.
		Point[] first = new Point[1];
		waitFor("anna in her colour", () -> (first[0] = find(ANNA)) != null);
		waitFor("anna elsewhere", () -> {
			Point now = find(ANNA);
			// More than 10 pixels away shows she got a new random target.
			return now != null && now.distance(first[0]) > 10;
		});
	}

	@Test
	public void invalidPositionFileURLStillStartsTheAppletWithItsResidents() throws Exception {
		// nohandler has no URL handler, yet the applet must still start and paint anna.
		show("positionfile", "nohandler:positions.txt");
		waitFor("anna in her colour", () -> find(ANNA) != null);
	}

	@Test
	public void missingAreaFileShowsTheCriticalError() throws Exception {
		show("areafile", "missing.txt");
		// criticalError is already set when show() returns.
		assertTrue(SpyCanvas.criticalError);
		waitFor("the message", () -> find(Color.red) != null);
	}

	@Test
	public void unparsableColourMakesTheResidentWhiteAndIsLogged() throws Exception {
		// VERBOSITY is static: 4 lets the parameter error print, and finally restores 2 for the
		// tests that follow.
		ParameterApplet.VERBOSITY = 4;
		String log;
		try {
			log = output(() -> show("person_0_color", "#12345G"));
		} finally {
			ParameterApplet.VERBOSITY = 2;
		}
		assertTrue(log, log.contains("Error in Parameter 'person_0_color': #12345G"));
		waitFor("the house", () -> canvas.offImage != null && pixel(0, 239) == HOUSE);
		// An unparsable colour leaves anna white.
		waitFor("anna in white", () -> find(Color.white) != null);
	}

	@Test
	public void buttonStopsAndRestartsTheAnimationAndTheSmilySpotPlaysSmily() throws Exception {
		show();
		waitFor("the button", () -> canvas.button != null);
		// One click stops both the Animator and the PositionLoader thread; the next starts one of
		// each again.
		canvas.mouseDown(null, canvas.button.x + 1, canvas.button.y + 1);
		waitFor("the animation to stop", () -> alive(Animator.class) == 0 && alive(PositionLoader.class) == 0);
		canvas.mouseDown(null, canvas.button.x + 1, canvas.button.y + 1);
		waitFor("the animation to run", () -> alive(Animator.class) == 1 && alive(PositionLoader.class) == 1);

		waitFor("no Smily", () -> alive(Smily.class) == 0);
		// Pressing at (10, 40) starts one Smily thread; mouseUp then releases the press.
		canvas.mouseDown(null, 10, 40);
		waitFor("Smily", () -> alive(Smily.class) == 1);
		canvas.mouseUp(null, 10, 40);
	}

	@Test
	public void unchangedPositionFilePlaysSmily() throws Exception {
		// Waits until no Smily from an earlier test is still alive, so the count below comes from
		// this applet.
		waitFor("no Smily", () -> alive(Smily.class) == 0);
		// With a 50 ms refresh delay positions.txt is read again and again unchanged, which starts
		// Smily.
		show("refreshdelay", "50");
		waitFor("Smily", () -> alive(Smily.class) == 1);
	}
}
