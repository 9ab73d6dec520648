/*
 * Stand-in for the framework pack's JS bridge (the framework maker's; served zipped by
 * backend.BackendStub): FinChatJSBridge, for the logic layer (service.html) and the pages
 * (page-frame.js).
 * Native -> JS: FinChatJSBridge.subscribeHandler(event, data, viewId) and
 * FinChatJSBridge.invokeCallbackHandler(callbackId, result).
 * JS -> native: the FinWebView JS interface window.FinChatJSInterface, invokeHandler(event, params,
 * callbackId) and publishHandler(event, params, "[viewIds]"), params as JSON text.
 */
(function () {
  var handlers = {}, callbacks = {}, nextCallbackId = 1;
  window.FinChatJSBridge = {
    invoke: function (event, params, callback) {
      var callbackId = nextCallbackId++;
      if (callback) callbacks[callbackId] = callback;
      window.FinChatJSInterface.invokeHandler(event, JSON.stringify(params || {}), String(callbackId));
    },
    publish: function (event, params, viewIds) {
      window.FinChatJSInterface.publishHandler(event, JSON.stringify(params || {}), JSON.stringify(viewIds || []));
    },
    subscribe: function (event, handler) {
      handlers[event] = handler;
    },
    subscribeHandler: function (event, data, viewId) {
      var handler = handlers[event];
      if (handler) handler(data, viewId);
    },
    invokeCallbackHandler: function (callbackId, result) {
      var callback = callbacks[callbackId];
      delete callbacks[callbackId];
      if (callback) callback(result);
    }
  };
})();
