package DE.belnelor.bigbro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Configuration data for a house. A house is made up out of a number of interconnected areas. The
 * configuration of this house has to be loaded from two input files and that can take some time.
 *
 */
public class House {
   /**
    * Constants for computation of the directions in which a next area is located.
    */
   public static final int NORTH = 0;
   /**
    * These are array slots 0 to 3 for ranking directions, unlike the signed direction codes in
    * PathArea.
    */
   public static final int SOUTH = 1;
   public static final int EAST = 2;
   public static final int WEST = 3;

   /**
    * The URL of the image file for the house view.
    */
   private URL imageUrl;

   private Area currentArea;

   private PathArea currentPathArea;

   /**
    * House view size.
    */
   private Dimension size;

   /**
    * This is a list of PathArea objects.
    */
   private Hashtable pathAreas = new Hashtable();

   /**
    * This is a vector of PathArea IDs for use in retrieving a random one.
    */
   private Vector pathAreaIds = new Vector();

   /**
    * This is a list of Area objects (the parts of the house image).
    * Every Area object should also reference its PathArea.
    */
   private Hashtable areas = new Hashtable();

   /**
    * @param size Size of the house view image.
    * @param imageUrl The URL of the image file for the house view.
    * @param areaUrl The URL of the file with the Area description.
    * @param pathAreaUrl The URL of the file with the PathArea description.
    */
   public House(Dimension size, URL imageUrl, URL areaUrl, URL pathAreaUrl) {
      this.size = size;
      this.imageUrl = imageUrl;

      // The path areas are loaded first, because the areas reference them.
      if (ParameterApplet.runsInMacNetscape) {
         System.out.println("House: Not loading areas from server\n" +
                            "because Netscape on MacOS may crash!");
      } else {
         try {
            // Path areas must load first, because createAreas resolves each Area's pathAreaId
            // against pathAreas; if this load fails, every Area gets a null PathArea.
            createPathAreas(pathAreaUrl);
         } catch (IOException ioe) {
            SpyCanvas.criticalErrorOccured("Path area description file\n" +
                                           "'" + pathAreaUrl.toExternalForm() + 
                                           "'\ncould not be loaded from server!\n");
            ParameterApplet.doException(5, ioe);
         }
         try {
            createAreas(areaUrl);
         } catch (IOException ioe) {
            SpyCanvas.criticalErrorOccured("Area description file\n" +
                                           "'" + areaUrl.toExternalForm() + 
                                           "'\ncould not be loaded from server!\n");
            ParameterApplet.doException(5, ioe);
         }
      }
   }


   /**
    * Returns the Area with the given ID.
    */
   public Area getArea(String areaId) {
      return (Area) areas.get(areaId);
   }

   /**
    * Returns the PathArea with the given ID.
    */
   public PathArea getPathArea(String id) {return (PathArea) pathAreas.get(id);}

   /**
    * Returns a random PathArea from pathAreas.
    */
   public PathArea getRandomPathArea() {
      if (pathAreaIds.isEmpty()) {
         ParameterApplet.println(3, "No paths available - no animation");
         return null;
      }
      // Math.random() is below 1, so the index stays within 0 to size-1.
      int index = (int) (pathAreaIds.size() * Math.random());
      return getPathArea((String) pathAreaIds.elementAt(index));
   }

