/*
 * Helpers of EcoMDCQuickViewBase and EcoWebAjaxComponentScrollEventBehavior.
 */
var EcoMDCRepeater = {

	/* Creates an empty element with the item's id before the end boundary; the Ajax response replaces it with the item. */
	insertBefore: function(tagName, id, endId) {
		var item = document.createElement(tagName);
		item.id = id;
		var end = document.getElementById(endId);
		end.parentNode.insertBefore(item, end);
	},

	isComponentScrollBarAtBottom: function(id) {
		var component = document.getElementById(id);
		return Math.ceil(component.scrollTop + component.clientHeight) >= component.scrollHeight;
	}
};
