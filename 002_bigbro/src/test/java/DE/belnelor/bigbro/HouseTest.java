/*
 * Builds House from the shipped files under ../web/ and checks its areas, their path areas and the
 * Vectors of PathElement that computePath returns. A path must step through neighbouring path
 * areas with hit times that never fall, from 0.0 at the start to 1.0 at the end. A copy of
 * pathareas.txt with one added link makes a ring of areas, and a start element with a null point
 * tests a path inside a single area.
 */
package DE.belnelor.bigbro;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class HouseTest {
	static URL web(String name) throws Exception {
		// Resolves against the same relative ../web/ directory that AppletHost gives as document
		// base.
		return new File("../web/", name).toURI().toURL();
	}

	/** the house of the shipped files, at the size of the applet in spy.jnlp */
	static House house() throws Exception {
		return new House(new Dimension(300, 240), web("images/house.gif"), web("areas.txt"), web("pathareas.txt"));
	}

	@Test
	public void readsEveryAreaOfThePositionFileWithItsPathArea() throws Exception {
		House house = house();
		for (int i = 0; i < PositionLoader.areaNames.length; i++) {
			Area area = house.getArea(PositionLoader.areaNames[i]);
			assertNotNull(PositionLoader.areaNames[i], area);
			assertNotNull(PositionLoader.areaNames[i], area.getPathArea());
		}
		// grid 30 x 24 scaled to 300 x 240
		assertEquals(new Rectangle(120, 0, 60, 80), house.getArea("Kueche"));
	}

	@Test
	public void computePathLeadsThroughNeighbouringPathAreasWithRisingHitTimes() throws Exception {
		House house = house();
		PathArea from = house.getPathArea("GartenNW");
		PathArea to = house.getPathArea("Schlafen2O");
		Vector path = house.computePath(new PathElement(from, from.randomPointWithin()),
			new PathElement(to, to.randomPointWithin()));
		// Schlafen2O appears twice, as in the same-area test, where the path holds two elements
		// and ends with the destination element itself.
		String[] expected = {"GartenNW", "GartenN", "GartenMitte", "GartenO", "BadGang", "Kueche",
			"EssenWohnen", "Wohnen", "WohnenSchlafen2", "Schlafen2O", "Schlafen2O"};
		assertEquals(expected.length, path.size());
		double hitTime = 0.0;
		for (int i = 0; i < expected.length; i++) {
			PathElement element = (PathElement) path.elementAt(i);
			assertEquals(expected[i], element.getPathArea().getId());
			assertTrue(element.getPathArea().contains(element.getPoint()));
			// Hit times may repeat but never fall; the loop leaves hitTime at the last element's
			// value.
			assertTrue(element.getHitTime() >= hitTime);
			hitTime = element.getHitTime();
		}
		assertEquals(0.0, ((PathElement) path.firstElement()).getHitTime(), 0.0);
		assertEquals(1.0, hitTime, 1e-9);
	}

	@Test
	public void computePathFindsItsWayAroundALoopOfPathAreas() throws Exception {
		// a link from the garden's west to its south-west closes a ring of four path areas
		File file = File.createTempFile("pathareas", ".txt");
		file.deleteOnExit();
		FileWriter out = new FileWriter(file);
		// Appends one more line in the file's id,direction,id form, linking GartenW southward to
		// GartenSW.
		out.write(new String(Files.readAllBytes(new File("../web/pathareas.txt").toPath())) + "GartenW,S,GartenSW\n");
		out.close();
		House house = new House(new Dimension(300, 240), web("images/house.gif"), web("areas.txt"), file.toURI().toURL());
		PathArea from = house.getPathArea("GartenNW");
		PathArea to = house.getPathArea("GartenO");
		Vector path = house.computePath(new PathElement(from, from.randomPointWithin()),
			new PathElement(to, to.randomPointWithin()));
		// The ring allows more than one route, so only the rule is checked: each step stays in its
		// area or moves to one of its four neighbours.
		for (int i = 1; i < path.size(); i++) {
			PathArea before = ((PathElement) path.elementAt(i - 1)).getPathArea();
			PathArea next = ((PathElement) path.elementAt(i)).getPathArea();
			assertTrue(next.getId(), next == before || next == before.getNeighbour(PathArea.NORTH)
				|| next == before.getNeighbour(PathArea.SOUTH) || next == before.getNeighbour(PathArea.EAST)
				|| next == before.getNeighbour(PathArea.WEST));
		}
		assertSame(to, ((PathElement) path.lastElement()).getPathArea());
	}

	@Test
	public void computePathFromAnElementWithoutAPointWithinTheSamePathArea() throws Exception {
		House house = house();
		PathArea area = house.getPathArea("Kueche");
		PathElement right = new PathElement(area, area.randomPointWithin());
		// Even with a null start point the path holds the start element plus the given end
		// element, whose hit time becomes 1.0.
		Vector path = house.computePath(new PathElement(area, null), right);
		assertEquals(2, path.size());
		assertSame(right, path.lastElement());
		assertEquals(1.0, right.getHitTime(), 0.0);
	}
}
