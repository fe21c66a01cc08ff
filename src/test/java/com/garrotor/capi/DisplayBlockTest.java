package com.garrotor.capi;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisplayBlockTest {

    @Test
    public void menuWithoutWhitespaceKeepsEverySibling() throws Exception {
        String xml = "<opml><body><outline id=\"1\" name=\"Home\">"
                + "<outline id=\"10\" name=\"Top Stories\"/><outline id=\"11\" name=\"Sports\"/>"
                + "</outline></body></opml>";
        ApiResponse response = new ApiResponse();
        response.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        DisplayBlock home = response.getFirstBlock();
        assertEquals(2, home.getChildren().size());
        assertEquals(11, home.getChildren().get(1).getId());
    }
}
