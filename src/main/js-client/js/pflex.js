// The web client's common part: the page side of the SDK's bridges (Activity,
// ActivityVersionHelper, ActivityDevice, ActivityStorage and ResourceUpdate).
var PFLEX = {};

// Page state kept by the SDK; the SDK sets restorePlacementState through it.
PFLEX.localStorage = {
	setItem: function (key, value) { ActivityStorage.setItem(key, String(value)); },
	getItem: function (key) { return ActivityStorage.getItem(key); },
	removeItem: function (key) { ActivityStorage.removeItem(key); }
};

// The SDK fires onUpdateOfResource here when a resource update ends.
PFLEX.UpdateResource = {
	eventHandler: {
		listeners: {},
		on: function (name, listener) {
			(this.listeners[name] = this.listeners[name] || []).push(listener);
		},
		fire: function (name, data) {
			var listeners = this.listeners[name] || [];
			for (var i = 0; i < listeners.length; i++) {
				listeners[i](data);
			}
		}
	}
};

PFLEX.appInfo = function () {
	return JSON.parse(Activity.getAppInfoJsonContent());
};

PFLEX.show = function (id, text) {
	document.getElementById(id).textContent = text;
};

// The version code of the installed client, from its pflx_version.xml.
PFLEX.clientVersion = function () {
	var xml = ResourceUpdate.getResourceContent('pflx_res/js-client/pflx_version.xml', 'false', 'version');
	var code = /name="PFLEX_SDK_VERSION_CODE">([^<]*)</.exec(xml || '');
	return code ? code[1] : '';
};

// Asks the offer server for count offers for this app and device, and shows them.
PFLEX.loadOffers = function (count) {
	var info = PFLEX.appInfo();
	var version = JSON.parse(ActivityVersionHelper.getNativeVersionConfig());
	var device = JSON.parse(ActivityDevice.getDeviceConfig());
	var url = info.pflexadsUrl + '/ads/json/' + info.pid + '?subSourceId=' + encodeURIComponent(info.subSourceId)
		+ '&numOffers=' + count + '&version=2&locale=' + encodeURIComponent(version.Locale)
		+ '&os=' + version.OsVersionCode + '&width=' + device.width + '&height=' + device.height
		+ '&postal=' + encodeURIComponent(ActivityVersionHelper.getPostalCode() || '')
		+ '&udid=' + (version.UDID || '') + '&client=' + PFLEX.clientVersion()
		+ '&seen=' + encodeURIComponent(PFLEX.localStorage.getItem('seenOffers') || '');
	var request = new XMLHttpRequest();
	request.open('GET', url);
	request.onload = function () {
		if (request.status != 200) {
			request.onerror();
			return;
		}
		var answer = JSON.parse(request.responseText);
		PFLEX.showOffers(answer.offers);
		if (answer.jsclient && answer.jsclient.versionCode != PFLEX.clientVersion()) {
			PFLEX.updateClient(answer.jsclient);
		}
	};
	request.onerror = function () {
		Activity.logMessage('offers not loaded from ' + url);
		Activity.cancelProgressDialog();
		PFLEX.show('status', 'No offers right now.');
	};
	request.send();
};

PFLEX.showOffers = function (offers) {
	var list = document.getElementById('offers');
	var seen = [];
	for (var i = 0; i < offers.length; i++) {
		var item = document.createElement('div');
		item.className = 'offer';
		var title = document.createElement('h2');
		title.textContent = offers[i].title;
		var text = document.createElement('p');
		text.textContent = offers[i].description;
		// #new: the SDK opens the link in the browser.
		var link = document.createElement('a');
		link.href = offers[i].clickUrl + '#new';
		link.textContent = offers[i].cta;
		item.appendChild(title);
		item.appendChild(text);
		item.appendChild(link);
		list.appendChild(item);
		seen.push(offers[i].oid);
	}
	PFLEX.localStorage.setItem('seenOffers', seen.join(','));
	Activity.cancelProgressDialog();
};

// Downloads a newer client; the SDK checks its MD5, unpacks it and fires onUpdateOfResource.
PFLEX.updateClient = function (client) {
	ResourceUpdate.updateResource('jsclient', client.url, 'pflx_res/js-client.zip', 'pflx_res_old/js-client.zip',
		'pflx_res_temp/js-client.zip', '{}', 'true', client.versionCode, client.md5);
};

PFLEX.UpdateResource.eventHandler.on('onUpdateOfResource', function (update) {
	if (update.updateSuccessful) {
		ResourceUpdate.setResourceData('PflxResourceData', update.resourceKey + '_versionCode', update.newVersionCode);
		ResourceUpdate.setResourceData('PflxResourceData', update.resourceKey + '_lastUpdatedDate', new Date().toISOString());
		PFLEX.show('status', 'Offers updated to version ' + update.newVersionCode + '.');
	} else {
		PFLEX.show('status', 'Update failed.');
	}
});
