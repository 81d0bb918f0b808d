/* Shared by every page: the values of the URL that setParam hands over, calls to the quiz server
   at commonScript.getHomeUrl(), and small helpers to build a list. A page defines init(). */
var P = {};

function setParam(url) {
	P = {};
	var q = url.indexOf('?') < 0 ? '' : url.substring(url.indexOf('?') + 1);
	q.split('&').forEach(function (kv) {
		var i = kv.indexOf('=');
		if (i > 0) P[decodeURIComponent(kv.substring(0, i))] = decodeURIComponent(kv.substring(i + 1));
	});
	init();
}

function api(path, values, done) {
	var q = [];
	for (var k in values) q.push(encodeURIComponent(k) + '=' + encodeURIComponent(values[k] == null ? '' : values[k]));
	var x = new XMLHttpRequest();
	x.open('GET', commonScript.getHomeUrl() + path + '?' + q.join('&'));
	x.onload = function () { done(JSON.parse(x.responseText)); };
	x.onerror = function () { show('The quiz server cannot be reached.'); };
	x.send();
}

function $(id) { return document.getElementById(id); }

function show(msg) { $('msg').textContent = msg; }

function clear(id) { var e = $(id); e.innerHTML = ''; return e; }

function row(parent, text, onclick) {
	var e = document.createElement(onclick ? 'button' : 'div');
	e.textContent = text;
	if (onclick) e.onclick = onclick;
	parent.appendChild(e);
	return e;
}

function clip(q) {
	return JSON.stringify({contId: q.contId, contNum: q.contNum, startTime: q.startTime, endTime: q.endTime, playType: q.playType});
}

function profileUrl(target) {
	return '/pages/profile/profile.html?type=1&member_id=' + P.member_id + '&target_id=' + target;
}
