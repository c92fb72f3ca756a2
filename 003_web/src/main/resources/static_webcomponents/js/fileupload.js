/*
 * Client part of EcoMDCFileUpload. This file is a template: the component replaces
 * ##CALLBACK## (its Ajax callback URL), ###PDFJSWORKERPATH### (pdf.js worker) and
 * ###ecoFileUpload### (a unique object name) before it renders the script.
 */
var ###ecoFileUpload### = {
	callback: '##CALLBACK##',
	opts: null,
	counter: 0,

	eco_initFileUpload: function(contId, listId, progressId, dropLabelId, uploadId, fileInputId, multiple,
			singleFilesOnlyError, deleteAllowed, dropLabel, contentTypes, addOnClick, uploadAllowed,
			downloadAllowed, maxSingle, maxAll, errorSingle, errorAll, errorEmpty) {
		var self = this;
		self.opts = {
			cont: contId, list: listId, progress: progressId, dropLabel: dropLabelId, upload: uploadId,
			input: fileInputId, multiple: multiple, singleFilesOnlyError: singleFilesOnlyError,
			deleteAllowed: deleteAllowed, contentTypes: contentTypes, addOnClick: addOnClick,
			uploadAllowed: uploadAllowed, downloadAllowed: downloadAllowed, maxSingle: maxSingle,
			maxAll: maxAll, errorSingle: errorSingle, errorAll: errorAll, errorEmpty: errorEmpty
		};
		$('#' + dropLabelId).text(dropLabel);
		if (typeof pdfjsLib !== 'undefined') {
			pdfjsLib.GlobalWorkerOptions.workerSrc = '###PDFJSWORKERPATH###';
		}
		var input = document.getElementById(fileInputId);
		if (input) {
			input.multiple = multiple;
			$(input).off('change').on('change', function() {
				self.uploadFiles(this.files);
			});
		}
		var cont = $('#' + contId).addClass('eco-fileupload-drop');
		cont.off('dragover dragleave drop');
		if (uploadAllowed) {
			cont.on('dragover', function(e) {
				e.preventDefault();
				cont.addClass('eco-fileupload-dragover');
			}).on('dragleave', function() {
				cont.removeClass('eco-fileupload-dragover');
			}).on('drop', function(e) {
				e.preventDefault();
				cont.removeClass('eco-fileupload-dragover');
				self.uploadFiles(e.originalEvent.dataTransfer.files);
			});
		}
	},

	// checks count, type and size; returns an error text or null
	checkFiles: function(files) {
		var o = this.opts, total = 0, i;
		if (!o.multiple && files.length > 1) {
			return o.singleFilesOnlyError;
		}
		for (i = 0; i < files.length; i++) {
			if (o.contentTypes && o.contentTypes.indexOf(files[i].type) < 0) {
				continue;
			}
			if (files[i].size === 0) {
				return o.errorEmpty;
			}
			if (o.maxSingle > 0 && files[i].size > o.maxSingle) {
				return o.errorSingle;
			}
			total += files[i].size;
		}
		if (o.maxAll > 0 && total > o.maxAll) {
			return o.errorAll;
		}
		return null;
	},

	uploadFiles: function(files) {
		var self = this, i, data, accepted = [];
		if (!files || files.length === 0 || !self.opts.uploadAllowed) {
			return;
		}
		var error = self.checkFiles(files);
		if (error) {
			self.redBorder();
			window['###ecoFileUpload###_errorCallback'](error);
			return;
		}
		data = new FormData();
		for (i = 0; i < files.length; i++) {
			if (self.opts.contentTypes && self.opts.contentTypes.indexOf(files[i].type) < 0) {
				continue;
			}
			var id = '###ecoFileUpload###_' + (self.counter++);
			data.append(id, files[i], files[i].name);
			accepted.push({ id: id, name: files[i].name });
		}
		if (accepted.length === 0) {
			return;
		}
		self.cleanBorder();
		var xhr = new XMLHttpRequest();
		xhr.open('POST', self.callback, true);
		xhr.setRequestHeader('Wicket-Ajax', 'true');
		xhr.setRequestHeader('Wicket-Ajax-BaseURL', Wicket.Ajax.baseUrl || '.');
		xhr.upload.onprogress = function(e) {
			if (e.lengthComputable) {
				self.setProgress(e.loaded / e.total);
			}
		};
		xhr.onload = function() {
			self.setProgress(0);
			if (!self.opts.multiple) {
				$('#' + self.opts.list).empty();
			}
			for (i = 0; i < accepted.length; i++) {
				self.addFile(null, accepted[i].id, accepted[i].name);
			}
			Wicket.Ajax.get({ u: self.callback, ep: { cmd: 'success' } });
		};
		xhr.send(data);
	},

	setProgress: function(value) {
		var el = document.getElementById(this.opts.progress);
		if (el && typeof mdc !== 'undefined') {
			mdc.linearProgress.MDCLinearProgress.attachTo(el).progress = value;
		}
	},

	addFile: function(url, id, name) {
		var self = this, o = self.opts;
		if (!o || $('#' + id).length > 0) {
			return;
		}
		var entry = $('<div class="eco-fileupload-file"></div>').attr('id', id);
		var label = $('<span class="eco-fileupload-name"></span>').text(name || id);
		entry.append(label);
		if (o.addOnClick) {
			label.css('cursor', 'pointer').on('click', function() {
				Wicket.Ajax.get({ u: self.callback, ep: { cmd: 'onclick', id: id } });
			});
		}
		if (o.downloadAllowed) {
			$('<i class="material-icons">file_download</i>').on('click', function() {
				Wicket.Ajax.get({ u: self.callback, ep: { cmd: 'ondownload', id: id } });
			}).appendTo(entry);
		}
		if (o.deleteAllowed) {
			$('<i class="material-icons">delete</i>').on('click', function() {
				Wicket.Ajax.get({ u: self.callback, ep: { cmd: 'delete', id: id } });
			}).appendTo(entry);
		}
		$('#' + o.list).append(entry);
	},

	deleteUpload: function(id) {
		$('#' + id).remove();
	},

	redBorder: function() {
		if (this.opts) {
			$('#' + this.opts.cont).addClass('eco-fileupload-error');
		}
	},

	cleanBorder: function() {
		if (this.opts) {
			$('#' + this.opts.cont).removeClass('eco-fileupload-error');
		}
	},

	// run when the file list is cleaned (dialog closed, files sent): the next opening starts with
	// an empty file input and progress bar
	resetError: function() {
		this.cleanBorder();
		if (this.opts) {
			$('#' + this.opts.input).val('');
			this.setProgress(0);
		}
	}
};
