// MRAID 2.0 for ads: wraps the native bridge "inova_android_mraid" and keeps the event listeners.
(function () {
    if (window.mraid) { return; }
    var bridge = window.inova_android_mraid;
    var listeners = {};
    function add(event, fn) { (listeners[event] = listeners[event] || []).push(fn); }
    function fire(event, args) {
        var list = (listeners[event] || []).slice();
        for (var i = 0; i < list.length; i++) {
            try { list[i].apply(null, args); } catch (e) { }
        }
    }
    function parse(json) { try { return json ? JSON.parse(json) : null; } catch (e) { return null; } }
    var mraid = {
        addEventListener: function (event, fn) { add(event, fn); if (bridge) { bridge.onAddEventListener(); } },
        removeEventListener: function (event, fn) {
            var list = listeners[event] || [];
            if (!fn) { listeners[event] = []; } else {
                var i = list.indexOf(fn);
                if (i >= 0) { list.splice(i, 1); }
            }
            if (bridge) { bridge.onRemoveEventListener(); }
        },
        getVersion: function () { return bridge.getVersion(); },
        getState: function () { return bridge.getState(); },
        getPlacementType: function () { return bridge.getPlacementType(); },
        isViewable: function () { return bridge.isViewable(); },
        close: function () { bridge.close(); },
        expand: function (url) { if (url) { bridge.expand(url); } else { bridge.expand(); } },
        resize: function () { bridge.resize(); },
        open: function (url) { bridge.open(url); },
        playVideo: function (url) { bridge.playVideo(url); },
        storePicture: function (url) { bridge.storePicture(url); },
        createCalendarEvent: function (params) { bridge.createCalendarEvent(JSON.stringify(params)); },
        useCustomClose: function (flag) { bridge.useCustomClose(!!flag); },
        supports: function (feature) { return bridge.supports(feature); },
        getDefaultPosition: function () { return parse(bridge.getDefaultPosition()); },
        getCurrentPosition: function () { return parse(bridge.getCurrentPosition()); },
        getMaxSize: function () { return parse(bridge.getMaxSize()); },
        getScreenSize: function () { return parse(bridge.getScreenSize()); },
        getExpandProperties: function () { return parse(bridge.getExpandProperties()); },
        setExpandProperties: function (p) { bridge.setExpandProperties(JSON.stringify(p)); },
        getResizeProperties: function () { return parse(bridge.getResizeProperties()); },
        setResizeProperties: function (p) { bridge.setResizeProperties(JSON.stringify(p)); },
        getOrientationProperties: function () { return parse(bridge.getOrientationProperties()); },
        setOrientationProperties: function (p) { bridge.setOrientationProperties(JSON.stringify(p)); },
        notifyReadyEventListeners: function () { fire('ready', []); },
        notifyErrorEventListeners: function (message, action) { fire('error', [message, action]); },
        notifyStateChangeEventListeners: function (state) { fire('stateChange', [state]); },
        notifySizeChangeEventListeners: function (w, h) { fire('sizeChange', [w, h]); },
        notifyViewableChangeEventListeners: function (viewable) { fire('viewableChange', [viewable]); }
    };
    window.mraid = mraid;
})();
