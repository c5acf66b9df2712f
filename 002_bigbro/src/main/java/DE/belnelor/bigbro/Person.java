package DE.belnelor.bigbro;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

/** 
 * A single person that is tracked.  Of interest here is mainly the
 * method computePosition() as it handles the translation
 * between the logical Points of way supplied by the positions file
 * and the physical positions to be drawn later by the SpyCanvas.  It
 * works by moving the current position of the Person every frame by
 * a step computed from the current and the previous logical path
 * point. This ensures that a Person will not jump quite as much as it
 * would, if it moved to each new destination immediately.
 */

public class Person {
    public boolean fadeIn=false;
   private String name;
    private Color color;
    int red;
    int green;
    int blue;
    int currentRed;
    int currentGreen;
    int currentBlue;

    private Point position;
    private Point pathPoint;
    private Point previousPathPoint=new Point(0,0);
    private Point velocity;
    private boolean atRest=false;

    private PathElement fromElement, toElement;
    private Vector path, pendingPath;
    private int pathIndex;

    private House house;
    private int startX=0;
    private int startY=0;
    private int homeX=0;
    private int homeY=0;
    Point op1,op2,op3;

    public Person(String name, Color color, House house) {
	super();
	this.color=color;
	red=color.getRed();
	green=color.getGreen();
	blue=color.getBlue();
	currentRed=0;
	currentGreen=0;
	currentBlue=0;
	
	this.house=house;
	this.name=name;
	PathArea pathArea=house.getRandomPathArea();
	if (pathArea!=null) {
	    fromElement=new
		PathElement(pathArea,
			    pathArea.randomPointWithin()); 
	    position=fromElement.getPoint(); 
	}
	else {	    // Person has no place to be home
	    position=new Point(-3,-3);	
	}
	startX=homeX=position.x;
	startY=homeY=position.y;	    pathPoint=new Point(position.x,position.y);
	velocity=new Point(0,0);
    }

    /**
     * Computes the position of the Person for the next frame. This is
     * the position to be drawn in the next frame by the SpyCanvas.
     */
    public synchronized void computePosition(double hitTime) {
		// On a Mac the color is set to its full value at once, so no fade is shown.
		if(ParameterApplet.runsInMac &(currentRed<red|currentGreen<green|currentBlue<blue)){
			currentRed=red;
			currentGreen=green;
			currentBlue=blue;
		}
		// Fading in raises each channel by one per frame until it reaches its target; a channel at
		// 255 takes 255 frames from black.
		if(!ParameterApplet.runsInMac &fadeIn&(currentRed<red|currentGreen<green|currentBlue<blue)){
			  if(currentRed<red)
			    currentRed++;
			  if(currentGreen<green)
			    currentGreen++;
			  if(currentBlue<blue)
			    currentBlue++;
			  
			  color=new Color(currentRed,currentGreen,currentBlue);
			}
	if (path!=null) {   
	    // Grab the first PathElement if we are just starting path
	    if (pathIndex==0) toElement=(PathElement)path.elementAt(pathIndex);
	    // If hit time of to-PathElement is reached, grab next PathElement
	    if (hitTime < 1.0 && hitTime >= toElement.getHitTime() ) {
		fromElement=toElement;
		if (pathIndex<path.size()-1) pathIndex++;
		toElement=(PathElement)path.elementAt(pathIndex);
	    }

	    /* If hit time is 1 and we haven't hit last PathElement yet
	     * (from and to PathElement are still different) move to last point  
	     */
	    if (hitTime>=1.0 & fromElement!=toElement) {
	    fromElement=toElement;
	    }
	    // Compute normalized time
	    double nt,dt;
	    double tt=toElement.getHitTime();
	    double ft=fromElement.getHitTime();

	    // dt is zero when from and to are the same element; nt is then 1, and the point lands on
	    // toElement.
	    dt=tt-ft;

	    nt=dt>0 ? (hitTime-ft)/dt : 1.0;
	    // Clamping keeps the point on the segment; for example, hitTime 0.5 with ft 0.4 and tt 0.6
	    // gives nt 0.5, the midpoint.
	    nt=Math.min(nt,1.0);
	    nt=Math.max(nt,0.0);
	    
	    // Compute actual position in-between the way points
	    previousPathPoint.x= pathPoint.x;
	    previousPathPoint.y= pathPoint.y;
	    pathPoint.x= (int)(nt * toElement.getPoint().x +
		(1-nt) * fromElement.getPoint().x);
	    pathPoint.y= (int) (nt * toElement.getPoint().y +
		(1-nt) * fromElement.getPoint().y);

	    // Extrapolate physical position in case of first move or open end
	    if (pathIndex!=0) {
		// Velocity blends two parts, 2/3 of the step between old and new path point and 1/3 of the
		// gap to the target. Integer division truncates toward zero, so a gap of 1 or 2 pixels
		// adds nothing.
		velocity.x=(2 * (pathPoint.x - previousPathPoint.x) +
			       (pathPoint.x - position.x)) /3;
		velocity.y=(2 * (pathPoint.y - previousPathPoint.y) +
			       (pathPoint.y - position.y)) /3;
		position.x+=velocity.x;
		position.y+=velocity.y;
		atRest=false;
	    } else {      // First (or open end) - move directly
		// atRest makes the direct jump happen only once per new path, on the frame after
		// resetTime() sets pathIndex to 0.
		if (!atRest) {
		position.x= pathPoint.x;
		position.y= pathPoint.y;
		atRest=true;
		}
	    }
	}
    }

