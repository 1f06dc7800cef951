function renderDetail(d) {
  var p = d.data && !d.data.length ? d.data : d;
  var img = imageOf(p);
  document.getElementById('detail').innerHTML = (img ? '<img src="' + appInterface.esc(img) + '">' : '') +
    '<h1>' + appInterface.esc(p.title) + '</h1><div class="meta">' + appInterface.esc(sourceOf(p)) + '</div>' +
    '<p>' + appInterface.esc(p.summary || p.text || '') + '</p>';
  appInterface.toApp('pageLoaded', {});
  appInterface.call('pageLoaded', '{}');
}
appInterface.on('startRender', renderDetail);
appInterface.on('render', renderDetail);
appInterface.on('downloadImage', function (d) {
  var el = document.getElementById(d.id);
  if (el && (d.url || d.src)) { el.src = d.url || d.src; }
});
appInterface.night();
appInterface.toApp('jsLoaded', appInterface.params());