   /**
    * Read the information about PathAreas from a text file.
    *
    * @param url The said file, that looks like
    <pre>
    maxXGrid,maxYGrid
    id,x1,y1,x2,y2
    -----
    leftId,N,rightId
    </pre>
    * The first line gives the size of the grid the coordinates are based on. Every following line
    * up to "-----" describes one PathArea by the grid coordinates of two opposite corners.
    *
    * The other lines show the connections between the rectangular areas defined by a PathArea, they
    * are directed from the left tuple to the right. Now the letteres N, S, E or W tell where the neighbour
    * is in relation to the left area.
    */
   protected void createPathAreas(URL url) throws IOException {
      String id, line;
      if (url == null)
         System.out.println("pathAreaDescription == null!");

      long taken = System.currentTimeMillis();

      int x1, y1, x2, y2;
      PathArea pathArea;
      // We lose information here because these numbers are based on the grid, the dimension of the
      // number depends on how fine that grid is.
      int xGrid, yGrid, xGrid2, yGrid2;
      int maxXGrid;
      int maxYGrid;

      FilterInputStream fis = new BufferedInputStream(url.openStream());
      BufferedReader br = new BufferedReader(new InputStreamReader(fis));

      line = br.readLine();

      // A line without a comma makes indexOf return -1 and substring throw, and a missing line
      // makes readLine return null; both abort loading.
      maxXGrid = Integer.parseInt(line.substring(0, line.indexOf(",")));
      String nextStr = line.substring(line.indexOf(",") + 1, line.length());
      maxYGrid = Integer.parseInt(nextStr);

      line = br.readLine();
      // The terminator line is required; without it readLine eventually returns null and equals
      // throws a NullPointerException.
      while (!line.equals("-----")) {
         ParameterApplet.println(10, line);
         id = line.substring(0, line.indexOf(","));
         nextStr = line.substring(line.indexOf(",") + 1, line.length());

         xGrid = Integer.parseInt(nextStr.substring(0, nextStr.indexOf(",")));
         nextStr = nextStr.substring(nextStr.indexOf(",") + 1, nextStr.length());
         yGrid = Integer.parseInt(nextStr.substring(0, nextStr.indexOf(",")));
         nextStr = nextStr.substring(nextStr.indexOf(",") + 1, nextStr.length());

         xGrid2 = Integer.parseInt(nextStr.substring(0, nextStr.indexOf(",")));
         yGrid2 = Integer.parseInt(nextStr.substring(nextStr.indexOf(",") + 1, nextStr.length()));

         // Adjust to house view size:
         x1 = xGrid * size.width / maxXGrid;
         y1 = yGrid * size.height / maxYGrid;
         x2 = xGrid2 * size.width / maxXGrid;
         y2 = yGrid2 * size.height / maxYGrid;
         // The second corner must lie right of and below the first, otherwise the width or height
         // becomes negative.
         pathArea = new PathArea(id, x1, y1, x2 - x1, y2 - y1);
         // A repeated ID replaces the earlier area in the table but is added again to pathAreaIds,
         // making it more likely to be picked.
         pathAreas.put(id, pathArea);
         pathAreaIds.addElement(id);
         ParameterApplet.println(8, "Area: " + pathArea);

         line = br.readLine();
      }

      // Read neighbourhood relations between pathareas.
      // An unknown direction letter keeps the previous direction.
      int direction = 0;
      line = br.readLine();
      while (line != null) {
         ParameterApplet.println(3, line);
         PathArea areaLeft, areaRight;
         String leftId = line.substring(0, line.indexOf(","));
         line = line.substring(line.indexOf(",") + 1, line.length());
         char lineDirection = line.charAt(0);
         // rightId is whatever follows the first comma after the direction letter.
         String rightId = line.substring(line.indexOf(",") +1, line.length());
         areaLeft = (PathArea) pathAreas.get(leftId);
         // An ID that is unknown gives null here, and setNeighbour then throws a
         // NullPointerException.
         areaRight = (PathArea) pathAreas.get(rightId);

         switch (lineDirection) {
         case 'N':
            // north is this one, below that (at higher Y) is south which is -NORTH
            direction = PathArea.NORTH;
            break;
         case 'S':
            direction = PathArea.SOUTH;
            break;
         case 'E':
            // east is this one, (at larger X) is west which is -EAST
            direction = PathArea.EAST;
            break;
        case 'W':
            direction = PathArea.WEST;
            break;
         }
         areaLeft.setNeighbour(direction, areaRight);
         // Each link is stored both ways; the negated code is the opposite side, because N/S and
         // E/W are stored as +1/-1 and +3/-3.
         areaRight.setNeighbour(-direction, areaLeft);

         line = br.readLine();
      }

      taken = System.currentTimeMillis() - taken;
      ParameterApplet.println(7, " took " + taken + "ms");
      br.close();
      fis.close();
   }

