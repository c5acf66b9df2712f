/*
 * Moves a Person named anna through the shipped house and replays update intervals: resetTime()
 * opens one, then computePosition() runs with hit times from 0.0 to 1.2, past the end of a path. A
 * resident with no new target must stay put, and one sent again to its own area must stay inside
 * it.
 */
package DE.belnelor.bigbro;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PersonTest {
	/**
	 * house() reads files and throws Exception, so the constructor declares it.
	 */
	private House house = HouseTest.house();
	private Person person = new Person("anna", Color.red, house);

	public PersonTest() throws Exception {
	}

	/** one update interval as the Animator runs it: frames from hitTime 0 on, a few past 1.0 */
	private void refresh() {
		person.resetTime();
		// 121 frames, hit time 0.00 to 1.20 in steps of 0.01.
		for (int i = 0; i <= 120; i++) {
			person.computePosition(i / 100.0);
		}
	}

	@Test
	public void aResidentWithNoNewPositionStaysWhereItIs() {
		person.moveTo("Schlafen2O");
		refresh();
		Point arrived = new Point(person.getPosition());
		for (int refreshes = 0; refreshes < 2; refreshes++) {
			person.resetTime();
			for (int i = 0; i <= 120; i++) {
				person.computePosition(i / 100.0);
				assertEquals(arrived, person.getPosition());
			}
		}
	}

	@Test
	public void aFrameAtHitTimeOneLeavesTheResidentOnItsDestination() {
		person.moveTo("Schlafen2O");
		refresh();
		person.moveTo("Schlafen2O");
		person.resetTime();
		Rectangle destination = new Rectangle(house.getArea("Schlafen2O"));
		// 3 pixels of slack around the area, since the drawn position may sit on its edge.
		destination.grow(3, 3);
		for (int i = 0; i <= 100; i++) {
			person.computePosition(i / 100.0);
			assertTrue(i + ": " + person.getPosition(), destination.contains(person.getPosition()));
		}
	}
}
