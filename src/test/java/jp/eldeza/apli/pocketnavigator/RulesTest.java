/*
 * Tests the static helpers of GPSdata and BetweenPoint directly, without an activity. They cover
 * decimal and degree-minute-second conversion, 16-point direction names, building a Calendar from
 * strings, bearing and distance.
 */
package jp.eldeza.apli.pocketnavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void degreeSplitsTruncateTowardZeroAndJoinBack() {
		assertEquals(35, GPSdata.degreeDoFrom10To60(35.6812), 0);
		// 0.6812 × 60 = 40.872, giving 40 minutes; 0.872 × 60 = 52.32 seconds.
		assertEquals(40, GPSdata.degreeHunFrom10To60(35.6812), 0);
		assertEquals(52.32, GPSdata.degreeByouFrom10To60(35.6812), 1e-6);
		assertEquals(35.6812, GPSdata.degreeFrom60To10(35, 40, 52.32), 1e-9);
		// Each part keeps the sign, so -35.5 splits into -35 degrees and -30 minutes, and joining
		// back needs both parts negative.
		assertEquals(-35, GPSdata.degreeDoFrom10To60(-35.5), 0);
		assertEquals(-30, GPSdata.degreeHunFrom10To60(-35.5), 0);
		assertEquals(-35.5, GPSdata.degreeFrom60To10(-35, -30, 0), 1e-9);
	}

	@Test
	public void dirStringHasSixteenSectorsWithUpperEdgesInside() {
		String[] names = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
		for (int i = 0; i < 16; i++) {
			// Upper edges lie at 4.75 + 22.5 × i and belong to their own sector; 0.01 more falls
			// into the next one, and past the NNW edge the name wraps to N.
			double upper = 4.75 + 22.5 * i;
			assertEquals(names[i], GPSdata.getDirString(upper));
			assertEquals(names[(i + 1) % 16], GPSdata.getDirString(upper + 0.01));
		}
		assertEquals("N", GPSdata.getDirString(360));
		assertEquals("N", GPSdata.getDirString(-10));
		// 360 and -10 both give N, and NaN gives an empty string.
		assertEquals("", GPSdata.getDirString(Double.NaN));
	}

	@Test
	public void changeCalFrmStrTakesOneBasedMonthsRollsOverAndRejectsText() {
		Calendar cal = GPSdata.changeCalFrmStr("2026", "12", "17", "9", "7", "2");
		assertEquals("2026/12/17 9:7:2", new GPSdata("x", 0, 0, cal).getTimeString());
		// Months are one based, and 13 rolls over into January of the following year instead of
		// failing; text that is not a number throws NumberFormatException.
		cal = GPSdata.changeCalFrmStr("2026", "13", "1", "0", "0", "0");
		assertEquals(2027, cal.get(Calendar.YEAR));
		assertEquals(Calendar.JANUARY, cal.get(Calendar.MONTH));
		try {
			GPSdata.changeCalFrmStr("2026", "x", "1", "0", "0", "0");
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void calcDirectionRunsCounterclockwiseFromNorth() {
		// A point one degree north gives 0 and one degree east gives 270, so the result runs
		// counterclockwise; setDistDir stores 90 for an eastward target, so getDir runs clockwise.
		assertEquals(0, BetweenPoint.calcDirection(0, 0, 1, 0), 1e-9);
		assertEquals(270, BetweenPoint.calcDirection(0, 0, 0, 1), 1e-9);
		assertEquals(180, BetweenPoint.calcDirection(0, 0, -1, 0), 1e-9);
		assertEquals(90, BetweenPoint.calcDirection(0, 0, 0, -1), 1e-9);
		GPSdata here = new GPSdata("here", 0, 0, null);
		here.setDistDir(0, 1);
		assertEquals(90, here.getDir(), 1e-9);
	}

	@Test
	public void calcDistanceIsMetresOnTheEllipsoid() {
		// One degree of the equator: 6378137 m × π / 180.
		assertEquals(111319.49, BetweenPoint.calcDistance(0, 0, 0, 1), 0.01);
		// The same point gives exactly zero metres.
		assertEquals(0, BetweenPoint.calcDistance(35, 139, 35, 139), 0);
	}
}