   /**
    * Read basic information about Areas from a text file.
    *
    * @param url The said file, that looks like
    <pre>
    maxXGrid,maxYGrid
    id,x1,y1,x2,y2,pathAreaId
    ...
    </pre>
    * The first line gives the size of the grid the coordinates are based on. Every following line
    * describes one Area by the grid coordinates of two opposite corners and the ID of the PathArea
    * it belongs to. Lines starting with "/" are skipped.
    */
   protected void createAreas(URL url) throws IOException {
      String id, pathAreaId, line;
      if (url == null)
         System.out.println("areaDescription == null!");

      long taken = System.currentTimeMillis();

      int x1, y1, x2, y2;
      PathArea pathArea;
      Area area;

      // We lose information here because these numbers are based on the grid, the dimension of the
      // number depends on how fine that grid is.
      int xGrid, yGrid, xGrid2, yGrid2;
      int maxXGrid;
      int maxYGrid;

      FilterInputStream fis = new BufferedInputStream(url.openStream());
      BufferedReader br = new BufferedReader(new InputStreamReader(fis));

      // The first line holds the grid size.
      line = br.readLine();
      // The area grid can differ from the path-area grid; each file is scaled by its own maximum.
      maxXGrid = Integer.parseInt(line.substring(0, line.indexOf(",")));
      maxYGrid = Integer.parseInt(line.substring(line.indexOf(",") + 1, line.length()));

      line = br.readLine();
      while (line != null) {
         if (!line.startsWith("/")) {
            ParameterApplet.println(10, line);
            id = line.substring(0, line.indexOf(","));
            // line now starts with the first coordinate number.
            line = line.substring(line.indexOf(",") + 1, line.length());
            xGrid = Integer.parseInt(line.substring(0, line.indexOf(",")));
            // line now starts with the second coordinate number.
            line = line.substring(line.indexOf(",") + 1, line.length());
            yGrid = Integer.parseInt(line.substring(0, line.indexOf(",")));
            // line now starts with the third coordinate number.
            line = line.substring(line.indexOf(",") + 1, line.length());
            xGrid2 = Integer.parseInt(line.substring(0, line.indexOf(",")));
            // line now starts with the fourth coordinate number.
            line = line.substring(line.indexOf(",") + 1, line.length());
            // The fourth number must also be followed by a comma, since the path area ID comes
            // after it.
            yGrid2 = Integer.parseInt(line.substring(0, line.indexOf(",")));
            line = line.substring(line.indexOf(",") + 1, line.length());
            pathAreaId = line;

            // Adjust to house view size:
            x1 = xGrid * size.width / maxXGrid;
            y1 = yGrid * size.height / maxYGrid;
            x2 = xGrid2 * size.width / maxXGrid;
            y2 = yGrid2 * size.height / maxYGrid;
            // An unknown pathAreaId leaves this Area with a null PathArea.
            pathArea = (PathArea) pathAreas.get(pathAreaId);
            area = new Area(id, x1, y1, x2 - x1, y2 - y1, pathArea);

            // Put it into the list of areas
            this.areas.put(id, area);
            ParameterApplet.println(8, "Area: " + area);
         }
         line = br.readLine();
      }

      taken = System.currentTimeMillis() - taken;
      ParameterApplet.println(7, " took " + taken + "ms");
      br.close();
      fis.close();
   }

   public URL getImageURL() {
      return imageUrl;
   }

   public Dimension getSize() {
      return size;
   }

