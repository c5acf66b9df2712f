/*
 * Runs PositionLoader for one resident. With a null position URL anna must still receive a path,
 * seen through the path areas Person.paintPath draws; with an empty file loadPositions() must
 * return rather than wait for more data.
 */
package DE.belnelor.bigbro;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

import static DE.belnelor.bigbro.AppletHost.waitFor;
import static org.junit.Assert.assertFalse;

public class PositionLoaderTest {
	private Person person = new Person("anna", Color.red, HouseTest.house());
	private Vector persons = new Vector();

	public PositionLoaderTest() throws Exception {
		persons.addElement(person);
	}

	@Test
	public void withoutAPositionFileTheResidentsAreSentToRandomPlaces() throws Exception {
		PositionLoader loader = new PositionLoader(persons, null, 100, new Animator(persons, 30, null));
		loader.start();
		BufferedImage image = new BufferedImage(300, 240, BufferedImage.TYPE_INT_RGB);
		Graphics graphics = image.getGraphics();
		Point home = person.getPosition();
		try {
			// paintPath draws the path areas of anna's path, her home among them, once she has one
			waitFor("a path", () -> {
				person.paintPath(graphics);
				// A TYPE_INT_RGB image starts black, 0xFF000000 through getRGB, so any other
				// colour at her home means a path area was painted there.
				return image.getRGB(home.x, home.y) != 0xFF000000;
			});
		} finally {
			// finish() runs even when the wait times out.
			loader.finish();
		}
	}

	@Test
	public void anEmptyPositionFileIsReadToItsEnd() throws Exception {
		File file = File.createTempFile("positions", ".txt");
		file.deleteOnExit();
		PositionLoader loader = new PositionLoader(persons, file.toURI().toURL(), 100, null);
		Thread reader = new Thread(() -> {
			try {
				loader.loadPositions();
			} catch (IOException e) {
			}
		});
		// A daemon thread and a bounded join keep a blocked loadPositions() from hanging the run.
		reader.setDaemon(true);
		reader.start();
		reader.join(5000);
		assertFalse("still waiting for data", reader.isAlive());
	}
}
