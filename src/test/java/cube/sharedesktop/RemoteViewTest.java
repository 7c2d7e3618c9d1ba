/*
 * Checks how RemoteView sizes itself to its video and draws frames: one test traces measure specs
 * against a 1280 x 720 video, the other backs the view with a bitmap canvas and feeds it two page
 * frames at once.
 */
package cube.sharedesktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.View.MeasureSpec;

import cube.impl.sharedesktop.remoteview.RemoteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RemoteViewTest {

    private final RemoteView view = new RemoteView(RuntimeEnvironment.getApplication());

    private String measure(int width, int widthMode, int height, int heightMode) {
        view.measure(MeasureSpec.makeMeasureSpec(width, widthMode), MeasureSpec.makeMeasureSpec(height, heightMode));
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    @Test
    public void measureKeepsTheVideoAspectRatioAndARotationOf90SwapsTheSpecs() {
        view.setVideoSize(new Point(1280, 720));
        // The 16:9 video fills its limiting side: 1000 x 1000 gives width 1000 and height 1000 *
        // 720 / 1280 = 562.5, cut to 562; 1000 x 500 is bound by height, giving 500 * 1280 / 720 =
        // 888.9, cut to 888.
        assertEquals("1000x562", measure(1000, MeasureSpec.EXACTLY, 1000, MeasureSpec.EXACTLY));
        assertEquals("888x500", measure(1000, MeasureSpec.EXACTLY, 500, MeasureSpec.EXACTLY));
        assertEquals("533x300", measure(640, MeasureSpec.EXACTLY, 300, MeasureSpec.AT_MOST));
        // The EXACTLY height is not forced: the AT_MOST width of 400 binds first and the height
        // follows as 225.
        assertEquals("400x225", measure(400, MeasureSpec.AT_MOST, 300, MeasureSpec.EXACTLY));
        assertEquals("640x360", measure(640, MeasureSpec.AT_MOST, 600, MeasureSpec.AT_MOST));

        view.setRotation(90);
        // After a 90 degree rotation the specs are swapped, so 1000 x 500 is measured as 500 wide
        // by 1000 high, giving 500 x 281.
        assertEquals("500x281", measure(1000, MeasureSpec.EXACTLY, 500, MeasureSpec.EXACTLY));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRenderTickDrawsTheFrameLeftQueuedWhenTwoFramesComeTogetherAndTheViewReleasesItsSurface() throws Exception {
        Bitmap screen = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // Each locked canvas draws into screen and posting does nothing, so the drawn pixels can
        // be read back.
        RemoteView canvasView = new RemoteView(RuntimeEnvironment.getApplication()) {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(screen);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }
        };
        canvasView.onSurfaceTextureAvailable(null, 300, 200);
        shadowOf(Looper.getMainLooper()).idle();

        // Grid B02 is 2 rows of 3 columns of 100 x 100: A00 is the top left cell, B02 the bottom right.
        canvasView.onFrame(new PageFrame("diffB02A00", StreamTest.gzipPng(StreamTest.solid(Color.RED))));
        canvasView.onFrame(new PageFrame("diffB02B02", StreamTest.gzipPng(StreamTest.solid(Color.BLUE))));
        // Idles two periods of 1000 / 24 ms, 83 ms in integer math; both queued frames must be
        // drawn within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * 1000 / 24));

        assertEquals(Color.RED, screen.getPixel(50, 50));
        assertEquals(Color.BLUE, screen.getPixel(250, 150));
        // Returning true tells TextureView that the view releases the SurfaceTexture itself.
        assertTrue(canvasView.onSurfaceTextureDestroyed(null));
    }
}
