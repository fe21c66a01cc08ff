function setBodyPadding(left, top, right, bottom, hideTitle, hideDate) {
    document.body.style.padding = top + " " + right + " " + bottom + " " + left;
}
function setATagStyle(decoration, color, weight) {
    var links = document.getElementsByTagName("a");
    for (var i = 0; i < links.length; i++) {
        links[i].style.textDecoration = decoration;
        links[i].style.color = color;
        links[i].style.fontWeight = weight;
    }
}
