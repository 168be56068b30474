/*
 * Data grid of newdataentry.jsp. The page's form "form1" carries dirtyLines / newLines (comma
 * lists of edited row ids and new row numbers), the cells datalineId<id>-<pos> and
 * newDatalineId<n>-<pos>, the filters (check boxes columnToFilter-<col>, values
 * FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-<col>), the row check boxes toRemoveLines-<id> and the
 * mass-update fields (checkBoxMassUpdate-<col>, FORM_MASS_UPDATE_INPUT_COLUMNS-<col>). Each
 * button posts the form to Knowledge with its command; the url argument is
 * "Knowledge?sessionId=...&TableID=...".
 */

var dataEntryCompletionTimer = null;
var dataEntryCompletionTarget = null;

function dataEntryPageIndex() {
    var paginator = document.getElementById('paginator');
    if (!paginator || paginator.selectedIndex < 0) {
        return '0';
    }
    var value = paginator.options[paginator.selectedIndex].value;
    return (value == null || value == '' || value == 'No Data') ? '0' : value;
}

function dataEntrySubmit(url, command, extra) {
    var form = document.form1;
    form.action = url + '&command=' + command + (extra || '');
    form.submit();
}

function paginate(url, maxPosition) {
    dataEntrySubmit(url, 'paginate', '&dataCurrentPageIndex=' + dataEntryPageIndex());
}

function save(url) {
    dataEntrySubmit(url, 'save', '&dataCurrentPageIndex=' + dataEntryPageIndex());
}

function cancel(url) {
    if (confirm('Do you want to leave this table? Changes not saved are lost.')) {
        dataEntrySubmit(url, 'cancel', '');
    }
}

function exportData(url, format) {
    window.location = url + '&command=exportData&format=' + format;
}

function clearFilters(url) {
    dataEntrySubmit(url, 'clearFilters', '&dataCurrentPageIndex=0');
}

function applyFilters(url, maxPosition) {
    dataEntrySubmit(url, 'applyFilters', '&dataCurrentPageIndex=0');
}

function remove(url) {
    if (confirm('Do you really want to delete the selected rows?')) {
        dataEntrySubmit(url, 'remove', '&dataCurrentPageIndex=' + dataEntryPageIndex());
    }
}

function removeAll(url) {
    if (confirm('Do you really want to delete ALL the rows matching the current filters?')) {
        dataEntrySubmit(url, 'removeAll', '&dataCurrentPageIndex=0');
    }
}

function updateAll(url) {
    if (confirm('Do you really want to update ALL the rows matching the current filters?')) {
        dataEntrySubmit(url, 'updateAll', '&dataCurrentPageIndex=0');
    }
}

function deleteTable(url) {
    if (confirm('Do you really want to delete this table and all its data?')) {
        window.location = url;
    }
}

// Row check box of the "remove" column: marks the row.
function changeBackGroundColor(checkBox, dataLineId) {
    var td = document.getElementById('TDtoRemoveLines-' + dataLineId);
    if (checkBox.checked) {
        checkBox.value = '1';
        if (td) td.style.backgroundColor = '#ff0000';
    } else {
        checkBox.value = '0';
        if (td) td.style.backgroundColor = '#ffffff';
    }
}

function storeData(element) {
    if (element.getAttribute('storedValue') == null) {
        element.setAttribute('storedValue', element.value);
    }
}

function dataEntryAddToList(fieldName, id) {
    var field = document.form1.elements[fieldName];
    var list = field.value == '' ? [] : field.value.split(',');
    for (var i = 0; i < list.length; i++) {
        if (list[i] == String(id)) {
            return;
        }
    }
    list.push(String(id));
    field.value = list.join(',');
}

function dataEntryChanged(element) {
    var stored = element.getAttribute('storedValue');
    return stored == null || stored != element.value;
}

