package DE.belnelor.bigbro;

import java.awt.Color;
import java.awt.GridLayout;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
Main Applet class. Mostly activities of its canvas that is used for drawing are delegated to another class, 
Main tasks of this class include initalizing of threads, needed classes and returning infos on the applet.
*/

public class SpyApplet extends ParameterApplet {

  /**
   * Compile-time switches that select which drawing modes are used; only trails are on.
   */
  public static final boolean PAINT_PATH=false;
  public static final boolean PAINT_AREAS=false;
  public static final boolean PAINT_PATHAREAS=false;
  public static final boolean PAINT_TRAILS=true;
  public static final boolean PAINT_PATHLINE=false;
  public static final boolean KEEP_PAINTED=false;
  
  private SpyCanvas canvas;
  private PositionLoader positionLoader;
  private Animator animator;
  private Vector persons;

  /**
  Resets the critical error flag of the SpyCanvas class.
  Creates a new Instance of the House class holding all informations related to the house the persons live in.
  Creates all Persons that belong to the house and loads parameters for these.
  Creates a new instance of the SpyCanvas class the paint all visible information and monitors user mouse input.
  Defines a grid layout and adds the SpyCanvas to the applet.
  Calls a validate() on the Applet that puts the components on the screen and draws them.
  */
  public void init() {
    super.init();
    // The flag is static and shared by every canvas in the VM, so it is cleared here to keep an
    // error from an earlier run off the new screen.
    SpyCanvas.criticalError=false;    
    // The house takes the applet size and three URLs from parameters, and must exist before
    // persons and canvas, which both receive it.
    House house=new House(size(),giveURL("housebgimg"),giveURL("areafile"),giveURL("pathareafile"));
    createPersons(house);    
    canvas=new SpyCanvas(persons,house,this);
    setLayout(new GridLayout(1,0));    
    add(canvas);
    validate();
  } 
  
  /**
  This method takes its informations from the applets parameters. It sets a color and an id for a subset of max.
  20 persons needed. If more persons are needed, it must be changed
  */
  protected void createPersons(House house) {
    Color color=null;
    String colorS=null;
    String colorValue=null;
    String id=null;
    String idS=null;
    persons=new Vector();
    
    // Only parameters person_0 to person_19 are read. Gaps are allowed, and person_20 and above
    // are ignored.
    int noOfPersons=20;
    
    // create noOfPersons persons, they have the parameters
    // person_x_color and person_x_id
    for(int i=0;i<noOfPersons;i++) {
      // construction of parameter names person_x_color and person_x_id
      colorS="person_"+i+"_color";
      idS="person_"+i+"_id";
      colorValue=getParameter(colorS);
      id=getParameter(idS);
      // An unparsable color falls back to white and is logged; the person is still created.
      if(colorValue!=null) {
        try {
          color=stringToColor(colorValue);
        }catch(IllegalArgumentException e) {
          // default color
          color=new Color(255,255,255);
          println(3,"Error in Parameter '"+colorS+"': "+colorValue);
        }
      }
      // A person exists only if its color parameter is present; the id may be missing and is then
      // passed as null.
      if(colorValue!=null) {
        persons.addElement(new Person(id,color,house));
      }
    }
    // Listing every person is done only at verbosity above 9.
    if(VERBOSITY>9) {      
      Enumeration en=persons.elements();
      while(en.hasMoreElements()) {
        println(9,"Person loaded: "+en.nextElement());
      }
    }
  }
    
  /**
  Creates a new instance of a PositionLoader that fetches information on all persons present in the House from 
  the URL given by the parameter "positionfile".
  If the parameter "script" is set, the current time is appended to the URL as query.
  */
  protected void createPositionLoader() {
    URL url=giveURL("positionfile");    
    
    // With "script" set, a query like "?time=971000000000" makes every request a new URL so no
    // cached copy is returned. If the URL cannot be built, the plain URL is kept.
    if(getBooleanValue("script")&&url!=null) {
      //append now time to url!
      //this provokes the file not to be read from the local cache
      try {
        url=new URL(url.toExternalForm()+"?time="+System.currentTimeMillis());
      } catch(MalformedURLException e) {
        e.printStackTrace();
      }
    }    

    if(url!=null) {
      // The loader gets the current animator, so this must run after the animator is created in
      // start().
      positionLoader=new PositionLoader(persons,url,getValue("refreshdelay"),animator);
    } else {
      println(3,"No positions can be loaded from the server!");
    }
  }

  boolean firstStart=true;
  /**
  Runs the applet by starting the animator and position loader threads and repainting the applet.
  On a Mac, the first call does nothing.
  */
  public void start() {
    System.out.println("starting applet");
    // On a Mac the first start() only clears the flag and returns; every later call starts the
    // threads.
    if(runsInMac()&firstStart) {
      firstStart=false;
      // don't start on first call when running on a Mac
      return;
    }
    // Each start creates fresh threads, because stop() finishes and drops the old ones.
    animator=new Animator(persons,getValue("fps"),canvas);
    createPositionLoader();
    // The animator gets normal priority and the loader minimum priority, so fetching positions
    // yields to drawing.
    animator.setPriority(Thread.NORM_PRIORITY);    
    if(positionLoader!=null) positionLoader.setPriority(Thread.MIN_PRIORITY);
    animator.start();
    if(positionLoader!=null) positionLoader.start();
    repaint();
    System.out.println("applet started");
  }

  /**
  Stops the animator and the PositionLoader (if one is active).
  */
  public void stop() {
    if(animator!=null) {      
      animator.finish();
      // Waiting for its last frame keeps it from drawing beside the animator of a start() soon
      // after.
      try { animator.join(); } catch(InterruptedException e) {}
    }
    if(positionLoader!=null) {
      positionLoader.finish();
    }
    // Clearing the references makes a second stop() or destroy() a no-op.
    animator=null;
    positionLoader=null;
  }

  /**
  Stops the animator and the PositionLoader (if one is active).
  */
  public void destroy() {
    if(animator!=null) {      
      animator.finish();
    }
    animator=null;
    if(positionLoader!=null) {
      positionLoader.finish();
    }
    positionLoader=null;
  }
  
  /**
  Method required for its function in HTML applets, returns information to be presented e.g. in Netscape's applet information window.
  */
  public String getAppletInfo() {
    return "SpyApplet Version 2000-10-05 14:00\n (c) 2000, Example Author, Sample Studio\n http://www.sample-studio.example/\n mailto:author@sample-studio.example";
  }

  /**
  Defines the applet parameters.
  */
  public String[][] getParameterInfo() {
    // In the rows for person_x, x stands for an index from 0 to 19, as read in createPersons.
    String[][] info={
      {"foreground","RGB-Value","foreground color, e.g. #000000"},
      {"background","RGB-Value","background color, e.g. 255 255 255"},   
      {"person_x_color","RGB-Values","the color of person x"},
      {"person_x_id","String","the id of person x, as used in position files"},
      {"positionfile","String","the file with the position information including path from docbase"},
      {"pathareafile","String","the file with PathAreas including path from docbase"},
      {"areafile","String","the file with Areas including path from docbase"},
      {"housebgimg","String","an image - gif or jpg - including its path from the document base"},
      {"fps","integer","the framerate of the animation in frames per second"},
      {"refreshdelay","integer","ms before next update is fetched from server"},
    };
    return info;
  }  
}
