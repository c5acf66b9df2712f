package DE.belnelor.bigbro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/** 
 * Paints a smily-face in the given Graphics.
 */ 


public class Smily extends SuspendableThread{
  public static final long PIXELMOVETIME= 1000;
  public static final long MINKEEPTIME= 100;
  public static final long MAXKEEPTIME=5000;// 5 secs
  public static final long COLORREPEATTIME=2500;
  public static final int X=0, Y=1;
  public static final Dimension absoluteSize=new Dimension(16,16);
  public static final int absoluteSmily[][][]={ // absolute positions
    // left eye
    new int[][] {new int[] {5,4},  new int[] {5,5}, new int[] {5,6},
                 new int[] {4,5},  new int[] {6,5}},
    // right eye
    new int[][] {new int[] {10,4},  new int[] {10,5}, new int[] {10,6},
                 new int[] {9,5},   new int[] {11,5}},
    // speak hole
    new int[][] {new int[] {5,11}, new int[] {6,12}, new int[] {7,12},
    		 new int[] {8,12}, new int[] {9,12}},
    // cheeks
    new int[][] {new int[] {3,10}, new int[] {4,11}, new int[] {10,11},
    		 new int[] {11,11}, new int[] {12,10}},
    // 'empty'
    new int[][] {new int[] {0,7},  new int[] {8,15}, new int[] {15,7},
    		 new int[] {7,0},  new int[] {8,0}},
    new int[][] {new int[] {0,8},   new int[] {15,8},  new int[] {2,9},
    		 new int[] {13,9}, new int[] {7,15}},
    // corners SW,SE,NE,NW
    new int[][] {new int[] {0,10}, new int[] {1,12}, new int[] {2,13},
    		 new int[] {3,14}, new int[] {5,15}},
    new int[][] {new int[] {10,15}, new int[] {12,14}, new int[] {13,13},
    		 new int[] {14,12}, new int[] {15,10}},
    new int[][] {new int[] {10,0}, new int[] {12,1}, new int[] {13,2},
    		 new int[] {14,3}, new int[] {15,5}},
    new int[][] {new int[] {0,5}, new int[] {1,3}, new int[] {2,2},
    		 new int[] {3,1}, new int[] {5,0}}
  };
  
  private long updateInterval=1000/20; //milliseconds
  private Rectangle bounds;
  private int baseSmily[][][];
  private int currentSmily[][][];
  private Color colors[];
  private SpyCanvas canvas;
  private Vector persons;
  private long startTime;


  public Smily(SpyCanvas canvas, Vector persons, Rectangle bounds) {
    super();
    this.canvas=canvas;
    this.persons=persons;
    setBounds(bounds);
  }

  public void setBounds(Rectangle bounds) {
    this.bounds=bounds;
    // Scale the absolute positions into the given bounds
    baseSmily=new int[absoluteSmily.length][absoluteSmily[0].length]
			[absoluteSmily[0][0].length];
    for (int j=0; j<baseSmily.length; j++)  
      for (int k=0; k<baseSmily[0].length; k++) {// X, Y
        // The 16x16 grid is scaled into the bounds; for example, x=8 in a 32-wide box at x=100
        // gives 116.
        baseSmily[j][k][X]=absoluteSmily[j][k][X]*bounds.width/absoluteSize.width
	  +bounds.x;
        baseSmily[j][k][Y]=absoluteSmily[j][k][Y]*bounds.height/absoluteSize.height
	  +bounds.y;
      }
  }

  public void paintInto(Graphics g) {
    if (currentSmily==null || colors==null) return;
    for (int j=0; j<currentSmily.length; j++) {
      g.setColor(colors[j]);
	for (int k=0; k<currentSmily[0].length; k++)
      g.fillRect(currentSmily[j][k][X],currentSmily[j][k][Y],2,2);
    }
  }

