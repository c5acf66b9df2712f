/*
 * Animates one piece of countdown text that drifts in a straight line across the applet while it
 * fades from the background colour to the foreground colour, holds, and fades back. The
 * constructor picks a random font, phase lengths and start and end points, and records the start
 * time. Each frame, compute() sets colour and position from the elapsed time and returns false
 * once the total time is over; paintInto then draws the text. The text comes from the applet's
 * string methods, chosen by kind.
 */
package DE.belnelor.bigbro;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

public class CountdownDigits {
  public static final int CURRDATE = 0;
  public static final int WEEKDAY = 1;
  public static final int DAYSLEFT = 2;
  public static final int HOURSLEFT = 3;
  public static final int DAYSINTO = 4;
  /**
   * Kinds 0 to 4 keep the text taken in the constructor; kinds 5 to 9 ask the applet again on
   * every paint.
   */
  public static final int MAXCACHE = DAYSINTO; // z.B. werden alle Strings
                                               // oberhalb dieser Grenze nicht
                                               // ge-cached, sondern immer neu
                                               // erzeugt.
  public static final int TIME = 5;
  public static final int MINUTESLEFT = 6;
  public static final int SECONDSLEFT = 7;
  public static final int MSLEFT = 8;
  public static final int ALLLEFT = 9;

  /**
   * Highest kind number, 9.
   */
  public static final int PROGRAMS = ALLLEFT;

  /**
   * Nominal phase lengths in milliseconds; each one is varied by up to a quarter either way, so IN
   * gives 2250 to 3750.
   */
  public static final int IN = 3000;
  public static final int KEEP = 1000;
  public static final int OUT = 6000;

  /** Schriftgroessen (in Punkt) */
  public static int fontMin = 10;
  public static int fontMax = 18;

  private int kind = CURRDATE;
  private Color color;
  private Font font;
  private Point position;
  private Point previousPosition;
  private Point startPosition;
  private Point endPosition;
  private long startTime;
  private CountdownApplet countdownApplet;
  private long fadeInTime;
  private long keepTime;
  private long fadeOutTime;
  private long totalTime;

  private double progress = 0.0; // 1.0 == complete, 0.0 == not shown at all
  private String text = null;

  public CountdownDigits(CountdownApplet ca, CountdownCanvas cc, int kind) {
    countdownApplet = ca;
    double rand = Math.random();
    // Style odds: bold 50%, plain 30%, italic 20%.
    int style = (rand < .5 ? Font.BOLD : (rand < .8 ? Font.PLAIN : Font.ITALIC));
    font = new Font(cc.getFont().getName(), style, randomValue(fontMin, fontMax));
    this.kind = kind;
    fadeInTime = (long) (IN + Math.random()*IN/2 - IN/4);
    keepTime = (long) (KEEP + Math.random()*KEEP/2 - KEEP/4);
    fadeOutTime = (long) (OUT + Math.random()*OUT/2 - OUT/4);
    totalTime = fadeInTime + keepTime + fadeOutTime;
    // Measured once here, so the text's width and height come from its first value even for kinds
    // whose text changes later.
    text = currentString();
    FontMetrics metric = cc.getFontMetrics(font);
    int textWidth = metric.stringWidth(text);
    int textHeight = metric.getHeight();
    // random start and end anywhere inside the applets size dimensions
    // including text width
    int startX = randomValue(-textWidth, ca.size().width);
    int endX   = randomValue(-textWidth, ca.size().width);
    // vertical range including the font's descent and ascent
    int startY = randomValue(-metric.getMaxDecent(), ca.size().height + metric.getMaxAscent());
    int endY =   randomValue(-metric.getMaxDecent(), ca.size().height + metric.getMaxAscent());
    startPosition = new Point(startX, startY);
    endPosition   = new Point(endX,   endY);
    position = new Point(startPosition.x, startPosition.y);
    previousPosition = new Point(position.x, position.y);

    startTime = System.currentTimeMillis();
    // Starts in the background colour, so the text is invisible until compute() first runs.
    color = ca.getBackground();
  }

  /**
   * Swaps reversed bounds and returns a value from min up to max. The subtraction is done in long
   * so that max - min cannot overflow int. Equal bounds return min.
   */
  protected int randomValue(int min, int max) {

    if (min > max) {
      int tmp = min;
      min = max;
      max = tmp;
    }
    return (int) (min + (Math.random() * ((long) max - (long) min)));
  }


  protected String currentString() {
    switch (kind) {
      case CURRDATE:
        return countdownApplet.currentDateString();
      case WEEKDAY:
        return countdownApplet.currentWeekdayString();
      case DAYSLEFT:
        return countdownApplet.remainingDaysString();
      case HOURSLEFT:
        return countdownApplet.remainingHoursString();
      case DAYSINTO:
        return countdownApplet.daysIntoString();
      case TIME:
        return countdownApplet.currentTimeString();
      case MINUTESLEFT:
        return countdownApplet.remainingMinutesString();
      case SECONDSLEFT:
        return countdownApplet.remainingSecondsString();
      case MSLEFT:
        return countdownApplet.remainingMSString();
      case ALLLEFT:
        return countdownApplet.remainingDateString();
      default:
        // Returned for any kind outside 0 to 9.
        return "illegal value!";
    }
  }

  /**
   * Returns progress, which only computeColor sets, so during the hold phase it keeps the last
   * fade-in factor.
   */
  public double getZValue() {
    return progress;
  }

  public boolean compute() {
    long currTime = System.currentTimeMillis();
    long diffTime = currTime - startTime;
    double factor = 0.0;
    if (diffTime < fadeInTime) {
      color = computeColor(diffTime, fadeInTime);
    } else {
      if (diffTime < (fadeInTime + keepTime)) {
        color = countdownApplet.getForeground();
      } else { // fadeOut
        if (diffTime < totalTime) {
          // Counts down from fadeOutTime to 0, so the fade-out factor runs from 1 to 0.
          long remainingTime = fadeOutTime - (diffTime - (fadeInTime + keepTime));
          color = computeColor(remainingTime, fadeOutTime);
        } else {
          return false; // fertig!
        }
      }
    }
    // nicht vergessen: die Position muss ebenfalls berechnet werden.
    factor = ((double) diffTime) / totalTime;
    previousPosition.x = position.x;
    previousPosition.y = position.y;
    position.x = (int) (endPosition.x * factor  + startPosition.x * (1 - factor));
    position.y = (int) (endPosition.y * factor + startPosition.y * (1 - factor));
    return true;
  }

  /**
   * Factor 0 gives the background colour and 1 the foreground. Example: fadeInTime 3000 and
   * elapsed 1500 give 0.5, so black on white yields 127 per channel after truncation.
   */
  protected Color computeColor(long displayedInterval, long fullInterval) {
    double factor = (double) displayedInterval / fullInterval;
    progress = factor;
    // lineare Interpolation zwischen Hintergrund- und Vordergrundfarbe
    Color fgColor = countdownApplet.getForeground();
    Color bgColor = countdownApplet.getBackground();
    double red   = fgColor.getRed()   * factor + bgColor.getRed()   * (1 - factor);
    double green = fgColor.getGreen() * factor + bgColor.getGreen() * (1 - factor);
    double blue  = fgColor.getBlue()  * factor + bgColor.getBlue()  * (1 - factor);
    return new Color((int) red, (int) green, (int) blue);
  }

  public void paintInto(Graphics g) {
    g.setColor(color);
    g.setFont(font);
    if (kind > MAXCACHE) { // non-standard Strings erzeugen und nicht zu cachen
      text = currentString();
    }
    g.drawString(text, position.x, position.y);
  }
}
