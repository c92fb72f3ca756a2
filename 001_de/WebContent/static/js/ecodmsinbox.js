/* functions of the inbox page (EcoDMSWebInbox) called from the server side */

/* true when a drag event carries files (not text or elements of the page) */
function eco_containsFiles(event) {
	var dt = event.originalEvent ? event.originalEvent.dataTransfer : event.dataTransfer;
	if (!dt || !dt.types) {
		return false;
	}
	for (var i = 0; i < dt.types.length; i++) {
		if (dt.types[i] === 'Files') {
			return true;
		}
	}
	return false;
}

/* selects the whole content of the element (the text of a notice) */
$.fn.selectText = function() {
	return this.each(function() {
		var range = document.createRange();
		range.selectNodeContents(this);
		var sel = window.getSelection();
		sel.removeAllRanges();
		sel.addRange(range);
	});
};
