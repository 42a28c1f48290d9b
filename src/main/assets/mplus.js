// JS side of the H5 bridge, injected by Html5Fragment after each page load.
// mplus.<name>(params) calls NativeObj.nativeCall(name, callbackId, JSON of params);
// the app answers through Bridge.callJS(callbackId, status, json): 0 success, 1 fail, 2 cancel.
(function (w) {
    if (w.Bridge && w.mplus) {
        return;
    }
    var callbacks = {};
    var nextId = 1;
    w.Bridge = {
        call: function (name, params) {
            params = params || {};
            var id = -1;
            if (params.success || params.fail || params.cancel || params.complete) {
                id = nextId++;
                callbacks[id] = params;
            }
            var data = {};
            for (var k in params) {
                if (params.hasOwnProperty(k) && typeof params[k] !== 'function') {
                    data[k] = params[k];
                }
            }
            w.NativeObj.nativeCall(name, id, JSON.stringify(data));
        },
        callJS: function (id, status, json) {
            var cb = callbacks[id];
            if (!cb) {
                return;
            }
            var res = json;
            try {
                res = typeof json === 'string' ? JSON.parse(json) : json;
            } catch (e) {
            }
            var fn = status === 0 ? cb.success : (status === 1 ? cb.fail : cb.cancel);
            if (fn) {
                fn(res);
            }
            if (cb.complete) {
                cb.complete(res);
            }
            if (!cb.keep) {
                delete callbacks[id];
            }
        }
    };
    var names = ['config', 'chooseImage', 'previewImage', 'uploadImage', 'downloadImage', 'openLocation', 'getLocation', 'chooseLocation', 'getOrgName', 'getOrgGroups', 'getOrgMembers', 'getOrgGroupsAndMembers', 'searchOrgMembers', 'getMemberDetails', 'getUserGroups', 'getUserGroupMembers', 'getUserGroupId', 'goToUserInfo', 'sendMessage', 'getNetworkType', 'hideCloseButton', 'hideBackButton', 'showBackButton', 'hideOptionButton', 'showOptionButton', 'closeWindow', 'hideMenuItems', 'showMenuItems', 'hideAllMenuItem', 'showAllMenuItem', 'backPage', 'canBack', 'hideHeader', 'showShare', 'callPhone', 'showMessage', 'getUserName', 'setBackListener', 'onMenuShareAppMessage', 'onMenuShareQQ', 'onMenuShareSinaWeibo', 'startEmail', 'openAppDetail', 'getUserGroupFullId', 'getImType', 'sendChatMessage', 'sendGroupMessage', 'showChatMessage', 'showGroupMessage', 'openWithBrowser', 'setDebug', 'openThirdApp'];
    var mplus = {};
    for (var i = 0; i < names.length; i++) {
        (function (name) {
            mplus[name] = function (params) {
                w.Bridge.call(name, params);
            };
        })(names[i]);
    }
    mplus.ready = function (fn) {
        document.addEventListener('plusready', fn, false);
    };
    w.mplus = mplus;
})(window);
