package si.garratia.inuit.android.cache;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import si.garratia.inuit.android.util.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageRequestHandlerTest {

    @Test
    public void cropSizeBoundsWidthAndHeightEachOnTheirOwn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1000, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        FileStorage disk = new FileStorage(new File(context.getCacheDir(), "bm-test"), 1 << 20);
        disk.store("https://img.example/wide.png", new Response<>(new ByteArrayInputStream(png.toByteArray())));

        ImageRequest request = new ImageRequest(null, context, "https://img.example/wide.png").setCropSize(100, 200);
        Bitmap bitmap = new ImageRequestHandler(new ImageMemoryCache(1 << 20), disk).process(request).getValue();

        // Halved while the width still covers 100: 1000 -> 125 (a 200x100 bound would stop at 250).
        assertEquals(125, bitmap.getWidth());
    }
}
