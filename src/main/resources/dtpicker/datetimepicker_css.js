// Date picker of the tenant portal: NewCssCal(id, format, style) opens a month calendar under the
// field; the day clicked is written into the field as MMM-dd-yyyy (the form the portal parses).
var dtpMonths = ['Jan', 'Feb', 'Mar', 'Apr', 'May', 'Jun', 'Jul', 'Aug', 'Sep', 'Oct', 'Nov', 'Dec'];

function NewCssCal(id, format, style) {
  var m = /^(\w{3})-(\d{2})-(\d{4})$/.exec(document.getElementById(id).value);
  var d = m && dtpMonths.indexOf(m[1]) >= 0 ? new Date(+m[3], dtpMonths.indexOf(m[1]), 1) : new Date();
  dtpShow(id, d.getFullYear(), d.getMonth());
}

function dtpShow(id, year, month) {
  dtpClose();
  var first = new Date(year, month, 1);
  year = first.getFullYear();
  month = first.getMonth();
  var r = document.getElementById(id).getBoundingClientRect();
  var cal = document.createElement('table');
  cal.id = 'dtpCal';
  cal.style.cssText = 'position:absolute;background:#fff;border:1px solid #888;font-size:small;left:' +
    (r.left + window.pageXOffset) + 'px;top:' + (r.bottom + window.pageYOffset) + 'px';
  var row = cal.insertRow(-1);
  dtpCell(row, '<', function () { dtpShow(id, year, month - 1); });
  var title = row.insertCell(-1);
  title.colSpan = 5;
  title.align = 'center';
  title.appendChild(document.createTextNode(dtpMonths[month] + ' ' + year));
  dtpCell(row, '>', function () { dtpShow(id, year, month + 1); });
  row = cal.insertRow(-1);
  for (var i = 0; i < 7; i++) row.insertCell(-1).appendChild(document.createTextNode('SMTWTFS'.charAt(i)));
  row = cal.insertRow(-1);
  for (i = 0; i < first.getDay(); i++) row.insertCell(-1);
  var days = new Date(year, month + 1, 0).getDate();
  for (var day = 1; day <= days; day++) {
    if (row.cells.length == 7) row = cal.insertRow(-1);
    dtpCell(row, day, dtpPick(id, year, month, day));
  }
  document.body.appendChild(cal);
}

function dtpPick(id, year, month, day) {
  return function () {
    document.getElementById(id).value = dtpMonths[month] + '-' + (day < 10 ? '0' : '') + day + '-' + year;
    dtpClose();
  };
}

function dtpCell(row, text, onclick) {
  var a = document.createElement('a');
  a.href = '#';
  a.appendChild(document.createTextNode(text));
  a.onclick = function () { onclick(); return false; };
  row.insertCell(-1).appendChild(a);
}

function dtpClose() {
  var cal = document.getElementById('dtpCal');
  if (cal) cal.parentNode.removeChild(cal);
}
