function getInlineFragmentOffset() {
    var el = document.getElementById("inline-fragment");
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
}
