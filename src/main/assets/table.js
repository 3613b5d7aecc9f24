/* Draws rows of cells {"value": text, "color": "0" heading, "1" normal, "2" out of range} into #table. */
function drawTable(data) {
  var table = document.createElement('table');
  for (var i = 0; i < data.length; i++) {
    var tr = table.insertRow(-1);
    for (var j = 0; j < data[i].length; j++) {
      var td = tr.insertCell(-1);
      td.className = 'c' + data[i][j].color;
      td.textContent = data[i][j].value;
    }
  }
  document.getElementById('table').appendChild(table);
}
