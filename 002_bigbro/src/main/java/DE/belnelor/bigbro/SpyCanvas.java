package DE.belnelor.bigbro;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Vector;

/**
Class used for all activities involving real drawing/painting. It is used by the applet to draw the frame
(house background image!), Smily gives itself back to here for drawing and informations are drawn as well.
Setting of which activities should be displayed at a given time is made from here. All other parts of the applet 
just instruct this canvas to do the real work.
*/

public class SpyCanvas extends Canvas {

  /**
   * These flags are static: set anywhere, they affect every canvas, and paint() shows at most one
   * message, in the order critical error, no server, Mac.
   */
  public static boolean criticalError=false;
  public static boolean noServerConnection=false;
  public static boolean macError=false;
  
  private House house;
  private Smily smily;
  private SpyApplet applet=null;
  private MediaTracker tracker=null;
  private Image houseImage;
  protected Image onButton=null;
  protected Image offButton=null;
  protected Rectangle button=null;
  
  /**
   * Starts true on a Mac, matching the applet's skipped first start.
   */
  private boolean active=false; // initially true when running on a Mac
  private boolean intro=true;
  private int introStep=0;
  private Vector persons;

  // attributes to indicate what is to be painted
  // and whether a full repaint is necessary
  private boolean showPersons=true;
  private boolean showSmily=false;
  private boolean repaintAll=false;
  private int frameCounter=0;

  protected transient Image offImage;
  protected transient Graphics offGraphics;
  protected transient java.awt.Dimension oldSize;
  protected transient java.awt.Rectangle clip;
  protected transient Image currImage;
  protected transient Rectangle currImageRectangle;

  // inits the canvas and starts loading image and stuff
  /**
  Initalizes this class by remembering objects needed/used and creating and loading images of the house background 
  and the buttons used for switching the applet on and off.
  */
  public SpyCanvas(Vector persons,House house,SpyApplet applet) {
    this.persons=persons;
    this.house=house;
    this.applet=applet;
    tracker=new MediaTracker(this);        
    houseImage=Toolkit.getDefaultToolkit().getImage(house.getImageURL());
    // Image loading is started early so it runs while the rest is set up.
    prepareImage(houseImage,this);
    onButton=Toolkit.getDefaultToolkit().getImage(applet.onButtonURL());
    offButton=Toolkit.getDefaultToolkit().getImage(applet.offButtonURL());
    
    tracker.addImage(houseImage,0); 
    
    tracker.addImage(onButton,1); 
    tracker.addImage(offButton,2);
    // checkAll(true) starts loading all three images; loadImages() then blocks the constructor
    // until each has loaded or failed.
    tracker.checkAll(true);
    loadImages();
    prepareImage(onButton,this);
    prepareImage(offButton,this);
    // A width of -1 means the size is not yet known; the button rectangle is then created later in
    // imageUpdate.
    if(onButton.getWidth(null)>0) {
      button=new Rectangle(5,applet.size().height-onButton.getHeight(null)-10,onButton.getWidth(null),onButton.getHeight(null));
    }
    active=applet.runsInMac();
    // The intro runs only when not on a Mac.
    intro=!active; // no intro when running on a Mac
  }  
  
  void loadImages() {
    try {
      tracker.waitForAll();
    } catch(InterruptedException e) {
      // ignore interruption
    }
  }
    
  /**
  Paints a new frame immediately onto the canvas' graphics.
  */
  public void newFrame() {
    // Draws synchronously on the caller's thread instead of waiting for the AWT repaint cycle.
    Graphics graphics=getGraphics();
    paint(graphics);
    if(graphics!=null) graphics.dispose();
  }

  /**
  Causes the Java console of the client (browser) to output an error message and moreover the method sets an internal static switch that
  makes the canvas display an error message.
  */
  public static void criticalErrorOccured(String message) {
    System.out.println("\nA CRITICAL ERROR HAS OCCURED - PLEASE CONTACT WEBMASTER!");
    System.out.println("Error msg: "+message);
    // switch on critical error
    criticalError=true;
  }

