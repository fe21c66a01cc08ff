// SDK extensions for ads: wraps the native bridge "inova_android_vrvsdk"; callbacks are kept by id.
(function () {
    if (window.vrvsdk) { return; }
    var bridge = window.inova_android_vrvsdk;
    var nextId = 1;
    var callbacks = {};
    var scroll = {}, visibility = {}, device = {};
    function keep(fn) { var id = 'cb' + (nextId++); callbacks[id] = fn; return id; }
    function parse(json) { try { return json ? JSON.parse(json) : null; } catch (e) { return json; } }
    function runAll(map, arg) {
        for (var id in map) { if (map.hasOwnProperty(id)) { try { map[id](parse(arg)); } catch (e) { } } }
    }
    var vrvsdk = {
        canOpen: function (link, fn) { bridge.canOpen(link, keep(fn)); },
        getDefaultVisibility: function () { return bridge.getDefaultVisibility(); },
        isVisible: function () { return bridge.isVisible(); },
        getDeviceAttributes: function (fn) { bridge.getDeviceAttributes(keep(fn)); },
        getMediaPlaybackRequiresUserAction: function (fn) { bridge.getMediaPlaybackRequiresUserAction(keep(fn)); },
        getStyling: function (fn) { bridge.getStyling(keep(fn)); },
        registerCreative: function (data, fn) { bridge.registerCreative(JSON.stringify(data), keep(fn)); },
        requestNewBounds: function (position, sizing, fn) {
            bridge.requestNewBounds(JSON.stringify(position), JSON.stringify(sizing), keep(fn));
        },
        scheduleLocalNotification: function (text, date, fn) { bridge.scheduleLocalNotification(text, date, keep(fn)); },
        sendScrollDataEvent: function (fn) { bridge.sendScrollDataEvent(keep(fn)); },
        setTouchIgnoreZones: function (zones, fn) { bridge.setTouchIgnoreZones(JSON.stringify(zones), keep(fn)); },
        setWindowTransparent: function (fn) { bridge.setWindowTransparent(keep(fn)); },
        share: function (type, title, text, url, fn) { bridge.share(type, title, text, url, keep(fn)); },
        userLocation: function (fn) { bridge.userLocation(keep(fn)); },
        subscribeScrollDataListener: function (fn) { var id = keep(fn); scroll[id] = fn; bridge.subscribeScrollDataListener(id); return id; },
        unsubscribeScrollDataListener: function (id) { delete scroll[id]; bridge.unsubscribeScrollDataListener(id); },
        subscribeVisibilityChangeListener: function (fn) { var id = keep(fn); visibility[id] = fn; bridge.subscribeVisibilityChangeListener(id); return id; },
        unsubscribeVisibilityChangeListener: function (id) { delete visibility[id]; bridge.unsubscribeVisibilityChangeListener(id); },
        subscribeDeviceAttributesListener: function (fn) { var id = keep(fn); device[id] = fn; bridge.subscribeDeviceAttributesListener(id); return id; },
        unsubscribeDeviceAttributesListener: function (id) { delete device[id]; bridge.unsubscribeDeviceAttributesListener(id); },
        executeStandardCallback: function (id, result) {
            var fn = callbacks[id];
            if (fn && !scroll[id] && !visibility[id] && !device[id]) { delete callbacks[id]; }
            if (fn) { try { fn(parse(result)); } catch (e) { } }
        },
        executeScrollEventListeners: function (data) { runAll(scroll, data); },
        executeVisibilityChangeListeners: function (data) { runAll(visibility, data); },
        executeDeviceAttributesListeners: function (data) { runAll(device, data); },
        executeRequestNewBoundsCallback: function (result, message, bounds, id) {
            var fn = callbacks[id];
            delete callbacks[id];
            if (fn) { try { fn(result, message, parse(bounds)); } catch (e) { } }
        }
    };
    window.vrvsdk = vrvsdk;
    // Called by the SDK to fit the ad into the given bounds, or into the page when none are given.
    window.fitToBounds = function (bounds) {
        var body = document.body;
        if (!body) { return; }
        if (bounds && bounds.width && bounds.height) {
            body.style.width = bounds.width + 'px';
            body.style.height = bounds.height + 'px';
        } else {
            body.style.width = '';
            body.style.height = '';
        }
    };
})();
