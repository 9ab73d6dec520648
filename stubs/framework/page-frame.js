/*
 * Stand-in for the framework pack's page frame script (the framework maker's; served zipped by
 * backend.BackendStub). An applet page loads bridge.js and this from the framework folder
 * (../../../framework/ from the applet's source folder, the base URL pagehost.PageView gives it).
 * It announces the page to the host (custom_event_DOMContentLoaded, which sends the route to the
 * logic layer), shows "setData" values in the elements whose data-bind names them, and sends a tap
 * on an element with data-tap to the logic layer as custom_event_PAGE_EVENT {handler, dataset}.
 */
(function () {
  var bridge = window.FinChatJSBridge;
  bridge.subscribe('setData', function (data) {
    Object.keys(data).forEach(function (name) {
      document.querySelectorAll('[data-bind="' + name + '"]').forEach(function (element) {
        element.textContent = data[name];
      });
    });
  });
  document.addEventListener('click', function (e) {
    var element = e.target.closest('[data-tap]');
    if (element) {
      bridge.publish('custom_event_PAGE_EVENT', {handler: element.getAttribute('data-tap'), dataset: Object.assign({}, element.dataset)});
    }
  });
  document.addEventListener('DOMContentLoaded', function () {
    bridge.publish('custom_event_DOMContentLoaded', {});
  });
})();
