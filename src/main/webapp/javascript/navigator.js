/*
 * Repository tree of treeView.jsp. Each node is a div of class "trigger" whose id is the node's
 * full id, with its children in the div <id>branch and its bullet image <id>image. Opening a
 * node asks TreeNodeEditorServlet (command=views-list) for the children as XML
 * (<tree> of folder/form/inventories/navigations/table/inv/nav/empty, or <error>) and renders
 * them with the page's XSLT stylesheet (global "xslt"/"xsltProcessor").
 */
var navigatorBrowseType = 'NAVIGATOR_TREE';
var navigatorAdTimer = null;

function getViewInit(url, type, browseType) {
    if (browseType) {
        navigatorBrowseType = browseType;
    }
    var root = document.getElementById('-2');
    if (root) {
        loadNode(root, url, type);
    }
}

function getView(event, url, type, browseType) {
    if (browseType) {
        navigatorBrowseType = browseType;
    }
    var e = event || window.event;
    if (e) {
        var clicked = e.target || e.srcElement;
        // links inside a node (printer, table, editors) do their own work
        while (clicked && clicked.tagName && clicked.tagName.toUpperCase() != 'DIV') {
            if (clicked.tagName.toUpperCase() == 'A') {
                return;
            }
            clicked = clicked.parentNode;
        }
        if (e.stopPropagation) {
            e.stopPropagation();
        } else {
            e.cancelBubble = true;
        }
    }
    var node = e ? (e.currentTarget || null) : null;
    if (!node || !node.getAttribute || node.className.indexOf('trigger') == -1) {
        node = e ? (e.target || e.srcElement) : null;
        while (node && (!node.className || node.className.indexOf('trigger') == -1)) {
            node = node.parentNode;
        }
    }
    if (node) {
        loadNode(node, url, type);
    }
}

function loadNode(node, url, type) {
    var id = node.getAttribute('id');
    var branch = document.getElementById(id + 'branch');
    var image = document.getElementById(id + 'image');
    if (!branch) {
        return;
    }
    if (branch.className == 'hidebranchinit') {
        branch.className = 'showbranch';
        if (image) image.src = 'images/bulletExpanded.gif';
        var fullUrl = url + '&type=' + type + '&fullId=' + encodeURIComponent(id)
            + '&browseType=' + navigatorBrowseType;
        var names = ['menuId', 'functionId', 'tableId', 'formTitle'];
        for (var i = 0; i < names.length; i++) {
            var value = node.getAttribute(names[i]);
            if (value != null && value != '') {
                fullUrl += '&' + names[i] + '=' + encodeURIComponent(value);
            }
        }
        branch.innerHTML = '<div style="color:red">Loading... Please wait.</div>';
        sendXMLRequest(fullUrl, function(status, doc, text) {
            branch.innerHTML = '';
            var errorBox = document.getElementById('treeNodeError');
            if (status != 200 || !doc || !doc.documentElement) {
                if (errorBox) errorBox.innerHTML = 'Unable to load the node (status ' + status + ').';
                branch.className = 'hidebranchinit';
                return;
            }
            if (doc.documentElement.nodeName == 'error') {
                if (errorBox) errorBox.innerHTML = doc.documentElement.textContent || text;
                branch.className = 'hidebranchinit';
                return;
            }
            if (window.xsltProcessor) {
                branch.appendChild(window.xsltProcessor.transformToFragment(doc, document));
            }
        });
    } else if (branch.className == 'showbranch') {
        branch.className = 'hidebranch';
        if (image) image.src = 'images/bulletContracted.gif';
    } else {
        branch.className = 'showbranch';
        if (image) image.src = 'images/bulletExpanded.gif';
    }
}

function pageScroll() {
}

function deleteNode() {
    return confirm('Do you really want to delete it?');
}

// Shows the description of a table (hidden div popupIdHidden<id>) next to the mouse.
function displayAd(event, index) {
    var e = event || window.event;
    var link = e.target || e.srcElement;
    while (link && (!link.tagName || link.tagName.toUpperCase() != 'A')) {
        link = link.parentNode;
    }
    var box = document.getElementById('tooltipBox');
    if (!link || !box) {
        return;
    }
    var hidden = document.getElementById('popupIdHidden' + link.getAttribute('id'));
    var text = hidden ? (hidden.textContent || hidden.innerText || '') : '';
    if (text.replace(/\s/g, '') == '') {
        return;
    }
    clearAdInterval();
    box.innerHTML = '<table id="itxtTbl" style="background-color:#ffffe0;border:1px solid #cccc99"><tr><td>'
        + text.replace(/&/g, '&amp;').replace(/</g, '&lt;') + '</td></tr></table>';
    box.style.left = (e.pageX || e.clientX) + 10 + 'px';
    box.style.top = (e.pageY || e.clientY) + 10 + 'px';
    box.style.display = 'block';
}

function hideAd() {
    clearAdInterval();
    navigatorAdTimer = setTimeout(function() {
        var box = document.getElementById('tooltipBox');
        if (box) box.style.display = 'none';
    }, 500);
}

function clearAdInterval() {
    if (navigatorAdTimer) {
        clearTimeout(navigatorAdTimer);
        navigatorAdTimer = null;
    }
}

function highlightAd(id) {
    var el = document.getElementById(id);
    if (el) el.style.backgroundColor = '#EDEAB1';
}

function unHighlightAd(id) {
    var el = document.getElementById(id);
    if (el) el.style.backgroundColor = '#ffffe0';
}
