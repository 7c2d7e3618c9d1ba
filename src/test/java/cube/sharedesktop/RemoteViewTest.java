package cube.sharedesktop;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.view.View.MeasureSpec;

import cube.impl.sharedesktop.remoteview.RemoteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertEquals("1000x562", measure(1000, MeasureSpec.EXACTLY, 1000, MeasureSpec.EXACTLY));
        assertEquals("888x500", measure(1000, MeasureSpec.EXACTLY, 500, MeasureSpec.EXACTLY));
        assertEquals("533x300", measure(640, MeasureSpec.EXACTLY, 300, MeasureSpec.AT_MOST));
        assertEquals("400x225", measure(400, MeasureSpec.AT_MOST, 300, MeasureSpec.EXACTLY));
        assertEquals("640x360", measure(640, MeasureSpec.AT_MOST, 600, MeasureSpec.AT_MOST));

        view.setRotation(90);
        assertEquals("500x281", measure(1000, MeasureSpec.EXACTLY, 500, MeasureSpec.EXACTLY));
    }
}
