function storySaveState(saved) {
    document.body.setAttribute("data-saved", saved ? "true" : "false");
}
