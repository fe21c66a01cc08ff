package com.garrotor.capi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScriptParserTest {

    @Test
    public void storyAnnotationsComeFromTheScriptAndLeaveTheText() {
        ContentItem item = new ContentItem();
        item.setEncoded("<p>Rain &amp; wind</p><script>// ads\nvar adcelannotate = {contentdisplay: 'vervetemplatepremium , vervetemplateweb',"
                + " requestparams: {zone: \"news;top\"}};</script>");
        assertEquals("Rain & wind", item.getPlainText());
        assertTrue(item.isPremium());
        assertTrue(item.isWebLink());
        assertFalse(item.isSponsored());
        JsObject params = (JsObject) item.getAnnotations().getValues().get(1);
        assertEquals("requestparams", params.getName());
        assertEquals("news;top", ((JsParam) params.getValues().get(0)).getValue());
    }

    @Test
    public void unbalancedLiteralGivesNoAnnotations() {
        assertNull(new ScriptParser("var adcelannotate = {a: 'b'").parse("adcelannotate"));
    }

    @Test
    public void anEscapedQuoteKeepsTheRestOfTheLiteral() {
        ContentItem item = new ContentItem();
        item.setEncoded("<p>New phones</p><script>var adcelannotate = {title: \"The 6\\\" phone\", clickurl: \"https://brand.example/phones\","
                + " contentdisplay: 'vervetemplatepremium'};</script>");
        assertTrue(item.isPremium());
        assertEquals("The 6\" phone", ((JsParam) item.getAnnotations().getValues().get(0)).getValue());
    }
}
