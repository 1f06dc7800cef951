document.getElementById('form').onsubmit = function (e) {
  e.preventDefault();
  var data = {};
  Array.prototype.forEach.call(document.querySelectorAll('#form input[name]'), function (i) { data[i.name] = i.value; });
  data.pageType = appInterface.params().pageType || '';
  if (appInterface.call('signInWithCallback', JSON.stringify(data)) === null) { appInterface.call('signin'); }
};
appInterface.night();
appInterface.call('pageLoaded', '{}');
