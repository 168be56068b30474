/*
 * Generated report pages (ReportUtils / MenuNode): open and close menu branches
 * (<key>hide blocks, <key>image bullets), pick a branch (setTarget) and expand or collapse it
 * with all its sub-branches (switchMassNode 'E' / 'C'; the whole report when none is picked).
 */
var reportTargetKey = null;

function switchMenu(id) {
    var el = document.getElementById(id);
    if (el) {
        el.style.display = (el.style.display == 'none') ? 'block' : 'none';
    }
}

function switchImages(id) {
    var img = document.getElementById(id);
    if (img) {
        img.src = img.src.indexOf('bulletContracted') != -1 ? 'images/bulletExpanded.gif' : 'images/bulletContracted.gif';
    }
}

function pageScroll() {
}

function setTarget(key) {
    if (reportTargetKey) {
        var old = document.getElementById(reportTargetKey + 'Name');
        if (old) old.style.backgroundColor = '';
    }
    reportTargetKey = key;
    var name = document.getElementById(key + 'Name');
    if (name) name.style.backgroundColor = '#EDEAB1';
}

function switchMassNode(mode) {
    var root = reportTargetKey ? document.getElementById(reportTargetKey + 'hide') : document.body;
    if (!root) {
        return;
    }
    var blocks = root.getElementsByTagName('div');
    var list = [];
    if (reportTargetKey) list.push(root);
    for (var i = 0; i < blocks.length; i++) {
        if (blocks[i].id && blocks[i].id.match(/hide$/)) list.push(blocks[i]);
    }
    for (var j = 0; j < list.length; j++) {
        list[j].style.display = (mode == 'E') ? 'block' : 'none';
        var key = list[j].id.substring(0, list[j].id.length - 4);
        var img = document.getElementById(key + 'image');
        if (img) img.src = (mode == 'E') ? 'images/bulletExpanded.gif' : 'images/bulletContracted.gif';
    }
}
