package kali;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class SandKali extends MIDlet implements CommandListener {
    private static final int SEEDS_MAX = 600;
    
    private Display             myDisplay         =  null;
    private CallbackCanvas      myCanvas          =  null;
    private Timer               myRefreshTimer    =  null;
    private TimerTask           myRefreshTask     =  null;
    
    /* My own variables*/
    
    Random rand = new Random ();
    private int[]vidmem=null;
    int x,y,w,h,pixels; //atributy pro zobrazovaci plochu
    
    //seminka
    private int seed_count;
    private int[]seeds_c=null; //barva
    private int[]seeds_oc=null;//prechodna barva
    private int[]seeds_x=null;//x zacatku
    private int[]seeds_y=null;//y zacátku
    
    // alternates the spawn point between the left and right side
    boolean klop=true;
    int color_counter=0;
    
    // tyhle promene jsem potreboval k FPS
    long total_fps=0;
    int frame_count=0;
    
    private Command             exitCommand       =  new Command("Exit", Command.ITEM, 1);
    
    /**
     * The public constructor
     * Add the accessories: Display instance, the Canvas, the command and the callback timer
     */
    public SandKali() {
        super();
        
        myDisplay = Display.getDisplay(this);
        myCanvas = new CallbackCanvas();
        
        myCanvas.setCommandListener(this);
        
        // Add commands
        myCanvas.addCommand(exitCommand);
        myRefreshTimer = new Timer();
        
        //rezerv a nastaveni atributu seminek
        seed_count=0;
        seeds_c = new int[SEEDS_MAX];
        seeds_oc = new int[SEEDS_MAX];
        seeds_x = new int[SEEDS_MAX];
        seeds_y = new int[SEEDS_MAX];
    }
    
    /**
     * Application start
     */
    public void startApp() {
        // start the callback timer
        myDisplay.setCurrent(myCanvas);
        myCanvas.repaint();
        if (myRefreshTask != null) myRefreshTask.cancel();
        myRefreshTask = new RefreshTask();
        // Repaints every 50 ms, so at most 20 simulation steps per second.
        myRefreshTimer.schedule(myRefreshTask, 0, 50);
    }
    
    public void pauseApp() {
    }
    
    /**
     * Destroy must cleanup everything not handled by the garbage collector.
     */
    public void destroyApp(boolean unconditional) {
        myRefreshTimer.cancel();
        myRefreshTimer = null;
        myCanvas = null;
        seed_count=0;
        
        seeds_c=null;
        seeds_oc=null;
        seeds_x=null;
        seeds_y=null;
        
    }
    
    /**
     * Respond to commands, including exit
     */
    public void commandAction(Command c, Displayable s) {
        if (c == exitCommand) {
            destroyApp(false);
            notifyDestroyed();
        }
    }
    
    /**
     * The display class's callback scheduler
     */
    public class RefreshTask extends TimerTask {
        
        public void run() {
            myCanvas.repaint();
        }
    }
    
    /**
     * class CallbackCanvas
     * To customize an application, write a class derived from Canvas and implement
     * all the abstract methods.
     */
    private class CallbackCanvas extends Canvas {
        
        /**
         * The Canvas Constructor.
         */
        private CallbackCanvas() {
        }
        
        /**
         * The paint method
         * @param g is the Graphics instance used to display the canvas
         */
        protected void paint(Graphics g) {
            //<ROZLIŠENI na obrazovce>
            x=0;
            y=0;
            w=getWidth();
            h=getHeight();
            pixels=w*h;
            //</ROZLIŠENI>
            
            System.currentTimeMillis();
            
            // Built only on the first paint, sized from the canvas.
            if(vidmem==null){
                vidmem=new int[pixels];
                //pozadi tam taky chci
                for(int i=0;i<pixels;i++){//nacpeme pozadi
                    vidmem[i] =  0x0000FF00;
                }
                // vertical gradient background
                int red;
                int x_center=w/2;
                // Every row is cyan plus red rising by row, alpha zero, so the background never
                // blocks. With h=320, row 160 gets red 127.
                for(int i=0;i<h;i++) {red=(255*i)/h; for(int j=0;j<w;j++) vidmem[j+i*w] = red<<16 | 0xFF00 | 0xFF ;}
                
              // three solid ledges below the spawn points
              for(int i=x_center-20;i<x_center+20;i++) vidmem[i+50*w]=0xFF000000;
              for(int i=x_center+20-14;i<x_center+20+15;i++) vidmem[i+75*w]=0xFF000000;
              for(int i=x_center-20-15;i<x_center-20+14;i++) vidmem[i+100*w]=0xFF000000;
              // priber keskama do zeme
              for(int i=0;i<100;i++){
                  
                  // Needs w above 60, or the modulo divides by zero. Rocks start in x 30..w-31 and
                  // are 10 pixels wide, on the bottom 70 rows.
                  int randx=Math.abs(rand.nextInt()%(w-60))+30;
                  int randy=Math.abs(rand.nextInt()%70)+(h-70);
                  for(int k=0;k<10;k++){
                      vidmem[k+randx+randy*w]=0xFF000000;
                  }
              }
            }
            
            // Picked once per frame, so every seed that lands this frame tries the same side
            // first.
            int j= Math.abs(rand.nextInt() % w);
            color_counter=(color_counter+1)&0xFF;
            klop=!klop;
            // Spawns alternate sides, one seed per frame; the left one gets the counter in the
            // blue byte, the right one in the red byte.
            if(klop)AddSeed(w/2-10 , 0,color_counter);
            else AddSeed(w/2+10 , 0,color_counter<<16);
            
            // a deleted seed is replaced by the last one, so the index only advances for kept seeds
            int i=0;
            // Each pass first restores the pixel the seed covered, then moves it one row down and
            // settles it or draws it at its new cell.
            while(i<seed_count) {
                
                int posit= seeds_x[i] + seeds_y[i]*w;
                vidmem[ posit ] = seeds_oc[i] ;
                seeds_y[i]++;
                posit+=w;
                if(posit >= pixels){//jestli pixsel padajiho kamene je venku z videmu
                    //jsem dole
                    posit-=w;
                    //preznacme kesejicka
                    vidmem[posit  ] = 0xFF000000|seeds_c[i];
                    DeleteSeed(i);
                    continue;
                }
                
                // pixels with the alpha byte set are solid
                if( (  vidmem[posit] &0xFF000000  )!=0    ) {
                    // narazim do kresejicku
                    // zjistim kam budu muset spadnout
                    if(j%2==0){
                        posit++;
                        seeds_x[i]++;
                        // The x check stops a seed at the right edge from wrapping onto the next
                        // row.
                        if( seeds_x[i]>=w || (vidmem[posit] &0xFF000000)!=0 ){
                            //zjistil sem mam utec doleva
                            posit-=2;
                            seeds_x[i]-=2;
                            if( seeds_x[i]<0 || (vidmem[posit] &0xFF000000)!=0 ){
                                //obklopen
                                //preznacme kesejicka
                                vidmem[posit+1-w ] = 0xFF000000|seeds_c[i];
                                DeleteSeed(i);
                                continue;
                            }
                        }
                    }
                    else{
                        posit--;
                        seeds_x[i]--;
                        if( seeds_x[i]<0 || (vidmem[posit] &0xFF000000)!=0 ){
                            posit+=2;
                            seeds_x[i]+=2;
                            if( seeds_x[i]>=w || (vidmem[posit] &0xFF000000)!=0 ){
                                //obklopen
                                //preznacme kesejicka - kupka
                                vidmem[posit-1-w ] = 0xFF000000|seeds_c[i];
                                DeleteSeed(i);
                                continue;
                            }
                        }
                    }
                }
                
                // Remembered so the next frame can restore this pixel before moving on.
                seeds_oc[i] = vidmem[posit];//musime si zapamatovat barvu pozadi pod kresejsko
                
                vidmem[ posit ] =  seeds_c[i];//potom to kresejsko nareenderujeme
                
                i++;
            }
            g.drawRGB(vidmem    ,0,w,x,y,w,h, false);
            
            g.setColor(255);// modra barva -kvuli kontrastu
            g.drawString("www.sandfall.example", 0, 0, Graphics.TOP | Graphics.LEFT) ;
        }
        
        protected void keyPressed(int keyCode) {
            switch(keyCode){
                
                // Any key asks for an extra repaint, which also runs a simulation step.
                default:
                    //repaint
                    myCanvas.repaint();
                    break;
            }
        }
        
        public void AddSeed(int x,int y,int c) {
            // Seeds beyond SEEDS_MAX are silently dropped.
            if (seed_count<SEEDS_MAX){
                seeds_c[seed_count]=c;
                seeds_oc[seed_count]=vidmem[ x + y*w ];
                seeds_x[seed_count]=x;
                seeds_y[seed_count]=y;
                seed_count++;
            }
        }
        
        // moves the last seed into slot i
        public void DeleteSeed(int i) {
            seed_count--;
            if (seed_count!=0) {
                seeds_c[i]=seeds_c[seed_count];
                seeds_oc[i]=seeds_oc[seed_count];
                seeds_x[i]=seeds_x[seed_count];
                seeds_y[i]=seeds_y[seed_count];
            }
        }
    }
}
