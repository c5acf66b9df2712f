package DE.belnelor.bigbro;

import java.awt.Point;

/**
 * For a HouseView this class lets the animation run along paths held by it.
 *
 */
public class PathElement {
   /*
    * The point of this path element.
    */
   private Point point;
   
   /**
    * The area in which this path element is located.
    */
   private PathArea pathArea;

   /**
    * Fraction of the whole path length at which this element is reached.
    */
   private double hitTime;

   public PathElement(PathArea pathArea, Point point) {
      this.pathArea = pathArea;
      this.point = point;
   }

   public Point getPoint() {return point;}

   public PathArea getPathArea() {return pathArea;}

   public double getHitTime() {return hitTime;}

   public void setHitTime(double hitTime) {
      this.hitTime = hitTime;
   }

   public String toString() {
      // Throws a NullPointerException if the path area or point is null.
      return "[" + pathArea.toString() + " - " + point.toString() + "]";
   }
}
