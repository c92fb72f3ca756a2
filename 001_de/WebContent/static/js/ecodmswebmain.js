/* functions of the main page (EcoDMSWebMain) called from the server side */

/* top offset of the document table in px, set by the page before calcSize(true) */
var curOffset = 84;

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

/* closes the navigation drawer */
function eco_closeDrawer() {
	$('.mdc-drawer').each(function() {
		if (this.MDCDrawer) {
			this.MDCDrawer.open = false;
		}
	});
	$('body').removeClass('eco-drawer-open');
}

/* re-lays out the document table after its height or columns changed */
function calcSize(resize) {
	if ($.fn.dataTable) {
		$.fn.dataTable.tables({ visible: true, api: true }).columns.adjust();
	}
	if (resize) {
		$(window).trigger('resize');
	}
}

/* on small screens: switch from the document list to the classification of the chosen document */
function showMobileClassification() {
	$('body').addClass('eco-mobile-classification');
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
