package DE.belnelor.bigbro;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * A generic Area is a rectangle with an ID and otherwise limited functionality.
 *
 */
public class Area extends Rectangle {
   /**
    * The identification of this area.
    */
   private String id;
   /**
    * The PathArea this Area is located in, may be null.
    */
   private PathArea pathArea;

   protected Area() {
   }

   public Area(String id, int x, int y, int w, int h) {
      this.id = id;
      this.x = x;
      this.y = y;
      this.width = w;
      this.height = h;
   }

   public Area(String id, int x, int y, int w, int h, PathArea pathArea) {
      this(id, x, y, w, h);
      this.pathArea = pathArea;
   }

   public PathArea getPathArea() {
      return pathArea;
   }

   public String getId() {
      return id;
   }

   /**
    * Return a random point within this area. The middle is more often chosen than
    * the edges.
    */
   public Point randomPointWithin() {
      // Starts from the centre and moves out by at most half the width and height, so the point
      // stays inside the rectangle.
      Point result = new Point(x + width/2 , y + height/2);
      double xLocation = Math.random() * 2 - 1;
      double yLocation = Math.random() * 2  - 1;
      // Squaring a value in [-1,1] while keeping its sign pulls it towards 0, e.g. 0.5 becomes
      // 0.25, so points cluster around the centre.
      xLocation = Math.pow(xLocation, 2) * (xLocation > 0 ? 1 : -1);
      yLocation = Math.pow(yLocation, 2) * (yLocation > 0 ? 1 : -1);
      // The cast truncates towards zero, which biases results slightly further towards the centre.
      int xAdjustment = (int) (xLocation * width / 2.0);
      int yAdjustment = (int) (yLocation * height / 2.0);
      result.x += xAdjustment;
      result.y += yAdjustment;
      return result;
   }

   public String toString() {
      return "Area[" + id + ", " + x +  ", " + y +  ", " + width +  ", " + height + "]";
   }
}
