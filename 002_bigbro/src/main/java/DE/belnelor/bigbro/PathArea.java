package DE.belnelor.bigbro;

/**
 * A PathArea is a rectangular region in which a forest of paths is located.
 *
 */
public class PathArea extends Area {
   /**
    * Opposite directions are negations of each other, so callers get the reverse link with
    * -direction.
    */
   public static final int NORTH = 1;
   public static final int SOUTH = -1;
   public static final int EAST = 3;
   public static final int WEST = -3;

   /**
    * NORTH, SOUTH, EAST and WEST neighbours.
    */
   private PathArea[] neighbours = new PathArea[4];

   public PathArea(String id, int x, int y, int w, int h) {
      super(id, x, y, w, h);
   }

   public PathArea getNeighbour(int direction) {
      return neighbours[mapDirection(direction)];
   }

   public void setNeighbour(int direction, PathArea pathArea) {
      neighbours[mapDirection(direction)] = pathArea;
   }

   // 1, 2, 3 -> 1, 2, 3
   // -1, -2, -3, -> 0, 1, 2
   protected int mapDirection(int direction) {
      // Maps 1 to 1, -1 to 0, 3 to 3 and -3 to 2 within the four-slot array; 0 maps to -1, and
      // codes with an absolute value above 4 fall outside the array.
      return direction > 0 ? direction : - direction - 1;
   }
}
