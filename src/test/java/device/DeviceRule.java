package device;

import android.app.Activity;

import com.appmaster.AMJAVAInterface;

import host.GameServers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import launch.Launch;

import org.junit.rules.ExternalResource;

/**
 * The device each test runs on (as the launchers set it up), the game servers cleared, and what the
 * app and the stand-ins print captured; the crash handlers that the app installs are undone after.
 */
public class DeviceRule extends ExternalResource {

    private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
    private PrintStream stdout;
    private Thread.UncaughtExceptionHandler handler;

    @Override
    protected void before() throws Exception {
        // Saved so after() can restore the default handler the app replaces.
        handler = Thread.getDefaultUncaughtExceptionHandler();
        stdout = System.out;
        // Tee: each byte goes to the buffer and on to the real stdout.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                // App threads and the HTTP server's threads may print at the same time.
                synchronized (captured) {
                    captured.write(b);
                }
                stdout.write(b);
            }
        }, true));
        // Runs after the capture is in place, so launch output is recorded too.
        Launch.device();
        GameServers.clear();
    }

    @Override
    protected void after() {
        System.setOut(stdout);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        AMJAVAInterface.setPaidForTest(false);
    }

    /** All printed so far. */
    public String out() {
        System.out.flush();
        synchronized (captured) {
            return captured.toString();
        }
    }

    /** How often text was printed so far. */
    public int count(String text) {
        String all = out();
        int n = 0;
        // Resumes one past each hit, so overlaps count: "aa" in "aaa" is 2; an empty text counts
        // length + 1.
        for (int i = all.indexOf(text); i >= 0; i = all.indexOf(text, i + 1)) {
            n++;
        }
        return n;
    }

    public void settle(int seconds) throws InterruptedException {
        Launch.settle(seconds);
    }

    /** Puts a QR code of text where the scan screen's camera stand-in looks. */
    public static void camera(Activity activity, String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // Written where CaptureActivity looks; it decodes only on opening, so call this first.
        ImageIO.write(img, "png", new File(activity.getFilesDir(), "camera.png"));
    }
}
