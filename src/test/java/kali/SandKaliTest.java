package kali;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Each job of the MIDlet, started the way the host starts it: MicroEmulator's headless emulator.
 */
public class SandKaliTest {
    private final List<Throwable> thrown = new Vector<Throwable>();
    private SandKali midlet;
    private DisplayAccess display;
    
    @Before
    public void startInEmulator() throws InterruptedException {
        System.setProperty("java.awt.headless", "true");
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        Headless.main(new String[] {"--appclassloader", "system", "kali.SandKali"});
        midlet = (SandKali) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        // startApp has run; its screen reaches the display through the event queue, then paints
        for (int i = 0; i < 100 && (display.getCurrent() == null || midlet.color_counter == 0); i++) {
            Thread.sleep(20);
        }
    }
    
    @Test
    public void startRunsSimulationOnTimer() throws Exception {
        assertTrue(display.getCurrent() instanceof Canvas);
        int w = display.getCurrent().getWidth(), h = display.getCurrent().getHeight();
        // grains fall one row a step, so the first ones reach row 49 after 2.5 s
        Thread.sleep(3000);
        // a partial repaint runs the same step on the same scene, only clipped
        paint(w / 2, h / 2);
        // then past 256 steps, so the colour counter has gone round
        Thread.sleep(13000);
        int[] screen = paint(w, h);
        assertEquals("first ledge at row 50", 0, screen[50 * w + w / 2] & 0xFFFFFF);
        int left = screen[49 * w + w / 2 - 10] & 0xFFFFFF, right = screen[49 * w + w / 2 + 10] & 0xFFFFFF;
        assertTrue("blue grain on the ledge: " + Integer.toHexString(left), left != 0 && (left & 0xFFFF00) == 0);
        assertTrue("red grain on the ledge: " + Integer.toHexString(right), right != 0 && (right & 0x00FFFF) == 0);
        // below the text and above the piles: sky, and falling grains with no green in the spawn columns
        for (int i = 16 * w; i < 36 * w; i++) {
            int green = screen[i] >> 8 & 0xFF;
            assertTrue(Integer.toHexString(screen[i]) + " at " + i % w + "," + i / w,
                    green == 0xFF || green == 0 && Math.abs(i % w - w / 2) == 10);
        }
    }
    
    private int[] paint(int clipWidth, int clipHeight) throws InterruptedException {
        int w = display.getCurrent().getWidth(), h = display.getCurrent().getHeight();
        Image screen = Image.createImage(w, h);
        CountDownLatch painted = new CountDownLatch(1);
        display.getDisplay().callSerially(() -> {
            Graphics g = screen.getGraphics();
            g.setClip(0, 0, clipWidth, clipHeight);
            display.paint(g);
            painted.countDown();
        });
        assertTrue(painted.await(5, TimeUnit.SECONDS));
        int[] rgb = new int[w * h];
        screen.getRGB(rgb, 0, w, 0, 0, w, h);
        return rgb;
    }
    
    @Test
    public void keyRunsExtraStep() throws Exception {
        long start = System.currentTimeMillis();
        int steps = midlet.color_counter;
        for (int i = 0; i < 20; i++) {
            display.keyPressed(Canvas.KEY_NUM5);
            Thread.sleep(5);
        }
        Thread.sleep(20);
        steps = (midlet.color_counter - steps) & 0xFF;
        // the counter goes round at 256; the 50 ms timer alone gives at most one step a period
        assertTrue(steps + " steps", steps > (System.currentTimeMillis() - start) / 50 + 1);
    }
    
    @Test
    public void exitDestroysMidlet() throws Exception {
        Command exit = ((CommandUI) display.getCurrentUI().getCommandsUI().get(0)).getCommand();
        assertEquals("Exit", exit.getLabel());
        display.commandAction(exit, display.getCurrent());
        Thread.sleep(500);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals("threads that threw after Exit", new Vector<Throwable>(), thrown);
    }
}