    public Point getPosition() {
	return position;
    }

 /** 
     * Returns the Person ID as loaded from the server
     */
    public String getId() {
	return name;
    }
 /**
     * Draws the current position with the current color on the given Graphics.
     */
    public void paintInto(Graphics g) {
	g.setColor(color);
	g.fillOval(position.x,position.y,3,3);
    }
 
   /**
     * Draws a line from the last drawn position to the current position
     * of this Person into the given Graphics.
     */
    void paintPathLine(Graphics g) {
	g.setColor(color);
	if(op1!=null)
	   g.drawLine(op1.x,op1.y,position.x,position.y);
	op1=new Point(position.x,position.y);
    }

 /**
     * Draws the last three positions of this Person, each one darker than the newer one.
     */
 void paintTrails(Graphics g) {
    g.setColor(color.darker().darker().darker());
    if(op3!=null)
	g.fillOval(op3.x,op3.y,3,3);
    g.setColor(color.darker().darker());
    if(op2!=null)
	g.fillOval(op2.x,op2.y,3,3);
    g.setColor(color.darker());
    if(op1!=null)
	g.fillOval(op1.x,op1.y,3,3);
    op3=op2;
    op2=op1;
    op1=new Point(position.x,position.y);
  }



    /**
     * Draws the path of this Person into the given Graphics.
     */
    void paintPath(Graphics g) {
	if (path==null) return;

	Color c=Color.gray;
	// The shade rises with the index; i starts at 5 and s is size+4, so the last element gets
	// slightly above 128+50 on each channel.
	int i=5, s=path.size()+4;
	if (path != null) {
	    for (Enumeration e=path.elements();
		 e.hasMoreElements();) {
		g.setColor(new
				  Color((c.getRed()  *i)/s+50,
					(c.getGreen()*i)/s+50,
					(c.getBlue() *i)/s+50));
		PathElement elem=(PathElement)e.nextElement();
		Rectangle r=elem.getPathArea();
		g.fillRect(r.x,r.y,r.width,r.height); 
		i++;
	    }
	}
    }

    /**
     * Returns the color of this Person.
     */
    public Color getColor() {
	return color;
    }

    /**
     * Sets the color of this Person.
     */
    public void setColor(Color color) {
	this.color = color;
    }

    /**
     * Move this Person to a given Area.
     */
    public synchronized void moveTo(String areaName) {
	Area area=house.getArea(areaName);
	Point areaPoint=area.randomPointWithin(); 
	PathArea pathArea=area.getPathArea(); 
	moveTo(new 
	    PathElement(pathArea,areaPoint)); 
    }
    
    /**
     * Move this Person to a given PathElement.
     */
    public synchronized void moveTo(PathElement destination) {
	// If a move is still under way, the new path starts at the end of the current path, not at the
	// last reached element.
	PathElement fromElem=((fromElement!=toElement)&(path!=null))?
	    (PathElement)path.elementAt(path.size()-1) : fromElement;
	// pendingPath is only applied in resetTime(), so the latest call before the interval ends
	// wins.
	if (fromElem!=null & destination!=null)
	    pendingPath=house.computePath(fromElem,destination);
    }

    /**
     * Like moveTo(PathElement), but takes random point inside given PathArea
     */
    public synchronized void moveTo(PathArea pathArea) {
	moveTo(new
		     PathElement(pathArea,
				 pathArea.randomPointWithin())); 
    }

    /**
     * Like moveTo(PathElement), but takes random PathArea
     */
    public synchronized void moveToRandom() {
	moveTo(house.getRandomPathArea());
    }

    /**
     * To be called by Animator at the end of an update interval
     */
    public synchronized void resetTime() {
	// If from and to differ here, the person was still travelling when the interval ended.
	if (fromElement!=toElement)
	    ParameterApplet.println(7,this+" did not reach destination in time!");
	// The pending path becomes active and starts from its first element; pendingPath is
	// cleared, so a person that moveTo is not called for again stays where it is.
	path=pendingPath;
	pendingPath=null;
	pathIndex=0; 
    }

    /**
     * Returns a String representation of this Person.
     */
    public String toString() {
	return "Person["+name+", "+color+"]";
    }


}
