package com.prilelix.framework;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 18: the text is drawn squeezed to scale 1, 0.5 or 0.25, as the view's width allows. */
@RunWith(RobolectricTestRunner.class)
public class AnimatedTextTest {

    private static float drawnScale(animatedText view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 60);
        view.draw(new Canvas(Bitmap.createBitmap(width, 60, Bitmap.Config.ARGB_8888)));
        return view.getTextScaleX();
    }

    @Test
    public void contentIsSqueezedToFitTheWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        animatedText view = new animatedText(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 60));
        view.setContent("Find the ships, all of them");
        float textWidth = view.getPaint().measureText(view.getContent());
        assertEquals(1f, drawnScale(view, Math.round(textWidth) + 20), 0f);
        assertEquals(0.5f, drawnScale(view, Math.round(textWidth * 0.7f) + 10), 0f);
        assertEquals(0.25f, drawnScale(view, Math.round(textWidth * 0.3f)), 0f);
        assertEquals(1f, drawnScale(view, Math.round(textWidth) + 20), 0f);
    }
}
