var appInterface = (function () {
  var handlers = {};
  function bridgeWith(m) {
    var names = ['vz', 'app'];
    for (var i = 0; i < names.length; i++) {
      var o = window[names[i]];
      if (o && typeof o[m] === 'function') { return o; }
    }
    for (var k in window) {
      try {
        var w = window[k];
        if (w && typeof w === 'object' && w !== window && typeof w[m] === 'function') { return w; }
      } catch (e) { }
    }
    return null;
  }
  function call(m) {
    var b = bridgeWith(m);
    if (!b) { return null; }
    return b[m].apply(b, Array.prototype.slice.call(arguments, 1));
  }
  function toApp(action, data) {
    var b = bridgeWith('jsToApp');
    if (b) { b.jsToApp(JSON.stringify({ action: action, data: data || {} })); }
  }
  function params() {
    var p = {};
    location.search.replace(/^\?/, '').split('&').forEach(function (kv) {
      if (!kv) { return; }
      var i = kv.indexOf('=');
      p[decodeURIComponent(i < 0 ? kv : kv.slice(0, i))] = i < 0 ? '' : decodeURIComponent(kv.slice(i + 1));
    });
    return p;
  }
  function esc(s) {
    return String(s == null ? '' : s).replace(/[&<>"]/g, function (c) {
      return { '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;' }[c];
    });
  }
  function appToJs(action, data) {
    var h = handlers[action] || handlers[String(action).split('.')[0]];
    if (h) { h(data || {}); }
  }
  function on(action, f) { handlers[action] = f; }
  function night() {
    var n = params().nightMode;
    var b = bridgeWith('isNightMode');
    if (n === 'true' || (n === undefined && b && b.isNightMode())) { document.body.className += ' night'; }
  }
  return { appToJs: appToJs, on: on, toApp: toApp, call: call, params: params, esc: esc, night: night };
})();

function imageOf(p) {
  var m = p.media;
  if (m && m.length) { m = m[0]; }
  return m && (m.url || m.src) ? (m.url || m.src) : '';
}
function sourceOf(p) {
  var s = p.sourceInfo || p.authorInfo || {};
  return s.name || s.displayName || s.title || '';
}
