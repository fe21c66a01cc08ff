package si.garratia.inuit.android.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaticTextView2Test {
    private static final String TEXT = "one two three four five six seven eight nine ten eleven twelve";

    private static StaticTextView2 view(String maxLines) {
        StaticTextView2 view = new StaticTextView2(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, TEXT)
                .addAttribute(android.R.attr.maxLines, maxLines)
                .addAttribute(android.R.attr.textSize, "12px")
                .build());
        view.measure(MeasureSpec.makeMeasureSpec(20, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    @Test
    public void readsItsAttributesAndKeepsToMaxLines() {
        StaticTextView2 two = view("2");
        StaticTextView2 all = view("0");
        assertEquals(TEXT, two.getText());
        assertTrue(two.getMeasuredHeight() > 0);
        assertTrue(two.getMeasuredHeight() < all.getMeasuredHeight());
        two.draw(new Canvas(Bitmap.createBitmap(20, two.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void measuresAgainAtAWiderWidthAfterDrawing() {
        StaticTextView2 view = view("0");
        int narrowHeight = view.getMeasuredHeight();
        view.draw(new Canvas(Bitmap.createBitmap(20, narrowHeight, Bitmap.Config.ARGB_8888)));
        view.measure(MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertTrue(view.getMeasuredHeight() < narrowHeight);
    }

    @Test
    public void measuresWithoutText() {
        StaticTextView2 view = new StaticTextView2(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(0, view.getMeasuredWidth());
    }
}