  public void run() {
    startTime=System.currentTimeMillis();
    finishing=false;
    finished=false;
    long currentTime, time;
    // Only as many groups are drawn as there are persons, up to the 10 groups in the table; person
    // i draws group i.
    currentSmily=new int[Math.min(persons.size(),baseSmily.length)][5][2];
    colors=new Color[Math.min(persons.size(),baseSmily.length)];
    // First move from the persons' positions to the smily
    move(false); // reverse=false

    // Now show the smily
    for (int j=0; j<currentSmily.length; j++)
      for (int k=0; k<currentSmily[0].length; k++)  // X, Y
	for (int l=0; l<2; l++) {//X,Y
          currentSmily[j][k][X] = baseSmily[j][k][X];
	  currentSmily[j][k][Y] = baseSmily[j][k][Y];
        }//for
    canvas.newFrame();

    currentTime=System.currentTimeMillis();
    time=System.currentTimeMillis();

    // Keep at least MINKEEPTIME, at most MAXKEEPTIME, otherwise until finishing
    while((!finishing |
	  System.currentTimeMillis()<currentTime+MINKEEPTIME)
          & System.currentTimeMillis()<currentTime+MAXKEEPTIME) {
      int i=0;
      for (Enumeration e=persons.elements(); e.hasMoreElements()
	     && i<currentSmily.length; i++) {

        Person p=(Person)e.nextElement();
	colors[i]=colorWabble(p);
      }
      canvas.newFrame();
      do { // to ensure waking up even when suspended
	try{ 
	  time+=updateInterval;
	  Thread.sleep(Math.max(0,time-System.currentTimeMillis()));
	} catch (InterruptedException ix) {/* ignore */}
      } while (suspended);
    } // while

    // Shift smily back to the persons' positions
    move(true);
    canvas.paintPersons();
    finished=true;
  } // run()

  protected Color colorWabble(Person p) {
    // Use a sine-function to wabble the smily colors
    double r=(Math.sin(2*Math.PI*(((double)System.currentTimeMillis()-
	 startTime)/COLORREPEATTIME))+1)/2;

    int red=p.getColor().getRed();
    int green=p.getColor().getGreen();
    int blue=p.getColor().getBlue();
    // Each channel moves toward white by the factor r, so r=1 gives pure white.
    return new Color(red+(int)((255-red)*r),
		     green+(int)((255-green)*r),
    		     blue+(int)((255-blue)*r)
		     );
  }

  protected void move(boolean reverse) {
    long currentTime, time;
    currentTime=System.currentTimeMillis();
    time=System.currentTimeMillis();

    while(System.currentTimeMillis()<currentTime+PIXELMOVETIME) {
      // Compute the factor ranging from 0 to 1, or from 1 to 0
      // if reverse=true.
      double r=(double)System.currentTimeMillis()-currentTime;
      r/=PIXELMOVETIME;
      if (reverse) r=1-r;
      int i=0;
      for (Enumeration e=persons.elements(); e.hasMoreElements()
	     && i<currentSmily.length; i++) {

        Person p=(Person)e.nextElement();
	Color c=p.getColor();
	Color targetColor=colorWabble(p); // The wabbled smily color

	// Color and position are blended together, so the dots leave each person's spot in its own
	// color and arrive wobbling at the face.
	colors[i]=new Color((int)(r*targetColor.getRed()   + (1-r)*c.getRed()),
			    (int)(r*targetColor.getGreen() + (1-r)*c.getGreen()),
			    (int)(r*targetColor.getBlue()  + (1-r)*c.getBlue()));

	//Compute the positions of the single dots the smily's made of
        for (int j=0; j<5; j++) {
	  currentSmily[i][j][X] =
			(int)(r*baseSmily[i][j][X] + (1-r)* p.getPosition().x);
	  currentSmily[i][j][Y] =
			(int)(r*baseSmily[i][j][Y] + (1-r)* p.getPosition().y);
	}
      }  // for
      canvas.newFrame();
      do { // to ensure waking up even when suspened
	try{ 
	  time+=updateInterval;
	  Thread.sleep(Math.max(0,time-System.currentTimeMillis()));
	} catch (InterruptedException ix) {/* ignore */}
      } while (suspended);
    } //while
  } // move()

}