   /**
    * @param left The first path element containing the first point.
    * @param right The last path element.
    *
    * @return A vector of PathElement objects, directions between the two areas.
    */
   public Vector computePath(PathElement left, PathElement right) {
      long taken = System.currentTimeMillis();
      // The returned string starts with a comma and lists the IDs from left to right, e.g.
      // ",a,b,c"; it is null when no route exists, and substring then throws.
      String pathIds = computePathRecursion(left.getPathArea(), right.getPathArea(), "");
      String currentId = "";
      ParameterApplet.println(10, "Computing path took " + (System.currentTimeMillis() - taken) + "ms");
      Vector path = new Vector();
      Point nextPoint, oldPoint;
      PathArea nextPathArea;
      PathElement pathElement;
      double pathLength = 0.0, lengthNeeded = 0.0;
      pathIds = pathIds.substring(1);
      path.addElement(left);
      oldPoint = left.getPoint();
      // With only one ID, start and end share a path area and no intermediate points are added.
      if (pathIds.indexOf(",") != -1) {
         // The first ID is the start area, already represented by left, so it is skipped.
         String remainingIds = pathIds.substring(pathIds.indexOf(",") + 1,
                                                 pathIds.length());
         // The loop ends once the last of the remaining IDs has been handled.
         while (!currentId.equals(remainingIds)) {
            currentId = remainingIds;
            if (remainingIds.indexOf(",") > -1) {
               currentId = remainingIds.substring(0, remainingIds.indexOf(","));
            }
            remainingIds = remainingIds.substring(remainingIds.indexOf(",") + 1,
                                                  remainingIds.length());
            // The last ID is the end area and is also visited here, so it gets a random point
            // before right is appended.
            nextPathArea = (PathArea) pathAreas.get(currentId);
            nextPoint = nextPathArea.randomPointWithin();
            // oldPoint is null only when left has no point, in which case that first distance is
            // not counted, here and for right below.
            if (oldPoint != null) {
               pathLength += Math.sqrt(Math.pow(nextPoint.x - oldPoint.x, 2.0) +
                                       Math.pow(nextPoint.y - oldPoint.y, 2.0));
            }
            oldPoint = nextPoint;
            pathElement = new PathElement(nextPathArea, nextPoint);
            path.addElement(pathElement);
         }
      }
      nextPathArea = right.getPathArea();
      nextPoint = right.getPoint();
      if (oldPoint != null)
         pathLength += Math.sqrt(Math.pow(nextPoint.x - oldPoint.x, 2.0) +
                                 Math.pow(nextPoint.y - oldPoint.y, 2.0));
      oldPoint = nextPoint;
      path.addElement(right);
      // Set hit times!
      Enumeration pathElements = path.elements();
      Point last = null;
      while (pathElements.hasMoreElements()) {
         PathElement next = (PathElement) pathElements.nextElement();
         Point current = next.getPoint();
         if (last != null) lengthNeeded += Math.sqrt(Math.pow(current.x - last.x, 2.0) +
                                                     Math.pow(current.y - last.y, 2.0));
         // set hit time!
         last = current;
         // The hit time is the fraction of total length reached at this element, e.g. segments of
         // 30 and 70 give 0, 0.3 and 1.0; a zero-length path marks every element as 1.0.
         next.setHitTime(pathLength > 0.0 ? lengthNeeded / pathLength : 1.0);
      }
      return path;
   }

   /**
    * Compute which path left has to chose to get to right.
    *
    * @return The path between left and right as a string of IDs along the path, left and
    * right included, showing the way "a,b" for going over a then over b to that other Area.
    */
   protected String computePathRecursion(PathArea left, PathArea right, String help) {
      String result, nextHelp;
      Vector neighbours;
      PathArea nextPathArea;
      Enumeration nextPathAreas;

      // Resursive abort condition:
      if (left.equals(right)) {
         return help + "," + right.getId();
      }
      // Compute the other PathAreas in dependency to their neighbourIds
      neighbours = orderedList(left, computeOrder(left, right, help));
      nextPathAreas = neighbours.elements();
      while (nextPathAreas.hasMoreElements()) {
         nextPathArea = (PathArea) nextPathAreas.nextElement();
         // Resursive call:
         nextHelp = help + "," + left.getId();
         result = computePathRecursion(nextPathArea, right, nextHelp);
         if (result != null)
            return result;
      }
      return null;
   }

   /**
    * @param next Left
    * @param driftOrder Order of neighbourhoods.
    *
    * @return A list of adjacent Areas for 'next' in order of driftOrder, so all members of 'next's
    * neighbourIds.
    */
   protected Vector orderedList(PathArea next, int[] driftOrder) {
      // Ranks run from 3 down to 1, so a direction ranked 0 (no usable neighbour) is never added
      // and null neighbours are left out.
      Vector neighbours = new Vector(4);
      for (int j = 3; j > 0; j--) {
         if (driftOrder[NORTH] == j)
            neighbours.addElement(next.getNeighbour(PathArea.NORTH));
         if (driftOrder[SOUTH] == j)
            neighbours.addElement(next.getNeighbour(PathArea.SOUTH));
         if (driftOrder[EAST] == j)
            neighbours.addElement(next.getNeighbour(PathArea.EAST));
         if (driftOrder[WEST] == j)
            neighbours.addElement(next.getNeighbour(PathArea.WEST));
      }
      return neighbours;
   }

