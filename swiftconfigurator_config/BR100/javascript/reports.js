// Table-of-contents behaviour of the generated reports: each menu entry has an image
// "<key>image", a name "<key>Name" and a hidden block "<key>hide".
var reportTarget = null;
var reportLastShown = null;

function switchMenu(id) {
	var el = document.getElementById(id);
	if (el == null) return;
	if (el.style.display == 'none') {
		el.style.display = 'block';
		reportLastShown = el;
	} else {
		el.style.display = 'none';
		reportLastShown = null;
	}
}

function switchImages(id) {
	var img = document.getElementById(id);
	if (img == null) return;
	if (img.src.indexOf('bulletContracted.gif') != -1) {
		img.src = img.src.replace('bulletContracted.gif', 'bulletExpanded.gif');
	} else {
		img.src = img.src.replace('bulletExpanded.gif', 'bulletContracted.gif');
	}
}

function pageScroll() {
	if (reportLastShown != null) {
		reportLastShown.scrollIntoView(false);
	}
}

// The selected entry is the branch that switchMassNode expands or collapses.
function setTarget(key) {
	if (reportTarget != null) {
		var old = document.getElementById(reportTarget + 'Name');
		if (old != null) old.style.fontWeight = 'normal';
	}
	reportTarget = key;
	var name = document.getElementById(key + 'Name');
	if (name != null) name.style.fontWeight = 'bold';
}

// 'E' expands and 'C' collapses the selected branch, or the whole table of contents.
function switchMassNode(mode) {
	var root = reportTarget == null ? document.body : document.getElementById(reportTarget + 'hide');
	if (root == null) return;
	var blocks = [root].concat(Array.prototype.slice.call(root.getElementsByTagName('div')));
	for (var i = 0; i < blocks.length; i++) {
		var id = blocks[i].id;
		if (id == null || id.length < 5 || id.substring(id.length - 4) != 'hide') continue;
		blocks[i].style.display = (mode == 'E') ? 'block' : 'none';
		var img = document.getElementById(id.substring(0, id.length - 4) + 'image');
		if (img != null) {
			img.src = img.src.replace(mode == 'E' ? 'bulletContracted.gif' : 'bulletExpanded.gif',
				mode == 'E' ? 'bulletExpanded.gif' : 'bulletContracted.gif');
		}
	}
}
