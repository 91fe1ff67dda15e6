/* The page-side face of the app's "ecloud" bridge. Callbacks are named page functions; the app
   calls them with Base64 of URL-encoded text, which eamp.decode turns back into text. */
var eamp = {
    decode: function (text) { return text ? decodeURIComponent(atob(text)) : ""; },
    goBack: function (pager) { ecloud.and_oc_goBack(String(pager)); },
    openUrl: function (url) { ecloud.and_oc_urlFile(url); },
    openBrowser: function (url) { ecloud.and_oc_openBrowser(url); },
    openApp: function (pkg, cls, json, noAppJs) { ecloud.and_oc_openApp(pkg, cls, json, noAppJs); },
    mobileInfo: function (callback) { ecloud.and_oc_mobileInfo(callback); },
    scan: function (callback) { ecloud.and_oc_scanErcode(callback); },
    bar: function (options) { ecloud.and_oc_baronload(JSON.stringify(options)); },
    fingerLock: function (callback) { ecloud.and_oc_fingerlock(callback); },
    viewFile: function (url, name, type) { ecloud.and_oc_viewFile(url, name, String(type)); },
    chooseFile: function (callback) { ecloud.and_oc_chooseFile(callback); },
    uploadFile: function (path, url, token, formName, callback) { ecloud.and_oc_uploadFile(path, url, token, formName, callback); }
};