   /**
    * @param left Let's see from here.
    * @param right to there.
    * @param help indicates how far since left we already wandered.
    *
    * @return An array with length 4 for NORTH, SOUTH, EAST, WEST with values of 0 (worst)
    * to 3 (best).
    */
   protected int[] computeOrder(PathArea left, PathArea right, String help) {
      int[] driftOrder = new int[4];
      driftOrder[NORTH] = heuristik(left, right, help, PathArea.NORTH);
      driftOrder[SOUTH] = heuristik(left, right, help, PathArea.SOUTH);
      driftOrder[EAST] = heuristik(left, right, help, PathArea.EAST);
      driftOrder[WEST] = heuristik(left, right, help, PathArea.WEST);
      return driftOrder;
   }

   /**
    * @param left Coordinates of the area to start from.
    * @param right Coordinates of the area to arrive to.
    *
    * @return A value evaluating the drift integer promoting the chance of being chosen when paths
    * are preferred.
    * @param drift indicates the drift of the random point near the current one, can be 1, -1, 3 or -3.
    */
   protected int heuristik(PathArea left, PathArea right, String help, int drift) {
      int result = 0;
      boolean adjacent;
      int range = 0;
      int next = 0;
      // A neighbour we have already passed, any ID in help, is ruled out, so the search never
      // runs in a cycle.
      boolean isNeighbour = left.getNeighbour(drift) == null ? false :
         (help + ",").indexOf("," + left.getNeighbour(drift).getId() + ",") == -1;
      if (isNeighbour) {
         result++;
         switch (drift) {
         case PathArea.NORTH:
            // The target is in this direction only if it lies wholly beyond this area's edge, with
            // no overlap.
            adjacent = left.y > right.y + right.height;
            break;
         case PathArea.SOUTH:
            adjacent = right.y > left.y + left.height;
            break;
         case PathArea.EAST:
            adjacent = left.x > right.x + right.width;
            break;
         case PathArea.WEST:
            adjacent = right.x > left.x + left.width;
            break;
         default:
            adjacent = false;
            break;
         }
         if (adjacent) {
            result++;
            switch (drift) {
            case PathArea.NORTH:
               range = left.y - (right.y + right.height);
               break;
            case PathArea.SOUTH:
               range = right.y - (left.y + left.height);
               break;
            case PathArea.EAST:
               range = left.x - (right.x + right.width);
               break;
            case PathArea.WEST:
               range = right.x - (left.x + left.width);
               break;
            default:
               break;
            }
            // The `|` is a non-short-circuit boolean or; both sides are plain comparisons, so the
            // result is the same.
            next = (drift == PathArea.NORTH | drift == PathArea.SOUTH) ?
               Math.max(left.x - (right.x + right.width), right.x - (left.x + left.width)) :
               Math.max(left.y - (right.y + right.height), right.y - (left.y + left.height));
            // The best rank goes to a direction whose gap exceeds the sideways offset, so the main
            // axis of separation is preferred.
            if (range > next)
               result++;
         }
      }
      return result;
   }
   
   /**
    * Paints nothing.
    */
   public void paintInto(Graphics g) {
   }

   protected void paintPathAreas(Graphics g) {
      g.setColor(Color.gray);
      Enumeration paths = pathAreas.elements();
      Area a;
      while (paths.hasMoreElements()) {
         // All values in pathAreas are PathArea, a subclass of Area, so the cast holds.
         a = (Area) paths.nextElement();
         g.drawRect(a.x, a.y, a.width, a.height);
      }
   }

   protected void paintAreas(Graphics g) {
      g.setColor(Color.gray);
      Enumeration paths = areas.elements();
      Area a;
      while (paths.hasMoreElements()) {
         a = (Area) paths.nextElement();
         g.drawRect(a.x, a.y, a.width, a.height);
      }
   }
}
