// Receives the events of an rt-core server: new RT(url).on(type, function(data) {...})
function RT(url) {
	var self = this;
	var clientId = Math.floor(Math.random() * 1000000000);
	this.listeners = {};
	function poll() {
		fetch(url + "?clientId=" + clientId).then(function(response) {
			if(!response.ok) throw new Error("HTTP " + response.status);
			return response.json();
		}).then(function(events) {
			events.forEach(function(event) {
				(self.listeners[event.type] || []).forEach(function(fn) {
					fn(event.data);
				});
			});
			poll();
		}).catch(function() {
			setTimeout(poll, 1000);
		});
	}
	poll();
}

RT.prototype.on = function(type, fn) {
	(this.listeners[type] = this.listeners[type] || []).push(fn);
	return this;
};
