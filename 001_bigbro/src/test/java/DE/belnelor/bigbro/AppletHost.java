package DE.belnelor.bigbro;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;

/**
 * Plays the browser for the tests: hands the parameters and a document base on web/ to the
 * applet, shows it in a frame of the given size and calls init() and start() as the host does.
 */
public class AppletHost implements AppletStub {
	private Hashtable params = new Hashtable();
	private Applet applet;
	private Frame frame;

	/** names and values alternate in params */
	public AppletHost(Applet applet, String... params) {
		this.applet = applet;
		// An odd count of strings throws ArrayIndexOutOfBoundsException at the last name, since
		// each name takes the string after it as its value.
		for (int i = 0; i < params.length; i += 2) {
			this.params.put(params[i], params[i + 1]);
		}
		// The stub is set here rather than in init(), so a host that is only constructed already
		// lets the applet read its parameters.
		applet.setStub(this);
	}

	public void init(int width, int height) {
		frame = new Frame();
		// Set before pack() so the frame packs to exactly width x height around the applet.
		applet.setPreferredSize(new Dimension(width, height));
		frame.add(applet);
		frame.pack();
		frame.setVisible(true);
		applet.init();
		// Lays out whatever init() added to the applet.
		applet.validate();
	}

	public void start() {
		applet.start();
	}

	public void stop() {
		applet.stop();
		applet.destroy();
		frame.dispose();
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		try {
			// Relative to the working directory, so the tests must run from a directory beside
			// web/.
			return new File("../web/").toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	public URL getCodeBase() {
		return getDocumentBase();
	}

	public String getParameter(String name) {
		return (String) params.get(name);
	}

	public AppletContext getAppletContext() {
		// Any applet code that asks for the context gets null.
		return null;
	}

	public void appletResize(int width, int height) {
	}

	/** Runs the code and returns what it printed to System.out. */
	public static String output(Runnable code) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush, so nothing printed is left in a buffer when the stream is swapped back.
		System.setOut(new PrintStream(bytes, true));
		try {
			code.run();
		} finally {
			// Restored even when the code throws, so later output is not swallowed.
			System.setOut(out);
		}
		return bytes.toString();
	}

	/** Waits up to 15 seconds for the condition. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms; fail() throws an AssertionError that ends the wait.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
		}
	}
}