function detectDataChange(element, dataLineId, position) {
    if (dataEntryChanged(element)) {
        dataEntryAddToList('dirtyLines', dataLineId);
        element.style.backgroundColor = 'rgb(214,243,234)';
    }
}

function detectNewDataChange(element, lineNumber, position) {
    if (element.value != '' || dataEntryChanged(element)) {
        dataEntryAddToList('newLines', lineNumber);
        element.style.backgroundColor = 'rgb(214,243,234)';
    }
}

function detectMassUpdateChange(element, identifier) {
    var box = document.getElementById('checkBoxMassUpdate-' + identifier);
    if (box && !box.checked && dataEntryChanged(element)) {
        box.click();
    }
}

// Focus in a filter field ticks its check box.
function clickIFCheckBox(identifier) {
    var box = document.getElementById('columnToFilter-' + identifier);
    if (box && !box.checked) {
        box.checked = true;
        box.value = '1';
    }
}

function clickManualCheckBox(identifier, prefix) {
    var box = document.getElementById('columnToFilter-' + identifier);
    var field = document.getElementById(prefix + identifier);
    if (box) {
        box.value = box.checked ? '1' : '0';
    }
    if (field) {
        field.style.backgroundColor = (box && box.checked) ? 'rgb(255, 211, 168)' : '';
    }
}

/* ---------- value suggestions under a cell (table "completeTable") ---------- */

function doCompletion(element, tableId, index, position, mode) {
    if (mode == 'INFO') {
        return;
    }
    dataEntryShowList(element, 'Knowledge?command=showSubstitution&tableID=' + tableId + '&colId=' + position);
}

function doCompletionIF(element, tableId, identifier, mode) {
    dataEntryShowList(element, 'Knowledge?command=showIF&tableID=' + tableId);
}

function dataEntryShowList(element, url) {
    dataEntryCompletionTarget = element;
    var req = window.XMLHttpRequest ? new XMLHttpRequest() : new ActiveXObject("Microsoft.XMLHTTP");
    req.open("GET", url, true);
    req.onreadystatechange = function() {
        if (req.readyState != 4 || req.status != 200 || !req.responseXML) {
            return;
        }
        var nodes = req.responseXML.getElementsByTagName('value');
        var typed = element.value.toUpperCase();
        var table = document.getElementById('completeTable');
        if (!table) {
            return;
        }
        clearTableNow();
        for (var i = 0; i < nodes.length; i++) {
            var value = nodes[i].firstChild ? nodes[i].firstChild.nodeValue : '';
            if (typed != '' && value.toUpperCase().indexOf(typed) == -1) {
                continue;
            }
            var cell = table.insertRow(table.rows.length).insertCell(0);
            cell.style.cursor = 'pointer';
            cell.style.backgroundColor = '#ffffe0';
            cell.appendChild(document.createTextNode(value));
            cell.onclick = (function(chosen) {
                return function() {
                    var target = dataEntryCompletionTarget;
                    target.value = chosen;
                    clearTableNow();
                    if (target.onchange) target.onchange();
                    if (target.onblur) target.onblur();
                };
            })(value);
        }
        var popup = document.getElementById('menuPopup');
        if (popup && table.rows.length > 0) {
            var left = 0, top = 0, obj = element;
            while (obj) {
                left += obj.offsetLeft;
                top += obj.offsetTop;
                obj = obj.offsetParent;
            }
            popup.style.left = left + 'px';
            popup.style.top = (top + element.offsetHeight) + 'px';
        }
    };
    req.send(null);
}

function doOnBlur() {
    clearTableInterval();
    dataEntryCompletionTimer = setTimeout(clearTableNow, 300);
}

function clearTableInterval() {
    if (dataEntryCompletionTimer) {
        clearTimeout(dataEntryCompletionTimer);
        dataEntryCompletionTimer = null;
    }
}

function clearTableNow() {
    var table = document.getElementById('completeTable');
    if (table) {
        while (table.rows.length > 0) {
            table.deleteRow(0);
        }
    }
}
