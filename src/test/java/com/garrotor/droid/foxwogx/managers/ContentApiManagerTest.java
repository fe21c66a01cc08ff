package com.garrotor.droid.foxwogx.managers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrotor.capi.BlockListener;
import com.garrotor.capi.ContentError;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The hub's hierarchy from the content stand-in: the saved-stories block is appended, the WDT
 * weather link and the live stream are found, and a second load answers from memory.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ContentApiManagerTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    @Test
    public void hierarchyIsLoadedOnceWithItsSpecialBlocks() throws Exception {
        SplashActivityTest.startToNavigation();
        ContentApiManager hub = VerveApplication.getInstance().getConfigManager();

        DisplayBlock root = hub.getRootBlock();
        assertTrue(hasType(root, "savedNews"));
        assertTrue(hub.getWdtLocation().isEnabled());
        assertTrue(hub.isLiveStreamEnabled());

        final AtomicReference<DisplayBlock> again = new AtomicReference<>();
        hub.loadHierarchy(new BlockListener() {
            @Override
            public void onDisplayBlock(DisplayBlock block) {
                again.set(block);
            }

            @Override
            public void onItem(ContentError error) {
            }
        });
        // Answered at once, without a request.
        assertNotNull(again.get());
        assertTrue(hasType(again.get(), "savedNews"));
    }

    private static boolean hasType(DisplayBlock root, String type) {
        for (DisplayBlock child : root.getChildren()) {
            if (type.equals(child.getType())) {
                return true;
            }
        }
        return false;
    }
}
