/*
 * Helpers of the inventory finder (inventoriesList.jsp) and of the label fields with
 * suggestions (scenario.jsp, generateSingleBWP.jsp, importFromZipFile.jsp, massupdateKB.jsp,
 * project.jsp, groupDetail.jsp).
 */

/* ---------- inventory finder ---------- */

var inventoryCommand = {
    goEdit: function(formId, tableName, decided) {
        var form = document.getElementById(formId);
        if (!tableName) {
            alert('Select an inventory first.');
            return;
        }
        tablesSetHidden(form, 'mode', 'edit');
        tablesSetHidden(form, 'decided', decided || 'true');
        tablesSetHidden(form, 'tableName', tableName);
        tablesSetHidden(form, 'command', '');
        form.action = 'createInventory';
        form.submit();
    },
    goDelete: function(formId, tableName) {
        var form = document.getElementById(formId);
        if (!tableName) {
            alert('Select an inventory first.');
            return;
        }
        if (!confirm('Do you really want to delete the inventory ' + tableName + '?')) {
            return;
        }
        tablesSetHidden(form, 'command', 'deleteInventory');
        tablesSetHidden(form, 'tableName', tableName);
        form.action = 'createInventory';
        form.submit();
    }
};

function tablesSetHidden(form, name, value) {
    var input = form.elements[name];
    if (!input) {
        input = document.createElement('input');
        input.type = 'hidden';
        input.name = name;
        form.appendChild(input);
    }
    input.value = value;
}

// Selects the next option (after the selected one, or from the top when fromStart) whose text
// contains the searched text, ignoring case.
function searchSelectionForward(text, select, fromStart) {
    tablesSearchSelection(text, select, fromStart ? 0 : select.selectedIndex + 1, 1);
}

function searchSelectionBackward(text, select) {
    tablesSearchSelection(text, select, select.selectedIndex - 1, -1);
}

function tablesSearchSelection(text, select, start, step) {
    var n = select.options.length;
    if (!text || n == 0) {
        return;
    }
    var wanted = text.toUpperCase();
    for (var k = 0; k < n; k++) {
        var i = ((start + k * step) % n + n) % n;
        if (select.options[i].text.toUpperCase().indexOf(wanted) != -1) {
            select.selectedIndex = i;
            return;
        }
    }
}

/* ---------- label suggestions (Knowledge command=getLabels, XML <filters><filter/>) ---------- */

var tablesSuggestionTarget = null;
var tablesSuggestionMultiple = false;

function tablesIsLabelField(element) {
    if (!element || !element.tagName || element.tagName.toUpperCase() != 'INPUT') {
        return false;
    }
    if (element.type && element.type.toLowerCase() != 'text') {
        return false;
    }
    var id = element.id || '';
    return id == 'inclusiveFilterINPUT' || id.indexOf('ReverseLabel') != -1 || id.indexOf('inclusiveFilter') != -1;
}

// On a click in a label field, shows the labels that start with the typed text.
function displayFiltersAfterClick(element, isMultiple) {
    if (tablesIsLabelField(element)) {
        showLabelSuggestions(element, isMultiple);
    }
}

function displayFiltersAfterKeyup(element, isMultiple) {
    if (tablesIsLabelField(element)) {
        showLabelSuggestions(element, isMultiple);
    }
}

function tablesCurrentToken(value, isMultiple) {
    if (!isMultiple) {
        return value;
    }
    var parts = value.split(',');
    return parts[parts.length - 1];
}

function showLabelSuggestions(element, isMultiple) {
    tablesSuggestionTarget = element;
    tablesSuggestionMultiple = isMultiple;
    var keyword = tablesCurrentToken(element.value, isMultiple).replace(/^\s+|\s+$/g, '').toUpperCase();
    var req = window.XMLHttpRequest ? new XMLHttpRequest() : new ActiveXObject("Microsoft.XMLHTTP");
    req.open("GET", "Knowledge?command=getLabels&keyword=" + encodeURIComponent(keyword), true);
    req.onreadystatechange = function() {
        if (req.readyState != 4 || req.status != 200 || !req.responseXML) {
            return;
        }
        var filters = req.responseXML.getElementsByTagName('filter');
        var values = [];
        for (var i = 0; i < filters.length; i++) {
            values.push(filters[i].firstChild ? filters[i].firstChild.nodeValue : '');
        }
        renderSuggestionTable(element, values);
    };
    req.send(null);
}

function renderSuggestionTable(element, values) {
    removeSuggestionTable();
    if (values.length == 0) {
        return;
    }
    var table = document.createElement('table');
    table.id = 'suggestionTable';
    table.style.position = 'absolute';
    table.style.backgroundColor = '#ffffff';
    table.style.border = '1px solid #cccc99';
    table.style.zIndex = 1000;
    var pos = tablesFindPos(element);
    table.style.left = pos[0] + 'px';
    table.style.top = (pos[1] + element.offsetHeight) + 'px';
    for (var i = 0; i < values.length; i++) {
        var cell = table.insertRow(i).insertCell(0);
        cell.id = 'suggestionCell' + i;
        cell.style.cursor = 'pointer';
        cell.appendChild(document.createTextNode(values[i]));
        cell.onclick = (function(value) {
            return function() { chooseSuggestion(value); };
        })(values[i]);
    }
    document.body.appendChild(table);
}

function chooseSuggestion(value) {
    var element = tablesSuggestionTarget;
    if (!element) {
        return;
    }
    if (tablesSuggestionMultiple) {
        var parts = element.value.split(',');
        parts[parts.length - 1] = value;
        element.value = parts.join(',');
    } else {
        element.value = value;
    }
    removeSuggestionTable();
    element.focus();
}

function removeSuggestionTable() {
    var table = document.getElementById('suggestionTable');
    if (table) {
        table.parentNode.removeChild(table);
    }
}

function tablesFindPos(obj) {
    var left = 0, top = 0;
    while (obj) {
        left += obj.offsetLeft;
        top += obj.offsetTop;
        obj = obj.offsetParent;
    }
    return [left, top];
}