  /**
  Paints the house, the persons or Smily, the on/off button and error messages into an offscreen image
  and draws that image onto the given graphics. While the intro runs, only the intro is painted.
  */
  public void paint(Graphics graphics) {
    // The counter runs up to 100, then restarts at -80; it is reset to 0 whenever the background
    // is redrawn.
    frameCounter++;
    if(frameCounter>100) {
      frameCounter=-80;
    }
    try {
      // The offscreen buffer is created once at the canvas size of that moment and reused for
      // every frame.
      if((offGraphics==null)|(offImage==null)) {
        if(offImage!=null) {
          // free some memory
          offImage.flush();
        }
        offImage=this.createImage(this.size().width,this.size().height);
        offGraphics=offImage.getGraphics();        
      }    
    } catch(Exception e) {
      e.printStackTrace();
    }
    
    // During the intro only the intro is shown: no persons, no button, no error text.
    if(intro) {
      drawIntro();
      graphics.drawImage(offImage,0,0,this);
      return;
    }

    try {
      // Drawing the house image clears the previous frame's persons from the buffer.
      if(repaintAll|!SpyApplet.KEEP_PAINTED|frameCounter>60) {
        offGraphics.drawImage(houseImage,0,0,this.size().width,this.size().height,null);
        repaintAll=false;
        frameCounter=0;
      }
      if(SpyApplet.PAINT_PATHAREAS) house.paintPathAreas(offGraphics);
      if(SpyApplet.PAINT_AREAS) house.paintAreas(offGraphics);
      if(showPersons) {
        Enumeration en=persons.elements();
        while(en.hasMoreElements()) {
          Person person=(Person)(en.nextElement());
          if(SpyApplet.PAINT_PATH) person.paintPath(offGraphics);
          if(SpyApplet.PAINT_TRAILS) person.paintTrails(offGraphics);
          if(SpyApplet.PAINT_PATHLINE) person.paintPathLine(offGraphics);
          person.paintInto(offGraphics);
        }
      }
  
      if(showSmily&&smily!=null) {
        smily.paintInto(offGraphics);
      }
    } catch(Exception e) {
      e.printStackTrace();
    } 
    
    // paint the button for switching the applet on and off
    if(button!=null) {
      if(active) {
        offGraphics.drawImage(onButton,button.x,button.y,null);
      } else {
        offGraphics.drawImage(offButton,button.x,button.y,null);
      }
    }
    
    try {
      if(criticalError) { 
        Font font=offGraphics.getFont();
        String text1="CRITICAL ERROR";
        String text2="SEE JAVA CONSOLE";
        int length1=offGraphics.getFontMetrics(font).stringWidth(text1);
        int length2=offGraphics.getFontMetrics(font).stringWidth(text2);
        offGraphics.setColor(Color.red);
        // Text is centered: with width 300 and a 100 pixel string, x is 100. The lines sit at y 42
        // and 88.
        offGraphics.drawString(text1,(size().width-length1)/2,7*6);
        offGraphics.drawString(text2,(size().width-length2)/2,88);
      } else
      if(noServerConnection) { 
        Font font=offGraphics.getFont();
        String text1="Keine Verbindung";
        String text2="zum Server!";
        int length1=offGraphics.getFontMetrics(font).stringWidth(text1);
        int length2=offGraphics.getFontMetrics(font).stringWidth(text2);
        offGraphics.setColor(Color.red);
        offGraphics.drawString(text1,(size().width-length1)/2,7*6);
        offGraphics.drawString(text2,(size().width-length2)/2,88);
      } else
      if(macError) { 
        Font font=offGraphics.getFont();
        String text1="Mac-Netscape";
        String text2="not supported!";
        int length1=offGraphics.getFontMetrics(font).stringWidth(text1);
        int length2=offGraphics.getFontMetrics(font).stringWidth(text2);
        offGraphics.setColor(Color.red);
        offGraphics.drawString(text1,(size().width-length1)/2,7*6);
        offGraphics.drawString(text2,(size().width-length2)/2,88);
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
    
    try {
      graphics.drawImage(offImage,0,0,this);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
  Paints one step of the intro: fading title text while the house image slides in from the top.
  When the house image has fully slid in, the intro ends and the persons start fading in.
  */
  private void drawIntro() {
    // Each word is centered on its own line, measured with the canvas font set below.
    int x1=(size().width-offGraphics.getFontMetrics(getFont()).stringWidth("Locator:"))/2;
    int x2=(size().width-offGraphics.getFontMetrics(getFont()).stringWidth("Positionen"))/2;
    int x3=(size().width-offGraphics.getFontMetrics(getFont()).stringWidth("der"))/2;
    int x4=(size().width-offGraphics.getFontMetrics(getFont()).stringWidth("Bewohner"))/2;
    offGraphics.setColor(getBackground());
    offGraphics.fillRect(0,0,size().width,size().height);
    // The title fades from white to black as the intro runs: with height 200, step 100 gives gray
    // 127.
    int gray=(int)(255-(255*(double)introStep/(double)size().height));
    offGraphics.setColor(new Color(gray,gray,gray));
    offGraphics.setFont(getFont());
    offGraphics.drawString("Locator:",x1,50);
    offGraphics.drawString("Positionen",x2,70);
    offGraphics.drawString("der",x3,90);
    offGraphics.drawString("Bewohner",x4,110);
    // The image top starts one full height above the canvas and moves down one pixel per frame,
    // reaching 0 when introStep equals the height.
    offGraphics.drawImage(houseImage,0,introStep-size().height,size().width,size().height,null);
    introStep++;
    // The intro lasts height+1 frames; afterwards a full repaint is forced and every person fades
    // in.
    if(introStep>size().height) {
      intro=false;
      repaintAll=true;
      Enumeration en=persons.elements();
      while(en.hasMoreElements()) {
        ((Person)(en.nextElement())).fadeIn=true;
      }
    }
  }

  /**
  If the ERROR bit is set in infoflags, an error message is printed and the image is flushed.
  If a frame, the complete image or an error has come in, a full repaint is requested.
  If the change is on the on/off buttons, the button's size and placement is changed in accordance to the image.
  Returns whether further updates of the image are wanted.
  */ 
  public boolean imageUpdate(Image image,int infoflags,int x,int y,int width,int height) {
    if((infoflags&ERROR)!=0) {
      ParameterApplet.println(1,"Image '"+(image==onButton ? applet.onButtonURL() :
        image==offButton ? applet.offButtonURL() : house.getImageURL())+"' could not be loaded!");
      if(image!=null) {
        image.flush();
      }
    }
    // Any new frame, completed image or error triggers a full repaint.
    boolean any=(infoflags&(FRAMEBITS|ALLBITS|ERROR))!=0;
    // if anything new has come up, it would be nice to repaint
    if(any) {
      repaintAll=true;
      repaint();
    }
    // The button is placed 5 pixels from the left and 10 pixels above the bottom, sized from the
    // reported image size.
    if(any&((image==onButton)|(image==offButton))) {
      button=new Rectangle(5,applet.size().height-height-10,width,height);
    }
    // Returning false once the image is complete or aborted stops further updates for it.
    return((infoflags&(ALLBITS|ABORT))==0);
  }

  /**
  If the mouse is pressed inside the button, the active-switch is toggled and applet.stop() or applet.start() 
  is called, depending on the former status of the active flag.
  Otherwise, if the mouse is pressed inside the area of Smily and no Smily animation is running, the Smily animation is started.
  */
  public boolean mouseDown(Event event,int x,int y) {
    // A press outside the button may start Smily, but only inside the spot x 4 to 19, y 35 to 45
    // and only when no Smily thread is alive.
    if(button==null||!button.inside(x,y)) {
      try {
        if((x>=4)&&(x<=19)&&(y>=35)&&(y<=45)&&(smily==null||!smily.isAlive())) {
          smilyAnim();
        }
      } catch(Exception e) {
        // ignore
      }
      return true;
    }
    // The flag is toggled first; start() is called when it is now false and stop() when it is now
    // true.
    active=!active;
    if(!active) {
      applet.start();
    } else {
      applet.stop();
    }
    // Repaints at once so the button shows the new state.
    newFrame();
    return true;
  }

  /**
  Finishes Smily (stop jumping).
  Invoked when the mouse button has been released anywhere on the canvas.
  */
  public boolean mouseUp(Event event,int x,int y) {
    if(smily!=null) {
      smily.finish();
    }
    return true;
  }
  
  /**
  Creates and starts a new instance of a Smily-thread, then paints him.
  <p>
  Smily is given the canvas itself, to be able to draw itself, the persons and the rectangle it is drawn in.
  */
  public void smilyAnim() {
    // The square is one third of the width wide: with size 300x240 it is at x 160, y 30, 100 by
    // 100.
    smily=new Smily(this,persons,new Rectangle(size().width*2/3-size().width/6+10,size().height/3-size().width/6,size().width/3,size().width/3));
    // Maximum priority keeps the Smily animation ahead of the animator and loader threads.
    smily.setPriority(Thread.MAX_PRIORITY);
    smily.start();
    paintSmily();
  }

  /**
  Paints a new frame in which only Smily is displayed instead of the persons.
  */
  void paintSmily() {
    showSmily=true;
    showPersons=false;
    newFrame();
  }

  /**
  Paints a new frame in which the persons are displayed instead of Smily.
  */
  void paintPersons() {
    showSmily=false;
    showPersons=true;
    newFrame();
  }
}
