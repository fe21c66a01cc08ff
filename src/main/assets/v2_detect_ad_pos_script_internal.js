// Story page side of the inline ad (InlineWebView / AdResizeHandler): reports where the ad slot is
// and sizes it when the ad has loaded. Calls back through the "MiddleAdAndroidBridge" interface.
var inlineAdCanShow = false;

function inlineFragment() {
    return document.getElementById("inline-fragment");
}

function bodyOnLoad(isMraidAd) {
    document.body.setAttribute("data-mraid", isMraidAd ? "true" : "false");
    getInlineFragmentOffset();
}

// Reports the slot's rectangle in CSS pixels as {"top","bottom","left","right"}.
function getInlineFragmentOffset() {
    var el = inlineFragment();
    if (!el || !window.MiddleAdAndroidBridge) { return; }
    var rect = el.getBoundingClientRect();
    var scrollY = window.pageYOffset || 0;
    var scrollX = window.pageXOffset || 0;
    MiddleAdAndroidBridge.onImageSizeKnown(JSON.stringify({
        top: Math.round(rect.top + scrollY),
        bottom: Math.round(rect.bottom + scrollY),
        left: Math.round(rect.left + scrollX),
        right: Math.round(rect.right + scrollX)
    }));
}

function setCanShowAd() {
    inlineAdCanShow = true;
}

function resetForNewAd() {
    var el = inlineFragment();
    if (el) { el.style.height = "0px"; }
    getInlineFragmentOffset();
}

// Sizes the slot to the loaded ad ({"width","height"} in dp, or undefined for 300x250).
function setMiddleAdLoadedSize(boundsJson, animated) {
    var el = inlineFragment();
    if (!el) { return; }
    var width = 300, height = 250;
    if (boundsJson) {
        try {
            var bounds = JSON.parse(boundsJson);
            if (bounds.width) { width = bounds.width; }
            if (bounds.height) { height = bounds.height; }
        } catch (e) { }
    }
    el.style.width = width + "px";
    el.style.height = (inlineAdCanShow ? height : 0) + "px";
    if (window.MiddleAdAndroidBridge) {
        if (animated) { MiddleAdAndroidBridge.onAnimationEnd(); }
        MiddleAdAndroidBridge.onResized();
    }
    getInlineFragmentOffset();
}
