// Reports the slot's box in CSS pixels through the "MiddleAdAndroidBridge" interface.
function getInlineFragmentOffset() {
    var el = document.getElementById("inline-fragment");
    if (el && window.MiddleAdAndroidBridge) {
        MiddleAdAndroidBridge.onImageSizeKnown(JSON.stringify({top: el.offsetTop, bottom: el.offsetTop + el.offsetHeight,
            left: el.offsetLeft, right: el.offsetLeft + el.offsetWidth}));
    }
    return el ? el.offsetTop : -1;
}
function canShowAd() {
    return getInlineFragmentOffset() >= 0;
}
function setMiddleMraidAdLoadedSize(size) {
    var el = document.getElementById("inline-fragment");
    if (el) { el.setAttribute("data-size", size); }
}
function bodyOnLoad(isMraidAd) {
    document.body.setAttribute("data-mraid", isMraidAd ? "true" : "false");
    getInlineFragmentOffset();
}
